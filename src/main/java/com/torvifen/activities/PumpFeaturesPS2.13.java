package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for pump control features. The level and pressure sections read and write the same
 * DeviceSettings fields: limit values 1 and 2, the switch flag and the delay. An edit in either
 * section changes what the other one shows on its next build.
 */
public class PumpFeaturesPS2 extends AppCompatActivity{
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Shown when stored pressure limit 1 is negative, and used as the upper cap when limit 2 is
     * derived from limit 1.
     */
    private double maxPressureInput = 655.35;
    /**
     * Level counterpart of maxPressureInput: the default for limit 1 when negative, and the cap
     * for a derived limit 2.
     */
    private double maxLevelInput = 6553.5;

    //level_switch_control_1 layout_inits
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    //pressure_switch_control_3 layout inits
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;

    //constant pressure layout inits
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private EditText pressure_set_point_l3_value;
    private EditText pressure_stop_l3_value;
    private EditText pressure_Kp_value_l3;
    private EditText pressure_Ki_value_l3;
    private TextView pressure_set_point_l3_unit;
    private TextView pressure_stop_l3_value_unit;
    private ImageView pressure_advanced_arrow_l3;
    private TextView pressure_Kp_label_l3;

    /**
     * Requires deviceSettings and output to be assigned first. Must run only once per inflated
     * layout, because every view loses its layout id during the run.
     */
    private void initiatePressureControlLayout_l3() {
        View pressureSwitchView = this.findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_hint_layout = pressureSwitchView.findViewById(R.id.pressure_on_off_hint_layout);
        // The lookup by R.id must come before setId. After this, findViewById with the layout id
        // no longer reaches the view, and the fresh id keeps it apart from other views built from
        // the same child ids.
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
        // A negative stored limit 1 is displayed as maxPressureInput rather than as the stored
        // number.
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput,Output.ValueType.PRESSURE_PRECISE,true, false));
        } else {
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stored limit 2 is displayed as 1.5.
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l3_2_value.setText(output.outputString(1.5,Output.ValueType.PRESSURE_PRECISE,true,false));
        } else {
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true, false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0,Output.ValueType.PRESSURE_PRECISE,false,true));

        // With the flag set, limit 1 is labelled "above" and limit 2 "below", so limit 2 must not
        // exceed limit 1. If it does, limit 2 becomes value1 minus max(0.5, 20% of value1),
        // floored at 0 and capped at maxPressureInput, then is stored and shown. For example, 10
        // and 12 give 8, and 1 and 2 give 0.5. Equal values are left untouched.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,deviceSettings.getPressureInputControl1Value1() * 0.2),0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() ,Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            // With the flag clear the labels swap, and limit 2 must not be below limit 1.
            // Otherwise it becomes value1 plus max(0.5, 20% of value1), capped at
            // maxPressureInput. For example, 10 gives 12 and 1 gives 1.5.
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5,deviceSettings.getPressureInputControl1Value1() * 0.2),0.0),maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() ,Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }
        // One listener serves both buttons.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);
        pressure_control_delay_l3_layout = pressureSwitchView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureSwitchView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        // The displayed delay is clamped to 0..255. The stored delay is not changed here.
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
                // Runs only when focus is lost. Empty text becomes "0" before parsing, anything
                // above 255 becomes "255", and the result is written to the settings. No lower
                // bound is applied at this point.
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
        // A negative set point shows the literal "0.0" instead of going through outputString.
        if(deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l3_value.setText("0.0");
        } else {
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false, true));
        // A negative stop value likewise shows the literal "0.0".
        if(deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l3_value.setText("0.0");
        } else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false, true));

        // Kp and Ki are shown by plain string concatenation, without output formatting or unit
        // conversion.
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l3.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);
        // The advanced Kp row starts collapsed only when Kp is exactly 1. Any other gain opens it,
        // so a non-default Kp is visible on entry.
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
                // isShown is also false when an ancestor is hidden. In that case a click opens the
                // row rather than closing it.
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

    /**
     * Mirrors the pressure setup using WATER_LEVEL formatting and maxLevelInput. It reads and
     * writes the same PressureInputControl1 values, switch flag and delay as the pressure section.
     * It has the same precondition and the same single-run rule, because ids are replaced.
     */
    private void initiateLevelControlLayout_l1() {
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
        // A negative stored limit 1 shows maxLevelInput, and a negative limit 2 shows 1.5,
        // matching the pressure section's defaults.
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
        // Same ordering rule as the pressure limits: with the flag set, limit 2 must not exceed
        // limit 1; with it clear, it must not fall below. Equal values are left as they are.
        if(deviceSettings.isPressureSwitchControl1Flag()){
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){
                // Unlike the pressure section, limit 2 is derived from the displayed text of limit
                // 1. Its own displayed text is then parsed back and stored, so the stored value
                // passes through outputString's formatting. For example, a shown 10 gives 8, and a
                // shown 1 gives 0.5. Both texts must parse as plain decimal numbers.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5,0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())),0.0),maxLevelInput), Output.ValueType.WATER_LEVEL,true) ,Output.ValueType.WATER_LEVEL,true,false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()){
                // With the flag clear, limit 2 is raised from the displayed limit 1, for example
                // 10 to 12, capped at maxLevelInput. It is then parsed back from its text and
                // stored.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5,0.2*Double.parseDouble(level_limit_l1_1_value.getText().toString())),0.0),maxLevelInput), Output.ValueType.WATER_LEVEL,true),Output.ValueType.WATER_LEVEL,true,false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        // Both level buttons share one listener.
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);
        level_control_delay_l1_layout = levelSwitchView.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = levelSwitchView.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        // The displayed delay is clamped to 0..255, as in the pressure section. It is the same
        // stored delay field.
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
                // On focus loss, empty text becomes "0", values over 255 become "255", and the
                // parsed result is stored in the shared delay field.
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
}
