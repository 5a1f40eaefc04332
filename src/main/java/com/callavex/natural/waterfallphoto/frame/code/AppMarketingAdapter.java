/*
 * Binds a list of promoted-app models to RecyclerView rows. Each row loads the model's image with
 * Picasso and switches the card to a placeholder look if that load fails. A tap on the card asks
 * in a dialog before opening the model's link with an ACTION_VIEW intent. The constructor keeps
 * the caller's list reference, so later changes to that list show up in getItemCount and in
 * binding without a copy step.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.models.AppImageModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppMarketingAdapter extends RecyclerView.Adapter<AppMarketingAdapter.ViewHolder> {

    /**
     * Read by index in every bind and click, so positions here must match the adapter positions
     * the RecyclerView uses.
     */
    private final ArrayList<AppImageModel> appImageModels;
    private final Context context;
    private final Util util;

    public AppMarketingAdapter(Context context, ArrayList<AppImageModel> appImageModels) {

        this.context = context;
        // Only the toast helper of this Util is used here, but building it also builds a Retrofit
        // client from remote config, so remote config must be ready before this adapter is
        // created.
        util = new Util(context);
        this.appImageModels = appImageModels;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_marketing, parent, false);
        return new ViewHolder(view);
    }


    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The final position is captured by the callbacks and the click lambda, so they read the
        // model that sat at this index when the row was bound.
        Picasso.get()
                .load(appImageModels.get(position).getImage())
                .into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // A successful load hides the placeholder icon and gives the card a white
                        // background, undoing any gray look left from an earlier failed bind of
                        // this recycled holder.
                        holder.imageViewNoImage.setVisibility(View.GONE);
                        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.imageViewNoImage.setVisibility(View.VISIBLE);
                        // Converts 20 dp to pixels and rounds to nearest: at density 2.0 this is
                        // 20 * 2.0 + 0.5 = 40.5, cast down to 40 px.
                        int padding = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
                        holder.imageViewNoImage.setPadding(padding, padding, padding, padding);
                        // These 200 values are raw pixels, not dp, so the placeholder's on-screen
                        // size varies with screen density.
                        holder.imageViewNoImage.getLayoutParams().height = 200;
                        holder.imageViewNoImage.getLayoutParams().width = 200;
                        holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
                    }
                });

        holder.cardView.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog text is the try-it string formatted with this row's app name.
            builder.setMessage(context.getString(R.string.message_try_it, appImageModels.get(position).getName()));
            builder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                // Any exception from parsing the link or starting the activity, such as no
                // installed app handling the URI, is caught and shown as a toast instead of
                // crashing.
                try {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appImageModels.get(position).getAppLink()));
                    context.startActivity(intent);
                } catch (Exception e) {
                    util.toast(context.getString(R.string.message_no_apps_found));
                }

            });
            // Declining only closes the dialog; nothing else happens.
            builder.setNegativeButton(context.getString(R.string.no), (dialog, which) -> {
                try {
                    if (dialog != null)
                        dialog.dismiss();
                } catch (Exception ignored) {
                }
            });
            builder.create().show();
        });
    }

    @Override
    public int getItemCount() {
        return appImageModels.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused across binds.
         */
        private final ImageView imageView, imageViewNoImage;
        private final CardView cardView;


        public ViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
            imageViewNoImage = view.findViewById(R.id.imageViewNoImage);
            cardView = view.findViewById(R.id.cardView);

        }

    }

}
