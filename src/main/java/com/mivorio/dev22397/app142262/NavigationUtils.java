package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Intent;

/** Up navigation to a given screen. */
public final class NavigationUtils {
    private NavigationUtils() {
    }

    /** Brings back the screen of upIntent, clearing the screens above it, and ends this one. */
    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }
}
