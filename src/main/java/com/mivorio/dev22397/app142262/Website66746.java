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
 * Activity that shows one web page in a WebView, with refresh, history navigation, location
 * prompts and hand-off of non-web links to other apps.
 */
public class Website66746 extends MivorioActivity {

    private String currentUrl;
    private boolean resumed;
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Shared by every instance; reachability is checked against the "material" key.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    /**
     * -1 means not yet resolved; onCreate fills it in once.
     */
    int customWindowColor = -1;
    WebView webView;
    MenuItem refreshItem;
    private int requestCode = -1;
    private boolean openLinksExternally = false;
    private boolean loading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    /**
     * The pending callback and origin are kept across the runtime permission request, which uses
     * request code 1, and are read back in onRequestPermissionsResult.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    // Calls a no-argument WebView method by reflection, ignoring any failure
    private void invokeWebViewMethod(String methodName) {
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
     * Called when a load starts. Does nothing until onCreateOptionsMenu has set refreshItem.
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

        // Only resolved when still at the -1 default.
        if (customWindowColor == -1) {
            customWindowColor = AppHelper.getActivityIndex(this);
        }
        setToolbarTitle(R.string.Website66746_activity_title);

        // Must run before any CookieSyncManager.getInstance() call in onPause, onResume or
        // onPageFinished, because getInstance throws IllegalStateException without it.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);
        ChromeClient webChromeClient = new ChromeClient();
        webView.setWebChromeClient(webChromeClient);
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        PageClient webViewClient = new PageClient();
        webView.setWebViewClient(webViewClient);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookie control exist only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        // Plugin state exists only from API 8.
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom stays on when zoomEnabled is set, but the on-screen zoom buttons are always
        // hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // The zoom flag also drives overview mode and wide viewport, so turning zoom off also lays
        // the page out at device width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(str), str4);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        IntentUtils.openUrl(webView.getContext(), str);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        String str = "";
        Intent intent = getIntent();
        if (intent != null) {
            str = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }
        // With no page extra, saved WebView history wins over the default URL. Returning early
        // keeps the default from being loaded over the restored page.
        if (str == null || str.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
                return;
            } else {
                webView.loadUrl(getString(R.string.Website66746_webview_content));
                return;
            }
        }
        webView.loadUrl("file:///android_asset/Website66746" + str);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // The menu can be created after a load has already started, so the refresh item catches up
        // here.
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
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // When the WebView has history, this key steps back a page instead of leaving the
        // activity.
        if (i == 4 && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // webView is null after onRenderProcessGone.
                if (webView != null) {
                    // currentUrl never holds about:blank. After a connection error the view shows
                    // about:blank, so this reloads the page that failed rather than the blank
                    // page.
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
        // Reflection keeps this from failing where the method is absent. Any failure is ignored.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a result for the location request (code 1) with a prompt still waiting is handled
        // here. Anything else goes to the superclass.
        if (requestCode != 1 || pendingGeoCallback == null || pendingGeoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean hasPermission = false;
        // An empty result means the request was interrupted and counts as denied. Otherwise every
        // permission must be granted.
        if (grantResults.length > 0) {
            hasPermission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                    break;
                }
            }
        }
        // retain=false, so the WebView asks again on the next request from this origin.
        pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
        // Cleared so a later result with code 1 goes to the superclass.
        pendingGeoCallback = null;
        pendingGeoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (webView != null) {
            // This state is what onCreate restores when no page extra is given.
            webView.saveState(bundle);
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

    final class ChromeClient extends WebChromeClient {

        @Override
        public final void onExceededDatabaseQuota(String str, String str2, long j, long j2, long j3, WebStorage.QuotaUpdater quotaUpdater) {
            // j2 is the estimated database size. Granting twice that leaves room to grow; an
            // estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(j2 * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {

                // Both fine and coarse location must already be granted to answer at once.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website66746.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Website66746.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                    callback.invoke(origin, true, false);

                } else {

                    // Stored before the request so onRequestPermissionsResult can answer the page.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    // With no rationale needed, the system dialog is shown directly. Otherwise an
                    // explanation dialog comes first, and its positive button makes the same
                    // request.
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
                                        // Declining or cancelling the explanation denies the page
                                        // without asking the system.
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
                // When geolocation is disabled, every request is denied.
                callback.invoke(origin, false, false);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * The last URL this client handled or handed off. The about:blank branch of handleUrl
         * replays it.
         */
        String lastUri = "";

        @Override
        public final void onLoadResource(WebView webView, String str) {
        }

