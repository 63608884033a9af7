package com.mivorio.dev22397.app142262;

import android.app.Activity;

/**
 * The ads between screens: a screen opens through launch(), which shows the interstitial of the
 * network AdConfig has on and opens the screen once the ad is done.
 */
public final class AdManager {
    private static final InterstitialHelperBase noInterstitial = new NoopInterstitialHelper();
    private static InterstitialHelperBase admobInterstitial;
    private static boolean suppressAdmob;

    /**
     * Opens a screen after an interstitial: when an ad is ready it shows, and the launch runs once
     * the ad closes (or fails). Otherwise the launch runs at once and an ad loads for a later one.
     */
    public static void launch(Activity activity, Runnable launch) {
        InterstitialHelperBase helper = getInterstitialHelper(activity);
        helper.launch = launch;
        if (!helper.showAd(activity)) {
            helper.launch = null;
            launch.run();
            helper.loadAd(activity);
        }
    }

    /**
     * Loads the screen's ads. The app's only ad is the interstitial, which launch() loads; a
     * screen that loads its ads has AdMob on again after a screen that suppressed it.
     */
    public static void loadAd() {
        suppressAdmob = false;
    }

    /** A screen comes back to the front: its ads are on again, as in loadAd(). */
    public static void onActivityRestart() {
        loadAd();
    }

    /** A screen that must not show AdMob ads turns them off until a screen loads its ads. */
    public static void setSuppressAdmob(boolean suppress) {
        suppressAdmob = suppress;
    }

    private static InterstitialHelperBase getInterstitialHelper(Activity activity) {
        if (admobInterstitial == null) {
            admobInterstitial = new AdMobInterstitialHelper(activity.getString(R.string.admob_interstitial_unit_id));
        }
        // The AdMob helper's own rule reads AdConfig.enabledNetworks.
        return !suppressAdmob && admobInterstitial.isEnabled() ? admobInterstitial : noInterstitial;
    }
}
