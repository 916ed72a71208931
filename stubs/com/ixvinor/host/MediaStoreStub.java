/*
 * Rows live in an in-memory database made in onCreate, so ids start afresh each time the provider
 * is created, whereas a device keeps them across runs.
 */
package com.ixvinor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the device's MediaStore images provider (authority "media"), which Robolectric
 * lacks. It serves the image files (jpg, jpeg, png, gif, bmp, webp) under one folder, its
 * subfolders included, from an in-memory SQLite table that it fills by scanning the folder; each
 * query scans again, so files added or removed on disk show up as a device's scanner would
 * make them. Uris: content://media/VOLUME/images/media[/ID] for query, insert, update, delete,
 * getType and openFile; content://media/VOLUME/images/thumbnails for delete (no thumbnails are
 * kept, so it deletes none). As on a device, deleting an image row deletes its file too.
 *
 * It does not register itself (Robolectric is test-only). In a Robolectric test or runner:
 * <pre>
 * MediaStoreStub.setFolder(folder); // else Environment.getExternalStorageDirectory()
 * Robolectric.setupContentProvider(MediaStoreStub.class, MediaStoreStub.AUTHORITY);
 * </pre>
 */
public class MediaStoreStub extends ContentProvider {

	public static final String AUTHORITY = "media";
	public static final String VOLUME = "external_primary";

