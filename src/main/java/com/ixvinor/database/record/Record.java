/*
 * Base for the row-value classes. Each subclass decides when it is valid, how it clears itself and
 * which key values identify its row, while the tag and name here are free-form extras.
 */
package com.ixvinor.database.record;

public abstract class Record {
	private static final String DEBUG_TAG = Record.class.getSimpleName();
	
	public static final long INVALID_DBID = -1;
	public static String INVALID = "invalid";
	public static String RECORD_TYPE = "Record_Type";

	private Object tag = null;
	private String name = null;
	
	public Object getTag() {
		return tag;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	
	public void setName(String str) { name = str; }
	public String getName() { return name; }

	public abstract boolean isValid();
	public abstract String[] getPKWhereValues();
	public abstract void invalidate();
	
}
