package com.callavex.natural.waterfallphoto.frame;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.callavex.natural.waterfallphoto.frame.code.nwfSOption;
import com.callavex.natural.waterfallphoto.frame.code.textcolor.liveGlobal;

//Splash Screen Class
public class nwfSplashActivity extends AppCompatActivity {

    /**
     * Held in a field so onPause and onDestroy can remove exactly this callback from the handler.
     */
    private Runnable runnable = this::moveToNext;
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        openSplash();
    }

    // Open Splash Screen
    private void openSplash() {

        //Following syntax wait for 4 seconds
        handler.postDelayed(runnable,4000);

    }

    private void moveToNext(){
        // Moves on once: a full-screen ad shown from here pauses and resumes the splash.
        runnable = null;
        Application application = getApplication();
        // Only liveGlobal carries appOpenManager; any other Application opens the next screen with
        // no ad.
        if (!(application instanceof liveGlobal)) {
            // Fail gracefully.
            startMainActivity();
            return;
        }
        ((liveGlobal) application)
                .appOpenManager
                .showAdIfAvailable(this::startMainActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is null only after onPause has cleared it, so returning from the background
        // skips the rest of the wait and moves on at once, unless the splash has already moved on.
        if (handler == null && runnable != null) {
            moveToNext();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();

        if (handler != null){
            handler.removeCallbacks(runnable);
            handler = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null){
            handler.removeCallbacks(runnable);
            handler = null;
        }

        runnable = null;
    }

    private void startMainActivity() {

        Intent intent = new Intent(this, nwfSOption.class);
        startActivity(intent);
        // The splash stays open for one second after nwfSOption starts, then finishes itself.
        new Handler(Looper.getMainLooper()).postDelayed(()-> runOnUiThread(this::finish),1000);
    }
}
