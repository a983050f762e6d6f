package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Edits the PS2 pump feature options: binary output triggers, sun switch, power pack with its
 * irradiation limit, and the amount reset time. Each change is written into deviceSettings as soon
 * as it is made.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity
{
    private static final String TAG;

    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox power_pack_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private ImageView binary_output_line;
    private ImageView binary_output_arrow;

    private LinearLayout binary_output_overview;
    private LinearLayout power_pack_activate_layout;

    private Button rttimer_on_value;

    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    /**
     * This starts empty. connectStateReceiver falls back to it when the connection goes offline.
     */
    Bundle originalExtras = new Bundle();
    private Bundle extras;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    private Output output;

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean b) {

            // Validation runs only when the field loses focus. An empty field is first refilled
            // from the stored limit, so the range checks always have a number to parse.
            if (!b) {

                try {
                    if (irrLimitEt.getText().length() > 0) {
                    } else {
                        // Read Irradiation Limit from Memory
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The bounds are checked on the value converted back from display units, so
                    // 550 and 50 are W/m² whatever unit is shown. An entry of 600 W/m² becomes 550
                    // and 30 becomes 50, each written back in display units.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) {
                        irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) {
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    // Integer.parseInt rejects text with a decimal point. Such input ends in the
                    // catch below, which restores the stored limit.
                    String newIrrValue = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(newIrrValue);
                    // The limit is stored in W/m² after converting back from the display unit, and
                    // truncated to int.
                    deviceSettings.setSunswitchLimitValue1((int) (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true)));
                } catch (Exception e) {
                    // Any parse or conversion failure reverts the field to the stored limit rather
                    // than keeping unvalidated text.
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    private View.OnClickListener binaryOutputClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // isShown is false when this view or any ancestor is not visible, so a hidden parent
            // makes this click expand the section.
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

    CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Calling setChecked with the state the box already has does not notify listeners
            // again, so this line cannot recurse into this listener.
            pump_speed_activate_checkbox.setChecked(checked);

            if(checked){
                // Unchecking power pack here fires powerPackOnCheckedChangeListener with false.
                // That resets the sun switch settings to 0 and hides the irradiation rows, so
                // power pack and this output are never left checked together.
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputPumpSpeed = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    /**
     * The sun switch master box controls which sub-options are visible. Unchecking it clears both
     * of its sub-options and hides the irradiation rows.
     */
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            sun_switch_activate_checkbox.setChecked(checked);

            if (checked) {
                sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);
                if (pumpDatabase != null){
                    // The power pack option is offered only for controllers whose name contains
                    // "PS2-1800". Without a database it stays hidden.
                    if (pumpDatabase.getPumpController().contains("PS2-1800"))
                    {
                        power_pack_activate_layout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        power_pack_activate_layout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    power_pack_activate_layout.setVisibility(View.GONE);
                }
            }
            else {
                // Clearing these boxes fires their own listeners, which update the binary output
                // flag and settings. The power pack listener resets sun switch settings to 0 only
                // if the box was checked.
                sun_switch_stop_pump_checkbox.setChecked(false);
                power_pack_activate_checkbox.setChecked(false);
                sun_switch_stop_pump_layout.setVisibility(View.GONE);
                power_pack_activate_layout.setVisibility(View.GONE);

                IrrLimitLabelLine1.setVisibility(View.GONE);
                Act_Irr_1_value_layout.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

            }
        }
    };

    CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            sun_switch_stop_pump_checkbox.setChecked(checked);
            if(checked) power_pack_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            source_low_activate_checkbox.setChecked(checked);

            if(checked){
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputSourceLow = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            tank_full_activate_checkbox.setChecked(checked);

            if(checked){
                power_pack_activate_checkbox.setChecked(false);
            }
            binaryOutputTankFull = checked;
            deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
        }
    };

    CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The box is already checked while the dialog is open. The dialog is not cancelable,
            // so only OK or Cancel decides whether power pack stays on.
            if (checked) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
                builder.setTitle(getString(R.string.feature_hint1));
                builder.setMessage(getString(R.string.feature_hint2));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Mode 2 is written before the other options are cleared. Their listeners
                        // then run with false, which never touches the power pack box.
                        deviceSettings.setSunswitchSettings(2);
                        power_pack_activate_checkbox.setChecked(true);
                        pump_speed_activate_checkbox.setChecked(false);
                        sun_switch_stop_pump_checkbox.setChecked(false);
                        source_low_activate_checkbox.setChecked(false);
                        tank_full_activate_checkbox.setChecked(false);
                        if (pumpDatabase != null) {
                            if (pumpDatabase.getPumpController().contains("PS2-1800")) {
                                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                                Act_Irr_1_value_layout.setVisibility(View.VISIBLE);
                                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                                IrrLimitValueLine1.setVisibility(View.VISIBLE);

                            } else {
                                IrrLimitLabelLine1.setVisibility(View.GONE);
                                Act_Irr_1_value_layout.setVisibility(View.GONE);
                                IrrLimitLabelLine2.setVisibility(View.GONE);
                                IrrLimitValueLine1.setVisibility(View.GONE);

                            }
                        } else {
                            IrrLimitLabelLine1.setVisibility(View.GONE);
                            Act_Irr_1_value_layout.setVisibility(View.GONE);
                            IrrLimitLabelLine2.setVisibility(View.GONE);
                            IrrLimitValueLine1.setVisibility(View.GONE);

                        }
                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                        // Moving focus into the limit field makes sure its focus-loss check runs
                        // when the user leaves it.
                        irrLimitEt.requestFocus();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This re-enters this listener with false, which also writes sun switch
                        // settings 0.
                        power_pack_activate_checkbox.setChecked(false);

                        IrrLimitLabelLine1.setVisibility(View.GONE);
                        Act_Irr_1_value_layout.setVisibility(View.GONE);
                        IrrLimitLabelLine2.setVisibility(View.GONE);
                        IrrLimitValueLine1.setVisibility(View.GONE);

                        deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
                    }
                });
                AlertDialog alert11 = builder.create();
                DialogHelper.showDialogWithCheck(NewPumpFeaturesPS2.this, alert11);
            } else {
                // The box is already unchecked on this path, so this setChecked fires nothing
                // more.
                deviceSettings.setSunswitchSettings(0);
                power_pack_activate_checkbox.setChecked(false);

                IrrLimitLabelLine1.setVisibility(View.GONE);
                Act_Irr_1_value_layout.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

                deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
            }
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Assign a default pump number per device class when none is set
            if (deviceSettings.getPumpNo() == 0) {
                // Only device classes 2, 3 and 4 get a default pump number, and any other class is
                // saved with 0. Class 4 also resets the controller type to 0.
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

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            cancelSystem();
        }
    };

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getExtras() != null) {
                    boolean isOnline = intent.getExtras().getBoolean(Global.ONLINE_STATUS);
                    // Going offline points extras back to originalExtras and reloads the controls
                    // before the status is applied, so the screen shows the starting values again.
                    if (!isOnline) {
                        extras = originalExtras;
                        loadControls();
                    }
                    setOnlineStatus(isOnline);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }
    };
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;

    private LinearLayout IrrLimitValueLine1;
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Online, the reset time is stored as minutes since midnight, so 6:30 is stored as
            // 390.
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setAmountResetTime((hourOfDay * 60) + minute);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
                // The suffix is appended for hours 0 through 12 inclusive.
                if (hourOfDay<=12){rttimer_on_value.setText(rttimer_on_value.getText() + " " + (getString(R.string.ps_special_charac_4))); }
                set_amount_value.requestFocus();
            } else {
                // Offline, the picked time is discarded and the stored value is shown again. For
                // 390 that is 390 / 60 = 6 hours and 390 % 60 = 30 minutes.
                rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
                if ((deviceSettings.getAmountResetTime()/ 60)<=12){rttimer_on_value.setText(rttimer_on_value.getText().toString() + " " + (getString(R.string.ps_special_charac_4))); }
            }
        }
    };

    private EditText irrLimitEt;
    private EditText set_amount_value;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox sun_switch_stop_pump_checkbox;

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Irradiation arrives as a double and is truncated to int, so 612.8 is shown as 612.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

}
