package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class NewPumpFeaturesPS2 extends AppCompatActivity {
	private EditText pressure_limit_l1_1_value;
	private EditText pressure_limit_l1_2_value;
	private TextView pressure_limit_l1_1_unit;
	private TextView pressure_limit_l1_2_unit;
	private EditText pressure_control_delay_l1_value;
	private Button pressure_limit_l1_1_button;
	private Button pressure_limit_l1_2_button;
	private CheckBox pressure_l1_on_off_checkbox;
	private LinearLayout pressure_limit_l1_1_layout;
	private LinearLayout pressure_limit_l1_2_layout;
	private LinearLayout pressure_control_delay_l1_layout;

	private CheckBox constant_pressure_l1_checkbox;
	private LinearLayout constant_pressure_control_l1_layout;

	private EditText pressure_set_point_l1_value;
	private TextView pressure_set_point_l1_unit;
	private EditText pressure_Kp_value_l1;
	private TextView pressure_Kp_label_l1;

	private CheckBox max_pressure_threshold_l1_checkbox;
	private LinearLayout max_pressure_threshold_l1_value_layout;
	private EditText max_pressure_threshold_l1_value;
	private TextView max_pressure_threshold_l1_unit;
	private LinearLayout max_overshoot_tolerance_l1_layout;
	private LinearLayout max_overshoot_tolerance_l1_title;
	private EditText max_overshoot_tolerance_l1_value;
	private LinearLayout max_restart_condition_l1_line;
	private Spinner max_restart_l1_spinner;
	private LinearLayout max_restart_condition_l1_layout;
	private EditText max_restart_condition_l1_value;

	private CheckBox min_pressure_threshold_l1_checkbox;
	private LinearLayout min_pressure_threshold_l1_value_layout;
	private EditText min_pressure_threshold_l1_value;
	private TextView min_pressure_threshold_l1_unit;
	private LinearLayout min_overshoot_tolerance_l1_layout;
	private LinearLayout min_overshoot_tolerance_l1_title;
	private EditText min_overshoot_tolerance_l1_value;
	private LinearLayout min_restart_condition_l1_line;
	private Spinner min_restart_l1_spinner;
	private LinearLayout min_restart_condition_l1_layout;
	private EditText min_restart_condition_l1_value;

	private CheckBox inversion_pressure_l1_checkbox;

	private DeviceSettings deviceSettings;
	private Output output;

	/**
	 * Default shown for an unset limit 1, and the upper cap when limit 2 is derived from limit 1.
	 */
	private double maxPressureInput = 655.35;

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
				deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(
						Math.max(deviceSettings.getPressureInputControl1Value1() -
								Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0),
						maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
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
				deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(
						Math.max(deviceSettings.getPressureInputControl1Value1() +
								Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0),
						maxPressureInput),  Output.ValueType.PRESSURE_PRECISE, true));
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

}
