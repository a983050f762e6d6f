/*
 * Shows live readings and status indicators of a connected pump controller and keeps them current
 * from broadcasts. onCreate builds labels that carry units from DeviceSettings and the user's unit
 * preference, and registers two receivers. When the launch extras hold 3 under PUMP_IS_DEMO_PUMP,
 * onCreate also fills the screen with fixed literal readings. actualDataReceiver rewrites values,
 * LED images and row visibility on each ACTUAL_DATA broadcast, and connectStateReceiver closes the
 * screen when ONLINE_STATUS reports offline or cannot be read. ledOnClickListener opens an
 * explanatory dialog titled from the current label text, and onDestroy unregisters both receivers.
 */
package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Holds no model of its own: DeviceSettings supplies configuration and Output formats every
 * number. The state kept here is view references, one focus flag per indicator and the two dialog
 * titles. Views are looked up once in onCreate and reused by the receiver and by
 * ledOnClickListener. Any id renamed in R.layout.actual_ps2 must therefore be renamed in both the
 * lookups and the click switch.
 */
public class ActualPS2 extends AppCompatActivity {

    /**
     * Tag used for Log output and for the create event passed to BaseUtils.logMintEventOnCreate.
     */
    private static final String TAG = "ActualPS2";

    /**
     * EditText that the receiver asks to take focus when an indicator row changes from hidden to
     * shown; the flags below limit that to once per change.
     */
    private EditText dummyText;

    /**
     * Edge flags, one per indicator row; true means the row was hidden on the last update. When a
     * row's condition turns on while its flag is true, the receiver clears the flag and calls
     * dummyText.requestFocus(). Later broadcasts leave focus alone while the condition stays on,
     * and the flag returns to true when it clears. Example: three broadcasts reporting well dry as
     * 1, 1, 0 request focus only on the first and re-arm on the third. Every flag starts true, so
     * a condition already active on the first broadcast also requests focus.
     */
    private boolean wellDryFlag = true;
    private boolean tankfullFlag = true;
    private boolean waterDetectFlag = true;
    private boolean overloadFlag = true;
    private boolean highVoltageFlag = true;
    private boolean pumpOffFlag = true;
    private boolean sunSensorFlag = true;
    private boolean pressureFlag = true;
    private boolean constantValueFlag = true;
    private boolean amountFlag = true;
    private boolean batteryModeFlag = true;
    private boolean timerFlag = true;
    private boolean minSpeedFlag = true;
    private boolean analogInput1outRangeFlag = true;
    private boolean analogInput2outRangeFlag = true;
    private boolean analogInput1outRangeHintFlag = true;
    private boolean analogInput2outRangeHintFlag = true;
    private boolean overtemperatureFlag = true;
    private boolean irrOutRangeFlag = true;
    private boolean bluetoothCommFlag = true;
    private boolean internalCommErrorMpptFlag = true;
    private boolean commutationLostFlag = true;
    private boolean shortCircuitMotorCableFlag = true;
    private boolean mpptLedCommFlag = true;

    /**
     * Row containers and their separator lines, paired per indicator. The receiver always sets
     * both members of a pair to VISIBLE or GONE together, so a hidden row leaves no separator
     * behind. Changing only one of them would leave a line between unrelated rows.
     */
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    private LinearLayout well_dry_layout;
    private ImageView well_dry_separator;
    private LinearLayout tank_full_layout;
    private ImageView tank_full_separator;
    private LinearLayout water_detect_layout;
    private ImageView water_detect_separator;
    private LinearLayout overload_layout;
    private ImageView overload_separator;
    private LinearLayout highVoltage_layout;
    private ImageView highVoltage_separator;
    private LinearLayout pump_off_layout;
    private ImageView pump_off_separator;
    private LinearLayout sun_sensor_layout;
    private ImageView sun_sensor_separator;
    private LinearLayout pressure_LED_layout;
    private ImageView pressure_LED_separator;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;
    private LinearLayout amountControl_layout;
    private ImageView amountControl_separator;
    private LinearLayout battery_mode_layout;
    private ImageView battery_mode_separator;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;
    private LinearLayout analogInput1outRange_layout;
    private ImageView analogInput1outRange_separator;
    private LinearLayout analogInput2outRange_layout;
    private ImageView analogInput2outRange_separator;
    private LinearLayout analogInput1outRangeHint_layout;
    private ImageView analogInput1outRangeHint_separator;
    private LinearLayout analogInput2outRangeHint_layout;
    private ImageView analogInput2outRangeHint_separator;
    private LinearLayout overtemperature_layout;
    private ImageView overtemperature_separator;
    private LinearLayout irr_out_range_layout;
    private ImageView irr_out_range_separator;
    private LinearLayout bluetoothCommError_layout;
    private ImageView bluetoothCommError_separator;
    private LinearLayout internalCommErrorMppt_layout;
    private ImageView internalCommErrorMppt_separator;
    private LinearLayout commutation_lost_layout;
    private ImageView commutation_lost_separator;
    private LinearLayout short_circuit_motorcable_layout;
    private ImageView short_circuit_motorcable_separator;
    private LinearLayout mpptLedCommError_layout;
    private ImageView mpptLedCommError_separator;

    /**
     * LED images whose drawable the receiver swaps between an active image and led_inactive.
     * System on, pump on and binary output use led_green when active, and every fault or hint row
     * uses led_red.
     */
    private ImageView actualSystemOn;
    private ImageView actualPumpOn;
    private ImageView binaryOutputActive;
    private ImageView actualWellDry;
    private ImageView actualTankFull;
    private ImageView actualWaterDetect;
    private ImageView actualOverload;
    private ImageView highVoltage;
    private ImageView pumpscannerSpeedControl;
    private ImageView actualIrrUnderLimit;
    private ImageView pressureControl;
    private ImageView constantValueStop;
    private ImageView amountControl;
    private ImageView battery_mode_led;
    private ImageView timerControl;
    private ImageView min_speed_wait_led;
    private ImageView analogInput1outRange;
    private ImageView analogInput2outRange;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRangeHint;
    private ImageView actualOverTemperature;
    private ImageView irr_out_range_led;
    private ImageView bluetoothCommError;
    private ImageView internalCommErrorMppt;
    private ImageView commutation_lost_led;
    private ImageView short_circuit_motorcable_led;
    private ImageView mpptLedCommError;

    /**
     * Value fields filled through Output.outputString, plus the labels whose bracketed unit part
     * is rebuilt when sensor roles change. The differential row and its line are shown only for
     * the two sensor combinations handled in onCreate.
     */
    private TextView actualFlow;
    private TextView actualSpeed;
    private TextView actualMotorCurrent;
    private TextView actualPressure;
    private TextView actualPressureLabel;
    private TextView actualPressure2;
    private TextView actualPressureLabel2;
    private LinearLayout differential_sensor_layout;
    private ImageView line_differential_sensor;
    private TextView actualDiffPressureLabel;
    private TextView actualDiffPressure;
    private TextView actualPcbTemperature;
    private TextView actualVoltage;
    private TextView actualPower;
    private TextView actualInputCurrent;
    private TextView actualCableLoss;
    private TextView actualTdh;
    private TextView actualTdhLabel;
    private TextView actualIrradiation;
    private TextView titleAddTextView;
    private LinearLayout pump_off_reason_title;
    private ImageView pump_off_title_separator;
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;
    /**
     * Dialog messages for the system and pump LEDs. onCreate sets them to the "on" strings, and
     * each broadcast swaps them to the "on" or "off" string. ledOnClickListener therefore shows
     * the state from the most recent data rather than from creation.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";

    /**
     * Settings object from DeviceSettings.getInstance(). It is queried again on every broadcast
     * rather than read into local copies, so the receiver uses whatever values it holds at that
     * moment.
     */
    private DeviceSettings deviceSettings;

