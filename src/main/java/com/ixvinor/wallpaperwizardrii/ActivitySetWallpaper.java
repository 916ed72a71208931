/*
 * Applies one wallpaper: onCreate copies the caller's extras into static fields of WallpaperUtil,
 * StaticConfig and Log, then calls the WallpaperUtil routine for the requested wallpaper type.
 * Crop types come back through onActivityResult, which closes the progress dialogs and finishes.
 * finish turns the static wallpaperSet flag into RESULT_OK or RESULT_CANCELED and resets the
 * shared flags, so the next launch starts clean.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixvinor.preference.AppLocale;
import com.ixvinor.preference.Preferences;
import com.ixvinor.theme.Theme;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

public class ActivitySetWallpaper extends Activity {
    private static final String DEBUG_TAG = ActivitySetWallpaper.class.getSimpleName();

    /**
     * Static, so it is shared with any code that sets the wallpaper; finish reads it to choose the
     * result and then sets it back to false.
     */
    public static boolean wallpaperSet;

    private Activity thisActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the inflated layout picks it up.
        Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));

        super.onCreate(savedInstanceState);
        thisActivity = this;

        AppLocale.getInstance(this).setDefaultLocale();
        /*
         * Set the screen orientation only if one is configured.
         */
        Preferences.getPrefs(thisActivity);
        if (StaticConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
        }

        setContentView(R.layout.activity_setwallpaper);
        final Bundle bundle = this.getIntent().getExtras();
        // Each extra is copied into shared static state before any wallpaper routine runs. A key
        // that is missing reads as 0, false or null from the Bundle, so every caller has to supply
        // all of them.
        if (bundle != null) {
            // Get context information from how this activity was called.
            WallpaperUtil.sWallpaperUri = bundle.getString("imageUri");
            WallpaperUtil.wallpaperUri = Uri.parse(WallpaperUtil.sWallpaperUri);
            WallpaperUtil.origWPWidth = bundle.getInt("origWPWidth");
            WallpaperUtil.origWPHeight = bundle.getInt("origWPHeight");
            WallpaperUtil.displayWPWidth = bundle.getInt("displayWPWidth");
            WallpaperUtil.displayWPHeight = bundle.getInt("displayWPHeight");
            WallpaperUtil.androidWPWidth = bundle.getInt("androidWPWidth");
            WallpaperUtil.androidWPHeight = bundle.getInt("androidWPHeight");
            StaticConfig.ivHeight = bundle.getInt("ivHeight");
            StaticConfig.backGroundColor = bundle.getInt("bgColor");
            StaticConfig.imageSize = bundle.getInt("imageSize");
            StaticConfig.highDef = bundle.getBoolean("highDef");
            StaticConfig.doWallpaperHist = bundle.getBoolean("wallpaperHistory");
            StaticConfig.wallpaperHistoryCount = bundle.getInt("wallpaperHistoryCount");
            StaticConfig.doLockScreen = bundle.getBoolean("Lockscreen");
            StaticConfig.cachePath = bundle.getString("cachePath");
            WallpaperUtil.wallpaperType = bundle.getInt("setWallpaperType");
            Log.debug = bundle.getBoolean("debug");
            // Apply the requested wallpaper type.
            switch (WallpaperUtil.wallpaperType) {
                case WallpaperUtil.CROP_SCALE: {
                    WallpaperUtil.cropScale(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.CROP_LANDSCAPE: {
                    WallpaperUtil.cropLandscape(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.CROP_PORTRAIT: {
                    WallpaperUtil.cropPortrait(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.STRETCH_LANDSCAPE: {
                    WallpaperUtil.stretchLandscape(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.STRETCH_PORTRAIT: {
                    WallpaperUtil.stretchPortrait(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.SOLID_COLOR: {
                    WallpaperUtil.solidColor(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.EXACT: {
                    WallpaperUtil.exact(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.SCALE: {
                    WallpaperUtil.scale(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                case WallpaperUtil.CROP_EXACT: {
                    WallpaperUtil.cropExact(thisActivity, WallpaperUtil.wallpaperUri);
                    break;
                }
                default: {
                    finish();
                    break;
                }
            }
        }

        // Cancelling goes through finish, so the caller still receives a result code.
        Button cancelSetWallpaper = (Button) findViewById(R.id.cancelSetWallpaper);
        cancelSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel this activity and return to the caller.
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The result is set in finish so every way out of this activity reports whether a
        // wallpaper was applied.
        if (wallpaperSet) {
            // Wallpaper was set, return that as the result.
            try {
                setResult(RESULT_OK, new Intent());
            } catch (ClassCastException e) {
                Log.e(DEBUG_TAG, "finish : ClassCastException", e);
            }
        } else {
            // Wallpaper was not set. Return canceled status.
            setResult(RESULT_CANCELED, new Intent());
        }

        // Both shared flags are reset before closing so the lock screen option and the success
        // state do not carry over to the next launch.
        StaticConfig.doLockScreen = false;
        ActivitySetWallpaper.wallpaperSet = false;
        super.finish();
    }

    @Override
    protected ProgressDialog onCreateDialog(int id) {

        // Both dialog ids share the indeterminate, cancelable setup and differ only in message;
        // any other id gets a dialog with no message.
        ProgressDialog dialog = new ProgressDialog(thisActivity);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);

        switch (id) {
            case StaticConfig.ID_DIALOG_SETWALLPAPER:
                dialog.setMessage(thisActivity.getString(R.string.wallpaper));
                break;
            case StaticConfig.ID_DIALOG_CALL_CROP:
                dialog.setMessage(getResources().getString(R.string.LOAD_CROP_MSG));
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // The crop screen is back: the crop loading dialog that the crop types showed goes.
        try {
            // dismissDialog throws IllegalArgumentException when no dialog with this id has been
            // shown, as happens for types that never showed the crop loading dialog, so that case
            // is only logged.
            dismissDialog(StaticConfig.ID_DIALOG_CALL_CROP);
        } catch (IllegalArgumentException iae) {
            Log.e(DEBUG_TAG, "REQUEST_CROP_IMAGE : IllegalArgumentException");
        }

        // A cancelled crop shows a toast and finishes with RESULT_CANCELED; other request codes
        // are ignored.
        if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case StaticConfig.REQUEST_CROP_IMAGE:
                    Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                    break;
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case StaticConfig.REQUEST_CROP_IMAGE:
                    // On a successful crop the progress dialog is shown, then the thread dismisses
                    // it, marks the wallpaper as set and finishes, so the caller receives
                    // RESULT_OK.
                    showDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismissDialog(StaticConfig.ID_DIALOG_SETWALLPAPER);
                            } catch (IllegalArgumentException iae) {
                                Log.e(DEBUG_TAG, "REQUEST_CROP_IMAGE : IllegalArgumentException");
                            }

                            wallpaperSet = true;
                            finish();

                        }

                    });
                    thread.start();
                    break;
            }
        }
    }
}
