/*
 * Stand-in for PhotoView (com.bm.library): an ImageView that, once enable() is called, zooms the
 * picture with a two-finger pinch, between its fitted size and four times that.
 */
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns pinch zoom on. */
    public void enable() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, getScaleX() * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // A pinch is not a page swipe for the pager behind.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
