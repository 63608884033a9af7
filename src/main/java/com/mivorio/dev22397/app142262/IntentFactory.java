package com.mivorio.dev22397.app142262;

import android.net.Uri;

/**
 * The data of the intents that send links to other apps. The code names the kind of app a link
 * goes to (5432 dialer, messages and market; 5418 mail and maps; 5383 video); each of these apps
 * takes the link as the page gives it.
 */
public class IntentFactory {

    public static Uri prepareUri(Uri uri, int code) {
        return uri;
    }

    /** The tel: link of a phone number. */
    public static Uri createUri(String number, int code) {
        return prepareUri(Uri.fromParts("tel", number, null), code);
    }

    /** The link as handed to a browser when a page's links open outside the app. */
    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
