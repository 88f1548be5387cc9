/*
 * Robolectric tests that drive the memo list, the date-grouped grid list and the historical map
 * screens, each started directly by its own intent. Every test first saves memos through Memos
 * onto the mounted card. It then writes the begin and end dates into the app preferences with
 * range, so the screen loads that range when it is created. The helpers run the main looper after
 * each action so that rows, dialogs and markers settle before the asserts. pick opens a screen's
 * date dialog, sets a date and confirms it, and returns the date the dialog opened at; scrollToEnd
 * forces paged loading until the row count stops growing.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.meldadex.travelAlbum.adapter.MyMemoAdapter;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.none.MyHistoricalMapActivityV2;
import com.meldadex.travelAlbum.none.MyMemoListActivity;
import com.meldadex.travelAlbum.none.MyMemoListGridActivity;
import com.meldadex.travelAlbum.utilBitmap.AsyncDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The screens under none/ that no other screen starts, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class NoneScreensTest {
	/**
	 * Plain activity used only as a Context for saving memos and for reading and writing
	 * preferences; it is never the screen under test.
	 */
	private Activity host;

	@Before
	public void setUp() {
		// The card must be mounted before any save, because the memo photos are written under
		// external storage.
		Memos.mountCard();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Stores the date range as the calendar does when a day is opened. */
	private void range(int by, int bm, int bd, int ey, int em, int ed) {
		// Dates are stored as strings with one-based months: range(2015, 2, 1, …) makes the picker
		// open at {2015, 1, 1}, since DatePicker months count from zero.
		SharedPreferences.Editor e = host.getSharedPreferences(host.getString(R.string.app_name_pref), 0).edit();
		e.putString("begin_year", "" + by).putString("begin_month", "" + bm).putString("begin_day", "" + bd);
		// commit writes synchronously, so a screen built right after this call reads the new range
		// when it is created.
		e.putString("end_year", "" + ey).putString("end_month", "" + em).putString("end_day", "" + ed).commit();
	}

	/**
	 * setup drives the screen through create, start and resume; idling afterwards lets the rows
	 * queued during start-up appear before the caller looks at them.
	 */
	private static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen,
				new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its end until no more rows come; returns the row count. */
	private static int scrollToEnd(ListView list) {
		// Capped at 20 rounds so that a list which keeps growing cannot loop forever; a round that
		// adds no rows ends the loop early.
		for (int i = 0; i < 20; i++) {
			int count = list.getCount();
			// Selecting the last row is what makes these screens load their next page, as the memo
			// list test shows by growing from under 14 rows to 14.
			list.setSelection(count - 1);
			idle();
			if (list.getCount() == count) break;
		}
		return list.getCount();
	}

	/**
	 * The cast fails with a ClassCastException if the id names a view that is not a TextView.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void memoListShowsTheRangeGrowsOnScrollOpensTheMapAndDeletes() throws Exception {
		// Fourteen memos on March 8 fall inside the range March 7 to 9; the one on March 10 lies
		// outside it and must never be listed.
		String first = Memos.save(host, 2015, 3, 8, 8, 0, 25.0, 121.0, "Taipei");
		for (int i = 1; i < 14; i++) Memos.save(host, 2015, 3, 8, 8, i, 25.0, 121.0, "Taipei");
		Memos.save(host, 2015, 3, 10, 9, 0, 25.0, 121.0, "Taipei");
		range(2015, 3, 7, 2015, 3, 9);
		MyMemoListActivity list = start(MyMemoListActivity.class);
		ListView listView = (ListView) list.findViewById(R.id.listViewHistoryMemo);

		int firstScreen = listView.getCount();
		// A count between 2 and 13 shows that the first load is a partial page rather than the
		// whole range.
		assertTrue("rows fill the first screen: " + firstScreen, firstScreen > 1 && firstScreen < 14);
		assertEquals(14, scrollToEnd(listView));
		// Rows are numbered from 1, so the last of 14 rows reads "14".
		assertEquals("14", text(listView.getChildAt(listView.getChildCount() - 1), R.id.textNo));

		listView.setSelection(0);
		idle();
		// Tapping the third row starts the memo map with that row's zero-based position in
		// POSITION.
		listView.performItemClick(listView.getChildAt(2), 2, 2);
		Intent map = shadowOf(list).getNextStartedActivity();
		assertEquals(MyMemoMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(2, map.getIntExtra("POSITION", -1));

		// Each memo's photo is named after the key that Memos.save returns, so deleting the memo
		// must also remove this file.
		File photo = new File(Environment.getExternalStorageDirectory() + "/memos/" + first + ".jpg");
		assertTrue(photo.exists());
		// A long press asks for confirmation; only the positive button deletes the row and its
		// photo.
		listView.getChildAt(0).performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(13, scrollToEnd(listView));
		assertFalse(photo.exists());
		// After the delete, the first row holds a different memo.
		assertFalse(first.equals(((PhotoMemo) listView.getItemAtPosition(0)).getDatelong()));
	}

	@Test
	public void memoListRowReusedBeforeItsThumbnailLoadsShowsOnlyItsNewMemo() throws Exception {
		List<Runnable> decodes = new ArrayList<>();
		// Decode tasks are collected here instead of being run, so the test alone decides when
		// each one finishes and in which order.
		ShadowPausedAsyncTask.overrideExecutor(decodes::add);
		Memos.save(host, 2015, 3, 8, 8, 0, 25.0, 121.0, "Taipei");
		String b = Memos.save(host, 2015, 3, 8, 9, 0, 25.0, 121.0, "Taipei");
		// Only memo b gets a 128 x 48 photo, which gives its thumbnail a different width from memo
		// a's and lets the two be told apart.
		Memos.photo(Environment.getExternalStorageDirectory() + "/memos/" + b + ".jpg", 128, 48);
		range(2015, 3, 8, 2015, 3, 8);
		ListView listView = (ListView) start(MyMemoListActivity.class).findViewById(R.id.listViewHistoryMemo);
		MyMemoAdapter adapter = (MyMemoAdapter) listView.getAdapter();
		// Decodes queued during the screen's own layout are dropped, so only the two started by
		// the getView calls below remain.
		decodes.clear();
		// a row made for memo a is scrolled away and handed to memo b; the decodes finish newest first
		View row = adapter.getView(1, adapter.getView(0, null, listView), listView);
		for (int i = decodes.size() - 1; i >= 0; i--) decodes.get(i).run();
		idle();
		// Memo a's decode still fills the adapter's cache at index 0 with its 16-pixel-wide
		// thumbnail, even though its row was reused.
		assertEquals(16, adapter.pics.get(0).getWidth());
		// The reused row shows b's 32-pixel-wide thumbnail; the late result for a must not replace
		// it.
		assertEquals(32, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.photo)).getDrawable()).getBitmap().getWidth());
	}

	/** Opens the picker by its row as a tap would, sets a date and presses OK; returns the date it opened at. */
	private static int[] pick(Activity screen, int row, int year, int month, int day) {
		// The row is a layout, not a button; the dialog appears only after the looper runs.
		screen.findViewById(row).performClick();
		idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Read before updateDate, so the result is the date the screen passed to the dialog, with
		// a zero-based month.
		int[] opened = { dialog.getDatePicker().getYear(), dialog.getDatePicker().getMonth(),
				dialog.getDatePicker().getDayOfMonth() };
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return opened;
	}

	/**
	 * findViewById on a view returns that view when its own id matches, so each id is looked up on
	 * the view it names; the result looks like "2015-2-20".
	 */
	private static String shown(Activity screen, int year, int month, int day) {
		return text(screen.findViewById(year), year) + "-" + text(screen.findViewById(month), month) + "-"
				+ text(screen.findViewById(day), day);
	}

	@Test
	public void memoListDatePickersOpenAtTheShownDateAndReloadFromEmpty() throws Exception {
		// Five memos on February 21 and two on March 8, while the starting range of February 1 to
		// 2 matches none of them.
		for (int i = 0; i < 5; i++) Memos.save(host, 2015, 2, 21, 9, i, 25.0, 121.0, "Taipei");
		for (int i = 0; i < 2; i++) Memos.save(host, 2015, 3, 8, 9, i, 25.0, 121.0, "Taipei");
		range(2015, 2, 1, 2015, 2, 2);
		MyMemoListActivity list = start(MyMemoListActivity.class);
		ListView listView = (ListView) list.findViewById(R.id.listViewHistoryMemo);
		assertEquals(0, listView.getCount());

		list.findViewById(R.id.buttonMemoFilter).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutDateFilter).getVisibility());
		// Picker month 1 is February, so the begin date becomes February 20 and is shown as
		// "2015-2-20".
		assertArrayEquals(new int[] { 2015, 1, 1 }, pick(list, R.id.layoutDateBegin, 2015, 1, 20));
		assertEquals("2015-2-20", shown(list, R.id.textYearBegin, R.id.textMonthBegin, R.id.textDayBegin));
		// The list stays empty because the end date, February 2, is still before the new begin
		// date.
		assertEquals(0, listView.getCount());
		assertArrayEquals(new int[] { 2015, 1, 2 }, pick(list, R.id.layoutDateEnd, 2015, 1, 28));
		assertEquals("2015-2-28", shown(list, R.id.textYearEnd, R.id.textMonthEnd, R.id.textDayEnd));
		// With the range February 20 to 28, only the five February 21 memos match.
		assertEquals(5, scrollToEnd(listView));
		// Month 2 is March, so the range now reaches March 9 and takes in the two March 8 memos as
		// well: 5 + 2 = 7.
		pick(list, R.id.layoutDateEnd, 2015, 2, 9);
		assertEquals(7, scrollToEnd(listView));
		// A date chosen in the picker is written back to preferences, so the range persists for
		// screens started later.
		assertEquals("9", host.getSharedPreferences(host.getString(R.string.app_name_pref), 0)
				.getString("end_day", ""));
	}

	@Test
	public void memoListByDateShowsEachDatesPhotosInItsGrid() throws Exception {
		// Started before any memo is saved, so the grouped list has no rows.
		MyMemoListGridActivity empty = start(MyMemoListGridActivity.class);
		assertEquals(0, ((ListView) empty.findViewById(R.id.listViewHistoryMemo)).getCount());

		// Dates: March 8 ×3, March 9 ×1, April 1 ×2, April 2 ×1; the range March 8 to April 1
		// yields 3 date rows and leaves out April 2.
		for (int i = 0; i < 3; i++) Memos.save(host, 2015, 3, 8, 8, i, 25.0, 121.0, "Taipei");
		Memos.save(host, 2015, 3, 9, 10, 30, 25.0, 121.0, "Taipei");
		for (int i = 0; i < 2; i++) Memos.save(host, 2015, 4, 1, 7, i, 25.0, 121.0, "Taipei");
		Memos.save(host, 2015, 4, 2, 7, 0, 25.0, 121.0, "Taipei");
		range(2015, 3, 8, 2015, 4, 1);
		MyMemoListGridActivity grid = start(MyMemoListGridActivity.class);
		ListView listView = (ListView) grid.findViewById(R.id.listViewHistoryMemo);
		assertEquals(3, scrollToEnd(listView));
		listView.setSelection(0);
		idle();
		// Thumbnails decode off the main thread, so this polls for at most 100 × 50 ms = 5 s,
		// idling the looper between checks.
		for (int wait = 0; wait < 100 && !thumbnailsShown(listView); wait++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(thumbnailsShown(listView));
		for (int i = 0; i < listView.getChildCount(); i++) {
			View row = listView.getChildAt(i);
			GridView photos = (GridView) row.findViewById(R.id.gridViewPhoto);
			String date = text(row, R.id.textDate);
			// A row that is neither March 8 nor March 9 can only be April 1, which has 2 photos.
			int expected = date.equals("2015-03-08") ? 3 : date.equals("2015-03-09") ? 1 : 2;
			assertEquals(date, expected, photos.getChildCount());
			assertEquals(date, expected, photos.getCount());
			for (int c = 0; c < expected; c++) {
				String taken = ((PhotoMemo) photos.getItemAtPosition(c)).getDateString();
				assertTrue(date + " shows " + taken, taken.startsWith(date));
				// Characters from index 11 on are the time that follows "yyyy-MM-dd " in the date
				// string; this is the caption under each photo.
				assertEquals(taken.substring(11), text(photos.getChildAt(c), R.id.textDay));
			}
		}
		// Only two of the three date rows are laid out on screen, so the loop above checked two of
		// them.
		assertEquals(2, listView.getChildCount());
		// Month 2 is March: an end date of March 8 leaves one date row, and April 2 (month 3)
		// brings back all four dates.
		pick(grid, R.id.layoutDateEnd, 2015, 2, 8);
		assertEquals(1, scrollToEnd(listView));
		pick(grid, R.id.layoutDateEnd, 2015, 3, 2);
		assertEquals(4, scrollToEnd(listView));
	}

	@Test
	public void memoMapMarksTheRangeStepsShowsThePhotoAndOpensIt() throws Exception {
		// D, on March 12, falls outside the range March 7 to 9, so only A, B and C get markers.
		Memos.save(host, 2015, 3, 8, 8, 0, 25.00, 121.00, "A");
		Memos.save(host, 2015, 3, 8, 9, 0, 25.02, 121.02, "B");
		Memos.save(host, 2015, 3, 9, 10, 0, 25.04, 121.04, "C");
		Memos.save(host, 2015, 3, 12, 11, 0, 30.00, 130.00, "D");
		range(2015, 3, 7, 2015, 3, 9);
		MyHistoricalMapActivityV2 screen = start(MyHistoricalMapActivityV2.class);
		GoogleMap map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		assertEquals(3, markers.size());
		// The camera first centres on B; Previous moves it to C, and Next then moves it to A.
		assertEquals(new LatLng(25.02, 121.02), map.getCameraPosition().target);
		screen.findViewById(R.id.buttonPrevious).performClick();
		assertEquals(new LatLng(25.04, 121.04), map.getCameraPosition().target);
		screen.findViewById(R.id.buttonNext).performClick();
		assertEquals(new LatLng(25.00, 121.00), map.getCameraPosition().target);

		// The screen's info-window adapter is read from the map's infoWindowAdapter field by
		// reflection.
		Field adapter = GoogleMap.class.getDeclaredField("infoWindowAdapter");
		adapter.setAccessible(true);
		// markers.get(2) belongs to memo C: opening its info window leads to the photo dated
		// 2015-03-09 10:00.
		View window = ((GoogleMap.InfoWindowAdapter) adapter.get(map)).getInfoWindow(markers.get(2));
		assertEquals(32, ((BitmapDrawable) ((ImageView) window.findViewById(R.id.badge)).getDrawable()).getBitmap().getWidth());
		screen.onInfoWindowClick(markers.get(2));
		Intent opened = shadowOf(screen).getNextStartedActivity();
		Activity photo = Robolectric.buildActivity(MyMemoPhotoActivity.class, opened).setup().get();
		assertEquals("2015-03-09 10:00:00", text(photo.getWindow().getDecorView(), R.id.textMemoDate));

		// The first menu item switches between the satellite and normal map types, one press each
		// way.
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onOptionsItemSelected(menu.getItem(0));
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
		screen.onOptionsItemSelected(menu.getItem(0));
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

		// The end picker opens at March 9 (month 2); moving the end to March 12 adds D's marker,
		// giving 4.
		assertArrayEquals(new int[] { 2015, 2, 9 }, pick(screen, R.id.layoutDateEnd, 2015, 2, 12));
		assertEquals(4, map.getMarkers().size());
		// A begin date of March 13 is after every memo, so no marker is left.
		pick(screen, R.id.layoutDateBegin, 2015, 2, 13);
		assertEquals(0, map.getMarkers().size());
		// Stepping with no markers does not move the camera, which stays on A.
		screen.findViewById(R.id.buttonNext).performClick();
		screen.findViewById(R.id.buttonPrevious).performClick();
		assertEquals(new LatLng(25.00, 121.00), map.getCameraPosition().target);
	}

	@Test
	public void datePickerStillSetsTheRangeAfterTheScreenIsRecreated() {
		// Each of the three screens must keep its date dialog working across recreation.
		for (Class<? extends Activity> screen : Arrays.asList(MyMemoListActivity.class,
				MyMemoListGridActivity.class, MyHistoricalMapActivityV2.class)) {
			range(2015, 3, 7, 2015, 3, 9);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
					new Intent(RuntimeEnvironment.getApplication(), screen)).setup();
			controller.get().findViewById(R.id.layoutDateEnd).performClick();
			idle();
			// The dialog opened before recreation is still the latest dialog, and its OK button
			// must update the recreated screen.
			controller.recreate();
			idle();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			dialog.updateDate(2015, 2, 12);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			// Picker month 2 is shown as month "3" on the new instance.
			assertEquals(screen.getName(), "2015-3-12", shown(controller.get(), R.id.textYearEnd, R.id.textMonthEnd, R.id.textDayEnd));
		}
	}

	/** True once every photo cell of the rows on screen shows its decoded thumbnail. */
	private static boolean thumbnailsShown(ListView listView) {
		// A photo still showing an AsyncDrawable has its decode pending; any such cell means the
		// thumbnails are not all shown yet.
		for (int i = 0; i < listView.getChildCount(); i++) {
			GridView photos = (GridView) listView.getChildAt(i).findViewById(R.id.gridViewPhoto);
			for (int c = 0; c < photos.getChildCount(); c++) {
				if (((ImageView) photos.getChildAt(c).findViewById(R.id.photo)).getDrawable() instanceof AsyncDrawable) return false;
			}
		}
		return true;
	}
}
