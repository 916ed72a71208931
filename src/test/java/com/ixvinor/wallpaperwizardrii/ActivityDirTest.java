/*
 * Drives the folder list end to end under Robolectric. openFolders writes two picture folders,
 * hands them to the media store, launches the main screen, opens the folder list from its menu and
 * replays the started intent into a real activity controller. The tests then act on rows through
 * labels, longPress, reopen and thumbnailColour. Results are passed by hand: each activity's
 * result code and intent are fed to the activity that started it, since Robolectric records starts
 * but routes no results. Every test must call openFolders first, as it fills root, main,
 * dirRequest, controller and list.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.cache.ImageCache;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The folder list that the main screen's menu opens */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityDirTest {

	/**
	 * Gives each test its own folder on disk, removed afterwards, so pictures, .nomedia files and
	 * renames do not carry over into the next test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * Parent of Alpha and Beta; paths built from it are compared with the directories the app
	 * reports.
	 */
	private File root;
	private ActivitySetImage main;
	/**
	 * The main screen's request for the folder list; its intent is reused when the list's result
	 * is delivered back to main.
	 */
	private ShadowActivity.IntentForResult dirRequest;
	/**
	 * Kept so reopen can drive the same folder list through stop and resume.
	 */
	private ActivityController<ActivityDir> controller;
	private ListView list;

	/**
	 * Folders Alpha (red, green; modified last) and Beta (blue, yellow, cyan), the main screen,
	 * and the folder list opened from its menu, sorted by name
	 */
	private ActivityDir openFolders() throws Exception {
		// ImageCache is reached through getInstance, so its state can outlive a test; clearing its
		// folder data first keeps folders from earlier tests out of the list.
		ImageCache.getInstance().clearDir();
		root = temp.newFolder("root");
		// Beta is older than Alpha but sorts after it by name, so an order by name and an order by
		// date in the same direction put the two folders in opposite places.
		Host.pictures(new File(root, "Beta"), new int[] {Color.BLUE, Color.YELLOW, Color.CYAN}, 40, 30)
				.setLastModified(1_600_000_000_000L);
		Host.pictures(new File(root, "Alpha"), new int[] {Color.RED, Color.GREEN}, 40, 30)
				.setLastModified(1_650_000_000_000L);
		// Done before launch, so the main screen's first load already sees both folders.
		Host.mediaStore(root);
		main = Host.launch();
		// The menu is clicked only after the main screen has laid out its first pictures.
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		shadowOf(main).clickMenuItem(R.id.menuFolders);
		dirRequest = shadowOf(main).getNextStartedActivityForResult();
		// The request code is checked so the later receiveResult on main goes through the
		// REQUEST_DIR path.
		assertEquals(StaticConfig.REQUEST_DIR, dirRequest.requestCode);
		// Robolectric only records the start, so the folder list is built here from a copy of the
		// recorded intent.
		controller = Robolectric.buildActivity(ActivityDir.class, new Intent(dirRequest.intent)).setup();
		list = controller.get().findViewById(R.id.dirview);
		// Two rows, one per folder, mean the folder scan has finished.
		Host.idleUntil(() -> list.getChildCount() == 2);
		// Menu item 2 leaves the rows as Alpha then Beta, the order every test starts from.
		shadowOf(controller.get()).clickMenuItem(2);
		Host.idle();
		return controller.get();
	}

	/** The rows' labels as shown */
	private List<String> labels() {
		// Pending work runs first, so the labels show the latest sort or change.
		Host.idle();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A label is the folder name with its picture count in brackets, e.g. Beta (3).
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_numImages)).getText().toString());
		}
		return labels;
	}

	/** Long-presses the row and picks the action; confirms it when asked */
	private void longPress(int position, int action) {
		// Calls the long-click listener directly, passing the position as both position and id,
		// which opens the action chooser.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Host.chooseItem(list.getContext().getString(action));
		// Rename opens its own name dialog rather than a confirmation, so only the other actions
		// press the positive button.
		if (action != R.string.rename) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		Host.idle();
	}

	/** Leaves the folder list and comes back to it, as from another screen */
	private void reopen() {
		// Runs the list from resume through stop and back to resume, as when the user returns from
		// another screen.
		controller.pause().stop().restart().start().resume();
		Host.idle();
	}

	/**
	 * Reads the centre pixel of a row's thumbnail; each test picture is one colour, so the colour
	 * tells which picture the folder shows.
	 */
	private int thumbnailColour(int row) {
		ImageView thumbnail = list.getChildAt(row).findViewById(R.id.dirrowImageView);
		BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
		return drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2);
	}

	@Test
	public void pictureChosenInAFolderShowsOnTheMainScreen() throws Exception {
		ActivityDir dir = openFolders();
		assertEquals(Arrays.asList("Alpha (2)", "Beta (3)"), labels());
		// Thumbnails load in the background, so the test waits for Beta's before checking both
		// rows.
		Host.idleUntil(() -> thumbnailColour(1) == Color.BLUE);
		assertEquals(Color.RED, thumbnailColour(0));
		assertEquals(Color.BLUE, thumbnailColour(1));

		// Clicking Beta starts the gallery for a result, with the folder's path in the DirPath
		// extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult galleryRequest = shadowOf(dir).getNextStartedActivityForResult();
		assertEquals(new File(root, "Beta").getPath(), galleryRequest.intent.getStringExtra("DirPath"));
		Activity gallery = Robolectric.buildActivity(ActivityGallery.class, new Intent(galleryRequest.intent)).setup().get();
		GridView grid = gallery.findViewById(R.id.ivGridView);
		Host.idleUntil(() -> grid.getChildCount() == 3);
		// Picks Beta's second picture, which the main screen later reports as 2 of 3, named
		// picture1.png.
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		// The gallery's result goes to the folder list, which finishes itself and passes a result
		// on to main.
		shadowOf(dir).receiveResult(galleryRequest.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		assertTrue(dir.isFinishing());
		shadowOf(main).receiveResult(dirRequest.intent, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
		Host.idleUntil(() -> "2 of 3".equals(main.getActionBar().getTitle()));
		// The main screen now holds only Beta's three pictures, with the pick at index 1.
		assertEquals(3, main.recyclerSetImage.getItemCount());
		assertEquals("2 of 3", main.getActionBar().getTitle());
		assertEquals("picture1.png", main.getActionBar().getSubtitle());
		assertEquals(new File(root, "Beta").getPath(), main.recyclerSetImage.getItem(1).getDir());
	}

	@Test
	public void sortsByNameAndDate() throws Exception {
		ActivityDir dir = openFolders();
		// Each menu item re-sorts the rows; items 3 and 4 must put Beta first, and items 5 and 2
		// must put Alpha first.
		shadowOf(dir).clickMenuItem(3);
		assertEquals(Arrays.asList("Beta (3)", "Alpha (2)"), labels());
		shadowOf(dir).clickMenuItem(4);
		assertEquals(Arrays.asList("Beta (3)", "Alpha (2)"), labels());
		shadowOf(dir).clickMenuItem(5);
		assertEquals(Arrays.asList("Alpha (2)", "Beta (3)"), labels());
		shadowOf(dir).clickMenuItem(2);
		assertEquals(Arrays.asList("Alpha (2)", "Beta (3)"), labels());
	}

	@Test
	public void longPressDeletesAndRenamesAndTheMainScreenReloads() throws Exception {
		ActivityDir dir = openFolders();
		// Deleting row 0 removes Alpha from disk and from the list, leaving Beta at row 0 for the
		// rename.
		longPress(0, R.string.delete);
		assertFalse(new File(root, "Alpha").exists());
		assertEquals(Arrays.asList("Beta (3)"), labels());

		longPress(0, R.string.rename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.inputNameEditText)).setText("Gamma");
		rename.findViewById(R.id.btnSave).performClick();
		// The rename moves the whole folder, so Beta's picture2.png is now under Gamma.
		assertTrue(new File(root, "Gamma/picture2.png").isFile());
		assertEquals(Arrays.asList("Gamma (3)"), labels());

		// Delivering whatever result the folder list set on finishing makes the main screen
		// reload; it then finds Gamma's three pictures.
		dir.finish();
		shadowOf(main).receiveResult(dirRequest.intent, shadowOf(dir).getResultCode(), shadowOf(dir).getResultIntent());
		Host.idleUntil(() -> main.recyclerSetImage.getItemCount() == 3);
		assertEquals(3, main.recyclerSetImage.getItemCount());
		assertEquals(new File(root, "Gamma").getPath(), main.recyclerSetImage.getItem(0).getDir());
	}

	@Test
	public void excludedAndHiddenFoldersStayOutUntilShown() throws Exception {
		ActivityDir dir = openFolders();
		// After Alpha is excluded, Beta moves up to row 0 and is then hidden, which writes a
		// .nomedia file into it.
		longPress(0, R.string.exclude);
		longPress(0, R.string.hide);
		assertTrue(new File(root, "Beta/.nomedia").isFile());
		assertEquals(Arrays.asList(), labels());
		// Both folders stay out after leaving and returning to the screen.
		reopen();
		assertEquals(Arrays.asList(), labels());

		// showExcluded brings back both the excluded folder and the hidden one.
		shadowOf(dir).clickMenuItem(R.id.showExcluded);
		Host.idleUntil(() -> list.getChildCount() == 2);
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void setAsDefaultUntilCleared() throws Exception {
		ActivityDir dir = openFolders();
		// Set as default stores Beta's path under DIR_LIST in the default preferences.
		longPress(1, R.string.SetAsDefault);
		assertEquals(new File(root, "Beta").getPath(),
				PreferenceManager.getDefaultSharedPreferences(dir).getString(StaticConfig.DIR_LIST, null));

		// Clearing the default writes ALL_IMAGES back in place of the path.
		shadowOf(dir).clickMenuItem(R.id.clearDefault);
		assertEquals(StaticConfig.ALL_IMAGES,
				PreferenceManager.getDefaultSharedPreferences(dir).getString(StaticConfig.DIR_LIST, null));
	}
}
