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

/**
 * Feature settings screen. The part here covers the second pressure control set, held in the _l2
 * fields.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {
    private LinearLayout constant_pressure_control_l2_layout;
    private CheckBox constant_pressure_l2_checkbox;
    private DeviceSettings deviceSettings;
    private CheckBox inversion_pressure_l2_checkbox;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private EditText max_overshoot_tolerance_l2_value;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private TextView max_pressure_threshold_l2_unit;
    private EditText max_pressure_threshold_l2_value;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l2_line;
    private EditText max_restart_condition_l2_value;
    private Spinner max_restart_l2_spinner;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l2_title;
    private EditText min_overshoot_tolerance_l2_value;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private TextView min_pressure_threshold_l2_unit;
    private EditText min_pressure_threshold_l2_value;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l2_line;
    private EditText min_restart_condition_l2_value;
    private Spinner min_restart_l2_spinner;
    private Output output;
    private TextView pressure_Kp_label_l2;
    private EditText pressure_Kp_value_l2;
    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;
    private CheckBox pressure_l2_on_off_checkbox;
    private Button pressure_limit_l2_1_button;
    private LinearLayout pressure_limit_l2_1_layout;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_2_button;
    private LinearLayout pressure_limit_l2_2_layout;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_set_point_l2_value;
    /**
     * 65535.0 / 100 = 655.35. It caps the limit 2 values computed below and is the text shown for
     * a negative limit 1.
     */
    private double maxPressureInput = 65535.0 /100;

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
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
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
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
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
}
