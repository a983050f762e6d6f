/*
 * Drives a drill-down history view. The activity keeps one Calendar and a level running from year
 * to hour, and every change to either goes through showPeriod, which relabels the period, refills
 * the choice spinner and redraws the charts. At year, month and day level it draws two
 * achartengine bar charts, fed from the database or from the demo series. At hour level it draws
 * one line chart for the value picked in the parameter spinner, plus a text list of samples.
 * Previous and next move the Calendar by one unit of the level, open goes one level down using the
 * spinner position, and back goes one level up or closes the screen. Each export button copies the
 * period and level into a background task, so moving around during an export does not change what
 * it sends.
 */
package com.torvifen.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.StoredDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.data.chart.DemoPump;
import com.torvifen.data.chart.RendererDay;
import com.torvifen.data.chart.RendererHour;
import com.torvifen.data.chart.RendererMonth;
import com.torvifen.data.chart.RendererYear;
import com.torvifen.data.export.ExportCSVFunction;
import com.torvifen.data.export.ExportPMFunction;
import com.torvifen.pump.db.Database;
import com.torvifen.pumpscanner.R;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen that shows the stored history of one pump as charts, by year, month, day and hour, and
 * exports it: a CSV file packed into an encrypted zip (ExportCSVFunction) and an upload to the
 * pump manager (ExportPMFunction). Dashboard starts it for VIEW_DATA with the pump's extras and
 * reads no result. A demo pump shows the fixed DemoPump series instead of the database.
 */
public class StoredData extends AppCompatActivity {
    /**
     * Used as the tag for log output and as the name passed to the create-event logger in
     * onCreate.
     */
    private static final String TAG = StoredData.class.getSimpleName();

    // the values the hour chart can show: the stored column, its unit type and the demo series
    private static final Global.HistoricalDataColumns[] HOUR_COLUMNS = {Global.HistoricalDataColumns.FLOW_RATE,
            Global.HistoricalDataColumns.MOTOR_SPEED, Global.HistoricalDataColumns.INPUT_VOLTAGE,
            Global.HistoricalDataColumns.INPUT_CURRENT, Global.HistoricalDataColumns.PRESSURE};
    /**
     * Indexed in step with HOUR_COLUMNS by the parameter spinner position, so both arrays must
     * keep the same length and order as R.array.stored_data_parameters and as the demo switch in
     * showHourChart. For example, position 1 pairs MOTOR_SPEED with ROTATIONAL_SPEED.
     */
    private static final Output.ValueType[] HOUR_TYPES = {Output.ValueType.FLOW_RATE, Output.ValueType.ROTATIONAL_SPEED,
            Output.ValueType.VOLTAGE_DC, Output.ValueType.CURRENT_DC, Output.ValueType.PRESSURE};
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is January; monthName depends on
     * this.
     */
    private static final int[] MONTH_NAMES = {R.string.data_jan, R.string.data_feb, R.string.data_mar, R.string.data_apr,
            R.string.data_may, R.string.data_jun, R.string.data_jul, R.string.data_aug, R.string.data_sep, R.string.data_oct,
            R.string.data_nov, R.string.data_dec};

    /**
     * The intent extras, which supply the MAC address, the pump name and the demo flag.
     */
    private Bundle extras;
    /**
     * The shared database from Global, used by every query for a pump that is not a demo.
     */
    private Database db;
    /**
     * Non-null only when the intent carries a non-zero demo flag; each chart method checks it
     * first and then skips the database.
     */
    private DemoPump demoPump;
    /**
     * Selects this pump's rows in each database query and in both exports.
     */
    private String macAddress;
    private boolean usUnits;
    private float density;

    // the period shown: level YEAR to HOUR, and the date it starts at
    private Global.dateArray level = Global.dateArray.YEAR;
    private Calendar period;

