/*
 * Every change of text, view size or requested size reruns resizeText. It binary-searches between
 * 8 sp and the requested size for the largest size at which fits passes, then applies that size in
 * pixels through the superclass, so the requested maximum is never overwritten.
 */
package com.callavex.natural.waterfallphoto.frame.code.textcolor;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose requested text size is an upper bound: the size actually used is shrunk until
 * the text fits the view's bounds.
 */
public class liveAutoResizeTextView extends AppCompatTextView {

    private float mMaxTextSize;
    private final float mMinTextSize;

    public liveAutoResizeTextView(Context context) {
        super(context);
        mMaxTextSize = getTextSize();
        // 8 sp is the floor. If even that does not fit, the search still ends at this size.
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Converted to pixels once, so every later comparison and search bound is in px.
        mMaxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        super.setTextSize(unit, size);
        resizeText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        resizeText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText();
    }

    private void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the first layout the view has no size, so the text waits for onSizeChanged.
        if (mMaxTextSize <= 0 || width <= 0 || height <= 0) {
            return;
        }
        CharSequence text = getText();
        TextPaint paint = new TextPaint(getPaint());
        float lo = mMinTextSize, hi = mMaxTextSize;
        if (fits(text, paint, hi, width, height)) {
            // If the maximum fits, lo equals hi, the loop is skipped, and the full size is used.
            lo = hi;
        }
        // Stops once the bounds are within 1 px. For 16..64 px: 40 fits so lo = 40, 52 fails so hi
        // = 52, then 46, and so on until the gap is at most 1.
        while (hi - lo > 1) {
            float mid = (lo + hi) / 2;
            if (fits(text, paint, mid, width, height)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        // Calling super keeps mMaxTextSize. The overridden setter would replace the maximum with
        // the shrunk size.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, lo);
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        // Any size at which a single word is wider than the line fails, so words are not broken
        // across lines.
        for (String word : text.toString().split("\\s+")) {
            if (Layout.getDesiredWidth(word, paint) > width) {
                return false;
            }
        }
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        // Only the total laid-out height is compared; width is fixed at the view's inner width.
        return layout.getHeight() <= height;
    }
}
