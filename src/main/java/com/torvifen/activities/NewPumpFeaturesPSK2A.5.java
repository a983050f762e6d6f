package com.torvifen.activities;

import static com.torvifen.base.utils.Output.ValueType.FLOW_RATE_PRECISE;
import static com.torvifen.base.utils.Output.ValueType.PRESSURE_PRECISE;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    /**
     * Upper bound for pressure set points, compared with the value after convertValue() and not
     * with the typed number. The flow branch uses its own fixed bound instead.
     */
    private double maxPressureInput = 655.35;

    private DeviceSettings deviceSettings;
    private Output output;

    private EditText pressure_set_point_l1_value;
    private EditText pressure_set_point_l2_value;
    private EditText pressure_set_point_l3_value;

    private CheckBox max_pressure_threshold_l1_checkbox;
    private EditText max_pressure_threshold_l1_value;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private EditText max_pressure_threshold_l2_value;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private EditText max_pressure_threshold_l3_value;

    private CheckBox min_pressure_threshold_l1_checkbox;
    private EditText min_pressure_threshold_l1_value;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private EditText min_pressure_threshold_l2_value;
    private CheckBox min_pressure_threshold_l3_checkbox;
    private EditText min_pressure_threshold_l3_value;

    private EditText flow_set_point_value;
    private CheckBox max_flow_threshold_checkbox;
    private EditText max_flow_threshold_value;
    private CheckBox min_flow_threshold_checkbox;
    private EditText min_flow_threshold_value;

    // Validates and clamps an entered set point when its field loses focus, adjusts the enabled
    // thresholds around it and writes the values to the device settings.
    View.OnFocusChangeListener setPointValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing is validated or saved while a field has focus. Edits take effect only when
            // focus leaves a set point field.
            if (!hasFocus) {
                int id = v.getId();
                try {
                    // All four set point fields write the same constant set point and stop values
                    // in DeviceSettings, so the field that last loses focus decides what is
                    // stored.
                    if (id == pressure_set_point_l1_value.getId()) {
                        // All validation and saving of the new values occurs upon focus change
                        // set point
                        if (pressure_set_point_l1_value.getText().length() <= 0) {
                            // An empty field becomes zero. Other text that does not parse throws
                            // and ends up in the catch block.
                            pressure_set_point_l1_value.setText("0.0");
                        }
                        // On clamping, the limit is formatted back into the field. The next line
                        // re-reads the field text, so the saved value is always whatever the field
                        // shows.
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l1_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
                        }
                        // The set point must be saved before the threshold checks, because they
                        // compare against getConstantSetPointValue() and not against the field.
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l1_value.getText().toString()), PRESSURE_PRECISE, true));
                        // max threshold value
                        if (max_pressure_threshold_l1_checkbox.isChecked()) {
                            // The max threshold must lie strictly above the set point. Otherwise
                            // it is reset to 120% of it, e.g. a set point of 5.0 gives 6.0.
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
                            }
                            // The saved value is re-read from the field so it matches the possibly
                            // reset text. An empty field throws here, after the set point has
                            // already been saved.
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                        // min threshold value
                        if (min_pressure_threshold_l1_checkbox.isChecked()) {
                            // The min threshold must lie strictly below the set point. Otherwise
                            // it is reset to 80% of it, e.g. a set point of 5.0 gives 4.0.
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        // set point
                        if (pressure_set_point_l2_value.getText().length() <= 0) {
                            pressure_set_point_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l2_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l2_value.getText().toString()), PRESSURE_PRECISE, true));
                        // max threshold value
                        if (max_pressure_threshold_l2_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                        // min threshold value
                        if (min_pressure_threshold_l2_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        // set point
                        if (pressure_set_point_l3_value.getText().length() <= 0) {
                            pressure_set_point_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), PRESSURE_PRECISE, true) > maxPressureInput) {
                            pressure_set_point_l3_value.setText(output.outputString(maxPressureInput, PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(pressure_set_point_l3_value.getText().toString()), PRESSURE_PRECISE, true));
                        // max threshold value
                        if (max_pressure_threshold_l3_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                        // min threshold value
                        if (min_pressure_threshold_l3_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, PRESSURE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), PRESSURE_PRECISE, true));
                        }
                    } else if (id == flow_set_point_value.getId()) {
                        // set point
                        if (flow_set_point_value.getText().length() <= 0) {
                            flow_set_point_value.setText("0.0");
                        }
                        // Same clamp as for pressure, with a fixed flow bound compared after
                        // conversion with FLOW_RATE_PRECISE.
                        if (output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), FLOW_RATE_PRECISE, true) > 6553.50) {
                            flow_set_point_value.setText(output.outputString(6553.50, FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantSetPointValue(output.convertValue(Double.parseDouble(flow_set_point_value.getText().toString()), FLOW_RATE_PRECISE, true));
                        // max threshold value
                        if (max_flow_threshold_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                                // The same 120% rule in flow units, e.g. a set point of 10.0 gives
                                // a max threshold of 12.0.
                                max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 1.20, FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true));
                        }
                        // min threshold value
                        if (min_flow_threshold_checkbox.isChecked()) {
                            if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                                // The same 80% rule in flow units, e.g. a set point of 10.0 gives
                                // a min threshold of 8.0.
                                min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantSetPointValue() * 0.80, FLOW_RATE_PRECISE, true, false));
                            }
                            deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), FLOW_RATE_PRECISE, true));
                        }
                    }
                } catch (Exception e) {
                    // something went wrong, replace the current value with the formatted saved set point
                    if (id == pressure_set_point_l1_value.getId()) {
                        // Only the set point field is rewritten from the stored value. A threshold
                        // field that caused the exception keeps its text. If the set point was
                        // saved before the failure, the field shows that new value.
                        pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l2_value.getId()) {
                        pressure_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_set_point_l3_value.getId()) {
                        pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), PRESSURE_PRECISE, true, false));
                    } else if (id == flow_set_point_value.getId()) {
                        flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), FLOW_RATE_PRECISE, true, false));
                    }
                    // The exception is logged and swallowed, so focus changes go on and the user
                    // only sees the restored set point.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    private static final String TAG;
}
