/*
 * Saves a bitmap under the given filename on a background thread while a progress dialog is shown.
 * It then toasts the string ImageUtil.saveImage returned, or an error message when that was null.
 * isFileSaved reports success, but only once onPostExecute has run.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

public class TaskSaveImage extends AsyncTask<Void, Void, String> {

	private static final String DEBUG_TAG = TaskSaveImage.class.getSimpleName();
	
	private Activity activity;
	private ProgressDialog dialog;
	private Bitmap bitmap;
	private String filename;
	private boolean fileSaved = false;
	
	public TaskSaveImage(Activity activity, Bitmap bitmap, String filename) {
		this.activity=activity;
		this.bitmap = bitmap;
		this.filename = filename;
		dialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute() {
		if(!activity.isFinishing()){
			dialog.setMessage(activity.getResources().getString(R.string.save));
			dialog.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return ImageUtil.saveImage(bitmap, activity, filename);
	}

	@Override
	protected void onPostExecute(String result) {
		if(!activity.isFinishing()){
			if(result != null) {
				// The flag is set only when the activity is not finishing, so a save that succeeds
				// after the activity begins finishing still leaves isFileSaved false.
				fileSaved = true;
				Toast.makeText(activity, result, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(activity, activity.getResources().getString(R.string.InternalError), Toast.LENGTH_SHORT).show();
			}				
		}
		// The dismiss runs even for a finishing activity, and an IllegalArgumentException from it
		// is logged instead of thrown.
		if (dialog.isShowing()) {
			try{
				dialog.dismiss();
			}catch(final IllegalArgumentException e) {
				Log.e(DEBUG_TAG,"onPostExecute dialog.dismiss : IllegalArgumentException");
			}
		}
		
	}

	public boolean isFileSaved() {
		return fileSaved;
	}
	
}
