package com.mivorio.dev22397.app142262;

/** The interstitial ad networks an InterstitialHelperBase can stand for. */
public final class InterstitialTypes {
    /** No network: the helper never loads or shows an ad. */
    public static final int NONE = 0;
    public static final int ADMOB = 1;
}