    private TextView periodTextView;
    private TextView hintTextView;
    private TextView runningLabel;
    private TextView outputLabel;
    private TextView samplesTextView;
    private LinearLayout selectLayout;
    private LinearLayout runningChartLayout;
    private LinearLayout outputChartLayout;
    private Spinner selectSpinner;
    private Spinner parameterSpinner;
    private GraphicalView runningChart;
    private GraphicalView outputChart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.stored_data);
        extras = getIntent().getExtras();
        db = Global.getDb(getApplicationContext());
        // Read once at creation and false when the setting was never stored. A change made while
        // this screen is open has no effect here.
        usUnits = SharedPreferencesHelper.getInstance(getApplicationContext()).getBoolean(Global.SETTINGS_USE_US_UNITS, false);
        // Passed to each renderer's initiation below.
        density = getResources().getDisplayMetrics().density;
        macAddress = extras.getString(Global.V2_BT_MAC_ADDRESS);

        // Zero or an absent flag means a real pump; any other value is handed to DemoPump
        // unchanged.
        if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) != 0) {
            demoPump = new DemoPump(extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0));
        }

        // Starts at the current year, month, day and hour. Minutes and seconds are cleared so that
        // the hour level begins on a whole hour.
        period = Calendar.getInstance();
        period.set(Calendar.MINUTE, 0);
        period.set(Calendar.SECOND, 0);

        // The renderers are singletons obtained through getInstance, so they are configured here
        // before showPeriod first asks them for renderers; only the year renderer is given this
        // activity as its context.
        RendererYear.getInstance().setContext(this);
        RendererYear.getInstance().initiation(density, false, usUnits);
        RendererMonth.getInstance().initiation(density, false, usUnits);
        RendererDay.getInstance().initiation(density, false, usUnits);
        RendererHour.getInstance().initiation(density);

        TextView titleTextView = findViewById(R.id.title_tv);
        titleTextView.setText(extras.getString(Global.V2_PUMP_NAME));
        periodTextView = findViewById(R.id.stored_data_period_tv);
        hintTextView = findViewById(R.id.stored_data_hint_tv);
        runningLabel = findViewById(R.id.stored_data_running_label);
        outputLabel = findViewById(R.id.stored_data_output_label);
        samplesTextView = findViewById(R.id.stored_data_samples_tv);
        selectLayout = findViewById(R.id.stored_data_select_layout);
        runningChartLayout = findViewById(R.id.stored_data_running_chart);
        outputChartLayout = findViewById(R.id.stored_data_output_chart);
        selectSpinner = findViewById(R.id.stored_data_select_spinner);
        parameterSpinner = findViewById(R.id.stored_data_parameter_spinner);

        // The entries of this array title the hour series, and their positions index HOUR_COLUMNS
        // and HOUR_TYPES, so the three must stay aligned.
        ArrayAdapter<CharSequence> parameterAdapter = ArrayAdapter.createFromResource(this, R.array.stored_data_parameters, R.layout.spinner_item_style);
        parameterSpinner.setAdapter(parameterAdapter);
        // The listener redraws only at hour level, so a selection made at any other level,
        // including the spinner's first one, draws nothing.
        parameterSpinner.setOnItemSelectedListener(parameterSelectedListener);

        findViewById(R.id.stored_data_previous_button).setOnClickListener(previousOnClickListener);
        findViewById(R.id.stored_data_next_button).setOnClickListener(nextOnClickListener);
        findViewById(R.id.stored_data_open_button).setOnClickListener(openOnClickListener);
        findViewById(R.id.export_csv_button).setOnClickListener(exportCsvOnClickListener);
        findViewById(R.id.export_pm_button).setOnClickListener(exportPmOnClickListener);
        Button backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);

        // Draws the first view, at year level; no chart is shown until this runs.
        showPeriod();
    }

    @Override
    public void onBackPressed() {
        // The system back key goes up one level, just like the on-screen back button, and closes
        // the screen only from the year view.
        goUp();
    }

    /**
     * The period shown, as the database queries and the exports take it: the year counted from
     * 2010, the month from 1.
     */
    private ChartEngine.ChartDatum getChartDatum() {
        // For 5 March 2024 at 14:00 this yields 14, 3, 5 and 14. All four fields are passed at
        // every level, even when the level shown ignores day or hour.
        return new ChartEngine.ChartDatum(period.get(Calendar.YEAR) - 2010, period.get(Calendar.MONTH) + 1,
                period.get(Calendar.DAY_OF_MONTH), period.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Moves to the previous constant of Global.dateArray, which the drill-down treats as the next
     * coarser level; YEAR finishes instead, so the index never goes below 0.
     */
    private void goUp() {
        if (level == Global.dateArray.YEAR) {
            finish();
        } else {
            // The period itself is left unchanged, so going up from the day view of 5 March shows
            // March with day 5 still set.
            level = Global.dateArray.values()[level.ordinal() - 1];
            showPeriod();
        }
    }

    private final View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goUp();
        }
    };

    private final View.OnClickListener previousOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            movePeriod(-1);
        }
    };

    private final View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            movePeriod(1);
        }
    };

    /**
     * Calendar.add carries into larger fields and clamps smaller ones. At month level, 31 January
     * plus one gives the last day of February; at hour level, 23:00 plus one moves to 0:00 of the
     * next day.
     */
    private void movePeriod(int step) {
        switch (level) {
            case YEAR:
                period.add(Calendar.YEAR, step);
                break;
            case MONTH:
                period.add(Calendar.MONTH, step);
                break;
            case DAY:
                period.add(Calendar.DAY_OF_MONTH, step);
                break;
            default:
                period.add(Calendar.HOUR_OF_DAY, step);
                break;
        }
        showPeriod();
    }

    /**
     * Goes one level down, to the month, day or hour chosen in the spinner.
     */
    private final View.OnClickListener openOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position indexes the choices that showPeriod built for the current level, so it
            // maps directly to a Calendar field.
            int position = selectSpinner.getSelectedItemPosition();
            switch (level) {
                case YEAR:
                    // The day is set to 1 before the month. Otherwise 31 January opened to
                    // February would become 31 February and roll into March when the Calendar
                    // recomputes.
                    period.set(Calendar.DAY_OF_MONTH, 1);
                    period.set(Calendar.MONTH, position);
                    break;
                case MONTH:
                    // Days are listed from 1, so position 0 is day 1.
                    period.set(Calendar.DAY_OF_MONTH, position + 1);
                    break;
                default:
                    // Hour choices run from 0 to 23 in spinner order, so the position is the hour.
                    period.set(Calendar.HOUR_OF_DAY, position);
                    break;
            }
            // Moves to the next constant of Global.dateArray, the finer level, after the Calendar
            // field for that level has been set.
            level = Global.dateArray.values()[level.ordinal() + 1];
            showPeriod();
        }
    };

    private final AdapterView.OnItemSelectedListener parameterSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (level == Global.dateArray.HOUR) {
                showPeriod();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private String monthName(int month) {
        // Accepts only 0 to 11, matching Calendar.MONTH.
        return getString(MONTH_NAMES[month]);
    }

    /**
     * Shows the period of the current level: its name, the choice of the level below and its
     * charts.
     */
    private void showPeriod() {
        // All four fields are read here, so the labels reflect any carry made by movePeriod or
        // open.
        int year = period.get(Calendar.YEAR);
        int month = period.get(Calendar.MONTH);
        int day = period.get(Calendar.DAY_OF_MONTH);
        int hour = period.get(Calendar.HOUR_OF_DAY);
        List<String> choices = new ArrayList<String>();

        switch (level) {
            case YEAR:
                periodTextView.setText(String.valueOf(year));
                // Year level lists twelve months; the chosen position becomes Calendar.MONTH in
                // open.
                for (int i = 0; i < 12; i++) {
                    choices.add(monthName(i));
                }
                break;
            case MONTH:
                periodTextView.setText(getString(R.string.stored_data_period_month, monthName(month), year));
                // getActualMaximum follows the month and leap years, so February 2024 lists 29
                // days and February 2023 lists 28.
                for (int i = 1; i <= period.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    choices.add(String.valueOf(i));
                }
                break;
            case DAY:
                periodTextView.setText(getString(R.string.stored_data_period_day, day, monthName(month), year));
                for (int i = 0; i < 24; i++) {
                    choices.add(getString(R.string.stored_data_period_hour_choice, i));
                }
                break;
            default:
                // The label ends at hour + 1, so the 23:00 hour shows an end of 24.
                periodTextView.setText(getString(R.string.stored_data_period_hour, day, monthName(month), year, hour, hour + 1));
                break;
        }

        // Hour level hides the drill-down row, the labels and the second chart, and shows the
        // parameter choice and the sample list; the other levels reverse each of these.
        if (level == Global.dateArray.HOUR) {
            selectLayout.setVisibility(View.GONE);
            parameterSpinner.setVisibility(View.VISIBLE);
            runningLabel.setVisibility(View.GONE);
            outputLabel.setVisibility(View.GONE);
            outputChartLayout.setVisibility(View.GONE);
            samplesTextView.setVisibility(View.VISIBLE);
            showHourChart();
        } else {
            // A new adapter is set each time, which resets the choice spinner to its first entry
            // whenever the period or level changes.
            ArrayAdapter<String> choiceAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, choices);
            selectSpinner.setAdapter(choiceAdapter);
            selectLayout.setVisibility(View.VISIBLE);
            parameterSpinner.setVisibility(View.GONE);
            runningLabel.setVisibility(View.VISIBLE);
            outputLabel.setVisibility(View.VISIBLE);
            outputChartLayout.setVisibility(View.VISIBLE);
            samplesTextView.setVisibility(View.GONE);
            showBarCharts();
        }
    }

    /**
     * Year, month and day: running time and output as bars, from the statistics table or the demo
     * series.
     */
    private void showBarCharts() {
        ChartEngine.ChartDatum chartDatum = getChartDatum();
        double[] running;
        double[] output;
        int count;
        boolean hasData;
        XYMultipleSeriesRenderer runningRenderer;
        XYMultipleSeriesRenderer outputRenderer;

        switch (level) {
            case YEAR:
                // Twelve bars, one per month.
                count = 12;
                if (demoPump != null) {
                    running = demoPump.getYearRunningTime();
                    output = demoPump.getYearOutput();
                    // Demo data always counts as present, so the no-data hint stays hidden for
                    // demo pumps.
                    hasData = true;
                } else {
                    // Running time comes at index 0 and output at index 1. Each must hold at least
                    // count entries, since the loop below reads that many.
                    double[][] data = db.queryYearArray(chartDatum, macAddress, usUnits);
                    running = data[0];
                    output = data[1];
                    // Whether the year has data is read after the query from a static getter of
                    // Database, not from the returned arrays.
                    hasData = Database.getBooleanDataOfYear();
                }
                runningRenderer = RendererYear.getInstance().getRendererYearRunning();
                outputRenderer = RendererYear.getInstance().getRendererYearOutput();
                break;
            case MONTH:
                // The number of days in the month shown, so there is one bar for each day choice
                // listed in showPeriod.
                count = period.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (demoPump != null) {
                    running = demoPump.getMonthRunningTime();
                    output = demoPump.getMonthOutput();
                    hasData = true;
                } else {
                    double[][] data = db.queryMonthArray(chartDatum, macAddress, usUnits);
                    running = data[0];
                    output = data[1];
                    hasData = Database.getBooleanDataOfMonth();
                }
                runningRenderer = RendererMonth.getInstance().getRendererMonthRunning();
                outputRenderer = RendererMonth.getInstance().getRendererMonthOutput();
                break;
            default:
                // Twenty-four bars, one per hour of the day.
                count = 24;
                if (demoPump != null) {
                    running = demoPump.getDayRunningTime();
                    output = demoPump.getDayOutput();
                    hasData = true;
                } else {
                    double[][] data = db.queryDayArray(chartDatum, macAddress, usUnits, false);
                    running = data[0];
                    output = data[1];
                    hasData = Database.getBooleanDataOfDay();
                }
                runningRenderer = RendererDay.getInstance().getRendererDayRunning();
                outputRenderer = RendererDay.getInstance().getRendererDayOutput();
                break;
        }
        Log.d(TAG, "showBarCharts: " + level + " data " + hasData);
        // The hint only appears or hides; the charts are still drawn from whatever arrays came
        // back.
        hintTextView.setVisibility(hasData ? View.GONE : View.VISIBLE);

        // the renderers label months at x = 1 to 12, days from 1, and hour h at x = h + 1
        XYSeries runningSeries = new XYSeries(getString(R.string.stored_data_running));
        XYSeries outputSeries = new XYSeries(getString(R.string.stored_data_output));
        for (int i = 0; i < count; i++) {
            runningSeries.add(i + 1, running[i]);
            outputSeries.add(i + 1, output[i]);
        }
        XYMultipleSeriesDataset runningDataset = new XYMultipleSeriesDataset();
        runningDataset.addSeries(runningSeries);
        XYMultipleSeriesDataset outputDataset = new XYMultipleSeriesDataset();
        outputDataset.addSeries(outputSeries);

        // New chart views are built on every call, and each layout is emptied before its view is
        // added, so each one shows a single chart.
        runningChart = ChartFactory.getBarChartView(this, runningDataset, runningRenderer, BarChart.Type.DEFAULT);
        outputChart = ChartFactory.getBarChartView(this, outputDataset, outputRenderer, BarChart.Type.DEFAULT);
        runningChartLayout.removeAllViews();
        runningChartLayout.addView(runningChart);
        outputChartLayout.removeAllViews();
        outputChartLayout.addView(outputChart);
    }

    /**
     * Hour: the chosen value over the hour as a line (minutes on x, gaps left out), and the stored
     * samples as text.
     */
    private void showHourChart() {
        // A position from 0 to 4, in the order of HOUR_COLUMNS and of the demo switch below.
        int parameter = parameterSpinner.getSelectedItemPosition();
        double[] values;
        StringBuilder samples = new StringBuilder();

        if (demoPump != null) {
            switch (parameter) {
                case 0:
                    values = demoPump.getFlow();
                    break;
                case 1:
                    values = demoPump.getSpeed();
                    break;
                case 2:
                    values = demoPump.getVoltage();
                    break;
                case 3:
                    values = demoPump.getCurrent();
                    break;
                default:
                    values = demoPump.getPressure();
                    break;
            }
        } else {
            ChartEngine.ChartDatum chartDatum = getChartDatum();
            // The loop below treats each index of the result as a second of the hour and the value
            // -1 as no value.
            values = db.queryHourArray(HOUR_COLUMNS[parameter], HOUR_TYPES[parameter], chartDatum, macAddress, usUnits);

            // each stored sample comes as four points in turn: voltage, current, flow, speed
            Output output = new Output(usUnits, false);
            // Only real pumps get a sample list; for a demo pump the builder stays empty.
            List<StoredDataPoint> points = db.queryStoredDailyArray(chartDatum, macAddress, usUnits);
            // The condition i + 3 < size keeps only complete groups of four. Ten points give two
            // lines from indices 0 to 7, and the last two points are dropped.
            for (int i = 0; i + 3 < points.size(); i += 4) {
                // Each line takes its date from the first point of its group. Each value is
                // followed by an outputString result for its value type, computed with 0 and the
                // current unit setting.
                samples.append(getString(R.string.stored_data_sample, points.get(i).date,
                        points.get(i).voltage, output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true),
                        points.get(i + 1).current, output.outputString(0, Output.ValueType.CURRENT_DC, false, true),
                        points.get(i + 2).flow, output.outputString(0, Output.ValueType.FLOW_RATE, false, true),
                        points.get(i + 3).speed, output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true)));
                samples.append('\n');
            }
        }
        // Set on every hour redraw, so a demo pump or an hour with no points shows an empty list.
        samplesTextView.setText(samples.toString());

        // The title comes from the same array position as the column, so it names the value drawn.
        XYSeries series = new XYSeries(getResources().getStringArray(R.array.stored_data_parameters)[parameter]);
        for (int second = 0; second < values.length; second++) {
            // Seconds marked -1 are left out of the series instead of being drawn at -1.
            if (values[second] != -1.0) {
                // Divides by 60.0 so that x is in minutes; second 90 is drawn at 1.5.
                series.add(second / 60.0, values[second]);
            }
        }
        Log.d(TAG, "showHourChart: " + series.getItemCount() + " values");
        // The hint shows when no second of the hour had a value.
        hintTextView.setVisibility(series.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(series);
        // Only the first chart layout is used at this level; showPeriod has already hidden the
        // output layout.
        runningChart = ChartFactory.getLineChartView(this, dataset, RendererHour.getInstance().getRendererHourParameter());
        runningChartLayout.removeAllViews();
        runningChartLayout.addView(runningChart);
    }

    private final View.OnClickListener exportCsvOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The task is created inside the grant callback, so getChartDatum and level are read
            // when access is granted, not at the time of the click.
            PermissionHelper.checkPermission(StoredData.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "", new PermissionHelper.PermissionGrantedListener() {
                @Override
                public void onPermissionGranted() {
                    new ExportCSVTask(getChartDatum(), level).execute();
                }
            });
        }
    };

    private final View.OnClickListener exportPmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The period and level are captured at the moment of the click.
            new ExportPMTask(getChartDatum(), level).execute();
        }
    };

    /**
     * Writes the period shown as CSV and packs it into the encrypted zip.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExportCSVTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Copies of the period and level taken when the task was created, so moving around during
         * the export does not change what is written.
         */
        private final ChartEngine.ChartDatum chartDatum;
        private final Global.dateArray dateLevel;
        private final ProgressDialog progressDialog;
        /**
         * Kept as a field so that onPostExecute can read the zip path this instance produced.
         */
        private final ExportCSVFunction exportCSVFunction = new ExportCSVFunction();

        private ExportCSVTask(ChartEngine.ChartDatum chartDatum, Global.dateArray dateLevel) {
            this.chartDatum = chartDatum;
            this.dateLevel = dateLevel;
            // Built before the task runs, so the same dialog is shown in onPreExecute, passed to
            // exportCSV for progress and dismissed in onPostExecute.
            progressDialog = BaseUtils.buildHorizontalProgressDialog(StoredData.this, getString(R.string.stored_data_export_csv_running), true, false);
        }

        @Override
        protected void onPreExecute() {
            BaseUtils.showProgressDialog(StoredData.this, progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Returns an ordinal of Global.ExportCase, which onPostExecute compares by value.
                return exportCSVFunction.exportCSV(macAddress, dateLevel, chartDatum, "3.21", usUnits, progressDialog);
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                // Logged with its stack trace and turned into the ABORT ordinal, so the task still
                // ends through onPostExecute.
                return Global.ExportCase.ABORT.ordinal();
            }
        }

        @Override
        protected void onPostExecute(Integer exportCase) {
            String message;
            // APPROPRIATE_DATASET reports the zip path and NO_DATASET the no-data text; every
            // other ordinal, ABORT included, gives the failure text.
            if (exportCase == Global.ExportCase.APPROPRIATE_DATASET.ordinal()) {
                message = getString(R.string.stored_data_export_csv_done, exportCSVFunction.getZipPath());
            } else if (exportCase == Global.ExportCase.NO_DATASET.ordinal()) {
                message = getString(R.string.stored_data_export_no_data);
            } else {
                message = getString(R.string.stored_data_export_failed);
            }
            Log.d(TAG, "ExportCSVTask: " + message);
            // The dialog is dismissed before the toast in every branch.
            BaseUtils.dismissProgressDialog(StoredData.this, progressDialog);
            BaseUtils.showToast(StoredData.this, message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the not yet exported data sets of the period shown to the pump manager.
     */
    @SuppressLint("StaticFieldLeak")
    private class ExportPMTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Copies of the period and level taken when the task was created, as in the CSV task.
         */
        private final ChartEngine.ChartDatum chartDatum;
        private final Global.dateArray dateLevel;
        private final ProgressDialog progressDialog;
        private final ExportPMFunction exportPMFunction = new ExportPMFunction();

        private ExportPMTask(ChartEngine.ChartDatum chartDatum, Global.dateArray dateLevel) {
            this.chartDatum = chartDatum;
            this.dateLevel = dateLevel;
            progressDialog = BaseUtils.buildHorizontalProgressDialog(StoredData.this, getString(R.string.stored_data_export_pm_running), true, false);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the work starts, so the counters read in onPostExecute
            // cover only this run.
            exportPMFunction.resetCounters();
            BaseUtils.showProgressDialog(StoredData.this, progressDialog);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The pump, level and period reach the PM export only through this call; exportPM
                // itself takes just the context and the dialog.
                int[] dataSets = exportPMFunction.getNumberofDataSets(macAddress, dateLevel, chartDatum);
                Log.d(TAG, "ExportPMTask: " + dataSets[0] + " of " + dataSets[1] + " data sets not exported");
                return exportPMFunction.exportPM(getApplicationContext(), progressDialog);
            } catch (IOException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                // Here -1 means an I/O failure. It is only logged, because the message shown is
                // built from the counters whatever the status.
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            // The message always reports the success and failure counts, even when the work ended
            // with an exception.
            String message = getString(R.string.stored_data_export_pm_done, exportPMFunction.getSuccessfulCounter(), exportPMFunction.getFailedCounter());
            Log.d(TAG, "ExportPMTask: status " + status + ", " + message);
            BaseUtils.dismissProgressDialog(StoredData.this, progressDialog);
            BaseUtils.showToast(StoredData.this, message, Toast.LENGTH_LONG);
        }
    }
}
