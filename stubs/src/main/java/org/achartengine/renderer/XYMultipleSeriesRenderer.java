/*
 * Stand-in for org.achartengine.renderer.XYMultipleSeriesRenderer of the AChartEngine chart
 * library, which no registry here serves: how a chart is drawn, with one XYSeriesRenderer per
 * series. It holds the settings the app makes; GraphicalView reads those it draws with (labels,
 * grid, margins, colours, bar spacing, Y title). Zoom, pan and scroll settings are held only,
 * since GraphicalView draws a still chart.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    public enum Orientation {
        HORIZONTAL
    }

    private final int scaleNumber;
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private Orientation orientation = Orientation.HORIZONTAL;
    private int xLabels = 5;
    private int yLabels = 5;
    private double barSpacing;
    private float labelsTextSize = 10;
    private float axisTitleTextSize = 12;
    private int labelsColor = Color.LTGRAY;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private String yTitle = "";
    private boolean showGrid;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private boolean showLegend = true;
    private int[] margins = {20, 30, 10, 20};
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor;
    private boolean zoomButtonsVisible;
    private boolean[] zoomEnabled = {true, true};
    private boolean[] panEnabled = {true, true};
    private double[] zoomLimits;
    private double[] panLimits;
    private float zoomRate = 1.5f;
    private boolean inScroll;

    /**
     * scaleNumber is the number of Y scales; GraphicalView draws every series on one.
     */
    public XYMultipleSeriesRenderer(int scaleNumber) {
        this.scaleNumber = scaleNumber;
    }

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    /**
     * Number of numeric X labels; 0 leaves only the text labels.
     */
    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public int getXLabels() {
        return xLabels;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public int getYLabels() {
        return yLabels;
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    /**
     * The text labels by x, lowest first.
     */
    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }

    /**
     * The share of each bar's slot left empty, 0 to 1.
     */
    public void setBarSpacing(double barSpacing) {
        this.barSpacing = barSpacing;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public void setLabelsTextSize(float labelsTextSize) {
        this.labelsTextSize = labelsTextSize;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setAxisTitleTextSize(float axisTitleTextSize) {
        this.axisTitleTextSize = axisTitleTextSize;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setXLabelsAlign(Paint.Align xLabelsAlign) {
        this.xLabelsAlign = xLabelsAlign;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public void setYLabelsAlign(Paint.Align yLabelsAlign) {
        this.yLabelsAlign = yLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Top, left, bottom, right, in pixels.
     */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMarginsColor(int marginsColor) {
        this.marginsColor = marginsColor;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * When set, the margins and the plot area are painted with their colours.
     */
    public void setApplyBackgroundColor(boolean applyBackgroundColor) {
        this.applyBackgroundColor = applyBackgroundColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setZoomButtonsVisible(boolean zoomButtonsVisible) {
        this.zoomButtonsVisible = zoomButtonsVisible;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomEnabled = new boolean[] {x, y};
    }

    public void setPanEnabled(boolean x, boolean y) {
        panEnabled = new boolean[] {x, y};
    }

    /**
     * minX, maxX, minY, maxY.
     */
    public void setZoomLimits(double[] zoomLimits) {
        this.zoomLimits = zoomLimits;
    }

    /**
     * minX, maxX, minY, maxY.
     */
    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void setZoomRate(float zoomRate) {
        this.zoomRate = zoomRate;
    }

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }
}
