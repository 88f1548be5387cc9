/*
 * Robolectric tests of MyDB against the SQLite file it keeps under TravelAlbum/db on external
 * storage. Each test mounts the card through Memos before writing and saves rows with Memos.save,
 * whose return value is the row's date_long key. They check that no file is made while the card is
 * unmounted, and the table schema read from sqlite_master. They also cover replace by key, the
 * date, range and recent-N queries, per-day counts and first photos, deletion, and the two month
 * queries. Memos.opened is read before and after some queries, and the test asserts it is
 * unchanged.
 */
package com.meldadex.travelAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.meldadex.travelAlbum.memo.PhotoMemo;
import com.meldadex.travelAlbum.util.MyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The database on external storage and every query MyDB offers. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Context passed to every MyDB call.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private File dbFile() {
		// The location where the tests expect MyDB to create its database.
		return new File(Environment.getExternalStorageDirectory() + "/TravelAlbum/db/ggTravelAlbum.sqlite.db");
	}

	/**
	 * Keys are listed in the order the query returned the rows, so the asserts also check the sort
	 * order.
	 */
	private static List<String> dates(ArrayList<PhotoMemo> memos) {
		List<String> out = new ArrayList<>();
		for (PhotoMemo m : memos) out.add(m.getDatelong());
		return out;
	}

	@Test
	public void databaseIsMadeOnceOnTheCardAndLeftAlone() throws Exception {
		ArrayList<PhotoMemo> memos = new ArrayList<>();
		// With no card mounted, a query creates neither the database file nor the TravelAlbum
		// folder.
		MyDB.queryMemo(activity, memos);
		assertFalse(dbFile().exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TravelAlbum").exists());

		Memos.mountCard();
		MyDB.queryMemo(activity, memos);
		assertTrue(dbFile().isFile());
		String a = Memos.save(activity, 2015, 3, 7, 9, 0, 35.0, 139.0, "Japan");
		String schema = schema();
		// Checked as text from sqlite_master: table t_memo starts with the columns date_long and
		// year, and date_long is its primary key.
		assertTrue(schema, schema.contains("CREATE TABLE t_memo(date_long text,year text"));
		assertTrue(schema, schema.contains("PRIMARY KEY (date_long)"));

		// a second helper over the existing file keeps its table and rows
		MyDB.queryMemo(activity, memos);
		// Querying again over the existing file leaves the table definition unchanged.
		assertEquals(schema, schema());
		assertEquals(Arrays.asList(a), dates(memos));
	}

	private String schema() {
		// A separate read-only handle, closed right away, so the schema check does not keep the
		// file open.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		StringBuilder sb = new StringBuilder();
		// Ordered by name so that two snapshots of the schema compare equal as text.
		try (Cursor c = db.rawQuery("select sql from sqlite_master where type='table' order by name", null)) {
			while (c.moveToNext()) sb.append(c.getString(0)).append('\n');
		}
		db.close();
		return sb.toString();
	}

	@Test
	public void memosAreReplacedQueriedAndDeleted() throws Exception {
		Memos.mountCard();
		// Two memos on March 7, and one each on March 9 (23:59), March 10 (00:00) and March 6
		// (23:59), so the boundaries of each query are tested.
		String d7a = Memos.save(activity, 2015, 3, 7, 8, 0, 35.0, 139.0, "Japan");
		String d7b = Memos.save(activity, 2015, 3, 7, 18, 30, 35.1, 139.1, "Japan");
		String d9 = Memos.save(activity, 2015, 3, 9, 23, 59, 35.2, 139.2, "Japan");
		String d10 = Memos.save(activity, 2015, 3, 10, 0, 0, 35.3, 139.3, "Japan");
		String d6 = Memos.save(activity, 2015, 3, 6, 23, 59, 35.4, 139.4, "Japan");

		// same date_long: the row is replaced, not added
		String[] again = { d7b, "2015", "3", "7", "2015-03-07 18:30:00", "France", "", "1", "2", "0.0", "5.0", "",
				"/x.jpg", "changed" };
		// The first element is the date_long key, which matches d7b; the asserts below read the
		// sixth element as the country, the last as the memo text and the thirteenth as the photo
		// path.
		MyDB.replaceMemo(activity, again);
		ArrayList<PhotoMemo> memos = new ArrayList<>();
		MyDB.queryMemo(activity, memos);
		assertEquals(5, memos.size());
		for (PhotoMemo m : memos)
			if (m.getDatelong().equals(d7b)) assertEquals("France changed /x.jpg",
					m.getCountry() + " " + m.getMemo() + " " + m.getOriginal_Path());

		// The single-date query returns that day's rows newest first: d7b (18:30), then d7a
		// (08:00).
		MyDB.queryMemo(activity, memos, null, "2015-03-07");
		assertEquals(Arrays.asList(d7b, d7a), dates(memos));
		// The begin and end dates are both inclusive and the rows come oldest first; d6 and d10
		// lie just outside the range.
		MyDB.queryMemo(activity, memos, null, "2015", "3", "7", "2015", "3", "9");
		assertEquals(Arrays.asList(d7a, d7b, d9), dates(memos));
		// "2" returns the two newest memos overall, d10 and then d9.
		MyDB.queryMemo(activity, memos, "2");
		assertEquals(Arrays.asList(d10, d9), dates(memos));

		ArrayList<String> days = new ArrayList<>();
		// Distinct days, newest first, each written as yyyy-MM-dd.
		MyDB.queryMemoDate(activity, days, null);
		assertEquals(Arrays.asList("2015-03-10", "2015-03-09", "2015-03-07", "2015-03-06"), days);

		int open = Memos.opened(dbFile());
		// March 7 still counts 2 because the replace above overwrote d7b instead of adding a row.
		assertEquals(2, MyDB.getMemoCountsByDate(activity, 2015, 3, 7));
		assertEquals(0, MyDB.getMemoCountsByDate(activity, 2015, 3, 8));
		// The first memo of a day is its earliest (d7a), returned as a photo path ending in its
		// key; a day with no memo gives "".
		assertTrue(MyDB.getFirstMemoByDate(activity, 2015, 3, 7).endsWith("/" + d7a + ".jpg"));
		assertEquals("", MyDB.getFirstMemoByDate(activity, 2015, 3, 8));
		assertEquals(open, Memos.opened(dbFile()));

		MyDB.deleteMemo(activity, d7a);
		MyDB.queryMemo(activity, memos);
		assertEquals(4, memos.size());
		assertFalse(dates(memos).contains(d7a));
	}

	@Test
	public void bothMonthQueriesAgreeDecemberIncluded() throws Exception {
		Memos.mountCard();
		// Memos sit on both sides of December's edges, November 30 and January 1 2016, and
		// December 3 gets three memos saved out of time order.
		Memos.save(activity, 2015, 11, 30, 23, 59, 0, 0, "");
		Memos.save(activity, 2015, 12, 3, 21, 0, 0, 0, "");
		String d3 = Memos.save(activity, 2015, 12, 3, 7, 0, 0, 0, "");
		Memos.save(activity, 2015, 12, 3, 12, 0, 0, 0, "");
		String d12 = Memos.save(activity, 2015, 12, 12, 10, 0, 0, 0, "");
		String d31 = Memos.save(activity, 2015, 12, 31, 23, 59, 0, 0, "");
		Memos.save(activity, 2016, 1, 1, 0, 0, 0, 0, "");

		for (String month : new String[] { "12", "3" }) {
			ArrayList<String> days1 = new ArrayList<>(), days2 = new ArrayList<>();
			ArrayList<Integer> counts1 = new ArrayList<>(), counts2 = new ArrayList<>();
			ArrayList<String> paths1 = new ArrayList<>(), paths2 = new ArrayList<>();
			int open = Memos.opened(dbFile());
			// Both methods return the number of distinct days: December has 3 (days 3, 12 and 31),
			// March has 0.
			int n1 = MyDB.queryMemoInfoByMonth(activity, "2015", month, days1, counts1, paths1);
			assertEquals(open, Memos.opened(dbFile()));
			int n2 = MyDB.queryMemoInfoByMonth2(activity, "2015", month, days2, counts2, paths2);
			if (month.equals("3")) {
				assertEquals(0, n1 + n2 + days2.size());
				continue;
			}
			assertEquals(3, n1);
			assertEquals(3, n2);
			// The two methods must fill the day, count and path lists identically, in the same
			// order.
			assertEquals(days1 + " " + counts1 + " " + paths1, days2 + " " + counts2 + " " + paths2);
			// Days are stored without padding, as "3" rather than "03".
			int i3 = days2.indexOf("3"), i12 = days2.indexOf("12"), i31 = days2.indexOf("31");
			assertEquals(Arrays.asList(3, 1, 1), Arrays.asList(counts2.get(i3), counts2.get(i12), counts2.get(i31)));
			// Day 3's path belongs to the 07:00 memo, the earliest of that day even though it was
			// saved second.
			assertTrue(paths2.get(i3).endsWith("/" + d3 + ".jpg"));
			assertTrue(paths2.get(i12).endsWith("/" + d12 + ".jpg"));
			assertTrue(paths2.get(i31).endsWith("/" + d31 + ".jpg"));
		}
	}
}
