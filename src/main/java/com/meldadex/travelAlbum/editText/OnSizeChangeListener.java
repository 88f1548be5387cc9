/*
 * Callback carrying a view's new and previous width and height.
 */
package com.meldadex.travelAlbum.editText;

public interface OnSizeChangeListener {
	void onSizeChanged(int w, int h, int oldw, int oldh);
}
