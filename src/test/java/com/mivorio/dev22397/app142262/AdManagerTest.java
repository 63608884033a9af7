package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.concurrent.TimeUnit;

/**
 * Screens open through AdManager: at once with no ad network; with AdMob on the real Mobile Ads
 * SDK, whose loads fail here (no ad server), the screen still opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdManagerTest.ShadowInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")
public class AdManagerTest {

    /** The real InterstitialAd; records the requests it gets and can claim a loaded ad. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        static InterstitialAd lastAd;
        static AdRequest lastRequest;
        static boolean loaded;
        @RealObject InterstitialAd realAd;

        @Implementation
        protected void loadAd(AdRequest request) {
            lastAd = realAd;
            lastRequest = request;
            if (!loaded) {
                reflector(InterstitialAdReflector.class, realAd).loadAd(request);
            }
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded || reflector(InterstitialAdReflector.class, realAd).isLoaded();
        }

        @Implementation
        protected void show() {
        }
    }

    @ForType(InterstitialAd.class)
    interface InterstitialAdReflector {
        @Direct
        void loadAd(AdRequest request);

        @Direct
        boolean isLoaded();
    }

    @After
    public void noAdNetwork() {
        AdConfig.getInstance().enabledNetworks.put("admob", false);
        ShadowInterstitialAd.loaded = false;
    }

    /** Clicks the drawer's second screen on a started Website screen; returns the screen started. */
    private static Intent clickDrawer(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.drawer_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the SDK's timers run until its request for the last ad ends (here: fails). */
    private static void awaitLoadEnd() throws InterruptedException {
        for (int i = 0; i < 300 && ShadowInterstitialAd.lastAd.isLoading(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void drawerOpensScreenAtOnceWithNoAdNetwork() {
        Activity activity = Robolectric.buildActivity(Website202635.class).setup().get();
        assertEquals(Website66721.class.getName(), clickDrawer(activity).getComponent().getClassName());
    }

    @Test
    public void admobLoadAsksNonPersonalizedAndFailedLoadStillOpensScreens() throws Exception {
        AdConfig.getInstance().enabledNetworks.put("admob", true);
        Activity activity = Robolectric.buildActivity(Website202635.class).setup().get();
        assertEquals(false, ((MivorioApplication) activity.getApplication()).personalizedAdsAllowed);

        // No ad is ready: the screen opens at once and a request goes out for the next change.
        assertEquals(Website66721.class.getName(), clickDrawer(activity).getComponent().getClassName());
        InterstitialAd first = ShadowInterstitialAd.lastAd;
        assertEquals("1", ShadowInterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The SDK gives up on the request (no ad server): the helper drops the failed ad.
        awaitLoadEnd();
        assertEquals(Website66721.class.getName(), clickDrawer(activity).getComponent().getClassName());
        assertTrue(ShadowInterstitialAd.lastAd != first);

        ((MivorioApplication) activity.getApplication()).personalizedAdsAllowed = true;
        awaitLoadEnd();
        clickDrawer(activity);
        assertNull(ShadowInterstitialAd.lastRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        awaitLoadEnd();
    }

    @Test
    public void admobAdPausesAudioWhileShownAndOpensScreenWhenClosed() {
        AdConfig.getInstance().enabledNetworks.put("admob", true);
        Activity activity = Robolectric.buildActivity(Website202635.class).setup().get();
        ShadowInterstitialAd.loaded = true;
        clickDrawer(activity);
        clickDrawer(activity);

        // The ad shows: podcast audio is asked to pause, and the screen waits for the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent pause = shadowOf(activity).getNextStartedService();
        assertEquals("com.mivorio.dev22397.app142262.audio.action.PAUSE_IF_PLAYING", pause.getAction());
        assertEquals(AudioService.class.getName(), pause.getComponent().getClassName());
        AudioItem item = new AudioItem(AudioItem.TrackType.REMOTE, "http://localhost:8000/a.mp3", "A", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(
                new Intent("com.mivorio.dev22397.app142262.broadcast.STATE_CHANGED")
                        .addCategory(Intent.CATEGORY_DEFAULT)
                        .putExtra("com.mivorio.dev22397.app142262.extra.STATE", "Paused")
                        .putExtra("com.mivorio.dev22397.app142262.extra.CURRENT_ITEM", item));

        // The ad closes: the paused item plays again and the screen opens.
        ShadowInterstitialAd.lastAd.getAdListener().onAdClosed();
        Intent resume = shadowOf(activity).getNextStartedService();
        assertEquals("com.mivorio.dev22397.app142262.audio.action.PLAY_IF_PAUSED", resume.getAction());
        assertTrue(item.isSameAs((AudioItem) resume.getParcelableExtra("com.mivorio.dev22397.app142262.extra.AUDIO_ITEM")));
        assertEquals(Website66721.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
