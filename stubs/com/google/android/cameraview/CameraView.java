// Stand-in for the com.google.android.cameraview library (not served by any registry here):
// a plain view that fills itself with one placeholder colour per facing instead of a camera
// preview.
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class CameraView extends View {

    private static final int BACK_COLOR = Color.DKGRAY;
    private static final int FRONT_COLOR = Color.GRAY;

    private boolean facingFront;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** There is no device to open; the placeholder is simply redrawn. */
    public void start() {
        invalidate();
    }

    /** There is no device to release; the placeholder stays as drawn. */
    public void stop() {
    }

    /** Toggles between back and front facing; the fill colour changes with it. */
    public void switchCamera() {
        facingFront = !facingFront;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(facingFront ? FRONT_COLOR : BACK_COLOR);
    }
}
