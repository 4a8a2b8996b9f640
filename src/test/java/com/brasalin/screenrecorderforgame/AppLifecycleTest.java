package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Job 17: the process lifecycle reaches MyApplication's hooks through MyApplication_LifecycleAdapter. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    // Each observer's calls of one hook so far, checked to be the same for every observer.
    private static int calls(String hook, int observers) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyApplication")) {
            if (item.msg.equals(hook)) n++;
        }
        assertEquals(0, n % observers);
        return n / observers;
    }

    @Test
    public void processStartAndPauseReachTheApplicationOnceEach() {
        // The device creates the manifest's lifecycle provider at process start.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.brasalin.screenrecorderforgame.lifecycle-process");
        // The owner is process-wide: the Applications of earlier tests in this JVM stay observers.
        int apps = ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).getObserverCount();
        assertTrue(apps >= 1);

        ActivityController<LBRT_MainActivity> main = Robolectric.buildActivity(LBRT_MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls("onMoveToForeground", apps));
        assertEquals(0, calls("onMoveToBackground", apps));

        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, calls("onMoveToBackground", apps));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, calls("onMoveToBackground", apps));

        // ON_STOP has no hook; the next ON_START calls the first one again.
        main.stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls("onMoveToForeground", apps));
        assertEquals(1, calls("onMoveToBackground", apps));
        // Leave the owner's process-wide counters at rest for any later test.
        main.resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
