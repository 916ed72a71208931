/*
 * Lists directories as rows of the row_dir layout. Each row shows the directory name with its file
 * count, its path, and a thumbnail taken from the directory's image. The same list object passed
 * to the constructor is kept here and used for both counting and binding. getView recycles rows
 * through a ViewHolder and cancels any thumbnail decode left on a reused row. It then either
 * starts a TaskImageThumbnailDecode or sets the stored thumbnail.
 */
package com.ixvinor.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.task.TaskImageThumbnailDecode;
import com.ixvinor.util.Dir;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ArrayAdapterDir extends ArrayAdapter<Dir> {

	/**
	 * Stored in the row's tag, holding the two text views, the image view and the decode task
	 * started for that row.
	 */
	static class ViewHolder {
		public ImageView imageView;
		public TextView txt_numImages;
		public TextView txt_dir;
		public TaskImageThumbnailDecode taskImageThumbnailDecode = null;
	}

	private final static String DEBUG_TAG = "ArrayAdapterDir";
	private final Activity context;
	/**
	 * The same list handed to super, read directly by getCount, getItem and getView.
	 */
	private final ArrayList<Dir> listDirs;

	public ArrayAdapterDir(Activity context, ArrayList<Dir> list) {
		super(context, R.layout.row_dir, list);
		this.context = context;
		this.listDirs = list;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return this.listDirs != null ? this.listDirs.size() : 0;
	}

	@Override
	public Dir getItem(int position) {
		// Null when the list is null or smaller than position; otherwise the entry itself.
		return this.listDirs == null || this.listDirs.size() < position ? null
				: this.listDirs.get(position);
	}

	@Override
	public View getView(int position, View oldView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (oldView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			oldView = inflater.inflate(R.layout.row_dir, null, true);
			viewHolder = new ViewHolder();
			viewHolder.txt_numImages = (TextView) oldView
					.findViewById(R.id.txt_numImages);
			viewHolder.txt_dir = (TextView) oldView.findViewById(R.id.txt_dir);
			viewHolder.imageView = (ImageView) oldView
					.findViewById(R.id.dirrowImageView);
			oldView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) oldView.getTag();
			// A reused row cancels the decode started for its previous directory before it is
			// bound to a new one.
			if (viewHolder.taskImageThumbnailDecode != null) {
				viewHolder.taskImageThumbnailDecode.cancel(true);
				viewHolder.taskImageThumbnailDecode = null;
			}

		}

		try {
			if (this.listDirs != null
					&& this.listDirs.size() >= position) {
				// Label is the name followed by the file count in parentheses; a directory named
				// Camera with 12 files gives "Camera (12)".
				String numImage = listDirs.get(position).getDirName() + " ("
						+ Integer.toString(listDirs.get(position).getFileCount())
						+ ")";
				viewHolder.txt_numImages.setText(numImage);
				viewHolder.txt_dir.setText(listDirs.get(position).getDirPath());
				if (listDirs.get(position).getImages().isThumbnailNull()) {
					// Tags the image view with the position this decode was started for.
					viewHolder.imageView.setTag(position);
					TaskImageThumbnailDecode taskImageThumbnailDecode = new TaskImageThumbnailDecode(
							viewHolder.imageView, R.drawable.tmp_image);
					// Decodes on the thread pool so that several rows load their thumbnails in
					// parallel; tmp_image is the placeholder passed to the task.
					taskImageThumbnailDecode.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, listDirs.get(
									position).getImages());
					viewHolder.taskImageThumbnailDecode = taskImageThumbnailDecode;
				} else {
					viewHolder.imageView.setImageBitmap(listDirs.get(position)
							.getImages()
							.getSoftReferenceThumbnail(
									context.getApplicationContext(),
									2));
				}
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "getView : IndexOutOfBoundsException", e);
		} catch (NullPointerException e) {
			// A null shows the badfile drawable and makes the image unclickable; failures while
			// doing so are logged.
			Log.e(DEBUG_TAG, "getView : NullPointerException");
			try {
				viewHolder.imageView.setImageResource(R.drawable.badfile);
				viewHolder.imageView.setClickable(false);
			} catch (OutOfMemoryError oom) {
				Log.e(DEBUG_TAG, "getView : OutOfMemoryError : badfile", e);
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "getView : NullPointerException : badfile", e);
			}
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "getView : FileNotFoundException", e);
		}

		return oldView;
	}
}
