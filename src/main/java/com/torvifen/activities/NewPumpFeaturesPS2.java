package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Activity for editing the pump feature settings held in deviceSettings. The pressure part pairs
 * each input source with its own control row: input 1 with L1, input 2 with L2 and the sensor
 * combination with L3.
 */
public class NewPumpFeaturesPS2  extends AppCompatActivity {

    private final static String TAG = NewPumpFeaturesPS2.class.getSimpleName();
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    private Bundle extras;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    private Output output;

    private LinearLayout sun_switch_stop_pump_layout, power_pack_activate_layout;
    private CheckBox source_low_activate_checkbox, tank_full_activate_checkbox, pump_speed_activate_checkbox, sun_switch_activate_checkbox, sun_switch_stop_pump_checkbox, power_pack_activate_checkbox;
    private boolean binaryOutputSourceLow, binaryOutputTankFull, binaryOutputPumpSpeed, binaryOutputSunSwitch;

    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;
    private Button saveButton;

    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_2,level_input_source_1,level_input_source_combine;
    private ImageView help_level_input_source_2, help_level_input_source_1, help_level_input_source_combine;

    private LinearLayout level_limit_l1_1_layout, level_limit_l1_2_layout, level_limit_l2_1_layout, level_limit_l2_2_layout,
            level_limit_l3_1_layout, level_limit_l3_2_layout;
    private EditText level_limit_l1_1_value, level_limit_l1_2_value, level_limit_l2_1_value, level_limit_l2_2_value,
            level_limit_l3_1_value, level_limit_l3_2_value;
    private TextView level_limit_l1_1_unit, level_limit_l1_2_unit, level_limit_l2_1_unit, level_limit_l2_2_unit,
            level_limit_l3_1_unit, level_limit_l3_2_unit;
    private Button level_limit_l1_1_button, level_limit_l1_2_button, level_limit_l2_1_button, level_limit_l2_2_button,
            level_limit_l3_1_button, level_limit_l3_2_button;

    private LinearLayout level_control_delay_l1_layout, level_control_delay_l2_layout, level_control_delay_l3_layout;
    private EditText level_control_delay_l1_value, level_control_delay_l2_value, level_control_delay_l3_value;

    private CheckBox pressure_checkbox;
    private LinearLayout pressure_input_source_layout;

    private LinearLayout pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, pressure_limit_l2_1_layout, pressure_limit_l2_2_layout,
            pressure_limit_l3_1_layout, pressure_limit_l3_2_layout;
    private EditText pressure_limit_l1_1_value, pressure_limit_l1_2_value, pressure_limit_l2_1_value, pressure_limit_l2_2_value,
            pressure_limit_l3_1_value, pressure_limit_l3_2_value;
    private TextView pressure_limit_l1_1_unit, pressure_limit_l1_2_unit, pressure_limit_l2_1_unit, pressure_limit_l2_2_unit,
            pressure_limit_l3_1_unit, pressure_limit_l3_2_unit;
    private Button pressure_limit_l1_1_button, pressure_limit_l1_2_button, pressure_limit_l2_1_button, pressure_limit_l2_2_button,
            pressure_limit_l3_1_button, pressure_limit_l3_2_button;

    private LinearLayout pressure_control_delay_l1_layout, pressure_control_delay_l2_layout, pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l1_value, pressure_control_delay_l2_value, pressure_control_delay_l3_value;

    private LinearLayout min_restart_condition_l1_line, max_restart_condition_l1_line, min_restart_condition_l2_line, max_restart_condition_l2_line,
            min_restart_condition_l3_line, max_restart_condition_l3_line;
    private LinearLayout min_restart_condition_l1_layout, max_restart_condition_l1_layout, min_restart_condition_l2_layout,
            max_restart_condition_l2_layout, min_restart_condition_l3_layout, max_restart_condition_l3_layout;
    private EditText min_restart_condition_l1_value, max_restart_condition_l1_value, min_restart_condition_l2_value,
            max_restart_condition_l2_value, min_restart_condition_l3_value, max_restart_condition_l3_value;
    private Spinner min_restart_l1_spinner, max_restart_l1_spinner, min_restart_l2_spinner, max_restart_l2_spinner,
            min_restart_l3_spinner, max_restart_l3_spinner;
    private LinearLayout min_restart_condition_flow_line, max_restart_condition_flow_line;

    private LinearLayout min_restart_condition_flow_layout, max_restart_condition_flow_layout;
    private EditText min_restart_condition_flow_value, max_restart_condition_flow_value;
    private Spinner min_restart_flow_spinner, max_restart_flow_spinner;

