/*
 * Shows a full-screen splash with a progress bar, then hands control to AdsSplashUtils with a
 * config URL built from a string resource and the package name. Its nextActivity callback opens
 * the main activity and closes the splash.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasalin.screenrecorderforgame.AdsUtils.AdsSplashUtils;
import com.brasalin.screenrecorderforgame.R;

public class SplashActivity extends LBRT_BaseActivity {

    ProgressBar splashScreenProgressBar;
    RelativeLayout ivSplashBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initialize();

        // Each DoWork run takes about 2.5 s; this one fills the bar off the main thread while the
        // delay counts down.
        new Thread(() -> DoWork()).start();
        new Handler().postDelayed(() -> {
            // This second run happens inside the posted task, so AdsSplashUtils is created only
            // after about 2 s of delay plus about 2.5 s of progress.
            DoWork();

            // The URL is srv_link followed by the package name and "_v5.txt".
            String finallink = getResources().getString(R.string.srv_link) + getPackageName() + "_v5.txt";
            new AdsSplashUtils(SplashActivity.this, finallink, new AdsSplashUtils.SplashInterface() {
                @Override
                public void nextActivity() {
                    startActivity(new Intent(SplashActivity.this, LBRT_MainActivity.class));
                    finish();
                }

                @Override
                public void callNativePreload() {
                }
            });
        }, 2000);

    }

    private void initialize() {
        ivSplashBg = findViewById(R.id.iv_splash_bg);
        splashScreenProgressBar = findViewById(R.id.splash_screen_progress_bar);
    }

    /**
     * Steps i from 0 to 100 with 25 ms sleeps, about 2525 ms in all; a failed step is logged and
     * the loop goes on.
     */
    public void DoWork() {
        for (int i = 0; i < 101; i++) {
            try {
                Thread.sleep(25);

                splashScreenProgressBar.setProgress(i);
            } catch (Exception e) {
                Log.d("TAG", "DoWork: error " + e.getMessage());
            }

        }
    }
}