    /**
     * Formatter built once in onCreate from the US-units preference. A change of that preference
     * takes effect only when the screen is created again.
     */
    private Output output;
    /**
     * Profile for the configured pump number, replaced on each broadcast. It may be null when no
     * profile matches; the subtitle is then blanked and the TDH label is not recomputed from the
     * pump type.
     */
    private PumpDatabase pumpDatabase;

    /**
     * Builds the screen once. It reads settings and the unit preference, registers receivers,
     * writes the subtitle and labels, looks up every view the receiver uses, applies role
     * visibility and optionally fills fixed readings. Labels reflect the DeviceSettings flags at
     * this moment. The receiver rewrites only the pressure and TDH labels on each broadcast, so
     * for example a flow-meter change alters the flow label only after the screen is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The create event is logged before the layout is inflated, so it is recorded even if a
        // later step in onCreate throws.
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.actual_ps2);

        // Launch extras, consulted only at the end of onCreate to decide whether the fixed
        // readings are shown.
        Bundle bundle = getIntent().getExtras();

        deviceSettings = DeviceSettings.getInstance();
        final SharedPreferencesHelper preferences = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output uses US units only when the stored preference is true; an unset preference reads
        // as false, so metric formatting is the default.
        output = new Output(preferences.getBoolean(Global.SETTINGS_USE_US_UNITS, false), false);

        // Receivers registered with registerReceiver(receiver, filter) get onReceive on the main
        // thread, so no broadcast is handled until onCreate returns and every view field is
        // assigned. onDestroy unregisters exactly these two receivers. The pairing must stay
        // balanced, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, intentFilter);

        IntentFilter greenDataIntentFilter = new IntentFilter();
        greenDataIntentFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, greenDataIntentFilter);

        // The title shows the pump name. The subtitle joins controller, type and pump from the
        // profile; for example, controller X, type HR and pump 5 give "X HR-5".
        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        titleAddTextView = (TextView) findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());
        // The lookup may return null when no profile matches the pump number, which the following
        // branch handles by leaving the subtitle empty.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        if (pumpDatabase != null) {
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTextView.setText("");
        }

        // Container of all value rows; its visibility is decided later by the stored user role.
        LinearLayout role_act_values_view = (LinearLayout) findViewById(R.id.role_act_values_view);
        actualVoltage = (TextView) findViewById(R.id.voltage_value);
        actualPower = (TextView) findViewById(R.id.power_value);
        actualTdh = (TextView) findViewById(R.id.tdh_value);
        actualMotorCurrent = (TextView) findViewById(R.id.motorcurrent_value);
        actualInputCurrent = (TextView) findViewById(R.id.inputcurrent_value);
        actualSpeed = (TextView) findViewById(R.id.speed_value);
        actualFlow = (TextView) findViewById(R.id.flow_value);
        actualPressure = (TextView) findViewById(R.id.pressure_value);
        actualPressure2 = (TextView) findViewById(R.id.pressure_value2);
        actualDiffPressure = (TextView) findViewById(R.id.diff_pressure_value);
        actualCableLoss = (TextView) findViewById(R.id.cableloss_value);
        actualPcbTemperature = (TextView) findViewById(R.id.pcb_temperature_value);
        actualIrradiation = (TextView) findViewById(R.id.act_irradiation_value);
        TextView actualPowerLabel = (TextView) findViewById(R.id.power_label);
        TextView actualFlowLabel = (TextView) findViewById(R.id.flow_label);
        TextView actualVoltageLabel = (TextView) findViewById(R.id.voltage_label);
        TextView actualSpeedLabel = (TextView) findViewById(R.id.speed_label);
        TextView actualInputCurrentLabel = (TextView) findViewById(R.id.inputcurrent_label);
        TextView actualPcbTemperatureLabel = (TextView) findViewById(R.id.pcb_temperature_label);
        TextView actualMotorCurrentLabel = (TextView) findViewById(R.id.motorcurrent_label);
        actualPressureLabel = (TextView) findViewById(R.id.pressure_label);
        actualPressureLabel2 = (TextView) findViewById(R.id.pressure_label2);
        actualDiffPressureLabel = (TextView) findViewById(R.id.diff_pressure_label);

        // Each pressure input's label depends on its WLM flag. When set, the input reads as a
        // level with the LENGTH_HEAD unit; when clear, it reads as a sensor with the
        // PRESSURE_PRECISE unit. The " 1" and " 2" suffixes tell the inputs apart. outputString
        // with value 0 and flags false, true is used throughout this class only to produce the
        // bracketed text.
        if (deviceSettings.isPressureWLMFlag()) {
            actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        }
        if (deviceSettings.isPressureWLMFlag2()) {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        }

        // The differential row appears only when both inputs are sensors and their WLM flags
        // agree. Both clear gives a pressure result, and both set gives a level result. A mixed
        // combination or a missing second sensor hides the row and its line. In those cases the
        // receiver never writes the differential value either.
        differential_sensor_layout = (LinearLayout) findViewById(R.id.linear_layout_differential_sensor);
        line_differential_sensor = (ImageView) findViewById(R.id.line_differential_sensor);
        if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
            differential_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_pressure_calc) + " [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
        } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
            differential_sensor_layout.setVisibility(View.VISIBLE);
            line_differential_sensor.setVisibility(View.VISIBLE);
            actualDiffPressureLabel.setText(getString(R.string.actual_level_calc) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
        } else {
            differential_sensor_layout.setVisibility(View.GONE);
            line_differential_sensor.setVisibility(View.GONE);
        }

        TextView actualCableLossLabel = (TextView) findViewById(R.id.cableloss_label);
        actualTdhLabel = (TextView) findViewById(R.id.tdh_label);
        TextView actualIrradiationLabel = (TextView) findViewById(R.id.act_irradiation_label);

        // Each fixed label is the localized name followed by the Output unit text in brackets. The
        // flow label also states whether the rate is measured (flow meter flag set) or calculated.
        actualPowerLabel.setText(getString(R.string.actual_input_power) + " [" + output.outputString(0, Output.ValueType.POWER, false, true) + "]");
        if (deviceSettings.isFlowMeterFlag()) {
            actualFlowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        } else {
            actualFlowLabel.setText(getString(R.string.actual_flow_rate) + " [" + output.outputString(0, Output.ValueType.FLOW_RATE, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }
        actualVoltageLabel.setText(getString(R.string.actual_input_voltage) + " [" + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true) + "]");
        actualSpeedLabel.setText(getString(R.string.actual_motor_speed) + " [" + output.outputString(0, Output.ValueType.ROTATIONAL_SPEED, false, true) + "]");
        actualInputCurrentLabel.setText(getString(R.string.actual_input_current) + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        actualPcbTemperatureLabel.setText(getString(R.string.actual_controller_temp) + " [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]");
        actualMotorCurrentLabel.setText(getString(R.string.actual_motor_current) + " [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]");
        actualCableLossLabel.setText(getString(R.string.actual_cable_loss) + " [" + output.outputString(0, Output.ValueType.PERCENTAGE, false, true) + "]");
        // The TDH label is decided in three steps, each later step overwriting the earlier one. A
        // pump type of HR, AHR, AHRE, HRE, SHRE or BOOST gives "calculated" and any other type
        // gives "fixed". A flow meter then forces "calculated", and a TDH override on either
        // pressure input forces "measured". Example: a type outside the list with a flow meter and
        // no override ends as "calculated". With no profile and neither flag, the label keeps its
        // layout text. The receiver repeats these steps, so both copies must change together.
        if (pumpDatabase != null) {
            if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
            } else {
                actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
            }
        }
        if (deviceSettings.isFlowMeterFlag()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
        }
        if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
        }
        actualIrradiationLabel.setText(getString(R.string.actual_irradiation) + " [" + output.outputString(0, Output.ValueType.WATTPERSQM, false, true) + "]");

        // titles for title separators
        pump_off_reason_title = (LinearLayout) findViewById(R.id.pump_off_title);
        // Section headers that the receiver shows only while at least one row beneath them is
        // visible, decided after every row in the section is checked.
        pump_off_title_separator = (ImageView) findViewById(R.id.pump_off_title_separator);
        advanced_info_title = (LinearLayout) findViewById(R.id.advanced_title);
        advanced_info_title_separator = (ImageView) findViewById(R.id.advanced_title_separator);

        // Starting with the "on" titles gives a dialog opened before the first broadcast some
        // text.
        systemOnTitle = getString(R.string.actual_system_on_title);
        pumpOnTitle = getString(R.string.actual_pump_on_title);

        // Rows and separators keep their layout visibility until the first broadcast sets each one
        // explicitly.
        actual_binary_output_layout = (LinearLayout) findViewById(R.id.actual_binary_output_layout);
        actual_binary_output_separator = (ImageView) findViewById(R.id.actual_binary_output_separator);
        well_dry_layout = (LinearLayout) findViewById(R.id.well_dry_layout);
        well_dry_separator = (ImageView) findViewById(R.id.well_dry_separator);
        tank_full_layout = (LinearLayout) findViewById(R.id.tank_full_layout);
        tank_full_separator = (ImageView) findViewById(R.id.tank_full_separator);
        water_detect_layout = (LinearLayout) findViewById(R.id.water_detect_layout);
        water_detect_separator = (ImageView) findViewById(R.id.water_detect_separator);
        overload_layout = (LinearLayout) findViewById(R.id.overload_layout);
        overload_separator = (ImageView) findViewById(R.id.overload_separator);
        highVoltage_layout = (LinearLayout) findViewById(R.id.high_voltage_layout);
        highVoltage_separator = (ImageView) findViewById(R.id.high_voltage_separator);
        pump_off_layout = (LinearLayout) findViewById(R.id.pump_off_layout);
        pump_off_separator = (ImageView) findViewById(R.id.pump_off_separator);
        sun_sensor_layout = (LinearLayout) findViewById(R.id.sun_sensor_layout);
        sun_sensor_separator = (ImageView) findViewById(R.id.sun_sensor_separator);
        pressure_LED_layout = (LinearLayout) findViewById(R.id.pressure_LED_layout);
        pressure_LED_separator = (ImageView) findViewById(R.id.pressure_LED_separator);
        constantValueStop_layout = (LinearLayout) findViewById(R.id.constantValueStop_layout);
        constantValueStop_separator = (ImageView) findViewById(R.id.constantValueStop_separator);
        amountControl_layout = (LinearLayout) findViewById(R.id.amountControl_layout);
        amountControl_separator = (ImageView) findViewById(R.id.amountControl_separator);
        battery_mode_layout = (LinearLayout) findViewById(R.id.battery_mode_layout);
        battery_mode_separator = (ImageView) findViewById(R.id.battery_mode_separator);
        timerControl_layout = (LinearLayout) findViewById(R.id.timerControl_layout);
        timerControl_separator = (ImageView) findViewById(R.id.timerControl_separator);
        min_speed_wait_layout = (LinearLayout) findViewById(R.id.min_speed_wait_layout);
        min_speed_wait_separator = (ImageView) findViewById(R.id.min_speed_wait_separator);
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
        irr_out_range_layout = (LinearLayout) findViewById(R.id.irr_out_range_layout);
        irr_out_range_separator = (ImageView) findViewById(R.id.irr_out_range_separator);
        bluetoothCommError_layout = (LinearLayout) findViewById(R.id.bluetoothCommError_layout);
        bluetoothCommError_separator = (ImageView) findViewById(R.id.bluetoothCommError_separator);
        internalCommErrorMppt_layout = (LinearLayout) findViewById(R.id.internalCommErrorMppt_layout);
        internalCommErrorMppt_separator = (ImageView) findViewById(R.id.internalCommErrorMppt_separator);
        commutation_lost_layout = (LinearLayout) findViewById(R.id.commutation_lost_layout);
        commutation_lost_separator = (ImageView) findViewById(R.id.commutation_lost_separator);
        short_circuit_motorcable_layout = (LinearLayout) findViewById(R.id.short_circuit_motorcable_layout);
        short_circuit_motorcable_separator = (ImageView) findViewById(R.id.short_circuit_motorcable_separator);
        mpptLedCommError_layout = (LinearLayout) findViewById(R.id.mpptLedCommError_layout);
        mpptLedCommError_separator = (ImageView) findViewById(R.id.mpptLedCommError_separator);

        // LED lookups. pumpscannerSpeedControl belongs to the pump_off row and actualIrrUnderLimit
        // to the sun_sensor row; these pairings decide which broadcast key drives which row.
        actualSystemOn = (ImageView) findViewById(R.id.system_on_led);
        actualPumpOn = (ImageView) findViewById(R.id.pump_on_led);
        binaryOutputActive = (ImageView) findViewById(R.id.actual_binary_output_led);
        actualWellDry = (ImageView) findViewById(R.id.well_dry_led);
        actualTankFull = (ImageView) findViewById(R.id.tank_full_led);
        actualWaterDetect = (ImageView) findViewById(R.id.water_detect_led);
        actualOverload = (ImageView) findViewById(R.id.overload_led);
        highVoltage = (ImageView) findViewById(R.id.high_voltage_led);
        pumpscannerSpeedControl = (ImageView) findViewById(R.id.pump_off_led);
        actualIrrUnderLimit = (ImageView) findViewById(R.id.irr_under_limit_led);
        pressureControl = (ImageView) findViewById(R.id.pressure_control_led);
        constantValueStop = (ImageView) findViewById(R.id.constantValueStop_led);
        amountControl = (ImageView) findViewById(R.id.amountControl_led);
        battery_mode_led = (ImageView) findViewById(R.id.battery_mode_led);
        timerControl = (ImageView) findViewById(R.id.timerControl_led);
        min_speed_wait_led = (ImageView) findViewById(R.id.min_speed_wait_led);
        analogInput1outRange = (ImageView) findViewById(R.id.analogInput1outRange_led);
        analogInput2outRange = (ImageView) findViewById(R.id.analogInput2outRange_led);
        analogInput1outRangeHint = (ImageView) findViewById(R.id.analogInput1outRangeHint_led);
        analogInput2outRangeHint = (ImageView) findViewById(R.id.analogInput2outRangeHint_led);
        actualOverTemperature = (ImageView) findViewById(R.id.overtemperature_led);
        irr_out_range_led = (ImageView) findViewById(R.id.irr_out_range_led);
        bluetoothCommError = (ImageView) findViewById(R.id.bluetoothCommError_led);
        internalCommErrorMppt = (ImageView) findViewById(R.id.internalCommErrorMppt_led);
        commutation_lost_led = (ImageView) findViewById(R.id.commutation_lost_led);
        TextView commutation_lost_label = (TextView) findViewById(R.id.commutation_lost_label);  // software above 1.38 labels this LED as low power
        // The version string is parsed as a double and compared numerically. For example, "1.40"
        // parses to 1.4, which is above 1.38, so the label changes, while "1.38" leaves it as laid
        // out. A null version makes Double.parseDouble throw NullPointerException, which is logged
        // here and leaves the label unchanged.
        double swVersion;
        try {
            swVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
            if (swVersion > 1.38) {
                commutation_lost_label.setText(getString(R.string.actual_low_power));
            }
        } catch (NullPointerException npe) {
            Log.e(TAG, "Exception: " + npe.getMessage(), npe);
        }
        short_circuit_motorcable_led = (ImageView) findViewById(R.id.short_circuit_motorcable_led);
        mpptLedCommError = (ImageView) findViewById(R.id.mpptLedCommError_led);

        // The back button only finishes the activity; BaseUtils.enableButton is applied after the
        // listener is attached.
        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, backButton);

        // Target of the focus requests the receiver makes when a row first becomes visible.
        dummyText = (EditText) findViewById(R.id.dummytext);

        // Stored roles 1 to 6 all show the value rows, and any other number hides them. An unset
        // role defaults to 5, so the rows are shown.
        switch (preferences.getInt(Global.USER_ROLE, 5)) {
            case 1:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            case 2:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            case 3:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            case 4:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            case 5:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            case 6:
                role_act_values_view.setVisibility(View.VISIBLE);
                break;
            default:
                role_act_values_view.setVisibility(View.GONE);
                break;
        }

        // When the launch extras hold 3 under PUMP_IS_DEMO_PUMP, the screen is filled with literal
        // readings without waiting for a broadcast. Any other value, or a missing key (read as 0),
        // skips this block. The values pass through the same Output types as live data, so unit
        // conversion applies to them too, for example 60 as LENGTH_HEAD or 2.4 as FLOW_RATE. A
        // later ACTUAL_DATA broadcast with a nonzero pump number overwrites everything written
        // here.
        if (bundle.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
            pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
            actualTdh.setText(output.outputString(60, Output.ValueType.LENGTH_HEAD, true, false));
            actualFlow.setText(output.outputString(2.4, Output.ValueType.FLOW_RATE, true, false));
            actualPower.setText(output.outputString(505.6, Output.ValueType.POWER, true, false));
            actualVoltage.setText(output.outputString(64, Output.ValueType.VOLTAGE_DC, true, false));
            actualSpeed.setText(output.outputString(3290, Output.ValueType.ROTATIONAL_SPEED, true, false));
            actualInputCurrent.setText(output.outputString(7.9, Output.ValueType.CURRENT_DC, true, false));
            actualMotorCurrent.setText(output.outputString(8.1, Output.ValueType.CURRENT_DC, true, false));
            actualIrradiation.setText(output.outputString(850, Output.ValueType.WATTPERSQM, true, false));
            if (deviceSettings.isPressureWLMFlag()) {
                actualPressure.setText(output.outputString(6, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure.setText(output.outputString(6, Output.ValueType.PRESSURE_PRECISE, true, false));
            }
            if (deviceSettings.isPressureWLMFlag2()) {
                actualPressure2.setText(output.outputString(15.5, Output.ValueType.WATER_LEVEL, true, false));
            } else {
                actualPressure2.setText(output.outputString(15.5, Output.ValueType.PRESSURE_PRECISE, true, false));
            }
            actualCableLoss.setText(output.outputString(2.1, Output.ValueType.PERCENTAGE, true, false));
            actualPcbTemperature.setText(output.outputString(32, Output.ValueType.TEMPERATURE, true, false));
            // Only the system and pump LEDs are set green here, plus six LEDs set inactive; row
            // and header visibility stay as laid out.
            actualSystemOn.setImageResource(R.drawable.led_green);
            actualPumpOn.setImageResource(R.drawable.led_green);
            binaryOutputActive.setImageResource(R.drawable.led_inactive);
            actualWellDry.setImageResource(R.drawable.led_inactive);
            actualTankFull.setImageResource(R.drawable.led_inactive);
            actualWaterDetect.setImageResource(R.drawable.led_inactive);
            actualOverTemperature.setImageResource(R.drawable.led_inactive);
            actualOverload.setImageResource(R.drawable.led_inactive);
            // The TDH label is set to "measured" here, replacing the result of the three-step rule
            // in this case.
            actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");

        }
    }

    /**
     * Unregisters both receivers, so no broadcast reaches the views of a destroyed activity.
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
     * Finishing the activity leads to onDestroy, which unregisters the receivers.
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Closes the screen when the ONLINE_STATUS extra is false. A missing key in present extras
     * reads as false and also finishes. A broadcast without extras throws inside the try, and the
     * catch finishes too, so any unreadable status is treated as offline.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean connected = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                if (!connected) {
                    finish();
                }
            } catch (Exception e) {
                finish();
            }

        }
    };

    /**
     * Rebuilds the screen from one ACTUAL_DATA broadcast and does nothing while the configured
     * pump number is 0. Otherwise it looks up the profile again and formats the numeric extras
     * through Output. Each status key is compared with 1: exactly 1 counts as active, and any
     * other value or a missing key (read as 0) counts as inactive. Every LED, row and section
     * header is set on each run, so only the focus flags and the two dialog titles carry over from
     * earlier broadcasts.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // True when the profile's states field equals "15", ignoring case. Without a flow
            // meter, the flow value is then shown as "-" instead of a number.
            boolean pumpStateFifteen = false;

            if (deviceSettings.getPumpNo() != 0) {
                // The profile is fetched on each broadcast, so the subtitle and TDH label follow
                // the pump number held at that moment.
                pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
                if (pumpDatabase != null) {
                    if (pumpDatabase.getStates().equalsIgnoreCase("15")) {
                        pumpStateFifteen = true;
                    }
                }

                if (pumpDatabase != null) {
                    titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
                } else {
                    titleAddTextView.setText("");
                }

                // Most readings go straight to Output; only flow, PCB temperature, pressure and
                // the differential value have special cases.
                actualPower.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_POWER), Output.ValueType.POWER, true, false));
                if (pumpStateFifteen && !deviceSettings.isFlowMeterFlag()) {
                    actualFlow.setText("-");
                } else {
                    actualFlow.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_FLOW), Output.ValueType.FLOW_RATE, true, false));
                }

                actualVoltage.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_VOLTAGE), Output.ValueType.VOLTAGE_DC, true, false));
                actualSpeed.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_RPM), Output.ValueType.ROTATIONAL_SPEED, true, false));
                actualMotorCurrent.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_MOTOR_CURRENT), Output.ValueType.CURRENT_DC, true, false));
                actualInputCurrent.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_INPUT_CURRENT), Output.ValueType.CURRENT_DC, true, false));


                // A reading of exactly -40.0 shows "-" instead of a number. Any other value,
                // including -39.9, is formatted, and a missing key reads as 0.0 and is formatted
                // too.
                if (intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE) == -40.0) {
                    actualPcbTemperature.setText("-");
                } else {
                    actualPcbTemperature.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE), Output.ValueType.TEMPERATURE, true, false));
                }

                // For a WLM input, the stored offset is added to the raw reading and shown as
                // LENGTH_HEAD; for example, 4.2 plus an offset of 0.3 formats 4.5 before unit
                // conversion. For a sensor input no offset is applied and the value is
                // PRESSURE_PRECISE. With no sensor configured, the field shows "-". The label is
                // rewritten every time, so it matches the current WLM flag.
                if (deviceSettings.isPressureWLMFlag()) {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_wlm) + " 1 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel.setText(getString(R.string.actual_pressure_sensor) + " 1 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
                    if (deviceSettings.isPressureSensorFlag()) {
                        actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else {
                        actualPressure.setText("-");
                    }
                }
                // Input 2 follows the same rules with its own WLM flag, sensor flag and offset.
                if (deviceSettings.isPressureWLMFlag2()) {
                    actualPressureLabel2.setText(getString(R.string.actual_pressure_wlm) + " 2 [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]");
                    actualPressure2.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
                } else {
                    actualPressureLabel2.setText(getString(R.string.actual_pressure_sensor) + " 2 [" + output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true) + "]");
                    if (deviceSettings.isPressureSensor2Flag()) {
                        actualPressure2.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else {
                        actualPressure2.setText("-");
                    }
                }
                // Both inputs are pressure sensors, so the combined value uses no offsets. For
                // example, inputs 5.0 and 2.0 give 3.0 for INPUT_1_MINUS_2, -3.0 for
                // INPUT_2_MINUS_1 and 7.0 for INPUT_1_PLUS_2. If neither condition below holds, or
                // a source is another Global.source constant, the field keeps its previous text.
                // Each stored source must be a valid ordinal of Global.source, since values() is
                // indexed with it directly.
                if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                        }
                    }
                    // Runs after the pressure-control block, so when both conditions hold, the
                    // constant-value source decides what is shown.
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) || (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)), Output.ValueType.PRESSURE_PRECISE, true, false));
                                break;
                        }
                    }
                } else if (deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset() - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset() - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset() + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                        }
                    }
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) || (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                        switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                            case INPUT_1_MINUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset() - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) - deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_2_MINUS_1:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset() - intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) - deviceSettings.getDMAnalogInput1Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                            case INPUT_1_PLUS_2:
                                actualDiffPressure.setText(output.outputString((intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset() + intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset()), Output.ValueType.LENGTH_HEAD, true, false));
                                break;
                        }
                    }
                }
                actualCableLoss.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_CABLE_LOSS), Output.ValueType.PERCENTAGE, true, false));
                // Same three-step TDH label rule as in onCreate, recomputed on each broadcast
                // because the profile and flags are read again.
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("HR") || pumpDatabase.getPumpType().equals("AHR") || pumpDatabase.getPumpType().equals("AHRE") || pumpDatabase.getPumpType().equals("HRE") || pumpDatabase.getPumpType().equals("SHRE") || pumpDatabase.getPumpType().equals("BOOST")) {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                    } else {
                        actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_tdh_fixed) + ")");
                    }
                }
                if (deviceSettings.isFlowMeterFlag()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_calculated) + ")");
                }
                if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                    actualTdhLabel.setText(getString(R.string.actual_tdh) + " [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "] (" + getString(R.string.actual_measured) + ")");
                }
                // TDH and irradiation are formatted with no special cases; a missing key shows as
                // 0.
                actualTdh.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_TDH), Output.ValueType.LENGTH_HEAD, true, false));
                actualIrradiation.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION), Output.ValueType.WATTPERSQM, true, false));

                // System and pump states each drive both the LED and the title stored for
                // ledOnClickListener; any value other than 1 counts as off.
                if (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1) {
                    actualSystemOn.setImageResource(R.drawable.led_green);
                    systemOnTitle = getString(R.string.actual_system_on_title);
                } else {
                    actualSystemOn.setImageResource(R.drawable.led_inactive);
                    systemOnTitle = getString(R.string.actual_system_off_title);
                }

                if (intent.getExtras().getInt(Global.ACTUAL_PUMP_ON) == 1) {
                    actualPumpOn.setImageResource(R.drawable.led_green);
                    pumpOnTitle = getString(R.string.actual_pump_on_title);
                } else {
                    actualPumpOn.setImageResource(R.drawable.led_inactive);
                    pumpOnTitle = getString(R.string.actual_pump_off_title);
                }

                // The binary-output row is shown only while active. It has no focus flag and is
                // not counted by either section header.
                if (intent.getExtras().getInt(Global.ACTUAL_BINARY_OUTPUT) == 1) {
                    binaryOutputActive.setImageResource(R.drawable.led_green);
                    actual_binary_output_layout.setVisibility(View.VISIBLE);
                    actual_binary_output_separator.setVisibility(View.VISIBLE);
                } else {
                    binaryOutputActive.setImageResource(R.drawable.led_inactive);
                    actual_binary_output_layout.setVisibility(View.GONE);
                    actual_binary_output_separator.setVisibility(View.GONE);
                }


                // pump off reasons
                boolean pump_off_reason = false;
                // Well dry counts only while the system is on. With the system off, the row is
                // hidden and its flag re-armed even if the well-dry key is 1. Tank full and
                // overload apply the same system-on condition.
                if ((intent.getExtras().getInt(Global.ACTUAL_WELL_DRY) == 1) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
                    actualWellDry.setImageResource(R.drawable.led_red);
                    well_dry_layout.setVisibility(View.VISIBLE);
                    well_dry_separator.setVisibility(View.VISIBLE);
                    if (wellDryFlag) {
                        wellDryFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    actualWellDry.setImageResource(R.drawable.led_inactive);
                    well_dry_layout.setVisibility(View.GONE);
                    well_dry_separator.setVisibility(View.GONE);
                    wellDryFlag = true;
                }

                // Tank full is active when either the tank-full key or the tank-full-delay key is
                // 1 and the system is on. Example: tank full 0, delay 1 and system on 1 show the
                // row, while system on 0 hides it.
                if (((intent.getExtras().getInt(Global.ACTUAL_TANK_FULL) == 1) || (intent.getExtras().getInt(Global.ACTUAL_TANKFULL_DELAY) == 1)) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
                    actualTankFull.setImageResource(R.drawable.led_red);
                    tank_full_layout.setVisibility(View.VISIBLE);
                    tank_full_separator.setVisibility(View.VISIBLE);
                    if (tankfullFlag) {
                        tankfullFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    actualTankFull.setImageResource(R.drawable.led_inactive);
                    tank_full_layout.setVisibility(View.GONE);
                    tank_full_separator.setVisibility(View.GONE);
                    tankfullFlag = true;
                }

                // Water detection has no system-on condition, and neither do the pump-off rows
                // after overload.
                if (intent.getExtras().getInt(Global.ACTUAL_WATER_DETECTION) == 1) {
                    actualWaterDetect.setImageResource(R.drawable.led_red);
                    water_detect_layout.setVisibility(View.VISIBLE);
                    water_detect_separator.setVisibility(View.VISIBLE);
                    if (waterDetectFlag) {
                        waterDetectFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    actualWaterDetect.setImageResource(R.drawable.led_inactive);
                    water_detect_layout.setVisibility(View.GONE);
                    water_detect_separator.setVisibility(View.GONE);
                    waterDetectFlag = true;
                }

                if ((intent.getExtras().getInt(Global.ACTUAL_OVERLOAD) == 1) && (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
                    actualOverload.setImageResource(R.drawable.led_red);
                    overload_layout.setVisibility(View.VISIBLE);
                    overload_separator.setVisibility(View.VISIBLE);
                    if (overloadFlag) {
                        overloadFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    actualOverload.setImageResource(R.drawable.led_inactive);
                    overload_layout.setVisibility(View.GONE);
                    overload_separator.setVisibility(View.GONE);
                    overloadFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_HIGH_VOLTAGE) == 1) {
                    highVoltage.setImageResource(R.drawable.led_red);
                    highVoltage_layout.setVisibility(View.VISIBLE);
                    highVoltage_separator.setVisibility(View.VISIBLE);
                    if (highVoltageFlag) {
                        highVoltageFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    highVoltage.setImageResource(R.drawable.led_inactive);
                    highVoltage_layout.setVisibility(View.GONE);
                    highVoltage_separator.setVisibility(View.GONE);
                    highVoltageFlag = true;
                }

                // The pump-off row is driven by the ACTUAL_PS_SPEED_CONTROL key and its LED field
                // is pumpscannerSpeedControl.
                if (intent.getExtras().getInt(Global.ACTUAL_PS_SPEED_CONTROL) == 1) {
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_red);
                    pump_off_layout.setVisibility(View.VISIBLE);
                    pump_off_separator.setVisibility(View.VISIBLE);
                    if (pumpOffFlag) {
                        pumpOffFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    pumpscannerSpeedControl.setImageResource(R.drawable.led_inactive);
                    pump_off_layout.setVisibility(View.GONE);
                    pump_off_separator.setVisibility(View.GONE);
                    pumpOffFlag = true;
                }

                // The sun-sensor row is driven by the ACTUAL_IRRLIMIT key through the
                // actualIrrUnderLimit LED.
                if (intent.getExtras().getInt(Global.ACTUAL_IRRLIMIT) == 1) {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_red);
                    sun_sensor_layout.setVisibility(View.VISIBLE);
                    sun_sensor_separator.setVisibility(View.VISIBLE);
                    if (sunSensorFlag) {
                        sunSensorFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
                    sun_sensor_layout.setVisibility(View.GONE);
                    sun_sensor_separator.setVisibility(View.GONE);
                    sunSensorFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_PRESSURE_CONTROL) == 1) {
                    pressureControl.setImageResource(R.drawable.led_red);
                    pressure_LED_layout.setVisibility(View.VISIBLE);
                    pressure_LED_separator.setVisibility(View.VISIBLE);
                    if (pressureFlag) {
                        pressureFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    pressureControl.setImageResource(R.drawable.led_inactive);
                    pressure_LED_layout.setVisibility(View.GONE);
                    pressure_LED_separator.setVisibility(View.GONE);
                    pressureFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_CONST_STOP) == 1) {
                    constantValueStop.setImageResource(R.drawable.led_red);
                    constantValueStop_layout.setVisibility(View.VISIBLE);
                    constantValueStop_separator.setVisibility(View.VISIBLE);
                    if (constantValueFlag) {
                        constantValueFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    constantValueStop.setImageResource(R.drawable.led_inactive);
                    constantValueStop_layout.setVisibility(View.GONE);
                    constantValueStop_separator.setVisibility(View.GONE);
                    constantValueFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_AMOUNT_CONTROL) == 1) {
                    amountControl.setImageResource(R.drawable.led_red);
                    amountControl_layout.setVisibility(View.VISIBLE);
                    amountControl_separator.setVisibility(View.VISIBLE);
                    if (amountFlag) {
                        amountFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    amountControl.setImageResource(R.drawable.led_inactive);
                    amountControl_layout.setVisibility(View.GONE);
                    amountControl_separator.setVisibility(View.GONE);
                    amountFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_BATT_MODE_CONTROL) == 1) {
                    battery_mode_led.setImageResource(R.drawable.led_red);
                    battery_mode_layout.setVisibility(View.VISIBLE);
                    battery_mode_separator.setVisibility(View.VISIBLE);
                    if (batteryModeFlag) {
                        batteryModeFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    battery_mode_led.setImageResource(R.drawable.led_inactive);
                    battery_mode_layout.setVisibility(View.GONE);
                    battery_mode_separator.setVisibility(View.GONE);
                    batteryModeFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_TIMER_CONTROL) == 1) {
                    timerControl.setImageResource(R.drawable.led_red);
                    timerControl_layout.setVisibility(View.VISIBLE);
                    timerControl_separator.setVisibility(View.VISIBLE);
                    if (timerFlag) {
                        timerFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    timerControl.setImageResource(R.drawable.led_inactive);
                    timerControl_layout.setVisibility(View.GONE);
                    timerControl_separator.setVisibility(View.GONE);
                    timerFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_MIN_SPEED_WAIT) == 1) {
                    min_speed_wait_led.setImageResource(R.drawable.led_red);
                    min_speed_wait_layout.setVisibility(View.VISIBLE);
                    min_speed_wait_separator.setVisibility(View.VISIBLE);
                    if (minSpeedFlag) {
                        minSpeedFlag = false;
                        dummyText.requestFocus();
                    }
                    pump_off_reason = true;
                } else {
                    min_speed_wait_led.setImageResource(R.drawable.led_inactive);
                    min_speed_wait_layout.setVisibility(View.GONE);
                    min_speed_wait_separator.setVisibility(View.GONE);
                    minSpeedFlag = true;
                }

                // The header shows when any row above set pump_off_reason. The flag starts false
                // on each broadcast, so once every reason clears, the header and its separator
                // hide too.
                if (pump_off_reason) {
                    pump_off_reason_title.setVisibility(View.VISIBLE);
                    pump_off_title_separator.setVisibility(View.VISIBLE);
                } else {
                    pump_off_reason_title.setVisibility(View.GONE);
                    pump_off_title_separator.setVisibility(View.GONE);
                }


                // advanced information
                boolean advanced_info = false;
                // The advanced-information rows follow the same pattern but feed advanced_info,
                // and none of them depend on the system-on state.
                if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE) == 1) {
                    analogInput1outRange.setImageResource(R.drawable.led_red);
                    analogInput1outRange_layout.setVisibility(View.VISIBLE);
                    analogInput1outRange_separator.setVisibility(View.VISIBLE);
                    if (analogInput1outRangeFlag) {
                        analogInput1outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    analogInput1outRange.setImageResource(R.drawable.led_inactive);
                    analogInput1outRange_layout.setVisibility(View.GONE);
                    analogInput1outRange_separator.setVisibility(View.GONE);
                    analogInput1outRangeFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE) == 1) {
                    analogInput2outRange.setImageResource(R.drawable.led_red);
                    analogInput2outRange_layout.setVisibility(View.VISIBLE);
                    analogInput2outRange_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeFlag) {
                        analogInput2outRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    analogInput2outRange.setImageResource(R.drawable.led_inactive);
                    analogInput2outRange_layout.setVisibility(View.GONE);
                    analogInput2outRange_separator.setVisibility(View.GONE);
                    analogInput2outRangeFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE_HINT) == 1) {
                    analogInput1outRangeHint.setImageResource(R.drawable.led_red);
                    analogInput1outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput1outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput1outRangeHintFlag) {
                        analogInput1outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    analogInput1outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput1outRangeHint_layout.setVisibility(View.GONE);
                    analogInput1outRangeHint_separator.setVisibility(View.GONE);
                    analogInput1outRangeHintFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE_HINT) == 1) {
                    analogInput2outRangeHint.setImageResource(R.drawable.led_red);
                    analogInput2outRangeHint_layout.setVisibility(View.VISIBLE);
                    analogInput2outRangeHint_separator.setVisibility(View.VISIBLE);
                    if (analogInput2outRangeHintFlag) {
                        analogInput2outRangeHintFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    analogInput2outRangeHint.setImageResource(R.drawable.led_inactive);
                    analogInput2outRangeHint_layout.setVisibility(View.GONE);
                    analogInput2outRangeHint_separator.setVisibility(View.GONE);
                    analogInput2outRangeHintFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_OVERTEMPERATURE) == 1) {
                    actualOverTemperature.setImageResource(R.drawable.led_red);
                    overtemperature_layout.setVisibility(View.VISIBLE);
                    overtemperature_separator.setVisibility(View.VISIBLE);
                    if (overtemperatureFlag) {
                        overtemperatureFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    actualOverTemperature.setImageResource(R.drawable.led_inactive);
                    overtemperature_layout.setVisibility(View.GONE);
                    overtemperature_separator.setVisibility(View.GONE);
                    overtemperatureFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_IRR_OUT_RANGE) == 1) {
                    irr_out_range_led.setImageResource(R.drawable.led_red);
                    irr_out_range_layout.setVisibility(View.VISIBLE);
                    irr_out_range_separator.setVisibility(View.VISIBLE);
                    if (irrOutRangeFlag) {
                        irrOutRangeFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    irr_out_range_led.setImageResource(R.drawable.led_inactive);
                    irr_out_range_layout.setVisibility(View.GONE);
                    irr_out_range_separator.setVisibility(View.GONE);
                    irrOutRangeFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_BLUETOOTH) == 1) {
                    bluetoothCommError.setImageResource(R.drawable.led_red);
                    bluetoothCommError_layout.setVisibility(View.VISIBLE);
                    bluetoothCommError_separator.setVisibility(View.VISIBLE);
                    if (bluetoothCommFlag) {
                        bluetoothCommFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    bluetoothCommError.setImageResource(R.drawable.led_inactive);
                    bluetoothCommError_layout.setVisibility(View.GONE);
                    bluetoothCommError_separator.setVisibility(View.GONE);
                    bluetoothCommFlag = true;
                }


                if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_MPPT) == 1) {
                    internalCommErrorMppt.setImageResource(R.drawable.led_red);
                    internalCommErrorMppt_layout.setVisibility(View.VISIBLE);
                    internalCommErrorMppt_separator.setVisibility(View.VISIBLE);
                    if (internalCommErrorMpptFlag) {
                        internalCommErrorMpptFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    internalCommErrorMppt.setImageResource(R.drawable.led_inactive);
                    internalCommErrorMppt_layout.setVisibility(View.GONE);
                    internalCommErrorMppt_separator.setVisibility(View.GONE);
                    internalCommErrorMpptFlag = true;
                }


                if (intent.getExtras().getInt(Global.ACTUAL_COMMUTATION_LOST) == 1) {
                    commutation_lost_led.setImageResource(R.drawable.led_red);
                    commutation_lost_layout.setVisibility(View.VISIBLE);
                    commutation_lost_separator.setVisibility(View.VISIBLE);
                    if (commutationLostFlag) {
                        commutationLostFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    commutation_lost_led.setImageResource(R.drawable.led_inactive);
                    commutation_lost_layout.setVisibility(View.GONE);
                    commutation_lost_separator.setVisibility(View.GONE);
                    commutationLostFlag = true;
                }

                if (intent.getExtras().getInt(Global.ACTUAL_SHORT_CIRCUIT_MOTORCABLE) == 1) {
                    short_circuit_motorcable_led.setImageResource(R.drawable.led_red);
                    short_circuit_motorcable_layout.setVisibility(View.VISIBLE);
                    short_circuit_motorcable_separator.setVisibility(View.VISIBLE);
                    if (shortCircuitMotorCableFlag) {
                        shortCircuitMotorCableFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    short_circuit_motorcable_led.setImageResource(R.drawable.led_inactive);
                    short_circuit_motorcable_layout.setVisibility(View.GONE);
                    short_circuit_motorcable_separator.setVisibility(View.GONE);
                    shortCircuitMotorCableFlag = true;
                }

                // The MPPT LED communication row is driven by the ACTUAL_INT_COMM_LED_ERR key.
                if (intent.getExtras().getInt(Global.ACTUAL_INT_COMM_LED_ERR) == 1) {
                    mpptLedCommError.setImageResource(R.drawable.led_red);
                    mpptLedCommError_layout.setVisibility(View.VISIBLE);
                    mpptLedCommError_separator.setVisibility(View.VISIBLE);
                    if (mpptLedCommFlag) {
                        mpptLedCommFlag = false;
                        dummyText.requestFocus();
                    }
                    advanced_info = true;
                } else {
                    mpptLedCommError.setImageResource(R.drawable.led_inactive);
                    mpptLedCommError_layout.setVisibility(View.GONE);
                    mpptLedCommError_separator.setVisibility(View.GONE);
                    mpptLedCommFlag = true;
                }

                // The advanced header is shown only while at least one advanced row is visible in
                // this broadcast.
                if (advanced_info) {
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
     * Opens an explanatory dialog for a tapped indicator. Each case group lists the row layout,
     * its two inner layouts, the LED, the label and a help view, so a tap anywhere in a row opens
     * the same dialog. The title is the current text of that row's label, and the message is one
     * to four bullet strings joined by newlines. An id not listed falls to default, which leaves
     * both title and message unset.
     */
    public void ledOnClickListener(View v) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Stays null for an unmatched id, which the title check after the switch relies on.
        TextView messageText = null;

