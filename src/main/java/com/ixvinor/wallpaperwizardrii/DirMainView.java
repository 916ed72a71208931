package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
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

/**
 * Shared static state for browsing the images of one directory: the picture list, the current
 * index, and the flags that next, previous and rotate check before using the list.
 */
public class DirMainView
{
    private static final String DEBUG_TAG = "DirMainView";
	
    public static boolean dir = true;
    public static ImageView iv = null;
    public static RelativeLayout rl = null;
    public static Button btnNext = null;
    public static Button btnPrevious = null;
    public static Button btnWallpaper = null;
    public static Button btnExpandAll = null;
    public static Button btnPlugin = null;
    public static Button btnClock = null;
    public static Button btnCounterClock = null;

    public static ArrayList<Uri> pictureUris = null;
    public static ArrayList<Uri> thumbnailUris = null;
    
    public static int currentImageIndex = 0; //the current selected image index
    public static int numberUris = 0;
    public static int numberThumbnailUris = 0;
    /**
     * With one image this is 0, so next and previous both stay on index 0.
     */
    public static int lastImageIndex = 0; //total items - 1 for zero-based indexing
    public static int lastThumbnailIndex = 0; //total items - 1 for zero-based indexing
    public static int imageHeight = 0;

    public static Uri imageRotatedUri = null;
    private static boolean imagesAvailable = true;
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
    
    
    //go to the next image viewable.
    public static void nextImage(Activity activity)
    {
    	    	
	    // Without images the index is left alone and only a toast is shown. With lastImageIndex 4,
	    // index 4 wraps to 0.
	    if(imagesAvailable) {
	    	
		//images available lets get to work	
    		if(currentImageIndex == lastImageIndex) {
    			//we are at the end starting again
    			currentImageIndex = 0;
    		} else {
    			//still in the range lets move
    			currentImageIndex++;
    		}
    		setImageInImageView(activity, null);
	    	
	    } else {
	    	Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
	    }
    }
    
    //go to the previous image viewable.
    public static void previousImage(Activity activity)
    {
    	    	
	    // Index 0 wraps to lastImageIndex; without images only a toast is shown.
	    if(imagesAvailable) {
	    	
		//images available lets get to work
    		if(currentImageIndex == 0) {
    			//we are at the start, wrap to the end
    			currentImageIndex = lastImageIndex;
    		} else {
    			//still in the range lets move
    			currentImageIndex--;
    		}
    		setImageInImageView(activity, null);
	    	
	    } else {
	    	Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
	    }
    }
    
    
    /**
     * Lists the files in the parent directory of fileUri and keeps those with an image extension,
     * in listFiles order. It points currentImageIndex at the one whose name matches fileUri. For
     * a.txt, b.jpg, c.png with fileUri c.png this returns [b.jpg, c.png], with currentImageIndex 1
     * and lastImageIndex 1.
     */
    public static ArrayList<Uri> getImageList(Activity activity, Uri fileUri) throws IOException
    {
    	ArrayList<Uri> images = new ArrayList<Uri>();
    	File[] files = null;
    	
		try {
			//read the images from external storage
			
			if( !imagesAvailable) {
				//we are starting over, clear the array if it has elements
				if ( !images.isEmpty()) {
					images.clear();
				}
			}
			
			// Clears the shared list in place; the result is built in the separate images list.
			if(pictureUris != null) {
				pictureUris.clear();
			}
			
			String mediaState = Environment.getExternalStorageState();
			
			//only read the images when the external storage is mounted
			if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
				
	    		//get the file object so we can determine the directory to read
	    		File file = new File(fileUri.getPath());
	    		
	    		//get the directory the selected file is in so we can read other images
	    		File dir = file.getParentFile();
	    		
		  		//if is directory lets get the images in it.
				if (dir.isDirectory()) {
					// When dir is not a directory, files stays null. The length check below then
					// throws NullPointerException, which the outer catch turns into
					// imagesAvailable = false.
					files = dir.listFiles();
				}
		
				if(files.length != 0 ) {
					
					numberUris = 0;
	
					for (int x = 0; x < files.length; x++) {
						Uri i = Uri.parse(files[x].toURI().toString());
						
						//check to see if has an image extension
						if(Util.hasImageExtension(i) ) {
							images.add(i);
							
							try {
								
								//attempt to set the current viewable image when we get a hit
			    				if(fileUri.getLastPathSegment().toString().equals(i.getLastPathSegment().toString())) {
									// numberUris is not yet incremented, so it is this image's
									// zero-based position in images.
									currentImageIndex = numberUris;
			    				}
								
		    				} catch (IndexOutOfBoundsException ioobe) {
		    					//ignored, the current index stays unchanged
		    				}
							
							// Counts only image files, so after the loop it equals images.size().
							numberUris++;
						} 
					}
					
					lastImageIndex = numberUris - 1; //zero based
					
					imagesAvailable = true;
					return images;
				} else {
					imagesAvailable = false;
				}
				
			} else {
				//media not mounted, return an empty list
				lastImageIndex = 0;
				mediaMounted = false;
				
				imagesAvailable = false; //default to no images
			}
			
		} catch (NullPointerException npe) {
			// Also reached when the path is null or has no parent directory.
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Media not mounted");
			imagesAvailable = false; //default to no images
		}
	
