/*
 * Loads one image's thumbnail on a background thread for an ImageView, showing a placeholder
 * resource meanwhile. The view's tag must already hold the Integer position it is bound to. The
 * result is applied only if the tag still equals the position this task was created with, so a
 * view rebound to another position keeps its newer content.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

public class ImageThumbnailDecodeTask extends AsyncTask<Image, Void, Bitmap> {

	private int position;
	private ImageView imageView;
	private int resourceDrawable;
	private Context context;
	private static final String DEBUG_TAG = ImageThumbnailDecodeTask.class.getSimpleName();

	public ImageThumbnailDecodeTask(int position, ImageView imageView, int resourceDrawable) {
		this.position = position;
		this.imageView = imageView;
		this.resourceDrawable = resourceDrawable;
		this.context = imageView.getContext();
	}

	@Override
	protected void onPreExecute() {
		imageView.setImageResource(resourceDrawable);
	}

	@Override
	protected Bitmap doInBackground(Image... images) {
		Bitmap bitmap = null;
		try {
			// Above 160 the overload taking 200 and RGB_565 is used, and at 160 or below the
			// context overload; a null result becomes the badfile image.
			if (ImageUtil.IMAGE_MAX_SIZE_GV > 160) {
				bitmap = images[0].getSoftReferenceThumbnail(200, Bitmap.Config.RGB_565);				
			} else {
				bitmap = images[0].getSoftReferenceThumbnail(context, 2);
			}
			if (bitmap == null) {
				bitmap = ImageUtil.decodeResourceForGridView(context.getResources(), R.drawable.badfile);  
			}
		} catch (IndexOutOfBoundsException e) {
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
		final int forPosition = (Integer) imageView.getTag();
		if (forPosition == position) {
			imageView.setImageBitmap(bitmap);
		}
	}

}
