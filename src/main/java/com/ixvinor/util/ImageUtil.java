/*
 * Static bitmap helpers for a wallpaper app: decoding images from files, resources and content
 * Uris with power-of-two subsampling, resizing them and centring them on solid-colour canvases
 * sized from WallpaperUtil's dimensions, writing PNGs, and launching the CropImage activity. The
 * decoders feed the scaling methods, which feed superimposeImages, while the crop methods and the
 * filter wrappers write fixed-name PNGs under StaticConfig.cachePath and then start an activity or
 * return a Uri. StaticConfig.highDef picks ARGB_8888 or RGB_565 in most places. The mutable
 * IMAGE_MAX_SIZE_GV is written by getGridViewImageViewWidth and read by numberColumns and the grid
 * decoders, so call order matters. Most failures are logged and turned into a null result.
 */
package com.ixvinor.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvinor.wallpaperwizardrii.CropImage;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A collection of widely used utility methods to handle bitmaps.
 *
 */
public class ImageUtil {

	private final static String DEBUG_TAG = ImageUtil.class.getSimpleName();
	
	/**
	 * Not final: getGridViewImageViewWidth overwrites it with the column width capped at 200.
	 * numberColumns, decodeUriForGridView and decodeResourceForGridView read it, so their results
	 * depend on whether that method ran first.
	 */
	public static int IMAGE_MAX_SIZE_GV = 200; // maximum thumbnail size for the grid view
	public static int IMAGE_PADDING = 2;
	
	/**
	 * The (?i) flag makes the extension match case-insensitive and $ anchors it at the end, so
	 * "a.JPG" matches and "a.jpg.txt" does not. This set leaves out gif, which of these patterns
	 * only ALL_IMAGE_EXTENSION_PATTERN includes.
	 */
	public static final String STD_IMAGE_EXTENSION_PATTERN = "(\\.(?i)(webp|jpg|jpeg|png|bmp))$";
	public static final String JPG_IMAGE_EXTENSION_PATTERN = "(\\.(?i)(jpg|jpeg))$";
	public static final String ALL_IMAGE_EXTENSION_PATTERN = "(\\.(?i)(webp|jpg|jpeg|png|gif|bmp))$";
	public static final String WEBP_IMAGE_EXTENSION_PATTERN = "(\\.(?i)(webp))$";
	
	/**
	 * Returns true when the path ends in one of the STD_IMAGE_EXTENSION_PATTERN extensions; find()
	 * is enough because the pattern is end-anchored. For example "wall.Webp" gives true and
	 * "anim.gif" gives false. The pattern is compiled again on each call.
	 */
	public static boolean hasImageExtension (String filePath) { 
		boolean result = false; 
		try{ 
			Pattern pattern = Pattern.compile(STD_IMAGE_EXTENSION_PATTERN); 
			Matcher matcher = pattern.matcher(filePath); 
			result = matcher.find(); 
		} catch (NullPointerException e){ 
			// a null path has no image extension
		} 
		return result; 
	}
	
	/**
	 * Get the ImageView width(pixels) for the minimum specified number of GridView columns.
	 * 
	 * @param activity
	 * @param numCol
	 * @return
	 */
	public static int getGridViewImageViewWidth(Activity activity, int numCol){
		// Subtracts 8 px from the screen width before dividing it among numCol columns. numCol
		// must be positive, because 0 throws an ArithmeticException that is not caught here.
		int w = activity.getResources().getDisplayMetrics().widthPixels - 8;
		w = w/numCol;
		// Side effect: IMAGE_MAX_SIZE_GV gets the width capped at 200, but the uncapped width is
		// returned. On a 1080 px screen with 3 columns, (1080-8)/3 = 357, so 357 is returned and
		// IMAGE_MAX_SIZE_GV becomes 200. On a 480 px screen both get 472/3 = 157.
		if(w>200){
			IMAGE_MAX_SIZE_GV = 200;
		} else{
			IMAGE_MAX_SIZE_GV = w;
		}
		return w;
	}
	
	
	/**
	 * Returns one fifth of the screen width less 8 px, forced to 100 in landscape and capped at
	 * 200. The context must be an Activity, or the cast throws ClassCastException. For example a
	 * 720 px portrait screen gives 712/5 = 142, and a 1440 px one gives 286, which is capped to
	 * 200.
	 */
	public static int  getGalleryWidth(Context context){
		int w;
		 w = ((Activity)context).getResources().getDisplayMetrics().widthPixels - 8;
		w = w/5;
		if (context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
			w = 100;
		
		 } 
		if(w>200){
			return 200;
		} else{
			return w;
		}
	}
	
	/**
	 * Get the number of GridView columns based on the width of the screen
	 * 
	 * @param activity
	 * @return
	 */
	public static int numberColumns(Activity activity){
	    int width = activity.getResources().getDisplayMetrics().widthPixels;
	    int numColumns = 1;
	    // The != 0 test guards the division, and a screen narrower than IMAGE_MAX_SIZE_GV gets one
	    // column. A 1080 px screen gives 5 columns with the default of 200, and 6 after
	    // getGridViewImageViewWidth has set it to 157.
	    if(width >= IMAGE_MAX_SIZE_GV && IMAGE_MAX_SIZE_GV != 0){
	    	numColumns = width/IMAGE_MAX_SIZE_GV;
	    }
	    return numColumns; 
	}

