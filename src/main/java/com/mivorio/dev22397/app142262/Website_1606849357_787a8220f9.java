/*
 * Hosts one WebView that opens a bundled asset page or a URL from a string resource, and hands
 * links with non-web schemes to other apps through intents. onCreate sets up the WebView and
 * attaches PageWebViewClient and ChromeWebClient, which share the activity's fields: pageUrl,
 * isLoading, isResumed and the pending geolocation callback and origin. PageWebViewClient stores
 * the current top-level URL in pageUrl, and load errors, the Retry dialog and the refresh menu
 * item all reload it. A geolocation prompt that needs a runtime permission is parked in the
 * pending fields until onRequestPermissionsResult answers and clears it. The lifecycle methods
 * pause and resume the WebView and cookie syncing and save or restore its history.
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

/**
 * Website, ID 1606849357_787a8220f9
 */
public class Website_1606849357_787a8220f9 extends MivorioActivity {
    /**
     * Assigned in onCreate and set to null by onDestroy or onRenderProcessGone, so most callers
     * check it for null first.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so updateRefreshIcon and onPageFinished skip it
     * while the menu does not exist yet.
     */
    MenuItem refreshItem;

    /**
     * LocationPermissions
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Shared by every instance and used only by isParentReachable.
     */
    private static ActivityHelper activityHelper = new ActivityHelper();

    /**
     * -1 is the sentinel for an index that has not been looked up yet.
     */
    int activityIndex = -1;

    private int navigationIndex = -1;
    /**
     * While false, sms and smsto links go through launchExternalIntent and the external branch of
     * shouldOpenUrl is never taken.
     */
    private boolean externalHandling = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished, so that a menu created in the middle of
     * a load still shows the loading indicator.
     */
    private boolean isLoading = false;

    /**
     * While false, every geolocation prompt is refused at once, and onCreate does not turn on
     * geolocation in the WebView settings.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag controls four settings in onCreate: built-in zoom, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation answer between a permission request and
     * onRequestPermissionsResult, together with pendingGeoOrigin.
     */
    private android.webkit.GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * The last top-level URL that started loading, excluding about:blank. Errors are matched
     * against it, and Retry and refresh reload it.
     */
    private String pageUrl;
    /**
     * Lets showNoInternetDialog open a dialog only while the activity is in the foreground.
     */
    private boolean isResumed;

