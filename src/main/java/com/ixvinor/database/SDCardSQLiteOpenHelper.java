package com.ixvinor.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * An SQLiteOpenHelper for a database file in a directory of the caller's choice (external
 * storage) instead of the application's private database folder.
 */
public abstract class SDCardSQLiteOpenHelper {
	protected final String mDir;
	private final String mName;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase = null;

	public SDCardSQLiteOpenHelper(String dir, String name, CursorFactory factory, int version) {
		if (version < 1) {
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		}
		mDir = dir;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		new File(mDir).mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getPath(), mFactory);
		int version = db.getVersion();
		if (version != mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else if (version > mNewVersion) {
					onDowngrade(db, version, mNewVersion);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		onOpen(db);
		mDatabase = db;
		return db;
	}

	/**
	 * As SQLiteOpenHelper does: the writable database, unless it can't be opened for writing, in
	 * which case the existing file is opened read-only.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		try {
			return getWritableDatabase();
		} catch (SQLiteException e) {
			SQLiteDatabase db = SQLiteDatabase.openDatabase(getPath(), mFactory, SQLiteDatabase.OPEN_READONLY);
			onOpen(db);
			mDatabase = db;
			return db;
		}
	}

	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	private String getPath() {
		return mDir + File.separator + mName;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
	}

	public void onOpen(SQLiteDatabase db) {
	}
}
