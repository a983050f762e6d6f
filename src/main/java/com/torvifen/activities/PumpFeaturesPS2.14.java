package com.torvifen.activities;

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
 * Screen for the level-2 and level-3 switch controls. Each control has two limits, the above/below
 * roles of those limits, and a delay.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    /**
     * level 2 switch
     */
    private LinearLayout level_l2_on_off_hint_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;

    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;

    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;

    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;

    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;

    /**
     * level 3 switch
     */

    private LinearLayout level_l3_on_off_hint_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;

    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;

    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;

    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;

    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;

    /**
     * This is the default for an unset limit 1 and also the upper clamp when limit 2 is moved.
     */
    private double maxLevelInput = 6553.5;

    private Output output;
    private DeviceSettings deviceSettings;

    /* 设置 level-2 switch */
    private void initiateLevelControlLayout_l2()
    {
        View view = findViewById(R.id.level_switch_control_2);

        level_l2_on_off_hint_layout = view.findViewById(R.id.level_on_off_hint_layout);
        // Both switches include the same layout, so their children share resource ids. Each child
        // gets a fresh id right after lookup so that the two copies stay apart for later lookups
        // and saved view state. This must happen after the findViewById by resource id, because
        // the old id no longer finds the view.
        level_l2_on_off_hint_layout.setId(generateViewId());

        level_limit_l2_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());

        level_limit_l2_2_layout = view.findViewById(R.id.level_limit2_layout) ;
        level_limit_l2_2_layout.setId(generateViewId());

        level_limit_l2_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_1_button);

        level_limit_l2_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l2_2_button);

        level_limit_l2_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());

        level_limit_l2_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());

        level_limit_l2_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());

        level_limit_l2_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit counts as unset. Limit 1 then defaults to maxLevelInput, and
        // limit 2 defaults to 1.5.
        if(deviceSettings.getPressureInputControl1Value1() < 0)
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l2_1_value.invalidate();
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        // The unit label uses the opposite pair of flags to the value fields, so the number and
        // the unit stay in separate views.
        level_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0)
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        // When the flag is set, limit 1 is the "above" point and limit 2 the "below" point, so
        // limit 2 must not sit higher than limit 1. Otherwise the roles and the required order are
        // reversed.
        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            // This compares the stored values, but the new limit 2 is worked out from limit 1's
            // displayed text. That text must parse as a plain number, which is why the value
            // fields are filled without the unit.
            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is below limit 2: move limit 2 under limit 1, kept within 0 and maxLevelInput */
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                // Limit 2 is saved from its displayed text, so the stored value matches what the
                // field shows after formatting.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else
        {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is above limit 2: move limit 2 over limit 1, kept within 0 and maxLevelInput */
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l2_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        // The click listeners are attached only after the button labels are set to match the
        // stored flag.
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());

        level_control_delay_l2_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // The delay field only holds 0 to 255. Stored values outside that range are shown clamped,
        // but they are not written back until the field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0)
            level_control_delay_l2_value.setText("0");
        else if(deviceSettings.getPressureControl1Delay() > 255)
            level_control_delay_l2_value.setText("255");
        else
            level_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        level_control_delay_l2_value.invalidate();
        level_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    // An empty field becomes "0" before parsing, because parseInt would throw on
                    // empty text. Any text that is not an integer still throws.
                    if(level_control_delay_l2_value.getText().length() <= 0)
                        level_control_delay_l2_value.setText("0");
                    if(Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255)
                        level_control_delay_l2_value.setText("255");

                    // The delay is stored only when focus leaves the field, so a value still being
                    // typed is not saved.
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
                }
            }
        });
    }

    /* 设置 level-3 switch */
    private void initiateLevelControlLayout_l3()
    {
        View view = findViewById(R.id.level_switch_control_3);

        level_l3_on_off_hint_layout = view.findViewById(R.id.level_on_off_hint_layout);
        // A fresh id keeps these children apart from the level-2 copies of the same layout.
        level_l3_on_off_hint_layout.setId(generateViewId());

        level_limit_l3_1_layout = view.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());

        level_limit_l3_2_layout = view.findViewById(R.id.level_limit2_layout) ;
        level_limit_l3_2_layout.setId(generateViewId());

        level_limit_l3_1_button = view.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_1_button);

        level_limit_l3_2_button = view.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, level_limit_l3_2_button);

        level_limit_l3_1_value = view.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());

        level_limit_l3_2_value = view.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());

        level_limit_l3_1_unit = view.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());

        level_limit_l3_2_unit = view.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // This repeats the level-2 setup. It reads and writes the same settings values, so both
        // switches show the same limits and delay.
        if(deviceSettings.getPressureInputControl1Value1() < 0)
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l3_1_value.invalidate();
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.getPressureInputControl1Value2() < 0)
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        else
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));

        if(deviceSettings.isPressureSwitchControl1Flag())
        {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is below limit 2: move limit 2 under limit 1, kept within 0 and maxLevelInput */
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else
        {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
            {
                /* Limit 1 is above limit 2: move limit 2 over limit 1, kept within 0 and maxLevelInput */
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(level_limit_l3_1_value.getText().toString())),0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = view.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());

        level_control_delay_l3_value = view.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        if(deviceSettings.getPressureControl1Delay() < 0)
            level_control_delay_l3_value.setText("0");
        else if(deviceSettings.getPressureControl1Delay() > 255)
            level_control_delay_l3_value.setText("255");
        else
            level_control_delay_l3_value.setText("" + deviceSettings.getPressureControl1Delay());
        level_control_delay_l3_value.invalidate();
        level_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    // An empty field becomes "0" so that parseInt does not throw. Values above 255
                    // are cut to 255 before saving.
                    if(level_control_delay_l3_value.getText().length() <= 0)
                        level_control_delay_l3_value.setText("0");
                    if(Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255)
                        level_control_delay_l3_value.setText("255");

                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
                }
            }
        });
    }
}
