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

public class PumpFeaturesPSK2A extends AppCompatActivity {
    // upper limit for the pressure input values
    private double maxPressureInput = 655.35;

    private Output output;

    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout pressure_stop_value_l1_layout;
    private EditText pressure_set_point_l1_value;

    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private TextView pressure_set_point_l1_unit;

    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;

    private EditText pressure_Ki_value_l1;
    private TextView pressure_Kp_label_l1;
    private EditText pressure_Kp_value_l1;

    private DeviceSettings deviceSettings;

    private ImageView pressure_advanced_arrow_l1;

    // create layouts for pressure control settings
    private void initiatePressureControlLayout_l1() {
        View parent = findViewById(R.id.pressure_switch_control_1);
        pressure_l1_on_off_hint_layout = (LinearLayout) parent.findViewById(R.id.pressure_on_off_hint_layout);
        // Child ids are only unique inside each included block, so lookups go through parent. Each
        // found view then gets a freshly generated id, so views that share a layout id don't
        // collide in later lookups or in saved instance state.
        pressure_l1_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l1_1_layout = (LinearLayout) parent.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());

        pressure_limit_l1_2_layout = (LinearLayout) parent.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());

        pressure_limit_l1_1_button = (Button) parent.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);

        pressure_limit_l1_2_button = (Button) parent.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);

        pressure_limit_l1_1_value = (EditText) parent.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());

        pressure_limit_l1_2_value = (EditText) parent.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());

        pressure_limit_l1_1_unit = (TextView) parent.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());

        pressure_limit_l1_2_unit = (TextView) parent.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        // fill the range values and another fields
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // Same formatter as the value field with the flags swapped, used to fill the unit label
        // next to the value.
        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            // Shown when the second limit is stored as negative; the stored value is not changed
            // here.
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // fill limit buttons
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // The "above" limit 1 must lie over limit 2. If they are stored the other way
                // round, limit 2 is rebuilt as limit 1 minus max(0.5, 20% of limit 1), clamped to
                // 0..maxPressureInput. For example, 4.0 gives 3.2, 1.0 gives 0.5 and 0.3 gives 0.
                // Equal limits are left as they are.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                        deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2) /*20pct of pressure*/, 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Mirror case: limit 2 must lie over limit 1, so it becomes limit 1 plus max(0.5,
                // 20% of limit 1), capped at maxPressureInput. For example, 10.0 gives 12.0, 2.0
                // gives 2.5 and 600 gives 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(
                        deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2) /*20pct of pressure*/, 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);

        // assign variables
        pressure_control_delay_l1_layout = (LinearLayout) parent.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = (EditText) parent.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());

        // Clamped to 0..255 for display only; the stored delay is not touched here.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delay is only committed on focus loss. Empty text becomes 0 and anything
                // over 255 is cut to 255 before it is stored, matching the 0..255 range used when
                // the field is filled.
                if (!hasFocus) {
                    if (pressure_control_delay_l1_value.getText().length() <= 0) {
                        pressure_control_delay_l1_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                        pressure_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
                }
            }
        });

        // constant pressure control mode
        parent = findViewById(R.id.constant_pressure_1);

        constant_pressure_l1_hint_layout = (LinearLayout) parent.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l1_hint_layout.setId(generateViewId());

        constant_stop_pressure_l1_hint_layout = (LinearLayout) parent.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l1_hint_layout.setId(generateViewId());

        constant_pressure_control_l1_layout = (LinearLayout) parent.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());

        pressure_stop_value_l1_layout = (LinearLayout) parent.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l1_layout.setId(generateViewId());

        pressure_set_point_l1_value = (EditText) parent.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());

        pressure_set_point_l1_unit = (TextView) parent.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());

        pressure_stop_l1_value = (EditText) parent.findViewById(R.id.stop_value);
        pressure_stop_l1_value.setId(generateViewId());

        pressure_stop_l1_value_unit = (TextView) parent.findViewById(R.id.stop_value_unit);
        pressure_stop_l1_value_unit.setId(generateViewId());

        pressure_Ki_value_l1 = (EditText) parent.findViewById(R.id.Ki_value);
        pressure_Ki_value_l1.setId(generateViewId());

        pressure_Kp_label_l1 = (TextView) parent.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());

        pressure_Kp_value_l1 = (EditText) parent.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());

        pressure_advanced_arrow_l1 = (ImageView) parent.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l1.setId(generateViewId());

        if (deviceSettings.getConstantSetPointValue() < 0) {
            // Written as a literal, so a negative set point is shown without going through the
            // formatter.
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l1_value.setText("0.0");
        } else {
            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }

        pressure_stop_l1_value.invalidate();
        pressure_stop_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l1_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp and Ki are shown as raw float text, not through the pressure formatter.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1.0 starts with the Kp row collapsed; any other value starts it expanded
        // so the value is not hidden.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l1.setVisibility(View.GONE);
            pressure_Kp_value_l1.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l1.setVisibility(View.VISIBLE);
            pressure_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown() is also false when an ancestor is hidden, so in that state a click
                // expands the row instead of collapsing it.
                if (pressure_Kp_value_l1.isShown()) {
                    pressure_Kp_label_l1.setVisibility(View.GONE);
                    pressure_Kp_value_l1.setVisibility(View.GONE);
                    pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    pressure_Kp_label_l1.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l1.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

}
