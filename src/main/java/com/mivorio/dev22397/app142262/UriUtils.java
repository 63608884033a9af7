package com.mivorio.dev22397.app142262;

import android.net.Uri;

/** What a link in a web page is, and how it reads in a message. */
public class UriUtils {

    /** An app link (scheme mivorio) opens another screen of the app. */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** A link the WebView loads itself: a web or file page. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme);
    }

    /** The link as a reader sees it, with escapes decoded. */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Text for a short message: at most 60 characters, longer text cut with an ellipsis. */
    public static String formatForDisplay(String text) {
        return text.length() <= 60 ? text : text.substring(0, 59) + "\u2026";
    }

    /** The number of a tel: link. */
    public static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    /** The tel: link for the dialer, holding just the number. */
    public static Uri toDialUri(Uri uri) {
        return Uri.fromParts("tel", getPhoneNumber(uri), null);
    }
}
