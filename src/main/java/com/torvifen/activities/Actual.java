/*
 * Shows live readings and status lamps for the currently selected pump, with every number and unit
 * formatted through one Output instance set to metric or US units. onCreate builds the title, the
 * unit-labelled captions and the layout variant from the DeviceSettings singleton and the profile
 * PumpDatabases returns for its pump number. It then either fills in fixed sample values, when the
 * launching intent marks a demo pump, or leaves the fields for broadcasts. Each Global.ACTUAL_DATA
 * broadcast looks up the profile again and rewrites every value, caption and lamp. A
 * Global.ONLINE_STATUS broadcast that does not report true closes the page; both receivers are
 * registered in onCreate and unregistered in onDestroy.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Actual page showing data values.
 */
public class Actual extends AppCompatActivity {

    /** Debug tag for using in log messages */
    private static final String TAG = "Actual";

    /**
     * Profile for the pump number held in deviceSettings; it is a field so the data receiver can
     * replace it on every broadcast, and most uses check it for null before reading it.
     */
    private PumpDatabase pumpDatabase;

    /**
     * Value views bound once in onCreate and then written either with demo numbers or with extras
     * from each data broadcast.
     */
    private TextView actualVoltage;
    private TextView actualPower;
    private TextView actualTdh;
    private TextView actualMotorCurrent;
    private TextView actualInputCurrent;
    private TextView actualSpeed;
    private TextView actualFlow;
    private TextView actualPressure;
    private TextView actualCableLoss;
    private TextView actualPcbTemperature;
    private TextView actualCoolingTemperature;
    private TextView actualIrradiation;
    /**
     * Unlike the other captions, the pressure and TDH captions are kept as fields because the data
     * receiver rewrites them on every broadcast, so changes to the pressure and TDH flags show
     * without reopening the page.
     */
    private TextView actualPressureLabel;
    private TextView actualTdhLabel;

    /**
     * Status lamps that switch between the led_green, led_red and led_inactive drawables;
     * settingPumpOff follows the DeviceSettings pump-off flag, while the others follow broadcast
     * extras.
     */
    private ImageView actualSystemOn;
    private ImageView actualOverTemperature;
    private ImageView actualWellDry;
    private ImageView actualTankFull;
    private ImageView actualOverload;
    private ImageView actualPumpOn;
    private ImageView actualIrrUnderLimit;
    private ImageView settingPumpOff;

    /**
     * Subtitle built as controller, space, type, hyphen, pump from the profile; it is a field so
     * the receiver can refresh it.
     */
    private TextView titleAddTextView;

    /**
     * Created once in onCreate, so the unit system stays fixed while this activity lives; a change
     * to the US-units setting shows only after the page is created again.
     */
    private Output output;
    SharedPreferences settings;

