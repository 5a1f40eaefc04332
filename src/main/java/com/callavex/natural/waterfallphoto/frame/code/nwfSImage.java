/*
 * Shows the last composed image in landscape and writes it once, off the main thread, to
 * cache/images/share.jpg so that the share button can hand it to other apps through a FileProvider
 * content URI. The bitmap comes from the static nwfCResources.lastcreateimage, which is set
 * elsewhere before this screen opens. The folder, home and back controls start other screens. The
 * folder control first shows an interstitial if one is already loaded and only navigates when it
 * is dismissed. RxJava subscriptions are tracked in a CompositeDisposable and cleared in
 * onDestroy.
 */
package com.callavex.natural.waterfallphoto.frame.code;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.callavex.natural.waterfallphoto.frame.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public class nwfSImage extends Activity {
    private Util util;
    /**
     * Same bitmap that is displayed and written to the cache file. It may be null, in which case
     * no file is written.
     */
    private Bitmap nwfbitmaplast;
    /**
     * Holds the save subscription, so onDestroy can dispose it and no error toast arrives after
     * the activity is gone.
     */
    private CompositeDisposable _disposables = new CompositeDisposable();
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nwfshareimage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        util = new Util(this);
        util.logFirebaseEvent("Share Activity");
        requestNewInterstitial();

        final ImageView image = findViewById(R.id.shareimage);
        ImageView share = findViewById(R.id.share_image);
        // Read once in onCreate. A later change to the shared static does not update this screen.
        nwfbitmaplast = nwfCResources.lastcreateimage;
        image.setImageBitmap(nwfbitmaplast);
        share.setOnClickListener((v) -> {
            File file = new File(getCacheDir(), "images");
            File shareFile = new File(file, "share.jpg");
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpg");
                // The authority must match packageName + ".provider" as declared for the
                // FileProvider. Any exception, including no matching app, ends in the no_app_found
                // toast.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(nwfSImage.this, getApplicationContext().getPackageName() + ".provider", shareFile));
                startActivity(Intent.createChooser(intent, getString(R.string.share_img)));
            } catch (Exception e) {
                util.toast(getString(R.string.no_app_found));
            }
        });

        findViewById(R.id.folder).setOnClickListener((v) -> {
            // With a loaded ad, navigation waits for onAdDismissedFullScreenContent. Without one,
            // it happens at once and no ad is shown.
            if (mInterstitialAd != null) {
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The field is cleared before requestNewInterstitial, because that method
                        // only loads when the field is null.
                        mInterstitialAd = null;
                        requestNewInterstitial();
                        Intent intent = new Intent(nwfSImage.this, nwfFrActivity.class);
                        startActivity(intent);
                    }
                });
                mInterstitialAd.show(nwfSImage.this);
            } else {
                Intent intent = new Intent(nwfSImage.this, nwfFrActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.home).setOnClickListener((v) -> {
            Intent intent = new Intent(nwfSImage.this, nwfSOption.class);
            // CLEAR_TOP brings an existing nwfSOption to the front and drops the activities above
            // it in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        // Started after the views are set up. The write runs on an IO thread, so onCreate does not
        // wait for it.
        saveImageToBitmapRX(nwfbitmaplast);
    }

    //InterstitialAd
    private void requestNewInterstitial() {
        // Guard against stacking loads. A failed load is not handled, so the field stays null and
        // the ad step is skipped.
        if (mInterstitialAd == null) {
            InterstitialAd.load(nwfSImage.this, getString(R.string.interstital_id), Util.getAdRequest(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The mInterstitialAd reference will be null until
                    // an ad is loaded.
                    mInterstitialAd = interstitialAd;
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Opens nwfFrames before the default back handling finishes this activity.
        Intent intent = new Intent(nwfSImage.this, nwfFrames.class);
        startActivity(intent);
        super.onBackPressed();
    }

    /**
     * Writes the bitmap off the main thread. A failed write is printed and reaches the observer's
     * onError.
     */
    private Observable<Boolean> _getObservable(Bitmap b) {
        return Observable.just(true).map((_result) -> {
            try {
                File file = new File(getCacheDir(), "images");
                // Creates the folder if it is missing. An existing folder is fine, since the
                // result is not checked.
                file.mkdirs();
                FileOutputStream out = new FileOutputStream(file + "/share.jpg");
                b.compress(Bitmap.CompressFormat.PNG, 100, out);//(quality value 0 - 100)
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            return _result;
        });

    }

    private DisposableObserver<Boolean> _getDisposableObserver() {
        return new DisposableObserver<Boolean>() {

            @Override
            public void onNext(Boolean value) {
            }

            @Override
            public void onError(Throwable e) {
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {

            }
        };
    }

    private void saveImageToBitmapRX(Bitmap b) {
        if (b != null) {
            DisposableObserver<Boolean> d = _getDisposableObserver();
            // The map body runs on Schedulers.io(). onError, and its toast, is delivered on the
            // main thread. The observer is added to _disposables after subscribing.
            _getObservable(b).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(d);
            _disposables.add(d);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // clear() disposes the pending save observer, while the composite stays reusable.
            _disposables.clear();
            super.onDestroy();
            util.hideLoading();
        } catch (Exception ignored) {
        }
    }


}
