package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

/** Up navigation to a given screen. */
public final class NavigationUtils {
    private NavigationUtils() {
    }

    /** Goes back to the screen of upIntent, clearing the screens above it, and ends this one. */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
