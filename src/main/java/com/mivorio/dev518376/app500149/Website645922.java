/*
 * Activity that shows one web page in a WebView with JavaScript, DOM storage, cookies and zoom
 * turned on, and sends links to other apps by scheme. onCreate loads a bundled asset page named in
 * the intent, else the saved state, else the configured start URL. WebPageClient decides per link
 * whether the WebView or an intent handles it, tracks the last URL, and offers a retry dialog when
 * the page that started loading fails. WebChromeHandler answers geolocation prompts, holding the
 * callback until runtime permission results arrive. Lifecycle methods pause, resume and destroy
 * the WebView and cookie syncing.
 */
package com.mivorio.dev518376.app500149;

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

public class Website645922 extends MivorioActivity {
	/**
	 * Static, so one helper is shared by every instance of this activity.
	 */
	private static MivorioActivity.NavigationHelper navigationHelper = new MivorioActivity.NavigationHelper();
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Set in onPageStarted to each started URL other than about:blank; refresh and the retry
	 * dialog load it again.
	 */
	private String failedUrl;
    /**
     * True between onResume and onPause; the error dialog is only shown while it holds.
     */
    private boolean resumed;
    /**
     * -1 marks the theme as not yet resolved.
     */
    int themeId = -1;
    private int pendingIndex = -1;
	/**
	 * When true, links the WebView should not load go to an outside handler, and sms or smsto
	 * links skip their own branch in handleUrl.
	 */
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it in case the
	 * menu is built mid-load.
	 */
	private boolean loading = false;
	
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	
	/**
	 * Both are requested together, and a prompt is granted only when every result is granted.
	 */
	private final static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private final static int PERMISSION_REQUEST_LOCATION = 1;
	/**
	 * Held between a geolocation prompt and its later answer from the permission result or the
	 * rationale dialog.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	/**
	 * Calls a no-argument WebView method by name through reflection, doing nothing when the view
	 * is null or the method is missing or throws.
	 */
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}				
		}
	}
	
	 protected final void updateRefreshIcon(){
	    	if(refreshItem != null){
	    		// Replaces the refresh icon with a spinner; onPageFinished sets the action view
	    		// back to null to restore the icon.
	    		android.support.v4.view.MenuItemCompat.setActionView(refreshItem, new android.widget.ProgressBar(this));
	    	}
	 }
	
	@Override
    protected String getActivityTitleForAnalytics() {
	    return getString(com.mivorio.dev518376.app500149.R.string.Website645922_activity_title);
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
		return getResources().getStringArray(com.mivorio.dev518376.app500149.R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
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
	    
	    if(themeId == -1){
            themeId = ThemeResolver.resolveThemeId(this); 
        }
	    
    	setToolbarTitle(com.mivorio.dev518376.app500149.R.string.Website645922_activity_title);
	    
	    // CookieSyncManager must exist before getInstance is used in onResume, onPause and
	    // onPageFinished.
	    CookieSyncManager.createInstance(this);
	    
	    webView = (WebView) findViewById(com.mivorio.dev518376.app500149.R.id.webView1);
	    webView.setWebChromeClient(new WebChromeHandler());
	    if(geolocationEnabled){
		    webView.getSettings().setGeolocationEnabled(true);
	    }
	    webView.setWebViewClient(new WebPageClient());
	    
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    webView.getSettings().setLightTouchEnabled(true);
	    //Set path to data base files and enable cookies
	    webView.getSettings().setDatabaseEnabled(true);
	    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");	
	    webView.getSettings().setDomStorageEnabled(true);    
	    CookieManager.getInstance().setAcceptCookie(true);
	    CookieManager.getInstance().setAcceptFileSchemeCookies(true);
	    
	    //If running on Lollipop or greater allow mixed content and third-party cookies
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	// Compatibility mode lets an https page load some http subresources.
	    	webView.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
	    	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {      
	        webView.getSettings().setPluginState(WebSettings.PluginState.ON);   
	    }
	    
	    webView.getSettings().setDisplayZoomControls(false);   
	    
	    // One flag drives zoom, overview mode and wide viewport, so a page either zooms and fits
	    // to width or does neither.
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    webView.getSettings().setSupportZoom(zoomEnabled);
	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	    webView.getSettings().setUseWideViewPort(zoomEnabled);
	    
	    webView.setDownloadListener(new DownloadListener() {
	        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
	            //Handle download request
	        	Intent i = new Intent(Intent.ACTION_VIEW);
	        	i.setDataAndType(Uri.parse(url), mimetype);
	        	try{
	        		startActivity(i);
	        	}catch(ActivityNotFoundException e){
	        		//Retry as explicit URL link
	        		Capabilities.openExternalUrl(webView.getContext(), url);
	        	}
	        }
	    });
	    
	    //A navigation page may be passed instead of a url
	    String page = "";
	    // A page named in the intent takes precedence over both saved state and the start URL.
	    Intent intent = getIntent();
	    if(intent != null) page = intent.getStringExtra( "com.mivorio.dev518376.app500149.NAVIGATION_PAGE" );
	    // Null and empty extras both fall back; the page name is appended straight after the
	    // folder name with no separator added.
	    if(page != null && !page.equals("")){
	    	String url = "file:///android_asset/" + "Website645922" + page;
	    	webView.loadUrl(url);
	    }else{	    
		    if(savedInstanceState != null){
		    	// Restores the history saved in onSaveInstanceState instead of loading the start
		    	// page again.
		    	webView.restoreState(savedInstanceState);
		    }else{
			    webView.loadUrl(getString(com.mivorio.dev518376.app500149.R.string.Website645922_webview_content));
		    }
	    } //End of intent check
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    //Retrieve menu resources
		android.view.MenuInflater inflater = getMenuInflater();			


	    //Inflate new menu
	    inflater.inflate(com.mivorio.dev518376.app500149.R.menu.webview_options_menu, menu);
	    
	    // Null until the menu is built, which is why every later use checks it.
	    refreshItem = menu.findItem(com.mivorio.dev518376.app500149.R.id.refresh);
	    
	    // A page may have started loading before the menu existed, so the spinner is set here as
	    // well.
	    if(loading){
	    	updateRefreshIcon();
	    }
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    }
    
	@Override
	public void onDestroy() {
	    super.onDestroy();	
	    if (webView != null) {
	        // Skipped when onRenderProcessGone has already destroyed and cleared the WebView.
	        webView.destroy();
	    }
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back walks the WebView history first; the activity handles it only when there is nothing
		// to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) { 
	    	    webView.goBack();
	    	  return true; 
	    	 } 
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override 
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == R.id.refresh) {	    
	    	if(webView != null){
	    		// After a failed load the view shows about:blank, so reload() would reload that
	    		// page; failedUrl brings back the page that failed.
	    		if(failedUrl != null){
	    			webView.loadUrl(failedUrl);
	    		}else{
	    			webView.reload(); 
	    		}
	    	}
  	  		return true;
	    }else{	    		  
    		return super.onOptionsItemSelected(item);
    	}
    }
	
	@Override
	public void onPause() {
	    super.onPause();
	    // Reaches WebView.onPause and onResume through reflection, so nothing happens where they
	    // cannot be called.
	    invokeWebViewMethod("onPause");
	    CookieSyncManager.getInstance().stopSync();
	    resumed = false;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
		case PERMISSION_REQUEST_LOCATION:
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				// An empty result counts as denied
				boolean allGranted = grantResults.length > 0;
		        for(int i : grantResults) {
		            if (i != PackageManager.PERMISSION_GRANTED) {
		            	allGranted = false;
		            	break;
		            }
		        }
				// Answers the stored prompt once without retaining the decision, then clears it so
				// a later result cannot answer it again.
				pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
			// Nothing pending, fall through to the default handling
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    invokeWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
	    resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		if(webView != null){
			// Saves the WebView history so onCreate can restore it when no page is named in the
			// intent.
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
		setContentView(com.mivorio.dev518376.app500149.R.layout.webview_main);
	}
	
	final class WebChromeHandler extends WebChromeClient
	{
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
		{
			// Each quota request is granted at twice the estimated size, giving the page room
			// beyond its estimate.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// Geolocation needs two different permissions - both of which need to be granted
				// before the callback can be invoked
				if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website645922.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ) &&
					(android.support.v4.content.ContextCompat.checkSelfPermission(Website645922.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
					// permission already granted so go ahead and callback
					callback.invoke(origin, true, false);
				} else {
					// Stored because the answer arrives later, from onRequestPermissionsResult or
					// from the rationale dialog.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale is shown when either permission was refused before; OK requests
					// both permissions, while Cancel or dismissing denies the prompt.
					if(ActivityCompat.shouldShowRequestPermissionRationale(Website645922.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
						ActivityCompat.shouldShowRequestPermissionRationale(Website645922.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// user has denied the permission before so explain why it's required
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website645922.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website645922.this);
						builder.setMessage(message)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener);
						builder.setOnCancelListener(cancelListener);
						builder.create().show();

					} else {
						// Show the permission dialog
						ActivityCompat.requestPermissions(Website645922.this, locationPermissions, PERMISSION_REQUEST_LOCATION);
					}
				}
			} else {
				// With geolocation off, every prompt is denied at once.
				callback.invoke(origin, false, false);
			}
		}
	}
	
    final class WebPageClient extends WebViewClient
    {
    	/**
    	 * Last link handled or loaded; navigating to about:blank replays it.
    	 */
    	String lastUrl = "";
    	
    	private void handleLoadError(final WebView view, String url) {
    		// Only the page that most recently started loading triggers the dialog; errors for any
    		// other URL are ignored.
    		if(failedUrl != null && failedUrl.equals(url)){  
	    		// The blank page replaces the error page; onPageStarted leaves failedUrl at the
	    		// failed page, and onPageFinished clears history for the blank page.
	    		view.loadUrl("about:blank");
	    		if (!resumed || isFinishing() ) {
	    			//If activity is paused or finishing we can't show the dialog
	    			return;
	    		}
	    		
	    		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website645922.this);
	    		builder.setTitle("No Internet connection");
	    		builder.setMessage("Please check your connection and try again.");
	    		builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
	    		    public void onClick(DialogInterface dialog, int which) {
	    		    	if(failedUrl != null){
	    		    		view.loadUrl(failedUrl);
	    		    	}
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
    	
        private boolean startExternalIntent(Uri uri, String scheme) {
        	// lastUrl is updated before launching, even if no app can take the intent.
        	lastUrl = uri.toString();        
        	try {
            	Intent intent = Capabilities.createIntent(uri, scheme);
            	startActivity(intent);
            	return true;
        	} catch (Exception e) {
        		Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        		return false;
        	}
    	}
        
        /**
         * Starts action on uri and returns whether it started; on failure it shows
         * fallbackMessageId unless that is 0.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int fallbackMessageId) {
    		lastUrl = uri.toString();
        	try {
        		Intent intent = new Intent(action, uri);
        		startActivity(intent);
        		return true;
        	} catch (Exception e) {
        		if (fallbackMessageId != 0) {
        			Toast.makeText(getApplicationContext(), fallbackMessageId, Toast.LENGTH_SHORT).show();
        		}
        		return false;
        	}
        }
    	
    	/**
    	 * Returns true when this client handled or dropped the link and false to let the WebView
    	 * load it. Checks run in order: internal links, then known schemes, then the
    	 * openExternally rule, then the asset and about:blank cases, and anything left loads in
    	 * the WebView.
    	 */
    	private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            
            if(UriUtils.isInternalLink(uri)){
            	if (!Capabilities.openUri(Website645922.this, uri)) {
            		Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
            	}                
                lastUrl = uri.toString();
                
                return true;
            }
        
            // tel is checked before the openExternally branch, so calls reach the dialer even when
            // links open externally.
            if ("tel".equals(scheme)) {
            	// phone call - use the default handler
            	startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.buildUri(UriUtils.getTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))){
            	startExternalIntent(IntentFactory.buildUri(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {            	
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_email_clients_configured);
            	return true;
            } else if ("geo".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }else if ("vnd.youtube".equals(scheme)) {
            	startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.buildUri(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }else if(openExternally){
            	Uri silkOpenUri = null;
        		String silkOpenUrlString = null; 
            	try{
            		// Links the WebView should load stay in it even when links open externally.
            		if(UriUtils.shouldLoadInWebView(uri)){
            			lastUrl = url;
            			return false;
            		}
            		
            		silkOpenUri = IntentFactory.toExternalUri(uri);
        			silkOpenUrlString = silkOpenUri.toString();
            		try{
	        			Capabilities.openExternalUrl(view.getContext(), silkOpenUrlString);
            		}catch(ActivityNotFoundException e){
            	        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            		}
        			lastUrl = silkOpenUrlString;
            		return true;
            	}catch (Exception e) {
            		if(UriUtils.shouldLoadInWebView(uri)){
            	        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
            		}else{
	            		if(silkOpenUri != null){
	                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(silkOpenUri)), Toast.LENGTH_SHORT).show();
	                        lastUrl = silkOpenUrlString;
	                        return true;
	            		}
            	        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
            		}

            		lastUrl = url;
            		return true;
            	}
            }else if("file:///android_asset/webkit/".equals(url)){
        		return false;
            }else if("about:blank".equalsIgnoreCase(url)){
            	// about:blank is replaced by replaying lastUrl: a custom-scheme URL goes back
            	// through handleUrl and anything else reloads in the WebView. Example: if lastUrl
            	// has the mailto scheme, the mail intent starts again instead of a blank page
            	// showing.
            	Uri lastUri = Uri.parse(lastUrl);
            	boolean handleCustomLink = false;
            	if(lastUri != null && lastUri.getScheme() != null){
            		String s = lastUri.getScheme();
            		handleCustomLink = "mivorio".equals(s) || "tel".equals(s) || "mailto".equals(s) || "geo".equals(s) || "market".equals(s) || "vnd.youtube".equals(s) || "sms".equals(s) || "smsto".equals(s);
            	}
            	
            	if(handleCustomLink){
            		handleUrl(view, lastUri);
            	}else{
            		view.loadUrl(lastUrl);
            	}

            	return true;
            }

            lastUrl = url;
        	return false;    		
    	}

		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	//Prevents crashing
        	if(url == null || url.equals("")) {
        		// A null or empty URL is swallowed so nothing loads.
        		lastUrl = url;
        		return true;
        	}
        	
        	return handleUrl(view, Uri.parse(url));    		
    	
    
        }
        
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      	      return super.shouldInterceptRequest(view, url);
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	
        	// Both shouldOverrideUrlLoading overloads route through handleUrl, so link rules live
        	// in one place.
        	return handleUrl(view, request.getUrl());
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
    	}
        @Override 
        public void onPageFinished(WebView view, String url) {
    		// Pairs with onPageStarted, which sets loading and shows the spinner.
    		loading = false;
    		if (refreshItem != null) {
    			android.support.v4.view.MenuItemCompat.setActionView(refreshItem, null);
    		}
    		CookieSyncManager.getInstance().sync();
    		if(url.equals("about:blank")){
    			// History is dropped once the blank page loads, so Back leaves the activity
    			// instead of stepping through old entries.
    			view.clearHistory();
    		}
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		// Each non-blank start becomes failedUrl, so an error for that same URL can be matched
    		// in handleLoadError.
    		if (!url.equals("about:blank")) failedUrl = url;
    		loading = true;
    		updateRefreshIcon();
    	}
    	
    	@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// Both error overloads reduce to the failing URL string for handleLoadError.
    		handleLoadError(view, failingUrl);
    	}
    	
    	@TargetApi(Build.VERSION_CODES.N)
    	@Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    		// This overload also reports subresource errors; handleLoadError ignores them unless
    		// the URL equals failedUrl.
    		handleLoadError(view, request.getUrl().toString());
    	}
    	
    	@Override
    	public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
    		// The webview's render process has crashed. Cleanup should be performed:
    		if (webView != null) {
    			// The dead WebView cannot be reused; nulling the field makes refresh, back, state
    			// saving, pause, resume and destroy skip it.
    			webView.destroy();
    			webView = null;
    		}

    		// Returning true tells the WebView the app handled the render process loss, so the app
    		// process is not killed.
    		return true;
    	}
    }
}