	/**
	 * Decode and sample down a bitmap from a file.
	 * 
	 * @param f
	 *           The file to read the bitmap from.
	 * 
	 * @return the decoded bitmap
	 */
	public static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass: with inJustDecodeBounds set, decodeStream only fills outWidth and
			// outHeight and returns no bitmap, so the size is known before any pixel memory is
			// allocated.
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			if (StaticConfig.highDef) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}
			FileInputStream fis = new FileInputStream(f);
			
			BitmapFactory.decodeStream(fis, null, options);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// The exponent is the base-2 logarithm of the size ratio, rounded to the nearest
			// integer, since log(x)/log(0.5) equals log2(1/x). With imageSize 1024, a 4000 px side
			// gives log2(3.9) = 1.97, which rounds to 2, so scale is 4 and the result is 1000 px.
			// A 2500 px side gives log2(2.44) = 1.29, which rounds to 1, so scale is 2 and the
			// result is 1250 px, still above imageSize.
			if (options.outHeight > StaticConfig.imageSize || options.outWidth > StaticConfig.imageSize) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(StaticConfig.imageSize
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// decode with inSampleSize
			options.inJustDecodeBounds = false;
			// The second pass decodes the pixels, with BitmapFactory keeping one pixel in every
			// inSampleSize on each axis. A new stream is opened because the bounds pass already
			// read the first one.
			options.inSampleSize = scale;
			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, options);
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeUri : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUri : NullPointerException", e);
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "decodeUri : FileNotFoundException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUri : RuntimeException", e);
		}
		// Null when decoding failed or a caught error occurred, so callers must check before use.
		return b;
	}

	/**
	 * Decode and sample down a bitmap from resources.
	 * 
	 * @param resources as needed to get the bitmap from the drawable
	 * @param resId of the drawable
	 * @return the decoded bitmap
	 */
	public static Bitmap decodeResource(Resources resources, int resId) {
		Bitmap resource = null;
		try {
			// First only get the dimensions of the image
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only pass over the drawable. The preferred config here is always ARGB_4444,
			// whatever StaticConfig.highDef holds.
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			options.inPreferredConfig = Config.ARGB_4444;
			BitmapFactory.decodeResource(resources, resId, options);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Same power-of-two rounding as decodeFile, measured against StaticConfig.imageSize.
			if (options.outHeight > StaticConfig.imageSize || options.outWidth > StaticConfig.imageSize) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(StaticConfig.imageSize
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// Now we load the file that is scaled smaller
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			// Decodes the drawable again, now subsampled; any caught failure leaves null.
			resource = BitmapFactory.decodeResource(resources, resId, options);
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeResource : OutOfMemoryError", e);
			resource = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUri : NullPointerException", e);
			resource = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUri : RuntimeException", e);
			resource = null;
		}
		return resource;
	}

	/**
	 * Decode and sample down a bitmap from a Uri so that it fits
	 * StaticConfig.imageSize.
	 * 
	 * @param imageUri The resource to load the bitmap from, required.
	 * @param context The context to use when resolving the URI, required.
	 * @return The decoded bitmap, or null if the image data could not be
	 *         decoded.
	 */
	public static Bitmap decodeUri(Uri imageUri, Context context) {
		Bitmap bitmap = null;
		try {
			// Called by exact, scale, stretchLandscape and stretchPortrait when
			// StaticConfig.highDef is false. Unlike decodeUriForWallpaper, it always asks for
			// ARGB_4444.
			final ContentResolver resolver = context.getContentResolver();
			//Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			options.inPreferredConfig = Bitmap.Config.ARGB_4444;

			// The bounds pass reads through an asset file descriptor that is closed straight
			// after. If the resolver hands back a null descriptor, the caught NullPointerException
			// leads to a null result.
			AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(imageUri, "r");
			BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
			descriptor.close();
			BitmapFactory.decodeStream(null);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// The larger side is measured against StaticConfig.imageSize and the scale is rounded
			// to a power of two, as in decodeFile.
			if (options.outHeight > StaticConfig.imageSize || options.outWidth > StaticConfig.imageSize) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(StaticConfig.imageSize
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// decode with inSampleSize
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			// A fresh input stream is opened for the pixel pass because the descriptor used for
			// the bounds pass has already been closed.
			final InputStream in = resolver.openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeUri : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUri : NullPointerException", e);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so its catch must stay above the
			// IOException catch for the code to compile.
			Log.e(DEBUG_TAG, "decodeUri : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "decodeUri : IOException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUri : RuntimeException", e);
		}
		return bitmap;
	}

	/**
	 * Decode and sample down a bitmap from a Uri so that it fits
	 * StaticConfig.imageSize, using the High Def preference for the config.
	 * 
	 * @param imageUri The resource to load the bitmap from, required.
	 * @param context The context to use when resolving the URI, required.
	 * @return The decoded bitmap, or null if the image data could not be
	 *         decoded.
	 */
	public static Bitmap decodeUriForWallpaper(Uri imageUri, Context context) {
		Bitmap bitmap = null;
		try {
			// Same two-pass decode as decodeUri, but the pixel config follows
			// StaticConfig.highDef: ARGB_8888 when set, otherwise RGB_565, which has no alpha and
			// half the bytes per pixel. The crop methods always use this variant; exact, scale and
			// the stretch methods use it only in high-def mode.
			final ContentResolver resolver = context.getContentResolver();
			//Decode image size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			if (StaticConfig.highDef) {
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			} else {
				options.inPreferredConfig = Bitmap.Config.RGB_565;
			}

			AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(imageUri, "r");
			BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
			descriptor.close();
			BitmapFactory.decodeStream(null);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Target size is StaticConfig.imageSize, so a larger wallpaper is already subsampled
			// to roughly that size before any crop or scale step sees it.
			if (options.outHeight > StaticConfig.imageSize || options.outWidth > StaticConfig.imageSize) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(StaticConfig.imageSize
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// decode with inSampleSize
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			final InputStream in = resolver.openInputStream(imageUri);
			bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeUri : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUri : NullPointerException", e);
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "decodeUri : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "decodeUri : IOException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUri : RuntimeException", e);
		}
		return bitmap;
	}

	/**
	 * Image preview in the GridView. Decode and sample down a bitmap from a Uri,
	 * then scale it to a height of IMAGE_MAX_SIZE_GV keeping the aspect ratio.
	 * 
	 * @param imageUri The resource to load the bitmap from, required.
	 * @param context The context to use when resolving the URI, required.
	 * @return The decoded bitmap, or null if the image data could not be
	 *         decoded.
	 */
	public static Bitmap decodeUriForGridView(Uri imageUri, Context context) {
		Bitmap bitmap = null;
		try {
			// Thumbnail decode: subsampling is measured against IMAGE_MAX_SIZE_GV rather than
			// StaticConfig.imageSize, so it depends on what getGridViewImageViewWidth last stored.
			final ContentResolver resolver = context.getContentResolver();
			// First only get the dimensions of the image
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// only the boundary
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			options.inPreferredConfig = Config.ARGB_4444;

			AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(imageUri, "r");
			BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
			descriptor.close();
			BitmapFactory.decodeStream(null);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// With IMAGE_MAX_SIZE_GV at 200 and a 3000x2000 image, log2(3000/200) = log2(15) =
			// 3.91, which rounds to 4, so scale is 16 and the decoded bitmap is about 187x125.
			if (options.outHeight > IMAGE_MAX_SIZE_GV || options.outWidth > IMAGE_MAX_SIZE_GV) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(IMAGE_MAX_SIZE_GV
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// Now we load the file that is scaled smaller
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			final InputStream in = resolver.openInputStream(imageUri);
			final Bitmap smallresource = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// If decodeStream returned null for unreadable data, this line throws a
			// NullPointerException, which is caught below, and the method returns null.
			int newUnscaledWidth = smallresource.getWidth();
			int newUnscaledHeight = smallresource.getHeight();
			double newRatio = newUnscaledWidth / (double) newUnscaledHeight;
			// The height is fixed, the width follows the aspect ratio
			int newScaledHeight = IMAGE_MAX_SIZE_GV;
			// The height is set to IMAGE_MAX_SIZE_GV even when the sampled bitmap is smaller, so
			// this step can enlarge it. Continuing the example, 187/125 = 1.496 gives a 299x200
			// thumbnail after the int cast truncates. A very tall image whose width truncates to 0
			// makes createScaledBitmap return null.
			int newScaledWidth = (int) (newRatio * newScaledHeight);
			// Resize
			bitmap = createScaledBitmap(smallresource, newScaledWidth, newScaledHeight);
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeUriForGridView : OutOfMemoryError", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUriForGridView : NullPointerException", e);
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "decodeUriForGridView : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "decodeUriForGridView : IOException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUriForGridView : RuntimeException", e);
		}
		return bitmap;
	}

	/**
	 * Resource counterpart of decodeUriForGridView. It reads the bounds, subsamples by a power of
	 * two against IMAGE_MAX_SIZE_GV, then resizes to that height with the width following the
	 * aspect ratio. Any caught failure, including a drawable that decodes to null, gives null.
	 */
	public static Bitmap decodeResourceForGridView(Resources resources, int resId) {
		Bitmap resource = null;
		try {
			// First only get the dimensions of the image
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// default config is ARGB_8888
			options.inPreferredConfig = Config.ARGB_4444;

			BitmapFactory.decodeResource(resources, resId, options);

			//Find the correct scale value. It should be the power of 2.
			int scale = 1;
			if (options.outHeight > IMAGE_MAX_SIZE_GV || options.outWidth > IMAGE_MAX_SIZE_GV) {
				scale = (int) (Math.pow(
							2,
							(int) Math.round(Math.log(IMAGE_MAX_SIZE_GV
										/ (double) Math.max(options.outHeight, options.outWidth))
										/ Math.log(0.5))));
			}

			// Now we load the file that is scaled smaller
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			resource = BitmapFactory.decodeResource(resources, resId, options);
			int newUnscaledWidth = resource.getWidth();
			int newUnscaledHeight = resource.getHeight();
			double newRatio = newUnscaledWidth / (double) newUnscaledHeight;
			// The height is fixed, the width follows the aspect ratio
			int newScaledHeight = IMAGE_MAX_SIZE_GV;
			int newScaledWidth = (int) (newRatio * newScaledHeight);
			// Resize
			resource = createScaledBitmap(resource, newScaledWidth, newScaledHeight);
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "decodeResource : OutOfMemoryError", e);
			resource = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "decodeUri : NullPointerException", e);
			resource = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "decodeUri : RuntimeException", e);
			resource = null;
		}
		return resource;
	}

	/**
	 * Superimpose the two images in parameter (the dimension of the final
	 * bitmap will be the largest), approximately at the center of the canvas
	 * 
	 * @param underlay The underlay image.
	 * @param foreground The foreground image.
	 * @return A supermposed bitmap, or the foreground image if it fails.
	 */
	public static Bitmap superimposeImages(Bitmap underlay, Bitmap foreground) {
		Bitmap bitmap = null;
		try {
			int width;
			int height;
			float top = 0;
			float left = 0;
			// Each output side is the larger of the two inputs. The foreground is centred on an
			// axis only when the underlay is at least as large there; otherwise its offset stays
			// 0. The halving is integer division done before the float assignment, so a difference
			// of 1080 - 721 = 359 gives a left offset of 179.
			if (underlay.getWidth() >= foreground.getWidth()) {
				width = underlay.getWidth();
				left = (underlay.getWidth() - foreground.getWidth()) / 2;
			} else {
				width = foreground.getWidth();
			}
			// Example: an underlay of 1440x1280 and a foreground of 900x1600 give a 1440x1600
			// result with left = 270 and top = 0. The underlay is drawn at the origin and covers
			// only its own 1440x1280 area.
			if (underlay.getHeight() >= foreground.getHeight()) {
				height = underlay.getHeight();
				top = (underlay.getHeight() - foreground.getHeight()) / 2;
			} else {
				height = foreground.getHeight();
			}

			// Create the new Bitmap
			if (StaticConfig.highDef) {
				// In high-def mode, an OutOfMemoryError on the ARGB_8888 allocation retries with
				// RGB_565, which needs half the bytes. A second failure reaches the outer catch.
				try {
					bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
					bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
				}
			} else {
				bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
			}

			final Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(underlay, 0, 0, null);
			canvas.drawBitmap(foreground, left, top, null);
			// Reusing the parameter as the return value is what makes any caught error return the
			// unmodified input. A null foreground therefore still yields null.
			foreground = bitmap;
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "superimposeImages : OutOfMemoryError", e);
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "superimposeImages : IllegalArgumentException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "superimposeImages : NullPointerException", e);
		}
		return foreground;
	}

	/**
	 * Save an image as a PNG in the cache directory
	 *
	 * @param image
	 *           The image to save
	 */
	public static void saveImage(final Bitmap image) {
		// The write runs on a new background thread and the method returns at once, so the file
		// may not exist yet when it returns. The bitmap must stay unrecycled until compress has
		// finished. Each call overwrites last_wallpaper.png, and concurrent calls write to the
		// same file.
		new Thread(new Runnable() {
			public void run() {
				try{
					File folder;
					folder = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
					// The result of mkdirs is ignored. If the folder is missing, FileOutputStream
					// throws FileNotFoundException, which is logged.
					folder.mkdirs();
					File filename= new File(folder, "last_wallpaper.png");
					OutputStream outStream = new FileOutputStream(filename);
					// compressQuality is passed, but PNG is lossless and Bitmap.compress ignores
					// the quality value for it.
					image.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
					outStream.close();
				}catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "saveImage : NullPointerException", e);
				} catch (SecurityException e) {
					Log.e(DEBUG_TAG, "saveImage : SecurityException", e);
				} catch (FileNotFoundException e) {
					Log.e(DEBUG_TAG, "saveImage : FileNotFoundException", e);
				} catch (IOException e) {
					Log.e(DEBUG_TAG, "saveImage : IOException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "saveImage : Exception", e);
				}
			}
		}).start();
	}

	/**
	 * Save an image as a PNG in the SD card
	 *
	 * @param image
	 *           The image to save
	 */
	public static String saveImage(Bitmap image, Context context, String name) {
		// Returns the absolute path of the written PNG, or null if any caught exception occurs.
		// name gets ".png" appended.
		String file;
		// The preferred target is a WallpaperWizardrii folder at the root of external storage.
		// isDirectory is tested first because mkdirs returns false when the folder already exists,
		// which would otherwise count as a failure.
		try{
			// Computed before the branch but used only when the shared folder cannot be made.
			File picturesFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			File folder = new File(filePath + File.separator +"WallpaperWizardrii");
			boolean mkdirsPass = folder.isDirectory() || folder.mkdirs();
			if (mkdirsPass) {
				// A file of the same name is overwritten. For the name "sunset" the result is
				// WallpaperWizardrii/sunset.png under the external storage root.
				File filename= new File(folder, name+".png");
				OutputStream outStream = new FileOutputStream(filename);
				Uri uri = Uri.fromFile(filename);
				image.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
				outStream.close();
				// The media-scanner broadcast asks the system to index the new file so that
				// gallery apps list it.
				context.sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				file = filename.getAbsolutePath();
			} else {
				// fall back to the app's pictures directory
				Log.w(DEBUG_TAG, "Failed to create the dir =[" + folder.getAbsolutePath() + "]");
				File filename= new File(picturesFolder, name+".png");
				OutputStream outStream = new FileOutputStream(filename);
				Uri uri = Uri.fromFile(filename);
				image.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
				outStream.close();
				context.sendBroadcast(new Intent (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
				file = filename.getAbsolutePath();
			}
		}catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "saveImage : NullPointerException", e);
			file = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "saveImage : SecurityException", e);
			file = null;
		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "saveImage : FileNotFoundException", e);
			file = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "saveImage : IOException", e);
			file = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "saveImage : Exception", e);
			file = null;
		}

		return file;
	}

	/**
	 * Resize a bitmap to dstWidth
	 * 
	 * @param src
	 *           The image a resize
	 * @param dstWidth, dstHeight
	 *           The exact wanted width and height
	 * @return The resized bitmap
	 */
	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
		Bitmap output = null;
		try {
			// Copy our source bitmap into a new destination one
			if (StaticConfig.highDef) {
				// The output is allocated before src is read. A null src therefore throws only
				// after allocation; the NullPointerException is caught and null is returned, as
				// when the allocation fails, for example IllegalArgumentException for a width or
				// height of 0.
				output = Bitmap.createBitmap(dstWidth, dstHeight, Config.ARGB_8888);
			} else {
				output = Bitmap.createBitmap(dstWidth, dstHeight, Config.RGB_565);
			}

			// Set up the required variables to resize a bitmap
			final float scalex = dstWidth / (float) src.getWidth();
			final float scaley = dstHeight / (float) src.getHeight();
			// The source is drawn with its centre at (px, py) and the matrix scales about that
			// same point, so its edges land on the output edges. For a 400x300 source and a
			// 200x100 output: scalex is 0.5, scaley is 1/3, and the source is drawn at (-100,
			// -100). x then runs from -100..300 to 0..200, and y from -100..200 to 0..100.
			final float px = dstWidth / 2f;
			final float py = dstHeight / 2f;

			final Matrix matrix = new Matrix();
			matrix.setScale(scalex, scaley, px, py);
			final Canvas canvas = new Canvas(output);

			// Change the size of our bitmap to fit our dimensions
			canvas.setMatrix(matrix);
			// FILTER_BITMAP_FLAG turns on bilinear filtering, which smooths the pixels when the
			// bitmap is scaled.
			canvas.drawBitmap(src, px - src.getWidth() / 2, py - src.getHeight() / 2, new Paint(
						  Paint.FILTER_BITMAP_FLAG));
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : OutOfMemoryError", e);
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : IllegalArgumentException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "createScaledBitmap : NullPointerException", e);
			output = null;
		}
		return output;
	}
	
	public static Bitmap getCurrentWallpaper(Activity activity){
		Bitmap	currentWallpaperBitmap=null;
		try{
			// The current wallpaper is only read below API level 33
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);
				// A wallpaper drawable that is not a BitmapDrawable makes the cast throw
				// ClassCastException. A null drawable ends in the NullPointerException catch. Both
				// return null.
				currentWallpaperBitmap = ((BitmapDrawable)myWallpaperManager.getDrawable()).getBitmap();
			}
		} catch(OutOfMemoryError e){
			// On OutOfMemoryError, the activity's onLowMemory callback is invoked directly before
			// logging, and null is returned.
			activity.onLowMemory();
			Log.s(DEBUG_TAG, "Save Current Wallpaper : OutOfMemoryError", e);
			currentWallpaperBitmap = null;
		} catch(NullPointerException e){
			Log.e(DEBUG_TAG, "Save Current Wallpaper : NullPointerException", e);
			currentWallpaperBitmap = null;
		} catch (ClassCastException e){
			Log.e(DEBUG_TAG, "Save Current Wallpaper : ClassCastException", e);
			currentWallpaperBitmap = null;
		} catch (Exception e){
			Log.e(DEBUG_TAG, "Save Current Wallpaper : Exception", e);
			currentWallpaperBitmap = null;
		}
		return currentWallpaperBitmap;
	}


	/**
	 * Decodes the Uri at wallpaper quality, shrinks it to fit the display if needed and writes it
	 * to crop_wallpaper.png in the cache folder. It then starts CropImage for a result under
	 * StaticConfig.REQUEST_CROP_IMAGE. Failures are only logged, so no activity starts in that
	 * case.
	 */
	public static void cropExact(Activity activity, Uri url, String mode) {
		try {
			Bitmap bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int maxScreenSizeHDPI = WallpaperUtil.displayWPWidth;
			int maxScreenSizeVDPI = WallpaperUtil.displayWPHeight;
			// if the bitmap is bigger than the display, scale it down keeping the aspect ratio
			if (bmp.getHeight()>maxScreenSizeVDPI || bmp.getWidth()>maxScreenSizeHDPI) {
				int wallpaperWidth ;
				int wallpaperHeight ;
				wallpaperHeight = bmp.getHeight();
				wallpaperWidth = bmp.getWidth();
				if (wallpaperHeight > wallpaperWidth) {
					Double imageRatio = (double) width/height;
					bmp = ImageUtil.createScaledBitmap(bmp, (int)(maxScreenSizeVDPI*imageRatio), maxScreenSizeVDPI);
				} else {
					// wide width, like some wide screen droids
					Double imageRatio = (double) height/width;
					bmp = ImageUtil.createScaledBitmap(bmp, maxScreenSizeHDPI, (int)(maxScreenSizeHDPI*imageRatio));
				}
			}
			File folder;
			folder = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
			folder.mkdirs();
			// All four crop methods write this same file name, so each call replaces the previous
			// crop source. CropImage receives a file Uri pointing to it.
			File filename= new File(folder, "crop_wallpaper.png");
			OutputStream outStream = new FileOutputStream(filename);
			Uri uri = Uri.fromFile(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
			outStream.close();

			// Start Wallpaper cropping activity
			Intent startIntent = new Intent(activity, CropImage.class);
			// Intent extras are matched by their exact key strings, so a key changed here must
			// also change wherever it is read.
			startIntent.putExtra("imageUri", uri.toString());
			startIntent.putExtra("origWPWidth", WallpaperUtil.origWPWidth);
			startIntent.putExtra("origWPHeight", WallpaperUtil.origWPHeight);
			startIntent.putExtra("displayWPWidth", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("displayWPHeight", WallpaperUtil.displayWPHeight);
			startIntent.putExtra("androidWPWidth", WallpaperUtil.androidWPWidth);
			startIntent.putExtra("androidWPHeight", WallpaperUtil.androidWPHeight);

			// scale and scaleUpIfNeeded are false here and true in cropScale. Unlike cropLandscape
			// and cropPortrait, this method gives no outputX, outputY or aspect extras.
			startIntent.putExtra("scale", false);
			startIntent.putExtra("scaleUpIfNeeded", false);

			startIntent.putExtra("noFaceDetection", false);
			startIntent.putExtra("bgColor", StaticConfig.backGroundColor);
			startIntent.putExtra("imageSize", StaticConfig.imageSize);
			startIntent.putExtra("setWallpaper", mode);
			// High Def preference for the wallpaper
			startIntent.putExtra("highDef", StaticConfig.highDef);
			// Lockscreen settings
			startIntent.putExtra("Lockscreen", StaticConfig.doLockScreen);
			// Pass cache directory
			startIntent.putExtra("cachePath", StaticConfig.cachePath);
			// WallpaperWizardrii History
			startIntent.putExtra("wallpaperHistory", StaticConfig.doWallpaperHist);
			
			// The request code lets the calling activity tell this result apart from others in
			// onActivityResult.
			activity.startActivityForResult(startIntent, StaticConfig.REQUEST_CROP_IMAGE);

		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "cropExact : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "cropExact : IOException", e);
		} catch (ActivityNotFoundException e) {
			Log.e(DEBUG_TAG, "cropExact : ActivityNotFoundException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "cropExact : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "cropExact : RuntimeException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "cropExact : Exception", e);
		}
	}

	/**
	 * Same flow as cropExact but without the pre-fit: the decoded bitmap is written to
	 * crop_wallpaper.png as it is. The crop output size and aspect ratio are the Android wallpaper
	 * dimensions. Unlike the other three crop methods, it adds no Lockscreen extra.
	 */
	public static void cropLandscape(Activity activity, Uri url, String mode) {
		try {
			Bitmap bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			File folder;
			folder = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
			folder.mkdirs();
			File filename= new File(folder, "crop_wallpaper.png");
			OutputStream outStream = new FileOutputStream(filename);
			Uri uri = Uri.fromFile(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
			outStream.close();
			// Start Wallpaper cropping activity
			Intent startIntent = new Intent(activity, CropImage.class);
			startIntent.putExtra("imageUri", uri.toString());
			startIntent.putExtra("origWPWidth", WallpaperUtil.origWPWidth);
			startIntent.putExtra("origWPHeight", WallpaperUtil.origWPHeight);
			startIntent.putExtra("displayWPWidth", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("displayWPHeight", WallpaperUtil.displayWPHeight);
			if (StaticConfig.screenOrientation == 0) {
				// Orientation 0 uses the original wallpaper width as Android WP width
				startIntent.putExtra("androidWPWidth", WallpaperUtil.origWPWidth);
			} else {
				// Only the androidWPWidth extra depends on orientation. outputX and aspectX use
				// WallpaperUtil.androidWPWidth in both cases.
				startIntent.putExtra("androidWPWidth", WallpaperUtil.androidWPWidth);
			}
			startIntent.putExtra("androidWPHeight", WallpaperUtil.androidWPHeight);
			startIntent.putExtra("outputX", WallpaperUtil.androidWPWidth);
			startIntent.putExtra("outputY", WallpaperUtil.androidWPHeight);

			startIntent.putExtra("aspectX", WallpaperUtil.androidWPWidth);
			startIntent.putExtra("aspectY", WallpaperUtil.androidWPHeight);
			startIntent.putExtra("scale", true);
			startIntent.putExtra("noFaceDetection", false);
			startIntent.putExtra("bgColor", StaticConfig.backGroundColor);
			startIntent.putExtra("imageSize", StaticConfig.imageSize);
			startIntent.putExtra("setWallpaper", mode);
			// High Def preference for the wallpaper
			startIntent.putExtra("highDef", StaticConfig.highDef);
			// Pass cache directory
			startIntent.putExtra("cachePath", StaticConfig.cachePath);
			// WallpaperWizardrii History
			startIntent.putExtra("wallpaperHistory", StaticConfig.doWallpaperHist);

			activity.startActivityForResult(startIntent, StaticConfig.REQUEST_CROP_IMAGE);

		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "cropLandscape : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "cropLandscape : IOException", e);
		} catch (ActivityNotFoundException e) {
			Log.e(DEBUG_TAG, "cropLandscape : ActivityNotFoundException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "cropLandscape : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "cropLandscape : RuntimeException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "cropLandscape : Exception", e);
		}	
	}

	/**
	 * Writes the decoded image unchanged to crop_wallpaper.png and starts CropImage. It differs
	 * from cropLandscape in its output and aspect extras, in adding the Lockscreen flag, and in
	 * passing androidWPWidth without an orientation check.
	 */
	public static void cropPortrait(Activity activity, Uri url, String mode) {
		try {
			Bitmap bmp = ImageUtil.decodeUriForWallpaper(url, activity);

			File folder;
			folder = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
			folder.mkdirs();
			File filename= new File(folder, "crop_wallpaper.png");
			OutputStream outStream = new FileOutputStream(filename);
			Uri uri = Uri.fromFile(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
			outStream.close();
			// Start Wallpaper cropping activity
			Intent startIntent = new Intent(activity, CropImage.class);
			startIntent.putExtra("imageUri", uri.toString());
			startIntent.putExtra("origWPWidth", WallpaperUtil.origWPWidth);
			startIntent.putExtra("origWPHeight", WallpaperUtil.origWPHeight);
			startIntent.putExtra("displayWPWidth", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("displayWPHeight", WallpaperUtil.displayWPHeight);
			startIntent.putExtra("androidWPWidth", WallpaperUtil.androidWPWidth);
			startIntent.putExtra("androidWPHeight", WallpaperUtil.androidWPHeight);
			// Output size and aspect ratio of the display
			startIntent.putExtra("outputX", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("outputY", WallpaperUtil.displayWPHeight);
			startIntent.putExtra("aspectX", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("aspectY", WallpaperUtil.displayWPHeight);
			startIntent.putExtra("scale", true);
			startIntent.putExtra("noFaceDetection", false);
			startIntent.putExtra("bgColor", StaticConfig.backGroundColor);
			startIntent.putExtra("imageSize", StaticConfig.imageSize);
			startIntent.putExtra("setWallpaper", mode);
			// High Def preference for the wallpaper
			startIntent.putExtra("highDef", StaticConfig.highDef);
			// Lockscreen settings
			startIntent.putExtra("Lockscreen", StaticConfig.doLockScreen);
			// Pass cache directory
			startIntent.putExtra("cachePath", StaticConfig.cachePath);
			// WallpaperWizardrii History
			startIntent.putExtra("wallpaperHistory", StaticConfig.doWallpaperHist);
			
			activity.startActivityForResult(startIntent, StaticConfig.REQUEST_CROP_IMAGE);

		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "cropPortrait : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "cropPortrait : IOException", e);
		} catch (ActivityNotFoundException e) {
			Log.e(DEBUG_TAG, "cropPortrait : ActivityNotFoundException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "cropPortrait : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "cropPortrait : RuntimeException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "cropPortrait : Exception", e);
		}	
	}

	/**
	 * Like cropLandscape but with no output size or aspect extras. Of the four crop methods, only
	 * this one sets scaleUpIfNeeded to true.
	 */
	public static void cropScale(Activity activity, Uri url, String mode) {
		try {
			Bitmap bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			File folder;
			folder = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
			folder.mkdirs();
			File filename= new File(folder, "crop_wallpaper.png");
			OutputStream outStream = new FileOutputStream(filename);
			Uri uri = Uri.fromFile(filename);
			bmp.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
			outStream.close();

			// Start Wallpaper cropping activity
			Intent startIntent = new Intent(activity, CropImage.class);
			startIntent.putExtra("imageUri", uri.toString());
			startIntent.putExtra("origWPWidth", WallpaperUtil.origWPWidth);
			startIntent.putExtra("origWPHeight", WallpaperUtil.origWPHeight);
			startIntent.putExtra("displayWPWidth", WallpaperUtil.displayWPWidth);
			startIntent.putExtra("displayWPHeight", WallpaperUtil.displayWPHeight);
			startIntent.putExtra("androidWPWidth", WallpaperUtil.androidWPWidth);
			startIntent.putExtra("androidWPHeight", WallpaperUtil.androidWPHeight);

			startIntent.putExtra("scale", true);
			startIntent.putExtra("scaleUpIfNeeded", true);

			startIntent.putExtra("noFaceDetection", false);
			startIntent.putExtra("bgColor", StaticConfig.backGroundColor);
			startIntent.putExtra("imageSize", StaticConfig.imageSize);
			startIntent.putExtra("setWallpaper", mode);
			// High Def preference for the wallpaper
			startIntent.putExtra("highDef", StaticConfig.highDef);
			// Lockscreen settings
			startIntent.putExtra("Lockscreen", StaticConfig.doLockScreen);
			// Pass cache directory
			startIntent.putExtra("cachePath", StaticConfig.cachePath);
			// WallpaperWizardrii History
			startIntent.putExtra("wallpaperHistory", StaticConfig.doWallpaperHist);
			
			activity.startActivityForResult(startIntent, StaticConfig.REQUEST_CROP_IMAGE);

		} catch (FileNotFoundException e) {
			Log.e(DEBUG_TAG, "cropScale : FileNotFoundException", e);
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "cropScale : IOException", e);
		} catch (ActivityNotFoundException e) {
			Log.e(DEBUG_TAG, "cropScale : ActivityNotFoundException", e);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "cropScale : NullPointerException", e);
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "cropScale : RuntimeException", e);
		}  catch (Exception e) {
			Log.e(DEBUG_TAG, "cropScale : Exception", e);
		}	
	}

	/**
	 * Builds a wallpaper bitmap scaled to StaticConfig.ivHeight with its aspect ratio kept and,
	 * when superimposed is true, centres it on a canvas of the background colour. The canvas is
	 * the original wallpaper size, or the display size when doLockScreen is set. superimposeImages
	 * makes the result at least that large on each side. A decode that returned null, or any other
	 * caught failure, gives null.
	 */
	public static Bitmap exact(Activity activity, Uri url, boolean superimposed) {
		Bitmap bmp = null;
		try {
			// Choose between highDef and lowDef images for the wallpaper
			if (StaticConfig.highDef) {
				bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			} else {
				bmp = ImageUtil.decodeUri(url, activity);
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int maxScreenSizeVDPI = StaticConfig.ivHeight;
			// Scale to the ImageView height keeping the aspect ratio
			Double imageRatio = (double) width / (double) height;
			// Example: a 1000x1500 image with ivHeight 800 has a ratio of 0.667 and becomes
			// 533x800. A smaller source is enlarged to that height.
			bmp = createScaledBitmap(bmp, (int) ((maxScreenSizeVDPI) * imageRatio), maxScreenSizeVDPI);
			if (superimposed) {
				int wallpaperWidth = WallpaperUtil.origWPWidth;
				int wallpaperHeight = WallpaperUtil.origWPHeight;
				if (StaticConfig.doLockScreen) {
					wallpaperWidth = WallpaperUtil.displayWPWidth;
					wallpaperHeight = WallpaperUtil.displayWPHeight;
				}
				// Bitmap solid colored of colour and size android_wallpaper_size
				Bitmap colorBitmap;
				if (StaticConfig.highDef) {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.ARGB_8888);
				} else {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.RGB_565);
				}
				// eraseColor fills every pixel with the background colour. RGB_565 has no alpha
				// channel, so a translucent colour is stored opaque in low-def mode.
				colorBitmap.eraseColor(StaticConfig.backGroundColor);
				// Superimposing the ratio resized image into the generated bitmap
				bmp = superimposeImages(colorBitmap, bmp);
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
			bmp = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
			bmp = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
			bmp = null;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
			bmp = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
			bmp = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Fits the image inside the wallpaper area with its aspect ratio kept, optionally centred on a
	 * background-colour canvas as in exact. In lock-screen mode, both the canvas and the width
	 * limit switch to the display size.
	 */
	public static Bitmap scale(Context context, Uri url, boolean superimposed) {
		Bitmap bmp = null;
		try {
			// Choose between highDef and lowDef images for the wallpaper
			if (StaticConfig.highDef) {
				bmp = ImageUtil.decodeUriForWallpaper(url, context);
			} else {
				bmp = ImageUtil.decodeUri(url, context);
			}

			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int wallpaperWidth = WallpaperUtil.origWPWidth;
			int wallpaperHeight = WallpaperUtil.origWPHeight;
			int wallpaperWidthLin = WallpaperUtil.androidWPWidth;
			if (StaticConfig.doLockScreen) {
				wallpaperWidth = WallpaperUtil.displayWPWidth;
				wallpaperHeight = WallpaperUtil.displayWPHeight;
				wallpaperWidthLin = WallpaperUtil.displayWPWidth;
			}
			double imageRatio = (double) width / height;
			// The fit tries the display height first and fixes the width instead when the scaled
			// width would exceed wallpaperWidthLin. Take a 1080x1920 display and an androidWPWidth
			// of 2160. A 3000x4000 image gives 1440x1920, while 4000x3000 would need 2560 and
			// becomes 2160x1620. With doLockScreen the limit is 1080, so 3000x4000 becomes
			// 1080x1440.
			if (imageRatio * WallpaperUtil.displayWPHeight <= wallpaperWidthLin) {
				bmp = ImageUtil.createScaledBitmap(bmp, (int) (imageRatio * WallpaperUtil.displayWPHeight),
						WallpaperUtil.displayWPHeight);
			} else {
				imageRatio = (double) height / width;
				bmp = ImageUtil.createScaledBitmap(bmp, wallpaperWidthLin, (int) (imageRatio * wallpaperWidthLin));
			}
			if (superimposed) {
				// Bitmap solid colored of colour and size android_wallpaper_size
				Bitmap colorBitmap;
				if (StaticConfig.highDef) {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.ARGB_8888);
				} else {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.RGB_565);
				}
				colorBitmap.eraseColor(StaticConfig.backGroundColor);

				// Superimposing the ratio resized image into the generated bitmap
				bmp = ImageUtil.superimposeImages(colorBitmap, bmp);
			} 
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
			bmp = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
			bmp = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
			bmp = null;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
			bmp = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
			bmp = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Stretches the image to the wallpaper width and display height without keeping its aspect
	 * ratio, then optionally centres it on a background canvas. Unlike in exact, scale and
	 * stretchPortrait, this canvas is always the original wallpaper size, whatever doLockScreen
	 * holds.
	 */
	public static Bitmap stretchLandscape(Activity activity, Uri url, boolean superimposed) {
		Bitmap bmp = null;
		try {
			// Choose between highDef and lowDef images for the wallpaper
			if (StaticConfig.highDef) {
				bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			} else {
				bmp = ImageUtil.decodeUri(url, activity);
			}

			if (StaticConfig.screenOrientation == 0) {
				// Orientation 0 uses the original wallpaper width
				bmp = createScaledBitmap(bmp, WallpaperUtil.origWPWidth, WallpaperUtil.displayWPHeight);
			} else {
				// Other orientations use the Android wallpaper width. The height is the display
				// height in both branches.
				bmp = createScaledBitmap(bmp, WallpaperUtil.androidWPWidth, WallpaperUtil.displayWPHeight);
			}
			if (superimposed) {
				// Bitmap solid colored of colour and size android_wallpaper_size
				Bitmap colorBitmap;
				if (StaticConfig.highDef) {
					colorBitmap = Bitmap.createBitmap(WallpaperUtil.origWPWidth, WallpaperUtil.origWPHeight, Config.ARGB_8888);
				} else {
					colorBitmap = Bitmap.createBitmap(WallpaperUtil.origWPWidth, WallpaperUtil.origWPHeight, Config.RGB_565);
				}
				colorBitmap.eraseColor(StaticConfig.backGroundColor);
				bmp = superimposeImages(colorBitmap, bmp);
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
			bmp = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
			bmp = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
			bmp = null;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
			bmp = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
			bmp = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
			bmp = null;
		}	
		return bmp;
	}

	public static Bitmap stretchPortrait(Activity activity, Uri url, boolean superimposed) {
		// stretch the image to the display size
		Bitmap bmp = null;
		try {
			// Choose between highDef and lowDef images for the wallpaper
			if (StaticConfig.highDef) {
				bmp = ImageUtil.decodeUriForWallpaper(url, activity);
			} else {
				bmp = ImageUtil.decodeUri(url, activity);
			}	
			     
			// The aspect ratio is ignored: on a 1080x1920 display, a 1000x1000 image is scaled by
			// 1.08 across and 1.92 down. The optional canvas follows doLockScreen as in exact.
			bmp = createScaledBitmap(bmp, WallpaperUtil.displayWPWidth, WallpaperUtil.displayWPHeight);
			
			if (superimposed == true) {
				int wallpaperWidth = WallpaperUtil.origWPWidth;
				int wallpaperHeight = WallpaperUtil.origWPHeight;
				if (StaticConfig.doLockScreen) {
					wallpaperWidth = WallpaperUtil.displayWPWidth;
					wallpaperHeight = WallpaperUtil.displayWPHeight;
				}
				// Bitmap solid colored of colour and size android_wallpaper_size
				Bitmap colorBitmap;
				if (StaticConfig.highDef) {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.ARGB_8888);
				} else {
					colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.RGB_565);
				}
				colorBitmap.eraseColor(StaticConfig.backGroundColor);
				bmp = superimposeImages(colorBitmap, bmp);
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
			bmp = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
			bmp = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
			bmp = null;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
			bmp = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
			bmp = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
			bmp = null;
		}	
		return bmp;
	}

	/**
	 * Returns a bitmap filled with StaticConfig.backGroundColor at the original wallpaper size, or
	 * at the display size when doLockScreen is set, with the config following highDef. A zero or
	 * negative WallpaperUtil size would make createBitmap throw IllegalArgumentException, which
	 * yields null.
	 */
	public static Bitmap solidColor(Activity activity) {
		Bitmap colorBitmap = null;
		try {
			int wallpaperWidth = WallpaperUtil.origWPWidth;
			int wallpaperHeight = WallpaperUtil.origWPHeight;
			if (StaticConfig.doLockScreen) {
				wallpaperWidth = WallpaperUtil.displayWPWidth;
				wallpaperHeight = WallpaperUtil.displayWPHeight;
			}
			// Bitmap solid colored of colour and size android_wallpaper_size
			if (StaticConfig.highDef) {
				colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.ARGB_8888);
			} else {
				colorBitmap = Bitmap.createBitmap(wallpaperWidth, wallpaperHeight, Config.RGB_565);
			}
			colorBitmap.eraseColor(StaticConfig.backGroundColor);
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
			colorBitmap = null;
		} catch (SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
			colorBitmap = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
			colorBitmap = null;
		} catch (IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
			colorBitmap = null;
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
			colorBitmap = null;
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
			colorBitmap = null;
		}
		return colorBitmap;
	}


	/**
	 * Private function to store the image in a file
	 * 
	 * @param bmp
	 *           The image to store
	 * @return The file Uri of the image
	 */
	private static Uri createProcessedImageFile(Bitmap bmp) throws IOException {
		// Every filter wrapper below writes to this one path, processed_image.png in the cache
		// folder. Each call overwrites the previous result while returning the same Uri, so a
		// caller must use the file before the next filter runs. IOException goes to the caller,
		// and a null bmp throws NullPointerException; every wrapper catches both.
		File file;
		file = new File(StaticConfig.cachePath+File.separator+"WallpaperWizardrii");
		file.mkdirs();
		File filename= new File(file, "processed_image.png");
		OutputStream outStream = new FileOutputStream(filename);
		bmp.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outStream);
		outStream.close();
		File imageFile = new File(file, "processed_image.png");
		return Uri.fromFile(imageFile);
	}

	/**
	 * A direction of 0 calls flipHorizontal and any other value calls flipVertical. Image is given
	 * the source Uri, StaticConfig.imageSize and the config chosen by highDef, and its bitmap is
	 * saved through createProcessedImageFile. Returns that file's Uri, or null on a caught error.
	 */
	public static Uri flip(int direction, Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (direction == 0) {
				if (StaticConfig.highDef) {
					resultImageUri = createProcessedImageFile(image.flipHorizontal(StaticConfig.imageSize,
								Bitmap.Config.ARGB_8888));
				} else {
					resultImageUri = createProcessedImageFile(image.flipHorizontal(StaticConfig.imageSize,
								Bitmap.Config.RGB_565));
				}
			} else {
				if (StaticConfig.highDef) {
					resultImageUri = createProcessedImageFile(image.flipVertical(StaticConfig.imageSize,
								Bitmap.Config.ARGB_8888));
				} else {
					resultImageUri = createProcessedImageFile(image.flipVertical(StaticConfig.imageSize,
								Bitmap.Config.RGB_565));
				}
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Uri flip : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "Uri flip : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "Uri flip : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Uri flip : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * Same flow as flip, with the angle taken from StaticConfig's rotation constants.
	 */
	public static Uri rotate(int direction, Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		// A direction that matches neither ROTATE_CLOCK nor ROTATE_COUNTER leaves 0 degrees, and
		// the image is still processed and written.
		int rotateDegree = 0;
		if (direction == StaticConfig.ROTATE_CLOCK) {
			rotateDegree = StaticConfig.ROTATE_CLOCK_DEG;
		} else if (direction == StaticConfig.ROTATE_COUNTER) {
			rotateDegree = StaticConfig.ROTATE_COUNTER_DEG;
		}
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.rotate(rotateDegree, StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.rotate(rotateDegree, StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Uri rotate : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "Uri rotate : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "Uri rotate : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Uri rotate : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * Same wrapper pattern: Image gets the Uri, StaticConfig.imageSize and the chosen config, and
	 * its result is written to processed_image.png. A caught failure returns null.
	 */
	public static Uri HistogramEQ(Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.histogramEqualization(StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.histogramEqualization(StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "histogramEQ : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "histogramEQ : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "histogramEQ : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "histogramEQ : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * gamma is passed to Image unchanged, after the size and config, and no range check happens
	 * here.
	 */
	public static Uri gammaCorrection(Uri imageUri, double gamma) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.gammaCorrection(StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888, gamma));
			} else {
				resultImageUri = createProcessedImageFile(image.gammaCorrection(StaticConfig.imageSize,
							Bitmap.Config.RGB_565, gamma));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "gammaCorrection : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "gammaCorrection : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "gammaCorrection : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "gammaCorrection : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * value is passed through unchecked as the first argument, ahead of the size and config.
	 */
	public static Uri saturation(Uri imageUri, int value) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.saturation(value, StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.saturation(value, StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "saturation : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "saturation : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "saturation : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "saturation : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * Same wrapper pattern, with no extra parameter beyond the Uri.
	 */
	public static Uri binarize(Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.binarize(StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.binarize(StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "saturation : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "saturation : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "saturation : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "saturation : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * Same wrapper pattern, calling Image's greyScale.
	 */
	public static Uri grayScale(Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.greyScale(StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.greyScale(StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Uri grayScale : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "Uri grayScale : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "Uri grayScale : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Uri grayScale : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}

	/**
	 * Same wrapper pattern, calling Image's invert.
	 */
	public static Uri invert(Uri imageUri) {
		Uri resultImageUri = null;
		Image image = new Image();
		image.setImageUri(imageUri);
		try {
			if (StaticConfig.highDef) {
				resultImageUri = createProcessedImageFile(image.invert(StaticConfig.imageSize,
							Bitmap.Config.ARGB_8888));
			} else {
				resultImageUri = createProcessedImageFile(image.invert(StaticConfig.imageSize,
							Bitmap.Config.RGB_565));
			}
		} catch (OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Uri invert : OutOfMemoryError", e);
			resultImageUri = null;
		} catch (IOException e) {
			Log.e(DEBUG_TAG, "Uri invert : IOException", e);
			resultImageUri = null;
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "Uri invert : IndexOutOfBoundsException", e);
			resultImageUri = null;
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "Uri invert : NullPointerException", e);
			resultImageUri = null;
		}
		return resultImageUri;
	}
	
	/**
	 * Builds a filename dialog for saving bmp. The dialog is returned without show() being called,
	 * so the caller must show it. Both buttons finish the activity; Save writes the image first.
	 */
	public static Dialog saveFilename(final Activity activity, final Bitmap bmp) {
		
			final Dialog dialog = new Dialog(activity); 
			dialog.setContentView(R.layout.dialog_inputname); 
			dialog.setTitle(activity.getResources().getString(R.string.Filename)); 
			// set the custom dialog components 
			final EditText textFilename = (EditText) dialog.findViewById(R.id.inputNameEditText); 

			Button dialogButtonSave = (Button) dialog.findViewById(R.id.btnSave); 
			// if button is clicked, save the image and close the custom dialog 
			dialogButtonSave.setOnClickListener(new View.OnClickListener() { 

				public void onClick(View v) { 
					// An empty name only shows a toast and leaves the dialog open, so the user can
					// type again.
					if (TextUtils.isEmpty(textFilename.getText())) {
						Toast.makeText(activity,
								activity.getResources().getString(R.string.enterFilename),
								Toast.LENGTH_SHORT).show(); 
					} else {
					String filename = textFilename.getText().toString();

					// Save filename
					String filePath =ImageUtil.saveImage(bmp, activity, filename);
					try {
						// Dismiss is wrapped because it can throw IllegalArgumentException when
						// the dialog's window is no longer attached. The activity is finished
						// either way.
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
						// at least the activity is finished
					}
					// The toast shows the saved path, which is null when the save failed.
					Toast.makeText(activity, filePath,
				 			Toast.LENGTH_SHORT).show(); 
					activity.finish(); 
					}
				} 
			});
			Button dialogbtnCancel = (Button) dialog.findViewById(R.id.btnCancel); 
			// if button is clicked, close the custom dialog 
			dialogbtnCancel.setOnClickListener(new View.OnClickListener() { 

				public void onClick(View v) { 
					try {
						dialog.dismiss(); 
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
						// at least the activity is finished
					}
					activity.finish(); 
				} 
			}); 
			return dialog;
		}
}
