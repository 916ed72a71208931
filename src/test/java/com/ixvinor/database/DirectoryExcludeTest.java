/*
 * Checks the directory-exclusion table and a history record against the database under
 * Robolectric. A row inserted through the write helper must be found by its exact directory
 * through the read helper. A table that was never opened must refuse both kinds of insert with -1.
 * A history record whose file does not exist must yield no drawable.
 */
package com.ixvinor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import android.database.sqlite.SQLiteDatabase;

import com.ixvinor.database.record.DirectoryExcludeRecord;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.DirectoryExcludeTable;
import com.ixvinor.database.table.WallpaperHistoryTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DirectoryExcludeTest {

	@Test
	public void exclusionWrittenIsFoundByTheReader() {
		// Set before any helper is fetched, because the assertions below rely on external storage
		// reading as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DirectoryExcludeTable writer = new DirectoryExcludeTable(DBHelperWrite.getInstance().getDBHelper());
		DirectoryExcludeRecord record = new DirectoryExcludeRecord();
		// The apostrophe in the path checks that the directory comes back unchanged through the
		// write and the exact-match read.
		record.setDirectory("/sdcard/Pictures/it's");
		record.setExclude("exclude");
		// insert returns -1 on failure, so any other value means a row was written.
		assertTrue(writer.insert(record) != -1);

		// A second table object over the read helper, so the match has to come from the stored row
		// and not from state kept in the writer.
		DirectoryExcludeTable reader = new DirectoryExcludeTable(DBHelperRead.getInstance().getDBHelper());
		DirectoryExcludeRecord match = reader.selectUnique("/sdcard/Pictures/it's");
		assertTrue(match.isValid());
		assertEquals("/sdcard/Pictures/it's", match.getDirectory());
		// A parent of the stored directory is not matched: selectUnique returns null when no row
		// has exactly that directory.
		assertNull(reader.selectUnique("/sdcard/Pictures"));
	}

	@Test
	public void tableNotOpenedYetInsertsNothing() {
		// The database-name constructor leaves the table unopened until open()
		DirectoryExcludeTable table = new DirectoryExcludeTable("unopened");
		DirectoryExcludeRecord record = new DirectoryExcludeRecord();
		record.setDirectory("/sdcard/Pictures");
		record.setExclude("exclude");
		// The plain insert and the one taking a conflict algorithm both return -1 while the
		// database is unopened.
		assertEquals(-1, table.insert(record));
		assertEquals(-1, table.insert(record, SQLiteDatabase.CONFLICT_REPLACE));
	}

	@Test
	public void historyEntryWithoutThumbnailHasNoDrawable() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WallpaperHistoryRecord record = new WallpaperHistoryRecord();
		record.setFilename("file:///sdcard/Pictures/gone.png");
		record.setTime("1");
		// The URI names a file that was never created and the record has no thumbnail, so
		// getDrawable returns null.
		assertNull(record.getDrawable(WallpaperHistoryTable.TABLE_NAME));
	}
}
