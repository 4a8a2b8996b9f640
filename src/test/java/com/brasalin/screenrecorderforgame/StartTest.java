/*
 * A Robolectric test finds the launcher activity through the package manager's launch intent
 * instead of naming it, runs it, and moves the main looper's clock forward two seconds so its
 * timed progress finishes. It then expects a filled progress bar, a started main screen and a
 * finishing launcher, and builds the main screen from that intent to see the permissions button.
 */
package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 1: the manifest's launcher opens, fills its progress bar and hands on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherFillsProgressAndOpensMainScreen() throws Exception {
        // The launch intent comes from the manifest, so the test follows whichever activity is
        // declared as launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // The paused looper runs only what is due; two seconds of clock lets every task posted
        // with a delay up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ProgressBar progressBar = splash.findViewById(R.id.splash_screen_progress_bar);
        assertEquals(100, progressBar.getProgress());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LBRT_MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the very intent the launcher sent, so any extras it added reach the main
        // screen.
        Activity main = Robolectric.buildActivity(LBRT_MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_permissions).getVisibility());
        System.out.println("Started " + launcher.getSimpleName() + ", handed on to " + main.getClass().getSimpleName());
    }
}
