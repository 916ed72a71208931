/*
 * Shows one image received through a share or view intent and lets the user step through
 * DirMainView's image list built from that file, rotate images and set one as wallpaper. onCreate
 * stores display-based sizes in WallpaperUtil and ImageUtil, fills DirMainView's static list and
 * views, and wires the buttons, swipes and long press to DirMainView's static methods. Results
 * from the grid, list and crop screens clear caches and redraw the image; a finished crop shows a
 * progress dialog and then finishes. The overridden finish() starts the home activity through
 * Util, and onStop calls DirMainView.cleanup.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvinor.util.Util;

public class DirImageViewerActivity extends Activity {
	private static final String DEBUG_TAG = "DirthisActivity";
	
	private Activity thisActivity = null;	
	
	// Image locations
	private Uri imageSelectedUri = null;
	
	private boolean isFinished = false;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Static flags set before the try block, so they hold even if the setup below fails.
		PluginMainView.plugin = false;
		
        //Set to true for dir picture viewer
        DirMainView.dir = true;

		try {			
			thisActivity = this;

			ImageUtil.getGridViewImageViewWidth(thisActivity);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dirimagevieweractivity);	
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN );
			
			// The wallpaper target is twice the screen width at full height; on a 480x800 display
			// that is 960x800, while the display values stay 480x800.
			WallpaperUtil.origWPWidth = getWindowManager().getDefaultDisplay().getWidth() * 2;
			WallpaperUtil.origWPHeight = getWindowManager().getDefaultDisplay().getHeight();
			WallpaperUtil.displayWPWidth = getWindowManager().getDefaultDisplay().getWidth();
			WallpaperUtil.displayWPHeight = getWindowManager().getDefaultDisplay().getHeight();
			
			// ImageUtil's size limit is set to the wallpaper width, 960 in the example above.
			ImageUtil.IMAGE_MAX_SIZE = WallpaperUtil.origWPWidth;
			
			int width = thisActivity.getResources().getDisplayMetrics().widthPixels;
			// Each of the three buttons sized below gets a third of the screen width, 160 pixels
			// on a 480 wide screen.
			int btnWidth = width / 3;
			int realHeight = thisActivity.getResources().getDisplayMetrics().heightPixels;
			// Called before DirMainView.imageHeight is read for the ImageView below.
			DirMainView.getHeight(realHeight, thisActivity);
			
			DirMainView.rl = (RelativeLayout) findViewById(R.id.dirRLayout);

			// Find image view based on xml id
			DirMainView.iv = (ImageView) findViewById(R.id.dirimgView);
			DirMainView.iv.setMaxHeight(DirMainView.imageHeight);
			DirMainView.iv.setMinimumHeight(DirMainView.imageHeight);

			//---Get intent used to start Activity
	        Intent intent = getIntent();
	       
	        //---If activity is started by a send intent
	        if (Intent.ACTION_SEND.equals(intent.getAction())) {
	            Bundle extras = intent.getExtras();
	                // A send without EXTRA_STREAM leaves imageSelectedUri null and isFinished
	                // false, so the viewer stays open with nothing loaded. A send with no extras
	                // at all throws NullPointerException, which the catch below turns into a
	                // finish.
	                if(extras.containsKey(Intent.EXTRA_STREAM))
	                {
	                    Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
	                    // A content Uri is resolved to its file; a file Uri is used as it is.
	                    imageSelectedUri = !uri.getScheme().equals("content") ? uri : Uri.parse("file://" + 
	    		    			Util.getRealPathFromURI(thisActivity, uri));
	                    // The extension check runs on the resolved Uri, so a content Uri is judged
	                    // by the file path it maps to.
	                    if(Util.hasImageExtension(imageSelectedUri)) {
				            // DirMainView.pictureUris is replaced before the image is shown; the
				            // wallpaper, rotate and long-press handlers read that list later.
				            DirMainView.pictureUris = DirMainView.getImageList(
				            		thisActivity, imageSelectedUri);
							DirMainView.setImageInImageView(thisActivity, imageSelectedUri);
	                    }
	                    else {
	                    	// Not an image
							DirMainView.rl.setBackgroundResource(R.drawable.black);
	                    	DirMainView.iv.setImageResource(R.drawable.nofile);
		                    Toast.makeText(getApplicationContext(), 
		    						"Not a jpeg, jpg, png, or bmp", Toast.LENGTH_LONG).show();
		                    isFinished = true;
	                    }
	                }
	        }
	        //---Otherwise use the image uri from the intent data
	        else {
	        	// With no data, imageSelectedUri is null and the equals call below throws
	        	// NullPointerException, which is caught and ends in a finish.
	        	imageSelectedUri = intent.getData();
	    		if(!imageSelectedUri.equals(Uri.EMPTY) && Util.hasImageExtension(imageSelectedUri)) {
	        		DirMainView.pictureUris = DirMainView.getImageList(thisActivity, imageSelectedUri);
	    			DirMainView.setImageInImageView(thisActivity, imageSelectedUri);
	    		}
	    		else {
					DirMainView.rl.setBackgroundResource(R.drawable.black);
	    			DirMainView.iv.setImageResource(R.drawable.nofile);
                    Toast.makeText(getApplicationContext(), 
    						"Not a jpeg, jpg, png, or bmp", Toast.LENGTH_LONG).show();
                    isFinished = true;
	    		}
	        }

			// Button click event for set wallpaper
			DirMainView.btnWallpaper = (Button) findViewById(R.id.dirbtnSetWallpaper);
			DirMainView.btnWallpaper.setWidth(btnWidth);
			DirMainView.btnWallpaper.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The checks run in this order: an unmounted medium is reported before a
					// corrupt image, and No Images appears only when neither applies.
					if (DirMainView.imagesAvailable() && !DirMainView.badImage()) {
						Dialog d = WallpaperUtil.createSetWallpaperDialog(thisActivity,
								DirMainView.pictureUris.get(DirMainView.currentImageIndex));					
						d.show();
					} else {
						if (!DirMainView.mediaMounted()) {
							Toast.makeText(getApplicationContext(),
									"Media not mounted", Toast.LENGTH_SHORT).show();
						} else if (DirMainView.badImage()) {
							Toast.makeText(getApplicationContext(),
									"Image currupt", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"No Images", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		
			// Button click event for next image
			DirMainView.btnNext = (Button) findViewById(R.id.dirbtnNext);
			DirMainView.btnNext.setWidth(btnWidth);
			DirMainView.btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DirMainView.nextImage(thisActivity);
				}
			});
		
			// Button click event for previous image
			DirMainView.btnPrevious = (Button) findViewById(R.id.dirbtnPrevious);
			DirMainView.btnPrevious.setWidth(btnWidth);
			DirMainView.btnPrevious.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DirMainView.previousImage(thisActivity);
				}
			});

			// Create a gesture listener to read user swipes and assign previous and next
			// methods to specific swipes.
			MyGestureDetector.gestureDetector = new GestureDetector(new MyGestureDetector(thisActivity));
			MyGestureDetector.gestureListener = new View.OnTouchListener() {			
				public boolean onTouch(View v, MotionEvent event) {
					boolean stopPropagationEvent = false;
					// Returns true only when the detector handled the event; other touches go on
					// to the view's own long-click handling.
					if (MyGestureDetector.gestureDetector.onTouchEvent(event)) {
						stopPropagationEvent = true;			
					}					
					return stopPropagationEvent;
				}
			};
			
			// assign rotate clockwise to button click event
			DirMainView.btnClock = (Button) findViewById(R.id.dirbtnClock);
			// Create a listener for the Clock-wise button
			DirMainView.btnClock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Rotation needs only available images, not a decodable one, so its messages
					// leave out the corrupt case.
					if (DirMainView.imagesAvailable()) {
						DirMainView.rotate(StaticConfig.ROTATE_CLOCK, thisActivity);
					} else {
						if (!DirMainView.mediaMounted()) {
							Toast.makeText(getApplicationContext(),
									"Media not mounted", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"No Images", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			// assign rotate counter clock-wise to button click event
			DirMainView.btnCounterClock = (Button) findViewById(R.id.dirbtnCounterClock);
			// Create a listener for the Counter Clock-wise button
			DirMainView.btnCounterClock.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (DirMainView.imagesAvailable()) {
						DirMainView.rotate(StaticConfig.ROTATE_COUNTER, thisActivity);
					} else {
						if (!DirMainView.mediaMounted()) {
							Toast.makeText(getApplicationContext(),
									"Media not mounted", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"No Images", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
	
			// attach listener to image consumer
			DirMainView.iv.setOnTouchListener(MyGestureDetector.gestureListener);
			
			//--- set the image clickable and assign long click event ---//
			DirMainView.iv.setLongClickable(true);
			DirMainView.iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Same checks and messages as the set-wallpaper button.
					if (DirMainView.imagesAvailable() && !DirMainView.badImage()) {
						Dialog d = WallpaperUtil.createSetWallpaperDialog(thisActivity,
								DirMainView.pictureUris.get(DirMainView.currentImageIndex));
						d.show();
					} else {
						if (!DirMainView.mediaMounted()) {
							Toast.makeText(getApplicationContext(),
									"Media not mounted", Toast.LENGTH_SHORT).show();
						} else if (DirMainView.badImage()) {
							Toast.makeText(getApplicationContext(),
									"Image currupt", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"No Images", Toast.LENGTH_SHORT).show();
						}
					}
					
					// avoid single click
					return true;
				}	
			});
		
		} catch (OutOfMemoryError oome) {
			// Apart from the NullPointerException case, failures are only logged, and the activity
			// stays open with whatever was set up before the error.
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ OutOfMemoryError");
			oome.printStackTrace();
		} catch (IndexOutOfBoundsException ioobe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IndexOutOfBoundsException");
			ioobe.printStackTrace();
		} catch (ActivityNotFoundException anfe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ActivityNotFoundException");
			anfe.printStackTrace();
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ NullPointerException");
			npe.printStackTrace();
			// No intent data or no extras: nothing to show.
			isFinished = true;
		} catch (RuntimeException re) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ RuntimeException");
			re.printStackTrace();
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exception");
			e.printStackTrace();
		}

		// Deferred to here so it covers both the normal path and the NullPointerException catch;
		// it calls the overridden finish() below.
		if(isFinished) {
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
				// Both cancelled galleries clear their own cache and redraw through
				// setImageInImageView with a null Uri.
				case StaticConfig.REQUEST_GRIDVIEW: {
					//--- clean image cache ---//
					GridViewImageAdapter.cleanCacheImages(true);
					// set image
					DirMainView.setImageInImageView(thisActivity, null);
					Toast.makeText(getApplicationContext(),
							"Canceled",
							Toast.LENGTH_SHORT).show();
					break;
				}
				case StaticConfig.REQUEST_LISTVIEW: {
					//--- clean image cache ---//
					ListViewActivity.cleanCacheImages();
					// set image
					DirMainView.setImageInImageView(thisActivity, null);
					Toast.makeText(getApplicationContext(),
							"Canceled",
							Toast.LENGTH_SHORT).show();
					break;
				}
				case StaticConfig.REQUEST_CROP_IMAGE: {
					Toast.makeText(getApplicationContext(),
							"Canceled",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else if (resultCode == RESULT_OK) {			

			switch (requestCode) {
				case StaticConfig.REQUEST_GRIDVIEW:{
						// the index of the last used image returned back
						Bundle extras = returnedIntent.getExtras();
						// Without extras the index is left as it was, but the image is still
						// redrawn below.
						if(extras != null){
							//--- clean image cache ---//
							GridViewImageAdapter.cleanCacheImages(true);
							//--- index of the last used image from image editor context ---//
							DirMainView.currentImageIndex = 
								extras.getInt("newIndexPosition");
							
						}
						// set image
						DirMainView.setImageInImageView(thisActivity, null);					
						break;
					}
				case StaticConfig.REQUEST_CROP_IMAGE:{
						// The dialog is shown on the main thread, and the worker thread then
						// dismisses it and finishes. An IllegalArgumentException from
						// dismissDialog is only printed, so finish() still runs.
						showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		
						// dismiss the dialog and finish on a worker thread
						new Thread(new Runnable() {
							public void run() {
								// dismiss dialog
								try{
									dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
								}catch(IllegalArgumentException iae){
									iae.printStackTrace();
								}
								finish();
							}
						}).start();
						break;
					}
				// A list result only clears its cache; the image view is not redrawn here.
				case StaticConfig.REQUEST_LISTVIEW:{
						//--- clean image cache ---//
						ListViewActivity.cleanCacheImages();
						
						break;
					}
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_value;
		switch (item.getItemId()) {
		// Scroll and no-scroll apply the setting and then leave the viewer; reset and fix keep it
		// open.
		case R.id.scrollable:
			WallpaperUtil.scroll(thisActivity, false);
			finish();
			return_value = true;
			break;
		case R.id.no_scroll:
			WallpaperUtil.noScroll(thisActivity, false);
			finish();
			return_value = true;
			break;
		case R.id.reset:
			WallpaperUtil.resetLastWallpaperSet(thisActivity);		
			return_value = true;
			break;
		case R.id.fix:
			WallpaperUtil.fixCurrentWallpaper(thisActivity);
			return_value = true;
			break;
		case R.id.exit:
			finish();
			return_value = true;
			break;
		default:
			return_value = super.onOptionsItemSelected(item);
			break;
		}
	 
		return return_value;
	}
	
	/**
	 * If onCreate failed before the detector was built, it may still be null; the
	 * NullPointerException is logged and the event is left unconsumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		boolean stopPropagationEvent = false;
		try{
            if (MyGestureDetector.gestureDetector.onTouchEvent(event)) {
                stopPropagationEvent = true;
            }
        }catch (NullPointerException npe ){
            Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onTouchEvent : NullPointerException");
            npe.printStackTrace();
        }
		return stopPropagationEvent;
	}
	
	@Override
	protected ProgressDialog onCreateDialog(int id) {
		// Five ids get a message; any other id yields a ProgressDialog with no text. Each of the
		// five is indeterminate and cancelable.
		ProgressDialog dialog = new ProgressDialog(thisActivity);
	
		if (id == StaticConfig.ID_DIALOG_SETWALLPAPER) {
			dialog.setMessage(thisActivity.getString(R.string.wallpaper));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		} else if (id == StaticConfig.ID_DIALOG_CALL_CROP) {
			dialog.setMessage("Loading Crop ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		} else if (id == StaticConfig.ID_DIALOG_CALL_GRIDVIEW) {
			dialog.setMessage("Expanding gallery view ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		} else if (id == StaticConfig.ID_DIALOG_CALL_ROTATE) {
			dialog.setMessage("Rotating image ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		} else if (id == StaticConfig.ID_DIALOG_CALL_PLUGINVIEW) {
			dialog.setMessage("Detecting plugins ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
	
		return dialog;	
	}

	
	@Override
	public void finish() {
		// Every finish() in this class comes here, including the one on the worker thread after
		// cropping, and it only starts the home activity through Util.
		Util.startHomeActivity(thisActivity);
	}
	
	@Override
	protected void onStop() {
		// DirMainView.cleanup runs on every stop, before super.onStop, not only when the activity
		// is leaving for good.
		DirMainView.cleanup();
		super.onStop();
	}
}
