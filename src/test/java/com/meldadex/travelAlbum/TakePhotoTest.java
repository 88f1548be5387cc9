/*
 * Robolectric tests, using native graphics, for taking a photo from the current-place map and
 * keeping or dropping it. Place replaces the Geocoder so that each test chooses the address. map()
 * starts MyMapActivityV2 the way the calendar does. shoot taps Take photo, writes a JPEG where the
 * camera intent's EXTRA_OUTPUT points, and delivers the result, after which the map starts
 * MyMemoEditActivity with extras. The test builds that screen from those extras and saves, shares,
 * deletes or backs out. The settings tests change the storage path and image size, and then check
 * where the next photo goes and its size.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Take a photo at the current place, keep or drop it, and the settings it follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TakePhotoTest.Place.class)
public class TakePhotoTest {

	/** The geocoder's answer: the address lines set here, none when null. */
	@Implements(Geocoder.class)
	public static class Place {
		/**
		 * Static, so setUp resets it to null for each test; null means the geocoder finds no
		 * address.
		 */
		static String[] lines;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			List<Address> list = new ArrayList<>();
			if (lines != null) {
				Address a = new Address(Locale.US);
				for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
				list.add(a);
			}
			return list;
		}
	}

	/**
	 * Used as a fake storage root, so the tests can add a removable card folder.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Turns the content Uri the app hands out back into the file on disk.
	 */
	private Memos.Media media;
	private final LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void setUp() {
		Memos.mountCard();
		media = Memos.media();
		Place.lines = null;
		// GPS is enabled in every test; the tests differ only in how the location fix is supplied.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * A GPS fix at the given place, timestamped now.
	 */
	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAltitude(12);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The map screen as the calendar's take-photo control starts it. */
	private MyMapActivityV2 map() {
		// Also asserts that the calendar's take-photo control targets the map screen.
		Activity calendar = Robolectric.buildActivity(MyMemoCalendarActivity.class).setup().get();
		calendar.findViewById(R.id.textTakePhoto).performClick();
		Intent start = shadowOf(calendar).getNextStartedActivity();
		assertEquals(MyMapActivityV2.class.getName(), start.getComponent().getClassName());
		return Robolectric.buildActivity(MyMapActivityV2.class, start).setup().get();
	}

	/** Take photo; the camera writes a w x h JPEG to EXTRA_OUTPUT and answers result. Returns the file. */
	private File shoot(Activity map, int w, int h, int result) throws Exception {
		map.findViewById(R.id.textTakePhoto).performClick();
		Intent camera = shadowOf(map).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written at the app's output Uri before the result is delivered, as a real
		// camera does.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = Memos.photo(media.file(out).getPath(), w, h);
		// No data Intent is returned, so the screen has to find the photo at the Uri it passed to
		// the camera.
		shadowOf(map).receiveResult(camera, result, null);
		return photo;
	}

	private static int[] size(File f) {
		// Decodes the file to read the dimensions it was actually stored at.
		Bitmap b = MyUtil.decodeFile(f.getPath(), 1);
		return new int[] { b.getWidth(), b.getHeight() };
	}

	private static ArrayList<PhotoMemo> memos(Activity a) {
		ArrayList<PhotoMemo> list = new ArrayList<>();
		MyDB.queryMemo(a, list);
		return list;
	}

	private static File folder(File base) {
		return new File(base, "TravelAlbum");
	}

	@Test
	public void photoFromTheCalendarIsSavedAsOneMemo() throws Exception {
		// The two address lines are joined with a space into "1 Harbour Road Keelung".
		Place.lines = new String[] { "1 Harbour Road", "Keelung" };
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(25.13, 121.74));
		MyMapActivityV2 map = map();
		assertEquals("1 Harbour Road Keelung", ((TextView) map.findViewById(R.id.textAddress)).getText().toString());
		LatLng marker = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapCurrent))
				.getMap().getMarkers().get(0).getPosition();
		assertEquals(121.74, marker.longitude, 1e-9);

		File photo = shoot(map, 2000, 1500, Activity.RESULT_OK);
		Intent edit = shadowOf(map).getNextStartedActivity();
		assertEquals(MyMemoEditActivity.class.getName(), edit.getComponent().getClassName());
		Calendar shot = Calendar.getInstance();
		// DATE_LONG holds epoch milliseconds, and MONTH is one-based, hence the + 1 on Calendar's
		// zero-based month.
		shot.setTimeInMillis(Long.parseLong(edit.getStringExtra("DATE_LONG")));
		assertEquals("" + (shot.get(Calendar.MONTH) + 1), edit.getStringExtra("MONTH"));
		assertEquals("" + shot.get(Calendar.DAY_OF_MONTH), edit.getStringExtra("DAY"));
		assertEquals(25.13, edit.getDoubleExtra("LATITUDE", 0), 1e-9);

		MyMemoEditActivity screen = Robolectric.buildActivity(MyMemoEditActivity.class, edit).setup().get();
		// Save writes exactly one row and closes the edit screen.
		screen.findViewById(R.id.textSave).performClick();
		assertTrue(screen.isFinishing());
		List<PhotoMemo> rows = memos(screen);
		assertEquals(1, rows.size());
		PhotoMemo m = rows.get(0);
		assertEquals("25.13", m.getLatitude());
		assertEquals("121.74", m.getLongtitude());
		assertEquals("1 Harbour Road Keelung", m.getCountry());
		assertEquals(edit.getStringExtra("YEAR"), m.getYear());
		// The stored path is the TravelAlbum folder on external storage plus the captured file's
		// name.
		assertEquals(new File(folder(Environment.getExternalStorageDirectory()), photo.getName()).getPath(),
				m.getOriginal_Path());
		// With no size setting, the 2000 x 1500 capture is stored at 640 x 480, keeping its 4:3
		// shape.
		assertEquals(640, size(new File(m.getOriginal_Path()))[0]);
		assertEquals(480, size(new File(m.getOriginal_Path()))[1]);
	}

	@Test
	public void editScreenSharesDeletesAndBacksOut() throws Exception {
		shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1, 2));
		MyMapActivityV2 map = map();
		File photo = shoot(map, 800, 600, Activity.RESULT_OK);
		Intent edit = shadowOf(map).getNextStartedActivity();

		MyMemoEditActivity screen = Robolectric.buildActivity(MyMemoEditActivity.class, edit).setup().get();
		// Share offers a chooser that wraps ACTION_SEND with a non-empty PNG in EXTRA_STREAM.
		screen.findViewById(R.id.textShare).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File snapshot = media.file(send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(snapshot.getName().endsWith(".png") && snapshot.length() > 0);
		// Sharing does not stop the same screen from saving.
		screen.findViewById(R.id.textSave).performClick();
		assertEquals(1, memos(screen).size());

		// A new edit screen over the same memo; confirming Delete removes both the row and the
		// photo file.
		screen = Robolectric.buildActivity(MyMemoEditActivity.class, edit).setup().get();
		screen.findViewById(R.id.textDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(0, memos(screen).size());
		assertFalse(photo.exists());

		// Backing out of a new capture deletes its photo and saves no row.
		photo = shoot(map, 800, 600, Activity.RESULT_OK);
		screen = Robolectric.buildActivity(MyMemoEditActivity.class, shadowOf(map).getNextStartedActivity())
				.setup().get();
		screen.findViewById(R.id.layoutBack).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(photo.exists());
		assertEquals(0, memos(screen).size());
	}

	@Test
	public void settingsChangeBothValuesAndTheNextPhotoFollows() throws Exception {
		// The storage root is the temp folder, with one removable card folder inside it.
		ShadowEnvironment.setStorageDirectory(tmp.getRoot().toPath());
		File card = tmp.newFolder("1A2B-3C4D");
		ShadowEnvironment.setExternalStorageRemovable(card, true);
		Activity calendar = Robolectric.buildActivity(MyMemoCalendarActivity.class).setup().get();
		calendar.findViewById(R.id.layoutAppMenu).performClick();
		// The app menu's list appears only after 500 ms of looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ListView menu = (ListView) calendar.findViewById(R.id.menuListView);
		// The sixth menu entry opens the settings screen.
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		Intent start = shadowOf(calendar).getNextStartedActivity();
		assertEquals(MySettingActivity.class.getName(), start.getComponent().getClassName());
		Activity settings = Robolectric.buildActivity(MySettingActivity.class, start).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.listViewSetting);
		// The default image size shown is "Profile size".
		assertEquals("Current image size : Profile size", desc(list, 1));

		list.performItemClick(list.getChildAt(0), 0, 0);
		// Storage row: option 1 selects the external card. Size row: option 2 selects "Large
		// size".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Current storage path : External " + card.getPath(), desc(list, 0));
		assertEquals("Current image size : Large size", desc(list, 1));

		MyMapActivityV2 map = map();
		// At Large size, a 3200 x 2400 capture is stored 1600 wide.
		File photo = shoot(map, 3200, 2400, Activity.RESULT_OK);
		// With the card selected, BITMAP_PATH points to the TravelAlbum folder on the card.
		assertEquals(folder(card).getPath(), shadowOf(map).getNextStartedActivity().getStringExtra("BITMAP_PATH"));
		assertEquals(1600, size(photo)[0]);
	}

	private static String desc(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.textItemDesc)).getText().toString();
	}

	@Test
	public void externalWithoutACardKeepsTheFirstAndAverageSize() throws Exception {
		// The storage root holds only "emulated" and no removable card.
		ShadowEnvironment.setStorageDirectory(tmp.getRoot().toPath());
		tmp.newFolder("emulated");
		// Storage mode 1 and size mode 1 are written through the preferences of a throwaway map
		// screen, before the screen under test is built.
		map().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.app_name_pref), 0).edit()
				.putInt("pathMode", 1).putInt("photoSizeMode", 1).commit();
		MyMapActivityV2 map = map();
		// A location update arriving after start-up still sets the coordinates that are passed on;
		// 7.25 ends up in LONGTITUDE.
		shadowOf(gps).simulateLocation(fix(48.5, 7.25));
		shadowOf(Looper.getMainLooper()).idle();
		File photo = shoot(map, 1200, 2400, Activity.RESULT_OK);
		Intent edit = shadowOf(map).getNextStartedActivity();
		// With no card present, the external setting falls back to the TravelAlbum folder on
		// primary external storage.
		assertEquals(folder(Environment.getExternalStorageDirectory()).getPath(), edit.getStringExtra("BITMAP_PATH"));
		assertEquals(7.25, edit.getDoubleExtra("LONGTITUDE", 0), 1e-9);
		// Place.lines is null here, so the address is empty.
		assertEquals("", edit.getStringExtra("ADDRESS"));
		// Average size stores the 1200 x 2400 capture 1024 high.
		assertEquals(1024, size(photo)[1]);
	}

	@Test
	public void cancelledCameraKeepsNothing() throws Exception {
		MyMapActivityV2 map = map();
		// A cancelled capture deletes the file and starts no edit screen; Back then closes the
		// map.
		File photo = shoot(map, 800, 600, Activity.RESULT_CANCELED);
		assertFalse(photo.exists());
		assertNull(shadowOf(map).getNextStartedActivity());
		map.findViewById(R.id.layoutBack).performClick();
		assertTrue(map.isFinishing());
	}
}
