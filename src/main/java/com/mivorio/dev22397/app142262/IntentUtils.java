package com.mivorio.dev22397.app142262;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents that take links out of a web page: to a browser, to another screen of the app, to a messaging app. */
public class IntentUtils {

    /** Opens the URL in a browser; throws ActivityNotFoundException when there is none. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens an app link mivorio://&lt;Screen&gt;/&lt;page&gt;: the screen &lt;Screen&gt; (one of
     * activity_000_classes) at its asset page &lt;page&gt; (the NAVIGATION_PAGE extra), or at its own
     * content when the link names no page. False when the link names no screen of the app.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        String screen = uri.getHost();
        String className = activity.getPackageName() + "." + screen;
        if (screen == null || AppHelper.getActivityIndex(activity, className) < 0) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, className);
        String page = uri.getPath();
        if (page != null && page.length() > 1) {
            intent.putExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE", page);
        }
        try {
            NavigationHelper.startActivity(activity, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** A new text message to the number of an sms:/smsto: link; its body=... becomes the text. */
    public static Intent createIntent(Uri uri, String scheme) {
        String part = uri.getEncodedSchemeSpecificPart();
        String body = null;
        int query = part.indexOf('?');
        if (query >= 0) {
            for (String param : part.substring(query + 1).split("&")) {
                if (param.startsWith("body=")) {
                    body = Uri.decode(param.substring(5));
                }
            }
            part = part.substring(0, query);
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(scheme, Uri.decode(part), null));
        if (body != null) {
            intent.putExtra("sms_body", body);
        }
        return intent;
    }
}
