/*
 * Each gesture starts from a snapshot, savedMatrix, taken at the first finger's down or the second
 * finger's down. Every move rebuilds matrix from that snapshot plus the total movement, scale and
 * turn since then, so small errors do not build up. The view's scale type is switched to MATRIX on
 * the first touch, and the matrix is written back to the view after every event.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Touch listener for the editor photo: one finger drags, two fingers zoom and rotate through the
 * ImageView's image matrix.
 */
public class nwfTWithRotate implements View.OnTouchListener {

    /**
     * The gesture state decides how ACTION_MOVE is read: NONE ignores moves, DRAG follows pointer
     * 0 and ZOOM uses the first two pointers.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final PointF start = new PointF();
    private final PointF mid = new PointF();
    private int mode = NONE;
    private float oldDist = 1f;
    private float oldRotation = 0f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The current image matrix is copied before the scale type changes, so the image
                // keeps its on-screen position instead of jumping.
                matrix.set(view.getImageMatrix());
                view.setScaleType(ImageView.ScaleType.MATRIX);
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10 px are ignored. The mode then stays DRAG, and moves keep
                // translating by pointer 0.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    // The midpoint at the second touch stays the pivot for scale and rotation for
                    // the whole pinch.
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    oldRotation = rotation(event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture. A finger still down moves nothing until a
                // new ACTION_DOWN.
                mode = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() > 1) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        // Scale is relative to the spacing at the start of the pinch. Spacing
                        // going from 100 to 200 px doubles the snapshot's scale.
                        float scale = newDist / oldDist;
                        matrix.set(savedMatrix);
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        // atan2 gives angles in -180..180, so the difference can pass 180. For
                        // example, -270 has the same effect as +90 because rotation is periodic.
                        matrix.postRotate(rotation(event) - oldRotation, mid.x, mid.y);
                    }
                }
                break;
        }
        view.setImageMatrix(matrix);
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float rotation(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1)));
    }
}
