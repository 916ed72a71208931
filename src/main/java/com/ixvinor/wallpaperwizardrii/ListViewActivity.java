/*
 * Finds the installed activities that answer the GET_WALLPAPER action, shows one row per package
 * with its name, version and icon, and launches the package chosen by tap. onCreate fills the
 * static row list through getArrayListOfActivities, binds it through a SimpleAdapter whose
 * MyViewBinder draws the icons, and looks up the tapped row's package name in the same list by
 * position. When nothing matches, and also from the plugin button, getPlugins builds a dialog of
 * places to get plugins. Every choice in that dialog finishes the activity.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.ixvinor.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ListViewActivity extends Activity {
	private static final String DEBUG_TAG = "ListViewActivity";
	private final String GET_AA_INTERNET = "Internet";
	private final String GET_AA_MARKET = "Market";
	private final String GET_AA_PLUGIN = "Develop Your Own Plugin";
	
	/**
	 * Static, so it outlives this instance. onCreate replaces it with a new list,
	 * getArrayListOfActivities adds to it, and cleanCacheImages empties it, dropping the icon
	 * Drawables it holds.
	 */
	private static ArrayList<HashMap<String, Object>> arrayListOfActivities;
	/**
	 * Keys of each row map: icon, name and version are shown through the adapter, while the
	 * package name is read back only when a row is tapped.
	 */
	private static final String ICON_HASH_KEY = "icon";
	private static final String APP_HASH_KEY = "app";
	private static final String PKG_HASH_KEY = "packagename";
	private static final String VERSION_HASH_KEY = "version";
	
	private PackageManager pm = null;
	private Activity thisActivity = null;
	
	public static Button btnPlugin = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must come before setContentView, which is why the title is removed
	    // first.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.listviewactivity);
	    Window window = getWindow();
	    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);    
	    
	    //Instance the Package Manager
	    pm = getPackageManager();
	    thisActivity = this;
	    // A fresh list on each creation, so a recreated activity does not append its rows to those
	    // of an earlier instance.
	    arrayListOfActivities = new ArrayList<HashMap<String, Object>>();
	    
	    ListView mainListView = (ListView) findViewById(R.id.main_listview);
	    btnPlugin = (Button) findViewById(R.id.btnPlugin);
	    btnPlugin.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		getPlugins(thisActivity).show();
	    	}
	    });
	    
	    //Set listener only if we have activities
	    if (getArrayListOfActivities()) {
	    	mainListView.setBackgroundResource(R.drawable.black);
	    	// The key and view-id arrays pair by position: name to txt_app, version to
	    	// txt_version, icon to appIconImageView. The default binding of SimpleAdapter does not
	    	// take a Drawable for an ImageView, so MyViewBinder handles the icon.
	    	SimpleAdapter sa = new SimpleAdapter(this, arrayListOfActivities, R.layout.listviewrow, 
					new String[] {APP_HASH_KEY,VERSION_HASH_KEY,ICON_HASH_KEY,}, 
					new int[] {R.id.txt_app, R.id.txt_version, R.id.appIconImageView});	
			sa.setViewBinder(new MyViewBinder());
			mainListView.setAdapter(sa);
	    	mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {	
					//Get information of selected activity
					HashMap<String, Object> application = arrayListOfActivities.get(position);
					String name = (String) application.get(APP_HASH_KEY);
					String packagename = (String) application.get(PKG_HASH_KEY);
					
					// getLaunchIntentForPackage gives null for a package with no launchable entry,
					// which leads to the toast below.
					Intent PluginGetIntent = pm.getLaunchIntentForPackage(packagename);
					if (PluginGetIntent != null) {
						PluginGetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					if (PluginGetIntent != null && Util.isCallable(thisActivity, PluginGetIntent)) {
						startActivity(PluginGetIntent);
						Intent resultIntent = new Intent();
						// The result is set but the activity is not finished, so it stays open
						// behind the launched app.
						setResult(Activity.RESULT_OK, resultIntent);
					} else {
						Toast.makeText(getApplicationContext(), "App: " + name + "is not callable", Toast.LENGTH_SHORT).show();
					}

				}
			});
	    } else {
	    	mainListView.setBackgroundResource(R.drawable.noplugins);
	    	// With no plugins found, the dialog opens at once over the empty-list background.
	    	getPlugins(this).show();
	    }
	}

	/**
	 * Static, so it can be called without an instance; a null or empty list is left as it is.
	 */
	public static void cleanCacheImages() {
		//If the array is not null and not empty
		if (arrayListOfActivities != null && !arrayListOfActivities.isEmpty()) {
			arrayListOfActivities.clear();
		}
	}

	/**
	 * Returns false only when the query matched nothing. Per-package lookup failures are logged
	 * and skipped without changing the result: with 3 matches and one NameNotFoundException, 2
	 * rows are added and true is returned.
	 */
	private boolean getArrayListOfActivities() {
		boolean arrayListSet = true;
	//Generate the Intent using the Plugin Getter Action String
	Intent PluginGetIntent = new Intent("com.ixvinor.wallpaperwizardrii.action.GET_WALLPAPER");

	
	//List returned by queryIntentActivities
	List<ResolveInfo> pluginActivities = pm.queryIntentActivities(PluginGetIntent, PackageManager.MATCH_DEFAULT_ONLY);

	if (!pluginActivities.isEmpty()) {
		for (int i=0;i<pluginActivities.size();i++){
			arrayListSet = true;
		try {
			String packageName = pluginActivities.get(i).activityInfo.packageName;
			String appName = pm.getApplicationLabel( pm.getApplicationInfo( packageName, PackageManager.GET_META_DATA)).toString();
			Drawable iconDrawable = pm.getApplicationIcon(pluginActivities.get(i).activityInfo.packageName);
			String versionName = pm.getPackageInfo(packageName, 0).versionName;

			HashMap<String,Object> map = new HashMap<String,Object>();
		    map.put(ICON_HASH_KEY, iconDrawable);
		    map.put(APP_HASH_KEY, appName);
		    map.put(VERSION_HASH_KEY, versionName);
		    map.put(PKG_HASH_KEY, packageName);
			arrayListOfActivities.add(map);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		}
	} else {
		arrayListSet = false;
	}
	return arrayListSet;
}

	/**
	 * Builds the dialog but does not show it; both callers call show(). If no app can handle a
	 * chosen view intent, a toast is shown and the activity still finishes.
	 */
	protected AlertDialog getPlugins (Activity context) {
		final CharSequence[] items = {GET_AA_INTERNET, GET_AA_MARKET, GET_AA_PLUGIN, "Cancel"};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Getting Plugins ...");
		builder.setIcon(R.drawable.icon);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				try {
					// Comparing by identity works here because items holds these same string
					// references.
					if (items[item] == GET_AA_INTERNET) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plugins.example/download/download.htm")));
						finish();
					} else if (items[item] == GET_AA_MARKET) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=Wallpaper Wizardrii")));
						finish();
					} else if (items[item] == GET_AA_PLUGIN) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://plugins.example/plugins/plugins.htm")));
						finish();
					} else if (items[item] == "Cancel") {
						Intent resultIntent = new Intent();
						setResult(Activity.RESULT_OK, resultIntent);
						finish();
					}
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(), "Could not launch app to get Plugins", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
		return builder.create();
	}

	private class MyViewBinder implements SimpleAdapter.ViewBinder {
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			boolean rv = false;
			// Only an ImageView paired with a Drawable is bound here; returning false for anything
			// else leaves the text fields to the adapter's default binding.
			if((view instanceof ImageView) & (data instanceof Drawable)) {
				ImageView iv = (ImageView) view;
				Drawable d = (Drawable) data;
				iv.setImageDrawable(d);
				rv = true;
			}
			return rv;
		}
	}
	
}