		return images;
	}
    
    
	//rotates the current image, writes it to disk and shows the rotated image
	public static Uri rotate(int direction, Activity activity)
	{
    	// Direction 0 turns 90 degrees, 1 turns 270, and any other value passes 0. On success the
    	// rotated Uri is appended and becomes current. On failure, or without a good image, null is
    	// returned, so cleanup removes no picture of the list.
    	int degrees = 0;
    	
    	if(imagesAvailable() && !badImage() ) { //we have images and good one
    		
	    	//figure out which direction based on numbers passed from int enumeration
	    	if(direction == StaticConfig.ROTATE_CLOCK) {
	    		degrees = StaticConfig.ROTATE_CLOCK_DEG;
	    	} else if (direction == StaticConfig.ROTATE_COUNTER) {
	    		degrees = StaticConfig.ROTATE_COUNTER_DEG;
	    	}
	    
	    	try {
				//now we have to rotate it by writing this uri to disk and returning a new one
				imageRotatedUri = Util.rotate(pictureUris.get(currentImageIndex), degrees, activity);
				
				//now that  we have rotated and written to disk. lets remove the old one if in list
				//and add the new one to the list
	            pictureUris.remove(imageRotatedUri);
	            // Together with the remove above, this leaves a single entry for the rotated Uri,
	            // at the end of the list.
	            pictureUris.add(imageRotatedUri);
	            
	            //update the index so we know the end of the list contains the newest picture
	            //move size for zero based array
	            lastImageIndex = pictureUris.size() - 1; 
	            // Example: 5 entries plus the rotated one gives size 6, so both indexes become 5.
	            currentImageIndex = lastImageIndex;
	            
	            //now the current view must be updated with the new image url from rotate
	            synchronized(activity) {
	            	iv.setImageBitmap(ImageUtil.decodeUri(imageRotatedUri, activity));
				}
	            
			} catch (IOException e) {
				// No rotated Uri.
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ rotate : IOException");
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ rotate : IndexOutOfBoundsException");
				e.printStackTrace();
			} catch (NullPointerException e) {
				imageRotatedUri = null;
				Log.e(DEBUG_TAG, "+++++ TWISTED +++++ rotate : IndexOutOfBoundsException");
				e.printStackTrace();
			} 
    	} else {
    		if(!mediaMounted()) {
    			imageRotatedUri = null;
	    		Toast.makeText(activity.getApplicationContext(), "Media not mounted", Toast.LENGTH_SHORT).show();
    		} else if( badImage() ) {
    			imageRotatedUri = null;
	    		Toast.makeText(activity.getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
    		} else {
    			imageRotatedUri = null;
	    		Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
    		}
    	}
  
    	return imageRotatedUri;
	}
	
	//removes the rotated image from the list
	public static void cleanup()
	{
	      //clean out the images that have been rotated
	      try {
	    	  
	    	// Drops the rotated Uri that rotate appended. If current was on the last entry it
	    	// steps back one so it stays in range: lastImageIndex 5 and currentImageIndex 5 both
	    	// become 4. A Uri not in the list leaves both indexes unchanged.
	    	if(pictureUris != null ) {
	    		if(pictureUris.remove(imageRotatedUri)) {
		            
		            //adjust the index due to the found and removed rotated image
	    			if(currentImageIndex == lastImageIndex) {
	    				currentImageIndex--;
	    			}
		            lastImageIndex--;
	    		} 
	    	} 
	    	
		  } catch (NullPointerException e) {
			  Log.e(DEBUG_TAG, "+++++ TWISTED +++++ " + e.getMessage());
			  e.printStackTrace();	
		  }
	}
	
	
    //shows the current image, or the given uri, in the image view
    public static void setImageInImageView(Activity activity, Uri nextUri)
    {
    	// When nextUri is null the picture at currentImageIndex is shown. The previous bitmap is
    	// recycled only after a good image, since after a bad one the view holds the badfile
    	// resource rather than a decoded bitmap.
    	if(!badImage) {
	    	//free the previous bitmap
	        try {        
	            BitmapDrawable drawable = (BitmapDrawable)iv.getDrawable();
	            drawable.getBitmap().recycle();
	        } catch (NullPointerException ne) {
	        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : NullPointerException on recycle");
	        	ne.printStackTrace();
	        }    
    	}
        
        try{
        	// Reset before decoding; the NullPointerException handler sets it again when decoding
        	// fails.
        	badImage = false;
        	
        	//now we set the new drawable to the imageview with a new source uri
	        if(btnWallpaper != null ) {
	            btnWallpaper.setVisibility(View.VISIBLE);
	        }
	        
	        if(btnClock != null ) {
	        	btnClock.setVisibility(View.VISIBLE);
	        }
	        
	        if(btnCounterClock != null ) {
	        	btnCounterClock.setVisibility(View.VISIBLE);
	        }
      
        	rl.setBackgroundResource(R.drawable.gradient_background);
        	
       		if(nextUri == null) {
       			iv.setImageBitmap(ImageUtil.decodeUri(pictureUris.get(currentImageIndex), activity));
       		} else {
       			iv.setImageBitmap(ImageUtil.decodeUri(nextUri, activity));
       		}
	        
       		//throws when the image could not be decoded
	        int photoHeight = ((BitmapDrawable)iv.getDrawable()).getBitmap().getHeight();
	        int photoWidth = ((BitmapDrawable)iv.getDrawable()).getBitmap().getWidth();
	    	      
        } catch (NullPointerException e) {
        	// A failed decode hides the wallpaper and rotate buttons and shows badfile; badImage
        	// then makes rotate show a toast instead.
        	badImage = true;
	        if(btnWallpaper != null ) {
		        btnWallpaper.setVisibility(View.INVISIBLE);
	        }
	        
	        if(btnClock != null ) {
	        	btnClock.setVisibility(View.INVISIBLE);
	        }
	        
	        if(btnCounterClock != null ) {
	        	btnCounterClock.setVisibility(View.INVISIBLE);
	        }
	         
	        Toast.makeText(activity.getApplicationContext(), "Image currupt", Toast.LENGTH_SHORT).show();
        	rl.setBackgroundResource(R.drawable.black);
        	iv.setImageResource(R.drawable.badfile);
        	
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ setImageInImageView : Bad Image : NullPointerException");
        	e.printStackTrace();
        	
		} catch (IndexOutOfBoundsException ioobe) {
			// Reached when pictureUris.get is out of range, e.g. on an empty list. Clearing
			// imagesAvailable makes next and previous show a toast instead of indexing.
			imagesAvailable = false;
			
	        if(btnWallpaper != null ) {
		        btnWallpaper.setVisibility(View.INVISIBLE);
	        }
	        
	        if(btnClock != null ) {
	        	btnClock.setVisibility(View.INVISIBLE);
	        }
	        
	        if(btnCounterClock != null ) {
	        	btnCounterClock.setVisibility(View.INVISIBLE);
	        }
	         
	        Toast.makeText(activity.getApplicationContext(), "No Images", Toast.LENGTH_SHORT).show();
        	rl.setBackgroundResource(R.drawable.black);
        	iv.setImageResource(R.drawable.nofile);
        	
        	Log.e(DEBUG_TAG, "+++++ TWISTED +++++ No Images");
        	ioobe.printStackTrace();
		}
    }
    
    
    
    //here we are going to set the image height as calculated constants
    public static int getHeight(int size, Activity activity)
    {
    	// Returns the screen size minus a fixed margin for each known size: 854 gives 700 and 480
    	// gives 395. Any other size uses the 800 margin of 130 and is logged, so 1024 gives 894.
    	// The result is also kept in imageHeight.
    	final int WVAGA_854_SIZE = 854;
    	final int WVGA_800_SIZE = 800;
    	final int HVGA_480_SIZE = 480;
    	final int WQVGA_432_SIZE = 432;
    	final int WQVGA_400_SIZE = 400;
    	final int QVGA_320_SIZE = 320;
    	
    	final int WVAGA_854_DIF = 154;
    	final int WVGA_800_DIF = 130;
    	final int HVGA_480_DIF = 85;
    	final int WQVGA_432_DIF = 80;
    	final int WQVGA_400_DIF = 60;
    	final int QVGA_320_DIF = 65;
    	
    	if ( size == WVAGA_854_SIZE ) {
    		imageHeight = size - WVAGA_854_DIF;
    	} else if ( size == WVGA_800_SIZE ) {
	    	imageHeight = size - WVGA_800_DIF;
	    } else if ( size == HVGA_480_SIZE ) {
	    	imageHeight = size - HVGA_480_DIF;
	    } else if ( size == WQVGA_432_SIZE ) {
	    	imageHeight = size - WQVGA_432_DIF;
	    } else if ( size == WQVGA_400_SIZE ) {
	    	imageHeight = size - WQVGA_400_DIF;
	    } else if ( size == QVGA_320_SIZE ) {
	    	imageHeight = size - QVGA_320_DIF;
	    } else {
	    	
    		imageHeight = size - WVGA_800_DIF;
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Screen Size Not Supported : " + size);
	   }
    	
    	return imageHeight;
    }
}
