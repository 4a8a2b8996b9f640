/*
 * On a "closeFloatingView" broadcast, removes the recorder overlay from the running
 * LBRT_RecordService's window manager and stops that service. Any other action only collapses
 * system dialogs below API 33.
 */
package com.brasalin.screenrecorderforgame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

public class LBRT_CloseFloatingViewBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        if (intent.getAction().equals("closeFloatingView")) {
            // The service is reached through its static accessor, so this path needs the service
            // to be running.
            LBRT_RecordService recordService = LBRT_RecordService.getRecordService();

            // removing recorder view from window manager and closing self and service
            recordService.getWindowManagerRecorder().removeView(recordService.getRecorderView());
            recordService.stopSelf();
        }
    }
}
