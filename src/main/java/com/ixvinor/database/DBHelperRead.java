/*
 * Holds one read-only ExternalStorageSQLiteHelper in a static field, built from the
 * external-storage database directory in ApplicationExt. getInstance rebuilds the holder whenever
 * isValid fails, and the constructor throws NullPointerException when no database path can be set
 * up.
 */
package com.ixvinor.database;

import com.ixvinor.platform.ApplicationExt;

/**
 * Singleton to hold the read-only database helper
 * 
 */
public class DBHelperRead {
	private static String dbDir = null;
	private static DBHelperRead dbhelper = null;
	public static ExternalStorageSQLiteHelper dbReadHelper = null;

	/**
	 * Constructor
	 */
	private DBHelperRead() throws NullPointerException {
		// setExternalStorage runs only when the path is still null; a helper that already exists
		// is kept, and dbDir is then not refreshed.
		if (ApplicationExt.extStorageDatabasePath != null
				|| ApplicationExt.setExternalStorage(ApplicationExt.context)) {
			if (dbReadHelper == null) {
				dbDir = ApplicationExt.extStorageDatabasePath.getAbsolutePath();
				dbReadHelper = new ExternalStorageSQLiteHelper(dbDir);
				dbReadHelper.setWritable(false);
			}
			return;
		}
		throw new NullPointerException("External storage database path is null");
	}

	/**
	 * Get singleton
	 */
	public static DBHelperRead getInstance() throws NullPointerException {
		if (dbhelper == null || !isValid()) {
			dbhelper = null;
			dbhelper = new DBHelperRead();
		}
		return dbhelper;
	}

	/**
	 * @return boolean if instance is valid
	 */
	public static boolean isValid() {
		if (dbhelper != null && dbDir != null && dbReadHelper != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get database helper
	 * @return the read-only database helper
	 */
	public ExternalStorageSQLiteHelper getDBHelper() {
		return dbReadHelper;
	}

}