    /**
     * Singleton from DeviceSettings.getInstance(); the receiver reads its flags again on each
     * broadcast, so it uses the current values rather than the ones seen at creation.
     */
    private DeviceSettings deviceSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.actual);

        // The extras are read only at the end of onCreate, where the demo-pump value chooses
        // between fixed sample data and waiting for broadcasts.
        Bundle extras = getIntent().getExtras();

        deviceSettings = DeviceSettings.getInstance();

        // Init global settings
        final SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // The US-units preference defaults to false when it is unset, so metric output is used
        // until it is stored; the second constructor flag is always false here.
        this.output = new Output(sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), false);

        // register broadcast receiver
        final IntentFilter connectStateIntentFilter = new IntentFilter();
        // Receivers registered this way get their callbacks on the main thread, so neither can run
        // before onCreate has bound the views it writes to.
        connectStateIntentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, connectStateIntentFilter);

        final IntentFilter actualDataIntentFilter = new IntentFilter();
        actualDataIntentFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actualDataIntentFilter);

        // set title
        final TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        titleAddTextView = (TextView) findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());

        // set title
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // Example subtitle: controller "C", type "HR" and pump "4" give "C HR-4"; without a
        // profile the subtitle is set empty.
        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        }
        else {
            titleAddTextView.setText("");
        }

        // Container for all value rows; its visibility is decided later from the stored user role.
        final LinearLayout roleActualValuesView = (LinearLayout) findViewById(R.id.role_act_values_view);
        actualVoltage = (TextView) findViewById(R.id.voltage_value);
        actualPower = (TextView) findViewById(R.id.power_value);
        actualTdh = (TextView) findViewById(R.id.tdh_value);
        actualMotorCurrent = (TextView) findViewById(R.id.motorcurrent_value);
        actualInputCurrent = (TextView) findViewById(R.id.inputcurrent_value);
        actualSpeed = (TextView) findViewById(R.id.speed_value);
        actualFlow = (TextView) findViewById(R.id.flow_value);
        actualPressure = (TextView) findViewById(R.id.pressure_value);
        actualCableLoss = (TextView) findViewById(R.id.cableloss_value);
        actualPcbTemperature = (TextView) findViewById(R.id.pcb_temperature_value);
        actualCoolingTemperature = (TextView) findViewById(R.id.cooling_temperature_value);
        actualIrradiation = (TextView) findViewById(R.id.act_irradiation_value);

        // set texts
        final TextView actualPowerLabel = (TextView) findViewById(R.id.power_label);
        final TextView actualFlowLabel = (TextView) findViewById(R.id.flow_label);
        final TextView actualVoltageLabel = (TextView) findViewById(R.id.voltage_label);
        final TextView actualSpeedLabel = (TextView) findViewById(R.id.speed_label);
        final TextView actualInputCurrentLabel = (TextView) findViewById(R.id.inputcurrent_label);
        final TextView actualPcbTemperatureLabel = (TextView) findViewById(R.id.pcb_temperature_label);
        final TextView actualMotorCurrentLabel = (TextView) findViewById(R.id.motorcurrent_label);
        actualPressureLabel = (TextView) findViewById(R.id.pressure_label);
        final TextView actualCableLossLabel = (TextView) findViewById(R.id.cableloss_label);
        actualTdhLabel = (TextView) findViewById(R.id.tdh_label);
        final TextView actualIrradiationLabel = (TextView) findViewById(R.id.act_irradiation_label);
        final TextView actualCoolingTemperatureLabel = (TextView) findViewById(R.id.cooling_temperature_label);

        // Each caption is resource text followed by the bracketed string Output gives for the
        // value type with flags false and true, so the bracketed part follows the unit system
        // chosen above.
        actualPowerLabel.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0.0, ValueType.POWER, false, true) + "]");
        // The flow caption ends in "measured" when a flow meter is flagged and in "calculated"
        // otherwise; only the suffix string differs.
        if (deviceSettings.isFlowMeterFlag())
            actualFlowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        else
            actualFlowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        actualVoltageLabel.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0.0, ValueType.VOLTAGE_DC, false, true) + "]");
        actualSpeedLabel.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0.0, ValueType.ROTATIONAL_SPEED, false, true) + "]");
        actualInputCurrentLabel.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0.0, ValueType.CURRENT_DC, false, true) + "]");
        actualPcbTemperatureLabel.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0.0, ValueType.TEMPERATURE, false, true) + "]");
        actualMotorCurrentLabel.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0.0, ValueType.CURRENT_DC, false, true) + "]");
        // With the WLM flag the pressure row is captioned as a head length (LENGTH_HEAD); without
        // it, as a pressure (PRESSURE), using a different label string.
        if (deviceSettings.isPressureWLMFlag())
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "]");
        else
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " [" + output.outputString(0.0, ValueType.PRESSURE, false, true) + "]");
        actualCableLossLabel.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0.0, ValueType.PERCENTAGE, false, true) + "]");
        // The TDH caption is decided by later writes overwriting earlier ones: the listed pump
        // types get "calculated" and every other type gets "fixed", the flow-meter flag then
        // forces "calculated", and the pressure-TDH override forces "measured" over both. For
        // example, type "SHRE" with the override set ends as "measured". With no profile and
        // neither flag set, the layout's own caption text stays.
        if (pumpDatabase != null) {
            if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE")
                    || pumpDatabase.getPumpType().equals("BOOST"))
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
            else
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
        }
        if (deviceSettings.isFlowMeterFlag())
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        if (deviceSettings.isPressureTDHOverrideFlag())
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        actualIrradiationLabel.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0.0, ValueType.WATTPERSQM, false, true) + "]");
        actualCoolingTemperatureLabel.setText(getString(R.string.actual_heatsink_temp) + " [" + output.outputString(0.0, ValueType.TEMPERATURE, false, true) + "]");

        // init LEDs
        final LinearLayout linearLayoutIrrCool = (LinearLayout) findViewById(R.id.linear_layout_irr_cool);
        final ImageView listSeparator1 = (ImageView) findViewById(R.id.listSeparator_1);
        actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
        actualOverTemperature = (ImageView) findViewById(R.id.overtemperature_led);
        actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
        actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
        actualOverload = (ImageView) findViewById(R.id.overload_led);
        actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);
        actualIrrUnderLimit = (ImageView) findViewById(R.id.irr_under_limit_led);
        settingPumpOff = (ImageView) findViewById(R.id.pump_off_led);
        final TextView irrUnderLimitTextView = (TextView) findViewById(R.id.irr_under_limit_label);

        final Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // show the actual data view only for the proper user role
        final int userRole = sharedPreferencesHelper.getInt(Global.USER_ROLE, 5);
        // Stored roles 1 through 6 show the value rows, and any other number hides them; an unset
        // role reads as 5, so the rows are shown.
        switch (userRole) {
            case 1:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            case 2:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            case 3:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            case 4:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            case 5:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            case 6:
                roleActualValuesView.setVisibility(View.VISIBLE);
                break;
            default:
                roleActualValuesView.setVisibility(View.GONE);
        }

        // A PSK2 profile switches the speed caption to the second speed text in PSK2_SPEED units,
        // shows the irradiation and cooling row with its separator and the irradiation-under-limit
        // lamp and label, and hides the motor-current row. Any other profile reverses each of
        // those visibilities. With no profile the layout defaults stay.
        if (pumpDatabase != null) {
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                actualMotorCurrentLabel.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0.0, ValueType.CURRENT_DC, false, true) + "]");
                actualSpeedLabel.setText(getString(R.string.actual_motor_speed2) + " [" + output.outputString(0.0, ValueType.PSK2_SPEED, false, true) + "]");
                listSeparator1.setVisibility(View.VISIBLE);
                linearLayoutIrrCool.setVisibility(View.VISIBLE);
                irrUnderLimitTextView.setVisibility(View.VISIBLE);
                actualIrrUnderLimit.setVisibility(View.VISIBLE);
                actualMotorCurrentLabel.setVisibility(View.GONE);
                actualMotorCurrent.setVisibility(View.GONE);
            } else {
                actualMotorCurrentLabel.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0.0, ValueType.CURRENT_DC, false, true) + "]");
                actualSpeedLabel.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0.0, ValueType.ROTATIONAL_SPEED, false, true) + "]");
                linearLayoutIrrCool.setVisibility(View.GONE);
                listSeparator1.setVisibility(View.GONE);
                irrUnderLimitTextView.setVisibility(View.GONE);
                actualIrrUnderLimit.setVisibility(View.GONE);
                actualMotorCurrentLabel.setVisibility(View.VISIBLE);
                actualMotorCurrent.setVisibility(View.VISIBLE);
            }
        }

        // Red when DeviceSettings reports pump off, inactive otherwise; the receiver repeats this
        // check on every broadcast.
        if (deviceSettings.isPumpOffFlag()) {
            settingPumpOff.setImageResource(R.drawable.led_red);
        } else {
            settingPumpOff.setImageResource(R.drawable.led_inactive);
        }

        // Demo value 1 fills fixed sample figures for the current pump number, each passed through
        // Output with flags true and false like live data, so they display in the chosen units.
        // This branch writes no cooling temperature or irradiation. The receivers stay registered,
        // so a data broadcast would replace these figures.
        if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 1) {
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            actualTdh.setText(output.outputString(40.0, ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(2.4, ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(505.6, ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(64.0, ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(3290.0, ValueType.ROTATIONAL_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(7.9, ValueType.CURRENT_DC, true, false));
            actualMotorCurrent.setText(output.outputString(8.1, ValueType.CURRENT_DC, true, false));
            if (deviceSettings.isPressureWLMFlag())
                actualPressure.setText(output.outputString(1.8, ValueType.WATER_LEVEL, true, false));
            else
                actualPressure.setText(output.outputString(1.8, ValueType.PRESSURE, true, false));
            actualCableLoss.setText(output.outputString(2.1, ValueType.PERCENTAGE, true, false));
            actualPcbTemperature.setText(output.outputString(32.0, ValueType.TEMPERATURE, true, false));
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);
            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualOverload.setImageResource(R.drawable.led_inactive);
        } else if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 2) {
            deviceSettings.setPumpNo(118);
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            actualTdh.setText(output.outputString(71.1, ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(33.3, ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(11220.0, ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(599.0, ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(49.5, ValueType.PSK2_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(18.67, ValueType.CURRENT_DC, true, false));
            actualMotorCurrent.setText(output.outputString(18.67, ValueType.CURRENT_DC, true, false));
            actualPressure.setText(output.outputString(7.2, ValueType.PRESSURE, true, false));
            actualCableLoss.setText(output.outputString(2.1, ValueType.PERCENTAGE, true, false));
            actualPcbTemperature.setText(output.outputString(32.0, ValueType.TEMPERATURE, true, false));
            actualCoolingTemperature.setText(output.outputString(48.0, ValueType.TEMPERATURE, true, false));
            actualIrradiation.setText(output.outputString(856.0, ValueType.WATTPERSQM, true, false));
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);
            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualOverload.setImageResource(R.drawable.led_inactive);
            actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
        }
    }

    /**
     * Click listener for back button.
     */
    private OnClickListener backOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing the page leads to onDestroy, which unregisters both receivers.
            finish();
        }
    };

    /**
     * Receiver for real time pump data.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        /** Receiving real time pump data. */
        @Override
        public void onReceive(Context context, Intent intent) {
            // With pump number 0 the whole update is skipped and every view keeps its previous
            // text and image.
            if (deviceSettings.getPumpNo() != 0) {
                // set pump name
                boolean isPumpOnline = false;
                // The profile is looked up again on each broadcast. The isPumpOnline flag becomes
                // true only when a profile exists and its states string equals "15", ignoring
                // case.
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                if ((pumpDatabase != null) && pumpDatabase.getStates().equalsIgnoreCase("15"))
                    isPumpOnline = true;

                if (pumpDatabase != null) {
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // set actual values
                actualPower.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_POWER), ValueType.POWER, true, false));

                // Flow is shown when the isPumpOnline flag is false or a flow meter is flagged.
                // When the flag is true and there is no flow meter, only pump number 0xC1 (193)
                // still shows it, and others show "-". For example, states "15", no flow meter and
                // pump 118 give "-".
                if (!isPumpOnline || deviceSettings.isFlowMeterFlag()) {
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_FLOW), ValueType.FLOW_RATE, true, false));
                } else {
                    if (deviceSettings.getPumpNo() == 0xC1) {
                        actualFlow.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_FLOW), ValueType.FLOW_RATE, true, false));
                    } else {
                        actualFlow.setText("-");
                    }
                }

                actualVoltage.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_VOLTAGE), ValueType.VOLTAGE_DC, true, false));

                // Speed and motor current are written only when a profile exists; a PSK2 profile
                // formats speed as PSK2_SPEED, and all others use ROTATIONAL_SPEED.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal()) {
                        actualSpeed.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_RPM), ValueType.PSK2_SPEED, true, false));
                        actualMotorCurrent.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_MOTOR_CURRENT), ValueType.CURRENT_DC, true, false));
                    } else {
                        actualSpeed.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_RPM), ValueType.ROTATIONAL_SPEED, true, false));
                        actualMotorCurrent.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_MOTOR_CURRENT), ValueType.CURRENT_DC, true, false));
                    }
                }
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_INPUT_CURRENT), ValueType.CURRENT_DC, true, false));

                // Only an exact -40.0 is shown as "-"; the == test means a value such as -39.9 is
                // still formatted.
                if (intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE) == -40.0)
                    actualPcbTemperature.setText("-");
                else
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE), ValueType.TEMPERATURE, true, false));
                // In WLM mode the reading plus the DM analog input 1 offset is shown as a head
                // length, so 1.5 with an offset of 0.3 is formatted as 1.8. Otherwise a pressure
                // appears only when the pressure-sensor flag is set, and "-" is shown in its place
                // when it is not. The caption is rewritten each time so it matches whichever
                // branch ran.
                if (deviceSettings.isPressureWLMFlag()) {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_PRESSURE) + deviceSettings.getDMAnalogInput1Offset(), ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " [" + output.outputString(0.0, ValueType.PRESSURE, false, true) + "]");
                    if (deviceSettings.isPressureSensorFlag())
                        actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_PRESSURE), ValueType.PRESSURE, true, false));
                    else
                        actualPressure.setText("-");
                }
                actualCableLoss.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_CABLE_LOSS), ValueType.PERCENTAGE, true, false));
                // Same caption order as in onCreate: pump type first, then the flow-meter flag,
                // then the pressure-TDH override, which wins.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE")
                            || pumpDatabase.getPumpType().equals("BOOST"))
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                    else
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
                }
                if (deviceSettings.isFlowMeterFlag())
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                if (deviceSettings.isPressureTDHOverrideFlag())
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
                actualTdh.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_TDH), ValueType.LENGTH_HEAD, true, false));
                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION), ValueType.WATTPERSQM, true, false));
                // Only an exact -20.0 shows "-"; any other cooling temperature is formatted.
                if (intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE) == -20.0)
                    actualCoolingTemperature.setText("-");
                else
                    actualCoolingTemperature.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE), ValueType.TEMPERATURE, true, false));

                // init LEDs
                if (deviceSettings.isPumpOffFlag()) {
                    settingPumpOff.setImageResource(R.drawable.led_red);
                } else {
                    settingPumpOff.setImageResource(R.drawable.led_inactive);
                }
                // Bundle.getInt returns 0 for a missing key, so an absent extra turns the lamp
                // inactive.
                if (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)
                    actualSystemOn.setImageResource(R.drawable.led_green);
                else
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                if (intent.getExtras().getInt(Global.ACTUAL_PUMP_ON) == 1)
                    actualPumpOn.setImageResource(R.drawable.led_green);
                else
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                // Well-dry, tank-full and overload turn red only when system-on is also 1; for
                // example, WELL_DRY 1 with SYSTEM_ON 0 leaves the lamp inactive.
                if ((intent.getExtras().getInt(Global.ACTUAL_WELL_DRY) == 1) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1))
                    actualWellDry.setImageResource(R.drawable.led_red);
                else
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                if ((intent.getExtras().getInt(Global.ACTUAL_TANK_FULL) == 1) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1))
                    actualTankFull.setImageResource(R.drawable.led_red);
                else
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                // Red when the overtemperature extra is 1, or when the cooling temperature is
                // above 65 on software versions below 1.44, or above 70 on 1.44 and later. For
                // example, 68 with version "1.43" is red, while 68 with version "1.5" stays
                // inactive because Double.valueOf reads 1.5 as at least 1.44. When the extra is 1,
                // || stops before any parsing. A version string that Double.valueOf cannot parse
                // throws; the exception is logged and this lamp keeps its previous image.
                try {
                    if ((intent.getExtras().getInt(Global.ACTUAL_OVERTEMPERATURE) == 1) || ((intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE) > 65) && (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) < 1.44))
                            || ((intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE) > 70) && (Double.valueOf(deviceSettings.getPumpSoftwareVersion()) >= 1.44)))
                        actualOverTemperature.setImageResource(R.drawable.led_red);
                    else
                        actualOverTemperature.setImageResource(R.drawable.led_inactive);
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                if ((intent.getExtras().getInt(Global.ACTUAL_OVERLOAD) == 1) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1))
                    actualOverload.setImageResource(R.drawable.led_red);
                else
                    actualOverload.setImageResource(R.drawable.led_inactive);
                // Unlike the other warning lamps, this one does not also require system-on to be
                // 1.
                if (intent.getExtras().getInt(Global.ACTUAL_IRRLIMIT) == 1)
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                else
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
            }
        }
    };

    /**
     * Receiver for connect status changed intent.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getBoolean returns false for a missing key, and a missing extras bundle throws
                // into the catch block, so any broadcast that does not carry true closes the page.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering here matches the two registerReceiver calls in onCreate; without it
        // Android reports a leaked receiver when the activity is destroyed.
        super.onDestroy();

        if (connectStateReceiver != null)
            unregisterReceiver(connectStateReceiver);

        if (actualDataReceiver != null)
            unregisterReceiver(actualDataReceiver);
    }

}
