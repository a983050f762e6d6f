/*
 * Lets the user edit a pump's features: pressure and level control on two sensor inputs or their
 * combination, water meter amount and constant flow, PSU run modes and binary outputs. onCreate
 * copies the intent extras and the DeviceSettings bundle, builds the repeated included layouts
 * with fresh child ids, then loadControls puts the stored settings into the widgets and attaches
 * most checkbox listeners. Text fields are validated and written into deviceSettings when they
 * lose focus, while checkboxes write at once. Save returns the extras with a CHANGE_SETTINGS
 * result, cancel and back finish without one, and going offline disables save and reloads the
 * copies.
 */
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
import static com.torvifen.base.utils.Output.ValueType.FLOW_RATE_PRECISE;
import static com.torvifen.base.utils.Output.ValueType.PRESSURE_PRECISE;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import java.util.List;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {
	private static final String TAG = NewPumpFeaturesPSK2A.class.getSimpleName();

	/**
	 * Section keys for showHelp. Each public help click handler passes one of these, and showHelp
	 * switches on it to choose the block of titles and messages, so the values only need to be
	 * distinct and to match the cases there.
	 */
	private static final int HELP_PRESSURE_ID = 0;
	private static final int HELP_LEVEL_CONTROL_ID = 1;
	private static final int HELP_WATER_METER_ID = 2;
	private static final int HELP_PSU_ID = 3;
	private static final int HELP_BINARY_OUTPUT = 4;

	/**
	 * Help state per section, read by showHelp when the master help icon of that section is
	 * tapped. The load methods set 1 only when no usable sensor or meter exists, which selects the
	 * not-available hint, and set 0 when the feature is active. The PSU and binary output sections
	 * always pass 0.
	 */
	private int pressureMsg = 0;
	private int levelMsg = 0;
	private int waterMeterMsg = 0;

	/**
	 * Intent extras of this launch. setOnlineStatus keeps the ONLINE_STATUS entry current, the
	 * time-set listeners read that entry to decide whether a picked time is kept, and saveSystem
	 * returns the whole bundle to the caller.
	 */
	private Bundle extras;
	/**
	 * Snapshot of the extras taken in onCreate before any edit. connectStateReceiver builds a
	 * fresh Bundle from it when the device goes offline, so the snapshot itself is never written
	 * by later edits.
	 */
	Bundle originalExtras = new Bundle();
	/**
	 * Snapshot of the DeviceSettings bundle taken in onCreate. The offline reset rebuilds
	 * deviceSettings from a new copy of it, and cancelSystem passes it to the DeviceSettings
	 * constructor.
	 */
	Bundle originalDeviceSettings  = new Bundle();

	/**
	 * Ids for showDialog; onCreateDialog switches on them to build the matching time picker, so
	 * each id must stay distinct.
	 */
	private static final int PSU_RUN_TIME_DIALOG=1;
	private static final int PSU_PAUSE_TIME_DIALOG=2;
	private static final int AMOUNT_RESET_TIME_DIALOG=3;

	/**
	 * Pump profile looked up by pump number in onCreate; it is null when no profile matches. Every
	 * reader checks for null and falls back to fixed defaults instead, such as 50 or 60 for the
	 * speed and 10 for the maximum lift.
	 */
	private PumpDatabase pumpDatabase;

	/**
	 * Formats stored values for display and converts typed text back, using the unit system chosen
	 * by the SETTINGS_USE_US_UNITS preference. Every numeric field in this screen goes through it
	 * both when it is filled and when it is validated.
	 */
	private Output output;

	/**
	 * Shared settings object that every listener edits in place. connectStateReceiver can replace
	 * the field with a new instance built from the snapshot, so code reads the field each time
	 * instead of keeping its own reference.
	 */
	private DeviceSettings deviceSettings;          //Device Settings 设备设置

	/**
	 * Labels of the sensor-combination dialog, filled in onCreate. Both the pressure and the level
	 * dialog turn item 0 into INPUT_1_MINUS_2, item 1 into INPUT_2_MINUS_1 and item 2 into
	 * INPUT_1_PLUS_2, and getCombinationText shows these same three labels for types 3, 4 and 5.
	 */
	private String[] combinationSource = null;      //Combination source 组合源

	/**
	 * Ordinal of Global.source used for the combined-sensor group, shared by the pressure and
	 * level sections. It starts at 3, is replaced by a dialog choice or by the stored source when
	 * a combined source is loaded, and is compared with the stored sources when a combined group
	 * is deselected or reset.
	 */
	private int combinationSourceType = 3;          //Combination source type 组合源类型

	/**
	 * Upper bounds for pressure and level entries, compared with the converted value of a field.
	 * Limit fields are also held at 0.1 or above, and second limits derived from a first limit are
	 * kept between 0 and these bounds.
	 */
	private double maxPressureInput = 655.35; //converted pressure input values
	private double maxLevelInput = 6553.5;

	/**
	 * Counter behind generateViewId. Being static, it keeps increasing across every instance of
	 * this activity in the process, so ids given to one screen never repeat on the next until the
	 * counter wraps.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	/**
	 * Mirrors of the four binary output checkboxes. loadBinaryOutputSettings sets them from the
	 * stored bits, each checkbox listener updates its own flag, and checkBinaryOutputSettings
	 * packs all four into one byte that is stored after every change.
	 */
	private boolean binaryOutputTankFull = false;
	private boolean binaryOutputSunSwitch = false;
	private boolean binaryOutputPumpSpeed = false;
	private boolean binaryOutputSourceLow = false;

	/**
	 * Found and given a listener only when the pump profile type is "C" or "CS"; for other pumps
	 * it stays null and nothing reads it.
	 */
	private EditText staticHeadEditText;
	private CheckBox pressure_checkbox, level_checkbox, water_meter_checkbox;
	private ImageView help_pressure_input_source_1, help_pressure_input_source_2,help_pressure_input_source_combine;
	private ImageView help_level_input_source_1, help_level_input_source_2,help_level_input_source_combine;
	private ImageView help_constant_flow_control,help_daily_amount_control;

	private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
	private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;

	private LinearLayout pressure_input_source_layout, level_input_source_layout;
	private LinearLayout max_pressure_threshold_l1_value_layout, min_pressure_threshold_l1_value_layout, pressure_control_delay_l1_layout, max_restart_condition_l1_layout, min_restart_condition_l1_layout, max_overshoot_tolerance_l1_layout,min_overshoot_tolerance_l1_layout,level_limit_l1_1_layout,level_limit_l1_2_layout;
	private LinearLayout max_pressure_threshold_l2_value_layout, min_pressure_threshold_l2_value_layout, pressure_control_delay_l2_layout, max_restart_condition_l2_layout, min_restart_condition_l2_layout, max_overshoot_tolerance_l2_layout,min_overshoot_tolerance_l2_layout,level_limit_l2_1_layout,level_limit_l2_2_layout;
	private LinearLayout max_pressure_threshold_l3_value_layout, min_pressure_threshold_l3_value_layout, pressure_control_delay_l3_layout, max_restart_condition_l3_layout, min_restart_condition_l3_layout, max_overshoot_tolerance_l3_layout,min_overshoot_tolerance_l3_layout,level_limit_l3_1_layout,level_limit_l3_2_layout;
	private LinearLayout max_overshoot_tolerance_l1_title,min_overshoot_tolerance_l1_title,max_overshoot_tolerance_l2_title,min_overshoot_tolerance_l2_title,max_overshoot_tolerance_l3_title,min_overshoot_tolerance_l3_title;
	private LinearLayout level_control_delay_l1_layout,level_control_delay_l2_layout,level_control_delay_l3_layout;
	private LinearLayout max_overshoot_tolerance_flow_layout,max_overshoot_tolerance_flow_title,min_overshoot_tolerance_flow_layout,min_overshoot_tolerance_flow_title;
	private LinearLayout max_restart_condition_flow_layout,min_restart_condition_flow_layout,max_restart_condition_flow_line,min_restart_condition_flow_line,max_restart_condition_l1_line,min_restart_condition_l1_line,max_restart_condition_l2_line,min_restart_condition_l2_line,max_restart_condition_l3_line,min_restart_condition_l3_line;
	private LinearLayout max_flow_threshold_value_layout, min_flow_threshold_value_layout, constant_flow_layout, amount_layout;
	private LinearLayout constant_pressure_control_l1_layout, constant_pressure_control_l2_layout, constant_pressure_control_l3_layout;
	private LinearLayout pressure_limit_l1_1_layout,pressure_limit_l1_2_layout,pressure_limit_l2_1_layout,pressure_limit_l2_2_layout,pressure_limit_l3_1_layout,pressure_limit_l3_2_layout;
	private EditText max_restart_condition_flow_value, min_restart_condition_flow_value;
	private EditText max_pressure_threshold_l1_value, min_pressure_threshold_l1_value, pressure_control_delay_l1_value, max_restart_condition_l1_value, min_restart_condition_l1_value, max_overshoot_tolerance_l1_value, min_overshoot_tolerance_l1_value;
	private EditText max_pressure_threshold_l2_value, min_pressure_threshold_l2_value, pressure_control_delay_l2_value, max_restart_condition_l2_value, min_restart_condition_l2_value, max_overshoot_tolerance_l2_value, min_overshoot_tolerance_l2_value;
	private EditText max_pressure_threshold_l3_value, min_pressure_threshold_l3_value, pressure_control_delay_l3_value, max_restart_condition_l3_value, min_restart_condition_l3_value, max_overshoot_tolerance_l3_value, min_overshoot_tolerance_l3_value;
	private EditText level_control_delay_l1_value,level_control_delay_l2_value,level_control_delay_l3_value;
	private EditText max_overshoot_tolerance_flow_value, min_overshoot_tolerance_flow_value;
	private EditText max_flow_threshold_value, min_flow_threshold_value, flow_set_point_value, flow_Kp_value, set_amount_value;
	private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value, pressure_Kp_value_l1, pressure_Kp_value_l2, pressure_Kp_value_l3;
	private EditText pressure_limit_l1_1_value,pressure_limit_l1_2_value,pressure_limit_l2_1_value,pressure_limit_l2_2_value,pressure_limit_l3_1_value,pressure_limit_l3_2_value;
	private TextView max_pressure_threshold_l1_unit, min_pressure_threshold_l1_unit, max_pressure_threshold_l2_unit, min_pressure_threshold_l2_unit, max_pressure_threshold_l3_unit, min_pressure_threshold_l3_unit;
	private TextView max_flow_threshold_unit, min_flow_threshold_unit, flow_set_point_unit, flow_Kp_label, set_amount_unit;
	private TextView pressure_set_point_l1_unit, pressure_set_point_l2_unit, pressure_set_point_l3_unit, pressure_Kp_label_l1, pressure_Kp_label_l2, pressure_Kp_label_l3;
	private TextView pressure_limit_l1_1_unit,pressure_limit_l1_2_unit,pressure_limit_l2_1_unit,pressure_limit_l2_2_unit,pressure_limit_l3_1_unit,pressure_limit_l3_2_unit;

	private Spinner max_restart_flow_spinner, min_restart_flow_spinner, max_restart_l1_spinner, min_restart_l1_spinner, max_restart_l2_spinner, min_restart_l2_spinner, max_restart_l3_spinner, min_restart_l3_spinner;

	private CheckBox max_flow_threshold_checkbox, min_flow_threshold_checkbox, constant_flow_checkbox, constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox, pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox;
	private CheckBox inversion_flow_checkbox, inversion_pressure_l1_checkbox, inversion_pressure_l2_checkbox, inversion_pressure_l3_checkbox;
	private CheckBox max_pressure_threshold_l1_checkbox, min_pressure_threshold_l1_checkbox, max_pressure_threshold_l2_checkbox, min_pressure_threshold_l2_checkbox, max_pressure_threshold_l3_checkbox, min_pressure_threshold_l3_checkbox;
	private CheckBox water_amount_checkbox;

	/**
	 * Irradiation limit label row and the live irradiation value. They are shown only while the
	 * sunswitch PSU mode is active, and actualDataReceiver refreshes the value on every live data
	 * broadcast.
	 */
	private LinearLayout IrrLimitLabelLine1;
	private TextView ActIrr1Text;
	/**
	 * Focus sink. Requesting focus here takes focus away from whichever input field holds it,
	 * which makes that field's focus-loss listener validate and store its value before a time
	 * picker opens or the screen is saved.
	 */
	private EditText dummyText;

	/**
	 * PSU section widgets. The label and value rows are hidden and shown per run mode by loadPsu
	 * and the mode listeners, and the speed, smartstart and weak grid options need at least one
	 * run mode.
	 */
	private LinearLayout role_feat_psu_view, psu_overview, psu_limit1_value_layout, psu_limit2_value_layout, psu_ssw_limit1_layout, psu_ssw_limit2_layout;
	private LinearLayout psu_smartstart_labelLine, psu_smartstart_valueline, psu_speed_label_line, psu_speed_value_line, psu_timer_labelline, psu_timer_valueline;
	private CheckBox psu_always_checkbox, psu_smartstart_checkbox, psu_speed_limit_checkbox, psu_sunswitch_checkbox, psu_timer_checkbox, psu_weak_grid_mode_checkbox;
	private EditText psu_smartstart_value, psu_speed_value, psu_ssw_limit1_value, psu_ssw_limit2_value;
	private ImageView psu_arrow;
	private Button psurttimer_on_value, psurttimer_off_value, rttimer_on_value;

	/**
	 * Binary output section: a collapsible overview with four checkboxes whose states are packed
	 * into a single stored byte.
	 */
	private LinearLayout binary_output_overview;
	private ImageView binary_output_arrow, binary_output_line;
	private CheckBox tank_full_activate_checkbox, sun_switch_activate_checkbox, pump_speed_activate_checkbox, source_low_activate_checkbox;

	/**
	 * Enabled only while the device is online; setOnlineStatus switches it on every connection
	 * broadcast.
	 */
	private Button saveButton;

	private LinearLayout level_limit_l1_1_layout_unused_guard;
	private EditText level_limit_l1_1_value,level_limit_l1_2_value,level_limit_l2_1_value,level_limit_l2_2_value,level_limit_l3_1_value,level_limit_l3_2_value;
	private TextView level_limit_l1_1_unit,level_limit_l1_2_unit,level_limit_l2_1_unit,level_limit_l2_2_unit,level_limit_l3_1_unit,level_limit_l3_2_unit;
	/**
	 * Direction buttons of every limit pair. Their text shows which limit is the upper and which
	 * the lower point, and a click on either button of a pair flips that pair's switch flag.
	 */
	private Button pressure_limit_l1_1_button,pressure_limit_l2_1_button,pressure_limit_l3_1_button,pressure_limit_l1_2_button,pressure_limit_l2_2_button,pressure_limit_l3_2_button, level_limit_l1_1_button,level_limit_l2_1_button,level_limit_l3_1_button,level_limit_l1_2_button,level_limit_l2_2_button,level_limit_l3_2_button;

	/**
	 * Handles the three pressure source checkboxes. A single input and the combined input exclude
	 * each other, checking the combined input asks how both sensors are combined, and unchecking
	 * any source resets its whole group.
	 */
	CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// react only to user clicks, not to programmatic changes
			if (!buttonView.isPressed()) {
				return;
			}
			// Ids of the three sources are fixed layout ids, unlike the group widgets whose ids
			// are replaced by generateViewId, so they can be compared with R.id values here.
			int id = buttonView.getId();
			if (id == R.id.pressure_input_source_1) {
				// a single sensor excludes the sensor combination
				if (pressure_input_source_combine.isChecked()) {
					resetPressureControl(R.id.pressure_input_source_combine);
				}
				// This visibility step runs for checks and unchecks alike. On an uncheck
				// resetPressureControl below hides these boxes again, so the net effect of an
				// uncheck is a full reset of the group.
				pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
				constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
			} else if (id == R.id.pressure_input_source_2) {
				if (pressure_input_source_combine.isChecked()) {
					resetPressureControl(R.id.pressure_input_source_combine);
				}
				pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
				constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
			} else if (id == R.id.pressure_input_source_combine) {
				// the sensor combination excludes the single sensors
				if (pressure_input_source_1.isChecked()) {
					resetPressureControl(R.id.pressure_input_source_1);
				}
				if (pressure_input_source_2.isChecked()) {
					resetPressureControl(R.id.pressure_input_source_2);
				}
				pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
				constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
			}

			// Only the combined source opens a dialog. Checking a single input changes no stored
			// setting; the settings change once its on/off or constant box is checked.
			if (isChecked) {
				if (id == R.id.pressure_input_source_combine) {
					// let the user pick how both sensors are combined
					AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
					builder.setTitle(getString(R.string.feature_help_hint24));
					builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
						@Override
						@SuppressLint("SetTextI18n")
						public void onClick(DialogInterface dialog, int which) {
							// Any index other than 1 and 2 also becomes INPUT_1_MINUS_2. Only
							// combinationSourceType changes here; the stored control source
							// follows when the combined on/off or constant box is checked, which
							// reads this field.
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
							// The label gets the combination name appended on a new line, from
							// getCombinationText.
							pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
						}
					});
					// Not cancelable, so the user must pick one entry and combinationSourceType is
					// always set once the dialog closes.
					builder.setCancelable(false);
					builder.show();
				}
			} else {
				// Unchecking a source clears its group, including its stored source and any
				// constant pressure setting on that source.
				resetPressureControl(id);
			}
		}
	};

	/**
	 * Shared by the on/off and constant checkboxes of all three pressure groups; the view id tells
	 * the select and deselect methods which one changed. There is no isPressed guard, so
	 * setChecked calls from the load and reset methods run it too.
	 */
	CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				selectPressureControlFunctions(buttonView.getId());
			} else {
				deselectPressureControlFunctions(buttonView.getId());
			}
		}
	};

	/**Pressure limit listener: clamps the entered limit and keeps the second limit on the right side of the first.**/
	View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			// Runs only when a first-limit field loses focus. Pairs 1 and 3 both edit the Control1
			// values and flag, pair 2 the Control2 ones, so the combined group and input 1 share
			// one stored pair of limits.
			if (!hasFocus) {
				int id = view.getId();
				try {
					if (id == pressure_limit_l1_1_value.getId()) {
						// An empty field is refilled with the stored value before parsing, so
						// clearing the field and leaving it keeps the old limit.
						if (pressure_limit_l1_1_value.getText().length() <= 0)
							pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
						// Each bound check parses the current text again, so the upper check sees
						// a value already raised to 0.1. For example 0.05 becomes 0.1, and a value
						// above maxPressureInput is replaced by maxPressureInput.
						if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
							pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
						if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
							pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

						// Stored before the ordering check, so the second limit is derived from
						// the value that was just accepted.
						deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						// Both unit labels of the pair are refreshed from the same outputString
						// call used when the layout was built.
						pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

						// Flag set: the second limit must not be above the first, so it is placed
						// a gap of max(0.5, 20% of the first) below it, floored at 0. Example:
						// first 3.0 and second 4.0 give 3.0 - 0.6 = 2.4, and first 0.3 gives 0.
						if (deviceSettings.isPressureSwitchControl1Flag()) {
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							// Flag clear: the second limit must not be below the first, so it is
							// placed the same gap above it and capped at maxPressureInput.
							// Example: first 1.0 and second 0.8 give 1.0 + 0.5 = 1.5.
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					} else if (id == pressure_limit_l2_1_value.getId()) {
						// Pair 2 repeats the same steps on the Control2 values, using the Control2
						// flag for the ordering rule.
						if (pressure_limit_l2_1_value.getText().length() <= 0)
							pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
						if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
							pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
						if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
							pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

						deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

						if (deviceSettings.isPressureSwitchControl2Flag()) {
							if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					} else if (id == pressure_limit_l3_1_value.getId()) {
						// Pair 3 belongs to the combined source but reads and writes the Control1
						// values and flag, exactly like pair 1, so an edit here also changes what
						// pair 1 would show after a reload.
						if (pressure_limit_l3_1_value.getText().length() <= 0)
							pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
						if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
							pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
						if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
							pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

						deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

						if (deviceSettings.isPressureSwitchControl1Flag()) {
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));
								pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					}
				} catch (Exception e) {
					// Any parse or conversion failure puts the stored first limit back into the
					// edited field. Values that were already stored before the failure stay
					// stored.
					if (id == pressure_limit_l1_1_value.getId())
						pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
					else if (id == pressure_limit_l2_1_value.getId())
						pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
					else if (id == pressure_limit_l3_1_value.getId())
						pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Master pressure checkbox. Checking only reveals the source choices. Unchecking clears every
	 * pressure-owned control source and constant pressure setting, then unchecks and resets all
	 * three groups.
	 */
	CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if (isChecked) {
				pressure_input_source_layout.setVisibility(View.VISIBLE);
			} else {
				pressure_input_source_layout.setVisibility(View.GONE);
				// Sensor 1 is cleared only while it is a pressure sensor and not a level sensor,
				// and only when its source is input 1 or a combination; other stored sources fall
				// through the switch unchanged.
				if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
					switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
						case INPUT_1:
						case INPUT_1_MINUS_2:
						case INPUT_2_MINUS_1:
						case INPUT_1_PLUS_2:
							deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							deviceSettings.setPressureInputControl1Flag(false);
							break;
					}
					// Constant pressure is cleared whichever input it used, because every pressure
					// input is being turned off.
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					}
				}
				// Sensor 2 has no stored source of its own; turning off its control flag is
				// enough, again only when it is not a level sensor.
				if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
					deviceSettings.setPressureInputControl2Flag(false);
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					}
				}

				// These source unchecks do not run the source listener's logic, which ignores
				// changes not made by a press. The on/off and constant unchecks below do run
				// deselectPressureControlFunctions through their shared listener.
				pressure_input_source_1.setChecked(false);
				pressure_input_source_2.setChecked(false);
				pressure_input_source_combine.setChecked(false);

				pressure_l1_on_off_checkbox.setChecked(false);
				constant_pressure_l1_checkbox.setChecked(false);

				pressure_l2_on_off_checkbox.setChecked(false);
				constant_pressure_l2_checkbox.setChecked(false);

				pressure_l3_on_off_checkbox.setChecked(false);
				constant_pressure_l3_checkbox.setChecked(false);

				// The resets afterwards hide every group's rows and clear any setting the unchecks
				// above left behind.
				resetPressureControl(R.id.pressure_input_source_1);
				resetPressureControl(R.id.pressure_input_source_2);
				resetPressureControl(R.id.pressure_input_source_combine);
			}
		}
	};

	/**
	 * Auto correct values when the second pressure limit field of a pair loses focus:
	 * clamp the input and keep it on the correct side of the first limit.
	 */
	View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(final View v, boolean hasFocus) {
			// Same steps as the first-limit listener, but here the user's second limit is stored
			// first and replaced afterwards if it lies on the wrong side. Example with the flag
			// clear: first 5.0 and a typed 4.0 give 5.0 + max(0.5, 1.0) = 6.0.
			if (!hasFocus) {
				int viewId = v.getId();
				try {
					//pressure input control 1
					if (viewId == pressure_limit_l1_2_value.getId()) {
						//add value if empty
						if (pressure_limit_l1_2_value.getText().length() <= 0) {
							pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//edge cases
						if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
							pressure_limit_l1_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//set value
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						//update unit labels
						pressure_limit_l1_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l1_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						if (deviceSettings.isPressureSwitchControl1Flag()) {
							//keep value2 below value1
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							//keep value2 above value1
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								//settings for PSK2_A
								deviceSettings.setPressureInputControl1Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					} else if (viewId == pressure_limit_l2_2_value.getId()) {
						//add value if empty
						if (pressure_limit_l2_2_value.getText().length() <= 0) {
							pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//edge cases
						if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
							pressure_limit_l2_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//set value
						deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						//update unit labels
						pressure_limit_l2_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l2_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						if (deviceSettings.isPressureSwitchControl2Flag()) {
							//keep value2 below value1
							if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							//keep value2 above value1
							if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					} else if (viewId == pressure_limit_l3_2_value.getId()) {
						//add value if empty
						if (pressure_limit_l3_2_value.getText().length() <= 0) {
							//settings for PSK2_A
							pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//edge cases
						if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
							pressure_limit_l3_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						//set value
						//settings for PSK2_A
						deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						//update unit labels
						pressure_limit_l3_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						pressure_limit_l3_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
						if (deviceSettings.isPressureSwitchControl1Flag()) {
							//keep value2 below value1
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								//settings for PSK2_A
								deviceSettings.setPressureInputControl1Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						} else {
							//keep value2 above value1
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								//settings for PSK2_A
								deviceSettings.setPressureInputControl1Value2(
												Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput)
								);
								//make display
								pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
							}
						}
					}
				} catch (Exception e) {
					if (viewId == pressure_limit_l1_2_value.getId()) {
						//restore value2 on incomplete inputs
						pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
					} else if (viewId == pressure_limit_l2_2_value.getId()) {
						//restore value2 on incomplete inputs
						pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
					} else if (viewId == pressure_limit_l3_2_value.getId()) {
						//restore value2 on incomplete inputs
						pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
					}
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * This function watches for LIMIT L1/L3 or LIMIT L2 of PRESSURE FEATURE modifications
	 */
	private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Each button of a pair flips that pair's direction flag. The labels are set to the
			// state after the flip: with the flag set, limit 1 becomes below and limit 2 above and
			// the flag is cleared at the end; with it clear the reverse happens and the flag is
			// set.
			int id = v.getId();

			// Pairs 1 and 3 share the Control1 flag, so clicking a button of either pair flips the
			// flag both pairs use.
			if (deviceSettings.isPressureSwitchControl1Flag()) {
				if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
					pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
					pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
				} else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
					pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
					pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
				}

				// After this flip limit 2 must sit above limit 1, so when value 1 is larger, value
				// 2 is rebuilt from the text of the limit-1 field plus max(0.5, 20%), capped at
				// maxPressureInput. Example: limit-1 text 4.0 gives 4.0 + 0.8 = 4.8.
				if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
					if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
						try {
							// The new second limit is built from the field text, converted and
							// formatted into the limit-2 field, and then parsed back from that
							// field to be stored, so the stored value is the one displayed.
							pressure_limit_l1_2_value.setText(
									output.outputString(
											output.convertValue(
													Math.min(
															Math.max(
																	Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) +
																			Math.max(0.5,
																					Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2),
																	0),
															maxPressureInput),
													Output.ValueType.PRESSURE_PRECISE, true),
											Output.ValueType.PRESSURE_PRECISE, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						} catch (NumberFormatException exc) {
							// Unparseable limit-1 text sets the second limit to 0.0 in the field
							// and to 0 in the settings.
							pressure_limit_l1_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0);
						}
					} else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
						try {
							pressure_limit_l3_2_value.setText(
									output.outputString(
											output.convertValue(
													Math.min(
															Math.max(
																	Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) +
																			Math.max(0.5,
																					Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2),
																	0),
															maxPressureInput),
													Output.ValueType.PRESSURE_PRECISE, true),
											Output.ValueType.PRESSURE_PRECISE, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						} catch (NumberFormatException exc) {
							pressure_limit_l3_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0);
						}
					}

				}
				/**
				 * Set pressureSwitchControl1 to False on the modification of its L1 or L3 limit
				 */
				if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() ||
						id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
					deviceSettings.setPressureSwitchControl1Flag(false);
				}
			}
			/**
			 * Control1 switch flag is not set: first limit is above, second limit is below.
			 */
			else {
				if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
					pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
					pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
				} else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
					pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
					pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
				}

				// Reverse flip: limit 2 must now sit below limit 1, so it becomes limit 1 minus
				// max(0.5, 20%), floored at 0. Example: limit-1 text 2.0 gives 2.0 - 0.5 = 1.5.
				if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
					if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
						try {
							pressure_limit_l1_2_value.setText(
									output.outputString(
											output.convertValue(
													Math.min(
															Math.max(
																	Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) -
																			Math.max(0.5,
																					Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2),
																	0),
															maxPressureInput),
													Output.ValueType.PRESSURE_PRECISE, true),
											Output.ValueType.PRESSURE_PRECISE, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						} catch (NumberFormatException exc) {
							pressure_limit_l1_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0);
						}
					} else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
						try {
							pressure_limit_l3_2_value.setText(
									output.outputString(
											output.convertValue(
													Math.min(
															Math.max(
																	Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) -
																			Math.max(0.5,
																					Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2),
																	0),
															maxPressureInput),
													Output.ValueType.PRESSURE_PRECISE, true),
											Output.ValueType.PRESSURE_PRECISE, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
						} catch (NumberFormatException exc) {
							pressure_limit_l3_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0);
						}
					}

				}
				/**
				 * Set pressureSwitchControl1 to True on the modification of its L1 or L3 limit
				 */
				if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() ||
						id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
					deviceSettings.setPressureSwitchControl1Flag(true);
				}
			}


			// Pair 2 is examined on every click after pairs 1 and 3; the id tests let only the
			// clicked pair change, since each button belongs to exactly one pair.
			if (deviceSettings.isPressureSwitchControl2Flag()) {
				if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
					pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
					pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
				}

				// The ordering check and the rebuild only apply when a pair-2 button was clicked,
				// here folded into one condition.
				if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2() &&
						(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId())) {
					try {
						pressure_limit_l2_2_value.setText(
								output.outputString(
										output.convertValue(
												Math.min(
														Math.max(
																Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) +
																		Math.max(0.5,
																				Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2),
																0),
														maxPressureInput),
												Output.ValueType.PRESSURE_PRECISE, true),
										Output.ValueType.PRESSURE_PRECISE, true, false));
						deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
					} catch (NumberFormatException exc) {
						pressure_limit_l2_2_value.setText("0.0");
						deviceSettings.setPressureInputControl2Value2(0);
					}
				}

				if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
					deviceSettings.setPressureSwitchControl2Flag(false);
				}

			} else {
				if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
					pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
					pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
				}

				if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2() &&
						(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId())) {
					try {

						pressure_limit_l2_2_value.setText(
								output.outputString(
										output.convertValue(
												Math.min(
														Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) -
																		Math.max(0.5,
																				Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2),
																0),
														maxPressureInput),
												Output.ValueType.PRESSURE_PRECISE, true),
										Output.ValueType.PRESSURE_PRECISE, true, false));
						deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
					} catch (NumberFormatException exc) {
						pressure_limit_l2_2_value.setText("0.0");
						deviceSettings.setPressureInputControl2Value2(0);
					}
				}

				if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
					deviceSettings.setPressureSwitchControl2Flag(true);
				}
			}
		}
	};

	// Validates and clamps an entered set point when its field loses focus, adjusts the enabled
	// thresholds around it and writes the values to the device settings.
	View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// All pressure groups and the flow group share one stored set point and one min and
			// max stop value, so editing any set point field overwrites the same deviceSettings
			// entries.
			if (!hasFocus) {
				int id = v.getId();
				try {
					if (id == pressure_set_point_l1_value.getId()) {
						// All validation and saving of the new values occurs upon focus change
						// set point
						if (pressure_set_point_l1_value.getText().length() <= 0) {
							// An empty field becomes 0.0, and only an upper bound is applied to
							// the set point.
							pressure_set_point_l1_value.setText("0.0");
						}
						if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
						}
						deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), PRESSURE_PRECISE, true));
						// max threshold value
						if (max_pressure_threshold_l1_checkbox.isChecked()) {
							// Only an enabled max threshold is checked: if it is not above the new
							// set point it becomes 120% of it. Example: set point 5.0 and max 4.0
							// give a max of 6.0.
							if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
								max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true));
						}
						// min threshold value
						if (min_pressure_threshold_l1_checkbox.isChecked()) {
							// An enabled min threshold that is not below the set point becomes 80%
							// of it. Example: set point 5.0 and min 5.0 give a min of 4.0.
							// Disabled thresholds keep their stored values.
							if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
								min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true));
						}
					} else if (id == pressure_set_point_l2_value.getId()) {
						// set point
						if (pressure_set_point_l2_value.getText().length() <= 0) {
							pressure_set_point_l2_value.setText("0.0");
						}
						if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
						}
						deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), PRESSURE_PRECISE, true));
						// max threshold value
						if (max_pressure_threshold_l2_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
								max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true));
						}
						// min threshold value
						if (min_pressure_threshold_l2_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
								min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true));
						}
					} else if (id == pressure_set_point_l3_value.getId()) {
						// set point
						if (pressure_set_point_l3_value.getText().length() <= 0) {
							pressure_set_point_l3_value.setText("0.0");
						}
						if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
							pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
						}
						deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), PRESSURE_PRECISE, true));
						// max threshold value
						if (max_pressure_threshold_l3_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
								max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true));
						}
						// min threshold value
						if (min_pressure_threshold_l3_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
								min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
							}
							deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true));
						}
					} else if (id == flow_set_point_value.getId()) {
						// set point
						if (flow_set_point_value.getText().length() <= 0) {
							flow_set_point_value.setText("0.0");
						}
						// The flow set point is formatted as FLOW_RATE_PRECISE and capped at the
						// literal 6553.50 instead of maxPressureInput.
						if (output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), FLOW_RATE_PRECISE, true) > 6553.50) {
							flow_set_point_value.setText(output.outputString(6553.50, FLOW_RATE_PRECISE, true, false));
						}
						deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), FLOW_RATE_PRECISE, true));
						// max threshold value
						if (max_flow_threshold_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
								max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, FLOW_RATE_PRECISE, true, false));
							}
							deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true));
						}
						// min threshold value
						if (min_flow_threshold_checkbox.isChecked()) {
							if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
								min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, FLOW_RATE_PRECISE, true, false));
							}
							deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true));
						}
					}
				} catch (Exception e) {
					// something went wrong, replace the current value with the formatted saved set point
					if (id == pressure_set_point_l1_value.getId()) {
						// On failure the field shows the shared stored set point again, which may
						// have been written from another group.
						pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
					} else if (id == pressure_set_point_l2_value.getId()) {
						pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
					} else if (id == pressure_set_point_l3_value.getId()) {
						pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
					} else if (id == flow_set_point_value.getId()) {
						flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), FLOW_RATE_PRECISE, true, false));
					}
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Checks a min or max stop field against the shared set point when it loses focus and writes
	 * the shared stop value. A min not below the set point is replaced by 80% of it and a max not
	 * above it by 120%. Example: set point 10, min 12 becomes 8 and max 9 becomes 12.
	 */
	View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus)
			{
				// An empty field is treated as 0.0 before the comparison, so an empty min is kept
				// as 0 while an empty max is raised to 120% of the set point.
				int id = v.getId();
				try
				{
					if(id == min_pressure_threshold_l1_value.getId())
					{
						if (min_pressure_threshold_l1_value.getText().length() <= 0)
							min_pressure_threshold_l1_value.setText("0.0");
						// The set point compared here is the stored one, which may come from any
						// group, since all groups share it.
						if(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
							min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == min_pressure_threshold_l2_value.getId())
					{
						if (min_pressure_threshold_l2_value.getText().length() <= 0)
							min_pressure_threshold_l2_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
							min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == min_pressure_threshold_l3_value.getId())
					{
						if (min_pressure_threshold_l3_value.getText().length() <= 0)
							min_pressure_threshold_l3_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
							min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == min_flow_threshold_value.getId())
					{
						if(min_flow_threshold_value.getText().length()<=0)
							min_flow_threshold_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
							min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.FLOW_RATE_PRECISE, true,false));

						deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true));
					}

					// The max checks form a second if chain; a field id matches at most one branch
					// across both chains, so only one field is processed per call.
					if(id == max_pressure_threshold_l1_value.getId())
					{
						if(max_pressure_threshold_l1_value.getText().length()<=0)
							max_pressure_threshold_l1_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
							max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == max_pressure_threshold_l2_value.getId())
					{
						if(max_pressure_threshold_l2_value.getText().length()<=0)
							max_pressure_threshold_l2_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
							max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == max_pressure_threshold_l3_value.getId())
					{
						if(max_pressure_threshold_l3_value.getText().length()<=0)
							max_pressure_threshold_l3_value.setText("0.0");
						if(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
							max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

						deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
					}
					else if(id == max_flow_threshold_value.getId())
					{
						if(max_flow_threshold_value.getText().length()<=0)
							max_flow_threshold_value.setText("0.0");

						// With a set point of 0 a max of 0 is rewritten to 0 * 1.2 = 0, so the max
						// can equal the set point in that case.
						if(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
							max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.FLOW_RATE_PRECISE, true,false));
						deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true));
					}
				}
				catch (Exception e)
				{
					// The catch shows the shared stored min or max again for whichever field
					// failed to parse.
					if(id == min_pressure_threshold_l1_value.getId())
					{
						min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}else if(id == min_pressure_threshold_l2_value.getId())
					{
						min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}else if(id == min_pressure_threshold_l3_value.getId())
					{
						min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}else if(id == min_flow_threshold_value.getId())
					{
						min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
					}else if(id == max_pressure_threshold_l1_value.getId())
					{
						max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}
					else if(id == max_pressure_threshold_l2_value.getId())
					{
						max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}
					else if(id == max_pressure_threshold_l3_value.getId())
					{
						max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
					}
					else if(id == max_flow_threshold_value.getId())
					{
						max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
					}
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	//put pid value
	View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The id decides which of the four Kp fields to read; all of them write the same
			// stored value.
			int id = v.getId();

			try {
			if(id == pressure_Kp_value_l1.getId())
			{
				// An empty Kp field defaults to 1.0 before parsing. Non-empty text that is not a
				// number puts the stored Kp value back into the field.
				if(pressure_Kp_value_l1.getText().length()<=0)
					pressure_Kp_value_l1.setText("1.0");

				// Float.parseFloat accepts any float text; there is no range check on Kp.
				deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
			}
			else if(id == pressure_Kp_value_l2.getId())
			{
				if(pressure_Kp_value_l2.getText().length()<=0)
					pressure_Kp_value_l2.setText("1.0");

				deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
			}
			else if(id == pressure_Kp_value_l3.getId())
			{
				if(pressure_Kp_value_l3.getText().length()<=0)
					pressure_Kp_value_l3.setText("1.0");

				deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
			}
			else if(id==flow_Kp_value.getId())
			{
				if (flow_Kp_value.getText().length() <= 0)
					flow_Kp_value.setText("1.0");
				deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
			}
			} catch (NumberFormatException e) {
				((EditText) v).setText("" + deviceSettings.getPidKpValue());
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * Master level checkbox. Unchecking clears only sources that belong to level control: input
	 * 1's source when sensor 1 is a level sensor, and input 2's flag when sensor 2 is one.
	 */
	CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if(isChecked)
			{
				level_input_source_layout.setVisibility(View.VISIBLE);
			}
			else
			{
				level_input_source_layout.setVisibility(View.GONE);

				//If WLM/WLM2 settings was configured, need to be cleared when the feature is disabled
				if(deviceSettings.isPressureWLMFlag())
				{
					// Only input 1 or a combination is cleared; any other stored source is left as
					// it is.
					switch(Global.source.values()[deviceSettings.getPressureControl1Source()])
					{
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
				// Input 2 has only a flag, cleared when sensor 2 is a level sensor.
				if(deviceSettings.isPressureWLMFlag2())
				{
					deviceSettings.setPressureInputControl2Flag(false);
				}

				// These unchecks reach the level source listener, but it returns because the
				// change is not a press; the reset calls below do the clearing.
				level_input_source_1.setChecked(false);
				level_input_source_2.setChecked(false);
				level_input_source_combine.setChecked(false);

				resetLevelControl(R.id.level_input_source_1);
				resetLevelControl(R.id.level_input_source_2);
				resetLevelControl(R.id.level_input_source_combine);
			}
		}
	};

	//Level control source click event 水位控制源点击事件
	CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@SuppressLint("SetTextI18n")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores programmatic changes such as the unchecks made by the master level checkbox
			// and by resetLevelControl, which would otherwise recurse into the resets.
			if (!buttonView.isPressed()) return;
			int resId = buttonView.getId();
			//Restore the default settings if the source is not selected
			// 如果源未选择，则恢复默认设置
			if (isChecked) {
				if (resId == R.id.level_input_source_combine) {
					//Select combination source 选择组合源
					AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
					builder.setTitle(getString(R.string.feature_help_hint24));
					builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
						@SuppressLint("SetTextI18n")
						public void onClick(DialogInterface dialog, int item) {
							// Same index order as the pressure dialog. Unlike the pressure dialog,
							// the chosen type is written to input 1's stored control source as
							// soon as the item is clicked.
							switch (item) {
								case 0:
									combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
									level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
									break;
								case 1:
									combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
									level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
									break;
								case 2:
									combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
									level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
									break;
								default:
									combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
									level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
							}
							// This write happens when the item is clicked, after the combination
							// case below has already stored the earlier type.
							deviceSettings.setPressureControl1Source(combinationSourceType);
						}
					});
					builder.setCancelable(false);       // 不能通过按返回键取消
					// show() returns at once, so the combination case below stores the previous
					// combinationSourceType; the item click then stores the chosen one.
					builder.show();
				}
			} else {
				resetLevelControl(resId);
			}
			//Set control source flag, set control source 设置控制源标志，设置控制源
			if (isChecked) {
				// Second pass applies the selection: a single input excludes the combination and
				// the combination excludes both single inputs, and the matching limit and delay
				// rows are shown.
				switch (resId) {
					case R.id.level_input_source_1:
						if (level_input_source_combine.isChecked())
							resetLevelControl(R.id.level_input_source_combine);
						deviceSettings.setPressureInputControl1Flag(true);                  //Pressure input control1 flag  压力输入控制标志
						deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
						level_limit_l1_1_layout.setVisibility(View.VISIBLE);
						level_limit_l1_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l1_layout.setVisibility(View.VISIBLE);
						break;
					case R.id.level_input_source_2:
						if (level_input_source_combine.isChecked())
							resetLevelControl(R.id.level_input_source_combine);
						// Input 2 only sets its flag; it has no stored source value, so input 1's
						// source is left alone.
						deviceSettings.setPressureInputControl2Flag(true);                  //Pressure input control2 flag  压力输入控制标志
						level_limit_l2_1_layout.setVisibility(View.VISIBLE);
						level_limit_l2_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l2_layout.setVisibility(View.VISIBLE);
						break;
					case R.id.level_input_source_combine:
						if (level_input_source_1.isChecked())
							resetLevelControl(R.id.level_input_source_1);
						if (level_input_source_2.isChecked())
							resetLevelControl(R.id.level_input_source_2);
						deviceSettings.setPressureInputControl1Flag(true);                  //Pressure input control1 flag  压力输入控制标志
						deviceSettings.setPressureControl1Source(combinationSourceType);
						// The label is refreshed with the current combination name.
						level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());   //sensor combination
						level_limit_l3_1_layout.setVisibility(View.VISIBLE);
						level_limit_l3_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l3_layout.setVisibility(View.VISIBLE);
						break;
				}
			} else {
				resetLevelControl(resId);
			}
		}
	};

	// Validates and clamps the first level limit inputs and keeps the second limit consistent with them
	View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus) {//Lost focus
				// Level pairs reuse the same stored Control1 and Control2 limit values as the
				// pressure pairs, converted as WATER_LEVEL and bounded by maxLevelInput; pair 3
				// again shares Control1 with pair 1.
				int editTextId = view.getId();

				try {
					if (editTextId == level_limit_l1_1_value.getId()) {
						// Empty text falls back to the stored first limit, then the value is held
						// between 0.1 and maxLevelInput by rewriting the text before it is stored.
						if (level_limit_l1_1_value.getText().length() <= 0) {
							level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}

						// The accepted first limit is stored before the ordering check so the
						// second limit is derived from it.
						deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						//update not editable fields
						level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						//verify limits
						//Flag set: second value is kept below the first one, otherwise above it
						if (deviceSettings.isPressureSwitchControl1Flag()){
							// The second limit is replaced only when it is strictly above the
							// first, so equal limits are kept. The gap is the larger of 0.5 and
							// 20% of the first limit, floored at 0. For example, 10 gives 10 - 2 =
							// 8, 1 gives 1 - 0.5 = 0.5, and 0.1 gives -0.4, which becomes 0.
							if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
								deviceSettings.setPressureInputControl1Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
																0),
														maxLevelInput
												));
								level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
								deviceSettings.setPressureInputControl1Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
																0),
														maxLevelInput
												));
								level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					} else if (editTextId == level_limit_l2_1_value.getId()) {
						// Pair 2 follows the same rules on the Control2 values and the Control2
						// flag.
						if (level_limit_l2_1_value.getText().length() <= 0) {
							level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}

						deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						//update not editable fields
						level_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						//verify limits
						if (deviceSettings.isPressureSwitchControl2Flag()){
							if (deviceSettings.getPressureInputControl2Value1()<deviceSettings.getPressureInputControl2Value2()){
								deviceSettings.setPressureInputControl2Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl2Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl2Value1() * 0.2)),
																0),
														maxLevelInput
												));
								level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if (deviceSettings.getPressureInputControl2Value1()>deviceSettings.getPressureInputControl2Value2()){
								deviceSettings.setPressureInputControl2Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl2Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl2Value1() * 0.2)),
																0),
														maxLevelInput
												));
								level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					} else if (editTextId == level_limit_l3_1_value.getId()) {
						// Pair 3 follows the same rules as pair 1, on the same Control1 values and
						// flag.
						if (level_limit_l3_1_value.getText().length() <= 0) {
							level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
						}

						deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						//update not editable fields
						level_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
						//verify limits
						if (deviceSettings.isPressureSwitchControl1Flag()){
							if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
								deviceSettings.setPressureInputControl1Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
																0),
														maxLevelInput
												));
								level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}else{
							if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
								deviceSettings.setPressureInputControl1Value2(
												Math.min(
														Math.max(
																deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
																0),
														maxLevelInput
												));

								level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
							}
						}

					}
				} catch (Exception e) {
					// Restore the last stored value of the edited field
					if (editTextId == level_limit_l1_1_value.getId()) {
						level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
					} else if (editTextId == level_limit_l2_1_value.getId()) {
						level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
					} else if (editTextId == level_limit_l3_1_value.getId()) {
						level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
					}

					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}

			}
		}
	};

	/*
	 * Manage Focus Change Events
	 */
	View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){  // Event called when focus Leaved the EditText field
				// Second-limit fields: the entered value is clamped to 0.1..maxLevelInput and
				// stored, then replaced when it lies on the wrong side of the first limit. Example
				// with the flag set: first 4.0 and a typed 5.0 give 4.0 - max(0.5, 0.8) = 3.2.
				int view_Id = v.getId();
				try {
					if (view_Id == level_limit_l1_2_value.getId()) {

						if (level_limit_l1_2_value.getText().length() <= 0) {
							level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l1_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) < 0.1 ){
							level_limit_l1_2_value.setText(output.outputString(0.1,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l1_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
							level_limit_l1_2_value.setText(output.outputString(maxLevelInput,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						// The clamped second limit is stored before the ordering check, so a
						// correct entry is kept as typed.
						deviceSettings.setPressureInputControl1Value2(output.convertValue(
								Double.parseDouble((level_limit_l1_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true));

						// The unit labels of both fields of the pair are refreshed after every
						// edit.
						level_limit_l1_1_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l1_2_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag()) {
								// Check that: INITIAL value > FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
									deviceSettings.setPressureInputControl1Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,(deviceSettings.getPressureInputControl1Value1() * 0.2)),
															0), maxLevelInput));
									level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}

							} else {
								// Check that: INITIAL value < FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
									deviceSettings.setPressureInputControl1Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2),
															0), maxLevelInput));
									level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}
							}
					} else if (view_Id == level_limit_l2_2_value.getId()) {

						if (level_limit_l2_2_value.getText().length() <= 0) {
							level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l2_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) < 0.1 ){
							level_limit_l2_2_value.setText(output.outputString(0.1,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l2_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
							level_limit_l2_2_value.setText(output.outputString(maxLevelInput,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						deviceSettings.setPressureInputControl2Value2(output.convertValue(
								Double.parseDouble((level_limit_l2_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true));

						level_limit_l2_1_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l2_2_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));

							if (deviceSettings.isPressureSwitchControl2Flag()) {
								// Check that: INITIAL value > FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
									deviceSettings.setPressureInputControl2Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl2Value1() - Math.max(0.5,(deviceSettings.getPressureInputControl2Value1() * 0.2)),
															0), maxLevelInput));
									level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}
							} else {
								// Check that: INITIAL value < FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
									deviceSettings.setPressureInputControl2Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2),
															0), maxLevelInput));
									level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}
							}
					} else if (view_Id == level_limit_l3_2_value.getId()) {

						if (level_limit_l3_2_value.getText().length() <= 0) {
							level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l3_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) < 0.1 ){
							level_limit_l3_2_value.setText(output.outputString(0.1,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						if (output.convertValue(Double.parseDouble((level_limit_l3_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
							level_limit_l3_2_value.setText(output.outputString(maxLevelInput,
									Output.ValueType.WATER_LEVEL, true, false));
						}

						deviceSettings.setPressureInputControl1Value2(output.convertValue(
								Double.parseDouble((level_limit_l3_2_value.getText().toString())),
								Output.ValueType.WATER_LEVEL, true));

						level_limit_l3_1_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));
						level_limit_l3_2_unit.setText(output.outputString(0,
								Output.ValueType.WATER_LEVEL, false, true));

							if (deviceSettings.isPressureSwitchControl1Flag()) {
								// Check that: INITIAL value > FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
									deviceSettings.setPressureInputControl1Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
															0), maxLevelInput));
									level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}
							} else {
								// Check that: INITIAL value < FINAL value. If not, fix the FINAL
								if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
									deviceSettings.setPressureInputControl1Value2(
													Math.min(Math.max(
															deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2),
															0), maxLevelInput));
									level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
											Output.ValueType.WATER_LEVEL, true, false));
								}
							}
					}

				} catch (Exception e) {
					// Restore the stored value when the entered text can't be used
					if (view_Id == level_limit_l1_2_value.getId()) {
						level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
								Output.ValueType.WATER_LEVEL, true, false));
					} else if (view_Id == level_limit_l2_2_value.getId()) {
						level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
								Output.ValueType.WATER_LEVEL, true, false));
					} else if (view_Id == level_limit_l3_2_value.getId()) {
						level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
								Output.ValueType.WATER_LEVEL, true, false));
					}
					Log.e(TAG, "Exception: "+e.getMessage(),e);
				}
			}
		}
	};

	/**
	 * Direction toggle for the level pairs, the same scheme as the pressure toggle but with
	 * WATER_LEVEL values and maxLevelInput. Buttons of pairs 1 and 3 flip the Control1 flag, those
	 * of pair 2 the Control2 flag.
	 */
	private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every level pair reads and writes the same flags as the pressure pairs, so a flip
			// here also changes the direction the pressure pairs show after a reload.
			int viewID = v.getId();

			if (deviceSettings.isPressureSwitchControl1Flag()) {
				if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId())
				{
					level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
					level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
				}
				else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
				{
					level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
					level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
				}

				// After the flip to below/above, limit 2 must be above limit 1; it is rebuilt only
				// when value 1 is the larger one.
				if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
				{
					if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId())
					{
						try {
							// Second value = first + max(0.5, 20% of first), clamped to
							// 0..maxLevelInput, then converted and formatted. Example: 10 gives
							// 10 + 2 = 12, and 1 gives 1 + 0.5 = 1.5.
							level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						}
						catch (NumberFormatException e)
						{
							// Unparseable limit-1 text sets limit 2 to 0.0 in the field and in the
							// settings.
							level_limit_l1_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0.0);
						}
					}
					else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
					{
						try {
							level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						}
						catch (NumberFormatException e)
						{
							level_limit_l3_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0.0);
						}
					}
				}

				//if input changed
				if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId() ||
						viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
				{
					deviceSettings.setPressureSwitchControl1Flag(false);
				}
			}
			else {
				if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId()) {
					level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
					level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
				} else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId()) {
					level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
					level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
				}

				// Reverse flip: limit 2 must now be below limit 1, so it becomes limit 1 minus
				// max(0.5, 20%), floored at 0. Example: 3.0 gives 3.0 - 0.6 = 2.4.
				if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
					if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId()) {
						try {
							level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						} catch (NumberFormatException e) {
							level_limit_l1_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0.0);
						}
					} else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId()) {
						try {
							level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						} catch (NumberFormatException e) {
							level_limit_l3_2_value.setText("0.0");
							deviceSettings.setPressureInputControl1Value2(0.0);
						}
					}
				}

				//if input changed
				if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId() ||
						viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
				{
					deviceSettings.setPressureSwitchControl1Flag(true);
				}
			}

			// Pair 2 block; it runs on every click but only changes anything for the two pair-2
			// buttons.
			if (deviceSettings.isPressureSwitchControl2Flag()) {
				if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
				{
					level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
					level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
				}

				if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2())
				{
					if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
					{
						try {
							level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						}
						catch (NumberFormatException e)
						{
							level_limit_l2_2_value.setText("0.0");
							deviceSettings.setPressureInputControl2Value2(0.0);
						}
					}
				}

				if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
				{
					deviceSettings.setPressureSwitchControl2Flag(false);
				}
			}
			else {
				if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId()) {
					level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
					level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
				}

				if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
					if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId()) {
						try {
							level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2)), 0),
									maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
							deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
						} catch (NumberFormatException e) {
							level_limit_l2_2_value.setText("0.0");
							deviceSettings.setPressureInputControl2Value2(0.0);
						}
					}
				}

				if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
				{
					deviceSettings.setPressureSwitchControl2Flag(true);
				}
			}

		}
	};

	/**
	 * Water meter master checkbox, ignoring programmatic changes. Checking reveals the amount and
	 * constant flow options; unchecking hides and unchecks them and clears amount control and a
	 * constant flow setting that uses the binary flow source.
	 */
	CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!buttonView.isPressed())
			{
				return;
			}

			// The sub-options are only shown here; no setting is written until one of them is
			// checked.
			if (isChecked)
			{
				help_daily_amount_control.setVisibility(View.VISIBLE);
				water_amount_checkbox.setVisibility(View.VISIBLE);
				constant_flow_checkbox.setVisibility(View.VISIBLE);
				help_constant_flow_control.setVisibility(View.VISIBLE);
			}
			else
			{
				help_daily_amount_control.setVisibility(View.GONE);
				// Unchecking the amount box runs its listener, which also writes amount control 0
				// and hides the amount layout.
				water_amount_checkbox.setChecked(false);
				water_amount_checkbox.setVisibility(View.GONE);
				amount_layout.setVisibility(View.GONE);
				// The constant flow box listener ignores changes not made by a press, so this
				// uncheck does not clear the constant setting; that cleanup is repeated below.
				constant_flow_checkbox.setChecked(false);
				constant_flow_checkbox.setVisibility(View.GONE);
				help_constant_flow_control.setVisibility(View.GONE);
				constant_flow_layout.setVisibility(View.GONE);
				// Unchecking the flow options runs the shared option listener, which hides their
				// rows and clears their bits in the packed constant settings.
				inversion_flow_checkbox.setChecked(false);
				max_flow_threshold_checkbox.setChecked(false);
				min_flow_threshold_checkbox.setChecked(false);

				// Written again here so amount control is 0 even when the amount box was already
				// unchecked and its listener did not run.
				deviceSettings.setAmountControlSetting(0);

				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
					//if evo 1
					if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
					{
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
					}
				}
			}
		}
	};

	/**
	 * Amount box: checked writes amount control 1, shows the amount field and moves focus into it;
	 * unchecked writes 0 and hides it. It has no isPressed guard, so programmatic changes also
	 * write the setting.
	 */
	CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
			{
				deviceSettings.setAmountControlSetting(1);
				amount_layout.setVisibility(View.VISIBLE);
				// Focus moves into the amount field, whose listener stores the amount on every
				// focus change.
				set_amount_value.requestFocus();
			}
			else
			{
				deviceSettings.setAmountControlSetting(0);
				amount_layout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Stores the daily amount from the amount field. It runs on every focus change, gaining or
	 * losing, and only replaces an empty field with 0; no range check is applied.
	 */
	View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			try {
			if(set_amount_value.getText().length() <= 0)
			{
				set_amount_value.setText("0");
			}
			// The converted VOLUME_PRECISE value is stored; unparseable text shows the stored
			// amount again.
			deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
			} catch (NumberFormatException e) {
				set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};
	/**
	 * Expands or collapses the PSU details. isShown is false when the overview or any parent is
	 * hidden, in which case the click shows it. The listener is attached both to the arrow row in
	 * onCreate and to the arrow image in loadPsu.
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
	 * Run-always mode. Checking it turns off the timer and sunswitch modes, whose listeners clear
	 * their flags and hide their rows. When no run mode is left on, the options that need one are
	 * unchecked, and their listeners clear their flags too.
	 */
	CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
			// Run-always and the other two modes exclude each other, while timer and sunswitch can
			// be on together.
			if (isChecked) {
				psu_timer_checkbox.setChecked(false);
				psu_sunswitch_checkbox.setChecked(false);
			} else if (!psu_timer_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
				psu_speed_limit_checkbox.setChecked(false);
				psu_smartstart_checkbox.setChecked(false);
				psu_weak_grid_mode_checkbox.setChecked(false);
			}
		}
	};
	/**
	 * Timer mode shows the start and stop time rows and turns off run-always; turning it off with
	 * no other mode left unchecks the mode-dependent options as well.
	 */
	CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setSmartPSUTimerControlFlag(isChecked);
			if (isChecked) {

				psu_timer_labelline.setVisibility(View.VISIBLE);
				psu_timer_valueline.setVisibility(View.VISIBLE);
				psu_always_checkbox.setChecked(false);

			} else {
				psu_timer_labelline.setVisibility(View.GONE);
				psu_timer_valueline.setVisibility(View.GONE);
				// The speed, smartstart and weak grid options stay on only while at least one run
				// mode remains checked.
				if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
					psu_speed_limit_checkbox.setChecked(false);
					psu_smartstart_checkbox.setChecked(false);
					psu_weak_grid_mode_checkbox.setChecked(false);
				}
			}
		}
	};
	/**
	 * Sunswitch mode. When the stored sunswitch setting is 1 or 2 a hint toast is shown, and the
	 * setting is then forced to 0 in every case. The irradiation limit rows and the live
	 * irradiation value are shown, and run-always is turned off.
	 */
	CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setSmartPSUSunControlFlag(isChecked);
			if (isChecked) {
				// The toast is only a notice; the check itself is not refused.
				if (deviceSettings.getSunswitchSettings() == 1
						|| deviceSettings.getSunswitchSettings() == 2) {
					BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_SHORT);
				}
				deviceSettings.setSunswitchSettings(0);
				IrrLimitLabelLine1.setVisibility(View.VISIBLE);

				ActIrr1Text.setVisibility(View.VISIBLE);
				psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
				psu_limit1_value_layout.setVisibility(View.VISIBLE);

				psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
				psu_limit2_value_layout.setVisibility(View.VISIBLE);
				psu_always_checkbox.setChecked(false);
			} else {

				IrrLimitLabelLine1.setVisibility(View.GONE);

				ActIrr1Text.setVisibility(View.GONE);
				psu_ssw_limit1_layout.setVisibility(View.GONE);
				psu_limit1_value_layout.setVisibility(View.GONE);

				psu_ssw_limit2_layout.setVisibility(View.GONE);
				psu_limit2_value_layout.setVisibility(View.GONE);
				if (!psu_timer_checkbox.isChecked() && !psu_always_checkbox.isChecked()) {
					psu_speed_limit_checkbox.setChecked(false);
					psu_smartstart_checkbox.setChecked(false);
					psu_weak_grid_mode_checkbox.setChecked(false);
				}
			}
		}
	};
	/**
	 * Speed limit option. It may only be checked while a run mode is on; otherwise a toast is
	 * shown and the box is unchecked, which re-enters this listener with false.
	 */
	CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			if (isChecked) {
			/* speed control must be active only if "RUN ALWAYS", "RUN WHEN SUN IS AVAILABLE" or "TIMER" option is active*/
				if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked()) {
					psu_speed_label_line.setVisibility(View.VISIBLE);
					psu_speed_value_line.setVisibility(View.VISIBLE);
					deviceSettings.setPSUSpeedControlFlag(isChecked);

					psu_speed_value.requestFocus();
				} else {
					BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
					// This uncheck runs the else branch below, so the stored speed is also reset
					// to its default.
					psu_speed_limit_checkbox.setChecked(false);
				}
			} else {

				psu_speed_label_line.setVisibility(View.GONE);
				psu_speed_value_line.setVisibility(View.GONE);
				deviceSettings.setPSUSpeedControlFlag(isChecked);
				//set default value of the speed
				double defaultSpeedHz = 50;
				// Turning the option off resets the stored speed to the profile's maximum speed,
				// or 50 without a profile.
				if (pumpDatabase != null)
					defaultSpeedHz = pumpDatabase.getMaxSpeedHz();
				deviceSettings.setPSUSpeedControlValue(defaultSpeedHz);

			}
		}
	};
	/**
	 * First irradiation limit. Empty text falls back to the stored value, and the value is clamped
	 * to 0..2500 and stored as an int.
	 */
	View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (!hasFocus) {
				try {
					if (psu_ssw_limit1_value.getText().length() <= 0)
						psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(),
								Output.ValueType.WATTPERSQM, true, false));

					//maximum limit of parameter
					if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500)
						psu_ssw_limit1_value.setText(output.outputString(2500, Output.ValueType.WATTPERSQM, true, false));
					//minimum limit of parameter
					if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0)
						psu_ssw_limit1_value.setText(output.outputString(0, Output.ValueType.WATTPERSQM, true, false));

					// The cast to int drops any fraction of the converted value.
					deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

					// Limit 2 may not exceed limit 1: when it does, it becomes limit 1 minus
					// max(0.5, 20%), floored at 0, and is stored again. Example: limit 1 = 300 and
					// limit 2 = 500 give 300 - 60 = 240.
					if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
						//update value #2 with margin 20% of actual value
						psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString())
								- Math.max(0.5, (Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2)), 0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
						deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
					}

				} catch (Exception e) {
					// On failure the stored first limit is shown again.
					psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};
	/**
	 * Second irradiation limit, clamped to 0..2500 and stored as an int. If it then lies above
	 * limit 1, the text of limit 1 is copied into it and stored again, so limit 2 never stays
	 * above limit 1. Example: limit 1 = 300 and a typed 400 give 300.
	 */
	View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {
					if (psu_ssw_limit2_value.getText().length() <= 0)
						psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(),
								Output.ValueType.WATTPERSQM, true, false));

					//maximum limit of parameter
					if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500)
						psu_ssw_limit2_value.setText(output.outputString(2500, Output.ValueType.WATTPERSQM, true, false));
					//minimum limit of parameter
					if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0)
						psu_ssw_limit2_value.setText(output.outputString(0, Output.ValueType.WATTPERSQM, true, false));

					deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

					// Equal limits are accepted; only a strictly larger second limit is replaced.
					if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
						//value #2 may not exceed value #1
						psu_ssw_limit2_value.setText(output.outputString(Double.valueOf(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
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
	 * Constant flow option, ignoring programmatic changes. Only one constant setting can be
	 * stored, so it is refused with a toast while constant pressure holds it.
	 */
	CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.isPressed() == false) {
				return;
			}

			if (isChecked == true) {
				// The refusal unchecks the box and hides the flow controls again.
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
					BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
					constant_flow_checkbox.setChecked(false);
					constant_flow_layout.setVisibility(View.GONE);

				} else {
					constant_flow_checkbox.setChecked(true);
					constant_flow_layout.setVisibility(View.VISIBLE);
					// Checking claims the single constant setting for flow with the binary flow
					// source.
					deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
					deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
				}
			} else {
				constant_flow_checkbox.setChecked(false);
				constant_flow_layout.setVisibility(View.GONE);
				inversion_flow_checkbox.setChecked(false);
				max_flow_threshold_checkbox.setChecked(false);
				min_flow_threshold_checkbox.setChecked(false);
				// Unchecking releases the setting only when flow still owns it, so a constant
				// pressure setting is never cleared from here.
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
						&& deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
					//reset binary flow settings
					deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
				}
			}
		}
	};
	/**
	 * Speed field, run on every focus change. The maximum comes from the pump profile, or 60
	 * without one.
	 */
	View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			double tmpMaxSpeedHz = 60.0;
			if (pumpDatabase != null) {
				tmpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
			}
			try {

				// The stored speed, not the typed one, is tested: below 30 the field is reset to
				// the maximum; otherwise the typed value is clamped to 30..maximum. Example:
				// stored 45, typed 80 and maximum 50 give 50.
				if (deviceSettings.getPSUSpeedControlValue() < 30) {
					psu_speed_value.setText(output.outputString(tmpMaxSpeedHz, Output.ValueType.PSK2_SPEED, true, false));

				} else
					psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), tmpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));

				// The formatted field text is parsed back and stored, so the stored speed equals
				// what is shown.
				deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
			} catch (Exception e) {
				// On failure the stored speed, clamped to 30..maximum, is shown again and nothing
				// new is stored.
				psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), tmpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * Handler for checkbox SmartPSU SmartStart
	 */
	CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


			// Unchecking hides the delay rows and clears the flag.
			if (!isChecked) {
				psu_smartstart_valueline.setVisibility(View.GONE);
				psu_smartstart_labelLine.setVisibility(View.GONE);


				deviceSettings.setPSUSmartStartControlFlag(isChecked);
			} else {

				// Checking needs a run mode (always, sunswitch or timer); otherwise a toast is
				// shown with duration 0, which is Toast.LENGTH_SHORT, and the box is unchecked,
				// which re-enters this listener with false.
				if (!(psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())) {
					BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), 0);
					psu_smartstart_checkbox.setChecked(false);
				} else {
					psu_smartstart_valueline.setVisibility(View.VISIBLE);
					psu_smartstart_labelLine.setVisibility(View.VISIBLE);


					deviceSettings.setPSUSmartStartControlFlag(isChecked);

					psu_smartstart_value.requestFocus();
				}


			}

		}
	};

	/**
	 * Handler for checkbox SmartPSU SmartStart Focus
	 */
	View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// The delay text falls back to the stored value when empty.
			if (!hasFocus) {

				try {
					if (psu_smartstart_value.getText().length() <= 0) {
						psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
					}


					// The value is clamped to 0..600 before it is stored.
					if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600.0) {
						psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
					}

					if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0.0) {
						psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
					}

					// The cast to int drops any fraction before storing.
					deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));

				} catch (Exception e) {
					psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Handler for checkbox SmartPSU WeakGridMode
	 */
	CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Weak grid mode also needs a run mode. Without one the box is unchecked, which
			// re-enters this listener with false and writes the flag as false.
			if (isChecked) {

				if (!(psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())) {
					BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), 0);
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
	 * ClickListener for binary output overview layout
	 */
	private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Collapses when the overview is showing and expands otherwise. The listener is
			// attached both to the arrow row in onCreate and to the arrow image in
			// loadBinaryOutputSettings.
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
	 * Handler for checkbox Binary Output Pump Speed
	 */
	CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// setChecked with the state the box already has does nothing, so this does not loop.
			// The flag is updated and all four flags are packed into the stored byte again.
			// Example: pump speed and tank full on give 0x01 | 0x08 = 9.
			pump_speed_activate_checkbox.setChecked(isChecked);
			binaryOutputPumpSpeed = isChecked;
			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	/**
	 * Handler for checkbox Binary Output Sun Switch
	 */
	CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Same pattern as pump speed; the sun switch flag becomes bit 0x02 of the packed byte.
			sun_switch_activate_checkbox.setChecked(isChecked);
			binaryOutputSunSwitch = isChecked;
			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	/**
	 * Handler for checkbox Binary Output Source Low
	 */
	CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Same pattern; the source low flag becomes bit 0x04 of the packed byte.
			source_low_activate_checkbox.setChecked(isChecked);
			binaryOutputSourceLow = isChecked;
			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	/**
	 * Handler for checkbox Binary Output Tank Full
	 */
	CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Same pattern; the tank full flag becomes bit 0x08 of the packed byte.
			tank_full_activate_checkbox.setChecked(isChecked);
			binaryOutputTankFull = isChecked;
			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	/**
	 * Onclicklistener for the rtRun amount
	 */
	private View.OnClickListener rtRunClickListener = new View.OnClickListener() {

		// Activity.showDialog builds a dialog through onCreateDialog only the first time an id is
		// shown and reuses it afterwards, so the picker opens at the time stored when it was first
		// created.
		@Override
		public void onClick(View v) {

			// dialog id 3: amount reset time picker
			showDialog(AMOUNT_RESET_TIME_DIALOG);
		}
	};

	/**
	 * Handler Button Save
	 */
	private View.OnClickListener SaveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A pump number of 0 is replaced by a fixed number per device class before saving: 1
			// for DM_CLASS, 500 for PSK2A_CLASS, and 5000 for PS2_CLASS, which also resets the
			// controller type to 0. Other classes keep 0.
			if (deviceSettings.getPumpNo() == 0) {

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


			// saveSystem finishes the screen with the edited settings.
			saveSystem();
		}
	};

	/**
	 * Handler Button Cancel
	 */
	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Leaves without a result, the same path as the back key.
			cancelSystem();
		}
	};

	/**
	 * Onclicklistener for the psu run time
	 */
	private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The run time picker follows the same reuse rule as the other time buttons.
			NewPumpFeaturesPSK2A.this.showDialog(PSU_RUN_TIME_DIALOG);
		}
	};

	/**
	 * OnTimeSetListener for the psu run time
	 */
	private TimePickerDialog.OnTimeSetListener psuRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		@SuppressLint("SetTextI18n")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// A picked time is kept only while online: it is stored as minutes since midnight, for
			// example 09:30 as 9 * 60 + 30 = 570, and shown on the button.
			if (extras.getBoolean(Global.ONLINE_STATUS)) {

				deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);


				psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {

				// Offline, loadPsu redraws the whole PSU section from the stored values, so the
				// button keeps the stored time and the pick is dropped.
				loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
						deviceSettings.isSmartPSUSunControlFlag(),
						deviceSettings.isSmartPSUAmountFlag(),
						deviceSettings.getSunswitchLimitValue1(),
						deviceSettings.getSunswitchLimitValue2(),
						deviceSettings.isSmartPSUTimerControlFlag(),
						deviceSettings.getSmartPSURunningValue() / 60,
						deviceSettings.getSmartPSURunningValue() % 60,
						deviceSettings.getSmartPSUStopValue() / 60,
						deviceSettings.getSmartPSUStopValue() % 60,
						deviceSettings.isPSUSmartStartControlFlag(),
						deviceSettings.getPSUSmartStartValue(),
						deviceSettings.isPSUSpeedControlFlag(),
						deviceSettings.getPSUSpeedControlValue(),
						deviceSettings.isWeakGridModeFlag()
				);
			}
		}
	};

	/**
	 * OnClickListener for the psu pause time
	 */
	private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// dialog id 2: psu pause time picker
			showDialog(PSU_PAUSE_TIME_DIALOG);
		}
	};

	/**
	 * OnTimeSetListener for the psu pause time
	 */
	private TimePickerDialog.OnTimeSetListener psuPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		@SuppressLint("SetTextI18n")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Same rule for the stop time: 16:30 is stored as 16 * 60 + 30 = 990 while online;
			// offline the section is redrawn from the stored values.
			if (extras.getBoolean(Global.ONLINE_STATUS)) {

				deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);


				psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
			} else {

				loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
						deviceSettings.isSmartPSUSunControlFlag(),
						deviceSettings.isSmartPSUAmountFlag(),
						deviceSettings.getSunswitchLimitValue1(),
						deviceSettings.getSunswitchLimitValue2(),
						deviceSettings.isSmartPSUTimerControlFlag(),
						deviceSettings.getSmartPSURunningValue() / 60,
						deviceSettings.getSmartPSURunningValue() % 60,
						deviceSettings.getSmartPSUStopValue() / 60,
						deviceSettings.getSmartPSUStopValue() % 60,
						deviceSettings.isPSUSmartStartControlFlag(),
						deviceSettings.getPSUSmartStartValue(),
						deviceSettings.isPSUSpeedControlFlag(),
						deviceSettings.getPSUSpeedControlValue(),
						deviceSettings.isWeakGridModeFlag()
				);
			}
		}
	};

	/**
	 * BroadcastReceiver for receiving connection state
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {

				// getExtras() can be null, and the resulting NullPointerException is caught below.
				// When the device goes offline, extras and settings are reset to copies of the
				// starting ones before the controls are reloaded.
				if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {

					// New copies are made from the snapshots, so later edits never alter
					// originalExtras or originalDeviceSettings and a second offline event restores
					// the same state.
					extras = new Bundle(originalExtras);
					deviceSettings = new DeviceSettings(new Bundle(originalDeviceSettings));

					loadControls();
				}

				// Runs whether online or not, to record the state in extras and to enable or
				// disable the save button.
				setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
			} catch (NullPointerException e) {

				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * BroadcastReceiver for receiving actual data from device
	 */
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each live data broadcast carries the current irradiation.
			Bundle intentExtras = intent.getExtras();

			double  irradiation = intentExtras.getDouble(Global.ACTUAL_IRRADIATION);

			// The value is truncated to an int for display, so 512.9 is shown as 512; the label is
			// updated even while its row is hidden.
			setIrradiationValue((int)irradiation);
		}
	};

	/**
	 * OnTimeSetListener for the RtRun time
	 */
	private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		@SuppressLint("SetTextI18n")
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

			// Online: the reset time is stored as minutes since midnight and shown as hour and
			// minute.
			if (extras.getBoolean(Global.ONLINE_STATUS)) {

				deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);

				rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));

				// The suffix is added for hours 0 through 11, so 11:00 gets it and 12:00 does
				// not.
				if (hourOfDay < 12) {
					rttimer_on_value.setText(rttimer_on_value.getText() + " " +getString(R.string.ps_special_charac_4));
				}

				// Moves focus to the amount field, whose listener runs on every focus change and
				// stores the amount again.
				set_amount_value.requestFocus();
			} else {

				// Offline: the button is redrawn from the stored reset time, so the picked time is
				// dropped.
				rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() %  60));


				if (deviceSettings.getAmountResetTime() / 60 < 12) {
					rttimer_on_value.setText(rttimer_on_value.getText() + " " +getString(R.string.ps_special_charac_4));
				}
			}
		}
	};

	CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The three options share one packed value for every group, so a box in any pressure group
		// or in the flow group changes the same bit. The stored bits are read, only the bit of the
		// changed box is replaced, and that box's rows are shown or hidden.
		int constantSettings = deviceSettings.getConstantEvoSettings();
		// Bit 0x01 is the min threshold, 0x02 the max threshold and 0x04 inversion.
		boolean minPressureThreshold = (constantSettings&0x01)!=0 ;
		boolean maxPressureThreshold = (constantSettings&0x02)!=0 ;
		boolean inversion = (constantSettings&0x04)!=0 ;

		if(isChecked){
		if(buttonView.getId()==inversion_pressure_l1_checkbox.getId()){
			inversion = true;
		}else if(buttonView.getId()==max_pressure_threshold_l1_checkbox.getId()){
			max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
			max_restart_condition_l1_line.setVisibility(View.VISIBLE);
			max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
			maxPressureThreshold = true;
		}else if(buttonView.getId()==min_pressure_threshold_l1_checkbox.getId()){
			min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
			min_restart_condition_l1_line.setVisibility(View.VISIBLE);
			min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
			minPressureThreshold = true;
		}else if(buttonView.getId()==inversion_pressure_l2_checkbox.getId()){
			inversion = true;
		}else if(buttonView.getId()==max_pressure_threshold_l2_checkbox.getId()){
			max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
			max_restart_condition_l2_line.setVisibility(View.VISIBLE);
			max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			maxPressureThreshold = true;
		}else if(buttonView.getId()==min_pressure_threshold_l2_checkbox.getId()){
			min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
			min_restart_condition_l2_line.setVisibility(View.VISIBLE);
			min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			minPressureThreshold = true;
		}

		else if(buttonView.getId()==inversion_pressure_l3_checkbox.getId()){
			inversion = true;
		}else if(buttonView.getId()==max_pressure_threshold_l3_checkbox.getId()){
			max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
			max_restart_condition_l3_line.setVisibility(View.VISIBLE);
			max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
			maxPressureThreshold = true;
		}else if(buttonView.getId()==min_pressure_threshold_l3_checkbox.getId()){
			min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
			min_restart_condition_l3_line.setVisibility(View.VISIBLE);
			min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
			minPressureThreshold = true;
		}
///flow
		else  if(buttonView.getId()==inversion_flow_checkbox.getId()){
			inversion = true;
		}else if(buttonView.getId()==max_flow_threshold_checkbox.getId()){
			max_flow_threshold_value_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
			max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
			max_restart_condition_flow_line.setVisibility(View.VISIBLE);
			max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			// The flow max and min boxes reuse the same max and min bits as the pressure groups.
			maxPressureThreshold = true;
		}else if(buttonView.getId()==min_flow_threshold_checkbox.getId()){
			min_flow_threshold_value_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
			min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
			min_restart_condition_flow_line.setVisibility(View.VISIBLE);
			min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			minPressureThreshold = true;
		}
///flow
		}else {
			// Unchecking mirrors the cases above: the box's rows are hidden and its bit is
			// cleared.
			if(buttonView.getId()==inversion_pressure_l1_checkbox.getId()){
				inversion = false;
			}else if(buttonView.getId()==max_pressure_threshold_l1_checkbox.getId()){
				max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l1_title.setVisibility(View.GONE);
				max_restart_condition_l1_line.setVisibility(View.GONE);
				max_restart_condition_l1_layout.setVisibility(View.GONE);
				maxPressureThreshold = false;
			}else if(buttonView.getId()==min_pressure_threshold_l1_checkbox.getId()){
				min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l1_title.setVisibility(View.GONE);
				min_restart_condition_l1_line.setVisibility(View.GONE);
				min_restart_condition_l1_layout.setVisibility(View.GONE);
				minPressureThreshold = false;
			}else if(buttonView.getId()==inversion_pressure_l2_checkbox.getId()){
				inversion = false;
			}else if(buttonView.getId()==max_pressure_threshold_l2_checkbox.getId()){
				max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l2_title.setVisibility(View.GONE);
				max_restart_condition_l2_line.setVisibility(View.GONE);
				max_restart_condition_l2_layout.setVisibility(View.GONE);
				maxPressureThreshold = false;
			}else if(buttonView.getId()==min_pressure_threshold_l2_checkbox.getId()){
				min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l2_title.setVisibility(View.GONE);
				min_restart_condition_l2_line.setVisibility(View.GONE);
				min_restart_condition_l2_layout.setVisibility(View.GONE);
				minPressureThreshold = false;
			}
			else if(buttonView.getId()==inversion_pressure_l3_checkbox.getId()){
				inversion = false;
			}else if(buttonView.getId()==max_pressure_threshold_l3_checkbox.getId()){
				max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
				max_overshoot_tolerance_l3_title.setVisibility(View.GONE);
				max_restart_condition_l3_line.setVisibility(View.GONE);
				max_restart_condition_l3_layout.setVisibility(View.GONE);
				maxPressureThreshold = false;
			}else if(buttonView.getId()==min_pressure_threshold_l3_checkbox.getId()){
				min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
				min_overshoot_tolerance_l3_title.setVisibility(View.GONE);
				min_restart_condition_l3_line.setVisibility(View.GONE);
				min_restart_condition_l3_layout.setVisibility(View.GONE);
				minPressureThreshold = false;

			}
			///flow
			  else  if(buttonView.getId()==inversion_flow_checkbox.getId()){
					inversion = false;
				}else if(buttonView.getId()==max_flow_threshold_checkbox.getId()){
					max_flow_threshold_value_layout.setVisibility(View.GONE);
					max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
					max_overshoot_tolerance_flow_title.setVisibility(View.GONE);
					max_restart_condition_flow_line.setVisibility(View.GONE);
					max_restart_condition_flow_layout.setVisibility(View.GONE);
					maxPressureThreshold = false;
				}else if(buttonView.getId()==min_flow_threshold_checkbox.getId()){
					min_flow_threshold_value_layout.setVisibility(View.GONE);
					min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
					min_overshoot_tolerance_flow_title.setVisibility(View.GONE);
					min_restart_condition_flow_line.setVisibility(View.GONE);
					min_restart_condition_flow_layout.setVisibility(View.GONE);
					minPressureThreshold = false;

				}
			///flow
		}



		// Bit 2: inversion, bit 1: max threshold, bit 0: min threshold
		int packedConstantOptions = 0;
		packedConstantOptions = inversion? 1:0;
		packedConstantOptions = packedConstantOptions<<1 | (maxPressureThreshold?1:0);
		packedConstantOptions = packedConstantOptions<<1 | (minPressureThreshold?1:0);
		// Example: stored 0b101 (inversion and min) and a max box being checked give 0b111 = 7.
		deviceSettings.setConstantEvoSettings(packedConstantOptions);
	}
};
	View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Static head field, checked only when it loses focus. The limits come from the pump
			// profile, or 10 and 0 without one.
			if(!hasFocus) {
			int maxLift = 10;
			int minLift = 0;
			double tdhValue = 0;
			try {
				// A profile replaces both defaults.
				if(pumpDatabase != null) {
					maxLift = pumpDatabase.getMaxLift();
					minLift = pumpDatabase.getMinLift();
				}

				Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
				Log.i(TAG, "onFocusChange: minLift >> " +minLift);

				if(staticHeadEditText.getText().length()<=0)
					staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true,false));

					if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)>maxLift)
						staticHeadEditText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));


				 if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)<minLift)
						staticHeadEditText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));

				// The check for at least 1 runs last, so it wins over a minimum below 1. Example:
				// 12 with a maximum of 8 gives 8, and 0.4 with a minimum of 0 gives 1.
				if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)<1)
					staticHeadEditText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));

				tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
				Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);
				deviceSettings.setTDHValue(tdhValue);
			} catch (Exception e) {
				// On failure the stored TDH value is shown again.
				staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	}
	};

	// initialization of activity
	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: snapshots first, then widgets and receivers, then the group
		// layouts, and only then loading stored values.
		super.onCreate(savedInstanceState);
		BaseUtils.logMintEventOnCreate(TAG);
		setContentView(R.layout.new_pump_features_psk2a);

		// The extras must be present; they are copied into originalExtras right away for the
		// offline reset.
		extras = getIntent().getExtras();
		if (extras == null) BaseUtils.restartAppWhenDataIsNull(this);
		// putAll copies the entries, so later edits to extras leave the snapshot unchanged.
		originalExtras.putAll(extras);

		// Edits go straight into this shared instance; the bundle copy below records the state
		// before any edit.
		deviceSettings = DeviceSettings.getInstance();
		if (deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(this);

		if (deviceSettings.getDeviceSettingBundle() == null)
			BaseUtils.restartAppWhenDataIsNull(this);

		originalDeviceSettings = new Bundle();
		// Snapshot used by the offline reset in connectStateReceiver and by cancelSystem.
		originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

		// register device state receiver
		IntentFilter mIntentFilter;
		// Online/offline broadcasts drive connectStateReceiver. Both receivers are unregistered in
		// saveSystem, cancelSystem and onDestroy.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Global.ONLINE_STATUS);
		registerReceiver(connectStateReceiver, mIntentFilter);

		SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
		// The preference is read once here, so every value on the screen uses the unit system
		// chosen when the screen opened.
		output = new Output(preferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

		TextView title = (TextView) findViewById(R.id.title_tv);
		TextView title_add = (TextView) findViewById(R.id.title_add_tv);
		title.setText(deviceSettings.getPumpName());
		// The profile is looked up by the pump number stored before this screen opened.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			title_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			title_add.setText("");
		}

		// Index order matters: both dialogs turn item 0, 1 and 2 into the three combined source
		// types in this order.
		combinationSource = new String[]{getString(R.string.feature_help_hint21),
				getString(R.string.feature_help_hint22),
				getString(R.string.feature_help_hint23)};

		psu_arrow = (ImageView) findViewById(R.id.psu_arrow);
		LinearLayout psu_arrow_layout = (LinearLayout) findViewById(R.id.psu_arrow_layout);
		// The arrow row toggles the PSU details; loadPsu attaches the same listener to the arrow
		// image.
		psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
		psu_overview = (LinearLayout) findViewById(R.id.psu_overview);
		psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
		psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
		psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
		psu_speed_limit_checkbox = (CheckBox) findViewById(R.id.psu_speed_limit_checkbox);
		psu_smartstart_checkbox = (CheckBox) findViewById(R.id.psu_smartstart_checkbox);
		psu_weak_grid_mode_checkbox = (CheckBox) findViewById(R.id.psu_weak_grid_mode_checkbox);
		psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
		psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
		psu_speed_label_line = (LinearLayout) findViewById(R.id.psu_speed_label_line);
		psu_speed_value_line = (LinearLayout) findViewById(R.id.psu_speed_value_line);
		psu_ssw_limit1_layout = (LinearLayout) findViewById(R.id.psu_ssw_limit1_layout);
		psu_limit1_value_layout = (LinearLayout) findViewById(R.id.psu_limit1_value_layout);
		psu_ssw_limit2_layout = (LinearLayout) findViewById(R.id.psu_ssw_limit2_layout);
		psu_limit2_value_layout = (LinearLayout) findViewById(R.id.psu_limit2_value_layout);
		psu_smartstart_valueline = (LinearLayout) findViewById(R.id.psu_smartstart_valueLine);
		psu_smartstart_labelLine = (LinearLayout) findViewById(R.id.psu_smartstart_labelLine);
		psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
		// The time buttons are enabled here and again in checkFeatureList.
		BaseUtils.enableButton(this, psurttimer_on_value);
		psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
		BaseUtils.enableButton(this, psurttimer_off_value);
		psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
		psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
		psu_speed_value = (EditText) findViewById(R.id.psu_speed_value);
		psu_smartstart_value = (EditText) findViewById(R.id.psu_smartstart_delay_value);

		IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
		ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);

		role_feat_psu_view = (LinearLayout) findViewById(R.id.role_feat_psu_view);
		// The focus sink used before opening pickers and before saving.
		dummyText = (EditText) findViewById(R.id.dummytext);
		pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
		pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);
		pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
		help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);
		pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
		help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);
		pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
		help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);

		level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);
		level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);
		level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
		help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);
		level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
		help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);
		level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
		help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

		water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

		binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
		LinearLayout binary_output_arrow_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
		binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
		binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);
		pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);
		sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);
		source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
		tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);
		binary_output_line = (ImageView) findViewById(R.id.binary_output_line);

		IntentFilter mIntentFilter_actual_data = new IntentFilter();
		mIntentFilter_actual_data.addAction(Global.ACTUAL_DATA);
		// Live data broadcasts feed the irradiation value shown in the sunswitch section.
		registerReceiver(actualDataReceiver, mIntentFilter_actual_data);

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(SaveClickListener);
		// Enabled here, then set again by setOnlineStatus from the launch state.
		BaseUtils.enableButton(this, saveButton);

		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(this, cancelButton);

		// Sets the save button from the launch state; connectStateReceiver updates it later.
		setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

		// The initiate methods must run before loadControls: they create the group widgets and
		// attach the group listeners that loadControls relies on when it checks boxes.
		initiatePressureControlLayout_l1();
		initiatePressureControlLayout_l2();
		initiatePressureControlLayout_l3();
		initiateLevelControlLayout_l1();
		initiateLevelControlLayout_l2();
		initiateLevelControlLayout_l3();
		initiateWaterMeterLayout();
		// Copies the stored settings into the widgets and attaches the master listeners.
		loadControls();
		// Runs last so its clickable settings override those made by the load methods.
		checkFeatureList();
	} // End of initialization

	// store online status and enable the save button only when online
	private void setOnlineStatus(boolean on_off) {
		// The flag written here is what the time-set listeners read, and it is returned with the
		// extras on save.
		extras.putBoolean(Global.ONLINE_STATUS, on_off);
		// Saving is only possible while the device is online.
		if (on_off) {
			BaseUtils.enableButton(this, saveButton);
		} else {
			BaseUtils.disableButton(this, saveButton);
		}
	}

	// show actual irradiation value
	@SuppressLint("SetTextI18n")
	private void setIrradiationValue(int value) {
		// A leading space separates the number from the text before it.
		ActIrr1Text.setText(" " + value);
	}

	// function to load actual data
	private void loadControls() {
		// Stored run and stop times are minutes since midnight and are split into hour and minute
		// for loadPsu. Example: 990 gives 16 and 30. Called from onCreate and again after an
		// offline reset.
		loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
				deviceSettings.isSmartPSUSunControlFlag(),
				deviceSettings.isSmartPSUAmountFlag(),
				deviceSettings.getSunswitchLimitValue1(),
				deviceSettings.getSunswitchLimitValue2(),
				deviceSettings.isSmartPSUTimerControlFlag(),
				deviceSettings.getSmartPSURunningValue() / 60,
				deviceSettings.getSmartPSURunningValue() % 60,
				deviceSettings.getSmartPSUStopValue() / 60,
				deviceSettings.getSmartPSUStopValue() % 60,
				deviceSettings.isPSUSmartStartControlFlag(),
				deviceSettings.getPSUSmartStartValue(),
				deviceSettings.isPSUSpeedControlFlag(),
				deviceSettings.getPSUSpeedControlValue(),
				deviceSettings.isWeakGridModeFlag());
		// Pressure, level, water meter and binary output sections are then loaded in turn.
		loadControlByPressure();
		loadControlByWlm();
		loadControlWaterMeter();
		loadBinaryOutputSettings();
	}

	// loader for module
	@SuppressLint("SetTextI18n")
	private void loadControlByPressure() {
		// Decides which pressure inputs can be used, restores the stored groups into the
		// checkboxes, then enables only the usable sources.
		boolean controlByPressureIsPossible = false;
		boolean one_input_sensor = false;
		boolean two_input_sensor = false;
		boolean combination_sensor = false;
		boolean pressureControlIsActive = false;

		// check availability of pressure sensor 1
		if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
			controlByPressureIsPossible = true;
			one_input_sensor = true;
		}
		// A sensor counts for pressure only when its sensor flag is set and it is not marked as a
		// level sensor.
		pressure_input_source_1.setClickable(one_input_sensor);

		// check availability of pressure sensor 2
		if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
			controlByPressureIsPossible = true;
			two_input_sensor = true;
		}
		pressure_input_source_2.setClickable(two_input_sensor);

		// The combined source needs both inputs usable.
		if (one_input_sensor && two_input_sensor) {
			combination_sensor = true;
			controlByPressureIsPossible = true;
		}
		pressure_input_source_combine.setClickable(combination_sensor);

		// activation is possible?
		pressure_checkbox.setClickable(controlByPressureIsPossible);

		// load pressure control settings
		if (controlByPressureIsPossible) {
			// Input 1's stored source decides between group 1 and the combined group 3. INPUT_2 is
			// skipped because input 2 has its own flag, handled below.
			if (deviceSettings.isPressureInputControl1Flag()) {
				try {
					switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
						case INPUT_1:
							if (one_input_sensor) {
								// Checking an on/off box runs the shared type listener, which
								// writes the same flag and source back and shows the group's rows.
								pressure_input_source_1.setChecked(true);
								pressure_l1_on_off_checkbox.setChecked(true);
								pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
								pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
								pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
								pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
								constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
								pressureControlIsActive = true;
							}
							break;
						// Input 2 never uses input 1's stored source.
						case INPUT_2:
							break;
						case INPUT_1_PLUS_2:
						case INPUT_2_MINUS_1:
						case INPUT_1_MINUS_2:
							if (one_input_sensor && two_input_sensor) {
								pressure_input_source_combine.setChecked(true);
								// The combined group takes its type from the stored source so the
								// label and later deselects use the right value.
								combinationSourceType = deviceSettings.getPressureControl1Source();
								pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
								pressure_l3_on_off_checkbox.setChecked(true);
								pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
								pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
								pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
								pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
								constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
								pressureControlIsActive = true;
							}
							break;
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// A stored source ordinal outside Global.source lands here and leaves the
					// pressure groups unchecked.
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
			// Input 2's group is restored from its flag when sensor 2 is usable for pressure.
			if (two_input_sensor) {
				if (deviceSettings.isPressureInputControl2Flag()) {
					pressure_input_source_2.setChecked(true);
					pressure_l2_on_off_checkbox.setChecked(true);
					pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
					pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
					pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
					pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
					constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
					pressureControlIsActive = true;
				}
			}
		}

		// load constant pressure settings
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
			// Constant pressure marks the feature active even when no group box could be checked.
			try {
				switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
					case INPUT_1:
						pressure_input_source_1.setChecked(true);
						pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
						// Checking a constant box runs selectPressureControlFunctions, which also
						// unchecks the on/off box of the same input, since one input cannot carry
						// both.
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
					case INPUT_1_PLUS_2:
					case INPUT_2_MINUS_1:
					case INPUT_1_MINUS_2:
						pressure_input_source_combine.setChecked(true);
						combinationSourceType = deviceSettings.getConstantValueSource();
						pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
						pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
						constant_pressure_l3_checkbox.setChecked(true);
						constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
						constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
						break;
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
			// Set for any stored constant pressure source, even one not matched by the cases
			// above.
			pressureControlIsActive = true;
		}

		// check for activating of pressure sensors for control
		if (one_input_sensor) {
			// The source listener is attached only to usable sources and only after the boxes are
			// set, and it ignores changes not made by a press, so loading never runs it.
			pressure_input_source_1.setEnabled(true);
			pressure_input_source_1.setTextColor(Color.BLACK);
			help_pressure_input_source_1.setVisibility(View.GONE);
			// Attached once per load; setting it again replaces the previous listener.
			pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
		} else {
			pressure_input_source_1.setEnabled(false);
			pressure_input_source_1.setChecked(false);
			// Unusable sources are unchecked, reset, greyed out and show their help icon.
			resetPressureControl(pressure_input_source_1.getId());
			pressure_input_source_1.setTextColor(Color.GRAY);
			help_pressure_input_source_1.setVisibility(View.VISIBLE);
		}

		if (two_input_sensor) {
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

		if (combination_sensor) {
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

		// set activation of checkbox
		if (pressureControlIsActive) {
			// The master box is checked when any group or constant pressure is active. On a reload
			// its listener is already attached from the first load, so these setChecked calls run
			// it.
			pressure_checkbox.setEnabled(true);
			pressure_checkbox.setTextColor(Color.BLACK);
			pressure_checkbox.setChecked(true);
			pressure_input_source_layout.setVisibility(View.VISIBLE);
			pressureMsg = 0;
		} else {
			pressure_checkbox.setChecked(false);
			pressure_input_source_layout.setVisibility(View.GONE);
			// The master box is disabled only when no input can be used at all; otherwise it stays
			// usable but unchecked. pressureMsg selects the matching help text.
			if (!controlByPressureIsPossible) {
				pressure_checkbox.setEnabled(false);
				pressureMsg = 1;
				pressure_checkbox.setTextColor(Color.GRAY);
			}
		}

		// Attached last so the first load's setChecked calls above do not run it.
		pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
	}

	/*
   *
   * function to select the pressure control functions
   *
   * */
	@SuppressLint("SetTextI18n")
	private void selectPressureControlFunctions(int id) {

		// On/off control and constant pressure exclude each other per input: selecting one
		// unchecks the other when it uses the same input.
		if (id == pressure_l1_on_off_checkbox.getId()) {
			deviceSettings.setPressureInputControl1Flag(true);
			deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());

			pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
			pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
			pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

			// Only when constant pressure is stored on input 1 is the constant box unchecked; its
			// uncheck runs deselectPressureControlFunctions for that box.
			if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
				// if constant pressure flow was already selected earlier, remove the selected option
				constant_pressure_l1_checkbox.setChecked(false);
				constant_pressure_control_l1_layout.setVisibility(View.GONE);
			}
		} else if (id == constant_pressure_l1_checkbox.getId()) {
			// if constant flow (evo) setting is already checked, show message
			if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
				// Constant pressure is refused with a toast while constant flow holds the single
				// constant setting.
				BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
				constant_pressure_l1_checkbox.setChecked(false);    // remove the selected option
			} else {
				// Claiming constant pressure on input 1 stores its source and setting.
				deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
				deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());

				constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);

				// The constant boxes of the other groups are unchecked, since only one constant
				// source can be stored.
				constant_pressure_l2_checkbox.setChecked(false);
				constant_pressure_l3_checkbox.setChecked(false);

				if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
					// if pressure control was already selected earlier, remove the selected option
					pressure_l1_on_off_checkbox.setChecked(false);
					pressure_limit_l1_1_layout.setVisibility(View.GONE);
					pressure_limit_l1_2_layout.setVisibility(View.GONE);
					pressure_control_delay_l1_layout.setVisibility(View.GONE);
				}
			}
		} else if (id == pressure_l2_on_off_checkbox.getId()) {
			// Input 2 only sets its flag; the stored control source belongs to input 1 or the
			// combination.
			deviceSettings.setPressureInputControl2Flag(true);

			pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
			pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
			pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

			if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
				// if constant pressure flow was already selected earlier, remove the selected option
				constant_pressure_l2_checkbox.setChecked(false);
				constant_pressure_control_l2_layout.setVisibility(View.GONE);
			}
		} else if (id == constant_pressure_l2_checkbox.getId()) {
			// if constant flow (evo) setting is already checked, show message
			if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
				BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
				constant_pressure_l2_checkbox.setChecked(false);    // remove the selected option
			} else {
				deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
				deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
				constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);

				constant_pressure_l1_checkbox.setChecked(false);
				constant_pressure_l3_checkbox.setChecked(false);

				pressure_l2_on_off_checkbox.setChecked(false); // remove the selected option
				pressure_limit_l2_1_layout.setVisibility(View.GONE);
				pressure_limit_l2_2_layout.setVisibility(View.GONE);
				pressure_control_delay_l2_layout.setVisibility(View.GONE);
			}
		} else if (id == pressure_l3_on_off_checkbox.getId()) {

			// The combined group stores the current combinationSourceType as input 1's control
			// source and refreshes the label.
			deviceSettings.setPressureInputControl1Flag(true);
			deviceSettings.setPressureControl1Source(combinationSourceType);

			pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

			pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
			pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
			pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
			pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

			// A constant setting on the same combination is given up in favour of the on/off
			// control.
			if (deviceSettings.getConstantValueSource() == combinationSourceType) {
				// if constant pressure flow was already selected earlier, remove the selected option
				constant_pressure_l3_checkbox.setChecked(false);
				constant_pressure_control_l3_layout.setVisibility(View.GONE);
			}
		} else if (id == constant_pressure_l3_checkbox.getId()) {
			// if constant flow (evo) setting is already checked, show message
			if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
				BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
				constant_pressure_l3_checkbox.setChecked(false);    // remove the selected option
			} else {
				// The combined constant source is the current combinationSourceType.
				deviceSettings.setConstantValueSource(combinationSourceType);
				deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
				constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);

				constant_pressure_l1_checkbox.setChecked(false);
				constant_pressure_l2_checkbox.setChecked(false);

				pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

				// On/off control on the same combination is given up in favour of constant
				// pressure.
				if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
					// if pressure control was already selected earlier, remove the selected option
					pressure_l3_on_off_checkbox.setChecked(false);
					pressure_limit_l3_1_layout.setVisibility(View.GONE);
					pressure_limit_l3_2_layout.setVisibility(View.GONE);
					pressure_control_delay_l3_layout.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	*
	* function to deselect the pressure settings
	*
	* */
	private void deselectPressureControlFunctions(int id) {
		// Reverses one selection.
		if (id == pressure_l1_on_off_checkbox.getId()) {
			// The stored source is cleared only when it still points at input 1 and sensor 1 is
			// not a level sensor, so a level control using the same values is kept.
			if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
				deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
				deviceSettings.setPressureInputControl1Flag(false);
			}

			pressure_limit_l1_1_layout.setVisibility(View.GONE);
			pressure_limit_l1_2_layout.setVisibility(View.GONE);
			pressure_control_delay_l1_layout.setVisibility(View.GONE);
		} else if (id == constant_pressure_l1_checkbox.getId()) {
			// Turning off constant pressure on input 1 clears the shared constant setting only if
			// input 1 owns it.
			if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
					deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
					deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					// The option bits go to 0 and the option boxes of the other groups are
					// unchecked; this group's boxes are always unchecked below. Each uncheck runs
					// the option listener, which hides the threshold rows.
					deviceSettings.setConstantEvoSettings(0);

					inversion_pressure_l2_checkbox.setChecked(false);
					max_pressure_threshold_l2_checkbox.setChecked(false);
					min_pressure_threshold_l2_checkbox.setChecked(false);

					inversion_pressure_l3_checkbox.setChecked(false);
					max_pressure_threshold_l3_checkbox.setChecked(false);
					min_pressure_threshold_l3_checkbox.setChecked(false);
				}
			}

			inversion_pressure_l1_checkbox.setChecked(false);
			max_pressure_threshold_l1_checkbox.setChecked(false);
			min_pressure_threshold_l1_checkbox.setChecked(false);

			// Only the min restart row is hidden directly; the other rows are hidden through the
			// option listener.
			min_restart_condition_l1_layout.setVisibility(View.GONE);

			constant_pressure_control_l1_layout.setVisibility(View.GONE);
		} else if (id == pressure_l2_on_off_checkbox.getId()) {

			// Input 2's flag is shared with level control, so it is cleared only when sensor 2 is
			// not a level sensor.
			if (!deviceSettings.isPressureWLMFlag2()) {
				deviceSettings.setPressureInputControl2Flag(false);
			}

			pressure_limit_l2_1_layout.setVisibility(View.GONE);
			pressure_limit_l2_2_layout.setVisibility(View.GONE);

			pressure_control_delay_l2_layout.setVisibility(View.GONE);
		} else if (id == constant_pressure_l2_checkbox.getId()) {
			// Same release rule for constant pressure on input 2.
			if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
			}

			inversion_pressure_l2_checkbox.setChecked(false);
			max_pressure_threshold_l2_checkbox.setChecked(false);
			min_pressure_threshold_l2_checkbox.setChecked(false);

			constant_pressure_control_l2_layout.setVisibility(View.GONE);
		} else if (id == pressure_l3_on_off_checkbox.getId()) {

			// The combined group clears its source and both flags only when neither sensor is a
			// level sensor.
			if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
				deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
				deviceSettings.setPressureInputControl1Flag(false);
				deviceSettings.setPressureInputControl2Flag(false);
			}

			pressure_limit_l3_1_layout.setVisibility(View.GONE);
			pressure_limit_l3_2_layout.setVisibility(View.GONE);

			pressure_control_delay_l3_layout.setVisibility(View.GONE);
		} else if (id == constant_pressure_l3_checkbox.getId()) {
			// Same release rule for constant pressure on the combination.
			if (deviceSettings.getConstantValueSource() == combinationSourceType) {
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
			}

			inversion_pressure_l3_checkbox.setChecked(false);
			max_pressure_threshold_l3_checkbox.setChecked(false);
			min_pressure_threshold_l3_checkbox.setChecked(false);

			constant_pressure_control_l3_layout.setVisibility(View.GONE);
		}
	}

	/*
   *
   * function to reset the pressure controls
   *
   * */
	private void resetPressureControl(int resID) {

		// Fully resets one pressure group: unchecks and hides its on/off and constant controls,
		// clears its stored source when it is not level-owned, and unchecks its option boxes.
		int pressureSource = 0;

		switch (resID) {
			case R.id.pressure_input_source_1:
				pressureSource = Global.source.INPUT_1.ordinal();

				// This uncheck does not run the source listener's logic, which ignores non-press
				// changes; the on/off and constant unchecks do run
				// deselectPressureControlFunctions.
				pressure_input_source_1.setChecked(false);

				// pressure control l1 settings
				pressure_l1_on_off_checkbox.setChecked(false);
				pressure_l1_on_off_checkbox.setVisibility(View.GONE);
				pressure_limit_l1_1_layout.setVisibility(View.GONE);
				pressure_limit_l1_2_layout.setVisibility(View.GONE);
				pressure_control_delay_l1_layout.setVisibility(View.GONE);
				// constant pressure l1 settings
				constant_pressure_l1_checkbox.setChecked(false);
				constant_pressure_l1_checkbox.setVisibility(View.GONE);
				constant_pressure_control_l1_layout.setVisibility(View.GONE);

				// Cleared only when the stored source still points at input 1 and sensor 1 is not
				// a level sensor.
				if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
					deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
					deviceSettings.setPressureInputControl1Flag(false);
				}

				inversion_pressure_l1_checkbox.setChecked(false);
				max_pressure_threshold_l1_checkbox.setChecked(false);
				min_pressure_threshold_l1_checkbox.setChecked(false);
				break;
			case R.id.pressure_input_source_2:
				pressureSource = Global.source.INPUT_2.ordinal();

				pressure_input_source_2.setChecked(false);

				// pressure control l2 settings
				pressure_l2_on_off_checkbox.setChecked(false);
				pressure_l2_on_off_checkbox.setVisibility(View.GONE);
				pressure_limit_l2_1_layout.setVisibility(View.GONE);
				pressure_limit_l2_2_layout.setVisibility(View.GONE);
				pressure_control_delay_l2_layout.setVisibility(View.GONE);
				// constant pressure l2 settings
				constant_pressure_l2_checkbox.setChecked(false);
				constant_pressure_l2_checkbox.setVisibility(View.GONE);
				constant_pressure_control_l2_layout.setVisibility(View.GONE);

				// Input 2's flag is cleared only when sensor 2 is not a level sensor.
				if (!deviceSettings.isPressureWLMFlag2()) {
					deviceSettings.setPressureInputControl2Flag(false);
				}

				inversion_pressure_l2_checkbox.setChecked(false);
				max_pressure_threshold_l2_checkbox.setChecked(false);
				min_pressure_threshold_l2_checkbox.setChecked(false);
				break;
			case R.id.pressure_input_source_combine:

				// The combined group's source is the current combinationSourceType.
				pressureSource = combinationSourceType;

				pressure_input_source_combine.setChecked(false);

				// pressure control l3 settings
				pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
				pressure_l3_on_off_checkbox.setChecked(false);
				pressure_l3_on_off_checkbox.setVisibility(View.GONE);
				pressure_limit_l3_1_layout.setVisibility(View.GONE);
				pressure_limit_l3_2_layout.setVisibility(View.GONE);
				pressure_control_delay_l3_layout.setVisibility(View.GONE);
				// constant pressure l3 settings
				constant_pressure_l3_checkbox.setChecked(false);
				constant_pressure_l3_checkbox.setVisibility(View.GONE);
				constant_pressure_control_l3_layout.setVisibility(View.GONE);


				// Cleared only when the stored source is the current combination and neither
				// sensor is a level sensor.
				if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
					deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
					deviceSettings.setPressureInputControl1Flag(false);
					deviceSettings.setPressureInputControl2Flag(false);
				}

				inversion_pressure_l3_checkbox.setChecked(false);
				max_pressure_threshold_l3_checkbox.setChecked(false);
				min_pressure_threshold_l3_checkbox.setChecked(false);
				break;
		}

		// A constant setting still on this group's source is cleared too; for the combined group
		// the comparison uses the current combinationSourceType.
		if (deviceSettings.getConstantValueSource() == pressureSource) {
			if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
				deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
				deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
			}
		}

	}

	@SuppressLint("SetTextI18n")
	private void loadControlByWlm() {
		// Level control uses the sensors marked as level sensors; the combination needs both.
		boolean wlm1 = false;
		boolean wlm2 = false;
		boolean clickable = false;
		boolean changeValue = false;

		if (deviceSettings.isPressureWLMFlag()) {
			wlm1 = true;
			clickable = true;
		}
		level_input_source_1.setClickable(wlm1);

		if (deviceSettings.isPressureWLMFlag2()) {
			wlm2 = true;
			clickable = true;
		}
		level_input_source_2.setClickable(wlm2);

		// The combined box is clickable only when both sensors are level sensors.
		if (wlm1 && wlm2) {
			level_input_source_combine.setClickable(true);
			clickable = true;
		} else {
			level_input_source_combine.setClickable(false);
		}
		level_checkbox.setClickable(clickable);

		// Input 1's stored source is read only when its control flag is set and some level sensor
		// exists.
		if (clickable && deviceSettings.isPressureInputControl1Flag()) {
			try {
				// Sources other than those handled below fall to the default and leave the level
				// groups unchecked.
				Global.source tmp = Global.source.values()[deviceSettings.getPressureControl1Source()];
				switch (tmp.ordinal()) {
					// single sensor on input 1
					case 1:
						if (wlm1) {
							level_input_source_1.setChecked(true);
							changeValue = true;
							level_limit_l1_1_layout.setVisibility(View.VISIBLE);
							level_limit_l1_2_layout.setVisibility(View.VISIBLE);
							level_control_delay_l1_layout.setVisibility(View.VISIBLE);
						}
						break;

					// combinations of both sensors
					case 3:
					case 4:
					case 5:
						if (wlm1 && wlm2) {
							level_input_source_combine.setChecked(true);
							changeValue = true;
							combinationSourceType = deviceSettings.getPressureControl1Source();
							level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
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
		// Input 2's group is restored from its flag when sensor 2 is a level sensor.
		if (wlm2 && deviceSettings.isPressureInputControl2Flag()) {
			level_input_source_2.setChecked(true);
			changeValue = true;
			level_limit_l2_1_layout.setVisibility(View.VISIBLE);
			level_limit_l2_2_layout.setVisibility(View.VISIBLE);
			level_control_delay_l2_layout.setVisibility(View.VISIBLE);
		}
		// The level source listener is attached only to usable boxes, after their state is set, so
		// loading does not run it.
		if (wlm1) {
			level_input_source_1.setEnabled(true);
			level_input_source_1.setTextColor(Color.BLACK);
			help_level_input_source_1.setVisibility(View.GONE);
			level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
		} else {
			level_input_source_1.setEnabled(false);
			level_input_source_1.setTextColor(Color.GRAY);
			help_level_input_source_1.setVisibility(View.VISIBLE);
		}
		if (wlm2) {
			level_input_source_2.setEnabled(true);
			level_input_source_2.setTextColor(Color.BLACK);
			help_level_input_source_2.setVisibility(View.GONE);
			level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
		} else {
			level_input_source_2.setEnabled(false);
			level_input_source_2.setTextColor(Color.GRAY);
			help_level_input_source_2.setVisibility(View.VISIBLE);
		}
		if (wlm1 && wlm2) {
			level_input_source_combine.setEnabled(true);
			level_input_source_combine.setTextColor(Color.BLACK);
			help_level_input_source_combine.setVisibility(View.GONE);
			level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
		} else {
			level_input_source_combine.setEnabled(false);
			level_input_source_combine.setTextColor(Color.GRAY);
			help_level_input_source_combine.setVisibility(View.VISIBLE);
		}
		// The master box is checked when any level group was restored, and levelMsg selects the
		// matching help text.
		if (changeValue) {
			level_checkbox.setEnabled(true);
			level_checkbox.setTextColor(Color.BLACK);
			levelMsg = 0;
			level_checkbox.setChecked(true);
			level_input_source_layout.setVisibility(View.VISIBLE);
		} else {
			level_checkbox.setChecked(false);
			level_input_source_layout.setVisibility(View.GONE);
			// Disabled only when no level sensor exists at all.
			if (!clickable) {
				level_checkbox.setEnabled(false);
				level_checkbox.setTextColor(Color.GRAY);
				levelMsg = 1;
			}
		}
		// Attached last, so the first load's setChecked calls above do not run it.
		level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
	}

	private void resetLevelControl(int id) {
		// Unchecks and hides one level group. Stored values are cleared only when the sensor
		// behind them is a level sensor, so settings owned by pressure control survive.
		switch (id) {
			case R.id.level_input_source_1:
				level_input_source_1.setChecked(false);
				level_limit_l1_1_layout.setVisibility(View.GONE);
				level_limit_l1_2_layout.setVisibility(View.GONE);
				level_control_delay_l1_layout.setVisibility(View.GONE);

				// Input 1 is cleared only if its stored source is still INPUT_1.
				if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())) {
					if (deviceSettings.isPressureWLMFlag()) {
						deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setPressureInputControl1Flag(false);
					}
				}
				break;
			case R.id.level_input_source_2:
				level_input_source_2.setChecked(false);
				level_limit_l2_1_layout.setVisibility(View.GONE);
				level_limit_l2_2_layout.setVisibility(View.GONE);
				level_control_delay_l2_layout.setVisibility(View.GONE);

				// Input 2's flag is cleared only for a level sensor.
				if (deviceSettings.isPressureWLMFlag2()) {
					deviceSettings.setPressureInputControl2Flag(false);
				}
				break;
			case R.id.level_input_source_combine:
				level_input_source_combine.setChecked(false);
				level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
				level_limit_l3_1_layout.setVisibility(View.GONE);
				level_limit_l3_2_layout.setVisibility(View.GONE);
				level_control_delay_l3_layout.setVisibility(View.GONE);

				// The combined group is cleared only if input 1's source is the current
				// combinationSourceType and both sensors are level sensors.
				if ((deviceSettings.getPressureControl1Source() == combinationSourceType)) {
					if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
						deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
						deviceSettings.setPressureInputControl1Flag(false);
						deviceSettings.setPressureInputControl2Flag(false);
					}
				}
				break;
		}
	}

	private void loadControlWaterMeter() {
		// Restores the water meter section.
		boolean isFlowMeter = deviceSettings.isFlowMeterFlag();
		boolean visible = false;
		water_meter_checkbox.setClickable(isFlowMeter);

		// The section is active when amount control is 1 or 2, or when flow holds the constant
		// setting with the binary flow source.
		if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
			help_daily_amount_control.setVisibility(View.VISIBLE);
			// Checking the amount box runs its listener, which writes amount control 1. The saved
			// value is read first and written back afterwards, so a stored 2 survives loading.
			int amountControlSetting = deviceSettings.getAmountControlSetting();
			water_amount_checkbox.setChecked(true);
			deviceSettings.setAmountControlSetting(amountControlSetting);
			water_amount_checkbox.setVisibility(View.VISIBLE);
			amount_layout.setVisibility(View.VISIBLE);
			visible = true;
		}
		// The constant flow box listener ignores non-press changes, so checking it here writes
		// nothing.
		if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
			if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
				constant_flow_checkbox.setChecked(true);
				constant_flow_checkbox.setVisibility(View.VISIBLE);
				constant_flow_layout.setVisibility(View.VISIBLE);
				help_constant_flow_control.setVisibility(View.VISIBLE);
				visible = true;
			}
		}
		// Active: the master box is checked and all sub-options are shown.
		if (visible) {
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

			// Inactive: the master box is unchecked, and without a flow meter it is also disabled
			// with waterMeterMsg 1.
			if (!isFlowMeter) {
				water_meter_checkbox.setEnabled(false);
				water_meter_checkbox.setTextColor(Color.GRAY);
				waterMeterMsg = 1;
			}
		}
		// Attached last, and its listener also ignores non-press changes, so loading never clears
		// settings.
		water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
	}

	@SuppressLint("SetTextI18n")
	private void loadPsu(Boolean always,
						 Boolean sunswitch,
						 Boolean delayed,
						 Integer sunswitch1,
						 Integer sunswitch2,
						 Boolean timer,
						 Integer runtime1,
						 Integer runtime2,
						 Integer pausetime1,
						 Integer pausetime2,
						 Boolean smartStart,
						 Integer smartstarttime,
						 Boolean speedLimit,
						 Double speed,
						 Boolean weakGridMode) {

		// Redraws the PSU section from the given values. All detail rows are hidden first and then
		// shown per mode.
		psu_timer_labelline.setVisibility(View.GONE);
		psu_timer_valueline.setVisibility(View.GONE);

		IrrLimitLabelLine1.setVisibility(View.GONE);
		ActIrr1Text.setVisibility(View.GONE);
		psu_ssw_limit1_layout.setVisibility(View.GONE);
		psu_limit1_value_layout.setVisibility(View.GONE);

		psu_ssw_limit2_layout.setVisibility(View.GONE);
		psu_limit2_value_layout.setVisibility(View.GONE);

		psu_speed_label_line.setVisibility(View.GONE);
		psu_speed_value_line.setVisibility(View.GONE);

		// The overview is expanded when any run mode is on and collapsed otherwise.
		if (always || timer || sunswitch) {
			psu_overview.setVisibility(View.VISIBLE);
			psu_arrow.setImageResource(R.drawable.expand_less);
		} else {
			psu_overview.setVisibility(View.GONE);
			psu_arrow.setImageResource(R.drawable.expand_more);
		}

		// Run-always unchecks timer and sunswitch; a timer or sunswitch argument that is also true
		// then unchecks run-always again, so those two win when several mode flags are set.
		if (always) {
			psu_always_checkbox.setChecked(true);
			psu_timer_checkbox.setChecked(false);
			psu_sunswitch_checkbox.setChecked(false);

			psu_timer_labelline.setVisibility(View.GONE);
			psu_timer_valueline.setVisibility(View.GONE);

			IrrLimitLabelLine1.setVisibility(View.GONE);
			ActIrr1Text.setVisibility(View.GONE);
			psu_ssw_limit1_layout.setVisibility(View.GONE);
			psu_limit1_value_layout.setVisibility(View.GONE);

			psu_ssw_limit2_layout.setVisibility(View.GONE);
			psu_limit2_value_layout.setVisibility(View.GONE);

			psu_speed_label_line.setVisibility(View.GONE);
			psu_speed_value_line.setVisibility(View.GONE);
		}
		// Timer mode shows the start and stop rows.
		if (timer) {
			psu_always_checkbox.setChecked(false);
			psu_timer_checkbox.setChecked(true);
			psu_timer_labelline.setVisibility(View.VISIBLE);
			psu_timer_valueline.setVisibility(View.VISIBLE);
		}
		// Sunswitch mode shows the irradiation limits and the live value.
		if (sunswitch) {
			psu_always_checkbox.setChecked(false);
			psu_sunswitch_checkbox.setChecked(true);

			IrrLimitLabelLine1.setVisibility(View.VISIBLE);
			ActIrr1Text.setVisibility(View.VISIBLE);
			psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
			psu_limit1_value_layout.setVisibility(View.VISIBLE);

			psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
			psu_limit2_value_layout.setVisibility(View.VISIBLE);
		}

		if (delayed) {
		}
		// The speed limit and smartstart rows follow their own flags regardless of the run mode.
		if (speedLimit) {
			psu_speed_limit_checkbox.setChecked(true);
			psu_speed_label_line.setVisibility(View.VISIBLE);
			psu_speed_value_line.setVisibility(View.VISIBLE);
		} else {
			psu_speed_limit_checkbox.setChecked(false);
			psu_speed_label_line.setVisibility(View.GONE);
			psu_speed_value_line.setVisibility(View.GONE);
		}
		if (smartStart) {
			psu_smartstart_checkbox.setChecked(true);
			psu_smartstart_valueline.setVisibility(View.VISIBLE);
			psu_smartstart_labelLine.setVisibility(View.VISIBLE);
		} else {
			psu_smartstart_checkbox.setChecked(false);
			psu_smartstart_valueline.setVisibility(View.GONE);
			psu_smartstart_labelLine.setVisibility(View.GONE);
		}
		// Weak grid mode has no rows of its own, only the checkbox state.
		psu_weak_grid_mode_checkbox.setChecked(weakGridMode);
		psu_ssw_limit1_value.setText(output.outputString(sunswitch1, Output.ValueType.NONE, true, false));
		psu_ssw_limit2_value.setText(output.outputString(sunswitch2, Output.ValueType.NONE, true, false));
		psurttimer_on_value.setOnClickListener(psuRunClickListener);
		psurttimer_off_value.setOnClickListener(psuPauseClickListener);

		psurttimer_on_value.setOnClickListener(psuRunClickListener);
		psurttimer_off_value.setOnClickListener(psuPauseClickListener);

		// runtime1 and runtime2 are the hour and minute parts. When both are 0, 570 minutes are
		// stored, which the buttons show as hour 9 and minute 30.
		if (runtime1 == 0 && runtime2 == 0) {
			deviceSettings.setSmartPSURunningValue(570);
		}
		// A zero stop time becomes 990 minutes, shown as hour 16 and minute 30.
		if (pausetime1 == 0 && pausetime2 == 0) {
			deviceSettings.setSmartPSUStopValue(990);
		}
		// The buttons read the stored values after the defaults above, not the arguments.
		psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60)
				+ ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
		psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60)
				+ ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));
		psu_speed_value.setText(output.outputString(speed, Output.ValueType.PSK2_SPEED, true, false));
		psu_smartstart_value.setText(output.outputString(smartstarttime, Output.ValueType.NONE, true, false));

		// Listeners are attached at the end, so on the first load the setChecked calls above do
		// not run them; on later loads they are already attached and do.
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

	private void loadBinaryOutputSettings() {
		// Any set bit expands the section; 0 collapses it.
		if (deviceSettings.getBinaryOutputSettings() == 0) {
			binary_output_overview.setVisibility(View.GONE);
			binary_output_arrow.setImageResource(R.drawable.expand_more);
		} else {
			binary_output_overview.setVisibility(View.VISIBLE);
			binary_output_arrow.setImageResource(R.drawable.expand_less);
		}

		// Bit 0x01 is pump speed, 0x02 sun switch, 0x04 source low and 0x08 tank full, the same
		// layout checkBinaryOutputSettings packs.
		if ((deviceSettings.getBinaryOutputSettings() & 0x01) != 0) {
			pump_speed_activate_checkbox.setChecked(true);
			binaryOutputPumpSpeed = true;
		} else {
			pump_speed_activate_checkbox.setChecked(false);
			binaryOutputPumpSpeed = false;
		}
		if ((deviceSettings.getBinaryOutputSettings() & 0x02) != 0) {
			sun_switch_activate_checkbox.setChecked(true);
			binaryOutputSunSwitch = true;
		} else {
			sun_switch_activate_checkbox.setChecked(false);
			binaryOutputSunSwitch = false;
		}
		if ((deviceSettings.getBinaryOutputSettings() & 0x04) != 0) {
			source_low_activate_checkbox.setChecked(true);
			binaryOutputSourceLow = true;
		} else {
			source_low_activate_checkbox.setChecked(false);
			binaryOutputSourceLow = false;
		}
		if ((deviceSettings.getBinaryOutputSettings() & 0x08) != 0) {
			tank_full_activate_checkbox.setChecked(true);
			binaryOutputTankFull = true;
		} else {
			tank_full_activate_checkbox.setChecked(false);
			binaryOutputTankFull = false;
		}
		// The checkbox listeners are attached after the boxes are set, so the first load does not
		// pack the byte again.
		binary_output_arrow.setOnClickListener(binaryOutputClickListener);

		pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
		sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
		source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
		tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);

	}

	/**
	 * Time picker dialog whose onTimeChanged does nothing; the chosen time reaches the
	 * OnTimeSetListener given to the constructor.
	 */
	public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

		/**
		 * Passes everything to TimePickerDialog unchanged.
		 */
		public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		/**
		 * Called on each change of the picker; the empty body ignores it.
		 */
		@Override
		public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
			//empty to do nothing when time is changed
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the three time pickers; the Activity calls this once per id and keeps the dialog
		// for later use.
		TimePickerDialog tpd = null;

		switch (id) {
			// PSU run timer
			case PSU_RUN_TIME_DIALOG:
				// Stored minutes are split into hour and minute and clamped to 0..23 and 0..59, so
				// 1500 minutes opens at hour 23, minute 0. The picker uses the 24-hour view.
				tpd = new TimerTimePicker(this, psuRunTimeSetListener,
						Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0),
						Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0),
						true) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof TimePickerDialog) {
							((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
						}
						super.onClick(dialog, which);
					}
				};
				tpd.setTitle(R.string.operation_rttimer_start);
				// Takes focus away from any input field so its focus-loss listener stores its
				// value before the picker opens.
				this.dummyText.requestFocus();
				break;
			// PSU pause timer
			case PSU_PAUSE_TIME_DIALOG:
				// Same construction for the stop time, from the stored stop minutes.
				tpd = new TimerTimePicker(this, psuPauseTimeSetListener,
						Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0),
						Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0),
						true) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof TimePickerDialog) {
							((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
						}
						super.onClick(dialog, which);
					}
				};
				tpd.setTitle(R.string.operation_rttimer_stop);
				this.dummyText.requestFocus();
				break;
			// daily amount reset time
			case AMOUNT_RESET_TIME_DIALOG:
				// Same construction for the daily amount reset time, from the stored reset
				// minutes.
				tpd = new TimerTimePicker(this, rtRunTimeSetListener,
						Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
						Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
						true) {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof TimePickerDialog) {
							((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
						}
						super.onClick(dialog, which);
					}
				};
				tpd.setTitle(R.string.feature_daily_amount_reset);
				break;
		}

		// Unknown ids return null.
		return tpd;
	}

	/**
	 * save the current feature values to known_device
	 */
	private void saveSystem() {

		// field that shall receive the focus is made to a dummy txtView to avoid focus on
		// input fields
		dummyText.requestFocus();

		//Remove receivers
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught; onDestroy unregisters again and relies on the same catch.
			if (this.connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
			if (this.actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: "+e.getMessage(), e);
		}

		// finish the activity and pass over the result to the calling activity
		Intent intent = new Intent();
		// The returned extras include the current ONLINE_STATUS; the edited settings themselves
		// live in the shared DeviceSettings instance.
		intent.putExtras(extras);

		// The result code is the ordinal of CHANGE_SETTINGS.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
		// Finishing also triggers onDestroy, whose unregister calls then hit the catches.
		finish();
	} // saveSystem

	/**
	 * leave activity without saving current settings to known_device
	 * or saving the current settings to the pump
	 */
	private void cancelSystem() {

		new DeviceSettings(this.originalDeviceSettings);

		//Remove receivers
		try {
			// Receivers are removed here too.
			if (this.connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
			if (this.actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: "+e.getMessage(), e);
		}

		// No result is set, so the caller receives the activity's default result.
		finish();
	} // cancelSystem

	/**
	 * Each help handler passes the section key, the id of the tapped help icon and, for sections
	 * with a not-available message, the current state.
	 */
	public void OnPressureHelpClick(View v) {
		showHelp(HELP_PRESSURE_ID, v.getId(), this.pressureMsg);
	}

	public void OnLevelHelpClick(View v) {
		showHelp(HELP_LEVEL_CONTROL_ID, v.getId(), this.levelMsg);
	}

	public void OnWaterMeterHelpClick(View v) {
		showHelp(HELP_WATER_METER_ID, v.getId(), this.waterMeterMsg);
	}

	/**
	 * The PSU and binary output sections have no not-available state, so they pass 0.
	 */
	public void OnPsuHelpClick(View v) {
		showHelp(HELP_PSU_ID, v.getId(), 0);
	}

	public void OnBinaryOutputHelpClick(View v) {
		showHelp(HELP_BINARY_OUTPUT, v.getId(), 0);
	}

	private void showHelp(int index, int id, int state) {

		// Title and message are chosen by section, then by the help icon's id, and for the master
		// help icons by the state.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (index) {
			// State 0 gives the normal hint, 1 the not-available hint, and anything else the
			// normal hint.
			case HELP_PRESSURE_ID: // pressure control && input and output parameters
				switch (id) {
					case R.id.help_pressure_control:
						// The master help icon's text depends on whether pressure control can be
						// used.
						switch (state) {
							case 0:
								builder.setTitle(R.string.help_wlm_title4);
								builder.setMessage(R.string.feature_help_hint1);
								break;
							case 1:
								builder.setTitle(R.string.help_wlm_title1);
								builder.setMessage(R.string.help_wlm_msg4);
								break;
							default:
								builder.setTitle(R.string.help_wlm_title4);
								builder.setMessage(R.string.feature_help_hint1);
								break;
						} // switch (state)
						break;
					case R.id.help_pressure_input_source_1:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint2);
						break;
					case R.id.help_pressure_input_source_2:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint3);
						break;
					case R.id.help_pressure_input_source_combine:
						builder.setTitle(R.string.help_wlm_title1);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					case R.id.help_pressure_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					case R.id.help_pressure_adjustment_speed:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint10));
						break;
					case R.id.help_pressure_inversion:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint11));
						break;
					case R.id.help_max_pressure_threshold_control:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint12));
						break;
					case R.id.help_min_pressure_threshold_control:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint13));
						break;
					case R.id.help_max_pressure_overshoot_tolerance:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint14));
						break;
					case R.id.help_min_pressure_overshoot_tolerance:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(getString(R.string.feature_hint14));
						break;
					case R.id.help_constant_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint6);
						break;
					case R.id.help_constant_stop_pressure:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint7);
						break;
					default:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage("");
						break;
				} // switch (id)
				break;
			// Level help: the master icon again switches on the state.
			case HELP_LEVEL_CONTROL_ID: // level control
				switch (id) {
					case R.id.help_level_control:
						switch (state) {
							case 0:
								builder.setTitle(R.string.feature_help_hint8);
								builder.setMessage(R.string.feature_help_hint9);
								break;
							case 1:
								builder.setTitle(R.string.feature_help_hint8);
								builder.setMessage(R.string.feature_help_hint10);
								break;
							default:
								builder.setTitle(R.string.feature_help_hint8);
								builder.setMessage(R.string.feature_help_hint9);
								break;
						} // switch (state)
						break;
					case R.id.help_level_input_source_1:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint11);
						break;
					case R.id.help_level_input_source_2:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint12);
						break;
					case R.id.help_level_input_source_combine:
						builder.setTitle(R.string.feature_help_hint8);
						builder.setMessage(R.string.feature_help_hint4);
						break;
					case R.id.help_level_on_off:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage(R.string.feature_help_hint5);
						break;
					default:
						builder.setTitle(R.string.help_wlm_title4);
						builder.setMessage("");
						break;
				} // switch (id)
				break;
			// Water meter help, including the static head icon; the master icon switches on the
			// state for its message.
			case HELP_WATER_METER_ID: // water meter control
				switch (id) {
					case R.id.help_daily_amount_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint16);
						break;
					case R.id.help_constant_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint17);
						break;
					case R.id.help_constant_stop_flow_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(R.string.feature_help_hint18);
						break;
					case R.id.help_static_head_iv:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.static_head_info));
						break;
					case R.id.help_water_meter_control:
						builder.setTitle(R.string.feature_help_hint13);
						switch (state) {
							case 0:
								builder.setMessage(R.string.feature_help_hint14);
								break;
							case 1:
								builder.setMessage(R.string.feature_help_hint15);
								break;
							default:
								builder.setMessage(R.string.feature_help_hint14);
								break;
						}
						break;
					case R.id.help_flow_adjustment_speed:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint15));
						break;
					case R.id.help_flow_inversion:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint16));
						break;
					case R.id.help_max_flow_threshold_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint17));
						break;
					case R.id.help_min_flow_threshold_control:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint18));
						break;
					case R.id.help_max_flow_overshoot_tolerance:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint19));
						break;
					case R.id.help_min_flow_overshoot_tolerance:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage(getString(R.string.feature_hint19));
						break;
					default:
						builder.setTitle(R.string.feature_help_hint13);
						builder.setMessage("");
						break;
				} // switch (id)
				break;
			// PSU help; an unknown id falls back to the run-always text.
			case HELP_PSU_ID: // PSU
				switch (id) {
					case R.id.help_psu_always:
						builder.setTitle(R.string.help_psu_title1);
						builder.setMessage(R.string.help_psu_msg1);
						break;
					case R.id.help_psu_timer:
						builder.setTitle(R.string.help_psu_title2);
						builder.setMessage(R.string.help_psu_msg2);
						break;
					case R.id.help_psu_sunswitch:
						builder.setTitle(R.string.help_psu_title3);
						builder.setMessage(R.string.help_psu_msg3);
						break;
					case R.id.help_psu_smartstart:
						builder.setTitle(R.string.help_psu_title4);
						builder.setMessage(R.string.help_psu_msg4);
						break;
					case R.id.help_psu_weak_grid_mode:
						builder.setTitle(R.string.features_psu_weak_grid_1);
						builder.setMessage(getString(R.string.features_psu_weak_grid_2)+"\n"+getString(R.string.features_psu_weak_grid_3));
						break;
					case R.id.help_psu_speed_limit:
						builder.setTitle(R.string.help_psu_title5);
						builder.setMessage(R.string.help_speed_msg1);
						break;
					default:
						builder.setTitle(R.string.help_psu_title1);
						builder.setMessage(R.string.help_psu_msg1);
						break;
				} // switch (id)
				break;
			// Binary output help shares one title; an unknown id shows "-".
			case HELP_BINARY_OUTPUT: // binary output
				builder.setTitle(R.string.feature_binary_output_title);
				switch (id) {
					case R.id.help_tank_full_activate:
						builder.setMessage(R.string.feature_help_hint29);
						break;
					case R.id.help_source_low_activate:
						builder.setMessage(R.string.feature_help_hint28);
						break;
					case R.id.help_pump_speed_activate:
						builder.setMessage(R.string.feature_help_hint26);
						break;
					case R.id.help_sun_switch_activate:
						builder.setMessage(R.string.feature_help_hint27);
						break;
					default:
						builder.setMessage("-");
						break;
				}
				break;
			default:
				builder.setTitle(R.string.help_wlm_title4);
				builder.setMessage("");
				break;
		} // switch (index)

		// The dialog can be dismissed with back, and its OK button only closes it.
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		// The built dialog is handed to DialogHelper to be shown.
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	// back key leaves the activity without saving
	@Override
	public void onBackPressed() {
		cancelSystem();
	} // onBackPressed

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered again in case the screen is destroyed without save or
		// cancel; the catches absorb the exception when they are already gone.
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

	private void checkFeatureList() {
		// When either pressure sensor exists, every level control is made clickable, overriding
		// the clickable state loadControlByWlm derived from the level sensor flags.
		if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
			level_checkbox.setClickable(true);
			level_input_source_1.setClickable(true);
			level_input_source_2.setClickable(true);
			level_input_source_combine.setClickable(true);
			BaseUtils.enableButton(this, level_limit_l1_1_button);
			BaseUtils.enableButton(this, level_limit_l1_2_button);
			level_limit_l1_1_value.setClickable(true);
			level_limit_l1_2_value.setClickable(true);
			BaseUtils.enableButton(this, level_limit_l2_1_button);
			BaseUtils.enableButton(this, level_limit_l2_2_button);
			level_limit_l2_1_value.setClickable(true);
			level_limit_l2_2_value.setClickable(true);
			BaseUtils.enableButton(this, level_limit_l3_1_button);
			BaseUtils.enableButton(this, level_limit_l3_2_button);
			level_limit_l3_1_value.setClickable(true);
			level_limit_l3_2_value.setClickable(true);
			level_control_delay_l1_value.setClickable(true);
			level_control_delay_l2_value.setClickable(true);
			level_control_delay_l3_value.setClickable(true);
		}
		// The PSU controls are always made usable, whatever the device reports.
		psu_always_checkbox.setClickable(true);
		psu_timer_checkbox.setClickable(true);
		psu_sunswitch_checkbox.setClickable(true);
		psu_speed_limit_checkbox.setClickable(true);
		psu_smartstart_checkbox.setClickable(true);
		psu_weak_grid_mode_checkbox.setClickable(true);
		BaseUtils.enableButton(this, psurttimer_on_value);
		BaseUtils.enableButton(this, psurttimer_off_value);
		psu_ssw_limit1_value.setEnabled(true);
		psu_ssw_limit2_value.setEnabled(true);
		psu_speed_value.setEnabled(true);
		psu_smartstart_value.setEnabled(true);
	}

	@SuppressLint("SetTextI18n")
	private void initiatePressureControlLayout_l1() {
		// Builds pressure group 1 from an included layout. The three groups include the same
		// layouts, so their children share ids.
		View pressureView = findViewById( R.id.pressure_switch_control_1 );
		pressure_l1_on_off_checkbox = (CheckBox) pressureView.findViewById(R.id.pressure_on_off_checkbox);
		// Each found view gets a new id from generateViewId, which lets the shared listeners tell
		// the groups apart by getId(). A view must be looked up before its id is replaced.
		pressure_l1_on_off_checkbox.setId(generateViewId());
		pressure_limit_l1_1_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_limit1_layout);
		pressure_limit_l1_1_layout.setId(generateViewId());
		pressure_limit_l1_2_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_limit2_layout);
		pressure_limit_l1_2_layout.setId(generateViewId());
		pressure_limit_l1_1_button = (Button) pressureView.findViewById(R.id.pressure_limit1_button);
		pressure_limit_l1_1_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l1_1_button);
		pressure_limit_l1_2_button = (Button) pressureView.findViewById(R.id.pressure_limit2_button);
		pressure_limit_l1_2_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l1_2_button);
		pressure_limit_l1_1_value = (EditText) pressureView.findViewById(R.id.pressure_limit1_value);
		pressure_limit_l1_1_value.setId(generateViewId());
		pressure_limit_l1_2_value = (EditText) pressureView.findViewById(R.id.pressure_limit2_value);
		pressure_limit_l1_2_value.setId(generateViewId());
		pressure_limit_l1_1_unit = (TextView) pressureView.findViewById(R.id.pressure_limit1_unit);
		pressure_limit_l1_1_unit.setId(generateViewId());
		pressure_limit_l1_2_unit = (TextView) pressureView.findViewById(R.id.pressure_limit2_unit);
		pressure_limit_l1_2_unit.setId(generateViewId());

		// The on/off listener is attached before any state is set; loadControlByPressure later
		// checks the box and runs it.
		pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
		// A negative stored first limit is shown as maxPressureInput and a negative second limit
		// as 1.5; these defaults are only displayed and get stored once the field loses focus.
		if (deviceSettings.getPressureInputControl1Value1() < 0) {
			pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		// Requests a redraw of the field after its text was set.
		pressure_limit_l1_1_value.invalidate();
		// Groups 1, 2 and 3 share the first-limit and second-limit listeners, which tell the
		// groups apart by id.
		pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
		pressure_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
		if (deviceSettings.getPressureInputControl1Value2() < 0) {
			pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		pressure_limit_l1_2_value.invalidate();
		pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
		pressure_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
		if (deviceSettings.isPressureSwitchControl1Flag()) {
			pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
			pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
			// With the flag set, limit 1 is the "above" point and limit 2 the "below" point, so
			// limit 2 has to sit under limit 1. If it does not, limit 2 is moved down by 20% of
			// limit 1, or by at least 0.5, and kept within 0 to maxPressureInput. For example,
			// limit 1 = 3.0 gives 3.0 - max(0.5, 0.6) = 2.4, and limit 1 = 0.3 gives max(0.3 -
			// 0.5, 0) = 0.
			if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
				deviceSettings.setPressureInputControl1Value2(
						Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
				pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		} else {
			// Flag clear: the labels read below then above and limit 2 is raised above limit 1
			// when needed. Example: limit 1 = 3.0 and limit 2 = 2.0 give 3.0 + 0.6 = 3.6.
			pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
			pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
			if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
				deviceSettings.setPressureInputControl1Value2(
						Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
				pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		}
		// Both buttons of the pair share one click listener, so either flips the direction.
		pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
		pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);
		// Delay row of group 1.
		pressure_control_delay_l1_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_control_delay);
		pressure_control_delay_l1_layout.setId(generateViewId());
		pressure_control_delay_l1_value = (EditText) pressureView.findViewById(R.id.pressure_control_delay_value);
		pressure_control_delay_l1_value.setId(generateViewId());
		// The delay shown is clamped to 0..255.
		if (deviceSettings.getPressureControl1Delay() < 0) {
			pressure_control_delay_l1_value.setText("0");
		} else if (deviceSettings.getPressureControl1Delay() > 255) {
			pressure_control_delay_l1_value.setText("255");
		} else {
			pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
		}
		pressure_control_delay_l1_value.invalidate();
		// On focus loss an empty delay becomes 0 and anything above 255 becomes 255 before it is
		// stored.
		pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (pressure_control_delay_l1_value.getText().length() <= 0) {
						pressure_control_delay_l1_value.setText("0");
					}
					// Pressure groups 1 and 3 and level groups 1 and 3 all write the same Control1
					// delay.
					if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
						pressure_control_delay_l1_value.setText("255");
					}
					deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
				}
			}
		});

		// Constant pressure block of group 1, from its own included layout, with the same id
		// replacement.
		View constantPressureView = findViewById(R.id.constant_pressure_1);
		constant_pressure_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.constant_pressure_checkbox);
		constant_pressure_l1_checkbox.setId(generateViewId());
		constant_pressure_control_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_control_view);
		constant_pressure_control_l1_layout.setId(generateViewId());
		pressure_set_point_l1_value = (EditText) constantPressureView.findViewById(R.id.set_point_value);
		pressure_set_point_l1_value.setId(generateViewId());
		pressure_set_point_l1_unit = (TextView) constantPressureView.findViewById(R.id.set_point_unit);
		pressure_set_point_l1_unit.setId(generateViewId());
		pressure_Kp_label_l1 = (TextView) constantPressureView.findViewById(R.id.kp_label);
		pressure_Kp_label_l1.setId(generateViewId());
		pressure_Kp_value_l1 = (EditText) constantPressureView.findViewById(R.id.Kp_value);
		pressure_Kp_value_l1.setId(generateViewId());
		inversion_pressure_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.pressure_inversion_checkbox);
		inversion_pressure_l1_checkbox.setId(generateViewId());
		max_pressure_threshold_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.max_pressure_threshold_checkbox);
		max_pressure_threshold_l1_checkbox.setId(generateViewId());
		max_pressure_threshold_l1_value_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_pressure_threshold_value_layout);
		max_pressure_threshold_l1_value_layout.setId(generateViewId());
		max_pressure_threshold_l1_value = (EditText) constantPressureView.findViewById(R.id.max_pressure_threshold_value);
		max_pressure_threshold_l1_value.setId(generateViewId());
		max_pressure_threshold_l1_unit = (TextView) constantPressureView.findViewById(R.id.max_pressure_threshold_unit);
		max_pressure_threshold_l1_unit.setId(generateViewId());
		max_overshoot_tolerance_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_overshoot_tolerance_layout);
		max_overshoot_tolerance_l1_layout.setId(generateViewId());
		max_overshoot_tolerance_l1_title = (LinearLayout) constantPressureView.findViewById(R.id.max_overshoot_tolerance_title);
		max_overshoot_tolerance_l1_title.setId(generateViewId());
		max_overshoot_tolerance_l1_value = (EditText) constantPressureView.findViewById(R.id.max_overshoot_tolerance_value);
		max_overshoot_tolerance_l1_value.setId(generateViewId());
		max_restart_condition_l1_line = (LinearLayout) constantPressureView.findViewById(R.id.max_restart_condition_line);
		max_restart_condition_l1_line.setId(generateViewId());
		max_restart_l1_spinner = (Spinner) constantPressureView.findViewById(R.id.max_restart_condition_spinner);
		max_restart_l1_spinner.setId(generateViewId());
		max_restart_condition_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_restart_condition_layout);
		max_restart_condition_l1_layout.setId(generateViewId());
		max_restart_condition_l1_value = (EditText) constantPressureView.findViewById(R.id.max_restart_condition_value);
		max_restart_condition_l1_value.setId(generateViewId());

		// Option listeners are attached before the boxes are restored, so restoring runs them and
		// shows the matching rows.
		inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		// Options are restored only when constant pressure is stored on input 1; bit 4 is
		// inversion, 2 max threshold and 1 min threshold.
		if (((deviceSettings.getConstantEvoSettings() & 4) == 4) &&
			(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
			(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
		  inversion_pressure_l1_checkbox.setChecked(true);
		}
		max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		// The max box is always set explicitly so an unchecked state also hides its rows.
		if (((deviceSettings.getConstantEvoSettings() & 2) == 2) &&
				(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
				(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
			max_pressure_threshold_l1_checkbox.setChecked(true);
		} else {
			max_pressure_threshold_l1_checkbox.setChecked(false);
		}
		// Tolerance and restart values are shared by all groups and displayed clamped to 0..255.
		if (deviceSettings.getConstantMaxAcceptTime() < 0) {
			max_overshoot_tolerance_l1_value.setText("0");
		} else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
			max_overshoot_tolerance_l1_value.setText("255");
		} else {
			max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
		}
		max_overshoot_tolerance_l1_value.invalidate();
		// An empty tolerance becomes 0 and a value above 255 becomes 255 before storing.
		max_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (max_overshoot_tolerance_l1_value.getText().length() <= 0) {
						max_overshoot_tolerance_l1_value.setText("0");
					}
					if (Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()) > 255) {
						max_overshoot_tolerance_l1_value.setText("255");
					}
					deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
				}
			}
		});
		if (deviceSettings.getConstantMaxRestartValue() < 0) {
			max_restart_condition_l1_value.setText("0");
		} else if (deviceSettings.getConstantMaxRestartValue() > 255) {
			max_restart_condition_l1_value.setText("255");
		} else {
			max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
		}
		max_restart_condition_l1_value.invalidate();
		// An empty restart value becomes 1, not 0, before the 255 cap.
		max_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (max_restart_condition_l1_value.getText().length() <= 0) {
						max_restart_condition_l1_value.setText("1");
					}
					if (Integer.parseInt(max_restart_condition_l1_value.getText().toString()) > 255) {
						max_restart_condition_l1_value.setText("255");
					}
					deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
				}
			}
		});
		// The min threshold widgets are found the same way as the max ones.
		min_pressure_threshold_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.min_pressure_threshold_checkbox);
		min_pressure_threshold_l1_checkbox.setId(generateViewId());
		min_pressure_threshold_l1_value_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_pressure_threshold_value_layout);
		min_pressure_threshold_l1_value_layout.setId(generateViewId());
		min_pressure_threshold_l1_value = (EditText) constantPressureView.findViewById(R.id.min_pressure_threshold_value);
		min_pressure_threshold_l1_value.setId(generateViewId());
		min_pressure_threshold_l1_unit = (TextView) constantPressureView.findViewById(R.id.min_pressure_threshold_unit);
		min_pressure_threshold_l1_unit.setId(generateViewId());
		min_overshoot_tolerance_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_overshoot_tolerance_layout);
		min_overshoot_tolerance_l1_layout.setId(generateViewId());
		min_overshoot_tolerance_l1_title = (LinearLayout) constantPressureView.findViewById(R.id.min_overshoot_tolerance_title);
		min_overshoot_tolerance_l1_title.setId(generateViewId());
		min_overshoot_tolerance_l1_value = (EditText) constantPressureView.findViewById(R.id.min_overshoot_tolerance_value);
		min_overshoot_tolerance_l1_value.setId(generateViewId());
		min_restart_condition_l1_line = (LinearLayout) constantPressureView.findViewById(R.id.min_restart_condition_line);
		min_restart_condition_l1_line.setId(generateViewId());
		min_restart_l1_spinner = (Spinner) constantPressureView.findViewById(R.id.min_restart_condition_spinner);
		min_restart_l1_spinner.setId(generateViewId());
		min_restart_condition_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_restart_condition_layout);
		min_restart_condition_l1_layout.setId(generateViewId());
		min_restart_condition_l1_value = (EditText) constantPressureView.findViewById(R.id.min_restart_condition_value);
		min_restart_condition_l1_value.setId(generateViewId());
		// Restored only for constant pressure on input 1, with bit 1 as the min threshold.
		min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		if (((deviceSettings.getConstantEvoSettings() & 1) == 1) &&
				(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
				(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
			min_pressure_threshold_l1_checkbox.setChecked(true);
		} else {
			min_pressure_threshold_l1_checkbox.setChecked(false);
		}
		// The min tolerance shown is clamped to 0..255 like the max one.
		if (deviceSettings.getConstantMinAcceptTime() < 0) {
			min_overshoot_tolerance_l1_value.setText("0");
		} else if (deviceSettings.getConstantMinAcceptTime() > 255) {
			min_overshoot_tolerance_l1_value.setText("255");
		} else {
			min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
		}
		min_overshoot_tolerance_l1_value.invalidate();
		min_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (min_overshoot_tolerance_l1_value.getText().length() <= 0) {
						min_overshoot_tolerance_l1_value.setText("0");
					}
					if (Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()) > 255) {
						min_overshoot_tolerance_l1_value.setText("255");
					}
					deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
				}
			}
		});
		// The min restart value shown is clamped to 0..255.
		if (deviceSettings.getConstantMinRestartValue() < 0) {
			min_restart_condition_l1_value.setText("0");
		} else if (deviceSettings.getConstantMinRestartValue() > 255) {
			min_restart_condition_l1_value.setText("255");
		} else {
			min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
		}
		min_restart_condition_l1_value.invalidate();
		min_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				if (!b) {
					if (min_restart_condition_l1_value.getText().length() <= 0) {
						min_restart_condition_l1_value.setText("1");
					}
					if (Integer.parseInt(min_restart_condition_l1_value.getText().toString()) > 255) {
						min_restart_condition_l1_value.setText("255");
					}
					deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
				}
			}
		});
		// The constant box shares the type listener with the on/off box.
		constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
		// Each spinner gets its own two-item adapter.
		max_restart_l1_spinner.setAdapter(getArrayAdapter());
		min_restart_l1_spinner.setAdapter(getArrayAdapter());
		max_restart_l1_spinner.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
		min_restart_l1_spinner.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());
		// setSelection with the stored index runs the item listener, which writes the same index
		// back and shows the restart value row only for index 0.
		max_restart_l1_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
		min_restart_l1_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());
		// Set point and stop values are shared with groups 2 and 3 and the flow group; negative
		// stored values are shown as 0.0.
		if (deviceSettings.getConstantSetPointValue() < 0) {
			pressure_set_point_l1_value.setText("0.0");
		} else {
			pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		pressure_set_point_l1_value.invalidate();
		// The shared set point listener tells the groups apart by id.
		pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		pressure_set_point_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
		// A negative stored max stop is shown as 0.0.
		if (deviceSettings.getConstantMaxStopValue() < 0) {
			max_pressure_threshold_l1_value.setText("0.0");
		} else {
			max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		max_pressure_threshold_l1_value.invalidate();
		max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		max_pressure_threshold_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
		// A negative stored min stop is shown as 0.0.
		if (deviceSettings.getConstantMinStopValue() < 0) {
			min_pressure_threshold_l1_value.setText("0.0");
		} else {
			min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		min_pressure_threshold_l1_value.invalidate();
		min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		min_pressure_threshold_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
		// The Kp value is shown as plain text of the stored float, without unit formatting.
		pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
		pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
	}

	/**
	 * Spinner listener for group 1's min restart condition. Index 0 shows the restart value row
	 * and any other index hides it.
	 */
	public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// The index goes into the shared min restart setting, so the spinner changed last
			// wins.
			deviceSettings.setConstantMinRestartSettings(pos);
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

	/**
	 * Same scheme for group 1's max restart condition, writing the shared max restart setting.
	 */
	public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			deviceSettings.setConstantMaxRestartSettings(pos);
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
	 * Same scheme for group 2's min restart condition.
	 */
	public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			deviceSettings.setConstantMinRestartSettings(pos);
			if (pos == 0) {
				min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			} else {
				min_restart_condition_l2_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Same scheme for group 2's max restart condition.
	 */
	public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			deviceSettings.setConstantMaxRestartSettings(pos);
			if (pos == 0) {
				max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
			} else {
				max_restart_condition_l2_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	@SuppressLint("SetTextI18n")
	private void initiatePressureControlLayout_l2() {

		// Group 2 mirrors group 1 but uses the Control2 limits, flag and delay.
		View pressureSwitchControlLayout2 = findViewById(R.id.pressure_switch_control_2);
		// Views are found before their ids are replaced, as in group 1.
		pressure_l2_on_off_checkbox = pressureSwitchControlLayout2.findViewById(R.id.pressure_on_off_checkbox);
		pressure_l2_on_off_checkbox.setId(generateViewId());
		pressure_limit_l2_1_layout = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit1_layout);
		pressure_limit_l2_1_layout.setId(generateViewId());
		pressure_limit_l2_2_layout = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit2_layout);
		pressure_limit_l2_2_layout.setId(generateViewId());
		pressure_limit_l2_1_button = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit1_button);
		pressure_limit_l2_1_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l2_1_button);
		pressure_limit_l2_2_button = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit2_button);
		pressure_limit_l2_2_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l2_2_button);
		pressure_limit_l2_1_value = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit1_value);
		pressure_limit_l2_1_value.setId(generateViewId());
		pressure_limit_l2_2_value = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit2_value);
		pressure_limit_l2_2_value.setId(generateViewId());
		pressure_limit_l2_1_unit = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit1_unit);
		pressure_limit_l2_1_unit.setId(generateViewId());
		pressure_limit_l2_2_unit = pressureSwitchControlLayout2.findViewById(R.id.pressure_limit2_unit);
		pressure_limit_l2_2_unit.setId(generateViewId());

		pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

		// A negative stored first limit is shown as maxPressureInput.
		if (deviceSettings.getPressureInputControl2Value1() < 0.0) {
			pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput,
					Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l2_1_value.setText(output.outputString(
					deviceSettings.getPressureInputControl2Value1(),
					Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		pressure_limit_l2_1_value.invalidate();
		pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
		pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

		if (deviceSettings.getPressureInputControl2Value2() < 0.0) {
			pressure_limit_l2_2_value.setText(output.outputString(1.5,
					Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l2_2_value.setText(output.outputString(
					deviceSettings.getPressureInputControl2Value2(),
					Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		pressure_limit_l2_2_value.invalidate();
		pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
		pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

		// Keep the second limit on the correct side of the first one
		if (deviceSettings.isPressureSwitchControl2Flag()) {
			pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
			pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
			// Example with the flag set: first 6.0 and second 7.0 give 6.0 - max(0.5, 1.2) = 4.8.
			if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
				deviceSettings.setPressureInputControl2Value2(
						Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() -
								Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl2Value1()), 0.0),
								maxPressureInput));
				pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
						Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		} else {
			pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
			pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
			// Example with the flag clear: first 2.0 and second 1.0 give 2.0 + 0.5 = 2.5.
			if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
				deviceSettings.setPressureInputControl2Value2(
						Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() +
										Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl2Value1()), 0.0),
								maxPressureInput));
				pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
						Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		}
		pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
		pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

		pressure_control_delay_l2_layout = pressureSwitchControlLayout2.findViewById(R.id.pressure_control_delay);
		pressure_control_delay_l2_layout.setId(generateViewId());
		pressure_control_delay_l2_value = pressureSwitchControlLayout2.findViewById(R.id.pressure_control_delay_value);
		pressure_control_delay_l2_value.setId(generateViewId());
		// The Control2 delay is shown clamped to 0..255.
		if (deviceSettings.getPressureControl2Delay() < 0) {
			pressure_control_delay_l2_value.setText("0");
		} else if (deviceSettings.getPressureControl2Delay() > 255) {
			pressure_control_delay_l2_value.setText("255");
		} else {
			pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
		}
		pressure_control_delay_l2_value.invalidate();
		// An empty delay becomes 0 and a value above 255 becomes 255 before the Control2 delay is
		// stored.
		pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (pressure_control_delay_l2_value.getText().length() <= 0) {
						pressure_control_delay_l2_value.setText("0");
					}
					if (Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255) {
						pressure_control_delay_l2_value.setText("255");
					}
					deviceSettings.setPressureControl2Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
				}
			}
		});

		// Constant pressure block of group 2.
		View constantPressureLayout2 = findViewById(R.id.constant_pressure_2);
		constant_pressure_l2_checkbox = constantPressureLayout2.findViewById(R.id.constant_pressure_checkbox);
		constant_pressure_l2_checkbox.setId(generateViewId());
		constant_pressure_control_l2_layout = constantPressureLayout2.findViewById(R.id.constant_pressure_control_view);
		constant_pressure_control_l2_layout.setId(generateViewId());
		pressure_set_point_l2_value = constantPressureLayout2.findViewById(R.id.set_point_value);
		pressure_set_point_l2_value.setId(generateViewId());
		pressure_set_point_l2_unit = constantPressureLayout2.findViewById(R.id.set_point_unit);
		pressure_set_point_l2_unit.setId(generateViewId());
		pressure_Kp_label_l2 = constantPressureLayout2.findViewById(R.id.kp_label);
		pressure_Kp_label_l2.setId(generateViewId());
		pressure_Kp_value_l2 = constantPressureLayout2.findViewById(R.id.Kp_value);
		pressure_Kp_value_l2.setId(generateViewId());

		inversion_pressure_l2_checkbox = constantPressureLayout2.findViewById(R.id.pressure_inversion_checkbox);
		inversion_pressure_l2_checkbox.setId(generateViewId());
		max_pressure_threshold_l2_checkbox = constantPressureLayout2.findViewById(R.id.max_pressure_threshold_checkbox);
		max_pressure_threshold_l2_checkbox.setId(generateViewId());
		max_pressure_threshold_l2_value_layout = constantPressureLayout2.findViewById(R.id.max_pressure_threshold_value_layout);
		max_pressure_threshold_l2_value_layout.setId(generateViewId());
		max_pressure_threshold_l2_value = constantPressureLayout2.findViewById(R.id.max_pressure_threshold_value);
		max_pressure_threshold_l2_value.setId(generateViewId());
		max_pressure_threshold_l2_unit = constantPressureLayout2.findViewById(R.id.max_pressure_threshold_unit);
		max_pressure_threshold_l2_unit.setId(generateViewId());
		max_overshoot_tolerance_l2_layout = constantPressureLayout2.findViewById(R.id.max_overshoot_tolerance_layout);
		max_overshoot_tolerance_l2_layout.setId(generateViewId());
		max_overshoot_tolerance_l2_title = constantPressureLayout2.findViewById(R.id.max_overshoot_tolerance_title);
		max_overshoot_tolerance_l2_title.setId(generateViewId());
		max_overshoot_tolerance_l2_value = constantPressureLayout2.findViewById(R.id.max_overshoot_tolerance_value);
		max_overshoot_tolerance_l2_value.setId(generateViewId());
		max_restart_condition_l2_line = constantPressureLayout2.findViewById(R.id.max_restart_condition_line);
		max_restart_condition_l2_line.setId(generateViewId());
		max_restart_l2_spinner = constantPressureLayout2.findViewById(R.id.max_restart_condition_spinner);
		max_restart_l2_spinner.setId(generateViewId());
		max_restart_condition_l2_layout = constantPressureLayout2.findViewById(R.id.max_restart_condition_layout);
		max_restart_condition_l2_layout.setId(generateViewId());
		max_restart_condition_l2_value = constantPressureLayout2.findViewById(R.id.max_restart_condition_value);
		max_restart_condition_l2_value.setId(generateViewId());

		// The option listener is attached before restoring so restoring shows the rows.
		inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		// Options are restored only when constant pressure is stored on input 2.
		if (((deviceSettings.getConstantEvoSettings() & 4) == 4)
				&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
				) {
			inversion_pressure_l2_checkbox.setChecked(true);
		}

		max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		if (((deviceSettings.getConstantEvoSettings() & 2) == 2)
				&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
				) {
			max_pressure_threshold_l2_checkbox.setChecked(true);
		} else {
			max_pressure_threshold_l2_checkbox.setChecked(false);
		}

		// The shared max tolerance is shown clamped to 0..255.
		if (deviceSettings.getConstantMaxAcceptTime() < 0) {
			max_overshoot_tolerance_l2_value.setText("0");
		} else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
			max_overshoot_tolerance_l2_value.setText("255");
		} else {
			max_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
		}
		max_overshoot_tolerance_l2_value.invalidate();
		max_overshoot_tolerance_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (max_overshoot_tolerance_l2_value.getText().length() <= 0) {
						max_overshoot_tolerance_l2_value.setText("0");
					}
					if (Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString()) > 255) {
						max_overshoot_tolerance_l2_value.setText("255");
					}
					deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l2_value.getText().toString()));
				}
			}
		});

		if (deviceSettings.getConstantMaxRestartValue() < 0) {
			max_restart_condition_l2_value.setText("0");
		} else if (deviceSettings.getConstantMaxRestartValue() > 255) {
			max_restart_condition_l2_value.setText("255");
		} else {
			max_restart_condition_l2_value.setText("" + deviceSettings.getConstantMaxRestartValue());
		}
		max_restart_condition_l2_value.invalidate();
		// An empty restart value becomes 1 before the 255 cap.
		max_restart_condition_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (max_restart_condition_l2_value.getText().length() <= 0) {
						max_restart_condition_l2_value.setText("1");
					}
					if (Integer.parseInt(max_restart_condition_l2_value.getText().toString()) > 255) {
						max_restart_condition_l2_value.setText("255");
					}
					deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l2_value.getText().toString()));
				}
			}
		});

		// Min threshold widgets of group 2.
		min_pressure_threshold_l2_checkbox = constantPressureLayout2.findViewById(R.id.min_pressure_threshold_checkbox);
		min_pressure_threshold_l2_checkbox.setId(generateViewId());
		min_pressure_threshold_l2_value_layout = constantPressureLayout2.findViewById(R.id.min_pressure_threshold_value_layout);
		min_pressure_threshold_l2_value_layout.setId(generateViewId());
		min_pressure_threshold_l2_value = constantPressureLayout2.findViewById(R.id.min_pressure_threshold_value);
		min_pressure_threshold_l2_value.setId(generateViewId());
		min_pressure_threshold_l2_unit = constantPressureLayout2.findViewById(R.id.min_pressure_threshold_unit);
		min_pressure_threshold_l2_unit.setId(generateViewId());
		min_overshoot_tolerance_l2_layout = constantPressureLayout2.findViewById(R.id.min_overshoot_tolerance_layout);
		min_overshoot_tolerance_l2_layout.setId(generateViewId());
		min_overshoot_tolerance_l2_title = constantPressureLayout2.findViewById(R.id.min_overshoot_tolerance_title);
		min_overshoot_tolerance_l2_title.setId(generateViewId());
		min_overshoot_tolerance_l2_value = constantPressureLayout2.findViewById(R.id.min_overshoot_tolerance_value);
		min_overshoot_tolerance_l2_value.setId(generateViewId());
		min_restart_condition_l2_line = constantPressureLayout2.findViewById(R.id.min_restart_condition_line);
		min_restart_condition_l2_line.setId(generateViewId());
		min_restart_l2_spinner = constantPressureLayout2.findViewById(R.id.min_restart_condition_spinner);
		min_restart_l2_spinner.setId(generateViewId());
		min_restart_condition_l2_layout = constantPressureLayout2.findViewById(R.id.min_restart_condition_layout);
		min_restart_condition_l2_layout.setId(generateViewId());
		min_restart_condition_l2_value = constantPressureLayout2.findViewById(R.id.min_restart_condition_value);
		min_restart_condition_l2_value.setId(generateViewId());

		min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
		// The min box is restored only for constant pressure on input 2.
		if (((deviceSettings.getConstantEvoSettings() & 1) == 1)
				&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
				) {
			min_pressure_threshold_l2_checkbox.setChecked(true);
		} else {
			min_pressure_threshold_l2_checkbox.setChecked(false);
		}

		// The shared min tolerance is shown clamped to 0..255.
		if (deviceSettings.getConstantMinAcceptTime() < 0) {
			min_overshoot_tolerance_l2_value.setText("0");
		} else if (deviceSettings.getConstantMinAcceptTime() > 255) {
			min_overshoot_tolerance_l2_value.setText("255");
		} else {
			min_overshoot_tolerance_l2_value.setText("" + deviceSettings.getConstantMinAcceptTime());
		}
		min_overshoot_tolerance_l2_value.invalidate();
		min_overshoot_tolerance_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (min_overshoot_tolerance_l2_value.getText().length() <= 0) {
						min_overshoot_tolerance_l2_value.setText("0");
					}
					if (Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString()) > 255) {
						min_overshoot_tolerance_l2_value.setText("255");
					}
					deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l2_value.getText().toString()));
				}
			}
		});

		// The shared min restart value is shown clamped to 0..255.
		if (deviceSettings.getConstantMinRestartValue() < 0) {
			min_restart_condition_l2_value.setText("0");
		} else if (deviceSettings.getConstantMinRestartValue() > 255) {
			min_restart_condition_l2_value.setText("255");
		} else {
			min_restart_condition_l2_value.setText("" + deviceSettings.getConstantMinRestartValue());
		}
		min_restart_condition_l2_value.invalidate();
		min_restart_condition_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (min_restart_condition_l2_value.getText().length() <= 0) {
						min_restart_condition_l2_value.setText("1");
					}
					if (Integer.parseInt(min_restart_condition_l2_value.getText().toString()) > 255) {
						min_restart_condition_l2_value.setText("255");
					}
					deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l2_value.getText().toString()));
				}
			}
		});

		// The constant box shares the type listener with the on/off box.
		constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
		// Group 2's spinners get their own adapters.
		max_restart_l2_spinner.setAdapter(getArrayAdapter());
		min_restart_l2_spinner.setAdapter(getArrayAdapter());

		max_restart_l2_spinner.setOnItemSelectedListener(new max_restart_l2OnItemSelectedListener());
		min_restart_l2_spinner.setOnItemSelectedListener(new min_restart_l2OnItemSelectedListener());

		// Restoring the selection writes the same shared index back through the item listeners.
		max_restart_l2_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
		min_restart_l2_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

		// The shared set point is shown, or 0.0 when it is negative.
		if (deviceSettings.getConstantSetPointValue() < 0.0) {
			pressure_set_point_l2_value.setText("0.0");
		} else {
			pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
					Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		pressure_set_point_l2_value.invalidate();
		pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
		pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

		if (deviceSettings.getConstantMaxStopValue() < 0.0) {
			max_pressure_threshold_l2_value.setText("0.0");
		} else {
			max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
					Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		max_pressure_threshold_l2_value.invalidate();
		max_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		max_pressure_threshold_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

		if (deviceSettings.getConstantMinStopValue() < 0.0) {
			min_pressure_threshold_l2_value.setText("0.0");
		} else {
			min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
					Output.ValueType.PRESSURE_PRECISE, true, false));
		}
		min_pressure_threshold_l2_value.invalidate();
		min_pressure_threshold_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
		min_pressure_threshold_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

		// The shared Kp value as plain text.
		pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
		pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
	}

	/**
	 * Spinner listener for the combined group's min restart condition; index 0 shows the value
	 * row.
	 */
	public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			deviceSettings.setConstantMinRestartSettings(pos);

			if(pos == 0)
				min_restart_condition_l3_layout.setVisibility(View.VISIBLE);

			else
				min_restart_condition_l3_layout.setVisibility(View.GONE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Spinner listener for the combined group's max restart condition; index 0 shows the value
	 * row.
	 */
	public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			deviceSettings.setConstantMaxRestartSettings(pos);

			if(pos == 0)
				max_restart_condition_l3_layout.setVisibility(View.VISIBLE);

			else
				max_restart_condition_l3_layout.setVisibility(View.GONE);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// Start with Pressure control

	// Pressure Switch Control
	@SuppressLint("SetTextI18n")
	private void initiatePressureControlLayout_l3() {

		// Pressure ON/OFF checkbox
		View include_pressure = (View) findViewById(R.id.pressure_switch_control_3);

		// Group 3 is the combined-sensor group. It shows and edits the Control1 limits, flag and
		// delay, the same values as group 1.
		pressure_l3_on_off_checkbox = (CheckBox) include_pressure.findViewById(R.id.pressure_on_off_checkbox);
		pressure_l3_on_off_checkbox.setId(generateViewId());

		// Pressure Switch Control
		pressure_limit_l3_1_layout = (LinearLayout) include_pressure.findViewById(R.id.pressure_limit1_layout);
		pressure_limit_l3_1_layout.setId(generateViewId());

		pressure_limit_l3_2_layout = (LinearLayout) include_pressure.findViewById(R.id.pressure_limit2_layout);
		pressure_limit_l3_2_layout.setId(generateViewId());

		pressure_limit_l3_1_button = (Button) include_pressure.findViewById(R.id.pressure_limit1_button);
		pressure_limit_l3_1_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l3_1_button);

		pressure_limit_l3_2_button = (Button) include_pressure.findViewById(R.id.pressure_limit2_button);
		pressure_limit_l3_2_button.setId(generateViewId());
		BaseUtils.enableButton(this, pressure_limit_l3_2_button);

		pressure_limit_l3_1_value = (EditText) include_pressure.findViewById(R.id.pressure_limit1_value);
		pressure_limit_l3_1_value.setId(generateViewId());

		pressure_limit_l3_2_value = (EditText) include_pressure.findViewById(R.id.pressure_limit2_value);
		pressure_limit_l3_2_value.setId(generateViewId());

		pressure_limit_l3_1_unit = (TextView) include_pressure.findViewById(R.id.pressure_limit1_unit);
		pressure_limit_l3_1_unit.setId(generateViewId());

		pressure_limit_l3_2_unit = (TextView) include_pressure.findViewById(R.id.pressure_limit2_unit);
		pressure_limit_l3_2_unit.setId(generateViewId());


		// The on/off box shares the type listener with the other groups.
		pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

		// Pressure limit - value

		if (deviceSettings.getPressureInputControl1Value1() < 0) {
			// A negative stored first limit is shown as maxPressureInput.
			pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}

		pressure_limit_l3_1_value.invalidate();

		pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

		// Set unit to Pressure limit
		pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));


		// Pressure limit - value
		if (deviceSettings.getPressureInputControl1Value2() < 0) {
			pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}

		pressure_limit_l3_2_value.invalidate();

		pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
		// Set unit to Pressure limit
		pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));


		// Pressure limit - button state
		if (deviceSettings.isPressureSwitchControl1Flag()) {
			// Same direction labels and ordering rule as group 1, on the same values.
			pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
			pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

			if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
				// Move limit 2 below limit 1 by at least 0.5 or 20 %, clamped to the valid range
				deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
						- Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));

				pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		} else {
			pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
			pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
			if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
				// Move limit 2 above limit 1 by at least 0.5 or 20 %, clamped to the valid range
				deviceSettings.setPressureInputControl1Value2(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
						+ Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput));

				pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
			}
		}

		pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
		pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

		//Pressure control delay
		pressure_control_delay_l3_layout = (LinearLayout) include_pressure.findViewById(R.id.pressure_control_delay);
		pressure_control_delay_l3_layout.setId(generateViewId());

		pressure_control_delay_l3_value = (EditText) include_pressure.findViewById(R.id.pressure_control_delay_value);
		pressure_control_delay_l3_value.setId(generateViewId());
		// The delay field shows the shared Control1 delay.
		if (deviceSettings.getPressureControl1Delay() < 0) {
			pressure_control_delay_l3_value.setText("0");
		} else if (deviceSettings.getPressureControl1Delay() > 255) {
			pressure_control_delay_l3_value.setText("255");
		} else {
			pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
		}

		pressure_control_delay_l3_value.invalidate();
		// An empty delay becomes 0 and a value above 255 becomes 255 before the Control1 delay is
		// stored.
		pressure_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (!(pressure_control_delay_l3_value.getText().length() > 0)) {
						pressure_control_delay_l3_value.setText("0");
					}

					if (Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255) {
						pressure_control_delay_l3_value.setText("255");
					}
					deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
				}
			}
		});


		/*****************************************************************************************
		 * Constant pressure
		 * */
		View include_constant = (View) findViewById(R.id.constant_pressure_3);

		// Constant pressure block of the combined group.
		constant_pressure_l3_checkbox = (CheckBox) include_constant.findViewById(R.id.constant_pressure_checkbox);
		constant_pressure_l3_checkbox.setId(generateViewId());

		constant_pressure_control_l3_layout = (LinearLayout) include_constant.findViewById(R.id.constant_pressure_control_view);
		constant_pressure_control_l3_layout.setId(generateViewId());


		pressure_set_point_l3_value = (EditText) include_constant.findViewById(R.id.set_point_value);
		pressure_set_point_l3_value.setId(generateViewId());
		pressure_set_point_l3_unit = (TextView) include_constant.findViewById(R.id.set_point_unit);
		pressure_set_point_l3_unit.setId(generateViewId());

		pressure_Kp_label_l3 = (TextView) include_constant.findViewById(R.id.kp_label);
		pressure_Kp_label_l3.setId(generateViewId());

		pressure_Kp_value_l3 = (EditText) include_constant.findViewById(R.id.Kp_value);
		pressure_Kp_value_l3.setId(generateViewId());

		inversion_pressure_l3_checkbox = (CheckBox) include_constant.findViewById(R.id.pressure_inversion_checkbox);
		inversion_pressure_l3_checkbox.setId(generateViewId());

		max_pressure_threshold_l3_checkbox = (CheckBox) include_constant.findViewById(R.id.max_pressure_threshold_checkbox);
		max_pressure_threshold_l3_checkbox.setId(generateViewId());

		max_pressure_threshold_l3_value_layout = (LinearLayout) include_constant.findViewById(R.id.max_pressure_threshold_value_layout);
		max_pressure_threshold_l3_value_layout.setId(generateViewId());
		max_pressure_threshold_l3_value = (EditText) include_constant.findViewById(R.id.max_pressure_threshold_value);
		max_pressure_threshold_l3_value.setId(generateViewId());
		max_pressure_threshold_l3_unit = (TextView) include_constant.findViewById(R.id.max_pressure_threshold_unit);
		max_pressure_threshold_l3_unit.setId(generateViewId());

		max_overshoot_tolerance_l3_layout = (LinearLayout) include_constant.findViewById(R.id.max_overshoot_tolerance_layout);
		max_overshoot_tolerance_l3_layout.setId(generateViewId());
		max_overshoot_tolerance_l3_title = (LinearLayout) include_constant.findViewById(R.id.max_overshoot_tolerance_title);
		max_overshoot_tolerance_l3_title.setId(generateViewId());
		max_overshoot_tolerance_l3_value = (EditText) include_constant.findViewById(R.id.max_overshoot_tolerance_value);
		max_overshoot_tolerance_l3_value.setId(generateViewId());

		max_restart_condition_l3_line = (LinearLayout) include_constant.findViewById(R.id.max_restart_condition_line);
		max_restart_condition_l3_line.setId(generateViewId());

		max_restart_l3_spinner = (Spinner) include_constant.findViewById(R.id.max_restart_condition_spinner);
		max_restart_l3_spinner.setId(generateViewId());

		max_restart_condition_l3_layout = (LinearLayout) include_constant.findViewById(R.id.max_restart_condition_layout);
		max_restart_condition_l3_layout.setId(generateViewId());
		max_restart_condition_l3_value = (EditText) include_constant.findViewById(R.id.max_restart_condition_value);
		max_restart_condition_l3_value.setId(generateViewId());

		// The option listener is attached before restoring so restoring shows the rows.
		inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

		// Bit flags of the constant EVO settings: 4 = inversion, 2 = max threshold, 1 = min threshold
		if ((deviceSettings.getConstantEvoSettings() & 4) == 4 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
				|| deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
			inversion_pressure_l3_checkbox.setChecked(true);
		}

		// Options of this group are restored only when the constant source is one of the three
		// combinations.
		max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

		if ((deviceSettings.getConstantEvoSettings() & 2) == 2 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
				|| deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
			max_pressure_threshold_l3_checkbox.setChecked(true);
		} else {
			max_pressure_threshold_l3_checkbox.setChecked(false);
		}

		// The shared max tolerance is shown clamped to 0..255.
		if (deviceSettings.getConstantMaxAcceptTime() < 0) {
			max_overshoot_tolerance_l3_value.setText("0");
		} else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
			max_overshoot_tolerance_l3_value.setText("255");
		} else {
			max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
		}

		max_overshoot_tolerance_l3_value.invalidate();
		max_overshoot_tolerance_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (!(max_overshoot_tolerance_l3_value.getText().length() > 0)) {
						max_overshoot_tolerance_l3_value.setText("0");
					}

					if (Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255) {
						max_overshoot_tolerance_l3_value.setText("255");
					}

					deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
				}
			}
		});

		if (deviceSettings.getConstantMaxRestartValue() < 0) {
			max_restart_condition_l3_value.setText("0");
		} else if (deviceSettings.getConstantMaxRestartValue() > 255) {
			max_restart_condition_l3_value.setText("255");
		} else {
			max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());
		}

		max_restart_condition_l3_value.invalidate();
		// An empty restart value becomes 1 before the 255 cap.
		max_restart_condition_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (!(max_restart_condition_l3_value.getText().length() > 0)) {
						max_restart_condition_l3_value.setText("1");
					}

					if (Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255) {
						max_restart_condition_l3_value.setText("255");
					}

					deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
				}
			}
		});

		// Min threshold widgets of the combined group.
		min_pressure_threshold_l3_checkbox = (CheckBox) include_constant.findViewById(R.id.min_pressure_threshold_checkbox);
		min_pressure_threshold_l3_checkbox.setId(generateViewId());

		min_pressure_threshold_l3_value_layout = (LinearLayout) include_constant.findViewById(R.id.min_pressure_threshold_value_layout);
		min_pressure_threshold_l3_value_layout.setId(generateViewId());
		min_pressure_threshold_l3_value = (EditText) include_constant.findViewById(R.id.min_pressure_threshold_value);
		min_pressure_threshold_l3_value.setId(generateViewId());
		min_pressure_threshold_l3_unit = (TextView) include_constant.findViewById(R.id.min_pressure_threshold_unit);
		min_pressure_threshold_l3_unit.setId(generateViewId());

		min_overshoot_tolerance_l3_layout = (LinearLayout) include_constant.findViewById(R.id.min_overshoot_tolerance_layout);
		min_overshoot_tolerance_l3_layout.setId(generateViewId());
		min_overshoot_tolerance_l3_title = (LinearLayout) include_constant.findViewById(R.id.min_overshoot_tolerance_title);
		min_overshoot_tolerance_l3_title.setId(generateViewId());
		min_overshoot_tolerance_l3_value = (EditText) include_constant.findViewById(R.id.min_overshoot_tolerance_value);
		min_overshoot_tolerance_l3_value.setId(generateViewId());

		min_restart_condition_l3_line = (LinearLayout) include_constant.findViewById(R.id.min_restart_condition_line);
		min_restart_condition_l3_line.setId(generateViewId());

		min_restart_l3_spinner = (Spinner) include_constant.findViewById(R.id.min_restart_condition_spinner);
		min_restart_l3_spinner.setId(generateViewId());

		min_restart_condition_l3_layout = (LinearLayout) include_constant.findViewById(R.id.min_restart_condition_layout);
		min_restart_condition_l3_layout.setId(generateViewId());
		min_restart_condition_l3_value = (EditText) include_constant.findViewById(R.id.min_restart_condition_value);
		min_restart_condition_l3_value.setId(generateViewId());

		// The min box is restored only for a combined constant source with bit 1 set.
		min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

		if ((deviceSettings.getConstantEvoSettings() & 1) == 1 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
				&& (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
				|| deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
			min_pressure_threshold_l3_checkbox.setChecked(true);
		} else {
			min_pressure_threshold_l3_checkbox.setChecked(false);
		}

		// The shared min tolerance is shown clamped to 0..255.
		if (deviceSettings.getConstantMinAcceptTime() < 0) {
			min_overshoot_tolerance_l3_value.setText("0");
		} else if (deviceSettings.getConstantMinAcceptTime() > 255) {
			min_overshoot_tolerance_l3_value.setText("255");
		} else {
			min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());
		}

		min_overshoot_tolerance_l3_value.invalidate();
		min_overshoot_tolerance_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (!(min_overshoot_tolerance_l3_value.getText().length() > 0)) {
						min_overshoot_tolerance_l3_value.setText("0");
					}

					if (Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255) {
						min_overshoot_tolerance_l3_value.setText("255");
					}

					deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
				}
			}
		});

		if (deviceSettings.getConstantMinRestartValue() < 0) {
			min_restart_condition_l3_value.setText("0");
		} else if (deviceSettings.getConstantMinRestartValue() > 255) {
			min_restart_condition_l3_value.setText("255");
		} else {
			min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());
		}

		min_restart_condition_l3_value.invalidate();
		// An empty restart value becomes 1 before the 255 cap.
		min_restart_condition_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {

					if (!(min_restart_condition_l3_value.getText().length() > 0)) {
						min_restart_condition_l3_value.setText("1");
					}

					if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255) {
						min_restart_condition_l3_value.setText("255");
					}

					deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
				}
			}
		});

		// The constant box shares the type listener with the on/off box.
		constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

		// The combined group's spinners get their own adapters.
		max_restart_l3_spinner.setAdapter(getArrayAdapter());
		min_restart_l3_spinner.setAdapter(getArrayAdapter());

		max_restart_l3_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.max_restart_l3OnItemSelectedListener());
		min_restart_l3_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.min_restart_l3OnItemSelectedListener());

		// Restoring the selection writes the same shared index back through the item listeners.
		max_restart_l3_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
		min_restart_l3_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

		// Set value
		if (deviceSettings.getConstantSetPointValue() < 0) {
			// The shared set point is shown, or 0.0 when it is negative.
			pressure_set_point_l3_value.setText("0.0");
		} else {
			pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}

		pressure_set_point_l3_value.invalidate();

		pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

		// Set unit to Constant pressure
		pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

		// Set value
		if (deviceSettings.getConstantMaxStopValue() < 0) {
			// A negative stored max stop is shown as 0.0.
			max_pressure_threshold_l3_value.setText("0.0");
		} else {
			max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}

		max_pressure_threshold_l3_value.invalidate();

		max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

		// Set unit to Constant pressure
		max_pressure_threshold_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

		// Set value
		if (deviceSettings.getConstantMinStopValue() < 0) {
			// A negative stored min stop is shown as 0.0.
			min_pressure_threshold_l3_value.setText("0.0");
		} else {
			min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
		}

		min_pressure_threshold_l3_value.invalidate();

		min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

		// Set unit to Constant pressure
		min_pressure_threshold_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

		// Set value
		pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());

		// The shared Kp listener tells the groups apart by id.
		pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

	}

	@SuppressLint("SetTextI18n")
	private void initiateLevelControlLayout_l1(){

		// Level group 1 reuses the Control1 limits, flag and delay of pressure groups 1 and 3,
		// shown as WATER_LEVEL values with maxLevelInput as the upper bound.
		View level_control_view_l1 = findViewById(R.id.level_switch_control_1);

		level_limit_l1_1_layout = level_control_view_l1.findViewById(R.id.level_limit1_layout);
		// Children get fresh ids like the pressure groups, so the shared level listeners can tell
		// the groups apart.
		level_limit_l1_1_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l1_2_layout = level_control_view_l1.findViewById(R.id.level_limit2_layout);
		level_limit_l1_2_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l1_1_button = level_control_view_l1.findViewById(R.id.level_limit1_button);
		level_limit_l1_1_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l1_1_button);

		level_limit_l1_2_button = level_control_view_l1.findViewById(R.id.level_limit2_button);
		level_limit_l1_2_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l1_2_button);

		level_limit_l1_1_value = level_control_view_l1.findViewById(R.id.level_limit1_value);
		level_limit_l1_1_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l1_2_value = level_control_view_l1.findViewById(R.id.level_limit2_value);
		level_limit_l1_2_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l1_1_unit = level_control_view_l1.findViewById(R.id.level_limit1_unit);
		level_limit_l1_1_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l1_2_unit = level_control_view_l1.findViewById(R.id.level_limit2_unit);
		level_limit_l1_2_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		// A negative stored first limit is shown as maxLevelInput.
		if(deviceSettings.getPressureInputControl1Value1() < 0.0) {

			level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
		}

		level_limit_l1_1_value.invalidate();

		// The level first-limit listener is shared by all three level groups.
		level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

		level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		// A negative stored second limit is shown as 1.5.
		if(deviceSettings.getPressureInputControl1Value2() < 0.0){

			level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

		}

		level_limit_l1_2_value.invalidate();

		level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

		level_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		// If the limits are in the wrong order, move limit 2 away from limit 1 by a hysteresis of at least 0.5
		if(deviceSettings.isPressureSwitchControl1Flag()) {

			// Flag set: limit 1 is labelled above and limit 2 below.
			level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
			level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

			if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

				double level, hysterese;

				// The gap is computed from the limit-1 field text and the new limit 2 is stored by
				// parsing its formatted text back. Example: limit-1 text 2.0 gives 2.0 - max(0.5,
				// 0.4) = 1.5.
				level = Double.parseDouble(level_limit_l1_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level - hysterese, 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

				// The stored value is the one shown in the field.
				deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

			}

		}
		else {

			// Flag clear: limit 1 is labelled below and limit 2 above.
			level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
			level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

			if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

				double level, hysterese;

				// Example for this order: limit-1 text 5.0 gives 5.0 + max(0.5, 1.0) = 6.0, capped
				// at maxLevelInput.
				level = Double.parseDouble(level_limit_l1_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level + hysterese, 0.0), maxLevelInput),Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
				deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
			}
		}

		// Both level buttons of the pair share the level direction listener.
		level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
		level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

		level_control_delay_l1_layout = level_control_view_l1.findViewById(R.id.level_control_delay);
		level_control_delay_l1_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_control_delay_l1_value = level_control_view_l1.findViewById(R.id.level_control_delay_value);
		level_control_delay_l1_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		// The shared Control1 delay is shown clamped to 0..255.
		if(deviceSettings.getPressureControl1Delay() < 0) {

			level_control_delay_l1_value.setText("0");
		}
		else if(deviceSettings.getPressureControl1Delay() > 255) {

			level_control_delay_l1_value.setText("255");
		}
		else {

			level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
		}

		level_control_delay_l1_value.invalidate();

		// Checked on focus loss only.
		level_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					if(level_control_delay_l1_value.getText().length() <= 0){

						level_control_delay_l1_value.setText("0");
					}

					// Empty text became 0 above; values above 255 become 255 before the shared
					// Control1 delay is stored.
					if(Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255){

						level_control_delay_l1_value.setText("255");
					}

					deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));

				}

			}

		});

	}

	@SuppressLint("SetTextI18n")
	private void initiateLevelControlLayout_l2(){

		// Level group 2 uses the Control2 limits, flag and delay.
		View level_control_view_l2 = findViewById(R.id.level_switch_control_2);

		level_limit_l2_1_layout = level_control_view_l2.findViewById(R.id.level_limit1_layout);
		level_limit_l2_1_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l2_2_layout = level_control_view_l2.findViewById(R.id.level_limit2_layout);
		level_limit_l2_2_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l2_1_button = level_control_view_l2.findViewById(R.id.level_limit1_button);
		level_limit_l2_1_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l2_1_button);

		level_limit_l2_2_button = level_control_view_l2.findViewById(R.id.level_limit2_button);
		level_limit_l2_2_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l2_2_button);

		level_limit_l2_1_value = level_control_view_l2.findViewById(R.id.level_limit1_value);
		level_limit_l2_1_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l2_2_value = level_control_view_l2.findViewById(R.id.level_limit2_value);
		level_limit_l2_2_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l2_1_unit = level_control_view_l2.findViewById(R.id.level_limit1_unit);
		level_limit_l2_1_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l2_2_unit = level_control_view_l2.findViewById(R.id.level_limit2_unit);
		level_limit_l2_2_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		// A negative stored first limit is shown as maxLevelInput.
		if(deviceSettings.getPressureInputControl2Value1() < 0.0) {

			level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
		}

		level_limit_l2_1_value.invalidate();

		level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

		level_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		if(deviceSettings.getPressureInputControl2Value2() < 0.0){

			level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));

		}

		level_limit_l2_2_value.invalidate();

		level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

		level_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		// If the limits are in the wrong order, move limit 2 away from limit 1 by a hysteresis of at least 0.5
		if(deviceSettings.isPressureSwitchControl2Flag()) {

			// Flag set: limit 1 is labelled above and limit 2 below.
			level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
			level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

			if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {

				double level, hysterese;

				// Same correction as level group 1, on the Control2 values.
				level = Double.parseDouble(level_limit_l2_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level - hysterese, 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

				deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

			}

		}
		else {

			level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
			level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

			if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {

				double level, hysterese;

				// Reverse order, again computed from the limit-1 field text.
				level = Double.parseDouble(level_limit_l2_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level + hysterese, 0.0), maxLevelInput),Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
				deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
			}

		}

		// Both buttons share the level direction listener.
		level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
		level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

		level_control_delay_l2_layout = level_control_view_l2.findViewById(R.id.level_control_delay);
		level_control_delay_l2_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_control_delay_l2_value = level_control_view_l2.findViewById(R.id.level_control_delay_value);
		level_control_delay_l2_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		// The Control2 delay is shown clamped to 0..255.
		if(deviceSettings.getPressureControl2Delay() < 0) {

			level_control_delay_l2_value.setText("0");
		}
		else if(deviceSettings.getPressureControl2Delay() > 255) {

			level_control_delay_l2_value.setText("255");
		}
		else {

			level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
		}

		level_control_delay_l2_value.invalidate();

		level_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					if(level_control_delay_l2_value.getText().length() <= 0){

						level_control_delay_l2_value.setText("0");
					}

					// Values above 255 become 255 before the Control2 delay is stored.
					if(Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255){

						level_control_delay_l2_value.setText("255");
					}

					deviceSettings.setPressureControl2Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));

				}

			}

		});

	}

	@SuppressLint("SetTextI18n")
	private void initiateLevelControlLayout_l3(){

		// Level group 3 is the combined-sensor group and, like level group 1, edits the Control1
		// values and delay.
		View level_control_view_l3 = findViewById(R.id.level_switch_control_3);

		level_limit_l3_1_layout = level_control_view_l3.findViewById(R.id.level_limit1_layout);
		level_limit_l3_1_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l3_2_layout = level_control_view_l3.findViewById(R.id.level_limit2_layout);
		level_limit_l3_2_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l3_1_button = level_control_view_l3.findViewById(R.id.level_limit1_button);
		level_limit_l3_1_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l3_1_button);

		level_limit_l3_2_button = level_control_view_l3.findViewById(R.id.level_limit2_button);
		level_limit_l3_2_button.setId(NewPumpFeaturesPSK2A.generateViewId());

		BaseUtils.enableButton(this, level_limit_l3_2_button);

		level_limit_l3_1_value = level_control_view_l3.findViewById(R.id.level_limit1_value);
		level_limit_l3_1_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l3_2_value = level_control_view_l3.findViewById(R.id.level_limit2_value);
		level_limit_l3_2_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l3_1_unit = level_control_view_l3.findViewById(R.id.level_limit1_unit);
		level_limit_l3_1_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_limit_l3_2_unit = level_control_view_l3.findViewById(R.id.level_limit2_unit);
		level_limit_l3_2_unit.setId(NewPumpFeaturesPSK2A.generateViewId());

		// A negative stored first limit is shown as maxLevelInput.
		if(deviceSettings.getPressureInputControl1Value1() < 0.0) {

			level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
		}

		level_limit_l3_1_value.invalidate();

		level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

		level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		if(deviceSettings.getPressureInputControl1Value2() < 0.0){

			level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
		}
		else {

			level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

		}

		level_limit_l3_2_value.invalidate();

		level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);

		level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		// If the limits are in the wrong order, move limit 2 away from limit 1 by a hysteresis of at least 0.5
		if(deviceSettings.isPressureSwitchControl1Flag()) {

			// Flag set: limit 1 is labelled above and limit 2 below.
			level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
			level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

			if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

				double level, hysterese;

				// Same correction as level group 1, on the same Control1 values.
				level = Double.parseDouble(level_limit_l3_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level - hysterese, 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

				deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

			}

		}
		else {

			level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
			level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

			if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

				double level, hysterese;

				// Reverse order, computed from the limit-1 field text.
				level = Double.parseDouble(level_limit_l3_1_value.getText().toString());

				hysterese = Math.max(0.5, level * 0.2);

				level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level + hysterese, 0.0), maxLevelInput),Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
				deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
			}
		}

		level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
		level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

		level_control_delay_l3_layout = level_control_view_l3.findViewById(R.id.level_control_delay);
		level_control_delay_l3_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

		level_control_delay_l3_value = level_control_view_l3.findViewById(R.id.level_control_delay_value);
		level_control_delay_l3_value.setId(NewPumpFeaturesPSK2A.generateViewId());

		// The shared Control1 delay is shown clamped to 0..255.
		if(deviceSettings.getPressureControl1Delay() < 0) {

			level_control_delay_l3_value.setText("0");
		}
		else if(deviceSettings.getPressureControl1Delay() > 255) {

			level_control_delay_l3_value.setText("255");
		}
		else {

			level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
		}

		level_control_delay_l3_value.invalidate();

		level_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {

					if(level_control_delay_l3_value.getText().length() <= 0){

						level_control_delay_l3_value.setText("0");
					}

					// Values above 255 become 255 before the shared Control1 delay is stored.
					if(Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255){

						level_control_delay_l3_value.setText("255");
					}

					deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));

				}

			}

		});

	}

	@SuppressLint("SetTextI18n")
	private void initiateWaterMeterLayout() {
		// Builds the amount and constant flow sections and, for pump types "C" and "CS", the
		// static head field.
		help_daily_amount_control = findViewById(R.id.help_daily_amount_control);

		water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

		{
			View temp = findViewById(R.id.water_amount_layout);
			// The amount block comes from an included layout and gets fresh ids like the groups.
			amount_layout = temp.findViewById(R.id.amount_control_layout);
			amount_layout.setId(generateViewId());
			set_amount_value = temp.findViewById(R.id.set_amount_value);
			set_amount_value.setId(generateViewId());
			// The amount is shown as VOLUME_PRECISE and stored by the amount listener on every
			// focus change.
			set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
			set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
			set_amount_unit = temp.findViewById(R.id.set_amount_unit);
			set_amount_unit.setId(generateViewId());
			set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

			// The reset time button opens the amount reset picker.
			rttimer_on_value = findViewById(R.id.reset_amount_btn);
			rttimer_on_value.setOnClickListener(rtRunClickListener);
			BaseUtils.enableButton(this, rttimer_on_value);
			// The stored reset minutes are shown as hour and minute.
			rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
			// The extra suffix is added whenever the hour part is 0 through 11, using the same
			// integer division as the text above.
			if (deviceSettings.getAmountResetTime() / 60 < 12)
				rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));

			water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
		}

		help_constant_flow_control = findViewById(R.id.help_constant_flow_control);

		constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);

		{
			// Constant flow block: the same option, tolerance, restart and set point controls as
			// the pressure groups, but with FLOW_RATE_PRECISE values.
			View temp = findViewById(R.id.constant_flow);
			constant_flow_layout = temp.findViewById(R.id.constant_flow_control_view);
			constant_flow_layout.setId(generateViewId());
			flow_set_point_value = temp.findViewById(R.id.set_point_value);
			flow_set_point_value.setId(generateViewId());
			flow_set_point_unit = temp.findViewById(R.id.set_point_unit);
			flow_set_point_unit.setId(generateViewId());
			flow_Kp_label = temp.findViewById(R.id.kp_label);
			flow_Kp_label.setId(generateViewId());
			flow_Kp_value = temp.findViewById(R.id.Kp_value);
			flow_Kp_value.setId(generateViewId());
			inversion_flow_checkbox = temp.findViewById(R.id.flow_inversion_checkbox);
			inversion_flow_checkbox.setId(generateViewId());

			max_flow_threshold_checkbox = temp.findViewById(R.id.max_flow_threshold_checkbox);
			max_flow_threshold_checkbox.setId(generateViewId());
			max_flow_threshold_value_layout = temp.findViewById(R.id.max_flow_threshold_value_layout);
			max_flow_threshold_value_layout.setId(generateViewId());
			max_flow_threshold_value = temp.findViewById(R.id.max_flow_threshold_value);
			max_flow_threshold_value.setId(generateViewId());
			max_flow_threshold_unit = temp.findViewById(R.id.max_flow_threshold_unit);
			max_flow_threshold_unit.setId(generateViewId());
			max_overshoot_tolerance_flow_layout = temp.findViewById(R.id.max_overshoot_tolerance_layout);
			max_overshoot_tolerance_flow_layout.setId(generateViewId());
			max_overshoot_tolerance_flow_title = temp.findViewById(R.id.max_overshoot_tolerance_title);
			max_overshoot_tolerance_flow_title.setId(generateViewId());
			max_overshoot_tolerance_flow_value = temp.findViewById(R.id.max_overshoot_tolerance_value);
			max_overshoot_tolerance_flow_value.setId(generateViewId());
			max_restart_condition_flow_line = temp.findViewById(R.id.max_restart_condition_line);
			max_restart_condition_flow_line.setId(generateViewId());
			max_restart_flow_spinner = temp.findViewById(R.id.max_restart_condition_spinner);
			max_restart_flow_spinner.setId(generateViewId());
			max_restart_condition_flow_layout = temp.findViewById(R.id.max_restart_condition_layout);
			max_restart_condition_flow_layout.setId(generateViewId());
			max_restart_condition_flow_value = temp.findViewById(R.id.max_restart_condition_value);
			max_restart_condition_flow_value.setId(generateViewId());

			// The option listener is attached before restoring so restoring shows the rows.
			inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
			// Options are restored only when flow holds the constant setting with the binary flow
			// source; bits 0x04, 0x02 and 0x01 are inversion, max and min as in the pressure
			// groups.
			if ((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04
					&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
					&& (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
				inversion_flow_checkbox.setChecked(true);

			max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
			if ((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02
					&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
					&& (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
				max_flow_threshold_checkbox.setChecked(true);
			else
				max_flow_threshold_checkbox.setChecked(false);
			// The shared max tolerance is shown clamped to 0..255.
			if (deviceSettings.getConstantMaxAcceptTime() < 0)
				max_overshoot_tolerance_flow_value.setText("0");
			else if (deviceSettings.getConstantMaxAcceptTime() > 255)
				max_overshoot_tolerance_flow_value.setText("255");
			else
				max_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
			max_overshoot_tolerance_flow_value.invalidate();
			// An empty tolerance becomes 0 and a value above 255 becomes 255 before storing.
			max_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (max_overshoot_tolerance_flow_value.getText().length() <= 0)
							max_overshoot_tolerance_flow_value.setText("0");

						if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255)
							max_overshoot_tolerance_flow_value.setText("255");

						deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
					}
				}
			});
			if (deviceSettings.getConstantMaxRestartValue() < 0)
				max_restart_condition_flow_value.setText("0");
			else if (deviceSettings.getConstantMaxRestartValue() > 255)
				max_restart_condition_flow_value.setText("255");
			else
				max_restart_condition_flow_value.setText("" + deviceSettings.getConstantMaxRestartValue());
			max_restart_condition_flow_value.invalidate();
			// An empty restart value becomes 1 before the 255 cap.
			max_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (max_restart_condition_flow_value.getText().length() <= 0)
							max_restart_condition_flow_value.setText("1");

						if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255)
							max_restart_condition_flow_value.setText("255");

						deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
					}
				}
			});
			// Min threshold widgets of the flow block.
			min_flow_threshold_checkbox = temp.findViewById(R.id.min_flow_threshold_checkbox);
			min_flow_threshold_checkbox.setId(generateViewId());
			min_flow_threshold_value_layout = temp.findViewById(R.id.min_flow_threshold_value_layout);
			min_flow_threshold_value_layout.setId(generateViewId());
			min_flow_threshold_value = temp.findViewById(R.id.min_flow_threshold_value);
			min_flow_threshold_value.setId(generateViewId());
			min_flow_threshold_unit = temp.findViewById(R.id.min_flow_threshold_unit);
			min_flow_threshold_unit.setId(generateViewId());
			min_overshoot_tolerance_flow_layout = temp.findViewById(R.id.min_overshoot_tolerance_layout);
			min_overshoot_tolerance_flow_layout.setId(generateViewId());
			min_overshoot_tolerance_flow_title = temp.findViewById(R.id.min_overshoot_tolerance_title);
			min_overshoot_tolerance_flow_title.setId(generateViewId());
			min_overshoot_tolerance_flow_value = temp.findViewById(R.id.min_overshoot_tolerance_value);
			min_overshoot_tolerance_flow_value.setId(generateViewId());
			min_restart_condition_flow_line = temp.findViewById(R.id.min_restart_condition_line);
			min_restart_condition_flow_line.setId(generateViewId());
			min_restart_flow_spinner = temp.findViewById(R.id.min_restart_condition_spinner);
			min_restart_flow_spinner.setId(generateViewId());
			min_restart_condition_flow_layout = temp.findViewById(R.id.min_restart_condition_layout);
			min_restart_condition_flow_layout.setId(generateViewId());
			min_restart_condition_flow_value = temp.findViewById(R.id.min_restart_condition_value);
			min_restart_condition_flow_value.setId(generateViewId());
			min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
			// The min box is restored only for constant flow on the binary flow source.
			if ((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01
					&& (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
					&& (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
				min_flow_threshold_checkbox.setChecked(true);
			else
				min_flow_threshold_checkbox.setChecked(false);
			if (deviceSettings.getConstantMinAcceptTime() < 0)
				min_overshoot_tolerance_flow_value.setText("0");
			else if (deviceSettings.getConstantMinAcceptTime() > 255)
				min_overshoot_tolerance_flow_value.setText("255");
			else
				min_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMinAcceptTime());
			min_overshoot_tolerance_flow_value.invalidate();
			// An empty min tolerance becomes 0 and a value above 255 becomes 255 before storing.
			min_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (min_overshoot_tolerance_flow_value.getText().length() <= 0)
							min_overshoot_tolerance_flow_value.setText("0");
						if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255)
							min_overshoot_tolerance_flow_value.setText("255");
						deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
					}
				}
			});
			if (deviceSettings.getConstantMinRestartValue() < 0)
				min_restart_condition_flow_value.setText("0");
			else if (deviceSettings.getConstantMinRestartValue() > 255)
				min_restart_condition_flow_value.setText("255");
			else
				min_restart_condition_flow_value.setText("" + deviceSettings.getConstantMinRestartValue());
			min_restart_condition_flow_value.invalidate();
			// An empty min restart value becomes 1 before the 255 cap.
			min_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						if (min_restart_condition_flow_value.getText().length() <= 0)
							min_restart_condition_flow_value.setText("1");
						if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255)
							min_restart_condition_flow_value.setText("255");
						deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
					}
				}
			});

			// The constant flow box listener ignores programmatic changes, so
			// loadControlWaterMeter can check it without side effects.
			constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

			// The flow spinners get their own two-item adapters.
			max_restart_flow_spinner.setAdapter(getArrayAdapter());
			min_restart_flow_spinner.setAdapter(getArrayAdapter());

			max_restart_flow_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
			min_restart_flow_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());

			// Restoring the selection writes the same shared index back through the item
			// listeners.
			max_restart_flow_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
			min_restart_flow_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

			// The shared set point is shown as a flow rate, or 0.0 when it is negative.
			if (deviceSettings.getConstantSetPointValue() < 0)
				flow_set_point_value.setText("0.0");
			else
				flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			flow_set_point_value.invalidate();
			// The shared set point listener handles the flow field with its own upper bound.
			flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
			flow_set_point_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));


			// A negative stored max stop is shown as 0.0.
			if (deviceSettings.getConstantMaxStopValue() < 0)
				max_flow_threshold_value.setText("0.0");
			else
				max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			max_flow_threshold_value.invalidate();
			max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
			max_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

			if (deviceSettings.getConstantMinStopValue() < 0)
				min_flow_threshold_value.setText("0.0");
			else
				min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
			min_flow_threshold_value.invalidate();
			min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
			min_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

			// The shared Kp value as plain text.
			flow_Kp_value.setText(deviceSettings.getPidKpValue() + "");
			flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
		}

		// The static head row exists only with a pump profile.
		if (pumpDatabase != null) {
			String pumpType = pumpDatabase.getPumpType();
			// Only pump types "C" and "CS" show the static head row; for others the field stays
			// unset.
			if ("C".equals(pumpType) || "CS".equals(pumpType)) {
				findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
				staticHeadEditText = (EditText) findViewById(R.id.static_head_et);
				// The field is validated and stored on focus loss.
				staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
				// The stored TDH is cast to int before loading, so any fraction is dropped.
				loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
			}
		}
	}

	private String getCombinationText(){
		// Returns a new-line suffix naming the combination for types 3, 4 and 5, in the same label
		// order as the dialogs; any other type gives an empty suffix.
		switch (combinationSourceType){
			case 3:
				return "\n(" + getString(R.string.feature_help_hint21) + ")";
			case 4:
				return "\n(" + getString(R.string.feature_help_hint22) + ")";
			case 5:
				return "\n(" + getString(R.string.feature_help_hint23) + ")";
			default: {
				return "";
			}
		}
	}

	public static int generateViewId() {
		// Returns the current counter value and advances it atomically. If another thread changes
		// the counter between get and compareAndSet, the loop retries with the new value.
		for (;;) {
			// Example: at 0x00FFFFFF that value is returned and the counter restarts at 1.
			final int result = sNextGeneratedId.get();
			// ids wrap around before reaching the range reserved for aapt-generated ids
			int newValue = result + 1;
			if (newValue > 0x00FFFFFF) newValue = 1;
			// Only a successful compareAndSet returns, so no two callers get the same id.
			if (sNextGeneratedId.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Spinner listener for the flow min restart condition; index 0 shows the value row, and the
	 * shared min restart setting is written.
	 */
	public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			deviceSettings.setConstantMinRestartSettings(position);

			if (position == 0) {
				min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			} else {
				min_restart_condition_flow_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Spinner listener for the flow max restart condition; index 0 shows the value row, and the
	 * shared max restart setting is written.
	 */
	public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			deviceSettings.setConstantMaxRestartSettings(position);

			if (position == 0) {
				max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
			} else {
				max_restart_condition_flow_layout.setVisibility(View.GONE);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private byte checkBinaryOutputSettings() {

		// Each step shifts the bits built so far one place left before the next flag is ORed in.
		byte b;

		// Bits from high to low: tank full, source low, sun switch, pump speed
		b = (byte) ((byte) ((binaryOutputTankFull ? (byte) 1 : 0) << 1 | (binaryOutputSourceLow ? (byte) 1 : 0)) << 1);
		// Example: tank full and sun switch on give ((1 << 1 | 0) << 1 | 1) << 1 | 0 = 0b1010 =
		// 10.
		b = (byte) ((byte) (b | (binaryOutputSunSwitch ? (byte) 1 : 0)) << 1);
		b = (byte) (b | (binaryOutputPumpSpeed ? (byte) 1 : 0));

		// The result uses only the low four bits.
		return b;
	}

	private ArrayAdapter<String> getArrayAdapter() {
		// Builds a fresh two-item adapter for each spinner; index 0 is the choice that shows the
		// restart value row in the spinner listeners.
		List<String> list = new ArrayList<String>();

		list.add(getString(R.string.feature_hint7));
		list.add(getString(R.string.feature_hint8));

		// Uses the platform's simple spinner item and dropdown layouts.
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		return dataAdapter;
	}

	private void loadStaticHeadFromTdhValue(int tdhValue) {
		// TDH = Total Dynamic Head = Static Head!
		int minTDH_in_meter;
		int maxTDH_in_meter;

		// Bounds come from the pump profile, or 2 and 10 without one.
		if(pumpDatabase != null) {
			minTDH_in_meter = pumpDatabase.getMinLift();
			maxTDH_in_meter = pumpDatabase.getMaxLift();
		}
		else {
			minTDH_in_meter = 2;
			maxTDH_in_meter = 10;
		}

		// A stored TDH of 0 means the value is taken from the field text: empty becomes 0, any
		// fraction is cut at the decimal point, and the result is clamped to the bounds.
		if(tdhValue == 0) {

			if(staticHeadEditText.getText().toString().equalsIgnoreCase(""))
				staticHeadEditText.setText("0");

			// Example: 12.7 becomes 12 and then 10 with the default bounds.
			if(staticHeadEditText.getText().toString().contains("."))
				staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));

			// A text already inside the bounds leaves tdhValue at 0, and 0 is what gets stored.
			if(Integer.parseInt(staticHeadEditText.getText().toString()) < minTDH_in_meter) {
				staticHeadEditText.setText(output.outputString(minTDH_in_meter, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = minTDH_in_meter;
			}
			else if(Integer.parseInt(staticHeadEditText.getText().toString()) > maxTDH_in_meter) {
				staticHeadEditText.setText(output.outputString(maxTDH_in_meter, Output.ValueType.LENGTH_HEAD, true, false));
				tdhValue = maxTDH_in_meter;
			}
		}
		else {
			// A non-zero TDH is formatted into the field as LENGTH_HEAD and stored unchanged.
			staticHeadEditText.setText(output.outputString(tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
		}

		// The resulting value is written back as the stored TDH.
		deviceSettings.setTDHValue(tdhValue);
		staticHeadEditText.invalidate();
	}
}
