/*
 * Static helpers used by the activities. They resolve a content Uri to a file path through the
 * MediaStore data column, check whether any activity can handle an intent, send the user to the
 * home screen and test a Uri for an image extension. rotate is the only helper that leaves
 * something behind: it writes a JPEG to one fixed private file that every call reuses.
 */
package com.ixvinor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Contains general utility static methods
 */
public class Util {
	
	private final static String DEBUG_TAG = Util.class.getSimpleName();
	
	/**
	 * Looks up the file path stored in the data column of the image Uri
	 * 
	 * @param activity
	 * 		requesting activity
	 * 
	 * @param contentUri
	 * 		Uri to get the real file path
	 * 
	 * @return a string representation of the file path, "Failed" if none was found
	 */
    public static String getRealPathFromURI(Activity activity, Uri contentUri) {
    	// "Failed" is returned whenever no path is found or an exception below is caught.
    	String filePath = "Failed";
    	try{
			// MediaStore.Images.Media.DATA is the column that holds the image's path in the file
			// system.
			final String dataColumn = MediaStore.Images.Media.DATA;
			final String[] projection = new String[] {dataColumn};
        	// A null cursor skips the lookup and falls through to the extension check.
        	final Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
        	if(cursor != null) {
    			try {
    				// Throws IllegalArgumentException when the provider has no such column; the
    				// catch below logs it and the method returns "Failed".
    				final int columnIndex = cursor.getColumnIndexOrThrow(dataColumn);
    				// An empty cursor leaves "Failed" in place.
    				if(cursor.moveToFirst()) 
    					filePath = cursor.getString(columnIndex);
    			} finally {
    				// Closing in finally frees the cursor even when getString throws.
    				cursor.close();
    			}
        	} else {
        		if(ImageUtil.hasImageExtension(contentUri.toString()))
        			filePath = "file://" + contentUri.getPath();
        	}
    	} catch (IllegalArgumentException e){
    		// Errors are logged, not rethrown, so callers only see "Failed".
    		Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "get Real Path from URI", e);
		} catch (IllegalStateException e) {
			Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "get Real Path from URI", e);
		} catch (NullPointerException e){
			Log.e(DEBUG_TAG, StaticConfig.TWISTED_TAG + "get Real Path from URI", e);
		}
    	
        // Callers must test for "Failed" and not only for null; null can still come back when the
        // row's data value is null.
        return filePath;
    }

	/**
	 * @return true when at least one activity can handle the intent
	 */
	public static boolean isCallable(Activity activity, Intent intent) {
		// MATCH_DEFAULT_ONLY limits the match to activities that accept CATEGORY_DEFAULT, which
		// are the ones an implicit startActivity can reach.
		return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	/**
	 * Brings up the home screen; the calling activity is not finished
	 */
	public static void startHomeActivity(Activity activity) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK makes the home activity start in its own task, not on top of this app's back
		// stack.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(homeIntent);
	}

	/**
	 * @return true when the Uri ends in an image extension (see ImageUtil.hasImageExtension)
	 */
	public static boolean hasImageExtension(Uri imageUri) {
		return ImageUtil.hasImageExtension(imageUri.toString());
	}

	/**
	 * Rotates the image by degrees (clockwise) and writes it to rotate.jpg in the app's files
	 * directory, so each rotation replaces the last one.
	 *
	 * @return the Uri of the rotated image file
	 */
	public static Uri rotate(Uri imageUri, int degrees, Activity activity) throws IOException {
		Image image = new Image();
		image.setImageUri(imageUri);
		// The image size and bitmap config are read from StaticConfig, so they must already be
		// set, as CropImage does from its extras.
		Bitmap rotated = image.rotate(degrees, StaticConfig.imageSize, StaticConfig.bitmapConfig);
		// A fixed name in the private files folder: each call overwrites the file that any earlier
		// returned Uri still points to.
		File rotatedFile = activity.getFileStreamPath("rotate.jpg");
		OutputStream outStream = new FileOutputStream(rotatedFile);
		// compressQuality is the JPEG quality that Bitmap.compress takes, in the range 0 to 100.
		rotated.compress(Bitmap.CompressFormat.JPEG, StaticConfig.compressQuality, outStream);
		outStream.close();
		return Uri.fromFile(rotatedFile);
	}
}
