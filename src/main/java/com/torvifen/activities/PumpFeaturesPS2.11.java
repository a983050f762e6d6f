package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen that shows and edits the pressure and level control settings held in deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {
    //Pressure control 1 / constant pressure
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private EditText pressure_Ki_value_l1;
    private TextView pressure_Kp_label_l1;
    private EditText pressure_Kp_value_l1;
    private ImageView pressure_advanced_arrow_l1;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private Button pressure_limit_l1_1_button;
    private LinearLayout pressure_limit_l1_1_layout;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_2_button;
    private LinearLayout pressure_limit_l1_2_layout;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_set_point_l1_value;
    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;
    private LinearLayout pressure_stop_value_l1_layout;
    //Level control
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    private EditText level_control_delay_l1_value;
    private EditText level_control_delay_l2_value;
    private EditText level_control_delay_l3_value;

    /**
     * Read by both setup methods and written by the field listeners, so it must be set before
     * either method runs.
     */
    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * Used as the shown value for an unset limit 1 and as the ceiling for a derived limit 2.
     */
    private double maxPressureInput = 655.35;



    /**
     * Only ever enables the level controls, when either pressure sensor flag is set. It never
     * disables them.
     */
    private void checkFeatureList(){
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
            View thisLayout = findViewById(R.id.pressure_switch_control_1);
            pressure_l1_on_off_hint_layout = thisLayout.findViewById(R.id.pressure_on_off_hint_layout);
            // Each view gets a fresh ID right after lookup. This keeps its R.id from matching
            // other copies of the same inner layout, so they do not share saved view state. The
            // lookup must come first, because afterwards findViewById with the R.id no longer
            // returns this view.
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

            // A negative stored limit 1 is shown as maxPressureInput. This only fills the field;
            // deviceSettings keeps the negative value.
            if (deviceSettings.getPressureInputControl1Value1() < 0) {
                pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
            } else {
                pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }

            pressure_limit_l1_1_value.invalidate();
            pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);

            pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

            // A negative stored limit 2 is shown as 1.5, again without changing deviceSettings.
            if (deviceSettings.getPressureInputControl1Value2() < 0) {
                pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
            } else {
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }

            pressure_limit_l1_2_value.invalidate();
            pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);

            pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    // In the "above" mode limit 1 must not be below limit 2. When it is, limit 2
                    // becomes limit 1 minus the larger of 0.5 and 20% of limit 1, clamped to
                    // 0..maxPressureInput and passed through output.convertValue before being
                    // stored. Example: 4.0 gives 3.2, 1.0 gives 0.5, and 0.3 clamps to 0.0. A
                    // negative limit 1 also yields 0.0.
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                            - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            } else {
                pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    // In the "below" mode limit 1 must not exceed limit 2. When it does, limit 2
                    // becomes limit 1 plus the larger of 0.5 and 20% of limit 1, capped at
                    // maxPressureInput. Example: 5.0 gives 6.0, 1.0 gives 1.5, and 655.0 caps at
                    // 655.35.
                    deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                            + Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                    pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                }
            }

            // Both limit buttons share one click listener.
            pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
            pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

            pressure_control_delay_l1_layout = thisLayout.findViewById(R.id.pressure_control_delay);
            pressure_control_delay_l1_layout.setId(generateViewId());

            pressure_control_delay_l1_value = thisLayout.findViewById(R.id.pressure_control_delay_value);
            pressure_control_delay_l1_value.setId(generateViewId());

            // The stored delay is clamped to 0..255 for display only.
            if(deviceSettings.getPressureControl1Delay() < 0) pressure_control_delay_l1_value.setText("0");
            else if(deviceSettings.getPressureControl1Delay() > 255) pressure_control_delay_l1_value.setText("255");
            else pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
            pressure_control_delay_l1_value.invalidate();
            pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The delay is written back only when focus leaves the field. Empty text
                    // becomes 0 and anything above 255 becomes 255 before parsing.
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
            // The same R.id names are looked up again, now inside the constant pressure block.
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
            // A negative set point shows the literal "0.0" instead of formatted output.
            if (deviceSettings.getConstantSetPointValue() < 0) {
                pressure_set_point_l1_value.setText("0.0");
            } else {
                pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
            pressure_set_point_l1_value.invalidate();
            pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
            pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

            // A negative stop value likewise shows the literal "0.0".
            if (deviceSettings.getConstantMinStopValue() < 0) {
                pressure_stop_l1_value.setText("0.0");
            } else {
                pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
            pressure_stop_l1_value.invalidate();
            pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
            pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

            // Kp and Ki are shown as raw float text, not through output formatting.
            pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
            pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
            pressure_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
            pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

            // The Kp field stays hidden while Kp has its default value
            if (deviceSettings.getPidKpValue() == 1.0F) {
                // Collapsed state shows expand_more; the expanded state shows expand_less.
                pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_more));
                pressure_Kp_label_l1.setVisibility(View.GONE);
                pressure_Kp_value_l1.setVisibility(View.GONE);
            } else {
                pressure_advanced_arrow_l1.setImageResource((R.drawable.expand_less));
                pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                pressure_Kp_value_l1.setVisibility(View.VISIBLE);
            }
            pressure_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isShown is also false when an ancestor is hidden. In that case a tap always
                    // takes the "show" branch.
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

}
