package com.zomato.photofilters.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the photo filter library's ThumbnailsManager: collects items, then makes small
// filtered copies of their images.
public class ThumbnailsManager {
    /**
     * A fixed bound here; the library reads its thumbnail size from a dimension resource through
     * the context.
     */
    private static final int SIZE = 100;
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        thumbs.add(item);
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        List<ThumbnailItem> result = new ArrayList<>();
        for (ThumbnailItem item : thumbs) {
            int w = item.image.getWidth();
            int h = item.image.getHeight();
            float ratio = Math.min((float) SIZE / w, (float) SIZE / h);
            Bitmap small = Bitmap.createScaledBitmap(item.image, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
            ThumbnailItem done = new ThumbnailItem();
            done.image = item.filter.processFilter(small);
            done.filter = item.filter;
            result.add(done);
        }
        return result;
    }
}
