/*
 * Tests the resize screen that the main screen's Resize button opens, over a single red 40x30
 * picture. start launches the main screen, and open replays its REQUEST_PROCESSIMAGE request into
 * a real ActivityResizeImage and keeps its width and height fields. saveAs fills in the name
 * dialog and decodes the written PNG once the toast reports its path. Several checks read static
 * fields of WallpaperUtil and StaticConfig, which the screen updates as sizes change, so their
 * values depend on the earlier steps of the same test.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.host.MediaStoreStub;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityResizeImageTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivitySetImage main;
	private ActivityResizeImage screen;
	private EditText width;
	private EditText height;

	/** A media store with no room: it takes no new picture */
	public static class FullMediaStore extends MediaStoreStub {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	@Before
	public void start() throws Exception {
		// One red 40x30 picture, so every size keeps a 4:3 aspect.
		Host.mediaStore(Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED}, 40, 30));
		main = Host.launch();
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		open();
	}

	/** Presses Resize on the main screen and starts the screen it asks for */
	private void open() {
		main.findViewById(R.id.btnResize).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(StaticConfig.REQUEST_PROCESSIMAGE, started.requestCode);
		// Resolving through the package manager proves the intent targets ActivityResizeImage.
		ResolveInfo target = main.getPackageManager().resolveActivity(started.intent, 0);
		assertEquals(ActivityResizeImage.class.getName(), target.activityInfo.name);
		// Clears the main screen's queue so that a second open reads the new request, not this
		// one.
		shadowOf(main).clearNextStartedActivities();
		screen = Robolectric.buildActivity(ActivityResizeImage.class, started.intent).setup().get();
		width = screen.findViewById(R.id.editManualScaleWidth);
		height = screen.findViewById(R.id.editManualScaleHeight);
	}

	/** Types the name into the name dialog, saves, and reads the saved picture back */
	private Bitmap saveAs(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputNameEditText)).setText(name);
		// Saving finishes in the background; the toast showing the absolute path marks the file as
		// written.
		dialog.findViewById(R.id.btnSave).performClick();
		// Saves land in WallpaperWizardrii under external storage, as name.png.
		File file = new File(Environment.getExternalStorageDirectory(), "WallpaperWizardrii/" + name + ".png");
		Host.idleUntil(() -> file.getAbsolutePath().equals(ShadowToast.getTextOfLatestToast()));
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private void assertSize(int w, int h, Bitmap bitmap) {
		// Compares as WxH text, so a failure shows both numbers at once.
		assertEquals(w + "x" + h, bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private void assertFields(int w, int h) {
		assertEquals(w + "x" + h, width.getText() + "x" + height.getText());
	}

	private void type(EditText field, String text) {
		field.setText(text);
		// Enter is sent after the text, as a user would send it, to apply the typed size.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private void choose(int menuItem, int entry) {
		shadowOf(screen).clickMenuItem(menuItem);
		// Picks an entry by its index in the list dialog that the menu item opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
	}

	@Test
	public void previewsThePictureOnScreen() {
		// The preview shows the picture at its own 40x30 size.
		Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ImageToResize)).getDrawable()).getBitmap();
		assertSize(40, 30, preview);
		assertEquals(Color.RED, preview.getPixel(20, 15));
		assertFields(40, 30);
	}

	@Test
	public void sliderAndTypedSizesKeepTheAspect() {
		((SeekBar) screen.findViewById(R.id.seekbarImageResize)).setProgress(50);
		// 50 on the slider halves both sides: 40x30 becomes 20x15.
		assertFields(20, 15);
		type(width, "80");
		// Width 80 gives height 80 * 30 / 40 = 60.
		assertFields(80, 60);
		type(height, "90");
		// Height 90 gives width 90 * 40 / 30 = 120, and the typed size is also written to
		// WallpaperUtil's static wallpaper size.
		assertFields(120, 90);
		assertEquals(120, WallpaperUtil.origWPWidth);
		assertEquals(90, WallpaperUtil.origWPHeight);
	}

	@Test
	public void saveWritesThePictureAtTheChosenSize() {
		((SeekBar) screen.findViewById(R.id.seekbarImageResize)).setProgress(50);
		// The save button opens the name dialog that saveAs fills in.
		screen.findViewById(R.id.btnSaveImage).performClick();
		Bitmap saved = saveAs("small");
		assertSize(20, 15, saved);
		// Pixel 10,7 is near the centre of the 20x15 result.
		assertEquals(Color.RED, saved.getPixel(10, 7));
		// a second save goes to the same folder
		type(width, "60");
		screen.findViewById(R.id.btnSaveImage).performClick();
		assertSize(60, 45, saveAs("larger"));
		// the screen reports the save when it closes
		screen.findViewById(R.id.btnCancel).performClick();
		// Cancel after a save still reports RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	@Test
	public void forceBoxesTakeTheDisplayOrWallpaperSize() {
		CheckBox display = screen.findViewById(R.id.forceDisplaySizeCheckBox);
		CheckBox wallpaper = screen.findViewById(R.id.forceWallpaperSizeCheckBox);
		// The sizes are read before any click because the boxes overwrite origWPWidth and
		// origWPHeight.
		int[] screenSize = {WallpaperUtil.displayWPWidth, WallpaperUtil.displayWPHeight};
		int[] wallpaperSize = {WallpaperUtil.origWPWidth, WallpaperUtil.origWPHeight};
		// The display box fills and locks the fields and copies the display width into
		// origWPWidth.
		display.performClick();
		assertFields(screenSize[0], screenSize[1]);
		assertFalse(width.isEnabled());
		assertEquals(screenSize[0], WallpaperUtil.origWPWidth);
		wallpaper.performClick();
		// Checking one box clears the other.
		assertFalse(display.isChecked());
		assertFields(wallpaperSize[0], wallpaperSize[1]);
		assertEquals(wallpaperSize[0], WallpaperUtil.origWPWidth);
		// Unchecking restores the picture's own 40x30 and enables the fields again.
		wallpaper.performClick();
		assertFields(40, 30);
		assertTrue(width.isEnabled());
	}

	@Test
	public void saveWithAForceBoxOffersTheFitDialog() {
		screen.findViewById(R.id.forceWallpaperSizeCheckBox).performClick();
		// The forced wallpaper size, which every fit result must match.
		int w = WallpaperUtil.origWPWidth;
		int h = WallpaperUtil.origWPHeight;
		int[] fits = {R.id.btnScale, R.id.btnStretchLandscape, R.id.btnStretchPortrait, R.id.btnSolidColor};
		for (int fit : fits) {
			screen.findViewById(R.id.btnSaveImage).performClick();
			// Each fit button writes a picture at the forced wallpaper size.
			ShadowDialog.getLatestDialog().findViewById(fit).performClick();
			assertSize(w, h, saveAs("fit" + fit));
		}
		// exact: the picture at the preview height, on the wallpaper-sized background
		screen.findViewById(R.id.btnSaveImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnExact).performClick();
		Bitmap exact = saveAs("exact");
		// The saved height is the larger of the wallpaper height and StaticConfig.ivHeight.
		assertEquals(Math.max(h, StaticConfig.ivHeight), exact.getHeight());
		// the current wallpaper cannot be read from API 33 on: the dialog says so
		screen.findViewById(R.id.btnSaveImage).performClick();
		Dialog fitDialog = ShadowDialog.getLatestDialog();
		fitDialog.findViewById(R.id.btnCurrentWallpaper).performClick();
		// The button closes the fit dialog and opens no other, so the latest dialog is still that
		// one.
		assertFalse(fitDialog.isShowing());
		assertEquals(fitDialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void menuSetsSquareSizesAndBitDepth() {
		// Entry 2 of the size menu gives 150x150.
		choose(R.id.forceSize, 2);
		assertFields(150, 150);
		// 16 bits: the picture is written without an alpha channel; 32 bits: with one
		choose(R.id.bitdepth, 1);
		screen.findViewById(R.id.btnSaveImage).performClick();
		Bitmap square = saveAs("square16");
		assertSize(150, 150, square);
		assertFalse(square.hasAlpha());
		choose(R.id.bitdepth, 2);
		screen.findViewById(R.id.btnSaveImage).performClick();
		assertTrue(saveAs("square32").hasAlpha());
	}

	@Test
	public void shareHandsThePictureToAChooser() throws Exception {
		((SeekBar) screen.findViewById(R.id.seekbarImageResize)).setProgress(50);
		screen.findViewById(R.id.btnShareImage).performClick();
		// The chooser starts only after the picture has been written, so the test waits for it
		// rather than reading null.
		Host.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps an ACTION_SEND whose EXTRA_STREAM Uri reads back as the resized 20x15
		// picture.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		try (InputStream in = screen.getContentResolver().openInputStream(picture)) {
			assertSize(20, 15, BitmapFactory.decodeStream(in));
		}
		screen.findViewById(R.id.btnCancel).performClick();
		// A share counts as a result, just as a save does.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// a later screen that only cancels reports the cancel
		open();
		screen.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void shareFailsPlainlyWhenTheMediaStoreTakesNoPicture() {
		// Registers FullMediaStore under the stub's authority, replacing the provider for this
		// test only.
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStoreStub.AUTHORITY);
		screen.findViewById(R.id.btnShareImage).performClick();
		String failed = screen.getString(R.string.InternalError);
		// The failure shows the InternalError toast, and no chooser is started.
		Host.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void colourButtonSetsTheBackgroundAndKeepsItAfterARestart() throws Exception {
		screen.findViewById(R.id.colorPicker).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((ColorPickerView) shadowOf(dialog).getView()).setColor(Color.BLUE);
		// Confirming the picker applies the colour to the layout's background and stores it as
		// listBackgroundColor.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.ResizeRelativeLayout).getBackground()).getColor());
		assertEquals(Color.BLUE, PreferenceManager.getDefaultSharedPreferences(screen).getInt("listBackgroundColor", 0));
		// after a restart, the colour fills the room around a fitted picture
		StaticConfig.backGroundColor = Color.BLACK;
		main = Host.launch();
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		open();
		screen.findViewById(R.id.forceWallpaperSizeCheckBox).performClick();
		screen.findViewById(R.id.btnSaveImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnScale).performClick();
		Bitmap saved = saveAs("coloured");
		// Scale leaves room around the 4:3 picture on the forced size: the corner takes the saved
		// blue and the centre keeps the red picture.
		assertEquals(Color.BLUE, saved.getPixel(0, 0));
		assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
	}
}
