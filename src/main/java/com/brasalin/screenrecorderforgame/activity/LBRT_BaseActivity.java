/*
 * Base activity holding preference and key names, quality and type codes, and static values shared
 * between screens. It also has helpers to size a centred view for the screen, switch screens and
 * rescan a file. EXTRA_DATA, EXTRA_RESULT_CODE and WINDOW_MANAGER_TYPE are mutable statics, so a
 * screen reading them relies on some other code having set them first. EXTRA_DATA starts as null.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class LBRT_BaseActivity extends AppCompatActivity {

    public static final String SHARED_PREF_NAME = "screenRecorderPref";
    public static final String KEY_FRAME_RATE = "frameRate";
    public static final String KEY_RECORDING_QUALITY = "recordingQuality";
    public static final String KEY_IS_AUDIO_RECORD_ENABLED = "isAudioRecordEnabled";
    public static Intent EXTRA_DATA = null;
    public static int EXTRA_RESULT_CODE;
    public static int WINDOW_MANAGER_TYPE;
    /**
     * Quality codes rise with resolution, from SD at 1 to 4K at 4.
     */
    public static final int QUALITY_SD = 1;
    public static final int QUALITY_HD = 2;
    public static final int QUALITY_FHD = 3;
    public static final int QUALITY_4K = 4;
    public static final int TYPE_RECORDING = 1;
    public static final int TYPE_SCREENSHOT = 2;
    public static final String KEY_PATH = "path";
    public static final String KEY_POSITION = "position";
    public static final String ACTION_RESTARTER_SERVICE = "restarter";
    public static final String KEY_SCREEN_CAST_TYPE = "screenCastType";

    public static void setLayoutOfView(Context context, View view, int width, int height) {
        RelativeLayout.LayoutParams params;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        // Sizes are given for a 1080x1920 screen and scaled to the actual one
        if (screenWidth == 1080) {
            // On a 1080-wide screen the sizes are used as given, whatever the height.
            params = new RelativeLayout.LayoutParams(width, height);
        } else {
            // Either branch takes 60 px off the height before scaling. For example, a 720x1280
            // screen asked for 300x200 gives 720*300/1080 = 200 wide and 1220*200/1920 = 127 tall.
            if (screenHeight > 1280) {
                screenHeight -= 60;
                params = new RelativeLayout.LayoutParams((screenWidth * width) / 1080, (screenHeight * height) / 1920);
            } else {
                screenHeight -= 60;
                params = new RelativeLayout.LayoutParams((screenWidth * width) / 1080, (screenHeight * height) / 1920);
            }
        }
        // The view is centred, so its parent must be a RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(params);

    }

    protected void openActivity(Class<?> clsActivity) {
        Intent intent = new Intent(this, clsActivity);
        // Together with finish(), this screen doesn't stay behind the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Works the same as Help.refreshGallery: it starts an asynchronous scan of file and ignores
     * the result.
     */
    public static void refreshGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }
}
