/*
 * Queries the device media store for images on a background thread, turns each row into an Image,
 * and streams them one at a time to the UI thread. On the UI thread each image is appended to a
 * shared list in the ImageCache singleton, and whichever adapters were set are refreshed. The
 * constructor reads the directory filter from default shared preferences, and the setters wire in
 * views, adapters and a scroll position that the callbacks read, so they must be called before
 * execute. When a gallery adapter is set, images go to the gallery list; otherwise they go to the
 * all-images list and a success message is sent to the cache's data-returned handler. When the
 * task completes, the views that were set scroll to the saved position.
 */
package com.ixvinor.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvinor.activity.RecyclerSetImage;
import com.ixvinor.adapter.AdapterGalleryImage;
import com.ixvinor.adapter.AdapterLittleImageGallery;
import com.ixvinor.cache.ImageCache;
import com.ixvinor.util.Image;
import com.ixvinor.util.Log;

/**
 * Get all images on the device
 */
public final class TaskGetImages extends AsyncTask<Void, Image, Void> {
    private static final String DEBUG_TAG = "TaskGetImages";

    private Activity activity = null;

    //option menu dir list
    private String defaultDir = null;

    /**
     * When non-null, published images are added to the gallery list instead of the all-images
     * list, no handler message is sent, and this adapter is refreshed per image and at the end.
     */
    private AdapterGalleryImage adapterGalleryImage = null; //fullscreen adapter
    private RecyclerSetImage recyclerSetImage = null;
    private AdapterLittleImageGallery littleImageGalleryAdapter = null;
    private GridView gridview = null; //fullscreen gridview
    private RecyclerView recyclerView = null;

    /**
     * Index that the recycler view scrolls to and the gallery adapter selects in onPostExecute; it
     * stays 0 unless set before the task finishes.
     */
    private int scrollPosition = 0;

    /**
     * Constructor
     *
     * @param activity calling activity
     */
    public TaskGetImages(Activity activity) {
        this.activity = activity;
        // The listDirs preference picks the directory to show; the value All-Images, also the
        // default, means no filter.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        //option menu default dir
        setDefaultDir(prefs.getString("listDirs", "All-Images"));
    }

    /**
     * set default dir
     *
     * @param dir dir
     */
    public void setDefaultDir(String dir) {
        // doInBackground compares this value with All-Images, and otherwise uses it both inside a
        // LIKE pattern for the query and as an exact match against each image's dir.
        this.defaultDir = dir;
    }

    /**
     * set thumbnail adapter
     *
     * @param adapterGalleryImage the adapter
     */
    public void setAdapterGalleryImage(AdapterGalleryImage adapterGalleryImage) {
        this.adapterGalleryImage = adapterGalleryImage;
    }

    /**
     * set thumbnail grid view
     *
     * @param gridview the grid view
     */
    public void setGridView(GridView gridview) {
        this.gridview = gridview;
    }

    /**
     * set thumbnail adapter
     *
     * @param recyclerSetImage the adapter
     */
    public void setRecyclerSetImage(RecyclerSetImage recyclerSetImage) {
        this.recyclerSetImage = recyclerSetImage;
    }

    /**
     * set recycler view
     *
     * @param recyclerView the recycler view
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * set recycler view position
     *
     * @param scrollPosition position
     */
    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    /**
     * set thumbnail adapter
     *
     * @param littleImageGalleryAdapter the adapter
     */
    public void setAdapterLittleImageGallery(AdapterLittleImageGallery littleImageGalleryAdapter) {
        this.littleImageGalleryAdapter = littleImageGalleryAdapter;
    }

