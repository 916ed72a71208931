/*
 * Call the older utility classes, adapters, broadcast receivers and widget provider the way their
 * screens did, and check files written, wallpapers set, services started and thumbnails shown.
 * activity() builds a host whose onCreateDialog always returns a dialog, and fills the static
 * plugin fields the wallpaper helpers read. rebound() pauses AsyncTask work so a stale decode can
 * finish after its cell has been reused. Tests share static fields, so each sets the ones it uses
 * first.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;

import com.ixvinor.Host;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.platform.ApplicationExt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Function;

/** The other versions' utilities, adapters, receivers and widget, called as their screens did */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionsUtilTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** The progress dialogs that the utilities show and dismiss by id */
	public static class DialogActivity extends Activity {
		/**
		 * Any id gets a plain Dialog, so showing and dismissing by id works whatever ids the
		 * utilities pass.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			return new Dialog(this);
		}
	}

	private DialogActivity activity() {
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class).setup().get();
		Display display = activity.getWindowManager().getDefaultDisplay();
		PluginMainView.pluginRes = activity.getResources();
		PluginMainView.iv = new ImageView(activity);
		// The original wallpaper is twice the display width, as a scrolling wallpaper would be,
		// and one display high.
		PluginWallpaperUtil.origWPWidth = display.getWidth() * 2;
		PluginWallpaperUtil.origWPHeight = display.getHeight();
		return activity;
	}

	private static void choose(AlertDialog dialog, int item) {
		// The dialog must be showing before its shadow can click a list item.
		dialog.show();
		shadowOf(dialog).clickOnItem(item);
	}

	@Test
	public void pluginNoScrollWallpaperHasTheDisplayWidth() {
		DialogActivity activity = activity();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WallpaperManager manager = WallpaperManager.getInstance(activity);
		choose(PluginWallpaperUtil.createSetWallpaperDialog(activity, manager, display, R.drawable.icon), 1);
		Host.idleUntil(() -> shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		// Item 1 gives a wallpaper as wide as the display rather than the doubled original width.
		assertEquals(display.getWidth(), shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
	}

	@Test
	public void cropInputAndLastWallpaperAreSaved() throws Exception {
		DialogActivity activity = activity();
		WallpaperManager manager = WallpaperManager.getInstance(activity);
		File input = activity.getFileStreamPath(StaticConfig.WALLPAPER_INPUT);
		choose(PluginWallpaperUtil.createSetWallpaperDialog(activity, manager,
				activity.getWindowManager().getDefaultDisplay(), R.drawable.icon), 3);
		Host.idleUntil(input::exists);
		// The input file is deleted so the next check proves the second dialog wrote it again.
		assertTrue(input.delete());
		File picture = new File(Host.pictures(temp.newFolder(), new int[] {Color.RED}, 40, 30), "picture0.png");
		choose(WallpaperUtil.createSetWallpaperDialog(activity, Uri.fromFile(picture)), 3);
		Host.idleUntil(input::exists);
		assertTrue(input.exists());
		File last = activity.getFileStreamPath(StaticConfig.REBOOT_WALLPAPER);
		// Saving a wallpaper also writes the file kept for setting it again after a reboot.
		ImageUtil.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), manager, activity);
		Host.idleUntil(last::exists);
		assertTrue(last.exists());
	}

	@Test
	public void superimposedImageIsCentredOnEachAxis() {
		Bitmap wide = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		Bitmap tall = Bitmap.createBitmap(2, 4, Bitmap.Config.ARGB_8888);
		tall.eraseColor(Color.BLUE);
		Bitmap out = ImageUtil.superimposeImages(wide, tall);
		// Blue is 2 wide, so centred across 4 columns it starts at x = (4 - 2) / 2 = 1. Row 3 lies
		// below the 2-row red band when that band is centred on the 4-row tall image, so pixel
		// (1,3) shows blue.
		assertEquals(Color.BLUE, out.getPixel(1, 3));
	}

	@Test(expected = FileNotFoundException.class)
	public void editOfAMissingFileThrowsFileNotFound() throws Exception {
		Image image = new Image();
		image.setImageUri(Uri.fromFile(new File(temp.getRoot(), "missing.png")));
		// Editing reads the image file, so a URI to a missing file ends in FileNotFoundException.
		image.invert(200, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void bootStartsTheNoScrollService() {
		Application app = RuntimeEnvironment.getApplication();
		new broadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The older receiver answers boot by starting the no-scroll service with this action.
		assertEquals("com.ixvinor.wallpaperwizardrii.NoScrollService", shadowOf(app).getNextStartedService().getAction());
		// A fresh process, storage mounted, and a home app with no stored wallpaper size yet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplicationExt.setExternalStorage(app);
		Host.homeApp();
		new MainBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals("com.ixvinor.wallpaperwizardrii.action.NOSCROLLSERVICE", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void widgetEnablesItsOwnComponent() {
		Application app = RuntimeEnvironment.getApplication();
		new WallpaperWidgetProvider().onEnabled(app);
		// onEnabled turns on the provider's own component in the package manager.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(app, WallpaperWidgetProvider.class)));
	}

	/** Binds a cell to item 0 (decode pending), rebinds it to item 1 (thumbnail cached), lets the decode end */
	private static Bitmap rebound(Adapter adapter, Function<View, ImageView> image) {
		PausedExecutorService executor = new PausedExecutorService();
		// Pending AsyncTask work is held until runAll, so the item 0 decode is still running when
		// its cell is bound to item 1.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		View cell = adapter.getView(0, null, null);
		adapter.getView(1, cell, null);
		executor.runAll();
		// The finished decode posts to the main thread; idling runs that post before the image is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Drawable drawable = image.apply(cell).getDrawable();
		// Null stands for no bitmap shown, so any non-bitmap drawable fails the check.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	@Test
	public void recycledCellKeepsTheCachedThumbnailOfItsNewItem() throws Exception {
		DialogActivity activity = activity();
		File folder = Host.pictures(temp.newFolder(), new int[] {Color.GREEN}, 40, 30);
		Image pending = new Image();
		pending.setImageUri(Uri.fromFile(new File(folder, "missing.png")));
		Image cached = new Image();
		cached.setImageUri(Uri.fromFile(new File(folder, "picture0.png")));
		// Loading item 1's thumbnail first makes the adapter find it already cached when the cell
		// is rebound.
		Bitmap thumbnail = cached.getSoftReferenceThumbnail(200, Bitmap.Config.RGB_565);
		ArrayList<Image> images = new ArrayList<>(Arrays.asList(pending, cached));
		// GalleryImageAdapter reads its items from this static list, not from a constructor
		// argument.
		GalleryActivity.imageList = images;
		assertEquals(thumbnail, rebound(new GalleryImageAdapter(activity), cell -> (ImageView) cell));
		assertEquals(thumbnail, rebound(new LittleImageGalleryAdapter(activity, images), cell -> (ImageView) cell));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ApplicationExt.setExternalStorage(activity.getApplication());
		WallpaperHistoryRecord noThumbnail = new WallpaperHistoryRecord();
		noThumbnail.setFilename("/a.png");
		WallpaperHistoryRecord withThumbnail = new WallpaperHistoryRecord();
		withThumbnail.setFilename("/b.png");
		// Only the second record has a thumbnail, stored as bytes. The expected bitmap is what
		// that record itself gives back from those bytes.
		withThumbnail.setWallpaperThumb(WallpaperHistoryRecord.getBitmapAsByteArray(thumbnail));
		HistoryArrayAdapter history = new HistoryArrayAdapter(activity, Arrays.asList(noThumbnail, withThumbnail));
		assertEquals(withThumbnail.getSoftReferenceThumbnail(null),
				rebound(history, row -> (ImageView) row.findViewById(R.id.historyrowImageView)));
	}
}
