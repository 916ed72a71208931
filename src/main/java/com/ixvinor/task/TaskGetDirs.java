/*
 * Scans external-storage images from the MediaStore in the background and groups them into one Dir
 * per parent directory, counting the images in each. Rows are read newest date-taken first, so
 * each new Dir keeps the first image seen for its directory. A directory is skipped when the
 * exclusion table holds a valid record with exactly that path. After the scan, each Dir goes
 * through publishProgress, and onProgressUpdate appends it on the UI thread to the cached
 * directory list under that list's lock and refreshes the adapter. Cancellation is checked before
 * the query, on each row and before publishing; a cancelled run publishes nothing.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.ixvinor.adapter.ArrayAdapterDir;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.database.DBHelperRead;
import com.ixvinor.database.record.DirectoryExcludeRecord;
import com.ixvinor.database.table.DirectoryExcludeTable;
import com.ixvinor.util.Dir;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;

import java.io.File;
import java.util.HashMap;

public final class TaskGetDirs extends AsyncTask<Void, Dir, Void> {

	private static final String DEBUG_TAG = TaskGetDirs.class.getSimpleName();
	
	private Activity activity;
	/**
	 * Keyed by full directory path; filled during the scan and published afterwards in HashMap
	 * order, which is unsorted.
	 */
	private HashMap<String, Dir> dirNameToDir = null;
	/**
	 * May be null, in which case updates only fill the cache list.
	 */
	ArrayAdapterDir arrayAdapterDir = null;
	
	public TaskGetDirs(Activity activity, ArrayAdapterDir arrayAdapterDir){
		this.activity = activity;
		
		dirNameToDir = new HashMap<String, Dir>();
		
		this.arrayAdapterDir = arrayAdapterDir;
	}
	
	@Override
    protected Void doInBackground(Void...params) {	    	
    	try {
    		
    		// Read-only table, used for one exclusion lookup per image row.
    		DirectoryExcludeTable directoryExcludeTable =  new DirectoryExcludeTable(DBHelperRead.getInstance().getDBHelper()); 
    		
            String externalState = android.os.Environment.getExternalStorageState();
            // When storage is not mounted, or the task is cancelled before querying, the task
            // returns with nothing published.
            if (!android.os.Environment.MEDIA_MOUNTED.equals(externalState) || isCancelled()){	            	
            	return null;
            } else {
            	
            	String[] projection = getProjection();
            			        		
            	Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI; 
		        Cursor cursor = activity.getContentResolver().query(images,
		        		projection, // Which columns to return 
		                null, // Columns for the where clause
		                null, // Values for the where clause
		                MediaStore.Images.Media.DATE_TAKEN+" DESC");       // Order-by clause (descending)
		        
		        // A null cursor leaves the map empty, so the publish loop sends nothing.
		        if(cursor != null) {
		        	
		        	if(!isCancelled()) {			        	
		            
				        try {
				        	
				        	// Any missing column throws here; the surrounding catch logs it and
				        	// the finally block closes the cursor, leaving the map empty.
				        	int columnIndex_ID = cursor.getColumnIndexOrThrow(Media._ID);
				        	int columnIndex_Data = cursor.getColumnIndexOrThrow(Media.DATA);
				        	int columnIndex_DateTaken = cursor.getColumnIndexOrThrow(Media.DATE_TAKEN);
				        	int columnIndex_DateAdded = cursor.getColumnIndexOrThrow(Media.DATE_ADDED);
				        	int columnIndex_DateModified = cursor.getColumnIndexOrThrow(Media.DATE_MODIFIED);
				        	int columnIndex_DisplayName = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
				        	int columnIndex_MimeType = cursor.getColumnIndexOrThrow(Media.MIME_TYPE);
				        	int columnIndex_Size = cursor.getColumnIndexOrThrow(Media.SIZE);
				        	int columnIndex_Title = cursor.getColumnIndexOrThrow(Media.TITLE);
				        	int columnIndex_Description = cursor.getColumnIndexOrThrow(Media.DESCRIPTION);
				        	int columnIndex_Latitude = cursor.getColumnIndexOrThrow(Media.LATITUDE);
				        	int columnIndex_Longitude = cursor.getColumnIndexOrThrow(Media.LONGITUDE);
				        	String volumeName = "None";
				        	int columnIndex_Orientation = cursor.getColumnIndexOrThrow(Media.ORIENTATION);
				        	int columnIndex_MiniThumbMagic = cursor.getColumnIndexOrThrow(Media.MINI_THUMB_MAGIC);
				        	
				        	// This index is read only on R and later, where it is replaced by the
				        	// real column index first.
				        	int columnIndex_VolumeName = -1234;
				        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){				        		
				        		columnIndex_VolumeName = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.VOLUME_NAME);
				        	}
				            
				            // Cancelling mid-scan stops the loop with a partial map, which the
				            // later isCancelled check keeps from being published.
				            for(int i = 0; i<cursor.getCount() && !isCancelled(); i++) {
					            cursor.moveToPosition(i);
					            
					            // Every column is read as a string, numeric ones included; null
					            // values are passed on to Image as they are.
					            String id = cursor.getString(columnIndex_ID);
					            String path = cursor.getString(columnIndex_Data);
					            String dateTaken = cursor.getString(columnIndex_DateTaken);
					            String dateAdded = cursor.getString(columnIndex_DateAdded);
					            String dateModified = cursor.getString(columnIndex_DateModified);
					            String displayName = cursor.getString(columnIndex_DisplayName);
					            String mimeType = cursor.getString(columnIndex_MimeType);
					            String size = cursor.getString(columnIndex_Size);
					            String title = cursor.getString(columnIndex_Title);
					            String description =cursor.getString(columnIndex_Description);
					            String latitude =cursor.getString(columnIndex_Latitude);
					            String longitude =cursor.getString(columnIndex_Longitude);
					            String orientation =cursor.getString(columnIndex_Orientation);
					            String miniThumbMagic = cursor.getString(columnIndex_MiniThumbMagic);
					               
					            
					            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
					            	volumeName = cursor.getString(columnIndex_VolumeName);					            	
					            	
					            }					            
					            
					            // Rows with an empty or no path are skipped.
					            if(path != null && path.length()>0 && !isCancelled()) {
					                
					                try {					                
						                Uri uriImageAbsolutePath = null;
						                uriImageAbsolutePath = Uri.parse("file://" + path);
						                					                
						                Image newImage = new Image(id, uriImageAbsolutePath, uriImageAbsolutePath, 
						                		miniThumbMagic, dateTaken, dateAdded, dateModified, displayName, mimeType, size, title, description, 
						                		latitude, longitude, orientation, "-3", "-3");

						                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
						                	// On R and later, the content Uri is built from the
						                	// row's volume name and its numeric id.
						                	newImage.setImageContentUri(Media.getContentUri(volumeName, Long.parseLong(id)));
						                
						                }
						                
						                String dir = newImage.getDir();
						                
						                //search here if the dir of the item matches one dir to exclude. If it matches, don't do anything, the item is not loaded
						                boolean excluded = false;
							            try {						            		
											// If the lookup fails with SQLiteException, the error
											// is logged and the image is treated as not excluded.
											DirectoryExcludeRecord match = directoryExcludeTable.selectUnique(dir);							
								            excluded = match!= null && match.isValid() && match.getDirectory().equals(dir);
							            } catch(SQLiteException e) {
		            						Log.e(DEBUG_TAG,"Error excluding dir list",e);
							            }

							            // Images whose directory is null or "tmpUnknown" are not
							            // counted in any Dir.
							            if(!excluded && dir != null && !dir.equals("tmpUnknown")){
							                try{
							                	if(!dirNameToDir.containsKey(dir))
							                	{
							                		// The last path segment is the display name, e.g.
							                		// "/storage/emulated/0/DCIM/Camera" gives "Camera".
							                		String[] parts = dir.split(File.separator);
							                        String dirName = parts[parts.length-1];							                            
							                        
							                        //get last modified date for each dir, it can be used for sorting
							                        File dir_to_find_date = new File(dir);
							                        // File.lastModified returns 0 when the directory is
							                        // missing or unreadable.
							                        long lastModifiedDate = dir_to_find_date.lastModified();
							                                	
							                        Dir newDir = new Dir(dirName, dir, newImage,lastModifiedDate);
							                        newDir.setFileCount(1);
								                		
								                	dirNameToDir.put(newImage.getDir(), newDir);
							                	} else { //the dir is already on the list
							                		// Later images in a known directory only raise its
							                		// count, e.g. three images in Camera give 1, then 2,
							                		// then 3.
							                		int fileCount = dirNameToDir.get(dir).getFileCount();
							                		++fileCount;								                			
							                		dirNameToDir.get(dir).setFileCount(fileCount);
							                	}
							                	
							                } catch(Exception e) { 
							                    Log.e(DEBUG_TAG, "Error trying to cache information about a specific image file",e);
							                }
							            }
							            
					                } catch(NullPointerException e) {
	    		            			// A null from building the image or reading its directory
	    		            			// skips only this row.
	    		            			Log.e(DEBUG_TAG,"Error getting an image", e);
					                }
					            
					            } 
				            }
				        } catch(Exception e) {
				            Log.e(DEBUG_TAG,"Error querying image from media store database",e);
				        } finally {
				        	// The cursor is closed whether the loop finishes, is cancelled or
				        	// throws.
				        	cursor.close(); 
				        }
				        
		        	} else {
		        		// The cursor is closed even when the task was cancelled before any row was
		        		// read.
		        		cursor.close();
		        	}
		        	
		        }
            }        
        } catch(Exception e) {
        	Log.e(DEBUG_TAG,"Failed to get images",e);
        	// Failures outside the inner handlers, such as opening the exclusion table, end the
        	// task without publishing.
        	return null;
        }
    	
    	try {
    		
    		if (!isCancelled()){
	            for (String dirStr : dirNameToDir.keySet()) {
	            	// Each call delivers one Dir, so onProgressUpdate reads only the first vararg
	            	// element.
	            	publishProgress(dirNameToDir.get(dirStr));	            	
	            }
            }
    		
    			
    	} catch(Exception e) {
    		Log.e(DEBUG_TAG, "Failed to get images", e);
        }
    	
        return null;
    }
    
    //build the projection array according to the android version
    private String[] getProjection() {
		// Column order does not matter because each index is looked up by name; the R variant only
		// adds VOLUME_NAME.
		String[] projection = {
			    MediaStore.Images.Media.DATA,
	            MediaStore.MediaColumns._ID,
	            MediaStore.Images.Media.DATE_TAKEN,
	            MediaStore.Images.Media.DATE_ADDED,
	            MediaStore.Images.Media.DATE_MODIFIED,
	            MediaStore.Images.Media.DISPLAY_NAME,
	            MediaStore.Images.Media.MIME_TYPE,
	            MediaStore.Images.Media.SIZE,
	            MediaStore.Images.Media.TITLE,
	            MediaStore.Images.Media.DESCRIPTION,
	            MediaStore.Images.Media.LATITUDE,
	            MediaStore.Images.Media.LONGITUDE,
	            MediaStore.Images.Media.ORIENTATION,	                							           
	            MediaStore.Images.Media.MINI_THUMB_MAGIC,
		};
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
        	projection = new String[] { 
    			MediaStore.Images.Media.DATA,
    			MediaStore.MediaColumns._ID,
    			MediaStore.Images.Media.DATE_TAKEN,
    			MediaStore.Images.Media.DATE_ADDED,
    			MediaStore.Images.Media.DATE_MODIFIED,
    			MediaStore.Images.Media.DISPLAY_NAME,
    			MediaStore.Images.Media.MIME_TYPE,
    			MediaStore.Images.Media.SIZE,
    			MediaStore.Images.Media.TITLE,
    			MediaStore.Images.Media.DESCRIPTION,
    			MediaStore.Images.Media.LATITUDE,
    			MediaStore.Images.Media.LONGITUDE,
    			MediaStore.Images.Media.ORIENTATION,	                							           
    			MediaStore.Images.Media.MINI_THUMB_MAGIC,
    			MediaStore.MediaColumns.VOLUME_NAME,    				
            };
			
        }
		
		
		return projection;
    	
    	
    }
    
    @Override
    protected void onProgressUpdate(Dir... dir) {
    	if(dir != null)
	    	if(dir[0] != null){ 
	    		// The lock is held on the same list object that is then changed, so other code
	    		// locking that list does not see a half-done add.
	    		synchronized (ImageCache.getInstance().getListDirs() ) {
	    			try {
						ImageCache.getInstance().getListDirs().add(dir[0]);
					
		    			if(arrayAdapterDir != null){			    			
		    				arrayAdapterDir.notifyDataSetChanged();	    			
		    			}
		    			
	    			} catch(Exception e) {
	    				Log.e(DEBUG_TAG, "Error on progress update adding an image", e);
	    			}
	    		}
	    	}
    }
}
