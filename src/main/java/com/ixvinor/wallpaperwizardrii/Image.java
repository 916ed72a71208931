package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.ContentResolver;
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
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * <strong><em>Internal Class</em></strong><br />
 * The data structure of an image retrieved from the media store, which can be compared and sorted
 * 
 */
public class Image implements Comparable<Image>
{
	// Constants
	/** Thumbnails are decoded from the file system */
	public static final int CACHE_FILESYSTEM = 0;
	/** Thumbnails are taken from a database */
	public static final int CACHE_DATABASE = 1;
	/**
	 * Thumbnails are taken from the android media store
	 */
	public static final int CACHE_MEDIASTORE = 2;

	/** Maximum size of in-memory thumbnails */
	private static final int THUMBNAIL_SIZE = 200;

	private static final String DEBUG_TAG = Image.class.getSimpleName();

	/**
	 * Compares two Image objects with each other based on size <br>
	 * <br>
	 * <em>*Max 2GB</em>
	 */
	public static final Comparator<Image> SIZE_ORDER = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			// A NullPointerException, such as from a null Image or an unknown size with no file
			// path, makes the pair compare as equal.
			int dataCmp = 0;
			try
			{
				// getNormalSize may read the file length on demand and store it in size.
				dataCmp = e1.getNormalSize().compareTo(e2.getNormalSize());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : SIZE_ORDER");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the date<br>
	 * <br>
	 * <em>*Returns ascending order by date</em><br>
	 * 
	 * @see DATE_ORDER_DECEND
	 */
	public static final Comparator<Image> DATE_ORDER = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				// getNormalDate maps a null date to 21600 ms, so only a null Image reaches the
				// catch.
				dataCmp = e1.getNormalDate().compareTo(e2.getNormalDate());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : DATE_ORDER");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the date<br>
	 * <br>
	 * <em>*Returns decending order by date</em><br>
	 * 
	 * @see DATE_ORDER
	 */
	public static final Comparator<Image> DATE_ORDER_DECEND = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				// The arguments are swapped to put the newest first.
				dataCmp = e2.getNormalDate().compareTo(e1.getNormalDate());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : DATE_ORDER_DECEND");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the lowercase filename alphabetical(a-z) order<br>
	 * 
	 * @see NAME_ORDER_DECEND
	 */
	public static final Comparator<Image> NAME_ORDER = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				// toLowerCase uses the default locale. A null imageUri makes getFilename return
				// null, and the pair compares as equal.
				dataCmp = e1.getFilename().toLowerCase().compareTo(e2.getFilename().toLowerCase());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : NAME_ORDER");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the lowercase filename alphabetical order<br>
	 * <br>
	 * <em>*Returns decending order by alphabet</em><br>
	 * 
	 * @see NAME_ORDER
	 */
	public static final Comparator<Image> NAME_ORDER_DECEND = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				// The arguments are swapped to give z-a order.
				dataCmp = e2.getFilename().toLowerCase().compareTo(e1.getFilename().toLowerCase());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : NAME_ORDER_DECEND");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the URI path alphabetical(a-z) order<br>
	 * <br>
	 * <em>*Returns ascending order by alphabet</em><br>
	 * 
	 * @see URI_PATH_LOWERCASE
	 */
	public static final Comparator<Image> URI_PATH = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				// Case-sensitive, so uppercase letters sort before lowercase ones.
				dataCmp = e1.getImageUri().getPath().compareTo(e2.getImageUri().getPath());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : URI_PATH");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	/**
	 * Compares two Image objects with each other based on the lowercase URI path alphabetical(a-z) order<br>
	 * <br>
	 * <em>*Returns ascending order by lowercase alphabet</em><br>
	 * 
	 * @see URI_PATH
	 */
	public static final Comparator<Image> URI_PATH_LOWERCASE = new Comparator<Image>()
	{
		@Override
		public int compare(Image e1, Image e2)
		{
			int dataCmp = 0;
			try
			{
				dataCmp = e1.getImageUri().getPath().toLowerCase()
						.compareTo(e2.getImageUri().getPath().toLowerCase());
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "NullPointerException : URI_PATH");
				e.printStackTrace();
			}
			return dataCmp;
		}
	};

	// Variables
	private String imageKey = null, date_modified = null, mimeType = null, date = "21600",
			date_added = null, displayName = null, size = null, title = null, description = null,
			latitude = null, longitude = null, orientation = null, imageThumbID = null;

	private Uri imageUri = null, imageThumbUri = null;

	/**
	 * Cached image dimensions. -3 = not read yet, -1 = read again on next call, otherwise the cached value
	 */
	private int Width = -3, Heigth = -3;

	private boolean mediaStoreMetadataValid = false;

	/**
	 * Null means never loaded or dropped; a reference holding null means the bitmap was collected
	 * or the last load failed.
	 */
	private SoftReference<Bitmap> srThumbBitmap = null;

	private SoftReference<Bitmap> srBitmapLG = null;

	// Constructors

	/**
	 * Creates an empty Image object <br>
	 * <br>
	 */
	public Image()
	{
	}

