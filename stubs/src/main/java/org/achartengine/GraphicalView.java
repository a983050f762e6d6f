/*
 * Stand-in for org.achartengine.GraphicalView of the AChartEngine chart library, which no
 * registry here serves: a View that draws a dataset as plain bars or lines with the settings of
 * its renderer (colours, margins, grid, labels, Y title, bar spacing, fill below the line). It
 * draws a still chart: no legend, zoom, pan or touch.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Draws a still bar or line chart straight from the dataset and renderer. onDraw sets the plot
 * area from the margins, label size and Y title, then finds the value range. It then draws the
 * grid, labels and axis and each series, mapping values through toX and toY. Unlike AChartEngine,
 * the range always comes from the data, whatever axis limits the renderer holds.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final boolean bars;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat labelFormat = new DecimalFormat("0.##");

    // plot area and value range of the current draw
    private float left, top, right, bottom;
    private double minX, maxX, minY, maxY;

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  boolean bars) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.bars = bars;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] margins = renderer.getMargins();
        float labelsSize = renderer.getLabelsTextSize();
        boolean hasTitle = renderer.getYTitle() != null && renderer.getYTitle().length() > 0;
        left = margins[1];
        top = margins[0] + (hasTitle ? renderer.getAxisTitleTextSize() : labelsSize / 2);
        right = getWidth() - margins[3];
        bottom = getHeight() - margins[2] - labelsSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }

        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        findRange();

        // Y labels and horizontal grid lines
        paint.setTextSize(labelsSize);
        paint.setStrokeWidth(1);
        int yLabels = renderer.getYLabels();
        for (int i = 0; yLabels > 0 && i <= yLabels; i++) {
            double value = minY + (maxY - minY) * i / yLabels;
            float y = toY(value);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(renderer.getLabelsColor());
            // in the left margin: from its start, or ending at the plot
            paint.setTextAlign(renderer.getYLabelsAlign());
            float x = renderer.getYLabelsAlign() == Paint.Align.LEFT ? 2 : left - 2;
            canvas.drawText(labelFormat.format(value), x, y + labelsSize / 3, paint);
        }

        // X labels: the text labels, and the numeric ones unless set to 0
        paint.setTextAlign(renderer.getXLabelsAlign());
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, label.getKey(), label.getValue());
        }
        int xLabels = renderer.getXLabels();
        for (int i = 0; i < xLabels; i++) {
            double value = xLabels == 1 ? minX : minX + (maxX - minX) * i / (xLabels - 1);
            if (maxX - minX >= xLabels) {
                value = Math.round(value);
            }
            drawXLabel(canvas, value, labelFormat.format(value));
        }

        // X axis
        paint.setColor(renderer.getLabelsColor());
        float base = toY(Math.max(minY, 0));
        canvas.drawLine(left, base, right, base, paint);

        if (hasTitle) {
            paint.setTextSize(renderer.getAxisTitleTextSize());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(renderer.getYTitle(), left + 4, top - labelsSize / 2, paint);
        }

        int seriesCount = dataset.getSeriesCount();
        for (int s = 0; s < seriesCount; s++) {
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(Math.min(s, renderer.getSeriesRendererCount() - 1));
            if (bars) {
                drawBars(canvas, dataset.getSeriesAt(s), seriesRenderer, s, seriesCount, base);
            } else {
                drawLine(canvas, dataset.getSeriesAt(s), seriesRenderer, base);
            }
        }
    }

    /**
     * X from the points (bars get half a slot on each side), Y from 0 or below up to the highest
     * point; an empty range is widened to 1.
     */
    private void findRange() {
        // Y always starts at 0 or below, so with all-positive values the X axis drawn at
        // toY(max(minY, 0)) lies on the bottom edge; AChartEngine's line charts instead take the Y
        // minimum from the data unless the renderer sets one.
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = 0;
        maxY = 0;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        if (minX > maxX) {
            minX = 0;
            maxX = 1;
        }
        if (bars) {
            minX -= 0.5;
            maxX += 0.5;
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
    }

    private float toX(double x) {
        return (float) (left + (x - minX) / (maxX - minX) * (right - left));
    }

    private float toY(double y) {
        return (float) (bottom - (y - minY) / (maxY - minY) * (bottom - top));
    }

    private void drawXLabel(Canvas canvas, double x, String text) {
        if (x < minX || x > maxX) {
            return;
        }
        float px = toX(x);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(px, top, px, bottom, paint);
        }
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(text, px, bottom + renderer.getLabelsTextSize() * 1.2f, paint);
    }

    private void drawBars(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer, int index, int count,
                          float base) {
        float slot = (right - left) / (float) (maxX - minX);
        float barsWidth = slot * (float) (1 - renderer.getBarSpacing());
        float barWidth = barsWidth / count;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(seriesRenderer.getColor());
        for (int i = 0; i < series.getItemCount(); i++) {
            float barLeft = toX(series.getX(i)) - barsWidth / 2 + index * barWidth;
            float y = toY(series.getY(i));
            canvas.drawRect(barLeft, Math.min(y, base), barLeft + barWidth, Math.max(y, base), paint);
        }
    }

    private void drawLine(Canvas canvas, XYSeries series, XYSeriesRenderer seriesRenderer, float base) {
        if (series.getItemCount() == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < series.getItemCount(); i++) {
            float x = toX(series.getX(i));
            float y = toY(series.getY(i));
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (seriesRenderer.isFillBelowLine()) {
            Path fill = new Path(line);
            fill.lineTo(toX(series.getX(series.getItemCount() - 1)), base);
            fill.lineTo(toX(series.getX(0)), base);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(seriesRenderer.getFillBelowLineColor());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(seriesRenderer.getLineWidth());
        paint.setColor(seriesRenderer.getColor());
        canvas.drawPath(line, paint);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
    }
}
