/*
 * Activity screen that edits a pump controller's feature settings: on/off switching by pressure or
 * level, constant pressure or constant flow, a daily water amount, and the binary outputs with
 * their power pack mode. The edits go straight into the DeviceSettings object fetched in onCreate.
 * onCreate snapshots the intent extras and the settings bundle, builds each repeated layout block
 * through the initiate methods, and then calls loadControls, which turns the stored settings into
 * check states and visibility. From then on every listener writes the user's edits back into
 * deviceSettings. Many rows share one stored value: the three pressure blocks and the three level
 * blocks read and write one limit pair, one direction flag, one delay, one set point, one stop
 * value and one pair of PID gains, and only one on/off switch source and one constant-control
 * setting can be active at a time. Save hands the extras back to the caller, while cancel, back
 * and an offline broadcast work from the snapshots.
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
import android.app.Dialog;

/**
 * The listener fields below are created when the object is constructed, before onCreate runs. They
 * only dereference the view fields when they fire, so each one must be attached after the views it
 * names have been looked up. The initiate methods and the load methods follow that order. Most of
 * the state that matters lives in deviceSettings rather than in these fields, so reloading the
 * screen means reading deviceSettings again through loadControls.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {
    /**
     * Comes from DeviceSettings.getInstance in onCreate. connectStateReceiver replaces it with a
     * fresh object built from the settings snapshot when the connection drops. Every listener
     * reads this field when it fires, so after such a swap all later edits go into the replacement
     * object.
     */
    private DeviceSettings deviceSettings;
    /**
     * Profile looked up by pump number in onCreate, and it may be null. Its controller name
     * decides whether the power pack row, the irradiation-limit rows and the longer sun switch
     * help text appear. With null, all three stay hidden or short, and the subtitle is blank.
     */
    private PumpDatabase pumpDatabase;

    /**
     * Help message selectors, one per feature. The load methods set a selector to 1 when the
     * feature's checkbox is disabled for lack of a usable input or meter, and to 0 when the
     * feature is active; otherwise the value is left unchanged. showHelp uses it to choose between
     * two texts for the feature's main help icon.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    /**
     * Snapshots of the caller's extras and of the settings bundle, taken in onCreate before
     * anything is edited. connectStateReceiver wraps them in new Bundle copies instead of passing
     * them in directly, so later edits to the restored objects leave the snapshots as they were
     * for a second offline event. cancelSystem builds a DeviceSettings from the settings snapshot.
     */
    Bundle originalExtras=new Bundle();
    Bundle originalDeviceSettings=new Bundle();

    /**
     * These mirror the four binary output checkboxes. Each checkbox listener updates its flag
     * before it calls checkBinaryOutputSettings, which packs the flags into the stored mask: pump
     * speed is 1, sun switch 2, source low 4 and tank full 8. loadBinaryOutputSettings tests the
     * same masks when it sets the flags from the settings.
     */
    private boolean binaryOutputTankFull;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;

    /**
     * Labels for the three ways of combining the two inputs, filled in onCreate. In both
     * combination dialogs the list index selects INPUT_1_MINUS_2, INPUT_2_MINUS_1 or
     * INPUT_1_PLUS_2 in that order, although the level dialog reaches the first one through its
     * default branch.
     */
    private String[] combinationSource = null;
    /**
     * Ordinal of the combination picked or loaded most recently, shared by the pressure and level
     * sections. The combination dialogs and the load methods write it. getCombinationText reads it
     * for the label, the type-selection dialogs store it as the source, and the reset methods
     * compare it with the stored source to decide whether that source belongs to the combined
     * checkbox. The initial 3 is one of the three values getCombinationText turns into a label.
     */
    private int combinationSourceType = 3;

    /**
     * Upper bounds for entered values. maxPressureInput caps the pressure limits, the pressure set
     * point and the derived second pressure limit. maxLevelInput caps the level limits and the
     * derived second level limit. The flow set point uses the literal 6553.5 in
     * setPointValueOnFocusChangeListener instead of a field.
     */
    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    /**
     * Used as the log tag of every Log.e call and passed to the create-time logging call in
     * onCreate.
     */
    private static final String TAG = PumpFeaturesPS2.class.getSimpleName();

    /**
     * showHelp modes, one per help group. OnPressureHelpClick, OnLevelHelpClick,
     * OnWaterMeterHelpClick and OnBinaryOutputHelpClick each pass their own constant together with
     * the tapped icon's id.
     */
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;
    /**
     * Next id that generateViewId hands out. It is static, so the count carries on across
     * instances of this activity in the same process instead of starting again at 1 for each
     * screen.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    // Pressure input source selection: input 1, input 2 or a combination of both
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                // This fires both for user taps and for setChecked calls. The isPressed test drops
                // the setChecked calls, so resetPressureControl and loadControlByPressure can
                // check or uncheck these boxes without opening the dialogs again or undoing
                // settings a second time.
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    final int checkboxId = buttonView.getId();

                    // Single inputs and the combined source exclude each other. Tapping input 1 or
                    // 2 while the combined box is checked resets the combined control. Tapping the
                    // combined box resets whichever single inputs are checked. This switch runs
                    // before the new checked state is looked at, so it runs whether the tap checks
                    // or unchecks the box.
                    switch (checkboxId) {
                        case R.id.pressure_input_source_1:
                            if(pressure_input_source_combine.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_combine);
                            }
                            break;
                        case R.id.pressure_input_source_2:
                            if(pressure_input_source_combine.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_combine);
                            }
                            break;
                        case R.id.pressure_input_source_combine:
                            if(pressure_input_source_1.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_1);
                                // Unlike resetPressureControl, which keeps the switch source when
                                // input 1 is flagged as a level sensor, this clears the stored
                                // switch source for input 1 whatever that flag says. With the
                                // switch flag cleared, the type dialog that follows does not
                                // refuse the combined source as a second on/off control.
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                }
                                if((deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) ||
                                        (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            // Same clearing for input 2 when that box was checked. If both single
                            // inputs were checked, both blocks run in turn, and each removes only
                            // what points at its own input.
                            if(pressure_input_source_2.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_2);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                }
                                if((deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) ||
                                        (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // A checked box moves on to choosing a control type, while an unchecked box
                    // resets its own rows and stored settings. Because the combined case above may
                    // already have unchecked single inputs, the user ends up with at most one kind
                    // of source checked.
                    if (isChecked) {
                        // a combined source first asks how the two inputs are combined
                        if (checkboxId == R.id.pressure_input_source_combine) {

                            // The combination dialog cannot be cancelled, so the user must pick an
                            // item and the type dialog always follows. Example: picking the second
                            // item stores INPUT_2_MINUS_1 in combinationSourceType, and
                            // pressureControlTypeSelection then writes that ordinal as the switch
                            // or constant source.
                            AlertDialog.Builder level_device_builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                            level_device_builder.setTitle(getString(R.string.feature_help_hint24));
                            level_device_builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int deviceType) {
                                    // Indices 0 to 2 follow the order of the combinationSource
                                    // labels. The default branch repeats the first choice and is
                                    // only a fallback, since setItems offers three items.
                                    switch (deviceType) {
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
                                    }
                                }
                            });
                            level_device_builder.setCancelable(false);
                            level_device_builder.show();

                        } else {
                            // A single input skips the combination dialog, because its source
                            // ordinal follows from the checkbox id inside
                            // pressureControlTypeSelection.
                            pressureControlTypeSelection(checkboxId);
                        }

                    } else {
                        // reset the pressure control of this source
                        resetPressureControl(checkboxId);
                    }
                }

            };

    /**
     * Main pressure checkbox. It has no isPressed test, so the setChecked calls that
     * loadControlByPressure makes after its listener is attached also run it. Checking the box
     * only reveals the source list. Unchecking hides the list and clears the stored switch and
     * constant pressure settings that read a usable pressure input. The source checkboxes and
     * their rows keep their state.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked) {
                        pressure_input_source_layout.setVisibility(View.VISIBLE);
                    } else {
                        //recover constant setting to default
                        pressure_input_source_layout.setVisibility(View.GONE);
                        // Each input that is a usable pressure sensor clears the settings that
                        // depend on it.
                        if(deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                            // The combined sources are cleared together with input 1 because each
                            // of them reads input 1 as well. A switch on input 2 alone is left for
                            // the block below.
                            switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                                case INPUT_1:
                                case INPUT_1_MINUS_2:
                                case INPUT_2_MINUS_1:
                                case INPUT_1_PLUS_2:
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                    break;
                            }
                            // The constant pressure setting is cleared without looking at its
                            // source, so any constant pressure or constant stop pressure goes as
                            // soon as input 1 is usable. Constant flow and constant stop flow
                            // settings are not touched.
                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        // Same rule for input 2. When both inputs are usable both blocks run, and
                        // the second finds the shared values already cleared by the first.
                        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                            switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                                case INPUT_2:
                                case INPUT_1_MINUS_2:
                                case INPUT_2_MINUS_1:
                                case INPUT_1_PLUS_2:
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                    break;
                            }
                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                }
            };
    /**
     * Rows for the irradiation limit and the current irradiation. They become visible only while
     * power pack mode is on and the controller name contains the fixed model string checked in
     * several places here.
     */
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    /**
     * Shows the irradiation value that actualDataReceiver passes to setIrradiationValue.
     */
    private TextView ActIrr1Text;
    /**
     * Irradiation limit field. irrOnFocusChangeListener commits it, and power pack confirmation
     * moves focus into it.
     */
    private EditText irrLimitEt;
    private Output output;
    private LinearLayout flow_stop_value_l2_layout;
    private LinearLayout binary_output_overview;
    private LinearLayout level_input_source_layout;
    private ImageView binary_output_line;
    private ImageView binary_output_arrow;
    /**
     * Focus target used by saveSystem. Moving focus here makes the field being edited lose focus,
     * so its listener commits the typed value into deviceSettings before the result is returned.
     */
    private EditText dummyText;
    /**
     * Intent extras. setOnlineStatus also stores the online flag here, saveSystem returns the
     * bundle to the caller and rtRunTimeSetListener reads the flag from it.
     */
    private Bundle extras;
    private ImageView help_pressure_input_source_1;
    private ImageView help_pressure_input_source_2;
    private ImageView help_pressure_input_source_combine;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    /**
     * Row with the daily amount value and reset time. waterAmountCheckboxOnCheckedChangeListener
     * and loadControlWaterMeter show it.
     */
    private LinearLayout amount_layout;
    private CheckBox constant_flow_checkbox;
    /**
     * Constant flow block and constant stop flow block. Both come from layouts that use the same
     * child ids as the constant pressure blocks, so their children are re-id'd in
     * initiateWaterMeterLayout.
     */
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private EditText flow_Ki_value_l1;
    private EditText flow_Ki_value_l2;
    private TextView flow_Kp_label_l1;
    private TextView flow_Kp_label_l2;
    private EditText flow_Kp_value_l1;
    private EditText flow_Kp_value_l2;
    private ImageView flow_advanced_arrow_l1;
    private ImageView flow_advanced_arrow_l2;
    private TextView flow_set_point_l1_unit;
    private EditText flow_set_point_l1_value;
    private TextView flow_set_point_l2_unit;
    private EditText flow_set_point_l2_value;
    private EditText flow_stop_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_stop_l2_value;
    private TextView flow_stop_l2_value_unit;
    private LinearLayout flow_stop_value_l1_layout;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;
    private ImageView help_daily_amount_control;
    private CheckBox level_checkbox;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;
    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;
    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_l1_on_off_hint_layout;
    /**
     * level 2 switch
     */
    private LinearLayout level_l2_on_off_hint_layout;
    /**
     * level 3 switch
     */

    private LinearLayout level_l3_on_off_hint_layout;
    /**
     * Level block widgets. Block l1 serves input 1, l2 input 2 and l3 the combined source. Within
     * a block the _1 and _2 fields are the first and second limit, and all three blocks read and
     * write the same two stored values and the same direction flag.
     */
    private Button level_limit_l1_1_button;
    private LinearLayout level_limit_l1_1_layout;
    private TextView level_limit_l1_1_unit;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private LinearLayout level_limit_l1_2_layout;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private LinearLayout level_limit_l2_1_layout;
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private LinearLayout level_limit_l2_2_layout;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private LinearLayout level_limit_l3_1_layout;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private LinearLayout level_limit_l3_2_layout;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout power_pack_activate_layout;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_Ki_value_l3;
    private TextView pressure_Kp_label_l1;
    private TextView pressure_Kp_label_l2;
    private TextView pressure_Kp_label_l3;
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    private ImageView pressure_advanced_arrow_l1;
    private ImageView pressure_advanced_arrow_l2;
    private ImageView pressure_advanced_arrow_l3;
    private CheckBox pressure_checkbox;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;
    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private LinearLayout pressure_input_source_layout;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    /**
     * Pressure block widgets, arranged like the level ones: l1 for input 1, l2 for input 2, l3 for
     * the combined source. Each block also has constant pressure rows with set point, stop value
     * and PID fields that all share one stored value each.
     */
    private Button pressure_limit_l1_1_button;
    private LinearLayout pressure_limit_l1_1_layout;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_2_button;
    private LinearLayout pressure_limit_l1_2_layout;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;
    private Button pressure_limit_l2_1_button;
    private LinearLayout pressure_limit_l2_1_layout;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_2_button;
    private LinearLayout pressure_limit_l2_2_layout;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_2_value;
    private Button pressure_limit_l3_1_button;
    private LinearLayout pressure_limit_l3_1_layout;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_1_value;
    private Button pressure_limit_l3_2_button;
    private LinearLayout pressure_limit_l3_2_layout;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_set_point_l1_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_set_point_l3_value;
    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;
    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    /**
     * Binary output checkboxes. Their listeners are attached in loadBinaryOutputSettings after the
     * stored state has been applied.
     */
    private CheckBox pump_speed_activate_checkbox;
    /**
     * Shows the daily amount reset time as hours and minutes. Tapping it opens the time picker
     * through showDialog.
     */
    private Button rttimer_on_value;
    private Button saveButton;
    private TextView set_amount_unit;
    private EditText set_amount_value;
    private CheckBox source_low_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;

    /**
     * Commits the first limit when a pressure limit-1 field loses focus. The three blocks share
     * this listener and one stored value, so the id test only decides which field and which
     * partner field the helper updates.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {

                int id = v.getId();

                try {
                    if (id == pressure_limit_l1_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value,
                                pressure_limit_l1_2_value, pressure_limit_l1_1_unit,
                                pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value,
                                pressure_limit_l2_2_value, pressure_limit_l2_1_unit,
                                pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value,
                                pressure_limit_l3_2_value, pressure_limit_l3_1_unit,
                                pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // Non-numeric text makes Double.parseDouble throw in the helper before
                    // anything is stored, so the edited field is refilled from the stored first
                    // limit and the error is logged.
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
     * Second-limit counterpart. It passes only the edited field and the two unit labels, and the
     * helper may overwrite what was typed when it breaks the order the direction flag requires.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                int id = v.getId();

                try {
                    if (id == pressure_limit_l1_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // On a parse error the edited field shows the stored second limit again. Any
                    // earlier successful commit in the helper has already been stored.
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
     * Either button of a block flips the shared direction flag and relabels both buttons of that
     * block. The buttons of the other two pressure blocks and of the level blocks are not
     * relabelled here, although they read the same flag.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // A set flag goes with the labels above on the first button and below on the second,
            // as the initiate methods set them. Clicking in that state switches to below and above
            // and clears the flag. In the cleared mode limit 2 is expected to be at least limit 1.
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
                // Only an out-of-order pair is adjusted. Limit 2 is recomputed from the text of
                // limit 1: that number plus the larger of 0.5 and 20 percent, clamped to
                // 0..maxPressureInput, passed through output.convertValue, shown, and parsed back
                // for storage. Example with the field showing 4.0: 4.0 + max(0.5, 0.8) = 4.8
                // before conversion, and a field showing 1.0 gives 1.5.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            // If limit 1's text does not parse, limit 2 becomes zero both in its
                            // field and in the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                // The flag flips after the adjustment, so the comparison above already tests the
                // order required by the mode being entered, not the one being left.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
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
                // Entering the mode with the flag set, limit 2 must not be above limit 1. It
                // becomes limit 1 minus the larger of 0.5 and 20 percent, floored at 0. Example:
                // 4.0 gives 3.2, 2.0 gives 1.5 and 0.4 gives 0.0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5,
                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

    /**
     * All five set point fields, three pressure and two flow, write the one stored constant set
     * point, so the field edited last wins. The listener acts only when a field loses focus.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                final int id = v.getId();
                try {
                    if(id == pressure_set_point_l1_value.getId()) {
                        // An emptied field counts as 0.0, so parsing does not fail on empty text
                        // and the set point can be cleared to zero.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // Flow set points are capped with the literal 6553.5 and formatted as
                        // FLOW_RATE_PRECISE, while pressure fields use maxPressureInput and
                        // PRESSURE_PRECISE. The comparison uses the converted value, and the reset
                        // text is the formatted maximum.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {// check if over max flow rate
                            flow_set_point_l1_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to max flow rate
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    else if(id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {// check if over max flow rate
                            flow_set_point_l2_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to max flow rate
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch(Exception exc) {
                    // A parse error refills only the edited field from the stored set point,
                    // formatted as pressure or flow to match that field.
                    if (id == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                }
            }
        }
    };

    /**
     * The stop value must stay below the shared set point. A converted entry equal to or above it
     * is replaced by 80 percent of the set point. Example: with a set point of 5.0, typing 6.0
     * becomes 4.0. With a set point of 0.0, every non-negative entry becomes 0.0. The check uses
     * the set point as stored when the stop field loses focus.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                final int id = v.getId();
                try {
                    if(id == pressure_stop_l1_value.getId()) {
                        if (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_stop_l2_value.getId()) {
                        if (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_stop_l3_value.getId()) {
                        if (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == flow_stop_l2_value.getId()) {
                        if (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch(Exception exc) {
                    // A parse error shows the stored stop value again in the edited field,
                    // formatted as pressure or flow.
                    if (id == pressure_stop_l1_value.getId()) {
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                }
            }
        }
    };

    /**
     * Kp fields. Unlike the set point listeners, this one acts on every focus change, gaining as
     * well as losing, so tapping into a field already parses and stores it. An empty field becomes
     * 1.0, the value at which the initiate methods start with the Kp row collapsed. All five
     * fields write one stored gain, and non-numeric text is replaced by the stored gain as a
     * string.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            final int id = v.getId();
            try {
            if(id == pressure_Kp_value_l1.getId()) {
                if(pressure_Kp_value_l1.getText().length() <= 0) {
                    pressure_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            }
            else if(id == pressure_Kp_value_l2.getId()) {
                if(pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            }
            else if(id == pressure_Kp_value_l3.getId()) {
                if(pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            }
            else if(id == flow_Kp_value_l1.getId()) {
                if(flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            }
            else if(id == flow_Kp_value_l2.getId()) {
                if(flow_Kp_value_l2.getText().length() <= 0) {
                    flow_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) v).setText("" + deviceSettings.getPidKpValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Ki fields, the same as the Kp listener: the handler acts on every focus change, an empty
     * field becomes 1.0, all five fields write one stored gain, and a parse error shows the stored
     * gain again.
     */
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean b) {
            int id = view.getId();
            try {
            if (id == pressure_Ki_value_l1.getId()) {
                if (pressure_Ki_value_l1.getText().length() <= 0)
                    pressure_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if (pressure_Ki_value_l2.getText().length() <= 0)
                    pressure_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if (pressure_Ki_value_l3.getText().length() <= 0)
                    pressure_Ki_value_l3.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if (flow_Ki_value_l1.getText().length() <= 0)
                    flow_Ki_value_l1.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if (flow_Ki_value_l2.getText().length() <= 0)
                    flow_Ki_value_l2.setText("1.0");
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }
            } catch (NumberFormatException e) {
                ((EditText) view).setText("" + deviceSettings.getPidKiValue());
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Level counterpart of the pressure source listener. The isPressed test lets resetLevelControl
     * and loadControlByWlm call setChecked without reopening dialogs. Level control has no
     * constant options, so only the on/off switch source is cleared when the combined source
     * replaces a single input.
     */
    CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
            // only react to changes made by the user
            if (!compoundButton.isPressed())
                return;

            // Same exclusion as for pressure: a single input resets the combined block, and the
            // combined box resets whichever single inputs are checked. This runs for checking and
            // unchecking taps alike.
            int id = compoundButton.getId();
            switch (id) {
                case R.id.level_input_source_1:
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
                    if (level_input_source_1.isChecked()) {
                        // resetLevelControl clears the stored switch only when input 1 is flagged
                        // as a level sensor, but this clears a switch on input 1 regardless. The
                        // type dialog that follows then does not refuse the combined source as a
                        // second switch.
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

            if (checked) {
                if (id == R.id.level_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 reaches the default branch, which picks INPUT_1_MINUS_2 just
                            // as the first item does in the pressure dialog. So in both dialogs
                            // the order of the list matches the same three ordinals.
                            switch (which) {
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    levelControlTypeSelection(compoundButton.getId());
                                    break;
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    levelControlTypeSelection(compoundButton.getId());
                }
            } else {
                // When the user unchecks a level source, only that block is reset, together with
                // the stored switch if it points at this source and the level-sensor flag test in
                // resetLevelControl passes.
                resetLevelControl(compoundButton.getId());
            }
        }
    };

    /**
     * Main level checkbox. It has no isPressed test, so setChecked calls from loadControlByWlm
     * after its listener is attached run it as well. Checking only reveals the source list.
     * Unchecking hides the list and clears the stored switch where it reads a level input, while
     * the source boxes keep their state.
     */
    CompoundButton.OnCheckedChangeListener levelCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);
                // Each flag set is handled. Every combined source reads both inputs, so it is
                // cleared together with the single input that flag covers. The stored source must
                // be a valid Global.source ordinal, or values()[...] throws.
                if (deviceSettings.isPressureWLMFlag()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                }
                if (deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                }
            }
        }
    };

    /**
     * Commits the first limit of a level block on focus loss. The three level blocks share the
     * stored value, so the id test only picks which pair of fields the helper works on.
     */
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                int id = view.getId();
                try {
                    if (id == level_limit_l1_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_1_value.getId()) {
                        levelLimit1ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception ee) {
                    // A parse error refills the edited field from the stored first limit,
                    // formatted as water level.
                    if (id == level_limit_l1_1_value.getId()) {
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + ee.getMessage(), ee);
                }
            }
        }
    };

    /**
     * Passes both fields of the block because the level helper recomputes limit 2 from the text of
     * limit 1 rather than from the stored value. A parse error refills the field from the stored
     * second limit.
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                int id = view.getId();
                try {
                    if (id == level_limit_l1_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l1_1_unit, level_limit_l1_2_unit);
                    } else if (id == level_limit_l2_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l2_1_value, level_limit_l2_2_value, level_limit_l2_1_unit, level_limit_l2_2_unit);
                    } else if (id == level_limit_l3_2_value.getId()) {
                        levelLimit2ClickSubListener(level_limit_l3_1_value, level_limit_l3_2_value, level_limit_l3_1_unit, level_limit_l3_2_unit);
                    }
                } catch (Exception ee) {
                    if (id == level_limit_l1_2_value.getId()) {
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    }
                    Log.e(TAG, "Exception: " + ee.getMessage(), ee);
                }
            }
        }
    };

    /**
     * Level version of the direction flip. It uses the same stored flag and limit pair as the
     * pressure blocks, clamps with maxLevelInput and formats as WATER_LEVEL. Flipping here
     * therefore also changes the mode the pressure blocks read.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // Example: with limit 1 stored above limit 2 and field 1 showing 10.0, limit 2
                // becomes 10 + max(0.5, 2.0) = 12.0 before conversion, and it is stored from the
                // parsed text of the field.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l1_1_value.getText().toString());
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);

                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l2_1_value.getText().toString());
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l3_1_value.getText().toString());
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Opposite direction: field 1 showing 10.0 gives 10 - 2.0 = 8.0, 2.0 gives 1.5,
                // and 0.3 floors at 0.0. A non-numeric field sets limit 2 to zero, as in the
                // branch above.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l1_1_value.getText().toString());
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l2_1_value.getText().toString());
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l3_1_value.getText().toString());
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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
     * Only user taps pass the isPressed test. Unchecking cascades: it unchecks the daily amount
     * box, whose listener has no isPressed test and so runs and stores amount setting 0. It also
     * unchecks the two constant-flow boxes, whose listeners return early because they test
     * isPressed. That is why their layouts are hidden here by hand.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;

            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);

                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);

                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);

                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);

                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);

                // If the amount box was already unchecked, setChecked(false) does not reach its
                // listener, so this line is what makes sure the stored amount setting ends at 0.
                deviceSettings.setAmountControlSetting(0);

                // A constant flow or constant stop flow setting is cleared only when its source is
                // BINARY_FLOW, the source the two flow checkboxes store. Constant pressure
                // settings are left untouched.
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())) {
                    if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * No isPressed test, so setChecked calls from other listeners or from a reload also reach it.
     * It stores 1 for on and 0 for off. loadControlWaterMeter also treats a stored 2 as on, but
     * this listener never writes 2. Checking moves focus to the amount field.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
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
     * Runs on both focus gain and focus loss. An empty field is stored as 0, and non-numeric text
     * restores the stored volume in VOLUME_PRECISE format.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (set_amount_value.getText().length() <= 0)
                    set_amount_value.setText("0");
                deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
            } catch (NumberFormatException e) {
                set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Only one constant control may be active. Checking is refused with a toast while constant
     * stop flow, constant pressure or constant stop pressure is set, and the box is forced back
     * off. Unchecking clears the setting only if it is still a constant flow from BINARY_FLOW, so
     * a setting made by another feature stays.
     */
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;

            if (isChecked) {
                if (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                        && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);

                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                } else {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);

                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    /**
     * Mirror of the constant flow listener for CONSTANT_STOP_FLOW. It refuses while constant flow
     * or either pressure setting is active. On success it also shows the stop value row, which the
     * constant flow block keeps hidden.
     */
    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (compoundButton.isPressed() == false)
                return;

            if (checked) {
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    BaseUtils.showToast(PumpFeaturesPS2.this, PumpFeaturesPS2.this.getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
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

                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Commits only on focus loss. An empty field is refilled from the stored limit before
            // the range check, so leaving it empty keeps the old value.
            if (!hasFocus) {
                try {

                    if (irrLimitEt.getText().length() <= 0)
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));

                    // Clamp the irradiation limit to 50..550 W/m²
                    if (output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true) > 550.0)
                        irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));

                    if (output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true) < 50.0)
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));

                    // Integer.parseInt needs whole-number text. Text with a decimal point throws,
                    // and the catch shows the stored limit again, discarding the entry. The
                    // rounded text is what gets converted and then stored as an int.
                    String tempString = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(tempString);
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true));
                } catch (Exception ex) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };

    /**
     * Toggles the binary output panel and swaps the arrow icon. isShown is false when an ancestor
     * is hidden too, not only when this view is GONE. Focus moves to the divider when the panel
     * opens and is cleared from it when it closes.
     */
    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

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

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Checking any of the four outputs unchecks the power pack. If that box was checked,
            // its listener runs with false, sets the sun switch setting to 0, hides the
            // irradiation rows and writes the mask. This listener then updates its own flag and
            // writes the mask again, so the last stored mask includes this box.
            pump_speed_activate_checkbox.setChecked(checked);

            if (checked) {
                power_pack_activate_checkbox.setChecked(false);
            }

            binaryOutputPumpSpeed = checked;

            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The activate box writes no setting of its own. It reveals the stop-pump option and,
            // for a controller whose name contains the fixed model string, the power pack option.
            // Unchecking unchecks both, and their listeners update the mask and the sun switch
            // setting.
            sun_switch_activate_checkbox.setChecked(checked);

            if (checked) {
                sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);

                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpController().contains("PS2-1800"))
                        power_pack_activate_layout.setVisibility(View.VISIBLE);
                    else
                        power_pack_activate_layout.setVisibility(View.GONE);

                } else
                    power_pack_activate_layout.setVisibility(View.GONE);

            } else {
                sun_switch_stop_pump_checkbox.setChecked(false);
                power_pack_activate_checkbox.setChecked(false);
                sun_switch_stop_pump_layout.setVisibility(View.GONE);
                power_pack_activate_layout.setVisibility(View.GONE);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

            }

        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The stop-pump option is the sun switch bit, value 2 in the mask. Checking it
            // unchecks the power pack box, like the other outputs.
            sun_switch_stop_pump_checkbox.setChecked(checked);

            if (checked)
                power_pack_activate_checkbox.setChecked(false);

            binaryOutputSunSwitch = checked;

            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Source low is bit 4 of the mask. Checking it also unchecks the power pack box, whose
            // own listener then resets the sun switch setting.
            source_low_activate_checkbox.setChecked(checked);

            if (checked) {
                power_pack_activate_checkbox.setChecked(false);
            }

            binaryOutputSourceLow = checked;

            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Tank full is bit 8 of the mask, the highest bit checkBinaryOutputSettings builds.
            // Checking it turns power pack mode off in the same way.
            tank_full_activate_checkbox.setChecked(checked);

            if (checked) {
                power_pack_activate_checkbox.setChecked(false);
            }

            binaryOutputTankFull = checked;

            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            // Sun switch setting 2 marks power pack mode and 0 clears it; loadBinaryOutputSettings
            // reads the same values back. Unchecking skips the dialog and resets straight away.
            if (checked) {
                // Enabling the power pack needs confirmation; it clears the other binary outputs
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                builder.setTitle(getString(R.string.feature_hint1));
                builder.setMessage(getString(R.string.feature_hint2));
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deviceSettings.setSunswitchSettings(2);
                        power_pack_activate_checkbox.setChecked(true);

                        // Unchecking the four outputs runs their listeners, each clearing its flag
                        // and writing the mask, and none of them touches the power pack box when
                        // unchecked. The final call below stores the mask once more with all four
                        // clear.
                        pump_speed_activate_checkbox.setChecked(false);
                        sun_switch_stop_pump_checkbox.setChecked(false);
                        source_low_activate_checkbox.setChecked(false);
                        tank_full_activate_checkbox.setChecked(false);

                        // The irradiation-limit rows appear only for a controller whose name
                        // contains the fixed model string. Otherwise power pack mode is set
                        // without them.
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                                IrrLimitValueLine1.setVisibility(View.VISIBLE);

                            } else {
                                IrrLimitLabelLine1.setVisibility(View.GONE);
                                IrrLimitLabelLine2.setVisibility(View.GONE);
                                IrrLimitValueLine1.setVisibility(View.GONE);
                            }
                        } else {
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);
                        }

                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                        // Focus moves into the limit field, so leaving it later commits the limit
                        // through irrOnFocusChangeListener.
                        irrLimitEt.requestFocus();
                    }
                });

                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cancel unchecks the box. That runs this listener again with false, which
                        // sets the sun switch setting to 0 and stores the mask.
                        power_pack_activate_checkbox.setChecked(false);
                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);

                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                    }
                });

                AlertDialog dlg = builder.create();
                // setCancelable(false) above means only OK or Cancel closes the dialog, so one of
                // the two handlers always runs.
                DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, dlg);
            } else {
                deviceSettings.setSunswitchSettings(0);
                power_pack_activate_checkbox.setChecked(false);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }

        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Default pump number depending on the device class.
            if (deviceSettings.getPumpNo() == 0) {
                // Only a pump number of 0 is replaced, with a default for the device class.
                // Global.PS2_CLASS also resets the controller type to 0. Any other class goes on
                // with the number still 0.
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

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cancel, back and this button all end in cancelSystem.
            cancelSystem();
        }
    };

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Going offline discards unsaved edits by restoring the settings snapshot and
                // reloading the controls. An intent without extras throws the NullPointerException
                // caught below.
                if (intent.getExtras().getBoolean(Global.ONLINE_STATUS) == false) {
                    // extras and deviceSettings are replaced by fresh copies of the snapshots, so
                    // the copies can be edited again without touching the originals.
                    extras = new Bundle(originalExtras);
                    deviceSettings = new DeviceSettings(new Bundle(originalDeviceSettings));
                    // loadControls refreshes check states, visibility and the binary output panel
                    // from the restored settings. The value fields filled by the initiate methods
                    // keep their current text.
                    loadControls();
                }

                // The online flag is stored for both states. Going online only re-enables the save
                // button and leaves the edits as they are.
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException ex) {
                Log.e(TAG, "Exception: " + ex.getMessage(), ex);
            }
        }
    };

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Managed dialog: the first showDialog(0) calls onCreateDialog, and Activity reuses
            // that dialog on later calls, so the picker's start time is taken when it is first
            // created.
            showDialog(0);
        }
    };

    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourPicker, int minPicker) {
            // The pick is stored only while online, as minutes after midnight: 7:30 becomes 7 * 60
            // + 30 = 450. Offline, the button is redrawn from the stored time and the pick is
            // discarded.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setAmountResetTime(hourPicker * 60 + minPicker);
                rttimer_on_value.setText(Output.timeFormat.format(hourPicker) + ":" + Output.timeFormat.format(minPicker));

                // The suffix is added for hours 0 to 11.
                if (hourPicker < 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }

                // After storing, focus moves to the amount field.
                set_amount_value.requestFocus();
            } else {
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                if ((deviceSettings.getAmountResetTime() / 60) < 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    };

    //endregion

    //region Receiver
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                // Irradiation arrives as a double extra and is truncated to an int for display. An
                // intent without that extra shows 0, the getDouble default.
                setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_features_ps2);

        // The extras carry at least the online flag read further down. They are copied into
        // originalExtras for the offline revert.
        this.extras = getIntent().getExtras();
        if(this.extras == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        originalExtras.putAll(this.extras);
        deviceSettings = DeviceSettings.getInstance();
        if(deviceSettings == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if(deviceSettings.getDeviceSettingBundle() == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Snapshot of the settings bundle before any edit, used by the offline revert and by
        // cancelSystem.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());


        IntentFilter connectStateFilter = new IntentFilter();
        connectStateFilter.addAction(Global.ONLINE_STATUS);
        // Broadcasts are delivered on the main thread, so this receiver cannot run before onCreate
        // has finished and the views it reloads exist.
        registerReceiver(connectStateReceiver, connectStateFilter);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // One Output instance converts and formats every value on this screen, using the US-units
        // preference as it was when the screen opened.
        this.output = new Output(sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView title = ((TextView)findViewById(R.id.title_tv));
        TextView add_title = ((TextView)findViewById(R.id.title_add_tv));

        title.setText(deviceSettings.getPumpName());
        // Pump profile by number. With null the subtitle stays empty, and the model-string checks
        // elsewhere treat the controller as one without power pack.
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if(this.pumpDatabase != null)
        {
            add_title.setText(this.pumpDatabase.getPumpController()
                    + " "
                    + this.pumpDatabase.getPumpType()
                    + "-"
                    + this.pumpDatabase.getPump());
        }
        else
        {
            add_title.setText("");
        }
        dummyText = (EditText)findViewById(R.id.dummytext);

        // init dynamic labels
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        // init views for Pressure Control
        pressure_checkbox = (CheckBox)findViewById(R.id.pressure_checkbox);

        // Source list and checkboxes for the pressure section. Their listeners are attached later
        // in loadControlByPressure, and only to usable inputs.
        pressure_input_source_layout = (LinearLayout)findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = (CheckBox)findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView)findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = (CheckBox)findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView)findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = (CheckBox)findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView)findViewById(R.id.help_pressure_input_source_combine);

        // init views for Level Control
        level_checkbox = (CheckBox)findViewById(R.id.level_checkbox);
        level_input_source_layout = (LinearLayout)findViewById(R.id.level_source_layout);
        level_input_source_1 = (CheckBox)findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView)findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = (CheckBox)findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView)findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = (CheckBox)findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView)findViewById(R.id.help_level_input_source_combine);

        // init water meter
        water_meter_checkbox = (CheckBox)findViewById(R.id.water_meter_checkbox);

        // init views for binary outputs
        this.binary_output_overview = (LinearLayout)findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = (LinearLayout)findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(this.binaryOutputClickListener);
        this.binary_output_arrow = (ImageView)findViewById(R.id.binary_output_arrow);

        this.pump_speed_activate_checkbox = (CheckBox)findViewById(R.id.pump_speed_activate_checkbox);
        this.sun_switch_activate_checkbox = (CheckBox)findViewById(R.id.sun_switch_activate_checkbox);
        this.sun_switch_stop_pump_checkbox = (CheckBox)findViewById(R.id.sun_switch_stop_pump_checkbox);
        this.power_pack_activate_checkbox = (CheckBox)findViewById(R.id.power_pack_activate_checkbox);
        this.source_low_activate_checkbox = (CheckBox)findViewById(R.id.source_low_activate_checkbox);
        this.tank_full_activate_checkbox = (CheckBox)findViewById(R.id.tank_full_activate_checkbox);

        this.binary_output_line = (ImageView)findViewById(R.id.binary_output_line);

        this.sun_switch_stop_pump_layout = (LinearLayout)findViewById(R.id.sun_switch_stop_pump_layout);
        this.power_pack_activate_layout = (LinearLayout)findViewById(R.id.power_pack_activate_layout);

        // init for irradiation limit
        this.irrLimitEt = (EditText)findViewById(R.id.irr_limit_et);
        this.ActIrr1Text = (TextView)findViewById(R.id.Act_Irr_1_value);
        this.IrrLimitLabelLine1 = (LinearLayout)findViewById(R.id.IrrLimitLabelLine1);
        this.IrrLimitLabelLine2 = (LinearLayout)findViewById(R.id.IrrLimitLabelLine2);
        this.IrrLimitValueLine1 = (LinearLayout)findViewById(R.id.IrrLimitValueLine1);

        // init action buttons
        this.saveButton = (Button)findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(this.saveClickListener);
        // The save button is enabled here and then switched again by setOnlineStatus from the
        // caller's online flag.
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this.CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        // Irradiation updates arrive under Global.ACTUAL_DATA until save or cancel unregisters
        // this receiver.
        registerReceiver(actualDataReceiver, actualDataFilter);

        // The initiate methods must run before loadControls. The load methods show and hide the
        // block rows these methods look up, and loadControlWaterMeter uses the views
        // initiateWaterMeterLayout finds.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        loadControls();

        // Runs last so that its clickable settings override those from loadControlByWlm.
        checkFeatureList();
    }

    /**
     * load controls into UI
     */
    private void loadControls()
    {
        // init data
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();

        loadBinaryOutputSettings();
    }

    private void setOnlineStatus(boolean online)
    {
        // The flag goes into extras, which saveSystem returns and rtRunTimeSetListener reads. The
        // save button follows the flag.
        extras.putBoolean(Global.ONLINE_STATUS, online);
        if(online)
        {
            BaseUtils.enableButton(this, this.saveButton);
        }
        else
        {
            BaseUtils.disableButton(this, this.saveButton);
        }
    }

    private void loadControlByPressure()
    {
        boolean pressure = false;
        boolean pressure_input_1_available = false;

        // A pressure input is usable when its sensor flag is set and it is not flagged as a level
        // sensor, since the WLM flags give an input to the level section instead. The combined
        // source needs both inputs usable.
        if(deviceSettings.isPressureSensorFlag())
        {
            if(!deviceSettings.isPressureWLMFlag())
            {
                pressure_input_1_available = true;
                pressure = true;
            }
        }
        this.pressure_input_source_1.setClickable(pressure_input_1_available);

        boolean pressure_input_2_available = false;

        if(deviceSettings.isPressureSensor2Flag())
        {
            if(!deviceSettings.isPressureWLMFlag2())
            {
                pressure_input_2_available = true;
                pressure = true;
            }
        }
        this.pressure_input_source_2.setClickable(pressure_input_2_available);

        boolean pressure_input_combine_available = false;
        if(pressure_input_1_available && pressure_input_2_available)
        {
            pressure_input_combine_available = true;
            pressure = true;
        }
        this.pressure_input_source_combine.setClickable(pressure_input_combine_available);

        this.pressure_checkbox.setClickable(pressure);

        boolean pressure_on = false;

        // The on/off switch is shown only when the switch flag is set and the stored source's
        // input is usable here. A switch on a level input is left for loadControlByWlm.
        if(pressure && deviceSettings.isPressureInputControl1Flag())
        {
            try
            {
                // An out-of-range stored source makes values()[...] throw. The catch logs it and
                // leaves the switch rows hidden.
                switch(Global.source.values()[deviceSettings.getPressureControl1Source()])
                {
                    case INPUT_1:
                        if(pressure_input_1_available)
                        {
                            pressure_on = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        if(pressure_input_2_available)
                        {
                            pressure_on = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_PLUS_2:
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                        if(pressure_input_1_available && pressure_input_2_available)
                        {
                            pressure_on = true;
                            pressure_input_source_combine.setChecked(true);
                            // The stored combined ordinal becomes combinationSourceType, so the
                            // checkbox label and later resets refer to the same combination.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // A constant pressure setting is shown without checking that its input is usable, and
        // pressure_on is set even when the source lookup threw or matched nothing, so the pressure
        // box still comes up checked.
        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
        {
            try
            {
                switch(Global.source.values()[deviceSettings.getConstantValueSource()])
                {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            pressure_on = true;
        }

        // The source listener is attached only to usable inputs. Unusable ones are disabled,
        // greyed and show their help icon, and keep any check that the restore above gave them.
        if(pressure_input_1_available)
        {
            this.pressure_input_source_1.setEnabled(true);
            this.pressure_input_source_1.setTextColor(Color.BLACK);
            this.help_pressure_input_source_1.setVisibility(View.GONE);
            this.pressure_input_source_1.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_1.setEnabled(false);
            this.pressure_input_source_1.setTextColor(Color.GRAY);
            this.help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if(pressure_input_2_available)
        {
            this.pressure_input_source_2.setEnabled(true);
            this.pressure_input_source_2.setTextColor(Color.BLACK);
            this.help_pressure_input_source_2.setVisibility(View.GONE);
            this.pressure_input_source_2.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_2.setEnabled(false);
            this.pressure_input_source_2.setTextColor(Color.GRAY);
            this.help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        if(pressure_input_combine_available)
        {
            this.pressure_input_source_combine.setEnabled(true);
            this.pressure_input_source_combine.setTextColor(Color.BLACK);
            this.help_pressure_input_source_combine.setVisibility(View.GONE);
            this.pressure_input_source_combine.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_combine.setEnabled(false);
            this.pressure_input_source_combine.setTextColor(Color.GRAY);
            this.help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // When pressure_on is set, the main box is checked and the source list shown. Otherwise
        // the box is unchecked, and when no input is usable at all it is also disabled, with
        // pressureMsg 1 for the help text.
        if(pressure_on)
        {
            this.pressure_checkbox.setEnabled(true);
            this.pressure_checkbox.setTextColor(Color.BLACK);
            this.pressure_checkbox.setChecked(true);
            this.pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        }
        else
        {
            this.pressure_checkbox.setChecked(false);
            this.pressure_input_source_layout.setVisibility(View.GONE);
            if(!pressure)
            {
                this.pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                this.pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // Attached after the setChecked calls above, so on the first load those calls do not run
        // it.
        this.pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);

    }

    private void pressureControlTypeSelection(final int id) {
        // Second step of a pressure source selection: on/off switch, constant pressure or constant
        // stop pressure for the source named by the checkbox id. The device holds one switch and
        // one constant control, each with one source. A choice whose slot is taken is refused, and
        // the source box is reset with a toast. Cancelling the dialog also resets the box, so it
        // does not stay checked without a control.
        final String[] items = new String[]{getString(R.string.feature_pressure_on_off), getString(R.string.feature_constant_pressure), getString(R.string.feature_constant_stop_pressure)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // Any active switch, including one held by a level input, blocks a new
                        // on/off selection.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setPressureInputControl1Flag(true);

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

                                // If a constant pressure on the same input is set, its rows are
                                // hidden. The constant setting itself stays stored.
                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                                    constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                                    constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                // For the combined box the stored source is the combination chosen
                                // just before in the combination dialog.
                                deviceSettings.setPressureControl1Source(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                                    constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Constant pressure is refused while any constant control is set, whether
                        // flow or pressure, and even if it belongs to another input.
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);

                                // When the switch uses the same input, its rows are hidden but the
                                // switch setting is kept.
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.GONE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.GONE);

                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            // Same as constant pressure, but it stores CONSTANT_STOP_PRESSURE and
                            // also shows the stop value row, which constant pressure hides.
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    default:
                        resetPressureControl(id);
                        break;
                }
            }
        });
        // Dismissing the type dialog without a choice, for example with back, resets the source
        // box and its settings.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetPressureControl(id);
            }
        });
        builder.show();
    }

    /**
     * Undoes one pressure source box. It unchecks the box, which the source listener ignores
     * because of its isPressed test, and hides all switch and constant rows for that source. The
     * stored switch and constant settings are cleared only where they point at this source. A
     * switch on an input flagged as a level sensor is kept; resetLevelControl applies the opposite
     * test.
     */
    private void resetPressureControl(int id) {
        int constantSource = 0;

        if (id == R.id.pressure_input_source_1) {
            constantSource = Global.source.INPUT_1.ordinal();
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
            constantSource = Global.source.INPUT_2.ordinal();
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
            // For the combined box the comparison uses the current combinationSourceType, the
            // combination picked or loaded most recently.
            constantSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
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

        // The constant setting is cleared only for constant pressure or constant stop pressure on
        // this source. The setting-type test keeps constant flow settings out, even though they
        // share the slot.
        if (deviceSettings.getConstantValueSource() == constantSource && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }

    private void pressureLimit1ClickSubListener(final EditText edit, final EditText edit2, final TextView average, final TextView minus) {
        // Validates limit 1 from a pressure field and stores it, then restores the pair's order.
        // The text is parsed again at every step because each check may have rewritten it. average
        // and minus are only the block's unit labels and are just relabelled.
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // Both bounds compare converted values. An entry below 0.1 becomes 0.1 and one above
        // maxPressureInput becomes the maximum, before storage.
        if (output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            edit.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // The stored limit is the converted value of the final text, so it matches what the field
        // shows.
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minus.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // With the flag set, limit 2 must not exceed limit 1. Example: limit 1 of 2.0 with
            // limit 2 of 3.0 sets limit 2 to 2.0 - max(0.5, 0.4) = 1.5. Equal limits are left
            // alone, since both comparisons are strict. Here the new limit 2 is computed from
            // stored values and then formatted into the partner field.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));
                edit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            // With the flag clear, limit 2 must not be below limit 1. Example: limit 1 of 5.0 over
            // a limit 2 of 4.0 gives 5.0 + max(0.5, 1.0) = 6.0, capped at maxPressureInput.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));
                edit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    private void pressureLimit2ClickSubListener(final EditText edit, final TextView average, final TextView minus) {
        // Stores limit 2 after the same 0.1 to maxPressureInput clamp. If the pair is then out of
        // order for the current flag, the entry is replaced by a value derived from limit 1 and
        // written into the same field. Example with the flag set and limit 1 at 4.0: typing 5.0
        // first stores 5.0, then becomes 3.2.
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            edit.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minus.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));
                edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput));
                edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    private void loadControlByWlm() {
        //如果WLM存在，使能Pressure limit 1、2的选项
        boolean level_input_source_1_clickable = false;
        // Level counterpart of loadControlByPressure. An input is usable for level control when
        // its WLM flag is set, and the combined source when both flags are. Only the on/off switch
        // is restored, since level control has no constant options.
        boolean level_input_source_2_clickable = false;
        boolean level_input_source_combine_clickable = false;
        boolean level_need_conf = false;
        if (deviceSettings.isPressureWLMFlag()) {
            level_input_source_1_clickable = true;
            level_need_conf = true;
        }
        level_input_source_1.setClickable(level_input_source_1_clickable);
        if (deviceSettings.isPressureWLMFlag2()){
            level_input_source_2_clickable = true;
            level_need_conf = true;
        }
        level_input_source_2.setClickable(level_input_source_2_clickable);
        if (level_input_source_1_clickable && level_input_source_2_clickable) {
            level_input_source_combine_clickable = true;
            level_need_conf = true;
        }
        level_input_source_combine.setClickable(level_input_source_combine_clickable);
        // The level checkbox is clickable when any level source is usable. checkFeatureList may
        // later make it clickable in more cases.
        level_checkbox.setClickable(level_need_conf);

        //检测是否当前的WLM在使用
        boolean level_control_using = false;
        if (level_need_conf && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // values()[...] only checks that the stored source is a valid ordinal. The switch
                // then matches the raw number: 1 shows block l1, 2 shows l2, and 3 to 5 show the
                // combined block, the same numbers getCombinationText turns into labels.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (level_input_source_1_clickable) {
                            level_control_using = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (level_input_source_2_clickable) {
                            level_control_using = true;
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
                        // combined sources of both inputs
                        if (level_input_source_1_clickable && level_input_source_2_clickable) {
                            level_control_using = true;
                            level_input_source_combine.setChecked(true);
                            // The loaded combination becomes combinationSourceType, the same way
                            // loadControlByPressure does it, so the last of the two load methods
                            // to find a combination decides the label.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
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

        // A switch restored in this method checks the level box and shows the source list. Without
        // one the box is unchecked, and when no level input is usable it is disabled, with
        // levelMsg 1.
        final boolean check_level_input_source_1 = level_control_using;
        if (level_input_source_1_clickable) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        if (level_input_source_2_clickable) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (level_input_source_combine_clickable) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        //借助已经设置过的内容，设置checkbox
        if (check_level_input_source_1) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!level_need_conf) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // Attached after the setChecked calls above, so the first load does not run it.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    private void levelControlTypeSelection(final int checkboxId) {
        // A one-item dialog, so level sources only offer the on/off switch. The same one-switch
        // rule as for pressure applies, and cancelling or any other index resets the box.
        String[] optionList = {getString(R.string.feature_level_on_off)};

        AlertDialog.Builder levelSelection = new AlertDialog.Builder(PumpFeaturesPS2.this);
        levelSelection.setTitle(getString(R.string.feature_help_hint20));

        levelSelection.setItems(optionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        // An existing switch, including one on a pressure input, blocks the new
                        // one. The box is reset with a toast.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            resetLevelControl(checkboxId);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setPressureInputControl1Flag(true);
                            switch (checkboxId) {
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
                                    // The combined block stores the combination chosen just before
                                    // in the level combination dialog and shows its label.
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
                        resetLevelControl(checkboxId);
                        break;
                }
            }
        });
        levelSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetLevelControl(checkboxId);
            }
        });
        levelSelection.show();
    }

    private void resetLevelControl(int checkboxId) {
        //清除缺省的控制逻辑
        switch(checkboxId) {
            // Unchecks and hides one level block. The stored switch is cleared only when it uses
            // this source and the input is flagged as a level sensor, the reverse of
            // resetPressureControl's test.
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);

                //检查是否应该去掉checkbox的check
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

                //检查是否应该去掉checkbox的check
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

                //检查是否应该去掉checkbox的check
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    // The combined block needs both level-sensor flags and a stored source equal
                    // to the current combinationSourceType.
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    private void levelLimit1ClickSubListener(final EditText edit, final EditText edit2, final TextView average, final TextView minus) {
        // Level version of the limit 1 helper: an empty field is refilled from storage, the value
        // is clamped to 0.1..maxLevelInput, stored, and the unit labels are set. Here the new
        // limit 2 is computed from the text of limit 1, converted, shown in the partner field and
        // parsed back for storage.
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            edit.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        minus.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            // Flag set with limit 1 below limit 2: the partner becomes limit 1's text minus the
            // larger of 0.5 and 20 percent, floored at 0. Example: 3.0 gives 2.4.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                edit2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(edit.getText().toString()) - Math.max(0.5, Double.parseDouble(edit.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            // Flag clear with limit 1 above limit 2: for example a limit 1 field of 10.0 gives a
            // partner of 10 + max(0.5, 2.0) = 12.0, capped at maxLevelInput before conversion.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                edit2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(edit.getText().toString())  + Math.max(0.5, Double.parseDouble(edit.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }

    //region OnFocusChangeListener, views (focus) and keyboard
    private void levelLimit2ClickSubListener(EditText v, EditText levelLimit_2_et_l, TextView levelLimit_2_et_l4, TextView levelLimit_2_et_l3) {
        // v is the block's limit 1 field and levelLimit_2_et_l its limit 2 field. The last two
        // parameters are the unit labels, in the order levelLimit2OnFocusChangeListener passes
        // them. An empty limit 2 is refilled from storage, then clamped to 0.1..maxLevelInput.
        if (levelLimit_2_et_l.getText().length() <= 0)
            levelLimit_2_et_l.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

        if (this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            levelLimit_2_et_l.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }

        if (this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            levelLimit_2_et_l.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }

        // Stored first, then possibly replaced below. After this method the stored second limit
        // always comes from the field's final text.
        deviceSettings.setPressureInputControl1Value2(this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        levelLimit_2_et_l4.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        levelLimit_2_et_l3.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // An out-of-order entry is replaced by a value derived from the text in v, the same
        // formula as the level limit 1 helper. Example with the flag set and v showing 5.0: typing
        // 6.0 ends as 5.0 - 1.0 = 4.0.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                levelLimit_2_et_l.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(v.getText().toString()) - Math.max(0.5, Double.parseDouble(v.getText().toString()) * 0.2), 0.0),
                                        maxLevelInput
                                ),
                                Output.ValueType.WATER_LEVEL,
                                true
                        ),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false
                ));
                deviceSettings.setPressureInputControl1Value2(this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                levelLimit_2_et_l.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(v.getText().toString()) + Math.max(0.5, Double.parseDouble(v.getText().toString()) * 0.2), 0.0),
                                        maxLevelInput
                                ),
                                Output.ValueType.WATER_LEVEL,
                                true
                        ),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false
                ));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }

    private void loadControlWaterMeter() {
        // The water meter box is clickable only with the flow meter flag. It is still shown
        // checked and enabled whenever an amount setting of 1 or 2, or a BINARY_FLOW constant flow
        // or constant stop flow setting, is stored.
        boolean waterMeterActive = false;

        boolean flowMeterFlag = deviceSettings.isFlowMeterFlag();

        water_meter_checkbox.setClickable(flowMeterFlag);

        if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
            waterMeterActive = true;
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
        }

        // Only a constant setting with source BINARY_FLOW belongs to this section. Constant
        // pressure settings are restored by loadControlByPressure.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            waterMeterActive = true;
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout_l1.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            waterMeterActive = true;
            constant_stop_flow_checkbox.setChecked(true);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            constant_flow_layout_l2.setVisibility(View.VISIBLE);
            flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
        }

        // When active, every water meter option row is shown, whether or not it is checked. When
        // inactive, they are all hidden, and the box is disabled with waterMeterMsg 1 only when
        // there is no flow meter.
        if (waterMeterActive) {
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
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            help_constant_stop_flow_control.setVisibility(View.GONE);

            if (!flowMeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Attached after the setChecked calls above, so on the first load those calls do not run
        // the listeners.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    private void loadBinaryOutputSettings() {
        // Rebuilds the panel from the stored mask and the sun switch setting. The panel opens
        // expanded when any output bit is set or power pack mode (setting 2) is on.
        if (deviceSettings.getBinaryOutputSettings() != 0 || deviceSettings.getSunswitchSettings() == 2) {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        } else {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        }

        // Bits: 1 pump speed, 2 sun switch with its stop-pump option, 4 source low, 8 tank full.
        // Each also sets the matching flag that checkBinaryOutputSettings packs. Example: a stored
        // mask of 10 checks sun switch and tank full.
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            // With setting 2 stored, the sun switch box keeps its state here and is checked
            // further down together with the power pack box.
            if (deviceSettings.getSunswitchSettings() != 2)
                sun_switch_activate_checkbox.setChecked(false);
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

        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            power_pack_activate_checkbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }

        // When the sun switch box ends up checked, the stop-pump row is shown, and the power pack
        // row only for controllers whose name contains the fixed model string.
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            if (pumpDatabase != null) {
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }
        }

        // The limit is formatted with ValueType.NONE here, while irrOnFocusChangeListener converts
        // it as WATTPERSQM when committing.
        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        binary_output_arrow.setOnClickListener(binaryOutputClickListener);

        // Listeners are attached after the checks above, so the first load does not run them.
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);

        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);

        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);

        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);

        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);

        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }
    //endregion

    //region CLICK
    public void OnPressureHelpClick(View v) {
        // Help icon handlers. Each passes its help group, the tapped icon's id and that group's
        // message selector. The binary output group always passes 0.
        showHelp(HELP_PRESSURE_ID, v.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View v) {
        showHelp(HELP_LEVEL_CONTROL_ID, v.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View v) {
        showHelp(HELP_WATER_METER_ID, v.getId(), waterMeterMsg);
    }

    public void OnBinaryOutputHelpClick(View v) {
        showHelp(HELP_BINARY_OUTPUT, v.getId(), 0);
    }

    private void showHelp(int mode, int id, int msg) {
        AlertDialog errorDialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Builds the help dialog from the group, the icon id and msg. msg only matters for a
        // group's main control icon: 1, set when that feature's box was disabled, gives a second
        // text, and any other value gives the normal one. Unknown ids show settings_hint18 as
        // title and message, or "-" in the binary group.
        switch (mode) {
            case HELP_PRESSURE_ID: {
                switch (id) {
                    case R.id.help_pressure_on_off: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    }
                    case R.id.help_pressure_input_source_1: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint2);
                        break;
                    }
                    case R.id.help_pressure_input_source_2: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint3);
                        break;
                    }
                    case R.id.help_pressure_input_source_combine: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    }
                    case R.id.help_pressure_control: {

                        switch (msg) {
                            case 0: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                            case 1: {
                                builder.setTitle(R.string.help_wlm_title1);
                                builder.setMessage(R.string.help_wlm_msg4);
                                break;
                            }
                            case 2: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                            default: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                        }


                        break;
                    }
                    case R.id.help_constant_stop_pressure: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint7);
                        break;
                    }
                    case R.id.help_constant_pressure: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint6);
                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }
                break;
            }
            case HELP_LEVEL_CONTROL_ID: {

                // The level group starts with a shared title, which the on/off and unknown-id
                // cases replace.
                builder.setTitle(R.string.feature_help_hint8);

                switch (id) {
                    case R.id.help_level_on_off: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    }
                    case R.id.help_level_input_source_1: {
                        builder.setMessage(R.string.feature_help_hint11);
                        break;
                    }
                    case R.id.help_level_input_source_2: {
                        builder.setMessage(R.string.feature_help_hint12);
                        break;
                    }
                    case R.id.help_level_input_source_combine: {
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    }
                    case R.id.help_level_control: {

                        switch (msg) {
                            case 0: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                            case 1: {
                                builder.setMessage(R.string.feature_help_hint10);
                                break;
                            }
                            case 2: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                            default: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                        }

                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }
                break;
            }
            case HELP_WATER_METER_ID: {
                builder.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_water_meter_control: {

                        switch (msg) {
                            case 0: {
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                            }
                            case 1: {
                                builder.setMessage(R.string.feature_help_hint15);
                                break;
                            }
                            default: {
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                            }
                        }

                        break;
                    }
                    case R.id.help_daily_amount_control: {
                        builder.setMessage(R.string.feature_help_hint16);
                        break;
                    }
                    case R.id.help_constant_flow_control: {
                        builder.setMessage(R.string.feature_help_hint17);
                        break;
                    }
                    case R.id.help_constant_stop_flow_control: {
                        builder.setMessage(R.string.feature_help_hint18);
                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }

                break;
            }
            case HELP_BINARY_OUTPUT: {
                builder.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_pump_speed_activate: {
                        builder.setMessage(R.string.feature_help_hint26);
                        break;
                    }
                    case R.id.help_sun_switch_activate: {
                        // The sun switch help gets a second paragraph for controllers whose name
                        // contains the fixed model string, the same test that shows the power pack
                        // row.
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" + "(2)\t" + getString(R.string.feature_hint4) + "\n");
                            } else {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                        }
                        break;
                    }
                    case R.id.help_sun_switch_option1: {
                        builder.setMessage(getString(R.string.feature_hint5));
                        break;
                    }
                    case R.id.help_power_pack_activate: {
                        builder.setMessage(getString(R.string.feature_hint6));
                        break;
                    }
                    case R.id.help_source_low_activate: {
                        builder.setMessage(R.string.feature_help_hint28);
                        break;
                    }
                    case R.id.help_tank_full_activate: {
                        builder.setMessage(R.string.feature_help_hint29);
                        break;
                    }
                    default: {
                        builder.setMessage("-");
                        break;
                    }
                }

                break;
            }
            default: {
                builder.setTitle(R.string.settings_hint18);
                builder.setMessage(R.string.settings_hint18);
                break;
            }

        }
        // The OK button has an empty handler, because dismissing the dialog is all it needs to do.
        builder.setCancelable(true)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        errorDialog = builder.create();
        DialogHelper.showDialogWithCheck(this, errorDialog);
    }
    //endregion

    //region SAVE OR CANCEL
    private void saveSystem() {
        // Moving focus here makes the field being edited lose focus, so its listener commits the
        // value into deviceSettings before the result is built.
        dummyText.requestFocus();

        try {
            // Both receivers are unregistered before finishing. onDestroy tries again and ignores
            // the IllegalArgumentException a second unregister throws.
            if (connectStateReceiver != null)
                this.unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // The result code is the CHANGE_SETTINGS ordinal. The intent carries the extras, including
        // the online flag, while the setting edits stay on deviceSettings.
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    private void cancelSystem() {
        // Builds a DeviceSettings from the snapshot taken in onCreate. The new object is not kept
        // in a field here.
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null)
                this.unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }
    //endregion

    @Override
    public void onBackPressed() {
        // Back behaves like cancel: receivers are unregistered and the screen closes without a
        // result.
        cancelSystem();
    }

    @Override
    protected void onDestroy() {
        // Save and cancel may already have unregistered these receivers.
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
        super.onDestroy();
    }

    private void checkFeatureList(){
        // When either pressure sensor flag is set, this makes the level box, its three sources and
        // every level limit, button and delay widget clickable, on top of what loadControlByWlm
        // decided. Boxes that loadControlByWlm disabled stay disabled, and a disabled view does
        // not take clicks.
        if(deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()){

            level_checkbox.setClickable(true);

            //inputSource(level)
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);
            //controlL1
            BaseUtils.enableButton(this, level_limit_l1_1_button);
            BaseUtils.enableButton(this, level_limit_l1_2_button);
            level_limit_l1_1_value.setClickable(true);
            level_limit_l1_2_value.setClickable(true);

            //controlL2
            BaseUtils.enableButton(this, level_limit_l2_1_button);
            BaseUtils.enableButton(this, level_limit_l2_2_button);
            level_limit_l2_1_value.setClickable(true);
            level_limit_l2_2_value.setClickable(true);
            //controlL3
            BaseUtils.enableButton(this, level_limit_l3_1_button);
            BaseUtils.enableButton(this, level_limit_l3_2_button);
            level_limit_l3_1_value.setClickable(true);
            level_limit_l3_2_value.setClickable(true);

            //control delays
            level_control_delay_l1_value.setClickable(true);
            level_control_delay_l2_value.setClickable(true);
            level_control_delay_l3_value.setClickable(true);

        }
    }
    //Pressure control layout
        private void initiatePressureControlLayout_l1() {
            // Builds the first pressure block, for input 1, from pressure_switch_control_1 and
            // constant_pressure_1. All three blocks include the same child layouts, so their
            // children share R.ids. Each view found is given a fresh id from generateViewId, so
            // the shared listeners can tell the blocks apart with getId.
            View thisLayout = findViewById(R.id.pressure_switch_control_1);
            pressure_l1_on_off_hint_layout = thisLayout.findViewById(R.id.pressure_on_off_hint_layout);
            pressure_l1_on_off_hint_layout.setId(generateViewId());
            pressure_limit_l1_1_layout = thisLayout.findViewById(R.id.pressure_limit1_layout);
            pressure_limit_l1_1_layout.setId(generateViewId());
            pressure_limit_l1_2_layout = thisLayout.findViewById(R.id.pressure_limit2_layout);
            pressure_limit_l1_2_layout.setId(generateViewId());
            pressure_limit_l1_1_button = thisLayout.findViewById(R.id.pressure_limit1_button);
            pressure_limit_l1_1_button.setId(generateViewId());
            BaseUtils.enableButton(this, pressure_limit_l1_1_button);
            pressure_limit_l1_2_button = thisLayout.findViewById(R.id.pressure_limit2_button);
            pressure_limit_l1_2_button.setId(generateViewId());
            BaseUtils.enableButton(this, pressure_limit_l1_2_button);
            pressure_limit_l1_1_value = thisLayout.findViewById(R.id.pressure_limit1_value);
            pressure_limit_l1_1_value.setId(generateViewId());
            pressure_limit_l1_2_value = thisLayout.findViewById(R.id.pressure_limit2_value);
            pressure_limit_l1_2_value.setId(generateViewId());
            pressure_limit_l1_1_unit = thisLayout.findViewById(R.id.pressure_limit1_unit);
            pressure_limit_l1_1_unit.setId(generateViewId());
            pressure_limit_l1_2_unit = thisLayout.findViewById(R.id.pressure_limit2_unit);
            pressure_limit_l1_2_unit.setId(generateViewId());

            // A negative stored limit shows defaults: maxPressureInput for limit 1 and 1.5 for
            // limit 2. Only the text is set, and nothing is stored until the field is committed.
            if (deviceSettings.getPressureInputControl1Value1() < 0) {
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
            // The labels follow the stored direction flag, set meaning above then below. The order
            // repair below changes the stored limit 2 at load time, before the user edits
            // anything.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    // In the "above" mode limit 1 must not be below limit 2. When it is, limit 2
                    // becomes limit 1 minus the larger of 0.5 and 20% of limit 1, clamped to
                    // 0..maxPressureInput and stored as it is. Example: 4.0 gives 3.2, 1.0 gives
                    // 0.5, and 0.3 clamps to 0.0. A negative limit 1 also yields 0.0.
                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                            - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0.0), maxPressureInput));
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            } else {
                pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                            + Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0.0), maxPressureInput));
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            }

            // Both buttons share pressureLimitClickListener, which tells the blocks apart by the
            // fresh ids given above.
            pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
            pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

            pressure_control_delay_l1_layout = thisLayout.findViewById(R.id.pressure_control_delay);
            pressure_control_delay_l1_layout.setId(generateViewId());

            pressure_control_delay_l1_value = thisLayout.findViewById(R.id.pressure_control_delay_value);
            pressure_control_delay_l1_value.setId(generateViewId());

            // The shown delay is clamped to 0..255 without changing the stored delay. On focus
            // loss an empty field becomes 0 and anything above 255 becomes 255 before storage. All
            // six delay fields, three pressure and three level, write one stored delay.
            if(deviceSettings.getPressureControl1Delay() < 0) pressure_control_delay_l1_value.setText("0");
            else if(deviceSettings.getPressureControl1Delay() > 255) pressure_control_delay_l1_value.setText("255");
            else pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
            pressure_control_delay_l1_value.invalidate();
            pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        if(pressure_control_delay_l1_value.getText().length() <= 0) {
                            pressure_control_delay_l1_value.setText("0");
                        }
                        if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255){
                            pressure_control_delay_l1_value.setText("255");
                        }
                        deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
                    }
                }
            });
            // Constant pressure rows of the first block. They share the set point, stop value and
            // PID listeners with every other block.
            thisLayout = findViewById(R.id.constant_pressure_1);
            constant_pressure_l1_hint_layout = thisLayout.findViewById(R.id.constant_pressure_hint_layout);
            constant_pressure_l1_hint_layout.setId(generateViewId());
            constant_stop_pressure_l1_hint_layout = thisLayout.findViewById(R.id.constant_stop_pressure_hint_layout);
            constant_stop_pressure_l1_hint_layout.setId(generateViewId());
            constant_pressure_control_l1_layout = thisLayout.findViewById(R.id.constant_pressure_control_view);
            constant_pressure_control_l1_layout.setId(generateViewId());
            pressure_stop_value_l1_layout = thisLayout.findViewById(R.id.stop_value_layout);
            pressure_stop_value_l1_layout.setId(generateViewId());
            pressure_set_point_l1_value = thisLayout.findViewById(R.id.set_point_value);
            pressure_set_point_l1_value.setId(generateViewId());
            pressure_set_point_l1_unit = thisLayout.findViewById(R.id.set_point_unit);
            pressure_set_point_l1_unit.setId(generateViewId());
            pressure_stop_l1_value = thisLayout.findViewById(R.id.stop_value);
            pressure_stop_l1_value.setId(generateViewId());
            pressure_stop_l1_value_unit = thisLayout.findViewById(R.id.stop_value_unit);
            pressure_stop_l1_value_unit.setId(generateViewId());
            pressure_Ki_value_l1 = thisLayout.findViewById(R.id.Ki_value);
            pressure_Ki_value_l1.setId(generateViewId());
            pressure_Kp_label_l1 = thisLayout.findViewById(R.id.kp_label);
            pressure_Kp_label_l1.setId(generateViewId());
            pressure_Kp_value_l1 = thisLayout.findViewById(R.id.Kp_value);
            pressure_Kp_value_l1.setId(generateViewId());
            pressure_advanced_arrow_l1 = thisLayout.findViewById(R.id.advanced_pid_arrow);
            pressure_advanced_arrow_l1.setId(generateViewId());
            // A negative stored set point or stop value shows 0.0, not stored until committed.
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

            // The Kp field stays hidden while Kp has its default value
            if (deviceSettings.getPidKpValue() == 1.0F) {
                pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_more));
                pressure_Kp_label_l1.setVisibility(View.GONE);
                pressure_Kp_value_l1.setVisibility(View.GONE);
            } else {
                pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_less));
                pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                pressure_Kp_value_l1.setVisibility(View.VISIBLE);
            }
            // The arrow toggles the Kp row using isShown, so the row counts as hidden whenever the
            // block itself is hidden.
            pressure_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pressure_Kp_value_l1.isShown()) {
                        pressure_Kp_label_l1.setVisibility(View.GONE);
                        pressure_Kp_value_l1.setVisibility(View.GONE);
                        pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_more));
                    } else {
                        pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                        pressure_Kp_value_l1.setVisibility(View.VISIBLE);
                        pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_less));
                    }

                }
            });

        }

    // Sets up the pressure switch and constant pressure views of the second control,
    // giving each widget a fresh id, filling in stored values and wiring up listeners.
    private void initiatePressureControlLayout_l2() {
        View pressure_control_view = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_hint_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l2_on_off_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_button = (Button) pressure_control_view.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(PumpFeaturesPS2.generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) pressure_control_view.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(PumpFeaturesPS2.generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) pressure_control_view.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_value = (EditText) pressure_control_view.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_unit = (TextView) pressure_control_view.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_unit = (TextView) pressure_control_view.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(PumpFeaturesPS2.generateViewId());

        // Same defaults for a negative stored pair as in the first block: maxPressureInput and
        // 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Same order repair on the same stored pair. The first block has already run it in the
        // same mode, so by now the pair is normally in order and this branch changes nothing.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, 0.2*deviceSettings.getPressureInputControl1Value1()), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, 0.2*deviceSettings.getPressureInputControl1Value1()), 0.0), maxPressureInput));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_control_delay_l2_value = (EditText) pressure_control_view.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(PumpFeaturesPS2.generateViewId());
        // Same 0..255 display clamp as the other delay fields, without changing the stored delay.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // focus has been removed
                    //empty input counts as 0, values above 255 are capped
                    if (pressure_control_delay_l2_value.getText().length() <= 0) {
                        pressure_control_delay_l2_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255) {
                        pressure_control_delay_l2_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
                }
            }
        });

        // Constant pressure rows of the second block, which loadControlByPressure shows for a
        // constant source on input 2.
        View constant_pressure_control_view = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(PumpFeaturesPS2.generateViewId());

        pressure_set_point_l2_value = (EditText) constant_pressure_control_view.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_control_view.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_control_view.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_control_view.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_control_view.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_control_view.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_control_view.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_control_view.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(PumpFeaturesPS2.generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            pressure_set_point_l2_value.setText("0.0");
        }
        else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            pressure_stop_l2_value.setText("0.0");
        }
        else {
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp and Ki show the shared stored gains. The Kp row starts collapsed only when the gain
        // equals exactly 1.
        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1f) {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }
        pressure_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pressure_Kp_value_l2.isShown()) {
                    pressure_Kp_label_l2.setVisibility(View.GONE);
                    pressure_Kp_value_l2.setVisibility(View.GONE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    /**
     * Third pressure block, for the combined source, built the same way: fresh ids, defaults for
     * negative values, the order repair on the shared pair and the shared listeners.
     */
    private void initiatePressureControlLayout_l3() {
        View pressureSwitchView = this.findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_hint_layout = pressureSwitchView.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l3_1_layout = pressureSwitchView.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressureSwitchView.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = pressureSwitchView.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this,pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressureSwitchView.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this,pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = pressureSwitchView.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressureSwitchView.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressureSwitchView.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressureSwitchView.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput,Output.ValueType.PRESSURE_PRECISE,true, false));
        } else {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5,Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));

        // The order repair runs a third time on the shared pair. In the same mode it normally
        // finds nothing left to change.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,deviceSettings.getPressureInputControl1Value1() * 0.2),0.0),maxPressureInput));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() ,Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5,deviceSettings.getPressureInputControl1Value1() * 0.2),0.0),maxPressureInput));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() ,Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);
        pressure_control_delay_l3_layout = pressureSwitchView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureSwitchView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        if(deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l3_value.setText("0");
        } else if(deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l3_value.setText("255");
        } else {
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();
        pressure_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    if(pressure_control_delay_l3_value.getText().length() <= 0) {
                        pressure_control_delay_l3_value.setText("0");
                    }
                    if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255) {
                        pressure_control_delay_l3_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
                }
            }
        });

        // Constant pressure rows of the combined block, shown when the constant source is one of
        // the combination ordinals.
        View constantPressureView = this.findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = constantPressureView.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());
        constant_stop_pressure_l3_hint_layout = constantPressureView.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());
        constant_pressure_control_l3_layout = constantPressureView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_stop_value_l3_layout = constantPressureView.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = constantPressureView.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = (TextView) constantPressureView.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_stop_l3_value = constantPressureView.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());
        pressure_stop_l3_value_unit = (TextView) constantPressureView.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());
        pressure_Ki_value_l3 = constantPressureView.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());
        pressure_Kp_label_l3 = constantPressureView.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = constantPressureView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        pressure_advanced_arrow_l3 = constantPressureView.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());
        if(deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l3_value.setText("0.0");
        } else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false, true));
        if(deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l3_value.setText("0.0");
        } else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false, true));

        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l3.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);
        if(deviceSettings.getPidKpValue() == (float) 1) {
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
            public void onClick(View view) {
                if(pressure_Kp_value_l3.isShown()) {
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

    private void initiateLevelControlLayout_l1() {
        // First level block, for input 1. A negative stored limit shows maxLevelInput or 1.5, as
        // text only.
        View levelSwitchView = this.findViewById(R.id.level_switch_control_1);
        level_l1_on_off_hint_layout = levelSwitchView.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());
        level_limit_l1_1_layout = levelSwitchView.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = levelSwitchView.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = levelSwitchView.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this,level_limit_l1_1_button);
        level_limit_l1_2_button = levelSwitchView.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this,level_limit_l1_2_button);
        level_limit_l1_1_value = levelSwitchView.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = levelSwitchView.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = levelSwitchView.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = levelSwitchView.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput,Output.ValueType.WATER_LEVEL,true, false));
        } else {
            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5,Output.ValueType.WATER_LEVEL,true,false));
        } else {
            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL,true,false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0,Output.ValueType.WATER_LEVEL,false,true));
        if(deviceSettings.isPressureSwitchControl1Flag()){
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            // The repair reads the limit 1 text just set, so a negative stored limit 1 is compared
            // as a number but repaired from the maxLevelInput default it displays. Example without
            // that case: stored 3.0 and 4.0 with the flag set gives 3.0 - max(0.5, 0.6) = 2.4 in
            // the second field.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())),0.0),maxLevelInput), Output.ValueType.WATER_LEVEL,true) ,Output.ValueType.WATER_LEVEL,true,false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())),0.0),maxLevelInput), Output.ValueType.WATER_LEVEL,true),Output.ValueType.WATER_LEVEL,true,false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);
        level_control_delay_l1_layout = levelSwitchView.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = levelSwitchView.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        // Same 0..255 display clamp and focus-loss rules as the pressure delay fields, writing the
        // same stored delay.
        if(deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText("0");
        } else if(deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();
        level_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!b) {
                    if(level_control_delay_l1_value.getText().length() <= 0) {
                        level_control_delay_l1_value.setText("0");
                    }
                    if(Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255) {
                        level_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
                }
            }
        });
    }

    /* 设置 level-2 switch */
    private void initiateLevelControlLayout_l2()
    {
        // Second level block, for input 2, built like the first: fresh ids, text defaults for
        // negative stored values, and the order repair based on the limit 1 text.
        View view = findViewById(R.id.level_switch_control_2);

        level_l2_on_off_hint_layout = view.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());

        level_limit_l2_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = view.findViewById(R.id.level_limit2_layout) ;
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        if(deviceSettings.getPressureInputControl1Value1() < 0)
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0)
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        // The labels and the repair follow the flag shared with the pressure blocks.
        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is below limit 2: move limit 2 under limit 1, kept within 0 and maxLevelInput */
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else
        {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is above limit 2: move limit 2 over limit 1, kept within 0 and maxLevelInput */
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // The delay field writes the one stored delay shared by all six blocks.
        if(deviceSettings.getPressureControl1Delay() < 0)
            level_control_delay_l2_value.setText("0");
        else if(deviceSettings.getPressureControl1Delay() > 255)
            level_control_delay_l2_value.setText("255");
        else
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        level_control_delay_l2_value.invalidate();
        level_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(level_control_delay_l2_value.getText().length() <= 0)
                        level_control_delay_l2_value.setText("0");
                    if(Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255)
                        level_control_delay_l2_value.setText("255");

                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
                }
            }
        });
    }

    /* 设置 level-3 switch */
    private void initiateLevelControlLayout_l3()
    {
        // Combined-source level block, built like the other two. loadControlByWlm shows it for
        // stored sources 3 to 5.
        View view = findViewById(R.id.level_switch_control_3);

        level_l3_on_off_hint_layout = view.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());

        level_limit_l3_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = view.findViewById(R.id.level_limit2_layout) ;
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        if(deviceSettings.getPressureInputControl1Value1() < 0)
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0)
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        // A third pass of the order repair on the shared pair, again from the text of this block's
        // limit 1 field.
        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is below limit 2: move limit 2 under limit 1, kept within 0 and maxLevelInput */
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else
        {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is above limit 2: move limit 2 over limit 1, kept within 0 and maxLevelInput */
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if(deviceSettings.getPressureControl1Delay() < 0)
            level_control_delay_l3_value.setText("0");
        else if(deviceSettings.getPressureControl1Delay() > 255)
            level_control_delay_l3_value.setText("255");
        else
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    if(level_control_delay_l3_value.getText().length() <= 0)
                        level_control_delay_l3_value.setText("0");
                    if(Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255)
                        level_control_delay_l3_value.setText("255");

                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
                }
            }
        });
    }

    private void initiateWaterMeterLayout() {
        // Builds the daily amount row and the two constant flow blocks. The flow blocks include
        // the same child layout as the constant pressure blocks, so their children get fresh ids
        // the same way.
        help_daily_amount_control = (ImageView) findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = (CheckBox) findViewById(R.id.water_amount_checkbox);
        View controllerView = findViewById(R.id.water_amount_layout);
        amount_layout = (LinearLayout) controllerView.findViewById(R.id.amount_control_layout);
        amount_layout.setId(generateViewId());
        set_amount_value = (EditText)controllerView.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        // The amount listener commits on any focus change, so the water amount box moving focus
        // here also stores the current text.
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
        set_amount_unit = (TextView) controllerView.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));
        rttimer_on_value = (Button)findViewById( R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener( rtRunClickListener );
        BaseUtils.enableButton(this, rttimer_on_value );
        // The reset time is stored as minutes after midnight: 450 shows hour 7 and minute 30.
        // Hours go through integer division and minutes through the remainder.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" +
                Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
        // Hours 0 through 11 get the extra suffix. Later hours do not.
        if (deviceSettings.getAmountResetTime() / 60 < 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " +
                    getString(R.string.ps_special_charac_4));
        }

