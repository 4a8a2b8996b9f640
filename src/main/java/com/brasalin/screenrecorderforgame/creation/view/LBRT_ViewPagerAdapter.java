/*
 * Supplies the creations pager with two pages: the video grid at position 0 and the screenshot
 * fragment at 1.
 */
package com.brasalin.screenrecorderforgame.creation.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brasalin.screenrecorderforgame.creation.screenshot.LBRT_ScreenshotFragment;
import com.brasalin.screenrecorderforgame.creation.video.LBRT_VideoFragment;

public class LBRT_ViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Indexed by position, in the same order as getItem.
     */
    private static final String[] tabTitles = {"Videos", "Screenshots"};
    private static final int FRAGMENT_COUNT = 2;

    public LBRT_ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 get a fragment; getCount of 2 keeps the pager within that range.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new LBRT_VideoFragment();
                break;
            case 1:
                fragment = new LBRT_ScreenshotFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return FRAGMENT_COUNT;
    }
}
