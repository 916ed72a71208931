/*
 * Maps wallpaper history rows to WallpaperHistoryRecord objects on top of the generic Table class,
 * keyed by the pair of filename and time. The inherited list queries and cursorToRecord read only
 * the five columns in allColumns. The image, thumbnail and scroll setting are read on demand by
 * selectWallpaper, selectThumbnail and selectScrollSetting. The methods declared here use database
 * without a null check, so with the name constructor open() must run first.
 */
package com.ixvinor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvinor.database.ExternalStorageSQLiteHelper;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.record.WallpaperHistoryTimeColumnRecord;
import com.ixvinor.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WallpaperHistoryTable extends Table<WallpaperHistoryRecord> {
	public static final String TABLE_NAME = "WallpaperHistory";
    public static final String COLUMN_FILENAME = "filename";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_SCROLLSETTING = "scrollSetting";
    public static final String COLUMN_WALLPAPERTYPE = "wallpaperType";
    public static final String COLUMN_BACKGROUNDCOLOR = "backgroundColor";
    public static final String COLUMN_WALLPAPERIMAGE = "wallpaperImage";
    public static final String COLUMN_WALLPAPERTHUMB = "wallpaperThumb";
	/**
	 * Order matters because cursorToRecord reads by index: filename 0, time 1, scrollSetting 2,
	 * wallpaperType 3, backgroundColor 4. The two blob columns are left out, so list queries carry
	 * no image data.
	 */
	private String[] allColumns = {COLUMN_FILENAME, COLUMN_TIME, COLUMN_SCROLLSETTING, COLUMN_WALLPAPERTYPE, COLUMN_BACKGROUNDCOLOR};
	
	private static final String DEBUG_TAG = WallpaperHistoryTable.class.getSimpleName();
	
    // Database creation SQL statement
	public static final String TABLE_CREATE = "create table " 
		+ TABLE_NAME 
		+ "("
		+ COLUMN_FILENAME + " string, "
		+ COLUMN_TIME + " integer, "
		+ COLUMN_SCROLLSETTING + " string, "
		+ COLUMN_WALLPAPERTYPE + " string, "
		+ COLUMN_BACKGROUNDCOLOR + " integer, "
		+ COLUMN_WALLPAPERIMAGE + " data BLOB, "
		+ COLUMN_WALLPAPERTHUMB + " data BLOB, "
		+ " PRIMARY KEY ( " 
		+ COLUMN_FILENAME 
		+ ", " 
		+ COLUMN_TIME 
		+ " ) "
		+ ");";
	
	/**
	 * Opens the connection at once through Table's constructor; a null helper leaves database
	 * null.
	 */
	public WallpaperHistoryTable(ExternalStorageSQLiteHelper dbHelper) {
		super(dbHelper);
	}
	
	/**
	 * Only builds a helper for the named database; the connection stays unopened until open() is
	 * called.
	 */
	public WallpaperHistoryTable(String databaseName) {
		super(databaseName);
	}	
	
	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * Returns one entry per row holding only the time as text; equal times under different
	 * filenames each get their own entry.
	 */
	public List<WallpaperHistoryTimeColumnRecord> getAllTimeColumnRecords() {
		List<WallpaperHistoryTimeColumnRecord> records = new ArrayList<WallpaperHistoryTimeColumnRecord>();
		String[] columns = {COLUMN_TIME};
		Cursor cursor = database.query(getTableName(), columns, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					WallpaperHistoryTimeColumnRecord record = new WallpaperHistoryTimeColumnRecord();
					record.setTime(cursor.getString(0));
					records.add(record);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return records;
	} // getAllTimeColumnRecords

	/**
	 * Fills the record's thumbnail from the row matching its filename and time; with no such row,
	 * or a null key, the record is left unchanged.
	 */
	public void selectThumbnail(WallpaperHistoryRecord record) {
		if (record != null && record.getFilename() != null && record.getTime() != null) {
			String where = WallpaperHistoryTable.COLUMN_FILENAME + " = ?"
					+ " and " 
					+ WallpaperHistoryTable.COLUMN_TIME + " = ?";
			String[] whereArgs = {String.valueOf(record.getFilename()), String.valueOf(record.getTime())};
			String[] columns = new String[] {WallpaperHistoryTable.COLUMN_WALLPAPERTHUMB};
			Cursor cursor = database.query(WallpaperHistoryTable.TABLE_NAME,
					columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					record.setWallpaperThumb(cursor.getBlob(0));
				}
				cursor.close();
			}
		}
	}

	/**
	 * Same lookup as selectThumbnail but for the full image blob; an IllegalStateException while
	 * reading the blob is logged and the image field keeps its old value.
	 */
	public void selectWallpaper(WallpaperHistoryRecord record) {
		if (record != null && record.getFilename() != null && record.getTime() != null) {
			String where = WallpaperHistoryTable.COLUMN_FILENAME + " = ?"
					+ " and " 
					+ WallpaperHistoryTable.COLUMN_TIME + " = ?";
			String[] whereArgs = {String.valueOf(record.getFilename()), String.valueOf(record.getTime())};
			String[] columns = new String[] {WallpaperHistoryTable.COLUMN_WALLPAPERIMAGE};
			Cursor cursor = database.query(WallpaperHistoryTable.TABLE_NAME,
					columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					if (! cursor.isClosed()) {
						try {
							record.setWallpaperImage(cursor.getBlob(0));
						} catch (IllegalStateException e) {
							Log.e(DEBUG_TAG, "Error select wallpaper from history", e);
						}
					}
				}
				cursor.close();
			}
		} // if
	} // selectWallpaper

	/**
	 * Removes every row with this time, whatever its filename, and returns how many went.
	 */
	@Override
	public int delete(String time) {
		String[] whereArgs = {String.valueOf(time)};
		return database.delete(WallpaperHistoryTable.TABLE_NAME, "time = ?", whereArgs);
	}
	
	/**
	 * Counts rows with one count(*) query and gives 0 when the cursor has no row.
	 */
	@Override
	public int count() {
		int count = 0;
		Cursor cursor = database.rawQuery("select count(*) from " + WallpaperHistoryTable.TABLE_NAME, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}
		return count;
	}
	
	/**
	 * Removes every row with the record's filename across all times; a null record throws
	 * NullPointerException.
	 */
	@Override
	public int delete(WallpaperHistoryRecord record) {
		String filename = record.getFilename();
		String where = WallpaperHistoryTable.COLUMN_FILENAME + " = ?"; 
		String[] whereArgs = {String.valueOf(filename)};
		return database.delete(WallpaperHistoryTable.TABLE_NAME, where, whereArgs);
	}	

	/**
	 * Deletes the one row keyed by whereValues: filename then time.
	 */
	@Override
	public int delete(String[] whereValues) {
		return database.delete(WallpaperHistoryTable.TABLE_NAME, COLUMN_FILENAME + " = ? and " + COLUMN_TIME + " = ?", whereValues);
	}
	
	
	/**
	 * Reads the current row by allColumns position and skips scrollSetting at index 2; an empty or
	 * null cursor yields a blank record rather than null.
	 */
	@Override
	protected WallpaperHistoryRecord cursorToRecord(Cursor cursor) {
		WallpaperHistoryRecord record = new WallpaperHistoryRecord();
		if (cursor != null && cursor.getCount() > 0) {
			record.setFilename(cursor.getString(0));
			record.setTime(cursor.getString(1));
			record.setWallpaperType(cursor.getString(3));
			record.setBackgroundColor(cursor.getInt(4));
		}
		return record;
	}

	@Override
	public String[] getAllColumns() {
		return allColumns;
	}
	
	/**
	 * The thumbnail blob comes from getThumbnailFromWallpaperImage and the image from the record's
	 * byte conversion; a null record gives empty ContentValues.
	 */
	@Override
	public ContentValues getInsertValues(WallpaperHistoryRecord record) {
		ContentValues values = new ContentValues();
		if (record !=  null) {
			values.put(WallpaperHistoryTable.COLUMN_FILENAME, record.getFilename());
			values.put(WallpaperHistoryTable.COLUMN_TIME, record.getTime());
			values.put(WallpaperHistoryTable.COLUMN_WALLPAPERTYPE, record.getWallpaperType());
			values.put(WallpaperHistoryTable.COLUMN_BACKGROUNDCOLOR, record.getBackgroundColor());
			values.put(WallpaperHistoryTable.COLUMN_WALLPAPERIMAGE, WallpaperHistoryRecord.getBitmapAsByteArray(record.getWallpaperImage()));
			values.put(WallpaperHistoryTable.COLUMN_WALLPAPERTHUMB, record.getThumbnailFromWallpaperImage());
		}
		return values;
	}

	/**
	 * Returns null, so this table supplies no column values to Table.update.
	 */
	@Override
	public ContentValues getUpdateValues(WallpaperHistoryRecord update) {
		// no update values
		return null;
	}	
	
	@Override
	public String getTableCreate() {
		return TABLE_CREATE;
	}

	/**
	 * Delegates to the record itself; a null object throws NullPointerException.
	 */
	@Override
	public String[] getPKWhereValues(WallpaperHistoryRecord object) {
		return object.getPKWhereValues();
	}

	/**
	 * Reads the scrollSetting column of the record's row (by filename and time); null when there
	 * is no such row.
	 */
	public String selectScrollSetting(WallpaperHistoryRecord record) {
		// Unlike selectThumbnail and selectWallpaper, nothing is checked first: a null record
		// throws NullPointerException, and a null key becomes the text null through
		// String.valueOf.
		String scrollSetting = null;
		String where = WallpaperHistoryTable.COLUMN_FILENAME + " = ?"
				+ " and "
				+ WallpaperHistoryTable.COLUMN_TIME + " = ?";
		String[] whereArgs = {String.valueOf(record.getFilename()), String.valueOf(record.getTime())};
		String[] columns = new String[] {WallpaperHistoryTable.COLUMN_SCROLLSETTING};
		Cursor cursor = database.query(WallpaperHistoryTable.TABLE_NAME,
				columns, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				scrollSetting = cursor.getString(0);
			}
			cursor.close();
		}
		return scrollSetting;
	}

} // WallpaperHistoryTable