        // An OK button with a null listener simply dismisses the dialog.
        alertDialogBuilder.setPositiveButton(R.string.button_ok, null);

        switch (v.getId()) {
            // The input 1 and input 2 out-of-range messages share their last three bullets and
            // differ only in the first.
            case R.id.analogInput1outRange_layout:
            case R.id.analogInput1outRange_layout_1:
            case R.id.analogInput1outRange_layout_2:
            case R.id.analogInput1outRange_led:
            case R.id.analogInput1outRange_led_label:
            case R.id.help_analogInput1outRange:
                messageText = (TextView) findViewById(R.id.analogInput1outRange_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_analog_input_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_4));
                break;
            case R.id.analogInput2outRange_layout:
            case R.id.analogInput2outRange_layout_1:
            case R.id.analogInput2outRange_layout_2:
            case R.id.analogInput2outRange_led:
            case R.id.analogInput2outRange_led_label:
            case R.id.help_analogInput2outRange:
                messageText = (TextView) findViewById(R.id.analogInput2outRange_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_analog_input_5) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_analog_input_4));
                break;
            // Both hint rows show the same single message with no bullet.
            case R.id.analogInput1outRangeHint_layout:
            case R.id.analogInput1outRangeHint_layout_1:
            case R.id.analogInput1outRangeHint_layout_2:
            case R.id.analogInput1outRangeHint_led:
            case R.id.analogInput1outRangeHint_led_label:
            case R.id.help_analogInput1outRangeHint:
                messageText = (TextView) findViewById(R.id.analogInput1outRangeHint_led_label);
                alertDialogBuilder.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.analogInput2outRangeHint_layout:
            case R.id.analogInput2outRangeHint_layout_1:
            case R.id.analogInput2outRangeHint_layout_2:
            case R.id.analogInput2outRangeHint_led:
            case R.id.analogInput2outRangeHint_led_label:
            case R.id.help_analogInput2outRangeHint:
                messageText = (TextView) findViewById(R.id.analogInput2outRangeHint_led_label);
                alertDialogBuilder.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
                break;
            case R.id.actual_binary_output_layout:
            case R.id.actual_binary_output_led:
            case R.id.binary_output_led_label:
            case R.id.binary_output_led_layout_1:
            case R.id.binary_output_led_layout_2:
            case R.id.help_binary_output_led:
                messageText = (TextView) findViewById(R.id.binary_output_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_binary_output_led_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_binary_output_led_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_binary_output_led_3));
                break;
            // The Bluetooth and internal MPPT communication errors share actual_comm_err_1 as
            // their message; only the title differs.
            case R.id.bluetoothCommError_layout:
            case R.id.bluetoothCommError_layout_1:
            case R.id.bluetoothCommError_layout_2:
            case R.id.bluetoothCommError_led:
            case R.id.bluetoothCommError_led_label:
            case R.id.help_bluetoothCommError:
                messageText = (TextView) findViewById(R.id.bluetoothCommError_led_label);
                alertDialogBuilder.setMessage(getString(R.string.actual_comm_err_1));
                break;
            case R.id.internalCommErrorMppt_layout:
            case R.id.internalCommErrorMppt_layout_1:
            case R.id.internalCommErrorMppt_layout_2:
            case R.id.internalCommErrorMppt_led:
            case R.id.internalCommErrorMppt_led_label:
            case R.id.help_internalCommErrorMppt:
                messageText = (TextView) findViewById(R.id.internalCommErrorMppt_led_label);
                alertDialogBuilder.setMessage(getString(R.string.actual_comm_err_1));
                break;
            // The title is read from commutation_lost_label at click time. For device software
            // above 1.38 the dialog therefore carries the low-power text set in onCreate.
            case R.id.commutation_lost_layout:
            case R.id.commutation_lost_layout_1:
            case R.id.commutation_lost_layout_2:
            case R.id.commutation_lost_led:
            case R.id.commutation_lost_label:
            case R.id.help_commutation_lost:
                messageText = (TextView) findViewById(R.id.commutation_lost_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_comm_lost_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_comm_lost_2));
                break;
            case R.id.short_circuit_motorcable_layout:
            case R.id.short_circuit_motorcable_layout_1:
            case R.id.short_circuit_motorcable_layout_2:
            case R.id.short_circuit_motorcable_led:
            case R.id.short_circuit_motorcable_led_label:
            case R.id.help_short_circuit_motorcable:
                messageText = (TextView) findViewById(R.id.short_circuit_motorcable_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_short_cable_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_short_cable_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_short_cable_3));
                break;
            case R.id.mpptLedCommError_layout:
            case R.id.mpptLedCommError_layout_1:
            case R.id.mpptLedCommError_layout_2:
            case R.id.mpptLedCommError_led:
            case R.id.mpptLedCommError_led_label:
            case R.id.help_mpptLedCommError:
                messageText = (TextView) findViewById(R.id.mpptLedCommError_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_mppt_led_comm_error_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_mppt_led_comm_error_4));
                break;
            case R.id.irr_out_range_layout:
            case R.id.irr_out_range_layout_1:
            case R.id.irr_out_range_layout_2:
            case R.id.irr_out_range_led:
            case R.id.irr_out_range_led_label:
            case R.id.help_irr_out_range:
                messageText = (TextView) findViewById(R.id.irr_out_range_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_irr_out_range_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_irr_out_range_4));
                break;
            case R.id.overtemperature_layout:
            case R.id.overtemperature_layout_1:
            case R.id.overtemperature_layout_2:
            case R.id.overtemperature_led:
            case R.id.overtemperature_led_label:
            case R.id.help_overtemperature:
                messageText = (TextView) findViewById(R.id.overtemperature_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_over_temp_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_over_temp_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_over_temp_3));
                break;
            case R.id.well_dry_layout:
            case R.id.well_dry_layout_1:
            case R.id.well_dry_layout_2:
            case R.id.well_dry_led:
            case R.id.well_dry_led_label:
            case R.id.help_well_dry:
                messageText = (TextView) findViewById(R.id.well_dry_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_well_dry_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_well_dry_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_well_dry_3));
                break;
            case R.id.tank_full_layout:
            case R.id.tank_full_layout_1:
            case R.id.tank_full_layout_2:
            case R.id.tank_full_led:
            case R.id.tank_full_led_label:
            case R.id.help_tank_full:
                messageText = (TextView) findViewById(R.id.tank_full_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_tank_ful_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_tank_ful_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_tank_ful_3));
                break;
            case R.id.water_detect_layout:
            case R.id.water_detect_layout_1:
            case R.id.water_detect_layout_2:
            case R.id.water_detect_led:
            case R.id.water_detect_led_label:
            case R.id.help_water_detect:
                messageText = (TextView) findViewById(R.id.water_detect_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_water_detect_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_water_detect_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_water_detect_3));
                break;
            case R.id.overload_layout:
            case R.id.overload_layout_1:
            case R.id.overload_layout_2:
            case R.id.overload_led:
            case R.id.overload_label:
            case R.id.help_overload:
                messageText = (TextView) findViewById(R.id.overload_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_overload_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_overload_4));
                break;
            case R.id.high_voltage_layout:
            case R.id.high_voltage_layout_1:
            case R.id.high_voltage_layout_2:
            case R.id.high_voltage_led:
            case R.id.high_voltage_label:
            case R.id.help_high_voltage:
                messageText = (TextView) findViewById(R.id.high_voltage_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_high_voltage_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_high_voltage_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_high_voltage_3));
                break;
            case R.id.pump_off_layout:
            case R.id.pump_off_layout_1:
            case R.id.pump_off_layout_2:
            case R.id.pump_off_led:
            case R.id.pump_off_led_label:
            case R.id.help_pump_off:
                messageText = (TextView) findViewById(R.id.pump_off_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_pump_off_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_pump_off_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pump_off_3));
                break;
            // This group mixes pressure_LED_layout ids for the outer layouts with pressure_control
            // ids for the label, second layout, LED and help view; all six still lead here.
            case R.id.pressure_LED_layout:
            case R.id.pressure_LED_layout_1:
            case R.id.pressure_control_label:
            case R.id.pressure_control_layout_2:
            case R.id.pressure_control_led:
            case R.id.help_pressure_control:
                messageText = (TextView) findViewById(R.id.pressure_control_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_pressure_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            // Constant value stop and amount control reuse actual_pressure_3 as their third
            // bullet.
            case R.id.constantValueStop_layout:
            case R.id.constantValueStop_layout_1:
            case R.id.constantValueStop_layout_2:
            case R.id.constantValueStop_led:
            case R.id.constantValueStop_label:
            case R.id.help_constantValueStop:
                messageText = (TextView) findViewById(R.id.constantValueStop_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_constant_value_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_constant_value_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            case R.id.amountControl_layout:
            case R.id.amountControl_layout_1:
            case R.id.amountControl_layout_2:
            case R.id.amountControl_led:
            case R.id.amountControl_label:
            case R.id.help_amountControl:
                messageText = (TextView) findViewById(R.id.amountControl_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_amount_control_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_amount_control_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_pressure_3));
                break;
            case R.id.battery_mode_layout:
            case R.id.battery_mode_layout_1:
            case R.id.battery_mode_layout_2:
            case R.id.battery_mode_led:
            case R.id.battery_mode_led_label:
            case R.id.help_battery_mode:
                messageText = (TextView) findViewById(R.id.battery_mode_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_battery_mode_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_battery_mode_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_battery_mode_3));
                break;
            // Timer control reuses actual_pump_off_1 as its first bullet.
            case R.id.timerControl_layout:
            case R.id.timerControl_layout_1:
            case R.id.timerControl_layout_2:
            case R.id.timerControl_led:
            case R.id.timerControl_led_label:
            case R.id.help_timerControl:
                messageText = (TextView) findViewById(R.id.timerControl_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_pump_off_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_time_control_1));
                break;
            case R.id.min_speed_wait_layout:
            case R.id.min_speed_wait_layout_1:
            case R.id.min_speed_wait_layout_2:
            case R.id.min_speed_wait_led:
            case R.id.min_speed_wait_led_label:
            case R.id.help_min_speed_wait:
                messageText = (TextView) findViewById(R.id.min_speed_wait_led_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_min_speed_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_3) + "\n" +
                        "\u2022 " + getString(R.string.actual_min_speed_4));
                break;
            // The sun-sensor row's LED and label use the irr_under_limit ids.
            case R.id.sun_sensor_layout:
            case R.id.sun_sensor_layout_1:
            case R.id.sun_sensor_layout_2:
            case R.id.irr_under_limit_led:
            case R.id.irr_under_limit_label:
            case R.id.help_sun_sensor:
                messageText = (TextView) findViewById(R.id.irr_under_limit_label);
                alertDialogBuilder.setMessage("\u2022 " + getString(R.string.actual_sun_sensor_1) + "\n" +
                        "\u2022 " + getString(R.string.actual_sun_sensor_2) + "\n" +
                        "\u2022 " + getString(R.string.actual_sun_sensor_3));
                break;
            // The system and pump dialogs show the title text the receiver last stored, or the
            // "on" text if no broadcast has arrived yet.
            case R.id.system_on_led_layout:
            case R.id.system_on_led_layout_1:
            case R.id.system_on_led_layout_2:
            case R.id.system_on_led:
            case R.id.system_on_led_label:
            case R.id.help_system_on_led:
                messageText = (TextView) findViewById(R.id.system_on_led_label);
                alertDialogBuilder.setMessage(systemOnTitle);
                break;
            case R.id.pump_on_led_layout:
            case R.id.pump_on_led_layout_1:
            case R.id.pump_on_led_layout_2:
            case R.id.pump_on_led:
            case R.id.pump_on_led_label:
            case R.id.help_pump_on_led:
                messageText = (TextView) findViewById(R.id.pump_on_led_label);
                alertDialogBuilder.setMessage(pumpOnTitle);
                break;
            default:
                break;
        }

        // A title is set only when a case matched. A failure while reading the label text is
        // logged, and the dialog then opens without a title.
        if (messageText != null) {
            try {
                alertDialogBuilder.setTitle(messageText.getText().toString());
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // The dialog is created and shown on every click, including the default case, where it has
        // only the OK button.
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
