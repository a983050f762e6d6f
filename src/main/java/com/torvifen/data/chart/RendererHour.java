/*
 * Sets up one line renderer whose series is filled below the line, with twelve x labels and five y
 * labels. initiation creates it and must run before landscape or portrait. Those two only change
 * text sizes (landscape also sets the zoom rate), and they return early while the renderer is
 * null. The renderer is a static field behind one eagerly built instance, so all callers share it
 * and a repeat initiation replaces it.
 */
package com.torvifen.data.chart;

import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 本类描述：个人时信息显示显示 曲线及柱形图设置
 * <p/>
 */
public class RendererHour extends ChartEngine {
    /**
     * Shared through the static field by every caller; it is null until initiation runs.
     */
    private static XYMultipleSeriesRenderer rendererHourParameter;
    private int[] colors = {Color.rgb(0x99, 0xDC, 0xFF)};

    private static final RendererHour INSTANCE = new RendererHour();

    private RendererHour() {

    }

    public static RendererHour getInstance() {
        return INSTANCE;
    }

    public void initiation(float density) {

        // Four point styles go to setRenderer with a single colour. The lines below read series
        // renderer 0 and cast it to XYSeriesRenderer, so setRenderer must leave at least one
        // renderer of that type.
        final PointStyle[] POINT_STYLES = {PointStyle.POINT, PointStyle.POINT, PointStyle.TRIANGLE, PointStyle.CIRCLE};

        // Built with one scale, so all series share a single y axis.
        rendererHourParameter = new XYMultipleSeriesRenderer(1);

        setRenderer(rendererHourParameter, colors, POINT_STYLES);
        ((XYSeriesRenderer) rendererHourParameter.getSeriesRendererAt(0)).setLineWidth(1);
        ((XYSeriesRenderer) rendererHourParameter.getSeriesRendererAt(0)).setFillBelowLine(true);
        ((XYSeriesRenderer) rendererHourParameter.getSeriesRendererAt(0)).setFillBelowLineColor(Color.rgb(0x99, 0xDC,
                0xFF));

        rendererHourParameter.setLabelsTextSize(12 * density);
        rendererHourParameter.setAxisTitleTextSize(14 * density);
        rendererHourParameter.setXLabels(12);
        rendererHourParameter.setYLabels(5);

        rendererHourParameter.setShowGrid(true);
        rendererHourParameter.setGridColor(Color.rgb(0xE0, 0xE0, 0xE0));
        rendererHourParameter.setShowLegend(false);

        rendererHourParameter.setXLabelsAlign(Paint.Align.CENTER);
        rendererHourParameter.setYLabelsAlign(Paint.Align.LEFT);
        rendererHourParameter.setLabelsColor(Color.BLACK);
        rendererHourParameter.setZoomButtonsVisible(false);
        // The second margin grows with density; density 3.0 gives (int)(60 + 5) = 65.
        rendererHourParameter.setMargins(new int[]{20, (int) (20 * density + 5), 5, 20});
        rendererHourParameter.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererHourParameter.setBackgroundColor(Color.TRANSPARENT);
        rendererHourParameter.setApplyBackgroundColor(true);
    }

    public void landscape(float density) {
        if (rendererHourParameter == null) {
            return;
        }
        rendererHourParameter.setLabelsTextSize(16 * density);
        rendererHourParameter.setAxisTitleTextSize(18 * density);
        // portrait does not reset this zoom rate, so it stays 0.1 after a landscape call.
        rendererHourParameter.setZoomRate(0.1f);
    }

    public void portrait(float density) {
        if (rendererHourParameter == null) {
            return;
        }
        rendererHourParameter.setLabelsTextSize(12 * density);
        rendererHourParameter.setAxisTitleTextSize(14 * density);
    }

    /**
     * Before initiation, the fallback comes from buildBarRenderer rather than the filled line
     * setup above, and it is not stored.
     */
    public XYMultipleSeriesRenderer getRendererHourParameter() {
        return rendererHourParameter == null ? buildBarRenderer(colors) : rendererHourParameter;
    }
}
