/*
 * Exercise screens and static helpers of older screen classes by building them directly with
 * Robolectric. Those classes share state through static fields such as picture lists, page counts,
 * buttons and a thumbnail cache. Each test therefore sets every static it relies on before
 * building an activity, and may leave them changed for later tests. The @Before step mounts
 * external storage, makes a plain activity to serve as context and computes the thumbnail width
 * these screens expect.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.ixvinor.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Screens of the other versions, which no route of the program reaches, started directly */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherVersionsScreensTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private Activity activity;

	@Before
	public void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// A bare Activity is enough context for the static helpers called below.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the thumbnail size, as the old main screens set it at start
		ImageUtil.getGridViewImageViewWidth(activity);
	}

	private Uri picture(File dir, int index) {
		// Only the URI is built; the file exists only where Host.pictures wrote picture<i>.png
		// into the same folder.
		return Uri.fromFile(new File(dir, "picture" + index + ".png"));
	}

	@Test
	public void highDefOffSizesImagesToTheWallpaperWidth() {
		// With highDef off, the stored list size of 1280 gives way to the original wallpaper
		// width: 960 is expected, not 1280.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("highDef", false)
				.putString("listImageSize", "1280").commit();
		com.ixvinor.util.WallpaperUtil.origWPWidth = 960;
		// getPrefs reads the preferences into the static StaticConfig.imageSize checked next.
		AppPreferences.getPrefs(app);
		assertEquals(960, com.ixvinor.util.StaticConfig.imageSize);
	}

	@Test
	public void rotateWithoutPicturesShowsAToast() throws Exception {
		File empty = temp.newFolder("empty");
		// A URI into an empty folder yields an empty list, so rotate has nothing to return and
		// toasts instead.
		DirMainView.pictureUris = DirMainView.getImageList(activity, picture(empty, 0));
		assertNull(DirMainView.rotate(0, activity));
		assertEquals("No Images", ShadowToast.getTextOfLatestToast());

		File notes = temp.newFolder("notes");
		new File(notes, "notes.txt").createNewFile();
		// A folder holding only a text file also gives no pictures. No toast is checked here
		// because the earlier one would still be the latest.
		DirMainView.pictureUris = DirMainView.getImageList(activity, Uri.fromFile(new File(notes, "notes.txt")));
		assertNull(DirMainView.rotate(0, activity));

		MainView.setImageList(new ArrayList<Uri>());
		assertNull(MainView.rotate(0, activity));
		assertEquals("No Images", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resizeCancelledAfterAnEarlierShareIsCancelled() throws Exception {
		File pictures = Host.pictures(temp.newFolder("pictures"), new int[] {Color.RED}, 40, 30);
		// The extras give an 80x60 wallpaper for a 40x30 picture and a cache path under the
		// temporary folder.
		Intent intent = new Intent().setData(picture(pictures, 0)).putExtra("origWPWidth", 80)
				.putExtra("origWPHeight", 60).putExtra("androidWPWidth", 80).putExtra("displayWPWidth", 40)
				.putExtra("displayWPHeight", 60).putExtra("cachePath", temp.getRoot().getPath());
		ResizeImageActivity shared = Robolectric.buildActivity(ResizeImageActivity.class, intent).setup().get();
		shared.findViewById(R.id.btnShareImage).performClick();
		shared.findViewById(R.id.btnCancel).performClick();
		// Sharing before cancelling turns the cancel into OK.
		assertEquals(Activity.RESULT_OK, shadowOf(shared).getResultCode());

		// A fresh screen with the same intent must not inherit that, so a plain cancel gives
		// CANCELED.
		ResizeImageActivity cancelled = Robolectric.buildActivity(ResizeImageActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.btnCancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	@Test
	public void pageListLeftWithBackAfterAnEarlierPickReturnsNoChoice() {
		MainView.pictureUris = new ArrayList<>();
		for (int i = 0; i < 60; i++) {
			MainView.pictureUris.add(picture(temp.getRoot(), i));
		}
		// 60 URIs spread over 2 grid pages; the list screen reads both counts from these statics.
		MainView.numberUris = 60;
		GridViewImageAdapter.totalGridViews = 2;
		LVofGVActivity picked = Robolectric.buildActivity(LVofGVActivity.class).setup().get();
		((ListView) picked.findViewById(R.id.main_lvofgv)).performItemClick(null, 1, 1);
		Host.idleUntil(picked::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picked).getResultCode());

		LVofGVActivity left = Robolectric.buildActivity(LVofGVActivity.class).setup().get();
		// Leaving without a pick must give CANCELED even though an earlier screen returned OK.
		left.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());
	}

	@Test
	public void pluginWithoutPicturesStillHasItsButtons() {
		Intent intent = new Intent("com.ixvinor.wallpaperwizardrii.action.SET_WALLPAPER")
				.putExtra("intResIDs", new int[0]).putExtra("packageName", app.getPackageName());
		Robolectric.buildActivity(PluginImageViewerActivity.class, intent).setup();
		// btnNext is a static set when the screen is created, so the button works even with no
		// pictures and only toasts.
		PluginMainView.btnNext.performClick();
		assertEquals("No Images", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onePageGridAfterALaterPageOfALongerListLoadsItsThumbnails() throws Exception {
		GridViewImageAdapter.imageList = new ArrayList<>();
		// 100 URIs of files that do not exist make three grid pages; the two Next clicks reach the
		// last of them.
		for (int i = 0; i < 100; i++) {
			GridViewImageAdapter.imageList.add(picture(temp.getRoot(), i));
		}
		GridViewActivity longer = Robolectric.buildActivity(GridViewActivity.class).setup().get();
		Host.idleUntil(() -> GridViewImageAdapter.totalGridViews == 3);
		longer.findViewById(R.id.btnGVNext).performClick();
		longer.findViewById(R.id.btnGVNext).performClick();
		Host.idle();
		longer.finish();

		File pictures = Host.pictures(temp.newFolder("pictures"), new int[] {Color.RED, Color.GREEN}, 40, 30);
		// A two-picture list opens a one-page grid in a fresh screen. Cache key "1" must then hold
		// the second picture's green thumbnail, not a page offset left over from the longer list.
		GridViewImageAdapter.imageList = new ArrayList<>(Arrays.asList(picture(pictures, 0), picture(pictures, 1)));
		Robolectric.buildActivity(GridViewActivity.class).setup();
		Host.idleUntil(() -> GridViewImageAdapter.cacher.get("1") != null);
		assertEquals(Color.GREEN, GridViewImageAdapter.cacher.get("1").getPixel(0, 0));
	}
}
