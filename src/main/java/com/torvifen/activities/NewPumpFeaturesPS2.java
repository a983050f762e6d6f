package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;
import android.util.Log;
import android.widget.Toast;
import com.torvifen.base.utils.BaseUtils;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;
import com.torvifen.base.utils.DialogHelper;
import android.content.IntentFilter;
import android.graphics.Color;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabases;
import android.widget.AdapterView;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for editing the pump feature settings held in deviceSettings. The pressure part pairs
 * each input source with its own control row: input 1 with L1, input 2 with L2 and the sensor
 * combination with L3.
 */
public class NewPumpFeaturesPS2  extends AppCompatActivity {
    private final static String TAG = NewPumpFeaturesPS2.class.getSimpleName();
    /**
     * Next id to hand out; it starts at 1 and stays within 1..0x00FFFFFF. It is static, so every
     * instance of this activity draws from the same sequence.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private Bundle extras;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    /**
     * Formats pressure values and units for display and converts entered values back for storage.
     */
    private Output output;

    private LinearLayout sun_switch_stop_pump_layout, power_pack_activate_layout;
    private CheckBox source_low_activate_checkbox, tank_full_activate_checkbox, pump_speed_activate_checkbox, sun_switch_activate_checkbox, sun_switch_stop_pump_checkbox, power_pack_activate_checkbox;
    private boolean binaryOutputSourceLow, binaryOutputTankFull, binaryOutputPumpSpeed, binaryOutputSunSwitch;

    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;
    private Button saveButton;

    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_2,level_input_source_1,level_input_source_combine;
    private ImageView help_level_input_source_2, help_level_input_source_1, help_level_input_source_combine;

    private LinearLayout level_limit_l1_1_layout, level_limit_l1_2_layout, level_limit_l2_1_layout, level_limit_l2_2_layout,
            level_limit_l3_1_layout, level_limit_l3_2_layout;
    private EditText level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l2_1_value, level_limit_l2_2_value,
            level_limit_l3_1_value, level_limit_l3_2_value;
    private TextView level_limit_l1_1_unit, level_limit_l1_2_unit, level_limit_l2_1_unit, level_limit_l2_2_unit,
            level_limit_l3_1_unit, level_limit_l3_2_unit;
    private Button level_limit_l1_1_button, level_limit_l1_2_button, level_limit_l2_1_button, level_limit_l2_2_button,
            level_limit_l3_1_button, level_limit_l3_2_button;

    private LinearLayout level_control_delay_l1_layout, level_control_delay_l2_layout, level_control_delay_l3_layout;
    private EditText level_control_delay_l1_value, level_control_delay_l2_value, level_control_delay_l3_value;

    private CheckBox pressure_checkbox;
    private LinearLayout pressure_input_source_layout;

    private LinearLayout pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, pressure_limit_l2_1_layout, pressure_limit_l2_2_layout,
            pressure_limit_l3_1_layout, pressure_limit_l3_2_layout;
    private EditText pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l2_1_value, pressure_limit_l2_2_value,
            pressure_limit_l3_1_value, pressure_limit_l3_2_value;
    private TextView pressure_limit_l1_1_unit, pressure_limit_l1_2_unit, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit,
            pressure_limit_l3_1_unit, pressure_limit_l3_2_unit;
    private Button pressure_limit_l1_1_button, pressure_limit_l1_2_button, pressure_limit_l2_1_button, pressure_limit_l2_2_button,
            pressure_limit_l3_1_button, pressure_limit_l3_2_button;

    private LinearLayout pressure_control_delay_l1_layout, pressure_control_delay_l2_layout, pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l1_value, pressure_control_delay_l2_value, pressure_control_delay_l3_value;

    private LinearLayout min_restart_condition_l1_line, max_restart_condition_l1_line, min_restart_condition_l2_line, max_restart_condition_l2_line,
            min_restart_condition_l3_line, max_restart_condition_l3_line;
    private LinearLayout min_restart_condition_l1_layout, max_restart_condition_l1_layout, min_restart_condition_l2_layout,
            max_restart_condition_l2_layout, min_restart_condition_l3_layout, max_restart_condition_l3_layout;
    private EditText min_restart_condition_l1_value, max_restart_condition_l1_value, min_restart_condition_l2_value,
            max_restart_condition_l2_value, min_restart_condition_l3_value, max_restart_condition_l3_value;
    private Spinner min_restart_l1_spinner, max_restart_l1_spinner, min_restart_l2_spinner, max_restart_l2_spinner,
            min_restart_l3_spinner, max_restart_l3_spinner;
    private LinearLayout min_restart_condition_flow_line, max_restart_condition_flow_line;

    private LinearLayout min_restart_condition_flow_layout, max_restart_condition_flow_layout;
    private EditText min_restart_condition_flow_value, max_restart_condition_flow_value;
    private Spinner min_restart_flow_spinner, max_restart_flow_spinner;

    private LinearLayout min_overshoot_tolerance_flow_layout, max_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title, max_overshoot_tolerance_flow_title;
    private EditText min_overshoot_tolerance_flow_value, max_overshoot_tolerance_flow_value;

    private LinearLayout min_overshoot_tolerance_l1_layout, max_overshoot_tolerance_l1_layout, min_overshoot_tolerance_l2_layout,
            max_overshoot_tolerance_l2_layout, min_overshoot_tolerance_l3_layout, max_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l1_title, max_overshoot_tolerance_l1_title, min_overshoot_tolerance_l2_title,
            max_overshoot_tolerance_l2_title, min_overshoot_tolerance_l3_title, max_overshoot_tolerance_l3_title;
    private EditText min_overshoot_tolerance_l1_value, max_overshoot_tolerance_l1_value, min_overshoot_tolerance_l2_value,
            max_overshoot_tolerance_l2_value, min_overshoot_tolerance_l3_value, max_overshoot_tolerance_l3_value;

    private LinearLayout min_flow_threshold_value_layout, max_flow_threshold_value_layout;
    private CheckBox min_flow_threshold_checkbox, max_flow_threshold_checkbox;
    private EditText min_flow_threshold_value, max_flow_threshold_value;
    private TextView min_flow_threshold_unit, max_flow_threshold_unit;

    private LinearLayout min_pressure_threshold_l1_value_layout, max_pressure_threshold_l1_value_layout,
            min_pressure_threshold_l2_value_layout, max_pressure_threshold_l2_value_layout,
            min_pressure_threshold_l3_value_layout, max_pressure_threshold_l3_value_layout;
    private CheckBox min_pressure_threshold_l1_checkbox, max_pressure_threshold_l1_checkbox,
            min_pressure_threshold_l2_checkbox, max_pressure_threshold_l2_checkbox,
            min_pressure_threshold_l3_checkbox, max_pressure_threshold_l3_checkbox;
    private EditText min_pressure_threshold_l1_value, max_pressure_threshold_l1_value,
            min_pressure_threshold_l2_value, max_pressure_threshold_l2_value,
            min_pressure_threshold_l3_value, max_pressure_threshold_l3_value;
    private TextView min_pressure_threshold_l1_unit, max_pressure_threshold_l1_unit,
            min_pressure_threshold_l2_unit, max_pressure_threshold_l2_unit,
            min_pressure_threshold_l3_unit, max_pressure_threshold_l3_unit;

    private LinearLayout constant_flow_layout;
    private CheckBox constant_flow_checkbox;

    private EditText flow_set_point_value, flow_Kp_value, irrLimitEt;

    private TextView flow_set_point_unit,flow_Kp_label;

    private LinearLayout IrrLimitLabelLine1, IrrLimitLabelLine2, IrrLimitValueLine1;

    /**
     * Set to 1 when no pressure input qualifies and the pressure checkbox is disabled, and to 0
     * when pressure control loads as active. It keeps its value when pressure control is off but
     * an input exists.
     */
    private int pressureMsg = 0;
    /**
     * Set to 1 only when the level box is disabled because no input supports WLM.
     */
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    /**
     * Snapshots filled in onCreate with putAll before any edit, so the state the screen opened
     * with stays available after the live bundles change.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Snapshot of the settings as they were on opening; it is only read in cancelSystem.
     */
    Bundle originalDeviceSettings = new Bundle();

    private CheckBox inversion_flow_checkbox;
    private CheckBox inversion_pressure_l1_checkbox, inversion_pressure_l2_checkbox, inversion_pressure_l3_checkbox;
    private LinearLayout Act_Irr_1_value_layout;
    private TextView ActIrr1Text;

    private EditText staticHeadEditText;
    private EditText dummyText;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_line, binary_output_arrow;

    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;

    private CheckBox pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox;
    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
    private ImageView help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine;

    private LinearLayout constant_pressure_control_l1_layout, constant_pressure_control_l2_layout, constant_pressure_control_l3_layout;
    private CheckBox constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;
    private EditText pressure_Kp_value_l1, pressure_Kp_value_l2, pressure_Kp_value_l3;
    private TextView pressure_Kp_label_l1, pressure_Kp_label_l2, pressure_Kp_label_l3;
    private TextView pressure_set_point_l1_unit, pressure_set_point_l2_unit, pressure_set_point_l3_unit;
    private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value;

    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;

    /**
     * Labels for the combination dialog. Their order must match the index mapping in the dialog's
     * click handler: index 1 is 2 minus 1, index 2 is 1 plus 2, and every other index is 1 minus
     * 2.
     */
    private String[] combinationSource = null;
    /**
     * Holds an ordinal of Global.source. It is overwritten each time the user picks an entry in
     * the combination dialog.
     */
    private int combinationSourceType = 3;

    /**
     * Upper bound for an adjusted second limit. Any value derived on a mode switch is clamped to
     * the range 0 to this value before it is written back.
     */
    private double maxPressureInput = 655.35;
    /**
     * Upper bound for every derived level limit. It is also shown as the first limit whenever the
     * stored value is negative.
     */
    private double maxLevelInput = 6553.5;

