package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Feature setup screen for pressure and level control over two inputs and their combination. Each
 * input has an on/off pressure line and a constant pressure line, and the checkbox choices are
 * written into DeviceSettings.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG = NewPumpFeaturesPS2.class.getSimpleName();

    private LinearLayout pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, constant_pressure_control_l1_layout,
            pressure_control_delay_l1_layout,
            pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, constant_pressure_control_l2_layout,
            pressure_control_delay_l2_layout,
            pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, constant_pressure_control_l3_layout,
            pressure_control_delay_l3_layout,
            level_limit_l1_1_layout,level_limit_l1_2_layout,
            level_limit_l2_1_layout, level_limit_l2_2_layout,
            level_limit_l3_1_layout, level_limit_l3_2_layout,
            level_input_source_layout,
            level_control_delay_l1_layout,
            level_control_delay_l2_layout,
            level_control_delay_l3_layout;

    private DeviceSettings deviceSettings;

    private CheckBox min_pressure_threshold_l1_checkbox, max_pressure_threshold_l1_checkbox, inversion_pressure_l1_checkbox, pressure_l1_on_off_checkbox, constant_pressure_l1_checkbox,
            min_pressure_threshold_l2_checkbox, max_pressure_threshold_l2_checkbox, inversion_pressure_l2_checkbox, pressure_l2_on_off_checkbox, constant_pressure_l2_checkbox,
            min_pressure_threshold_l3_checkbox, max_pressure_threshold_l3_checkbox, inversion_pressure_l3_checkbox, pressure_l3_on_off_checkbox, constant_pressure_l3_checkbox,
            level_checkbox,level_input_source_1,level_input_source_2,level_input_source_combine,pressure_input_source_1,pressure_input_source_2,pressure_input_source_combine;

    /**
     * Set to 1 only when the level box is disabled because no input supports WLM.
     */
    private int levelMsg= 0;

    private ImageView help_level_input_source_1, help_level_input_source_2, help_level_input_source_combine;

    //set the combination type as default
    private int combinationSourceType = 3;

    @SuppressLint("SetTextI18n")
    private void selectPressureControlFunctions(int id) {
        if (id == pressure_l1_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);
            } else {
                // The new constant source is written before the other constant boxes are
                // unchecked. If those unchecks reach deselectPressureControlFunctions, its source
                // check no longer matches and the new setting survives.
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                //both pressure and const pressure source are the same, so un-set one
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (id == pressure_l2_on_off_checkbox.getId()) {
            // Input 2 on/off only sets the control 2 flag and does not write a source.
            deviceSettings.setPressureInputControl2Flag(true);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                //both pressure and const pressure source are the same, so un-set one
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == pressure_l3_on_off_checkbox.getId()) {
            // The combined line stores its on/off state in the control 1 flag and control 1
            // source, not in a field of its own, so it shares that state with input 1. Switching
            // it on replaces any input 1 source with combinationSourceType.
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            //both pressure and const pressure source are the same, so un-set one
            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            //check if there is already the constant flow source enable
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(NewPumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);
            } else {
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);

                //other constant pressure sources just one is possible
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                //update the text
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                //both pressure and const pressure source are the same, so un-set one
                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reverses selectPressureControlFunctions for the box with this id. Device flags are kept
     * while an input still serves WLM, and layout rows are hidden in every case.
     */
    private void deselectPressureControlFunctions(int id) {
        if (id == pressure_l1_on_off_checkbox.getId()) {
            //if the input is used for WLM, do not reset its flags
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            // Device constant settings, including the evo settings reset to 0, are cleared only
            // when this line owns constant pressure. The threshold boxes of the other two lines
            // are cleared with them in that case. This line's own threshold boxes are always
            // cleared.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);

                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }

            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);

            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (id == pressure_l2_on_off_checkbox.getId()) {
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);

                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
            }

            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);

            constant_pressure_control_l2_layout.setVisibility(View.GONE);
        } else if (id == pressure_l3_on_off_checkbox.getId()) {
            //deselect both input pressure flags
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == combinationSourceType &&
                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                deviceSettings.setConstantEvoSettings(0);
                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);

                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
            }
            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);

            constant_pressure_control_l3_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Fully withdraws one pressure input source. Its on/off and constant boxes are unchecked and
     * hidden, its thresholds are cleared, and device state is reset under the same WLM rules as
     * deselectPressureControlFunctions.
     */
    private void resetPressureControl(int id) {
        //it clears inversion button as well
        int sourceValue = 0;
        switch (id) {
            case R.id.pressure_input_source_1:
                sourceValue = Global.source.INPUT_1.ordinal();

                pressure_input_source_1.setChecked(false);
                pressure_l1_on_off_checkbox.setChecked(false);
                pressure_l1_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l1_1_layout.setVisibility(View.GONE);
                pressure_limit_l1_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l1_layout.setVisibility(View.GONE);

                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l1_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }

                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_2:
                sourceValue = Global.source.INPUT_2.ordinal();

                pressure_input_source_2.setChecked(false);
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_l2_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);

                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
                if (!deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_combine:
                sourceValue = combinationSourceType;

                pressure_input_source_combine.setChecked(false);
                // This drops the combination suffix from the label, which the select path appends
                // with getCombinationText.
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                pressure_l3_on_off_checkbox.setChecked(false);
                pressure_l3_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l3_1_layout.setVisibility(View.GONE);
                pressure_limit_l3_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l3_layout.setVisibility(View.GONE);

                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
                break;
            default:
                break;
        }

        // Constant pressure is cleared only if it was bound to the source being reset. A constant
        // flow setting on the same source is left alone.
        if (deviceSettings.getConstantValueSource() == sourceValue && deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }

    @SuppressLint("SetTextI18n")
    private void loadControlByWlm(){
        //set flags to enable one or both input sources
        boolean enableInputSource1 = false;
        boolean enableInputSource2 = false;
        boolean enableInputCombined = false;
        boolean enableWlmMsg = false;

        //check if the input sources are available for level control
        if (deviceSettings.isPressureWLMFlag()) {
            enableInputSource1 = true;
            enableWlmMsg = true;
        }
        level_input_source_1.setClickable(enableInputSource1);

        if (deviceSettings.isPressureWLMFlag2()) {
            enableInputSource2 = true;
            enableWlmMsg = true;
        }
        level_input_source_2.setClickable(enableInputSource2);

        if (enableInputSource1 && enableInputSource2) {
            enableInputCombined = true;
            enableWlmMsg = true;
        }
        level_input_source_combine.setClickable(enableInputCombined);
        // The level box stays clickable while at least one input supports WLM, even if no level
        // input is active yet.
        level_checkbox.setClickable(enableWlmMsg);

        boolean levelInputAlreadyActive = false;

        //restore the level control of input 1 or of the combined inputs
        if (enableWlmMsg && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // Indexing values() works as a range check: it returns the same number when the
                // stored source is in range and throws when it is negative or too large. The catch
                // below then logs it and leaves level control of input 1 and the combination
                // unrestored.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    //input 1
                    case 1:
                        if (enableInputSource1) {
                            levelInputAlreadyActive = true;
                            //check the flag for input 1
                            level_input_source_1.setChecked(true);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    //combined input sources
                    case 3:
                    case 4:
                    case 5:
                        if (enableWlmMsg && enableInputSource1 && enableInputSource2) {
                            levelInputAlreadyActive = true;
                            //check the flag for input combined
                            level_input_source_combine.setChecked(true);
                            // This takes the combination type from the device before the label
                            // text is built, so later comparisons against combinationSourceType
                            // match the stored source.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination)+ getCombinationText());
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException exception) {
                Log.e(TAG, "Exception: " + exception.getMessage(), exception);
            }
        }
        //read flags for input 2
        if (enableInputSource2 && deviceSettings.isPressureInputControl2Flag()) {
            levelInputAlreadyActive = true;
            level_input_source_2.setChecked(true);
            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
        }

        //show check box input 1 or change color and icon;
        if (enableInputSource1) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // The listener is attached after the checked states above are restored, so those
            // setChecked calls do not reach it unless an earlier call already attached it. A
            // disabled input gets no listener from this method.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        //show check box input 2 or change color and icon;
        if (enableInputSource2) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        //show check box input combined or change color and icon;
        if (enableInputCombined) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }


        //select the level checkbox if a level input is active, disable it if no input supports WLM
        if (levelInputAlreadyActive) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            // levelMsg is reset to 0 when a level input was restored and set to 1 only when no
            // input supports WLM. In the remaining case it keeps its earlier value.
            levelMsg = 0;
            level_checkbox.setChecked(true);

            //show input sources for level
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);

            //hide input sources for level
            level_input_source_layout.setVisibility(View.GONE);

            // With WLM available but no level input active, the box stays enabled and unchecked so
            // the user can choose a source.
            if (!enableWlmMsg) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // The listener is attached last so that setChecked above does not trigger it on the first
        // call.
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }
}
