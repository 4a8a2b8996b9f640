/*
 * Toggles a LinearLayout between visible and gone on each confirmed single tap, and after every
 * tap schedules the layout to be hidden again five seconds later.
 */
package com.brasalin.screenrecorderforgame.others;

import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class LBRT_RecorderViewGestureTap extends GestureDetector.SimpleOnGestureListener {

    private LinearLayout linearLayout;
    private static int DELAY = 5000;

    public LBRT_RecorderViewGestureTap(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (linearLayout.getVisibility() == View.GONE) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.GONE);
        }
        // Each tap posts its own hide, and an earlier pending hide is not cancelled, so a later
        // tap can be undone sooner than five seconds.
        new Handler().postDelayed(() -> linearLayout.setVisibility(View.GONE), DELAY);
        return true;
    }
}
