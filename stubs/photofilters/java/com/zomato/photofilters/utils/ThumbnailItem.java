package com.zomato.photofilters.utils;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

// Stand-in for the photo filter library's ThumbnailItem: an image and the filter for it.
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
