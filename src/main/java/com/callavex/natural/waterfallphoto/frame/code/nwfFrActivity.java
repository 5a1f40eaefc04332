/*
 * Shows the images saved in the app's folder as a two-column grid, once Dexter reports that
 * storage and camera permissions are granted. Tapping an image opens a dialog that shows it full
 * size and offers share and delete. Opening the dialog writes the decoded bitmap to
 * images/share.jpg in the cache directory, and the share button sends that file through a
 * FileProvider URI. imageList is shared by the grid adapter and the dialog, so a position indexes
 * both. The banner AdView is created at start but is loaded only when images exist, and it follows
 * the pause, resume and destroy callbacks.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.overlay.RecyclerItemClickListener;
import com.callavex.natural.waterfallphoto.frame.config.Configration;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class nwfFrActivity extends Activity {
    private RecyclerView rv_saved_images;
    private AdView mAdView;
    private RelativeLayout ll_nofav, relativeMain;
    /**
     * Replaced by setAdapter with the folder listing in reverse sorted order. The dialog looks up
     * files by grid position in this list, so it must stay in step with the adapter.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private Util util;
    private nwfGAdapter nwfadapter;
    /**
     * Holds the cache-write observers so that onDestroy can dispose of any result that has not
     * been delivered yet.
     */
    private CompositeDisposable _disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwffolderactivity);
        rv_saved_images = findViewById(R.id.rv_saved_images);
        ll_nofav = findViewById(R.id.ll_nofav);
        relativeMain = findViewById(R.id.relativeMain);

        util = new Util(this);
        util.logFirebaseEvent("Folder Activity");
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // The AdView gets no size and no request here; loadBanner(true) supplies both later, and
        // only when the folder has images.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.admob_banner));
        adContainer.addView(mAdView);

        // Nothing is listed until the permission check succeeds, because setAdapter is reached
        // only from the granted branch.
        getPermission();
    }

    private void getPermission() {
        Dexter.withContext(this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        // If all are granted, the grid loads. If some are denied but none
                        // permanently, the user is asked again through a dialog.
                        if (report.areAllPermissionsGranted()) {
                            setAdapter();
                        } else if (!report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(false);
                        }

                        // a permanent denial of any permission prompts for settings alone
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            promptDialog(true);
                        }

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Skips any custom rationale and lets the system prompt appear again.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    private void promptDialog(boolean isForever) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.suit_need_storage_permission));
        builder.setPositiveButton(getString(R.string.grant), (dialog, which) -> {
            dialog.dismiss();
            // After a permanent denial the system prompt no longer appears, so the user is sent to
            // the app's details page in Settings.
            if (isForever) {
                Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                // The "package" scheme with this app's package name opens the settings page for
                // this app rather than a list of apps.
                myAppSettings.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(myAppSettings, Configration.REQUEST_PERMISSION_SETTING);
                util.toast(getString(R.string.go_to_setting_grant_location_permission));
                dialog.dismiss();
            } else {
                // Re-runs the check, which can lead back to this dialog until the user grants or
                // cancels.
                getPermission();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    private void showZoomDialog(final int position) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the dialog layout draw its own frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.nwfimagezmdialog);
        ImageView zoomImage = dialog.findViewById(R.id.imageView1);
        Bitmap bitmap = null;
        try {
            // decodeFile returns null when the file can't be decoded, and an OutOfMemoryError on a
            // large image is swallowed. In both cases the ImageView has no drawable, which the
            // share button checks for.
            bitmap = BitmapFactory.decodeFile(imageList.get(position));
            zoomImage.setImageBitmap(bitmap);
        } catch (OutOfMemoryError | NullPointerException e) {
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        ImageView imageViewShare = dialog.findViewById(R.id.imageViewShare);
        imageViewShare.setOnClickListener(v -> {
            // An image that failed to decode was not written, so there is nothing of it to share.
            if (zoomImage.getDrawable() == null) {
                util.toast(getString(R.string.something_went_wrong));
                return;
            }
            // This path has to match the one _getObservable writes to, or the share would send a
            // missing or older file.
            File newFile = new File(getCacheDir(), "images");
            File imagePath = new File(newFile, "share.jpg");
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                // FileProvider.getUriForFile throws when no provider with this authority covers
                // the path. That exception lands in the catch below and shows the no-app toast.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        nwfFrActivity.this,
                        getApplicationContext().getPackageName() + ".provider",
                        imagePath));
                startActivity(Intent.createChooser(intent, getString(R.string.share_img)));
            } catch (Exception e) {
                util.toast(getString(R.string.no_app_found));
            }

        });

        ImageView imageViewDelete = dialog.findViewById(R.id.imageViewDelete);
        imageViewDelete.setOnClickListener(v -> {

            final AlertDialog.Builder builder = new AlertDialog.Builder(nwfFrActivity.this);

            // Cancelling the confirmation also closes the zoom dialog, while OK closes it only
            // after a successful delete.
            builder.setMessage(R.string.message_ask_delete).setTitle(R.string.delete)
                    .setCancelable(true)
                    .setPositiveButton(R.string.ok, (confirmDialog, which) -> {
                        try {
                            // If the file can't be deleted, the list and grid are left unchanged
                            // and only a toast is shown.
                            File file = new File(imageList.get(position));
                            if (!file.delete()) {
                                util.toast(getString(R.string.something_went_wrong));
                                return;
                            }
                            try {
                                if (imageList != null && imageList.size() > 0) {
                                    // The list entry is removed before the adapter is notified.
                                    // notifyItemRangeChanged then rebinds the later items at their
                                    // shifted positions: removing position 2 of 5 moves the old
                                    // items 3 and 4 to positions 2 and 3.
                                    imageList.remove(position);
                                    nwfadapter.notifyItemRemoved(position);
                                    nwfadapter.notifyItemRangeChanged(position, nwfadapter.getItemCount());
                                    // When the last image is deleted, this shows the same empty
                                    // state as setAdapter without reloading the folder.
                                    if (imageList.size() <= 0) {
                                        loadBanner(false);
                                        util.refreshNativeAd(this, relativeMain, "folder");
                                        rv_saved_images.setVisibility(View.GONE);
                                        ll_nofav.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (Exception ignore) {
                            }
                            dialog.dismiss();
                        } catch (Exception ignore) {
                        }
                    })
                    .setNegativeButton(R.string.cancel, (confirmDialog, which) -> dialog.dismiss()).show();
        });
        // Caches the shown bitmap as images/share.jpg, before the share button can be tapped, so
        // that it sends this image. If decoding failed and bitmap is null, nothing is written.
        saveImageToBitmapRX(bitmap);
    }

    /**
     * Runs the cache write on the subscribing scheduler. IO failures are printed and end the stream
     * with an error.
     */
    private Observable<Boolean> _getObservable(final Bitmap bitmap) {
        // just(true) emits one item; map does the write as a side effect and passes true on to the
        // observer.
        return Observable.just(true).map(bool -> {
            try {
                File newFile = new File(getCacheDir(), "images");
                newFile.mkdirs();
                // Writes to the same cache file every time, so each opened dialog overwrites the
                // previous share image.
                File pictureFile = new File(newFile + "/share.jpg");
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrowing turns an IO failure into onError, which shows the toast, instead of
                // an emitted value.
                throw e;
            }
            return bool;
        });
    }

    private DisposableObserver<Boolean> _getDisposableObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
                // This is the only outcome the user sees, and it arrives on the main thread
                // through observeOn.
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Writes on the calling thread and reports on the main thread. A null bitmap skips the write
     * entirely.
     */
    private void saveImageToBitmapRX(final Bitmap bitmap) {
        if (bitmap != null) {
            final DisposableObserver<Boolean> _result = _getDisposableObserver();
            _getObservable(bitmap)
                    .subscribeOn(Schedulers.trampoline())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(_result);
            // Tracked so that onDestroy can dispose a result still waiting for the main thread.
            _disposables.add(_result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hands RESULT_CANCELED with an empty intent back to the activity that started this one
        // for a result.
        this.setResult(RESULT_CANCELED, new Intent());
        finish();
    }


    @Override
    protected void onDestroy() {
        try {
            if (mAdView != null) {
                mAdView.destroy();
            }
            // clear disposes every tracked observer, so an error toast still queued for the main
            // thread does not run after destroy.
            _disposables.clear();
            super.onDestroy();
            util.hideLoading();
        } catch (Exception ignore) {
        }
    }

    public void setAdapter() {
        try {
            // Reads the file paths from the app folder through Util; the order is fixed by the
            // reverse sort below.
            String folder_main = util.getAppFolder();
            imageList = util.getImageFromFolder(folder_main);
            // With no images, the banner is not loaded. A native ad is placed in relativeMain
            // instead, and the empty view replaces the grid.
            if (Util.isListNullOrEmpty(imageList)) {
                loadBanner(false);
                util.refreshNativeAd(this, relativeMain, "folder");
                rv_saved_images.setVisibility(View.GONE);
                ll_nofav.setVisibility(View.VISIBLE);
            } else {
                loadBanner(true);
                imageList = util.getArrayListInSortingOrderReverse(imageList);

                // A second check after sorting, in case the reordered list comes back null or
                // empty.
                if (Util.isListNullOrEmpty(imageList)) {
                    return;
                }
                // Only the first call builds the adapter, layout manager and touch listener. Later
                // calls just notify, so the click listener is never added twice.
                if (nwfadapter == null) {
                    nwfadapter = new nwfGAdapter(this, imageList);
                    rv_saved_images.setVisibility(View.VISIBLE);
                    rv_saved_images.setAdapter(nwfadapter);
                    // Two columns per row.
                    rv_saved_images.setLayoutManager(new WrapContentGridLayoutManager(this, 2));
                    rv_saved_images.addOnItemTouchListener(
                            new RecyclerItemClickListener(this, rv_saved_images, new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    try {
                                        // A position outside the current list throws
                                        // IndexOutOfBoundsException, which is ignored so the tap
                                        // does nothing.
                                        showZoomDialog(position);
                                    } catch (IndexOutOfBoundsException e) {
                                    }
                                }

                                @Override
                                public void onLongItemClick(View view, int position) {
                                }
                            }));
                } else {
                    // Rebinds all visible items after a reload of the folder.
                    nwfadapter.notifyDataSetChanged();
                }
            }
        } catch (IndexOutOfBoundsException e) {
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // Pauses the banner while the activity is in the background, before the superclass
            // pause.
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            // Resumes the banner that onPause paused.
            mAdView.resume();
        }
    }

    private void loadBanner(boolean isLoadBanner) {
        // With false, nothing happens and the banner stays unsized and unloaded.
        if (isLoadBanner) {
            try {
                AdSize adSize = Util.getAdSize(this);
                // The AdView's size has to be set before loadAd is called.
                mAdView.setAdSize(adSize);
                AdRequest adRequest = Util.getAdRequest();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
                // The listener adds nothing beyond the default onAdLoaded behaviour.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            } catch (NullPointerException ignore) {
            }
        }
    }

}
