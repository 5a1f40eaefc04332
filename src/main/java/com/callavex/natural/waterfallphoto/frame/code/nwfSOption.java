/*
 * Start screen: it checks the server for a newer frame pack and downloads it as a zip through
 * Fetch, and it routes the gallery and folder cards through a Dexter permission check. The work
 * done after the check is chosen by a duty code. onCreate wires the cards and starts the update
 * check. The Retrofit callback compares the server's frame code with the stored one and, together
 * with a missing local icon file, sets FRAME. FRAME leads to getPermission(0), which enqueues the
 * zip, and the Fetch listener's onCompleted passes the file to Decompress with updateCode. Cropped
 * images chosen from camera or gallery are handed to nwfFrames.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.models.AppImageModel;
import com.callavex.natural.waterfallphoto.frame.code.models.CheckUpdatedRecords;
import com.callavex.natural.waterfallphoto.frame.code.models.CheckUpdatedRecordsData;
import com.callavex.natural.waterfallphoto.frame.code.models.Decompress;
import com.callavex.natural.waterfallphoto.frame.config.Configration;
import com.tonyodev.fetch2.AbstractFetchListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.EnqueueAction;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Downloader;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class nwfSOption extends AppCompatActivity {
    private SharedPreferences frameUpdatePref;
    /**
     * True when frames must be downloaded. It is set from the server code compared with the stored
     * one, and forced true when the local icon file is missing.
     */
    public boolean FRAME = false;
    /**
     * Frame code from the last successful server reply, passed to unzip once the download
     * completes.
     */
    private String updateCode = "";
    private InterstitialAd mInterstitialAd;
    private Fetch fetch;
    /**
     * Fixed id computed from the string's hashCode, used to look up the downloads of this group.
     */
    private static final int GROUP_ID = "listGroup".hashCode();
    static final String FETCH_NAMESPACE = "DownloadListActivity";
    private final FetchListener fetchListener = new AbstractFetchListener() {
        @Override
        public void onAdded(Download download) {

        }

        @Override
        public void onQueued(Download download, boolean waitingOnNetwork) {
        }

        @Override
        public void onCompleted(Download download) {
            // Runs when a queued download finishes. The file is passed on under
            // Configration.FRAME_NAME with the server code from CheckUpdateFields.
            File downloadFile = new File(download.getFile());
            Decompress decompress = new Decompress(nwfSOption.this, downloadFile);
            decompress.unzip(Configration.FRAME_NAME, updateCode);
        }

        @Override
        public void onError(Download download, com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
            super.onError(download, error, throwable);
        }

        @Override
        public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        }

        @Override
        public void onPaused(Download download) {

        }

        @Override
        public void onResumed(Download download) {

        }

        @Override
        public void onCancelled(Download download) {
        }

        @Override
        public void onRemoved(Download download) {

        }

        @Override
        public void onDeleted(Download download) {
        }


    };
    private List<Request> requests = new ArrayList<>();
    private Util util;

    /**
     * Used only to open the app settings page. The returned result is ignored, and permissions are
     * not checked again on return.
     */
    ActivityResultLauncher<Intent> mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {

        }
    });
    ActivityResultLauncher<CropImageContractOptions> cropImage = registerForActivityResult(new CropImageContract(), result -> {
        // A failed or cancelled crop does nothing. A successful one with no resolvable file path
        // shows image_invalid.
        if (result.isSuccessful()) {
            String imageUri = null;
            try {
                imageUri = result.getUriFilePath(nwfSOption.this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The path is stored in both the static nwfCResources.selectedImageUri and the
            // "cameraimage" extra before nwfFrames is started.
            if (imageUri != null) {
                Intent intent = new Intent(nwfSOption.this, nwfFrames.class);
                nwfCResources.selectedImageUri = imageUri;
                intent.putExtra("cameraimage", imageUri);
                startActivity(intent);
            } else {
                util.toast(getString(R.string.image_invalid));
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwfselectopt);

        // A limit of one means at most one download runs at a time within this namespace.
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(1)
                .setHttpDownloader(new OkHttpDownloader(Downloader.FileDownloaderType.PARALLEL))
                .setNamespace(FETCH_NAMESPACE)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        util = new Util(this);
        util.logFirebaseEvent("Start Activity");
        RelativeLayout mNativeAdLayout = findViewById(R.id.relativeMain);
        // Private store whose Configration.FRAME_NAME entry is the frame code read by
        // CheckUpdateFields, defaulting to "0".
        frameUpdatePref = getSharedPreferences(Configration.FRAME_UPDATE_PREF, MODE_PRIVATE);
        requestNewInterstitial();
        util.refreshNativeAd(this, mNativeAdLayout, "start");
        findViewById(R.id.cardViewGallery).setOnClickListener((v) -> {
            getPermission(1);
        });
        findViewById(R.id.cardViewFolder).setOnClickListener((v) -> {
            // As on the share screen, an ad that is ready delays the permission check and folder
            // screen until it is dismissed.
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        mInterstitialAd = null;
                        requestNewInterstitial();
                        getPermission(2);
                    }
                });
                mInterstitialAd.show(nwfSOption.this);
            } else {
                getPermission(2);
            }
        });

        CardView cardMoreApps = findViewById(R.id.cardView);
        cardMoreApps.setOnClickListener((v) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(nwfSOption.this);
            builder.setMessage(getString(R.string.more_apps_dialog));
            builder.setPositiveButton(getString(R.string.yes_button), (dialog, id) -> {
                dialog.dismiss();
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_link)));
                startActivity(viewIntent);

            });
            builder.setNegativeButton(getString(R.string.no_button), (dialog, id) -> {
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        });
        // Without a connection the update check is skipped, so no frame download starts on this
        // launch.
        if (util.isConnectingToInternet()) {
            CheckUpdatedRecords();
        } else {
            util.toast(getString(R.string.no_internet));
        }

        // The listener is registered on the Fetch instance here, so downloads enqueued later
        // report to onCompleted. onDestroy removes it.
        fetch.getDownloadsInGroup(
                GROUP_ID, (List<Download> downloads) -> {
                    final List<Download> sortedDownloads = new ArrayList<>(downloads);
                    Collections.sort(sortedDownloads, (first, second) -> Long.compare(first.getCreated(), second.getCreated()));
                }).addListener(fetchListener);

        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        final TextView txt = findViewById(R.id.textView);

        if (Util.getMarketingStatus()) {
            final ArrayList<AppImageModel> imagesList = Util.getAppMarketingList();
            AppMarketingAdapter appMarketingAdapter = new AppMarketingAdapter(nwfSOption.this, imagesList);
            // Column width is 120 dp on a tablet and 80 dp otherwise, converted to pixels. For
            // example, 80 dp at a display density of 2.0 gives 160 px per column.
            recyclerView.setLayoutManager(new GridAutoFitLayoutManager(nwfSOption.this, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (GridAutoFitLayoutManager.Companion.isTablet(nwfSOption.this) ? 120 : 80), getResources().getDisplayMetrics())));
            recyclerView.setAdapter(appMarketingAdapter);
            recyclerView.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
            cardMoreApps.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            txt.setVisibility(View.GONE);
            cardMoreApps.setVisibility(View.VISIBLE);
        }

    }

    //InterstitialAd
    private void requestNewInterstitial() {
        // Loads only when no ad is held. onAdLoaded fills the field later, so callers must check
        // for null before showing.
        if (mInterstitialAd == null) {
            InterstitialAd.load(nwfSOption.this, getString(R.string.interstital_id), Util.getAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                }
            });
        }
    }

    //Start Suit Download
    private void CheckUpdatedRecords() {
        Call<CheckUpdatedRecordsData> call = util.http.CheckUpdatedRecords();
        call.enqueue(new Callback<CheckUpdatedRecordsData>() {
            @Override
            public void onResponse(@NonNull Call<CheckUpdatedRecordsData> call, @NonNull Response<CheckUpdatedRecordsData> response) {
                try {
                    // Success requires a body whose response code equals "1", ignoring case. A
                    // null body, or an exception while reading it, leads to something_went_wrong
                    // or to no message at all.
                    if (response.body() != null && response.body().getResponseCode().equalsIgnoreCase("1")) {
                        if (response.body().getCheckUpdatedRecords() != null) {
                            CheckUpdateFields(response.body().getCheckUpdatedRecords());
                        } else {
                            util.toast(getString(R.string.something_went_wrong));
                        }
                    } else {
                        // A null body with a non-success status shows nothing.
                        if (response.body() != null) {
                            util.toast(response.body().getResponseMsg());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    util.toast(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(@NonNull Call<CheckUpdatedRecordsData> call, @NonNull Throwable t) {
                util.toast(getString(R.string.something_went_wrong));
            }
        });

    }

    private void CheckUpdateFields(CheckUpdatedRecords updatedRecords) {
        try {
            updateCode = updatedRecords.getFrame();
            // Compares the server code with the stored one, without case. For example, server "3"
            // and stored "2" give FRAME true. Server "0" with nothing stored matches the default
            // "0" and gives false. A null server code throws here and is caught, so neither the
            // flag nor the local check runs.
            FRAME = !updatedRecords.getFrame().equalsIgnoreCase(frameUpdatePref.getString(Configration.FRAME_NAME, "0"));
            CheckLocalFiles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CheckLocalFiles() {
        try {
            String mFolderPath = util.getApkFolder();
            File mIconFile = new File(mFolderPath + "Natural Water Frame(icon)");
            // A missing icon file forces the download even when the codes match, so a deleted
            // frame folder is fetched again.
            if (!mIconFile.exists()) {
                FRAME = true;
            }
            if (FRAME) {
                getPermission(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void enqueueDownloads() {
        // Nothing is enqueued for an empty list. The callback with the updated requests is
        // ignored.
        if (requests != null && requests.size() > 0) {
            fetch.enqueue(requests, updatedRequests -> {
            });
        }
    }

    //Permission
    private void getPermission(int duty) {
        Dexter.withContext(this)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    // Duty codes: 0 enqueues the frames zip, 1 opens the camera or gallery
                    // chooser, and 2 opens nwfFrActivity. Other values do nothing once the
                    // permissions are granted.
                    if (duty == 0) {
                        requests = new ArrayList<>();
                        Request request = new Request(Util.getConfigValue(Configration.SITE_URL) + "/Suit_App/NaturalWaterfallPhotoFrame/frames/frames.zip",
                                util.getApkFolder() + "frames.zip");
                        // An existing download for the same file is replaced rather than kept
                        // beside the new one.
                        request.setEnqueueAction(EnqueueAction.REPLACE_EXISTING);
                        requests.add(request);
                        enqueueDownloads();
                    } else if (duty == 1) {
                        showSelectionDialog();
                    } else if (duty == 2) {
                        Intent intent = new Intent(nwfSOption.this, nwfFrActivity.class);
                        startActivity(intent);
                    }
                } else if (!report.isAnyPermissionPermanentlyDenied()) {
                    // A denial shows the grant dialog. A permanently denied permission shows the
                    // dialog that opens app settings instead.
                    promptDialog(false);
                }

                // Checked apart from the branch above, so any permanent denial leads to the
                // settings dialog. Because the earlier else-if excludes that case, at most one
                // dialog appears per check.
                if (report.isAnyPermissionPermanentlyDenied()) {
                    promptDialog(true);
                }

            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continues the system request without showing a custom rationale first.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    // Alert dialog asking the user to grant the required permissions
    private void promptDialog(boolean comingFromSetting) {
        AlertDialog.Builder builder = new AlertDialog.Builder(nwfSOption.this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
            dialog.dismiss();
            // True sends the user to this app's details page in settings. False asks again through
            // getPermission(0), the frame download duty, whatever duty failed.
            if (comingFromSetting) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);

                mLauncher.launch(intent);
                util.toast(getString(R.string.go_to_setting_grant_location_permission));
                dialog.dismiss();
            } else {
                getPermission(0);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    //Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        // The listener is detached before the instance is closed, so no callbacks arrive during
        // shutdown.
        fetch.removeListener(fetchListener);
        fetch.close();
        super.onDestroy();
    }

    //Back Button
    @Override
    public void onBackPressed() {
        exitDialog();
    }

    //Back Dialog
    private void exitDialog() {
        Dialog updateDialog = new Dialog(nwfSOption.this);
        updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or an outside tap closes the dialog and keeps the activity open.
        updateDialog.setCancelable(true);
        updateDialog.setContentView(R.layout.layout_exit);
        updateDialog.findViewById(R.id.btn_yes).setOnClickListener((view) -> {
            updateDialog.dismiss();
            finish();
        });
        updateDialog.findViewById(R.id.btn_no).setOnClickListener((view) -> updateDialog.dismiss());
        updateDialog.show();

    }

    //select image type
    private void showSelectionDialog() {
        String[] options = {
                getString(R.string.camera),
                getString(R.string.gallery)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_source);

        builder.setItems(options, (dialog, which) -> {
            CropImageOptions cropImageOptions = new CropImageOptions();
            // Item 0 (camera) enables only the camera source and item 1 (gallery) only the
            // gallery, so the cropper opens straight into the chosen source.
            cropImageOptions.imageSourceIncludeGallery = which == 1;
            cropImageOptions.imageSourceIncludeCamera = which == 0;
            cropImage.launch(new CropImageContractOptions(null, cropImageOptions));
        });

        builder.show();
    }

}
