package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The app's ordered list of top-level screens (R.array.activity_000_classes). */
public class AppHelper {

    public static int getActivityIndex(Activity activity) {
        return getActivityIndex(activity, activity.getClass().getName());
    }

    public static int getActivityIndex(Context context, String className) {
        String[] classNames = context.getResources().getStringArray(R.array.activity_000_classes);
        for (int i = 0; i < classNames.length; i++) {
            if (classNames[i].equals(className)) {
                return i;
            }
        }
        return -1;
    }

    /** The title of the screen at index, from its string <SimpleName>_activity_title. */
    public static String getActivityTitle(Context context, int index) {
        String className = context.getResources().getStringArray(R.array.activity_000_classes)[index];
        String simpleName = className.substring(className.lastIndexOf('.') + 1);
        int id = context.getResources().getIdentifier(simpleName + "_activity_title", "string", context.getPackageName());
        return id != 0 ? context.getString(id) : simpleName;
    }

    /** An intent that brings back an existing instance of the screen, as an Up intent does. */
    public static Intent createIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