	/**
	 * Creates an Image object <br>
	 * <br>
	 * 
	 * @param imageKey - Sets the key referenced by the database
	 * @param imageUri - Sets the URI of the media file
	 * @param imageThumbUri - Sets the URI of the thumbnail of media file
	 * @param imageThumbID - Sets the ID referenced by the database
	 * @param size - Sets the size of the file in bytes
	 */
	public Image(String imageKey, Uri imageUri, Uri imageThumbUri, String imageThumbID, String date,
			String date_added, String date_modified, String displayName, String mimeType, String size,
			String title, String description, String latitude, String longitude, String orientation)
	{
		// Values are stored as given; date, size and imageKey are parsed only when getNormalDate,
		// getNormalSize or getImageID is called.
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

	// Functions

	/**
	 * Removes the image stored in a SoftReference
	 */
	public void cleanSoftReferenceImage()
	{
		// Only drops the reference; the bitmap is not recycled and callers may still hold it.
		srBitmapLG = null;
	}

	/**
	 * Removes the thumbnail stored in a SoftReference
	 */
	public void cleanSoftReferenceThumbnail()
	{
		srThumbBitmap = null;
	}

	/**
	 * Sets the ID referenced by the database
	 * 
	 * @param imageKey - Sets the text representing the database key
	 */
	public void setImageKey(String imageKey)
	{
		this.imageKey = imageKey;
	}

	/**
	 * Sets the URI referenced by the database
	 * 
	 * @param imageUri - Sets the text representing the image URI
	 */
	public void setImageUri(Uri imageUri)
	{
		this.imageUri = imageUri;
	}

	/**
	 * Sets the URI of the thumbnail
	 */
	public void setimageThumbUri(Uri imageThumbUri)
	{
		this.imageThumbUri = imageThumbUri;
	}

	/**
	 * Sets the thumbnail ID referenced by the database
	 * 
	 * @param imageThumbID - Sets the text representing the thumbnail database key
	 */
	public void setimageThumbID(String imageThumbID)
	{
		this.imageThumbID = imageThumbID;
	}

	/**
	 * Sets the time the image was taken
	 * 
	 * @param date - Sets the date of the image taken
	 */
	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * Sets the time the image was added
	 * 
	 * @param date_added - Sets the date of the image when added
	 */
	public void setDateAdded(String date_added)
	{
		this.date_added = date_added;
	}

	/**
	 * Sets the time the image was modified
	 * 
	 * @param date_modified - Sets the date of the image when modified
	 */
	public void setDateModified(String date_modified)
	{
		this.date_modified = date_modified;
	}

	/**
	 * Sets the displayName
	 * 
	 * @param displayName - media store column
	 */
	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	/**
	 * Sets the mimeType
	 * 
	 * @param mimeType - media store column
	 */
	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * Sets the size
	 * 
	 * @param size - media store column
	 */
	public void setSize(String size)
	{
		this.size = size;
	}

	/**
	 * Sets the title
	 * 
	 * @param title - media store column
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Sets the description
	 * 
	 * @param description - media store column
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Sets the latitude
	 * 
	 * @param latitude - media store column
	 */
	public void setLatitude(String latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * Sets the longitude
	 * 
	 * @param longitude - media store column
	 */
	public void setLongitude(String longitude)
	{
		this.longitude = longitude;
	}

	/**
	 * Sets the orientation
	 * 
	 * @param orientation - media store column
	 */
	public void setOrientation(String orientation)
	{
		this.orientation = orientation;
	}

	/**
	 * @return Returns the key referenced by the database
	 */
	public String getImageKey()
	{
		return imageKey;
	}

	/**
	 * @return Returns the image ID referenced by the database
	 */
	public long getImageID()
	{
		// -1 means no usable key: imageKey is null or not a number.
		long value = -1;
		try
		{
			if (imageKey != null)
			{
				value = Long.valueOf(imageKey);
			}
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "getImageID : NullPointerException");
			e.printStackTrace();
		} catch (NumberFormatException e)
		{
			Log.e(DEBUG_TAG, "getImageID : NumberFormatException");
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * @return Returns the URI referenced by the database
	 */
	public Uri getImageUri()
	{
		return imageUri;
	}

	/**
	 * @return Returns the filename of the URI used in the image
	 */
	public String getFilename()
	{
		String filename = null;
		try
		{
			// The last path segment of imageUri; null when imageUri is null.
			filename = imageUri.getLastPathSegment();
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "getFilename : NullPointerException");
			e.printStackTrace();
		}
		return filename;
	}

	/**
	 * @return Returns the URI of the thumbnail
	 */
	public Uri getimageThumbUri()
	{
		return imageThumbUri;
	}

	/**
	 * @return Returns the thumbnail referenced ID by the database
	 */
	public String getimageThumbID()
	{
		return imageThumbID;
	}

	/**
	 * @return Returns the time the image was taken
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * @return Returns the time the image was taken
	 */
	public java.sql.Date getNormalDate()
	{
		// With no date the image sorts at 21600 ms, the value the date field starts with. A
		// non-numeric date throws NumberFormatException to the caller.
		long tmpDate = 21600;
		java.sql.Date date;
		if (this.date != null)
		{
			// date is read as milliseconds since the epoch.
			date = new java.sql.Date(Long.parseLong(this.date));
		} else
		{
			date = new java.sql.Date(tmpDate);
		}
		return date;
	}

	/**
	 * @return Returns the time the image was added
	 */
	public String getDateAdded()
	{
		return date_added;
	}

	/**
	 * @return Returns the time the image was modified
	 */
	public String getDateModified()
	{
		return date_modified;
	}

	/**
	 * @return Returns the display name
	 */
	public String getDisplayName()
	{
		return displayName;
	}

	/**
	 * @return Returns the mime type
	 */
	public String getMimeType()
	{
		return mimeType;
	}

	/**
	 * @return Returns the file size
	 */
	public String getSize()
	{
		return size;
	}

	/**
	 * @return Returns the file size in bytes
	 */
	public Integer getNormalSize()
	{
		Integer size = null;
		if (this.size != null)
		{
			// A non-numeric size string throws NumberFormatException to the caller.
			size = Integer.valueOf(this.size);
		} else
		{
			// fileExists is also true when imageUri is null; the NullPointerException below then
			// leaves size null.
			if (fileExists())
			{
				try
				{
					File file = new File(imageUri.getPath());
					// Casting the long length to int limits this to files under 2 GB, the limit
					// noted on SIZE_ORDER.
					size = (int) file.length();
					// Stores the measured length in size so later calls skip the file system.
					this.size = String.valueOf(size);
				} catch (NullPointerException e)
				{
					Log.e(DEBUG_TAG, "getNormalSize : NullPointerException");
					e.printStackTrace();
				}
			}
		}
		return size;
	}

	/**
	 * @return Returns the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @return Returns the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return Returns the latitude
	 */
	public String getLatitude()
	{
		return latitude;
	}

	/**
	 * @return Returns the longitude
	 */
	public String getLongitude()
	{
		return longitude;
	}

	/**
	 * @return Returns the orientation of the thumbnail
	 */
	public String getOrientation()
	{
		return orientation;
	}

	/**
	 * Reads the image height from the file bounds and caches it
	 * 
	 * @return the height in pixels, -2 if the file is not found, -1 on other errors
	 */
	public int getHeigth()
	{
		int height = -1;
		// -3 and -1 both force a read; any other stored value is returned without touching the
		// file. -2 for a missing file is only returned, never stored, so the next call tries
		// again.
		if (Heigth != -3 && Heigth != -1)
		{
			height = this.Heigth;
		} else
		{
			try
			{
				File file = new File(imageUri.getPath());
				FileInputStream fis = new FileInputStream(file);
				FileDescriptor fd = fis.getFD();

				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, o);
				BitmapFactory.decodeStream(null);
				fis.close();
				// outHeight is -1 when the bounds cannot be decoded; storing it makes the next
				// call read again.
				height = o.outHeight;
				Heigth = height;
			} catch (OutOfMemoryError e)
			{
				Log.e(DEBUG_TAG, "getHeigth : OutOfMemoryError");
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "getHeigth : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e)
			{
				Log.e(DEBUG_TAG, "getHeigth : RuntimeException");
				e.printStackTrace();
			} catch (FileNotFoundException e)
			{
				height = -2;
				Log.e(DEBUG_TAG, "getHeigth : FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e)
			{
				Log.e(DEBUG_TAG, "getHeigth : IOException");
				e.printStackTrace();
			}
		}
		return height;
	}

	/**
	 * Reads the image width from the file bounds and caches it
	 * 
	 * @return the width in pixels, -2 if the file is not found, -1 on other errors
	 */
	public int getWidth()
	{
		int width = -1;
		// Follows the same caching rules as getHeigth, kept in the separate Width field, so each
		// dimension opens the file on its own.
		if (Width != -3 && Width != -1)
		{
			width = this.Width;
		} else
		{
			try
			{
				File file = new File(imageUri.getPath());
				FileInputStream fis = new FileInputStream(file);
				FileDescriptor fd = fis.getFD();
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, o);
				BitmapFactory.decodeStream(null);
				fis.close();
				width = o.outWidth;
				Width = width;
			} catch (OutOfMemoryError e)
			{
				Log.e(DEBUG_TAG, "getWidth : OutOfMemoryError");
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "getWidth : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e)
			{
				Log.e(DEBUG_TAG, "getWidth : RuntimeException");
				e.printStackTrace();
			} catch (FileNotFoundException e)
			{
				width = -2;
				Log.e(DEBUG_TAG, "getWidth : FileNotFoundException");
				e.printStackTrace();
			} catch (IOException e)
			{
				Log.e(DEBUG_TAG, "getWidth : IOException");
				e.printStackTrace();
			}
		}
		return width;
	}

	/**
	 * @return Returns true if the image is empty
	 */
	public boolean isImageNull()
	{
		boolean isNull = false;
		// Checks only whether a reference is held. A reference whose bitmap was collected still
		// counts as not null, unlike isThumbnailNull.
		if (srBitmapLG == null)
		{
			isNull = true;
		}
		return isNull;
	}

	/**
	 * Returns the full high resolution image. Retrieves it from the SoftReference
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565,
	 * @return Returns the full high resolution image
	 */
	public Bitmap getSoftReferenceImage(int xyDimension, Bitmap.Config bitmapConfig)
	{
		Bitmap bitmap = null;
		try
		{
			// The bitmap is decoded once and reused while the garbage collector keeps it. A later
			// call with a different xyDimension or bitmapConfig still gets the cached bitmap.
			if (srBitmapLG == null)
			{
				srBitmapLG = new SoftReference<Bitmap>(decode(xyDimension, bitmapConfig));
				bitmap = srBitmapLG.get();
			} else
			{
				bitmap = srBitmapLG.get();
				if (bitmap == null)
				{
					// The garbage collector cleared the bitmap, so it is decoded again.
					srBitmapLG = new SoftReference<Bitmap>(decode(xyDimension, bitmapConfig));
					bitmap = srBitmapLG.get();
				}
			}
		} catch (FileNotFoundException e)
		{
			Log.e(DEBUG_TAG, "getSoftReferenceImage : FileNotFoundException");
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @return Returns true if the thumbnail is empty
	 */
	public boolean isThumbnailNull()
	{
		boolean isNull = true;
		if (srThumbBitmap != null)
		{
			if (srThumbBitmap.get() != null)
			{
				isNull = false;
			}
		}
		return isNull;
	}

	/**
	 * Returns the built-in android thumbnail of the image
	 * 
	 * @param context
	 * @return Returns the android thumbnail of the image
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap getThumbnailMS(Context context) throws FileNotFoundException
	{
		Bitmap bitmap = null;
		// fileExists is true when the path is unknown, so FileNotFoundException is thrown only for
		// a known path that is missing.
		if (fileExists())
		{
			try
			{
				// The lookup needs a numeric media store ID; getImageID returns -1 when imageKey
				// is null or not a number.
				if (mediaStoreMetadataValid || getImageID() > -1)
				{
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
							getImageID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				}
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "getThumbnailMS : NullPointerException");
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				Log.e(DEBUG_TAG, "getThumbnailMS : IllegalStateException");
				e.printStackTrace();
			}
		} else
		{
			throw new FileNotFoundException();
		}
		return bitmap;
	}

	/**
	 * Returns a thumbnail of the image decoded in memory
	 * 
	 * @return Returns the thumbnail of the image
	 */
	public Bitmap getThumbnailInMem()
	{
		Bitmap thumbnail = null;
		try
		{
			thumbnail = decode(THUMBNAIL_SIZE, Bitmap.Config.RGB_565);
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "createThumbnail : NullPointerException");
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			Log.e(DEBUG_TAG, "createThumbnail : FileNotFoundException");
			e.printStackTrace();
		}
		return thumbnail;
	}

	/**
	 * Returns either the android or the in-memory thumbnail of the image. It will put the loaded thumbnail in a
	 * SoftReference
	 * 
	 * @param context
	 * @param cacheOption : CACHE_MEDIASTORE, CACHE_FILESYSTEM
	 * @return Returns the thumbnail of the image
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap getSoftReferenceThumbnail(Context context, int cacheOption) throws FileNotFoundException
	{
		Bitmap bitmap;
		if (srThumbBitmap == null)
		{
			// Only CACHE_MEDIASTORE tries the media store first; every other option decodes in
			// memory.
			if (cacheOption == CACHE_MEDIASTORE)
			{
				// A FileNotFoundException from getThumbnailMS propagates and leaves srThumbBitmap
				// as it was.
				srThumbBitmap = new SoftReference<Bitmap>(getThumbnailMS(context));
			}
			// Falls back to an in-memory decode when the media store gives no thumbnail. If both
			// fail, a reference to null is stored and the next call tries again.
			if (srThumbBitmap == null || srThumbBitmap.get() == null)
			{
				srThumbBitmap = new SoftReference<Bitmap>(getThumbnailInMem());
			}
			bitmap = srThumbBitmap.get();
		} else
		{
			bitmap = srThumbBitmap.get();
			if (bitmap == null)
			{
				if (cacheOption == CACHE_MEDIASTORE)
				{
					srThumbBitmap = new SoftReference<Bitmap>(getThumbnailMS(context));
				}
				if (srThumbBitmap.get() == null)
				{
					srThumbBitmap = new SoftReference<Bitmap>(getThumbnailInMem());
				}
				bitmap = srThumbBitmap.get();
			}
		}
		return bitmap;
	}

	/**
	 * Returns a decoded thumbnail of the image. It will put the thumbnail of the image in a SoftReference
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return Returns a scaled Bitmap
	 */
	public Bitmap getSoftReferenceThumbnail(int xyDimension, Bitmap.Config bitmapConfig)
	{
		// Shares srThumbBitmap with the Context overload, so whichever fills it first decides the
		// size and config both return.
		Bitmap bitmap = null;
		try
		{
			if (srThumbBitmap == null)
			{
				srThumbBitmap = new SoftReference<Bitmap>(decode(xyDimension, bitmapConfig));
				bitmap = srThumbBitmap.get();
			} else
			{
				bitmap = srThumbBitmap.get();
				if (bitmap == null)
				{
					srThumbBitmap = new SoftReference<Bitmap>(decode(xyDimension, bitmapConfig));
					bitmap = srThumbBitmap.get();
				}
			}
		} catch (FileNotFoundException e)
		{
			Log.e(DEBUG_TAG, "getSoftReferenceImage : FileNotFoundException");
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * @param activity
	 * @return Returns the android thumbnail of image in Drawable Format
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Drawable getDrawableMS(Activity activity) throws FileNotFoundException
	{
		Bitmap bitmap = null;
		Drawable drawable = null;
		if (fileExists())
		{
			try
			{
				if (mediaStoreMetadataValid || getImageID() > -1)
				{
					bitmap = MediaStore.Images.Thumbnails.getThumbnail(activity.getContentResolver(),
							getImageID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
				}
			} catch (OutOfMemoryError e)
			{
				bitmap = null;
				Log.e(DEBUG_TAG, "getDrawable : OutOfMemoryError");
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				Log.e(DEBUG_TAG, "getDrawable : NullPointerException");
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				Log.e(DEBUG_TAG, "getDrawable : IllegalStateException");
				e.printStackTrace();
			}
		} else
		{
			throw new FileNotFoundException();
		}
		if (bitmap != null)
		{
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * @return Returns the in memory thumbnail of image in Drawable Format
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Drawable getDrawableInMem() throws FileNotFoundException
	{
		Drawable drawable = null;
		Bitmap bitmap = decode(THUMBNAIL_SIZE, Bitmap.Config.RGB_565);
		if (bitmap != null)
		{
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * Returns the thumbnail of the image, from the media store or decoded in memory
	 * 
	 * @return Returns the drawable of the image
	 */
	public Drawable getDrawable(Context context, int cacheOption)
	{
		Bitmap bitmap = null;
		Drawable drawable = null;
		// Only CACHE_MEDIASTORE consults the media store. A missing file there is swallowed, and
		// the in-memory decode, which returns null for a missing file, is tried instead.
		if (cacheOption == CACHE_MEDIASTORE)
		{
			try
			{
				bitmap = getThumbnailMS(context);
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		if (bitmap == null)
		{
			bitmap = getThumbnailInMem();
		}
		if (bitmap != null)
		{
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	/**
	 * Returns the image decoded for a maximum dimension of 1280 pixels
	 * 
	 * @return Returns the default high resolution image
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap getHighResImage() throws FileNotFoundException
	{
		// The longest side is sampled down toward 1280 by a power of two, so it can still end up
		// larger; see decode.
		int maxWH = 1280;
		return decode(maxWH, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns "tmpUnknown" if folder doesn't exist
	 * 
	 * @return Returns the Directory of the image
	 */
	public String getDir()
	{
		// Returned when imageUri is null, the path has no parent, or the parent is not an existing
		// directory.
		String dirString = "tmpUnknown";
		try
		{
			if (imageUri.getPath() != null)
			{
				File file = new File(imageUri.getPath());
				if (file != null)
				{
					File dir = file.getParentFile();
					if ((dir != null) && (dir.isDirectory()))
					{
						if ((dir.exists()))
						{
							dirString = dir.toString();
						}
					}
				}
			}
		} catch (OutOfMemoryError e)
		{
			Log.e(DEBUG_TAG, "getDir : OutOfMemoryError");
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "getDir : NullPointerException");
			e.printStackTrace();
		} catch (RuntimeException e)
		{
			Log.e(DEBUG_TAG, "getDir : RuntimeException");
			e.printStackTrace();
		}
		return dirString;
	}

	/**
	 * Reads the metadata of the image from the media store database
	 * 
	 * @param ctx - Activity that is referenced while its working on the image
	 */
	public void fixMediaStore(Activity ctx)
	{
		// Skipped when imageUri is null or the file is known to be missing;
		// mediaStoreMetadataValid then keeps its value.
		if ((imageUri != null) && fileExists())
		{
			try
			{
				// Matches the rows whose _data column equals this file's path.
				String selection = MediaStore.Images.Media.DATA + " = ?";
				String[] selectionArgs = new String[]
				{
						getImageUri().getPath()
				};
				final Uri contentType = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String[] columnNames = new String[]
				{
						"_id", "_data", "datetaken", "date_added", "date_modified",
						"_display_name", "mime_type", "_size", "title", "description",
						"latitude", "longitude", "orientation", "mini_thumb_magic"
				};
				// managedQuery leaves closing the cursor to the activity's lifecycle.
				@SuppressWarnings("deprecation")
				Cursor imageCursor = ctx.managedQuery(contentType, columnNames, selection, selectionArgs, null);

				// getColumnIndexOrThrow throws IllegalArgumentException for a missing column,
				// which is caught below and marks the metadata invalid.
				int columnIndexImageKey = imageCursor.getColumnIndexOrThrow("_id");
				int columnIndexDate_Taken = imageCursor
						.getColumnIndexOrThrow("datetaken");
				int columnIndexDate_Added = imageCursor
						.getColumnIndexOrThrow("date_added");
				int columnIndexDate_Modified = imageCursor
						.getColumnIndexOrThrow("date_modified");
				int columnIndexDisplay_Name = imageCursor
						.getColumnIndexOrThrow("_display_name");
				int columnIndexMime_Type = imageCursor
						.getColumnIndexOrThrow("mime_type");
				int columnIndexSize = imageCursor.getColumnIndexOrThrow("_size");
				int columnIndexTitle = imageCursor.getColumnIndexOrThrow("title");
				int columnIndexDescription = imageCursor
						.getColumnIndexOrThrow("description");
				int columnIndexLatitude = imageCursor
						.getColumnIndexOrThrow("latitude");
				int columnIndexLongitude = imageCursor
						.getColumnIndexOrThrow("longitude");
				int columnIndexOrientation = imageCursor
						.getColumnIndexOrThrow("orientation");

				int numberUris = imageCursor.getCount();
				if (numberUris != 0)
				{
					// When several rows match the path, each overwrites the fields, so the last
					// row wins.
					for (int i = 0; i < numberUris; i++)
					{
						imageCursor.moveToPosition(i);
						// Add all the file metadata
						imageKey = imageCursor.getString(columnIndexImageKey);
						date = imageCursor.getString(columnIndexDate_Taken);
						date_added = imageCursor.getString(columnIndexDate_Added);
						date_modified = imageCursor.getString(columnIndexDate_Modified);
						displayName = imageCursor.getString(columnIndexDisplay_Name);
						mimeType = imageCursor.getString(columnIndexMime_Type);
						size = imageCursor.getString(columnIndexSize);
						title = imageCursor.getString(columnIndexTitle);
						description = imageCursor.getString(columnIndexDescription);
						latitude = imageCursor.getString(columnIndexLatitude);
						longitude = imageCursor.getString(columnIndexLongitude);
						orientation = imageCursor.getString(columnIndexOrientation);
						mediaStoreMetadataValid = true;
					}
				} else
				{
					mediaStoreMetadataValid = false;
				}
			} catch (OutOfMemoryError e)
			{
				// An OutOfMemoryError leaves mediaStoreMetadataValid as it was.
				Log.e(DEBUG_TAG, "fixMediaStore : OutOfMemoryError");
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				mediaStoreMetadataValid = false;
				Log.e(DEBUG_TAG, "fixMediaStore : NullPointerException");
				e.printStackTrace();
			} catch (IllegalArgumentException e)
			{
				mediaStoreMetadataValid = false;
				Log.e(DEBUG_TAG, "fixMediaStore : IllegalArgumentException");
				e.printStackTrace();
			} catch (Exception e)
			{
				mediaStoreMetadataValid = false;
				Log.e(DEBUG_TAG, "fixMediaStore : Exception");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Will decode the image subsampled by a power of two to fit the given size.
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return Returns the decoded image of a given size
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap decode(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap bitmap = null;
		double scale = 1;
		try
		{
			// A missing file is logged and thrown on; every other failure below is caught and
			// logged, so decode returns null, even for a null imageUri.
			File file = new File(imageUri.getPath());
			FileInputStream fis = new FileInputStream(file);
			FileDescriptor fd = fis.getFD();

			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the dimensions into o.outWidth and o.outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;
			o.inPreferredConfig = bitmapConfig;
			BitmapFactory.decodeFileDescriptor(fd, null, o);
			BitmapFactory.decodeStream(null);
			// Files already within xyDimension keep scale 1. The exponent is rounded, not raised,
			// so the result can exceed xyDimension: a 3000-pixel side with xyDimension 1280 gives
			// round(1.23) = 1, inSampleSize 2 and a 1500-pixel side.
			if (o.outHeight > xyDimension || o.outWidth > xyDimension)
			{
				// Picks the power of two nearest, on a log scale, to the shrink factor. For
				// example, a 1600x1200 file with xyDimension 200 gives 200/1600 = 0.125; log base
				// 0.5 of that is 3, so inSampleSize is 8 and the result is 200x150.
				scale = Math.pow(
						2,
						(int) Math.round((Math.log(xyDimension
								/ (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5))));
			}
			o.inJustDecodeBounds = false;
			// The decoder rounds inSampleSize down to a power of two, so the scale is built as
			// one.
			o.inSampleSize = (int) scale;
			bitmap = BitmapFactory.decodeStream(new BufferedInputStream(fis), null, o);
			fis.close();
		} catch (OutOfMemoryError e)
		{
			Log.e(DEBUG_TAG, "decode : OutOfMemoryError");
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "decode : NullPointerException");
			e.printStackTrace();
		} catch (RuntimeException e)
		{
			Log.e(DEBUG_TAG, "decode : RuntimeException");
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			Log.e(DEBUG_TAG, "decode : FileNotFoundException");
			e.printStackTrace();
			throw e;
		} catch (IOException e)
		{
			Log.e(DEBUG_TAG, "decode : IOException");
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Creates a scaled Bitmap at the specified width and height.
	 * 
	 * @param width The target width
	 * @param height The target height
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return A bitmap object with the specified width and height
	 */
	public Bitmap createScaledBitmap(int width, int height, int xyDimension, Bitmap.Config bitmapConfig)
	{
		Bitmap scaledImage = null;
		try
		{
			// If decode returns null, the NullPointerException below is caught after scaledImage
			// exists, so a blank bitmap of the target size is returned.
			Bitmap source = decode(xyDimension, bitmapConfig);

			scaledImage = Bitmap.createBitmap(width, height, bitmapConfig);

			float ratioX = width / (float) source.getWidth();
			float ratioY = height / (float) source.getHeight();
			float middleX = width / 2.0f;
			float middleY = height / 2.0f;

			Matrix scaleMatrix = new Matrix();
			scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

			Canvas canvas = new Canvas(scaledImage);
			canvas.setMatrix(scaleMatrix);
			// The source is drawn centred on the target and then scaled about the centre, so it
			// fills exactly width x height without keeping its aspect ratio. For 400x300 into
			// 800x600, it is drawn at (200, 150) and scaled by 2 about (400, 300), covering 0-800
			// by 0-600.
			canvas.drawBitmap(source, middleX - source.getWidth() / 2, middleY - source.getHeight() / 2,
					new Paint(Paint.FILTER_BITMAP_FLAG));
		} catch (IllegalArgumentException e)
		{
			Log.e(DEBUG_TAG, "createScaledBitmap : IllegalArgumentException");
			e.printStackTrace();
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "createScaledBitmap : NullPointerException");
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			Log.e(DEBUG_TAG, "createScaledBitmap : FileNotFoundException");
			e.printStackTrace();
		}
		return scaledImage;
	}

	// Custom operations for image editing

	/**
	 * Flips an image horizontally
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return The filtered bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap flipHorizontal(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap tmpBitmap = decode(xyDimension, bitmapConfig);

		Matrix m = new Matrix();
		// The negative scale mirrors the pixels; createBitmap moves the result back into the
		// positive quadrant. A null decode result throws NullPointerException to the caller.
		m.preScale(-1, 1);
		Bitmap bmpFlip = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
				tmpBitmap.getHeight(), m, false);

		return bmpFlip;

	}

	/**
	 * Flips an image vertically
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return The filtered bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap flipVertical(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap tmpBitmap = decode(xyDimension, bitmapConfig);

		Matrix m = new Matrix();
		m.preScale(1, -1);
		Bitmap bmpFlip = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
				tmpBitmap.getHeight(), m, false);

		return bmpFlip;

	}

	// Custom manipulators using ColorMatrix functions

	/**
	 * Will convert an image to its grayscale equivalent
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return The filtered bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap greyScale(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap bmpGrayscale = saturation(0, xyDimension, bitmapConfig);
		return bmpGrayscale;
	}

	/**
	 * Will adjust the saturation of a bitmap image
	 * 
	 * @param saturationPercent - Percentage of current saturation (0-100)
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return The filtered bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap saturation(int saturationPercent, int xyDimension, Bitmap.Config bitmapConfig)
			throws FileNotFoundException
	{
		Bitmap bmpSaturation = null;
		// A percentage outside 0-100 returns null without decoding.
		if (saturationPercent >= 0 && saturationPercent <= 100)
		{
			float satuartion = saturationPercent / 100.0f;
			Bitmap tmpBitmap = decode(xyDimension, bitmapConfig);
			int height = tmpBitmap.getHeight();
			int width = tmpBitmap.getWidth();
			// The output is always ARGB_8888, whatever bitmapConfig was used to decode.
			bmpSaturation = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmpSaturation);
			Paint paint = new Paint();
			ColorMatrix cm = new ColorMatrix();
			// 0 removes all colour, which is how greyScale uses it; 1 leaves the image unchanged.
			cm.setSaturation(satuartion);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(tmpBitmap, 0, 0, paint);
		}
		return bmpSaturation;
	}

	/**
	 * Will invert the colors of an image (RGB to CYM).
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return The filtered bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap invert(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap tmpBitmap = decode(xyDimension, bitmapConfig);
		// The output keeps the decoded bitmap's config.
		Bitmap output = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(),
				tmpBitmap.getConfig());

		int height = tmpBitmap.getHeight();
		int width = tmpBitmap.getWidth();
		int y;
		for (y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int pixelColor = tmpBitmap.getPixel(x, y);
				int A = Color.alpha(pixelColor);
				// Each colour channel is mirrored within 0-255 and alpha is kept, e.g. (255, 200,
				// 10, 0) becomes (255, 55, 245, 255).
				int R = 255 - Color.red(pixelColor);
				int G = 255 - Color.green(pixelColor);
				int B = 255 - Color.blue(pixelColor);
				output.setPixel(x, y, Color.argb(A, R, G, B));
			}
		}
		return output;
	}

	/**
	 * Will rotate a bitmap based on the given angle
	 * 
	 * @param angle Rotation angle in degrees
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return Returns the rotated Bitmap
	 * @throws FileNotFoundException - Throws exception if file is not found
	 */
	public Bitmap rotate(int angle, int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap tmpBitmap = decode(xyDimension, bitmapConfig);
		// An angle of 0 returns the decoded bitmap unrotated, and a null decode returns null.
		if ((angle != 0) && (tmpBitmap != null))
		{
			Matrix m = new Matrix();
			m.setRotate(angle, tmpBitmap.getWidth() / 2.0F, tmpBitmap.getHeight() / 2.0F);
			try
			{
				Bitmap b2 = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(),
						tmpBitmap.getHeight(), m, true);
				// createBitmap can return its source unchanged, so the source is recycled only
				// when a new bitmap was made.
				if (tmpBitmap != b2)
				{
					tmpBitmap.recycle();
					tmpBitmap = b2;
				}
			} catch (OutOfMemoryError ex)
			{
				// On OutOfMemoryError the unrotated bitmap is returned.
				Log.e(DEBUG_TAG, "Bitmap rotate : OutOfMemoryError");
				ex.printStackTrace();
			}
		}
		return tmpBitmap;
	}

	// Check if image path is valid
	/**
	 * Check if file path exists in the filesystem
	 * 
	 * <em>*It does not check the old media store database</em>
	 * 
	 * @return true when file path exists in the filesystem
	 */
	public boolean isValid()
	{
		boolean valid = false;
		if (imageUri != null)
		{
			if (imageUri.getPath() != null)
			{
				File file = new File(imageUri.getPath());
				if (file != null)
				{
					// isFile is false for directories and missing paths, so this is stricter than
					// fileExists.
					valid = file.isFile();
				}
			}
		}
		return valid;
	}

	public boolean isMetadataValid()
	{
		boolean valid = false;
		// date starts as "21600" and invalidate sets it to "0", so it is null only after
		// setDate(null) or a null media store value.
		if ((imageKey != null) && (date != null) && (date_added != null) && (date_modified != null)
				&& (size != null))
		{
			valid = true;
		}
		return valid;
	}

	/**
	 * Deletes the file and its media store entry, then invalidates this object
	 * 
	 * @param context
	 * @return Returns true if file is deleted
	 */
	public boolean delete(Context context)
	{
		boolean valid = false;
		try
		{
			// A null imageUri throws here, and the method returns false.
			String filename = getImageUri().getPath();
			if (filename != null)
			{
				File deleteFile = new File(filename);
				if (deleteFile.isFile())
				{
					if (deleteFile.delete())
					{
						// Success means the file was deleted, even if removing the media store row
						// throws afterwards.
						valid = true;
						// getImageID is read before invalidate clears imageKey, and the media
						// store row is removed only after the file itself is gone.
						if (getImageID() != -1)
						{

							ContentResolver cr = context.getContentResolver();
							String selection = "_id = '" + getImageID() + "'";
							cr.delete(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									selection, null);
						}
						invalidate();
					}
				}
			}
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "delete : NullPointerException");
			e.printStackTrace();
		} catch (Exception e)
		{
			Log.e(DEBUG_TAG, "delete : Exception");
			e.printStackTrace();
		}
		return valid;
	}

	// Catchall Stuff
	@Override
	public String toString()
	{
		// Throws NullPointerException once imageUri is null, e.g. after invalidate or delete.
		return imageUri.toString();
	}

	@Override
	public int compareTo(Image another)
	{
		int dataCmp = 0;
		try
		{
			// Case-sensitive filename order, unlike NAME_ORDER, which lowercases first.
			dataCmp = getFilename().compareTo(another.getFilename());
		} catch (NullPointerException e)
		{
			Log.e(DEBUG_TAG, "NullPointerException : compareTo");
			e.printStackTrace();
		}
		return dataCmp;
	}

	/**
	 * @return Returns new clone of the object
	 */
	@Override
	public Image clone()
	{
		// imageThumbID, cached bitmaps, cached dimensions and mediaStoreMetadataValid are not
		// copied; both Uri objects are shared.
		Image newImage = new Image();
		newImage.setDate(date);
		newImage.setDateAdded(date_added);
		newImage.setDateModified(date_modified);
		newImage.setDescription(description);
		newImage.setDisplayName(displayName);
		newImage.setImageKey(imageKey);
		newImage.setimageThumbUri(imageThumbUri);
		newImage.setImageUri(imageUri);
		newImage.setLatitude(latitude);
		newImage.setLongitude(longitude);
		newImage.setMimeType(mimeType);
		newImage.setOrientation(orientation);
		newImage.setSize(size);
		newImage.setTitle(title);
		return newImage;
	}

	/**
	 * Resets the metadata fields of the Image
	 */
	public void invalidate()
	{
		// imageThumbID, cached bitmaps, cached dimensions and mediaStoreMetadataValid are left as
		// they were.
		imageKey = null;
		imageUri = null;
		imageThumbUri = null;
		// date becomes "0", not null, so getNormalDate still parses it and the Image sorts at the
		// epoch.
		date = "0";
		date_added = null;
		date_modified = null;
		displayName = null;
		mimeType = null;
		size = null;
		title = null;
		description = null;
		latitude = null;
		longitude = null;
		orientation = null;
	}

	/**
	 * Checks the file system for the image file
	 * 
	 * @return false only when the path is known and the file does not exist
	 */
	public boolean fileExists()
	{
		// Defaults to true, so an Image with no URI or path is not reported missing; only a known
		// path that does not exist gives false.
		boolean fileExists = true;
		if (imageUri != null)
		{
			String filePath = imageUri.getPath();
			if (filePath != null)
			{
				File file = new File(filePath);
				if (file != null && !file.exists())
				{
					fileExists = false;
				}
			}
		}
		return fileExists;
	}

	/**
	 * Histogram equalization of each RGB channel
	 */
	public Bitmap histogramEqualization(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap histogramEQ = null;
		try
		{
			// Obtain the original image
			Bitmap original = decode(xyDimension, bitmapConfig);

			// Each channel gets its own table from this image's histogram, so the three channels
			// are equalized independently.
			ArrayList<int[]> histLUT = histogramEqualizationLUT(original);

			// Create new Bitmap instance for the result
			histogramEQ = Bitmap.createBitmap(original.getWidth(),
					original.getHeight(), bitmapConfig);
			// The outer loop runs over x (i) and the inner over y (j), matching getPixel(x, y).
			for (int i = 0; i < original.getWidth(); i++)
			{
				for (int j = 0; j < original.getHeight(); j++)
				{
					// Compute color to assign from LUT
					int pixel = original.getPixel(i, j);
					int alpha = Color.alpha(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					// Indices 0, 1 and 2 are red, green and blue, in the order imageHistogram and
					// histogramEqualizationLUT add them.
					red = histLUT.get(0)[red];
					green = histLUT.get(1)[green];
					blue = histLUT.get(2)[blue];

					int newPixel = colorToRGB(alpha, red, green, blue);
					// Write the pixel to the new image
					histogramEQ.setPixel(i, j, newPixel);
				}
			}
		} catch (IllegalArgumentException e)
		{
			Log.e(DEBUG_TAG, "histogramEqualization : IllegalArgumentException");
			e.printStackTrace();
			histogramEQ = null;
		} catch (Exception e)
		{
			Log.e(DEBUG_TAG, "histogramEqualization : Exception");
			e.printStackTrace();
			histogramEQ = null;
		}
		return histogramEQ;
	}

	/**
	 * Internal function to compute the lookup array
	 *
	 * @param input The original bitmap
	 * @return The RGB lookup tables
	 */
	private ArrayList<int[]> histogramEqualizationLUT(Bitmap input)
	{
		// Get an image histogram
		ArrayList<int[]> imageHist = imageHistogram(input);
		ArrayList<int[]> imageLUT = new ArrayList<>();

		// Create the lookup table
		int[] rhistogram = new int[256];
		int[] ghistogram = new int[256];
		int[] bhistogram = new int[256];
		int i;
		for (i = 0; i < rhistogram.length; i++)
		{
			rhistogram[i] = 0;
		}
		for (i = 0; i < ghistogram.length; i++)
		{
			ghistogram[i] = 0;
		}
		for (i = 0; i < bhistogram.length; i++)
		{
			bhistogram[i] = 0;
		}
		long sumr = 0;
		long sumg = 0;
		long sumb = 0;

		// Calculate the scale factor
		float scale_factor = (float) (255.0 / (input.getWidth() * input.getHeight()));

		for (i = 0; i < rhistogram.length; i++)
		{
			// Running count of pixels with red <= i, which makes the table the cumulative
			// distribution.
			sumr += imageHist.get(0)[i];
			int valr = (int) (sumr * scale_factor);
			// Keeps every entry a valid 0-255 channel value despite float rounding.
			if (valr > 255)
			{
				rhistogram[i] = 255;
			} else
			{
				rhistogram[i] = valr;
			}

			sumg += imageHist.get(1)[i];
			int valg = (int) (sumg * scale_factor);
			if (valg > 255)
			{
				ghistogram[i] = 255;
			} else
			{
				ghistogram[i] = valg;
			}

			sumb += imageHist.get(2)[i];
			int valb = (int) (sumb * scale_factor);
			if (valb > 255)
			{
				bhistogram[i] = 255;
			} else
			{
				bhistogram[i] = valb;
			}
		}
		imageLUT.add(rhistogram);
		imageLUT.add(ghistogram);
		imageLUT.add(bhistogram);
		return imageLUT;
	}

	/**
	 * Returns the image Histogram
	 * 
	 * @param input The image bitmap
	 * @return The RGB histogram array
	 */
	public ArrayList<int[]> imageHistogram(Bitmap input)
	{
		// Create the histogram
		int[] rhistogram = new int[256];
		int[] ghistogram = new int[256];
		int[] bhistogram = new int[256];
		int i;
		for (i = 0; i < rhistogram.length; i++)
		{
			rhistogram[i] = 0;
		}
		for (i = 0; i < ghistogram.length; i++)
		{
			ghistogram[i] = 0;
		}
		for (i = 0; i < bhistogram.length; i++)
		{
			bhistogram[i] = 0;
		}

		// Build the histogram
		for (i = 0; i < input.getWidth(); i++)
		{
			for (int j = 0; j < input.getHeight(); j++)
			{
				int pixel = input.getPixel(i, j);
				int red = Color.red(pixel);
				int green = Color.green(pixel);
				int blue = Color.blue(pixel);
				// Color channel values are 0-255, so they index the 256 bins directly.
				rhistogram[red]++;
				ghistogram[green]++;
				bhistogram[blue]++;
			}
		}
		ArrayList<int[]> hist = new ArrayList<>();
		hist.add(rhistogram);
		hist.add(ghistogram);
		hist.add(bhistogram);
		return hist;
	}

	/**
	 * Gamma correction for image lightning
	 * 
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565
	 * @param gammaPercentage : Brightness correction constant
	 * @return The corrected image
	 * @throws FileNotFoundException
	 */
	public Bitmap gammaCorrection(int xyDimension, Bitmap.Config bitmapConfig, double gammaPercentage)
			throws FileNotFoundException
	{
		Bitmap gamma_cor = null;
		try
		{
			// Obtain the original image
			Bitmap original = decode(xyDimension, bitmapConfig);
			// The exponent is the reciprocal, so a gammaPercentage above 1 brightens and below 1
			// darkens; gammaPercentage 2 gives exponent 0.5. A gammaPercentage of 0 gives an
			// infinite exponent and an all-zero table.
			double gamma_new = 1 / gammaPercentage;
			int[] gamma_LUT = gamma_LUT(gamma_new);

			// Create new Bitmap instance for the result
			gamma_cor = Bitmap.createBitmap(original.getWidth(), original.getHeight(), bitmapConfig);
			for (int i = 0; i < original.getWidth(); i++)
			{
				for (int j = 0; j < original.getHeight(); j++)
				{
					// Compute color to assign from LUT
					int pixel = original.getPixel(i, j);
					int alpha = Color.alpha(pixel);
					int red = Color.red(pixel);
					int green = Color.green(pixel);
					int blue = Color.blue(pixel);
					red = gamma_LUT[red];
					green = gamma_LUT[green];
					blue = gamma_LUT[blue];

					int newPixel = colorToRGB(alpha, red, green, blue);
					// Write the pixel to the new image
					gamma_cor.setPixel(i, j, newPixel);
				}
			}
		} catch (IllegalArgumentException e)
		{
			Log.e(DEBUG_TAG, "histogramEqualization : IllegalArgumentException");
			e.printStackTrace();
			gamma_cor = null;
		} catch (Exception e)
		{
			Log.e(DEBUG_TAG, "histogramEqualization : Exception");
			e.printStackTrace();
			gamma_cor = null;
		}
		return gamma_cor;
	}

	/**
	 * Internal function to compute the lookup array
	 * 
	 * @param gamma_new The gamma exponent
	 * @return the LUT references with each pixel
	 */
	private int[] gamma_LUT(double gamma_new)
	{
		// Create the Gamma Correction lookup table
		int[] gamma_LUT = new int[256];
		for (int i = 0; i < gamma_LUT.length; i++)
		{
			// With exponent 0.5 and i = 64: 64/255 = 0.251, its square root is 0.501, and times
			// 255 that is 127.75, truncated to 127. For any positive exponent, entry 0 stays 0 and
			// entry 255 stays 255.
			gamma_LUT[i] = (int) (255 * Math.pow((double) i / 255.0, gamma_new));
		}
		return gamma_LUT;
	}

	/**
	 * Binarizes the image by thresholding its red channel with the Otsu threshold.
	 *
	 * @param xyDimension - Change maximum resolution of image being decoded
	 * @param bitmapConfig : RGB565, ARGB8888
	 * @return the binarized bitmap
	 * @throws FileNotFoundException
	 */
	public Bitmap binarize(int xyDimension, Bitmap.Config bitmapConfig) throws FileNotFoundException
	{
		Bitmap binarized = null;
		try
		{
			// Obtain the original image
			Bitmap original = decode(xyDimension, bitmapConfig);
			int threshold = otsuTreshold(original);

			// Create new Bitmap instance for the result
			binarized = Bitmap.createBitmap(original.getWidth(), original.getHeight(), bitmapConfig);
			for (int i = 0; i < original.getWidth(); i++)
			{
				for (int j = 0; j < original.getHeight(); j++)
				{
					// White above the threshold, black otherwise
					int pixel = original.getPixel(i, j);
					int newPixel;
					int red = Color.red(pixel);

					// Only the red channel decides; green and blue are ignored. A pixel equal to
					// the threshold goes black.
					if (red > threshold)
					{
						// Opaque white and opaque black; source alpha is not carried over.
						newPixel = 0xFFFFFFFF;
					} else
					{
						newPixel = 0xFF000000;
					}
					binarized.setPixel(i, j, newPixel);
				}
			}
		} catch (IllegalArgumentException e)
		{
			Log.e(DEBUG_TAG, "binarize : IllegalArgumentException");
			e.printStackTrace();
			binarized = null;
		} catch (Exception e)
		{
			Log.e(DEBUG_TAG, "binarize : Exception");
			e.printStackTrace();
			binarized = null;
		}
		return binarized;
	}

	/**
	 * Computes a threshold on the red channel using the Otsu Method.
	 * 
	 * @return The threshold value (0-255)
	 */
	private int otsuTreshold(Bitmap original)
	{
		int[] histogram = imageHistogramRed(original);

		int total = original.getHeight() * original.getWidth();

		float sum = 0;
		int i;
		for (i = 0; i < 256; i++)
		{
			// Sum of all red values, used to get the foreground mean as (sum - sumB) / wF.
			sum += i * histogram[i];
		}

		float sumB = 0;
		int wB = 0;
		float varMax = 0;
		// Stays 0 when the image has a single red value, since no split ever has both classes
		// non-empty.
		int threshold = 0;

		// Tries each threshold i, splitting pixels into background (red <= i) and foreground, and
		// keeps the i with the largest between-class variance. For reds {10, 10, 200, 200}, i = 10
		// gives wB 2, wF 2, mB 10, mF 200 and variance 2*2*190^2 = 144400, so the threshold is 10.
		for (i = 0; i < 256; i++)
		{
			wB += histogram[i];
			// No pixels are at or below i yet, so the background mean would divide by zero.
			if (wB == 0)
			{
				continue;
			}
			int wF = total - wB;
			// Every pixel is now background, so no later i can split the image.
			if (wF == 0)
			{
				break;
			}

			sumB += (i * histogram[i]);
			float mB = sumB / wB;
			float mF = (sum - sumB) / wF;

			// Casting wB to float makes the count product a float, so wB * wF cannot overflow int
			// on large images.
			float varBetween = (float) wB * wF * ((mB - mF) * (mB - mF));

			if (varBetween > varMax)
			{
				varMax = varBetween;
				threshold = i;
			}
		}
		return threshold;
	}

	/**
	 * Returns the image Histogram
	 * 
	 * @param input The image bitmap
	 * @return The RED RGB histogram array
	 */
	private int[] imageHistogramRed(Bitmap input)
	{
		// Create the histogram
		int[] histogram = new int[256];

		int i;
		for (i = 0; i < histogram.length; i++)
		{
			histogram[i] = 0;
		}

		// Build the histogram
		for (i = 0; i < input.getWidth(); i++)
		{
			for (int j = 0; j < input.getHeight(); j++)
			{
				int pixel = input.getPixel(i, j);
				int red = Color.red(pixel);
				histogram[red]++;
			}
		}
		return histogram;
	}

	/**
	 * @return The correct ARGB8888 values
	 */
	private int colorToRGB(int alpha, int red, int green, int blue)
	{
		int newPixel = 0;
		// Packs alpha<<24 | red<<16 | green<<8 | blue. Each argument must be 0-255 or its bits
		// spill into the next channel. For example, (255, 55, 245, 255) gives 0xFF37F5FF.
		newPixel = newPixel + alpha;
		newPixel = newPixel << 8;
		newPixel = newPixel + red;
		newPixel = newPixel << 8;
		newPixel = newPixel + green;
		newPixel = newPixel << 8;
		newPixel = newPixel + blue;

		return newPixel;
	}
}
