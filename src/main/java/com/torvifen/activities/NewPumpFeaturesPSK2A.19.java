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

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private Output output;

    //Pressure or Flow Control
    private CheckBox pressure_l2_on_off_checkbox;

    //Pressure Switch Control
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private Button pressure_limit_l2_1_button;
    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_1_value;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_1_unit;
    private TextView pressure_limit_l2_2_unit;
    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;

    //Constant Pressure or Flow Control
    private CheckBox constant_pressure_l2_checkbox;

    private LinearLayout constant_pressure_control_l2_layout;
    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l2_unit;

    private TextView pressure_Kp_label_l2;
    private EditText pressure_Kp_value_l2;

    private CheckBox inversion_pressure_l2_checkbox;

    private CheckBox max_pressure_threshold_l2_checkbox;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private EditText max_pressure_threshold_l2_value;
    private TextView max_pressure_threshold_l2_unit;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private EditText max_overshoot_tolerance_l2_value;
    private LinearLayout max_restart_condition_l2_line;
    private Spinner max_restart_l2_spinner;
    private LinearLayout max_restart_condition_l2_layout;
    private EditText max_restart_condition_l2_value;

    private CheckBox min_pressure_threshold_l2_checkbox;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private EditText min_pressure_threshold_l2_value;
    private TextView min_pressure_threshold_l2_unit;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l2_title;
    private EditText min_overshoot_tolerance_l2_value;
    private LinearLayout min_restart_condition_l2_line;
    private Spinner min_restart_l2_spinner;
    private LinearLayout min_restart_condition_l2_layout;
    private EditText min_restart_condition_l2_value;

    /**
     * 655.35, the largest unsigned 16-bit value divided by 100. Used as the default for the first
     * limit and as the upper clamp for a derived second limit.
     */
    private double maxPressureInput = 65535.0 / 100.0;

    /**
     * Stores the chosen position as the min restart setting. The restart value row is shown only
     * for position 0.
     */
    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // The position is stored before the visibility changes, so the setting follows the
            // spinner even when the row is hidden.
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
     * Mirror of the min listener for the max restart setting. The max restart value row is shown
     * only for position 0.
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

    /**
     * Binds and fills the second pressure-switch block and the second constant-pressure block from
     * deviceSettings. Each child is looked up by its layout id before setId replaces that id with
     * one from generateViewId. Swapping the two steps would break the lookup, and later code must
     * use the fields rather than the R.id values.
     */
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l2() {

        View pressureSwitchControlLayout2 = findViewById(R.id.pressure_switch_control_2);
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

        // Shared with constant_pressure_l2_checkbox further down, so both control-type checkboxes
        // go through one listener.
        pressure_l2_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // A negative stored limit counts as unset and is shown as maxPressureInput. The stored
        // value itself is left negative here.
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
        // The value is ignored and the flags are reversed, so only the unit label is written, not
        // a number.
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // An unset second limit is shown as 1.5, but the stored value stays negative.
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
            // The flag decides which limit is labelled above and which below. The adjustment that
            // follows depends on this pairing.
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // With limit 1 as "above", limit 2 must not exceed it. When it does, limit 2 becomes
            // limit 1 minus max(0.5, 20% of limit 1), clamped to 0..655.35. For example, 5.0 gives
            // 4.0, 1.0 gives 0.5, and 0.3 gives 0 instead of -0.2. Equal limits are kept as they
            // are. Both the comparison and the gap use the raw stored value, so a negative (unset)
            // limit 1 takes part too.
            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                deviceSettings.setPressureInputControl2Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() -
                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl2Value1()), 0.0),
                                maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // With limit 1 as "below", limit 2 must not fall under it. It becomes limit 1 plus
            // max(0.5, 20% of limit 1), capped at 655.35. For example, 2.0 gives 2.5, and 10.0
            // gives 12.0. When limit 1 is 655.35 the cap makes limit 2 equal to limit 1.
            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                deviceSettings.setPressureInputControl2Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() +
                                        Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl2Value1()), 0.0),
                                maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        // Both buttons share one click listener.
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = pressureSwitchControlLayout2.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = pressureSwitchControlLayout2.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // The displayed delay is clamped to 0..255, but deviceSettings keeps the out-of-range
        // value until the field loses focus.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is committed only on focus loss. An empty field becomes 0 and anything
                // above 255 becomes 255. The text is then parsed again and stored.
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

        // The listener is attached before setChecked, so loading a ticked state runs it just as a
        // user tap would.
        inversion_pressure_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 4 of the evo settings ticks the inversion box, but only when the setting is
        // CONSTANT_PRESSURE_EVO_1 and the source is INPUT_2. With no else branch, the box keeps
        // its layout state when the test fails.
        if (((deviceSettings.getConstantEvoSettings() & 4) == 4)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
                ) {
            inversion_pressure_l2_checkbox.setChecked(true);
        }

        max_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 2 drives the max threshold box, under the same EVO_1 and INPUT_2 condition. The box
        // is set explicitly either way, so it always reflects the stored state.
        if (((deviceSettings.getConstantEvoSettings() & 2) == 2)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
                ) {
            max_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l2_checkbox.setChecked(false);
        }

        // Shown clamped to 0..255. The stored value changes only on focus loss.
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
                // On focus loss, empty becomes 0, above 255 becomes 255, and the result is stored
                // as the max accept time.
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

        // Shown clamped to 0..255, although an empty field commits as 1, not 0.
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l2_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l2_value.setText("255");
        } else {
            max_restart_condition_l2_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l2_value.invalidate();
        max_restart_condition_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty restart value defaults to 1, unlike the tolerance and delay fields,
                // which default to 0. The upper cap is still 255.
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

        // Bit 1 drives the min threshold box. The listener is attached first, so the explicit
        // setChecked in either branch runs it.
        min_pressure_threshold_l2_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        if (((deviceSettings.getConstantEvoSettings() & 1) == 1)
                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal())
                ) {
            min_pressure_threshold_l2_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l2_checkbox.setChecked(false);
        }

        // Same 0..255 display clamp as the max tolerance. The stored value is written only on
        // focus loss.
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
                // On focus loss, empty becomes 0, above 255 becomes 255, and the result is stored
                // as the min accept time.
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

        // Shown clamped to 0..255. An empty field later commits as 1.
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
                // On focus loss, empty becomes 1, above 255 becomes 255, and the result is stored
                // as the min restart value.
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

        // Same listener as pressure_l2_on_off_checkbox, so both control types are handled in one
        // place.
        constant_pressure_l2_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        // Each spinner gets the adapter from its own getArrayAdapter call.
        max_restart_l2_spinner.setAdapter(getArrayAdapter());
        min_restart_l2_spinner.setAdapter(getArrayAdapter());

        // The listeners are attached before setSelection, so the restart value rows become visible
        // or hidden to match the stored positions.
        max_restart_l2_spinner.setOnItemSelectedListener(new max_restart_l2OnItemSelectedListener());
        min_restart_l2_spinner.setOnItemSelectedListener(new min_restart_l2OnItemSelectedListener());

        // The stored settings are used directly as positions, so they must lie within the
        // adapter's item range.
        max_restart_l2_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l2_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // A negative set point is shown as the literal "0.0" without going through outputString.
        // The stored value is not changed.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            pressure_set_point_l2_value.setText("0.0");
        } else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stop value is shown as "0.0". Non-negative values are formatted as
        // PRESSURE_PRECISE.
        if (deviceSettings.getConstantMaxStopValue() < 0.0) {
            max_pressure_threshold_l2_value.setText("0.0");
        } else {
            max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l2_value.invalidate();
        // The max and min thresholds share stopValueOnFocusChangeListener.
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

        // Kp is shown as the raw stored number, with no unit formatting and no clamping.
        pressure_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

}
