/*
 * Shows web content in a WebView inside a toolbar activity and hands links the page cannot open
 * itself to other apps. onCreate configures the WebView and attaches ChromeClient, which handles
 * database quota and geolocation prompts, and PageClient, which handles page loads, errors and
 * link routing. It then loads a page from an intent extra, from saved state or from a string
 * resource. PageClient and the activity share currentUrl, loading and refreshItem: a page start
 * marks loading and expands the refresh item, a page finish collapses it, and refresh reloads
 * currentUrl. A geolocation prompt parks its callback in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult answers request code 1.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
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
import java.lang.reflect.Method;

public class Website66746 extends MivorioActivity {

    /**
     * Last URL a page started loading, excluding about:blank. Refresh and the connection-error
     * check both read it, so it keeps naming the real page while about:blank is on screen.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection-error dialog is only built while this is
     * true.
     */
    private boolean resumed;
    /**
     * Both location permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    /**
     * -1 means not yet looked up; onCreate fills it from AppHelper only when it is still -1.
     */
    int activityIndex = -1;
    WebView webView;
    MenuItem refreshItem;
    private int requestCode = -1;
    /**
     * When true, handleUrl lets web links load in place and sends other links out through
     * IntentFactory.toExternalUri; sms links then take that branch instead of the sms branch.
     */
    private boolean openLinksExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it because the
     * menu can be created after a load has already begun.
     */
    private boolean loading = false;
    /**
     * Controls both the WebView geolocation setting and the prompt handler; when false, every site
     * prompt is denied at once.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives the five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together while a permission request or rationale dialog is pending for a site prompt,
     * and cleared together once a result arrives.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by reflection, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
        // A null webView, after onDestroy or a render-process crash, is skipped. Looking the
        // method up by name means a WebView without it fails quietly through
        // NoSuchMethodException.
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view marks a load in progress, and onPageFinished
     * collapses it again. This does nothing until onCreateOptionsMenu has stored the item.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66746_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guarded so the index is only looked up once per instance.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }
        setToolbarTitle(R.string.Website66746_activity_title);

        // CookieSyncManager.getInstance in onPause, onResume and onPageFinished needs this
        // instance to exist, so it is created before any of them can run.
        CookieSyncManager.createInstance(this);

        // webView1 comes from the webview_main layout chosen in setContentView().
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For a package name p, the path becomes /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies exist only from API 21. Mixed content is set
        // to compatibility mode, and third-party cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Built-in zoom follows zoomEnabled, but the on-screen zoom buttons are hidden, which
        // leaves pinch zoom only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to another app. ACTION_VIEW is tried first with the URL and MIME type, then
        // IntentUtils.openUrl with the URL alone, and a toast appears if that also throws
        // ActivityNotFoundException.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }
        // A page extra wins over saved state: with both present, the asset page is loaded and the
        // saved history is not restored.
        if (page == null || page.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
                return;
            } else {
                webView.loadUrl(getString(R.string.Website66746_webview_content));
                return;
            }
        }
        webView.loadUrl("file:///android_asset/Website66746" + page);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // The item is kept so the page callbacks can expand and collapse it later. If a load is
        // already running, it is expanded here.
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
        // Nulling the field makes the null checks in later callbacks skip the destroyed WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and the activity only handles the key once there
        // is nothing left to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Reloading currentUrl instead of calling reload() matters after a connection
                    // error: the WebView then shows about:blank, which reload() would simply load
                    // again.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and cookie sync stopped after super.onPause. resumed is cleared
        // last, and from then on no error dialog is shown.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a pending geolocation prompt is handled here; anything else
        // goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Access counts as granted only if there is at least one result and every result is
        // granted, so an empty grantResults array, as from an interrupted request, means denied.
        boolean hasPermission = false;
        if (grantResults.length > 0) {
            hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        }
        // The false third argument keeps the decision from being remembered. Clearing the pending
        // pair lets the next prompt start fresh.
        pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the WebView resumes, cookie sync restarts and error dialogs are allowed
        // again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Saves the WebView history into the bundle that onCreate later passes to
            // restoreState.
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
        setContentView(R.layout.webview_main);
    }

    /**
     * Answers the WebChromeClient callbacks this activity customises, the database quota request
     * and the geolocation prompt, using the activity's geolocation flag and pending-callback
     * fields.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Granting twice the estimated size leaves room to grow; an estimate of 5 MB gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {

                // If both location permissions are already held, the origin is granted straight
                // away without being remembered.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website66746.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Website66746.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    callback.invoke(origin, true, false);

                } else {

                    // Stored before any request is made so that onRequestPermissionsResult, or the
                    // dialog buttons, can answer the prompt later.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // Without a need to show a rationale, the system request is made directly.
                    // Otherwise a dialog explains first: OK requests the permissions, while Cancel
                    // or dismissing the dialog denies the origin.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website66746.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Website66746.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Website66746.this, locationPermissions, 1);
                    } else {
                        String requestText = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website66746.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website66746.this)
                                .setMessage(requestText)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        }})
                                .create().show();
                    }
                }
            } else {
                // With geolocation turned off, every site is denied without asking.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page loads and errors for the activity and decides which URLs the WebView loads
     * itself. lastUrl holds the last URL it allowed or handed off, and a later about:blank request
     * replays it.
     */
    final class PageClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // Clears the loading state and collapses the refresh item, then syncs cookies so those
            // set by the page are saved.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // about:blank is the placeholder put in after a connection error. Clearing history
            // here stops Back from stepping through the failed load and the placeholder.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps pointing at the real page for retry and
            // refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }

        private void showConnectionError(final WebView view, String failingUrl) {
            // Only a failure of the main page currently loading is reported; failed URLs that
            // differ from currentUrl are ignored. The page is replaced with about:blank, and a
            // Retry/Cancel dialog appears only while the activity is resumed and not finishing.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66746.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry loads currentUrl, which still holds the failed page
                                // because onPageStarted ignores about:blank.
                                view.loadUrl(currentUrl);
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

        @SuppressWarnings("deprecation")
		@Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback. Both versions share one path.
            showConnectionError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer callback; it takes the failing URL from the request and shares the same error
            // path.
            showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After a render-process crash, the WebView is detached and destroyed and the field is
            // nulled, so the activity's null checks skip it. Returning true reports the crash as
            // handled, so the app is not killed.
            if (Website66746.this.webView != null) {
                if (Website66746.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website66746.this.webView.getParent()).removeView(Website66746.this.webView);
                }
                Website66746.this.webView.destroy();
                Website66746.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On newer platforms the request URI goes straight to the shared routing in handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
		@Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is recorded and swallowed: returning true cancels the load.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Returns true when the URL was handled here and the WebView load is cancelled, or false
         * to let the WebView load it. The checks run in order: app links, then the tel, sms,
         * mailto, geo, market and vnd.youtube schemes, then the external-links mode, then the
         * webkit asset page, about:blank, and finally any other URL. For example, "mailto:x" opens
         * with ACTION_VIEW and shows the email toast if no app can take it.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66746.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                startIntentActivity(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openExternalUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentActivity(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (openLinksExternally) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {
                    // Error toasts prefer the original web URI, then the converted URI if
                    // conversion succeeded, and otherwise the original URI.
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else if (externalUri != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(externalUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // An about:blank request replays lastUrl. If its scheme is one the earlier
                // branches hand off, it is routed again; otherwise it is loaded in the WebView.
                // For example, lastUrl "tel:123" opens the dialer again instead of showing a blank
                // page.
                Uri lastUri = Uri.parse(lastUrl);
                boolean handledScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme)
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
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Any other URL is recorded and left for the WebView to load.
                lastUrl = url;
                return false;
            }
        }

        private boolean startIntentActivity(String action, Uri uri, int error) {
            // lastUrl is recorded before the launch, so a later about:blank replay can retry it
            // even if this launch fails. An error id of 0 means no toast is shown.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            // Records the URI before launching, as startIntentActivity does, but builds the intent
            // with IntentUtils.createIntent from the URI and scheme.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }
}
