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

/**
 * Feature settings screen for pressure, level, water meter, PSU and binary output options.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
	private static final String TAG = NewPumpFeaturesPSK2A.class.getSimpleName();

	/**
	 * Help topic ids; each must stay distinct so a help request maps to one topic.
	 */
	private static final int HELP_PRESSURE_ID = 0;
	private static final int HELP_LEVEL_CONTROL_ID = 1;
	private static final int HELP_WATER_METER_ID = 2;
	private static final int HELP_PSU_ID = 3;
	private static final int HELP_BINARY_OUTPUT = 4;

	private int pressureMsg = 0;
	private int levelMsg = 0;
	private int waterMeterMsg = 0;
	
	private Bundle extras;
	Bundle originalExtras = new Bundle();
	Bundle originalDeviceSettings  = new Bundle();

	/**
	 * Dialog ids for the run, pause and reset time pickers; each must stay distinct.
	 */
	private static final int PSU_RUN_TIME_DIALOG=1;
	private static final int PSU_PAUSE_TIME_DIALOG=2;
	private static final int AMOUNT_RESET_TIME_DIALOG=3;

	private PumpDatabase pumpDatabase;

	private Output output;

	private DeviceSettings deviceSettings;

	private String[] combinationSource  = null;

	/**
	 * Holds a Global.source ordinal once the combination picker has run; until then it keeps this
	 * initial value.
	 */
	private int combinationSourceType = 3;

	/**
	 * 655.35 equals 65535 hundredths and 6553.5 equals 65535 tenths.
	 */
	private double maxPressureInput = 655.35;
	private double maxLevelInput = 6553.5;

	/**
	 * Static, so one counter is shared by every instance of this activity in the process;
	 * AtomicInteger keeps each increment whole if called from more than one thread.
	 */
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	private boolean binaryOutputTankFull = false;
	private boolean binaryOutputSunSwitch = false;
	private boolean binaryOutputPumpSpeed = false;
	private boolean binaryOutputSourceLow = false;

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

	private LinearLayout IrrLimitLabelLine1;
	private TextView ActIrr1Text;
	private EditText dummyText;

	private LinearLayout role_feat_psu_view, psu_overview, psu_limit1_value_layout, psu_limit2_value_layout, psu_ssw_limit1_layout, psu_ssw_limit2_layout;
	private LinearLayout psu_smartstart_labelLine, psu_smartstart_valueline, psu_speed_label_line, psu_speed_value_line, psu_timer_labelline, psu_timer_valueline;
	private CheckBox psu_always_checkbox, psu_smartstart_checkbox, psu_speed_limit_checkbox, psu_sunswitch_checkbox, psu_timer_checkbox, psu_weak_grid_mode_checkbox;
	private EditText psu_smartstart_value, psu_speed_value, psu_ssw_limit1_value, psu_ssw_limit2_value;
	private ImageView psu_arrow;
	private Button psurttimer_on_value, psurttimer_off_value, rttimer_on_value;

	private LinearLayout binary_output_overview;
	private ImageView binary_output_arrow, binary_output_line;
	private CheckBox tank_full_activate_checkbox, sun_switch_activate_checkbox, pump_speed_activate_checkbox, source_low_activate_checkbox;

	private Button saveButton;

	private LinearLayout level_limit_l1_1_layout_unused_guard;
	private EditText level_limit_l1_1_value,level_limit_l1_2_value,level_limit_l2_1_value,level_limit_l2_2_value,level_limit_l3_1_value,level_limit_l3_2_value;
	private TextView level_limit_l1_1_unit,level_limit_l1_2_unit,level_limit_l2_1_unit,level_limit_l2_2_unit,level_limit_l3_1_unit,level_limit_l3_2_unit;
	private Button pressure_limit_l1_1_button,pressure_limit_l2_1_button,pressure_limit_l3_1_button,pressure_limit_l1_2_button,pressure_limit_l2_2_button,pressure_limit_l3_2_button, level_limit_l1_1_button,level_limit_l2_1_button,level_limit_l3_1_button,level_limit_l1_2_button,level_limit_l2_2_button,level_limit_l3_2_button;

	/**
	 * Keeps the pressure sources consistent: sensor 1 and sensor 2 may be active together, but
	 * neither with the combination of both.
	 */
	CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// react only to user clicks, not to programmatic changes
			if (!buttonView.isPressed()) {
				return;
			}
			// The mutual exclusion and the visibility changes below run on both check and uncheck;
			// on uncheck, resetPressureControl(id) is applied afterwards.
			int id = buttonView.getId();
			if (id == R.id.pressure_input_source_1) {
				// a single sensor excludes the sensor combination
				if (pressure_input_source_combine.isChecked()) {
					resetPressureControl(R.id.pressure_input_source_combine);
				}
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

			// Only a checked combination box opens the picker; checking a single sensor needs
			// nothing more, and any uncheck clears that source's control.
			if (isChecked) {
				if (id == R.id.pressure_input_source_combine) {
					// let the user pick how both sensors are combined
					AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPSK2A.this);
					builder.setTitle(getString(R.string.feature_help_hint24));
					// combinationSource supplies the item labels and starts as null, so it has to
					// be filled before the combination box can be checked.
					builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
						@Override
						@SuppressLint("SetTextI18n")
						public void onClick(DialogInterface dialog, int which) {
							// Item index maps as 1 to INPUT_2_MINUS_1 and 2 to INPUT_1_PLUS_2;
							// index 0 and any other index fall to INPUT_1_MINUS_2, so the item
							// order in combinationSource must match this switch.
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
							// The label is rebuilt from the new combinationSourceType, so it
							// always shows the last choice rather than the one shown before.
							pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
						}
					});
					// Not cancelable, so the dialog closes only through an item choice, and
					// combinationSourceType is always set whenever the combination box is checked
					// by the user.
					builder.setCancelable(false);
					builder.show();
				}
			} else {
				resetPressureControl(id);
			}
		}
	};

	/**
	 * Unlike the source listener, this one has no isPressed() guard, so a programmatic
	 * setChecked() on a control-type checkbox also runs the select or deselect path.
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
}
