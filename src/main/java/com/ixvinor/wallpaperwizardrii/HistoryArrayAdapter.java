/*
 * Binds each history record to a row showing the file name, scroll setting, wallpaper type,
 * background colour and a thumbnail. Rows are recycled through a ViewHolder kept in the row's tag.
 * When a thumbnail is not yet cached, it is loaded by a HistoryThumbnailDecodeTask. The image view
 * is tagged with its position so a late result can be dropped if the row has since been reused.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.util.StaticConfig;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class HistoryArrayAdapter extends ArrayAdapter<WallpaperHistoryRecord> {
	private static final String DEBUG_TAG = HistoryArrayAdapter.class.getSimpleName();
	private final Activity context;
	/**
	 * The list shared with HistoryActivity; it is read on every call, so sorting or clearing it
	 * there shows up after a notify.
	 */
	private final List<WallpaperHistoryRecord> historyList;

	static class ViewHolder {
		public TextView filenameTextView;
		public TextView scrollSettingTextView;
		public TextView wallpaperTypeTextView;
		public TextView backgroundColorTextView;
		public ImageView imageView;
	}

	public HistoryArrayAdapter(final Activity context, final List<WallpaperHistoryRecord> historyList) {
		// getView inflates its own row layout, so the layout passed to super is not used for these
		// rows.
		super(context, R.layout.dirrow, historyList);
		this.context = context;
		this.historyList = historyList;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public WallpaperHistoryRecord getItem(final int position) {
		return historyList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View rowView;
		final ViewHolder holder;
		// Views are looked up only when a row is first inflated; reused rows take them from the
		// holder stored in the tag.
		if (convertView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.historyrow, null, true);
			holder = new ViewHolder();
			holder.filenameTextView = (TextView) rowView.findViewById(R.id.filenameTextView);
			holder.scrollSettingTextView = (TextView) rowView.findViewById(R.id.scrollSettingTextView);
			holder.wallpaperTypeTextView = (TextView) rowView.findViewById(R.id.wallpaperTypeTextView);
			holder.backgroundColorTextView = (TextView) rowView.findViewById(R.id.backgroundColorTextView);
			holder.imageView = (ImageView) rowView.findViewById(R.id.historyrowImageView);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.imageView.setPadding(2, 2, 2, 2);
			holder.imageView.setBackgroundColor(Color.GRAY);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}
		final Uri filename = Uri.parse(historyList.get(position).getFilename());
		final String filenameStr = filename.getLastPathSegment();
		holder.filenameTextView.setText(filenameStr);
		holder.scrollSettingTextView.setText(historyList.get(position).getScrollSetting());
		holder.wallpaperTypeTextView.setText(historyList.get(position).getWallpaperType());
		// The mask drops the alpha byte, so 0xFF336699 becomes "#336699". parseColor reads that
		// back as an opaque colour. Pure black keeps the white text so it stays readable on the
		// black list background.
		final String hexColor = String.format("#%06X", (0xFFFFFF & historyList.get(position).getBackgroundColor()));
		holder.backgroundColorTextView.setText(hexColor);
		holder.backgroundColorTextView.setTextColor(Color.WHITE);
		final int color = Color.parseColor(hexColor);
		if (color != Color.BLACK) {
			holder.backgroundColorTextView.setTextColor(color);
		}
		try {
			// Tagging the image with this position lets the decode task check that the row still
			// shows the same record before it sets its bitmap.
			holder.imageView.setTag(Integer.valueOf(position));
			if (historyList.get(position).isThumbnailNull()) {
				new HistoryThumbnailDecodeTask(position, holder.imageView, R.drawable.tmp_image, StaticConfig.cachePath)
						.execute(historyList.get(position));
			} else {
				holder.imageView.setImageBitmap(historyList.get(position).getSoftReferenceThumbnail(StaticConfig.cachePath));
			}
		} catch (RejectedExecutionException e) {
			Log.e(DEBUG_TAG, "getView : RejectedExecutionException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getView : NullPointerException");
			e.printStackTrace();
			try {
				holder.imageView.setImageResource(R.drawable.badfile);
				holder.imageView.setClickable(false);
			} catch (OutOfMemoryError oome) {
				Log.e(DEBUG_TAG, "getView : OutOfMemoryError : badfile");
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "getView : NullPointerException : badfile");
			}
		} catch (SQLException e) {
			Log.e(DEBUG_TAG, "getView : SQLException");
			e.printStackTrace();
		}
		return rowView;
	}
}
