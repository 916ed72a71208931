/*
 * Takes an image URI and a set of sizing and option extras from the launching intent, copies them
 * into static fields on WallpaperUtil and StaticConfig, then hands the URI to one WallpaperUtil
 * routine chosen by the setWallpaperType extra. The result of the crop request returns through
 * onActivityResult. A cancel there finishes at once. A success shows a progress dialog, then a
 * background thread dismisses it, raises the static wallpaperSet flag and finishes. finish() turns
 * that flag into RESULT_OK or RESULT_CANCELED for the caller and clears it, together with
 * doLockScreen, so the next launch starts from false.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

public class SetWallpaperActivity extends Activity {

	private final static String DEBUG_TAG = SetWallpaperActivity.class
			.getSimpleName();
	private Activity thisActivity = null;
	/**
	 * Static, so it is shared between the background thread started in onActivityResult and
	 * finish(); it is true only between a successful crop and the following finish().
	 */
	public static boolean wallpaperSet = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		thisActivity = this;
		AppPreferences.getPrefs(thisActivity);

		// -1 means no orientation was configured, so the system default is kept.
		if (StaticConfig.screenOrientation != -1)
			thisActivity.setRequestedOrientation( StaticConfig.screenOrientation );

		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		if (StaticConfig.fullScreen == true)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_setwallpaper);

		if (StaticConfig.fullScreen == true) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Intent intent = getIntent();

		Bundle extras = intent.getExtras();

		// With no extras nothing is loaded and no routine runs, so the activity stays open until
		// the cancel button is pressed.
		if (extras != null) {

			// The URI comes from the intent data, not from the extras bundle.
			WallpaperUtil.wallpaperUri = intent.getData();			    

			// Missing keys read as defaults: getInt gives 0, getBoolean false, getString null.
			WallpaperUtil.origWPWidth = extras.getInt("origWPWidth");

			WallpaperUtil.origWPHeight = extras.getInt("origWPHeight");

			WallpaperUtil.displayWPWidth = extras.getInt("displayWPWidth");

			WallpaperUtil.displayWPHeight = extras.getInt("displayWPHeight");

			WallpaperUtil.androidWPWidth = extras.getInt("androidWPWidth");

			WallpaperUtil.androidWPHeight = extras.getInt("androidWPHeight");

			StaticConfig.ivHeight = extras.getInt("ivHeight");

			StaticConfig.backGroundColor = extras.getInt("bgColor");

			StaticConfig.imageSize = extras.getInt("imageSize");

			StaticConfig.highDef = extras.getBoolean("highDef");

			StaticConfig.doWallpaperHist = extras.getBoolean("wallpaperHistory");

			StaticConfig.wallpaperHistoryCount = extras.getInt("wallpaperHistoryCount");

			StaticConfig.doLockScreen = extras.getBoolean("Lockscreen");

			
			WallpaperUtil.noScroll = extras.getBoolean("NoScroll");

			StaticConfig.cachePath = extras.getString("cachePath");

			WallpaperUtil.wallpaperType = extras.getInt("setWallpaperType");

			switch (WallpaperUtil.wallpaperType) {
			case WallpaperUtil.CROP_EXACT:
				WallpaperUtil.cropExact(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.CROP_LANDSCAPE:
				WallpaperUtil.cropLandscape(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.CROP_PORTRAIT:
				WallpaperUtil.cropPortrait(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.CROP_SCALE:
				WallpaperUtil.cropScale(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.EXACT:
				WallpaperUtil.exact(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.SCALE:
				WallpaperUtil.scale(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.STRETCH_LANDSCAPE:
				WallpaperUtil.stretchLandscape(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.STRETCH_PORTRAIT:
				WallpaperUtil.stretchPortrait(thisActivity, WallpaperUtil.wallpaperUri);
				break;
			case WallpaperUtil.SOLID_COLOR:
				WallpaperUtil.solidColor(thisActivity, WallpaperUtil.wallpaperUri);
				break;	
			// An unrecognised type closes the activity straight away; wallpaperSet is still false,
			// so the caller gets RESULT_CANCELED.
			default:				
				finish();
				break;
			}

		}

		Button cancelSet = (Button) findViewById(R.id.cancelSetWallpaper);
		cancelSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void finish() {

		// True only when the crop-success thread set it just before calling finish().
		if (wallpaperSet) {

			try {
				// set result
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
			} catch (ClassCastException cce) {
				Log.e(DEBUG_TAG, "+++++ DEBUG +++++ finish : ClassCastException");
			}

		}

		else {
			// set result
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
		}

		// Reset here so that a lock-screen request or a success flag does not carry over into the
		// next wallpaper operation.
		StaticConfig.doLockScreen = false;
		wallpaperSet = false;
		super.finish();
	}

	@Override
	protected ProgressDialog onCreateDialog(int id) {
		ProgressDialog loadingDialog = new ProgressDialog(thisActivity);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		// Any other id still gets an indeterminate, cancelable dialog, but with no message.
		if (id == StaticConfig.ID_DIALOG_SETWALLPAPER) // set wallpaper dialog
			loadingDialog.setMessage(thisActivity.getString(R.string.wallpaper));
		else if (id == StaticConfig.ID_DIALOG_CALL_CROP) // load crop dialog
			loadingDialog.setMessage(getResources().getString(R.string.LOAD_CROP_MSG));
		return loadingDialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// See which child activity is calling us back.
		switch (resultCode) {

		// Cancels from any other request code are ignored and leave the activity open.
		case RESULT_CANCELED:
			switch (requestCode) {
			case StaticConfig.REQUEST_CROP_IMAGE: // crop image
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
			break;

		case RESULT_OK:
			switch (requestCode) {

			case StaticConfig.REQUEST_CROP_IMAGE: // crop image
				// Shown on the UI thread before the worker starts, so the dismissDialog call
				// inside the worker has a dialog to close.
				showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);								
				
				Thread threadSetWallpaper = new Thread(new Runnable() {
					public void run() {					
						try {

							dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);

						} catch (IllegalArgumentException iae) {
							iae.printStackTrace();
						}
						// Must be set before finish() so that it reports RESULT_OK rather than
						// RESULT_CANCELED.
						wallpaperSet = true;												
						
						finish();
					}
				});
				
				threadSetWallpaper.start();	
				
				// This break leaves only the inner switch; control then falls into the empty
				// default case, which does nothing.
				break;
			}

		default:

		}

	}

}
