/*
 * Runs as a foreground service that keeps a draggable floating control panel over other apps and
 * records the screen to an MP4 through a MediaRecorder fed by a MediaProjection virtual display.
 * onCreate stores itself and the display metrics in static fields, posts the ongoing notification
 * with its action PendingIntents, and then inflates the overlay and wires every button and the
 * drag handler. The record button starts a recording when the projection permission result is
 * already held in LBRT_BaseActivity's static fields, and otherwise opens the permission activity.
 * Stopping, either by the stop button or in onDestroy, finalises the file, resets the static clock
 * fields, opens a preview and reloads the video list. Other classes reach the running instance,
 * its overlay, its buttons and the screenshot PendingIntent through the static getRecordService
 * and the getters.
 */
package com.brasalin.screenrecorderforgame.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_ScreenCastPermissionActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_SettingsActivity;
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoFragment;
import com.brasalin.screenrecorderforgame.others.LBRT_RecordingTimer;
import com.brasalin.screenrecorderforgame.receiver.LBRT_CameraBroadcast;
import com.brasalin.screenrecorderforgame.receiver.LBRT_CloseFloatingViewBroadcast;
import com.brasalin.screenrecorderforgame.receiver.LBRT_ScreenshotBroadcast;
import com.brasalin.screenrecorderforgame.views.LBRT_FloatingBrushView;
import com.brasalin.screenrecorderforgame.views.LBRT_RecordedVideoPreview;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

/**
 * A started, never bound service whose single live instance is stored in recordService by
 * onCreate; code here and elsewhere uses getRecordService() as its Context, so the instance must
 * exist before createFloatingView runs.
 */
public final class LBRT_RecordService extends Service {
    /**
     * Defaults are overwritten in onCreate with the real pixel size; the height positions the
     * panel and the close target, and both values size the virtual display, so a 1080x1920 screen
     * gives a 1080x1920 capture.
     */
    public static int DISPLAY_HEIGHT = 1280;
    public static int DISPLAY_WIDTH = 720;

    /**
     * densityDpi from onCreate, passed to createVirtualDisplay so the mirrored content renders at
     * the screen's own density.
     */
    public static int mScreenDensity;
    /**
     * The elapsed recording clock, set back to zero whenever a recording is stopped from the stop
     * button or onDestroy; nothing in this class increments them.
     */
    public static int minutes;
    public static int seconds;

    /**
     * Set in onCreate and returned by getRecordService; null until the first onCreate has run.
     */
    private static LBRT_RecordService recordService;
    /**
     * True only while ACTION_MOVE is dragging a collapsed panel, and set back to false on
     * ACTION_UP.
     */
    private static boolean isMoving;
    /**
     * Chooses between pause and resume on the next pause press; cleared on stop so a new recording
     * starts unpaused.
     */
    private static boolean isPaused;


    /**
     * Set by startRecording to "SR_" plus the current millisecond count plus ".mp4", and reused on
     * stop to build the preview path, so it must not change while a recording runs.
     */
    private String fileName;
    /**
     * Created in startRecording from the stored permission result, and stopped in stopRecording or
     * on a failed start.
     */
    private MediaProjection mMediaProjection;
    /**
     * One recorder per recording; the record button nulls it before startRecording builds a new
     * one.
     */
    private MediaRecorder mMediaRecorder;
    @SuppressWarnings("FieldCanBeLocal")
    private VirtualDisplay mVirtualDisplay;

    /**
     * Obtained once, on the first createFloatingView, and then reused for every layout update and
     * removal of the panel.
     */
    private WindowManager windowManagerRecorder;
    /**
     * Holds the panel's live window position; the drag, snap and post-layout code write params.x
     * and params.y and then push them with updateViewLayout.
     */
    private WindowManager.LayoutParams params;
    /**
     * The inflated panel; most handlers check isAttachedToWindow on it first, because runnables
     * and touch events can arrive after it was removed.
     */
    private View recorderView;
    private Button btnViewToggle;
    private Button btnViewToggleclose;
    private Button btnRecord;
    private Button btnSettings;
    private Button btnStopRecording;
    private Button btnPauseRecording;
    private Button btnCamera;
    private Button  btnBrushToggle;
    private Button btnScreenshot;
    private static boolean isBtnHidden;
    /**
     * True while the expanded panel (layouts, brush, camera, screenshot and close toggle) is
     * shown; showButtons flips it and mButtonRunnable clears it after the auto-hide delay.
     */
    private boolean VISIBLE = false;
    private LinearLayout mLayout3;
    private LinearLayout mLayout1;
    private LinearLayout mLayout2;

    /**
     * The close target, inflated and added anew on every ACTION_DOWN and removed on ACTION_UP or
     * ACTION_CANCEL.
     */
    private View destroyerView;
    private WindowManager windowManagerDestroyer;
    private WindowManager.LayoutParams paramsDestroyer;



    //Member variables
    private float initialTouchX;
    /**
     * Raw screen coordinates at ACTION_DOWN; on each move the finger's offset from them is added
     * to initialX and initialY, so a down at (300, 800) with the panel at (0, 600) followed by a
     * move to (350, 900) gives (50, 700).
     */
    private float initialTouchY;
    /**
     * The panel's params.x and params.y at ACTION_DOWN, the base that drag offsets are added to.
     */
    private int initialX;
    private int initialY;
    private int lastAction;

    /**
     * Created during construction on the service's main thread, so mButtonRunnable posted here
     * runs on the UI thread and can touch views.
     */
    private Handler mButtonHandler = new Handler();
    /**
     * Non-null while the recording clock is running; pause cancels it, resume replaces it, and
     * showButtons clears the toggle labels only while it is null.
     */
    private Timer timer;
    /**
     * Static and set to true only after MediaRecorder.start succeeds, so the stop and pause
     * buttons and onDestroy act only on a recorder that is writing a file.
     */
    private static boolean isRecording;

