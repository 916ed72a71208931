/*
 * Lets the user choose output dimensions for one image passed in by intent extras, preview them,
 * and then save or share a scaled, cropped, stretched or solid-color bitmap. onCreate copies the
 * extras into static fields of WallpaperUtil and StaticConfig and keeps its own copies. It then
 * wires a seek bar, two mutually exclusive force-size check boxes and two size fields, and all of
 * them rewrite the same six WallpaperUtil sizes before the save and share buttons call ImageUtil
 * helpers with the image Uri. The static flags fileSaved, shareSelected and imageProcessed connect
 * the static dialog helpers and the save task to finish, which turns them into the activity result
 * and then clears them. Menu dialogs force square sizes or switch StaticConfig.highDef.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.rarepebble.colorpicker.ColorPickerView;
import com.ixvinor.preference.AppLocale;
import com.ixvinor.preference.Preferences;
import com.ixvinor.task.TaskSaveImage;
import com.ixvinor.task.TaskShareImage;
import com.ixvinor.theme.Theme;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

import java.io.FileNotFoundException;

public class ActivityResizeImage extends Activity {
	/**
	 * Log tag shared by the instance methods and the static dialog helpers.
	 */
	private static final String DEBUG_TAG = ActivityResizeImage.class
			.getSimpleName();
	private final boolean backgroundImage;
	private final Uri imageUri = null;
	/**
	 * Root layout. It takes StaticConfig.backGroundColor when a force box is checked or a color is
	 * picked, and goes back to black when a force box is unchecked.
	 */
	private RelativeLayout rl;
	/**
	 * The origWP, displayWP and androidWP pairs keep the sizes exactly as received in the launch
	 * extras. The seek bar, the size fields and the menu presets only change the WallpaperUtil
	 * copies, so the force boxes can always copy these values back.
	 */
	private int origWPWidth;
	private int origWPHeight;
	private int displayWPWidth ;
	private int displayWPHeight ;
	private int androidWPWidth ;
	private int androidWPHeight ;
	/**
	 * Text last shown in the size fields in free mode. Unchecking a force box restores it, and
	 * onConfigurationChanged shows it again when neither box is checked.
	 */
	private CharSequence displayWidth ;
	private CharSequence displayHeight ;
	/**
	 * Static so that the static createForceSizeDialog can write the size fields; each onCreate
	 * reassigns them to the new layout's views.
	 */
	private static EditText editManualScaleHeight;
	private static EditText editManualScaleWidth;
	/**
	 * Labels next to the size fields, recolored with the other texts when a force box sets a
	 * colored background.
	 */
	private TextView ManualScaleBlankH;
	private TextView ManualScaleBlankW;
	/**
	 * Force boxes: the wallpaper box restores the received sizes, and the display box makes every
	 * size the received display size.
	 */
	private CheckBox forceWallpaperSizeCheckBox;
	private CheckBox forceDisplaySizeCheckBox;
	/**
	 * In the saveImage dialog this flag chooses between sharing and saving, and finish reports
	 * RESULT_OK when it is set. Static because static helpers set it.
	 */
	private static boolean shareSelected = false;
	/**
	 * At most one of the two force flags is true: each check box listener sets its own flag and
	 * clears the other.
	 */
	private boolean forceWallpaperSize = false;
	private boolean forceDisplaySize = false;
	/**
	 * Set through the TaskSaveImage subclass in saveFilename or by a successful crop result;
	 * finish reads it and then resets it.
	 */
	private static boolean fileSaved = false;
	private static boolean imageProcessed = false;
	/**
	 * Latest created instance. The static helpers use it for isFinishing checks, and listeners use
	 * it as the Context; onCreate sets it.
	 */
	private static Activity thisActivity;

	/**
	 * Gives every size 0 and both display texts "0". The texts remain in the size fields when
	 * there are no extras or the image fails to decode.
	 */
	public ActivityResizeImage() {
		// initialize to be overwritten
		backgroundImage = false;
		origWPWidth = 0;
		origWPHeight = 0;
		displayWPWidth = 0;
		displayWPHeight = 0;
		androidWPWidth = 0;
		androidWPHeight = 0;
		displayWidth = "0";
		displayHeight = "0";
	}



    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));

        super.onCreate(savedInstanceState);
        // Assigned before Preferences.getPrefs, which receives it, and before any listener that
        // refers to it is created.
        thisActivity = this;

        AppLocale.getInstance(this).setDefaultLocale();
        Preferences.getPrefs(thisActivity);

        // An unspecified orientation in StaticConfig leaves the system's choice in place.
        if (StaticConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
        }

		setContentView(R.layout.activity_resizeimage);

        // Resize original image to screen size
        Bundle extras = getIntent().getExtras();
        // Without extras only the color picker and cancel buttons get wired, and every view field
        // set in this block stays null.
        String filename = null;
        if (extras != null) {
            // A missing int extra reads as 0 and a missing boolean as false, so an incomplete
            // intent gives zero sizes.
            filename = extras.getString("imageUri");
            WallpaperUtil.sWallpaperUri = filename;
            Uri mImageUri = Uri.parse(filename);
            // Each size goes into the shared static WallpaperUtil fields, which every control
            // below rewrites. The instance copies made below keep the received values so the force
            // boxes can restore them.
            WallpaperUtil.origWPWidth = extras.getInt("origWPWidth");
            WallpaperUtil.origWPHeight = extras.getInt("origWPHeight");
            WallpaperUtil.displayWPWidth = extras.getInt("displayWPWidth");
            WallpaperUtil.displayWPHeight = extras.getInt("displayWPHeight");
            WallpaperUtil.androidWPWidth = extras.getInt("androidWPWidth");
            WallpaperUtil.androidWPHeight = extras.getInt("androidWPHeight");
            // Preview height, background color, image size, definition flag and cache path from
            // the caller become process-wide StaticConfig values for the rest of the session.
            StaticConfig.ivHeight = extras.getInt("ivHeight");
            StaticConfig.backGroundColor = extras.getInt("bgColor");
            StaticConfig.imageSize = extras.getInt("imageSize");
            StaticConfig.highDef = extras.getBoolean("highDef");
            StaticConfig.cachePath = extras.getString("cachePath");
            origWPWidth = WallpaperUtil.origWPWidth;
            origWPHeight = WallpaperUtil.origWPHeight;
            displayWPWidth = WallpaperUtil.displayWPWidth;
            displayWPHeight = WallpaperUtil.displayWPHeight;
            androidWPWidth = WallpaperUtil.androidWPWidth;
            androidWPHeight = WallpaperUtil.androidWPHeight;
            rl = (RelativeLayout) findViewById(R.id.ResizeRelativeLayout);
            ManualScaleBlankH = (TextView) findViewById(R.id.ManualScaleBlankH);
            ManualScaleBlankW = (TextView) findViewById(R.id.ManualScaleBlankW);
            editManualScaleWidth = (EditText) findViewById(R.id.editManualScaleWidth);
            // Focus is cleared so that neither size field starts in edit mode.
            editManualScaleWidth.clearFocus();
            editManualScaleHeight = (EditText) findViewById(R.id.editManualScaleHeight);
            editManualScaleHeight.clearFocus();
            // The fields show the constructor's "0" until the decode below succeeds.
            editManualScaleWidth.setText(displayWidth);
            editManualScaleHeight.setText(displayHeight);
            final ImageView imageViewToResize = (ImageView) findViewById(R.id.ImageToResize);
            // imageToResize holds the source Uri. Its getWidth and getHeight give the aspect ratio
            // used by the seek bar and both size fields.
            final Image imageToResize = new Image();
            imageToResize.setImageUri(mImageUri);
            Bitmap orig;
            try {
                // A missing file is logged and treated as a null bitmap, which shows the badfile
                // drawable and leaves the fields at "0".
                orig = imageToResize.decode(1280, Bitmap.Config.RGB_565);
            } catch (FileNotFoundException e) {
                Log.e(DEBUG_TAG, "onCreate : FileNotFoundException : Iamge to Resize", e);
                orig = null;
            }
            // On success, both the fields and the saved texts take the decoded image's own
            // dimensions.
            if (orig != null) {
                imageViewToResize.setImageBitmap(orig);
                String reset = String.valueOf(imageToResize.getHeight());
                editManualScaleHeight.setText(reset);
                displayHeight = reset;
                reset = String.valueOf(imageToResize.getWidth());
                editManualScaleWidth.setText(reset);
                displayWidth = reset;
            } else {
                imageViewToResize.setImageResource(R.drawable.badfile);
            }
            SeekBar seekBarImageResize = (SeekBar) findViewById(R.id.seekbarImageResize);
            // Only progress changes matter; the start and stop touch callbacks do nothing.
            seekBarImageResize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // adjustViewBounds lets the setMaxWidth and setMaxHeight calls below limit the
                    // preview's size.
                    imageViewToResize.setAdjustViewBounds(true);
                    // With a force box checked, the six WallpaperUtil sizes keep their forced
                    // values and only the preview bounds react.
                    if (forceWallpaperSize || forceDisplaySize) {
                        // Keep the originals
                    } else {
                        // Keep new dimensions by resizing
                        double dimH,
                                dimW;
                        // Free mode scales the image size by progress/100 and truncates it. For an
                        // 800x600 image at progress 50, width 400 and height 300 go into all six
                        // WallpaperUtil sizes, both fields and the saved texts.
                        dimH = imageToResize.getHeight();
                        double seekBarProgress = progress;
                        seekBarProgress = seekBarProgress / 100;
                        dimH = dimH * seekBarProgress;
                        dimW = imageToResize.getWidth();
                        dimW = dimW * seekBarProgress;
                        int height = (int) dimH;
                        int width = (int) dimW;
                        WallpaperUtil.displayWPHeight = height;
                        WallpaperUtil.displayWPWidth = width;
                        WallpaperUtil.androidWPHeight = height;
                        WallpaperUtil.androidWPWidth = width;
                        String reset = String.valueOf(height);
                        editManualScaleHeight.setText(reset);
                        displayHeight = reset;
                        reset = String.valueOf(width);
                        editManualScaleWidth.setText(reset);
                        displayWidth = reset;
                        WallpaperUtil.origWPHeight = height;
                        WallpaperUtil.origWPWidth = width;
                    }
                    double dimH,
                            dimW;
                    // The preview limits are the current WallpaperUtil display sizes times the
                    // same fraction. In free mode those sizes were just set from it, so 400x300
                    // above gives a 200x150 limit. A forced 1080x1920 display at progress 50 gives
                    // 540x960.
                    dimH = WallpaperUtil.displayWPHeight;
                    double seekBarProgress = progress;
                    seekBarProgress = seekBarProgress / 100;
                    dimH = dimH * seekBarProgress;
                    dimW = WallpaperUtil.displayWPWidth;
                    dimW = dimW * seekBarProgress;
                    int height = (int) dimH;
                    int width = (int) dimW;
                    imageViewToResize.setMaxHeight(height);
                    imageViewToResize.setMaxWidth(width);
                    // CENTER_INSIDE scales the bitmap down uniformly to fit inside those limits
                    // and never enlarges it.
                    imageViewToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                }
            });
            forceDisplaySizeCheckBox = (CheckBox) findViewById(R.id.forceDisplaySizeCheckBox);
            forceWallpaperSizeCheckBox = (CheckBox) findViewById(R.id.forceWallpaperSizeCheckBox);
            forceWallpaperSizeCheckBox
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // setChecked(false) on the other box does not call that box's click
                            // listener, so this branch clears the other box's flag itself.
                            if (((CheckBox) v).isChecked()) {
                                forceDisplaySizeCheckBox.setChecked(false);
                                forceDisplaySize = false;
                                forceWallpaperSize = true;
                                // The layout takes the chosen background color. All six texts take
                                // Theme's black-or-white contrast color for that color so they
                                // stay readable.
                                rl.setBackgroundColor(StaticConfig.backGroundColor);
                                forceDisplaySizeCheckBox.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                forceWallpaperSizeCheckBox.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                ManualScaleBlankW.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                ManualScaleBlankH.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                editManualScaleWidth.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                editManualScaleHeight.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                // Restores all six sizes received at launch and shows origWPWidth
                                // by origWPHeight in the fields.
                                WallpaperUtil.origWPWidth = origWPWidth;
                                WallpaperUtil.origWPHeight = origWPHeight;
                                WallpaperUtil.displayWPWidth = displayWPWidth;
                                WallpaperUtil.displayWPHeight = displayWPHeight;
                                WallpaperUtil.androidWPWidth = androidWPWidth;
                                WallpaperUtil.androidWPHeight = androidWPHeight;
                                String reset = String.valueOf(origWPHeight);
                                editManualScaleHeight.setText(reset);
                                editManualScaleHeight.setSelected(false);
                                reset = String.valueOf(origWPWidth);
                                editManualScaleWidth.setText(reset);
                                editManualScaleWidth.setSelected(false);
                                // The fields are disabled and made unfocusable so that no Enter
                                // key can override the forced size.
                                editManualScaleHeight.setEnabled(false);
                                editManualScaleWidth.setEnabled(false);
                                editManualScaleHeight.setFocusable(false);
                                editManualScaleWidth.setFocusable(false);
                            } else { // Erase settings to defaults
                                // Unchecking restores the last free-mode texts and re-enables
                                // editing. The WallpaperUtil sizes keep their forced values until
                                // the seek bar or an Enter in a size field rewrites them.
                                forceWallpaperSize = false;
                                rl.setBackgroundColor(Color.BLACK);
                                editManualScaleWidth.setText(displayWidth);
                                editManualScaleHeight.setText(displayHeight);
                                editManualScaleHeight.setFocusable(true);
                                editManualScaleWidth.setFocusable(true);
                                editManualScaleWidth.setEnabled(true);
                                editManualScaleHeight.setEnabled(true);
                                editManualScaleHeight.setFocusableInTouchMode(true);
                                editManualScaleWidth.setFocusableInTouchMode(true);
                            }
                        }
                    });
            forceDisplaySizeCheckBox
                    .setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (((CheckBox) v).isChecked()) {
                                // Mirrors the wallpaper box, except that every size, origWP
                                // included, becomes the display size received at launch. A
                                // 1080x1920 extra makes every width 1080 and every height 1920.
                                forceWallpaperSizeCheckBox.setChecked(false);
                                forceWallpaperSize = false;
                                forceDisplaySize = true;
                                rl.setBackgroundColor(StaticConfig.backGroundColor);
                                forceDisplaySizeCheckBox.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                forceWallpaperSizeCheckBox.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                ManualScaleBlankW.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                ManualScaleBlankH.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                editManualScaleWidth.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                editManualScaleHeight.setTextColor(Theme.getInstance().getContrastColorBlkWht(StaticConfig.backGroundColor));
                                // Display size overrides existing
                                WallpaperUtil.origWPWidth = displayWPWidth;
                                WallpaperUtil.origWPHeight = displayWPHeight;
                                WallpaperUtil.displayWPWidth = displayWPWidth;
                                WallpaperUtil.displayWPHeight = displayWPHeight;
                                WallpaperUtil.androidWPWidth = displayWPWidth;
                                WallpaperUtil.androidWPHeight = displayWPHeight;
                                String reset = String.valueOf(displayWPHeight);
                                editManualScaleHeight.setText(reset);
                                editManualScaleHeight.setSelected(false);
                                reset = String.valueOf(displayWPWidth);
                                editManualScaleWidth.setText(reset);
                                editManualScaleWidth.setSelected(false);
                                editManualScaleHeight.setEnabled(false);
                                editManualScaleWidth.setEnabled(false);
                                editManualScaleHeight.setFocusable(false);
                                editManualScaleWidth.setFocusable(false);

                            } else { // Erase settings to defaults
                                // Same reset as for the wallpaper box; the layout goes back to
                                // black whatever color was picked.
                                forceDisplaySize = false;
                                rl.setBackgroundColor(Color.BLACK);
                                editManualScaleWidth.setText(displayWidth);
                                editManualScaleHeight.setText(displayHeight);
                                editManualScaleHeight.setFocusable(true);
                                editManualScaleWidth.setFocusable(true);
                                editManualScaleWidth.setEnabled(true);
                                editManualScaleHeight.setEnabled(true);
                                editManualScaleHeight.setFocusableInTouchMode(true);
                                editManualScaleWidth.setFocusableInTouchMode(true);
                            }
                        }
                    });
            // Enter in the width field takes the typed width and derives the height from the
            // source image's aspect ratio.
            editManualScaleWidth.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the Enter key-down is consumed; every other key returns false so that
                    // normal typing still reaches the field.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (TextUtils
                                .isEmpty(editManualScaleWidth.getText())) {
                            // An empty field only shows a hint; the key is still consumed and no
                            // size changes.
                            Toast.makeText(thisActivity,
                                    getResources().getString(R.string.enterWidth),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String selection = editManualScaleWidth.getText()
                                    .toString();
                            // Starts from the image width, so input that does not parse falls back
                            // to it after the field is reset and a hint is shown.
                            int width = imageToResize.getWidth();
                            try {
                                width = Integer.parseInt(selection);
                            } catch (NumberFormatException nfe) {
                                String reset = String.valueOf(width);
                                editManualScaleWidth.setText(reset);
                                displayWidth = reset;
                                Toast.makeText(
                                        thisActivity,
                                        getResources().getString(R.string.enterWidth),
                                        Toast.LENGTH_SHORT).show();
                            }
                            WallpaperUtil.origWPWidth = width;
                            // keep aspect ratio from user input
                            double dimH = imageToResize.getHeight();
                            double dimW = imageToResize.getWidth();
                            // The height keeps the source aspect ratio: a 1000x500 image with
                            // width 400 entered gives 500 / 1000 * 400 = 200, truncated to int
                            // below.
                            double newHeight = dimH / dimW * width;
                            // The ratios use the display sizes from before this entry, which are
                            // overwritten only at the end. A zero display height makes the double
                            // ratio infinite, or NaN when both are zero, and the int casts below
                            // turn that into Integer.MAX_VALUE or 0.
                            double displayRatioW = (double) WallpaperUtil.displayWPWidth
                                    / WallpaperUtil.displayWPHeight;
                            double displayRatioH = (double) WallpaperUtil.displayWPHeight
                                    / WallpaperUtil.displayWPWidth;
                            int height = (int) newHeight;
                            String reset = String.valueOf(height);
                            editManualScaleHeight.setText(reset);
                            displayHeight = reset;
                            displayWidth = String.valueOf(width);
                            // With a 1080x1920 display and a 400x200 result, the max width is
                            // 0.5625 * 200 = 112 and the max height is 1.777 * 400 = 711, both
                            // truncated.
                            imageViewToResize.setMaxWidth((int) (displayRatioW * newHeight));
                            imageViewToResize.setMaxHeight((int) (displayRatioH * width));
                            imageViewToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // The entered width and derived height become all six WallpaperUtil
                            // sizes, so the next entry's ratios use them.
                            WallpaperUtil.displayWPHeight = height;
                            WallpaperUtil.displayWPWidth = width;
                            WallpaperUtil.androidWPHeight = height;
                            WallpaperUtil.androidWPWidth = width;
                            WallpaperUtil.origWPWidth = width;
                            WallpaperUtil.origWPHeight = height;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            // Height counterpart of the width listener: a 1000x500 image with height 250 entered
            // gives a width of 1000 / 500 * 250 = 500.
            editManualScaleHeight.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        if (TextUtils
                                .isEmpty(editManualScaleHeight.getText())) {
                            Toast.makeText(thisActivity,
                                    getResources().getString(R.string.enterHeight),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String selection = editManualScaleHeight.getText()
                                    .toString();
                            // Input that does not parse falls back to the image height after the
                            // field is reset and a hint is shown.
                            int height = imageToResize.getHeight();
                            try {
                                height = Integer.parseInt(selection);
                            } catch (NumberFormatException nfe) {
                                String reset = String.valueOf(height);
                                editManualScaleHeight.setText(reset);
                                displayHeight = reset;
                                Toast.makeText(
                                        thisActivity,
                                        getResources().getString(R.string.enterHeight),
                                        Toast.LENGTH_SHORT).show();
                            }
                            // keep aspect ratio from user input
                            double dimW = imageToResize.getWidth();
                            double dimH = imageToResize.getHeight();
                            double newWidth = dimW / dimH * height;
                            double displayRatioW = (double) WallpaperUtil.displayWPWidth
                                    / WallpaperUtil.displayWPHeight;
                            double displayRatioH = (double) WallpaperUtil.displayWPHeight
                                    / WallpaperUtil.displayWPWidth;
                            int width = (int) newWidth;
                            String reset = String.valueOf(width);
                            editManualScaleWidth.setText(reset);
                            displayWidth = reset;
                            displayHeight = String.valueOf(height);
                            // Preview limits are built the same way as in the width listener, with
                            // the roles of height and width swapped.
                            imageViewToResize.setMaxWidth((int) (displayRatioW * height));
                            imageViewToResize.setMaxHeight((int) (displayRatioH * newWidth));
                            imageViewToResize.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            WallpaperUtil.displayWPHeight = height;
                            WallpaperUtil.displayWPWidth = width;
                            WallpaperUtil.androidWPHeight = height;
                            WallpaperUtil.androidWPWidth = width;
                            WallpaperUtil.origWPWidth = width;
                            WallpaperUtil.origWPHeight = height;
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            Button btnSaveImage = (Button) findViewById(R.id.btnSaveImage);
            btnSaveImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared first so that the fitting dialog's buttons save instead of share.
                    shareSelected = false;
                    // A forced size opens the dialog of fitting choices; otherwise the image is
                    // scaled at once on the UI thread.
                    if (forceWallpaperSize || forceDisplaySize) {
                        if (!thisActivity.isFinishing()) {
                            saveImage(thisActivity, mImageUri).show();
                        }
                    } else {
                        // A null bitmap is reported with the out-of-memory message.
                        Bitmap imageB = ImageUtil.scale(
                                thisActivity, mImageUri, true);
                        if (imageB != null) {
                            if (!thisActivity.isFinishing()) {
                                saveFilename(thisActivity, imageB).show();
                            }
                        } else {
                            Toast.makeText(
                                    thisActivity,
                                    getResources().getString(
                                            R.string.OutOfMemoryResize),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            Button btnShareImage = (Button) findViewById(R.id.btnShareImage);
            btnShareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before the task starts, so finish reports RESULT_OK even though no file
                    // is saved here.
                    shareSelected = true;
                    // Both branches scale the image in the same way, and a null result shows the
                    // processing-failure toast.
                    if (forceWallpaperSize || forceDisplaySize) {
                        Bitmap imageB = ImageUtil.scale(
                                thisActivity, mImageUri, true);
                        if (imageB != null) {
                            shareFilename(thisActivity, imageB);
                        } else {
                            Toast.makeText(
                                    thisActivity,
                                    getResources().getString(
                                            R.string.imageProcessFail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Bitmap imageB = ImageUtil.scale(
                                thisActivity, mImageUri, true);
                        if (imageB != null) {
                            shareFilename(thisActivity, imageB);
                        } else {
                            Toast.makeText(
                                    thisActivity,
                                    getResources().getString(
                                            R.string.imageProcessFail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Add color button and picker for Background color
        Button setBackGroundColor = (Button) findViewById(R.id.colorPicker);

        setBackGroundColor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts from the saved listBackgroundColor preference, or black when it is unset,
                // read through StaticConfig.preferences.
                final int colorPreference = StaticConfig.preferences.getInt("listBackgroundColor", Color.BLACK);
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                final ColorPickerView picker = new ColorPickerView(thisActivity);
                picker.setColor(colorPreference);
                // Alpha, hex entry and preview are shown, so translucent colors can also be
                // chosen.
                picker.showAlpha(true);
                picker.showHex(true);
                picker.showPreview(true);

                builder.setTitle(null)
                        .setView(picker)
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The color takes effect at once in StaticConfig and on the
                                // layout. apply writes the preference without blocking the UI
                                // thread.
                                StaticConfig.backGroundColor = picker.getColor();
                                rl.setBackgroundColor(StaticConfig.backGroundColor);
                                SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(thisActivity).edit();
                                editor.putInt("listBackgroundColor", StaticConfig.backGroundColor);
                                editor.apply();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(thisActivity, "Set Background Color canceled", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialog = builder.create();
                // Touching outside closes the picker without the cancel toast and without changing
                // the color.
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish decides the result from the static flags.
                finish();
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs instead of recreation only for changes the manifest lets this activity handle, such
        // as a rotation. It reloads the display size from the current metrics.
        super.onConfigurationChanged(newConfig);
        try {
            WallpaperUtil.displayWPWidth = thisActivity.getResources().getDisplayMetrics().widthPixels;
            WallpaperUtil.displayWPHeight = thisActivity.getResources().getDisplayMetrics().heightPixels;
            // Only the height is mirrored into androidWPHeight; androidWPWidth keeps its previous
            // value.
            WallpaperUtil.androidWPHeight = WallpaperUtil.displayWPHeight;
            // The fields show the last free-mode texts, the launch wallpaper size for the
            // wallpaper box, or the new display size for the display box.
            CharSequence resetHeight = displayHeight;
            CharSequence resetWidth = displayWidth;
            if (forceWallpaperSizeCheckBox.isChecked()) {
                resetHeight = String.valueOf(origWPHeight);
                resetWidth = String.valueOf(origWPWidth);
                //adjust the screen and reset to wallpapersize
            } else if (forceDisplaySizeCheckBox.isChecked()) {
                resetHeight = String.valueOf(WallpaperUtil.displayWPHeight);
                resetWidth = String.valueOf(WallpaperUtil.displayWPWidth);
            }
            editManualScaleHeight.setText(resetHeight);
            editManualScaleWidth.setText(resetWidth);
        } catch (NullPointerException npe) {
            Log.e(DEBUG_TAG, "onConfigurationChanged : NullPointerException", npe);
        }

    }

    @Override
    public void finish() {
        // With imageProcessed set, RESULT_OK carries imageUri only when it is non-null. Otherwise
        // a saved file or a chosen share gives RESULT_OK with an empty intent, and anything else
        // gives RESULT_CANCELED.
        if (imageProcessed) {
            if (imageUri != null) {
                Intent intent = new Intent();
                intent.putExtra("imageUri", imageUri.toString());
                setResult(RESULT_OK, intent);
            }
        } else {
            if (fileSaved || shareSelected) {
                setResult(RESULT_OK, new Intent());
            } else {
                setResult(RESULT_CANCELED, new Intent());
            }
        }
        // The flags are static and would outlive this instance, so they are cleared before
        // finishing to keep the next launch from inheriting them.
        fileSaved = false;
        shareSelected = false;
        imageProcessed = false;
        super.finish();
    }

    @Override
    protected ProgressDialog onCreateDialog(int id) {
        // Builds the progress dialogs requested through showDialog; the framework creates one per
        // id and reuses it on later calls.
        ProgressDialog dialog = new ProgressDialog(thisActivity);
        dialog.setIndeterminate(true);
        // Cancelable, so the back key closes it; any other id gets a dialog with no message.
        dialog.setCancelable(true);

        switch (id) {
            case StaticConfig.ID_DIALOG_CALL_CROP: // load crop dialog
                dialog.setMessage(getResources().getString(R.string.LOAD_CROP_MSG));
                break;
            case StaticConfig.ID_DIALOG_SAVEIMAGE: // save image dialog
                dialog.setMessage(getResources().getString(R.string.SAVEIMAGE_MSG));
                break;
        }
        return dialog;
    }

    /**
     * Dialog of fitting choices for the image at imageUri. The crop buttons run on a background
     * thread behind progress dialog 2 and pass "save" as the mode. The other buttons build the
     * bitmap on the calling thread and then share or save it according to shareSelected.
     */
    public static Dialog saveImage(final Activity context,
                                    final Uri imageUri) {
        // Each fitting button closes this choice dialog after its work, or after starting it.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_saveimage);
        dialog.setTitle(context.getResources().getString(R.string.SaveImage));
        Button btnCurrentWallpaper = (Button) dialog.findViewById(R.id.btnCurrentWallpaper);
        btnCurrentWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always offers to save the current wallpaper, whatever shareSelected says. A null
                // result shows the failure toasts instead.
                Bitmap wallpaperCurrent = ImageUtil
                        .getCurrentWallpaper(context);
                if (wallpaperCurrent != null) {
                    if (!thisActivity.isFinishing()) {
                        saveFilename(context, wallpaperCurrent).show();
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.failedToGetCurrentWallpaper),
                            Toast.LENGTH_SHORT).show();
                    Toast.makeText(
                            thisActivity,
                            "Android 13 Error",
                            Toast.LENGTH_SHORT).show();
                }
                // dismiss can throw IllegalArgumentException when the window is no longer
                // attached, for example after the activity is gone. Here and below it is logged
                // and ignored.
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }

            }
        });
        Button btnCropExact = (Button) dialog.findViewById(R.id.btnCropExact);
        btnCropExact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown on the UI thread before the worker thread starts.
                context.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
                // The crop runs off the UI thread with the "save" mode. dismiss is called from the
                // worker, which Dialog allows from any thread.
                final Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.cropExact(context, imageUri,
                                "save");
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                        }
                    }
                });
                t.start();
            }
        });

        Button btnCropLandscape = (Button) dialog
                .findViewById(R.id.btnCropLandscape);
        // Same pattern as the exact crop, using the landscape crop.
        btnCropLandscape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.cropLandscape(context,
                                imageUri, "save");
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                        }
                    }
                });
                t.start();
            }
        });

        Button btnCropPortrait = (Button) dialog
                .findViewById(R.id.btnCropPortrait);
        // Same pattern as the exact crop, using the portrait crop.
        btnCropPortrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.cropPortrait(context, imageUri,
                                "save");
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                        }
                    }
                });
                t.start();
            }
        });

        Button btnCropScale = (Button) dialog.findViewById(R.id.btnCropScale);
        // Same pattern as the exact crop, using the scaling crop.
        btnCropScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ImageUtil.cropScale(context, imageUri,
                                "save");
                        try {
                            dialog.dismiss();
                        } catch (IllegalArgumentException iae) {
                            Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                        }
                    }
                });
                t.start();
            }
        });

        Button btnExact = (Button) dialog.findViewById(R.id.btnExact);
        btnExact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bitmap is built on the UI thread. With shareSelected it goes to the share
                // task, otherwise to the filename dialog, and null shows the failure toast.
                Bitmap imageExact = ImageUtil.exact(context,
                        imageUri, true);
                if (imageExact != null) {
                    if (shareSelected) {
                        shareFilename(context, imageExact);
                    } else {
                        // Showing a dialog for a finishing activity fails with an invalid window
                        // token, so the dialog is skipped in that case.
                        if (!thisActivity.isFinishing()) {
                            saveFilename(context, imageExact).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.imageProcessFail),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });

        Button btnScale = (Button) dialog.findViewById(R.id.btnScale);
        btnScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the exact button, with the scaled bitmap.
                Bitmap imageScale = ImageUtil.scale(context,
                        imageUri, true);
                if (imageScale != null) {
                    if (shareSelected) {
                        shareFilename(context, imageScale);
                    } else {
                        if (!thisActivity.isFinishing()) {
                            saveFilename(context, imageScale).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.imageProcessFail),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });

        Button btnLandscapeStretch = (Button) dialog
                .findViewById(R.id.btnStretchLandscape);
        btnLandscapeStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the exact button, with the landscape-stretched bitmap.
                Bitmap imageStretchLandscape = ImageUtil
                        .stretchLandscape(context, imageUri, true);
                if (imageStretchLandscape != null) {
                    if (shareSelected) {
                        shareFilename(context, imageStretchLandscape);
                    } else {
                        if (!thisActivity.isFinishing()) {
                            saveFilename(context,
                                    imageStretchLandscape).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.imageProcessFail),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });

        Button btnPortraitStretch = (Button) dialog
                .findViewById(R.id.btnStretchPortrait);
        btnPortraitStretch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the exact button, with the portrait-stretched bitmap.
                Bitmap imageStretchPortrait = ImageUtil
                        .stretchPortrait(context, imageUri, true);
                if (imageStretchPortrait != null) {
                    if (shareSelected) {
                        shareFilename(context, imageStretchPortrait);
                    } else {
                        if (!thisActivity.isFinishing()) {
                            saveFilename(context,
                                    imageStretchPortrait).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.imageProcessFail),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });

        Button btnSolidColor = (Button) dialog
                .findViewById(R.id.btnSolidColor);
        btnSolidColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a solid-color bitmap without using imageUri.
                Bitmap imageSolid = ImageUtil.solidColor(context);
                // Follows the same share-or-save choice as the other non-crop buttons.
                if (imageSolid != null) {
                    if (shareSelected) {
                        shareFilename(context, imageSolid);
                    } else {
                        if (!thisActivity.isFinishing()) {
                            saveFilename(context, imageSolid).show();
                        }
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.imageProcessFail),
                            Toast.LENGTH_SHORT).show();
                }
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });
        return dialog;
    }

    /**
     * Asks for a filename and saves image under it. An empty name only shows a hint and keeps
     * the dialog open.
     */
    public static Dialog saveFilename(final Activity context,
                                      final Bitmap image) {
        // The dialog holds image until a save task takes it; closing with cancel drops it without
        // saving.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_inputname);
        dialog.setTitle(context.getResources().getString(R.string.Filename));
        final EditText textFilename = (EditText) dialog
                .findViewById(R.id.inputNameEditText);
        Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name only shows a hint and leaves the dialog open for another try.
                if (TextUtils.isEmpty(textFilename.getText())) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    R.string.enterFilename),
                            Toast.LENGTH_SHORT).show();
                } else {
                    String selection = textFilename.getText().toString();
                    // The anonymous subclass ORs the task's isFileSaved into the static fileSaved
                    // in onPostExecute, which runs on the UI thread. One successful save keeps the
                    // flag true until finish resets it.
                    TaskSaveImage task = new TaskSaveImage(context, image,
                            selection) {
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            fileSaved |= isFileSaved();
                        }
                    };
                    // The thread pool executor lets the save run alongside other tasks instead of
                    // waiting in the serial queue.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // The dialog closes as soon as the task starts, not when the save ends, so a
                    // failure is not shown here.
                    try {
                        dialog.dismiss();
                    } catch (IllegalArgumentException iae) {
                        Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                    }
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException iae) {
                    Log.e(DEBUG_TAG, "dialog.dismiss : IllegalArgumentException");
                }
            }
        });
        return dialog;
    }

    public static void shareFilename(final Activity context,
                                     final Bitmap image) {
        // Starts a share task for image on the pool executor and returns at once. It does not set
        // shareSelected; callers set it before calling.
        TaskShareImage task = new TaskShareImage(context, image);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CROP_IMAGE results are handled, and other request codes are ignored. A
        // cancelled crop shows a toast and finishes, which reports RESULT_CANCELED unless sharing
        // or a save already set a flag.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case StaticConfig.REQUEST_CROP_IMAGE: // crop request
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.cancel), Toast.LENGTH_SHORT)
                            .show();
                    finish();
            }
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case StaticConfig.REQUEST_CROP_IMAGE: // crop request
                        // A finished crop counts as a saved file, so finish returns RESULT_OK.
                        fileSaved = true;
                        finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu adds the force-size and bit-depth entries that are handled below.
        inflater.inflate(R.menu.resize_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items go to the superclass, and its answer is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.forceSize:
                // Dialogs are shown only while the activity is not finishing, to avoid an invalid
                // window token.
                if (!thisActivity.isFinishing()) {
                    createForceSizeDialog(thisActivity).show();
                }
                break;
            case R.id.bitdepth:
                // Check Bit depth menu
                if (!thisActivity.isFinishing()) {
                    createSetBitDepthDialog(thisActivity).show();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private static AlertDialog createSetBitDepthDialog(final Activity context) {

        // Lists three depth choices and maps each to StaticConfig.highDef: the 8-bit and 16-bit
        // branches clear it and the 32-bit branch sets it. A pick closes the list.
        final CharSequence[] items = {
                context.getResources().getString(R.string.Bit8),
                context.getResources().getString(R.string.Bit16),
                context.getResources().getString(R.string.Bit32)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.ImageQuality));
        builder.setIcon(R.drawable.icon);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // On 8bit
                if (items[item] == context.getResources().getString(
                        R.string.Bit8)) {
                    StaticConfig.highDef = false;
                }
                // On 16bit
                else if (items[item] == context.getResources().getString(
                        R.string.Bit16)) {
                    StaticConfig.highDef = false;
                }
                // On 32bit
                else if (items[item] == context.getResources().getString(
                        R.string.Bit32)) {
                    StaticConfig.highDef = true;
                }
            }
        });
        return builder.create();
    }

    private static AlertDialog createForceSizeDialog(final Activity context) {
        // Four square presets. Each one writes its side into all six WallpaperUtil sizes and both
        // fields, so picking 96x96 sets every width and height to 96. The force flags and the
        // saved texts stay as they were, so in free mode the next seek bar move replaces these
        // sizes.
        final CharSequence[] items = {
                context.getResources().getString(R.string.Size65x65),
                context.getResources().getString(R.string.Size96x96),
                context.getResources().getString(R.string.Size150x150),
                context.getResources().getString(R.string.Size180x180)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.ForceSize));
        builder.setIcon(R.drawable.icon);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Reused for the height text and then the width text.
                String manual;
                // On 65x65
                if (items[item] == context.getResources().getString(R.string.Size65x65)) {
                    WallpaperUtil.origWPWidth = 65;
                    WallpaperUtil.origWPHeight = 65;
                    WallpaperUtil.displayWPWidth = 65;
                    WallpaperUtil.displayWPHeight = 65;
                    WallpaperUtil.androidWPWidth = 65;
                    WallpaperUtil.androidWPHeight = 65;
                    manual = String.valueOf(WallpaperUtil.origWPHeight);
                    editManualScaleHeight.setText(manual);
                    manual = String.valueOf(WallpaperUtil.origWPWidth);
                    editManualScaleWidth.setText(manual);
                }
                // On 96x96
                else if (items[item] == context.getResources().getString(R.string.Size96x96)) {
                    WallpaperUtil.origWPWidth = 96;
                    WallpaperUtil.origWPHeight = 96;
                    WallpaperUtil.displayWPWidth = 96;
                    WallpaperUtil.displayWPHeight = 96;
                    WallpaperUtil.androidWPWidth = 96;
                    WallpaperUtil.androidWPHeight = 96;
                    manual = String.valueOf(WallpaperUtil.origWPHeight);
                    editManualScaleHeight.setText(manual);
                    manual = String.valueOf(WallpaperUtil.origWPWidth);
                    editManualScaleWidth.setText(manual);
                }
                // On 150x150
                else if (items[item] == context.getResources().getString(R.string.Size150x150)) {
                    WallpaperUtil.origWPWidth = 150;
                    WallpaperUtil.origWPHeight = 150;
                    WallpaperUtil.displayWPWidth = 150;
                    WallpaperUtil.displayWPHeight = 150;
                    WallpaperUtil.androidWPWidth = 150;
                    WallpaperUtil.androidWPHeight = 150;
                    manual = String.valueOf(WallpaperUtil.origWPHeight);
                    editManualScaleHeight.setText(manual);
                    manual = String.valueOf(WallpaperUtil.origWPWidth);
                    editManualScaleWidth.setText(manual);
                }
                // On 180x180
                else if (items[item] == context.getResources().getString(R.string.Size180x180)) {
                    WallpaperUtil.origWPWidth = 180;
                    WallpaperUtil.origWPHeight = 180;
                    WallpaperUtil.displayWPWidth = 180;
                    WallpaperUtil.displayWPHeight = 180;
                    WallpaperUtil.androidWPWidth = 180;
                    WallpaperUtil.androidWPHeight = 180;
                    manual = String.valueOf(WallpaperUtil.origWPHeight);
                    editManualScaleHeight.setText(manual);
                    manual = String.valueOf(WallpaperUtil.origWPWidth);
                    editManualScaleWidth.setText(manual);
                }
            }
        });
        return builder.create();
    }

}
