package com.ixvinor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySetImageTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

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
		assertEquals("0 of 3", activity.getActionBar().getTitle());
		assertEquals("picture0.png", activity.getActionBar().getSubtitle());

		View image = activity.recyclerView.getChildAt(0).findViewById(R.id.attachment_imageview);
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

		activity.littleImageGallery.performItemClick(null, 2, 2);
		Host.idleUntil(() -> activity.recyclerSetImage.getCurrentPosition() == 2);
		assertEquals("2 of 3", activity.getActionBar().getTitle());
		assertEquals("picture2.png", activity.getActionBar().getSubtitle());
	}

	@Test
	public void neverAgainStopsTheOtherAppsDialog() throws Exception {
		start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		CheckBox neverAgain = dialog.findViewById(R.id.neverAgainCheckBoxScroll);
		neverAgain.performClick();
		assertTrue(neverAgain.isChecked());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(dialog.getContext()).getBoolean("goprodialog", true));
	}
}
