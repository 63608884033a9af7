package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;

/** Opens a screen; AdManager runs it once the interstitial between the screens is done. */
public class ActivityLaunch implements Runnable {
    private final Activity activity;
    private final Intent intent;

    public ActivityLaunch(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        activity.startActivity(intent);
    }
}
