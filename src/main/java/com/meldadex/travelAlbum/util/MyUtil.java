/*
 * Static helpers for an Android travel-album app: short vibrations, releasing a view tree's
 * backgrounds and children, memory-reduced bitmap decoding, rendering a string into a small
 * transparent bitmap, sharing images or CSV files through a chooser, saving views and bitmaps as
 * PNG files on external storage, and distances between two GeoPoints formatted as meters or yards.
 * The snapshot and camera methods share one scheme: check the external storage is mounted, create
 * the folder, name the file from the current date-time with ':' and '/' replaced by '-', write a
 * PNG, and return the full path or null. doCamera and removeDir build the same per-date,
 * per-course folder path from the same arguments.
 */
package com.meldadex.travelAlbum.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.meldadex.travelAlbum.R;
import com.meldadex.travelAlbum.util.directory.MyDirectory;
import com.google.android.maps.GeoPoint;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class MyUtil extends MyDirectory{
	/**
	 * Gives a fixed 25 ms buzz; the null check skips the call when the context returns no vibrator
	 * service.
	 */
	public static void doVibrator(Context mContext){
		  Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		  if(mVibrator != null)
			  mVibrator.vibrate(25);
		  
	}
	
	public static void doVibrator(Context mContext, int milliseconds){
		  Vibrator mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		  if(mVibrator != null)
			  mVibrator.vibrate(milliseconds);
		  
	}
	
	/**
	 * Walks the view tree depth-first, detaching each background drawable's callback so it no
	 * longer points back at the view. AdapterView is excluded from the listener reset and from
	 * removeAllViews because AdapterView throws on both calls.
	 */
	public static void unbindDrawables(View view) {
	if (view != null) {	
		if (view instanceof ViewGroup
				&& (view instanceof AdapterView) == false) {
            view.setOnClickListener(null);
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
            view.setBackgroundResource(0);   
        }
	}
		
        // This block runs even when view is null, but instanceof is false for null, so nothing
        // happens then.
        if (view instanceof ViewGroup
				&& (view instanceof AdapterView) == false) {
            // Children are unbound before removeAllViews; after that call getChildCount would be 0
            // and the loop would skip them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	/**
	 * inSampleSize shrinks each side by that factor, so 4 decodes a 2000x1600 file at about
	 * 500x400. The other two flags set BitmapFactory's purgeable and input-shareable options.
	 */
	public static BitmapFactory.Options getBitmapOptions(int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
		
		options.inPurgeable = true;
        options.inInputShareable = true;
        options.inSampleSize = sampleSize;
        
        return options;
    }
    
    
    /**
     * Returns null if the file cannot be opened or decoded, since every exception is swallowed.
     */
    public static Bitmap decodeFile(String filename, int sampleSize) {
        Bitmap bitmap = null;
        BufferedInputStream bufferedIns = null;
        FileInputStream imageIns = null;

        try {
            imageIns = new FileInputStream(filename);
            bufferedIns = new BufferedInputStream(imageIns);
            bitmap = BitmapFactory.decodeStream(bufferedIns, null,
                    getBitmapOptions(sampleSize));
            if (imageIns != null) {
                imageIns.close();
            }
            if (bufferedIns != null) {
                bufferedIns.close();
            }
        } catch (Exception ioe) {
        }

        return bitmap;
    }
	
	/**
	 * Makes two passes over the file: the first reads only the dimensions, and the second decodes
	 * with a power-of-two sample size. The loop keeps doubling scale while both halved sides stay
	 * at least 100. For a 1000x800 image it tries scale 2 and then 4 (125x100 still qualifies),
	 * moves to 8, and stops because 1000/8/2 = 62 is under 100, giving roughly 125x100. If the
	 * bounds pass fails, outWidth is -1 and the scale stays 1.
	 */
	public static Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in,null,o);
            in.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=100;
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
                    break;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            in = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
            in.close();
            return bitmap;
        } catch (IOException e) {}
        return null;
    }
    
    
    // Function to draw text in smaller size of font into Bitmap with transparent background
    @SuppressLint("NewApi")
	public static Bitmap drawTextOntoBitmap (Activity activity,String gText) {

    	Paint textPaint = new Paint();
        textPaint.setTextSize(12); // 字体大小      
        int textWidth = (int)textPaint.measureText(gText); // 获取字体长度
        int textHeight = (int)(Math.abs(textPaint.getFontMetrics().ascent) + Math.abs(textPaint.getFontMetrics().descent)); //获取字体高度
        
        // create a bitmap for the text
        
        Bitmap tBitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
        
        // create a canvas with a transparent background
        
        Canvas tCanvas = new Canvas(tBitmap);
        textPaint.setColor(Color.TRANSPARENT);
        tCanvas.drawRect(0, 0, textWidth, textHeight, textPaint);

        // set up the paint object with the appropriate attributes
        
        textPaint.setTextScaleX(1.0f);
        // setColor below replaces this alpha with DKGRAY's own alpha, so the text is drawn opaque.
        textPaint.setAlpha(0x00);  
        textPaint.setFakeBoldText(true);      
        textPaint.setAntiAlias(true);

        // draw the text
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        // The baseline sits descent pixels above the bottom, so descenders end at the bitmap's
        // lower edge and ascenders reach the top.
        tCanvas.drawText(gText,0,textHeight-Math.abs(textPaint.getFontMetrics().descent), textPaint);

        return tBitmap;
    }
    
	/**
	 * Registers the file path in the MediaStore images table to obtain a content URI and attaches
	 * it to an ACTION_SEND intent. The chooser is started for a result, so the calling activity's
	 * onActivityResult receives request code 1000.
	 */
	public static void doShareWithPic(Activity activity, String strFileName){
	  	  ContentValues content = new ContentValues(2); 
	  	  content.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png"); 
	  	  content.put(MediaStore.Images.ImageColumns.DATA, strFileName);
	  	  Uri uri=activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
	  	  final Intent intent = new Intent(Intent.ACTION_SEND); 
	  	  intent.setType("image/png");
	  	  intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
	  	  intent.putExtra("sms_body", activity.getResources().getString(R.string.app_name)); 
	  	  intent.putExtra(Intent.EXTRA_STREAM, uri); 
	  	  activity.startActivityForResult(Intent.createChooser(intent, null), 1000);
        }
    
    /**
     * Unlike doShareWithPic, this attaches a plain file URI built directly from the path and
     * starts the chooser without expecting a result.
     */
    public static void doShareWithCSV(Activity activity, String strFileName){
	  	  Uri uri=Uri.fromFile(new File(strFileName));
	  	  final Intent intent = new Intent(Intent.ACTION_SEND); 
	  	  intent.setType("application/csv");
	  	  intent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.app_name));
	  	  intent.putExtra(Intent.EXTRA_TEXT, "");
	  	  intent.putExtra("sms_body", activity.getResources().getString(R.string.app_name)); 
	  	  intent.putExtra(Intent.EXTRA_STREAM, uri); 
	  	  activity.startActivity(Intent.createChooser(intent, null));
      }

	/**
	 * Captures the view's drawing cache and stores it as a PNG in a folder named after the first
	 * 10 characters of the date formatted with the app's date template. Each return path,
	 * including failures, turns the drawing cache off again. Two calls within the same second
	 * produce the same file name, so the second overwrites the first.
	 */
	public static String doSnapshot(View v){
  	  
      	final String strTemplateTime=v.getContext().getString(R.string.map_date_format_1);

      	v.setDrawingCacheEnabled(true);
      	v.buildDrawingCache();
      	Bitmap bmp=v.getDrawingCache();
      	if(bmp==null){
      		v.setDrawingCacheEnabled(false);
      		return null;
      	}
      	if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          v.setDrawingCacheEnabled(false);
          Toast.makeText(v.getContext(),v.getContext().getString(R.string.util_no_sd),Toast.LENGTH_SHORT).show();
          return null;
        }
        
        Date myDate=new Date();
        final String myDateFormat=DateFormat.format(strTemplateTime, myDate.getTime()).toString();
        
        File myFilePath = Environment.getExternalStorageDirectory();
        // The date prefix is appended straight after the directory resource string, with no
        // separator added here.
        final String strPath=myFilePath.toString()+"/"+v.getContext().getString(R.string.util_directory)+myDateFormat.substring(0, 10);
        String strFileName;
        try
        {
          File myDir = new File(strPath);
          if (!myDir.exists())
          {
             myDir.mkdirs();
          }
          // The default locale date-time format can contain ':' and '/', which would be read as
          // path separators or are invalid in file names, so both are replaced with '-'.
          String strDateTime = java.text.DateFormat.getDateTimeInstance().format(new Date());

          strDateTime = strDateTime.replace(":", "-");
          strDateTime = strDateTime.replace("/", "-");
          strFileName="s-"+strDateTime+".png"; 
          
          File myFile = new File(strPath, strFileName);
          OutputStream out = new FileOutputStream(myFile);
          
          if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)){
        	  out.close();
        	  v.setDrawingCacheEnabled(false);
        	  return null;
          }
          out.flush();
          out.close();
		  // The cached bitmap is recycled only after a successful write. On a compress failure or
		  // exception it is left alone.
		  if(!bmp.isRecycled()) {
        	  bmp.recycle();
		  }  
        }
        catch (Exception e)
        {
          v.setDrawingCacheEnabled(false);
          Toast.makeText(v.getContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
          return null;
        }
        v.setDrawingCacheEnabled(false);
        return strPath+"/"+strFileName; 
      }
	
	/**
	 * Same flow as doSnapshot, but it always writes into the fixed "temp" folder under the app
	 * directory, not a dated folder.
	 */
	public static String doSnapshotForTemp(View v){
	  	  
      	v.setDrawingCacheEnabled(true);
      	v.buildDrawingCache();
      	Bitmap bmp=v.getDrawingCache();
      	if(bmp==null){
      		v.setDrawingCacheEnabled(false);
      		return null;
      	}
      	if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
          v.setDrawingCacheEnabled(false);
          Toast.makeText(v.getContext(),v.getContext().getString(R.string.util_no_sd),Toast.LENGTH_SHORT).show();
          return null;
        }
        
        File myFilePath = Environment.getExternalStorageDirectory();
        final String strPath=myFilePath.toString()+"/"+v.getContext().getString(R.string.util_directory)+"temp";
        String strFileName;
        try
        {
          File myDir = new File(strPath);
          if (!myDir.exists())
          {
             myDir.mkdirs();
          }
          String strDateTime = java.text.DateFormat.getDateTimeInstance().format(new Date());

          strDateTime = strDateTime.replace(":", "-");
          strDateTime = strDateTime.replace("/", "-");
          strFileName="s-"+strDateTime+".png"; 
          
          File myFile = new File(strPath, strFileName);
          OutputStream out = new FileOutputStream(myFile);
          
          if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)){
        	  out.close();
        	  v.setDrawingCacheEnabled(false);
        	  return null;
          }
          out.flush();
          out.close();
		  if(!bmp.isRecycled()) {
        	  bmp.recycle();
		  }
        }
        catch (Exception e)
        {
          v.setDrawingCacheEnabled(false);
          Toast.makeText(v.getContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
          return null;
        }
        v.setDrawingCacheEnabled(false);
        return strPath+"/"+strFileName; 
      }
	
    /**
     * Writes a caller-supplied bitmap into the "temp" folder and, on success, recycles it, so the
     * caller must not draw that bitmap afterward. The view is used only for its context.
     */
    public static String doSnapshotForTemp(View v, Bitmap bmp){
  	  
        if(bmp==null){
        	return null;
        }
        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
         Toast.makeText(v.getContext(),v.getContext().getString(R.string.util_no_sd),Toast.LENGTH_SHORT).show();
         return null;
        }
        
        File myFilePath = Environment.getExternalStorageDirectory();
        final String strPath=myFilePath.toString()+"/"+v.getContext().getString(R.string.util_directory)+"temp";
        String strFileName;
          try
          {
	          File myDir = new File(strPath);
	          if (!myDir.exists())
	          {
	             myDir.mkdirs();
	          }
	          String strDateTime = java.text.DateFormat.getDateTimeInstance().format(new Date());

	          strDateTime = strDateTime.replace(":", "-");
	          strDateTime = strDateTime.replace("/", "-");
	          strFileName="s-"+strDateTime+".png"; 

	          File myFile = new File(strPath, strFileName);
	          OutputStream out = new FileOutputStream(myFile);
	          
	          if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)){
	        	  out.close();
	        	  return null;
	          }
	          out.flush();
	          out.close();
	          if(!bmp.isRecycled()) {
	        	  bmp.recycle();
			  }
          }
          catch (Exception e)
          {
              Toast.makeText(v.getContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
              return null;
          }
        return strPath+"/"+strFileName; 
    }
    
    /**
     * Saves a camera bitmap into a folder named from sDate (with ':' and '/' turned into '-') plus
     * '-' and sCourse. The bitmap is not recycled here, so the caller keeps ownership. Failures
     * are reported with a toast and return null.
     */
    public static String doCamera(Activity activity, Bitmap bmp, String sDate, String sCourse){
  	  
          if(bmp==null){
        	  Toast.makeText(activity,"bitmap failed !!!",Toast.LENGTH_SHORT).show();
        	  return null;
          }
          
          if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
          {
              Toast.makeText(activity,activity.getString(R.string.util_no_sd),Toast.LENGTH_SHORT).show();
              return null;
          }
          
          File myFilePath = Environment.getExternalStorageDirectory();
          final String strPath=myFilePath.toString()+"/"+activity.getString(R.string.util_directory)+"/"+sDate.replace(":","-").replace("/", "-")+"-"+sCourse;
          String strFileName;
  
          try
          {
            File myDir = new File(strPath);
            if (!myDir.exists())
            {
               myDir.mkdirs();
            }
            String strDateTime = java.text.DateFormat.getDateTimeInstance().format(new Date());
  
            strDateTime = strDateTime.replace(":", "-");
            strDateTime = strDateTime.replace("/", "-");
            strFileName="camera"+"-"+strDateTime+".png"; 
            
            File myFile = new File(strPath, strFileName);
            OutputStream out = new FileOutputStream(myFile);
            
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)){
          	  	out.close();
          	  	Toast.makeText(activity,"compress failed !!!",Toast.LENGTH_SHORT).show();
          	  	return null;
            }
            out.flush();
            out.close();
          }
          catch (Exception e)
          {
              Toast.makeText(activity, e.getMessage(),Toast.LENGTH_SHORT).show();
              return null;
          }
          return strPath+"/"+strFileName; 
    }
    
    /**
     * Builds exactly the same folder path as doCamera for the same sDate and sCourse, so the two
     * must change together.
     */
    public  static void removeDir(Activity activity, String sDate, String sCourse)
    {
        File myFilePath = Environment.getExternalStorageDirectory();
        final String strPath=myFilePath.toString()+"/"+activity.getString(R.string.util_directory)+"/"+sDate.replace(":","-").replace("/", "-")+"-"+sCourse;
    	File dir = new File(strPath);
    	if(dir.exists())
    	{
    		File[] files=dir.listFiles();
    		// Only direct entries are deleted; dir.delete() succeeds only if the folder is empty
    		// afterward.
    		for(int i=0;i<files.length;i++)
    		{
    			files[i].delete();
    		}
    		dir.delete();
      	}
    }

    /**
     * Converts the E6 microdegree coordinates to radians and applies the spherical law of cosines
     * with Earth's radius of 6371 km, returning meters. Math.min clamps rounding error above 1,
     * which would make acos return NaN for identical points. For example, two points one degree of
     * latitude apart on the same meridian give acos(cos 1°) = 0.017453 rad, times 6371 km, which
     * is about 111195 m.
     */
    public static double getDistance(GeoPoint gp1, GeoPoint gp2) {
        double Lat1r = ( Math.PI / 180 ) * (gp1.getLatitudeE6()/1e6);
        double Lat2r = ( Math.PI / 180 ) * (gp2.getLatitudeE6()/1e6);
        double Long1r = ( Math.PI / 180 ) * (gp1.getLongitudeE6()/1e6);
        double Long2r = ( Math.PI / 180 ) * (gp2.getLongitudeE6()/1e6);
        double r= 6371;//km
        // great-circle distance in meters
        return 1000*(r*Math.acos(Math.min(1,Math.sin(Lat1r)*Math.sin(Lat2r)+Math.cos(Lat1r)*Math.cos(Lat2r)*Math.cos(Long2r-Long1r))));
    }
    
    /**
     * Treats the surface distance and the altitude difference as the legs of a right triangle. A
     * 300 m surface distance with a 400 m climb gives 500.
     */
    public static double getDistance(GeoPoint gp1, GeoPoint gp2, float altitude1, float altitude2) {
        double Lat1r = ( Math.PI / 180 ) * (gp1.getLatitudeE6()/1e6);
        double Lat2r = ( Math.PI / 180 ) * (gp2.getLatitudeE6()/1e6);
        double Long1r = ( Math.PI / 180 ) * (gp1.getLongitudeE6()/1e6);
        double Long2r = ( Math.PI / 180 ) * (gp2.getLongitudeE6()/1e6);
        double r= 6371;//km
        double temp=1000*(r*Math.acos(Math.min(1,Math.sin(Lat1r)*Math.sin(Lat2r)+Math.cos(Lat1r)*Math.cos(Lat2r)*Math.cos(Long2r-Long1r))));
        return Math.sqrt(Math.pow(temp, 2) + Math.pow(altitude1 - altitude2, 2));
    }

    
    /**
     * Multiplies meters by 1.09 and rounds to a whole number with no grouping separators, so 100
     * becomes "109 Yards". DecimalFormat rounds half-even by default, so 12.5 becomes "12".
     */
    public static String formatYard(double mDistance){
        String d;
        DecimalFormat df = new DecimalFormat("###");
        d=df.format(1.09*mDistance);
        return d+" Yards";
    }

    public static String formatMeter(double mDistance){
        String d;
        DecimalFormat df = new DecimalFormat("###");
        d=df.format(mDistance);
        return d+" Meters";
    }

    
    /**
     * isMeter true yields the "Meters" string and false the "Yards" string, despite the method
     * name. A null Boolean would throw when unboxed.
     */
    public static String getDistanceFormatYard(GeoPoint gp1, GeoPoint gp2, Boolean isMeter){
    	return isMeter?formatMeter(getDistance(gp1,gp2)):formatYard(getDistance(gp1,gp2));
    }

    public static String getDistanceFormatYard(GeoPoint gp1, GeoPoint gp2, float altitude1, float altitude2, Boolean isMeter){
    	return isMeter?formatMeter(getDistance(gp1,gp2, altitude1, altitude2)):formatYard(getDistance(gp1,gp2, altitude1, altitude2));
    }
    
    /**
     * strDate must hold epoch milliseconds as decimal digits; otherwise Long.valueOf throws
     * NumberFormatException. This is an instance method, unlike the rest of the class.
     */
    public String getDateString(String strDate, int template){
    	return DateFormat.format("yyyy-MM-dd aa hh:mm:ss",  Long.valueOf(strDate).longValue()).toString();
    }

}
