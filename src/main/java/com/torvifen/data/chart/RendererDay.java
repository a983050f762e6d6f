/*
 * Configures two bar-chart renderers that share one blue series colour: one has the y title
 * "mins", and the other takes its y title from Output, which follows isMetric. initiation must run
 * first. It creates both renderers through buildBarRenderer and sets their labels, text sizes,
 * grid, margins and touch behaviour. landscape and portrait then only adjust sizes, zoom and pan,
 * and they return early while either renderer is still null. The renderers live in static fields
 * behind one eagerly built instance, so every caller shares them and a later initiation replaces
 * both.
 */
package com.torvifen.data.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.torvifen.base.utils.Output;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 本类描述：个人日信息显示显示 曲线及柱形图设置
 * <p/>
 */
public class RendererDay extends ChartEngine {
    /**
     * Static, so every caller of getInstance sees the same renderer; it stays null until
     * initiation assigns it.
     */
    private static XYMultipleSeriesRenderer rendererDayRunning;
    private static XYMultipleSeriesRenderer rendererDayOutput;
    /**
     * The single colour handed to buildBarRenderer for both renderers and for the getter
     * fallbacks.
     */
    private int[] colors = {Color.rgb(0x00, 0x87, 0xCD)};

    private static final RendererDay INSTANCE = new RendererDay();

    private RendererDay() {

    }

    public static RendererDay getInstance() {
        return INSTANCE;
    }

    /**
     * density scales the text sizes and the second margin, touchable turns zoom and pan on or off
     * for both axes, and isMetric only changes the second renderer's y title. A repeat call builds
     * new renderers, so settings made earlier by landscape are dropped.
     */
    public void initiation(float density, boolean touchable, boolean isMetric) {

        rendererDayRunning = buildBarRenderer(colors);
        rendererDayOutput = buildBarRenderer(colors);

        rendererDayRunning.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        rendererDayOutput.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Zero automatic x labels, so only the text labels added in the loop below are drawn.
        rendererDayRunning.setXLabels(0);
        rendererDayOutput.setXLabels(0);
        // Adds twelve labels, with label i*2 placed at x = i*2 + 1. For example, i = 5 puts "10"
        // at x = 11, and the last pass, i = 11, puts "22" at x = 23.
        for (int i = 0; i < 12; i++) {
            rendererDayRunning.addXTextLabel((double) i * 2 + (double) 1, i * 2 + "");
            rendererDayOutput.addXTextLabel((double) i * 2 + (double) 1, i * 2 + "");
        }

        rendererDayRunning.setYLabels(10);
        rendererDayOutput.setYLabels(10);
        rendererDayRunning.setBarSpacing(0.2f);
        rendererDayOutput.setBarSpacing(0.2f);

        rendererDayRunning.setLabelsTextSize(12 * density);
        rendererDayOutput.setLabelsTextSize(12 * density);
        rendererDayRunning.setAxisTitleTextSize(14 * density);
        rendererDayOutput.setAxisTitleTextSize(14 * density);

        rendererDayRunning.setYLabelsAlign(Paint.Align.LEFT);
        rendererDayOutput.setYLabelsAlign(Paint.Align.LEFT);

        rendererDayRunning.setYTitle("mins");

        // The title is the unit text Output produces for a zero volume value, so it switches with
        // isMetric.
        Output output = new Output(isMetric, false);
        rendererDayOutput.setYTitle(output.outputString(0.00, Output.ValueType.VOLUME, false, true));

        rendererDayRunning.setShowGrid(true);
        rendererDayOutput.setShowGrid(true);
        rendererDayRunning.setShowLegend(false);
        rendererDayOutput.setShowLegend(false);
        rendererDayRunning.setGridColor(Color.rgb(0xE0, 0xE0, 0xE0));
        rendererDayOutput.setGridColor(Color.rgb(0xE0, 0xE0, 0xE0));

        rendererDayRunning.setLabelsColor(Color.BLACK);
        rendererDayOutput.setLabelsColor(Color.BLACK);

        rendererDayRunning.setZoomButtonsVisible(false);
        rendererDayOutput.setZoomButtonsVisible(false);

        rendererDayRunning.setZoomEnabled(touchable, touchable);
        rendererDayRunning.setPanEnabled(touchable, touchable);
        rendererDayOutput.setZoomEnabled(touchable, touchable);
        rendererDayOutput.setPanEnabled(touchable, touchable);

        // Only the second margin scales with density: density 2.0 gives (int)(2.0 * 20 + 5) = 45.
        rendererDayRunning.setMargins(new int[]{20, (int) (20 * density + 5), 5, 20});
        rendererDayOutput.setMargins(new int[]{20, (int) (20 * density + 5), 5, 20});

        rendererDayRunning.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererDayOutput.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererDayRunning.setBackgroundColor(Color.TRANSPARENT);
        rendererDayOutput.setBackgroundColor(Color.TRANSPARENT);
        rendererDayRunning.setApplyBackgroundColor(true);
        rendererDayOutput.setApplyBackgroundColor(true);
    }

