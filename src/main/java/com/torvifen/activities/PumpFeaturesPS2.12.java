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

public class PumpFeaturesPS2 extends AppCompatActivity {
    //access to settings of the paired device
    private DeviceSettings deviceSettings;

    /**
     * Upper bound used when clamping derived limits, and the value shown for limit 1 when none is
     * stored.
     */
    private double maxPressureInput = 655.35;

    private Output output;

    //Layouts
    //table rows
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout pressure_stop_value_l2_layout;

    //elements in the table rows
    private Button pressure_limit_l2_1_button;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;

    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;

    private EditText pressure_control_delay_l2_value;

    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l2_unit;

    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;

    private EditText pressure_Ki_value_l2;
    private TextView pressure_Kp_label_l2;
    private EditText pressure_Kp_value_l2;
    private ImageView pressure_advanced_arrow_l2;



    // Sets up the pressure switch and constant pressure views of the second control,
    // giving each widget a fresh id, filling in stored values and wiring up listeners.
    private void initiatePressureControlLayout_l2() {
        View pressure_control_view = findViewById(R.id.pressure_switch_control_2);
        // Each widget must be looked up by its layout id before that id is replaced. After setId,
        // R.id.* no longer finds it, so swapping a lookup and its setId would return null.
        pressure_l2_on_off_hint_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_on_off_hint_layout);
        // A fresh id per widget keeps this copy apart from any other view tree that uses the same
        // layout ids.
        pressure_l2_on_off_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l2_1_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l2_2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_button = (Button) pressure_control_view.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l2_1_button.setId(PumpFeaturesPS2.generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_1_button);
        pressure_limit_l2_2_button = (Button) pressure_control_view.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l2_2_button.setId(PumpFeaturesPS2.generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l2_2_button);
        pressure_limit_l2_1_value = (EditText) pressure_control_view.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l2_1_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_value = (EditText) pressure_control_view.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l2_2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_1_unit = (TextView) pressure_control_view.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l2_1_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_limit_l2_2_unit = (TextView) pressure_control_view.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l2_2_unit.setId(PumpFeaturesPS2.generateViewId());

