package com.brasalin.screenrecorderforgame.activity;

import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Static fields shared by all activities in the process; they reset only when the process ends.
 */
public class MNX_P_util {

    public static String APPDIRECTORY = "";
    public static String imgpath = "";
    public static String audiopath = "";
    public static String overlayimgpath = "";
    public static String finalvideopath = "";
    /**
     * Null until assigned; the fetch task in MNX_Adslist_Activity replaces the whole list.
     */
    public static ArrayList<String> packArr2;
    public static String bundlename = "";
    public static String apath = "";
    public static int partpos;
    public static String AppName="Mbit";

    public static ArrayList<String> dwvideo = new ArrayList<String>();
    public static ArrayList<String> swvideo = new ArrayList<String>();

    public static boolean crop=true;
    public static boolean dat = false;
    public static boolean load = false;
    public static boolean vid = true;
    public static boolean txtedit=false;

    /**
     * Reads system Resources, so no Context is needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

}
