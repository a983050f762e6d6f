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
 * Settings screen for pump features. All listeners below write straight into deviceSettings, so
 * the stored values change while the user edits, not on a separate save step.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private CheckBox constant_stop_flow_checkbox;
    private EditText set_amount_value;
    private LinearLayout amount_layout;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private Output output;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_2_value;
    private Button level_limit_l3_2_button;
    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;
    /**
     * Upper bound for a derived second level limit. Results outside 0..maxLevelInput are clamped
     * to it.
     */
    private double maxLevelInput=6553.5;
    /**
     * Each click flips the pressure switch flag and relabels one row's pair of buttons. Only the
     * row whose button was clicked is relabelled, but all three rows write to the same
     * PressureInputControl1Value2.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // toggle the button texts between below and above and adjust the second limit value
            int buttonId = view.getId();
            // The flag is read here, before it is flipped at the end of either branch. The branch
            // therefore follows the state from before this click.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                // when button from level 1 are clicked
                if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // when button from level 2 are clicked
                else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // when button from level 3 are clicked
                else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    // level limit OFF/below
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    // level limit ON/above
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }
                // Value2 is only recalculated when the stored limits contradict the new direction.
                // Here that means value1 is above value2 after switching to below/above. Otherwise
                // the user's value2 is kept.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the text just written, so the
                            // device gets the same rounded number the field shows.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            // get value and add min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // Flipping the flag after the recalculation keeps the comparison above tied to the
                // old direction. The next click takes the other branch.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                // when button from level 1 are clicked
                if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // when button from level 2 are clicked
                else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // when button from level 3 are clicked
                else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                    // level limit ON/above
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    // level limit OFF/below
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }
                // This mirrors the branch above. Here value2 must end up at or below value1, so it
                // is only recalculated when value1 is still smaller.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (buttonId == level_limit_l1_1_button.getId() || buttonId == level_limit_l1_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l2_1_button.getId() || buttonId == level_limit_l2_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (buttonId == level_limit_l3_1_button.getId() || buttonId == level_limit_l3_2_button.getId()) {
                        try {
                            // get value and subtract min 0.5 or 20%
                            final double defaultValue1 = Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2), 0), maxLevelInput);
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(defaultValue1, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                deviceSettings.setPressureSwitchControl1Flag(true);
            }
        }
    };
    /**
     * The water meter checkbox shows or hides the flow-based options that depend on it.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Changes not made by a touch, such as setChecked from code, are ignored. Restoring
            // the checkbox state therefore does not reset the settings below.
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);

            } else {
                help_daily_amount_control.setVisibility(View.GONE);

                // Child checkboxes are unchecked before they are hidden, so no hidden option stays
                // checked.
                water_amount_checkbox.setChecked(false);
                water_amount_checkbox.setVisibility(View.GONE);
                amount_layout.setVisibility(View.GONE);

                constant_flow_checkbox.setChecked(false);
                constant_flow_checkbox.setVisibility(View.GONE);
                help_constant_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l1.setVisibility(View.GONE);

                constant_stop_flow_checkbox.setChecked(false);
                constant_stop_flow_checkbox.setVisibility(View.GONE);
                help_constant_stop_flow_control.setVisibility(View.GONE);
                constant_flow_layout_l2.setVisibility(View.GONE);
                deviceSettings.setAmountControlSetting(0);
                // Only a constant flow or constant stop flow mode sourced from BINARY_FLOW is
                // cleared. A constant mode from any other source is left as it is.
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    // Setting and source are always reset together, so the device never keeps a
                    // source without a mode.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
    /**
     * Unlike the other checkbox listeners, this one has no isPressed check. It also reacts to
     * setChecked calls made from code.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // 1 turns amount control on and 0 turns it off. The same 0 is written when the
                // water meter is unchecked.
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Moving focus into the amount field means the focus listener stores its value
                // once the user leaves it.
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Runs on both gaining and losing focus, so the current text is stored each time.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // An empty field is replaced with "0" first, because parseDouble throws on an empty
            // string.
            if (set_amount_value.getText().length() <= 0) {
                set_amount_value.setText("0");
            }
            // The entered volume is converted with VOLUME_PRECISE before storing.
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };
    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Same guard as the water meter listener: only touches by the user change the
            // settings.
            if (!buttonView.isPressed()) return;
            if (isChecked) {
                // can only choose one
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);
                    // Mode and source are written as a pair. Both reset paths check the pair
                    // before clearing it.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);
                // The setting is only cleared if it is still constant flow from BINARY_FLOW. This
                // keeps a mode chosen elsewhere from being reset by unchecking this box.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

}
