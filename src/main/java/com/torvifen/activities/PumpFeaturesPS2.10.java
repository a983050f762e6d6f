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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpFeaturesPS2 extends AppCompatActivity {
    private static final String TAG;


    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Output output;

    private EditText irrLimitEt;
    private EditText dummyText;

    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private ImageView help_constant_flow_control;
    private LinearLayout flow_stop_value_l2_layout;
    private ImageView help_constant_stop_flow_control;
    private ImageView help_daily_amount_control;
    private LinearLayout amount_layout;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private CheckBox power_pack_activate_checkbox;
    private CheckBox water_meter_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private LinearLayout power_pack_activate_layout;
    private LinearLayout sun_switch_stop_pump_layout;
    private PumpDatabase pumpDatabase;
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputTankFull;
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    /**
     * Upper bound for level entries, compared against the converted value in
     * levelLimit2ClickSubListener.
     */
    private double maxLevelInput = 6553.5;



    Bundle originalDeviceSettings = new Bundle();

    //region OnFocusChangeListener, views (focus) and keyboard
    private void levelLimit2ClickSubListener(EditText v, EditText levelLimit_2_et_l, TextView levelLimit_2_et_l4, TextView levelLimit_2_et_l3) {
        // An empty field is refilled with the stored second value, so the parsing below always has
        // text to read.
        if (levelLimit_2_et_l.getText().length() <= 0)
            levelLimit_2_et_l.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));

        // The text must parse as a number or parseDouble throws. The entry is converted before the
        // range check, so the 0.1 floor and maxLevelInput cap apply to the converted value, and an
        // out-of-range entry is rewritten to the bound.
        if (this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            levelLimit_2_et_l.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }

        if (this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            levelLimit_2_et_l.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }

        // The clamped entry is stored before the ordering check below, which may overwrite it
        // again.
        deviceSettings.setPressureInputControl1Value2(this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        levelLimit_2_et_l4.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        levelLimit_2_et_l3.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // With the switch flag set, the first value must not be below the second. If it is, the
        // second becomes v minus the larger of 0.5 and 20% of v, floored at 0 and capped at
        // maxLevelInput. For example, v = 10 gives 10 - 2 = 8, and v = 1 gives 1 - 0.5 = 0.5.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                levelLimit_2_et_l.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(v.getText().toString()) - Math.max(0.5, Double.parseDouble(v.getText().toString()) * 0.2), 0.0),
                                        maxLevelInput
                                ),
                                Output.ValueType.WATER_LEVEL,
                                true
                        ),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false
                ));
                deviceSettings.setPressureInputControl1Value2(this.output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            // Without the flag the ordering is reversed: the second value is pushed above the
            // first to v plus the larger of 0.5 and 20% of v. For example, v = 10 gives 12, and v
            // = 2 gives 2.5, still capped at maxLevelInput.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                levelLimit_2_et_l.setText(output.outputString(
                        output.convertValue(
                                Math.min(
                                        Math.max(Double.parseDouble(v.getText().toString()) + Math.max(0.5, Double.parseDouble(v.getText().toString()) * 0.2), 0.0),
                                        maxLevelInput
                                ),
                                Output.ValueType.WATER_LEVEL,
                                true
                        ),
                        Output.ValueType.WATER_LEVEL,
                        true,
                        false
                ));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(levelLimit_2_et_l.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }

    /**
     * Derives the water meter checkbox and its sub-options from the stored amount and
     * constant-value settings. It also sets waterMeterMsg, which picks the help text for the water
     * meter.
     */
    private void loadControlWaterMeter() {
        boolean waterMeterActive = false;

        boolean flowMeterFlag = deviceSettings.isFlowMeterFlag();

        // Clickability follows only the flow meter flag. When a feature below is active without a
        // flow meter, the checkbox is enabled and checked but still not clickable.
        water_meter_checkbox.setClickable(flowMeterFlag);

        // Amount control settings 1 and 2 both count as an active daily amount feature.
        if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
            waterMeterActive = true;
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
        }

        // Constant flow counts only when its source is BINARY_FLOW. The same setting with another
        // source leaves the water meter inactive.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() &&
                deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            waterMeterActive = true;
            constant_flow_checkbox.setChecked(true);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_flow_layout_l1.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        }
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() &&
                deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
            waterMeterActive = true;
            constant_stop_flow_checkbox.setChecked(true);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            constant_flow_layout_l2.setVisibility(View.VISIBLE);
            flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
        }

        if (waterMeterActive) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_stop_flow_control.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            help_constant_stop_flow_control.setVisibility(View.GONE);

            // Only when there is no flow meter and no feature is active is the checkbox greyed out
            // and the alternative help text (msg 1) selected.
            if (!flowMeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // Listeners are attached after the initial setChecked calls, so loading the stored state
        // does not fire them.
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    /**
     * getBinaryOutputSettings is a bit mask: 1 is pump speed, 2 is sun switch, 4 is source low and
     * 8 is tank full. For example, 5 checks pump speed and source low.
     */
    private void loadBinaryOutputSettings() {
        // The section starts expanded whenever any output bit is set or the sun switch setting is
        // 2.
        if (deviceSettings.getBinaryOutputSettings() != 0 || deviceSettings.getSunswitchSettings() == 2) {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        } else {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        }

        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            sun_switch_stop_pump_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            if (deviceSettings.getSunswitchSettings() != 2)
                sun_switch_activate_checkbox.setChecked(false);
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

        if (deviceSettings.getSunswitchSettings() == 2) {
            sun_switch_activate_checkbox.setChecked(true);
            power_pack_activate_checkbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            power_pack_activate_checkbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }

        // The power pack row is shown only for a controller name containing "PS2-1800" and only
        // while the sun switch is checked. If the sun switch is unchecked, the visibility of both
        // rows is left as it was.
        if (sun_switch_activate_checkbox.isChecked()) {
            sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
            if (pumpDatabase != null) {
                if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                    power_pack_activate_layout.setVisibility(View.VISIBLE);
                } else {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            } else {
                power_pack_activate_layout.setVisibility(View.GONE);
            }
        }

        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        binary_output_arrow.setOnClickListener(binaryOutputClickListener);

        // As in loadControlWaterMeter, listeners come last so the setChecked calls above do not
        // trigger them.
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);

        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);

        sun_switch_stop_pump_checkbox.setOnCheckedChangeListener(sunswitchOption1OnCheckedChangeListener);

        power_pack_activate_checkbox.setOnCheckedChangeListener(powerPackOnCheckedChangeListener);

        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);

        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }
    //endregion

    //region CLICK
    public void OnPressureHelpClick(View v) {
        // The mode argument picks the help group (0 pressure, 1 level, 2 water meter, 3 binary
        // output). The msg argument picks a variant for the control entries.
        showHelp(0, v.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View v) {
        showHelp(1, v.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View v) {
        showHelp(2, v.getId(), waterMeterMsg);
    }

    public void OnBinaryOutputHelpClick(View v) {
        showHelp(3, v.getId(), 0);
    }

    /**
     * Each help button's view id selects its text. An unknown id, or an unknown mode, falls back
     * to settings_hint18 for both title and message.
     */
    private void showHelp(int mode, int id, int msg) {
        AlertDialog errorDialog;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (mode) {
            case 0: {
                switch (id) {
                    case R.id.help_pressure_on_off: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    }
                    case R.id.help_pressure_input_source_1: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint2);
                        break;
                    }
                    case R.id.help_pressure_input_source_2: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint3);
                        break;
                    }
                    case R.id.help_pressure_input_source_combine: {
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    }
                    case R.id.help_pressure_control: {

                        // Only msg 1 changes the pressure control text. 0, 2 and any other value
                        // show the same hint.
                        switch (msg) {
                            case 0: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                            case 1: {
                                builder.setTitle(R.string.help_wlm_title1);
                                builder.setMessage(R.string.help_wlm_msg4);
                                break;
                            }
                            case 2: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                            default: {
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            }
                        }


                        break;
                    }
                    case R.id.help_constant_stop_pressure: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint7);
                        break;
                    }
                    case R.id.help_constant_pressure: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint6);
                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }
                break;
            }
            case 1: {

                // Group default title. Only the on/off entry replaces it.
                builder.setTitle(R.string.feature_help_hint8);

                switch (id) {
                    case R.id.help_level_on_off: {
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    }
                    case R.id.help_level_input_source_1: {
                        builder.setMessage(R.string.feature_help_hint11);
                        break;
                    }
                    case R.id.help_level_input_source_2: {
                        builder.setMessage(R.string.feature_help_hint12);
                        break;
                    }
                    case R.id.help_level_input_source_combine: {
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    }
                    case R.id.help_level_control: {

                        switch (msg) {
                            case 0: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                            case 1: {
                                builder.setMessage(R.string.feature_help_hint10);
                                break;
                            }
                            case 2: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                            default: {
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            }
                        }

                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }
                break;
            }
            case 2: {
                builder.setTitle(R.string.feature_help_hint13);
                switch (id) {
                    case R.id.help_water_meter_control: {

                        // waterMeterMsg 1, set when no flow meter is present, selects the
                        // alternative text.
                        switch (msg) {
                            case 0: {
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                            }
                            case 1: {
                                builder.setMessage(R.string.feature_help_hint15);
                                break;
                            }
                            default: {
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                            }
                        }

                        break;
                    }
                    case R.id.help_daily_amount_control: {
                        builder.setMessage(R.string.feature_help_hint16);
                        break;
                    }
                    case R.id.help_constant_flow_control: {
                        builder.setMessage(R.string.feature_help_hint17);
                        break;
                    }
                    case R.id.help_constant_stop_flow_control: {
                        builder.setMessage(R.string.feature_help_hint18);
                        break;
                    }
                    default: {
                        builder.setTitle(R.string.settings_hint18);
                        builder.setMessage(R.string.settings_hint18);
                        break;
                    }
                }

                break;
            }
            case 3: {
                builder.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_pump_speed_activate: {
                        builder.setMessage(R.string.feature_help_hint26);
                        break;
                    }
                    case R.id.help_sun_switch_activate: {
                        // A "PS2-1800" controller gets a second numbered item describing the power
                        // pack option.
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3) + "\n\n" + "(2)\t" + getString(R.string.feature_hint4) + "\n");
                            } else {
                                builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                            }
                        } else {
                            builder.setMessage("(1)\t" + getString(R.string.feature_hint3));
                        }
                        break;
                    }
                    case R.id.help_sun_switch_option1: {
                        builder.setMessage(getString(R.string.feature_hint5));
                        break;
                    }
                    case R.id.help_power_pack_activate: {
                        builder.setMessage(getString(R.string.feature_hint6));
                        break;
                    }
                    case R.id.help_source_low_activate: {
                        builder.setMessage(R.string.feature_help_hint28);
                        break;
                    }
                    case R.id.help_tank_full_activate: {
                        builder.setMessage(R.string.feature_help_hint29);
                        break;
                    }
                    // In the binary output group an unknown id shows "-" under the group title,
                    // not the generic fallback.
                    default: {
                        builder.setMessage("-");
                        break;
                    }
                }

                break;
            }
            default: {
                builder.setTitle(R.string.settings_hint18);
                builder.setMessage(R.string.settings_hint18);
                break;
            }

        }
        // The OK handler is empty, so the button only dismisses the dialog.
        builder.setCancelable(true)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        errorDialog = builder.create();
        DialogHelper.showDialogWithCheck(this, errorDialog);
    }
    //endregion

    //region SAVE OR CANCEL
    private void saveSystem() {
        // Moving focus to the dummy field makes the field being edited lose focus. Its focus
        // listener then runs before the result is built and the activity finishes.
        dummyText.requestFocus();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That case is only logged, so leaving the screen still completes.
        try {
            if (connectStateReceiver != null)
                this.unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // The activity's extras bundle is handed back with the CHANGE_SETTINGS ordinal as the
        // result code.
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    /**
     * No result is set here, so the caller receives RESULT_CANCELED.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null)
                this.unregisterReceiver(connectStateReceiver);

            if (actualDataReceiver != null)
                this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }
    //endregion

    //region Receiver
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras are ignored. A missing irradiation key reads as 0.0 from
            // getDouble.
            if (intent != null && intent.getExtras() != null) {
                // The irradiation is truncated to an int, so 812.7 is shown as 812.
                setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
            }
        }
    };
    //endregion

    @Override
    public void onBackPressed() {
        // Back is treated as cancel. super is not called, and cancelSystem finishes the activity
        // itself.
        cancelSystem();
    }
}
