/*
 * Shows the images in ImageCache's gallery list as fixed-size square thumbnails in a list or grid,
 * with one row that can be marked as selected. getView reuses row views through a ViewHolder
 * stored in the view's tag. For a reused view it first cancels any thumbnail decode still attached
 * to it. It then starts a TaskImageThumbnailDecode when the item has no thumbnail yet, or else
 * sets the stored thumbnail straight away. The list is read from the shared cache on every call,
 * so the adapter holds no copy of it.
 */
package com.ixvinor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvinor.cache.ImageCache;
import com.ixvinor.task.TaskImageThumbnailDecode;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

public class AdapterGalleryImage extends BaseAdapter {

	/**
	 * Kept in the row view's tag, so recycled views skip findViewById and keep a handle on the
	 * decode task started for them.
	 */
	static class ViewHolder {
		public ImageView imageView = null;
		public TaskImageThumbnailDecode taskImageThumbnailDecode = null;
	}

	private final static String DEBUG_TAG = "AdapterGalleryImage";

	public Activity activity;
	/**
	 * -1 matches no index, so no row is highlighted until selectedPosition is called.
	 */
	private int selectedPosition = -1;

	public AdapterGalleryImage(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A null cache list counts as empty, so the view shows no rows instead of failing.
	 */
	public int getCount() {
		return ImageCache.getInstance().getGallaryArrayList() != null ? ImageCache
				.getInstance().getGallaryArrayList().size() : 0;
	}

	/**
	 * Only stores the index; rows pick it up the next time getView runs for them.
	 */
	public void selectedPosition(int position) {
		selectedPosition = position;
	}

	/**
	 * Negative positions and a null list give null; any other index goes straight to the list's
	 * get.
	 */
	public Image getItem(int position) {
		if (position < 0)
			return null;
		if (ImageCache.getInstance().getGallaryArrayList() == null)
			return null;
		return ImageCache.getInstance().getGallaryArrayList().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// Builds or recycles the thumbnail view for each item of the gallery list
	@Override
	public View getView(int index, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.row_imageview, null, true);
			viewHolder = new ViewHolder();

			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			// Square cell of IMAGE_MAX_SIZE_GV on each side; the 2px padding over a gray
			// background draws a frame around the cropped image.
			viewHolder.imageView.setLayoutParams(new AbsListView.LayoutParams(
					ImageUtil.IMAGE_MAX_SIZE_GV, ImageUtil.IMAGE_MAX_SIZE_GV));
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setPadding(2, 2, 2, 2);
			viewHolder.imageView.setBackgroundColor(Color.GRAY);
			convertView.setTag(viewHolder);
		} else {
			// A recycled view may still have a decode running for the item it showed before, so
			// that task is cancelled and cleared before the view is bound to this index.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.imageView.invalidate();
			if (viewHolder.taskImageThumbnailDecode != null) {
				viewHolder.taskImageThumbnailDecode.cancel(true);
				viewHolder.taskImageThumbnailDecode = null;
			}
		}
		// The selected row gets a 3px cyan border and other rows the 2px gray one, for new and
		// recycled views alike.
		if (selectedPosition == index) {
			viewHolder.imageView.setPadding(3, 3, 3, 3);
			viewHolder.imageView.setBackgroundColor(Color.CYAN);
		} else {
			viewHolder.imageView.setPadding(2, 2, 2, 2);
			viewHolder.imageView.setBackgroundColor(Color.GRAY);
		}
		// If the list or the item is null, neither branch runs and the view keeps whatever bitmap
		// it last had.
		try {
			if (ImageCache.getInstance().getGallaryArrayList() != null
					&& ImageCache.getInstance().getGallaryArrayList().get(index) != null
					&& ImageCache.getInstance().getGallaryArrayList()
							.get(index).isThumbnailNull()) {
				// tmp_image is handed to the task as its placeholder; THREAD_POOL_EXECUTOR lets
				// several thumbnails decode in parallel instead of on AsyncTask's serial default.
				TaskImageThumbnailDecode taskImageThumbnailDecode = new TaskImageThumbnailDecode(
						viewHolder.imageView, R.drawable.tmp_image);
				taskImageThumbnailDecode.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, ImageCache
								.getInstance().getGallaryArrayList()
								.get(index));
				// Stored so that the next recycle of this view can cancel it.
				viewHolder.taskImageThumbnailDecode = taskImageThumbnailDecode;
			} else if (ImageCache.getInstance().getGallaryArrayList() != null
					&& ImageCache.getInstance().getGallaryArrayList().get(index) != null) {
				viewHolder.imageView.setImageBitmap(ImageCache.getInstance()
						.getGallaryArrayList().get(index)
						.getSoftReferenceThumbnail(activity
								.getApplicationContext(),
								2));
			}
		} catch (NullPointerException e) {
			// On a null, the row shows the badfile drawable and stops taking clicks; errors while
			// setting that drawable are only logged.
			Log.e(DEBUG_TAG, "Error while trying to get the thumbnail", e);
			try {
				viewHolder.imageView.setImageResource(R.drawable.badfile);
				viewHolder.imageView.setClickable(false);
			} catch (OutOfMemoryError oom) {
				Log.e(DEBUG_TAG, "We ran out of memory", e);
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "Some value was bad", e);
			}
		} catch (Exception e) {
			// Any other failure is only logged, and the view is returned as it is.
			Log.e(DEBUG_TAG, "Error attmpting to show thumbnail", e);
		}

		return convertView;
	}

}
