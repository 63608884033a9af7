/*
 * Stub helper of type NONE: isEnabled, isReady, loadAd and showAd each return false, and clearAd
 * does nothing, so callers using it never load or display an ad.
 */
package com.mivorio.dev22397.app142262;

import android.app.Activity;

/**
 * Interstitial helper that simply does nothing.
 */
public final class NoopInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected final int getType() {
        return InterstitialTypes.NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean isReady() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean loadAd(Activity activity) {
        // False tells callers that no load was started, unlike the AdMob helper, which returns
        // true in every case.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean showAd(Activity activity) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void clearAd() {
    }
}
