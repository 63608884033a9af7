/*
 * Inert helper of type NONE whose checks all answer false and whose load and show calls do nothing
 * but return false; clearAd is empty because no ad state exists.
 */
package com.mivorio.dev22397.app142262;

import android.app.Activity;

/**
 * Interstitial helper which does nothing.
 */
public final class NullInterstitialHelper extends InterstitialHelperBase {
    /**
     * {@inheritDoc}
     */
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
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final boolean showAd(Activity activity) {
        // False reports that no ad was shown.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void clearAd() {
    }
}
