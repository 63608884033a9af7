/*
 * Hosts one WebView page inside the app's toolbar activity and routes everything the page tries to
 * open. onCreate configures the WebView. It then loads one of three things, in order of
 * preference: an asset page named by an intent extra, the saved WebView state, or a default URL
 * from string resources. WebPageClient sends link clicks to external apps by scheme and tracks
 * currentUrl and lastUrl. On a main-page load error it swaps to about:blank and offers a retry.
 * WebChromeDelegate grants page geolocation only after the runtime location permissions are held,
 * parking the pending callback in geoCallback and geoOrigin until onRequestPermissionsResult
 * answers it. The loading flag and refreshItem keep the refresh menu action expanded from page
 * start to page finish, whichever of the menu or the page appears first.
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

public class Website66744 extends MivorioActivity {

	/**
	 * Stays -1 until onCreate asks AppHelper for this activity's index, so the lookup runs once
	 * per instance.
	 */
	int activityIndex = -1;
	
	private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

	private int lastIndex = -1;
	
	/**
	 * When true, handleUrlOverride hands non-web URIs to external apps and skips its own sms
	 * handling; it starts false and is never reassigned here.
	 */
	private boolean externalHandling = false;

	private boolean loading = false;
	
	/**
	 * Gates both the WebView geolocation setting and every answer given to a page's location
	 * prompt.
	 */
	private boolean geolocationEnabled = true;

	/**
	 * Drives all four zoom and viewport settings in onCreate together.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * True only between onResume and onPause; handleLoadError uses it so the error dialog is never
	 * shown on an activity that is not in the foreground.
	 */
	private boolean resumed;
	
	/**
	 * Last real page URL started, never about:blank, so that Retry and the refresh action reload
	 * the page and not the blank error screen.
	 */
	private String currentUrl;

	MenuItem refreshItem;

	@Override
	protected void setContentView()
	{
		this.setContentView(R.layout.webview_main);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return this.getString(R.string.Website66744_activity_title);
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
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}
	
	/**
	 * Calls a no-argument public WebView method by name through reflection. It does nothing if the
	 * WebView is gone, for example after onRenderProcessGone, and any lookup or invocation failure
	 * is swallowed.
	 */
	private void callWebViewMethod(String methodName){
		
		    if (webView != null) {
		    	try{
      	    	java.lang.reflect.Method m = WebView.class.getMethod(methodName);
    	    	m.invoke(webView);
		    	}catch(NoSuchMethodException e){
		    		return;
			    } catch (IllegalAccessException e) {
			    	return;
			    }catch (InvocationTargetException e) {
			    	return;
			    } 
		    }
		    
		    
	}
	
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The activity index is assigned only once per instance.
		if(this.activityIndex == -1)
			this.activityIndex = AppHelper.getActivityIndex(this);
		
		this.setToolbarTitle(R.string.Website66744_activity_title);
		
		// Must exist before getInstance() is used in onPageFinished, onPause and onResume.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView)this.findViewById(R.id.webView1);
		webView.setWebChromeClient(new WebChromeDelegate());
		if(this.geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new WebPageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Points the WebView's HTML database storage at the app's own databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed-content mode and third-party cookies are API 21 settings, so older devices skip
		// them.
		if (Build.VERSION.SDK_INT >= 21 ) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
				
		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		
		// Keeps pinch zoom active while hiding the on-screen zoom buttons.
		webView.getSettings().setDisplayZoomControls(false);
		
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
		webView.getSettings().setUseWideViewPort(this.zoomEnabled);

		// Downloads first go to any app that views the URL with its MIME type. If none exists, the
		// URL is opened through IntentUtils, and only if that also fails does a toast appear.
		webView.setDownloadListener(new DownloadListener () {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			    try{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), mimetype);
					startActivity(intent);
			    }catch (ActivityNotFoundException ex) {
					try {
						IntentUtils.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}});
				
		String pageName = "";
		
		android.content.Intent i = getIntent();
		if(i!=null)
			pageName = i.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
		
		String dir = "file:///android_asset/Website66744";
		// The extra wins only when it is non-empty and resolves inside the asset folder. Otherwise
		// saved state is restored after a recreation, and a fresh start loads the default content
		// URL.
		if(pageName != null && !pageName.equals("") && isAssetPageUrl(dir + pageName)){
    		String baseUrl = dir + pageName;
    		webView.loadUrl(baseUrl);
    		
    	}else if(savedInstanceState != null){
			webView.restoreState(savedInstanceState);
		}else{
			String loadUrl = getString(R.string.Website66744_webview_content);
			webView.loadUrl(loadUrl);
		}
	
			
	}
	
	/**
	 * Accepts only file URIs whose path starts with /android_asset/Website66744 and has no
	 * backslash and no ".." segment. For example, /android_asset/Website66744/a.html passes, while
	 * /android_asset/Website66744/../x.html fails on "/../".
	 */
	private static boolean isAssetPageUrl(String url) {
		Uri uri = Uri.parse(url);
		String path = uri.getPath();
		if (!"file".equals(uri.getScheme()) || path == null || path.indexOf('\\') >= 0
				|| !path.startsWith("/android_asset/Website66744"))
			return false;
		return !path.contains("/../") && !path.endsWith("/..");
	}

	final class WebChromeDelegate extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
				long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants double the page's estimate; a 5 MB estimate gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback
				callback) {
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website66744.this,
						android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						android.support.v4.content.ContextCompat.checkSelfPermission(Website66744.this, android.Manifest
								.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// Both permissions already held: allow the origin without remembering the
					// choice.
					callback.invoke(origin, true, false);
				} else {
					// Stored so onRequestPermissionsResult, or the dialog's listeners, can answer
					// the page later; only one pending prompt is held at a time.
					geoCallback = callback;
					geoOrigin = origin;

					// With no rationale needed for either permission, the system request goes out
					// at once. Otherwise an explanation dialog asks first, and OK issues the
					// request while Cancel or dismissal denies the page.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Website66744.this, android.Manifest
							.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale
							(Website66744.this, android.Manifest
									.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Website66744.this, locationPermissions, 1);
					} else {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website66744.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
									default:
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						(new android.support.v7.app.AlertDialog.Builder(Website66744.this)).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton
								(android.R.string.cancel, clickListener)
								.setOnCancelListener(cancelListener).create().show();
					}
				}

			} else {
				callback.invoke(origin, false, false);
			}
		}
	}

	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION"};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
			grantResults) {
		// Request code 1 matches the requestPermissions calls above. Results arriving with no
		// pending callback fall through to the superclass.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allow = false;

			// Allowed only if every returned result is granted; an empty array, as when the
			// request is interrupted, counts as denied. For example, results of [GRANTED, DENIED]
			// deny.
			if (grantResults.length > 0) {
				allow = true;

				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allow = false;
						break;
					}
				}
			}

			geoCallback.invoke(geoOrigin, allow, false);
			// Cleared so a later result cannot answer an already settled prompt.
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	final class WebPageClient extends WebViewClient {

		/**
		 * The last URL this client routed or let load; the about:blank branch replays it.
		 */
		String lastUrl = "";
		
		/**
		 * Returns true when the URL was consumed here and false to let the WebView load it. Branch
		 * order matters: app links are checked before any scheme, and the plain fallthrough
		 * returns false so ordinary pages load in place.
		 */
		private boolean handleUrlOverride(WebView view, Uri uri){
			
			boolean loadCallback = false;
			
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			if(UriUtils.isAppLink(uri)){
				
				if(!IntentUtils.openAppLink(Website66744.this, uri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast
							.LENGTH_SHORT).show();
				
				// Recorded even when opening fails, so a later about:blank navigation can retry
				// this link.
				lastUrl = uri.toString();
				return true;
				
			}else if("tel".equals(scheme)){
				
				this.launchIntent(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri),5432), R.string.dialer_not_available);
				return true;
				
			}else if(!externalHandling && ("sms".equals(scheme) || "smsto".equals(scheme))){
				
				this.launchExternalUri(IntentFactory.prepareUri(uri,5432), scheme);
				return true;
				
			}else if("mailto".equals(scheme)){
				
				this.launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5418), R.string.no_email_clients_configured);
				return true;
				
			}else if("geo".equals(scheme)){
				
				this.launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5418), R.string.no_app_found_to_open_map_location);
				return true;
				
			}else if("market".equals(scheme)){
				
				this.launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5432), R.string.no_app_found_to_open_market_link);
				return true;
				
			}else if("vnd.youtube".equals(scheme)){
				
				this.launchIntent(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri,5383), R.string.no_app_found_to_open_url);
				return true;
				
			}else if(externalHandling){
				Uri externalUri = null;
				try{
					if(UriUtils.isWebUri(uri)){
						lastUrl = url;
						return false;
					}

					externalUri = IntentFactory.toExternalUri(uri);
					url = externalUri.toString();

					try {
						IntentUtils.openUrl(view.getContext(), url);
					}catch(ActivityNotFoundException exc){
						Toast.makeText(getApplicationContext(), 
								R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;

				}catch(Exception exc){

				}

				if(UriUtils.isWebUri(uri)){

					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}else{

					if(externalUri != null){
						Toast.makeText(getApplicationContext(), 
								getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;

					}else{
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					}
				}

			}else if("file:///android_asset/webkit/".equals(url)){
				
				return false;

			}else if("about:blank".equalsIgnoreCase(url)){
				
				Uri lastUri = Uri.parse(lastUrl);
				boolean handledScheme = false;
				
				if(lastUri != null){
					scheme = lastUri.getScheme();
					handledScheme = "mivorio".equals(scheme) || 
							"tel".equals(scheme) || 
							"mailto".equals(scheme) || 
							"geo".equals(scheme) || 
							"market".equals(scheme) || 
							"vnd.youtube".equals(scheme) || 
							"sms".equals(scheme) || 
							"smsto".equals(scheme);
				}
				
				if(handledScheme){
					
					this.handleUrlOverride(view, lastUri);
				}else{

					view.loadUrl(lastUrl);
				}

				return true;
				
			}else{

				lastUrl = url;
				return loadCallback;
			}
			
		}
		
		@Override
		public void onPageFinished(final WebView view, final String url) {

			// Clears the flag that onCreateOptionsMenu checks, then collapses the refresh action
			// that onPageStarted expanded.
			loading = false;

			if(refreshItem != null){
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			
			CookieSyncManager.getInstance().sync();

			// Dropping history after the blank error page stops Back from returning to it.
			if(url.equals("about:blank"))
				view.clearHistory();

		}
		
		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			// about:blank is the error placeholder, so it must not overwrite the page URL that
			// Retry and refresh use.
			if(!url.equals("about:blank"))
				currentUrl = url;

			loading = true;
			refreshMenuIcon();
		}

		/**
		 * Returning true tells the WebView the app has handled the renderer loss. The view is
		 * detached, destroyed and nulled, and the null checks elsewhere then skip it.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {

			if(webView != null){
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;

			}

			return true;
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final
		String failingUrl) {

			handleLoadError(view, failingUrl);
		}

		@Override
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

			int code = error.getErrorCode();
			String failingUrl = request.getUrl().toString();
			handleLoadError(view, failingUrl);
		}

		/**
		 * Only a failure of the main page, whose URL equals currentUrl, shows the blank page and
		 * dialog; failed subresources with other URLs are ignored.
		 */
		private void handleLoadError(final WebView view, String failingUrl) {
			// Handle the error
			if(currentUrl != null && currentUrl.equals(failingUrl)){
				view.loadUrl("about:blank");

				// Showing a dialog while paused or finishing could target a window that is no
				// longer usable, so the error is then silent apart from the blank page.
				if(resumed && !isFinishing()){
					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66744.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//Retry
							if(currentUrl != null)
								view.loadUrl(currentUrl);
						}});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							//Cancel
							dialog.dismiss();
						}});
					android.support.v7.app.AlertDialog alert = builder.create();
					alert.show();
				}
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}
		
		/**
		 * Starts an activity for the action and URI and records the URI as lastUrl first. Any
		 * exception gives false and, when a resource id other than 0 is given, a toast.
		 */
		private boolean launchIntent(final String action, final Uri uri, int toastWrongResid){
			
			lastUrl = uri.toString();
			
			try{
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
					
			}catch(Exception exc){
				if(toastWrongResid != 0)
					Toast.makeText(getApplicationContext(), toastWrongResid, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

			// A null or empty URL is swallowed rather than loaded.
			if(url == null || url.equals("")){

				lastUrl = url;
				return true;

			}else{
				return handleUrlOverride(view, Uri.parse(url));
			}
						
		}

		@Override
		@TargetApi(24)
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return handleUrlOverride(view, request.getUrl());
		}

		/**
		 * Like launchIntent, but IntentUtils builds the intent from the URI and scheme, and
		 * failure always shows the generic no-app toast.
		 */
		private boolean launchExternalUri(final Uri uri, final String scheme){
			
			lastUrl = uri.toString();
			
			try{
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
			
				return true;
				
			}catch(Exception exc){		
				Toast.makeText(getApplicationContext(), 
						R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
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
	public void onPause() {
		super.onPause();
		
		// Lets the WebView pause its own work while the activity is hidden.
		callWebViewMethod("onPause");

		CookieSyncManager.getInstance().stopSync();
		
		// Cleared after the pause work so that error dialogs stop from this point on.
		this.resumed = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		callWebViewMethod("onResume");

		CookieSyncManager.getInstance().startSync();
		
		this.resumed = true;
	}
	
	@Override
	public void onDestroy() {
		// Destroyed before super.onDestroy and nulled so later callbacks see no view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
    }
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	WebView webView;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate, which is used only when no valid asset page extra
		// is given.
		if(webView != null)
			webView.saveState(outState);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks the WebView's history first and leaves the activity only when there is
	    // nothing to go back to.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
	        webView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDelayedAdLoad(){
		super.onDelayedAdLoad();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// A page may start loading before the menu exists, so the action is expanded here in that
		// case.
		if(loading)
			refreshMenuIcon();

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Expands the refresh action while a page loads; onPageFinished collapses it again.
	 */
	protected final void refreshMenuIcon(){
		if(refreshItem != null){
				android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		if (item.getItemId() == R.id.refresh) {
			if(webView != null){
				// Loading currentUrl, rather than calling reload(), returns from the about:blank
				// error page to the page that failed.
				if(currentUrl != null)
					webView.loadUrl(currentUrl);
				else
					webView.reload();
			}

		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
}
