/*
 * Screen that previews an image and lets the user pick its target size in one of three ways: a
 * percentage seek bar, typed width or height that keeps the image's aspect ratio, or two
 * checkboxes that force either the passed-in wallpaper size or the display size. Every size choice
 * is written into the static WallpaperUtil width/height pairs before the ImageUtil save, scale,
 * crop and share calls run. The static dialog builders (saveImage, saveFilename, shareFilename)
 * set the static flags fileSaved and shareSelected. finish() turns those flags into the activity
 * result and then resets them. onCreate must run first, because the static thisActivity and both
 * static EditTexts used by the menu dialogs are assigned there.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.WallpaperUtil;

import java.io.FileNotFoundException;

/**
 * Static members are used here so that the static dialog builders and their listeners can reach
 * the current screen's fields and result flags without holding an instance.
 */
public class ResizeImageActivity extends Activity {
	
	private final static String DEBUG_TAG = ResizeImageActivity.class.getSimpleName();

	/**
	 * Assigned at the start of onCreate and used as the Context for the toasts, dialogs and
	 * ImageUtil calls made by the listeners.
	 */
	private static Activity thisActivity = null;
	private CheckBox forceWallpaperSizeCheckBox;
	/**
	 * Static so that createForceSizeDialog, which is static, can write the chosen size into these
	 * fields; they are null until onCreate has received extras.
	 */
	private static EditText editManualScaleWidth;
	private static EditText editManualScaleHeight;
	private Uri imageUri = null;
	/**
	 * finish() reads imageProcessed, fileSaved and shareSelected and then sets all three back to
	 * false; fileSaved is set by saveFilename and onActivityResult, and shareSelected by the save
	 * and share buttons.
	 */
	private static boolean imageProcessed = false;
	private static boolean fileSaved = false;
	private static boolean shareSelected = false;
	/**
	 * The two checkbox listeners keep these flags so that at most one is true; when both are false
	 * the screen is in free mode, where the seek bar rescales from the image's own size.
	 */
	private boolean forceWallpaperSize = false;
	private boolean forceDisplaySize = false;
	private boolean backgroundImage = false;
	/**
	 * These are instance copies of the sizes passed in by the caller; the seek bar and typed sizes
	 * overwrite the WallpaperUtil statics, so the wallpaper-size checkbox restores from here.
	 */
	private int origWPWidth = 0;
	private int origWPHeight = 0;
	private int displayWPWidth = 0;
	private int displayWPHeight = 0;
	private int androidWPWidth = 0;
	private int androidWPHeight = 0;
	/**
	 * This is the last width and height text shown in free mode; unchecking either force box puts
	 * it back into the edit fields. It starts at "0" until an image decodes.
	 */
	private CharSequence textDisplayWidth = "0";
	private CharSequence textDisplayHeight = "0";
	private CheckBox forceDisplaySizeCheckBox;
	private RelativeLayout rl;
	
	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		
		thisActivity = this;
		
		AppPreferences.getPrefs(thisActivity);
		
		// Apply the configured screen orientation, if one is set
		if (StaticConfig.screenOrientation != -1) {
		    thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
		}
		
