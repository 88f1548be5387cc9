/*
 * Shows one memo page: its date, place text and photo, with a footprint image when the photo
 * cannot be loaded. The static factory stores the page values in the fragment's arguments, and
 * onCreate reads them back, so a page rebuilt by the framework gets the same values. A double tap
 * on the photo opens the photo screen at the hosting activity's current position.
 */
package com.meldadex.travelAlbum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldadex.travelAlbum.MyMemoMapActivity;
import com.meldadex.travelAlbum.MyMemoPhotoActivity;
import com.meldadex.travelAlbum.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class MemoViewPagerFragment extends Fragment {

	public static final String ARG_PAGE = "page";
	public static final String ARG_PATH = "path";
	public static final String ARG_SIZE = "size";
	public static final String ARG_DATE = "date";
	public static final String ARG_ADDRESS = "address";
	public static final String ARG_PIXEL_WIDTH = "width";
	public static final String ARG_PIXEL_HEIGHT = "height";

	private int mPageNumber;
	private String mPath;
	private String mSize;
	private String mMemoDate;
	private String mMemoAddress;

	private GestureDetector gestureDetector;

	/**
	 * Builds a page whose values live only in the arguments bundle, which the framework keeps when
	 * it recreates the fragment.
	 */
	public static MemoViewPagerFragment create(int pageNumber, String photoPath,
			String memoSize, String memoDate, String memoAddress, Activity memoMapActivity) {
		MemoViewPagerFragment fragment = new MemoViewPagerFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putString(ARG_PATH, photoPath);
		args.putString(ARG_SIZE, memoSize);
		args.putString(ARG_DATE, memoDate);
		args.putString(ARG_ADDRESS, memoAddress);

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments set by create; a fragment built any other way has none, and
		// getArguments() returns null here.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mPath = getArguments().getString(ARG_PATH);
		mSize = getArguments().getString(ARG_SIZE);
		mMemoDate = getArguments().getString(ARG_DATE);
		mMemoAddress = getArguments().getString(ARG_ADDRESS);

	}

	@SuppressLint("NewApi")
	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Boolean bPhotoExist = true;

		// 画面表示のデータをセットする
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.fragment_memo_page, container, false);

		TextView tvMemoDate = (TextView) rootView.findViewById(R.id.textMemoDate);
		tvMemoDate.setText(mMemoDate);
		
		TextView textGeoLocation = (TextView) rootView
				.findViewById(R.id.textGeoLocation);
		textGeoLocation.setText(mMemoAddress);

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes the file at full size in 32-bit colour; inSampleSize 1 means no downscaling.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = 1;

		try {
			FileInputStream is = new FileInputStream(mPath);
			BufferedInputStream bis = new BufferedInputStream(is);
			// A file that opens but fails to decode shows the footprint image too.
			bitmap = BitmapFactory.decodeStream(bis, null, options);
			bPhotoExist = bitmap != null;
			if (is != null) {
				is.close();
			}
			if (bis != null) {
				bis.close();
			}
		} catch (Exception e) {
			// Any exception while opening or decoding, such as a missing file or a null path, also
			// selects the footprint image.
			bPhotoExist = false;
		}

		ImageView iv = (ImageView) rootView.findViewById(R.id.imageViewMemo);
		if (bPhotoExist) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.footprint);
		}

		// The empty click listener makes the image clickable. The image then accepts the
		// touch-down event and keeps receiving the rest of the gesture, which the detector needs
		// to spot a double tap.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// 写真に双击のイベントを加える
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The activity this page is attached to now, also after the screen is recreated.
				MyMemoMapActivity activity = (MyMemoMapActivity) getActivity();
				Bundle b = new Bundle();
				// Passes the activity's position field under key POSITION, not this page's number.
				b.putInt("POSITION", activity.position);

				Intent it = new Intent();
				it.putExtras(b);
				it.setClass(activity, MyMemoPhotoActivity.class);
				startActivity(it);

				return true;
			}
		});

		// Feeds every touch to the gesture detector first; returning false lets the image's own
		// click handling still run.
		iv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// The touch event is never consumed here.
				return false;
			}
		});

		return rootView;
	}

	/**
	 * Page index this fragment was created for, as stored by create.
	 */
	public int getPageNumber() {
		return mPageNumber;
	}

}
