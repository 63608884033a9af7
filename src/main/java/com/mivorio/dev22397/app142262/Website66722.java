/*
 * Shows web content in a single WebView and decides, for each navigation, whether the WebView
 * loads the URL or an external app is launched. WebClient sends tel, sms, mailto, geo, market and
 * vnd.youtube URIs and app links to intents, and records lastUrl so that a later about:blank load
 * can repeat that target. currentUrl is set in onPageStarted and is read by the refresh item and
 * by the connection-error Retry button. ChromeClient answers geolocation prompts, and may defer
 * through a runtime permission request that onRequestPermissionsResult completes using
 * pendingGeoCallback and pendingGeoOrigin. The lifecycle methods pause and resume the WebView and
 * cookie sync, and save WebView state for onCreate to restore.
 */
package com.mivorio.dev22397.app142262;

import android.annotation.SuppressLint;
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

public class Website66722 extends MivorioActivity {
    
    /**
     * Requested together with request code 1, which onRequestPermissionsResult matches to resume a
     * pending geolocation prompt.
     */
    private static final String[] locationPermissions = {
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION
    };
    
    WebView webView;
    /**
     * -1 means the index has not been resolved yet; onCreate fills it only while it still holds
     * this value.
     */
    int activityIndex = -1;
    /**
     * Stays null until onCreateOptionsMenu runs, so startRefreshing and onPageFinished check for
     * null before touching it.
     */
    MenuItem refreshItem;
    /**
     * True between onResume and onPause; showConnectionError shows its dialog only while this is
     * true.
     */
    private boolean resumed;
    private String currentUrl;
    private int pendingId = -1;
    /**
     * When false, sms and smsto URIs go through openWithExternalApp. When true, they skip that
     * branch and handleUrl's external-handler block handles them along with every other non-web
     * URI.
     */
    private boolean useExternalHandler = false;
    /**
     * Static, so every instance shares one helper; isParentReachable is its only use here.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created mid-load can still
     * show the refresh indicator.
     */
    private boolean pageLoading = false;
    /**
     * Left false here, so onCreate never turns on WebView geolocation and prompts take the deny
     * branch.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's callback and origin while the runtime permission dialog is open;
     * onRequestPermissionsResult answers and clears both.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    
    /**
     * Looks up a public no-argument WebView method by name and calls it through reflection. A
     * missing method or an exception thrown by the call is ignored, and nothing happens when
     * webView is null, for example after onDestroy or onRenderProcessGone.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                //ignored
            } catch (IllegalAccessException e) {
                //ignored
            } catch (InvocationTargetException e) {
                //ignored
            }
        }
    }
    
    final class ChromeClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
    
    
        /**
         * Allows geolocation at once when both location permissions are already held. Otherwise it
         * stores the callback and asks the user, with a rationale dialog when the system calls for
         * one. The answer reaches the page later through onRequestPermissionsResult, or at once
         * when the dialog is refused.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website66722.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && android.support.v4.content.ContextCompat.checkSelfPermission(Website66722.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The third argument false means the WebView does not keep the grant, so the
                    // next prompt comes back through here.
                    callback.invoke(origin, true, false);
                }
                else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
    
                    // The rationale dialog is only shown when the system reports that the user
                    // refused earlier; otherwise the permission request goes straight out at the
                    // else branch.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66722.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website66722.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String desc = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Refusing the rationale denies the page right away, since
                                        // no permission request will follow to answer it.
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Uses request code 1 so the result is routed to the
                                        // geolocation branch of onRequestPermissionsResult.
                                        ActivityCompat.requestPermissions(Website66722.this,
                                                locationPermissions, 1);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with back or an outside tap counts as a
                                // denial.
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Website66722.this)
                                .setMessage(desc)
                                .setPositiveButton(android.R.string.ok, buttonListener)
                                .setNegativeButton(android.R.string.cancel, buttonListener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                    else {
                        ActivityCompat.requestPermissions(Website66722.this, locationPermissions, 1);
                    }
                }
            }
            else {
                // Geolocation is turned off for this screen, so every prompt is denied.
                callback.invoke(origin, false, false);
            }
        }
    }
   
    final class WebClient extends WebViewClient {
        /**
         * Last URL this client dispatched, whether to an app or to the WebView; an about:blank
         * load replays it. It starts empty, before any navigation.
         */
        String lastUrl = "";

