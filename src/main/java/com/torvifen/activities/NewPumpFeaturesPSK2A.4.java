package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for pressure feature limits. Each limit pairs a button that shows "above" or "below" with
 * a value field. The l1 and l3 pairs drive the Control1 settings, and the l2 pair drives Control2.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    /**
     * Pressure
     */
    private Button pressure_limit_l1_1_button;
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_2_value;
    private Button pressure_limit_l3_1_button;
    private EditText pressure_limit_l3_1_value;
    private Button pressure_limit_l3_2_button;
    private EditText pressure_limit_l3_2_value;
    private Button pressure_limit_l2_1_button;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_2_button;
    private EditText pressure_limit_l2_2_value;

    /**
     * Upper bound for pressure inputs
     */
    private double maxPressureInput = 655.35;
    /**
     * Data holder class
     */
    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * This function watches for LIMIT L1/L3 or LIMIT L2 of PRESSURE FEATURE modifications
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The view id is compared against all six limit buttons to pick the pair to update. A
            // view with any other id changes no label, value or flag.
            int id = v.getId();

            // Labels are chosen from the flag as read on entry, and the flag is inverted only at
            // the end of this branch. So each click on an L1 or L3 button flips the orientation
            // that the next click will see.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // The order check uses the stored settings, but the new value is computed from the
                // first field's text. The second limit becomes first + max(0.5, 20% of first),
                // clamped to 0..maxPressureInput. For example, 10 gives 12, 1 gives 1.5, and 600
                // gives 720, which is then clamped to 655.35. Nothing is adjusted when the stored
                // limits are already in order.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            pressure_limit_l1_2_value.setText(
                                    output.outputString(
                                            output.convertValue(
                                                    Math.min(
                                                            Math.max(
                                                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) +
                                                                            Math.max(0.5,
                                                                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2),
                                                                    0),
                                                            maxPressureInput),
                                                    Output.ValueType.PRESSURE_PRECISE, true),
                                            Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The stored value is parsed back from the text just written. This
                            // keeps the settings equal to the formatted figure in the field rather
                            // than to the raw sum.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exc) {
                            // Non-numeric text in the first field lands here. The second limit is
                            // then reset to 0 both on screen and in the settings.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(
                                    output.outputString(
                                            output.convertValue(
                                                    Math.min(
                                                            Math.max(
                                                                    Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) +
                                                                            Math.max(0.5,
                                                                                    Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2),
                                                                    0),
                                                            maxPressureInput),
                                                    Output.ValueType.PRESSURE_PRECISE, true),
                                            Output.ValueType.PRESSURE_PRECISE, true, false));
                            // L3 shares Control1 with L1, so this writes the same setting as the
                            // L1 branch above.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exc) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }

                }
                /**
                 * Set pressureSwitchControl1 to False on the modification of its L1 or L3 limit
                 */
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() ||
                        id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    // The flag is flipped after the adjustment, so the order check above still saw
                    // the orientation from before the click.
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            }
            /**
             * Control1 switch flag is not set: first limit is above, second limit is below.
             */
            else {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // This is the mirror case for the "above then below" orientation. The second limit
                // becomes first - max(0.5, 20% of first), floored at 0. For example, 10 gives 8, 2
                // gives 1.5, and 0.3 gives -0.2, which is floored to 0.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            pressure_limit_l1_2_value.setText(
                                    output.outputString(
                                            output.convertValue(
                                                    Math.min(
                                                            Math.max(
                                                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) -
                                                                            Math.max(0.5,
                                                                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2),
                                                                    0),
                                                            maxPressureInput),
                                                    Output.ValueType.PRESSURE_PRECISE, true),
                                            Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exc) {
                            // Non-numeric text in the first field resets the second limit to 0
                            // here as well.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(
                                    output.outputString(
                                            output.convertValue(
                                                    Math.min(
                                                            Math.max(
                                                                    Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) -
                                                                            Math.max(0.5,
                                                                                    Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2),
                                                                    0),
                                                            maxPressureInput),
                                                    Output.ValueType.PRESSURE_PRECISE, true),
                                            Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException exc) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }

                }
                /**
                 * Set pressureSwitchControl1 to True on the modification of its L1 or L3 limit
                 */
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId() ||
                        id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    // The flag is set back to true only for L1 or L3 clicks, so Control1
                    // alternates between the two orientations on every such click.
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }


            // This block runs on every click, whatever happened in the Control1 block. Only the L2
            // buttons change anything here, because every action below is gated on their ids.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // Here the id test is folded into the order check. The rule matches the L1/L3
                // case: for example, 5 gives 6 and 0 gives 0.5.
                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2() &&
                        (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId())) {
                    try {
                        pressure_limit_l2_2_value.setText(
                                output.outputString(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) +
                                                                        Math.max(0.5,
                                                                                Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2),
                                                                0),
                                                        maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true),
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                        // As with Control1, the setting is re-read from the displayed text so that
                        // both stay in step.
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } catch (NumberFormatException exc) {
                        pressure_limit_l2_2_value.setText("0.0");
                        deviceSettings.setPressureInputControl2Value2(0);
                    }
                }

                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    // The flag flips after the adjustment, for the same reason as with Control1.
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }

            } else {
                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // This uses the same minus-with-floor rule as Control1. For example, 5 gives 4 and
                // 0.4 gives 0.
                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2() &&
                        (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId())) {
                    try {

                        pressure_limit_l2_2_value.setText(
                                output.outputString(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) -
                                                                        Math.max(0.5,
                                                                                Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2),
                                                                0),
                                                        maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true),
                                        Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } catch (NumberFormatException exc) {
                        pressure_limit_l2_2_value.setText("0.0");
                        // Non-numeric input resets the second L2 limit to 0 in both the field and
                        // the settings.
                        deviceSettings.setPressureInputControl2Value2(0);
                    }
                }

                if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    // The flag is only toggled on L2 clicks, so Control2 alternates its
                    // orientation with each click on either L2 button.
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };


}
