/*
 * Stand-in for org.achartengine.chart.BarChart of the AChartEngine chart library, which no
 * registry here serves. Only its Type, which ChartFactory.getBarChartView takes; the bars are
 * drawn by GraphicalView.
 */
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT
    }
}
