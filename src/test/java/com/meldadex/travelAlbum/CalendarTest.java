/*
 * Tests the calendar screen under Robolectric, each test starting the way the app does: through
 * the splash, with memos saved while it waits. Dates come from the current clock, so the memo days
 * move with the day the tests run and are placed to avoid today and to exist in every month. Most
 * checks read grid cells by computing their child index from the month's first weekday. Other
 * checks trigger menus and clicks and inspect the intents the activities record instead of running
 * them.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.meldadex.travelAlbum.adapter.MyMonthAdapter;
import com.meldadex.travelAlbum.none.MySplashScreen;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.utilBitmap.AsyncDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	private final Calendar now = Calendar.getInstance();
	/**
	 * For example today 28 gives dayA 1 and dayB 11, and today 5 gives 6 and 16; both stay within
	 * 1..28, so they exist in every month.
	 */
	private final int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, today = now.get(Calendar.DATE);
	/** Two memo days of this month, neither today. */
	private final int dayA = today % 28 + 1, dayB = (today + 10) % 28 + 1;
	/**
	 * January wraps to December of the previous year.
	 */
	private final int lastM = month == 1 ? 12 : month - 1, lastY = month == 1 ? year - 1 : year;
	private String firstA, secondA;

	/** The app's start: the splash (memos made meanwhile), its 700 ms, then the calendar it opens. */
	private MyMemoCalendarActivity start(int rowsOnA, int rowsOnB) throws Exception {
		Memos.mountCard();
		Activity splash = Robolectric.buildActivity(MySplashScreen.class).setup().get();
		// Two memos on dayA at 9:00 and 10:00, one on dayB, one on the 5th of last month; the
		// returned names later find the cached thumbnails.
		firstA = Memos.save(splash, year, month, dayA, 9, 0, 25, 121, "a");
		secondA = Memos.save(splash, year, month, dayA, 10, 0, 25, 121, "b");
		Memos.save(splash, year, month, dayB, 8, 0, 25, 121, "c");
		Memos.save(splash, lastY, lastM, 5, 8, 0, 25, 121, "d");
		// Tops up the counts: rowsOnA 2 adds none, while 100 adds 98 rows for 100 in all; rowsOnB
		// 99 adds 98 rows for 99.
		rows(splash, dayA, rowsOnA - 2);
		rows(splash, dayB, rowsOnB - 1);
		idle(700);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Built from the intent the splash recorded after its 700 ms delay.
		MyMemoCalendarActivity a = Robolectric.buildActivity(MyMemoCalendarActivity.class, next).setup().get();
		// Runs pending posts so the grid has its children before the cells are read.
		idle(0);
		return a;
	}

	/** n more memo rows on a day of this month, sharing one photo file. */
	private void rows(Activity activity, int day, int n) throws Exception {
		// Every extra row points to this one small 64x48 file.
		String path = Memos.photo(Environment.getExternalStorageDirectory() + "/memos/shared.jpg", 64, 48).getPath();
		for (int i = 0; i < n; i++) {
			Calendar t = Calendar.getInstance();
			t.clear();
			// Each row gets its own time, i seconds after 20:00, later than the 9:00 and 10:00
			// memos; the lenient Calendar carries seconds past 59 into minutes.
			t.set(year, month - 1, day, 20, 0, i);
			// Values in PhotoMemo's field order, so path lands where the original photo path sits.
			MyDB.replaceMemo(activity, new String[] { "" + t.getTimeInMillis(), "" + year, "" + month, "" + day,
					"", "", "", "25.0", "121.0", "0.0", "5.0", "", path, "" });
		}
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The grid cell of a day of the shown month (Monday first, after the seven headers). */
	private static View cell(MyMemoCalendarActivity a, int y, int m, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, 1);
		GridView grid = (GridView) a.findViewById(R.id.gridMonth);
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7, and (dow+5)%7 makes Monday 0 and Sunday 6. A
		// month starting on a Wednesday puts day 1 at child 7+2 = 9. The first visible position is
		// subtracted because getChildAt counts only visible children.
		return grid.getChildAt(7 + (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day - 1 - grid.getFirstVisiblePosition());
	}

	private static int badge(View cell) {
		View counts = cell.findViewById(R.id.imageGridCounts);
		// 0 when the badge or the photo is hidden; otherwise the drawable resource the badge
		// background was made from.
		if (counts.getVisibility() != View.VISIBLE || cell.findViewById(R.id.imageGridPhoto).getVisibility() != View.VISIBLE) return 0;
		return shadowOf(counts.getBackground()).getCreatedFromResId();
	}

	private static String target(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void calendarShowsTheMonthWithPhotosBadgesTodayWeekendsAndTitle() throws Exception {
		MyMemoCalendarActivity a = start(2, 1);
		GridView grid = (GridView) a.findViewById(R.id.gridMonth);
		String headers = "";
		// The first seven children are the weekday headers.
		for (int i = 0; i < 7; i++) headers += ((TextView) grid.getChildAt(i).findViewById(R.id.textGridDate)).getText() + " ";
		assertEquals("Mon Tue Wed Thu Fri Sat Sun ", headers);
		// dayA holds 2 memos and dayB 1, hence the two number drawables.
		assertEquals(R.drawable.number_2c, badge(cell(a, year, month, dayA)));
		assertEquals(R.drawable.number_1c, badge(cell(a, year, month, dayB)));
		assertEquals(0, badge(cell(a, year, month, today)));
		assertEquals(Color.BLUE, ((TextView) cell(a, year, month, today).findViewById(R.id.textGridDate)).getCurrentTextColor());
		int sunday = 1;
		// Finds the first Sunday that is neither today nor a memo day, so its colour is the plain
		// weekend red; every month has at least four Sundays.
		for (Calendar c = Calendar.getInstance(); ; sunday++) {
			c.set(year, month - 1, sunday);
			if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && sunday != today && sunday != dayA && sunday != dayB) break;
		}
		assertEquals(Color.RED, ((TextView) cell(a, year, month, sunday).findViewById(R.id.textGridDate)).getCurrentTextColor());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()), text(a, R.id.textTitleDate));
		assertEquals(year + " / " + month, text(a, R.id.textCurrentMonth));

		// The first photo (the earliest memo of the day) is decoded in the background and shown.
		ImageView photo = cell(a, year, month, dayA).findViewById(R.id.imageGridPhoto);
		// Waits up to 50 × 100 ms for the background decode; sleep lets the task run, and idle(0)
		// delivers its result to the view.
		for (int i = 0; i < 50 && photo.getDrawable() instanceof AsyncDrawable; i++) {
			Thread.sleep(100);
			idle(0);
		}
		assertFalse(photo.getDrawable() instanceof AsyncDrawable);
		// The cache is keyed by file path: only the day's earliest memo is decoded, so the 10:00
		// photo is absent.
		assertNotNull(a.mMemoryCache.get(Environment.getExternalStorageDirectory() + "/memos/" + firstA + ".jpg"));
		assertNull(a.mMemoryCache.get(Environment.getExternalStorageDirectory() + "/memos/" + secondA + ".jpg"));
	}

	@Test
	public void badgeCountsUpTo99ThenShowsTheFootprint() throws Exception {
		// 100 memos pass the 99 limit and show the footprint, while 99 still shows a number.
		MyMemoCalendarActivity a = start(100, 99);
		assertEquals(R.drawable.footprint, badge(cell(a, year, month, dayA)));
		assertEquals(R.drawable.number_99c, badge(cell(a, year, month, dayB)));
	}

	@Test
	public void monthAndYearButtonsRegridAndRetitle() throws Exception {
		MyMemoCalendarActivity a = start(2, 1);
		// Each button press is followed by idle(100) so the grid is rebuilt before its cells are
		// read.
		a.findViewById(R.id.textPreviousMonth).performClick();
		idle(100);
		assertEquals(lastY + " / " + lastM, text(a, R.id.textCurrentMonth));
		assertEquals(R.drawable.number_1c, badge(cell(a, lastY, lastM, 5)));
		a.findViewById(R.id.textNextMonth).performClick();
		idle(100);
		assertEquals(year + " / " + month, text(a, R.id.textCurrentMonth));
		assertEquals(R.drawable.number_2c, badge(cell(a, year, month, dayA)));
		a.findViewById(R.id.textNextYear).performClick();
		idle(100);
		assertEquals((year + 1) + " / " + month, text(a, R.id.textCurrentMonth));
		// Next year has no memos, so the same day shows no badge.
		assertEquals(0, badge(cell(a, year + 1, month, dayA)));
		a.findViewById(R.id.textPreviousYear).performClick();
		idle(100);
		assertEquals(year + " / " + month, text(a, R.id.textCurrentMonth));
		assertEquals(R.drawable.number_2c, badge(cell(a, year, month, dayA)));
	}

	@Test
	public void tappingADayWithMemosOpensItsGallery() throws Exception {
		MyMemoCalendarActivity a = start(2, 1);
		// Today has no memos, so tapping it starts nothing.
		cell(a, year, month, today).findViewById(R.id.textGridDate).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		cell(a, year, month, dayA).findViewById(R.id.textGridDate).performClick();
		assertEquals(MyMemoGalleryActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		SharedPreferences p = a.getSharedPreferences(a.getString(R.string.app_name_pref), 0);
		// One tap stores the same date as both ends of the begin_/end_ range.
		for (String end : new String[] { "begin_", "end_" }) {
			assertEquals("" + year, p.getString(end + "year", null));
			assertEquals("" + month, p.getString(end + "month", null));
			assertEquals("" + dayA, p.getString(end + "day", null));
		}

		// The grid hands today's cell (no photos) back for dayA: its photo and badge show, its tap opens.
		GridView grid = (GridView) a.findViewById(R.id.gridMonth);
		View cellA = cell(a, year, month, dayA), reused = cell(a, year, month, today);
		// Hands today's cell to getView as the view to reuse for dayA's position, checking that
		// the badge and the click are rebound to dayA and not left from the old day.
		reused = grid.getAdapter().getView(grid.getFirstVisiblePosition() + grid.indexOfChild(cellA), reused, grid);
		assertEquals(R.drawable.number_2c, badge(reused));
		reused.findViewById(R.id.textGridDate).performClick();
		assertEquals(MyMemoGalleryActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
	}

	/**
	 * Unwraps a chooser intent into the intent it offers.
	 */
	private static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void slideMenuOpensClosesAndEachItemDoesItsJob() throws Exception {
		MyMemoCalendarActivity a = start(2, 1);
		View menuButton = a.findViewById(R.id.layoutAppMenu);
		menuButton.performClick();
		idle(400);
		// 400 ms lets the slide animation finish before menuOut is read.
		assertTrue(a.menuOut);
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu).getVisibility());
		ListView list = (ListView) a.findViewById(R.id.menuListView);
		Intent[] sent = new Intent[8];
		// Clicks all eight rows in turn; row 4 opens a dialog instead of starting an activity, so
		// sent[4] stays null.
		for (int i = 0; i < 8; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			sent[i] = shadowOf(a).getNextStartedActivity();
		}
		assertEquals("ABOUT", sent[0].getStringExtra("FROM"));
		assertEquals(MyActivity.class.getName(), target(sent[0]));
		// Rows 1 to 3 open web pages through ACTION_VIEW.
		String[] urls = { "", "travel-album/help", "apps", "travel-album/store" };
		for (int i = 1; i < 4; i++) {
			assertEquals(Intent.ACTION_VIEW, sent[i].getAction());
			assertEquals("https://example.com/" + urls[i], sent[i].getDataString());
		}
		assertNull(sent[4]);
		assertEquals(MySettingActivity.class.getName(), target(sent[5]));
		assertEquals(Intent.ACTION_SEND, sent[6].getAction());
		assertArrayEquals(new String[] { "feedback@mail.example" }, sent[6].getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The feedback row attaches the database file from external storage as a file URI stream.
		File db = new File(Environment.getExternalStorageDirectory(), "TravelAlbum/db/ggTravelAlbum.sqlite.db");
		assertTrue(db.exists());
		assertEquals("file://" + db.getPath(), sent[6].getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("ABOUT_GOOGLE_LICENSE", sent[7].getStringExtra("FROM"));
		assertEquals(MyActivity.class.getName(), target(sent[7]));

		// Recommend: a dialog offering email and SMS, each carrying the message.
		String message = "Have a look at Travel Album https://example.com/travel-album/store";
		list.performItemClick(list.getChildAt(4), 4, 4);
		// Item 0 goes through a chooser, while item 1 starts the SMS intent directly.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent email = chosen(shadowOf(a).getNextStartedActivity());
		assertEquals(message, email.getStringExtra(Intent.EXTRA_TEXT));
		list.performItemClick(list.getChildAt(4), 4, 4);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(message, sms.getStringExtra("sms_body"));

		// A second tap slides the menu back; it ends INVISIBLE rather than GONE.
		menuButton.performClick();
		idle(400);
		assertFalse(a.menuOut);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void shareSnapshotsTheCalendarIntoAChooser() throws Exception {
		// Set up before the calendar starts, so that it can later resolve the shared stream.
		Memos.Media media = Memos.media();
		MyMemoCalendarActivity a = start(2, 1);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(0));
		Intent share = chosen(shadowOf(a).getNextStartedActivity());
		assertEquals("image/png", share.getType());
		File[] shots = new File(Environment.getExternalStorageDirectory(), "TravelAlbum/temp").listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
		// The shared stream must resolve to the single PNG written to the temp folder.
		assertEquals(shots[0], media.file(share.getParcelableExtra(Intent.EXTRA_STREAM)));
	}

	@Test
	public void bannerShowsAHousePageAndAnAdViewAndBackFinishes() throws Exception {
		MyMemoCalendarActivity a = start(2, 1);
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// Either house page is accepted, since the banner may load one or the other.
		assertTrue(url, url.equals("file:///android_asset/app_travel_album.html")
				|| url.equals("file:///android_asset/app_ggs_lite.html"));
		assertTrue(((android.view.ViewGroup) a.findViewById(R.id.admob)).getChildAt(0) instanceof AdView);
		// The back key finishes the calendar.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}

	private static MyActivity page(String from) {
		return Robolectric.buildActivity(MyActivity.class, new Intent().putExtra("FROM", from)).setup().get();
	}

	@Test
	public void staticPagesShowTheirPageOrLicenceAndRouteLinks() throws Exception {
		// Each FROM value loads its lowercased asset page with the licence text hidden.
		for (String from : new String[] { "ABOUT", "CREDITS", "HELPS", "COURSE" }) {
			MyActivity a = page(from);
			String url = shadowOf((WebView) a.findViewById(R.id.myWebView)).getLastLoadedUrl();
			assertEquals("file:///android_asset/" + from.toLowerCase() + ".html", url);
			assertEquals(View.GONE, a.findViewById(R.id.googleLicense).getVisibility());
		}
		// The licence variant shows the licence text and hides the web view instead.
		MyActivity a = page("ABOUT_GOOGLE_LICENSE");
		assertEquals(com.google.android.gms.common.GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(a),
				text(a, R.id.googleLicense));
		assertEquals(View.GONE, a.findViewById(R.id.myWebView).getVisibility());

		WebView web = (WebView) a.findViewById(R.id.myWebView);
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// Asset links load inside the web view and start nothing; any other link leaves through
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, "file:///android_asset/credits.html"));
		assertEquals("file:///android_asset/credits.html", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/page"));
		Intent out = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("https://example.com/page", out.getDataString());

		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Menu item 0 opens the calendar and finishes the page.
		a.onOptionsItemSelected(menu.getItem(0));
		assertEquals(MyMemoCalendarActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		assertTrue(a.isFinishing());
		// The menu inflated for a is reused: item 1 only finishes b.
		MyActivity b = page("HELPS");
		b.onOptionsItemSelected(menu.getItem(1));
		assertNull(shadowOf(b).getNextStartedActivity());
		assertTrue(b.isFinishing());
	}

	@Test
	public void monthGridStartsOnMondayAndPadsWithNeighbouringDays() throws Exception {
		// The activity only supplies context and display metrics; each grid below comes from its
		// own adapter.
		MyMemoCalendarActivity a = start(2, 1);
		// 1 January 2023 is a Sunday: December's last six days lead, February's first five trail.
		assertGrid(a, Calendar.JANUARY, 2023, "26 27 28 29 30 31 1 2 ", " 30 31 1 2 3 4 5");
		// Each head is what follows the seven headers up to the month's 2nd, and each tail is the
		// end of the grid padded with the next month's first days.
		assertGrid(a, Calendar.DECEMBER, 2024, "25 26 27 28 29 30 1 2 ", " 30 31 1 2 3 4 5");
		// 2024 is a leap year: February has 29 days, and March shows them before its Friday 1st.
		assertGrid(a, Calendar.FEBRUARY, 2024, "29 30 31 1 2 ", " 28 29 1 2 3");
		assertGrid(a, Calendar.MARCH, 2024, "26 27 28 29 1 2 ", " 29 30 31");
		assertGrid(a, Calendar.FEBRUARY, 2023, "30 31 1 2 ", " 27 28 1 2 3 4 5");
		// A month that starts on a Monday has no leading days.
		assertGrid(a, Calendar.JANUARY, 2024, "1 2 ", " 31 1 2 3 4");
	}

	private static void assertGrid(Activity a, int month, int year, String head, String tail) {
		// Builds the adapter for the given month directly, independent of the month the activity
		// shows.
		MyMonthAdapter adapter = new MyMonthAdapter(a, month, year, a.getResources().getDisplayMetrics());
		String days = "";
		// Joins every item with single spaces, so the head sits right after the seven header names
		// and the tail at the very end.
		for (int i = 0; i < adapter.getCount(); i++) days += (i > 0 ? " " : "") + adapter.getItem(i);
		assertTrue(days, days.startsWith("Mon Tue Wed Thu Fri Sat Sun " + head) && days.endsWith(tail));
	}
}
