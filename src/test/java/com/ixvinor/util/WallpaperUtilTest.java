/*
 * Drives the set-wallpaper flow end to end under Robolectric. start launches the main screen over
 * a red and a green picture, closes the start-up dialog if one appeared, and records the display
 * size as w and h. choose opens the set-wallpaper dialog and presses a type button. open builds
 * the activity the caller started for a result after pausing the caller, and back waits for that
 * activity to finish, delivers its result and resumes the caller. The tests read the bitmap given
 * to the shadow wallpaper manager, or the file handed to a lock-screen activity, then check its
 * size and pixels, the history, and the fix and reset menu items.
 */
package com.ixvinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.wallpaperwizardrii.R;
import com.rarepebble.colorpicker.ColorPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Display size in pixels, set by start; most expected wallpapers are 2·w wide and h high.
	 */
	private int w;
	private int h;

	@Before
	@After
	public void freshSettings() {
		// The program's settings are static and outlive each test's application
		StaticConfig.preferences = null;
		// cachePath and the background colour are reset with the preferences so that no test
		// builds a wallpaper from another's settings; black is the background the tests expect in
		// uncovered areas.
		StaticConfig.cachePath = null;
		StaticConfig.backGroundColor = Color.BLACK;
	}

	/** The main screen over a red and a green picture of the given size */
	private ActivitySetImage start(int width, int height, Intent extras) throws Exception {
		Host.mediaStore(Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN}, width, height));
		ActivitySetImage main = Host.launch(extras);
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		// The other-apps dialog of the start, closed with its button as a user would
		Dialog others = ShadowDialog.getLatestDialog();
		// The button is pressed only when a dialog is showing after start.
		if (others != null) {
			others.findViewById(R.id.btnww).performClick();
		}
		DisplayMetrics display = main.getResources().getDisplayMetrics();
		w = display.widthPixels;
		h = display.heightPixels;
		return main;
	}

	/** Opens the set-wallpaper dialog for the picture on screen and clicks the given button */
	private Dialog choose(ActivitySetImage main, int button) {
		main.findViewById(R.id.btnSetWallpaper).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		return dialog;
	}

	/** Starts the screen that from asked for, as Android does */
	private Activity open(Activity from) throws Exception {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(started);
		// The caller is paused first, as Android would do before the new screen appears, so that
		// its resume in back follows the result in the usual order.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
		// The class comes from the started intent, so the same helper opens the setter or the
		// exact screen.
		Activity screen = Robolectric.buildActivity(Class.forName(started.intent.getComponent().getClassName())
				.asSubclass(Activity.class), started.intent).setup().get();
		Host.idle();
		return screen;
	}

	/** Waits until screen finishes and hands its result back to from; returns the result code */
	private int back(Activity screen, Activity from) {
		// The screen finishes by itself once its work is done, and this wait runs the looper until
		// it does.
		Host.idleUntil(screen::isFinishing);
		assertTrue(screen.isFinishing());
		int code = shadowOf(screen).getResultCode();
		// The result is delivered with the screen's own intent, which carries the request code
		// that from used.
		shadowOf(from).receiveResult(screen.getIntent(), code, shadowOf(screen).getResultIntent());
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
		Host.idle();
		return code;
	}

	/** Sets the picture on screen with the dialog button of a type that ActivitySetWallpaper applies */
	private void set(ActivitySetImage main, int button) throws Exception {
		choose(main, button);
		// The dialog starts the setter, which must report RESULT_OK for these types.
		assertEquals(Activity.RESULT_OK, back(open(main), main));
	}

	private Bitmap wallpaper(Activity activity) {
		// FLAG_SYSTEM reads the home-screen wallpaper; null means none was set.
		return shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	private void showPicture(ActivitySetImage main, int position) {
		main.littleImageGallery.performItemClick(null, position, position);
		Host.idleUntil(() -> main.recyclerSetImage.getCurrentPosition() == position);
	}

	@Test
	public void scaleAndStretchFillTheWallpaperAsTheirTypesSay() throws Exception {
		ActivitySetImage main = start(40, 30, new Intent());

		// Scale: the picture at display height, centred on a wallpaper twice the display wide
		set(main, R.id.btnScale);
		// At display height the 40x30 picture is h·40/30 wide and centred at x = w, so its left
		// edge is w − scaledWidth/2; the checks sit two pixels inside that edge, which is red, and
		// two outside, which is black.
		Bitmap scaled = wallpaper(main);
		assertEquals(2 * w, scaled.getWidth());
		assertEquals(h, scaled.getHeight());
		int scaledWidth = h * 40 / 30;
		assertEquals(Color.RED, scaled.getPixel(w, h / 2));
		assertEquals(Color.RED, scaled.getPixel(w - scaledWidth / 2 + 2, 0));
		assertEquals(Color.BLACK, scaled.getPixel(w - scaledWidth / 2 - 2, h / 2));

		// Stretch landscape: the whole wallpaper
		showPicture(main, 1);
		set(main, R.id.btnStretchLandscape);
		Bitmap landscape = wallpaper(main);
		assertEquals(2 * w, landscape.getWidth());
		assertEquals(Color.GREEN, landscape.getPixel(1, 1));
		assertEquals(Color.GREEN, landscape.getPixel(2 * w - 2, h - 2));

		// Stretch portrait: one display in the middle of the wallpaper
		set(main, R.id.btnStretchPortrait);
		Bitmap portrait = wallpaper(main);
		assertEquals(2 * w, portrait.getWidth());
		// Portrait fills from w/2 to 3w/2: pixels just inside those edges are green and pixels
		// just outside are black.
		assertEquals(Color.GREEN, portrait.getPixel(w / 2 + 1, 1));
		assertEquals(Color.GREEN, portrait.getPixel(w * 3 / 2 - 2, h - 2));
		assertEquals(Color.BLACK, portrait.getPixel(w / 2 - 2, h / 2));
		assertEquals(Color.BLACK, portrait.getPixel(w * 3 / 2 + 1, h / 2));
	}

	@Test
	public void stretchOfAPictureThatCannotBeDecodedSetsNoWallpaper() throws Exception {
		ActivitySetImage main = start(40, 30, new Intent());
		// The cached entry points at the file on disk, which is overwritten with three bytes that
		// do not decode.
		File picture = new File(ImageCache.getInstance().getAllImageArrayList().get(0).getImageUri().getPath());
		Files.write(picture.toPath(), new byte[] {1, 2, 3});

		choose(main, R.id.btnStretchLandscape);
		// Both stretch setters cancel on the undecodable file, and no wallpaper is set.
		assertEquals(Activity.RESULT_CANCELED, back(open(main), main));
		choose(main, R.id.btnStretchPortrait);
		assertEquals(Activity.RESULT_CANCELED, back(open(main), main));
		assertNull(wallpaper(main));
	}

	@Test
	public void exactSetsThePictureAtTheSizeItsScreenShows() throws Exception {
		ActivitySetImage main = start(800, 100, new Intent());

		// Untouched, the screen shows the picture at its own size, wider than the wallpaper: it
		// keeps its width and sits in the middle of the wallpaper's height.
		choose(main, R.id.btnExact);
		// The exact screen starts the setter itself when set is pressed, so the result makes two
		// hops: setter to exact, then exact to main.
		Activity exact = open(main);
		exact.findViewById(R.id.button_set).performClick();
		assertEquals(Activity.RESULT_OK, back(open(exact), exact));
		assertEquals(Activity.RESULT_OK, back(exact, main));
		Bitmap wide = wallpaper(main);
		assertEquals(800, wide.getWidth());
		assertEquals(h, wide.getHeight());
		// The 100-pixel height is centred on h/2, so its edges are at h/2 ± 50; the checks sit two
		// rows inside each edge (red) and two rows outside (black).
		assertEquals(Color.BLACK, wide.getPixel(400, h / 2 - 52));
		assertEquals(Color.RED, wide.getPixel(1, h / 2 - 48));
		assertEquals(Color.RED, wide.getPixel(798, h / 2 + 48));
		assertEquals(Color.BLACK, wide.getPixel(400, h / 2 + 52));

		// The slider shrinks the picture on screen, and the wallpaper takes that size
		choose(main, R.id.btnExact);
		exact = open(main);
		((SeekBar) exact.findViewById(R.id.seekbar_scale)).setProgress(5);
		Host.idle();
		// shown is the height drawn on screen after the slider; at 5 percent it is at most 5
		// percent of h.
		int shown = exact.findViewById(R.id.img_wallpaper).getHeight();
		assertTrue(shown <= h * 5 / 100);
		exact.findViewById(R.id.button_set).performClick();
		assertEquals(Activity.RESULT_OK, back(open(exact), exact));
		assertEquals(Activity.RESULT_OK, back(exact, main));
		Bitmap small = wallpaper(main);
		assertEquals(2 * w, small.getWidth());
		assertEquals(Color.RED, small.getPixel(w, h / 2));
		// The shrunk picture keeps its 8:1 ratio, so it is 8·shown wide with its left edge at w −
		// 4·shown; the checks sit two pixels to each side of that edge and of the top edge at h/2
		// − shown/2.
		assertEquals(Color.RED, small.getPixel(w - shown * 4 + 2, h / 2 - shown / 2 + 1));
		assertEquals(Color.BLACK, small.getPixel(w - shown * 4 - 2, h / 2));
		assertEquals(Color.BLACK, small.getPixel(w, h / 2 - shown / 2 - 2));
	}

	@Test
	public void solidColourIsTheColourPicked() throws Exception {
		ActivitySetImage main = start(40, 30, new Intent());
		choose(main, R.id.btnSolidColor);
		Host.idle();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ColorPickerView view = find(picker.getWindow().getDecorView(), ColorPickerView.class);
		// The top left of the square: white
		float top = 8 * main.getResources().getDisplayMetrics().density;
		// top is 8 dp in pixels; a down and an up at (0, top) pick the top-left colour of the
		// square.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, top, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, top, 0));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();

		// After the picker's OK the setter is started and fills the whole 2·w by h wallpaper with
		// the picked colour.
		assertEquals(Activity.RESULT_OK, back(open(main), main));
		Bitmap solid = wallpaper(main);
		assertEquals(2 * w, solid.getWidth());
		assertEquals(h, solid.getHeight());
		assertEquals(Color.WHITE, solid.getPixel(0, 0));
		assertEquals(Color.WHITE, solid.getPixel(w, h / 2));
		assertEquals(Color.WHITE, solid.getPixel(2 * w - 1, h - 1));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search of the view tree, returning the first view of the type, or null when
		// none matches.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void lockScreenModeHandsADisplaySizedPictureToTheLockScreen() throws Exception {
		// A device with the lock-screen setter that the program hands its pictures to
		ComponentName lockScreen = new ComponentName("com.sec.android.gallery3d", StaticConfig.GALLERY3D);
		// Registered so that an image-typed intent with GALLERY3D_ACTION in the default category
		// resolves to the added activity.
		IntentFilter filter = new IntentFilter(StaticConfig.GALLERY3D_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("image/*");
		// The LOCKSCREEN extra starts the main screen in lock-screen mode.
		ActivitySetImage main = start(40, 30, new Intent().putExtra(StaticConfig.LOCKSCREEN, true));
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(lockScreen);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(lockScreen, filter);

		Dialog dialog = choose(main, R.id.btnScale);
		// In lock-screen mode the landscape stretch and crop buttons are hidden.
		assertEquals(View.GONE, dialog.findViewById(R.id.btnStretchLandscape).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btnCropLandscape).getVisibility());
		Activity set = open(main);
		assertEquals(Activity.RESULT_OK, back(set, main));
		// The setter hands over a file of exactly display size, w by h, with the picture centred
		// and black above it.
		Bitmap scaled = handedToLockScreen(set);
		assertEquals(Color.RED, scaled.getPixel(w / 2, h / 2));
		assertEquals(Color.BLACK, scaled.getPixel(w / 2, 10));

		// Still the lock screen after a set, now through the exact screen
		choose(main, R.id.btnExact);
		// Lock-screen mode survives the first set, and the exact screen also hands the picture
		// over instead of setting the wallpaper.
		Activity exact = open(main);
		exact.findViewById(R.id.button_set).performClick();
		set = open(exact);
		assertEquals(Activity.RESULT_OK, back(set, exact));
		assertEquals(Activity.RESULT_OK, back(exact, main));
		Bitmap exactly = handedToLockScreen(set);
		assertEquals(Color.RED, exactly.getPixel(w / 2, h / 2));
		assertEquals(Color.BLACK, exactly.getPixel(1, 1));

		// Neither path changed the system wallpaper.
		assertNull(wallpaper(main));
	}

	private Bitmap handedToLockScreen(Activity set) {
		// The setter starts the lock-screen activity itself; the data URI is a file path that is
		// decoded here.
		Intent handed = shadowOf(set).getNextStartedActivity();
		assertEquals(StaticConfig.GALLERY3D_ACTION, handed.getAction());
		Bitmap picture = BitmapFactory.decodeFile(handed.getData().getPath());
		assertEquals(w, picture.getWidth());
		assertEquals(h, picture.getHeight());
		return picture;
	}

	@Test
	public void historyKeepsTheNewestSetsUpToItsCount() throws Exception {
		// History is turned on with a count of 1 before launch, so the main screen reads these
		// values at start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(StaticConfig.WALLPAPER_HISTORY, true).putInt(StaticConfig.WALLPAPER_HISTORY_COUNT, 1).commit();
		ActivitySetImage main = start(40, 30, new Intent());
		// A table object over the write helper, used here only to read the history rows.
		WallpaperHistoryTable history = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
		set(main, R.id.btnScale);
		showPicture(main, 1);
		set(main, R.id.btnStretchPortrait);

		// The green picture's URI string is what the history stores as the file name.
		String green = ImageCache.getInstance().getAllImageArrayList().get(1).getImageUri().toString();
		// The history row appears after the set returns, so the test waits until the only row is
		// the newest set; the older red row was dropped to keep the count at 1.
		Host.idleUntil(() -> history.count() == 1 && green.equals(history.getAllRecords().get(0).getFilename()));
		List<WallpaperHistoryRecord> records = history.getAllRecords();
		assertEquals(1, records.size());
		assertEquals(green, records.get(0).getFilename());
		// The row records the wallpaper type by its display name.
		assertEquals("Stretch Portrait", records.get(0).getWallpaperType());
	}

	@Test
	public void fixReappliesTheWallpaperSetAndResetTheOneBefore() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(StaticConfig.WALLPAPER_HISTORY, true).commit();
		ActivitySetImage main = start(40, 30, new Intent());
		// With no history, reset shows a toast and leaves the screen open.
		shadowOf(main).clickMenuItem(R.id.menuResetWallpaper);
		assertEquals(main.getString(R.string.noImageToReset), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		set(main, R.id.btnStretchLandscape);
		showPicture(main, 1);
		set(main, R.id.btnStretchLandscape);
		// After two sets a copy of the current wallpaper is kept under cachePath, which
		// menuFixWallpaper relies on.
		assertTrue(new File(StaticConfig.cachePath, "WallpaperWizardrii/current_wallpaper.png").isFile());
		// A 1x1 bitmap stands for a wallpaper changed outside the program, which menuFixWallpaper
		// must replace.
		WallpaperManager.getInstance(main).setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

		// menuFixWallpaper reapplies the last set, the green picture, and finishes the main
		// screen.
		shadowOf(main).clickMenuItem(R.id.menuFixWallpaper);
		assertEquals(Color.GREEN, wallpaper(main).getPixel(w, h / 2));
		assertTrue(main.isFinishing());

		// Reset goes back to the wallpaper set before the last one, the red picture.
		shadowOf(main).clickMenuItem(R.id.menuResetWallpaper);
		assertEquals(Color.RED, wallpaper(main).getPixel(w, h / 2));
	}
}
