// Stand-in for the com.raed.drawingview library (not served by any registry here): a small
// working drawing view that keeps finished strokes as paths, with an eraser and undo/redo.
package com.raed.drawingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raed.drawingview.brushes.BrushSettings;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class DrawingView extends View {

    public interface OnDrawListener {
        void onDraw();
    }

    private static final int ERASER = 4;

    private final BrushSettings brushSettings = new BrushSettings();
    private final List<Stroke> strokes = new ArrayList<>();
    private final Deque<Stroke> undoStack = new ArrayDeque<>();
    private final Deque<Stroke> redoStack = new ArrayDeque<>();
    private boolean undoAndRedoEnabled;
    private OnDrawListener onDrawListener;
    private Stroke current;
    private float downX;
    private float downY;
    private boolean moved;

    public DrawingView(Context context) {
        super(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUndoAndRedoEnable(boolean enabled) {
        undoAndRedoEnabled = enabled;
        if (!enabled) {
            undoStack.clear();
            redoStack.clear();
        }
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setOnDrawListener(OnDrawListener listener) {
        onDrawListener = listener;
    }

    /** Removes every stroke; not undoable, so both stacks are emptied too. */
    public void clear() {
        strokes.clear();
        undoStack.clear();
        redoStack.clear();
        invalidate();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        Stroke stroke = undoStack.pop();
        strokes.remove(stroke);
        redoStack.push(stroke);
        invalidate();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        Stroke stroke = redoStack.pop();
        strokes.add(stroke);
        undoStack.push(stroke);
        invalidate();
    }

    public boolean isUndoStackEmpty() {
        return undoStack.isEmpty();
    }

    public boolean isRedoStackEmpty() {
        return redoStack.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                downX = x;
                downY = y;
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                current.path.lineTo(x, y);
                moved |= x != downX || y != downY;
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return false;
                }
                if (moved || x != downX || y != downY) {
                    current.path.lineTo(x, y);
                } else {
                    // A tap leaves a filled dot as wide as the brush.
                    current.path.reset();
                    current.path.addCircle(x, y, current.paint.getStrokeWidth() / 2,
                            Path.Direction.CW);
                    current.paint.setStyle(Paint.Style.FILL);
                }
                finishStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
                current = null;
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void finishStroke() {
        strokes.add(current);
        if (undoAndRedoEnabled) {
            undoStack.push(current);
        }
        redoStack.clear();
        current = null;
        if (onDrawListener != null) {
            onDrawListener.onDraw();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        float size = Math.max(0f, Math.min(1f, brushSettings.getSelectedBrushSize()));
        // Size 0..1 maps to 2..80 px.
        paint.setStrokeWidth(2 + size * 78);
        if (brushSettings.getSelectedBrush() == ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(brushSettings.getColor());
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes go on their own layer so the eraser clears only strokes, not the background.
        int saveCount = canvas.saveLayer(null, null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (current != null) {
            canvas.drawPath(current.path, current.paint);
        }
        canvas.restoreToCount(saveCount);
    }

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }
}
