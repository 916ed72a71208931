/*
 * Shows the saved wallpaper history as a list and lets the user sort, delete, save or reapply
 * entries. onCreate reads the cache path from the launching intent, loads every record from the
 * history table into historyList, and hands that same list to HistoryArrayAdapter. Sorting, single
 * deletes and delete-all change historyList in place and then notify the adapter, so the rows
 * always mirror that one shared list. A tap on a row opens an action dialog; each action asks for
 * confirmation before it touches the table or the system wallpaper.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.util.WallpaperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

/**
 * The menu ids sit one and two above Menu.FIRST, which the sort submenu itself takes, so the three
 * never clash.
 */
public class HistoryActivity extends SherlockActivity {
	private Activity thisActivity = null;
	private static final String DEBUG_TAG = HistoryActivity.class.getSimpleName();
	private static final int NAME_ASCENDING = Menu.FIRST + 1;
	private static final int NAME_DESCENDING = Menu.FIRST + 2;
	private HistoryArrayAdapter historyArrayAdapter = null;
	private ListView historyListView = null;
	private List<WallpaperHistoryRecord> historyList = null;
	/**
	 * Opened and closed per action by the per-row dialogs, and closed again in onDestroy; it stays
	 * null when the activity starts without extras.
	 */
	WallpaperHistoryTable datasource = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		thisActivity = this;
		// The theme and the overlay window feature must be set before super.onCreate and before
		// any content view, or the action bar styling does not apply.
		setTheme(R.style.Theme_Sherlock);
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// A value of -1 means no orientation is forced, so the system default is kept.
		if (StaticConfig.screenOrientation != -1) {
			thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
		}
		try {
			final Intent intent = getIntent();
			final Bundle extras = intent.getExtras();
			// Without extras nothing below runs: no table, no list and no content view, so the
			// activity shows an empty window.
			if (extras != null) {
				// The path is stored in StaticConfig so the adapter, the thumbnail task and the
				// other table instances in this class reach the same database.
				StaticConfig.cachePath = extras.getString("cachePath");
				datasource = new WallpaperHistoryTable(StaticConfig.cachePath);
				// The history must be loaded before the adapter is built, because the adapter
				// keeps the list reference it gets here.
				getWallpaperHistory();
				setContentView(R.layout.activity_history);
				if (StaticConfig.fullScreen) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				historyListView = (ListView) findViewById(R.id.historyListView);
				historyListView.setBackgroundColor(Color.BLACK);
				historyArrayAdapter = new HistoryArrayAdapter(thisActivity, historyList);
				historyListView.setAdapter(historyArrayAdapter);
				historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
						createHistoryActionDialog(position).show();
					}
				});
				historyListView.setLongClickable(true);
				// Returning true consumes the long press, so it does nothing and does not fall
				// through to the tap dialog.
				historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(final AdapterView<?> av, final View v, final int pos, final long id) {
						return true;
					}
				});
			}
		} catch (final IllegalStateException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IllegalStateException");
			e.printStackTrace();
			finish();
		} catch (final OutOfMemoryError e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ OutOfMemoryError");
			e.printStackTrace();
			finish();
		} catch (final IndexOutOfBoundsException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ IndexOutOfBoundsException");
			e.printStackTrace();
			finish();
		} catch (final ActivityNotFoundException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ ActivityNotFoundException");
			e.printStackTrace();
			finish();
		} catch (final NullPointerException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ NullPointerException");
			e.printStackTrace();
			finish();
		} catch (final RuntimeException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ RuntimeException");
			e.printStackTrace();
			finish();
		} catch (final Exception e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ Exception");
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected ProgressDialog onCreateDialog(final int id) {
		final ProgressDialog loadingDialog = new ProgressDialog(this);
		if (id == StaticConfig.ID_DIALOG_RETURNGALLERY) {
			loadingDialog.setMessage(getResources().getString(R.string.GALLERY_SELECT_MSG));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		} else if (id == StaticConfig.ID_DIALOG_UPDATE_DIR_IMAGES) {
			loadingDialog.setMessage(getResources().getString(R.string.UPDATE_DIR_IMAGES));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		return loadingDialog;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only a cancelled result for request code 0 has a visible effect, a short toast; an OK
		// result matches no case and is ignored.
		if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
				break;
			}
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(R.menu.historyactivity_menu, menu);
		final SubMenu sortSubMenu = menu.addSubMenu(Menu.NONE, Menu.FIRST, Menu.FIRST, R.string.Sort);
		sortSubMenu.add(Menu.NONE, NAME_ASCENDING, NAME_ASCENDING, R.string.NameAscending);
		sortSubMenu.add(Menu.NONE, NAME_DESCENDING, NAME_DESCENDING, R.string.NameDescending);
		final MenuItem sortSubMenuItem = sortSubMenu.getItem();
		sortSubMenuItem.setIcon(R.drawable.ic_action_sort);

		sortSubMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean return_value;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return_value = true;
			break;
		// Sorting reorders historyList in place; because the adapter reads that same list,
		// notifyDataSetChanged is enough to redraw the rows in the new order.
		case NAME_ASCENDING:
			Collections.sort(historyList, WallpaperHistoryRecord.FILENAME_ORDER);
			historyArrayAdapter.notifyDataSetChanged();
			return_value = true;
			break;
		case NAME_DESCENDING:
			Collections.sort(historyList, WallpaperHistoryRecord.FILENAME_ORDER_DECEND);
			historyArrayAdapter.notifyDataSetChanged();
			return_value = true;
			break;
		// Empties the whole table through a fresh table instance, then clears the in-memory list
		// so the view matches. On an SQLException the list is left as it was, and the adapter is
		// notified either way.
		case R.id.deleteAll:
			final WallpaperHistoryTable datasource = new WallpaperHistoryTable(StaticConfig.cachePath);
			if (datasource != null) {
				try {
					datasource.open();
					datasource.truncate();
					datasource.close();
					if (historyList != null) {
						historyList.clear();
					}
				} catch (final SQLException e) {
					Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onOptionsItemSelected : SQLException");
					e.printStackTrace();
				}
			}
			historyArrayAdapter.notifyDataSetChanged();
			return_value = true;
			break;
		default:
			return_value = super.onOptionsItemSelected(item);
			break;
		}

		return return_value;
	}

	/**
	 * Replaces historyList with every record in the table. If opening or reading throws
	 * SQLiteException, the error is only logged and historyList keeps its earlier value, which is
	 * null on first load.
	 */
	private void getWallpaperHistory() {
		try {
			final WallpaperHistoryTable datasource = new WallpaperHistoryTable(StaticConfig.cachePath);
			if (datasource != null) {
				datasource.open();
				historyList = datasource.getAllRecords();
				datasource.close();
			}
		} catch (SQLiteException e) {
			Log.e(DEBUG_TAG, "+++++ TWISTED +++++ getWallpaperHistory : SQLiteException");
			e.printStackTrace();
		}
	}

	private AlertDialog createHistoryActionDialog(final int position) {
		final CharSequence[] items = { getResources().getString(R.string.delete), getResources().getString(R.string.save),
				getResources().getString(R.string.set) };
		final Uri filename = Uri.parse(historyList.get(position).getFilename());
		final String filenameStr = filename.getLastPathSegment();
		final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(filenameStr);
		builder.setIcon(historyList.get(position).getDrawable(StaticConfig.cachePath));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int item) {
				// delete a history record
				if (items[item].equals(getResources().getString(R.string.delete))) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					builder.setTitle(getResources().getString(R.string.delete));
					builder.setIcon(R.drawable.warning);
					builder.setMessage(getResources().getString(R.string.historyRecordDelete) + "?").setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									try {
										datasource.open();
										// The table row is deleted by the record's time value. The
										// entry is removed from the list only after the database
										// call succeeds, so a failed delete leaves both unchanged.
										datasource.delete(historyList.get(position).getTime());
										datasource.close();
										Toast.makeText(getApplicationContext(), "History record deleted", Toast.LENGTH_SHORT).show();
										historyList.remove(position);
										historyArrayAdapter.notifyDataSetChanged();
									} catch (final SQLException e) {
										Toast.makeText(getApplicationContext(), "History record not delete!", Toast.LENGTH_SHORT).show();
										Log.e(DEBUG_TAG, "+++++ TWISTED +++++ onOptionsItemSelected : SQLException");
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();
					// save the wallpaper of a history record
				} else if (items[item].equals(getResources().getString(R.string.save))) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					builder.setTitle(getResources().getString(R.string.save));
					builder.setIcon(R.drawable.checkmark);
					builder.setMessage(getResources().getString(R.string.CurrentWallpaper) + " " + "?").setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									try {
										if (datasource != null) {
											datasource.open();
											// Marks the record as selected in the table, then
											// opens the save-file dialog from ResizeImageActivity
											// for this record's wallpaper image.
											datasource.selectWallpaper(historyList.get(position));
											ResizeImageActivity.saveFilename(thisActivity, historyList.get(position).getWallpaperImage()).show();
										}
									} catch (final SQLiteException e) {
										Log.e(DEBUG_TAG, "+++++ TWISTED +++++ createDirActionDialog : SQLiteException");
										e.printStackTrace();
									} catch (final IndexOutOfBoundsException e) {
									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();
					// set the wallpaper of a history record
				} else if (items[item].equals(getResources().getString(R.string.set))) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
					builder.setTitle(getResources().getString(R.string.set));
					builder.setIcon(R.drawable.checkmark);
					builder.setMessage(getResources().getString(R.string.SetWallpaper) + " " + "?").setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									try {
										if (datasource != null) {
											datasource.open();
											datasource.selectWallpaper(historyList.get(position));
											// A record without a stored image cannot be applied,
											// so the user gets an error toast instead.
											if (!historyList.get(position).isImageNull()) {
												InputStream is = WallpaperUtil.getWallpaperInputStream(thisActivity, historyList.get(position).getWallpaperImage());
												// The stream is closed in finally so it is released
												// even when setStream throws.
												try {
													WallpaperManager.getInstance(thisActivity).setStream(is);
												} finally {
													is.close();
												}
												// Only an exact "No Scroll" value sends the
												// no-scroll broadcast; any other value, including an
												// empty one, sends the scroll broadcast.
												if (historyList.get(position).getScrollSetting().equals("No Scroll")) {
													thisActivity.sendBroadcast(new Intent("com.ixvinor.wallpaperwizardrii.action.SET_NOSCROLL"));
												} else {
													thisActivity.sendBroadcast(new Intent("com.ixvinor.wallpaperwizardrii.action.SET_SCROLL"));
												}
												Toast.makeText(thisActivity, getResources().getString(R.string.set), Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(thisActivity, getResources().getString(R.string.InternalErrorSorry), Toast.LENGTH_LONG).show();
											}
										}
									} catch (OutOfMemoryError e) {
										Log.e(DEBUG_TAG, "+++++ TWISTED +++++ createDirActionDialog : OutOfMemoryError");
										e.printStackTrace();
									} catch (final SQLiteException e) {
										Log.e(DEBUG_TAG, "+++++ TWISTED +++++ createDirActionDialog : SQLiteException");
										e.printStackTrace();
									} catch (final IndexOutOfBoundsException e) {
									} catch (IOException e) {
										Log.e(DEBUG_TAG, "+++++ TWISTED +++++ createDirActionDialog : IOException");
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int id) {
									dialog.cancel();
								}
							});
					final AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
		final AlertDialog alertDialog = builder.create();
		return alertDialog;
	}

	@Override
	protected void onDestroy() {
		// The field is null when the activity started without extras, hence the check.
		if (datasource != null) {
			datasource.close();
		}
		super.onDestroy();
	}
}
