/*
 * Fills a Gallery strip with thumbnails for every image in ImageCache's all-images list. Cells are
 * square, with a side taken from ImageUtil.getGalleryWidth for the activity. getView reuses views
 * through a ViewHolder tag and cancels the decode task left on a recycled view. It then starts an
 * asynchronous decode when the image has no thumbnail, or else sets the stored thumbnail. Count
 * and items are read from the shared cache on each call.
 */
package com.ixvinor.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvinor.cache.ImageCache;
import com.ixvinor.task.TaskImageThumbnailDecode;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

public class AdapterLittleImageGallery extends BaseAdapter {

	/**
	 * Stored as the view's tag so recycled cells keep their ImageView and the decode task bound to
	 * them.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TaskImageThumbnailDecode taskImageThumbnailDecode = null;
	}

	private static String DEBUG_TAG = "AdapterLittleImageGallery";

	private Activity activity;

	public AdapterLittleImageGallery(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * A null list is treated as empty.
	 */
	@Override
	public int getCount() {
		return ImageCache.getInstance().getAllImageArrayList() != null ? ImageCache
				.getInstance().getAllImageArrayList().size() : 0;
	}

	/**
	 * Gives null when the cache list is null or smaller than position; otherwise the list's item.
	 */
	@Override
	public Object getItem(int position) {
		return (ImageCache.getInstance().getAllImageArrayList() == null || ImageCache
				.getInstance().getAllImageArrayList().size() < position) ? null
				: ImageCache.getInstance().getAllImageArrayList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.row_imageview, null, true);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
			// One width is used for both sides, so each cell is square.
			int tnWidth = ImageUtil.getGalleryWidth(activity);
			viewHolder.imageView.setLayoutParams(new Gallery.LayoutParams(
					tnWidth, tnWidth));
			// Uneven padding leaves 2px of gray at the sides and 5px above and below the image.
			viewHolder.imageView.setPadding(2, 5, 2, 5);
			viewHolder.imageView.setAdjustViewBounds(true);
			// CENTER_CROP fills the square cell, cropping whichever side of the image is longer.
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setBackgroundColor(Color.GRAY);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.imageView.invalidate();
			// Cancels the task still running for the item this cell showed before reuse.
			if (viewHolder.taskImageThumbnailDecode != null) {
				viewHolder.taskImageThumbnailDecode.cancel(true);
				viewHolder.taskImageThumbnailDecode = null;
			}
		}
		try {

			// A failure in this block is logged and the view shows the bad-file drawable.
			if (ImageCache.getInstance().getAllImageArrayList() != null
					&& ImageCache.getInstance().getAllImageArrayList().size() >= position) {
				// No thumbnail yet: decode on the thread pool with tmp_image as the placeholder,
				// and keep the task so that a later recycle can cancel it.
				if (ImageCache.getInstance().getAllImageArrayList()
						.get(position).isThumbnailNull()) {
					TaskImageThumbnailDecode taskImageThumbnailDecode = new TaskImageThumbnailDecode(
							viewHolder.imageView, R.drawable.tmp_image);
					taskImageThumbnailDecode.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, ImageCache
									.getInstance().getAllImageArrayList()
									.get(position));
					viewHolder.taskImageThumbnailDecode = taskImageThumbnailDecode;
				} else {
					// A thumbnail already exists, so it is fetched through
					// getSoftReferenceThumbnail and set at once.
					Bitmap bmp = ImageCache
							.getInstance()
							.getAllImageArrayList()
							.get(position)
							.getSoftReferenceThumbnail(
									activity.getApplicationContext(),
									2);
					viewHolder.imageView.setImageBitmap(bmp);
				}
			}

		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Error setting up little image gallery view", e);
			viewHolder.imageView.setImageResource(R.drawable.badfile);
		}

		return convertView;
	}

}
