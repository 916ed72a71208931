/*
 * Deletes one wallpaper history entry off the main thread and updates the list shown to the user.
 * The constructor creates the progress dialog, onPreExecute shows it, doInBackground deletes the
 * database row for the record at the given position, and onPostExecute shows a toast. On success,
 * onPostExecute also removes that record from the list it shares with the adapter. The index
 * passed in is read both in the background and on the UI thread, so the list must keep that order
 * until the task ends.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.SQLException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvinor.adapter.ArrayAdapterHistory;
import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

import java.util.List;

public class TaskDeleteHistoryWallpaper extends AsyncTask<Void, Void, boolean[]> {

	
	private static final String DEBUG_TAG = TaskDeleteHistoryWallpaper.class.getSimpleName();
	
	public TaskDeleteHistoryWallpaper(Activity activity, ArrayAdapterHistory wallpaperHistAdapter, List<WallpaperHistoryRecord> wallpaperHistImages, int position){
		this.activity = activity;
		this.wallpaperHistImages = wallpaperHistImages;
		this.wallpaperHistAdapter = wallpaperHistAdapter;
		this.position = position;
		dialog = new ProgressDialog(activity);
	}
	
	private ArrayAdapterHistory wallpaperHistAdapter;
	private Activity activity;
	private List<WallpaperHistoryRecord> wallpaperHistImages;
	private int position;
	private ProgressDialog dialog;
	
    @Override
    protected void onPreExecute() {
    	if(!activity.isFinishing()) {
    		dialog.setMessage(activity.getResources().getString(R.string.delete));
    		dialog.show();
    	}
    }
    
    @Override
    protected boolean[] doInBackground(Void...params) {	    	
    	
    	// A one-element array carries the result to onPostExecute; it stays false when no row
    	// matches or the delete throws SQLException.
    	boolean[] deleted = new boolean[1];
    	deleted[0] = false;
    	
    	try {
			WallpaperHistoryTable wallpaperHistoryTable = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
			// The row is deleted by the record's filename and time. Any count of 1 or more counts
			// as success.
			if(wallpaperHistoryTable.delete(wallpaperHistImages.get(position).getPKWhereValues())>=1)
				deleted[0]=true;

		} catch (SQLException e) {
			Log.e(DEBUG_TAG, "onOptionsItemSelected : SQLException",e);
		}
    	
    	return deleted;
    }
    
    @Override
    protected void onPostExecute(boolean[] results) {
        
    	// The toast and list update are skipped if the activity is finishing, but the dialog below
    	// is still dismissed.
    	if(!activity.isFinishing()) {
	    	if(results[0]) {
	    		Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.imageDeleted), Toast.LENGTH_SHORT).show();
	    		// The list is changed only on the UI thread and only after the row is gone, so the
	    		// list and the database stay in step.
	    		wallpaperHistImages.remove(position);
				wallpaperHistAdapter.notifyDataSetChanged();
	    	} else {
	    		Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.imageNotDeleted), Toast.LENGTH_SHORT).show();
	    	}
   	    }
    	
        if (dialog.isShowing()) {
            // Dismiss can throw IllegalArgumentException when the dialog's window is no longer
            // attached; it is logged so that onPostExecute completes.
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                Log.e(DEBUG_TAG, "onPostExecute dialog.dismiss : IllegalArgumentException",e);
            }
        }

    }
	
}
