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
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This screen edits the pressure, level, water meter, flow and binary output feature settings held
 * in deviceSettings. The checkbox listeners keep the input source selections consistent with those
 * settings.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {
    private final static String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    // help ID
    private static final int HELP_PRESSURE_ID = 0;
    private static final int HELP_LEVEL_CONTROL_ID = 1;
    private static final int HELP_WATER_METER_ID = 2;
    private static final int HELP_PSU_ID = 3;
    private static final int HELP_BINARY_OUTPUT = 4;

    // identification of dialog in use
    private static final int PSU_RUN_TIME_DIALOG = 1;
    private static final int PSU_PAUSE_TIME_DIALOG = 2;
    private static final int AMOUNT_RESET_TIME_DIALOG = 3;

    /**
     * Message counters start at 0 for each instance of the activity.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;
    private Bundle extras;

    private EditText dummyText;

    private Output output;


    private TextView ActIrr1Text;
    private LinearLayout ActIrrLine;

    private DeviceSettings deviceSettings;
    private Database db = null;
    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();


    // Pressure control
    private ImageView help_pressure_input_source_1,
            help_pressure_input_source_2,
            help_pressure_input_source_combine,
            pressure_advanced_arrow_l1,
            pressure_advanced_arrow_l2,
            pressure_advanced_arrow_l3;
    private CheckBox pressure_checkbox,
            pressure_input_source_1,
            pressure_input_source_2,
            pressure_input_source_combine;
    private LinearLayout pressure_input_source_layout,
           constant_pressure_control_l1_layout,
           constant_pressure_control_l2_layout,
           constant_pressure_control_l3_layout,
           constant_pressure_l1_hint_layout,
           constant_pressure_l2_hint_layout,
           constant_pressure_l3_hint_layout,
           constant_stop_pressure_l1_hint_layout,
           constant_stop_pressure_l2_hint_layout,
           constant_stop_pressure_l3_hint_layout,
           pressure_control_delay_l1_layout,
           pressure_control_delay_l2_layout,
           pressure_control_delay_l3_layout,
           level_control_delay_l1_layout,
           level_control_delay_l2_layout,
           level_control_delay_l3_layout,
           pressure_l1_on_off_hint_layout,
           pressure_stop_value_l1_layout,
           level_l1_on_off_hint_layout,
           pressure_l2_on_off_hint_layout,
           pressure_l3_on_off_hint_layout,
           level_l2_on_off_hint_layout,
           level_l3_on_off_hint_layout,
           pressure_stop_value_l2_layout,
           pressure_stop_value_l3_layout,
           pressure_limit_l1_1_layout,
           pressure_limit_l1_2_layout,
           pressure_limit_l2_1_layout,
           pressure_limit_l2_2_layout,
           pressure_limit_l3_1_layout,
           pressure_limit_l3_2_layout;
    private TextView pressure_set_point_l1_unit,
            pressure_set_point_l2_unit,
            pressure_set_point_l3_unit,
            pressure_stop_l1_value_unit,
            pressure_stop_l2_value_unit,
            pressure_stop_l3_value_unit,
            pressure_Kp_label_l1,
            pressure_Kp_label_l2,
            pressure_Kp_label_l3;
    private EditText pressure_set_point_l1_value,
            pressure_set_point_l2_value,
            pressure_set_point_l3_value,
            pressure_control_delay_l1_value,
            pressure_control_delay_l2_value,
            pressure_control_delay_l3_value,
            level_control_delay_l1_value,
            level_control_delay_l2_value,
            level_control_delay_l3_value,
            pressure_stop_l1_value,
            pressure_stop_l2_value,
            pressure_stop_l3_value,
            pressure_Kp_value_l1,
            pressure_Kp_value_l2,
            pressure_Kp_value_l3,
            pressure_Ki_value_l1,
            pressure_Ki_value_l2,
            pressure_Ki_value_l3;
    private Button  pressure_limit_l1_1_button,
                    pressure_limit_l1_2_button,
                    pressure_limit_l2_1_button,
                    pressure_limit_l2_2_button,
                    pressure_limit_l3_1_button,
                    pressure_limit_l3_2_button;
    private TextView pressure_limit_l1_1_unit,
            pressure_limit_l1_2_unit,
            pressure_limit_l2_1_unit,
            pressure_limit_l2_2_unit,
            pressure_limit_l3_1_unit,
            pressure_limit_l3_2_unit;
    private EditText pressure_limit_l1_1_value,
            pressure_limit_l1_2_value,
            pressure_limit_l2_1_value,
            pressure_limit_l2_2_value,
            pressure_limit_l3_1_value,
            pressure_limit_l3_2_value;
    // Pressure source combination selection
    private String[] combinationSource = null;
    /**
     * This is only the starting value. The combination dialog overwrites it with the chosen source
     * ordinal before pressureControlTypeSelection is called.
     */
    private int combinationSourceType = 3;
    /**
     * These limits follow from the largest 16-bit unsigned value, 65535. At a scale of 1/100,
     * pressure is capped at 655.35. At a scale of 1/10, level is capped at 6553.5.
     */
    private double maxPressureInput = 65535.0 / 100.0,
            maxLevelInput = 65535.0 / 10.0;


    // Level control
    private ImageView help_level_input_source_1,
            help_level_input_source_2,
            help_level_input_source_combine;
    private CheckBox level_checkbox,
            level_input_source_1,
            level_input_source_2,
            level_input_source_combine;
    private LinearLayout level_input_source_layout,
            level_limit_l1_1_layout,
            level_limit_l1_2_layout,
            level_limit_l2_1_layout,
            level_limit_l2_2_layout,
            level_limit_l3_1_layout,
            level_limit_l3_2_layout;
    private Button level_limit_l1_1_button,
            level_limit_l1_2_button,
            level_limit_l2_1_button,
            level_limit_l2_2_button,
            level_limit_l3_1_button,
            level_limit_l3_2_button;
    private TextView level_limit_l1_1_unit,
            level_limit_l1_2_unit,
            level_limit_l2_1_unit,
            level_limit_l2_2_unit,
            level_limit_l3_1_unit,
            level_limit_l3_2_unit;
    private EditText level_limit_l1_1_value,
            level_limit_l1_2_value,
            level_limit_l2_1_value,
            level_limit_l2_2_value,
            level_limit_l3_1_value,
            level_limit_l3_2_value;
    // Water meter
    private CheckBox water_meter_checkbox,
            water_amount_checkbox;
    private LinearLayout amount_layout;
    private TextView set_amount_unit;
    private EditText set_amount_value;


    private ImageView help_constant_flow_control;

    private LinearLayout flow_stop_value_l1_layout,
            flow_stop_value_l2_layout;
    private TextView flow_set_point_l1_unit,
            flow_set_point_l2_unit,
            flow_stop_l1_value_unit,
            flow_stop_l2_value_unit;
    private EditText flow_set_point_l1_value,
            flow_set_point_l2_value,
            flow_stop_l1_value,
            flow_stop_l2_value,
            flow_Kp_value_l1,
            flow_Kp_value_l2,
            flow_Ki_value_l1,
            flow_Ki_value_l2;
    private TextView flow_Kp_label_l1,
            flow_Kp_label_l2;
    private ImageView flow_advanced_arrow_l1,
            flow_advanced_arrow_l2;

    // Constant pressure flow control
    private CheckBox constant_flow_checkbox,
            constant_stop_flow_checkbox;

    private LinearLayout constant_flow_layout_l1,
            constant_flow_layout_l2;

    private ImageView help_constant_stop_flow_control,
            help_daily_amount_control;


    // PSK2A role feature
    private CheckBox psu_sunswitch_checkbox,
            psu_smartstart_checkbox,
            psu_timer_checkbox,
            psu_weak_grid_mode_checkbox,
            psu_speed_limit_checkbox;

    private LinearLayout role_feat_psu_view,
                psu_overview,
                psu_smartstart_valueline,
                psu_speed_label_line,
                psu_smartstart_labelLine,
                psu_timer_labelline,
                psu_timer_valueline;

    private CheckBox psu_always_checkbox;
    private ImageView psu_arrow;
    private Button rttimer_on_value;



    private Button psurttimer_on_value,
            psurttimer_off_value,
            saveButton;

    private LinearLayout psu_speed_value_line;
    private EditText    psu_speed_value,
                psu_smartstart_value,
                psu_ssw_limit1_value,
                psu_ssw_limit2_value;
    private PumpDatabase pumpDatabase;
    private LinearLayout psu_ssw_labelLine,
                psu_ssw_valueLine;
    private CheckBox tank_full_activate_checkbox,
                pump_speed_activate_checkbox,
                sun_switch_activate_checkbox,
                source_low_activate_checkbox;
    private ImageView binary_output_arrow,
                binary_output_line;
    private LinearLayout binary_output_overview;

    private boolean binaryOutputPumpSpeed,
                binaryOutputSunSwitch,
                binaryOutputSourceLow,
                binaryOutputTankFull;

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


    CompoundButton.OnCheckedChangeListener pressureSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only taps by the user get past this check, because the box is pressed only while it
            // is being touched. A setChecked call made from code, for example inside
            // resetPressureControl, leaves isPressed false, so it cannot trigger this logic again.
            if (buttonView.isPressed()) {
                int checkboxId = buttonView.getId();

                // A single input and the combined input exclude each other: reset the other selection
                if (checkboxId == R.id.pressure_input_source_1) {
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }
                } else if (checkboxId == R.id.pressure_input_source_2) {
                    if (pressure_input_source_combine.isChecked()) {
                        resetPressureControl(R.id.pressure_input_source_combine);
                    }
                } else if (checkboxId == R.id.pressure_input_source_combine) {
                    // Choosing the combined source untoggles any single input. It also removes
                    // that input from the device settings wherever it was the active pressure
                    // source.
                    if (pressure_input_source_1.isChecked()) {
                                        resetPressureControl(R.id.pressure_input_source_1);
                        // The control source is cleared only if it points at this input. A source
                        // set to the other input, or to a combination, is left alone.
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                                        // The constant value source is dropped only when it is
                                        // this input and the mode is a pressure mode. A constant
                                        // flow mode on the same input is kept.
                                        if (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal()
                                                        && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                                                        || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                        }
                                    }
                    if (pressure_input_source_2.isChecked()) {
                                        resetPressureControl(R.id.pressure_input_source_2);
                        if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal()) {
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                        }
                                        if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal()
                                                && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                                                    || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())) {
                                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                        }
                                    }
                                }

                // This runs after the exclusivity reset above. A new selection therefore always
                // starts with no conflicting source ticked.
                if (isChecked) {
                    // Create and pop up a dialog with a list of the selectable source combinations
                    if (checkboxId == R.id.pressure_input_source_combine) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPSK2A.this);
                        builder.setTitle(getString(R.string.feature_help_hint24));
                        builder.setItems(combinationSource, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dialog rows map by position: 0 is input 1 minus 2, 1 is input 2
                                // minus 1, and 2 is input 1 plus 2. Any other index falls back to
                                // input 1 minus 2. The row order of combinationSource must match
                                // this mapping.
                                switch (which) {
                                    case 0:
                                        combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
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
                                        break;
                                }
                            }
                        });
                        // The list cannot be dismissed without a choice. If it were cancelled, the
                        // combine box would stay ticked and pressureControlTypeSelection would
                        // never run for it.
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        pressureControlTypeSelection(checkboxId);
                    }
                } else {
                    // Unticking any source box, including the combined one, resets only the
                    // control tied to that box.
                    resetPressureControl(checkboxId);
                }
            }
        }
    };

    /**
     * Unlike the source listener, this one has no isPressed guard. It runs for changes made from
     * code as well as for taps, so restoring the checkbox state can also clear the device settings
     * below.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                pressure_input_source_layout.setVisibility(View.VISIBLE);
            } else {
                pressure_input_source_layout.setVisibility(View.GONE);
                // Sensor 1 takes precedence. The sensor 2 branch runs only when sensor 1 is not a
                // pressure sensor without the WLM flag. If both qualify, only sources involving
                // input 1 or a combination are cleared.
                if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
                    // The stored source is used as an index into the enum values. A stored number
                    // outside that range throws ArrayIndexOutOfBoundsException.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        // Combined sources are cleared too, since each of them reads input 1.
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

                    // The constant value setting is reset for either pressure mode, whatever its
                    // stored source. Flow and other modes are untouched.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                } else if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        // Combined sources are cleared too, since each of them reads input 2.
                        case INPUT_2:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                    // This matches the sensor 1 branch: either pressure mode is dropped regardless
                    // of its source.
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
                            || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                    }
                }
            }
        }
    };

}
