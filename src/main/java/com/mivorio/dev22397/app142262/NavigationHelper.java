package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;

/** Opens another screen of the app. */
public class NavigationHelper {
    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
