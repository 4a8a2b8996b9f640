/*
 * Robolectric tests open the settings screen by tapping the settings button on the main screen.
 * They check each choice twice: as the int or boolean written to the "screenRecorderPref"
 * preferences, and as the drawable resource behind each button. camera seeds the shadow camera
 * with the profiles that decide which quality buttons are enabled, and it runs before the screen
 * is built. openSettings and next carry each hand-off between activities. Preferences live in the
 * application, not the activity, so a settings screen built again reads what the earlier one
 * saved.
 */
package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.widget.ToggleButton;

import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** Job 2: the settings screen, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Reads the intent the source activity last started, checks that it names cls and that the
     * source is finishing, then builds the target from that same intent so any extras reach it.
     * Both tests pass every screen change through here.
     */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Every hand-off these tests walk finishes the screen it leaves, so a screen left open
        // fails here.
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static LBRT_SettingsActivity openSettings(Activity main) {
        main.findViewById(R.id.btn_settings).performClick();
        return next(main, LBRT_SettingsActivity.class);
    }

    private static int background(Activity activity, int id) {
        // Compares backgrounds by the drawable resource they were inflated from, so the selection
        // state is checked without drawing pixels.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static SharedPreferences prefs() {
        // The file name and keys match what the settings screen writes, and the application
        // context reaches the same store the activity uses.
        return RuntimeEnvironment.getApplication().getSharedPreferences("screenRecorderPref", Context.MODE_PRIVATE);
    }

    /** A back camera with profiles for the given qualities, as the device's camera reports them. */
    private static void camera(int... qualities) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the only camera, so its profiles alone decide which qualities the screen
        // allows.
        ShadowCamera.addCameraInfo(0, back);
        for (int quality : qualities) {
            // Only the quality differs between profiles, because these tests check which buttons
            // are enabled, not how they encode.
            ShadowCamcorderProfile.addProfile(0, quality,
                    ShadowCamcorderProfile.createProfile(0, quality, 2, 2, 1000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    @Test
    public void choicesAreKeptForTheRecorderAndShownOnReopening() {
        // With 480P, 720P and 1080P present but no 2160P, the full-HD button must be enabled and
        // the 4K one disabled.
        camera(CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P);
        LBRT_SettingsActivity settings = openSettings(Robolectric.buildActivity(LBRT_MainActivity.class).setup().get());
        assertTrue(settings.findViewById(R.id.btn_fhd).isEnabled());
        assertFalse(settings.findViewById(R.id.btn_4k).isEnabled());

        // One click turns the audio toggle from its default off to on, which must store true.
        settings.findViewById(R.id.tb_audio_switcher).performClick();
        settings.findViewById(R.id.btn_hd).performClick();
        settings.findViewById(R.id.btn_60fps).performClick();
        assertTrue(prefs().getBoolean("isAudioRecordEnabled", false));
        // Each choice is written at once; HD is stored as quality 2 and 60 fps as the literal
        // frame rate.
        assertEquals(2, prefs().getInt("recordingQuality", 0));
        assertEquals(60, prefs().getInt("frameRate", 0));
        // Choosing HD must drop the highlight from SD, the default selection.
        assertEquals(R.drawable.btn_bg, background(settings, R.id.btn_sd));

        // Back leaves through next, which also checks that settings finished; the reopened screen
        // is a new instance that can only show the saved choices.
        settings.onBackPressed();
        settings = openSettings(next(settings, LBRT_MainActivity.class));
        assertTrue(((ToggleButton) settings.findViewById(R.id.tb_audio_switcher)).isChecked());
        assertEquals(R.drawable.on, background(settings, R.id.tb_audio_switcher));
        assertEquals(R.drawable.selection_bg, background(settings, R.id.btn_hd));
        assertEquals(R.drawable.selection_bg, background(settings, R.id.btn_60fps));
        assertEquals(R.drawable.btn_bg, background(settings, R.id.btn_sd));
        assertEquals(R.drawable.btn_bg, background(settings, R.id.btn_15fps));
    }

    /** Unsaved settings show the recorder's defaults; the other choices write and highlight too. */
    @Test
    public void defaultsAndOtherChoices() {
        // Adding the 2160P profile should enable all four quality buttons.
        camera(CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P);
        LBRT_SettingsActivity settings = openSettings(Robolectric.buildActivity(LBRT_MainActivity.class).setup().get());
        assertFalse(((ToggleButton) settings.findViewById(R.id.tb_audio_switcher)).isChecked());
        assertEquals(R.drawable.off, background(settings, R.id.tb_audio_switcher));
        assertEquals(R.drawable.selection_bg, background(settings, R.id.btn_sd));
        assertEquals(R.drawable.selection_bg, background(settings, R.id.btn_15fps));
        for (int id : new int[]{R.id.btn_sd, R.id.btn_hd, R.id.btn_fhd, R.id.btn_4k}) {
            assertTrue(settings.findViewById(id).isEnabled());
        }

        // Two clicks bring the toggle back to off; the default of true in the read below means
        // only a written false passes.
        settings.findViewById(R.id.tb_audio_switcher).performClick();
        settings.findViewById(R.id.tb_audio_switcher).performClick();
        assertFalse(prefs().getBoolean("isAudioRecordEnabled", true));
        // Each pair is a button id and the int it should store: values under 15 are qualities (FHD
        // 3, 4K 4, SD 1) and the rest are frame rates. The order ends on SD and 15 fps after
        // leaving them, so writing the defaults is checked too.
        int[][] choices = {{R.id.btn_fhd, 3}, {R.id.btn_4k, 4}, {R.id.btn_sd, 1}, {R.id.btn_30fps, 30}, {R.id.btn_15fps, 15}};
        for (int[] choice : choices) {
            settings.findViewById(choice[0]).performClick();
            String key = choice[1] < 15 ? "recordingQuality" : "frameRate";
            // A default of 0 makes a missing key fail, since every expected value is non-zero.
            assertEquals(choice[1], prefs().getInt(key, 0));
            assertEquals(R.drawable.selection_bg, background(settings, choice[0]));
        }

        // The screen's own back button must return to the main screen the same way a back press
        // does.
        settings.findViewById(R.id.btn_back).performClick();
        next(settings, LBRT_MainActivity.class);
    }
}
