/*
 * Builds the cells of a one-month calendar grid. The cells are seven weekday headers, the trailing
 * days of the previous month, the days of this month, and the leading days of the next month until
 * the last row of seven is full. The constructor loads the month's memo days, counts and photo
 * paths from MyDB and then calls populateMonth, which fills mItems and sets the row count and
 * heights. getView maps each position back to a day, month and year with getDate. Current-month
 * days that have memos show a thumbnail and a count icon, and clicking one stores a one-day range
 * in SharedPreferences and opens MyMemoGalleryActivity.
 */
package com.meldadex.travelAlbum.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldadex.travelAlbum.MyMemoCalendarActivity;
import com.meldadex.travelAlbum.MyMemoGalleryActivity;
import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.util.MyDB;
import com.meldadex.travelAlbum.util.MyUtil;
import com.meldadex.travelAlbum.utilBitmap.AsyncDrawable;
import com.meldadex.travelAlbum.utilBitmap.BitmapWorkerTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Adapter for custom calender month, every single data cell.
 */
public abstract class MonthAdapter extends BaseAdapter {

	/**
	 * The Context passed to the constructor is cast to this activity, so any other Context throws
	 * ClassCastException; getView reads its menuOut flag, mMemoryCache and mReusableBitmaps.
	 */
	private MyMemoCalendarActivity mContext;
	
	/**
	 * Label of every grid cell in position order: the seven headers first, then day numbers as
	 * strings.
	 */
	private List<String> mItems = new ArrayList<String>(); 
	private DisplayMetrics mDisplayMetrics;
	
	
	private int mMonth;
	private int mYear;
	/**
	 * Number of leading cells taken from the previous month; getDate uses it to find where day 1
	 * sits.
	 */
	private int mDaysLastMonth;
	/**
	 * Starts at 1 and grows once per next-month cell, so it ends one above that cell count. For
	 * example, 40 cells padded to 42 leave it at 3, and 42 - 3 = 39 is the last current-month
	 * position.
	 */
	private int mDaysNextMonth;
	/**
	 * Count of all cells, headers included; always a multiple of 7 once populateMonth returns.
	 */
	private int mDaysShown;
	
	/**
	 * Pixel heights set by populateMonth and applied to header and day cells in getView.
	 */
	public int mTitleHeight;
	public int mDayHeight;
	
	private GregorianCalendar mCalendar;
	private Calendar mCalendarToday;
	
	/**
	 * Header order starts on Monday, matching the column indexes returned by getDay.
	 */
	private final String[] mDays = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
	/**
	 * Indexed by the zero-based Calendar month constants; daysInMonth adds the leap day to
	 * February.
	 */
	private final int[] mDaysInMonth = 	{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
	
	
	
	/**
	 * Holds the date text and count icon found when a cell is inflated; getView attaches it as the
	 * view tag but still looks its views up by id.
	 */
	static class ViewHolder {
		TextView textGridDate;
		ImageView  imageGrid;
		public ViewHolder(View convertView){
			textGridDate = (TextView) convertView.findViewById(R.id.textGridDate);
			imageGrid = (ImageView) convertView.findViewById(R.id.imageGridCounts);
		}
	}
	
	// All memos list with data of a specified year and month.
	private ArrayList<String> dayList = new ArrayList<String>();
	/**
	 * Parallel to dayList: index i gives the memo count and a photo path for the day in
	 * dayList.get(i).
	 */
	private ArrayList<Integer> countList = new ArrayList<Integer>();	
	private ArrayList<String> pathList = new ArrayList<String>();	
	
	// how many rows in the data gridview.
	public int rows = 0;
	
	// Remembers the currently clicked day cell.
    private TextView textView = null;

    /**
     * Receives the begin and end date keys written when a day with memos is clicked.
     */
    private SharedPreferences mPrefs = null;
    
    // Control the colors of the months cells.
    private int colorCurrentMonth = Color.rgb(250, 250, 255);
    private int colorOtherMonth = Color.rgb(244, 244, 250);
    /**
     * ARGB values: full alpha with a pale yellow for today and a pale blue for the clicked day.
     */
    private int colorToday = 0xffffffdd;
    private int colorDayClicked = 0xffccddff;
    private int colorTitle = 0xff555555;
    
    
	// Constructor
	public MonthAdapter(Context c, int month, int year, DisplayMetrics dm) {
		mContext = (MyMemoCalendarActivity) c;
		mMonth = month;
		mYear = year;
		// Fixed on day 1 so DAY_OF_WEEK gives the weekday the month starts on; month is
		// zero-based, as Calendar expects.
		mCalendar = new GregorianCalendar(mYear, mMonth, 1);
		mCalendarToday = Calendar.getInstance();
		mDisplayMetrics = dm;
		mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.app_name_pref), Context.MODE_PRIVATE);		
		
