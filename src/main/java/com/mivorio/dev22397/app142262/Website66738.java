/*
 * Hosts a WebView page screen that loads either a bundled asset page named by an intent extra, a
 * saved WebView state, or a default URL from resources. It turns on JavaScript, storage, cookies
 * and zoom settings. Every link passes through PageWebViewClient.handleUrl, which hands special
 * schemes to other apps and lets ordinary pages load in place. A geolocation prompt stores its
 * callback and origin in shared fields until onRequestPermissionsResult answers it. A failed load
 * of the current page shows a retry dialog. Pause and resume forward to the WebView by reflection
 * and stop or start cookie syncing.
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
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Website66738 extends MivorioActivity {

    /**
     * Stays -1 until onCreate fills it from AppHelper.getActivityIndex; a value set before
     * onCreate is kept.
     */
    int activityIndex = -1;
    private int pendingIndex = -1;
    /**
     * When true, handleUrl lets only web URIs load inside the WebView and sends other schemes out
     * through IntentFactory.toExternalUri; it also turns off the in-app sms/smsto branch.
     */
    private boolean useExternalHandling = false;
    /**
     * Set true in onPageStarted and false in onPageFinished; onCreateOptionsMenu reads it so a
     * page that started loading before the menu existed still shows the expanded refresh item.
     */
    private boolean loading = false;
    /**
     * Read in onCreate to enable WebView geolocation, and in the prompt handler to deny every
     * origin at once when false.
     */
    private boolean geolocationEnabled = true;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds one pending geolocation request between the prompt and onRequestPermissionsResult; a
     * new prompt overwrites an earlier one.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
    /**
     * True between onResume and onPause; the offline dialog is only built while this is true.
     */
    private boolean resumed;

    /**
     * Both permissions are requested together under request code 1.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Static, so one helper serves every instance of this activity for the parent reachability
     * check.
     */
    private static ActivityHelper parentChecker = new ActivityHelper();

    /***** Start of managed code *****/
    WebView webView;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use checks for null first.
     */
    MenuItem refreshItem;
    /**
     * URL of the last page started other than about:blank; the offline check, Retry and the
     * refresh item all use it.
     */
    private String currentUrl;
    /***** End of managed code *****/

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no activity index has been looked up yet.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        setToolbarTitle(R.string.Website66738_activity_title);

        /***** Start of managed code *****/
        CookieSyncManager.createInstance(this);
        // Set to null after a renderer crash or onDestroy, so later uses check for null.
        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeWebClient());
        // Geolocation is only switched on here; prompts still go through ChromeWebClient.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets page script open new windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Built from the package name, giving a path of the form /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from Lollipop on, so older devices
        // skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // On-screen zoom buttons stay hidden even when zoom is on, leaving pinch zoom only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView; each is handed to another app.
        webView.setDownloadListener(new DownloadListener() {

            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                // First tries an app that views this URL with the given MIME type, then falls back
                // to IntentUtils.openUrl, and only shows a toast when both find no app.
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

        // Chooses what to show in this order: a non-empty NAVIGATION_PAGE extra, then saved state,
        // then the default URL resource. A missing extra yields null, which the check below treats
        // like empty.
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }
        if (pageName != null && !pageName.equals("")) {
            String pageUrl = "file:///android_asset/Website66738" + pageName;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            // Only reached without a page extra, so on recreation an activity opened with a page
            // extra reloads that page instead of restoring its history.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Website66738_webview_content));
        }
        /***** End of managed code *****/
    }

    /**
     * Handles storage quota growth and geolocation prompts for the WebView.
     */
    final class ChromeWebClient extends WebChromeClient {
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a 5 MB estimate gets a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: deny when geolocation is off, allow when both permissions are held,
            // otherwise ask the user and answer later.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
            }

            else if (ContextCompat.checkSelfPermission(Website66738.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Website66738.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The final false asks the WebView not to remember the answer, so each later
                // prompt is checked again.
                callback.invoke(origin, true, false);
            }
            else {
                // Kept in fields because the answer comes back later in onRequestPermissionsResult
                // or a dialog listener.
                locationCallback = callback;
                locationOrigin = origin;

                // If either permission needs an explanation, a dialog comes first; OK asks for the
                // permissions, Cancel or dismissing denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website66738.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website66738.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        String permissionRationale = getString(R.string.location_permission_request);

                        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:{
                                        // Request code 1 is the case onRequestPermissionsResult
                                        // matches to answer the stored callback.
                                        ActivityCompat.requestPermissions(Website66738.this, locationPermissions, 1);
                                        break;
                                    }

                                    case DialogInterface.BUTTON_NEGATIVE:{
                                        locationCallback.invoke(locationOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Back or touching outside the dialog also denies, so the page is
                                // not left waiting.
                                locationCallback.invoke(locationOrigin, false, false);
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website66738.this).setMessage(permissionRationale)
                                .setPositiveButton(android.R.string.ok, onClickListener)
                                .setNegativeButton(android.R.string.cancel, onClickListener)
                                .setOnCancelListener(cancelListener)
                                .create().show();

                } else {
                    // No explanation needed, so the system permission dialog is shown directly.
                    ActivityCompat.requestPermissions(Website66738.this, locationPermissions, 1);
                }
            }
        }
    }

    /**
     * Decides which URLs load in place and which go to other apps, and tracks the last handled URL
     * in lastUrl.
     */
    final class PageWebViewClient extends WebViewClient {
        /**
         * Last URL routed or loaded; an about:blank navigation replays it.
         */
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After a renderer crash the WebView is detached, destroyed and nulled so refresh,
            // back, save and lifecycle code skip it; returning true tells the WebView the app has
            // handled the crash.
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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Pre-API-23 error callback; both variants feed the same dialog.
            showOfflineDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showOfflineDialog(view, request.getUrl().toString());
        }

        /**
         * Acts only when the failing URL is the page in currentUrl, so errors on sub-resources
         * such as images are ignored. The page is replaced by about:blank, and the dialog is
         * skipped when the activity is paused or finishing.
         */
        private void showOfflineDialog(final WebView view, final String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                // onPageStarted does not copy about:blank into currentUrl, so Retry and refresh
                // still target the failed page.
                view.loadUrl("about:blank");
                if (!resumed || isFinishing()) {
                    return;
                }

                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website66738.this);
                dialogBuilder.setTitle("No Internet connection");
                dialogBuilder.setMessage("Please check your connection and try again.");
                dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null) {
                            // Reloads the page that failed rather than the blank placeholder.
                            view.loadUrl(currentUrl);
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
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // API 24+ entry; the String variant below serves older versions and both end in
            // handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed so the WebView loads nothing, and lastUrl records it
            // as given.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Returns true when the app has dealt with the URL and the WebView must not load it, false
         * to let it load. Checks run in order: app links, tel, sms/smsto, mailto, geo, market,
         * vnd.youtube, the external branch, the asset webkit URL, about:blank replay, and last, a
         * normal load.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are always consumed, whether or not they opened; failure only shows a
            // toast.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66738.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // tel links go through UriUtils.toDialUri and ACTION_DIAL, so the dialer opens
                // with the number and no call is placed.
                launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }

            // With useExternalHandling on, sms and smsto skip this branch and reach the external
            // branch instead.
            if (!useExternalHandling && (("sms".equals(scheme) || "smsto".equals(scheme)))) {
                startUriIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs still load in place; any other URI is converted and opened in another app,
            // and any exception along the way becomes a toast instead of a crash.
            if (useExternalHandling) {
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
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;

                    return true;
                } catch (final Exception e) {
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
                }
            }

            // Exact match only; this asset URL loads in the WebView.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }

            // A navigation to about:blank replays lastUrl instead. If its scheme is one handled
            // above, or "mivorio", it goes back through handleUrl; a tel URL, for example, opens
            // the dialer again. Any other URL is loaded in the WebView.
            if ("about:blank".equalsIgnoreCase(url)) {
                final Uri lastUri = Uri.parse(lastUrl);

                boolean handledScheme = false;

                if (lastUri != null) {

                    String lastScheme = lastUri.getScheme();

                    handledScheme = "mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme);
                }

                if (handledScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // Ordinary URLs are recorded and left to the WebView.
            lastUrl = url;

            return false;
        }

        /**
         * Records the URI in lastUrl before starting, so an about:blank replay can repeat it. Any
         * failure to start shows the given message unless its id is 0; the callers here discard
         * the result.
         */
        private boolean launchIntent(String name, Uri uri, int defaultingMessageID) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(name, uri);

                startActivity(intent);
                return true;
            } catch (Exception exception) {
                if (defaultingMessageID != 0) {
                    Toast.makeText(getApplicationContext(), defaultingMessageID, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        /**
         * Same pattern as launchIntent, but IntentUtils.createIntent builds the intent from the
         * URI and its scheme, and the toast text is fixed.
         */
        private boolean startUriIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();

            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
            } catch (Exception exception) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Ends the refresh indicator, flushes cookies, and clears history when the blank
         * placeholder finishes, so Back cannot return to the failed page.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            updateRefreshItem();
        }
    }

    @Override
    protected void setContentView() {
        /***** Start of managed code *****/
        setContentView(R.layout.webview_main);    
        /***** End of managed code *****/
    }

    /**
     * updateRefreshItem does nothing before refreshItem exists, so a load already in progress is
     * shown here once the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /***** Start of managed code *****/
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            updateRefreshItem();
        }
        /***** End of managed code *****/

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected boolean isDetailActivity() { 
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability comes from the shared static helper, given this activity and "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override    
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66738_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    /***** Start of managed code *****/
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * WebView history goes into the same bundle that onCreate restores from when there is no page
     * extra; after a renderer crash nothing is saved.
     */
    public void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        if (webView != null) {
            webView.saveState(toSave);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Expanding the refresh action view marks a load in progress; onPageFinished collapses it.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    /**
     * The WebView is destroyed and nulled before super so later callbacks see no view.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Back first steps through WebView history; only with no history left does it fall through to
     * the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Refresh reloads currentUrl rather than calling reload, so after the offline placeholder it
     * fetches the real page; reload is used only before any page has started. The item counts as
     * handled even with no WebView.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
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

    /**
     * Pauses the WebView, stops cookie syncing, and clears resumed so no offline dialog is built
     * while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it; a missing method or a
     * failed call is ignored, and nothing runs without a WebView.
     */
    private void invokeWebViewMethod(String name) {
        if (webView != null) {
            Method method;
            try {
                method = WebView.class.getMethod(name);
                try {
                    method.invoke(webView);
                } catch (IllegalAccessException | InvocationTargetException e) {}
            } catch (NoSuchMethodException e) {}
        }
    }

    /**
     * For request code 1 with a stored callback, location is granted only when the results are
     * non-empty and every one is granted, so an interrupted request with no results counts as
     * denied. The stored callback and origin are cleared after the answer so a later result cannot
     * reuse them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (locationCallback == null || locationOrigin == null) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
                }

                boolean permissionsGranted = false;
                if (grantResults.length > 0) {
                    permissionsGranted = true;
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            permissionsGranted = false;
                            break;
                        }
                    }
                }

                locationCallback.invoke(locationOrigin, permissionsGranted, false);
                locationCallback = null;
                locationOrigin = null;

                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /***** End of managed code *****/

}
