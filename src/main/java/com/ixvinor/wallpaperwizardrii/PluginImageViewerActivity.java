package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvinor.util.Util;

/**
 *
 * Plugin Image Viewer Activity Class.
 * This is the main viewer screen activity
 * 
 *
 */
public class PluginImageViewerActivity extends Activity
{
	
	private static final String DEBUG_TAG = "PluginImageViewerActivity";
	
	private WallpaperManager wallpaperManager = null;
	
	private PackageManager packageManager = null;
	
	// Used for Dialog
	private Activity thisActivity = null;
	
	private Display display = null;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // These mode flags are shared statics, and onResume sets them again each time the activity
        // returns.
        PluginMainView.plugin = true;
        DirMainView.dir = false;
        
        try
        {
        	packageManager = getPackageManager();
        	thisActivity = this;
        	
        	// Turn off the title of the application
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		        	
			// requestWindowFeature above must stay before this call.
			setContentView(R.layout.pluginimagevieweractivity);
			 
			// Clean cacheImages
			PluginGridViewImageAdapter.cleanCacheImages();
			
			// Make the application full screen
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
		    display = getWindowManager().getDefaultDisplay();
		    
		    // Used to set the desired wallpaper dimensions
        	wallpaperManager = WallpaperManager.getInstance(this);
        	
			// Set the info for the wallpaper
        	PluginWallpaperUtil.origWPWidth = display.getWidth() * 2;
			// The scrollable wallpaper is twice the display width. A 480 x 800 display gives 960 x
			// 800, and the no-scroll size is 480 x 800. The doubled width also becomes
			// ImageUtil.IMAGE_MAX_SIZE.
			PluginWallpaperUtil.origWPHeight = display.getHeight();
			PluginWallpaperUtil.displayWPWidth = display.getWidth();
			PluginWallpaperUtil.displayWPHeight = display.getHeight();
			
			// Set the max image size
			ImageUtil.IMAGE_MAX_SIZE = PluginWallpaperUtil.origWPWidth;
			
			final int width = getResources().getDisplayMetrics().widthPixels;
			
			// Each button gets a third of the screen width, e.g. 160 px on a 480 px screen.
			final int btnWidth = width / 3;
			
			final int height = getResources().getDisplayMetrics().heightPixels;
			
			// Get the image height
            PluginMainView.imageHeight = MainView.getHeight(height, thisActivity);
			
			// Our relative layout holding our ImageView
			PluginMainView.rl = (RelativeLayout)findViewById(R.id.aaRLayout);
			PluginMainView.rl.setMinimumHeight(PluginMainView.imageHeight);
				
					
			// Our main ImageView
			PluginMainView.iv = (ImageView)findViewById(R.id.aaimgView);
			PluginMainView.iv.setMaxHeight(PluginMainView.imageHeight);
			PluginMainView.iv.setMinimumHeight(PluginMainView.imageHeight);
					
			
			// Must follow the iv and rl lookups, since it loads the first image into them. The
			// buttons are bound only after this call, which is why setImageInImageView checks
			// btnWallpaper for null.
			getOtherAppResources();
			
			ImageUtil.getGridViewImageViewWidth(this);
			
			// Buttons
			
			// Set Wallpaper button
			PluginMainView.btnWallpaper = (Button)findViewById(R.id.aabtnSetWallpaper);
			PluginMainView.btnWallpaper.setWidth(btnWidth);
			PluginMainView.btnWallpaper.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					// Check to make sure there are images in the folder
					if (PluginMainView.imagesAvailable() && !PluginMainView.badImage())
					{
						// Opens the set-wallpaper dialog for the id at currentImageIndex. A bad or
						// missing image shows a toast instead.
						PluginWallpaperUtil.createSetWallpaperDialog(thisActivity, wallpaperManager, display, 
								PluginMainView.pluginResIDs[PluginMainView.currentImageIndex]).show();
					}
					else if (PluginMainView.badImage())
		 			{
		 				Toast.makeText(getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
		 			}
					else // No images available
					{
						Toast.makeText(getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
					}
					
				}// End (onClick())
				
			});// End (onClickListener())
			
