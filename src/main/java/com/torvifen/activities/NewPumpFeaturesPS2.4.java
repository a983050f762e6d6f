package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the pressure limit features. Each limit pair has two inputs and two buttons; pressing
 * either button flips the pair between "below/above" and "above/below".
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    //Input/Output
    private Output output;
    private DeviceSettings deviceSettings;

    //Inputs
    private EditText pressure_limit_l1_1_value, pressure_limit_l1_2_value;
    private Button pressure_limit_l1_1_button, pressure_limit_l1_2_button;
    private EditText pressure_limit_l2_1_value, pressure_limit_l2_2_value;
    private Button pressure_limit_l2_1_button, pressure_limit_l2_2_button;
    private EditText pressure_limit_l3_1_value, pressure_limit_l3_2_value;
    private Button pressure_limit_l3_1_button, pressure_limit_l3_2_button;

    /**
     * Upper bound for an adjusted second limit. Any value derived on a mode switch is clamped to
     * the range 0 to this value before it is written back.
     */
    private double maxPressureInput = 655.35;

    /**
     * Definition of behavior for buttons depending on the current set configuration
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both the Control1 block and the Control2 block run on every click. Each block only
            // acts when the id belongs to one of its own buttons, so a click changes at most one
            // pair.
            int id = view.getId();
            //Changing the button value and the associated second input value depending on the current mode
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                //The first limit switches to "below", the second to "above" and adopts a higher value if necessary
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    // L1 and L3 share the Control1 flag and the Control1 values. Whichever of the
                    // two pairs is clicked flips that same shared mode.
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // The stored values are compared before the flag is flipped. If the first limit is
                // above the second, the second is moved above it so the new "below/above" order
                // holds; otherwise it is left unchanged.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Second limit = first + max(0.5, 20% of first), clamped to
                            // 0..maxPressureInput. For example, 10 gives 12, 1 gives 1.5 and 600
                            // gives 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The value is read back from the text just written, so the stored
                            // setting matches the formatted value the user sees.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            // An empty or non-numeric first field makes parsing throw. The second
                            // limit then falls back to 0 both on screen and in the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                // The flag is toggled only for L1 and L3 clicks, after the labels and values have
                // been updated for the old mode.
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                //The first limit switches to "above", the second to "below" and adopts a lower value if necessary
                if(id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This is the mirror case. Here the second limit must end up below the first, so
                // it is only adjusted when it is currently higher.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // Second limit = first - max(0.5, 20% of first), floored at 0. For
                            // example, 10 gives 8, 1 gives 0.5 and 0.3 gives 0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if(id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() || id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // L2 has its own flag and values, checked independently of Control1. The rules are the
            // same: a true flag switches to "below/above" and raises the second limit, a false
            // flag switches to "above/below" and lowers it.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                    if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5d, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0d);
                        }
                    }
                }
                // As with Control1, the flag flips only after the update and only for L2 button
                // clicks.
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5d, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2d), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exp) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0d);
                        }
                    }
                }
                if(id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };
}
