/*
 * Full-screen screen that pages between the video and screenshot grids. Two custom buttons sit
 * inside the tabs, and their pressed or unpressed backgrounds must match the current page. A page
 * can change by button tap, tab tap or swipe, so the button handlers and the page listener both
 * set the backgrounds. The back button and the back key both open the main activity.
 */
package com.brasalin.screenrecorderforgame.creation.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.activity.LBRT_MainActivity;

public class LBRT_CreationsActivity extends LBRT_BaseActivity{

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Button btnBack;
    private LinearLayout ivToolbarBg;
    private TextView tvToolbarTitle;

    public boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is built full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lbrt_activity_creations);
        initialize();
    }

    private void initialize() {
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        btnBack = findViewById(R.id.btn_back);
        ivToolbarBg = findViewById(R.id.iv_toolbar_bg);
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        // Opens the main activity instead of finishing, matching onBackPressed.
        btnBack.setOnClickListener(v -> openActivity(LBRT_MainActivity.class));
        tvToolbarTitle.setText("Creations");

        LBRT_ViewPagerAdapter adapter = new LBRT_ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Moves the tab selection to follow swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Inflated with no parent only to borrow its two LinearLayouts as custom tab views.
        View customTabLayout = LayoutInflater.from(this).inflate(R.layout.lbrt_custom_tab_layout, null);
        LinearLayout llVideos = customTabLayout.findViewById(R.id.ll_videos);
        LinearLayout llScreenshots = customTabLayout.findViewById(R.id.ll_screenshots);
        Button btnVideos = customTabLayout.findViewById(R.id.btn_videos);
        Button btnScreenshots = customTabLayout.findViewById(R.id.btn_screenshots);

        // Each tab button gets half of the toolbar width passed here: 540 plus 540 make 1080.
        setLayoutOfView(this, ivToolbarBg, 1080, 150);
        setLayoutOfView(this, btnBack, 90, 90);
        setLayoutOfView(this, btnVideos, 540, 150);
        setLayoutOfView(this, btnScreenshots, 540, 150);

        // Sets the backgrounds here as well, because setCurrentItem to the page already shown does
        // not trigger onPageSelected.
        btnVideos.setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
            btnScreenshots.setBackground(getResources().getDrawable(R.drawable.btn_screenshot_unpress));
            btnVideos.setBackground(getResources().getDrawable(R.drawable.btn_videos_press));
        });

        btnScreenshots.setOnClickListener(v -> {
            viewPager.setCurrentItem(1);
            btnScreenshots.setBackground(getResources().getDrawable(R.drawable.btn_screenshot_press));
            btnVideos.setBackground(getResources().getDrawable(R.drawable.btn_videos_unpress));
        });

        // Builds the tabs from the adapter's titles; the custom views are attached further down,
        // after these tabs exist.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 is videos; any other page, here only 1, is screenshots.
                if (position == 0) {
                    btnScreenshots.setBackground(getResources().getDrawable(R.drawable.btn_screenshot_unpress));
                    btnVideos.setBackground(getResources().getDrawable(R.drawable.btn_videos_press));
                } else {
                    btnScreenshots.setBackground(getResources().getDrawable(R.drawable.btn_screenshot_press));
                    btnVideos.setBackground(getResources().getDrawable(R.drawable.btn_videos_unpress));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Both tabs exist because the adapter reports two pages.
        tabLayout.getTabAt(0).setCustomView(llVideos);
        tabLayout.getTabAt(1).setCustomView(llScreenshots);
        // Selects the videos page at startup and draws its button as pressed even though page 0 is
        // already current.
        btnVideos.performClick();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish with opening the main activity.
        openActivity(LBRT_MainActivity.class);
    }
}
