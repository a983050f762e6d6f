/*
 * Android activity that edits a device's feature settings: pressure on/off and constant-pressure
 * control, water-level on/off control, water-meter daily amount and constant-flow control, the PSU
 * operating modes, and a four-bit binary output mask. onCreate snapshots the incoming extras and
 * the shared DeviceSettings object. It then binds three pressure rows, three level rows and two
 * flow rows that reuse the same included layouts, renaming each view with generateViewId, and
 * loadControls pushes the stored settings into the widgets before most listeners are attached.
 * Every listener writes straight into deviceSettings, and several rows share one stored slot each:
 * the on/off source, the constant-control mode, the limit pair, the set point and the PID gains. A
 * disconnect broadcast restores both snapshots and reloads the widgets. Save commits the focused
 * field, returns the extras as the result and finishes; Cancel and Back finish without setting a
 * result.
 */
package com.torvifen.activities;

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
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.Database;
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
import android.content.IntentFilter;
import android.graphics.Color;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabases;
import android.app.Dialog;
import com.torvifen.base.utils.DialogHelper;

public class PumpFeaturesPSK2A extends AppCompatActivity {
    private final static String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    // help ID
    private static final int HELP_PRESSURE_ID = 0;
    /**
     * Feature-group numbers passed as helpNumber to showHelp by the On...HelpClick handlers. Each
     * value selects one outer case in showHelp's switch, and the clicked icon's view id then
     * selects the message inside that case.
     */
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_PSU_ID = 3;
    private static final int HELP_BINARY_OUTPUT = 4;

    // identification of dialog in use
    private static final int PSU_RUN_TIME_DIALOG = 1;
    /**
     * Ids handed to showDialog. onCreateDialog maps each one to a TimerTimePicker seeded from the
     * matching stored minute-of-day value and wired to the matching OnTimeSetListener.
     */
    private static final int PSU_PAUSE_TIME_DIALOG = 2;
    private static final int AMOUNT_RESET_TIME_DIALOG = 3;

    /**
     * Either 0 or 1, set by loadControlByPressure and passed to showHelp as its click argument. It
     * becomes 1 only when no pressure input is usable, which switches the main pressure help icon
     * to its other title and message.
     */
    private int pressureMsg = 0;
    /**
     * Same role for the level group, set by loadControlByWlm. It becomes 1 only when neither input
     * carries the level flag.
     */
    private int levelMsg = 0;
    /**
     * Set by loadControlWaterMeter. It becomes 1 only when no water-meter feature is active and
     * the device reports no flow meter.
     */
    private int waterMeterMsg = 0;
    /**
     * Live intent extras. setOnlineStatus writes the ONLINE_STATUS flag into this bundle, the
     * time-set listeners read that flag to decide whether to accept a picked time, and saveSystem
     * returns the bundle as the activity result.
     */
    private Bundle extras;

    /**
     * Focus sink. Requesting focus here takes focus away from whatever EditText is being edited,
     * which fires that field's OnFocusChangeListener. The typed value is therefore validated and
     * stored before a dialog opens or the screen saves.
     */
    private EditText dummyText;

    /**
     * Formatter built in onCreate from the US-units preference. Every value is shown through
     * outputString and read back through convertValue, so this field must be set before any
     * initiate method or loader runs.
     */
    private Output output;

    /**
     * Shows the latest irradiation from actualDataReceiver. Its line, ActIrrLine, is visible only
     * while the PSU sun switch mode is on.
     */
    private TextView ActIrr1Text;
    private LinearLayout ActIrrLine;

    /**
     * The shared settings object from DeviceSettings.getInstance(). All listeners edit it in
     * place. connectStateReceiver can swap it for a new object rebuilt from
     * originalDeviceSettings, so code reads this field on each use rather than keeping its own
     * reference.
     */
    private DeviceSettings deviceSettings;
    private Database db = null;
    /**
     * Snapshot of the extras at entry. connectStateReceiver copies it back on disconnect, which
     * discards online-only changes to the extras.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Snapshot of the settings bundle at entry. It is restored on disconnect and also handed to a
     * new DeviceSettings in cancelSystem.
     */
    Bundle originalDeviceSettings = new Bundle();

    // Pressure control
    private ImageView help_pressure_input_source_1,
            help_pressure_input_source_2,
            help_pressure_input_source_combine,
            pressure_advanced_arrow_l1,
            pressure_advanced_arrow_l2,
            pressure_advanced_arrow_l3;
    /**
     * pressure_checkbox is the group switch. The three source boxes pick input 1, input 2 or a
     * two-input combination, and ticking the combination box excludes both single boxes.
     */
    private CheckBox pressure_checkbox,
            pressure_input_source_1,
            pressure_input_source_2,
            pressure_input_source_combine;
    /**
     * Rows l1, l2 and l3 belong to input 1, input 2 and the combination. Each row has an on/off
     * part (hint, two limits, delay) and a constant part (hint, control view, stop value). The
     * active mode decides which part is shown.
     */
    private LinearLayout pressure_input_source_layout,
           constant_pressure_control_l1_layout,
           constant_pressure_control_l2_layout,
           constant_pressure_control_l3_layout,
           constant_pressure_l1_hint_layout,
           constant_pressure_l2_hint_layout,
           constant_pressure_l3_hint_layout,
           constant_stop_pressure_l1_hint_layout,
           constant_stop_pressure_l2_hint_layout,
           constant_stop_pressure_l3_hint_layout,
           pressure_control_delay_l1_layout,
           pressure_control_delay_l2_layout,
           pressure_control_delay_l3_layout,
           level_control_delay_l1_layout,
           level_control_delay_l2_layout,
           level_control_delay_l3_layout,
           pressure_l1_on_off_hint_layout,
           pressure_stop_value_l1_layout,
           level_l1_on_off_hint_layout,
           pressure_l2_on_off_hint_layout,
           pressure_l3_on_off_hint_layout,
           level_l2_on_off_hint_layout,
           level_l3_on_off_hint_layout,
           pressure_stop_value_l2_layout,
           pressure_stop_value_l3_layout,
           pressure_limit_l1_1_layout,
           pressure_limit_l1_2_layout,
           pressure_limit_l2_1_layout,
           pressure_limit_l2_2_layout,
           pressure_limit_l3_1_layout,
           pressure_limit_l3_2_layout;
    private TextView pressure_set_point_l1_unit,
            pressure_set_point_l2_unit,
            pressure_set_point_l3_unit,
            pressure_stop_l1_value_unit,
            pressure_stop_l2_value_unit,
            pressure_stop_l3_value_unit,
            pressure_Kp_label_l1,
            pressure_Kp_label_l2,
            pressure_Kp_label_l3;
    /**
     * All three pressure rows edit the same stored values: the set point, the minimum stop value,
     * the PID gains and the control delay are single settings in deviceSettings. Editing one row
     * changes what the other rows would load.
     */
    private EditText pressure_set_point_l1_value,
            pressure_set_point_l2_value,
            pressure_set_point_l3_value,
            pressure_control_delay_l1_value,
            pressure_control_delay_l2_value,
            pressure_control_delay_l3_value,
            level_control_delay_l1_value,
            level_control_delay_l2_value,
            level_control_delay_l3_value,
            pressure_stop_l1_value,
            pressure_stop_l2_value,
            pressure_stop_l3_value,
            pressure_Kp_value_l1,
            pressure_Kp_value_l2,
            pressure_Kp_value_l3,
            pressure_Ki_value_l1,
            pressure_Ki_value_l2,
            pressure_Ki_value_l3;
    /**
     * Each pair of buttons flips PressureSwitchControl1Flag through pressureLimitClickListener.
     * The button labels show which of the two limits is currently the upper one.
     */
    private Button  pressure_limit_l1_1_button,
                    pressure_limit_l1_2_button,
                    pressure_limit_l2_1_button,
                    pressure_limit_l2_2_button,
                    pressure_limit_l3_1_button,
                    pressure_limit_l3_2_button;
    private TextView pressure_limit_l1_1_unit,
            pressure_limit_l1_2_unit,
            pressure_limit_l2_1_unit,
            pressure_limit_l2_2_unit,
            pressure_limit_l3_1_unit,
            pressure_limit_l3_2_unit;
    private EditText pressure_limit_l1_1_value,
            pressure_limit_l1_2_value,
            pressure_limit_l2_1_value,
            pressure_limit_l2_2_value,
            pressure_limit_l3_1_value,
            pressure_limit_l3_2_value;
    // Pressure source combination selection
    private String[] combinationSource = null;
    /**
     * Holds the source ordinal chosen in the combination dialog. It starts at 3, one of the three
     * values getCombinationText labels. combinationSource, declared just above, is filled in
     * onCreate in the order the dialog's which indexes 0, 1 and 2 rely on.
     */
    private int combinationSourceType = 3;
    /**
     * Bounds for typed and derived values: 65535 / 100 = 655.35 for pressure and 65535 / 10 =
     * 6553.5 for level. Flow set points use the literal 6553.5 instead of a field.
     */
    private double maxPressureInput = 65535.0 / 100.0,
            maxLevelInput = 65535.0 / 10.0;

    // Level control
    private ImageView help_level_input_source_1,
            help_level_input_source_2,
            help_level_input_source_combine;
    /**
     * The level group mirrors the pressure group but offers only on/off control. A level input is
     * available when its WLM flag is set in deviceSettings.
     */
    private CheckBox level_checkbox,
            level_input_source_1,
            level_input_source_2,
            level_input_source_combine;
    private LinearLayout level_input_source_layout,
            level_limit_l1_1_layout,
            level_limit_l1_2_layout,
            level_limit_l2_1_layout,
            level_limit_l2_2_layout,
            level_limit_l3_1_layout,
            level_limit_l3_2_layout;
    private Button level_limit_l1_1_button,
            level_limit_l1_2_button,
            level_limit_l2_1_button,
            level_limit_l2_2_button,
            level_limit_l3_1_button,
            level_limit_l3_2_button;
    private TextView level_limit_l1_1_unit,
            level_limit_l1_2_unit,
            level_limit_l2_1_unit,
            level_limit_l2_2_unit,
            level_limit_l3_1_unit,
            level_limit_l3_2_unit;
    private EditText level_limit_l1_1_value,
            level_limit_l1_2_value,
            level_limit_l2_1_value,
            level_limit_l2_2_value,
            level_limit_l3_1_value,
            level_limit_l3_2_value;
    // Water meter
    private CheckBox water_meter_checkbox,
            water_amount_checkbox;
    /**
     * Holds the daily amount field and the reset-time button. It is visible while
     * water_amount_checkbox is ticked.
     */
    private LinearLayout amount_layout;
    private TextView set_amount_unit;
    private EditText set_amount_value;

    private ImageView help_constant_flow_control;

    /**
     * Flow row l1 is constant flow and never shows a stop value. Flow row l2 is constant stop flow
     * and shows one.
     */
    private LinearLayout flow_stop_value_l1_layout,
            flow_stop_value_l2_layout;
    private TextView flow_set_point_l1_unit,
            flow_set_point_l2_unit,
            flow_stop_l1_value_unit,
            flow_stop_l2_value_unit;
    private EditText flow_set_point_l1_value,
            flow_set_point_l2_value,
            flow_stop_l1_value,
            flow_stop_l2_value,
            flow_Kp_value_l1,
            flow_Kp_value_l2,
            flow_Ki_value_l1,
            flow_Ki_value_l2;
    private TextView flow_Kp_label_l1,
            flow_Kp_label_l2;
    private ImageView flow_advanced_arrow_l1,
            flow_advanced_arrow_l2;

    // Constant pressure flow control
    private CheckBox constant_flow_checkbox,
            constant_stop_flow_checkbox;

