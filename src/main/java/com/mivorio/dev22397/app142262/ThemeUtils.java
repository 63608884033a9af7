package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme lookups of the episode screens: the theme a style attribute (R.attr.toolbar_theme) names,
 * and the text colour of that theme, which tints the player controls.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The resource id the attribute holds in the context's theme, or 0 when it is not set. */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }

    /** The context with the theme (a style resource) laid over its own. */
    public static Context createThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The primary text colour of the context's theme. */
    public static int getTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
