/*
 * Builds the set-wallpaper dialog: a scroll/no-scroll checkbox pair and a row of buttons, each
 * calling ImageViewerActivity.startActivitySetWallpaperIntent with a numeric option code. The pair
 * acts as a toggle where the ticked box is made unclickable and the other clickable, and each
 * change writes WallpaperUtil.noScroll, which DialogCheckHomeApp also writes. Choosing no-scroll
 * can first open DialogCheckHomeApp to warn about the home app. When StaticConfig.doLockScreen is
 * set, the scroll pair and the landscape options are hidden, and the solid-colour button sets the
 * lock screen directly instead of launching an option.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class DialogSetWallpaper extends Dialog {
	private static final String DEBUG_TAG = DialogSetWallpaper.class.getSimpleName();
	
	protected DialogSetWallpaper(final Activity activity) {
		super(activity);
		setContentView(R.layout.dialog_set_wallpaper);
		setTitle(activity.getResources().getString(R.string.SetWallpaper));
		
		// Reset the no-scroll flag
		WallpaperUtil.noScroll = false;
			
		// Scroll mode checkboxes
		final CheckBox checkBoxNoScroll = (CheckBox) findViewById(R.id.checkBoxNoScroll);
		final CheckBox checkBoxScroll = (CheckBox) findViewById(R.id.checkBoxScroll);		
		// Only a tick is handled. No-scroll is applied at once when no home app resolves, when
		// WallpaperUtil.isCompatable accepts it, or when the user earlier ticked "never again" in
		// DialogCheckHomeApp; otherwise that dialog decides.
		checkBoxNoScroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (((CheckBox) v).isChecked()) {
					ResolveInfo res = WallpaperUtil.getHomeApp(activity);
					if (res != null) {
						if (WallpaperUtil.isCompatable(res) || StaticConfig.preferences.getBoolean("homeappcompatibilitydialog", false) == true) {
							checkBoxScroll.setChecked(false);
							checkBoxNoScroll.setClickable(false);						
							checkBoxScroll.setClickable(true);
							WallpaperUtil.noScroll = true;
						} else {					
							// While the warning is open the no-scroll box stays ticked and
							// clickable next to the ticked scroll box; Continue or Cancel in
							// DialogCheckHomeApp restores the one-ticked state.
							DialogCheckHomeApp dialogCheckHomeApp = new DialogCheckHomeApp(activity, checkBoxNoScroll, checkBoxScroll);
							dialogCheckHomeApp.show();
						}
					} else {
						// With no resolved home app there is nothing to check, so no-scroll is
						// accepted as in the compatible case.
						checkBoxScroll.setChecked(false);
						checkBoxNoScroll.setClickable(false);						
						checkBoxScroll.setClickable(true);
						WallpaperUtil.noScroll = true;
					}
				}
			}
		});
			
		// Mirrors the no-scroll listener without any compatibility check: ticking scroll clears
		// no-scroll, unlocks it and sets the flag to false.
		checkBoxScroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					checkBoxNoScroll.setChecked(false);
					checkBoxNoScroll.setClickable(true);
					checkBoxScroll.setClickable(false);
					WallpaperUtil.noScroll = false;
				}
			}
		});
		
		// Preselect the checkbox matching the default wallpaper option
		if (StaticConfig.defaultSetWallpaperOption.equals(activity.getResources().getString(R.string.Scroll)) || StaticConfig.defaultSetWallpaperOption.equals(activity.getResources().getString(R.string.Reset))) {
			checkBoxScroll.setChecked(true);
			checkBoxScroll.setClickable(false);
			WallpaperUtil.noScroll = false;
		} else {
			checkBoxNoScroll.setChecked(true);
			checkBoxNoScroll.setClickable(false);
			WallpaperUtil.noScroll = true;
		}
		
		// Option buttons
		Button btnCropExact = (Button) findViewById(R.id.btnCropExact);
		btnCropExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Codes 3 to 6 come from the crop buttons. Codes 7 to 11 below match the types
				// TaskSetPreviewWallpaper switches on, from 7 for exact to 11 for solid colour.
				ImageViewerActivity.startActivitySetWallpaperIntent(3, activity);
			}
		});
		Button btnCropLandscape = (Button) findViewById(R.id.btnCropLandscape);
		btnCropLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewerActivity.startActivitySetWallpaperIntent(4, activity);
			}
		});
		Button btnCropPortrait = (Button) findViewById(R.id.btnCropPortrait);
		btnCropPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewerActivity.startActivitySetWallpaperIntent(5, activity);
			}
		});
		Button btnCropScale = (Button) findViewById(R.id.btnCropScale);
		btnCropScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageViewerActivity.startActivitySetWallpaperIntent(6, activity);
			}
		});
		
		Button btnExact = (Button) findViewById(R.id.btnExact);
		btnExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// These launches catch and log every exception, from the most specific type down
				// to Exception, so a failure never leaves the click handler.
				try {
					ImageViewerActivity.startActivitySetWallpaperIntent(7, activity);										
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exact : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exact : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exact : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exact : Exception");
					e.printStackTrace();
				}
			}
		});
		Button btnScale = (Button) findViewById(R.id.btnScale);
		btnScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ImageViewerActivity.startActivitySetWallpaperIntent(8, activity);										
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Scale : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Scale : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Scale : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Scale : Exception");
					e.printStackTrace();
				}
			}
		});
		Button btnStretchLandscape = (Button) findViewById(R.id.btnStretchLandscape);
		btnStretchLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ImageViewerActivity.startActivitySetWallpaperIntent(9, activity);																		
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Landscape : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Landscape : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Landscape : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Landscape : Exception");
					e.printStackTrace();
				}
			}
		});
		Button btnStretchPortrait = (Button) findViewById(R.id.btnStretchPortrait);
		btnStretchPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					ImageViewerActivity.startActivitySetWallpaperIntent(10, activity);										
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Portrait : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Portrait : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Portrait : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Stretch Portrait : Exception");
					e.printStackTrace();
				}
			}
		});
		Button btnSolidColor = (Button) findViewById(R.id.btnSolidColor);
		btnSolidColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// A null solid-colour bitmap makes the click do nothing. In lock-screen mode
					// the bitmap is applied at once through WallpaperUtil.setLockscreen; otherwise
					// option 11 is launched instead.
					Bitmap wallpaperBitmap = ImageUtil.solidColor(activity);
					if (wallpaperBitmap != null) {
						if (StaticConfig.doLockScreen) {
							WallpaperUtil.setLockscreen(activity, wallpaperBitmap);
						} else {
							ImageViewerActivity.startActivitySetWallpaperIntent(11, activity);
						}
					}					
				} catch (ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ DialogSetWallpaper : ActivityNotFoundException");
					e.printStackTrace();
				} catch (NullPointerException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ DialogSetWallpaper : NullPointerException");
					e.printStackTrace();
				} catch (RuntimeException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ DialogSetWallpaper : RuntimeException");
					e.printStackTrace();
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ DialogSetWallpaper : Exception");
					e.printStackTrace();
				}
			}										
		});
		
		// Runs after the initial noScroll choice above, so hiding the pair in lock-screen mode
		// changes only what is shown, not the flag.
		if (StaticConfig.doLockScreen) {
			checkBoxNoScroll.setVisibility(View.GONE);
			checkBoxScroll.setVisibility(View.GONE);
			btnStretchLandscape.setVisibility(View.GONE);
			btnCropLandscape.setVisibility(View.GONE);
		} else {
			checkBoxNoScroll.setVisibility(View.VISIBLE);
			checkBoxScroll.setVisibility(View.VISIBLE);
			btnStretchLandscape.setVisibility(View.VISIBLE);
			btnCropLandscape.setVisibility(View.VISIBLE);
		}
	}
}
