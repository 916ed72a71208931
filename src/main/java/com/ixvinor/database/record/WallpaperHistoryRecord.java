/*
 * Carries one wallpaper history entry: a filename (also settable from a Uri), a time, a type, a
 * background colour, the full image and a softly held thumbnail. getSoftReferenceThumbnail and
 * getDrawable first call getThumbnailDB, which queries WallpaperHistoryTable only while no
 * thumbnail is held, and then read whatever thumbnail is present. getThumbnailFromWallpaperImage
 * goes the other way, shrinking the full image into PNG bytes. Filename and time form the key
 * values, and filename alone drives ordering.
 */
package com.ixvinor.database.record;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.Comparator;

public class WallpaperHistoryRecord extends Record implements Comparable<WallpaperHistoryRecord> {
	private static final String DEBUG_TAG = WallpaperHistoryRecord.class.getSimpleName();

	private String filename = null;
	private String time = null;
	private String wallpaperType = null;
	private int backgroundColor = 0;
	/**
	 * The garbage collector may clear a soft reference under memory pressure, so the thumbnail can
	 * vanish and be loaded again later.
	 */
	private SoftReference<Bitmap> srThumbBitmap = null;
	private Bitmap wallpaperImage = null;

	public WallpaperHistoryRecord() {
		invalidate();
	}

	@Override
	public int compareTo(WallpaperHistoryRecord another) {
		int ret = 0;
		try {
			// Returns 0 when another or its filename is null. A null own filename throws inside
			// the try, is logged, and also gives 0.
			if ((another != null) && (another.getFilename() != null)) {
				ret = this.getFilename().compareTo(another.getFilename());
			}
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "NullPointerException : compareTo", npe);
		}

		return ret;
	}

	public String getFilename() {
		return filename;
	}

	public String getFilenameOnly() {
		String fileNameOnly = null;

		try {
			Uri uri = Uri.parse(filename);
			fileNameOnly = uri.getLastPathSegment();
		} catch (NullPointerException e) {
			fileNameOnly = null;
		}
		return fileNameOnly;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setFilename(Uri uri) {
		filename = uri.toString();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWallpaperType() {
		return wallpaperType;
	}

	public void setWallpaperType(String wallpaperType) {
		this.wallpaperType = wallpaperType;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Bitmap getWallpaperImage() {
		return wallpaperImage;
	}

	public void setWallpaperImage(Bitmap wallpaperImage) {
		this.wallpaperImage = wallpaperImage;
	}

	public void setWallpaperImage(byte[] bytes) {
		// decodeByteArray yields null for bytes it cannot decode, which leaves isImageNull true.
		wallpaperImage = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] getBitmapAsByteArray(Bitmap bm) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
	
	public void setWallpaperThumb(byte[] bytes) {
		Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Only the soft reference holds the decoded bitmap, so it may be collected soon after this
		// call.
		srThumbBitmap = new SoftReference<Bitmap>(bm);
	}

	@Override
	public boolean isValid() {
		return (time != null && filename != null && wallpaperType != null);
	}

	@Override
	public String[] getPKWhereValues() {
		String[] ret = { String.valueOf(this.getFilename()), String.valueOf(this.getTime()) };
		return ret;
	}

	@Override
	public void invalidate() {
		filename = null;
		time = null;
		wallpaperType = null;
		backgroundColor = 0;
		wallpaperImage = null;
		// srThumbBitmap is left as it is
	}
	
	/**
	 * Both checks are needed because a collected bitmap leaves a non-null reference whose get
	 * returns null.
	 */
	public boolean isThumbnailNull() { return (srThumbBitmap == null || srThumbBitmap.get() == null); }
	public boolean isImageNull() { return wallpaperImage == null; }

	public Bitmap getSoftReferenceThumbnail(String tablename) {
		getThumbnailDB(tablename);
		// Re-checks after the query, so a query that leaves no thumbnail gives null rather than
		// throwing.
		return (! isThumbnailNull()) ? srThumbBitmap.get() : null;
	}

	public Drawable getDrawable(String tablename) {
		getThumbnailDB(tablename);

		return (! isThumbnailNull()) ? (new BitmapDrawable(srThumbBitmap.get())) : null;
	}

	public void getThumbnailDB(String tablename) {
		try {
			// Skips the database while a thumbnail is still held, so repeated calls cost no query
			// until the reference is cleared.
			if (isThumbnailNull()) {
				WallpaperHistoryTable wht = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
				wht.selectThumbnail(this);
			}
		} catch (OutOfMemoryError oome) {
			Log.e(DEBUG_TAG, "decodeForThumbnail : OutOfMemoryError", oome);
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "decodeForThumbnail : NullPointerException", npe);
		} catch (RuntimeException re) {
			Log.e(DEBUG_TAG, "decodeForThumbnail : RuntimeException", re);
		}
	}

	public byte[] getThumbnailFromWallpaperImage() {
		byte[] ret = null;
		if (wallpaperImage != null) {
			// Asks ImageUtil for a 200x200 copy and PNG-encodes it. Returns null when no full
			// image is set.
			Bitmap bitmap = ImageUtil.createScaledBitmap(wallpaperImage, 200, 200);
			ret = WallpaperHistoryRecord.getBitmapAsByteArray(bitmap);
		}
		return ret;
	}

	public static final Comparator<WallpaperHistoryRecord> FILENAME_ORDER = new Comparator<WallpaperHistoryRecord>() {
		@Override
		public int compare(WallpaperHistoryRecord lhs, WallpaperHistoryRecord rhs) {
			int ret = 0;
			try {
				ret = lhs.getFilename().compareTo(rhs.getFilename());
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "NullPointerException : FILENAME_ORDER", npe);
			}

			return ret;
		}
	};

	public static final Comparator<WallpaperHistoryRecord> FILENAME_ORDER_DECEND = new Comparator<WallpaperHistoryRecord>() {
		@Override
		public int compare(WallpaperHistoryRecord lhs, WallpaperHistoryRecord rhs) {
			int ret = 0;
			try {
				// The arguments are swapped relative to FILENAME_ORDER, which reverses the order:
				// "b" sorts before "a".
				ret = rhs.getFilename().compareTo(lhs.getFilename());
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "NullPointerException : FILENAME_ORDER_DECEND", npe);
			}

			return ret;
		}
	};

	/**
	 * The scroll setting stored with this entry, read from the history table.
	 */
	public String getScrollSetting() {
		// Builds a new table wrapper on the shared write helper on every call; the result is not
		// cached.
		WallpaperHistoryTable wht = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
		return wht.selectScrollSetting(this);
	}
}
