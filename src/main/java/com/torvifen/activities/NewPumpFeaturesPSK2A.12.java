package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

@SuppressWarnings("Convert2Diamond")
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    /**
     * Log tag used for every exception logged in this activity.
     */
    private static final String TAG;
    /**
     * Group SmartPSU Settings
     */
    private CheckBox psu_always_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_timer_checkbox;
    private Button psurttimer_on_value;
    private Button psurttimer_off_value;
    private LinearLayout psu_smartstart_labelLine;
    private LinearLayout psu_smartstart_valueline;
    private CheckBox psu_smartstart_checkbox;
    private EditText psu_smartstart_value;
    private CheckBox psu_weak_grid_mode_checkbox;

    /**
     * Group Binary Output Settings
     */
    private ImageView binary_output_line;
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    /**
     * Group SmartPSU Amount
     */
    private EditText set_amount_value;
    private Button rttimer_on_value;

    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Output output;
    /**
     * Holds the extras that are restored when the connection drops.
     */
    Bundle originalExtras = new Bundle();

    /**
     * Handler for checkbox SmartPSU SmartStart
     */
    CompoundButton.OnCheckedChangeListener psuSmartstartOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


            if (!isChecked) {
                psu_smartstart_valueline.setVisibility(View.GONE);
                psu_smartstart_labelLine.setVisibility(View.GONE);


                // The flag is written only in the branches shown here. It is never set to true
                // while no PSU mode is checked.
                deviceSettings.setPSUSmartStartControlFlag(isChecked);
            } else {

                // SmartStart can only be enabled while one of the always-on, sun switch or timer
                // PSU modes is checked. Otherwise the box is unchecked again, which calls this
                // listener with false and hides the value lines.
                if (!(psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_smartstart_hint1), 0);
                    psu_smartstart_checkbox.setChecked(false);
                } else {
                    psu_smartstart_valueline.setVisibility(View.VISIBLE);
                    psu_smartstart_labelLine.setVisibility(View.VISIBLE);


                    deviceSettings.setPSUSmartStartControlFlag(isChecked);

                    psu_smartstart_value.requestFocus();
                }


            }

        }
    };


    /**
     * Handler for checkbox SmartPSU SmartStart Focus
     */
    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {

                try {
                    // An empty field is refilled from the stored value before parsing. Without
                    // this, a blank field would throw and end up in the catch branch.
                    if (psu_smartstart_value.getText().length() <= 0) {
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    }


                    // The entered value is converted and capped at 600; for example, an entry that
                    // converts to 750 is rewritten as 600 before it is stored.
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600.0) {
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
                    }

                    // The lower bound is 0, so negative entries are rewritten as 0. The upper
                    // check runs first, but both checks read the field again, so each one sees the
                    // text the other may have just written.
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0.0) {
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
                    }

                    // The clamped value is cut to an int, so a fractional entry such as 12.9 is
                    // stored as 12.
                    deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));

                } catch (Exception e) {
                    // Any parse or conversion failure restores the field to the value currently
                    // held in deviceSettings. The stored value stays unchanged.
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Handler for checkbox SmartPSU WeakGridMode
     */
    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {

                // Weak grid mode has the same precondition as SmartStart. Unchecking here
                // re-enters this listener and stores false.
                if (!(psu_always_checkbox.isChecked() || psu_sunswitch_checkbox.isChecked() || psu_timer_checkbox.isChecked())) {
                    BaseUtils.showToast(NewPumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), 0);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                } else {

                    deviceSettings.setWeakGridModeFlag(isChecked);
                }

            } else {

                deviceSettings.setWeakGridModeFlag(isChecked);
            }
        }
    };

    /**
     * ClickListener for binary output overview layout
     */
    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // isShown() is false when the view or any ancestor is hidden, so each click toggles
            // between the collapsed and expanded states.
            if (binary_output_overview.isShown()) {
                binary_output_overview.setVisibility(View.GONE);
                binary_output_arrow.setImageResource(R.drawable.expand_more);
                binary_output_line.clearFocus();

            } else {
                binary_output_overview.setVisibility(View.VISIBLE);
                binary_output_arrow.setImageResource(R.drawable.expand_less);
                binary_output_line.requestFocus();
            }
        }
    };

    /**
     * Handler for checkbox Binary Output Pump Speed
     */
    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // CompoundButton only notifies listeners on an actual state change, so setting the
            // same state again does not cause another callback.
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Handler for checkbox Binary Output Sun Switch
     */
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Handler for checkbox Binary Output Source Low
     */
    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * Handler for checkbox Binary Output Tank Full
     */
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };


    /**
     * Onclicklistener for the rtRun amount
     */
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // dialog id 3: amount reset time picker
            showDialog(3);
        }
    };

    /**
     * Handler Button Save
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A pump number of 0 is replaced by a default for the device class: class 2 gives 1,
            // class 3 gives 500, and class 4 gives 5000 and also resets the controller type to 0.
            // Any other class keeps 0.
            if (deviceSettings.getPumpNo() == 0) {

                switch (deviceSettings.getDeviceClass()) {
                    case 2:
                        deviceSettings.setPumpNo(1);
                        break;
                    case 3:
                        deviceSettings.setPumpNo(500);
                        break;
                    case 4:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                }
            }


            saveSystem();
        }
    };

    /**
     * Handler Button Cancel
     */
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            cancelSystem();
        }
    };

    /**
     * Onclicklistener for the psu run time
     */
    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // dialog id 1: psu run time picker
            showDialog(1);
        }
    };

    /**
     * OnTimeSetListener for the psu run time
     */
    private TimePickerDialog.OnTimeSetListener psuRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // The picked time is applied only while online. Offline, the PSU controls are reloaded
            // from deviceSettings, which discards the selection.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {

                // The value is stored as minutes since midnight; for example, 07:30 becomes 450.
                deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);


                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {

                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(),
                        deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(),
                        deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60,
                        deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60,
                        deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(),
                        deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
    };

    /**
     * OnClickListener for the psu pause time
     */
    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // dialog id 2: psu pause time picker
            showDialog(2);
        }
    };

    /**
     * OnTimeSetListener for the psu pause time
     */
    private TimePickerDialog.OnTimeSetListener psuPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {

                // The pause time uses the same minutes-since-midnight encoding as the run time;
                // for example, 18:05 becomes 1085.
                deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);


                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {

                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(),
                        deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(),
                        deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60,
                        deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60,
                        deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(),
                        deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue(),
                        deviceSettings.isWeakGridModeFlag()
                );
            }
        }
    };

    /**
     * BroadcastReceiver for receiving connection state
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // getExtras() can be null, and the resulting NullPointerException is caught below.
                // When the device goes offline, extras is reset to originalExtras before the
                // controls are reloaded.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {

                    // originalExtras starts as an empty Bundle, so this assignment never sets
                    // extras to null.
                    extras = originalExtras;

                    loadControls();
                }

                // The online status is applied in both states, after any offline reload.
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {

                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * BroadcastReceiver for receiving actual data from device
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The irradiation is truncated toward zero, so 812.7 becomes 812. Unlike the
            // connection receiver, this receiver catches nothing if the extras are missing.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    /**
     * OnTimeSetListener for the RtRun time
     */
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {

                // The amount reset time uses minutes since midnight; for example, 13:15 is stored
                // as 795.
                deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);

                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));

                // The suffix is added for hours 0 through 12 inclusive, so 12:00 gets it and 13:00
                // does not.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " +getString(R.string.ps_special_charac_4));
                }

                // Focus moves to the amount field after a time is picked online.
                set_amount_value.requestFocus();
            } else {

                // Offline, the label is rebuilt from the stored minutes; for example, 795 is shown
                // as 13:15 with no suffix.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() %  60));


                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " +getString(R.string.ps_special_charac_4));
                }
            }
        }
    };



}
