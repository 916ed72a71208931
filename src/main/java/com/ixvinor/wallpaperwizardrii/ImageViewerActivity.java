/*
 * Runs the app's main full-screen image viewer. onCreate loads the image URI list and groups it by
 * directory on a worker thread, waiting for that to finish. It then uses the list for the saved
 * "defaultDir" preference, or all images if that is unset or missing, builds the layout, and wires
 * buttons and gestures to static helpers in MainView, WallpaperUtil and MyGestureDetector. Much of
 * the shared state lives in those helpers' static fields (lists, current index, views, wallpaper
 * sizes), so this activity fills them before any handler reads them. Results from the directory,
 * plugin list and crop screens return through onActivityResult, which clears caches and redraws.
 * An inner task polls for ads until onStop clears checkForAdmobAdFlag, and onRestart reloads the
 * lists when the image count has changed, then restarts that task.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.ixvinor.util.Util;

import java.io.IOException;

public class ImageViewerActivity extends Activity {

	/**
	 * Set to this at the start of onCreate so the anonymous listeners, threads and inner tasks can
	 * hand the activity to the static helpers.
	 */
	private Activity thisActivity = null;
	/**
	 * Keeps the ad polling loop running while true; the task sets it true when it starts and
	 * onStop sets it false.
	 */
	private boolean checkForAdmobAdFlag = true;
	private static final String DEBUG_TAG = "ImageViewActivity";



	/**
	 * Fires the splash action intent from a worker thread and returns null with no onPostExecute,
	 * so onCreate does not wait on it.
	 */
	private class splashTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... context) {

			Intent splashIntent = new Intent(
					"com.ixvinor.wallpaperwizardrii.action.SPLASH");

			startActivity(splashIntent);

			return null;

		}

	}

	/**
	 * Wraps MainView.makeDirToPictureUris so it can be run through an executor; the Context
	 * argument is not read.
	 */
	private class getDirUriTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... context) {


			MainView.makeDirToPictureUris();


			return null;

		}

	}

	/**
	 * Starts the service through thisActivity, so that field must already be set when this task
	 * runs; the Context argument is unused.
	 */
	private class noScrollStartTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... context) {

			// starts the NoScrollService in another thread
			Intent serviceIntent = new Intent();
			serviceIntent
					.setAction("com.ixvinor.wallpaperwizardrii.NoScrollService");
			thisActivity.startService(serviceIntent);

			return null;

		}

	}

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Both static mode flags are reset to false here, and onResume resets them again each time
		// the screen returns.
		PluginMainView.plugin = false;
		DirMainView.dir = false;


		// The inner try only catches OutOfMemoryError and logs it, leaving the screen open with
		// whatever was set up so far. The outer catches call finish, which this class overrides to
		// call Util.startHomeActivity.
		try {
			try {

				thisActivity = this;

				// get the size of the grid view images.
				ImageUtil.getGridViewImageViewWidth(this);

				// configuration preferences
				StaticConfig.preferences = PreferenceManager
						.getDefaultSharedPreferences(thisActivity);



				// get the images to view
				try {
					// On IOException, allPictureUris keeps whatever value it held before, and only
					// a log line is written.
					MainView.allPictureUris = MainView.getImageList(thisActivity);
				} catch (IOException e) {
					Log.e(DEBUG_TAG,"+++++ TWISTED +++++ IOException");
					e.printStackTrace();
				}


				// show a splash screen
				splashTask splashT = new splashTask();
				splashT.execute(this);

				// calculate the uri list into sorted dirs
				getDirUriTask getDirUri = new getDirUriTask();
				// Running on the thread pool executor means this task does not queue behind
				// splashTask on AsyncTask's default serial executor. get() blocks the UI thread
				// until it ends; an InterruptedException or ExecutionException from get() reaches
				// the outer catch and finishes the activity.
				getDirUri.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this).get();


				// check for a user set default dir

				if (StaticConfig.preferences.contains("defaultDir")) {
					// Since contains was checked first, the "none" default is not used for a
					// missing key; a stored name with no entry in the map falls to the else
					// branch.
					String defaultDir = StaticConfig.preferences.getString("defaultDir", "none");

					// dirToPictureUris is filled by makeDirToPictureUris, which getDirUriTask runs
					// on a background thread started just above; get() waits for it to end.
					if (MainView.dirToPictureUris.containsKey(defaultDir))
						MainView.setImageList(MainView.dirToPictureUris.get(defaultDir));
					else {
						// default dir not accessible
						CharSequence errText = "Default dir isn't accessible";
						Toast toast = Toast.makeText(getApplicationContext(), errText,
								Toast.LENGTH_SHORT);
						toast.show();
						//use the all images list
						MainView.setImageList(MainView.allPictureUris);
					}
				}
				else {
					//user hasn't set a default dir so use the all images list
					MainView.setImageList(MainView.allPictureUris);
				}



				// requestWindowFeature must come before setContentView, otherwise Android throws
				// AndroidRuntimeException, which the RuntimeException catch turns into finish.
				requestWindowFeature(Window.FEATURE_NO_TITLE);

				setContentView(R.layout.imagevieweractivity);

				// Started after setContentView because the task looks up the AdView with
				// findViewById.
				checkForAdmobAd checkAds = new checkForAdmobAd();
				checkAds.execute(this);


				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

				// The original wallpaper width is twice the display width. For example, a 480x800
				// display gives an original size of 960x800, a display size of 480x800, and
				// IMAGE_MAX_SIZE of 960.
				WallpaperUtil.origWPWidth = getWindowManager().getDefaultDisplay().getWidth()*2;
				WallpaperUtil.origWPHeight = getWindowManager().getDefaultDisplay().getHeight();
				WallpaperUtil.displayWPWidth = getWindowManager().getDefaultDisplay().getWidth();
				WallpaperUtil.displayWPHeight = getWindowManager().getDefaultDisplay().getHeight();
				ImageUtil.IMAGE_MAX_SIZE = WallpaperUtil.origWPWidth;


				noScrollStartTask noScrollStart = new noScrollStartTask();
				noScrollStart.execute(this);

				int width = getResources().getDisplayMetrics().widthPixels;
				// Each of the three-across buttons gets a third of the screen width; for example,
				// 480 px gives 160 px, and integer division drops any remainder.
				final int btnWidth = width / 3;

				// get screen height based on what rows are expanded
				int height = getResources().getDisplayMetrics().heightPixels;
				MainView.getHeight(height, thisActivity);


				// The layout and image view are stored in MainView's static fields before
				// setImageInImageView is called and before any handler below can use them.
				MainView.rl = (RelativeLayout) findViewById(R.id.RLayout);
				MainView.iv = (ImageView) findViewById(R.id.imgView);
				MainView.iv.setMaxHeight(MainView.imageHeight);
				MainView.iv.setMinimumHeight(MainView.imageHeight);

				// With no images, a black background and the nofile drawable are shown instead of
				// a picture.
				if (MainView.imagesAvailable()) {
					MainView.setImageInImageView(thisActivity);
				} else {
					// error message display.
					MainView.rl.setBackgroundResource(R.drawable.black);
					MainView.iv.setImageResource(R.drawable.nofile);

				}

				// Button wallpaper, when the button is clicked, set the current
				// wallpaper.
				MainView.btnWallpaper = (Button) findViewById(R.id.btnSetWallpaper);

				MainView.btnWallpaper.setWidth(btnWidth);

				// Opens the set-wallpaper dialog for the URI at currentImageIndex only when images
				// exist and the current one is not flagged bad. Otherwise the toast gives the
				// first matching reason: media not mounted, then corrupt image, then no images.
				// The long click on the image view repeats these checks.
				MainView.btnWallpaper.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MainView.imagesAvailable() && !MainView.badImage()) {
							WallpaperUtil
									.createSetWallpaperDialog(
											thisActivity,
											MainView.pictureUris
													.get(MainView.currentImageIndex)).show();
						} else {
							if (!MainView.mediaMounted()) {
								CharSequence errText = "Media not mounted";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else if (MainView.badImage()) {
								CharSequence errText = "Image currupt";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								CharSequence errText = "No Images";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}

					}
				});

				// Button next, when the button is clicked, next a picture.
				MainView.btnNext = (Button) findViewById(R.id.btnNext);

				MainView.btnNext.setWidth(btnWidth);

				MainView.btnNext.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Moving to the next or previous image is left entirely to MainView; these
						// handlers make no availability check of their own.
						MainView.nextImage(thisActivity);
					}
				});

				// Button previous, when the button is clicked, previous a
				// picture.
				MainView.btnPrevious = (Button) findViewById(R.id.btnPrevious);

				MainView.btnPrevious.setWidth(btnWidth);

				MainView.btnPrevious.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						MainView.previousImage(thisActivity);
					}
				});

				// Button expand, when the button is clicked, start the dir
				// activity.
				MainView.btnExpandAll = (Button) findViewById(R.id.btnExpand);
				MainView.btnExpandAll.setWidth(btnWidth);

				MainView.btnExpandAll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The grid re-cache and the start of the dir activity run on a new thread,
						// so the click handler returns at once; the chosen index comes back as
						// REQUEST_DIR in onActivityResult.
						if (MainView.imagesAvailable()) {
							new Thread(new Runnable() {
								@Override
								public void run() {

									// re-cache grid view
									GridViewImageAdapter.GetTotalGridViews();

									Intent DirActivityIntent = new Intent(
											"com.ixvinor.wallpaperwizardrii.action.DIR");
									startActivityForResult(DirActivityIntent, StaticConfig.REQUEST_DIR);
								}
							}).start();
						} else {
							if (!MainView.mediaMounted()) {
								CharSequence errText = "Media not mounted";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								CharSequence errText = "No Images";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}

					}
				});

				// Button plugins, when the button is clicked, start the
				// plugins activity.
				MainView.btnPlugin = (Button) findViewById(R.id.btnPlugin);

				MainView.btnPlugin.setWidth(btnWidth);

				MainView.btnPlugin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Shows the dialog that onCreateDialog builds for this id, then starts the
						// list activity and dismisses the dialog on a new thread. dismissDialog
						// throws IllegalArgumentException for an id never shown through
						// showDialog; that is caught and logged here.
						showDialog(StaticConfig.ID_DIALOG_CALL_PLUGINVIEW);

						new Thread(new Runnable() {
							@Override
							public void run() {

								Intent listViewActivityIntent = new Intent(
										"com.ixvinor.wallpaperwizardrii.action.LISTVIEW");
								startActivityForResult(listViewActivityIntent, StaticConfig.REQUEST_LISTVIEW);
								try {
									dismissDialog(StaticConfig.ID_DIALOG_CALL_PLUGINVIEW);
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
							}
						}).start();

					}

				});

				// The detector and touch listener are static on MyGestureDetector. onTouchEvent
				// below uses the same detector, so touches on the image view and on the rest of
				// the activity go through one detector.
				MyGestureDetector.gestureDetector = new GestureDetector(
						new MyGestureDetector(this));

				MyGestureDetector.gestureListener = new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						// Returns the detector's result, so the touch is consumed only when a
						// gesture was recognised.
						if (MyGestureDetector.gestureDetector
								.onTouchEvent(event)) {
							return true;
						} else {
							return false;
						}

					}

				};

				// Button clock, when the button is clicked, clockwise to
				// rotate a
				// picture.
				MainView.btnClock = (Button) findViewById(R.id.btnClock);

				MainView.btnClock.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						// Rotation checks only imagesAvailable and not badImage, so its error
						// toasts have no corrupt-image case; the counter-clockwise button follows
						// the same pattern.
						if (MainView.imagesAvailable()) {
							MainView.rotate(StaticConfig.ROTATE_CLOCK, thisActivity);
						} else {
							if (!MainView.mediaMounted()) {
								CharSequence errText = "Media not mounted";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								CharSequence errText = "No Images";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}

					}

				});

				// Button counter clock, when the button is clicked, counter
				// clockwise to rotate a picture.
				MainView.btnCounterClock = (Button) findViewById(R.id.btnCounterClock);

				MainView.btnCounterClock
						.setOnClickListener(new OnClickListener() {

							public void onClick(View v) {

								if (MainView.imagesAvailable()) {
									MainView.rotate(StaticConfig.ROTATE_COUNTER, thisActivity);
								} else {
									if (!MainView.mediaMounted()) {
										CharSequence errText = "Media not mounted";
										Toast toast = Toast.makeText(getApplicationContext(),
												errText, Toast.LENGTH_SHORT);
										toast.show();
									} else {
										CharSequence errText = "No Images";
										Toast toast = Toast.makeText(getApplicationContext(),
												errText, Toast.LENGTH_SHORT);
										toast.show();
									}
								}

							}

				});

				// The touch listener and the long-click listener below share the image view;
				// returning false from onTouch leaves the long-press path free to fire.
				MainView.iv.setOnTouchListener(MyGestureDetector.gestureListener);

				// Button handling onLongClick event, once the long click event
				// appear, call the set wallpaper dialog
				// to set the current wallpaper.
				MainView.iv.setLongClickable(true);
				MainView.iv.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						if (MainView.imagesAvailable() && !MainView.badImage()) {
							WallpaperUtil
									.createSetWallpaperDialog(
											thisActivity,
											MainView.pictureUris
													.get(MainView.currentImageIndex)).show();
						} else {
							if (!MainView.mediaMounted()) {
								CharSequence errText = "Media not mounted";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else if (MainView.badImage()) {
								CharSequence errText = "Image currupt";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							} else {
								CharSequence errText = "No Images";
								Toast toast = Toast.makeText(getApplicationContext(), errText,
										Toast.LENGTH_SHORT);
								toast.show();
							}
						}

						// Returns true in every branch, so the long press is always consumed.
						return true;
					}

				});


			} catch (OutOfMemoryError e) {
				Log.e(DEBUG_TAG,"+++++ TWISTED +++++ OutOfMemoryError");
				e.printStackTrace();
			}
		} catch (IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ IndexOutOfBoundsException");
			e.printStackTrace();
			finish();
		} catch (ActivityNotFoundException e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ ActivityNotFoundException");
			e.printStackTrace();
			finish();
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ NullPointerException");
			e.printStackTrace();
			finish();
		} catch (RuntimeException e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ RuntimeException");
			e.printStackTrace();
			finish();
		} catch (Exception e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ Exception");
			e.printStackTrace();
			finish();
		}
	}

	/*
	 * handle the results of the activities started from here, showing the
	 * image which has been chosen in them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode first, then on requestCode. Result codes other than RESULT_OK and
		// RESULT_CANCELED do nothing here except reach the onLowMemory call at the end.
		switch (resultCode) {

		// an activity returned a result
		case Activity.RESULT_OK:

			switch (requestCode) {

			case StaticConfig.REQUEST_DIR:
				// The chosen index arrives in the "newIndexPosition" extra. Without extras the
				// index is left unchanged and the current image is simply redrawn.
				Bundle extras = data.getExtras();
				if (extras != null) {

					// The dir activity cache and the grid adapter cache are both cleared before
					// the image at the new index is shown.
					DirActivity.cleanCacheImages();

					GridViewImageAdapter.cleanCacheImages(true);

					MainView.currentImageIndex = extras.getInt("newIndexPosition");

				}
				// get image bitmap

				MainView.setImageInImageView(thisActivity);

				break;
			case StaticConfig.REQUEST_LISTVIEW:

				ListViewActivity.cleanCacheImages();

				break;

			case StaticConfig.REQUEST_CROP_IMAGE:

				// After a successful crop, the wallpaper progress dialog is shown, then dismissed
				// on a new thread, which then calls the overridden finish.
				showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						finish();
					}
				}).start();

				break;
			}
			break;

		case Activity.RESULT_CANCELED:

			// Each cancel case clears that screen's cache and redraws the current image before the
			// "Canceled" toast; a cancelled crop only shows the toast.
			switch (requestCode) {
			case StaticConfig.REQUEST_DIR:
				DirActivity.cleanCacheImages();
				MainView.setImageInImageView(thisActivity);
				CharSequence errText = "Canceled";
				Toast toast = Toast.makeText(getApplicationContext(), errText, Toast.LENGTH_SHORT);
				toast.show();
				break;
			case StaticConfig.REQUEST_LISTVIEW:
				ListViewActivity.cleanCacheImages();
				MainView.setImageInImageView(thisActivity);
				CharSequence errText1 = "Canceled";
				Toast toast1 = Toast.makeText(getApplicationContext(), errText1, Toast.LENGTH_SHORT);
				toast1.show();
				break;
			case StaticConfig.REQUEST_CROP_IMAGE:
				CharSequence errText2 = "Canceled";
				Toast toast2 = Toast.makeText(getApplicationContext(), errText2, Toast.LENGTH_SHORT);
				toast2.show();
				break;
			}
		}
		// Calls the activity's onLowMemory callback directly after every result, whatever its
		// code.
		thisActivity.onLowMemory();
	}

	// Option to set the wallpaper to be scrolling and no scrolling.
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		boolean return_value;

		// scroll and no_scroll apply the wallpaper mode and then call the overridden finish; reset
		// and fix leave this screen open. Unknown items go to the superclass.
		switch (item.getItemId()) {

		case R.id.scrollable:
			WallpaperUtil.scroll(thisActivity, false);
			return_value = true;
			finish();
			break;

		case R.id.no_scroll:
			WallpaperUtil.noScroll(thisActivity, false);
			return_value = true;
			finish();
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
			return_value = true;
			finish();
			break;

		default:
			return_value = super.onOptionsItemSelected(item);
			break;

		}

		return return_value;
	}

	/*
	 * Touch the screen, invoke the onTouchEvent(MotionEvent event) method to
	 * get the gesture. Once the left or the right event is detected, show the
	 * previous or next image.
	 */

	public boolean onTouchEvent(MotionEvent event) {

		// Defaults to false, so if gestureDetector is null the NullPointerException is logged and
		// the event is reported as not consumed.
		boolean stopPropagationEvent = false;

		try {
			if (MyGestureDetector.gestureDetector.onTouchEvent(event)) {

				stopPropagationEvent = true;
			} else {

				stopPropagationEvent = false;
			}
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG,"+++++ TWISTED +++++ onTouchEvent : NullPointerException");
			e.printStackTrace();
		}

		return stopPropagationEvent;
	}



	/**
	 * Builds an indeterminate, cancelable progress dialog for each showDialog id. Activity caches
	 * the dialog per id after it is first created, so its message is set only once. An id not
	 * listed here gets a dialog with no message.
	 */
	protected ProgressDialog onCreateDialog(int id) {

		ProgressDialog loadingDialog = new ProgressDialog(this);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);

		if (id == StaticConfig.ID_DIALOG_SETWALLPAPER)
			loadingDialog.setMessage(getString(R.string.wallpaper));
		else if (id == StaticConfig.ID_DIALOG_CALL_CROP)
			loadingDialog.setMessage("Loading Crop ...");
		else if (id == StaticConfig.ID_DIALOG_CALL_DIRVIEW)
			loadingDialog.setMessage("Expanding dirs ...");
		else if (id == StaticConfig.ID_DIALOG_CALL_ROTATE)
			loadingDialog.setMessage("Rotating image ...");
		else if (id == StaticConfig.ID_DIALOG_CALL_PLUGINVIEW)
			loadingDialog.setMessage("Detecting plugins ...");
		else if (id == StaticConfig.ID_DIALOG_GET_DIR)
			loadingDialog.setMessage("Getting Image List ...");

		return loadingDialog;
	}

	/**
	 * super.finish is never called here, so every finish call in this class, including those from
	 * its inner classes and threads, calls Util.startHomeActivity instead of ending the activity.
	 */
	@Override
	public void finish() {

		Util.startHomeActivity(thisActivity);

	}

	protected void onStop() {
		// MainView.cleanup runs on every stop, before super.onStop.
		MainView.cleanup();
		// Ends the ad loop; onRestart starts it again.
		checkForAdmobAdFlag = false;
		super.onStop();
	}

	/**
	 * Looks up the AdView and loops on it on a worker thread. A 30 s sleep is not cut short by
	 * onStop, so the loop can keep running for about 31 s after the flag clears.
	 */
	private class checkForAdmobAd extends AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... context) {

			AdView adView = (AdView) findViewById(R.id.lvlblAdvertisements);

			int adLoopCount = 0;

			// Setting the flag true at the start lets a task started from onRestart run again
			// after onStop had cleared it.
			checkForAdmobAdFlag = true;

			// Polls once a second and asks for a fresh ad each time none is shown. On the 11th
			// miss in a row the count drops back to 8 and the task sleeps 30 s, so after that it
			// pauses again every 3 misses. When an ad is shown it also sleeps 30 s. The loop ends
			// when checkForAdmobAdFlag becomes false, which onStop does.
			while (checkForAdmobAdFlag) {

				SystemClock.sleep(1000);

				if (!adView.hasAd()) {

					adView.requestFreshAd();

					// For example, from a count of 8 after a pause, three misses take it to 9, 10
					// and then 11; 11 is over 10, which triggers the next 30 s pause.
					adLoopCount++;

					if (adLoopCount > 10) {

						// hit 10 without getting ad so extend period
						adLoopCount = 8;
						SystemClock.sleep(30000);
					}

				} else {

					// got an ad so wait again
					adLoopCount = 8;
					SystemClock.sleep(30000);

				}

			}


			return null;

		}
	}

	/**
	 * Reloads only when MainView.totalNumberUris differs from MainView.getNumberImages. Both lists
	 * are cleared, then the all-images list is rebuilt on this thread and made current. The
	 * directory map is rebuilt on a new thread behind a progress dialog and, unlike in onCreate,
	 * is not waited for, so it may still be filling when this method returns.
	 */
	protected void onRestart() {

		try {

			// release memory before refreshing
			thisActivity.onLowMemory();

			// if totalNumberUris != getNumberImages(thisActivity) then we need
			// to refresh the image list

			if (MainView.totalNumberUris != MainView.getNumberImages(thisActivity)) {

				// The isEmpty checks only skip clearing collections that are already empty.
				if (!MainView.dirToPictureUris.isEmpty())
					MainView.dirToPictureUris.clear();

				if (!MainView.allPictureUris.isEmpty())
					MainView.allPictureUris.clear();

				// get the images to view
				MainView.allPictureUris = MainView.getImageList(thisActivity);

				MainView.setImageList(MainView.allPictureUris);


				showDialog(StaticConfig.ID_DIALOG_GET_DIR);

				new Thread(new Runnable() {
					@Override
					public void run() {

						MainView.makeDirToPictureUris();

						try {
							dismissDialog(StaticConfig.ID_DIALOG_GET_DIR);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
					}
				}).start();


				if (!MainView.imagesAvailable()) {

					// error message display.
					MainView.rl.setBackgroundResource(R.drawable.black);
					MainView.iv.setImageResource(R.drawable.nofile);

				} else {
					MainView.setImageInImageView(thisActivity);
				}

			}
		} catch (IOException e) {
			// Any exception during the refresh marks the viewer as having no images; the ad task
			// restart and super.onRestart below still run.
			MainView.setNoImagesAvailable(thisActivity);
			e.printStackTrace();
		} catch (Exception e) {
			MainView.setNoImagesAvailable(thisActivity);
			e.printStackTrace();
		}

		// Starts a new ad task on every restart, because onStop ended the previous loop by
		// clearing the flag.
		new checkForAdmobAd().execute(this);
		super.onRestart();
	}

	protected void onResume() {

		// Resets both static mode flags on every resume, so they are false again whenever this
		// screen comes back to the front.
		PluginMainView.plugin = false;
		DirMainView.dir = false;

		super.onResume();
	}


}
