/*
 * Lists the wallpaper history stored in WallpaperHistoryTable and lets the user act on it: sort it
 * by file name, save every image, clear the whole table, or delete, save or set one entry through
 * a chain of dialogs. onCreate loads the records into historyList with getWallpaperHistory and
 * only then builds ArrayAdapterHistory around that list. The menu handlers, the item dialogs and
 * the delete task all read or change that same list and then notify the adapter. Database reads
 * and writes for bulk actions run on background threads, while dialogs and the adapter are handled
 * on the UI thread.
 */
package com.ixvinor.wallpaperwizardrii;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.ixvinor.adapter.ArrayAdapterHistory;
import com.ixvinor.database.DBHelperWrite;
import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.database.table.WallpaperHistoryTable;
import com.ixvinor.preference.AppLocale;
import com.ixvinor.task.TaskDeleteHistoryWallpaper;
import com.ixvinor.task.TaskSetHistoryWallpaper;
import com.ixvinor.theme.Theme;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityHistory extends Activity {
    private static final String DEBUG_TAG = ActivityHistory.class.getSimpleName();
    /**
     * Item ids for the two sort entries added in onCreateOptionsMenu; onOptionsItemSelected
     * switches on these alongside the ids from the inflated menu resource.
     */
    private static final int NAME_ASCENDING = 2;
    private static final int NAME_DESCENDING = 3;

    /**
     * Set to this at the start of onCreate so anonymous listeners and worker threads can use the
     * activity as their Context.
     */
    private Activity thisActivity = null;

    /**
     * Filled by getWallpaperHistory and passed to the adapter; the sort cases reorder it in place
     * and the dialog handlers index it by the tapped position, so all of them work on this one
     * list.
     */
    private List<WallpaperHistoryRecord> historyList = null;
    private ArrayAdapterHistory historyArrayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        thisActivity = this;
        // The theme is applied before super.onCreate so that every view created afterwards is
        // styled with it.
        Theme.getInstance().setTheme(this, PreferenceManager.getDefaultSharedPreferences(this));

        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        try {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npe) {
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        // Locale is set before any layout is inflated; orientation is only forced when
        // StaticConfig holds something other than SCREEN_ORIENTATION_UNSPECIFIED.
        AppLocale.getInstance(thisActivity).setDefaultLocale();
        if (StaticConfig.screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            thisActivity.setRequestedOrientation(StaticConfig.screenOrientation);
        }

        try {
            final Bundle bundle = getIntent().getExtras();
            // The list screen is only built when the launching intent carries extras; history has
            // to be loaded first because the adapter is constructed around historyList.
            if (bundle != null) {
                getWallpaperHistory();
                setContentView(R.layout.activity_history);

                ListView historyListView = (ListView) findViewById(R.id.historyListView);
                historyArrayAdapter = new ArrayAdapterHistory(thisActivity, historyList);
                historyListView.setAdapter(historyArrayAdapter);
                historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap builds a fresh action dialog for that position, so its title and
                        // icon always come from the record at that index when tapped.
                        createHistoryActionDialog(position).show();
                    }
                });
                historyListView.setLongClickable(true);
                historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Returning true marks the long press as handled, so it does nothing and
                        // does not also open the tap dialog.
                        return true;
                    }
                });
            }
        } catch (IllegalStateException ise) {
            // Whatever goes wrong while loading or building the list is logged and the activity
            // closes instead of staying on a half-built screen.
            Log.e(DEBUG_TAG, "IllegalStateException", ise);
            this.finish();
        } catch (OutOfMemoryError oom) {
            Log.e(DEBUG_TAG, "OutOfMemoryError", oom);
            this.finish();
        } catch (IndexOutOfBoundsException iobe) {
            Log.e(DEBUG_TAG, "IndexOutOfBoundsException", iobe);
            this.finish();
        } catch (ActivityNotFoundException anfe) {
            Log.e(DEBUG_TAG, "ActivityNotFoundException", anfe);
            this.finish();
        } catch (NullPointerException npe) {
            Log.e(DEBUG_TAG, "NullPointerException", npe);
            this.finish();
        } catch (RuntimeException re) {
            Log.e(DEBUG_TAG, "RuntimeException", re);
            this.finish();
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Exception", e);
            this.finish();
        }

    }

    @Override
    protected ProgressDialog onCreateDialog(int id) {

        // Both known ids get an indeterminate, cancelable dialog with a message; any other id gets
        // a plain ProgressDialog with no message set.
        ProgressDialog dialog = new ProgressDialog(this);
        switch (id) {
            case StaticConfig.ID_DIALOG_UPDATE_DIR_IMAGES:
                dialog.setMessage(getResources()
                        .getString(R.string.UPDATE_DIR_IMAGES));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                break;
            case StaticConfig.ID_DIALOG_RETURNGALLERY:
                dialog.setMessage(getResources().getString(
                        R.string.GALLERY_SELECT_MSG));
                dialog.setIndeterminate(true);
                dialog.setCancelable(true);
                break;
        }
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Only a cancelled result for request code 0 is reported with a toast; every other result
        // is ignored.
        if ((resultCode == RESULT_CANCELED) && (requestCode == 0)) {
            Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.cancel), Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.historyactivity_menu, menu);

        // The sort submenu is added in code on top of the inflated menu; its own id is Menu.FIRST
        // and its two entries use NAME_ASCENDING and NAME_DESCENDING.
        SubMenu sortMenu = menu.addSubMenu(Menu.NONE, Menu.FIRST, 1, R.string.Sort);
        sortMenu.add(Menu.NONE, NAME_ASCENDING, 2, R.string.NameAscending);
        sortMenu.add(Menu.NONE, NAME_DESCENDING, 3, R.string.NameDescending);
        MenuItem sortMI = sortMenu.getItem();
        int iconR = R.drawable.ic_action_sort;
        // The sort icon is recoloured through Theme to suit the action bar and is always shown
        // there rather than in the overflow.
        sortMI.setIcon(Theme.getInstance().setActionBarDrawableColor(thisActivity, iconR));
        sortMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Handle item selection
        switch (menuItem.getItemId()) {
            case R.id.saveAll:
                final WallpaperHistoryTable datasource = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
                try {
                    // Saving runs off the UI thread because each record's image is read from the
                    // database and written out. Names are filenameOnly + epoch seconds + count,
                    // e.g. "beach" at 1234 s as the third entry gives "beach12342". The count
                    // keeps names distinct within one second. The thread walks a copy, since
                    // sorting or deleting changes historyList meanwhile.
                    final List<WallpaperHistoryRecord> saveList = new ArrayList<>(historyList);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int count = 0;
                            for (WallpaperHistoryRecord record : saveList) {
                                datasource.selectWallpaper(record);
                                long time = System.currentTimeMillis() / 1000L;
                                String fileName = record.getFilenameOnly() + time + count;
                                ImageUtil.saveImage(record.getWallpaperImage(), thisActivity, fileName);
                                count++;
                            }
                        }
                    });

                    thread.start();
                    // The toast shows the external storage root joined with the folder name, for
                    // example /sdcard gives /sdcard/WallpaperWizardrii; it appears at once, while
                    // the save thread may still be running.
                    String workingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                            + "WallpaperWizardrii";
                    Toast.makeText(thisActivity, workingDir, Toast.LENGTH_LONG)
                            .show();
                } catch (SQLException e) {
                    Log.e(DEBUG_TAG, "onOptionsItemSelected : SQLException", e);
                }
                historyArrayAdapter.notifyDataSetChanged();

                return true;
            case R.id.deleteAll:
                final WallpaperHistoryTable hwTable = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
                try {
                    // Truncating runs off the UI thread so the screen does not block on the
                    // database.
                    Thread truncateThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            hwTable.truncate();
                        }
                    });
                    truncateThread.start();
                } catch (SQLException e) {
                    Log.e(DEBUG_TAG, "onOptionsItemSelected deleteAll : SQLException", e);
                } finally {
                    // Cleared in finally so the list empties on screen even when starting the
                    // truncate fails; the view does not wait for the table itself to be emptied.
                    historyArrayAdapter.clear();
                    historyArrayAdapter.notifyDataSetChanged();
                }
                return true;
            case NAME_ASCENDING: {
                // Sorting reorders historyList in place, then the adapter is told to redraw; the
                // case breaks to the shared return true below.
                Collections.sort(historyList, WallpaperHistoryRecord.FILENAME_ORDER);
                historyArrayAdapter.notifyDataSetChanged();
                break;
            }
            case NAME_DESCENDING: {
                Collections.sort(historyList, WallpaperHistoryRecord.FILENAME_ORDER_DECEND);
                historyArrayAdapter.notifyDataSetChanged();
                break;
            }
            case android.R.id.home: {
                // The action bar's up arrow simply closes this screen.
                finish();
                break;
            }
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    // Gets the current wallpaper history.
    private void getWallpaperHistory() {
        try {
            // On SQLiteException the error is logged and historyList keeps its previous value,
            // which is null on the first call from onCreate.
            WallpaperHistoryTable hwTable = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
            historyList = hwTable.getAllRecords();
        } catch (SQLiteException e) {
            Log.e(DEBUG_TAG, "getWallpaperHistory : SQLiteException", e);
        }
    }

    /**
     * Builds the per-entry dialog offering delete, save and set; each option opens a
     * non-cancelable confirmation, and only its OK button does the work. position is read from
     * historyList again each time a button fires.
     */
    private AlertDialog createHistoryActionDialog(final int position) {

        final CharSequence[] items = {getResources().getString(R.string.delete),
                getResources().getString(R.string.save),
                getResources().getString(R.string.set)};

        // Title will be the last part of the url only.
        Uri returnUri = Uri.parse(historyList.get(position).getFilename());
        String fileName = returnUri.getLastPathSegment();
        AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
        builder.setTitle(fileName);
        builder.setIcon(historyList.get(position).getDrawable(StaticConfig.cachePath));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int choice) {

                // The choice is matched by comparing the tapped label with the resource string
                // again, not by index, so reordering items keeps each action on its label.
                if (items[choice].equals(getResources().getString(R.string.delete))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(getResources().getString(R.string.delete));
                    builder.setIcon(R.drawable.warning);
                    builder.setMessage(
                            getResources().getString(
                                    R.string.historyRecordDelete)
                                    + "?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            // The delete task receives the adapter, the list and
                                            // the position so it can remove the record and refresh
                                            // the view from the background.
                                            new TaskDeleteHistoryWallpaper(thisActivity,
                                                    historyArrayAdapter, historyList,
                                                    position).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog fileActionDialog = builder.create();
                    fileActionDialog.show();

                } else if (items[choice]
                        .equals(getResources().getString(R.string.save))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(getResources().getString(R.string.save));
                    builder.setIcon(R.drawable.checkmark);
                    builder.setMessage(getResources().getString(R.string.CurrentWallpaper) + " ?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                WallpaperHistoryTable hwTable = new WallpaperHistoryTable(DBHelperWrite.getInstance().getDBHelper());
                                                // selectWallpaper loads the record's image from the
                                                // table into the record before getWallpaperImage
                                                // hands it to the save-file-name dialog.
                                                hwTable.selectWallpaper(historyList.get(position));
                                                ActivityResizeImage.saveFilename(thisActivity, historyList.get(position).getWallpaperImage()).show();
                                            } catch (SQLiteException e) {
                                                Log.e(DEBUG_TAG, "createHistoryActionDialog : SQLiteException", e);
                                            } catch (IndexOutOfBoundsException ioobe) {
                                                // Reached when position no longer indexes
                                                // historyList, for example after the list was
                                                // emptied; the save is skipped and only logged.
                                                Log.e(DEBUG_TAG, "createHistoryActionDialog : IndexOutOfBoundsException", ioobe);
                                            }
                                        }

                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog fileActionDialog = builder.create();
                    fileActionDialog.show();

                } else if (items[choice].equals(getResources().getString(R.string.set))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                    builder.setTitle(getResources().getString(R.string.set));
                    builder.setIcon(R.drawable.checkmark);
                    builder.setMessage(getResources().getString(R.string.SetWallpaper) + " ?")
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Setting the wallpaper from this record is handed to
                                            // TaskSetHistoryWallpaper on the thread pool so the UI
                                            // thread stays free.
                                            new TaskSetHistoryWallpaper(thisActivity, historyList.get(position)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        }
                                    }).setNegativeButton(getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog fileActionDialog = builder.create();
                    fileActionDialog.show();

                }
            }
        });
        return builder.create();
    }
}
