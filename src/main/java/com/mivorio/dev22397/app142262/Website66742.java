/*
 * Shows web content in a WebView. The page comes from a bundled asset named by an intent extra,
 * from saved state, or from a URL in a string resource. AppWebViewClient sends every navigation
 * through handleUrl, which passes special schemes to other apps and records lastUrl so that a
 * later about:blank navigation can replay the last target. Load errors on the current page swap in
 * about:blank and offer a retry dialog. AppChromeClient answers geolocation prompts, parking the
 * callback and origin in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * resolves them under request code 1. Lifecycle methods pause and resume the WebView and cookie
 * sync, and the refresh item's action view stays expanded from page start to page finish.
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
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website66742 extends com.mivorio.dev22397.app142262.MivorioActivity {
	WebView webView;
	/**
	 * -1 means unset; onCreate replaces only that value and keeps any other preset index.
	 */
	int activityIndex = -1;
	MenuItem refreshItem;
	private int requestCode = -1;
	/**
	 * When true, non-web links are opened in other apps, and sms/smsto links skip their own branch
	 * and fall into the external branch of handleUrl.
	 */
	private boolean openExternally = false;
	/**
	 * Kept in step with onResume and onPause; handleLoadError shows its dialog only while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * True from onPageStarted to onPageFinished, so a menu created mid-load can restart the
	 * refresh animation.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = true;
	private boolean zoomEnabled = true;
	/**
	 * Held between the WebView prompt and the permission result; cleared once invoked so the
	 * callback is answered only once.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	/**
	 * Last page started other than about:blank, so after an error it still names the failed page
	 * for matching, retry and refresh.
	 */
	private String currentUrl;

	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	/**
	 * Static, so every instance of this activity shares it; isParentReachable is its only user
	 * here.
	 */
	private static MivorioActivity.ActivityHelper reachabilityChecker = new MivorioActivity.ActivityHelper();

	final class AppChromeClient extends android.webkit.WebChromeClient {

		/* (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onExceededDatabaseQuota(java.lang.String, java.lang.String, long, long, long, android.webkit.WebStorage.QuotaUpdater)
		 */
		@Override
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so a database estimated at 5 MB gets a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// With geolocation turned off, the origin is denied at once, and the third argument
			// false stops WebView from remembering the decision.
			if (!geolocationEnabled) {
				callback.invoke(origin, false, false);
				return;
			}

			// Only when both fine and coarse location are already granted is the origin allowed
			// without asking.
			if (ContextCompat.checkSelfPermission(Website66742.this,
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Website66742.this,
					Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				callback.invoke(origin, true, false);
				return;
			}

			// Stored before any dialog or request so that onRequestPermissionsResult or the dialog
			// buttons can answer the same callback later.
			Website66742.this.pendingGeoCallback = callback;
			Website66742.this.pendingGeoOrigin = origin;

			// If the user denied before, a rationale dialog comes first, and OK leads to the
			// system request.
			if (ActivityCompat.shouldShowRequestPermissionRationale(Website66742.this,
					Manifest.permission.ACCESS_FINE_LOCATION) ||
					ActivityCompat.shouldShowRequestPermissionRationale(Website66742.this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								Website66742.this.pendingGeoCallback.invoke(Website66742.this.pendingGeoOrigin, false, false);
								break;

							case DialogInterface.BUTTON_POSITIVE:
								// Request code 1 must match the check in
								// onRequestPermissionsResult, or the pending callback is never
								// answered.
								ActivityCompat.requestPermissions(Website66742.this, Website66742.locationPermissions,
										1);
								break;
						}
					}
				};

				String message = getString(R.string.location_permission_request);
				new android.support.v7.app.AlertDialog.Builder(Website66742.this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Dismissing the dialog by back or an outside tap denies, just as
								// Cancel does.
								Website66742.this.pendingGeoCallback.invoke(Website66742.this.pendingGeoOrigin, false, false);
							}
						})
						.create()
						.show();
				return;
			}

			// No rationale is needed, so the system permission request is made directly.
			ActivityCompat.requestPermissions(Website66742.this, Website66742.locationPermissions,
					1);
		}
	}

	final class AppWebViewClient extends android.webkit.WebViewClient {
		String lastUrl = "";

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Detaches and destroys the crashed WebView and nulls the field; the other users of
			// webView check for null. Returning true reports the crash as handled so the app
			// process is not killed.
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
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();

			// Both error overloads end in handleLoadError, which acts only when the failing URL is
			// the current page.
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed so WebView does not load it, and it is still
			// recorded as lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}

		/**
		 * Records lastUrl before trying, so an about:blank replay can find it. Any exception from
		 * building or starting the intent shows a toast. Returns true only if startActivity did
		 * not throw.
		 */
		private boolean startExternalIntent(Uri uri, String scheme) {
			boolean found = false;
			lastUrl = uri.toString();

			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				found = true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
			}

			return found;
		}

		/**
		 * An errorMessage of 0 suppresses the toast when no activity handles the intent.
		 */
		private boolean launchIntentAction(String action, Uri uri, int errorMessage) {
			boolean found = false;
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				found = true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}

			return found;
		}

		/**
		 * Returns true when WebView must not load the URI itself. The order is app links, then
		 * fixed schemes, then external mode, then the asset and about:blank cases; anything left
		 * over loads in place and becomes lastUrl.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean handledScheme;
			boolean overrideUrl = false;

			String scheme = uri.getScheme();
			String url = uri.toString();

			if (UriUtils.isAppLink(uri)) {
				if (!IntentUtils.openAppLink(Website66742.this, uri))
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();

				lastUrl = uri.toString();
				return true;
			}

			// Special scheme handling
			if ("tel".equals(scheme)) {
				// tel links are rewritten by toDialUri and opened with ACTION_DIAL, so the dialer
				// opens with the number and nothing is called.
				launchIntentAction(Intent.ACTION_DIAL, IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432), R.string.dialer_not_available);
				overrideUrl = true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				startExternalIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				overrideUrl = true;
			} else if ("mailto".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_email_clients_configured);
				overrideUrl = true;
			} else if ("geo".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), R.string.no_app_found_to_open_map_location);
				overrideUrl = true;
			} else if ("market".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432), R.string.no_app_found_to_open_market_link);
				overrideUrl = true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentAction(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383), R.string.no_app_found_to_open_url);
				overrideUrl = true;
			} else if (openExternally) {
				Uri externalUri = null;

				// Even in external mode, web URIs keep loading inside the WebView.
				if (UriUtils.isWebUri(uri)) {
					lastUrl = url;
					return false;
				}

				boolean opened = false;
				try {
					// If toExternalUri or openUrl throws anything other than
					// ActivityNotFoundException, opened stays false and the fallback toast below
					// runs. ActivityNotFoundException has its own toast and still counts as
					// opened.
					externalUri = IntentFactory.toExternalUri(uri);
					lastUrl = externalUri.toString();

					try {
						IntentUtils.openUrl(view.getContext(), lastUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}

					opened = true;
				} catch (Exception ex) {
					// reported by the failure toast below
				}

				if (!opened) {
					String message;
					if (UriUtils.isWebUri(uri)) {
						message = getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri)));
					} else if (externalUri != null) {
						lastUrl = externalUri.toString();
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						return true;
					} else {
						message = getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri));
					}

					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					lastUrl = url;
				}

				overrideUrl = true;
			} else if ("file:///android_asset/webkit/".equals(url)) {
				overrideUrl = false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				uri = Uri.parse(lastUrl);
				handledScheme = false;

				if (uri != null) {
					scheme = uri.getScheme();

					if ("mivorio".equals(scheme) || "tel".equals(scheme) ||
							"mailto".equals(scheme) || "geo".equals(scheme) ||
							"market".equals(scheme) || "vnd.youtube".equals(scheme) ||
							"sms".equals(scheme) || "smsto".equals(scheme)) {
						handledScheme = true;
					}
				}

				// Try and trigger the intent that we were originally going to
				if (handledScheme) {
					handleUrl(view, uri);
				} else {
					view.loadUrl(lastUrl);
				}

				overrideUrl = true;
			} else {
				overrideUrl = false;
				lastUrl = url;
			}

			return overrideUrl;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			// Collapses the refresh action view that onPageStarted expanded.
			if (refreshItem != null)
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

			// Writes cookies set during the page load to storage.
			CookieSyncManager.getInstance().sync();

			if (url.equals("about:blank")) {
				// Clears the back stack after the error page, so canGoBack in onKeyDown is false
				// and back leaves the activity instead of stepping through old entries.
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Skipping about:blank keeps currentUrl on the failed page while the error page loads.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}

			loading = true;
			startRefreshAnimation();
		}

		private void handleLoadError(final WebView view, String url) {
			// Errors for other URLs, such as subresources, are ignored; only a failure of the
			// current page replaces it with about:blank.
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank");

				// Are we being dismissed from screen?
				if (!resumed || isFinishing()) {
					return;
				}

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66742.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (currentUrl != null) {
							// Retry reloads the page recorded in currentUrl, because the WebView
							// itself now shows about:blank.
							view.loadUrl(currentUrl);
						}
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	protected final void startRefreshAnimation() {
		if (refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}

	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing or failing
	 * method is silently ignored, and nothing happens while webView is null.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException ex) {}
			catch (IllegalAccessException ex) {}
			catch (InvocationTargetException ex) {}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		// Cookie syncing stops while paused; onResume starts it again.
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results for other request codes, or with no pending prompt, go to the superclass.
		if (requestCode != 1 ||
				pendingGeoCallback == null || pendingGeoOrigin == null) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		boolean allow = false;
		// Allows only when the result array is non-empty and every entry is granted; an empty
		// array, as from an interrupted request, denies.
		if (grantResults.length > 0) {
			allow = true;
			for (int result : grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allow = false;
					break;
				}
			}
		}

		pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);
		pendingGeoCallback = null;
		pendingGeoOrigin = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A preset activityIndex is kept. Only the default -1 is replaced.
		if (activityIndex == -1) {
			activityIndex = com.mivorio.dev22397.app142262.AppHelper.getActivityIndex(this);
		}

		setToolbarTitle(R.string.Website66742_activity_title);
		
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new AppChromeClient());

		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new AppWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web databases are stored under the app's private databases directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On Lollipop and later, mixed content uses compatibility mode and third-party cookies
			// are accepted for this WebView.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);		
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// A single zoomEnabled flag controls pinch zoom, overview mode and wide viewport, while
		// the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);

		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);


		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// A download is first offered to any app that views the MIME type. If none exists,
				// the URL is opened by openUrl, and only if that also fails is a toast shown.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				}
				catch (ActivityNotFoundException e) {
					try {
						IntentUtils.openUrl(webView.getContext(), url);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String startingPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			startingPage = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
		}

		if (startingPage != null && !startingPage.equals("")) {
			String assetUrl = "file:///android_asset/" + "Website".concat("66742") + startingPage;				
			webView.loadUrl(assetUrl);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website66742_webview_content));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first and reaches the activity only when there is
		// no history.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()){
			webView.goBack();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Saves the WebView's history so onCreate can restore it when no starting-page extra
			// is given.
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before the superclass teardown and nulled so later null
			// checks skip it.
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					if (currentUrl != null) {
						// Loads currentUrl instead of reloading, because after an error the
						// WebView shows about:blank and a reload would reload the blank page.
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				
				return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// The menu may be created after a load has started, so the animation is restarted here.
		if (loading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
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
	protected boolean isParentReachable() {
		// Reachability is checked through the shared static helper with the key "material".
		return reachabilityChecker.isReachable(this, "material");
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website66742_activity_title);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		// The layout must supply R.id.webView1, which onCreate looks up and casts to WebView.
		setContentView(R.layout.webview_main);
	}
}
