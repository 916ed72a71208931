package com.ixvinor.wallpaperwizardrii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class broadcastReceiver extends BroadcastReceiver {

	private static final String DEBUG_TAG = "broadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().toString().equals("android.intent.action.BOOT_COMPLETED")) {
			try {
				
				// Start the no scroll service after boot
				
				StaticConfig.DEVICE_BOOTED = true;
				// The received intent is replaced, and the service is started by its action name
				// within this app's package.
				intent = new Intent();
				intent.setAction("com.ixvinor.wallpaperwizardrii.NoScrollService");
				intent.setPackage(context.getPackageName());
				context.startService(intent);

			} catch (SecurityException e) {
				Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ BootReceiver : SecurityException");
				e.printStackTrace();
			} catch (Exception e) {
				// Other failures are logged without the stack trace.
				Log.e(DEBUG_TAG,  "+++++ SAMPLE +++++ BootReceiver : Exception");
			}

		}
	}
}
