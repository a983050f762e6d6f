/*
 * Shows the live readings and status LEDs of a connected pump controller, and explains any LED in
 * a dialog when it is tapped. onCreate binds the views and writes each label with a bracketed part
 * from an Output formatter. It then registers two receivers: one closes the screen when the device
 * reports offline, and the other rewrites every value, LED and row visibility from each
 * ACTUAL_DATA broadcast. Per-row boolean fields remember whether a row is already lit, so focus
 * moves to a hidden text field only when a row first turns on. The receiver keeps the title
 * strings that ledOnClickListener shows, and onDestroy unregisters both receivers.
 */
package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pumpscanner.R;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.SharedPreferencesHelper;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Every view field below starts null and is bound in onCreate. The receivers are registered
 * without a handler, so they are dispatched on the main thread only after onCreate returns, and by
 * then the views they write to are already bound.
 */
public class ActualPSK2A extends AppCompatActivity {
    /**
     * Log tag, passed to BaseUtils.logMintEventOnCreate in onCreate and to Log.e when the dialog
     * title cannot be read.
     */
    private final static String TAG = "ActualPSK2A";
    /**
     * Subtitle in the form controller, space, pump type, dash, pump. onCreate writes it, and each
     * broadcast writes it again. It is cleared to an empty string when no profile exists for the
     * current pump number.
     */
    private TextView titleAddTextView;

    /**
     * Profile looked up by pump number, in onCreate and again on every broadcast. When it is null,
     * the subtitle is blank and the pump-type rule for the TDH label suffix is skipped.
     */
    private PumpDatabase pumpDatabase;

    //fault & warning
    private ImageView actualSystemOn;
    private ImageView actualPumpOn;
    private ImageView actualOverTemperature;
    private ImageView actualTankFull;
    private ImageView actualIrrUnderLimit;
    private ImageView actualPSUIrrUnderLimit;
    private ImageView actualWellDry;
    private ImageView actualWaterDetect;
    /**
     * Updated only inside the receiver's controller type 7 block. For other controller types this
     * LED is never written.
     */
    private ImageView mpptOverCurrentShutdown;
    /**
     * Also written only in the controller type 7 block of the receiver.
     */
    private ImageView powerStageError;

    /**
     * Row containers. The receiver sets a row VISIBLE while its reading equals 1 and GONE
     * otherwise, so inactive conditions take no space on screen.
     */
    private LinearLayout pump_off_layout;
    private LinearLayout overtemperature_layout;
    private LinearLayout tank_full_layout;
    private LinearLayout well_dry_layout;
    private LinearLayout water_detect_layout;
    private LinearLayout mppt_overcurrent_shutdown_layout;
    private LinearLayout power_stage_error_layout;

    /**
     * Divider images, one per row. Each is always switched together with its row, so a hidden row
     * leaves no stray line behind.
     */
    private ImageView pump_off_separator;
    private ImageView overtemperature_separator;
    private ImageView tank_full_separator;
    private ImageView well_dry_separator;
    private ImageView water_detect_separator;
    private ImageView mppt_overcurrent_shutdown_separator;
    private ImageView power_stage_error_separator;

    /**
     * Each boolean ending in Flag starts true, meaning armed. The first broadcast that lights its
     * row sets it false and asks dummyText for focus. When the row goes dark it is set true again,
     * so focus moves once per activation and not on every broadcast while the condition lasts.
     */
    private boolean wellDryFlag = true;
    private boolean tankfullFlag = true;
    private boolean waterDetectFlag = true;
    /**
     * Armed state of the pump_off row. That row is driven by ACTUAL_PS_SPEED_CONTROL, not by the
     * pump-on reading.
     */
    private boolean pumpOffFlag = true;

    //binary output
    private ImageView binaryOutputActive;
    /**
     * The binary output row is shown or hidden with its reading. It has no armed flag and counts
     * toward neither section title.
     */
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    /**
     * Armed state of the timer control row in the pump-off-reason section.
     */
    private boolean timerFlag = true;
    private ImageView timerControl;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    /**
     * Armed state of the row lit by ACTUAL_IRRLIMIT. Its LED is actualIrrUnderLimit and its
     * container is sun_sensor_layout.
     */
    private boolean sunSensorFlag = true;
    private LinearLayout sun_sensor_layout;
    private ImageView sun_sensor_separator;
    /**
     * Armed state of the separate PSU row lit by ACTUAL_PSU_IRRLIMIT, shown in
     * psu_sunswitch_layout.
     */
    private boolean psuSunSensorFlag = true;
    private LinearLayout psu_sunswitch_layout;
    private ImageView psu_sunswitch_separator;
    /**
     * Armed state of the amount control row in the pump-off-reason section.
     */
    private boolean amountFlag = true;
    private ImageView amountControl;
    private LinearLayout amountControl_layout;
    private ImageView amountControl_separator;
    /**
     * Armed state of the minimum speed wait row in the pump-off-reason section.
     */
    private boolean minSpeedFlag = true;
    private ImageView min_speed_wait_led;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;

    //pressure
    private boolean pressureFlag = true;
    private ImageView pressureControl;
    private LinearLayout pressure_LED_layout;
    private ImageView pressure_LED_separator;

    //Constant value stop
    private boolean constantVlaueFlag = true;
    private ImageView constantValueStop;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;

    //psu handling
    private boolean psuHandlingFlag = true;
    private ImageView psuHandling;
    private LinearLayout psuHandling_layout;
    private ImageView psuHandling_separator;

    //analog input
    private boolean analogInput1outRangeFlag = true;
    private boolean analogInput2outRangeFlag = true;
    private boolean analogInput1outRangeHintFlag = true;
    private boolean analogInput2outRangeHintFlag = true;
    private ImageView analogInput1outRange;
    private ImageView analogInput2outRange;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRangeHint;
    private LinearLayout analogInput1outRange_layout;
    private LinearLayout analogInput2outRange_layout;
    private LinearLayout analogInput1outRangeHint_layout;
    private LinearLayout analogInput2outRangeHint_layout;
    private ImageView analogInput1outRange_separator;
    private ImageView analogInput2outRange_separator;
    private ImageView analogInput1outRangeHint_separator;
    private ImageView analogInput2outRangeHint_separator;

    //***fault
    // reason for reducing rotational speed
    private boolean overtemperatureFlag = true;
    private boolean igbtOvertempFlag = true;
    private boolean mpptOverTempFlag = true;
    private boolean psuOverTempFlag = true;
    private ImageView igbtOvertemp;
    private ImageView mpptOverTemp;
    private ImageView psuOverTempShutDown;

    private LinearLayout igbtOvertemp_layout;
    private LinearLayout mpptOverTemp_layout;
    private LinearLayout psuOverTempShutDown_layout;
    private ImageView igbtOvertemp_separator;
    private ImageView mpptOverTemp_separator;
    private ImageView psuOverTempShutDown_separator;

    // no pump starting
    private boolean psuNotReadyFlag = true;
    private boolean psuPhaseMissingFlag = true;
    private boolean psuWeakGridFlag = true;
    private boolean mpptWrongVoltageFlag = true;
    private boolean psuPermanentlyOffFlag = true;
    /**
     * The two IGBT LEDs have no row or armed flag. A broadcast changes only their image and the
     * dialog text kept in psuIgbtCloseRequestTitle and psuIgbtClosedTitle.
     */
    private ImageView psuIgbtCloseRequest;
    private ImageView psuIgbtClosed;
    private ImageView psuPermanentlyOff;
    private ImageView psuPhaseMissing;
    private ImageView psuWeakGrid;
    private ImageView mpptWrongVoltage;

    private LinearLayout psu_not_ready_layout;
    private LinearLayout psuPermanentlyOff_layout;
    private LinearLayout psuPhaseMissing_layout;
    private LinearLayout psuWeakGrid_layout;
    private LinearLayout mpptWrongVoltage_layout;
    private ImageView psu_not_ready_separator;
    private ImageView psuPermanentlyOff_separator;
    private ImageView psuPhaseMissing_separator;
    private ImageView psuWeakGrid_separator;
    private ImageView mpptWrongVoltage_separator;

    // internal communication error
    private boolean internalCommErrorPsuFlag = true;
    private boolean internalCommErrorMpptFlag = true;
    private boolean internalCommErrorBtFlag = true;
    private boolean psuExtTempSensorFlag = true;
    private boolean psuIntTempSensorFlag = true;
    private ImageView internalCommErrorPsu;
    private ImageView internalCommErrorMppt;
    /**
     * LED for ACTUAL_COMMUN_ERR_BLUETOOTH. The field name starts with a capital B, and its row
     * fields use the internalCommErrorBt prefix.
     */
    private ImageView BluetoothCommError;
    private ImageView psuExtTempSensor;
    private ImageView psuIntTempSensor;
    private LinearLayout internalCommErrorPsu_layout;
    private LinearLayout internalCommErrorMppt_layout;
    private LinearLayout internalCommErrorBt_layout;
    private LinearLayout psuExtTempSensor_layout;
    private LinearLayout psuIntTempSensor_layout;
    private ImageView internalCommErrorPsu_separator;
    private ImageView internalCommErrorMppt_separator;
    private ImageView internalCommErrorBt_separator;
    private ImageView psuExtTempSensor_separator;
    private ImageView psuIntTempSensor_separator;

    // current limit
    private boolean igbtOverCurrentFlag = true;
    private boolean mpptOverCurrentFlag = true;
    private boolean mpptLedCommErrorFlag = true;
    private boolean mpptTempSensorFlag = true;
    private boolean pwmOverCurrentShutDownFlag = true;
    private ImageView igbtOverCurrent;
    private ImageView mpptOverCurrent;
    private ImageView mpptLedCommError;
    private ImageView mpptTempSensorError;
    private ImageView pwmOverCurrentShutdown;

    private LinearLayout igbtOverCurrent_layout;
    private LinearLayout mpptOverCurrent_layout;
    private LinearLayout mpptLedCommError_layout;
    private LinearLayout mpptTempSensorError_layout;
    private LinearLayout pwm_overcurrent_shutdown_layout;
    private ImageView igbtOverCurrent_separator;
    private ImageView mpptOverCurrent_separator;
    private ImageView mpptLedCommError_separator;
    private ImageView mpptTempSensorError_separator;
    private ImageView pwm_overcurrent_shutdown_separator;

    /**
     * Both flags are touched only when the controller type is 7.
     */
    private boolean voltageMeasurementMismatchFlag = true;
    private boolean mpptOverCurrentShutDownFlag = true;
    private ImageView voltageMeasurementMismatch;
    private LinearLayout voltage_mismatch_layout;
    private ImageView voltage_mismatch_separator;

    // pump off reason
    private LinearLayout pump_off_reason_title;
    private ImageView pump_off_title_separator;
    /**
     * Armed states for the rows the receiver updates only for controller type 7.
     */
    private boolean intPowerSupplyFaultFlag = true;
    private boolean acCurrentSensorFaultFlag = true;
    private boolean motorPhaseDisconnectedFlag = true;
    private boolean pwmBoardFaultFlag = true;
    private boolean pwmCommErrorFlag = true;
    private boolean powerStageErrorFlag = true;
    private boolean dcCurrentSensorErrorFlag = true;
    private boolean extFanErrorFlag = true;
    private boolean intFanErrorFlag = true;
    private ImageView internalPowerSupplyFault;
    private ImageView acCurrentSensorOffsetFault;
    private ImageView motorPhaseDisconnected;
    private ImageView pwmBoardFault;
    private ImageView pwmCommError;
    private ImageView dcCurrentSensorError;
    private ImageView extFanError;
    private ImageView intFanError;
    private LinearLayout internal_power_supply_fault_layout;
    private LinearLayout ac_current_sensor_fault_layout;
    private LinearLayout pwm_board_fault_layout;
    private LinearLayout pwm_comm_fault_layout;
    private LinearLayout dc_current_sensor_error_layout;
    private LinearLayout motor_phase_disconnect_layout;
    private LinearLayout ext_fan_error_layout;
    private LinearLayout int_fan_error_layout;
    private ImageView internal_power_supply_fault_separator;
    private ImageView ac_current_sensor_fault_separator;
    private ImageView pwm_board_fault_separator;
    private ImageView pwm_comm_fault_separator;
    private ImageView dc_current_sensor_error_separator;
    private ImageView motor_phase_disconnect_separator;
    private ImageView ext_fan_error_separator;
    private ImageView int_fan_error_separator;

    /**
     * LED of the psu_not_ready row, lit when ACTUAL_PSU_CHARGING equals 1.
     */
    private ImageView psuChargingFailed;

