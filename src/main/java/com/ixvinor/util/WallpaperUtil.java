/*
 * Builds and applies wallpapers: ImageUtil makes a bitmap on a worker thread, then setWallpaper
 * writes it as current_wallpaper.png and hands that stream to WallpaperManager, or, in lock-screen
 * mode, setLockscreen writes LockScreen.png and opens another app's activity with it. Before each
 * home-screen change the wallpaper on screen is kept as last_wallpaper.png, which
 * resetLastWallpaperSet restores, while fixCurrentWallpaper reapplies current_wallpaper.png. A
 * history row is written by a separate thread that reads the static wallpaperUri and wallpaperType
 * when it runs. nextWallpaper and previousWallpaper step through the pictures of the folder in the
 * listDirs preference and keep the index in the static position fields. All state is static and is
 * shared by the worker threads these methods start.
 */
package com.ixvinor.util;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Time;
import android.widget.Toast;

import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.record.WallpaperHistoryTimeColumnRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.wallpaperwizardrii.ActivitySetWallpaper;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every member is static, so the fields below hold one value for the whole process and are read
 * and written by the UI thread and the worker threads started here.
 */
public class WallpaperUtil {

	private static final String DEBUG_TAG = WallpaperUtil.class.getSimpleName();

	/**
	 * These codes are the keys getWallpaperType switches on.
	 */
	public static final int CROP_EXACT = 0x3;
	public static final int CROP_LANDSCAPE = 0x4;
	public static final int CROP_PORTRAIT = 0x5;
	public static final int CROP_SCALE = 0x6;
	public static final int EXACT = 0x7;
	public static final int SCALE = 0x8;
	public static final int STRETCH_LANDSCAPE = 0x9;
	public static final int STRETCH_PORTRAIT = 0xa;
	public static final int SOLID_COLOR = 0xb;
	
	public static int androidWPHeight;
	public static int androidWPWidth;
	
	/**
	 * Canvas size used by setWallpaper(Bitmap, int, Activity) when lock-screen mode is off, and
	 * the size scroll asks the home screen for.
	 */
	public static int origWPHeight;
	public static int origWPWidth;
	
	/**
	 * Canvas size used instead when StaticConfig.doLockScreen is on, and the size noScroll asks
	 * for.
	 */
	public static int displayWPHeight;
	public static int displayWPWidth;
	
	/**
	 * Indexes into the folder list built by setDefaultDirWallpaper, which rewrites both on each
	 * call; nextWallpaper and previousWallpaper step from currentPosition.
	 */
	public static int lastPosition;
	public static int currentPosition;
	
	/**
	 * -1 means no type chosen, which getWallpaperType turns into "none"; the history thread
	 * records whatever value is here when that thread runs.
	 */
	public static int wallpaperType = -1;
	
	public static String sWallpaperUri;
	
	/**
	 * Picture recorded as the history filename; setDefaultDirWallpaper sets it before applying a
	 * folder picture.
	 */
	public static Uri wallpaperUri = null;

