package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the pressure-control features of a pump, editing the values held in deviceSettings
 * through the checkboxes and fields below.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG;

    private DeviceSettings deviceSettings;

    private Output output;

    /**Layout widget variables.**/
    private CheckBox constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;
    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
    private CheckBox pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox;

    private TextView pressure_limit_l1_1_unit, pressure_limit_l1_2_unit;
    private TextView pressure_limit_l2_1_unit, pressure_limit_l2_2_unit;
    private TextView pressure_limit_l3_1_unit, pressure_limit_l3_2_unit;

    private EditText pressure_limit_l1_1_value, pressure_limit_l1_2_value;
    private EditText pressure_limit_l2_1_value, pressure_limit_l2_2_value;
    private EditText pressure_limit_l3_1_value, pressure_limit_l3_2_value;

    private LinearLayout pressure_input_source_layout;


    /**Pressure input.**/
    private double maxPressureInput = 655.35;


    /**Pressure limit listener: clamps the entered limit and keeps the second limit on the right side of the first.**/
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Work only when a limit field loses focus, so partial input is never clamped while
            // the user is still typing.
            if (!hasFocus) {
                int id = view.getId();
                try {
                    if (id == pressure_limit_l1_1_value.getId()) {
                        // An empty field falls back to the stored first limit, so it is never
                        // saved as blank.
                        if (pressure_limit_l1_1_value.getText().length() <= 0)
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        // Both bounds are checked on the converted value, so 0.1 and
                        // maxPressureInput are limits in stored units, not in the unit shown.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        // Parse again after clamping, because the text may have just been replaced
                        // by a bound.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        // With the switch flag set, the second limit must stay below the first.
                        // Otherwise it must stay above. It is moved only when it is on the wrong
                        // side.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // The gap is the larger of 0.5 and 20% of the first limit, floored
                                // at 0. For example, first 5.0 and second 6.0 give 5.0 - max(0.5,
                                // 1.0) = 4.0, and first 1.0 gives 1.0 - 0.5 = 0.5.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // For example, first 10.0 and second 8.0 give 10.0 + max(0.5, 2.0)
                                // = 12.0, and first 600 gives 720, capped at maxPressureInput.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (id == pressure_limit_l2_1_value.getId()) {
                        if (pressure_limit_l2_1_value.getText().length() <= 0)
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (id == pressure_limit_l3_1_value.getId()) {
                        // This level reads and writes the same control 1 values and switch flag as
                        // level 1, so an edit here changes what level 1 holds.
                        if (pressure_limit_l3_1_value.getText().length() <= 0)
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1)
                            pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput)
                            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Non-numeric text makes Double.parseDouble throw. The first-limit field is
                    // then reset to the stored value, and the second limit is left untouched.
                    if (id == pressure_limit_l1_1_value.getId())
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (id == pressure_limit_l2_1_value.getId())
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    else if (id == pressure_limit_l3_1_value.getId())
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                pressure_input_source_layout.setVisibility(View.GONE);
                // Input 1 is cleared only when it comes from a pressure sensor and its WLM flag is
                // off. Control sources fed by pressure input 1 are then set to NO_SOURCE and
                // disabled.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                    // The stored source is used as an index into Global.source.values(), so it
                    // must be a valid ordinal or this throws. Sources not listed are kept as they
                    // are.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                    }
                    // A constant-value setting of CONSTANT_PRESSURE_EVO_1 depends on this input,
                    // so it is reset to NONE with no source.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
                // For input 2 only the control flag is cleared. Its source is not changed here.
                if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }

                // The stored settings are cleared before the boxes are unchecked. Each
                // setChecked(false) fires any listener attached to that box when its state
                // changes.
                pressure_input_source_1.setChecked(false);
                pressure_input_source_2.setChecked(false);
                pressure_input_source_combine.setChecked(false);

                pressure_l1_on_off_checkbox.setChecked(false);
                constant_pressure_l1_checkbox.setChecked(false);

                pressure_l2_on_off_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                pressure_l3_on_off_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                resetPressureControl(R.id.pressure_input_source_1);
                resetPressureControl(R.id.pressure_input_source_2);
                resetPressureControl(R.id.pressure_input_source_combine);
            }
        }
    };
}
