/*
 * Shows a single-column list of frame thumbnails. A tap decodes the chosen photo into the static
 * nwfCResources bitmaps, then either returns the tapped position to the caller or opens nwfPMenu,
 * sometimes after an interstitial ad. Frame names come from the static list, then a local icon
 * folder, then the server, whichever first yields entries. Separately, onCreate asks the server
 * for the current frame code. When that code differs from the stored one, or the local effects
 * folder is missing, it requests storage and camera permissions and downloads an effects archive
 * through Fetch, whose listener unzips it on completion.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.models.CheckUpdatedRecords;
import com.callavex.natural.waterfallphoto.frame.code.models.CheckUpdatedRecordsData;
import com.callavex.natural.waterfallphoto.frame.code.models.Decompress;
import com.callavex.natural.waterfallphoto.frame.code.models.GetframeData;
import com.callavex.natural.waterfallphoto.frame.code.overlay.RecyclerItemClickListener;
import com.callavex.natural.waterfallphoto.frame.config.Configration;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The click listener, the Retrofit callbacks, the ad callbacks and the Fetch listener all read and
 * write the fields below, and all of them run after onCreate has set util, fetch and
 * effectUpdatePref.
 */
public class nwfFrames extends Activity {

    private Util util;
    RecyclerView rv_frame;
    private Bitmap nwfbitmap = null, nwfbitmaporig = null;
    /**
     * Static, so the frame names outlive this activity instance, and a later visit in the same
     * process reuses them instead of reading the folder or the server again.
     */
    public static ArrayList<String> list = new ArrayList<>();
    /**
     * True when the effects archive must be downloaded: either the server's frame code differs
     * from the stored one, or the local effects folder does not exist.
     */
    public boolean EFFECT = false;
    /**
     * Holds the server's frame code from CheckUpdateFields, and is passed on to the unzip step
     * once the archive download completes.
     */
    private String updateCode = "";
    SharedPreferences effectUpdatePref;
    /**
     * Path of the user's photo, copied from nwfCResources.selectedImageUri before each decode; it
     * is used both for decoding and for reading EXIF orientation.
     */
    private String nwfimageUri;
    /**
     * Null while no ad is loaded or after one has been shown; the click handler then navigates
     * without an ad.
     */
    private InterstitialAd mInterstitialAd;

