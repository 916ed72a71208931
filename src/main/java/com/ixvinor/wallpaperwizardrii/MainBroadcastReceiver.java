/*
 * Handles the app's broadcasts: on the first broadcast in a process it sets up shared static
 * state, then acts on the intent's action. Setup loads preferences, scans the default directory
 * into MainView's lists when one is set, and reads the current home app's wallpaper size from a
 * table under the cache path, or derives it from the display. Boot starts the no-scroll service;
 * the other actions switch no-scroll on or off and save it, or move wallpapers through
 * WallpaperUtil. Unqualified StaticConfig is the imported util class, since a single-type import
 * shadows the same-package type named in full.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ixvinor.database.record.HomeAppWallpaperInfoRecord;
import com.ixvinor.database.table.HomeAppWallpaperInfoTable;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

import java.io.File;

public class MainBroadcastReceiver extends BroadcastReceiver {

	private static final String DEBUG_TAG = MainBroadcastReceiver.class.getSimpleName();

	@Override
	public void onReceive( Context context, Intent intent ) {
		// Setup runs only while the util preferences are null, so later broadcasts in the same
		// process go straight to the action.
		if ( StaticConfig.preferences == null ) {
			StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences( context );
			AppPreferences.getPrefs( context );
			// The string "none" means no default directory is set, which skips the scan.
			if ( !StaticConfig.defaultDir.equals( "none" ) ) {
				Toast.makeText(context.getApplicationContext(),
				               context.getResources().getString(R.string.LOAD_IMAGES),
				               Toast.LENGTH_LONG).show();
				// Each list is built only if still null, so lists already filled by the main view
				// are kept.
				if ( MainView.allPictureUris == null ) {
					MainView.allPictureUris = MainView.getImageListFromDir( context, StaticConfig.defaultDir );
					if ( MainView.dirToPictureUris == null ) {
						MainView.makeDirToPictureUris();
						StaticConfig.DIR_INIT_SCAN = false;
						// set lastPosition to be last image
						if ( WallpaperUtil.lastPosition == 0 ) {
							if ( MainView.allPictureUris != null ) {
								// With 12 images this gives 11; a null scan result leaves it at 0.
								WallpaperUtil.lastPosition = MainView.allPictureUris.size() - 1;
							}
						}
					}
				}
			}
			
			ResolveInfo res = WallpaperUtil.getHomeApp( context );
			if ( res != null ) {
				String currentHomeApp = "none";
				
				// The cache path is built only once; if external storage is not mounted it stays
				// null and the table below is still created with it.
				if ( StaticConfig.cachePath == null ) {
					String state = android.os.Environment.getExternalStorageState(); 			
					if ( android.os.Environment.MEDIA_MOUNTED.equals( state ) ) {
						StaticConfig.cachePath = Environment.getExternalStorageDirectory() + File.separator +
						   						 "Android"    + File.separator +
						   						 "data"       + File.separator +
						   						 context.getPackageName() + File.separator +
						   						 "cache";
						Log.i( DEBUG_TAG, "WW CachePath = "+StaticConfig.cachePath );
					} else {
						Log.e( DEBUG_TAG, "WW CachePath NOT SET!" );
						Toast.makeText( context.getApplicationContext(),
								        context.getResources().getString(R.string.NoMedia),
								        Toast.LENGTH_LONG ).show();			
					}
				}
								
			    // The record is looked up by the home app's package name, and the table is closed
			    // in finally even when the query throws SQLiteException.
			    HomeAppWallpaperInfoTable datasource = new HomeAppWallpaperInfoTable( StaticConfig.cachePath );
			    HomeAppWallpaperInfoRecord newHomeAppWallpaperInfoRecord = null;
			    if ( datasource != null ) {
			        try {
				       datasource.open();
				       newHomeAppWallpaperInfoRecord = datasource.selectUnique( res.activityInfo.packageName );
				       if ( newHomeAppWallpaperInfoRecord != null && newHomeAppWallpaperInfoRecord.isValid() ) {
					       currentHomeApp = newHomeAppWallpaperInfoRecord.getPackageName();
				       }
			       } catch (SQLiteException sqle) {
				       Log.e(DEBUG_TAG, "+++++ ACME +++++ onReceive : SQLiteException");
				       sqle.printStackTrace();					       
			       } finally {
				       datasource.close();
			       }
			    }			    
			    // currentHomeApp stays "none" when the record is missing or invalid or the lookup
			    // throws SQLiteException. So the record is dereferenced here only after a valid read
			    // for this package.
			    if( res.activityInfo.packageName.equals( currentHomeApp ) ) {
			    	WallpaperUtil.origWPHeight = newHomeAppWallpaperInfoRecord.getHeight();
			    	WallpaperUtil.origWPWidth  = newHomeAppWallpaperInfoRecord.getWidth();			    	
			        Log.i( DEBUG_TAG, "+++++ ACME +++++ ----- packageName  = ["+newHomeAppWallpaperInfoRecord.getPackageName()+"]" );
			        Log.i( DEBUG_TAG, "+++++ ACME +++++ ----- origWPHeight = ["+WallpaperUtil.origWPHeight+"]" );
			        Log.i( DEBUG_TAG, "+++++ ACME +++++ ----- origWPWidth  = ["+WallpaperUtil.origWPWidth+"]" );			        
			        // set androidWPWidth to origWPWidth
			        WallpaperUtil.androidWPWidth = WallpaperUtil.origWPWidth;
			    } else {
			    	// With a 1080 by 1920 display the lines below give origWPHeight 1920 and both
			    	// origWPWidth and androidWPWidth 2160.
			    	Log.d( DEBUG_TAG, "+++++ ACME +++++ ----- Current Home app isn't known -----" );
			    	// unknown home app: derive the wallpaper size from the display
		    		WallpaperUtil.displayWPWidth  = context.getResources().getDisplayMetrics().widthPixels;
		    		WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
		    		// set origWPHeight to displayWPHeight
		    		WallpaperUtil.origWPHeight    = WallpaperUtil.displayWPHeight;
		    		// set origWPWidth to double the display width
		    		WallpaperUtil.origWPWidth     = WallpaperUtil.displayWPWidth * 2;
		    		// now set androidWPWidth to the same, so the full width will be used:
		    		WallpaperUtil.androidWPWidth  = WallpaperUtil.origWPWidth;
			    }
			}
		}

		// The action is compared as an exact string; an action matching none of the four does
		// nothing beyond setup.
		String strAction = intent.getAction().toString();

		if ( strAction.equals( "android.intent.action.BOOT_COMPLETED" ) ) {				
			// DEVICE_BOOTED and RUN_NOSCROLL_SERVICE belong to this package's StaticConfig; the
			// preference, default true, decides whether the service is started, and only when the
			// util NOSCROLL_SERVICE flag is false.
			com.ixvinor.wallpaperwizardrii.StaticConfig.DEVICE_BOOTED = true;
			// init preferences:
			StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences( context );
			com.ixvinor.wallpaperwizardrii.StaticConfig.RUN_NOSCROLL_SERVICE = StaticConfig.preferences.getBoolean( "runNoScrollService", true);
			if ( !StaticConfig.NOSCROLL_SERVICE ) {
				if ( com.ixvinor.wallpaperwizardrii.StaticConfig.RUN_NOSCROLL_SERVICE ) {
					startNoScrollService(context);
				}
			}
		} else if ( strAction.equals( "com.ixvinor.wallpaperwizardrii.action.SET_NOSCROLL" ) ) {
		    // The display size is refreshed before the service is started; noScroll is saved as
		    // true before WallpaperUtil.noScroll runs, and only when the service is enabled,
		    // otherwise only a message is shown.
		    try {
	    		WallpaperUtil.displayWPWidth  = context.getResources().getDisplayMetrics().widthPixels;
	    		WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
				if ( !StaticConfig.NOSCROLL_SERVICE ) {
					startNoScrollService(context);
				}
    			if ( com.ixvinor.wallpaperwizardrii.StaticConfig.RUN_NOSCROLL_SERVICE ) {
    				// save noScroll state:
    				SharedPreferences.Editor editor = StaticConfig.preferences.edit();
	                editor.putBoolean( "noScroll", true ); 
	                editor.commit();

    				WallpaperUtil.noScroll(context);
    			} else {
    				Toast.makeText(context.getApplicationContext(),
    						       context.getResources().getString(R.string.NoScrollServiceDisabled),
    						       Toast.LENGTH_SHORT).show();
    			}
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : RuntimeException");
				e.printStackTrace();
			}
		} else if ( strAction.equals( "com.ixvinor.wallpaperwizardrii.action.SET_SCROLL" ) ) {
			try {
				// The saved state is written only after scroll returns, so if it throws, noScroll
				// keeps its old value.
				WallpaperUtil.scroll( context );
				// save noScroll state:
				SharedPreferences.Editor editor = StaticConfig.preferences.edit();
                editor.putBoolean( "noScroll", false ); 
                editor.commit();
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : RuntimeException");
				e.printStackTrace();
			}
		} else if ( strAction.equals( "com.ixvinor.wallpaperwizardrii.action.NEXT_WALLPAPER" ) ) {
			try {
				// The display size is refreshed before each move so WallpaperUtil sees the current
				// metrics.
				WallpaperUtil.displayWPWidth  = context.getResources().getDisplayMetrics().widthPixels;
	    		WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
				WallpaperUtil.nextWallpaper( context );
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : RuntimeException");
				e.printStackTrace();
			}
		} else if ( strAction.equals( "com.ixvinor.wallpaperwizardrii.action.PREV_WALLPAPER" ) ) {
			try {
				WallpaperUtil.displayWPWidth  = context.getResources().getDisplayMetrics().widthPixels;
	    		WallpaperUtil.displayWPHeight = context.getResources().getDisplayMetrics().heightPixels;
				WallpaperUtil.previousWallpaper( context );
			} catch (NullPointerException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : NullPointerException");
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : RuntimeException");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the service through its action within this app's package. The one-second sleep
	 * blocks the calling thread, which for onReceive is the main thread and counts toward its
	 * time limit.
	 */
	private void startNoScrollService(Context context) {
		Intent serviceIntent;
	    try {
		    serviceIntent = new Intent();
			// The intent names the action and is limited to this app's package; a
			// SecurityException is logged with its trace, any other failure only with a message.
			serviceIntent.setAction( "com.ixvinor.wallpaperwizardrii.action.NOSCROLLSERVICE" );
			serviceIntent.setPackage( context.getPackageName() );
			context.startService( serviceIntent );
			SystemClock.sleep(1000);
	    } catch (SecurityException e) {
	    	Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : SecurityException");
	    	e.printStackTrace();
	    } catch (Exception e) {
	    	Log.e(DEBUG_TAG, "+++++ ACME +++++ BroadcastReceiver : Exception");
	    }
	}
}