    // actual data
    private TextView actualTdh;
    private TextView actualTdhLabel;
    /**
     * Values of analog inputs 1 and 2. Each is shown as a water level with its offset added, as a
     * pressure, or as a dash when its sensor is disabled.
     */
    private TextView actualPressure;
    private TextView actualPressure2;
    private TextView actualFlow;
    private TextView actualSpeed;
    private TextView actualInputCurrent;
    private TextView actualPsuVoltL1;
    private TextView actualPsuVoltL2;
    private TextView actualPsuVoltL3;
    /**
     * Grid frequency value. The receiver and the demo path both format it with the PSK2_SPEED
     * value type.
     */
    private TextView actualPsuGridFreq;
    private TextView actualPsuCoolTemp;
    private TextView actualPsuPcbTemp;
    private TextView actualPower;
    private TextView actualIrradiation;
    private TextView actualVoltage;
    private TextView actualCableLoss;
    private TextView actualCoolingTemperature;
    private TextView actualPwmTemp;
    private TextView actualPcbTemperature;
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    /**
     * LED of the pump_off row. It is bound to R.id.pump_off_led and lit by
     * ACTUAL_PS_SPEED_CONTROL.
     */
    private ImageView pumpscannerSpeedControl;
    /**
     * Combined reading of both inputs. It is written only when both pressure sensors are enabled
     * and both inputs are either water level or plain pressure; in any mixed case it keeps its
     * previous text.
     */
    private TextView actualDiffPressure;
    private TextView actualDiffPressureLabel;
    /**
     * Title row of the advanced section, shown when any advanced row is lit in the current
     * broadcast.
     */
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;

    /**
     * Shared settings singleton, read on every broadcast. Pressure labels and the TDH label are
     * rebuilt from it each time, but the flow label, the differential row visibility and the PWM
     * temperature row follow it only when onCreate runs.
     */
    private DeviceSettings deviceSettings;
    /**
     * Focus target. The receiver calls requestFocus on it when a row first lights.
     */
    private EditText dummyText;
    /**
     * Formatter built once in onCreate from the US-units preference. The calls with (value, type,
     * true, false) give the value text. The calls with (0.0, type, false, true) give the text
     * placed in square brackets after each label.
     */
    private Output output;

