package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.ixvinor.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that set a plugin image, decoded from PluginMainView.pluginRes by resource ID, as
 * wallpaper either directly or through a crop activity. Callers must set origWPWidth and
 * origWPHeight before any of these run.
 */
public class PluginWallpaperUtil
{
	private static final String DEBUG_TAG = "PluginWallpaperUtil";
	
	// crop type settings
	public final static int IS_CROP_DISPLAY = 0;
	public final static int IS_CROP_EXACT = 1;
	
	/**
	 * Both stay 0 until assigned. The scrollable set builds its black canvas at this size, and
	 * Bitmap.createScaledBitmap rejects a zero size, so an unset value ends in the "Unknown app
	 * error" toast.
	 */
	public static int origWPWidth = 0;
	public static int origWPHeight = 0;
	public static int displayWPWidth = 0;
	public static int displayWPHeight = 0;
	
	/**
	 * createSetWallpaperDialog
	 * pop-up menu for selection of wallpaper options
	 * @param activity
	 * @param wallpaperManager
	 * @param display
	 * @param imageID
	 * @return Dialog
	 */
	public static AlertDialog createSetWallpaperDialog(final Activity activity, final WallpaperManager wallpaperManager, final Display display, final int imageID)
    {
        final CharSequence[] items = {"Scrollable", "No scroll", "Exact", "Crop Scrollable", "Crop No scroll"};

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Select Wallpaper Type");
        builder.setIcon(R.drawable.icon);
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
            public void onClick(DialogInterface dialog, int item) 
            {
            	// == matches only because both sides are the same interned string literal. A label
            	// changed in items must be changed here too.
            	if(items[item] == "Scrollable") 
            	{
                 	setWallpaperScrollable(activity, wallpaperManager, display, imageID);
            	}     		
            	else if (items[item] == "No scroll")
            	{
            		setWallpaperNoScroll(activity, wallpaperManager, display, imageID);            		
            	}
            	else if (items[item] == "Exact")
            	{
            		setWallpaperExact(activity, wallpaperManager, display, imageID);
            	}
            	else if (items[item] == "Crop Scrollable")
             	{
            		cropImage(activity, wallpaperManager, display, imageID, IS_CROP_DISPLAY);
             	}
            	else if (items[item] == "Crop No scroll")
             	{
            		cropImage(activity, wallpaperManager, display, imageID, IS_CROP_EXACT);
             	}
            }
        });
        return builder.create();
    }
    /**
	 * setWallpaperNoScroll
	 * sets the wallpaper with the display dimensions in a background thread
	 * @param activity
	 * @param wallpaperManager
	 * @param display
	 * @param imageID
	 */
	private static void setWallpaperNoScroll(final Activity activity, final WallpaperManager wallpaperManager, final Display display, final int imageID)
	{
		// This dialog is dismissed by setWallpaper on the worker thread, on success and on failure
		// alike.
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		final Thread background = new Thread(new Runnable() 
		{
			public void run() 
			{
				setWallpaper(activity, wallpaperManager, imageID, display.getWidth(), display.getHeight(), false);  
			}
		});
		background.start();		
	}
	
	/**
	 * setWallpaperExact
	 * sets the wallpaper scaled to the image view height, with the display dimensions
	 * @param activity
	 * @param wallpaperManager
	 * @param display
	 * @param imageID
	 */
	private static void setWallpaperExact(final Activity activity, final WallpaperManager wallpaperManager, final Display display, final int imageID)
	{
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		final Thread background = new Thread(new Runnable() 
		{
			public void run() 
			{
				setWallpaper(activity, wallpaperManager, imageID, display.getWidth(), display.getHeight(), true);  
			}
		});
		background.start();		
	}
	
	/**
	 * setWallpaperScrollable
	 * sets the wallpaper with the original wallpaper dimensions in a background thread
	 * @param activity
	 * @param wallpaperManager
	 * @param display
	 * @param imageID
	 */
	private static void setWallpaperScrollable(final Activity activity, final WallpaperManager wallpaperManager, final Display display, final int imageID)
	{
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		final Thread background = new Thread(new Runnable() 
		{
			public void run() 
			{
				setWallpaper(activity, wallpaperManager, imageID, origWPWidth, origWPHeight, false);  
			}
		});
		background.start();		
	}
	
 	/**
 	 * setWallpaper
 	 * scales the plugin image, superimposes it on a black background and sets it as wallpaper
 	 * @param activity
 	 * @param wallpaperManager
 	 * @param imageID
 	 * @param width
 	 * @param height
 	 * @param exact
 	 */
	private static void setWallpaper(final Activity activity, WallpaperManager wallpaperManager, int imageID, int width, int height, boolean exact)
	{
		String error = null;
		boolean isError = false;
		
		// NullPointerException must stay caught before RuntimeException, its superclass; otherwise
		// its catch is unreachable and the file fails to compile.
		try
		{
			wallpaperManager.clear();
			wallpaperManager.suggestDesiredDimensions(width, height);
			// The canvas and the non-exact scaling use the size asked for.
			int wallpaperWidth = width;
			int wallpaperHeight = height;
			
			Bitmap wallpaper = ImageUtil.decodeResource(PluginMainView.pluginRes, imageID);
			int bmpWidth = wallpaper.getWidth();
			int bmpHeight = wallpaper.getHeight();
			// This is 0 if the view has not been laid out, which makes the exact-mode scale fail.
			int imageHeight = PluginMainView.iv.getHeight();

			if (exact)
			{
				// Keeps the aspect ratio at the image view's height. A 600x800 bitmap with a 400
				// px view becomes 300x400.
				double exactWidth = ((double)bmpWidth / (double)bmpHeight) * imageHeight;
				wallpaper = Bitmap.createScaledBitmap(wallpaper, (int)exactWidth, imageHeight, true);	
			}
			else
			{
				// Portrait images fit the canvas height; landscape and square ones fit its width.
				// An 800x600 bitmap on a 960 px wide canvas becomes 960x720.
				if (wallpaper.getHeight() > wallpaper.getWidth())
				{	
					double exactWidth = ((double)bmpWidth / (double)bmpHeight) * wallpaperHeight;
					wallpaper = Bitmap.createScaledBitmap(wallpaper, (int)exactWidth, wallpaperHeight, true);
				}
				else
				{
					double exactHeight = ((double)bmpHeight / (double)bmpWidth) * wallpaperWidth;
					wallpaper = Bitmap.createScaledBitmap(wallpaper, wallpaperWidth, (int)exactHeight, true);			
				}
			}
			
			// create a black wallpaper to superimpose image on
			Bitmap bg = BitmapFactory.decodeResource(activity.getResources(), R.drawable.black);
			Bitmap background = Bitmap.createScaledBitmap(bg, wallpaperWidth, wallpaperHeight, true);
			bg.recycle();
			
			Bitmap bmpNew = ImageUtil.superimposeImages(background, wallpaper);
			wallpaperManager.setBitmap(bmpNew);	  
		}
		catch(IOException ioe)
		{
			error = "Couldn't read image file";
			isError = true;
			ioe.printStackTrace();
		}
		catch(NullPointerException npe)
		{
			error = "Couldn't decode image";
			isError = true;
			npe.printStackTrace();
		}		
		catch(RuntimeException rnte)
		{
			error = "Unknown app error";
			isError = true;
			rnte.printStackTrace();
		}
		catch(Exception e)
		{
			error = "Unknown error";
			isError = true;
			e.printStackTrace();
		}
		// dismissDialog throws IllegalArgumentException if this dialog ID was never shown on this
		// activity.
		try
		{
			activity.dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		}
		catch(IllegalArgumentException iae)
		{
			iae.printStackTrace();
		}
		// On success the calling activity closes; on failure it stays open and the message is
		// toasted.
		if(!isError)
		{
			activity.finish();
		}
		else
		{
			final String message = error;
			// toasts have to be shown on the UI thread
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	 
    /**
     * cropImage
     * - writes the image to an input file and calls the Crop Activity
     * @param activity
     * @param wallpaperManager
     * @param display
     * @param imageID
     * @param cropType
     */
    private static void cropImage(final Activity activity, final WallpaperManager wallpaperManager, final Display display, final int imageID, final int cropType)
    {
    	activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		final Thread background = new Thread(new Runnable() 
		{
			public void run() 
			{
				// Subclasses are caught before their superclasses: FileNotFoundException before
				// IOException, and the others before RuntimeException. Reordering them breaks
				// compilation.
				try 
				{
					Bitmap bmpInput;
					bmpInput = ImageUtil.decodeResource(PluginMainView.pluginRes, imageID);
					// Any cropType other than the two constants keeps the current desired minimum
					// and suggests no new dimensions.
					int cropWidth = wallpaperManager.getDesiredMinimumWidth();
					int cropHeight = wallpaperManager.getDesiredMinimumHeight();
					if (cropType == IS_CROP_DISPLAY) 
					{
						cropWidth = origWPWidth; 
						cropHeight = origWPHeight;
						wallpaperManager.suggestDesiredDimensions(origWPWidth, origWPHeight);
					}
					else if (cropType == IS_CROP_EXACT)
					{
						cropWidth = display.getWidth();
						cropHeight = display.getHeight();
						wallpaperManager.suggestDesiredDimensions(display.getWidth(), display.getHeight());
					}
					// Write the image to an input file
					FileOutputStream os = activity.openFileOutput(StaticConfig.WALLPAPER_INPUT, Context.MODE_PRIVATE);
			        // The file is private to the app; the app's own crop activity opens it through
			        // its file URI. The same name is overwritten on every call.
			        bmpInput.compress(Bitmap.CompressFormat.JPEG, StaticConfig.COMPRESS_QUALITY, os);
			        os.close();
			           
			        // Create the crop Intent
			        File inputFile = activity.getFileStreamPath(StaticConfig.WALLPAPER_INPUT);
			                
			        Intent cropIntent = new Intent(StaticConfig.WALLPAPER_WIZARDRII_CROP_INTENT);
			                
			        cropIntent.setDataAndType(Uri.fromFile(inputFile), "image/*");
			                
			        // Set up additional information about the requested crop
			        cropIntent.putExtra("outputX", cropWidth);
			        cropIntent.putExtra("outputY", cropHeight);
			        // Aspect equals the output size, so the crop box keeps the target ratio, e.g.
			        // 960:800 for a 960x800 output.
			        cropIntent.putExtra("aspectX", cropWidth);
			        cropIntent.putExtra("aspectY", cropHeight);
			        cropIntent.putExtra("noFaceDetection", false);
			        cropIntent.putExtra("scale", true);             
			        cropIntent.putExtra("setWallpaper", true);
			        
			        // start Crop activity
			        if(Util.isCallable(activity, cropIntent)) 
			        {
			        	// The cropped result comes back to the activity's onActivityResult under
			        	// REQUEST_CROP_IMAGE.
			        	activity.startActivityForResult(cropIntent, StaticConfig.REQUEST_CROP_IMAGE);
			        }
			        else
			        {
			        	// toasts have to be shown on the UI thread
			        	activity.runOnUiThread(new Runnable()
			        	{
			        		public void run()
			        		{
			        			Toast.makeText(activity.getApplicationContext(), "Crop disabled on this device", Toast.LENGTH_SHORT).show();
			        		}
			        	});
			        }
				} 
				catch (FileNotFoundException e) 
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : FileNotFoundException"); 
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : IOException"); 
					e.printStackTrace();
				}	
				catch (ActivityNotFoundException e)
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : ActivityNotFoundException"); 
					e.printStackTrace();
				}
				catch (NullPointerException e)
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : NullPointerException"); 
					e.printStackTrace();
				}
				catch (RuntimeException e)
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : RuntimeException"); 
					e.printStackTrace();
				}
				catch (Exception e)
				{
					Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "cropImage : Exception"); 
					e.printStackTrace();
				}
				// Runs on every path, including when no crop activity is callable, so the progress
				// dialog does not stay up.
				try
				{
					activity.dismissDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				}
				catch(IllegalArgumentException iae)
				{
					iae.printStackTrace();
				}
			}
		});
		background.start();	
    }
}
