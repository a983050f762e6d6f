package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Activity for choosing/showing new device features
 * In this case PSK 2*A
 */

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;

    private Output output;

    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;

    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;

    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;

    private CheckBox constant_flow_checkbox;
    private CheckBox water_amount_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;

    private LinearLayout constant_flow_layout;
    private CheckBox inversion_flow_checkbox;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;

    private ImageView help_constant_flow_control;
    private ImageView help_daily_amount_control;

    /**
     * Upper clamp for a derived second threshold. The lower clamp is 0.
     */
    private double maxPressureInput = 655.35; //converted pressure input values

    /**
     * Shared handler for all six level-limit buttons. A click on either button of a pair flips
     * that control's pressure-switch flag. It relabels the pair and may move the second threshold
     * so it stays on the correct side of the first.
     */
    private View.OnClickListener levelLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewID = v.getId();

            // The labels and the direction of the offset are chosen from the flag as read before
            // this click flips it.
            if (deviceSettings.isPressureSwitchControl1Flag()) {
                if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId())
                {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
                }
                else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
                {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));
                }

                // The second threshold is rewritten only if the stored pair is ordered opposite to
                // the new direction; otherwise both values are kept.
                if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2())
                {
                    if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId())
                    {
                        try {
                            // Second value = first + max(0.5, 20% of first), clamped to
                            // 0..maxPressureInput, then converted and formatted. Example: 10 gives
                            // 10 + 2 = 12, and 1 gives 1 + 0.5 = 1.5.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // The stored value is parsed back from the text just written, so it
                            // matches what the field shows after formatting.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        }
                        catch (NumberFormatException e)
                        {
                            // Non-numeric text in the first field resets the second threshold to
                            // zero in both the field and the settings.
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                    else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
                    {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            // Rows L1 and L3 both write pressure control 1 and share its flag, so
                            // they cannot hold independent limits.
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        }
                        catch (NumberFormatException e)
                        {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }

                //if input changed
                if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId() ||
                        viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
                {
                    // Flipped only for L1/L3 clicks, so a click on an L2 button leaves control 1
                    // unchanged.
                    deviceSettings.setPressureSwitchControl1Flag(false);
                }
            }
            else {
                if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId()) {
                    level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
                } else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId()) {
                    level_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));
                }

                // Mirror of the branch above: the second value is moved below the first when the
                // stored pair is ascending.
                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                    if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId()) {
                        try {
                            // Second value = first - max(0.5, 20% of first), floored at 0.
                            // Example: 10 gives 8, 1 gives 0.5, and 0.2 gives 0.
                            level_limit_l1_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l1_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    } else if (viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId()) {
                        try {
                            level_limit_l3_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l3_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l3_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l3_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l3_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl1Value2(0.0);
                        }
                    }
                }

                //if input changed
                if (viewID == level_limit_l1_1_button.getId() || viewID == level_limit_l1_2_button.getId() ||
                        viewID == level_limit_l3_1_button.getId() || viewID == level_limit_l3_2_button.getId())
                {
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }

            // Control 2 has only the L2 row and follows the same rules as control 1.
            if (deviceSettings.isPressureSwitchControl2Flag()) {
                if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
                {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_below));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_above));
                }

                if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2())
                {
                    if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
                    {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) + (Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        }
                        catch (NumberFormatException e)
                        {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }

                if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
                {
                    deviceSettings.setPressureSwitchControl2Flag(false);
                }
            }
            else {
                if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId()) {
                    level_limit_l2_1_button.setText(getString(R.string.feature_pressure_above));
                    level_limit_l2_2_button.setText(getString(R.string.feature_pressure_below));
                }

                if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
                    if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId()) {
                        try {
                            level_limit_l2_2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l2_1_value.getText().toString()) - (Math.max(0.5, Double.parseDouble(level_limit_l2_1_value.getText().toString()) * 0.2)), 0),
                                    maxPressureInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl2Value2(output.convertValue(Double.parseDouble(level_limit_l2_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                        } catch (NumberFormatException e) {
                            level_limit_l2_2_value.setText("0.0");
                            deviceSettings.setPressureInputControl2Value2(0.0);
                        }
                    }
                }

                if (viewID == level_limit_l2_1_button.getId() || viewID == level_limit_l2_2_button.getId())
                {
                    deviceSettings.setPressureSwitchControl2Flag(true);
                }
            }

        }
    };

    /**
     * Shows or hides the options that depend on the water meter. Unchecking also clears them and
     * their stored settings.
     */
    CompoundButton.OnCheckedChangeListener waterMeterCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only user taps pass this check. Programmatic setChecked calls are ignored here, so
            // restoring the checkbox state does not wipe the dependent settings.
            if (!buttonView.isPressed())
            {
                return;
            }

            if (isChecked)
            {
                help_daily_amount_control.setVisibility(View.VISIBLE);
                water_amount_checkbox.setVisibility(View.VISIBLE);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
            }
            else
            {
                help_daily_amount_control.setVisibility(View.GONE);
                // These setChecked(false) calls fire the children's own listeners, so water amount
                // control is switched off there as well.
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

                // Set directly too, so the stored setting is cleared even if the amount checkbox
                // was already unchecked and its listener does not fire.
                deviceSettings.setAmountControlSetting(0);

                // A constant-value setting is cleared only when it is EVO 1 with the binary flow
                // source. Any other setting or source is kept.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                    //if evo 1
                    if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())
                    {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    /**
     * This listener has no isPressed check, so it also reacts to the programmatic unchecking done
     * by the water meter listener.
     */
    CompoundButton.OnCheckedChangeListener waterAmountCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
            {
                deviceSettings.setAmountControlSetting(1);
                amount_layout.setVisibility(View.VISIBLE);
                // Focus is moved to the amount field so that leaving it later stores the value
                // through the focus listener.
                set_amount_value.requestFocus();
            }
            else
            {
                deviceSettings.setAmountControlSetting(0);
                amount_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on both focus gain and focus loss and stores the amount each time.
     */
    View.OnFocusChangeListener setWaterAmountOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // An empty field is replaced by "0" so the parse below always gets a number when the
            // field is empty.
            if(set_amount_value.getText().length() <= 0)
            {
                set_amount_value.setText("0");
            }
            deviceSettings.setAmountValue(output.convertValue(Double.parseDouble(set_amount_value.getText().toString()), Output.ValueType.VOLUME_PRECISE, true));
        }
    };

}