    /**
     * Do in background
     */
    @Override
    protected Void doInBackground(Void... params) {
        Cursor cursor = null;
        try {
            // Publishes nothing when external storage is not mounted or the task is already
            // cancelled.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || this.isCancelled()) {
                //not storage mounted or cancelled
                return null;
            }

            // Columns to read from the media store
            final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            final String[] projection;
            // VOLUME_NAME is only requested on Android R and later; the same version test guards
            // its column lookup and each read, so the projection and the reads stay in step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DESCRIPTION,
                        MediaStore.Images.Media.LATITUDE,
                        MediaStore.Images.Media.LONGITUDE,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.MINI_THUMB_MAGIC,
                        MediaStore.Images.Media.VOLUME_NAME
                };
            } else {
                projection = new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATE_MODIFIED,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.TITLE,
                        MediaStore.Images.Media.DESCRIPTION,
                        MediaStore.Images.Media.LATITUDE,
                        MediaStore.Images.Media.LONGITUDE,
                        MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.Media.MINI_THUMB_MAGIC
                };
            }

            final String whereArgs[];
            //set default dir only to filter projection
            if (!defaultDir.equals("All-Images")) {
                // The directory is wrapped in % wildcards, so the LIKE matches it anywhere in the
                // file path. For example, Camera matches /DCIM/Camera/a.jpg but also
                // /Pictures/CameraRoll/b.jpg, and the later exact comparison with the image's dir
                // keeps only rows whose dir equals the setting.
                whereArgs = new String[]{"%" + this.defaultDir + "%"};
                // Make the query.
                cursor = activity.getContentResolver().query(
                        contentUri,     // The content URI
                        projection,     // Which columns to return
                        MediaStore.Images.Media.DATA + " LIKE ?",       // Selection criteria
                        whereArgs,     // Selection args
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"  // Order-by clause, descending
                );
            } else {
                // With no selection, every image row is returned, ordered by DATE_TAKEN with the
                // newest first.
                whereArgs = null;
                // Make the query.
                cursor = activity.getContentResolver().query(
                        contentUri,     // The content URI
                        projection,     // Which columns to return
                        null,       // Selection criteria (all rows)
                        whereArgs,     // Selection args (none)
                        MediaStore.Images.Media.DATE_TAKEN + " DESC"  // Order-by clause, descending
                );
            }

            // A null cursor, a cancellation or zero rows each end the scan with nothing published;
            // the finally block still closes a non-null cursor.
            if (cursor == null || this.isCancelled()) {
                return null;
            }
            if (cursor.getCount() <= 0) {
                return null;
            }

            try {
                // getColumnIndexOrThrow throws if a column is missing; the catch around this block
                // logs that, and no rows are read.
                final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                final int datetakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                final int dateaddedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
                final int datemodifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
                final int displaynameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                final int mimetypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
                final int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                final int titleColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                final int descriptionColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DESCRIPTION);
                final int latitudeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE);
                final int longitudeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE);
                final int orientationColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                final int minithumbmagicColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MINI_THUMB_MAGIC);
                final int volumenameColumn;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    volumenameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.VOLUME_NAME);
                } else {
                    // On earlier versions this index is never used, because every read of the
                    // volume column sits behind the same version test.
                    volumenameColumn = -1234;
                }

                // Stays None before Android R, where it is never used; on R and later it is
                // overwritten for each row.
                String volumename = "None";
                int currentposition = 0;
                // Rows are visited by explicit position, with a cancellation check before each
                // one, so a cancel stops the scan between rows.
                while (currentposition < cursor.getCount() && !this.isCancelled()) {
                    // Move the cursor
                    cursor.moveToPosition(currentposition);
                    // Get the field values
                    final String id = cursor.getString(idColumn);
                    // Every column is read as a String, so numeric columns such as SIZE arrive as
                    // text, and a null column gives null.
                    final String data = cursor.getString(dataColumn);
                    final String datetaken = cursor.getString(datetakenColumn);
                    final String dateadded = cursor.getString(dateaddedColumn);
                    final String datemodified = cursor.getString(datemodifiedColumn);
                    final String displayname = cursor.getString(displaynameColumn);
                    final String mimetype = cursor.getString(mimetypeColumn);
                    final String size = cursor.getString(sizeColumn);
                    final String title = cursor.getString(titleColumn);
                    final String description = cursor.getString(descriptionColumn);
                    final String latitude = cursor.getString(latitudeColumn);
                    final String longitude = cursor.getString(longitudeColumn);
                    final String orientation = cursor.getString(orientationColumn);
                    final String minithumbmagic = cursor.getString(minithumbmagicColumn);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        volumename = cursor.getString(volumenameColumn);
                    }

                    //if exists
                    if (data != null && data.length() > 0 && !this.isCancelled()) {
                        // A failure on one row is caught here and logged, and the loop continues
                        // with the next position.
                        try {
                            final Uri dataUri = Uri.parse("file://" + data);

                            final Image image = new Image(
                                    id,
                                    dataUri,
                                    dataUri,
                                    minithumbmagic,
                                    datetaken,
                                    dateadded,
                                    datemodified,
                                    displayname,
                                    mimetype,
                                    size,
                                    title,
                                    description,
                                    latitude,
                                    longitude,
                                    orientation,
                                    "-3",
                                    "-3"
                            );

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Long.parseLong throws on a non-numeric id, and the per-row catch
                                // handles it. TaskImageThumbnailDecode reads this content Uri back
                                // for loadThumbnail on R and later.
                                final Uri contentURI = MediaStore.Images.Media.getContentUri(volumename, Long.parseLong(id));
                                image.setImageContentUri(contentURI);
                            }

                            final String dir = image.getDir();
                            // Images whose dir is null or tmpUnknown are never published.
                            if (dir != null && !dir.equals("tmpUnknown")) {
                                //get currently set screen only add to all images list or album list
                                if (defaultDir != null && (defaultDir.equals("All-Images") || defaultDir.equals(dir))) {
                                    // Each publishProgress call carries exactly one Image, which
                                    // is why onProgressUpdate reads only images[0].
                                    this.publishProgress(image);
                                }
                            }
                        } catch (Exception e) {
                            Log.e(DEBUG_TAG, "Error getting an image", e);
                        }
                    }
                    //end of while loop increase cursor by 1
                    ++currentposition;
                }
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Error querying image from media store database", e);
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Failed to get imagess", e);
        } finally {
            // Closing is wrapped separately, so a failed close is only logged and the task still
            // returns normally.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Failed to get imagess", e);
            }
        }
        return null;
    }

    /**
     * When doInBackground(Params...) calls publishProgress the onProgressUpdate(Progress...)
     * method is invoked on the UI thread and the values are passed on to onProgressUpdate.
     *
     * @param images the Image object
     */
    @Override
    protected void onProgressUpdate(Image... images) {
        if (images != null) {
            // The lock is on the all-images list object even when the image goes to the gallery
            // list, so both additions hold the same monitor.
            synchronized (ImageCache.getInstance().getAllImageArrayList()) {
                try {
                    if (adapterGalleryImage != null) {
                        //add the image record to slected directory gallary array
                        ImageCache.getInstance().getGallaryArrayList().add(images[0]);
                    } else {
                        //add the work done to ArrayList
                        ImageCache.getInstance().getAllImageArrayList().add(images[0]);
                    }

                    // Adapters are notified after every single image, so the lists grow on screen
                    // while the scan is still running.
                    if (this.recyclerSetImage != null) {
                        this.recyclerSetImage.notifyDataSetChanged();
                    }
                    if (this.littleImageGalleryAdapter != null) {
                        this.littleImageGalleryAdapter.notifyDataSetChanged();
                    }

                    if (this.adapterGalleryImage != null) {
                        //notifyDataSetChanged on adapter so it will read the updated array
                        this.adapterGalleryImage.notifyDataSetChanged();
                    } else {
                        //update fragment about image list update
                        if (ImageCache.getInstance().hasDataReturnedHandler()) {
                            // A message whose bundle has SUCCESS set to true is sent for every
                            // added image, but only when a handler is registered in the cache.
                            Message newMessage = ImageCache.getInstance().getDataReturnedHandler().obtainMessage();
                            Bundle b = new Bundle();
                            b.putBoolean("SUCCESS", true);
                            newMessage.setData(b);
                            ImageCache.getInstance().getDataReturnedHandler().sendMessage(newMessage);
                        }
                    }
                } catch (Exception e) {
                    Log.e(DEBUG_TAG, "Error on progress update adding an image", e);
                }
            }
        }
    }

    /**
     * Task complete
     */
    @Override
    protected void onPostExecute(Void taskResult) {
        // AsyncTask runs this only when the task was not cancelled, so a cancelled scan neither
        // scrolls nor does this final refresh.
        try {
            if (this.recyclerSetImage != null) {
                if (this.recyclerView != null) {
                    // The saved position is restored only when both the recycler adapter and the
                    // recycler view were set.
                    this.recyclerView.scrollToPosition(scrollPosition);
                }
                this.recyclerSetImage.notifyDataSetChanged();
            }
            if (this.littleImageGalleryAdapter != null) {
                this.littleImageGalleryAdapter.notifyDataSetChanged();
            }
            if (this.adapterGalleryImage != null) {
                // The gallery adapter marks scrollPosition as selected. The grid then scrolls
                // smoothly until that item sits 50 pixels from the top, with a 1 millisecond
                // duration.
                this.adapterGalleryImage.selectedPosition(scrollPosition);
                if (this.gridview != null) {
                    this.gridview.smoothScrollToPositionFromTop(scrollPosition, 50, 1);
                }
                this.adapterGalleryImage.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error on progress update adding an image", e);
        }
        super.onPostExecute(taskResult);
    }
}
