package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.util.HashMap;

/**
 * Shows imageList as pages of 48 thumbnails. Tapping one finishes with newIndexPosition, the
 * absolute index into imageList, and with dirHashKey.
 */
public class GridViewActivity extends Activity
{
	private static final String DEBUG_TAG = "GridViewActivity";

	/**
	 * Static so the background task can decode thumbnails with this activity as context.
	 */
	private static Activity thisActivity = null;
	
	private GridView gridview = null;
	private static int currentIndex = 0;
	private GridViewImageAdapter imageAdapter = null;
	
	public static Button btnNext = null;
	public static Button btnPrevious = null;
	
	private static boolean onItemClick = false;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		thisActivity = this;
		
	    // The flag is static and outlives the previous instance, so it is reset here. Otherwise
	    // finish() could return a result without a tap.
	    onItemClick = false;

	    super.onCreate(savedInstanceState);
	    
	    //no title bar
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		this.setContentView(R.layout.gridviewactivity);
		
		//hide the system status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		gridview = (GridView) findViewById(R.id.ivGridView);
		
		imageAdapter = new GridViewImageAdapter(GridViewActivity.this);   
		
		//load the thumbnails of the current page
		new GetGalleryCacheTask().execute();
		
		// The task started above delivers progress on the main thread only after onCreate returns,
		// so the adapter is set before the first update.
		gridview.setAdapter(imageAdapter);		
 		
