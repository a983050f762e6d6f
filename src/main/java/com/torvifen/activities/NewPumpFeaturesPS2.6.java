package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * This screen edits pump feature settings. Each accepted entry is written straight into
 * deviceSettings, and shown values are formatted and parsed through output.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {
    private static final String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private EditText min_pressure_threshold_l1_value;
    private EditText min_pressure_threshold_l2_value;
    private EditText min_pressure_threshold_l3_value;
    private EditText min_flow_threshold_value;
    private EditText max_pressure_threshold_l1_value;
    private EditText max_pressure_threshold_l2_value;
    private EditText max_pressure_threshold_l3_value;
    private EditText max_flow_threshold_value;

    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    private EditText flow_Kp_value;

    // Keeps min stop values below and max stop values above the set point when a field loses focus
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Values are checked and stored only when the field loses focus, so partial text while
            // typing is never validated or written.
            if (!hasFocus) {
                int viewId = v.getId();
                try {
                    if (viewId == min_pressure_threshold_l1_value.getId()) {
                        // Empty text cannot be parsed, so it becomes 0.0 first. With a positive
                        // set point, 0.0 passes the min check unchanged.
                        if (min_pressure_threshold_l1_value.getText().length() <= 0) {
                            min_pressure_threshold_l1_value.setText("0.0");
                        }
                        // The entry is converted with convertValue before it is compared, because
                        // the set point is held in that converted scale. A min equal to the set
                        // point also counts as too high. Example: with set point 10.0, an entry of
                        // 12 or 10 is replaced by outputString(8.0), which is 80 % of the set
                        // point shown back in display units.
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The field is parsed again after any reset, so the stored value matches
                        // what is shown. All three pressure min fields and the flow min field
                        // write the same constant min stop value, so the last field to lose focus
                        // decides it.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                        if (min_pressure_threshold_l2_value.getText().length() <= 0) {
                            min_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                        if (min_pressure_threshold_l3_value.getText().length() <= 0) {
                            min_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == min_flow_threshold_value.getId()) {
                        if (min_flow_threshold_value.getText().length() <= 0) {
                            min_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) >= deviceSettings.getConstantSetPointValue()) {
                            min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 0.8), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                    // This is a separate chain from the min fields above. A view that matched a
                    // min field falls through here without a match as long as the field ids are
                    // distinct.
                    if (viewId == max_pressure_threshold_l1_value.getId()) {
                        if (max_pressure_threshold_l1_value.getText().length() <= 0) {
                            max_pressure_threshold_l1_value.setText("0.0");
                        }
                        // This mirrors the min rule: a max at or below the set point is replaced
                        // with 120 % of it. With set point 10.0, an entry of 9 or 10 becomes
                        // outputString(12.0). An empty max field is first set to 0.0, so whenever
                        // the set point is 0 or above it is replaced the same way.
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                        if (max_pressure_threshold_l2_value.getText().length() <= 0) {
                            max_pressure_threshold_l2_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                        if (max_pressure_threshold_l3_value.getText().length() <= 0) {
                            max_pressure_threshold_l3_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                    } else if (viewId == max_flow_threshold_value.getId()) {
                        if (max_flow_threshold_value.getText().length() <= 0) {
                            max_flow_threshold_value.setText("0.0");
                        }
                        if (output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true) <= deviceSettings.getConstantSetPointValue()) {
                            max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue() * 1.2), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                        }
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()), Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // This is reached when the text is not a number Double.parseDouble accepts,
                    // such as "-" or ".". The field is rewritten from the stored settings instead
                    // of keeping the text, and the exception is logged.
                    if (viewId == min_pressure_threshold_l1_value.getId()) {
                        min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_pressure_threshold_l2_value.getId()) {
                        min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_pressure_threshold_l3_value.getId()) {
                        min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == min_flow_threshold_value.getId()) {
                        min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l1_value.getId()) {
                        max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l2_value.getId()) {
                        max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_pressure_threshold_l3_value.getId()) {
                        max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (viewId == max_flow_threshold_value.getId()) {
                        max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Unlike the stop value listener, this one does not check hasFocus. It runs on both
            // focus gain and loss and writes the value each time. An empty field defaults to 1.0,
            // and all four fields write the one shared PidKp value.
            int viewId = v.getId();
            if (viewId == pressure_Kp_value_l1.getId()) {
                if (pressure_Kp_value_l1.getText().length() <= 0) {
                    pressure_Kp_value_l1.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            } else if (viewId == pressure_Kp_value_l2.getId()) {
                if (pressure_Kp_value_l2.getText().length() <= 0) {
                    pressure_Kp_value_l2.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            } else if (viewId == pressure_Kp_value_l3.getId()) {
                if (pressure_Kp_value_l3.getText().length() <= 0) {
                    pressure_Kp_value_l3.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            } else if (viewId == flow_Kp_value.getId()) {
                if (flow_Kp_value.getText().length() <= 0) {
                    flow_Kp_value.setText("1.0");
                }
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
            }
        }
    };

    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The level input source choices are shown only while level control is on.
            if (isChecked) {
                level_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                level_input_source_layout.setVisibility(View.GONE);
                if (deviceSettings.isPressureWLMFlag()) {
                    // The stored source is used as an ordinal of Global.source, so it must lie
                    // within values() or the lookup throws. Only sources that read input 1, input
                    // 2 or a combination of them are cleared, so any other source of pressure
                    // control 1 is kept.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
                // Control 2 only loses its input flag, and its source is left as it is.
                if (deviceSettings.isPressureWLMFlag2()) { deviceSettings.setPressureInputControl2Flag(false); }
                // All three level source boxes are unchecked and their controls reset, so no level
                // input stays selected once the layout is hidden.
                level_input_source_1.setChecked(false);
                level_input_source_2.setChecked(false);
                level_input_source_combine.setChecked(false);
                resetLevelControl(R.id.level_input_source_1);
                resetLevelControl(R.id.level_input_source_2);
                resetLevelControl(R.id.level_input_source_combine);
            }
        }
    };

}
