package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Activity with three pairs of pressure limit fields whose second values are checked on focus loss
 * and written into deviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private Output output;
    private DeviceSettings deviceSettings;

    //input pressure limit
    private double maxPressureInput = 65535 / 100d;

    //pressure limits
    private EditText pressure_limit_l1_1_value;
    private TextView pressure_limit_l1_1_unit;
    /**
     * The _2 fields edit value2 of a pair; pairs l1 and l3 both edit pressure input control 1, and
     * l2 edits control 2.
     */
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l2_1_value;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l3_1_value;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_2_unit;

    /**
     * Auto correct values when the second pressure limit field of a pair loses focus:
     * clamp the input and keep it on the correct side of the first limit.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        // Only the fields l1_2, l2_2 and l3_2 are handled; focus changes on any other view match
        // no branch and change nothing.
        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            // Corrections run only when the field loses focus, so partial text typed while it has
            // focus is never touched.
            if (!hasFocus) {
                int viewId = v.getId();
                // Text that parseDouble rejects, such as "." or "-", throws NumberFormatException
                // and ends in the catch block, which puts the stored value back into the field.
                try {
                    //pressure input control 1
                    if (viewId == pressure_limit_l1_2_value.getId()) {
                        //add value if empty
                        if (pressure_limit_l1_2_value.getText().length() <= 0) {
                            // Refilling an empty field with the stored value2 keeps the
                            // parseDouble calls below from throwing on an empty string.
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //edge cases
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            // The bounds are compared after convertValue, in stored units. Below
                            // 0.1 the text becomes 0.1; above maxPressureInput (65535 / 100 =
                            // 655.35) it becomes that maximum. Each check parses the text again,
                            // so the upper check sees the result of the lower one.
                            pressure_limit_l1_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //set value
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        //update unit labels
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        // Both unit labels of the pair are redrawn from 0.0 with outputString's
                        // last flag set, so they do not depend on the entered value.
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            //keep value2 below value1
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, value2 must not exceed value1. It is
                                // moved below value1 by 20% of value1, but by at least 0.5, then
                                // floored at 0.0 and capped at maxPressureInput. Value1 10 gives
                                // 8, value1 1 gives 0.5 and value1 0.3 gives 0.0. Equal values are
                                // left unchanged.
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            //keep value2 above value1
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                //settings for PSK2_A
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewId == pressure_limit_l2_2_value.getId()) {
                        //add value if empty
                        if (pressure_limit_l2_2_value.getText().length() <= 0) {
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //edge cases
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l2_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //set value
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        //update unit labels
                        pressure_limit_l2_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            //keep value2 below value1
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                // Same rule and margins as control 1, applied to control 2 values.
                                deviceSettings.setPressureInputControl2Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            //keep value2 above value1
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                // Without the flag, value2 must not fall below value1 and is moved
                                // up by the same margin. Value1 10 gives 12, value1 2 gives 2.5,
                                // and value1 600 gives 720, which is capped to 655.35.
                                deviceSettings.setPressureInputControl2Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl2Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl2Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (viewId == pressure_limit_l3_2_value.getId()) {
                        //add value if empty
                        if (pressure_limit_l3_2_value.getText().length() <= 0) {
                            //settings for PSK2_A
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //edge cases
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l3_2_value.setText(output.outputString(0.1d, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        //set value
                        //settings for PSK2_A
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        //update unit labels
                        pressure_limit_l3_1_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0d, Output.ValueType.PRESSURE_PRECISE, false, true));
                        // Pair 3 reads and writes the same control 1 value2 as pair 1 and uses the
                        // same flag, so an edit in either field replaces the value shown by the
                        // other.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            //keep value2 below value1
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                //settings for PSK2_A
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            //keep value2 above value1
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                //settings for PSK2_A
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5d, deviceSettings.getPressureInputControl1Value1() * 0.2d)), 0.0), maxPressureInput),
                                                Output.ValueType.PRESSURE_PRECISE, true)
                                );
                                //make display
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // The field is refilled from the stored value2. If the exception came after
                    // the setter ran, that is already the newly parsed value.
                    if (viewId == pressure_limit_l1_2_value.getId()) {
                        //restore value2 on incomplete inputs
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == pressure_limit_l2_2_value.getId()) {
                        //restore value2 on incomplete inputs
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == pressure_limit_l3_2_value.getId()) {
                        //restore value2 on incomplete inputs
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The exception is logged and not rethrown, so the focus change completes with
                    // the restored text.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
