/*
 * Builds the settings screen from R.xml.preferences and gives its click items their actions: web
 * pages, a credits dialog, a support e-mail, e-mailing or deleting the debug log, and a theme
 * change that closes the screen. Each item's handler is set in its own try block, so one missing
 * item does not stop the others. While the screen is in the foreground it listens for preference
 * changes. Each change first handles key-specific side effects, then calls getPrefs to copy every
 * stored setting into the static fields of StaticConfig and Log, which the rest of the program
 * reads.
 */
package com.ixvinor.preference;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.ixvinor.theme.Theme;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.R;

import java.io.File;
import java.util.ArrayList;
import java.util.FormatFlagsConversionMismatchException;

/*
 * Preferences extends PreferenceActivity
 * onCreate() creates the activity from a known resource (R.xml.preferences)
 */
public class Preferences extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Recipient address for the debug-log e-mail built by createEmailIntent.
     */
    public static final String APPLICATION_DEBUG = "debug@app-vendor.example";
    public static final String APPLICATION_EMAIL = "support@app-vendor.example";
    private static final String DEBUG_TAG = "Preferences";
    /**
     * Kept so the anonymous listeners below can use this activity as the context for toasts, the
     * dialog and the FileProvider.
     */
    private Activity thisActivity;

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place before the activity builds
        // its views.
        Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));
        super.onCreate(savedInstanceState);
        thisActivity = this;

        // Apply the default locale
        AppLocale.getInstance(this).setDefaultLocale();

        // The outer catches cover addPreferencesFromResource and any NullPointerException or
        // format error that escapes the inner blocks; the theme listener further down is set up
        // outside this try.
        try {
			addPreferencesFromResource(R.xml.preferences);

			try {
                // Setup Version number
				Preference version = findPreference("version");
				// findPreference returns null for an unknown key, so a missing "version" entry
				// throws here and is caught by the catch just below, leaving the other items
				// working.
				version.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
							    try {
								    startActivity(new Intent(
										    android.content.Intent.ACTION_VIEW,
										    Uri.parse("http://www.app-vendor.example/?page_id=175")));
                                } catch (NullPointerException npe) {
                                    Log.e(DEBUG_TAG, "version.setOnPreferenceClickListener : NullPointerException", npe);
                                }
								// Returning true tells the preference framework the click was
								// handled.
								return true;
							}
						});
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error Preference Version", e);

			}

			try {
                // Setup Legal / Credits dialog
				Preference legal = findPreference("credits");
				legal.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
								// The dialog is built fresh on every click and closes itself
								// through its OK button.
								showCreditsDialog();
								return true;
							}
						});
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error Preference Credits", e);
			}

			try {
				// Setup blog site
				Preference blog = findPreference("blog");
				blog.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
                                try {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://www.app-vendor.example/?page_id=563")));
                                }
                                catch (NullPointerException npe) {
                                    Log.e(DEBUG_TAG, "blog.setOnPreferenceClickListener : NullPointerException", npe);
                                }
								return true;
							}
						});
			} catch (Exception e) {
				Log.e(DEBUG_TAG, "Error Preference Blog link", e);
			}


			try {
                // Setup the support e-mail action
				Preference pref = findPreference("supportEmail");
				pref.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
								// A plain-text ACTION_SEND to the support address, with a subject
								// built from the app name and version string, e.g. "<app_name> -
								// email <version_num>".
								Intent emailIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								emailIntent.setType("text/plain");
								emailIntent.putExtra(
										android.content.Intent.EXTRA_EMAIL,
										new String[] {APPLICATION_EMAIL}); // specify
									// message recipient
								emailIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												getResources().getString(R.string.app_name)
                                                        + " - email " + getResources().getString(R.string.version_num));
								emailIntent.putExtra(
										android.content.Intent.EXTRA_TEXT,
										"Hi, ");
								// start email app through a chooser
								startActivity(Intent.createChooser(emailIntent,
										"Send mail..."));

								return true;
							}
						});
			} catch (Exception e) {
                // Consider failure to set this up a non-fatal issue
				Log.w(DEBUG_TAG, "Warning: Support E-mail selection preference setup failed", e);
			}


			// E-mail Debug log
			try {

                // Trigger the e-mail debug log action
				Preference pref = findPreference("debugEmail");
				// On click, the debug log is e-mailed only if Log reports that the file exists;
				// otherwise the user only sees a toast.
				pref.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
                                Log.i(DEBUG_TAG, "Email - Debug file");
								if (Log.debugFileExist()) {
                                    Log.s(DEBUG_TAG, "Debug file found");
                                    Log.s(DEBUG_TAG, "filename = " + Log.getDebugFilePath());
									String subjectLine = "WW - email debug log "
											+ getResources().getString(R.string.version_num);
                                    ArrayList<Uri> attachment = new ArrayList<>();
                                    attachment.add(Log.getDebugFileUri());
                                    // The debug file's Uri is turned into a shareable content Uri
                                    // inside createEmailIntent, together with the recipient,
                                    // subject and body.
                                    Intent emailIntent = createEmailIntent(Log.getDebugFileUri(), APPLICATION_DEBUG, subjectLine, "Hi, Debug Log");

                                    if (emailIntent != null) {
                                        // start email app through a chooser
                                        startActivity(Intent.createChooser(emailIntent, "Send debug..."));
                                    }
                                    // This toast shows after the chooser has been started,
                                    // whatever the user picks.
                                    Toast.makeText(thisActivity, "Debug file exists", Toast.LENGTH_SHORT).show();
                                }
								else {
                                    Log.s(DEBUG_TAG, "Debug file NOT found");
                                    Log.s(DEBUG_TAG, "filename = " + Log.getDebugFilePath());
									Toast.makeText(thisActivity, "No debug log to e-mail", Toast.LENGTH_SHORT).show();
								}
								return true;
							}
						});
			} catch (Exception e) {
                // Consider failure to set this up a non-fatal issue
				Log.w(DEBUG_TAG, "Warning: E-mail Debug log selection preference setup failed", e);
			}


			// Delete Log file
			try {
                // Trigger delete debug log action
				Preference pref = findPreference("deleteDebugLog");
				pref.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
                                try {
                                    // A toast appears only when Log.deleteDebugLog returns true; a
                                    // false result stays silent, and exceptions are logged.
                                    if (Log.deleteDebugLog()) {
                                        Toast.makeText(thisActivity, "Debug log deleted", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Log.e(DEBUG_TAG, "Error Preference delete debug log action", e);
                                }
								return true;
							}
						});
			} catch (Exception e) {
                // Consider failure to set this up a non-fatal issue
				Log.w(DEBUG_TAG, "Error Preference Delete Debug log", e);
			}


			// Rollback
			try {
                // Open the 'rollback' page
				Preference rollback = findPreference("rollback");
				rollback.setOnPreferenceClickListener(
						new Preference.OnPreferenceClickListener() {
							public boolean onPreferenceClick(
									Preference preference) {
                                try {
                                    startActivity(
                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://www.app-vendor.example/?cat=186")));
                                }
                                catch (NullPointerException npe) {
                                    Log.e(DEBUG_TAG, "rollback.setOnPreferenceClickListener : NullPointerException", npe);
                                }
								return true;
							}
						});
			} catch (Exception e) {
                // Consider failure to set this up a non-fatal issue
				Log.w(DEBUG_TAG, "Error Preference Rollback", e);
			}


        } catch (FormatFlagsConversionMismatchException ffcme) {
            Log.e(DEBUG_TAG, "onCreate : FormatFlagsConversionMismatchException", ffcme);
        } catch (NullPointerException npe) {
            Log.e(DEBUG_TAG, "onCreate : NullPointerException", npe);
        }
		// Application theme to use
		try {
			// Any change of the app theme refreshes the Theme singleton and then finishes this
			// screen, so the next opening is drawn with the new theme.
			Preference pref = findPreference("listAppTheme");
			pref
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference,
                                                          Object newValue) {
							try {
                                Theme.getInstance().refreshTheme(thisActivity);
                                finish();
							} catch (Exception e) {
								Log.e(DEBUG_TAG, "Theme failed to reset preference activity", e);
							}
							// Returning true lets the new value be stored.
							return true;
						}
					});
		} catch (Exception e) {
            // Consider failure to set this up a non-fatal issue
			Log.w(DEBUG_TAG, "Warning: List App Theme selection preference setup failed", e);
		}
	}

	/**
	 * The change listener is registered here and removed in onPause, so onSharedPreferenceChanged
	 * runs only while this screen is in the foreground.
	 */
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}


	// Retrieve preference strings and synchs internal variables
	public static void getPrefs(Activity activity) {
        // Unlike the Context overload, this replaces StaticConfig.preferences every time and
        // applies any stored language before the remaining values are read.
        StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String language = StaticConfig.preferences.getString("listLanguage", "none");
        // "none" is both the default and the value meaning no language is chosen, so the locale is
        // left alone in that case.
        if (!language.equals("none")) {
            AppLocale.getInstance(activity).modifyLocale(language);
        }

		// Get other Prefs
		getPrefs(activity.getApplicationContext());
	}

	/**
	 * Copies every stored setting into static fields. It reuses an existing
	 * StaticConfig.preferences and opens the default preferences only when that field is still
	 * null, so it can run from any Context.
	 */
	public static void getPrefs(Context context) {
		try {
			if (StaticConfig.preferences == null) {
                StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences(context);
			}
            // String values fall back to "none" when unset, the same sentinel used for language.
            StaticConfig.defaultDir = StaticConfig.preferences.getString("listDirs", "none");
            StaticConfig.searchDir = StaticConfig.preferences.getString("searchDir", "none");
            Log.debug = StaticConfig.preferences.getBoolean("debug", false);
            // List preferences store numbers as strings, so each is parsed. An unset orientation
            // falls back to the string form of SCREEN_ORIENTATION_UNSPECIFIED.
            StaticConfig.screenOrientation = Integer.parseInt(StaticConfig.preferences.getString("listScreenOrientation",
					Integer.toString(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)));
            // Gallery option defaults to 2. Just below, image quality falls back to its current
            // StaticConfig value and is turned into a Bitmap.Config by enum name, e.g. "ARGB_8888"
            // gives Bitmap.Config.ARGB_8888.
            StaticConfig.galleryOption = Integer.parseInt(StaticConfig.preferences.getString("listGalleryOption",
					Integer.toString(2)));

			// Preference String as saved
            StaticConfig.inAppImageQuality = StaticConfig.preferences.getString("listAppImageQuality",
                    StaticConfig.inAppImageQuality);
			// converts from preference string value to bmp code 
            StaticConfig.bitmapConfig = Bitmap.Config.valueOf(StaticConfig.inAppImageQuality);

            StaticConfig.doWallpaperHist = StaticConfig.preferences.getBoolean("wallpaperHistory", false);
            StaticConfig.wallpaperHistoryCount = StaticConfig.preferences.getInt("wallpaperHistoryCount", 10);
            StaticConfig.showAllImagesAsDir = StaticConfig.preferences.getBoolean("showAllImages", false);
            // With no stored value the image size is 1280. If highDef is off, the next lines
            // overwrite it with WallpaperUtil.origWPWidth, so highDef takes precedence over
            // listImageSize.
            StaticConfig.imageSize = Integer.parseInt(StaticConfig.preferences.getString("listImageSize",
                    Integer.toString(1280)));
            StaticConfig.highDef = StaticConfig.preferences.getBoolean("highDef", true);
            if (StaticConfig.highDef == false) {
                StaticConfig.imageSize = WallpaperUtil.origWPWidth;
            }
            // The current backGroundColor is the fallback, so an unset preference keeps whatever
            // value is already in StaticConfig.
            StaticConfig.backGroundColor = StaticConfig.preferences.getInt(StaticConfig.BACKGROUND_COLOR, StaticConfig.backGroundColor);
            StaticConfig.compressQuality = Integer.parseInt(StaticConfig.preferences.getString("listImageCompQual",
                    Integer.toString(90)));

            // Thumbnail cache size defaults to 48, and compression quality above defaults to 90.
            StaticConfig.MAX_CACHE = Integer.parseInt(StaticConfig.preferences.getString("listThumbnailCache",
					Integer.toString(48)));

        } catch (FormatFlagsConversionMismatchException ffcme) {
            Log.e(DEBUG_TAG, "getPrefs : FormatFlagsConversionMismatchException", ffcme);
        } catch (NullPointerException npe) {
            Log.e(DEBUG_TAG, "getPrefs : NullPointerException", npe);
        }
	}

	/*
	 * SharedPreference.OnChangeListener interface implementation.
	 * onSharedPreferenceChanged() is called when a change to preferences is
	 * made.
	 */
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A null key throws at the first equals and lands in the catch at the end, which also
		// skips the getPrefs refresh.
		try {
			if (key.equals("searchDir")) {
				Preference pref = findPreference("manualSearchDir");
				// The summary shows the new search directory, or the resource text
				// manualAddDirSummary when the value is missing.
				pref.setSummary(prefs.getString(key, thisActivity.getResources().getString(R.string.manualAddDirSummary)));
			} else if (key.equals("debug")) {
                // The debug file name and tag are set before the flag is read, so every later Log
                // write, including the device details below, uses them.
                Log.debugFilename = "WW-debug.txt";
                Log.organizationTag = "+++++ VENDOR +++++ ";
                Log.debug = prefs.getBoolean("debug", false);
                Log.i(DEBUG_TAG, "Debug turned : " + Log.debug);
                // When debugging is turned on, the device details with the version string (or
                // "Unknown" if the resource is missing) go to the log, and a toast shows the debug
                // file path.
                if (Log.debug) {
                    String versionName = "Unknown";
                    try {
                        versionName = this.getResources().getString(R.string.version_num);
                    } catch (Resources.NotFoundException nfe) {
                        Log.e(DEBUG_TAG, "Version information not found in string.xml resource file?", nfe);
                    }
                    Log.s(DEBUG_TAG, Log.getDeviceDetails(versionName));
                    Toast.makeText(thisActivity, Log.getDebugFilePath(), Toast.LENGTH_SHORT).show();
                }
			} else if (key.equals("listLanguage")) {
                // The language change is recorded on the AppLocale singleton. A "none" value
                // additionally clears the stored locale.
                AppLocale.getInstance(thisActivity).setLanguageChanged(true);
				// Clear the locale when no language is selected
                if (prefs.getString(key, "none").equals("none")) {
                    AppLocale.getInstance(thisActivity).clearLocale();
				}
				// Restart with new language
				Intent refresh = getIntent();
				// setFlags replaces any flags the original intent carried, and addFlags then adds
				// NEW_TASK. This screen is finished and started again so it is rebuilt under the
				// new locale.
				refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(refresh);

			}
			// The program reads its settings from StaticConfig
			getPrefs(getApplicationContext());
		} catch (NullPointerException npe) {
            // A null key or a missing preference ends here; the device details are logged with the
            // exception.
            Log.s(DEBUG_TAG, Log.getDeviceDetails("onSharedPreferenceChanged : NullPointerException"), npe);
		}
	}

    /*
     * showCreditsDialog
     * shows the credits dialog with an OK button to close it
     */
	private void showCreditsDialog() {
		// The final dialog is captured by the OK listener, which dismisses it.
		final Dialog dialog = new Dialog(thisActivity);
		// configure dialog
		dialog.setContentView(R.layout.dialog_credits);
		dialog.setTitle(getResources().getString(R.string.credits));
		Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException iae) {
					// An IllegalArgumentException from dismiss is logged instead of crashing the
					// click.
					Log.e(DEBUG_TAG, "showCreditsDialog dialog.dismiss : IllegalArgumentException");
				}
			}
		}); // OK Button
		dialog.show();
		return;
	}

    /*
     * createEmailIntent()
     * returns an intent to send the email with the debug log attached
     */
    private Intent createEmailIntent(Uri uri, String recipient, String subject, String body) {
        // The intent is created before the try, so a non-null intent is returned even if a later
        // step throws; in that case it may carry no type, extras or attachment.
        Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND);
        try {
            // The path of the Uri from Log is used to rebuild a File, which FileProvider maps to a
            // content Uri under the authority string on the next line; getUriForFile throws
            // IllegalArgumentException for a file outside the provider's configured paths.
            String path = uri.getPath();
            File file = new File(path);
            // Share the file through a FileProvider content URI
            Uri fileContentUri = FileProvider.getUriForFile(thisActivity, "com.ixvinor.ixvinor.DebugProvider", file);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {recipient});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            // The read grant lets the app chosen by the user open the content Uri in EXTRA_STREAM.
            // setFlags replaces any flags set earlier.
            emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.putExtra(Intent.EXTRA_STREAM, fileContentUri);
        }
        catch (Exception ex) {
            Log.e(DEBUG_TAG, "Error creating Email intent", ex);
        }
        return emailIntent;
    }
}
