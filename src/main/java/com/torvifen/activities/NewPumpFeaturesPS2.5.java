package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Edits the PS2 set points and their optional min/max stop thresholds, then writes them into
 * deviceSettings as each field loses focus.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {
    private static final String TAG;
    private DeviceSettings deviceSettings;
    private Output output;

    //Set Point value EditText Views (PS2)
    private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value;
    private EditText flow_set_point_value;

    //Min/Max Threshold for Set Point
    private CheckBox max_pressure_threshold_l1_checkbox, max_pressure_threshold_l2_checkbox, max_pressure_threshold_l3_checkbox, min_pressure_threshold_l1_checkbox, min_pressure_threshold_l2_checkbox, min_pressure_threshold_l3_checkbox;
    private EditText max_pressure_threshold_l1_value, max_pressure_threshold_l2_value, max_pressure_threshold_l3_value, min_pressure_threshold_l1_value, min_pressure_threshold_l2_value, min_pressure_threshold_l3_value;
    private CheckBox max_flow_threshold_checkbox, min_flow_threshold_checkbox;
    private EditText max_flow_threshold_value, min_flow_threshold_value;

    //Upper limit for the entered pressure set point
    private double maxPressureInput = 655.35;

    /**
     * Validates only the field that just lost focus. It clamps the value, stores it in
     * deviceSettings, and then corrects the enabled thresholds for that same set point.
     */
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // When focus is lost check that the text field has valid values.
            if (!hasFocus) {
                // The view id picks the branch. A view with no matching field id does nothing.
                int tag = v.getId();
                try {
                    if (tag == pressure_set_point_l1_value.getId()) {
                        // An empty field becomes "0.0" so parseDouble below does not throw and the
                        // set point is stored as zero.
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // The 655.35 limit is checked against the converted value, not the typed
                        // text. On overflow the limit is converted back for display, and the next
                        // line re-parses that text, so the stored set point is what the field
                        // shows.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The set point must be stored before the threshold checks below, because
                        // they compare against getConstantSetPointValue(), not against the text.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));


                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l1_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                // A max threshold at or below the set point is replaced by 1.2 ×
                                // set point, for example 10.0 becomes 12.0. With a set point of 0
                                // the replacement is also 0.
                                max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            // The stop value is re-read from the field so that deviceSettings
                            // always matches the text the user sees after any replacement.
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l1_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                // A min threshold at or above the set point is replaced by 0.8 ×
                                // set point, for example 10.0 becomes 8.0.
                                min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == pressure_set_point_l2_value.getId()) {
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l2_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l2_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == pressure_set_point_l3_value.getId()) {
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_pressure_threshold_l3_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }
                        if (min_pressure_threshold_l3_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        }

                    } else if (tag == flow_set_point_value.getId()) {
                        if (flow_set_point_value.getText().length() <= 0) {
                            flow_set_point_value.setText("0.0");
                        }
                        // Same clamp as for pressure, but with the fixed limit 6553.5 and the flow
                        // rate unit conversion.
                        if (output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) > 6553.5) {
                            flow_set_point_value.setText(output.outputString(6553.5, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        // All four set point fields write the same constant set point, max stop
                        // and min stop slots, so the last field to lose focus decides what
                        // deviceSettings holds.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));

                        // Threshold is only checked if it is enabled by user
                        if (max_flow_threshold_checkbox.isChecked()) {
                            //Threshold value check, when less than set point
                            if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.2, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }
                        if (min_flow_threshold_checkbox.isChecked()) {
                            //Threshold value check, when more than set point
                            if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.8, Output.ValueType.FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                        }
                    }
                } catch (Exception e) {
                    // Any parse failure lands here, including an empty or non-numeric threshold
                    // field, which gets no "0.0" default. The set point field is rewritten from
                    // the stored value. If the failure came from a threshold, the new set point
                    // was already stored, so this only reformats it and the threshold text stays
                    // as typed.
                    if (tag == pressure_set_point_l1_value.getId()) {
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (tag == flow_set_point_value.getId()) {
                        flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

}