	private static final String TABLE = "images";
	private static final int MEDIA = 1;
	private static final int MEDIA_ID = 2;
	private static final int THUMBNAILS = 3;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "*/images/media", MEDIA);
		MATCHER.addURI(AUTHORITY, "*/images/media/#", MEDIA_ID);
		MATCHER.addURI(AUTHORITY, "*/images/thumbnails", THUMBNAILS);
		MATCHER.addURI(AUTHORITY, "*/images/thumbnails/#", THUMBNAILS);
	}

	private static File folder = null;
	private SQLiteDatabase db;

	/** The folder to serve; set it before the provider is created */
	public static void setFolder(File folder) {
		MediaStoreStub.folder = folder;
	}

	private static File folder() {
		return folder != null ? folder : Environment.getExternalStorageDirectory();
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
				+ " _display_name TEXT, title TEXT, description TEXT, mime_type TEXT, _size INTEGER,"
				+ " width INTEGER, height INTEGER, datetaken INTEGER, date_added INTEGER,"
				+ " date_modified INTEGER, latitude REAL, longitude REAL, orientation INTEGER,"
				+ " mini_thumb_magic INTEGER, bucket_id INTEGER, bucket_display_name TEXT,"
				+ " volume_name TEXT, is_pending INTEGER DEFAULT 0)");
		scan();
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	/**
	 * Brings the table in line with the folder: rows for new image files, none for vanished ones.
	 */
	public synchronized void scan() {
		final Set<String> known = new HashSet<String>();
		final Cursor cursor = db.query(TABLE, new String[] {"_id", "_data"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			if (new File(cursor.getString(1)).isFile()) {
				known.add(cursor.getString(1));
			} else {
				db.delete(TABLE, "_id = ?", new String[] {cursor.getString(0)});
			}
		}
		cursor.close();
		add(folder(), known);
	}

	private void add(File dir, Set<String> known) {
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			// Hidden folders and folders holding .nomedia are walked too, where a device's scanner
			// skips them.
			if (file.isDirectory()) {
				add(file, known);
			} else if (mimeType(file.getName()) != null && !known.contains(file.getAbsolutePath())) {
				db.insert(TABLE, null, describe(file));
			}
		}
	}

	/** image/jpeg, image/png, ... by extension; null for a file that is no image */
	private static String mimeType(String name) {
		final String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (!name.contains(".") || !Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp").contains(ext)) {
			return null;
		}
		return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
	}

	/** A new row's values, all read from the file */
	private static ContentValues describe(File file) {
		final ContentValues values = new ContentValues();
		final String name = file.getName();
		final File parent = file.getParentFile();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", name);
		values.put("title", name.substring(0, name.lastIndexOf('.')));
		values.put("mime_type", mimeType(name));
		// datetaken is the file's modified time and orientation is always 0; a device's scanner
		// takes both from EXIF where the image has it.
		values.put("datetaken", file.lastModified());
		values.put("date_added", file.lastModified() / 1000);
		values.put("date_modified", file.lastModified() / 1000);
		values.put("orientation", 0);
		values.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		values.put("bucket_display_name", parent.getName());
		values.put("volume_name", VOLUME);
		measure(values, file);
		return values;
	}

	/** Size and pixel bounds of the file as it is now */
	private static void measure(ContentValues values, File file) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		values.put("_size", file.length());
		values.put("width", options.outWidth > 0 ? Integer.valueOf(options.outWidth) : null);
		values.put("height", options.outHeight > 0 ? Integer.valueOf(options.outHeight) : null);
	}

	/** Selection of the uri: the given one, narrowed to the row of an id uri */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case MEDIA:
			return selection;
		case MEDIA_ID:
			return DatabaseUtils.concatenateWhere("_id = ?", selection);
		// Thumbnail uris fall to this default and throw, so query and update of thumbnails fail
		// here, while a device serves its thumbnails table.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (MATCHER.match(uri) == MEDIA_ID) {
			final String[] id = {uri.getLastPathSegment()};
			return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
		}
		return selectionArgs;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Rows with is_pending 1 are returned like any other, while a device's query leaves
		// pending items out unless asked.
		final String where = where(uri, selection);
		scan();
		return db.query(TABLE, projection, where, whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public synchronized String getType(Uri uri) {
		if (MATCHER.match(uri) == MEDIA) {
			return "vnd.android.cursor.dir/image";
		}
		final String[] row = row(uri);
		return row == null ? null : row[1];
	}

	/** _data and mime_type of the row of an id uri, or null */
	private String[] row(Uri uri) {
		if (MATCHER.match(uri) != MEDIA_ID) {
			return null;
		}
		final Cursor cursor = db.query(TABLE, new String[] {"_data", "mime_type"}, "_id = ?",
				new String[] {uri.getLastPathSegment()}, null, null, null);
		try {
			return cursor.moveToFirst() ? new String[] {cursor.getString(0), cursor.getString(1)} : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A new, empty image file in the folder's Pictures, named after _display_name (made unique,
	 * with the extension of mime_type), and its row; the caller writes the file through openFile.
	 */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != MEDIA) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		final String mimeType = values.containsKey("mime_type") ? values.getAsString("mime_type") : "image/jpeg";
		String name = values.containsKey("_display_name") ? values.getAsString("_display_name") : "Image";
		name = name.replace('/', '_');
		if (!mimeType.equals(mimeType(name))) {
			name += "." + (mimeType.equals("image/jpeg") ? "jpg" : mimeType.substring(mimeType.indexOf('/') + 1));
		}
		// The file always goes to Pictures; a device also honours relative_path from the values.
		final File dir = new File(folder(), "Pictures");
		File file = new File(dir, name);
		final String base = name.substring(0, name.lastIndexOf('.'));
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, base + " (" + i + ")" + name.substring(name.lastIndexOf('.')));
		}
		try {
			dir.mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot create " + file, e);
		}
		final ContentValues row = describe(file);
		// A key the table has no column for, relative_path among them, makes db.insert give -1, so
		// the new file is removed and null is returned.
		row.putAll(values);
		row.put("_display_name", file.getName());
		final long id = db.insert(TABLE, null, row);
		if (id == -1) {
			file.delete();
			return null;
		}
		return ContentUris.withAppendedId(uri, id);
	}

	/** Updates the rows, then reads their files' size and bounds again (written meanwhile) */
	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final String where = where(uri, selection);
		final String[] whereArgs = whereArgs(uri, selectionArgs);
		final List<String[]> rows = rows(where, whereArgs);
		final int count = db.update(TABLE, values, where, whereArgs);
		for (String[] row : rows) {
			final ContentValues measured = new ContentValues();
			measure(measured, new File(row[1]));
			db.update(TABLE, measured, "_id = ?", new String[] {row[0]});
		}
		return count;
	}

	/** _id and _data of the rows that a selection picks */
	private List<String[]> rows(String where, String[] whereArgs) {
		final List<String[]> rows = new ArrayList<String[]>();
		final Cursor cursor = db.query(TABLE, new String[] {"_id", "_data"}, where, whereArgs, null, null, null);
		while (cursor.moveToNext()) {
			rows.add(new String[] {cursor.getString(0), cursor.getString(1)});
		}
		cursor.close();
		return rows;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == THUMBNAILS) {
			return 0;
		}
		final String where = where(uri, selection);
		final String[] whereArgs = whereArgs(uri, selectionArgs);
		for (String[] row : rows(where, whereArgs)) {
			new File(row[1]).delete();
		}
		return db.delete(TABLE, where, whereArgs);
	}

	@Override
	public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		final String[] row = row(uri);
		if (row == null) {
			throw new FileNotFoundException("No image row for " + uri);
		}
		return ParcelFileDescriptor.open(new File(row[0]), ParcelFileDescriptor.parseMode(mode));
	}
}
