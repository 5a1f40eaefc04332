package com.zomato.photofilters.imageprocessors;

// Stand-in for the photo filter library's native pixel operations on ARGB int arrays.
// The app loads the "NativeImageProcessor" library itself.
public class NativeImageProcessor {
    public static native void applyBrightness(int[] pixels, int value);

    public static native void applyContrast(int[] pixels, float value);

    public static native void applySaturation(int[] pixels, float level);

    public static native void applyColorOverlay(int[] pixels, int depth, float red, float green, float blue);
}
