package com.torvifen.activities;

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
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen for pump features held in deviceSettings. Pressure sources are chosen with check boxes
 * whose listeners keep the control 1 source and the constant value settings consistent with the
 * boxes.
 */
public class PumpFeaturesPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    Bundle originalExtras=new Bundle();
    Bundle originalDeviceSettings=new Bundle();

    private boolean binaryOutputTankFull;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;

    private String[] combinationSource = null;
    /**
     * Holds a Global.source ordinal. The combine dialog overwrites it with the user's choice
     * before pressureControlTypeSelection reads it.
     */
    private int combinationSourceType = 3;


    /**
     * 655.35 is 65535 hundredths and 6553.5 is 65535 tenths: the same count at two step sizes.
     */
    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    private static final String TAG;

    /**
     * Help ids are told apart by value, so each must stay distinct.
     */
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_BINARY_OUTPUT = 3;
    private static final AtomicInteger sNextGeneratedId;

    // Pressure input source selection: input 1, input 2 or a combination of both
    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                // Reacts to the three pressure source boxes. Checking one resets what conflicts
                // with it and then starts control type selection. Unchecking one resets that
                // source's pressure control.
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                    // Only taps by the user go past this check. resetPressureControl and other
                    // code can change these boxes with setChecked, and those changes return here,
                    // so one reset cannot trigger another.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Final so that the dialog's click listener, which runs later, uses the box
                    // that opened it.
                    final int checkboxId = buttonView.getId();

                    switch (checkboxId) {
                        case R.id.pressure_input_source_1:
                            // A single input cannot stay selected alongside the combination, so
                            // picking input 1 undoes a checked combine box first.
                            if(pressure_input_source_combine.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_combine);
                            }
                            break;
                        case R.id.pressure_input_source_2:
                            // Same as for input 1: picking input 2 undoes a checked combine box.
                            if(pressure_input_source_combine.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_combine);
                            }
                            break;
                        // Combining takes over both single inputs. Each checked single input is
                        // reset, and settings that point at that input are cleared.
                        case R.id.pressure_input_source_combine:
                            if(pressure_input_source_1.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_1);
                                // Pressure control 1 is cleared only if it used this exact input.
                                // Any other source it holds is kept.
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                }
                                // The constant value is dropped only when it reads input 1 as
                                // constant pressure or constant stop pressure. Other constant
                                // settings on input 1 stay.
                                if((deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) ||
                                        (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal() &&
                                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            if(pressure_input_source_2.isChecked()){
                                resetPressureControl(R.id.pressure_input_source_2);
                                if(deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                }
                                // Same rule as for input 1, for constant values read from input 2.
                                if((deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                                        deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()) ||
                                        (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() &&
                                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // The reset above runs first, so the new selection starts from cleared
                    // settings for the other boxes.
                    if (isChecked) {
                        // a combined source first asks how the two inputs are combined
                        if (checkboxId == R.id.pressure_input_source_combine) {

                            AlertDialog.Builder level_device_builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
                            level_device_builder.setTitle(getString(R.string.feature_help_hint24));
                            level_device_builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int deviceType) {
                                    // The item index must follow the order of combinationSource: 0
                                    // gives input 1 minus 2, 1 gives input 2 minus 1, 2 gives
                                    // input 1 plus 2. Any other index falls back to input 1 minus
                                    // 2.
                                    switch (deviceType) {
                                        case 0:
                                            combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                            // combinationSourceType is set before this call in
                                            // every case, so the selection sees the type just
                                            // chosen.
                                            pressureControlTypeSelection(checkboxId);
                                            break;
                                        case 1:
                                            combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
                                            pressureControlTypeSelection(checkboxId);
                                            break;
                                        case 2:
                                            combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
                                            pressureControlTypeSelection(checkboxId);
                                            break;
                                        default:
                                            combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
                                            pressureControlTypeSelection(checkboxId);
                                    }
                                }
                            });
                            // The dialog cannot be dismissed without a choice. Dismissing it would
                            // leave the combine box checked while pressureControlTypeSelection
                            // never ran for it.
                            level_device_builder.setCancelable(false);
                            level_device_builder.show();

                        } else {
                            // A single input needs no extra choice and goes straight to control
                            // type selection.
                            pressureControlTypeSelection(checkboxId);
                        }

                    } else {
                        // reset the pressure control of this source
                        resetPressureControl(checkboxId);
                    }
                }

            };

    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener()
            {
                // This has no isPressed check, so it also runs when the box is changed from code.
                // Checking only shows the source choices. Unchecking hides them and clears control
                // 1 and constant pressure settings that depend on a pressure sensor input.
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if (isChecked) {
                        pressure_input_source_layout.setVisibility(View.VISIBLE);
                    } else {
                        //recover constant setting to default
                        pressure_input_source_layout.setVisibility(View.GONE);
                        // The input 1 branch wins. The input 2 branch runs only when input 1 is
                        // not a pressure sensor, or is one but has its WLM flag set.
                        if(deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                            // values()[...] throws if the stored source is not a valid
                            // Global.source ordinal. The switch has no default, so NO_SOURCE and
                            // the other input's source stay as they are.
                            switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                                case INPUT_1:
                                case INPUT_1_MINUS_2:
                                case INPUT_2_MINUS_1:
                                case INPUT_1_PLUS_2:
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                    break;
                            }
                            // This clears constant pressure and constant stop pressure whatever
                            // input the constant value uses, unlike the combine path above, which
                            // first checks that the input matches.
                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                            // Mirror of the input 1 branch with INPUT_2 as the single source. The
                            // combined sources are cleared in both branches, since each uses both
                            // inputs.
                            switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                                case INPUT_2:
                                case INPUT_1_MINUS_2:
                                case INPUT_2_MINUS_1:
                                case INPUT_1_PLUS_2:
                                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setPressureInputControl1Flag(false);
                                    break;
                            }
                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }
                }
            };
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private TextView ActIrr1Text;
    private EditText irrLimitEt;
    private Output output;
    private LinearLayout flow_stop_value_l2_layout;
    private LinearLayout binary_output_overview;
    private LinearLayout level_input_source_layout;
    private ImageView binary_output_line;
    private ImageView binary_output_arrow;
    private EditText dummyText;
    private Bundle extras;
    private ImageView help_pressure_input_source_1;
    private ImageView help_pressure_input_source_2;
    private ImageView help_pressure_input_source_combine;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;
    private LinearLayout amount_layout;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;
    private EditText flow_Ki_value_l1;
    private EditText flow_Ki_value_l2;
    private TextView flow_Kp_label_l1;
    private TextView flow_Kp_label_l2;
    private EditText flow_Kp_value_l1;
    private EditText flow_Kp_value_l2;
    private ImageView flow_advanced_arrow_l1;
    private ImageView flow_advanced_arrow_l2;
    private TextView flow_set_point_l1_unit;
    private EditText flow_set_point_l1_value;
    private TextView flow_set_point_l2_unit;
    private EditText flow_set_point_l2_value;
    private EditText flow_stop_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_stop_l2_value;
    private TextView flow_stop_l2_value_unit;
    private LinearLayout flow_stop_value_l1_layout;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;
    private ImageView help_daily_amount_control;
    private CheckBox level_checkbox;
    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;
    private LinearLayout level_control_delay_l2_layout;
    private EditText level_control_delay_l2_value;
    private LinearLayout level_control_delay_l3_layout;
    private EditText level_control_delay_l3_value;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_l2_on_off_hint_layout;
    private LinearLayout level_l3_on_off_hint_layout;
    private Button level_limit_l1_1_button;
    private LinearLayout level_limit_l1_1_layout;
    private TextView level_limit_l1_1_unit;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private LinearLayout level_limit_l1_2_layout;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private LinearLayout level_limit_l2_1_layout;
    private TextView level_limit_l2_1_unit;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private LinearLayout level_limit_l2_2_layout;
    private TextView level_limit_l2_2_unit;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private LinearLayout level_limit_l3_1_layout;
    private TextView level_limit_l3_1_unit;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private LinearLayout level_limit_l3_2_layout;
    private TextView level_limit_l3_2_unit;
    private EditText level_limit_l3_2_value;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout power_pack_activate_layout;
    private EditText pressure_Ki_value_l1;
    private EditText pressure_Ki_value_l2;
    private EditText pressure_Ki_value_l3;
    private TextView pressure_Kp_label_l1;
    private TextView pressure_Kp_label_l2;
    private TextView pressure_Kp_label_l3;
    private EditText pressure_Kp_value_l1;
    private EditText pressure_Kp_value_l2;
    private EditText pressure_Kp_value_l3;
    private ImageView pressure_advanced_arrow_l1;
    private ImageView pressure_advanced_arrow_l2;
    private ImageView pressure_advanced_arrow_l3;
    private CheckBox pressure_checkbox;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;
    private LinearLayout pressure_control_delay_l2_layout;
    private EditText pressure_control_delay_l2_value;
    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private LinearLayout pressure_input_source_layout;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private Button pressure_limit_l1_1_button;
    private LinearLayout pressure_limit_l1_1_layout;
    private TextView pressure_limit_l1_1_unit;
    private EditText pressure_limit_l1_1_value;
    private Button pressure_limit_l1_2_button;
    private LinearLayout pressure_limit_l1_2_layout;
    private TextView pressure_limit_l1_2_unit;
    private EditText pressure_limit_l1_2_value;
    private Button pressure_limit_l2_1_button;
    private LinearLayout pressure_limit_l2_1_layout;
    private TextView pressure_limit_l2_1_unit;
    private EditText pressure_limit_l2_1_value;
    private Button pressure_limit_l2_2_button;
    private LinearLayout pressure_limit_l2_2_layout;
    private TextView pressure_limit_l2_2_unit;
    private EditText pressure_limit_l2_2_value;
    private Button pressure_limit_l3_1_button;
    private LinearLayout pressure_limit_l3_1_layout;
    private TextView pressure_limit_l3_1_unit;
    private EditText pressure_limit_l3_1_value;
    private Button pressure_limit_l3_2_button;
    private LinearLayout pressure_limit_l3_2_layout;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_2_value;
    private TextView pressure_set_point_l1_unit;
    private EditText pressure_set_point_l1_value;
    private TextView pressure_set_point_l2_unit;
    private EditText pressure_set_point_l2_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_set_point_l3_value;
    private EditText pressure_stop_l1_value;
    private TextView pressure_stop_l1_value_unit;
    private EditText pressure_stop_l2_value;
    private TextView pressure_stop_l2_value_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private CheckBox pump_speed_activate_checkbox;
    private Button rttimer_on_value;
    private Button saveButton;
    private TextView set_amount_unit;
    private EditText set_amount_value;
    private CheckBox source_low_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;
}
