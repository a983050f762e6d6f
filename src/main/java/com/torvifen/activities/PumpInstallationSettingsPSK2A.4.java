package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG = "PumpInstallationSettingsPSK2A";

    // layout + objects
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2OffsetLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private CheckBox analogInput2Checkbox;
    private CheckBox overrideTdh2Checkbox;
    private EditText analogInput2Text;
    private Spinner analogInput2Spinner;
    // daten objects
    private com.torvifen.base.utils.Output output;
    private DeviceSettings deviceSettings;
    private Bundle extras;
    Bundle originalExtras = new Bundle();
    private boolean mustSave = false;
    /**
     * While this stays 0, any positive entry is clamped to 0 by the focus check.
     */
    private double maxPressureRangeInput2 = 0f;
    // listeners
    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked)
            {
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);
                // Factor lines are shown only for software version 4.33 and later. The version
                // string must parse as a number, or parseDouble throws here.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Checkbox.setVisibility(View.VISIBLE);
            }
            else // ask the user before disabling the input
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Input 2 stays disabled only once the user confirms. Dependent
                        // TDH-override and WLM flags are dropped and the spinner returns to its
                        // first entry.
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2Spinner.setSelection(0);
                        analogInput2SpinnerTitle.setVisibility(View.GONE);
                        analogInput2SpinnerLine.setVisibility(View.GONE);
                        analogInput2ValueLine.setVisibility(View.GONE);
                        analogInput2LabelLine.setVisibility(View.GONE);
                        analogInput2FactorLabelLl.setVisibility(View.GONE);
                        analogInput2FactorLl.setVisibility(View.GONE);
                        analogInput2OffsetLl.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Checkbox.setVisibility(View.GONE);
                        // From version 4.28 on only the input-2 control flag is cleared. Older
                        // versions instead clear control 1 and its source, unless control 1 is fed
                        // by INPUT_1.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)
                        {
                            deviceSettings.setPressureInputControl2Flag(false);
                        } else {
                            if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal())
                            {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }
                        }
                        // The constant value mode is reset to NONE unless its source is INPUT_1 or
                        // BINARY_FLOW, which stay valid without input 2.
                        if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal())
                        {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        }
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Re-checking fires this listener again with true, which sets the sensor
                        // flag back and shows the lines again. The flag was already cleared when
                        // the box was unchecked.
                        analogInput2Checkbox.setChecked(true);
                    }
                });

                final AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
            }
            // Moving focus to the field means a later focus loss there runs the range check below.
            analogInput2Text.requestFocus();
        }
    };
    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The value is checked only when the field loses focus. An empty field is refilled
            // with the stored range, and a value whose converted size exceeds
            // maxPressureRangeInput2 is replaced by that maximum.
            if (!hasFocus)
            {
                try
                {
                    if (deviceSettings.isPressureWLMFlag2())
                    {
                        if (analogInput2Text.getText().length() <= 0)
                        {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput2)
                        {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));
                        }

                        // convert value back to wlm-output!
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        // convert value back to pressure (bar)!
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput2Text.getText().length() <= 0)
                        {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // Commas are stripped before parsing, so "1,000" is read as 1000.
                        if (output.convertValue(Double.parseDouble((analogInput2Text.getText().toString().replace(",", ""))), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2)
                        {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // convert value back to pressure (bar)!
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble((analogInput2Text.getText().toString().replace(",", ""))), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    // Any parse or conversion failure puts the stored range back into the field,
                    // and that range is left unchanged.
                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The time-sync choice is passed on through the extras bundle.
            extras.putBoolean(Global.SYNCHRONIZE_TIME, isChecked);
        }
    };
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            PumpInstallationSettingsPSK2A.this.startAssetProtectionMode();
        }
    };
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Pump number 0 is replaced by 500 before saving.
            if (deviceSettings.getPumpNo() == 0)
                deviceSettings.setPumpNo(500);
            saveSystem();
        }
    };
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Cancel still saves when changes are pending and the device is online. Otherwise the
            // changes are discarded.
            if (mustSave && extras.getBoolean(Global.ONLINE_STATUS))
            {
                saveSystem();
            } else {
                cancelSystem();
            }
        }
    };
    private View.OnClickListener ResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ask_for_reset();
        }
    };


    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Going offline restores the extras captured in originalExtras and reloads the
                // controls before the status is shown. A missing extras bundle ends up in the
                // NullPointerException catch.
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
            // The cast truncates the irradiation, for example 812.9 becomes 812.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };
}
