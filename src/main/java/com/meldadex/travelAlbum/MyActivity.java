/*
 * Shows one of several bundled pages, or the Google Play services open-source license text, chosen
 * in onCreate from the FROM intent extra; a WebView and a TextView share the screen, and each
 * branch shows one and hides the other. Links clicked in the WebView either reload inside it or go
 * to another app through an ACTION_VIEW intent, and page-load progress drives the window's
 * progress bar. onStart turns on Analytics only when the stored googleAnalytics preference is not
 * no, and onStop ends it when a tracker was obtained; the options menu and the back area close the
 * screen.
 */
package com.meldadex.travelAlbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class MyActivity extends Activity {

	/**
	 * The anonymous listeners below reach the activity through this field, because inside them
	 * this names the listener; onDestroy clears it.
	 */
	private MyActivity activity = this;
	
	private String activityName = "";
	
	private WebView webView;
	private TextView textView = null;
	
	// Google Analytics
	private Tracker tracker = null;
	
	private final int iDispatchTime = 3; // dispatch  time in seconds Analytics data
	private final double dSampleRate = 100.0; // send 100 % of your Analytics data back to the tracker for processing        

	private SharedPreferences mPrefs = null;	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since window features cannot be requested once content
		// is set; it enables the progress bar that onProgressChanged feeds.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.my_activity);
		
		// Fully qualified class name, e.g. com.meldadex.travelAlbum.MyActivity, used as the
		// Analytics screen name and event category.
		activityName = this.getComponentName().getClassName();
		
		textView = (TextView)findViewById(R.id.googleLicense);
		
		webView = (WebView)findViewById(R.id.myWebView);
		
		// make this possible to display zoom control button
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		WebSettings webSettings = webView.getSettings();  
		webSettings.setJavaScriptEnabled(true);
		
		// 顯示網頁載入進度
		webView.setWebChromeClient(new WebChromeClient() {  
		   @Override  
		   public void onProgressChanged(WebView view, int progress) {  
		      // WebView reports 0 to 100 while Activity.setProgress takes 0 to 10000, so 50
		      // percent becomes 5000, a half-filled bar.
		      activity.setProgress(progress*100);  
		   }  
		}); 
		
		// 另外，如果要重導引到 WebView 內解析，需要 override WevViewClient：
		webView.setWebViewClient(new WebViewClient() {
			@Override  
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {  
			  boolean isReturn = true;             
			  // The match is any URL containing "file" anywhere, not only the scheme. Matching
			  // URLs stay in the WebView. All others open in an external app via ACTION_VIEW.
			  // Either way, returning true keeps the WebView from loading the URL itself.
			  if( url.indexOf("file") >= 0 ) {
			      // 交由 WebView 自行解析
			      view.loadUrl(url);  
			      isReturn = true;    
			  } else {
				  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(intent);
                  isReturn = true;
			  }
			  return isReturn;  
			  }  
			@Override  
			  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
			  }  
	 });
		
		// ABOUT, CREDITS, HELPS and COURSE load a bundled HTML asset into the WebView, and
		// ABOUT_GOOGLE_LICENSE fills the TextView; any other value loads nothing and leaves both
		// views as the layout set them.
		Bundle bundle = this.getIntent().getExtras();		
		String from = bundle.getString("FROM");
		if( from.equals("ABOUT") ) {
			this.webView.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.GONE);
			this.webView.loadUrl("file:///android_asset/about.html");
		} else if( from.equals("ABOUT_GOOGLE_LICENSE")) {
			String stringLicense = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(activity);
	        textView.setText(stringLicense);
	        this.textView.setVisibility(View.VISIBLE);
	        this.webView.setVisibility(View.GONE);		
		} else if( from.equals("CREDITS")) {
			this.webView.loadUrl("file:///android_asset/credits.html");
			this.webView.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.GONE);
		} else if( from.equals("HELPS")) {
			this.webView.loadUrl("file:///android_asset/helps.html");
			this.webView.setVisibility(View.VISIBLE);
			this.textView.setVisibility(View.GONE);
		} else if( from.equals("COURSE")) {
    		this.webView.setVisibility(View.VISIBLE);
    		this.textView.setVisibility(View.GONE);
    		this.webView.loadUrl("file:///android_asset/course.html");
	    }
		View layoutBack = findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Google Analytics
	 */
	@Override
	public void onStart() {
	  super.onStart();
	  
	  // The preferences file is named by the app_name_pref string, and a missing googleAnalytics
	  // key reads as no, so tracking stays off here until the stored value is something other than
	  // no.
	  mPrefs = activity.getSharedPreferences( activity.getString(R.string.app_name_pref), MODE_PRIVATE );
	  String sUseGoogleAnalytics = mPrefs.getString("googleAnalytics", "no");

	  if( sUseGoogleAnalytics.equals("no") ) {
		  return;
	  }
	  // If getTracker returns null, no view is sent and tracker stays null, so onStop then skips
	  // activityStop.
	  EasyTracker.getInstance().activityStart(activity);
	  tracker = EasyTracker.getTracker();
	 
	  // set dispatch period and sample rate
	  if( tracker != null ) {
		  tracker.setSampleRate( dSampleRate );
		  GAServiceManager.getInstance().setDispatchPeriod( iDispatchTime );
		  
		  // record view
		  tracker.sendView( activityName );
	  }
	}

	@Override
	public void onStop() {
	  super.onStop();
	  
	  if( tracker != null ) {
		  EasyTracker.getInstance().activityStop(this);
		  tracker = null;
	  }
	}
	
	/**
	 * 釋放資源，設定變數為 null，才能 GC
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes the root layout to MyUtil.unbindDrawables and requests a collection before the
		// activity field is cleared.
		MyUtil.unbindDrawables(findViewById(R.id.layoutMyActivity));
		System.gc();
		activity = null;
	}
	
	/**
	 * The items get no ids, so onOptionsItemSelected tells them apart by comparing titles with
	 * these same two strings.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// discard the return value
		menu.add( getString(R.string.util_return_main) );
		menu.add( getString(R.string.util_back) );
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		
		Intent intent;
		
		String selectedTitle = item.getTitle().toString();
		
		// Return to main starts MyMemoCalendarActivity and finishes this one, while Back only
		// finishes; either logs a click event first when tracking is on.
		if( selectedTitle.equals( getString(R.string.util_return_main)) ) {
			if( tracker != null ) {
				tracker.sendEvent(activityName, "buttonClick", "Return-to-Main-Screen", 1L);
			}
			intent = new Intent();
			intent.setClass( getApplicationContext(), MyMemoCalendarActivity.class);
            startActivity(intent);
            finish();
		} else if( selectedTitle.equals( getString(R.string.util_back)) ) {
			if( tracker != null ) {
				tracker.sendEvent(activityName, "buttonClick", "Back", 1L);
			}
			finish();
		}
        // Both handled items still return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
	} 
} // end of class MyActivity