    /**
     * Dialog messages for the system, pump and IGBT LEDs. onCreate gives them start texts, each
     * broadcast replaces them, and ledOnClickListener shows whichever text the latest broadcast
     * left.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";
    private String psuIgbtCloseRequestTitle = "";
    private String psuIgbtClosedTitle = "";

    /**
     * Handler of the back button. It closes the activity; onDestroy then unregisters the
     * receivers.
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // Closes the screen once the device goes offline or the status cannot be read
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context contxt, Intent intent) {
            try{
                // getExtras() returns null for a broadcast without extras. The
                // NullPointerException that follows lands in the catch, so a bare ONLINE_STATUS
                // broadcast also closes the screen. A missing boolean key reads as false and
                // closes it as well.
                if(!intent.getExtras().getBoolean(Global.ONLINE_STATUS)){
                    finish();
                }
            } catch (Exception e){
                finish();
            }
        }
    };

    /**
     * Rebuilds the whole screen from one ACTUAL_DATA broadcast. In order it updates the numeric
     * values, pressure labels and values, the combined input reading, the TDH label, temperatures
     * with dash rules, and the state LEDs. It then updates the pump-off-reason rows and their
     * title, and finally the advanced rows and their title. Only the current broadcast's values
     * decide visibility; nothing is kept between broadcasts except the armed flags and the dialog
     * title strings.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A pump number of 0 makes the receiver skip the whole broadcast. The views keep their
            // previous content, including any demo values.
            if (deviceSettings.getPumpNo() != 0) {

                // Recomputed on each broadcast. It stays false when no profile exists.
                boolean pumpInConfiguratorMode = false;
                pumpDatabase = PumpDatabases.getProfile(deviceSettings
                        .getPumpNo());

                if (pumpDatabase != null) {
                    // The state is compared to "15" ignoring case, so getStates() must not return
                    // null for an existing profile.
                    if (pumpDatabase.getStates()
                            .equalsIgnoreCase("15")) {
                        pumpInConfiguratorMode = true;
                    }
                }

                // Same format as onCreate. It is refreshed here because the pump number, and with
                // it the profile, is read anew on each broadcast.
                if (pumpDatabase != null) {
                    titleAddTextView.setText(pumpDatabase.getPumpController()
                        + " " + pumpDatabase.getPumpType() + "-"
                            + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // Bundle.getDouble returns 0.0 for a missing key. A reading absent from the
                // broadcast is therefore shown as zero, not as a dash.
                actualPower.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_POWER), Output.ValueType.POWER, true, false));

                // The flow value is shown when the pump is not in configurator mode or a flow
                // meter is set. Otherwise pump number 193 still shows it and every other pump
                // shows a dash. Example: state "15", no flow meter, pump 12 gives a dash.
                if (!pumpInConfiguratorMode || deviceSettings.isFlowMeterFlag()) {
                    actualFlow.setText(output.outputString(intent.getExtras()
                            .getDouble(Global.ACTUAL_FLOW), Output.ValueType.FLOW_RATE, true, false));
                } else {
                    // For pump number 193 the flow is shown even in configurator mode without a
                    // flow meter, formatted the same way as in the first branch.
                    if (deviceSettings.getPumpNo() == 193) {
                        actualFlow.setText(output.outputString(intent
                                .getExtras().getDouble(Global.ACTUAL_FLOW),
                                Output.ValueType.FLOW_RATE, true, false));
                    } else {
                        actualFlow.setText("-");

                    }
                }

                actualVoltage.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_VOLTAGE), Output.ValueType.VOLTAGE_DC, true, false));

                // Formatted as PSK2_SPEED, the same value type that onCreate finally uses for the
                // speed label's bracket.
                actualSpeed.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_RPM), Output.ValueType.PSK2_SPEED, true, false));

                actualInputCurrent
                        .setText(output.outputString(intent.getExtras()
                                .getDouble(Global.ACTUAL_INPUT_CURRENT),
                                Output.ValueType.CURRENT_DC, true, false));

                // Check PCB temperature

                if (intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE) == -40) {
                    // Exactly -40.0 is shown as a dash. Any other value, for example -39.5, is
                    // formatted as a temperature.
                    actualPcbTemperature.setText("-");

                } else {
                    actualPcbTemperature.setText(output.outputString(intent
                            .getExtras().getDouble(
                                    Global.ACTUAL_PCB_TEMPERATURE),
                            Output.ValueType.TEMPERATURE, true, false));

                }

                // The label is rebuilt on every broadcast, so switching input 1 between water
                // level and pressure shows here without reopening the screen.
                if (deviceSettings.isPressureWLMFlag()) {
                    actualPressureLabel
                            .setText(getString(R.string.actual_pressure_wlm)
                                    + " 1" + " ["
                                    + output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
                                            false, true) + "]");

                    // In water level mode the stored offset is added before formatting. Example:
                    // input 4.0 with offset 1.5 is shown as 5.5 in LENGTH_HEAD units.
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));

                } else {
                    actualPressureLabel
                            .setText(getString(R.string.actual_pressure_sensor)
                                    + " 1" + " ["
                                    + output.outputString(0.0, Output.ValueType.PRESSURE,
                                            false, true) + "]");

                    // The sensor flag is checked only in pressure mode. In water level mode the
                    // value is shown whatever the sensor flag is.
                    if (deviceSettings.isPressureSensorFlag()) {
                        actualPressure
                                .setText(output.outputString(intent
                                        .getExtras().getDouble(
                                                Global.ACTUAL_ANALOG_INPUT_1),
                                        Output.ValueType.PRESSURE, true, false));
                    } else {
                        actualPressure.setText("-");
                    }
                }

                // Input 2 follows the same rules as input 1, with its own water level flag, offset
                // and sensor flag.
                if (deviceSettings.isPressureWLMFlag2()) {
                    actualPressureLabel2
                            .setText(getString(R.string.actual_pressure_wlm)
                                    + " 2" + " ["
                                    + output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
                                            false, true) + "]");

                    // Example: input 2 reading 2.0 with offset 0.5 is shown as 2.5.
                    actualPressure2.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel2
                            .setText(getString(R.string.actual_pressure_sensor)
                                    + " 2" + " ["
                                    + output.outputString(0.0, Output.ValueType.PRESSURE,
                                            false, true) + "]");
                    if (deviceSettings.isPressureSensor2Flag()) {
                        actualPressure2.setText(output.outputString(intent
                                .getExtras().getDouble(
                                        Global.ACTUAL_ANALOG_INPUT_2),
                                Output.ValueType.PRESSURE, true, false));
                    } else {
                        // A disabled second sensor shows a dash instead of a formatted zero.
                        actualPressure2.setText("-");
                    }
                }

                // This branch covers both sensors enabled with neither input in water level mode;
                // the else-if below covers both in water level mode. Mixed modes update nothing,
                // matching onCreate, which hides the combined row in that case.
                if (deviceSettings.isPressureSensorFlag()
                        && deviceSettings.isPressureSensor2Flag()
                        && !deviceSettings.isPressureWLMFlag()
                        && !deviceSettings.isPressureWLMFlag2()) {

                    // The stored source is used as an index into Global.source.values(), so it
                    // must be a valid ordinal or the array access throws. Sources other than the
                    // three cases leave the text unchanged.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings
                                .getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:
                            // Example: input 1 at 7.2 and input 2 at 4.5 give 2.7, formatted as
                            // PRESSURE_PRECISE.
                            actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
                                                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        case INPUT_2_MINUS_1:
                            // Reversed order of the case above: 4.5 minus 7.2 gives -2.7.
                            actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1), Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        case INPUT_1_PLUS_2:
                            // Sum case: 7.2 plus 4.5 gives 11.7.
                            actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
                                    + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        default:
                            break;
                        }
                    }

                    // The setting is compared to enum ordinals. This block runs after the pressure
                    // control block, so when both apply, the constant value source decides what is
                    // finally shown.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() 
                             || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        switch (Global.source.values()[deviceSettings
                            .getConstantValueSource()]) {
                        // The same three source combinations as above, read from the constant
                        // value source instead.
                        case INPUT_1_MINUS_2:
                            actualDiffPressure.setText(output.outputString(
                                    intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
                                    - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        case INPUT_2_MINUS_1:
                            actualDiffPressure.setText(output.outputString(
                                    intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
                                    - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1),
                                    Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        case INPUT_1_PLUS_2:
                            actualDiffPressure.setText(output.outputString(
                                    intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
                                    + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2),
                                    Output.ValueType.PRESSURE_PRECISE, true, false));
                            break;
                        default:
                            break;
                        }
                    }

                } else if (deviceSettings.isPressureSensorFlag()
                        && deviceSettings.isPressureSensor2Flag()
                        && deviceSettings.isPressureWLMFlag()
                        && deviceSettings.isPressureWLMFlag2()) {

                    // In the water level branch each input has its own offset added before the two
                    // are combined, and the result uses LENGTH_HEAD units instead of
                    // PRESSURE_PRECISE.
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings
                                .getPressureControl1Source()]) {
                        case INPUT_1_MINUS_2:

                            // Example: inputs 3.0 and 1.0 with offsets 0.5 and 0.2 give (3.0 +
                            // 0.5) - (1.0 + 0.2) = 2.3.
                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
                                            + deviceSettings.getDMAnalogInput1Offset() 
                                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2 )
                                            - deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));

                            break;
                        case INPUT_2_MINUS_1:

                            // Same inputs reversed: (1.0 + 0.2) - (3.0 + 0.5) = -2.3.
                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) 
                                            + deviceSettings.getDMAnalogInput2Offset() 
                                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1 )
                                            - deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));							
                            break;
                        case INPUT_1_PLUS_2:

                            // Same inputs summed: 3.5 + 1.2 = 4.7.
                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
                                            + deviceSettings.getDMAnalogInput1Offset() 
                                            + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
                                            + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                            break;
                        default:
                            break;
                        }
                    }

                    // As in the pressure branch, this runs second and overwrites the pressure
                    // control result when the constant value setting is pressure based.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() 
                             || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ) {
                        switch (Global.source.values()[deviceSettings
                            .getConstantValueSource()]) {
                        case INPUT_1_MINUS_2:

                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
                                            + deviceSettings.getDMAnalogInput1Offset() 
                                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
                                            - deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));

                            break;
                        case INPUT_2_MINUS_1:

                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) 
                                            + deviceSettings.getDMAnalogInput2Offset() 
                                            - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
                                            - deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                            break;
                        case INPUT_1_PLUS_2:

                            actualDiffPressure.setText(output.outputString
                                    (intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
                                            + deviceSettings.getDMAnalogInput1Offset() 
                                            + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
                                            + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                            break;
                        default:
                            break;
                        }

                    }
                }

                // Cable loss is formatted as PERCENTAGE with no dash rule, so a missing key shows
                // as zero.
                actualCableLoss.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_CABLE_LOSS), Output.ValueType.PERCENTAGE, true, false));

                // The TDH suffix is chosen by three writes in a row, and the later ones win: pump
                // type first, then flow meter, then the TDH override flags. Example: an HR pump
                // with an override flag ends up measured. With no profile and no flags, the label
                // keeps its earlier text.
                if (pumpDatabase != null) {
                    // A case-sensitive match against six type names gives calculated; any other
                    // type, such as "hr", gives fixed.
                    if (pumpDatabase.getPumpType().equals("HR")
                            ||pumpDatabase.getPumpType().equals("AHR")
                            ||pumpDatabase.getPumpType().equals("AHRE")
                            ||pumpDatabase.getPumpType().equals("HRE")
                            ||pumpDatabase.getPumpType().equals("SHRE")
                            ||pumpDatabase.getPumpType().equals("BOOST")) {
                        actualTdhLabel
                                .setText(getString(R.string.actual_tdh)
                                        + " ["
                                        + output.outputString(0.0,
                                                Output.ValueType.LENGTH_HEAD, false, true)
                                        + "] ("
                                        + getString(R.string.actual_calculated)
                                        + ")");
                    } else {
                        actualTdhLabel
                                .setText(getString(R.string.actual_tdh)
                                        + " ["
                                        + output.outputString(0.0,
                                                Output.ValueType.LENGTH_HEAD, false, true)
                                        + "] ("
                                        + getString(R.string.actual_tdh_fixed)
                                        + ")");
                    }
                }

                // A flow meter makes the suffix calculated whatever the pump type is.
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel
                            .setText(getString(R.string.actual_tdh)
                                    + " ["
                                    + output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
                                            false, true)
                                    + "] ("
                                    + getString(R.string.actual_calculated)
                                    + ")");
                }

                // Either override flag makes the suffix measured, and this is the last write, so
                // it takes precedence over both earlier rules.
                if (deviceSettings.isPressureTDHOverrideFlag()
                        || deviceSettings.isPressureTDHOverrideFlag2()) {
                    actualTdhLabel
                            .setText(getString(R.string.actual_tdh)
                                    + " ["
                                    + output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
                                            false, true)
                                    + "] ("
                                    + getString(R.string.actual_measured)
                                    + ")");
                }

                // The value is written after the label, whichever suffix was chosen.
                actualTdh.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_TDH), Output.ValueType.LENGTH_HEAD, true, false));

                actualIrradiation
                        .setText(output.outputString(intent.getExtras()
                                .getDouble(Global.ACTUAL_IRRADIATION),
                                Output.ValueType.WATTPERSQM, true, false));

                // Check Cooling temperature

                if (intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE) == -20) {
                    // Exactly -20.0 is shown as a dash. Other values, for example -19.0, are
                    // formatted.
                    actualCoolingTemperature.setText("-");
                }

                else {
                    actualCoolingTemperature.setText(output.outputString(intent
                            .getExtras().getDouble(
                                    Global.ACTUAL_COOL_TEMPERATURE),
                            Output.ValueType.TEMPERATURE, true, false));

                }

                // PSU voltage L1

                actualPsuVoltL1.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_PSU_VOLT_L1), Output.ValueType.VOLTAGE_DC, true, false));

                // PSU voltage L2
                actualPsuVoltL2.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_PSU_VOLT_L2), Output.ValueType.VOLTAGE_DC, true, false));

                // PSU voltage L3
                actualPsuVoltL3.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_PSU_VOLT_L3), Output.ValueType.VOLTAGE_DC, true, false));

                // PSU grid freq
                actualPsuGridFreq.setText(output.outputString(intent.getExtras()
                        .getDouble(Global.ACTUAL_PSU_GRID_FREQ), Output.ValueType.PSK2_SPEED, true, false));

                // PSU PCB temperature

                if (intent.getExtras().getDouble(Global.ACTUAL_PSU_PCB_TEMP) == -40) {
                    // Same dash rule as the controller PCB reading: exactly -40.0 is shown as a
                    // dash.
                    actualPsuPcbTemp.setText("-");

                } else {
                    actualPsuPcbTemp.setText(output.outputString(intent.getExtras()
                            .getDouble(Global.ACTUAL_PSU_PCB_TEMP),
                            Output.ValueType.TEMPERATURE, true, false));

                }

                // PSU cooling temperature
                if (intent.getExtras().getDouble(Global.ACTUAL_PSU_COOL_TEMP) == -20) {
                    // Same dash rule as the controller cooling reading: exactly -20.0 is shown as
                    // a dash.
                    actualPsuCoolTemp.setText("-");
                }

                else {
                    actualPsuCoolTemp.setText(output.outputString(intent.getExtras()
                            .getDouble(Global.ACTUAL_PSU_COOL_TEMP),
                            Output.ValueType.TEMPERATURE, true, false));

                }

                // PWM temperature
                if (intent.getExtras().getDouble(Global.ACTUAL_PWM_TEMP) == -50) {
                    // For the PWM temperature the dash value is exactly -50.0. The row holding it
                    // is visible only for controller type 7.
                    actualPwmTemp.setText("-");
                } else {
                    actualPwmTemp.setText(output.outputString(intent.getExtras()
                            .getDouble(Global.ACTUAL_PWM_TEMP),
                            Output.ValueType.TEMPERATURE, true, false));
                }

                // Only an exact 1 lights the LED. Any other value, including 0 from a missing key,
                // shows it inactive. The chosen title is what the dialog shows when this LED is
                // tapped.
                if (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1) {
                    actualSystemOn.setImageResource(R.drawable.led_green);
                    systemOnTitle = getString(R.string.actual_system_on_title);
                } else {
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                    systemOnTitle = getString(R.string.actual_system_off_title);
                }

                // Same rule as the system LED, and it sets the pump dialog text.
                if (intent.getExtras().getInt(Global.ACTUAL_PUMP_ON) == 1) {
                    actualPumpOn.setImageResource(R.drawable.led_green);
                    pumpOnTitle = getString(R.string.actual_pump_on_title);
                } else {
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                    pumpOnTitle = getString(R.string.actual_pump_off_title);
                }

                // Unlike the rows below, the binary output row neither sets a section flag nor
                // moves focus.
                if (intent.getExtras().getInt(Global.ACTUAL_BINARY_OUTPUT) == 1) {
                    binaryOutputActive.setImageResource(R.drawable.led_green);
                    actual_binary_output_layout.setVisibility(View.VISIBLE);
                    actual_binary_output_separator.setVisibility(View.VISIBLE);
                } else {
                    binaryOutputActive.setImageResource(R.drawable.led_inactive);
                    actual_binary_output_layout.setVisibility(View.GONE);
                    actual_binary_output_separator.setVisibility(View.GONE);
                }

                // The active state builds a three-bullet message whose third bullet is shared with
                // the IGBT closed text. The inactive state uses a single string.
                if (intent.getExtras().getInt(Global.ACTUAL_IGBT_CLOSE_REQ) == 1) {
                    psuIgbtCloseRequest
                            .setImageResource(R.drawable.led_green);

                    psuIgbtCloseRequestTitle = "\u2022 "
                            + getString(R.string.actual_igbt_1) + "\n\u2022 "+ getString(R.string.actual_igbt_2)
                            + "\n\u2022 " + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtCloseRequest
                            .setImageResource(R.drawable.led_inactive);
                    psuIgbtCloseRequestTitle = getString(R.string.actual_igbt_6);
                }
                // The IGBT closed LED follows the same pattern with its own strings, again sharing
                // actual_igbt_3 as the last bullet.
                if (intent.getExtras().getInt(Global.ACTUAL_IGBT_CLOSED) == 1) {
                    psuIgbtClosed.setImageResource(R.drawable.led_green);
                    psuIgbtClosedTitle = "\u2022 "
                            + getString(R.string.actual_igbt_4) + "\n\u2022 "
                            + getString(R.string.actual_igbt_5) + "\n\u2022 "
                            + getString(R.string.actual_igbt_3);
                } else {
                    psuIgbtClosed.setImageResource(R.drawable.led_inactive);
                    psuIgbtClosedTitle = getString(R.string.actual_igbt_7);
                }

                // Becomes true when any of the twelve pump-off-reason rows below is lit, and
                // decides that section's title.
                boolean pumpoffreasonflag = false;
                // Well dry counts only while the system is on. Example: well dry 1 with system on
                // 0 hides the row and re-arms its flag.
                if ((intent.getExtras().getInt(Global.ACTUAL_WELL_DRY) == 1)
                        && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
                    actualWellDry.setImageResource(R.drawable.led_red);
                    well_dry_layout.setVisibility(View.VISIBLE);
                    well_dry_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    // The flag is re-armed only in the else branch, so focus moves once per
                    // activation.
                    if (wellDryFlag) {
                        wellDryFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                    well_dry_layout.setVisibility(View.GONE);
                    well_dry_separator.setVisibility(View.GONE);
                    wellDryFlag = true;
                }

                // Tank full, like well dry, also needs the system-on reading to equal 1.
                if ((intent.getExtras().getInt(Global.ACTUAL_TANK_FULL) == 1)
                        && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
                    actualTankFull.setImageResource(R.drawable.led_red);
                    tank_full_layout.setVisibility(View.VISIBLE);
                    tank_full_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (tankfullFlag) {
                        tankfullFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                    tank_full_layout.setVisibility(View.GONE);
                    tank_full_separator.setVisibility(View.GONE);
                    tankfullFlag = true;

                }

                // Water detection has no system-on condition, so it can light while the system is
                // off.
                if (intent.getExtras().getInt(Global.ACTUAL_WATER_DETECTION) == 1) {
                    actualWaterDetect.setImageResource(R.drawable.led_red);
                    water_detect_layout.setVisibility(View.VISIBLE);
                    water_detect_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (waterDetectFlag) {
                        waterDetectFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualWaterDetect.setImageResource(R.drawable.led_inactive);
                    water_detect_layout.setVisibility(View.GONE);
                    water_detect_separator.setVisibility(View.GONE);
                    waterDetectFlag = true;
                }

                // The speed control reading drives the row named pump_off_layout and its LED
                // pumpscannerSpeedControl.
                if (intent.getExtras().getInt(Global.ACTUAL_PS_SPEED_CONTROL) == 1) {
                    pumpscannerSpeedControl
                            .setImageResource(R.drawable.led_red);
                    pump_off_layout.setVisibility(View.VISIBLE);
                    pump_off_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (pumpOffFlag) {
                        pumpOffFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    pumpscannerSpeedControl
                            .setImageResource(R.drawable.led_inactive);
                    pump_off_layout.setVisibility(View.GONE);
                    pump_off_separator.setVisibility(View.GONE);
                    pumpOffFlag = true;
                }

                // Timer control row. The pattern is the same: light, show, mark the section, move
                // focus once.
                if (intent.getExtras().getInt(Global.ACTUAL_TIMER_CONTROL) == 1) {
                    timerControl.setImageResource(R.drawable.led_red);
                    timerControl_layout.setVisibility(View.VISIBLE);
                    timerControl_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (timerFlag) {
                        timerFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    timerControl.setImageResource(R.drawable.led_inactive);
                    timerControl_layout.setVisibility(View.GONE);
                    timerControl_separator.setVisibility(View.GONE);
                    timerFlag = true;

                }

                // Uses the actualIrrUnderLimit LED, which onCreate forces visible, inside
                // sun_sensor_layout.
                if (intent.getExtras().getInt(Global.ACTUAL_IRRLIMIT) == 1) {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                    sun_sensor_layout.setVisibility(View.VISIBLE);
                    sun_sensor_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (sunSensorFlag) {
                        sunSensorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                    sun_sensor_layout.setVisibility(View.GONE);
                    sun_sensor_separator.setVisibility(View.GONE);
                    sunSensorFlag = true;
                }

                // PSU irradiation limit is a separate row with its own flag, so both irradiation
                // rows can be lit together.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_IRRLIMIT) == 1) {
                    actualPSUIrrUnderLimit
                            .setImageResource(R.drawable.led_red);
                    psu_sunswitch_layout.setVisibility(View.VISIBLE);
                    psu_sunswitch_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuSunSensorFlag) {
                        psuSunSensorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualPSUIrrUnderLimit
                            .setImageResource(R.drawable.led_inactive);
                    psu_sunswitch_layout.setVisibility(View.GONE);
                    psu_sunswitch_separator.setVisibility(View.GONE);
                    psuSunSensorFlag = true;
                }

                // Amount control row in the pump-off-reason section.
                if (intent.getExtras().getInt(Global.ACTUAL_AMOUNT_CONTROL) == 1) {
                    amountControl.setImageResource(R.drawable.led_red);
                    amountControl_layout.setVisibility(View.VISIBLE);
                    amountControl_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (amountFlag) {
                        amountFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    amountControl.setImageResource(R.drawable.led_inactive);
                    amountControl_layout.setVisibility(View.GONE);
                    amountControl_separator.setVisibility(View.GONE);
                    amountFlag = true;
                }

                // Minimum speed wait row. Its LED field is named min_speed_wait_led.
                if (intent.getExtras().getInt(Global.ACTUAL_MIN_SPEED_WAIT) == 1) {
                    min_speed_wait_led.setImageResource(R.drawable.led_red);
                    min_speed_wait_layout.setVisibility(View.VISIBLE);
                    min_speed_wait_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (minSpeedFlag) {
                        minSpeedFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    min_speed_wait_led.setImageResource(R.drawable.led_inactive);
                    min_speed_wait_layout.setVisibility(View.GONE);
                    min_speed_wait_separator.setVisibility(View.GONE);
                    minSpeedFlag = true;
                }

                // The pressure control reading drives pressure_LED_layout.
                if (intent.getExtras().getInt(Global.ACTUAL_PRESSURE_CONTROL) == 1) {
                    pressureControl.setImageResource(R.drawable.led_red);
                    pressure_LED_layout.setVisibility(View.VISIBLE);
                    pressure_LED_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (pressureFlag) {
                        pressureFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    pressureControl.setImageResource(R.drawable.led_inactive);
                    pressure_LED_layout.setVisibility(View.GONE);
                    pressure_LED_separator.setVisibility(View.GONE);
                    pressureFlag = true;
                }

                // Constant value stop row, armed through constantVlaueFlag.
                if (intent.getExtras().getInt(Global.ACTUAL_CONST_STOP) == 1) {
                    constantValueStop.setImageResource(R.drawable.led_red);
                    constantValueStop_layout.setVisibility(View.VISIBLE);
                    constantValueStop_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (constantVlaueFlag) {
                        constantVlaueFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    constantValueStop
                            .setImageResource(R.drawable.led_inactive);
                    constantValueStop_layout.setVisibility(View.GONE);
                    constantValueStop_separator.setVisibility(View.GONE);
                    constantVlaueFlag = true;
                }

                // PSU handling is the last row that counts toward the pump-off-reason title.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_HANDLING) == 1) {
                    psuHandling.setImageResource(R.drawable.led_red);
                    psuHandling_layout.setVisibility(View.VISIBLE);
                    psuHandling_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuHandlingFlag) {
                        psuHandlingFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuHandling.setImageResource(R.drawable.led_inactive);
                    psuHandling_layout.setVisibility(View.GONE);
                    psuHandling_separator.setVisibility(View.GONE);
                    psuHandlingFlag = true;
                }

                // Example: if only the timer row is lit, the title and its separator show. If none
                // of the twelve rows are lit, both are hidden.
                if (pumpoffreasonflag) {
                    pump_off_reason_title.setVisibility(View.VISIBLE);
                    pump_off_title_separator.setVisibility(View.VISIBLE);
                } else {
                    pump_off_reason_title.setVisibility(View.GONE);
                    pump_off_title_separator.setVisibility(View.GONE);
                }

                // Advanced info

                pumpoffreasonflag = false;

                // The same local flag was reset to false just above and now tracks the advanced
                // section. Twenty-two rows always count toward it, and the twelve rows of the
                // controller type 7 block count only for that type.
                if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE) == 1) {
                    analogInput1outRange.setImageResource(R.drawable.led_red);
                    analogInput1outRange_layout.setVisibility(View.VISIBLE);
                    analogInput1outRange_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (analogInput1outRangeFlag) {
                        analogInput1outRangeFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    analogInput1outRange
                            .setImageResource(R.drawable.led_inactive);
                    analogInput1outRange_layout.setVisibility(View.GONE);
                    analogInput1outRange_separator.setVisibility(View.GONE);
                    analogInput1outRangeFlag = true;
                }

                // Input 2 out-of-range row, with the same pattern as input 1.
                if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE) == 1) {
                    analogInput2outRange.setImageResource(R.drawable.led_red);
                    analogInput2outRange_layout.setVisibility(View.VISIBLE);
                    analogInput2outRange_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (analogInput2outRangeFlag) {
                        analogInput2outRangeFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    analogInput2outRange
                            .setImageResource(R.drawable.led_inactive);
                    analogInput2outRange_layout.setVisibility(View.GONE);
                    analogInput2outRange_separator.setVisibility(View.GONE);
                    analogInput2outRangeFlag = true;
                }

                // The hint rows are separate from the out-of-range rows and light on their own
                // keys, so an input can show both.
                if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE_HINT) == 1) {
                    analogInput1outRangeHint
                            .setImageResource(R.drawable.led_red);
                    analogInput1outRangeHint_layout
                            .setVisibility(View.VISIBLE);
                    analogInput1outRangeHint_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (analogInput1outRangeHintFlag) {
                        analogInput1outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    analogInput1outRangeHint
                            .setImageResource(R.drawable.led_inactive);
                    analogInput1outRangeHint_layout.setVisibility(View.GONE);
                    analogInput1outRangeHint_separator.setVisibility(View.GONE);
                    analogInput1outRangeHintFlag = true;
                }

                // Hint row for input 2.
                if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE_HINT) == 1) {
                    analogInput2outRangeHint
                            .setImageResource(R.drawable.led_red);
                    analogInput2outRangeHint_layout
                            .setVisibility(View.VISIBLE);
                    analogInput2outRangeHint_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (analogInput2outRangeHintFlag) {
                        analogInput2outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    analogInput2outRangeHint
                            .setImageResource(R.drawable.led_inactive);
                    analogInput2outRangeHint_layout.setVisibility(View.GONE);
                    analogInput2outRangeHint_separator.setVisibility(View.GONE);
                    analogInput2outRangeHintFlag = true;
                }

                // The general overtemperature row sits in the advanced section, not in the
                // pump-off-reason section.
                if (intent.getExtras().getInt(Global.ACTUAL_OVERTEMPERATURE) == 1) {
                    actualOverTemperature.setImageResource(R.drawable.led_red);
                    overtemperature_layout.setVisibility(View.VISIBLE);
                    overtemperature_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (overtemperatureFlag) {
                        overtemperatureFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    actualOverTemperature
                            .setImageResource(R.drawable.led_inactive);
                    overtemperature_layout.setVisibility(View.GONE);
                    overtemperature_separator.setVisibility(View.GONE);
                    overtemperatureFlag = true;
                }

                // IGBT overtemperature row.
                if (intent.getExtras().getInt(Global.ACTUAL_IGBT_OVERTEMP) == 1) {
                    igbtOvertemp.setImageResource(R.drawable.led_red);
                    igbtOvertemp_layout.setVisibility(View.VISIBLE);
                    igbtOvertemp_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (igbtOvertempFlag) {
                        igbtOvertempFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    igbtOvertemp.setImageResource(R.drawable.led_inactive);
                    igbtOvertemp_layout.setVisibility(View.GONE);
                    igbtOvertemp_separator.setVisibility(View.GONE);
                    igbtOvertempFlag = true;
                }

                // MPPT overtemperature row.
                if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERTEMP) == 1) {
                    mpptOverTemp.setImageResource(R.drawable.led_red);
                    mpptOverTemp_layout.setVisibility(View.VISIBLE);
                    mpptOverTemp_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (mpptOverTempFlag) {
                        mpptOverTempFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    mpptOverTemp.setImageResource(R.drawable.led_inactive);
                    mpptOverTemp_layout.setVisibility(View.GONE);
                    mpptOverTemp_separator.setVisibility(View.GONE);
                    mpptOverTempFlag = true;
                }

                // PSU overtemperature row.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_OVERTEMP) == 1) {
                    psuOverTempShutDown.setImageResource(R.drawable.led_red);
                    psuOverTempShutDown_layout.setVisibility(View.VISIBLE);
                    psuOverTempShutDown_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuOverTempFlag) {
                        psuOverTempFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuOverTempShutDown
                            .setImageResource(R.drawable.led_inactive);
                    psuOverTempShutDown_layout.setVisibility(View.GONE);
                    psuOverTempShutDown_separator.setVisibility(View.GONE);
                    psuOverTempFlag = true;
                }

                // The charging reading lights psuChargingFailed and shows psu_not_ready_layout,
                // armed through psuNotReadyFlag.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_CHARGING) == 1) {
                    psuChargingFailed.setImageResource(R.drawable.led_red);
                    psu_not_ready_layout.setVisibility(View.VISIBLE);
                    psu_not_ready_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuNotReadyFlag) {
                        psuNotReadyFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuChargingFailed.setImageResource(R.drawable.led_inactive);
                    psu_not_ready_layout.setVisibility(View.GONE);
                    psu_not_ready_separator.setVisibility(View.GONE);
                    psuNotReadyFlag = true;
                }

                // PSU phase missing row.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_PHASE_MISSING) == 1) {
                    psuPhaseMissing.setImageResource(R.drawable.led_red);
                    psuPhaseMissing_layout.setVisibility(View.VISIBLE);
                    psuPhaseMissing_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuPhaseMissingFlag) {
                        psuPhaseMissingFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuPhaseMissing.setImageResource(R.drawable.led_inactive);
                    psuPhaseMissing_layout.setVisibility(View.GONE);
                    psuPhaseMissing_separator.setVisibility(View.GONE);
                    psuPhaseMissingFlag = true;
                }

                // PSU weak grid row.
                if (intent.getExtras().getInt(Global.ACTUAL_WEAK_GRID) == 1) {
                    psuWeakGrid.setImageResource(R.drawable.led_red);
                    psuWeakGrid_layout.setVisibility(View.VISIBLE);
                    psuWeakGrid_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuWeakGridFlag) {
                        psuWeakGridFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuWeakGrid.setImageResource(R.drawable.led_inactive);
                    psuWeakGrid_layout.setVisibility(View.GONE);
                    psuWeakGrid_separator.setVisibility(View.GONE);
                    psuWeakGridFlag = true;
                }

                // MPPT wrong voltage row.
                if (intent.getExtras().getInt(Global.ACTUAL_MPPT_WRONG_VOLT) == 1) {
                    mpptWrongVoltage.setImageResource(R.drawable.led_red);
                    mpptWrongVoltage_layout.setVisibility(View.VISIBLE);
                    mpptWrongVoltage_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (mpptWrongVoltageFlag) {
                        mpptWrongVoltageFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    mpptWrongVoltage.setImageResource(R.drawable.led_inactive);
                    mpptWrongVoltage_layout.setVisibility(View.GONE);
                    mpptWrongVoltage_separator.setVisibility(View.GONE);
                    mpptWrongVoltageFlag = true;
                }

                // PSU permanently off row, bound to views with the psu_permanently_off ids.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_PERMANENTLY_OFF) == 1) {
                    psuPermanentlyOff.setImageResource(R.drawable.led_red);
                    psuPermanentlyOff_layout.setVisibility(View.VISIBLE);
                    psuPermanentlyOff_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuPermanentlyOffFlag) {
                        psuPermanentlyOffFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuPermanentlyOff.setImageResource(R.drawable.led_inactive);
                    psuPermanentlyOff_layout.setVisibility(View.GONE);
                    psuPermanentlyOff_separator.setVisibility(View.GONE);
                    psuPermanentlyOffFlag = true;
                }

                // Internal communication error toward the PSU.
                if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_PSU) == 1) {
                    internalCommErrorPsu.setImageResource(R.drawable.led_red);
                    internalCommErrorPsu_layout.setVisibility(View.VISIBLE);
                    internalCommErrorPsu_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (internalCommErrorPsuFlag) {
                        internalCommErrorPsuFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    internalCommErrorPsu.setImageResource(R.drawable.led_inactive);
                    internalCommErrorPsu_layout.setVisibility(View.GONE);
                    internalCommErrorPsu_separator.setVisibility(View.GONE);
                    internalCommErrorPsuFlag = true;
                }

                // Internal communication error toward the MPPT.
                if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_MPPT) == 1) {
                    internalCommErrorMppt.setImageResource(R.drawable.led_red);
                    internalCommErrorMppt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorMppt_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (internalCommErrorMpptFlag) {
                        internalCommErrorMpptFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    internalCommErrorMppt.setImageResource(R.drawable.led_inactive);
                    internalCommErrorMppt_layout.setVisibility(View.GONE);
                    internalCommErrorMppt_separator.setVisibility(View.GONE);
                    internalCommErrorMpptFlag = true;
                }

                // The Bluetooth error row uses the internalCommErrorBt fields but the
                // bluetoothCommError view ids.
                if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_BLUETOOTH) == 1) {
                    BluetoothCommError.setImageResource(R.drawable.led_red);
                    internalCommErrorBt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorBt_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (internalCommErrorBtFlag) {
                        internalCommErrorBtFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    BluetoothCommError.setImageResource(R.drawable.led_inactive);
                    internalCommErrorBt_layout.setVisibility(View.GONE);
                    internalCommErrorBt_separator.setVisibility(View.GONE);
                    // Re-arms the Bluetooth row so that its next activation moves focus again.
                    internalCommErrorBtFlag=true;
                }

                // External PSU temperature sensor row.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_EXT_TEMP) == 1) {
                    psuExtTempSensor.setImageResource(R.drawable.led_red);
                    psuExtTempSensor_layout.setVisibility(View.VISIBLE);
                    psuExtTempSensor_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuExtTempSensorFlag) {
                        psuExtTempSensorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuExtTempSensor.setImageResource(R.drawable.led_inactive);
                    psuExtTempSensor_layout.setVisibility(View.GONE);
                    psuExtTempSensor_separator.setVisibility(View.GONE);
                    psuExtTempSensorFlag = true;
                }

                // Internal PSU temperature sensor row.
                if (intent.getExtras().getInt(Global.ACTUAL_PSU_INT_TEMP) == 1) {
                    psuIntTempSensor.setImageResource(R.drawable.led_red);
                    psuIntTempSensor_layout.setVisibility(View.VISIBLE);
                    psuIntTempSensor_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (psuIntTempSensorFlag) {
                        psuIntTempSensorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    psuIntTempSensor.setImageResource(R.drawable.led_inactive);
                    psuIntTempSensor_layout.setVisibility(View.GONE);
                    psuIntTempSensor_separator.setVisibility(View.GONE);
                    psuIntTempSensorFlag = true;
                }

                // IGBT overcurrent row.
                if (intent.getExtras().getInt(Global.ACTUAL_IGBT_OVERCURRENT) == 1) {
                    igbtOverCurrent.setImageResource(R.drawable.led_red);
                    igbtOverCurrent_layout.setVisibility(View.VISIBLE);
                    igbtOverCurrent_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (igbtOverCurrentFlag) {
                        igbtOverCurrentFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    igbtOverCurrent.setImageResource(R.drawable.led_inactive);
                    igbtOverCurrent_layout.setVisibility(View.GONE);
                    igbtOverCurrent_separator.setVisibility(View.GONE);
                    igbtOverCurrentFlag = true;
                }

                // MPPT overcurrent row, separate from the type 7 MPPT overcurrent shutdown row.
                if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERCURRENT) == 1) {
                    mpptOverCurrent.setImageResource(R.drawable.led_red);
                    mpptOverCurrent_layout.setVisibility(View.VISIBLE);
                    mpptOverCurrent_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (mpptOverCurrentFlag) {
                        mpptOverCurrentFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    mpptOverCurrent.setImageResource(R.drawable.led_inactive);
                    mpptOverCurrent_layout.setVisibility(View.GONE);
                    mpptOverCurrent_separator.setVisibility(View.GONE);
                    mpptOverCurrentFlag = true;
                }

                // Reads ACTUAL_INT_COMM_LED_ERR and drives the mpptLedCommError row.
                if (intent.getExtras().getInt(Global.ACTUAL_INT_COMM_LED_ERR) == 1) {
                    mpptLedCommError.setImageResource(R.drawable.led_red);
                    mpptLedCommError_layout.setVisibility(View.VISIBLE);
                    mpptLedCommError_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (mpptLedCommErrorFlag) {
                        mpptLedCommErrorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    mpptLedCommError.setImageResource(R.drawable.led_inactive);
                    mpptLedCommError_layout.setVisibility(View.GONE);
                    mpptLedCommError_separator.setVisibility(View.GONE);
                    mpptLedCommErrorFlag = true;
                }

                // MPPT temperature sensor row, the last advanced row updated for every controller
                // type.
                if (intent.getExtras().getInt(Global.ACTUAL_MPPT_TEMP_ERR) == 1) {
                    mpptTempSensorError.setImageResource(R.drawable.led_red);
                    mpptTempSensorError_layout.setVisibility(View.VISIBLE);
                    mpptTempSensorError_separator.setVisibility(View.VISIBLE);
                    pumpoffreasonflag = true;

                    if (mpptTempSensorFlag) {
                        mpptTempSensorFlag = false;
                        dummyText.requestFocus();
                    }

                } else {
                    mpptTempSensorError.setImageResource(R.drawable.led_inactive);
                    mpptTempSensorError_layout.setVisibility(View.GONE);
                    mpptTempSensorError_separator.setVisibility(View.GONE);
                    mpptTempSensorFlag = true;
                }

                // The following twelve rows are updated only for controller type 7. For other
                // types their LEDs, visibility and armed flags are left as they were, and they
                // cannot light the advanced title.
                if (7 == deviceSettings.getControllerType()) {
                    // PWM overcurrent shutdown row.
                    if (intent.getExtras().getInt(Global.ACTUAL_PWM_OVERCURRENT_SHUTDOWN) == 1) {
                        pwmOverCurrentShutdown
                                .setImageResource(R.drawable.led_red);
                        pwm_overcurrent_shutdown_layout
                                .setVisibility(View.VISIBLE);
                        pwm_overcurrent_shutdown_separator
                                .setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (pwmOverCurrentShutDownFlag) {
                            pwmOverCurrentShutDownFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        pwmOverCurrentShutdown
                                .setImageResource(R.drawable.led_inactive);
                        pwm_overcurrent_shutdown_layout.setVisibility(View.GONE);
                        pwm_overcurrent_shutdown_separator
                                .setVisibility(View.GONE);
                        pwmOverCurrentShutDownFlag = true;
                    }

                    // Voltage measurement mismatch row.
                    if (intent.getExtras().getInt(Global.ACTUAL_VOLTAGE_MEASUREMENT_MISMATCH) == 1) {

                        voltageMeasurementMismatch
                                .setImageResource(R.drawable.led_red);
                        voltage_mismatch_layout
                                .setVisibility(View.VISIBLE);
                        voltage_mismatch_separator
                                .setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (voltageMeasurementMismatchFlag) {
                            voltageMeasurementMismatchFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        voltageMeasurementMismatch.setImageResource(R.drawable.led_inactive);
                        voltage_mismatch_layout.setVisibility(View.GONE);
                        voltage_mismatch_separator.setVisibility(View.GONE);
                        voltageMeasurementMismatchFlag = true;
                    }

                    // MPPT overcurrent shutdown row. It uses LED and row fields declared near the
                    // top of the class.
                    if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERCURRENT_SHUTDOWN) == 1) {
                        mpptOverCurrentShutdown.setImageResource(R.drawable.led_red);
                        mppt_overcurrent_shutdown_layout.setVisibility(View.VISIBLE);
                        mppt_overcurrent_shutdown_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (mpptOverCurrentShutDownFlag) {
                            mpptOverCurrentShutDownFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        mpptOverCurrentShutdown.setImageResource(R.drawable.led_inactive);
                        mppt_overcurrent_shutdown_layout.setVisibility(View.GONE);
                        mppt_overcurrent_shutdown_separator.setVisibility(View.GONE);
                        mpptOverCurrentShutDownFlag = true;
                    }

                    // Internal power supply fault row.
                    if (intent.getExtras().getInt(Global.ACTUAL_INTERNAL_POWER_SUPPLY_FAULT) == 1) {

                        internalPowerSupplyFault.setImageResource(R.drawable.led_red);
                        internal_power_supply_fault_layout.setVisibility(View.VISIBLE);
                        internal_power_supply_fault_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (intPowerSupplyFaultFlag) {
                            intPowerSupplyFaultFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        internalPowerSupplyFault.setImageResource(R.drawable.led_inactive);
                        internal_power_supply_fault_layout.setVisibility(View.GONE);
                        internal_power_supply_fault_separator.setVisibility(View.GONE);
                        intPowerSupplyFaultFlag = true;
                    }

                    // AC current sensor offset fault row, with LED acCurrentSensorOffsetFault.
                    if (intent.getExtras().getInt(Global.ACTUAL_AC_CURRENT_SENSOR_OFFSET_FAULT) == 1) {

                        acCurrentSensorOffsetFault.setImageResource(R.drawable.led_red);
                        ac_current_sensor_fault_layout.setVisibility(View.VISIBLE);
                        ac_current_sensor_fault_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (acCurrentSensorFaultFlag) {
                            acCurrentSensorFaultFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        acCurrentSensorOffsetFault.setImageResource(R.drawable.led_inactive);
                        ac_current_sensor_fault_layout.setVisibility(View.GONE);
                        ac_current_sensor_fault_separator.setVisibility(View.GONE);
                        acCurrentSensorFaultFlag = true;
                    }


                    // Motor phase disconnected row.
                    if (intent.getExtras().getInt(Global.ACTUAL_MOTOR_PHASE_DISCONNECTED) == 1) {
                        motorPhaseDisconnected
                                .setImageResource(R.drawable.led_red);
                        motor_phase_disconnect_layout
                                .setVisibility(View.VISIBLE);
                        motor_phase_disconnect_separator
                                .setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (motorPhaseDisconnectedFlag) {
                            motorPhaseDisconnectedFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        motorPhaseDisconnected.setImageResource(R.drawable.led_inactive);
                        motor_phase_disconnect_layout.setVisibility(View.GONE);
                        motor_phase_disconnect_separator.setVisibility(View.GONE);
                        motorPhaseDisconnectedFlag= true;
                    }

                    // PWM board fault row.
                    if (intent.getExtras().getInt(Global.ACTUAL_PWM_BOARD_FAULT) == 1) {
                        pwmBoardFault.setImageResource(R.drawable.led_red);
                        pwm_board_fault_layout.setVisibility(View.VISIBLE);
                        pwm_board_fault_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (pwmBoardFaultFlag) {
                            pwmBoardFaultFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        pwmBoardFault.setImageResource(R.drawable.led_inactive);
                        pwm_board_fault_layout.setVisibility(View.GONE);
                        pwm_board_fault_separator.setVisibility(View.GONE);
                        pwmBoardFaultFlag = true;
                    }

                    // PWM communication error row.
                    if (intent.getExtras().getInt(Global.ACTUAL_PWM_COMM_ERROR) == 1) {
                        pwmCommError.setImageResource(R.drawable.led_red);
                        pwm_comm_fault_layout.setVisibility(View.VISIBLE);
                        pwm_comm_fault_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (pwmCommErrorFlag) {
                            pwmCommErrorFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        pwmCommError.setImageResource(R.drawable.led_inactive);
                        pwm_comm_fault_layout.setVisibility(View.GONE);
                        pwm_comm_fault_separator.setVisibility(View.GONE);
                        pwmCommErrorFlag = true;
                    }

                    // Power stage error row. Its LED field is declared with the fault group near
                    // the top.
                    if (intent.getExtras().getInt(Global.ACTUAL_POWER_STAGE_ERROR) == 1) {
                        powerStageError.setImageResource(R.drawable.led_red);
                        power_stage_error_layout.setVisibility(View.VISIBLE);
                        power_stage_error_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (powerStageErrorFlag) {
                            powerStageErrorFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        powerStageError.setImageResource(R.drawable.led_inactive);
                        power_stage_error_layout.setVisibility(View.GONE);
                        power_stage_error_separator.setVisibility(View.GONE);
                        powerStageErrorFlag = true;
                    }

                    // DC current sensor error row.
                    if (intent.getExtras().getInt(Global.ACTUAL_DC_CURRENT_SENSOR_ERROR) == 1) {
                        dcCurrentSensorError.setImageResource(R.drawable.led_red);
                        dc_current_sensor_error_layout.setVisibility(View.VISIBLE);
                        dc_current_sensor_error_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (dcCurrentSensorErrorFlag) {
                            dcCurrentSensorErrorFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        dcCurrentSensorError.setImageResource(R.drawable.led_inactive);
                        dc_current_sensor_error_layout.setVisibility(View.GONE);
                        dc_current_sensor_error_separator.setVisibility(View.GONE);
                        dcCurrentSensorErrorFlag = true;
                    }

                    // External fan error row.
                    if (intent.getExtras().getInt(Global.ACTUAL_EXT_FAN_ERROR) == 1) {
                        extFanError.setImageResource(R.drawable.led_red);
                        ext_fan_error_layout.setVisibility(View.VISIBLE);
                        ext_fan_error_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (extFanErrorFlag) {
                            extFanErrorFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        extFanError.setImageResource(R.drawable.led_inactive);
                        ext_fan_error_layout.setVisibility(View.GONE);
                        ext_fan_error_separator.setVisibility(View.GONE);
                        extFanErrorFlag = true;
                    }

                    // Internal fan error row, the last one that can set the advanced title.
                    if (intent.getExtras().getInt(Global.ACTUAL_INT_FAN_ERROR) == 1) {
                        intFanError.setImageResource(R.drawable.led_red);
                        int_fan_error_layout.setVisibility(View.VISIBLE);
                        int_fan_error_separator.setVisibility(View.VISIBLE);
                        pumpoffreasonflag = true;

                        if (intFanErrorFlag) {
                            intFanErrorFlag = false;
                            dummyText.requestFocus();
                        }

                    } else {
                        intFanError.setImageResource(R.drawable.led_inactive);
                        int_fan_error_layout.setVisibility(View.GONE);
                        int_fan_error_separator.setVisibility(View.GONE);
                        intFanErrorFlag = true;
                    }
                }

                // Example: for a non-type 7 controller with only a type 7 reading set, the
                // advanced title stays hidden, because that block was skipped.
                if (pumpoffreasonflag) {
                    advanced_info_title.setVisibility(View.VISIBLE);
                    advanced_info_title_separator.setVisibility(View.VISIBLE);
                } else {
                    advanced_info_title.setVisibility(View.GONE);
                    advanced_info_title_separator.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Sets up the screen. It reads the settings singleton and builds the formatter, registers both
     * receivers, then sets the title and binds values and labels. Next it sets the differential
     * and PWM rows, the TDH rules, the title texts, the rows and LEDs, the back button and the
     * focus target. It then applies the role visibility and finally fills demo values when asked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.actual_psk2a);

        // The starting intent must carry extras: extras.getInt is called on them later without a
        // null check.
        Bundle extras = getIntent().getExtras();

        deviceSettings = DeviceSettings.getInstance();
        SharedPreferencesHelper sharedPrefs = SharedPreferencesHelper.getInstance(this.getApplicationContext());

        // The US-units preference defaults to false when unset, and it is fixed for the life of
        // this screen.
        output = new Output(sharedPrefs.getBoolean(Global.SETTINGS_USE_US_UNITS, false), false);

        //----------------------------------------
        // registers the broadcast receivers
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(Global.ONLINE_STATUS);
        // Registered before the views are bound; this works because delivery waits until onCreate
        // has finished on the main thread.
        registerReceiver(connectStateReceiver, connectFilter);

        IntentFilter actFilter = new IntentFilter();
        actFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actFilter);

        TextView tv = (TextView) findViewById(R.id.title_tv);
        titleAddTextView = (TextView) findViewById(R.id.title_add_tv);

        //----------------------------------------
        // sets the labels for the actual-data window
        tv.setText(deviceSettings.getPumpName());
        // First profile lookup. Each broadcast repeats it for the current pump number.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTextView.setText("");
        }

        // Container of all actual values. Its visibility is set later by the user role.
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

        // Same label text that the receiver writes again on each broadcast, so the label is right
        // before the first broadcast arrives.
        if (deviceSettings.isPressureWLMFlag()) {
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1" + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1" + " [" + output.outputString(0.0, Output.ValueType.PRESSURE, false, true) + "]");
        }

        if (deviceSettings.isPressureWLMFlag2()) {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2" + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2" + " [" + output.outputString(0.0, Output.ValueType.PRESSURE, false, true) + "]");
        }

        LinearLayout linearLayoutDifferentialSensor = (LinearLayout) findViewById(R.id.linear_layout_differential_sensor);
        ImageView differentialSensorLine = (ImageView) findViewById(R.id.line_differential_sensor);
        LinearLayout linearLayoutDiffSepDifferentialSensor = (LinearLayout) findViewById(R.id.linear_layout_separator_differential_sensor);

        // The combined row shows with a pressure label in PRESSURE_PRECISE units when neither
        // input is in water level mode. It shows with a level label in LENGTH_HEAD units when both
        // are. Mixed modes hide it, and the receiver never changes this visibility.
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
            // Visibility here is decided once. The receiver writes the PWM temperature text
            // whatever the controller type is.
            linearLayoutPwmTemp.setVisibility(View.VISIBLE);
        } else {
            linearLayoutPwmTemp.setVisibility(View.GONE);
        }

        actualPwmTemp = (TextView) findViewById(R.id.pwm_temp_value);
        TextView pwmTempLabel = (TextView) findViewById(R.id.pwm_temp_label);

        // The label is written even when its row is hidden, so it is ready if the row is shown.
        pwmTempLabel.setText(getString(R.string.actual_pwm_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        // The divider line is hidden only when both the combined row and the PWM row are hidden.
        // Example: type 7 with mixed input modes keeps it visible.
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

        // The flow label suffix is set only here. Unlike the TDH label, it does not follow a flow
        // meter setting that changes later.
        if (deviceSettings.isFlowMeterFlag()) {
            flowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        } else {
            flowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0.0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }

        voltageLabel.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        // This speed label is overwritten further down with a different string and the PSK2_SPEED
        // value type.
        speedLabel.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0.0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        inputcurrentLabel.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0.0, Output.ValueType.CURRENT_DC, false, true) + "]");
        pcbTemperatureLabel.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");
        cableLossLabel.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0.0, Output.ValueType.PERCENTAGE, false, true) + "]");

        // Same ordered TDH rules as the receiver: pump type, then flow meter, then override flags,
        // with the last write winning.
        if (pumpDatabase != null) {
            if ((pumpDatabase.getPumpType().equals("HR")) || (pumpDatabase.getPumpType().equals("AHR")) || (pumpDatabase.getPumpType().equals("AHRE")) || (pumpDatabase.getPumpType().equals("HRE")) || (pumpDatabase.getPumpType().equals("SHRE")) || (pumpDatabase.getPumpType().equals("BOOST"))) {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
            } else {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
            }
        }

        if (deviceSettings.isFlowMeterFlag()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }

        if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        }

        irradiationLabel.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0.0, Output.ValueType.WATTPERSQM, false, true) + "]");

        coolingTemperatureLabel.setText(getString(R.string.actual_heatsink_temp) + " [" + output.outputString(0.0, Output.ValueType.TEMPERATURE, false, true) + "]");

        psuPsu1.setText(getString(R.string.actual_psu_v1) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        psuPsu2.setText(getString(R.string.actual_psu_v2) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        psuPsu3.setText(getString(R.string.actual_psu_v3) + " [" + output.outputString(0.0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        // The grid frequency bracket uses PSK2_SPEED, the same value type as the grid frequency
        // value in the receiver.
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

        // Start texts assume the system and pump are on and the IGBT texts are in their active
        // form, until the first broadcast replaces them.
        systemOnTitle = getString(R.string.actual_system_on_title);
        pumpOnTitle = getString(R.string.actual_pump_on_title);
        psuIgbtCloseRequestTitle = "• " + getString(R.string.actual_igbt_1) + "\n• " + getString(R.string.actual_igbt_2) + "\n• " + getString(R.string.actual_igbt_3);
        psuIgbtClosedTitle = "• " + getString(R.string.actual_igbt_4) + "\n• " + getString(R.string.actual_igbt_5) + "\n• " + getString(R.string.actual_igbt_3);

        // Rows and their separators are bound in pairs, matching how the receiver toggles them.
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

        // The permanently-off fields use camelCase names, but their view ids use
        // psu_permanently_off.
        psuPermanentlyOff_layout = (LinearLayout) findViewById(R.id.psu_permanently_off_layout);
        psuPermanentlyOff_separator = (ImageView) findViewById(R.id.psu_permanently_off_separator);

        internalCommErrorPsu_layout = (LinearLayout) findViewById(R.id.internalCommErrorPsu_layout);
        internalCommErrorPsu_separator = (ImageView) findViewById(R.id.internalCommErrorPsu_separator);

        internalCommErrorMppt_layout = (LinearLayout) findViewById(R.id.internalCommErrorMppt_layout);
        internalCommErrorMppt_separator = (ImageView) findViewById(R.id.internalCommErrorMppt_separator);

        // The Bluetooth row fields are bound to the bluetoothCommError ids.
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

        // LED images. The receiver, and the demo path for some of them, set their drawables.
        actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
        actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);

        psuIgbtCloseRequest = (ImageView) findViewById(R.id.psuIgbtCloseRequest_led);
        psuIgbtClosed = (ImageView) findViewById(R.id.psuIgbtClosed_led);

        binaryOutputActive = (ImageView) findViewById(R.id.actual_binary_output_led);

        actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
        actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
        actualWaterDetect = (ImageView) findViewById(R.id.water_detect_led);
        // The pump_off LED is kept in the field named pumpscannerSpeedControl.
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
        // Passes this activity and the button to BaseUtils.enableButton after the click listener
        // is attached.
        BaseUtils.enableButton(this, btnBack);

        // Must be bound before the first broadcast, because every newly lit row calls requestFocus
        // on it.
        dummyText = (EditText) findViewById(R.id.dummytext);

        // An unset role reads as 5, so the values are visible when no role was stored. Example:
        // role 7 hides them.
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
            default:
                linearlayoutActualValues.setVisibility(View.GONE);
                break;
        }

        // Replaces the earlier speed label with a different string and the PSK2_SPEED bracket,
        // matching how the receiver formats the speed value.
        speedLabel.setText(getString(R.string.actual_motor_speed2) + " [" + output.outputString(0.0, Output.ValueType.PSK2_SPEED, false, true) + "]");

        // Forces the irradiation and cooling block, the irradiation LED with its label, and the
        // three PSU rows visible, whatever the layout defines.
        linearLayoutIrrCool.setVisibility(View.VISIBLE);
        irrUnderLimitLabel.setVisibility(View.VISIBLE);
        actualIrrUnderLimit.setVisibility(View.VISIBLE);
        psu1Layout.setVisibility(View.VISIBLE);
        psu2Layout.setVisibility(View.VISIBLE);
        psu3Layout.setVisibility(View.VISIBLE);

        // demo pump: fill in fixed sample values
        int demoPumpFlag = extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0);
        // Only the value 4 fills sample data; any other value, including the default 0, leaves the
        // screen for live data. The profile is dereferenced without a null check, so it must exist
        // for this pump. Later broadcasts overwrite these values whenever the pump number is not
        // 0.
        if (demoPumpFlag == 4) {

            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());

            // Fixed sample readings passed through the same formatter, so they follow the unit
            // preference like live values.
            actualTdh.setText(output.outputString(72.0, Output.ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(33.3, Output.ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(10939.5, Output.ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(585.0, Output.ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(50.0, Output.ValueType.PSK2_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(18.67, Output.ValueType.CURRENT_DC, true, false));

            // Demo pressures use WATER_LEVEL or PRESSURE_PRECISE, unlike the receiver, which uses
            // LENGTH_HEAD or PRESSURE.
            if (deviceSettings.isPressureWLMFlag()) {
                actualPressure.setText(output.outputString(7.2, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure.setText(output.outputString(7.2, Output.ValueType.PRESSURE_PRECISE, true, false));
            }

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

            // Only the LED images are set here; no row visibility or armed flag is changed.
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);

            binaryOutputActive.setImageResource(R.drawable.led_inactive);

            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualWaterDetect.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);

            // The demo TDH label always ends in measured, whatever the pump type or flags are.
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        }
    }

    /**
     * Unregisters both receivers that onCreate registered. Both fields are assigned when the
     * activity is constructed, so the null checks always pass.
     */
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

/**
 * Opens a help dialog for the tapped view. Each case group collects the LED, label, row layout,
 * two inner layouts and help view of one row, so tapping any of them gives the same dialog. The
 * text of the row's label becomes the title; an unknown id gives an empty message with no title.
 */
public void ledOnClickListener(View view)  {
        TextView label = null;
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // A null listener on the OK button just dismisses the dialog.
        adb.setPositiveButton(R.string.button_ok, null);

        //LED Click Listener
        switch (view.getId()){
        // Help for the pump_off row: three bullets, the first of which the timer row reuses.
        case R.id.sw_switch_off_led_layout_1:
        case R.id.pump_off_led_layout_2:
        case R.id.sw_switch_off_led_label:
        case R.id.pump_off_layout:
        case R.id.help_pump_off_led:
        case R.id.pump_off_led:{

        label = findViewById(R.id.sw_switch_off_led_label);

            adb.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n" +
                "• " + getString(R.string.actual_pump_off_2) + "\n" +
                "• " + getString(R.string.actual_pump_off_3));
        }
        break;
        // Help for the permanently-off row. Its middle bullet reuses the third weak grid string.
        case R.id.psu_permanently_off_layout_1:
        case R.id.psu_permanently_off_layout:
        case R.id.psu_permanently_off_layout_2:
        case R.id.help_psu_permanently_off:
        case R.id.psu_permanently_off_led:
        case R.id.psu_permanently_off_led_label:{

        label = findViewById(R.id.psu_permanently_off_led_label);

            adb.setMessage("• " + getString(R.string.actual_perm_off_1) + "\n" +
                "• " + getString(R.string.actual_weak_grid_3) + "\n" +
                "• " + getString(R.string.actual_perm_off_2));
        }
        break;
        // Help for the motor phase disconnected row, a type 7 row.
        case R.id.motor_phase_disconnect_layout_1:
        case R.id.motor_phase_disconnect_layout_2:
        case R.id.motor_phase_disconnect_layout:
        case R.id.help_motor_phase_disconnect:
        case R.id.motor_phase_disconnect_led:
        case R.id.motor_phase_disconnect_led_label:{

        label = findViewById(R.id.motor_phase_disconnect_led_label);

            adb.setMessage("• " + getString(R.string.actual_motor_phase_disconnected_msg_1) + "\n" +
                "• " + getString(R.string.actual_motor_phase_disconnected_msg_2) + "\n" +
                "• " + 	getString(R.string.actual_motor_phase_disconnected_msg_3));
        }
        break;
        // Help for the well dry row, with three bullets of its own strings.
        case R.id.well_dry_led:
        case R.id.well_dry_led_layout_1:
        case R.id.well_dry_led_layout_2:
        case R.id.well_dry_led_label:
        case R.id.well_dry_layout:
        case R.id.help_well_dry_led:
        {
        label = findViewById(R.id.well_dry_led_label);
            adb.setMessage("• " + getString(R.string.actual_well_dry_1) + "\n" +
                "• " +  getString(R.string.actual_well_dry_2) + "\n" +
                "• " +  getString(R.string.actual_well_dry_3));
        }
        break;

        // Help for the water detection row.
        case R.id.water_detect_led_layout_1:
        case R.id.water_detect_led_layout_2:
        case R.id.water_detect_layout:
        case R.id.water_detect_led:
        case R.id.water_detect_led_label:
        case R.id.help_water_detect_led:
        {
        label = findViewById(R.id.water_detect_led_label);
                adb.setMessage("• " + getString(R.string.actual_water_detect_1) + "\n" +
                "• " + getString(R.string.actual_water_detect_2) + "\n" +
                "• " + 	getString(R.string.actual_water_detect_3));
        }
        break;
        // Help for the tank full row. The string resources are named tank_ful.
        case R.id.tank_full_led_layout_1:
        case R.id.tank_full_led_layout_2:
        case R.id.tank_full_layout:
        case R.id.tank_full_led:
        case R.id.tank_full_led_label:
        case R.id.help_tank_full_led:
        {
        label = findViewById(R.id.tank_full_led_label);
                adb.setMessage("• " + getString(R.string.actual_tank_ful_1) + "\n" +
                "• " + getString(R.string.actual_tank_ful_2) + "\n" +
                "• " + getString(R.string.actual_tank_ful_3));
        }
        break;
        // Help for the timer row, with two bullets: the shared pump-off first string and one timer
        // string.
        case R.id.timerControl_led_layout_1:
        case R.id.timerControl_led_layout_2:
        case R.id.timerControl_layout:
        case R.id.timerControl_led:
        case R.id.timerControl_led_label:
        case R.id.help_timerControl_led:
        {
        label = findViewById(R.id.timerControl_led_label);
                adb.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n" +
                "• " + getString(R.string.actual_time_control_1));
        }
        break;
        // Help for the constant value stop row. Its third bullet, actual_pressure_3, is shared
        // with the pressure and amount control dialogs.
        case R.id.constantValueStop_led_label:
        case R.id.constantValueStop_led_layout_1:
        case R.id.constantValueStop_layout:
        case R.id.constantValueStop_led:
        case R.id.constantValueStop_led_layout_2:
        case R.id.help_constantValueStop_led:
        {
        label = findViewById(R.id.constantValueStop_led_label);

        adb.setMessage("• " + getString(R.string.actual_constant_value_1) + "\n" +
                "• " + getString(R.string.actual_constant_value_2) + "\n" +
                "• " + getString(R.string.actual_pressure_3));
        }
        break;
    // Help for the binary output row. The row itself is visible only while the output is active.
    case R.id.actual_binary_output_layout:
    case R.id.binary_output_led_label:
    case R.id.binary_output_led_layout_1:
    case R.id.help_binary_output_led:
    case R.id.binary_output_led_layout_2:
    case R.id.actual_binary_output_led:{

        label = findViewById(R.id.binary_output_led_label);

        adb.setMessage("• " + getString(R.string.actual_binary_output_led_1) + "\n" +
                "• " + 	getString(R.string.actual_binary_output_led_2) + "\n" +
                "• " + 	getString(R.string.actual_binary_output_led_3));
    }
    break;
    // Help for the amount control row, ending with the shared actual_pressure_3 bullet.
    case R.id.amountControl_led_layout_1:
    case R.id.amountControl_layout:
    case R.id.amountControl_led_layout_2:
    case R.id.amountControl_led_label:
    case R.id.help_amountControl_led:
    case R.id.amountControl_led:{

        label = findViewById(R.id.amountControl_led_label);

        adb.setMessage("• " + getString(R.string.actual_amount_control_1) + "\n" +
                "• " + getString(R.string.actual_amount_control_2) + "\n" +
                "• " + getString(R.string.actual_pressure_3));
    }
    break;
    // Help for input 1 out of range. The first bullet is specific to input 1, and the last three
    // are shared with input 2.
    case R.id.analogInput1outRange_layout_1:
    case R.id.analogInput1outRange_layout_2:
    case R.id.analogInput1outRange_led:
    case R.id.analogInput1outRange_layout:
    case R.id.help_analogInput1outRange:
    case R.id.analogInput1outRange_led_label:{

        label = findViewById(R.id.analogInput1outRange_led_label);

        adb.setMessage("• " + getString(R.string.actual_analog_input_6) + "\n" +
                "• " + getString(R.string.actual_analog_input_2) + "\n" +
                "• " + getString(R.string.actual_analog_input_3) + "\n" +
                "• " + getString(R.string.actual_analog_input_4));
    }
    break;
    // Both hint rows show the same single unbulleted string.
    case R.id.analogInput1outRangeHint_layout_1:
    case R.id.analogInput1outRangeHint_layout:
    case R.id.analogInput1outRangeHint_layout_2:
    case R.id.analogInput1outRangeHint_led_label:
    case R.id.help_analogInput1outRangeHint:
    case R.id.analogInput1outRangeHint_led:{

        label = findViewById(R.id.analogInput1outRangeHint_led_label);
        adb.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
    }
    break;
    // Help for input 2 out of range. It differs from input 1 only in its first bullet.
    case R.id.analogInput2outRange_layout:
    case R.id.analogInput2outRange_led_label:
    case R.id.help_analogInput2outRange:
    case R.id.analogInput2outRange_layout_1:
    case R.id.analogInput2outRange_led:
    case R.id.analogInput2outRange_layout_2:{

        label = findViewById(R.id.analogInput2outRange_led_label);
        adb.setMessage("• " + getString(R.string.actual_analog_input_7) + "\n" +
                "• " + getString(R.string.actual_analog_input_2) + "\n" +
                "• " + getString(R.string.actual_analog_input_3) + "\n" +
                "• " + getString(R.string.actual_analog_input_4));
    }
    break;
    // Help for the input 2 hint row, the same text as input 1's hint.
    case R.id.analogInput2outRangeHint_layout:
    case R.id.analogInput2outRangeHint_layout_1:
    case R.id.analogInput2outRangeHint_layout_2:
    case R.id.help_analogInput2outRangeHint:
    case R.id.analogInput2outRangeHint_led_label:
    case R.id.analogInput2outRangeHint_led:{

        label = findViewById(R.id.analogInput2outRangeHint_led_label);
        adb.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
    }
    break;
    // Help for the weak grid row. Its third string also appears in the permanently-off dialog.
    case R.id.psuWeakGrid_led_label:
    case R.id.help_psuWeakGrid:
    case R.id.psuWeakGrid_layout:
    case R.id.psuWeakGrid_layout_1:
    case R.id.psuWeakGrid_layout_2:
    case R.id.psuWeakGrid_led:
    {
        label = findViewById(R.id.psuWeakGrid_led_label);
        adb.setMessage("• " +  getString(R.string.actual_weak_grid_1) + "\n" +
        "• " +  getString(R.string.actual_weak_grid_2) + "\n" +
        "• " + 	getString(R.string.actual_weak_grid_3));
    }
    break;

