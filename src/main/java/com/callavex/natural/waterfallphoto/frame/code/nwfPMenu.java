/*
 * Hosts a landscape photo-editing screen. A frame image is chosen by index from the shared
 * nwfFrames.list and drawn over a main photo taken from nwfCResources.bmA, with a strip of filter
 * thumbnails, a strip of overlay images and text stickers. onCreate wires the controls and loads
 * the frame, then builds the filter thumbnails from nwfbitmapA and fills the overlay strip from a
 * local folder or, when that is empty, from the server. The list field is shared by setOverlay,
 * LoadEffectFromServer, OverlayAdap and the overlay tap handler, while stickers live both in
 * mViews and inside nwflastimage. Saving renders nwflastimage to a PNG and opens nwfSImage, after
 * an interstitial ad if one is loaded.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.filter.ThumbnailsAdapter;
import com.callavex.natural.waterfallphoto.frame.code.models.GetEffectsData;
import com.callavex.natural.waterfallphoto.frame.code.overlay.RecyclerItemClickListener;
import com.callavex.natural.waterfallphoto.frame.code.sticker.StickerView;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveAutoResizeTextView;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveColorPickerDialog;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;
import com.callavex.natural.waterfallphoto.frame.config.Configration;
import com.zomato.photofilters.FilterPack;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailCallback;
import com.zomato.photofilters.utils.ThumbnailItem;
import com.zomato.photofilters.utils.ThumbnailsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ThumbnailsAdapter receives this activity as its second argument, and onThumbnailClick is the
 * ThumbnailCallback method that applies a tapped filter to the main photo.
 */
public class nwfPMenu extends Activity implements ThumbnailCallback {

