package com.torvifen.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Dialog where additional pump feature settings can be changed.
 */

public class NewPumpFeaturesPS2 extends AppCompatActivity {
    private static final String TAG = NewPumpFeaturesPS2.class.getSimpleName();

    private Bundle extras;

    /**
     * These mirror bits 1, 2, 4 and 8 of the binary output mask as loaded in
     * loadBinaryOutputSettings.
     */
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;


    private DeviceSettings deviceSettings;

    private Output output;
    private PumpDatabase pumpDatabase;

    /**
     * Help text selectors passed to showHelp: 0 gives the default message, 1 the alternative one.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    private EditText dummyText;
    private EditText irrLimitEt;

    // level
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l3_2_layout;


    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private Button level_limit_l2_1_button;
    private Button level_limit_l2_2_button;
    private Button level_limit_l3_1_button;
    private Button level_limit_l3_2_button;

    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;
    private EditText level_limit_l2_1_value;
    private EditText level_limit_l2_2_value;
    private EditText level_limit_l3_1_value;
    private EditText level_limit_l3_2_value;

    private EditText level_control_delay_l1_value;  // Level Control Delay L1
    private EditText level_control_delay_l2_value;  // Level Control Delay L2
    private EditText level_control_delay_l3_value;  // Level Control Delay L3

    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    // water meter
    private CheckBox water_meter_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;

    private LinearLayout amount_layout;
    private LinearLayout constant_flow_layout;

    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;


    // binary output
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;

    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;

    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;


    private LinearLayout power_pack_activate_layout; // power pack row, shown only for PS2-1800 controllers
    private CheckBox sun_switch_stop_pump_checkbox; // for interaction with Sunswitch option 1

    /**
     * Snapshot of the settings as they were on opening; it is only read in cancelSystem.
     */
    Bundle originalDeviceSettings = new Bundle();