    // Help for the row lit by the charging reading. Its ids mix psu_not_ready and
    // psuChargingFailed names.
    case R.id.psu_not_ready_led_label:
    case R.id.psu_not_ready_layout:
    case R.id.psu_not_ready_layout_1:
    case R.id.psuChargingFailed_layout_2:
    case R.id.psuChargingFailed_led:
    case R.id.help_psuChargingFailed:
    {
        label = findViewById(R.id.psu_not_ready_led_label);
        adb.setMessage("• " +  getString(R.string.actual_psu_not_ready_1) + "\n" +
        "• " +  getString(R.string.actual_psu_not_ready_2) + "\n" +
        "• " +  getString(R.string.actual_psu_not_ready_3));
    }
    break;

    // Help for the PSU handling row, with two bullets.
    case R.id.psu_handling_led_label:
    case R.id.help_psuHandling_led:
    case R.id.psuHandling_layout:
    case R.id.psu_handling_led_layout_1:
    case R.id.psuHandling_led_layout_2:
    case R.id.psuHandling_led: {
        label = findViewById(R.id.psu_handling_led_label);
        adb.setMessage("• " +  getString(R.string.actual_psu_handling_1) + "\n" +
        "• " +  getString(R.string.actual_psu_handling_2));
    }
    break;

