package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Screen for editing the pressure limit pairs held in deviceSettings; each limit pair has a first
 * and second value field, each with a unit label.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG;

    /**
     * Upper bound for every first value entered here and for every paired second value derived
     * from it.
     */
    private double maxPressureInput = 655.35;

    private DeviceSettings deviceSettings;
    private Output output;

    //pressure limit 1
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;

    //pressure limit 2
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_2_value;

    //pressure limit 3
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_2_value;


    // Validates a pressure limit input when it loses focus, stores it and adjusts the paired limit
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Work is done only when the field loses focus, so partial text typed while editing is
            // never parsed.
            if (!hasFocus) {
                int viewID = v.getId();
                try {
                    if (viewID == pressure_limit_l1_1_value.getId()) {
                        // An empty field is refilled from the stored setting before parsing,
                        // because Double.parseDouble would throw on empty text.
                        if (pressure_limit_l1_1_value.getText().length() <= 0) {
                            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // The bounds are checked after convertValue, so 0.1 and maxPressureInput
                        // apply in the stored unit; the replacement text goes through outputString
                        // so the field shows that bound in display form. The lower bound is
                        // checked first, and each check re-reads the field, so a value corrected
                        // here is still seen by the upper check.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // Text that is not a number throws NumberFormatException at one of these
                        // parses and is handled by the catch below, before anything is stored.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        // The stored value is taken from the field text only after both clamps, so
                        // it always lies within 0.1 and maxPressureInput.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        // When the flag is set, the second value must stay below the first;
                        // otherwise it must stay above. The second value is rewritten only when
                        // that order is broken, so a valid pair entered by the user is kept.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // Margin is the larger of 0.5 and 20% of the first value, and the
                                // result is clamped at 0. For example, a first value of 5 gives 5
                                // - 1 = 4, a first value of 1 gives 1 - 0.5 = 0.5, and a first
                                // value of 0.1 gives -0.4, which is clamped to 0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // Same margin, added instead. For example, a first value of 5
                                // gives 6, and a first value of 600 gives 720, which is capped at
                                // maxPressureInput.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewID == pressure_limit_l2_1_value.getId()) {
                        if (pressure_limit_l2_1_value.getText().length() <= 0) {
                            pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l2_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewID == pressure_limit_l3_1_value.getId()) {
                        if (pressure_limit_l3_1_value.getText().length() <= 0) {
                            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));

                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any failure the field is reset to the value currently held in
                    // deviceSettings, so the screen never keeps text that was not stored.
                    if (viewID == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewID == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewID == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }

                    // The exception is only logged; the user sees the restored value and no
                    // message.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
