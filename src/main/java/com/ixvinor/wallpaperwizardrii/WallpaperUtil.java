/*
 * Turns a chosen image into the home-screen wallpaper in one of six modes picked from a dialog.
 * The three direct modes run on a worker thread: they suggest the launcher's desired wallpaper
 * size through scroll or noScroll, save the current wallpaper, then scale the image and lay it
 * over a black canvas of origWPWidth by origWPHeight before handing it to WallpaperManager. The
 * three crop modes write the image to a private JPEG and start the app's crop activity for a
 * result instead. All paths share the four static dimension fields,
 * StaticConfig.RUN_NOSCROLL_SERVICE and the preference keys noScroll, width and height, which
 * record the chosen mode. fixCurrentWallpaper reapplies the current wallpaper under the stored
 * mode, and resetLastWallpaperSet restores the image kept in the app file reboot_wallpaper.jpg.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixvinor.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WallpaperUtil {
	
	private static final String DEBUG_TAG = "WallpaperUtil";
	/**
	 * Crop types for cropImage: this one crops to origWPWidth by origWPHeight and keeps the
	 * scrolling dimensions.
	 */
	public static final int IS_CROP_DEFAULT = 0; // In Scroll mode
	/**
	 * Crops to displayWPWidth by displayWPHeight and switches to the no-scroll dimensions.
	 */
	public static final int IS_CROP_DISPLAY = 1; // In NoScroll mode
	/**
	 * Shrinks an image larger than the display to fit inside it, then crops to the display size
	 * with scaling turned off.
	 */
	public static final int IS_CROP_EXACT = 2; // Exact height or width
	/**
	 * Scrolling wallpaper size, suggested by scroll and used as the black canvas size in both
	 * setWallpaper overloads; these start at 0, and createScaledBitmap throws
	 * IllegalArgumentException for a zero size, so they must be set before any set or crop runs.
	 */
	public static int origWPWidth = 0;
	public static int origWPHeight = 0;
	/**
	 * No-scroll size, suggested by noScroll and used as the target size for the display and exact
	 * crops.
	 */
	public static int displayWPWidth = 0;
	public static int displayWPHeight = 0;
	
	/* Creates the main dialog where the user will choose
	 * the type of background to set
	 */
	public static AlertDialog createSetWallpaperDialog(final Activity activity, final Uri imageUri) {
		
		// The labels double as dispatch keys: onClick compares the tapped label with these same
		// literals, so a renamed label must be renamed in the checks below too.
		final CharSequence[] items = {"Scrollable", "No scroll", "Exact", "Crop Scrollable", "Crop No scroll", "Crop Exact"};
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select Wallpaper Type");
		builder.setIcon(R.drawable.icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		        if(items[item] == "Scrollable") {
		        	WallpaperUtil.setWallpaperDefault(activity, imageUri);
		        }
		        else if(items[item] == "No scroll") {
		        	WallpaperUtil.setWallpaperDisplay(activity, imageUri);
		        }
		        else if(items[item] == "Exact") {
		        	WallpaperUtil.setWallpaperExact(activity, imageUri);
		        }
		        
		        else if(items[item] == "Crop Scrollable") {
		        	// The crop options pass the matching IS_CROP_ constant, which decides both the
		        	// target size and the intent extras in cropImage.
		        	WallpaperUtil.cropImage(activity, imageUri, IS_CROP_DEFAULT);
		        }
		        else if(items[item] == "Crop No scroll") {
		        	WallpaperUtil.cropImage(activity, imageUri, IS_CROP_DISPLAY);
		        }
		        else if(items[item] == "Crop Exact") {
		        	WallpaperUtil.cropImage(activity, imageUri, IS_CROP_EXACT);
		        }
		    }
		});
		return builder.create();
	}
	
	/* Sets the wallpaper with Width Display */
	
	private static void setWallpaperDisplay(final Activity activity, final Uri imageUri) {
		
		// The dialog is dismissed by setWallpaper when the worker thread ends.
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Desired dimensions are first reset to the scrolling size without touching
				// preferences, the current wallpaper is saved, and only then does noScroll store
				// the no-scroll mode and suggest the display size before the new bitmap is
				// applied.
				scroll(activity, true);
				saveLastWallpaper(activity);
				noScroll(activity, false);
				setWallpaper(activity, imageUri, false);
			}
	}).start();
	}
	
	/* Sets the wallpaper with into the exact width or height */
	
	private static void setWallpaperExact(final Activity activity, final Uri imageUri) {
		
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable(){
			@Override
			public void run() {
				scroll(activity, true);
				saveLastWallpaper(activity);
				noScroll(activity, false);
				// Same sequence as setWallpaperDisplay except that isExpand is true, so the image
				// is scaled to the image view's height rather than to the wallpaper size.
				setWallpaper(activity, imageUri, true);
			}
	}).start();
	}
	
	/* Sets the wallpaper with the Width of the original wallpaper */
	
	private static void setWallpaperDefault(final Activity activity, final Uri imageUri) {
		
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Default mode stores noScroll as false with the scrolling size and, unlike the
				// other two modes, never calls noScroll.
				scroll(activity, false);
				saveLastWallpaper(activity);
				setWallpaper(activity, imageUri, false);
			}
	}).start();
	}
	
	/* Sets the wallpaper to the required type depending
	 * on the parameters passed to it
	 */
	
	private static void setWallpaper(final Activity activity, final Uri imageUri, boolean isExpand) {
		
		// error only feeds the log line at the end; isError chooses between finishing the activity
		// and logging.
		String error = null;
		boolean isError = false;
		StaticConfig.RUN_NOSCROLL_SERVICE = false;
		// handling "OutOfMemoryError"
		try {
		Bitmap resourceBitmap = ImageUtil.decodeUri(imageUri, activity);
		int rbWidth = resourceBitmap.getWidth();
		int rbHeight = resourceBitmap.getHeight();
		int ivHeight;
		// The height comes from whichever screen's image view is active, as chosen by
		// DirMainView.dir.
		if(DirMainView.dir)
			ivHeight = DirMainView.iv.getHeight();
		else
			ivHeight = MainView.iv.getHeight();
		
		/* Exact set Wallpaper operation */
 		
		/* ivWidth =  (ivHeight * rbWidth) / rbHeight */
		Bitmap resizedWallpaper;
		
		if (isExpand) {
			
			// Keeps the aspect ratio at the view's height: an 800 by 600 image with ivHeight 400
			// gives a width of 1.333 times 400, truncated to 533.
			double imageViewWidth =  ((double)rbWidth / rbHeight) * ivHeight;
			resizedWallpaper = Bitmap.createScaledBitmap(resourceBitmap, (int)imageViewWidth, ivHeight, true);
		}
		else {
		
		/* Portrait image */
		
		if (resourceBitmap.getHeight() > resourceBitmap.getWidth()) {
			
			/* width =  (height * rbWidth) / rbHeight */
			
			double imageWidth =  ((double)rbWidth / rbHeight) * origWPHeight;
			// Portrait images fit the canvas height: 600 by 900 with origWPHeight 960 gives a
			// width of 0.667 times 960, which is 640.
			resizedWallpaper = Bitmap.createScaledBitmap(resourceBitmap, (int)imageWidth, origWPHeight, true);
		}
		
		else {
			// Landscape and square images fit the canvas width: 1200 by 800 with origWPWidth 960
			// gives a height of 640.
			double imageHeight =  ((double)rbHeight / rbWidth) * origWPWidth;
			resizedWallpaper = Bitmap.createScaledBitmap(resourceBitmap, origWPWidth, (int)imageHeight, true);
			}
		}

		
		/* Now resize the black background to that of the origWPwidth and origWPheight */
		
		Bitmap blackBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.black);
		// The canvas is always the scrolling size, whatever the mode, and
		// ImageUtil.superimposeImages lays the scaled image over it.
		Bitmap resizedBlack = Bitmap.createScaledBitmap(blackBitmap, origWPWidth, origWPHeight, true);
		blackBitmap.recycle();
		
		/* Now superimpose both the images to each other */
		
		Bitmap newWallpaper = ImageUtil.superimposeImages(resizedBlack, resizedWallpaper);
		
		/* Now set the wallpaper to that image */
		
		WallpaperManager.getInstance(activity).clear();
		WallpaperManager.getInstance(activity).setBitmap(newWallpaper);

	} catch (OutOfMemoryError e) {
		// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be handled
		// here.
		error = "OutOfMemoryError";
		isError = true;
		e.printStackTrace();
	}

	catch (java.io.IOException e) {
		error = "Couldn't read image file";
		isError = true;
		e.printStackTrace();
	}

	catch (NullPointerException e) {
		// NullPointerException has to be caught before RuntimeException, and RuntimeException
		// before Exception, or the more general catch would make the later one unreachable and the
		// code would not compile.
		error = "NullPointerException ";
		isError = true;
		e.printStackTrace();
	} catch (RuntimeException e) {
		error = "Unknown app error";
		isError = true;
		e.printStackTrace();
	} catch (Exception e) {
		error = "Unknown error";
		isError = true;
		e.printStackTrace();
	}
		
	// dismissDialog throws IllegalArgumentException when the dialog was never shown through
	// showDialog; catching it keeps the success check below reachable.
	try {
		activity.dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
	} catch (IllegalArgumentException e) {
		e.printStackTrace();
	}
		// The activity closes only when the wallpaper was set; on failure it stays open and only
		// the log shows the message.
		if(!isError)
			activity.finish();
		else
			Log.e(DEBUG_TAG, "+++++ SAMPLE +++++ ERROR: " + error);
	}
	
	/* Same as above for an already decoded bitmap */
	
	public static void setWallpaper(Bitmap resourceBitmap, Activity activity) {
		
		// handling "OutOfMemoryError"
		try {
		
		/* Now resize the black background to that of the origWPwidth and origWPheight */
		Bitmap blackBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.black);
		// Unlike the Uri overload, the given bitmap is laid over the canvas unscaled, and no
		// dialog is shown or dismissed and the activity is not finished.
		Bitmap resizedBlack = Bitmap.createScaledBitmap(blackBitmap, origWPWidth, origWPHeight, true);
		blackBitmap.recycle();
		
		/* Now superimpose both the images to each other */
		Bitmap newWallpaper = ImageUtil.superimposeImages(resizedBlack, resourceBitmap);
		
		/* Now set the wallpaper to that image */
		WallpaperManager.getInstance(activity).clear();
		WallpaperManager.getInstance(activity).setBitmap(newWallpaper);

	} catch (OutOfMemoryError e) {
		// Every failure is only printed, so the caller cannot tell whether the wallpaper changed.
		e.printStackTrace();
	}
	catch (java.io.IOException e) {
		e.printStackTrace();
	}

	catch (NullPointerException e) {
		e.printStackTrace();
	} catch (RuntimeException e) {
		e.printStackTrace();
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Runs on a worker thread; the crop result comes back to the activity's onActivityResult with
	 * the request code StaticConfig.REQUEST_CROP_IMAGE.
	 */
	private static void cropImage(final Activity activity, final Uri imageUri, final int cropType) {
		
		// The dialog is dismissed at the end of the worker thread on every path.
		activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		// Cleared on the calling thread before the worker starts; noScroll in the display and
		// exact branches sets it true again.
		StaticConfig.RUN_NOSCROLL_SERVICE = false;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					
					// Stores noScroll as false before the save; the display and exact branches
					// then overwrite it through noScroll, which stores true and the display size.
					scroll(activity, false);
					saveLastWallpaper(activity);
					Bitmap resourceBitmap = ImageUtil.decodeUri(imageUri, activity);
					// The desired minimum sizes are only a starting value: each known crop type
					// replaces them, and any other cropType value keeps them.
					int width = (WallpaperManager.getInstance(activity)).getDesiredMinimumWidth();
				    int height = (WallpaperManager.getInstance(activity)).getDesiredMinimumHeight();
				    if(cropType == IS_CROP_DEFAULT) {
				    	
				    	width = origWPWidth;
				    	height = origWPHeight;
				    	WallpaperUtil.scroll(activity, false);
				    }
				    else if(cropType == IS_CROP_DISPLAY) {
				    	
				    	width = displayWPWidth;
				    	height = displayWPHeight;
				    	WallpaperUtil.noScroll(activity, false);
				    }
				    else if(cropType == IS_CROP_EXACT) {
				    	int rbWidth = resourceBitmap.getWidth();
						int rbHeight = resourceBitmap.getHeight();
						width = displayWPWidth;
				    	height = displayWPHeight;
				    	WallpaperUtil.noScroll(activity, false);
				    	
				    	// Only images larger than the display in either dimension are shrunk;
				    	// smaller ones go to the crop activity at their own size.
				    	if (resourceBitmap.getHeight() > height || resourceBitmap.getWidth() > width) { 

				    		/* Shrink the image to fit the display */
				    		Bitmap resizedBitmap;
				    		
							/* Portrait image */
							
							if (resourceBitmap.getHeight() > resourceBitmap.getWidth()) {
								
								/* width =  (height * rbWidth) / rbHeight */
								double imageWidth =  ((double)rbWidth / rbHeight) * height;
								// Portrait fits the display height: 1000 by 2000 with a display
								// height of 800 gives a width of 400.
								resizedBitmap = Bitmap.createScaledBitmap(resourceBitmap, (int)imageWidth, height, true);
							}
							else {
								// Otherwise fits the display width: 2000 by 1000 with a display
								// width of 480 gives a height of 240.
								double imageHeight =  ((double)rbHeight / rbWidth) * width;
								resizedBitmap = Bitmap.createScaledBitmap(resourceBitmap, width, (int)imageHeight, true);
							}
							resourceBitmap = resizedBitmap;
				    	}
				    }
				    
					// Private to the app; the app's own crop activity opens it through the file URI.
					// Each call overwrites the previous input.
					FileOutputStream os = activity.openFileOutput("inputCropImage.jpg",Context.MODE_PRIVATE);
					// JPEG compression at StaticConfig.COMPRESS_QUALITY is lossy, so the crop
					// activity receives a re-encoded copy and not the original bytes.
					resourceBitmap.compress(Bitmap.CompressFormat.JPEG, StaticConfig.COMPRESS_QUALITY, os);
					os.close();
					File inputFile = activity.getFileStreamPath("inputCropImage.jpg");
					Intent cropIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.CROP");
					cropIntent.setDataAndType(Uri.fromFile(inputFile), "image/*");
					
					// Exact crops ask for a fixed output size without scaling and without an
					// aspect lock; the other two lock the aspect to width:height and allow
					// scaling.
					if(cropType == IS_CROP_EXACT) {
						
						cropIntent.putExtra("outputX", width);
						cropIntent.putExtra("outputY", height);
						cropIntent.putExtra("scale", false);
						cropIntent.putExtra("scaleUpIfNeeded", false);
						cropIntent.putExtra("noFaceDetection", false);
					}
					else {
					
					    cropIntent.putExtra("outputX", width);
					    cropIntent.putExtra("outputY", height);
					    cropIntent.putExtra("aspectX", width);
					    cropIntent.putExtra("aspectY", height);
					    cropIntent.putExtra("scale", true);
					    cropIntent.putExtra("noFaceDetection", false);
					}
					cropIntent.putExtra("setWallpaper", true);
					// When no activity answers the action, only a toast is shown; the dialog is
					// still dismissed after the try block.
					if(Util.isCallable(activity, cropIntent))
						activity.startActivityForResult(cropIntent, StaticConfig.REQUEST_CROP_IMAGE);
					else
						// Toasts need the UI thread
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity.getApplicationContext(), "Crop disabled on this device", Toast.LENGTH_SHORT).show();
							}
						});
					
				} catch (FileNotFoundException e) {
					// FileNotFoundException is caught before IOException because it is a subclass
					// of it.
					Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ cropImage : FileNotFoundException");
					e.printStackTrace();
				} catch (java.io.IOException e) {
					Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ cropImage : IOException");
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ SAMPLE +++++ cropImage : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ SAMPLE +++++ cropImage : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ SAMPLE +++++ cropImage : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ cropImage : Exception");
					e.printStackTrace();
				}
				// Reached after success and after every caught failure, so the crop progress
				// dialog is closed in both cases.
				try {
					activity.dismissDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
	}).start();
	}

	/**
	 * With thread false the mode and size are also written to preferences through a synchronous
	 * commit; with thread true only the suggestion is made.
	 */
	public static void noScroll(Context context, boolean thread) {
		try {
			(WallpaperManager.getInstance(context)).suggestDesiredDimensions(displayWPWidth, displayWPHeight);
			if(!thread) {
				SharedPreferences.Editor editor = StaticConfig.preferences.edit();
				editor.putBoolean("noScroll", true);
				editor.putInt("width", displayWPWidth);
				editor.putInt("height", displayWPHeight);
				editor.commit(); 
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set outside the try block, so the flag turns true even when the size suggestion failed.
		StaticConfig.RUN_NOSCROLL_SERVICE = true;
	}
	
	public static void scroll(Context context, boolean thread) {
		try {
			(WallpaperManager.getInstance(context)).suggestDesiredDimensions(origWPWidth, origWPHeight);
			if(!thread) {
				SharedPreferences.Editor editor = StaticConfig.preferences.edit();
				editor.putBoolean("noScroll", false);
				editor.putInt("width", origWPWidth);
				editor.putInt("height", origWPHeight);
				editor.commit(); 
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		StaticConfig.RUN_NOSCROLL_SERVICE = false;
	}
	
	/**
	 * Runs the save on the caller's thread, so the current wallpaper is read before the caller
	 * sets a new one.
	 */
	private static void saveLastWallpaper(final Activity activity) {
		// Save the current wallpaper image to the app directory
		try {
			// The Runnable is run directly rather than on a new thread, so its exceptions reach
			// the catches below and the save finishes before this method returns.
			new Runnable(){
				@Override
				public void run() {
					Drawable cDrawable = (WallpaperManager.getInstance(activity)).getDrawable();
					// A current wallpaper whose drawable is not a BitmapDrawable throws
					// ClassCastException here, which falls to the general Exception catch.
					Bitmap saveBitmap = ((BitmapDrawable)cDrawable).getBitmap();
					ImageUtil.saveImage(saveBitmap, WallpaperManager.getInstance(activity), activity);
				}
			}.run();
		} catch(OutOfMemoryError e) {
			// On OutOfMemoryError the save is skipped and the activity's onLowMemory is called;
			// the caller still goes on to set the new wallpaper.
			activity.onLowMemory();
		} catch(NullPointerException e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ saveLastWallpaper : NullPointerException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ saveLastWallpaper : Exception");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reapplies the current wallpaper bitmap after resetting the desired size to scrolling, or to
	 * the display size when preferences store noScroll as true; thread is true, so preferences
	 * stay unchanged.
	 */
	public static void fixCurrentWallpaper(Activity activity) {
		try {
			
			scroll(activity, true);
			Drawable cDrawable = (WallpaperManager.getInstance(activity)).getDrawable();
			Bitmap bitmap = ((BitmapDrawable)cDrawable).getBitmap();
			
			// Restore the no scroll dimensions if that mode was chosen before
			if(StaticConfig.preferences.getBoolean("noScroll", false)) {
				noScroll(activity, true);
			}
			(WallpaperManager.getInstance(activity)).setBitmap(bitmap);
			// The activity closes only after the bitmap was set again.
			activity.finish();
		}
		catch (NullPointerException e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ NullPointerException");
			e.printStackTrace();
		} catch(IOException e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ IOException");
			e.printStackTrace();
		}
	}
	
	public static void resetLastWallpaperSet(Activity activity) {
		
		try {
			// Restores the image kept in the app's private file reboot_wallpaper.jpg; this method
			// shows a toast directly, so it must run on the UI thread.
			File wallpaperImage = activity.getFileStreamPath("reboot_wallpaper.jpg");
			if(wallpaperImage.exists()) {
			
				(WallpaperManager.getInstance(activity)).clear();
				(WallpaperManager.getInstance(activity)).setBitmap(ImageUtil.decodeFile(wallpaperImage));
				// The activity closes only after a restore; when the file is absent it stays open
				// with the toast.
				activity.finish();
				
			} else {
				Toast.makeText(activity.getApplicationContext(), "No Image to reset ...", Toast.LENGTH_SHORT).show();;
			}
		}
		catch (NullPointerException e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ NullPointerException");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ SecurityException");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ Exception");
			e.printStackTrace();
		}
	}

}
