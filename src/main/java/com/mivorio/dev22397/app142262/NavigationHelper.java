package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;

/** Opens another screen of the app, with the interstitial between screens (AdManager). */
public class NavigationHelper {
    public static void startActivity(Activity activity, Intent intent) {
        AdManager.launch(activity, new ActivityLaunch(activity, intent));
    }
}
