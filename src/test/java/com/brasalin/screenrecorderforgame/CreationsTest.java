/*
 * Drives the creations flow end to end under Robolectric: each test writes small files into the
 * ScreenRecords and ScreenShots folders, grants the media permissions, taps Creations on the main
 * screen and builds the activity that tap starts. Grids are checked by tapping every laid-out tile
 * and collecting the "path" extra of each screen it starts, so tests compare sets of absolute
 * paths and never depend on tile order. The player and the screenshot viewer are built from the
 * tapped intent, and their delete result is handed back to the creations screen with
 * receiveResult, which must reload the grid. Static fragment references and the main screen's tap
 * counter are reset before each test, since static fields can keep values from an earlier test.
 */
package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brasalin.screenrecorderforgame.AdsUtils.AdsVariable;
import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;
import com.brasalin.screenrecorderforgame.creation.screenshot.LBRT_ScreenshotFragment;
import com.brasalin.screenrecorderforgame.creation.screenshot.LBRT_ScreenshotViewActivity;
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoFragment;
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoPlayActivity;
import com.brasalin.screenrecorderforgame.creation.view.LBRT_CreationsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Jobs 3, 4 and 5: the creations screen, its grids, the player and the screenshot viewer. */
@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    /**
     * Folders the app lists, set in setUp; make creates them only when a file is written, so a
     * test that writes nothing into one leaves that folder absent.
     */
    private File videos, shots;
    /**
     * Kept so a test can drive the creations screen through later lifecycle steps such as restart,
     * stop or destroy.
     */
    private ActivityController<LBRT_CreationsActivity> controller;

    @Before
    public void setUp() {
        // AsyncTask work runs inline on the calling thread, so folder scans finish before the next
        // idle without waiting on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The main screen's tap counter is static; resetting it to zero makes the first Creations
        // tap in each test behave the same way.
        AdsVariable.mainFlag = 0;
        // The fragments publish themselves through static fields; clearing them makes each test
        // read the fragments its own creations screen created.
        LBRT_VideoFragment.videoFragment = null;
        LBRT_ScreenshotFragment.screenshotFragment = null;
        // As on a device, the public folders lie in the external storage root the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Each test has new storage folders, so FileProvider's static cache of them is dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Both folders sit under ScreenRecorder in the public directory, which the line above
        // points at the storage root the FileProvider serves.
        File root = Environment.getExternalStoragePublicDirectory("ScreenRecorder");
        videos = new File(root, "ScreenRecords");
        shots = new File(root, "ScreenShots");
    }

    /**
     * Creates the folder if needed and writes the file's own name as its content, so each file is
     * non-empty; the file is returned so tests can compare absolute paths.
     */
    private static File make(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    /**
     * Runs everything posted to the main looper, such as layout passes and scan results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Grants the three media-read permissions the Creations tap checks;
     * creationsAsksForStorageFirst shows that one missing permission is enough to block the tap.
     */
    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** Taps "Creations" on the main screen and opens what it starts. */
    private LBRT_CreationsActivity openCreations() {
        // setup runs create, start and resume, so the Creations button is laid out and clickable.
        LBRT_MainActivity main = Robolectric.buildActivity(LBRT_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_creation).performClick();
        // The tap must start the creations screen and finish the main screen; the recorded intent
        // is then used to build the real creations activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LBRT_CreationsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // visible attaches the window so the pager's fragments get views and the grids can lay out
        // tiles; the idle after it runs the posted layout work.
        controller = Robolectric.buildActivity(LBRT_CreationsActivity.class, intent).setup().visible();
        idle();
        return controller.get();
    }

    /**
     * Idles first so pending adapter updates and layout run before the RecyclerView is read;
     * getChildAt then sees only tiles already laid out.
     */
    private static RecyclerView grid(Fragment fragment) {
        idle();
        return fragment.getView().findViewById(R.id.rv_grid);
    }

    private static TextView emptyText(Fragment fragment) {
        return fragment.getView().findViewById(R.id.tv_on_empty);
    }

    /** Taps a tile and returns the screen it starts for a result. */
    private static Intent tap(Activity creations, Fragment fragment, int tile) {
        // Clicks the image inside the tile, the view that carries the click handler, and returns
        // the intent it started, or null when the tap opened nothing.
        grid(fragment).getChildAt(tile).findViewById(R.id.iv_grid_single).performClick();
        return shadowOf(creations).getNextStartedActivity();
    }

    /**
     * Taps each tile in turn and reads its path extra; each getNextStartedActivity call takes one
     * intent off the shadow's queue, and the HashSet makes the result independent of scan order.
     */
    private static Set<String> paths(Activity creations, Fragment fragment) {
        Set<String> paths = new HashSet<>();
        for (int tile = 0; tile < grid(fragment).getChildCount(); tile++) {
            paths.add(tap(creations, fragment, tile).getStringExtra("path"));
        }
        return paths;
    }

    /**
     * Absolute paths, the form the tiles put into their path extra.
     */
    private static Set<String> set(File... files) {
        Set<String> paths = new HashSet<>();
        for (File file : files) paths.add(file.getAbsolutePath());
        return paths;
    }

    @Test
    public void creationsListsBothFoldersAndTabsSwitchPages() throws Exception {
        // Three videos and two shots: with different counts, a grid that read the wrong folder
        // fails the set check.
        File v1 = make(videos, "SR_1.mp4"), v2 = make(videos, "SR_2.mp4"), v3 = make(videos, "SR_3.mp4");
        File s1 = make(shots, "1.jpg"), s2 = make(shots, "2.jpg");
        grant();
        LBRT_CreationsActivity creations = openCreations();
        ViewPager pager = creations.findViewById(R.id.view_pager);

        // The pager opens on the video page, index 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(set(v1, v2, v3), paths(creations, LBRT_VideoFragment.videoFragment));
        assertEquals(View.GONE, emptyText(LBRT_VideoFragment.videoFragment).getVisibility());

        // The screenshots button moves the pager to page 1 and swaps its own background to the
        // pressed drawable; the shadow reports which resource the drawable was created from.
        creations.findViewById(R.id.btn_screenshots).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.btn_screenshot_press,
                shadowOf(creations.findViewById(R.id.btn_screenshots).getBackground()).getCreatedFromResId());
        assertEquals(set(s1, s2), paths(creations, LBRT_ScreenshotFragment.screenshotFragment));
        creations.findViewById(R.id.btn_videos).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void videoTilePlaysPausesSharesAndDeletes() throws Exception {
        File v1 = make(videos, "SR_1.mp4"), v2 = make(videos, "SR_2.mp4");
        grant();
        LBRT_CreationsActivity creations = openCreations();
        Fragment videoGrid = LBRT_VideoFragment.videoFragment;
        // Tile 1 is the second laid-out tile; which file it holds depends on scan order, so the
        // path is read from the intent instead of assumed.
        Intent opened = tap(creations, videoGrid, 1);
        assertEquals(LBRT_VideoPlayActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra("path");
        // The player is built from the tapped intent, and its VideoView must have been given that
        // same path.
        LBRT_VideoPlayActivity player = Robolectric.buildActivity(LBRT_VideoPlayActivity.class, opened).setup().get();
        assertEquals(path, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoPath());

        View playPause = player.findViewById(R.id.btn_controller);
        // The first click pauses playback and shows the play icon; the second resumes and shows
        // the pause icon.
        playPause.performClick();
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getBackground()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
        // The end of playback is simulated by calling the completion listener the player set on
        // the VideoView, which must put the play icon back.
        shadowOf((VideoView) player.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.ic_play, shadowOf(playPause.getBackground()).getCreatedFromResId());

        // With no app able to take an ACTION_SEND of video/mp4, the share click starts nothing.
        player.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(player).getNextStartedActivity());
        // Registers an activity with a matching ACTION_SEND filter; after that the same click
        // starts a chooser wrapping the send intent.
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Play");
        shadowOf(player.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/mp4");
        shadowOf(player.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        player.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The receiving app can read the content URI only if the read grant flag is set on the
        // send intent.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The stream is a content URI from the app's FileProvider: the folder and file name appear
        // under the provider's screen_recorder root rather than as a file path.
        assertEquals("content://com.brasalin.screenrecorderforgame/screen_recorder/ScreenRecords/" + new File(path).getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Delete removes the file and finishes the player; its result code and intent are then
        // passed to the creations screen by hand, as the framework would do on return.
        player.findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(path).exists());
        assertTrue(player.isFinishing());
        shadowOf(creations).receiveResult(opened, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        // The grid must lose exactly the deleted path; if tile 1 held SR_2.mp4, only SR_1.mp4 is
        // left.
        Set<String> left = set(v1, v2);
        left.remove(path);
        assertEquals(left, paths(creations, videoGrid));
    }

    @Test
    public void screenshotTileShowsSharesAndDeletes() throws Exception {
        File s1 = make(shots, "1.jpg"), s2 = make(shots, "2.jpg");
        grant();
        LBRT_CreationsActivity creations = openCreations();
        creations.findViewById(R.id.btn_screenshots).performClick();
        Fragment shotGrid = LBRT_ScreenshotFragment.screenshotFragment;
        // Tile 0 opens the screenshot viewer with that file's path as its extra.
        Intent opened = tap(creations, shotGrid, 0);
        assertEquals(LBRT_ScreenshotViewActivity.class.getName(), opened.getComponent().getClassName());
        String path = opened.getStringExtra("path");
        LBRT_ScreenshotViewActivity shown = Robolectric.buildActivity(LBRT_ScreenshotViewActivity.class, opened).setup().get();

        shown.findViewById(R.id.btn_share).performClick();
        // Unlike the player, the viewer starts its chooser without any receiving app registered
        // first.
        Intent chooser = shadowOf(shown).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Screenshots go out as image/jpeg, with the same read grant the video share carries.
        assertEquals("image/jpeg", send.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("content://com.brasalin.screenrecorderforgame/screen_recorder/ScreenShots/" + new File(path).getName(),
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // Deleting here follows the same result path as in the player test, so the grid keeps only
        // the other screenshot.
        shown.findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(path).exists());
        assertTrue(shown.isFinishing());
        shadowOf(creations).receiveResult(opened, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        Set<String> left = set(s1, s2);
        left.remove(path);
        assertEquals(left, paths(creations, shotGrid));
    }

    /** Without the three media permissions the tap asks for them and opens nothing; an odd tap count opens at once. */
    @Test
    public void creationsAsksForStorageFirst() {
        // Only one of the three media permissions is granted, so the check still fails and all
        // three are requested together.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        LBRT_MainActivity main = Robolectric.buildActivity(LBRT_MainActivity.class).setup().get();
        main.findViewById(R.id.btn_creation).performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO)), new HashSet<>(Arrays.asList(asked)));
        // The permission request shows up as a started ACTION_REQUEST_PERMISSIONS activity;
        // nothing else is started and the main screen stays open.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        // Request code 1 with a single denial is enough for the refusal toast; the two zeros are
        // PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals("Please provide permission", ShadowToast.getTextOfLatestToast());

        grant();
        // Starting from 1, the tap bumps the counter to 2, and openCreations still finds the
        // creations screen started and the main screen finishing.
        AdsVariable.mainFlag = 1;
        openCreations();
        assertEquals(2, AdsVariable.mainFlag);
    }

    /** An empty folder, a grid emptied by a deletion, and a folder emptied between visits all show the empty text. */
    @Test
    public void emptyFoldersShowTheEmptyText() throws Exception {
        // Only a screenshot is written, so the videos folder never exists; an absent folder must
        // show the empty text instead of failing.
        make(shots, "1.jpg");
        grant();
        LBRT_CreationsActivity creations = openCreations();
        assertEquals("No recordings.\nPlease record some.", emptyText(LBRT_VideoFragment.videoFragment).getText().toString());
        assertEquals(View.VISIBLE, emptyText(LBRT_VideoFragment.videoFragment).getVisibility());
        // An empty list lays out no tiles at all.
        assertEquals(0, grid(LBRT_VideoFragment.videoFragment).getChildCount());

        Fragment shotGrid = LBRT_ScreenshotFragment.screenshotFragment;
        Intent opened = tap(creations, shotGrid, 0);
        Activity shown = Robolectric.buildActivity(LBRT_ScreenshotViewActivity.class, opened).setup().get();
        // Deleting the only screenshot empties its grid through the result path, and the empty
        // text must become visible again.
        shown.findViewById(R.id.btn_delete).performClick();
        shadowOf(creations).receiveResult(opened, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertEquals(0, grid(shotGrid).getChildCount());
        assertEquals(View.VISIBLE, emptyText(shotGrid).getVisibility());

        // Back on the screen later, the now empty folder is read again.
        controller.pause().stop().restart().start().resume();
        // The restart makes the screen scan the folders again; after the idle, the fragment read
        // back through its static field must show the screenshots' empty text.
        idle();
        assertEquals(View.VISIBLE, emptyText(LBRT_ScreenshotFragment.screenshotFragment).getVisibility());
        assertEquals("No screenshots.\nPlease snap some.", emptyText(LBRT_ScreenshotFragment.screenshotFragment).getText().toString());

        // Left again before that read ends, the screen takes no result and nothing fails.
        controller.pause().stop().restart().start();
        // Destroyed after a restart that never reached resume, the screen may still have a scan
        // result posted; the last idle runs it, and the test passes only if nothing throws.
        controller.pause().stop().destroy();
        idle();
    }

    /** A deletion reported after the rescan, a tap on a tile being laid out, and an unreadable folder leave the grid right. */
    @Test
    public void gridStaysRightAroundRescansAndLayout() throws Exception {
        File v1 = make(videos, "SR_1.mp4"), v2 = make(videos, "SR_2.mp4");
        grant();
        LBRT_CreationsActivity creations = openCreations();
        Fragment videoGrid = LBRT_VideoFragment.videoFragment;
        // Tile 1 opens the player, whose delete removes that file before the creations screen
        // comes back.
        Intent opened = tap(creations, videoGrid, 1);
        Activity player = Robolectric.buildActivity(LBRT_VideoPlayActivity.class, opened).setup().get();
        player.findViewById(R.id.btn_delete).performClick();
        // Back from the player, the restart's rescan has already dropped the file when the result comes.
        controller.pause().stop().restart().start();
        // The restart's rescan runs first, so the file is already missing when the result arrives;
        // reloading on the result must not drop a second tile.
        idle();
        shadowOf(creations).receiveResult(opened, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        Set<String> left = set(v1, v2);
        left.remove(opened.getStringExtra("path"));
        assertEquals(left, paths(creations, videoGrid));

        // notifyDataSetChanged marks every tile for rebinding; a click on a tile before the next
        // layout pass must start nothing, as the null intent confirms.
        RecyclerView rows = grid(videoGrid);
        rows.getAdapter().notifyDataSetChanged();
        rows.getChildAt(0).findViewById(R.id.iv_grid_single).performClick();
        assertNull(shadowOf(creations).getNextStartedActivity());

        // A file in place of the folder can't be listed.
        assertTrue(Help.getFiles(left.iterator().next()).isEmpty());
    }
}