    static {
        // Loads the native library once, when the class is first loaded, so it is in place before
        // onCreate builds any filter thumbnails.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Shows the overlay bitmap picked from rv_overlay; only the overlay tap handler in onCreate
     * sets it.
     */
    private ImageView iv_overlay;
    /**
     * Overlay panel. Toggling it hides the effects panel, and toggling the effects panel hides it,
     * so after either toggle at most one of the two is visible.
     */
    private LinearLayout ll_overlay;
    private ImageView overlay;
    private RecyclerView rv_overlay;
    private LinearLayout nwfeffectviewmenu;
    /**
     * Container that is captured to a bitmap on save; text stickers are added to it as children,
     * so they appear in the saved image.
     */
    private FrameLayout nwflastimage;
    private ImageView nwfmainimg;
    private static final int CAMERA_REQUEST = 1888;
    /**
     * Stickers in the order they were added; onTop moves one to the end and onDeleteClick removes
     * it here as well as from nwflastimage.
     */
    private ArrayList<View> mViews;
    /**
     * Sticker in edit mode. It stays null until the first text is added, which is why the save
     * handler wraps its setInEdit call in a try.
     */
    private StickerView mCurrentView;
    private ImageView nwfeffects;
    /**
     * Unfiltered source photo, set only when a frame is loaded. Each filter tap starts again from
     * this bitmap rather than from what is currently shown.
     */
    private Bitmap nwfbitmapA;
    private RecyclerView rv_effect;

    /**
     * Set by the load callback in requestNewInterstitial and cleared once the ad is dismissed, so
     * null means no ad is ready to show.
     */
    private InterstitialAd mInterstitialAd;
    private Util util;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwfpictmenu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        nwfeffectviewmenu = findViewById(R.id.effectviewmenu);
        // Starts loading an ad at once, so one may already be ready when the save dialog is
        // confirmed.
        requestNewInterstitial();
        ll_overlay = findViewById(R.id.ll_overlay);
        nwflastimage = findViewById(R.id.fl_lastimage);
        nwfeffects = findViewById(R.id.effects);
        ImageView home = findViewById(R.id.home);
        ImageView save = findViewById(R.id.save);
        nwfmainimg = findViewById(R.id.mainimg);
        ImageView frame = findViewById(R.id.frame);
        ImageView done = findViewById(R.id.done);
        ImageView iv_done = findViewById(R.id.iv_done);
        iv_overlay = findViewById(R.id.iv_overlay);
        overlay = findViewById(R.id.overlay);
        rv_effect = findViewById(R.id.rv_effect);
        rv_overlay = findViewById(R.id.rv_overlay);

        util = new Util(this);
        util.logFirebaseEvent("Menu Activity");

        nwfeffects.setOnClickListener(v -> {
            if (nwfeffectviewmenu.getVisibility() == View.GONE)
                nwfeffectviewmenu.setVisibility(View.VISIBLE);
            else
                nwfeffectviewmenu.setVisibility(View.GONE);
            ll_overlay.setVisibility(View.GONE);
        });
        overlay.setOnClickListener(v -> {
            if (ll_overlay.getVisibility() == View.GONE)
                ll_overlay.setVisibility(View.VISIBLE);

            else {
                ll_overlay.setVisibility(View.GONE);

            }
            nwfeffectviewmenu.setVisibility(View.GONE);
        });
        nwfmainimg.setOnTouchListener(new nwfTWithRotate());
        // Extras are null when the activity is started without any; the frame block below is then
        // skipped.
        Bundle bundle = getIntent().getExtras();
        frame.setOnClickListener(v -> {
            Intent intent = new Intent(nwfPMenu.this, nwfFrames.class);
            intent.putExtra("from", "select");
            // Request code 100 is matched in onActivityResult, which loads the frame whose index
            // comes back in the id extra.
            startActivityForResult(intent, 100);
        });

        done.setOnClickListener(v -> {
            nwfeffectviewmenu.setVisibility(View.GONE);

        });
        iv_done.setOnClickListener(v -> {
            ll_overlay.setVisibility(View.GONE);

        });

        // mViews, livemGlobal and the text view are set up before the id check, because the early
        // return below skips everything that follows it.
        mViews = new ArrayList<>();
        // The application object is cast to liveGlobal, which holds the chosen text color and font
        // position across the text dialog and the color picker.
        livemGlobal = (liveGlobal) getApplication();
        // One text view is reused for every text sticker: addText fills and styles it, renders it
        // to a bitmap, then hides it.
        livemTv_text = new liveAutoResizeTextView(getApplicationContext());
        FrameLayout textFrame = findViewById(R.id.frame_txt);
        textFrame.addView(livemTv_text);
        if (bundle != null && bundle.get("id") != null) {
            int id = bundle.getInt("id");
            ImageView imageView = findViewById(R.id.frameimg);
            // With no frame list, an empty list, or an index past its end, onCreate returns here,
            // so the text, overlay, save and home handlers and both strips are not set up for that
            // launch.
            if (nwfFrames.list == null || nwfFrames.list.size() <= 0 || id >= nwfFrames.list.size()) {
                return;
            }

            String url = nwfFrames.list.get(id);
            // Entries containing "storage" are used as they are, as local paths. Any other entry
            // is a name relative to the configured site_url. The same rule is applied in
            // onActivityResult, OverlayAdap and the overlay click.
            if (!nwfFrames.list.get(id).contains("storage")) {
                url = Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/" + nwfFrames.list.get(id);
            }
            // Both listener methods return false, so Glide still sets the loaded drawable on the
            // target, or runs its normal failure handling.
            Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(imageView);
            // The photo comes from the static nwfCResources.bmA, not from the intent. It must be
            // assigned before initHorizontalList runs, because the thumbnails are built from
            // nwfbitmapA.
            nwfbitmapA = nwfCResources.bmA;
            nwfmainimg.setImageBitmap(nwfbitmapA);
        }


        findViewById(R.id.text).setOnClickListener(view -> {
            addText(view);
            nwfeffectviewmenu.setVisibility(View.GONE);
            ll_overlay.setVisibility(View.GONE);
        });

        // Taps on the overlay strip are caught by this item touch listener and not by OverlayAdap,
        // whose row click listener is empty.
        rv_overlay.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_overlay, new RecyclerItemClickListener.OnItemClickListener() {
            public void onItemClick(View view, int position) {
                // Server entries are names relative to site_url, as in OverlayAdap.
                String url = list.get(position).contains("storage") ? list.get(position)
                        : Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/" + list.get(position);
                // Loading as a Bitmap into a CustomTarget passes the result straight to
                // iv_overlay; onLoadCleared leaves iv_overlay untouched.
                Glide.with(nwfPMenu.this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv_overlay.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                });
            }

            public void onLongItemClick(View view, int position) {
            }
        }));

        save.setOnClickListener(view -> {
            try {
                // Runs before the capture below, so the current sticker is drawn in its non-edit
                // state. While no sticker exists, mCurrentView is null and the exception is
                // caught.
                mCurrentView.setInEdit(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The capture is taken when Save is tapped, before the dialog appears, so the file
            // holds the image as it was at that moment, kept in the static
            // nwfCResources.lastcreateimage.
            nwfCResources.lastcreateimage = Util.getBitmapFromView(nwflastimage);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(nwfPMenu.this);
            // set title
            alertDialogBuilder.setTitle("Save");
            // set dialog message
            alertDialogBuilder
                    .setMessage("Would you like to save?")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> {
                        try {
                            String appFolder = util.getAppFolder();
                            // appFolder is joined without a separator, so getAppFolder has to end
                            // with one. The name uses whole seconds, e.g. 1700000000123 ms gives
                            // "NWFPF_1700000000.png".
                            File file = new File(appFolder + "NWFPF_" + System.currentTimeMillis() / 1000 + ".png");
                            // Requests finalization and garbage collection just before the
                            // full-size bitmap is compressed; an OutOfMemoryError is still caught
                            // below.
                            System.runFinalization();
                            Runtime.getRuntime().gc();
                            System.gc();
                            // try-with-resources closes the stream even when compress throws.
                            try (FileOutputStream fos = new FileOutputStream(file)) {
                                nwfCResources.lastcreateimage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            e.printStackTrace();
                            util.toast(getString(R.string.something_went_wrong));
                            return;
                        }
                        // With an ad ready, nwfSImage opens only after the ad is dismissed, and a
                        // new ad is requested at that point. With no ad, nwfSImage opens at once.
                        if (mInterstitialAd != null) {
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    mInterstitialAd = null;
                                    requestNewInterstitial();
                                    Intent intent = new Intent(nwfPMenu.this, nwfSImage.class);
                                    startActivity(intent);
                                }
                            });
                            mInterstitialAd.show(nwfPMenu.this);
                        } else {
                            Intent intent = new Intent(nwfPMenu.this, nwfSImage.class);
                            startActivity(intent);
                        }
                    }).setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();

        });
        home.setOnClickListener(v -> {
            Intent intent = new Intent(nwfPMenu.this, nwfSOption.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing nwfSOption to the front and finishes the
            // activities above it in the task, this one included.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        });
        // Both strips are built last, after the main bitmap and the listeners are in place.
        initHorizontalList();
        netView();
    }

    private void requestNewInterstitial() {
        // Skips loading while an ad is still held. The callback handles only success, so a failed
        // load leaves the field null until the next call.
        if (mInterstitialAd == null)
            InterstitialAd.load(this, getString(R.string.interstital_id), Util.getAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            mInterstitialAd = interstitialAd;
                        }
                    });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAMERA_REQUEST) {
            try {
                // Shows the bitmap from the data extra without changing nwfbitmapA, so a later
                // filter tap still works from nwfbitmapA.
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                        nwfmainimg.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing id extra defaults to 0, the first frame. The returned index must lie
                // within nwfFrames.list.
                int id = data.getIntExtra("id", 0);
                ImageView imageView = findViewById(R.id.frameimg);
                String url = nwfFrames.list.get(id);
                if (!nwfFrames.list.get(id).contains("storage")) {
                    url = Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/" + nwfFrames.list.get(id);
                }
                Glide.with(this).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
                // Re-reads nwfCResources.bmA, so the main photo is reset to that bitmap and any
                // filter shown on it is replaced.
                nwfbitmapA = nwfCResources.bmA;
                nwfmainimg.setImageBitmap(nwfbitmapA);
            }
        }
    }

    /**
     * Sets up rv_overlay as a horizontal strip, then fills it through setOverlay.
     */
    private void netView() {
        rv_overlay.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_overlay.setLayoutManager(mLayoutManager);
        setOverlay(rv_overlay);
    }

    private void initHorizontalList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        rv_effect.setLayoutManager(layoutManager);
        rv_effect.setHasFixedSize(true);
        bindDataToAdapter();
    }

    /**
     * Posts the work to the main looper, so it runs on the UI thread after onCreate returns. Each
     * filter in the pack gets one ThumbnailItem that shares the same source bitmap, and
     * processThumbs returns the processed items for the adapter.
     */
    private void bindDataToAdapter() {
        final Context context = this.getApplication();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                // nwfbitmapA is read when the posted task runs, not when it is posted.
                Bitmap thumbImage = nwfbitmapA;
                // ThumbnailsManager keeps its items at class level, so they are cleared first to
                // drop items from any earlier call.
                ThumbnailsManager.clearThumbs();
                List<Filter> filters = FilterPack.getFilterPack(getApplicationContext());

                for (Filter filter : filters) {
                    ThumbnailItem thumbnailItem = new ThumbnailItem();
                    thumbnailItem.image = thumbImage;
                    thumbnailItem.filter = filter;
                    ThumbnailsManager.addThumb(thumbnailItem);
                }

                List<ThumbnailItem> thumbs = ThumbnailsManager.processThumbs(context);

                ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbs, nwfPMenu.this);

                rv_effect.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onThumbnailClick(Filter filter) {
        // Each tap filters nwfbitmapA scaled to fit 2500 px, not the bitmap currently shown.
        nwfmainimg.setImageBitmap(filter.processFilter(scaleDown(nwfbitmapA, 2500f, true)));
    }

    /**
     * Scales while keeping the aspect ratio, so the longer side becomes maxImageSize; smaller
     * images are scaled up as well. For 5000×2500 and 2500, ratio = min(0.5, 1.0) = 0.5, giving
     * 2500×1250. For 1000×500, ratio = min(2.5, 5.0) = 2.5, again giving 2500×1250. The filter
     * flag is passed on to createScaledBitmap.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Overlay entries shown by OverlayAdap. setOverlay and the server response each assign a new
     * list rather than changing this one.
     */
    ArrayList<String> list = new ArrayList<>();

    /**
     * On a response code of "1", the list is replaced by the server's effects in the order
     * GetArrayListInSortingOrder gives, and a new OverlayAdap is set. Any other code, or an empty
     * body, leaves the strip as it was. Each callback path calls hideLoading, matching the
     * showLoading in setOverlay.
     */
    private void LoadEffectFromServer(RecyclerView rvOverlay) {
        if (util.isConnectingToInternet()) {
            util.http.GetEffects().enqueue(new Callback<GetEffectsData>() {
                @Override
                public void onResponse(@NonNull Call<GetEffectsData> call, @NonNull Response<GetEffectsData> response) {
                    try {
                        util.hideLoading();
                        if (response.body()!=null && response.body().getResponseCode().equalsIgnoreCase("1")) {
                            list = new ArrayList<>();
                            // The cast requires getGetEffects to return an ArrayList.
                            list.addAll(util.GetArrayListInSortingOrder((ArrayList<String>) response.body().getGetEffects()));
                            rvOverlay.setAdapter(new OverlayAdap());
                        }
                    } catch (Exception e) {
                        util.hideLoading();
                        e.printStackTrace();
                    }
                }
                @Override
                public void onFailure(@NonNull Call<GetEffectsData> call, @NonNull Throwable t) {
                    util.hideLoading();
                }
            });
        } else {
            util.toast(getString(R.string.no_internet));
        }
    }

    private void setOverlay(RecyclerView rvOverlay) {
        // Local effect files are tried first, and only an empty result falls through to the
        // server. A successful server response sets the adapter for the list it gives.
        if (list.size() <= 0) list = util.getImageFromFolderJPG(util.getApkFolder() + "effects");
        // getImageFromFolderJPG may replace list with its own result, so both null and empty are
        // checked before the adapter is set.
        if (list != null && list.size() > 0) {
            rvOverlay.setAdapter(new OverlayAdap());
        } else {
            util.showLoading(getString(R.string.please_wait));
            LoadEffectFromServer(rvOverlay);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the outer list field on every call. Replacing list and setting a new adapter, as
     * setOverlay and the server response do, is enough to show new data.
     */
    public class OverlayAdap extends RecyclerView.Adapter<OverlayAdap.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image;
            private final ProgressBar progressBar;

            ViewHolder(View view) {
                super(view);
                iv_image = view.findViewById(R.id.thumbnail);
                progressBar = view.findViewById(R.id.progressBar);
                // The row click listener is empty; overlay selection happens in the
                // RecyclerItemClickListener added in onCreate.
                view.setOnClickListener(v -> {

                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_overlay, parent, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int pos) {
            // Both branches hide the row's progress bar when Glide finishes, whether the load
            // succeeded or failed, and cache to disk with DiskCacheStrategy.ALL.
            if (!list.get(pos).contains("storage")) {
                Glide.with(nwfPMenu.this).load(Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/" + list.get(pos)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_image);
            } else {
                Glide.with(nwfPMenu.this).load(list.get(pos)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_image);
            }
        }
    }

    /**
     * Font asset names. A spinner position indexes this array both in FontAdapter and when OK is
     * tapped, so row order and array order are the same. Names differ in letter case, and asset
     * paths are matched case-sensitively.
     */
    String[] style = {"font1.OTF", "font2.ttf", "font3.ttf", "font4.ttf", "font5.ttf",
            "font6.ttf", "font7.TTF", "font8.TTF", "font9.TTF", "font10.TTF",};
    Spinner livemSpinner_text_style;
    ImageButton livemIbtn_color_text;
    private liveAutoResizeTextView livemTv_text;
    private liveGlobal livemGlobal;
    EditText et_view;

    /**
     * Builds each row, both collapsed and in the dropdown, by inflating a new livespinner_row
     * without reusing convertView. Each row shows the app name drawn in the font at that position.
     */
    public class FontAdapter extends ArrayAdapter<String> {
        FontAdapter(Context context, int textViewResourceId, String[] arrays) {
            super(context, textViewResourceId, arrays);
        }
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, parent);
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, parent);
        }

        View getCustomView(int pos, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View mySpinner = inflater.inflate(R.layout.livespinner_row, parent, false);
            TextView main_text = mySpinner.findViewById(R.id.textView1);
            main_text.setText(R.string.app_name);
            // The font is loaded from assets again each time a row is built.
            Typeface typeface = Typeface.createFromAsset(getAssets(), style[pos]);
            main_text.setTypeface(typeface);
            return mySpinner;
        }
    }

    /**
     * Opens a dialog that edits the single shared text view. OK styles the view with the stored
     * color and font, renders it to a bitmap and adds that bitmap as a new sticker, so each OK
     * yields a separate sticker. Cancel closes the dialog without changing the text view.
     */
    public void addText(View view1) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.livetext_custom_dialog);
        dialog.setCancelable(false);
        et_view = dialog.findViewById(R.id.et_view);
        // Pre-fills the field with the last confirmed text.
        et_view.setText(livemTv_text.getText().toString().trim());
        dialog.setTitle(R.string.text_appe);
        dialog.show();
        livemSpinner_text_style = dialog.findViewById(R.id.spinner_text_style);
        livemIbtn_color_text = dialog.findViewById(R.id.ibtn_color_text);
        FontAdapter fontAdapter = new FontAdapter(this, R.layout.livespinner_row, style);
        livemSpinner_text_style.setAdapter(fontAdapter);
        livemSpinner_text_style.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is stored in livemGlobal, and the OK handler reads the font
                // from there rather than from the spinner.
                livemGlobal.setPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows the currently stored color on the button.
        livemIbtn_color_text.setBackgroundColor(livemGlobal.getColor());
        livemIbtn_color_text.setOnClickListener(view -> {
            showColorPickerDialog();

        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(view -> dialog.dismiss());
        dialog.findViewById(R.id.btn_ok).setOnClickListener(view -> {
            // Order matters: the text view is styled and filled before getBitmapFromView captures
            // it, and it is hidden only after the capture.
            livemTv_text.setTextColor(livemGlobal.getColor());
            Typeface typeface = Typeface.createFromAsset(getAssets(),
                    style[livemGlobal.getPosition()]);
            livemTv_text.setTypeface(typeface);
            String string = et_view.getText().toString().trim();
            livemTv_text.setText(string);
            livemTv_text.setTextSize(150.0f);
            livemTv_text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            livemTv_text.setGravity(4);
            Bitmap bitmap = Util.getBitmapFromView(livemTv_text);
            addStickerView(bitmap);

            livemTv_text.setVisibility(View.GONE);
            dialog.dismiss();
        });
    }

    /**
     * The picker starts at the stored color. Each change updates the button and livemGlobal
     * together, so a later OK picks up the new color.
     */
    public void showColorPickerDialog() {
        int initialColor = livemGlobal.getColor();

        liveColorPickerDialog colorPickerDialog = new liveColorPickerDialog(this,
                initialColor,
                new liveColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int newColor) {
                        livemIbtn_color_text.setBackgroundColor(newColor);
                        livemGlobal.setColor(newColor);
                    }
                });
        colorPickerDialog.show();
    }

    /**
     * Adds a full-size sticker on top of nwflastimage, records it in mViews and makes it the
     * sticker in edit mode.
     */
    private void addStickerView(Bitmap bitmap) {
        final StickerView sticker = new StickerView(this);
        sticker.setBitmap(bitmap);

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        sticker.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removes the sticker from both mViews and the container.
                mViews.remove(sticker);
                nwflastimage.removeView(sticker);
            }

            @Override
            public void onEdit(StickerView stickerView) {
                // Moves edit mode to the tapped sticker. The switch runs only while mCurrentView
                // is non-null, which holds once the first sticker is added, because nothing in
                // this class sets it back to null.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                    mCurrentView = stickerView;
                    mCurrentView.setInEdit(true);
                }
            }

            @Override
            public void onTop(StickerView stickerView) {
                // Moves the sticker to the end of mViews and returns early if it is already last.
                // For [a, b, c], onTop(a) removes index 0, leaving [b, c], then appends a, giving
                // [b, c, a]. Only the list order changes; the child order in nwflastimage stays
                // the same.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                StickerView stickerTemp = (StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        // RelativeLayout params are passed to a FrameLayout; addView converts params the container
        // does not accept through generateLayoutParams, which keeps MATCH_PARENT for both width
        // and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        nwflastimage.addView(sticker, layoutParams);
        mViews.add(sticker);

        setCurrentEdit(sticker);
    }

    /**
     * Clears edit mode on the previous sticker before the new one takes it, so the two are not
     * both left in edit mode.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }
}
