package com.ixvinor.database;

import com.ixvinor.platform.ApplicationExt;

/**
 * Singleton to hold the writable database helper
 * 
 */
public class DBHelperWrite {
	private static DBHelperWrite dbhelper = null;
	public static ExternalStorageSQLiteHelper dbWriteHelper = null;

	/**
	 * Constructor
	 */
	private DBHelperWrite() throws NullPointerException {
		// This follows the same rule as the reader: setExternalStorage runs only when no path is
		// set, otherwise NullPointerException.
		if (ApplicationExt.extStorageDatabasePath != null
				|| ApplicationExt.setExternalStorage(ApplicationExt.context)) {
			if (dbWriteHelper == null) {
				// writable stays false, so getDatabase() on this helper opens through
				// getDatabaseReadOnly(). Use getDatabaseWritable() to open for writing.
				dbWriteHelper = new ExternalStorageSQLiteHelper(
						ApplicationExt.extStorageDatabasePath.getAbsolutePath());
			}
			return;
		}
		throw new NullPointerException("External storage database path is null");
	}

	/**
	 * Get singleton
	 */
	public static DBHelperWrite getInstance() throws NullPointerException {
		if (dbhelper == null || !isValid()) {
			dbhelper = null;
			dbhelper = new DBHelperWrite();
		}
		return dbhelper;
	}

	/**
	 * @return boolean if instance is valid
	 */
	public static boolean isValid() {
		// Unlike the reader, no directory field is checked.
		if (dbhelper != null && dbWriteHelper != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get database helper
	 * @return the writable database helper
	 */
	public ExternalStorageSQLiteHelper getDBHelper() {
		return dbWriteHelper;
	}
}
