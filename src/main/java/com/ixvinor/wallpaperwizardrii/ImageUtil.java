/*
 * Decodes images from files, resources and content URIs into bitmaps downsampled toward a size
 * cap, builds grid thumbnails scaled to a fixed height, overlays two bitmaps, and saves a bitmap
 * as a private JPEG on a background thread. The caps are shared public static fields:
 * IMAGE_MAX_SIZE is read by decodeFile, decodeResource and decodeUri, while IMAGE_MAX_SIZE_GV is
 * assigned by getGridViewImageViewWidth and read by the two grid-view decoders, so that method
 * must run before them. Each decoder first reads only the image bounds, turns them into a
 * power-of-two inSampleSize, then decodes the pixels in a second pass. The file and URI decoders
 * log failures and return null, while the resource decoders throw NullPointerException instead.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	
	private static final String DEBUG_TAG = "ImageUtil";
	/**
	 * Pixel cap on the larger side for the full-size decoders; it starts at 0 and is not assigned
	 * anywhere in this class.
	 */
	public static int IMAGE_MAX_SIZE = 0;
	/**
	 * Thumbnail height cap for the grid-view decoders, written by getGridViewImageViewWidth.
	 */
	public static int IMAGE_MAX_SIZE_GV = 0;
	public static int IMAGE_PADDING = 2;

	/**
	 * Returns one third of the display width after subtracting 8 pixels, and stores it in
	 * IMAGE_MAX_SIZE_GV as a side effect that the grid-view decoders depend on.
	 */
	public static int getGridViewImageViewWidth(Activity activity) {
		WindowManager mWindowManager = activity.getWindowManager();
		Display mDisplay = mWindowManager.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int displayWidth = mDisplay.getWidth();
		// The division is integer division before the float conversion, so a 1080-pixel display
		// gives 1072/3 = 357, not 357.33.
		float thumbDimen = (displayWidth - 8)/3;
		IMAGE_MAX_SIZE_GV = (int)thumbDimen;
		return IMAGE_MAX_SIZE_GV;
	}
		
	/**
	 * Opens a fresh FileInputStream for each pass, because the bounds-only pass has already read
	 * the first stream. Returns null if the file is missing, memory runs out or decoding fails.
	 */
	public static Bitmap decodeFile(File f){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        double scale = 1;
        Bitmap b = null;
        
        
        try {
	        BitmapFactory.decodeStream(new FileInputStream(f), null, opts);
	
	        // Picks the power of two nearest the ratio between the larger side and the cap. With a
	        // cap of 1024 and a 4000x3000 image: 1024/4000 = 0.256, log(0.256)/log(0.5) ≈ 1.97,
	        // which rounds to 2, giving a scale of 4 and a 1000x750 result. Because the exponent
	        // is rounded, a 1300-pixel side rounds to exponent 0 and stays above the cap.
	        if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
	            scale = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
	        }
	        
	
	        //Decode with inSampleSize
	        BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
	        // BitmapFactory treats inSampleSize values below 1 as 1, so no downsampling happens in
	        // that case.
	        sampleOpts.inSampleSize = (int)scale;
	        b = BitmapFactory.decodeStream(new FileInputStream(f), null, sampleOpts);
        }
        catch(OutOfMemoryError e) {
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeFile : OutOfMemoryError");
        	e.printStackTrace();
        }
        catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeFile : FileNotFoundException");
			e.printStackTrace();
		} 
        catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeFile : RuntimeException");
			e.printStackTrace();
		}

       return b;
	}
	
	/**
	 * Uses the same sizing as decodeFile, but signals every failure by throwing
	 * NullPointerException: out of memory, a runtime error, or a null decode result. Callers must
	 * catch it rather than test for null.
	 */
	public static Bitmap decodeResource(Resources res, int resId) 
        	throws NullPointerException
    {
        double scale = 1;
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This bounds pass runs outside the try, so anything it throws propagates unchanged
        // instead of being turned into a NullPointerException.
        BitmapFactory.decodeResource(res, resId, opts);
		
		        	
		if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
       		scale = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
        }
		         
       //Decode with inSampleSize
       BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
       sampleOpts.inSampleSize = (int)scale;
       
       Bitmap image = null;
       try {
    	   image = BitmapFactory.decodeResource(res, resId, sampleOpts);
       }
       catch(OutOfMemoryError e) {
       	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeResource : OutOfMemoryError");
       	e.printStackTrace();
       	throw new NullPointerException();
       }
       catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeResource : RuntimeException");
			e.printStackTrace();
			throw new NullPointerException();
       }
		       
       if(image == null)
       	throw new NullPointerException();
       
       return image;
	}

	/**
	 * Reads the bounds and then the pixels through two separate AssetFileDescriptors from the
	 * ContentResolver, closing each after use. If the descriptor decode returns null, it retries
	 * with openInputStream. Every caught failure, including a null descriptor that raises
	 * NullPointerException, is logged and yields null.
	 */
	public static Bitmap decodeUri(Uri uri, Activity context) {
		Bitmap outBitmap = null;
		
		try {	 
			ContentResolver cr = context.getContentResolver();
		
			//Decode image size only
	 		BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        
	        AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
	        FileDescriptor fd = afd.getFileDescriptor();
        	BitmapFactory.decodeFileDescriptor(fd, null, opts);
        	afd.close();
	        BitmapFactory.decodeStream(null);
			
			double scale = 1;
			if (opts.outHeight > IMAGE_MAX_SIZE || opts.outWidth > IMAGE_MAX_SIZE) {
	       		scale = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
	        }
        
			//Decode with inSampleSize
			BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
			sampleOpts.inSampleSize = (int)scale;
			
			afd = cr.openAssetFileDescriptor(uri, "r");
			fd = afd.getFileDescriptor();
			outBitmap = BitmapFactory.decodeFileDescriptor(fd, null, sampleOpts);
			afd.close();
			// Some providers' data decodes through a stream but not a descriptor, so a null result
			// here gets a second attempt with the same sample options.
			if(outBitmap == null) {
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ERROR: decodeUriForGridView : bitmap decodeFileDescriptor failed");
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++      : Attempting to decode with decodeStream");
            	InputStream in = context.getContentResolver().openInputStream(uri);
            	outBitmap = BitmapFactory.decodeStream(in, null, sampleOpts);
            	in.close();
		    }  
		}
		catch(OutOfMemoryError e) {
	       	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUri : OutOfMemoryError");
	       	e.printStackTrace();
		}
		catch(NullPointerException e) {
	       	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUri : NullPointerException");
	       	e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUri : FileNotFoundException");
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUri : IOException");
			e.printStackTrace();
		}
		catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUri : RuntimeException");
			e.printStackTrace();
		}
		
		return outBitmap;
	}
	
	/**
	 * Downsamples as decodeUri does but against IMAGE_MAX_SIZE_GV, then rescales to exactly that
	 * height while keeping the aspect ratio. For example, an 800x600 sampled bitmap with a cap of
	 * 357 gives ratio 1.333 and a 476x357 thumbnail.
	 */
	public static Bitmap decodeUriForGridView(Uri uri, Activity context) {
		Bitmap mBitmap = null;
		Bitmap bitmap = null;
		
		
		try {	 
			ContentResolver cr = context.getContentResolver();
		
			//Decode image size only
	 		BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        
	        AssetFileDescriptor afd = cr.openAssetFileDescriptor(uri, "r");
	        FileDescriptor fd = afd.getFileDescriptor();
        	BitmapFactory.decodeFileDescriptor(fd, null, opts);
        	afd.close();
			
			double scale = 1;
			if (opts.outHeight > IMAGE_MAX_SIZE_GV || opts.outWidth > IMAGE_MAX_SIZE_GV) {
	       		scale = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE_GV / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
	        }
        
			//Decode with inSampleSize
			BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
			sampleOpts.inSampleSize = (int)scale;
			
			afd = cr.openAssetFileDescriptor(uri, "r");
			fd = afd.getFileDescriptor();
			bitmap = BitmapFactory.decodeFileDescriptor(fd, null, sampleOpts);
			afd.close();
			if(bitmap == null) {
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ERROR: decodeUriForGridView : bitmap decodeFileDescriptor failed");
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++      : Attempting to decode with decodeStream");
            	InputStream in = context.getContentResolver().openInputStream(uri);
            	bitmap = BitmapFactory.decodeStream(in, null, sampleOpts);
            	in.close();
		    }
			
			// If both decode attempts returned null, this throws NullPointerException, and the
			// handler below then returns null.
			double widthOne = bitmap.getWidth();
			double heightOne = bitmap.getHeight();
			double ratio = widthOne/heightOne;
			double newWidthOne = ratio * IMAGE_MAX_SIZE_GV;
			
        	// A computed width under 1, as with a very tall, narrow image, or a cap of 0 makes
        	// createScaledBitmap throw IllegalArgumentException, which the RuntimeException
        	// handler turns into a null return.
        	mBitmap = Bitmap.createScaledBitmap(bitmap, (int)newWidthOne, IMAGE_MAX_SIZE_GV, true);
        	
		}
		catch(OutOfMemoryError e) {
	       	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUriForGridView : OutOfMemoryError");
	       	e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUriForGridView : FileNotFoundException");
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUriForGridView : IOException");
			e.printStackTrace();
		}
		catch(NullPointerException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUriForGridView : NullPointerException");
			e.printStackTrace();
			// Falls back to the sampled but unscaled bitmap when one was decoded, and to null
			// otherwise.
			mBitmap = bitmap;
		}
		catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeUriForGridView : RuntimeException");
			e.printStackTrace();
		}
		
		return mBitmap;
	}
	
	/**
	 * Grid-view version of decodeResource: it samples against IMAGE_MAX_SIZE_GV, scales to that
	 * exact height preserving the aspect ratio, and throws NullPointerException for a failed
	 * decode or a null scaled result.
	 */
	public static Bitmap decodeResourceForGridView(Resources res, int resId) 
        	throws NullPointerException {
        double scale = 1;
		BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
		
		        	
		if (opts.outHeight > IMAGE_MAX_SIZE_GV || opts.outWidth > IMAGE_MAX_SIZE_GV) {
       		scale = Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE_GV / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
        }
		         
       //Decode with inSampleSize
       BitmapFactory.Options sampleOpts = new BitmapFactory.Options();
       sampleOpts.inSampleSize = (int)scale;
       
       Bitmap bitmap = null;
       try {
    	   bitmap = BitmapFactory.decodeResource(res, resId, sampleOpts);
       }
       catch(OutOfMemoryError e) {
       	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeResourceForGridView : OutOfMemoryError");
       	e.printStackTrace();
       	throw new NullPointerException();
       }
       catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ decodeResourceForGridView : RuntimeException");
			e.printStackTrace();
			throw new NullPointerException();
      }
		       
       if(bitmap == null)
       	throw new NullPointerException();
       
		// The width comes from the aspect ratio, e.g. a 600x900 decode with a cap of 357 gives
		// ratio 0.667 and a 238x357 result.
		double widthOne = bitmap.getWidth();
		double heightOne = bitmap.getHeight();
		double ratio = widthOne/heightOne;
		double newWidthOne = ratio * IMAGE_MAX_SIZE_GV;
		
    	Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, (int)newWidthOne, IMAGE_MAX_SIZE_GV, true);
    	
		if(mBitmap == null)
			throw new NullPointerException();
				
		return mBitmap;
	}
	
	/** Will return the largest image of the two inputs, after superimposing imageTwo on imageOne, aligned at the center */
	public static Bitmap superimposeImages(Bitmap imageOne, Bitmap imageTwo) {   
		Bitmap superimposeImage = null;
		try {
			float ImageTwoWidthPosition = 0;
			float ImageTwoHeightPosition = 0;
			
			int outwidth;
			if(imageOne.getWidth() >= imageTwo.getWidth()) {
				outwidth = imageOne.getWidth();
				// Offsets use integer division; e.g. widths 1080 and 1000 give 40. An offset
				// stays 0 unless its branch runs, so imageTwo is then drawn at the edge.
				ImageTwoWidthPosition = (imageOne.getWidth() - imageTwo.getWidth())/2;
			}
			else
				outwidth = imageTwo.getWidth();
			
			int outHeight;
			if(imageOne.getHeight() >= imageTwo.getHeight()) {
				outHeight = imageOne.getHeight();
				ImageTwoHeightPosition = (imageOne.getHeight() - imageTwo.getHeight())/2;
			}
			else
	           outHeight = imageTwo.getHeight();
	       
			// The canvas takes the larger value of each dimension. For 1080x1920 and 1000x2000 it
			// is 1080x2000, with imageTwo drawn at (40, 0) over imageOne at the origin.
			superimposeImage = Bitmap.createBitmap(outwidth, outHeight, Bitmap.Config.ARGB_8888);
			
			Canvas comboImage = new Canvas(superimposeImage);
			// imageOne is always drawn at the origin and is not centered when it is the smaller
			// image; imageTwo is drawn second, so it covers imageOne where they overlap.
			comboImage.drawBitmap(imageOne, 0, 0, null);
			comboImage.drawBitmap(imageTwo, ImageTwoWidthPosition, ImageTwoHeightPosition, null);
		}
       catch(OutOfMemoryError e) {
    	 Log.e(DEBUG_TAG, "+++++ TWISTED +++++ superimposeImages : OutOfMemoryError");
       	 // When the combined bitmap cannot be allocated, imageTwo is returned on its own instead.
       	 superimposeImage = imageTwo;
       	 e.printStackTrace();
      }
      catch(IllegalArgumentException e) {
    	  // createBitmap throws this for a zero width or height, and the result again falls back
    	  // to imageTwo alone.
    	  superimposeImage = imageTwo;
      }

		return superimposeImage;
	}
	
	/**
	 * Returns at once; a new thread compresses the image as JPEG at quality 100 and overwrites
	 * reboot_wallpaper.jpg in the app's private files directory. The bitmap is read after this
	 * method returns, so it must stay valid until the thread finishes. Failures are only logged,
	 * and the caller gets no signal.
	 */
	public static void saveImage(final Bitmap image, WallpaperManager wallpaperManager, final Activity activity) {
		new Thread(new Runnable() {
            public void run() {
    			try {
    				FileOutputStream  os = activity.openFileOutput("reboot_wallpaper.jpg", Context.MODE_PRIVATE);
    				image.compress(Bitmap.CompressFormat.JPEG, 100, os);
    				os.close();
    			}
    			catch(FileNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ saveImage : FileNotFoundException");
					e.printStackTrace();
    			}
    			catch(IOException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ saveImage : IOException");
					e.printStackTrace();
    			}
    			catch(Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ saveImage : Exception");
					e.printStackTrace();
    			}
            }
        }).start(); 
	}
}
