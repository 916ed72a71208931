package com.ixvinor.preference;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.preference.PreferenceManager;

import com.ixvinor.util.StaticConfig;

import java.util.Locale;

/**
 * Singleton that applies the language chosen in the listLanguage preference ("none" is the device
 * language) to the resources of the context last given to getInstance and of the application.
 */
public class AppLocale {

	private static AppLocale appLocale = null;
	private Context context;
	/**
	 * The locale last applied. It is read again from the preference after a language change.
	 */
	private Locale locale = null;
	private boolean languageChanged = false;

	private AppLocale() {
	}

	public static AppLocale getInstance(Context context) {
		if (appLocale == null) {
			appLocale = new AppLocale();
		}
		appLocale.context = context;
		return appLocale;
	}

	public void setLanguageChanged(boolean languageChanged) {
		this.languageChanged = languageChanged;
	}

	/**
	 * Applies the language of the listLanguage preference.
	 */
	public void setDefaultLocale() {
		if (locale == null || languageChanged) {
			languageChanged = false;
			String language = PreferenceManager.getDefaultSharedPreferences(context).getString(StaticConfig.LANGUAGE, "none");
			if (language.equals("none")) {
				clearLocale();
				return;
			}
			locale = Locale.forLanguageTag(language.replace('_', '-'));
		}
		applyLocale();
	}

	/**
	 * @param language language code such as "fr" or "pt_BR"
	 */
	public void modifyLocale(String language) {
		locale = Locale.forLanguageTag(language.replace('_', '-'));
		applyLocale();
	}

	/**
	 * Goes back to the device language.
	 */
	public void clearLocale() {
		locale = Resources.getSystem().getConfiguration().getLocales().get(0);
		applyLocale();
	}

	private void applyLocale() {
		Locale.setDefault(locale);
		for (Resources resources : new Resources[] { context.getResources(), context.getApplicationContext().getResources() }) {
			Configuration config = new Configuration(resources.getConfiguration());
			config.setLocale(locale);
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}
}
