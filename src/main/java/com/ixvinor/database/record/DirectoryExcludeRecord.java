/*
 * Holds one pairing of a directory with an exclude value, stored as a database row. A record is
 * valid only when both fields are set, and its directory alone serves as the key value and the
 * sort key.
 */
package com.ixvinor.database.record;

import com.ixvinor.util.Log;

public class DirectoryExcludeRecord extends Record implements Comparable<DirectoryExcludeRecord> {
	private static final String DEBUG_TAG = DirectoryExcludeRecord.class.getSimpleName();
	
	private String directory = null;
	private String exclude = null;
	
	public DirectoryExcludeRecord() {
		invalidate();
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	public String getExclude() {
		return exclude;
	}
	
	public void setExclude(String exclude) {
		this.exclude = exclude;
	}
	
	@Override
	public boolean isValid() {
		return (directory != null) && (exclude != null);
	}
	
	@Override
	public void invalidate() {
		directory = null;
		exclude = null;
	}
	
	@Override
	public int compareTo(DirectoryExcludeRecord another) {
		int ret = 0;
		try {
			// A null directory on either side throws inside the try, is logged, and the pair then
			// compares as 0 (equal).
			ret = this.getDirectory().compareTo(another.getDirectory());
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "NullPointerException : compareTo", npe);
		}
		
		return ret;
	}
	
	@Override
	public String[] getPKWhereValues() {
		// String.valueOf turns a null directory into the text "null" rather than throwing.
		String[] ret = {String.valueOf(this.getDirectory())};
		return ret;
	}

}
