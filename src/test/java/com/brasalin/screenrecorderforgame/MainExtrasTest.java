/*
 * Checks the main screen's share, store, privacy and back actions, the more-apps list and the exit
 * confirmation under Robolectric. Store links are tested twice: appFor installs an activity for
 * one URI scheme and makes any start that no activity resolves fail, so each test sees which link
 * form the app lands on. MNX_P_util's static flag and cached package list are reset before each
 * test because the more-apps list reads them, and offline removes the active network to reach the
 * screens' no-connection paths.
 */
package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.brasalin.screenrecorderforgame.activity.LBRT_ConfirmationActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;
import com.brasalin.screenrecorderforgame.activity.MNX_Adslist_Activity;
import com.brasalin.screenrecorderforgame.activity.MNX_P_util;
import com.brasalin.screenrecorderforgame.activity.MNX_PrivacyPolicyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Jobs 14, 15 and 16: the main screen's extras, the more-apps list and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MainExtrasTest {

    /**
     * The app's own store page as a web link; the share text and the http rate link both end with
     * it.
     */
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=com.brasalin.screenrecorderforgame";

    @Before
    public void setUp() {
        // Static state the more-apps list reads; the cached-list test fills it, and the offline
        // test checks the list stays null.
        MNX_P_util.load = false;
        MNX_P_util.packArr2 = null;
    }

    /** Installs an app that opens ACTION_VIEW links of the given scheme. */
    private static void appFor(String scheme) {
        Context app = RuntimeEnvironment.getApplication();
        // A fake activity whose ACTION_VIEW filter matches only the given scheme.
        ComponentName handler = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Open");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
        // With activity checking on, a start no activity resolves throws instead of being
        // recorded, so only a link in the installed scheme can show up as started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * Clicks a view and returns the intent it started, or null when it started none.
     */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A null active network is how these screens see that there is no connection.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    @Test
    public void mainScreenSharesRatesLinksPrivacyAndLeaves() {
        LBRT_MainActivity main = Robolectric.buildActivity(LBRT_MainActivity.class).setup().get();
        // The share button wraps a plain-text send in a chooser; its text ends with a fixed
        // invitation followed by the store page.
        Intent chooser = tap(main, R.id.iv_share_app);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download ScreenRecorder now and keep recording... " + STORE_PAGE));

        // With only an http handler installed, more apps and rate app come out as web pages.
        appFor("http");
        assertEquals("http://play.google.com/store/apps/developer?id=:ExampleDev", tap(main, R.id.iv_more_app).getDataString());
        assertEquals(STORE_PAGE, tap(main, R.id.iv_rate_app).getDataString());

        // Privacy opens a screen whose WebView loads the privacy_link string; its back button
        // starts the main screen and finishes the privacy screen.
        Intent open = tap(main, R.id.iv_privacy);
        assertEquals(MNX_PrivacyPolicyActivity.class.getName(), open.getComponent().getClassName());
        MNX_PrivacyPolicyActivity privacy = Robolectric.buildActivity(MNX_PrivacyPolicyActivity.class, open).setup().get();
        assertEquals(main.getString(R.string.privacy_link),
                shadowOf((WebView) privacy.findViewById(R.id.wv_privacy_policy)).getLastLoadedUrl());
        assertEquals(LBRT_MainActivity.class.getName(), tap(privacy, R.id.btn_back).getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // Back on the main screen finishes it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** With a store app installed, more apps and rate app open the store itself. */
    @Test
    public void storeLinksOpenTheStoreApp() {
        appFor("market");
        LBRT_MainActivity main = Robolectric.buildActivity(LBRT_MainActivity.class).setup().get();
        // With a market handler, more apps searches by publisher and rate app opens the details
        // page, both as market URIs.
        assertEquals("market://search?q=pub:ExampleDev", tap(main, R.id.iv_more_app).getDataString());
        Intent rate = tap(main, R.id.iv_rate_app);
        assertEquals("market://details?id=com.brasalin.screenrecorderforgame", rate.getDataString());
        // All three flags must be set, so the store opens as a separate task entry that is not
        // kept in history once left.
        int ownTask = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        assertEquals(ownTask, rate.getFlags() & ownTask);
    }

    @Test
    public void moreAppsListShowsCachedEntriesAndOpensStore() {
        // Each cached entry is an icon path whose file name holds a package, an underscore and a
        // title before .png: com.example.one_First Game.png gives package com.example.one and
        // title First Game.
        String icons = RuntimeEnvironment.getApplication().getCacheDir() + "/icons/";
        MNX_P_util.load = true;
        MNX_P_util.packArr2 = new ArrayList<>(Arrays.asList(icons + "com.example.one_First Game.png", icons + "com.example.two_Second.png"));
        // visible plus the idle lets the GridView lay out both rows.
        MNX_Adslist_Activity list = Robolectric.buildActivity(MNX_Adslist_Activity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = list.findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        Map<String, String> shown = new HashMap<>();
        for (int row = 0; row < 2; row++) {
            View entry = grid.getChildAt(row);
            // Each row's install button opens the market details page for that row's package; the
            // map pairs the shown title with the started link.
            entry.findViewById(R.id.btn_install).performClick();
            shown.put(((TextView) entry.findViewById(R.id.title)).getText().toString(),
                    shadowOf(list).getNextStartedActivity().getDataString());
        }
        assertEquals(Map.of("First Game", "market://details?id=com.example.one", "Second", "market://details?id=com.example.two"), shown);
        // The start button returns to the main screen.
        assertEquals(LBRT_MainActivity.class.getName(), tap(list, R.id.start).getComponent().getClassName());
    }

    /** Offline, the more-apps list and the exit screen hide their app strips; the list says so and fetches nothing. */
    @Test
    public void offlineTheAppStripsHide() {
        // Without a network the list hides its app strip, warns with a toast and leaves the cached
        // list null.
        offline();
        MNX_Adslist_Activity list = Robolectric.buildActivity(MNX_Adslist_Activity.class).setup().get();
        assertEquals(View.GONE, list.findViewById(R.id.add_scroll1).getVisibility());
        assertEquals("Please connect to Internet", ShadowToast.getTextOfLatestToast());
        assertNull(MNX_P_util.packArr2);

        // The exit confirmation, also offline here, hides its own app strip.
        Activity confirm = Robolectric.buildActivity(LBRT_ConfirmationActivity.class).setup().get();
        assertEquals(View.GONE, confirm.findViewById(R.id.rrad).getVisibility());
    }

    @Test
    public void exitConfirmationLaysOutAndYesClosesTheTask() {
        // The network is present by default, so this strip stays visible.
        Activity confirm = Robolectric.buildActivity(LBRT_ConfirmationActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        DisplayMetrics screen = confirm.getResources().getDisplayMetrics();
        View yes = confirm.findViewById(R.id.ivok), bar = confirm.findViewById(R.id.llb);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.add_scroll1).getVisibility());
        // Sizes are fractions of the screen with integer division: width times 467 over 1080,
        // heights times 158 and 200 over 1920; a 1080 by 1920 screen gives 467, 158 and 200 px.
        assertEquals(screen.widthPixels * 467 / 1080, yes.getWidth());
        assertEquals(screen.heightPixels * 158 / 1920, yes.getHeight());
        assertEquals(screen.heightPixels * 200 / 1920, bar.getHeight());
        // The bar's bottom equals its parent's height, so it sits on the parent's lower edge.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());

        // Yes finishes the confirmation screen.
        yes.performClick();
        assertTrue(confirm.isFinishing());
    }
}
