/*
 * Opens the WW.db SQLite file in a caller-given directory through SDCardSQLiteOpenHelper and
 * caches one SQLiteDatabase handle. getDatabase picks writable or readable opening from the
 * writable flag, while getDatabaseWritable and getDatabaseReadOnly force a mode but share the same
 * cached handle. onCreate builds the three tables and then tries to switch the journal to WAL; an
 * upgrade to version 2 or a downgrade from 2 to 1 drops the tables and rebuilds them through
 * onCreate. Static and instance delete and size work on the file directly.
 */
package com.ixvinor.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.ixvinor.util.Log;

import java.io.File;

/**
 * ExternalStorageSQLiteHelper
 * 
 */
public class ExternalStorageSQLiteHelper extends SDCardSQLiteOpenHelper {

	private static final String DEBUG_TAG = "ExternalStorageSQLiteHelper";

	// structure versions
	private static final int DATABASE_VERSION = 1;

	// The database filename
	private static final String DATABASE_NAME = "WW.db";

	/**
	 * Shared by all three getters: once a handle is open, any later getter receives it in its
	 * original mode, e.g. getDatabaseReadOnly after getDatabaseWritable returns the writable
	 * handle.
	 */
	private SQLiteDatabase database = null;

	private boolean writable = false;

	/**
	 * Constructs database helper class
	 * 
	 * @param path
	 *            Directory to store database file
	 */
	public ExternalStorageSQLiteHelper(String path) {
		super(path, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Get database
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDatabase() {
		// recreate database if not open
		if (database == null || !database.isOpen()) {
			if (writable) {
				database = getWritableDatabase();
			} else {
				database = getDatabaseReadOnly();
			}
		}
		
		return database;
	}
	
	/**
	 * Set whether database is writable or read only, set to read only by default. 
	 * @param writable
	 */
	public void setWritable(boolean writable) {		
		// Takes effect only the next time getDatabase has to reopen, that is when no open handle
		// is cached.
		this.writable = writable;
	}

	/**
	 * Get database
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDatabaseWritable() {
		// recreate database if not open
		if (database == null || !database.isOpen()) {
			database = getWritableDatabase();
		}
		
		return database;
	}

	/**
	 * Get database
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase getDatabaseReadOnly() {
		// recreate database if not open
		if (database == null || !database.isOpen()) {
			database = getReadableDatabase();
		}
		
		return database;
	}

	/**
	 * Delete database file
	 * 
	 * @param path
	 *            Directory holding database file
	 * @return true if deleted successfully, false otherwise
	 */
	public static boolean delete(String path) {
		if (path != null) {
			// delete database file
			File dbFile = new File(path + File.separator + DATABASE_NAME);
			// A missing file counts as success, as does a null path; false comes only from a
			// failed File.delete.
			if (dbFile.exists()) {
				if (!dbFile.delete()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Delete database file
	 * 
	 * @return true if deleted successfully, false otherwise
	 */
	public boolean delete() {
		// Same result rules as the static delete, using the directory in mDir.
		if (super.mDir != null) {
			// delete database file
			File dbFile = new File(super.mDir + File.separator + DATABASE_NAME);
			if (dbFile.exists()) {
				if (!dbFile.delete()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Get size of database
	 * 
	 * @return long sizeof database
	 */
	public long size() {
		if (super.mDir != null) {
			// read database file size
			File dbFile = new File(super.mDir + File.separator + DATABASE_NAME);
			// File.length gives 0 for a file that does not exist, so a database not yet created
			// reports 0, just like a null directory.
			return dbFile.length();
		}

		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// create database
			db.execSQL("create table DirectoryExclude(dirname string primary key, exclude string );");
			db.execSQL("create table HomeAppWallpaperInfo(packagename string primary key, width integer, heigth integer );");
			db.execSQL("create table WallpaperHistory(filename string, time integer, scrollSetting string, wallpaperType string, backgroundColor integer, wallpaperImage data BLOB, wallpaperThumb data BLOB,  PRIMARY KEY ( filename, time ) );");

			try {
				// Logs the journal mode before the change.
				Cursor cursor = db.rawQuery("pragma journal_mode", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// get mode
						String journalMode = cursor.getString(0);
						Log.i(DEBUG_TAG, "pragma journal_mode = ["
								+ journalMode + "]");
						cursor.close();
					}
				}

				// Setting the mode returns a row with the mode now in force, which is logged.
				cursor = db.rawQuery("pragma journal_mode=WAL", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// get mode
						String journalMode = cursor.getString(0);
						Log.i(DEBUG_TAG, "pragma journal_mode = ["
								+ journalMode + "]");
						cursor.close();
					}
				}

				// Reads the mode back to confirm the switch.
				cursor = db.rawQuery("pragma journal_mode", null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// get mode
						String journalMode = cursor.getString(0);
						Log.i(DEBUG_TAG, "pragma journal_mode = ["
								+ journalMode + "]");
						cursor.close();
					}
				}
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error configuring for Journal mode WAL", e);
			}
		} catch (SQLException e) {
			Log.e(DEBUG_TAG, "Error attempting to Create database", e);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a target version of 2 is handled; any other upgrade leaves the schema untouched.
		if (newVersion == 2) {
			try {
				// The inner try lets the WAL step below run even when dropping or recreating the
				// tables fails.
				try {
					db.execSQL("DROP TABLE IF EXISTS DirectoryExclude");
					db.execSQL("DROP TABLE IF EXISTS HomeAppWallpaperInfo");
					db.execSQL("DROP TABLE IF EXISTS WallpaperHistory");
					onCreate(db);
				} catch (Exception e) {
					Log.w(DEBUG_TAG, "Error MMS debug tables not created", e);
				}

				try {
					Cursor cursor = db.rawQuery("pragma journal_mode", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// get mode
							String journalMode = cursor.getString(0);
							Log.i(DEBUG_TAG, "pragma journal_mode = ["
									+ journalMode + "]");
							cursor.close();
						}
					}

					cursor = db.rawQuery("pragma journal_mode=WAL", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// get mode
							String journalMode = cursor.getString(0);
							Log.i(DEBUG_TAG, "pragma journal_mode = ["
									+ journalMode + "]");
							cursor.close();
						}
					}

					cursor = db.rawQuery("pragma journal_mode", null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// get mode
							String journalMode = cursor.getString(0);
							Log.i(DEBUG_TAG, "pragma journal_mode = ["
									+ journalMode + "]");
							cursor.close();
						}
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Error configuring for Journal mode WAL", e);
				}

				Log.i(DEBUG_TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + " -- SUCCESS");
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error updating DB from version = ["
						+ oldVersion + "] to [" + newVersion + "]", e);
				Log.w(DEBUG_TAG, "Upgrading database from version " + oldVersion
						+ " to " + newVersion + " -- FAILURE");
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(DEBUG_TAG, "Downgrade database from version " + oldVersion
				+ " to " + newVersion);
		// Any other pair of versions is only logged.
		if ((oldVersion == 2) && (newVersion == 1)) {
			try {
				// remove tables
				db.execSQL("DROP TABLE IF EXISTS DirectoryExclude");
				db.execSQL("DROP TABLE IF EXISTS HomeAppWallpaperInfo");
				db.execSQL("DROP TABLE IF EXISTS WallpaperHistory");
				// Recreates the three tables empty; rows in the dropped tables are lost.
				onCreate(db);
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error downgrading DB from version = ["
						+ oldVersion + "] to [" + newVersion + "]", e);
				Log.w(DEBUG_TAG, "Downgrade database from version " + oldVersion
						+ " to " + newVersion + " -- FAILURE");
			}
		}
	}
}
