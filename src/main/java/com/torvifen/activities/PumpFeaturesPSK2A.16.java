package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the PSK2A pump's features. The l2 and l3 level-control panels are built from the same
 * child layout, so each panel keeps its own set of view fields.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    // Level control l2\l3 --------------------------------------------------------------------
    private LinearLayout level_l2_on_off_hint_layout;

    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private TextView level_limit_l2_1_unit;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;
    private TextView level_limit_l2_2_unit;
    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;

    private LinearLayout level_l3_on_off_hint_layout;

    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private TextView level_limit_l3_1_unit;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;
    private TextView level_limit_l3_2_unit;
    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;

    // -----------------------------------------------------------------------------------------
    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * Fallback for limit 1 when the stored value is negative, and the upper cap when limit 2 is
     * recomputed from limit 1.
     */
    private double maxLevelInput = 6553.5;

    /**
     * Children are looked up inside this panel by the shared layout ids, and only then given a
     * fresh id. The lookup has to come first, because after setId the shared id no longer finds
     * the view. The fresh ids keep the l2 and l3 copies from sharing ids in the activity.
     */
    private void initiateLevelControlLayout_l2() {
        View levelControl2Layout = findViewById(R.id.level_switch_control_2);
        level_l2_on_off_hint_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_on_off_hint_layout);
        level_l2_on_off_hint_layout.setId(generateViewId());
        level_limit_l2_1_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_limit1_layout);
        level_limit_l2_1_layout.setId(generateViewId());
        level_limit_l2_2_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_limit2_layout);
        level_limit_l2_2_layout.setId(generateViewId());
        level_limit_l2_1_button = (Button) levelControl2Layout.findViewById(R.id.level_limit1_button);
        level_limit_l2_1_button.setId(generateViewId());
        level_limit_l2_2_button = (Button) levelControl2Layout.findViewById(R.id.level_limit2_button);
        level_limit_l2_2_button.setId(generateViewId());
        level_limit_l2_1_value = (EditText) levelControl2Layout.findViewById(R.id.level_limit1_value);
        level_limit_l2_1_value.setId(generateViewId());
        level_limit_l2_2_value = (EditText) levelControl2Layout.findViewById(R.id.level_limit2_value);
        level_limit_l2_2_value.setId(generateViewId());
        level_limit_l2_1_unit = (TextView) levelControl2Layout.findViewById(R.id.level_limit1_unit);
        level_limit_l2_1_unit.setId(generateViewId());
        level_limit_l2_2_unit = (TextView) levelControl2Layout.findViewById(R.id.level_limit2_unit);
        level_limit_l2_2_unit.setId(generateViewId());

        // A negative stored limit is treated as unset: limit 1 shows maxLevelInput and limit 2
        // shows 1.5.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_1_value.invalidate();
        // The same focus listener serves limit 1 in both the l2 and l3 panels.
        level_limit_l2_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l2_1_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l2_2_value.invalidate();
        level_limit_l2_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l2_2_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        // Keep the second limit on the correct side of the first one
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // In "above" mode, limit 2 must not exceed limit 1. The comparison uses the raw stored
            // values. If they conflict, limit 2 becomes limit 1 minus max(0.5, 20% of limit 1),
            // clamped to 0..maxLevelInput. For example, 10 gives 8, 2 gives 1.5 and 0.3 gives 0.
            // The limit 1 text must parse as a plain double.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString())) - Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                // The stored value is taken back from the text just written, so the setting
                // matches what is displayed.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            // In "below" mode, limit 2 must not fall under limit 1. Limit 2 becomes limit 1 plus
            // max(0.5, 20% of limit 1), capped at maxLevelInput. For example, 10 gives 12 and 1
            // gives 1.5.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l2_1_value.getText().toString())) + Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l2_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        // Both direction buttons share one click listener, here and in the l3 panel.
        level_limit_l2_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l2_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l2_layout = (LinearLayout) levelControl2Layout.findViewById(R.id.level_control_delay);
        level_control_delay_l2_layout.setId(generateViewId());
        level_control_delay_l2_value = (EditText) levelControl2Layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l2_value.setId(generateViewId());

        // The delay is shown clamped to 0..255. The stored value is not changed here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l2_value.setText("255");
        } else {
            level_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l2_value.invalidate();
        // When focus is lost, empty text becomes 0 and anything over 255 becomes 255. The result
        // is then written to the device settings, so the setting is only updated on focus loss.
        level_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (level_control_delay_l2_value.getText().length() <= 0) {
                        level_control_delay_l2_value.setText("0");
                    }
                    if (Integer.parseInt(level_control_delay_l2_value.getText().toString()) > 255) {
                        level_control_delay_l2_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l2_value.getText().toString()));
                }
            }
        });
    }



    /**
     * This panel mirrors the l2 panel, but it reads and writes the same settings:
     * PressureInputControl1 values, the switch flag and PressureControl1Delay. Editing either
     * panel changes the one shared setting.
     */
    private void initiateLevelControlLayout_l3() {
        View levelControl3Layout = findViewById(R.id.level_switch_control_3);
        level_l3_on_off_hint_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_on_off_hint_layout);
        level_l3_on_off_hint_layout.setId(generateViewId());
        level_limit_l3_1_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_limit1_layout);
        level_limit_l3_1_layout.setId(generateViewId());
        level_limit_l3_2_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_limit2_layout);
        level_limit_l3_2_layout.setId(generateViewId());
        level_limit_l3_1_button = (Button) levelControl3Layout.findViewById(R.id.level_limit1_button);
        level_limit_l3_1_button.setId(generateViewId());
        level_limit_l3_2_button = (Button) levelControl3Layout.findViewById(R.id.level_limit2_button);
        level_limit_l3_2_button.setId(generateViewId());
        level_limit_l3_1_value = (EditText) levelControl3Layout.findViewById(R.id.level_limit1_value);
        level_limit_l3_1_value.setId(generateViewId());
        level_limit_l3_2_value = (EditText) levelControl3Layout.findViewById(R.id.level_limit2_value);
        level_limit_l3_2_value.setId(generateViewId());
        level_limit_l3_1_unit = (TextView) levelControl3Layout.findViewById(R.id.level_limit1_unit);
        level_limit_l3_1_unit.setId(generateViewId());
        level_limit_l3_2_unit = (TextView) levelControl3Layout.findViewById(R.id.level_limit2_unit);
        level_limit_l3_2_unit.setId(generateViewId());

        // Same unset fallback as the l2 panel: a negative stored limit 1 shows maxLevelInput.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_1_value.invalidate();
        // The focus listener is shared with the l2 panel's limit 1 field.
        level_limit_l3_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l3_1_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            level_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL, true, false));
        } else {
            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }
        level_limit_l3_2_value.invalidate();
        level_limit_l3_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l3_2_unit.setText(output.outputString(0., Output.ValueType.WATER_LEVEL, false, true));

        // Keep the second limit on the correct side of the first one
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
            // Same "above" rule as the l2 panel: limit 2 is reset to limit 1 minus max(0.5, 20%),
            // kept within 0..maxLevelInput. This branch also overwrites the shared stored limit 2.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString())) - Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
            // Same "below" rule as the l2 panel: limit 2 is reset to limit 1 plus max(0.5, 20%),
            // capped at maxLevelInput.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max((Double.parseDouble(level_limit_l3_1_value.getText().toString())) + Math.max(0.5, 0.2 * (Double.parseDouble(level_limit_l3_1_value.getText().toString()))), 0.), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l3_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l3_2_button.setOnClickListener(levelLimitClickListener);

        level_control_delay_l3_layout = (LinearLayout) levelControl3Layout.findViewById(R.id.level_control_delay);
        level_control_delay_l3_layout.setId(generateViewId());
        level_control_delay_l3_value = (EditText) levelControl3Layout.findViewById(R.id.level_control_delay_value);
        level_control_delay_l3_value.setId(generateViewId());

        // The display is clamped to 0..255 from the same delay setting the l2 panel uses.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            level_control_delay_l3_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            level_control_delay_l3_value.setText("255");
        } else {
            level_control_delay_l3_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        level_control_delay_l3_value.invalidate();
        // On focus loss the text is normalised and then stored to the shared delay setting,
        // overwriting whatever the l2 panel stored.
        level_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (level_control_delay_l3_value.getText().length() <= 0) {
                        level_control_delay_l3_value.setText("0");
                    }
                    if (Integer.parseInt(level_control_delay_l3_value.getText().toString()) > 255) {
                        level_control_delay_l3_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l3_value.getText().toString()));
                }
            }
        });
    }
}