        @Override
        public final void onPageFinished(WebView webView, String str) {
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are written to persistent storage after every finished page.
            CookieSyncManager.getInstance().sync();
            if (str.equals("about:blank")) {
                // The blank page is loaded after a connection error. Clearing history here stops
                // the back key from landing on it.
                webView.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            // about:blank is not recorded, so refresh and Retry target the real page.
            if (!str.equals("about:blank")) {
                currentUrl = str;
            }
            loading = true;
            updateRefreshItem();
        }

        private void showConnectionError(final WebView webView, String failingUrl) {
            // Only a failure of the current page counts. Failed subresources, which the newer
            // onReceivedError also reports, are ignored.
            if (currentUrl != null && currentUrl.equals(failingUrl)) {
                // Replaces the WebView's built-in error page.
                webView.loadUrl("about:blank");
                // No dialog is shown while the activity is in the background or closing.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder makeText = new android.support.v7.app.AlertDialog.Builder(Website66746.this);
                    makeText.setTitle("No Internet connection");
                    makeText.setMessage("Please check your connection and try again.");
                    makeText.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            if (currentUrl != null) {
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    makeText.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    makeText.create().show();
                }
            }
        }

        @SuppressWarnings("deprecation")
		@Override
        public final void onReceivedError(WebView webView, int i, String str, String str2) {
            // Older callback, where str2 is the failing URL. Both versions share one path.
            showConnectionError(webView, str2);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            showConnectionError(webView, webResourceRequest.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            // The renderer is gone, so this WebView cannot be used again. It is destroyed and
            // nulled, and every other use must check for null.
            if (Website66746.this.webView != null) {
                if (Website66746.this.webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) Website66746.this.webView.getParent()).removeView(Website66746.this.webView);
                }
                Website66746.this.webView.destroy();
                Website66746.this.webView = null;
            }
            // true tells the system the loss was handled, so the app process is not killed.
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            return super.shouldInterceptRequest(webView, str);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return handleUrl(webView, webResourceRequest.getUrl());
        }

        @SuppressWarnings("deprecation")
		@Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // Null or empty URLs are blocked from loading.
            if (str == null || str.equals("")) {
                lastUri = str;
                return true;
            }

            return handleUrl(webView, Uri.parse(str));
        }

        /**
         * Returns true when the WebView must not load the URL itself. Order matters: app links
         * come first, and sms/smsto are caught here only when links are not opened externally;
         * otherwise they reach the external branch.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String uri2 = uri.toString();

            if (UriUtils.isAppLink(uri)) {
                if (!IntentUtils.openAppLink(Website66746.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUri = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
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
                Uri uri3 = null;
                String str = null;
                try {
                    // With links opened externally, internal links still stay in the WebView.
                    if (UriUtils.isWebUri(uri)) {
                        lastUri = uri2;
                        return false;
                    }
                    uri3 = IntentFactory.toExternalUri(uri);
                    str = uri3.toString();
                    try {
                        IntentUtils.openUrl(webView.getContext(), str);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUri = str;
                    return true;
                } catch (Exception e2) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        lastUri = uri2;
                        return true;
                    } else if (uri3 != null) {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri3)),
                                Toast.LENGTH_SHORT).show();
                        lastUri = str;
                        return true;
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getString(
                                        R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        lastUri = uri2;
                        return true;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(uri2)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(uri2)) {
                Uri parse = Uri.parse(lastUri);
                boolean handledScheme = false;
                if (parse != null) {
                    String scheme2 = parse.getScheme();
                    if ("mivorio".equals(scheme2) || "tel".equals(scheme2)
                            || "mailto".equals(scheme2)
                            || "geo".equals(scheme2)
                            || "market".equals(scheme2)
                            || "vnd.youtube".equals(scheme2)
                            || "sms".equals(scheme2)
                            || "smsto".equals(scheme2)) {
                        handledScheme = true;
                    }
                }
                if (handledScheme) {
                    handleUrl(webView, parse);
                } else {
                    webView.loadUrl(lastUri);
                }
                return true;
            } else {
                lastUri = uri2;
                return false;
            }
        }

        private boolean startIntentActivity(String action, Uri uri, int error) {
            // Recorded before the attempt, so the about:blank replay sees the URL even when no app
            // handles it.
            lastUri = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                // An error id of 0 means no toast.
                if (error != 0) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        private boolean openExternalUri(Uri uri, String scheme) {
            // Recorded before the attempt, as in startIntentActivity.
            lastUri = uri.toString();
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
