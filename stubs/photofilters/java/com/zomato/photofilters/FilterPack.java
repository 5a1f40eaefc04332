package com.zomato.photofilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.Filter;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the photo filter library's FilterPack: a fixed set of named filters.
public class FilterPack {
    /**
     * The context is ignored; the library's pack builds other named filters, some from tone
     * curves.
     */
    public static List<Filter> getFilterPack(Context context) {
        List<Filter> filters = new ArrayList<>();
        filters.add(new Filter("Normal"));
        filters.add(new Filter("Bright").brightness(40));
        filters.add(new Filter("Contrast").contrast(1.4f));
        filters.add(new Filter("Vivid").saturation(1.7f));
        filters.add(new Filter("Mono").saturation(0f));
        filters.add(new Filter("Warm").overlay(40, 1f, 0.6f, 0.1f));
        filters.add(new Filter("Cool").overlay(40, 0.1f, 0.5f, 1f));
        filters.add(new Filter("Vintage").contrast(1.1f).saturation(0.5f).overlay(30, 0.9f, 0.7f, 0.3f));
        filters.add(new Filter("Punch").brightness(10).contrast(1.25f).saturation(1.3f));
        return filters;
    }
}
