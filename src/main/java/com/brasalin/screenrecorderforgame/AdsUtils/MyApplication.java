package com.brasalin.screenrecorderforgame.AdsUtils;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * The Application. It observes the process lifecycle, and MyApplication_LifecycleAdapter delivers
 * ON_START and ON_PAUSE to the app-open-ad hooks below. Ads are a stand-in here (no ad network can
 * be had), so the hooks only log.
 */
public class MyApplication extends Application implements LifecycleObserver {

    private static final String TAG = "MyApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    void onMoveToForeground() {
        Log.d(TAG, "onMoveToForeground");
    }

    void onMoveToBackground() {
        Log.d(TAG, "onMoveToBackground");
    }
}
