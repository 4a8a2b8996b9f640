// Stand-in for the com.flask.colorpicker library (not served by any registry here): a small
// working colour picker that draws a horizontal hue strip and picks the colour under the finger.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    private final Paint stripPaint = new Paint();
    // Opaque white until the user touches the strip.
    private int selectedColor = 0xffffffff;

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Full saturation and value: hue is linear in RGB between these six steps.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] {i * 60f, 1f, 1f});
        }
        stripPaint.setShader(new LinearGradient(0, 0, w, 0, colors, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), stripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if ((action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)
                || getWidth() == 0) {
            return true;
        }
        float hue = 360f * event.getX() / getWidth();
        hue = Math.max(0f, Math.min(360f, hue));
        selectedColor = Color.HSVToColor(new float[] {hue, 1f, 1f});
        invalidate();
        return true;
    }
}
