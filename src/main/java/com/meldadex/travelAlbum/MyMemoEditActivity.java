/*
 * Displays a photo whose path, date and location strings arrive as intent extras, and offers Save,
 * Delete, Share and back actions on it. onCreate copies the extras into fields that the click
 * listeners read later: Save writes them as one row through MyDB.replaceMemo, Delete asks for
 * confirmation and then removes the row by dateLong along with the photo file, Share hands a
 * snapshot to MyUtil, and back deletes the photo file. Save, confirmed Delete and back finish the
 * activity. Analytics tracking runs between onStart and onStop when the googleAnalytics preference
 * allows it, and click events are logged only while a tracker is held.
 */
package com.meldadex.travelAlbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meldadex.travelAlbum.imageView.TouchImageView;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;

import java.io.File;

public class MyMemoEditActivity extends Activity {
	
	/**
	 * dateLong is both the first saved value and the key given to MyDB.deleteMemo, so it ties the
	 * row to this screen.
	 */
	private String dateLong;
	private String dateString;
	
	private Double dLatitude;
	private Double dLongtitude;
	private String latitude;
	private String longtitude;
	private String accuracy;
	private String altitude;
	private String address;

	private String path;
	private String fileName;
	private String bitmapPath;
	
	private String year;
	private String month;
	private String day;	
	
	private TouchImageView imageView;
	
	private TextView textSave;
	private TextView textDelete;
	private TextView textShare;
	
	// Google Analytics
	private Tracker tracker = null;
	
	private final int iDispatchTime = 3; // dispatch  time in seconds Analytics data
	private final double dSampleRate = 100.0; // send 100 % of your Analytics data back to the tracker for processing         
			
	/**
	 * Listeners and dialog callbacks use this field for the activity, because inside them this
	 * names the anonymous class; onDestroy clears it.
	 */
	private MyMemoEditActivity activity = this;
	
	private String activityName = "";
	
	private SharedPreferences mPrefs = null;	
			
