/*
 * Hosts a WebView screen that loads a bundled asset page named by an intent extra, a restored
 * WebView state, or a default URL from resources, and hands non-web links to other apps. onCreate
 * configures the WebView, and then two inner clients drive it. The chrome client answers database
 * quota and geolocation prompts. The view client tracks the current and last handled URLs, expands
 * or collapses the refresh action while pages load, and on a load error swaps in a blank page with
 * a retry dialog. A geolocation prompt is parked in two fields until onRequestPermissionsResult
 * answers it, and onDestroy or a renderer crash nulls the webView field, so later uses check it
 * for null.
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
import java.lang.reflect.Method;

public class Website66721 extends MivorioActivity
{
	/**
	 * -1 means the index is not yet known; onCreate asks AppHelper for it only while the field
	 * still holds -1.
	 */
	int activityIndex = -1;
	@SuppressWarnings("unused")
	private int pendingId = -1;	
	/**
	 * The last URL a page load started with, excluding about:blank; refresh and retry reload it,
	 * and handleLoadError reacts only to errors for this URL.
	 */
	private String currentUrl;	
	/**
	 * True between onResume and onPause; the error dialog is built only while this is true.
	 */
	private boolean isResumed;
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    /**
     * Both location permissions are always requested together with request code 1, the code
     * onRequestPermissionsResult checks for.
     */
    private static String []locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * While false, web links stay in the WebView and sms/smsto links go through launchUriIntent;
     * when true, the sms branch is skipped and every non-web URI is converted by IntentFactory and
     * opened outside.
     */
    private boolean useExternalHandler = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * created mid-load still shows the refresh item expanded.
     */
    private boolean isPageLoading = false;
    private boolean geolocationEnabled = true;
    private boolean zoomEnabled = true;
    
    /**
     * A geolocation prompt waiting for the runtime permission answer, with its origin; both are
     * set together and cleared together once the result arrives.
     */
    private GeolocationPermissions.Callback locationCallback = null;
    private String locationOrigin = null;
        
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(activityIndex == -1)
		{
			activityIndex = AppHelper.getActivityIndex(this);
		}
		
		setToolbarTitle(R.string.Website66721_activity_title);
						
	    // Creates the CookieSyncManager singleton that onResume, onPause and onPageFinished later
	    // fetch with getInstance.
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
	    // Points the WebView database at the app's own databases directory under its package name.
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
	    webView.getSettings().setDomStorageEnabled(true);
	    CookieManager.getInstance().setAcceptCookie(true);	
	    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
	    // Mixed-content mode and third-party cookie settings exist only from API 21, hence the
	    // version guard.
	    if (Build.VERSION.SDK_INT >= 21) {
	    	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	    }
	        
        if (Build.VERSION.SDK_INT > 7) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
                
        // All four zoom-related settings follow zoomEnabled, while the on-screen zoom buttons stay
        // hidden even when pinch zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
	    // Downloads are handed to another app. It first tries ACTION_VIEW with the URL and MIME
	    // type, then IntentUtils.openUrl, and only if both find no app does it show a toast.
	    webView.setDownloadListener(new DownloadListener() {
	
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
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
	    
	    String pageName = "";
	    Intent intent = getIntent();
	    if (intent != null) {
	    	pageName = intent.getStringExtra("com.mivorio.dev22397.app142262.NAVIGATION_PAGE");
	    }
	    
	    if (pageName != null && !pageName.equals("")) {
	    	String url = "file:///android_asset/Website66721" + pageName; 
	    	webView.loadUrl(url);
	    } else {	    
		    // Saved WebView state is used only when no page extra was given, so an explicit page
		    // always wins over a restored one.
		    if (savedInstanceState != null) {
		    	webView.restoreState(savedInstanceState);
		    } else {
		    	webView.loadUrl(getString(R.string.Website66721_webview_content));
		    }
	    }
	}
	WebView webView;
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
		
	//menu
	MenuItem refreshItem;

	/**
	 * Expands the refresh item's action view while a page loads; onPageFinished collapses it
	 * again. refreshItem stays null until the options menu has been created.
	 */
	final protected void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		
		if (isPageLoading) {
			updateRefreshItem();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh:

			// Loading currentUrl rather than reloading means that after an error replaced the page
			// with about:blank, the failed page is fetched again; reload is used only before any
			// page has started.
			if (webView!=null) {
				if (currentUrl != null) {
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Looks up a public no-argument WebView method by name through reflection and calls it,
	 * silently skipping lookup and invocation failures; onResume and onPause use it to pause and
	 * resume the WebView.
	 */
	private void callWebViewMethod(String name) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignore
            } catch (InvocationTargetException e) {
                // Ignore
            } catch (IllegalAccessException e) {
                // Ignore
            }
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		// Cookie syncing runs only while the activity is resumed and is stopped in onPause.
		CookieSyncManager.getInstance().startSync();
		isResumed = true;
	}
	@Override
	public void onPause() {
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();		
		isResumed = false;
	}
	@Override
	public void onDestroy() {
		// The WebView is destroyed before the superclass teardown, and the field is nulled so any
		// late callback or menu action sees null and does nothing.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Detect the back key press, and nagivate the web view
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
		{
			// Back first walks the WebView history; only when there is no page to go back to does
			// the key reach the superclass.
			webView.goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a request with code 1 while a prompt is pending is answered here; anything else
        // goes to the superclass. An empty result array counts as denied, and one denied
        // permission denies the whole request, e.g. fine granted but coarse denied gives false.
        if (requestCode == 1 && locationCallback != null && locationOrigin != null) {
        	boolean granted = true;        	
			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
				}
			} else {
				granted = false;
			}
        	// Passing false for retain means the WebView does not remember this answer for the
        	// origin, so the next request from it prompts again.
        	locationCallback.invoke(locationOrigin, granted, false);
        	// Cleared so a later result with code 1 cannot invoke an already answered callback a
        	// second time.
        	locationCallback = null;
        	locationOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	private final class AppChromeClient extends WebChromeClient {
	  @Override
      public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
          // Grants twice the estimated size, e.g. an estimate of 5 MB sets the quota to 10 MB.
          quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
      }
	  @Override
	  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
		  if (geolocationEnabled) {
			  // When both location permissions are already held, the origin is allowed at once and
			  // nothing is stored.
			  if (android.support.v4.content.ContextCompat.checkSelfPermission(Website66721.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				      && android.support.v4.content.ContextCompat.checkSelfPermission(Website66721.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				    // permission was granted (earlier)
				  callback.invoke(origin, true, false);
			  } else {
				  // Stored before any dialog or request so that the dialog buttons or
				  // onRequestPermissionsResult can answer the prompt later.
				  locationCallback = callback;
				  locationOrigin = origin;
				  // When the system says a rationale should be shown, an explanation dialog comes
				  // first. OK starts the permission request, while Cancel or dismissing the dialog
				  // denies the origin.
				  if (ActivityCompat.shouldShowRequestPermissionRationale(Website66721.this, Manifest.permission.ACCESS_FINE_LOCATION)
						  || ActivityCompat.shouldShowRequestPermissionRationale(Website66721.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {

					  DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {
					          switch (which) {
					          case DialogInterface.BUTTON_POSITIVE:
					        	  ActivityCompat.requestPermissions(Website66721.this, locationPermissions, 1);					                  
					              break;
					          case DialogInterface.BUTTON_NEGATIVE:
					        	  locationCallback.invoke(locationOrigin, false, false);					        	  
					              break;
					          }
					      }
					  };
					  
					  DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							locationCallback.invoke(locationOrigin, false, false);					        	  
						}						  
					  };
					  
					  String alertMessage = getString(R.string.location_permission_request);
					  
					  android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website66721.this);
					  builder.setMessage(alertMessage).setPositiveButton(android.R.string.ok, onClick).setNegativeButton(android.R.string.cancel, onClick).setOnCancelListener(onCancel);
					  android.support.v7.app.AlertDialog dialog = builder.create();
					  dialog.show();
				  } else {
	            	  // No rationale needed, so the system permission request starts directly.
	            	  ActivityCompat.requestPermissions(Website66721.this, locationPermissions, 1);					                  
                  }
			  }
		  } else {
			  // dismiss
			  callback.invoke(origin, false, false);
		  }
	  }
	}
	
	private final class AppWebViewClient extends WebViewClient {
		/**
		 * The last URL handled by handleUrl or passed to a launch helper; when the WebView is
		 * asked to load about:blank, this URL is navigated to again.
		 */
		String lastUrl = "";
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		    return super.shouldInterceptRequest(view, url);
		}
		
		public void onPageFinished(WebView view, String url)  {
			isPageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}			
			// Cookies are flushed to storage after every finished page.
			CookieSyncManager.getInstance().sync();						
			// Clear history when the blank page is shown
            if (url.equals("about:blank")) {
                // Clearing history once the blank page is shown makes canGoBack false, so the back
                // key leaves the screen instead of returning to the failed page.
                view.clearHistory();
            }			
		}
		
		@Override
		public void onLoadResource (WebView view, String url) {
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank is skipped so currentUrl keeps the failed page, which Retry and the
			// refresh item then reload.
			if (!url.equals("about:blank")) {
				currentUrl = url;				
			}
			isPageLoading = true;
			updateRefreshItem();			
		}
		
		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// After a renderer crash the view is detached from its parent, destroyed and nulled.
			// Returning true tells the system the app handled the crash so the app process is not
			// killed.
			if (webView != null) {
				if (webView.getParent() instanceof ViewGroup) {
					((ViewGroup) webView.getParent()).removeView(webView);
				}
				webView.destroy();
				webView = null;
			}
			return true;
		}
		
		private void handleLoadError(final WebView view, String url) {			
			if (currentUrl != null && currentUrl.equals(url)) {
				view.loadUrl("about:blank"); // hide all pages on error
				// The page is blanked regardless, but the dialog is shown only while the activity
				// is resumed and not finishing.
				if (isResumed && !isFinishing()) {				
					android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(Website66721.this);
			        alertDialogBuilder.setTitle("No Internet connection");
			        alertDialogBuilder.setMessage("Please check your connection and try again.");
			        alertDialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
			        		if (currentUrl != null) {
			        			view.loadUrl(currentUrl);
			        		}		
						}
					});
			        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {			
			            public void onClick(DialogInterface dialog,int which) {
			                dialog.dismiss();
			            }
			        });
			 
			        // create an alert dialog
			        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
			        alertDialog.show();
				}
			}
		}
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// Newer error callback; like the older overload below, it passes only the failing URL
			// to handleLoadError.
			int errorCode = error.getErrorCode();
			String url = request.getUrl().toString();								
			handleLoadError(view, url);			
		}
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {				
			handleLoadError(view, failingUrl);			
        }
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// A null or empty URL is recorded as lastUrl and blocked by returning true.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			} else {
				lastUrl = url; 
			}			
			return true;
		}
		
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();						
			// The request-based overload uses the same handleUrl routing as the string overload.
			return handleUrl(view, uri);
		}
				
		/**
		 * Returns true when the WebView must not load the URI itself, because it was handed to
		 * another app or blocked, and false to let it load. The checks run in order: app links,
		 * fixed schemes, external-handler mode, the webkit asset URL, about:blank, and finally
		 * ordinary loading.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();
			
			if (UriUtils.isAppLink(uri)) {				
				// A failed app link only shows a toast; the URI is still treated as handled.
				if (!IntentUtils.openAppLink(Website66721.this, uri)) {
		    		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else			    		
			if ("tel".equals(scheme)) {
				// tel links are converted by UriUtils.toDialUri and opened with ACTION_DIAL, which
				// shows the number in the dialer without placing the call.
				launchIntentAction(
						Intent.ACTION_DIAL,
						IntentFactory.prepareUri(UriUtils.toDialUri(uri), 5432),
						R.string.dialer_not_available
					);
				return true;
			} else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchUriIntent(
						IntentFactory.prepareUri(uri, 5432),
						scheme
					);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentAction(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_email_clients_configured
					);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentAction(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5418),
						R.string.no_app_found_to_open_map_location
					);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentAction(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5432),
						R.string.no_app_found_to_open_market_link
					);				
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentAction(
						Intent.ACTION_VIEW,
						IntentFactory.prepareUri(uri, 5383),
						R.string.no_app_found_to_open_url
					);				
				return true;
			}			
			// In external-handler mode only web URIs stay in the WebView. Anything else is
			// converted with IntentFactory.toExternalUri and opened outside, with a toast when no
			// app takes it.
			if (useExternalHandler) {
				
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
					} catch (ActivityNotFoundException anfe) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();	
					}
			    	lastUrl = externalUrl;			    	
			    	return true;					
				} catch (Exception ex) {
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
			 	
			// This asset URL always loads inside the WebView and leaves lastUrl unchanged.
			if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			
			// After the blank error page, go back to the last handled url
			if ("about:blank".equalsIgnoreCase(url)) {
				// If lastUrl's scheme is one routed to other apps, handleUrl runs again so that
				// app is relaunched; otherwise lastUrl is loaded in the WebView, and the blank
				// load itself is cancelled.
				Uri lastUri = Uri.parse(lastUrl);
				boolean handledScheme = false; 
				if (lastUri != null) {
					scheme = lastUri.getScheme(); 
					handledScheme = "mivorio".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
				}
				if (handledScheme) {
					handleUrl(view, lastUri);
				} else {
					view.loadUrl(lastUrl);
				}
				return true;				
			}
			// An ordinary link is recorded and left to the WebView to load.
			lastUrl = url;			
			return false;
		}
		
		/**
		 * Builds the intent through IntentUtils.createIntent with the scheme. lastUrl is set
		 * before the launch, so it is recorded even when the launch fails. Any exception shows the
		 * generic no-app toast, and handleUrl returns true whatever this returns.
		 */
		private boolean launchUriIntent(Uri uri, final String scheme) {
			lastUrl = uri.toString();
			try {
				
				Intent i = IntentUtils.createIntent(uri, scheme);

				startActivity(i);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
				
		/**
		 * Same pattern with a plain action intent; a noAppMessage of 0 suppresses the toast on
		 * failure.
		 */
		private boolean launchIntentAction(String action, Uri uri, int noAppMessage) {
			lastUrl = uri.toString();
			try {
				Intent i = new Intent(action, uri);
				startActivity(i);
				return true;
			} catch (Exception e) {
				if (noAppMessage != 0) {
					Toast.makeText(getApplicationContext(), noAppMessage, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}
		
	}
	
	@Override
    protected boolean isParentReachable() {
        // Parent reachability is decided by the static helper shared by every instance of this
        // screen.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }
 
    @Override
    protected boolean isDetailActivity() {
        return false;
    }
 
     
    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from a string-array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
 
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website66721_activity_title);
    }
 
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
	}
    
    @Override
	protected void setContentView() {
		// The layout must contain the webView1 view that onCreate looks up.
		this.setContentView(R.layout.webview_main);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// When the WebView was lost to a renderer crash, its state is not saved, so the next onCreate
    	// loads the default content.
    	if (webView != null) {
    		webView.saveState(outState);
    	}
    }
}
