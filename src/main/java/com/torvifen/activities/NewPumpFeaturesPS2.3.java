package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

public class NewPumpFeaturesPS2 extends AppCompatActivity {


    private static final String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private TextView pressure_limit_l2_1_unit;
    private TextView pressure_limit_l2_2_unit;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;

    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private EditText pressure_limit_l2_1_value;
    private EditText pressure_limit_l2_2_value;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;

    private double maxPressureInput = 655.35;

    /**
     * Runs when a second-limit field loses focus. It validates the typed text, writes it into
     * deviceSettings, then keeps it ordered against the first limit. Any parse failure falls
     * through to the catch, which puts the stored value back in the field.
     */
    View.OnFocusChangeListener pressureLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus){
            // Gaining focus does nothing, so editing is never interrupted. Checks run only once
            // the user leaves the field.
            if(!hasFocus) {
                int eid = v.getId();
                try {
                    if (eid == pressure_limit_l1_2_value.getId()) {
                        // An empty field shows the stored value again instead of reaching
                        // parseDouble. Without this, clearing the field would go to the catch
                        // block.
                        if (pressure_limit_l1_2_value.getText().length() <= 0) {
                            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The bounds are compared after convertValue(..., true), so 0.1 and
                        // maxPressureInput apply to the converted value, not to the digits typed
                        // in the field.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l1_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The text is parsed again here because the minimum check above may have
                        // rewritten it.
                        if (output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l1_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // Only the clamped text is stored. The ordering check against value 1
                        // below may overwrite it again.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l1_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        // Both unit labels of the row are refreshed from a dummy 0.0. Only the
                        // unit part of the output string is wanted here.
                        pressure_limit_l1_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l1_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        // The flag chooses the direction of the rule: set means value 2 stays at
                        // or below value 1, clear means at or above.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                // With the switch flag set, value 2 may not exceed value 1. It is
                                // pulled down to value 1 minus the larger of 0.5 and 20 % of value
                                // 1, floored at 0 and capped at maxPressureInput. Example: value 1
                                // = 10 gives 10 - 2 = 8; value 1 = 1 gives 1 - 0.5 = 0.5; value 1
                                // = 0.3 gives 0.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                // The field is rewritten so it shows the adjusted value, not what
                                // was typed.
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                // With the flag clear, value 2 may not fall below value 1. It is
                                // raised to value 1 plus the larger of 0.5 and 20 % of value 1,
                                // capped at maxPressureInput. Example: value 1 = 10 gives 12;
                                // value 1 = 600 gives 720, capped to 655.35.
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (eid == pressure_limit_l2_2_value.getId()) {
                        // The second row follows the same steps as the first, against the control
                        // 2 values.
                        if (pressure_limit_l2_2_value.getText().length() <= 0) {
                            pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l2_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l2_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(pressure_limit_l2_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l2_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l2_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl2Flag()) {
                            if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                deviceSettings.setPressureInputControl2Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    } else if (eid == pressure_limit_l3_2_value.getId()) {
                        // This field reads and writes the control 1 values, the same ones as the
                        // first row.
                        if (pressure_limit_l3_2_value.getText().length() <= 0) {
                            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
                            pressure_limit_l3_2_value.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > (maxPressureInput)) {
                            pressure_limit_l3_2_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit_l3_2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));
                        pressure_limit_l3_1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        pressure_limit_l3_2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.20), 0.0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Restore the stored value when the entered text cannot be parsed
                    if (eid == pressure_limit_l1_2_value.getId()) {
                        pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }else if(eid == pressure_limit_l2_2_value.getId()){
                        pressure_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }else if(eid == pressure_limit_l3_2_value.getId()){
                        pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    }
                    // The field has already been reset above, so logging is the only other effect
                    // and nothing is rethrown.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
