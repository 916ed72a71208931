package com.ixvinor.util;

import android.app.Activity;
import android.provider.MediaStore.Images;

import java.io.File;
import java.util.Comparator;

/**
 * A directory of images: its name, path, image count, last modified date and the one image that
 * represents it.
 */
public class Dir {

	private static final String DEBUG_TAG = "Dir";

	/**
	 * Sort by name, ignoring case
	 */
	public final static Comparator<Dir> NAME_ORDER = new Comparator<Dir>() {

		@Override
		public int compare(Dir lhs, Dir rhs) {
			int ret;
			try {
				// A null name makes the pair compare equal instead of failing the sort.
				ret = lhs.getDirName().toLowerCase().compareTo(rhs.getDirName().toLowerCase());
			} catch (NullPointerException e) {
				ret = 0;
				Log.e(DEBUG_TAG, "NullPointerException : NAME_ORDER", e);
			}
			return ret;
		}
	};

	public final static Comparator<Dir> NAME_ORDER_DECEND = new Comparator<Dir>() {

		@Override
		public int compare(Dir lhs, Dir rhs) {
			return NAME_ORDER.compare(rhs, lhs);
		}
	};

	/**
	 * Sort by last modified date
	 */
	public final static Comparator<Dir> DATE_ORDER = new Comparator<Dir>() {

		@Override
		public int compare(Dir lhs, Dir rhs) {
			return Long.compare(lhs.getLastModifiedDate(), rhs.getLastModifiedDate());
		}
	};

	public final static Comparator<Dir> DATE_ORDER_DECEND = new Comparator<Dir>() {

		@Override
		public int compare(Dir lhs, Dir rhs) {
			return Long.compare(rhs.getLastModifiedDate(), lhs.getLastModifiedDate());
		}
	};

	private String dirName;
	private String dirPath;
	private Image images;
	private long lastModifiedDate;
	private int fileCount = 0;

	public Dir(String dirName, String dirPath, Image images, long lastModifiedDate) {
		this.dirName = dirName;
		this.dirPath = dirPath;
		this.images = images;
		this.lastModifiedDate = lastModifiedDate;
	}

	public String getDirName() {
		return dirName;
	}

	public void setDirName(String dirName) {
		this.dirName = dirName;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}

	/**
	 * @return the image whose thumbnail stands for the directory
	 */
	public Image getImages() {
		return images;
	}

	public void setImages(Image images) {
		this.images = images;
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public int getFileCount() {
		return fileCount;
	}

	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}

	/**
	 * Deletes the files in the directory, their MediaStore rows, then the directory itself.
	 *
	 * @return true when the directory was deleted
	 */
	public boolean delete(Activity activity) {
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.delete()) {
					try {
						activity.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI,
								Images.Media.DATA + " = ?", new String[] { file.getPath() });
					} catch (SecurityException e) {
						// A row this app may not change stays until the next media scan.
						Log.e(DEBUG_TAG, "delete : SecurityException", e);
					}
				}
			}
		}
		// A directory that still holds subdirectories is not deleted.
		return dir.delete();
	}
}
