package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LVofGVActivity extends Activity {
	/** Debug Variable */
	private static final String  DEBUG_TAG                   = "LVofGVActivity";

	/** hashMap keys */
	private static final String  ICON_HASH_KEY               = "icon";
	private static final String  GVNUM_HASH_KEY              = "gvnum";
	private static final String  IRANG_HASH_KEY              = "imagerange";
	
	/** HashMap Data Structures */	
	private static ArrayList<HashMap<String, Object>>  arrayListOfGridViews   = null; 
	
	/** The Activity instance of this class */
	private Activity             thisActivity                = null;

	/** Flags */
	private static boolean       onItemClick                 = false;
	
	/** GridView Position chosen by the user */
	private static int           gridViewPosition = 0; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** set no title for the activity */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/** set lvofgvactivity Content View */
		setContentView(R.layout.lvofgvactivity);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		thisActivity = this;

		// The list is static and rebuilt on every create, so entries never carry over between
		// instances unless cleanCacheImages is called.
		arrayListOfGridViews = new ArrayList< HashMap<String, Object> >();
		
		/** Instantiate Main ListView */
		ListView mainListView = (ListView)findViewById(R.id.main_lvofgv);
		
		if (getExpandAllGridViewData()) {
			
			/** Set the background wallpaper for main ListView */
			mainListView.setBackgroundResource(R.drawable.black);

			/** Instantiate SimpleAdapter */
			SimpleAdapter sa = new SimpleAdapter(this, arrayListOfGridViews, R.layout.lvofgvrow,
					new String[]{ GVNUM_HASH_KEY,
						IRANG_HASH_KEY,
						ICON_HASH_KEY },
						new int[] {R.id.txt_gridview,
						R.id.txt_numImages,
						R.id.firstImageView});

			/** Set the view binder */
			sa.setViewBinder(new MyViewBinder()); 

			/** Set the SimpleAdapter into mainListView */
			mainListView.setAdapter(sa);

			mainListView. setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
										final int position, long id) {
					showDialog(StaticConfig.ID_DIALOG_RETURNGALLERY);
					new Thread(new Runnable() {
						public void run() {
							try {
								/** set gridViewPosition */
								HashMap<String, Object> map = arrayListOfGridViews.get(position);
								String gridViewNumStr = (String)map.get(GVNUM_HASH_KEY);
								// The row map stores the grid view number as a string, so it is
								// parsed back to an int for the result.
								gridViewPosition = Integer.parseInt(gridViewNumStr);
								onItemClick = true;
								dismissDialog(StaticConfig.ID_DIALOG_RETURNGALLERY);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();

                            }
							// finish() reads the flag and position set above.
							runOnUiThread(new Runnable() {
								public void run() {
									finish();
								}
							});
						}
					}).start();
				}
			});
		}
		else mainListView.setBackgroundResource(R.drawable.noplugins);
    }
	
	/** Return the chosen grid view position to the caller, if one was picked */
	@Override
	public void finish() {
		// The result is set only once a row has been picked; otherwise the caller gets the default
		// result.
		if (onItemClick) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("gridViewPosition", gridViewPosition);
			setResult(Activity.RESULT_OK, resultIntent);
		}
		// The flag is static, so it is cleared before a later instance can read it.
		onItemClick = false;
		super.finish();
	}

	/** Fill the list with one entry per grid view; false if there is at most one */
	private boolean getExpandAllGridViewData() {
		
		boolean arrayListSet = false;
		
		// With zero or one grid view no list is built and false is returned, so the no-plugins
		// background is shown.
		if (GridViewImageAdapter.totalGridViews > 1) {

			arrayListSet = true;
			
			for (int i=0 ; i < GridViewImageAdapter.totalGridViews; i++) {
				String gridViewNumber = Integer.toString(i);
				String imageRange = getGridViewMin(i) + " - " + getGridViewMax(i);
				// Each row's icon is the first image of that grid view, taken at its min index.
				Bitmap iconBitmap = decodeIcon(getGridViewMin(i));
				HashMap<String, Object> map = new HashMap<String, Object>();  
				map.put(ICON_HASH_KEY, iconBitmap);
			    map.put(GVNUM_HASH_KEY, gridViewNumber);
			    map.put(IRANG_HASH_KEY, imageRange);
			    arrayListOfGridViews.add(map);
			}
			return arrayListSet;
		}
		else return arrayListSet;
	}

	/**
	 * Each grid view starts 48 images after the previous one: position 2 starts at index 96.
	 */
	private int getGridViewMin(int gridViewPosition) {
		return 48 * gridViewPosition;
	}
	
	private int getGridViewMax(int gridViewPosition) {
		
		// The last grid view ends at the final URI index, e.g. 100 URIs ends at 99; any other ends
		// at min + 48.
		if (gridViewPosition == (GridViewImageAdapter.totalGridViews - 1))
			return MainView.numberUris -1;
		else
			return (getGridViewMin(gridViewPosition) + 48);
	}
	
	private Bitmap decodeIcon(int imageIndex) {
		return ImageUtil.decodeUriForGridView(MainView.pictureUris.get(imageIndex), thisActivity);
	}

	/**
	 * Does nothing when no list has been created yet.
	 */
	public static void cleanCacheImages() {
		
		/** clear all cached grid view entries */
		if (arrayListOfGridViews != null) {
			if (!arrayListOfGridViews.isEmpty()) arrayListOfGridViews.clear();
		}
	}

	/** Binds Bitmap data to ImageViews */
	private class MyViewBinder implements SimpleAdapter.ViewBinder {   

		@Override
		/** Override setViewValue function */
		public boolean setViewValue(View view, Object data, String textRepresentation)   
		{
			boolean valueSet = false;
			// Only Bitmaps going into ImageViews are bound here; returning false lets
			// SimpleAdapter bind the text columns itself.
			if (view instanceof ImageView & data instanceof Bitmap) {
				ImageView iv = (ImageView) view;
				Bitmap b = (Bitmap)data;
				iv.setImageBitmap(b);
				valueSet = true;
			}
			return valueSet;
		}   

	}  
	
	@Override
	protected ProgressDialog onCreateDialog(int id) {
		ProgressDialog loadingDialog = new ProgressDialog(this);
		// Id 7 is the dialog shown on row click; any other id gets a plain ProgressDialog.
		if (id == StaticConfig.ID_DIALOG_RETURNGALLERY) {
			loadingDialog.setMessage("Initializing gallery selected ...");
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}
}
