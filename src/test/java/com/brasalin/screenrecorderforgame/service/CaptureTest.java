/*
 * Robolectric tests drive the recording service with native graphics. They tap its floating
 * overlay to open the recorder panel and follow recordings and screenshots through the consent
 * activity, the shadowed MediaRecorder, the virtual display and the preview cards the service adds
 * to the window manager. setUp seeds camera profiles, storage, a compatibility delegate and an
 * inline AsyncTask executor, then creates the service. Some tests set the static grant in
 * LBRT_BaseActivity.EXTRA_DATA themselves to skip the consent screen, so setUp and tearDown both
 * clear it. Three nested MediaRecorder shadows make start, prepare or stop throw, to check that
 * the service stops and opens settings, or stays usable.
 */
package com.brasalin.screenrecorderforgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_ScreenCastPermissionActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_SettingsActivity;
import com.brasalin.screenrecorderforgame.creation.view.LBRT_CreationsActivity;
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoFragment;
import com.brasalin.screenrecorderforgame.receiver.LBRT_ScreenshotBroadcast;
import com.brasalin.screenrecorderforgame.views.LBRT_RecordedVideoPreview;
import com.brasalin.screenrecorderforgame.views.LBRT_SSPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

/** Jobs 9 and 10: recording the screen and taking a screenshot, with the consent screen between. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /**
     * The 720P profile's bit rate; the recording test saves quality 2 and expects exactly this
     * value, tying the profile to the assertion.
     */
    private static final int HD_BIT_RATE = 5_000_000;
    private Application app;
    private LBRT_RecordService service;
    private ServiceController<LBRT_RecordService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The field is static and outlives a test, so a grant left here would let a later test
        // skip its consent screen.
        LBRT_BaseActivity.EXTRA_DATA = null;
        // The device's part: public folders inside external storage, a back camera whose HD profile gives the bit rate, and a platform
        // that honours the app's target SDK for the projection-callback change.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test has new storage folders, so FileProvider's static cache of them is dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The 480P profile has a different bit rate and size from 720P, so picking the wrong
        // profile shows in the bit-rate assertion.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, 2, 2, 2_000_000, 30, 720, 480, 3, 96000, 44100, 2));
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, HD_BIT_RATE, 30, 1280, 720, 3, 96000, 44100, 2));
        // Read once, so the delegate below compares against a fixed value.
        int targetSdk = app.getApplicationInfo().targetSdkVersion;
        // The delegate is global: it answers for every compatibility change until tearDown clears
        // it.
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Every change is reported enabled except this one id, which is enabled only when
                // the app's target SDK is above TIRAMISU.
                return changeId != 269849258L || targetSdk > Build.VERSION_CODES.TIRAMISU;
            }
        });
        // AsyncTasks run inline on the calling thread, so their work is done by the time the call
        // that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The service is only created, not started; the tests use the overlay and foreground
        // notification that exist after this step.
        controller = Robolectric.buildService(LBRT_RecordService.class).create();
        service = controller.get();
        idle();
    }

    @After
    public void tearDown() {
        // Dropping the delegate restores the default answers for later test classes.
        Compatibility.clearBehaviorChangeDelegate();
        LBRT_BaseActivity.EXTRA_DATA = null;
    }

    private static void idle() {
        // Runs everything queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every view added through the window manager: the overlay, the recorder panel and any preview
     * cards.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Returns the first added window that contains the id, or null; preview cards are told apart
     * by a button only they hold.
     */
    private View window(int idInside) {
        for (View window : windows()) {
            if (window.findViewById(idInside) != null) {
                return window;
            }
        }
        return null;
    }

    private void tapOverlayButton(int id) {
        View toggle = service.getBtnViewToggle();
        // A down and an up at the same point with no move between them, so the overlay takes a
        // tap, not a drag, and opens the panel.
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 200, 0));
        toggle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 200, 0));
        // Idling before the lookup lets the panel finish showing, so the button exists to click.
        idle();
        service.getRecorderView().findViewById(id).performClick();
        idle();
    }

    /** The user's consent as the device gives it: a result whose data carries a projection token. */
    private static Intent consentData() throws Exception {
        // The projection interface is not in the public SDK, so it is loaded by name and
        // implemented with a dynamic proxy.
        Class<?> projectionInterface = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        Object projection = Proxy.newProxyInstance(projectionInterface.getClassLoader(), new Class<?>[]{projectionInterface},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return token;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == int.class) {
                        return 0;
                    } else if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
        // Attaching the proxy as the token's local interface makes queryLocalInterface hand it
        // back, so code that turns the binder into a projection gets this proxy.
        token.attachInterface((IInterface) projection, projectionInterface.getName());
        Bundle extras = new Bundle();
        // MediaProjectionManager reads the projection binder from this extra when it turns a
        // result into a projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    private void grantOnConsentScreen(int expectedCastType) throws Exception {
        // The service has no activity of its own, so its startActivity is recorded on the
        // application shadow.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(LBRT_ScreenCastPermissionActivity.class.getName(), ask.getComponent().getClassName());
        // A default of -1 makes a missing extra fail; these tests expect 1 for recording and 2 for
        // a screenshot.
        assertEquals(expectedCastType, ask.getIntExtra("screenCastType", -1));
        Activity consent = Robolectric.buildActivity(LBRT_ScreenCastPermissionActivity.class, ask).setup().get();
        // The consent activity asks the system capture screen for a result, and the test answers
        // RESULT_OK with the fake grant.
        Intent captureIntent = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(captureIntent, Activity.RESULT_OK, consentData());
        idle();
        // Once the grant is delivered, the consent activity must close itself.
        assertTrue(consent.isFinishing());
    }

    /**
     * Tries up to 300 times with 10 ms sleeps, about three seconds; the real sleeps between idles
     * let the timer text advance. It returns the text either way, so a timeout shows what was
     * there.
     */
    private static String waitForText(Button button, String text) throws InterruptedException {
        for (int i = 0; i < 300 && !text.contentEquals(button.getText()); i++) {
            Thread.sleep(10);
            idle();
        }
        return button.getText().toString();
    }

    @Test
    public void recordAsksConsentThenRecordsWithSavedSettingsAndStopShowsPreviewAndReloadsVideos() throws Exception {
        // commit writes at once, so the service reads audio on, quality 2 (the 720P profile) and
        // 30 fps when recording starts.
        app.getSharedPreferences("screenRecorderPref", Context.MODE_PRIVATE).edit()
                .putBoolean("isAudioRecordEnabled", true).putInt("recordingQuality", 2).putInt("frameRate", 30).commit();
        // Keeps the creations screen open so its video fragment exists when the stop handler
        // reloads the list.
        LBRT_CreationsActivity creations = Robolectric.buildActivity(LBRT_CreationsActivity.class).setup().get();
        idle();

        tapOverlayButton(R.id.btn_start_recording);
        grantOnConsentScreen(1);

        // The recorder is read from the service's private field, and its shadow records every
        // setting the service applied.
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mMediaRecorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertEquals(HD_BIT_RATE, shadowRecorder.getVideoEncodingBitRate());
        assertEquals(30, shadowRecorder.getVideoFrameRate());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowRecorder.getAudioSource());
        // Clearing the low bit rounds down to even; a 481-pixel dimension would be expected as
        // 480.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels & ~1, shadowRecorder.getVideoWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels & ~1, shadowRecorder.getVideoHeight());
        File output = new File(shadowRecorder.getOutputPath());
        // The recording goes into the app's screen-recording folder as SR_ followed by digits and
        // .mp4.
        assertEquals(new File(Help.createDirs(app, Help.ROOT_DIR, Help.SCREENRECORDING_DIR)), output.getParentFile());
        assertTrue(output.getName().matches("SR_\\d+\\.mp4"));

        // Two ticks in a row show the overlay counting seconds while recording.
        assertEquals("00:01", waitForText(service.getBtnViewToggle(), "00:01"));
        assertEquals("00:02", waitForText(service.getBtnViewToggle(), "00:02"));

        // Pausing swaps the button to the play drawable, and the second tap resumes and brings
        // back pause.
        tapOverlayButton(R.id.btn_pause_recording);
        assertEquals(R.drawable.play, shadowOf(service.getRecorderView().findViewById(R.id.btn_pause_recording).getBackground()).getCreatedFromResId());
        tapOverlayButton(R.id.btn_pause_recording);
        assertEquals(R.drawable.pause, shadowOf(service.getRecorderView().findViewById(R.id.btn_pause_recording).getBackground()).getCreatedFromResId());

        // The file must exist before stop, so the reloaded list counts exactly one video.
        assertTrue(output.createNewFile()); // the encoder's part: the file it writes
        tapOverlayButton(R.id.btn_stop_recording);

        // Stop releases the recorder, shows the record button again and opens a preview card.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(View.VISIBLE, service.getBtnRecord().getVisibility());
        View preview = window(R.id.btn_play_preview);
        assertNotNull(preview);
        // The fragment is reached through its static field, and its grid must hold the one new
        // file.
        RecyclerView videos = LBRT_VideoFragment.videoFragment.getView().findViewById(R.id.rv_grid);
        assertEquals(1, videos.getAdapter().getItemCount());

        // Delete must remove the file, its card and its list entry together.
        preview.findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(output.exists());
        assertFalse(windows().contains(preview));
        assertEquals(0, videos.getAdapter().getItemCount());
        creations.finish();
    }

    @Test
    public void videoPreviewPlaysSharesThroughFileProviderAndCloses() throws Exception {
        // The file is made directly, with no recording; building the preview adds its card to the
        // window manager.
        File video = new File(Help.createDirs(app, Help.ROOT_DIR, Help.SCREENRECORDING_DIR), "SR_1.mp4");
        assertTrue(video.createNewFile());
        new LBRT_RecordedVideoPreview(service, video.getPath());
        View preview = window(R.id.btn_play_preview);

        // Play shows iv_preview and hides video_preview_iv.
        preview.findViewById(R.id.btn_play_preview).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.iv_preview).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.video_preview_iv).getVisibility());
        // Share starts a chooser and closes the card but keeps the file.
        preview.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the app's package authority, not a file
        // path.
        assertEquals("content://com.brasalin.screenrecorderforgame/screen_recorder/ScreenRecords/SR_1.mp4", stream.toString());
        assertFalse(windows().contains(preview));
        assertTrue(video.exists());

        // A second card for the same file checks close on its own.
        new LBRT_RecordedVideoPreview(service, video.getPath());
        preview = window(R.id.btn_play_preview);
        preview.findViewById(R.id.btn_close).performClick();
        assertFalse(windows().contains(preview));
    }

    /** The device's part: the screen's frame rendered into the virtual display the app made. */
    private File drawFrameAndAwaitScreenshot() throws IOException {
        // The receiver is found among the application's registered receivers; if several match,
        // the last one wins.
        LBRT_ScreenshotBroadcast receiver = null;
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.broadcastReceiver instanceof LBRT_ScreenshotBroadcast) {
                receiver = (LBRT_ScreenshotBroadcast) registered.broadcastReceiver;
            }
        }
        // The receiver's virtual display; its surface is what this frame is drawn into.
        VirtualDisplay display = ReflectionHelpers.getField(receiver, "mVirtualDisplay");
        Surface surface = display.getSurface();
        // The top is red and the bottom half blue, so the saved image's size and orientation can
        // both be checked.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight());
        canvas.drawColor(Color.BLUE);
        surface.unlockCanvasAndPost(canvas);
        // Idling lets the receiver handle the posted frame and write the JPEG.
        idle();
        File[] shots = new File(Help.createDirs(app, Help.ROOT_DIR, Help.SCREENSHOTS_DIR)).listFiles();
        // Exactly one file, named with digits and .jpg, must be saved.
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().matches("\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The saved image keeps the full display size.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, saved.getWidth());
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, saved.getHeight());
        // JPEG is lossy, so colours are compared with a tolerance, not for equality.
        assertNear(Color.RED, saved.getPixel(10, 10));
        assertNear(Color.BLUE, saved.getPixel(10, saved.getHeight() - 10));
        return shots[0];
    }

    /**
     * Each of red, green and blue must differ by under 16, and alpha is ignored; for example (250,
     * 3, 0) passes as pure red.
     */
    private static void assertNear(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void screenshotButtonAsksConsentThenSavesTheFrameAndPreviewDeletesIt() throws Exception {
        tapOverlayButton(R.id.btn_screenshot);
        // Cast type 2 marks a screenshot request.
        grantOnConsentScreen(2);

        File shot = drawFrameAndAwaitScreenshot();
        // Screenshot cards are found by video_preview_iv.
        View preview = window(R.id.video_preview_iv);
        assertNotNull(preview);
        preview.findViewById(R.id.btn_delete).performClick();
        // Delete must remove both the JPEG and its card.
        assertFalse(shot.exists());
        assertFalse(windows().contains(preview));
    }

    @Test
    public void screenshotActionWithGrantSavesFrameAndPreviewShareAndCloseRemoveCard() throws Exception {
        Intent grant = consentData();
        // With the grant already set, the notification action captures without opening the consent
        // screen.
        LBRT_BaseActivity.EXTRA_DATA = grant;
        LBRT_BaseActivity.EXTRA_RESULT_CODE = Activity.RESULT_OK;
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Sends the PendingIntent of the second action on the foreground notification, which this
        // test expects to take a screenshot.
        notification.actions[1].actionIntent.send();
        idle();

        File shot = drawFrameAndAwaitScreenshot();
        View preview = window(R.id.video_preview_iv);
        // Share starts a chooser and closes the card.
        preview.findViewById(R.id.btn_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows().contains(preview));

        // A fresh card for the same file checks that close removes the card but keeps the file.
        new LBRT_SSPreview(service, shot.getPath());
        preview = window(R.id.video_preview_iv);
        preview.findViewById(R.id.btn_close).performClick();
        assertFalse(windows().contains(preview));
        assertTrue(shot.exists());
    }

    /**
     * Makes MediaRecorder.start throw while every other shadow call behaves normally.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowRefusingMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    @Test
    @Config(shadows = ShadowRefusingMediaRecorder.class)
    public void recorderThatFailsToStartStopsServiceAndOpensSettings() throws Exception {
        // With the grant preset, the tap goes straight to recording.
        LBRT_BaseActivity.EXTRA_DATA = consentData();
        LBRT_BaseActivity.EXTRA_RESULT_CODE = Activity.RESULT_OK;

        tapOverlayButton(R.id.btn_start_recording);

        // A failed start must stop the service itself and open the settings screen.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LBRT_SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Destroying the service must also take down the recorder panel.
        controller.destroy();
        assertFalse(windows().contains(service.getRecorderView()));
    }

    /**
     * Makes prepare throw, and start throws too, so a recorder that was never prepared cannot
     * record.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowUnpreparedMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            throw new IllegalStateException("prepare failed");
        }

        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("start before prepare");
        }
    }

    @Test
    @Config(shadows = ShadowUnpreparedMediaRecorder.class)
    public void recorderThatFailsToPrepareStopsServiceAndOpensSettings() throws Exception {
        LBRT_BaseActivity.EXTRA_DATA = consentData();
        LBRT_BaseActivity.EXTRA_RESULT_CODE = Activity.RESULT_OK;

        tapOverlayButton(R.id.btn_start_recording);

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(LBRT_SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Makes stop throw, as happens when a recording is stopped before any frame.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFramelessMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /** A grant without a projection, a quality without a profile, and a stop before any frame leave the recorder usable. */
    @Test
    @Config(shadows = ShadowFramelessMediaRecorder.class)
    public void recordOutlivesMissingProjectionProfileAndFrames() throws Exception {
        // An empty intent is a grant with no projection binder, so recording cannot begin.
        LBRT_BaseActivity.EXTRA_DATA = new Intent();
        LBRT_BaseActivity.EXTRA_RESULT_CODE = Activity.RESULT_OK;
        tapOverlayButton(R.id.btn_start_recording);
        // The record button stays and the stop button stays hidden, showing no recording started.
        assertEquals(View.VISIBLE, service.getBtnRecord().getVisibility());
        assertEquals(View.GONE, service.getRecorderView().findViewById(R.id.btn_stop_recording).getVisibility());

        // setUp registers only 480P and 720P, so quality 4 has no profile, yet recording must
        // still start.
        app.getSharedPreferences("screenRecorderPref", Context.MODE_PRIVATE).edit().putInt("recordingQuality", 4).commit();
        LBRT_BaseActivity.EXTRA_DATA = consentData();
        tapOverlayButton(R.id.btn_start_recording);
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mMediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        // Even with stop throwing, the recorder ends up released and the record button comes back.
        tapOverlayButton(R.id.btn_stop_recording);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertEquals(View.VISIBLE, service.getBtnRecord().getVisibility());
    }
}
