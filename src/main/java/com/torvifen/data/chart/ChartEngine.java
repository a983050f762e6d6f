package com.torvifen.data.chart;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Base of the chart renderers (RendererYear, RendererMonth, RendererDay, RendererHour), and the
 * period a chart, a database query or an export is about.
 */
public abstract class ChartEngine {

    /**
     * One series renderer in each colour, in the order given.
     */
    protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer(1);
        for (int color : colors) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(color);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        return renderer;
    }

    /**
     * Adds one series renderer per colour, with the point style at the same index; styles beyond
     * the colours are not used.
     */
    protected void setRenderer(XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
        for (int i = 0; i < colors.length; i++) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setPointStyle(styles[i]);
            renderer.addSeriesRenderer(seriesRenderer);
        }
    }

    /**
     * A period: the year counted from 2010 (5 is 2015), the month from 1, the day of the month
     * from 1 and the hour of the day from 0. The tables store the year counted from 2000, so
     * queries add 10.
     */
    public static class ChartDatum {
        private final int year;
        private final int month;
        private final int day;
        private final int hour;

        public ChartDatum(int year, int month, int day, int hour) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getHour() {
            return hour;
        }
    }
}
