package com.ixvinor.platform;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Custom Application implementation. Wraps internal storage access so
 * that a missing file yields null instead of an exception.
 * <p>
 * Additionally this class sets up external storage locations
 * 
 * </p>
 */

final public class ApplicationExt extends Application {
	private static final String DEBUG_TAG = "ApplicationExt";

	/**
	 * Set in onCreate and stays null until then, so static callers that run earlier get null.
	 */
	public static Context context = null;
	protected static File extStorageAppBasePath;
	public static File extStorageAppCachePath;
	public static File extStorageDatabasePath;


	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		setExternalStorage(context);
		
	}

	/**
	 * Returns null instead of throwing FileNotFoundException, so every caller must null-check the
	 * stream.
	 */
	@Override
	public FileInputStream openFileInput(String name) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = super.openFileInput(name);
        } catch (FileNotFoundException fnfe) {
            fileInputStream = null;
        }
        return fileInputStream;
	}

	/**
	 * Returns null instead of throwing FileNotFoundException, so every caller must null-check the
	 * stream.
	 */
	@Override
	public FileOutputStream openFileOutput(String name, int mode) {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = super.openFileOutput(name, mode);
        } catch (FileNotFoundException fnfe) {
            fileOutputStream = null;
        }
        return fileOutputStream;
	}

	/**
	 * Prefers the external cache directory and falls back to internal storage while
	 * setExternalStorage has left it null.
	 */
	@Override
	public File getCacheDir() {

		if (extStorageAppCachePath != null) {
			return extStorageAppCachePath;
		}
		return super.getCacheDir();
	}

	/**
	 * Returns true only when external storage is mounted and both the cache and database
	 * directories exist or were created. A directory that could not be made is reset to null. When
	 * storage is not mounted, the static paths keep whatever values they already held.
	 */
	public static boolean setExternalStorage(Context context) {
        boolean res = false;
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File temp = Environment.getExternalStorageDirectory();
			if (temp != null) {
				extStorageAppBasePath = new File(temp.getAbsolutePath()
						+ File.separator + "Android" + File.separator + "data"
						+ File.separator + context.getPackageName());
			}
			if (extStorageAppBasePath != null) {
                // Storage for cache files : thumbnails, etc
                extStorageAppCachePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator + "cache");
                // Storage for database files
                extStorageDatabasePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator + "database");
                boolean cachePathSuccess = true;
                if (!extStorageAppCachePath.exists()) {
                    // Create the cache dir if it doesn't already exist
                    cachePathSuccess = extStorageAppCachePath.mkdirs();
                }
                if (!cachePathSuccess) {
                    // report failure by setting our
                    // reference to null
                    extStorageAppCachePath = null;
                }

                boolean databasePathSuccess = true;
                if (!extStorageDatabasePath.exists()) {
                    // Create the database dir if it doesn't already exist
                    databasePathSuccess = extStorageDatabasePath.mkdirs();
                }
                if (!databasePathSuccess) {
                    // report failure by setting our
                    // reference to null
                    extStorageDatabasePath = null;
                }

                    // Existing directories count as success, so a repeated call with the same
                    // paths still returns true.
                    res = cachePathSuccess && databasePathSuccess;
            } else {
                // report failure by setting our
				// reference to null
				extStorageAppBasePath = null;
			}
		} 
		return res;
	}

}
