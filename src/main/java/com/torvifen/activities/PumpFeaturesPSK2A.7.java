package com.torvifen.activities;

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
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.concurrent.atomic.AtomicInteger;

// Activity for the PSK2A pump features screen.
public class PumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    private Output output;

    private ImageView binary_output_arrow;
    private ImageView binary_output_line;
    private LinearLayout binary_output_overview;

    private Button rttimer_on_value;
    private Button psurttimer_on_value;
    private Button psurttimer_off_value;
    private EditText set_amount_value;
    private EditText psu_smartstart_value;

    private CheckBox psu_always_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Runs when the field loses focus. An empty field first gets the stored value back so the
     * parse below has a number. The value is then clamped to 0..600 and stored truncated to int,
     * so 12.7 is stored as 12.
     */
    View.OnFocusChangeListener psuSmartstartOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // Empty text is restored here rather than left to fail in parseDouble.
                    if (psu_smartstart_value.getText().length() <= 0) {
                        psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    }
                    // The upper bound is checked before the lower one. Both checks read the text
                    // again, so each sees the value written by the step before.
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) > 600) {
                        psu_smartstart_value.setText(output.outputString(600.0, Output.ValueType.NONE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true) < 0) {
                        psu_smartstart_value.setText(output.outputString(0.0, Output.ValueType.NONE, true, false));
                    }
                    deviceSettings.setPSUSmartStartValue((int) output.convertValue(Double.parseDouble(psu_smartstart_value.getText().toString()), Output.ValueType.NONE, true));
                } catch (Exception e) {
                    psu_smartstart_value.setText(output.outputString(deviceSettings.getPSUSmartStartValue(), Output.ValueType.NONE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

        }
    };

    CompoundButton.OnCheckedChangeListener psuWeakGridModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                // Weak grid mode can only be switched on when at least one of always, sun switch
                // or timer is checked. Otherwise the box is unchecked again, and that re-enters
                // this listener with false, which stores false.
                if (!psu_always_checkbox.isChecked() && !psu_sunswitch_checkbox.isChecked() && !psu_timer_checkbox.isChecked()) {
                    BaseUtils.showToast(PumpFeaturesPSK2A.this, getString(R.string.features_psu_weak_grid), Toast.LENGTH_SHORT);
                    psu_weak_grid_mode_checkbox.setChecked(false);
                } else {
                    deviceSettings.setWeakGridModeFlag(isChecked);
                }
            } else {
                deviceSettings.setWeakGridModeFlag(isChecked);
            }
        }
    };

    private DeviceSettings deviceSettings;
    /**
     * Copy of the extras that is put back when the connection drops, so the controls reload from
     * it.
     */
    Bundle originalExtras = new Bundle();
    private Bundle extras;
    private CheckBox pump_speed_activate_checkbox;
    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputTankFull;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // isShown is also false when an ancestor is hidden, and in that case the overview gets
            // expanded.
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

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // setChecked only notifies listeners when the state really changes, so mirroring the
            // same value does not loop back here.
            pump_speed_activate_checkbox.setChecked(isChecked);
            binaryOutputPumpSpeed = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            sun_switch_activate_checkbox.setChecked(isChecked);
            binaryOutputSunSwitch = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            source_low_activate_checkbox.setChecked(isChecked);
            binaryOutputSourceLow = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            tank_full_activate_checkbox.setChecked(isChecked);
            binaryOutputTankFull = isChecked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // A picked time is only stored while online. Offline, the label shows the stored time
            // again.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                // Stored as minutes since midnight, so 7:30 becomes 450.
                deviceSettings.setAmountResetTime(hourOfDay * 60 + minute);

                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // Hours 0 through 12 inclusive get the extra suffix.
                if (hourOfDay <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
                // Moves focus on to the amount field after a time is picked.
                set_amount_value.requestFocus();
            } else {
                // Offline: show the stored reset time again
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                // Splits the stored minutes back into hours and minutes, so 450 shows as 7 and 30.
                if (deviceSettings.getAmountResetTime() / 60 <= 12) {
                    rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
                }
            }
        }
    };

    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {

            // Give an unset pump a default number for its device class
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
                    default:
                        break;
                }
            }
            // Runs after the default is applied, so the defaulted number is what gets saved.
            saveSystem();

        }
    };

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        public void onClick(View arg0) {
            cancelSystem();

        }
    };

    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The ids 1, 2 and 3 passed to showDialog must match the ids handled when the activity
            // creates its dialogs.
            showDialog(1);
        }
    };

    private TimePickerDialog.OnTimeSetListener psuRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                // Same minutes-since-midnight encoding as the reset time.
                deviceSettings.setSmartPSURunningValue(hourOfDay * 60 + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                // Offline, the picked time is discarded and all PSU controls reload from the
                // stored settings. Times are passed split into hours and minutes.
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());

            }
        }
    };

    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(2);
        }
    };

    private TimePickerDialog.OnTimeSetListener psuPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setSmartPSUStopValue(hourOfDay * 60 + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
            }
        }
    };

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(3);
        }
    };

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // On disconnect, extras go back to the saved copy and the controls reload before
                // the offline status is applied.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    extras = originalExtras;
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The double is truncated to int, so 845.9 becomes 845. This receiver has no null
            // guard for missing extras.
            int actualIrradiation = (int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION);
            setIrradiationValue(actualIrradiation);
        }
    };

}