    // The external and internal PSU temperature sensor dialogs show identical text, and both reuse
    // actual_over_temp_8.
    case R.id.psuExtTempSensor_led_label:
    case R.id.help_psuExtTempSensor:
    case R.id.psuExtTempSensor_layout:
    case R.id.psuExtTempSensor_layout_1:
    case R.id.psuExtTempSensor_layout_2:
    case R.id.psuExtTempSensor_led:{
        label = findViewById(R.id.psuExtTempSensor_led_label);
        adb.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_ext_temp_2));
    }
    break;

    // Same message as the external sensor; only the title label differs.
    case R.id.psuIntTempSensor_led_label:
    case R.id.psuIntTempSensor_layout:
    case R.id.help_psuIntTempSensor:
    case R.id.psuIntTempSensor_layout_1:
    case R.id.psuIntTempSensor_layout_2:
    case R.id.psuIntTempSensor_led:{
        label = findViewById(R.id.psuIntTempSensor_led_label);
        adb.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_ext_temp_2));
    }
    break;

    // Help for the irradiation limit row. The title comes from irr_under_limit_label, and the text
    // equals the PSU sunswitch dialog.
    case R.id.help_irr_under_limit_led:
    case R.id.sun_sensor_layout:
    case R.id.irr_under_limit_label:
    case R.id.irr_under_limit_led_layout_2:
    case R.id.irr_under_limit_led_layout_1:
    case R.id.irr_under_limit_led:{
        label = findViewById(R.id.irr_under_limit_label);
        adb.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_2) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_3));
    }
    break;

    // Same three sun sensor bullets as the irradiation row, titled from the PSU sunswitch label.
    case R.id.help_psu_sunswitch_led:
    case R.id.psu_sunswitch_layout:
    case R.id.psu_sunswitch_led:
    case R.id.psu_sunswitch_led_label:
    case R.id.psu_sunswitch_led_layout_1:
    case R.id.psu_sunswitch_led_layout_2:{
        label = findViewById(R.id.psu_sunswitch_led_label);
        adb.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_2) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_3));
    }
    break;

    // Help for the minimum speed wait row. Some ids use min_speed_timer and others min_speed_wait.
    case R.id.min_speed_timer_led_layout_1:
    case R.id.min_speed_wait_led_layout_2:
    case R.id.min_speed_wait_layout:
    case R.id.help_min_speed_wait_led:
    case R.id.min_speed_timer_led_label:
    case R.id.min_speed_wait_led:{
        label = findViewById(R.id.min_speed_timer_led_label);
        adb.setMessage("• " + getString(R.string.actual_min_speed_1) + "\n" +
        "• " +  getString(R.string.actual_min_speed_2) + "\n" +
        "• " +  getString(R.string.actual_min_speed_3) + "\n" +
        "• " +  getString(R.string.actual_min_speed_4));
    }
    break;

        // Help for the pressure control row, titled from level_switch_led_label.
        case R.id.pressure_control_led_layout_2:
        case R.id.help_pressure_control_led:
        case R.id.level_switch_led_layout_1:
        case R.id.pressure_LED_layout:
        case R.id.level_switch_led_label:
        case R.id.pressure_control_led:{
            label = findViewById(R.id.level_switch_led_label);
            adb.setMessage("• " + getString(R.string.actual_pressure_1) + "\n" +
                    "• " + getString(R.string.actual_pressure_2) + "\n" +
                    "• " +  getString(R.string.actual_pressure_3));
        }
        break;

        // Shows whichever pump text the latest broadcast set, or the on text from onCreate before
        // any broadcast.
        case R.id.pump_on_led_layout_1:
        case R.id.pump_on_led_label:
        case R.id.help_pump_on_led:
        case R.id.pump_on_led_layout:
        case R.id.pump_on_led_layout_2:
        case R.id.pump_on_led:{

            label = findViewById(R.id.pump_on_led_label);
            adb.setMessage(pumpOnTitle);
        }
        break;

        // Shows the system on or off text from the latest broadcast.
        case R.id.system_on_led_layout_1:
        case R.id.system_on_led_layout_2:
        case R.id.system_on_led_layout:
        case R.id.help_system_on_led:
        case R.id.system_on_led_label:
        case R.id.system_on_led:{

            label = findViewById(R.id.system_on_led_label);
            adb.setMessage(systemOnTitle);
        }
        break;
        // Shows the IGBT close request text, which is three bullets when active and one line
        // otherwise.
        case R.id.psuIgbtCloseRequest_led:
        case R.id.actual_psu_active_req_layout:
        case R.id.psu_active_req_led_label:
        case R.id.psu_active_req_led_layout_2:
        case R.id.help_psu_active_req:
        case R.id.psu_active_req_led_layout_1:{

            label = findViewById(R.id.psu_active_req_led_label);

            adb.setMessage(psuIgbtCloseRequestTitle);
        }
        break;
    // Help for MPPT overtemperature. It shares three of its four bullets with the IGBT and general
    // overtemperature dialogs.
    case R.id.mpptOverTemp_layout:
    case R.id.mppt_overtemperature_layout_1:
    case R.id.mpptOverTemp_layout_2:
    case R.id.help_mpptOverTemp_range:
    case R.id.mppt_overtemperature_led_label:
    case R.id.mpptOverTemp_led:{

        label = findViewById(R.id.mppt_overtemperature_led_label);
        adb.setMessage("• " + getString(R.string.actual_over_temp_6) + "\n" +
                "• " + getString(R.string.actual_over_temp_2) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;
    // Help for the MPPT temperature sensor row, with two bullets.
    case R.id.mpptTempSensorError_layout:
    case R.id.mpptTempSensorError_layout_1:
    case R.id.mpptTempSensorError_layout_2:
    case R.id.help_mpptTempSensorError:
    case R.id.mpptTempSensorError_led_label:
    case R.id.mpptTempSensorError_led:{
        label = findViewById(R.id.mpptTempSensorError_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_temp_1) + "\n" +
                "• " + getString(R.string.actual_mppt_temp_2));
    }
    break;
    // Help for the MPPT wrong voltage row, with four bullets.
    case R.id.mpptWrongVoltage_layout:
    case R.id.mpptWrongVoltage_led_layout_1:
    case R.id.mpptWrongVoltage_led_layout_2:
    case R.id.help_mpptWrongVoltage_led:
    case R.id.mpptWrongVoltage_led_label:
    case R.id.mpptWrongVoltage_led:{
        label = findViewById(R.id.mpptWrongVoltage_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_wrong_voltage_1) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_2) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_3) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_4));
    }
    break;
    // Help for MPPT overcurrent, separate from the MPPT overcurrent shutdown dialog.
    case R.id.mpptOverCurrent_layout_1:
    case R.id.mpptOverCurrent_layout:
    case R.id.mpptOverCurrent_layout_2:
    case R.id.help_mpptOverCurrent:
    case R.id.mpptOverCurrent_led_label:
    case R.id.mpptOverCurrent_led:{
        label = findViewById(R.id.mpptOverCurrent_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_overcurrent_1) + "\n" +
                "• " + getString(R.string.actual_mppt_overcurrent_2));
    }
    break;

    // Help for the row lit by ACTUAL_INT_COMM_LED_ERR, with four bullets.
    case R.id.mpptLedCommError_layout_1:
    case R.id.help_mpptLedCommError:
    case R.id.mpptLedCommError_layout_2:
    case R.id.mpptLedCommError_led:
    case R.id.mpptLedCommError_layout:
    case R.id.mpptLedCommError_led_label:{

        label = findViewById(R.id.mpptLedCommError_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_led_comm_error_1) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_2) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_3) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_4));
    }
    break;
    // The MPPT communication error and Bluetooth error dialogs both show the single string
    // actual_comm_err_2.
    case R.id.internalCommErrorMppt_layout_1:
    case R.id.help_internalCommErrorMppt:
    case R.id.internalCommErrorMppt_layout_2:
    case R.id.internalCommErrorMppt_layout:
    case R.id.internalCommErrorMppt_led_label:
    case R.id.internalCommErrorMppt_led:{
        label = findViewById(R.id.internalCommErrorMppt_led_label);
        adb.setMessage(getString(R.string.actual_comm_err_2));
    }
    break;
    // The MPPT and PWM overcurrent shutdown dialogs show the same four bullets, differing only in
    // title.
    case R.id.mppt_overcurrent_shutdown_layout_1:
    case R.id.mppt_overcurrent_shutdown_layout_2:
    case R.id.help_mppt_overcurrent_shutdown:
    case R.id.mppt_overcurrent_shutdown_led_label:
    case R.id.mppt_overcurrent_shutdown_layout:
    case R.id.mppt_overcurrent_shutdown_led:{
        label = findViewById(R.id.mppt_overcurrent_shutdown_led_label);
        adb.setMessage("• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
    }
    break;
    // Same text as the MPPT shutdown dialog, titled from the PWM label.
    case R.id.pwm_overcurrent_shutdown_layout_1:
    case R.id.pwm_overcurrent_shutdown_layout_2:
    case R.id.help_pwm_overcurrent_shutdown:
    case R.id.pwm_overcurrent_shutdown_led_label:
    case R.id.pwm_overcurrent_shutdown_layout:
    case R.id.pwm_overcurrent_shutdown_led:{
        label = findViewById(R.id.pwm_overcurrent_shutdown_led_label);
        adb.setMessage("• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
    }
    break;
    // These lines are joined by a newline plus a space, without bullets.
    case R.id.pwm_comm_fault_led_label:
    case R.id.pwm_comm_fault_layout_1:
    case R.id.help_pwm_comm_fault:
    case R.id.pwm_comm_fault_layout_2:
    case R.id.pwm_comm_fault_layout:
    case R.id.pwm_comm_fault_led:{
        label = findViewById(R.id.pwm_comm_fault_led_label);
        adb.setMessage( getString(R.string.actual_pwm_comm_error_msg_1) + "\n " +
                getString(R.string.actual_pwm_comm_error_msg_2) + "\n " +
                getString(R.string.actual_pwm_comm_error_msg_3));
    }
    break;
    // Help for the PWM board fault row, with two bullets.
    case R.id.pwm_board_fault_layout_1:
    case R.id.pwm_board_fault_layout_2:
    case R.id.pwm_board_fault_layout:
    case R.id.help_pwm_board_fault:
    case R.id.pwm_board_fault_led_label:
    case R.id.pwm_board_fault_led:{
        label = findViewById(R.id.pwm_board_fault_led_label);
        adb.setMessage("• " + getString(R.string.actual_pwm_board_fault_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_board_fault_msg_2));
    }
    break;

    // Help for the DC current sensor row. Its lines are joined with a newline plus a space,
    // without bullets.
    case R.id.dc_current_sensor_error_layout_1:
    case R.id.dc_current_sensor_error_layout_2:
    case R.id.help_dc_current_sensor_error:
    case R.id.dc_current_sensor_error_led_label:
    case R.id.dc_current_sensor_error_layout:
    case R.id.dc_current_sensor_error_led:{
        label = findViewById(R.id.dc_current_sensor_error_led_label);
        adb.setMessage(getString(R.string.actual_dc_current_sensor_error_msg_1) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_2) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_3) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_4));
    }
    break;

    // The first line has no bullet, and the three after it do.
    case R.id.ac_current_sensor_fault_layout_1:
    case R.id.ac_current_sensor_fault_layout_2:
    case R.id.help_ac_current_sensor_fault:
    case R.id.ac_current_sensor_fault_layout:
    case R.id.ac_current_sensor_fault_led:
    case R.id.ac_current_sensor_fault_led_label:{
        label = findViewById(R.id.ac_current_sensor_fault_led_label);
        adb.setMessage(getString(R.string.actual_ac_current_sensor_offest_fault_msg_1) + "\n" +
                "• " + getString(R.string.actual_ac_current_sensor_offest_fault_msg_2) + "\n" +
                "• " + getString(R.string.actual_ac_current_sensor_offest_fault_msg_3) + "\n" +
                "• " +  getString(R.string.actual_ac_current_sensor_offest_fault_msg_4));
    }
    break;

        // Help for the external fan row, with two bullets.
        case R.id.ext_fan_error_led_label:
        case R.id.ext_fan_error_layout_2:
        case R.id.ext_fan_error_layout_1:
        case R.id.help_ext_fan_error:
        case R.id.ext_fan_error_led:
        case R.id.ext_fan_error_layout:{
            label = findViewById(R.id.ext_fan_error_led_label);
            adb.setMessage("• " + getString(R.string.actual_ext_fan_error_msg_1) + "\n" +
                    "• " + getString(R.string.actual_ext_fan_error_msg_2));
        }
        break;
    // Help for IGBT overcurrent. The second bullet reuses the actual_short_cable_2 string.
    case R.id.igbtOverCurrent_layout_1:
    case R.id.igbtOverCurrent_layout:
    case R.id.help_igbtOverCurrent:
    case R.id.igbtOverCurrent_layout_2:
    case R.id.igbtOverCurrent_led_label:
    case R.id.igbtOverCurrent_led:{
        label = findViewById(R.id.igbtOverCurrent_led_label);
        adb.setMessage("• " + getString(R.string.actual_igbt_overcurrent_1) + "\n" +
                "• " + getString(R.string.actual_short_cable_2) + "\n" +
                "• " + getString(R.string.actual_igbt_overcurrent_2) + "\n" +
                "• " + getString(R.string.actual_igbt_overcurrent_3));
    }
    break;
    // The IGBT overtemperature and general overtemperature dialogs show identical text.
    case R.id.igbtOvertemp_layout:
    case R.id.igbtOvertemp_layout_1:
    case R.id.igbtOvertemp_layout_2:
    case R.id.help_igbtOvertemp_range:
    case R.id.igbtOvertemp_led_label:
    case R.id.igbtOvertemp_led:{
        label = findViewById(R.id.igbtOvertemp_led_label);
        adb.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_2) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;
    // Help for the power stage error row. Its four lines are joined with a newline plus a space.
    case R.id.power_stage_error_layout_1:
    case R.id.power_stage_error_layout_2:
    case R.id.help_power_stage_error:
    case R.id.power_stage_error_led_label:
    case R.id.power_stage_error_layout:
    case R.id.power_stage_error_led:{
        label = findViewById(R.id.power_stage_error_led_label);
        adb.setMessage(getString(R.string.actual_power_stage_error_msg_1) + "\n " +
                getString(R.string.actual_power_stage_error_msg_2) + "\n " +
                getString(R.string.actual_power_stage_error_msg_3) + "\n " +
                getString(R.string.actual_power_stage_error_msg_4));
    }
    break;

    // Help for the internal fan row, with three bullets.
    case R.id.int_fan_error_layout:
    case R.id.help_int_fan_error:
    case R.id.int_fan_error_layout_1:
    case R.id.int_fan_error_layout_2:
    case R.id.int_fan_error_led_label:
    case R.id.int_fan_error_led:{
        label = findViewById(R.id.int_fan_error_led_label);
        adb.setMessage("• " + getString(R.string.actual_int_fan_error_msg_1) + "\n" +
                "• " + getString(R.string.actual_int_fan_error_msg_2) + "\n" +
                "• " +  getString(R.string.actual_int_fan_error_msg_3));
    }
    break;
