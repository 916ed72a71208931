package com.ixvinor.wallpaperwizardrii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
	private static final String  DEBUG_TAG           = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		try  {
			Intent service = new Intent();
			// Starts the service by action name within this app's package; a SecurityException is
			// logged here instead of escaping the receiver.
			service.setAction("com.ixvinor.wallpaperwizardrii.NoScrollService");  
			service.setPackage(context.getPackageName());
			context.startService(service);
		} catch (SecurityException se) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ BootReceiver : SecurityException");
			se.printStackTrace();	
		}
	}
}
