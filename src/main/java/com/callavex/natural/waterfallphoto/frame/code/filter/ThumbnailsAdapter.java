/*
 * Shows each filter preview bitmap as a square, centre-cropped image built in code, with no layout
 * file. A tap on an image passes that item's filter to the callback. The list is kept by
 * reference, so the caller's later changes show once the adapter is notified.
 */
package com.callavex.natural.waterfallphoto.frame.code.filter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zomato.photofilters.utils.ThumbnailCallback;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    private final List<ThumbnailItem> dataSet;
    private final ThumbnailCallback thumbnailCallback;

    public ThumbnailsAdapter(List<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
    }

    @NonNull
    @Override
    public ThumbnailsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sizes are in dp, turned into pixels by the screen density. At density 2.0 a thumbnail is
        // 160 px square with 8 px margins.
        float density = parent.getResources().getDisplayMetrics().density;
        int size = (int) (80 * density);
        int margin = (int) (4 * density);
        ImageView imageView = new ImageView(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbnailsViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailsViewHolder holder, int position) {
        final ThumbnailItem item = dataSet.get(position);
        holder.thumbnail.setImageBitmap(item.image);
        // The listener captures the item bound at this position. Rebinding the holder replaces the
        // listener, so a recycled view never reports an older filter.
        holder.thumbnail.setOnClickListener(v -> thumbnailCallback.onThumbnailClick(item.filter));
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ThumbnailsViewHolder(ImageView view) {
            super(view);
            thumbnail = view;
        }
    }
}
