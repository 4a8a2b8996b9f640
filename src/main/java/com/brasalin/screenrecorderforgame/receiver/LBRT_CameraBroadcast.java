/*
 * Shows a floating camera preview as an overlay window when broadcast. It records the screen size
 * in Help, picks the overlay window type by API level, inflates the camera layout and adds it at
 * the top-left corner. Dragging the preview moves the window, dragging the resize button grows or
 * shrinks the square preview within limits, and the buttons switch cameras or close it. Both touch
 * listeners share the initialTouchX field, and each resets it on ACTION_DOWN before using it.
 */
package com.brasalin.screenrecorderforgame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.cameraview.CameraView;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.Utils.Help;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;

public class LBRT_CameraBroadcast extends BroadcastReceiver {
    /**
     * Raw screen coordinates of the last touch reference point, written by both the resize and the
     * drag listener.
     */
    private float initialTouchX;
    private float initialTouchY;

    private int x;
    private int y;
    /**
     * Window offset captured on ACTION_DOWN of a drag, so each move is computed from the drag
     * start.
     */
    private int initialX;
    private int initialY;
    private int lastAction;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Collapses system dialogs such as the notification shade before the overlay appears; this
        // is only sent below API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        Help.height = context.getResources().getDisplayMetrics().heightPixels;
        Help.width = context.getResources().getDisplayMetrics().widthPixels;

        // getting a LayoutInflater
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflating the view with the custom layout we created
        View mView = inflater.inflate(R.layout.lbrt_floating_camera, null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays over other apps;
            // older releases use TYPE_SYSTEM_ALERT. The choice is stored in a static field on
            // LBRT_BaseActivity.
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // set the layout parameters of the window
        WindowManager.LayoutParams recorderLayoutParams = new WindowManager.LayoutParams(
                // Shrink the window to wrap the content rather
                // than filling the screen
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                // Display it on top of other application windows
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                // Don't let it grab the input focus
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                // Make the underlying application window visible
                // through any transparent parts
                PixelFormat.TRANSLUCENT);


        // Gravity TOP|LEFT makes x and y absolute offsets from the top-left corner, which the drag
        // and resize math below relies on.
        recorderLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        recorderLayoutParams.x = 0;
        recorderLayoutParams.y = 0;

        CameraView cameraView = mView.findViewById(R.id.camera_view);
        Help.setSize(cameraView, 300, 300, false);

        Button btn_close = mView.findViewById(R.id.btn_close);
        Button btn_resize = mView.findViewById(R.id.btn_resize);
        Button btn_switch = mView.findViewById(R.id.btn_switch);


        // getting windows services and adding the floating view to it
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The view is attached before the listeners run, since updateViewLayout and removeView in
        // them need mView to be in this window manager.
        windowManager.addView(mView, recorderLayoutParams);

        btn_switch.setOnClickListener(view -> cameraView.switchCamera());

        // The camera started below is stopped with its window, so the device is let go.
        btn_close.setOnClickListener(view -> {
            cameraView.stop();
            // The camera is stopped before the window is removed.
            windowManager.removeView(mView);
        });

        btn_resize.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only X is used by the move step; the preview stays square because width
                        // and height are set together.
                        initialTouchX = motionEvent.getRawX();
                        initialTouchY = motionEvent.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // resize the camera square while it stays between a quarter and three quarters of the screen width
                        int newSize=cameraView.getWidth()+(int) (motionEvent.getRawX() - initialTouchX);
                        // The reference is reset on every move, so each event adds only the
                        // distance since the last event to the current width.
                        initialTouchX = motionEvent.getRawX();
                        int newRight=recorderLayoutParams.x+newSize;
                        // Example with a 1080 px wide screen and window x 100: a new size is
                        // applied only if it is between 271 and 809 and 100 plus it is at most
                        // 1080, so the limit is 809 here.
                        if(newRight<=context.getResources().getDisplayMetrics().widthPixels && newSize>context.getResources().getDisplayMetrics().widthPixels/4 && newSize<((context.getResources().getDisplayMetrics().widthPixels/4+context.getResources().getDisplayMetrics().widthPixels/2))){
                            cameraView.getLayoutParams().width = newSize;
                            cameraView.getLayoutParams().height = newSize;
                            // The layout params object is unchanged; updating the window makes it
                            // re-measure around the resized preview.
                            windowManager.updateViewLayout(mView, recorderLayoutParams);
                        }
                        return false;
                }
                return false;
            }
        });

        /**
         * Listener that is called when the user touches the view.
         * Dragging moves the floating camera window.
         */
        cameraView.setOnTouchListener((v, event) -> {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    initialX = recorderLayoutParams.x;
                    initialY = recorderLayoutParams.y;
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    lastAction = event.getAction();
                    return true;
                case MotionEvent.ACTION_UP:
                    lastAction = event.getAction();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The offset is the drag start position plus the total finger movement, e.g.
                    // window x 100 with a press at raw X 500 moved to 560 gives x 160.
                    recorderLayoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                    recorderLayoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                    windowManager.updateViewLayout(mView, recorderLayoutParams);
                    lastAction = event.getAction();
                    return true;
            }
            return false;
        });
        // The camera starts only after the window and all listeners are in place; the close button
        // is what stops it.
        cameraView.start();
    }
}
