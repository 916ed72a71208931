/*
 * Exercises the settings screen reached from the main screen's menu under Robolectric. open clears
 * the static settings, launches the main screen over an empty picture folder, clicks the
 * preferences menu item and starts the resulting intent. start first checks that the intent
 * resolves to the settings activity. click and choose tap rows in its list and entries in
 * list-preference dialogs, idling the main looper after each. The tests check that choices reach
 * StaticConfig and shared preferences, that theme and language changes restart screens, that the
 * debug log can be started, mailed and deleted, and that the about entries start activities.
 */
package com.ixvinor.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.Button;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.ixvinor.Host;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;
import com.ixvinor.wallpaperwizardrii.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private ActivitySetImage main;

	/** The settings of one test stay out of the next: the program keeps them in StaticConfig */
	@After
	public void forgetSettings() {
		StaticConfig.preferences = null;
	}

	/** Starts the main screen and opens the settings from its menu */
	private Preferences open() throws Exception {
		// Cleared here as well as after each test, so settings left by any earlier test in the
		// same run cannot leak in.
		StaticConfig.preferences = null;
		Host.mediaStore(temp.newFolder("Pictures"));
		main = Host.launch();
		// Discards activities started during launch, so the next started activity is the one the
		// menu click produced.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).clickMenuItem(R.id.menuPreferences);
		return start(shadowOf(main).getNextStartedActivity());
	}

	/** Starts the activity that the intent resolves to, which must be the settings screen */
	private static Preferences start(Intent intent) {
		// Resolving through the package manager checks that the intent reaches the settings screen
		// as Android would route it, not just that it names the class.
		assertEquals(Preferences.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		// setup runs create, start and resume, so the preference list exists before click reads
		// it.
		return Robolectric.buildActivity(Preferences.class, intent).setup().get();
	}

	/** Taps the preference's row in the settings list */
	private static void click(Preferences screen, String key) {
		// Rows are matched by identity with the Preference object itself; a key with no visible
		// row fails the test.
		ListView list = screen.getListView();
		Preference preference = screen.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				list.performItemClick(null, i, i);
				// Idles so work posted by the click, such as showing a dialog, runs before the
				// caller looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no row for " + key);
	}

	/** Taps the list preference, then the entry of value in its dialog */
	private static void choose(Preferences screen, String key, String value) {
		click(screen, key);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// findIndexOfValue maps the stored value to its entry position, so callers name values and
		// not display text.
		shadowOf(dialog).clickOnItem(((ListPreference) screen.findPreference(key)).findIndexOfValue(value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachSettingReachesTheProgram() throws Exception {
		Preferences screen = open();
		// Each argument is a stored value of the list preference; the assertions below check that
		// it reached StaticConfig.
		choose(screen, "listImageSize", "1920");
		choose(screen, "listAppImageQuality", "ARGB_8888");
		choose(screen, "listImageCompQual", "70");
		choose(screen, "listThumbnailCache", "96");
		choose(screen, "listGalleryOption", "1");
		choose(screen, "listScreenOrientation", "0");
		choose(screen, "wallpaperHistoryCount", "20");
		// Both are check boxes that start off, since one click each turns them on.
		click(screen, "wallpaperHistory");
		click(screen, "showAllImages");
		((EditTextPreference) screen.findPreference("searchDir")).setText("/sdcard/Walls");
		// setText on searchDir, without its dialog, still updated both StaticConfig and the
		// manualSearchDir summary.
		assertEquals(1920, StaticConfig.imageSize);
		assertEquals(Bitmap.Config.ARGB_8888, StaticConfig.bitmapConfig);
		assertEquals(70, StaticConfig.compressQuality);
		assertEquals(96, StaticConfig.MAX_CACHE);
		assertEquals(1, StaticConfig.galleryOption);
		assertEquals(0, StaticConfig.screenOrientation);
		assertEquals(20, StaticConfig.wallpaperHistoryCount);
		assertTrue(StaticConfig.doWallpaperHist);
		assertTrue(StaticConfig.showAllImagesAsDir);
		assertEquals("/sdcard/Walls", StaticConfig.searchDir);
		assertEquals("/sdcard/Walls", screen.findPreference("manualSearchDir").getSummary());
		// With high definition off the size follows the wallpaper width
		click(screen, "highDef");
		// highDef starts on, so one click turns it off and imageSize becomes the wallpaper width,
		// replacing the 1920 chosen above.
		assertEquals(WallpaperUtil.origWPWidth, StaticConfig.imageSize);

		// The history count is an int, and the screen shows it again
		assertEquals(20, PreferenceManager.getDefaultSharedPreferences(screen).getInt("wallpaperHistoryCount", 0));
		// Starting again with the same intent rebuilds the list preference from storage; its value
		// reads back as the string 20 although it is stored as an int.
		Preferences again = start(screen.getIntent());
		assertEquals("20", ((ListPreference) again.findPreference("wallpaperHistoryCount")).getValue());
	}

	@Test
	public void aThemeChangeRestartsTheMainScreenInThatTheme() throws Exception {
		Preferences screen = open();
		// The default theme is dark, which the isLightTheme attribute reports as false.
		assertFalse(isLight(main));
		choose(screen, "listAppTheme", "4");
		// A theme change finishes both the settings screen and the main screen beneath it, and the
		// settings screen starts the main screen anew.
		assertTrue(main.isFinishing());
		assertTrue(screen.isFinishing());
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitySetImage.class.getName(), restart.getComponent().getClassName());
		// The restarted main screen is built from that intent to confirm the new theme applies
		// from its creation.
		assertTrue(isLight(Robolectric.buildActivity(ActivitySetImage.class, restart).setup().get()));
	}

	private static boolean isLight(Activity activity) {
		// isLightTheme is read from the activity's theme, and the default false covers themes that
		// do not set it; the TypedArray is recycled in finally so it is released even if reading
		// throws.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.isLightTheme});
		try {
			return a.getBoolean(0, false);
		} finally {
			a.recycle();
		}
	}

	@Test
	public void aLanguageChangeAppliesIt() throws Exception {
		Preferences screen = open();
		choose(screen, "listLanguage", "de");
		// Like a theme change, a language change finishes the settings screen and starts it again
		// in the new locale.
		assertTrue(screen.isFinishing());
		Preferences german = start(shadowOf(screen).getNextStartedActivity());
		assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
		// the main screen reads German from its next start
		ActivitySetImage main = Robolectric.buildActivity(ActivitySetImage.class).setup().get();
		// The German label on the action button shows that the stored language also applies to a
		// fresh main screen.
		assertEquals("Aktionen", ((Button) main.findViewById(R.id.btnImageAction)).getText().toString());
		// "System default" goes back to the device language
		choose(german, "listLanguage", "none");
		// The value none drops the override, and the Robolectric device language is English.
		Preferences device = start(shadowOf(german).getNextStartedActivity());
		assertEquals("en", device.getResources().getConfiguration().getLocales().get(0).getLanguage());
	}

	@Test
	public void theDebugSwitchStartsTheLogThatIsMailedAndDeleted() throws Exception {
		Preferences screen = open();
		click(screen, "debug");
		// Turning debug on sets the static Log.debug flag and creates the log file at once.
		assertTrue(Log.debug);
		assertTrue(Log.debugFileExist());

		click(screen, "debugEmail");
		// The send intent is wrapped in a chooser and carried as its EXTRA_INTENT.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {Preferences.APPLICATION_DEBUG}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attachment is read through the content resolver, as a mail app would, and must hold
		// the line written when debug was switched on.
		try (InputStream in = screen.getContentResolver().openInputStream(attachment)) {
			assertTrue(new String(in.readAllBytes()).contains("Debug turned : true"));
		}

		// Debug goes off before the delete; afterwards mailing is refused with a toast and starts
		// no activity.
		click(screen, "debug");
		assertFalse(Log.debug);
		click(screen, "deleteDebugLog");
		assertFalse(Log.debugFileExist());
		assertEquals("Debug log deleted", ShadowToast.getTextOfLatestToast());
		click(screen, "debugEmail");
		assertEquals("No debug log to e-mail", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void theAboutEntriesOpenWhatTheyName() throws Exception {
		Preferences screen = open();
		// Each about entry starts a view intent, and only its data string is compared.
		click(screen, "version");
		assertEquals("http://www.app-vendor.example/?page_id=175", shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, "blog");
		assertEquals("http://www.app-vendor.example/?page_id=563", shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, "rollback");
		assertEquals("http://www.app-vendor.example/?cat=186", shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, "supportEmail");
		// Support mail is likewise a chooser around a send intent, addressed to APPLICATION_EMAIL.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {Preferences.APPLICATION_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		click(screen, "credits");
		Dialog credits = ShadowDialog.getLatestDialog();
		assertTrue(credits.isShowing());
		// Credits is a custom dialog whose OK button dismisses it.
		credits.findViewById(R.id.btnOK).performClick();
		assertFalse(credits.isShowing());
	}
}
