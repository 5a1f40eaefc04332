/*
 * Binds a list of image URL strings to a RecyclerView grid, one inflated list_item per entry with
 * an image and a progress spinner. Each bind either starts a Glide load of the URL or shows the
 * bundled no_image drawable when the entry is null or empty.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.callavex.natural.waterfallphoto.frame.R;

import java.util.ArrayList;

public class nwfGAdapter extends RecyclerView.Adapter<nwfGAdapter.Holder> {

    private final Activity activity;
    /**
     * Kept by reference, so getItemCount always reflects the caller's list as it is when the
     * RecyclerView asks.
     */
    private final ArrayList<String> imageList;

    nwfGAdapter(Activity activity, ArrayList<String> imageList) {
        this.activity = activity;
        this.imageList = imageList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        String imgURL = imageList.get(position);
        // A null or "" entry skips the network load, so the spinner is never turned on for a
        // placeholder row.
        if (imgURL != null && !imgURL.isEmpty()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // The listener hides the spinner on both failure and success. The timestamp signature
            // gives every bind a new cache key, so Glide reloads the URL instead of reusing a
            // cached copy.
            Glide.with(activity).load(imgURL).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    // Returning false in both callbacks lets Glide go on to set the result or
                    // error into the ImageView itself.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).apply(new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))).into(holder.iv_image);
        } else {
            // Placeholder path for a missing URL, loaded through Glide so it replaces any image
            // left by a recycled holder.
            Glide.with(activity).load(R.drawable.no_image).into(holder.iv_image);
        }
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    static class Holder extends RecyclerView.ViewHolder {

        ImageView iv_image;
        private final ProgressBar progressBar;

        Holder(View v) {
            super(v);
            iv_image = v.findViewById(R.id.img);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
