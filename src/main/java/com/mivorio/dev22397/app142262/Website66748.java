/*
 * Hosts a WebView screen that loads a bundled asset page, a saved state or a URL from a string
 * resource, and decides for each navigation whether the WebView loads a link itself or hands it to
 * another app through intents. PageClient routes URLs by scheme and keeps two pieces of state:
 * lastUrl, the last URL handled or handed off, and reloadUrl, the last real page started. When
 * that page fails to load, PageClient swaps in about:blank and offers a retry. ChromeClient
 * answers geolocation prompts, parking the callback and origin in fields until
 * onRequestPermissionsResult delivers the outcome. The lifecycle methods forward pause and resume
 * to the WebView, drive cookie syncing and maintain the resumed flag that gates dialogs.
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

public class Website66748 extends MivorioActivity
{
	/**
	 * -1 means not yet assigned; onCreate fills it only while it still holds -1.
	 */
	int activityIndex = -1;
	/**
	 * URL of the last started page other than about:blank. The refresh item and the retry dialog
	 * load it, and showOfflineDialog compares failing URLs against it so that only errors for this
	 * page react.
	 */
	private String reloadUrl;
	/**
	 * True between onResume and onPause; showOfflineDialog skips its dialog when this is false.
	 */
	private boolean resumed;
	MenuItem refreshItem;
	/**
	 * Set in onPageStarted and cleared in onPageFinished, so onCreateOptionsMenu can expand the
	 * refresh item if the menu is built while a page is still loading.
	 */
	private boolean loading = false;
	/**
	 * When true, sms and smsto links skip their own branch in handleUrl, and non-web links not
	 * matched earlier are converted by IntentFactory.toExternalUri and opened outside the app.
	 */
	private boolean externalIntents = false;
	/**
	 * While false, ChromeClient denies every geolocation prompt and onCreate leaves WebView
	 * geolocation off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives five zoom and viewport settings together in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Request code for the location permission request; onRequestPermissionsResult answers only
	 * this code.
	 */
	private final static int LOCATION_PERMISSIONS_AND_LISTENERS = 1;
	private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
	/**
	 * Callback and origin of a geolocation prompt that is waiting on a runtime permission request;
	 * onRequestPermissionsResult clears both once it has answered.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;

	// ====================================================================
	WebView webView;

	final class ChromeClient extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Grants twice the estimated size, whatever quota was requested: an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
		}

		/**
		 * Answers at once when geolocation is off (deny) or both location permissions are already
		 * held (allow). Otherwise it stores the callback and leaves the answer to a rationale
		 * dialog or to onRequestPermissionsResult.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
		{
			boolean allow = false;
			if(geolocationEnabled)
			{
				if(ContextCompat.checkSelfPermission(Website66748.this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(Website66748.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
				{
					allow = true;
				}
				else
				{
					// Stored before the request so that the dialog listeners and
					// onRequestPermissionsResult can answer this prompt later. A newer prompt
					// overwrites an older unanswered one.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
					// When the system advises explaining either permission, a dialog explains
					// first: OK requests both permissions, while Cancel or dismissing the dialog
					// denies the origin.
					if(ActivityCompat.shouldShowRequestPermissionRationale(Website66748.this,Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website66748.this,Manifest.permission.ACCESS_COARSE_LOCATION))
					{
						final String permissionRationale = getString(R.string.location_permission_request);
						final DialogInterface.OnClickListener locationListener = new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,int which)
							{
								switch (which)
								{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Website66748.this, locationPermissions,LOCATION_PERMISSIONS_AND_LISTENERS);
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										pendingLocationCallback.invoke(pendingLocationOrigin,false,false);
										break;
								}
							}
						};

						final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								pendingLocationCallback.invoke(pendingLocationOrigin,false,false);
							}
						};

						final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66748.this);
						builder.setMessage(permissionRationale);
						builder.setPositiveButton(android.R.string.ok, locationListener);
						builder.setNegativeButton(android.R.string.cancel, locationListener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();
						// Returning skips the invoke at the end, because the answer comes later
						// from the dialog or the permission result.
						return;
					}
					else
					{
						ActivityCompat.requestPermissions(Website66748.this,locationPermissions,LOCATION_PERMISSIONS_AND_LISTENERS);
						return;
					}
				}
			}
			// The last argument false means the decision is not retained, so the page is asked
			// again the next time.
			callback.invoke(origin,allow,false);
		}
	}

	// ====================================================================

	final class PageClient extends WebViewClient
	{
		/**
		 * Starts empty; an about:blank navigation in handleUrl replays it.
		 */
		String lastUrl = "";

		/**
		 * Sets lastUrl before trying, so it is updated even when no app handles the intent. On any
		 * exception it returns false and shows the given message, except when errorMessageId is 0.
		 */
		private boolean launchIntent(String intentName,Uri uri,int errorMessageId)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = new Intent(intentName,uri);
				startActivity(intent);
				return true;
			}
			catch (Exception e)
			{
				if(errorMessageId != 0)
				{
					Toast.makeText(getApplicationContext(),errorMessageId,Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		/**
		 * Like launchIntent, but IntentUtils builds the intent from the scheme, and failures
		 * always show the generic no-app message.
		 */
		private boolean launchUri(Uri uri,String scheme)
		{
			lastUrl = uri.toString();
			try
			{
				Intent intent = IntentUtils.createIntent(uri,scheme);
				startActivity(intent);
				return true;
			}
			catch(Exception e)
			{
				Toast.makeText(getApplicationContext(),R.string.no_app_found_to_open_url,Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request)
		{
			// On newer API levels this overload receives the request object and forwards its Uri
			// to the same routing.
			return handleUrl(view,request.getUrl());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Null or empty URLs are swallowed: returning true keeps the WebView from loading
			// them.
			if(url == null || url.equals(""))
			{
				lastUrl = url;
				return true;
			}

			Uri uri = Uri.parse(url);
			return handleUrl(view,uri);
		}

		/**
		 * Returns true when the app has consumed the URL and the WebView must not load it, and
		 * false to let the WebView load it. Branches are tested in order: app links, tel,
		 * sms/smsto (only when externalIntents is off), mailto, geo, market, vnd.youtube, then
		 * either the external-intent fallback or loading in the WebView.
		 */
		private boolean handleUrl(WebView view,Uri uri)
		{
			String scheme = uri.getScheme();
			String url = uri.toString();
			if(UriUtils.isAppLink(uri))
			{
				if(!IntentUtils.openAppLink(Website66748.this,uri))
				{
					Toast.makeText(getApplicationContext(),getString(R.string.failed_to_open_url,UriUtils.getDisplayUrl(uri)),Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			}
			else if("tel".equals(scheme))
			{
				// A tel link is converted to a dial URI, so the dialer opens with the number
				// rather than placing a call.
				uri = IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432);
				launchIntent(Intent.ACTION_DIAL,uri,R.string.dialer_not_available);
				return true;
			}
			else if(!externalIntents && ("sms".equals(scheme) || "smsto".equals(scheme)))
			{
				uri = IntentFactory.prepareUri(uri, 5432);
				launchUri(uri,scheme);
				return true;
			}
			else if("mailto".equals(scheme))
			{
				uri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW,uri,R.string.no_email_clients_configured);
				return true;
			}
			else if("geo".equals(scheme))
			{
				uri = IntentFactory.prepareUri(uri, 5418);
				launchIntent(Intent.ACTION_VIEW,uri,R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if("market".equals(scheme))
			{
				uri = IntentFactory.prepareUri(uri, 5432);
				launchIntent(Intent.ACTION_VIEW,uri,R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if("vnd.youtube".equals(scheme))
			{
				uri = IntentFactory.prepareUri(uri, 5383);
				launchIntent(Intent.ACTION_VIEW,uri,R.string.no_app_found_to_open_url);
				return true;
			}
			else if(externalIntents)
			{
				Uri externalUri = null;
				String externalUrl = null;
				try
				{
					// Links that UriUtils.isWebUri accepts stay in the WebView even when external
					// intents are on.
					if(UriUtils.isWebUri(uri))
					{
						// External intents are enabled, but this link is loaded by the WebView itself.
						lastUrl = url;
						return false;
					}

					externalUri = IntentFactory.toExternalUri(uri);
					externalUrl = externalUri.toString();

					// Open the resource in the external browser
					try
					{
						// Only ActivityNotFoundException is caught here; any other exception from
						// the open call reaches the outer catch below.
						IntentUtils.openUrl(view.getContext(), externalUrl);
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = externalUrl;
					return true;
				}
				catch(Exception ex)
				{
					// For other failures, the message is built from whichever URI is known. Only
					// when externalUri was already computed does lastUrl take the external form.
					if(UriUtils.isWebUri(uri))
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
					}
					else if(externalUri != null)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					}
					else
					{
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				}
			}
			else
			{
				// Launch app links in the webview
				if("file:///android_asset/webkit/".equals(url))
				{
					// This asset base URL is always loaded in place.
					return false;
				}
				else if("about:blank".equalsIgnoreCase(url))
				{
					// about:blank is not loaded; the previous target is replayed instead. For the
					// listed schemes handleUrl runs again, so a prior mailto link reopens the mail
					// app; otherwise the WebView reloads lastUrl.
					final Uri lastUri = Uri.parse(lastUrl);
					boolean handledScheme = false;
					if(lastUri != null)
					{
						final String lastScheme = lastUri.getScheme();
						if("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) ||
								"market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) ||
								"sms".equals(lastScheme) || "smsto".equals(lastScheme))
						{
							handledScheme = true;
						}
					}
					if(handledScheme)
					{
						handleUrl(view,lastUri);
					}
					else
					{
						view.loadUrl(lastUrl);
					}
					return true;
				}

				// Any other URL is recorded and left to the WebView.
				lastUrl = url;
				return false;
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url)
		{
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Reacts only to errors whose URL equals reloadUrl, so failed subresources with other URLs
		 * are ignored. The page becomes about:blank, and the dialog appears only while the
		 * activity is resumed and not finishing. Retry reloads reloadUrl, which onPageStarted
		 * leaves untouched for about:blank.
		 */
		private void showOfflineDialog(final WebView view, final String url)
		{
			if(reloadUrl == null || !reloadUrl.equals(url))
			{
				return;
			}
			view.loadUrl("about:blank");
			if(!resumed || isFinishing()) return;

			final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66748.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(reloadUrl != null)
					{
						view.loadUrl(reloadUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			builder.create().show();
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public void onReceivedError(WebView view,WebResourceRequest request,WebResourceError error)
		{
			error.getErrorCode();
			// Passes the failing request URL on, so the same reloadUrl check applies to both error
			// callbacks.
			showOfflineDialog(view,request.getUrl().toString());
		}

		@Override
		public void onReceivedError(final WebView view,int errorCode,String description,String failingUrl)
		{
			showOfflineDialog(view, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// about:blank is excluded so that the blank page shown after an error does not
			// overwrite the URL to retry.
			if(!url.equals("about:blank"))
			{
				reloadUrl = url;
			}

			loading = true;
			// Expands the refresh action view; onPageFinished collapses it again.
			updateRefreshItem();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			loading = false;
			if(refreshItem != null)
			{
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Writes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();

			if(url.equals("about:blank"))
			{
				// Clearing history on the blank page makes webView.canGoBack() false, so onKeyDown
				// passes the back key on to the activity.
				view.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
		}

		/**
		 * Returning true reports the crash as handled so the app process is not killed. webView is
		 * left null afterwards, which every later use of the field checks for.
		 */
		@Override
		public boolean onRenderProcessGone(WebView view,RenderProcessGoneDetail detail)
		{
			// The renderer is gone, so this WebView can no longer be used; release it
			if(webView != null)
			{
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			return true;
		}
	}

	// ====================================================================

	private void callWebViewMethod(String methodName)
	{
		if (webView != null)
		{
			try
			{
				final Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			}
			catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored)
			{
			}
		}
	}

	// ====================================================================

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The activity index is assigned once per activity instance.
		if(activityIndex == -1)
		{
			activityIndex = AppHelper.getActivityIndex(this);
		}

		setToolbarTitle(R.string.Website66748_activity_title);

		// The CookieSyncManager instance must exist before onResume, onPause and onPageFinished
		// call getInstance.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);

		// Geolocation is switched on in the WebView only when the flag is set; ChromeClient still
		// checks the runtime permissions.
		webView.setWebChromeClient(new ChromeClient());
		if(geolocationEnabled)
		{
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Database storage goes under the app's own databases folder, built from the package name.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);
		// Mixed content and third-party cookie settings are applied only on API 21 and up.
		if(Build.VERSION.SDK_INT >= 21)
		{
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView,true);
		}

		if(Build.VERSION.SDK_INT > 7)
		{
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		// Built-in zoom follows zoomEnabled, but the on-screen zoom buttons stay hidden.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Downloads are offered to an app that views the MIME type. If none exists, the URL is
		// opened through IntentUtils instead.
		webView.setDownloadListener(new DownloadListener()
		{
			public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength)
			{
				// Downloads are handed to an app that views the URL with its MIME type. If none
				// exists, IntentUtils.openUrl is tried, and only when that also fails does a toast
				// appear.
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri downloadUri = Uri.parse(url);
				i.setDataAndType(downloadUri, mimetype);
				try
				{
					startActivity(i);
				}
				catch(ActivityNotFoundException ex)
				{
					try
					{
						IntentUtils.openUrl(webView.getContext(), url);
					}
					catch (ActivityNotFoundException e2)
					{
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		String path = null;
		Intent intent = getIntent();
		if(intent != null)
		{
			path = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
		}

		if(path != null && !path.equals(""))
		{
			path = "file:///android_asset/Website66748" + path;
			webView.loadUrl(path);
		}
		else if(savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
			webView.loadUrl(getString(R.string.Website66748_webview_content));
		}
	}

	// ====================================================================

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.webview_main);
	}

	// ====================================================================

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	// ====================================================================

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	// ====================================================================

	@Override
	protected boolean isParentReachable()
	{
		return helper.isReachable(this, "material");
	}

	// ====================================================================

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	// ====================================================================

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	// ====================================================================

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Website";
	}

	// ====================================================================

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Website66748_activity_title);
	}

	// ====================================================================

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);
		// Kept so page callbacks can expand or collapse it; it is null until the menu has been
		// built.
		refreshItem = menu.findItem(R.id.refresh);
		if(loading)
		{
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected final void updateRefreshItem()
	{
		if(refreshItem != null)
		{
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	// ====================================================================

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int itemId = item.getItemId();
		// Refresh prefers reloadUrl, so after an error has swapped in about:blank it returns to
		// the failed page instead of reloading the blank one.
		if(itemId == R.id.refresh)
		{
			if (webView != null)
			{
				if(reloadUrl != null)
				{
					webView.loadUrl(reloadUrl);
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

	// ====================================================================

	@Override
	public void onBackPressed()
	{
		super.onBackPressed(); 
	}

	// ====================================================================

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
	}

	// ====================================================================

	@Override
	public void onStart()
	{
		super.onStart();
	}

	// ====================================================================

	@Override
	public void onResume()
	{
		super.onResume();
		// Forwards the lifecycle to the WebView through reflection, then resumes cookie syncing
		// and re-enables dialogs.
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	// ====================================================================

	@Override
	public void onPause()
	{
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	// ====================================================================

	@Override
	public void onStop()
	{
		super.onStop();
	}

	// ====================================================================

	@Override
	public void onDestroy()
	{
		// The WebView is destroyed and released before the superclass teardown.
		if (webView != null)
		{
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	// ====================================================================

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (webView != null)
		{
			// Pairs with restoreState in onCreate, which is used only when no navigation extra is
			// present.
			webView.saveState(outState);
		}
	}

	// ====================================================================

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView history first and falls through to the activity only when
		// none is left.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// ====================================================================

	@Override
	public void onRequestPermissionsResult(final int requestCode,final String[] permissions,final int[] grantResults)
	{
		// Answers only when a geolocation prompt is pending. An empty grantResults array counts as
		// denied, as does any single denial: results {GRANTED, DENIED} yield false.
		if ((requestCode == LOCATION_PERMISSIONS_AND_LISTENERS) && pendingLocationCallback != null && pendingLocationOrigin != null)
		{
			final boolean allGranted;
			if (grantResults.length > 0)
			{
				boolean granted = true;
				for (final int grantResult : grantResults)
				{
					if (grantResult != PackageManager.PERMISSION_GRANTED)
					{
						granted = false;
						break;
					}
				}
				allGranted = granted;
			}
			else
			{
				allGranted = false;
			}
			pendingLocationCallback.invoke(pendingLocationOrigin,allGranted,false);
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		}
		else
		{
			super.onRequestPermissionsResult(requestCode,permissions,grantResults);
		}
	}
}
