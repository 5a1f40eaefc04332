package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

// Stand-in for the photo filter library's Filter: brightness, contrast, saturation and a colour
// overlay, applied in that order by the native library. The defaults change nothing.
public class Filter {
    private String name;
    private int brightness;
    private float contrast = 1f;
    private float saturation = 1f;
    private int depth;
    private float red;
    private float green;
    private float blue;

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Calling a setter again overwrites its value; the library's Filter instead stacks subfilters
     * added one by one.
     */
    public Filter brightness(int value) {
        brightness = value;
        return this;
    }

    public Filter contrast(float value) {
        contrast = value;
        return this;
    }

    public Filter saturation(float level) {
        saturation = level;
        return this;
    }

    public Filter overlay(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public Bitmap processFilter(Bitmap bitmap) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        if (brightness != 0) {
            NativeImageProcessor.applyBrightness(pixels, brightness);
        }
        if (contrast != 1f) {
            NativeImageProcessor.applyContrast(pixels, contrast);
        }
        if (saturation != 1f) {
            NativeImageProcessor.applySaturation(pixels, saturation);
        }
        if (depth != 0) {
            NativeImageProcessor.applyColorOverlay(pixels, depth, red, green, blue);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }
}
