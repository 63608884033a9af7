package com.mivorio.dev22397.app142262;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

/**
 * Theme lookups of the episode screens: the toolbar theme named by a theme attribute, and the
 * text colour of a theme, used to tint the play and pause buttons.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The resource id a theme attribute of the context's theme points at, or 0 when unset. */
    public static int resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value.resourceId;
        }
        return 0;
    }

    /** The context with the given theme (a style resource) laid over its own. */
    public static Context getThemedContext(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The primary text colour of the context's theme (black when the theme has none). */
    public static int getTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }
}
