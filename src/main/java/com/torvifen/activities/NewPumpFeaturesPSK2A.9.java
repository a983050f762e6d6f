package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Screen for editing the water-level limit pairs. Values shown in the fields are in the display
 * unit and pass through Output for conversion before they are stored in DeviceSettings.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private EditText level_limit_l3_2_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l3_1_value;

    private TextView level_limit_l3_2_unit;
    private TextView level_limit_l2_2_unit;
    private TextView level_limit_l1_2_unit;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l3_1_unit;

    private Output output;
    private DeviceSettings deviceSettings;

    // Upper bound for a water level input, in the stored unit
    private double maxLevelInput = 6553.5;

    /*
     * Manage Focus Change Events
     */
    View.OnFocusChangeListener levelLimit2OnFocusChangeListener = new View.OnFocusChangeListener(){
        // Validates and stores a second level-limit value when its field loses focus. Other fields
        // sharing this listener fall through every branch and are left untouched.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){  // Event called when focus Leaved the EditText field
                // Fields are matched by view id, so each EditText using this listener needs a
                // distinct id.
                int view_Id = v.getId();
                try {
                    if (view_Id == level_limit_l1_2_value.getId()) {

                        // Refilling an empty field from the stored value keeps the parse below
                        // from throwing on blank input.
                        if (level_limit_l1_2_value.getText().length() <= 0) {
                            level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The lower bound is checked after conversion to the stored unit, so 0.1
                        // applies to the stored value whatever unit is shown. The text is parsed
                        // again at each step because an earlier step may have replaced it.
                        if (output.convertValue(Double.parseDouble((level_limit_l1_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) < 0.1 ){
                            level_limit_l1_2_value.setText(output.outputString(0.1,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // This runs after the floor step and reads the text it may have rewritten.
                        // An entry above the limit is replaced by the formatted maximum.
                        if (output.convertValue(Double.parseDouble((level_limit_l1_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
                            level_limit_l1_2_value.setText(output.outputString(maxLevelInput,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The value is saved only after both bounds have been applied, so the
                        // stored value is always within 0.1..maxLevelInput at this point. The
                        // ordering checks below may still change it.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(
                                Double.parseDouble((level_limit_l1_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true));

                        // Both unit labels of the pair are refreshed, not only the edited field's,
                        // so the pair keeps the same wording.
                        level_limit_l1_1_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l1_2_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));

                            // The pressure switch flag picks the required direction between the
                            // first and second values. Only the second value is ever adjusted
                            // here.
                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                // Check that: INITIAL value > FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    // Falling-threshold mode requires the first value to stay at
                                    // or above the second. When it doesn't, the second is pulled
                                    // to the first minus the larger of 0.5 and 20% of the first,
                                    // kept within 0..maxLevelInput. For example, 10 gives 8, 1
                                    // gives 0.5, and 0.3 gives -0.2, which is raised to 0.
                                    deviceSettings.setPressureInputControl1Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl1Value1() - Math.max(0.5,(deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    // Rewrites the field from the corrected stored value, so the
                                    // screen shows what was saved rather than what was typed.
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }

                            } else {
                                // Check that: INITIAL value < FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    // Rising mode requires the first value to stay at or below the
                                    // second. When it doesn't, the second is pushed to the first
                                    // plus the larger of 0.5 and 20% of the first, capped at
                                    // maxLevelInput. For example, 10 gives 12, and 6000 gives
                                    // 7200, which is cut to 6553.5.
                                    deviceSettings.setPressureInputControl1Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                    } else if (view_Id == level_limit_l2_2_value.getId()) {

                        if (level_limit_l2_2_value.getText().length() <= 0) {
                            level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble((level_limit_l2_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) < 0.1 ){
                            level_limit_l2_2_value.setText(output.outputString(0.1,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble((level_limit_l2_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
                            level_limit_l2_2_value.setText(output.outputString(maxLevelInput,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        deviceSettings.setPressureInputControl2Value2(output.convertValue(
                                Double.parseDouble((level_limit_l2_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true));

                        level_limit_l2_1_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl2Flag()) {
                                // Check that: INITIAL value > FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl2Value1() - Math.max(0.5,(deviceSettings.getPressureInputControl2Value1() * 0.2)),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                // Check that: INITIAL value < FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
                                    deviceSettings.setPressureInputControl2Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1() * 0.2),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                    } else if (view_Id == level_limit_l3_2_value.getId()) {

                        // An empty field falls back to the Control1 stored value, matching the
                        // setting this field saves into.
                        if (level_limit_l3_2_value.getText().length() <= 0) {
                            level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble((level_limit_l3_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) < 0.1 ){
                            level_limit_l3_2_value.setText(output.outputString(0.1,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        if (output.convertValue(Double.parseDouble((level_limit_l3_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true) > maxLevelInput){
                            level_limit_l3_2_value.setText(output.outputString(maxLevelInput,
                                    Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // This field saves into the Control1 second value, the same setting the L1
                        // field writes, so the two edits overwrite each other.
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(
                                Double.parseDouble((level_limit_l3_2_value.getText().toString())),
                                Output.ValueType.WATER_LEVEL, true));

                        level_limit_l3_1_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0,
                                Output.ValueType.WATER_LEVEL, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                // Check that: INITIAL value > FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            } else {
                                // Check that: INITIAL value < FINAL value. If not, fix the FINAL
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(
                                            output.convertValue(
                                                    Math.min(Math.max(
                                                            deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2),
                                                            0), maxLevelInput), Output.ValueType.WATER_LEVEL, true));
                                    level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                            Output.ValueType.WATER_LEVEL, true, false));
                                }
                            }
                    }

                } catch (Exception e) {
                    // Restore the stored value when the entered text can't be used
                    if (view_Id == level_limit_l1_2_value.getId()) {
                        // Any failure, such as text that doesn't parse as a number, puts back the
                        // last stored value instead of keeping the bad text.
                        level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (view_Id == level_limit_l2_2_value.getId()) {
                        level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    } else if (view_Id == level_limit_l3_2_value.getId()) {
                        level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(),
                                Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The error is only logged. The stored setting keeps whatever value it had
                    // before the failing step.
                    Log.e(TAG, "Exception: "+e.getMessage(),e);
                }
            }
        }
    };

}
