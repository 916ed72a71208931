package com.ixvinor.photoview;

/**
 * Interface definition for a callback to be invoked when attached View has been dragged.
 */
public interface OnViewDragListener {
    /**
     * Callback for when the Photo is dragged from one place to another.
     *
     * @param dx - The change of the coordinates in the x-direction
     * @param dy - The change of the coordinates in the y-direction
     */
    void onDrag(float dx, float dy);
}
