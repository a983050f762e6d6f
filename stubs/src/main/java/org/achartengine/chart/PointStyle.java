/*
 * Stand-in for org.achartengine.chart.PointStyle of the AChartEngine chart library, which no
 * registry here serves. Only the styles the app names; GraphicalView draws lines without marks.
 */
package org.achartengine.chart;

public enum PointStyle {
    POINT, TRIANGLE, CIRCLE
}
