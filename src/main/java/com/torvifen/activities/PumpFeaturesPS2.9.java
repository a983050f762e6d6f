package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG = PumpFeaturesPS2.class.getSimpleName();

    private DeviceSettings deviceSettings;

    private Output output;
    /**
     * This is the upper bound for pressure limits after conversion. The lower bound is 0.1.
     */
    private double maxPressureInput = 655.35;
    /**
     * This is the upper bound for level limits after conversion. The lower bound is 0.1.
     */
    private double maxLevelInput = 6553.5;

    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;

    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private LinearLayout level_input_source_layout;
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_l2_on_off_hint_layout;
    private LinearLayout level_l3_on_off_hint_layout;

    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;

    /**
     * This is set to 1 when no input is available and to 0 when a level control is active.
     */
    private int levelMsg = 0;

    /**
     * This is the source value written when the combination box is chosen. It defaults to 3 and is
     * replaced by the device's value when a combined source 3 to 5 is loaded.
     */
    private int combinationSourceType = 3;


    /**
     * Validates the first pressure limit, stores it, then moves the second limit if the pair
     * breaks its required order.
     */
    private void pressureLimit1ClickSubListener(final EditText edit, final EditText edit2, final TextView average, final TextView minus) {
        // An emptied field falls back to the currently stored value. From here on the text must
        // parse as a number, or parseDouble throws NumberFormatException.
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            edit.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // Both readouts are reset to a zero value on every edit, whatever the limits are.
        minus.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // With the switch flag set, Value2 is kept at or below Value1, lowered by the
                // larger of 0.5 or 20% of Value1 and floored at 0. For example, Value1 = 10 gives
                // 10 - 2 = 8, Value1 = 1 gives 1 - 0.5 = 0.5, and Value1 = 0.3 gives 0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                edit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Without the switch flag, Value2 is kept at or above Value1, raised by the larger
                // of 0.5 or 20% of Value1 and capped at maxPressureInput. For example, Value1 = 10
                // gives 12, and Value1 = 2 gives 2.5. The 20% share passes 0.5 once Value1 reaches
                // 2.5.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                edit2.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Validates and stores the second pressure limit, then forces it back into order with the
     * first limit.
     */
    private void pressureLimit2ClickSubListener(final EditText edit, final TextView average, final TextView minus) {
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            edit.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minus.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Here the field just edited is Value2 itself. When the new Value2 breaks the
                // order with Value1, it is replaced by the value derived from Value1, and this
                // same field is rewritten to show it.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Enables each source box according to which inputs the device reports, then restores the
     * checked box and visible limit rows from the stored source.
     */
    private void loadControlByWlm() {
        //如果WLM存在，使能Pressure limit 1、2的选项
        boolean level_input_source_1_clickable = false;
        boolean level_input_source_2_clickable = false;
        boolean level_input_source_combine_clickable = false;
        boolean level_need_conf = false;
        if (deviceSettings.isPressureWLMFlag()) {
            level_input_source_1_clickable = true;
            level_need_conf = true;
        }
        level_input_source_1.setClickable(level_input_source_1_clickable);
        if (deviceSettings.isPressureWLMFlag2()){
            level_input_source_2_clickable = true;
            level_need_conf = true;
        }
        level_input_source_2.setClickable(level_input_source_2_clickable);
        // The combination box can only be chosen when both inputs are available.
        if (level_input_source_1_clickable && level_input_source_2_clickable) {
            level_input_source_combine_clickable = true;
            level_need_conf = true;
        }
        level_input_source_combine.setClickable(level_input_source_combine_clickable);
        // The main checkbox accepts clicks if at least one input is available.
        level_checkbox.setClickable(level_need_conf);

        //检测是否当前的WLM在使用
        boolean level_control_using = false;
        if (level_need_conf && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // values()[n].ordinal() equals n, so this only checks that the stored source index
                // is within the enum. Out-of-range values land in the catch below and leave every
                // source unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (level_input_source_1_clickable) {
                            level_control_using = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (level_input_source_2_clickable) {
                            level_control_using = true;
                            level_input_source_2.setChecked(true);
                            level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Sources 3 to 5 all show under the single combination box. The exact value is
                    // kept in combinationSourceType so it can be written back unchanged.
                    case 3:
                    case 4:
                    case 5:
                        // combined sources of both inputs
                        if (level_input_source_1_clickable && level_input_source_2_clickable) {
                            level_control_using = true;
                            level_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        final boolean check_level_input_source_1 = level_control_using;
        if (level_input_source_1_clickable) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // Listeners are attached only after the checked state has been restored above, so
            // loading saved state on the first call does not trigger them.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        if (level_input_source_2_clickable) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (level_input_source_combine_clickable) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        //借助已经设置过的内容，设置checkbox
        if (check_level_input_source_1) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // The checkbox is disabled and levelMsg set to 1 only when neither input is available.
            // levelMsg is never reset to 1 in any other branch.
            if (!level_need_conf) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // This is attached last so that the setChecked calls above do not trigger it on the first
        // load.
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }

    /**
     * Asks for the control type after a source box is checked. Cancelling or picking anything
     * other than the single option undoes the check.
     */
    private void levelControlTypeSelection(final int checkboxId) {
        String[] optionList = {getString(R.string.feature_level_on_off)};

        AlertDialog.Builder levelSelection = new AlertDialog.Builder(PumpFeaturesPS2.this);
        levelSelection.setTitle(getString(R.string.feature_help_hint20));

        levelSelection.setItems(optionList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0:
                        // Only one control may use the level limits. If one is already active, the
                        // box just checked is unchecked again and a hint is shown, and the stored
                        // source is kept.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            resetLevelControl(checkboxId);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setPressureInputControl1Flag(true);
                            switch (checkboxId) {
                                case R.id.level_input_source_1:
                                    // Choosing a source both enables the control and records which
                                    // input drives it.
                                    deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                    level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.level_input_source_2:
                                    deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                    level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                                    break;
                                case R.id.level_input_source_combine:
                                    // The combined box writes the remembered combination value, 3
                                    // unless a stored one was loaded.
                                    deviceSettings.setPressureControl1Source(combinationSourceType);
                                    level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                    level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                    level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                    level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                    level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        break;
                    default:
                        // The list has a single item, so this branch resets the box if any other
                        // index arrives.
                        resetLevelControl(checkboxId);
                        break;
                }
            }
        });
        // Dismissing the dialog without a choice unchecks the box that opened it.
        levelSelection.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetLevelControl(checkboxId);
            }
        });
        levelSelection.show();
    }

    /**
     * Unchecks the given source box and hides its rows. The device setting is cleared only when it
     * refers to this box.
     */
    private void resetLevelControl(int checkboxId) {
        //清除缺省的控制逻辑
        switch(checkboxId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);

                //检查是否应该去掉checkbox的check
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_l2_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);

                //检查是否应该去掉checkbox的check
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                // The suffix added by getCombinationText is removed when the combination is
                // cleared.
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                level_l3_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                //检查是否应该去掉checkbox的check
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    /**
     * Same clamping as the pressure limit, using level units and maxLevelInput.
     */
    private void levelLimit1ClickSubListener(final EditText edit, final EditText edit2, final TextView average, final TextView minus) {
        if (edit.getText().length() <= 0) {
            edit.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        //较小值为预约的最小设置单位
        if(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            edit.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            edit.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(edit.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        //更新average及minus的值
        average.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        minus.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        //同步调整开或关的上下限值
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Unlike the pressure case, the partner value is computed from this field's text
                // rather than from the stored Value1. For example, text 10 gives 10 - max(0.5, 2)
                // = 8 before conversion.
                edit2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(edit.getText().toString()) - Math.max(0.5, Double.parseDouble(edit.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                // Stored Value2 is re-read from the text just written to edit2, so it matches what
                // the field displays after formatting.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                edit2.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(edit.getText().toString())  + Math.max(0.5, Double.parseDouble(edit.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(edit2.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }

}
