package com.ixvinor.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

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
			final String dataColumn = MediaStore.Images.Media.DATA;
			final String[] projection = new String[] {dataColumn};
        	// A null cursor skips the lookup and falls through to the extension check.
        	final Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
        	if(cursor != null) {
    			final int columnIndex = cursor.getColumnIndexOrThrow(dataColumn);
    			// An empty cursor leaves "Failed" in place.
    			if(cursor.moveToFirst()) 
    				filePath = cursor.getString(columnIndex);
    			
    			cursor.close();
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
    	
        return filePath;
    }

	/**
	 * @return true when at least one activity can handle the intent
	 */
	public static boolean isCallable(Activity activity, Intent intent) {
		return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
