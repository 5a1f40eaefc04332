/*
 * Holds the working, original and result bitmaps and a selected image URI in static fields shared
 * across this package.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.graphics.Bitmap;

class nwfCResources {

    // Original and Temporary Use
    static Bitmap bmA_original;
    static Bitmap bmA;

    // Result
    static Bitmap lastcreateimage;
    static String selectedImageUri;

}
