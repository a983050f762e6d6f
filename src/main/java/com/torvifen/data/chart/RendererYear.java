/*
 * Keeps one shared pair of bar-chart renderers for a yearly view, one titled in hours and one
 * whose y title comes from Output's volume formatting. Callers must set the context before
 * initiation, which builds both renderers with the inherited buildBarRenderer, labels the x axis
 * with month names at positions 1 to 12 and styles both the same apart from the y title. The
 * getters hand out these renderers. landscape and portrait later resize text and switch zoom and
 * pan on them, and both do nothing until initiation has run.
 */
package com.torvifen.data.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.torvifen.base.utils.Output;
import com.torvifen.pumpscanner.R;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RendererYear  extends ChartEngine {
    /**
     * Created eagerly once; the private constructor makes getInstance the only way to reach it.
     */
    private static final RendererYear INSTANCE = new RendererYear();

    public static RendererYear getInstance() {
        return INSTANCE;
    }

    private RendererYear() {
    }

    /**
     * Static, so every caller shares the same renderers; both stay null until initiation assigns
     * them.
     */
    private static XYMultipleSeriesRenderer rendererYearRunning;
    private static XYMultipleSeriesRenderer rendererYearOutput;
    /**
     * Has to be set before initiation, because every month label is read with context.getString
     * and a null context throws a NullPointerException there.
     */
    private Context context;
    /**
     * A single blue entry handed to buildBarRenderer for both renderers, so both charts draw their
     * bars in the same color.
     */
    private int[] colors = new int[] {Color.rgb(0, 135, 205)};

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() { return context; };

    public XYMultipleSeriesRenderer getRendererYearRunning() {
        // Before initiation this builds a new, unstyled renderer on each call and does not store
        // it, so the field stays null and repeated calls return different objects.
        if(rendererYearRunning == null) {
            return buildBarRenderer(colors);
        }
        return rendererYearRunning;
    }

    public XYMultipleSeriesRenderer getRendererYearOutput() {
        if(rendererYearOutput == null) {
            return buildBarRenderer(colors);
        }
        return rendererYearOutput;
    }

    /**
     * scale multiplies text sizes and the left margin; with scale 2, labels are 24, axis titles 28
     * and the left margin (int)(2*20 + 5) = 45.
     */
    public void initiation(float scale, boolean zoomable, boolean metrical) {
        rendererYearRunning = buildBarRenderer(colors);
        rendererYearOutput = buildBarRenderer(colors);

        rendererYearRunning.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        rendererYearOutput.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        // Zero numeric x labels, so only the month text labels added below show on the axis.
        rendererYearRunning.setXLabels(0);
        rendererYearOutput.setXLabels(0);
        // Months sit at x values 1 to 12, which the landscape pan and zoom limits of 0 to 12
        // cover.
        rendererYearRunning.addXTextLabel(1d, context.getString(R.string.data_jan));
        rendererYearRunning.addXTextLabel(2d, context.getString(R.string.data_feb));
        rendererYearRunning.addXTextLabel(3d, context.getString(R.string.data_mar));
        rendererYearRunning.addXTextLabel(4d, context.getString(R.string.data_apr));
        rendererYearRunning.addXTextLabel(5d, context.getString(R.string.data_may));
        rendererYearRunning.addXTextLabel(6d, context.getString(R.string.data_jun));
        rendererYearRunning.addXTextLabel(7d, context.getString(R.string.data_jul));
        rendererYearRunning.addXTextLabel(8d, context.getString(R.string.data_aug));
        rendererYearRunning.addXTextLabel(9d, context.getString(R.string.data_sep));
        rendererYearRunning.addXTextLabel(10d, context.getString(R.string.data_oct));
        rendererYearRunning.addXTextLabel(11d, context.getString(R.string.data_nov));
        rendererYearRunning.addXTextLabel(12d, context.getString(R.string.data_dec));
        rendererYearOutput.addXTextLabel(1d, context.getString(R.string.data_jan));
        rendererYearOutput.addXTextLabel(2d, context.getString(R.string.data_feb));
        rendererYearOutput.addXTextLabel(3d, context.getString(R.string.data_mar));
        rendererYearOutput.addXTextLabel(4d, context.getString(R.string.data_apr));
        rendererYearOutput.addXTextLabel(5d, context.getString(R.string.data_may));
        rendererYearOutput.addXTextLabel(6d, context.getString(R.string.data_jun));
        rendererYearOutput.addXTextLabel(7d, context.getString(R.string.data_jul));
        rendererYearOutput.addXTextLabel(8d, context.getString(R.string.data_aug));
        rendererYearOutput.addXTextLabel(9d, context.getString(R.string.data_sep));
        rendererYearOutput.addXTextLabel(10d, context.getString(R.string.data_oct));
        rendererYearOutput.addXTextLabel(11d, context.getString(R.string.data_nov));
        rendererYearOutput.addXTextLabel(12d, context.getString(R.string.data_dec));
        rendererYearRunning.setYLabels(10);
        rendererYearOutput.setYLabels(10);
        rendererYearRunning.setBarSpacing(0.3f);
        rendererYearOutput.setBarSpacing(0.3f);
        rendererYearRunning.setLabelsTextSize(12*scale);
        rendererYearOutput.setLabelsTextSize(12*scale);
        rendererYearRunning.setAxisTitleTextSize(14*scale);
        rendererYearOutput.setAxisTitleTextSize(14*scale);
        rendererYearRunning.setYLabelsAlign(Paint.Align.LEFT);
        rendererYearOutput.setYLabelsAlign(Paint.Align.LEFT);
        rendererYearRunning.setYTitle("h");
        // The y title is the text Output returns when it formats zero as a volume, and that text
        // depends on the metrical flag.
        rendererYearOutput.setYTitle(new Output(metrical, false).outputString(0, Output.ValueType.VOLUME, false, true));
        rendererYearRunning.setShowGrid(true);
        rendererYearOutput.setShowGrid(true);
        rendererYearRunning.setShowLegend(false);
        rendererYearOutput.setShowLegend(false);
        rendererYearRunning.setGridColor(Color.rgb(224, 224, 224));
        rendererYearOutput.setGridColor(Color.rgb(224, 224, 224));
        rendererYearRunning.setLabelsColor(Color.BLACK);
        rendererYearOutput.setLabelsColor(Color.BLACK);
        rendererYearRunning.setZoomButtonsVisible(false);
        rendererYearOutput.setZoomButtonsVisible(false);
        // One flag turns zoom and pan on or off for both the x and the y axis.
        rendererYearRunning.setZoomEnabled(zoomable, zoomable);
        rendererYearRunning.setPanEnabled(zoomable, zoomable);
        rendererYearOutput.setZoomEnabled(zoomable, zoomable);
        rendererYearOutput.setPanEnabled(zoomable, zoomable);
        // The left margin grows with scale to leave room for the left-aligned y labels; with scale
        // 1.5 it is (int)35.0 = 35.
        rendererYearRunning.setMargins(new int[] {20, (int)(20*scale + 5), 5, 20});
        rendererYearOutput.setMargins(new int[] {20, (int)(20*scale + 5), 5, 20});
        // Margins are opaque white, while the plot background is transparent and is only drawn
        // because setApplyBackgroundColor is true.
        rendererYearRunning.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererYearOutput.setMarginsColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
        rendererYearRunning.setBackgroundColor(Color.TRANSPARENT);
        rendererYearOutput.setBackgroundColor(Color.TRANSPARENT);
        rendererYearRunning.setApplyBackgroundColor(true);
        rendererYearOutput.setApplyBackgroundColor(true);

    }

    public void landscape(float scale, boolean zoomable) {
        // Does nothing if initiation has not run, since both renderers would still be null.
        if(rendererYearRunning != null && rendererYearOutput != null) {
            rendererYearRunning.setInScroll(true);
            rendererYearOutput.setInScroll(true);
            rendererYearRunning.setZoomEnabled(zoomable, zoomable);
            rendererYearRunning.setPanEnabled(zoomable, zoomable);
            rendererYearOutput.setZoomEnabled(zoomable, zoomable);
            rendererYearOutput.setPanEnabled(zoomable, zoomable);
            rendererYearRunning.setLabelsTextSize(16*scale);
            rendererYearOutput.setLabelsTextSize(16*scale);
            rendererYearRunning.setAxisTitleTextSize(18*scale);
            rendererYearOutput.setAxisTitleTextSize(18*scale);
            // The arrays give x min, x max, y min, y max; x stays within 0 to 12, y within 0 to
            // 300 for the hours chart and 0 to 4000 for the output chart.
            rendererYearRunning.setPanLimits(new double[]{0, 12, 0, 300});
            rendererYearRunning.setZoomLimits(new double[]{0, 12, 0, 300});
            rendererYearOutput.setPanLimits(new double[]{0, 12, 0, 4000});
            rendererYearOutput.setZoomLimits(new double[]{0, 12, 0, 4000});
            // A small zoom rate makes each zoom step change the view only slightly.
            rendererYearRunning.setZoomRate(0.01f);
            rendererYearOutput.setZoomRate(0.01f);
        }
    }

    // automatisches Aendern der Kurvenansicht im Portraitmodus
    public void portrait(float scale, boolean zoomable) {
        // Brings text sizes back to initiation's 12 and 14 times scale, but the in-scroll flag and
        // the limits set by landscape stay as they are.
        if(rendererYearRunning != null && rendererYearOutput != null) {
            rendererYearRunning.setZoomEnabled(zoomable, zoomable);
            rendererYearRunning.setPanEnabled(zoomable, zoomable);
            rendererYearOutput.setZoomEnabled(zoomable, zoomable);
            rendererYearOutput.setPanEnabled(zoomable, zoomable);
            rendererYearRunning.setLabelsTextSize(12*scale);
            rendererYearOutput.setLabelsTextSize(12*scale);
            rendererYearRunning.setAxisTitleTextSize(14*scale);
            rendererYearOutput.setAxisTitleTextSize(14*scale);
        }
    }
}
