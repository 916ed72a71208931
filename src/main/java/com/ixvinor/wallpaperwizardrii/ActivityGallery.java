package com.ixvinor.wallpaperwizardrii;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ixvinor.activity.ActivitySetImage;
import com.ixvinor.adapter.AdapterGalleryImage;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.dialog.DialogImageAction;
import com.ixvinor.preference.AppLocale;
import com.ixvinor.task.TaskGetImages;
import com.ixvinor.theme.Theme;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of the images of one directory. A tap returns the chosen image's index and directory to
 * the caller; a long press opens the image action dialog.
 */

public class ActivityGallery extends Activity {
	private static final String DEBUG_TAG = ActivityGallery.class
			.getSimpleName();

	private static Activity thisActivity;

	private GridView gridview = null;

	// Adapter for the images shown in the GridView
	public static AdapterGalleryImage imageAdapter;

	private boolean onItemClick = false; // true = when item clicked, false =
											// when item long click

	public String dirHashKey = null; // needed if user opens Gallery from a
										// second time the first image has to be
										// the image of the directory.

	private static int currentIndex; // index passed back to SetImage Activity

	// Asynk task for background loading of the images
	private TaskGetImages taskGetImages = null;

	// constance for action bar items "sort" Date, Name, Size
	private static final int NAME_ASCENDING = 10;
	private static final int NAME_DESCENDING = 11;
	private static final int DATE_ASCENDING = 12;
	private static final int DATE_DESCENDING = 13;
	private static final int SIZE = 14;
	private static final int RECYCLE_THUMBNAILS = 15;

	// constance for action bar items "thumbnail size" S, M, L
	private static final int LARGE = 16;
	private static final int MEDIUM = 17;
	private static final int SMALL = 18;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		thisActivity = this;

		// The theme has to be applied before super.onCreate() and setContentView() so the views
		// pick it up.
		Theme
				.getInstance()
				.setTheme(thisActivity,
						PreferenceManager.getDefaultSharedPreferences(this));

		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		try {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} catch (NullPointerException e) {

		}
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		// use users Locale settings
		AppLocale.getInstance(thisActivity).setDefaultLocale();

		// set orientation
		if (StaticConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
		}

		setContentView(R.layout.activity_gallery);

		// get the width of the GridView ImageViews this informations got to the
		// Adapter that based on this to load
		ImageUtil.getGridViewImageViewWidth(
				thisActivity, PreferenceManager.getDefaultSharedPreferences(
						thisActivity).getInt("GallerySize", 3));

		gridview = (GridView) findViewById(R.id.ivGridView);
		gridview.setFastScrollEnabled(true);
		gridview.setNumColumns(ImageUtil.numberColumns(this));

		imageAdapter = new AdapterGalleryImage(thisActivity);

		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Stored before finish() because finish() looks up the chosen image by this index.
				currentIndex = position;

