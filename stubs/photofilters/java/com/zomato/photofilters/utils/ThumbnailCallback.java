package com.zomato.photofilters.utils;

import com.zomato.photofilters.imageprocessors.Filter;

// Stand-in for the photo filter library's ThumbnailCallback: a filter thumbnail was picked.
public interface ThumbnailCallback {
    void onThumbnailClick(Filter filter);
}
