package com.ixvinor.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore.Images;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;

public class Image implements Comparable<Image> {

	/**
	 * Sort by size
	 */
	public final static Comparator<Image> SIZE_ORDER = new Comparator<Image>() {

		// Compares getNormalSize values. When no size is stored, getNormalSize reads the file
		// length and keeps it in size, so sorting can touch the disk and change the images. A null
		// size (none stored and no file to measure) throws inside the comparison and is caught, so
		// that pair compares as equal.
		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				ret = lhs.getNormalSize().compareTo(rhs.getNormalSize());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : SIZE_ORDER", e);
			}
			return ret;
		}

	};

	/**
	 * Sort by date
	 */
	public final static Comparator<Image> DATE_ORDER = new Comparator<Image>() {

		// Compares getNormalDate values, which may fill date from the file's last modified time
		// during the sort. java.sql.Date compares by milliseconds, so older images come first. An
		// image with neither a date nor a Uri yields null, and the pair then counts as equal.
		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				ret = lhs.getNormalDate().compareTo(rhs.getNormalDate());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : DATE_ORDER", e);
			}
			return ret;
		}

	};

	/**
	 * Sort by date decend
	 */
	public final static Comparator<Image> DATE_ORDER_DECEND = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				// Swapping the operands reverses DATE_ORDER so the newest image comes first, with
				// the same null handling.
				ret = rhs.getNormalDate().compareTo(lhs.getNormalDate());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : DATE_ORDER_DECEND", e);

			}
			return ret;
		}

	};

	/**
	 * Sort by Name
	 */
	public final static Comparator<Image> NAME_ORDER = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				// Lowercasing both last path segments makes the order ignore case: "b.jpg" and
				// "B.jpg" compare equal, and "A.jpg" sorts before "b.jpg". An image without a Uri
				// has a null filename and ties with everything.
				ret = lhs.getFilename().toLowerCase()
						.compareTo(rhs.getFilename().toLowerCase());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : NAME_ORDER", e);
			}
			return ret;
		}
	};

	public final static Comparator<Image> NAME_ORDER_DECEND = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				// Putting rhs first reverses NAME_ORDER.
				ret = rhs.getFilename().toLowerCase()
						.compareTo(lhs.getFilename().toLowerCase());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : NAME_ORDER_DECEND", e);
			}

			return ret;
		}

	};

	/**
	 * Sort byt URI path
	 */
	public final static Comparator<Image> URI_PATH = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				// Compares whole decoded paths, directories included, case-sensitively. So
				// "/B/x.jpg" sorts before "/a/x.jpg", because uppercase letters have lower
				// character codes.
				ret = lhs.getImageUri().getPath()
						.compareTo(rhs.getImageUri().getPath());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : URI_PATH");
			}
			return ret;
		}
	};

	/**
	 * Sort byt URI path
	 */
	public final static Comparator<Image> URI_PATH_LOWERCASE = new Comparator<Image>() {

		@Override
		public int compare(Image lhs, Image rhs) {
			int ret;
			try {
				// Same as URI_PATH but with both paths lowercased, so "/a/x.jpg" and "/A/x.jpg"
				// tie.
				ret = lhs.getImageUri().getPath().toLowerCase()
						.compareTo(rhs.getImageUri().getPath().toLowerCase());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : URI_PATH", e);
			}
			return ret;
		}
	};

	private static final String DEBUG_TAG = "Image";

	/**
	 * Long-edge target handed to decode for in-memory thumbnails. decode rounds its sample size to
	 * a power of two, so the result can be larger than this, as worked out at decode.
	 */
	private static final int THUMBNAIL_SIZE = 200;

	/**
	 * cacheLevel values. In getSoftReferenceThumbnail(Context, int) and getDrawable only
	 * CACHE_MEDIASTORE changes the path, adding a MediaStore thumbnail lookup before the file
	 * decode; the other two values go straight to decoding.
	 */
	public static final int CACHE_FILESYSTEM = 0;
	public static final int CACHE_DATABASE = 1;
	public static final int CACHE_MEDIASTORE = 2;

	private String imageKey;
	/**
	 * File Uri whose decoded path is what every file read, rename and MediaStore lookup uses.
	 */
	private Uri imageUri;
	private Uri imageContentUri;
	private Uri imageThumbUri;
	private String imageThumbID;
	private String date;
	private String date_added;
	private String date_modified;
	private String displayName;
	private String mimeType;
	/**
	 * Byte count as text, filled lazily by getNormalSize or from the MediaStore.
	 */
	private String size;
	private String title;
	private String description;
	private String latitude;
	private String longitude;
	private String orientation;
	/**
	 * Pixel dimensions kept by getWidth and getHeight. -3 means never read and -1 means the last
	 * read failed; both make the getter read the file header again.
	 */
	private int Width;
	private int Height;
	/**
	 * Soft references let the garbage collector reclaim the decoded bitmaps; the getters decode
	 * again when get() returns null.
	 */
	private SoftReference<Bitmap> srThumbBitmap;
	private SoftReference<Bitmap> srBitmapLG;
	/**
	 * Only stored and returned by their accessors; fileExists checks the disk itself and does not
	 * read onDisk.
	 */
	private boolean onDisk;
	private boolean dirExists;
	private boolean mediaStoreMetadataValid = false;

	/**
	 * Starts empty, with the date sentinel so that getNormalDate falls back to the file's modified
	 * time once a Uri is set.
	 */
	public Image() {
		imageUri = imageThumbUri = null;
		imageKey = imageThumbID = date = date_added = date_modified = displayName = mimeType = size = title = description = latitude = longitude = orientation = null;
		// 21600 marks a missing date
		date = "21600";
		imageContentUri = null;
		srThumbBitmap = null;
		srBitmapLG = null;
		Width = Height = -3;
		onDisk = mediaStoreMetadataValid = dirExists = false;
	}

	/**
	 * Dimensions start at -3, so the first getWidth or getHeight reads them from the file header.
	 */
	public Image(String imageKey, Uri imageUri, Uri imageThumbUri,
			String imageThumbID, String date, String date_added,
			String date_modified, String displayName, String mimeType,
			String size, String title, String description, String latitude,
			String longitude, String orientation) {
		srThumbBitmap = null;
		srBitmapLG = null;
		Width = Height = -3;
		onDisk = mediaStoreMetadataValid = dirExists = false;
		imageContentUri = null;
		this.imageKey = imageKey;
		this.imageUri = imageUri;
		this.imageThumbUri = imageThumbUri;
		this.imageThumbID = imageThumbID;
		this.date = date;
		this.date_added = date_added;
		this.date_modified = date_modified;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.size = size;
		this.title = title;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.orientation = orientation;

	}

	/**
	 * The extra Width and Height strings shadow the fields, hence the this. prefixes. A null or
	 * non-numeric value is skipped and leaves -3, so that dimension is read lazily later.
	 */
	public Image(String imageKey, Uri imageUri, Uri imageThumbUri,
			String imageThumbID, String date, String date_added,
			String date_modified, String displayName, String mimeType,
			String size, String title, String description, String latitude,
			String longitude, String orientation, String Width, String Height) {
		srThumbBitmap = null;
		srBitmapLG = null;
		this.Height = this.Width = -3;
		onDisk = mediaStoreMetadataValid = dirExists = false;
		imageContentUri = null;
		this.imageKey = imageKey;
		this.imageUri = imageUri;
		this.imageThumbUri = imageThumbUri;
		this.imageThumbID = imageThumbID;
		this.date = date;
		this.date_added = date_added;
		this.date_modified = date_modified;
		this.displayName = displayName;
		this.mimeType = mimeType;
		this.size = size;
		this.title = title;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.orientation = orientation;
		if (Width != null) {
			try {
				this.Width = Integer.valueOf(Width);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "Width : NumberFormatException", e);
			}
		}
		if (Height != null) {
			try {
				this.Height = Integer.valueOf(Height);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "height : NumberFormatException", e);
			}
		}

	}

	@Override
	public String toString() {
		// Throws NullPointerException when imageUri is null.
		return imageUri.toString();
	}

	/**
	 * default sort by name
	 */
	@Override
	public int compareTo(Image another) {
		int ret;
		try {
			// Natural order is by file name, case-sensitively, unlike NAME_ORDER, so "Z.jpg" sorts
			// before "a.jpg". A missing Uri makes the pair equal.
			ret = getFilename().compareTo(another.getFilename());
		} catch (NullPointerException e) {
			ret = 0;
			Log.e(DEBUG_TAG, "NullPointerException : compareTo", e);
		}
		return ret;
	}

	public void setDirExists(boolean dirExists) {
		this.dirExists = dirExists;
	}

	public boolean getDirExists() {
		return dirExists;
	}

	public void setFileExists(boolean onDisk) {
		this.onDisk = onDisk;
	}

	/**
	 * Returns the flag set by setFileExists, boxed, without checking the disk.
	 */
	public Boolean getFileExists() {
		return onDisk;
	}

	public void setImageKey(String key) {
		imageKey = key;
	}

	public void setImageUri(Uri uri) {
		imageUri = uri;
	}

	public void setImageContentUri(Uri uri) {
		imageContentUri = uri;
	}

	public void setimageThumbUri(Uri uri) {
		imageThumbUri = uri;
	}

	public void setimageThumbID(String id) {
		imageThumbID = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDateAdded(String date_added) {
		this.date_added = date_added;
	}

	public void setDateModified(String date_modified) {
		this.date_modified = date_modified;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void setWidth(String width) {
		if (width != null) {
			try {
				Width = Integer.valueOf(width);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "setWidth : NumberFormatException", e);
			}
		}
	}

	public void setHeight(String height) {
		if (height != null) {
			try {
				Height = Integer.valueOf(height);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "setHeight : NumberFormatException", e);
			}
		}
	}

	public String getImageKey() {
		return imageKey;
	}

	public long getImageID() {
		// Returns -1 when the key is null or not numeric, and callers test for -1 before
		// MediaStore calls. For example, "1234" gives 1234, and the "-1" left by rename gives -1.
		long ret = -1;
		try {
			if (imageKey != null) {
				ret = Long.valueOf(imageKey);
			}
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getImageID : NullPointerException", e);
		} catch (NumberFormatException e) {
			Log.e(DEBUG_TAG, "getImageID : NumberFormatException", e);
		}
		return ret;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public Uri getImageContentUri() {
		return imageContentUri;
	}

	/**
	 * Get the file name of the image, e.g. smiley.jpg
	 */
	public String getFilename() {
		String ret = null;
		try {
			ret = imageUri.getLastPathSegment();
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getFilename : NullPointerException", e);
		}
		return ret;
	}

	public Uri getimageThumbUri() {
		return imageThumbUri;
	}

	public String getimageThumbID() {
		return imageThumbID;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Date of the image, falling back to the file's last modified time when
	 * no date is known
	 */
	public Date getNormalDate() {
		// A stored date other than the sentinel is parsed directly. Otherwise the file's
		// lastModified is used and written back into date, so later calls skip the disk.
		// lastModified returns 0 for a missing file, which yields Date(21600) without storing
		// anything. With neither a date nor a Uri the result is null.
		Date ret = null;
		if (date != null && !date.equals(String.valueOf(21600L))) {
			ret = new Date(Long.parseLong(date));
		} else {
			if (getImageUri() != null) {
				ret = null;
				long millis = new File(getImageUri().getPath()).lastModified();
				if (millis != 0) {
					ret = new Date(millis);
					setDate(String.valueOf(millis));
				} else {
					ret = new Date(21600L);
				}
			}
		}
		return ret;
	}

	public String getDateAdded() {
		return date_added;
	}

	public String getDateModified() {
		return date_modified;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getSize() {
		return size;
	}

	public Integer getNormalSize() {
		// A stored size is parsed. Otherwise the file length is read only when fileExists, cast to
		// int and kept in size. fileExists is true when imageUri is null, so that case reaches
		// imageUri.getPath, throws, and returns null.
		Integer isize = null;
		if (size != null) {
			isize = Integer.valueOf(size);
		} else {
			if (fileExists()) {
				isize = null;
				try {
					isize = (int) new File(imageUri.getPath()).length();
					size = String.valueOf(isize);
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "getNormalSize : NullPointerException", e);
				}
			}
		}
		return isize;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getOrientation() {
		return orientation;
	}

	public int getHeight() {
		// Reads only the header through inJustDecodeBounds, so no pixel memory is allocated.
		// BitmapFactory sets outHeight to -1 when it cannot decode the bounds; that value is
		// stored and makes the next call retry. A missing file returns -2 and leaves the field
		// untouched.
		int ret = Height;
		if (ret == -3 || ret == -1) {
			ret = -1;
			try {
				FileInputStream fisImageHeader = new FileInputStream(new File(
						imageUri.getPath()));
				FileDescriptor fd = fisImageHeader.getFD();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				BitmapFactory.decodeStream(null);
				ret = options.outHeight;
				Height = ret;
				fisImageHeader.close();
			} catch (OutOfMemoryError e) {
				Log.e(DEBUG_TAG, "getHeight : OutOfMemoryError", e);
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "getHeight : NullPointerException", e);
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "getHeight : RuntimeException", e);
			} catch (FileNotFoundException e) {
				Log.e(DEBUG_TAG, "getHeight : FileNotFoundException", e);
				return -2;
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "getHeight : IOException", e);
			}
		}
		return ret;
	}

	public int getWidth() {
		// Mirrors getHeight for the width, with the same -1, -2 and -3 meanings.
		int ret = Width;
		if (ret == -3 || ret == -1) {
			ret = -1;
			try {
				FileInputStream fisImageHeader = new FileInputStream(new File(
						imageUri.getPath()));
				FileDescriptor fd = fisImageHeader.getFD();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				BitmapFactory.decodeStream(null);
				ret = options.outWidth;
				Width = ret;
				fisImageHeader.close();
			} catch (OutOfMemoryError e) {
				Log.e(DEBUG_TAG, "getWidth : OutOfMemoryError", e);
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "getWidth : NullPointerException", e);
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "getWidth : RuntimeException", e);
			} catch (FileNotFoundException e) {
				Log.e(DEBUG_TAG, "getWidth : FileNotFoundException", e);
				return -2;
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "getWidth : IOException", e);
			}
		}

		return ret;
	}

	/**
	 * Have a high resolution image
	 */
	public boolean isImageNull() {
		// Checks only whether the reference object exists, not whether the collector has cleared
		// it, unlike isThumbnailNull. After a collection this can report false while
		// getSoftReferenceImage still has to decode again.
		boolean ret = false;
		if (srBitmapLG == null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Destroy the high resolution image
	 */
	public void cleanSoftReferenceImage() {
		srBitmapLG = null;
	}

	/**
	 * @param maxSize
	 * @param inPreferredConfig
	 */
	public Bitmap getSoftReferenceImage(int maxSize,
			Bitmap.Config inPreferredConfig) {
		// Returns the cached large bitmap while its soft reference is alive. maxSize and
		// inPreferredConfig matter only when a decode happens, so a bitmap kept from another size
		// is returned as it is. A missing file gives null, and a null decode is wrapped too, so
		// the next call tries again.
		Bitmap ret = null;
		try {
			if (srBitmapLG == null) {
				srBitmapLG = new SoftReference<Bitmap>(decode(maxSize,
						inPreferredConfig));
				ret = srBitmapLG.get();
			} else {
				ret = srBitmapLG.get();
				if (ret == null) {
					srBitmapLG = new SoftReference<Bitmap>(decode(maxSize,
							inPreferredConfig));
					ret = srBitmapLG.get();
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "getSoftReferenceImage : FileNotFoundException", e);
		}
		return ret;
	}

	/**
	 * No manual image cache
	 */
	public boolean isThumbnailNull() {
		boolean ret = false;
		if (srThumbBitmap == null || srThumbBitmap.get() == null) {
			ret = true;
		}
		return ret;
	}

	public void cleanSoftReferenceThumbnail() {
		srThumbBitmap = null;
	}

	public Bitmap getThumbnailMS(Context context) throws FileNotFoundException {
		// Throwing before any query lets callers tell a missing file from a missing thumbnail. The
		// MICRO_KIND thumbnail is looked up by getImageID; with no matched row and no numeric key
		// the method returns null.
		if (!fileExists()) {
			throw new FileNotFoundException();
		}
		Bitmap ret = null;
		try {
			if (mediaStoreMetadataValid || getImageID() > -1) {
				ret = Images.Thumbnails.getThumbnail(
						context.getContentResolver(), getImageID(),
						Images.Thumbnails.MICRO_KIND, null);
			}
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getThumbnailMS : NullPointerException", e);
		} catch (IllegalStateException e) {
			Log.e(DEBUG_TAG, "getThumbnailMS : IllegalStateException", e);
		}
		return ret;
	}

	public Bitmap getThumbnailInMem() {
		// Decodes straight from the file at THUMBNAIL_SIZE in RGB_565, which uses two bytes per
		// pixel instead of four. Nothing is cached, and failures return null.
		try {
			return decode(THUMBNAIL_SIZE, Bitmap.Config.RGB_565);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "createThumbnail : NullPointerException", e);
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "createThumbnail : FileNotFoundException", e);
		}
		return null;
	}

	/**
	 * @param context
	 * @param cacheLevel
	 */
	public Bitmap getSoftReferenceThumbnail(Context context, int cacheLevel)
			throws FileNotFoundException {
		Bitmap ret;
		// Shares srThumbBitmap with the size-based overload, so whichever fills it first decides
		// what both return until the reference is cleared. A FileNotFoundException from the
		// MediaStore lookup propagates to the caller.
		if (srThumbBitmap == null) {
			if (cacheLevel == CACHE_MEDIASTORE) {
				srThumbBitmap = new SoftReference<Bitmap>(
						getThumbnailMS(context));
			}
			// srThumbBitmap is still null here when cacheLevel is not CACHE_MEDIASTORE, and holds
			// null when the MediaStore had no thumbnail; both cases fall back to decoding the
			// file.
			if (srThumbBitmap == null || srThumbBitmap.get() == null) {
				srThumbBitmap = new SoftReference<Bitmap>(getThumbnailInMem());
			}
			ret = srThumbBitmap.get();
		} else {
			ret = srThumbBitmap.get();
			if (ret == null) {
				if (cacheLevel == CACHE_MEDIASTORE) {
					srThumbBitmap = new SoftReference<Bitmap>(
							getThumbnailMS(context));
				}
				// srThumbBitmap cannot be null in this branch, so only its referent is checked.
				if (srThumbBitmap.get() == null) {
					srThumbBitmap = new SoftReference<Bitmap>(
							getThumbnailInMem());
				}
				ret = srThumbBitmap.get();
			}
		}
		return ret;
	}

	/**
	 * @param maxSize
	 * @param inPreferredConfig
	 */
	public Bitmap getSoftReferenceThumbnail(int maxSize,
			Bitmap.Config inPreferredConfig) {
		// Same caching scheme as getSoftReferenceImage but stored in srThumbBitmap; it never
		// consults the MediaStore.
		Bitmap ret = null;
		try {
			if (srThumbBitmap == null) {
				srThumbBitmap = new SoftReference<Bitmap>(decode(maxSize,
						inPreferredConfig));
				ret = srThumbBitmap.get();
			} else {
				ret = srThumbBitmap.get();
				if (ret == null) {
					srThumbBitmap = new SoftReference<Bitmap>(decode(maxSize,
							inPreferredConfig));
					ret = srThumbBitmap.get();
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "getSoftReferenceImage : FileNotFoundException", e);
		}
		return ret;
	}

	public Drawable getDrawableMS(Activity activity)
			throws FileNotFoundException {
		// Like getThumbnailMS, but it also catches OutOfMemoryError and wraps the bitmap in a
		// BitmapDrawable; null when there is no thumbnail.
		if (!fileExists()) {
			throw new FileNotFoundException();
		}
		BitmapDrawable ret = null;
		Bitmap bitmap = null;
		try {
			if (mediaStoreMetadataValid || getImageID() > -1) {
				bitmap = Images.Thumbnails.getThumbnail(
						activity.getContentResolver(), getImageID(),
						Images.Thumbnails.MICRO_KIND, null);
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "getDrawable : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getDrawable : NullPointerException", e);
		} catch (IllegalStateException e) {
			Log.e(DEBUG_TAG, "getDrawable : IllegalStateException", e);
		}
		if (bitmap != null) {
			ret = new BitmapDrawable(bitmap);
		}
		return ret;
	}

	public Drawable getDrawableInMem() throws FileNotFoundException {
		// Unlike getThumbnailInMem, a missing file propagates as FileNotFoundException.
		Bitmap bitmap = decode(THUMBNAIL_SIZE, Bitmap.Config.RGB_565);
		BitmapDrawable ret = null;
		if (bitmap != null) {
			ret = new BitmapDrawable(bitmap);
		}
		return ret;
	}

	public Drawable getDrawable(Context context, int cacheLevel) {
		BitmapDrawable ret = null;
		Bitmap bitmap = null;
		// Never throws. A missing file on the MediaStore path is caught and the file decode is
		// tried instead; that decode also gives null for a missing file, so the result is then
		// null.
		if (cacheLevel == CACHE_MEDIASTORE) {
			try {
				bitmap = getThumbnailMS(context);
			} catch (FileNotFoundException e) {
				Log.e(DEBUG_TAG, "getDrawable CACHE_MEDIASTORE : FileNotFoundException", e);
			}
		}
		if (bitmap == null) {
			bitmap = getThumbnailInMem();
		}
		if (bitmap != null) {
			ret = new BitmapDrawable(bitmap);
		}
		return ret;
	}

	/**
	 * Decodes the image with a long edge of at most 1280 pixels
	 * 
	 * @throws FileNotFoundException
	 */
	public Bitmap getHighResImage() throws FileNotFoundException {
		// decode rounds the sample size to a power of two, so the long edge can exceed 1280. A
		// 3000-pixel edge gives a ratio of 1280/3000 = 0.427; its base-0.5 logarithm, 1.23, rounds
		// to 1, giving sample size 2 and about 1500 pixels.
		return decode(1280, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Path
	 */
	public String getDir() {
		// The parent directory is returned only when it exists as a directory. A missing Uri, a
		// path without a parent or a missing folder all give "tmpUnknown".
		String ret = "tmpUnknown";
		File dir;
		try {
			if (imageUri.getPath() != null) {
				dir = new File(imageUri.getPath()).getParentFile();
				if (dir != null && dir.isDirectory() && dir.exists() == true) {
					ret = dir.toString();
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "getDir : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getDir : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "getDir : RuntimeException", e);
		}
		return ret;
	}

	public boolean getMediaStoreMetadataValid() {
		return mediaStoreMetadataValid;
	}

	public boolean inMediaStore(Activity activity) {
		boolean ret = false;
		if (imageUri != null) {
			// Matches rows whose DATA column equals this file's decoded path. The flag is updated
			// only when the query succeeds; a null imageUri or a failing query leaves it as it
			// was.
			String selection = Images.ImageColumns.DATA + " = ?";
			String[] selectionArgs = { String.valueOf(getImageUri().getPath()) };
			String sortOrder = null;

			try {
				Uri contentUri = Images.Media.EXTERNAL_CONTENT_URI;
				String[] projection = { Images.ImageColumns._ID };
				Cursor cursor = activity.getContentResolver().query(
						contentUri, projection, selection, selectionArgs,
						sortOrder);
				// A null cursor throws here and is caught, leaving ret false.
				if (cursor.getCount() > 0) {
					ret = true;
					mediaStoreMetadataValid = true;
				} else {
					mediaStoreMetadataValid = false;
				}
				cursor.close();
			} catch (OutOfMemoryError e) {
				Log.e(DEBUG_TAG, "fixMediaStore : OutOfMemoryError", e);
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "fixMediaStore : NullPointerException", e);
			} catch (IllegalArgumentException e) {
				Log.e(DEBUG_TAG, "fixMediaStore : IllegalArgumentException", e);
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "fixMediaStore : Exception", e);
			}
		}
		return ret;
	}

	/*
	 * Reloads the metadata of this image from the MediaStore
	 */
	public void fixMediaStore(Activity activity) {
		if (imageUri != null) {
			if (fileExists()) {
				String selection = Images.ImageColumns.DATA + " = ?";
				String[] selectionArgs = { String.valueOf(getImageUri().getPath()) };
				String sortOrder = null;
				try {
					Uri contentUri = Images.Media.EXTERNAL_CONTENT_URI;
					// getColumnIndexOrThrow below raises IllegalArgumentException for any listed
					// column the provider lacks; that is caught and clears the flag.
					String[] projection = { Images.ImageColumns._ID,
							Images.ImageColumns.DATA,
							Images.ImageColumns.DATE_TAKEN,
							Images.ImageColumns.DATE_ADDED,
							Images.ImageColumns.DATE_MODIFIED,
							Images.ImageColumns.DISPLAY_NAME,
							Images.ImageColumns.MIME_TYPE,
							Images.ImageColumns.SIZE,
							Images.ImageColumns.TITLE,
							Images.ImageColumns.DESCRIPTION,
							Images.ImageColumns.LATITUDE,
							Images.ImageColumns.LONGITUDE,
							Images.ImageColumns.ORIENTATION,
							Images.ImageColumns.MINI_THUMB_MAGIC };
					Cursor cursor = activity
							.getContentResolver()
							.query(contentUri, projection, selection,
									selectionArgs, sortOrder);
					int columnIndex_id = cursor
							.getColumnIndexOrThrow(Images.ImageColumns._ID);
					int columnIndex_date = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.DATE_TAKEN);
					int columnIndex_date_added = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.DATE_ADDED);
					int columnIndex_date_modified = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.DATE_MODIFIED);
					int columnIndex_displayName = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.DISPLAY_NAME);
					int columnIndex_mimeType = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.MIME_TYPE);
					int columnIndex_size = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.SIZE);
					int columnIndex_title = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.TITLE);
					int columnIndex_description = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.DESCRIPTION);
					int columnIndex_latitude = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.LATITUDE);
					int columnIndex_longitude = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.LONGITUDE);
					int columnIndex_orientation = cursor
							.getColumnIndexOrThrow(Images.ImageColumns.ORIENTATION);

					int count = cursor.getCount();
					if (count != 0) {
						// Every matching row overwrites the same fields, so when several rows
						// share the path the last one wins. Width, Height, imageUri and the cached
						// bitmaps are left as they were.
						for (int i = 0; i <= count - 1; i++) {
							cursor.moveToPosition(i);
							imageKey = cursor.getString(columnIndex_id);
							date = cursor.getString(columnIndex_date);
							date_added = cursor.getString(columnIndex_date_added);
							date_modified = cursor
									.getString(columnIndex_date_modified);
							displayName = cursor.getString(columnIndex_displayName);
							mimeType = cursor.getString(columnIndex_mimeType);
							size = cursor.getString(columnIndex_size);
							title = cursor.getString(columnIndex_title);
							description = cursor.getString(columnIndex_description);
							latitude = cursor.getString(columnIndex_latitude);
							longitude = cursor.getString(columnIndex_longitude);
							orientation = cursor
									.getString(columnIndex_orientation);

							mediaStoreMetadataValid = true;
							Log.s(DEBUG_TAG, "Media Store metadata updated");
						}
					} else {
						mediaStoreMetadataValid = false;
					}
				} catch (OutOfMemoryError e) {
					// An OutOfMemoryError leaves mediaStoreMetadataValid as it was, while the
					// other failures clear it.
					Log.e(DEBUG_TAG, "fixMediaStore : OutOfMemoryError", e);
				} catch (NullPointerException e) {
					mediaStoreMetadataValid = false;
					Log.e(DEBUG_TAG, "fixMediaStore : NullPointerException", e);
				} catch (IllegalArgumentException e) {
					mediaStoreMetadataValid = false;
					Log.e(DEBUG_TAG, "fixMediaStore : IllegalArgumentException", e);
				} catch (Exception e) {
					mediaStoreMetadataValid = false;
					Log.e(DEBUG_TAG, "fixMediaStore : Exception", e);
				}
			}
		}
	}

	public String getPath() throws NullPointerException {
		return imageUri.toString().replace("file://", "");
	}

	public Bitmap decode(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {

		// Makes two passes over the file. The first reads only the bounds through a file
		// descriptor; the second decodes pixels with a sample size from a new stream, because the
		// first has been read. Only FileNotFoundException reaches the caller; memory, runtime and
		// I/O errors give null.
		FileInputStream fisDecode = null;
		FileInputStream fisImageHeader = null;
		BufferedInputStream in = null;
		Bitmap img = null;
		try {
			File f = new File(imageUri.getPath());
			fisImageHeader = new FileInputStream(f);
			FileDescriptor fd = fisImageHeader.getFD();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// read only the bounds first
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = inPreferredConfig;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			BitmapFactory.decodeStream(null);
			fisImageHeader.close();

			double ratio = 1.0;
			// Images already within maxSize on both edges keep sample size 1. Otherwise ratio is
			// maxSize over the long edge, turned into a power of two by rounding its base-0.5
			// logarithm. For example, 4000x3000 with maxSize 200 gives 0.05 and a logarithm of
			// 4.32, rounded to 4, so sample size 16 yields roughly 250x188, above maxSize.
			if (options.outHeight > maxSize || options.outWidth > maxSize) {
				ratio = (double) maxSize
						/ (double) Math.max(options.outHeight, options.outWidth);
				ratio = Math.pow(2,
						(int) Math.round(Math.log(ratio) / Math.log(0.5)));
			}

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// BitmapFactory takes one of every inSampleSize pixels in each direction; 1 keeps full
			// size.
			options.inSampleSize = (int) ratio;
			fisDecode = new FileInputStream(f);
			in = new BufferedInputStream(fisDecode);
			img = BitmapFactory.decodeStream(in, null, options);
		} catch (OutOfMemoryError e) {
			Log.s(DEBUG_TAG, "decode : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decode : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decode : RuntimeException", e); 
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "decode : FileNotFoundException", e);
			throw e;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "decode : IOException", e);
		} finally {
			// fisImageHeader is closed again below, so an exception after opening it still
			// releases it. Closing an already closed FileInputStream does nothing.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.w(DEBUG_TAG, "decode InputStream in.close: IOException", e);
				}
			}
			if (fisImageHeader != null) {
				try {
					fisImageHeader.close();
				} catch (IOException e) {
					Log.w(DEBUG_TAG,
							"decode FileInputStream fisImageHeader.close: IOException", e);
				}
			}
			if (fisDecode != null) {
				try {
					fisDecode.close();
				} catch (IOException e) {
					Log.w(DEBUG_TAG,
							"decode FileInputStream fisDecode.close: IOException", e);
				}
			}
		}
		return img;

	}

	/**
	 * Without cache
	 * 
	 * @param wIn
	 * @param hIn
	 * @param maxSize
	 * @param inPreferredConfig
	 */
	public Bitmap createScaledBitmap(int wIn, int hIn, int maxSize,
			Bitmap.Config inPreferredConfig) {
		Bitmap ret = null;
		try {
			// Stretches the decoded image to exactly wIn x hIn, ignoring aspect ratio. The bitmap
			// is drawn centred on the pivot, and the matrix scales about that pivot. A 400x300
			// decode into 200x200 is drawn at (-100, -50); scaling by 0.5 and 0.667 around (100,
			// 100) maps its corners onto (0, 0) and (200, 200).
			Bitmap bm = decode(maxSize, inPreferredConfig);
			ret = Bitmap.createBitmap(wIn, hIn, inPreferredConfig);
			float toX = wIn / (float) bm.getWidth();
			float toY = hIn / (float) bm.getHeight();
			float px = (float) wIn / 2.0f; // pivot point
			float py = (float) hIn / 2.0f; // pivot point
			Matrix matrix = new Matrix();
			matrix.setScale(toX, toY, px, py);
			Canvas canvas = new Canvas(ret);
			canvas.setMatrix(matrix);
			canvas.drawBitmap(bm, px - bm.getWidth() / 2, py - bm.getHeight()
					/ 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : IllegalArgumentException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : NullPointerException", e);
			// A null decode fails after the blank target was created, so resetting ret keeps that
			// empty bitmap from being returned.
			ret = null;
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : FileNotFoundException", e);
		}
		return ret;
	}

	/**
	 * Without cache
	 * 
	 * @param maxSize
	 * @param inPreferredConfig
	 */
	public Bitmap flipHorizontal(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {
		// Decodes afresh, with no cache. Scaling x by -1 mirrors left to right, and createBitmap
		// moves the result back into its own bounds. A null decode surfaces as
		// NullPointerException.
		Bitmap bm = decode(maxSize, inPreferredConfig);
		Matrix matrix = new Matrix();
		matrix.preScale(-1.0f, 1.0f);
		Bitmap ret = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, false);
		return ret;
	}

	/**
	 * Without cache
	 * 
	 * @param maxSize
	 * @param inPreferredConfig
	 */
	public Bitmap flipVertical(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {
		// Same as flipHorizontal with y scaled by -1, mirroring top to bottom.
		Bitmap bm = decode(maxSize, inPreferredConfig);
		Matrix matrix = new Matrix();
		matrix.preScale(1.0f, -1.0f);
		Bitmap ret = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
				bm.getHeight(), matrix, false);
		return ret;
	}

	public Bitmap greyScale(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {
		// Saturation 0 removes all colour, leaving grey.
		return saturation(0, maxSize, inPreferredConfig);
	}

	/**
	 * 
	 * @param perc
	 * @param maxSize
	 * @param inPreferredConfig
	 * @throws FileNotFoundException
	 */
	public Bitmap saturation(int perc, int maxSize,
			Bitmap.Config inPreferredConfig) throws FileNotFoundException {
		Bitmap ret = null;
		// perc outside 0 to 100 returns null without decoding. setSaturation takes 0 for grey and
		// 1 for unchanged, so perc 50 gives 0.5 and this method can only reduce saturation. The
		// output is ARGB_8888 whatever config was requested.
		if (perc >= 0 && perc <= 100) {
			Bitmap bm = decode(maxSize, inPreferredConfig);
			int h = bm.getHeight();
			ret = Bitmap.createBitmap(bm.getWidth(), h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(ret);
			Paint paint = new Paint();
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(perc / 100f);
			paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
			c.drawBitmap(bm, 0, 0, paint);
		}
		return ret;
	}

	/**
	 * 
	 * @param maxSize
	 * @param inPreferredConfig
	 * @throws FileNotFoundException
	 */
	public Bitmap invert(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {
		Bitmap src = decode(maxSize, inPreferredConfig);
		// Each colour channel becomes 255 minus its value and alpha is kept, so 0xFF102030 becomes
		// 0xFFEFDFCF. The output uses the source's config.
		Bitmap ret = Bitmap
				.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		int A, R, G, B;
		int pixel;
		int pixelColor;
		int height = src.getHeight();
		int width = src.getWidth();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixel = src.getPixel(x, y);
				A = Color.alpha(pixel);
				R = 255 - Color.red(pixel);
				G = 255 - Color.green(pixel);
				B = 255 - Color.blue(pixel);
				pixelColor = Color.argb(A, R, G, B);
				ret.setPixel(x, y, pixelColor);
			}
		}
		return ret;
	}

	public Bitmap rotate(int degree, int maxSize,
			Bitmap.Config inPreferredConfig) throws FileNotFoundException {
		Bitmap ret = decode(maxSize, inPreferredConfig);
		// createBitmap with a rotation matrix sizes the result to the rotated bounds, so 90
		// degrees turns 400x300 into 300x400. The source is recycled only when a new bitmap came
		// back. An OutOfMemoryError returns the unrotated decode, and degree 0 skips the work.
		if (degree != 0 && ret != null) {
			Matrix m = new Matrix();
			float px = (float) ret.getWidth() / 2.0f;
			float py = (float) ret.getHeight() / 2.0f;
			m.setRotate(degree, px, py);
			try {
				Bitmap b = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(),
						ret.getHeight(), m, true);
				if (ret != b) {
					ret.recycle();
					ret = b;
				}
			} catch (OutOfMemoryError ex) {
				Log.e(DEBUG_TAG, "Bitmap rotate : OutOfMemoryError", ex);
			}
		}
		return ret;
	}

	/**
	 * Lighter check than fileExists
	 */
	public boolean isValid() {
		// Requires a regular file, so a directory or a missing Uri gives false, whereas fileExists
		// returns true for both.
		return imageUri != null && imageUri.getPath() != null
				&& new File(imageUri.getPath()).isFile();
	}

	/**
	 * Checks that the key metadata fields are set; not a full metadata check.
	 */
	public boolean isMetadataValid() {
		return !(imageKey == null || date == null || date_added == null
				|| date_modified == null || size == null);
	}

	public boolean rename(String newfile, final Activity activity) {

		boolean ret = false;
		if (newfile != null && !newfile.isEmpty()) {
			try {
				if (getImageUri().getPath() != null) {
					File from = new File(getImageUri().getPath());
					// newfile is the base name only: the old extension, dot included, is kept and
					// the file stays in its directory, so renaming IMG_1.jpg to beach gives
					// beach.jpg. A name with no dot makes lastIndexOf return -1; substring(-1)
					// then throws, and rename returns false.
					String ext = from.getName().substring(
							from.getName().lastIndexOf("."));
					String dir = from.getParent();
					File to = new File(dir + File.separator + newfile + ext);
					// The unchanged name leaves the picture and its row as they are
					if (from.isFile() && !from.equals(to)) {
						if (from.renameTo(to)) {
							// The old row goes while the key still names it
							deleteMediaStoreReference(activity);
							setImageUri(Uri.fromFile(to));
							setDisplayName(to.getName());
							setImageKey("-1");

							// Rescan the new file and reload its MediaStore metadata
							MediaScannerConnection.scanFile(activity,
									new String[] { to.getAbsolutePath() }, null,
									new MediaScannerConnection.OnScanCompletedListener() {
										@Override
										public void onScanCompleted(
												String path, Uri uri) {
											new Thread(new Runnable() {

												@Override
												public void run() {
													fixMediaStore(activity);
												}

											}).run();
										}
									});
							// true means the file was renamed; the metadata reload happens in the
							// scan callback.
							ret = true;
						}
					}
				}
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "delete : NullPointerException", e);
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "delete : Exception", e);
			}
		}
		return ret;
	}

	public boolean deleteMediaStoreReference(Context context) {
		// With no numeric key nothing is deleted and false is returned. Otherwise the row with
		// that _ID is removed, and true means the provider reported at least one deletion.
		if (getImageID() != -1) {
			ContentResolver cr = context.getContentResolver();
			String where = Images.Media._ID + " = '" + getImageID() + "'";
			String[] selectionArgs = null;
			int num = cr.delete(Images.Media.EXTERNAL_CONTENT_URI, where,
					selectionArgs);
			if (num > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Delete the original
	 * 
	 * @param context
	 */
	public boolean delete(Context context) {
		// Tries a Storage Access Framework delete first, then deletes through the MediaStore by
		// id. Only a path that is an existing regular file is attempted.
		boolean ret = false;
		try {
			// Storage Access Framework
			String path = getImageUri().getPath();
			if (path != null && new File(path).isFile()) {
				Cursor cursor = context.getContentResolver().query(
						getImageUri(), null, null, null, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						String dirFlags = cursor.getString(cursor
								.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_FLAGS));
						if (dirFlags.contains(
								String.valueOf(DocumentsContract.Document.FLAG_SUPPORTS_DELETE))
								&& DocumentsContract.deleteDocument(
										context.getContentResolver(),
										getImageUri())) {
							ret = true;
							// The row is removed before invalidate because invalidate clears
							// imageKey, which deleteMediaStoreReference needs to find the row.
							deleteMediaStoreReference(context);
							invalidate();
						}
					}
				} catch (IllegalArgumentException e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}

					// fall back to deleting through the MediaStore
					if (!ret) {
						// Being in finally, this runs after an IllegalArgumentException from the
						// document query as well. The id is appended as a path segment, so key
						// 1234 gives EXTERNAL_CONTENT_URI/1234.
						Uri uri = ContentUris
								.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI,
										getImageID());
						int deletedImages = context.getContentResolver().delete(uri,
								null, null);
						if (deletedImages > 0) {
							ret = true;
							deleteMediaStoreReference(context);
							invalidate();
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "The file wasn't found, can't delete it", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "delete : NullPointerException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "delete : Exception", e);
		}
		return ret;
	}

	@Override
	public Image clone() {
		// Copies the metadata strings and Uris through the setters. imageContentUri, imageThumbID,
		// dimensions, flags and cached bitmaps are not copied, so the copy starts with -3
		// dimensions and empty caches.
		Image copy = new Image();
		copy.setDate(date);
		copy.setDateAdded(date_added);
		copy.setDateModified(date_modified);
		copy.setDescription(description);
		copy.setDisplayName(displayName);
		copy.setImageKey(imageKey);
		copy.setimageThumbUri(imageThumbUri);
		copy.setImageUri(imageUri);
		copy.setLatitude(latitude);
		copy.setLongitude(longitude);
		copy.setMimeType(mimeType);
		copy.setOrientation(orientation);
		copy.setSize(size);
		copy.setTitle(title);
		return copy;
	}

	public void clearCache() {
		// Clearing the references as well as dropping the fields makes the next getter decode
		// again.
		if (srBitmapLG != null) {
			srBitmapLG.clear();
			srBitmapLG = null;
		}
		if (srThumbBitmap != null) {
			srThumbBitmap.clear();
			srThumbBitmap = null;
		}
	}

	public void invalidate() {
		// Keeps dimensions, flags and cached bitmaps. With imageUri null, fileExists then returns
		// true and getFilename returns null. getNormalDate returns the epoch, because "0" is not
		// the sentinel.
		imageKey = null;
		imageUri = imageThumbUri = null;
		date = "0"; // a zero date marks an invalidated image
		date_added = date_modified = displayName = mimeType = size = title = description = latitude = longitude = orientation = null;
	}

	public boolean fileExists() {
		// Returns false only when a path is known and nothing exists there. A null Uri or path
		// counts as existing, and so does a directory.
		if (imageUri != null && imageUri.getPath() != null
				&& !new File(imageUri.getPath()).exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @param maxSize
	 * @param inPreferredConfig
	 * @throws FileNotFoundException
	 * 
	 */
	public Bitmap histogramEqualization(int maxSize,
			Bitmap.Config inPreferredConfig) throws FileNotFoundException {
		// R, G and B each go through their own lookup table, built from that channel's cumulative
		// histogram; alpha is kept. Any failure gives null rather than an exception, a missing
		// file included, since catching Exception also catches FileNotFoundException.
		Bitmap ret = null;
		try {
			Bitmap bm = decode(maxSize, inPreferredConfig);
			ArrayList<int[]> lut = histogramEqualizationLUT(bm);
			Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					inPreferredConfig);
			for (int x = 0; x < bm.getWidth(); x++) {
				for (int y = 0; y < bm.getHeight(); y++) {

					int piexl = bm.getPixel(x, y);
					int A = Color.alpha(piexl);
					int R = Color.red(piexl);
					int G = Color.green(piexl);
					int B = Color.blue(piexl);

					int nR = lut.get(0)[R];
					int nG = lut.get(1)[G];
					int nB = lut.get(2)[B];

					out.setPixel(x, y, colorToRGB(A, nR, nG, nB));
				}
			}
			ret = out;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "histogramEqualization : IllegalArgumentException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "histogramEqualization : Exception", e);
		}

		return ret;
	}

	private ArrayList<int[]> histogramEqualizationLUT(Bitmap src) {
		ArrayList<int[]> histogram = imageHistogram(src);
		ArrayList<int[]> lut = new ArrayList<int[]>();
		int[] rLut = new int[256];
		int[] gLut = new int[256];
		int[] bLut = new int[256];
		for (int k = 0; k < rLut.length; k++) {
			rLut[k] = 0;
		}
		for (int k = 0; k < gLut.length; k++) {
			gLut[k] = 0;
		}
		for (int k = 0; k < bLut.length; k++) {
			bLut[k] = 0;
		}

		// Maps each value to its cumulative share of pixels, scaled to 0..255. For a 4-pixel image
		// with red 0 twice and 255 twice, the scale is 63.75, so red 0 maps to 127, values in
		// between also map to 127, and 255 maps to 255. The clamp at 255 covers float rounding
		// once the count reaches all pixels.
		double pixels = (double) (src.getWidth() * src.getHeight());
		float scale_factor = (float) (255.0 / pixels);
		long sumR = 0;
		long sumG = 0;
		long sumB = 0;
		for (int k = 0; k < 256; k++) {
			sumR += histogram.get(0)[k];
			int valR = (int) (sumR * scale_factor);
			if (valR > 255) {
				rLut[k] = 255;
			} else
				rLut[k] = valR;
			sumG += histogram.get(1)[k];
			int valG = (int) (sumG * scale_factor);
			if (valG > 255) {
				gLut[k] = 255;
			} else
				gLut[k] = valG;
			sumB += histogram.get(2)[k];
			int valB = (int) (sumB * scale_factor);
			if (valB > 255) {
				bLut[k] = 255;
			} else
				bLut[k] = valB;
		}
		lut.add(rLut);
		lut.add(gLut);
		lut.add(bLut);
		return lut;
	}

	public ArrayList<int[]> imageHistogram(Bitmap src) {
		// Counts pixels per value 0..255 for each channel, returned in R, G, B order, which
		// histogramEqualizationLUT relies on.
		int[] rH = new int[256];
		int[] gH = new int[256];
		int[] bH = new int[256];
		for (int i = 0; i < rH.length; i++) {
			rH[i] = 0;
		}
		for (int i = 0; i < gH.length; i++) {
			gH[i] = 0;
		}
		for (int i = 0; i < bH.length; i++) {
			bH[i] = 0;
		}
		for (int x = 0; x < src.getWidth(); x++) {
			for (int y = 0; y < src.getHeight(); y++) {
				int piexl = src.getPixel(x, y);
				int R = Color.red(piexl);
				int G = Color.green(piexl);
				int B = Color.blue(piexl);
				rH[R]++;
				gH[G]++;
				bH[B]++;
			}
		}
		ArrayList<int[]> ret = new ArrayList<int[]>();
		ret.add(rH);
		ret.add(gH);
		ret.add(bH);
		return ret;

	}

	public Bitmap gammaCorrection(int maxSize, Bitmap.Config inPreferredConfig,
			double gamma) throws FileNotFoundException {
		Bitmap ret = null;
		try {
			Bitmap bm = decode(maxSize, inPreferredConfig);
			// gamma_LUT gets the reciprocal, so gamma above 1 brightens midtones. Gamma 2.2 uses
			// exponent 0.4545 and maps 64 to 136, while 0 and 255 stay fixed.
			int[] lut = gamma_LUT(1.0 / gamma);
			Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					inPreferredConfig);
			for (int x = 0; x < bm.getWidth(); x++) {
				for (int y = 0; y < bm.getHeight(); y++) {
					int piexl = bm.getPixel(x, y);
					int A = Color.alpha(piexl);
					int R = Color.red(piexl);
					int G = Color.green(piexl);
					int B = Color.blue(piexl);
					out.setPixel(x, y, colorToRGB(A, lut[R], lut[G], lut[B]));
				}
			}
			ret = out;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "histogramEqualization : IllegalArgumentException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "histogramEqualization : Exception", e);
		}
		return ret;
	}

	private int[] gamma_LUT(double gamma) {
		int[] lut = new int[256];
		for (int k = 0; k < lut.length; k++) {
			// The exponent arrives already inverted, and the cast truncates rather than rounds.
			int val = (int) (Math.pow((double) k / 255.0, gamma) * 255.0);
			lut[k] = val;
		}
		return lut;
	}

	public Bitmap binarize(int maxSize, Bitmap.Config inPreferredConfig)
			throws FileNotFoundException {
		Bitmap ret = null;
		try {
			Bitmap bm = decode(maxSize, inPreferredConfig);
			// The threshold comes from the red channel only. Each pixel becomes opaque white when
			// its red exceeds it and opaque black otherwise; green, blue and alpha are ignored.
			int c = otsuTreshold(bm);
			Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
					inPreferredConfig);
			for (int x = 0; x < bm.getWidth(); x++) {
				for (int y = 0; y < bm.getHeight(); y++) {
					int piexl = bm.getPixel(x, y);
					int R = Color.red(piexl);
					out.setPixel(x, y, (R > c) ? 0xFFFFFFFF : 0xFF000000);
				}
			}
			ret = out;

		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "binarize : IllegalArgumentException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "binarize : Exception", e);
		}

		return ret;
	}

	private int otsuTreshold(Bitmap original) {
		int[] histogram = imageHistogramRed(original);
		int total = original.getHeight() * original.getWidth();
		float sum = 0;
		for (int t = 0; t < 256; t++)
			sum += t * histogram[t];
		float sumB = 0;
		int wB = 0;
		int wF = 0;
		float varMax = 0;
		int threshold = 0;
		// Picks the t that maximises the between-class variance wB*wF*(mB-mF)^2, where the
		// background holds values up to t. Empty leading bins are skipped, and the loop stops once
		// every pixel is background. Only a strictly larger variance moves the threshold, so half
		// 0 and half 255 gives 0; an image with one red value also gives 0.
		for (int t = 0; t < 256; t++) {
			wB += histogram[t];
			if (wB == 0)
				continue;
			wF = total - wB;
			if (wF == 0)
				break;
			sumB += (t * histogram[t]);
			float mB = sumB / wB;
			float mF = (sum - sumB) / wF;
			float varBetween = (float) wB * (float) wF * (mB - mF) * (mB - mF);
			if (varBetween > varMax) {
				varMax = varBetween;
				threshold = t;
			}

		}
		return threshold;
	}

	private int[] imageHistogramRed(Bitmap src) {
		int[] rH = new int[256];
		for (int i = 0; i < rH.length; i++) {
			rH[i] = 0;
		}
		for (int x = 0; x < src.getWidth(); x++) {
			for (int y = 0; y < src.getHeight(); y++) {
				int piexl = src.getPixel(x, y);
				int R = Color.red(piexl);
				rH[R]++;
			}
		}
		return rH;
	}

	private int colorToRGB(int alpha, int red, int green, int blue) {
		// Packs four 0..255 values into one ARGB int with alpha in the top byte. For example, 255,
		// 1, 2, 3 gives 0xFF010203, a negative int because alpha fills the sign bit.
		int newPixel = 0;
		newPixel += alpha;
		newPixel = newPixel << 8;
		newPixel += red;
		newPixel = newPixel << 8;
		newPixel += green;
		newPixel = newPixel << 8;
		newPixel += blue;
		return newPixel;
	}
}
