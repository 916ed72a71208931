/*
 * Checks the wallpaper history screen against entries made through the real flow. Before each
 * test, three pictures are set as scaled wallpapers from the main screen, each adding a row to
 * WallpaperHistoryTable. The history screen is then opened from the main screen's menu. Static
 * state in StaticConfig and DBHelperWrite is cleared first, so each test gets its own preferences,
 * cache path and database helper. Helpers lay out the list to read rows, and tap runs a row's
 * choice dialog; tests compare rows, the table's count, and files written to external storage.
 */
package com.ixvinor.wallpaperwizardrii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.util.StaticConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityHistoryTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;
	private ActivitySetImage main;
	private ActivityHistory history;
	private ListView list;

	/**
	 * Runs before each test and fills the fields that every helper reads.
	 */
	@Before
	public void setThreeWallpapersAndOpenHistory() throws Exception {
		// A fresh process with the history preference on.
		app = RuntimeEnvironment.getApplication();
		// These statics survive between tests in one JVM; nulling them lets them be set up again
		// for this test's application and database.
		StaticConfig.preferences = null;
		StaticConfig.cachePath = null;
		DBHelperWrite.dbWriteHelper = null;
		// commit rather than apply, so the flag is written before the main screen reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wallpaperHistory", true).commit();
		Host.mediaStore(Host.pictures(temp.newFolder("Pictures"), new int[] {Color.RED, Color.GREEN, Color.BLUE}, 40, 30));
		// Done before the main screen launches, as the saves and sets below go through storage.
		ApplicationExt.setExternalStorage(app);
		main = Host.launch();
		Host.idleUntil(() -> main.recyclerView.getChildCount() > 0);
		// Blue, red, green: each set as a scaled wallpaper from the main screen.
		int[] positions = {2, 0, 1};
		for (int i = 0; i < positions.length; i++) {
			int position = positions[i];
			// Picking a picture in the small gallery moves the main pager; the wait makes sure the
			// right picture is current before it is set.
			main.littleImageGallery.performItemClick(null, position, position);
			Host.idleUntil(() -> main.recyclerSetImage.getCurrentPosition() == position);
			main.findViewById(R.id.btnSetWallpaper).performClick();
			// Scale is chosen for every set, which is why each history row later reads Scale.
			ShadowDialog.getLatestDialog().findViewById(R.id.btnScale).performClick();
			Intent set = shadowOf(main).getNextStartedActivityForResult().intent;
			// The set runs in ActivitySetWallpaper, which was started for a result; building it
			// performs the set and adds one table row.
			Robolectric.buildActivity(ActivitySetWallpaper.class, set).setup();
			// i is copied into an effectively final local for the lambda; the wait ends when the
			// table holds i + 1 rows.
			int count = i + 1;
			Host.idleUntil(() -> table().count() == count);
		}
		assertEquals(3, table().count());

		// The history screen is started with the WALLPAPER_HISTORY_INTENT action, not for a
		// result.
		shadowOf(main).clickMenuItem(R.id.menuHistory);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StaticConfig.WALLPAPER_HISTORY_INTENT, intent.getAction());
		history = Robolectric.buildActivity(ActivityHistory.class, intent).setup().get();
		list = history.findViewById(R.id.historyListView);
		Host.idle();
	}

	/**
	 * A new table object on each call over the shared write helper, so counts read the database as
	 * it is now.
	 */
	private static WallpaperHistoryTable table() {
		return new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
	}

	private View row(int position) {
		// A ListView creates its rows only during layout, so it is measured and laid out at
		// 480x800 before each row is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	private String name(int position) {
		return ((TextView) row(position).findViewById(R.id.filenameTextView)).getText().toString();
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(name(i));
		}
		return names;
	}

	/**
	 * Each test picture is one colour, so the centre pixel tells which picture a bitmap came from.
	 */
	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Taps the row and picks delete (0), save (1) or set (2), then OK */
	private void tap(int position, int choice) {
		// Opens the row's choice dialog; the choice is clicked by its index in the item list.
		list.performItemClick(row(position), position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void listsTheSetsWithNameTypeColourAndThumbnail() {
		assertEquals(3, list.getAdapter().getCount());
		// Rows keep the order of the sets, blue then red then green, which were pictures 2, 0 and
		// 1.
		int[] colours = {Color.BLUE, Color.RED, Color.GREEN};
		int[] pictures = {2, 0, 1};
		for (int i = 0; i < 3; i++) {
			View row = row(i);
			// The name is the last part of the picture's Uri.
			assertEquals(ImageCache.getInstance().getAllImageArrayList().get(pictures[i]).getImageUri().getLastPathSegment(), name(i));
			assertEquals("Scale", ((TextView) row.findViewById(R.id.wallpaperTypeTextView)).getText().toString());
			// #000000 is the background colour stored with each set.
			assertEquals("#000000", ((TextView) row.findViewById(R.id.backgroundColorTextView)).getText().toString());
			int position = i;
			// Thumbnails load in the background; the list is laid out again on each check.
			Host.idleUntil(() -> ((ImageView) row(position).findViewById(R.id.historyrowImageView)).getDrawable() instanceof BitmapDrawable);
			ImageView thumb = row(i).findViewById(R.id.historyrowImageView);
			assertEquals(colours[i], centre(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
		}
		// The row's dialog has the same name as title.
		list.performItemClick(row(0), 0, 0);
		assertEquals(name(0), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void sortsByName() {
		// The expected order is the current names in plain String order, then reversed for the
		// second submenu item.
		List<String> sorted = new ArrayList<>(names());
		Collections.sort(sorted);
		// The first two items of the third menu entry's submenu must give the ascending and the
		// descending name order.
		shadowOf(history).clickMenuItem(shadowOf(history).getOptionsMenu().getItem(2).getSubMenu().getItem(0).getItemId());
		assertEquals(sorted, names());
		Collections.reverse(sorted);
		shadowOf(history).clickMenuItem(shadowOf(history).getOptionsMenu().getItem(2).getSubMenu().getItem(1).getItemId());
		assertEquals(sorted, names());
	}

	@Test
	public void deleteDropsOnlyThatEntry() {
		List<String> names = names();
		// Choice 0 on row 1 deletes only that entry: rows 0 and 2 stay in order and the table
		// drops to 2.
		tap(1, 0);
		assertEquals(Arrays.asList(names.get(0), names.get(2)), names());
		assertEquals(2, table().count());
	}

	@Test
	public void saveWritesTheEntryUnderTheTypedName() {
		// Choice 1 on row 1, the red set, opens a name dialog.
		tap(1, 1);
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.inputNameEditText)).setText("mine");
		save.findViewById(R.id.btnSave).performClick();
		Host.idle();
		// The file goes to WallpaperWizardrii under external storage with a .png suffix, and the
		// toast shows its absolute path.
		File file = new File(Environment.getExternalStorageDirectory(), "WallpaperWizardrii/mine.png");
		assertEquals(file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.RED, centre(BitmapFactory.decodeFile(file.getAbsolutePath())));
	}

	@Test
	public void setMakesTheEntryTheWallpaper() {
		// Row 0 holds the blue set; choice 2 makes it the system wallpaper, as recorded by
		// Robolectric's WallpaperManager shadow.
		tap(0, 2);
		assertEquals(Color.BLUE, centre(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));
	}

	@Test
	public void saveAllWritesEveryEntry() {
		shadowOf(history).clickMenuItem(R.id.saveAll);
		assertAllSaved();
	}

	@Test
	public void saveAllWritesEveryEntryThoughTheListIsSortedMeanwhile() {
		shadowOf(history).clickMenuItem(R.id.saveAll);
		// Re-sorting while the save runs must neither drop nor repeat an entry.
		shadowOf(history).clickMenuItem(shadowOf(history).getOptionsMenu().getItem(2).getSubMenu().getItem(1).getItemId());
		assertAllSaved();
	}

	private void assertAllSaved() {
		File folder = new File(Environment.getExternalStorageDirectory(), "WallpaperWizardrii");
		List<Integer> colours = new ArrayList<>();
		// Saving runs in the background, so the folder is read again until all three colours
		// appear; a file that cannot be decoded yet counts as colour 0.
		Host.idleUntil(() -> {
			colours.clear();
			for (File file : folder.exists() ? folder.listFiles() : new File[0]) {
				Bitmap saved = BitmapFactory.decodeFile(file.getAbsolutePath());
				colours.add(saved == null ? 0 : centre(saved));
			}
			return colours.containsAll(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE));
		});
		// Exactly three files, so no entry was written twice.
		assertEquals(3, colours.size());
		assertTrue(colours.containsAll(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE)));
	}

	@Test
	public void deleteAllEmptiesTheListAndTable() {
		shadowOf(history).clickMenuItem(R.id.deleteAll);
		// Deleting all empties the table in the background, and the list must be empty as well.
		Host.idleUntil(() -> table().count() == 0);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, table().count());
	}

	@Test
	public void visitKeepsTheMainScreensCacheFolder() {
		// Fix wallpaper re-applies the file the last set wrote into the cache folder, and
		// finishes the main screen when it finds it.
		shadowOf(main).clickMenuItem(R.id.menuFixWallpaper);
		// The main screen finishing shows that file was still in place after the history setup and
		// visit.
		assertTrue(main.isFinishing());
	}
}
