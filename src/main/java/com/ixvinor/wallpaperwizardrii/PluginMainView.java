package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 *
 * Plugin MainView Class.
 * This class implements the plugin functionality of the class.
 * It shares cached data between this class and the
 * calling application.
 * Methods are set to static as the image viewer activity does not
 * need to create a new instance of PluginMainView.
 * 
 *
 */
public class PluginMainView
{
	
	private static final String DEBUG_TAG = "PluginMainView";
	
	// Used by the Wizard Main View and Full Screen View
	public static ImageView iv = null;
	
	// Used to hold ImageView
	public static RelativeLayout rl = null;
	
	// Used by the Wizard Main View and Full Screen View
	public static Button btnNext = null;
	
	// Used by the Wizard Main View and Full Screen View
	public static Button btnPrevious = null;
	
	// Used by the Wizard Main View and Full Screen View
	public static Button btnWallpaper = null;
	
	// Used by the Wizard Main View and Full Screen View
	public static Button btnExpandAll = null;
	
	// Used by the Wizard Main View
	public static Button btnClock = null;
	
	// Used by the Wizard Main View
	public static Button btnCounterClock = null;
	
	public static boolean plugin = true;
	
	public static int[] pluginResIDs = null;
	
	public static Resources pluginRes = null;
	
	public static Drawable pluginDrawable = null;
	
	public static String pluginPackageName = null;
	
	public static boolean gridviewSetIndex = false;
	
	/**
	 * Index into pluginResIDs. It is kept between launches and changed by next, previous, the grid
	 * and a package change.
	 */
	public static int currentImageIndex = 0;
	
	// 'OK' to start at zero
	public static int lastImageIndex = 0;
	
	// Image height
	public static int imageHeight = 0;
	
	// Keeps track on images; the viewer sets it from the plugin's id array
	static boolean imagesAvailable = true;
	
	// Keeps track on bad image
	private static boolean badImage = false;
	
	public static final boolean imagesAvailable()
	{
		return imagesAvailable;
	}
	
	public static final boolean badImage()
	{
		return badImage;
	}
	
	// Handles the next wallpaper
	public static void nextImage(Activity activity)
	{
		// Used when you press right button
		btnWallpaper.setVisibility(View.VISIBLE);
		
		// make sure we have images
        if (imagesAvailable)
        {
        	// Wraps around: with 5 images, index 4 goes to 0.
        	if (currentImageIndex == lastImageIndex)
        	{
        		currentImageIndex = 0;
        	}
        	else 
        	{
        		++currentImageIndex;
        	}
			
			// The wallpaper button was shown above. setImageInImageView hides it again if the
			// image is bad.
			setImageInImageView(activity);
			
		}
		else // No image
		{
			Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		}// End (imagesAvailable)
        
	}// End (nextImage())
	
	// Handles the previous wallpaper
	public static void previousImage(Activity activity)
	{
		// Used when you press left button
		btnWallpaper.setVisibility(View.VISIBLE);
			
		// Make sure we have images
        if (imagesAvailable)
        {
        	// Wraps backwards: index 0 goes to lastImageIndex.
        	if (currentImageIndex == 0)
        	{
        		currentImageIndex = lastImageIndex;
        	}
        	else
        	{
				--currentImageIndex;
        	}
			
			setImageInImageView(activity);
        
		}
		else // No image
		{
			Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		}// End (if (imagesAvailable))
        
	}// End (previousImage())
	
	// Rotation is not handled for plugin images
	public static void rotate(int rotation, Activity activity)
	{
	}// End (rotate())
	
	// Nothing to clean up for plugin images
	public static void cleanup()
	{
	}
	
	// Handles only one thing, set the image in the imageview
	public static void setImageInImageView(Activity activity)
	{
		// Reset the bad image flag
		badImage = false;
		
		// btnWallpaper is still null when the viewer loads the first image, since the buttons are
		// bound afterwards.
		if (btnWallpaper != null)
			btnWallpaper.setVisibility(View.VISIBLE);
		
		try
		{
			// The index must be in range. An ArrayIndexOutOfBoundsException is not caught here and
			// goes to the caller.
			iv.setImageBitmap(ImageUtil.decodeResource(pluginRes, pluginResIDs[PluginMainView.currentImageIndex]));
			
			// Touch the bitmap so a missing image throws here
			((BitmapDrawable)iv.getDrawable()).getBitmap().getHeight();
			
			((BitmapDrawable)iv.getDrawable()).getBitmap().getWidth();
			
        }
        catch (NullPointerException e)
        {
        	// Flag that there is a bad image so we can supress calls
        	// when button/long press are called in viewer
        	badImage = true;
        	
        	// Hide the wallpaper button
        	if (btnWallpaper != null)
        		btnWallpaper.setVisibility(View.INVISIBLE);
			
			Toast.makeText(activity.getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
			
			// rl and iv are used without null checks, so the viewer must bind both before any
			// image is set.
			rl.setBackgroundResource(R.drawable.black);
			
			iv.setImageResource(R.drawable.badfile);
			
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : Bad Image : NullPointerException");
			e.printStackTrace();
		}
		
	}// End (setImageInImageView())

}
