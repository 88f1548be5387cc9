/*
 * Shows a swipeable pager of photo memos beside a Google map that marks the memo on the current
 * page, with a drag handle that resizes the map pane. onCreate wires the views and reads the
 * starting page from the intent, keeping it in shared preferences under "CURRENT_POSITION" so a
 * recreated screen reopens the same page. onResume reloads memoList through MyDB for the date
 * range stored in preferences, clamps the position, and draws that memo's marker. Page changes
 * update memo, dateLong, the stored position and the marker. A marker click plays a bounce and
 * then opens MyMemoPhotoActivity with the current memo's fields. The delete menu removes the memo
 * record and its two files, then finishes; analytics events are sent only while a tracker was
 * obtained in onStart.
 */
package com.meldadex.travelAlbum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldadex.travelAlbum.adapter.fragment.MyMemoViewPagerAdapter;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Log;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * One onDrag serves the title, the map container and the pager, so a drop on any of them resizes
 * the map; onMarkerClick drives the bounce animation.
 */
public class MyMemoMapActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener,View.OnDragListener {
	// Get about Tracker
	private Tracker 			tracker 					= null;

	// 向 GoogleAnalytics 發送消息的時間間隔(秒)
	private final int iDispatchTime = 3;

	// 設定採樣頻率
	private final double dSampleRate = 100;
	/**
	 * Self reference that onDestroy sets to null; the last frame of the marker bounce checks it so
	 * nothing is launched from a destroyed screen.
	 */
	private MyMemoMapActivity activity 				= this;

	// 宣告 activity name，方便分析資料
	private String activityName 	= "";	
	
	// Preferences
	private SharedPreferences mPrefs 	= null;	
	
	// 宣告相關物件
	private int orientation;
	/**
	 * Stays null until setUpMapIfNeeded gets a map from the SupportMapFragment.
	 */
	private GoogleMap mMap									= null;
	private FrameLayout mapContainer						= null;
	/**
	 * Set true by the first bounce frame and back to false after the photo screen is started, so a
	 * click during a bounce is ignored.
	 */
	private Boolean bMarkerClicked							= false;
	/**
	 * Smallest zoom addMarkersToMap allows, and the bounce's zoom when mMap is null.
	 */
	private final float fZoom								= 16f;
	/**
	 * Fallback bearing and tilt for the bounce camera, used only when mMap is null.
	 */
	private final float fBearing							= 300f;
	private final float fTilt								= 0f;
	/**
	 * Filled by MyDB.queryMemo on each onResume and indexed by pager position; setMemoList
	 * replaces the reference.
	 */
	private ArrayList<PhotoMemo> memoList 					= new ArrayList<PhotoMemo>();
	/**
	 * Memo on the current page; the delete dialog and the marker-click bundle both read it.
	 */
	private PhotoMemo memo									= null;
	private Boolean bigMap 									= false;
	private MyMemoViewPagerAdapter pagerAdapter;

