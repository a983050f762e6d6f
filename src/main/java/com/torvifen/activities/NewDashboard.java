/*
 * Builds a dashboard screen for one pump whose live-value rows are picked once in onCreate from
 * the pump profile and device settings, then shown or hidden by boolean preferences on each
 * applySelection call. Six parallel lists hold each row's switch, broadcast key, unit type,
 * offset, view and value text, so index i in every list is the same row, and addValue is the only
 * place that appends to them. The ACTUAL_DATA receiver fills those rows and the limit, alarm and
 * days-left texts, while showPerformance queries the statistics database for the period chosen in
 * the radio group and turns the energy total into a cost through savingsString. Returning from
 * DashboardConfig reruns selection and performance, onResume refreshes the leasing row, and both
 * receivers live from onCreate to onDestroy.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.d3.PerformanceDataPoint;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.CurrencyDatabases;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The pump's dashboard: the live values that the *_SWITCH preferences select (set on
 * DashboardConfig), the active limits and alarms, the performance of the recent days from the
 * stored statistics and the savings they imply with the SavingsCalculator settings. Values arrive
 * through ACTUAL_DATA broadcasts; the screen closes once an ONLINE_STATUS broadcast reports the
 * link as down.
 */
public class NewDashboard extends AppCompatActivity {

    /**
     * Log tag, also the name passed to BaseUtils.logMintEventOnCreate in onCreate.
     */
    private static final String TAG = NewDashboard.class.getSimpleName();

    /**
     * Electricity from one liter of diesel at 100 % efficiency (its heating value, about 10 kWh).
     * The EFFICIENCY setting (percent) says how much of it the generator turns into electricity.
     */
    private static final double DIESEL_KWH_PER_LITER = 10.0;
    /**
     * Liters in one US gallon; savingsString divides liters of fuel by it when US units are on, so
     * a price per USG is applied to gallons.
     */
    private static final double LITERS_PER_USG = 3.785411784;

    /**
     * Limit flags read from each ACTUAL_DATA broadcast; entry i pairs with LIMIT_LABELS entry i,
     * so both arrays must keep the same length and order (seven each).
     */
    private static final String[] LIMIT_EXTRAS = {Global.ACTUAL_IRRLIMIT, Global.ACTUAL_PS_SPEED_CONTROL, Global.ACTUAL_TIMER_CONTROL,
            Global.ACTUAL_PRESSURE_CONTROL, Global.ACTUAL_CONST_STOP, Global.ACTUAL_AMOUNT_CONTROL, Global.ACTUAL_BATT_MODE_CONTROL};
    private static final int[] LIMIT_LABELS = {R.string.help_psu_title3, R.string.help_psu_title5, R.string.help_psu_title2,
            R.string.new_dash_pressure_control, R.string.new_dash_constant_stop, R.string.new_dash_amount_control, R.string.profile_batterymode};
    /**
     * Alarm flags paired by index with ALARM_LABELS in the same way (five each); activeList walks
     * both arrays with one index.
     */
    private static final String[] ALARM_EXTRAS = {Global.ACTUAL_WELL_DRY, Global.ACTUAL_TANK_FULL, Global.ACTUAL_OVERLOAD,
            Global.ACTUAL_OVERTEMPERATURE, Global.ACTUAL_HIGH_VOLTAGE};
    private static final int[] ALARM_LABELS = {R.string.new_dash_well_dry, R.string.new_dash_tank_full, R.string.new_dash_overload,
            R.string.new_dash_overtemperature, R.string.new_dash_high_voltage};

    /**
     * Extras of the launching intent: the start online state, the Bluetooth address used as the
     * statistics table name and the demo flag are read from it, and it is handed on unchanged to
     * DashboardConfig and LeasingModeConfig.
     */
    private Bundle extras;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Read once in onCreate; it sets the units of Output and of the statistics queries, so a
     * change of the setting shows only when the screen is opened again.
     */
    private boolean useUsUnits;

