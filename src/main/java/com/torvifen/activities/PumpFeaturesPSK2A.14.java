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
    private Output output;
    private DeviceSettings deviceSettings;

    private double maxPressureInput = 655.35;

    private LinearLayout pressure_l2_on_off_hint_layout;

    private Button pressure_limit_l2_1_button;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;
    private LinearLayout pressure_limit_l2_1_layout;

    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;
    private LinearLayout pressure_limit_l2_2_layout;

    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;

    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout pressure_stop_value_l2_layout;

    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;

    private EditText pressure_Ki_value_l2;
    private TextView pressure_Kp_label_l2;
    private EditText pressure_Kp_value_l2;
    private ImageView pressure_advanced_arrow_l2;

    /**
     * Binds the second pressure-switch block and the constant-pressure block to deviceSettings.
     * deviceSettings and output must be set before this runs, as both are dereferenced straight
     * away.
     */
    private void initiatePressureControlLayout_l2() {
        // Pressure Control 2
        View pump_feature_2 = findViewById(R.id.pressure_switch_control_2);
        pressure_l2_on_off_hint_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_on_off_hint_layout);
        // Each found view gets a fresh generated ID, so it no longer shares a resource ID with any
        // other view and its saved state is keyed separately. After this, R.id lookups no longer
        // reach these views; use the fields instead.
        pressure_l2_on_off_hint_layout.setId(generateViewId());
        pressure_limit_l2_1_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(generateViewId());
        pressure_limit_l2_2_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(generateViewId());
        pressure_limit_l2_1_button = (Button) pump_feature_2.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) pump_feature_2.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) pump_feature_2.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(generateViewId());
        pressure_limit_l2_2_value = (EditText) pump_feature_2.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(generateViewId());
        pressure_limit_l2_1_unit = (TextView) pump_feature_2.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(generateViewId());
        pressure_limit_l2_2_unit = (TextView) pump_feature_2.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(generateViewId());
        // A negative stored limit means no value is set. It is shown as maxPressureInput.
        if(deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The unit label uses the same PRESSURE_PRECISE formatting as the value, so the two stay
        // in the same unit.
        pressure_limit_l2_1_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stored value is shown as the 1.50 default. The stored setting itself is not
        // changed here.
        if(deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.50, Output.ValueType.PRESSURE_PRECISE, true, false)); // default 1.50
        }
        else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));

        // When the flag is set, limit 1 is labelled "above" and limit 2 "below". Otherwise the
        // labels are swapped, and the ordering check below follows the labels.
        if(deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // When limit 1 is "above", limit 2 must sit below it by at least 0.5 or 20% of
                // limit 1, whichever is larger, clamped to 0..maxPressureInput. For example, limit
                // 1 = 3.0 gives 3.0 - 0.6 = 2.4, limit 1 = 1.0 gives 1.0 - 0.5 = 0.5, and limit 1
                // = 0.3 gives -0.2, clamped to 0.0. Equal limits are left as they are.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                // The field was filled above with the old value 2, so it is refreshed after the
                // adjustment.
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false)); // pressure lower than pressure input 1
            }
        }
        else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) { // pressure higher than pressure input 1
                // This mirrors the case above: limit 2 must sit above limit 1 by max(0.5, 20%).
                // For example, limit 1 = 3.0 gives 3.6. The result is capped at maxPressureInput.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }

        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout  = (LinearLayout) pump_feature_2.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(generateViewId());
        pressure_control_delay_l2_value = (EditText) pump_feature_2.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(generateViewId());
        // Only the displayed text is clamped to 0..255. The stored delay keeps its value until the
        // field loses focus.
        if(deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        }
        else if(deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        }
        else {
            pressure_control_delay_l2_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    // An empty field becomes "0" so the parseInt below has a number to read.
                    if(pressure_control_delay_l2_value.getText().length() <= 0) pressure_control_delay_l2_value.setText("0");

                    if(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255) pressure_control_delay_l2_value.setText("255");

                    // The delay is written back only when focus leaves the field, capped at 255.
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));

                }
            }
        });

        // Constant Pressure 2
        View constant_pressure_control_2 = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_control_2.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(generateViewId());

        pressure_set_point_l2_value = (EditText) constant_pressure_control_2.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_control_2.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_control_2.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_control_2.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_control_2.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_control_2.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_control_2.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_control_2.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(generateViewId());

        // A negative set point is shown as the literal "0.0", without unit formatting.
        if(deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l2_value.setText("0.0");
        }
        else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
        if(deviceSettings.getConstantMinStopValue() < 0) {
            pressure_stop_l2_value.setText("0.0");
        }
        else {
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));

        pressure_Kp_value_l2.setText(""+deviceSettings.getPidKpValue());
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1.0f counts as the default, so the advanced Kp row starts collapsed. Any
        // other Kp starts expanded, so a changed value is visible.
        if(deviceSettings.getPidKpValue() == 1.0f) {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        }
        else {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        pressure_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown() also checks the parent views, so a row hidden by a parent counts as
                // collapsed and gets expanded.
                if(pressure_Kp_value_l2.isShown()) {
                    pressure_Kp_label_l2.setVisibility(View.GONE);
                    pressure_Kp_value_l2.setVisibility(View.GONE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                }
                else {
                    pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }
}
