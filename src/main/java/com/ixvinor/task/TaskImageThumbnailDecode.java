/*
 * Decodes a grid thumbnail for an Image off the UI thread and shows a default drawable until it is
 * ready. The path depends on ImageUtil.IMAGE_MAX_SIZE_GV and the Android version. On R and later
 * the media store thumbnail for the content Uri set by TaskGetImages is tried first. Otherwise, or
 * when that gives nothing, the Image decodes its own thumbnail, either at IMAGE_MAX_SIZE_GV in
 * RGB_565 or from the CACHE_MEDIASTORE kind. A bad-file drawable is returned when no decode
 * succeeds.
 */
package com.ixvinor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Size;
import android.widget.ImageView;

import com.ixvinor.platform.ApplicationExt;
import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.wallpaperwizardrii.R;

/**
 * Async Task to decode a thumbnail image
 */
public class TaskImageThumbnailDecode extends AsyncTask<Image, Void, Bitmap> {
    private static final String DEBUG_TAG = "TaskImageThumbnailDecode";

    private Context context;
    private ImageView imageView = null;
    private int resourceDrawable = 0;

    /**
     * Constructor
     *
     * @param v   ImageView
     * @param res default resource
     */
    public TaskImageThumbnailDecode(ImageView v, int res) {
        this.imageView = v;
        this.resourceDrawable = res;
        // The context is captured from the view so the background thread can reach resources for
        // the fallback drawable and the cache-kind decode.
        this.context = this.imageView.getContext();
    }

    /**
     * called before decoding image
     */
    @Override
    protected void onPreExecute() {
        //on UI thread (fast)
        try {
            // An OutOfMemoryError while showing the default drawable is swallowed, so decoding
            // still runs.
            this.imageView.setImageResource(this.resourceDrawable);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * decode thumbnail in background thread
     */
    @Override
    protected Bitmap doInBackground(Image... params) {
        if (!this.isCancelled()) {
            try {
                Bitmap bitmap;
                //get image from SD card
                if (ImageUtil.IMAGE_MAX_SIZE_GV > 200) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Needs the content Uri that TaskGetImages sets only on R and later. When
                        // loadThumbnail cannot produce a thumbnail it throws, and the image is
                        // decoded below instead.
                        try {
                            bitmap = ApplicationExt.context.getApplicationContext().getContentResolver().loadThumbnail(params[0].getImageContentUri(), new Size(640, 480), null);
                        } catch (Exception e) {
                            bitmap = null;
                        }

                        if (bitmap == null) {
                            bitmap = params[0].getSoftReferenceThumbnail(ImageUtil.IMAGE_MAX_SIZE_GV, Bitmap.Config.RGB_565);
                        }
                    } else {
                        bitmap = params[0].getSoftReferenceThumbnail(ImageUtil.IMAGE_MAX_SIZE_GV, Bitmap.Config.RGB_565);
                    }
                } else {
                    //use kind for cache
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        try {
                            // Same media store attempt as the larger-size branch; any exception,
                            // including a missing content Uri, leads to the cache-kind decode.
                            bitmap = ApplicationExt.context.getApplicationContext().getContentResolver().loadThumbnail(params[0].getImageContentUri(), new Size(640, 480), null);
                        } catch (Exception e) {
                            bitmap = null;
                        }

                        if (bitmap == null) {
                            bitmap = params[0].getSoftReferenceThumbnail(this.context, Image.CACHE_MEDIASTORE);
                        }
                    } else {
                        Log.s(DEBUG_TAG, "Get thumbnail decode = [CACHE_MEDISTORE]");

                        bitmap = params[0].getSoftReferenceThumbnail(this.context, Image.CACHE_MEDIASTORE);
                    }
                }

                if (bitmap != null) {
                    return bitmap;
                } else {
                    Log.s(DEBUG_TAG, "Warning get thumbnail decode failed");
                    // Returned only when every attempt gave null; thrown errors skip this and end
                    // in a null result.
                    return ImageUtil.decodeResourceForGridView(this.context.getResources(), R.drawable.badfile);
                }
            } catch (OutOfMemoryError e) {
                Log.e(DEBUG_TAG, "OutOfMemory Error Decode Thumbnail", e);
            } catch (IndexOutOfBoundsException e) {
                Log.e(DEBUG_TAG, "Error Decode Thumbnail", e);
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Error Decode Thumbnail", e);
            }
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
        // A null result, which comes only from a caught error, leaves the default drawable in
        // place.
        if (result != null) {
            this.imageView.setImageBitmap(result);
        }
    }
}
