/*
 * Holds one shared instance that decides whether runtime permissions must still be requested and
 * starts the request. From Android M on, it adds a FragmentPermission under a fixed tag and hands
 * it a PermissionInt callback that receives the outcome. Below M, or when nothing is missing,
 * success is reported at once. It can also open this app's system settings page.
 */
package com.ixvinor.security.permissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

public class Permission {
	private static final String           DEBUG_TAG      = Permission.class.getSimpleName();
	private static final String           PACKAGE        = "package";
	private static final String           TAG            = "375847586";
	private static       Permission       permission     = null;
	/**
	 * These static lists are created only by the constructor, so until getInstance is first called
	 * they are null and additions are dropped.
	 */
	private static       ArrayList<String> IgnorePermList = null;
	private static       ArrayList<String> CheckPermList  = null;

	private Permission() {
		super();

		IgnorePermList = new ArrayList<>();
		CheckPermList = new ArrayList<>();
	}

	public static Permission getInstance(){
		if (permission == null) {
			permission = new Permission();
		}
		return permission;
	}

	public void addIgnorePermission(String permission){
		if(IgnorePermList != null) {
			IgnorePermList.add(permission);
		}
	}

	/**
	 * Returns the same list object that addIgnorePermission fills.
	 */
	public ArrayList<String> getIgnorePermission(){
		return IgnorePermList;
	}

	public void addCheckPermission(String permission){
		if(CheckPermList != null) {
			CheckPermList.add(permission);
		}
	}

	public ArrayList<String> getCheckPermission(){
		return CheckPermList;
	}

	public boolean shouldAsk(Activity act, PermissionInt pi) {
		boolean rv = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			FragmentManager    fm = act.getFragmentManager();
			// A fragment found by tag was kept across activity recreation such as rotation, so it
			// is given the new callback.
			FragmentPermission f  = (FragmentPermission) fm.findFragmentByTag(TAG);
			// They are just adding us back to the Fragment Maybe rotation change
			if (f != null) {
				f.setYesYouCan(pi);
			}
			// Below M this method always returns false.
			if (FragmentPermission.neededPermissions(act).length > 0) {
				// we really need them.
				rv = true;
			}
		}
		return rv;
	}

	public void ask(Activity act, PermissionInt pi) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (FragmentPermission.neededPermissions(act).length > 0) {
				//we need permissions
				FragmentManager    fm = act.getFragmentManager();
				FragmentPermission f  = (FragmentPermission) fm.findFragmentByTag(TAG);
				if (f == null) { //Create the Fragment
					f = new FragmentPermission();
					f.setYesYouCan(pi);
					// executePendingTransactions attaches the fragment right away instead of on a
					// later pass of the main loop.
					fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
					fm.executePendingTransactions();
				} else { //If the Frag exists but getting orientation changes lets add the class again
					f.setYesYouCan(pi);
				}
			} else {
				//We have all the permissions we need.
				if (pi != null) {
					pi.success();
				}
			}
		} else {
			//User doesn't need permissions
			if (pi != null) {
				pi.success();
			}
		}
	}

	public void goToSettings(Activity act){
		// A "package" scheme URI with this app's package name opens its application details
		// screen.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(PACKAGE, act.getPackageName(), null));
		act.startActivity(intent);
	}
}
