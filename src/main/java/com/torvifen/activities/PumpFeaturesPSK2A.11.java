package com.torvifen.activities;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.widget.TextView;
import android.widget.TimePicker;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    private DeviceSettings deviceSettings;
    private Output output;
    private EditText dummyText;

    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    private LinearLayout ActIrrLine;
    private LinearLayout amount_layout;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputTankFull;
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;

    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout flow_stop_value_l2_layout;
    private ImageView help_constant_flow_control;
    private ImageView help_constant_stop_flow_control;
    private ImageView help_daily_amount_control;

    private CheckBox psu_always_checkbox;
    private ImageView psu_arrow;
    private LinearLayout psu_overview;
    private CheckBox psu_smartstart_checkbox;
    private LinearLayout psu_smartstart_labelLine;
    private EditText psu_smartstart_value;
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_speed_label_line;
    private CheckBox psu_speed_limit_checkbox;
    private EditText psu_speed_value;
    private LinearLayout psu_speed_value_line;
    private LinearLayout psu_ssw_labelLine;
    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private LinearLayout psu_ssw_valueLine;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_timer_checkbox;
    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;
    private CheckBox psu_weak_grid_mode_checkbox;

    private CheckBox pump_speed_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private CheckBox water_amount_checkbox;
    private CheckBox water_meter_checkbox;

    private Button psurttimer_on_value;
    private Button psurttimer_off_value;

    private Bundle extras;
    Bundle originalDeviceSettings = new Bundle();

    /**
     * Upper bound for the level limits, compared after unit conversion.
     */
    private double maxLevelInput = 6553.5;

    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(1);
        }
    };

    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(2);
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double, and the cast drops the fraction before the
            // value is passed on.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        /**
         * The empty body means nothing reacts to each wheel change. The time is delivered only
         * through the set listener when the dialog is confirmed.
         */
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        }
    }

    // Validates the second level limit and keeps it on the proper side of the first limit
    private void levelLimit2ClickSubListener(EditText limit1Text, EditText limit2Text, TextView unitLabel1, TextView unitLabel2) {
        // An empty field is first refilled from the stored value, because Double.parseDouble below
        // throws NumberFormatException on an empty string.
        if (limit2Text.getText().length() <= 0) {
            limit2Text.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
        }

        // Clamping works on the converted value, so the 0.1 floor and the maxLevelInput ceiling
        // apply in stored units, whatever unit the field shows.
        if (output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            limit2Text.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }

        if (output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            limit2Text.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }

        // Only the clamped value reaches deviceSettings, and the direction check below may
        // overwrite it again.
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        unitLabel1.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        unitLabel2.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // The flag sets the direction of the rule: when set, limit 2 goes below limit 1, and when
        // clear, above it. Equal limits pass either branch unchanged.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Limit 1 is read from its text field, not from deviceSettings, so the gap is
                // computed from the value the user sees.
                double limit1 = Double.parseDouble(limit1Text.getText().toString());
                // With the switch flag set, limit 2 must lie below limit 1. When it does not,
                // limit 2 is pulled down by 0.5 or by 20 % of limit 1, whichever is larger, and
                // clamped to 0..maxLevelInput. Example: a limit 1 of 5.0 gives 5.0 - 1.0 = 4.0,
                // and a limit 1 of 2.0 gives 2.0 - 0.5 = 1.5.
                limit2Text.setText(output.outputString(output.convertValue(Math.min(Math.max(limit1 - Math.max(0.5, limit1 * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
        else if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
            double limit1 = Double.parseDouble(limit1Text.getText().toString());
            // Without the switch flag, limit 2 must lie above limit 1, so it is pushed up by the
            // same gap and capped at maxLevelInput. Example: a limit 1 of 10.0 gives 10.0 + 2.0 =
            // 12.0, and a limit 1 of 1.0 gives 1.0 + 0.5 = 1.5.
            limit2Text.setText(output.outputString(output.convertValue(Math.min(Math.max(limit1 + Math.max(0.5, limit1 * 0.2), 0.0), maxLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limit2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
        }
    }

    // ------------------------------------------------------------------------------------
    // WATER METER
    // ------------------------------------------------------------------------------------
    private void loadControlWaterMeter() {

        boolean delWaterMeterFlag = deviceSettings.isFlowMeterFlag();
        // Clickability follows only the device's flow meter flag. bflag below may still check the
        // box.
        water_meter_checkbox.setClickable(delWaterMeterFlag);

        boolean bflag = false;
        // Amount control settings 1 and 2 both count as active.
        if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            bflag = true;
        }

        // Constant flow and constant stop flow count only when their source is the binary flow
        // input. Other sources leave this section untouched.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal()) {
            if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                constant_flow_checkbox.setChecked(true);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                constant_flow_layout_l1.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                bflag = true;
            }
        }

        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) {
            if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                constant_stop_flow_checkbox.setChecked(true);
                constant_stop_flow_checkbox.setVisibility(View.VISIBLE);
                help_constant_stop_flow_control.setVisibility(View.VISIBLE);
                constant_flow_layout_l2.setVisibility(View.VISIBLE);
                flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
                bflag = true;
            }
        }

        // Any active flow feature forces the water meter checkbox on and enabled, even when the
        // device reports no flow meter.
        if (bflag) {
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
        }
        else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);
            constant_stop_flow_checkbox.setVisibility(View.GONE);
            help_constant_stop_flow_control.setVisibility(View.GONE);

            // With no flow meter and no flow feature, the checkbox is greyed out. waterMeterMsg 1
            // is then passed to showHelp by OnWaterMeterHelpClick.
            if (!delWaterMeterFlag) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }

        // click on water meter checkbox
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);

        // click on flow meter amount checkbox
        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);

        // WaterMeter Level 2 Constant Flow
        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

        // WaterMeter Level 2 Constant Stop Flow
        constant_stop_flow_checkbox.setOnCheckedChangeListener(constantStopFlowCheckboxOnCheckedChangeListener);
    }

    // ------------------------------------------------------------------------------------
    // PSU
    // ------------------------------------------------------------------------------------
    private void loadPsu(Boolean psuAlways,
                         Boolean psuSswActivated,
                         Boolean psuSpeedControlActivated,
                         Integer psuSswLimit1,
                         Integer psuSswLimit2,
                         Boolean psuTimer,
                         Integer psuRuntimeFrom,
                         Integer psuRuntimeTo,
                         Integer psuStartupTimeInSeconds,
                         Integer psuStopTimeInSeconds,
                         Boolean psuSmartStartActivated,
                         Integer psuSmartStartValue,
                         Boolean psuSpeedLimitActivated,
                         Double psuMinimumSpeed,
                         Boolean psuWeakGridMode) {

        // Every PSU line starts hidden, and each active mode below shows only its own lines.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);

        ActIrrLine.setVisibility(View.GONE);

        psu_ssw_labelLine.setVisibility(View.GONE);
        psu_ssw_valueLine.setVisibility(View.GONE);

        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);

        // Every boxed parameter is unboxed without a null check, so each must be non-null. The
        // section opens expanded when any run mode is set.
        if(psuAlways || psuTimer || psuSswActivated) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        }
        else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }

        // The three mode blocks run in this order. A set timer or sun switch flag therefore
        // unchecks always again and shows its own lines, so always stays checked only when it is
        // the sole mode.
        if (psuAlways) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);

            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            ActIrrLine.setVisibility(View.GONE);
            psu_ssw_labelLine.setVisibility(View.GONE);
            psu_ssw_valueLine.setVisibility(View.GONE);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }

        if (psuTimer) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);

            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }

        if (psuSswActivated) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);

            ActIrrLine.setVisibility(View.VISIBLE);
            psu_ssw_labelLine.setVisibility(View.VISIBLE);
            psu_ssw_valueLine.setVisibility(View.VISIBLE);
        }

        psuSpeedControlActivated.booleanValue();

        if(psuSpeedLimitActivated) {
            psu_speed_limit_checkbox.setChecked(true);

            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        }
        else {
            psu_speed_limit_checkbox.setChecked(false);

            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }

        if(psuSmartStartActivated) {
            psu_smartstart_checkbox.setChecked(true);

            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);

        }
        else {
            psu_smartstart_checkbox.setChecked(false);

            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }

        psu_weak_grid_mode_checkbox.setChecked(psuWeakGridMode);

        psu_ssw_limit1_value.setText(output.outputString(psuSswLimit1.intValue(), Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(psuSswLimit2.intValue(), Output.ValueType.NONE, true, false));

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        // Both runtime bounds at zero are treated as unset, and the start defaults to 570 / 60 = 9
        // h and 570 % 60 = 30 min.
        if(psuRuntimeFrom == 0 && psuRuntimeTo == 0) {
            deviceSettings.setSmartPSURunningValue(570); // 09:30h
        }

        // This test reads the startup and stop seconds, not the runtime bounds. Its default of 990
        // is 16 h 30 min.
        if(psuStartupTimeInSeconds == 0 && psuStopTimeInSeconds == 0) {
            deviceSettings.setSmartPSUStopValue(990); // 16:30h
        }

        // Both times are stored as minutes since midnight and shown as hour and minute joined by a
        // colon. Example: 990 becomes 16 and 30.
        String time = Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60);
        psurttimer_on_value.setText(time);
        time = Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60);
        psurttimer_off_value.setText(time);

        psu_speed_value.setText(output.outputString(psuMinimumSpeed.doubleValue(), Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(psuSmartStartValue.intValue(), Output.ValueType.NONE, true, false));

        psu_arrow.setOnClickListener(psuArrowOnClickListener);
        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
        psu_speed_limit_checkbox.setOnCheckedChangeListener(psuSpeedControlOnCheckedChangeListener);
        psu_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
        psu_smartstart_checkbox.setOnCheckedChangeListener(psuSmartstartOnCheckedChangeListener);
        psu_smartstart_value.setOnFocusChangeListener(psuSmartstartOnFocusChangeListener);
        psu_weak_grid_mode_checkbox.setOnCheckedChangeListener(psuWeakGridModeOnCheckedChangeListener);
    }

    // ------------------------------------------------------------------------------------
    // BINARY OUTPUT
    // ------------------------------------------------------------------------------------
    private void loadBinaryOutputSettings() {

        // all off, keep inactive
        if(deviceSettings.getBinaryOutputSettings() == 0) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        }
        else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        // The binary output settings form a bit mask: 1 is pump speed, 2 sun switch, 4 source low
        // and 8 tank full. Example: 5 checks pump speed and source low, while 0 unchecks all four
        // and collapses the section.
        if ((deviceSettings.getBinaryOutputSettings() & 1) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            binaryOutputPumpSpeed = true;
        }
        else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 2) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        }
        else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 4) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        }
        else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }

        if ((deviceSettings.getBinaryOutputSettings() & 8) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        }
        else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }

        // The listeners are attached after the boxes are set, so loading does not trigger them on
        // the first pass.
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);
        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 1: {
                TimerTimePicker timePickerDialog;

                // Stored times are minutes since midnight. The picker gets hour = value / 60 and
                // minute = value % 60, each clamped to a valid range. Example: 570 opens at 9:30,
                // and 1500 would give hour 25, so it opens at 23:00.
                timePickerDialog = new TimerTimePicker(this, psuRunTimeSetListener, Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Focus is cleared before super.onClick, so a picker field still being
                        // edited loses focus before the set listener receives the time.
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(R.string.operation_rttimer_start);
                // Moving focus to the dummy field makes any EditText being edited lose focus, so
                // its focus-change listener runs.
                dummyText.requestFocus();
                dialog = timePickerDialog;
                break;
            }
            case 2: {
                TimerTimePicker timePickerDialog;

                timePickerDialog = new TimerTimePicker(this, psuPauseTimeSetListener, Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0), Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(R.string.operation_rttimer_stop);
                dummyText.requestFocus();
                dialog = timePickerDialog;
                break;
            }
            case 3: {
                TimerTimePicker timePickerDialog;

                timePickerDialog = new TimerTimePicker(this, rtRunTimeSetListener, Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0), Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0), true) {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                timePickerDialog.setTitle(getString(R.string.feature_daily_amount_reset));
                dialog = timePickerDialog;
                break;
            }
        }
        return dialog;
    }

    private void saveSystem() {
        // Focus moves to the dummy field first, so a field still being edited fires its
        // focus-change listener before the result is built.
        dummyText.requestFocus();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Catching it keeps finish() reachable.
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);

        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // hand over changed settings to the calling activity
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is the enum ordinal, so the caller has to compare against that same
        // ordinal. Reordering connectionCode changes the code.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);

        finish();
    }

    /**
     * This method finishes without calling setResult, so the caller gets the default cancelled
     * result and none of the edited extras.
     */
    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null)
                unregisterReceiver(actualDataReceiver);
        }
        catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    public void OnPressureHelpClick(View v) {
        // Each help handler passes its own section number from 0 to 4. Pressure, level and water
        // meter also pass their message flag, while PSU and binary output always pass 0.
        showHelp(0, v.getId(), pressureMsg);
    }

    public void OnLevelHelpClick(View v) {
        showHelp(1, v.getId(), levelMsg);
    }

    public void OnWaterMeterHelpClick(View v) {
        showHelp(2, v.getId(), waterMeterMsg);
    }

    public void OnPsuHelpClick(View v) {
        showHelp(3, v.getId(), 0);
    }

    public void OnBinaryOutputHelpClick(View v) {
        showHelp(4, v.getId(), 0);
    }

}
