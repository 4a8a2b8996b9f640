package com.brasalin.screenrecorderforgame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

/**
 * Starts the record service when the main screen sends the "restarter" broadcast. From O on it
 * must be started as a foreground service, which calls startForeground in onCreate.
 */
public class LBRT_ServiceRestarterBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (LBRT_BaseActivity.ACTION_RESTARTER_SERVICE.equals(intent.getAction())) {
            Intent serviceIntent = new Intent(context, LBRT_RecordService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
