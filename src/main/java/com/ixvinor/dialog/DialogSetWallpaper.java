/*
 * Shows the wallpaper-layout choices for the image at one position in the ImageCache list, and
 * launches the chosen screen for that image. Most buttons pass a WallpaperUtil type constant to
 * startActivitySetWallpaperIntent, which copies the current WallpaperUtil dimensions and
 * StaticConfig settings into extras for ActivitySetWallpaper. The exact button opens
 * ActivitySetExact instead, and solid color either sets the lock screen directly or opens a color
 * picker first. Because the extras are read from static fields at launch time, the height checkbox
 * changes what every later launch sends. After a launch, each button dismisses this dialog and
 * logs a failed dismiss.
 */
package com.ixvinor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.rarepebble.colorpicker.ColorPickerView;
import com.ixvinor.activity.ActivitySetExact;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.ActivitySetWallpaper;
import com.ixvinor.wallpaperwizardrii.R;

/**
 * The image position is fixed at construction and captured by every button listener, so one dialog
 * instance always acts on the same list entry.
 */
public class DialogSetWallpaper extends Dialog {

    private static final String DEBUG_TAG = DialogSetWallpaper.class.getSimpleName();

	/**
	 * Host activity, passed to super and kept for the dialog's lifetime.
	 */
	private Activity activity;
	
