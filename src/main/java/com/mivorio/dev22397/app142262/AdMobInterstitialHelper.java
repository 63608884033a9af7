/*
 * Loads and shows AdMob interstitials for one ad unit, gated by the "admob" entry of the shared
 * network-enable map. loadAd builds a request with test devices and, when personalized ads are not
 * allowed, a non-personalized flag. It then creates a fresh InterstitialAd whose listener reports
 * load failures and closes back to the base class. showAd asks the audio service to pause playback
 * and records shared static state on InterstitialHelperBase, so the close callback can resume the
 * paused item. An ad must have finished loading before showAd returns true.
 */
package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdMobInterstitialHelper extends InterstitialHelperBase {
    /**
     * Current ad object; it is null before the first load, after a failed load, after the ad
     * closes and after clearAd.
     */
    InterstitialAd interstitialAd;
    String unitId;

    @Override
    protected final int getType() {
        return InterstitialTypes.ADMOB;
    }

    @Override
    protected final boolean isEnabled() {
        Boolean bool = AdConfig.getInstance().enabledNetworks.get("admob");
        // A missing "admob" entry counts as enabled; only an explicit false disables the network.
        return bool == null || bool.booleanValue();
    }

    public AdMobInterstitialHelper(String unitId) {
        this.unitId = unitId;
    }

    @Override
    protected final boolean loadAd(Activity activity) {
        // The request is skipped when there is no activity, the network is disabled or a previous
        // ad is still loading, yet the method returns true in every case, so the result does not
        // say whether a load started.
        if (activity != null && isEnabled() && (this.interstitialAd == null || !this.interstitialAd.isLoading())) {
            // The application context must be an MivorioApplication, or this cast throws.
            boolean personalizedAdsAllowed = ((MivorioApplication)activity.getApplicationContext()).personalizedAdsAllowed;
            // Test devices are added in three steps: one fixed id, a fixed list, then a list split
            // from a comma-separated string with optional whitespace around commas; an empty
            // source string gives an empty list, which addTestDevices ignores.
            AdRequest.Builder builder =
                    addTestDevices(addTestDevices(new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB"), Arrays.asList("C3A07D917FB812C0D983BB0E8D5D9AF5", "54ECB63777CA3A9837821C6F65597541", "39AC1E0681DF6192A1296E1C7D59C841", "EE6ADD045A3DB3B101625D6445959A80", "62D023E4E59CB4BA182D1FE9D285D0E5", "227AC149C3E11155016989EEA03C7765", "40D0E80D3564CD8BAB1502DD480FCC84", "E478379C828DDE4B9ED70FA2DF3EA108", "C51A0605F37ACDBBE2B50644DF698F1B")), !"".isEmpty() ? Arrays.asList("".split("\\s*,\\s*")) : new ArrayList<String>());
            if (!personalizedAdsAllowed) {
                // Request non-personalized ads
                Bundle bundle = new Bundle();
                bundle.putString("npa", "1");
                // The extras bundle is keyed to AdMobAdapter, so the flag applies to the AdMob
                // network request.
                builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
            }
            AdRequest adRequest = builder.build();
            // A new ad object is built for each load on the application context, and the listener
            // is attached before loadAd is called.
            this.interstitialAd = new InterstitialAd(activity.getApplicationContext());
            this.interstitialAd.setAdUnitId(this.unitId);
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    if ("${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(unitId)) {
                        return;
                    }
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    "${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(unitId);
                    // Dropping the failed ad lets the next loadAd pass the isLoading check and
                    // start over; only then is the base class told of the failure.
                    interstitialAd = null;
                    handleAdFailedToLoad();
                }

                @Override
                public final void onAdOpened() {
                    if ("${mivorio.ads.interstitial.mivorio.admob.pool.id}".equals(unitId)) {
                        return;
                    }
                }

                @Override
                public final void onAdClosed() {
                    // The shown ad is discarded, so isReady turns false and a new load is needed
                    // before the next show.
                    interstitialAd = null;
                    Context context = InterstitialHelperBase.adContext;
                    // Audio handling runs only if showAd left a context behind and the audio
                    // service was found; otherwise only the shared context is cleared below.
                    if (context != null && InterstitialHelperBase.audioServiceExists) {
                        InterstitialHelperBase.unregisterPausedReceiver();
                        // If an item was recorded as paused, it is sent back to AudioService with
                        // PLAY_IF_PAUSED and then cleared; if none was recorded, the pending-pause
                        // flag is reset instead.
                        if (InterstitialHelperBase.pausedAudioItem != null) {
                            // Resume the audio that was paused for the interstitial
                            Intent intent = new Intent("com.mivorio.dev22397.app142262.audio.action.PLAY_IF_PAUSED", null, context,
                                    AudioService.class);
                            intent.putExtra("com.mivorio.dev22397.app142262.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                            context.startService(intent);
                            InterstitialHelperBase.pausedAudioItem = null;
                        } else {
                            InterstitialHelperBase.awaitingAudioPause = false;
                        }
                    }
                    // Cleared on every path before the base class handles the close.
                    InterstitialHelperBase.adContext = null;
                    handleAdClosed();
                }
            });
            this.interstitialAd.loadAd(adRequest);
        }
        return true;
    }

    private static AdRequest.Builder addTestDevices(AdRequest.Builder builder, List<String> testDevices) {
        // A null builder or an empty list returns the input unchanged; otherwise each id is added
        // in list order.
        if (builder != null && !testDevices.isEmpty()) {
            for (int i = 0; i < testDevices.size(); i++) {
                String str = testDevices.get(i);
                builder.addTestDevice(str);
            }
        }
        return builder;
    }

    @Override
    public final String getNetworkName() {
        return "admob";
    }

    @Override
    protected final boolean showAd(Activity activity) {
        if (!isEnabled()) {
            return false;
        }
        new StringBuilder("showInterstitial - AdMob unitID").append(this.unitId);
        // Only a fully loaded ad is shown; otherwise false reports that nothing was displayed.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            InterstitialHelperBase.broadcastManager = LocalBroadcastManager.getInstance(activity);
            InterstitialHelperBase.adContext = activity;
            // The shared context and receiver are set before the pause request is sent, so
            // onAdClosed can later find them and the PAUSED broadcast has a listener when it
            // arrives.
            InterstitialHelperBase.registerPausedReceiver();
            InterstitialHelperBase.awaitingAudioPause = true;
            // startService returns null when no matching service exists, which is how the presence
            // of the audio service is detected.
            InterstitialHelperBase.audioServiceExists = activity.startService(new Intent("com.mivorio.dev22397.app142262.audio.action.PAUSE_IF_PLAYING", null, activity, AudioService.class)) != null;
            new StringBuilder("Audio service exists: ").append(InterstitialHelperBase.audioServiceExists);
            // With no service, no pause broadcast can come, so the shared state and receiver set
            // up above are undone before the ad is shown anyway.
            if (!InterstitialHelperBase.audioServiceExists) {
                Log.e("InterstitialHelperBase", "No audio service, so no point listening for PAUSED broadcast!");
                InterstitialHelperBase.adContext = null;
                InterstitialHelperBase.awaitingAudioPause = false;
                InterstitialHelperBase.unregisterPausedReceiver();
            }
            this.interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    protected final boolean isReady() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }

    @Override
    protected final void clearAd() {
        if (this.interstitialAd != null) {
            // Only the reference is dropped; the ad object itself is not otherwise stopped.
            this.interstitialAd = null;
        }
    }
}