    private Handler mainBtnVisibilityHandler;
    private Runnable mainBtnVisibilityRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isBtnHidden && !isMoving) {
                isBtnHidden = true;
                btnViewToggle.setAlpha(0.5f);
                if (params.x >= (getApplicationContext().getResources().getDisplayMetrics().widthPixels / 2)) {
                    btnViewToggle.setX(btnViewToggle.getX() + 50.0f);
                } else {
                    btnViewToggle.setX(btnViewToggle.getX() - 50.0f);
                }
            }
        }
    };

    /**
     * A latch that keeps hovering over the close target to one vibration: it is set on the first
     * hit and cleared as soon as a move lands outside.
     */
    private boolean VIBRATE = false;

    /**
     * The recorder's input surface, valid only after prepare; the virtual display draws the
     * mirrored screen into it.
     */
    Surface surface;


    //Getting The Instance of Record Service Class
    public static LBRT_RecordService getRecordService() {
        // Returns whichever instance last ran onCreate, which lets receivers and views outside
        // this class reach the overlay and buttons.
        return recordService;
    }

    //Getting The View and WindowManager of Record Service Class

    public View getRecorderView() {
        return recorderView;
    }

    public void setRecorderView(View recorderView) {
        this.recorderView = recorderView;
    }

    public WindowManager getWindowManagerRecorder() {
        return windowManagerRecorder;
    }

    public void setWindowManagerRecorder(WindowManager windowManagerRecorder) {
        this.windowManagerRecorder = windowManagerRecorder;
    }

    //Getting Button from view and pendingintent of Screenshot
    public Button getBtnViewToggle() {
        return btnViewToggle;
    }

    public Button getBtnViewToggleclose() {
        return btnViewToggleclose;
    }
    public void setBtnViewToggle(Button btnViewToggle) {
        this.btnViewToggle = btnViewToggle;
    }

    public Button getBtnStopRecording() {
        return btnStopRecording;
    }

    public Button getBtnRecord() {
        return btnRecord;
    }

    public void setBtnStopRecording(Button btnStopRecording) {
        this.btnStopRecording = btnStopRecording;
    }

    public PendingIntent getScreenshotPendingIntent() {
        // Gives the broadcast PendingIntent built in createPendingIntents to callers outside this
        // class; it is null until onCreate has posted the notification.
        return screenshotPendingIntent;
    }

    public void setScreenshotPendingIntent(PendingIntent screenshotPendingIntent) {
        this.screenshotPendingIntent = screenshotPendingIntent;
    }

    private static final String TAG ="LBRT_RecordService";
    /**
     * Each PendingIntent gets its own request code so that the system keeps the content, camera,
     * screenshot and close intents as separate records.
     */
    private static final int REQUEST_CODE_CAMERA_INTENT=2;
    /**
     * The notification id passed to startForeground; the same id keeps the single ongoing
     * notification for the service's lifetime.
     */
    private static final int ONGOING_NOTIFICATION_ID=1001;
    private static final int REQUEST_CODE_CONTENT_INTENT=1;
    private static final int REQUEST_CODE_SCREENSHOT_INTENT=3;
    private static final int REQUEST_CODE_CLOSE_FLOATER_INTENT=4;

    private PendingIntent contentPendingIntent;
    private PendingIntent closeFloatingViewPendingIntent;
    private PendingIntent screenshotPendingIntent;
    private PendingIntent cameraPendingIntent;

    @Override

    public int onStartCommand(Intent intent,int flag,int startID)
    {
        // All setup happens in onCreate, so extra start requests do nothing more; START_STICKY
        // asks the system to recreate the service if it kills it, which runs onCreate again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        // The order matters: the instance is stored first because createFloatingView calls
        // getRecordService(), and the metrics are read before the panel is built because its
        // starting y is DISPLAY_HEIGHT / 2.
        super.onCreate();
        recordService=this;

        DisplayMetrics metrics=getResources().getDisplayMetrics();
        mScreenDensity=metrics.densityDpi;
        DISPLAY_HEIGHT=metrics.heightPixels;
        DISPLAY_WIDTH=metrics.widthPixels;
        // The same pixel size is copied into Help's static fields for code that reads it there.
        Help.height=metrics.heightPixels;
        Help.width=metrics.widthPixels;

        // Creating Logic and XML views

        createNotification();
        // Runs after startForeground so the service is already in the foreground when the overlay
        // window is added.
        createFloatingView();

    }

    //Creating Foreground Service
    private void createNotification() {

        NotificationCompat.Builder mBuilder;
        // From Android O a notification must name a channel, so the builder is given one there;
        // older releases use the channel-less builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mBuilder=new NotificationCompat.Builder(this,getNotificationChannel());
        }
        else
        {
            mBuilder=new NotificationCompat.Builder(this);
        }
        // Must run before build, because the content intent and the three actions read the
        // PendingIntent fields this fills; otherwise they would still be null.
        createPendingIntents();
        Notification notification = mBuilder
                .setContentTitle("DataRecorder")
                .setContentText("Your screen is being recorded and saved to your phone.")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(contentPendingIntent)
                .addAction(R.drawable.ic_launcher_background, "Close View", closeFloatingViewPendingIntent)
                .addAction(R.drawable.ic_launcher_background, "ScreenShot", screenshotPendingIntent)
                .addAction(R.drawable.ic_launcher_background, "Camera", cameraPendingIntent)
                .build();

        // Shows the notification as the service's ongoing one and moves the service to the
        // foreground.
        startForeground(ONGOING_NOTIFICATION_ID, notification);

    }
    /**
     * Only called on Android O and above, where NotificationChannel exists; creating a channel
     * with an id that already exists does not make a second one, so repeated onCreate calls are
     * harmless.
     */
    private String getNotificationChannel() {
        String channelId = "channelid";
        String channelName = getResources().getString(R.string.app_name);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        // VISIBILITY_PRIVATE hides the notification's text on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }


    /**
     * Builds one activity PendingIntent for tapping the notification and three broadcast
     * PendingIntents for the close, screenshot and camera receivers; Android S and later require a
     * mutability flag, so FLAG_IMMUTABLE is used there, while older releases use
     * FLAG_CANCEL_CURRENT to replace any earlier intent with the same request code.
     */
    private void createPendingIntents()
    {

        Intent contentIntent=new Intent(this, LBRT_MainActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_CONTENT_INTENT,contentIntent,PendingIntent.FLAG_IMMUTABLE);

        } else {
            contentPendingIntent = PendingIntent.getActivity(this, REQUEST_CODE_CONTENT_INTENT,contentIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        }

        Intent closeIntent=new Intent(this, LBRT_CloseFloatingViewBroadcast.class);
        // The action string, together with the receiver class and request code, identifies the
        // PendingIntent.
        closeIntent.setAction("closeFloatingView");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            closeFloatingViewPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_CLOSE_FLOATER_INTENT, closeIntent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            closeFloatingViewPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_CLOSE_FLOATER_INTENT, closeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        }



        Intent screenshotIntent=new Intent(this, LBRT_ScreenshotBroadcast.class);
        screenshotIntent.setAction("screenshot");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            screenshotPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_SCREENSHOT_INTENT, screenshotIntent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            screenshotPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_SCREENSHOT_INTENT, screenshotIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        }
        setScreenshotPendingIntent(screenshotPendingIntent);
        Intent cameraIntent =new Intent(this, LBRT_CameraBroadcast.class);
        cameraIntent.setAction("camera");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            cameraPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_CAMERA_INTENT, cameraIntent, PendingIntent.FLAG_IMMUTABLE);

        } else {
            cameraPendingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE_CAMERA_INTENT, cameraIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        }

    }

    //Creating Floating Recorder View
    private void createFloatingView() {

        // Starts collapsed, so the first tap on the toggle expands the panel.
        VISIBLE = false;

        //Defining Window Manager Type for different sdk devices

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The window type is stored in a shared static so other overlays use the same one:
            // TYPE_APPLICATION_OVERLAY is required for overlays from Android O, and TYPE_PHONE is
            // used before it; both need the draw-over-other-apps permission.
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            //noinspection deprecation
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }
        //Creating Window Manager Layout Params for the FloatingRecorder
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Setting it's left,top position for the FloatingRecorder
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // A first guess at the left edge and vertical middle measured from the top-left corner;
        // the posted runnable below centres the panel once its height is known.
        params.x = 0;
        params.y = DISPLAY_HEIGHT / 2;

        // The panel is built only once per instance; the field is null only before the first
        // build.
        if (windowManagerRecorder == null) {

            //Inflating the layout from XML in WindowManager from RecordService
            windowManagerRecorder = (WindowManager) getRecordService().getSystemService(Context.WINDOW_SERVICE);
            // Inflated with no parent because a WindowManager, not a view group, hosts it.
            recorderView = LayoutInflater.from(getRecordService()).inflate(R.layout.lbrt_floating_recorder, null);

            //Setting View and WindowManager for RecordService Reference
            getRecordService().setWindowManagerRecorder(windowManagerRecorder);
            getRecordService().setRecorderView(recorderView);

            //Adding viewRecorder with params to windowManagerRecorder
            windowManagerRecorder.addView(recorderView, params);

            // Posted so it runs after the first layout pass, when getHeight is real: with a 1920
            // px display and a 300 px panel, y becomes 960 - 150 = 810, which centres the panel
            // vertically.
            recorderView.post(new Runnable() {
                @Override
                public void run() {
                    params.x = 0;
                    params.y = (DISPLAY_HEIGHT / 2) - (recorderView.getHeight() / 2);
                    windowManagerRecorder.updateViewLayout(recorderView, params);
                }
            });

            // Referencing UI Elements
            btnViewToggle = recorderView.findViewById(R.id.btn_view_toggle);
            // Empty labels leave only the background drawable visible; every stop and collapse
            // clears them again.
            btnViewToggle.setText("");
            btnViewToggleclose = recorderView.findViewById(R.id.btn_view_toggle_close);
            btnViewToggleclose.setText("");

            // The close toggle is visible only while the panel is expanded, so calling showButtons
            // here always collapses it.
            btnViewToggleclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showButtons();
                }
            });
            // Registers the toggle on the instance that outside code reaches through
            // getRecordService.
            getRecordService().setBtnViewToggle(btnViewToggle);

            btnRecord = recorderView.findViewById(R.id.btn_start_recording);
            btnSettings = recorderView.findViewById(R.id.btn_settings);
            btnStopRecording = recorderView.findViewById(R.id.btn_stop_recording);
            getRecordService().setBtnStopRecording(btnStopRecording);
            btnPauseRecording = recorderView.findViewById(R.id.btn_pause_recording);
            btnCamera = recorderView.findViewById(R.id.btn_camera);

            // The layouts start anchored for the left-edge dock, the same constraints the
            // ACTION_UP snap applies on the left, so the first expansion opens toward the screen
            // centre.
            mLayout3 = recorderView.findViewById(R.id.layout3);
            // The starting layout matches a left-edge dock.
            ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
            layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams1.rightToRight = ConstraintLayout.LayoutParams.UNSET;
            mLayout3.setLayoutParams(layoutParams1);

            mLayout1 = recorderView.findViewById(R.id.layout1);

            mLayout2 = recorderView.findViewById(R.id.layout2);

            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
            // Places layout2 to the right of layout3 with a 50 margin on the side facing it.
            layoutParams2.leftToRight = R.id.layout3;
            layoutParams2.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
            layoutParams2.leftMargin = 50;
            layoutParams2.rightMargin = -1;
            mLayout2.setLayoutParams(layoutParams2);

            btnBrushToggle = recorderView.findViewById(R.id.btn_brush_toggle);

            // The brush and screenshot buttons are chained to layout3's right edge as well, and
            // the right-edge snap flips them to its left.
            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) btnBrushToggle.getLayoutParams();
            layoutParams3.leftToRight = R.id.layout3;
            layoutParams3.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
            btnBrushToggle.setLayoutParams(layoutParams3);

            //Button Screenshot
            btnScreenshot = recorderView.findViewById(R.id.btn_screenshot);

            ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) btnScreenshot.getLayoutParams();
            layoutParams4.leftToRight = R.id.layout3;
            layoutParams4.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
            btnScreenshot.setLayoutParams(layoutParams4);

            //Setting Dimension of Buttons
            Help.setSize(btnViewToggle, 150, 150, false);
            // The two toggles get the 150 size and every other button gets 104, in the units that
            // Help.setSize works in.
            Help.setSize(btnViewToggleclose, 150, 150, false);
            Help.setSize(btnRecord, 104, 104, false);
            Help.setSize(btnSettings, 104, 104, false);
            Help.setSize(btnStopRecording, 104, 104, false);
            Help.setSize(btnPauseRecording, 104, 104, false);
            Help.setSize(btnCamera, 104, 104, false);
            Help.setSize(btnBrushToggle, 104, 104, false);
            Help.setSize(btnScreenshot, 104, 104, false);

            //Start recording, or ask for screen cast permission first
            btnRecord.setOnClickListener(view -> {
                // A non-null stored permission result means a projection can be created without
                // asking again; the recorder, projection and display fields are cleared so
                // startRecording builds new ones, and the buttons switch to the recording state
                // first, because startRecording switches them back when no projection is obtained.
                if (LBRT_BaseActivity.EXTRA_DATA != null) {
                    mMediaRecorder = null;
                    mMediaProjection = null;
                    mVirtualDisplay = null;
                    btnRecord.setVisibility(View.GONE);
                    btnPauseRecording.setVisibility(View.VISIBLE);
                    btnPauseRecording.setBackgroundResource(R.drawable.pause);
                    btnSettings.setVisibility(View.GONE);
                    btnStopRecording.setVisibility(View.VISIBLE);
                    // MediaRecorder.pause and resume exist only from Android N, so the pause
                    // button is hidden below it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        btnPauseRecording.setVisibility(View.GONE);

                    } else {
                        btnPauseRecording.setVisibility(View.VISIBLE);

                    }

                    startRecording();
                } else {
                    // Without a stored result, the permission activity is opened with the
                    // recording type; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
                    // service context.
                    Intent intent = new Intent(this, LBRT_ScreenCastPermissionActivity.class);
                    intent.putExtra("screenCastType", LBRT_BaseActivity.TYPE_RECORDING);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                // The click happens while the panel is expanded, so this collapses it after either
                // branch.
                showButtons();
            });

            //on Settings Button Click
            btnSettings.setOnClickListener(view -> {
                // Opens settings in a new task, as a service context requires, and collapses the
                // panel.
                Intent intent = new Intent(this, LBRT_SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                showButtons();
            });

            // Camera Button Onclick
            btnCamera.setOnClickListener(view -> {
                try {
                    // Fires the same broadcast as the notification's Camera action; send throws
                    // CanceledException if the PendingIntent has been cancelled, and that is only
                    // logged.
                    cameraPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                }
                showButtons();
            });

            // Screenshot Button Click
            btnScreenshot.setOnClickListener(view -> {
                try {
                    // Fires the same broadcast as the notification's ScreenShot action; the panel
                    // collapses only when the send succeeded.
                    screenshotPendingIntent.send();
                    showButtons();
                } catch (PendingIntent.CanceledException e) {
                    //noinspection CallToPrintStackTrace
                    e.printStackTrace();
                }
            });

            // To Stop On Going Recording
            btnStopRecording.setOnClickListener(view -> {
                // Does nothing unless a recording actually started; it finalises the file first,
                // then restores the idle buttons, clears both flags and the clock, and cancels the
                // timer.
                if (isRecording) {
                    stopRecording();

                    btnRecord.setVisibility(View.VISIBLE);
                    btnPauseRecording.setVisibility(View.GONE);
                    btnStopRecording.setVisibility(View.GONE);
                    btnSettings.setVisibility(View.VISIBLE);
                    isRecording = false;
                    isPaused = false;
                    Toast.makeText(this, "Recording Stopped", Toast.LENGTH_SHORT).show();
                    btnViewToggle.setText("");
                    btnViewToggleclose.setText("");
                    seconds = 0;
                    minutes = 0;
                    //noinspection ConstantConditions
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    showButtons();

                    // The preview is built from the same directory and fileName that
                    // startRecording wrote to, for example the screen-recording directory plus
                    // "SR_<millis>.mp4"; the video list's static directory is then set and
                    // reloaded in the background.
                    new LBRT_RecordedVideoPreview(this, Help.createDirs(getRecordService(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR) + File.separator + fileName);
                    LBRT_VideoFragment.file = new File(Help.createDirs(getRecordService(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR));
                    (new LBRT_VideoFragment.LoadVideoFilesAsyncTask()).execute();

                }

            });

            //pause recording method is added in android N and greater
            btnPauseRecording.setOnClickListener(view -> {
                // Acts only during a recording on Android N or later; isPaused picks the branch,
                // so presses alternate between pause and resume.
                if (isRecording) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        btnPauseRecording.setVisibility(View.VISIBLE);

                        if (isPaused) {
                            mMediaRecorder.resume();
                            btnStopRecording.setBackgroundResource(R.drawable.stop_unpress);
                            btnPauseRecording.setBackgroundResource(R.drawable.pause);
                            isPaused = false;
                            //Timer
                            startRecordingTimer();
                            Toast.makeText(this, "Recording Resume", Toast.LENGTH_SHORT).show();
                        } else {
                            mMediaRecorder.pause();
                            btnStopRecording.setBackgroundResource(R.drawable.stop_unpress);
                            btnPauseRecording.setBackgroundResource(R.drawable.play);
                            isPaused = true;
                            // Cancelling the timer freezes the clock at its current minutes and
                            // seconds while the recorder is paused.
                            timer.cancel();
                            Toast.makeText(this, "Recording Paused", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // A pause press with no running recording just hides the button.
                    btnPauseRecording.setVisibility(View.GONE);
                }
                showButtons();

            });
            //Brush Button View
            btnBrushToggle.setOnClickListener(view -> {
                // Hands the brush overlay the service and the panel view, then collapses the
                // panel.
                new LBRT_FloatingBrushView(getRecordService(), recorderView);
                showButtons();
            });

            //Drag the floating view, or show and hide the buttons on a click
            btnViewToggle.setOnTouchListener(new View.OnTouchListener() { @Override public boolean onTouch(View view, MotionEvent event) {

                // Down, move and up implement both dragging and tapping on one button, and a
                // cancel only clears the close target; the drag distance decides between a drag
                // and a tap on up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Records the panel and finger positions that every following move offsets
                        // from.
                        initialX = params.x;
                        initialY = params.y;

                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        lastAction = event.getAction();

                        //Create Layout Params for Destroyer View

                        windowManagerDestroyer = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                        // The close target is inflated and added on each press, so the up and
                        // cancel branches must remove it or it would stay on screen.
                        destroyerView = LayoutInflater.from(getRecordService()).inflate(R.layout.lbrt_floating_closing, null);

                        //Defining Window Manager Type for different sdk devices

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else {
                            //noinspection deprecation
                            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
                        }
                        //Creating Window Manager Layout Params for the Destroyer View
                        paramsDestroyer = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSPARENT);

                        paramsDestroyer.gravity = Gravity.TOP | Gravity.LEFT;

                        // Starts centred horizontally near the bottom using its known 134 size: on
                        // a 1080x1920 screen x = 540 - 67 = 473 and y = 1920 - 67 = 1853.
                        paramsDestroyer.x = (DISPLAY_WIDTH / 2) - (134 / 2);
                        paramsDestroyer.y = DISPLAY_HEIGHT - (134 / 2);

                        Button mainCloseView = destroyerView.findViewById(R.id.btn_close_view);
                        Help.setSize(mainCloseView, 134, 134, false);
                        // Hidden until the posted runnable has moved it to its final spot, so it
                        // does not flash at the bottom.
                        mainCloseView.setVisibility(View.GONE);


                        windowManagerDestroyer.addView(destroyerView, paramsDestroyer);

                        // After layout the target moves to three quarters of the height, 960 - 67
                        // + 480 = 1373 on a 1920 px screen; the attach check skips this when a
                        // quick tap's up has already removed the view.
                        destroyerView.post(new Runnable() {
                            @Override
                            public void run() {

                                paramsDestroyer.x = (DISPLAY_WIDTH / 2) - (134 / 2);
                                paramsDestroyer.y = (DISPLAY_HEIGHT / 2) - (134 / 2) + (DISPLAY_HEIGHT / 4);

                                if (destroyerView.isAttachedToWindow()) {
                                    windowManagerDestroyer.updateViewLayout(destroyerView, paramsDestroyer);
                                    mainCloseView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        // Consuming the down is what makes the later move and up events reach this
                        // listener.
                        return true;

                    case MotionEvent.ACTION_CANCEL:
                        // A gesture the system takes over ends here instead of in ACTION_UP.
                        if (destroyerView != null && destroyerView.isAttachedToWindow()) {
                            // Only removed if still attached, since the up branch may already have
                            // removed it.
                            windowManagerDestroyer.removeViewImmediate(destroyerView);
                        }
                        return true;

                    case MotionEvent.ACTION_UP:

                        // Ends the drag; the drop test below treats the close target's bounds
                        // widened by 50 px on every side as the hit zone for the panel's top-left
                        // corner, so with the target at x 473 and 134 wide any panel x from 423 to
                        // 657 counts.
                        isMoving = false;

                        //If the view was dragged, snap it to a screen edge;
                        //if it was only pressed, toggle the buttons

                        lastAction = event.getAction();

                        //When view is dropped on removing view area:
                        if (params.x >= (paramsDestroyer.x - 50) && params.x <= (paramsDestroyer.x + destroyerView.getWidth() + 50) &&
                                params.y >= (paramsDestroyer.y - 50) && params.y <= (paramsDestroyer.y + destroyerView.getHeight() + 50)) {

                            //Close the main floating window
                            recorderView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted so the windows are removed after the current touch
                                    // event has been handled; the close target goes first, then
                                    // the panel.
                                    windowManagerDestroyer.removeViewImmediate(destroyerView);
                                    windowManagerRecorder.removeViewImmediate(recorderView);
                                }
                            });
                            // Stopping the service leads to onDestroy, which finalises any running
                            // recording and removes the panel only if it is still attached.
                            stopSelf();
                            return true;
                        } else {

                            //Remove the destroyer delete view immediately
                            recorderView.post(new Runnable() {
                                @Override
                                public void run() {
                                    //Remove the destroyer delete view immediately
                                    if (destroyerView.isAttachedToWindow()) {
                                        // On a normal drop only the close target is removed, and
                                        // only if it is still attached.
                                        windowManagerDestroyer.removeViewImmediate(destroyerView);
                                    }
                                }
                            });

                            //Half of screen width..
                            if (params.x <= (getResources().getDisplayMetrics().widthPixels / 2)) {
                                // if view is in first half of screen

                                // take to left of screen
                                params.x = 0;


                                // Left edge: layout3 is pinned to the parent's left and the other
                                // parts sit to its right, so the expanded panel opens toward the
                                // screen centre.
                                ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
                                // The left-edge case, taken when the panel's x is at most half the
                                // screen width, as 400 is on a 1080 px screen.
                                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                                layoutParams1.rightToRight = ConstraintLayout.LayoutParams.UNSET;
                                mLayout3.setLayoutParams(layoutParams1);

                                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
                                layoutParams2.leftToRight = R.id.layout3;
                                layoutParams2.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                                layoutParams2.leftMargin = 50;
                                layoutParams2.rightMargin = -1;
                                mLayout2.setLayoutParams(layoutParams2);

                                ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) btnBrushToggle.getLayoutParams();
                                layoutParams3.leftToRight = R.id.layout3;
                                layoutParams3.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                                btnBrushToggle.setLayoutParams(layoutParams3);

                                ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) btnScreenshot.getLayoutParams();
                                layoutParams4.leftToRight = R.id.layout3;
                                layoutParams4.rightToLeft = ConstraintLayout.LayoutParams.UNSET;
                                btnScreenshot.setLayoutParams(layoutParams4);
                                // With x at 0, updateView keeps the current y unless it is past
                                // the bottom limit, in which case only x is applied.
                                updateView(params.x, params.y, true);

                            } else {//Half of screen width..

                                // take to right of screen
                                params.x = getResources().getDisplayMetrics().widthPixels - recorderView.getWidth();

                                // The right-edge case: params.x was set to the screen width minus
                                // the panel width, 1080 - 200 = 880, and every anchor is mirrored
                                // so layout3 sits at the right and the other parts open to its
                                // left, toward the centre.
                                ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) mLayout3.getLayoutParams();
                                layoutParams1.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                                layoutParams1.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                                mLayout3.setLayoutParams(layoutParams1);

                                ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) mLayout2.getLayoutParams();
                                layoutParams2.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                                layoutParams2.rightToLeft = R.id.layout3;
                                layoutParams2.leftMargin = -1;
                                layoutParams2.rightMargin = 50;
                                mLayout2.setLayoutParams(layoutParams2);

                                ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) btnBrushToggle.getLayoutParams();
                                layoutParams3.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                                layoutParams3.rightToLeft = R.id.layout3;
                                btnBrushToggle.setLayoutParams(layoutParams3);

                                ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) btnScreenshot.getLayoutParams();
                                layoutParams4.leftToRight = ConstraintLayout.LayoutParams.UNSET;
                                layoutParams4.rightToLeft = R.id.layout3;
                                btnScreenshot.setLayoutParams(layoutParams4);
                                // updateView treats this x as at the right limit and applies only
                                // y, but params.x was already written above, so the same layout
                                // call still moves the panel to the edge.
                                updateView(params.x, params.y, true);
                            }
                            //When user click and up , check the difference. If it is less than 10, we consider as click event
                            int Xdiff = (int) (event.getRawX() - initialTouchX);
                            int Ydiff = (int) (event.getRawY() - initialTouchY);

                            //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                            //So that is a click event.
                            if (Xdiff < 10 && Xdiff > -10) {
                                if (Ydiff < 10 && Ydiff > -10) {
                                    showButtons();
                                }
                            }
                        }
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging is allowed only while the panel is collapsed; moves on an
                        // expanded panel are consumed without moving it.
                        if (mLayout1.getVisibility() == View.GONE) {
                            isMoving = true;

                            int x = (int) (event.getRawX() - initialTouchX);
                            int y = (int) (event.getRawY() - initialTouchY);

                            int newX = initialX + x;
                            int newY = initialY + y;

                            //Detecting if it has entered or exited the Close view
                            if (params.x >= (paramsDestroyer.x - 50) && params.x <= (paramsDestroyer.x + destroyerView.getWidth() + 50) &&
                                    params.y >= (paramsDestroyer.y - 50) && params.y <= (paramsDestroyer.y + destroyerView.getHeight() + 50)) {
                                Log.d(TAG, "onTouch: if");
                                //This is because when close crop view is visible and if we remain hovering above it,
                                //loop is called multiple times and we get multiple vibrations
                                if (!VIBRATE) {
                                    // Vibrates for 100 ms once per entry into the close zone.
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(100);
                                    VIBRATE = true;
                                    Log.d(TAG, "onTouch: vibrate");
                                }
                            } else {
                                VIBRATE = false;
                                Log.d(TAG, "onTouch: novibrate");
                            }

                            lastAction = event.getAction();

                            // updateView drops any coordinate past the right or bottom limit, so
                            // the panel cannot be dragged off those edges.
                            updateView(newX, newY, true);
                            return true; // to keep listening to new event placed in the event queue
                        } else {
                            return true;
                        }

                }
                // Any other action, such as a second pointer, is not consumed.
                return false;
            }});

        }
    }

    /**
     * Applies a new position only within the right and bottom limits (screen size minus panel
     * size): on a 1080x1920 screen with a 200x300 panel, (950, 500) moves only y, (100, 1700)
     * moves only x, and (900, 1700) changes nothing; negative values are not limited, and with
     * shouldUpdate false nothing happens.
     */
    private void updateView(int x, int y, boolean shouldUpdate) {
        if(shouldUpdate) {
            if (x >= (getResources().getDisplayMetrics().widthPixels - recorderView.getWidth())) {
                if (y >= (getResources().getDisplayMetrics().heightPixels - recorderView.getHeight()))
                    return;

                params.y = y;
                windowManagerRecorder.updateViewLayout(recorderView, params);
            } else {
                if (y >= (getResources().getDisplayMetrics().heightPixels - recorderView.getHeight())) {
                    params.x = x;
                    windowManagerRecorder.updateViewLayout(recorderView, params);
                } else {
                    params.x = x;
                    params.y = y;
                    windowManagerRecorder.updateViewLayout(recorderView, params);
                }
            }
        }
    }


    //Function for on X Button Show / Hide Layout
    private void showButtons(){
        // Toggles the expanded panel and does nothing once the panel is detached; collapsing
        // removes any pending auto-hide so a stale one cannot collapse a later expansion, and
        // expanding schedules mButtonRunnable to collapse the panel after 3000 ms.
        if (recorderView.isAttachedToWindow()) {
            if (VISIBLE) {
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.GONE);
                btnBrushToggle.setVisibility(View.GONE);
                btnCamera.setVisibility(View.GONE);
                btnScreenshot.setVisibility(View.GONE);
                btnViewToggleclose.setVisibility(View.GONE);
                btnViewToggle.setVisibility(View.VISIBLE);
                VISIBLE = false;
                mButtonHandler.removeCallbacks(mButtonRunnable);
                if (timer == null) {
                    btnViewToggleclose.setText("");
                    btnViewToggle.setText("");

                }
            } else {
                mLayout1.setVisibility(View.VISIBLE);
                mLayout2.setVisibility(View.VISIBLE);
                btnBrushToggle.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.VISIBLE);
                btnScreenshot.setVisibility(View.VISIBLE);
                btnViewToggleclose.setVisibility(View.VISIBLE);
                btnViewToggle.setVisibility(View.GONE);
                VISIBLE = true;
                mButtonHandler.postDelayed(mButtonRunnable, 3000);
                if (timer == null) {
                    btnViewToggleclose.setText("");
                    btnViewToggle.setText("");

                }
            }
        }
    }

    /**
     * The auto-hide posted by showButtons: it runs the same collapse as showButtons, but only if
     * the panel is still expanded and attached, so a manual collapse in the meantime leaves
     * nothing for it to do.
     */
    Runnable mButtonRunnable = new Runnable() {

        @Override
        public void run() {
            if (VISIBLE && recorderView.isAttachedToWindow()) {
                mLayout1.setVisibility(View.GONE);
                mLayout2.setVisibility(View.GONE);
                btnBrushToggle.setVisibility(View.GONE);
                btnCamera.setVisibility(View.GONE);
                btnScreenshot.setVisibility(View.GONE);
                btnViewToggleclose.setVisibility(View.GONE);
                btnViewToggle.setVisibility(View.VISIBLE);
                VISIBLE = false;
                if (timer == null) {
                    btnViewToggleclose.setText("");
                    btnViewToggle.setText("");
                }
            }
        }
    };

    private void startRecordingTimer() {
        // A new Timer each time, whose thread runs LBRT_RecordingTimer first after 100 ms and then
        // every 1000 ms until cancel.
        timer = new Timer();
        timer.schedule(new LBRT_RecordingTimer(), 100, 1000);
    }
    //Initializing MediaRecorder

    private void startRecording() {
        // Sets up the recorder, obtains the projection, mirrors the screen into the recorder's
        // surface and starts writing; isRecording and the timer are set only when all of that
        // succeeded.
        int sWidth, sHeight;

        // The millisecond timestamp makes each recording's name distinct, for example "SR_"
        // followed by the millis and ".mp4".
        fileName = "SR_" + System.currentTimeMillis() + ".mp4";

        String filePath = Help.createDirs(getRecordService(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR) + File.separator + fileName;
        File videoFile = new File(filePath);

        DisplayMetrics metrics = new DisplayMetrics();
        // Recorder size comes from the default display's current metrics; odd sizes are reduced by
        // one, 1081 becoming 1080, because H.264 encoding of 4:2:0 frames needs even dimensions.
        windowManagerRecorder.getDefaultDisplay().getMetrics(metrics);
        sWidth = metrics.widthPixels;
        sHeight = metrics.heightPixels;
        Log.d(TAG, "initRecorder: height: " + sHeight + ", " + sWidth);
        if (sWidth % 2 != 0)
            sWidth--;

        if (sHeight % 2 != 0)
            sHeight--;

        // Settings stored by the settings screen; missing keys give no audio, SD quality and 15
        // frames per second.
        SharedPreferences preferences = getSharedPreferences("screenRecorderPref", Context.MODE_PRIVATE);

        boolean audioEnabled = preferences.getBoolean("isAudioRecordEnabled", false);
        int qualityType = preferences.getInt("recordingQuality", LBRT_BaseActivity.QUALITY_SD);
        int frameRate = preferences.getInt("frameRate", 15);


        // MediaRecorder requires this order: sources before the output format, then the encoders,
        // sizes and output file, and only then prepare.
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        if (audioEnabled)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (audioEnabled)
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mMediaRecorder.setAudioSamplingRate(16000);

        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        // Any quality value other than 1 to 4 keeps QUALITY_HIGH. Only the profile's bitrate is
        // used; the frame size always comes from the screen. Without a profile for the quality, as
        // on a device without a camera, the encoder keeps its own bitrate.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        switch (qualityType) {
            case LBRT_BaseActivity.QUALITY_SD:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                break;
            case LBRT_BaseActivity.QUALITY_HD:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                break;
            case LBRT_BaseActivity.QUALITY_FHD:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                break;
            case LBRT_BaseActivity.QUALITY_4K:
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_2160P);
                break;
        }

        // Only the chosen profile's video bitrate is used, so the 720p setting gives the bitrate
        // of the 720p camera profile at the screen's own frame size.
        if (profile != null)
            mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoSize(sWidth, sHeight);
        mMediaRecorder.setVideoFrameRate(frameRate);
        mMediaRecorder.setOutputFile(videoFile.getAbsolutePath());

        try {
            // prepare must come before getSurface, which is valid only in the prepared state; the
            // projection is rebuilt from the result code and data that the permission activity
            // stored.
            mMediaRecorder.prepare();
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getRecordService().getSystemService(MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mediaProjectionManager.getMediaProjection(LBRT_BaseActivity.EXTRA_RESULT_CODE, LBRT_BaseActivity.EXTRA_DATA);

            surface = mMediaRecorder.getSurface();

        } catch (IllegalStateException e) {
            releaseMediaRecorder();

            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        } catch (IOException e) {
            releaseMediaRecorder();

            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
        // If no projection was obtained, nothing is recorded and isRecording stays false, so the
        // panel goes back to its record and settings buttons.
        if (mMediaProjection == null) {
            // Reached when the projection could not be created; the buttons that the record click
            // switched to the recording state are switched back.
            Toast.makeText(getRecordService(),"Null",Toast.LENGTH_SHORT).show();
            btnRecord.setVisibility(View.VISIBLE);
            btnPauseRecording.setVisibility(View.GONE);
            btnStopRecording.setVisibility(View.GONE);
            btnSettings.setVisibility(View.VISIBLE);
        } else {
            // The virtual display mirrors the screen at DISPLAY_WIDTH x DISPLAY_HEIGHT and the
            // stored density into the recorder's surface; no callback or handler is given.
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                    "LBRT_MainActivity",
                    DISPLAY_WIDTH,
                    DISPLAY_HEIGHT,
                    mScreenDensity,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    surface,
                    null,
                    null);
            try {
                // The recorder is started only after the virtual display is feeding its surface.
                // If start fails, the recorder, display and projection are let go, and the service
                // stops itself and opens the settings screen so the user can pick another quality.
                mMediaRecorder.start();
            } catch (IllegalStateException e) {
                mMediaRecorder.release();
                mVirtualDisplay.release();
                mMediaProjection.stop();
                Toast.makeText(getRecordService(), "Either selected resolution is not supported or your device doesn't have a camera", Toast.LENGTH_SHORT).show();
                stopSelf();
                Intent intent = new Intent(this, LBRT_SettingsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            // Set only after a successful start, so the stop and pause guards and onDestroy see a
            // recording only while a file is being written.
            startRecordingTimer();
            isRecording = true;
            Toast.makeText(this, "Screen Recording Started", Toast.LENGTH_SHORT).show();
        }

    }

    //Releasing mMediaRecorder
    @SuppressWarnings("deprecation")
    private void releaseMediaRecorder() {
        // Does nothing when no recorder exists; reset and release free the native recorder before
        // a fresh one is made, and the projection is rebuilt so the null check in startRecording
        // passes and the start-failure branch handles the rest.
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = new MediaRecorder();

            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getRecordService().getSystemService(MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mediaProjectionManager.getMediaProjection(LBRT_BaseActivity.EXTRA_RESULT_CODE, LBRT_BaseActivity.EXTRA_DATA);

            // A new recorder has no input surface before prepare, so start then fails and the
            // settings screen opens.
            surface = null;
        }
    }

    /**
     * The order is stop the recorder so the MP4 is finalised, release it, then stop the projection
     * and release the virtual display. It does nothing when no recorder was created. The release
     * steps run even when stop fails, as it does when no frame was recorded yet, and the
     * RuntimeException is only logged.
     */
    private void stopRecording() {
        try {
            // A null recorder means no recording was ever set up, so nothing is stopped.
            if (mMediaRecorder != null) {
                try {
                    mMediaRecorder.stop();
                } finally {
                    mMediaRecorder.release();
                    mMediaProjection.stop();
                    mVirtualDisplay.release();
                }
            }
        } catch (RuntimeException e) {
            //noinspection CallToPrintStackTrace
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the overlay unless a close path already removed it and, if a recording is
        // running, finalises it just as the stop button does, then shows the preview and reloads
        // the video list.
        if (recorderView != null && windowManagerRecorder != null && recorderView.isAttachedToWindow())
            windowManagerRecorder.removeView(recorderView);
        // The clock stops before any recording is finalised.
        if (timer != null) {
            timer.cancel();
        }
        // Finalises a running recording exactly as the stop button does, so closing from the close
        // target or stopping the service still yields a complete file and its preview.
        if (isRecording && mMediaRecorder != null) {
            stopRecording();

            btnRecord.setVisibility(View.VISIBLE);
            btnPauseRecording.setVisibility(View.GONE);
            btnStopRecording.setVisibility(View.GONE);
            btnSettings.setVisibility(View.VISIBLE);
            isRecording = false;
            isPaused = false;
            Toast.makeText(this, "Recording Stopped", Toast.LENGTH_SHORT).show();
            btnViewToggle.setText("");
            btnViewToggleclose.setText("");
            seconds = 0;
            minutes = 0;
            //noinspection ConstantConditions
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The panel was removed above, so the attach check inside showButtons makes this call
            // do nothing in that case.
            showButtons();

            // Same preview path and list reload as the stop button, built from the fileName of the
            // recording that just ended.
            new LBRT_RecordedVideoPreview(this, Help.createDirs(getRecordService(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR) + File.separator + fileName);
            LBRT_VideoFragment.file = new File(Help.createDirs(getRecordService(), Help.ROOT_DIR, Help.SCREENRECORDING_DIR));
            (new LBRT_VideoFragment.LoadVideoFilesAsyncTask()).execute();
        }
    }
}
