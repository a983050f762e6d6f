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
 * Screen with three rows of pressure limits. Each row has two value fields, their unit labels and
 * two direction buttons. All rows read and write the same pair of limits and the same direction
 * flag in deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG = PumpFeaturesPS2.class.getSimpleName();

    //device settings
    private DeviceSettings deviceSettings;

    //Output
    private Output output;

    //pressure input definition
    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;

    private EditText pressure_limit_l2_1_value;
    private EditText pressure_limit_l2_2_value;
    private TextView pressure_limit_l2_1_unit;
    private TextView pressure_limit_l2_2_unit;
    private Button pressure_limit_l2_1_button;
    private Button pressure_limit_l2_2_button;

    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;
    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;

    /**
     * This is the upper clamp for a derived second limit.
     */
    private double maxPressureInput = 655.35;

    /**
     * Focus handler for the first value field of each row. It picks the row by view id and passes
     * that row's fields on.
     */
    View.OnFocusChangeListener pressureLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Work happens only when the field loses focus. Gaining focus does nothing.
            if (!hasFocus) {

                int id = v.getId();

                try {
                    if (id == pressure_limit_l1_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l1_1_value,
                                pressure_limit_l1_2_value, pressure_limit_l1_1_unit,
                                pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l2_1_value,
                                pressure_limit_l2_2_value, pressure_limit_l2_1_unit,
                                pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_1_value.getId()) {

                        pressureLimit1ClickSubListener(pressure_limit_l3_1_value,
                                pressure_limit_l3_2_value, pressure_limit_l3_1_unit,
                                pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // On any failure the first field is restored from the stored first limit.
                    // Every row restores from the same setting, because the rows share it.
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
     * Focus handler for the second value field of each row.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                int id = v.getId();

                try {
                    // Unlike the first-limit handler, this one receives no partner value field,
                    // only the row's two unit labels.
                    if (id == pressure_limit_l1_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l1_2_value,
                                pressure_limit_l1_1_unit, pressure_limit_l1_2_unit);
                    } else if (id == pressure_limit_l2_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l2_2_value,
                                pressure_limit_l2_1_unit, pressure_limit_l2_2_unit);
                    } else if (id == pressure_limit_l3_2_value.getId()) {

                        pressureLimit2ClickSubListener(pressure_limit_l3_2_value,
                                pressure_limit_l3_1_unit, pressure_limit_l3_2_unit);
                    }
                } catch (Exception e) {
                    // The second field is restored the same way, from the stored second limit.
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
     * A click on either direction button of a row flips the direction of both limits. If the pair
     * is on the wrong side for the new direction, it moves the second limit across the first.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();

            // The flag is read before it is toggled at the end, so the labels set in each branch
            // describe the state after this click. When the flag ends up false, the first limit
            // reads "below" and the second "above". When it ends up true, the first reads "above"
            // and the second "below".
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
                // Only an inverted pair is corrected here. Equal stored limits, or a pair already
                // in order, are left untouched. The comparison uses the stored settings, while the
                // new second limit is derived from the first field's current text.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // The second limit is placed above the first by 20% of the first, but
                            // by at least 0.5. It is then clamped to 0..maxPressureInput before
                            // unit conversion. Example: a first field of 10 gives 12, a first
                            // field of 1 gives 1.5, and 600 gives 720, which is clamped to 655.35.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            // The stored value is parsed back from the text just shown, so the
                            // setting matches the displayed rounding rather than the unrounded
                            // sum.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            // Unparseable text resets the second limit to zero in both the view
                            // and the settings. Only NumberFormatException is caught, so other
                            // failures propagate out of the click.
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                // The flag is toggled on every click that reaches this listener, whichever row was
                // pressed, because all three rows share one flag and one pair of limits.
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
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                    if (id == pressure_limit_l1_1_button.getId() || id == pressure_limit_l1_2_button.getId()) {
                        try {
                            // This mirrors the upper case. The second limit goes below the first
                            // by 20% of it, by at least 0.5, and never under 0. Example: 10 gives
                            // 8, 1 gives 0.5, and 0.3 gives 0.
                            pressure_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) - Math.max(0.5,
                                    Double.parseDouble(pressure_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l2_1_button.getId() || id == pressure_limit_l2_2_button.getId()) {
                        try {
                            pressure_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    } else if (id == pressure_limit_l3_1_button.getId() || id == pressure_limit_l3_2_button.getId()) {
                        try {
                            pressure_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        } catch (NumberFormatException nfe) {
                            pressure_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0d);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };

}
