/*
 * Drives the recorder flow under Robolectric: the main screen's start button, the running screen's
 * stop button, and the floating overlay the service adds to the window manager. Helpers build the
 * main activity, grant permissions through the shadow application, send raw touch events to the
 * overlay's toggle, and read back the windows that the shadow window manager holds. Robolectric
 * queues posted work on a paused main looper, so each test idles it after clicks, touches and
 * service creation, before it asserts anything. Started services and activities are read from
 * shadow queues, and each read consumes one entry.
 */
package com.brasalin.screenrecorderforgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_ServiceRunningActivity;
import com.brasalin.screenrecorderforgame.others.LBRT_RecordingTimer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Jobs 6, 7, 8 and 13: starting, showing, moving and stopping the recorder service. */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

    /**
     * The Robolectric application, fetched again before each test; its shadow records started
     * services and granted permissions.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Lists every view added through the window manager, in the order added, as the Robolectric
     * shadow recorded them. The overlay comes first, and a touch down on the toggle adds a second
     * window, the close target.
     */
    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Runs everything queued on the main looper now; without this, work posted by the code under
     * test would not have run yet when the asserts check it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one event straight to the view, with equal down and event times and no meta state. The
     * x and y values are used as given, so consecutive calls describe one gesture in the view's
     * own coordinates.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * setup() takes the activity through create, start and resume; then the start button is
     * clicked and the posted work is drained.
     */
    private LBRT_MainActivity tapStartOnMainScreen() {
        LBRT_MainActivity main = Robolectric.buildActivity(LBRT_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_permissions).performClick();
        idle();
        return main;
    }

    /**
     * Overlay permission is granted through ShadowSettings and the six runtime permissions through
     * the shadow application; six is also the count the start flow requests when they are missing.
     */
    private void grantOverlayAndRuntimePermissions() {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call yields the activity
     * started after that one.
     */
    private static String nextActivity(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startButtonStartsServiceThroughRestarterAndOpensRunningScreen() {
        // With every permission granted, one tap starts the service, opens the running screen and
        // finishes the main screen.
        grantOverlayAndRuntimePermissions();
        LBRT_MainActivity main = tapStartOnMainScreen();

        assertEquals(LBRT_RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(LBRT_ServiceRunningActivity.class.getName(), nextActivity(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void startAsksForOverlayThenRuntimePermissionsFirst() {
        // The first tap, without overlay permission, sends the user to the overlay settings
        // screen.
        LBRT_MainActivity main = tapStartOnMainScreen();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());

        // Once overlays are allowed, the second tap asks for all six runtime permissions; none of
        // them is granted, so no service starts.
        ShadowSettings.setCanDrawOverlays(true);
        main.findViewById(R.id.btn_permissions).performClick();
        idle();
        assertEquals(6, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void startWithServiceRunningOpensRunningScreenAtOnce() {
        // The shadow activity manager reports the recorder service as running. No permissions are
        // granted here, so the running check must come before the permission checks.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LBRT_RecordService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));

        LBRT_MainActivity main = tapStartOnMainScreen();

        assertEquals(LBRT_ServiceRunningActivity.class.getName(), nextActivity(main));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void startOnVendorDeviceAsksAboutAutoStartFirst() {
        String manufacturer = Build.MANUFACTURER;
        // The manufacturer is overwritten through reflection and restored in finally, so later
        // tests see the real value.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "xiaomi");
        try {
            ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            // Registering the auto-start activity lets an intent that names it resolve in this
            // environment.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
            grantOverlayAndRuntimePermissions();
            LBRT_MainActivity main = tapStartOnMainScreen();

            // The dialog appears before any service is started.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Is Auto Start Permission Enabled?", shadowOf(dialog).getTitle());
            assertEquals(null, shadowOf(app).getNextStartedService());
            // The negative button opens the auto-start screen. This check consumes that intent, so
            // nextActivity below sees the running screen instead.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals(autoStart, shadowOf(main).getNextStartedActivity().getComponent());

            // The positive button goes on with the normal start.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(LBRT_RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
            assertEquals(LBRT_ServiceRunningActivity.class.getName(), nextActivity(main));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        }
    }

    @Test
    public void stopButtonStopsServiceRemovesOverlayAndOpensMainScreen() {
        // The service is only created, not started, and its overlay is kept for the check after
        // destroy.
        ServiceController<LBRT_RecordService> controller = Robolectric.buildService(LBRT_RecordService.class).create();
        idle();
        LBRT_ServiceRunningActivity running = Robolectric.buildActivity(LBRT_ServiceRunningActivity.class).setup().get();

        View overlay = controller.get().getRecorderView();
        running.findViewById(R.id.btn_stop_service).performClick();

        assertEquals(LBRT_RecordService.class.getName(), shadowOf(running).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so destroy runs the service's teardown by
        // hand before the overlay's removal is checked.
        controller.destroy();
        assertFalse(windows().contains(overlay));
        assertEquals(LBRT_MainActivity.class.getName(), nextActivity(running));
    }

    @Test
    public void serviceShowsNotificationAndOverlayWhosePanelOpensOnTapAndClosesAfterThreeSeconds() {
        LBRT_RecordService service = Robolectric.buildService(LBRT_RecordService.class).create().get();
        idle();
        // Actions are checked by position; the close action at index 0 is the one sent in
        // closeViewActionRemovesOverlayAndStopsService.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Close View", notification.actions[0].title.toString());
        assertEquals("ScreenShot", notification.actions[1].title.toString());
        assertEquals("Camera", notification.actions[2].title.toString());
        View overlay = service.getRecorderView();
        assertEquals(Collections.singletonList(overlay), windows());

        View toggle = overlay.findViewById(R.id.btn_view_toggle);
        // A down and an up at one point form a tap. It opens the panel layout2 and the close
        // button, and afterwards the window list still holds only the overlay.
        touch(toggle, MotionEvent.ACTION_DOWN, 5, 200);
        touch(toggle, MotionEvent.ACTION_UP, 5, 200);
        idle();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.btn_view_toggle_close).getVisibility());
        assertEquals(Collections.singletonList(overlay), windows());

        // Advancing the looper clock by 3000 ms runs the delayed hide, which closes the panel
        // while the toggle stays shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, overlay.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
    }

    @Test
    public void dragMovesOverlayAndReleaseSnapsItToNearerEdge() {
        LBRT_RecordService service = Robolectric.buildService(LBRT_RecordService.class).create().get();
        idle();
        View overlay = service.getRecorderView();
        View toggle = overlay.findViewById(R.id.btn_view_toggle);
        // The overlay's layout params are read once; the asserts below show that the service
        // changes this same object as the overlay moves.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        int startY = params.y;
        int width = app.getResources().getDisplayMetrics().widthPixels;

        touch(toggle, MotionEvent.ACTION_DOWN, 5, 200);
        idle();
        // Moving 200 right and 50 down from the down point at (5, 200) sets x to 200 and y to
        // startY + 50, so the overlay follows the finger's offset.
        touch(toggle, MotionEvent.ACTION_MOVE, 205, 250);
        assertEquals(200, params.x);
        assertEquals(startY + 50, params.y);
        // Releasing at x 205 puts the overlay against the right edge, at x = screen width minus
        // overlay width. A rightToRight of 0 is ConstraintLayout's parent id, so layout3 is pinned
        // to the right, and the panel stays hidden.
        touch(toggle, MotionEvent.ACTION_UP, 205, 250);
        idle();
        assertEquals(width - overlay.getWidth(), params.x);
        assertEquals(0, ((androidx.constraintlayout.widget.ConstraintLayout.LayoutParams) overlay.findViewById(R.id.layout3).getLayoutParams()).rightToRight);
        assertEquals(View.GONE, overlay.findViewById(R.id.layout2).getVisibility());

        // Dragging back to x 5 and releasing snaps the overlay to the left edge, x 0, and the
        // close target window is gone again.
        touch(toggle, MotionEvent.ACTION_DOWN, 205, 250);
        touch(toggle, MotionEvent.ACTION_MOVE, 5, 250);
        touch(toggle, MotionEvent.ACTION_UP, 5, 250);
        idle();
        assertEquals(0, params.x);
        assertEquals(Collections.singletonList(overlay), windows());
    }

    @Test
    public void droppingOverlayOnCloseTargetStopsService() {
        ServiceController<LBRT_RecordService> controller = Robolectric.buildService(LBRT_RecordService.class).create();
        idle();
        View overlay = controller.get().getRecorderView();
        View toggle = overlay.findViewById(R.id.btn_view_toggle);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();

        touch(toggle, MotionEvent.ACTION_DOWN, 5, 200);
        idle();
        // The close target is the second window, added on touch down.
        WindowManager.LayoutParams target = (WindowManager.LayoutParams) windows().get(1).getLayoutParams();
        // Moving by target.x and by target.y - params.y from the down point shifts the overlay by
        // the same amounts. With the starting x of 0 seen in the drag test, x becomes target.x and
        // y becomes target.y, so the overlay lands on the target.
        touch(toggle, MotionEvent.ACTION_MOVE, 5 + target.x, 200 + target.y - params.y);
        touch(toggle, MotionEvent.ACTION_UP, 5 + target.x, 200 + target.y - params.y);
        idle();

        // The service stopped itself and removed both windows; destroy then runs its teardown.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());
        controller.destroy();
    }

    @Test
    public void closeViewActionRemovesOverlayAndStopsService() throws Exception {
        ServiceController<LBRT_RecordService> controller = Robolectric.buildService(LBRT_RecordService.class).create();
        idle();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();

        // Sending the PendingIntent of the Close View action and then idling delivers it to the
        // service.
        notification.actions[0].actionIntent.send();
        idle();

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(windows().isEmpty());
        controller.destroy();
    }

    @Test
    public void recordingTimerShowsMinutesAndSecondsWithLeadingZerosAndRollsOver() {
        LBRT_RecordService service = Robolectric.buildService(LBRT_RecordService.class).create().get();
        idle();
        // Each row holds minutes and seconds before one timer run, and the matching string is the
        // text shown after it. 0:59 becomes 01:00 as the seconds roll into minutes, 9:59 becomes
        // 10:00, and single digits get a leading zero.
        int[][] before = {{0, 8}, {0, 59}, {9, 59}, {12, 5}, {12, 30}};
        String[] shown = {"00:09", "01:00", "10:00", "12:06", "12:31"};
        for (int i = 0; i < before.length; i++) {
            // The counters are static and the timer reads them, so each case sets them directly
            // before run().
            LBRT_RecordService.minutes = before[i][0];
            LBRT_RecordService.seconds = before[i][1];
            new LBRT_RecordingTimer().run();
            idle();
            // The toggle and the close toggle must show the same text.
            assertEquals(shown[i], service.getBtnViewToggle().getText().toString());
            assertEquals(shown[i], service.getBtnViewToggleclose().getText().toString());
        }
        // Static values outlive this test, so they are set back to 0:00 for the tests that follow.
        LBRT_RecordService.minutes = 0;
        LBRT_RecordService.seconds = 0;
    }
}
