/*
 * A single matrix maps the sticker bitmap into view coordinates. place() sets it once the view has
 * a size, and touches then change it. Before drawing and before hit tests, mapCorners() pushes the
 * bitmap's four corners through the matrix, so the border, handles and hit tests follow any scale
 * or rotation. On down, touches are checked against the delete, top and resize handles in that
 * order, then against the bitmap body. Drags add to the matrix step by step. Resizes rebuild it
 * from the matrix saved at down, scaled and turned about the bitmap centre. Delete, top and edit
 * requests go to the listener; this view does not remove or reorder itself.
 */
package com.callavex.natural.waterfallphoto.frame.code.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.callavex.natural.waterfallphoto.frame.R;

/**
 * A movable bitmap sticker. In edit mode it shows a border and three corner handles: delete
 * (top-left), bring to top (top-right) and resize/rotate (bottom-right).
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * DRAG and RESIZE are set only on ACTION_DOWN and cleared on up or cancel.
     */
    private static final int NONE = 0, DRAG = 1, RESIZE = 2;

    private Bitmap mBitmap;
    private final Bitmap deleteBitmap, resizeBitmap, topBitmap;
    private final Matrix matrix = new Matrix();
    private final Matrix downMatrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Four x,y pairs in view coordinates, in this order: top-left, top-right, bottom-right,
     * bottom-left of the bitmap. Corner k is stored at 2k and 2k+1.
     */
    private final float[] corners = new float[8];
    private boolean isInEdit;
    /**
     * Stays false until the bitmap has been fitted. A size change then places it once, and later
     * size changes do not undo the user's moves.
     */
    private boolean placed;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX, lastY, centerX, centerY, startDist, startAngle;

    public StickerView(Context context) {
        super(context);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        resizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_top);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        placed = false;
        if (getWidth() > 0) {
            // With no width yet, placement waits for onSizeChanged.
            place();
        }
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!placed) {
            place();
        }
    }

    // Centres the bitmap, scaled to fit within 60% of the view.
    private void place() {
        if (mBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        // Fits the bitmap within 60% of each side. For a 1000x800 view and a 500x200 bitmap, scale
        // = min(600/500, 480/200) = 1.2, giving 600x240 drawn at (200, 280).
        float scale = Math.min(getWidth() * 0.6f / bw, getHeight() * 0.6f / bh);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        placed = true;
    }

    private void mapCorners() {
        int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
        float[] src = {0, 0, bw, 0, bw, bh, 0, bh};
        // Needs mBitmap to be non-null; both callers check it first.
        matrix.mapPoints(corners, src);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, bitmapPaint);
        if (isInEdit) {
            mapCorners();
            // Draws edges 0-1, 1-2, 2-3 and 3-0, with the modulo closing the outline.
            for (int i = 0; i < 4; i++) {
                int j = (i + 1) % 4;
                canvas.drawLine(corners[i * 2], corners[i * 2 + 1], corners[j * 2], corners[j * 2 + 1], borderPaint);
            }
            // The corner indices match the layout in the class doc: 0 top-left, 1 top-right, 2
            // bottom-right.
            drawHandle(canvas, deleteBitmap, 0);
            drawHandle(canvas, topBitmap, 1);
            drawHandle(canvas, resizeBitmap, 2);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap handle, int corner) {
        canvas.drawBitmap(handle, corners[corner * 2] - handle.getWidth() / 2f,
                corners[corner * 2 + 1] - handle.getHeight() / 2f, bitmapPaint);
    }

    private boolean onHandle(Bitmap handle, int corner, float x, float y) {
        // The hit radius is 0.6 of the handle's width, so a 40 px icon answers within 24 px of its
        // corner.
        return Math.hypot(x - corners[corner * 2], y - corners[corner * 2 + 1]) <= handle.getWidth() * 0.6f;
    }

    private boolean onBody(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back into bitmap pixels tests the real rotated outline rather than a
        // bounding box.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The matrix may have changed since the last draw, so the corners are refreshed
                // before the hit tests.
                mapCorners();
                // Handles respond only in edit mode. Where handles overlap, delete wins, then top,
                // then resize.
                if (isInEdit && onHandle(deleteBitmap, 0, x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                }
                if (isInEdit && onHandle(topBitmap, 1, x, y)) {
                    if (operationListener != null) {
                        operationListener.onTop(this);
                    }
                    return true;
                }
                if (isInEdit && onHandle(resizeBitmap, 2, x, y)) {
                    mode = RESIZE;
                    downMatrix.set(matrix);
                    // The midpoint of corners 0 and 2 (top-left and bottom-right) is the bitmap
                    // centre under any scale or rotation.
                    centerX = (corners[0] + corners[4]) / 2;
                    centerY = (corners[1] + corners[5]) / 2;
                    startDist = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = angle(x, y);
                    return true;
                }
                if (!onBody(x, y)) {
                    // Declining the down lets a view underneath, such as another sticker, take the
                    // gesture.
                    return false;
                }
                if (!isInEdit && operationListener != null) {
                    // A touch on a sticker that is not in edit asks the listener to edit it, and
                    // the same touch still starts a drag.
                    operationListener.onEdit(this);
                }
                mode = DRAG;
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Translating in view space after the current matrix keeps the drag under the
                    // finger whatever the rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (mode == RESIZE) {
                    float dist = (float) Math.hypot(x - centerX, y - centerY);
                    // Skipping points within 10 px of the centre avoids huge jumps in scale and
                    // angle. The startDist check keeps the division from being by zero.
                    if (dist > 10 && startDist > 0) {
                        matrix.set(downMatrix);
                        // Scale is relative to the down state. A start 100 px from the centre that
                        // is now 150 px away gives 1.5 times the down size.
                        matrix.postScale(dist / startDist, dist / startDist, centerX, centerY);
                        matrix.postRotate(angle(x, y) - startAngle, centerX, centerY);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    private float angle(float x, float y) {
        // Uses the centre stored on the resize down, so it is meaningful only during RESIZE.
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