			// Next Button
			PluginMainView.btnNext = (Button)findViewById(R.id.aabtnNext);
			PluginMainView.btnNext.setWidth(btnWidth);
			PluginMainView.btnNext.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					PluginMainView.nextImage(thisActivity);
					
				}// End (onClick())
				
			});// End (onClickListener())
	        
			// Previous Button
			PluginMainView.btnPrevious = (Button)findViewById(R.id.aabtnPrevious);
			PluginMainView.btnPrevious.setWidth(btnWidth);
			PluginMainView.btnPrevious.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					PluginMainView.previousImage(thisActivity);
			        
				}// End (onClick())
				
			});// End (onClickListener())
			
			
			// Expand Button
			PluginMainView.btnExpandAll = (Button)findViewById(R.id.aabtnExpand);
			PluginMainView.btnExpandAll.setWidth(btnWidth);
			PluginMainView.btnExpandAll.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v)
				{
					// Expand all images dialog
					showDialog(StaticConfig.ID_DIALOG_CALL_GRIDVIEW);

					// The cache fill runs off the UI thread so dialog 3 can appear while
					// thumbnails decode. onActivityResult handles request code 5.
					new Thread(new Runnable()
					{
						
						@Override
						public void run()
						{
							try
							{
								// Fill the image cache
								PluginGridViewImageAdapter.getCacheImages(thisActivity);
								
								Intent pluginGridViewActivityIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.AA_GRIDVIEW");
								
								// These extra keys must match what PluginGridViewActivity.onCreate
								// reads.
								pluginGridViewActivityIntent.putExtra("intResIDs", PluginMainView.pluginResIDs);
 		    			        pluginGridViewActivityIntent.putExtra("packageName" , PluginMainView.pluginPackageName);
 		    			        startActivityForResult(pluginGridViewActivityIntent, StaticConfig.REQUEST_AA_GRIDVIEW);
							}
							catch (final RuntimeException e)
				            {
								Log.e(DEBUG_TAG, "Unknown - RuntimeException");
				    			e.printStackTrace();
				            }
				
							try
							{
								// dismissDialog throws IllegalArgumentException if dialog 3 was
								// never shown. It is swallowed so the thread ends quietly.
								dismissDialog(StaticConfig.ID_DIALOG_CALL_GRIDVIEW);
							}
							catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}
							
						}// End (run())
						
					}).start();// End (Thread)
					
				}// End (onClick())
				
			});//End (onClickListener())
			
			// The gesture detector/listener
	        MyGestureDetector.gestureDetector = new GestureDetector(new MyGestureDetector(thisActivity));
	        MyGestureDetector.gestureListener = new View.OnTouchListener() 
	        {
	             public boolean onTouch(View v, MotionEvent event) 
	             {
	                  boolean stopPropagationEvent = false;
	                             
	                  // True consumes the event when a gesture is recognized. False lets the long
	                  // click on the image still fire.
	                  if (MyGestureDetector.gestureDetector.onTouchEvent(event)) 
	                  {
	                       // Consume the event
	                	   stopPropagationEvent = true;
	                  }
	                  else
	                  {
	                	  stopPropagationEvent = false;
	                  }
	                  
	                  return stopPropagationEvent;
	             }
	          };// end (gestureListener)
			
			// Set the on touch listener for fling
			PluginMainView.iv.setOnTouchListener(MyGestureDetector.gestureListener);
			
	        // Long click listener
	        PluginMainView.iv.setLongClickable(true);
	        PluginMainView.iv.setOnLongClickListener(new View.OnLongClickListener()
	        {
				
				@Override
				public boolean onLongClick(View v)
				{
					// Check to make sure there are images in the folder
		 			if (PluginMainView.imagesAvailable() && !PluginMainView.badImage())
		 			{
	 		    		PluginWallpaperUtil.createSetWallpaperDialog(thisActivity, wallpaperManager, display,
	 		    				PluginMainView.pluginResIDs[PluginMainView.currentImageIndex]).show();
		 			}
		 			else if (PluginMainView.badImage())
		 			{
		 				Toast.makeText(getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
		 			}
		 			else // No images available
					{
						Toast.makeText(getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
					}
					
					// Returning true consumes the long press.
					return true;
				}
			});
	        
        }
        catch (OutOfMemoryError e)
        {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ OutOfMemoryError");
        	e.printStackTrace();
        }
        catch (IndexOutOfBoundsException e)
        {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IndexOutOfBoundsException");
        	e.printStackTrace();
        }
        catch (ActivityNotFoundException e)
		{
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ActivityNotFoundException");
			e.printStackTrace();
		}
        catch (NullPointerException e)
		{
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ NullPointerException");
			e.printStackTrace();
		}
        catch (RuntimeException e)
        {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ RuntimeException");
			e.printStackTrace();
		}
        catch (Exception e)
        {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exception");
			e.printStackTrace();
		}
        
    }// End (onCreate())
    
    @Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data)
	{
		// Both request codes only toast on cancel. A back press in the grid lands here with code
		// 5.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			switch (requestCode)
			{
				case StaticConfig.REQUEST_CROP_IMAGE: // Canceled
			
				Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
					
				break;
				
				case StaticConfig.REQUEST_AA_GRIDVIEW: // Canceled
				
				Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
					
				break;
			}// End (switch)
			
		}// End (resultCode == Activity.RESULT_CANCELED)
	
	    else if (resultCode == Activity.RESULT_OK)
	    {
	    	
	    	switch (requestCode)
	    	{
	    		case StaticConfig.REQUEST_CROP_IMAGE:
	    	    	// When code 4 succeeds, dialog 1 is shown and then dismissed from a worker
	    	    	// thread. finish() then sends the user home.
	    	    	showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);

					// Start a new thread to set wallpaper in the back ground
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
							}
							catch (IllegalArgumentException e)
							{
								e.printStackTrace();
							}
							
							//If the cropping application is set as the 
							// upper most level then we should return to 
							// the home screen
							finish();
							
						}// End (run())

					}).start();// End (Thread)
					
				break;
				
				case StaticConfig.REQUEST_AA_GRIDVIEW:

				    // Get the data from the Intent
				    
				Bundle extras = data.getExtras();
				
				// Only the grid's item click returns RESULT_OK, and it always carries
				// newIndexPosition. getInt yields 0 if the key is absent.
				if (extras != null)
				{
					PluginMainView.currentImageIndex = extras.getInt("newIndexPosition");
					
				}// End (extras != null)
					
				break;
				
	    	}// End (switch)
	    	
	    }// End (resultCode == Activity.RESULT_OK)
	
	}// End (onActivityResult())

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean return_value;
		
		switch (item.getItemId())
		{	
			// Menu Item (exit) from bar menu
			case R.id.exit:
				
				finish();
				
				return_value = true;
			
			break;
			
			// Menu item (scrollable) to change scrollable wallpaper setting
			case R.id.scrollable:
				
			// Suggests the doubled width for a scrolling wallpaper, then leaves for the home
			// screen.
			wallpaperManager.suggestDesiredDimensions(PluginWallpaperUtil.origWPWidth, PluginWallpaperUtil.origWPHeight);
			
			finish();
			
			return_value = true;
			
			break;
			
			// Menu item (no scroll)
			case R.id.no_scroll:
				
				// Suggests the plain display size so the wallpaper does not scroll.
				wallpaperManager.suggestDesiredDimensions(PluginWallpaperUtil.displayWPWidth, PluginWallpaperUtil.displayWPHeight);
				
				finish();
				
				return_value = true;
			
			break;
			
			default:
			
			return_value = super.onOptionsItemSelected(item);
			
			break;
			
		}// End (switch)
		
		return return_value;
		
	}// End (onOptionsItemSelected())
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = false;
        try
        {
        	// gestureDetector is static and set in onCreate. Before that, or if setup failed, the
        	// NullPointerException is caught and the touch is not consumed.
        	if (MyGestureDetector.gestureDetector.onTouchEvent(event))
        		result = true;
        }
        catch (NullPointerException e)
        {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onTouchEvent : NullPointerException");
			e.printStackTrace();
        }

		return result;
        
        
	}// End (onTouchEvent())
	
	@Override
	protected ProgressDialog onCreateDialog(int id)
	{
		// Ids 1, 2 and 3 get an indeterminate, cancelable dialog. Any other id gets a dialog with
		// no message.
		ProgressDialog loadingDialog = new ProgressDialog(this);
		
		if (id == StaticConfig.ID_DIALOG_SETWALLPAPER) // Set wallpaper
		{
			loadingDialog.setMessage(getString(R.string.wallpaper));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		else if (id == StaticConfig.ID_DIALOG_CALL_CROP) // Crop image
		{
			loadingDialog.setMessage("Loading Crop ...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		else if (id == StaticConfig.ID_DIALOG_CALL_GRIDVIEW) // Expand all images
		{
			loadingDialog.setMessage("Expand all images ...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		
		return loadingDialog;
	}// End (onCreateDialog())
	
	/**
	 * Never calls super.finish(). It empties the thumbnail cache and starts the home activity
	 * instead. Exit, both scroll settings and a finished wallpaper set all end here.
	 */
	@Override
	public void finish()
	{
		// Clean cacheImages
		PluginGridViewImageAdapter.cleanCacheImages();
		
		// Go back to the home screen
		Util.startHomeActivity(thisActivity);
	}
	
	@Override
	protected void onResume()
	{
		// Reasserts plugin mode each time the activity comes to the front.
		PluginMainView.plugin = true;
		DirMainView.dir = false;
		
		super.onResume();
	}
	
	@Override
    protected void onStop()
    {
        // Clean up all data
        PluginMainView.cleanup();
        
		super.onStop();
	}
	
	private boolean getOtherAppResources()
	{
			Intent intentStartedActivity = getIntent();
			
			// Images load only when the activity was started with the SET_WALLPAPER action. Any
			// other action only logs.
			if (intentStartedActivity.getAction().equals("com.ixvinor.wallpaperwizardrii.action.SET_WALLPAPER"))
			{
				
				// Get the data from the activity that started up this activity
				Bundle extras = intentStartedActivity.getExtras();
				
				if (extras != null)
				{
					// Get the drawbale id list
					PluginMainView.pluginResIDs = extras.getIntArray("intResIDs");
					
					// Check for null
					if (PluginMainView.pluginResIDs != null)
					{
						// If package name does not equal (previous)package name
						// then reset the currentImageIndex to zero but only
						// a new package name is passed
						if ((PluginMainView.pluginPackageName != null)
								&& !(PluginMainView.pluginPackageName.equals(extras.getString("packageName"))) 
								&& (PluginMainView.gridviewSetIndex != true))
						{
							// The index resets to zero only when a different package replaces a
							// known one and the grid did not just pick it. The first launch keeps
							// the current index.
							PluginMainView.currentImageIndex = 0;
						}
						
						// The grid's flag is used once and cleared.
						PluginMainView.gridviewSetIndex = false;
						
						PluginMainView.pluginPackageName = extras.getString("packageName");
						
						// We are starting at zero...
						PluginMainView.lastImageIndex = PluginMainView.pluginResIDs.length - 1;
						
						// lastImageIndex above is length - 1: 10 ids give 9, and an empty array
						// gives -1, which leaves no images.
						PluginMainView.imagesAvailable = PluginMainView.lastImageIndex >= 0;
						try
						{
							// Package name and resources handler
							PluginMainView.pluginRes = packageManager.getResourcesForApplication(PluginMainView.pluginPackageName);
				        	
				        	// currentImageIndex must be below pluginResIDs.length here. An
				        	// ArrayIndexOutOfBoundsException is not caught in this method. It
				        	// reaches onCreate's IndexOutOfBoundsException handler, and the rest
				        	// of setup is skipped.
				        	if (PluginMainView.imagesAvailable)
				        	{
				        		PluginMainView.pluginDrawable = PluginMainView.pluginRes.getDrawable(PluginMainView.pluginResIDs[PluginMainView.currentImageIndex]);
				        		
				        		PluginMainView.setImageInImageView(thisActivity);
				        	}
				        	else
				        		Toast.makeText(getApplicationContext(), "No Images", Toast.LENGTH_LONG).show();
						}
						catch (PackageManager.NameNotFoundException e)
						{
							Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getOtherAppResources : NameNotFoundException");
							e.printStackTrace();
						}
						catch (NullPointerException e)
						{
							Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getOtherAppResources : NullPointerException");
							e.printStackTrace();
						}
						catch (Resources.NotFoundException e)
						{
							Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getOtherAppResources : NotFoundException");
							e.printStackTrace();
						}
						
					}
					
				}
				else // Bundle extras was null
				{
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ No extras within intentStartedActivity");
					Toast.makeText(getApplicationContext(), "No Images", Toast.LENGTH_LONG).show();
				}
				
			}
	        else // != WALLPAPER_WIZARDRII_INTENT
	        {
	        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ != WALLPAPER_WIZARDRII_INTENT");
	        }
			
			// Returns the plugin mode flag, not whether images loaded.
			return PluginMainView.plugin;
            
	}// End (getOtherAppResources())
    
}// End (PluginImageViewerActivity) class
