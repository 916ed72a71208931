/*
 * Lists each picture directory as a row with a thumbnail of its first image and its image count,
 * and passes the tapped directory on to the grid gallery. onCreate creates the shared row list and
 * the adapter, and starts GetDirCacheTask. The task's rows arrive one at a time through
 * onProgressUpdate on the main thread. A tap stores the directory in preferences and in
 * GridViewImageAdapter's static fields, then starts the grid with request code 2; the grid's
 * result updates MainView's index and image list. The static onItemClick flag links the tap to
 * finish(), which returns RESULT_OK with MainView.currentImageIndex only after a tap.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class DirActivity extends Activity {
	private static final String DEBUG_TAG = "DirActivity";
	/**
	 * These three key values must match the from-array strings given to the SimpleAdapter in
	 * onCreate, or rows show no text or icon.
	 */
	private static final String ICON_HASH_KEY = "icon";
	private static final String DIR_HASH_KEY = "dirHashKey";
	private static final String IRANG_HASH_KEY = "imagerange";
	private Activity thisActivity = null;
	/**
	 * Static so cleanCacheImages can empty it without an instance; onCreate replaces it, and both
	 * the background task and the click handler read it.
	 */
	private static ArrayList<HashMap<String, Object>> arrayListOfDirViews;
	private ListView dirListView;
	private SimpleAdapter sa;
	/**
	 * Static; set when a row is tapped. finish() reads it to decide whether to return RESULT_OK
	 * and clears it, so a later instance does not inherit it.
	 */
	private static boolean onItemClick = false;
	/**
	 * Directory key of the last tapped row; it is also written to preferences as defaultDir and
	 * copied into GridViewImageAdapter.
	 */
	private static String dirHashKey;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.diractivity);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			thisActivity = this;
			// Created before the task starts and before the adapter is built, so both work on the
			// same list instance.
			arrayListOfDirViews = new ArrayList<HashMap<String, Object>>();
			
			//--- build directory thumbnails and image counts in background
			GetDirCacheTask dirCacheTask = new GetDirCacheTask();
			// Rows are added later in onProgressUpdate on the main thread, which runs only after
			// onCreate returns, so sa below is assigned by then.
			dirCacheTask.execute();
			
			dirListView = (ListView) DirActivity.this
					.findViewById(R.id.main_lvofgv);
			
			dirListView.setBackgroundResource(R.drawable.black);
			//--- Create Custom Adapter ---//
			sa = new SimpleAdapter(this, arrayListOfDirViews, R.layout.dirrow,
					new String[] { "dirHashKey", "imagerange",
							"icon" }, new int[] {
							R.id.txt_gridview, R.id.txt_numImages,
							R.id.firstImageView });
			
			sa.setViewBinder(new MyViewBinder());
			dirListView.setAdapter(sa);
			
			//--- item click listener ---//
			dirListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							
							try {
								//show directory gallery		
								dirHashKey = (String) arrayListOfDirViews.get(position).get(DIR_HASH_KEY);
								onItemClick = true;

								SharedPreferences.Editor editor = StaticConfig.preferences.edit();
								editor.putString("defaultDir", dirHashKey);
								editor.commit();
								
								GridViewImageAdapter.dirHashKey = dirHashKey;
								// The grid intent carries no extras; the chosen directory and its
								// image list reach it only through these static fields, so both
								// are set before startActivityForResult.
								GridViewImageAdapter.imageList = MainView.dirToPictureUris.get(dirHashKey);
								
								Intent gridViewActivityIntent = 
									new Intent("com.ixvinor.wallpaperwizardrii.action.GRIDVIEW");
								startActivityForResult(gridViewActivityIntent, 2);
							} catch (IllegalArgumentException iae) {
								iae.printStackTrace();
							}
						}
					});
			
		} catch (IllegalStateException ise) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IllegalStateException");
			ise.printStackTrace();
			finish();
		} catch (OutOfMemoryError oome) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ OutOfMemoryError");
			oome.printStackTrace();
			finish();
		} catch (IndexOutOfBoundsException ioobe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IndexOutOfBoundsException");
			ioobe.printStackTrace();
			finish();
		} catch (ActivityNotFoundException anfe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ActivityNotFoundException");
			anfe.printStackTrace();
			finish();
		} catch (NullPointerException npe) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ NullPointerException");
			npe.printStackTrace();
			finish();
		} catch (RuntimeException re) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ RuntimeException");
			re.printStackTrace();
			finish();
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exception");
			e.printStackTrace();
			finish();
		}
	}
	
	
	/**
	 * Empties the shared row list and drops its references to the thumbnail bitmaps; does nothing
	 * when the list was never created or is already empty.
	 */
	public static void cleanCacheImages(){
		if((arrayListOfDirViews!=null)&&(!arrayListOfDirViews.isEmpty())){
			arrayListOfDirViews.clear();
		}
	}
	
	//--- Callback method to be invoked for loading images from background ---//
	class GetDirCacheTask extends AsyncTask<Void, HashMap<String, Object>, Integer> {
		  /**
		   * Returns 1 on success and 0 when a RuntimeException stops the loop. For example, a
		   * directory with an empty image list makes get(0) throw IndexOutOfBoundsException; the
		   * rows published before it stay, and onPostExecute finishes the activity.
		   */
		  protected Integer doInBackground(Void... params) {
			  Integer isOK = 1;
			  try {				  
					if (!MainView.dirToPictureUris.isEmpty()) {
				    	  
						HashMap<String, Object> map;
						Bitmap iconBitmap = null;
						Resources res = thisActivity.getResources();
						
						for (String dirName : MainView.dirToPictureUris.keySet()) {
						    // The count is kept as text because SimpleAdapter binds it to a
						    // TextView; a directory with 12 images shows 12.
						    String numImages = Integer.toString(MainView.dirToPictureUris.get(dirName).size());
							iconBitmap = ImageUtil.decodeUriForGridView(
									MainView.dirToPictureUris.get(dirName).get(0),
									thisActivity);
				    
							// When the first image cannot be decoded, the badfile drawable stands
							// in, so every row still has an icon.
							if(iconBitmap == null) {
								iconBitmap = ImageUtil.decodeResourceForGridView(
										res,
								    	R.drawable.badfile);
							}
						    map = new HashMap<String, Object>();
						    map.put(ICON_HASH_KEY, iconBitmap);
							map.put(DIR_HASH_KEY, dirName);
							map.put(IRANG_HASH_KEY, numImages);
							// Each row goes to the main thread as soon as it is built, so rows
							// appear one by one instead of after all thumbnails are decoded.
							publishProgress(map);
						}
					} else {
				    	  // With no directories at all, the list background shows the nofile image
				    	  // instead of rows. Views are touched on the main thread, after onCreate.
				    	  runOnUiThread(new Runnable() {
				    		  public void run() {
				    			  dirListView.setBackgroundResource(R.drawable.nofile); //set list background to show image
				    			  sa.notifyDataSetChanged();
				    		  }
				    	  });
				    }			
			  } catch (RuntimeException re) {
				  Log.e(DEBUG_TAG, "+++++ TWISTED +++++ doInBackground : RuntimeException");
				  isOK = 0;
			  }
		      return isOK;
		  }

		  protected void onProgressUpdate(HashMap<String, Object>... map) {
			  arrayListOfDirViews.add(map[0]);
			  sa.notifyDataSetChanged();
		  }

		  protected void onPostExecute(Integer isOK) {
			  sa.notifyDataSetChanged();
			  if (isOK == 0) {
				  finish();
			  }
		  }
		}

	
	
	/**
	 * Puts Bitmap values into the ImageView itself; returning false for anything else lets
	 * SimpleAdapter bind the directory name and count as text.
	 */
	private class MyViewBinder implements SimpleAdapter.ViewBinder {
		@Override	
		public boolean setViewValue(View view, Object data,
				String textRepresentation) {
			boolean retVal = false;

			if ((view instanceof ImageView) & (data instanceof Bitmap)) {
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap) data;
				iv.setImageBitmap(bm);
				retVal = true;
			}
			return retVal;
		}
	}

	@Override
	protected ProgressDialog onCreateDialog(int id) {
		// Only ID_DIALOG_RETURNGALLERY gets a message; any other id yields a ProgressDialog with
		// no text.
		ProgressDialog dialog = new ProgressDialog(this);

		if (id == StaticConfig.ID_DIALOG_RETURNGALLERY) {
			dialog.setMessage("Initializing gallery selected ...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		
		return dialog;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {

		// A cancelled grid clears its image cache and stays on this list, so another directory can
		// be chosen.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 2: {
					//--- clean image cache ---//
					GridViewImageAdapter.cleanCacheImages(true);
					
					Toast.makeText(getApplicationContext(),
							"Canceled", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} else if (resultCode == RESULT_OK) {

			switch (requestCode) {
				case 2: {
						// the index of the last used image returned back
						Bundle extras = returnedIntent.getExtras();
						// Missing extras skip the MainView update, but the activity still finishes
						// with RESULT_OK because the tap that started the grid set onItemClick.
						if(extras != null){
							//--- clean image cache ---//
							GridViewImageAdapter.cleanCacheImages(true);
							//--- index of the last used image from image editor context ---//
							MainView.currentImageIndex = extras.getInt("newIndexPosition");
							String dirHashKey = extras.getString("dirHashKey");
							// Uses the directory key the grid sends back, held in a local that
							// shadows the static dirHashKey field.
							MainView.setImageList(MainView.dirToPictureUris.get(dirHashKey));
						}

						finish();
						break;
					}
			}
		}
	}
	
	
	@Override
	public void finish() {
		
		// The result carries MainView.currentImageIndex, which an OK result from the grid has just
		// updated.
		if(onItemClick){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("newIndexPosition", MainView.currentImageIndex);
			
			setResult(RESULT_OK, resultIntent);
		}
		onItemClick = false;
		super.finish();
	}
}
