/*
 * Configures two bar-chart renderers in one blue colour: one has the y title "h", and the other
 * takes its y title from Output, which follows isMetric. initiation must run first. It builds both
 * through buildBarRenderer and sets automatic labels, text sizes, grid, margins and touch
 * behaviour. landscape and portrait only retune text, zoom and pan afterwards, and they return
 * early while either renderer is null. The renderers are static fields behind one eagerly built
 * instance, so every caller works on the same pair and a later initiation replaces both.
 */
package com.torvifen.data.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.torvifen.base.utils.Output;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 本类描述：个人月月信息显示显示 曲线及柱形图设置
 * <p/>
 */
public class RendererMonth extends ChartEngine {
    /**
     * Static and shared across all callers; null until initiation assigns it.
     */
    private static XYMultipleSeriesRenderer rendererMonthRunning;
    private static XYMultipleSeriesRenderer rendererMonthOutput;
    private int[] colors = {Color.rgb(0x00, 0x87, 0xCD)};

    private static final RendererMonth INSTANCE = new RendererMonth();

    private RendererMonth() {

    }

    public static RendererMonth getInstance() {
        return INSTANCE;
    }

    /**
     * density scales the text sizes and the second margin, and touchable enables zoom and pan on
     * both axes. isMetric only affects the second renderer's y title. Calling this again builds
     * new renderers and drops earlier landscape settings.
     */
    public void initiation(float density, boolean touchable, boolean isMetric) {

        rendererMonthRunning = buildBarRenderer(colors);
        rendererMonthOutput = buildBarRenderer(colors);

        rendererMonthRunning.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        rendererMonthOutput.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        // Unlike the day layout, x labels here are left to the chart engine, which places about
        // twelve of them.
        rendererMonthRunning.setXLabels(12);
        rendererMonthOutput.setXLabels(12);
        rendererMonthRunning.setYLabels(10);
        rendererMonthOutput.setYLabels(10);
        rendererMonthRunning.setBarSpacing(0.2f);
        rendererMonthOutput.setBarSpacing(0.2f);

        rendererMonthRunning.setLabelsTextSize(12 * density);
        rendererMonthOutput.setLabelsTextSize(12 * density);
        rendererMonthRunning.setAxisTitleTextSize(14 * density);
        rendererMonthOutput.setAxisTitleTextSize(14 * density);

        rendererMonthRunning.setYLabelsAlign(Paint.Align.LEFT);
        rendererMonthOutput.setYLabelsAlign(Paint.Align.LEFT);

        rendererMonthRunning.setYTitle("h");

        // The title is the unit text Output yields for a zero volume value, so it changes with
        // isMetric.
        Output output = new Output(isMetric, false);
        rendererMonthOutput.setYTitle(output.outputString(0.00, Output.ValueType.VOLUME, false, true));

        rendererMonthRunning.setShowGrid(true);
        rendererMonthOutput.setShowGrid(true);
        rendererMonthRunning.setShowLegend(false);
        rendererMonthOutput.setShowLegend(false);
        rendererMonthRunning.setGridColor(Color.rgb(0xE0, 0xE0, 0xE0));
        rendererMonthOutput.setGridColor(Color.rgb(0xE0, 0xE0, 0xE0));

        rendererMonthRunning.setLabelsColor(Color.BLACK);
        rendererMonthOutput.setLabelsColor(Color.BLACK);

        rendererMonthRunning.setZoomButtonsVisible(false);
        rendererMonthOutput.setZoomButtonsVisible(false);

        rendererMonthRunning.setZoomEnabled(touchable, touchable);
        rendererMonthRunning.setPanEnabled(touchable, touchable);
        rendererMonthOutput.setZoomEnabled(touchable, touchable);
        rendererMonthOutput.setPanEnabled(touchable, touchable);

        // Only the second margin depends on density: density 1.5 gives (int)(30 + 5) = 35.
        rendererMonthRunning.setMargins(new int[]{20, (int) (20 * density + 5), 5, 20});
        rendererMonthOutput.setMargins(new int[]{20, (int) (20 * density + 5), 5, 20});

        rendererMonthRunning.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererMonthOutput.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererMonthRunning.setBackgroundColor(Color.TRANSPARENT);
        rendererMonthOutput.setBackgroundColor(Color.TRANSPARENT);
        rendererMonthRunning.setApplyBackgroundColor(true);
        rendererMonthOutput.setApplyBackgroundColor(true);
    }

    /**
     * Enlarges text to 16 and 18 times density, turns on scroll mode and sets a slow zoom rate of
     * 0.01.
     */
    public void landscape(float density, boolean touchable) {
        if (rendererMonthRunning == null || rendererMonthOutput == null) {
            return;
        }

        rendererMonthRunning.setInScroll(true);
        rendererMonthOutput.setInScroll(true);

        rendererMonthRunning.setZoomEnabled(touchable, touchable);
        rendererMonthRunning.setPanEnabled(touchable, touchable);
        rendererMonthOutput.setZoomEnabled(touchable, touchable);
        rendererMonthOutput.setPanEnabled(touchable, touchable);
        rendererMonthRunning.setLabelsTextSize(16 * density);
        rendererMonthOutput.setLabelsTextSize(16 * density);
        rendererMonthRunning.setAxisTitleTextSize(18 * density);
        rendererMonthOutput.setAxisTitleTextSize(18 * density);
        // Limits are {minX, maxX, minY, maxY}: x spans 0 to 12 on both renderers, while y spans 0
        // to 300 for the first and 0 to 4000 for the second.
        rendererMonthRunning.setPanLimits(new double[]{0, 12, 0, 300});
        rendererMonthRunning.setZoomLimits(new double[]{0, 12, 0, 300});
        rendererMonthOutput.setPanLimits(new double[]{0, 12, 0, 4000});
        rendererMonthOutput.setZoomLimits(new double[]{0, 12, 0, 4000});
        rendererMonthRunning.setZoomRate(0.01f);
        rendererMonthOutput.setZoomRate(0.01f);
    }

    /**
     * Resets only the touch flags and the 12 and 14 times density text sizes. Scroll mode, limits
     * and zoom rate from landscape remain.
     */
    public void portrait(float density, boolean touchable) {
        if (rendererMonthRunning == null || rendererMonthOutput == null) {
            return;
        }

        rendererMonthRunning.setZoomEnabled(touchable, touchable);
        rendererMonthRunning.setPanEnabled(touchable, touchable);
        rendererMonthOutput.setZoomEnabled(touchable, touchable);
        rendererMonthOutput.setPanEnabled(touchable, touchable);

        rendererMonthRunning.setLabelsTextSize(12 * density);
        rendererMonthOutput.setLabelsTextSize(12 * density);
        rendererMonthRunning.setAxisTitleTextSize(14 * density);
        rendererMonthOutput.setAxisTitleTextSize(14 * density);
    }

    /**
     * Before initiation, every call returns a new renderer from buildBarRenderer that is not
     * saved, so edits to it do not carry over.
     */
    public XYMultipleSeriesRenderer getRendererMonthRunning() {
        return rendererMonthRunning == null ? buildBarRenderer(colors) : rendererMonthRunning;
    }

    public XYMultipleSeriesRenderer getRendererMonthOutput() {
        return rendererMonthOutput == null ? buildBarRenderer(colors) : rendererMonthOutput;
    }
}
