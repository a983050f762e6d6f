package com.torvifen.activities;

import android.annotation.SuppressLint;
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
 * Screen for pressure features on three levels: input 1, input 2 and the sensor combination (level
 * 3). The checkboxes and layouts mirror deviceSettings, and the handlers below keep the two in
 * step.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    /**
     * Every handler dereferences this field, so it must be set before any checkbox event arrives.
     */
    private DeviceSettings deviceSettings;

    // fields for level 1
    private CheckBox pressure_input_source_1, pressure_l1_on_off_checkbox, constant_pressure_l1_checkbox, inversion_pressure_l1_checkbox, max_pressure_threshold_l1_checkbox, min_pressure_threshold_l1_checkbox;
    private LinearLayout pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, pressure_control_delay_l1_layout, constant_pressure_control_l1_layout, min_restart_condition_l1_layout;

    // fields for level 2
    private CheckBox pressure_input_source_2, pressure_l2_on_off_checkbox, constant_pressure_l2_checkbox, inversion_pressure_l2_checkbox, max_pressure_threshold_l2_checkbox, min_pressure_threshold_l2_checkbox;
    private LinearLayout pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, pressure_control_delay_l2_layout, constant_pressure_control_l2_layout;

    // fields for level 3
    private CheckBox pressure_input_source_combine, pressure_l3_on_off_checkbox, constant_pressure_l3_checkbox, inversion_pressure_l3_checkbox, max_pressure_threshold_l3_checkbox, min_pressure_threshold_l3_checkbox;
    private LinearLayout pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, pressure_control_delay_l3_layout, constant_pressure_control_l3_layout;


    /**
     * This value is written into and compared with the same source fields as Global.source
     * ordinals. That is how the combination is marked as the owner of PressureControl1Source or
     * ConstantValueSource.
     */
    private int combinationSourceType = 3;


    /*
   *
   * function to select the pressure control functions
   *
   * */
    @SuppressLint("SetTextI18n")
    private void selectPressureControlFunctions(int id) {

        if (id == pressure_l1_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());

            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

            // Pressure control and constant pressure on the same source exclude each other. This
            // branch changes only the checkbox and layout, not the constant value fields.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                // if constant pressure flow was already selected earlier, remove the selected option
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            // if constant flow (evo) setting is already checked, show message
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l1_checkbox.setChecked(false);    // remove the selected option
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());

                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);

                // Only one level can hold constant pressure, because ConstantValueSource holds a
                // single source. The other levels' checkboxes are cleared so the UI matches.
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                    // if pressure control was already selected earlier, remove the selected option
                    pressure_l1_on_off_checkbox.setChecked(false);
                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                }
            }
        } else if (id == pressure_l2_on_off_checkbox.getId()) {
            deviceSettings.setPressureInputControl2Flag(true);

            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                // if constant pressure flow was already selected earlier, remove the selected option
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            // if constant flow (evo) setting is already checked, show message
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l2_checkbox.setChecked(false);    // remove the selected option
            } else {
                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);

                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setChecked(false);

                // Unlike levels 1 and 3, this step does not check a source first. Level 2 pressure
                // control has no source field to compare.
                pressure_l2_on_off_checkbox.setChecked(false); // remove the selected option
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
            }
        } else if (id == pressure_l3_on_off_checkbox.getId()) {

            // The combination uses the pressure control 1 slot, the same one level 1 uses.
            // Selecting it overwrites a level 1 source, and the reverse is also true.
            deviceSettings.setPressureInputControl1Flag(true);
            deviceSettings.setPressureControl1Source(combinationSourceType);

            // The label gets the current combination text appended on every select. The reset path
            // restores the plain label.
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

            // The reset path hides this checkbox. It is made visible again here.
            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                // if constant pressure flow was already selected earlier, remove the selected option
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);
            }
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            // if constant flow (evo) setting is already checked, show message
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
                BaseUtils.showToast(this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                constant_pressure_l3_checkbox.setChecked(false);    // remove the selected option
            } else {
                deviceSettings.setConstantValueSource(combinationSourceType);
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal());
                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);

                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setChecked(false);

                // The label is refreshed here as well, so it shows the combination when constant
                // pressure is chosen without pressure control.
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                    // if pressure control was already selected earlier, remove the selected option
                    pressure_l3_on_off_checkbox.setChecked(false);
                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                }
            }
        }
    }


    /*
    *
    * function to deselect the pressure settings
    *
    * */
    private void deselectPressureControlFunctions(int id) {
        if (id == pressure_l1_on_off_checkbox.getId()) {
            // The slot is released only while level 1 still owns it and the WLM flag is off. If
            // the combination has taken slot 1, unchecking level 1 leaves the settings alone.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }

            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l1_checkbox.getId()) {
            // The shared constant fields are reset only if this level owns them and they hold
            // constant pressure. Otherwise another level's setting survives.
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    deviceSettings.setConstantEvoSettings(0);

                    // These options belong to the shared constant pressure setting. They are
                    // cleared on the other levels only when this level released that setting.
                    inversion_pressure_l2_checkbox.setChecked(false);
                    max_pressure_threshold_l2_checkbox.setChecked(false);
                    min_pressure_threshold_l2_checkbox.setChecked(false);

                    inversion_pressure_l3_checkbox.setChecked(false);
                    max_pressure_threshold_l3_checkbox.setChecked(false);
                    min_pressure_threshold_l3_checkbox.setChecked(false);
                }
            }

            // This level's options and layouts are always cleared, even when deviceSettings was
            // left unchanged.
            inversion_pressure_l1_checkbox.setChecked(false);
            max_pressure_threshold_l1_checkbox.setChecked(false);
            min_pressure_threshold_l1_checkbox.setChecked(false);

            min_restart_condition_l1_layout.setVisibility(View.GONE);

            constant_pressure_control_l1_layout.setVisibility(View.GONE);
        } else if (id == pressure_l2_on_off_checkbox.getId()) {

            // Level 2 stores no source here, so only the flag is guarded. The WLM flag keeps
            // control 2 on.
            if (!deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
            }

            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);

            pressure_control_delay_l2_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l2_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
            }

            inversion_pressure_l2_checkbox.setChecked(false);
            max_pressure_threshold_l2_checkbox.setChecked(false);
            min_pressure_threshold_l2_checkbox.setChecked(false);

            constant_pressure_control_l2_layout.setVisibility(View.GONE);
        } else if (id == pressure_l3_on_off_checkbox.getId()) {

            // Only the combination's own claim on slot 1 is released, and only when neither WLM
            // flag is set. Both control flags are cleared because the combination stands for both
            // inputs.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureInputControl2Flag(false);
            }

            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);

            pressure_control_delay_l3_layout.setVisibility(View.GONE);
        } else if (id == constant_pressure_l3_checkbox.getId()) {
            if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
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
            }

            inversion_pressure_l3_checkbox.setChecked(false);
            max_pressure_threshold_l3_checkbox.setChecked(false);
            min_pressure_threshold_l3_checkbox.setChecked(false);

            constant_pressure_control_l3_layout.setVisibility(View.GONE);
        }
    }


    /*
   *
   * function to reset the pressure controls
   *
   * */
    private void resetPressureControl(int resID) {

        // This stays 0 when resID matches no case, and the check after the switch then compares
        // the constant source with 0.
        int pressureSource = 0;

        switch (resID) {
            case R.id.pressure_input_source_1:
                pressureSource = Global.source.INPUT_1.ordinal();

                // A reset hides the level's pressure control and constant pressure checkboxes as
                // well as unchecking them. Selecting the input again has to make them visible.
                pressure_input_source_1.setChecked(false);

                // pressure control l1 settings
                pressure_l1_on_off_checkbox.setChecked(false);
                pressure_l1_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l1_1_layout.setVisibility(View.GONE);
                pressure_limit_l1_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l1_layout.setVisibility(View.GONE);
                // constant pressure l1 settings
                constant_pressure_l1_checkbox.setChecked(false);
                constant_pressure_l1_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l1_layout.setVisibility(View.GONE);

                // The same ownership and WLM guards apply here as when pressure control 1 is
                // deselected.
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }

                inversion_pressure_l1_checkbox.setChecked(false);
                max_pressure_threshold_l1_checkbox.setChecked(false);
                min_pressure_threshold_l1_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_2:
                pressureSource = Global.source.INPUT_2.ordinal();

                pressure_input_source_2.setChecked(false);

                // pressure control l2 settings
                pressure_l2_on_off_checkbox.setChecked(false);
                pressure_l2_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l2_1_layout.setVisibility(View.GONE);
                pressure_limit_l2_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l2_layout.setVisibility(View.GONE);
                // constant pressure l2 settings
                constant_pressure_l2_checkbox.setChecked(false);
                constant_pressure_l2_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l2_layout.setVisibility(View.GONE);

                // The WLM flag 2 keeps control 2 on, as in the deselect path.
                if (!deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }

                inversion_pressure_l2_checkbox.setChecked(false);
                max_pressure_threshold_l2_checkbox.setChecked(false);
                min_pressure_threshold_l2_checkbox.setChecked(false);
                break;
            case R.id.pressure_input_source_combine:

                pressureSource = combinationSourceType;

                pressure_input_source_combine.setChecked(false);

                // pressure control l3 settings
                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                pressure_l3_on_off_checkbox.setChecked(false);
                pressure_l3_on_off_checkbox.setVisibility(View.GONE);
                pressure_limit_l3_1_layout.setVisibility(View.GONE);
                pressure_limit_l3_2_layout.setVisibility(View.GONE);
                pressure_control_delay_l3_layout.setVisibility(View.GONE);
                // constant pressure l3 settings
                constant_pressure_l3_checkbox.setChecked(false);
                constant_pressure_l3_checkbox.setVisibility(View.GONE);
                constant_pressure_control_l3_layout.setVisibility(View.GONE);


                // This matches the combination deselect: both control flags are cleared only when
                // neither WLM flag is set.
                if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                    deviceSettings.setPressureInputControl2Flag(false);
                }

                inversion_pressure_l3_checkbox.setChecked(false);
                max_pressure_threshold_l3_checkbox.setChecked(false);
                min_pressure_threshold_l3_checkbox.setChecked(false);
                break;
        }

        // The constant value fields are reset only if the reset source holds them as constant
        // pressure. A constant flow setting on that source, or a setting held by another source,
        // is kept.
        if (deviceSettings.getConstantValueSource() == pressureSource) {
            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
            }
        }

    }

}