    /**
     * Control views for constant flow and constant stop flow, shown only while their checkbox is
     * ticked. Both set points share ConstantSetPointValue with the constant-pressure rows.
     */
    private LinearLayout constant_flow_layout_l1,
            constant_flow_layout_l2;

    private ImageView help_constant_stop_flow_control,
            help_daily_amount_control;

    // PSK2A role feature
    private CheckBox psu_sunswitch_checkbox,
            psu_smartstart_checkbox,
            psu_timer_checkbox,
            psu_weak_grid_mode_checkbox,
            psu_speed_limit_checkbox;

    /**
     * PSU section. psu_overview collapses behind psu_arrow, and the other lines hold the extra
     * inputs for the timer, sun switch, smart start and speed limit options.
     */
    private LinearLayout role_feat_psu_view,
                psu_overview,
                psu_smartstart_valueline,
                psu_speed_label_line,
                psu_smartstart_labelLine,
                psu_timer_labelline,
                psu_timer_valueline;

    private CheckBox psu_always_checkbox;
    private ImageView psu_arrow;
    private Button rttimer_on_value;

    /**
     * The two time buttons open the PSU run and pause pickers. saveButton is enabled only while
     * the device is online.
     */
    private Button psurttimer_on_value,
            psurttimer_off_value,
            saveButton;

    private LinearLayout psu_speed_value_line;
    private EditText    psu_speed_value,
                psu_smartstart_value,
                psu_ssw_limit1_value,
                psu_ssw_limit2_value;
    /**
     * Profile looked up by pump number in onCreate. It may be null, in which case the speed logic
     * falls back to fixed defaults.
     */
    private PumpDatabase pumpDatabase;
    private LinearLayout psu_ssw_labelLine,
                psu_ssw_valueLine;
    /**
     * Each box maps to one bit of the binary output mask built by checkBinaryOutputSettings.
     */
    private CheckBox tank_full_activate_checkbox,
                pump_speed_activate_checkbox,
                sun_switch_activate_checkbox,
                source_low_activate_checkbox;
    private ImageView binary_output_arrow,
                binary_output_line;
    private LinearLayout binary_output_overview;

    /**
     * Mirror of the four binary-output checkbox states. They are kept so checkBinaryOutputSettings
     * can rebuild the whole mask whenever any one box changes.
     */
    private boolean binaryOutputPumpSpeed,
                binaryOutputSunSwitch,
                binaryOutputSourceLow,
                binaryOutputTankFull;

