/*
 * Supplies the grid cells for GalleryActivity.imageList, each a square ImageView of
 * ImageUtil.IMAGE_MAX_SIZE_GV pixels with center crop, padding and a gray background. getView
 * reuses recycled views, tags each with its position, and either starts an
 * ImageThumbnailDecodeTask with a placeholder when no thumbnail is held or sets the image's stored
 * thumbnail directly. Failures are logged; a NullPointerException shows the badfile image and
 * makes the cell unclickable.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.util.concurrent.RejectedExecutionException;


public class GalleryImageAdapter extends BaseAdapter {
	private static final String DEBUG_TAG = GalleryImageAdapter.class.getSimpleName();
	/**
	 * Static and overwritten by each new adapter, so it always holds the most recently passed
	 * context.
	 */
	public static Context mContext;
	public static int IMAGE_MAX_SIZE_GV = 0;
	public static int IMAGE_PADDING = 2; 



	public GalleryImageAdapter(Context c) {
		mContext = c;
		
		// Empty bitmap cache
		MainView.cleanup();
	}




	/**
	 * A null list counts as zero items, so the grid shows empty instead of failing.
	 */
	public int getCount() {
		int count = 0;
		
		// Return number of images in list
		if (GalleryActivity.imageList != null) {
			count = GalleryActivity.imageList.size();
		}
		
		return count;
	}




	public Object getItem(int position) {
		// Return image found at specified index value
		return GalleryActivity.imageList.get(position);
	}




	public long getItemId(int position) {
		// Return index value
		return position;
	}




	// Create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		
		// Layout, scaling, padding and background are set only on new views; recycled ones keep
		// them.
		if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(
            						  new AbsListView.LayoutParams(
            								  	ImageUtil.IMAGE_MAX_SIZE_GV,
            								  	ImageUtil.IMAGE_MAX_SIZE_GV
            								  	)
            						  );

            // Crop image to fill the cell
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set image padding
            imageView.setPadding(2, 2, 2, 2);
            
            // Gray background behind the image
            imageView.setBackgroundColor(Color.GRAY);
            
		} else {
			imageView = (ImageView) convertView;
			imageView.invalidate();
		}
		
		
		try{
			// Set on every call, recycled views included, so the tag always matches the position
			// now shown.
			imageView.setTag(Integer.valueOf(position));
			// Without a thumbnail, decoding runs in a task with tmp_image as placeholder;
			// otherwise the thumbnail already held is used.
			if (GalleryActivity.imageList.get(position).isThumbnailNull() == true) {
				
				new ImageThumbnailDecodeTask(
											position, 
											imageView, 
											R.drawable.tmp_image
											)
												.execute(
													GalleryActivity.imageList.get(position)
												);
			} else {
				
				imageView.setImageBitmap(
								GalleryActivity.imageList.get(position).getSoftReferenceThumbnail(
																  mContext.getApplicationContext(),
																  2
																  )
								);
			}
			
		} catch (RejectedExecutionException e) {
			// execute throws this when its executor takes no more tasks; the view then keeps
			// whatever image it had before.
			Log.e(DEBUG_TAG, "getView : RejectedExecutionException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			// A missing list entry or thumbnail lands here; the cell shows badfile and stops
			// responding to clicks.
			Log.e(DEBUG_TAG, "getView : NullPointerException");
			e.printStackTrace();
			try{
				imageView.setImageResource(R.drawable.badfile);
				imageView.setClickable(false);
			} catch (OutOfMemoryError oome) {
				Log.e(DEBUG_TAG, "getView : OutOfMemoryError : badfile");
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "getView : NullPointerException : badfile");
			}
		} catch (FileNotFoundException e) {
			// Thrown by the thumbnail calls above; the failure is logged and the view returned as
			// it is.
			Log.e(DEBUG_TAG, "getView : FileNotFoundException");
			e.printStackTrace();
		}


		return imageView;
	}
}
