/*
 * Shows a warning dialog about the current home app, with its icon and label looked up through the
 * PackageManager. DialogSetWallpaper opens it when no-scroll is ticked and the home app is not
 * judged compatible, and passes in its two checkboxes so the buttons here can settle them.
 * Continue keeps no-scroll and Cancel undoes it, each through WallpaperUtil.noScroll. A "never
 * again" checkbox stores a preference that lets the caller skip this dialog later, and two buttons
 * open store searches.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

public class DialogCheckHomeApp extends Dialog {
	private static final String DEBUG_TAG = DialogCheckHomeApp.class.getSimpleName();
	public static boolean noScroll = false;
	
	/**
	 * noScrollCB and scrollCB may be null; then Continue and Cancel only set the flag and dismiss.
	 */
	protected DialogCheckHomeApp(final Activity activity, final CheckBox noScrollCB, final CheckBox scrollCB) {			
		super(activity);
		final PackageManager pm = activity.getPackageManager();
		setContentView(R.layout.homeappcheck_dialog);
		setTitle(activity.getResources().getString(R.string.HomeAppCompatibilityConcern));
		TextView tvHomeAppName = (TextView) findViewById(R.id.homeAppNameTextView);
		ImageView iv = (ImageView) findViewById(R.id.homeappImageView);
		final CheckBox neverAgainCheckBoxScroll = (CheckBox) findViewById(R.id.neverAgainCheckBoxScroll);
		try {
			// getHomeApp is called once per lookup and can return null, as its caller checks; the
			// NullPointerException that follows is logged below and leaves the icon and name at
			// their layout values.
			Drawable iconDrawable = pm.getApplicationIcon(WallpaperUtil.getHomeApp(activity).activityInfo.packageName);
			String appName = pm.getApplicationLabel(pm.getApplicationInfo(WallpaperUtil.getHomeApp(activity).activityInfo.packageName, PackageManager.GET_META_DATA)).toString();
			iv.setImageDrawable(iconDrawable);
			tvHomeAppName.setText(appName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ checkHomAppDialog : NameNotFoundException");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ checkHomAppDialog : NullPointerException");
			e.printStackTrace();
		}
		// Writes the box state on every click, so unticking clears the key again;
		// DialogSetWallpaper skips this dialog while the key is true.
		neverAgainCheckBoxScroll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					SharedPreferences.Editor editor = StaticConfig.preferences.edit();
					editor.putBoolean("homeappcompatibilitydialog", true);
					editor.commit();
				} else {
					SharedPreferences.Editor editor = StaticConfig.preferences.edit();
					editor.putBoolean("homeappcompatibilitydialog", false);
					editor.commit();
				}
			}
		});
		Button btnContinueSet = (Button) findViewById(R.id.btnContinueSet);
		btnContinueSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The user's click already ticked no-scroll, so only scroll is cleared here;
				// no-scroll is then locked so the ticked box of the pair cannot be clicked.
				WallpaperUtil.noScroll = true;
				if (noScrollCB != null && scrollCB != null) {				
					scrollCB.setChecked(false);
					noScrollCB.setClickable(false);
					scrollCB.setClickable(true);
				}
				dismiss();
			}
		});
		Button btnCancelSet = (Button) findViewById(R.id.btnCancelSet);
		btnCancelSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unticks no-scroll and leaves the still-ticked scroll box locked, so scroll mode
				// remains in force.
				if (noScrollCB != null && scrollCB != null) {
					noScrollCB.setChecked(false);
					noScrollCB.setClickable(true);
					scrollCB.setClickable(false);
				}
				WallpaperUtil.noScroll = false;
				dismiss();
			}
		});
		Button btnADW = (Button) findViewById(R.id.btnADW);
		btnADW.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens a store search for another home app through an ACTION_VIEW market URI.
				activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://search?q=ADW.Launcher")));
			}
		});
		Button btnLauncherPro = (Button) findViewById(R.id.btnLauncherPro);
		btnLauncherPro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse("market://search?q=LauncherPro")));
			}
		});
	}
}