// Help for the internal power supply fault row, a single string without bullets.
case R.id.internal_power_supply_fault_layout_1:
    case R.id.internal_power_supply_fault_layout:
    case R.id.help_internal_power_supply_fault:
    case R.id.internal_power_supply_fault_layout_2:
    case R.id.internal_power_supply_fault_led_label:
    case R.id.internal_power_supply_fault_led: {
        label = findViewById(R.id.internal_power_supply_fault_led_label);
        adb.setMessage(getString(R.string.actual_internal_power_supply_fault_msg));
    }
    break;
// Same four bullets as the IGBT overtemperature dialog, titled from the general overtemperature
// label.
case R.id.overtemperature_layout_1:
    case R.id.overtemperature_layout:
    case R.id.help_overtemperature:
    case R.id.overtemperature_layout_2:
    case R.id.overtemperature_led_label:
    case R.id.overtemperature_led:{
        label = findViewById(R.id.overtemperature_led_label);
       adb.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n" +
               "• " + getString(R.string.actual_over_temp_2) + "\n" +
               "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
               "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;

    // Help for the PSU communication error row, with three bullets.
    case R.id.internalCommErrorPsu_layout_1:
    case R.id.internalCommErrorPsu_layout:
    case R.id.help_internalCommErrorPsu:
    case R.id.internalCommErrorPsu_layout_2:
    case R.id.internalCommErrorPsu_led_label:
    case R.id.internalCommErrorPsu_led:{
        label = findViewById(R.id.internalCommErrorPsu_led_label);
       adb.setMessage("• "+ getString(R.string.actual_comm_err_psu_1) + "\n" +
               "• " + getString(R.string.actual_comm_err_psu_2) + "\n" +
               "• " + getString(R.string.actual_comm_err_psu_3));
    }
    break;

        // Same single string as the MPPT communication dialog, titled from the Bluetooth label.
        case R.id.bluetoothCommError_layout_1:
        case R.id.bluetoothCommError_layout_2:
        case R.id.help_bluetoothCommError:
        case R.id.bluetoothCommError_layout:
        case R.id.bluetoothCommError_led_label:
        case R.id.bluetoothCommError_led:{
            label = findViewById(R.id.bluetoothCommError_led_label);
            adb.setMessage(getString(R.string.actual_comm_err_2));
        }

        break;

    // Help for the phase missing row, a single string.
    case R.id.psuPhaseMissing_led_label:
    case R.id.help_psuPhaseMissing:
    case R.id.psuPhaseMissing_layout:
    case R.id.psuPhaseMissing_layout_1:
    case R.id.psuPhaseMissing_layout_2:case R.id.psuPhaseMissing_led:{
        label = findViewById(R.id.psuPhaseMissing_led_label);
        adb.setMessage(getString(R.string.actual_psu_phase_missing_1));
    }
        break;

    // Help for PSU overtemperature. It has five bullets, sharing over_temp_5 and over_temp_8 with
    // other dialogs.
    case R.id.psuOverTempShutDown_layout:
    case R.id.help_psuOverTempShutDown:
    case R.id.psuOverTempShutDown_layout_1:
    case R.id.psuOverTempShutDown_layout_2:
    case R.id.psuOverTempShutDown_led_label:
    case R.id.psuOverTempShutDown_led:{
        label = findViewById(R.id.psuOverTempShutDown_led_label);
        adb.setMessage("• " + getString(R.string.actual_over_temp_7) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_over_temp_9) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_10));
    }
    break;

    // Shows the IGBT closed text from the latest broadcast, or the active text set in onCreate.
    case R.id.help_psu_active_led:
    case R.id.psuIgbtClosed_led:
    case R.id.psu_active_led_label:
    case R.id.psu_active_led_layout:
    case R.id.psu_active_led_layout_1:
    case R.id.psu_active_led_layout_2:{
        label = findViewById(R.id.psu_active_led_label);
        adb.setMessage(psuIgbtClosedTitle);
    }
    break;

        // Help for the voltage mismatch row, a type 7 row.
        case R.id.voltage_mismatch_layout_1:
        case R.id.voltage_mismatch_layout_2:
        case R.id.help_voltage_mismatch:
        case R.id.voltage_mismatch_layout:
        case R.id.voltage_mismatch_led_label:
        case R.id.voltage_mismatch_led:{
            label = findViewById(R.id.voltage_mismatch_led_label);
            adb.setMessage("• " + getString(R.string.actual_voltage_measurement_mismatch_msg_1) + "\n" +
                    "• " + getString(R.string.actual_voltage_measurement_mismatch_msg_2) + "\n" +
                    "• " + getString(R.string.actual_voltage_measurement_mismatch_msg_3));
        }
        break;
    // Unmatched ids give an empty message and no title, but the dialog is still shown.
    default: {
        adb.setMessage("");
        label = null;

    }
            }
        // Any exception while reading the label text is logged, and the dialog then shows without
        // a title.
        if (label != null) {
                try {
                        adb.setTitle(label.getText().toString());
                    }catch (Exception p)
                        {
                        Log.e(TAG, "Exception: " + p.getMessage(), p);
                     }
            }
    // Every tap shows a dialog, including for unmatched ids.
    adb.show();
}
}
