package com.ixvinor.security.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Headless fragment that requests the needed permissions once it is added, reports the outcome to
 * its PermissionInt and then removes itself.
 */
public class FragmentPermission extends Fragment {
	private static final int REQUEST_CODE = 1;
	private PermissionInt yesYouCan = null;

	public void setYesYouCan(PermissionInt pi) {
		yesYouCan = pi;
	}

	/**
	 * @return the permissions to check that are neither granted nor ignored
	 */
	public static String[] neededPermissions(Activity activity) {
		ArrayList<String> needed = new ArrayList<>();
		for (String perm : Permission.getInstance().getCheckPermission()) {
			if (!Permission.getInstance().getIgnorePermission().contains(perm)
					&& activity.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
				needed.add(perm);
			}
		}
		return needed.toArray(new String[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment restored after a rotation is still waiting for its first answer.
		if (savedInstanceState == null) {
			requestPermissions(neededPermissions(getActivity()), REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// An interrupted request comes back with no results and counts as denied.
		boolean granted = grantResults.length > 0;
		boolean rationale = false;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				rationale |= shouldShowRequestPermissionRationale(permissions[i]);
			}
		}
		// Removed first, so a callback that asks again adds a new fragment.
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		getFragmentManager().executePendingTransactions();
		if (yesYouCan != null) {
			if (granted) {
				yesYouCan.success();
			} else if (rationale) {
				yesYouCan.moredetails();
			} else {
				yesYouCan.failed();
			}
		}
	}
}
