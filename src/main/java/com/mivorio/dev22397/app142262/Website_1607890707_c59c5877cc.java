/*
 * An activity that shows one WebView and loads either a bundled asset page named by an intent
 * extra, a restored back-forward state, or a URL from a string resource. onCreate configures the
 * WebView's settings, cookies, downloads and two clients, then picks what to load.
 * UrlWebViewClient decides which links the WebView loads and which go to other apps. It also keeps
 * pageUrl and the loading flag, which the refresh menu item reads. WebChromeHandler answers
 * geolocation prompts, parking the callback and origin until a dialog or
 * onRequestPermissionsResult settles them. The lifecycle methods forward pause and resume to the
 * WebView and maintain the resumed flag that gates the error dialog.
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

public class Website_1607890707_c59c5877cc extends MivorioActivity
{
	/**
	 * Reachability helper used to determine if the parent of this activity can be reached
	 */
    private static MivorioActivity.ActivityHelper navigationHelper = new MivorioActivity.ActivityHelper();

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, so every use checks for null. Its
     * action view is expanded while a page loads and collapsed when loading finishes.
     */
    MenuItem refreshItem;
    
    private int menuCode = -1;

    /**
     * When true, handleUrl lets only web URIs load in the WebView and passes every other URI to
     * another app; sms and smsto then skip their own branch.
     */
    private boolean externalIntentMode = false;

    /**
     * The last non-blank URL whose load started. handleLoadError uses it to ignore errors for
     * other URLs, and the Retry button and the refresh item reload it.
     */
    private String pageUrl;
    /**
     * True between onPageStarted and onPageFinished. onCreateOptionsMenu reads it so that a menu
     * built in the middle of a load shows the refresh item expanded.
     */
    private boolean loading = false;
    /**
     * True between onResume and onPause; handleLoadError shows its dialog only while this is set.
     */
    private boolean resumed;

    /**
     * When false, onCreate leaves WebView geolocation off and WebChromeHandler denies every prompt
     * at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * Together with geoOrigin, holds one pending geolocation prompt while permissions are
     * requested. A newer prompt overwrites an unanswered one.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * Both permissions are requested together under request code 1, which is the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[] {
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                                                               };

    /**
     * Drives the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate. The on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;
    
    /**
     * -1 means the index has not been looked up yet.
     */
    int activityIndex = -1;

    // Calls a no-argument WebView method by name via reflection, ignoring failures
    private void invokeWebViewMethod(String name)
    {
        // webView is null after onDestroy or after the render process is gone; in either case the
        // call is skipped.
        if (webView == null) return;
        try {
            // getMethod finds only public methods. Any lookup or invocation failure is swallowed,
            // so the WebView then is simply not paused or resumed.
            Method method = WebView.class.getMethod(name);
            method.invoke(webView);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
    }
    
    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }
    
        
    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from the string array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
            
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website_1607890707_c59c5877cc_activity_title);
    }
           
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }
                    
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
                 
    @Override
    protected void setContentView() 
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static helper, passing this activity and the fixed key
        // "material".
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * Chrome client that grows the web database quota and settles geolocation prompts, using the
     * outer geolocation fields.
     */
    final class WebChromeHandler extends WebChromeClient 
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size and ignores the current and total quota; for
            // example, an estimate of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (!geolocationEnabled)
            {
                // The third argument false means the answer is not retained, so the page can
                // prompt again later.
                callback.invoke(origin, false, false);
                return;
            }

            final int locationPerm = android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890707_c59c5877cc.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            final int coarsePerm = android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890707_c59c5877cc.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

            // Both permissions must already be granted. If only the coarse one is granted, the
            // code falls through and requests both.
            if (locationPerm == PackageManager.PERMISSION_GRANTED && coarsePerm == PackageManager.PERMISSION_GRANTED)
            {
                callback.invoke(origin, true, false);
                return;
            }

            // Stored so that the dialog listeners and onRequestPermissionsResult can later answer
            // this same prompt.
            geoCallback = callback;
            geoOrigin = origin;

            // A rationale is shown when the system reports it should be for either permission. OK
            // then requests both, while Cancel or dismissing the dialog denies the prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890707_c59c5877cc.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890707_c59c5877cc.this, android.Manifest.permission.ACCESS_COARSE_LOCATION))
            {
                final String message = getString(R.string.location_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                geoCallback.invoke(geoOrigin, false, false);
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                // The result arrives in onRequestPermissionsResult under request
                                // code 1.
                                ActivityCompat.requestPermissions(Website_1607890707_c59c5877cc.this, locationPermissions, 1);
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        geoCallback.invoke(geoOrigin, false, false);
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(Website_1607890707_c59c5877cc.this)
                   .setMessage(message)
                   .setPositiveButton(android.R.string.ok, listener)
                   .setNegativeButton(android.R.string.cancel, listener)
                   .setOnCancelListener(cancelListener)
                   .create()
                   .show();

                return;
            }

            // No rationale is needed, so the permissions are requested directly.
            ActivityCompat.requestPermissions(Website_1607890707_c59c5877cc.this, locationPermissions, 1);
        }
    }

    /**
     * WebView client that routes each navigation either into the WebView or to another app. It
     * also tracks page state for refresh and retry, handles load errors and drops the WebView if
     * its renderer dies.
     */
    final class UrlWebViewClient extends WebViewClient
    {
        /**
         * The last URL this client routed, including URIs sent to other apps. The about:blank
         * branch of handleUrl replays it.
         */
        String lastUrl = "";

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The older callback; both onReceivedError overloads share handleLoadError.
            handleLoadError(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            int errorCode = error.getErrorCode();
            String url = request.getUrl().toString();

            handleLoadError(view, url);
        }

        private void handleLoadError(final WebView view, String url)
        {
            // Errors for any URL other than the current page, such as a failing image or script,
            // are ignored, so they neither blank the page nor show a dialog.
            if (Website_1607890707_c59c5877cc.this.pageUrl == null || !Website_1607890707_c59c5877cc.this.pageUrl.equals(url)) return;

            // about:blank replaces the error page. Its onPageFinished then clears the history, and
            // onPageStarted leaves pageUrl on the failed URL.
            view.loadUrl("about:blank");

            // The blank page is still loaded, but the dialog is skipped while the activity is
            // paused or finishing.
            if (!Website_1607890707_c59c5877cc.this.resumed || Website_1607890707_c59c5877cc.this.isFinishing()) return;

            android.support.v7.app.AlertDialog.Builder dlg = new android.support.v7.app.AlertDialog.Builder(Website_1607890707_c59c5877cc.this);
            dlg.setTitle("No Internet connection");
            dlg.setMessage("Please check your connection and try again.");

            dlg.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (Website_1607890707_c59c5877cc.this.pageUrl != null)
                    {
                        // pageUrl still holds the failed URL because onPageStarted skips
                        // about:blank, so Retry loads that page again.
                        view.loadUrl(Website_1607890707_c59c5877cc.this.pageUrl);
                    }
                }
            });
            dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            dlg.create().show();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            Website_1607890707_c59c5877cc.this.loading = false;

            if (refreshItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Flushes cookies after each finished page; the sync manager was created in onCreate.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank"))
            {
                // Clears the whole back stack when the blank error page finishes, so the Back key
                // then leaves the activity instead of stepping through earlier pages.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (!url.equals("about:blank"))
            {
                // about:blank is not recorded, so pageUrl keeps the real page for Retry and
                // refresh.
                Website_1607890707_c59c5877cc.this.pageUrl = url;
            }

            Website_1607890707_c59c5877cc.this.loading = true;
            updateRefreshItem();
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // The outer webView is detached from its parent, destroyed and nulled; later code such
            // as onKeyDown, refresh and onDestroy checks for null. Returning true reports that the
            // app handled the lost renderer, so the app process is not killed.
            if (webView != null)
            {
                if (webView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // Passes every request through unchanged.
            return super.shouldInterceptRequest(view, url);
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The newer overload already has a parsed URI and goes straight to handleUrl.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url == null || url.equals(""))
            {
                // A null or empty URL is consumed without loading anything, and lastUrl takes that
                // value.
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        private boolean handleUrl(WebView view, Uri uri)
        {
            // Checks run in a fixed order: app links first, then the fixed external schemes, then
            // externalIntentMode, then the asset and blank special cases. Returning true keeps the
            // WebView from loading the URL; returning false lets it load.
            String scheme = uri.getScheme();
            String url = uri.toString();

            // Mivorio URIs never load in the WebView. If they cannot be opened, a toast shows
            // their display URL.
            if(UriUtils.isAppLink(uri)) {
                // Returns true whether or not the link opens, so the WebView never loads it.
                if(!IntentUtils.openAppLink(Website_1607890707_c59c5877cc.this, uri))
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            // Schemes handled by external apps
            if ("tel".equals(scheme))
            {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. As in the branches below, startIntent's result is ignored, so the link is
                // always consumed.
                startIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            // In externalIntentMode, sms and smsto skip this branch and go through toExternalUri
            // below.
            if (!externalIntentMode && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                launchExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }
            if ("mailto".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme))
            {
                startIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // In externalIntentMode, web URLs stay in the WebView by returning false. Every other
            // URI is converted with IntentFactory.toExternalUri and passed to another app, so the
            // WebView never loads a non-web URL in this mode.
            if (externalIntentMode)
            {
                // Declared outside the try block so that the catch path can tell how far the
                // conversion got before an exception.
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if (UriUtils.isWebUri(uri))
                    {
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
                } catch (Exception ex) {
                }
                // After an exception there are three cases. A web URI shows a toast with its
                // formatted display URL. A converted URI that failed to open shows a toast with
                // the converted URL. A failed conversion shows a toast with the original URL. All
                // three return true.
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

            // The asset webkit directory URL always loads in the WebView.
            if ("file:///android_asset/webkit/".equals(url))
            {
                return false;
            }
            // A blank page replays the previous URL, handing special schemes to external apps again
            if ("about:blank".equalsIgnoreCase(url))
            {
                // For example, after a tel: link, lastUrl holds the prepared dial URI, so a later
                // about:blank navigation opens the dialer again. If the previous URL was an http
                // page, that page is reloaded instead of the blank page.
                Uri lastUri = Uri.parse(lastUrl);
                boolean handledScheme = false;

                if (lastUri != null)
                {
                    scheme = lastUri.getScheme();
                    // These are the schemes that handleUrl sends to other apps, plus "mivorio".
                    // Keep this list in step with those branches when adding a scheme.
                    handledScheme = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                }

                if (handledScheme)
                {
                    // The scheme branches above set lastUrl again, so the replayed URI stays
                    // current.
                    this.handleUrl(view, lastUri);
                }
                else
                {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Any remaining URL loads in the WebView and becomes lastUrl.
            lastUrl = url;
            return false;
        }

        /**
         * lastUrl is recorded before the attempt, so a failed launch can still be replayed. Any
         * exception shows the toast, unless errorString is 0, and returns false.
         */
        private boolean startIntent(String action, Uri uri, int errorString)
        {
            lastUrl = uri.toString();

            try {
                Intent i = new Intent(action, uri);
                Website_1607890707_c59c5877cc.this.startActivity(i);
            } catch (Exception e) {
                if (errorString != 0) Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        /**
         * Same pattern as startIntent, but the intent comes from IntentUtils.createIntent and a
         * failure always shows the same generic toast.
         */
        private boolean launchExternalIntent(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                Website_1607890707_c59c5877cc.this.startActivity(intent);
                return true;
            }  catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // activityIndex is looked up only while it still holds its initial -1.
        if (activityIndex == -1) activityIndex = AppHelper.getActivityIndex(this);

        setToolbarTitle(R.string.Website_1607890707_c59c5877cc_activity_title);

        // Must run before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        // The layout set in setContentView must contain webView1, or the calls below throw.
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new WebChromeHandler());

        if(geolocationEnabled){
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Places the web databases under the app's own data directory, built from its package
        // name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // On Lollipop and later, compatibility mode lets some insecure content load on secure
            // pages, and third-party cookies are accepted for this WebView.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hand downloads to an external app
        webView.setDownloadListener(new DownloadListener() {
           @Override
           public void onDownloadStart(String url, String userAgent,
                                       String contentDisposition, String mimetype,
                                       long contentLength) {
               // First offers the URL with its MIME type to any viewer app. If none exists, it
               // falls back to IntentUtils.openUrl with the URL alone, and if that also fails, it
               // shows a toast.
               Intent i = new Intent(Intent.ACTION_VIEW);
               i.setDataAndType(Uri.parse(url), mimetype);
               try {
                   startActivity(i);
               } catch (ActivityNotFoundException ex) {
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
        if (intent != null)
        {
            // getStringExtra returns null when the extra is absent, which is why the check below
            // tests for null as well as empty.
            page = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals(""))
        {
            String url = "file:///android_asset/Website_1607890707_c59c5877cc" + page;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null)
        {
            // Saved state is restored only when no page extra was given, so an explicit page
            // always wins over the restored history.
            webView.restoreState(savedInstanceState);
        }
        else
        {
            webView.loadUrl(getString(R.string.Website_1607890707_c59c5877cc_webview_content));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);

        // A menu built during a load missed onPageStarted's expand call, because refreshItem was
        // still null then, so the item is expanded here.
        if (loading)
        {
            updateRefreshItem();
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.refresh)
        {
            if (webView != null)
            {
                if (pageUrl != null)
                {
                    // Loading pageUrl rather than calling reload retries the failed page after an
                    // error; otherwise reload would only reload about:blank.
                    webView.loadUrl(pageUrl);
                }
                else
                {
                    webView.reload();
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 1 with a pending prompt is handled here; every other result goes to
        // the superclass.
        if (requestCode == 1 && geoCallback != null && geoOrigin != null)
        {
            boolean granted = true;

            // An empty result array, which occurs when the request is interrupted, counts as
            // denied. Otherwise every entry must be granted.
            if (grantResults.length > 0)
            {
                for (int result : grantResults)
                {
                    if (result != PackageManager.PERMISSION_GRANTED)
                    {
                        granted = false;
                        break;
                    }
                }
            } else {
                granted = false;
            }

            geoCallback.invoke(geoOrigin, granted, false);
            // Cleared after a single answer, so a later result cannot reuse a stale callback.
            geoCallback = null;
            geoOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first steps through the WebView's history; the activity handles it only when there
        // is nothing to go back to or the WebView is gone.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshItem()
    {
        if (refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }    
    
    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            // Destroyed and nulled before super.onDestroy, so any later callback sees null.
            webView.destroy();
            webView = null;
        }
        super.onDestroy();           
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }
       
    @Override
    public void onStop() 
    {
        super.onStop();       
    }

    @Override
    public void onPause()
    {
        super.onPause();

        invokeWebViewMethod("onPause");

        // Stops cookie syncing while paused; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();

        resumed = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null)
        {
            // Stores the back-forward list, which onCreate restores only when no page extra is
            // present.
            webView.saveState(outState);
        }
    }

    /**
     * Shared by the activity and both inner clients; it becomes null after onDestroy or after the
     * render process is lost.
     */
    WebView webView;
}
