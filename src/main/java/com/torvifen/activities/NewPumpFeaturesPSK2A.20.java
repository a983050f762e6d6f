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

/*****************************************************************************************
 * This activity is used to set Pressure feature for pump PSK2A.
 * *****************************************************************************************/

public class NewPumpFeaturesPSK2A extends AppCompatActivity {


    /**
     * Default shown for limit 1 when no value is stored. It is also the ceiling when limit 2 is
     * moved in the init code.
     */
    private double maxPressureInput = 655.35;

    /**
     * Read and written directly by the init code and by the spinner listeners. It must be set
     * before initiatePressureControlLayout_l3 runs.
     */
    private DeviceSettings deviceSettings;

    private CheckBox pressure_l3_on_off_checkbox;

    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;

    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;

    private EditText pressure_control_delay_l3_value;
    private LinearLayout pressure_control_delay_l3_layout;


    /**
     * Stores the spinner position as-is as the min restart setting. Position 0 shows the restart
     * condition value and any other position hides it.
     */
    public class min_restart_l3OnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {

            deviceSettings.setConstantMinRestartSettings(pos);

            if (pos == 0) {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Mirror of the min listener for the max restart setting and its condition layout.
     */
    public class max_restart_l3OnItemSelectedListener implements
            AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);


            if (pos == 0) {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    private CheckBox constant_pressure_l3_checkbox;
    private LinearLayout constant_pressure_control_l3_layout;
    private CheckBox inversion_pressure_l3_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private EditText max_pressure_threshold_l3_value;
    private TextView max_pressure_threshold_l3_unit;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private EditText max_overshoot_tolerance_l3_value;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private LinearLayout max_restart_condition_l3_line;
    private Spinner max_restart_l3_spinner;
    private LinearLayout max_restart_condition_l3_layout;
    private EditText max_restart_condition_l3_value;

    private CheckBox min_pressure_threshold_l3_checkbox;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private EditText min_pressure_threshold_l3_value;
    private TextView min_pressure_threshold_l3_unit;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private EditText min_overshoot_tolerance_l3_value;
    private LinearLayout min_overshoot_tolerance_l3_title;
    private LinearLayout min_restart_condition_l3_line;
    private Spinner min_restart_l3_spinner;
    private LinearLayout min_restart_condition_l3_layout;
    private EditText min_restart_condition_l3_value;

    private TextView pressure_set_point_l3_unit;
    private EditText pressure_set_point_l3_value;

    private TextView pressure_Kp_label_l3;
    private EditText pressure_Kp_value_l3;

    private Output output;

    // Start with Pressure control

    // Pressure Switch Control
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l3() {

        // Pressure ON/OFF checkbox
        View include_pressure = (View) findViewById(R.id.pressure_switch_control_3);

        // Lines like this look a view up by its layout id and then give it a fresh generated id.
        // After that, findViewById with the R.id value no longer finds the view, so later code
        // must use the field. The lookup must always come before setId.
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


        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Pressure limit - value

        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            // A negative stored value counts as unset, and the maximum is shown instead. The
            // stored value itself is not changed here.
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
            // An unset limit 2 is shown as 1.5, but only in the field.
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
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // With the flag set, limit 1 is "above" and limit 2 is "below", so limit 2 must not
            // exceed limit 1. For example, limit 1 = 4.0 gives 4.0 - max(0.5, 0.8) = 3.2, and
            // limit 1 = 0.3 gives -0.2, which is clamped to 0.0.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Move limit 2 below limit 1 by at least 0.5 or 20 %, clamped to the valid range
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                        - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));

                // The field is refilled from the stored value after convertValue, so the text
                // matches what was saved, not the raw result.
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            // Without the flag, limit 2 is "above" and must not fall below limit 1. For example,
            // limit 1 = 4.0 gives 4.8, and limit 1 = 600 gives 720, which is clamped to 655.35.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Move limit 2 above limit 1 by at least 0.5 or 20 %, clamped to the valid range
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1()
                        + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        // Both buttons share one click listener, so it has to tell them apart by the view it
        // receives.
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        //Pressure control delay
        pressure_control_delay_l3_layout = (LinearLayout) include_pressure.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());

