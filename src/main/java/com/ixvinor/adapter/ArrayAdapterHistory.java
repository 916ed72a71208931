/*
 * Lists past wallpaper settings as rows of the row_history layout. Each row shows the file name,
 * the wallpaper type, the background color as hex and a thumbnail. getView recycles rows through a
 * ViewHolder and cancels the history decode task left on a reused row. It then starts a
 * TaskHistoryThumbnailDecode that reads from StaticConfig.cachePath when the record has no
 * thumbnail, or else sets the stored thumbnail. The list passed to the constructor is used
 * directly for counting and binding.
 */
package com.ixvinor.adapter;

import android.app.Activity;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.task.TaskHistoryThumbnailDecode;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.R;

import java.util.List;

public class ArrayAdapterHistory extends ArrayAdapter<WallpaperHistoryRecord> {

	/**
	 * Stored in the row's tag: three text views, the image view and the decode task started for
	 * that row.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView filenameTextView;
		public TextView wallpaperTypeTextView;
		public TextView backgroundColorTextView;
		public TaskHistoryThumbnailDecode taskHistoryThumbnailDecode = null;
	}

	private final Activity context;
	private final List<WallpaperHistoryRecord> historyList;
	private final static String DEBUG_TAG = "ArrayAdapterHistory";

	public ArrayAdapterHistory(Activity context,
			List<WallpaperHistoryRecord> list) {
		// getView inflates row_history itself, so the layout passed to super is not the one used
		// for rows.
		super(context, R.layout.row_dir, list);
		this.context = context;
		this.historyList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return historyList != null ? historyList.size() : 0;
	}

	@Override
	public WallpaperHistoryRecord getItem(int position) {
		// Negative positions and a null list give null; any other index goes straight to the
		// list's get.
		return position < 0 || historyList == null ? null : historyList
				.get(position);
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (oldView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			oldView = inflater.inflate(R.layout.row_history, null, true);
			viewHolder = new ViewHolder();
			viewHolder.filenameTextView = (TextView) oldView
					.findViewById(R.id.filenameTextView);
			viewHolder.wallpaperTypeTextView = (TextView) oldView
					.findViewById(R.id.wallpaperTypeTextView);
			viewHolder.backgroundColorTextView = (TextView) oldView
					.findViewById(R.id.backgroundColorTextView);
			viewHolder.imageView = (ImageView) oldView
					.findViewById(R.id.historyrowImageView);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.imageView.setPadding(2, 2, 2, 2);
			viewHolder.imageView.setBackgroundColor(Color.GRAY);
			oldView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) oldView.getTag();
			// Cancels the decode started for the record this row showed before it was recycled.
			if (viewHolder.taskHistoryThumbnailDecode != null) {
				viewHolder.taskHistoryThumbnailDecode.cancel(true);
				viewHolder.taskHistoryThumbnailDecode = null;
			}
		}

		try {
			if (historyList != null) {

				// The stored filename is parsed as a Uri and only its last segment is shown;
				// "/pictures/beach.jpg" is shown as "beach.jpg".
				Uri fileUri = Uri.parse(historyList.get(position).getFilename());
				String filename = fileUri.getLastPathSegment();

				viewHolder.filenameTextView.setText(filename);

				viewHolder.wallpaperTypeTextView.setText(historyList
						.get(position).getWallpaperType());

				// The mask drops the alpha byte and %06X pads to six upper-case hex digits, so
				// 0xFF336699 is shown as "#336699" and 0xFF0000FF as "#0000FF".
				String backColor = String.format(
						"#%06X",
						0x00FFFFFF & historyList.get(position)
								.getBackgroundColor());
				viewHolder.backgroundColorTextView.setText(backColor);

				if (historyList.get(position).isThumbnailNull()) {
					viewHolder.imageView.setTag(position);
					// Unlike the image decode task, this one is also given the row position and
					// the cache directory.
					TaskHistoryThumbnailDecode taskHistoryThumbnailDecode = new TaskHistoryThumbnailDecode(
							position, viewHolder.imageView,
							R.drawable.tmp_image, StaticConfig.cachePath);
					// Runs on the thread pool so that several rows decode at once; the task is
					// kept so the next recycle can cancel it.
					taskHistoryThumbnailDecode.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							historyList.get(position));
					viewHolder.taskHistoryThumbnailDecode = taskHistoryThumbnailDecode;
				} else {
					// The existing thumbnail is fetched by way of the cache path and set without a
					// background task.
					viewHolder.imageView.setImageBitmap(historyList
							.get(position).getSoftReferenceThumbnail(
									StaticConfig.cachePath));
				}
			}
		} catch (NullPointerException e) {
			// A null shows the badfile drawable and makes the image unclickable; failures while
			// doing so are logged.
			Log.e(DEBUG_TAG, "getView : NullPointerException", e);
			try {
				viewHolder.imageView.setImageResource(R.drawable.badfile);
				viewHolder.imageView.setClickable(false);
			} catch (OutOfMemoryError oom) {
				Log.e(DEBUG_TAG, "getView : OutOfMemoryError : badfile", e);
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "getView : NullPointerException : badfile", e);
			}
		} catch (SQLException e) {
			// A database error is only logged, and the row is returned with whatever it has been
			// given so far.
			Log.e(DEBUG_TAG, "getView : SQLException", e);
		}

		return oldView;
	}

}
