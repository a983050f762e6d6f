package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Feature screen that maps the PSU and constant-flow options onto a DeviceSettings instance.
 * Listeners write to it as the user edits.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;
    /**
     * Toggles the PSU overview panel and swaps the arrow icon to match.
     */
    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (psu_overview.isShown()) {

                psu_overview.setVisibility(View.GONE);
                psu_arrow.setImageResource(R.drawable.expand_more);

            } else {

                psu_overview.setVisibility(View.VISIBLE);
                psu_arrow.setImageResource(R.drawable.expand_less);

            }
        }
    };

    private CheckBox psu_smartstart_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;
    private CheckBox constant_flow_checkbox;

    /**
     * "Always on" excludes timer and sunswitch. Once none of the three modes is checked, speed
     * limit, smart start and weak grid mode are cleared as well.
     */
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);
            if (isChecked) {
                // Each setChecked(false) fires that box's listener. Those listeners see this box
                // checked and so leave the dependent options alone.
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            } else if (!psu_timer_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                psu_speed_limit_checkbox.setChecked(false);
                psu_smartstart_checkbox.setChecked(false);
                psu_weak_grid_mode_checkbox.setChecked(false);
            }
        }
    };
    /**
     * Timer may be combined with sunswitch but not with "always on". Its value lines are shown
     * only while it is checked.
     */
    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);
            if (isChecked) {

                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);

            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                // Dependent options are cleared only when no run mode is left.
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    /**
     * Sunswitch may be combined with the timer but not with "always on". It shows the two
     * irradiance limit rows only while checked.
     */
    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);
            if (isChecked) {
                // A hint is shown when the previous sunswitch setting was 1 or 2, since it is
                // overwritten with 0 below.
                if (deviceSettings.getSunswitchSettings() == 1
                        || deviceSettings.getSunswitchSettings() == 2) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_SHORT);
                }
                deviceSettings.setSunswitchSettings(0);
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);

                ActIrr1Text.setVisibility(View.VISIBLE);
                psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
                psu_limit1_value_layout.setVisibility(View.VISIBLE);

                psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
                psu_limit2_value_layout.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);
            } else {

                IrrLimitLabelLine1.setVisibility(View.GONE);

                ActIrr1Text.setVisibility(View.GONE);
                psu_ssw_limit1_layout.setVisibility(View.GONE);
                psu_limit1_value_layout.setVisibility(View.GONE);

                psu_ssw_limit2_layout.setVisibility(View.GONE);
                psu_limit2_value_layout.setVisibility(View.GONE);
                if (!psu_timer_checkbox.isChecked() && !psu_always_checkbox.isChecked()) {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    private CheckBox psu_always_checkbox;
    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private LinearLayout psu_ssw_limit1_layout;
    private LinearLayout psu_ssw_limit2_layout;

    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_speed_value_line;
    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Unchecking the box from the else branch re-enters this listener with isChecked
            // false. That hides the speed lines and resets the stored speed.
            if (isChecked) {
            /* speed control must be active only if "RUN ALWAYS", "RUN WHEN SUN IS AVAILABLE" or "TIMER" option is active*/
                if (psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked()) {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);
                    // The flag is stored only when one of the three run modes is active.
                    deviceSettings.setPSUSpeedControlFlag(isChecked);

                    psu_speed_value.requestFocus();
                } else {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    psu_speed_limit_checkbox.setChecked(false);
                }
            } else {

                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(isChecked);
                //set default value of the speed
                double tmpDefSpeedMHZ = 50;
                if (pumpDatabase != null)
                    tmpDefSpeedMHZ = pumpDatabase.getMaxSpeedHz();
                deviceSettings.setPSUSpeedControlValue(tmpDefSpeedMHZ);

            }
        }
    };
    private ImageView psu_arrow;
    private LinearLayout psu_overview;
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;

    private EditText psu_speed_value;
    private DeviceSettings deviceSettings;
    private CheckBox inversion_flow_checkbox;
    private LinearLayout IrrLimitLabelLine1;

    private TextView ActIrr1Text;
    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                try {
                    // An empty field is refilled with the stored value before parsing, so clearing
                    // the field keeps the old limit.
                    if (psu_ssw_limit1_value.getText().length() <= 0)
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(),
                                Output.ValueType.WATTPERSQM, true, false));

                    //maximum limit of parameter
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500)
                        psu_ssw_limit1_value.setText(output.outputString(2500, Output.ValueType.WATTPERSQM, true, false));
                    //minimum limit of parameter
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0)
                        psu_ssw_limit1_value.setText(output.outputString(0, Output.ValueType.WATTPERSQM, true, false));

                    // The int cast truncates any fraction of the converted value.
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // Limit 2 must stay at or below limit 1. When limit 1 drops below it, limit 2
                    // is set to limit 1 minus 20%, but at least 0.5 lower, and never below 0. For
                    // example, a displayed limit 1 of 200 gives 160, and 2 gives 1.5.
                    if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
                        //update value #2 with margin 20% of actual value
                        psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString())
                                - Math.max(0.5, (Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2)), 0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }

                } catch (Exception e) {
                    // Any parse failure restores the last stored limit 1, so the field never keeps
                    // text that was not accepted.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (psu_ssw_limit2_value.getText().length() <= 0)
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(),
                                Output.ValueType.WATTPERSQM, true, false));

                    //maximum limit of parameter
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500)
                        psu_ssw_limit2_value.setText(output.outputString(2500, Output.ValueType.WATTPERSQM, true, false));
                    //minimum limit of parameter
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0)
                        psu_ssw_limit2_value.setText(output.outputString(0, Output.ValueType.WATTPERSQM, true, false));

                    deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // A limit 2 above limit 1 is replaced by limit 1's displayed text.
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        //value #2 may not exceed value #1
                        psu_ssw_limit2_value.setText(output.outputString(Double.valueOf(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }

                } catch (Exception e) {
                    // On a parse failure the last stored limit 2 is shown again.
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener constantFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Programmatic setChecked calls, including the ones inside this listener, are ignored
            // here, so only a user press changes the constant-value settings.
            if (buttonView.isPressed() == false) {
                return;
            }

            if (isChecked == true) {
                // Constant flow is refused while constant pressure EVO 1 is selected; the box is
                // unchecked again and its options stay hidden.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    constant_flow_checkbox.setChecked(false);
                    constant_flow_layout.setVisibility(View.GONE);

                } else {
                    constant_flow_checkbox.setChecked(true);
                    constant_flow_layout.setVisibility(View.VISIBLE);
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                }
            } else {
                constant_flow_checkbox.setChecked(false);
                constant_flow_layout.setVisibility(View.GONE);
                inversion_flow_checkbox.setChecked(false);
                max_flow_threshold_checkbox.setChecked(false);
                min_flow_threshold_checkbox.setChecked(false);
                // The settings are reset only when they still hold the binary-flow combination
                // this box sets, so any other constant-value configuration is kept.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()
                        && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                    //reset binary flow settings
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                }
            }
        }
    };

    private LinearLayout constant_flow_layout;
    private LinearLayout psu_limit1_value_layout;
    private LinearLayout psu_limit2_value_layout;
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Fallback maximum speed when no pump database is set.
            double tmpMaxSpeedHz = 60.0;
            if (pumpDatabase != null) {
                tmpMaxSpeedHz = pumpDatabase.getMaxSpeedHz();
            }
            try {

                // This runs on focus gain as well as loss. A stored value below 30 is replaced by
                // the maximum speed. Otherwise the typed value is clamped to [30, max]; with a max
                // of 50, typing 70 gives 50 and typing 20 gives 30.
                if (deviceSettings.getPSUSpeedControlValue() < 30) {
                    psu_speed_value.setText(output.outputString(tmpMaxSpeedHz, Output.ValueType.PSK2_SPEED, true, false));

                } else
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), tmpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));

                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            } catch (Exception e) {
                // On a parse failure the stored speed, clamped to [30, max], is shown; the stored
                // value itself is not changed.
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), tmpMaxSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    private Output output;
    private PumpDatabase pumpDatabase;
}
