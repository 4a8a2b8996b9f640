/*
 * Exercises the record service's floating windows under Robolectric with native graphics, so views
 * draw real pixels into bitmaps. Each test starts the service with overlay permission granted,
 * takes its recorder view and opens the panel with a tap on the toggle; windows the service adds
 * are read back from the shadow WindowManager. touch replays a down, any moves and an up from a
 * flat list of coordinates, and pixel renders a view to read one colour. Together they check the
 * camera bubble's drag, switch, close and bounded resize, and the pad's strokes, colours, size,
 * eraser, clear and undo and redo by their effect on screen.
 */
package com.brasalin.screenrecorderforgame;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.brasalin.screenrecorderforgame.service.LBRT_RecordService;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Jobs 11 and 12: the recorder overlay's camera bubble and drawing pad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayToolsTest {
    private LBRT_RecordService service;
    private View recorder;
    private WindowManager wm;

    @Before
    public void startServiceAndOpenPanel() {
        // Overlay permission is granted before the service is created, so its window code runs
        // with drawing over other apps allowed.
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(LBRT_RecordService.class).create().get();
        // The recorder view is the first window; later checks compare the window list against it.
        recorder = service.getRecorderView();
        wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        idle();
        // The toggle is tapped as a raw down and up at one point rather than with performClick;
        // the idle after it lets the panel open.
        View toggle = recorder.findViewById(R.id.btn_view_toggle);
        toggle.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
        toggle.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 5, 5));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Zero times and no meta state; only action and position matter to the views under test.
     */
    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /**
     * Every view the service has added to the window manager and not yet removed, in the order
     * added.
     */
    private List<View> views() {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * xy holds x,y pairs: the first pair is the down, each later pair a move, and the last pair is
     * sent again as the up.
     */
    private static void touch(View v, float... xy) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
        }
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
    }

    /**
     * The camera bubble is the window that holds camera_view, or null when none is open.
     */
    private View bubble() {
        for (View v : views()) if (v.findViewById(R.id.camera_view) != null) return v;
        return null;
    }

    /**
     * Renders the view into a fresh ARGB bitmap of its own size and reads one pixel; 0 is fully
     * transparent, meaning nothing is drawn there.
     */
    private static int pixel(View v, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    @Test
    public void cameraButtonAddsBubbleThatDragsSwitchesAndCloses() {
        // The camera button adds a second window, the bubble.
        recorder.findViewById(R.id.btn_camera).performClick();
        idle();
        View bubble = bubble();
        assertEquals(2, views().size());
        View camera = bubble.findViewById(R.id.camera_view);
        // Down at (10,10), then moves to (25,30) and (40,60): the bubble's window ends at x 30 and
        // y 50, the finger's offset from its down point, 40−10 and 60−10.
        touch(camera, 10, 10, 25, 30, 40, 60);
        idle();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) bubble.getLayoutParams();
        assertEquals(30, lp.x);
        assertEquals(50, lp.y);

        // Switch changes what the camera view draws and a second switch restores it, so the button
        // toggles between two states.
        int before = pixel(camera, 5, 5);
        bubble.findViewById(R.id.btn_switch).performClick();
        assertNotEquals(before, pixel(camera, 5, 5));
        bubble.findViewById(R.id.btn_switch).performClick();
        assertEquals(before, pixel(camera, 5, 5));

        // Close removes the bubble window and leaves the recorder alone.
        bubble.findViewById(R.id.btn_close).performClick();
        assertEquals(List.of(recorder), views());
    }

    @Test
    public void notificationCameraResizesOnlyWithinBounds() throws Exception {
        // 320 px wide screen: the side must stay above 80, below 240 and end within the screen.
        Notification n = shadowOf(service).getLastForegroundNotification();
        // The foreground notification's third action is Camera; sending its pending intent opens
        // the bubble with an 88 px square.
        assertEquals("Camera", n.actions[2].title.toString());
        n.actions[2].actionIntent.send();
        idle();
        View bubble = bubble();
        View camera = bubble.findViewById(R.id.camera_view);
        View handle = bubble.findViewById(R.id.btn_resize);
        assertEquals(88, camera.getWidth());
        // {handle move, side after it}: grows, too wide is ignored, too narrow is ignored, grows.
        int[][] moves = {{30, 118}, {200, 118}, {-40, 118}, {100, 218}};
        for (int[] move : moves) {
            touch(handle, 100, 100, 100 + move[0], 100);
            idle();
            assertEquals(move[1], camera.getWidth());
            assertEquals(move[1], camera.getHeight());
        }
        // Moved to x 100, the square may not pass the right edge at 320.
        touch(camera, 0, 0, 100, 0);
        // With the camera dragged 100 px right, +10 would give 228 and an edge at 100+228=328,
        // past 320, so 218 stays; −20 then gives 198, which fits.
        touch(handle, 100, 100, 110, 100);
        idle();
        assertEquals(218, camera.getWidth());
        touch(handle, 100, 100, 80, 100);
        idle();
        assertEquals(198, camera.getWidth());
    }

    private View openPad() {
        // The brush button adds the pad window; the pad is the window that holds drawing_view.
        recorder.findViewById(R.id.btn_brush_toggle).performClick();
        idle();
        for (View v : views()) if (v.findViewById(R.id.drawing_view) != null) return v;
        return null;
    }

    // A horizontal stroke at y 300 across the pad, below its tool bar.
    private static void stroke(View pad) {
        // Runs from x 20 to 200 along y 300, passing x 100 where at samples.
        touch(pad, 20, 300, 110, 300, 200, 300);
    }

    /**
     * The drawing view's pixel at x 100, dy pixels below the stroke line.
     */
    private static int at(View pad, int dy) {
        return pixel(pad.findViewById(R.id.drawing_view), 100, 300 + dy);
    }

    @Test
    public void brushButtonLaysPadThatDrawsAndClosesBackToOverlay() {
        View pad = openPad();
        // While the pad is open the recorder is hidden and the pad is the second window.
        assertEquals(View.GONE, recorder.getVisibility());
        assertEquals(List.of(recorder, pad), views());
        // Blank before drawing and red after one stroke, so the pen starts out red.
        assertEquals(0, at(pad, 0));
        stroke(pad);
        assertEquals(Color.RED, at(pad, 0));
        // Closing the pad removes its window and shows the recorder again.
        pad.findViewById(R.id.btn_close_pad).performClick();
        assertEquals(View.VISIBLE, recorder.getVisibility());
        assertEquals(List.of(recorder), views());
    }

    @Test
    public void colourPickerConfirmAppliesCloseCancelsAndHideTogglesToolBar() {
        View pad = openPad();
        View picker = pad.findViewById(R.id.ll_color_picker_holder);
        View options = pad.findViewById(R.id.ll_drawing_view_options);
        ColorPickerView colours = pad.findViewById(R.id.color_picker_view);
        // The pen colour button swaps the options bar for the picker.
        pad.findViewById(R.id.btn_pen_color).performClick();
        idle();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, options.getVisibility());
        // A touch a third of the way across the picker's top picks a colour other than red, and
        // once confirmed the next stroke draws in it.
        touch(colours, colours.getWidth() / 3f, 5);
        int chosen = colours.getSelectedColor();
        pad.findViewById(R.id.btn_confirm_color).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());
        stroke(pad);
        assertNotEquals(Color.RED, chosen);
        assertEquals(chosen, at(pad, 0));

        pad.findViewById(R.id.btn_pen_color).performClick();
        idle();
        // A colour picked at the far edge and then dismissed with close is not applied: after
        // clear, a new stroke still draws the confirmed colour.
        touch(colours, colours.getWidth() - 1, 5);
        pad.findViewById(R.id.btn_close_picker).performClick();
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());
        pad.findViewById(R.id.btn_clear).performClick();
        stroke(pad);
        assertEquals(chosen, at(pad, 0));

        // Hide toggles the options bar on each click.
        pad.findViewById(R.id.btn_hide).performClick();
        assertEquals(View.GONE, options.getVisibility());
        pad.findViewById(R.id.btn_hide).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    @Test
    public void sizeBarSetsWidthEraserErasesPenDrawsAgainClearEmpties() {
        View pad = openPad();
        stroke(pad);
        // The starting stroke is thin enough that 30 px below the line stays blank; size progress
        // 10 makes the stroke reach that far.
        assertEquals(0, at(pad, 30));
        ((SeekBar) pad.findViewById(R.id.sb_size)).setProgress(10);
        stroke(pad);
        assertEquals(Color.RED, at(pad, 30));
        // The eraser stroke clears both the thin and the wide red lines under it; switching back
        // to the pen draws red at the wide size again.
        pad.findViewById(R.id.btn_eraser).performClick();
        stroke(pad);
        assertEquals(0, at(pad, 0));
        assertEquals(0, at(pad, 30));
        pad.findViewById(R.id.btn_pen).performClick();
        stroke(pad);
        assertEquals(Color.RED, at(pad, 30));
        // Clear wipes everything drawn.
        pad.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, at(pad, 0));
    }

    @Test
    public void undoRedoFollowTheirStacks() {
        View pad = openPad();
        View undo = pad.findViewById(R.id.btn_undo);
        View redo = pad.findViewById(R.id.btn_redo);
        // Both buttons start disabled because nothing has been drawn or undone yet.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        stroke(pad);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // Undo removes the stroke and enables redo; redo puts it back and disables itself.
        undo.performClick();
        assertEquals(0, at(pad, 0));
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertEquals(Color.RED, at(pad, 0));
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        // A new stroke after an undo leaves nothing to redo, so redo is disabled again.
        undo.performClick();
        stroke(pad);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }
}