    /**
     * Value of the control 1 source that marks the combined input, compared in resetLevelControl.
     */
    private int combinationSourceType = 3;

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and is truncated toward zero, for example 512.9
            // becomes 512. The intent is expected to carry extras.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    private void resetLevelControl(int viewId) {
        switch (viewId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);
                // The device setting is cleared only when control 1 is driven by input 1 and the
                // WLM flag is set; otherwise only the screen is reset and the stored source is
                // kept.
                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal()
                        && deviceSettings.isPressureWLMFlag()) {  // PS2
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);   // PS2
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);
                // For input 2 only the control 2 flag is cleared; control 1's source is not
                // touched here.
                if (deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false); // PS2
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);

                // Restores the default label, since the combination checkbox text may have been
                // changed while it was active.
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));

                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                // The combination is cleared only when control 1 uses the combination source value
                // and both WLM flags are set; then both input flags are cleared together.
                if (deviceSettings.getPressureControl1Source() == combinationSourceType
                        && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {    // PS2
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);  // PS2
                    deviceSettings.setPressureInputControl2Flag(false); // PS2
                }
                break;
            default:
                break;
        }
    }

    private void loadControlWaterMeter() {

        boolean flowFlag = deviceSettings.isFlowMeterFlag();

        water_meter_checkbox.setClickable(flowFlag);

        boolean dailyAmountControlFlag = false;
        // Amount control settings 1 and 2 both count as daily amount control being active; any
        // other value leaves it off.
        if ((deviceSettings.getAmountControlSetting() == 1)
                || (deviceSettings.getAmountControlSetting() == 2)) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            dailyAmountControlFlag = true;
        }

        boolean constantFlowControlFlag = false;
        // Constant flow counts as active only when both the setting is CONSTANT_FLOW_EVO_1 and the
        // source is BINARY_FLOW.
        if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
                && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal())) {

            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
            constantFlowControlFlag = true;
        }

        // An active amount or flow control enables and checks the water meter box even when the
        // flow meter flag is off.
        if (dailyAmountControlFlag || constantFlowControlFlag) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {

            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);

            // The box is disabled and greyed only when there is no flow meter and no water control
            // is active; waterMeterMsg 1 then selects the alternative help text.
            if (!flowFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Listener is attached only after the checkbox state is set above, so loading the stored
        // settings does not fire the change handler.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

    private void loadBinaryOutputSettings() {
        // The overview starts collapsed only when no output bit is set and sun switch setting 2 is
        // not active; setting 2 alone keeps it open.
        if ((deviceSettings.getBinaryOutputSettings() == 0) && deviceSettings.getSunswitchSettings() != 2) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);   // drawable image for down arrow
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);   // drawable image for up arrow
        }

        // binary output settings are a bit mask: 1 pump speed, 2 sun switch, 4 source low, 8 tank full
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        // Bit 2 also checks the stop-pump option, keeping the two sun switch checkboxes in step.
        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            // With sun switch setting 2 this checkbox is left alone here, because it is forced on
            // further down; clearing it first would drop the state shown on screen.
            if (deviceSettings.getSunswitchSettings() != 2) {
                sun_switch_activate_checkbox.setChecked(false);
            }
            sun_switch_stop_pump_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }


        // Sun switch setting 2 forces both the sun switch and power pack boxes on and shows the
        // irradiation limit rows, whatever bit 2 of the output mask says.
        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);  // PS2

            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            Act_Irr_1_value_layout.setVisibility(View.VISIBLE);

            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            power_pack_activate_checkbox.setChecked(false);     // PS2

            IrrLimitLabelLine1.setVisibility(View.GONE);
            Act_Irr_1_value_layout.setVisibility(View.GONE);

            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);

        }


        // The stop-pump row is only ever shown here, never hidden, so an unchecked sun switch
        // leaves it as the layout defines it. The power pack row needs the controller name to
        // contain "PS2-1800" and is hidden when the database is null.
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            if (pumpDatabase != null) { // PS2
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }
        }

        // Shows sun switch limit value 1 without a unit, which is what the irradiation limit field
        // edits.
        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // Listeners are registered last, after every setChecked call above, so the initial load
        // does not run the change handlers and rewrite the settings it just read.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);
        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);  // PS2
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    /**
     * Save the new settings. Finish the dialog and hand over all set parameters.
     */
    private void saveSystem() {

        // Moving focus to the dummy field makes the field being edited lose focus, so its
        // focus-change listener runs before the extras are handed back.
        dummyText.requestFocus();


        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught and logged so the activity still finishes.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        // The caller gets CHANGE_SETTINGS' ordinal as the result code, not RESULT_OK, together
        // with all extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    /**
     * Close the activity without handing over any settings.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        // No result is set here, so the caller receives the default canceled result and no extras.
        finish();
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnPressureHelpClick(View view) {
        showHelp(0, view.getId(), pressureMsg);
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnLevelHelpClick(View view) {
        showHelp(1, view.getId(), levelMsg);
    }

    /**
     * shows the help dialog for a specific click
     *
     * @param view The view that was clicked.
     */
    public void OnWaterMeterHelpClick(View view) {
        showHelp(2, view.getId(), waterMeterMsg);
    }

    /**
     * shows the help dialog for binary output settings
     *
     * @param view The view that was clicked.
     */
    public void OnBinaryOutputHelpClick(View view) {
        showHelp(3, view.getId(), 0);
    }

    /**
     * Shows the help for a specific button.
     *
     * @param type The kind of help (pressure help, level help, water meter help, binary output help)
     * @param id   The id of the selected button.
     * @param msg  The message that should be set, depending on the currently set sensor type.
     */
    private void showHelp(int type, int id, int msg) {
        // Type selects the help group: 0 pressure, 1 level, 2 water meter, 3 binary output. Msg is
        // only consulted for the pressure, level and water meter control entries, where 1 picks
        // the alternative text.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        switch (type) {
            case 0:
                switch (id) {
                    case R.id.help_constant_pressure:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint7);
                        break;
                    case R.id.help_max_pressure_overshoot_tolerance:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_max_pressure_threshold_control:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint12));
                        break;
                    case R.id.help_min_pressure_overshoot_tolerance:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_min_pressure_threshold_control:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint13));
                        break;
                    case R.id.help_pressure_adjustment_speed:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint10));
                        break;
                    case R.id.help_pressure_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setTitle(R.string.help_wlm_title1);
                                alertDialog.setMessage(R.string.help_wlm_msg4);
                                break;
                            default:
                                alertDialog.setTitle(R.string.help_wlm_title4);
                                alertDialog.setMessage(R.string.feature_help_hint1);
                                break;
                        }
                        break;
                    case R.id.help_pressure_input_source_1:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        alertDialog.setTitle(R.string.help_wlm_title1);
                        alertDialog.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_inversion:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(getString(R.string.feature_hint11));
                        break;
                    case R.id.help_pressure_on_off:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case 1:
                // The level group title is set before the id switch; the on/off entry and the
                // fallback overwrite it.
                alertDialog.setTitle(R.string.feature_help_hint8);
                switch (id) {
                    case R.id.help_level_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setMessage(R.string.feature_help_hint10);
                                break;
                            default:
                                alertDialog.setMessage(R.string.feature_help_hint9);
                                break;
                        }
                        break;
                    case R.id.help_level_input_source_1:
                        alertDialog.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        alertDialog.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        alertDialog.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_on_off:
                        alertDialog.setTitle(R.string.help_wlm_title4);
                        alertDialog.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case 2:
                alertDialog.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_constant_flow_control:
                        alertDialog.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        alertDialog.setMessage(R.string.feature_help_hint18);
                        break;
                    case R.id.help_daily_amount_control:
                        alertDialog.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_flow_adjustment_speed:
                        alertDialog.setMessage(getString(R.string.feature_hint15));
                        break;
                    case R.id.help_flow_inversion:
                        alertDialog.setMessage(getString(R.string.feature_hint16));
                        break;
                    case R.id.help_max_flow_overshoot_tolerance:
                        alertDialog.setMessage(getString(R.string.feature_hint19));
                        break;
                    case R.id.help_max_flow_threshold_control:
                        alertDialog.setMessage(getString(R.string.feature_hint17));
                        break;
                    case R.id.help_min_flow_overshoot_tolerance:
                        alertDialog.setMessage(getString(R.string.feature_hint19));
                        break;
                    case R.id.help_min_flow_threshold_control:
                        alertDialog.setMessage(getString(R.string.feature_hint18));
                        break;
                    case R.id.help_static_head_iv:
                        alertDialog.setMessage(getString(R.string.static_head_info));
                        break;
                    case R.id.help_water_meter_control:
                        switch (msg) {
                            case 1:
                                alertDialog.setMessage(R.string.feature_help_hint15);
                                break;
                            default:
                                alertDialog.setMessage(R.string.feature_help_hint14);
                                break;
                        }
                        break;
                    default:
                        alertDialog.setTitle("TODO");
                        alertDialog.setMessage("TODO");
                        break;
                }
                break;
            case 3:
                alertDialog.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_sun_switch_activate:
                        if (pumpDatabase != null) { // PS2
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                // PS2-1800 controllers get a second numbered hint, matching the
                                // power pack row that only they show; others, and a null database,
                                // get hint (1) only.
                                alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" + "(2)\t" + getString(R.string.feature_hint4) + "\n");
                            } else {
                                alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            alertDialog.setMessage("(1)\t" + getString(R.string.feature_hint3));
                        }
                        break;
                    case R.id.help_sun_switch_option1:
                        alertDialog.setMessage(getString(R.string.feature_hint5));
                        break;
                    case R.id.help_power_pack_activate:
                        alertDialog.setMessage(getString(R.string.feature_hint6));
                        break;
                    case R.id.help_pump_speed_activate:
                        alertDialog.setMessage(R.string.feature_help_hint26);
                        break;
                    case R.id.help_source_low_activate:
                        alertDialog.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_tank_full_activate:
                        alertDialog.setMessage(R.string.feature_help_hint29);
                        break;
                    default:
                        // Unknown ids in the binary output group show "-" under the group title,
                        // unlike the other groups.
                        alertDialog.setMessage("-");
                        break;
                }
                break;
            default:
                alertDialog.setTitle("TODO");
                alertDialog.setMessage("TODO");
                break;
        }

        alertDialog.setCancelable(true);
        // The empty listener still gives the dialog an OK button; the dialog dismisses itself on
        // the click.
        alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = alertDialog.create();
        DialogHelper.showDialogWithCheck(this, dialog);
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancelSystem so the receivers are unregistered and no settings are
        // returned.
        cancelSystem();
    }

    /**
     * Enables the level controls when a pressure sensor is present.
     */
    private void checkFeatureList() {

        // Either pressure sensor flag enables all level inputs, limits and delays. Nothing is
        // disabled here, so without a sensor the controls keep the state they already have.
        if (deviceSettings.isPressureSensorFlag()
                || deviceSettings.isPressureSensor2Flag()) {

            // level
            level_checkbox.setClickable(true); // level control activate
            level_input_source_1.setClickable(true); // level input source 1
            level_input_source_2.setClickable(true); // level input source 2
            level_input_source_combine.setClickable(true); // level input source 1 or 2
            BaseUtils.enableButton(this, level_limit_l1_1_button); // level L1-1 limit
            BaseUtils.enableButton(this, level_limit_l1_2_button); // level L1-2 limit
            level_limit_l1_1_value.setClickable(true); // level L1-1 limit
            level_limit_l1_2_value.setClickable(true); // level L1-2 limit
            BaseUtils.enableButton(this, level_limit_l2_1_button); // level L2-1 limit
            BaseUtils.enableButton(this, level_limit_l2_2_button); // level L2-2 limit
            level_limit_l2_1_value.setClickable(true); // level L2-1 limit
            level_limit_l2_2_value.setClickable(true); // level L2-2 limit
            BaseUtils.enableButton(this, level_limit_l3_1_button); // level L3-1 limit
            BaseUtils.enableButton(this, level_limit_l3_2_button); // level L3-2 limit
            level_limit_l3_1_value.setClickable(true); // level L3-1 limit
            level_limit_l3_2_value.setClickable(true); // level L3-2 limit
            level_control_delay_l1_value.setClickable(true); // level L1 control delay
            level_control_delay_l2_value.setClickable(true); // level L2 control delay
            level_control_delay_l3_value.setClickable(true); // level L3 control delay
        }
    }

}
