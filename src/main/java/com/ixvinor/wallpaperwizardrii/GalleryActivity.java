/*
 * Shows the images of the static imageList in a grid and hands the tapped position back to the
 * calling activity. onCreate builds the grid around a GalleryImageAdapter that reads the same
 * static list. A tap stores the position in static fields and calls finish, which turns it into a
 * RESULT_OK intent; any other exit returns RESULT_CANCELED. The options menu sorts imageList in
 * place, deletes media-store thumbnails on a background thread behind a progress dialog, or saves
 * a thumbnail column count. imageList and dirHashKey are read here but never assigned, so they
 * must be set before the grid is used.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;

public class GalleryActivity extends SherlockActivity {
	private static final String DEBUG_TAG = GalleryActivity.class.getSimpleName();
	/**
	 * Menu item ids, also used as the items' order values; they must stay distinct from the
	 * submenu ids 1 to 4 and from android.R.id.home, or onOptionsItemSelected would pick the wrong
	 * case.
	 */
	private static final int NAME_ASCENDING = 10;
	private static final int NAME_DESCENDING = 11;
	private static final int DATE_ASCENDING = 12;
	private static final int DATE_DESCENDING = 13;
	private static final int SIZE = 14;
	private static final int RECYCLE_THUMBNAILS = 15;
	private static final int LARGE			= 16;
	private static final int MEDIUM	 		= 17;
	private static final int SMALL			= 18;



	/**
	 * Passed back unchanged in the result intent so the caller knows which directory the returned
	 * index belongs to.
	 */
	public static String dirHashKey;
	/**
	 * Shared with GalleryImageAdapter, where grid positions index straight into this list; a sort
	 * therefore changes which image a returned index names.
	 */
	public static ArrayList<Image> imageList;

	private static Activity thisActivity = null;
	public static GalleryImageAdapter imageAdapter = null;
	/**
	 * Static, so it is still available when finish runs after the click listener returns.
	 */
	private static int currentIndex = 0; // Index listItem that the image was clicked on
	/**
	 * Decides whether finish reports RESULT_OK. It is reset in onCreate so a tap from an earlier
	 * visit cannot turn a later back press into a selection.
	 */
	private static boolean onItemClick = false;
	private GridView gridview = null;



	/** Called when the activity is first created. */
	public void onCreate (Bundle savedInstanceState) {
		// Static reference used by the listeners, the recycle thread and the menu handlers.
		thisActivity = this;
		onItemClick = false;
		setTheme(R.style.Theme_Sherlock);
		// Window features have to be requested before the content view is set, so this comes
		// before super.onCreate and setContentView.
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(savedInstanceState);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		this.getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));

		// If global screen orientation parameter allows orientation switching
		if (StaticConfig.screenOrientation != -1) {
			thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
		}

		setContentView(R.layout.activity_gallery);

		if (StaticConfig.fullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		gridview = (GridView) findViewById(R.id.ivGridView);
		gridview.setFastScrollEnabled(true);
		// Column count is set only here, so a changed thumbnail size shows only after the activity
		// is created again.
		gridview.setNumColumns(ImageUtil.numberColumns(this));

		// Creating the adapter also empties the MainView bitmap cache.
		imageAdapter = new GalleryImageAdapter(thisActivity);

		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Record the tapped index before finish, which reads both fields to build the
				// result.
				currentIndex = position;
				onItemClick = true;

            	// Return position of image and finish
            	finish();
            }
		});


		// When image is LONG clicked show dialog with options for image
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {

				// Both animators run together for 2000 ms, flipping the cell about its X axis and
				// fading it out and back in while the dialog opens.
				ObjectAnimator flipper = ObjectAnimator.ofFloat(v, "rotationX", 0f, 180f, 0f);
				flipper.setDuration(2000);
				flipper.start();


				ObjectAnimator fade = ObjectAnimator.ofFloat(v, "alpha", 1f, 0f, 1f);
				fade.setDuration(2000);
				fade.start();

				// The dialog gets the adapter and the list so its actions can work on the image at
				// this position and refresh the grid.
				ImageActionDialog imageActionDialog = new ImageActionDialog(thisActivity, imageAdapter);
				Dialog dialogMenuAll = imageActionDialog.createImageActionDialog(position, imageList, false);
				dialogMenuAll.show();


				// Returning true consumes the long press, so the short-click listener does not
				// also fire and close the activity.
				return true;
			}
		});

	}


	/**
	 * Used for a tap, the home button and back alike. Example: tapping cell 7 of a non-empty list
	 * gives RESULT_OK with newIndexPosition 7 and dirHashKey; a back press leaves onItemClick
	 * false and gives RESULT_CANCELED with an empty intent.
	 */
	public void finish() {
		boolean isCanceled = false;
		// If image selected return position
		if (GalleryActivity.onItemClick) {
			// An empty list means there is no valid index to return, so the result is treated as
			// cancelled.
			if (!imageList.isEmpty()) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("newIndexPosition", currentIndex);
				resultIntent.putExtra("dirHashKey", dirHashKey);
				setResult(RESULT_OK, resultIntent);
			} else {
				isCanceled = true;
			}
		} else {
			isCanceled = true;
		}
		// If click canceled return original position as empty or invalid
		if (isCanceled) {
			Intent resultIntent = new Intent();
			setResult(RESULT_CANCELED, resultIntent);
		}
		super.finish();
	}


	/**
	 * Builds the indeterminate progress dialogs requested through showDialog; any other id yields
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    if (id == StaticConfig.ID_DIALOG_GETIMAGES) {
	    	dialog = new ProgressDialog(this);
	        ((ProgressDialog) dialog).setMessage(this.getResources().getString(R.string.LOAD_IMAGES));
	        ((ProgressDialog) dialog).setIndeterminate(true);
	        dialog.setCancelable(true);
	    } else if (id == StaticConfig.ID_DIALOG_RECYCLETHUMB) {
	    	dialog = new ProgressDialog(this);
	        ((ProgressDialog) dialog).setMessage(this.getResources().getString(R.string.RecycleCache));
	        ((ProgressDialog) dialog).setIndeterminate(true);
	        dialog.setCancelable(true);
	    }
	    return dialog;
	}


	@Override
	protected void onResume() {
		// Refresh on every resume so changes to imageList made while the activity was paused show
		// up.
		imageAdapter.notifyDataSetChanged();
		super.onResume();
	}// END - public void onResume()


	public boolean onCreateOptionsMenu(Menu menu) {
		// Submenu ids 1 to 4 group the sort, date, name and size items; the leaf items use the
		// constants above.
		SubMenu sortSubMenu = menu.addSubMenu(Menu.NONE, 1, 1, R.string.Sort);
		sortSubMenu.add(Menu.NONE, SIZE, SIZE, this.getResources().getString(R.string.Size));
		sortSubMenu.add(Menu.NONE, RECYCLE_THUMBNAILS, RECYCLE_THUMBNAILS, this.getResources().getString(R.string.RecycleCache));

		SubMenu dateSubMenu = sortSubMenu.addSubMenu(Menu.NONE, 2, 2, R.string.Date);
	    dateSubMenu.add(Menu.NONE, DATE_ASCENDING, DATE_ASCENDING, this.getResources().getString(R.string.DateAscending));
	    dateSubMenu.add(Menu.NONE, DATE_DESCENDING, DATE_DESCENDING, this.getResources().getString(R.string.DateDescending));
	    dateSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

	    SubMenu nameSubMenu = sortSubMenu.addSubMenu(Menu.NONE, 3, 3, R.string.Name);
	    nameSubMenu.add(Menu.NONE, NAME_ASCENDING, NAME_ASCENDING, this.getResources().getString(R.string.NameAscending));
	    nameSubMenu.add(Menu.NONE, NAME_DESCENDING, NAME_DESCENDING, this.getResources().getString(R.string.NameDescending));
	    nameSubMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);


	    MenuItem sortSubMenuItem = sortSubMenu.getItem();
	    sortSubMenuItem.setIcon(R.drawable.ic_action_sort);
	    sortSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


	    SubMenu optionsSubMenu = menu.addSubMenu(Menu.NONE, 4, 4, R.string.thumbnailSize);
	    optionsSubMenu.add(Menu.NONE, LARGE, LARGE, R.string.Large);
	    optionsSubMenu.add(Menu.NONE, MEDIUM, MEDIUM, R.string.Medium);
	    optionsSubMenu.add(Menu.NONE, SMALL, SMALL, R.string.Small);

	    MenuItem optionsSubMenuItem = optionsSubMenu.getItem();
	    optionsSubMenuItem.setIcon(R.drawable.ic_action_options);
	    optionsSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


		return super.onCreateOptionsMenu(menu);
	}// END - public boolean onCreateOptionsMenu(Menu menu)


	/**
	 * Every sort reorders imageList in place and then notifies the adapter so the grid redraws in
	 * the new order.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean return_value;
		switch (item.getItemId()) {

		case NAME_ASCENDING:
			Collections.sort(imageList, Image.NAME_ORDER);
	    	imageAdapter.notifyDataSetChanged();
			return_value = true;
			break;
		case NAME_DESCENDING:
			Collections.sort(imageList, Image.NAME_ORDER_DECEND);
	    	imageAdapter.notifyDataSetChanged();
			return_value = true;
			break;

		case DATE_ASCENDING:
			// Date comparison can throw NumberFormatException; it is logged, and the grid is still
			// refreshed with whatever order the list then holds.
			try{
				Collections.sort(imageList, Image.DATE_ORDER);
			} catch (NumberFormatException nfe) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException");
				nfe.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException");
				e.printStackTrace();
			}
	    	imageAdapter.notifyDataSetChanged();
			return_value = true;
			break;

		case DATE_DESCENDING:
			try{
				Collections.sort(imageList, Image.DATE_ORDER_DECEND);
			} catch (NumberFormatException nfe) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException");
				nfe.printStackTrace();
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException");
				e.printStackTrace();
			}
	    	imageAdapter.notifyDataSetChanged();
			return_value = true;
			break;

		case SIZE:
			Collections.sort(imageList, Image.SIZE_ORDER);
			imageAdapter.notifyDataSetChanged();

			return_value = true;
			break;

		case RECYCLE_THUMBNAILS:
			// Shown before the thread starts; the thread dismisses it once every image has been
			// processed.
			showDialog(StaticConfig.ID_DIALOG_RECYCLETHUMB);

			new Thread(new Runnable() {
	            public void run() {
	            	try{
	            		String tId = null;
	            		String iId = null;
	            		// For each image, the in-memory thumbnail is dropped and media-store
	            		// thumbnail rows whose image_id equals either its thumbnail id or its
	            		// image key are deleted.
	            		for (int i = 0; i < imageList.size(); i++) {
	    					tId = imageList.get(i).getimageThumbID();
	    					iId = imageList.get(i).getImageKey();
	    					imageList.get(i).cleanSoftReferenceThumbnail();
	    					if (tId != null) {
	    						ContentResolver cr = thisActivity.getContentResolver();
	    						cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id=" + tId, null);
	    					}
	    					if (iId != null) {
	    						ContentResolver cr = thisActivity.getContentResolver();
	    						cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "image_id=" + iId, null);
	    					}
	    				}

	            		try{
		            		// Called from the worker thread; IllegalArgumentException comes from
		            		// dismissDialog when no dialog with this id is showing.
		            		dismissDialog(StaticConfig.ID_DIALOG_RECYCLETHUMB);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
	            	} catch (NumberFormatException nfe) {
	    				Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException");
	    				nfe.printStackTrace();
	    			} catch (RuntimeException e) {
	    				Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException");
	    				e.printStackTrace();
	    			}
	            }
	          }).start();
			// Runs right after the thread starts, without waiting for it to finish deleting.
			imageAdapter.notifyDataSetChanged();
			return_value = true;
			break;

		case android.R.id.home:
            finish();
            return_value = true;
            break;

		// Large, medium and small store 3, 4 and 5 under GallerySize. The grid's column count is
		// set only in onCreate, hence the toast asking the user to leave and reenter.
		case LARGE:
			Toast.makeText(thisActivity, getResources().getString(R.string.extGalleryAndReenter), Toast.LENGTH_LONG).show();
			ImageUtil.getGridViewImageViewWidth(thisActivity, 3);
			imageAdapter.notifyDataSetChanged();
			SharedPreferences.Editor editor1 = StaticConfig.preferences.edit();
            editor1.putInt("GallerySize", 3);
            editor1.commit();
			return_value = true;
			break;

		case MEDIUM:
			Toast.makeText(thisActivity, getResources().getString(R.string.extGalleryAndReenter), Toast.LENGTH_LONG).show();
			ImageUtil.getGridViewImageViewWidth(thisActivity, 4);
			imageAdapter.notifyDataSetChanged();
			SharedPreferences.Editor editor2 = StaticConfig.preferences.edit();
            editor2.putInt("GallerySize", 4);
            editor2.commit();
			return_value = true;
			break;

		case SMALL:
			Toast.makeText(thisActivity, getResources().getString(R.string.extGalleryAndReenter), Toast.LENGTH_LONG).show();
			ImageUtil.getGridViewImageViewWidth(thisActivity, 5);
			imageAdapter.notifyDataSetChanged();
			SharedPreferences.Editor editor3 = StaticConfig.preferences.edit();
            editor3.putInt("GallerySize", 5);
            editor3.commit();
			return_value = true;
			break;


		default:
			// Ids not handled here go to the superclass, which supplies the return value.
			return_value = super.onOptionsItemSelected(item);
		}

		return return_value;

	}// END - public boolean onOptionsItemSelected(MenuItem item)
}
