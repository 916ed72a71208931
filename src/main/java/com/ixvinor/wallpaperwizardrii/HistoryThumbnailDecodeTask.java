/*
 * Decodes one history record's thumbnail off the UI thread for a list row. It shows a placeholder
 * first, then sets the bitmap only if the image view's tag still equals the position the task was
 * started for.
 */
package com.ixvinor.wallpaperwizardrii;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.ixvinor.database.record.WallpaperHistoryRecord;

public class HistoryThumbnailDecodeTask extends AsyncTask<WallpaperHistoryRecord, Void, Bitmap> {
	private static final String DEBUG_TAG = HistoryThumbnailDecodeTask.class.getSimpleName();
	private int position;
	private ImageView imageView;
	private int resourceDrawable;
	private String dbPath;

	public HistoryThumbnailDecodeTask(int _position, ImageView _imageView, int _resourceDrawable, String _dbPath) {
		position = _position;
		imageView = _imageView;
		resourceDrawable = _resourceDrawable;
		dbPath = _dbPath;
	}

	@Override
	protected void onPreExecute() {
		imageView.setImageResource(resourceDrawable);
	}

	/**
	 * Only the first record is used; any exception is logged and yields null.
	 */
	@Override
	protected Bitmap doInBackground(WallpaperHistoryRecord... records) {
		Bitmap bitmap = null;
		try {
			bitmap = records[0].getSoftReferenceThumbnail(dbPath);
		} catch (final IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "doInBackground : IndexOutOfBoundsException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "doInBackground : FileNotFoundException");
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		int forPosition = ((Integer) imageView.getTag()).intValue();
		// A recycled row has been re-tagged with another position, so a stale result is discarded
		// here. A null bitmap for the current position clears the image.
		if (forPosition == position) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
