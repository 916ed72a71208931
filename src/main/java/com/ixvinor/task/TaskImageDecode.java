/*
 * Decodes an Image into a large Bitmap off the UI thread and shows it in the given ImageView,
 * showing a default drawable until then. The decode falls back step by step to smaller or cheaper
 * settings and finally to a bad-file drawable.
 */
package com.ixvinor.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixvinor.util.Image;
import com.ixvinor.util.ImageUtil;
import com.ixvinor.util.Log;
import com.ixvinor.util.StaticConfig;
import com.ixvinor.wallpaperwizardrii.R;

/**
 * Async Task to decode larger image
 */
public class TaskImageDecode extends AsyncTask<Image, Void, Bitmap> {
    private static final String DEBUG_TAG = "TaskImageDecode";

    private Context context;
    private ImageView imageView = null;
    private int resourceDrawable = 0;

    /**
     * Constructor
     *
     * @param v   ImageVIew
     * @param res default resource
     */
    public TaskImageDecode(ImageView v, int res) {
        this.imageView = v;
        this.resourceDrawable = res;
        // The context is taken from the view so that the fallback resource can be decoded on the
        // background thread.
        this.context = this.imageView.getContext();
    }

    /**
     * Called before decoding image
     */
    @Override
    protected void onPreExecute() {
        //on UI thread (fast)
        try {
            // An OutOfMemoryError while setting the default drawable is swallowed, so the task
            // still goes on to decode.
            this.imageView.setImageResource(this.resourceDrawable);
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * decode larger image in background thread
     */
    @Override
    protected Bitmap doInBackground(Image... params) {
        if (!this.isCancelled()) {
            try {
                // Tries the configured size and config first, then 1280 with the configured
                // config, then 1024 with ARGB_4444. Each step runs only when the previous one
                // returned null.
                Bitmap bitmap = params[0].getSoftReferenceImage(StaticConfig.imageSize, StaticConfig.bitmapConfig);

                if (bitmap == null) {
                    Log.s(DEBUG_TAG, "Warning get main image decode failed = [" + StaticConfig.imageSize + "]");
                    //try to decode
                    bitmap = params[0].getSoftReferenceImage(1280, StaticConfig.bitmapConfig);
                }
                if (bitmap == null) {
                    Log.s(DEBUG_TAG, "Warning get main image decode failed = 1280 [" + StaticConfig.bitmapConfig + "]");
                    //try Bitmap.Config.ARGB_4444
                    bitmap = params[0].getSoftReferenceImage(1024, Bitmap.Config.ARGB_4444);
                }
                if (bitmap == null) {
                    Log.s(DEBUG_TAG, "Warning get main image decode failed = 1024 Bitmap.Config.ARGB_4444");
                    //fall back to the bad file icon
                    return ImageUtil.decodeResource(this.context.getResources(), R.drawable.badfile);
                } else {
                    return bitmap;
                }
            } catch (OutOfMemoryError e) {
                Log.e(DEBUG_TAG, "OutOfMemory Error Decode Primary Image", e);
            } catch (IndexOutOfBoundsException e) {
                Log.e(DEBUG_TAG, "Error Decode Primary Image", e);
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "Error Decode Primary Image", e);
            }
        }
        // Reached after a caught error; onPostExecute then sets null on the view, which clears the
        // default drawable.
        return null;
    }

    /**
     * set image on UI thread
     *
     * @param result The result of the operation
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        this.imageView.setImageBitmap(result);
    }

    /**
     * cancel task
     */
    @Override
    protected void onCancelled() {
    }
}
