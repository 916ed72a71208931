/*
 * Renders a preview of the chosen wallpaper layout on a background thread and shows a progress
 * dialog while it works. The wallpaperType code picks the ImageUtil transform in doInBackground,
 * is recorded in WallpaperUtil.wallpaperType there, and picks the caption in onPostExecute. A
 * successful result is saved to a file, and the first element of the input URI array is replaced
 * with that file's URI.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.WallpaperUtil;

public class TaskSetPreviewWallpaper extends AsyncTask<Uri, Void, Bitmap> {
	private static final String DEBUG_TAG = TaskSetPreviewWallpaper.class.getSimpleName();
	private Activity activity;
	private int wallpaperType = 0;
	private ImageView imageView;
	private TextView previewTextView;
	private ProgressDialog dialog;
	
	public TaskSetPreviewWallpaper(ImageView imageView, TextView previewTextView, Activity activity, int wallpaperType) {
	    this.activity = activity;
	    this.imageView = imageView;
	    this.wallpaperType = wallpaperType;
	    this.previewTextView = previewTextView;
	    // The progress dialog is created here but shown only in onPreExecute, with the preview
	    // message.
	    dialog = new ProgressDialog(activity);
	}

	@Override
	protected void onPreExecute() {
	    // A placeholder image stays in the view until onPostExecute replaces it.
	    imageView.setImageResource(R.drawable.tmp_image);
	    dialog.setMessage(activity.getResources().getString(R.string.preview));
	    dialog.show();
	}

	@Override
	protected Bitmap doInBackground(Uri... inputUris) {
		Bitmap bitmap = null;		
		// At least one URI must be passed even for code 11, because element 0 is written after a
		// successful render. Codes outside 7 to 11 leave the bitmap null, so nothing is saved and
		// WallpaperUtil.wallpaperType keeps its previous value.
		switch (wallpaperType) {		
			case 7:
				bitmap = ImageUtil.exact(activity, inputUris[0], false);
				WallpaperUtil.wallpaperType = 7;
				break;
			case 8:
				bitmap = ImageUtil.scale(activity, inputUris[0], false);
				WallpaperUtil.wallpaperType = 8;
				break;
			case 9:
				bitmap = ImageUtil.stretchLandscape(activity, inputUris[0], false);
				WallpaperUtil.wallpaperType = 9;
				break;
			case 10:
				bitmap = ImageUtil.stretchPortrait(activity, inputUris[0], false);
				WallpaperUtil.wallpaperType = 10;
				break;
			case 11:
				bitmap = ImageUtil.solidColor(activity);
				WallpaperUtil.wallpaperType = 11;
				break;
			default:
				break;
		}
		if (bitmap != null) {
			String filename = ImageUtil.saveImage(bitmap, activity, "processed_image.png");
			inputUris[0]= Uri.parse("file://" + filename);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null result clears the view, so the placeholder does not remain after a failed or
		// unknown type.
		imageView.setImageBitmap(bitmap);
		try {
			// The highlight colour is set for any code, but caption text only for codes 7 to 11;
			// other codes keep the previous text in the new colour.
			previewTextView.setTextColor(Color.parseColor("#00B1FF"));
			switch (wallpaperType) {			
				case 7:
					previewTextView.setText(activity.getResources().getString(R.string.Exact));
					break;
				case 8:
					previewTextView.setText(activity.getResources().getString(R.string.Scale));
					break;
				case 9:
					previewTextView.setText(activity.getResources().getString(R.string.StretchLandscape));
					break;
				case 10:
					previewTextView.setText(activity.getResources().getString(R.string.StretchPortrait));
					break;
				case 11:
					previewTextView.setText(activity.getResources().getString(R.string.SolidColor));
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onPostExecute : NullPointerException");
			e.printStackTrace();
		}
		// The dialog is dismissed only while it is still showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}	
}
