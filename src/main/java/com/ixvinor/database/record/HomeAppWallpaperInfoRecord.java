/*
 * Holds a package name with a width and height, and starts cleared through invalidate. It is valid
 * only with a package name and both dimensions above zero, so a 1080x0 size is rejected. The
 * package name alone is the key value and the sort key.
 */
package com.ixvinor.database.record;

import com.ixvinor.util.Log;

public class HomeAppWallpaperInfoRecord extends Record implements Comparable<HomeAppWallpaperInfoRecord> {
	private static final String DEBUG_TAG = HomeAppWallpaperInfoRecord.class.getSimpleName();
	
	private String packageName = null;
	// specific width and height requested by the launcher
	private int width;
	private int height;

	public HomeAppWallpaperInfoRecord() {
		invalidate();
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public boolean isValid() {
		return (this.packageName != null) && (this.width > 0) && (this.height > 0);
	}
	
	@Override
	public String[] getPKWhereValues() {
		// A null package name becomes the text "null" instead of throwing.
		String[] ret = {String.valueOf(this.getPackageName())};
		return ret;
	}

	@Override
	public void invalidate() {
		packageName = null;
		width = 0;
		height = 0;
	}

	@Override
	public int compareTo(HomeAppWallpaperInfoRecord another) {
		int ret = 0;
		try {
			// A null package name on either side is logged and the pair compares as 0 (equal).
			ret = this.getPackageName().compareTo(another.getPackageName());
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "NullPointerException : compareTo", npe);
		}
		
		return ret;
	}

}
