package com.ixvinor.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose chosen entry value is stored as an int, for settings the program reads
 * with getInt (wallpaperHistoryCount).
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return shouldPersist() ? Integer.toString(getPersistedInt(0)) : defaultReturnValue;
	}
}
