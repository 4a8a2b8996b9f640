/*
 * Shows a full-screen drawing pad as an overlay above other apps and hides the recorder control
 * while the pad is up. The constructor does all setup in one pass. It picks the overlay window
 * type for the running Android version, attaches the inflated layout, finds and sizes the
 * controls, and registers this object as the listener for clicks, strokes and the size bar. After
 * that, the click, draw and seek-bar callbacks all change the brush settings taken from the
 * DrawingView. Closing the pad removes the overlay and shows the recorder control again.
 */
package com.brasalin.screenrecorderforgame.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.flask.colorpicker.ColorPickerView;
import com.brasalin.screenrecorderforgame.R;
import com.brasalin.screenrecorderforgame.activity.LBRT_BaseActivity;
import com.raed.drawingview.DrawingView;
import com.raed.drawingview.brushes.BrushSettings;

public class LBRT_FloatingBrushView implements View.OnClickListener, DrawingView.OnDrawListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Kept so the close button can remove the overlay from the same window manager it was added
     * to; set to null once the pad closes.
     */
    private WindowManager windowManagerBrushView;
    private View drawingViewHolder;
    /**
     * Recorder control passed in by the caller; hidden while the pad is up and made visible again
     * on close.
     */
    private View recorderView;
    private Button btnClosePad, btnHide, btnClear, btnPen, btnEraser, btnPenColor, btnClosePicker, btnConfirmColor, btnUndo, btnRedo;
    private LinearLayout llColorPickerHolder, llDrawingViewOptions;
    private SeekBar sbSize;
    /**
     * Obtained from drawingView in the constructor; the pen, eraser, color and size handlers all
     * write to it.
     */
    private BrushSettings brushSettings;
    private DrawingView drawingView;
    private ColorPickerView colorPickerView;

    public LBRT_FloatingBrushView(Context context, View recorderView) {
        this.recorderView = recorderView;
        // From Android 8.0 (API 26), windows drawn over other apps must use
        // TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE. The choice goes into a static
        // field on LBRT_BaseActivity, which the preview overlays also write.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LBRT_BaseActivity.WINDOW_MANAGER_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window fills the screen but never takes input focus, so key events keep going to the
        // app underneath while touches on the pad still reach it.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LBRT_BaseActivity.WINDOW_MANAGER_TYPE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        windowManagerBrushView = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent because the window manager becomes its container, and the window
        // layout parameters above set its size.
        drawingViewHolder = LayoutInflater.from(context).inflate(R.layout.lbrt_floating_drawing_view, null);
        windowManagerBrushView.addView(drawingViewHolder, layoutParams);
        setWindowManagerBrushView(windowManagerBrushView);
        setDrawingViewHolder(drawingViewHolder);
        drawingView = drawingViewHolder.findViewById(R.id.drawing_view);
        // Turns on the history that the undo and redo buttons and the
        // isUndoStackEmpty/isRedoStackEmpty checks depend on.
        drawingView.setUndoAndRedoEnable(true);
        btnClosePad = drawingViewHolder.findViewById(R.id.btn_close_pad);
        btnHide = drawingViewHolder.findViewById(R.id.btn_hide);
        btnClear = drawingViewHolder.findViewById(R.id.btn_clear);
        btnPen = drawingViewHolder.findViewById(R.id.btn_pen);
        btnEraser = drawingViewHolder.findViewById(R.id.btn_eraser);
        btnPenColor = drawingViewHolder.findViewById(R.id.btn_pen_color);
        btnClosePicker = drawingViewHolder.findViewById(R.id.btn_close_picker);
        btnConfirmColor = drawingViewHolder.findViewById(R.id.btn_confirm_color);
        btnUndo = drawingViewHolder.findViewById(R.id.btn_undo);
        btnRedo = drawingViewHolder.findViewById(R.id.btn_redo);
        llColorPickerHolder = drawingViewHolder.findViewById(R.id.ll_color_picker_holder);
        llDrawingViewOptions = drawingViewHolder.findViewById(R.id.ll_drawing_view_options);
        colorPickerView = drawingViewHolder.findViewById(R.id.color_picker_view);
        sbSize = drawingViewHolder.findViewById(R.id.sb_size);
        // Fixed sizes are applied through LBRT_BaseActivity.setLayoutOfView; buttons of the same
        // shape share the same pair of numbers.
        LBRT_BaseActivity.setLayoutOfView(context, btnClosePicker, 260, 115);
        LBRT_BaseActivity.setLayoutOfView(context, btnConfirmColor, 260, 115);
        LBRT_BaseActivity.setLayoutOfView(context, btnClosePad, 77, 77);
        LBRT_BaseActivity.setLayoutOfView(context, btnHide, 77, 77);
        LBRT_BaseActivity.setLayoutOfView(context, btnClear, 132, 175);
        LBRT_BaseActivity.setLayoutOfView(context, btnPen, 132, 175);
        LBRT_BaseActivity.setLayoutOfView(context, btnEraser, 132, 175);
        LBRT_BaseActivity.setLayoutOfView(context, btnPenColor, 132, 175);
        LBRT_BaseActivity.setLayoutOfView(context, btnUndo, 132, 175);
        LBRT_BaseActivity.setLayoutOfView(context, btnRedo, 132, 175);
        // Hidden so it does not sit on top of the pad; the btn_close_pad branch of onClick makes
        // it visible again.
        recorderView.setVisibility(View.GONE);
        brushSettings = drawingView.getBrushSettings();
        // brush index 0 is the pen
        brushSettings.setSelectedBrush(0);
        // A starting size of 0.2 is what the seek bar gives at progress 2 under the divide-by-ten
        // mapping in onProgressChanged.
        brushSettings.setSelectedBrushSize(0.2f);
        // Default ink color, an ARGB int with full alpha, used until the user confirms a color in
        // the picker.
        brushSettings.setColor(0xffff0000);
        btnClosePad.setOnClickListener(this);
        btnClear.setOnClickListener(this);
        btnPen.setOnClickListener(this);
        btnEraser.setOnClickListener(this);
        btnPenColor.setOnClickListener(this);
        btnClosePicker.setOnClickListener(this);
        btnConfirmColor.setOnClickListener(this);
        btnUndo.setOnClickListener(this);
        btnRedo.setOnClickListener(this);
        btnHide.setOnClickListener(this);
        // Stroke callbacks drive the undo/redo button states in onDraw.
        drawingView.setOnDrawListener(this);
        sbSize.setOnSeekBarChangeListener(this);
    }

    /**
     * These accessors expose the overlay's window manager and root view; after btn_close_pad the
     * window manager reads as null.
     */
    public WindowManager getWindowManagerBrushView() {
        return windowManagerBrushView;
    }

    public void setWindowManagerBrushView(WindowManager windowManagerBrushView) {
        this.windowManagerBrushView = windowManagerBrushView;
    }

    public View getDrawingViewHolder() {
        return drawingViewHolder;
    }

    public void setDrawingViewHolder(View drawingViewHolder) {
        this.drawingViewHolder = drawingViewHolder;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every control registered in the constructor is
        // routed here.
        switch (v.getId()) {
            // Restores the recorder control, detaches the overlay and drops the window manager
            // reference. Nothing in this class adds the view back, so showing the pad again takes
            // a new instance.
            case R.id.btn_close_pad: {
                recorderView.setVisibility(View.VISIBLE);
                windowManagerBrushView.removeView(drawingViewHolder);
                windowManagerBrushView = null;
                setWindowManagerBrushView(null);
            }
            break;
            case R.id.btn_clear: {
                drawingView.clear();
            }
            break;
            case R.id.btn_pen: {
                brushSettings.setSelectedBrush(0);
            }
            break;
            case R.id.btn_eraser: {
                // brush index 4 is the eraser
                brushSettings.setSelectedBrush(4);
            }
            break;
            case R.id.btn_pen_color: {
                // The color picker and the drawing options take turns: each branch that shows one
                // hides the other.
                llColorPickerHolder.setVisibility(View.VISIBLE);
                llDrawingViewOptions.setVisibility(View.GONE);
            }
            break;
            case R.id.btn_close_picker: {
                // Closing without confirming leaves the brush color as it was.
                llColorPickerHolder.setVisibility(View.GONE);
                llDrawingViewOptions.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btn_confirm_color: {
                // The color is applied before the picker is hidden; only this button copies the
                // picker's selection into the brush.
                brushSettings.setColor(colorPickerView.getSelectedColor());
                llColorPickerHolder.setVisibility(View.GONE);
                llDrawingViewOptions.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.btn_undo: {
                drawingView.undo();
                // Both button states are re-read from the DrawingView after each step. For
                // example, undoing the only stroke empties the undo stack and fills the redo
                // stack, so undo turns off and redo turns on.
                btnUndo.setEnabled(!drawingView.isUndoStackEmpty());
                btnRedo.setEnabled(!drawingView.isRedoStackEmpty());
            }
            break;
            case R.id.btn_redo: {
                drawingView.redo();
                btnUndo.setEnabled(!drawingView.isUndoStackEmpty());
                btnRedo.setEnabled(!drawingView.isRedoStackEmpty());
            }
            break;
            case R.id.btn_hide: {
                // Toggles only the options bar; the button background switches to unhide while the
                // bar is gone and back to hide when it shows.
                if (llDrawingViewOptions.getVisibility() == View.VISIBLE) {
                    llDrawingViewOptions.setVisibility(View.GONE);
                    btnHide.setBackgroundResource(R.drawable.unhide);
                } else {
                    llDrawingViewOptions.setVisibility(View.VISIBLE);
                    btnHide.setBackgroundResource(R.drawable.hide);
                }
            }
        }
    }


    @Override
    public void onDraw() {
        // A new stroke leaves something to undo, and this handler also turns redo off after it.
        btnUndo.setEnabled(true);
        btnRedo.setEnabled(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps the bar's integer progress to a brush size by dividing by ten, so progress 5 gives
        // 0.5. fromUser is not checked, so changes made from code also resize the brush, and the
        // size follows the thumb while it moves.
        brushSettings.setSelectedBrushSize(progress / 10F);
    }

    /**
     * Nothing happens at the start or end of a drag because onProgressChanged already applies each
     * value.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
