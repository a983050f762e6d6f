package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

public class PumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG;
    /**
     * Holds a single set point, min stop value, Kp and Ki, which every level field below reads and
     * writes.
     */
    private DeviceSettings deviceSettings;
    private Output output;

    // Pressure set point value fields
    private EditText pressure_set_point_l1_value;
    private EditText pressure_set_point_l2_value;
    private EditText pressure_set_point_l3_value;
    // Pressure stop value fields
    private EditText pressure_stop_l1_value;
    private EditText pressure_stop_l2_value;
    private EditText pressure_stop_l3_value;
    // Flow set point value fields
    private EditText flow_set_point_l1_value;
    private EditText flow_set_point_l2_value;
    // Flow set point stop value fields
    private EditText flow_stop_l2_value;
    // Pressure P value fields
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    // Pressure I value fields
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_Ki_value_l3;
    // Flow P value fields
    private EditText flow_Kp_value_l1;
    private EditText flow_Kp_value_l2;
    // Flow I value fields
    private EditText flow_Ki_value_l1;
    private EditText flow_Ki_value_l2;

    /**
     * Upper limit for pressure set points, compared against the value after convertValue. It is
     * also the number formatted back into the field when the limit is exceeded.
     */
    private double maxPressureInput = 655.35;


    /**
     * Acts only when a field loses focus. All five set-point fields, pressure and flow alike,
     * write the same setConstantSetPointValue, so the field edited last decides the stored set
     * point.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = (v).getId();
                try {
                    if (id == pressure_set_point_l1_value.getId()) {
                        // An empty field is rewritten as "0.0" before parsing so it stores 0
                        // instead of throwing.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // The limit is checked after convertValue, so maxPressureInput is in
                        // converted units, not in the units typed into the field.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            // The clamped text is read back and converted again at the setter
                            // below, so the stored value is whatever that formatted text parses
                            // to. If it cannot be parsed, the catch block restores the previous
                            // set point.
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        // The text is parsed again here, so a clamped value is taken from the
                        // rewritten field, not from the original input.
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // Flow set points use the inline cap 6553.5 rather than maxPressureInput.
                        // That is ten times the pressure cap, compared in converted flow units.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                > 6553.5) {
                            // Same cap as the check above. Change both literals together, and the
                            // one in the next branch.
                            flow_set_point_l1_value.setText(output.outputString(6553.5,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        // Same inline flow cap as the first flow branch. Keep the two in step.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                > 6553.5) {
                            flow_set_point_l2_value.setText(output.outputString(6553.5,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantSetPointValue(
                                output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    }
                } catch (Exception e) {
                    // Reached when parsing or conversion throws, for example on text like "1.2.3".
                    // The setter is the last step of each branch, so the stored set point is still
                    // the old value, and the field is reset to show it.
                    if (id == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    }
                    // Logging comes after the field is restored, so the user sees the stored value
                    // even if logging fails.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * The stop value must stay below the set point currently held in deviceSettings. That is
     * whichever set-point field was saved last, pressure or flow, so the result depends on the
     * order of edits.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = (v).getId();
                try {
                    if (id == pressure_stop_l1_value.getId()) {
                        // An empty field becomes "0.0". That is kept whenever the current set
                        // point is above 0.
                        if  (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            // A stop value at or above the set point is replaced with 80% of it.
                            // For example, a set point of 50.0 gives a stop value of 40.0. A value
                            // equal to the set point is replaced too.
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        // Stores the checked or corrected stop value after converting it the same
                        // way as the set point.
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        if  (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        if  (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.PRESSURE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()),
                                Output.ValueType.PRESSURE_PRECISE,
                                true));
                    } else if (id == flow_stop_l2_value.getId()) {
                        if  (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        // The flow stop value is compared against the same shared set point as the
                        // pressure stop values.
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true)
                                >= deviceSettings.getConstantSetPointValue()) {
                            // Same 80% rule as the pressure stop fields, formatted as a flow rate.
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80,
                                    Output.ValueType.FLOW_RATE_PRECISE,
                                    true,
                                    false));
                        }
                        deviceSettings.setConstantMinStopValue(
                                output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true));
                    }
                } catch (Exception e) {
                    // The stored min stop value is unchanged when this runs, because the setter is
                    // the last step of each branch. The field is reset to show that stored value.
                    if (id == pressure_stop_l1_value.getId()) {
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.PRESSURE_PRECISE,
                                true,
                                false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(),
                                Output.ValueType.FLOW_RATE_PRECISE,
                                true,
                                false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * This listener runs on every focus change, both gaining and losing, unlike the set-point and
     * stop listeners. All Kp fields share setPidKpValue, so the last field handled wins.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = (v).getId();
            if (id == pressure_Kp_value_l1.getId()) {
                if  (pressure_Kp_value_l1.getText().length() <= 0) {
                    // An empty field defaults to "1.0", not "0.0" as for set points and stop
                    // values.
                    pressure_Kp_value_l1.setText("1.0");
                }
                // The gain is stored as the parsed float as typed, with no unit conversion and no
                // upper limit.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (id == pressure_Kp_value_l2.getId()) {
                if  (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (id == pressure_Kp_value_l3.getId()) {
                if  (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (id == flow_Kp_value_l1.getId()) {
                if  (flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            } else if (id == flow_Kp_value_l2.getId()) {
                if  (flow_Kp_value_l2.getText().length() <= 0) {
                    flow_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));
            }
        }
    };

    /**
     * This listener runs on every focus change, gaining or losing. All Ki fields share
     * setPidKiValue, so the last field handled wins.
     */
    View.OnFocusChangeListener setPidKiValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = (v).getId();
            if (id == pressure_Ki_value_l1.getId()) {
                if  (pressure_Ki_value_l1.getText().length() <= 0) {
                    // An empty field defaults to "1.0", not "0.0" as for set points and stop
                    // values.
                    pressure_Ki_value_l1.setText("1.0");
                }
                // The gain is stored as the parsed float as typed, with no unit conversion and no
                // upper limit.
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l1.getText().toString()));
            } else if (id == pressure_Ki_value_l2.getId()) {
                if  (pressure_Ki_value_l2.getText().length() <= 0) {
                    pressure_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l2.getText().toString()));
            } else if (id == pressure_Ki_value_l3.getId()) {
                if  (pressure_Ki_value_l3.getText().length() <= 0) {
                    pressure_Ki_value_l3.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(pressure_Ki_value_l3.getText().toString()));
            } else if (id == flow_Ki_value_l1.getId()) {
                if  (flow_Ki_value_l1.getText().length() <= 0) {
                    flow_Ki_value_l1.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l1.getText().toString()));
            } else if (id == flow_Ki_value_l2.getId()) {
                if  (flow_Ki_value_l2.getText().length() <= 0) {
                    flow_Ki_value_l2.setText("1.0");
                }
                deviceSettings.setPidKiValue(Float.parseFloat(flow_Ki_value_l2.getText().toString()));
            }

        }
    };

}
