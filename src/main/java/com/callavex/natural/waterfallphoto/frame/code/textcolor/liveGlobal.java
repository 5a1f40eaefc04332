/*
 * Application subclass that keeps a shared position and color for the app and sets up analytics,
 * ads, app-open ads and remote config when the process starts. attachBaseContext installs MultiDex
 * before onCreate runs. onCreate then gets the analytics instance, initializes MobileAds, creates
 * the AppOpenManager with this application and registers test device ids. Last, it starts loading
 * remote config. The static analytics and remote-config fields are assigned in onCreate, so they
 * stay null until it has run.
 */
package com.callavex.natural.waterfallphoto.frame.code.textcolor;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.callavex.natural.waterfallphoto.frame.R;
import com.callavex.natural.waterfallphoto.frame.code.appopenad.AppOpenManager;

import java.util.ArrayList;
import java.util.List;

public class liveGlobal extends Application {

    /**
     * Position starts at 0 and color at Color.RED until a setter changes them; both live as long
     * as the application object.
     */
    private int position = 0, color = Color.RED;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public AppOpenManager appOpenManager;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();

        // Google Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialized before the AppOpenManager is built and before the request configuration is
        // applied.
        MobileAds.initialize(this);

        // AppsOpenAds
        appOpenManager = new AppOpenManager(this);

        // Test devices for ad requests
        List<String> testDeviceIds = new ArrayList<>();
        // The ads SDK treats requests from devices whose ids appear in this list as test requests.
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDeviceIds.add("E571CEB797D2E37324C97ACABCBCA352");
        testDeviceIds.add("D2634ACDD4780B5710876E34312E47B4");
        testDeviceIds.add("02E2620623D7F7BC12BF609388751BC1");
        testDeviceIds.add("7BC907975F0B9308066C5BF77D78A30A");
        testDeviceIds.add("474A86D084F480AD4C8D6AEB94A43ADB");
        testDeviceIds.add("BEF1D29EA434BE83478F0235DAA5A536");
        testDeviceIds.add("53E9A6D695A2BE519C6CAC5D3060F5BB");

        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDeviceIds)
                .build();
        // Applies to ad requests made after this call.
        MobileAds.setRequestConfiguration(configuration);

        initConfig();

    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // by the time onCreate uses them.
        MultiDex.install(this);
    }


    private void initConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with the builder's defaults, so no custom fetch interval is set.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // Values from this XML resource are used until fetched values are activated.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Runs asynchronously and the listener does nothing, so onCreate returns at once and
        // readers see the defaults until activation completes.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                });
    }

}