    private LinearLayout min_overshoot_tolerance_flow_layout, max_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title, max_overshoot_tolerance_flow_title;
    private EditText min_overshoot_tolerance_flow_value, max_overshoot_tolerance_flow_value;

    private LinearLayout min_overshoot_tolerance_l1_layout, max_overshoot_tolerance_l1_layout, min_overshoot_tolerance_l2_layout,
            max_overshoot_tolerance_l2_layout, min_overshoot_tolerance_l3_layout, max_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l1_title, max_overshoot_tolerance_l1_title, min_overshoot_tolerance_l2_title,
            max_overshoot_tolerance_l2_title, min_overshoot_tolerance_l3_title, max_overshoot_tolerance_l3_title;
    private EditText min_overshoot_tolerance_l1_value, max_overshoot_tolerance_l1_value, min_overshoot_tolerance_l2_value,
            max_overshoot_tolerance_l2_value, min_overshoot_tolerance_l3_value, max_overshoot_tolerance_l3_value;

    private LinearLayout min_flow_threshold_value_layout, max_flow_threshold_value_layout;
    private CheckBox min_flow_threshold_checkbox, max_flow_threshold_checkbox;
    private EditText min_flow_threshold_value, max_flow_threshold_value;
    private TextView min_flow_threshold_unit, max_flow_threshold_unit;

    private LinearLayout min_pressure_threshold_l1_value_layout, max_pressure_threshold_l1_value_layout,
            min_pressure_threshold_l2_value_layout, max_pressure_threshold_l2_value_layout,
            min_pressure_threshold_l3_value_layout, max_pressure_threshold_l3_value_layout;
    private CheckBox min_pressure_threshold_l1_checkbox, max_pressure_threshold_l1_checkbox,
            min_pressure_threshold_l2_checkbox, max_pressure_threshold_l2_checkbox,
            min_pressure_threshold_l3_checkbox, max_pressure_threshold_l3_checkbox;
    private EditText min_pressure_threshold_l1_value, max_pressure_threshold_l1_value,
            min_pressure_threshold_l2_value, max_pressure_threshold_l2_value,
            min_pressure_threshold_l3_value, max_pressure_threshold_l3_value;
    private TextView min_pressure_threshold_l1_unit, max_pressure_threshold_l1_unit,
            min_pressure_threshold_l2_unit, max_pressure_threshold_l2_unit,
            min_pressure_threshold_l3_unit, max_pressure_threshold_l3_unit;

    private LinearLayout constant_flow_layout;
    private CheckBox constant_flow_checkbox;

    private EditText flow_set_point_value, flow_Kp_value, irrLimitEt;

    private TextView flow_set_point_unit,flow_Kp_label;

    private LinearLayout IrrLimitLabelLine1, IrrLimitLabelLine2, IrrLimitValueLine1;

    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private CheckBox inversion_flow_checkbox;
    private CheckBox inversion_pressure_l1_checkbox, inversion_pressure_l2_checkbox, inversion_pressure_l3_checkbox;
    private LinearLayout Act_Irr_1_value_layout;
    private TextView ActIrr1Text;

    private EditText staticHeadEditText;
    private EditText dummyText;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_line, binary_output_arrow;

    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;

    private CheckBox pressure_l1_on_off_checkbox, pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox;
    private CheckBox pressure_input_source_1, pressure_input_source_2, pressure_input_source_combine;
    private ImageView help_pressure_input_source_1, help_pressure_input_source_2, help_pressure_input_source_combine;

    private LinearLayout constant_pressure_control_l1_layout, constant_pressure_control_l2_layout, constant_pressure_control_l3_layout;
    private CheckBox constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;
    private EditText pressure_Kp_value_l1, pressure_Kp_value_l2, pressure_Kp_value_l3;
    private TextView pressure_Kp_label_l1, pressure_Kp_label_l2, pressure_Kp_label_l3;
    private TextView pressure_set_point_l1_unit, pressure_set_point_l2_unit, pressure_set_point_l3_unit;
    private EditText pressure_set_point_l1_value, pressure_set_point_l2_value, pressure_set_point_l3_value;

    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;

