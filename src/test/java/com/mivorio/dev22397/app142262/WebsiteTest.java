/*
 * Drives each Website screen activity through Robolectric the way a reader would, once for each
 * row of the parameter table. The runner builds one test instance per row, and startScreen
 * launches that screen afresh before every test. The tests then call the screen's WebView client,
 * chrome client and download listener directly, and check what the screen loads, shows or starts.
 * The application, activity, WebView and client fields are shared across each test, and start is
 * reused when a test needs a second instance opened with an intent. Toasts, dialogs and started
 * intents are read back from Robolectric shadows.
 */
package com.mivorio.dev22397.app142262;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;
import java.util.List;

/** The 17 Website screens, each started as the app starts it and used as a reader would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebsiteTest {

    /**
     * Extra key that tells a screen which page in its asset folder to open instead of index.html;
     * intents built from app links are also expected to carry it.
     */
    private static final String NAVIGATION_PAGE = "com.mivorio.dev22397.app142262.NAVIGATION_PAGE";

    /** Each screen, and whether it lets pages ask for the location. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Each row is {activity simple name, location flag}. The name must match a class in this
        // package, an asset folder and a string-resource prefix, because start,
        // showsItsPageUnderItsTitle and string build names from it. The flag picks which branch
        // locationPromptAsksForPermissionWhereEnabled checks.
        return Arrays.asList(new Object[][] {
                {"Website202635", false}, {"Website66721", true}, {"Website66722", false},
                {"Website66724", true}, {"Website66734", true}, {"Website66738", true},
                {"Website66742", true}, {"Website66744", true}, {"Website66746", true},
                {"Website66748", false}, {"Website_1606849357_787a8220f9", false},
                {"Website_1607890660_6288781a3c", false}, {"Website_1607890707_c59c5877cc", false},
                {"Website_1607890802_c70b390b58", false}, {"Website_1607890908_2f18143da9", false},
                {"Website_1607891017_3762a89414", false}, {"Website_1607891213_14405bafc3", false}});
    }

    private final String name;
    private final boolean locationEnabled;
    private final String page2;
    private Application app;
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    public WebsiteTest(String name, boolean locationEnabled) {
        this.name = name;
        this.locationEnabled = locationEnabled;
        this.page2 = "file:///android_asset/" + name + "/page2.html";
    }

    @Before
    public void startScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = start(null);
        webView = activity.findViewById(R.id.webView1);
        client = shadowOf(webView).getWebViewClient();
    }

    private Activity start(Intent intent) throws Exception {
        // Joins this test's package with the row name, so a row with no matching Activity subclass
        // fails here with ClassNotFoundException or ClassCastException.
        Class<? extends Activity> cls = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume; a null intent gives a plain
        // launch.
        Activity started = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs the work posted to the main looper during startup, so loads queued by the screen
        // reach the WebView before any assertion.
        ShadowLooper.idleMainLooper();
        return started;
    }

    private String string(String resName) {
        // Looks the resource up by name at run time, since names such as <screen>_activity_title
        // differ for each row; an unknown name gives id 0, and getString then throws
        // Resources.NotFoundException.
        return app.getString(app.getResources().getIdentifier(resName, "string", app.getPackageName()));
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void showsItsPageUnderItsTitle() throws Exception {
        assertEquals(string(name + "_activity_title"), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("file:///android_asset/" + name + "/index.html", lastLoaded());
        // Opening the asset proves the row's folder is packaged; a missing file throws IOException
        // and fails the test.
        assertNotNull(app.getAssets().open(name + "/index.html"));

        // A second instance started with the extra must load that path in the same folder rather
        // than index.html.
        Activity atPage = start(new Intent().putExtra(NAVIGATION_PAGE, "/page2.html"));
        assertEquals(page2, shadowOf((WebView) atPage.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void refreshShowsLoadingAndReloadsTheCurrentPage() {
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // Starting a load must expand the refresh item's action view, and finishing the load must
        // collapse it again.
        client.onPageStarted(webView, page2, null);
        assertTrue(refresh.isActionViewExpanded());
        client.onPageFinished(webView, page2);
        assertFalse(refresh.isActionViewExpanded());

        // Refresh must report the item as handled and load the page last reported as started, here
        // page2.
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(page2, lastLoaded());
    }

    @Test
    public void backWalksTheHistoryThenLeaves() {
        // With two entries pushed, the first back press goes back inside the WebView. Once it can
        // go back no further, the second press finishes the activity without another goBack, so
        // the count stays at 1.
        ShadowWebView history = shadowOf(webView);
        history.pushEntryToHistory("file:///android_asset/" + name + "/index.html");
        history.pushEntryToHistory(page2);
        pressBack();
        assertEquals(1, history.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        pressBack();
        assertEquals(1, history.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // Sends the full down/up pair of a real key press, so the test passes whichever half the
        // screen acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadErrorBlanksThePageAndOffersRetry() {
        client.onPageStarted(webView, page2, null);
        // An error for a URL other than the page being loaded must be ignored, so no dialog
        // appears.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "http://localhost:8000/web/logo.png");
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page being loaded must swap it for about:blank; history clearing and
        // the dialog are checked only after the blank page finishes.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", page2);
        assertEquals("about:blank", lastLoaded());
        client.onPageFinished(webView, "about:blank");
        assertTrue(shadowOf(webView).wasClearHistoryCalled());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please check your connection and try again.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Retry must reload the page that failed; the looper is idled so that work posted by the
        // click runs before the check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(page2, lastLoaded());
    }

    @Test
    public void nonWebLinksGoToOtherAppsOrShowWhyNot() throws Exception {
        // Each row is {link, expected intent action, expected scheme-specific part, string
        // resource shown when nothing handles it}. For the market link the scheme-specific part
        // keeps the leading "//", since the authority belongs to it.
        String[][] links = {
                {"tel:+15550100", Intent.ACTION_DIAL, "+15550100", "dialer_not_available"},
                {"sms:+15550100?body=Hello", Intent.ACTION_SENDTO, "+15550100", "no_app_found_to_open_url"},
                {"mailto:info@example.com", Intent.ACTION_VIEW, "info@example.com", "no_email_clients_configured"},
                {"geo:52.5,13.4", Intent.ACTION_VIEW, "52.5,13.4", "no_app_found_to_open_map_location"},
                {"market://details?id=org.example", Intent.ACTION_VIEW, "//details?id=org.example", "no_app_found_to_open_market_link"},
                {"vnd.youtube:dQw4w9WgXcQ", Intent.ACTION_VIEW, "dQw4w9WgXcQ", "no_app_found_to_open_url"}};
        ShadowApplication apps = shadowOf(app);
        for (String[] link : links) {
            // Activity checks are off until later, so every intent is recorded even if nothing
            // resolves it; this loop checks only how each intent is built.
            assertTrue(link[0], client.shouldOverrideUrlLoading(webView, link[0]));
            Intent sent = apps.getNextStartedActivity();
            if (link[0].startsWith("sms")) {
                assertEquals("Hello", sent.getStringExtra("sms_body"));
            }
            assertEquals(link[0], link[1], sent.getAction());
            assertEquals(link[0], link[2], sent.getData().getSchemeSpecificPart());
        }
        // Each link started exactly one activity, and nothing extra is queued.
        assertNull(apps.getNextStartedActivity());
        // A blank page after a link sends the link again.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals(Intent.ACTION_VIEW, apps.getNextStartedActivity().getAction());
        // A page in the screen's own folder is left to the WebView, so the method returns false.
        assertFalse(client.shouldOverrideUrlLoading(webView, page2));

        // An app link opens the screen it names at the page it names.
        String other = name.equals("Website202635") ? "Website66721" : "Website202635";
        // The target is always a screen other than the current one; the intent must name that
        // class and carry the path in NAVIGATION_PAGE.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mivorio://" + other + "/page2.html"));
        Intent opened = apps.getNextStartedActivity();
        assertEquals(app.getPackageName() + "." + other, opened.getComponent().getClassName());
        assertEquals("/page2.html", opened.getStringExtra(NAVIGATION_PAGE));

        // From here a start fails when no activity resolves, so each link must fall back to its
        // own toast. An unknown app-link target falls back to failed_to_open_url with the URL
        // formatted in.
        shadowOf(app).checkActivities(true);
        for (String[] link : links) {
            client.shouldOverrideUrlLoading(webView, link[0]);
            assertEquals(link[0], string(link[3]), ShadowToast.getTextOfLatestToast());
        }
        client.shouldOverrideUrlLoading(webView, "mivorio://Nowhere/");
        assertEquals(app.getString(R.string.failed_to_open_url, "mivorio://Nowhere/"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToAViewerOrElseTheBrowser() {
        String file = "http://localhost:8000/web/guide.pdf";
        // The listener must first try a VIEW intent typed with the download's MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 1000);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(file, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

        // Only a browser for untyped http VIEW is registered. Once checks are on, the typed pdf
        // intent no longer resolves, so the screen must retry without a type; the null type proves
        // the fallback ran.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        shadowOf(webView).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 1000);
        Intent fallback = shadowOf(app).getNextStartedActivity();
        assertEquals(file, fallback.getDataString());
        assertNull(fallback.getType());
    }

    @Test
    public void aDownloadWithNoAppToOpenItShowsWhyAndStateIsSavedWhole() {
        shadowOf(app).checkActivities(true);
        // With nothing able to take either intent, the download ends in the
        // no_app_found_to_open_url toast.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://localhost:8000/web/guide.pdf", "agent", "", "application/pdf", 1000);
        assertEquals(string("no_app_found_to_open_url"), ShadowToast.getTextOfLatestToast());

        Bundle saved = new Bundle();
        // Saving state must still work afterwards and include the view hierarchy, which Activity's
        // own onSaveInstanceState writes.
        new Instrumentation().callActivityOnSaveInstanceState(activity, saved);
        assertTrue(saved.containsKey("android:viewHierarchyState"));
    }

    @Test
    public void locationPromptAsksForPermissionWhereEnabled() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // One-element holder that the lambda can write to; null means the callback has not been
        // called.
        final Boolean[] allowed = {null};
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", (origin, allow, retain) -> allowed[0] = allow);
        // Screens with the flag off must deny at once, without asking the system.
        if (!locationEnabled) {
            assertEquals(Boolean.FALSE, allowed[0]);
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the code the test feeds back to onRequestPermissionsResult; the
        // results array then holds two grants.
        assertEquals(1, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        activity.onRequestPermissionsResult(1, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Boolean.TRUE, allowed[0]);

        // Once refused, the page's request is explained first; Cancel refuses it again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Reset to null so the answer checked next can only come from the dialog's Cancel, not
        // from the earlier grant.
        allowed[0] = null;
        chrome.onGeolocationPermissionsShowPrompt("https://maps.example.com", (origin, allow, retain) -> allowed[0] = allow);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.location_permission_request), ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(android.R.string.ok), rationale.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancel, the negative button, must report allow as false; the looper is idled so the
        // posted click handling runs.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void backAfterTheRendererIsGoneLeavesTheScreen() {
        // Returning true marks the renderer crash as handled; the screen must destroy the WebView
        // and detach it, and the next back press then finishes the activity.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
        pressBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void databaseQuotaGrowsToTwiceTheEstimate() {
        final long[] quota = {0};
        // With a current quota of 0 and an estimated size of 5,000,000, the updater must receive 2
        // × 5,000,000 = 10,000,000.
        shadowOf(webView).getWebChromeClient().onExceededDatabaseQuota(page2, "db", 0, 5_000_000, 0, q -> quota[0] = q);
        assertEquals(10_000_000, quota[0]);
    }
}
