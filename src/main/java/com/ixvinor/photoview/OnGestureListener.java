/*
 * Callback contract for drag, fling and scale gestures; implementers receive the deltas,
 * velocities and scale factors.
 */
package com.ixvinor.photoview;

interface OnGestureListener {
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