        /**
         * Acts only when the failing URL is the page currently shown, so a failed subresource does
         * not replace the page. It swaps in about:blank, which onPageStarted does not record, so
         * Retry reloads the real currentUrl. The dialog is only built while the activity is
         * resumed and not finishing.
         */
        private void showConnectionError(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66722.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
        
        /**
         * Records the target in lastUrl before the launch, so it is updated even when the launch
         * fails. Any exception shows the failureId toast, unless failureId is 0, and returns
         * false; the callers here ignore the return value.
         */
        private boolean startIntentWithFallback(String action, Uri data, int failureId) {
            lastUrl = data.toString();
            try {
                Intent intent = new Intent(action, data);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureId != 0) {
                    Toast.makeText(getApplicationContext(), failureId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Same pattern as startIntentWithFallback, but the intent comes from
         * IntentUtils.createIntent and the failure toast is fixed.
         */
        private boolean openWithExternalApp(Uri uri, String originalScheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, originalScheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        
        /**
         * Returns true when the WebView must not load the URI itself and false when it should.
         * Checks run in this order: app links, fixed app schemes, the external-handler block, then
         * the special asset and about:blank URLs, and finally ordinary loads.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links are always consumed; if opening fails, the toast names the URL, and
            // lastUrl records it either way.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66722.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            // tel URIs are turned into a dial URI and opened with ACTION_DIAL, which opens the
            // dialer without placing the call.
            if ("tel".equals(scheme)) {
                Uri phoneUri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
                startIntentWithFallback(Intent.ACTION_DIAL, phoneUri, R.string.dialer_not_available);
                return true;
            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                openWithExternalApp(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } 
            // Here web URIs still load in the WebView. Any other scheme is converted with
            // IntentFactory.toExternalUri and opened outside; an ActivityNotFoundException shows a
            // toast but still counts as handled.
            if (useExternalHandler) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (!UriUtils.isWebUri(uri)) {
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();
                    } else {
                        lastUrl = url;
                        return false;
                    }
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception e) {//ignored - report the failure below
                }
                // Reached only when something in the try block threw. The toast names either the
                // original URI or the converted one, depending on how far the conversion got.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Conversion succeeded but opening failed with another exception, so the
                    // converted URL is reported and recorded.
                    if (externalUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)),
                                Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                lastUrl = url;
                return true;
            }
            // This asset URL is always left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                boolean handledScheme = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    handledScheme =
                            "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }

                if (handledScheme) {
                    this.handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                // Ordinary URL: record it and let the WebView load it.
                lastUrl = url;
                return false;
            }
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Stops the loading state and collapses the refresh indicator that onPageStarted
            // expanded.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Writes cookies to persistent storage at the end of every page load.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // After the error placeholder, the history is cleared so canGoBack is false and
                // the back key falls through to the activity.
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is only a placeholder; keep the last real URL for refresh and retry
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            // Expands the refresh action view as a loading indicator; it collapses again in
            // onPageFinished.
            startRefreshing();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback, which reports only main-page failures; it shares the same error
            // handling.
            showConnectionError(view, failingUrl);
        }

        @SuppressLint("NewApi")
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            int errorCode = error.getErrorCode();
            // The request URL is compared with currentUrl, so failures of other resources are
            // ignored.
            showConnectionError(view, request.getUrl().toString());
        }

        @SuppressLint("NewApi")
        @TargetApi(26)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Detaches and destroys the dead WebView and nulls the field, so the null guards
            // elsewhere skip it. Returning true tells the system the app handled the loss, so the
            // app process is not killed.
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @SuppressLint("NewApi")
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24+ variant; it passes the request's Uri straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed and never loaded, and it is still stored in lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }
    }
    
    /**
     * Does nothing until onCreateOptionsMenu has set refreshItem.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66722_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string-array resource, not from code.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper, passing this activity and the fixed argument
        // "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity index is resolved only once, and a value already set is kept.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }
        this.setToolbarTitle(R.string.Website66722_activity_title);
        // Creates the CookieSyncManager singleton that onPause, onResume and onPageFinished later
        // get through getInstance.
        CookieSyncManager.createInstance(this);

        this.webView = (WebView)findViewById(R.id.webView1);
        // Both clients are installed before any loadUrl call below, so the first navigation
        // already goes through WebClient.
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's data directory.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance();
        // This static setting applies to the whole app, not to this WebView only.
        CookieManager.setAcceptFileSchemeCookies(true);
    
        // On API 21 and above, mixed content runs in compatibility mode and this WebView accepts
        // third-party cookies.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Zoom controls are hidden while built-in zoom stays on, so zooming works by pinch only.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);

        webView.getSettings().setUseWideViewPort(zoomEnabled);

        /* Listen for Download Requests */
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                     // Each download is handed to openDownloadUrl instead of being saved by the
                     // WebView.
                     openDownloadUrl(url, mimetype);
                     }

        });
        
        Intent incomingIntent = getIntent();
        if (incomingIntent != null) {
            String page = incomingIntent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
            if ((page != null) && (!page.equals(""))) {
                String url = "file:///android_asset/Website66722" + page;
                webView.loadUrl(url);
                return;
            }
        }

        // Saved state from onSaveInstanceState wins over the default content URL from resources.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);       
        } else {
            webView.loadUrl(this.getString(R.string.Website66722_webview_content));
        }
    }
    
