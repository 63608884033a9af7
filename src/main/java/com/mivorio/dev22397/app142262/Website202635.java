/*
 * Hosts one WebView screen that loads either a bundled asset page named by an intent extra or a
 * default URL from resources, and sends some links to other apps. PageClient checks each
 * navigation in handleUrl and keeps the last URL it saw, so a later about:blank navigation can
 * replay it. Page start and finish set pageLoading and expand or collapse the refresh menu item.
 * ChromeClient answers geolocation prompts and keeps the WebView callback in fields until
 * onRequestPermissionsResult resolves it. Load errors for the current page swap in about:blank
 * and, while the screen is resumed and not finishing, offer a retry dialog.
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

public class Website202635 extends MivorioActivity {

    /**
     * Shared by all instances; isParentReachable passes it this activity and the key "material".
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

	/**
	 * -1 marks an unresolved index; onCreate asks AppHelper only while the field still holds -1.
	 */
	int activityIndex = -1;  
	
	WebView webView;
	/**
	 * Set true in onResume and false in onPause; showConnectionError reads it to skip the retry
	 * dialog when the screen is not in the foreground.
	 */
	private boolean isResumed;
	
	/**
	 * Last non-blank URL a page started loading; refresh and retry reload it, and
	 * showConnectionError only reacts to errors for this URL.
	 */
	private String currentUrl;
	private int pendingId = -1;
	/**
	 * When true, sms and smsto links skip their own branch in handleUrl and reach the generic
	 * branch, which hands non-web links to external apps.
	 */
	private boolean handleAllLinks = false;
	/**
	 * True from onPageStarted until onPageFinished, so onCreateOptionsMenu can restore the loading
	 * indicator when the menu is built during a load.
	 */
	private boolean pageLoading = false;
	/**
	 * When false, onCreate leaves WebView geolocation off and ChromeClient denies every location
	 * prompt.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives the built-in zoom, zoom support, overview mode and wide viewport settings together in
	 * onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Held from a permission request until its result; onRequestPermissionsResult invokes it and
	 * then clears both pending fields.
	 */
	private GeolocationPermissions.Callback pendingLocationCallback = null;
	private String pendingLocationOrigin = null;
	/**
	 * Both permissions are requested together under request code 1, the code that
	 * onRequestPermissionsResult matches.
	 */
	private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }; 
	
	public Website202635() {
		
	}
    /**
     * Looks up a public no-argument WebView method by name and invokes it, silently ignoring a
     * missing method or one that throws; does nothing once webView has been destroyed and set to
     * null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
                // ignore
            } catch (IllegalAccessException e) {
                // ignore
            } catch (InvocationTargetException e) {
                // ignore
            }
        }
    }
    
	
	final class ChromeClient extends WebChromeClient {
		/**
		 * Grants at once only when geolocation is enabled and both fine and coarse permission are
		 * held. If either is missing, it stores the callback and origin, then shows a rationale
		 * dialog or requests the permissions directly, and returns; the answer comes later through
		 * the dialog or onRequestPermissionsResult. The false last argument means the decision is
		 * not retained.
		 */
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				final String permission = Manifest.permission.ACCESS_FINE_LOCATION;
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website202635.this, permission) !=
						PackageManager.PERMISSION_GRANTED || 
						android.support.v4.content.ContextCompat.checkSelfPermission(Website202635.this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
					// Stored before any prompt because the dialog listeners and
					// onRequestPermissionsResult read these fields, not the local callback.
					pendingLocationCallback = callback;
					pendingLocationOrigin = origin;
						
					if (ActivityCompat.shouldShowRequestPermissionRationale(Website202635.this, permission) || 
						ActivityCompat.shouldShowRequestPermissionRationale(Website202635.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE : 
										// The result comes back through onRequestPermissionsResult
										// with request code 1.
										ActivityCompat.requestPermissions(Website202635.this, locationPermissions, 1);
										break;
									case DialogInterface.BUTTON_NEGATIVE : 
										pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
										break;
									default :
										// do nothing
								}
							}
						};
						
						android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(Website202635.this);
						adb.setMessage(message);
						adb.setPositiveButton(android.R.string.ok, listener);
						adb.setNegativeButton(android.R.string.cancel, listener);
						// Dismissing the dialog without a button denies too, so the page still
						// gets an answer.
						adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
							}
						});
						
						adb.create().show();
						
					} else {
						ActivityCompat.requestPermissions(Website202635.this, locationPermissions, 1);
					}

					return;
				} 
				
				callback.invoke(origin, true, false);
			} else {
				callback.invoke(origin, false, false);
			}
		}
		
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			  // Each time the quota is exceeded it is raised to twice the estimated size, for
			  // example an estimate of 5 MB gives a 10 MB quota.
			  quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
	    }
	};
	
	final class PageClient extends WebViewClient
	{
		/**
		 * Last URL handled or handed off, recorded even when launching an app fails; an
		 * about:blank navigation dispatches it again.
		 */
		String lastUrl = "";
		
		/**
		 * Builds the intent through IntentUtils for this scheme and starts it. Any exception,
		 * including no matching app, turns into a toast and a false result.
		 */
		private boolean launchIntent(Uri uri, String scheme) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = IntentUtils.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		/**
		 * Like launchIntent, but with an explicit action; a messageId of 0 suppresses the failure
		 * toast.
		 */
		private boolean launchActionForUri(String action, Uri uri, int messageId) {
			lastUrl = uri.toString();
			
			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception ex) {
				if (messageId != 0) {
					Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
				}
				
				return false;
			}
		}
		
		/**
		 * Returns true when the WebView must not load the URI itself, because it was handed off or
		 * swallowed, and false to let the WebView load it. Branches are tried in order: app links,
		 * tel, sms/smsto (only while handleAllLinks is false), mailto, geo, market, vnd.youtube,
		 * the generic handleAllLinks branch, the internal asset URL, and the about:blank replay.
		 * For example, geo:0,0 reaches the geo branch and returns true whether or not a map app
		 * opens.
		 */
		private boolean handleUrl(WebView view, final Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// A failure only shows a toast; true is still returned so the WebView never loads the
			// app link.
			if (UriUtils.isAppLink(uri)) {
				if (!IntentUtils.openAppLink(Website202635.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) { 
				// The number goes through IntentFactory before dialing; the launch result is
				// ignored and true is returned.
				String number = UriUtils.getPhoneNumber(uri);

				launchActionForUri(Intent.ACTION_DIAL, IntentFactory.createUri(number, 5432), 
						R.string.dialer_not_available);
					
				return true;
			} else if (!handleAllLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntent(IntentFactory.prepareUri(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchActionForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), 
						R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchActionForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5418), 
						R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchActionForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5432),  
							R.string.no_app_found_to_open_market_link);

				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchActionForUri(Intent.ACTION_VIEW, IntentFactory.prepareUri(uri, 5383),  
							R.string.no_app_found_to_open_url);

				return true;
			} else if (handleAllLinks) {
				Uri externalUri = null;
				String externalUrl = null;
				
				try {
					if (!UriUtils.isWebUri(uri)) {
						externalUri = IntentFactory.toExternalUri(uri);
					
						externalUrl = externalUri.toString();
					} else {
						lastUrl = url;
						return false;
					}
					
					try {
						// ActivityNotFoundException is caught here so that it only shows a toast;
						// lastUrl is still updated below.
						IntentUtils.openUrl(view.getContext(), externalUrl);
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					
					lastUrl = externalUrl;
					return true;
				} catch (Exception ex) {
					if (UriUtils.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = url;
						return true;
					}
					
					if (externalUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
						return true;
					}
					
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
					lastUrl = url;
					return true;
				}
			} else if ("file:///android_asset/webkit/".equals(url)) {
				// internal uri
				return false;
			} else if ("about:blank".equalsIgnoreCase(url)) {
				// Replays the last URL: a scheme from this method's own list goes through
				// handleUrl again, and anything else is loaded into the WebView.
				Uri lastUri = Uri.parse(lastUrl);
				boolean isRecognized = lastUri != null;
				
				if (isRecognized) {
					scheme = lastUri.getScheme();
					isRecognized = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || 
							"geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || 
							"smsto".equals(scheme);
					
				}
				
				if (isRecognized) {
					// The replayed URI's scheme is never about, so this recursion cannot come back
					// to this branch.
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				
				return true;
			}
			
			// Any URI not matched above, such as plain http or https, is recorded and loaded by
			// the WebView.
			lastUrl = url;
			
			return false;
		}
		
		public void onLoadResource(WebView view, String url) {
		}
		
		/**
		 * Ends the loading state, collapses the refresh indicator and flushes cookies. Clearing
		 * history once about:blank finishes means Back cannot return to the blank placeholder or
		 * to the pages before it.
		 */
		public void onPageFinished(WebView view, String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			
			CookieSyncManager.getInstance().sync();
			
			if (url.equals("about:blank")) 
			{
				view.clearHistory();
			} 
		}
		
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is kept out of currentUrl so that refresh and retry after an error load
			// the failed page, not the blank one.
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			
			pageLoading = true;
			showLoadingIndicator();
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Both error callbacks go to showConnectionError, which ignores failures whose URL
			// differs from currentUrl.
			showConnectionError(view, failingUrl);
		}
		
		@TargetApi(24)
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			
			showConnectionError(view, request.getUrl().toString());
		}
		
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is swallowed by returning true, and the value is recorded as
			// lastUrl.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			}
		
			Uri uri = Uri.parse(url);
			return handleUrl(view, uri);
		}
		
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After a renderer crash the view is detached, destroyed and set to null; returning
			// true reports the crash as handled. Later code that touches webView (refresh, back,
			// pause, resume, save and destroy) checks it for null first.
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			
			return true;
		}
		
		@TargetApi(24) 
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			
			return handleUrl(view, uri);
		}
		
		/**
		 * Only failures of the current main URL count. About:blank is loaded first to hide the
		 * error page; onPageStarted then leaves currentUrl unchanged, so Retry reloads the page
		 * that failed.
		 */
		private void showConnectionError(final WebView view, final String failingUrl) {
			if (currentUrl == null || !currentUrl.equals(failingUrl)) {
				// only handle failures if the current url is handling this url
				return;
			}
			
			view.loadUrl("about:blank");
			
			if (!isResumed) {
				return;
			}
			
			if (isFinishing()) {
				// app is exiting or already finished, don't show the dialog
				return;
			}
			
			android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website202635.this);
			builder.setTitle("No Internet connection");
			builder.setMessage("Please check your connection and try again.");
			builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (currentUrl != null) {
						view.loadUrl(currentUrl);
					}
				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show();
		}
	};

	
	/**
	 * Does nothing before the menu exists; onCreateOptionsMenu covers that case by checking
	 * pageLoading.
	 */
	protected final void showLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}	
	}
	MenuItem refreshItem;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website202635_activity_title);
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

		// -1 means the activity index is not yet resolved.
		if (activityIndex == -1) {
			// Resolved once per instance, after super.onCreate.
			activityIndex = AppHelper.getActivityIndex(this);
		}

		setToolbarTitle(R.string.Website202635_activity_title);

		// Must run before the CookieSyncManager.getInstance calls in onPageFinished, onResume and
		// onPause.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new PageClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
        
        if (Build.VERSION.SDK_INT > 7) {  
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        
        // For a download, it first tries an app for the URL and its MIME type, then a generic open
        // of the URL, then shows a toast.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
		
 		if (intent != null) {
 			page = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
 		}

 		if (page != null && !page.equals("")) {
 			String url = "file:///android_asset/Website202635" + page;
		
			webView.loadUrl(url);
 		} else {
 	        // Saved state is restored only when no page extra is given, and the early return keeps
 	        // the default URL from loading over it.
 	        if (savedInstanceState != null) {
 	        	this.webView.restoreState(savedInstanceState);
 	            return;
 	        }
 	        
 	        webView.loadUrl(getString(R.string.Website202635_webview_content));
 		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);

		// Cached so the page callbacks can expand and collapse this item's action view.
		refreshItem = menu.findItem(R.id.refresh);
		
		if (pageLoading) {
			showLoadingIndicator();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only without history, or once the view is gone,
		// does it fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	
	/**
	 * Refresh loads currentUrl instead of calling reload, so that after an error, while the
	 * WebView shows about:blank, the failed page is fetched again; reload is used only before any
	 * page has started.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.refresh) {
			return super.onOptionsItemSelected(item);
		}
		
		if (webView != null) {
			if (currentUrl != null) {
				webView.loadUrl(currentUrl);
			} else {
				webView.reload();
			}
		} 
		
		return true;
	}
		

	@Override
	public void onPause() {
		super.onPause();
		
		invokeWebViewMethod("onPause"); 
		
		// Paired with startSync in onResume, so cookies are only synced while the screen is in the
		// foreground.
		CookieSyncManager.getInstance().stopSync();
		
		isResumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Handles only request code 1 while a location callback is pending. Access is allowed only
		// when there is at least one result and every result is granted: [GRANTED, DENIED] gives
		// false, and an empty array from an interrupted request also gives false.
		if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
			boolean allow = grantResults.length > 0;
			for (int result:grantResults) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					allow = false;
					break;
				}
			}
			
			pendingLocationCallback.invoke(pendingLocationOrigin, allow, false);
			// Cleared so that a later result with no new prompt goes to super instead.
			pendingLocationCallback = null;
			pendingLocationOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	
	
	@Override
	public void onResume() {
		super.onResume();
		
		invokeWebViewMethod("onResume"); 
		
		CookieSyncManager.getInstance().startSync();
		
		isResumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState);
		// Saves WebView state only while the view exists; a crashed renderer leaves it null.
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
		// The layout must contain webView1, which onCreate looks up and configures.
		setContentView(R.layout.webview_main);
	}
}
