/*
 * Shows a ColorPickerView inside an AlertDialog. The positive button applies the chosen colour in
 * three places together: the shared StaticConfig value, the background view passed in, and the
 * preferences. The negative button has no listener, so it only closes the dialog and changes none
 * of them.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.ixvinor.util.StaticConfig;
import com.rarepebble.colorpicker.ColorPickerView;

/**
 * Picks the background colour, starting from color. Set stores the choice in
 * StaticConfig.backGroundColor and under listBackgroundColor, and paints the background view
 * with it.
 */
public class ColorPickerDialog extends AlertDialog {

	private final ColorPickerView picker;

	public ColorPickerDialog(Activity activity, int color, final View background, boolean showHex, boolean showPreview) {
		super(activity);
		picker = new ColorPickerView(activity);
		picker.setColor(color);
		picker.showHex(showHex);
		picker.showPreview(showPreview);
		setView(picker);
		setButton(BUTTON_POSITIVE, activity.getString(R.string.set), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StaticConfig.backGroundColor = picker.getColor();
				background.setBackgroundColor(StaticConfig.backGroundColor);
				// StaticConfig.preferences must be set before the user presses Set. commit writes
				// synchronously, so the colour is stored before the click returns.
				StaticConfig.preferences.edit().putInt("listBackgroundColor", StaticConfig.backGroundColor).commit();
			}
		});
		setButton(BUTTON_NEGATIVE, activity.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
	}

	public void setAlphaSliderVisible(boolean visible) {
		picker.showAlpha(visible);
	}
}
