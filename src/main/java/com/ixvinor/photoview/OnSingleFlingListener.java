package com.ixvinor.photoview;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a fling is done on the PhotoView
 */
public interface OnSingleFlingListener {
    /**
     * Receives both MotionEvents that bound the fling, plus its velocity along each axis.
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY);
}
