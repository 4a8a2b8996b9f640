package com.brasalin.screenrecorderforgame.AdsUtils;

import android.app.Activity;

/**
 * Stand-in for the splash's ad-settings step: the settings server at link can't be had here, so
 * AdsVariable keeps its defaults and the splash is handed on to its next screen at once.
 */
public class AdsSplashUtils {

    public interface SplashInterface {
        void nextActivity();

        void callNativePreload();
    }

    public AdsSplashUtils(Activity activity, String link, SplashInterface splashInterface) {
        splashInterface.nextActivity();
    }
}
