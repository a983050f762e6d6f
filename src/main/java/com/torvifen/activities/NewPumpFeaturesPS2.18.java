package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen with three level switch sections built from the same included layout. Each section has
 * two level limit fields with direction buttons and one delay field, all bound to deviceSettings.
 * deviceSettings and output must be set before any initiateLevelControlLayout method runs, because
 * each one reads them right away.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private Output output;

    private Button level_limit_l1_1_button;
    private LinearLayout level_limit_l1_1_layout;
    private EditText level_limit_l1_1_value;
    private TextView level_limit_l1_1_unit;

    private Button level_limit_l1_2_button;
    private LinearLayout level_limit_l1_2_layout;
    private EditText level_limit_l1_2_value;
    private TextView level_limit_l1_2_unit;

    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;

    private Button level_limit_l2_1_button;
    private LinearLayout level_limit_l2_1_layout;
    private EditText level_limit_l2_1_value;
    private TextView level_limit_l2_1_unit;

    private Button level_limit_l2_2_button;
    private LinearLayout level_limit_l2_2_layout;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_2_unit;

    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;

    private Button level_limit_l3_1_button;
    private LinearLayout level_limit_l3_1_layout;
    private EditText level_limit_l3_1_value;
    private TextView level_limit_l3_1_unit;
    /**
     * Upper bound for every derived level limit. It is also shown as the first limit whenever the
     * stored value is negative.
     */
    private double maxLevelInput = 6553.5;
    private Button level_limit_l3_2_button;
    private LinearLayout level_limit_l3_2_layout;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_2_unit;

    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;
    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l1() {
        View level_control_l1_layout = findViewById(R.id.level_switch_control_1);

        // The three sections share child ids from one layout. Each found view gets the id returned
        // by generateViewId, so the repeated ids are replaced after lookup.
        level_limit_l1_1_layout = level_control_l1_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = level_control_l1_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = level_control_l1_layout.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_1_button);

        level_limit_l1_2_button = level_control_l1_layout.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l1_2_button);

        level_limit_l1_1_value = level_control_l1_layout.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = level_control_l1_layout.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());

        level_limit_l1_1_unit = level_control_l1_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = level_control_l1_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // A negative stored value is treated as unset and shows maxLevelInput instead.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l1_1_value.setText(output.outputString(maxLevelInput,
                    Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_1_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        // Called with a zero value and the flags reversed from the value fields. The result fills
        // the unit label, not a number field.
        level_limit_l1_1_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // A negative second limit is treated as unset and shows 1.5.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l1_2_value.setText(output.outputString(1.5,
                    Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l1_2_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // When the flag is set, limit 1 is the "above" threshold and limit 2 the "below" one.
        // Otherwise the labels swap. Limit 2 is then expected to sit below limit 1 when the flag
        // is set, and above it when it is not.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            // The check uses the stored values, but the new limit 2 is computed from limit 1's
            // displayed text. That text must already be set above, or the parse reads an old or
            // empty field.
            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 minus the larger of 0.5 and 20 % of limit 1, floored at 0
                // and capped at maxLevelInput. For example, 10 gives 10 - 2 = 8, 1 gives 1 - 0.5 =
                // 0.5, and 0.3 gives -0.2, which becomes 0. If the stored limit 1 was negative,
                // the text holds maxLevelInput, so 6553.5 - 1310.7 = 5242.8.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(Math.min(Math.max(Double
                                .parseDouble(level_limit_l1_1_value.getText().toString()) -
                                Math.max(0.5, .2 * Double
                                        .parseDouble(
                                                level_limit_l1_1_value.getText().toString())),
                                0), maxLevelInput),
                                Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL,
                        true, false));
                // The stored second limit is written back from the rewritten text, so the stored
                // value and the shown value stay the same.
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag clear, a stored limit 1 above limit 2 breaks the order. Limit 2 is
            // then moved above limit 1.
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                // New limit 2 = limit 1 plus the larger of 0.5 and 20 % of limit 1, capped at
                // maxLevelInput. For example, 10 gives 12 and 1 gives 1.5. 6000 gives 7200, which
                // is cut to 6553.5.
                level_limit_l1_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l1_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l1_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l1_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = level_control_l1_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());

        level_control_delay_l1_value = level_control_l1_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());

        // The delay is shown clamped to 0..255. The stored value is only changed once the field
        // loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l1_value.setText("255");
        } else {
            level_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();

        level_control_delay_l1_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        // Only on losing focus is the entry checked and stored, so partial typing
                        // is left alone.
                        if (!hasFocus) {
                            // An empty field becomes "0" before parsing, because Integer.parseInt
                            // throws on an empty string.
                            if (level_control_delay_l1_value.getText().length() <= 0) {
                                level_control_delay_l1_value.setText("0");
                            }
                            // Values above 255 are cut to 255 in the field. The stored delay is
                            // then parsed from the field text, so it matches what is shown.
                            if (Integer
                                    .parseInt(level_control_delay_l1_value.getText().toString())
                                    > 255) {
                                level_control_delay_l1_value.setText("255");
                            }
                            deviceSettings.setPressureControl1Delay(
                                    Integer.parseInt(
                                            level_control_delay_l1_value.getText().toString()));
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l2() {
        View level_control_l2_layout = findViewById(R.id.level_switch_control_2);

        // Ids are replaced for the same reason as in the first section: the included layout
        // repeats its child ids.
        level_limit_l2_1_layout = level_control_l2_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = level_control_l2_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = level_control_l2_layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = level_control_l2_layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = level_control_l2_layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = level_control_l2_layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = level_control_l2_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = level_control_l2_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored value shows maxLevelInput, as in the first section.
        if (deviceSettings.getPressureInputControl2Value1() < 0) {
            level_limit_l2_1_value.setText(output
                    .outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(
                    deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL,
                    true, false));
        }
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // A negative second limit shows 1.5.
        if (deviceSettings.getPressureInputControl2Value2() < 0) {
            level_limit_l2_2_value
                    .setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output
                    .outputString(deviceSettings.getPressureInputControl2Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output
                .outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl2Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // Same ordering rule as the first section. When limit 1 is "above", limit 2 must be
            // lower, so it is moved below. For example, 10 gives 8.
            if (deviceSettings.getPressureInputControl2Value1() <
                    deviceSettings.getPressureInputControl2Value2()) {
                // limit 1 - max(0.5, 0.2 * limit 1), kept within 0..maxLevelInput.
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l2_1_value.getText().toString()) -
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l2_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                // Stored second limit taken from the rewritten text.
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // With the flag clear, limit 2 is moved above limit 1. For example, 10 gives 12.
            if (deviceSettings.getPressureInputControl2Value1() >
                    deviceSettings.getPressureInputControl2Value2()) {
                level_limit_l2_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l2_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l2_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l2_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL,true));
            }
        }
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = level_control_l2_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = level_control_l2_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // Delay shown clamped to 0..255, as in the first section.
        if (deviceSettings.getPressureControl2Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl2Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl2Delay());
        }
        level_control_delay_l2_value.invalidate();

        level_control_delay_l2_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // The empty check must come before parseInt, which throws on "".
                            if (level_control_delay_l2_value.getText().length() <= 0) {
                                level_control_delay_l2_value.setText("0");
                            }
                            // Above 255 is cut to 255 before the value is stored.
                            if (Integer
                                    .parseInt(level_control_delay_l2_value.getText().toString())
                                    > 255) {
                                level_control_delay_l2_value.setText("255");
                            }
                            deviceSettings.setPressureControl2Delay(
                                    Integer.parseInt(
                                            level_control_delay_l2_value.getText().toString()));
                        }
                    }
                });
    }

    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l3() {
        View level_control_l3_layout = findViewById(R.id.level_switch_control_3);

        // The third section's child ids come from the same layout as the other two and are
        // replaced after lookup.
        level_limit_l3_1_layout = level_control_l3_layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = level_control_l3_layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = level_control_l3_layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = level_control_l3_layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = level_control_l3_layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = level_control_l3_layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = level_control_l3_layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = level_control_l3_layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // A negative stored value shows maxLevelInput, and a negative second limit shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value
                    .setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,
                            true, false));
        } else {
            level_limit_l3_1_value
                    .setText(output.outputString(deviceSettings.getPressureInputControl1Value1(),
                            Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL,
                false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value
                    .setText(output
                            .outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));

        } else {
            level_limit_l3_2_value.setText(
                    output.outputString(deviceSettings.getPressureInputControl1Value2(),
                            Output.ValueType.WATER_LEVEL, true, false));

        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL,
                false, true));

        // The flag picks the button labels and the required order of the two limits, as in the
        // first section.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            if (deviceSettings.getPressureInputControl1Value1() <
                    deviceSettings.getPressureInputControl1Value2()) {


                // limit 1 - max(0.5, 0.2 * limit 1), kept within 0..maxLevelInput. For example, 4
                // gives 3.2.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l3_1_value.getText().toString()) -
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l3_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() >
                    deviceSettings.getPressureInputControl1Value2()) {
                // limit 1 + max(0.5, 0.2 * limit 1), capped at maxLevelInput. For example, 4 gives
                // 4.8.
                level_limit_l3_2_value.setText(output.outputString(
                        output.convertValue(
                                Math.min(Math.max(Double.parseDouble(
                                        level_limit_l3_1_value.getText().toString()) +
                                                Math.max(0.5, .2 * Double
                                                        .parseDouble(level_limit_l3_1_value
                                                                .getText().toString())), 0),
                                        maxLevelInput), Output.ValueType.WATER_LEVEL, true),
                        Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(
                                Double.parseDouble(level_limit_l3_2_value.getText().toString()),
                                Output.ValueType.WATER_LEVEL, true));
            }
        }
        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = level_control_l3_layout
                .findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = level_control_l3_layout
                .findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // Delay shown clamped to 0..255.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l3_value.invalidate();

        level_control_delay_l3_value
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (!hasFocus) {
                            // The empty field becomes "0" first, because parseInt throws on an
                            // empty string.
                            if (level_control_delay_l3_value.getText().length() <= 0) {
                                level_control_delay_l3_value.setText("0");
                            }
                            // Above 255 is cut to 255, and the stored delay is read back from the
                            // field text.
                            if (Integer
                                    .parseInt(level_control_delay_l3_value.getText().toString())
                                    > 255) {
                                level_control_delay_l3_value.setText("255");
                            }
                            deviceSettings.setPressureControl1Delay(
                                    Integer.parseInt(
                                            level_control_delay_l3_value.getText().toString()));
                        }
                    }
                });
    }
}
