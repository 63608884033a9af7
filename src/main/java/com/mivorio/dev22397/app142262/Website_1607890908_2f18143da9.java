/*
 * Shows one WebView screen that loads a bundled asset page named by an intent extra, otherwise
 * restores saved history, otherwise loads the address held in a string resource. ChromeClient
 * grants storage quota and turns site geolocation requests into the runtime permission flow,
 * parking the WebView callback and origin in fields until onRequestPermissionsResult or a dialog
 * button answers them. PageClient sends every navigation through handleUrl, which hands phone,
 * messaging, mail, map, store and other custom-scheme links to outside apps and lets ordinary
 * loads proceed. It records lastUrl so that a blank page can replay the previous target. Page
 * events keep the loading flag and refresh indicator in step, and a failed main page is swapped
 * for a blank page with a retry dialog. Lifecycle callbacks forward pause and resume to the
 * WebView, start and stop cookie syncing, and destroy the view.
 */
package com.mivorio.dev22397.app142262;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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

public class Website_1607890908_2f18143da9 extends MivorioActivity {

    /**
     * The view is set to null in onDestroy and after a renderer crash, so later uses check it for
     * null first.
     */
    WebView webView;
    /**
     * Stays null until the options menu is inflated; page callbacks that fire earlier simply skip
     * the indicator.
     */
    MenuItem refreshItem;
    /**
     * Last non-blank URL whose load started; refresh and retry reload it, and load errors are
     * compared against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the connection error dialog appears only while it holds.
     */
    private boolean resumed;
    int activityIndex = -1;
    private int pendingCode = -1;

    /**
     * When false, sms and smsto links are launched directly and the catch-all branch for other
     * schemes is skipped; when true, those links fall into that catch-all branch instead.
     */
    private boolean handleIntentsManually = false;

    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu built during a load can
     * restart the busy indicator.
     */
    private boolean loading = false;

