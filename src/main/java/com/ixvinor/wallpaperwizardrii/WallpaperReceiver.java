/*
 * Reacts to a custom wallpaper broadcast by announcing it through a toast, standard output and the
 * error log, then launching whichever activity handles a second, package-prefixed set-wallpaper
 * action.
 */
package com.ixvinor.wallpaperwizardrii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class WallpaperReceiver extends BroadcastReceiver {
	
	private static final String DEBUG_TAG = "WallpaperReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("wallpaperwizardrii.intent.action.SET_WALLPAPER")
				) {
			Toast.makeText(context, "GOT THE INTENT", Toast.LENGTH_SHORT).show();
			System.out.println("GOT THE INTENT");
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ***** GOT THE INTENT");
            // The target activity is found by this action string alone, so its intent filter must
            // declare exactly this action.
            Intent imageViewIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.SET_WALLPAPER");
            context.startActivity(imageViewIntent);
		}
	}
	
}
