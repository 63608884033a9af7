/*
 * Hosts a WebView that shows either a bundled asset page named by the launching intent, the saved
 * history, or a configured start URL, and keeps links from leaving the page unintentionally.
 * PageClient decides for each navigation whether the WebView loads it or an external app gets it.
 * It also turns main-page load errors into a blank page with a retry dialog and drives the refresh
 * item's loading state. ChromeClient answers location prompts, parking the WebView callback in
 * shared fields until the runtime permission result arrives. The lifecycle methods pause, resume
 * and destroy the WebView and start or stop cookie syncing, which needs the sync manager created
 * in onCreate first.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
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

public class Website_1607890660_6288781a3c extends MivorioActivity {
    /**
     * Set in onCreate and cleared in onRenderProcessGone and onDestroy, which is why later callers
     * check it for null.
     */
    WebView webView;
    /**
     * Both location permissions are requested together under request code 1, the code
     * onRequestPermissionsResult matches to find the pending location prompt.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * URL of the last page load that started, excluding about:blank. It is the Retry and refresh
     * target, and it is compared with a failing URL to tell main-page errors from sub-resource
     * errors.
     */
    private String lastPageUrl;

    int activityIndex = -1;
    private int pendingNavigationId = -1;
    /**
     * When true, sms links skip their dedicated branch, and non-web links are converted and handed
     * to other apps instead of loaded.
     */
    private boolean customUrlHandling = false;
    /**
     * True between onPageStarted and onPageFinished, so a menu inflated mid-load can still show
     * the loading state.
     */
    private boolean pageLoading = false;
    /**
     * Gates both the WebView geolocation setting and every location prompt; while false, each
     * prompt is answered with a denial.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives five settings together: built-in zoom, zoom support, overview mode and wide viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * True only between onResume and onPause; the error dialog is shown only while this holds.
     */
    private boolean resumed;

    /**
     * Filled when a location prompt needs a runtime permission request. Cleared in
     * onRequestPermissionsResult after the callback is answered; the rationale dialog's deny and
     * cancel paths answer it without clearing.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Calls a no-argument WebView method by name through reflection, so a method missing at
     * runtime is skipped instead of failing. Does nothing when the WebView is null or already
     * destroyed.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null)
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                // Ignore, method not available
            }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1607890660_6288781a3c_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 marks the activity index as not yet read.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        setToolbarTitle(R.string.Website_1607890660_6288781a3c_activity_title);

        // Must run before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's own data directory, built from the package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // From Lollipop on, third-party cookies are off by default, so they are enabled here.
        // Compatibility mode lets some insecure content load inside secure pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are not saved by the WebView. The URL and MIME type go to whichever app views
        // that type, then the URL is opened plainly as a fallback, and a toast is shown if both
        // fail.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException anfe) {
                    // No app handles this type, open the URL instead
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        Intent intent = getIntent();
        String navigationId = "";
        if (intent != null)
            navigationId = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");

        if ((navigationId != null) && (!navigationId.equals(""))) {
            final String assetPath = "file:///android_asset/Website_1607890660_6288781a3c" + navigationId;
            webView.loadUrl(assetPath);
        } else {
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Website_1607890660_6288781a3c_webview_content));
        }
    }

    /**
     * Null until onCreateOptionsMenu runs; the animation helpers and onPageFinished check for
     * that.
     */
    MenuItem refreshMenuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // A load may already be running when the menu is built, so the loading state is applied to
        // the item here as well.
        refreshMenuItem = menu.findItem(R.id.refresh);

        if (pageLoading)
            animateRefreshItem();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Supplies storage quota and location decisions to the WebView's pages.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size a database asks for; for example, a 5 MB estimate
            // gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890660_6288781a3c.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890660_6288781a3c.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Stored before asking because the permission result comes back
                    // asynchronously, outside this callback.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890660_6288781a3c.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890660_6288781a3c.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String messageText = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE:
                                        // The answer to this request is delivered through
                                        // onRequestPermissionsResult with code 1, which uses the
                                        // stored callback.
                                        ActivityCompat.requestPermissions(Website_1607890660_6288781a3c.this,
                                                locationPermissions, 1);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        // Report the denial
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Callback with rejection
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607890660_6288781a3c.this)
                                .setMessage(messageText)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(onCancelListener);

                        builder.create().show();
                    } else {
                        ActivityCompat.requestPermissions(Website_1607890660_6288781a3c.this,
                                locationPermissions, 1);
                    }
                }
            } else {
                // The final false means the decision is not remembered, so the page may prompt
                // again.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * Last URL this client handled or launched, external links included. When about:blank is
         * loaded, it is replayed.
         */
        String lastUrl = "";

        /**
         * Legacy overload. A null or empty URL is swallowed by returning true, which cancels the
         * load.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            } else
                return handleUrlLoad(view, Uri.parse(url));
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrlLoad(view, request.getUrl());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Only an error whose URL equals lastPageUrl, the main page, is acted on; failing images
         * or scripts have other URLs and are ignored. Because onPageStarted skips about:blank,
         * lastPageUrl keeps the failed URL, so Retry and refresh reload it.
         */
        private void handleLoadError(final WebView view, final String failedUrl) {
            // We have a specific failed URL and it matches lastPageUrl
            if ((lastPageUrl != null) && (lastPageUrl.equals(failedUrl))) {
                view.loadUrl("about:blank");

                // If we're resumed and not finishing, open an alert dialog asking the user if they'd like to
                // retry the load or press cancel
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607890660_6288781a3c.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");

                    builder.setPositiveButton("Retry", (dialog, which) -> {
                        if (lastPageUrl != null)
                            view.loadUrl(lastPageUrl);
                    });

                    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

                    builder.create().show();
                }
            }
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // Newer callback, also fired for sub-resources; the URL check in handleLoadError
            // filters those out.
            handleLoadError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }

            return true;
        }

        // Launches an intent built for the scheme - returns true if launch was successful
        private boolean launchUriIntent(Uri uri, String scheme) {
            // Recorded before launching so a following about:blank can replay this link.
            lastUrl = uri.toString();
            try {
                startActivity(IntentUtils.createIntent(uri, scheme));
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Starts a plain intent for the URI. Any exception counts as failure, and an errorId of 0
         * suppresses the toast.
         */
        private boolean launchIntentOrToast(String action, Uri uri, int errorId) {
            lastUrl = uri.toString();

            try {
                startActivity(new Intent(action, uri));
                return true;
            } catch (Exception e) {
                if (errorId != 0)
                    Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself, false to let it load. Checks
         * run in a fixed order: app links, tel, sms, mailto, geo, market, vnd.youtube, the custom
         * handling mode, the bundled asset page, the about:blank replay, then ordinary loading.
         */
        private boolean handleUrlLoad(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are always consumed, even when no app opens them; the toast then names the
            // target.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website_1607890660_6288781a3c.this, uri)) {
                    String targetDisplay = UriUtils.getDisplayUrl(uri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, targetDisplay), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Add hook for 'tel:' protocol
            if ("tel".equals(scheme)) {
                // ACTION_DIAL only fills in the dialer; no call is placed.
                launchIntentOrToast(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // Only when customUrlHandling is off; otherwise sms links reach the custom branch
            // below.
            if (!customUrlHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            // Like tel, mailto, geo, market and vnd.youtube links are consumed whether or not an
            // app opens them, each with its own failure message.
            if ("mailto".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntentOrToast(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Pass the link to the OS instead of rendering it
            if (customUrlHandling) {
                // First try to open with external launcher
                Uri externalUri = null;
                // Web links return false so the WebView loads them; other links are turned into an
                // intent URI, and if that throws externalUrl stays null and the error toast below is
                // shown.
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                } catch (Exception e) {
                    // Fall through to the error toast below
                }

                // A missing handler only shows a toast and still consumes the link; any other
                // exception falls through to the message below.
                if (externalUrl != null) {
                    try {
                        try {
                            IntentUtils.openUrl(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            // No app is handling this link
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = externalUrl;
                        return true;
                    } catch (Exception e) {
                        // Fall through to the error toast below
                    }
                }

                // Report which target could not be opened
                if (UriUtils.isWebUri(uri)) {
                    String defaultError = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri)));
                    Toast.makeText(getApplicationContext(), defaultError, Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (externalUri != null) {
                    String defaultError = getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri));
                    Toast.makeText(getApplicationContext(), defaultError, Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                } else {
                    String defaultError = getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri));
                    Toast.makeText(getApplicationContext(), defaultError, Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            }

            // Let the WebView load its own asset page
            if ("file:///android_asset/webkit/".equals(url))
                return false;

            // Check if we've got another special-scheme, market, tel, mailto, geo, youtube or sms link
            // cached from a previous uri and need to reload that
            if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);

                boolean handledScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme))
                        handledScheme = true;
                }
                if (handledScheme)
                    handleUrlLoad(view, lastUri);
                else
                    view.loadUrl(lastUrl);

                return true;
            }

            // Ordinary links are recorded and left to the WebView.
            lastUrl = url;
            return false;
        }

        public void onLoadResource(WebView view, String url) { }

        /**
         * Blank pages, such as the error page, never replace lastPageUrl, which keeps Retry and
         * refresh pointed at the real page.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (!url.equals("about:blank"))
                lastPageUrl = url;

            pageLoading = true;
            animateRefreshItem();
        }

        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Flushes cookies from memory to storage after each page.
            CookieSyncManager.getInstance().sync();

            // Don't keep the blank error page in the history
            if (url.equals("about:blank"))
                view.clearHistory();
        }
    }

    /**
     * Expands the refresh item's action view while loading; onPageFinished collapses it again.
     */
    protected final void animateRefreshItem() {
        if (refreshMenuItem != null)
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh)
            return super.onOptionsItemSelected(item);

        // Loads lastPageUrl instead of the current URL, so after an error the blank page is
        // replaced by the failed page; reload is used only when no page has started yet.
        if (webView != null) {
            if (lastPageUrl != null)
                webView.loadUrl(lastPageUrl);
            else
                webView.reload();
        }

        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    private static ActivityHelper themeHelper = new ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen is reachable is decided by ActivityHelper for the "material"
        // key.
        return themeHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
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
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; only with no history left does the activity
        // handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, and results with no pending prompt, go to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null)
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        else {

            // Grant only if every result is granted; the decision is not retained
            boolean allGranted = grantResults.length > 0;

            for (int result : grantResults)
                if (result != PackageManager.PERMISSION_GRANTED)
                    allGranted = false;

            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
            // Cleared so a later result cannot answer the same prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's history is saved as well; onCreate restores it when no asset page was
        // requested.
        if (webView != null)
            webView.saveState(outState);
    }
}
