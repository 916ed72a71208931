/*
 * Robolectric tests that drive the crop screen end to end. start() draws a four-colour picture
 * into a temporary folder, hands the folder to the host's media store and launches the main
 * screen. cropWallpaper() then clicks through to CropImage, following the intent each screen
 * starts for result. drag() moves the crop frame with synthesized touches in picture coordinates.
 * Each test saves or discards the crop and samples one pixel in each quadrant of the result. It
 * then feeds the crop result back to the calling screen to check that screen's result code and the
 * loading dialog. The helpers must run in that order, since each consumes what the previous one
 * started.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvinor.Host;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.util.StaticConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The main screen over one 1280x1000 picture in quadrants: red, green over blue, yellow */
	private Activity start() throws Exception {
		// Each quadrant is 640x500, so every later pixel check can tell which part of the picture
		// landed where.
		Bitmap bitmap = Bitmap.createBitmap(1280, 1000, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(colors[i]);
			// i % 2 picks the column and i / 2 the row; for example i = 2 (blue) fills
			// (0,500)-(640,1000).
			canvas.drawRect(i % 2 * 640, i / 2 * 500, i % 2 * 640 + 640, i / 2 * 500 + 500, paint);
		}
		File dir = temp.newFolder("Pictures");
		try (FileOutputStream out = new FileOutputStream(new File(dir, "quadrants.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Host.mediaStore(dir);
		// As the application does at start on mounted storage: the cache folder
		ApplicationExt.setExternalStorage(RuntimeEnvironment.getApplication());
		Activity main = Host.launch();
		// The main screen lists pictures in the background and is only usable once the image cache
		// holds at least one, so the helper idles until then.
		Host.idleUntil(() -> ImageCache.getInstance().getAllImageArrayList().size() > 0);
		return main;
	}

	/** The intent that activity started for result, once its background work has started it */
	private static Intent started(Activity activity, int requestCode) {
		// The activity is started from background work, so the helper idles until one is queued.
		// getNext then removes it, so a second call waits for the next start rather than seeing
		// the same one.
		Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	/** Wallpaper button, then a crop button of the dialog, to the crop screen */
	private CropImage cropWallpaper(Activity main, int cropButton, Activity[] setWallpaper, Intent[] cropIntent) {
		// setWallpaper and cropIntent are one-element out parameters so the test can later return
		// a result to the set-wallpaper screen with the very intent it sent.
		main.findViewById(R.id.btnSetWallpaper).performClick();
		ShadowDialog.getLatestDialog().findViewById(cropButton).performClick();
		// The main screen asks for the set-wallpaper screen with request code 7, and that screen
		// asks for CropImage with request code 4.
		setWallpaper[0] = Robolectric.buildActivity(ActivitySetWallpaper.class, started(main, 7)).setup().get();
		cropIntent[0] = started(setWallpaper[0], 4);
		assertEquals(CropImage.class.getName(), cropIntent[0].getComponent().getClassName());
		// The loading dialog stays up while CropImage runs; the tests later check it is gone once
		// the result comes back.
		assertTrue(cropDialogShowing());
		return Robolectric.buildActivity(CropImage.class, cropIntent[0]).setup().get();
	}

	private static boolean cropDialogShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()
					&& dialog.getContext().getString(R.string.LOAD_CROP_MSG).equals(shadowOf((ProgressDialog) dialog).getMessage().toString())) {
				return true;
			}
		}
		return false;
	}

	/** Drags on the crop view between two points of the picture, which is fitted to the view */
	private static void drag(Activity crop, float fromX, float fromY, float toX, float toY) {
		View view = crop.findViewById(R.id.cropView);
		// The picture is fitted inside the view and centred. For example, a 640x640 view gives
		// scale min(0.5, 0.64) = 0.5, dx = 0 and dy = (640 - 500) / 2 = 70, so picture point
		// (320,265) becomes view point (160,202.5).
		float scale = Math.min(view.getWidth() / 1280f, view.getHeight() / 1000f);
		float dx = (view.getWidth() - 1280 * scale) / 2;
		float dy = (view.getHeight() - 1000 * scale) / 2;
		// Down, move and up carry rising event times 0, 10 and 20, and the up repeats the move's
		// point so the drag ends where it moved.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, dx + fromX * scale, dy + fromY * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx + toX * scale, dy + toY * scale, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, dx + toX * scale, dy + toY * scale, 0));
	}

	@Test
	public void cropLandscapeSetsTheFramedPartAsWallpaper() throws Exception {
		Activity main = start();
		Activity[] setWallpaper = new Activity[1];
		Intent[] cropIntent = new Intent[1];
		CropImage crop = cropWallpaper(main, R.id.btnCropLandscape, setWallpaper, cropIntent);
		// The 640:470 frame starts at (0,30)-(1280,970); its top left corner goes to (320,265).
		drag(crop, 0, 30, 320, 265);
		crop.findViewById(R.id.btnCropSave).performClick();
		// Saving finishes the crop screen with OK and sets the wallpaper directly.
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

		// (320,265)-(1280,970) scaled to 640x470: the quadrants meet at (213,157)
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertEquals(640, wallpaper.getWidth());
		assertEquals(470, wallpaper.getHeight());
		// Each sample sits well inside one quadrant, on either side of (213,157).
		assertEquals(Color.RED, wallpaper.getPixel(100, 100));
		assertEquals(Color.GREEN, wallpaper.getPixel(400, 100));
		assertEquals(Color.BLUE, wallpaper.getPixel(100, 300));
		assertEquals(Color.YELLOW, wallpaper.getPixel(400, 300));

		// Returning OK makes the set-wallpaper screen finish only after further idling, so the
		// test waits for it.
		shadowOf(setWallpaper[0]).receiveResult(cropIntent[0], Activity.RESULT_OK, null);
		Host.idleUntil(setWallpaper[0]::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(setWallpaper[0]).getResultCode());
		assertFalse(cropDialogShowing());
	}

	@Test
	public void discardSetsNothing() throws Exception {
		Activity main = start();
		Activity[] setWallpaper = new Activity[1];
		Intent[] cropIntent = new Intent[1];
		CropImage crop = cropWallpaper(main, R.id.btnCropPortrait, setWallpaper, cropIntent);
		// Discard finishes with CANCELED and leaves no system wallpaper bitmap.
		crop.findViewById(R.id.btnCropDiscard).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		assertNull(shadowOf(WallpaperManager.getInstance(crop)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		shadowOf(setWallpaper[0]).receiveResult(cropIntent[0], Activity.RESULT_CANCELED, null);
		// A cancelled result finishes the set-wallpaper screen at once, with no idling.
		assertTrue(setWallpaper[0].isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setWallpaper[0]).getResultCode());
		assertFalse(cropDialogShowing());
	}

	@Test
	public void cropScaleFromTheResizeScreenSavesUnderTheTypedName() throws Exception {
		Activity main = start();
		main.findViewById(R.id.btnResize).performClick();
		Activity resize = Robolectric.buildActivity(ActivityResizeImage.class, started(main, StaticConfig.REQUEST_PROCESSIMAGE)).setup().get();
		// The forced wallpaper size is what makes the saved crop fit the 640x470 wallpaper.
		resize.findViewById(R.id.forceWallpaperSizeCheckBox).performClick();
		resize.findViewById(R.id.btnSaveImage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCropScale).performClick();
		Intent cropIntent = started(resize, 4);
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();

		// Free frame, the whole picture: its right edge goes to the middle, then it moves right by 320.
		drag(crop, 1280, 500, 640, 500);
		drag(crop, 300, 500, 620, 500);
		crop.findViewById(R.id.btnCropSave).performClick();
		// With the scale crop, saving first asks for a file name in a dialog.
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.inputNameEditText)).setText("cropped");
		name.findViewById(R.id.btnSave).performClick();
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

		// (320,0)-(960,1000) fitted to the 640x470 wallpaper: 300x470, the quadrants meet at (150,235)
		File saved = new File(ShadowToast.getTextOfLatestToast());
		assertEquals("cropped.png", saved.getName());
		Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(300, bitmap.getWidth());
		assertEquals(470, bitmap.getHeight());
		assertEquals(Color.RED, bitmap.getPixel(75, 100));
		assertEquals(Color.GREEN, bitmap.getPixel(225, 100));
		assertEquals(Color.BLUE, bitmap.getPixel(75, 350));
		assertEquals(Color.YELLOW, bitmap.getPixel(225, 350));

		// The resize screen passes the crop's OK on as its own result and finishes at once.
		shadowOf(resize).receiveResult(cropIntent, Activity.RESULT_OK, null);
		assertTrue(resize.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(resize).getResultCode());
	}
}