    /**
     * One row per live value: the preference that selects it, the ACTUAL_DATA extra it shows and
     * the unit it is formatted in. The rows are made in onCreate.
     */
    private List<String> valueSwitches = new ArrayList<String>();
    private List<String> valueExtras = new ArrayList<String>();
    private List<Output.ValueType> valueTypes = new ArrayList<Output.ValueType>();
    /**
     * Added to the broadcast value before formatting; nonzero only for water level sensor rows.
     */
    private List<Double> valueOffsets = new ArrayList<Double>();
    /**
     * Rows toggled by applySelection and value texts written by actualDataReceiver; both walk the
     * lists by index, so every addValue call must append to all six lists together.
     */
    private List<View> valueRows = new ArrayList<View>();
    private List<TextView> valueTexts = new ArrayList<TextView>();

    private ImageView onlineImageView;
    private LinearLayout limitsLayout, errorsLayout, leasingLayout, flowLayout, energyLayout, savingsLayout;
    private TextView limitsTextView, errorsTextView, daysLeftLabelTextView, daysLeftTextView, daysTextView, flowTextView, energyTextView, savingsTextView;
    private RadioGroup periodRadioGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.new_dashboard);

        extras = getIntent().getExtras();
        deviceSettings = DeviceSettings.getInstance();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        useUsUnits = sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false);
        // One Output instance formats every live value, unit label, period line and flow total on
        // this screen, in the units chosen above.
        output = new Output(useUsUnits, false);

        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        TextView titleAddTextView = (TextView) findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());
        // The profile may be missing; the subtitle then stays as the layout sets it and the
        // pump-type checks below all read false.
        PumpDatabase pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        }

        onlineImageView = (ImageView) findViewById(R.id.new_dash_online_iv);
        // The icon's start state comes from the launching intent; afterwards only ONLINE_STATUS
        // broadcasts change it.
        setOnline(extras.getBoolean(Global.ONLINE_STATUS));

        // Rows for what this pump does not have are left out, by the same rules that hide their
        // switches on DashboardConfig.
        boolean psk2 = pumpDatabase != null && (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal());
        // With no profile, psk2 and notPsk2 are both false, so the motor current row and the PSU
        // rows are all added; a PSK2 or PSK2A pump gets the PSU rows without motor current, any
        // other known pump the reverse.
        boolean notPsk2 = pumpDatabase != null && !psk2;
        // Also false when the profile is missing, which lets the irradiation check below pass on
        // the sunswitch setting alone.
        boolean oldPs = pumpDatabase != null && pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal();

        LinearLayout valuesLayout = (LinearLayout) findViewById(R.id.new_dash_values_ll);
        // Rows are added in this order, which is both their order on screen and their index in the
        // parallel lists.
        addValue(valuesLayout, Global.INPUT_POWER_SWITCH, getString(R.string.actual_input_power), Global.ACTUAL_POWER, Output.ValueType.POWER, 0);
        addValue(valuesLayout, Global.FLOW_RATE_SWITCH, getString(R.string.actual_flow_rate), Global.ACTUAL_FLOW, Output.ValueType.FLOW_RATE, 0);
        addValue(valuesLayout, Global.INPUT_VOLTAGE_SWITCH, getString(R.string.actual_input_voltage), Global.ACTUAL_VOLTAGE, Output.ValueType.VOLTAGE_DC, 0);
        addValue(valuesLayout, Global.MOTOR_SPEED_SWITCH, getString(R.string.actual_motor_speed), Global.ACTUAL_RPM, Output.ValueType.ROTATIONAL_SPEED, 0);
        addValue(valuesLayout, Global.INPUT_CURRENT_SWITCH, getString(R.string.actual_input_current), Global.ACTUAL_INPUT_CURRENT, Output.ValueType.CURRENT_DC, 0);
        if (!psk2) {
            addValue(valuesLayout, Global.MOTOR_CURRENT_SWITCH, getString(R.string.actual_motor_current), Global.ACTUAL_MOTOR_CURRENT, Output.ValueType.CURRENT_DC, 0);
        }
        addValue(valuesLayout, Global.CONTROLLER_TEMP_SWITCH, getString(R.string.actual_controller_temp), Global.ACTUAL_PCB_TEMPERATURE, Output.ValueType.TEMPERATURE, 0);
        // Irradiation needs a sunswitch setting of 1 or 2 and a pump not flagged OLD_PS.
        if ((deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) && !oldPs) {
            addValue(valuesLayout, Global.IRRADIATION_SWITCH, getString(R.string.actual_irradiation), Global.ACTUAL_IRRADIATION, Output.ValueType.WATTPERSQM, 0);
        }
        addValue(valuesLayout, Global.CABLE_LOSS_SWITCH, getString(R.string.actual_cable_loss), Global.ACTUAL_CABLE_LOSS, Output.ValueType.PERCENTAGE, 0);
        addValue(valuesLayout, Global.TDH_SWITCH, getString(R.string.actual_tdh), Global.ACTUAL_TDH, Output.ValueType.LENGTH_HEAD, 0);
        // A water level sensor shows its level with the offset added, as the Actual screens do.
        if (deviceSettings.isPressureSensorFlag()) {
            if (deviceSettings.isPressureWLMFlag()) {
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_1, getString(R.string.actual_pressure_wlm) + " 1", Global.ACTUAL_ANALOG_INPUT_1, Output.ValueType.LENGTH_HEAD, deviceSettings.getDMAnalogInput1Offset());
            } else {
                // Without the WLM flag, input 1 is a plain pressure reading with no offset.
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_1, getString(R.string.actual_pressure_sensor) + " 1", Global.ACTUAL_ANALOG_INPUT_1, Output.ValueType.PRESSURE_PRECISE, 0);
            }
        }
        if (deviceSettings.isPressureSensor2Flag()) {
            // Input 2 follows the same rule with its own WLM flag and its own offset.
            if (deviceSettings.isPressureWLMFlag2()) {
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_2, getString(R.string.actual_pressure_wlm) + " 2", Global.ACTUAL_ANALOG_INPUT_2, Output.ValueType.LENGTH_HEAD, deviceSettings.getDMAnalogInput2Offset());
            } else {
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_2, getString(R.string.actual_pressure_sensor) + " 2", Global.ACTUAL_ANALOG_INPUT_2, Output.ValueType.PRESSURE_PRECISE, 0);
            }
        }
        // The combination of both inputs is the pump's own differential value.
        if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag()) {
            // The combined row is formatted as a level only when both inputs are level sensors; if
            // either is a pressure sensor it is formatted as pressure, and no offset is added in
            // either case.
            if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_COMBI, getString(R.string.actual_level_calc), Global.ACTUAL_DIFFERENTIAL_VALUE, Output.ValueType.LENGTH_HEAD, 0);
            } else {
                addValue(valuesLayout, Global.ANALOG_INPUT_SWITCH_COMBI, getString(R.string.actual_pressure_calc), Global.ACTUAL_DIFFERENTIAL_VALUE, Output.ValueType.PRESSURE_PRECISE, 0);
            }
        }
        // True for PSK2 and PSK2A pumps and for a missing profile.
        if (!notPsk2) {
            addValue(valuesLayout, Global.HEATSINK_TEMP_SWITCH, getString(R.string.actual_heatsink_temp), Global.ACTUAL_COOL_TEMPERATURE, Output.ValueType.TEMPERATURE, 0);
            addValue(valuesLayout, Global.PSU_VOLTAGE_1_SWITCH, getString(R.string.actual_psu_v1), Global.ACTUAL_PSU_VOLT_L1, Output.ValueType.VOLTAGE_DC, 0);
            addValue(valuesLayout, Global.PSU_VOLTAGE_2_SWITCH, getString(R.string.actual_psu_v2), Global.ACTUAL_PSU_VOLT_L2, Output.ValueType.VOLTAGE_DC, 0);
            addValue(valuesLayout, Global.PSU_VOLTAGE_3_SWITCH, getString(R.string.actual_psu_v3), Global.ACTUAL_PSU_VOLT_L3, Output.ValueType.VOLTAGE_DC, 0);
            addValue(valuesLayout, Global.PSU_GRID_FREQ_SWITCH, getString(R.string.actual_psu_grid_freq), Global.ACTUAL_PSU_GRID_FREQ, Output.ValueType.PSK2_SPEED, 0);
            addValue(valuesLayout, Global.PSU_PCB_TEMP_SWITCH, getString(R.string.actual_psu_pcb_temp), Global.ACTUAL_PSU_PCB_TEMP, Output.ValueType.TEMPERATURE, 0);
            addValue(valuesLayout, Global.PSU_COOLING_TEMP_SWITCH, getString(R.string.actual_psu_cooling_temp), Global.ACTUAL_PSU_COOL_TEMP, Output.ValueType.TEMPERATURE, 0);
        }
        if (deviceSettings.getControllerType() == 7) {
            addValue(valuesLayout, Global.PWM_TEMP_SWITCH, getString(R.string.actual_pwm_temp), Global.ACTUAL_PWM_TEMP, Output.ValueType.TEMPERATURE, 0);
        }

        // Filled by actualDataReceiver and shown or hidden by applySelection with the limits and
        // errors switches.
        limitsLayout = (LinearLayout) findViewById(R.id.new_dash_limits_ll);
        limitsTextView = (TextView) findViewById(R.id.new_dash_limits_tv);
        errorsLayout = (LinearLayout) findViewById(R.id.new_dash_errors_ll);
        errorsTextView = (TextView) findViewById(R.id.new_dash_errors_tv);

        // The leasing row is there while the pump is in leasing mode: its time left and the
        // screen where codes that add credit are entered.
        leasingLayout = (LinearLayout) findViewById(R.id.new_dash_leasing_ll);
        daysLeftLabelTextView = (TextView) findViewById(R.id.new_dash_days_left_label_tv);
        daysLeftTextView = (TextView) findViewById(R.id.new_dash_days_left_tv);
        Button leasingButton = (Button) findViewById(R.id.new_dash_leasing_button);
        // Opens LeasingModeConfig; its visibility is set in onResume, not here.
        leasingButton.setOnClickListener(leasingOnClickListener);
        BaseUtils.enableButton(this, leasingButton);

        periodRadioGroup = (RadioGroup) findViewById(R.id.new_dash_period_rg);
        daysTextView = (TextView) findViewById(R.id.new_dash_days_tv);
        flowLayout = (LinearLayout) findViewById(R.id.new_dash_flow_ll);
        flowTextView = (TextView) findViewById(R.id.new_dash_flow_tv);
        energyLayout = (LinearLayout) findViewById(R.id.new_dash_energy_ll);
        energyTextView = (TextView) findViewById(R.id.new_dash_energy_tv);
        savingsLayout = (LinearLayout) findViewById(R.id.new_dash_savings_ll);
        savingsTextView = (TextView) findViewById(R.id.new_dash_savings_tv);

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        Button configButton = (Button) findViewById(R.id.new_dash_config_button);
        configButton.setOnClickListener(configOnClickListener);
        BaseUtils.enableButton(this, configButton);

        // applySelection needs the layouts found above and showPerformance needs the radio group;
        // the period listener is attached only after the first showPerformance, so the initial
        // table is drawn once, directly.
        applySelection();
        showPerformance();
        periodRadioGroup.setOnCheckedChangeListener(periodOnCheckedChangeListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        // Both receivers stay registered until onDestroy, so rows keep updating while another
        // screen such as DashboardConfig is on top.
        registerReceiver(connectStateReceiver, intentFilter);

        IntentFilter actualDataIntentFilter = new IntentFilter();
        actualDataIntentFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actualDataIntentFilter);
    }

    /**
     * A code entered on LeasingModeConfig may turn leasing mode on or off.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Read from DeviceSettings on every resume, including the first one after onCreate;
        // LeasingModeConfig is started without awaiting a result, so this is where its effect
        // shows.
        leasingLayout.setVisibility(deviceSettings.getLeasingModeValue() != 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers registered in onCreate are removed here; leaving one registered would
        // leak this activity.
        unregisterReceiver(connectStateReceiver);
        unregisterReceiver(actualDataReceiver);
    }

    /**
     * DashboardConfig stores each switch the moment it changes and hands back DASH_CONFIG: the
     * rows are shown again as the switches now say.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen finishing with DASH_CONFIG triggers a
        // refresh and every other result changes nothing.
        if (resultCode == Global.connectionCode.DASH_CONFIG.ordinal()) {
            Log.i(TAG, "onActivityResult: dashboard configuration changed");
            applySelection();
            // showPerformance is rerun because the flow and energy switches also decide which
            // columns each period line carries.
            showPerformance();
        }
    }

    /**
     * Builds one row with a weighted label and a value text showing "-" until the first broadcast,
     * and appends its data to all six parallel lists at the same index. The bracketed unit in the
     * label is what Output.outputString returns for a zero value of the row's type with these
     * flags.
     */
    private void addValue(LinearLayout valuesLayout, String switchKey, String label, String extraKey, Output.ValueType valueType, double offset) {
        LinearLayout row = new LinearLayout(this);
        row.setPadding(8, 8, 8, 8);
        TextView labelTextView = new TextView(this);
        labelTextView.setText(label + " [" + output.outputString(0, valueType, false, true) + "]");
        // Width 0 with weight 1 lets the label take all the space the value text leaves, pushing
        // the value to the row's end.
        row.addView(labelTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView valueTextView = new TextView(this);
        valueTextView.setText("-");
        row.addView(valueTextView);
        valuesLayout.addView(row);

        valueSwitches.add(switchKey);
        valueExtras.add(extraKey);
        valueTypes.add(valueType);
        valueOffsets.add(offset);
        valueRows.add(row);
        valueTexts.add(valueTextView);
    }

    /**
     * Shows each row whose switch is on. A switch never stored reads as true, as on
     * DashboardConfig.
     */
    private void applySelection() {
        // Index i of valueRows and valueSwitches refers to the same row because addValue appends
        // to both together.
        for (int i = 0; i < valueRows.size(); i++) {
            valueRows.get(i).setVisibility(isOn(valueSwitches.get(i)) ? View.VISIBLE : View.GONE);
        }
        // The five section switches use the same true default as the value rows.
        limitsLayout.setVisibility(isOn(Global.LIMITING_SETTINGS_SWITCH) ? View.VISIBLE : View.GONE);
        errorsLayout.setVisibility(isOn(Global.ERRORS_SWITCH) ? View.VISIBLE : View.GONE);
        flowLayout.setVisibility(isOn(Global.FLOW_SWITCH) ? View.VISIBLE : View.GONE);
        energyLayout.setVisibility(isOn(Global.ENERGY_SWITCH) ? View.VISIBLE : View.GONE);
        savingsLayout.setVisibility(isOn(Global.SAVINGS_SWITCH) ? View.VISIBLE : View.GONE);
    }

    private boolean isOn(String switchKey) {
        return sharedPreferencesHelper.getBoolean(switchKey, true);
    }

    private void setOnline(boolean online) {
        // Black icon for a live link, grey otherwise.
        onlineImageView.setImageResource(online ? R.drawable.online_black : R.drawable.online_grey);
    }

    /**
     * Reads the chosen period from the pump's statistics (a demo pump gets its demo series) and
     * shows each day or month, the totals and the savings.
     */
    private void showPerformance() {
        // The Bluetooth address from the extras names the pump's statistics table, and the demo
        // flag reads as 0 when the extras lack it.
        Database db = Global.getDb(getApplicationContext());
        String tableName = extras.getString(Global.V2_BT_MAC_ADDRESS);
        int demoPump = extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0);
        Calendar today = Calendar.getInstance();
        // ChartDatum counts years from 2010 and months from 1.
        ChartEngine.ChartDatum chartDatum = new ChartEngine.ChartDatum(today.get(Calendar.YEAR) - 2010, today.get(Calendar.MONTH) + 1,
                today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.HOUR_OF_DAY));

        List<PerformanceDataPoint> points;
        // Any id other than the month and all buttons, including -1 when none is checked, selects
        // the last seven days.
        int period = periodRadioGroup.getCheckedRadioButtonId();
        if (period == R.id.new_dash_month_rb) {
            // The month and seven-day queries take today's ChartDatum as reference; the all-days
            // query needs none.
            points = db.queryOneMonthArray(chartDatum, tableName, useUsUnits, demoPump);
        } else if (period == R.id.new_dash_all_rb) {
            points = db.queryAllDaysArray(tableName, useUsUnits, demoPump);
        } else {
            points = db.queryLastDaysArray(chartDatum, tableName, useUsUnits, 7, demoPump);
        }

        // Flow points are in the volume unit of the settings, energy points in Wh.
        double flowTotal = 0;
        double energyTotal = 0;
        StringBuilder lines = new StringBuilder();
        // Totals always cover every point, while the flow and energy columns of each line follow
        // their switches, so a line with both off carries only its date. Example: points of 1200
        // Wh and 1300 Wh give an energy total of 2500 Wh, shown as 2.5 kWh.
        for (PerformanceDataPoint point : points) {
            flowTotal += point.flow;
            energyTotal += point.energy;
            lines.append(dateString(point.time));
            if (isOn(Global.FLOW_SWITCH)) {
                lines.append("  ").append(output.outputString(point.flow, Output.ValueType.VOLUME, true, true));
            }
            if (isOn(Global.ENERGY_SWITCH)) {
                lines.append("  ").append(String.format(Locale.US, "%.1f kWh", point.energy / 1000.0));
            }
            lines.append("\n");
        }
        // trim drops the newline after the last line; with no points the text is empty and both
        // totals are zero.
        daysTextView.setText(lines.toString().trim());
        flowTextView.setText(output.outputString(flowTotal, Output.ValueType.VOLUME, true, true));
        energyTextView.setText(String.format(Locale.US, "%.1f kWh", energyTotal / 1000.0));
        // Savings are based on the period's energy total converted from Wh to kWh.
        savingsTextView.setText(savingsString(energyTotal / 1000.0));
    }

    /**
     * The cost of the energy the pump used, had it come from the power source set on
     * SavingsCalculator: grid electricity (POWER_SOURCE 1) at PRICE_PER_UNIT per kWh, or a diesel
     * generator (POWER_SOURCE 0) of EFFICIENCY percent at PRICE_PER_UNIT per liter (per USG with
     * US units). The defaults are SavingsCalculator's.
     */
    private String savingsString(double energyKWh) {
        double savings;
        try {
            double price = Double.parseDouble(sharedPreferencesHelper.getString(Global.PRICE_PER_UNIT, "1.2"));
            if (sharedPreferencesHelper.getInt(Global.POWER_SOURCE, 0) == 1) {
                // Grid example: 15 kWh at a price of 1.2 gives 18.00.
                savings = energyKWh * price;
            } else {
                double efficiency = Double.parseDouble(sharedPreferencesHelper.getString(Global.EFFICIENCY, "30"));
                // Liters burned = energy / (10 kWh × efficiency / 100). Example: 15 kWh at 30 % is
                // 15 / 3 = 5 liters, costing 6.00 at a price of 1.2; with US units that is about
                // 1.32 USG, costing about 1.59.
                double fuel = energyKWh / (DIESEL_KWH_PER_LITER * efficiency / 100.0);
                if (useUsUnits) {
                    fuel = fuel / LITERS_PER_USG;
                }
                savings = fuel * price;
            }
        } catch (NumberFormatException e) {
            // Price and efficiency are stored as strings; text that does not parse yields "-"
            // instead of a figure.
            Log.w(TAG, "savingsString: price or efficiency is not a number", e);
            return "-";
        }
        // The CURRENCY preference is an index into the currency unit list, read with a default of
        // 234 when unset.
        String currency = CurrencyDatabases.getInstance().getCurrencyUnit().get(sharedPreferencesHelper.getInt(Global.CURRENCY, 234));
        // Locale.US keeps a dot as the decimal separator whatever the device locale.
        return String.format(Locale.US, "%.2f", savings) + " " + currency;
    }

    /**
     * The queries give a day as ddMMyyyy and a month as MMyyyy; shown as dd.MM.yyyy and MM.yyyy.
     */
    private static String dateString(String time) {
        // Eight characters split 2+2+4; anything else splits after the first two, so a
        // six-character month becomes MM.yyyy.
        if (time.length() == 8) {
            return time.substring(0, 2) + "." + time.substring(2, 4) + "." + time.substring(4);
        }
        return time.substring(0, 2) + "." + time.substring(2);
    }

    /**
     * Joins the labels of flags whose value is exactly 1, one per line; Bundle.getInt gives 0 for
     * an absent key, so a flag missing from a broadcast counts as inactive. With none active the
     * new_dash_none text is returned. Example: only the second and fourth flags at 1 gives those
     * two labels on two lines.
     */
    private String activeList(Bundle data, String[] flagExtras, int[] labels) {
        StringBuilder active = new StringBuilder();
        for (int i = 0; i < flagExtras.length; i++) {
            if (data.getInt(flagExtras[i]) == 1) {
                // A newline goes only between entries, never before the first.
                if (active.length() > 0) {
                    active.append("\n");
                }
                active.append(getString(labels[i]));
            }
        }
        return active.length() > 0 ? active.toString() : getString(R.string.new_dash_none);
    }

    /**
     * Redraws the period table whenever another period button is checked.
     */
    private RadioGroup.OnCheckedChangeListener periodOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            showPerformance();
        }
    };

    private View.OnClickListener configOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewDashboard.this, DashboardConfig.class);
            // The launching extras are passed on so DashboardConfig receives the same pump data
            // this screen got.
            intent.putExtras(extras);
            // The request code is DASH_CONFIG's ordinal; onActivityResult matches the result code
            // against the same ordinal.
            startActivityForResult(intent, Global.connectionCode.DASH_CONFIG.ordinal());
        }
    };

    private View.OnClickListener leasingOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewDashboard.this, LeasingModeConfig.class);
            intent.putExtras(extras);
            // The launch carries the same extras plus LEASING_CODE_DASHBOARD set to true; no
            // result is awaited, and onResume picks up any change.
            intent.putExtra(Global.LEASING_CODE_DASHBOARD, true);
            startActivity(intent);
        }
    };

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishing leads to onDestroy, which unregisters both receivers.
            finish();
        }
    };

    /**
     * Closes the screen when the link goes down, as the Actual screens do. Broadcasts of this
     * action that carry no status (the password steps) are left alone.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status key must be present: getBoolean would give false for a missing key and
            // close the screen.
            if (intent.getExtras() != null && intent.getExtras().containsKey(Global.ONLINE_STATUS)) {
                boolean connected = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                // The icon is updated before a possible finish.
                setOnline(connected);
                if (!connected) {
                    Log.i(TAG, "connectStateReceiver: link down");
                    finish();
                }
            }
        }
    };

    /**
     * Writes every row from one ACTUAL_DATA broadcast; rows switched off are written too, so they
     * are current when switched on again.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // A broadcast without extras leaves every row as it was.
            if (data == null) {
                Log.w(TAG, "actualDataReceiver: no extras");
                return;
            }
            for (int i = 0; i < valueTexts.size(); i++) {
                // A key absent from the broadcast reads as 0.0 from getDouble, and the row's
                // offset is added before formatting. Example: a level of 3.0 with an offset of 1.5
                // shows 4.5 in the row's unit.
                valueTexts.get(i).setText(output.outputString(data.getDouble(valueExtras.get(i)) + valueOffsets.get(i), valueTypes.get(i), true, false));
            }
            limitsTextView.setText(activeList(data, LIMIT_EXTRAS, LIMIT_LABELS));
            errorsTextView.setText(activeList(data, ALARM_EXTRAS, ALARM_LABELS));
            // Days left are read as an int, 0 when absent, and both the value and its title are
            // formatted by Output; they are written even while the leasing row is hidden.
            daysLeftTextView.setText(output.getDayLeftString(data.getInt(Global.ACTUAL_DAYS_LEFT)));
            daysLeftLabelTextView.setText(output.getDayLeftTitleString(NewDashboard.this, data.getInt(Global.ACTUAL_DAYS_LEFT)));
        }
    };
}
