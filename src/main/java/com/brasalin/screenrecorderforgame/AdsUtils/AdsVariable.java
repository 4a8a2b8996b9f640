package com.brasalin.screenrecorderforgame.AdsUtils;

/**
 * Stand-in for the ad settings that the ad-settings server would fill in: no ad server can be had
 * here, so these keep their defaults. With "1" the main screen's pacing offers an ad on every
 * second tap; no ad unit is named.
 */
public class AdsVariable {
    public static String fullscreen_main = "";
    public static String main_avoid_continue_ads_online = "1";
    public static int mainFlag = 0;
}