        // on selecting a single grid item
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            // Position is relative to the current page: page 2, position 5 gives index 101.
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {
            	//position is 0 zero based, the length is 1 based
            	currentIndex = GridViewImageAdapter.getCachePosition(position);

            	onItemClick = true;
            	finish();
            }
        }); 
        
        ///A dynamic way of doing this
        final int WIDTH = this.getResources().getDisplayMetrics().widthPixels;
        final int SET_LENGTH = 2; //previous and next for paging
        // The two buttons share the width: 480 pixels gives 240 each.
        final int displayWidth = WIDTH / SET_LENGTH;
        
        btnPrevious = (Button) findViewById(R.id.btnGVPrevious);
        btnPrevious.setWidth(displayWidth);
        
        btnPrevious.setOnClickListener(new View.OnClickListener() {        	
        	@Override
        	public void onClick(View v) {
				
				// Dialog 8 is the "Loading Images" dialog built in onCreateDialog.
				showDialog(StaticConfig.ID_DIALOG_GETIMAGES);
			
		  		runOnUiThread(new Runnable() {
		  			@Override
		  			public void run() {
	            	
						// Wraps from the first page to the last.
						if(imageAdapter.gridViewPosition == 0) {
							imageAdapter.gridViewPosition = imageAdapter.totalGridViews - 1;
						} else {
							imageAdapter.gridViewPosition--;
						}
						
						new GetGalleryCacheTask().execute();

		    			try {
		    				// dismissDialog throws IllegalArgumentException when no dialog with
		    				// this id is shown; that is only logged.
		    				dismissDialog(StaticConfig.ID_DIALOG_GETIMAGES);
		    			} catch (IllegalArgumentException iae) {
		    				iae.printStackTrace();
		    			}
		  	         }
		  	    });
	  		
	  			imageAdapter.setButtons();
	  			//refresh the grid for the new page
	  			GridViewActivity.this.imageAdapter.notifyDataSetChanged();
	  		}
        });
        
        btnNext = (Button) findViewById(R.id.btnGVNext);
        btnNext.setWidth(displayWidth);
        btnNext.setOnClickListener(new View.OnClickListener() {        	
		
			@Override
			public void onClick(View v) {
				
				showDialog(StaticConfig.ID_DIALOG_GETIMAGES);
			
		  		runOnUiThread(new Runnable() {
		  			@Override
		  			public void run() {

						// Wraps from the last page back to the first.
						if(imageAdapter.gridViewPosition == imageAdapter.totalGridViews - 1) {
							imageAdapter.gridViewPosition = 0;
						} else {
							imageAdapter.gridViewPosition++;
						}
						
						new GetGalleryCacheTask().execute();

		    			try {
		    				dismissDialog(StaticConfig.ID_DIALOG_GETIMAGES);
		    			} catch (IllegalArgumentException iae) {
		    				iae.printStackTrace();
		    			}
		  	         }
		  	    });
		  		
		  		imageAdapter.setButtons();
		  		//refresh the grid for the new page
		  		GridViewActivity.this.imageAdapter.notifyDataSetChanged();
			}
        });									
        
        //hide the paging buttons when there is only one page
	  	imageAdapter.setButtons();
   }

   	/**
   	 * Id 8 is used for paging and id 9 for expanding; any other id gets a dialog with no message.
   	 */
   	@Override
   	protected ProgressDialog onCreateDialog(int id) {
   		
		//The context parameter is required for this Dialog.
		ProgressDialog loadingDialog = new ProgressDialog(this);
		//The message to be displayed, indeterminate and cancelable
		if(id == StaticConfig.ID_DIALOG_GETIMAGES) {
			loadingDialog.setMessage("Loading Images ...");
			loadingDialog.setIndeterminate(true); 		
			loadingDialog.setCancelable(true); 
		} else if (id == StaticConfig.ID_DIALOG_GETGRID ){
			loadingDialog.setMessage("Expanding gallery selection ...");
			loadingDialog.setIndeterminate(true); 		
			loadingDialog.setCancelable(true); 
		}
		return loadingDialog;
   }
   

   /**
    * async task to load the image list for the gridviews
    * */
   class GetGalleryCacheTask extends AsyncTask<Void, HashMap<String, Bitmap> , Integer> {
	    
	     @Override
	     protected void onPreExecute() {
	    	 // The cache is read and filled on the main thread, so it is emptied there too.
	    	 if(imageAdapter.cacher != null && !imageAdapter.cacher.isEmpty()) {
	    		 imageAdapter.cacher.clear();
	    	 }
	     }

	     /**
	      * Rebuilds the cache for the current page. The page count is size / 48 rounded up, so 100
	      * images give 3 pages. A page runs from gridViewMin inclusive to gridViewMax exclusive,
	      * so page 2 of 100 covers 96 to 100 with gridViewCount 4. Each thumbnail is published
	      * alone, keyed by its absolute index, so cells fill in as they decode.
	      */
	     @Override
	     protected Integer doInBackground(Void... unused) {
	       	      
	    	 Integer isOK = 1;
	    	 int i = 0;
	    	 
	    	  try {
		    		  
	    		  //get the total number of gridviews per selection
	    		  if(GridViewImageAdapter.imageList.size() % 48 > 0) {
	    			  imageAdapter.totalGridViews = GridViewImageAdapter.imageList.size()/48 + 1;
	    		  } else {
	    			  imageAdapter.totalGridViews = GridViewImageAdapter.imageList.size()/48;
	    		  }
	    		  
					  //get the first index of the current page
					  imageAdapter.gridViewMin = imageAdapter.gridViewPosition * 48;
		    		  
					  //the case with just one gridview or the last gridview
					  if(imageAdapter.totalGridViews == 1) {
						  // With a single page, any leftover position from an earlier list is
						  // dropped.
						  imageAdapter.gridViewPosition = 0; //reinitializing the position
						  imageAdapter.gridViewMin = 0;
						  imageAdapter.gridViewMax = GridViewImageAdapter.imageList.size();
						  imageAdapter.gridViewCount = GridViewImageAdapter.imageList.size();
					  } else {
						  
						  imageAdapter.gridViewMax = imageAdapter.gridViewMin + 48;
						  imageAdapter.gridViewCount = 48;
						  if(imageAdapter.gridViewMax > GridViewImageAdapter.imageList.size() ) {
							  imageAdapter.gridViewMax = GridViewImageAdapter.imageList.size();
							  imageAdapter.gridViewCount = GridViewImageAdapter.imageList.size() - (48 * imageAdapter.gridViewPosition);
						  }
					  }
					    		  
			    	  //load the images of the current page
			    	  for(i = imageAdapter.gridViewMin; i < imageAdapter.gridViewMax; i++) {
			    		  
			    		  // A failure on one image is logged and leaves no cache entry for that
			    		  // index; the rest of the page still loads.
			    		  try {
			    			  
			    			  //put it on a new hashmap so we can publish this to the cache
			    			  HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
							  
			    			  cache.put(Integer.toString(i), ImageUtil.decodeUriForGridView(GridViewImageAdapter.imageList.get(i), thisActivity));
			    			  
		    				  publishProgress(cache);
		    				  
							} catch (NullPointerException n) {
								//Sometimes it happens when files on system are deleted externally
								Log.e(DEBUG_TAG, "+++++ TWISTED +++++ doInBackground : Odd NullPointerException");
								n.printStackTrace();
							} catch (IndexOutOfBoundsException iob) {
		    					//Sometimes it happens when files on system are deleted externally
								Log.e(DEBUG_TAG, "+++++ TWISTED +++++ doInBackground : Odd Index out of bounds exception");
								iob.printStackTrace();
		    				} catch (Exception ex) {
								Log.e(DEBUG_TAG, "+++++ TWISTED +++++ doInBackground : Odd Exception");
								ex.printStackTrace();
							} 
			    		  }
			    	  
	    	  } catch (RuntimeException re) {
	    		  Log.e(DEBUG_TAG, "+++++ TWISTED +++++ doInBackground : RuntimeException");
	    		  // Makes onPostExecute close the activity.
	    		  isOK = 0;
	    	  }

	    	  return isOK;
	     }
	     
	    @Override
	    protected void onProgressUpdate(HashMap<String, Bitmap>... value) {

	     	// Runs on the main thread, merging the one-entry map into the shared cache.
	     	imageAdapter.cacher.putAll(value[0]);
	     	
	     	imageAdapter.notifyDataSetChanged();

		} 
	     
	     @Override
	     protected void onPostExecute(Integer isOK) {
	    	 if(isOK == 0) {
	    		 GridViewActivity.this.finish();
	    	 }
	    	 
	       	imageAdapter.notifyDataSetChanged();
	     }
   }
   
   @Override
   protected void onResume() {
   	imageAdapter.notifyDataSetChanged();
   	super.onResume();
   }
   
   //return the selected index to the caller
   @Override
   public void finish() {
       // The result is set only after a thumbnail tap; leaving any other way returns no data.
       if (onItemClick) {
               Intent returnIntent = new Intent();
               returnIntent.putExtra("newIndexPosition", currentIndex);
               returnIntent.putExtra("dirHashKey", imageAdapter.dirHashKey);
               setResult(RESULT_OK,returnIntent);
       }
       super.finish();
  }
}