    /**
     * Counter behind generateViewId, static and therefore shared by all instances. It starts at 1,
     * so no view receives id 0 from this class.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Handles the three pressure source boxes. It reacts only to user presses, so the setChecked
     * calls made by the reset and load methods pass through without effect. The order is fixed:
     * first clear the mutually exclusive selection, then either open the mode dialog for a tick or
     * reset the row for an untick.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is true while the user is pressing the box. The nested setChecked(false)
            // calls inside resetPressureControl reach this listener with an unpressed box and
            // return without doing anything. The ids compared below are layout resource ids,
            // because the source checkboxes are never renamed.
            if (buttonView.isPressed()) {
                int checkboxId = buttonView.getId();

                // A single input and the combined input exclude each other: reset the other selection
                if (checkboxId == R.id.pressure_input_source_1) {
                    // Ticking a single input clears the combination row, including any on/off or
                    // constant pressure mode that used the combination source.
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }
                } else if (checkboxId == R.id.pressure_input_source_2) {
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }
                } else if (checkboxId == R.id.pressure_input_source_combine) {
                    // Ticking the combination clears both single rows. These follow-up checks
                    // release the on/off control and any constant pressure mode on an exact source
                    // match, without the level-flag condition that resetPressureControl applies.
                    if (pressure_input_source_1.isChecked()) {
                                        resetPressureControl(R.id.pressure_input_source_1);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                                        // Constant pressure or constant stop pressure fed from
                                        // input 1 is dropped. A constant flow mode is left alone
                                        // because it fails the setting test.
                                        if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()
                                                        && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                                                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                        }
                                    }
                    // Same release for input 2 when it was ticked.
                    if (pressure_input_source_2.isChecked()) {
                                        resetPressureControl(R.id.pressure_input_source_2);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                                        if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()
                                                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                                                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                        }
                                    }
                                }

                // A tick opens the mode dialog; an untick resets only that row.
                if (isChecked) {
                    // Create and pop up a dialog with a list of the selectable source combinations
                    if (checkboxId == R.id.pressure_input_source_combine) {
                        // The combination dialog cannot be dismissed, so a combination type is
                        // always chosen before pressureControlTypeSelection opens its own dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                        builder.setTitle(getString(R.string.feature_help_hint24));
                        builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which follows the order of combinationSource: 0 is
                                // INPUT_1_MINUS_2, 1 is INPUT_2_MINUS_1 and 2 is INPUT_1_PLUS_2.
                                // The default branch repeats the index 0 choice.
                                switch (which) {
                                    case 0:
                                        combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                        pressureControlTypeSelection(checkboxId);
                                        break;
                                    case 1:
                                        combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                        pressureControlTypeSelection(checkboxId);
                                        break;
                                    case 2:
                                        combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                        pressureControlTypeSelection(checkboxId);
                                        break;
                                    default:
                                        combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                        pressureControlTypeSelection(checkboxId);
                                        break;
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // Single inputs need no combination choice and go straight to the mode
                        // dialog.
                        pressureControlTypeSelection(checkboxId);
                    }
                } else {
                    // Unticking resets only the row whose box changed.
                    resetPressureControl(checkboxId);
                }
            }
        }
    };

    /**
     * Group switch for pressure control. It is not gated on isPressed, so it also runs when code
     * calls setChecked on pressure_checkbox. Unticking hides the source list and releases only
     * settings that read a usable pressure input, one whose sensor flag is set and whose level
     * flag is not.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                pressure_input_source_layout.setVisibility(View.GONE);
                // Each usable pressure sensor clears the sources that read its input. If both
                // qualify, both checks run.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                    // This block releases INPUT_1 and the three combinations. INPUT_2 alone is
                    // handled by the input 2 block below.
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

                    // Any constant pressure mode is cleared here, whichever source it reads, as
                    // long as this input qualifies. Constant flow modes do not match the test and
                    // stay.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
                // Second input, same rules, with INPUT_2 in place of INPUT_1. If both inputs
                // qualify, both blocks run one after the other.
                if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * Commits the first limit of whichever pressure row lost focus. All three rows edit the same
     * Value1, so each goes through pressureLimit1ClickSubListener with its own second field and
     * its own labels.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs only on focus loss. Any exception from the helper, such as a parse failure, is
            // caught below.
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Restores the last stored Value1 in the edited field after bad input, for
                    // example a lone minus sign that parseDouble rejects. The three rows show the
                    // same stored value because they share it.
                    if (id == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Same flow for the second limit. The helper can overwrite the typed value to keep the pair in
     * order.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_limit_l1_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Restores the stored Value2 in the edited field after a failed parse.
                    if (id == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Either button of a row flips which limit is the upper one. The clicked row's labels are
     * swapped, Value2 is moved to the new side of Value1 when the pair would otherwise be out of
     * order, and PressureSwitchControl1Flag is inverted. Only the clicked row's labels are
     * rewritten.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Flag true means limit 1 is labelled above and limit 2 below. This branch switches to
            // below/above, so limit 2 must end up at or above limit 1.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The pair is out of order for the new labelling, so limit 2 becomes limit 1 +
                // max(0.5, 20% of limit 1), clamped to 0..655.35. Example: limit 1 shown as 3.0
                // gives 3.0 + 0.6 = 3.6; shown as 1.0 it gives 1.0 + 0.5 = 1.5.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            // The comparison above uses stored values, but the arithmetic uses
                            // limit 1's displayed text. The result passes through convertValue and
                            // outputString, then is re-read from the field for storage, so the
                            // stored and displayed values come from the same text.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            // Unparseable limit 1 text sets limit 2 to 0.0, both on screen and in
                            // storage.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Inverted only after the labels and values are updated, so the next click takes
                // the other branch.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                // Flag false: switch to above/below, so limit 2 must end up at or below limit 1.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // limit 2 becomes limit 1 − max(0.5, 20%), floored at 0. Example: 3.0 gives 2.4,
                // 1.0 gives 0.5, and 0.4 gives max(−0.1, 0) = 0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // From now on limit 1 is the upper limit.
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

    /**
     * Commits a constant set point when its field loses focus. Pressure rows cap at
     * maxPressureInput (655.35) and flow rows at 6553.5, both compared after convertValue. Every
     * row writes the single ConstantSetPointValue, so the last row edited sets the value for all.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = (v).getId();
                try {
                    if (id == pressure_set_point_l1_value.getId()) {
                        // An emptied field becomes 0.0 before parsing, so clearing the field
                        // stores zero instead of raising an exception.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            // Over the cap, the field is rewritten with the cap and then re-parsed
                            // below, so the stored value is the capped one.
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // Flow uses its own fixed cap of 6553.5 and FLOW_RATE_PRECISE formatting.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                > 6553.5) {
                            flow_set_point_l1_value.setText(output.outputString(6553.5,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                > 6553.5) {
                            flow_set_point_l2_value.setText(output.outputString(6553.5,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    }
                } catch (Exception e) {
                    // On failure, the stored set point is put back into the field that lost focus,
                    // formatted for that row's value type.
                    if (id == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Commits the constant stop value. A stop value at or above the current set point is replaced
     * by 80% of the set point: with a set point of 4.0, typing 5 or 4 gives 3.2. Only the pressure
     * rows and flow row l2 are handled here.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = (v).getId();
                try {
                    if (id == pressure_stop_l1_value.getId()) {
                        if  (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        // The comparison uses the stored set point, so the set point is best
                        // edited first. Changing the set point later does not re-check an existing
                        // stop value.
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        if  (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        if  (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == flow_stop_l2_value.getId()) {
                        if  (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    }
                } catch (Exception e) {
                    // On failure, the stored minimum stop value is restored in the edited field.
                    if (id == pressure_stop_l1_value.getId()) {
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Stores Kp from whichever of the five Kp fields changed focus. There is no hasFocus check, so
     * it runs when focus arrives as well as when it leaves. An empty field is written back as 1.0
     * and stored as such.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = (v).getId();
            try {
            if (id == pressure_Kp_value_l1.getId()) {
                if  (pressure_Kp_value_l1.getText().length() <= 0) {
                    pressure_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (id == pressure_Kp_value_l2.getId()) {
                if  (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (id == pressure_Kp_value_l3.getId()) {
                if  (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value_l1.getId()) {
                if  (flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            } else if (id == flow_Kp_value_l2.getId()) {
                if  (flow_Kp_value_l2.getText().length() <= 0) {
                    flow_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKpValue());
                // The line above puts the stored Kp back into the field that raised the event when
                // its text is not a valid float.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Same handling for Ki, again on both focus gain and loss. Ki fields always stay visible,
     * while Kp fields start hidden when Kp is exactly 1.0 at load.
     */
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = (v).getId();
            try {
            if (id == pressure_Ki_value_l1.getId()) {
                if  (pressure_Ki_value_l1.getText().length() <= 0) {
                    pressure_Ki_value_l1.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if  (pressure_Ki_value_l2.getText().length() <= 0) {
                    pressure_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if  (pressure_Ki_value_l3.getText().length() <= 0) {
                    pressure_Ki_value_l3.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if  (flow_Ki_value_l1.getText().length() <= 0) {
                    flow_Ki_value_l1.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if  (flow_Ki_value_l2.getText().length() <= 0) {
                    flow_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKiValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

        }
    };

    // Listener to the level_input_source checkbox
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Unlike the pressure version, level rows offer only on/off control, so nothing in this
        // listener touches the constant settings. The ids compared below are layout resource ids,
        // since the level source boxes are never renamed.
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {

            // Respond when the onClick is user pressed
            if (!buttonView.isPressed()) {
                return;
            }

            // final so the dialog callback below can read it.
            final int checkboxId = buttonView.getId();

            // In case combine is checked previously, uncheck it ones the user has checked input 1 or input 2
            switch (checkboxId) {
                case R.id.level_input_source_1:
                    // uncheck combine is checked
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_2:
                    if (level_input_source_combine.isChecked()) {
                        resetLevelControl(R.id.level_input_source_combine);
                    }
                    break;
                case R.id.level_input_source_combine:
                    // Ticking the combination clears both single level rows. It also releases
                    // pressure control 1 on an exact INPUT_1 or INPUT_2 match, whatever
                    // resetLevelControl already did.
                    if (level_input_source_1.isChecked()) {
                        resetLevelControl(R.id.level_input_source_1);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                    }

                    if (level_input_source_2.isChecked()) {
                        resetLevelControl(R.id.level_input_source_2);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                    }
                    break;
            }

            // Respond when the checkbox is checked
            if (isChecked) {
                // check whether if the check hits the combine selection
                if (checkboxId == R.id.level_input_source_combine) {
                    // The dialog is non-cancelable, like the pressure variant. The choice sets
                    // combinationSourceType before levelControlTypeSelection runs.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            switch (which) {
                                case 0:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(checkboxId);
                                    break;
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    levelControlTypeSelection(checkboxId);
                }
            } else {
                // Unticked: reset only this row.
                resetLevelControl(checkboxId);
            }
        }
    };

    /**
     * Group switch for level control, not gated on isPressed. Unticking hides the source list and
     * releases pressure control 1 when it reads a level input. Constant settings are untouched,
     * because level rows never set them.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);

                if (deviceSettings.isPressureWLMFlag()) {
                    Global.source sourceType = Global.source.values()[deviceSettings.getPressureControl1Source()];
                    // With the first flag set, pressure control 1 is released if it reads input 1
                    // or any two-input combination. INPUT_2 alone is handled by the check below.
                    switch (sourceType) {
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
                // Level input 2 releases INPUT_2 and the three combinations. If both inputs are
                // level inputs, both checks run.
                if (deviceSettings.isPressureWLMFlag2()) {
                    Global.source sourceType = Global.source.values()[deviceSettings.getPressureControl1Source()];
                    switch (sourceType) {
                        case INPUT_2:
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
            }

        }
    };

    // Listener for the first value of each level limit
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        // Runs only on focus loss. The three level rows share Value1 and Value2 in deviceSettings,
        // the same settings the pressure rows edit.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The comparisons below use the renamed ids that the level row initialisers assigned.
            if (!hasFocus) {
                int editTextID = v.getId();
                try {
                    if (editTextID == PumpFeaturesPSK2A.this.level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit,
                                level_limit_l2_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Restore the stored value when the input could not be applied
                    if (editTextID == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    // Listener for the second value of each level limit
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Delegates to levelLimit2ClickSubListener, which can overwrite the typed second limit
            // with a value derived from the first limit's text.
            if (!hasFocus) {
                int editTextID = v.getId();
                try {
                    if (editTextID == PumpFeaturesPSK2A.this.level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    } else if (editTextID == PumpFeaturesPSK2A.this.level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l1_1_unit,
                                level_limit_l1_2_unit);
                    }
                } catch (Exception e) {
                    // Restore the stored value when the input could not be applied
                    if (editTextID == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextID == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Level version of the limit toggle. It uses the same flag and the same ordering rule, but
     * clamps to 0..6553.5 instead of 0..655.35 and formats values as WATER_LEVEL.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // toggle the button texts between below and above and adjust the second limit value
            int buttonId = view.getId();
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                // when button from level 1 are clicked
                if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // when button from level 2 are clicked
                else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // when button from level 3 are clicked
                else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // Example: limit 1 shown as 10 gives 10 + max(0.5, 2) = 12; shown as 2 it gives 2
                // + 0.5 = 2.5.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag flips only after the row is updated.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                // when button from level 1 are clicked
                if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // when button from level 2 are clicked
                else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // when button from level 3 are clicked
                else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // Example: limit 1 shown as 10 gives 8; shown as 0.3 it gives 0 after the floor.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };
    /**
     * Group switch for the water-meter features, reacting to user presses only. Ticking just
     * reveals the three sub-options. Unticking clears them on screen and in deviceSettings.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);

            } else {
                help_daily_amount_control.setVisibility(View.GONE);

                // water_amount_checkbox's listener is not gated on isPressed, so this
                // setChecked(false) also runs it, which stores 0 and hides amount_layout.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);

                // The flow boxes' listeners ignore unpressed changes, so these setChecked calls do
                // not clear the stored flow mode. The check at the end of this branch does that.
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);

                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);
                deviceSettings.setAmountControlSetting(0);
                // Only flow modes fed by BINARY_FLOW are cleared, so a constant pressure mode
                // survives switching the water meter off.
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
    /**
     * Not gated on isPressed, so loadControlWaterMeter attaches it only after setting the box's
     * initial state. Ticking always stores 1, even if the loaded setting was 2; unticking stores
     * 0.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Moves focus into the amount field, so leaving it later commits a value through
                // setWaterAmountOnFocusChangeListener.
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Runs on every focus change of the amount field, gain or loss. An empty field becomes 0, and
     * a bad number restores the stored amount.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
            if (set_amount_value.getText().length() <= 0) {
                set_amount_value.setText("0");
            }
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    /**
     * Constant flow and the constant pressure modes share ConstantValueSetting, so only one of
     * them may be on. A conflicting tick is reverted with a toast; the reverting setChecked(false)
     * re-enters this listener unpressed and is ignored.
     */
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                // can only choose one
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    // Constant flow always reads BINARY_FLOW, and loadControlWaterMeter recognises
                    // the mode only with that source.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // Unticking clears the mode only if this checkbox owns it, so a constant pressure
                // mode is never cleared from here.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    /**
     * Same rules for constant stop flow, which also shows flow_stop_value_l2_layout so a stop
     * value can be entered.
     */
    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive ) {
            if (compoundButton.isPressed()) {
                if (setActive) {
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {


                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

                        constant_stop_flow_checkbox.setChecked(false);
                        constant_flow_layout_l2.setVisibility(View.GONE);

                    } else {
                        constant_stop_flow_checkbox.setChecked(true);
                        constant_flow_layout_l2.setVisibility(View.VISIBLE);
                        flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                    }
                } else {
                    constant_stop_flow_checkbox.setChecked(false);
                    constant_flow_layout_l2.setVisibility(View.GONE);
                    flow_stop_value_l2_layout.setVisibility(View.GONE);
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())
                            && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * isShown is false when the overview or any of its ancestors is hidden, so the toggle opens
     * the section whenever it is not on screen.
     */
    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (psu_overview.isShown()) {
                psu_overview.setVisibility(View.GONE);

                psu_arrow.setImageResource(R.drawable.expand_more);
            } else {
                psu_overview.setVisibility(View.VISIBLE);

                psu_arrow.setImageResource(R.drawable.expand_less);

            }
        }
    };

    /**
     * Commits sun switch limit 1. The converted number is clamped to 0..2500 and stored as an int,
     * which truncates toward zero, so 399.8 becomes 399. Afterwards limit 2 must not exceed limit
     * 1.
     */
    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                try{
                    // An empty field first shows the stored limit again and then passes through
                    // the same bounds.
                    if(psu_ssw_limit1_value.getText().length()>0){
                    }else{
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // Example: limit 1 of 500 with a stored limit 2 of 600 gives 500 − max(0.5,
                    // 100) = 400. The new limit 2 is computed from the text, rendered, then
                    // re-read and truncated for storage.
                    if(deviceSettings.getSunswitchLimitValue1()<deviceSettings.getSunswitchLimitValue2()){
                        psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(psu_ssw_limit1_value.getText().toString()))*0.2), 0.0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }

                } catch (Exception e) {
                    // Any failure, including a non-numeric entry, restores the stored limit 1.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

        }
    };
    /**
     * Commits limit 2 with the same clamp, then copies limit 1's text into it if it ended above
     * limit 1. Example: limit 1 of 500 and a typed 800 → 800 is under the 2500 cap and is stored,
     * then replaced by 500.
     */
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                try {
                    if(psu_ssw_limit2_value.getText().length()>0){
                    }else{
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        psu_ssw_limit2_value.setText(output.outputString(Double.valueOf(psu_ssw_limit1_value.getText().toString()).doubleValue(), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }
                } catch (Exception e) {
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Runs on focus gain and loss. The upper bound is the profile's maximum speed, or 60 without a
     * profile. With a stored speed below 30 the field is reset to that maximum; otherwise the
     * typed value is clamped to 30..maximum. Example with a maximum of 50: typed 70 gives 50,
     * typed 20 gives 30. The test reads the stored speed, so a stored 25 resets the field to 50
     * whatever was typed.
     */
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            double defaultSpeedHz = 60;
            if(pumpDatabase != null){
                defaultSpeedHz = pumpDatabase.getMaxSpeedHz();
            }
            try {
                if (deviceSettings.getPSUSpeedControlValue() < 30) {
                    psu_speed_value.setText(output.outputString(defaultSpeedHz, Output.ValueType.PSK2_SPEED, true, false));
                } else {
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), defaultSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                }
                // Stores the number now shown, parsed directly without convertValue.
                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            } catch (Exception e) {
                // On failure, the stored speed is clamped the same way and shown instead.
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), defaultSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Always-on excludes timer and sun switch. Its flag is written first. Unticking the other two
     * boxes then runs their listeners, which see this box checked and keep the dependent options.
     * Unticking always-on with no other mode left clears speed limit, smart start and weak grid
     * through their own listeners.
     */
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            deviceSettings.setSmartPSUPermanentlyOnFlag(setActive);
            if (setActive == true) {
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            } else {
                if ((psu_timer_checkbox.isChecked() == true) || (psu_sunswitch_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    /**
     * Sun switch mode writes its flag and, when switched on, unticks always-on. The timer may stay
     * on alongside it.
     */
    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            deviceSettings.setSmartPSUSunControlFlag(setActive);
            if (setActive) {
                if ((deviceSettings.getSunswitchSettings() == 1) || (deviceSettings.getSunswitchSettings() == 2)) {
                    // The warning appears only when the previous sun switch setting was 1 or 2;
                    // the setting is forced to 0 either way.
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
                }
                deviceSettings.setSunswitchSettings(0);
                ActIrrLine.setVisibility(View.VISIBLE);
                psu_ssw_labelLine.setVisibility(View.VISIBLE);
                psu_ssw_valueLine.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);
            } else {
                ActIrrLine.setVisibility(View.GONE);
                psu_ssw_labelLine.setVisibility(View.GONE);
                psu_ssw_valueLine.setVisibility(View.GONE);
                // The dependent options are cleared only when no PSU mode is checked any more.
                if ((psu_timer_checkbox.isChecked() == true) || (psu_always_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    /**
     * Timer mode shows the run and pause buttons and unticks always-on. It can coexist with the
     * sun switch.
     */
    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            deviceSettings.setSmartPSUTimerControlFlag(setActive);
            if (setActive) {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);
            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                if ((psu_always_checkbox.isChecked() == true) || (psu_sunswitch_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    /**
     * Speed limit needs one of the three PSU modes. Without one, a toast appears and the box is
     * unticked, which re-enters this listener with false: the lines are hidden, the flag is
     * cleared and the speed is reset to the default.
     */
    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            if (setActive) {
                if ((psu_always_checkbox.isChecked() == false) && (psu_sunswitch_checkbox.isChecked() == false) && (psu_timer_checkbox.isChecked() == false)) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    psu_speed_limit_checkbox.setChecked(false);
                } else {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSpeedControlFlag(setActive);
                    psu_speed_value.requestFocus();
                }
            } else {
                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(setActive);
                // Switching the limit off stores the profile's maximum speed, or 50 without a
                // profile.
                double defaultSpeedHz = 50;
                if(pumpDatabase != null){
                    defaultSpeedHz = pumpDatabase.getMaxSpeedHz();
                }
                deviceSettings.setPSUSpeedControlValue(defaultSpeedHz);
            }
        }
    };
    /**
     * Smart start follows the same rule; the revert re-enters with false and clears the flag.
     * Ticking focuses the delay field, so leaving it commits the value.
     */
    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            if (setActive == true) {
                if ((psu_always_checkbox.isChecked() == false) && (psu_sunswitch_checkbox.isChecked() == false) && (psu_timer_checkbox.isChecked() == false)) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), Toast.LENGTH_SHORT);
                    psu_smartstart_checkbox.setChecked(false);
                } else {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSmartStartControlFlag(setActive);
                    psu_smartstart_value.requestFocus();
                }
            } else {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);
                deviceSettings.setPSUSmartStartControlFlag(setActive);
            }
        }
    };

    /**
     * Runs only on focus loss. An empty field restores the stored value, and the number is clamped
     * to 0..600 and stored as an int.
     */
    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (psu_smartstart_value.getText().length() <= 0) {
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600) {
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0) {
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
                    }
                    deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));
                } catch (Exception e) {
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

        }
    };

    /**
     * Weak grid mode also needs a PSU mode. The revert re-enters with false and writes false.
     */
    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                } else {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                }
            } else {
                deviceSettings.setWeakGridModeFlag(isChecked);
            }
        }
    };

    /**
     * Toggles the binary output panel and moves focus to binary_output_line or away from it along
     * with the panel.
     */
    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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

    /**
     * Pump speed is bit 0 (value 1). setChecked with the state the box already has does nothing in
     * CompoundButton, so the call here does not re-enter. The mask is rebuilt from all four
     * booleans and stored.
     */
    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Sun switch is bit 1 (value 2) of the mask.
     */
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Source low is bit 2 (value 4).
     */
    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Tank full is bit 3 (value 8).
     */
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Receives the daily amount reset time. Online, it stores hour·60 + minute (7:05 → 425) and
     * shows it. Offline, the stored time is shown again and the pick is dropped.
     */
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // extras carries the online state last written by setOnlineStatus.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);

                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // Hours 0 through 11 get the extra suffix.
                if (hourOfDay < 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                set_amount_value.requestFocus();
            } else {
                // Offline: show the stored reset time again
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                // The hour comes from the stored minutes: 425 / 60 = 7, which is below 12, so the
                // suffix is appended.
                if (deviceSettings.getAmountResetTime() / 60 < 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    };

    /**
     * Save click handler. A pump number of 0 is replaced with a class default before saving.
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {

            // Give an unset pump a default number for its device class
            if (deviceSettings.getPumpNo() == 0) {
                switch (deviceSettings.getDeviceClass()) {
                    case Global.DM_CLASS:
                        deviceSettings.setPumpNo(1);
                        break;
                    case Global.PSK2A_CLASS:
                        deviceSettings.setPumpNo(500);
                        break;
                    // The PS2 class additionally resets the controller type to 0.
                    case Global.PS2_CLASS:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                    default:
                        break;
                }
            }
            // Only a pump number of 0 is replaced; any other number is kept as it is.
            saveSystem();

        }
    };

    /**
     * Cancel leaves without calling setResult; see cancelSystem.
     */
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            cancelSystem();

        }
    };

    /**
     * showDialog uses the managed-dialog mechanism: onCreateDialog builds the picker the first
     * time an id is shown, and that same dialog object is reused for later calls with the same id.
     */
    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(PSU_RUN_TIME_DIALOG);
        }
    };

    /**
     * Online, it stores the run start as minutes since midnight and shows it. Offline, loadPsu
     * re-renders the whole PSU section from deviceSettings, which puts the stored time back on the
     * button.
     */
    private TimePickerDialog.OnTimeSetListener psuRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setSmartPSURunningValue(hourOfDay * 60 + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());

            }
        }
    };

    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(PSU_PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Same handling for the pause time, stored with setSmartPSUStopValue.
     */
    private TimePickerDialog.OnTimeSetListener psuPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setSmartPSUStopValue(hourOfDay * 60 + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
    };

    /**
     * Opens the daily amount reset picker through the same managed-dialog mechanism.
     */
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            showDialog(AMOUNT_RESET_TIME_DIALOG);
        }
    };

    /**
     * Registered in onCreate for Global.ONLINE_STATUS broadcasts.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On disconnect, extras and settings go back to copies of the saved ones and the
                // controls reload before the offline status is applied.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    // new Bundle(Bundle) copies the mappings, so later edits leave the snapshots
                    // untouched and a second disconnect can restore them again.
                    extras = new Bundle(originalExtras);
                    deviceSettings = new DeviceSettings(new Bundle(originalDeviceSettings));
                    // loadControls re-applies the restored settings to widgets that already have
                    // their listeners attached.
                    loadControls();
                }
                // Applied in both directions: online enables Save, offline disables it.
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {
                // A broadcast without extras ends up here and leaves the screen as it is.
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Receives live data. Only the irradiation value is used, truncated to an int for display.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int actualIrradiation = (int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION);
            setIrradiationValue(actualIrradiation);
        }
    };

    /**
     * Builds the screen in a fixed order: snapshots, receivers and the formatter first, then the
     * widget lookups, the online state, the row initialisers, loadControls and checkFeatureList.
     * Each later step relies on fields set by earlier ones.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.pump_features_psk2a);

        // Load extras
        extras = getIntent().getExtras();
        // Without extras or settings, the app is restarted through BaseUtils.
        if (extras == null)
            BaseUtils.restartAppWhenDataIsNull(this);
        // Snapshot of the entry extras, used by connectStateReceiver.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null)
            BaseUtils.restartAppWhenDataIsNull(this);
        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(this);

        // Snapshot of the entry settings, restored on disconnect and handed to cancelSystem.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        // The online-state receiver is registered before any widget is wired. saveSystem,
        // cancelSystem and onDestroy each try to unregister it.
        registerReceiver(connectStateReceiver, intentFilter);

        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The units preference decides the formatting of every value on this screen.
        output = new Output(preferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        db = Global.getDb(getApplicationContext());

        TextView titleTextView = findViewById(R.id.title_tv);
        TextView titleAddTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());

        // Profile looked up by pump number. A null profile leaves the subtitle empty and makes the
        // speed logic use fixed fallbacks.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null)
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        else
            titleAddTextView.setText("");

        // This order must match the which indexes in both combination dialogs and the 3..5 cases
        // in getCombinationText.
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        //PSU
        psu_arrow = findViewById(R.id.psu_arrow);
        LinearLayout psu_arrow_layout = findViewById(R.id.psu_arrow_layout);
        psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
        psu_overview = findViewById(R.id.psu_overview);
        psu_always_checkbox = findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = findViewById(R.id.psu_speed_value_line);
        ActIrrLine = findViewById(R.id.ActIrrLine);
        psu_ssw_labelLine = findViewById(R.id.psu_ssw_labelLine);
        psu_ssw_valueLine = findViewById(R.id.psu_ssw_valueLine);
        psu_smartstart_valueline = findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = findViewById(R.id.psu_smartstart_labelLine);
        psurttimer_on_value = findViewById(R.id.psu_timer_on_value);
        // BaseUtils.enableButton is applied to the PSU time buttons here and again in
        // checkFeatureList.
        BaseUtils.enableButton(this,psurttimer_on_value);
        psurttimer_off_value = findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(this,psurttimer_off_value);
        psu_ssw_limit1_value = findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = findViewById(R.id.psu_speed_value);
        psu_smartstart_value = findViewById(R.id.psu_smartstart_delay_value);
        ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        role_feat_psu_view = findViewById(R.id.role_feat_psu_view);
        // Focus sink used by saveSystem and the PSU time pickers.
        dummyText = findViewById(R.id.dummytext);

        // // // // // // Pressure Control \\ \\ \\ \\ \\

        //pressure controls nested 3 layouts...
        pressure_checkbox = findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = findViewById(R.id.help_pressure_input_source_combine);

        //Level level 1 controls
        level_checkbox = findViewById(R.id.level_checkbox);
        level_input_source_layout = findViewById(R.id.level_source_layout);
        level_input_source_1 = findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = findViewById(R.id.water_meter_checkbox);

        binary_output_overview = findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = findViewById(R.id.binary_output_arrow);
        pump_speed_activate_checkbox = findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox  = findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox  = findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox  = findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = findViewById(R.id.binary_output_line);

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction(Global.ACTUAL_DATA);
        // Second receiver, for live data. It is unregistered in the same places as the
        // online-state receiver.
        registerReceiver(actualDataReceiver, dataFilter);

        //Buttons:
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Apply the online state passed in the extras
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // The row initialisers come first. They look up and rename the row views that loadControls
        // and checkFeatureList later show, hide and enable.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();
        initiateWaterMeterLayout();
        // loadControls fills in widget state before most checkbox listeners are attached, so its
        // setChecked calls do not write back into deviceSettings on this first load.
        loadControls();
        // Runs last, so its clickability and enabling override what loadControlByWlm set.
        checkFeatureList();
    }

    /**
     * Pushes every stored setting into the widgets in the order PSU, pressure, level, water meter,
     * binary output. It is called from onCreate and again from connectStateReceiver after a
     * disconnect.
     */
    private void loadControls(){

        // The PSU run and pause values are split into hour and minute with / 60 and % 60 before
        // being passed in.
        loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();


    }

    /**
     * Records the state in extras, the same bundle returned on save, where the time-set listeners
     * read it back. Save is enabled only while online.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        Bundle localExtras = extras;
        localExtras.putBoolean(Global.ONLINE_STATUS, onlineStatus);

        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * Prefixes a space and shows the whole-number irradiation.
     */
    private void setIrradiationValue(int irradiation) {
        //shows the irradiation value in the text field
        String irr = " " + String.valueOf(irradiation);
        ActIrr1Text.setText(irr);
    }

    /**
     * Works out which pressure sources are usable from the sensor and level flags, restores the
     * ticked rows from the on/off and constant settings, greys out unusable sources and sets the
     * group checkbox. An input is usable only when its sensor flag is set and it is not flagged as
     * a level input; the combination needs both inputs usable.
     */
    private void loadControlByPressure() {
        // Set pressure control
        boolean pressure1Enabled = false;
        boolean pressure2Enabled = false;
        boolean pressure3Enabled = false;
        boolean pressureCheckboxEnabled = false;
        boolean Pressure = false; //flag that tells if any pressure source is activated


        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
            pressure1Enabled = true;
            pressureCheckboxEnabled = true;
        }
        // setClickable only decides whether touches toggle the box. The enabled state and text
        // colour are set further down.
        pressure_input_source_1.setClickable(pressure1Enabled);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
            pressure2Enabled = true;
            pressureCheckboxEnabled = true;
        }
        pressure_input_source_2.setClickable(pressure2Enabled);


        if (pressure1Enabled && pressure2Enabled) {
            pressure3Enabled = true;
            pressureCheckboxEnabled = true;
        }
        pressure_input_source_combine.setClickable(pressure3Enabled);


        pressure_checkbox.setClickable(pressureCheckboxEnabled);

        // On/off rows are restored only when some input is usable and the on/off flag is set. The
        // stored source must also match a usable input, otherwise nothing is shown.
        if (pressureCheckboxEnabled && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // switch on the ordinal of the configured source
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (pressure1Enabled){
                            // counts as active even if updating the views below fails
                            Pressure = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (pressure2Enabled){
                            Pressure = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (pressure1Enabled && pressure2Enabled) {
                            Pressure = true;
                            pressure_input_source_combine.setChecked(true);
                            // The stored combination source is copied into combinationSourceType,
                            // so getCombinationText and later resets use it.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Constant pressure rows are restored from the constant source alone, without the
        // usable-input flags.
        if (deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()||deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {//switch(source)
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // this option is available only for the pressure sensor, pressure sensor 2 and combination sources
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // Set after the switch, so any constant pressure mode ticks the group checkbox, even
            // when its source matches no case.
            Pressure = true;
        }


        if (pressure1Enabled) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            // Listeners are attached only to usable sources, and only after the restore above, so
            // the restore's setChecked calls do not open dialogs.
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (pressure2Enabled) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (pressure3Enabled) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // Group box: ticked when anything is active. Otherwise it is unticked, and it is also
        // disabled with pressureMsg 1 only when no input is usable. With a usable input but
        // nothing active it stays enabled, and pressureMsg keeps its previous value.
        if (Pressure) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            if(!pressureCheckboxEnabled) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // Attached last, so the setChecked above does not run it during the first load.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);

    }

/**
 * Asks which mode a ticked pressure row should run: on/off, constant pressure or constant stop
 * pressure. The on/off control is one slot shared with the level rows, and the constant mode is
 * one slot shared with the flow options. A mode already held elsewhere rejects the choice, unticks
 * the row and shows a toast. Cancelling the dialog also unticks the row.
 */
private void pressureControlTypeSelection(int id) {
    // final copy for the dialog callbacks.
    final int checkboxId = id;
    String[] items = new String[]{getString(R.string.feature_pressure_on_off), getString(R.string.feature_constant_pressure), getString(R.string.feature_constant_stop_pressure)};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.feature_help_hint20));
    builder.setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // 按下的是0，即"按压控制开关"，此处处理相应的操作
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        // Claims the single on/off slot before recording which source it reads.
                        deviceSettings.setPressureInputControl1Flag(true);
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                // If the constant mode reads the same input, this row's constant
                                // views are hidden so the row shows only its on/off part. The
                                // constant setting itself is not changed.
                                if(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                                    constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                                    constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                // combinationSourceType was set by the combination dialog before
                                // this dialog opened.
                                deviceSettings.setPressureControl1Source(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getConstantValueSource() == combinationSourceType) {
                                    constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                case 1:
                    // Any constant mode already set, flow or pressure, blocks a new one.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        // The mode is written before the source. Both stay set until a reset or
                        // another listener clears them.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // Plain constant pressure has no stop value, so that field is
                                // hidden.
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);
                                // This row's on/off views are hidden when the on/off control reads
                                // the same input; the on/off setting itself stays stored.
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.GONE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.GONE);
                                if(deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                case 2:
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        // Stop variant: identical except that the stop value field is shown and
                        // the stop hint replaces the plain hint.
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                default:
                    // Any other index falls back to unticking the row.
                    resetPressureControl(checkboxId);
                    break;
            }
        }
    });

    // 取消，即放弃此次操作
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog, for example with Back, closes it without a choice, so the row
            // returns to unticked.
            resetPressureControl(checkboxId);
        }
    });

    //显示选择窗口
    builder.show();
}

