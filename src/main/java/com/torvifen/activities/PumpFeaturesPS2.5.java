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
 * Screen for pump feature switches: water amount control, constant flow and constant stop flow,
 * plus three rows of paired level limits. Every change is written straight into deviceSettings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    private Output output;
    private DeviceSettings deviceSettings;
    // Global layout elements
    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;

    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private CheckBox constant_stop_flow_checkbox;

    private EditText set_amount_value;

    private LinearLayout amount_layout;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;

    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;
    /**
     * Upper bound for every derived second limit, 65535.0 / 10.0 = 6553.5. Results above it are
     * clamped down to it.
     */
    private double maxLevelInput = 65535.0 / 10.0;

    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final int id = view.getId();
            // Each click on either button of a row flips the flag, swaps that row's below/above
            // labels, and only rewrites the second value when the current pair contradicts the new
            // direction.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // With the first value above the second, the pair is inverted for this direction,
                // so the second value is rebuilt from the first.
                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l1_1_value.getText().toString());
                            // The second limit is pushed above the first by 20% of the first, or
                            // by at least 0.5. For example, 2.0 gives 2.0 + 0.5 = 2.5, and 10.0
                            // gives 10.0 + 2.0 = 12.0.
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);

                            // Keeps the derived value within 0 and maxLevelInput, so a huge first
                            // value stores 6553.5.
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the text just written, so the
                            // setting matches the formatted figure shown rather than the unrounded
                            // result.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l2_1_value.getText().toString());
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l3_1_value.getText().toString());
                            final double level = buttonValue
                                    + Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }
                // The flag flips on every click, including clicks whose id matches none of the
                // three rows.
                deviceSettings.setPressureSwitchControl1Flag(false);
            } else {
                if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Mirror of the check above. A first value below the second contradicts this
                // direction, so the second is rebuilt below the first.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (id == level_limit_l1_1_button.getId() || id == level_limit_l1_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l1_1_value.getText().toString());
                            // Same gap in the other direction. For example, 10.0 gives 8.0, 1.0
                            // gives 0.5, and 0.3 gives -0.2, which the clamp below turns into 0.
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l2_1_button.getId() || id == level_limit_l2_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l2_1_value.getText().toString());
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (id == level_limit_l3_1_button.getId() || id == level_limit_l3_2_button.getId()) {
                        try {
                            final double buttonValue = Double.parseDouble(level_limit_l3_1_value.getText().toString());
                            final double level = buttonValue
                                    - Math.max(0.5, buttonValue * 0.2);
                            double valueToSet = Math.min(Math.max(level, 0), maxLevelInput);

                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(valueToSet, Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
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

    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a user tap passes. setChecked calls made from code do not leave the box
            // pressed, so they are ignored here.
            if (!buttonView.isPressed())
                return;

            if (isChecked) {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);

                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);

                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            } else {
                help_daily_amount_control.setVisibility(View.GONE);
                // Turning the parent box off unchecks and hides every dependent control, so
                // nothing stays enabled while invisible.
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

                // Only a constant flow or constant stop flow mode fed by the binary flow source is
                // cleared. Pressure modes and other sources are left as they are.
                if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())) {
                    if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * There is no pressed check here, so unchecking from code also resets the amount setting and
     * hides its layout.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                set_amount_value.requestFocus();
            } else {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Runs on both gaining and losing focus. An empty field is written as "0" first, so
            // the stored amount becomes 0 instead of parsing an empty string.
            if (set_amount_value.getText().length() <= 0)
                set_amount_value.setText("0");
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };

    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!buttonView.isPressed())
                return;

            if (isChecked) {
                // Constant flow may only be enabled while no other constant mode is active.
                // Otherwise the user gets a hint, and the box is turned back off.
                if (deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                        && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                        && deviceSettings.getConstantValueSetting() != Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout_l1.setVisibility(View.VISIBLE);

                    // Enabling constant flow always pairs the setting with the binary flow source.
                    // The uncheck branches below rely on that pairing.
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                } else {
                    BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout_l1.setVisibility(View.GONE);
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout_l1.setVisibility(View.GONE);

                // The setting is cleared only if it is still the one this box enabled, so
                // unchecking never removes a mode chosen elsewhere.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                        && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };
}
