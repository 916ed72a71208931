package com.ixvinor.wallpaperwizardrii;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridViewImageAdapter
 * 
 * This is our Grid View Adapter, via this object we let the standard android gridview handle processing
 * of our data.
 * 
 * */
public class GridViewImageAdapter extends BaseAdapter {
	
    private static final String DEBUG_TAG = "GridViewImageAdapter";

    //reference to the context or activity that creates it.
    public static Context mContext;
    /**
     * All state is static, so the list, page and cache are shared with GridViewActivity and carry
     * over from one activity instance to the next.
     */
    public static ArrayList<Uri> imageList;
    public static String dirHashKey;
	
    public static int totalGridViews = 0;
    public static int gridViewPosition = 0;
    public static int gridViewCount = 0;
    /**
     * gridViewMin is inclusive, gridViewMax exclusive, and gridViewCount is their difference for
     * the current page.
     */
    public static int gridViewMin = 0;
    public static int gridViewMax = 0;
    
    /**
     * Keys are absolute imageList indexes as decimal strings, e.g. "51".
     */
    public static HashMap<String, Bitmap> cacher = new HashMap<String, Bitmap>();
	
	public GridViewImageAdapter(Context context) {
		//create a reference of our context so we can access some stuff for processing later
		mContext = context;
		
        //cleanup any old images we created for rotation
		MainView.cleanup();
	}

	@Override
	public int getCount() {
		// Only the cells of the current page, at most 48.
		return gridViewCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ImageView imageView;
		
		if (convertView == null) {
			
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(ImageUtil.IMAGE_MAX_SIZE_GV, ImageUtil.IMAGE_MAX_SIZE_GV));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING, ImageUtil.IMAGE_PADDING);                
			
		} else {
			
			imageView = (ImageView) convertView;
			imageView.invalidate(); //force redraw
			
		}
	    
	      //set the placeholder image first
	        try {
	        	// Set first so a reused view does not keep the previous cell's picture when this
	        	// index is not cached yet.
	        	imageView.setImageResource(R.drawable.tmp_image);
	        } catch (OutOfMemoryError e) {
	        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getView : OutOfMemoryError : tmp_image");
	        } catch (NullPointerException ex) {
	        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getView : NullPointerException : tmp_image");
			}

	        
	        if(position <= gridViewCount) {
	        	//now check the cache for this image
		        try {
		        	
		        	//set the cached image for this position
		        	if(cacher.containsKey(Integer.toString(getCachePosition(position)))) {
		        		// Cache keys use the absolute index, not the position on the page.
		        		imageView.setImageBitmap(cacher.get(Integer.toString(getCachePosition(position))));
		        	}
		                     
		            //throws when the image view holds no bitmap, marking a bad image
		            ((BitmapDrawable)imageView.getDrawable()).getBitmap().getHeight();
		            ((BitmapDrawable)imageView.getDrawable()).getBitmap().getWidth();
			        	        
		        } catch (NullPointerException e) {
		        	e.printStackTrace();
		           
			    	try {
			    		imageView.setImageResource(R.drawable.badfile);
			    		imageView.setClickable(false);
			    		
			        } catch (OutOfMemoryError oome) {
			        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getView : OutOfMemoryError : badfile");
			        } catch (NullPointerException npe) {
			        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getView : NullPointerException : badfile");
					}
			    }  
	        }
	        
		return imageView;
	}
	
	
	//gridViewClean
	public static void cleanCacheImages(boolean refresh) {
		
		// true also returns to the first page; both branches empty the cache.
		if(refresh) { //starting for new set of images
			gridViewPosition = 0;
			
			if(cacher != null && !cacher.isEmpty()) {
				cacher.clear(); //clear out the old cache
			}
		} else { //try cleaning with the position still intact of the gridviews.
			if(cacher != null && !cacher.isEmpty()) {
	    		  cacher.clear(); //clear out the old cache
	    	  }
		}
	}
	
	//Calculates from gridviewposition to get the actual position in the array
	public static int getCachePosition(int position) {
		// Page 1, position 3 gives 51; on page 0 the position already is the index.
		int cacheIndex = position;
		if(gridViewPosition != 0) {
			cacheIndex = (gridViewPosition * 48) + position;
		}
		return cacheIndex;
	}
	
	public static void setButtons() {
		
		// Only hides the buttons; nothing here makes them visible again.
		if(totalGridViews == 1) {
			GridViewActivity.btnPrevious.setVisibility(View.INVISIBLE);
			GridViewActivity.btnNext.setVisibility(View.INVISIBLE);
		}
	}
	//This method gets the total number of grid pages of 48 images each
	public static void GetTotalGridViews() {
		
		// Rounds up: 49 images give 2 pages, 48 give 1, and none give 0.
		if(MainView.numberUris % 48 > 0) {
			totalGridViews = MainView.numberUris/48 + 1;
		} else {
			totalGridViews = MainView.numberUris/48;
		}
	}

	/**
	 * Reloads the current page of the activity's grid, e.g. after an image was deleted.
	 */
	public void refreshGridViewAdapater(GridViewActivity activity) {
		activity.new GetGalleryCacheTask().execute();
	}
}
