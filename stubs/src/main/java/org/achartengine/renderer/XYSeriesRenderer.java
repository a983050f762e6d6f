/*
 * Stand-in for org.achartengine.renderer.XYSeriesRenderer of the AChartEngine chart library,
 * which no registry here serves: how one series is drawn (colour, line width, fill below the
 * line, point style). It holds the settings; GraphicalView reads them.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

    private int color = Color.BLUE;
    private float lineWidth = 1;
    private boolean fillBelowLine;
    private int fillBelowLineColor = Color.TRANSPARENT;
    private PointStyle pointStyle = PointStyle.POINT;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillBelowLine(boolean fillBelowLine) {
        this.fillBelowLine = fillBelowLine;
    }

    public boolean isFillBelowLine() {
        return fillBelowLine;
    }

    public void setFillBelowLineColor(int fillBelowLineColor) {
        this.fillBelowLineColor = fillBelowLineColor;
    }

    public int getFillBelowLineColor() {
        return fillBelowLineColor;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }
}
