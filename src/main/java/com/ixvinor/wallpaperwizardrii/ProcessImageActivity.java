/*
 * Lets the user transform or save an image whose Uri and wallpaper sizes arrive in the launching
 * intent, copying those sizes into static holders on WallpaperUtil and StaticConfig. A "process"
 * launch opens a menu of transforms. Each transform runs an ImageUtil call on a worker thread,
 * keeps the returned Uri and finishes. A "saveImage" launch opens a dialog that builds a bitmap
 * and asks for a filename, or starts a crop whose outcome comes back through onActivityResult. Two
 * static flags record what happened, and finish() turns them into the result code and then clears
 * them.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.WallpaperUtil;

public class ProcessImageActivity extends Activity {

	/**
	 * Log tag used when dismissing a progress dialog fails.
	 */
	private static final String DEBUG_TAG = ProcessImageActivity.class.getSimpleName();

	/**
	 * Static reference set in onCreate; used as the context for the dialogs this class builds and
	 * as the activity handed to the static saveImage dialog.
	 */
	private static Activity thisActivity = null;
	/**
	 * Set by the worker threads in processImage when ImageUtil returns a non-null Uri; finish()
	 * reads it to choose RESULT_OK with the Uri extra, then resets it. It is static, so the reset
	 * keeps a later launch from inheriting it.
	 */
	private static boolean imageProcessed = false;
	/**
	 * Static so the static saveFilename dialog can set it without an instance; onActivityResult
	 * also sets it after a successful crop. finish() reads and clears it.
	 */
	private static boolean fileSaved = false;
	/**
	 * Passed as subType by menu entries whose process type never reads subType.
	 */
	private String sub_type;
	/**
	 * Chosen in the gamma picker: 0.75, 0.50 or 0.25 for the darkening choices, 2.0, 3.0 or 4.0
	 * for the lightening ones; read by the gamma worker thread.
	 */
	private double gammaPercentage;
	/**
	 * Chosen in the saturation picker, one of 10 to 90 in steps of 10; read by the saturation
	 * worker thread.
	 */
	private int saturationPercentage;
	/**
	 * Uri returned by the latest ImageUtil transform, written on a worker thread; finish() puts
	 * its string form in the result when imageProcessed is true.
	 */
	private Uri imageUri = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		thisActivity = this;
		// Runs before the StaticConfig orientation and full-screen checks below.
		AppPreferences.getPrefs(thisActivity);
		// -1 means no forced orientation; any other value is passed straight to
		// setRequestedOrientation.
		if (StaticConfig.screenOrientation != -1)
			thisActivity
					.setRequestedOrientation(StaticConfig.screenOrientation);
		// requestWindowFeature has to come before setContentView; Android throws if a feature is
		// requested after content is added.
		if (StaticConfig.fullScreen)
			requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.processimageactivity);
		// The full-screen flag is added after the content view is set, which window flags allow.
		if (StaticConfig.fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras nothing is processed, and only the cancel button can end the activity,
		// with RESULT_CANCELED.
		if (extras != null) {
			// The picture comes from the intent's data Uri, not from an extra.
			Uri pictureUri = intent.getData();
			// getInt returns 0 for a missing key, so any size the caller omits becomes 0 in these
			// static fields.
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
			// processType must be present: getString returns null for a missing key, and the
			// equals call below would then throw.
			String processType = extras.getString("processType");
			String subType = extras.getString("subType");
			StaticConfig.cachePath = extras.getString("cachePath");
			// "process" shows the transform menu. "saveImage" goes through processImage, which for
			// that type only shows the save dialog. Any other value shows nothing.
			if (processType.equals("process"))
				ProcessImageDialog(pictureUri).show();
			else if (processType.equals("saveImage"))
				processImage(pictureUri, processType, subType);
		}

		// Finishing here with neither flag set returns RESULT_CANCELED.
		Button cancelSet = (Button) findViewById(R.id.cancelSetWallpaper);
		cancelSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// ********************************** onCreate done
	// **********************************

	@Override
	public void finish() {
		// imageProcessed takes priority and returns the new Uri. A saved file returns RESULT_OK
		// with no extras, and anything else returns RESULT_CANCELED.
		if (imageProcessed) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("imageUri", imageUri.toString());
			setResult(Activity.RESULT_OK, resultIntent);
		} else {
			if (fileSaved) {
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_OK, resultIntent);
			} else {
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
			}
		}
		// Both flags are static, so they are cleared here before the next launch can read stale
		// values.
		fileSaved = false;
		imageProcessed = false;
		super.finish();
	}

	// ********************************************************************
	// ** Dialogs
	// ********************************************************************

	@Override
	protected ProgressDialog onCreateDialog(int id) {
		// Called through showDialog with one of the StaticConfig dialog ids. Every id gets an
		// indeterminate, cancelable spinner, and the id only picks the message; an unlisted id
		// gets a spinner with no message.
		final ProgressDialog loadingDialog = new ProgressDialog(thisActivity);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(true);
		if (id == StaticConfig.ID_DIALOG_ROTATE)
			loadingDialog.setMessage(getResources()
					.getString(R.string.ROTATE_MSG));
		else if (id == StaticConfig.ID_DIALOG_FLIP)
			loadingDialog.setMessage(getResources()
					.getString(R.string.FLIP_MSG));
		else if (id == StaticConfig.ID_DIALOG_HISTOGRAMEQ)
			loadingDialog.setMessage(getResources().getString(
					R.string.HISTOGRAMEQ_MSG));
		else if (id == StaticConfig.ID_DIALOG_GAMMA)
			loadingDialog.setMessage(getResources()
					.getString(R.string.GAMMA_MSG));
		else if (id == StaticConfig.ID_DIALOG_SATURATION)
			loadingDialog.setMessage(getResources().getString(
					R.string.SATURATION_MSG));
		else if (id == StaticConfig.ID_DIALOG_BINARIZE)
			loadingDialog.setMessage(getResources().getString(
					R.string.BINARIZE_MSG));
		else if (id == StaticConfig.ID_DIALOG_GREYSCALE)
			loadingDialog.setMessage(getResources().getString(
					R.string.GREYSCALE_MSG));
		else if (id == StaticConfig.ID_DIALOG_INVERT)
			loadingDialog.setMessage(getResources().getString(
					R.string.INVERT_MSG));
		else if (id == StaticConfig.ID_DIALOG_SAVEIMAGE)
			loadingDialog.setMessage(getResources().getString(
					R.string.SAVEIMAGE_MSG));
		else if (id == StaticConfig.ID_DIALOG_CALL_CROP)
			loadingDialog.setMessage(getResources().getString(
					R.string.LOAD_CROP_MSG));
		return loadingDialog;
	}

	// ************************* Process Image **************************
	private void processImage(final Uri pictureUri, final String processType,
			final String subType) {
		// Every branch follows the same order. It shows the progress dialog, runs the ImageUtil
		// call on a worker thread, dismisses the dialog, sets imageProcessed from whether imageUri
		// is null, then calls finish() so the result is returned. Only flip and rotate read
		// subType, so the other branches accept null.
		if (processType.equals("flip")) {
			// The spinner is shown on the calling thread before the worker starts, so
			// dismissDialog in the worker has a shown dialog to close.
			showDialog(StaticConfig.ID_DIALOG_FLIP);
			new Thread(new Runnable() {
				public void run() {
					// "vertically" passes 1 and "horizontally" passes 0. Any other subType calls
					// nothing, so imageUri keeps its earlier value, null on a fresh activity.
					if (subType.equals("vertically"))
						imageUri = ImageUtil.flip(1, pictureUri);
					else if (subType.equals("horizontally"))
						imageUri = ImageUtil.flip(0, pictureUri);
					// dismissDialog throws IllegalArgumentException when no dialog with this id
					// was shown through showDialog; catching it lets the flag update and finish()
					// still run.
					try {
						dismissDialog(StaticConfig.ID_DIALOG_FLIP);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					// A null Uri from ImageUtil leaves imageProcessed false, so finish() returns
					// RESULT_CANCELED unless fileSaved is set.
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("histogramEQ")) {
			showDialog(StaticConfig.ID_DIALOG_HISTOGRAMEQ);
			new Thread(new Runnable() {
				public void run() {
					imageUri = ImageUtil.HistogramEQ(pictureUri);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_HISTOGRAMEQ);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("binarize")) {
			showDialog(StaticConfig.ID_DIALOG_BINARIZE);
			new Thread(new Runnable() {
				public void run() {
					imageUri = ImageUtil.binarize(pictureUri);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_BINARIZE);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("gamma")) {
			showDialog(StaticConfig.ID_DIALOG_GAMMA);
			new Thread(new Runnable() {
				public void run() {
					// gammaPercentage was set by the gamma picker just before processImage was
					// called, so the worker reads the chosen value.
					imageUri = ImageUtil.gammaCorrection(pictureUri,
							gammaPercentage);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_GAMMA);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("saturation")) {
			showDialog(StaticConfig.ID_DIALOG_SATURATION);
			new Thread(new Runnable() {
				public void run() {
					// Reads the value the saturation picker stored before calling processImage;
					// for example, choosing "40" passes 40.
					imageUri = ImageUtil.saturation(pictureUri,
							saturationPercentage);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_SATURATION);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("greyScale")) {
			showDialog(StaticConfig.ID_DIALOG_GREYSCALE);
			new Thread(new Runnable() {
				public void run() {
					imageUri = ImageUtil.grayScale(pictureUri);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_GREYSCALE);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("invert")) {
			showDialog(StaticConfig.ID_DIALOG_INVERT);
			new Thread(new Runnable() {
				public void run() {
					imageUri = ImageUtil.invert(pictureUri);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_INVERT);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("rotate")) {
			showDialog(StaticConfig.ID_DIALOG_ROTATE);
			new Thread(new Runnable() {
				public void run() {
					// "counter" and "clock" map to the StaticConfig rotation constants; another
					// subType leaves imageUri unchanged.
					if (subType.equals("counter"))
						imageUri = ImageUtil.rotate(StaticConfig.ROTATE_COUNTER, pictureUri);
					else if (subType.equals("clock"))
						imageUri = ImageUtil.rotate(StaticConfig.ROTATE_CLOCK, pictureUri);
					try {
						dismissDialog(StaticConfig.ID_DIALOG_ROTATE);
					} catch (IllegalArgumentException e) {
						Log.e(DEBUG_TAG,
								"+++++ TWISTED +++++ processImage : IllegalArgumentException");
						e.printStackTrace();
					}
					if (imageUri != null)
						imageProcessed = true;
					else
						imageProcessed = false;
					finish();
				}
			}).start();
		} else if (processType.equals("saveImage"))
			saveImage(thisActivity, pictureUri).show();
	}

	// ************************* SaveImage Dialog **********************************
	public static Dialog saveImage(final Activity activity, final Uri imageUri) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_saveimage);
		dialog.setTitle(activity.getResources().getString(R.string.SaveImage));

		Button btnCurrentWallpaper = (Button) dialog
				.findViewById(R.id.btnCurrentWallpaper);
		btnCurrentWallpaper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null bitmap gets its own failure message, separate from the imageProcessFail
				// toast the other bitmap buttons show.
				Bitmap saveBitmap = ImageUtil.getCurrentWallpaper(activity);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.failedToGetCurrentWallpaper),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		Button btnCropExact = (Button) dialog.findViewById(R.id.btnCropExact);
		btnCropExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// showDialog goes to the given activity's onCreateDialog; in this class that id
				// gives the LOAD_CROP_MSG spinner.
				activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				new Thread(new Runnable() {
					public void run() {
						ImageUtil.cropExact(activity, imageUri, "save");
						// The save dialog is dismissed from the worker after the crop helper
						// returns, so it stays on screen while the helper runs.
						dialog.dismiss();
					}
				}).start();
			}
		});

		Button btnCropLandscape = (Button) dialog
				.findViewById(R.id.btnCropLandscape);
		btnCropLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				new Thread(new Runnable() {
					public void run() {
						ImageUtil.cropLandscape(activity, imageUri, "save");
						dialog.dismiss();
					}
				}).start();
			}
		});

		Button btnCropPortrait = (Button) dialog
				.findViewById(R.id.btnCropPortrait);
		btnCropPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				new Thread(new Runnable() {
					public void run() {
						ImageUtil.cropPortrait(activity, imageUri, "save");
						dialog.dismiss();
					}
				}).start();
			}
		});

		Button btnCropScale = (Button) dialog.findViewById(R.id.btnCropScale);
		btnCropScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
				new Thread(new Runnable() {
					public void run() {
						ImageUtil.cropScale(activity, imageUri, "save");
						dialog.dismiss();
					}
				}).start();
			}
		});

		Button btnExact = (Button) dialog.findViewById(R.id.btnExact);
		btnExact.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The exact, scale and stretch helpers all take the image Uri plus true; a null
				// return shows imageProcessFail.
				Bitmap saveBitmap = ImageUtil.exact(activity, imageUri, true);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.imageProcessFail),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		Button btnScale = (Button) dialog.findViewById(R.id.btnScale);
		btnScale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap saveBitmap = ImageUtil.scale(activity, imageUri, true);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.imageProcessFail),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		Button btnStretchLandscape = (Button) dialog
				.findViewById(R.id.btnStretchLandscape);
		btnStretchLandscape.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap saveBitmap = ImageUtil.stretchLandscape(activity,
						imageUri, true);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.imageProcessFail),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		Button btnStretchPortrait = (Button) dialog
				.findViewById(R.id.btnStretchPortrait);
		btnStretchPortrait.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bitmap saveBitmap = ImageUtil.stretchPortrait(activity,
						imageUri, true);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.imageProcessFail),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

		Button btnSolidColor = (Button) dialog.findViewById(R.id.btnSolidColor);
		btnSolidColor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The only bitmap option here that does not read the image Uri.
				Bitmap saveBitmap = ImageUtil.solidColor(activity);
				if (saveBitmap != null)
					saveFilename(activity, saveBitmap).show();
				else
					Toast.makeText(
							activity,
							activity.getResources().getString(
									R.string.imageProcessFail),
							Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Asks for a filename and saves the bitmap. An empty name shows a toast and leaves the dialog
	 * open. A non-empty name saves, sets fileSaved, shows the returned filename and finishes the
	 * activity, so finish() returns RESULT_OK. Cancel closes the activity without setting
	 * fileSaved, which gives RESULT_CANCELED unless imageProcessed is already set.
	 */
	public static Dialog saveFilename(final Activity activity,
			final Bitmap bitmap) {
		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_inputname);
		dialog.setTitle(activity.getResources().getString(R.string.Filename));
		final EditText textFilename = (EditText) dialog
				.findViewById(R.id.inputNameEditText);

		Button btnFilenameSave = (Button) dialog.findViewById(R.id.btnSave);
		btnFilenameSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TextUtils.isEmpty is true only for null or zero length, so a name of spaces
				// passes on to saveImage.
				if (TextUtils.isEmpty(textFilename.getText()))
					Toast.makeText(activity,
							activity.getResources().getString(
									R.string.enterFilename),
							Toast.LENGTH_SHORT).show();
				else {
					String typedName = textFilename.getText().toString();
					String filename = ImageUtil.saveImage(bitmap, activity,
							typedName);
					// fileSaved is set whatever saveImage returned; the returned string is only
					// shown in the toast.
					fileSaved = true;
					dialog.dismiss();
					Toast.makeText(activity, filename, Toast.LENGTH_SHORT)
							.show();
					// When the activity is a ProcessImageActivity this runs the finish() override,
					// which reads fileSaved.
					activity.finish();
				}
			}
		});
		Button btnFilenameCancel = (Button) dialog
				.findViewById(R.id.btnCancel);
		btnFilenameCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				activity.finish();
			}
		});
		return dialog;
	}

	/**
	 * Builds the transform menu. Most rows call processImage directly and then close the menu.
	 * Gamma and saturation close the menu first and open a second picker that stores the strength
	 * and then calls processImage. The flip and rotate rows pass the exact subType strings that
	 * processImage checks.
	 */
	private Dialog ProcessImageDialog(final Uri pictureUri) {
		final Dialog dialog = new Dialog(thisActivity);
		dialog.setContentView(R.layout.processimage_dialog);
		dialog.setTitle(getResources().getString(R.string.Processtype));
		final LinearLayout HistogramEQLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.HistogramEQLinearLayout);
		HistogramEQLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "histogramEQ", sub_type);
				dialog.dismiss();
			}
		});

		final LinearLayout GreyscaleLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.GreyscaleLinearLayout);
		GreyscaleLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "greyScale", sub_type);
				dialog.dismiss();
			}
		});

		final LinearLayout GammaLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.GammaLinearLayout);
		GammaLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				createGammaActionDialog(pictureUri, dialog).show();
			}
		});

		final LinearLayout SaturationLayout = (LinearLayout) dialog
				.findViewById(R.id.SaturationLayout);
		SaturationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				createSaturationActionDialog(pictureUri, dialog).show();
			}
		});

		final LinearLayout InvertLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.InvertLinearLayout);
		InvertLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "invert", sub_type);
				dialog.dismiss();
			}
		});

		final LinearLayout BinarizeLayout = (LinearLayout) dialog
				.findViewById(R.id.BinarizeLayout);
		BinarizeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "binarize", sub_type);
				dialog.dismiss();
			}
		});

		final LinearLayout FlipVLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.FlipVLinearLayout);
		FlipVLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "flip", "vertically");
				dialog.dismiss();
			}
		});

		final LinearLayout FlipHLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.FlipHLinearLayout);
		FlipHLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "flip", "horizontally");
				dialog.dismiss();
			}
		});

		final LinearLayout ClockLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.ClockLinearLayout);
		ClockLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "rotate", "clock");
				dialog.dismiss();
			}
		});

		final LinearLayout CounterClockLinearLayout = (LinearLayout) dialog
				.findViewById(R.id.CounterClockLinearLayout);
		CounterClockLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processImage(pictureUri, "rotate", "counter");
				dialog.dismiss();
			}
		});
		return dialog;
	}

	// ********************************************************************
	// ** Activity Results
	// ********************************************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only REQUEST_CROP_IMAGE is acted on; other request codes are ignored and the activity
		// stays open.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case StaticConfig.REQUEST_CROP_IMAGE:
				// A cancelled crop shows a toast and finishes with RESULT_CANCELED, unless a
				// static flag is already set.
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.cancel),
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case StaticConfig.REQUEST_CROP_IMAGE:
				// fileSaved must be set before finish(), because finish() reads it and then clears
				// it.
				fileSaved = true;
				finish();
				break;
			default:
				break;
			}
		}
	}

	// *********************************** Gamma Dialog
	// **************************************************
	private AlertDialog createGammaActionDialog(final Uri pictureUri,
			Dialog dialog) {
		// The labels' order fixes the item index. The click handler matches the chosen label
		// against the same resources, so a value below 1 marks a darkening choice and a value
		// above 1 a lightening one.
		final CharSequence[] items = {
				getResources().getString(R.string.Darklight),
				getResources().getString(R.string.Darkmedium),
				getResources().getString(R.string.Darkdark),
				getResources().getString(R.string.Lightlight),
				getResources().getString(R.string.Lightmedium),
				getResources().getString(R.string.Lightdark) };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				thisActivity);
		builder.setTitle(getResources().getString(R.string.GammaSelection));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			// For example, choosing the Lightmedium label sets 3.0, which the gamma worker then
			// passes to gammaCorrection.
			public void onClick(DialogInterface dialog, int item) {
				// Darkening Curve
				if (items[item].equals(getResources().getString(
						R.string.Darklight)))
					gammaPercentage = 0.75;
				else if (items[item].equals(getResources().getString(
						R.string.Darkmedium)))
					gammaPercentage = 0.50;
				else if (items[item].equals(getResources().getString(
						R.string.Darkdark)))
					gammaPercentage = 0.25;

				// Lightening Curve
				if (items[item].equals(getResources().getString(
						R.string.Lightlight)))
					gammaPercentage = 2.0;
				else if (items[item].equals(getResources().getString(
						R.string.Lightmedium)))
					gammaPercentage = 3.0;
				else if (items[item].equals(getResources().getString(
						R.string.Lightdark)))
					gammaPercentage = 4.0;
				// Called after gammaPercentage is assigned, so the worker thread started inside
				// processImage sees the new value.
				processImage(pictureUri, "gamma", sub_type);
			}
		});
		return builder.create();
	}

	// *********************************** Saturation Dialog
	// *********************************************

	private AlertDialog createSaturationActionDialog(final Uri pictureUri,
			Dialog dialog) {
		// The labels are the percentages themselves, so choosing "70" sets 70 and "10" sets 10.
		final CharSequence[] items = { "90", "80", "70", "60", "50", "40",
				"30", "20", "10" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				thisActivity);
		builder.setTitle(getResources().getString(R.string.SaturationPercentage));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals("90"))
					saturationPercentage = 90;
				else if (items[item].equals("80"))
					saturationPercentage = 80;

				if (items[item].equals("70"))
					saturationPercentage = 70;
				else if (items[item].equals("60"))
					saturationPercentage = 60;
				else if (items[item].equals("50"))
					saturationPercentage = 50;
				else if (items[item].equals("40"))
					saturationPercentage = 40;
				else if (items[item].equals("30"))
					saturationPercentage = 30;
				else if (items[item].equals("20"))
					saturationPercentage = 20;
				else if (items[item].equals("10"))
					saturationPercentage = 10;

				// Called after saturationPercentage is assigned, so the worker started in
				// processImage reads the chosen percentage.
				processImage(pictureUri, "saturation", sub_type);
			}
		});
		return builder.create();
	}
}