    /**
     * Looks up a public no-argument WebView method by name through reflection and calls it. The
     * three reflection exceptions are swallowed, so a method that does not exist makes the call do
     * nothing.
     */
    private void invokeWebViewMethod(final String methodName) {
        if (webView != null) {
            try {
                final Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (final NoSuchMethodException e) {
            } catch (final IllegalAccessException e) {
            } catch (final InvocationTargetException e) {
            }
        }
    }

    /**
     * Decides which navigations stay inside the WebView. lastUrl holds the last URL it loaded or
     * handed to another app, and that value is used to recover when a navigation to about:blank is
     * intercepted.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * On API 24 and later, this overload receives the request object and passes its URI to the
         * same routing code as the string overload.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOpenUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL cancels the load and is stored in lastUrl.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return shouldOpenUrl(view, Uri.parse(url));
        }

        private boolean shouldOpenUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // A failed app link shows a toast, but the WebView load is still cancelled.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website_1606849357_787a8220f9.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                String phone = UriUtils.getPhoneNumber(uri);
                // The phone number is rebuilt into a URI and sent with ACTION_DIAL, which opens
                // the dialer without placing a call. The result of startIntentForUrl is ignored,
                // so the load is cancelled even when no dialer exists.
                startIntentForUrl(Intent.ACTION_DIAL, IntentFactory.createUri(phone, 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri modifiedUri = IntentFactory.prepareUri(uri, 5432);
                launchExternalIntent(modifiedUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri modifiedUri = IntentFactory.prepareUri(uri, 5418);
                startIntentForUrl(Intent.ACTION_VIEW, modifiedUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri modifiedUri = IntentFactory.prepareUri(uri, 5418);
                startIntentForUrl(Intent.ACTION_VIEW, modifiedUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri modifiedUri = IntentFactory.prepareUri(uri, 5432);
                startIntentForUrl(Intent.ACTION_VIEW, modifiedUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri modifiedUri = IntentFactory.prepareUri(uri, 5383);
                startIntentForUrl(Intent.ACTION_VIEW, modifiedUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandling) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch (Exception ex) {
                }

                // Reached only after an exception. A non-null externalUri means conversion worked
                // but opening failed in another way. Every path here cancels the load.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = externalUrl;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // This list must stay in line with the scheme branches above, so that a URL
                    // that was handed off is sent to its app again rather than loaded as a page.
                    boolean schemeIsHandled = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                    if (schemeIsHandled) {
                        shouldOpenUrl(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any URL that matched no rule loads normally in the WebView and becomes the new
            // lastUrl.
            lastUrl = url;
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {}

        /**
         * Stores the URI in lastUrl before trying, then starts the intent. Any exception shows the
         * given message unless the message id is 0. The boolean it returns reports success, but
         * the callers shown here do not use it.
         */
        private boolean startIntentForUrl(final String action, final Uri uri, final int emptyStateMessageResource) {
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                return true;
            } catch (Exception e) {
                if (emptyStateMessageResource != 0) {
                    Toast.makeText(getApplicationContext(), emptyStateMessageResource, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Works like startIntentForUrl, except that IntentUtils builds the intent from the URI and
         * its scheme, and a failure always shows the generic no-app message.
         */
        private boolean launchExternalIntent(Uri modifiedUri, String scheme) {
            lastUrl = modifiedUri.toString();
            try {
                Intent intent = IntentUtils.createIntent(modifiedUri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that the error placeholder does not replace the URL that
            // Retry and refresh reload.
            if (!url.equals("about:blank")) {
                pageUrl = url;
            }
            isLoading = true;
            // Expands the refresh action view to act as a loading indicator. onPageFinished
            // collapses it again.
            updateRefreshIcon();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            isLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Cookies are synced to storage after each page finishes loading.
            CookieSyncManager.getInstance().sync();

            // Clearing history when the placeholder loads means the back key in onKeyDown cannot
            // return to it or to the page that failed.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Both onReceivedError overloads pass only the failing URL on to showNoInternetDialog.
         */
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            String failingUrl = request.getUrl().toString();
            showNoInternetDialog(view, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
             showNoInternetDialog(view, failingUrl);
        }

        /**
         * Only acts on errors for the main page URL, so errors in images or scripts are ignored.
         * The page is always replaced with about:blank, even when the activity is in the
         * background, but the dialog is shown only while resumed and not finishing, because it
         * needs a live window.
         */
        private void showNoInternetDialog(final WebView view, String url) {
            if (pageUrl == null || !pageUrl.equals(url)) {
                return;
            }

            view.loadUrl("about:blank");

            if (!isResumed || isFinishing()) {
                return;
            }

            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website_1606849357_787a8220f9.this);
            dialogBuilder.setTitle("No Internet connection");
            dialogBuilder.setMessage("Please check your connection and try again.");
            dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // pageUrl still holds the failed page, because onPageStarted skipped
                    // about:blank.
                    if (pageUrl != null) {
                        view.loadUrl(pageUrl);
                    }
                }
            });
            dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }

        /**
         * Removes the dead WebView from its parent, destroys it and clears the field. Returning
         * true tells the system the crash was handled, so the app process is not killed. After
         * this the activity has no WebView, and the callers that check for null do nothing.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // If webView is not null, destroy the webview.
            if (webView != null) {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            return true;
        }
    }

    final class ChromeWebClient extends WebChromeClient {
        /**
         * For example, an estimated size of 3,000,000 bytes grants a quota of 6,000,000 bytes. The
         * current quota and the total quota are not used.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // request twice the estimated size
            quotaUpdater.updateQuota(2 * estimatedDatabaseSize);
        }

        /**
         * Disabled geolocation is refused at once. If both location permissions are already
         * granted, the request is allowed. Otherwise the callback is parked and the permissions
         * are requested, after a rationale dialog when Android suggests one. dontAsk is always
         * false, so the WebView does not remember the answer for the origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false /* allow */, false /* dontAsk */);
                return;
            }

            if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1606849357_787a8220f9.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website_1606849357_787a8220f9.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true /* allow */, false /* dontAsk */);
                return;
            }

            // Stored before any dialog or request so that the listeners and
            // onRequestPermissionsResult can answer it. A new prompt replaces an earlier one that
            // has not been answered.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849357_787a8220f9.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website_1606849357_787a8220f9.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Request code 1 must match the check in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Website_1606849357_787a8220f9.this, locationPermissions, 1);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false /* allow */, false /* dontAsk */);
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false /* allow */, false /* dontAsk */);
                    }
                };
                // Both buttons share one click listener. The cancel listener covers dismissal by
                // the back key or a tap outside the dialog, and refuses the request.
                new android.support.v7.app.AlertDialog.Builder(Website_1606849357_787a8220f9.this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
                return;
            } else {
                ActivityCompat.requestPermissions(Website_1606849357_787a8220f9.this, locationPermissions, 1);
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Resolves the index and title, creates the cookie sync manager, configures and wires up the
     * WebView, and only then chooses what to load.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means the index is not resolved yet, so it is looked up only once per instance.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        setToolbarTitle(R.string.Website_1606849357_787a8220f9_activity_title);

        // Must run before onResume, onPause and onPageFinished call CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        // Both clients are attached before any loadUrl, so the first navigation already passes
        // through the routing rules.
        webView.setWebChromeClient(new ChromeWebClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies can only be set from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, users can pinch to zoom with no on-screen buttons, and the page
        // is laid out to fit the screen width.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);

        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // A download is first offered as ACTION_VIEW with its MIME type, then as a plain URL
        // through IntentUtils, and if both fail a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Start page order: the intent extra first, then the saved WebView state, then the URL
        // from the string resource.
        String startPage = "";

        Intent startupIntent = getIntent();
        if (startupIntent != null) {
            startPage = startupIntent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }

        if (startPage != null && !startPage.equals("")) {
            String startPageUrl = "file:///android_asset/Website_1606849357_787a8220f9".concat(String.valueOf(startPage));
            webView.loadUrl(startPageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website_1606849357_787a8220f9_webview_content));
        }
    }

    /**
     * Keeps the refresh item for later use and shows the loading state if a page is already
     * loading.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (isLoading) {
            updateRefreshIcon();
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * The back key steps back in WebView history when possible. Otherwise the default handling
     * runs.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reloads pageUrl rather than calling reload, so that refresh after an error brings
            // back the real page instead of about:blank. reload is used only when no page has
            // started yet.
            case R.id.refresh: {
                if (webView != null) {
                    if (pageUrl != null) {
                        webView.loadUrl(pageUrl);
                    } else {
                        webView.reload();
                    }
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the WebView through reflection, stops cookie syncing, and marks the activity as not
     * resumed so that error dialogs are suppressed.
     */
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        isResumed = false;
    }

    /**
     * Handles only request code 1 while a prompt is pending, and passes everything else to the
     * superclass. Access is granted only when the results are non-empty and all granted: [GRANTED,
     * DENIED] gives false, and an empty array, as from an interrupted request, also refuses. The
     * pending fields are cleared afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        boolean isGranted = false;
        if (grantResults.length > 0) {
            isGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
        }

        pendingGeoCallback.invoke(pendingGeoOrigin, isGranted, false);
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    /**
     * Reverses onPause: resumes the WebView, restarts cookie syncing and allows error dialogs
     * again.
     */
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        isResumed = true;
    }

    /**
     * Saves the WebView history so that onCreate can restore it when the intent has no start-page
     * extra.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The layout must contain the view with id webView1 that onCreate looks up.
     */
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Delegates to the shared ActivityHelper with the key "material".
     */
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1606849357_787a8220f9_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Shows loading by expanding the refresh action view. onPageFinished collapses it.
     */
    protected final void updateRefreshIcon() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    protected boolean isToolbarEnabled() {
        return true;
    }
}
