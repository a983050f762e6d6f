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
 * Screen for the three level switch controls of a pump. Each control shows two level limits, an
 * above/below button per limit and a switch delay, all read from and written back to
 * deviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    // Data

    private DeviceSettings deviceSettings;
    /**
     * Formats values for display and converts them between display units and stored values. Every
     * level shown or parsed in this class goes through it.
     */
    private Output output;

    // Max waterlevel

    private double maxLevelInput = 6553.5;

    // Layout objects

    // Level Switch Control 1

    private LinearLayout level_limit_l1_1_layout, level_limit_l1_2_layout, level_control_delay_l1_layout;

    private Button level_limit_l1_1_button, level_limit_l1_2_button;

    private EditText level_limit_l1_1_value, level_limit_l1_2_value, level_control_delay_l1_value;

    private TextView level_limit_l1_1_unit, level_limit_l1_2_unit;

    // Level Switch Control 2

    private LinearLayout level_limit_l2_1_layout, level_limit_l2_2_layout, level_control_delay_l2_layout;

    private Button level_limit_l2_1_button, level_limit_l2_2_button;

    private EditText level_limit_l2_1_value, level_limit_l2_2_value, level_control_delay_l2_value;

    private TextView level_limit_l2_1_unit, level_limit_l2_2_unit;

    // Level Switch Control 3

    private LinearLayout level_limit_l3_1_layout, level_limit_l3_2_layout, level_control_delay_l3_layout;

    private Button level_limit_l3_1_button, level_limit_l3_2_button;

    private EditText level_limit_l3_1_value, level_limit_l3_2_value, level_control_delay_l3_value;

    private TextView level_limit_l3_1_unit, level_limit_l3_2_unit;

    /**
     * Lint is silenced because the delay field is filled with "" + int, which builds display text
     * by concatenation.
     */
    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l1(){

        // All three controls inflate the same layout, so the same R.id names resolve inside each
        // of them. The lookups must go through this container view, not the activity.
        View level_control_view_l1 = findViewById(R.id.level_switch_control_1);

        level_limit_l1_1_layout = level_control_view_l1.findViewById(R.id.level_limit1_layout);
        // Each found view gets a fresh id so the three copies of the layout don't carry the same
        // id. The field reference is taken first, so later code doesn't depend on the original id.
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

        // A negative stored value counts as unset. Limit 1 then shows maxLevelInput (6553.5) and
        // limit 2 shows 1.5.
        if(deviceSettings.getPressureInputControl1Value1() < 0.0) {

            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {

            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l1_1_value.invalidate();

        // This listener object is shared by limit 1 of all three controls.
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);

        level_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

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

            // With the flag set, limit 1 is the "above" point and limit 2 the "below" point, so
            // limit 2 is expected to lie under limit 1. With it clear, the roles and the expected
            // order swap.
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            // The order test uses the stored settings, but the new limit 2 is computed from the
            // text shown for limit 1. If the stored limit 1 was negative, that text is
            // maxLevelInput.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                double level, hysterese;

                // Double.parseDouble throws on text it can't read, so this relies on outputString
                // having written a plain number into the field.
                level = Double.parseDouble(level_limit_l1_1_value.getText().toString());

                // Hysteresis is 20 % of limit 1 with a floor of 0.5. For example, level 10.0 gives
                // 2.0, and level 1.0 gives 0.5.
                hysterese = Math.max(0.5, level * 0.2);

                // Limit 2 becomes level minus hysteresis, clamped to 0..maxLevelInput. For
                // example, 10.0 gives 8.0, and 0.3 gives -0.2, which clamps to 0.0.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level - hysterese, 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                // The setting is taken back from the formatted text just written, so the stored
                // limit 2 matches exactly what the screen shows, including any rounding
                // outputString applied.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

            }

        }
        else {

            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            // In below/above mode limit 2 must not lie under limit 1. It is pushed upward instead.
            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                double level, hysterese;

                level = Double.parseDouble(level_limit_l1_1_value.getText().toString());

                hysterese = Math.max(0.5, level * 0.2);

                // Limit 2 becomes level plus hysteresis, capped at maxLevelInput. For example,
                // 10.0 gives 12.0, and 6553.0 gives 6553.0 + 1310.6, which caps at 6553.5.
                level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level + hysterese, 0.0), maxLevelInput),Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        // Both buttons share one click listener, which serves all three controls.
        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l1_layout = level_control_view_l1.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

        level_control_delay_l1_value = level_control_view_l1.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(NewPumpFeaturesPSK2A.generateViewId());

        // The delay field only ever shows 0..255. Out-of-range stored values are clamped for
        // display but are not written back here.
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

        level_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Validation and storing happen only when the field loses focus, so a value typed
                // without leaving the field is not saved by this listener.
                if (!hasFocus) {

                    // An empty field becomes "0" before parsing, because Integer.parseInt throws
                    // on an empty string.
                    if(level_control_delay_l1_value.getText().length() <= 0){

                        level_control_delay_l1_value.setText("0");
                    }

                    // Integer.parseInt throws on text beyond the int range or text that is not an
                    // integer.
                    if(Integer.parseInt(level_control_delay_l1_value.getText().toString()) > 255){

                        level_control_delay_l1_value.setText("255");
                    }

                    // The value is read again from the field so that a substituted "0" or "255" is
                    // the value that gets stored.
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));

                }

            }

        });

    }

    /**
     * Same setup as control 1, bound to the control 2 settings and the level_switch_control_2
     * container.
     */
    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l2(){

        // The ids below are looked up inside this container. The same R.id names exist in the
        // other two controls.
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

        if(deviceSettings.getPressureInputControl2Value1() < 0.0) {

            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        else {

            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }

        level_limit_l2_1_value.invalidate();

        // Limit fields of every control share the same focus listeners, so those listeners cannot
        // rely on a captured control number.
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

            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            // Flag set means limit 2 should lie under limit 1. When the stored order is reversed,
            // limit 2 is recomputed from the displayed limit 1.
            if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {

                double level, hysterese;

                level = Double.parseDouble(level_limit_l2_1_value.getText().toString());

                // Floor of 0.5 applies while limit 1 is under 2.5. Above that, the 20 % share is
                // larger, for example 5.0 gives 1.0.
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

                level = Double.parseDouble(level_limit_l2_1_value.getText().toString());

                hysterese = Math.max(0.5, level * 0.2);

                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(level + hysterese, 0.0), maxLevelInput),Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }

        }

        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = level_control_view_l2.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(NewPumpFeaturesPSK2A.generateViewId());

        level_control_delay_l2_value = level_control_view_l2.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(NewPumpFeaturesPSK2A.generateViewId());

        // Display is clamped to 0..255. The stored delay is left unchanged until the field loses
        // focus.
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

                    // Empty input is stored as 0 rather than left blank.
                    if(level_control_delay_l2_value.getText().length() <= 0){

                        level_control_delay_l2_value.setText("0");
                    }

                    // Anything over 255 is cut to 255 before storing, for example 300 becomes 255.
                    if(Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255){

                        level_control_delay_l2_value.setText("255");
                    }

                    deviceSettings.setPressureControl2Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));

                }

            }

        });

    }

    /**
     * Builds the third control in the level_switch_control_3 container. Its values are read from
     * and written to the same settings getters and setters as control 1, so both controls show and
     * edit one set of values.
     */
    @SuppressLint("SetTextI18n")
    private void initiateLevelControlLayout_l3(){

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

        // Negative stored limit 1 shows as maxLevelInput, as in the other controls.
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

            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                double level, hysterese;

                level = Double.parseDouble(level_limit_l3_1_value.getText().toString());

                // For limit 1 at 6553.5 the hysteresis is 1310.7, so limit 2 becomes 5242.8 in
                // above/below mode.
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

        // Delay display clamps to 0..255, like the other controls.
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

                    if(Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255){

                        level_control_delay_l3_value.setText("255");
                    }

                    // Writes through the same setter as control 1's delay field.
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));

                }

            }

        });

    }

}
