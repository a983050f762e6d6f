package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for pump feature settings. Every listener writes the user's change straight into
 * deviceSettings and keeps dependent views shown, hidden or cleared to match.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;

    private CheckBox water_amount_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private CheckBox inversion_flow_checkbox;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;
    private ImageView help_constant_flow_control;
    private ImageView help_daily_amount_control;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;

    /**
     * Upper clamp for a computed second level limit. The lower clamp is 0.
     */
    private double maxPressureInput = 655.35;

    private Output output;

    /**
     * Each button pair toggles the direction of one pressure switch. The l1 and l3 pairs both
     * drive control 1, and the l2 pair drives control 2. After a toggle, value2 is moved only if
     * it lies on the wrong side of value1.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int buttonId = v.getId();

            // A true flag means that after this click the labels read below/above and the flag
            // becomes false. From then on, value2 must lie above value1.
            if(deviceSettings.isPressureSwitchControl1Flag()) {
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // This compares the stored values, not the text fields. Equal values are not
                // adjusted, because the comparison is strict.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                    if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // New value2 = value1 + max(0.5, 20% of value1), clamped to [0,
                            // maxPressureInput]. For example, 10 gives 12, 1 gives 1.5, and 600
                            // gives 655.35.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the text just written, so it
                            // matches what the field shows after formatting.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }

                // The flag flips only when the click came from one of this control's buttons. It
                // flips after the adjustment above, because that step must see the flag's old
                // direction.
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId() || buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            } else {
                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Mirror case: the labels now read above/below, so value2 must lie below value1.
                if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {

                    if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // New value2 = value1 - max(0.5, 20% of value1), floored at 0. For
                            // example, 10 gives 8, 1 gives 0.5, and 0.3 gives 0.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    } else if(buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId() || buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // Same toggle rule for control 2, using only the l2 button pair.
            if(deviceSettings.isPressureSwitchControl2Flag()) {

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }

                if(deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {

                    if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            } else {
                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }

                if(deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {

                    if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch(NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0);
                        }
                    }
                }

                if(buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }
        }
    };

    /**
     * Unchecking the water meter hides every flow-dependent control, clears its checkboxes and
     * turns amount control off.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // setChecked calls made from code leave the view unpressed, so only a user's touch
            // gets past here.
            if(!buttonView.isPressed()) {
                return;
            }

            if(isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                // These setChecked calls come from code, so any listener guarded by isPressed
                // ignores them. The settings they stand for are therefore reset directly below.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);
                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // The value 0 turns amount control off, and 1 turns it on.
                deviceSettings.setAmountControlSetting(0);        //OFF
                // Constant value control is cleared only when it is constant flow fed by the
                // binary flow source. Any other mode, such as constant pressure, is left
                // untouched.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    /**
     * This listener has no isPressed guard, so it also runs when the box is checked or unchecked
     * from code.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on both gaining and losing focus, so the amount is stored each time the field is
     * entered or left.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // An empty field is written back as "0" so that parseDouble below does not fail on
            // empty text and the field shows the value that is stored.
            if(set_amount_value.getText().length() <= 0) {
                set_amount_value.setText("0");
            }

            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };

    /**
     * Constant flow and constant pressure exclude each other. Checking this box is refused while
     * constant pressure is active.
     */
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if(!buttonView.isPressed()) {
                return;
            }

            if(isChecked) {
                // Constant pressure is already selected. Show the hint and revert the box instead
                // of overwriting that mode.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout.setVisibility(View.VISIBLE);
                    // Checking selects constant flow with the binary flow source.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout.setVisibility(View.GONE);
                // The flow sub-options only apply under constant flow, so they are cleared with
                // it.
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);

                // The mode is reset only if this box set it, meaning constant flow with the binary
                // flow source. Other constant-value modes survive unchecking.
                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
}