        // A negative stored limit is shown as maxPressureInput. The stored value itself is left as
        // it is.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_1_value.invalidate();
        pressure_limit_l2_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stored limit 2 is shown as 1.5. The stored value itself is left as it is.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l2_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        else {
            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l2_2_value.invalidate();
        pressure_limit_l2_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The flag decides which button reads "above" and which "below". The check below keeps
        // limit 2 on the matching side of limit 1.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
            // This compares the stored values, not the defaults shown above when a stored value is
            // negative.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // With the flag set, limit 1 is the "above" value and limit 2 must lie below it.
                // If limit 2 is not below, it becomes limit 1 minus the larger of 0.5 and 20 % of
                // limit 1, clamped to 0..maxPressureInput. For example, 10 gives 8, 1 gives 0.5,
                // and 0.3 gives 0. The new value is written back to deviceSettings, not only to
                // the screen.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, 0.2*deviceSettings.getPressureInputControl1Value1()), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        else {
            pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Mirror case: limit 2 must lie above limit 1, so it becomes limit 1 plus the
                // larger of 0.5 and 20 % of limit 1. For example, 10 gives 12 and 2 gives 2.5,
                // while 600 would give 720 and is capped at maxPressureInput.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, 0.2*deviceSettings.getPressureInputControl1Value1()), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        // Both buttons share one listener, which has to tell them apart by the clicked view.
        pressure_limit_l2_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l2_2_button.setOnClickListener(pressureLimitClickListener);

        pressure_control_delay_l2_layout = (LinearLayout) pressure_control_view.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_control_delay_l2_value = (EditText) pressure_control_view.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l2_value.setId(PumpFeaturesPS2.generateViewId());
        // The delay is shown clamped to 0..255. deviceSettings keeps its own value until the field
        // loses focus.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l2_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l2_value.setText("255");
        } else {
            pressure_control_delay_l2_value.setText(deviceSettings.getPressureControl1Delay() + "");
        }
        pressure_control_delay_l2_value.invalidate();
        pressure_control_delay_l2_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) { // focus has been removed
                    //empty input counts as 0, values above 255 are capped
                    if (pressure_control_delay_l2_value.getText().length() <= 0) {
                        pressure_control_delay_l2_value.setText("0");
                    }
                    if (Integer.parseInt(pressure_control_delay_l2_value.getText().toString()) > 255) {
                        pressure_control_delay_l2_value.setText("255");
                    }
                    // The value is stored only after capping, so the device gets at most 255.
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l2_value.getText().toString()));
                }
            }
        });

        View constant_pressure_control_view = findViewById(R.id.constant_pressure_2);
        constant_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l2_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        constant_stop_pressure_l2_hint_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l2_hint_layout.setId(PumpFeaturesPS2.generateViewId());
        constant_pressure_control_l2_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l2_layout.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_value_l2_layout = (LinearLayout) constant_pressure_control_view.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l2_layout.setId(PumpFeaturesPS2.generateViewId());

        pressure_set_point_l2_value = (EditText) constant_pressure_control_view.findViewById(R.id.set_point_value);
        pressure_set_point_l2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_set_point_l2_unit = (TextView) constant_pressure_control_view.findViewById(R.id.set_point_unit);
        pressure_set_point_l2_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_l2_value = (EditText) constant_pressure_control_view.findViewById(R.id.stop_value);
        pressure_stop_l2_value.setId(PumpFeaturesPS2.generateViewId());
        pressure_stop_l2_value_unit = (TextView) constant_pressure_control_view.findViewById(R.id.stop_value_unit);
        pressure_stop_l2_value_unit.setId(PumpFeaturesPS2.generateViewId());
        pressure_Ki_value_l2 = (EditText) constant_pressure_control_view.findViewById(R.id.Ki_value);
        pressure_Ki_value_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_Kp_label_l2 = (TextView) constant_pressure_control_view.findViewById(R.id.kp_label);
        pressure_Kp_label_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_Kp_value_l2 = (EditText) constant_pressure_control_view.findViewById(R.id.Kp_value);
        pressure_Kp_value_l2.setId(PumpFeaturesPS2.generateViewId());
        pressure_advanced_arrow_l2 = (ImageView) constant_pressure_control_view.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l2.setId(PumpFeaturesPS2.generateViewId());

        // A negative set point is shown as the literal "0.0" rather than going through output
        // formatting.
        if (deviceSettings.getConstantSetPointValue() < 0.0) {
            pressure_set_point_l2_value.setText("0.0");
        }
        else {
            pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l2_value.invalidate();
        pressure_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // The same rule applies to the stop value: a negative value shows as "0.0".
        if (deviceSettings.getConstantMinStopValue() < 0.0) {
            pressure_stop_l2_value.setText("0.0");
        }
        else {
            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l2_value.invalidate();
        pressure_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // Kp and Ki are shown as raw numbers, not through output formatting, so they carry no unit
        // conversion.
        pressure_Kp_value_l2.setText(deviceSettings.getPidKpValue() + "");
        pressure_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        pressure_Ki_value_l2.setText(deviceSettings.getPidKiValue() + "");
        pressure_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Kp exactly 1 starts with the Kp row collapsed. Any other Kp starts expanded, so a
        // non-default gain is never hidden on entry.
        if (deviceSettings.getPidKpValue() == 1f) {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l2.setVisibility(View.GONE);
            pressure_Kp_value_l2.setVisibility(View.GONE);
        } else {
            pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l2.setVisibility(View.VISIBLE);
            pressure_Kp_value_l2.setVisibility(View.VISIBLE);
        }
        pressure_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false while an ancestor is hidden, in which case this click
                // expands the row.
                if (pressure_Kp_value_l2.isShown()) {
                    pressure_Kp_label_l2.setVisibility(View.GONE);
                    pressure_Kp_value_l2.setVisibility(View.GONE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    pressure_Kp_label_l2.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l2.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

}
