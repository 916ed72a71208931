/*
 * Keeps one shared, lazily created store of image lists and starts the background load that fills
 * it. getImageData empties the all-images list, posts a SUCCESS message to any registered Handler,
 * then runs TaskGetImages on the thread-pool executor, and isTaskGetImagesComplete reports when
 * that task is done. The processedImage flag lets callers keep a single processed image at the end
 * of the all-images list until clear or clearProcessedImage resets it.
 */
package com.ixvinor.cache;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixvinor.task.TaskGetImages;
import com.ixvinor.util.Dir;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;

import java.util.ArrayList;

/**
 * Singleton to store and retrieve information about images.
 * 
 */
public class ImageCache {

	private static final String DEBUG_TAG = "ImageCache";
	private static ImageCache imageCache;
	private ArrayList<Image> allImageArrayList = null;
	private ArrayList<Image> gallaryArrayList = null;
	private ArrayList<Dir> listDirs = null;
	private TaskGetImages taskGetImages = null;
	/**
	 * True after addProcessedImage stores an image; while set, the next call replaces the last
	 * list entry instead of appending.
	 */
	private boolean processedImage = false;	
	private Handler dataReturnedHandler = null;

	private ImageCache() {
		initialize();
	}
	
	/**
	 * Get status of async task
	 * @return true if no task was started or the task has finished
	 */
	public boolean isTaskGetImagesComplete() {
		// A PENDING or RUNNING task gives false; if no task was ever started the answer is true.
		if (taskGetImages == null || (taskGetImages.getStatus() == AsyncTask.Status.FINISHED)) {
			return true;
		} else {
			return false;
		}
	}

	private void initialize() {
		if (allImageArrayList == null) {
			allImageArrayList = new ArrayList<Image>();
		}
		if (gallaryArrayList == null) {
			gallaryArrayList = new ArrayList<Image>();
		}
		if (listDirs == null) {
			listDirs = new ArrayList<Dir>();
		}
	}

	public static ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		} else {
			// Recreates any of the three lists that is null, so the getters hand out non-null
			// lists.
			imageCache.initialize();
		}
		return imageCache;
	}
	
	public void setDataReturnedHandler(Handler dataReturnedHandler) {
		this.dataReturnedHandler = dataReturnedHandler;
	}
	
	/**
	 * @return the dataReturnedHandler
	 */
	public Handler getDataReturnedHandler() {
		return dataReturnedHandler;
	}
	
	public boolean hasDataReturnedHandler() {
		if (dataReturnedHandler != null) {
			return true;
		} else {
			return false;
		}
	}

	public void addProcessedImage(Image image) {
		// replace the last processed image instead of appending another one
		if (processedImage && allImageArrayList != null && allImageArrayList.size() > 0) {
			// Example: with the flag set, list [a, b] becomes [a, c] for image c, and b has
			// clearCache called before it is dropped.
			allImageArrayList .get(allImageArrayList.size() - 1).clearCache();
			allImageArrayList.remove(allImageArrayList.size() - 1);			
			allImageArrayList.add(image);
			processedImage = true;
		} else if (image != null && allImageArrayList != null) {
			// With the flag clear, the image is appended and a null image is ignored.
			allImageArrayList.add(image);
			processedImage = true;
		}
	}
	
	public void clearProcessedImage() {
		processedImage = false;
	}


	public ArrayList<Image> getAllImageArrayList() {
		return allImageArrayList;
	}

	public ArrayList<Image> getGallaryArrayList() {
		return gallaryArrayList;
	}

	public ArrayList<Dir> getListDirs() {
		return listDirs;
	}

	public int getListDirsSize() {
		if (listDirs != null) {
			return listDirs.size();
		} else {
			return 0;
		}
	}


	/**
	 * Get all data about all images
	 * 
	 * @param activity
	 */
	public void getImageData(Activity activity) {
		try {
			clear();
			if (hasDataReturnedHandler()) {
				Message msg = getInstance().getDataReturnedHandler()
						.obtainMessage();
				Bundle b = new Bundle();
				// The message goes out before the task is started, so it does not signal that
				// loading has finished.
				b.putBoolean("SUCCESS", true);
				msg.setData(b);
				getDataReturnedHandler().sendMessage(msg);
			}
			
			taskGetImages = new TaskGetImages(activity);
			taskGetImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			// Any exception from clearing, messaging or starting the task is only logged, so the
			// caller gets no failure signal.
			Log.e(DEBUG_TAG, "Error getting all image data");
		}
	}

	public void clearDir() {
		if (listDirs != null) {
			listDirs.clear();
		}
	}

	public void clearGallary() {
		if (gallaryArrayList != null) {
			gallaryArrayList.clear();
		}
	}
	
	public void clear() {
		if (allImageArrayList != null) {
			allImageArrayList.clear();
		}
		// The gallery and directory lists are left as they are; only the all-images list and the
		// flag are reset.
		clearProcessedImage();
	}
}