	@SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_memo_edit_activty);
        
        activityName = this.getComponentName().getClassName();
        
        mPrefs = activity.getSharedPreferences( activity.getString(R.string.app_name_pref), MODE_PRIVATE );
       
        Bundle bundle = this.getIntent().getExtras();
        dateString = bundle.getString("DATE_STRING");
        dateLong = bundle.getString("DATE_LONG");
        year = bundle.getString("YEAR");
        month = bundle.getString("MONTH");
        day = bundle.getString("DAY");
        
        // double
        dLatitude = bundle.getDouble("LATITUDE");
        dLongtitude = bundle.getDouble("LONGTITUDE");
        // String
        latitude = bundle.getString("LATITUDE_STR");
        longtitude = bundle.getString("LONGTITUDE_STR");
        accuracy = bundle.getString("ACCURACY");
        altitude = bundle.getString("ALTITUDE");
        address = bundle.getString("ADDRESS");
        
        path = bundle.getString("BITMAP_PATH");
	    fileName = bundle.getString("FILE_NAME");
	    // E.g. path dir and fileName a.jpg give dir/a.jpg; this one path is what is shown, saved,
	    // and deleted by the Delete and back handlers.
	    bitmapPath = path + "/" + fileName;
	    
	    imageView = (TouchImageView)findViewById(R.id.imgView);
	    
		Bitmap bitmap = MyUtil.decodeFile( bitmapPath, 1 );
		imageView.setImageBitmap(bitmap);
	    
		textSave = (TextView)findViewById(R.id.textSave);
		textShare = (TextView)findViewById(R.id.textShare);
		textDelete = (TextView)findViewById(R.id.textDelete);
		
		textSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				if( tracker != null ) {
					tracker.sendEvent(activityName, "button-Click", "Save", 1L);
				}
				
				MyUtil.doVibrator( activity );
				
				// insert data into the table
				
				String bitmapWithMemo = "";
				
				// Positional row for MyDB.replaceMemo, so the order must match what it expects;
				// the seventh and twelfth slots are empty strings, and the last, bitmapWithMemo,
				// is empty too.
				String[] values = {
						dateLong, year, month, day, dateString, address, "", latitude, longtitude, altitude, accuracy, "", bitmapPath, bitmapWithMemo
				};
				// A database failure shows only the failure toast. The activity finishes either way.
				try {
				    MyDB.replaceMemo( activity, values );
				    Toast.makeText(activity, getString(R.string.photo_save_ok), Toast.LENGTH_SHORT).show();
				} catch( SQLiteException e ) {
					Toast.makeText(activity, getString(R.string.photo_save_failed), Toast.LENGTH_SHORT).show();
				}
				
				finish();
			}			
		});
						
		textDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if( tracker != null ) {
					tracker.sendEvent(activityName, "buttonClick", "Delete-memo", 1L);
				}
				
				MyUtil.doVibrator( activity );
				
				// Nothing is deleted until the positive button is pressed; the negative button or
				// dismissing the cancelable dialog leaves both row and file in place.
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
		        alert_confirm.setCancelable(true);
		        alert_confirm.setTitle(getString(R.string.my_memo_delete_title));
		        alert_confirm.setMessage(R.string.my_memo_delete_message);
		        // 確認鍵
		        alert_confirm.setPositiveButton(getString(R.string.ok), 
		    			new DialogInterface.OnClickListener() {
				         @Override
				         public void onClick(DialogInterface dialog, int which) {
				        	// 執行刪除資料庫中的記錄，與相片實體檔案
				        	try {
				        		bDelete = true;
				        	    // Row and file are removed in separate try blocks, so the file is
				        	    // still deleted when the database call throws; the done toast and
				        	    // finish follow in both cases, after any error toast.
				        	    MyDB.deleteMemo( activity, dateLong );
				        	} catch( Exception e ) {
				        		Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();				        		
				        	}
				        	try {
				        		File file = new File(bitmapPath);
				        		if( file != null ) {
				        			file.delete();
				        		}
				        	} catch( Exception e ) {
				        		
				        	}
				        	Toast.makeText(activity, getString(R.string.my_memo_delete_done), Toast.LENGTH_SHORT).show();
				        	finish();
				         }
				        });
				        // 取消鍵
				alert_confirm.setNegativeButton(getString(R.string.cancel), 
					    new DialogInterface.OnClickListener() {
				        	@Override
				        	public void onClick(DialogInterface dialog, int which) {
				        	}
				        });
				    alert_confirm.create().show();							
			}			
		});
		
		textShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				if( tracker != null ) {
					tracker.sendEvent(activityName, "button-Click", "Share", 1L);
				}

				MyUtil.doVibrator( activity );

				// Shares the file named by MyUtil.doSnapshotForTemp for the image view, not the
				// photo at bitmapPath, and the activity stays open.
				View targetView = findViewById(R.id.imgView);
				String snapShotFileName = MyUtil.doSnapshotForTemp(targetView); 
				MyUtil.doShareWithPic( activity, snapShotFileName);
			}
		});
		
		
		View layoutBack = findViewById(R.id.layoutBack);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving by the back area deletes the photo file at bitmapPath and writes nothing
				// to the database.
				try {
	        		File file = new File(bitmapPath);
	        		if( file != null ) {
	        			file.delete();
	        		}
	        	} catch( Exception e ) {
	        		
	        	}
				finish();
			}
		});	
    }

	private Boolean bDelete = false;
	
	 /**
     * Google Analytics
     */
    @Override
    public void onStart() {
    	super.onStart();
        
        mPrefs = activity.getSharedPreferences( activity.getString(R.string.app_name_pref), MODE_PRIVATE );
        // Unlike MyActivity, a missing key reads as yes here, so tracking runs unless the stored
        // value is exactly no.
        String sUseGoogleAnalytics = mPrefs.getString("googleAnalytics", "yes");
    
        if( sUseGoogleAnalytics.equals("no") ) {
        	return;
        }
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
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
					
    @Override
	public void onStop() {
	  super.onStop();
	  
	  // activityStop runs only when onStart obtained a tracker; clearing it makes a later onStop
	  // with tracking off a no-op.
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
    	// Passes the root layout to MyUtil.unbindDrawables, then clears the activity field that
    	// the listeners use.
    	MyUtil.unbindDrawables(findViewById(R.id.layoutMapMemoPhoto));
    	activity = null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true without adding any items; item selection just defers to the superclass.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
    	return super.onOptionsItemSelected(item);
    }
    
    
} // end of class
