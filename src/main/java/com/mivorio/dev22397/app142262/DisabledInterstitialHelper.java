/*
 * Stub helper of type NONE that reports itself disabled and never ready, and refuses every load
 * and show by returning false.
 */
package com.mivorio.dev22397.app142262;

import android.app.Activity;

/**
 * Interstitial helper which does nothing.
 */
public final class DisabledInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected final int getType() {
        return InterstitialTypes.NONE;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        return false;
    }

    @Override
    protected final boolean showAd(Activity activity) {
        return false;
    }

    /**
     * No ad state is held, so there is nothing to clear.
     */
    @Override
    protected final void clearAd() {
        // Ignore
    }
}