		// Remove the title bar when running fullscreen
	    if (StaticConfig.fullScreen) {
	        // Android requires window features to be requested before setContentView, which is why
	        // this check is split from the fullscreen flag set after the layout is inflated.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    }
	    
		setContentView(R.layout.activity_resizeimage);
		
		// Set the activity to fullscreen if required
	    if (StaticConfig.fullScreen) {
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	    
		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();
		
		// Without extras, the image, seek bar, size fields, checkboxes and save/share buttons are
		// never wired; only the colour picker and cancel button below get listeners.
		if (extras != null) {

			// The image to resize comes from the intent's data URI, not from the extras; the same
			// URI is later captured by the save and share buttons.
			final Uri pictureUri = intent.getData();
			
			// Read the wallpaper and display sizes passed in by the caller
			WallpaperUtil.origWPWidth = extras.getInt("origWPWidth");
			WallpaperUtil.origWPHeight = extras.getInt("origWPHeight");
			WallpaperUtil.displayWPWidth = extras.getInt("displayWPWidth");
			WallpaperUtil.displayWPHeight = extras.getInt("displayWPHeight");
			WallpaperUtil.androidWPWidth = extras.getInt("androidWPWidth");
			WallpaperUtil.androidWPHeight = extras.getInt("androidWPHeight");
			// Store the remaining passed values globally
			StaticConfig.ivHeight = extras.getInt("ivHeight");
			StaticConfig.backGroundColor = extras.getInt("bgColor");
			StaticConfig.imageSize = extras.getInt("imageSize");
			StaticConfig.highDef = extras.getBoolean("highDef");
			StaticConfig.cachePath = extras.getString("cachePath");

			// These copies are taken before any listener runs, so they hold the caller's original
			// values for the wallpaper-size checkbox to restore.
			origWPWidth = WallpaperUtil.origWPWidth;
			origWPHeight = WallpaperUtil.origWPHeight;				
			displayWPWidth = WallpaperUtil.displayWPWidth;
			displayWPHeight = WallpaperUtil.displayWPHeight;
			androidWPWidth = WallpaperUtil.androidWPWidth;
			androidWPHeight = WallpaperUtil.androidWPHeight;

			rl = (RelativeLayout) findViewById(R.id.ResizeRelativeLayout);
			editManualScaleWidth = (EditText) findViewById(R.id.editManualScaleWidth);
			// Focus is cleared so that neither size field starts focused when the screen opens.
			editManualScaleWidth.clearFocus();
			editManualScaleHeight = (EditText) findViewById(R.id.editManualScaleHeight);
			editManualScaleHeight.clearFocus();
			editManualScaleWidth.setText(textDisplayWidth);
			editManualScaleHeight.setText(textDisplayHeight);


			final ImageView ImageToResize = (ImageView) findViewById(R.id.ImageToResize);

			// Load the file into memory
			final Image imageToResize = new Image();
			imageToResize.setImageUri(pictureUri);
			Bitmap resizeBitmap = null;

			try {
				// Decode with a maximum size of 1280 pixels
				resizeBitmap = imageToResize.decode(1280, Bitmap.Config.RGB_565);
			} catch (FileNotFoundException e) {
				Log.e(DEBUG_TAG, "+++++ EXAMPLE +++++ onCreate : FileNotFoundException : Iamge to Resize");
				e.printStackTrace();
			}

			// When decoding fails, the placeholder drawable is shown and both fields keep the
			// initial "0" text.
			if (resizeBitmap != null) {
				ImageToResize.setImageBitmap(resizeBitmap);

				// The fields are filled with the image's own dimensions, read back from the Image
				// object, and textDisplay* remembers them for free mode.
				CharSequence Height = String.valueOf(imageToResize.getHeigth());
				editManualScaleHeight.setText(Height);
				textDisplayHeight = Height;
				
				CharSequence Width = String.valueOf(imageToResize.getWidth());
				editManualScaleWidth.setText(Width);
				textDisplayWidth = Width;
			} else {
				ImageToResize.setImageResource(R.drawable.badfile);
			}

			final SeekBar seekbarImageResize = (SeekBar) findViewById(R.id.seekbarImageResize);
			seekbarImageResize
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						// These are scratch values reused across callbacks; each onProgressChanged
						// call overwrites them before reading them.
						int maxWidth;
						int maxHeight;

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							// ImageView only honours setMaxWidth/setMaxHeight when
							// adjustViewBounds is true, so this must be on before the limits below
							// take effect.
							ImageToResize.setAdjustViewBounds(true);
							
							// In free mode the target size is a percentage of the image. For
							// example, a 1000x800 image at progress 50 gives 500 wide by 400 high,
							// written to all three WallpaperUtil pairs. With a force box checked,
							// this block is skipped and the forced size stays.
							if (!forceWallpaperSize && !forceDisplaySize) {
								// Progress is in whole numbers (e.g. 89) so
								// divide by 100 to get the adjustment to apply
								double tmpHd = imageToResize.getHeigth() * (progress / 100.00);
								double tmpWd = imageToResize.getWidth() * (progress / 100.00);

								// Convert the height and width into integers and
								// define new displayWPWidth and displayWPHeight
								maxHeight = (int) tmpHd;	// Height of the scaled bitmap
								// The (int) cast truncates, so a 1001-pixel width at 50% becomes
								// 500, not 501.
								maxWidth = (int) tmpWd;		// Width of the scaled bitmap
								WallpaperUtil.displayWPHeight = maxHeight;
								WallpaperUtil.displayWPWidth = maxWidth;
								WallpaperUtil.androidWPHeight = maxHeight;
								WallpaperUtil.androidWPWidth = maxWidth;
							
								// backgroundImage is false as this class stands, so in free mode
								// the text fields, remembered text and orig pair all follow the
								// slider.
								if (!backgroundImage) {
									CharSequence Height = String.valueOf(maxHeight);
									editManualScaleHeight.setText(Height);
									textDisplayHeight = Height;
									
									CharSequence Width = String.valueOf(maxWidth);
									editManualScaleWidth.setText(Width);
									textDisplayWidth = Width;
									
									WallpaperUtil.origWPHeight = maxHeight;
									WallpaperUtil.origWPWidth = maxWidth;
								}
							}
							
							// Progress is in whole numbers (e.g. 89) so
							// divide by 100 to get the adjustment to apply
							double tmpH = WallpaperUtil.displayWPHeight * (progress / 100.00);
							double tmpW = WallpaperUtil.displayWPWidth * (progress / 100.00);

							// Convert the height and width into integers
							maxHeight = (int) tmpH;		// Height of the scaled bitmap
							maxWidth = (int) tmpW;		// Width of the scaled bitmap

							// Limit the preview to the scaled size so as to perform
							// a simple resize of the displayed image.
							ImageToResize.setMaxHeight(maxHeight);
							ImageToResize.setMaxWidth(maxWidth);
							// CENTER_INSIDE shrinks the bitmap to fit within the max bounds while
							// keeping its aspect ratio.
							ImageToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						}
					});

