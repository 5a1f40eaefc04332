/*
 * onCreate builds the layout in code: a padded vertical LinearLayout holding rows of four 48 dp
 * swatch views, each coloured by a GradientDrawable. The swatch whose colour matches the starting
 * colour exactly gets a thick black stroke, and every other swatch gets a 1 px grey one. Each
 * swatch's click listener captures its own colour.
 */
package com.callavex.natural.waterfallphoto.frame.code.textcolor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A small colour picker: a grid of swatches, the starting colour outlined. A tap reports the
 * colour and closes the dialog.
 */
public class liveColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Sixteen colours at four per row make a 4x4 grid. Index 6, Color.BLUE, sits in row 1, column
     * 2, counting from zero.
     */
    private static final int[] COLORS = {Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF3F51B5, 0xFF9C27B0, Color.MAGENTA, 0xFF795548, Color.WHITE,
            Color.LTGRAY, Color.GRAY, Color.DKGRAY, Color.BLACK};

    private final int mInitialColor;
    private final OnColorChangedListener mListener;

    public liveColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        mInitialColor = initialColor;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a colour");
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (48 * density), margin = (int) (4 * density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            // A new row starts at every fourth index, so row is set before the first swatch is
            // added.
            if (i % 4 == 0) {
                row = new LinearLayout(getContext());
                root.addView(row);
            }
            final int color = COLORS[i];
            GradientDrawable swatch = new GradientDrawable();
            swatch.setColor(color);
            // The match is on the exact ARGB int. A starting colour outside the list leaves no
            // swatch outlined.
            swatch.setStroke(color == mInitialColor ? margin : 1, color == mInitialColor ? Color.BLACK : Color.GRAY);
            View view = new View(getContext());
            view.setBackground(swatch);
            view.setOnClickListener(v -> {
                // The listener runs before the dialog closes and must not be null.
                mListener.onColorChanged(color);
                dismiss();
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }
        setContentView(root);
    }
}
