/*
 * Drives the calendar, day gallery, memo map pager and full photo screens under Robolectric with
 * native graphics, using memos the @Before method saves on a mounted card. Each test reaches its
 * screen the way a user does. openGallery taps day 10 on the calendar and builds the gallery from
 * the intent that tap started, and mapController taps the second gallery cell and builds the map
 * from that intent. Work posted to the main looper runs only when idle() is called, so every step
 * is followed by idle(). waitFor polls while a thumbnail decodes off the main thread. Photo paths
 * are rebuilt from the date_long values that Memos.save returns.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldadex.travelAlbum.adapter.MyMemoGalleryAdapter;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.utilBitmap.AsyncDrawable;
import com.meldadex.travelAlbum.utilBitmap.BitmapWorkerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The day's gallery, the memo pager with its map and the full photo, from the calendar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMapTest {
	/**
	 * Memos.save takes a 1-based month, so the 0-based Calendar.MONTH gets +1 below.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);
	private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
	/**
	 * date_long of the three day-10 memos in time order (Taipei, Tokyo, Seoul), used to rebuild
	 * their photo paths.
	 */
	private final String[] dates = new String[3];
	/**
	 * Kept so openGallery can tap a day in its month grid.
	 */
	private Activity calendar;

	/** Three memos on day 10 of this month (9:05, 14:30, 18:45) and one on day 12, made on the calendar. */
	@Before
	public void memos() throws Exception {
		// Mounted first, because every memo photo is written to external storage.
		Memos.mountCard();
		// Without this provider, the share clicks in the tests have no media rows to insert into.
		Memos.media();
		ActivityController<MyMemoCalendarActivity> c = Robolectric.buildActivity(MyMemoCalendarActivity.class).setup();
		calendar = c.get();
		dates[0] = Memos.save(calendar, year, month, 10, 9, 5, 25.0, 121.0, "Taipei");
		dates[1] = Memos.save(calendar, year, month, 10, 14, 30, 35.5, 139.5, "Tokyo");
		dates[2] = Memos.save(calendar, year, month, 10, 18, 45, 37.5, 127.0, "Seoul");
		// A memo on another day of the month, so the day-10 gallery's count of 3 shows the
		// filtering by day.
		Memos.save(calendar, year, month, 12, 8, 0, 1.0, 2.0, "Elsewhere");
		// Resumes the calendar again after the saves; findDay then needs day 10's count badge to
		// be visible.
		c.pause().resume();
		idle();
	}

	@Test
	public void dayTapOpensTheNumberedGalleryThatSharesAndOpensTheMap() throws Exception {
		MyMemoGalleryActivity gallery = openGallery();
		assertEquals(String.format("%d-%02d-10", year, month), text(gallery, R.id.textTitleDate));
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Child 1 is the second memo by time (14:30), and its number label is 1-based, so it reads
		// "2".
		View cell = grid.getChildAt(1);
		assertEquals("2", ((TextView) cell.findViewById(R.id.textNo)).getText().toString());
		assertEquals("14:30:00", ((TextView) cell.findViewById(R.id.textDay)).getText().toString());
		ImageView photo = (ImageView) cell.findViewById(R.id.photo);
		// The saved photo is 64 pixels wide; this waits until the decoded bitmap has replaced the
		// loading placeholder.
		waitFor(photo, 64);

		gallery.findViewById(R.id.textShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
		// The grid position (1) is passed on as the map intent's POSITION extra.
		grid.performItemClick(cell, 1, 1);
		Intent map = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MyMemoMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("POSITION", -1));
		gallery.findViewById(R.id.layoutBack).performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void pagerFollowsTheMarkerTogglesSharesResizesAndDeletes() throws Exception {
		MyMemoMapActivity map = openMap();
		GoogleMap googleMap = googleMap(map);
		// The count of photos in the day's memos.
		assertEquals("3 photos", text(map, R.id.textPhotoIndex));
		// POSITION 1 is Tokyo, and the map shows only that memo's marker.
		assertMarkerAt(googleMap, 35.5, 139.5);
		View page = currentPage(map);
		assertEquals("Tokyo", ((TextView) page.findViewById(R.id.textGeoLocation)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.textMemoDate)).getText().toString().endsWith("14:30:00"));
		assertNotNull(((ImageView) page.findViewById(R.id.imageViewMemo)).getDrawable());

		((ViewPager) map.findViewById(R.id.viewPager)).setCurrentItem(2);
		// Runs the page-change handling so the single marker moves to the Seoul memo at page 2.
		idle();
		assertMarkerAt(googleMap, 37.5, 127.0);

		map.findViewById(R.id.textMapMode).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());
		map.findViewById(R.id.textMapMode).performClick();
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, googleMap.getMapType());

		map.findViewById(R.id.textShare).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(map).getNextStartedActivity().getAction());

		// A drop on the pager at y = 50 whose local state is the drag handle grows the map box by
		// 50; e.g. a height h becomes h + 50.
		View mapBox = map.findViewById(R.id.layoutMap);
		int height = mapBox.getLayoutParams().height;
		DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setY(50)
				.setLocalState(map.findViewById(R.id.textDrag)).build();
		map.onDrag(map.findViewById(R.id.viewPager), drop);
		assertEquals(height + 50, mapBox.getLayoutParams().height);
		// A drag released outside the map, pager and title only ends: the handle shows again.
		View handle = map.findViewById(R.id.textDrag);
		// A press on the handle starts the drag, which hides the handle until the drag ends.
		handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.INVISIBLE, handle.getVisibility());
		map.onDrag(mapBox, DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(handle).build());
		assertEquals(View.VISIBLE, handle.getVisibility());

		Menu menu = new RoboMenu(map);
		// The first item of the options menu is the delete action; confirming its dialog deletes
		// the memo on the page shown (Seoul) and closes the screen.
		map.onCreateOptionsMenu(menu);
		map.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(map.isFinishing());
		ArrayList<Object> left = new ArrayList<Object>();
		// Reads back the day-10 memos: only Taipei and Tokyo are left.
		MyDB.queryMemo(map, left, "100", "" + year, "" + month, "10", "" + year, "" + month, "10");
		assertEquals(2, left.size());
		// The deleted memo's photo file goes with its row.
		assertFalse(new File(photoPath(dates[2])).exists());
	}

	@Test
	public void markerClickAndDoubleTapOpenTheMemoShown() throws Exception {
		// Replaces Tokyo's 64 x 48 photo with a 30 x 20 one; a 30-wide bitmap on the photo screen
		// then shows that screen read this file.
		Memos.photo(photoPath(dates[1]), 30, 20);
		ActivityController<MyMemoMapActivity> c = mapController();
		MyMemoMapActivity map = c.get();
		map.onMarkerClick(googleMap(map).getMarkers().get(0));
		// The photo screen opens only after the marker's bounce of about one second, so the clock
		// is moved on by 1.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent fromMarker = shadowOf(map).getNextStartedActivity();
		assertEquals(1, fromMarker.getIntExtra("POSITION", -1));
		MyMemoPhotoActivity photo = Robolectric.buildActivity(MyMemoPhotoActivity.class, fromMarker).setup().get();
		Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imgPhoto)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertTrue(text(photo, R.id.textMemoDate).endsWith("14:30:00"));
		assertEquals("Tokyo", text(photo, R.id.textGeoLocation));
		photo.findViewById(R.id.layoutBack).performClick();
		assertTrue(photo.isFinishing());

		// A double tap on the page image opens the same memo as the marker did.
		Intent fromTap = doubleTap(map);
		assertEquals(MyMemoPhotoActivity.class.getName(), fromTap.getComponent().getClassName());
		assertEquals(1, fromTap.getIntExtra("POSITION", -1));

		// After a rotation the pages are restored, and a double tap sends the page now shown.
		map = c.recreate().get();
		// Lets the recreated screen restore its pages before the page is changed.
		idle();
		((ViewPager) map.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		assertEquals(2, doubleTap(map).getIntExtra("POSITION", -1));

		// Back within the second the marker bounces: the screen is gone before the bounce ends.
		map.onMarkerClick(googleMap(map).getMarkers().get(0));
		// The screen is destroyed while the bounce is still pending; the delayed work then runs on
		// a destroyed activity, and the test passes if nothing throws.
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	/**
	 * Taps twice on the image of the page shown and returns the activity it started, or null if
	 * none was started.
	 */
	private static Intent doubleTap(MyMemoMapActivity map) {
		View image = currentPage(map).findViewById(R.id.imageViewMemo);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// All four events share down time t and come 60 ms apart, so the second press is 120
			// ms after the first, inside the usual double-tap timeout.
			image.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 10, 10, 0));
		}
		return shadowOf(map).getNextStartedActivity();
	}

	@Test
	public void theIntentsPositionOpensTheMapAndAPositionPastTheListOpensTheLastMemo() throws Exception {
		// Leaves page 2 as the last page shown before the map closes.
		MyMemoMapActivity map = openMap();
		((ViewPager) map.findViewById(R.id.viewPager)).setCurrentItem(2);
		idle();
		map.finish();
		// A list screen opens the map with its own index, while the page last shown is still saved.
		Intent intent = new Intent().putExtra("POSITION", 0);
		// POSITION 0 still gives Taipei: the intent's index wins over the saved page.
		assertMarkerAt(googleMap(Robolectric.buildActivity(MyMemoMapActivity.class, intent).setup().get()), 25.0, 121.0);
		// There are only 3 memos, so position 3 falls back to the last one, Seoul.
		intent.putExtra("POSITION", 3);
		assertMarkerAt(googleMap(Robolectric.buildActivity(MyMemoMapActivity.class, intent).setup().get()), 37.5, 127.0);
	}

	@Test
	public void sampleSizeIsTheSmallerRatio() {
		// 1000/100 = 10 and 800/100 = 8, so 8.
		assertEquals(8, MyMemoGalleryAdapter.calculateInSampleSize(bounds(1000, 800), 100, 100));
		// An image smaller than the request is not scaled down: 1.
		assertEquals(1, MyMemoGalleryAdapter.calculateInSampleSize(bounds(90, 60), 100, 100));
		// the smaller of the two ratios wins
		assertEquals(4, MyMemoGalleryAdapter.calculateInSampleSize(bounds(1000, 400), 100, 100));
	}

	@Test
	public void galleryTimeIsZeroPaddedAndAThumbnailLandsOnlyOnTheCellThatAsked() throws Exception {
		MyMemoGalleryActivity gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// 9:05 is shown padded as 09:05:00.
		assertEquals("09:05:00", ((TextView) grid.getChildAt(0).findViewById(R.id.textDay)).getText().toString());
		// Emptied so getView has to start a background decode for memo 0.
		gallery.mMemoryCache.evictAll();
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView photo = (ImageView) cell.findViewById(R.id.photo);
		// The placeholder carries the task that decodes memo 0's 64-wide photo.
		BitmapWorkerTask asked = ((AsyncDrawable) photo.getDrawable()).getBitmapWorkerTask();
		// The cell is reused for the third memo, whose thumbnail is cached, while the first one loads.
		gallery.mMemoryCache.put(photoPath(dates[2]), Bitmap.createBitmap(48, 36, Bitmap.Config.ARGB_8888));
		// The cached bitmap is 48 wide, unlike any saved photo, so its width tells which bitmap
		// ended up in the cell.
		grid.getAdapter().getView(2, cell, grid);
		// Waits up to 100 × 50 ms = 5 s, idling each time so the task's result reaches the main
		// thread.
		for (int i = 0; i < 100 && asked.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(50);
			idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, asked.getStatus());
		// Still 48: memo 0's late result did not overwrite the cell now bound to memo 2.
		assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	private MyMemoGalleryActivity openGallery() {
		View day = findDay((ViewGroup) calendar.findViewById(R.id.gridMonth), "10");
		// findDay returns the date text of the cell, and the click on it opens the gallery.
		day.performClick();
		Intent intent = shadowOf(calendar).getNextStartedActivity();
		MyMemoGalleryActivity gallery = Robolectric.buildActivity(MyMemoGalleryActivity.class, intent).setup().get();
		idle();
		return gallery;
	}

	private MyMemoMapActivity openMap() {
		return mapController().get();
	}

	/**
	 * Returns the controller so a test can recreate or destroy the map screen.
	 */
	private ActivityController<MyMemoMapActivity> mapController() {
		MyMemoGalleryActivity gallery = openGallery();
		GridView grid = (GridView) gallery.findViewById(R.id.gridview);
		// Cell 1 is the Tokyo memo, so the map opens at POSITION 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		ActivityController<MyMemoMapActivity> map = Robolectric.buildActivity(MyMemoMapActivity.class, intent).setup();
		idle();
		return map;
	}

	/** The day cell of this month with a count badge whose date reads day. */
	private static View findDay(ViewGroup grid, String day) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			TextView date = (TextView) cell.findViewById(R.id.textGridDate);
			// A date text alone can also match a day of a neighbouring month in the grid; the
			// visible count badge selects the day that has memos.
			if (date.getText().toString().equals(day)
					&& cell.findViewById(R.id.imageGridCounts).getVisibility() != View.GONE) {
				return date;
			}
		}
		throw new AssertionError("no day " + day + " with memos");
	}

	private static GoogleMap googleMap(MyMemoMapActivity map) {
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapMemo)).getMap();
	}

	private static void assertMarkerAt(GoogleMap map, double latitude, double longitude) {
		// Exactly one marker, so the assertions after it check the only marker.
		assertEquals(1, map.getMarkers().size());
		LatLng at = map.getMarkers().get(0).getPosition();
		assertEquals(latitude, at.latitude, 1e-9);
		assertEquals(longitude, at.longitude, 1e-9);
	}

	/** The page the pager shows: the child whose left edge is at the pager's scroll position. */
	private static View currentPage(MyMemoMapActivity map) {
		ViewPager pager = (ViewPager) map.findViewById(R.id.viewPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager keeps the neighbouring pages as children too; only the one scrolled into
			// view has its left edge at getScrollX().
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
		}
		throw new AssertionError("no current page");
	}

	private static String photoPath(String dateLong) {
		// Built the same way Memos.save builds the photo path.
		return Environment.getExternalStorageDirectory() + "/memos/" + dateLong + ".jpg";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Stands in for the result of a bounds-only decode: only the size fields are set, and there is
	 * no image.
	 */
	private static BitmapFactory.Options bounds(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	/** Lets the background decode run until the view shows a bitmap of the given width (5 s at most). */
	private static void waitFor(ImageView view, int width) throws InterruptedException {
		// 100 tries with 50 ms sleeps is the 5 s limit.
		for (int i = 0; i < 100; i++) {
			idle();
			// The loading placeholder is excluded explicitly, so only a decoded bitmap of the
			// given width ends the wait.
			if (view.getDrawable() instanceof BitmapDrawable && !(view.getDrawable() instanceof AsyncDrawable)
					&& ((BitmapDrawable) view.getDrawable()).getBitmap() != null
					&& ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width) return;
			Thread.sleep(50);
		}
		throw new AssertionError("no thumbnail of width " + width);
	}

	private static void idle() {
		// Runs every task already due on the main looper, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
