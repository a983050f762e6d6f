package com.torvifen.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private Button level_limit_l1_1_button;
    private EditText level_limit_l1_1_value;
    private Button level_limit_l1_2_button;
    private EditText level_limit_l1_2_value;
    private Button level_limit_l2_1_button;
    private EditText level_limit_l2_1_value;
    private Button level_limit_l2_2_button;
    private EditText level_limit_l2_2_value;
    private Button level_limit_l3_1_button;
    private EditText level_limit_l3_1_value;
    private Button level_limit_l3_2_button;
    private EditText level_limit_l3_2_value;

    private EditText level_control_delay_l1_value;
    private EditText level_control_delay_l2_value;
    private EditText level_control_delay_l3_value;

    private CheckBox psu_always_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_smartstart_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;

    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private EditText psu_speed_value;
    private EditText psu_smartstart_value;

    private Button psurttimer_on_value;
    private Button psurttimer_off_value;

    //features general input fields
    private EditText dummyText;

    private Bundle extras;

    private DeviceSettings deviceSettings;

    /**
     * These start at 0, which selects the first help message variant until they are changed.
     */
    private int pressureMsg = 0;
    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    Bundle originalDeviceSettings = new Bundle();

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is expected to carry extras; getDouble is called on them without a check.
            Bundle intentExtras = intent.getExtras();

            // A missing key reads as 0.0. The cast truncates toward zero, so 812.9 is shown as
            // 812.
            double  irradiation = intentExtras.getDouble(Global.ACTUAL_IRRADIATION);

            setIrradiationValue((int)irradiation);
        }
    };




    /**
     * Time picker dialog that ignores time changes while the user scrolls. The chosen time reaches
     * the set listener only through the dialog's button click.
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        /**
         * Overrides TimePickerDialog's own change handling with nothing, so the dialog itself does
         * not react to each step of the picker.
         */
        @Override
        public void onTimeChanged(TimePicker arg0, int arg1, int arg2) {
            //empty to do nothing when time is changed
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        TimePickerDialog tpd = null;

        // Ids 1 to 3 must match the ids passed to showDialog. Any other id falls through and
        // returns null, so no dialog is shown.
        switch (id) {
            // PSU run timer
            case 1:
                // Hours come from the stored minute count divided by 60, clamped to 0..23, and
                // minutes from the remainder, clamped to 0..59. For example, 605 opens at 10:05,
                // and 1500 opens at 23:00. A negative value such as -30 gives hour 0, and its
                // remainder of -30 is raised to minute 0.
                tpd = new TimerTimePicker(this, psuRunTimeSetListener,
                        Math.max(Math.min(deviceSettings.getSmartPSURunningValue() / 60, 23), 0),
                        Math.max(Math.min(deviceSettings.getSmartPSURunningValue() % 60, 59), 0),
                        true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus first makes the picker finish any pending typed edit, so
                        // super.onClick reports the time shown rather than the last scrolled one.
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                tpd.setTitle(R.string.operation_rttimer_start);
                // Moves focus onto the dummy view so that no input field keeps focus behind the
                // dialog.
                this.dummyText.requestFocus();
                break;
            // PSU pause timer
            case 2:
                // The same hour and minute split and clamping as the run timer, applied to the PSU
                // stop value.
                tpd = new TimerTimePicker(this, psuPauseTimeSetListener,
                        Math.max(Math.min(deviceSettings.getSmartPSUStopValue() / 60, 23), 0),
                        Math.max(Math.min(deviceSettings.getSmartPSUStopValue() % 60, 59), 0),
                        true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                tpd.setTitle(R.string.operation_rttimer_stop);
                this.dummyText.requestFocus();
                break;
            // daily amount reset time
            case 3:
                // The same hour and minute split and clamping, applied to the daily amount reset
                // time.
                tpd = new TimerTimePicker(this, rtRunTimeSetListener,
                        Math.max(Math.min(deviceSettings.getAmountResetTime() / 60, 23), 0),
                        Math.max(Math.min(deviceSettings.getAmountResetTime() % 60, 59), 0),
                        true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                // Unlike the two PSU timers, this case does not move focus to dummyText.
                tpd.setTitle(R.string.feature_daily_amount_reset);
                break;
        }

        return tpd;
    }

    /**
     * save the current feature values to known_device
     */
    private void saveSystem() {

        // field that shall receive the focus is made to a dummy txtView to avoid focus on
        // input fields
        dummyText.requestFocus();

        //Remove receivers
        try {
            // Both receivers must be unregistered before finishing, otherwise they stay registered
            // with the context after the activity is gone.
            if (this.connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        // finish the activity and pass over the result to the calling activity
        Intent intent = new Intent();
        // The result carries the same extras bundle this activity received, including any changes
        // stored in it.
        intent.putExtras(extras);

        // The result code is the enum's ordinal, so reordering Global.connectionCode changes the
        // value the calling activity sees.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    } // saveSystem


    /**
     * leave activity without saving current settings to known_device
     * or saving the current settings to the pump
     */
    private void cancelSystem() {

        new DeviceSettings(this.originalDeviceSettings);

        //Remove receivers
        try {
            // The same unregistering as in saveSystem, with the same handling of a receiver that
            // is not registered.
            if (this.connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        // No setResult is called, so the caller gets the default canceled result and no changed
        // settings.
        finish();
    } // cancelSystem

    /**
     * The group index passed here must match the case order in showHelp. The current pressure
     * state selects the message variant.
     */
    public void OnPressureHelpClick(View v) {
        showHelp(0, v.getId(), this.pressureMsg);
    }

    public void OnLevelHelpClick(View v) {
        showHelp(1, v.getId(), this.levelMsg);
    }

    public void OnWaterMeterHelpClick(View v) {
        showHelp(2, v.getId(), this.waterMeterMsg);
    }

    /**
     * PSU help has no state variants, so 0 is passed and ignored.
     */
    public void OnPsuHelpClick(View v) {
        showHelp(3, v.getId(), 0);
    }

    public void OnBinaryOutputHelpClick(View v) {
        showHelp(4, v.getId(), 0);
    }

    /**
     * Shows a help dialog. index selects the feature group (0 pressure, 1 level, 2 water meter, 3
     * PSU, 4 binary output), id is the clicked help view, and state picks between message variants
     * where a control has two. A view id not listed shows the group's default title with an empty
     * message, or "-" for binary output.
     */
    private void showHelp(int index, int id, int state) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (index) {
            case 0: // pressure control && input and output parameters
                switch (id) {
                    case R.id.help_pressure_control:
                        // Only state 1 changes the text. State 0 and every other value show the
                        // same title and message.
                        switch (state) {
                            case 0:
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                            case 1:
                                builder.setTitle(R.string.help_wlm_title1);
                                builder.setMessage(R.string.help_wlm_msg4);
                                break;
                            default:
                                builder.setTitle(R.string.help_wlm_title4);
                                builder.setMessage(R.string.feature_help_hint1);
                                break;
                        } // switch (state)
                        break;
                    case R.id.help_pressure_input_source_1:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        builder.setTitle(R.string.help_wlm_title1);
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_pressure_adjustment_speed:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint10));
                        break;
                    case R.id.help_pressure_inversion:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint11));
                        break;
                    case R.id.help_max_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint12));
                        break;
                    case R.id.help_min_pressure_threshold_control:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint13));
                        break;
                    case R.id.help_max_pressure_overshoot_tolerance:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_min_pressure_overshoot_tolerance:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(getString(R.string.feature_hint14));
                        break;
                    case R.id.help_constant_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint7);
                        break;
                    default:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage("");
                        break;
                } // switch (id)
                break;
            case 1: // level control
                switch (id) {
                    case R.id.help_level_control:
                        // As for pressure, only state 1 gives the alternative message; any other
                        // state shows hint9.
                        switch (state) {
                            case 0:
                                builder.setTitle(R.string.feature_help_hint8);
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                            case 1:
                                builder.setTitle(R.string.feature_help_hint8);
                                builder.setMessage(R.string.feature_help_hint10);
                                break;
                            default:
                                builder.setTitle(R.string.feature_help_hint8);
                                builder.setMessage(R.string.feature_help_hint9);
                                break;
                        } // switch (state)
                        break;
                    case R.id.help_level_input_source_1:
                        builder.setTitle(R.string.feature_help_hint8);
                        builder.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        builder.setTitle(R.string.feature_help_hint8);
                        builder.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        builder.setTitle(R.string.feature_help_hint8);
                        builder.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_on_off:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage(R.string.feature_help_hint5);
                        break;
                    default:
                        builder.setTitle(R.string.help_wlm_title4);
                        builder.setMessage("");
                        break;
                } // switch (id)
                break;
            case 2: // water meter control
                switch (id) {
                    case R.id.help_daily_amount_control:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_constant_flow_control:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(R.string.feature_help_hint18);
                        break;
                    case R.id.help_static_head_iv:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.static_head_info));
                        break;
                    case R.id.help_water_meter_control:
                        // The title is set once for both states; only the message depends on
                        // state.
                        builder.setTitle(R.string.feature_help_hint13);
                        switch (state) {
                            case 0:
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                            case 1:
                                builder.setMessage(R.string.feature_help_hint15);
                                break;
                            default:
                                builder.setMessage(R.string.feature_help_hint14);
                                break;
                        }
                        break;
                    case R.id.help_flow_adjustment_speed:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint15));
                        break;
                    case R.id.help_flow_inversion:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint16));
                        break;
                    case R.id.help_max_flow_threshold_control:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint17));
                        break;
                    case R.id.help_min_flow_threshold_control:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint18));
                        break;
                    case R.id.help_max_flow_overshoot_tolerance:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint19));
                        break;
                    case R.id.help_min_flow_overshoot_tolerance:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage(getString(R.string.feature_hint19));
                        break;
                    default:
                        builder.setTitle(R.string.feature_help_hint13);
                        builder.setMessage("");
                        break;
                } // switch (id)
                break;
            case 3: // PSU
                switch (id) {
                    case R.id.help_psu_always:
                        builder.setTitle(R.string.help_psu_title1);
                        builder.setMessage(R.string.help_psu_msg1);
                        break;
                    case R.id.help_psu_timer:
                        builder.setTitle(R.string.help_psu_title2);
                        builder.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        builder.setTitle(R.string.help_psu_title3);
                        builder.setMessage(R.string.help_psu_msg3);
                        break;
                    case R.id.help_psu_smartstart:
                        builder.setTitle(R.string.help_psu_title4);
                        builder.setMessage(R.string.help_psu_msg4);
                        break;
                    case R.id.help_psu_weak_grid_mode:
                        builder.setTitle(R.string.features_psu_weak_grid_1);
                        builder.setMessage(getString(R.string.features_psu_weak_grid_2)+"\n"+getString(R.string.features_psu_weak_grid_3));
                        break;
                    case R.id.help_psu_speed_limit:
                        builder.setTitle(R.string.help_psu_title5);
                        builder.setMessage(R.string.help_speed_msg1);
                        break;
                    default:
                        builder.setTitle(R.string.help_psu_title1);
                        builder.setMessage(R.string.help_psu_msg1);
                        break;
                } // switch (id)
                break;
            case 4: // binary output
                // All binary output entries share one title, so only the message is chosen per
                // view.
                builder.setTitle(R.string.feature_binary_output_title);
                switch (id) {
                    case R.id.help_tank_full_activate:
                        builder.setMessage(R.string.feature_help_hint29);
                        break;
                    case R.id.help_source_low_activate:
                        builder.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_pump_speed_activate:
                        builder.setMessage(R.string.feature_help_hint26);
                        break;
                    case R.id.help_sun_switch_activate:
                        builder.setMessage(R.string.feature_help_hint27);
                        break;
                    default:
                        builder.setMessage("-");
                        break;
                }
                break;
            default:
                builder.setTitle(R.string.help_wlm_title4);
                builder.setMessage("");
                break;
        } // switch (index)

        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    // back key leaves the activity without saving
    @Override
    public void onBackPressed() {
        cancelSystem();
    } // onBackPressed

    /**
     * The level controls are made clickable only when at least one pressure sensor flag is set.
     * They are not made unclickable here otherwise. The PSU controls are always enabled.
     */
    private void checkFeatureList() {
        if (deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()) {
            level_checkbox.setClickable(true);
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);
            BaseUtils.enableButton(this, level_limit_l1_1_button);
            BaseUtils.enableButton(this, level_limit_l1_2_button);
            level_limit_l1_1_value.setClickable(true);
            level_limit_l1_2_value.setClickable(true);
            BaseUtils.enableButton(this, level_limit_l2_1_button);
            BaseUtils.enableButton(this, level_limit_l2_2_button);
            level_limit_l2_1_value.setClickable(true);
            level_limit_l2_2_value.setClickable(true);
            BaseUtils.enableButton(this, level_limit_l3_1_button);
            BaseUtils.enableButton(this, level_limit_l3_2_button);
            level_limit_l3_1_value.setClickable(true);
            level_limit_l3_2_value.setClickable(true);
            // The level edit fields are handled through setClickable, while the PSU fields below
            // use setEnabled.
            level_control_delay_l1_value.setClickable(true);
            level_control_delay_l2_value.setClickable(true);
            level_control_delay_l3_value.setClickable(true);
        }
        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        psu_speed_limit_checkbox.setClickable(true);
        psu_smartstart_checkbox.setClickable(true);
        psu_weak_grid_mode_checkbox.setClickable(true);
        BaseUtils.enableButton(this, psurttimer_on_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
        psu_speed_value.setEnabled(true);
        psu_smartstart_value.setEnabled(true);
    }
}
