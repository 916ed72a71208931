package com.ixvinor.photoview;

/**
 * Interface definition for a callback to be invoked when the scale of this view has changed.
 */
public interface OnScaleChangedListener {
    /**
     * Callback for when the scale changes
     *
     * @param scaleFactor the factor by which the current scale has changed
     * @param focusX the focal point on the grid of the scale change - X
     * @param focusY the focal point on the grid of the scale change - Y
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