    /**
     * Read in onCreate and in the geolocation prompt; while false, every site request for location
     * is declined.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with pendingOrigin, this holds a site's location request across the permission
     * dialog; both must be non-null for onRequestPermissionsResult to answer it.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingOrigin = null;

    private void invokeWebViewMethod(final String methodName) {

        // Calls the named no-argument WebView method via reflection, ignoring failures.
        final Method method;
        // getMethod finds only public methods with no parameters; onPause and onResume pass their
        // own names here, so the WebView's pause and resume are forwarded without a compile-time
        // call.
        if (webView != null) {
            try {
                method = WebView.class.getMethod(methodName);
                method.invoke(webView);

            } catch (final NoSuchMethodException e) {
            } catch (final IllegalAccessException e) {
            } catch (final InvocationTargetException e) {
            }
        }
    }

    /**
     * Expanding the refresh action view acts as the busy indicator, and onPageFinished collapses
     * it again; this does nothing before the menu exists.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    // Override majority of MivorioActivity

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website_1607890908_2f18143da9_activity_title);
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
        // The parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper shared by all instances, using the fixed key "material".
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

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The super call runs first, and the layout must be set before findViewById below can
        // return the WebView.
        super.onCreate(savedInstanceState);

        // -1 means that the activity index has not been looked up yet.
        if (activityIndex == -1) {
            activityIndex = AppHelper.getActivityIndex(this);
        }

        setToolbarTitle(R.string.Website_1607890908_2f18143da9_activity_title);

        // Creates the cookie sync singleton; onPause, onResume and onPageFinished call
        // getInstance, which requires this call to have run first.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());

        // The field defaults to false, so geolocation stays off in the settings unless that field
        // is changed.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Builds the path from the package name, so package "a.b" yields
        // "/data/data/a.b/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookie acceptance exist only from Lollipop on, so
        // older devices skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // ECLAIR_MR1 is API 7, so plugin state is set only on API 8 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Set zoom controls to enable pinch zoom.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Hides the on-screen zoom buttons while pinch zoom stays governed by zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are never fetched inside the WebView. Each one is handed to an app that views
        // the URL with its MIME type; if none exists, the URL is opened through IntentUtils, and
        // if that also finds no app, a short toast is shown.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                    final String contentDisposition, final String mimetype,
                    final long contentLength) {
                final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (final android.content.ActivityNotFoundException ex) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), url);
                    } catch (android.content.ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Stays empty when there is no intent; getStringExtra returns null when the extra is
        // missing, and the check below treats null and empty alike.
        String page = "";

        final Intent intent = getIntent();

        if (intent != null) {
            final String NAVIGATION_PAGE = "com.mivorio.dev22397.app142262.NAVIGATION_PAGE";
            page = intent.getStringExtra(NAVIGATION_PAGE);
        }

        // The extra is appended with no separator, so an extra such as "/help.html" yields the
        // asset URL ending in "Website_1607890908_2f18143da9/help.html".
        if (page != null && !page.equals("")) {
            final String baseAddress = "file:///android_asset/Website_1607890908_2f18143da9";
            final String pageToLoad = baseAddress + page;
            webView.loadUrl(pageToLoad);
        } else {
            // With no extra, a recreated activity restores the back/forward list that
            // onSaveInstanceState wrote, and a fresh start loads the default address.
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website_1607890908_2f18143da9_webview_content));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // If a load began before the menu existed, the indicator call made in onPageStarted did
        // nothing, so it is started again here.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshing();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }

    @Override
    public void onDestroy() {
        // Destroying releases the WebView, and clearing the field makes the null checks in other
        // callbacks skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first walks the WebView history; only when no history is left does the activity
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.refresh:
                // Triggers a page refresh.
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

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView and cookie syncing; clearing resumed suppresses the error dialog
        // while the screen is hidden.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // Code 1 is the request code the geolocation prompt uses, and both pending fields must be
        // set; any other result goes to the base class.
        if (requestCode == 1 && pendingLocationCallback != null && pendingOrigin != null) {
            boolean success = true;

            // Ensure permissions were granted.
            if (grantResults.length > 0) {
                for (final int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }
            } else {
                success = false;
            }

            // The third argument false tells the WebView not to retain the decision, so the site
            // is asked again on its next request.
            pendingLocationCallback.invoke(pendingOrigin, success, false);
            // Clearing both fields makes a later unrelated result with code 1 fall through to the
            // base class.
            pendingLocationCallback = null;
            pendingOrigin = null;

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Allow WebView to resume.
        invokeWebViewMethod("onResume");
        // Resumes the WebView and cookie syncing, and setting resumed lets load failures show the
        // retry dialog again.
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The activity state is saved first, then the WebView's history is written into the same
        // bundle that onCreate passes to restoreState.
        super.onSaveInstanceState(outState);
        if (webView != null) {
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

    // Inner types

    final class ChromeClient extends WebChromeClient {
        /**
         * Always grants twice the estimated size whatever the current or total quota; an estimate
         * of 5 MB yields a 10 MB quota.
         */
        @Override
        public void onExceededDatabaseQuota(final String url,
                final String databaseIdentifier, final long quota,
                final long estimatedDatabaseSize, final long totalQuota,
                final WebStorage.QuotaUpdater quotaUpdater) {

            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {

            // If geolocation is enabled, then display the user a prompt to confirm geolocation
            // or open up Android's location permission request prompt. Otherwise, decline
            // the geolocation request.
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted to answer at once; if
                // either is missing, the request path below runs.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890908_2f18143da9.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                            .PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890908_2f18143da9.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Keep track of pending callback and origin so we can respond to them once
                    // the user is done with the permissions dialog.
                    pendingLocationCallback = callback;
                    pendingOrigin = origin;

                    // We need to perform two permission checks for Fine Location
                    // and for Coarse Location. If either is determined
                    // to have been denied, then we should give the user a brief explanation
                    // for why the app needs access to their location. Otherwise,
                    // we can directly open the location permission request dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                Website_1607890908_2f18143da9.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                            || ActivityCompat.shouldShowRequestPermissionRationale(
                                    Website_1607890908_2f18143da9.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)) {

                        // This branch runs when the system says the user has declined before, so
                        // an explanation is shown before asking again.
                        final String message = getString(R.string.location_permission_request);

                        // Create callbacks to handle user response to the dialog.
                        final DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                            // OK asks the system for both permissions with request code 1, and the
                            // answer arrives in onRequestPermissionsResult; Cancel denies the site
                            // at once without retaining.
                            @Override
                            public void onClick(final DialogInterface dialog,
                                    final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Website_1607890908_2f18143da9.this,
                                                locationPermissions,
                                                1);
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingLocationCallback.invoke(pendingOrigin, false, false);
                                        return;
                                }
                            }
                        };

                        // Dismissing the dialog without a button, such as with back, also denies
                        // the site.
                        final DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingOrigin, false, false);
                            }
                        };

                        // Show dialog.
                        final android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(Website_1607890908_2f18143da9.this);
                        builder.setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener);
                        final android.support.v7.app.AlertDialog dialog = builder.create();
                        dialog.show();

                    } else {
                        // No explanation is needed, so the system permission dialog opens directly
                        // with the same request code.
                        ActivityCompat.requestPermissions(
                                Website_1607890908_2f18143da9.this,
                                locationPermissions,
                                1);
                    }

                    // The callback is answered later by the dialog or the permission result, not
                    // in this call.
                    return;
                }

                // Both location permissions are already granted.
                callback.invoke(origin, true, false);
            } else {
                // Geolocation is turned off for this screen, so the site is denied and the answer
                // is not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Handles navigation and page events for the WebView. lastUrl holds the most recent target
     * handled, which the about:blank branch of handleUrl replays.
     */
    final class PageClient extends WebViewClient {
        String lastUrl = "";

        /**
         * Only a failure of the page in currentUrl reacts, so failed images or scripts are
         * ignored. A blank page replaces the error page, and the dialog appears only while resumed
         * and not finishing. Retry reloads currentUrl, which the blank page did not overwrite.
         */
        private void onLoadFailed(final WebView view, final String failingUrl) {
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                            Website_1607890908_2f18143da9.this);
                    builder.setTitle("No Internet connection")
                            .setMessage("Please check your connection and try again.")
                            .setPositiveButton("Retry",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {

                                            if (currentUrl != null) {
                                                view.loadUrl(currentUrl);
                                            }
                                        }
                                    })
                            .setNegativeButton("Cancel",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
            }
        }

        /**
         * lastUrl is recorded before launching, so a later blank page replays this URI even when
         * the launch fails. Any exception, not only a missing app, gives the toast and false.
         */
        private boolean launchIntent(final Uri intentUri, final String scheme) {
            lastUrl = intentUri.toString();
            try {
                final Intent intent = IntentUtils.createIntent(intentUri, scheme);
                Website_1607890908_2f18143da9.this.startActivity(intent);
                return true;
            } catch (final Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load.
         * Branch order matters: whenever handleIntentsManually is true, the catch-all branch takes
         * every URI left after the scheme checks, so the asset and about:blank branches run only
         * when it is false.
         */
        private boolean handleUrl(final WebView view, final Uri uri) {

            final String scheme = uri.getScheme();
            final String url = uri.toString();
            // App links open outside the WebView; on failure a toast shows the display form, and
            // the load is blocked either way.
            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website_1607890908_2f18143da9.this, uri)) {
                    Toast.makeText(
                            getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                        .show();
                }

                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {

                // The number is extracted and rebuilt into a dial URI. ACTION_DIAL opens the
                // dialer with the number filled in but does not place the call.
                final String phoneNumber = UriUtils.getPhoneNumber(uri);
                final Uri dialUri = IntentFactory.createUri(phoneNumber, 5432);
                launchActivity(Intent.ACTION_DIAL, dialUri,
                        R.string.dialer_not_available);
                return true;

            } else if (!handleIntentsManually && ("sms".equals(scheme)
                    || "smsto".equals(scheme))) {

                // sms and smsto go through launchIntent, which builds the intent with the scheme
                // instead of a plain ACTION_VIEW.
                final Uri intentUri = IntentFactory.prepareUri(uri, 5432);
                launchIntent(intentUri, scheme);
                return true;

            } else if ("mailto".equals(scheme)) {

                // mailto, geo, market and the video scheme each use launchActivity with their own
                // error string; the load is blocked whether or not an app opens.
                final Uri mailUri = IntentFactory.prepareUri(uri, 5418);
                launchActivity(Intent.ACTION_VIEW, mailUri,
                        R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {

                final Uri geoUri = IntentFactory.prepareUri(uri, 5418);
                launchActivity(Intent.ACTION_VIEW, geoUri,
                        R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {

                final Uri marketUri = IntentFactory.prepareUri(uri, 5432);
                launchActivity(Intent.ACTION_VIEW, marketUri,
                        R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {

                final Uri youTubeUri = IntentFactory.prepareUri(uri, 5383);
                launchActivity(Intent.ACTION_VIEW, youTubeUri, R.string.
                    no_app_found_to_open_url);
                return true;

            } else if (handleIntentsManually) {
                String externalUrl = null;
                Uri externalUri = null;
                try {
                    // Let the WebView load the URL itself.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (final android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;

                } catch (final Exception ex) {
                    // Notify the user that the URL isn't valid.
                    if (UriUtils.isWebUri(uri)) {
                        final String urlDetails = UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri));

                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url, urlDetails), Toast.LENGTH_SHORT)
                            .show();

                    } else if (externalUri != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT)
                            .show();

                        lastUrl = externalUrl;
                        return true;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT)
                            .show();
                    }

                    lastUrl = url;
                    return true;
                }

            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Let the WebView load the webkit asset page itself.
                return false;

            }
            else if ("about:blank".equalsIgnoreCase(url)) {
                // A blank page was requested: handle the previous URL again
                // instead of leaving the blank page displayed.
                Uri lastUri = Uri.parse(lastUrl);

                // Stays false when lastUrl has no scheme, so the previous URL is loaded directly.
                boolean handledScheme = false;

                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();

                    handledScheme = "mivorio".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme);
                }

                if (handledScheme) {
                    // Custom schemes are handled again rather than reloaded.
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }

                return true;
            }

            // By default, don't attempt to handle URLs.
            lastUrl = url;
            return false;
        }

        private boolean launchActivity(final String action, final Uri uri, final int errorResId) {
            lastUrl = uri.toString();
            try {
                final Intent intent = new Intent(action, uri);
                Website_1607890908_2f18143da9.this.startActivity(intent);
                return true;

            } catch (final Exception ex) {

                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        @Override
        public void onLoadResource(final WebView view, final String url) {
        }

        /**
         * Ends the busy state, writes cookies to storage, and clears history once a blank page
         * finishes, so back navigation cannot step to entries before it.
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        /**
         * Blank pages do not replace currentUrl, which keeps refresh and retry pointed at the real
         * page.
         */
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;

            startRefreshing();
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                                    final String description, final String failingUrl) {

            // Both error callbacks pass the failing URL to onLoadFailed, which ignores anything
            // but the current page.
            onLoadFailed(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request,
                                    final WebResourceError error) {
            final int errorCode = error.getErrorCode();

            // This variant also reports subresource failures; their URLs differ from currentUrl,
            // so onLoadFailed ignores them.
            onLoadFailed(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

            // When the renderer dies, the view is detached and destroyed; returning true tells the
            // framework the app handled it, so the app process keeps running.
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
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // Passes every request through unchanged.
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N) // Requires API 24 or higher
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
            // On newer platforms the request URI goes straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // On older platforms the string URL is parsed first; a null or empty URL is blocked
            // and stored as lastUrl.
            if (url != null && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }
    }

    // Private static fields

    private static MivorioActivity.ActivityHelper parentChecker =
            new MivorioActivity.ActivityHelper();

    /**
     * Both location permissions are requested together with request code 1 from the geolocation
     * dialog or the direct request.
     */
    private static String[] locationPermissions = new String[] {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
}