		// Any exception from the query is only logged, so the grid is still built with whatever the
		// three lists hold, possibly nothing.
		try{
			// The query gets the month one-based and as a string, so month 0 is passed as "1".
			MyDB.queryMemoInfoByMonth2(mContext, year + "", (month+1) + "", dayList, countList, pathList);
		}catch(Exception e){e.printStackTrace();}
		// Must run after the fields above are set, since it reads mCalendar, mYear, mMonth and
		// mDisplayMetrics.
		populateMonth();
	}

	  
	private void populateMonth() 
	{
		// Add day column headers. such as Mon, Tue, ... 
		for (String day : mDays) {
			mItems.add(day); ++mDaysShown;
		}
		
		// Determine the first day of the month.
		int firstDay = getDay(mCalendar.get(Calendar.DAY_OF_WEEK));
		
		// Determine the first shown day of the last month.
		int last = (mMonth == Calendar.JANUARY) ?
				daysInMonth(Calendar.DECEMBER) - firstDay + 1 : 
					daysInMonth(mMonth - 1) - firstDay + 1;

		// Add day items for the last month.
		for (int i = 0; i < firstDay; ++i) {
			// Example: a month starting on Wednesday gives firstDay 2; after a 31-day month, last
			// is 31 - 2 + 1 = 30, so cells 30 and 31 are added.
			mItems.add(String.valueOf(last + i)); 
			++mDaysLastMonth; ++mDaysShown;
		}
		
		// Add day items for the month.
		int days = daysInMonth(mMonth);
		for (int i = 1; i <= days; ++i) {
			mItems.add(String.valueOf(i)); ++mDaysShown;
		}

		// Start numbering the next month's days from 1.
		mDaysNextMonth = 1;
		
		// Add day items for the next month until the last row is full.
		while ((mDaysShown % 7) != 0) {
			// Pads with 1, 2, ... until mDaysShown divides by 7.
			mItems.add(String.valueOf(mDaysNextMonth));
			++mDaysShown; ++mDaysNextMonth;
		}

		// Includes the header row.
		rows = mDaysShown / 7;
		
		// Tuning of gridview row heights here.
		mDayHeight = ((((int) (mDisplayMetrics.heightPixels * 0.56)) - 48)-12) / (rows-1);
		mTitleHeight = 48; 
	}
	
	private int daysInMonth(int month) {
		int daysInMonth = mDaysInMonth[month];
		// isLeapYear applies the Gregorian rule to mYear.
		if (month == Calendar.FEBRUARY && mCalendar.isLeapYear(mYear)) {
			++daysInMonth;
		}
		return daysInMonth;
	}
	
	
	// Examine the title bar height, 48 by default. 
	private int getBarHeight() {
		// Returns 24, 32 or 48 for low, medium and high density, and 48 for any other density.
		int barHeight = 48;
        switch(mDisplayMetrics.densityDpi){
	        case DisplayMetrics.DENSITY_LOW:
	        	barHeight = 24;
	        	break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	barHeight = 32;
	        	break;
	        case DisplayMetrics.DENSITY_HIGH:
	        	barHeight = 48;
	        	break;
        }
        return barHeight;
	}
	
	
	private int getDay(int day) 
	{
		// Map the Calendar day of week to a column index, Monday first.
		switch (day) {
			case Calendar.SUNDAY: day = 6; break; 
			case Calendar.MONDAY: day = 0; break; 
			case Calendar.TUESDAY: day = 1; break; 
			case Calendar.WEDNESDAY: day = 2; break; 
			case Calendar.THURSDAY: day = 3; break; 
			case Calendar.FRIDAY: day = 4; break; 
			case Calendar.SATURDAY: day = 5; break;
			// Any value outside the seven Calendar constants falls into column 0.
			default: day = 0; break;
		}

		return day; 
	}
	
	
	/**
	 * month is zero-based. Today is the time captured in the constructor, so an adapter kept past
	 * midnight keeps the old day.
	 */
	private boolean isToday(int day, int month, int year) 
	{
		/*
		 * Calendar.JANUARY	0
		 * Calendar.FEBRUARY 1
		 * Calendar.MARCH 2
		 ***/
		return (mCalendarToday.get(Calendar.MONTH) == month) && 
				(mCalendarToday.get(Calendar.YEAR) == year) && 
					(mCalendarToday.get(Calendar.DATE) == day);
	}
	
	
	/**
	 * Headers plus whole weeks, so the count is always a multiple of 7.
	 */
	public int getCount() {
		return mItems.size();
	}

	
	public Object getItem(int position) {
		return mItems.get(position);
	}

	
	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * Get the date and year of given cell position.
	 * 	
	 * @param position this cell index in gridview, starting from 0.
	 * @return index 0: day, index 1: month, index 2: year
	 */
	private int[] getDate(int position) {
		int[] date = new int[3];

		// Seven days column headers.
		if (position <= 6) {
			// Header cells have no date; getView treats null as a header.
			date = null;
		}
		// Last month.
		else if (position <= (mDaysLastMonth + 6)) {
			date[0] = Integer.parseInt(mItems.get(position));
			if (mMonth == Calendar.JANUARY) {
				date[1] = Calendar.DECEMBER;
				date[2] = mYear - 1;
			} else {
				date[1] = mMonth - 1;
				date[2] = mYear;
			}
		// Current month.
		} else if (position <= (mDaysShown - mDaysNextMonth)) {
			// Example: with two previous-month cells, position 9 is day 9 - (2 + 6) = 1.
			date[0] = position - (mDaysLastMonth + 6);
			date[1] = mMonth;
			date[2] = mYear;
		// Next month.
		} else {
			date[0] = Integer.parseInt(mItems.get(position));
			if (mMonth == Calendar.DECEMBER) {
				date[1] = Calendar.JANUARY;
				date[2] = mYear + 1;
			} else {
				date[1] = mMonth + 1;
				date[2] = mYear;
			}
		}
		return date;
	}

	
	protected abstract void onDate(int[] date, int position, View v);
	
	
	public View getView(final int position, View view, ViewGroup parent) 
	{
		// Null for positions 0 to 6, which marks a header cell.
		final int[] date = getDate(position);
		final ViewHolder viewHolder;		
		
		
		// called when we need to create a new row instead of reusing an existing one
		if(view==null) {
			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
	        view = li.inflate(R.layout.gridview_item_day, null);
	        viewHolder = new ViewHolder(view);
	        view.setTag(viewHolder);
	    } else {
	    	viewHolder = (ViewHolder) view.getTag();
	    }
		ImageView ivPhoto = (ImageView) view.findViewById(R.id.imageGridPhoto);
		ImageView ivPhotoCounts = (ImageView) view.findViewById(R.id.imageGridCounts);
		TextView textGridDate = (TextView) view.findViewById(R.id.textGridDate);
		TextView textDateHasPhoto = (TextView) view.findViewById(R.id.textGridDateHasPhoto);
		
		
        // set values for row
		textGridDate.setText(mItems.get(position));
		textGridDate.setTextColor(Color.BLACK);
		
        
        // A listener is set on every bind and cleared below for header and other-month cells, so a
        // reused view keeps no stale listener.
        textGridDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Clicks are ignored while the activity's menuOut flag is true.
				if(!mContext.menuOut){
					int y = mCalendarToday.get(Calendar.YEAR);
					int m = mCalendarToday.get(Calendar.MONTH);
					String d = mCalendarToday.get(Calendar.DATE)+"";
					
					// The first click only highlights the cell and remembers it.
					if(textView==null){
						textView = (TextView) v;
						v.setBackgroundColor(colorDayClicked);				
					}
					else{
						
						// The previous cell goes back to colorToday when this cell's year and
						// month are today's and the previous cell's text is today's day number;
						// otherwise it goes back to colorCurrentMonth.
						if(date[2]==y && date[1]==m && textView.getText().toString().equals(d)){
							textView.setBackgroundColor(colorToday);
						}
						else{
							textView.setBackgroundColor(colorCurrentMonth);
						}					
						v.setBackgroundColor(colorDayClicked);
						textView = (TextView) v;
					}			
					// The count icon is visible only on current-month days with memos, so only
					// those open the gallery.
					if(ivPhotoCounts.getVisibility()!=View.GONE){
						MyUtil.doVibrator(mContext);

						// Begin and end are the same day, stored with a one-based month; for
						// example, day 5 of month 2 is stored as month "3", day "5".
						final int dates[] = getDate(position);		  
						SharedPreferences.Editor editor = mPrefs.edit();
						editor.putString("begin_year", dates[2]+"");
						editor.putString("begin_month", (dates[1]+1)+"");
						editor.putString("begin_day", dates[0]+"");
						
						editor.putString("end_year", dates[2]+"");
						editor.putString("end_month", (dates[1]+1)+"");
						editor.putString("end_day", dates[0]+"");
						
						// commit writes synchronously, so the values are saved before the gallery
						// starts.
						editor.commit();  
						Intent intent=new Intent();
						intent.setClass(mContext.getApplicationContext(), MyMemoGalleryActivity.class);
						mContext.startActivity(intent);
					}	
							
				}
				
			}
		});
		
		if (date != null) {		
			
			textGridDate.setHeight(mDayHeight);
			
			// Only days of the shown month are matched against dayList; other-month cells are
			// blanked below.
			if (date[1] == mMonth) {
				
				// current month.
				int counts = 0; String path = null; Boolean exist = false; 
				for(int i=0; i<dayList.size(); i++){
					// Each dayList entry is parsed as an integer, so a non-numeric entry throws
					// NumberFormatException.
					if(date[0] != Integer.valueOf(dayList.get(i))) continue;
					exist = true;
					path = pathList.get(i);
					counts = countList.get(i);
					// Counts are capped at 100, which selects the footprint icon below.
					if(counts>=100) counts = 100;
					break;
				}
				
				if(exist){
					// show photo picture; a recycled cell may have had both icons hidden
					ivPhoto.setVisibility(View.VISIBLE);
					ivPhotoCounts.setVisibility(View.VISIBLE);
					// The activity's memory cache is keyed by photo path.
					final Bitmap bitmap = mContext.mMemoryCache.get(path);
					if (bitmap == null) {			
												
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// The placeholder is decoded at reduced size and shown through
						// AsyncDrawable until the worker task sets the real bitmap.
						options.inSampleSize = 4;			
						Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.empty_photo, options);
						
						BitmapWorkerTask task = new BitmapWorkerTask(path, ivPhoto, mContext.mMemoryCache, mContext.mReusableBitmaps);
						task.setBitmapSize(50);
						final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bm, task);
						ivPhoto.setImageDrawable(asyncDrawable);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    			} 
	    			else {
	    				ivPhoto.setImageBitmap(bitmap);						
	    			}	    			
					// The icon resource name is built from the count; getIdentifier returns 0 when
					// no resource has that name.
					String r = "com.meldadex.travelAlbum:drawable/number_"+counts+"c"; 
					if(counts==100)
						 r = "com.meldadex.travelAlbum:drawable/footprint";
					int rid = mContext.getResources().getIdentifier(r, null, null);				
					ivPhotoCounts.setBackgroundResource(rid);
					textDateHasPhoto.setVisibility(View.VISIBLE);
					textDateHasPhoto.setText(date[0]+"");
				}
				else{
					// A recycled cell may still show icons from another day, so they are hidden
					// here.
					ivPhotoCounts.setVisibility(View.GONE);
					ivPhoto.setVisibility(View.GONE);
					textDateHasPhoto.setVisibility(View.GONE);
					textGridDate.setBackgroundColor(colorCurrentMonth);
					
					final Calendar c = new GregorianCalendar(date[2], date[1], date[0]);
					
					// Weekend days are drawn red; today's blue color, set next, overrides it.
					if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
						textGridDate.setTextColor(Color.RED);
					}
					
					if (isToday(date[0], date[1], date[2])) {
						textGridDate.setTextColor(Color.BLUE);
						textGridDate.setBackgroundColor(colorToday);
					}				
				}
				
			} else {
				
				// other month.
				textGridDate.setBackgroundColor(colorOtherMonth);
				// Other-month cells keep only their background color.
				textGridDate.setText("");				
				
				textGridDate.setOnClickListener(null);	
				ivPhotoCounts.setVisibility(View.GONE); 
				ivPhoto.setVisibility(View.GONE);
				textDateHasPhoto.setVisibility(View.GONE);
			}

		} else {						
			
			// column headers, such as Mon,Tue,... 
			textGridDate.setBackgroundColor(colorTitle);
			// Header cells: light text on a dark bar with the fixed title height.
			textGridDate.setTextColor(0xffeeeeee);
			textGridDate.setHeight(mTitleHeight);		
			textGridDate.setGravity(Gravity.CENTER);
			textGridDate.setTextSize(12);
			
			textGridDate.setOnClickListener(null);			
			ivPhotoCounts.setVisibility(View.GONE);
			ivPhoto.setVisibility(View.GONE);
			textDateHasPhoto.setVisibility(View.GONE);
		}
		
		view.setTag(viewHolder);
		
		return view;
	}
}
