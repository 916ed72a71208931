/*
 * Drives the main screen's image-action list under Robolectric over three 40x30 single-colour
 * pictures registered in a shadow media store. Every test first calls openActions, which builds
 * the folder and launches the screen. It then waits for the thumbnail strip, selects a picture
 * through the strip, waits for the pager to reach it, and opens the action dialog, whose title
 * must be that picture's file name. Each test then picks one action and checks the disk, the
 * pager, the strip, the action bar or the media store.
 */
package com.ixvinor.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.ActivityGallery;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen's image-action bar: info, delete, rename and gallery for the picture on screen */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogImageActionTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private File folder;
	private ActivitySetImage main;

	/** The main screen over three pictures, showing the one at position, its action list open */
	private void openActions(int position) throws Exception {
		// Host.pictures writes one picture per colour; the title check below shows that position n
		// is named picture<n>.png.
		folder = Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN, Color.BLUE}, 40, 30);
		Host.mediaStore(folder);
		main = Host.launch();
		// Waits until the strip has laid out a child, so the item click below has a row to land
		// on.
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		main.littleImageGallery.performItemClick(null, position, position);
		// The action button acts on the pager's current picture, so this wait must finish before
		// the button is pressed.
		Host.idleUntil(() -> main.recyclerSetImage.getCurrentPosition() == position);
		main.findViewById(R.id.btnImageAction).performClick();
		// Confirms the dialog belongs to the chosen picture before any test picks an item from it.
		assertEquals("picture" + position + ".png", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void infoDescribesThePictureOnScreen() throws Exception {
		openActions(1);
		Host.chooseItem(main.getString(R.string.ImageInfo));
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("picture1.png", ((TextView) info.findViewById(R.id.displayName)).getText().toString());
		assertEquals("40", ((TextView) info.findViewById(R.id.width)).getText().toString());
		assertEquals("30", ((TextView) info.findViewById(R.id.heigth)).getText().toString());
		assertEquals(folder.getPath(), ((TextView) info.findViewById(R.id.dir)).getText().toString());
		// the media store gives the date taken in milliseconds, the dates added and modified in seconds
		String date = ((TextView) info.findViewById(R.id.date)).getText().toString();
		// All three dates show the same text, so the screen must bring the two units to one before
		// formatting.
		assertEquals(date, ((TextView) info.findViewById(R.id.dateAdded)).getText().toString());
		assertEquals(date, ((TextView) info.findViewById(R.id.dateModified)).getText().toString());
	}

	@Test
	public void deleteRemovesThePictureFromDiskPagerAndStrip() throws Exception {
		openActions(0);
		Host.chooseItem(main.getString(R.string.delete));
		// Delete asks for confirmation, and only the positive button removes the file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so the deletion and the list updates posted to the main looper finish before the
		// checks.
		Host.idle();
		assertFalse(new File(folder, "picture0.png").exists());
		assertEquals(2, main.recyclerSetImage.getItemCount());
		assertEquals(2, main.littleImageGallery.getCount());
		// With picture0 gone the pager stays at position 0, which now holds picture1, so the title
		// counts 1 of 2.
		assertEquals("1 of 2", main.getActionBar().getTitle());
		assertEquals("picture1.png", main.getActionBar().getSubtitle());
	}

	/** Chooses Rename in the open action list, types the name and saves */
	private void rename(String name) {
		Host.chooseItem(main.getString(R.string.rename));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.inputNameEditText)).setText(name);
		// The typed name has no extension; the checks after the second rename show that .png is
		// kept.
		dialog.findViewById(R.id.btnSave).performClick();
		// Idles so the file move and the list updates finish before the caller checks them.
		Host.idle();
	}

	@Test
	public void renameShowsTheNewNameAndDropsTheOldMediaStoreRowButKeepsAnUnchangedName() throws Exception {
		openActions(0);
		// The media-store id of the first picture, kept to check whether its row survives each
		// rename.
		long oldId = main.recyclerSetImage.getItem(0).getImageID();
		// the unchanged name leaves the picture and its row
		rename("picture0");
		assertTrue(new File(folder, "picture0.png").isFile());
		// The test takes a non-null type as proof that the row for the old id still exists.
		assertNotNull(main.getContentResolver().getType(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oldId)));

		// The action list is opened again for the second rename, since rename expects an open one.
		main.findViewById(R.id.btnImageAction).performClick();
		rename("sunset");
		assertFalse(new File(folder, "picture0.png").exists());
		assertTrue(new File(folder, "sunset.png").isFile());
		assertEquals("sunset.png", main.getActionBar().getSubtitle());
		// The strip still has three entries: the renamed file takes the old one's place and is not
		// removed.
		assertEquals(3, main.littleImageGallery.getCount());
		// The old id no longer resolves, so the rename dropped the old row instead of leaving it
		// behind.
		assertNull(main.getContentResolver().getType(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oldId)));
	}

	@Test
	public void galleryOpensThePictureFolder() throws Exception {
		openActions(2);
		Host.chooseItem(main.getString(R.string.Gallery));
		// The gallery is started for a result, so the request code can be checked along with the
		// intent.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivityGallery.class.getName(), request.intent.getComponent().getClassName());
		// The picture's folder path travels in the DirPath extra.
		assertEquals(folder.getPath(), request.intent.getStringExtra("DirPath"));
		assertEquals(StaticConfig.REQUEST_GALLERYVIEW, request.requestCode);
	}
}
