package com.meldadex.travelAlbum.memo;

/**
 * One row of t_memo as read by MyDB. Every value is kept as the string the database returned,
 * so callers parse numbers themselves.
 */
public class PhotoMemo {
	// Milliseconds since the epoch, kept as the string stored in the database.
	private String datelong;
	private String year;
	private String month;
	private String day;
	private String dateString;
	private String country;
	private String admin_area;
	private String latitude;
	private String longtitude;
	private String altitude;
	private String accuracy;
	// Path of the memo snapshot (column snapshot_path).
	private String photo_path;
	// Path of the original photo; also the thumbnail cache key.
	private String original_Path;
	private String memo;

	public String getDatelong() {
		return datelong;
	}

	public void setDatelong(String datelong) {
		this.datelong = datelong;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAdmin_area() {
		return admin_area;
	}

	public void setAdmin_area(String admin_area) {
		this.admin_area = admin_area;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(String longtitude) {
		this.longtitude = longtitude;
	}

	public String getAltitude() {
		return altitude;
	}

	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}

	public String getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public String getPhoto_path() {
		return photo_path;
	}

	public void setPhoto_path(String photo_path) {
		this.photo_path = photo_path;
	}

	public String getOriginal_Path() {
		return original_Path;
	}

	public void setOriginal_Path(String original_Path) {
		this.original_Path = original_Path;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
