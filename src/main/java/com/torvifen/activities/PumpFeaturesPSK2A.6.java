package com.torvifen.activities;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Pump features screen. Holds, among others, the listeners for the constant stop flow
 * checkbox, the PSU section toggle, the sun switch limit fields, the speed and smart start
 * controls, and the checkbox handlers that show or hide their related rows.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private Output output;

    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout constant_flow_layout_l2, flow_stop_value_l2_layout;
    private ImageView psu_arrow;
    private LinearLayout psu_overview;
    private LinearLayout ActIrrLine;
    private CheckBox psu_always_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_smartstart_checkbox;
    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private LinearLayout psu_ssw_labelLine;
    private LinearLayout psu_ssw_valueLine;
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_smartstart_labelLine;
    private EditText psu_smartstart_value;
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_speed_value_line;
    private EditText psu_speed_value;
    private LinearLayout psu_timer_labelline, psu_timer_valueline;
    private CheckBox psu_weak_grid_mode_checkbox;

    CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive ) {
            // Only user presses run this logic. The setChecked calls below fire this listener
            // again, but they do not repeat the mode changes.
            if (compoundButton.isPressed()) {
                if (setActive) {
                    // Stop flow cannot be combined with a constant flow, pressure or stop-pressure
                    // mode. The hint is shown and the box is unchecked again.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {


                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);

                        constant_stop_flow_checkbox.setChecked(false);
                        constant_flow_layout_l2.setVisibility(View.GONE);

                    } else {
                        constant_stop_flow_checkbox.setChecked(true);
                        constant_flow_layout_l2.setVisibility(View.VISIBLE);
                        flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
                    }
                } else {
                    constant_stop_flow_checkbox.setChecked(false);
                    constant_flow_layout_l2.setVisibility(View.GONE);
                    flow_stop_value_l2_layout.setVisibility(View.GONE);
                    // Only a stop-flow setting with the binary flow source is cleared, so a
                    // constant mode chosen elsewhere is left as it is.
                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal())
                            && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
            }
        }
    };

    private View.OnClickListener psuArrowOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isShown is also false when an ancestor is hidden, so the section may open even
            // though its own visibility flag was already visible.
            if (psu_overview.isShown()) {
                psu_overview.setVisibility(View.GONE);

                psu_arrow.setImageResource(R.drawable.expand_more);
            } else {
                psu_overview.setVisibility(View.VISIBLE);

                psu_arrow.setImageResource(R.drawable.expand_less);

            }
        }
    };

    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                try{
                    // An empty field is refilled from the stored value before parsing, so clearing
                    // the field keeps the old limit instead of throwing.
                    if(psu_ssw_limit1_value.getText().length()>0){
                    }else{
                        psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The 0 to 2500 bounds are checked on the converted value, not on the
                    // displayed text.
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The int cast drops any fraction of the converted value.
                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true));

                    // Keeps limit 2 at or below limit 1. If limit 1 drops under limit 2, limit 2
                    // becomes limit 1 minus the larger of 0.5 and 20 % of limit 1, never below 0.
                    // For example, 100 gives 80, and 2 gives 1.5.
                    if(deviceSettings.getSunswitchLimitValue1()<deviceSettings.getSunswitchLimitValue2()){
                        psu_ssw_limit2_value.setText(output.outputString(output.convertValue(Math.max(Double.parseDouble(psu_ssw_limit1_value.getText().toString()) - Math.max(0.5, (Double.parseDouble(psu_ssw_limit1_value.getText().toString()))*0.2), 0.0), Output.ValueType.WATTPERSQM, true), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }

                } catch (Exception e) {
                    // Any parse or conversion failure restores the last stored limit 1.
                    psu_ssw_limit1_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

        }
    };
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                try {
                    if(psu_ssw_limit2_value.getText().length()>0){
                    }else{
                        psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500.0) {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0.0) {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    // Limit 2 may not exceed limit 1, so it is set to the text currently shown in
                    // limit 1.
                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        psu_ssw_limit2_value.setText(output.outputString(Double.valueOf(psu_ssw_limit1_value.getText().toString()).doubleValue(), Output.ValueType.WATTPERSQM, true, false));
                        deviceSettings.setSunswitchLimitValue2((int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true));
                    }
                } catch (Exception e) {
                    // Any parse or conversion failure restores the last stored limit 2.
                    psu_ssw_limit2_value.setText(output.outputString(deviceSettings.getSunswitchLimitValue2(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Fallback maximum used when no pump database is set.
            double defaultSpeedHz = 60;
            if(pumpDatabase != null){
                defaultSpeedHz = pumpDatabase.getMaxSpeedHz();
            }
            try {
                // A stored value under 30 is replaced by the maximum speed. Otherwise the entry is
                // clamped to the range from 30 to the maximum. With a maximum of 50, an entry of
                // 70 becomes 50 and 20 becomes 30. This runs on both focus gain and focus loss.
                if (deviceSettings.getPSUSpeedControlValue() < 30) {
                    psu_speed_value.setText(output.outputString((double) defaultSpeedHz, Output.ValueType.PSK2_SPEED, true, false));
                } else {
                    psu_speed_value.setText(output.outputString(Math.max(Math.min(Double.parseDouble(psu_speed_value.getText().toString()), defaultSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                }
                deviceSettings.setPSUSpeedControlValue(Double.parseDouble(psu_speed_value.getText().toString()));
            } catch (Exception e) {
                // Unparsable text is replaced by the stored value, clamped to the same range.
                psu_speed_value.setText(output.outputString(Math.max(Math.min(deviceSettings.getPSUSpeedControlValue(), defaultSpeedHz), 30), Output.ValueType.PSK2_SPEED, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            // Permanently-on excludes the timer and sun switch sources. Because this box is
            // already checked when they are unchecked, their listeners do not clear the dependent
            // features.
            deviceSettings.setSmartPSUPermanentlyOnFlag(setActive);
            if (setActive == true) {
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            } else {
                // When no PSU source (always, sun switch or timer) remains checked, speed limit,
                // smart start and weak grid mode are cleared, since they need a source.
                if ((psu_timer_checkbox.isChecked() == true) || (psu_sunswitch_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            deviceSettings.setSmartPSUSunControlFlag(setActive);
            if (setActive) {
                // Sun switch settings 1 and 2 are overridden by PSU sun control and reset to 0, so
                // the user is warned first.
                if ((deviceSettings.getSunswitchSettings() == 1) || (deviceSettings.getSunswitchSettings() == 2)) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
                }
                deviceSettings.setSunswitchSettings(0);
                ActIrrLine.setVisibility(View.VISIBLE);
                psu_ssw_labelLine.setVisibility(View.VISIBLE);
                psu_ssw_valueLine.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);
            } else {
                ActIrrLine.setVisibility(View.GONE);
                psu_ssw_labelLine.setVisibility(View.GONE);
                psu_ssw_valueLine.setVisibility(View.GONE);
                // With neither timer nor permanently-on checked, the dependent features are turned
                // off.
                if ((psu_timer_checkbox.isChecked() == true) || (psu_always_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            deviceSettings.setSmartPSUTimerControlFlag(setActive);
            if (setActive) {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);
                psu_always_checkbox.setChecked(false);
            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
                // With neither permanently-on nor sun switch checked, the dependent features are
                // turned off.
                if ((psu_always_checkbox.isChecked() == true) || (psu_sunswitch_checkbox.isChecked() == true)) {
                } else {
                    psu_speed_limit_checkbox.setChecked(false);
                    psu_smartstart_checkbox.setChecked(false);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psuSpeedControlOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            if (setActive) {
                // Speed limiting requires one of the three PSU sources. Otherwise the box is
                // unchecked again and the stored flag is left unchanged.
                if ((psu_always_checkbox.isChecked() == false) && (psu_sunswitch_checkbox.isChecked() == false) && (psu_timer_checkbox.isChecked() == false)) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_speed_hint1), Toast.LENGTH_SHORT);
                    psu_speed_limit_checkbox.setChecked(false);
                } else {
                    psu_speed_label_line.setVisibility(View.VISIBLE);
                    psu_speed_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSpeedControlFlag(setActive);
                    // Moving focus to the field runs the speed focus listener, which clamps and
                    // stores the value.
                    psu_speed_value.requestFocus();
                }
            } else {
                psu_speed_label_line.setVisibility(View.GONE);
                psu_speed_value_line.setVisibility(View.GONE);
                deviceSettings.setPSUSpeedControlFlag(setActive);
                // Turning speed limiting off resets the stored speed to the maximum. The fallback
                // here is 50 when no pump database is set.
                double defaultSpeedHz = 50;
                if(pumpDatabase != null){
                    defaultSpeedHz = pumpDatabase.getMaxSpeedHz();
                }
                deviceSettings.setPSUSpeedControlValue(defaultSpeedHz);
            }
        }
    };
    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean setActive) {
            if (setActive == true) {
                // Smart start also requires one of the three PSU sources. Otherwise the box is
                // unchecked again and the flag is not written.
                if ((psu_always_checkbox.isChecked() == false) && (psu_sunswitch_checkbox.isChecked() == false) && (psu_timer_checkbox.isChecked() == false)) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), Toast.LENGTH_SHORT);
                    psu_smartstart_checkbox.setChecked(false);
                } else {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);
                    deviceSettings.setPSUSmartStartControlFlag(setActive);
                    psu_smartstart_value.requestFocus();
                }
            } else {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);
                deviceSettings.setPSUSmartStartControlFlag(setActive);
            }
        }
    };
}
