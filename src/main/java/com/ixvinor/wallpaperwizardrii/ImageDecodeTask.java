/*
 * Decodes one grid cell's Image to a Bitmap on a background thread, showing a placeholder first.
 * The result is cached and shown only if the ImageView still carries the same position. The cache
 * map is shared with the caller and keyed by the position as a decimal string.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.util.HashMap;

public class ImageDecodeTask extends AsyncTask<Image, Void, Bitmap> {
	private static final String DEBUG_TAG = "ImageDecodeTask";
	
	private HashMap<String, Bitmap> cacher;
	private ImageView imageView;
	private int position;
	private Context context;
	
	/**
	 * The view's context is used to decode resources, and it must be an Activity when the
	 * thumbnail branch runs.
	 */
	public ImageDecodeTask(int position,ImageView imageView,HashMap<String, Bitmap> cacher){
		this.position=position;
		this.imageView=imageView;
		this.cacher=cacher;
		this.context=imageView.getContext();
	}
	@Override
	protected void onPreExecute(){
	      imageView.setImageResource(R.drawable.tmp_image);
	}
	@Override
	protected Bitmap doInBackground(Image...images) {
				Bitmap tmp_bitmap = null;
				try{
					// Above 160 the image is decoded in RGB_565; at 160 or below the thumbnail
					// call is used instead.
					if(ImageUtil.IMAGE_MAX_SIZE_GV>160){
						tmp_bitmap =images[0].getSoftReferenceImage(200, Bitmap.Config.RGB_565);
					}
					else{
						tmp_bitmap=images[0].getSoftReferenceThumbnail((Activity)context, 2);
					}
					if(tmp_bitmap==null){
						tmp_bitmap=ImageUtil.decodeResourceForGridView(context.getResources(), R.drawable.badfile);
					}
	
				}
				catch(FileNotFoundException e){
					tmp_bitmap=ImageUtil.decodeResourceForGridView(context.getResources(), R.drawable.nofile);
					Log.e(DEBUG_TAG, "doInBackground : FileNotFoundException");
					e.printStackTrace();
				}
				catch(IndexOutOfBoundsException e){
					Log.e(DEBUG_TAG, "doInBackground : IndexOutOfBoundsException");
					e.printStackTrace();
				}
				catch(Exception e){
					Log.e(DEBUG_TAG, "doInBackground : FileNotFoundException");
					e.printStackTrace();
				}	
		return tmp_bitmap;
	}
	@Override
    protected void onPostExecute(Bitmap image){
        // The tag must hold an Integer; if a recycled view now has another position, the result is
        // dropped.
        int pos = (Integer) imageView.getTag();
        if (pos == this.position) {
            if (!cacher.containsKey(Integer.toString(position))) {
                cacher.put(Integer.toString(position), image);
            }
            imageView.setImageBitmap(image);
        }
    }
}
