/*
 * Place the home-screen widget through the shadow AppWidgetManager, tap its next and previous
 * buttons, and read the system wallpaper's centre pixel to tell which picture became the
 * wallpaper. Before each test, the statics for settings, cache path and current position are
 * cleared as in a freshly started process, so one test's walk does not carry into another. The
 * default folder comes from the "listDirs" preference, read on each tap.
 */
package com.ixvinor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.receiver.MainBroadcastReceiver;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperWidgetProviderTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private View widget;

	@Before
	public void placeWidget() {
		// A fresh process: storage mounted when the app started, no settings loaded yet.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		ApplicationExt.setExternalStorage(app);
		// Cleared so each tap loads settings and the cache path afresh instead of reusing a
		// previous test's values.
		StaticConfig.preferences = null;
		StaticConfig.cachePath = null;
		WallpaperUtil.currentPosition = 0;
		Host.homeApp();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget view is built from the real layout, so clicks go through the provider's
		// pending intents.
		widget = widgets.getViewFor(widgets.createWidget(WallpaperWidgetProvider.class, R.layout.widget_layout));
	}

	private int tap(int button) {
		widget.findViewById(button).performClick();
		Host.idle();
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// 0 means no wallpaper was set; it matches none of the test colours.
		return wallpaper == null ? 0 : wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2);
	}

	@Test
	public void nextAndPreviousWalkTheDefaultFolder() throws Exception {
		File folder = Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN, Color.BLUE}, 40, 30);
		// A folder inside it is not part of it; its picture is the oldest.
		Host.pictures(new File(folder, "Old"), new int[] {Color.YELLOW}, 40, 30)
				.listFiles()[0].setLastModified(1_600_000_000_000L);
		Host.mediaStore(folder);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listDirs", folder.getAbsolutePath()).commit();

		// The position starts at 0 (red), so the first Next gives green.
		assertEquals(Color.GREEN, tap(R.id.buttonNextWallpaper));
		// A manifest receiver gets only broadcasts addressed to it.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(MainBroadcastReceiver.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
		assertEquals(Color.BLUE, tap(R.id.buttonNextWallpaper));
		// Past the third picture Next wraps to red, and Previous from red wraps back to blue, then
		// to green.
		assertEquals(Color.RED, tap(R.id.buttonNextWallpaper));
		assertEquals(Color.BLUE, tap(R.id.buttonPreviousWallpaper));
		assertEquals(Color.GREEN, tap(R.id.buttonPreviousWallpaper));

		// "All-Images", the list's only preset value, walks every picture.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("listDirs", "All-Images").commit();
		// The position carries over from the folder walk at green: the next tap gives blue and the
		// one after reaches yellow, the subfolder's picture.
		assertEquals(Color.BLUE, tap(R.id.buttonNextWallpaper));
		assertEquals(Color.YELLOW, tap(R.id.buttonNextWallpaper));
	}

	@Test
	public void withoutDefaultFolderOnlyToasts() throws Exception {
		Host.mediaStore(Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED}, 40, 30));

		// Without a default folder no wallpaper is ever set, so both taps read 0.
		assertEquals(0, tap(R.id.buttonNextWallpaper));
		assertEquals("Default dir not set", ShadowToast.getTextOfLatestToast());
		assertEquals(0, tap(R.id.buttonPreviousWallpaper));
		assertEquals("Default dir not set", ShadowToast.getTextOfLatestToast());
	}
}
