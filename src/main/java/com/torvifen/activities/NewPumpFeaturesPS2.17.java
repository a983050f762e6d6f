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

// Display for new PS2 pumps with more features
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    // For storing pump settings
    private DeviceSettings deviceSettings;

    /**
     * Formats pressure values and units for display and converts entered values back for storage.
     */
    private Output output;

    /**
     * Upper bound for computed pressure limits. It is also the value shown for limit 1 when none
     * is stored (negative).
     */
    private double maxPressureInput = 655.35;

    // VIEWS

    // Pressure switch control view for layout 3

    private CheckBox pressure_l3_on_off_checkbox;

    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;

    // Control delay view
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;

    // Constant pressure view for layout 3

    private CheckBox constant_pressure_l3_checkbox;

    private LinearLayout constant_pressure_control_l3_layout;

    private EditText pressure_set_point_l3_value;
    private TextView pressure_set_point_l3_unit;

    private TextView pressure_Kp_label_l3;
    private EditText pressure_Kp_value_l3;

    private CheckBox inversion_pressure_l3_checkbox;

    private CheckBox max_pressure_threshold_l3_checkbox;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private EditText max_pressure_threshold_l3_value;
    private TextView max_pressure_threshold_l3_unit;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private EditText max_overshoot_tolerance_l3_value;
    private LinearLayout max_restart_condition_l3_line;
    private Spinner max_restart_l3_spinner;
    private LinearLayout max_restart_condition_l3_layout;
    private EditText max_restart_condition_l3_value;

    private CheckBox min_pressure_threshold_l3_checkbox;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private EditText min_pressure_threshold_l3_value;
    private TextView min_pressure_threshold_l3_unit;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l3_title;
    private EditText min_overshoot_tolerance_l3_value;
    private LinearLayout min_restart_condition_l3_line;
    private Spinner min_restart_l3_spinner;
    private LinearLayout min_restart_condition_l3_layout;
    private EditText min_restart_condition_l3_value;

    /// Implement onItemSelectedListener for use with max_restart_l3_spinner
    public class max_restart_l3OnItemSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
            // The spinner position is stored directly as the restart setting. Only position 0
            // shows the restart value field; every other position hides it.
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0)
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            else
                max_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }
    }

    /// Implement onItemSelectedListener for use with min_restart_l3_spinner
    public class min_restart_l3OnItemSelectedListener implements Spinner.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
            // Mirrors the max spinner: the position is stored as the min restart setting, and only
            // position 0 shows its value field.
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0)
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            else
                min_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> spinner) {
        }
    }



    /**
     * Binds the layout 3 pressure switch and constant pressure views, fills them from
     * deviceSettings, and attaches the listeners that write edits back. deviceSettings and output
     * must be set, and both included layouts must exist, before this runs.
     */
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l3() {
        // Initialize pressure switch control view for layout 3
        View pressureControlView_l3 = findViewById(R.id.pressure_switch_control_3);
        pressure_l3_on_off_checkbox = pressureControlView_l3.findViewById(R.id.pressure_on_off_checkbox);
        // Each view is looked up by its resource id first and given a new id right after. Once
        // setId runs, findViewById with the R.id constant no longer finds that view, so the lookup
        // must come before the reassignment.
        pressure_l3_on_off_checkbox.setId(generateViewId());
        pressure_limit_l3_1_layout = pressureControlView_l3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = pressureControlView_l3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = pressureControlView_l3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = pressureControlView_l3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = pressureControlView_l3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = pressureControlView_l3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = pressureControlView_l3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = pressureControlView_l3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        // The on/off checkbox shares pressureControlTypeOnCheckedChangeListener with the constant
        // pressure checkbox.
        pressure_l3_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // Set up on/off control fields
        if (deviceSettings.getPressureInputControl1Value1() < 0)
            pressure_limit_l3_1_value.setText(output.outputString(
                    maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        else
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // A negative stored limit 2 shows 1.5 instead, but only in the text. The stored value
        // stays negative until the field's focus listener writes it.
        if (deviceSettings.getPressureInputControl1Value2() < 0)
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        else
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                    Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            // With the switch flag set, limit 1 is the "above" level and limit 2 the "below"
            // level, so limit 2 must not sit above limit 1. If it does, limit 2 is reset to limit1
            // - max(0.5, 0.2*limit1), clamped to 0..maxPressureInput. For example, 4.0 gives 4.0 -
            // 0.8 = 3.2, 1.0 gives 1.0 - 0.5 = 0.5, and 0.3 gives -0.2, which is clamped to 0.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                //pressure_limit_2_value = pressure_limit_1_value - max(0.5, 0.2*pressure_limit_1_value)
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() -
                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                // The field is refreshed from the stored value so the text matches what was just
                // written, not what the default branch above displayed.
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            // Without the flag the roles swap: limit 1 is "below" and limit 2 is "above", so limit
            // 2 must not sit below limit 1. It is reset to limit1 + max(0.5, 0.2*limit1), capped
            // at maxPressureInput. For example, 4.0 gives 4.8, 1.0 gives 1.5, and 650 gives 780,
            // which is capped to 655.35.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                //pressure_limit_2_value = pressure_limit_1_value + max(0.5, 0.2*pressure_limit_1_value)
                deviceSettings.setPressureInputControl1Value2(output.convertValue(
                        Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() +
                                Math.max(0.5, 0.2 * deviceSettings.getPressureInputControl1Value1()), 0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                        Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        // Both limit buttons share one click listener, which must tell them apart by the view
        // passed in.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        // Set up control delay field
        pressure_control_delay_l3_layout = pressureControlView_l3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = pressureControlView_l3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());

        // Show stored value clamped to 0..255
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l3_value.setText("0");
        }
        else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l3_value.setText("255");
        }
        else {
            // Concatenating with "" turns the int into text; setText with an int would be read as
            // a string resource id.
            pressure_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();

        pressure_control_delay_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View editText, boolean hasFocus) {
                // Edits are written back only when focus leaves the field. An empty entry becomes
                // 0 and anything above 255 becomes 255. No lower clamp is applied, and the text
                // must parse as an int or parseInt throws.
                if (!hasFocus) {
                    if (pressure_control_delay_l3_value.getText().length() <= 0){
                        pressure_control_delay_l3_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l3_value.getText().toString()) > 255){
                        pressure_control_delay_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setPressureControl1Delay(
                            Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
                }
            }
        });

        // Initialize constant pressure control view for layout 3
        View constantPressureControlView_l3 = findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l3_checkbox.setId(generateViewId());
        constant_pressure_control_l3_layout = constantPressureControlView_l3.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());
        pressure_set_point_l3_value = constantPressureControlView_l3.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = constantPressureControlView_l3.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_Kp_label_l3 = constantPressureControlView_l3.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = constantPressureControlView_l3.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        inversion_pressure_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l3_checkbox.setId(generateViewId());
        max_pressure_threshold_l3_value_layout = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l3_value_layout.setId(generateViewId());
        max_pressure_threshold_l3_value = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l3_value.setId(generateViewId());
        max_pressure_threshold_l3_unit = constantPressureControlView_l3.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l3_unit.setId(generateViewId());
        max_overshoot_tolerance_l3_layout = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l3_layout.setId(generateViewId());
        max_overshoot_tolerance_l3_title = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l3_title.setId(generateViewId());
        max_overshoot_tolerance_l3_value = constantPressureControlView_l3.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l3_value.setId(generateViewId());
        max_restart_condition_l3_line = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l3_line.setId(generateViewId());
        max_restart_l3_spinner = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l3_spinner.setId(generateViewId());
        max_restart_condition_l3_layout = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l3_layout.setId(generateViewId());
        max_restart_condition_l3_value = constantPressureControlView_l3.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before setChecked below, so a change to the initial state
        // already runs constantSettingsOptionOnCheckedChangeListener. Moving this line after the
        // setChecked call would skip that first callback.
        inversion_pressure_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x04 of the evo settings marks inversion. It only counts when the mode is
        // CONSTANT_PRESSURE_EVO_1 and the source combines both inputs. The box is only ever set to
        // checked here, never cleared, so it keeps its layout default otherwise.
        if ((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04 &&
                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_1_MINUS_2.ordinal() ||
                        deviceSettings.getConstantValueSource() == Global.source.INPUT_1_PLUS_2.ordinal() ||
                        deviceSettings.getConstantValueSource() == Global.source.INPUT_2_MINUS_1.ordinal()))
            inversion_pressure_l3_checkbox.setChecked(true);

        max_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x02 marks the max pressure threshold, under the same mode and source conditions as
        // inversion. If any condition fails, the box is unchecked even when the bit is set.
        if ((deviceSettings.getConstantEvoSettings() & 0x02) != 0x02 ||
                deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() ||
                (deviceSettings.getConstantValueSource() != Global.source.INPUT_1_MINUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_1_PLUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_2_MINUS_1.ordinal()))
            max_pressure_threshold_l3_checkbox.setChecked(false);
        else
            max_pressure_threshold_l3_checkbox.setChecked(true);

        // Set up max OSTu field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l3_value.setText("255");
        }
        else {
            max_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l3_value.invalidate();

        max_overshoot_tolerance_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @SuppressLint("SetTextI18n")
            public void onFocusChange(View editText, boolean hasFocus) {
                // Same write-back rule as the delay field: empty becomes 0, values above 255 are
                // capped, and the result is stored on focus loss.
                if (!hasFocus) {
                    if (max_overshoot_tolerance_l3_value.getText().length() <= 0){
                        max_overshoot_tolerance_l3_value.setText("0");
                    }
                    if (Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()) > 255){
                        max_overshoot_tolerance_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMaxAcceptTime(
                            Integer.parseInt(max_overshoot_tolerance_l3_value.getText().toString()));
                }
            }
        });

        // Set up max restart condition field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l3_value.setText("255");
        }
        else {
            max_restart_condition_l3_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l3_value.invalidate();

        max_restart_condition_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                // An empty restart value becomes 1, not 0, even though a negative stored value is
                // displayed as 0. Values above 255 are capped.
                if (!hasFocus) {
                    if (max_restart_condition_l3_value.getText().length() <= 0){
                        max_restart_condition_l3_value.setText("1");
                    }
                    if (Integer.parseInt(max_restart_condition_l3_value.getText().toString()) > 255){
                        max_restart_condition_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMaxRestartValue(
                            Integer.parseInt(max_restart_condition_l3_value.getText().toString()));
                }
            }
        });


        min_pressure_threshold_l3_checkbox = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l3_checkbox.setId(generateViewId());
        min_pressure_threshold_l3_value_layout = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l3_value_layout.setId(generateViewId());
        min_pressure_threshold_l3_value = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l3_value.setId(generateViewId());
        min_pressure_threshold_l3_unit = constantPressureControlView_l3.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l3_unit.setId(generateViewId());
        min_overshoot_tolerance_l3_layout = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l3_layout.setId(generateViewId());
        min_overshoot_tolerance_l3_title = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l3_title.setId(generateViewId());
        min_overshoot_tolerance_l3_value = constantPressureControlView_l3.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l3_value.setId(generateViewId());
        min_restart_condition_l3_line = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l3_line.setId(generateViewId());
        min_restart_l3_spinner = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l3_spinner.setId(generateViewId());
        min_restart_condition_l3_layout = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l3_layout.setId(generateViewId());
        min_restart_condition_l3_value = constantPressureControlView_l3.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l3_value.setId(generateViewId());

        // The listener is attached before setChecked, as for the max threshold, so the initial
        // checked state reaches the shared listener.
        min_pressure_threshold_l3_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);

        // Bit 0x01 marks the min pressure threshold, with the same mode and source conditions as
        // the max threshold.
        if ((deviceSettings.getConstantEvoSettings() & 0x01) != 0x01 ||
                deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() ||
                (deviceSettings.getConstantValueSource() != Global.source.INPUT_1_MINUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_1_PLUS_2.ordinal() &&
                        deviceSettings.getConstantValueSource() != Global.source.INPUT_2_MINUS_1.ordinal()))
            min_pressure_threshold_l3_checkbox.setChecked(false);
        else
            min_pressure_threshold_l3_checkbox.setChecked(true);

        // Set up min OSTu field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l3_value.setText("255");
        }
        else {
            min_overshoot_tolerance_l3_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l3_value.invalidate();

        min_overshoot_tolerance_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                // An empty min acceptance time becomes 0 and values above 255 become 255 before
                // the value is stored.
                if (!hasFocus) {
                    if (min_overshoot_tolerance_l3_value.getText().length() <= 0){
                        min_overshoot_tolerance_l3_value.setText("0");
                    }
                    if (Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()) > 255){
                        min_overshoot_tolerance_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMinAcceptTime(
                            Integer.parseInt(min_overshoot_tolerance_l3_value.getText().toString()));
                }
            }
        });

        // Set up min restart condition field
        // Show stored value clamped to 0..255
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l3_value.setText("0");
        }
        else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l3_value.setText("255");
        }
        else {
            min_restart_condition_l3_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l3_value.invalidate();

        min_restart_condition_l3_value.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            public void onFocusChange(View editText, boolean hasFocus) {
                if (!hasFocus) {
                    // Same as the max restart field: empty becomes 1 and values above 255 become
                    // 255 before the value is stored.
                    if (min_restart_condition_l3_value.getText().length() <= 0){
                        min_restart_condition_l3_value.setText("1");
                    }
                    if (Integer.parseInt(min_restart_condition_l3_value.getText().toString()) > 255){
                        min_restart_condition_l3_value.setText("255");
                    }
                    // Set setting value to entered value
                    deviceSettings.setConstantMinRestartValue(
                            Integer.parseInt(min_restart_condition_l3_value.getText().toString()));
                }
            }
        });


        // This is the same listener as the on/off checkbox, so both control types route through
        // one handler.
        constant_pressure_l3_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);

        // min/max restart condition spinners
        max_restart_l3_spinner.setAdapter(getArrayAdapter());
        min_restart_l3_spinner.setAdapter(getArrayAdapter());
        // Listeners are attached before setSelection, so the selection restored from the stored
        // value also runs onItemSelected. That writes the index back to deviceSettings and sets
        // the visibility of the restart value field.
        max_restart_l3_spinner.setOnItemSelectedListener(new max_restart_l3OnItemSelectedListener());
        min_restart_l3_spinner.setOnItemSelectedListener(new min_restart_l3OnItemSelectedListener());

        max_restart_l3_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l3_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // Set up setpoint value field
        if (deviceSettings.getConstantSetPointValue() < 0)
            pressure_set_point_l3_value.setText("0.0");
        else
            pressure_set_point_l3_value.setText(
                    output.outputString(deviceSettings.getConstantSetPointValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up max pressure threshold field
        if (deviceSettings.getConstantMaxStopValue() < 0)
            max_pressure_threshold_l3_value.setText("0.0");
        else
            max_pressure_threshold_l3_value.setText(
                    output.outputString(deviceSettings.getConstantMaxStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        max_pressure_threshold_l3_value.invalidate();
        max_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l3_unit.setText(
                output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up min pressure threshold field
        if (deviceSettings.getConstantMinStopValue() < 0)
            min_pressure_threshold_l3_value.setText("0.0");
        else
            min_pressure_threshold_l3_value.setText(
                    output.outputString(deviceSettings.getConstantMinStopValue(),
                            Output.ValueType.PRESSURE_PRECISE, true, false));
        min_pressure_threshold_l3_value.invalidate();
        // Min and max threshold fields share stopValueOnFocusChangeListener, which must tell them
        // apart by the view it receives.
        min_pressure_threshold_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Set up Kp field
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

}