			// Calling setChecked on the other box does not fire its OnClickListener, so each
			// listener clears the other box's flag itself to keep the two modes exclusive.
			forceDisplaySizeCheckBox = (CheckBox) findViewById(R.id.forceDisplaySizeCheckBox);
			forceWallpaperSizeCheckBox = (CheckBox) findViewById(R.id.forceWallpaperSizeCheckBox);
			forceWallpaperSizeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						forceDisplaySizeCheckBox.setChecked(false);
						forceDisplaySize = false;
						forceWallpaperSize = true;
						// A forced size shows the configured background colour behind the preview;
						// free mode goes back to black.
						rl.setBackgroundColor(StaticConfig.backGroundColor);

						// Restore the wallpaper and display sizes that were
						// passed in when the activity was started.
						WallpaperUtil.origWPWidth = origWPWidth;
						WallpaperUtil.origWPHeight = origWPHeight;
						WallpaperUtil.displayWPWidth = displayWPWidth;
						WallpaperUtil.displayWPHeight = displayWPHeight;
						WallpaperUtil.androidWPWidth = androidWPWidth;
						WallpaperUtil.androidWPHeight = androidWPHeight;
						
						CharSequence Height = String.valueOf(origWPHeight);
						editManualScaleHeight.setText(Height);
						editManualScaleHeight.setSelected(false);
						
						CharSequence Width = String.valueOf(origWPWidth);
						editManualScaleWidth.setText(Width);
						editManualScaleWidth.setSelected(false);
						
