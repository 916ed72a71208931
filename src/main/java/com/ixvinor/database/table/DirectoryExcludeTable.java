/*
 * Maps DirectoryExcludeRecord to the DirectoryExclude table, whose dirname column is the primary
 * key. selectUnique and both delete methods quote the directory inline into a where clause.
 * cursorToRecord and getInsertValues convert between rows and records, and cursorToRecord reads
 * columns by position in allColumns order. The database handle comes from Table.
 */
package com.ixvinor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvinor.database.ExternalStorageSQLiteHelper;
import com.ixvinor.database.record.DirectoryExcludeRecord;

public class DirectoryExcludeTable extends Table<DirectoryExcludeRecord> {
	private static final String DEBUG_TAG = DirectoryExcludeTable.class.getSimpleName();
	
	public static final String TABLE_NAME = "DirectoryExclude";
	private static final String COLUMN_DIRNAME = "dirname";
	private static final String COLUMN_EXCLUDE = "exclude";
	
	/**
	 * The order matters: cursorToRecord reads index 0 as dirname and index 1 as exclude.
	 */
	private String[] allColumns = {COLUMN_DIRNAME, COLUMN_EXCLUDE};

	public static final String TABLE_CREATE =
			"create table " + TABLE_NAME + "(" +
					COLUMN_DIRNAME + " string primary key, " +
					COLUMN_EXCLUDE + " string );";
	
	public DirectoryExcludeTable(ExternalStorageSQLiteHelper dbHelper) {
		super(dbHelper);
	}
	
	public DirectoryExcludeTable(String dbPath) {
		super(dbPath);
	}
	
	@Override
	public String[] getAllColumns() {
		return allColumns;
	}

	//SELECT * FROM "DirectoryExclude" WHERE dirname = '/storage/sdcard0'
	@Override
	public DirectoryExcludeRecord selectUnique(String directory) {
		DirectoryExcludeRecord directoryExcludeRecord = null;
		
		// Returns null, not an empty record, for a null key, a missing database or a missing row.
		if ((directory != null) && (database != null)) {
			// Doubling each single quote keeps the key a single SQL literal: "/storage/it's"
			// becomes dirname = '/storage/it''s'.
			directory = directory.replaceAll("'", "''");

			String selection = COLUMN_DIRNAME + " = '" + directory + "'";
			Cursor cursor = database.query(TABLE_NAME, allColumns, selection, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					directoryExcludeRecord = cursorToRecord(cursor);
				}
				
				cursor.close();
			}
		}
		
		return directoryExcludeRecord;
	}

	@Override
	protected DirectoryExcludeRecord cursorToRecord(Cursor cursor) {
		DirectoryExcludeRecord directoryExcludeRecord = new DirectoryExcludeRecord();
		
		// With an empty cursor the record keeps the null fields set by its constructor, so isValid
		// is false.
		if ((cursor != null) && (cursor.getCount() > 0)) {
			directoryExcludeRecord.setDirectory(cursor.getString(0));
			directoryExcludeRecord.setExclude(cursor.getString(1));
		}
		
		return directoryExcludeRecord;
	}

	@Override
	public String[] getPKWhereValues(DirectoryExcludeRecord record) {
		return record.getPKWhereValues();
	}
	
	@Override
	public ContentValues getInsertValues(DirectoryExcludeRecord record) {
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_DIRNAME, record.getDirectory());
		cv.put(COLUMN_EXCLUDE, record.getExclude());
		
		return cv;
	}
	
	@Override
	public ContentValues getUpdateValues(DirectoryExcludeRecord record) {
		//record is primary key so update not applicable
		return null;
	}

	//DELETE FROM "DirectoryExclude" WHERE dirname = '/storage/sdcard0'
	@Override
	public int delete(String directory) {
		int rowsAffected = 0;
		// String.valueOf turns a null directory into the text "null", which matches only a row
		// with that literal key.
		String selection = COLUMN_DIRNAME + " = '" + String.valueOf(directory).replaceAll("'", "''") + "'";
		rowsAffected = database.delete(TABLE_NAME, selection, null);
		
		return rowsAffected;
	}

	@Override
	public int delete(DirectoryExcludeRecord record) {
		int rowsAffected = 0;
		// Builds the same clause as delete(String), from the record's directory.
		String directory = record.getDirectory();
		String selection = COLUMN_DIRNAME + " = '" + String.valueOf(directory).replaceAll("'", "''") + "'";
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
