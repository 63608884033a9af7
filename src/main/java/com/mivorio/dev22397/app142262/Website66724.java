/*
 * Displays web content in a WebView, loading either a bundled asset page named by an intent extra
 * or a start URL from a string resource, and restoring saved WebView state when the activity is
 * recreated without that extra. ChromeClient answers database-quota and geolocation prompts; a
 * geolocation request that needs a runtime permission is parked in the locationCallback and
 * locationOrigin fields until onRequestPermissionsResult answers it. PageClient routes each
 * navigation by scheme, either to another app through intents or back to the WebView, and
 * remembers the last routed URL so that a later about:blank can retry it. Page-start and
 * page-finish callbacks share the loading flag and refreshItem with menu creation, which drives
 * the refresh progress indicator. On a load error for the current page, the view is swapped to
 * about:blank and a retry dialog is offered.
 */
package com.mivorio.dev22397.app142262;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website66724 extends MivorioActivity {
    /**
     * Assigned in onCreate and set to null in onDestroy or after the render process dies, so most
     * later users check for null first.
     */
    WebView webView;
    /**
     * Last non-blank URL reported by onPageStarted. Refresh and the error dialog's Retry both load
     * it, and showErrorDialog compares failing URLs against it.
     */
    private String pageUrl;
    /**
     * True only between onResume and onPause; showErrorDialog shows its dialog only while this is
     * set.
     */
    private boolean resumed;

    /**
     * -1 means not yet looked up; onCreate fills it only while it is still -1.
     */
    int activityIndex = -1;

    private int pendingId = -1;

    /**
     * When true, sms links are no longer opened here and instead reach the generic branch of
     * handleUrl, which keeps web URIs in the WebView and hands every other URI to an outside app.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
     * progress view when the menu is built in the middle of a load.
     */
    private boolean loading = false;
    /**
     * Null until the options menu is inflated; every use checks for that.
     */
    MenuItem refreshItem;
    /**
     * Gates both the WebView geolocation setting and the prompt handling; when false, every page
     * request for location is denied.
     */
    private boolean geolocationEnabled = true;

    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Both permissions are requested together under request code 1, the code that
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions =
        {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Pending geolocation answer owed to the page. It is stored when a permission has to be asked
     * and cleared once the permission result arrives.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            // The method is looked up by name at runtime; if it is missing or throws, the
            // exception is swallowed and the lifecycle step simply does nothing.
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the action view of the refresh item acts as the loading indicator; onPageFinished
     * collapses it again. Before the menu exists this is a no-op, and onCreateOptionsMenu makes up
     * for it.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev22397.app142262.R.string.Website66724_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected void setContentView() {
        setContentView(com.mivorio.dev22397.app142262.R.layout.webview_main);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Pauses the WebView, stops cookie syncing and clears resumed, so load errors that arrive
     * while in the background switch to the blank page without opening a dialog.
     */
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * Mirrors onPause. CookieSyncManager.getInstance works here because onCreate has already
     * called createInstance.
     */
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    /**
     * The WebView is destroyed and its field nulled before the base teardown, so callbacks that
     * arrive afterwards see null and skip it.
     */
    public void onDestroy() {
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.mivorio.dev22397.app142262.R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(com.mivorio.dev22397.app142262.R.id.refresh);
        // If a load began before the menu existed, updateRefreshItem had nothing to expand at that
        // time, so the indicator is started here.
        if (this.loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case com.mivorio.dev22397.app142262.R.id.refresh:
                if (this.webView != null) {
                    // pageUrl is loaded in preference to reload() because after an error the
                    // WebView shows about:blank, and reload would only reload that blank page.
                    // reload is used only when no page has started yet.
                    if (this.pageUrl != null) {
                        this.webView.loadUrl(this.pageUrl);
                        break;
                    }
                    this.webView.reload();
                    break;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Refresh counts as handled even when there is no WebView.
        return true;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.mivorio.dev22397.app142262.R.array.activity_000_classes);
    }

    /**
     * The WebView's back/forward state is written into the same bundle; onCreate reads it back
     * only when no navigation page extra is given.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            this.webView.saveState(outState);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; only with no WebView or no history does the
        // default key handling run.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is looked up only on the first creation, while it still holds its -1 default.
        if (this.activityIndex == -1) {
            this.activityIndex = com.mivorio.dev22397.app142262.AppHelper.getActivityIndex(this);
        }
        setToolbarTitle(com.mivorio.dev22397.app142262.R.string.Website66724_activity_title);
        // Must come before any CookieSyncManager.getInstance call, such as the ones in onResume,
        // onPause and onPageFinished; without it getInstance throws IllegalStateException.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(com.mivorio.dev22397.app142262.R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed-content mode and per-WebView third-party cookies exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // A download is handed to whatever app views that URL and MIME type. If none exists, the
        // bare URL goes to IntentUtils.openUrl, and if that also finds no activity a toast is
        // shown.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website66724.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(Website66724.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Website66724.this.getApplicationContext(), com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is absent, so both null and "" below mean
            // that no page was requested.
            navigationPage = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }
        if (navigationPage == null || navigationPage.equals("")) {
            // A recreated activity without an extra restores its saved history instead of
            // reloading the start URL.
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
                return;
            }
            this.webView.loadUrl(getString(com.mivorio.dev22397.app142262.R.string.Website66724_webview_content));
            return;
        }
        String url = "file:///android_asset/Website66724" + navigationPage;
        // A path that could leave the asset folder is not loaded; the start URL is shown instead.
        if (!isInsideAssetFolder(url)) {
            this.webView.loadUrl(getString(com.mivorio.dev22397.app142262.R.string.Website66724_webview_content));
            return;
        }
        this.webView.loadUrl(url);
    }

    // Checks that an asset URL has no parent-directory segments.
    private static boolean isInsideAssetFolder(String url) {
        if (url.indexOf('\\') >= 0) {
            return false;
        }
        for (String segment : Uri.parse(url).getPathSegments()) {
            if ("..".equals(segment.trim())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Answers storage and geolocation prompts coming from pages in this WebView.
     */
    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
            long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The quota becomes twice the estimated size, without regard to the current or total
            // quota; an estimate of 5 MB is granted 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        /**
         * With both permissions already granted, the request is allowed at once. Otherwise the
         * callback is parked and the answer comes later from a dialog or from
         * onRequestPermissionsResult. retain is always false, so WebView does not remember the
         * decision and will ask again on a later request.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
            if (Website66724.this.geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Website66724.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(Website66724.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before asking because the permission result arrives in a different
                // callback. A second prompt before that result overwrites the first pending one.
                Website66724.this.locationCallback = callback;
                Website66724.this.locationOrigin = origin;
                // The rationale dialog appears only when the system says an explanation should be
                // shown for either permission; otherwise the system request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website66724.this, "android.permission.ACCESS_FINE_LOCATION")
                    || ActivityCompat.shouldShowRequestPermissionRationale(Website66724.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String question = Website66724.this.getString(com.mivorio.dev22397.app142262.R.string.location_permission_request);
                    DialogInterface.OnClickListener optionListener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // Declining in the explanation dialog denies the page immediately,
                                // with no system request.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Website66724.this.locationCallback.invoke(Website66724.this.locationOrigin, false,
                                        false);
                                    return;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website66724.this, Website66724.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog with back or an outside tap also denies, so the page
                    // still gets an answer.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Website66724.this.locationCallback.invoke(Website66724.this.locationOrigin, false, false);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(Website66724.this).setMessage(question).setPositiveButton(android.R.string.ok, optionListener)
                        .setNegativeButton(android.R.string.cancel, optionListener).setOnCancelListener(cancelListener).create().show();
                    return;
                } else {
                    ActivityCompat.requestPermissions(Website66724.this, Website66724.locationPermissions, 1);
                    return;
                }
            }
            // With geolocation switched off, every prompt is denied without asking the user.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Decides, navigation by navigation, whether the WebView loads a URL or another app opens it,
     * and manages the loading indicator and load errors.
     */
    final class PageClient extends WebViewClient {
        /**
         * Last URL routed or loaded by this client; it starts empty, and the about:blank branch of
         * handleUrl reads it to retry.
         */
        String lastUrl = "";

        private boolean launchUriWithApp(Uri uri, String scheme) {
            // Recorded before launching, so a following about:blank can route the same URI again.
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Website66724.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Website66724.this.getApplicationContext(), com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Like launchUriWithApp but with an explicit intent action; a resultMessage of 0
         * suppresses the toast when no app can handle the intent.
         */
        private boolean launchActionWithFallback(String action, Uri data, int resultMessage) {
            this.lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                Website66724.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (resultMessage != 0) {
                    Toast.makeText(Website66724.this.getApplicationContext(), resultMessage, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the navigation was handled here and the WebView must not load it, and
         * false to let the WebView load it. Special schemes are checked first, then the
         * openExternally branch, then the asset and blank-page cases.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are always consumed, whether or not an app opened; a failure shows the
            // link's display form in a toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66724.this, uri)) {
                    Toast.makeText(Website66724.this.getApplicationContext(),
                        Website66724.this.getString(com.mivorio.dev22397.app142262.R.string.failed_to_open_url,
                            new Object[]{UriUtils.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Only the phone number is kept and rebuilt into a new URI, which goes to the dial
                // action rather than placing a call.
                launchActionWithFallback("android.intent.action.DIAL",
                    IntentFactory.createUri(UriUtils.getPhoneNumber(uri), 5432),
                    com.mivorio.dev22397.app142262.R.string.dialer_not_available);
                return true;
            } else if (!Website66724.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriWithApp(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchActionWithFallback("android.intent.action.VIEW",
                    IntentFactory.prepareUri(uri, 5418),
                    com.mivorio.dev22397.app142262.R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchActionWithFallback("android.intent.action.VIEW",
                    IntentFactory.prepareUri(uri, 5418),
                    com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchActionWithFallback("android.intent.action.VIEW",
                    IntentFactory.prepareUri(uri, 5432),
                    com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchActionWithFallback("android.intent.action.VIEW",
                    IntentFactory.prepareUri(uri, 5383),
                    com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_url);
                return true;
            }
            // Web URIs still load in the WebView; any other URI is converted and passed to an
            // outside app, with a toast if none is found.
            if (Website66724.this.openExternally) {
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    String externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Website66724.this.getApplicationContext(), com.mivorio.dev22397.app142262.R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // The message depends on how far the steps got: once conversion has succeeded,
                    // the converted URI is shown and remembered; otherwise the original URI is
                    // used.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(Website66724.this.getApplicationContext(),
                            Website66724.this.getString(com.mivorio.dev22397.app142262.R.string.failed_to_open_url,
                                new Object[]{UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))}), Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
                        Toast.makeText(Website66724.this.getApplicationContext(),
                            Website66724.this.getString(com.mivorio.dev22397.app142262.R.string.failed_to_open_url,
                                new Object[]{UriUtils.getDisplayUrl(externalUri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = externalUri.toString();
                        return true;
                    } else {
                        Toast.makeText(Website66724.this.getApplicationContext(),
                            Website66724.this.getString(com.mivorio.dev22397.app142262.R.string.failed_to_open_url, new Object[]{UriUtils.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                    }
                    this.lastUrl = url;
                    return true;
                }
            }
            // This exact asset URL is let through without updating lastUrl.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // A blank page after an app link: retry the link, otherwise reload the last page.
                boolean handledScheme = false;
                // For example, if lastUrl is an https page, that page is loaded again, while a URI
                // with one of the listed schemes goes through handleUrl once more. If nothing was
                // recorded, lastUrl is "", its scheme is null, and loadUrl receives the empty
                // string.
                Uri lastUri = Uri.parse(this.lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme)) {
                        handledScheme = true;
                    }
                }
                if (handledScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
                return true;
            }
            // An ordinary URL is remembered and left for the WebView to load.
            this.lastUrl = url;
            return false;
        }

        public final void onLoadResource(WebView view, String url) {
        }

        /**
         * Stops the indicator and flushes cookies to storage. History is cleared after about:blank
         * loads, so the back key cannot step from the blank error page back into the page that
         * failed.
         */
        public final void onPageFinished(WebView view, String url) {
            Website66724.this.loading = false;
            if (Website66724.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Website66724.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Blank pages leave pageUrl untouched, so after the error swap it still names the
            // failed page for Retry and refresh.
            if (!url.equals("about:blank")) {
                Website66724.this.pageUrl = url;
            }
            Website66724.this.loading = true;
            Website66724.this.updateRefreshItem();
        }

        /**
         * Legacy callback; it reports the failing URL as a string.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showErrorDialog(view, failingUrl);
        }

        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showErrorDialog(view, request.getUrl().toString());
        }

        private void showErrorDialog(final WebView view, String failingUrl) {
            // Only a failure of the current page triggers the swap to about:blank. The dialog is
            // also skipped while paused or finishing, leaving just the blank page.
            if (Website66724.this.pageUrl != null && Website66724.this.pageUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (Website66724.this.resumed && !Website66724.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66724.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website66724.this.pageUrl != null) {
                                // Retry reads pageUrl at the moment of the click, not the URL that
                                // originally failed.
                                view.loadUrl(Website66724.this.pageUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * The dead WebView is detached and destroyed and its field nulled. Returning true tells
         * the system the app handled the crash, so the app process is not killed; afterwards the
         * activity runs without a WebView, and the null checks elsewhere skip it.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Website66724.this.webView != null) {
                if (Website66724.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website66724.this.webView.getParent()).removeView(Website66724.this.webView);
                }
                Website66724.this.webView.destroy();
                Website66724.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The API 24 overload passes the request's Uri straight to handleUrl.
         */
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and recorded as the last URL.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        // Only request code 1 with a pending geolocation request is answered here; any other
        // result goes to the base class.
        if (requestCode == 1 && this.locationCallback != null && this.locationOrigin != null) {
            // An empty result array, as when the request is interrupted, counts as a denial. Every
            // entry must be granted, so {GRANTED, DENIED} denies.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }
            this.locationCallback.invoke(this.locationOrigin, granted, false);
            // Clearing the pending pair keeps a later permission result from answering the same
            // request twice.
            this.locationCallback = null;
            this.locationOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
