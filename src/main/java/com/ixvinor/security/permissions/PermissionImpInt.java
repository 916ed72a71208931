/*
 * Reports permission outcomes to the user for one activity. Success shows a short toast, and
 * failure shows a toast and finishes the activity. moredetails shows a dialog that either asks
 * again through Permission or opens the settings and finishes.
 */
package com.ixvinor.security.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class PermissionImpInt implements PermissionInt {

	private Activity           activity;
	/**
	 * Keeps a reference to itself because inside the anonymous click listener `this` is the
	 * listener.
	 */
	private PermissionImpInt permissionImpInt;

	public PermissionImpInt(Activity activity){
		this.activity = activity;
		permissionImpInt = this;
	}

	@Override
	public void success() {
		Toast.makeText(activity, "Permissions granted", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void failed() {
		//These are the times that it still didn't work
		Toast.makeText(activity, "App can't function without permissions", Toast.LENGTH_LONG).show();
		activity.finish();
	}

	@Override
	public void moredetails() {
		new AlertDialog.Builder(activity).setTitle("Permissions Required").setMessage("WW requires these permissions to function!")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Ask for the permissions again
						Permission.getInstance().ask(activity, permissionImpInt);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Permission.getInstance().goToSettings(activity);
				activity.finish();
			}
		}).setCancelable(false).show();
	}
}
