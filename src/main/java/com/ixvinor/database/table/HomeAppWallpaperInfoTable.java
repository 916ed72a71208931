/*
 * Maps HomeAppWallpaperInfoRecord to the HomeAppWallpaperInfo table, keyed by packagename, with
 * integer width and height columns. Lookups and deletes quote the package name inline into a where
 * clause. cursorToRecord and getInsertValues convert between rows and records and depend on the
 * allColumns order. The public column constants let other code name these columns, and
 * getTableCreate and getTableName expose the schema text and the table name.
 */
package com.ixvinor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvinor.database.ExternalStorageSQLiteHelper;
import com.ixvinor.database.record.HomeAppWallpaperInfoRecord;

public class HomeAppWallpaperInfoTable extends Table<HomeAppWallpaperInfoRecord> {
	private static final String DEBUG_TAG = HomeAppWallpaperInfoTable.class.getSimpleName();
	
	public static final String TABLE_NAME = "HomeAppWallpaperInfo";
	public static final String COLUMN_PACKAGENAME = "packagename";
	public static final String COLUMN_WIDTH = "width";
	/**
	 * TABLE_CREATE, allColumns and getInsertValues all use this constant, so changing its text
	 * renames the column and no longer matches tables created earlier.
	 */
	public static final String COLUMN_HEIGHT = "heigth";
	
	/**
	 * cursorToRecord reads these by index: 0 is the package name, 1 is the width and 2 is the
	 * height.
	 */
	private String[] allColumns = {COLUMN_PACKAGENAME, COLUMN_WIDTH, COLUMN_HEIGHT};

	public static final String TABLE_CREATE =
			"create table " + TABLE_NAME + "(" +
					COLUMN_PACKAGENAME + " string primary key, " +
					COLUMN_WIDTH + " integer, " +
					COLUMN_HEIGHT + " integer );";
	
	public HomeAppWallpaperInfoTable(ExternalStorageSQLiteHelper dbHelper) {
		super(dbHelper);
	}
	
	public HomeAppWallpaperInfoTable(String dbPath) {
		super(dbPath);
	}
	
	@Override
	public String[] getAllColumns() {
		return allColumns;
	}

	//SELECT * FROM "HomeAppWallpaperInfo" WHERE packagename = 'com.google.android.launcher3'
	@Override
	public HomeAppWallpaperInfoRecord selectUnique(String packagename) {
		HomeAppWallpaperInfoRecord homeAppWallpaperInfoRecord = null;
		
		// Returns null for a null package name, a missing database or no matching row.
		if ((packagename != null) && (database != null)) {
			// Single quotes are doubled, so a name such as a'b becomes packagename = 'a''b'.
			String selection = COLUMN_PACKAGENAME + " = '" + packagename.replaceAll("'", "''") + "'";
			
			Cursor cursor = database.query(TABLE_NAME, allColumns, selection, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					homeAppWallpaperInfoRecord = cursorToRecord(cursor);
				}
				
				cursor.close();
			}
		}
		
		return homeAppWallpaperInfoRecord;
	}

	@Override
	protected HomeAppWallpaperInfoRecord cursorToRecord(Cursor cursor) {
		HomeAppWallpaperInfoRecord homeAppWallpaperInfoRecord = new HomeAppWallpaperInfoRecord();
		
		// An empty cursor leaves the record with a null name and a 0x0 size, which isValid
		// rejects.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			homeAppWallpaperInfoRecord.setPackageName(cursor.getString(0));
			homeAppWallpaperInfoRecord.setWidth(cursor.getInt(1));
			homeAppWallpaperInfoRecord.setHeight(cursor.getInt(2));
		}
		
		return homeAppWallpaperInfoRecord;
	}

	@Override
	public String[] getPKWhereValues(HomeAppWallpaperInfoRecord record) {
		return record.getPKWhereValues();
	}
	
	@Override
	public ContentValues getInsertValues(HomeAppWallpaperInfoRecord record) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_PACKAGENAME, record.getPackageName());
		// Sizes are written as they are, so a record with width 0 can still be inserted even
		// though isValid rejects it.
		cv.put(COLUMN_WIDTH, record.getWidth());
		cv.put(COLUMN_HEIGHT, record.getHeight());
		
		return cv;
	}
	
	@Override
	public ContentValues getUpdateValues(HomeAppWallpaperInfoRecord record) {
		//record is primary key so update not applicable
		return null;
	}

	//DELETE FROM "HomeAppWallpaperInfo" WHERE packagename = 'com.google.android.launcher3'
	@Override
	public int delete(String packagename) {
		int rowsAffected = 0;
		// String.valueOf turns a null name into the text "null", which matches only a row with
		// that literal key.
		String selection = COLUMN_PACKAGENAME + " = '" + String.valueOf(packagename).replaceAll("'", "''") + "'";
		rowsAffected = database.delete(TABLE_NAME, selection, null);
		
		return rowsAffected;
	}

	@Override
	public int delete(HomeAppWallpaperInfoRecord record) {
		int rowsAffected = 0;
		// Builds the same clause as delete(String), from the record's package name.
		String packagename = record.getPackageName();
		String selection = COLUMN_PACKAGENAME + " = '" + String.valueOf(packagename).replaceAll("'", "''") + "'";
		rowsAffected = database.delete(TABLE_NAME, selection, null);
		
		return rowsAffected;
	}
	
	@Override
	public String getTableCreate() {
		return TABLE_CREATE;
	}
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

}
