package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 
 * Plugin GridView Activity Class.
 * Handles when someother app uses the Wallpaper Wizard RII package
 * thru Intent.  Package name and a list of drawables are passed to
 * this class.
 * Gets the package name and gets the resource bundle in the 
 * package it needs to get the drawables.
 * This class passes back the selected item from the gridview
 * using an intent.
 *
 */
public class PluginGridViewActivity extends Activity
{
	
	private static final String DEBUG_TAG = "PluginGridViewActivity";
	
	public static PackageManager packageManager = null;
	
	/**
	 * Set here and read by PluginGridViewImageAdapter.getView, so these must be filled before the
	 * adapter is attached.
	 */
	public static int[] pluginResIDs = null;
	
	public static Resources pluginRes = null;
   
    public static Drawable pluginDrawable = null;
	
	public static String pluginPackageName = null;
	
	private static boolean onItemClick = false;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The flag is static and outlives the activity, so it is cleared on every start.
			// Otherwise a back press after an earlier pick would still report RESULT_OK.
			onItemClick = false;
			super.onCreate(savedInstanceState);
			ImageUtil.getGridViewImageViewWidth(this);
			
			packageManager = getPackageManager();
	        
	        Intent intentStartedActivity = getIntent();
	        
	        // Get the data from the activity that started up this activity
			Bundle extras = intentStartedActivity.getExtras();
			
			// With no extras no layout is set, and the activity stays blank until it is finished.
			if (extras != null)
			{
				// Get the drawbale id list
				pluginResIDs = extras.getIntArray("intResIDs");
				
				// Get the package name
				pluginPackageName = extras.getString("packageName");
				
				// Package name and resources handler
				pluginRes = packageManager.getResourcesForApplication(pluginPackageName);
				
				// Must run before setContentView, because Android rejects window features
				// requested after content is set.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.plugingridviewactivity);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				
				GridView gridview = (GridView) findViewById(R.id.aaGridView);
				gridview.setAdapter(new PluginGridViewImageAdapter(this));
				
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// Written straight into the viewer's shared state. gridviewSetIndex stops
						// getOtherAppResources from resetting this index to zero on a package
						// change.
						PluginMainView.currentImageIndex = position;
						
						PluginMainView.gridviewSetIndex = true;
						
						// Check if user pressed on a item
						onItemClick = true;
						
						// Kill this activity and pass the new position
						// being the position the user selected in gridview
						finish();
						
					}
					
				});
				
			}// End ((extras != null))
			
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Thrown when the named package is not installed. setContentView has not run yet, so
			// the screen stays blank.
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Unknown - Package Name");
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Unknown - RuntimeException");
			e.printStackTrace();
		}
		catch (Exception e)
		{
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Unknown - Exception");
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void finish()
	{
		// Without a pick no result is set, so the caller gets RESULT_CANCELED.
		if (onItemClick) // We know user pressed this activity
						// and not just pressed the back button
		{
			// An Intent object to send back current and last index
            // values to the activity that called this one
            Intent resultIntent = new Intent();
            
            // Put the last image position in this new activity
            // into the result intent
            resultIntent.putExtra("newIndexPosition",
            		PluginMainView.currentImageIndex);
            
            setResult(Activity.RESULT_OK, resultIntent);
            
		}
		super.finish();
	}// End (finish())
	
} // End (PluginGridViewActivity) Class
