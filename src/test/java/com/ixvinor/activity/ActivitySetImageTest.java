/*
 * Robolectric tests of ActivitySetImage, all driven through Host. Each test starts the app over
 * three 40x30 pictures (red, green and blue) and waits until the pager shows one. They check
 * paging and showing or hiding the bars, that removing an earlier page keeps the current picture,
 * that the never-again box stores goprodialog as false, and that cancelling the resize screen
 * leaves the sizes sent with the next set-wallpaper start unchanged. NATIVE graphics lets
 * Host.pictures encode real PNGs.
 */
package com.ixvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.ActivityResizeImage;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySetImageTest {

	/**
	 * A new folder for each test, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void freshSettings() {
		// The program's settings are static and outlive each test's application
		StaticConfig.preferences = null;
	}

	private ActivitySetImage start() throws Exception {
		Host.mediaStore(Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN, Color.BLUE}, 40, 30));
		ActivitySetImage activity = Host.launch();
		Host.idleUntil(() -> activity.recyclerView.getChildCount() > 0);
		return activity;
	}

	@Test
	public void pagesThePicturesAndTogglesTheBars() throws Exception {
		ActivitySetImage activity = start();
		assertEquals(3, activity.recyclerSetImage.getItemCount());
		// The title is "<position + 1> of <count>"; the subtitle is the file name, and picture0
		// comes first because it has the newest date.
		assertEquals("1 of 3", activity.getActionBar().getTitle());
		assertEquals("picture0.png", activity.getActionBar().getSubtitle());

		View image = activity.recyclerView.getChildAt(0).findViewById(R.id.attachment_imageview);
		// The first click hides the action bar and the button and gallery strips; the second shows
		// them again, and they are checked only after Host.idle.
		image.performClick();
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.GONE, activity.scrollProcessButtons.getVisibility());
		assertEquals(View.GONE, activity.scrollImageActionButtons.getVisibility());
		assertEquals(View.GONE, activity.littleImageGallery.getVisibility());
		image.performClick();
		Host.idle();
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.scrollProcessButtons.getVisibility());
		assertEquals(View.VISIBLE, activity.littleImageGallery.getVisibility());

		// Picks the third thumbnail. The page change finishes later, so the test waits for the
		// position.
		activity.littleImageGallery.performItemClick(null, 2, 2);
		Host.idleUntil(() -> activity.recyclerSetImage.getCurrentPosition() == 2);
		assertEquals("3 of 3", activity.getActionBar().getTitle());
		assertEquals("picture2.png", activity.getActionBar().getSubtitle());
	}

	@Test
	public void aLaterPageKeepsItsPlaceWhenAnEarlierOneIsRemoved() throws Exception {
		ActivitySetImage activity = start();
		activity.littleImageGallery.performItemClick(null, 1, 1);
		Host.idleUntil(() -> activity.recyclerSetImage.getCurrentPosition() == 1);
		// Removing index 0 while at index 1 moves the current position to 0 and the title to "1 of
		// 2".
		activity.recyclerSetImage.remove(0);
		Host.idle();
		assertEquals("1 of 2", activity.getActionBar().getTitle());
		assertEquals(0, activity.recyclerSetImage.getCurrentPosition());
		activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attachment_imageview).performLongClick();
		// The long-click start carries the page's new position 0, not the 1 it had before the
		// removal.
		assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("position", -1));
	}

	@Test
	public void neverAgainStopsTheOtherAppsDialog() throws Exception {
		start();
		// The latest dialog is the one shown while the app starts.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CheckBox neverAgain = dialog.findViewById(R.id.neverAgainCheckBoxScroll);
		neverAgain.performClick();
		assertTrue(neverAgain.isChecked());
		// Runs posted work so that any queued preference write finishes before the value is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).getBoolean("goprodialog", true));
	}

	@Test
	public void aResizeVisitLeavesTheNextWallpapersSize() throws Exception {
		ActivitySetImage activity = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnww).performClick();
		// Captured after btnww is clicked and before the resize visit; these are the sizes the
		// set-wallpaper start must still carry.
		int[] sizes = {WallpaperUtil.origWPWidth, WallpaperUtil.origWPHeight, WallpaperUtil.androidWPWidth, WallpaperUtil.androidWPHeight};
		activity.findViewById(R.id.btnResize).performClick();
		ShadowActivity.IntentForResult resize = shadowOf(activity).getNextStartedActivityForResult();
		// The resize screen is built from a copy of the intent the activity started, as the system
		// would deliver it.
		Activity screen = Robolectric.buildActivity(ActivityResizeImage.class, new Intent(resize.intent)).setup().get();
		((SeekBar) screen.findViewById(R.id.seekbarImageResize)).setProgress(50);
		screen.findViewById(R.id.btnCancel).performClick();
		// Delivers the cancel result back to the activity, as returning from the screen would.
		shadowOf(activity).receiveResult(resize.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

		activity.findViewById(R.id.btnSetWallpaper).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnScale).performClick();
		Intent set = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Compared as "WxH" strings so that a failure shows both numbers together.
		assertEquals(sizes[0] + "x" + sizes[1], set.getIntExtra("origWPWidth", 0) + "x" + set.getIntExtra("origWPHeight", 0));
		assertEquals(sizes[2] + "x" + sizes[3], set.getIntExtra("androidWPWidth", 0) + "x" + set.getIntExtra("androidWPHeight", 0));
	}
}
