/*
 * Hosts a configured WebView screen and decides where each link the page follows should go.
 * onCreate sets up the WebView's settings, cookies, download handling and two clients. It then
 * picks the first page from an asset-page intent extra, from saved state, or from a string
 * resource. WebPageClient sends special schemes to other apps and lets web URLs load in place,
 * tracking lastUrl and the activity's currentUrl. A failed main page is replaced by about:blank
 * with a Retry dialog, and a later about:blank navigation replays lastUrl. ChromeClient answers
 * geolocation prompts, parking the callback in pendingGeo fields until onRequestPermissionsResult
 * receives request code 1.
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

public class Website66734 extends MivorioActivity {

    /**
     * Answers storage-quota and geolocation requests raised by pages in the WebView.
     */
    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the page's estimated size and ignores the current and total quota, e.g.
            // an estimate of 5 MB allows 10 MB.
            quotaUpdater.updateQuota(estimatedDatabaseSize*2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocationEnabled false every origin is refused at once. Otherwise fine and
            // coarse location must both be granted before access is allowed, and retain=false
            // means the WebView asks again on the next prompt.
            if (geolocationEnabled) {
                final int fineCheck = android.support.v4.content.ContextCompat.checkSelfPermission(Website66734.this, Manifest.permission.ACCESS_FINE_LOCATION);
                final int coarseCheck = android.support.v4.content.ContextCompat.checkSelfPermission(Website66734.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (fineCheck == PackageManager.PERMISSION_GRANTED && coarseCheck == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    // Kept in activity fields so the answer can come later from the dialog or
                    // onRequestPermissionsResult; a second prompt before an answer replaces these
                    // values.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // The explanation dialog appears only when the system reports that an
                    // explanation is due for either permission; otherwise the permissions are
                    // requested straight away.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website66734.this, Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(Website66734.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String rationaleMessage = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 is the value onRequestPermissionsResult
                                    // matches to find the parked callback.
                                    ActivityCompat.requestPermissions(Website66734.this, locationPermissions, 1);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                                }
                            }
                        };

                        new android.support.v7.app.AlertDialog.Builder(Website66734.this)
                                .setMessage(rationaleMessage)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        ActivityCompat.requestPermissions(Website66734.this, locationPermissions, 1);
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Decides per navigation whether the WebView loads a URL or another app opens it. lastUrl
     * holds the last link handled or requested and is replayed when about:blank is requested.
     */
    final class WebPageClient extends WebViewClient {

        String lastUrl = "";

        /**
         * Acts only when the failing URL is the current page, so a failed image or script with
         * another URL is ignored. The dialog is skipped while the activity is paused or finishing.
         */
        private void handleLoadError(final WebView view, String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // onPageStarted skips about:blank when setting currentUrl, so Retry and refresh
                // still target the failed page.
                view.loadUrl("about:blank");

                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Website66734.this);
                    adb.setTitle("No Internet connection");
                    adb.setMessage("Please check your connection and try again.");

                    adb.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // currentUrl is read when the button is clicked, not when the
                                // dialog was built.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    adb.create().show();
                }
            }
        }
        /* ================= Intents ==================== */

        private boolean openWithIntent(final Uri uri, final String scheme) {
            // lastUrl is recorded before the launch, so it is set even when no app opens the link.
            // Any exception, including one from building the intent, shows a toast and yields
            // false.
            lastUrl = uri.toString();
            boolean opened;
            try {
                Intent i = IntentUtils.createIntent(uri, scheme);
                startActivity(i);
                opened = true;
            } catch (Exception e) {
                opened = false;
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return opened;
        }

        /**
         * A stringId of 0 suppresses the toast. lastUrl is set to the URI actually launched, not
         * the one the page requested.
         */
        private boolean startActivityForAction(final String action, final Uri uri, final int stringId) {
            lastUrl = uri.toString();
            boolean opened;
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                opened = true;
            } catch (Exception e) {
                opened = false;
                if (stringId != 0) {
                    Toast.makeText(getApplicationContext(), stringId, Toast.LENGTH_SHORT).show();
                }
            }
            return opened;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Branches are tested in order: app links, tel, sms/smsto (only without externalHandling),
         * mailto, geo, market, vnd.youtube, the externalHandling catch-all, the asset webkit URL,
         * about:blank, then the default.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66734.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT).show();
                }

                // Recorded whether or not the app link opened.
                lastUrl = uri.toString();
                return true;
            }
            // Handle "tel:" links
            else if ("tel".equals(scheme)) {
                String number = UriUtils.getPhoneNumber(uri);
                // The number is pulled out and rebuilt into a new URI. ACTION_DIAL only fills in
                // the dialer, so the user still places the call.
                Uri tel = IntentFactory.createUri(number, 5432);
                startActivityForAction(Intent.ACTION_DIAL, tel, R.string.dialer_not_available);
                return true;
            }

            // Handle "sms" & "smsto" links

            else if (!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = IntentFactory.prepareUri(uri, 5432);
                openWithIntent(smsUri, scheme);
                return true;
            }

            // Handle "mailto:" links
            else if ("mailto".equals(scheme)) {
                startActivityForAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            // Handle geo: links
            else if ("geo".equals(scheme)) {
                startActivityForAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            // handle market: links
            else if ("market".equals(scheme)) {
                startActivityForAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }
            // Handle vnd.youtube links
            else if ("vnd.youtube".equals(scheme)) {
                Uri uriToOpen = IntentFactory.prepareUri(uri, 5383);
                startActivityForAction(Intent.ACTION_VIEW,
                        uriToOpen, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandling) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        externalUri = IntentFactory.toExternalUri(uri);
                        externalUrl = externalUri.toString();

                        try {
                            IntentUtils.openUrl(view.getContext(), externalUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }

                        lastUrl = externalUrl;
                        return true;
                    }
                } catch (Exception e) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                    } else if (externalUri != null) {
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

                    lastUrl = url;
                    return true;
                }
            }

            // default handling (i.e. loading the URL in the WebView)

            else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            // A load error replaces the page with 'about:blank';
            // reopen the last requested link instead.
            else if ("about:blank".equalsIgnoreCase(url)) {
                // If lastUrl has one of the listed schemes, it goes back through handleUrl, so
                // "tel:123" reopens the dialer. Otherwise the WebView loads lastUrl directly.
                // Either way about:blank itself is never loaded through this path.
                boolean handledScheme = false;
                final Uri lastUri = Uri.parse(lastUrl);
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();

                    // This list must match the schemes handled by the branches above, plus
                    // "mivorio"; a new scheme needs adding in both places.
                    if ("mivorio".equals(lastScheme) ||
                            "tel".equals(lastScheme) ||
                            "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) ||
                            "market".equals(lastScheme) ||
                            "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) ||
                            "smsto".equals(lastScheme)) {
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
                // Ordinary URLs are recorded and left to the WebView to load.
                lastUrl = url;
                return false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // An empty or null URL is blocked: returning true stops the WebView loading anything,
            // and lastUrl records the value.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The about:blank error placeholder never overwrites currentUrl. pageLoading lets
            // onCreateOptionsMenu start the refresh animation if the menu is built mid-load.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                // Collapsing the action view ends the animation started by startRefreshAnimation.
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // Writes cookies to storage after every finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                // All history is dropped once the blank placeholder shows. canGoBack is then
                // false, so the back key goes to the activity instead of earlier pages.
                view.clearHistory();
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            Uri failingUri = request.getUrl();

            // Both error overloads pass the failing URL to handleLoadError, which ignores failures
            // for URLs other than the current page.
            handleLoadError(view, failingUri.toString());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, String description, String failingUrl) {
            handleLoadError(view, failingUrl);
        }


        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The dead WebView is detached and destroyed, and the field is nulled so the null
            // checks elsewhere skip it. Returning true reports the crash as handled, so the app
            // process is not killed. No page is shown afterwards, and refresh does nothing.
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


    /**
     * Requested together under request code 1 by ChromeClient.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    WebView webView;
    MenuItem refreshItem;

    /**
     * Static, so all instances of this activity share it.
     */
    private static ActivityHelper parentReachability = new ActivityHelper();

    /**
     * -1 means not yet looked up; onCreate fills it once per instance.
     */
    int activityIndex = -1;

    /**
     * Last page started other than about:blank. Error handling, Retry and refresh read it.
     */
    private String currentUrl;
    private int pendingCode = -1;

    /**
     * True between onResume and onPause; error dialogs appear only while it is true.
     */
    private boolean resumed;
    /**
     * Selects the external catch-all branch in handleUrl and turns off the sms branch.
     */
    private boolean externalHandling = false;
    private boolean pageLoading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;

    /**
     * Calls a public no-argument WebView method by name through reflection. A missing method or a
     * failure inside it is swallowed, so the call then does nothing.
     */
    private void invokeWebView(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the refresh action view is the loading animation. Before the menu exists
     * refreshItem is null, and onCreateOptionsMenu checks pageLoading again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66734_activity_title);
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
        return parentReachability.isReachable(this, "material");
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

        // Only looked up while still at the unset value of -1.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        setToolbarTitle(R.string.Website66734_activity_title);

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        // The cast assumes the view with id webView1 in the content layout is a WebView.
        webView = (WebView) findViewById(R.id.webView1);
        // Both clients are inner classes, so they read and write this activity's fields directly.
        webView.setWebChromeClient(new Website66734.ChromeClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new Website66734.WebPageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // The database directory is built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content and third-party cookies are set only on Lollipop and later, where these
        // calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled switches built-in zoom, zoom support, overview mode and wide viewport
        // together. The on-screen zoom buttons are always hidden, so only pinch zoom works.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);

        webView.getSettings().setDisplayZoomControls(false);

        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Tries first to view the download URL with its MIME type. If no activity handles that,
        // IntentUtils.openUrl is tried, and if that also fails a toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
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

        // The first page comes from the first usable source: a valid asset-page extra, then saved
        // WebView state, then the start URL resource. A missing, empty or rejected extra falls
        // through.
        String intentPageName = "";
        final Intent intent = getIntent();
        if (intent != null) {
            intentPageName = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }

        if (intentPageName != null && !intentPageName.equals("") && isAssetPagePath(intentPageName)) {
            final String pageUrl = "file:///android_asset/Website66734" + intentPageName;
            webView.loadUrl(pageUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            final String startUrl = getString(R.string.Website66734_webview_content);
            webView.loadUrl(startUrl);
        }
    }

    /**
     * Rejects a null path or any path with a ".." segment, after turning backslashes into slashes.
     * For example, "/../x.html" yields segments "", "android_asset", "Website66734", "..",
     * "x.html", so it returns false.
     */
    private static boolean isAssetPagePath(String pageName) {
        final String path = Uri.parse("file:///android_asset/Website66734" + pageName).getPath();
        if (path == null) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so page events can animate it. If a load is already running when the menu is built,
        // the animation starts now.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        // Destroyed before super.onDestroy and nulled so later callbacks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; the activity gets the key only when no
        // history is left.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
                // After an error the WebView shows about:blank, so loading currentUrl retries the
                // real page where reload would reload the blank one. reload is used only before
                // any page has started.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView through reflection and stops cookie syncing. Clearing resumed
        // suppresses error dialogs while in the background.
        invokeWebView("onPause");

        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    /**
     * Set by ChromeClient when permissions must be requested, and cleared once the result is
     * delivered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches request code 1 only while a callback is pending. Access counts as granted only
        // if every result is granted, so an empty result array is a denial. Other codes go to the
        // superclass.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean permissionGranted = false;
            if (grantResults.length > 0) {
                permissionGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionGranted = false;
                        break;
                    }
                }
            }

            pendingGeoCallback.invoke(pendingGeoOrigin, permissionGranted, false);
            // Cleared so a later permission result cannot answer a prompt twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView, restarts cookie syncing, and allows error dialogs
        // again.
        invokeWebView("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView's state, which onCreate restores when no asset-page extra is
            // given.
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
        // This layout must hold the WebView with id webView1 that onCreate looks up.
        setContentView(R.layout.webview_main);
    }
}