        pressure_control_delay_l3_value = (EditText) include_pressure.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        // Clamped to 0..255 for display only. deviceSettings keeps its value until the field loses
        // focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l3_value.setText("255");
        } else {
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }

        pressure_control_delay_l3_value.invalidate();
        pressure_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is committed only when focus leaves. An empty field becomes 0 and
                // anything above 255 becomes 255. The text is parsed again after these fixes, so
                // the stored value is always the shown one. Integer.parseInt needs integer text in
                // the field.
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

        // The listener is attached before setChecked, so restoring the saved state below also runs
        // constantSettingsOptionOnCheckedChangeListener.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit flags of the constant EVO settings: 4 = inversion, 2 = max threshold, 1 = min threshold
        if ((deviceSettings.getConstantEvoSettings() & 4) == 4 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
            // A box is ticked only when its bit is set, the setting is CONSTANT_PRESSURE_EVO_1 and
            // the source is one of the three two-input sources. Inversion has no else branch, so
            // it is never unticked here.
            inversion_pressure_l3_checkbox.setChecked(true);
        }

        // Attached before setChecked for the same reason as the inversion box. This box is set
        // explicitly to true or false.
        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        if ((deviceSettings.getConstantEvoSettings() & 2) == 2 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
            max_pressure_threshold_l3_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l3_checkbox.setChecked(false);
        }

        // Same 0..255 display clamp as the control delay. The stored value is written only on
        // focus loss.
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

                    // Same commit rule as the delay field: empty becomes 0, anything above 255
                    // becomes 255, then the value is stored.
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
        max_restart_condition_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    // An empty restart value falls back to 1, not 0, although a negative stored
                    // value is shown as 0 at init.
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

        // Attached before setChecked, so the min threshold restore also runs the shared listener.
        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        if ((deviceSettings.getConstantEvoSettings() & 1) == 1 && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal()
                || deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal())) {
            min_pressure_threshold_l3_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l3_checkbox.setChecked(false);
        }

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
        min_restart_condition_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    if (!(min_restart_condition_l3_value.getText().length() > 0)) {
                        // Same fallback to 1 as the max restart value.
                        min_restart_condition_l3_value.setText("1");
                    }

                    if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255) {
                        min_restart_condition_l3_value.setText("255");
                    }

                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
                }
            }
        });

        // Both the pressure switch checkbox and the constant pressure checkbox use
        // pressureControlTypeOnCheckedChangeListener. Neither has its checked state set here.
        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Both spinners use their own adapter instance from getArrayAdapter.
        max_restart_l3_spinner.setAdapter(getArrayAdapter());
        min_restart_l3_spinner.setAdapter(getArrayAdapter());

        // Listeners are attached before setSelection, so restoring the positions below also runs
        // onItemSelected. That writes the same value back and sets the visibility of the condition
        // layouts. Those layouts are already assigned at this point.
        max_restart_l3_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.max_restart_l3OnItemSelectedListener());
        min_restart_l3_spinner.setOnItemSelectedListener(new NewPumpFeaturesPSK2A.min_restart_l3OnItemSelectedListener());

        max_restart_l3_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l3_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // Set value
        if (deviceSettings.getConstantSetPointValue() < 0) {
            // A negative set point is shown as the literal "0.0", not through output, so its
            // format can differ from stored values.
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
            max_pressure_threshold_l3_value.setText("0.0");
        } else {
            max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        max_pressure_threshold_l3_value.invalidate();

        // The max and min thresholds share stopValueOnFocusChangeListener, so it has to tell the
        // two fields apart by the view it receives.
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        // Set unit to Constant pressure
        max_pressure_threshold_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set value
        if (deviceSettings.getConstantMinStopValue() < 0) {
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

        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

    }
}