	/**
	 * Fills a canvas of the target size with color, lays wallpaperToSet on it through
	 * ImageUtil.superimposeImages and applies the result to the lock screen or home screen. Every
	 * exception and OutOfMemoryError is logged and swallowed here, so the caller gets no sign of a
	 * failure.
	 */
	public static void setWallpaper(final Bitmap wallpaperToSet, final int color, final Activity activity) {
		try {
			int wpHeight = origWPHeight;
			int wpWidth = origWPWidth;
			Bitmap toSet = null;
			
			// Lock-screen mode takes the display size; with display 720x1280 and original
			// 1440x1280, the canvas becomes 720x1280.
			if(StaticConfig.doLockScreen){
				wpHeight = displayWPHeight;
				wpWidth = displayWPWidth;
			}
			
			// ARGB_8888 uses 4 bytes per pixel and RGB_565 uses 2 with no alpha, so a 720x1280
			// canvas takes about 3.7 MB against 1.8 MB.
			if (StaticConfig.highDef) {
				toSet = Bitmap.createBitmap(wpWidth, wpHeight, Bitmap.Config.ARGB_8888);
			} else {
				toSet = Bitmap.createBitmap(wpWidth, wpHeight, Bitmap.Config.RGB_565);
			}

			// eraseColor sets every pixel to color before the image is laid over it; on the
			// RGB_565 canvas any alpha in color is dropped.
			toSet.eraseColor(color);

			toSet = ImageUtil.superimposeImages(toSet, wallpaperToSet);
			
			if(StaticConfig.doLockScreen){
				setLockscreen(activity, toSet);
			}else {
				setWallpaper(activity, toSet);
			}
		} catch (final OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "OutOfMemoryError", e);
		} catch (final FileNotFoundException e) {
			Log.e(DEBUG_TAG, "FileNotFoundException", e);
		} catch (final SecurityException e) {
			Log.e(DEBUG_TAG, "SecurityException", e);
		} catch (final IllegalStateException e) {
			Log.e(DEBUG_TAG, "IllegalStateException", e);
		} catch (final IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "IllegalArgumentException", e);
		} catch (final IOException e) {
			Log.e(DEBUG_TAG, "IOException", e);
		} catch (final NullPointerException e) {
			Log.e(DEBUG_TAG, "NullPointerException", e);
		} catch (final RuntimeException e) {
			Log.e(DEBUG_TAG, "RuntimeException", e);
		} catch (final Exception e) {
			Log.e(DEBUG_TAG, "Exception", e);
		}
	}

	/**
	 * Writes a history record on a new thread, so the caller returns at once without waiting for
	 * the database; nothing happens while doWallpaperHist is off. The catch blocks around the
	 * thread cover only creating and starting it, and inside run only SQLiteException is caught.
	 */
	private static void saveWallpaperHistory(final Context context, final Bitmap wallpaperToSave) {
		if (StaticConfig.doWallpaperHist) {
			try {

				Thread thread = new Thread(new Runnable() {

					public void run() {
						try {
							WallpaperHistoryTable wallpaperHistoryTable = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());

							WallpaperHistoryRecord wallpaperHistoryRecord = new WallpaperHistoryRecord();
							// wallpaperUri is read when the thread runs, not when
							// saveWallpaperHistory was called.
							wallpaperHistoryRecord.setFilename(wallpaperUri);
							
							int count = wallpaperHistoryTable.count();

							Time time = new Time();
							time.setToNow();
							// The same RFC 2445 time string is stored in the new record, and an
							// older record's string is what delete is given below.
							String time2445 = time.format2445();

							// Below the limit the record is simply added; at the limit one older
							// row is removed first, so with wallpaperHistoryCount 10 and 10 rows
							// the table still holds 10 after the insert.
							if (count < StaticConfig.wallpaperHistoryCount) {
								wallpaperHistoryRecord.setTime(time2445);
							} else {
								// history is full: drop the oldest record first
								List<WallpaperHistoryTimeColumnRecord> records = wallpaperHistoryTable.getAllTimeColumnRecords();
								// Ordering comes from WallpaperHistoryTimeColumnRecord's natural
								// order, and element 0 after the sort is the one removed.
								Collections.sort(records);

								wallpaperHistoryTable.delete(records.get(0).getTime());
								
								wallpaperHistoryRecord.setTime(time2445);
							}

							// Background color, type label and image are read at run time too,
							// from StaticConfig and the static type field.
							wallpaperHistoryRecord.setBackgroundColor(StaticConfig.backGroundColor);
							wallpaperHistoryRecord.setWallpaperType(getWallpaperType(wallpaperType));
							wallpaperHistoryRecord.setWallpaperImage(wallpaperToSave);

							// -1 is treated as a failed insert; any other value is logged as the
							// saved record's code.
							long code = wallpaperHistoryTable.insert(wallpaperHistoryRecord);
							if (code != -1) {
								Log.s(DEBUG_TAG, "Wallpaper History Record saved : " + code);
							} else {
								Log.s(DEBUG_TAG, "Wallpaper History Record failed to save");
							}

						} catch (SQLiteException e) {
							Log.e(DEBUG_TAG, "saveWallpaperHistory : SQLiteException", e);
						}
					}

				});
				thread.start();

			} catch (final OutOfMemoryError e) {
				Log.s(DEBUG_TAG, "saveLastWallpaper : OutOfMemoryError", e);
			} catch (final NullPointerException e) {
				Log.e(DEBUG_TAG, "saveLastWallpaper : NullPointerException", e);
			} catch (final ClassCastException e) {
				Log.e(DEBUG_TAG, "saveLastWallpaper : ClassCastException", e);
			} catch (final Exception e) {
				Log.e(DEBUG_TAG, "saveLastWallpaper : Exception", e);
			}
		}
	}
	
	/**
	 * Reapplies current_wallpaper.png, the last bitmap written by getWallpaperInputStream, and
	 * then closes the activity. If the file is missing only a toast appears; on a logged error the
	 * activity also stays open.
	 */
	public static void fixCurrentWallpaper(final Activity activity){
	    try {
	    	File directory = new File(StaticConfig.cachePath + File.separator + "WallpaperWizardrii");
	    	File file = new File(directory, "current_wallpaper.png");
	    	
	    	if(file.exists()){

		    	InputStream uncompressedIn = new FileInputStream(file);
		    	
				try {
					// clear runs before setStream, so if setStream throws, the wallpaper is left
					// at the system default.
					WallpaperManager.getInstance(activity).clear();
					WallpaperManager.getInstance(activity).setStream(uncompressedIn);
				} finally {
					// The stream is closed even when setStream throws, and that exception still
					// reaches the catch blocks below.
					uncompressedIn.close();
				}
		    	
		    	activity.finish();
	    	}else{
				Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(R.string.noImageFoundForFix), Toast.LENGTH_SHORT)
						.show();
	    	}
	    } catch (final OutOfMemoryError e) {
	    	// Lets the activity release memory before the error is logged.
	    	activity.onLowMemory();
	        Log.e(DEBUG_TAG, "OutOfMemoryError", e);
	    } catch (final NullPointerException e) {
	        Log.e(DEBUG_TAG, "NullPointerException", e);
	    } catch (final SecurityException e) {
	        Log.e(DEBUG_TAG, "SecurityException", e);
	    } catch (final FileNotFoundException e) {
	        Log.e(DEBUG_TAG, "FileNotFoundException", e);
	    } catch (final IOException e) {
	        Log.e(DEBUG_TAG, "IOException", e);
	    } catch (final ClassCastException e) {
	        Log.e(DEBUG_TAG, "ClassCastException", e);
	    }
	}
	
	/**
	 * Restores last_wallpaper.png, the wallpaper kept by setWallpaper(Context, Bitmap) before its
	 * latest change, and closes the activity. It works only while history is on; otherwise a toast
	 * says the preference is off.
	 */
	public static void resetLastWallpaperSet(final Activity activity) {

		if (StaticConfig.doWallpaperHist) {
			try {
				File directory = new File(StaticConfig.cachePath + File.separator + "WallpaperWizardrii");
				File file = new File(directory, "last_wallpaper.png");
				
				// A missing file means no wallpaper was kept yet, which is shown as a toast and
				// leaves the activity open.
				if(file.exists()){

			    	InputStream uncompressedIn = new FileInputStream(file);
			    	
					WallpaperManager.getInstance(activity).clear();
					WallpaperManager.getInstance(activity).setStream(uncompressedIn);
					
					uncompressedIn.close();
					
					activity.finish();

				}else{
					Toast.makeText(activity.getApplicationContext(),
							activity.getResources().getString(R.string.noImageToReset),
							Toast.LENGTH_SHORT).show();
				}

			} catch (final FileNotFoundException e) {
				Log.e(DEBUG_TAG, "FileNotFoundException", e);
			} catch (final SecurityException e) {
				Log.e(DEBUG_TAG, "SecurityException", e);
			} catch (final IOException e) {
				Log.e(DEBUG_TAG, "IOException", e);
			} catch (final NullPointerException e) {
				Log.e(DEBUG_TAG, "NullPointerException", e);
			} catch (final Exception e) {
				Log.e(DEBUG_TAG, "Exception", e);
			}
		} else {
			Toast.makeText(activity.getApplicationContext(),
					activity.getResources().getString(R.string.histPrefOff), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Writes bitmap as PNG to current_wallpaper.png in the cache folder and opens that file for
	 * reading; the caller owns the stream and must close it. Any failure is logged and gives null.
	 * Each call overwrites the file that fixCurrentWallpaper reads.
	 */
	public static InputStream getWallpaperInputStream(final Context context, final Bitmap bitmap){
		InputStream inputStream = null;
		try {
			File directory = new File(StaticConfig.cachePath + File.separator + "WallpaperWizardrii");
			// mkdirs creates the folder and any missing parents; its result is not checked, so a
			// folder that cannot be made shows up as an exception from FileOutputStream.
			directory.mkdirs();
				
			File file = new File(directory, "current_wallpaper.png");
			
			OutputStream outputStream = new FileOutputStream(file);
			
			// PNG is lossless, so Bitmap.compress ignores compressQuality for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outputStream);
			// The file is closed before it is reopened, so the reader sees the full PNG.
			outputStream.close();

			inputStream = new FileInputStream(file);
			
		} catch (final OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
		} catch (final SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
		} catch (final NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
		} catch (final IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
		} catch (final RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
		} catch (final Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
		}
		return inputStream;
	}
	
	/**
	 * Same write as getWallpaperInputStream but to LockScreen.png, returning a file Uri of the
	 * absolute path, or null when any step fails.
	 */
	public static Uri getWallpaperUri(final Context context, final Bitmap bitmap){
		Uri uri = null;
		
		try {
			File directory = new File(StaticConfig.cachePath + File.separator + "WallpaperWizardrii");
			directory.mkdirs();
				
			File file = new File(directory, "LockScreen.png");
			
			OutputStream outputStream = new FileOutputStream(file);
			
			bitmap.compress(Bitmap.CompressFormat.PNG, StaticConfig.compressQuality, outputStream);
			outputStream.close();

			uri = Uri.parse("file://"+file.getAbsolutePath());
			
		} catch (final OutOfMemoryError e) {
			Log.s(DEBUG_TAG, "Save Exact Image : OutOfMemoryError", e);
		} catch (final SecurityException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : SecurityException", e);
		} catch (final NullPointerException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : NullPointerException", e);
		} catch (final IllegalArgumentException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : IllegalArgumentException", e);
		} catch (final RuntimeException e) {
			Log.e(DEBUG_TAG, "Save Exact Image : RuntimeException", e);
		} catch (final Exception e) {
			Log.e(DEBUG_TAG, "Save Exact Image : Exception", e);
		}
		return uri;
	}
	
	/**
	 * Hands the saved image to another app's activity and raises the set flag, as setWallpaper
	 * does for the home screen. If Util.isCallable rejects the intent, nothing happens and
	 * nothing is reported.
	 */
	public static void setLockscreen(final Activity activity, Bitmap bitmap){
		
		Intent intent = new Intent(StaticConfig.GALLERY3D);
        intent.setAction(StaticConfig.GALLERY3D_ACTION);
        // The image file is written before the intent is checked, so it exists even when no
        // activity takes it.
        Uri uri = WallpaperUtil.getWallpaperUri(activity, bitmap);
        intent.setDataAndType(uri, "image/*");
        try {
        	// startActivity returns at once, so the flag is raised when the other app is launched,
        	// not when it has applied the image.
        	if (Util.isCallable(activity, intent)) {
        		activity.startActivity(intent);
        		ActivitySetWallpaper.wallpaperSet = true;
        	}
        } catch (SecurityException e) {
        	Log.e(DEBUG_TAG, "setLockscreen : SecurityException", e);
        } catch (Exception e) {
        	Log.e(DEBUG_TAG, "setLockscreen : Exception", e);
        }
	}
	
	/**
	 * The order is: start the history save, keep the wallpaper on now as last_wallpaper.png,
	 * write and apply the file, then raise the flag. The flag is set only after setStream
	 * returns, and IOException from setStream or close reaches the caller.
	 */
	public static void setWallpaper(final Context context, Bitmap bitmap) throws IOException{
		
		// History starts first on its own thread, so its row may be written before or after the
		// wallpaper is applied.
		saveWallpaperHistory(context, bitmap);

		// For reset: the system's wallpaper where it can be read, else the one set here last
		Bitmap current = (context instanceof Activity) ? ImageUtil.getCurrentWallpaper((Activity) context) : null;
		File directory = new File(StaticConfig.cachePath + File.separator + "WallpaperWizardrii");
		if (current != null) {
			ImageUtil.saveImage(current);
		} else {
			// The rename has to happen before getWallpaperInputStream below overwrites
			// current_wallpaper.png; if that file does not exist, last_wallpaper.png keeps its
			// older content.
			new File(directory, "current_wallpaper.png").renameTo(new File(directory, "last_wallpaper.png"));
		}

		InputStream inputStream = getWallpaperInputStream(context, bitmap);
		try {
			WallpaperManager.getInstance(context).setStream(inputStream);
			ActivitySetWallpaper.wallpaperSet = true;
		} finally {
			// The stream is closed even when setStream throws; the IOException then passes on to
			// the caller.
			inputStream.close();
		}
	}

	/**
	 * Returns the activity that ACTION_MAIN with CATEGORY_HOME resolves to under
	 * MATCH_DEFAULT_ONLY, or null when no default launcher is chosen. Every exception is logged
	 * and also gives null.
	 */
	public static ResolveInfo getHomeApp(final Context context) {
		ResolveInfo homeResolve = null;
		try {

			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);

			ResolveInfo homeInfo = context.getPackageManager()
					.resolveActivity(startMain,
							PackageManager.MATCH_DEFAULT_ONLY);
			String currentHomePackage = homeInfo.activityInfo.packageName;
			if (homeInfo.activityInfo == null) {
				homeInfo = null;
			}

			// "android" means the system chooser, i.e. no default home app
			if (!currentHomePackage.equals("android")) {
				homeResolve = homeInfo;
			}

		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "getHomeApp : NullPointerException", e);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "getHomeApp : Exception", e);
		}
		return homeResolve;
	}

	/**
	 * Reloads defaultDir from the listDirs preference and sets the picture after currentPosition
	 * as the wallpaper. "none" is the unset default and shows a toast. A non-String value stored
	 * under that key throws ClassCastException, which is logged.
	 */
	public static void nextWallpaper(Context context) {

		try {
			StaticConfig.defaultDir = StaticConfig.preferences.getString(
					"listDirs", "none");

			if (StaticConfig.defaultDir.equals("none")) {
				Toast.makeText(context, "Default dir not set", Toast.LENGTH_SHORT).show();
			} else {
				// currentPosition + 1 may be past the last index; with five pictures, 5 wraps to 0
				// in setDefaultDirWallpaper.
				setDefaultDirWallpaper(context, currentPosition + 1);
			}

		} catch (ClassCastException e) {
			Log.e(DEBUG_TAG, "nextWallpaper : ClassCastException", e);
		}
	}

	/**
	 * Same preference reload and check as nextWallpaper, setting the picture before
	 * currentPosition.
	 */
	public static void previousWallpaper(Context context) {

		try {
			StaticConfig.defaultDir = StaticConfig.preferences.getString(
					"listDirs", "none");

			if (StaticConfig.defaultDir.equals("none")) {
				Toast.makeText(context, "Default dir not set", Toast.LENGTH_SHORT).show();
			} else {
				// From position 0 this gives -1, which setDefaultDirWallpaper wraps to
				// lastPosition.
				setDefaultDirWallpaper(context, currentPosition - 1);
			}

		} catch (ClassCastException e) {
			Log.e(DEBUG_TAG, "previousWallpaper : ClassCastException", e);
		}
	}

	/**
	 * Sets the picture at position in defaultDir, listed newest first as the main screen lists
	 * it, as a scaled wallpaper. lastPosition is the folder's last picture; a position past either
	 * end wraps around to the other.
	 */
	private static void setDefaultDirWallpaper(Context context, int position) {
		List<Uri> pictures = new ArrayList<Uri>();
		// "All-Images" takes every picture, as TaskGetImages does.
		boolean all = StaticConfig.defaultDir.equals("All-Images");
		// The LIKE filter is only a broad first pass on the path; the loop keeps just rows whose
		// parent folder equals defaultDir exactly. For /sdcard/Pics, both /sdcard/Pics/a.jpg and
		// /sdcard/Pics/old/b.jpg match the query, but only a.jpg is kept.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
				all ? null : MediaStore.Images.Media.DATA + " LIKE ?",
				all ? null : new String[] {"%" + StaticConfig.defaultDir + "%"},
				MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// A null cursor leaves both positions and the wallpaper unchanged.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			if (all || StaticConfig.defaultDir.equals(new File(cursor.getString(1)).getParent())) {
				pictures.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
			}
		}
		// The cursor is closed once all ids are copied, before the slower scaling and setting
		// work.
		cursor.close();
		// An empty folder also leaves the positions unchanged.
		if (pictures.isEmpty()) {
			return;
		}
		lastPosition = pictures.size() - 1;
		// Only one step is wrapped: with 3 pictures lastPosition is 2, position 3 becomes 0, -1
		// becomes 2 and 1 stays 1, and any larger value also becomes 0.
		currentPosition = position > lastPosition ? 0 : position < 0 ? lastPosition : position;

		// Both fields are set before setWallpaper so the history thread records this picture and
		// the "Scale" label.
		wallpaperUri = pictures.get(currentPosition);
		wallpaperType = SCALE;
		// A null bitmap skips the change, though currentPosition has already moved to the new
		// index.
		Bitmap bitmap = ImageUtil.scale(context, wallpaperUri, true);
		if (bitmap != null) {
			try {
				// This always takes the home-screen path; StaticConfig.doLockScreen is not read
				// here.
				setWallpaper(context, bitmap);
			} catch (final IOException e) {
				Log.e(DEBUG_TAG, "setDefaultDirWallpaper : IOException", e);
			}
		}
	}
	
	/**
	 * Shows the crop dialog on the calling thread, which must therefore be the UI thread, then
	 * runs ImageUtil.cropExact on a new thread so the caller is not blocked; "wallpaper" is passed
	 * to ImageUtil as given.
	 */
	public static void cropExact(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ImageUtil.cropExact(activity, imageUri, "wallpaper");
			}
		}).start();
	}
	
	/**
	 * Same as cropExact, using ImageUtil.cropLandscape.
	 */
	public static void cropLandscape(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ImageUtil.cropLandscape(activity, imageUri, "wallpaper");
			}
		}).start();
	}
	
	/**
	 * Same as cropExact, using ImageUtil.cropPortrait.
	 */
	public static void cropPortrait(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ImageUtil.cropPortrait(activity, imageUri, "wallpaper");
			}
		}).start();
	}

	/**
	 * Same as cropExact, using ImageUtil.cropScale.
	 */
	public static void cropScale(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_CALL_CROP);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ImageUtil.cropScale(activity, imageUri, "wallpaper");
			}
		}).start();
	};

	/**
	 * Shows the set-wallpaper dialog, then on a new thread builds the bitmap with ImageUtil.exact
	 * and applies it to the lock screen or home screen as StaticConfig.doLockScreen says. A null
	 * bitmap sets nothing, and every exception is logged.
	 */
	public static void exact(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageUtil.exact(activity, imageUri, true);
					if(bitmap != null){
						if(StaticConfig.doLockScreen){
							setLockscreen(activity, bitmap);
						}else{
							WallpaperUtil.setWallpaper(activity, bitmap);
						}
					}
				} catch (final FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Exact : FileNotFoundException", e);
				} catch (final IOException e) {
					Log.e(DEBUG_TAG, "Exact : IOException", e);
				} catch (final ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Exact : ActivityNotFoundException", e);
				} catch (final NullPointerException e) {
					Log.e(DEBUG_TAG, "Exact : NullPointerException", e);
				} catch (final RuntimeException e) {
					Log.e(DEBUG_TAG, "Exact : RuntimeException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Exact : Exception", e);
				}
				// finish sits outside the try, so the activity closes whether the bitmap was set,
				// was null or threw.
				activity.finish();
			}
		}).start();
	}

	/**
	 * Same flow as exact, with the bitmap from ImageUtil.scale.
	 */
	public static void scale(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageUtil.scale(activity, imageUri, true);
					if(bitmap != null){
						if(StaticConfig.doLockScreen){
							setLockscreen(activity, bitmap);
						}else{
							WallpaperUtil.setWallpaper(activity, bitmap);
						}
					}
				} catch (final FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Scale : FileNotFoundException", e);
				} catch (final IOException e) {
					Log.e(DEBUG_TAG, "Scale : IOException", e);
				} catch (final ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Scale : ActivityNotFoundException", e);
				} catch (final NullPointerException e) {
					Log.e(DEBUG_TAG, "Scale : NullPointerException", e);
				} catch (final RuntimeException e) {
					Log.e(DEBUG_TAG, "Scale : RuntimeException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Scale : Exception", e);
				}
				activity.finish();
			}
		}).start();
	}

	/**
	 * Same flow as exact, with the bitmap from ImageUtil.stretchLandscape.
	 */
	public static void stretchLandscape(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageUtil.stretchLandscape(activity, imageUri, true);
					if(bitmap != null){
						if(StaticConfig.doLockScreen){
							setLockscreen(activity, bitmap);
						}else{
							WallpaperUtil.setWallpaper(activity, bitmap);
						}
					}
				} catch (final FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : FileNotFoundException", e);
				} catch (final IOException e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : IOException", e);
				} catch (final ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : ActivityNotFoundException", e);
				} catch (final NullPointerException e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : NullPointerException", e);
				} catch (final RuntimeException e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : RuntimeException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Stretch Landscape : Exception", e);
				}
				activity.finish();
			}
		}).start();
	}

	/**
	 * Same flow as exact, with the bitmap from ImageUtil.stretchPortrait.
	 */
	public static void stretchPortrait(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageUtil.stretchPortrait(activity, imageUri, true);
					if(bitmap != null){
						if(StaticConfig.doLockScreen){
							setLockscreen(activity, bitmap);
						}else{
							WallpaperUtil.setWallpaper(activity, bitmap);
						}
					}
				} catch (final FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : FileNotFoundException", e);
				} catch (final IOException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : IOException", e);
				} catch (final ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : ActivityNotFoundException", e);
				} catch (final NullPointerException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : NullPointerException", e);
				} catch (final RuntimeException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : RuntimeException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : Exception", e);
				}
				activity.finish();
			}
		}).start();
	}

	/**
	 * Same flow as exact, but the bitmap comes from ImageUtil.solidColor(activity) alone.
	 */
	public static void solidColor(final Activity activity, final Uri imageUri){
		activity.showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Bitmap bitmap = ImageUtil.solidColor(activity);
					if(bitmap != null){
						if(StaticConfig.doLockScreen){
							setLockscreen(activity, bitmap);
						}else{
							WallpaperUtil.setWallpaper(activity, bitmap);
						}
					}
				} catch (final FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : FileNotFoundException", e);
				} catch (final IOException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : IOException", e);
				} catch (final ActivityNotFoundException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : ActivityNotFoundException", e);
				} catch (final NullPointerException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : NullPointerException", e);
				} catch (final RuntimeException e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : RuntimeException", e);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, "Stretch Portrait : Exception", e);
				}
				activity.finish();
			}
		}).start();
	}
	
	/**
	 * Turns a type code into the label stored in history; -1 and any other code give "none".
	 */
	private static String getWallpaperType(int wallpaperType){
		switch (wallpaperType) {
	    case CROP_EXACT:
	    	return "Crop Exact";
	    case CROP_LANDSCAPE:
	    	return "Crop Landscape";
	    case SOLID_COLOR:
	    	return "Solid Color";
	    case EXACT:
	    	return "Exact";
	    case SCALE:
	    	return "Scale";
	    case STRETCH_PORTRAIT:
	    	return "Stretch Portrait";
	    case CROP_SCALE:
	    	return "Crop Scale";
	    case STRETCH_LANDSCAPE:
	    	return "Stretch Landscape";
	    case CROP_PORTRAIT:
	    	return "Crop Portrait";
	    default:
	    	return "none";
		}
	}

	/**
	 * No-scroll choice passed to the set-wallpaper screen of the other versions
	 */
	public static boolean noScroll = false;

	/**
	 * Asks the home screen for a wallpaper of the display size, so it does not scroll.
	 */
	public static void noScroll(Context context) {
		// suggestDesiredDimensions is only a hint to the home screen, which may ignore it; asking
		// for the display size leaves no extra width to scroll across.
		WallpaperManager.getInstance(context).suggestDesiredDimensions(displayWPWidth, displayWPHeight);
	}

	/**
	 * Asks the home screen for a wallpaper of the original, scrolling size.
	 */
	public static void scroll(Context context) {
		// Undoes noScroll by asking for origWPWidth by origWPHeight again.
		WallpaperManager.getInstance(context).suggestDesiredDimensions(origWPWidth, origWPHeight);
	}
}