    /**
     * Labels for the combination dialog. Their order must match the index mapping in the dialog's
     * click handler: index 1 is 2 minus 1, index 2 is 1 plus 2, and every other index is 1 minus
     * 2.
     */
    private String[] combinationSource = null;
    /**
     * Holds an ordinal of Global.source. It is overwritten each time the user picks an entry in
     * the combination dialog.
     */
    private int combinationSourceType = 3;

    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    /**
     * Reacts to the user picking a pressure input source. Switching between a single input and the
     * combined input resets the other one; picking the combined input asks for the combination type.
     */
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // only react to user interaction, not to programmatic changes
            if (!button.isPressed()) {
                return;
            }
            // Single inputs and the combination cannot both be active. Pressing input 1 or input 2
            // resets the combination if it is checked, and pressing the combination resets both
            // single inputs.
            int id = button.getId();
            if (id == R.id.pressure_input_source_1) {
                if (pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
                // This runs on every press, unchecking included. On an uncheck,
                // resetPressureControl(id) further down runs after this line.
                pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
            } else if (id == R.id.pressure_input_source_2) {
                if (pressure_input_source_combine.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_combine);
                }
                pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            } else if (id == R.id.pressure_input_source_combine) {
                if (pressure_input_source_1.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_1);
                }
                if (pressure_input_source_2.isChecked()) {
                    resetPressureControl(R.id.pressure_input_source_2);
                }
                pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
            }

            // Checking input 1 or input 2 needs nothing beyond the visibility change above. Only
            // the combination asks for more detail, and any uncheck resets the controls of that
            // source.
            if (isChecked) {
                if (id == R.id.pressure_input_source_combine) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                    builder.setTitle(getString(R.string.feature_help_hint24));
                    builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint("SetTextI18n")
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 and any unexpected index both fall back to INPUT_1_MINUS_2,
                            // so a type is always set once the user picks an entry.
                            switch (which) {
                                case 1:
                                    combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                    break;
                                case 2:
                                    combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                    break;
                                default:
                                    combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                    break;
                            }
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination)
                                    + getCombinationText());
                        }
                    });
                    // The dialog cannot be dismissed with back or an outside touch. The user must
                    // choose a combination, which keeps the label and combinationSourceType set
                    // together.
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {
                resetPressureControl(id);
            }
        }
    };

    /**
     * Unlike the source listener, this has no isPressed guard. setChecked calls from code
     * therefore select or deselect functions too, for example the setChecked(false) calls when
     * pressure control is switched off.
     */
    CompoundButton.OnCheckedChangeListener pressureControlTypeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                selectPressureControlFunctions(button.getId());
            } else {
                deselectPressureControlFunctions(button.getId());
            }
        }
    };

    /**
     * Shows the pressure input sources when pressure control is enabled; when it is disabled,
     * clears every pressure based control from the device settings and the UI.
     */
    CompoundButton.OnCheckedChangeListener controlPumpByPressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Checking only reveals the source choices. Unchecking first clears the pressure controls
        // in deviceSettings and then clears the UI.
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked) {
                pressure_input_source_layout.setVisibility(View.VISIBLE);
                return;
            }
            pressure_input_source_layout.setVisibility(View.GONE);

            // Input 1 is cleared only when its sensor flag is set and its WLM flag is not.
            // getPressureControl1Source must be a valid Global.source ordinal, because
            // values()[...] throws for an index outside the enum.
            if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                // Sources that use input 1, alone or in a combination, are set back to NO_SOURCE.
                // Any other source value is left as it is.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                        break;
                    default:
                        break;
                }
                // A constant value setting of CONSTANT_PRESSURE_EVO_1 is dropped together with its
                // source, so the constant value setting stays consistent with its source.
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }
            // For input 2 only the control flag is cleared here. The check on the constant value
            // setting repeats the one above, so it is cleared if either branch applies.
            if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                deviceSettings.setPressureInputControl2Flag(false);
                if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                }
            }

            // The UI is cleared after the settings. Any listener these setChecked calls trigger
            // therefore sees settings that are already cleared.
            pressure_input_source_1.setChecked(false);
            pressure_input_source_2.setChecked(false);
            pressure_input_source_combine.setChecked(false);
            pressure_l1_on_off_checkbox.setChecked(false);
            constant_pressure_l1_checkbox.setChecked(false);
            pressure_l2_on_off_checkbox.setChecked(false);
            constant_pressure_l2_checkbox.setChecked(false);
            pressure_l3_on_off_checkbox.setChecked(false);
            constant_pressure_l3_checkbox.setChecked(false);
            // A setChecked call from code is not a press, so pressureSourceOnCheckedChangeListener
            // returns early on the changes above. Each source is therefore reset explicitly here.
            resetPressureControl(R.id.pressure_input_source_1);
            resetPressureControl(R.id.pressure_input_source_2);
            resetPressureControl(R.id.pressure_input_source_combine);
        }
    };
}
