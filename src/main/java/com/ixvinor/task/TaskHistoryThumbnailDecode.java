package com.ixvinor.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixvinor.database.record.WallpaperHistoryRecord;
import com.ixvinor.util.Log;

/**
 * Async Task to decode a thumbnail image
 */
public class TaskHistoryThumbnailDecode extends AsyncTask<WallpaperHistoryRecord, Void, Bitmap> {
    /**
     * Tag for every log line written by this task.
     */
    private static final String DEBUG_TAG = "TaskHistoryThumbnailDecode";

    private ImageView imageView = null;
    private int resourceDrawable = 0;
    private int position = 0;
    private String dbPath = null;

    /**
     * Constructor
     *
     * @param position image position
     * @param iv       Imageview
     * @param res      default resource
     * @param dbPath           path to database
     */
    public TaskHistoryThumbnailDecode(int position, ImageView iv, int res, String dbPath) {
        this.position = position;
        this.imageView = iv;
        this.resourceDrawable = res;
        this.dbPath = dbPath;
    }

    /**
     * called before decoding image
     */
    @Override
    protected void onPreExecute() {
        //on UI thread (fast)
        this.imageView.setImageResource(this.resourceDrawable);
    }

    /**
     * decode thumbnail in background thread
     */
    @Override
    protected Bitmap doInBackground(WallpaperHistoryRecord... params) {
        try {
            // Returns null on any failure, including OutOfMemoryError.
            return params[0].getSoftReferenceThumbnail(dbPath);
        } catch (OutOfMemoryError e) {
            Log.e(DEBUG_TAG, "OutOfMemoryError Error Decode Thumbnail", e);
        } catch (IndexOutOfBoundsException e) {
            Log.e(DEBUG_TAG, "Error Decode Thumbnail", e);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error Decode Thumbnail", e);
        }
        return null;
    }

    /**
     * set image on UI thread
     *
     * @param result The result of the operation
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        // The view may have been reused for another row while decoding ran, so the bitmap is set
        // only if its tag still equals this position. The tag must be an Integer, or the cast
        // throws.
        if (((int) imageView.getTag()) == this.position) {
            this.imageView.setImageBitmap(result);
        }
    }
}
