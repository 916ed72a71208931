/*
 * Shares a bitmap through the system chooser. doInBackground saves it under the fixed name
 * "tmp_share_image". onPostExecute decodes the saved file back into a bitmap, inserts it into
 * MediaStore and sends the returned content uri in an ACTION_SEND intent. The decode and insert
 * run on the UI thread.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

public class TaskShareImage extends AsyncTask<Void, Void, String> {
	
	private static final String DEBUG_TAG = TaskShareImage.class.getSimpleName();
	
	private Activity activity;
	private ProgressDialog dialog;
	private Bitmap bitmap; 
	private boolean fileSaved = false;
	
	public TaskShareImage(Activity activity, Bitmap bitmap) {
		this.activity=activity;
		this.bitmap = bitmap;
		dialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute() {
		if(!activity.isFinishing()) {
			dialog.setMessage(activity.getResources().getString(R.string.Share));
			dialog.show();
		}
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// onPostExecute treats the returned string as a file path, and null means the save failed.
		return ImageUtil.saveImage(bitmap, activity, "tmp_share_image");
	}

	@Override
	protected void onPostExecute(String result) {
		if(!activity.isFinishing()){
			// insertImage gives null when the MediaStore refuses the picture: a failed share
			String imgcapPath = null;
			if(result != null) {
				Bitmap imgFileBmp = BitmapFactory.decodeFile(Uri.parse("file://" + result).getPath());			
				// The saved path doubles as the MediaStore title and as the share subject below.
				imgcapPath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imgFileBmp, result, "shared" );				
			}
			if(imgcapPath != null) {
				Uri imgUri = Uri.parse(imgcapPath);
				Intent sharingIntent = new Intent();
				sharingIntent.setAction(Intent.ACTION_SEND);
				// FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content uri
				// placed in EXTRA_STREAM.
				sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, result);
				sharingIntent.setType("image/*");
				sharingIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
				// success
				fileSaved = true;
				// fileSaved is already true here, so it stays true even if starting the chooser
				// throws.
				try {
					activity.startActivity(Intent.createChooser(sharingIntent,activity.getResources().getString(R.string.ShareWith)));
				} catch(Exception e){
					Log.e(DEBUG_TAG, "shareFilename : Exception",e);
				}
			}else{
				// Reached when either saveImage or insertImage returned null.
				Toast.makeText(activity, activity.getResources().getString(R.string.InternalError), Toast.LENGTH_SHORT).show();
			}				
		}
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
