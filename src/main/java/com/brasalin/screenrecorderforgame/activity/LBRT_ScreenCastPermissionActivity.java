/*
 * Asks for the system's screen-capture consent as soon as it is created. When consent is granted,
 * it stores the result code and data in the inherited EXTRA_RESULT_CODE and EXTRA_DATA. It then
 * replays the action held in the "screenCastType" extra on the running LBRT_RecordService: a
 * record button click for TYPE_RECORDING, or the screenshot PendingIntent for TYPE_SCREENSHOT.
 */
package com.brasalin.screenrecorderforgame.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;

public class LBRT_ScreenCastPermissionActivity extends LBRT_BaseActivity {

    private static final String TAG = "ScreenCastPermissionAct";
    private static final int PERMISSION_CODE_SCREEN_CAST = 1;
    private MediaProjectionManager mProjectionManager;
    /**
     * Defaults to -1 when the extra is absent, which matches neither type, so nothing is replayed
     * after consent.
     */
    private int castType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        castType = getIntent().getIntExtra("screenCastType",-1);
        mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        // createScreenCaptureIntent opens the system consent dialog; its answer comes back through
        // onActivityResult under PERMISSION_CODE_SCREEN_CAST.
        Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, PERMISSION_CODE_SCREEN_CAST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG1", "onActivityResult: "+ resultCode +" "+ requestCode);
        if (requestCode != PERMISSION_CODE_SCREEN_CAST) {
            Log.i(TAG, "Unknown request code: " + requestCode);
            finish();
        }
        if (resultCode == RESULT_OK ) {
            // Stored before the replay below, so the projection result is already in place when
            // the record or screenshot action runs.
            EXTRA_RESULT_CODE =  resultCode;
            EXTRA_DATA = data;

            /* The user has granted screen capture, so the pending record/screenshot
            * action is performed now with the stored projection result*/
            if (castType == TYPE_RECORDING){
                // Sends a programmatic click to the service's own record button, so recording
                // starts through the same handler as a manual tap.
                LBRT_RecordService.getRecordService().getBtnRecord().performClick();
                finish();
            }else if(castType == TYPE_SCREENSHOT){
                try {
                    LBRT_RecordService.getRecordService().getScreenshotPendingIntent().send();
                    finish();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Any result other than RESULT_OK, such as the user dismissing the consent dialog,
            // ends here with a toast.
            Toast.makeText(this, "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