//      flow controlled specific layout
        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);
        // Constant flow block. It has no stop value, so its stop row and stop field are hidden and
        // get no listener.
        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);
        controllerView = findViewById(R.id.constant_flow);
        constant_flow_layout_l1 = (LinearLayout) controllerView.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l1.setId(generateViewId());
        flow_stop_value_l1_layout = (LinearLayout) controllerView.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        flow_stop_value_l1_layout.setVisibility(View.GONE);
        flow_set_point_l1_value = (EditText) controllerView.findViewById( R.id.set_point_value );
        flow_set_point_l1_value.setId(generateViewId());
        flow_set_point_l1_unit = (TextView) controllerView.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());
        flow_stop_l1_value = (EditText) controllerView.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);
        flow_stop_l1_value_unit = (TextView) controllerView.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);
        flow_Ki_value_l1 = (EditText)controllerView.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());
         flow_Kp_label_l1 = (TextView) controllerView.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());
        flow_Kp_value_l1 = (EditText)controllerView.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());
         flow_advanced_arrow_l1 = (ImageView)controllerView.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // Flow set point fields share setPointValueOnFocusChangeListener and the stored set point
        // with the pressure blocks. A negative stored value shows 0.0.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            flow_set_point_l1_value.setText ( "0.0");
        } else {
            flow_set_point_l1_value.setText ( output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }
        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // The Kp row starts collapsed when the shared gain is exactly 1.0, as in the pressure
        // blocks.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( flow_Kp_value_l1.isShown() ) {
                    flow_Kp_label_l1.setVisibility( View.GONE );
                    flow_Kp_value_l1.setVisibility(View.GONE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l1.setVisibility( View.VISIBLE );
                    flow_Kp_value_l1.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });

