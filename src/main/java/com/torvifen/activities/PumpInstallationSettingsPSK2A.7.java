package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private Output output;
    private CheckBox timeCheck;
    private CheckBox analogInput2Checkbox;
    private CheckBox analogInput2CompensationCheckbox;
    private CheckBox overrideTdh2Checkbox;
    private TextView clockText;
    private TextView serialText;
    private TextView firmwareText;
    private LinearLayout leasingModeLayout;
    private TextView resetButton;
    private CheckBox leasingModeCheckbox;
    private TextView firmwarePsk2Text;
    private Bundle extras;
    private Spinner intervalSpinner;
    private Spinner analogInput2Spinner;
    private EditText analogInput2Text;
    private EditText sunSensorSerialEt;
    private LinearLayout resetButtonLl;
    private LinearLayout analogInput2OffsetLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2SpinnerTitle;
    /**
     * Selects the help text in OnAnalogInputHelpClick2: 0 for pressure, 1 for pressure with TDH
     * override, 2 for level sensor, 3 for input inactive.
     */
    private int analogInput2MsgType = 0;
    private EditText analogInput2OffsetValueEt;
    private EditText analogInput2FactorValueEt;
    private TextView analogInput2OffsetUnitTv;
    private TextView analogInput2Unit;
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    private static final String TAG = PumpInstallationSettingsPSK2A.class.getSimpleName();
    Bundle originalDeviceSettings = new Bundle();

    private Calendar cal = new GregorianCalendar();


    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            // Written straight into deviceSettings while the box is toggled, not at save time.
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };


    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            // Stored in the shared extras that saveSystem returns to the caller.
            extras.putBoolean(Global.SYNCHRONIZE_TIME, isChecked);
        }
    };


    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            startAssetProtectionMode();
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle;
            bundle = intent.getExtras();
            //noinspection ConstantConditions
            setIrradiationValue((int) bundle.getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    @SuppressLint("SetTextI18n")
    private void loadAnalogInput2(Boolean analogInput2Active, double value, Boolean tdhFlag, Boolean wlmFlag, double wlmOffset) {
        //set value in array list
        ArrayList<String> blockList = new ArrayList<>();
        blockList.add(getString(R.string.profile_pressure_sensor));
        blockList.add(getString(R.string.profile_level_sensor));
        ArrayAdapter<String> blockData = new ArrayAdapter<>(this, R.layout.spinner_item_style, blockList);
        blockData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput2Spinner.setAdapter(blockData);

        // The listener is attached before setChecked, so loading a true state goes through it.
        // CompoundButton only notifies when the checked state actually changes.
        analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
        analogInput2Checkbox.setChecked(analogInput2Active);

        // The level-sensor flag takes precedence over analogInput2Active. Spinner index 1 is the
        // level sensor and index 0 the pressure sensor, matching the order added above.
        if (wlmFlag) {
            analogInput2Spinner.setSelection(1);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2OffsetLl.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);

            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Checkbox.setVisibility(View.GONE);

            analogInput2MsgType = 2;
        } else if (analogInput2Active) {
            analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);
            analogInput2OffsetLl.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh2Checkbox.setVisibility(View.VISIBLE);
            analogInput2MsgType = 0;

            if (tdhFlag) {
                overrideTdh2Checkbox.setChecked(true);
                analogInput2MsgType = 1;
            } else if (deviceSettings.isPressureTDHOverrideFlag()) {
                overrideTdh2Checkbox.setEnabled(false);
                overrideTdh2Checkbox.setTextColor(Color.GRAY);
            }
        } else {
            analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.GONE);
            analogInput2SpinnerLine.setVisibility(View.GONE);
            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
            analogInput2OffsetLl.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Checkbox.setVisibility(View.GONE);

            analogInput2MsgType = 3;
        }

        // A zero or negative value shows 10.0 formatted as pressure even in level mode, and
        // analogInput2Unit keeps its previous text.
        if (value <= 0) {
            analogInput2Text.setText(output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            if (wlmFlag) {
                analogInput2Text.setText(output.outputString(value, Output.ValueType.WATER_LEVEL, true, false));
                analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            } else {
                analogInput2Text.setText(output.outputString(value, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }
        analogInput2OffsetValueEt.setText(output.outputString(wlmOffset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput2OffsetValueEt.invalidate();
        analogInput2OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener2);

        analogInput2OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        analogInput2Text.invalidate();
        analogInput2Text.setOnFocusChangeListener(analogInput2OnFocusChangeListener);
        analogInput2Spinner.setOnItemSelectedListener(new analogInput2OnItemSelectedListener());
        // The spinner and TDH listeners are attached after their initial selection and check are
        // set here.
        overrideTdh2Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener2);

        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput2CompensationCheckbox.setEnabled(true);
            analogInput2CompensationCheckbox.setTextColor(Color.BLACK);
        } else {
            analogInput2CompensationCheckbox.setEnabled(false);
            analogInput2CompensationCheckbox.setTextColor(Color.GRAY);
        }

        if (deviceSettings.isAtmosphericInput2Flag()) {
            analogInput2CompensationCheckbox.setChecked(true);
        } else {
            analogInput2CompensationCheckbox.setChecked(false);
        }

        // The listener is attached after setChecked, so loading the stored flag does not write it
        // back into deviceSettings.
        analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);
        // The factor is truncated for display, so 1.9 shows as "1".
        analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
        analogInput2FactorValueEt.invalidate();
        analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
        // the factor setting is hidden for data module software older than 4.33
        if ((Double.parseDouble(deviceSettings.getDMSoftwareVersion())) < 4.33 ) {
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
        }
    }

    public void OnAnalogInputFactorHelpClick(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_wlm_factor);
        builder.setMessage(R.string.profile_density_factor_explanation);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }


    public void OnAnalogInputHelpClick2(View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Case 3 and the default show the same inactive-input help.
        switch (analogInput2MsgType) {
            case 0:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                builder.setTitle(R.string.help_wlm_title2);
                builder.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                builder.setTitle(R.string.help_wlm_title3);
                builder.setMessage(R.string.help_wlm_msg3);
                break;
            case 3:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
                break;
            default:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
                break;
        }

        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    private void loadRate(Integer value) {
        //set value in array list
        ArrayList<String> rateList = new ArrayList<>();
        rateList.add(getString(R.string.profile_rate_hint1));
        rateList.add(getString(R.string.profile_rate_hint2));
        rateList.add(getString(R.string.profile_rate_hint3));
        rateList.add(getString(R.string.profile_rate_hint4));
        rateList.add(getString(R.string.profile_rate_hint5));
        rateList.add(getString(R.string.profile_rate_hint6));
        rateList.add(getString(R.string.profile_rate_hint7));
        ArrayAdapter<String> rateData = new ArrayAdapter<>(this, R.layout.spinner_item_style, rateList);
        rateData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(rateData);

        // The listener is attached before setSelection, so the initial selection can reach it.
        intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

        // Stored values 1 to 7 map to spinner positions 0 to 6. Any other value, including 0,
        // selects position 3. A null value throws when unboxed.
        switch (value) {
            case 1: intervalSpinner.setSelection(0); break;
            case 2: intervalSpinner.setSelection(1); break;
            case 3: intervalSpinner.setSelection(2); break;
            case 4: intervalSpinner.setSelection(3); break;
            case 5: intervalSpinner.setSelection(4); break;
            case 6: intervalSpinner.setSelection(5); break;
            case 7: intervalSpinner.setSelection(6); break;
            default: intervalSpinner.setSelection(3); break;
        }
    }

    private void loadTimeSync(Integer value, boolean active) {
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(active);

        // Warns when the time is flagged corrupt or the difference exceeds 15 * 60 = 900 in either
        // direction. Exactly ±900 shows no warning.
        if (extras.getBoolean(Global.TIME_CORRUPT) || extras.getInt(Global.TIME_DIFFERENCE) > 15 * 60 || extras.getInt(Global.TIME_DIFFERENCE) < -15 * 60) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.profile_time_corrupt_title);
            builder.setMessage(R.string.profile_time_corrupt_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            DialogHelper.showDialogWithCheck(this, alert);
        }

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                // The runnable reposts itself, so the clock keeps ticking every 1000 ms.
                handler.postDelayed(this, 1000);
            }
        };
        // The clock starts at phone time plus value plus 6 seconds (value 10 gives 16 s ahead). It
        // then advances by one second per tick instead of rereading the phone time.
        cal.setTimeInMillis(new Date().getTime());
        cal.add(Calendar.SECOND, value + 6);
        handler.postDelayed(r, 1000);

    }

    private void showSavingWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(getString(R.string.profile_alert_message2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Confirming this warning discards the edits through cancelSystem. The dialog
                // cannot be dismissed any other way.
                cancelSystem();
            }
        });
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    private void showSavingSettingsHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(R.string.profile_hint_message1);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    private void loadInfo(String software, String serialNumber, String softwareVersionPSK2) {
        firmwareText.setText(software);
        serialText.setText(serialNumber);
        firmwarePsk2Text.setText(softwareVersionPSK2);
    }


    private void loadLeasingModeEnabled(boolean onlineEnabled, int leasingModeStep) {
        if (onlineEnabled) {
            leasingModeLayout.setVisibility(View.VISIBLE);
        } else {
            leasingModeLayout.setVisibility(View.GONE);
        }


        // Leasing steps 1 and 2 lock time synchronisation and the reset button.
        if (leasingModeStep == 1 || leasingModeStep == 2) {
            leasingModeCheckbox.setChecked(true);
            timeCheck.setEnabled(false);
            resetButton.setEnabled(false);
            resetButtonLl.setEnabled(false);
            resetButton.setTextColor(Color.GRAY);
        }
        else {
            leasingModeCheckbox.setChecked(false);
            timeCheck.setEnabled(true);
            resetButton.setEnabled(true);
            resetButtonLl.setEnabled(true);
            resetButton.setTextColor(Color.BLACK);
        }
        // The listener is attached after setChecked, so loading the leasing state does not launch
        // the leasing screen. Any later toggle, on or off, starts it, because the listener ignores
        // isChecked.
        leasingModeCheckbox.setOnCheckedChangeListener(this.leasingModeOnCheckedChangeListener);

        // The leasing checkbox can only be used while ONLINE_STATUS is set in the extras.
        if (extras.getBoolean(Global.ONLINE_STATUS)) {
            leasingModeCheckbox.setEnabled(true);
        } else {
            leasingModeCheckbox.setEnabled(false);
        }
    }

    /**
     * The receivers are unregistered before leaving, because onActivityResult finishes this screen
     * instead of resuming it.
     */
    private void startAssetProtectionMode() {
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        extras.putBoolean(Global.LEASING_CODE_DASHBOARD, false);

        Intent intent = new Intent(this, LeasingModeConfig.class);
        intent.putExtras(extras);
        // The request code is the LEASING_MODE ordinal, decoded again in onActivityResult.
        startActivityForResult(intent, Global.connectionCode.LEASING_MODE.ordinal());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes are connectionCode ordinals, so a code outside values() throws
        // ArrayIndexOutOfBoundsException. Only BARCODE_RESULT and LEASING_MODE are handled, and
        // resultCode is not checked, so a cancelled leasing screen still takes the LEASING_MODE
        // branch.
        switch (Global.connectionCode.values()[requestCode]) {
            case BARCODE_RESULT:
                try {
                    // This local variable shadows the extras field. Null data or null extras end
                    // in the catch below, leaving the serial field unchanged.
                    Bundle extras = data.getExtras();
                    String barcoderesult = extras.getString(Global.BARCODE_RESULT);
                    sunSensorSerialEt.setText(barcoderesult);
                    sunSensorSerialEt.requestFocus();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
                break;

            case LEASING_MODE:
                // The receivers were already unregistered in startAssetProtectionMode, so this
                // screen is closed and PumpInstallationSettingsPS2 is opened with the field
                // extras, which carry LEASING_CODE_DASHBOARD = false.
                finish();
                Intent intent = new Intent(this, PumpInstallationSettingsPS2.class);
                intent.putExtras(this.extras);
                startActivity(intent);

                break;
        }
    }

    private void saveSystem() {
        // Pump number 0 is replaced by 500 before the profile lookup, and deviceSettings keeps
        // 500.
        if (this.deviceSettings.getPumpNo() == 0) { this.deviceSettings.setPumpNo(500);}
        pumpDatabase = PumpDatabases.getProfile(this.deviceSettings.getPumpNo());
        int appendedPump = pumpDatabase.getAppendedPump();
        boolean speedLimiterActive = this.deviceSettings.isSpeedLimitFlag();
        boolean speedLimiterToPumpOff = this.deviceSettings.isPumpOffFlag();

        // set performance speed limiter in case it is bigger than PumpNo speed limit
        if (speedLimiterActive && !speedLimiterToPumpOff) {
            if (this.deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeedHz()) {
                this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
            }
        } else if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
            this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
        } else {
            this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        }

        // With PSU speed control off, its value is reset to the profile maximum in Hz.
        if (!this.deviceSettings.isPSUSpeedControlFlag()) { this.deviceSettings.setPSUSpeedControlValue(pumpDatabase.getMaxSpeedHz());}

        // Both receivers sit in one try because unregisterReceiver throws IllegalArgumentException
        // for a receiver that is not registered.
        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        // Moving focus to a non-editable view makes the EditText being edited lose focus, so its
        // focus-change listener runs before the range conversion and the result intent are built.
        firmwareText.requestFocus();
        Intent intent = new Intent();

        if (this.deviceSettings.isFlowMeterSwapUnitFlag()) {
            if (output.unitSetting == 1) {
                // The two factors are reciprocals (US gallon and litre), and adding 0.5 before the
                // int cast rounds half up for non-negative ranges. For example, 100 * 0.2641720524
                // + 0.5 = 26.92 gives 26, and 100 * 3.785411784 + 0.5 = 379.04 gives 379.
                // Converting back and forth can therefore drift by one unit.
                this.deviceSettings.setFlowMeterRange((int) ((this.deviceSettings.getFlowMeterRange() * 0.2641720524) + 0.5));
            } else {
                this.deviceSettings.setFlowMeterRange((int) ((this.deviceSettings.getFlowMeterRange() * 3.785411784) + 0.5));
            }
        }


        intent.putExtras(extras);
        // The caller receives the connectionCode ordinal as resultCode. SYNCHRONIZE_TIME and the
        // other flags travel back in the extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();

    }

    private void cancelSystem() {
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (java.lang.IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        finish();
    }

    /**
     * Ask if the Data module need to be reset
     */

    private void ask_for_reset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_Factory_reset_1);

        // Demo pumps (a nonzero flag) only get an informational message, with no way to trigger
        // the reset.
        if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) != 0) {
            builder.setMessage(R.string.profile_Factory_reset_3);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok,  new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else {
            builder.setMessage(R.string.profile_Factory_reset_2);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            reset_DataModule();
                        }
                    });

            builder.setNegativeButton(R.string.button_cancel,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }
        AlertDialog alert = builder.create();
        DialogHelper.showDialogWithCheck(this, alert);
    }

    /**
     * Reset Data module to default settings
     */

    private void reset_DataModule() {
        if (connectStateReceiver != null) {
            unregisterReceiver(connectStateReceiver);
        }

        if (actualDataReceiver != null) {
            unregisterReceiver(actualDataReceiver);
        }

        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), intent);
        finish();
    }

    public void OnMotorCharHelpClick(View v) {
        final AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
        alertBox.setTitle(getString(R.string.profile_motorchar));
        alertBox.setMessage(getString(R.string.profile_motorcharhelp));
        alertBox.setCancelable(true);
        alertBox.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        DialogHelper.showDialogWithCheck(this, alertBox.create());
    }


}
