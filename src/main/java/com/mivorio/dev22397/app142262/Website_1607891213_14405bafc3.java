/*
 * Hosts a WebView screen that loads one of three things, in this order: a bundled asset page named
 * by an intent extra, a saved WebView state, or a URL from a string resource. GeoChromeClient
 * answers storage quota and geolocation prompts, and it links runtime location requests to
 * onRequestPermissionsResult through the pendingCallback and pendingOrigin fields.
 * LinkWebViewClient sends each navigation through handleUrl. That method hands tel, sms, mailto,
 * geo, market and vnd.youtube links, and non-web links when openExternally is set, to other apps
 * through intents, and lets web links load in place. The client also keeps lastUrl and the loading
 * flag, which the refresh menu item and the retry dialog read. The lifecycle methods pause, resume
 * and destroy the WebView and cookie syncing.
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

public class Website_1607891213_14405bafc3 extends MivorioActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult checks that code before resolving the pending geolocation
     * callback.
     */
    private static String[] LOCATION_PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Shared by every instance of this activity; here it is read only by isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
    WebView webView;
    MenuItem refreshItem;
    /**
     * Holds the last URL, other than about:blank, that a page started loading. The refresh item
     * and the retry dialog reload it, and handleError reacts only when the failing URL equals it.
     */
    private String lastUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is built only while this is
     * true.
     */
    private boolean resumed;
    /**
     * A value of -1 means not yet set; onCreate asks AppHelper for the index only in that case.
     */
    int activityIndex = -1;
    private int lastIndex = -1;
    /**
     * When false, sms and smsto links go through startIntentForUri and the external-open branch of
     * handleUrl is never entered; when true, those links reach that branch instead.
     */
    private boolean openExternally = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so that
     * a menu created during a load still shows progress.
     */
    private boolean loading = false;
    /**
     * When false, every geolocation prompt is denied at once and onCreate leaves geolocation off
     * in the WebView settings.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four settings in onCreate: built-in zoom, zoom support, overview mode and wide
     * viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with pendingOrigin, holds a geolocation request while the asynchronous permission
     * flow runs; both are cleared once onRequestPermissionsResult answers.
     */
    private GeolocationPermissions.Callback pendingCallback = null;
    private String pendingOrigin = null;

    // Calls a no-argument WebView method by name, ignoring it when unavailable.
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // Looking the method up by name means a missing method is simply skipped. Because
                // InvocationTargetException is caught, an exception thrown inside the method is
                // also swallowed.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Handles the WebView's storage quota requests and geolocation prompts; the prompt path may
     * end in a dialog or a system permission request.
     */
    final class GeoChromeClient extends WebChromeClient {
        private GeoChromeClient() {
        }

        /**
         * Only delegates to the private constructor; onCreate calls it with a zero byte.
         */
        GeoChromeClient(byte b) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size whatever quota and totalQuota say; for example, an
            // estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2L);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!Website_1607891213_14405bafc3.this.geolocationEnabled) {
                // The last argument, false, means the decision is not retained, so the page is
                // asked again the next time it requests location.
                callback.invoke(origin, false, false);
                return;
            }
            // Both permissions must already be granted to allow the origin without asking.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607891213_14405bafc3.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607891213_14405bafc3.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // Stored before any request is made, so that the dialog listeners or
            // onRequestPermissionsResult can later answer this same origin.
            Website_1607891213_14405bafc3.this.pendingCallback = callback;
            Website_1607891213_14405bafc3.this.pendingOrigin = origin;
            // If the system gives no rationale for either permission, the request goes straight
            // out; otherwise an explanation dialog is shown first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1607891213_14405bafc3.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Website_1607891213_14405bafc3.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                ActivityCompat.requestPermissions(Website_1607891213_14405bafc3.this, Website_1607891213_14405bafc3.LOCATION_PERMISSIONS, 1);
                return;
            }
            String message = Website_1607891213_14405bafc3.this.getString(R.string.location_permission_request);
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // The negative button denies the origin; the positive button asks the
                        // system for permission.
                        case DialogInterface.BUTTON_NEGATIVE:
                            Website_1607891213_14405bafc3.this.pendingCallback.invoke(Website_1607891213_14405bafc3.this.pendingOrigin, false, false);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // The outcome arrives in onRequestPermissionsResult, which invokes
                            // pendingCallback, so the callback stays unanswered until then.
                            ActivityCompat.requestPermissions(Website_1607891213_14405bafc3.this, Website_1607891213_14405bafc3.LOCATION_PERMISSIONS, 1);
                            return;
                        default:
                            break;
                    }
                }
            };
            // Treats a cancel, such as Back or a touch outside the dialog, as a denial so that the
            // page's request still gets an answer.
            DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    Website_1607891213_14405bafc3.this.pendingCallback.invoke(Website_1607891213_14405bafc3.this.pendingOrigin, false, false);
                }
            };
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607891213_14405bafc3.this);
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, onClickListener);
            builder.setNegativeButton(android.R.string.cancel, onClickListener);
            builder.setOnCancelListener(onCancelListener);
            builder.create().show();
        }
    }

    /**
     * Every URL decision goes through handleUrl. The page callbacks also keep the activity's
     * lastUrl and loading flag up to date, and a failed main-page load is replaced with a retry
     * dialog.
     */
    final class LinkWebViewClient extends WebViewClient {
        /**
         * Records the most recently handled link. When about:blank comes through handleUrl, this
         * link is repeated.
         */
        String lastLoadedUrl = "";

        private LinkWebViewClient() {
        }

        LinkWebViewClient(byte b) {
            this();
        }

        @Override
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The API 24 overload unwraps the request's Uri so that it shares handleUrl with the
            // String overload.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clearing the flag and collapsing the refresh item undoes what onPageStarted's
            // updateRefreshItem expanded.
            Website_1607891213_14405bafc3.this.loading = false;
            Website_1607891213_14405bafc3 activity = Website_1607891213_14405bafc3.this;
            if (activity.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(activity.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // The blank placeholder from handleError clears history, so canGoBack in onKeyDown
            // cannot step back into the page that failed.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that lastUrl keeps the real page for refresh and retry to
            // reload.
            if (!url.equals("about:blank")) {
                Website_1607891213_14405bafc3.this.lastUrl = url;
            }
            Website_1607891213_14405bafc3.this.loading = true;
            Website_1607891213_14405bafc3.this.updateRefreshItem();
        }

        // Replaces a failed page with a blank one and offers to retry the last URL.
        private void handleError(final WebView view, String failingUrl) {
            if (Website_1607891213_14405bafc3.this.lastUrl != null && Website_1607891213_14405bafc3.this.lastUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                // A dialog needs a visible activity, so none is built while paused or finishing;
                // the page is still blanked in that case.
                if (Website_1607891213_14405bafc3.this.resumed && !Website_1607891213_14405bafc3.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607891213_14405bafc3.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website_1607891213_14405bafc3.this.lastUrl != null) {
                                // lastUrl is read when the button is clicked; because about:blank
                                // is never stored, it is still the failed URL.
                                view.loadUrl(Website_1607891213_14405bafc3.this.lastUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleError(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Both error overloads pass the failing URL as a string to handleError.
            handleError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Detaches and destroys the dead WebView and nulls the field; the later null checks in
            // onKeyDown, onOptionsItemSelected, onSaveInstanceState and onDestroy rely on that.
            // Returning true reports the crash as handled.
            if (Website_1607891213_14405bafc3.this.webView != null) {
                if (Website_1607891213_14405bafc3.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website_1607891213_14405bafc3.this.webView.getParent()).removeView(Website_1607891213_14405bafc3.this.webView);
                }
                Website_1607891213_14405bafc3.this.webView.destroy();
                Website_1607891213_14405bafc3.this.webView = null;
            }
            return true;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is not parsed; it is recorded and reported as handled, so
            // nothing loads.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            }
            this.lastLoadedUrl = url;
            return true;
        }

        /**
         * Returns true when the activity starts. The URI is recorded first so the about:blank path
         * can repeat it, and a message id of 0 suppresses the failure toast.
         */
        private boolean startIntentWithToast(String action, Uri uri, int msgOnFailure) {
            this.lastLoadedUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                Website_1607891213_14405bafc3.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (msgOnFailure != 0) {
                    Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), msgOnFailure, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Like startIntentWithToast, but the intent comes from IntentUtils.createIntent with the
         * scheme, and every failure shows the generic no-app toast.
         */
        private boolean startIntentForUri(Uri uri, String scheme) {
            this.lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Website_1607891213_14405bafc3.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link is handled here and the WebView must not load it, and false
         * to let the WebView load it. Order matters: app links come first, tel applies whatever
         * openExternally says, and web URLs reach the final branch only when nothing earlier
         * matched.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website_1607891213_14405bafc3.this, uri)) {
                    Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), Website_1607891213_14405bafc3.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                this.lastLoadedUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The DIAL action opens the dialer with the number without placing the call.
                startIntentWithToast("android.intent.action.DIAL", IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Website_1607891213_14405bafc3.this.openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithToast("android.intent.action.VIEW", IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Website_1607891213_14405bafc3.this.openExternally) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        this.lastLoadedUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    this.lastLoadedUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Fall through to the failure message below.
                }
                // Reached only when the try block threw. Web URIs get the formatted display URL. A
                // non-web URI that was already converted reports the converted URL; otherwise the
                // original is shown.
                String message;
                if (UriUtils.isWebUri(uri)) {
                    message = Website_1607891213_14405bafc3.this.getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri)));
                } else {
                    if (externalUri != null) {
                        Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), Website_1607891213_14405bafc3.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                        this.lastLoadedUrl = externalUrl;
                        return true;
                    }
                    message = Website_1607891213_14405bafc3.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri));
                }
                Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                this.lastLoadedUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else {
                if ("about:blank".equalsIgnoreCase(url)) {
                    // A blank page follows a handled link: repeat the link if its scheme is handled here, else reload it.
                    Uri lastUri = Uri.parse(this.lastLoadedUrl);
                    boolean handledScheme = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
                                || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                                || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                            handledScheme = true;
                        }
                    }
                    if (handledScheme) {
                        // The recursion ends after one step because lastUri is not about:blank, so
                        // the same branch cannot be hit again.
                        handleUrl(view, lastUri);
                    } else {
                        view.loadUrl(this.lastLoadedUrl);
                    }
                    return true;
                }
                // Plain web navigations are recorded so that a later about:blank reloads them.
                this.lastLoadedUrl = url;
                return false;
            }
        }
    }

    /**
     * Expands the refresh item's action view while a page loads. It does nothing until
     * onCreateOptionsMenu has set refreshItem.
     */
    protected final void updateRefreshItem() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1607891213_14405bafc3_activity_title);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with this activity and the "material" argument.
        return helper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The index is looked up only while unset, so a value already assigned is kept.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }
        setToolbarTitle(R.string.Website_1607891213_14405bafc3_activity_title);
        // The sync manager instance must exist before onPageFinished, onPause and onResume call
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are attached before any loadUrl, so the first navigation already goes
        // through them.
        webView.setWebChromeClient(new GeoChromeClient((byte) 0));
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient((byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path sits under the app's private data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and later, compatibility mode lets some insecure content load inside
            // secure pages, and third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // The on-screen zoom buttons stay hidden even when built-in zoom is on, so only gestures
        // zoom.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is first offered as a VIEW intent with the URL and MIME type. If no app takes
        // it, IntentUtils.openUrl is tried, and the last fallback is a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Website_1607891213_14405bafc3.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(Website_1607891213_14405bafc3.this.webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(Website_1607891213_14405bafc3.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Precedence: a navigation page extra wins, then a saved state, then the URL string
        // resource.
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String pageUrl = "file:///android_asset/Website_1607891213_14405bafc3".concat(String.valueOf(page));
            webView.loadUrl(pageUrl);
            return;
        }
        // Restoring the saved state on recreation keeps the back history that onSaveInstanceState
        // wrote.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }
        webView.loadUrl(getString(R.string.Website_1607891213_14405bafc3_webview_content));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // If a page was already loading before the menu existed, onPageStarted found no item, so
        // the item is expanded here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        // Destroying and nulling the WebView makes invokeWebViewMethod and the other null checks
        // skip it.
        if (this.webView != null) {
            this.webView.destroy();
            this.webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and reaches the activity only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (webView != null) {
            // lastUrl is preferred over reload because the current page may be the about:blank
            // placeholder left by an error.
            if (lastUrl != null) {
                webView.loadUrl(lastUrl);
            } else {
                webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through reflection and stops cookie syncing; clearing resumed keeps
        // error dialogs from being built.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no pending geolocation request, go to the
        // superclass.
        if (requestCode != 1 || pendingCallback == null || pendingOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Location is allowed only when every requested permission was granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        // For example, results [GRANTED, DENIED] give false, and an empty array from a cancelled
        // request also gives false. The fields are cleared afterwards so that a stale callback is
        // never reused.
        pendingCallback.invoke(pendingOrigin, granted, false);
        pendingCallback = null;
        pendingOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes, cookie syncing restarts, and error dialogs are
        // allowed again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView state is also written to the bundle; onCreate restores it when no
            // navigation page extra is given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // The layout must contain R.id.webView1, which onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
