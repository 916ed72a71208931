/*
 * Switches the wallpaper forward or back when the app's next or previous broadcast arrives. On the
 * first broadcast after StaticConfig.preferences is found null, it first loads preferences, sets
 * the cache path from external storage when mounted, and sets the original wallpaper size. That
 * size comes from the stored record for the current home app, or from the display size when there
 * is none. All of this state lives in static fields of StaticConfig and WallpaperUtil, which
 * nextWallpaper and previousWallpaper then read.
 */
package com.ixvinor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.HomeAppWallpaperInfoRecord;
import com.ixvinor.database.table.HomeAppWallpaperInfoTable;
import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.preference.Preferences;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.R;

public class MainBroadcastReceiver extends BroadcastReceiver {

    private static final String DEBUG_TAG = MainBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The null check makes this block one-time setup: preferences is assigned at once, so
        // later broadcasts skip straight to the action handling.
        if (StaticConfig.preferences == null) {
            StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences(context);
            Preferences.getPrefs(context);

            if (!StaticConfig.defaultDir.equals("none")) {
                final Toast toast = Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.LOAD_IMAGES), Toast.LENGTH_LONG);
                toast.show();
            }

            // Gets the current home app.
            final ResolveInfo ri = WallpaperUtil.getHomeApp(context);
            // When no home app resolves, the cache path and wallpaper size are left as they were.
            if (ri != null) {
                // If storage is not mounted, cachePath stays null and only a toast reports it.
                if (StaticConfig.cachePath == null) {
                    final String state = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(state)) {
                        StaticConfig.cachePath = ApplicationExt.extStorageAppCachePath.getAbsolutePath();
                        Log.s(DEBUG_TAG, "WW CachePath = " + StaticConfig.cachePath);
                    } else {
                        // External storage is not mounted
                        Log.e(DEBUG_TAG, "WW CachePath NOT SET!");
                        Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.NoMedia), Toast.LENGTH_LONG).show();
                    }
                }

                final HomeAppWallpaperInfoTable table = new HomeAppWallpaperInfoTable(DBHelperWrite.getInstance().getDBHelper());
                HomeAppWallpaperInfoRecord record    = null;
                // The "none" default makes the package comparison below fail when there is no
                // record, the record is invalid, or the query throws.
                String                     savedPkg  = "none";
                try {
                    record = table.selectUnique(ri.activityInfo.packageName);
                    if (record != null && record.isValid()) {
                        savedPkg = record.getPackageName();
                    }
                } catch (SQLiteException e) {
                    Log.e(DEBUG_TAG, "onReceive : SQLiteException", e);
                }

                // A match here implies record is non-null and valid, because savedPkg changes only
                // in that case.
                if (ri.activityInfo.packageName.equals(savedPkg)) {
                    WallpaperUtil.origWPHeight = record.getHeight();
                    WallpaperUtil.origWPWidth = record.getWidth();
                    Log.s(DEBUG_TAG, "----- packageName  = [" + record.getPackageName() + "]");
                    Log.s(DEBUG_TAG, "----- origWPHeight = [" + WallpaperUtil.origWPHeight + "]");
                    Log.s(DEBUG_TAG, "----- origWPWidth  = [" + WallpaperUtil.origWPWidth + "]");
                    WallpaperUtil.androidWPWidth = WallpaperUtil.origWPWidth;
                } else {
                    Log.s(DEBUG_TAG, "----- Current Home app isn't known -----");
                    WallpaperUtil.displayWPWidth = context.getResources().getDisplayMetrics().widthPixels;
                    WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
                    WallpaperUtil.origWPHeight = WallpaperUtil.displayWPHeight;
                    // With an unknown home app the wallpaper is two screens wide, e.g. a 1080x1920
                    // display gives origWPWidth 2160 and origWPHeight 1920.
                    WallpaperUtil.origWPWidth = WallpaperUtil.displayWPWidth * 2;
                    WallpaperUtil.androidWPWidth = WallpaperUtil.origWPWidth;
                }
            }
        }

        // The display size is read again on every broadcast, not only during setup, just before
        // the wallpaper changes.
        if (intent.getAction().equals("com.ixvinor.wallpaperwizardrii.action.NEXT_WALLPAPER")) {
            try {
                WallpaperUtil.displayWPWidth = context.getResources().getDisplayMetrics().widthPixels;
                WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
                WallpaperUtil.nextWallpaper(context);
            } catch (NullPointerException e) {
                Log.e(DEBUG_TAG, "BroadcastReceiver : NullPointerException", e);
            } catch (RuntimeException e) {
                Log.e(DEBUG_TAG, "BroadcastReceiver : RuntimeException", e);
            }
        } else if (intent.getAction().equals("com.ixvinor.wallpaperwizardrii.action.PREV_WALLPAPER")) {
            try {
                WallpaperUtil.displayWPWidth = context.getResources().getDisplayMetrics().widthPixels;
                WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
                WallpaperUtil.previousWallpaper(context);
            } catch (NullPointerException e) {
                Log.e(DEBUG_TAG, "BroadcastReceiver : NullPointerException");
            } catch (RuntimeException e) {
                Log.e(DEBUG_TAG, "BroadcastReceiver : RuntimeException");
            }
        }
    }
}