    /**
     * Raises text to 16 and 18 times density and turns on scroll mode. It also fixes pan and zoom
     * limits as {minX, maxX, minY, maxY}: x runs from 0 to 24 on both renderers, and y from 0 to 2
     * on the first and 0 to 400 on the second.
     */
    public void landscape(float density, boolean touchable) {
        if (rendererDayRunning == null || rendererDayOutput == null) {
            return;
        }

        rendererDayRunning.setInScroll(true);
        rendererDayOutput.setInScroll(true);

        rendererDayRunning.setZoomEnabled(touchable, touchable);
        rendererDayRunning.setPanEnabled(touchable, touchable);
        rendererDayOutput.setZoomEnabled(touchable, touchable);
        rendererDayOutput.setPanEnabled(touchable, touchable);
        rendererDayRunning.setLabelsTextSize(16 * density);
        rendererDayOutput.setLabelsTextSize(16 * density);
        rendererDayRunning.setAxisTitleTextSize(18 * density);
        rendererDayOutput.setAxisTitleTextSize(18 * density);
        rendererDayRunning.setPanLimits(new double[]{0, 24, 0, 2});
        rendererDayRunning.setZoomLimits(new double[]{0, 24, 0, 2});
        rendererDayOutput.setPanLimits(new double[]{0, 24, 0, 400});
        rendererDayOutput.setZoomLimits(new double[]{0, 24, 0, 400});
        rendererDayRunning.setZoomRate(0.01f);
        rendererDayOutput.setZoomRate(0.01f);
    }

    /**
     * Restores the 12 and 14 times density text sizes and the touch flags only. Scroll mode, the
     * pan and zoom limits and the zoom rate set by landscape stay in place.
     */
    public void portrait(float density, boolean touchable) {
        if (rendererDayRunning == null || rendererDayOutput == null) {
            return;
        }

        rendererDayRunning.setZoomEnabled(touchable, touchable);
        rendererDayRunning.setPanEnabled(touchable, touchable);
        rendererDayOutput.setZoomEnabled(touchable, touchable);
        rendererDayOutput.setPanEnabled(touchable, touchable);

        rendererDayRunning.setLabelsTextSize(12 * density);
        rendererDayOutput.setLabelsTextSize(12 * density);
        rendererDayRunning.setAxisTitleTextSize(14 * density);
        rendererDayOutput.setAxisTitleTextSize(14 * density);
    }

    /**
     * Before initiation, each call returns a fresh renderer from buildBarRenderer that is not kept
     * in the field, so changes made to it are lost.
     */
    public XYMultipleSeriesRenderer getRendererDayRunning() {
        return rendererDayRunning == null ? buildBarRenderer(colors) : rendererDayRunning;
    }

    public XYMultipleSeriesRenderer getRendererDayOutput() {
        return rendererDayOutput == null ? buildBarRenderer(colors) : rendererDayOutput;
    }
}
