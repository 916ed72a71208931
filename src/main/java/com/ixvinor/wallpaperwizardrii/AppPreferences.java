/*
 * Builds the settings screen from the preferences XML and fills the directory list from
 * MainView.dirToPictureUris. It wires click handlers that open web pages, an app-store search, an
 * email chooser, a credits dialog and a dialog for typing a default directory. The static getPrefs
 * copies every saved setting into StaticConfig fields, parsing string-valued list settings into
 * ints. It also stops the no-scroll service when that setting is off. The typed-directory handler
 * writes through StaticConfig.preferences, which getPrefs assigns, so getPrefs must have run
 * before that dialog is saved.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

import java.io.File;
import java.util.FormatFlagsConversionMismatchException;

/**
 * Settings activity whose handlers read and write the same SharedPreferences keys that getPrefs
 * loads into StaticConfig.
 */
public class AppPreferences  extends PreferenceActivity{
   
   private static final String DEBUG_TAG = AppPreferences.class.getSimpleName();
   
   //For dialog
   private Activity thisActivity;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      thisActivity = this;
      // A NullPointerException at any step, such as findPreference returning null for a key absent
      // from the XML, is logged here and skips every listener set up after it.
      try {
         addPreferencesFromResource(R.xml.preferences);
         // Must run after addPreferencesFromResource, because findPreference only sees preferences
         // once the XML hierarchy is loaded.
         setDirListPrefs();
            
         Preference version = findPreference("version");
         version.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               try {
                   startActivity(new Intent
                           (android.content.Intent.ACTION_VIEW, Uri.parse
                             ("http://www.vendor.example/?page_id=175")));
               }
               catch (NullPointerException e) {
                  Log.e(DEBUG_TAG, "+++++ VENDOR +++++ version.setOnPreferenceClickListener : NullPointerException");
                   e.printStackTrace();
               }
               // Returning true tells the framework the click was handled, so no default
               // preference action follows.
               return true;
            }                 
         });
         
         
         Preference manualDefaultDir = findPreference("manualDefaultDir");
         manualDefaultDir.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               // Builds a fresh dialog on each click, so the text field always starts empty.
               final Dialog dialog = new Dialog(thisActivity);
               dialog.setContentView(R.layout.dialog_inputname);
               dialog.setTitle(thisActivity.getResources().getString(R.string.Dir));
               
               final EditText textFilename = (EditText) dialog.findViewById(R.id.inputNameEditText);
               
               Button btnFilenameSave = (Button) dialog.findViewById(R.id.btnSave);
               btnFilenameSave.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     // Empty input shows a short toast with the directory label and leaves the
                     // dialog open for another try.
                     if(TextUtils.isEmpty(textFilename.getText())) {
                        Toast.makeText(thisActivity, thisActivity.getResources().getString(R.string.Dir), Toast.LENGTH_SHORT).show();
                     }
                     else {
                        // Updates the in-memory value and the persisted "listDirs" key together.
                        // "listDirs" is the key of the directory ListPreference, so the typed path
                        // becomes that list's stored value and getPrefs reads it back on the next
                        // load.
                        StaticConfig.defaultDir = textFilename.getText().toString();
                        
                        SharedPreferences.Editor editor = StaticConfig.preferences.edit();
                        editor.putString("listDirs", StaticConfig.defaultDir);
                        // commit writes synchronously before the dialog closes, so a later
                        // getPrefs call sees the new path.
                        editor.commit();
                              
                        dialog.dismiss();
                     }
                  }
               });

               Button btnFilenameCancel = (Button) dialog.findViewById(R.id.btnCancel);
               btnFilenameCancel.setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                     dialog.dismiss();
                  }
               });

               dialog.show();
               return true;
            }                 
         });
      
         Preference GoPro = findPreference("GoPro");
         GoPro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               try {
                  // Opens an app-store search through a market: URI. A device with no app for that
                  // scheme throws ActivityNotFoundException, which is caught below so the click
                  // still returns true.
                  startActivity(new Intent
                        (android.content.Intent.ACTION_VIEW, Uri.parse
                          ("market://search?q=com.ixvinor.wallpaperwizardriipro")));
               }
               catch (NullPointerException e) {
                  Log.e(DEBUG_TAG, "+++++ VENDOR +++++ version.setOnPreferenceClickListener : NullPointerException");
                  e.printStackTrace();
               }
               catch (ActivityNotFoundException e) {
                  Log.e(DEBUG_TAG, "+++++ VENDOR +++++ GoPro.setOnPreferenceClickListener : ActivityNotFoundException");
                  e.printStackTrace();
               }
               return true;
            }                 
         });
      
         Preference credits = findPreference("credits");
         credits.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               showCreditsDialog();
               return true;
            }                 
         });

         
         Preference blog = findPreference("blog");
         blog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               try {
                  startActivity(new Intent
                        (android.content.Intent.ACTION_VIEW, Uri.parse
                          ("http://www.vendor.example/?page_id=563")));
               }
               catch (NullPointerException e) {
                  Log.e(DEBUG_TAG, "+++++ VENDOR +++++ blog.setOnPreferenceClickListener : NullPointerException");
                  e.printStackTrace();
               }
               return true;
            }                 
         });
      
         Preference supportEmail = findPreference("supportEmail");
         supportEmail.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               // Sends one recipient, a subject made from the version_num string and a short body.
               // createChooser lets the user pick which app sends it.
               Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
               emailIntent.setType("plain/text");
               emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { 
                     "support@vendor.example" });
               String subject = "WW - email " + 
                     getResources().getString(R.string.version_num);
               emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
               emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi, ");
               startActivity(Intent.createChooser(emailIntent, "Send mail..."));
               return true;
            }                 
         });
      
         Preference rollback = findPreference("rollback");
         rollback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
               try {
                  startActivity(new Intent
                        (android.content.Intent.ACTION_VIEW, Uri.parse
                          ("http://www.vendor.example/?cat=186")));
               }
               catch (NullPointerException e) {
                  Log.e(DEBUG_TAG, "+++++ VENDOR +++++ rollback.setOnPreferenceClickListener : NullPointerException");
                  e.printStackTrace();
               }
               return true;
            }                 
         });
      }
      catch(FormatFlagsConversionMismatchException e) {
         Log.e(DEBUG_TAG, "+++++ VENDOR +++++ onCreate : FormatFlagsConversionMismatchException");
         e.printStackTrace();
      }
      catch (NullPointerException e) {
         Log.e(DEBUG_TAG, "+++++ VENDOR +++++ onCreate : NullPointerException");
         e.printStackTrace();
      }
    }
   
   /**
    * Fills the directory list from MainView.dirToPictureUris. Each label is the last path
    * segment and each value is the full path. For example, "/sdcard/Pictures/Cats" is shown as
    * "Cats" and stored as the full path. If the map is null, the list keeps the entries defined in
    * the XML.
    */
   private void setDirListPrefs() {
      ListPreference dirList = (ListPreference) findPreference("listDirs");
      
      if(MainView.dirToPictureUris != null) {
         // Both arrays are sized from the key count and filled in one pass over keySet, so
         // entries[i] and values[i] always describe the same directory.
         CharSequence[] dirsEntries = new CharSequence[MainView.dirToPictureUris.keySet().size()];
         CharSequence[] dirsValues = new CharSequence[MainView.dirToPictureUris.keySet().size()];
   
         int i = 0;
         for(String key : MainView.dirToPictureUris.keySet()) {
            // split drops trailing empty strings, so a key with a trailing separator still gets
            // its last name. For example, "/mnt/sd/Wall/" splits to "", "mnt", "sd", "Wall", and
            // the label is "Wall".
            String[] strs = key.split(File.separator);

            dirsEntries[i] = strs[strs.length - 1]; 
            dirsValues[i] = key;
            i++;
         }
         dirList.setEntries(dirsEntries);
         dirList.setEntryValues(dirsValues);
      }
   }
   
   /**
    * Loads each saved setting into StaticConfig, using the given default when a key was never
    * stored. ListPreference values are saved as strings, so numeric ones are read with getString
    * and converted with Integer.parseInt. For example, an unset "listScreenOrientation" yields
    * "-1" and then -1. NullPointerException and FormatFlagsConversionMismatchException are logged,
    * and fields after the failing line keep their previous values.
    */
   public static void getPrefs(Context context) {
      try {
         // Must be assigned first, because every following read goes through this field.
         StaticConfig.preferences = PreferenceManager.getDefaultSharedPreferences(context);
         StaticConfig.defaultDir = StaticConfig.preferences.getString("listDirs", "none");  
         StaticConfig.fullScreen = StaticConfig.preferences.getBoolean("fullScreen", true);
         String screen = StaticConfig.preferences.getString("listScreenOrientation", Integer.toString(-1));
         StaticConfig.screenOrientation = Integer.parseInt(screen);
         String galleryOption = StaticConfig.preferences.getString("listGalleryOption", Integer.toString(2));
         StaticConfig.galleryOption = Integer.parseInt(galleryOption);
         StaticConfig.noScrollOffLandscape = StaticConfig.preferences.getBoolean("noScrollLandscapeOff", false);
         // The default is the field's current value, so an unset key leaves
         // StaticConfig.inAppImageQuality unchanged.
         StaticConfig.inAppImageQuality = StaticConfig.preferences.getString("listAppImageQuality", StaticConfig.inAppImageQuality);
         StaticConfig.defaultSetWallpaperOption = StaticConfig.preferences.getString("listDefaultSetOption", "Scroll");
         StaticConfig.doWallpaperHist = StaticConfig.preferences.getBoolean("wallpaperHistory", false);
         // Read with getInt, unlike the list settings, so this key is stored as an int.
         StaticConfig.wallpaperHistoryCount = StaticConfig.preferences.getInt("wallpaperHistoryCount", 10);
         StaticConfig.showAllImagesAsDir = StaticConfig.preferences.getBoolean("showAllImages", false);
         StaticConfig.displayPluginBtn = StaticConfig.preferences.getBoolean("displayPluginButton", true);
         
         // Fully qualified because this StaticConfig is the class in this package, not the
         // imported com.ixvinor.util.StaticConfig that holds the other fields.
         com.ixvinor.wallpaperwizardrii.StaticConfig.RUN_NOSCROLL_SERVICE = StaticConfig.preferences.getBoolean("runNoScrollService", true);
         if(!com.ixvinor.wallpaperwizardrii.StaticConfig.RUN_NOSCROLL_SERVICE) {
            try {
               // The service is addressed by action name through an implicit intent. Only the
               // disabled case is handled here, and nothing in this method starts the service when
               // the setting is on.
               Intent serviceIntent = new Intent();
               serviceIntent.setAction("com.ixvinor.wallpaperwizardrii.action.NOSCROLLSERVICE");
               context.stopService(serviceIntent);
            }
            catch (SecurityException e) {
               Log.e(DEBUG_TAG, "+++++ VENDOR +++++ getPrefs : SecurityException");
               e.printStackTrace(); 
            }
         }
           
         String listImageSize = StaticConfig.preferences.getString("listImageSize", Integer.toString(1280));
         StaticConfig.imageSize = Integer.parseInt(listImageSize);

         // Must follow the listImageSize read: with highDef off the wallpaper width wins.
         StaticConfig.highDef = StaticConfig.preferences.getBoolean("highDef", true);
         // Example: with "listImageSize" at "1280" and highDef false, imageSize ends as
         // WallpaperUtil.origWPWidth, not 1280.
         if(!StaticConfig.highDef) {
            StaticConfig.imageSize = WallpaperUtil.origWPWidth;
         }
         
         String imageCompQual = StaticConfig.preferences.getString("listImageCompQual", Integer.toString(90));
         StaticConfig.compressQuality = Integer.parseInt(imageCompQual);
   
         String thumbCacheSize = StaticConfig.preferences.getString("listThumbnailCache", Integer.toString(48));
         // Default 48 when "listThumbnailCache" was never set.
         StaticConfig.MAX_CACHE = Integer.parseInt(thumbCacheSize);
      }
      catch (FormatFlagsConversionMismatchException e) {
         Log.e(DEBUG_TAG, "+++++ VENDOR +++++ getPrefs : FormatFlagsConversionMismatchException");
         e.printStackTrace();
      }
      catch (NullPointerException e) {
         Log.e(DEBUG_TAG, "+++++ VENDOR +++++ getPrefs : NullPointerException");
         e.printStackTrace();
      }
   }
   
   /**
    * Modal credits dialog whose only control, the OK button, dismisses it.
    */
   private void showCreditsDialog() {
      final Dialog dialog = new Dialog(thisActivity);
      dialog.setContentView(R.layout.dialog_credits);
      dialog.setTitle(getResources().getString(R.string.credits));

      Button okButton = (Button) dialog.findViewById(R.id.btnOK);
      okButton.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            dialog.dismiss();
         }
      });

      dialog.show();
   }
   
}
