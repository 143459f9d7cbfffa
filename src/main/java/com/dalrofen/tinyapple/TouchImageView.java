/*
 * Draws its image through a matrix that starts as a centred fit and then takes scaling and
 * panning. Pinch and double tap go through zoomBy(), which clamps the zoom to 1..maxZoom relative
 * to the fit, while drags translate the matrix. Both paths end in applyMatrix(), which pulls the
 * image back into view. fitImage() rebuilds the base fit whenever the size or bitmap changes, and
 * zoom records how far the matrix is scaled beyond that fit.
 */
package com.dalrofen.tinyapple;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image to the view and zooms it between 1x and the maximum zoom by
 * pinching or double tapping; a zoomed image is moved by dragging.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float maxZoom = 3f;
    /**
     * Multiple of the fitted size. zoomBy() keeps it between 1 and maxZoom.
     */
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image returns to 1x and a fitted one jumps to maxZoom, both about the
                // tap point. For example, at zoom 2 the factor is 1/2.
                zoomBy((zoom > 1f ? 1f : maxZoom) / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // The detector reports distance as the old position minus the new one, so it is
                // negated to move the image with the finger.
                matrix.postTranslate(-dx, -dy);
                applyMatrix();
                return true;
            }
        });
    }

    public void setMaxZoom(float max) {
        maxZoom = max;
    }

    /** Sets the zoom around the view's centre; 1 fits the whole image. */
    public void setZoom(float scale) {
        // The matrix is reset to the fit before zooming, because zoomBy() only multiplies onto the
        // current matrix.
        fitImage();
        zoom = 1f;
        zoomBy(scale, getWidth() / 2f, getHeight() / 2f);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view's size, so it is rebuilt at the current zoom.
        setZoom(zoom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // a zoomed image keeps the drag; at 1x the pager may take it to change the page
        getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageRect();
        // At 1x the image reports no horizontal scroll, which leaves the swipe to the parent.
        if (r == null || zoom <= 1f) return false;
        // A negative direction asks about the left side: the image can scroll while its left edge
        // is off screen.
        return direction < 0 ? r.left < 0 : r.right > getWidth();
    }

    private void zoomBy(float factor, float x, float y) {
        // For example, zoom 2.5, factor 2 and maxZoom 3 give a target of 3, so the factor actually
        // applied becomes 1.2.
        float target = Math.max(1f, Math.min(maxZoom, zoom * factor));
        factor = target / zoom;
        zoom = target;
        matrix.postScale(factor, factor, x, y);
        applyMatrix();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        matrix.reset();
        // With no drawable, a zero intrinsic width or no layout yet, the matrix stays identity.
        // onSizeChanged() fits the image again once the size is known.
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the matrix to where the image lands in the view.
        matrix.mapRect(r);
        return r;
    }

    /** Keeps the image on screen: centred along an axis it does not fill, edge to edge otherwise. */
    private void applyMatrix() {
        RectF r = imageRect();
        if (r != null) {
            // An image wider than the view is only nudged so that no gap shows. For example, a
            // view 1000 wide and an image 1500 wide with its left edge at 100 give dx -100, which
            // pulls the left edge to 0.
            float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
                    : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
            float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
                    : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}
