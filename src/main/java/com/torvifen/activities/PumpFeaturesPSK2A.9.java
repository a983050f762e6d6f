package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Feature settings screen. The l1, l2 and l3 rows belong to input 1, input 2 and the combined
 * source, and they are shown or hidden by the pressure control choice.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    /**
     * This is written into the same source fields as the Global.source ordinals and compared
     * against them to mark the combined sensor selection.
     */
    private int combinationSourceType = 3;
    private LinearLayout pressure_l1_on_off_hint_layout;//on off hint
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_control_l1_layout;//constant pressure control layout
    private LinearLayout pressure_l2_on_off_hint_layout;//on off hint
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_control_l2_layout;//constant pressure control layout
    private LinearLayout pressure_l3_on_off_hint_layout;//on off hint
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout constant_pressure_control_l3_layout;//constant pressure control layout

/**
 * Asks how the checked pressure input is to be used. Every path either records the choice for that
 * input and shows its rows, or reverts the checkbox through resetPressureControl.
 */
private void pressureControlTypeSelection(int id) {
    // Final copy so the anonymous dialog listeners can capture the id.
    final int checkboxId = id;
    // The order of these items fixes the which index in the switch below: 0 is on/off, 1 is
    // constant pressure, 2 is constant stop pressure.
    String[] items = new String[]{getString(R.string.feature_pressure_on_off), getString(R.string.feature_constant_pressure), getString(R.string.feature_constant_stop_pressure)};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(getString(R.string.feature_help_hint20));
    builder.setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // 按下的是0，即"按压控制开关"，此处处理相应的操作
                    if (deviceSettings.isPressureInputControl1Flag()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        deviceSettings.setPressureInputControl1Flag(true);
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                // If this input also carries the constant-value setting, its
                                // constant rows are hidden so only the on/off rows show. The
                                // stored constant-value settings are not changed here.
                                if(deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                                    constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                                    constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                deviceSettings.setPressureControl1Source(combinationSourceType);
                                // While selected, the combination label has getCombinationText()
                                // appended, and resetPressureControl restores the bare label.
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getConstantValueSource() == combinationSourceType) {
                                    constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                case 1:
                    // Any active constant-value mode, flow or pressure, blocks a new one, so only
                    // one constant-value setting exists at a time.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // Constant pressure hides the stop value row, and constant stop
                                // pressure shows it.
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);
                                // The on/off rows for this input are hidden, but
                                // PressureInputControl1Flag and the control 1 source stay set.
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.GONE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.GONE);
                                if(deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                case 2:
                    // This uses the same gate as constant pressure. The two differ only in the
                    // setting written and in whether the stop value row is shown.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        resetPressureControl(checkboxId);
                        BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                    } else {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());
                        if (checkboxId == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                        } else if (checkboxId == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                                if(deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                        }
                    }
                    break;
                // Any index outside the three items is handled like a cancel.
                default:
                    resetPressureControl(checkboxId);
                    break;
            }
        }
    });

    // 取消，即放弃此次操作
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            resetPressureControl(checkboxId);
        }
    });

    //显示选择窗口
    builder.show();
}

/**
 * Reverses a selection for one checkbox. It unchecks the box and hides all of that input's on/off
 * and constant-value rows, then clears stored settings only where they refer to this input.
 */
private void resetPressureControl(int id) {
    // An id that matches none of the three checkboxes leaves this at 0, and the constant-value
    // check at the end still compares against that 0.
    int currentInputSource = 0;
    if (id == R.id.pressure_input_source_1) {
            currentInputSource = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);
            pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
            constant_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);
            // On/off control is released only when this input drives it and the input 1 WLM flag
            // is clear. With that flag set, the settings stay and only the checkbox and rows are
            // reset.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    } else if (id == R.id.pressure_input_source_2) {
            currentInputSource = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);
            pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
            constant_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    } else if (id == R.id.pressure_input_source_combine) {
            currentInputSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
            pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
            constant_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);
            // The combined source is released only when both WLM flags are clear. Each single
            // input checks only its own flag.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
    }
    // The constant-value setting is cleared only when it is a pressure mode tied to this input.
    // Flow modes, and pressure modes on another input, are left as they are.
    if (deviceSettings.getConstantValueSource() == currentInputSource && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
    }
}
}
