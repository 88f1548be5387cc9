package com.meldadex.travelAlbum.none;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.Window;

import com.meldadex.travelAlbum.MyMemoCalendarActivity;
import com.meldadex.travelAlbum.R;

@SuppressWarnings("deprecation")
public class MySplashScreen extends Activity {
    private CountDownTimer lTimer;
    private MySplashScreen activity = this;
    private ProgressDialog pDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.my_splash_screen);      
        // progress
        pDialog = new ProgressDialog(activity);              
 		pDialog.setMessage(Html.fromHtml("<b>Travel Album...</b> "));
 		pDialog.setIndeterminate(false);
 		// The dialog cannot be cancelled by the user, so only closeScreen or onDestroy dismisses it.
 		pDialog.setCancelable(false);                
 		pDialog.show(); 

			// show the splash for 700 ms, then open the calendar
			lTimer = new CountDownTimer(700,100) {
				@Override
				public void onTick(long millisUntilFinished) {
				}
				@Override
				public void onFinish() {
					closeScreen();
				}
			};	
			lTimer.start();		          
	}
	
	private void closeScreen() {
		// Dismissed before finishing the activity.
		pDialog.dismiss();
		
	   	Intent intent = new Intent();
		intent.setClass(MySplashScreen.this, MyMemoCalendarActivity.class);
		this.startActivity(intent);
 		// Finishing removes the splash, so Back from the calendar does not return here.
 		this.finish();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash destroyed before its 700 ms (e.g. on rotation) opens nothing and takes its dialog.
		lTimer.cancel();
		pDialog.dismiss();
	}
	
}
