/*
 * Static helpers over one SQLite table, t_memo, whose schema comes from the parallel arrays below
 * and is handed to MySQLiteOpenHelper. Each method builds its own helper and runs one replace,
 * select or delete. Select results are copied row by row into lists the caller passes in, and
 * those lists are cleared first. Date filters parse yyyy-MM-dd text in the default time zone to
 * millisecond timestamps. They then match date_long against a half-open range from the first day's
 * midnight up to, but not including, the midnight after the last day.
 */
package com.meldadex.travelAlbum.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.widget.Toast;

import com.meldadex.travelAlbum.db.MySQLiteOpenHelper;
import com.meldadex.travelAlbum.memo.PhotoMemo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class MyDB {

	public static int mIntVersion = 2;
	/**
	 * Database file name; every helper this class builds opens this same file.
	 */
	public static String mStrDB = "ggTravelAlbum.sqlite.db";
	/**
	 * Table names; t_memo at index 0 is the only entry, and every method here queries
	 * mStrTables[0] or names t_memo directly.
	 */
	public static String[] mStrTables =
	{
		"t_memo"
	};
	
	/**
	 * Column names, one row per table, parallel to mStrTables; row 0 also fixes the order of the
	 * 14 values replaceMemo writes.
	 */
	public static String[][] mStrFieldNames =
	{	
		{
			"date_long", "year", "month", "day", "date_string", "country", "admin_area",
			"latitude", "longtitude", "altitude", "accuracy", "snapshot_path", "original_path", "memo"
		}
	};

	/**
	 * Column types, matching mStrFieldNames cell by cell; all 14 are text, so the timestamp and
	 * the date parts are stored as strings.
	 */
	public static String[][] mStrFieldTypes =
	{
		{
			"text", "text", "text", "text", "text", "text", "text",
			"text", "text", "text", "text", "text", "text", "text"
		}
	};

	/**
	 * Primary-key columns per table; date_long is the key of t_memo, so the queries below can
	 * treat it as unique.
	 */
	public static String[][] mStrPKs =
	{
		{
			"date_long"
		}
	};

	/**
	 * Builds a new helper from the schema arrays; callers create one per call instead of sharing
	 * an instance.
	 */
	private static MySQLiteOpenHelper createSQLiteOpenHelper(Activity activity)
	{
		return new MySQLiteOpenHelper(activity, mStrDB,
									mStrTables, mStrFieldNames, mStrFieldTypes,
									mStrPKs);	
	}

	/**
	 * Writes one memo row. data must hold 14 values in mStrFieldNames[0] order, date_long first;
	 * SQLite exceptions reach the caller unchanged.
	 */
	public static void replaceMemo(Activity activity,
								 String[] data) throws SQLiteException
	{
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);
		
		try
		{
			mSqliteHelper.replace(mStrTables[0], mStrFieldNames[0], data);
		}
		catch (SQLiteException e)
		{		
			throw e;
		}
	}
	
	/**
	 * Loads every memo in no set order into memoList as PhotoMemo objects. On a query error it
	 * shows the message in a Toast and returns with memoList as it was, throwing nothing.
	 */
	public static void queryMemo(Activity activity, ArrayList memoList)
	{
		// Columns are named explicitly so the cursor's column names match the getColumnIndex
		// lookups below.
		String sql = "select " +
				"date_long, year, month, day, date_string, country, admin_area, latitude, longtitude, altitude, accuracy, snapshot_path, original_path, memo from t_memo";

		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);
		Cursor cs = null;
		try
		{
			cs = mSqliteHelper.rawSelect(sql, null);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			return;
		}
		// The list is cleared only when a cursor comes back, so a null cursor leaves the caller's
		// old items in place.
		if (cs != null)
		{
			memoList.clear();
			// moveToFirst is false on an empty result, which leaves memoList empty; otherwise the
			// do/while copies every row.
			if(cs.moveToFirst()) {
			    do {    			    
			    	PhotoMemo pMemo = new PhotoMemo();
			    	pMemo.setDatelong(cs.getString(cs.getColumnIndex("date_long")));
			    	pMemo.setYear(cs.getString(cs.getColumnIndex("year")));
			    	pMemo.setMonth(cs.getString(cs.getColumnIndex("month")));
			    	pMemo.setDay(cs.getString(cs.getColumnIndex("day")));
			    	pMemo.setDateString(cs.getString(cs.getColumnIndex("date_string")));
			    	pMemo.setCountry(cs.getString(cs.getColumnIndex("country")));
			    	pMemo.setAdmin_area(cs.getString(cs.getColumnIndex("admin_area")));
			    	pMemo.setLatitude(cs.getString(cs.getColumnIndex("latitude")));
			    	pMemo.setLongtitude(cs.getString(cs.getColumnIndex("longtitude")));
			    	pMemo.setAltitude(cs.getString(cs.getColumnIndex("altitude")));
			    	pMemo.setAccuracy(cs.getString(cs.getColumnIndex("accuracy")));
			    	pMemo.setPhoto_path(cs.getString(cs.getColumnIndex("snapshot_path")));
			    	pMemo.setOriginal_Path(cs.getString(cs.getColumnIndex("original_path")));
			    	pMemo.setMemo(cs.getString(cs.getColumnIndex("memo")));
			    	memoList.add(pMemo);
			    	
			    } while(cs.moveToNext());
			}
			cs.close();
		}
		mSqliteHelper.close();
	}
	
	/**
	 * Loads the memos of one calendar day, newest first, passing limit through to the helper.
	 * dateString must be yyyy-MM-dd, and a ParseException is rethrown.
	 */
	public static void queryMemo(Activity activity, ArrayList memoList, String limit, String dateString) throws Exception
	{	
		// SimpleDateFormat works in the default time zone, so the day bounds are local midnights.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String begin = "";
		String end = "";
		try
		{	
			// For 2015-03-07, begin is the millisecond timestamp of local midnight starting 7
			// March, as text.
			begin = Long.toString(formatter.parse(dateString).getTime());
			 
			Calendar calendar = Calendar.getInstance();
			 		
			calendar.setTime(formatter.parse(dateString));
			// Calendar rolls the month and year as needed: 2015-02-28 becomes 2015-03-01 and
			// 2015-12-31 becomes 2016-01-01. Across a daylight-saving change the span can be 23 or
			// 25 hours instead of 24.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String tempDate = formatter.format(calendar.getTime());
	
			// The next day's date is formatted and parsed back, so end is that day's local
			// midnight in milliseconds.
			end = Long.toString(formatter.parse(tempDate).getTime());
			 
			
		}
		catch (ParseException e)
		{		
			throw e;
		}

		// One element holds the whole comma-separated column list rather than 14 separate names.
		String[] columns =
			{
				"date_long, year, month, day, date_string, country, admin_area, latitude, longtitude, altitude, accuracy, snapshot_path, original_path, memo"
			};
		// Half-open range: a memo stamped exactly at begin is included, while one stamped exactly
		// at end belongs to the next day.
		String selection = "date_long >= ? and date_long < ?";	
		String[] selectionArgs =
			{
				begin, end
			};
		// Newest first, so with a limit the latest memos of the day are kept.
		String order = "date_long desc ";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			cs = mSqliteHelper.select(mStrTables[0],
										columns, selection,
										selectionArgs, null, null, order, limit);
		}
		catch (SQLiteException e)
		{
			// Unlike the first overload, the error is shown and also rethrown, so the caller must
			// handle it.
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null)
		{
			memoList.clear();
			if(cs.moveToFirst()) {
			    do {    			    
			    	PhotoMemo pMemo = new PhotoMemo();
			    	pMemo.setDatelong(cs.getString(cs.getColumnIndex("date_long")));
			    	pMemo.setYear(cs.getString(cs.getColumnIndex("year")));
			    	pMemo.setMonth(cs.getString(cs.getColumnIndex("month")));
			    	pMemo.setDay(cs.getString(cs.getColumnIndex("day")));
			    	pMemo.setDateString(cs.getString(cs.getColumnIndex("date_string")));
			    	pMemo.setCountry(cs.getString(cs.getColumnIndex("country")));
			    	pMemo.setAdmin_area(cs.getString(cs.getColumnIndex("admin_area")));
			    	pMemo.setLatitude(cs.getString(cs.getColumnIndex("latitude")));
			    	pMemo.setLongtitude(cs.getString(cs.getColumnIndex("longtitude")));
			    	pMemo.setAltitude(cs.getString(cs.getColumnIndex("altitude")));
			    	pMemo.setAccuracy(cs.getString(cs.getColumnIndex("accuracy")));
			    	pMemo.setPhoto_path(cs.getString(cs.getColumnIndex("snapshot_path")));
			    	pMemo.setOriginal_Path(cs.getString(cs.getColumnIndex("original_path")));
			    	pMemo.setMemo(cs.getString(cs.getColumnIndex("memo")));
			    	memoList.add(pMemo);
			    	
			    } while(cs.moveToNext());
			}	
			cs.close();
		}
		mSqliteHelper.close();
	
	}
	
	/**
	 * Loads memos from the begin day through the end day, both included, oldest first. Month and
	 * day text of any length other than 2 gets a leading zero, so ("2015","3","7") becomes
	 * 2015-03-07.
	 */
	public static void queryMemo(Activity activity, ArrayList memoList, String limit, String yearBegin, String monthBegin, String dateBegin, String yearEnd, String monthEnd, String dateEnd) throws Exception
	{	
		String date_begin = yearBegin + "-" + (monthBegin.length() == 2 ? monthBegin : "0" + monthBegin) + "-" + (dateBegin.length() == 2 ? dateBegin : "0" + dateBegin);
		String date_end = yearEnd + "-" + (monthEnd.length() == 2 ? monthEnd : "0" + monthEnd) + "-" + (dateEnd.length() == 2 ? dateEnd : "0" + dateEnd);
	
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String begin = "";
		String end = "";
		try
		{	
			begin = Long.toString(formatter.parse(date_begin).getTime());
			 
			Calendar calendar = Calendar.getInstance();
			 		
			// The range runs to the day after date_end, so an end of 2015-03-10 gives an upper
			// bound at midnight starting 2015-03-11, and the end day is included.
			calendar.setTime(formatter.parse(date_end));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String tempDate = formatter.format(calendar.getTime());
	
			end = Long.toString(formatter.parse(tempDate).getTime());
			 
			
		}
		catch (ParseException e)
		{		
			throw e;
		}

		String[] columns =
			{
				"date_long, year, month, day, date_string, country, admin_area, latitude, longtitude, altitude, accuracy, snapshot_path, original_path, memo"
			};
		String selection = "date_long >= ? and date_long < ?";	
		String[] selectionArgs =
			{
				begin, end
			};
		// Ascending order here, unlike the newest-first order of the other memo queries.
		String order = "date_long ";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			cs = mSqliteHelper.select(mStrTables[0],
										columns, selection,
										selectionArgs, null, null, order, limit);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null)
		{
			memoList.clear();
			if(cs.moveToFirst()) {
			    do {    			    
			    	PhotoMemo pMemo = new PhotoMemo();
			    	pMemo.setDatelong(cs.getString(cs.getColumnIndex("date_long")));
			    	pMemo.setYear(cs.getString(cs.getColumnIndex("year")));
			    	pMemo.setMonth(cs.getString(cs.getColumnIndex("month")));
			    	pMemo.setDay(cs.getString(cs.getColumnIndex("day")));
			    	pMemo.setDateString(cs.getString(cs.getColumnIndex("date_string")));
			    	pMemo.setCountry(cs.getString(cs.getColumnIndex("country")));
			    	pMemo.setAdmin_area(cs.getString(cs.getColumnIndex("admin_area")));
			    	pMemo.setLatitude(cs.getString(cs.getColumnIndex("latitude")));
			    	pMemo.setLongtitude(cs.getString(cs.getColumnIndex("longtitude")));
			    	pMemo.setAltitude(cs.getString(cs.getColumnIndex("altitude")));
			    	pMemo.setAccuracy(cs.getString(cs.getColumnIndex("accuracy")));
			    	pMemo.setPhoto_path(cs.getString(cs.getColumnIndex("snapshot_path")));
			    	pMemo.setOriginal_Path(cs.getString(cs.getColumnIndex("original_path")));
			    	pMemo.setMemo(cs.getString(cs.getColumnIndex("memo")));
			    	memoList.add(pMemo);
			    	
			    } while(cs.moveToNext());
			}
			cs.close();
		}
		mSqliteHelper.close();
	}

	/**
	 * Loads the most recent memos across all dates, newest first; with no selection, only limit
	 * caps the rows.
	 */
	public static void queryMemo(Activity activity, ArrayList memoList, String limit) throws Exception
	{
		String[] columns =
			{
				"date_long, year, month, day, date_string, country, admin_area, latitude, longtitude, altitude, accuracy, snapshot_path, original_path, memo"
			};
		
		String order = "date_long desc ";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			cs = mSqliteHelper.select(mStrTables[0],
										columns, null,
										null, null, null, order, limit);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null)
		{
			memoList.clear();
			if(cs.moveToFirst()) {
			    do {    			    
			    	PhotoMemo pMemo = new PhotoMemo();
			    	pMemo.setDatelong(cs.getString(cs.getColumnIndex("date_long")));
			    	pMemo.setYear(cs.getString(cs.getColumnIndex("year")));
			    	pMemo.setMonth(cs.getString(cs.getColumnIndex("month")));
			    	pMemo.setDay(cs.getString(cs.getColumnIndex("day")));
			    	pMemo.setDateString(cs.getString(cs.getColumnIndex("date_string")));
			    	pMemo.setCountry(cs.getString(cs.getColumnIndex("country")));
			    	pMemo.setAdmin_area(cs.getString(cs.getColumnIndex("admin_area")));
			    	pMemo.setLatitude(cs.getString(cs.getColumnIndex("latitude")));
			    	pMemo.setLongtitude(cs.getString(cs.getColumnIndex("longtitude")));
			    	pMemo.setAltitude(cs.getString(cs.getColumnIndex("altitude")));
			    	pMemo.setAccuracy(cs.getString(cs.getColumnIndex("accuracy")));
			    	pMemo.setPhoto_path(cs.getString(cs.getColumnIndex("snapshot_path")));
			    	pMemo.setOriginal_Path(cs.getString(cs.getColumnIndex("original_path")));
			    	pMemo.setMemo(cs.getString(cs.getColumnIndex("memo")));
			    	memoList.add(pMemo);
			    	
			    } while(cs.moveToNext());
			}	
			cs.close();
		}
		mSqliteHelper.close();
	}
	
	/**
	 * Lists the distinct days that have memos as yyyy-MM-dd strings, newest first; memoList
	 * receives Strings here, not PhotoMemo objects.
	 */
	public static void queryMemoDate(Activity activity, ArrayList memoList, String limit) throws Exception
	{
		String[] columns =
			{
				"year, month, day"
			};
		
		String order = "date_long desc ";
		// Grouping on all three date parts folds every memo of one day into one row.
		String groupby = "year, month, day";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			cs = mSqliteHelper.select(mStrTables[0],
										columns, null,
										null, groupby, null, order, limit);	
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		
		if (cs != null) {
			memoList.clear();
			if(cs.moveToFirst()) {
				do {
					// Columns are read by position 0, 1 and 2, which follows the year, month, day
					// order of the column list.
					String year = cs.getString(0);
					String month = cs.getString(1);
                    String day = cs.getString(2);
                    // Single-digit parts get a leading zero, so year 2015, month 3 and day 7 give
                    // 2015-03-07.
                    String memoDay = year + "-" + (month.length() != 2 ? "0"+month : month) + "-" + (day.length() != 2 ? "0"+day : day);				    	
			    	memoList.add(memoDay);
			    	
			    } while(cs.moveToNext());
			}
			cs.close();
		}
		
		mSqliteHelper.close();
	}

	// Calculate the amount of memos based on given date (year/month/date)
	public static int getMemoCountsByDate(Activity activity, int yearBegin, int monthBegin, int dateBegin) throws ParseException {
		
		// Stays 0 when the helper returns no cursor.
		int nMemoCount = 0;
		
		// Only one narrow column is selected because the result uses just the row count.
		String[] columns =
			{
				"day"
			};
		// (2015, 3, 7) gives "2015-03-07".
		String month = "" + monthBegin;
		String day = "" + dateBegin;
		String date_group_begin = yearBegin + "-" + (month.length() == 2 ? month : "0" + month) + "-" + (day.length() == 2 ? day : "0" + day);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String begin = "";
		String end = "";
		try
		{	
			// Same one-day range as the single-day queryMemo, from local midnight up to the next
			// day's midnight.
			begin = Long.toString(formatter.parse(date_group_begin).getTime());
			 
			Calendar calendar = Calendar.getInstance();
			 		
			calendar.setTime(formatter.parse(date_group_begin));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String tempDate = formatter.format(calendar.getTime());
	
			end = Long.toString(formatter.parse(tempDate).getTime());
			 
			
		}
		catch (ParseException e)
		{		
			throw e;
		}

		String selection = " date_long >= ? and date_long < ? ";	
		String[] selectionArgs =
			{
				begin, end
			};
	
		String order = "date_long";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			
			cs = mSqliteHelper.select(mStrTables[0],
										columns, selection,
										selectionArgs, null, null, order, null);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null) {
	        // The number of rows is the number of memos whose timestamp falls inside the day.
	        nMemoCount = cs.getCount();
			cs.close();
		}
		mSqliteHelper.close();
		return nMemoCount;
	}
		
	// find the first memo in the day according to given date (year/month/date)
	public static String getFirstMemoByDate(Activity activity, int yearBegin, int monthBegin, int dateBegin) throws ParseException {
		
		// Returned as the empty string when no memo falls on that day or no cursor comes back.
		String firstMemoOfDay = "";
		
		String[] columns =
			{
				"original_path"
			};
		
		String month = "" + monthBegin;
		String day = "" + dateBegin;
		String date_group_begin = yearBegin + "-" + (month.length() == 2 ? month : "0" + month) + "-" + (day.length() == 2 ? day : "0" + day);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String begin = "";
		String end = "";
		try
		{	
			begin = Long.toString(formatter.parse(date_group_begin).getTime());
			 
			Calendar calendar = Calendar.getInstance();
			 		
			calendar.setTime(formatter.parse(date_group_begin));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			String tempDate = formatter.format(calendar.getTime());
			end = Long.toString(formatter.parse(tempDate).getTime());
		}
		catch (ParseException e)
		{		
			throw e;
		}
		
		String selection = " date_long >= ? and date_long < ? ";	
		String[] selectionArgs =
				{
					begin, end
				};
		// Ascending by timestamp, so the first row is the earliest memo of the day.
		String order = "date_long";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			
			cs = mSqliteHelper.select(mStrTables[0],
										columns, selection,
										selectionArgs, null, null, order, null);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null) {
			if(cs.moveToFirst()) {
				// Only the first row is read; any later memos of the day are ignored.
				firstMemoOfDay = cs.getString(cs.getColumnIndex("original_path"));
			}
			cs.close();
		}
		mSqliteHelper.close();
		return firstMemoOfDay;
	}

	// Collect the days of the given month that have memos, the memo count of each day
	// and the file path of the first photo of each day; returns the number of days found
	
	public static int queryMemoInfoByMonth(Activity activity, String yearBegin, String monthBegin, 
			ArrayList<String> memoDateList, ArrayList<Integer> memoCountList, ArrayList<String> memoPathList) throws Exception {
		
		// Counts the distinct days with memos, not the memos themselves.
		int nMemoCount = 0;
		
		// Starts at the first of the month; ("2015","3") gives 2015-03-01.
		String date_group_begin = yearBegin + "-" + (monthBegin.length() == 2 ? monthBegin : "0" + monthBegin) + "-01";
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		String begin = "";
		String end = "";
		try
		{	
			begin = Long.toString(formatter.parse(date_group_begin).getTime());		 
			Calendar calendar = Calendar.getInstance();
			 		
			calendar.setTime(formatter.parse(date_group_begin));
			// Adding one month gives the next month's first day, and 2015-12-01 rolls to
			// 2016-01-01, so the range covers the whole month whatever its length.
			calendar.add(Calendar.MONTH, 1);
			String tempDate = formatter.format(calendar.getTime());
	
			end = Long.toString(formatter.parse(tempDate).getTime());
		}
		catch (ParseException e) {		
			throw e;
		}
		
		// count(day) in each group is the number of memos on that day.
		String[] columns =
		{
				"day, count(day)"
		};
		
		String selection = " date_long >= ? and date_long < ? ";	
		String[] selectionArgs =
			{
				begin, end
			};
	
		// Grouping on day alone is enough because the range never spans more than one month.
		String groupby = "day";
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);

		Cursor cs = null;
		try
		{
			
			cs = mSqliteHelper.select(mStrTables[0],
										columns, selection,
										selectionArgs, groupby, null, null, null);
		}
		catch (SQLiteException e)
		{
			Toast.makeText(activity, e.toString(), Toast.LENGTH_SHORT).show();
			throw e;
		}
		if (cs != null) {
			memoDateList.clear();
			memoCountList.clear();
			
			if(cs.moveToFirst()) {
				do {
			    	// The count is read by position 1 and the day by name; both lists get one
			    	// entry per group, in the same order.
			    	memoCountList.add(cs.getInt(1));
			    	memoDateList.add(cs.getString(cs.getColumnIndex("day")));
			    	
			    } while(cs.moveToNext());
			}
			
	        // Number of grouped rows, which is the number of days with memos.
	        nMemoCount = cs.getCount();
			cs.close();
		}
		
		mSqliteHelper.close();
		
		// Paths come from one extra query per day through getFirstMemoByDate, added at the same
		// index as the matching day. Integer.valueOf throws NumberFormatException on non-numeric
		// year, month or day text.
		memoPathList.clear();
		for(int i = 0 ; i < memoDateList.size() ; i++) {
			String  memoPath = getFirstMemoByDate(activity, Integer.valueOf(yearBegin), Integer.valueOf(monthBegin), Integer.valueOf(memoDateList.get(i)));
			memoPathList.add(memoPath);
		}
		
		return nMemoCount;
	}
	

	// Same as queryMemoInfoByMonth, but in a single query: the earliest memo of each day
	// is joined back to get its original photo path; returns -1 if the database can't be read
	
	public static int queryMemoInfoByMonth2(Activity activity, String sYearBgn, String sMonthBgn, ArrayList <String> saDate,
				ArrayList <Integer> nCounts, ArrayList <String> aPath) throws Exception
	{
		// Month padded as in queryMemoInfoByMonth, with the day fixed at 01.
		String sDate = sYearBgn + "-" + ((sMonthBgn.length()==2)?  sMonthBgn:("0"+(sMonthBgn))) + "-" + "01";		
			
		// The bounds stay as longs because they are concatenated straight into the SQL text rather
		// than bound as arguments.
		long lBgn, lEnd;
		{
			SimpleDateFormat mFmt = new SimpleDateFormat("yyyy-MM-dd");
		 
			try {
				lBgn = mFmt.parse(sDate).getTime();		 
				Calendar mCal = Calendar.getInstance();
			 		
				mCal.setTime(mFmt.parse(sDate));
				mCal.add(Calendar.MONTH, 1);
				String tempDate = mFmt.format(mCal.getTime());
	
				lEnd = (mFmt.parse(tempDate)).getTime();
			}
			catch (ParseException e)
			{		
				throw e;
			}
		}
		
		// Subquery a groups the month's memos by day, with their count and smallest date_long,
		// which is the earliest memo. Subquery b lists every memo of the month. The left join on
		// date_long attaches that earliest memo's original_path. Since date_long is the primary
		// key, each row of a matches at most one row of b, which gives one row per day.
		String sql = 
			"select  a.day, a.count, b.original_path" +
			" from (" +
				"select day, count(day) count, min(date_long) date_long"+
				" from t_memo" +
			" where date_long >= " + lBgn + " and date_long < " + lEnd + " group by day) a" +
			" left outer join (select date_long, original_path from t_memo" +
							" where date_long >= " + lBgn + " and date_long < " + lEnd + ") b" +
				
			" on a.date_long = b.date_long ";		
		
		MySQLiteOpenHelper mSqliteHelper = createSQLiteOpenHelper(activity);
		Cursor cs = null;
		if (mSqliteHelper != null) {
			try
			{		
				cs = mSqliteHelper.rawSelect(sql, null);
			}
			catch (SQLiteException e)
			{
				// Returns -1 before the lists are cleared, so on failure the caller's lists keep
				// their old contents, and -1 is told apart from a month with 0 days.
				Toast.makeText(activity, "Open database file failed, please check SD card first !", Toast.LENGTH_LONG).show();			
				return -1;
			}			
		}
		
		// All three lists are cleared here, so a null cursor leaves them empty and the method
		// returns 0.
		saDate.clear();
		aPath.clear();
		nCounts.clear();
		
		int nCnt = 0;
		
		if (cs != null)
		{	
			nCnt = cs.getCount();
			if(cs.moveToFirst())
			{		
				do
				{		 			    		    					
					// Positions follow the select order: day, count, then original_path.
					saDate.add(cs.getString(0));
					nCounts.add(cs.getInt(1));
					aPath.add(cs.getString(2));
			    }
				while(cs.moveToNext());
			}
			cs.close();
		}
		
		if (mSqliteHelper != null) mSqliteHelper.close();
		return nCnt;		
	}

	/**
	 * Deletes the memo whose date_long text equals datelong. The one-element array is the where
	 * argument bound to the ? placeholder, and SQLite exceptions reach the caller.
	 */
	public static void deleteMemo(Activity activity, String datelong) throws Exception
	{
		String[] columns = {datelong};	
		String where = "date_long = ?";
		
		try
		{
			MySQLiteOpenHelper sqliteHelper = createSQLiteOpenHelper(activity);
			sqliteHelper.delete(mStrTables[0], where, columns);
		}
		catch (SQLiteException e)
		{		
			throw e;
		}

	}	
}
