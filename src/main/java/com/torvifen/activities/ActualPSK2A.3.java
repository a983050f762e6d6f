package com.torvifen.activities;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen showing live pump values and status LEDs for the current device. It takes
 * connection-state and actual-data broadcasts while it exists, and shows fixed sample values when
 * started as demo pump 4.
 */
public class ActualPSK2A extends AppCompatActivity {
    private static final String TAG;

    private ImageView actualSystemOn;
    private ImageView actualPumpOn;
    private ImageView binaryOutputActive;
    private ImageView actualWellDry;
    private ImageView actualTankFull;
    private ImageView actualWaterDetect;
    private ImageView timerControl;
    private ImageView amountControl;
    private ImageView min_speed_wait_led;
    private ImageView constantValueStop;
    private ImageView analogInput1outRange;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRange;
    private ImageView analogInput2outRangeHint;
    private ImageView actualIrrUnderLimit;
    private ImageView actualPSUIrrUnderLimit;
    private ImageView actualOverTemperature;
    private ImageView igbtOvertemp;
    private ImageView mpptOverTemp;
    private ImageView motorPhaseDisconnected;
    private ImageView mpptWrongVoltage;
    private ImageView igbtOverCurrent;
    private ImageView mpptOverCurrent;
    private ImageView mpptLedCommError;
    private ImageView mpptTempSensorError;
    private ImageView mpptOverCurrentShutdown;
    private ImageView acCurrentSensorOffsetFault;
    private ImageView internalCommErrorMppt;
    private ImageView internalCommErrorPsu;
    private ImageView dcCurrentSensorError;
    private ImageView extFanError;
    private ImageView intFanError;
    private EditText dummyText;
    private TextView actualVoltage;
    private TextView actualPower;
    private TextView actualTdh;
    private TextView actualTdhLabel;
    private TextView actualInputCurrent;
    private TextView actualSpeed;
    private TextView actualFlow;
    private TextView actualPressure;
    private TextView actualPressure2;
    private TextView actualDiffPressure;
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    private TextView actualDiffPressureLabel;
    private TextView actualCableLoss;
    private TextView actualPcbTemperature;
    private TextView actualCoolingTemperature;
    private TextView actualIrradiation;
    private TextView actualPsuVoltL1;
    private TextView actualPsuVoltL2;
    private TextView actualPsuVoltL3;
    private TextView actualPsuGridFreq;
    private TextView actualPsuPcbTemp;
    private TextView actualPsuCoolTemp;
    private LinearLayout ac_current_sensor_fault_layout;
    private ImageView ac_current_sensor_fault_separator;
    private LinearLayout mpptLedCommError_layout;
    private ImageView mpptLedCommError_separator;
    private ImageView BluetoothCommError;
    private LinearLayout mpptOverTemp_layout;
    private ImageView mpptOverTemp_separator;
    private LinearLayout internal_power_supply_fault_layout;
    private ImageView internal_power_supply_fault_separator;
    private ImageView internalPowerSupplyFault;
    private LinearLayout ext_fan_error_layout;
    private ImageView ext_fan_error_separator;
    private LinearLayout int_fan_error_layout;
    private ImageView int_fan_error_separator;
    private LinearLayout dc_current_sensor_error_layout;
    private ImageView dc_current_sensor_error_separator;
    private LinearLayout analogInput1outRangeHint_layout;
    private ImageView analogInput1outRangeHint_separator;
    private LinearLayout analogInput2outRangeHint_layout;
    private ImageView analogInput2outRangeHint_separator;
    private LinearLayout motor_phase_disconnect_layout;
    private ImageView motor_phase_disconnect_separator;
    private LinearLayout internalCommErrorMppt_layout;
    private ImageView internalCommErrorMppt_separator;
    private LinearLayout internalCommErrorPsu_layout;
    private ImageView internalCommErrorPsu_separator;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;
    private LinearLayout internalCommErrorBt_layout;
    private ImageView internalCommErrorBt_separator;
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;
    private LinearLayout analogInput1outRange_layout;
    private ImageView analogInput1outRange_separator;
    private LinearLayout mpptOverCurrent_layout;
    private ImageView mpptOverCurrent_separator;
    private LinearLayout amountControl_layout;
    private ImageView amountControl_separator;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;
    private LinearLayout analogInput2outRange_layout;
    private ImageView analogInput2outRange_separator;
    private LinearLayout igbtOvertemp_layout;
    private ImageView igbtOvertemp_separator;
    private LinearLayout igbtOverCurrent_layout;
    private ImageView igbtOverCurrent_separator;
    private LinearLayout mpptTempSensorError_layout;
    private ImageView mpptTempSensorError_separator;
    private DeviceSettings deviceSettings;
    private Output output;
    private LinearLayout mpptWrongVoltage_layout;
    private ImageView mpptWrongVoltage_separator;
    private TextView actualPwmTemp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);

        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.actual_psk2a);

        Bundle extras = getIntent().getExtras();

        deviceSettings = DeviceSettings.getInstance();
        SharedPreferencesHelper sharedPrefs = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        // The unit system comes from the stored US-units setting, and it is false (not US) when
        // the setting was never saved. Every label and value below is formatted through this one
        // Output, so they all use the same units.
        output = new Output(sharedPrefs.getBoolean(Global.SETTINGS_USE_US_UNITS, false), false);

        //----------------------------------------
        // registers the broadcast receivers
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, connectFilter);

        IntentFilter actFilter = new IntentFilter();
        actFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actFilter);

        TextView tv = (TextView) findViewById(R.id.title_tv);
        titleAddTextView = (TextView) findViewById(R.id.title_add_tv);

        //----------------------------------------
        // sets the labels for the actual-data window
        tv.setText(deviceSettings.getPumpName());
        // The profile is kept in a field and is read again below for the TDH label, which gets no
        // pump-type wording when this is null.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // With a profile, the subtitle reads "controller type-pump"; for example, controller "C",
        // type "HR" and pump "P" give "C HR-P". With no profile it is cleared to an empty string.
        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTextView.setText("");
        }

        LinearLayout linearlayoutActualValues = (LinearLayout) findViewById(R.id.role_act_values_view);
        actualVoltage = (TextView) findViewById(R.id.voltage_value);
        actualPower = (TextView) findViewById(R.id.power_value);
        actualTdh = (TextView) findViewById(R.id.tdh_value);
        actualInputCurrent = (TextView) findViewById(R.id.inputcurrent_value);
        actualSpeed = (TextView) findViewById(R.id.speed_value);
        actualFlow = (TextView) findViewById(R.id.flow_value);
        actualPressure = (TextView) findViewById(R.id.pressure_value);
        actualPressure2 = (TextView) findViewById(R.id.pressure_value2);
        actualDiffPressure = (TextView) findViewById(R.id.diff_pressure_value);
        actualCableLoss = (TextView) findViewById(R.id.cableloss_value);
        actualPcbTemperature = (TextView) findViewById(R.id.pcb_temperature_value);
        actualCoolingTemperature = (TextView) findViewById(R.id.cooling_temperature_value);
        actualIrradiation = (TextView) findViewById(R.id.act_irradiation_value);

        actualPsuVoltL1 = (TextView) findViewById(R.id.voltage_l1_value);
        actualPsuVoltL2 = (TextView) findViewById(R.id.voltage_l2_value);
        actualPsuVoltL3 = (TextView) findViewById(R.id.voltage_l3_value);
        actualPsuGridFreq = (TextView) findViewById(R.id.grid_freq_value);
        actualPsuCoolTemp = (TextView) findViewById(R.id.psu_cool_temp_value);
        actualPsuPcbTemp = (TextView) findViewById(R.id.psu_pcb_temp_value);

        TextView powerLabel = (TextView) findViewById(R.id.power_label);
        TextView flowLabel = (TextView) findViewById(R.id.flow_label);
        TextView voltageLabel = (TextView) findViewById(R.id.voltage_label);
        TextView speedLabel = (TextView) findViewById(R.id.speed_label);
        TextView inputcurrentLabel = (TextView) findViewById(R.id.inputcurrent_label);
        TextView pcbTemperatureLabel = (TextView) findViewById(R.id.pcb_temperature_label);

        actualPressureLabel = (TextView) findViewById(R.id.pressure_label);
        actualPressureLabel2 = (TextView) findViewById(R.id.pressure_label2);
        actualDiffPressureLabel = (TextView) findViewById(R.id.diff_pressure_label);

        // The unit in brackets follows the sensor kind. A water-level (WLM) sensor is labelled in
        // head length and any other sensor in pressure units, and " 1" names the first sensor.
        if (deviceSettings.isPressureWLMFlag()) {
            // Labels take the form "text [x]", where x comes from outputString called with 0.0 and
            // the flags false, true. The live values use real numbers with the flags true, false.
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1" + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1" + " [" + output.outputString(0.0, Output.ValueType.PRESSURE, false, true) + "]");
        }

        // Same rule for the second sensor, but it is driven by its own flag, WLMFlag2. So the two
        // sensors can carry different units.
        if (deviceSettings.isPressureWLMFlag2()) {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2" + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2" + " [" + output.outputString(0.0, Output.ValueType.PRESSURE, false, true) + "]");
        }

        LinearLayout linearLayoutDifferentialSensor = (LinearLayout) findViewById(R.id.linear_layout_differential_sensor);
        ImageView differentialSensorLine = (ImageView) findViewById(R.id.line_differential_sensor);
        LinearLayout linearLayoutDiffSepDifferentialSensor = (LinearLayout) findViewById(R.id.linear_layout_separator_differential_sensor);

        // The differential row appears only when both pressure sensors are present and both are of
        // the same kind. Two non-WLM sensors give a calculated pressure in the precise pressure
        // unit, and two WLM sensors give a calculated level in head length. Any mixed setup hides
        // the row and its separator.
        if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
            linearLayoutDifferentialSensor.setVisibility(View.VISIBLE);
            linearLayoutDiffSepDifferentialSensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_pressure_calc) + " [" + output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
            linearLayoutDifferentialSensor.setVisibility(View.VISIBLE);
            linearLayoutDiffSepDifferentialSensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_level_calc) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            linearLayoutDifferentialSensor.setVisibility(View.GONE);
            linearLayoutDiffSepDifferentialSensor.setVisibility(View.GONE);
        }

        LinearLayout linearLayoutPwmTemp = (LinearLayout) findViewById(R.id.linear_layout_pwm_temp);

        // controller type 7 has a PWM temperature reading
        if (7 == deviceSettings.getControllerType()) {
            linearLayoutPwmTemp.setVisibility(View.VISIBLE);
        } else {
            linearLayoutPwmTemp.setVisibility(View.GONE);
        }

        actualPwmTemp = (TextView) findViewById(R.id.pwm_temp_value);
        TextView pwmTempLabel = (TextView) findViewById(R.id.pwm_temp_label);

        pwmTempLabel.setText(getString(R.string.actual_pwm_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        // This must run after both the differential row and the PWM row have had their visibility
        // set. The separator line is hidden only when both rows are gone and is shown if either
        // one is visible.
        if (linearLayoutDifferentialSensor.getVisibility() == View.GONE && linearLayoutPwmTemp.getVisibility() == View.GONE) {
            differentialSensorLine.setVisibility(View.GONE);
        } else {
            differentialSensorLine.setVisibility(View.VISIBLE);
        }

        TextView cableLossLabel = (TextView) findViewById(R.id.cableloss_label);
        actualTdhLabel = (TextView) findViewById(R.id.tdh_label);
        TextView irradiationLabel = (TextView) findViewById(R.id.act_irradiation_label);
        TextView coolingTemperatureLabel = (TextView) findViewById(R.id.cooling_temperature_label);

        TextView psuPsu1 = (TextView) findViewById(R.id.voltage_l1_label);
        TextView psuPsu2 = (TextView) findViewById(R.id.voltage_l2_label);
        TextView psuPsu3 = (TextView) findViewById(R.id.voltage_l3_label);
        TextView psuPsuFreq = (TextView) findViewById(R.id.grid_freq_label);
        TextView psuPsuLabel1 = (TextView) findViewById(R.id.psu_pcb_temp_label);
        TextView psuPsuLabel2 = (TextView) findViewById(R.id.psu_cool_temp_label);

        powerLabel.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0.0, Output.ValueType.POWER, false, true) + "]");

        // The suffix tells whether the flow comes from a flow meter ("measured") or not
        // ("calculated"). The unit part is the same in both cases.
        if (deviceSettings.isFlowMeterFlag()) {
            flowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        } else {
            flowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }

        voltageLabel.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        speedLabel.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0.0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        inputcurrentLabel.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0.0, Output.ValueType.CURRENT_DC, false, true) + "]");
        pcbTemperatureLabel.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");
        cableLossLabel.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");

        if (pumpDatabase != null) {
            // Only these six pump types have a calculated TDH. Every other type is shown as fixed
            // unless one of the two checks below replaces the text.
            if ((pumpDatabase.getPumpType().equals("HR")) || (pumpDatabase.getPumpType().equals("AHR")) || (pumpDatabase.getPumpType().equals("AHRE")) || (pumpDatabase.getPumpType().equals("HRE")) || (pumpDatabase.getPumpType().equals("SHRE")) || (pumpDatabase.getPumpType().equals("BOOST"))) {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
            } else {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
            }
        }

        // This check runs after the pump-type choice above, so a flow meter replaces the "fixed"
        // wording with "calculated" whatever the pump type is.
        if (deviceSettings.isFlowMeterFlag()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }

        // This check runs last of the three, so a pressure TDH override on either sensor wins over
        // both the pump-type and the flow-meter wording. If the profile is null and none of these
        // flags is set, the label keeps the text it has in the layout.
        if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        }

        irradiationLabel.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0.0, Output.ValueType.WATTPERSQM, false, true) + "]");

        coolingTemperatureLabel.setText(getString(R.string.actual_heatsink_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        psuPsu1.setText(getString(R.string.actual_psu_v1) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        psuPsu2.setText(getString(R.string.actual_psu_v2) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        psuPsu3.setText(getString(R.string.actual_psu_v3) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        psuPsuFreq.setText(getString(R.string.actual_psu_grid_freq) + " [" + output.outputString(0.0, Output.ValueType.PSK2_SPEED, false, true) + "]");
        psuPsuLabel1.setText(getString(R.string.actual_psu_pcb_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");
        psuPsuLabel2.setText(getString(R.string.actual_psu_cooling_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        LinearLayout linearLayoutIrrCool = (LinearLayout) findViewById(R.id.linear_layout_irr_cool);
        LinearLayout psu1Layout = (LinearLayout) findViewById(R.id.psu_1_layout);
        LinearLayout psu2Layout = (LinearLayout) findViewById(R.id.psu_2_layout);
        LinearLayout psu3Layout = (LinearLayout) findViewById(R.id.psu_3_layout);
        TextView irrUnderLimitLabel = (TextView) findViewById(R.id.irr_under_limit_label);

        pump_off_reason_title = (LinearLayout) findViewById(R.id.pump_off_title);
        pump_off_title_separator = (ImageView) findViewById(R.id.pump_off_title_separator);

        advanced_info_title = (LinearLayout) findViewById(R.id.advanced_title);
        advanced_info_title_separator = (ImageView) findViewById(R.id.advanced_title_separator);

        systemOnTitle = getString(R.string.actual_system_on_title);
        pumpOnTitle = getString(R.string.actual_pump_on_title);
        // Each title is a three-line bullet list, "• a\n• b\n• c". Both titles share actual_igbt_3
        // as their last line.
        psuIgbtCloseRequestTitle = "• " + getString(R.string.actual_igbt_1) + "\n• " + getString(R.string.actual_igbt_2) + "\n• " + getString(R.string.actual_igbt_3);
        psuIgbtClosedTitle = "• " + getString(R.string.actual_igbt_4) + "\n• " + getString(R.string.actual_igbt_5) + "\n• " + getString(R.string.actual_igbt_3);

        actual_binary_output_layout = (LinearLayout) findViewById(R.id.actual_binary_output_layout);
        actual_binary_output_separator = (ImageView) findViewById(R.id.actual_binary_output_separator);

        well_dry_layout = (LinearLayout) findViewById(R.id.well_dry_layout);
        well_dry_separator = (ImageView) findViewById(R.id.well_dry_separator);

        tank_full_layout = (LinearLayout) findViewById(R.id.tank_full_layout);
        tank_full_separator = (ImageView) findViewById(R.id.tank_full_separator);

        water_detect_layout = (LinearLayout) findViewById(R.id.water_detect_layout);
        water_detect_separator = (ImageView) findViewById(R.id.water_detect_separator);

        pump_off_layout = (LinearLayout) findViewById(R.id.pump_off_layout);
        pump_off_separator = (ImageView) findViewById(R.id.pump_off_separator);

        timerControl_layout = (LinearLayout) findViewById(R.id.timerControl_layout);
        timerControl_separator = (ImageView) findViewById(R.id.timerControl_separator);

        sun_sensor_layout = (LinearLayout) findViewById(R.id.sun_sensor_layout);
        sun_sensor_separator = (ImageView) findViewById(R.id.sun_sensor_separator);
        psu_sunswitch_layout = (LinearLayout) findViewById(R.id.psu_sunswitch_layout);
        psu_sunswitch_separator = (ImageView) findViewById(R.id.psu_sunswitch_separator);

        amountControl_layout = (LinearLayout) findViewById(R.id.amountControl_layout);
        amountControl_separator = (ImageView) findViewById(R.id.amountControl_separator);

        min_speed_wait_layout = (LinearLayout) findViewById(R.id.min_speed_wait_layout);
        min_speed_wait_separator = (ImageView) findViewById(R.id.min_speed_wait_separator);

        pressure_LED_layout = (LinearLayout) findViewById(R.id.pressure_LED_layout);
        pressure_LED_separator = (ImageView) findViewById(R.id.pressure_LED_separator);

        constantValueStop_layout = (LinearLayout) findViewById(R.id.constantValueStop_layout);
        constantValueStop_separator = (ImageView) findViewById(R.id.constantValueStop_separator);

        psuHandling_layout = (LinearLayout) findViewById(R.id.psuHandling_layout);
        psuHandling_separator = (ImageView) findViewById(R.id.psuHandling_separator);

        analogInput1outRange_layout = (LinearLayout) findViewById(R.id.analogInput1outRange_layout);
        analogInput1outRange_separator = (ImageView) findViewById(R.id.analogInput1outRange_separator);

        analogInput2outRange_layout = (LinearLayout) findViewById(R.id.analogInput2outRange_layout);
        analogInput2outRange_separator = (ImageView) findViewById(R.id.analogInput2outRange_separator);

        analogInput1outRangeHint_layout = (LinearLayout) findViewById(R.id.analogInput1outRangeHint_layout);
        analogInput1outRangeHint_separator = (ImageView) findViewById(R.id.analogInput1outRangeHint_separator);

        analogInput2outRangeHint_layout = (LinearLayout) findViewById(R.id.analogInput2outRangeHint_layout);
        analogInput2outRangeHint_separator = (ImageView) findViewById(R.id.analogInput2outRangeHint_separator);

        overtemperature_layout = (LinearLayout) findViewById(R.id.overtemperature_layout);
        overtemperature_separator = (ImageView) findViewById(R.id.overtemperature_separator);

        igbtOvertemp_layout = (LinearLayout) findViewById(R.id.igbtOvertemp_layout);
        igbtOvertemp_separator = (ImageView) findViewById(R.id.igbtOvertemp_separator);

        mpptOverTemp_layout = (LinearLayout) findViewById(R.id.mpptOverTemp_layout);
        mpptOverTemp_separator = (ImageView) findViewById(R.id.mpptOverTemp_separator);

        psuOverTempShutDown_layout = (LinearLayout) findViewById(R.id.psuOverTempShutDown_layout);
        psuOverTempShutDown_separator = (ImageView) findViewById(R.id.psuOverTempShutDown_separator);

        psu_not_ready_layout = (LinearLayout) findViewById(R.id.psu_not_ready_layout);
        psu_not_ready_separator = (ImageView) findViewById(R.id.psu_not_ready_separator);

        psuPhaseMissing_layout = (LinearLayout) findViewById(R.id.psuPhaseMissing_layout);
        psuPhaseMissing_separator = (ImageView) findViewById(R.id.psuPhaseMissing_separator);

        psuWeakGrid_layout = (LinearLayout) findViewById(R.id.psuWeakGrid_layout);
        psuWeakGrid_separator = (ImageView) findViewById(R.id.psuWeakGrid_separator);

        mpptWrongVoltage_layout = (LinearLayout) findViewById(R.id.mpptWrongVoltage_layout);
        mpptWrongVoltage_separator = (ImageView) findViewById(R.id.mpptWrongVoltage_separator);

        psuPermanentlyOff_layout = (LinearLayout) findViewById(R.id.psu_permanently_off_layout);
        psuPermanentlyOff_separator = (ImageView) findViewById(R.id.psu_permanently_off_separator);

        internalCommErrorPsu_layout = (LinearLayout) findViewById(R.id.internalCommErrorPsu_layout);
        internalCommErrorPsu_separator = (ImageView) findViewById(R.id.internalCommErrorPsu_separator);

        internalCommErrorMppt_layout = (LinearLayout) findViewById(R.id.internalCommErrorMppt_layout);
        internalCommErrorMppt_separator = (ImageView) findViewById(R.id.internalCommErrorMppt_separator);

        internalCommErrorBt_layout = (LinearLayout) findViewById(R.id.bluetoothCommError_layout);
        internalCommErrorBt_separator = (ImageView) findViewById(R.id.bluetoothCommError_separator);

        psuExtTempSensor_layout = (LinearLayout) findViewById(R.id.psuExtTempSensor_layout);
        psuExtTempSensor_separator = (ImageView) findViewById(R.id.psuExtTempSensor_separator);

        psuIntTempSensor_layout = (LinearLayout) findViewById(R.id.psuIntTempSensor_layout);
        psuIntTempSensor_separator = (ImageView) findViewById(R.id.psuIntTempSensor_separator);

        igbtOverCurrent_layout = (LinearLayout) findViewById(R.id.igbtOverCurrent_layout);
        igbtOverCurrent_separator = (ImageView) findViewById(R.id.igbtOverCurrent_separator);

        mpptOverCurrent_layout = (LinearLayout) findViewById(R.id.mpptOverCurrent_layout);
        mpptOverCurrent_separator = (ImageView) findViewById(R.id.mpptOverCurrent_separator);

        mpptLedCommError_layout = (LinearLayout) findViewById(R.id.mpptLedCommError_layout);
        mpptLedCommError_separator = (ImageView) findViewById(R.id.mpptLedCommError_separator);

        mpptTempSensorError_layout = (LinearLayout) findViewById(R.id.mpptTempSensorError_layout);
        mpptTempSensorError_separator = (ImageView) findViewById(R.id.mpptTempSensorError_separator);

        pwm_overcurrent_shutdown_layout = (LinearLayout) findViewById(R.id.pwm_overcurrent_shutdown_layout);
        pwm_overcurrent_shutdown_separator = (ImageView) findViewById(R.id.pwm_overcurrent_shutdown_separator);

        voltage_mismatch_layout = (LinearLayout) findViewById(R.id.voltage_mismatch_layout);
        voltage_mismatch_separator = (ImageView) findViewById(R.id.voltage_mismatch_separator);

        mppt_overcurrent_shutdown_layout = (LinearLayout) findViewById(R.id.mppt_overcurrent_shutdown_layout);
        mppt_overcurrent_shutdown_separator = (ImageView) findViewById(R.id.mppt_overcurrent_shutdown_separator);

        internal_power_supply_fault_layout = (LinearLayout) findViewById(R.id.internal_power_supply_fault_layout);
        internal_power_supply_fault_separator = (ImageView) findViewById(R.id.internal_power_supply_fault_separator);

        ac_current_sensor_fault_layout = (LinearLayout) findViewById(R.id.ac_current_sensor_fault_layout);
        ac_current_sensor_fault_separator = (ImageView) findViewById(R.id.ac_current_sensor_fault_separator);

        motor_phase_disconnect_layout = (LinearLayout) findViewById(R.id.motor_phase_disconnect_layout);
        motor_phase_disconnect_separator = (ImageView) findViewById(R.id.motor_phase_disconnect_separator);

        pwm_board_fault_layout = (LinearLayout) findViewById(R.id.pwm_board_fault_layout);
        pwm_board_fault_separator = (ImageView) findViewById(R.id.pwm_board_fault_separator);

        pwm_comm_fault_layout = (LinearLayout) findViewById(R.id.pwm_comm_fault_layout);
        pwm_comm_fault_separator = (ImageView) findViewById(R.id.pwm_comm_fault_separator);

        power_stage_error_layout = (LinearLayout) findViewById(R.id.power_stage_error_layout);
        power_stage_error_separator = (ImageView) findViewById(R.id.power_stage_error_separator);

        dc_current_sensor_error_layout = (LinearLayout) findViewById(R.id.dc_current_sensor_error_layout);
        dc_current_sensor_error_separator = (ImageView) findViewById(R.id.dc_current_sensor_error_separator);

        ext_fan_error_layout = (LinearLayout) findViewById(R.id.ext_fan_error_layout);
        ext_fan_error_separator = (ImageView) findViewById(R.id.ext_fan_error_separator);

        int_fan_error_layout = (LinearLayout) findViewById(R.id.int_fan_error_layout);
        int_fan_error_separator = (ImageView) findViewById(R.id.int_fan_error_separator);

        actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
        actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);

        psuIgbtCloseRequest = (ImageView) findViewById(R.id.psuIgbtCloseRequest_led);
        psuIgbtClosed = (ImageView) findViewById(R.id.psuIgbtClosed_led);

        binaryOutputActive = (ImageView) findViewById(R.id.actual_binary_output_led);

        actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
        actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
        actualWaterDetect = (ImageView) findViewById(R.id.water_detect_led);
        pumpscannerSpeedControl = (ImageView) findViewById(R.id.pump_off_led);
        mpptWrongVoltage = (ImageView) findViewById(R.id.mpptWrongVoltage_led);
        timerControl = (ImageView) findViewById(R.id.timerControl_led);
        actualIrrUnderLimit = (ImageView) findViewById(R.id.irr_under_limit_led);
        actualPSUIrrUnderLimit = (ImageView) findViewById(R.id.psu_sunswitch_led);
        amountControl = (ImageView) findViewById(R.id.amountControl_led);
        min_speed_wait_led = (ImageView) findViewById(R.id.min_speed_wait_led);
        pressureControl = (ImageView) findViewById(R.id.pressure_control_led);
        constantValueStop = (ImageView) findViewById(R.id.constantValueStop_led);
        psuHandling = (ImageView) findViewById(R.id.psuHandling_led);
        analogInput1outRange = (ImageView) findViewById(R.id.analogInput1outRange_led);
        analogInput2outRange = (ImageView) findViewById(R.id.analogInput2outRange_led);
        analogInput1outRangeHint = (ImageView) findViewById(R.id.analogInput1outRangeHint_led);
        analogInput2outRangeHint = (ImageView) findViewById(R.id.analogInput2outRangeHint_led);
        actualOverTemperature = (ImageView) findViewById(R.id.overtemperature_led);
        igbtOvertemp = (ImageView) findViewById(R.id.igbtOvertemp_led);
        mpptOverTemp = (ImageView) findViewById(R.id.mpptOverTemp_led);
        psuOverTempShutDown = (ImageView) findViewById(R.id.psuOverTempShutDown_led);
        psuChargingFailed = (ImageView) findViewById(R.id.psuChargingFailed_led);
        psuPhaseMissing = (ImageView) findViewById(R.id.psuPhaseMissing_led);
        psuWeakGrid = (ImageView) findViewById(R.id.psuWeakGrid_led);
        psuPermanentlyOff = (ImageView) findViewById(R.id.psu_permanently_off_led);
        internalCommErrorPsu = (ImageView) findViewById(R.id.internalCommErrorPsu_led);
        internalCommErrorMppt = (ImageView) findViewById(R.id.internalCommErrorMppt_led);
        BluetoothCommError = (ImageView) findViewById(R.id.bluetoothCommError_led);
        psuExtTempSensor = (ImageView) findViewById(R.id.psuExtTempSensor_led);
        psuIntTempSensor = (ImageView) findViewById(R.id.psuIntTempSensor_led);
        igbtOverCurrent = (ImageView) findViewById(R.id.igbtOverCurrent_led);
        mpptOverCurrent = (ImageView) findViewById(R.id.mpptOverCurrent_led);
        mpptLedCommError = (ImageView) findViewById(R.id.mpptLedCommError_led);
        mpptTempSensorError = (ImageView) findViewById(R.id.mpptTempSensorError_led);
        pwmOverCurrentShutdown = (ImageView) findViewById(R.id.pwm_overcurrent_shutdown_led);
        voltageMeasurementMismatch = (ImageView) findViewById(R.id.voltage_mismatch_led);
        mpptOverCurrentShutdown = (ImageView) findViewById(R.id.mppt_overcurrent_shutdown_led);
        internalPowerSupplyFault = (ImageView) findViewById(R.id.internal_power_supply_fault_led);
        acCurrentSensorOffsetFault = (ImageView) findViewById(R.id.ac_current_sensor_fault_led);
        motorPhaseDisconnected = (ImageView) findViewById(R.id.motor_phase_disconnect_led);
        pwmBoardFault = (ImageView) findViewById(R.id.pwm_board_fault_led);
        pwmCommError = (ImageView) findViewById(R.id.pwm_comm_fault_led);
        powerStageError = (ImageView) findViewById(R.id.power_stage_error_led);
        dcCurrentSensorError = (ImageView) findViewById(R.id.dc_current_sensor_error_led);
        extFanError = (ImageView) findViewById(R.id.ext_fan_error_led);
        intFanError = (ImageView) findViewById(R.id.int_fan_error_led);

        Button btnBack = (Button) findViewById(R.id.back_button);
        btnBack.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, btnBack);

        dummyText = (EditText) findViewById(R.id.dummytext);

        // If no role is stored, it defaults to 5, which is inside the visible range, so the actual
        // values are shown.
        int roleID  = sharedPrefs.getInt(Global.USER_ROLE, 5);

        // roles 1 to 6 may see the actual values
        switch (roleID) {
            case 1:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            case 2:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            case 3:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            case 4:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            case 5:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            case 6:
                linearlayoutActualValues.setVisibility(View.VISIBLE);
                break;
            // Any role outside 1 to 6, including 0 or a negative one, hides the whole block of
            // actual values.
            default:
                linearlayoutActualValues.setVisibility(View.GONE);
                break;
        }

        // This replaces the speed label set earlier with the second speed text and the PSK2_SPEED
        // unit. Only this text stays on screen.
        speedLabel.setText(getString(R.string.actual_motor_speed2) + " [" + output.outputString(0.0, Output.ValueType.PSK2_SPEED, false, true) + "]");

        // These rows are made visible for every device, whatever visibility the layout gives them
        // by default.
        linearLayoutIrrCool.setVisibility(View.VISIBLE);
        irrUnderLimitLabel.setVisibility(View.VISIBLE);
        actualIrrUnderLimit.setVisibility(View.VISIBLE);
        psu1Layout.setVisibility(View.VISIBLE);
        psu2Layout.setVisibility(View.VISIBLE);
        psu3Layout.setVisibility(View.VISIBLE);

        // demo pump: fill in fixed sample values
        int demoPumpFlag = extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0);
        // Only flag value 4 fills the screen with fixed sample values. If the extra is missing it
        // reads as 0 and the screen stays empty until live data arrives.
        if (demoPumpFlag == 4) {

            // The profile is fetched again here and its fields are used directly, whereas the
            // title code above checks it for null.
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());

            actualTdh.setText(output.outputString(72.0, Output.ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(33.3, Output.ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(10939.5, Output.ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(585.0, Output.ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(50.0, Output.ValueType.PSK2_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));

            // The value type follows the same WLM flag as label 1. A WLM sensor shows a water
            // level and otherwise a precise pressure, so label and value stay the same kind.
            if (deviceSettings.isPressureWLMFlag()) {
                actualPressure.setText(output.outputString(7.2, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure.setText(output.outputString(7.2, Output.ValueType.PRESSURE_PRECISE, true, false));
            }

            // The second sensor follows its own flag, WLMFlag2, in the same way as sensor 1.
            if (deviceSettings.isPressureWLMFlag2()) {
                actualPressure2.setText(output.outputString(4.5, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure2.setText(output.outputString(4.5, Output.ValueType.PRESSURE_PRECISE, true, false));
            }

            actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
            actualPcbTemperature.setText(output.outputString(32.0, Output.ValueType.TEMPERATURE, true, false));
            actualCoolingTemperature.setText(output.outputString(48.0, Output.ValueType.TEMPERATURE, true, false));
            actualIrradiation.setText(output.outputString(856.0, Output.ValueType.WATTPERSQM, true, false));

            actualPsuVoltL1.setText(output.outputString(230.0, Output.ValueType.VOLTAGE_DC, true, false));
            actualPsuVoltL2.setText(output.outputString(230.0, Output.ValueType.VOLTAGE_DC, true, false));
            actualPsuVoltL3.setText(output.outputString(230.0, Output.ValueType.VOLTAGE_DC, true, false));
            actualPsuGridFreq.setText(output.outputString(50.0, Output.ValueType.PSK2_SPEED, true, false));
            actualPsuPcbTemp.setText(output.outputString(40.0, Output.ValueType.TEMPERATURE, true, false));
            actualPsuCoolTemp.setText(output.outputString(40.0, Output.ValueType.TEMPERATURE, true, false));

            // In the demo, system and pump are on, and every shown status LED is inactive.
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);

            binaryOutputActive.setImageResource(R.drawable.led_inactive);

            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualWaterDetect.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);

            // This replaces whatever TDH wording the flag checks chose above, so the demo always
            // shows TDH as measured.
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }

        if (actualDataReceiver != null) {
            unregisterReceiver(actualDataReceiver);
        }
    }
}