						// Disable the EditTexts when the box is checked so the user cannot change them
						editManualScaleHeight.setEnabled(false);
						editManualScaleWidth.setEnabled(false);
						editManualScaleHeight.setFocusable(false);
						editManualScaleWidth.setFocusable(false);
					} else {
						// Unchecking only restores the text; the WallpaperUtil pairs keep the
						// forced values until the slider moves or a size is typed.
						forceWallpaperSize = false;
						rl.setBackgroundColor(Color.BLACK);

						CharSequence Width = textDisplayWidth;
						editManualScaleWidth.setText(Width);
						
						CharSequence Height = textDisplayHeight;
						editManualScaleHeight.setText(Height);
						
						// Enable the EditTexts again when the box is unchecked so the user can change them
						editManualScaleHeight.setFocusable(true);
						editManualScaleWidth.setFocusable(true);
						editManualScaleWidth.setEnabled(true);
						editManualScaleHeight.setEnabled(true);
						// setFocusable(false) also turns off focus in touch mode, so that has to
						// be switched back on separately for the fields to be tappable again.
						editManualScaleHeight.setFocusableInTouchMode(true);
						editManualScaleWidth.setFocusableInTouchMode(true);
					}

				}
			});

			forceDisplaySizeCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						forceWallpaperSizeCheckBox.setChecked(false);
						forceWallpaperSize = false;
						forceDisplaySize = true;
						rl.setBackgroundColor(StaticConfig.backGroundColor);

						// Force the wallpaper size to match the size of the display
						WallpaperUtil.origWPWidth = displayWPWidth;
						WallpaperUtil.origWPHeight = displayWPHeight;
						WallpaperUtil.displayWPWidth = displayWPWidth;
						WallpaperUtil.displayWPHeight = displayWPHeight;
						WallpaperUtil.androidWPWidth = displayWPWidth;
						WallpaperUtil.androidWPHeight = displayWPHeight;
					
						CharSequence Height = String.valueOf(displayWPHeight);
						editManualScaleHeight.setText(Height);
						editManualScaleHeight.setSelected(false);
						
						CharSequence Width = String.valueOf(displayWPWidth);
						editManualScaleWidth.setText(Width);
						editManualScaleWidth.setSelected(false);
						
						// Disable the EditTexts when the box is checked so the user cannot change them
						editManualScaleHeight.setEnabled(false);
						editManualScaleWidth.setEnabled(false);
						editManualScaleHeight.setFocusable(false);
						editManualScaleWidth.setFocusable(false);
					} else {
						forceDisplaySize = false;
						rl.setBackgroundColor(Color.BLACK);

						CharSequence Width = textDisplayWidth;
						editManualScaleWidth.setText(Width);
						
						CharSequence Height = textDisplayHeight;
						editManualScaleHeight.setText(Height);
						
						// Enable the EditTexts again when the box is unchecked so the user can change them
						editManualScaleHeight.setFocusable(true);
						editManualScaleWidth.setFocusable(true);
						editManualScaleWidth.setEnabled(true);	
						editManualScaleHeight.setEnabled(true);
						editManualScaleHeight.setFocusableInTouchMode(true);
						editManualScaleWidth.setFocusableInTouchMode(true);
					}

				}
			});

			editManualScaleWidth.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event of the enter key
					// then do the following actions
					if ( (event.getAction() == KeyEvent.ACTION_DOWN) && 
						 (keyCode == KeyEvent.KEYCODE_ENTER) ) {
						
						// If the EditText is blank, set a toast to come up telling the user to 
						// enter a numeric value
						if (TextUtils.isEmpty(editManualScaleWidth.getText())) {
							Toast.makeText(thisActivity, getResources().getString(R.string.enterWidth), Toast.LENGTH_SHORT).show();
						} else {

							// Get the value from the editManualScale EditText and convert it
							// to a number
							String widthText = editManualScaleWidth.getText().toString();
							
							// The image width is the fallback. If parseInt fails on non-digits or
							// a value beyond int range, this width is kept and written back into
							// the field with a toast.
							double maxWidth = imageToResize.getWidth();
							
							try {
								maxWidth = Integer.parseInt(widthText);
							} catch (NumberFormatException e) {
								CharSequence Width = String.valueOf((int) maxWidth);
								editManualScaleWidth.setText(Width);
								textDisplayWidth = Width;
								Toast.makeText(thisActivity, getResources().getString(R.string.enterWidth), Toast.LENGTH_SHORT)
								.show();
							}

							int tmpWW = (int) maxWidth;

							WallpaperUtil.origWPWidth = tmpWW;

							// Keep the aspect ratio of the image
							double maxHeight = (imageToResize.getHeigth() / (double) imageToResize.getWidth()) * tmpWW;
							
							// Find the ImageToResize max Width and ImageToResize max Height
							double ITRmaxWidth = (WallpaperUtil.displayWPWidth / (double) WallpaperUtil.displayWPHeight) * maxHeight;
							double ITRmaxHeight = (WallpaperUtil.displayWPHeight / (double) WallpaperUtil.displayWPWidth) * maxWidth;
							
							CharSequence Height = String.valueOf((int) maxHeight);
							editManualScaleHeight.setText(Height);
							
							// Resize the preview and store the new width and height
							ImageToResize.setMaxWidth((int) ITRmaxWidth);
							ImageToResize.setMaxHeight((int) ITRmaxHeight);
							ImageToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

							// The typed width and the derived height become the target in all
							// three WallpaperUtil pairs; textDisplayWidth/Height are only changed
							// on a parse failure.
							WallpaperUtil.displayWPHeight = (int) maxHeight;
							WallpaperUtil.displayWPWidth = tmpWW;
							WallpaperUtil.androidWPHeight = (int) maxHeight;
							WallpaperUtil.androidWPWidth = tmpWW;

							WallpaperUtil.origWPWidth = tmpWW;
							WallpaperUtil.origWPHeight = (int) maxHeight;
						}
						return true;
					}
					return false;
				}
			});

			editManualScaleHeight.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// If the event is a key-down event of the enter key
					// then do the following actions
					if ( (event.getAction() == KeyEvent.ACTION_DOWN) && 
					     (keyCode == KeyEvent.KEYCODE_ENTER) ) {

						// If the EditText is blank, set a toast to come up
						// telling the user to enter a numeric value
						if (TextUtils.isEmpty(editManualScaleHeight.getText())) {
							Toast.makeText(thisActivity, getResources().getString(R.string.enterHeight), Toast.LENGTH_SHORT).show();
						} else {

							// Get the value from the editManualScale EditText
							// and convert it to a number
							String heightText = editManualScaleHeight.getText().toString();
							
							// The image height is the fallback used when the typed text does not
							// parse as an int; the field is reset to it and a toast asks for a
							// height.
							double maxHeight = imageToResize.getHeigth();
							
							try {
								maxHeight = Integer.parseInt(heightText);
							} catch (NumberFormatException e) {
								CharSequence Height = String.valueOf((int) maxHeight);
								editManualScaleHeight.setText(Height);
								textDisplayHeight = Height;
								Toast.makeText(thisActivity, getResources().getString(R.string.enterHeight), Toast.LENGTH_SHORT).show();
							}

							int tmpHH = (int) maxHeight;

							// Keep the aspect ratio of the image
							double maxWidth = (imageToResize.getWidth() / (double) imageToResize.getHeigth()) * tmpHH;
							
							// Find the ImageToResize max Width and ImageToResize max Height
							double ITRmaxWidth = (WallpaperUtil.displayWPWidth / (double) WallpaperUtil.displayWPHeight) * maxHeight;
							double ITRmaxHeight = (WallpaperUtil.displayWPHeight / (double) WallpaperUtil.displayWPWidth) * maxWidth;
							
							CharSequence Width = String.valueOf((int) maxWidth);
							editManualScaleWidth.setText(Width);
							
							// Resize the preview and store the new width and height
							ImageToResize.setMaxWidth((int) ITRmaxWidth);
							ImageToResize.setMaxHeight((int) ITRmaxHeight);
							ImageToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

							// The typed height and the derived width are stored as the new target
							// in the display, android and orig pairs.
							WallpaperUtil.displayWPHeight = tmpHH;
							WallpaperUtil.displayWPWidth = (int) maxWidth;
							WallpaperUtil.androidWPHeight = tmpHH;
							WallpaperUtil.androidWPWidth = (int) maxWidth;

							WallpaperUtil.origWPWidth = (int) maxWidth;
							WallpaperUtil.origWPHeight = tmpHH;

						}
						return true;
					}
					return false;
				}
			});

			Button btnSaveImage = (Button) findViewById(R.id.btnSaveImage);
			btnSaveImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing shareSelected makes the processing-dialog buttons save rather than
					// share.
					shareSelected = false;
					// With a size forced, the processing-choice dialog opens. In free mode the
					// image is scaled at once and a filename prompt follows. A null bitmap gives
					// an out-of-memory toast.
					if (forceWallpaperSize | forceDisplaySize) {
						saveImage(thisActivity, pictureUri).show();
					} else {
						final Bitmap saveBitmap = ImageUtil.scale(thisActivity, pictureUri, true);
						if (saveBitmap != null) {
							saveFilename(thisActivity, saveBitmap).show();
						} else {
							Toast.makeText(thisActivity, getResources().getString(R.string.OutOfMemoryResize), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});

			Button btnShareImage = (Button) findViewById(R.id.btnShareImage);
			btnShareImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Setting shareSelected makes finish() report RESULT_OK. Both branches below
					// do the same thing: scale the image and share it straight away, without the
					// processing dialog.
					shareSelected = true;
					if (!forceWallpaperSize && !forceDisplaySize) {
						final Bitmap saveBitmap = ImageUtil.scale(thisActivity, pictureUri, true);
						if (saveBitmap != null) {
							shareFilename(thisActivity, saveBitmap);
						} else {
							Toast.makeText(thisActivity, getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						final Bitmap saveBitmap = ImageUtil.scale(thisActivity, pictureUri, true);
						if (saveBitmap != null) {
							shareFilename(thisActivity, saveBitmap);
						} else {
							Toast.makeText(thisActivity, getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			});

		}
		
		Button btnColorPicker = (Button) findViewById(R.id.colorPicker);
		btnColorPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens on the saved "listBackgroundColor" preference, or black when
				// none is stored, and is handed the layout whose background it will colour.
				int color = StaticConfig.preferences.getInt("listBackgroundColor", Color.BLACK);
				ColorPickerDialog colorPickerDialog = new ColorPickerDialog(thisActivity, color, rl, false, false);
				colorPickerDialog.setAlphaSliderVisible(true);
				colorPickerDialog.show();
			}
		});
		
		Button cancelSet = (Button) findViewById(R.id.btnCancel);
		cancelSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This routes through the overridden finish(), so a cancel still reports OK if a
				// file was already saved or shared.
				finish();
			}
		});
	}
	
	/**
	 * This is called by the OS when the configuration, such as the screen
	 * rotation, changes.
	 * 
	 * @param newConfig
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The display size is refreshed from the current metrics after rotation;
			// androidWPHeight follows it, but androidWPWidth keeps its earlier value.
			WallpaperUtil.displayWPWidth = thisActivity.getResources().getDisplayMetrics().widthPixels;
			WallpaperUtil.displayWPHeight = thisActivity.getResources().getDisplayMetrics().heightPixels;
			WallpaperUtil.androidWPHeight = WallpaperUtil.displayWPHeight;
			
			CharSequence Height = textDisplayHeight;
			CharSequence Width = textDisplayWidth;

			// A checked force box overrides the remembered free-mode text: the wallpaper box shows
			// the caller's original size, and the display box shows the freshly read display size.
			if (forceWallpaperSizeCheckBox.isChecked()) {
				Height = String.valueOf(origWPHeight);
				Width = String.valueOf(origWPWidth);
			} else if (forceDisplaySizeCheckBox.isChecked()) {
				Height = String.valueOf(WallpaperUtil.displayWPHeight);
				Width = String.valueOf(WallpaperUtil.displayWPWidth);
			}
			editManualScaleHeight.setText(Height);
			editManualScaleWidth.setText(Width);
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "onConfigurationChanged : NullPointerException");
			e.printStackTrace();
		}
	}

	/**
	 * Sets the result of this activity depending on whether an image was
	 * processed, saved or shared.
	 */
	@Override
	public void finish() {
		
		Intent resultIntent;
		// The result is OK with an "imageUri" extra when an image was processed. It is OK with no
		// extra when a file was saved or shared. Otherwise it is RESULT_CANCELED.
		if (imageProcessed) {
			resultIntent = new Intent();
			resultIntent.putExtra("imageUri", imageUri.toString());
			setResult(RESULT_OK, resultIntent);
		} else {
			if (fileSaved || shareSelected) {
				resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
			} else {
				resultIntent = new Intent();
				setResult(RESULT_CANCELED, resultIntent);
			}
		}

		// Reset the variables
		fileSaved = false;
		shareSelected = false;
		imageProcessed = false;
		
		super.finish();
	}
	
	/**
	 * The ProgressDialog instance during the loading.
	 */
	@Override
	protected ProgressDialog onCreateDialog(int id) {

		// The same indeterminate, cancelable ProgressDialog is built for every id; only the
		// message depends on the id, and an unknown id gets no message.
		ProgressDialog loadingDialog = new ProgressDialog(thisActivity);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);

		switch (id) {
		case StaticConfig.ID_DIALOG_SAVEIMAGE:
			loadingDialog.setMessage(getResources().getString(R.string.SAVEIMAGE_MSG));
			break;
		case StaticConfig.ID_DIALOG_CALL_CROP:
			loadingDialog.setMessage(getResources().getString(R.string.LOAD_CROP_MSG));
			break;
		default:
		}
		return loadingDialog;
	}

	/**
	 * Builds the dialog offering the different ways to process the image
	 * before it is saved or shared.
	 * 
	 * @return Dialog
	 */
	public static Dialog saveImage(final Activity activity, final Uri imageUri) {

		// The dialog offers several ways to produce the output bitmap. Synchronous options save or
		// share according to shareSelected and then dismiss the dialog. Crop options instead hand
		// the dialog to a listener whose background runnable dismisses it after cropping.
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_saveimage);
		dialog.setTitle(activity.getResources().getString(R.string.SaveImage));

		// Set the current wallpaper as the bitmap then save it
		Button btnCurrentWallpaper = (Button) dialog.findViewById(R.id.btnCurrentWallpaper);
		btnCurrentWallpaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current-wallpaper option always goes to the filename prompt, even when
				// shareSelected is true.
				final Bitmap saveBitmap = ImageUtil.getCurrentWallpaper(activity);
				if (saveBitmap != null) {
					saveFilename(activity, saveBitmap).show();
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.failedToGetCurrentWallpaper), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		Button btnCropExact = (Button) dialog.findViewById(R.id.btnCropExact);
		// Each crop listener shows managed dialog 2 and runs its ImageUtil crop call on a new
		// thread with the "save" argument.
		btnCropExact.setOnClickListener(new CropExactListener(activity, imageUri, dialog));
		
		Button btnCropLandscape = (Button) dialog.findViewById(R.id.btnCropLandscape);
		btnCropLandscape.setOnClickListener(new CropLandscapeListener(activity, imageUri, dialog));
		
		Button btnCropPortrait = (Button) dialog.findViewById(R.id.btnCropPortrait);
		btnCropPortrait.setOnClickListener(new CropPortraitListener(activity, imageUri, dialog));
		
		Button btnCropScale = (Button) dialog.findViewById(R.id.btnCropScale);
		btnCropScale.setOnClickListener(new CropScaleListener(activity, imageUri, dialog));

		Button btnExact = (Button) dialog.findViewById(R.id.btnExact);
		btnExact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This block follows the same pattern as the scale, stretch and solid-colour
				// buttons below: a null bitmap gives a failure toast, otherwise the image is
				// shared or saved depending on shareSelected, and the dialog closes either way.
				final Bitmap saveBitmap = ImageUtil.exact(activity, imageUri, true);
				if (saveBitmap != null) {
					if (shareSelected) {
						shareFilename(activity, saveBitmap);
					} else {
						saveFilename(activity, saveBitmap).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		Button btnScale = (Button) dialog.findViewById(R.id.btnScale);
		btnScale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bitmap saveBitmap = ImageUtil.scale(activity, imageUri, true);
				if (saveBitmap != null) {
					if (shareSelected) {
						shareFilename(activity, saveBitmap);
					} else {
						saveFilename(activity, saveBitmap).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		Button btnStretchLandscape = (Button) dialog.findViewById(R.id.btnStretchLandscape);
		btnStretchLandscape.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bitmap saveBitmap = ImageUtil.stretchLandscape(activity, imageUri, true);
				if (saveBitmap != null) {
					if (shareSelected) {
						shareFilename(activity, saveBitmap);
					} else {
						saveFilename(activity, saveBitmap).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		Button btnStretchPortrait = (Button) dialog.findViewById(R.id.btnStretchPortrait);
		btnStretchPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Bitmap saveBitmap = ImageUtil.stretchPortrait(activity, imageUri, true);
				if (saveBitmap != null) {
					if (shareSelected) {
						shareFilename(activity, saveBitmap);
					} else {
						saveFilename(activity, saveBitmap).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		Button btnSolidColor = (Button) dialog.findViewById(R.id.btnSolidColor);
		btnSolidColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The solid-colour output is built from the activity alone; the image URI is not
				// passed in.
				final Bitmap saveBitmap = ImageUtil.solidColor(activity);
				if (saveBitmap != null) {
					if (shareSelected) {
						shareFilename(activity, saveBitmap);
					} else {
						saveFilename(activity, saveBitmap).show();
					}
				} else {
					Toast.makeText(activity, activity.getResources().getString(R.string.imageProcessFail), Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});

		return dialog;
	}

	/**
	 * Prompts the user for a filename to save the image as and saves the
	 * bitmap under that name.
	 * 
	 * @param bitmap
	 * @return Dialog
	 */
	public static Dialog saveFilename(final Activity activity, final Bitmap bitmap) {
		// This prompt stays open when the name is empty, showing a toast instead. After a save it
		// sets fileSaved, so finish() reports RESULT_OK, and shows the filename returned by
		// ImageUtil.saveImage.
		final Dialog dialog = new Dialog(activity);

		dialog.setContentView(R.layout.dialog_inputname);
		dialog.setTitle(activity.getResources().getString(R.string.Filename));

		final EditText textFilename = (EditText) dialog.findViewById(R.id.inputNameEditText);

		Button btnFilenameSave = (Button) dialog.findViewById(R.id.btnSave);
		btnFilenameSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(textFilename.getText())) {
					Toast.makeText(activity, activity.getResources().getString(R.string.enterFilename), Toast.LENGTH_SHORT).show();
				} else {
					final String typedName = textFilename.getText().toString();
					final String filename = ImageUtil.saveImage(bitmap, activity, typedName);

					/** Flag as file saved **/
					fileSaved = true;
					dialog.dismiss();
					Toast.makeText(activity, filename, Toast.LENGTH_SHORT).show();
				}
			}
		});

		Button btnFilenameCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnFilenameCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}

	public static void shareFilename(final Activity activity, final Bitmap bitmap) {
		String filename = ImageUtil.saveImage(bitmap, activity, "tmp_share_image");
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_SUBJECT, filename);
		share.putExtra(Intent.EXTRA_TEXT, filename);
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename));
        // Any exception from starting the chooser is logged and swallowed, so a failed share
        // leaves the user on this screen.
        try {
			activity.startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.ShareWith)));
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "+++++ EXAMPLE +++++ shareFilename : Exception");
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_CROP_IMAGE is handled. A cancel shows a toast and finishes with whatever
		// the flags say. Success sets fileSaved first so that finish() reports RESULT_OK. Other
		// request codes are ignored.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case StaticConfig.REQUEST_CROP_IMAGE:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				finish();
				break;
			}
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case StaticConfig.REQUEST_CROP_IMAGE:
				fileSaved = true;
				finish();
				break;
			}
		}

	}	
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.resize_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean return_value;

		// Each handled item opens its dialog and returns true; any other item goes to the
		// superclass.
		switch (item.getItemId()) {
		case R.id.bitdepth:
			createSetBitDepthDialog(thisActivity).show();
			return_value = true;
			break;
		case R.id.forceSize:
			createForceSizeDialog(thisActivity).show();
			return_value = true;
			break;
		default:
			return_value = super.onOptionsItemSelected(item);
			break;
		}

		return return_value;
	}
	
	
	/**
	 * Create a dialog box to choose the bitdepth of the images used for 
	 * manipulation.
	 * 
	 * @return AlertDialog
	 */
	private static AlertDialog createSetBitDepthDialog(final Activity activity) {
		final CharSequence[] items = { 
				activity.getResources().getString(R.string.Bit8), 
				activity.getResources().getString(R.string.Bit16),
				activity.getResources().getString(R.string.Bit32) 
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getResources().getString(R.string.ImageQuality));
		builder.setIcon(R.drawable.icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Choices are matched by comparing label text, not by index. The 8-bit and 16-bit
				// labels both set highDef to false, and only the 32-bit label sets it to true.
				if (items[item].equals(activity.getResources().getString(R.string.Bit8))) {
					StaticConfig.highDef = false;
				} else if (items[item].equals(activity.getResources().getString(R.string.Bit16))) {
					StaticConfig.highDef = false;
				} else if (items[item].equals(activity.getResources().getString(R.string.Bit32))) {
					StaticConfig.highDef = true;
				}
			}
		});
		return builder.create();
	}
	
	
	/**
	 * Create a dialog box to choose the size to override the default size.
	 * 
	 * @return AlertDialog
	 */
	private static AlertDialog createForceSizeDialog(final Activity activity) {
		final CharSequence[] items = { 
				activity.getResources().getString(R.string.Size65x65), 
				activity.getResources().getString(R.string.Size96x96),
				activity.getResources().getString(R.string.Size150x150), 
				activity.getResources().getString(R.string.Size180x180) 
		};
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(activity.getResources().getString(R.string.ForceSize));
		builder.setIcon(R.drawable.icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Each size choice writes the same square value into all six WallpaperUtil fields
				// and the two static EditTexts. textDisplay* and the force flags are left
				// unchanged, and onCreate must already have set the EditTexts.
				if (items[item].equals(activity.getResources().getString(R.string.Size65x65))) {
					WallpaperUtil.origWPWidth = 65;
					WallpaperUtil.origWPHeight = 65;
					WallpaperUtil.displayWPWidth = 65;
					WallpaperUtil.displayWPHeight = 65;
					WallpaperUtil.androidWPWidth = 65;
					WallpaperUtil.androidWPHeight = 65;

					CharSequence Height = String.valueOf(WallpaperUtil.origWPHeight);
					editManualScaleHeight.setText(Height);
					
					CharSequence Width = String.valueOf(WallpaperUtil.origWPWidth);
					editManualScaleWidth.setText(Width);
					
				} else if (items[item].equals(activity.getResources().getString(R.string.Size96x96))) {
					WallpaperUtil.origWPWidth = 96;
					WallpaperUtil.origWPHeight = 96;
					WallpaperUtil.displayWPWidth = 96;
					WallpaperUtil.displayWPHeight = 96;
					WallpaperUtil.androidWPWidth = 96;
					WallpaperUtil.androidWPHeight = 96;

					CharSequence Height = String.valueOf(WallpaperUtil.origWPHeight);
					editManualScaleHeight.setText(Height);
					
					CharSequence Width = String.valueOf(WallpaperUtil.origWPWidth);
					editManualScaleWidth.setText(Width);
					
				} else if (items[item].equals(activity.getResources().getString(R.string.Size150x150))) {
					WallpaperUtil.origWPWidth = 150;
					WallpaperUtil.origWPHeight = 150;
					WallpaperUtil.displayWPWidth = 150;
					WallpaperUtil.displayWPHeight = 150;
					WallpaperUtil.androidWPWidth = 150;
					WallpaperUtil.androidWPHeight = 150;

					CharSequence Height = String.valueOf(WallpaperUtil.origWPHeight);
					editManualScaleHeight.setText(Height);
					
					CharSequence Width = String.valueOf(WallpaperUtil.origWPWidth);
					editManualScaleWidth.setText(Width);
					
				} else if (items[item].equals(activity.getResources().getString(R.string.Size180x180))) {
					WallpaperUtil.origWPWidth = 180;
					WallpaperUtil.origWPHeight = 180;
					WallpaperUtil.displayWPWidth = 180;
					WallpaperUtil.displayWPHeight = 180;
					WallpaperUtil.androidWPWidth = 180;
					WallpaperUtil.androidWPHeight = 180;
					
					CharSequence Height = String.valueOf(WallpaperUtil.origWPHeight);
					editManualScaleHeight.setText(Height);
					
					CharSequence Width = String.valueOf(WallpaperUtil.origWPWidth);
					editManualScaleWidth.setText(Width);
				}
			}
		});
		return builder.create();
	}

}
