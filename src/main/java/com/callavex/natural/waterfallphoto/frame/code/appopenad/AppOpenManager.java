/*
 * Tracks the visible activity through lifecycle callbacks and holds a single app-open ad loaded
 * from the app's ad unit id. A show request either runs the listener at once or shows the ad and
 * runs the listener on dismissal. After either outcome it starts a new load. All state lives in
 * two fields that the load callback, the lifecycle callbacks and the show request each read or
 * replace.
 */
package com.callavex.natural.waterfallphoto.frame.code.appopenad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.Util;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Keeps at most one app-open ad loaded and shows it over the current activity on request.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;

    public AppOpenManager(Application application) {
        this.application = application;
        // Registering before any show request lets currentActivity fill in as activities start.
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(application, application.getString(R.string.app_open_id), Util.getAdRequest(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        // Only a successful load sets the field; nothing here clears it on a
                        // failed load.
                        appOpenAd = ad;
                    }
                });
    }

    /**
     * Calls the listener when the ad is dismissed, or at once when no ad is loaded.
     */
    public void showAdIfAvailable(OnShowAdCompleteListener listener) {
        if (appOpenAd == null || currentActivity == null) {
            listener.onShowAdComplete();
            // A fresh load is requested even when an ad is held but no activity is tracked.
            loadAd();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before the listener runs, so a show request made from inside the
                // listener cannot reuse the dismissed ad.
                appOpenAd = null;
                listener.onShowAdComplete();
                loadAd();
            }
        });
        appOpenAd.show(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Both start and resume record the activity, so the most recent one to come forward is the
        // show target.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is the tracked one, so a newer activity recorded
        // earlier stays the target.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
