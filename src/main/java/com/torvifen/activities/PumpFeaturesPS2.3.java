package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Edits device settings from text fields. Each value is checked and stored only when its field
 * loses focus. Pressure and flow fields share one set-point slot and one min-stop slot in
 * deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG;

    private Output output;

    private DeviceSettings deviceSettings;

    /**
     * Upper bound for a pressure set point. It is compared after convertValue, so it is in the
     * same units that are passed to deviceSettings.
     */
    private double maxPressureInput = 655.35;

    private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value;
    private EditText pressure_stop_l1_value, pressure_stop_l2_value, pressure_stop_l3_value;
    private EditText pressure_Kp_value_l1, pressure_Kp_value_l2, pressure_Kp_value_l3;

    private EditText flow_set_point_l1_value, flow_set_point_l2_value;
    private EditText flow_stop_l2_value;
    private EditText flow_Kp_value_l1, flow_Kp_value_l2;

    /**
     * Every set-point field, pressure or flow, writes the same setConstantSetPointValue. Whichever
     * field lost focus last decides the stored set point.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Acting only on focus loss lets the user finish typing before the value is checked
            // and stored.
            if(!hasFocus) {
                final int id = v.getId();
                try {
                    if(id == pressure_set_point_l1_value.getId()) {
                        // An empty field is replaced with "0.0" first, because Double.parseDouble
                        // on empty text would throw and jump to the catch block.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            // The clamped value is written back into the field rather than stored
                            // directly. The field always shows what gets stored.
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        // The field is parsed again here, so after clamping the stored value is
                        // whatever the rewritten text parses to, not the raw input.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {// check if over max pressure
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to max pressure
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == flow_set_point_l1_value.getId()) {
                        if (flow_set_point_l1_value.getText().length() <= 0) {
                            flow_set_point_l1_value.setText("0.0");
                        }
                        // The flow limit is a literal, 6553.5. Unlike pressure, it has no field.
                        if (output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {// check if over max flow rate
                            flow_set_point_l1_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to max flow rate
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l1_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    else if(id == flow_set_point_l2_value.getId()) {
                        if (flow_set_point_l2_value.getText().length() <= 0) {
                            flow_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {// check if over max flow rate
                            flow_set_point_l2_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to max flow rate
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch(Exception exc) {
                    // On a parse failure, such as non-numeric text, the field reverts to the set
                    // point already held in deviceSettings. That is the shared value, which may
                    // have come from a different field.
                    if (id == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_set_point_l1_value.getId()) {
                        flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    } else if (id == flow_set_point_l2_value.getId()) {
                        flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    // A parse failure is only logged here, so deviceSettings keeps its previous
                    // set point.
                    Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                }
            }
        }
    };

    /**
     * Min-stop fields are checked against the shared set point as it stands when they lose focus.
     * Changing the set point later does not re-check a stop value already entered.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
                final int id = v.getId();
                try {
                    if(id == pressure_stop_l1_value.getId()) {
                        if (pressure_stop_l1_value.getText().length() <= 0) {
                            pressure_stop_l1_value.setText("0.0");
                        }
                        // Equality counts as too high, so a stop value must be strictly below the
                        // set point to be kept.
                        if (output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            // Example: with a stored set point of 100, a stop entry of 100 or more
                            // is replaced by 80 before formatting.
                            pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        // Like the set point, every min-stop field writes the same
                        // setConstantMinStopValue slot. The last field to lose focus wins.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_stop_l2_value.getId()) {
                        if (pressure_stop_l2_value.getText().length() <= 0) {
                            pressure_stop_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == pressure_stop_l3_value.getId()) {
                        if (pressure_stop_l3_value.getText().length() <= 0) {
                            pressure_stop_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.PRESSURE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(pressure_stop_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == flow_stop_l2_value.getId()) {
                        if (flow_stop_l2_value.getText().length() <= 0) {
                            flow_stop_l2_value.setText("0.0");
                        }
                        // Flow has a stop field only for l2. This check applies the same strict
                        // below-set-point rule with flow units.
                        if (output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {// check if min stop is not below set point
                            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * .8, Output.ValueType.FLOW_RATE_PRECISE, true, false));// reset to 80% of set point
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(flow_stop_l2_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch(Exception exc) {
                    // On failure the field shows the stored min stop again, and deviceSettings is
                    // left unchanged.
                    if (id == pressure_stop_l1_value.getId()) {
                        pressure_stop_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l2_value.getId()) {
                        pressure_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_stop_l3_value.getId()) {
                        pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == flow_stop_l2_value.getId()) {
                        flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + exc.getMessage(), exc);
                }
            }
        }
    };

    /**
     * Kp values go straight to setPidKpValue as floats. There is no unit conversion and no upper
     * bound, unlike set points and stops.
     */
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This listener has no hasFocus check, so it runs on focus gain as well as on focus
            // loss. Both write the current text to setPidKpValue.
            final int id = v.getId();
            if(id == pressure_Kp_value_l1.getId()) {
                // An empty Kp field defaults to 1.0, not 0.0 as with the set-point and stop
                // fields.
                if(pressure_Kp_value_l1.getText().length() <= 0) {
                    pressure_Kp_value_l1.setText("1.0");
                }
                // All five Kp fields share one setPidKpValue slot. The field that changed focus
                // last determines the stored gain.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            }
            else if(id == pressure_Kp_value_l2.getId()) {
                if(pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            }
            else if(id == pressure_Kp_value_l3.getId()) {
                if(pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            }
            else if(id == flow_Kp_value_l1.getId()) {
                if(flow_Kp_value_l1.getText().length() <= 0) {
                    flow_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l1.getText().toString()));
            }
            else if(id == flow_Kp_value_l2.getId()) {
                if(flow_Kp_value_l2.getText().length() <= 0) {
                    flow_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value_l2.getText().toString()));
            }
        }
    };

}