	public DialogSetWallpaper(final Activity activity, final int position) {
		super(activity);
		this.activity = activity;
		// Window features must be requested before content is set, so this call has to stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_set_wallpaper);

		// Toggles the global WallpaperUtil.origWPHeight, which is sent later as the "origWPHeight"
		// extra, between the display height and the height WallpaperManager asks for.
		final CheckBox displayHeightCheckBox = (CheckBox) findViewById(R.id.displayHeightCheckBox);
		displayHeightCheckBox.setText(activity.getResources().getString(R.string.display) + " " + activity.getResources().getString(R.string.Height));
		displayHeightCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(((CheckBox) view).isChecked()) {
    				Log.i(DEBUG_TAG, "Original WP (H) = [" + WallpaperUtil.origWPHeight + "]");
					WallpaperUtil.origWPHeight = WallpaperUtil.displayWPHeight;
    				Log.i(DEBUG_TAG, "Original WP (H) = [" + WallpaperUtil.origWPHeight + "]");
				} else {
    				Log.i(DEBUG_TAG, "Original WP (H) = [" + WallpaperUtil.origWPHeight + "]");
					// Unchecking reads the height from WallpaperManager again rather than
					// restoring the earlier value, so the result always reflects the system's
					// current desired height.
					WallpaperUtil.origWPHeight = WallpaperManager.getInstance(activity).getDesiredMinimumHeight();
    				Log.i(DEBUG_TAG, "Original WP (H) = [" + WallpaperUtil.origWPHeight + "]");
				}
			}
		});
		// No checked flag is stored, so the initial state is derived by comparing the two heights.
		// If the desired height happens to equal the display height, the box starts checked even
		// though the user never ticked it.
		if(WallpaperUtil.origWPHeight == WallpaperUtil.displayWPHeight) {
			displayHeightCheckBox.setChecked(true);
		}

		final Button btnCropExact = (Button) findViewById(R.id.btnCropExact);
		btnCropExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The launch happens before dismiss. Dismiss can throw IllegalArgumentException
				// when the window is no longer attached, so that failure is only logged.
				startActivitySetWallpaperIntent(WallpaperUtil.CROP_EXACT, activity, position);
				
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					Log.e(DEBUG_TAG, "Failed dismiss");
				}
			}
		});

		// This button is hidden in lock screen mode; see the visibility block at the end of the
		// constructor.
		final Button btnCropLandscape = (Button) findViewById(R.id.btnCropLandscape);
		btnCropLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivitySetWallpaperIntent(WallpaperUtil.CROP_LANDSCAPE, activity, position);
				
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					Log.e(DEBUG_TAG, "Failed dismiss");
				}
			}
		});

		final Button btnCropPortrait = (Button) findViewById(R.id.btnCropPortrait);
		btnCropPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivitySetWallpaperIntent(WallpaperUtil.CROP_PORTRAIT, activity, position);
				
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					Log.e(DEBUG_TAG, "Failed dismiss");
				}
			}
		});

		// Same launch-then-dismiss sequence as the other crop buttons, differing only in the type
		// constant.
		final Button btnCropScale = (Button) findViewById(R.id.btnCropScale);
		btnCropScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivitySetWallpaperIntent(WallpaperUtil.CROP_SCALE, activity, position);
				
				try {
					dismiss();
				} catch (IllegalArgumentException e) {
					Log.e(DEBUG_TAG, "Failed dismiss");
				}
			}
		});

		final Button btnExact = (Button) findViewById(R.id.btnExact);
		btnExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try {
					// The target here is ActivitySetExact, not ActivitySetWallpaper, and it is
					// sent only the URI, position and EXACT type. A position past the list end
					// throws IndexOutOfBoundsException, which is caught by the RuntimeException
					// branch, so the dialog stays open.
					Intent intentActivitySetExact = new Intent(activity, ActivitySetExact.class);
					intentActivitySetExact.putExtra(ActivitySetExact.IMAGE_URI, ImageCache.getInstance().getAllImageArrayList().get(position).getImageUri().toString());
					intentActivitySetExact.putExtra(ActivitySetExact.POSITION, position);
					intentActivitySetExact.putExtra(ActivitySetExact.TYPE, WallpaperUtil.EXACT);
					activity.startActivityForResult(intentActivitySetExact, StaticConfig.REQUEST_SETWALLPAPER);
					
					try {
						dismiss();
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "Failed dismiss");
					}
				} catch (ActivityNotFoundException e) {
					// ActivityNotFoundException is a RuntimeException, so this catch must come
					// before the broader one or it would never be reached.
					Log.e(DEBUG_TAG, "Failed to find activity", e);
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "Failed with a runtime", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Failed", e);
				}
			}
		});

		final Button btnScale = (Button) findViewById(R.id.btnScale);
		btnScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				try {
					// For non-solid types, startActivitySetWallpaperIntent catches its own
					// exceptions, so the outer catches mainly cover anything thrown outside that
					// method.
					startActivitySetWallpaperIntent(WallpaperUtil.SCALE, activity, position);
					
					try {
						dismiss();
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "Failed dismiss");
					}
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "Failed with a runtime", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Failed", e);
				}				
			}
		});

		// Hidden in lock screen mode together with the landscape crop button.
		final Button btnStretchLandscape = (Button) findViewById(R.id.btnStretchLandscape);
		btnStretchLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					startActivitySetWallpaperIntent(WallpaperUtil.STRETCH_LANDSCAPE, activity, position);
										
					try {
						dismiss();
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "Failed dismiss");
					}
				} catch (RuntimeException re) {
					Log.e(DEBUG_TAG, "Stretch Landscape : RuntimeException", re);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : Exception", e);
				}
			}
		});

		final Button btnStretchPortrait = (Button) findViewById(R.id.btnStretchPortrait);
		btnStretchPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivitySetWallpaperIntent(WallpaperUtil.STRETCH_PORTRAIT, activity, position);
					
					try {
						dismiss();
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG, "Failed dismiss");
					}
				} catch (RuntimeException re) {
					Log.e(DEBUG_TAG, "Stretch Portrait : RuntimeException", re);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : Exception", e);
				}
			}
		});

		final Button btnSolidColor = (Button) findViewById(R.id.btnSolidColor);
		btnSolidColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					// The bitmap is built first in both modes. When it is null, nothing is
					// launched and the dialog stays open.
					final Bitmap bitmap = ImageUtil.solidColor(activity);
		
					if(null != bitmap) {
						
						// In lock screen mode the bitmap is applied directly and no color picker
						// is shown. Otherwise the picker path in startActivitySetWallpaperIntent
						// handles the color choice.
						if(StaticConfig.doLockScreen) {
							WallpaperUtil.setLockscreen(activity, bitmap);
					
							try {
								dismiss();
							} catch (IllegalArgumentException e) {
								Log.e(DEBUG_TAG, "Failed dismiss");
							}
						} else {
							// This call only shows the picker dialog and returns, so this dialog
							// is dismissed while the picker is still open. The picker survives
							// because it is built on the activity, not on this dialog.
							startActivitySetWallpaperIntent(WallpaperUtil.SOLID_COLOR, activity, position);
				
							try {
								dismiss();
							} catch (IllegalArgumentException e) {
								Log.e(DEBUG_TAG, "Failed dismiss");
							}
						}
					}
				} catch (RuntimeException re) {
					Log.e(DEBUG_TAG, "DialogSetWallpaper : RuntimeException", re);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "DialogSetWallpaper : Exception", e);
				}
			}
		});

		// Landscape options are hidden when setting the lock screen
		if(StaticConfig.doLockScreen) {
			// Visibility is set in both directions, so the layout's defaults never decide whether
			// these buttons appear.
			btnStretchLandscape.setVisibility(View.GONE);
			btnCropLandscape.setVisibility(View.GONE);
		} else {
			btnStretchLandscape.setVisibility(View.VISIBLE);
			btnCropLandscape.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Static, so callers can launch without creating the dialog. SOLID_COLOR first asks for a
	 * color and launches only when Set is pressed; every other type launches at once.
	 */
	public static void startActivitySetWallpaperIntent(final int setWallpaperType, final Activity activity, final int position) {
			if(setWallpaperType == WallpaperUtil.SOLID_COLOR) {

				// Skipped when the activity is finishing, so no picker window is added to an
				// activity that is closing.
				if (!activity.isFinishing()) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
					final ColorPickerView picker = new ColorPickerView(activity);
		
					// The picker starts at gray with alpha, hex entry and preview enabled, so the
					// chosen color can include transparency.
					picker.setColor(Color.GRAY);
					picker.showAlpha(true);
					picker.showHex(true);
					picker.showPreview(true);
		
					builder.setTitle( null )
							.setView( picker )
							.setPositiveButton( "Set", new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id ) {
		
									// The picked color is written to the global
									// StaticConfig.backGroundColor before being read back into
									// "bgColor", so it also carries over to later launches of any
									// type.
									StaticConfig.backGroundColor = picker.getColor();
		
									// The extra keys match those in the other branch one for one,
									// and ActivitySetWallpaper reads them by these strings, so
									// both lists must change together.
									final Intent intentActivitySetWallpaper = new Intent(activity, ActivitySetWallpaper.class);

									intentActivitySetWallpaper.putExtra("imageUri",							ImageCache.getInstance().getAllImageArrayList().get(position).getImageUri().toString());
									intentActivitySetWallpaper.putExtra("origWPWidth",														WallpaperUtil.origWPWidth);
									intentActivitySetWallpaper.putExtra("origWPHeight",														WallpaperUtil.origWPHeight);
									intentActivitySetWallpaper.putExtra("displayWPWidth",														WallpaperUtil.displayWPWidth);
									intentActivitySetWallpaper.putExtra("displayWPHeight",														WallpaperUtil.displayWPHeight);
									intentActivitySetWallpaper.putExtra("androidWPWidth",														WallpaperUtil.androidWPWidth);
									intentActivitySetWallpaper.putExtra("androidWPHeight",							WallpaperUtil.androidWPHeight);
									intentActivitySetWallpaper.putExtra("ivHeight",	StaticConfig.ivHeight);
									intentActivitySetWallpaper.putExtra("bgColor",			StaticConfig.backGroundColor);
									intentActivitySetWallpaper.putExtra("imageSize",			StaticConfig.imageSize);
									intentActivitySetWallpaper.putExtra("highDef",				StaticConfig.highDef);
									intentActivitySetWallpaper.putExtra("wallpaperHistory",	StaticConfig.doWallpaperHist);
									intentActivitySetWallpaper.putExtra("wallpaperHistoryCount",	StaticConfig.wallpaperHistoryCount);
									intentActivitySetWallpaper.putExtra("setWallpaperType",	setWallpaperType);
									intentActivitySetWallpaper.putExtra("cachePath",	StaticConfig.cachePath);
									intentActivitySetWallpaper.putExtra(StaticConfig.LOCKSCREEN,	StaticConfig.doLockScreen);
									intentActivitySetWallpaper.putExtra("debug",	Log.debug);
									activity.startActivityForResult(intentActivitySetWallpaper, StaticConfig.REQUEST_SETWALLPAPER);
		
								}
							} )
							.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
								public void onClick( DialogInterface dialog, int id ) {
									// Only the Cancel button shows this toast. Touching outside
									// cancels silently because setCanceledOnTouchOutside is
									// enabled below.
									Toast.makeText(activity, "Set Solid Color canceled", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
		
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(true);
					
					dialog.show();
				}
				
			} else {
				try {
					// An empty cache shows the NoImages message instead of launching. A non-empty
					// list with an out-of-range position throws IndexOutOfBoundsException, which
					// the generic catch below logs.
					if(ImageCache.getInstance().getAllImageArrayList().size() > 0) {
						Intent intentActivitySetWallpaper = new Intent(activity, ActivitySetWallpaper.class);

						intentActivitySetWallpaper.putExtra("imageUri",							ImageCache.getInstance().getAllImageArrayList().get(position).getImageUri().toString());
						intentActivitySetWallpaper.putExtra("origWPWidth",						WallpaperUtil.origWPWidth);
						intentActivitySetWallpaper.putExtra("origWPHeight",						WallpaperUtil.origWPHeight);
						intentActivitySetWallpaper.putExtra("displayWPWidth",						WallpaperUtil.displayWPWidth);
						intentActivitySetWallpaper.putExtra("displayWPHeight",						WallpaperUtil.displayWPHeight);
						intentActivitySetWallpaper.putExtra("androidWPWidth",						WallpaperUtil.androidWPWidth);
						intentActivitySetWallpaper.putExtra("androidWPHeight",				WallpaperUtil.androidWPHeight);
						intentActivitySetWallpaper.putExtra("ivHeight",	StaticConfig.ivHeight);
						intentActivitySetWallpaper.putExtra("bgColor",							StaticConfig.backGroundColor);
						intentActivitySetWallpaper.putExtra("imageSize",							StaticConfig.imageSize);
						intentActivitySetWallpaper.putExtra("highDef",							StaticConfig.highDef);
						intentActivitySetWallpaper.putExtra("wallpaperHistory",				StaticConfig.doWallpaperHist);
						intentActivitySetWallpaper.putExtra("wallpaperHistoryCount",			StaticConfig.wallpaperHistoryCount);
						intentActivitySetWallpaper.putExtra("setWallpaperType",	setWallpaperType);
						intentActivitySetWallpaper.putExtra("cachePath",								StaticConfig.cachePath);
						intentActivitySetWallpaper.putExtra(StaticConfig.LOCKSCREEN,				StaticConfig.doLockScreen);
						intentActivitySetWallpaper.putExtra("debug",			Log.debug);
						// The result comes back to the host activity's onActivityResult under
						// REQUEST_SETWALLPAPER, the same request code used for ActivitySetExact.
						activity.startActivityForResult(intentActivitySetWallpaper, StaticConfig.REQUEST_SETWALLPAPER);

					} else {
						Toast.makeText(activity, activity.getResources().getString(R.string.NoImages), Toast.LENGTH_SHORT).show();
					}
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Failed to find activity", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Failed to launch activity to set wallpaper", e);
				}
			}
	}	
}