	private ViewPager viewPager;
	public int position; 									// 目前顯示的memo
	private TextView textPhotoIndex;
	private TextView textDrag								= null;
	/**
	 * Date key of the current memo, which MyDB.deleteMemo uses to pick the record to remove.
	 */
	private String dateLong;
	/**
	 * Row cap passed to queryMemo as text.
	 */
	private String limit 									= "100";
	private MenuItem menuMap								= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_memo_map_activty);
		activityName = this.getComponentName().getClassName();
		setUpMapIfNeeded();
		// The intent's POSITION opens the screen and is saved; a recreated screen reopens the page
		// saved by the pager below. getExtras() must be non-null, so callers have to pass extras.
		position = getIntent().getExtras().getInt("POSITION");
		// Preferences key name 是 app name
		mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref),MODE_PRIVATE);		
		if (mPrefs != null){
			if (savedInstanceState == null) {
				mPrefs.edit().putInt("CURRENT_POSITION", position).commit();
			}
			// Right after a fresh start this reads back the value just committed; after recreation
			// it is the page onPageSelected last stored.
			position = mPrefs.getInt("CURRENT_POSITION", position);
		} 
		// 取得目前螢幕大小
		final DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		textPhotoIndex = (TextView) findViewById(R.id.textPhotoIndex);
		
		
		View titleView = findViewById(R.id.title);
		titleView.setOnDragListener(this);
				
		orientation = getResources().getConfiguration().orientation;
		mapContainer = (FrameLayout) findViewById(R.id.layoutMap);
		ViewGroup.LayoutParams lp = mapContainer.getLayoutParams();
		// The map gets 22% of the screen height in portrait or half its width in landscape; a 1920
		// px tall portrait screen gives a 422 px map.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			lp.height = (int)(displaymetrics.heightPixels * 0.22);
		} else {
			lp.width = (int)(displaymetrics.widthPixels * 0.5);			
		}		
		mapContainer.setLayoutParams(lp);
		// The drop target for the drag handle, together with the title and the pager.
		mapContainer.setOnDragListener(this);
		
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		pagerAdapter = new MyMemoViewPagerAdapter(getSupportFragmentManager(),activity);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(position);
		viewPager.setPageTransformer(true, new DepthPageTransformer());
		viewPager.setOnDragListener(this);
		// onPageSelected gets a page index whose parameter hides the field, so the field is
		// written through the qualified name before the marker is redrawn for it.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

		    @Override
		    public void onPageSelected(int position) { 
	    		memo = memoList.get(position);	    			    	
	    		dateLong = memo.getDatelong();
	    		MyMemoMapActivity.this.position = position;
	    		if (mPrefs != null){
					SharedPreferences.Editor editor= mPrefs.edit();
					editor.putInt("CURRENT_POSITION", position);
					editor.commit();
				}
	    		addMarkersToMap(MyMemoMapActivity.this.position);		  
		    }

		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {

		    }

		    @Override
		    public void onPageScrollStateChanged(int arg0) {

		    }
		});
		
		
		textDrag = (TextView)findViewById(R.id.textDrag);
		ViewGroup.LayoutParams p = textDrag.getLayoutParams();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The handle is three screen widths long in portrait (3240 px on a 1080 px screen) and
			// three heights in landscape, where its label is stacked one letter per line.
			p.width = displaymetrics.widthPixels * 3;
		} else {
			p.height = displaymetrics.heightPixels * 3;
			StringBuffer sb =  new StringBuffer();
			sb.append("\n");
			sb.append("\n");
			sb.append("D");
			sb.append("\n");
			sb.append("r");
			sb.append("\n");
			sb.append("a");
			sb.append("\n");
			sb.append("g");
			sb.append("\n");
			sb.append("\n");
			sb.append("d");
			sb.append("\n");
			sb.append("r");
			sb.append("\n");
			sb.append("o");
			sb.append("\n");
			sb.append("p");
			textDrag.setText(sb);	
		}		
		textDrag.setLayoutParams(p);
		// On ACTION_DOWN a system drag starts with the handle itself as local state, which onDrag
		// casts back; the handle hides until a drop or drag end shows it again. Any other action
		// restores the label and returns false, so only the down event is consumed.
		textDrag.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bDrag = true;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					   textDrag.setText("");
					   textDrag.setBackgroundResource(R.drawable.btn_drag_and_drop_pressed);
					   View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v); 
					   v.startDrag(null, shadowBuilder, v, 0);					   
					   v.setVisibility(View.INVISIBLE);
				} else {
					   textDrag.setBackgroundResource(0);
					   if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						   textDrag.setText("                     ===Drag and drop===");
					   } else {
						    StringBuffer sb =  new StringBuffer();
						    sb.append("\n");
						    sb.append("\n");
							sb.append("D");
							sb.append("\n");
							sb.append("r");
							sb.append("\n");
							sb.append("a");
							sb.append("\n");
							sb.append("g");
							sb.append("\n");
							sb.append("\n");
							sb.append("d");
							sb.append("\n");
							sb.append("r");
							sb.append("\n");
							sb.append("o");
							sb.append("\n");
							sb.append("p");
							textDrag.setText(sb);
					   }
					   bDrag = false;
				}
				return bDrag;
			}			
		});
		
		findViewById(R.id.layoutBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}

		});
		findViewById(R.id.textShare).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				// Tracker
				if (tracker != null) {
					tracker.sendEvent(activityName, "button-Click", "Share-Memo-Map-Screen", (long)1);
				}
				MyUtil.doVibrator(activity);					
				// The map's own pixels come from this snapshot, painted onto the drawing-cache
				// bitmap of the whole layout. The map's global rect is in screen coordinates while
				// the bitmap starts below the status bar, so a container at screen y 300 with a 75
				// px status bar is drawn at y 225.
				mMap.snapshot(new GoogleMap.SnapshotReadyCallback()
				{
					@Override
					public void onSnapshotReady(Bitmap snapshot) 
						{
							View v = findViewById(R.id.layoutMyMemoActivity);
							v.setDrawingCacheEnabled(true);
							v.buildDrawingCache();
							Bitmap bmp = v.getDrawingCache();
							Rect rect = new Rect();
							mapContainer.getGlobalVisibleRect(rect);
							Rect rectangle= new Rect();
							Window window= getWindow();
							window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
							int statusBarHeight= rectangle.top;									
						    Canvas canvas = new Canvas(bmp);
						    canvas.drawBitmap(snapshot,0,rect.top - statusBarHeight,null);							    
						    // The combined bitmap is saved to a temporary file whose path is
						    // handed to the share intent; the drawing cache is switched off only
						    // afterwards.
						    String path = MyUtil.doSnapshotForTemp(v, bmp);
						    MyUtil.doShareWithPic(activity,path);
						    v.setDrawingCacheEnabled(false);
						}
					});			

				}
		});
	
		findViewById(R.id.textMapMode).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				// Tracker
				if (tracker != null) {
					tracker.sendEvent(activityName, "buttonClick", "Map-mode-setting", (long) 1);
				}

				// Flips only between normal and satellite; any other map type is left as it is.
				if (mMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE) {
					// -----------normal map----------
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				} else if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
					// -----------Satellite Mode----------
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				}
			}		
		});
	}
	
	   @Override
	   public void onStart() {
		   super.onStart();
		   
		   // Get Google Analytics tracker and initiate it.
		   mPrefs = activity.getSharedPreferences(activity.getString(R.string.app_name_pref),MODE_PRIVATE);
		   // Analytics is on by default; only the exact value "no" turns it off.
		   String googleAnalytics = mPrefs.getString("googleAnalytics","yes");
		   if (googleAnalytics.equals("no")) {
			   
		   } else {

			   // Start tracker
			   EasyTracker.getInstance().activityStart(activity);
			  
			   // Start to retrieve tracker
			   tracker = EasyTracker.getTracker();
			   if (tracker != null) {
				   // set sample frequency
				   tracker.setSampleRate(dSampleRate);
				   // set the interval of sending message to GA
				   GAServiceManager.getInstance().setDispatchPeriod(iDispatchTime);
				   tracker.sendView(activityName);
			   }
		   }		   
	 }	
	    
	//************** 主要畫面 function ************
    @Override
    protected void onResume() {
        super.onResume();
        // The date range comes from preferences, with empty strings where a bound is unset.
        String year_begin	= mPrefs.getString("begin_year","");
    	String month_begin	= mPrefs.getString("begin_month","");
    	String day_begin		= mPrefs.getString("begin_day","");
    	String year_end		= mPrefs.getString("end_year","");
    	String month_end	= mPrefs.getString("end_month","");
    	String day_end		= mPrefs.getString("end_day","");
    	
        // A failed query is only logged, so the screen goes on with whatever memoList then holds.
        try {
			MyDB.queryMemo(activity,memoList,limit,year_begin,month_begin,day_begin,year_end,month_end,day_end);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Tells the pager the list may have changed so its pages match the reload.
        pagerAdapter.notifyDataSetChanged();
        
        if (mPrefs != null){
			position = mPrefs.getInt("CURRENT_POSITION", position);
		}         
        // A position past the reloaded list (a memo since deleted, a caller's longer list) opens
        // its last memo. An empty list still throws here.
        position = Math.min(position, memoList.size() - 1);
        memo = memoList.get(position);
        dateLong = memo.getDatelong();        
        viewPager.setCurrentItem(position);
        // Retried here because getMap can still return null during onCreate, and addMarkersToMap
        // needs the map.
        setUpMapIfNeeded();
        addMarkersToMap(position);
   		// One memo shows "1 photo", two or more show "N photos".
   		if (memoList.size() > 1) {
   			textPhotoIndex.setText(memoList.size() + " photos");
   		} else {
   			textPhotoIndex.setText(memoList.size() + " photo");
   		}        	
    }

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Stop Tracker and clear the reference to the tracker.
	    if (tracker != null) {
    		// Paired with activityStart in onStart, which only ran when analytics was enabled.
    		EasyTracker.getInstance().activityStop(this);
	    	tracker = null;
	    }
	}			
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		// Unbinds the layout's drawables and drops the self reference once the screen is
		// destroyed.
		MyUtil.unbindDrawables(findViewById(R.id.layoutMyMemoActivity));
		activity = null;
		System.gc();
	}
	
	/**
	 * Returns true for every event, including ACTION_DRAG_STARTED, which keeps these views
	 * receiving the rest of the drag. On a drop the handle moves into mapContainer and the size
	 * changes. In portrait, a drop on the pager adds its y offset within the pager, so 100 px into
	 * the pager grows a 422 px map to 522. A drop on the map sets the height to that offset, and a
	 * drop on the title leaves the size alone. Landscape does the same with x and width.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		   // Resizes the map to where the drag handle was dropped
		   int action = event.getAction();
		   View view;
		   ViewGroup.LayoutParams lp;
		   switch (action) {
  	       case DragEvent.ACTION_DROP:
		   	        // Gets the item containing the dragged data
		   	        view = (View) event.getLocalState();
		   	        // A view may have only one parent, so it is removed from its old one before
		   	        // addView, which would otherwise throw.
		   	        ViewGroup owner = (ViewGroup) view.getParent();
		   	        owner.removeView(view);
		   	        mapContainer.addView(view);
		   	        view.setVisibility(View.VISIBLE);
		   	        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
		   	        	int y = (int)event.getY();
		   	   	        lp = mapContainer.getLayoutParams();
				   	    if (v.getId() == R.id.viewPager) {
						   	lp.height = lp.height + y;
				   	    } else if (v.getId() == R.id.title || v.getId() == R.id.admob)  {
					    // Do nothing
				   	    } else {
				   	    	lp.height = y;
				   	    }
		   	        } else {
		   	        	int x = (int)event.getX();
		   	   	        lp = mapContainer.getLayoutParams();
				   	    if (v.getId() == R.id.viewPager) {
						   	lp.width = lp.width + x;
				   	    } else if (v.getId() == R.id.title || v.getId() == R.id.admob)  {
					    // Do nothing
				   	    } else {
				   	    	lp.width = x;
				   	    }		   	        	
		   	        }		   	   	        
		   	        mapContainer.setLayoutParams(lp);
		   	        break;
		   	    case DragEvent.ACTION_DRAG_ENDED:
		   	        // A drop outside these views, or a cancelled drag, shows the handle again too.
		   	        ((View) event.getLocalState()).setVisibility(View.VISIBLE);
		   	        break;
		   	    default:
		   	    	break;			   
		   }
		   return true;
	}
	
    /*
     * MAP Section
     *   
     * */
	private void setUpMapIfNeeded() {
        // First check if the map is initiated
        if (mMap == null) {
            //Try to obtain the map from the SupportMapFragment.
            mMap	=	((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapMemo)).getMap();
        	if (mMap != null) {
        		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);        		
        		mMap.setTrafficEnabled(false);
        		mMap.setMyLocationEnabled(false);
        		mMap.setOnMarkerClickListener(this);
        		mMap.getUiSettings().setMyLocationButtonEnabled(false);
        		mMap.getUiSettings().setZoomControlsEnabled(false);
        		mMap.getUiSettings().setCompassEnabled(true);
        		mMap.getUiSettings().setAllGesturesEnabled(true); 		
        	}                    
        }

    }

	private void addMarkersToMap(int position) {
		// Clearing first leaves only the current memo's marker on the map.
		mMap.clear();
		System.gc();
		PhotoMemo memo = memoList.get(position);
		// Coordinates are stored as text; text that is not a number makes Double.valueOf throw
		// NumberFormatException.
		double dLatitude = Double.valueOf(memo.getLatitude());
		double dLongtitude = Double.valueOf(memo.getLongtitude());
		LatLng latLng = new LatLng(dLatitude, dLongtitude);
		// numbered marker icon for this position, falls back to a plain ball
		String r = getPackageName() + ":drawable/number_" + (position + 1) + "b";
		int rid = getResources().getIdentifier(r, null, null);
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		if (rid != 0) {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(rid));
		} else {
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ball1));
		}
		mMap.addMarker(markerOptions);
		// Keeps the current zoom unless it is below 16, so zoom 12 moves to 16 while 18 stays 18;
		// tilt and bearing are kept.
		CameraPosition cp = new CameraPosition.Builder()
								.target(latLng)
								.zoom(!(mMap.getCameraPosition().zoom < fZoom) ? mMap.getCameraPosition().zoom : fZoom)
								.tilt(mMap.getCameraPosition().tilt)
								.bearing(mMap.getCameraPosition().bearing)
								.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
	}
	
   @Override
   public boolean onMarkerClick(final Marker m){
	    if (!bMarkerClicked) {
		        final LatLng latLng = m.getPosition();
		        Projection proj 	 = mMap.getProjection();
		        Point startPoint 	 = proj.toScreenLocation(m.getPosition());
		        // The bounce starts 100 screen pixels above the marker, turned back into a LatLng
		        // so the animation can work in map coordinates.
		        startPoint.offset(0, -100);
		        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		        final Interpolator interpolator = new BounceInterpolator();
		        final long start = SystemClock.uptimeMillis();
		        final Handler handler = new Handler();
		        handler.post(new Runnable() {
		            @Override
		            public void run() {
		            		// prevent multi-click
		            		synchronized (MyMemoMapActivity.this.bMarkerClicked) {
		            			MyMemoMapActivity.this.bMarkerClicked = true;
		            		}		                    
		                    long elapsed = SystemClock.uptimeMillis() - start;
		                    // Input is elapsed seconds, so the bounce lasts about one second, with
		                    // a frame every 16 ms.
		                    float t = interpolator.getInterpolation((float) elapsed/1000);
		                    // Linear blend: t 0 gives the raised start point, t 1 the marker's
		                    // true position.
		                    double lng = t * latLng.longitude	+ (1 - t) * startLatLng.longitude;
		                    double lat = t * latLng.latitude	+ (1 - t) * startLatLng.latitude;
		                    m.setPosition(new LatLng(lat, lng));			                    
		                    // The camera follows the marker each frame, keeping the current zoom,
		                    // bearing and tilt.
		                    CameraPosition cp = new CameraPosition.Builder()
			                    					.target(m.getPosition())	
			                    					.zoom((mMap!= null)? mMap.getCameraPosition().zoom :fZoom)
			                    					.bearing((mMap!= null)? mMap.getCameraPosition().bearing :fBearing)
			                    					.tilt((mMap!= null)? (mMap.getCameraPosition().tilt > 0f ? mMap.getCameraPosition().tilt : fTilt) : fTilt)
			                    					.build();
		                    if (mMap!= null) {
		                    	mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
		                    }
		                    
		                    // The animation ends on the first frame whose t is not below 1.
		                    if ( t < 1.0 ) {
		                        // Post again 16ms later.
		                        handler.postDelayed(this, 16);
		                    } else if (activity != null) {
		                        // The last frame does nothing once onDestroy has cleared activity.
		                        // Snaps the marker exactly onto its position, since a last t just
		                        // above 1 would overshoot.
		                        m.setPosition(latLng);			                        
		                        Bundle bundle = new Bundle();		                        
		                        // The bundle carries the memo on the current page; since
		                        // addMarkersToMap draws only that memo's marker, the clicked
		                        // marker belongs to the same memo.
		                        bundle.putInt("POSITION", position);
		                        bundle.putString("MEMO_PHOTO_PATH", memo.getPhoto_path());
		                        bundle.putString("ORIGINAL_PHOTO_PATH", memo.getOriginal_Path());
		                        bundle.putString("LATITUDE", memo.getLatitude()); 
		                        bundle.putString("LONGTITUDE", memo.getLongtitude()); 
		                        bundle.putString("ACCURACY", memo.getAccuracy()); 
		                        bundle.putString("ALTITUDE", memo.getAltitude()); 
		                        bundle.putString("DATE_LONG", memo.getDatelong());
		                        bundle.putString("DATE_STRING", memo.getDateString()); 			                        
		                        bundle.putString("DAY", memo.getDay()); 
		                        bundle.putString("MONTH", memo.getMonth()); 
		                        bundle.putString("YEAR", memo.getYear()); 
		                        bundle.putString("ADMIN_AREA", memo.getAdmin_area()); 
		                        bundle.putString("COUNTRY", memo.getCountry()); 		                        		                        
		                        bundle.putString("MEMO", memo.getMemo());
		                        Intent intent = new Intent();
			        				intent.putExtras(bundle);	
			        				intent.setClass(activity, MyMemoPhotoActivity.class);
			        				startActivity(intent);
			        				// Clearing the flag allows the next marker click to start a
			        				// new bounce.
			        				synchronized (bMarkerClicked) {
			        					bMarkerClicked = false;
			        				}		        				
		                   }
		            }
	        });
    }
    return true;
   }
	
	// ----------- for option menu --------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item has no id, so onOptionsItemSelected matches it by its title text.
		menu.add(getString(R.string.util_delete));
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		
		String str = item.getTitle().toString();
		if (str.equals(getString(R.string.util_delete))) {
			if (tracker != null) {
				tracker.sendEvent(activityName, "buttonClick", "Delete-memo", (long) 1);
			}					
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);		    
		    builder.setCancelable(true);
		    builder.setTitle(getString(R.string.my_memo_delete_title));
		    builder.setMessage(R.string.my_memo_delete_message);
		    builder.setPositiveButton(getString(R.string.ok),
		            new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		    	        try {
		    	        	// The record goes first, then both files. File.delete returns false
		    	        	// rather than throwing when a file is missing; the inner catches cover
		    	        	// cases such as a null path, where new File throws
		    	        	// NullPointerException.
		    	        	MyDB.deleteMemo(activity, dateLong);
		    	        	String pathOriginal = memo.getOriginal_Path();
		    	        	String pathMemo = memo.getPhoto_path();
		    	            try {
		    			    	File fileOriginal = new File(pathOriginal);
		    			    	fileOriginal.delete();
		    	            } catch (Exception e) {
		    	            	Log.d("MapMemo "+e.getMessage());
		    	            }
		    	            try {
		    			    	File filePhoto = new File(pathMemo);
		    			    	filePhoto.delete();
		    	            } catch (Exception e) {
		    	            	Log.d("MapMemo "+e.getMessage());
		    	            }
		    	            Toast.makeText(activity, getString(R.string.my_memo_delete_done), Toast.LENGTH_SHORT).show();  
	    	        	} catch (Exception e) {
	    	        		Toast.makeText(activity,e.toString(),Toast.LENGTH_SHORT).show();
	    	        	}
	    	        	// finish runs even after the delete threw and its error was shown.
	    	        	finish();
		                }
		            });
		    builder.setNegativeButton(getString(R.string.cancel),
		            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
	    	        	// Do nothing
		            }
		            });
		    AlertDialog alert = builder.create();
		    alert.show();	        						        	
    	} else if (str.equals(getString(R.string.mapview_v2_map_type_normal))) {
    		if (tracker != null) {
    			tracker.sendEvent(activityName, "buttonClick", "Map-normal", (long) 1);
    		}
    		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
    		menuMap.setTitle(getString(R.string.mapview_v2_map_type_satellite));
    		textDrag.setTextColor(0xFF777777);    		
		} else if (str.equals(getString(R.string.mapview_v2_map_type_satellite))) {
			if (tracker != null) {
    			tracker.sendEvent(activityName, "buttonClick", "Map-satellite", (long) 1);
    		}
			mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
			menuMap.setTitle(getString(R.string.mapview_v2_map_type_normal));
			textDrag.setTextColor(Color.WHITE);
    	}	
		// Lets the base class handle the item too after the branches above.
		return super.onOptionsItemSelected(item);		
	}
	
	// ************ View Page Adapter **************
	public ArrayList<PhotoMemo> getMemoList() {
		// Returns the field itself, so callers share the list that onResume fills.
		return memoList;
	}


	public void setMemoList(ArrayList<PhotoMemo> memoList) {
		// Only swaps the reference; the pager is refreshed in onResume after the next query.
		this.memoList = memoList;
	}

	/**
	 * Position is the page's offset from the centre in page widths: 0 centred, -1 one page left, 1
	 * one page right. Pages at or left of centre slide normally; pages on the right are held in
	 * place, fading and shrinking so they seem to come from behind. At 0.5 a page has alpha 0.5,
	 * is shifted back half a width, and is scaled to 0.75 + 0.25 × 0.5 = 0.875.
	 */
	@SuppressLint("NewApi")
	public static class DepthPageTransformer implements ViewPager.PageTransformer 
	{
	    private static float MIN_SCALE = 0.75f;


	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 0) { // [-1,0]
	            // Use the default slide transition when moving to the left page
	            view.setAlpha(1);
	            // A page that was shrunk while on the right is reset here, so it shows at full
	            // size once it moves left.
	            view.setTranslationX(0);
	            view.setScaleX(1);
	            view.setScaleY(1);

	        } else if (position <= 1) { // (0,1]
	            // Fade the page out.
	            view.setAlpha(1 - position);

	            // Counteract the default slide transition
	            view.setTranslationX(pageWidth * -position);

	            // Scale the page down (between MIN_SCALE and 1)
	            float scaleFactor = MIN_SCALE
	                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
	
	/**
	 * Pages within one width of centre shrink to no less than 85% and fade with their size. At 0.1
	 * the scale is 0.9 and alpha is 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67; at 0.5 the scale is held at
	 * 0.85 and alpha is 0.5.
	 */
	@SuppressLint("NewApi")
	public static class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	    private static float MIN_SCALE = 0.85f;
	    private static float MIN_ALPHA = 0.5f;

	    public void transformPage(View view, float position) {
	        int pageWidth = view.getWidth();
	        int pageHeight = view.getHeight();

	        if (position < -1) { // [-Infinity,-1)
	            // This page is way off-screen to the left.
	            view.setAlpha(0);

	        } else if (position <= 1) { // [-1,1]
	            // Modify the default slide transition to shrink the page as well
	            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
	            // Margins are half the space freed by shrinking; a 1000 × 1600 page at scale 0.9
	            // gives horizontal 50 and vertical 80.
	            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
	            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
	            // Pulls shrunk pages toward the centre: a page at positive 0.1 with those margins
	            // shifts by -50 + 40 = -10 px, a page on the left by the mirror amount.
	            if (position < 0) {
	                view.setTranslationX(horzMargin - vertMargin / 2);
	            } else {
	                view.setTranslationX(-horzMargin + vertMargin / 2);
	            }

	            // Scale the page down (between MIN_SCALE and 1)
	            view.setScaleX(scaleFactor);
	            view.setScaleY(scaleFactor);

	            // Fade the page relative to its size.
	            view.setAlpha(MIN_ALPHA +
	                    (scaleFactor - MIN_SCALE) /
	                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

	        } else { // (1,+Infinity]
	            // This page is way off-screen to the right.
	            view.setAlpha(0);
	        }
	    }
	}
	
}