    /**
     * Reacts to the user picking a pressure input source. Switching between a single input and the
     * combined input resets the other one; picking the combined input asks for the combination type.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // only react to user interaction, not to programmatic changes
            if (!button.isPressed()) {
                return;
            }
            // Single inputs and the combination cannot both be active. Pressing input 1 or input 2
            // resets the combination if it is checked, and pressing the combination resets both
            // single inputs.
            int id = button.getId();
            if (id == R.id.pressure_input_source_1) {
                if (pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
                // This runs on every press, unchecking included. On an uncheck,
                // resetPressureControl(id) further down runs after this line.
                pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
            } else if (id == R.id.pressure_input_source_2) {
                if (pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
                pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            } else if (id == R.id.pressure_input_source_combine) {
                if (pressure_input_source_1.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_1);
                }
                if (pressure_input_source_2.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_2);
                }
                pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
            }

            // Checking input 1 or input 2 needs nothing beyond the visibility change above. Only
            // the combination asks for more detail, and any uncheck resets the controls of that
            // source.
            if (isChecked) {
                if (id == R.id.pressure_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 and any unexpected index both fall back to INPUT_1_MINUS_2,
                            // so a type is always set once the user picks an entry.
                            switch (which) {
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    break;
                            }
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                    + getCombinationText());
                        }
                    });
                    // The dialog cannot be dismissed with back or an outside touch. The user must
                    // choose a combination, which keeps the label and combinationSourceType set
                    // together.
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {
                resetPressureControl(id);
            }
        }
    };

    /**
     * Unlike the source listener, this has no isPressed guard. setChecked calls from code
     * therefore select or deselect functions too, for example the setChecked(false) calls when
     * pressure control is switched off.
     */
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                selectPressureControlFunctions(button.getId());
            } else {
                deselectPressureControlFunctions(button.getId());
            }
        }
    };

    /**
     * Shows the pressure input sources when pressure control is enabled; when it is disabled,
     * clears every pressure based control from the device settings and the UI.
     */
    CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking only reveals the source choices. Unchecking first clears the pressure controls
        // in deviceSettings and then clears the UI.
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                pressure_input_source_layout.setVisibility(View.VISIBLE);
                return;
            }
            pressure_input_source_layout.setVisibility(View.GONE);

            // Input 1 is cleared only when its sensor flag is set and its WLM flag is not.
            // getPressureControl1Source must be a valid Global.source ordinal, because
            // values()[...] throws for an index outside the enum.
            if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                // Sources that use input 1, alone or in a combination, are set back to NO_SOURCE.
                // Any other source value is left as it is.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                        break;
                    default:
                        break;
                }
                // A constant value setting of CONSTANT_PRESSURE_EVO_1 is dropped together with its
                // source, so the constant value setting stays consistent with its source.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }
            // For input 2 only the control flag is cleared here. The check on the constant value
            // setting repeats the one above, so it is cleared if either branch applies.
            if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }

            // The UI is cleared after the settings. Any listener these setChecked calls trigger
            // therefore sees settings that are already cleared.
            pressure_input_source_1.setChecked(false);
            pressure_input_source_2.setChecked(false);
            pressure_input_source_combine.setChecked(false);
            pressure_l1_on_off_checkbox.setChecked(false);
            constant_pressure_l1_checkbox.setChecked(false);
            pressure_l2_on_off_checkbox.setChecked(false);
            constant_pressure_l2_checkbox.setChecked(false);
            pressure_l3_on_off_checkbox.setChecked(false);
            constant_pressure_l3_checkbox.setChecked(false);
            // A setChecked call from code is not a press, so pressureSourceOnCheckedChangeListener
            // returns early on the changes above. Each source is therefore reset explicitly here.
            resetPressureControl(R.id.pressure_input_source_1);
            resetPressureControl(R.id.pressure_input_source_2);
            resetPressureControl(R.id.pressure_input_source_combine);
        }
    };

    // Validates a pressure limit input when it loses focus, stores it and adjusts the paired limit
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Work is done only when the field loses focus, so partial text typed while editing is
            // never parsed.
            if (!hasFocus) {
                int viewID = v.getId();
                try {
                    if (viewID == pressure_limit_l1_1_value.getId()) {
                        // An empty field is refilled from the stored setting before parsing,
                        // because Double.parseDouble would throw on empty text.
                        if (pressure_limit_l1_1_value.getText().length() <= 0) {
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // The bounds are checked after convertValue, so 0.1 and maxPressureInput
                        // apply in the stored unit; the replacement text goes through outputString
                        // so the field shows that bound in display form. The lower bound is
                        // checked first, and each check re-reads the field, so a value corrected
                        // here is still seen by the upper check.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // Text that is not a number throws NumberFormatException at one of these
                        // parses and is handled by the catch below, before anything is stored.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // The stored value is taken from the field text only after both clamps, so
                        // it always lies within 0.1 and maxPressureInput.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        // When the flag is set, the second value must stay below the first;
                        // otherwise it must stay above. The second value is rewritten only when
                        // that order is broken, so a valid pair entered by the user is kept.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // Margin is the larger of 0.5 and 20% of the first value, and the
                                // result is clamped at 0. For example, a first value of 5 gives 5
                                // - 1 = 4, a first value of 1 gives 1 - 0.5 = 0.5, and a first
                                // value of 0.1 gives -0.4, which is clamped to 0.
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Same margin, added instead. For example, a first value of 5
                                // gives 6, and a first value of 600 gives 720, which is capped at
                                // maxPressureInput.
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewID == pressure_limit_l2_1_value.getId()) {
                        if (pressure_limit_l2_1_value.getText().length() <= 0) {
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewID == pressure_limit_l3_1_value.getId()) {
                        if (pressure_limit_l3_1_value.getText().length() <= 0) {
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any failure the field is reset to the value currently held in
                    // deviceSettings, so the screen never keeps text that was not stored.
                    if (viewID == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewID == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewID == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }

                    // The exception is only logged; the user sees the restored value and no
                    // message.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Runs when a second-limit field loses focus. It validates the typed text, writes it into
     * deviceSettings, then keeps it ordered against the first limit. Any parse failure falls
     * through to the catch, which puts the stored value back in the field.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus){
            // Gaining focus does nothing, so editing is never interrupted. Checks run only once
            // the user leaves the field.
            if(!hasFocus) {
                int eid = v.getId();
                try {
                    if (eid == pressure_limit_l1_2_value.getId()) {
                        // An empty field shows the stored value again instead of reaching
                        // parseDouble. Without this, clearing the field would go to the catch
                        // block.
                        if (pressure_limit_l1_2_value.getText().length() <= 0) {
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The bounds are compared after convertValue(..., true), so 0.1 and
                        // maxPressureInput apply to the converted value, not to the digits typed
                        // in the field.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The text is parsed again here because the minimum check above may have
                        // rewritten it.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // Only the clamped text is stored. The ordering check against value 1
                        // below may overwrite it again.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        // Both unit labels of the row are refreshed from a dummy 0.0. Only the
                        // unit part of the output string is wanted here.
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        // The flag chooses the direction of the rule: set means value 2 stays at
                        // or below value 1, clear means at or above.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, value 2 may not exceed value 1. It is
                                // pulled down to value 1 minus the larger of 0.5 and 20 % of value
                                // 1, floored at 0 and capped at maxPressureInput. Example: value 1
                                // = 10 gives 10 - 2 = 8; value 1 = 1 gives 1 - 0.5 = 0.5; value 1
                                // = 0.3 gives 0.
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput));
                                // The field is rewritten so it shows the adjusted value, not what
                                // was typed.
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // With the flag clear, value 2 may not fall below value 1. It is
                                // raised to value 1 plus the larger of 0.5 and 20 % of value 1,
                                // capped at maxPressureInput. Example: value 1 = 10 gives 12;
                                // value 1 = 600 gives 720, capped to 655.35.
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (eid == pressure_limit_l2_2_value.getId()) {
                        // The second row follows the same steps as the first, against the control
                        // 2 values.
                        if (pressure_limit_l2_2_value.getText().length() <= 0) {
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.20), 0.0), maxPressureInput));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.20), 0.0), maxPressureInput));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (eid == pressure_limit_l3_2_value.getId()) {
                        // This field reads and writes the control 1 values, the same ones as the
                        // first row.
                        if (pressure_limit_l3_2_value.getText().length() <= 0) {
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Restore the stored value when the entered text cannot be parsed
                    if (eid == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }else if(eid == pressure_limit_l2_2_value.getId()){
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }else if(eid == pressure_limit_l3_2_value.getId()){
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The field has already been reset above, so logging is the only other effect
                    // and nothing is rethrown.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Definition of behavior for buttons depending on the current set configuration
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both the Control1 block and the Control2 block run on every click. Each block only
            // acts when the id belongs to one of its own buttons, so a click changes at most one
            // pair.
            int id = view.getId();
            //Changing the button value and the associated second input value depending on the current mode
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                //The first limit switches to "below", the second to "above" and adopts a higher value if necessary
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    // L1 and L3 share the Control1 flag and the Control1 values. Whichever of the
                    // two pairs is clicked flips that same shared mode.
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The stored values are compared before the flag is flipped. If the first limit is
                // above the second, the second is moved above it so the new "below/above" order
                // holds; otherwise it is left unchanged.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Second limit = first + max(0.5, 20% of first), clamped to
                            // 0..maxPressureInput. For example, 10 gives 12, 1 gives 1.5 and 600
                            // gives 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The value is read back from the text just written, so the stored
                            // setting matches the formatted value the user sees.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            // An empty or non-numeric first field makes parsing throw. The second
                            // limit then falls back to 0 both on screen and in the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                // The flag is toggled only for L1 and L3 clicks, after the labels and values have
                // been updated for the old mode.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                //The first limit switches to "above", the second to "below" and adopts a lower value if necessary
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This is the mirror case. Here the second limit must end up below the first, so
                // it is only adjusted when it is currently higher.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Second limit = first - max(0.5, 20% of first), floored at 0. For
                            // example, 10 gives 8, 1 gives 0.5 and 0.3 gives 0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // L2 has its own flag and values, checked independently of Control1. The rules are the
            // same: a true flag switches to "below/above" and raises the second limit, a false
            // flag switches to "above/below" and lowers it.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0d);
                        }
                    }
                }
                // As with Control1, the flag flips only after the update and only for L2 button
                // clicks.
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0d);
                        }
                    }
                }
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Validates only the field that just lost focus. It clamps the value, stores it in
     * deviceSettings, and then corrects the enabled thresholds for that same set point.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When focus is lost check that the text field has valid values.
            if (!hasFocus) {
                // The view id picks the branch. A view with no matching field id does nothing.
                int tag = v.getId();
                try {
                    if (tag == pressure_set_point_l1_value.getId()) {
                        // An empty field becomes "0.0" so parseDouble below does not throw and the
                        // set point is stored as zero.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // The 655.35 limit is checked against the converted value, not the typed
                        // text. On overflow the limit is converted back for display, and the next
                        // line re-parses that text, so the stored set point is what the field
                        // shows.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The set point must be stored before the threshold checks below, because
                        // they compare against getConstantSetPointValue(), not against the text.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));


                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l1_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                // A max threshold at or below the set point is replaced by 1.2 ×
                                // set point, for example 10.0 becomes 12.0. With a set point of 0
                                // the replacement is also 0.
                                max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            // The stop value is re-read from the field so that deviceSettings
                            // always matches the text the user sees after any replacement.
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l1_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                // A min threshold at or above the set point is replaced by 0.8 ×
                                // set point, for example 10.0 becomes 8.0.
                                min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l2_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l2_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l3_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l3_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == flow_set_point_value.getId()) {
                        if (flow_set_point_value.getText().length() <= 0) {
                            flow_set_point_value.setText("0.0");
                        }
                        // Same clamp as for pressure, but with the fixed limit 6553.5 and the flow
                        // rate unit conversion.
                        if (output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        // All four set point fields write the same constant set point, max stop
                        // and min stop slots, so the last field to lose focus decides what
                        // deviceSettings holds.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_flow_threshold_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }
                        if (min_flow_threshold_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, including an empty or non-numeric threshold
                    // field, which gets no "0.0" default. The set point field is rewritten from
                    // the stored value. If the failure came from a threshold, the new set point
                    // was already stored, so this only reformats it and the threshold text stays
                    // as typed.
                    if (tag == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == flow_set_point_value.getId()) {
                        flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Keeps min stop values below and max stop values above the set point when a field loses focus
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Values are checked and stored only when the field loses focus, so partial text while
            // typing is never validated or written.
            if (!hasFocus) {
                int viewId = v.getId();
                try {
                    if (viewId == min_pressure_threshold_l1_value.getId()) {
                        // Empty text cannot be parsed, so it becomes 0.0 first. With a positive
                        // set point, 0.0 passes the min check unchanged.
                        if (min_pressure_threshold_l1_value.getText().length() <= 0) {
                            min_pressure_threshold_l1_value.setText("0.0");
                        }
                        // The entry is converted with convertValue before it is compared, because
                        // the set point is held in that converted scale. A min equal to the set
                        // point also counts as too high. Example: with set point 10.0, an entry of
                        // 12 or 10 is replaced by outputString(8.0), which is 80 % of the set
                        // point shown back in display units.
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The field is parsed again after any reset, so the stored value matches
                        // what is shown. All three pressure min fields and the flow min field
                        // write the same constant min stop value, so the last field to lose focus
                        // decides it.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                        if (min_pressure_threshold_l2_value.getText().length() <= 0) {
                            min_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                        if (min_pressure_threshold_l3_value.getText().length() <= 0) {
                            min_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_flow_threshold_value.getId()) {
                        if (min_flow_threshold_value.getText().length() <= 0) {
                            min_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    // This is a separate chain from the min fields above. A view that matched a
                    // min field falls through here without a match as long as the field ids are
                    // distinct.
                    if (viewId == max_pressure_threshold_l1_value.getId()) {
                        if (max_pressure_threshold_l1_value.getText().length() <= 0) {
                            max_pressure_threshold_l1_value.setText("0.0");
                        }
                        // This mirrors the min rule: a max at or below the set point is replaced
                        // with 120 % of it. With set point 10.0, an entry of 9 or 10 becomes
                        // outputString(12.0). An empty max field is first set to 0.0, so whenever
                        // the set point is 0 or above it is replaced the same way.
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                        if (max_pressure_threshold_l2_value.getText().length() <= 0) {
                            max_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                        if (max_pressure_threshold_l3_value.getText().length() <= 0) {
                            max_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_flow_threshold_value.getId()) {
                        if (max_flow_threshold_value.getText().length() <= 0) {
                            max_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // This is reached when the text is not a number Double.parseDouble accepts,
                    // such as "-" or ".". The field is rewritten from the stored settings instead
                    // of keeping the text, and the exception is logged.
                    if (viewId == min_pressure_threshold_l1_value.getId()) {
                        min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                        min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                        min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_flow_threshold_value.getId()) {
                        min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l1_value.getId()) {
                        max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                        max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                        max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_flow_threshold_value.getId()) {
                        max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Unlike the stop value listener, this one does not check hasFocus. It runs on both
            // focus gain and loss and writes the value each time. An empty field defaults to 1.0,
            // and all four fields write the one shared PidKp value.
            int viewId = v.getId();
            try {
            if (viewId == pressure_Kp_value_l1.getId()) {
                if (pressure_Kp_value_l1.getText().length() <= 0) {
                    pressure_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (viewId == pressure_Kp_value_l2.getId()) {
                if (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (viewId == pressure_Kp_value_l3.getId()) {
                if (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (viewId == flow_Kp_value.getId()) {
                if (flow_Kp_value.getText().length() <= 0) {
                    flow_Kp_value.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKpValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The level input source choices are shown only while level control is on.
            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);
                if (deviceSettings.isPressureWLMFlag()) {
                    // The stored source is used as an ordinal of Global.source, so it must lie
                    // within values() or the lookup throws. Only sources that read input 1, input
                    // 2 or a combination of them are cleared, so any other source of pressure
                    // control 1 is kept.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
                // Control 2 only loses its input flag, and its source is left as it is.
                if (deviceSettings.isPressureWLMFlag2()) { deviceSettings.setPressureInputControl2Flag(false); }
                // All three level source boxes are unchecked and their controls reset, so no level
                // input stays selected once the layout is hidden.
                level_input_source_1.setChecked(false);
                level_input_source_2.setChecked(false);
                level_input_source_combine.setChecked(false);
                resetLevelControl(R.id.level_input_source_1);
                resetLevelControl(R.id.level_input_source_2);
                resetLevelControl(R.id.level_input_source_combine);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps get past this check. Checked-state changes made from code leave the
            // button unpressed and return here, so the resets below do not re-enter this listener.
            if (!buttonView.isPressed()) {
                return;
            }
            final int id = buttonView.getId();

            if (isChecked) {
                if (id == R.id.level_input_source_combine) {
                    AlertDialog.Builder mBuilder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                    mBuilder.setTitle(getString(R.string.feature_help_hint24));
                    mBuilder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Index 0 maps to input 1 minus 2, 1 to input 2 minus 1, and 2 to
                            // input 1 plus 2. Any other index falls back to input 1 minus 2.
                            switch (which) {
                                case 0:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    break;
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    break;
                            }
                            deviceSettings.setPressureControl1Source(combinationSourceType);
                        }
                    });
                    // The dialog cannot be dismissed without a choice, so one of the cases below
                    // always runs.
                    mBuilder.setCancelable(false);
                    mBuilder.show();
                }
            } else {
                resetLevelControl(id);
            }

            if (isChecked) {
                switch (id) {
                    // The single inputs and the combination exclude each other. Checking L1 or L2
                    // first resets the combination if it is on.
                    case R.id.level_input_source_1: // L1
                        if (level_input_source_combine.isChecked()) {
                            resetLevelControl(R.id.level_input_source_combine);
                        }
                        // L1 takes control slot 1 with input 1 as its source.
                        deviceSettings.setPressureInputControl1Flag(true);
                        deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                        level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        break;

                    case R.id.level_input_source_2: // L2
                        if (level_input_source_combine.isChecked()) {
                            resetLevelControl(R.id.level_input_source_combine);
                        }
                        deviceSettings.setPressureInputControl2Flag(true);
                        level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        break;

                    // The combination also takes control slot 1, with the chosen combination as
                    // its source. That is why both single inputs are reset first.
                    case R.id.level_input_source_combine: // L3
                        // l1, l2 off
                        if (level_input_source_1.isChecked()) {
                            resetLevelControl(R.id.level_input_source_1);
                        }
                        if (level_input_source_2.isChecked()) {
                            resetLevelControl(R.id.level_input_source_2);
                        }

                        deviceSettings.setPressureInputControl1Flag(true);
                        deviceSettings.setPressureControl1Source(combinationSourceType);
                        level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                        level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                        level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            } else {
                // L1 off, L2 off, L3 off
                resetLevelControl(id);
            }
        }
    };

    /**
     * Checks a level limit when its field loses focus. An empty field is refilled with the stored
     * value. The entered value is converted and clamped to the range 0.1 to maxLevelInput, then
     * stored. After that, the second limit is moved if it is on the wrong side of the first.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                final int id = v.getId(); // current id

                try {
                    if (id == level_limit_l1_1_value.getId()) {
                        // Refilling an empty field keeps parseDouble below from throwing on empty
                        // text.
                        if (level_limit_l1_1_value.getText().length() <= 0) {
                            level_limit_l1_1_value.setText(
                                    output.outputString(
                                            deviceSettings.getPressureInputControl1Value1(),
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        // The bounds apply after conversion. If they are broken, the field is
                        // rewritten with the bound formatted for display, and the next check and
                        // the store re-parse that text.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l1_1_value.setText(
                                    output.outputString(
                                            0.1,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l1_1_value.setText(
                                    output.outputString(
                                            maxLevelInput,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }

                        // Parse again from the text, because either clamp above may have replaced
                        // it.
                        deviceSettings.setPressureInputControl1Value1(
                                output.convertValue(
                                        Double.parseDouble(level_limit_l1_1_value.getText().toString()),
                                        Output.ValueType.WATER_LEVEL, true));

                        // Both unit labels are refreshed, so the second field's unit matches even
                        // when its value is not changed.
                        level_limit_l1_1_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));
                        level_limit_l1_2_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));

                        // With the switch flag set, limit 2 must not be above limit 1. Without it,
                        // limit 2 must not be below limit 1. A violating limit 2 is moved by a gap
                        // of max(0.5, 20% of limit 1) and clamped to 0..maxLevelInput. For
                        // example, limit 1 = 10 gives a gap of 2, so 8 or 12.
                        // Limit 1 = 2 gives a gap of max(0.5, 0.4) = 0.5, so 1.5 or 2.5.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                // The field shows the moved limit 2 so the display matches the
                                // stored value.
                                level_limit_l1_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl1Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                level_limit_l1_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl1Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        }
                    } else if (id == level_limit_l2_1_value.getId()) {
                        if (level_limit_l2_1_value.getText().length() <= 0) {
                            level_limit_l2_1_value.setText(
                                    output.outputString(
                                            deviceSettings.getPressureInputControl2Value1(),
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l2_1_value.setText(
                                    output.outputString(
                                            0.1,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l2_1_value.setText(
                                    output.outputString(
                                            maxLevelInput,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }

                        deviceSettings.setPressureInputControl2Value1(
                                output.convertValue(
                                        Double.parseDouble(level_limit_l2_1_value.getText().toString()),
                                        Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));
                        level_limit_l2_2_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));

                        // Same rule as for L1, applied to control slot 2.
                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                level_limit_l2_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl2Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                level_limit_l2_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl2Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        }
                    } else if (id == level_limit_l3_1_value.getId()) {
                        // The combination fields read and write the control slot 1 values, the
                        // same values as L1, because the combination uses that slot.
                        if (level_limit_l3_1_value.getText().length() <= 0) {
                            level_limit_l3_1_value.setText(
                                    output.outputString(
                                            deviceSettings.getPressureInputControl1Value1(),
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l3_1_value.setText(
                                    output.outputString(
                                            0.1,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l3_1_value.setText(
                                    output.outputString(
                                            maxLevelInput,
                                            Output.ValueType.WATER_LEVEL,
                                            true, false));
                        }

                        deviceSettings.setPressureInputControl1Value1(
                                output.convertValue(
                                        Double.parseDouble(level_limit_l3_1_value.getText().toString()),
                                        Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));
                        level_limit_l3_2_unit.setText(
                                output.outputString(
                                        0.0,
                                        Output.ValueType.WATER_LEVEL,
                                        false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                level_limit_l3_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl1Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(
                                                Math.min(
                                                        Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
                                                        maxLevelInput
                                                ));
                                level_limit_l3_2_value.setText(
                                        output.outputString(
                                                deviceSettings.getPressureInputControl1Value2(),
                                                Output.ValueType.WATER_LEVEL,
                                                true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (id == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(
                                output.outputString(
                                        deviceSettings.getPressureInputControl1Value1(),
                                        Output.ValueType.WATER_LEVEL,
                                        true, false));
                    } else if (id == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(
                                output.outputString(
                                        deviceSettings.getPressureInputControl2Value1(),
                                        Output.ValueType.WATER_LEVEL,
                                        true, false));
                    } else if (id == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(
                                output.outputString(
                                        deviceSettings.getPressureInputControl1Value1(),
                                        Output.ValueType.WATER_LEVEL,
                                        true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /** Validates the second level limit of each input when the field loses focus */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when a second-value field loses focus, so partial text is never
            // checked while it is being typed.
            if(!hasFocus) {
                int id = v.getId();

                try {
                    if(id == level_limit_l1_2_value.getId()){
                        //Empty value fix
                        if(level_limit_l1_2_value.getText().length()<=0){
                            // An empty field is refilled with the stored value so that the parse
                            // below has a number to read.
                            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The text is converted before comparing, so the bounds of 0.1 and
                        // maxLevelInput (65535 / 10 = 6553.5) apply to converted values. The field
                        // is rewritten and parsed again after each bound, so the upper check sees
                        // the raised value.
                        if(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l1_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // The setting is written only after both bounds have been applied to the
                        // text.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l1_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

                        // With the switch flag set, the second value must stay below the first.
                        // Otherwise it must stay above it. Equal values are left as they are.
                        if(deviceSettings.isPressureSwitchControl1Flag()){
                            if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
                                // The gap is the larger of 0.5 and 20% of the first value, and the
                                // result is kept within 0 and maxLevelInput. With a first value of
                                // 10 the gap is 2, giving 8. With a first value of 0.3 the gap is
                                // 0.5, which gives -0.2 and is raised to 0, below the 0.1 entry
                                // minimum.
                                deviceSettings.setPressureInputControl1Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput));

                                // The field is refreshed so it shows the corrected value rather
                                // than what was typed.
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){

                                // The gap here is the same as above but added. A first value of 10
                                // gives 12, and a first value of 1 gives 1.5.
                                deviceSettings.setPressureInputControl1Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    } else if(id == level_limit_l2_2_value.getId()){

                        //Empty value fix
                        if(level_limit_l2_2_value.getText().length()<=0){
                            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l2_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

                        if(deviceSettings.isPressureSwitchControl2Flag()){
                            if(deviceSettings.getPressureInputControl2Value1()<deviceSettings.getPressureInputControl2Value2()){
                                deviceSettings.setPressureInputControl2Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0), maxLevelInput));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            if(deviceSettings.getPressureInputControl2Value1()>deviceSettings.getPressureInputControl2Value2()){

                                deviceSettings.setPressureInputControl2Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0), maxLevelInput));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    } else if(id == level_limit_l3_2_value.getId()){

                        //Empty value fix
                        if(level_limit_l3_2_value.getText().length()<=0){
                            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                                level_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                                level_limit_l3_2_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL, false, true));

                        if(deviceSettings.isPressureSwitchControl1Flag()){
                            if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
                                deviceSettings.setPressureInputControl1Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){

                                deviceSettings.setPressureInputControl1Value2(
                                        Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxLevelInput));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    }

                } catch (Exception e) {
                    // Any failure, such as text that is not a number, puts the field back to the
                    // last stored value. The setting keeps its previous value unless the failure
                    // came after it was written.
                    if(id == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

                    }else if(id == level_limit_l2_2_value.getId()){
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));

                    }else if(id == level_limit_l3_2_value.getId()){
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The failure is only logged and is not shown to the user.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);

                }


            }
        }
    };

    /**
     * Each button pair toggles the direction of one pressure switch. The l1 and l3 pairs both
     * drive control 1, and the l2 pair drives control 2. After a toggle, value2 is moved only if
     * it lies on the wrong side of value1.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int buttonId = v.getId();

            // A true flag means that after this click the labels read below/above and the flag
            // becomes false. From then on, value2 must lie above value1.
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // This compares the stored values, not the text fields. Equal values are not
                // adjusted, because the comparison is strict.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                    if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // New value2 = value1 + max(0.5, 20% of value1), clamped to [0,
                            // maxLevelInput]. For example, 10 gives 12, 1 gives 1.5, and 6000
                            // gives 6553.5.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the text just written, so it
                            // matches what the field shows after formatting.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }

                // The flag flips only when the click came from one of this control's buttons. It
                // flips after the adjustment above, because that step must see the flag's old
                // direction.
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId() || buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Mirror case: the labels now read above/below, so value2 must lie below value1.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                    if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // New value2 = value1 - max(0.5, 20% of value1), floored at 0. For
                            // example, 10 gives 8, 1 gives 0.5, and 0.3 gives 0.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId() || buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // Same toggle rule for control 2, using only the l2 button pair.
            if(deviceSettings.isPressureSwitchControl2Flag()) {

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }

                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {

                    if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }

                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {

                    if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Unchecking the water meter hides every flow-dependent control, clears its checkboxes and
     * turns amount control off.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // setChecked calls made from code leave the view unpressed, so only a user's touch
            // gets past here.
            if(!buttonView.isPressed()) {
                return;
            }

            if(isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                // These setChecked calls come from code, so any listener guarded by isPressed
                // ignores them. The settings they stand for are therefore reset directly below.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // The value 0 turns amount control off, and 1 turns it on.
                deviceSettings.setAmountControlSetting(0);        //OFF
                // Constant value control is cleared only when it is constant flow fed by the
                // binary flow source. Any other mode, such as constant pressure, is left
                // untouched.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    /**
     * This listener has no isPressed guard, so it also runs when the box is checked or unchecked
     * from code.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on both gaining and losing focus, so the amount is stored each time the field is
     * entered or left.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // An empty field is written back as "0" so that parseDouble below does not fail on
            // empty text and the field shows the value that is stored.
            if(set_amount_value.getText().length() <= 0) {
                set_amount_value.setText("0");
            }

            try {
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Constant flow and constant pressure exclude each other. Checking this box is refused while
     * constant pressure is active.
     */
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(!buttonView.isPressed()) {
                return;
            }

            if(isChecked) {
                // Constant pressure is already selected. Show the hint and revert the box instead
                // of overwriting that mode.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout.setVisibility(View.VISIBLE);
                    // Checking selects constant flow with the binary flow source.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout.setVisibility(View.GONE);
                // The flow sub-options only apply under constant flow, so they are cleared with
                // it.
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // The mode is reset only if this box set it, meaning constant flow with the binary
                // flow source. Other constant-value modes survive unchecking.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean b) {

            // Validation runs only when the field loses focus. An empty field is first refilled
            // from the stored limit, so the range checks always have a number to parse.
            if (!b) {

                try {
                    if (irrLimitEt.getText().length() > 0) {
                    } else {
                        // Read Irradiation Limit from Memory
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The bounds are checked on the value converted back from display units, so
                    // 550 and 50 are W/m² whatever unit is shown. An entry of 600 W/m² becomes 550
                    // and 30 becomes 50, each written back in display units.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) {
                        irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // Integer.parseInt rejects text with a decimal point. Such input ends in the
                    // catch below, which restores the stored limit.
                    String newIrrValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(newIrrValue);
                    // The limit is stored in W/m² after converting back from the display unit, and
                    // truncated to int.
                    deviceSettings.setSunswitchLimitValue1((int) (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                } catch (Exception e) {
                    // Any parse or conversion failure reverts the field to the stored limit rather
                    // than keeping unvalidated text.
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // isShown is false when this view or any ancestor is not visible, so a hidden parent
            // makes this click expand the section.
            if (binary_output_overview.isShown()) {
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();
            } else {
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                binary_output_line.requestFocus();
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Calling setChecked with the state the box already has does not notify listeners
            // again, so this line cannot recurse into this listener.
            pump_speed_activate_checkbox.setChecked(checked);

            if(checked){
                // Unchecking power pack here fires powerPackOnCheckedChangeListener with false.
                // That resets the sun switch settings to 0 and hides the irradiation rows, so
                // power pack and this output are never left checked together.
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputPumpSpeed = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * The sun switch master box controls which sub-options are visible. Unchecking it clears both
     * of its sub-options and hides the irradiation rows.
     */
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            sun_switch_activate_checkbox.setChecked(checked);

            if (checked) {
                sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
                if (pumpDatabase != null){
                    // The power pack option is offered only for controllers whose name contains
                    // "PS2-1800". Without a database it stays hidden.
                    if (pumpDatabase.getPumpController().contains("PS2-1800"))
                    {
                        power_pack_activate_layout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        power_pack_activate_layout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            }
            else {
                // Clearing these boxes fires their own listeners, which update the binary output
                // flag and settings. The power pack listener resets sun switch settings to 0 only
                // if the box was checked.
                sun_switch_stop_pump_checkbox.setChecked(false);
                power_pack_activate_checkbox.setChecked(false);
                sun_switch_stop_pump_layout.setVisibility(View.GONE);
                power_pack_activate_layout.setVisibility(View.GONE);

                IrrLimitLabelLine1.setVisibility(View.GONE);
                Act_Irr_1_value_layout.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

            }
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            sun_switch_stop_pump_checkbox.setChecked(checked);
            if(checked) power_pack_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            source_low_activate_checkbox.setChecked(checked);

            if(checked){
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSourceLow = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            tank_full_activate_checkbox.setChecked(checked);

            if(checked){
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputTankFull = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The box is already checked while the dialog is open. The dialog is not cancelable,
            // so only OK or Cancel decides whether power pack stays on.
            if (checked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                builder.setTitle(getString(R.string.feature_hint1));
                builder.setMessage(getString(R.string.feature_hint2));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 2 is written before the other options are cleared. Their listeners
                        // then run with false, which never touches the power pack box.
                        deviceSettings.setSunswitchSettings(2);
                        power_pack_activate_checkbox.setChecked(true);
                        pump_speed_activate_checkbox.setChecked(false);
                        sun_switch_stop_pump_checkbox.setChecked(false);
                        source_low_activate_checkbox.setChecked(false);
                        tank_full_activate_checkbox.setChecked(false);
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                                Act_Irr_1_value_layout.setVisibility(View.VISIBLE);
                                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                                IrrLimitValueLine1.setVisibility(View.VISIBLE);

                            } else {
                                IrrLimitLabelLine1.setVisibility(View.GONE);
                                Act_Irr_1_value_layout.setVisibility(View.GONE);
                                IrrLimitLabelLine2.setVisibility(View.GONE);
                                IrrLimitValueLine1.setVisibility(View.GONE);

                            }
                        } else {
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            Act_Irr_1_value_layout.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);

                        }
                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                        // Moving focus into the limit field makes sure its focus-loss check runs
                        // when the user leaves it.
                        irrLimitEt.requestFocus();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This re-enters this listener with false, which also writes sun switch
                        // settings 0.
                        power_pack_activate_checkbox.setChecked(false);

                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        Act_Irr_1_value_layout.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);

                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                    }
                });
                AlertDialog alert11 = builder.create();
                DialogHelper.showDialogWithCheck(NewPumpFeaturesPS2.this, alert11);
            } else {
                // The box is already unchecked on this path, so this setChecked fires nothing
                // more.
                deviceSettings.setSunswitchSettings(0);
                power_pack_activate_checkbox.setChecked(false);

                IrrLimitLabelLine1.setVisibility(View.GONE);
                Act_Irr_1_value_layout.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Assign a default pump number per device class when none is set
            if (deviceSettings.getPumpNo() == 0) {
                // Only device classes 2, 3 and 4 get a default pump number, and any other class is
                // saved with 0. Class 4 also resets the controller type to 0.
                switch (deviceSettings.getDeviceClass()) {
                    case Global.DM_CLASS:
                        deviceSettings.setPumpNo(1);
                        break;
                    case Global.PSK2A_CLASS:
                        deviceSettings.setPumpNo(500);
                        break;
                    case Global.PS2_CLASS:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                }
            }
            saveSystem();
        }
    };

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            cancelSystem();
        }
    };

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getExtras() != null) {
                    boolean isOnline = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                    // Going offline restores copies of the starting extras and settings and reloads
                    // the controls before the status is applied, so the screen shows the starting
                    // values again.
                    if (!isOnline) {
                        extras = new Bundle(originalExtras);
                        deviceSettings = new DeviceSettings(new Bundle(originalDeviceSettings));
                        loadControls();
                    }
                    setOnlineStatus(isOnline);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    /**
     * Opens dialog 0, which onCreateDialog builds as the daily amount reset time picker.
     */
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }
    };
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Online, the reset time is stored as minutes since midnight, so 6:30 is stored as
            // 390.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // The suffix is appended for hours 0 through 12 inclusive.
                if (hourOfDay<=12){rttimer_on_value.setText(rttimer_on_value.getText() + " " + (getString(R.string.ps_special_charac_4))); }
                set_amount_value.requestFocus();
            } else {
                // Offline, the picked time is discarded and the stored value is shown again. For
                // 390 that is 390 / 60 = 6 hours and 390 % 60 = 30 minutes.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                if ((deviceSettings.getAmountResetTime()/ 60)<=12){rttimer_on_value.setText(rttimer_on_value.getText().toString() + " " + (getString(R.string.ps_special_charac_4))); }
            }
        }
    };

    /**
     * The irradiation is truncated to int before display, so 523.9 shows as 523. A missing key
     * reads as 0.0 from Bundle.getDouble.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and is truncated toward zero, for example 512.9
            // becomes 512. The intent is expected to carry extras.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    // set Off/On for -- constantEvo Settings
    // ============================= Adjust one Option Settings =================================== //

    // Updates only the bit of the changed checkbox and keeps the other bits of the stored settings.
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        // This fires on every change, also when code calls setChecked. So restoring the boxes
        // while this listener is attached rewrites the stored bits and toggles the rows. The
        // branches below match by view id in a fixed order, and the first match wins.
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // All four groups (pressure l1, l2, l3 and flow) map onto the same three bits of this
            // one value. So a checkbox in one group sets or clears the same bit that the matching
            // checkbox in every other group also stands for.
            int oldSettings = deviceSettings.getConstantEvoSettings();
            boolean oldBoolValue_0 = (oldSettings & 0b00000001) != 0;
            boolean oldBoolValue_1 = (oldSettings & 0b00000010) != 0;
            boolean oldBoolValue_2 = (oldSettings & 0b00000100) != 0;
            // The flags start from the stored bits, so only the bit of the changed box can differ.
            // A view that matches none of the checkboxes below writes the same low bits back
            // unchanged.
            boolean newBitValueFlg_0 = oldBoolValue_0;
            boolean newBitValueFlg_1 = oldBoolValue_1;
            boolean newBitValueFlg_2 = oldBoolValue_2;
            // enable
            if (isChecked) {
                // Bit-2
                if (view.getId() == inversion_pressure_l1_checkbox.getId()) {
                    // Inversion boxes only change bit 2; they have no value, tolerance or restart
                    // rows to show or hide.
                    newBitValueFlg_2 = true;
                } else if (view.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    newBitValueFlg_1 = true;

                    // Checking a threshold box shows its value field together with its overshoot
                    // tolerance and restart condition rows. Each min or max box in every group has
                    // its own set of rows.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);

                    max_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                } else   // Bit-0
                    if (view.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                        newBitValueFlg_0 = true;

                        min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);

                        min_restart_condition_l1_line.setVisibility(View.VISIBLE);
                        min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    } else
                        // Bit-2
                        if (view.getId() == inversion_pressure_l2_checkbox.getId()) {
                            newBitValueFlg_2 = true;
                        } else if (view.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                            newBitValueFlg_1 = true;

                            max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                            max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                            max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);

                            max_restart_condition_l2_line.setVisibility(View.VISIBLE);
                            max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                        } else   // Bit-0
                            if (view.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                                newBitValueFlg_0 = true;

                                min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                                min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                                min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);

                                min_restart_condition_l2_line.setVisibility(View.VISIBLE);
                                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                            } else
                                // Bit-2
                                if (view.getId() == inversion_pressure_l3_checkbox.getId()) {
                                    newBitValueFlg_2 = true;
                                } else if (view.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                                    newBitValueFlg_1 = true;

                                    max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                                    max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                                    max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);

                                    max_restart_condition_l3_line.setVisibility(View.VISIBLE);
                                    max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                                } else   // Bit-0
                                    if (view.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                                        newBitValueFlg_0 = true;

                                        min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                                        min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                                        min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);

                                        min_restart_condition_l3_line.setVisibility(View.VISIBLE);
                                        min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                                    } else
                                        // Bit-2
                                        if (view.getId() == inversion_flow_checkbox.getId()) {
                                            newBitValueFlg_2 = true;
                                        } else if (view.getId() == max_flow_threshold_checkbox.getId()) {
                                            newBitValueFlg_1 = true;

                                            max_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                                            max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                                            max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);

                                            max_restart_condition_flow_line.setVisibility(View.VISIBLE);
                                            max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                                        } else   // Bit-0
                                            if (view.getId() == min_flow_threshold_checkbox.getId()) {
                                                newBitValueFlg_0 = true;

                                                min_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                                                min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                                                min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);

                                                min_restart_condition_flow_line.setVisibility(View.VISIBLE);
                                                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                                            }
            } else {
                // disable
                // Bit-2
                if (view.getId() == inversion_pressure_l1_checkbox.getId()) {
                    newBitValueFlg_2 = false;
                } else if (view.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    newBitValueFlg_1 = false;

                    // Unchecking sets the rows to GONE rather than INVISIBLE, so the hidden rows
                    // take no space in the layout.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.GONE);

                    max_restart_condition_l1_line.setVisibility(View.GONE);
                    max_restart_condition_l1_layout.setVisibility(View.GONE);
                } else   // Bit-0
                    if (view.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                        newBitValueFlg_0 = false;

                        min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.GONE);

                        min_restart_condition_l1_line.setVisibility(View.GONE);
                        min_restart_condition_l1_layout.setVisibility(View.GONE);
                    } else   // Bit-2
                        if (view.getId() == inversion_pressure_l2_checkbox.getId()) {
                            newBitValueFlg_2 = false;
                        } else if (view.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                            newBitValueFlg_1 = false;

                            max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                            max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                            max_overshoot_tolerance_l2_title.setVisibility(View.GONE);

                            max_restart_condition_l2_line.setVisibility(View.GONE);
                            max_restart_condition_l2_layout.setVisibility(View.GONE);
                        } else   // Bit-0
                            if (view.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                                newBitValueFlg_0 = false;

                                min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                                min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                                min_overshoot_tolerance_l2_title.setVisibility(View.GONE);

                                min_restart_condition_l2_line.setVisibility(View.GONE);
                                min_restart_condition_l2_layout.setVisibility(View.GONE);
                            } else   // Bit-2
                                if (view.getId() == inversion_pressure_l3_checkbox.getId()) {
                                    newBitValueFlg_2 = false;
                                } else if (view.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                                    newBitValueFlg_1 = false;

                                    max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                                    max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                                    max_overshoot_tolerance_l3_title.setVisibility(View.GONE);

                                    max_restart_condition_l3_line.setVisibility(View.GONE);
                                    max_restart_condition_l3_layout.setVisibility(View.GONE);
                                } else    // Bit-0
                                    if (view.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                                        newBitValueFlg_0 = false;

                                        min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                                        min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                                        min_overshoot_tolerance_l3_title.setVisibility(View.GONE);

                                        min_restart_condition_l3_line.setVisibility(View.GONE);
                                        min_restart_condition_l3_layout.setVisibility(View.GONE);
                                    } else   // Bit-2
                                        if (view.getId() == inversion_flow_checkbox.getId()) {
                                            newBitValueFlg_2 = false;
                                        } else if (view.getId() == max_flow_threshold_checkbox.getId()) {
                                            newBitValueFlg_1 = false;

                                            max_flow_threshold_value_layout.setVisibility(View.GONE);
                                            max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                                            max_overshoot_tolerance_flow_title.setVisibility(View.GONE);

                                            max_restart_condition_flow_line.setVisibility(View.GONE);
                                            max_restart_condition_flow_layout.setVisibility(View.GONE);
                                        } else   // Bit-0
                                            if (view.getId() == min_flow_threshold_checkbox.getId()) {
                                                newBitValueFlg_0 = false;

                                                min_flow_threshold_value_layout.setVisibility(View.GONE);
                                                min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                                                min_overshoot_tolerance_flow_title.setVisibility(View.GONE);

                                                min_restart_condition_flow_line.setVisibility(View.GONE);
                                                min_restart_condition_flow_layout.setVisibility(View.GONE);
                                            }
            }
            // Each level is only 0 or 1, so the byte casts here and in the next group leave the
            // value unchanged.
            int newBitLevel_2 = (byte) (newBitValueFlg_2 ? 1 : 0);
            int newBitLevel_1 = (byte) (newBitValueFlg_1 ? 1 : 0);
            int newBitLevel_0 = (byte) (newBitValueFlg_0 ? 1 : 0);

            int newOptionValue_2 = (byte) newBitLevel_2;
            int newOptionValue_1 = (byte) newBitLevel_1;
            int newOptionValue_0 = (byte) newBitLevel_0;

            // Packs the three flags back as bit 2, bit 1, bit 0. Only these three bits are
            // rebuilt, so any bit above bit 2 in the old value comes out as 0. For example, old
            // 0b101 (5) with a max threshold box checked gives (1 << 1 | 1) << 1 | 1 = 7, and old
            // 0b1011 (11) with a min box unchecked gives 0b010 (2).
            int newSettings = (newOptionValue_2 << 1 | newOptionValue_1) << 1 | newOptionValue_0;

            deviceSettings.setConstantEvoSettings(newSettings);
        }
    };

    /**
     * Listener for the Static Head EditText when it loses focus.
     * Clamps the entered value to the pump's lift range and to at least 1,
     * then stores it as the TDH value.
     */
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This runs only when the field loses focus, so input is checked and stored once per
            // edit, not per keystroke.
            if (!hasFocus) {
                // These defaults are used only when no pump database is set, giving a range of 0
                // to 10.
                int maxLift = 10;
                int minLift = 0;

                // Any failure lands in the catch block, which puts back the stored TDH value and
                // leaves it unchanged. This includes text that does not parse as a number and
                // errors while reading the lift range.
                try {
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }

                    Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                    Log.i(TAG, "onFocusChange: minLift >> " + minLift);

                    // Empty text is replaced by the stored TDH value, so the parse below sees a
                    // number instead of failing on an empty field.
                    if (staticHeadEditText.getText().length() <= 0) {
                        staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Each check re-reads and re-parses the text, so each step sees the value
                    // written by the step before it. The comparison uses the converted value
                    // against the lift range.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        staticHeadEditText.setText(output.outputString((double) maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The minimum is checked after the maximum. If minLift is above maxLift, a
                    // value clamped down to maxLift is then raised to minLift.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLift) {
                        staticHeadEditText.setText(output.outputString((double) minLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The floor of 1 is applied last, so it wins over the lift range. With minLift
                    // 0 and an entry of 0.5 the result is 1, and even with maxLift 0 the result is
                    // still 1.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
                        staticHeadEditText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The stored value is parsed back from the text as now shown, so it carries
                    // whatever rounding outputString applied to a clamped value.
                    double tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);

                    Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);

                    deviceSettings.setTDHValue(tdhValue);

                } catch (Exception e) {
                    // This restores the field from the stored value. setTDHValue was not reached,
                    // so the previously stored TDH stays in deviceSettings.
                    staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(NewPumpFeaturesPS2.TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.new_pump_features_ps2);

        // getting data from intent
        // check if the data is valid
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Copy the incoming extras before setOnlineStatus writes into the live bundle.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Replaces the field initializer so the snapshot holds only the settings as they are at
        // creation.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter ifstatus = new IntentFilter();
        ifstatus.addAction(Global.ONLINE_STATUS);
        this.registerReceiver(this.connectStateReceiver, ifstatus);

        final SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The unit preference defaults to false when never set.
        output = new Output(prefs.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView titleText = (TextView) findViewById(R.id.title_tv);
        TextView titleText_add = (TextView) findViewById(R.id.title_add_tv);
        titleText.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // No stored profile for this pump number leaves the subtitle empty. Otherwise it reads as
        // "controller type-pump".
        if (pumpDatabase != null) {
            titleText_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleText_add.setText("");
        }

        dummyText = (EditText) findViewById(R.id.dummytext);

        combinationSource = new String[]{
                getString(R.string.feature_help_hint21),
                getString(R.string.feature_help_hint22),
                getString(R.string.feature_help_hint23)
        };

        /** pressure control layout, checkbox **/
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);

        /** pressure control layout, input source: **/
        pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);

        pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);

        pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);

        pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);

        /** level control layout, checkbox **/
        level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);

        /** level control layout, input source: **/
        level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);

        level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);

        level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);

        level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

        binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrows_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrows_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);

        pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);

        sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);

        sun_switch_stop_pump_checkbox = (CheckBox) findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = (CheckBox) findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);

        binary_output_line = (ImageView) findViewById(R.id.binary_output_line);
        power_pack_activate_layout = (LinearLayout) findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = (LinearLayout) findViewById(R.id.sun_switch_stop_pump_layout);

        irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        Act_Irr_1_value_layout = (LinearLayout) findViewById(R.id.Act_Irr_1_value_layout);
        IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Save is usable only while online. The flag is also written back into extras.
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // we register receiver for actual data from our pump
        IntentFilter ifActualData = new IntentFilter();
        ifActualData.addAction(Global.ACTUAL_DATA);
        this.registerReceiver(this.actualDataReceiver, ifActualData);

        // These calls must run before loadControls. It dereferences the per-level pressure views
        // and checkboxes, which onCreate does not assign itself.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();

        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        // now we have set the receiver&listener it is time to show to set the checkbox
        loadControls();
        checkFeatureList();
    }

    /**
     * Each loader sets view state from DeviceSettings in turn: pressure, level, water meter,
     * binary outputs.
     */
    private void loadControls() {
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();

    }

    private void setOnlineStatus(boolean status) {
        extras.putBoolean(Global.ONLINE_STATUS, status);
        if (status) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * Derives which pressure inputs are usable and checks the boxes that match the stored
     * controls. Unusable inputs are then unchecked and reset even if the device had them
     * configured. Change listeners are attached only after the initial state is set, so loading
     * does not trigger them.
     */
    @SuppressLint("SetTextI18n")
    private void loadControlByPressure() {

        boolean hasOneInput = false;
        boolean hasControl1 = false;
        boolean hasControl2 = false;
        boolean hasCombineControl = false;
        boolean hasTwoInputs = false;

        // An input qualifies for pressure control only if it is a pressure sensor that is neither
        // used for level (WLM) nor as a speed potentiometer.
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isSpeedPoti1Flag()) {
            hasOneInput = true;
            hasControl1 = true;
        }

        // Clickability is set before any stored state is applied. Enabled state and colour are set
        // further down.
        pressure_input_source_1.setClickable(hasControl1);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isSpeedPoti2Flag()) {
            hasOneInput = true;
            hasControl2 = true;
        }

        pressure_input_source_2.setClickable(hasControl2);

        // A combined source needs both inputs to qualify. With only one, the combine option stays
        // disabled.
        if (hasControl1 && hasControl2) {
            hasTwoInputs = true;
            if (hasControl1 || hasControl2) {
                hasCombineControl = true;
            }
        }

        pressure_input_source_combine.setClickable(hasCombineControl);

        pressure_checkbox.setClickable(hasOneInput);

        boolean isChecked = false;
        // check pressure control settings

        if (hasOneInput && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored source is an ordinal into Global.source. An out-of-range value is
                // caught and logged, and control 1 then loads as unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        if (hasControl1) {
                            pressure_input_source_1.setChecked(true);

                            pressure_l1_on_off_checkbox.setChecked(true);
                            pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                            isChecked = true;
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        // Combined sources are shown on the level 3 views. combinationSourceType
                        // keeps the stored ordinal so the combination label matches it.
                        if (hasTwoInputs) {
                            pressure_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                            pressure_l3_on_off_checkbox.setChecked(true);
                            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                            isChecked = true;
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // Control 2 is read on its own flag, so input 2 can be checked together with input 1 or a
        // combined source.
        if (hasControl2 && deviceSettings.isPressureInputControl2Flag()) {
            pressure_input_source_2.setChecked(true);

            pressure_l2_on_off_checkbox.setChecked(true);
            pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
            constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            isChecked = true;
        }

        // Constant pressure counts as active whatever the stored source is, even when the source
        // is out of range or unhandled. These cases are not gated on the input checks. Any input
        // they check is cleared again below if it does not qualify.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            // check constant value control settings
            isChecked = true;
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        // For constant pressure the on/off checkbox is made visible but left
                        // unchecked. Only the constant pressure checkbox is checked.
                        pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l1_checkbox.setChecked(true);
                        constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l2_checkbox.setChecked(true);
                        constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l3_checkbox.setChecked(true);
                        constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // The listener is attached after the setChecked calls above so loading does not fire it.
        // Disabled inputs get no listener.
        if (hasControl1) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);

            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            // Clears any controls loaded for this input, so a disabled input never stays
            // configured.
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if (hasControl2) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setChecked(false);
            resetPressureControl(pressure_input_source_2.getId());
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        if (hasCombineControl) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // When nothing loaded as active but an input qualifies, the checkbox stays enabled and
        // unchecked, with its source list hidden.
        if (isChecked) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            if (!hasOneInput) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // Attached last so the setChecked calls above do not trigger it.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }

    @SuppressLint("SetTextI18n")
    private void selectPressureControlFunctions(int id) {
        if (id == pressure_l1_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);
            } else {
                // The new constant source is written before the other constant boxes are
                // unchecked. If those unchecks reach deselectPressureControlFunctions, its source
                // check no longer matches and the new setting survives.
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                //both pressure and const pressure source are the same, so un-set one
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (id == pressure_l2_on_off_checkbox.getId()) {
            // Input 2 on/off only sets the control 2 flag and does not write a source.
            deviceSettings.setPressureInputControl2Flag(true);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                //both pressure and const pressure source are the same, so un-set one
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == pressure_l3_on_off_checkbox.getId()) {
            // The combined line stores its on/off state in the control 1 flag and control 1
            // source, not in a field of its own, so it shares that state with input 1. Switching
            // it on replaces any input 1 source with combinationSourceType.
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                //update the text
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                //both pressure and const pressure source are the same, so un-set one
                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses selectPressureControlFunctions for the box with this id. Device flags are kept
     * while an input still serves WLM, and layout rows are hidden in every case.
     */
    private void deselectPressureControlFunctions(int id) {
        if (id == pressure_l1_on_off_checkbox.getId()) {
            //if the input is used for WLM, do not reset its flags
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            // Device constant settings, including the evo settings reset to 0, are cleared only
            // when this line owns constant pressure. The threshold boxes of the other two lines
            // are cleared with them in that case. This line's own threshold boxes are always
            // cleared.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);

                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }

            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);

            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (id == pressure_l2_on_off_checkbox.getId()) {
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);

                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }

            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);

            constant_pressure_control_l2_layout.setVisibility(View.GONE);
        } else if (id == pressure_l3_on_off_checkbox.getId()) {
            //deselect both input pressure flags
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == combinationSourceType &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);

                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
            }
            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);

            constant_pressure_control_l3_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fully withdraws one pressure input source. Its on/off and constant boxes are unchecked and
     * hidden, its thresholds are cleared, and device state is reset under the same WLM rules as
     * deselectPressureControlFunctions.
     */
    private void resetPressureControl(int id) {
        //it clears inversion button as well
        int sourceValue = 0;
        switch (id) {
            case R.id.pressure_input_source_1:
                sourceValue = Global.source.INPUT_1.ordinal();

                pressure_input_source_1.setChecked(false);
                pressure_l1_on_off_checkbox.setChecked(false);
                pressure_l1_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l1_1_layout.setVisibility(View.GONE);
                pressure_limit_l1_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l1_layout.setVisibility(View.GONE);

                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l1_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }

                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_2:
                sourceValue = Global.source.INPUT_2.ordinal();

                pressure_input_source_2.setChecked(false);
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_l2_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);

                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
                if (!deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_combine:
                sourceValue = combinationSourceType;

                pressure_input_source_combine.setChecked(false);
                // This drops the combination suffix from the label, which the select path appends
                // with getCombinationText.
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                pressure_l3_on_off_checkbox.setChecked(false);
                pressure_l3_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l3_1_layout.setVisibility(View.GONE);
                pressure_limit_l3_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l3_layout.setVisibility(View.GONE);

                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
                break;
            default:
                break;
        }

        // Constant pressure is cleared only if it was bound to the source being reset. A constant
        // flow setting on the same source is left alone.
        if (deviceSettings.getConstantValueSource() == sourceValue && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadControlByWlm(){
        //set flags to enable one or both input sources
        boolean enableInputSource1 = false;
        boolean enableInputSource2 = false;
        boolean enableInputCombined = false;
        boolean enableWlmMsg = false;

        //check if the input sources are available for level control
        if (deviceSettings.isPressureWLMFlag()) {
            enableInputSource1 = true;
            enableWlmMsg = true;
        }
        level_input_source_1.setClickable(enableInputSource1);

        if (deviceSettings.isPressureWLMFlag2()) {
            enableInputSource2 = true;
            enableWlmMsg = true;
        }
        level_input_source_2.setClickable(enableInputSource2);

        if (enableInputSource1 && enableInputSource2) {
            enableInputCombined = true;
            enableWlmMsg = true;
        }
        level_input_source_combine.setClickable(enableInputCombined);
        // The level box stays clickable while at least one input supports WLM, even if no level
        // input is active yet.
        level_checkbox.setClickable(enableWlmMsg);

        boolean levelInputAlreadyActive = false;

        //restore the level control of input 1 or of the combined inputs
        if (enableWlmMsg && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // Indexing values() works as a range check: it returns the same number when the
                // stored source is in range and throws when it is negative or too large. The catch
                // below then logs it and leaves level control of input 1 and the combination
                // unrestored.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    //input 1
                    case 1:
                        if (enableInputSource1) {
                            levelInputAlreadyActive = true;
                            //check the flag for input 1
                            level_input_source_1.setChecked(true);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    //combined input sources
                    case 3:
                    case 4:
                    case 5:
                        if (enableWlmMsg && enableInputSource1 && enableInputSource2) {
                            levelInputAlreadyActive = true;
                            //check the flag for input combined
                            level_input_source_combine.setChecked(true);
                            // This takes the combination type from the device before the label
                            // text is built, so later comparisons against combinationSourceType
                            // match the stored source.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination)+ getCombinationText());
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException exception) {
                Log.e(TAG, "Exception: " + exception.getMessage(), exception);
            }
        }
        //read flags for input 2
        if (enableInputSource2 && deviceSettings.isPressureInputControl2Flag()) {
            levelInputAlreadyActive = true;
            level_input_source_2.setChecked(true);
            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
        }

        //show check box input 1 or change color and icon;
        if (enableInputSource1) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // The listener is attached after the checked states above are restored, so those
            // setChecked calls do not reach it unless an earlier call already attached it. A
            // disabled input gets no listener from this method.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        //show check box input 2 or change color and icon;
        if (enableInputSource2) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        //show check box input combined or change color and icon;
        if (enableInputCombined) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }


        //select the level checkbox if a level input is active, disable it if no input supports WLM
        if (levelInputAlreadyActive) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            // levelMsg is reset to 0 when a level input was restored and set to 1 only when no
            // input supports WLM. In the remaining case it keeps its earlier value.
            levelMsg = 0;
            level_checkbox.setChecked(true);

            //show input sources for level
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);

            //hide input sources for level
            level_input_source_layout.setVisibility(View.GONE);

            // With WLM available but no level input active, the box stays enabled and unchecked so
            // the user can choose a source.
            if (!enableWlmMsg) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // The listener is attached last so that setChecked above does not trigger it on the first
        // call.
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }

    private void resetLevelControl(int viewId) {
        switch (viewId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);
                // The device setting is cleared only when control 1 is driven by input 1 and the
                // WLM flag is set; otherwise only the screen is reset and the stored source is
                // kept.
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()
                        && deviceSettings.isPressureWLMFlag()) {  // PS2
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);   // PS2
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);
                // For input 2 only the control 2 flag is cleared; control 1's source is not
                // touched here.
                if (deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false); // PS2
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);

                // Restores the default label, since the combination checkbox text may have been
                // changed while it was active.
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));

                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                // The combination is cleared only when control 1 uses the combination source value
                // and both WLM flags are set; then both input flags are cleared together.
                if (deviceSettings.getPressureControl1Source() == combinationSourceType
                        && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {    // PS2
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);  // PS2
                    deviceSettings.setPressureInputControl2Flag(false); // PS2
                }
                break;
            default:
                break;
        }
    }

    private void loadControlWaterMeter() {

        boolean flowFlag = deviceSettings.isFlowMeterFlag();

        water_meter_checkbox.setClickable(flowFlag);

        boolean dailyAmountControlFlag = false;
        // Amount control settings 1 and 2 both count as daily amount control being active; any
        // other value leaves it off.
        if ((deviceSettings.getAmountControlSetting() == 1)
                || (deviceSettings.getAmountControlSetting() == 2)) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            int amountControlSetting = deviceSettings.getAmountControlSetting();
            water_amount_checkbox.setChecked(true);
            deviceSettings.setAmountControlSetting(amountControlSetting);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            dailyAmountControlFlag = true;
        }

        boolean constantFlowControlFlag = false;
        // Constant flow counts as active only when both the setting is CONSTANT_FLOW_EVO_1 and the
        // source is BINARY_FLOW.
        if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {

            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
            constantFlowControlFlag = true;
        }

        // An active amount or flow control enables and checks the water meter box even when the
        // flow meter flag is off.
        if (dailyAmountControlFlag || constantFlowControlFlag) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {

            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);

            // The box is disabled and greyed only when there is no flow meter and no water control
            // is active; waterMeterMsg 1 then selects the alternative help text.
            if (!flowFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Listener is attached only after the checkbox state is set above, so loading the stored
        // settings does not fire the change handler.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

    private void loadBinaryOutputSettings() {
        // The overview starts collapsed only when no output bit is set and sun switch setting 2 is
        // not active; setting 2 alone keeps it open.
        if ((deviceSettings.getBinaryOutputSettings() == 0) && deviceSettings.getSunswitchSettings() != 2) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);   // drawable image for down arrow
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);   // drawable image for up arrow
        }

        // binary output settings are a bit mask: 1 pump speed, 2 sun switch, 4 source low, 8 tank full
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        // Bit 2 also checks the stop-pump option, keeping the two sun switch checkboxes in step.
        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            // With sun switch setting 2 this checkbox is left alone here, because it is forced on
            // further down; clearing it first would drop the state shown on screen.
            if (deviceSettings.getSunswitchSettings() != 2) {
                sun_switch_activate_checkbox.setChecked(false);
            }
            sun_switch_stop_pump_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }


        // Sun switch setting 2 forces both the sun switch and power pack boxes on and shows the
        // irradiation limit rows, whatever bit 2 of the output mask says.
        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);  // PS2

            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            Act_Irr_1_value_layout.setVisibility(View.VISIBLE);

            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            power_pack_activate_checkbox.setChecked(false);     // PS2

            IrrLimitLabelLine1.setVisibility(View.GONE);
            Act_Irr_1_value_layout.setVisibility(View.GONE);

            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);

        }


        // The stop-pump row is only ever shown here, never hidden, so an unchecked sun switch
        // leaves it as the layout defines it. The power pack row needs the controller name to
        // contain "PS2-1800" and is hidden when the database is null.
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            if (pumpDatabase != null) { // PS2
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }
        }

        // Shows sun switch limit value 1 without a unit, which is what the irradiation limit field
        // edits.
        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // Listeners are registered last, after every setChecked call above, so the initial load
        // does not run the change handlers and rewrite the settings it just read.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);
        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);  // PS2
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    /**
     * Save the new settings. Finish the dialog and hand over all set parameters.
     */
    private void saveSystem() {

        // Moving focus to the dummy field makes the field being edited lose focus, so its
        // focus-change listener runs before the extras are handed back.
        dummyText.requestFocus();


        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and logged so the activity still finishes.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        // The caller gets CHANGE_SETTINGS' ordinal as the result code, not RESULT_OK, together
        // with all extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    /**
     * Close the activity without handing over any settings.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // No result is set here, so the caller receives the default canceled result and no extras.
        finish();
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnPressureHelpClick(View view) {
        showHelp(HELP_PRESSURE_ID, view.getId(), pressureMsg);
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnLevelHelpClick(View view) {
        showHelp(HELP_LEVEL_CONTROL_ID, view.getId(), levelMsg);
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnWaterMeterHelpClick(View view) {
        showHelp(HELP_WATER_METER_ID, view.getId(), waterMeterMsg);
    }

    /**
     * shows the help dialog for binary output settings
     *
     * @param view The view that was clicked.
     */
    public void OnBinaryOutputHelpClick(View view) {
        showHelp(HELP_BINARY_OUTPUT, view.getId(), 0);
    }

    /**
     * Shows the help for a specific button.
     *
     * @param type The kind of help (pressure help, level help, water meter help, binary output help)
     * @param id   The id of the selected button.
     * @param msg  The message that should be set, depending on the currently set sensor type.
     */
    private void showHelp(int type, int id, int msg) {
        // Type selects the help group: 0 pressure, 1 level, 2 water meter, 3 binary output. Msg is
        // only consulted for the pressure, level and water meter control entries, where 1 picks
        // the alternative text.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        switch (type) {
            case HELP_PRESSURE_ID:
                switch (id) {
                    case R.id.help_constant_pressure:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint7);
                        break;
                    case R.id.help_max_pressure_overshoot_tolerance:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_max_pressure_threshold_control:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint12));
                        break;
                    case R.id.help_min_pressure_overshoot_tolerance:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_min_pressure_threshold_control:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint13));
                        break;
                    case R.id.help_pressure_adjustment_speed:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint10));
                        break;
                    case R.id.help_pressure_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setTitle(R.string.help_wlm_title1);
                                alertDialog.setMessage(R.string.help_wlm_msg4);
                                break;
                            default:
                                alertDialog.setTitle(R.string.help_wlm_title4);
                                alertDialog.setMessage(R.string.feature_help_hint1);
                                break;
                        }
                        break;
                    case R.id.help_pressure_input_source_1:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_inversion:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint11));
                        break;
                    case R.id.help_pressure_on_off:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case HELP_LEVEL_CONTROL_ID:
                // The level group title is set before the id switch; the on/off entry and the
                // fallback overwrite it.
                alertDialog.setTitle(R.string.feature_help_hint8);
                switch (id) {
                    case R.id.help_level_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setMessage(R.string.feature_help_hint10);
                                break;
                            default:
                                alertDialog.setMessage(R.string.feature_help_hint9);
                                break;
                        }
                        break;
                    case R.id.help_level_input_source_1:
                        alertDialog.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        alertDialog.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        alertDialog.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_on_off:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case HELP_WATER_METER_ID:
                alertDialog.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_constant_flow_control:
                        alertDialog.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        alertDialog.setMessage(R.string.feature_help_hint18);
                        break;
                    case R.id.help_daily_amount_control:
                        alertDialog.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_flow_adjustment_speed:
                        alertDialog.setMessage(getString(R.string.feature_hint15));
                        break;
                    case R.id.help_flow_inversion:
                        alertDialog.setMessage(getString(R.string.feature_hint16));
                        break;
                    case R.id.help_max_flow_overshoot_tolerance:
                        alertDialog.setMessage(getString(R.string.feature_hint19));
                        break;
                    case R.id.help_max_flow_threshold_control:
                        alertDialog.setMessage(getString(R.string.feature_hint17));
                        break;
                    case R.id.help_min_flow_overshoot_tolerance:
                        alertDialog.setMessage(getString(R.string.feature_hint19));
                        break;
                    case R.id.help_min_flow_threshold_control:
                        alertDialog.setMessage(getString(R.string.feature_hint18));
                        break;
                    case R.id.help_static_head_iv:
                        alertDialog.setMessage(getString(R.string.static_head_info));
                        break;
                    case R.id.help_water_meter_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setMessage(R.string.feature_help_hint15);
                                break;
                            default:
                                alertDialog.setMessage(R.string.feature_help_hint14);
                                break;
                        }
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case HELP_BINARY_OUTPUT:
                alertDialog.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_sun_switch_activate:
                        if (pumpDatabase != null) { // PS2
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                // PS2-1800 controllers get a second numbered hint, matching the
                                // power pack row that only they show; others, and a null database,
                                // get hint (1) only.
                                alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" + "(2)\t" + getString(R.string.feature_hint4) + "\n");
                            } else {
                                alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3));
                        }
                        break;
                    case R.id.help_sun_switch_option1:
                        alertDialog.setMessage(getString(R.string.feature_hint5));
                        break;
                    case R.id.help_power_pack_activate:
                        alertDialog.setMessage(getString(R.string.feature_hint6));
                        break;
                    case R.id.help_pump_speed_activate:
                        alertDialog.setMessage(R.string.feature_help_hint26);
                        break;
                    case R.id.help_source_low_activate:
                        alertDialog.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_tank_full_activate:
                        alertDialog.setMessage(R.string.feature_help_hint29);
                        break;
                    default:
                        // Unknown ids in the binary output group show "-" under the group title,
                        // unlike the other groups.
                        alertDialog.setMessage("-");
                        break;
                }
                break;
            default:
                alertDialog.setTitle("TODO");
                alertDialog.setMessage("TODO");
                break;
        }

        alertDialog.setCancelable(true);
        // The empty listener still gives the dialog an OK button; the dialog dismisses itself on
        // the click.
        alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = alertDialog.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancelSystem so the receivers are unregistered and no settings are
        // returned.
        cancelSystem();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Enables the level controls when a pressure sensor is present.
     */
    private void checkFeatureList() {

        // Either pressure sensor flag enables all level inputs, limits and delays. Nothing is
        // disabled here, so without a sensor the controls keep the state they already have.
        if (deviceSettings.isPressureSensorFlag()
                || deviceSettings.isPressureSensor2Flag()) {

            // level
            level_checkbox.setClickable(true); // level control activate
            level_input_source_1.setClickable(true); // level input source 1
            level_input_source_2.setClickable(true); // level input source 2
            level_input_source_combine.setClickable(true); // level input source 1 or 2
            BaseUtils.enableButton(this, level_limit_l1_1_button); // level L1-1 limit
            BaseUtils.enableButton(this, level_limit_l1_2_button); // level L1-2 limit
            level_limit_l1_1_value.setClickable(true); // level L1-1 limit
            level_limit_l1_2_value.setClickable(true); // level L1-2 limit
            BaseUtils.enableButton(this, level_limit_l2_1_button); // level L2-1 limit
            BaseUtils.enableButton(this, level_limit_l2_2_button); // level L2-2 limit
            level_limit_l2_1_value.setClickable(true); // level L2-1 limit
            level_limit_l2_2_value.setClickable(true); // level L2-2 limit
            BaseUtils.enableButton(this, level_limit_l3_1_button); // level L3-1 limit
            BaseUtils.enableButton(this, level_limit_l3_2_button); // level L3-2 limit
            level_limit_l3_1_value.setClickable(true); // level L3-1 limit
            level_limit_l3_2_value.setClickable(true); // level L3-2 limit
            level_control_delay_l1_value.setClickable(true); // level L1 control delay
            level_control_delay_l2_value.setClickable(true); // level L2 control delay
            level_control_delay_l3_value.setClickable(true); // level L3 control delay
        }
    }

    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l1() {
        // Lookups are scoped to this group's root, so other groups built from the same child ids
        // are not picked up.
        View pressure_l1_switch_control = findViewById(R.id.pressure_switch_control_1);

        pressure_l1_on_off_checkbox = (CheckBox) pressure_l1_switch_control.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is first found by its layout id and then given a generated id. From here on,
        // findViewById with the layout id no longer reaches it, so every lookup must come before
        // its setId.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = (LinearLayout) pressure_l1_switch_control.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = (LinearLayout) pressure_l1_switch_control.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());

        pressure_limit_l1_1_button = (Button) pressure_l1_switch_control.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this,pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = (Button) pressure_l1_switch_control.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this,pressure_limit_l1_2_button);

        pressure_limit_l1_1_value = (EditText) pressure_l1_switch_control.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = (EditText) pressure_l1_switch_control.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());

        pressure_limit_l1_1_unit = (TextView) pressure_l1_switch_control.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = (TextView) pressure_l1_switch_control.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // The on/off box and the constant pressure box share
        // pressureControlTypeOnCheckedChangeListener.
        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // First pressure limit value and EditText
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput,
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l1_1_unit.setText(output.outputString(0.,
                Output.ValueType.PRESSURE_PRECISE, false, true));
        // Second pressure limit value and EditText
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5,
                    Output.ValueType.PRESSURE_PRECISE,  true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE,  true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.,
                Output.ValueType.PRESSURE_PRECISE, false,true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above)); // PL1 ABOVE
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below)); // PL2 BELOW

            // With the flag set, limit 1 is the upper trip (ABOVE) and limit 2 the lower (BELOW),
            // so limit 2 must sit under limit 1. If it does not, limit 2 is rebuilt as value1
            // minus the larger of 0.5 and 20% of value1, kept within 0..maxPressureInput. For
            // example, 4 gives 4 - 0.8 = 3.2, 1 gives 1 - 0.5 = 0.5, and 0.3 gives 0. Equal limits
            // are left as they are.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(
                        Math.max(deviceSettings.getPressureInputControl1Value1() -
                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0),
                        maxPressureInput));
                // The box was filled before this correction, so it is written again to show the
                // corrected stored value.
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below)); // PL1 BELOW
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above)); // PL2 ABOVE

            // Without the flag, limit 1 is the lower trip and limit 2 the upper, so limit 2 must
            // exceed limit 1. If it does not, it becomes value1 plus the larger of 0.5 and 20% of
            // value1, capped at maxPressureInput. For example, 4 gives 4.8, 1 gives 1.5, and 655
            // gives 655.35.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(
                        Math.max(deviceSettings.getPressureInputControl1Value1() +
                                Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0),
                        maxPressureInput));
                // The box was filled before this correction, so it is written again to show the
                // corrected stored value.
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l1_layout = (LinearLayout) pressure_l1_switch_control.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = (EditText) pressure_l1_switch_control.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());

        // Clamp the delay to 0..255
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        }
        else if (deviceSettings.getPressureControl1Delay() > 255){
            pressure_control_delay_l1_value.setText("255");
        }
        else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, empty text becomes 0 and anything above 255 becomes 255. There is
                // no lower clamp here. The text is parsed twice, so it must hold an integer, or
                // Integer.parseInt throws NumberFormatException.
                if(!hasFocus){
                    if(pressure_control_delay_l1_value.getText().length()<=0){
                        pressure_control_delay_l1_value.setText("0");
                    }
                    if(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) >255){
                        pressure_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
                }
            }
        });

        /** Constant pressure settings group */
        View pressure_l1_constant_pressure = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_checkbox = (CheckBox) pressure_l1_constant_pressure.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());
        constant_pressure_control_l1_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        pressure_set_point_l1_unit = (TextView) pressure_l1_constant_pressure.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());
        pressure_Kp_label_l1 = (TextView) pressure_l1_constant_pressure.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());
        pressure_Kp_value_l1 = (EditText) pressure_l1_constant_pressure.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        inversion_pressure_l1_checkbox = (CheckBox) pressure_l1_constant_pressure.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_checkbox = (CheckBox) pressure_l1_constant_pressure.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        max_pressure_threshold_l1_unit = (TextView) pressure_l1_constant_pressure.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l1_unit.setId(generateViewId());

        max_overshoot_tolerance_l1_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());

        max_restart_condition_l1_line = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        max_restart_l1_spinner = (Spinner) pressure_l1_constant_pressure.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l1_spinner.setId(generateViewId());
        max_restart_condition_l1_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 4 of the constant evo settings marks inversion. It counts only when the constant
        // setting is CONSTANT_PRESSURE_EVO_1 on INPUT_1. The listener is attached first, so
        // setChecked(true) also runs it. There is no else branch, so otherwise the box keeps its
        // layout state.
        if (((deviceSettings.getConstantEvoSettings() & 4) == 4)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()))  {
            inversion_pressure_l1_checkbox.setChecked(true);
        }
        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 2 marks the max pressure threshold, under the same setting and source condition. The
        // listener is attached first, so a state change here runs it.
        if (((deviceSettings.getConstantEvoSettings() & 2) == 2)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
            max_pressure_threshold_l1_checkbox.setChecked(true);
        }
        else
            max_pressure_threshold_l1_checkbox.setChecked(false);


        // Same display-only 0..255 clamp as the delay; the stored value changes only on focus
        // loss.
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l1_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxAcceptTime() > 255){
            max_overshoot_tolerance_l1_value.setText("255");
        }
        else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Empty becomes 0 and above 255 becomes 255 before storing, as for the delay.
                if(!hasFocus){
                    if(max_overshoot_tolerance_l1_value.getText().length()<=0){
                        max_overshoot_tolerance_l1_value.setText("0");
                    }
                    if(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()) >255){
                        max_overshoot_tolerance_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
                }
            }
        });

        // Display-only 0..255 clamp; the stored value changes only on focus loss.
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l1_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxRestartValue() > 255){
            max_restart_condition_l1_value.setText("255");
        }
        else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l1_value.invalidate();
        max_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // An empty restart value falls back to 1, not 0 as the tolerance fields do.
                    // Typed values are still only capped at 255.
                    if(max_restart_condition_l1_value.getText().length()<=0){
                        max_restart_condition_l1_value.setText("1");
                    }
                    if(Integer.parseInt(max_restart_condition_l1_value.getText().toString()) >255){
                        max_restart_condition_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
                }
            }
        });

        min_pressure_threshold_l1_checkbox = (CheckBox) pressure_l1_constant_pressure.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        min_pressure_threshold_l1_unit = (TextView) pressure_l1_constant_pressure.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l1_unit.setId(generateViewId());

        min_overshoot_tolerance_l1_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());

        min_restart_condition_l1_line = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        min_restart_l1_spinner = (Spinner) pressure_l1_constant_pressure.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l1_spinner.setId(generateViewId());
        min_restart_condition_l1_layout = (LinearLayout) pressure_l1_constant_pressure.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = (EditText) pressure_l1_constant_pressure.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());

        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 1 marks the min pressure threshold, under the same condition as the inversion and
        // max bits.
        if (((deviceSettings.getConstantEvoSettings() & 1) == 1)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {

            min_pressure_threshold_l1_checkbox.setChecked(true);
        }
        else
            min_pressure_threshold_l1_checkbox.setChecked(false);
        // Display-only 0..255 clamp; the stored value changes only on focus loss.
        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l1_value.setText("0");
        }
        else if (deviceSettings.getConstantMinAcceptTime() > 255){
            min_overshoot_tolerance_l1_value.setText("255");
        }
        else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(min_overshoot_tolerance_l1_value.getText().length()<=0){
                        min_overshoot_tolerance_l1_value.setText("0");
                    }
                    if(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()) >255){
                        min_overshoot_tolerance_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
                }
            }
        });
        // Display-only 0..255 clamp; the stored value changes only on focus loss.
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l1_value.setText("0");
        }
        else if (deviceSettings.getConstantMinRestartValue() > 255){
            min_restart_condition_l1_value.setText("255");
        }
        else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // An empty restart value falls back to 1, as for the max restart value.
                    if(min_restart_condition_l1_value.getText().length()<=0){
                        min_restart_condition_l1_value.setText("1");
                    }
                    if(Integer.parseInt(min_restart_condition_l1_value.getText().toString()) >255){
                        min_restart_condition_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
                }
            }
        });

        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Adapters come before listeners, and listeners before setSelection. That way the stored
        // selection also sets the restart value layout's visibility.
        max_restart_l1_spinner.setAdapter(getArrayAdapter());
        min_restart_l1_spinner.setAdapter(getArrayAdapter());

        max_restart_l1_spinner.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        min_restart_l1_spinner.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());

        // The listener writes pos back into deviceSettings, so this selection stores the same
        // index again. The stored setting is used directly as a spinner position.
        max_restart_l1_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l1_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point shows "0.0" as plain text, not through output. The stored value
        // stays negative until the focus listener runs.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        }
        else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.,
                Output.ValueType.PRESSURE_PRECISE, false, true));


        // If no valid max pressure stop value, set to 0 (for the user).
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l1_value.setText("0.0");
        }
        else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l1_unit.setText(output.outputString(0.,
                Output.ValueType.PRESSURE_PRECISE, false, true));

        // If no valid min pressure stop value, set to 0 (for the user).
        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l1_value.setText("0.0");
        }
        else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l1_unit.setText(output.outputString(0.,
                Output.ValueType.PRESSURE_PRECISE, false,true));

        // Kp is shown as stored, with no range check or pressure formatting.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    // Stores the min restart setting and shows the restart value only for the first option
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // The spinner position is stored as the setting index, so the adapter's item order
            // must match the device's numbering.
            deviceSettings.setConstantMinRestartSettings(pos);
            // Only option 0 uses a restart value. For other options the row is hidden, but the
            // stored value is kept.
            if (pos == 0) {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Stores the max restart setting and shows the restart value only for the first option
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
            // The spinner position is stored as the setting index, so the adapter's item order
            // must match the device's numbering.
            deviceSettings.setConstantMaxRestartSettings(pos);
            // Only option 0 uses a restart value. For other options the row is hidden, but the
            // stored value is kept.
            if (pos == 0) {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Binds the pressure switch and constant pressure views of the _2 layouts, fills them from
     * deviceSettings and attaches their listeners. deviceSettings, output and both included
     * layouts must exist before the call, since they are dereferenced without checks.
     */
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l2(){

        View pressureSwitchView = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_checkbox = pressureSwitchView.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is looked up by its layout id first and then given a generated id. The order
        // matters: after setId, findViewById with the R.id value no longer reaches this view.
        pressure_l2_on_off_checkbox.setId(generateViewId());

        pressure_limit_l2_1_layout = pressureSwitchView.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout = pressureSwitchView.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = pressureSwitchView.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = pressureSwitchView.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = pressureSwitchView.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = pressureSwitchView.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());

        pressure_limit_l2_1_unit = pressureSwitchView.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = pressureSwitchView.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());

        // The on/off box gets its listener here but no initial checked state.
        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // A negative stored limit 1 shows maxPressureInput (655.35) in the field. Only the text is
        // set; deviceSettings keeps the negative value.
        if (deviceSettings.getPressureInputControl2Value1() < 0)
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput,Output.ValueType.PRESSURE_PRECISE,true,false));
        else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // Unit labels use the flags false,true with a 0.0 value. Value fields use true,false with
        // the real value.
        pressure_limit_l2_1_unit.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
        // A negative stored limit 2 shows 1.5 instead, and again deviceSettings is left unchanged.
        if (deviceSettings.getPressureInputControl2Value2() < 0)
            pressure_limit_l2_2_value.setText(output.outputString(1.5,Output.ValueType.PRESSURE_PRECISE,true,false));
        else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));

        if (deviceSettings.isPressureSwitchControl2Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // The comparison reads the stored values, not the field text, so a negative stored
            // limit 1 takes part here as a negative number. Only the limit 2 field is rewritten;
            // the limit 1 field keeps what was set above.
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                // With the switch flag set, limit 1 is the upper (above) bound and limit 2 the
                // lower, so limit 2 must not exceed limit 1. When it does, limit 2 is rebuilt as
                // limit 1 minus the larger of 0.5 and 20% of limit 1, clamped to
                // 0..maxPressureInput. For limit 1 = 10 that gives 10 - 2 = 8; for 1 it gives 0.5;
                // for 0.3 the result -0.2 is clamped to 0.
                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                // Mirror case: limit 1 is the lower bound, so limit 2 must not fall below it.
                // Limit 2 becomes limit 1 plus the larger of 0.5 and 20% of limit 1, capped at
                // maxPressureInput. For limit 1 = 10 that gives 12; for 1 it gives 1.5; for 600
                // the result 720 is capped at 655.35.
                deviceSettings.setPressureInputControl2Value2(Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = pressureSwitchView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressureSwitchView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The stored delay is clamped to 0..255 for display only. deviceSettings keeps its value
        // until the field loses focus.
        if (deviceSettings.getPressureControl2Delay()<0)
            pressure_control_delay_l2_value.setText("0");
        else if (deviceSettings.getPressureControl2Delay()>255)
            pressure_control_delay_l2_value.setText("255");
        else
            pressure_control_delay_l2_value.setText(""+deviceSettings.getPressureControl2Delay());

        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, empty text becomes 0 and anything above 255 becomes 255 before
                // the value is stored. The field must hold a decimal integer, since
                // Integer.parseInt throws on other text.
                if (!hasFocus){
                    if (pressure_control_delay_l2_value.getText().length()<=0)
                        pressure_control_delay_l2_value.setText("0");
                    if (Integer.parseInt((pressure_control_delay_l2_value.getText().toString()))>255)
                        pressure_control_delay_l2_value.setText("255");
                    deviceSettings.setPressureControl2Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
                }
            }
        }) ;

        View constantPressureView = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_checkbox = constantPressureView.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l2_checkbox.setId(generateViewId());
        constant_pressure_control_l2_layout = constantPressureView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_set_point_l2_value = constantPressureView.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = constantPressureView.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_Kp_label_l2 = constantPressureView.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = constantPressureView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());

        inversion_pressure_l2_checkbox = constantPressureView.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_checkbox = constantPressureView.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l2_checkbox.setId(generateViewId());
        max_pressure_threshold_l2_value_layout = constantPressureView.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l2_value_layout.setId(generateViewId());
        max_pressure_threshold_l2_value = constantPressureView.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l2_value.setId(generateViewId());
        max_pressure_threshold_l2_unit = constantPressureView.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l2_unit.setId(generateViewId());
        max_overshoot_tolerance_l2_layout = constantPressureView.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l2_layout.setId(generateViewId());
        max_overshoot_tolerance_l2_title = constantPressureView.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l2_title.setId(generateViewId());
        max_overshoot_tolerance_l2_value = constantPressureView.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l2_value.setId(generateViewId());
        max_restart_condition_l2_line = constantPressureView.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l2_line.setId(generateViewId());
        max_restart_l2_spinner = constantPressureView.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l2_spinner.setId(generateViewId());
        max_restart_condition_l2_layout = constantPressureView.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l2_layout.setId(generateViewId());
        max_restart_condition_l2_value = constantPressureView.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l2_value.setId(generateViewId());

        // The listener is attached before setChecked, so the initial state set below already runs
        // constantSettingsOptionOnCheckedChangeListener. A CompoundButton reports only real state
        // changes, so setChecked(false) on an unchecked box fires nothing.
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Mask 4 of the evo settings selects this box, 2 the max threshold box and 1 the min
        // threshold box. Each bit counts only when the constant setting is CONSTANT_PRESSURE_EVO_1
        // and its source is INPUT_2. This box is only ever checked here, never cleared.
        if ((deviceSettings.getConstantEvoSettings() & 4) == 4 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() && deviceSettings.getConstantValueSource()==Global.source.INPUT_2.ordinal())
            inversion_pressure_l2_checkbox.setChecked(true);
        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        if ((deviceSettings.getConstantEvoSettings() & 2) == 2 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() && deviceSettings.getConstantValueSource()==Global.source.INPUT_2.ordinal())
            max_pressure_threshold_l2_checkbox.setChecked(true);
        else
            max_pressure_threshold_l2_checkbox.setChecked(false);
        // Same 0..255 display clamp as the delay. The stored value changes only through the focus
        // listener below.
        if (deviceSettings.getConstantMaxAcceptTime()<0)
            max_overshoot_tolerance_l2_value.setText("0");
        else if (deviceSettings.getConstantMaxAcceptTime()>255)
            max_overshoot_tolerance_l2_value.setText("255");
        else
            max_overshoot_tolerance_l2_value.setText(""+deviceSettings.getConstantMaxAcceptTime());
        max_overshoot_tolerance_l2_value.invalidate();
        max_overshoot_tolerance_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (max_overshoot_tolerance_l2_value.getText().length()<=0) max_overshoot_tolerance_l2_value.setText("0");
                    if (Integer.parseInt((max_overshoot_tolerance_l2_value.getText().toString()))>255)
                        max_overshoot_tolerance_l2_value.setText("255");
                    deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString()));
                }
            }
        }) ;
        if (deviceSettings.getConstantMaxRestartValue()<0)
            max_restart_condition_l2_value.setText("0");
        else if (deviceSettings.getConstantMaxRestartValue()>255)
                max_restart_condition_l2_value.setText("255");
        else
            max_restart_condition_l2_value.setText(""+deviceSettings.getConstantMaxRestartValue());
        max_restart_condition_l2_value.invalidate();
        max_restart_condition_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    // Unlike the tolerance fields, an empty restart value defaults to 1. A
                    // negative stored value is still shown as 0 above.
                    if (max_restart_condition_l2_value.getText().length()<=0) max_restart_condition_l2_value.setText("1");
                    if (Integer.parseInt((max_restart_condition_l2_value.getText().toString()))>255)
                        max_restart_condition_l2_value.setText("255");
                    deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l2_value.getText().toString()));
                }
            }
        }) ;
        min_pressure_threshold_l2_checkbox = constantPressureView.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l2_checkbox.setId(generateViewId());
        min_pressure_threshold_l2_value_layout = constantPressureView.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l2_value_layout.setId(generateViewId());
        min_pressure_threshold_l2_value = constantPressureView.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l2_value.setId(generateViewId());
        min_pressure_threshold_l2_unit = constantPressureView.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l2_unit.setId(generateViewId());
        min_overshoot_tolerance_l2_layout = constantPressureView.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l2_layout.setId(generateViewId());
        min_overshoot_tolerance_l2_title = constantPressureView.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l2_title.setId(generateViewId());
        min_overshoot_tolerance_l2_value = constantPressureView.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l2_value.setId(generateViewId());
        min_restart_condition_l2_line = constantPressureView.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l2_line.setId(generateViewId());
        min_restart_l2_spinner = constantPressureView.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l2_spinner.setId(generateViewId());
        min_restart_condition_l2_layout = constantPressureView.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l2_layout.setId(generateViewId());
        min_restart_condition_l2_value = constantPressureView.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l2_value.setId(generateViewId());
        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        if ((deviceSettings.getConstantEvoSettings() & 1) == 1 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() && deviceSettings.getConstantValueSource()==Global.source.INPUT_2.ordinal())
            min_pressure_threshold_l2_checkbox.setChecked(true);
        else
            min_pressure_threshold_l2_checkbox.setChecked(false);
        if (deviceSettings.getConstantMinAcceptTime()<0)
            min_overshoot_tolerance_l2_value.setText("0");
        else if (deviceSettings.getConstantMinAcceptTime()>255)
            min_overshoot_tolerance_l2_value.setText("255");
        else
            min_overshoot_tolerance_l2_value.setText(""+deviceSettings.getConstantMinAcceptTime());

        min_overshoot_tolerance_l2_value.invalidate();
        min_overshoot_tolerance_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (min_overshoot_tolerance_l2_value.getText().length()<=0) min_overshoot_tolerance_l2_value.setText("0");
                    if (Integer.parseInt((min_overshoot_tolerance_l2_value.getText().toString()))>255)
                        min_overshoot_tolerance_l2_value.setText("255");
                    deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString()));
                }
            }
        }) ;
        if (deviceSettings.getConstantMinRestartValue()<0)
            min_restart_condition_l2_value.setText("0");
        else if (deviceSettings.getConstantMinRestartValue()>255)
            min_restart_condition_l2_value.setText("255");
        else
            min_restart_condition_l2_value.setText(""+deviceSettings.getConstantMinRestartValue());
        min_restart_condition_l2_value.invalidate();
        min_restart_condition_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (min_restart_condition_l2_value.getText().length()<=0) min_restart_condition_l2_value.setText("1");
                    if (Integer.parseInt((min_restart_condition_l2_value.getText().toString()))>255)
                        min_restart_condition_l2_value.setText("255");
                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l2_value.getText().toString()));
                }
            }
        }) ;


        // Like the on/off box, this checkbox gets its listener here but no initial checked state.
        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);


        // Adapters and listeners go in before setSelection, so the restored selection runs the
        // listeners. Those write the position back to deviceSettings and set the visibility of the
        // value layout. A Spinner delivers onItemSelected on its layout pass, not inside
        // setSelection.
        max_restart_l2_spinner.setAdapter(getArrayAdapter());
        min_restart_l2_spinner.setAdapter(getArrayAdapter());
        max_restart_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPS2.max_restart_l2OnItemSelectedListener());
        min_restart_l2_spinner.setOnItemSelectedListener(new NewPumpFeaturesPS2.min_restart_l2OnItemSelectedListener());
        // The stored restart setting is used directly as the spinner position. Position 0 is the
        // one that shows the restart value field.
        max_restart_l2_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l2_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());
        // A negative set point shows the literal "0.0" rather than Output formatting. The max and
        // min threshold fields below follow the same rule.
        if (deviceSettings.getConstantSetPointValue()<0)
            pressure_set_point_l2_value.setText("0.0");
        else pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
        if (deviceSettings.getConstantMaxStopValue()<0)
            max_pressure_threshold_l2_value.setText("0.0");
        else max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        max_pressure_threshold_l2_value.invalidate();
        max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l2_unit.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
        if (deviceSettings.getConstantMinStopValue()<0)
            min_pressure_threshold_l2_value.setText("0.0");
        else min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        min_pressure_threshold_l2_value.invalidate();
        min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l2_unit.setText(output.outputString(0.0,Output.ValueType.PRESSURE_PRECISE,false,true));
        // Kp is shown by plain string concatenation, not through Output, so it gets no pressure
        // formatting.
        pressure_Kp_value_l2.setText(""+ deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);


    } //end of initiate l2

    /**
     * Stores the spinner position as is. Position 0 shows the min restart value layout; any other
     * position removes it with GONE, so it takes no space. This is an inner class so it can reach
     * the activity's fields.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener{
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if (position==0)
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            else
                min_restart_condition_l2_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Same as the min listener, for the max restart setting and its value layout.
     */
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if (position==0)
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            else
                max_restart_condition_l2_layout.setVisibility(View.GONE);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /// Implement onItemSelectedListener for use with max_restart_l3_spinner
    public class max_restart_l3OnItemSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
            // The spinner position is stored directly as the restart setting. Only position 0
            // shows the restart value field; every other position hides it.
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0)
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            else
                max_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }
    }

    /// Implement onItemSelectedListener for use with min_restart_l3_spinner
    public class min_restart_l3OnItemSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
            // Mirrors the max spinner: the position is stored as the min restart setting, and only
            // position 0 shows its value field.
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0)
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            else
                min_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }
    }

    /**
     * Binds the layout 3 pressure switch and constant pressure views, fills them from
     * deviceSettings, and attaches the listeners that write edits back. deviceSettings and output
     * must be set, and both included layouts must exist, before this runs.
     */
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l3() {
        // Initialize pressure switch control view for layout 3
        View pressureControlView_l3 = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_checkbox = pressureControlView_l3.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is looked up by its resource id first and given a new id right after. Once
        // setId runs, findViewById with the R.id constant no longer finds that view, so the lookup
        // must come before the reassignment.
        pressure_l3_on_off_checkbox.setId(generateViewId());
        pressure_limit_l3_1_layout = pressureControlView_l3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressureControlView_l3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = pressureControlView_l3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressureControlView_l3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = pressureControlView_l3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressureControlView_l3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressureControlView_l3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressureControlView_l3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        // The on/off checkbox shares pressureControlTypeOnCheckedChangeListener with the constant
        // pressure checkbox.
        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Set up on/off control fields
        if (deviceSettings.getPressureInputControl1Value1() < 0)
            pressure_limit_l3_1_value.setText(output.outputString(
                    maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        else
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stored limit 2 shows 1.5 instead, but only in the text. The stored value
        // stays negative until the field's focus listener writes it.
        if (deviceSettings.getPressureInputControl1Value2() < 0)
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        else
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // With the switch flag set, limit 1 is the "above" level and limit 2 the "below"
            // level, so limit 2 must not sit above limit 1. If it does, limit 2 is reset to limit1
            // - max(0.5, 0.2*limit1), clamped to 0..maxPressureInput. For example, 4.0 gives 4.0 -
            // 0.8 = 3.2, 1.0 gives 1.0 - 0.5 = 0.5, and 0.3 gives -0.2, which is clamped to 0.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                //pressure_limit_2_value = pressure_limit_1_value - max(0.5, 0.2*pressure_limit_1_value)
                deviceSettings.setPressureInputControl1Value2(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() -
                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0), maxPressureInput));
                // The field is refreshed from the stored value so the text matches what was just
                // written, not what the default branch above displayed.
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // Without the flag the roles swap: limit 1 is "below" and limit 2 is "above", so limit
            // 2 must not sit below limit 1. It is reset to limit1 + max(0.5, 0.2*limit1), capped
            // at maxPressureInput. For example, 4.0 gives 4.8, 1.0 gives 1.5, and 650 gives 780,
            // which is capped to 655.35.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                //pressure_limit_2_value = pressure_limit_1_value + max(0.5, 0.2*pressure_limit_1_value)
                deviceSettings.setPressureInputControl1Value2(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() +
                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0), maxPressureInput));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // Both limit buttons share one click listener, which must tell them apart by the view
        // passed in.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        // Set up control delay field
        pressure_control_delay_l3_layout = pressureControlView_l3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureControlView_l3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // Show stored value clamped to 0..255
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l3_value.setText("0");
        }
        else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l3_value.setText("255");
        }
        else {
            // Concatenating with "" turns the int into text; setText with an int would be read as
            // a string resource id.
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();

        pressure_control_delay_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View editText, boolean hasFocus) {
                // Edits are written back only when focus leaves the field. An empty entry becomes
                // 0 and anything above 255 becomes 255. No lower clamp is applied, and the text
                // must parse as an int or parseInt throws.
                if (!hasFocus) {
                    if (pressure_control_delay_l3_value.getText().length() <= 0){
                        pressure_control_delay_l3_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255){
                        pressure_control_delay_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setPressureControl1Delay(
                            Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
                }
            }
        });

        // Initialize constant pressure control view for layout 3
        View constantPressureControlView_l3 = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l3_checkbox.setId(generateViewId());
        constant_pressure_control_l3_layout = constantPressureControlView_l3.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = constantPressureControlView_l3.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = constantPressureControlView_l3.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_Kp_label_l3 = constantPressureControlView_l3.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = constantPressureControlView_l3.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        inversion_pressure_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_value_layout = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l3_value_layout.setId(generateViewId());
        max_pressure_threshold_l3_value = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l3_value.setId(generateViewId());
        max_pressure_threshold_l3_unit = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l3_unit.setId(generateViewId());
        max_overshoot_tolerance_l3_layout = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l3_layout.setId(generateViewId());
        max_overshoot_tolerance_l3_title = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l3_title.setId(generateViewId());
        max_overshoot_tolerance_l3_value = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l3_value.setId(generateViewId());
        max_restart_condition_l3_line = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l3_line.setId(generateViewId());
        max_restart_l3_spinner = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l3_spinner.setId(generateViewId());
        max_restart_condition_l3_layout = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l3_layout.setId(generateViewId());
        max_restart_condition_l3_value = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before setChecked below, so a change to the initial state
        // already runs constantSettingsOptionOnCheckedChangeListener. Moving this line after the
        // setChecked call would skip that first callback.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x04 of the evo settings marks inversion. It only counts when the mode is
        // CONSTANT_PRESSURE_EVO_1 and the source combines both inputs. The box is only ever set to
        // checked here, never cleared, so it keeps its layout default otherwise.
        if ((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04 &&
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal() ||
                        deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()))
            inversion_pressure_l3_checkbox.setChecked(true);

        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x02 marks the max pressure threshold, under the same mode and source conditions as
        // inversion. If any condition fails, the box is unchecked even when the bit is set.
        if ((deviceSettings.getConstantEvoSettings() & 0x02) != 0x02 ||
                deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() ||
                (deviceSettings.getConstantValueSource() != Global.source.INPUT_1_MINUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_1_PLUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_2_MINUS_1.ordinal()))
            max_pressure_threshold_l3_checkbox.setChecked(false);
        else
            max_pressure_threshold_l3_checkbox.setChecked(true);

        // Set up max OSTu field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l3_value.setText("255");
        }
        else {
            max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l3_value.invalidate();

        max_overshoot_tolerance_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View editText, boolean hasFocus) {
                // Same write-back rule as the delay field: empty becomes 0, values above 255 are
                // capped, and the result is stored on focus loss.
                if (!hasFocus) {
                    if (max_overshoot_tolerance_l3_value.getText().length() <= 0){
                        max_overshoot_tolerance_l3_value.setText("0");
                    }
                    if (Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255){
                        max_overshoot_tolerance_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMaxAcceptTime(
                            Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
                }
            }
        });

        // Set up max restart condition field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l3_value.setText("255");
        }
        else {
            max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l3_value.invalidate();

        max_restart_condition_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                // An empty restart value becomes 1, not 0, even though a negative stored value is
                // displayed as 0. Values above 255 are capped.
                if (!hasFocus) {
                    if (max_restart_condition_l3_value.getText().length() <= 0){
                        max_restart_condition_l3_value.setText("1");
                    }
                    if (Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255){
                        max_restart_condition_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMaxRestartValue(
                            Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
                }
            }
        });


        min_pressure_threshold_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l3_checkbox.setId(generateViewId());
        min_pressure_threshold_l3_value_layout = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l3_value_layout.setId(generateViewId());
        min_pressure_threshold_l3_value = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l3_value.setId(generateViewId());
        min_pressure_threshold_l3_unit = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l3_unit.setId(generateViewId());
        min_overshoot_tolerance_l3_layout = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l3_layout.setId(generateViewId());
        min_overshoot_tolerance_l3_title = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l3_title.setId(generateViewId());
        min_overshoot_tolerance_l3_value = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l3_value.setId(generateViewId());
        min_restart_condition_l3_line = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l3_line.setId(generateViewId());
        min_restart_l3_spinner = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l3_spinner.setId(generateViewId());
        min_restart_condition_l3_layout = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l3_layout.setId(generateViewId());
        min_restart_condition_l3_value = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before setChecked, as for the max threshold, so the initial
        // checked state reaches the shared listener.
        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x01 marks the min pressure threshold, with the same mode and source conditions as
        // the max threshold.
        if ((deviceSettings.getConstantEvoSettings() & 0x01) != 0x01 ||
                deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() ||
                (deviceSettings.getConstantValueSource() != Global.source.INPUT_1_MINUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_1_PLUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_2_MINUS_1.ordinal()))
            min_pressure_threshold_l3_checkbox.setChecked(false);
        else
            min_pressure_threshold_l3_checkbox.setChecked(true);

        // Set up min OSTu field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l3_value.setText("255");
        }
        else {
            min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l3_value.invalidate();

        min_overshoot_tolerance_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                // An empty min acceptance time becomes 0 and values above 255 become 255 before
                // the value is stored.
                if (!hasFocus) {
                    if (min_overshoot_tolerance_l3_value.getText().length() <= 0){
                        min_overshoot_tolerance_l3_value.setText("0");
                    }
                    if (Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255){
                        min_overshoot_tolerance_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMinAcceptTime(
                            Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
                }
            }
        });

        // Set up min restart condition field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l3_value.setText("255");
        }
        else {
            min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l3_value.invalidate();

        min_restart_condition_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                if (!hasFocus) {
                    // Same as the max restart field: empty becomes 1 and values above 255 become
                    // 255 before the value is stored.
                    if (min_restart_condition_l3_value.getText().length() <= 0){
                        min_restart_condition_l3_value.setText("1");
                    }
                    if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255){
                        min_restart_condition_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMinRestartValue(
                            Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
                }
            }
        });


        // This is the same listener as the on/off checkbox, so both control types route through
        // one handler.
        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // min/max restart condition spinners
        max_restart_l3_spinner.setAdapter(getArrayAdapter());
        min_restart_l3_spinner.setAdapter(getArrayAdapter());
        // Listeners are attached before setSelection, so the selection restored from the stored
        // value also runs onItemSelected. That writes the index back to deviceSettings and sets
        // the visibility of the restart value field.
        max_restart_l3_spinner.setOnItemSelectedListener(new max_restart_l3OnItemSelectedListener());
        min_restart_l3_spinner.setOnItemSelectedListener(new min_restart_l3OnItemSelectedListener());

        max_restart_l3_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l3_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // Set up setpoint value field
        if (deviceSettings.getConstantSetPointValue() < 0)
            pressure_set_point_l3_value.setText("0.0");
        else
            pressure_set_point_l3_value.setText(
                    output.outputString(deviceSettings.getConstantSetPointValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up max pressure threshold field
        if (deviceSettings.getConstantMaxStopValue() < 0)
            max_pressure_threshold_l3_value.setText("0.0");
        else
            max_pressure_threshold_l3_value.setText(
                    output.outputString(deviceSettings.getConstantMaxStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        max_pressure_threshold_l3_value.invalidate();
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l3_unit.setText(
                output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up min pressure threshold field
        if (deviceSettings.getConstantMinStopValue() < 0)
            min_pressure_threshold_l3_value.setText("0.0");
        else
            min_pressure_threshold_l3_value.setText(
                    output.outputString(deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        min_pressure_threshold_l3_value.invalidate();
        // Min and max threshold fields share stopValueOnFocusChangeListener, which must tell them
        // apart by the view it receives.
        min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up Kp field
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }
    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l1() {
        View level_control_l1_layout = findViewById(R.id.level_switch_control_1);

        // The three sections share child ids from one layout. Each found view gets the id returned
        // by generateViewId, so the repeated ids are replaced after lookup.
        level_limit_l1_1_layout = level_control_l1_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = level_control_l1_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = level_control_l1_layout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);

        level_limit_l1_2_button = level_control_l1_layout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = level_control_l1_layout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = level_control_l1_layout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());

        level_limit_l1_1_unit = level_control_l1_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = level_control_l1_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored value is treated as unset and shows maxLevelInput instead.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput,
                    Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        // Called with a zero value and the flags reversed from the value fields. The result fills
        // the unit label, not a number field.
        level_limit_l1_1_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // A negative second limit is treated as unset and shows 1.5.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5,
                    Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // When the flag is set, limit 1 is the "above" threshold and limit 2 the "below" one.
        // Otherwise the labels swap. Limit 2 is then expected to sit below limit 1 when the flag
        // is set, and above it when it is not.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            // The check uses the stored values, but the new limit 2 is computed from limit 1's
            // displayed text. That text must already be set above, or the parse reads an old or
            // empty field.
            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 minus the larger of 0.5 and 20 % of limit 1, floored at 0
                // and capped at maxLevelInput. For example, 10 gives 10 - 2 = 8, 1 gives 1 - 0.5 =
                // 0.5, and 0.3 gives -0.2, which becomes 0. If the stored limit 1 was negative,
                // the text holds maxLevelInput, so 6553.5 - 1310.7 = 5242.8.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max(Double
                                .parseDouble(level_limit_l1_1_value.getText().toString()) -
                                Math.max(0.5, .2 * Double
                                        .parseDouble(
                                                level_limit_l1_1_value.getText().toString())),
                                0), maxLevelInput),
                                Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL,
                        true, false));
                // The stored second limit is written back from the rewritten text, so the stored
                // value and the shown value stay the same.
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag clear, a stored limit 1 above limit 2 breaks the order. Limit 2 is
            // then moved above limit 1.
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 plus the larger of 0.5 and 20 % of limit 1, capped at
                // maxLevelInput. For example, 10 gives 12 and 1 gives 1.5. 6000 gives 7200, which
                // is cut to 6553.5.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l1_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l1_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = level_control_l1_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());

        level_control_delay_l1_value = level_control_l1_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        // The delay is shown clamped to 0..255. The stored value is only changed once the field
        // loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();

        level_control_delay_l1_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Only on losing focus is the entry checked and stored, so partial typing
                        // is left alone.
                        if (!hasFocus) {
                            // An empty field becomes "0" before parsing, because Integer.parseInt
                            // throws on an empty string.
                            if (level_control_delay_l1_value.getText().length() <= 0) {
                                level_control_delay_l1_value.setText("0");
                            }
                            // Values above 255 are cut to 255 in the field. The stored delay is
                            // then parsed from the field text, so it matches what is shown.
                            if (Integer
                                    .parseInt(level_control_delay_l1_value.getText().toString())
                                    > 255) {
                                level_control_delay_l1_value.setText("255");
                            }
                            deviceSettings.setPressureControl1Delay(
                                    Integer.parseInt(
                                            level_control_delay_l1_value.getText().toString()));
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l2() {
        View level_control_l2_layout = findViewById(R.id.level_switch_control_2);

        // Ids are replaced for the same reason as in the first section: the included layout
        // repeats its child ids.
        level_limit_l2_1_layout = level_control_l2_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = level_control_l2_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = level_control_l2_layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = level_control_l2_layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = level_control_l2_layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = level_control_l2_layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_control_l2_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = level_control_l2_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored value shows maxLevelInput, as in the first section.
        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            level_limit_l2_1_value.setText(output
                    .outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(
                    deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL,
                    true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // A negative second limit shows 1.5.
        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            level_limit_l2_2_value
                    .setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl2Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl2Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // Same ordering rule as the first section. When limit 1 is "above", limit 2 must be
            // lower, so it is moved below. For example, 10 gives 8.
            if (deviceSettings.getPressureInputControl2Value1() <
                    deviceSettings.getPressureInputControl2Value2()) {
                // limit 1 - max(0.5, 0.2 * limit 1), kept within 0..maxLevelInput.
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l2_1_value.getText().toString()) -
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l2_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                // Stored second limit taken from the rewritten text.
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag clear, limit 2 is moved above limit 1. For example, 10 gives 12.
            if (deviceSettings.getPressureInputControl2Value1() >
                    deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l2_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l2_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL,true));
            }
        }
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = level_control_l2_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = level_control_l2_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // Delay shown clamped to 0..255, as in the first section.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        level_control_delay_l2_value.invalidate();

        level_control_delay_l2_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // The empty check must come before parseInt, which throws on "".
                            if (level_control_delay_l2_value.getText().length() <= 0) {
                                level_control_delay_l2_value.setText("0");
                            }
                            // Above 255 is cut to 255 before the value is stored.
                            if (Integer
                                    .parseInt(level_control_delay_l2_value.getText().toString())
                                    > 255) {
                                level_control_delay_l2_value.setText("255");
                            }
                            deviceSettings.setPressureControl2Delay(
                                    Integer.parseInt(
                                            level_control_delay_l2_value.getText().toString()));
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l3() {
        View level_control_l3_layout = findViewById(R.id.level_switch_control_3);

        // The third section's child ids come from the same layout as the other two and are
        // replaced after lookup.
        level_limit_l3_1_layout = level_control_l3_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = level_control_l3_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = level_control_l3_layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = level_control_l3_layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = level_control_l3_layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = level_control_l3_layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = level_control_l3_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = level_control_l3_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // A negative stored value shows maxLevelInput, and a negative second limit shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value
                    .setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,
                            true, false));
        } else {
            level_limit_l3_1_value
                    .setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL,
                false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value
                    .setText(output
                            .outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));

        } else {
            level_limit_l3_2_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));

        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL,
                false, true));

        // The flag picks the button labels and the required order of the two limits, as in the
        // first section.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {


                // limit 1 - max(0.5, 0.2 * limit 1), kept within 0..maxLevelInput. For example, 4
                // gives 3.2.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l3_1_value.getText().toString()) -
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l3_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                // limit 1 + max(0.5, 0.2 * limit 1), capped at maxLevelInput. For example, 4 gives
                // 4.8.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l3_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l3_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = level_control_l3_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = level_control_l3_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // Delay shown clamped to 0..255.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l3_value.invalidate();

        level_control_delay_l3_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // The empty field becomes "0" first, because parseInt throws on an
                            // empty string.
                            if (level_control_delay_l3_value.getText().length() <= 0) {
                                level_control_delay_l3_value.setText("0");
                            }
                            // Above 255 is cut to 255, and the stored delay is read back from the
                            // field text.
                            if (Integer
                                    .parseInt(level_control_delay_l3_value.getText().toString())
                                    > 255) {
                                level_control_delay_l3_value.setText("255");
                            }
                            deviceSettings.setPressureControl1Delay(
                                    Integer.parseInt(
                                            level_control_delay_l3_value.getText().toString()));
                        }
                    }
                });
    }

    /**
     * Binds the water amount and constant flow views and fills them from deviceSettings, so
     * deviceSettings and output must be set before this runs. pumpDatabase may be null; then the
     * static head fields stay hidden and staticHeadEditText stays null.
     */
    @SuppressLint("SetTextI18n")
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);

        /** Start of Water Meter **/
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);
        View amountControl = findViewById(R.id.water_amount_layout);

        amount_layout = amountControl.findViewById(R.id.amount_control_layout);
        // Views inside the included layouts get fresh ids from generateViewId, so from here on
        // findViewById with the R.id no longer reaches them; use the fields. Saved view state is
        // keyed by id, so the new id is the one each view is saved and restored under.
        amount_layout.setId(generateViewId());

        set_amount_value = amountControl.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = amountControl.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this,rttimer_on_value);
        // The reset time is held in minutes: 390 gives hour 6 and minute 30, each passed through
        // Output.timeFormat.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));

        // Hours 0 through 11 get the extra suffix; 12 and above are shown without it.
        if ((deviceSettings.getAmountResetTime() / 60) < 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
        }

        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        /** End of Water Meter **/

        /** Start of Constant flow**/

        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);


        /*
         * Constant flow control set point layout
         */
        View flowControl = findViewById(R.id.constant_flow);

        constant_flow_layout = flowControl.findViewById(R.id.constant_flow_control_view);
        constant_flow_layout.setId(generateViewId());


        flow_set_point_value = flowControl.findViewById(R.id.set_point_value);
        flow_set_point_value.setId(generateViewId());
        flow_set_point_unit = flowControl.findViewById(R.id.set_point_unit);
        flow_set_point_unit.setId(generateViewId());

        flow_Kp_label = flowControl.findViewById(R.id.kp_label);
        flow_Kp_label.setId(generateViewId());

        flow_Kp_value = flowControl.findViewById(R.id.Kp_value);
        flow_Kp_value.setId(generateViewId());

        inversion_flow_checkbox = (CheckBox) flowControl.findViewById(R.id.flow_inversion_checkbox);
        inversion_flow_checkbox.setId(generateViewId());

        max_flow_threshold_checkbox = (CheckBox) flowControl.findViewById(R.id.max_flow_threshold_checkbox);
        max_flow_threshold_checkbox.setId(generateViewId());
        max_flow_threshold_value_layout = flowControl.findViewById(R.id.max_flow_threshold_value_layout);
        max_flow_threshold_value_layout.setId(generateViewId());

        max_flow_threshold_value = flowControl.findViewById(R.id.max_flow_threshold_value);
        max_flow_threshold_value.setId(generateViewId());
        max_flow_threshold_unit = flowControl.findViewById(R.id.max_flow_threshold_unit);
        max_flow_threshold_unit.setId(generateViewId());

        max_overshoot_tolerance_flow_layout = flowControl.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_flow_layout.setId(generateViewId());
        max_overshoot_tolerance_flow_title = flowControl.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_flow_title.setId(generateViewId());
        max_overshoot_tolerance_flow_value = flowControl.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_flow_value.setId(generateViewId());

        max_restart_condition_flow_line = flowControl.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_flow_line.setId(generateViewId());
        max_restart_flow_spinner = flowControl.findViewById(R.id.max_restart_condition_spinner);
        max_restart_flow_spinner.setId(generateViewId());
        max_restart_condition_flow_layout = flowControl.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_flow_layout.setId(generateViewId());
        max_restart_condition_flow_value = flowControl.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_flow_value.setId(generateViewId());


        // The listener is attached before the stored state is loaded, so the setChecked calls
        // below also run constantSettingsOptionOnCheckedChangeListener. The same order holds for
        // the max and min threshold boxes.
        inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load inversion setting value (bit 4 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&4)==4 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            // All three conditions must hold: the mask bit in the evo settings, the
            // CONSTANT_FLOW_EVO_1 setting and the BINARY_FLOW source. There is no else here, so
            // the box keeps its layout state when they fail, unlike the threshold boxes below.
            inversion_flow_checkbox.setChecked(true);
        }

        max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load max threshold value (bit 2 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&2)==2 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            max_flow_threshold_checkbox.setChecked(true);
        }
        else{
            max_flow_threshold_checkbox.setChecked(false);
        }

        /*load max overshoot tolerance value*/
        if(deviceSettings.getConstantMaxAcceptTime() < 0){
            // The field shows the stored value clamped to 0..255, so 300 shows "255";
            // deviceSettings itself is only updated when the field loses focus.
            max_overshoot_tolerance_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxAcceptTime() > 255){
            max_overshoot_tolerance_flow_value.setText("255");
        }
        else{
            max_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_flow_value.invalidate();
        max_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (max_overshoot_tolerance_flow_value.getText().length() <=0) {
                        // An empty tolerance field becomes 0; the restart count fields below use 1
                        // instead.
                        max_overshoot_tolerance_flow_value.setText("0");
                    }
                    // Only the upper bound is applied on edit. Integer.parseInt throws
                    // NumberFormatException for text that is not a whole number in int range, such
                    // as more than ten digits.
                    if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                        max_overshoot_tolerance_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
                }
            }
        });

        if(deviceSettings.getConstantMaxRestartValue() < 0){
            max_restart_condition_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxRestartValue() > 255){
            max_restart_condition_flow_value.setText("255");
        }
        else{
            max_restart_condition_flow_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_flow_value.invalidate();
        max_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if(hasFocus == false) {
                    if (max_restart_condition_flow_value.getText().length() <= 0) {
                        // Empty falls back to 1 here, while the load above clamps to 0 at the
                        // bottom.
                        max_restart_condition_flow_value.setText("1");
                    }
                    if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255) {
                        max_restart_condition_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
                }
            }
        });

        min_flow_threshold_checkbox = (CheckBox) flowControl.findViewById(R.id.min_flow_threshold_checkbox);
        min_flow_threshold_checkbox.setId(generateViewId());

        min_flow_threshold_value_layout = flowControl.findViewById(R.id.min_flow_threshold_value_layout);
        min_flow_threshold_value_layout.setId(generateViewId());

        min_flow_threshold_value = flowControl.findViewById(R.id.min_flow_threshold_value);
        min_flow_threshold_value.setId(generateViewId());
        min_flow_threshold_unit = flowControl.findViewById(R.id.min_flow_threshold_unit);
        min_flow_threshold_unit.setId(generateViewId());

        min_overshoot_tolerance_flow_layout = flowControl.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_flow_layout.setId(generateViewId());
        min_overshoot_tolerance_flow_title = flowControl.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_flow_title.setId(generateViewId());
        min_overshoot_tolerance_flow_value = flowControl.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_flow_value.setId(generateViewId());

        min_restart_condition_flow_line = flowControl.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_flow_line.setId(generateViewId());
        min_restart_flow_spinner = flowControl.findViewById(R.id.min_restart_condition_spinner);
        min_restart_flow_spinner.setId(generateViewId());
        min_restart_condition_flow_layout = flowControl.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_flow_layout.setId(generateViewId());
        min_restart_condition_flow_value = flowControl.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_flow_value.setId(generateViewId());

        min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load min threshold value (bit 1 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&1)==1 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            min_flow_threshold_checkbox.setChecked(true);
        }
        else{
            min_flow_threshold_checkbox.setChecked(false);
        }

        /*load min overshoot tolerance value*/
        if(deviceSettings.getConstantMinAcceptTime() < 0){
            min_overshoot_tolerance_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMinAcceptTime() > 255){
            min_overshoot_tolerance_flow_value.setText("255");
        }
        else{
            min_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_flow_value.invalidate();
        min_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (min_overshoot_tolerance_flow_value.getText().length() <=0) {
                        min_overshoot_tolerance_flow_value.setText("0");
                    }
                    if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                        min_overshoot_tolerance_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
                }
            }
        });


        if(deviceSettings.getConstantMinRestartValue() < 0){
            min_restart_condition_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMinRestartValue() > 255){
            min_restart_condition_flow_value.setText("255");
        }
        else{
            min_restart_condition_flow_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_flow_value.invalidate();
        min_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (min_restart_condition_flow_value.getText().length() <= 0) {
                        min_restart_condition_flow_value.setText("1");
                    }
                    if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255) {
                        min_restart_condition_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
                }
            }
        });

        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        /** End of Constant Flow**/


        max_restart_flow_spinner.setAdapter(getArrayAdapter());
        min_restart_flow_spinner.setAdapter(getArrayAdapter());
        // Listeners go on before setSelection, so selecting the stored position writes it back to
        // deviceSettings and shows or hides the matching restart value layout.
        max_restart_flow_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
        min_restart_flow_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());

        max_restart_flow_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_flow_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // load set point value
        if(deviceSettings.getConstantSetPointValue() < 0){
            // A negative set point is shown as the literal "0.0" rather than through output, so it
            // skips the unit formatting used for other values.
            flow_set_point_value.setText("0.0");
        }
        else {
            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_set_point_value.invalidate();
        flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);


        flow_set_point_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));


        // load max threshold value
        if(deviceSettings.getConstantMaxStopValue() < 0){
            max_flow_threshold_value.setText("0.0");
        }
        else{
            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        max_flow_threshold_value.invalidate();
        max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        max_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // load min threshold value
        if(deviceSettings.getConstantMinStopValue() < 0){
            min_flow_threshold_value.setText("0.0");
        }
        else{
            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        min_flow_threshold_value.invalidate();
        min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        min_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // Load PID Kp value
        flow_Kp_value.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        // Static head is only shown for pump types "C" and "CS"; for any other type, or with no
        // database, staticHeadEditText stays null.
        if (pumpDatabase != null) {
            String pumpType = pumpDatabase.getPumpType();
            if ("C".equals(pumpType) || "CS".equals(pumpType)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = (EditText) findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is cast to int, so any fraction is dropped before the static head
                // is derived from it.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }

    /**
     * The id is ignored, so every showDialog id yields the same reset time picker. The Activity
     * keeps a dialog once created for an id, so the initial time is read from deviceSettings only
     * on the first showing. Hour and minute are clamped to 0..23 and 0..59: 1500 minutes is hour
     * 25, shown as 23:00.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        TimePickerDialog.OnTimeSetListener mTimeSetListener;
        // create a new one
        mTimeSetListener = rtRunTimeSetListener;

        // create the dialog
        dialog = new TimerTimePicker(this, mTimeSetListener,
                Math.max(Math.min(deviceSettings.getAmountResetTime() / 60,23 ),0),
                Math.max(Math.min(deviceSettings.getAmountResetTime() % 60,59 ),0), true) {

            // clear the focus of the dialog before the click is handled
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus first means a field being edited in the picker loses focus before
                // super.onClick runs the time set listener.
                if (dialog instanceof TimePickerDialog) {
                    ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                }
                super.onClick(dialog, which);
            }
        };
        dialog.setTitle(getString(R.string.feature_daily_amount_reset));
        return dialog;
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
        public TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }
        /**
         * Time changes made while the dialog is open are ignored here. Only the OnTimeSetListener
         * receives the chosen time.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * Position 0 shows the min restart value field and any other position hides it; the position
     * itself is stored as the min restart setting.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if(position==0){
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            }
            else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same rule as the min listener: position 0 shows the max restart value field, others hide it,
     * and the position is stored.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if(position==0){
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            }
            else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Retries until compareAndSet succeeds, so two threads calling at once do not receive the
        // same value. After 0x00FFFFFF ids it wraps to 1, so ids only repeat past that count.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Only source types 3, 4 and 5 have a hint. Any other value returns an empty string. The
     * leading newline and parentheses let the hint be appended under existing text.
     */
    private String getCombinationText(){
        String hint = "";
        switch(combinationSourceType){
            case 3:
                hint += "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                hint += "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                hint += "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                break;
        }
        return hint;
    }

    // Packs the output flags into bits 3..0: tank full, source low, sun switch, pump speed.
    private byte checkBinaryOutputSettings(){
        // This first shift of a zero byte changes nothing; it only keeps the shift-then-set
        // pattern the same for all four flags. The upper four bits are always 0. For example, tank
        // full plus sun switch gives 0b1010 = 10.
        byte binaryOutputSettings = 0;
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputTankFull){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputSourceLow){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if (binaryOutputSunSwitch) {
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputPumpSpeed){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        return binaryOutputSettings;
    }

    /**
     * The text is built by concatenation, so the lint warning about translatable setText strings
     * is suppressed. The leading space separates the number from its label.
     */
    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int irradiationValue){
        ActIrr1Text.setText(" " + irradiationValue);
    }
    /**
     * This adapter has two entries, so a spinner using it reports position 0 (feature_hint7) or 1
     * (feature_hint8).
     */
    private ArrayAdapter<String> getArrayAdapter(){
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.feature_hint7));
        list.add(getString(R.string.feature_hint8));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
    /**
     * A tdh of 0 means take the static head from the text field instead. Any other value is
     * written to the field as given, without clamping.
     */
    private void loadStaticHeadFromTdhValue(int tdh) {
        // These fallback limits apply only when there is no pump database; otherwise the pump's
        // own lift range is used.
        int min = 2, max = 10;
        if (pumpDatabase != null) {
            min = pumpDatabase.getMinLift();
            max = pumpDatabase.getMaxLift();
        }
        if(tdh == 0){
            // An empty field counts as 0, which is then raised to min.
            if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
                staticHeadEditText.setText("0");
            }
            // The fractional part is dropped rather than rounded, because parseInt rejects a
            // decimal point. For example, "7.9" becomes "7".
            if(staticHeadEditText.getText().toString().contains(".")){
                staticHeadEditText.setText(staticHeadEditText.getText().toString().
                        substring(0, staticHeadEditText.getText().toString().indexOf(".")));
            }
            // A non-numeric entry makes parseInt throw here. Only values outside min..max replace
            // tdh and rewrite the field in the LENGTH_HEAD format; for example, with the default
            // range, 15 becomes 10.
            if (Integer.parseInt(staticHeadEditText.getText().toString()) < min) {
                tdh = min;
                staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(staticHeadEditText.getText().toString()) > max) {
                tdh = max;
                staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(tdh);
        staticHeadEditText.invalidate();
    }
}
