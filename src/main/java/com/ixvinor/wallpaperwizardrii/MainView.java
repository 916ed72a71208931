/*
 * Holds, in static fields, the shared state of the image viewer: the picture Uri list, the current
 * and last index, the views and buttons, and flags for whether images exist, media is mounted and
 * the shown image is bad. getImageList queries the media store for image paths, and setImageList
 * copies a given Uri list into pictureUris, setting lastImageIndex and resetting currentImageIndex
 * if it is out of range. nextImage and previousImage move the index with wrap-around and call
 * setImageInImageView to decode and show the picture. rotate replaces the current picture with a
 * rotated copy appended at the end, and cleanup takes that entry out again. iv and rl must be
 * assigned before any method that draws.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvinor.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainView {
	private static final String DEBUG_TAG = "MainView";
	
	public static ImageView iv = null;
	public static RelativeLayout rl = null;
	
	public static Button btnNext 		= null;
	public static Button btnPrevious 	= null;
	public static Button btnWallpaper 	= null;
	public static Button btnExpandAll 	= null;
	public static Button btnPlugin 		= null;
	public static Button btnClock 		= null;
	public static Button btnCounterClock = null;
    
    
    /**
     * Maps a parent directory path to the image Uris listed in it; built from allPictureUris by
     * makeDirToPictureUris.
     */
    public static HashMap<String, ArrayList<Uri>> dirToPictureUris = null;
    public static ArrayList<Uri> allPictureUris = null;
    /**
     * The list the viewer steps through; currentImageIndex and lastImageIndex index into it.
     */
    public static ArrayList<Uri> pictureUris = null;
    
	/**
	 * lastImageIndex is kept at pictureUris size minus one by setImageList, getImageList, rotate
	 * and cleanup.
	 */
	public static int currentImageIndex = 0;
    public static int numberUris = 0;
    public static int totalNumberUris = 0;
	public static int lastImageIndex = 0;
	public static int lastThumbnailIndex = 0;
	public static int imageHeight = 0;
	public static Uri imageRotatedUri = null;
    
    private static boolean imagesAvailable = false;
    private static boolean mediaMounted = true;
    private static boolean badImage = false;
    
    public static final boolean imagesAvailable() {
    	return imagesAvailable;
    }
    
    public static final boolean mediaMounted() {
    	return mediaMounted;
    }
  
    public static final boolean badImage() {
    	return badImage;
    }

    
	/**
	 * Wraps around: with lastImageIndex 4, index 4 goes to 0, and otherwise the index steps up by
	 * one.
	 */
	public static void nextImage(Activity activity) {
		if (imagesAvailable) {
			if (currentImageIndex == lastImageIndex) {
				currentImageIndex = 0;		//Get the forst image index
			} else {
				currentImageIndex = currentImageIndex + 1;	//Increment the image to pick
			}
			
			setImageInImageView(activity);
		} else {
			Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Wraps backwards: index 0 goes to lastImageIndex, and otherwise the index steps down by one.
	 */
	public static void previousImage(Activity activity) {
		if (imagesAvailable) {
			if (currentImageIndex == 0) {
				currentImageIndex = lastImageIndex;		//Go to the last image index
			} else {
				currentImageIndex = currentImageIndex - 1;	//Decrement the image to pick
			}
			
			setImageInImageView(activity);
		} else {
			Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		}
	}
    
	/**
	 * The shared list is reused and cleared rather than replaced, so anything holding the old
	 * reference sees the new contents. With 3 Uris, lastImageIndex becomes 2 and a
	 * currentImageIndex of 5 resets to 0.
	 */
	public static void setImageList (ArrayList<Uri> arrayListOfPictureUris) {
		//If the array is null
		if (pictureUris != null) {
			pictureUris.clear();
		} else {
			//Populate the list with the pictures found
			pictureUris = new ArrayList<Uri>();	
		}
		
		//See if media is mounted
		String state = Environment.getExternalStorageState();
	  
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			numberUris = arrayListOfPictureUris.size();
			if (numberUris != 0) {	
				lastImageIndex = numberUris - 1;
				if (currentImageIndex > lastImageIndex) {
					currentImageIndex = 0;
				}
				for (int i=0;i<arrayListOfPictureUris.size();i++) {
					pictureUris.add(arrayListOfPictureUris.get(i));								
				}
				imagesAvailable = true;
			} else {
				// An empty list on mounted media leaves lastImageIndex and currentImageIndex at
				// their previous values; only the flag marks that there is nothing to show.
				imagesAvailable = false;
			}
		} else {
			lastImageIndex = 0;
			mediaMounted = false;
			imagesAvailable = false;
		}		
	}

    /**
     * Counts the rows of the external image query and returns 0 if the query or the column lookup
     * throws; it changes no shared state.
     */
    public static int getNumberImages(Activity activity) {
    	int numberUris = 0;
    	Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
    	try {
    		//Find all of the images in the external memory
    		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
    		int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    		numberUris = cursor.getCount();
    	} catch (IllegalArgumentException iae) {
    		Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IllegalArgumentException");
    		iae.printStackTrace();
    		numberUris = 0;
    	} catch (IllegalStateException ise) {
    		Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IllegalStateException");
    		ise.printStackTrace();
    		numberUris = 0;
    	}
    	return(numberUris);	
    }
    
	/**
	 * The local pictureUris shadows the static field, so this method builds and returns a new list
	 * and leaves the shared one alone; it still updates the counts, indexes and flags.
	 */
	public static ArrayList<Uri> getImageList(Activity activity) throws IOException 
	{	
		//Initialize list of picture Uris
		ArrayList<Uri> pictureUris = new ArrayList<Uri>();
		
		try {
			//If the array is not null and not empty 
			if (imagesAvailable == true) {

			} else if (!pictureUris.isEmpty()) {
				pictureUris.clear();
			}

			//See if media is mounted
			String state = Environment.getExternalStorageState();
			
			if (Environment.MEDIA_MOUNTED.equals(state)) {
		    	Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		
				String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		
				//Find all of the images in the external memory
		    	Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		    	int dataColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		    	numberUris = cursor.getCount();
		    	// totalNumberUris keeps the raw row count, while numberUris is reduced below for
		    	// each row that yields no Uri. With 10 rows and 2 empty paths, numberUris is 8,
		    	// lastImageIndex 7 and totalNumberUris 10.
		    	totalNumberUris = cursor.getCount();
		    	
				//Populate the list with the pictures found
		    	if (numberUris != 0) {
		    		for (int i=0;i<numberUris;i++){
	    				cursor.moveToPosition(i);
	    				String imagePath = cursor.getString(dataColumnIndex);
	    				// A null path throws here, outside the inner try, so the outer catch ends
	    				// the scan with imagesAvailable false and returns the Uris added so far.
	    				if (imagePath.length() > 0) {
		    				try {
			    				// The stored value is a bare file path, so the file scheme is
			    				// prefixed to make a file Uri.
			    				imagePath = "file://" + imagePath;
	    						Uri imageURI = Uri.parse(imagePath);
	    						pictureUris.add(imageURI);
		    				} catch (NullPointerException npe) {
		    					numberUris--;
		        				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getImageList : NullPointerException");
		        				npe.printStackTrace();
		    				}
	    				} else {
	    					numberUris--;
	    				}
		    		}
		    		lastImageIndex = numberUris - 1;
		    		if (currentImageIndex > lastImageIndex) {
		    			currentImageIndex = 0;
		    		}
		    		imagesAvailable = true;
		    	} else {
		    		imagesAvailable = false;
		    	}
			} else {
				lastImageIndex = 0;
				mediaMounted = false;
				imagesAvailable = false;
			}
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Media not mountedNullPointerException");
			npe.printStackTrace();
			imagesAvailable = false;
		} catch (IllegalArgumentException iae) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Media not mountedIllegalArgumentException");
			iae.printStackTrace();
			imagesAvailable = false;
		} catch (IllegalStateException ise) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Media not mountedIllegalStateException");
			ise.printStackTrace();
			imagesAvailable = false;
		}

		return(pictureUris);	
    }
	
	/**
	 * allPictureUris must be set first, since its size is read outside any try. Each parent
	 * directory is listed once, and only a directory holding at least one file with an image
	 * extension gets an entry.
	 */
	public static void makeDirToPictureUris() {
		//See if the dirToPictureUris is null
		if (dirToPictureUris != null) {
			if (!dirToPictureUris.isEmpty()) {
				dirToPictureUris.clear();
			}
		} else {
			//Construct the dirToPictureUris
			dirToPictureUris = new HashMap<String, ArrayList<Uri>>();
		}
		
		for (int i=0; i<allPictureUris.size(); i++) {
			Uri fileUri = allPictureUris.get(i);
			try {
				if (fileUri.getPath() != null) {
					//Populate the list with the pictures found
					File imageFile = new File(fileUri.getPath());
					File parentDirectory = imageFile.getParentFile();
					
					//Don't look if parent directory is in list already
					if (!dirToPictureUris.containsKey(parentDirectory.toString())) {
						
						//See if the parent directory is a directory
						if (parentDirectory.isDirectory()) {
							//Get parent directory listing
							try {
								//Get a listing of the files in Directory
								File[] dirList = parentDirectory.listFiles();
								
								//List to store the Image Uris in the parentDirectory
								ArrayList<Uri> dirImageUris = new ArrayList<Uri>();
								
								//Loop through the list of File and make URI from item and add it to list if it is an image
								for(int ii = 0; ii<dirList.length; ii++) {
									try {
										//Make a Uri from the File
										Uri imageUri = Uri.parse(dirList[ii].toURI().toString());
										
										//add the imageFile to the listOfImageUris
										if (Util.hasImageExtension(imageUri)) {
											dirImageUris.add(imageUri);
										}
									} catch (NullPointerException npe){
					    				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ makeDirToPictureUris : NullPointerException");
					    				npe.printStackTrace();
									}
								}
								//Validate the images list
								if (!dirImageUris.isEmpty()) {
									//Put the parent directory and the image list in the dirToListOfUris
									dirToPictureUris.put(parentDirectory.toString(), dirImageUris);
								}
							} catch (SecurityException se){
			    				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ makeDirToPictureUris : SecurityException");
			    				se.printStackTrace();
							}

						}
					}
				}
			} catch (NullPointerException npe){
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ makeDirToPictureUris : NullPointerException");
				npe.printStackTrace();
			}
		}
	}
    


	
	public static Uri rotate(int value, Activity activity) {
		
		//If the pictureUris exist
		if (imagesAvailable() && !badImage())
		{
			int rotation = 0;
			// A value that matches neither constant leaves the rotation at 0.
			if (value == StaticConfig.ROTATE_CLOCK) {rotation = StaticConfig.ROTATE_CLOCK_DEG;}
			if (value == StaticConfig.ROTATE_COUNTER) {rotation = StaticConfig.ROTATE_COUNTER_DEG;}

			try {
				// Removing and re-adding the returned Uri leaves it once, at the end. With 5
				// pictures and a new Uri, the list grows to 6 and both indexes become 5. If the
				// same Uri comes back, it only moves to the end.
				imageRotatedUri = Util.rotate(MainView.pictureUris.get(MainView.currentImageIndex), rotation, activity);
				
				//Remove the rotated uri from the list of uris
				MainView.pictureUris.remove(imageRotatedUri);
				
				//Add the new rotated image to the end of the list
				MainView.pictureUris.add(imageRotatedUri);
				
				//Set the current image index to the new image pictureUris index
				MainView.lastImageIndex = MainView.pictureUris.size() - 1;
				MainView.currentImageIndex = MainView.lastImageIndex;
				
			    synchronized (activity) {
					iv.setImageBitmap(ImageUtil.decodeUri(imageRotatedUri, activity));
			    }
			} catch (IOException ioe){
				// Each failure path returns null, so cleanup removes no picture of the list.
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Uri rotate : IOException");
				Toast.makeText(activity.getApplicationContext(), "Rotation Failed, try again", Toast.LENGTH_SHORT).show();
				ioe.printStackTrace();
			} catch (IndexOutOfBoundsException iobe){
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Uri rotate : IndexOutOfBoundsException");
				Toast.makeText(activity.getApplicationContext(), "Rotation Failed, try again", Toast.LENGTH_SHORT).show();
				iobe.printStackTrace();
			} catch (NullPointerException npe) {
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Uri rotate : NullPointerException");
				Toast.makeText(activity.getApplicationContext(), "Rotation Failed, try again", Toast.LENGTH_SHORT).show();
				npe.printStackTrace();
			}
		}
		else if (!mediaMounted())
		{
			imageRotatedUri = null;
			Toast.makeText(activity.getApplicationContext(), "Media not mounted", Toast.LENGTH_SHORT).show();
		}
		else if (badImage())
		{
			imageRotatedUri = null;
			Toast.makeText(activity.getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
		}
		else
		{
			imageRotatedUri = null;
			Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		}
		
		return imageRotatedUri;
	}
	
	/**
	 * Undoes the entry added by rotate. If the removed Uri was last and shown, both indexes step
	 * back: current 5 and last 5 become 4 and 4.
	 */
	public static void cleanup() {
		//Try to remove this Uri
		try {
			if (MainView.pictureUris != null) {
				boolean removed = MainView.pictureUris.remove(MainView.imageRotatedUri);
				//If the Uri was removed decrement the index
				if (removed) {
					if (MainView.currentImageIndex == MainView.lastImageIndex) {
						MainView.currentImageIndex = MainView.currentImageIndex - 1;
					}
					MainView.lastImageIndex = MainView.lastImageIndex - 1;
				}
			}
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ " + npe.getMessage());
			npe.printStackTrace();
		}
	}

	public static void setImageInImageView(Activity activity) {
	  
		//Recycle old bitmap for speeds and memory problems
		if (!badImage) {
			try {
				((BitmapDrawable) iv.getDrawable()).getBitmap().recycle();
			} catch (NullPointerException npe) {
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : NullPointerException on recycle");
				npe.printStackTrace();
			} catch (RuntimeException rte) {
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : RuntimeException on recycle");
				rte.printStackTrace();
			}
		}
		
		//Set the next picture
		try {
			// Cleared first so a successful decode re-enables the buttons.
			badImage = false;
			if (MainView.btnWallpaper != null) {
				MainView.btnWallpaper.setVisibility(View.VISIBLE);
			}
			if (MainView.btnClock != null) {
				MainView.btnClock.setVisibility(View.VISIBLE);
			}
			if (MainView.btnCounterClock != null) {
				MainView.btnCounterClock.setVisibility(View.VISIBLE);
			}

			iv.invalidate();
			rl.setBackgroundResource(R.drawable.gradient_background);
			// Any NullPointerException in this block, such as from a decode that yields no bitmap,
			// is treated as a corrupt image. An index outside the list, as with an empty list,
			// switches to the no-images state instead.
			iv.setImageBitmap(ImageUtil.decodeUri(MainView.pictureUris.get(MainView.currentImageIndex), activity));
			int ht = (((BitmapDrawable) iv.getDrawable()).getBitmap().getHeight());
			int wd = (((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		} catch (NullPointerException npe) {
			badImage = true;
			if (MainView.btnWallpaper != null) {
				MainView.btnWallpaper.setVisibility(View.INVISIBLE);
			}
			if (MainView.btnClock != null) {
				MainView.btnClock.setVisibility(View.INVISIBLE);
			}
			if (MainView.btnCounterClock != null) {
				MainView.btnCounterClock.setVisibility(View.INVISIBLE);
			}
			
			Toast.makeText(activity.getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
			rl.setBackgroundResource(R.drawable.black);
			iv.setImageResource(R.drawable.badfile);
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : Bad Image : NullPointerException");
			npe.printStackTrace();
		} catch (IndexOutOfBoundsException iobe) {
			setNoImagesAvailable(activity);
			iobe.printStackTrace();
		}
	}
    
    /**
     * Subtracts a fixed offset for six listed heights and stores the result in imageHeight as well
     * as returning it. A height of 800 gives 670 and 854 gives 700. Any other height, such as
     * 1280, falls back to the 800 offset, giving 1150, and is logged.
     */
    public static int getHeight(int height, Activity activity) {
	  	//Image height left for the given screen height
		final int WVAGA_854_DIF = 154;
		final int WVGA_800_DIF = 130;
		final int HVGA_480_DIF = 85;
		final int WQVGA_432_DIF = 80;
		final int WQVGA_400_DIF = 60;
		final int QVGA_320_DIF = 65;
	    if (height == 854) {
	    	imageHeight = height - WVAGA_854_DIF;		    	
	    } else if (height == 800) {
	    	imageHeight = height - WVGA_800_DIF;		    	
	    } else if (height == 480) {
	    	imageHeight = height - HVGA_480_DIF;		    	
	    } else if (height == 432) {
	    	imageHeight = height - WQVGA_432_DIF;	
	    } else if (height == 400) {
	    	imageHeight = height - WQVGA_400_DIF;	
	    } else if (height == 320) {
	    	imageHeight = height - QVGA_320_DIF;	
	    } else {
	    	imageHeight = height - WVGA_800_DIF;		    	
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Screen Size Not Supported : " + height);
	    }
		return imageHeight;
    }
    
    /**
     * Clears the availability flag, hides the wallpaper and rotate buttons, and shows the no-file
     * placeholder on a black background. rl and iv must already be set.
     */
    public static void setNoImagesAvailable(Activity activity) {
		imagesAvailable = false;
		if (btnWallpaper != null) {
			btnWallpaper.setVisibility(View.INVISIBLE);
		}
		if (btnClock != null) {
			btnClock.setVisibility(View.INVISIBLE);
		}
		if (btnCounterClock != null) {
			btnCounterClock.setVisibility(View.INVISIBLE);
		}
		Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
		rl.setBackgroundResource(R.drawable.black);
		iv.setImageResource(R.drawable.nofile);
		Log.e(DEBUG_TAG, "+++++ TWISTED +++++ No Images");
    }
    
	/**
	 * The files in dir that have an image extension, as file Uris; empty when dir cannot be
	 * listed.
	 */
	public static ArrayList<Uri> getImageListFromDir(Context context, String dir) {
		ArrayList<Uri> images = new ArrayList<Uri>();
		// Only the direct children of dir are checked; subdirectories are not descended into.
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				Uri imageUri = Uri.fromFile(file);
				if (Util.hasImageExtension(imageUri)) {
					images.add(imageUri);
				}
			}
		}
		return images;
	}
  }
