/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a saved WebView
 * state, or a configured start URL. Link clicks go through a custom WebViewClient that hands
 * dialer, SMS, mail, map, store, video and app links to other apps and lets web pages load in
 * place. The chrome client answers page geolocation prompts, asking for runtime location
 * permission when needed and parking the WebView callback in two fields until
 * onRequestPermissionsResult answers it. Page callbacks keep currentUrl, pageLoading and the
 * refresh item's expanded state in step, and lifecycle methods forward pause, resume and destroy
 * to the WebView and cookie sync.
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

public class Website_1607890802_c70b390b58 extends MivorioActivity {

    /**
     * Both permissions are requested together with request code 1, which
     * onRequestPermissionsResult matches to answer the pending geolocation prompt.
     */
    private static String [] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION , Manifest.permission.ACCESS_COARSE_LOCATION };

	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

	WebView webView;
	MenuItem refreshItem;
	int activityIndex = -1;
	/**
	 * Holds the last URL whose load started, excluding about:blank; refresh, the Retry button and
	 * handleLoadError all rely on it.
	 */
	private String currentUrl;
	/**
	 * True between onResume and onPause; handleLoadError only shows its dialog while this is set.
	 */
	private boolean resumed;
	private int pendingCode = -1;
	/**
	 * In handleUrl this decides whether sms/smsto links launch directly and whether non-web URLs
	 * are converted and opened in other apps.
	 */
	private boolean externalIntentsEnabled = false;
	private boolean pageLoading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and every page prompt is denied at once.
	 */
	private boolean geolocationEnabled = false;
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    
    /**
     * Set while a page prompt waits on the runtime permission request; onRequestPermissionsResult
     * answers it and clears both fields.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and invokes it by reflection. Lookup,
     * access and invocation failures are all swallowed, so a missing method does nothing, and a
     * null webView is skipped.
     */
    private void callWebViewMethod(String name) {
        if(webView != null) {
            try {
                WebView.class.getMethod(name).invoke(webView);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
        }
    }

	/**
	 * Expanding the action view shows the loading state; before the menu exists this does nothing,
	 * so onCreateOptionsMenu re-applies it when pageLoading is set.
	 */
	protected final void setRefreshItemLoading() {
		if(refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);	
		}
	}
	
	final class AppChromeClient extends WebChromeClient {

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Three outcomes: feature off denies, missing permission stores the callback and asks,
            // granted allows. The last argument false means the WebView does not retain the
            // decision.
            if(!geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890802_c70b390b58.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                    android.support.v4.content.ContextCompat.checkSelfPermission(Website_1607890802_c70b390b58.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Stored before asking so the dialog buttons and onRequestPermissionsResult can
                // answer later; a second prompt arriving before the answer overwrites the first.
                pendingLocationCallback = callback;
                pendingLocationOrigin = origin;
                // The explanation dialog appears only when the system says a rationale is due;
                // otherwise the request goes out directly.
                if(ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890802_c70b390b58.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(Website_1607890802_c70b390b58.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Request code 1 routes the result to the first case in
                                    // onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(Website_1607890802_c70b390b58.this, locationPermissions, 1);

                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // Declining answers the page at once without a system request;
                                    // the pending fields keep their values until the next prompt
                                    // or result.
                                    pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without a button, for example with Back, also
                            // counts as a denial.
                            pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                        }
                    };

                    final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607890802_c70b390b58.this);
                    builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .setOnCancelListener(cancelListener);
                    final android.support.v7.app.AlertDialog alert = builder.create();

                    alert.show();
                } else {
                    ActivityCompat.requestPermissions(Website_1607890802_c70b390b58.this, locationPermissions, 1);
                }
            } else {
                callback.invoke(origin, true, false);
            }
        }

		@TargetApi(8)
		@Override
	    public void onExceededDatabaseQuota(
                String url, String databaseIdentifier, long quota,
                long estimatedDatabaseSize, long totalQuota,
                WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, ignoring the current and total quotas; an estimate
            // of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
        }
            
	}

    final class AppWebViewClient extends WebViewClient {

        /**
         * Records the last URL handled or let through; the about:blank branch of handleUrl replays
         * it.
         */
        String lastUrl = "";

        /**
         * Returns true when the URL was consumed here and the WebView must not load it, or false
         * to let the WebView load it. Branch order matters: Mivorio links and tel always leave the
         * page, but sms/smsto are launched here only when external intents are off. With them on,
         * sms/smsto fall to the external branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links are opened through IntentUtils and always consumed; a failure only shows a
            // toast with the display form of the URL.
            if(UriUtils.isAppLink(uri))
            {
                if(!IntentUtils.openAppLink(Website_1607890802_c70b390b58.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if("tel".equals(scheme)) {
                // ACTION_DIAL shows the converted number in the dialer without placing a call.
                launchAction(Intent.ACTION_DIAL,
                        IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            } else if(!externalIntentsEnabled && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // launchUri builds the intent from the scheme; its return value is not used here.
                launchUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)){
                launchAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)){
                launchAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)){
                launchAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchAction(Intent.ACTION_VIEW,
                        IntentFactory.prepareUri(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }
            else if(externalIntentsEnabled) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                    if(UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();
                    try {
                        // A missing handler is caught here with a generic toast and still consumes
                        // the URL; other exceptions fall to the outer catch.
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch(android.content.ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
                } catch(Exception ex) {


                    // Every path in this catch returns true, so a URL that failed to convert or
                    // open is never loaded by the WebView.
                    String displayedAddres = null;
                    if(UriUtils.isWebUri(uri)) {
                        displayedAddres = UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri));
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayedAddres), Toast.LENGTH_SHORT).show();
                    } else {
                        // A non-null externalUri means the conversion worked and only opening it
                        // failed. lastUrl then records the converted URL rather than the original.
                        if(externalUri != null) {
                            displayedAddres = UriUtils.getDisplayUrl(externalUri);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayedAddres), Toast.LENGTH_SHORT).show();
                            lastUrl = externalUrl;
                            return true;
                        } else {
                            displayedAddres = UriUtils.getDisplayUrl(uri);
                            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, displayedAddres), Toast.LENGTH_SHORT).show();
                        }
                    }



                    lastUrl = url;
                    return true;
                }
            }
            else if("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if("about:blank".equalsIgnoreCase(url)) {
                // replay the last link after the page was reset to about:blank
                boolean handledScheme = false;
                // Example: after a tel link, lastUrl holds the tel URI, so it is re-dispatched to
                // the dialer; a web URL would instead be reloaded with loadUrl.
                Uri lastUri = Uri.parse(lastUrl);
                if(lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // The scheme list mirrors the fixed-scheme branches above, so those links are
                    // re-dispatched instead of loaded as pages.
                    handledScheme = "mivorio".equals(lastScheme)
                        || "tel".equals(lastScheme)
                        || "mailto".equals(lastScheme)
                        || "geo".equals(lastScheme)
                        || "market".equals(lastScheme)
                        || "vnd.youtube".equals(lastScheme)
                        || "sms".equals(lastScheme)
                        || "smsto".equals(lastScheme);
                }
                if(handledScheme) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // let the WebView load this URL

            lastUrl = url;
            return false;
        }

        /**
         * lastUrl is set before the attempt, so it changes even when launching fails; any
         * exception gives a toast and false.
         */
        private boolean launchUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentUtils.createIntent(uri, scheme);
                startActivity(intent);
            } catch(Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            
            return true;
        }

		/**
		 * Same pattern as launchUri with an explicit action; an errorMessageId of 0 suppresses the
		 * toast.
		 */
		private boolean launchAction(String action, Uri uri, int errorMessageId) {
            lastUrl = uri.toString();
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
			} catch(Exception ex) {
				if(errorMessageId != 0)
				{
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
			
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
	    public void onPageFinished(WebView view, String url) {
			// Ends the loading state begun in onPageStarted, collapses the refresh item and
			// flushes cookies to storage.
			pageLoading = false;
			if(refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
	    	CookieSyncManager.getInstance().sync();
	        
	        // After the blank page that replaces a failed load, the history is cleared, so
	        // onKeyDown then finds nothing to go back to.
	        if(url.equals("about:blank")) {
	        	view.clearHistory();
	        }
	    }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank never overwrites currentUrl, so refresh and Retry reload the failed page
			// instead of the blank one.
			if(!url.equals("about:blank"))
	        	currentUrl = url;
			pageLoading = true;
			setRefreshItemLoading();
		}

	    private void handleLoadError(final WebView view, String url) {
	    	// Errors for any URL other than the current page are ignored, so only a failure of the
	    	// page itself reaches the dialog.
	    	if(currentUrl == null || !currentUrl.equals(url))
	    	{
	    		return;
	    	}

			// The blank load replaces the WebView's own error page; onPageStarted leaves
			// currentUrl pointing at the failed URL.
			view.loadUrl("about:blank");

	    	// The dialog is only shown while the activity is resumed and not finishing; otherwise
	    	// the blank page stays without a prompt.
	    	if(resumed) {
	    		if(!isFinishing()) {
	    	    	android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website_1607890802_c70b390b58.this);
	    	    	builder.setTitle("No Internet connection");
	    	    	builder.setMessage("Please check your connection and try again.");
	    	    	builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	               if(currentUrl != null)
	    	            	   view.loadUrl(currentUrl);
	    	           }
	
	    	       });
	    	    	
	    	    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int which) {
	    	               dialog.dismiss();
	    	           }
	
	    	       });
	    	    	
	    	    	builder.create().show();
	    		}
	    	}
	    }
	    
	    @TargetApi(android.os.Build.VERSION_CODES.M)
		@Override
	    public void onReceivedError(final WebView view,
	    		WebResourceRequest request,
	    		WebResourceError error) {
	    	int errorCode = error.getErrorCode();
	    	// The errorCode read above is not used; both overloads route only the URL to
	    	// handleLoadError.
	    	handleLoadError(view, request.getUrl().toString());
	    }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl ) {
            handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
        	Uri uri = request.getUrl();

            return handleUrl(view, uri);
        }

        @SuppressWarnings("deprecation")
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	
        	// A null or empty URL is consumed so the WebView does not try to load it.
        	if((url == null) || url.equals(""))
        	{
        		lastUrl = url;
        		return true;
        	}

        	Uri uri = Uri.parse(url);

            return handleUrl(view, uri);
        }

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Defers to the default behavior, so every request goes to the network as normal.
			return super.shouldInterceptRequest(view, url);
		}
		
		@Override
	    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
	    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
	        // release the WebView whose renderer process has gone away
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

	@Override
	public String[] getParentClassNamesArray() {
		// Parent class names come from a string array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1607890802_c70b390b58_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected boolean isParentReachable () {
		// Reachability is delegated to the shared static helper with the "material" argument.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 means the activity index has not been resolved yet.
		if(activityIndex == -1)
			activityIndex = AppHelper.getActivityIndex(Website_1607890802_c70b390b58.this);

		setToolbarTitle(R.string.Website_1607890802_c70b390b58_activity_title);

	    // Creates the sync manager instance before onResume, onPause and onPageFinished call
	    // getInstance on it.
	    CookieSyncManager.createInstance(this);
	    
	    webView = (WebView)findViewById (R.id.webView1);
		webView.setWebChromeClient(new AppChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // /data/data/<package>/databases/.
        String databasePath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
		// Mixed content mode and per-WebView third-party cookies are only available from API 21.
		if(Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Built-in zoom is enabled without on-screen controls; overview mode and wide viewport
        // follow the same flag.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // Downloads open in an app registered for the URL and MIME type; if none exists,
        // IntentUtils.openUrl is tried, then a toast.
        webView.setDownloadListener(new DownloadListener() {  
			@Override  
			public void onDownloadStart(String url,   
					String userAgent,  
					String contentDisposition,   
					String mimetype,   
					long contentLength)   
			{  
				Intent i = new Intent(Intent.ACTION_VIEW);   
				i.setDataAndType(Uri.parse(url), mimetype);   
				try {
					startActivity(i);  
				} catch (android.content.ActivityNotFoundException e) {
					try {
						IntentUtils.openUrl(webView.getContext(), url);
					} catch (android.content.ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}  
			}
        });

		String pagePart = "";

		Intent initialIntent = getIntent();
		if(initialIntent != null) {
			pagePart = initialIntent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
		}
		if(pagePart != null && !pagePart.equals(""))
		{
			String url = "file:///android_asset/Website_1607890802_c70b390b58" + pagePart;
			webView.loadUrl(url);
		} else {
		    if (savedInstanceState != null) {
			    webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website_1607890802_c70b390b58_webview_content));    
            }
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// refreshItem is only assigned here; a load that started before the menu existed is shown
		// as loading now.
		refreshItem = menu.findItem(R.id.refresh);
		if(pageLoading) {
			setRefreshItemLoading();
		}

		return super.onCreateOptionsMenu(menu);
		
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() { return true; }

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

    }

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy and the field nulled so later callbacks
		// skip it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through WebView history first and only reaches the default handling when
	    // there is none.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
		case R.id.refresh:
		{
            // Reloading currentUrl rather than the WebView's URL retries a failed page after it
            // was replaced by about:blank; reload is used only before any page has started.
            if(webView != null) {
                if(currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
		}
		// Refresh is reported as handled even when the WebView has been released.
		return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		
        // Pauses the WebView through reflection, stops cookie syncing and clears resumed so load
        // errors show no dialog.
        callWebViewMethod("onPause");

        CookieSyncManager.getInstance().stopSync();
		
        resumed = false;
	}
	
    @Override
	@TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if(pendingLocationCallback != null && pendingLocationOrigin != null) {
                    // Success needs a non-empty result and every entry granted; an empty array, as
                    // from an interrupted request, counts as denied.
                    boolean success = grantResults.length > 0;
                    for(int result : grantResults) {
                        if(result != PackageManager.PERMISSION_GRANTED) {
                            success = false;
                        }
                    }
                    pendingLocationCallback.invoke(pendingLocationOrigin, success, false);

                    // Clearing the fields makes a later result with code 1 fall through to the
                    // default handling.
                    pendingLocationCallback = null;
                    pendingLocationOrigin = null;
                    return;
                }
                // no pending location request: fall through to the default handling
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		
        // Mirrors onPause: resumes the WebView, restarts cookie syncing and sets resumed so error
        // dialogs can appear.
        callWebViewMethod("onResume");
        
        CookieSyncManager.getInstance().startSync();
	    resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView may be null after its renderer process was lost, in which case no WebView state
        // is saved.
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
}
