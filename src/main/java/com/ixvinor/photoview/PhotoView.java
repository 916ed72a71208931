package com.ixvinor.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView that zooms with a pinch and pans with a drag or a fling. Unzoomed it draws with the
 * scale type it was given; only while zoomed does it draw through a matrix, built on the one that
 * scale type gave. A tap calls the click listener, a long press the long click listener.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;

    /**
     * The scale type to go back to; null while not zoomed.
     */
    private ScaleType unzoomedScaleType;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private OverScroller scroller;
    private int flingX, flingY;

    private final OnGestureListener gestures = new OnGestureListener() {
        @Override
        public void onDrag(float dx, float dy) {
            if (unzoomedScaleType == null || scaleDetector.isInProgress()) {
                return;
            }
            suppMatrix.postTranslate(dx, dy);
            RectF rect = checkAndApply();
            // At the image's side edge the drag goes back to the parent, so a pager can turn.
            if (getParent() != null && (dx > 0 && rect.left >= -1 || dx < 0 && rect.right <= contentWidth() + 1)) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            if (unzoomedScaleType == null) {
                return;
            }
            RectF rect = getDisplayRect();
            flingX = Math.round(-rect.left);
            flingY = Math.round(-rect.top);
            int maxX = Math.round(rect.width()) - contentWidth();
            int maxY = Math.round(rect.height()) - contentHeight();
            scroller.fling(flingX, flingY, Math.round(-velocityX), Math.round(-velocityY),
                    maxX > 0 ? 0 : flingX, Math.max(maxX, flingX), maxY > 0 ? 0 : flingY, Math.max(maxY, flingY));
            postOnAnimation(flingRunnable);
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            if (unzoomedScaleType == null && (scaleFactor <= 1f || !startZoom())) {
                return;
            }
            suppMatrix.getValues(values);
            float scale = values[Matrix.MSCALE_X];
            float target = Math.min(Math.max(scale * scaleFactor, 1f), MAX_SCALE);
            if (target <= 1f) {
                resetZoom();
                return;
            }
            suppMatrix.postScale(target / scale, target / scale, focusX - getPaddingLeft(), focusY - getPaddingTop());
            checkAndApply();
        }
    };

    private final Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (unzoomedScaleType != null && scroller.computeScrollOffset()) {
                suppMatrix.postTranslate(flingX - scroller.getCurrX(), flingY - scroller.getCurrY());
                flingX = scroller.getCurrX();
                flingY = scroller.getCurrY();
                checkAndApply();
                postOnAnimation(this);
            }
        }
    };

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                gestures.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                gestures.onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                gestures.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            scroller.forceFinished(true);
        }
        // A pinch, or any touch while zoomed, is kept from the parent.
        if (getParent() != null && (action == MotionEvent.ACTION_POINTER_DOWN
                || action == MotionEvent.ACTION_DOWN && unzoomedScaleType != null)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    // A new image, or a new size, starts unzoomed.
    @Override
    public void setImageDrawable(Drawable drawable) {
        resetZoom();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        resetZoom();
        super.setImageResource(resId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private boolean startZoom() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        baseMatrix.set(getImageMatrix());
        suppMatrix.reset();
        unzoomedScaleType = getScaleType();
        setScaleType(ScaleType.MATRIX);
        return true;
    }

    private void resetZoom() {
        // Called from the ImageView constructor too, before the fields are set.
        if (unzoomedScaleType != null) {
            scroller.forceFinished(true);
            ScaleType scaleType = unzoomedScaleType;
            unzoomedScaleType = null;
            setScaleType(scaleType);
        }
    }

    /**
     * @return where the drawable is drawn, in the view's content coordinates
     */
    private RectF getDisplayRect() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Keeps the image over the whole view, or centred where it is smaller, and draws it so.
     */
    private RectF checkAndApply() {
        RectF rect = getDisplayRect();
        suppMatrix.postTranslate(fit(rect.left, rect.right, contentWidth()), fit(rect.top, rect.bottom, contentHeight()));
        rect = getDisplayRect();
        setImageMatrix(drawMatrix);
        return rect;
    }

    private static float fit(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