    //fetch
    static final String FETCH_NAMESPACE = "DownloadListActivity";
    /**
     * A fixed group id derived from the string's hash, used to look up this screen's downloads in
     * Fetch.
     */
    private static final int GROUP_ID = "listGroup".hashCode();
    private Fetch fetch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwfframes);

        // One download at a time, fetched by OkHttp with parallel file chunks, and kept under its
        // own namespace so these downloads stay apart from other Fetch instances.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(1)
                .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.PARALLEL))
                .setNamespace(FETCH_NAMESPACE)
                .build();

        // The instance is released in onDestroy, after fetchListener has been removed from it.
        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        // Starts loading an ad right away, so one may be ready by the time the user taps a frame.
        requestNewInterstitial();

        util = new Util(this);
        util.logFirebaseEvent("Frame Activity");
        effectUpdatePref = getSharedPreferences(Configration.EFFECT_UPDATE_PREF, Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.title)).setTypeface(Typeface.createFromAsset(getAssets(), "font1.OTF"));

        rv_frame = findViewById(R.id.rv_frame);

        // The adapter is attached, or the server load is started, before the touch listener is
        // added.
        netView();
        rv_frame.addOnItemTouchListener(new RecyclerItemClickListener(this, rv_frame, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // A non-empty "from" extra means this screen was opened to pick a frame for a
                // caller; otherwise a tap moves on to nwfPMenu.
                final String from = getIntent().getStringExtra("from");
                if (from != null && !from.isEmpty()) {
                    Intent intent = new Intent();
                    intent.putExtra("id", position);
                    nwfimageUri = nwfCResources.selectedImageUri;

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // First pass reads only the image dimensions into options, without allocating
                    // pixels.
                    options.inJustDecodeBounds = true;
                    try {

                        BitmapFactory.decodeFile(nwfimageUri, options);
                        // Downscale factor from image width over screen width, using integer
                        // division; for example, a 4000-pixel-wide photo on a 1080-pixel screen
                        // gives 3, and anything narrower than two screen widths ends up as 1.
                        options.inSampleSize = Math.round(options.outWidth / getResources().getDisplayMetrics().widthPixels);
                        if (options.inSampleSize <= 1) {
                            options.inSampleSize = 1;
                        }
                        options.inJustDecodeBounds = false;
                        nwfbitmap = BitmapFactory.decodeFile(nwfimageUri, options);
                        // Decoding twice gives two independent bitmaps, so later edits to bmA
                        // leave bmA_original untouched.
                        nwfbitmaporig = BitmapFactory.decodeFile(nwfimageUri, options);
                        nwfCResources.bmA = applyExifOrientation(nwfbitmap, nwfimageUri);
                        nwfCResources.bmA_original = applyExifOrientation(nwfbitmaporig, nwfimageUri);

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // The result carries only the tapped position; the decoded bitmaps reach the
                    // caller through the static nwfCResources fields, and a failed decode still
                    // returns RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {

                    // With an ad loaded, navigation waits until the ad is dismissed; without one,
                    // the branch below does the same steps at once.
                    if (mInterstitialAd != null) {
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                // Clearing the field comes first because requestNewInterstitial
                                // loads only while mInterstitialAd is null.
                                mInterstitialAd = null;
                                requestNewInterstitial();
                                try {
                                    Intent intent = new Intent(getApplicationContext(), nwfPMenu.class);
                                    intent.putExtra("id", position);
                                    // When extras exist, nwfPMenu opens only if a "cameraimage"
                                    // extra is set, and only after the photo decodes; with no
                                    // extras at all it opens straight away.
                                    Bundle extras = getIntent().getExtras();
                                    if (extras != null) {
                                        if (extras.get("cameraimage") != null) {
                                            nwfimageUri = nwfCResources.selectedImageUri;

                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            try {

                                                BitmapFactory.decodeFile(nwfimageUri, options);
                                                options.inSampleSize = Math.round(options.outWidth / getResources().getDisplayMetrics().widthPixels);
                                                if (options.inSampleSize <= 1) {
                                                    options.inSampleSize = 1;
                                                }
                                                options.inJustDecodeBounds = false;
                                                nwfbitmap = BitmapFactory.decodeFile(nwfimageUri, options);
                                                nwfbitmaporig = BitmapFactory.decodeFile(nwfimageUri, options);
                                                nwfCResources.bmA = applyExifOrientation(nwfbitmap, nwfimageUri);
                                                nwfCResources.bmA_original = applyExifOrientation(nwfbitmaporig, nwfimageUri);
                                                // startActivity sits inside the decode try, so a
                                                // decode exception skips the navigation.
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }

                                        }
                                    } else {
                                        startActivity(intent);
                                    }
                                } catch (Exception | OutOfMemoryError e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // Showing the ad triggers the callback above on dismissal, and that
                        // callback performs the navigation.
                        mInterstitialAd.show(nwfFrames.this);
                    } else {
                        // Same steps as the ad-dismissed path: the position goes in the intent,
                        // and the decoded photo goes into nwfCResources before nwfPMenu starts.
                        Intent intent = new Intent(getApplicationContext(), nwfPMenu.class);
                        intent.putExtra("id", position);
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            if (extras.get("cameraimage") != null) {
                                nwfimageUri = nwfCResources.selectedImageUri;

                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                try {

                                    BitmapFactory.decodeFile(nwfimageUri, options);
                                    options.inSampleSize = Math.round(options.outWidth / getResources().getDisplayMetrics().widthPixels);
                                    if (options.inSampleSize <= 1) {
                                        options.inSampleSize = 1;
                                    }
                                    options.inJustDecodeBounds = false;
                                    nwfbitmap = BitmapFactory.decodeFile(nwfimageUri, options);
                                    nwfbitmaporig = BitmapFactory.decodeFile(nwfimageUri, options);
                                    nwfCResources.bmA = applyExifOrientation(nwfbitmap, nwfimageUri);
                                    nwfCResources.bmA_original = applyExifOrientation(nwfbitmaporig, nwfimageUri);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }

                            }
                        } else {
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        // The update check runs only when online; its result decides whether the effects archive
        // is downloaded.
        if (util.isConnectingToInternet()) {
            CheckUpdatedRecords();
        } else {
            util.toast(getString(R.string.no_internet));
        }

        // fetchListener is registered on the Fetch instance that this query returns, so downloads
        // queued later report completion to this activity.
        fetch.getDownloadsInGroup(GROUP_ID, new Func<List<? extends Download>>() {
            @Override
            public void call(@NonNull List<? extends Download> result) {
                ArrayList<Download> sortedDownloads = new ArrayList<>(result);
                Collections.sort(sortedDownloads, Comparator.comparingLong(Download::getCreated));
            }
        }).addListener(fetchListener);

    }

    /**
     * As a field initializer, this is assigned before onCreate runs, so it is non-null when
     * onCreate registers it.
     */
    private final FetchListener fetchListener = new AbstractFetchListener() {

        @Override
        public void onCompleted(@NonNull Download download) {
            // Hands the finished archive file, plus the frame code saved by CheckUpdateFields, to
            // Decompress under the EFFECT_NAME key.
            Decompress decompress = new Decompress(nwfFrames.this, new File(download.getFile()));
            decompress.unzip(Configration.EFFECT_NAME, updateCode);

        }


        @Override
        public void onAdded(@NonNull Download download) {

        }

        @Override
        public void onQueued(@NonNull Download download, boolean b) {

        }

        @Override
        public void onProgress(@NonNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        }

        @Override
        public void onPaused(@NonNull Download download) {

        }

        @Override
        public void onResumed(@NonNull Download download) {

        }

        @Override
        public void onCancelled(@NonNull Download download) {

        }

        @Override
        public void onRemoved(@NonNull Download download) {

        }

        @Override
        public void onDeleted(@NonNull Download download) {

        }

        @Override
        public void onError(@NonNull Download download, @NonNull com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            // Errors get only the base listener's handling; nothing is retried and no message is
            // shown.
            super.onError(download, error, throwable);
        }
    };

    /**
     * Replaced with a fresh one-item list each time all permissions are granted.
     */
    private List<Request> requests = new ArrayList<>();

    /**
     * An empty or null list enqueues nothing; the enqueue callback ignores the updated requests.
     */
    private void enqueueDownloads() {
        if (requests != null && requests.size() > 0) {
            fetch.enqueue(requests, updatedRequests -> {

            });
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before closing, so no Fetch callback reaches this activity after
        // it is destroyed.
        fetch.removeListener(fetchListener);
        fetch.close();
        super.onDestroy();
    }


    /**
     * Fetches frame names and shows them. Every outcome of the call hides the loading indicator
     * that setFrames showed.
     */
    private void LoadFramesFromServer(final RecyclerView rvFrames) {
        if (util.isConnectingToInternet()) {
            util.http.GetFrame().enqueue(new Callback<GetframeData>() {
                @Override
                public void onResponse(Call<GetframeData> call, Response<GetframeData> resp) {
                    try {
                        util.hideLoading();
                        if (resp.body() != null) {
                            // Only response code "1" updates the list. Its adapter is attached even
                            // for an empty list, so the server is not asked again.
                            if (resp.body().getResponseCode().equalsIgnoreCase("1")) {
                                list = new ArrayList<>();
                                // The received names are sorted by util before they replace the
                                // static list.
                                list.addAll(util.GetArrayListInSortingOrder((ArrayList<String>) resp.body().getGetFrame()));
                                rvFrames.setAdapter(new FrameAdap());
                            }
                        }
                    } catch (Exception e) {
                        util.hideLoading();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<GetframeData> call, Throwable t) {
                    // A failed call only hides the indicator; the list stays empty and no adapter
                    // is set.
                    util.hideLoading();
                }
            });
        } else {
            util.toast(getString(R.string.no_internet));
        }

    }

    private void netView() {
        // A grid with a span count of 1 lays the thumbnails out in a single column.
        rv_frame.setLayoutManager(new GridLayoutManager(nwfFrames.this, 1));
        setFrames(rv_frame);
    }

    /**
     * Tries the in-memory list first, then the local icon folder, and falls back to the server
     * only when both are empty or null.
     */
    private void setFrames(RecyclerView rvFrames) {
        try {
            if (list == null || list.size() <= 0) {
                // Paths read from this folder contain the storage directory, which is how
                // onBindViewHolder tells them apart from server names.
                list = util.getImageFromFolder(util.getApkFolder() + "Natural Water Frame(icon)");
            }

            if (list != null && list.size() > 0) {
                rvFrames.setAdapter(new FrameAdap());
            } else {
                // The loading indicator stays up until LoadFramesFromServer's callback hides it.
                util.showLoading(getString(R.string.please_wait));
                LoadFramesFromServer(rvFrames);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class FrameAdap extends RecyclerView.Adapter<FrameAdap.ViewHolder> {

        FrameAdap() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.progressBar.setVisibility(View.VISIBLE);
            // Entries containing "storage" are treated as local file paths; every other entry is a
            // file name on the server.
            if (list.get(position).contains("storage")) {
                Glide.with(nwfFrames.this).load(list.get(position)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        // Returning false from both listener methods lets Glide still set the
                        // image or error result on the view; the listeners only hide the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_image);
            } else {
                // Server entries are resolved against the configured site URL and the app's frame
                // directory.
                Glide.with(nwfFrames.this).load(Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/" + list.get(position)).listener(new RequestListener<Drawable>() {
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

        @Override
        public int getItemCount() {
            // The adapter reads the static list directly, which is why a new adapter is set after
            // the list is replaced.
            return list.size();
        }

        /**
         * Caches the image and spinner views from list_item, so binding does not search the layout
         * again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image;
            private final ProgressBar progressBar;

            ViewHolder(View itemView) {
                super(itemView);
                iv_image = itemView.findViewById(R.id.img);
                progressBar = itemView.findViewById(R.id.progressBar);
            }

        }
    }

    /**
     * Asks the server for the current record codes; only response code "1" with records present
     * goes on to CheckUpdateFields, and any other outcome ends in a toast.
     */
    private void CheckUpdatedRecords() {

        util.http.CheckUpdatedRecords().enqueue(new Callback<CheckUpdatedRecordsData>() {
            @Override
            public void onResponse(Call<CheckUpdatedRecordsData> call, Response<CheckUpdatedRecordsData> resp) {
                try {
                    if (resp.body() != null) {
                        if (resp.body().getResponseCode().equalsIgnoreCase("1")) {
                            if (resp.body().getCheckUpdatedRecords() != null) {
                                CheckUpdateFields(resp.body().getCheckUpdatedRecords());
                            } else {
                                util.toast(getString(R.string.something_went_wrong));
                            }
                        } else {
                            // A non-"1" code shows the server's own message.
                            if (resp.body() != null)
                                util.toast(resp.body().getResponseMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    util.toast(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<CheckUpdatedRecordsData> call, Throwable t) {
                util.toast(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * A missing frame code throws inside the try and is only printed, so no download starts.
     */
    private void CheckUpdateFields(CheckUpdatedRecords updatedFields) {
        try {
            updateCode = updatedFields.getFrame();
            // For example, server code "5" against stored "4" sets EFFECT to true; if nothing is
            // stored, the code is compared with "0", so any other code triggers a download.
            EFFECT = !updatedFields.getFrame().equalsIgnoreCase(effectUpdatePref.getString(Configration.EFFECT_NAME, "0"));

            CheckLocalFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CheckLocalFiles() {
        try {
            String folderPath = util.getApkFolder();
            // Checks the effects folder under the app folder; deleting it forces a fresh download
            // even when the codes match.
            File file = new File(folderPath + "effects");

            if (!file.exists()) {
                EFFECT = true;
            }
            if (EFFECT) {
                getPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests storage and camera permissions together; the archive download starts only when all
     * three are granted.
     */
    private void getPermission() {
        Dexter.withContext(nwfFrames.this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(final MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            // A new list with a single request, so a repeated grant does not queue
                            // the same archive twice in this list.
                            requests = new ArrayList<>();

                            final Request request = new Request(Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/effects/effects.zip", util.getApkFolder() + "effects.zip");
                            // If Fetch already holds this request, it is replaced rather than
                            // reused, so the newest archive is downloaded.
                            request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                            requests.add(request);

                            enqueueDownloads();

                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(false);
                        }
                        // A permanently denied permission shows the settings prompt instead.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(true);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(final List<PermissionRequest> permissions, final PermissionToken token) {
                        // Continues straight to the system prompt without showing any rationale
                        // first.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * For a permanent denial, the positive button opens this app's system settings page; otherwise
     * it runs the permission request again, which can repeat the prompt.
     */
    private void promptDialog(final boolean isPermanentlyDenied) {
        AlertDialog.Builder builder = new AlertDialog.Builder(nwfFrames.this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
            dialog.dismiss();
            if (isPermanentlyDenied) {
                final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i, Configration.REQUEST_PERMISSION_SETTING);
                util.toast(getString(R.string.go_to_setting_grant_location_permission));
                dialog.dismiss();
            } else {
                getPermission();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public Bitmap applyExifOrientation(Bitmap bitmap, String nwfphotopath) {
        // The sampled bitmap is returned as it is for every orientation except 90, 180 and 270,
        // which return a rotated copy of it.
        Bitmap retVal = bitmap;
        try {
            // Failure to read EXIF, including a null path, is caught below and leaves the
            // unrotated bitmap as the result.
            ExifInterface exif = new ExifInterface(Objects.requireNonNull(nwfphotopath));
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    retVal = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    retVal = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    retVal = rotateImage(bitmap, 270);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns a new bitmap rotated around the origin; for example, at 90 or 270 degrees a
     * 4000x3000 input becomes 3000x4000, while 180 keeps the size.
     */
    public static Bitmap rotateImage(Bitmap data, float degrees) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);
        // The true argument turns on bilinear filtering for the rotated pixels.
        return Bitmap.createBitmap(data, 0, 0, data.getWidth(), data.getHeight(),
                matrix, true);

    }

    /**
     * Loads only when no ad is held, so calling this again while an ad waits does nothing.
     */
    private void requestNewInterstitial() {
        if (mInterstitialAd == null) {
            InterstitialAd.load(nwfFrames.this, getString(R.string.interstital_id), Util.getAdRequest(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // Only a successful load sets the field; a failed load leaves it null,
                            // and taps then navigate without an ad.
                            mInterstitialAd = interstitialAd;
                        }
                    });
        }
    }

}
