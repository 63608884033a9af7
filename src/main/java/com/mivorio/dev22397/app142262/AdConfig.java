package com.mivorio.dev22397.app142262;

import java.util.HashMap;
import java.util.Map;

/** The app's ad settings: which ad networks are on. */
public final class AdConfig {
    /** Banner ad settings. */
    public static final class Banner {
        /** The banner size the screens read; the app shows no banners. */
        public static int size;
    }

    private static AdConfig instance;

    /**
     * Ad networks by name ("admob"). The app was built without an AdMob unit id (the
     * interstitial's "${mivorio.ads...}" placeholder was never filled in), so AdMob is off;
     * true turns its interstitials on.
     */
    public final Map<String, Boolean> enabledNetworks = new HashMap<String, Boolean>();

    private AdConfig() {
        enabledNetworks.put("admob", Boolean.FALSE);
    }

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }
}
