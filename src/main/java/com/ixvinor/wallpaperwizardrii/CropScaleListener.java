/*
 * Click handler for the scale-crop button. It asks the activity for managed dialog 2 and then
 * starts CropScaleRunnable on a new thread, so the crop work runs off the UI thread.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

class CropScaleListener implements View.OnClickListener {
	
	private final Activity activity;
	private final Uri imageUri;
	private final Dialog dialog;
	
	CropScaleListener(final Activity activity, final Uri imageUri, final Dialog dialog) {
		this.activity = activity;
		this.imageUri = imageUri;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(2);
		// Perform the cropping on a separate thread
		new Thread(new CropScaleRunnable(this, activity, imageUri, dialog)).start();
	}

}
