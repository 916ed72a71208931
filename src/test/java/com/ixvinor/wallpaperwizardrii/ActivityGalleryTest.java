/*
 * Exercises the gallery of one folder. openGallery writes three pictures and pads two of them with
 * trailing bytes so their file sizes differ. It then launches the main screen and starts the
 * gallery from the long-press request that the main screen records. Tests click numbered menu
 * items and grid cells, read the adapter's order through names, and send the gallery's result back
 * to the main screen by hand where the pick matters. openGallery must run first, as it fills
 * folder, main, request, controller and grid.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.adapter.AdapterGalleryImage;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.StaticConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The gallery of a folder, opened by a long press on the main screen's picture */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGalleryTest {

	/**
	 * A fresh folder per test, so renames and deletes do not reach the next test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File folder;
	private ActivitySetImage main;
	/**
	 * The main screen's request for the gallery; its intent is needed to deliver the gallery's
	 * result back.
	 */
	private ShadowActivity.IntentForResult request;
	private ActivityController<ActivityGallery> controller;
	private GridView grid;

	/**
	 * Three pictures, newest first by name, of sizes middle, largest, smallest; the main screen
	 * over them and the gallery that a long press on its picture opens
	 */
	private ActivityGallery openGallery() throws Exception {
		// Three 40x30 pictures named picture0 to picture2; picture0 then gets 100 and picture1 200
		// extra bytes, making picture1 the largest, picture0 the middle one and picture2 the
		// smallest.
		folder = Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN, Color.BLUE}, 40, 30);
		grow("picture0.png", 100);
		grow("picture1.png", 200);
		Host.mediaStore(folder);
		main = Host.launch();
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		// A long press on the main screen's first picture is what starts the gallery for a result.
		main.recyclerView.getChildAt(0).findViewById(R.id.attachment_imageview).performLongClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		// The request code must be REQUEST_GALLERYVIEW so that the gallery's result takes that
		// path on the main screen.
		assertEquals(StaticConfig.REQUEST_GALLERYVIEW, request.requestCode);
		controller = Robolectric.buildActivity(ActivityGallery.class, new Intent(request.intent)).setup();
		grid = controller.get().findViewById(R.id.ivGridView);
		// Three grid cells mean the folder is fully loaded.
		Host.idleUntil(() -> grid.getChildCount() == 3);
		return controller.get();
	}

	/** Appends bytes after the picture's end, which decoders ignore; keeps its date */
	private void grow(String name, int bytes) throws Exception {
		File file = new File(folder, name);
		// The date is read before writing because appending changes the modification time, which
		// would upset the date orders.
		long date = file.lastModified();
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(new byte[bytes]);
		}
		file.setLastModified(date);
	}

	/** File names in the grid's order */
	private List<String> names() {
		List<String> names = new ArrayList<>();
		// Reads the adapter rather than the views, so every item counts even if its cell is not
		// laid out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.add(((AdapterGalleryImage) grid.getAdapter()).getItem(i).getFilename());
		}
		return names;
	}

	@Test
	public void showsTheFolderOnceAfterAResumeAndReturnsThePickOfTheSortedList() throws Exception {
		ActivityGallery gallery = openGallery();
		// The first order is by name, picture0 first.
		assertEquals(Arrays.asList("picture0.png", "picture1.png", "picture2.png"), names());
		// A full stop and resume must not load the folder a second time: the same three names come
		// back with no duplicates.
		controller.pause().stop().restart().start().resume();
		Host.idle();
		assertEquals(Arrays.asList("picture0.png", "picture1.png", "picture2.png"), names());

		// Item 11 reverses the order, putting picture0 in cell 2; clicking that cell makes the
		// main screen show 3 of 3 with that name.
		shadowOf(gallery).clickMenuItem(11);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(main).receiveResult(request.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		Host.idleUntil(() -> "3 of 3".equals(main.getActionBar().getTitle()));
		assertEquals("3 of 3", main.getActionBar().getTitle());
		assertEquals("picture0.png", main.getActionBar().getSubtitle());
	}

	@Test
	public void sortsBySizeDateAndName() throws Exception {
		ActivityGallery gallery = openGallery();
		// The order expected after item 14 runs from smallest to largest file: picture2 with no
		// padding, picture0 with 100 bytes, picture1 with 200.
		shadowOf(gallery).clickMenuItem(14);
		assertEquals(Arrays.asList("picture2.png", "picture0.png", "picture1.png"), names());
		// Items 12 and 11 must both give picture2 first, and items 13 and 10 picture0 first.
		shadowOf(gallery).clickMenuItem(12);
		assertEquals(Arrays.asList("picture2.png", "picture1.png", "picture0.png"), names());
		shadowOf(gallery).clickMenuItem(13);
		assertEquals(Arrays.asList("picture0.png", "picture1.png", "picture2.png"), names());
		shadowOf(gallery).clickMenuItem(11);
		assertEquals(Arrays.asList("picture2.png", "picture1.png", "picture0.png"), names());
		shadowOf(gallery).clickMenuItem(10);
		assertEquals(Arrays.asList("picture0.png", "picture1.png", "picture2.png"), names());
	}

	@Test
	public void thumbnailSizesAndRecycling() throws Exception {
		ActivityGallery gallery = openGallery();
		// The grid's width here is the display width less 8 pixels.
		int width = gallery.getResources().getDisplayMetrics().widthPixels - 8;
		int[] columns = {3, 4, 5};
		int[] items = {16, 17, 18};
		for (int i = 0; i < items.length; i++) {
			shadowOf(gallery).clickMenuItem(items[i]);
			// Items 16 to 18 store 3, 4 and 5 under GallerySize and update the static
			// IMAGE_MAX_SIZE_GV straight away.
			assertEquals(columns[i], PreferenceManager.getDefaultSharedPreferences(gallery).getInt("GallerySize", 0));
			// The limit is the width per column, capped at 200; for a width of 472, three columns
			// give min(200, 157) = 157 and five give 94.
			assertEquals(Math.min(200, width / columns[i]), ImageUtil.IMAGE_MAX_SIZE_GV);
			// Each change shows a toast asking to leave and re-enter the gallery, as the grid
			// already shown keeps its old thumbnails.
			assertEquals(gallery.getString(R.string.extGalleryAndReenter), ShadowToast.getTextOfLatestToast());
		}

		// Waits until the first thumbnail exists, so that item 15 clearing it can be seen.
		Host.idleUntil(() -> !((AdapterGalleryImage) grid.getAdapter()).getItem(0).isThumbnailNull());
		shadowOf(gallery).clickMenuItem(15);
		// Item 15 shows a progress dialog while it works; the dialog closing marks the end.
		Dialog progress = ShadowDialog.getLatestDialog();
		Host.idleUntil(() -> !progress.isShowing());
		assertFalse(progress.isShowing());
		assertTrue(((AdapterGalleryImage) grid.getAdapter()).getItem(0).isThumbnailNull());
	}

	@Test
	public void longPressActsOnThePressedPicture() throws Exception {
		ActivityGallery gallery = openGallery();
		// In reverse order picture2 sits in cell 0, so the long press must act on the item at that
		// position of the sorted list.
		shadowOf(gallery).clickMenuItem(11);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The action chooser is titled with the pressed file's name.
		assertEquals("picture2.png", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Host.chooseItem(gallery.getString(R.string.ImageInfo));
		assertEquals("picture2.png", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.displayName)).getText().toString());

		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		Host.chooseItem(gallery.getString(R.string.rename));
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.inputNameEditText)).setText("last");
		rename.findViewById(R.id.btnSave).performClick();
		// The rename keeps the .png extension, and the renamed item stays in cell 0.
		assertTrue(new File(folder, "last.png").isFile());
		assertEquals(Arrays.asList("last.png", "picture1.png", "picture0.png"), names());

		// Cell 1 holds picture1 in this order; deleting it removes both the file and the grid
		// item.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		Host.chooseItem(gallery.getString(R.string.delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(new File(folder, "picture1.png").exists());
		assertEquals(Arrays.asList("last.png", "picture0.png"), names());
	}
}
