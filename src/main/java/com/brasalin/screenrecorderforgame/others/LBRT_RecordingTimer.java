/*
 * A TimerTask that adds one second per run to the recording clock kept in static fields of
 * LBRT_RecordService and writes it as mm:ss onto two buttons. The constructor caches both buttons
 * from the service instance, so the service must exist and have built them before this task is
 * created. Each text update is posted to its button so it runs on that view's UI thread rather
 * than the timer thread.
 */
package com.brasalin.screenrecorderforgame.others;

import android.widget.Button;

import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

import java.util.TimerTask;

public class LBRT_RecordingTimer extends TimerTask {

    private Button btnViewToggle;
    private Button btnViewToggleclose;

    public LBRT_RecordingTimer() {
        btnViewToggle = LBRT_RecordService.getRecordService().getBtnViewToggle();
        btnViewToggleclose = LBRT_RecordService.getRecordService().getBtnViewToggleclose();
    }

    @Override
    public void run() {
        // The increment happens before formatting, so the first run shows 00:01; at 60 neither
        // formatting block matches and the rollover block below writes the new minute instead.
        LBRT_RecordService.seconds++;

        // for single digit seconds
        if (LBRT_RecordService.seconds >= 0 && LBRT_RecordService.seconds <= 9) {
            if (LBRT_RecordService.minutes >= 0 && LBRT_RecordService.minutes <= 9) {
                // The posted lambdas read the static fields when they run, not when posted, so the
                // text shows whatever the clock holds at that moment.
                btnViewToggle.post(() -> btnViewToggle.setText("0" + LBRT_RecordService.minutes + ":0" + LBRT_RecordService.seconds));
                btnViewToggleclose.post(() -> btnViewToggleclose.setText("0" + LBRT_RecordService.minutes + ":0" + LBRT_RecordService.seconds));
            } else {
                btnViewToggleclose.post(() -> btnViewToggleclose.setText(LBRT_RecordService.minutes + ":0" + LBRT_RecordService.seconds));
                btnViewToggle.post(() -> btnViewToggle.setText(LBRT_RecordService.minutes + ":0" + LBRT_RecordService.seconds));
            }
        }

        // for double digit seconds
        if (LBRT_RecordService.seconds > 9 && LBRT_RecordService.seconds < 60) {
            if (LBRT_RecordService.minutes >= 0 && LBRT_RecordService.minutes <= 9) {
                btnViewToggle.post(() -> btnViewToggle.setText("0" + LBRT_RecordService.minutes + ":" + LBRT_RecordService.seconds));
                btnViewToggleclose.post(() -> btnViewToggleclose.setText("0" + LBRT_RecordService.minutes + ":" + LBRT_RecordService.seconds));
            } else {
                btnViewToggle.post(() -> btnViewToggle.setText(LBRT_RecordService.minutes + ":" + LBRT_RecordService.seconds));
                btnViewToggleclose.post(() -> btnViewToggleclose.setText(LBRT_RecordService.minutes + ":" + LBRT_RecordService.seconds));
            }
        }

        //execute when reaches one minute
        if (LBRT_RecordService.seconds == 60) {
            // Example: at 09:59 the next run makes seconds 60, so minutes becomes 10, seconds
            // returns to 0, and the else branch shows 10:00 on both buttons.
            LBRT_RecordService.minutes++;
            LBRT_RecordService.seconds = 0;

            // Minutes below 10 get a leading zero; from 100 minutes on the minute part simply
            // grows to three digits.
            if (LBRT_RecordService.minutes >= 0 && LBRT_RecordService.minutes <= 9) {
                btnViewToggle.post(() -> btnViewToggle.setText("0" + LBRT_RecordService.minutes + ":00"));
                btnViewToggleclose.post(() -> btnViewToggleclose.setText("0" + LBRT_RecordService.minutes + ":00"));
            } else {
                btnViewToggle.post(() -> btnViewToggle.setText(LBRT_RecordService.minutes + ":00"));
                btnViewToggleclose.post(() -> btnViewToggleclose.setText(LBRT_RecordService.minutes + ":00"));
            }
        }
    }
}
