package com.brasalin.screenrecorderforgame.AdsUtils;

import android.app.Activity;

/**
 * Stand-in for the fullscreen ad loader: no ad network can be had here, so no ad ever loads and
 * every call answers loadToFail(), on which the caller moves on.
 */
public class AdsLoadUtil {

    public interface FullscreenAds {
        void changeFlag();

        void nextActivity();

        void loadToFail();
    }

    public AdsLoadUtil(Activity activity) {
    }

    public void callAdMobAds(String adUnitId, Activity activity, FullscreenAds fullscreenAds) {
        fullscreenAds.loadToFail();
    }
}
