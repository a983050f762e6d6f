package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * This screen edits the level limit pairs. Each pair is a first limit, typed in by the user, and a
 * second limit that is adjusted to stay on one side of it according to the control's switch flag.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;
    private Output output;

    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private TextView level_limit_l2_1_unit;
    private TextView level_limit_l2_2_unit;
    private TextView level_limit_l3_1_unit;
    private TextView level_limit_l3_2_unit;

    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;

    /**
     * This is the upper bound for the converted first limit and for every derived second limit.
     */
    private double maxLevelInput = 6553.5;

    private DeviceSettings deviceSettings;

    // Validates and clamps the first level limit inputs and keeps the second limit consistent with them
    View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Checks run only when focus is lost, so partly typed text is never clamped or parsed
            // while the user is typing.
            if (!hasFocus) {//Lost focus
                int editTextId = view.getId();

                try {
                    if (editTextId == level_limit_l1_1_value.getId()) {
                        // An emptied field is refilled from the stored setting, so
                        // Double.parseDouble below gets text and not an empty string.
                        if (level_limit_l1_1_value.getText().length() <= 0) {
                            level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // Each check parses the current text again because the step before may
                        // have replaced it. Running the lower clamp first means an entry that is
                        // too small ends at 0.1 and not at the maximum. The comparison uses the
                        // converted value, but the replacement text is produced by outputString.
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l1_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The setting is stored only after both clamps, so an input that cannot be
                        // parsed never reaches deviceSettings.
                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        //update not editable fields
                        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        // The unit labels of both fields are refreshed here because the stored
                        // value has just changed.
                        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        //verify limits
                        //Flag set: second value is kept below the first one, otherwise above it
                        if (deviceSettings.isPressureSwitchControl1Flag()){
                            // The second limit is replaced only when it is strictly above the
                            // first, so equal limits are kept. The gap is the larger of 0.5 and
                            // 20% of the first limit, floored at 0. For example, 10 gives 10 - 2 =
                            // 8, 1 gives 1 - 0.5 = 0.5, and 0.1 gives -0.4, which becomes 0. The
                            // result then passes through convertValue.
                            if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));
                                // The second field is refreshed from the stored value so that the
                                // screen shows the adjusted limit.
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            // Without the flag, the second limit is moved above the first, but
                            // only when it is strictly below it. For example, 10 gives 10 + 2 =
                            // 12, 2 gives 2 + 0.5 = 2.5, and 6000 gives 7200, which is capped at
                            // maxLevelInput (6553.5).
                            if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));
                                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    } else if (editTextId == level_limit_l2_1_value.getId()) {
                        if (level_limit_l2_1_value.getText().length() <= 0) {
                            level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l2_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l2_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // The second control is stored only after clamping, in the same way as the
                        // first control.
                        deviceSettings.setPressureInputControl2Value1(output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        //update not editable fields
                        level_limit_l2_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l2_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        //verify limits
                        if (deviceSettings.isPressureSwitchControl2Flag()){
                            // This is the same rule as for the first control, with the control 2
                            // flag and values: below the first limit when the flag is set, above
                            // it otherwise.
                            if (deviceSettings.getPressureInputControl2Value1()<deviceSettings.getPressureInputControl2Value2()){
                                deviceSettings.setPressureInputControl2Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl2Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl2Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            if (deviceSettings.getPressureInputControl2Value1()>deviceSettings.getPressureInputControl2Value2()){
                                deviceSettings.setPressureInputControl2Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl2Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl2Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));
                                level_limit_l2_2_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    } else if (editTextId == level_limit_l3_1_value.getId()) {
                        if (level_limit_l3_1_value.getText().length() <= 0) {
                            level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // The same clamp order as above applies: the lower bound of 0.1 first,
                        // then maxLevelInput.
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
                            level_limit_l3_1_value.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
                            level_limit_l3_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        //update not editable fields
                        level_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        level_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL, false, true));
                        //verify limits
                        if (deviceSettings.isPressureSwitchControl1Flag()){
                            if (deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl1Value1()-Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));
                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }else{
                            if (deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()){
                                deviceSettings.setPressureInputControl1Value2(
                                        output.convertValue(
                                                Math.min(
                                                        Math.max(
                                                                deviceSettings.getPressureInputControl1Value1()+Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)),
                                                                0),
                                                        maxLevelInput
                                                ),
                                                Output.ValueType.WATER_LEVEL, true));

                                level_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                            }
                        }

                    }
                } catch (Exception e) {
                    // Restore the last stored value of the edited field
                    if (editTextId == level_limit_l1_1_value.getId()) {
                        // Text that Double.parseDouble rejects, such as "-" or ".", throws before
                        // the store step, so the field goes back to the last stored value. If an
                        // exception is thrown after the store step, the field shows the newly
                        // stored value.
                        level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextId == level_limit_l2_1_value.getId()) {
                        level_limit_l2_1_value.setText(output.outputString(deviceSettings.getPressureInputControl2Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    } else if (editTextId == level_limit_l3_1_value.getId()) {
                        level_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // The exception is swallowed after logging, so a bad entry never closes the
                    // screen.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };
}