				// Tells finish() this is a selection, not a back or up exit.
				onItemClick = true;
				finish();
			}
		});
		gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {

				// start animation to shoe that items is clicked
				ObjectAnimator
						.ofFloat(view, "rotationX", 0.0f, 180.0f, 0.0f)
						.setDuration(2000L).start();
				ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f, 1.0f)
						.setDuration(2000L).start();

				// A dialog cannot be attached to a finishing activity's window.
				if (!thisActivity.isFinishing()) {
					new DialogImageAction(thisActivity, imageAdapter).createImageActionDialog(position, false);
				}
				// Returning true consumes the long click, so the plain click handler does not also
				// fire and close the gallery.
				return true;
			}
		});

		// The title shows the image count at creation time. It is not updated when loading
		// finishes.
		actionBar.setTitle(String.valueOf(ImageCache.getInstance()
				.getGallaryArrayList().size()));

		// pass the user back to the place where he left
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			extras.getInt("position");
			dirHashKey = extras.getString("DirPath");
			imageAdapter.notifyDataSetChanged();
		}

		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});


		// set and load ads
        ActivitySetImage.setAds(thisActivity);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each resume replaces the loader, so only one task fills the adapter at a time, and it
		// fills an emptied list.
		if (taskGetImages != null) {
			taskGetImages.cancel(true);
			taskGetImages = null;
		}
		ImageCache.getInstance().clearGallary();
		imageAdapter.notifyDataSetChanged();

		taskGetImages = new TaskGetImages(thisActivity);

		// we check if users is coming again to gallery that for example missed
		// during rotation
		// so we pass in the hashdir where the images should be open
		taskGetImages.setDefaultDir(dirHashKey);

		taskGetImages.setGridView(gridview);
		taskGetImages.setAdapterGalleryImage(imageAdapter);

		taskGetImages.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void finish() {
		boolean ok = true;
		try {
			// A result is set only when a tap chose a position that is still inside the current
			// gallery list and has a directory. The size check matters because the list may have
			// been cleared or reloaded since the tap. The chosen index and its directory key are
			// returned together.
			if (onItemClick
					&& (ImageCache.getInstance().getGallaryArrayList() != null)
					&& (!ImageCache.getInstance().getGallaryArrayList()
							.isEmpty())
					&& (ImageCache.getInstance().getGallaryArrayList().size() > currentIndex)
					&& (ImageCache.getInstance().getGallaryArrayList().get(
							currentIndex).getDir() != null)) {
				dirHashKey = ImageCache.getInstance().getGallaryArrayList()
						.get(currentIndex).getDir();

				Intent intent = new Intent();
				intent.putExtra("newIndexPosition", currentIndex);
				intent.putExtra("dirHashKey", dirHashKey);

				setResult(Activity.RESULT_OK, intent);

				ok = false;
			}
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Error setting to new Gallery", e);
			ok = false;
		}

		// ok stays true only when no item was chosen and no exception occurred. In that case the
		// caller gets RESULT_CANCELED and the gallery list is cleared; after a pick the main
		// screen reads the picture tapped from it, in the order shown here, and clears it.
		if (ok) {
			ImageCache.getInstance().clearGallary();
			setResult(Activity.RESULT_CANCELED, new Intent());
		}

		super.finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// 8 = loading images dialog
		if (id == StaticConfig.ID_DIALOG_GETIMAGES) {
			// The loading dialog and the recycling dialog differ only in their message. Both can
			// be cancelled by the user.
			dialog = new ProgressDialog(this);
			ProgressDialog progress = (ProgressDialog) dialog;
			progress.setMessage(getResources()
					.getString(R.string.LOAD_IMAGES));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		// 18 = recycling thumbnails dialog
		}else if (id == StaticConfig.ID_DIALOG_RECYCLETHUMB) {
			dialog = new ProgressDialog(this);
			ProgressDialog progress = (ProgressDialog) dialog;
			progress.setMessage(getResources().getString(R.string.RecycleCache));
			progress.setIndeterminate(true);
			progress.setCancelable(true);
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Create Menu
		SubMenu sort = menu.addSubMenu(Menu.NONE, 1, 1, R.string.Sort);
		sort.add(Menu.NONE, SIZE, SIZE, getResources().getString(R.string.Size));
		sort.add(Menu.NONE, RECYCLE_THUMBNAILS, RECYCLE_THUMBNAILS, getResources().getString(R.string.RecycleCache));
		SubMenu sortDate = sort.addSubMenu(Menu.NONE, 2, 2, R.string.Date);
		sortDate.add(Menu.NONE, DATE_ASCENDING, DATE_ASCENDING, getResources()
				.getString(R.string.DateAscending));
		sortDate.add(Menu.NONE, DATE_DESCENDING, DATE_DESCENDING, getResources()
				.getString(R.string.DateDescending));
		sortDate.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		SubMenu sortName = sort.addSubMenu(Menu.NONE, 3, 3, R.string.Name);
		sortName.add(Menu.NONE, NAME_ASCENDING, NAME_ASCENDING, getResources()
				.getString(R.string.NameAscending));
		sortName.add(Menu.NONE, NAME_DESCENDING, NAME_DESCENDING, getResources()
				.getString(R.string.NameDescending));
		sortName.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		MenuItem sortItem = sort.getItem();
		sortItem.setIcon(Theme.getInstance().setActionBarDrawableColor(
				thisActivity, R.drawable.ic_action_sort));
		sortItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		SubMenu thumbnailSize = menu.addSubMenu(Menu.NONE, 4, 4,
				R.string.thumbnailSize);
		thumbnailSize.add(Menu.NONE, LARGE, LARGE, R.string.Large);
		thumbnailSize.add(Menu.NONE, MEDIUM, MEDIUM, R.string.Medium);
		thumbnailSize.add(Menu.NONE, SMALL, SMALL, R.string.Small);

		MenuItem thumbnailSizeItem = thumbnailSize.getItem();
		thumbnailSizeItem.setIcon(Theme.getInstance().setActionBarDrawableColor(
				thisActivity, R.drawable.ic_action_options));
		thumbnailSizeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;

		case DATE_DESCENDING:
			// If the comparator throws, the error is logged and the adapter is still refreshed.
			// The list may be left partly reordered.
			try {
				Collections.sort(ImageCache.getInstance().getGallaryArrayList(),
						Image.DATE_ORDER_DECEND);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException", e);
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException", e);
			}
			imageAdapter.notifyDataSetChanged();
			return true;
		case NAME_DESCENDING:
			Collections.sort(ImageCache.getInstance().getGallaryArrayList(),
					Image.NAME_ORDER_DECEND);
			imageAdapter.notifyDataSetChanged();
			return true;
		case DATE_ASCENDING:
			try {
				Collections.sort(ImageCache.getInstance().getGallaryArrayList(),
						Image.DATE_ORDER);
			} catch (NumberFormatException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException", e);
			} catch (RuntimeException e) {
				Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException", e);
			}
			imageAdapter.notifyDataSetChanged();
			return true;
		case NAME_ASCENDING:
			Collections.sort(ImageCache.getInstance().getGallaryArrayList(),
					Image.NAME_ORDER);
			imageAdapter.notifyDataSetChanged();
			return true;

		case LARGE:
			Toast.makeText(thisActivity,
					getResources().getString(R.string.extGalleryAndReenter),
					Toast.LENGTH_LONG).show();
			// Gallery sizes are LARGE=3, MEDIUM=4 and SMALL=5, stored under "GallerySize".
			// onCreate reads that value with a default of 3, so the new size only fully applies
			// when the gallery is reopened, as the toast says.
			ImageUtil.getGridViewImageViewWidth(thisActivity, 3);
			imageAdapter.notifyDataSetChanged();

			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(thisActivity);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("GallerySize", 3);
			editor.apply();
			return true;

		case MEDIUM:

			Toast.makeText(thisActivity,
					getResources().getString(R.string.extGalleryAndReenter),
					Toast.LENGTH_LONG).show();
			ImageUtil.getGridViewImageViewWidth(thisActivity, 4);
			imageAdapter.notifyDataSetChanged();

			SharedPreferences settingsM = PreferenceManager
					.getDefaultSharedPreferences(thisActivity);
			SharedPreferences.Editor editorM = settingsM.edit();
			editorM.putInt("GallerySize", 4);
			editorM.apply();

			return true;

		case SMALL:
			Toast.makeText(thisActivity,
					getResources().getString(R.string.extGalleryAndReenter),
					Toast.LENGTH_LONG).show();
			ImageUtil.getGridViewImageViewWidth(thisActivity, 5);
			imageAdapter.notifyDataSetChanged();

			SharedPreferences settingsS = PreferenceManager
					.getDefaultSharedPreferences(thisActivity);
			SharedPreferences.Editor editorS = settingsS.edit();
			editorS.putInt("GallerySize", 5);
			editorS.apply();

			return true;

		case SIZE:
			Collections.sort(ImageCache.getInstance().getGallaryArrayList(),
					Image.SIZE_ORDER);
			imageAdapter.notifyDataSetChanged();
			return true;
		case RECYCLE_THUMBNAILS:
			// 18 = recycling thumbnails dialog
			showDialog(StaticConfig.ID_DIALOG_RECYCLETHUMB);
			// Runs off the UI thread because it issues a MediaStore delete for each image. Both
			// the thumbnail id and the image key are used as image_id, and null ones are skipped.
			// Each cached soft thumbnail is also dropped. The thread walks a copy of the list, which
			// sorting or leaving the gallery may change meanwhile.
			final ArrayList<Image> images = new ArrayList<Image>(ImageCache.getInstance().getGallaryArrayList());
			new Thread(new Runnable() {
				public void run() {

					try {
						for (int i = 0; i < images.size(); i++) {
							String thumbID = images.get(i).getimageThumbID();
							String imageKey = images.get(i).getImageKey();
							images.get(i).cleanSoftReferenceThumbnail();
							if(thumbID!=null){
								thisActivity.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
										"image_id=?", new String[] { thumbID });
							}
							if(imageKey!=null){
								thisActivity.getContentResolver().delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
										"image_id=?", new String[] { imageKey });
							}
						}


						try {
							// dismissDialog throws IllegalArgumentException when dialog 18 is not
							// currently managed. That case is only logged.
							dismissDialog(StaticConfig.ID_DIALOG_RECYCLETHUMB);
						} catch (IllegalArgumentException e) {
							Log.e(DEBUG_TAG, "onOptionsItemSelected : IllegalArgumentException",
									e);

						}
					} catch (NumberFormatException e) {
						Log.e(DEBUG_TAG, "onOptionsItemSelected : NumberFormatException", e);
					} catch (RuntimeException e) {
						Log.e(DEBUG_TAG, "onOptionsItemSelected : RuntimeException", e);
					}
				}
			}).start();
			// This runs right away, before the background thread has finished deleting.
			imageAdapter.notifyDataSetChanged();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
