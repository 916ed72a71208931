/*
 * Background job started by CropLandscapeListener. It calls ImageUtil.cropLandscape with the
 * activity, the image URI and the fixed argument "save". Only after that call returns does it
 * dismiss the dialog it was handed.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;

import com.ixvinor.util.ImageUtil;

class CropLandscapeRunnable implements Runnable {
	
    final CropLandscapeListener listener;
    private final Activity activity;
    private final Uri imageUri;
    private final Dialog dialog;
    
    CropLandscapeRunnable(CropLandscapeListener listener, final Activity activity, final Uri imageUri, final Dialog dialog) {
    	this.listener = listener;
    	this.activity = activity;
    	this.imageUri = imageUri;
    	this.dialog = dialog;
    }

    @Override
    public void run() {
		ImageUtil.cropLandscape(activity, imageUri, "save");
		dialog.dismiss();
    }
}