    /**
     * First tries ACTION_VIEW with the URL and its MIME type. If no activity matches, it retries
     * through IntentUtils.openUrl without a type, and shows a toast if that also fails.
     */
    private void openDownloadUrl(String url, String mimetype) {
        Intent fileIntent = new Intent(Intent.ACTION_VIEW);
        fileIntent.setDataAndType(Uri.parse(url), mimetype);
        try {
            startActivity(fileIntent);
        } catch (ActivityNotFoundException e) {
            try {
                IntentUtils.openUrl(webView.getContext(), url);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Inflates the menu; this adds items to the action bar if it is present.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Keeps the refresh item for startRefreshing and onPageFinished. A page that started
        // before the menu existed gets its indicator expanded now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy and nulled, so later callbacks that
        // check for null do nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @SuppressLint({ "NewApi", "NewApi", "NewApi" })
    @SuppressWarnings({ "deprecation", "deprecation", "deprecation" })
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and only reaches the activity when there is no page
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    // Loading currentUrl instead of calling reload() brings back the real page
                    // after the about:blank error placeholder; reload() is used only when no page
                    // has started yet.
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation") 
    public void onPause() {
        super.onPause();
        // Pauses the WebView and cookie sync and clears resumed, so error dialogs are suppressed
        // while the activity is in the background.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Applies only to request code 1 with a prompt still pending. The grant holds only when
        // the result array is non-empty and every entry is granted; an empty array, as from an
        // interrupted request, counts as a denial. The stored callback is answered once and then
        // cleared.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = true;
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
            pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @SuppressLint({ "NewApi", "NewApi" })
    @SuppressWarnings({ "deprecation", "deprecation" })
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie sync and marks the activity as resumed.
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
            // Saves the back-forward state that onCreate restores when no navigation-page extra is
            // present.
            webView.saveState(outState);        
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }
    
    protected void setContentView() {
        // Layout hook that supplies the view containing webView1 for onCreate's findViewById.
        setContentView(R.layout.webview_main);
    }
}
