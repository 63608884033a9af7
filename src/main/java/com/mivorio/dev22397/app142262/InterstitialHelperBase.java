package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base of the interstitial helpers: one ad network's interstitial, which AdManager shows between
 * screens. It holds the launch waiting for the ad, and the state that pauses podcast audio while
 * an ad shows and resumes it afterwards.
 */
public abstract class InterstitialHelperBase {
    /** The activity an ad is shown over; set while the ad shows. */
    protected static Context adContext;
    /** Whether the audio service took the pause request when the ad was shown. */
    protected static boolean audioServiceExists;
    /** True from the pause request until the audio service reports the pause. */
    protected static boolean awaitingAudioPause;
    protected static LocalBroadcastManager broadcastManager;
    /** The item the audio service paused for the ad, to be played again when the ad closes. */
    protected static Parcelable pausedAudioItem;
    private static BroadcastReceiver pausedReceiver;

    /** The screen to open once the ad is done. */
    Runnable launch;

    protected abstract int getType();

    protected abstract boolean isEnabled();

    protected abstract boolean loadAd(Activity activity);

    protected abstract boolean showAd(Activity activity);

    protected abstract boolean isReady();

    protected abstract void clearAd();

    public String getNetworkName() {
        return "none";
    }

    protected void handleAdClosed() {
        runLaunch();
    }

    protected void handleAdFailedToLoad() {
        runLaunch();
    }

    private void runLaunch() {
        Runnable waiting = launch;
        launch = null;
        if (waiting != null) {
            waiting.run();
        }
    }

    /**
     * Listens to the audio service's state broadcasts: the pause it makes for the ad comes as
     * state "Paused" with the paused item.
     */
    protected static void registerPausedReceiver() {
        if (pausedReceiver == null) {
            pausedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (awaitingAudioPause && "Paused".equals(intent.getStringExtra("com.mivorio.dev22397.app142262.extra.STATE"))) {
                        awaitingAudioPause = false;
                        pausedAudioItem = intent.getParcelableExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM");
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastManager.registerReceiver(pausedReceiver, filter);
        }
    }

    protected static void unregisterPausedReceiver() {
        if (pausedReceiver != null) {
            broadcastManager.unregisterReceiver(pausedReceiver);
            pausedReceiver = null;
        }
    }
}
