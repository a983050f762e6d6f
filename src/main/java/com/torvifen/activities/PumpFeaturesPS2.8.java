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
 * Activity where each pressure source (input 1, input 2 or the sensor combination) can be given a
 * pressure control mode. deviceSettings holds the chosen modes. The panel suffixes l1, l2 and l3
 * belong to input 1, input 2 and the combined box, and their visibility is kept in step with those
 * settings.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    /**
     * Source value written for the combined sensor into the same fields that otherwise hold
     * Global.source ordinals. It must differ from the ordinals of INPUT_1, INPUT_2 and NO_SOURCE,
     * or the equality checks below could not tell the combined row from a single input.
     */
    private int combinationSourceType = 3;

    /**
     * Opens the mode picker for the checkbox with the given view id, which is one of the three
     * pressure source boxes. Every outcome either records the mode for that source in
     * deviceSettings and shows its panels, or calls resetPressureControl to undo the check.
     */
    private void pressureControlTypeSelection(final int id) {
        final String[] items = new String[]{getString(R.string.feature_pressure_on_off), getString(R.string.feature_constant_pressure), getString(R.string.feature_constant_stop_pressure)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.feature_help_hint20));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // There is a single on/off pressure control slot (Control1). If it is
                        // already enabled, the new choice is refused and the box is unchecked,
                        // rather than moving the slot to this source.
                        if (deviceSettings.isPressureInputControl1Flag()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setPressureInputControl1Flag(true);

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
                                pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);

                                // A source shows only one mode's panels. If the constant value
                                // mode already uses this same source, its panels are hidden in
                                // favour of the on/off ones, but the constant setting itself is
                                // left unchanged.
                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()) {
                                    constant_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
                                pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()) {
                                    constant_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                // The combined sensor is identified in the settings by
                                // combinationSourceType, not by a Global.source ordinal.
                                deviceSettings.setPressureControl1Source(combinationSourceType);
                                // While the combined box is selected, its label carries the
                                // combination text. resetPressureControl restores the bare label.
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getConstantValueSource() == combinationSourceType) {
                                    constant_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
                                    constant_pressure_control_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 1:
                        // Only one constant-value mode may exist at a time, flow or pressure. If
                        // any is already set, the choice is refused: the box is unchecked through
                        // resetPressureControl and a hint is shown. The same rule applies to
                        // constant stop pressure below.
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_PRESSURE.ordinal());

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                // Constant pressure has no stop value. Only constant stop pressure
                                // shows this row.
                                pressure_stop_value_l1_layout.setVisibility(View.GONE);

                                // Mirror of the on/off branch: if the on/off control sits on this
                                // same source, its panels are hidden, while its flag and source
                                // stay set.
                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.GONE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.GONE);

                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                            resetPressureControl(id);
                            BaseUtils.showToast(PumpFeaturesPS2.this, getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
                        } else {
                            // Constant stop pressure uses the same constant value slot as constant
                            // pressure. Choosing it also shows the stop value row.
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal());

                            if (id == R.id.pressure_input_source_1) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_1.ordinal());
                                constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l1_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l1_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_2) {
                                deviceSettings.setConstantValueSource(Global.source.INPUT_2.ordinal());
                                constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l2_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l2_layout.setVisibility(View.GONE);
                                }
                            } else if (id == R.id.pressure_input_source_combine) {
                                deviceSettings.setConstantValueSource(combinationSourceType);
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                                constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                                pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);

                                if (deviceSettings.getPressureControl1Source() == combinationSourceType) {
                                    pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_1_layout.setVisibility(View.GONE);
                                    pressure_limit_l3_2_layout.setVisibility(View.GONE);
                                    pressure_control_delay_l3_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    // setItems offers only three entries, so this fallback treats any other index
                    // like a refusal.
                    default:
                        resetPressureControl(id);
                        break;
                }
            }
        });
        // Dismissing the dialog without a choice unchecks the box, so it is not left checked with
        // no mode recorded.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetPressureControl(id);
            }
        });
        builder.show();
    }

    /**
     * Undoes one pressure source box. It unchecks the box, hides all of its panels and releases
     * the settings that point to this source, except an on/off control held by a WLM flag.
     */
    private void resetPressureControl(int id) {
        // Stays 0 when the id matches none of the three boxes, so the final check then compares
        // the constant value source against 0.
        int constantSource = 0;

        if (id == R.id.pressure_input_source_1) {
            constantSource = Global.source.INPUT_1.ordinal();
            pressure_input_source_1.setChecked(false);

            pressure_l1_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l1_1_layout.setVisibility(View.GONE);
            pressure_limit_l1_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l1_layout.setVisibility(View.GONE);

            constant_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l1_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l1_layout.setVisibility(View.GONE);

            // The on/off control is released only if it is on input 1 and isPressureWLMFlag is not
            // set. With that flag set, the source and enable flag are kept even though the panels
            // are hidden.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && !deviceSettings.isPressureWLMFlag()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (id == R.id.pressure_input_source_2) {
            constantSource = Global.source.INPUT_2.ordinal();
            pressure_input_source_2.setChecked(false);

            pressure_l2_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l2_1_layout.setVisibility(View.GONE);
            pressure_limit_l2_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l2_layout.setVisibility(View.GONE);

            constant_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l2_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l2_layout.setVisibility(View.GONE);

            // Same rule for input 2, guarded by isPressureWLMFlag2 instead.
            if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        } else if (id == R.id.pressure_input_source_combine) {
            constantSource = combinationSourceType;
            pressure_input_source_combine.setChecked(false);
            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination));

            pressure_l3_on_off_hint_layout.setVisibility(View.GONE);
            pressure_limit_l3_1_layout.setVisibility(View.GONE);
            pressure_limit_l3_2_layout.setVisibility(View.GONE);
            pressure_control_delay_l3_layout.setVisibility(View.GONE);

            constant_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_stop_pressure_l3_hint_layout.setVisibility(View.GONE);
            constant_pressure_control_l3_layout.setVisibility(View.GONE);

            // The combined row is kept while either WLM flag is set, whereas each single input
            // checks only its own flag. Only when the on/off control sits on this source and
            // neither flag is set are its source and enable flag cleared, and they are cleared
            // together.
            if (deviceSettings.getPressureControl1Source() == combinationSourceType && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                deviceSettings.setPressureInputControl1Flag(false);
            }
        }

        // Runs for every id. Only the pressure-based constant modes are cleared, so a constant
        // flow or constant stop flow setting on the same source value survives unchecking a
        // pressure box.
        if (deviceSettings.getConstantValueSource() == constantSource && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
        }
    }
}