/**
 * Unticks one pressure row, hides all its on/off and constant views, and releases the settings
 * that row owned. The on/off slot is released only when it reads this row's source and that input
 * is not a level input, so a level control on the same input survives. A constant pressure mode on
 * the same source is cleared at the end.
 */
private void resetPressureControl(int id) {
    int currentInputSource = 0;
    if (id == R.id.pressure_input_source_1) {
            currentInputSource = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    } else if (id == R.id.pressure_input_source_2) {
            currentInputSource = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);
            pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
            constant_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    } else if (id == R.id.pressure_input_source_combine) {
            // Uses the current combinationSourceType, so the combination picked most recently
            // decides which source is compared.
            currentInputSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            // Drops the combination suffix from the label.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    }
    // Only constant pressure modes are compared here; flow modes are left alone.
    if (deviceSettings.getConstantValueSource() == currentInputSource && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
    }
}

    /**
     * Validates the first pressure limit and keeps the second limit on the proper side of it.
     */
    private void pressureLimit1ClickSubListener(EditText pressureLimitText, EditText limitText, TextView limitMeasure, TextView minMaxMeasure) {
        // Empty field: put the stored Value1 back instead of parsing an empty string.
        if (pressureLimitText.getText().length() <= 0) {
            pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // Bounds after convertValue: below 0.1 becomes 0.1 and above 655.35 becomes 655.35. The
        // field is rewritten and re-parsed, so storage sees the bounded value.
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            pressureLimitText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            pressureLimitText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        // Both labels beside the row are rewritten from output on every commit.
        limitMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Ordering uses stored values. With the flag set, limit 2 must not exceed limit 1, else it
        // becomes limit 1 − max(0.5, 20%), floored at 0; limit 1 of 5.0 and limit 2 of 6.0 give
        // 4.0. Without the flag, limit 2 must not be below limit 1, else it becomes limit 1 +
        // max(0.5, 20%), capped at 655.35.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                // Only the second field is rewritten; the edited first field keeps its bounded
                // value.
                limitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                limitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Validates the second pressure limit and corrects it against the first limit.
     */
    private void pressureLimit2ClickSubListener(EditText pressureLimitText, TextView limitMeasure, TextView minMaxMeasure) {
        // Empty field: restore the stored Value2.
        if (pressureLimitText.getText().length() <= 0) {
            pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            pressureLimitText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            pressureLimitText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        limitMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // An out-of-order second limit is overwritten in the edited field itself, derived from the
        // stored first limit. Example without the flag: limit 1 of 3.0 and a typed 2.0 → 3.0 + 0.6
        // = 3.6.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Level counterpart of loadControlByPressure. An input is available for level control when its
     * WLM flag is set, and the combination needs both. It restores the on/off row from the shared
     * on/off slot, greys out unavailable sources, attaches listeners only to available ones and
     * sets the group box and levelMsg.
     */
    private void loadControlByWlm() {
        boolean isLevel1Available = false, isLevel2Available = false, isLevel3Available = false, isLevelControlAvailable = false;

        if (deviceSettings.isPressureWLMFlag()) {//WLM1
            isLevel1Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_1.setClickable(isLevel1Available);

        if (deviceSettings.isPressureWLMFlag2()) {//WLM2
            isLevel2Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_2.setClickable(isLevel2Available);

        if (isLevel1Available && isLevel2Available) {
            isLevel3Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_combine.setClickable(isLevel3Available);

        level_checkbox.setClickable(isLevelControlAvailable);

        boolean isOnNow = false;
        // Level rows restore only the on/off mode; there is no constant level mode.
        if (isLevelControlAvailable && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // 1: input 1, 2: input 2, 3 to 5: combinations of both inputs
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (isLevel1Available) {
                            isOnNow = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (isLevel2Available) {
                            isOnNow = true;
                            level_input_source_2.setChecked(true);
                            level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (isLevel3Available) {
                            isOnNow = true;
                            level_input_source_combine.setChecked(true);
                            // Shares combinationSourceType with the pressure rows. This loader
                            // runs after loadControlByPressure, so its value wins when both match.
                            this.combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // set OnCheckedChangeListener after initialization
        if (isLevel1Available) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        if (isLevel2Available) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }

        if (isLevel3Available) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        // The group box is ticked only when a level row was restored. It is disabled with levelMsg
        // 1 only when no level input exists.
        if (isOnNow) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!isLevelControlAvailable) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // Attached after the state above is set, so the first load does not run it.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    /**
     * Single-entry mode dialog for a level row. Picking on/off claims the shared on/off slot
     * unless a pressure or level row already holds it, in which case the row is unticked and a
     * toast is shown. Cancelling also unticks the row.
     */
    private void levelControlTypeSelection(final int buttonId) {
        String[] types = {getString(R.string.feature_level_on_off)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(types, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            resetLevelControl(buttonId);

                            BaseUtils.showToast(PumpFeaturesPSK2A.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setPressureInputControl1Flag(true);

                            // buttonId is a layout resource id here, because the level source
                            // checkboxes keep their original ids.
                            switch (buttonId) {
                                case R.id.level_input_source_1:
                                    deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                    level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.level_input_source_2:
                                    deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                    level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.level_input_source_combine:
                                    // Uses the combination picked in the preceding dialog.
                                    deviceSettings.setPressureControl1Source(combinationSourceType);
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                    break;
                            }                            
                        }
                        break;
                    default:
                        resetLevelControl(buttonId);
                        break;
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetLevelControl(buttonId);
            }
        });
        builder.show();
    }

    //reset Pressure Level Control infomation
    private void resetLevelControl(int buttonId) {
        // Unticks one level row and hides its views. It releases the on/off slot only when the
        // slot reads this row's source and that input is a level input; the combination requires
        // both inputs to be level inputs. Constant settings are never touched here.
        switch (buttonId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_l2_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                level_l3_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == this.combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    /**
     * Validates the first level limit and keeps the second limit on the proper side of it.
     */
    private void levelLimit1ClickSubListener(EditText levelLimitText, EditText limitText, TextView limitMeasure, TextView minMaxMeasure) {
        //check level_limit_1_text
        if (levelLimitText.getText().length() <= 0) {
            // Empty field: restore the stored Value1.
            levelLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        // Bounded to 0.1..6553.5 after convertValue, with the field rewritten so storage sees the
        // bounded value.
        if (output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            levelLimitText.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            levelLimitText.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        limitMeasure.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // The new second limit is computed from the first field's text, clamped to 0..6553.5,
        // converted and rendered, then read back from the rendered text for storage. Example with
        // the flag set: limit 1 text of 10 and a larger stored limit 2 → 10 − 2 = 8.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                limitText.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(levelLimitText.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(levelLimitText.getText().toString())), 0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                limitText.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(levelLimitText.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(levelLimitText.getText().toString())), 0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }

    /**
     * TimePickerDialog with onTimeChanged left empty. The chosen time is delivered only through
     * the OnTimeSetListener passed to the constructor. onCreateDialog subclasses it again to
     * adjust focus on button clicks.
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            return;
        }
    }

    // Validates the second level limit and keeps it on the proper side of the first limit
    private void levelLimit2ClickSubListener(EditText limit1Text, EditText limit2Text, TextView unitLabel1, TextView unitLabel2) {
        // Empty field: restore the stored Value2.
        if (limit2Text.getText().length() <= 0) {
            limit2Text.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }

        if (output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit2Text.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }

        if (output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit2Text.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }

        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        unitLabel1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        unitLabel2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // An out-of-order second limit is replaced using the first field's text. Example without
        // the flag: limit 1 text of 4 and a typed 3 → 4 + max(0.5, 0.8) = 4.8.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                double limit1 = Double.parseDouble(limit1Text.getText().toString());
                limit2Text.setText(output.outputString(output.convertValue(Math.min(Math.max(limit1 - Math.max(0.5, limit1 * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
            double limit1 = Double.parseDouble(limit1Text.getText().toString());
            limit2Text.setText(output.outputString(output.convertValue(Math.min(Math.max(limit1 + Math.max(0.5, limit1 * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        }
    }

    // ------------------------------------------------------------------------------------
    // WATER METER
    // ------------------------------------------------------------------------------------
    private void loadControlWaterMeter() {

        // Restores the water-meter group. Each sub-feature stored as active is ticked and shown,
        // and any one of them ticks the group box. Listeners are attached at the end, so these
        // setChecked calls do not write back on the first load.
        boolean hasFlowMeter = deviceSettings.isFlowMeterFlag();
        // Clickability follows only the device's flow meter flag. waterMeterFeatureActive below may still check the
        // box.
        water_meter_checkbox.setClickable(hasFlowMeter);

        boolean waterMeterFeatureActive = false;
        // Amount control counts as active for 1 or 2, while the amount checkbox itself only ever
        // stores 1 or 0.
        if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            waterMeterFeatureActive = true;
        }

        // Constant flow and constant stop flow are recognised only with the BINARY_FLOW source.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
            if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                constant_flow_checkbox.setChecked(true);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                constant_flow_layout_l1.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                waterMeterFeatureActive = true;
            }
        }

        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
            if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                constant_stop_flow_checkbox.setChecked(true);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
                constant_flow_layout_l2.setVisibility(View.VISIBLE);
                flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                waterMeterFeatureActive = true;
            }
        }

        // When any sub-feature is active, all three options and their help icons are shown,
        // including the unticked ones.
        if (waterMeterFeatureActive) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);

            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        }
        else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            help_constant_stop_flow_control.setVisibility(View.GONE);

            // A device without a flow meter and with nothing active gets a disabled, grey group
            // box and waterMeterMsg 1. With nothing active but a flow meter present, waterMeterMsg
            // keeps its previous value.
            if (!hasFlowMeter) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // click on water meter checkbox
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);

        // click on flow meter amount checkbox
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        // WaterMeter Level 2 Constant Flow
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // WaterMeter Level 2 Constant Stop Flow
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    // ------------------------------------------------------------------------------------
    // PSU
    // ------------------------------------------------------------------------------------
    private void loadPsu(Boolean psuAlways,
                         Boolean psuSswActivated,
                         Boolean psuSpeedControlActivated,
                         Integer psuSswLimit1,
                         Integer psuSswLimit2,
                         Boolean psuTimer,
                         Integer psuRuntimeFrom,
                         Integer psuRuntimeTo,
                         Integer psuStartupTimeInSeconds,
                         Integer psuStopTimeInSeconds,
                         Boolean psuSmartStartActivated,
                         Integer psuSmartStartValue,
                         Boolean psuSpeedLimitActivated,
                         Double psuMinimumSpeed,
                         Boolean psuWeakGridMode) {

        // Every optional PSU line is hidden first and then re-shown according to the modes, so
        // calling loadPsu again from the offline time-set path resets the whole section.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);

        ActIrrLine.setVisibility(View.GONE);

        psu_ssw_labelLine.setVisibility(View.GONE);
        psu_ssw_valueLine.setVisibility(View.GONE);

        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);

        // The section expands only when one of the three operating modes is on.
        if(psuAlways || psuTimer || psuSswActivated) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        }
        else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }

        // Always-on is applied first. Timer or sun switch, handled next, untick it again, so
        // either of them wins over always-on when both are stored.
        if (psuAlways) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);

            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            ActIrrLine.setVisibility(View.GONE);
            psu_ssw_labelLine.setVisibility(View.GONE);
            psu_ssw_valueLine.setVisibility(View.GONE);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }

        if (psuTimer) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);

            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }

        if (psuSswActivated) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);

            ActIrrLine.setVisibility(View.VISIBLE);
            psu_ssw_labelLine.setVisibility(View.VISIBLE);
            psu_ssw_valueLine.setVisibility(View.VISIBLE);
        }

        psuSpeedControlActivated.booleanValue();

        // Speed limit and smart start are restored independently of the operating modes.
        if(psuSpeedLimitActivated) {
            psu_speed_limit_checkbox.setChecked(true);

            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        }
        else {
            psu_speed_limit_checkbox.setChecked(false);

            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }

        if(psuSmartStartActivated) {
            psu_smartstart_checkbox.setChecked(true);

            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);

        }
        else {
            psu_smartstart_checkbox.setChecked(false);

            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }

        psu_weak_grid_mode_checkbox.setChecked(psuWeakGridMode);

        // The sun switch limits are shown with ValueType.NONE here; the focus listeners re-render
        // them as WATTPERSQM after an edit.
        psu_ssw_limit1_value.setText(output.outputString(psuSswLimit1.intValue(), Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(psuSswLimit2.intValue(), Output.ValueType.NONE, true, false));

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        // psuRuntimeFrom and psuRuntimeTo are the hour and minute of the stored run value, so both
        // are 0 only when that value is exactly 0, which is then replaced by 570.
        if(psuRuntimeFrom == 0 && psuRuntimeTo == 0) {
            deviceSettings.setSmartPSURunningValue(570); // 09:30h
        }

        // Same for the pause value, which is replaced by 990 when it is exactly 0.
        if(psuStartupTimeInSeconds == 0 && psuStopTimeInSeconds == 0) {
            deviceSettings.setSmartPSUStopValue(990); // 16:30h
        }

        // Minutes since midnight are shown as hour:minute, for example 990 → 990 / 60 = 16 and 990
        // % 60 = 30.
        String time = Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60);
        psurttimer_on_value.setText(time);
        time = Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60);
        psurttimer_off_value.setText(time);

        psu_speed_value.setText(output.outputString(psuMinimumSpeed.doubleValue(), Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(psuSmartStartValue.intValue(), Output.ValueType.NONE, true, false));

        // Listeners come last, so the setChecked calls above do not run them on the first load.
        psu_arrow.setOnClickListener(psuArrowOnClickListener);
        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
        psu_speed_limit_checkbox.setOnCheckedChangeListener(psuSpeedControlOnCheckedChangeListener);
        psu_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
        psu_smartstart_checkbox.setOnCheckedChangeListener(psuSmartstartOnCheckedChangeListener);
        psu_smartstart_value.setOnFocusChangeListener(psuSmartstartOnFocusChangeListener);
        psu_weak_grid_mode_checkbox.setOnCheckedChangeListener(psuWeakGridModeOnCheckedChangeListener);
    }

    // ------------------------------------------------------------------------------------
    // BINARY OUTPUT
    // ------------------------------------------------------------------------------------
    private void loadBinaryOutputSettings() {

        // all off, keep inactive
        if(deviceSettings.getBinaryOutputSettings() == 0) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        }
        else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // Each bit sets one checkbox and its mirror boolean. Example: mask 5 (binary 0101) ticks
        // pump speed and source low.
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        }
        else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        }
        else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        }
        else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        }
        else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        // Listeners are attached after restoring, so the first load does not rewrite the mask.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the three time pickers on first request. The stored minute values are split into
        // hour and minute and clamped to 0..23 and 0..59; for example 1500 minutes gives hour
        // min(25, 23) = 23 and minute 0. The pickers open in 24-hour mode.
        Dialog dialog = null;

        switch (id) {
            case PSU_RUN_TIME_DIALOG: {
                TimerTimePicker timePickerDialog;

                timePickerDialog = new TimerTimePicker(this, psuRunTimeSetListener, Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears focus inside the dialog window before super.onClick delivers the
                        // time, so the picker's own input field is left before the time is read.
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(R.string.operation_rttimer_start);
                // Moves focus off any activity field, which commits that field through its focus
                // listener before the picker appears.
                dummyText.requestFocus();
                dialog = timePickerDialog;
                break;
            }
            case PSU_PAUSE_TIME_DIALOG: {
                TimerTimePicker timePickerDialog;

                timePickerDialog = new TimerTimePicker(this, psuPauseTimeSetListener, Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(R.string.operation_rttimer_stop);
                dummyText.requestFocus();
                dialog = timePickerDialog;
                break;
            }
            case AMOUNT_RESET_TIME_DIALOG: {
                TimerTimePicker timePickerDialog;

                timePickerDialog = new TimerTimePicker(this, rtRunTimeSetListener, Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0), Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0), true) {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(getString(R.string.feature_daily_amount_reset));
                dialog = timePickerDialog;
                break;
            }
        }
        // An unknown id returns null.
        return dialog;
    }

    private void saveSystem() {
        // Focusing dummyText makes the field being edited lose focus first, so its listener stores
        // the last typed value before the result is built.
        dummyText.requestFocus();
        try {
            // Receivers are unregistered here. onDestroy tries again and catches the
            // IllegalArgumentException that a second unregister throws.
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);

        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // hand over changed settings to the calling activity
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is the ordinal of CHANGE_SETTINGS, and the data is the extras bundle;
        // deviceSettings itself is not put into the intent.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);

        finish();
    }

    private void cancelSystem() {
        // No result is set on this path, so the caller receives the default cancelled result.
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    /**
     * Public one-argument View handlers, the form Android requires for click handlers named in
     * layout XML. Each passes the feature group, the clicked icon's id and the group's
     * availability state.
     */
    public void OnPressureHelpClick(View v) {
        showHelp(HELP_PRESSURE_ID, v.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View v) {
        showHelp(HELP_LEVEL_CONTROL_ID, v.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View v) {
        showHelp(HELP_WATER_METER_ID, v.getId(), waterMeterMsg);
    }

    /**
     * PSU and binary output help have no availability variant, so 0 is passed.
     */
    public void OnPsuHelpClick(View v) {
        showHelp(HELP_PSU_ID, v.getId(), 0);
    }

    public void OnBinaryOutputHelpClick(View v) {
        showHelp(HELP_BINARY_OUTPUT, v.getId(), 0);
    }
    // /////////////////////////////////////////////////////////////////////////
    //				Dialogue for help utility
    // /////////////////////////////////////////////////////////////////////////
    private void showHelp(int helpNumber, int viewID, int click) {
        // Definition of pop-up
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        // Title and message are chosen first by feature group, then by the clicked help icon's id.
        // For the group help icons, click 1 selects the alternative message and any other value
        // the normal one. Unknown ids in most groups fall back to settings_hint18 as both title
        // and message.
        switch (helpNumber) {
            case HELP_PRESSURE_ID:
                switch (viewID) {
                    case R.id.help_constant_pressure:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint7);
                        break;
                    case R.id.help_pressure_on_off:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_pressure_input_source_1:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_control:
                        switch (click) {
                            case 0:
                                builderSingle.setTitle(R.string.help_wlm_title4);
                                builderSingle.setMessage(R.string.feature_help_hint1);
                                break;
                            case 1:
                                builderSingle.setTitle(R.string.help_wlm_title1);
                                builderSingle.setMessage(R.string.help_wlm_msg4);
                                break;
                            default:
                                builderSingle.setTitle(R.string.help_wlm_title4);
                                builderSingle.setMessage(R.string.feature_help_hint1);
                                break;
                        }
                        break;
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case HELP_LEVEL_CONTROL_ID:
                // Default title for the level group, overridden only for the on/off help and the
                // unknown-id fallback.
                builderSingle.setTitle(R.string.feature_help_hint8);
                switch (viewID) {
                    case R.id.help_level_on_off:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_level_input_source_1:
                        builderSingle.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        builderSingle.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        builderSingle.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_control:
                        if (click == 0) { builderSingle.setMessage(R.string.feature_help_hint9);}
                        else if (click == 1) {builderSingle.setMessage(R.string.feature_help_hint10);}
                        else {builderSingle.setMessage(R.string.feature_help_hint9);}
                        break;
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case HELP_WATER_METER_ID:
                builderSingle.setTitle(R.string.feature_help_hint13);
                switch (viewID) {
                    case R.id.help_water_meter_control:
                        if (click == 0){
                            builderSingle.setMessage(R.string.feature_help_hint14);
                        }else if (click == 1){
                            builderSingle.setMessage(R.string.feature_help_hint15);
                        }else {
                            builderSingle.setMessage(R.string.feature_help_hint14);
                        }
                        break;
                    case R.id.help_daily_amount_control:
                        builderSingle.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_constant_flow_control:
                        builderSingle.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        builderSingle.setMessage(R.string.feature_help_hint18);
                        break;
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case HELP_PSU_ID:
                switch (viewID) {
                    case R.id.help_psu_always:
                        builderSingle.setTitle(R.string.help_psu_title1);
                        builderSingle.setMessage(R.string.help_psu_msg1);
                        break;
                    case R.id.help_psu_timer:
                        builderSingle.setTitle(R.string.help_psu_title2);
                        builderSingle.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        builderSingle.setTitle(R.string.help_psu_title3);
                        builderSingle.setMessage(R.string.help_psu_msg3);
                        break;
                    case R.id.help_psu_smartstart:
                        builderSingle.setTitle(R.string.help_psu_title4);
                        builderSingle.setMessage(R.string.help_psu_msg4);
                        break;

                    case R.id.help_psu_speed_limit:
                        builderSingle.setTitle(R.string.help_psu_title5);
                        builderSingle.setMessage(R.string.help_speed_msg1);
                        break;
                    case R.id.help_psu_weak_grid_mode:
                        builderSingle.setTitle(R.string.features_psu_weak_grid_1);
                        builderSingle.setMessage(getString(R.string.features_psu_weak_grid_2)+"\n"+
                                getString(R.string.features_psu_weak_grid_3));
                        break;
                    default:
                        builderSingle.setTitle(R.string.help_psu_title1);
                        builderSingle.setMessage(R.string.help_psu_msg1);
                        break;
                }
                break;

            case HELP_BINARY_OUTPUT:
                builderSingle.setTitle(R.string.feature_binary_output_title);
                switch (viewID) {
                    case R.id.help_tank_full_activate:
                        builderSingle.setMessage(R.string.feature_help_hint29);
                        break;
                    case R.id.help_source_low_activate:
                        builderSingle.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_sun_switch_activate:
                        builderSingle.setMessage(R.string.feature_help_hint27);
                        break;
                    case R.id.help_pump_speed_activate:
                        builderSingle.setMessage(R.string.feature_help_hint26);
                        break;
                    default:
                        // Binary output falls back to a plain dash as the message.
                        builderSingle.setMessage("-");
                        break;
                }
                break;

            default:
                builderSingle.setTitle(R.string.settings_hint18);
                builderSingle.setMessage(R.string.settings_hint18);
                break;
        }

        // The OK button's listener is empty; the dialog closes on the click as AlertDialog buttons
        // do.
        builderSingle.setCancelable(true);
        builderSingle.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builderSingle.create();
        // Shown through DialogHelper.showDialogWithCheck instead of alertDialog.show().
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    // /////////////////////////////////////////////////////////////////////////
    //				Back key pressed
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {

        // Back does not call super; cancelSystem finishes the activity itself.
        cancelSystem();
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering a receiver that is already unregistered throws
            // IllegalArgumentException. After a save or cancel, that exception is the expected
            // path here.
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Receiver already unregistered");
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "Receiver already unregistered");
        }
        super.onDestroy();
    }

    private void checkFeatureList(){
        // When either pressure sensor flag is set, makes every level source and limit control
        // clickable and enables the level limit buttons, which nothing else in this class enables.
        // This runs after loadControlByWlm and overrides its clickability.
        if(deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()){
            level_checkbox.setClickable(true);
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);

            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l1_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l1_2_button);

            level_limit_l1_1_value.setClickable(true);
            level_limit_l1_2_value.setClickable(true);

            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l2_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l2_2_button);

            level_limit_l2_1_value.setClickable(true);
            level_limit_l2_2_value.setClickable(true);

            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l3_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l3_2_button);

            level_limit_l3_1_value.setClickable(true);
            level_limit_l3_2_value.setClickable(true);

            level_control_delay_l1_value.setClickable(true);
            level_control_delay_l2_value.setClickable(true);
            level_control_delay_l3_value.setClickable(true);

        }

        // The PSU controls are always made clickable and enabled, whatever the device flags.
        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        psu_speed_limit_checkbox.setClickable(true);
        psu_smartstart_checkbox.setClickable(true);
        psu_weak_grid_mode_checkbox.setClickable(true);

        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_on_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_off_value);

        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
        psu_speed_value.setEnabled(true);
        psu_smartstart_value.setEnabled(true);
    }

    // create layouts for pressure control settings
    private void initiatePressureControlLayout_l1() {
        // Binds pressure row l1 from the pressure_switch_control_1 and constant_pressure_1
        // includes. Each view is looked up by its layout id and then renamed with generateViewId,
        // because the other rows use the same layout ids. The listeners tell the rows apart by
        // these new ids, and each lookup must happen before its rename.
        View parent = findViewById(R.id.pressure_switch_control_1);
        pressure_l1_on_off_hint_layout = (LinearLayout) parent.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l1_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l1_1_layout = (LinearLayout) parent.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());

        pressure_limit_l1_2_layout = (LinearLayout) parent.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());

        pressure_limit_l1_1_button = (Button) parent.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);

        pressure_limit_l1_2_button = (Button) parent.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);

        pressure_limit_l1_1_value = (EditText) parent.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());

        pressure_limit_l1_2_value = (EditText) parent.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());

        pressure_limit_l1_1_unit = (TextView) parent.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());

        pressure_limit_l1_2_unit = (TextView) parent.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // fill the range values and another fields
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            // A negative stored Value1 is shown as 655.35 and a negative Value2 as 1.5. These
            // defaults only change the display, not the stored values.
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // fill limit buttons
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Example: stored limit 1 of 2.0 and limit 2 of 2.5 with the flag set → 2.0 − 0.5
                // = 1.5.
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(
                        deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2) /*20pct of pressure*/, 0), maxPressureInput));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Example: stored limit 1 of 3.0 and limit 2 of 1.0 without the flag → 3.0 + 0.6 =
                // 3.6.
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(
                        deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2) /*20pct of pressure*/, 0), maxPressureInput));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        // assign variables
        pressure_control_delay_l1_layout = (LinearLayout) parent.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = (EditText) parent.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());

        // The display clamps the shared delay to 0..255 without changing the stored value.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        // On focus loss, an empty field becomes 0 and anything over 255 becomes 255. The parsed
        // value is stored as the single delay shared by all pressure and level rows.
        pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (pressure_control_delay_l1_value.getText().length() <= 0) {
                        pressure_control_delay_l1_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                        pressure_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
                }
            }
        });

        // constant pressure control mode
        parent = findViewById(R.id.constant_pressure_1);

        // The constant part of row l1 comes from the constant_pressure_1 include and is renamed
        // the same way.
        constant_pressure_l1_hint_layout = (LinearLayout) parent.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());

        constant_stop_pressure_l1_hint_layout = (LinearLayout) parent.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = (LinearLayout) parent.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = (LinearLayout) parent.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = (EditText) parent.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = (TextView) parent.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = (EditText) parent.findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = (TextView) parent.findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = (EditText) parent.findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = (TextView) parent.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = (EditText) parent.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = (ImageView) parent.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        // A negative stored set point or stop value is shown as 0.0.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_stop_l1_value.invalidate();
        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Kp starts hidden only when it is exactly 1.0f; any other value opens the advanced
        // section.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        // Toggles Kp visibility. isShown also reflects hidden parents.
        pressure_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressure_Kp_value_l1.isShown()) {
                    pressure_Kp_label_l1.setVisibility(View.GONE);
                    pressure_Kp_value_l1.setVisibility(View.GONE);
                    pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l1.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    /**
     * Same binding for pressure row l2 (input 2) from pressure_switch_control_2 and
     * constant_pressure_2. Its values come from the same shared settings as row l1, so all rows
     * start with identical numbers.
     */
    private void initiatePressureControlLayout_l2() {
        // Pressure Control 2
        View pump_feature_2 = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_hint_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l2_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l2_1_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = (Button) pump_feature_2.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) pump_feature_2.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) pump_feature_2.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = (EditText) pump_feature_2.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = (TextView) pump_feature_2.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = (TextView) pump_feature_2.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l2_1_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.50, Output.ValueType.PRESSURE_PRECISE, true, false)); // default 1.50
        }
        else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Runs the ordering check again. Row l1 has already corrected the stored pair, so this
        // check finds it in order or recomputes the same value.
        if(deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false)); // pressure lower than pressure input 1
            }
        }
        else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) { // pressure higher than pressure input 1
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) pump_feature_2.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        }
        else {
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        // Same delay rules as row l1, writing the same shared delay.
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if(pressure_control_delay_l2_value.getText().length() <= 0) pressure_control_delay_l2_value.setText("0");

                    if(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255) pressure_control_delay_l2_value.setText("255");

                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));

                }
            }
        });

        // Constant Pressure 2
        View constant_pressure_control_2 = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());

        pressure_set_point_l2_value = (EditText) constant_pressure_control_2.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_control_2.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_control_2.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_control_2.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_control_2.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_control_2.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_control_2.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_control_2.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());

        if(deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l2_value.setText("0.0");
        }
        else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
        if(deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l2_value.setText("0.0");
        }
        else {
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l2.setText(""+deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if(deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }
        else {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pressure_Kp_value_l2.isShown()) {
                    pressure_Kp_label_l2.setVisibility(View.GONE);
                    pressure_Kp_value_l2.setVisibility(View.GONE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                }
                else {
                    pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    /**
     * Pressure row l3 serves the two-input combination and is bound from pressure_switch_control_3
     * and constant_pressure_3 in the same way.
     */
    private void initiatePressureControlLayout_l3(){

        // SWITCH LAYOUT

        View switch_control_3 = (View) findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_hint_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l3_1_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = (Button) switch_control_3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this,pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = (Button) switch_control_3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this,pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = (EditText) switch_control_3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = (EditText) switch_control_3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = (TextView) switch_control_3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = (TextView) switch_control_3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        // SWITCH LAYOUT - BUTTONS
        if(deviceSettings.getPressureInputControl1Value1()<0){
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE,true,false));
        }else{
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        if(deviceSettings.getPressureInputControl1Value2()<0){
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE,true,false));
        }else{
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));


            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){

                // Keeps "above" at least as high as "below". Limit 2 becomes limit 1 minus the
                // larger of 0.5 and 20% of limit 1, clamped to 0..maxPressureInput, and stored as
                // it is. Examples: 10 gives 8, 1 gives 0.5, 0.2
                // gives 0. The test uses stored values, not the defaults shown, so a negative
                // limit 1 gives limit 2 = 0.
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() -
                        Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // Without the flag, limit 2 must not be below limit 1: stored values of 10 and 4 give
            // 10 + 2 = 12.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() +
                        Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        // SWITCH LAYOUT - CONTROL DELAY


        pressure_control_delay_l3_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = (EditText) switch_control_3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay()<0){
            pressure_control_delay_l3_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay()>255){
            pressure_control_delay_l3_value.setText("255");
        }else{
            pressure_control_delay_l3_value.setText(""+deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();
        pressure_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(pressure_control_delay_l3_value.getText().length()<=0){
                        pressure_control_delay_l3_value.setText("0");
                    }
                    if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString())>255){
                        pressure_control_delay_l3_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
                }
            }
        });

        // CUSTOM CONSTANT PRESSURE LAYOUT

        View constantPressureView = (View) findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());
        constant_stop_pressure_l3_hint_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());

        constant_pressure_control_l3_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_stop_value_l3_layout = (LinearLayout) constantPressureView.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = (EditText) constantPressureView.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = (TextView) constantPressureView.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_stop_l3_value = (EditText) constantPressureView.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());
        pressure_stop_l3_value_unit = (TextView) constantPressureView.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());

        pressure_Ki_value_l3 = (EditText) constantPressureView.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());

        pressure_Kp_label_l3 = (TextView) constantPressureView.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = (EditText) constantPressureView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        pressure_advanced_arrow_l3 = (ImageView) constantPressureView.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());

        if(deviceSettings.getConstantSetPointValue()<0){
            pressure_set_point_l3_value.setText("0.0");
        }else{
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        if(deviceSettings.getConstantMinStopValue()<0){
            pressure_stop_l3_value.setText("0.0");
        }else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l3.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1f) {

            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);

        } else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);

        }

        pressure_advanced_arrow_l3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pressure_Kp_value_l3.isShown()) {

                    pressure_Kp_label_l3.setVisibility(View.GONE);
                    pressure_Kp_value_l3.setVisibility(View.GONE);
                    pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
                } else {

                    pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);

                }
            }
        });
    }

    /**
     * Binds level row l1 from level_switch_control_1. Level rows have only an on/off part. Their
     * limit fields show the same shared Value1 and Value2 as the pressure rows, formatted as
     * WATER_LEVEL, with 6553.5 shown for a negative Value1.
     */
    private void initiateLevelControlLayout_l1(){
        // SWITCH LAYOUT

        View switch_control_1 = (View) findViewById(R.id.level_switch_control_1);
        level_l1_on_off_hint_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());

        level_limit_l1_1_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = (Button) switch_control_1.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());

        level_limit_l1_2_button = (Button) switch_control_1.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());

        level_limit_l1_1_value = (EditText) switch_control_1.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = (EditText) switch_control_1.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = (TextView) switch_control_1.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = (TextView) switch_control_1.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // SWITCH LAYOUT - BUTTONS

            if(deviceSettings.getPressureInputControl1Value1()<0){
                level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,true,false));
            }else{
                level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL,true,false));
            }

        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL,false,true));
            if(deviceSettings.getPressureInputControl1Value2()<0){
                level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL,true,false));
            }else {
                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
            }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL,false,true));


        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // Unlike the pressure rows, the corrected limit 2 is computed from limit 1's displayed
            // text and stored by re-reading the rendered field. Example with the flag set: a text
            // of 5 gives 5 − 1 = 4.
            if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){

                level_limit_l1_2_value.setText(
                        output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) -
                        Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true),Output.ValueType.WATER_LEVEL,true,false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()) {

                level_limit_l1_2_value.setText(
                        output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) +
                        Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true),Output.ValueType.WATER_LEVEL,true,false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        // The level limit buttons are not enabled here; checkFeatureList enables them.
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);


        // SWITCH LAYOUT - CONTROL DELAY

        level_control_delay_l1_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = (EditText) switch_control_1.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay()<0){
            level_control_delay_l1_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay()>255){
            level_control_delay_l1_value.setText("255");
        }else{
            level_control_delay_l1_value.setText(""+deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();
        // Same 0..255 delay rules, writing the delay shared with the pressure rows.
        level_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(level_control_delay_l1_value.getText().length()<=0){
                        level_control_delay_l1_value.setText("0");
                    }
                    if(Integer.parseInt(level_control_delay_l1_value.getText().toString())>255){
                        level_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
                }
            }
        });

    }

    /**
     * Level row l2, bound from level_switch_control_2 with the same rules as row l1.
     */
    private void initiateLevelControlLayout_l2() {
        View levelControl2Layout = findViewById(R.id.level_switch_control_2);
        level_l2_on_off_hint_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());
        level_limit_l2_1_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = (Button) levelControl2Layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        level_limit_l2_2_button = (Button) levelControl2Layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        level_limit_l2_1_value = (EditText) levelControl2Layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = (EditText) levelControl2Layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());
        level_limit_l2_1_unit = (TextView) levelControl2Layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = (TextView) levelControl2Layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        // Keep the second limit on the correct side of the first one
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString())) - Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString())) + Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = (EditText) levelControl2Layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l2_value.invalidate();
        level_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (level_control_delay_l2_value.getText().length() <= 0) {
                        level_control_delay_l2_value.setText("0");
                    }
                    if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
                        level_control_delay_l2_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
                }
            }
        });
    }

    /**
     * Level row l3 (combination), bound from level_switch_control_3 with the same rules.
     */
    private void initiateLevelControlLayout_l3() {
        View levelControl3Layout = findViewById(R.id.level_switch_control_3);
        level_l3_on_off_hint_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());
        level_limit_l3_1_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = (Button) levelControl3Layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        level_limit_l3_2_button = (Button) levelControl3Layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        level_limit_l3_1_value = (EditText) levelControl3Layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = (EditText) levelControl3Layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = (TextView) levelControl3Layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = (TextView) levelControl3Layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        // Keep the second limit on the correct side of the first one
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString())) - Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString())) + Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = (EditText) levelControl3Layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (level_control_delay_l3_value.getText().length() <= 0) {
                        level_control_delay_l3_value.setText("0");
                    }
                    if (Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255) {
                        level_control_delay_l3_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
                }
            }
        });
    }

    /**
     * Binds the amount control and both flow rows. The flow rows reuse the constant-pressure
     * layout, so their views are renamed like the pressure rows. Flow row l1 hides its stop value
     * because constant flow uses only a set point.
     */
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = (ImageView) findViewById(R.id.help_daily_amount_control);

        water_amount_checkbox = (CheckBox) findViewById(R.id.water_amount_checkbox);

        View view = findViewById(R.id.water_amount_layout);

        amount_layout = (LinearLayout) view.findViewById(R.id.amount_control_layout);
        amount_layout.setId(generateViewId());

        set_amount_value = (EditText) view.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        // Amount value formatted as VOLUME_PRECISE. Its focus listener runs on both gain and loss.
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = (TextView) view.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = (Button) findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);

        BaseUtils.enableButton(this, rttimer_on_value);

        // The reset time is stored as minutes since midnight and shown as hour:minute.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime()/60) +
                ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime()%60));

        // " am" is added only for hours 0 through 11. Later hours get no suffix.
        if(deviceSettings.getAmountResetTime()/60 < 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " am");
        }

        //Constant Flow view
        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);

        View view1 = findViewById(R.id.constant_flow);

        constant_flow_layout_l1 = (LinearLayout) view1.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l1.setId(generateViewId());

        flow_stop_value_l1_layout = (LinearLayout) view1.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        // Hidden and given no listener; only flow row l2 commits a stop value.
        flow_stop_value_l1_layout.setVisibility(View.GONE);

        flow_set_point_l1_value = (EditText) view1.findViewById(R.id.set_point_value);
        flow_set_point_l1_value.setId(generateViewId());

        flow_set_point_l1_unit = (TextView) view1.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());

        flow_stop_l1_value = (EditText) view1.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);

        flow_stop_l1_value_unit = (TextView) view1.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);

        flow_Ki_value_l1 = (EditText) view1.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());

        flow_Kp_label_l1 = (TextView) view1.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());

        flow_Kp_value_l1 = (EditText) view1.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());

        flow_advanced_arrow_l1 = (ImageView) view1.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // Both flow rows show the shared set point; a negative value is shown as 0.0.
        if (deviceSettings.getConstantSetPointValue() < 0){
            flow_set_point_l1_value.setText("0.0");
        } else {
            flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }

        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        flow_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l1.setText(""+deviceSettings.getPidKpValue());
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        flow_Ki_value_l1.setText(""+deviceSettings.getPidKiValue());
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // The int 1 is widened to the getter's type, so this is the same test as the pressure
        // rows' == 1.0f.
        if(deviceSettings.getPidKpValue() == 1){
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (flow_Kp_value_l1.isShown()) {
                    flow_Kp_label_l1.setVisibility(View.GONE);
                    flow_Kp_value_l1.setVisibility(View.GONE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l1.setVisibility(View.VISIBLE);
                    flow_Kp_value_l1.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });

        //Constant Stop Flow view
        help_constant_stop_flow_control = (ImageView) findViewById(R.id.help_constant_stop_flow_control);

        constant_stop_flow_checkbox = (CheckBox) findViewById(R.id.constant_stop_flow_checkbox);

        View view2 = findViewById(R.id.constant_stop_flow);

        constant_flow_layout_l2 = (LinearLayout) view2.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());

        flow_stop_value_l2_layout = (LinearLayout) view2.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());

        flow_set_point_l2_value = (EditText) view2.findViewById(R.id.set_point_value);
        flow_set_point_l2_value.setId(generateViewId());

        flow_set_point_l2_unit = (TextView) view2.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());

        flow_stop_l2_value = (EditText) view2.findViewById(R.id.stop_value);
        flow_stop_l2_value.setId(generateViewId());

        flow_stop_l2_value_unit = (TextView) view2.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());

        flow_Ki_value_l2 = (EditText) view2.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());

        flow_Kp_label_l2 = (TextView) view2.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());

        flow_Kp_value_l2 = (EditText) view2.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());

        flow_advanced_arrow_l2 = (ImageView) view2.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0){
            flow_set_point_l2_value.setText("0.0");
        } else {
            flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }

        // Shares setPointValueOnFocusChangeListener, which caps flow at 6553.5.
        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        flow_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0){
            flow_stop_l2_value.setText("0.0");
        } else {
            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }

        flow_stop_l2_value.invalidate();

        // Flow row l2 is the only flow row whose stop value is committed.
        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        flow_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText(""+deviceSettings.getPidKpValue());
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        flow_Ki_value_l2.setText(""+deviceSettings.getPidKiValue());
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if(deviceSettings.getPidKpValue() == 1){
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (flow_Kp_value_l2.isShown()) {
                    flow_Kp_label_l2.setVisibility(View.GONE);
                    flow_Kp_value_l2.setVisibility(View.GONE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l2.setVisibility(View.VISIBLE);
                    flow_Kp_value_l2.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    /**
     * Lock-free id source: read the counter, compute the next value and publish it with
     * compareAndSet. If another thread changed the counter in between, the loop retries. It
     * returns the value it read, so ids run 1, 2, 3 and restart at 1 after 0x00FFFFFF (16777215).
     */
    public static int generateViewId() {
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
     * Suffix for the combination checkbox label: a newline and the matching dialog label in
     * parentheses for sources 3, 4 and 5, and an empty string for anything else.
     */
    private String getCombinationText() {
        switch (combinationSourceType) {
            case 3:
                return "\n("+ getString(R.string.feature_help_hint21) +")";
            case 4:
                return "\n("+ getString(R.string.feature_help_hint22) +")";
            case 5:
                return "\n("+ getString(R.string.feature_help_hint23) +")";
            default:
                return "";
        }
    }

    // Packs the binary output flags into the low four bits: tank full, source low, sun switch, pump speed.
    private byte checkBinaryOutputSettings() {
        // Example with tank full and pump speed set: 1 is shifted to 2, then 4, then 8, and +1
        // gives 9 (binary 1001). Three shifts of a value of at most 7 stay below 16, so the byte
        // never overflows.
        byte bit = 0;
        if (binaryOutputTankFull) {
            bit = 1;
        }
        bit = (byte) (bit << 1);
        if (binaryOutputSourceLow) {
            ++bit;
        }
        bit = (byte) (bit << 1);
        if (binaryOutputSunSwitch) {
            ++bit;
        }
        bit = (byte) (bit << 1);
        if (binaryOutputPumpSpeed) {
            ++bit;
        }
        return bit;
    }
}
