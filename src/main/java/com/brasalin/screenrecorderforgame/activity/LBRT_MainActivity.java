/*
 * Runs the main menu: it sizes the buttons and icons through the base class's setLayoutOfView and
 * routes every click through onClick. The creation button checks the media-read permissions for
 * the running API level, then opens LBRT_CreationsActivity. The permissions button runs only while
 * LBRT_RecordService is not running. It needs overlay permission and the recording permissions
 * first, then optionally shows a dialog about the auto start settings screen. It then sends the
 * "restarter" broadcast and opens LBRT_ServiceRunningActivity. Each of these navigations goes
 * through the shared static counter AdsVariable.mainFlag: an even value routes through a
 * fullscreen ad first, an odd value navigates at once, and the counter is incremented after every
 * such decision.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.brasalin.screenrecorderforgame.AdsUtils.AdsLoadUtil;
import com.brasalin.screenrecorderforgame.AdsUtils.AdsVariable;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.creation.view.LBRT_CreationsActivity;
import com.brasalin.screenrecorderforgame.receiver.LBRT_ServiceRestarterBroadcast;
import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

import java.util.List;

public class LBRT_MainActivity extends LBRT_BaseActivity implements View.OnClickListener {

    private static final String TAG = "LBRT_MainActivity";
    /**
     * Request code shared by every runtime permission request in this class;
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private static final int PERMISSION_CODE = 1;
    private Button btnPermissions, btnCreation, btnSettings;
    private ImageView ivMainBg;
    private ImageView ivShareApp, ivMoreApp, ivRateApp, ivPrivacyPolicy;
    /**
     * Set by addAutoStartup only when the vendor's auto start screen resolves on this device; the
     * dialog's "No" button launches it.
     */
    private Intent autoStartIntent;
    /**
     * Written by addAutoStartup just before it is read; if the lookup throws, the value from the
     * previous click is kept.
     */
    private boolean deviceFound;
    /**
     * Replaced with a fresh instance before every ad call in onClick, so the instance made in
     * onCreate is only the initial one.
     */
    AdsLoadUtil adsLoadUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView so the layout is built without the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lbrt_activity_main);

        initialize();
        adsLoadUtil = new AdsLoadUtil(this);
    }

    private void initialize() {
        btnPermissions = findViewById(R.id.btn_permissions);
        btnCreation = findViewById(R.id.btn_creation);
        btnSettings = findViewById(R.id.btn_settings);
        ivMainBg = findViewById(R.id.iv_main_bg);
        ivShareApp = findViewById(R.id.iv_share_app);
        ivMoreApp = findViewById(R.id.iv_more_app);
        ivRateApp = findViewById(R.id.iv_rate_app);
        ivPrivacyPolicy = findViewById(R.id.iv_privacy);

        ivShareApp.setOnClickListener(this);
        ivMoreApp.setOnClickListener(this);
        ivRateApp.setOnClickListener(this);
        ivPrivacyPolicy.setOnClickListener(this);

        btnPermissions.setOnClickListener(this);
        btnCreation.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // Sizes are passed as width and height on the same scale as the background's 1080 by 1920;
        // the three menu buttons share one size and the four footer icons share another.
        setLayoutOfView(this, btnPermissions, 301, 345);
        setLayoutOfView(this, btnCreation, 301, 345);
        setLayoutOfView(this, btnSettings, 301, 345);
        setLayoutOfView(this, ivMainBg, 1080, 1920);

        setLayoutOfView(this, ivShareApp, 206, 221);
        setLayoutOfView(this, ivMoreApp, 206, 221);
        setLayoutOfView(this, ivRateApp, 206, 221);
        setLayoutOfView(this, ivPrivacyPolicy, 206, 221);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; every listener registered in initialize arrives
        // here, and an id without a case does nothing.
        switch (view.getId()){
            case R.id.btn_creation:
                // The media permission check depends on the API level: from 33 it is the three
                // READ_MEDIA permissions, from 23 to 32 it is READ_EXTERNAL_STORAGE, and below 23
                // permissions are granted at install, so the code goes straight to navigation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // If any one of the three is missing, all three are requested and nothing
                    // opens; the result callback does not navigate, so the user must tap again
                    // after granting.
                    if ((ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED))) {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, PERMISSION_CODE);
                    } else {
                        // When the remote setting main_avoid_continue_ads_online is "0", the
                        // counter is reset so the parity test below is always even and the ad path
                        // is taken on every tap.
                        if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                            AdsVariable.mainFlag = 0;
                        }
                        // Parity alternates the ad path with direct navigation. For example, with
                        // mainFlag at 0 this tap goes through the ad and leaves mainFlag at 1; the
                        // next tap sees 1, opens the screen directly and leaves 2.
                        if (AdsVariable.mainFlag % 2 == 0) {
                            adsLoadUtil = new AdsLoadUtil(this);
                            // Both nextActivity and loadToFail open the same screen, so navigation
                            // happens whether the ad finishes or fails to load; changeFlag is left
                            // empty here.
                            adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                @Override
                                public void changeFlag() {
                                }

                                @Override
                                public void nextActivity() {
                                    openActivity(LBRT_CreationsActivity.class);
                                }

                                @Override
                                public void loadToFail() {
                                    openActivity(LBRT_CreationsActivity.class);
                                }
                            });
                        } else {
                            openActivity(LBRT_CreationsActivity.class);
                        }
                        // The increment runs right after callAdMobAds returns, not inside a
                        // callback, so the next tap's parity does not wait for the ad's outcome.
                        AdsVariable.mainFlag++;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Covers API 23 to 32, where only read access to external storage is checked
                    // before opening the creations screen.
                    if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_CODE);
                    } else {
                        if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                            AdsVariable.mainFlag = 0;
                        }
                        if (AdsVariable.mainFlag % 2 == 0) {
                            adsLoadUtil = new AdsLoadUtil(this);
                            adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                @Override
                                public void changeFlag() {
                                }

                                @Override
                                public void nextActivity() {
                                    openActivity(LBRT_CreationsActivity.class);
                                }

                                @Override
                                public void loadToFail() {
                                    openActivity(LBRT_CreationsActivity.class);
                                }
                            });
                        } else {
                            openActivity(LBRT_CreationsActivity.class);
                        }
                        AdsVariable.mainFlag++;
                    }
                } else {
                    // Below API 23 there is no runtime check, so only the ad parity decides how
                    // the creations screen opens.
                    if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                        AdsVariable.mainFlag = 0;
                    }
                    if (AdsVariable.mainFlag % 2 == 0) {
                        adsLoadUtil = new AdsLoadUtil(this);
                        adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                            @Override
                            public void changeFlag() {
                            }

                            @Override
                            public void nextActivity() {
                                openActivity(LBRT_CreationsActivity.class);
                            }

                            @Override
                            public void loadToFail() {
                                openActivity(LBRT_CreationsActivity.class);
                            }
                        });
                    } else {
                        openActivity(LBRT_CreationsActivity.class);
                    }
                    AdsVariable.mainFlag++;
                }
                break;
            case R.id.btn_permissions:
                // When the record service is already running, the setup steps are skipped and the
                // else branch at the end of this case opens the status screen.
                if (!isServiceRunning(LBRT_RecordService.class)) {
                    if (!isOverlayPermitted()) {
                        // The settings screen returns no result here, so after granting overlay
                        // permission the user taps the button again to continue.
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // From API 33 six permissions are required; POST_NOTIFICATIONS exists
                            // only from this level, which is why the lower branches do not ask for
                            // it.
                            if ((ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(LBRT_MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
                            } else {
                                // Refreshes deviceFound and autoStartIntent for the current device
                                // right before they are tested.
                                addAutoStartup();
                                if (deviceFound) {
                                    // Only devices with a resolvable auto start screen get this
                                    // dialog; it cannot be cancelled, so the user must pick Yes or
                                    // No.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LBRT_MainActivity.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Is Auto Start Permission Enabled?");
                                    builder.setPositiveButton("Yes", ((dialogInterface, i1) -> {
                                        // The "restarter" action is sent as an explicit broadcast
                                        // to LBRT_ServiceRestarterBroadcast, and navigation
                                        // follows in the same handler.
                                        Intent broadcastIntent = new Intent("restarter");
                                        broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                        sendBroadcast(broadcastIntent);
                                        if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                            AdsVariable.mainFlag = 0;
                                        }
                                        if (AdsVariable.mainFlag % 2 == 0) {
                                            // Inside this lambda, this still refers to the
                                            // activity, because lambdas do not rebind this, so the
                                            // AdsLoadUtil and the ad callback get the activity
                                            // context.
                                            adsLoadUtil = new AdsLoadUtil(this);
                                            adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                                @Override
                                                public void changeFlag() {
                                                }

                                                @Override
                                                public void nextActivity() {
                                                    openActivity(LBRT_ServiceRunningActivity.class);
                                                }

                                                @Override
                                                public void loadToFail() {
                                                    openActivity(LBRT_ServiceRunningActivity.class);
                                                }
                                            });
                                        } else {
                                            openActivity(LBRT_ServiceRunningActivity.class);
                                        }
                                        AdsVariable.mainFlag++;
                                    }));
                                    // "No" only opens the vendor's auto start screen; no broadcast
                                    // is sent and nothing navigates, so the user returns and taps
                                    // the button again.
                                    builder.setNegativeButton("No", (dialogInterface, i) -> LBRT_MainActivity.this.startActivity(autoStartIntent));
                                    builder.create().show();
                                } else {
                                    // With no vendor auto start screen, the broadcast and
                                    // navigation run at once, with no dialog.
                                    Intent broadcastIntent = new Intent("restarter");
                                    broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                    sendBroadcast(broadcastIntent);
                                    if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                        AdsVariable.mainFlag = 0;
                                    }
                                    if (AdsVariable.mainFlag % 2 == 0) {
                                        adsLoadUtil = new AdsLoadUtil(this);
                                        adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                            @Override
                                            public void changeFlag() {
                                            }

                                            @Override
                                            public void nextActivity() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }

                                            @Override
                                            public void loadToFail() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }
                                        });
                                    } else {
                                        openActivity(LBRT_ServiceRunningActivity.class);
                                    }
                                    AdsVariable.mainFlag++;
                                }
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From API 23 to 32 the setup needs write access to storage, the
                            // camera and the microphone; all three are requested if any is
                            // missing.
                            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, PERMISSION_CODE);
                            } else {
                                addAutoStartup();
                                if (deviceFound) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LBRT_MainActivity.this);
                                    builder.setCancelable(false);
                                    builder.setTitle("Is Auto Start Permission Enabled?");
                                    builder.setPositiveButton("Yes", ((dialogInterface, i1) -> {
                                        Intent broadcastIntent = new Intent("restarter");
                                        broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                        sendBroadcast(broadcastIntent);
                                        if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                            AdsVariable.mainFlag = 0;
                                        }
                                        if (AdsVariable.mainFlag % 2 == 0) {
                                            adsLoadUtil = new AdsLoadUtil(this);
                                            adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                                @Override
                                                public void changeFlag() {
                                                }

                                                @Override
                                                public void nextActivity() {
                                                    openActivity(LBRT_ServiceRunningActivity.class);
                                                }

                                                @Override
                                                public void loadToFail() {
                                                    openActivity(LBRT_ServiceRunningActivity.class);
                                                }
                                            });
                                        } else {
                                            openActivity(LBRT_ServiceRunningActivity.class);
                                        }
                                        AdsVariable.mainFlag++;
                                    }));
                                    builder.setNegativeButton("No", (dialogInterface, i) -> LBRT_MainActivity.this.startActivity(autoStartIntent));
                                    builder.create().show();
                                } else {
                                    Intent broadcastIntent = new Intent("restarter");
                                    broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                    sendBroadcast(broadcastIntent);
                                    if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                        AdsVariable.mainFlag = 0;
                                    }
                                    if (AdsVariable.mainFlag % 2 == 0) {
                                        adsLoadUtil = new AdsLoadUtil(this);
                                        adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                            @Override
                                            public void changeFlag() {
                                            }

                                            @Override
                                            public void nextActivity() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }

                                            @Override
                                            public void loadToFail() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }
                                        });
                                    } else {
                                        openActivity(LBRT_ServiceRunningActivity.class);
                                    }
                                    AdsVariable.mainFlag++;
                                }
                            }
                        } else {
                            // Below API 23 there are no runtime permissions, so setup goes
                            // straight to the auto start lookup once overlay permission is
                            // present.
                            addAutoStartup();
                            if (deviceFound) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(LBRT_MainActivity.this);
                                builder.setCancelable(false);
                                builder.setTitle("Is Auto Start Permission Enabled?");
                                builder.setPositiveButton("Yes", ((dialogInterface, i) -> {
                                    Intent broadcastIntent = new Intent("restarter");
                                    broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                    sendBroadcast(broadcastIntent);
                                    if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                        AdsVariable.mainFlag = 0;
                                    }
                                    if (AdsVariable.mainFlag % 2 == 0) {
                                        adsLoadUtil = new AdsLoadUtil(this);
                                        adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                            @Override
                                            public void changeFlag() {
                                            }

                                            @Override
                                            public void nextActivity() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }

                                            @Override
                                            public void loadToFail() {
                                                openActivity(LBRT_ServiceRunningActivity.class);
                                            }
                                        });
                                    } else {
                                        openActivity(LBRT_ServiceRunningActivity.class);
                                    }
                                    AdsVariable.mainFlag++;
                                }));
                                builder.setNegativeButton("No", (dialogInterface, i) -> LBRT_MainActivity.this.startActivity(autoStartIntent));
                                builder.create().show();
                            } else {
                                Intent broadcastIntent = new Intent("restarter");
                                broadcastIntent.setClass(LBRT_MainActivity.this, LBRT_ServiceRestarterBroadcast.class);
                                sendBroadcast(broadcastIntent);
                                if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                                    AdsVariable.mainFlag = 0;
                                }
                                if (AdsVariable.mainFlag % 2 == 0) {
                                    adsLoadUtil = new AdsLoadUtil(this);
                                    adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                                        @Override
                                        public void changeFlag() {
                                        }

                                        @Override
                                        public void nextActivity() {
                                            openActivity(LBRT_ServiceRunningActivity.class);
                                        }

                                        @Override
                                        public void loadToFail() {
                                            openActivity(LBRT_ServiceRunningActivity.class);
                                        }
                                    });
                                } else {
                                    openActivity(LBRT_ServiceRunningActivity.class);
                                }
                                AdsVariable.mainFlag++;
                            }
                        }
                    }
                }else {
                    // The service is already running, so only the ad parity stands between this
                    // tap and the status screen.
                    if (AdsVariable.main_avoid_continue_ads_online.equalsIgnoreCase("0")) {
                        AdsVariable.mainFlag = 0;
                    }
                    if (AdsVariable.mainFlag % 2 == 0) {
                        adsLoadUtil = new AdsLoadUtil(this);
                        adsLoadUtil.callAdMobAds(AdsVariable.fullscreen_main, this, new AdsLoadUtil.FullscreenAds() {
                            @Override
                            public void changeFlag() {
                            }

                            @Override
                            public void nextActivity() {
                                openActivity(LBRT_ServiceRunningActivity.class);
                            }

                            @Override
                            public void loadToFail() {
                                openActivity(LBRT_ServiceRunningActivity.class);
                            }
                        });
                    } else {
                        openActivity(LBRT_ServiceRunningActivity.class);
                    }
                    AdsVariable.mainFlag++;
                }
                break;
            case R.id.btn_settings:
                // The settings screen opens directly, with no ad and no counter change.
                openActivity(LBRT_SettingsActivity.class);
                break;
            case R.id.iv_share_app:
                // Builds a plain-text share chooser whose message ends with a store link made from
                // this app's own package name.
                ShareCompat.IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle("Share the app on ")
                        .setText("Now record your screen and share your videos to be more expressive. Download ScreenRecorder now and keep recording... http://play.google.com/store/apps/details?id=" + getPackageName()).startChooser();

                break;
            case R.id.iv_more_app:
                // The market: scheme needs a store app to handle it; if none does,
                // ActivityNotFoundException triggers the web fallback below.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExampleDev")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id=:ExampleDev")));
                }
                break;
            case R.id.iv_rate_app:
                // Points at this app's own listing by using its package name.
                final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // NO_HISTORY keeps the store page out of the back stack once the user leaves
                    // it, and NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
                // If no store app can take the market: URI, the same listing opens as a web URL
                // instead.
                try {
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;
            case R.id.iv_privacy:
                // Opens the privacy policy screen directly, outside the ad counter.
                startActivity(new Intent(LBRT_MainActivity.this, MNX_PrivacyPolicyActivity.class));
                break;
        }
    }

    // Also picks the overlay window type matching the running Android version.
    private boolean isOverlayPermitted() {
        // Returns false only on API 23 and above when overlay permission is missing, and then
        // WINDOW_MANAGER_TYPE is left unchanged. From API 26, TYPE_APPLICATION_OVERLAY is the
        // overlay type apps must use, and TYPE_PHONE covers older levels. The value goes into
        // WINDOW_MANAGER_TYPE, which this class inherits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
            }
        } else {
            WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to this class's request code and looks only at the first entry of
        // grantResults. For the six-permission request, a denied camera with READ_MEDIA_IMAGES
        // granted shows no toast.
        if (requestCode == PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults != null) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(LBRT_MainActivity.this, "Please provide permission", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // Looks up the vendor-specific auto start settings screen, if this device has one.
    private void addAutoStartup() {
        // The manufacturer name is compared case-insensitively against five values, and each match
        // sets an explicit component for that vendor's settings screen; any other manufacturer
        // leaves the intent without a component.
        try {
            Intent intent = new Intent();
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            // A non-empty result from queryIntentActivities with MATCH_DEFAULT_ONLY means the
            // vendor screen is installed and can be launched by startActivity; the first match is
            // logged.
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                Log.i(TAG, "addAutoStartup: " + list.get(0));
                autoStartIntent = intent;
                deviceFound = true;
            } else {
                Log.i(TAG, "Device not found");
                deviceFound = false;
            }
        } catch (Exception e) {
            // Any failure in the lookup is only logged, and both fields keep the values from the
            // previous call.
            Log.i(TAG, "ExceptionCaught");
        }
    }

    /**
     * Matches by fully qualified class name against the system's running services list, with
     * Integer.MAX_VALUE placing no cap on its length. From API 26 that list holds only the
     * caller's own services, which is enough for checking LBRT_RecordService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so back leaves the app instead of returning to earlier screens.
        finishAffinity();
    }
}
