package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for editing the two pressure limits of each of three rows (l1, l2, l3). Every row reads
 * and writes the same PressureInputControl1 values and the same switch flag in deviceSettings, so
 * the rows are not independent.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_1_button;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;
    private Button pressure_limit_l1_2_button;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_1_button;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_2_value;
    private Button pressure_limit_l2_2_button;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_1_value;
    private Button pressure_limit_l3_1_button;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_2_value;
    private Button pressure_limit_l3_2_button;
    /**
     * Upper clamp applied to a derived second limit before it is converted and shown. It is not
     * applied to values typed directly into a field.
     */
    private double maxPressureInput = 655.35;

    private DeviceSettings deviceSettings;
    private Output output;

    /**
     * Runs when a first-limit field loses focus. The matching row's second-limit field and both
     * unit labels are passed along so the two limits can be handled together.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus does nothing; the entry is only checked once the user leaves the
            // field.
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_limit_l1_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value, pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_1_value.getId()) {
                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value, pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // On any failure, including unparsable text, the field that lost focus is
                    // reset to the stored first limit. Every row reads PressureInputControl1Value1
                    // here.
                    if (id == pressure_limit_l1_1_value.getId()) {
                        pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l2_1_value.getId()) {
                        pressure_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l3_1_value.getId()) {
                        pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Same as the first-limit listener, but for the second-limit fields. On failure they are reset
     * from PressureInputControl1Value2.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                int id = v.getId();
                try {
                    if (id == pressure_limit_l1_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value, pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_2_value.getId()) {
                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value, pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    if (id == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l2_2_value.getId()) {
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    } else if (id == pressure_limit_l3_2_value.getId()) {
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Either button of a row flips which limit is "above" and which is "below". It relabels that
     * row and, if needed, moves the second limit so it sits on the correct side of the first.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            // The flag holds the current orientation. Labels are set from it first, the limits are
            // adjusted, and the flag is flipped last, so each click toggles it exactly once.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // This branch makes limit 2 the "above" limit, so it only changes limit 2 when the
                // stored limit 1 is greater. If limit 2 is already higher, it is kept.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            // New limit 2 is limit 1 from the field text plus the larger of 0.5
                            // and 20 % of it, clamped to 0..maxPressureInput. For example, 10
                            // gives 12, 1 gives 1.5, and 600 gives 720, which is clamped to
                            // 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The value is parsed back from the text just written, so the stored
                            // value matches the rounding outputString applied.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        // Adjust pressure above
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Flipped even when no row id matched, so the orientation changes on every click
                // of any button this listener is attached to.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                    pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                    pressure_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                    pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This branch makes limit 2 the "below" limit, so it only changes limit 2 when the
                // stored limit 1 is smaller.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            // New limit 2 is limit 1 minus the larger of 0.5 and 20 % of it, with
                            // a floor of 0. For example, 10 gives 8, 1 gives 0.5, and 0.3 gives 0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        // Adjust pressure below
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2)), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Returns to the orientation where limit 2 is "above", so the next click runs the
                // first branch again.
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };
}
