// Stand-in for the com.raed.drawingview library (not served by any registry here): holds the
// brush index, size (0..1) and colour that DrawingView reads when it starts a stroke.
package com.raed.drawingview.brushes;

public class BrushSettings {

    private int selectedBrush;
    private float selectedBrushSize = 0.2f;
    private int color = 0xff000000;

    public void setSelectedBrush(int brush) {
        selectedBrush = brush;
    }

    public int getSelectedBrush() {
        return selectedBrush;
    }

    public void setSelectedBrushSize(float size) {
        selectedBrushSize = size;
    }

    public float getSelectedBrushSize() {
        return selectedBrushSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
