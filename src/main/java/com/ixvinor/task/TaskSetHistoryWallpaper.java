/*
 * Applies a wallpaper picked from history on a background thread. doInBackground passes the record
 * to WallpaperHistoryTable.selectWallpaper, then streams the record's image into WallpaperManager
 * and returns a success string. onPostExecute toasts that string, or an error when null came back,
 * and closes the progress dialog.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.util.Log;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.IOException;
import java.io.InputStream;

public class TaskSetHistoryWallpaper extends AsyncTask<Void, Void, String> {
	
	private static final String DEBUG_TAG = TaskSetHistoryWallpaper.class.getSimpleName();

	private ProgressDialog dialog;
	private Activity activity;
	private WallpaperHistoryRecord record;
	
	public TaskSetHistoryWallpaper(Activity activity, WallpaperHistoryRecord record) {
		this.activity=activity;
		this.record = record;
		dialog = new ProgressDialog(activity);
	}
	
	@Override
	protected void onPreExecute() {
		if(!activity.isFinishing()){
			dialog.setMessage(activity.getResources().getString(R.string.SetWallpaper));
			dialog.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		try {
			WallpaperHistoryTable table = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
			// This runs before the image check, so the table call happens even for a record with
			// no image, which then ends in the error toast.
			table.selectWallpaper(record);
			if(!record.isImageNull()) {
				InputStream is =WallpaperUtil.getWallpaperInputStream(activity, record.getWallpaperImage());
				try {
					WallpaperManager.getInstance(activity).setStream(is);
				} finally {
					is.close();
				}
				return activity.getResources().getString(R.string.set);
			}
		}
		catch (OutOfMemoryError e) {
			// OutOfMemoryError is caught as well, so a large image ends in the error toast instead
			// of crashing the background thread. Exceptions not listed here are not caught.
			Log.e(DEBUG_TAG, "TaskSetHistoryWallpaper : OutOfMemoryError",e);
		} 
		catch(SQLiteException e){
			Log.e(DEBUG_TAG, "TaskSetHistoryWallpaper : SQLiteException",e);
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "TaskSetHistoryWallpaper : IndexOutOfBoundsException",e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "TaskSetHistoryWallpaper : IOException",e);
		}

		// Null tells onPostExecute that no wallpaper was set.
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(!activity.isFinishing()){
			Toast.makeText(activity, result != null ? result : activity.getResources().getString(R.string.InternalError), Toast.LENGTH_SHORT).show();
		}
		if (dialog.isShowing()) {
			try{
				dialog.dismiss();
			}catch(final IllegalArgumentException e) {
				Log.e(DEBUG_TAG,"onPostExecute dialog.dismiss : IllegalArgumentException");
			}
		}
	}

}
