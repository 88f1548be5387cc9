/*
 * Shows a month calendar grid with previous/next month and year navigation, a slide-out side menu,
 * banner and interstitial ads, and optional analytics events. onCreate wires every view and
 * listener, and navigation rebuilds a MyMonthAdapter from the month and year held in mToday. The
 * side menu moves by animating the app panel and then re-laying it out in onAnimationEnd, which is
 * the only place the menuOut flag flips during normal use. The lifecycle methods share mPrefs,
 * which onStart opens, so onResume, onPause and onStop depend on onStart having run first. The
 * menu's open state is saved in onPause and reset to closed in onStop, so it survives only a pause
 * without a stop.
 */
package com.meldadex.travelAlbum;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldadex.travelAlbum.adapter.MyMenuListViewAdapter;
import com.meldadex.travelAlbum.adapter.MyMonthAdapter;
import com.meldadex.travelAlbum.util.MyUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;

/**
 * Registers itself as the listener of every menu slide animation, so onAnimationEnd runs after
 * each open or close.
 */
public class MyMemoCalendarActivity extends FragmentActivity implements
		Animation.AnimationListener {

	/** Admob parameter: begin */
	protected AdView adView;
	/**
	 * Local asset pages, one of which is shown in the web view while no banner ad has loaded.
	 */
	private static String APP_GGS_LITE = "file:///android_asset/app_ggs_lite.html";
	private static String APP_TRAVEL_ALBUM = "file:///android_asset/app_travel_album.html";
	/**
	 * Built and loaded in onCreate, and shown by onKeyDown on back only once loading has finished.
	 */
	private InterstitialAd interstitial;

	/** Bitmap memory cache */
	public LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Receives a soft reference to every bitmap the cache removes, whether evicted or replaced.
	 */
	public HashSet<SoftReference<Bitmap>> mReusableBitmaps;

	/** Google analytics parameter: begin */
	private Tracker tracker = null;
	/**
	 * Passed to the dispatch period of the analytics service manager in onStart.
	 */
	private final int iDispatchTime = 3;
	/**
	 * Passed as the tracker sample rate, so that every session is sampled.
	 */
	private final double dSampleRate = 100;

	/**
	 * Toggles the side menu by sliding the app panel right by 80% of its width, or back by the
	 * same amount. For example, a 480 px panel gives left = 384, and the open target bounds become
	 * (384, 0, 864, h).
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Animation anim = null;
			// Uses measured sizes, so this only gives real values after the first layout pass. By
			// the time a click arrives, that pass has happened.
			int w = app.getMeasuredWidth();
			int h = app.getMeasuredHeight();
			int left = (int) (app.getMeasuredWidth() * 0.80);
			// menuOut still holds the state from before this click, because it is flipped only
			// when the animation ends.
			if (!menuOut) { // show the navigation menu.
				anim = new TranslateAnimation(0, left, 0, 0);
				menu.setVisibility(View.VISIBLE);
				// Stores the final bounds, which onAnimationEnd applies with a real layout once
				// the visual translation is done.
				animParams.init(left, 0, w + left, h);
				// Gives the menu a width equal to the slide distance, so it fills exactly the
				// space the app panel uncovers.
				menu.layout(0, 0, left, menu.getMeasuredHeight());
			} else {
				anim = new TranslateAnimation(0, -left, 0, 0);
				animParams.init(0, 0, w, h);
			}
			anim.setDuration(360);
			anim.setAnimationListener(activity);
			// Keeps the panel at its translated position until onAnimationEnd moves it for real
			// and clears the animation.
			anim.setFillAfter(true);
			app.startAnimation(anim);

		}
	}

	/**
	 * Held for the inner listeners that need the activity as a context. onDestroy sets it to null.
	 */
	private MyMemoCalendarActivity activity = this;
	private String activityName = "";
	private SharedPreferences mPrefs = null;
	private Calendar mCalendar = null;
	private GridView mGridView = null;
	private MyMonthAdapter adapter = null;

	private TextView textPreviousMonth;
	private TextView textNextMonth;
	private TextView textCurrentMonth;

	/**
	 * Holds day, month (zero-based) and year. Navigation updates only the month and year slots,
	 * which select the month on display.
	 */
	private int mToday[] = new int[3];
	/**
	 * Last grid position tapped while the menu was closed. It is public for other classes to read.
	 */
	public int clickPosition;

	private ListView menuListView;
	private MyMenuListViewAdapter mAdapter;

	/**
	 * Public, and read by every click handler. Taps on the calendar and the buttons are ignored
	 * while it is true.
	 */
	public boolean menuOut = false;
	private View menu, app;
	private AnimParams animParams = new AnimParams();
	public View viewButtons;
	public View viewTitle;
	private DisplayMetrics metrics = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_memo_calendar_activity);

		// The full class name is used as the screen name and the event category for analytics.
		this.activityName = this.getComponentName().getClassName();

		// Admob
		final WebView webView = (WebView) findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);

		// Randomly show other app in the webView
		Random mRandom = new Random();
		// nextInt(9) yields 0 to 8, so 5 of the 9 values (the even ones) pick the travel album
		// page and 4 pick the other page.
		int i = mRandom.nextInt(9);
		if (i % 2 == 0) {
			webView.loadUrl(APP_TRAVEL_ALBUM);
		} else {
			webView.loadUrl(APP_GGS_LITE);
		}

		// Admob
		adView = new AdView(this);
		adView.setAdUnitId(getString(R.string.admob_publish_id));
		adView.setAdSize(AdSize.SMART_BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.admob);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The listener is attached after loadAd. The house-ad web view is hidden only on a
		// successful load, and on failure it stays visible.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();

				webView.setVisibility(View.GONE);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

		});

		// Admob
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.admob_publish_id));
		AdRequest adRequestInterstitial = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestInterstitial);

		viewButtons = findViewById(R.id.viewButtons);
		viewTitle = findViewById(R.id.viewTitle);

		menu = findViewById(R.id.menu);
		app = findViewById(R.id.app);

		findViewById(R.id.layoutAppMenu).setOnClickListener(new ClickListener());
		menu.setVisibility(View.INVISIBLE);
		app.setVisibility(View.VISIBLE);

		// Must exist before the cache below, because entryRemoved adds to it.
		mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();
		// Set up the memory cache with 1/8 of the available memory.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;

		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

			@Override
			@SuppressLint("NewApi")
			protected int sizeOf(String key, Bitmap bitmap) {
				// Returns kilobytes, so the cache capacity above is a kilobyte budget rather than
				// an entry count.
				return bitmap.getByteCount() / 1024;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				// Keep the removed bitmap as a soft reference for reuse.
				mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
			}
		};

		menuListView = (ListView) findViewById(R.id.menuListView);
		mAdapter = new MyMenuListViewAdapter(activity);
		menuListView.setAdapter(mAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Items act only when the menu is open, which guards against taps on a hidden
				// list.
				if (menuOut) {
					// Chooses the action by comparing the row's visible text with string
					// resources. Renaming a resource string changes the routing, and text that
					// matches nothing does nothing.
					String item = ((TextView) v.findViewById(R.id.textItem))
							.getText().toString();
					if (item.equals(getString(R.string.menu_about))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"About", (long) 1);
						}
						// The FROM extra tells MyActivity which content to show.
						// ABOUT_GOOGLE_LICENSE further down uses the same screen.
						Bundle bundle = new Bundle();
						bundle.putString("FROM", "ABOUT");
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(),
								MyActivity.class);
						startActivity(intent);
					} else if (item.equals(getString(R.string.menu_help))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"Documentation", (long) 1);
						}

						Uri uri = Uri.parse(getResources().getString(
								R.string.about_help));
						Intent help = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(help);
					} else if (item.equals(getString(R.string.menu_more_free_app))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"More free app", (long) 1);
						}

						Uri uri = Uri.parse(getResources().getString(
								R.string.help_more_apps));
						Intent help = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(help);
					} else if (item.equals(getString(R.string.main_setting))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"Setting-path", (long) 1);
						}

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								MySettingActivity.class);
						startActivity(intent);
					} else if (item.equals(getString(R.string.menu_rate_review))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"Review", (long) 1);
						}

						Uri uri = Uri.parse(getResources().getString(
								R.string.help_google_play_03));
						Intent help = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(help);
					} else if (item.equals(getString(R.string.menu_recommend))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"Recommand to friends", (long) 1);
						}

						// The dialog's positions 0 and 1 map to this array's order: email first,
						// then SMS.
						final CharSequence[] items = {
								getString(R.string.help_share_email),
								getString(R.string.help_share_sms) };

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle(getString(R.string.help_recommand));
						builder.setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int item) {
										if (item == 0) {
											Intent i = new Intent(
													Intent.ACTION_SEND);
											// Opens a chooser over every app that accepts a
											// text/html send, with the app name as subject and a
											// recommendation with a store link as body.
											i.setType("text/html");
											i.putExtra(
													Intent.EXTRA_SUBJECT,
													getResources()
															.getString(
																	R.string.app_name));
											i.putExtra(
													Intent.EXTRA_TEXT,
													getResources()
															.getString(
																	R.string.help_recommend)
															+ " "
															+ getResources()
																	.getString(
																			R.string.app_name)
															+ " "
															+ getResources()
																	.getString(
																			R.string.help_google_play_03));
											startActivity(Intent.createChooser(
													i, null));
										} else if (item == 1) {
											// Sends the same message text through the SMS app,
											// using the "sms_body" extra, which that app reads
											// instead of EXTRA_TEXT.
											Intent smsIntent = new Intent(
													Intent.ACTION_VIEW);
											smsIntent
													.setType("vnd.android-dir/mms-sms");
											smsIntent
													.putExtra(
															Intent.EXTRA_SUBJECT,
															getResources()
																	.getString(
																			R.string.app_name));
											smsIntent
													.putExtra(
															"sms_body",
															getResources()
																	.getString(
																			R.string.help_recommend)
																	+ " "
																	+ getResources()
																			.getString(
																					R.string.app_name)
																	+ " "
																	+ getResources()
																			.getString(
																					R.string.help_google_play_03));
											startActivity(smsIntent);
										}
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					} else if (item.equals(getString(R.string.menu_suggest))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"Suggestion to author", (long) 1);
						}

						Uri uri = Uri.parse("mailto:feedback@mail.example");
						Intent suggest = new Intent(Intent.ACTION_SEND, uri);
						suggest.setType("text/html");
						// setType clears the mailto data, so the recipient goes in EXTRA_EMAIL.
						suggest.putExtra(Intent.EXTRA_EMAIL, new String[] { uri.getSchemeSpecificPart() });
						suggest.putExtra(
								Intent.EXTRA_SUBJECT,
								getResources().getString(R.string.app_name)
										+ " "
										+ getResources().getString(
												R.string.about_suggest));
						// Attaches the app's database file from external storage. The path is the
						// storage root, then the util_directory and util_db strings joined with no
						// separator, then the file name.
						suggest.putExtra(
								Intent.EXTRA_STREAM,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory()
												.toString()
										+ "/"
										+ getResources().getString(
												R.string.util_directory)
										+ getResources().getString(
												R.string.util_db)
										+ "ggTravelAlbum.sqlite.db"));

						startActivity(suggest);

					} else if (item.equals(getString(R.string.menu_google_map))) {
						// Google analytics
						if (tracker != null) {
							tracker.sendEvent(activityName, "buttonClick",
									"About-Google-license", (long) 1);
						}
						Bundle bundle = new Bundle();
						bundle.putString("FROM", "ABOUT_GOOGLE_LICENSE");

						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.setClass(getApplicationContext(),
								MyActivity.class);
						startActivity(intent);
					}
				}
			}

		});

		// Screen metrics are captured once and passed to every month adapter, and they also set
		// the grid height in onResume.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		mCalendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, which is why every label below adds 1.
		mToday[0] = mCalendar.get(Calendar.DAY_OF_MONTH);
		mToday[1] = mCalendar.get(Calendar.MONTH);
		mToday[2] = mCalendar.get(Calendar.YEAR);

		textPreviousMonth = (TextView) findViewById(R.id.textPreviousMonth);
		textNextMonth = (TextView) findViewById(R.id.textNextMonth);
		textCurrentMonth = (TextView) findViewById(R.id.textCurrentMonth);
		textCurrentMonth.setText(mToday[2] + " / " + (mToday[1] + 1));

		// mGridView is assigned further down in onCreate. Click handlers run only after onCreate
		// returns, so it is set by then.
		textPreviousMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!menuOut) {
					MyUtil.doVibrator(activity);
					// Calendar.add carries across years: stepping back from January (0) gives
					// December (11) of the previous year, and mToday follows that.
					mCalendar.add(Calendar.MONTH, -1);
					mToday[1] = mCalendar.get(Calendar.MONTH);
					mToday[2] = mCalendar.get(Calendar.YEAR);
					textCurrentMonth.setText(mToday[2] + " / " + (mToday[1] + 1));
					// Each step builds a new adapter for the new month rather than changing the
					// existing one.
					adapter = new MyMonthAdapter(activity, mToday[1], mToday[2],
							metrics);
					mGridView.setAdapter(adapter);
				}
			}
		});

		findViewById(R.id.textNextYear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!menuOut) {
							MyUtil.doVibrator(activity);
							// Adding a year keeps the month, so only the year part of the label
							// changes.
							mCalendar.add(Calendar.YEAR, 1);
							mToday[1] = mCalendar.get(Calendar.MONTH);
							mToday[2] = mCalendar.get(Calendar.YEAR);
							textCurrentMonth.setText(mToday[2] + " / "
									+ (mToday[1] + 1));
							adapter = new MyMonthAdapter(activity, mToday[1],
									mToday[2], metrics);
							mGridView.setAdapter(adapter);
						}

					}
				});

		findViewById(R.id.textPreviousYear).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!menuOut) {
							MyUtil.doVibrator(activity);
							mCalendar.add(Calendar.YEAR, -1);
							mToday[1] = mCalendar.get(Calendar.MONTH);
							mToday[2] = mCalendar.get(Calendar.YEAR);
							textCurrentMonth.setText(mToday[2] + " / "
									+ (mToday[1] + 1));
							adapter = new MyMonthAdapter(activity, mToday[1],
									mToday[2], metrics);
							mGridView.setAdapter(adapter);
						}
					}
				});

		textNextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!menuOut) {
					MyUtil.doVibrator(activity);
					mCalendar.add(Calendar.MONTH, 1);
					mToday[1] = mCalendar.get(Calendar.MONTH);
					mToday[2] = mCalendar.get(Calendar.YEAR);
					textCurrentMonth.setText(mToday[2] + " / " + (mToday[1] + 1));
					adapter = new MyMonthAdapter(activity, mToday[1], mToday[2],
							metrics);
					mGridView.setAdapter(adapter);
				}
			}
		});

		// The first grid shows the current month, because mToday was just filled from the current
		// date.
		adapter = new MyMonthAdapter(activity, mToday[1], mToday[2], metrics);
		mGridView = (GridView) findViewById(R.id.gridMonth);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				if (!menuOut) {
					// Only the position is recorded. Nothing here opens or changes a day.
					clickPosition = position;
				}
			}

		});

		findViewById(R.id.textTakePhoto).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (!menuOut) {
							MyUtil.doVibrator(activity);

							// Google analytics
							if (tracker != null) {
								tracker.sendEvent(activityName, "buttonClick",
										"Take-photo", (long) 1);
							}

							// An empty bundle is attached, so the map screen gets no extras.
							Bundle bundle = new Bundle();

							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(getApplicationContext(),
									MyMapActivityV2.class);
							startActivity(intent);
						}
					}
				});

		// Locks the screen to portrait, so the width-based menu slide and the height-based grid
		// size are always computed for portrait.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	/**
	 * Target bounds for the app panel after a slide. ClickListener writes them and onAnimationEnd
	 * applies them.
	 */
	static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The only place menuOut flips after a slide, so it changes once per completed animation.
		menuOut = !menuOut;
		if (!menuOut) {
			menu.setVisibility(View.INVISIBLE);
		}
		// Moves the panel to its final bounds and then removes the animation. If the order were
		// reversed, the panel would jump back before the layout.
		app.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		app.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onStart() {
		super.onStart();

		// Opened here rather than in onCreate. onResume, onPause and onStop all use it and rely on
		// this having run first.
		mPrefs = activity.getSharedPreferences(
				activity.getString(R.string.app_name_pref),
				FragmentActivity.MODE_PRIVATE);

		// Google analytics, unless turned off in the preferences.
		if (!mPrefs.getString("googleAnalytics", "yes").equals("no")) {
			EasyTracker.getInstance().activityStart(activity);
			tracker = EasyTracker.getTracker();
			if (tracker != null) {
				tracker.setSampleRate(dSampleRate);
				GAServiceManager.getInstance()
						.setDispatchPeriod(iDispatchTime);
				tracker.sendView(activityName);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();

		// Pads the month and day to two digits, so March 5 becomes "03" and "05" in the
		// year-month-day title.
		Calendar calendar = Calendar.getInstance();
		String month = "";
		if ((calendar.get(Calendar.MONTH) + 1) < 10) {
			month = "0" + (calendar.get(Calendar.MONTH) + 1);
		} else {
			month = "" + (calendar.get(Calendar.MONTH) + 1);
		}

		String day = "";
		if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
			day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
		} else {
			day = "" + calendar.get(Calendar.DAY_OF_MONTH);
		}
		((TextView) findViewById(R.id.textTitleDate)).setText(calendar
				.get(Calendar.YEAR) + "-" + month + "-" + day);

		// Rebuilds the grid for the month currently browsed (mToday), which may differ from the
		// title date just set.
		adapter = new MyMonthAdapter(activity, mToday[1], mToday[2], metrics);
		mGridView.setAdapter(adapter);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mGridView
				.getLayoutParams();
		// set the grid height to 0.56 x screen height
		lp.height = (int) (metrics.heightPixels * 0.56);
		mGridView.setLayoutParams(lp);

		// True only if onPause saved an open menu and onStop has not run since.
		menuOut = mPrefs.getBoolean("menuOut", false);
		if (menuOut) {
			menu.setVisibility(View.INVISIBLE);
			app.setVisibility(View.VISIBLE);
			// reopen the menu through its click handler.
			menuOut = false;
			findViewById(R.id.layoutAppMenu).performClick();
		} else {
			menu.setVisibility(View.INVISIBLE);
			app.setVisibility(View.VISIBLE);
			app.setFocusable(true);
		}
	}

	@Override
	public void onPause() {
		adView.pause();
		SharedPreferences.Editor ed = mPrefs.edit();
		// commit writes synchronously, so the value is stored before onResume can read it back.
		ed.putBoolean("menuOut", menuOut);
		ed.commit();
		super.onPause();
	}

	@Override
	public void onStop() {
		SharedPreferences.Editor ed = mPrefs.edit();
		// Clears the saved state, so a menu left open is shown closed after the screen returns
		// from being stopped.
		ed.putBoolean("menuOut", false);
		ed.commit();
		super.onStop();

		// Stops analytics only when onStart started it, because tracker stays null when analytics
		// is turned off.
		if (tracker != null) {
			EasyTracker.getInstance().activityStop(this);
			tracker = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the banner before the activity tears down its views.
		adView.destroy();
		super.onDestroy();
		// Unbinds drawables starting from the view with this id, if this layout contains one.
		MyUtil.unbindDrawables(findViewById(R.id.layoutHistoryListActivity));
		System.gc();

		activity = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back shows the interstitial only when it has finished loading, then finishes the
		// activity in either case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Show the ad when exiting.
			if (interstitial.isLoaded()) {
				interstitial.show();
			}

			synchronized (this) {
				this.finish();
			}
			// Returns false for back and for every other key.
			return false;
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The only entry added, so any selection in onOptionsItemSelected means sharing.
		menu.add("Share with friends");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		View snapshotView = findViewById(R.id.layoutMemoCalendar);
		// share an email with a picture.
		String uri = MyUtil.doSnapshotForTemp(snapshotView);
		MyUtil.doShareWithPic(activity, uri);
		return super.onOptionsItemSelected(item);
	}

}