//      flow and stop flow combination specific layout
        help_constant_stop_flow_control = (ImageView) findViewById(R.id.help_constant_stop_flow_control);
        // Constant stop flow block. Unlike the constant flow block it keeps its stop value row and
        // field, which feed the stop value listener.
        constant_stop_flow_checkbox = (CheckBox) findViewById(R.id.constant_stop_flow_checkbox);
        controllerView = findViewById(R.id.constant_stop_flow);
        constant_flow_layout_l2 = (LinearLayout) controllerView.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());
        flow_stop_value_l2_layout = (LinearLayout) controllerView.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());
        flow_set_point_l2_value = (EditText) controllerView.findViewById( R.id.set_point_value );
        flow_set_point_l2_value.setId(generateViewId());
        flow_set_point_l2_unit = (TextView) controllerView.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());
        flow_stop_l2_value = (EditText)controllerView.findViewById( R.id.stop_value );
        flow_stop_l2_value.setId(generateViewId());
        flow_stop_l2_value_unit = (TextView) controllerView.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());
        flow_Ki_value_l2 = (EditText)controllerView.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());
        flow_Kp_label_l2 = (TextView) controllerView.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());
        flow_Kp_value_l2 = (EditText)controllerView.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());
        flow_advanced_arrow_l2 = (ImageView)controllerView.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0) {
            flow_set_point_l2_value.setText ( "0.0");
        } else {
            flow_set_point_l2_value.setText ( output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }
        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // A negative stored stop value shows 0.0. Committing it goes through the rule that keeps
        // the stop value below the set point.
        if (deviceSettings.getConstantMinStopValue() < 0) {
            flow_stop_l2_value.setText ( "0.0" );
        } else {
            flow_stop_l2_value.setText ( output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_stop_l2_value.invalidate();
        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        flow_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1.0f) {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( flow_Kp_value_l2.isShown() ) {
                    flow_Kp_label_l2.setVisibility( View.GONE );
                    flow_Kp_value_l2.setVisibility(View.GONE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l2.setVisibility( View.VISIBLE );
                    flow_Kp_value_l2.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    @Override
    protected Dialog onCreateDialog( int id )
    {
        // Called through showDialog(0). The picker starts at the stored reset time, clamped to a
        // valid clock time. Example: 1500 minutes gives hour 25, clamped to 23, and minute 0; -5
        // gives hour 0 and minute -5, clamped to 0.
        final TimerTimePicker dialog = new TimerTimePicker( this, rtRunTimeSetListener,
                Math.max (Math.min (deviceSettings.getAmountResetTime()/60, 23), 0 ),
                Math.max (Math.min (deviceSettings.getAmountResetTime()%60,59), 0 ), true) {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Drop focus so a value being typed into the picker is committed first
                if (dialogInterface instanceof TimePickerDialog) {
                    ((TimePickerDialog)dialogInterface).getWindow().getDecorView().clearFocus();
                }
                super.onClick(dialogInterface, which);
            }
        };
        // The title is set once, when the managed dialog is created.
        dialog.setTitle(getString(R.string.feature_daily_amount_reset));
        return dialog;
    }

    /**
     * TimePickerDialog subclass with an empty onTimeChanged body, so scrolling the picker does
     * nothing here. The anonymous subclass in onCreateDialog adds the focus clearing on button
     * clicks.
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super( context, callBack , hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        }

    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Hands out ids from the shared counter. Each call returns the current value and moves the
        // counter one step, wrapping back to 1 after 0x00FFFFFF.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // compareAndSet makes the read and the increment one atomic step. If another thread
            // changed the counter in between, the loop retries with the new value. Example: at
            // 0x00FFFFFF the call returns 0x00FFFFFF and leaves the counter at 1.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Turns combinationSourceType into a label on a new line in parentheses. 3, 4 and 5 select the
     * first, second and third combination label, the same strings the dialogs list. Any other
     * value gives an empty string, so the checkbox shows only its base text.
     */
    private String getCombinationText() {
        String hint = "";

        switch (combinationSourceType) {
            case 3:
                hint = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                hint = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                hint = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                break;
        }

        return hint;
    }

    /**
     * Packs the four output flags by shifting left and adding one flag per step. Example: tank
     * full and sun switch on, the others off: 1 << 1 | 0 = 2, then 2 << 1 | 1 = 5, then 5 << 1 | 0
     * = 10. That is 8 plus 2, the masks loadBinaryOutputSettings tests.
     */
    private byte checkBinaryOutputSettings () {
        byte binaryOutputSettings;
        binaryOutputSettings = (byte)((binaryOutputTankFull ? 1:0) << 1 | (binaryOutputSourceLow ? 1:0));
        binaryOutputSettings = (byte)((binaryOutputSettings << 1) |  (binaryOutputSunSwitch ? 1:0));
        binaryOutputSettings = (byte)((binaryOutputSettings << 1) | (binaryOutputPumpSpeed ? 1:0));

        return binaryOutputSettings;
    }

    /**
     * Shows the irradiation value after a leading space. actualDataReceiver calls it for each
     * broadcast.
     */
    private void setIrradiationValue(int ActIrradiationValue) {
        ActIrr1Text.setText(" " + String.valueOf(ActIrradiationValue));
    }
}
