package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.PermissionHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import com.zxing.activity.CaptureActivity;
import java.util.Arrays;

/**
 * Screen for a device's installation settings. Edits go into deviceSettings, and the Back key
 * decides whether they are saved or discarded.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private Bundle extras;
    private CheckBox overrideTdh1Checkbox, overrideTdh2Checkbox;
    private Spinner pumpSpinner;

    // TDH display
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;

    // Analog Input 2
    private EditText analogInput2Text;
    private TextView analogInput2Unit;
    private int analogInput2MsgType;
    private LinearLayout analogInput2OffsetLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2OverrideTdhLl;

    /**
     * Set when the user changes a setting. Back saves only when this is true and the device is
     * online.
     */
    private boolean mustSave = false;

    public void OnSunSwitchHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunswitchhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnSunSensorSNHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sunswitch));
        builder.setMessage(getString(R.string.profile_sunsensor_serial_no_hint));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnTankFullDelayHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_tankfulldelay));
        builder.setMessage(getString(R.string.profile_tankfulldelayhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnStopFalseFlowHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_stop_false_flow));
        builder.setMessage(getString(R.string.profile_hint_message3));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnLeasingModeHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.leasing_apm_info_title));
        builder.setMessage(getString(R.string.installation_settings_apm_info_message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnSyncTimeHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.profile_sync_clock));
        builder.setMessage(getString(R.string.profile_sync_clockhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    @Override
    public void onBackPressed()
    {
        // A NullPointerException, such as a missing extras bundle, is logged and swallowed. This
        // method never calls super.onBackPressed(), so in that case Back leaves the screen as it
        // is.
        try {
            // Save only if there are changes and the device is online
            if (mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
                saveSystem();
            } else {
                cancelSystem();
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    public void OnScanClick(View view)
    {
        checkCameraPermission();
    }

    private void startScan()
    {
        // The request code is the ordinal of BARCODE_RESULT, so reordering that enum changes the
        // code the scan result returns with.
        startActivityForResult(new Intent(this, CaptureActivity.class), Global.connectionCode.BARCODE_RESULT.ordinal());
    }

    private void checkCameraPermission()
    {
        // Only the granted path starts the scanner right away. The dialog paths ask for the
        // permission, and the scan then starts from onRequestPermissionsResult.
        PermissionHelper.checkPermission(this, "android.permission.CAMERA", "",
                new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        startScan();
                    }

                    @Override
                    public void onNeedPermission() {
                        PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPSK2A.this,
                                "android.permission.CAMERA", "");
                    }

                    @Override
                    public void onPermissionPreviouslyDenied() {
                        PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPSK2A.this,
                                "android.permission.CAMERA", "");
                    }

                    @Override
                    public void onPermissionDisabled() {
                        PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPSK2A.this,
                                "android.permission.CAMERA", "");
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Request code 3 is the camera permission request
        if (requestCode == 3) {
            Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
            // grantResults can be empty if the request was interrupted. Only the first entry is
            // checked because a single permission is requested. A denial does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
                startScan();
            }
        }
    }

    // Functions for the requests of a sample rate
    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        /**
         * Spinner position p stores sample rate value p + 1 (position 3 stores 4). Positions above
         * 6 leave the stored value unchanged.
         */
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            switch(position)
            {
                case 0:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 1:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 2:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 3:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 4:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 5:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 6:
                    deviceSettings.setSampleRateValue(7);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    // Functions for analog input 2 type spinner
    public class analogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            switch(position) {
                case 0: //Pressure Sensor

                    //If state changed, do config check
                    if (deviceSettings.isPressureWLMFlag2()) {
                        // The version string is parsed as a decimal number, so "4.3" counts as
                        // newer than "4.27", while "4.100" reads as 4.1 and counts as older. A
                        // non-numeric string throws NumberFormatException.
                        double softwareVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
                        if (softwareVersion > 4.27) {
                            // Leaving water level mode clears the pressure control setup. Newer
                            // firmware uses control 2 and the EVO_1 constant pressure mode; older
                            // firmware uses control 1 and the two other constant pressure modes. A
                            // constant value tied to that setup is reset to NONE with NO_SOURCE.
                            deviceSettings.setPressureInputControl2Flag(false);
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput2FactorLabelLl.setVisibility(LinearLayout.VISIBLE);
                        analogInput2FactorLl.setVisibility(LinearLayout.VISIBLE);
                    }

                    analogInput2OffsetLl.setVisibility(LinearLayout.GONE);
                    analogInput2OverrideTdhLl.setVisibility(LinearLayout.VISIBLE);
                    overrideTdh2Checkbox.setVisibility(CheckBox.VISIBLE);
                    // analogInput2MsgType records the input 2 mode: 0 is pressure, 1 is pressure
                    // overriding TDH, 2 is water level, 3 is none.
                    analogInput2MsgType = 0;
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        analogInput2MsgType = 1;
                        overrideTdh2Checkbox.setChecked(true);
                    } else
                        overrideTdh2Checkbox.setChecked(false);

                    // When input 1 already overrides TDH, the input 2 override checkbox is
                    // disabled, so both inputs cannot override at once.
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh2Checkbox.setEnabled(false);
                        overrideTdh2Checkbox.setTextColor(Color.GRAY);
                    }

                    // The WLM flag is cleared only after the check above has read its previous
                    // value.
                    deviceSettings.setPressureSensor2Flag(true);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput2Text.requestFocus();
                    break;
                case 1: //Water Level Measurement
                    //If state changed, do config check
                    if (!deviceSettings.isPressureWLMFlag2()) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));
                        builder.setMessage(getString(R.string.profile_hint_message4));
                        builder.setCancelable(true);
                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        AlertDialog alert = builder.create();

                        // The dialog does not block. The settings below change at once, whatever
                        // the user does with it.
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert);

                        // Same version-dependent reset as for pressure mode, but run when water
                        // level mode is first entered.
                        double softwareVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
                        if (softwareVersion > 4.27) {
                            deviceSettings.setPressureInputControl2Flag(false);
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    analogInput2OffsetLl.setVisibility(LinearLayout.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput2FactorLabelLl.setVisibility(LinearLayout.VISIBLE);
                        analogInput2FactorLl.setVisibility(LinearLayout.VISIBLE);
                    }
                    analogInput2OverrideTdhLl.setVisibility(LinearLayout.GONE);

                    overrideTdh2Checkbox.setVisibility(CheckBox.GONE);

                    // Water level mode clears the input 2 TDH override, so the input 1 checkbox is
                    // re-enabled in case an input 2 override had disabled it.
                    if (!overrideTdh1Checkbox.isEnabled()) {
                        overrideTdh1Checkbox.setEnabled(true);
                        overrideTdh1Checkbox.setTextColor(Color.BLACK);
                    }

                    deviceSettings.setPressureSensor2Flag(true);
                    // Water level mode never overrides TDH, so the override flag is dropped
                    // together with the hidden checkbox.
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(true);
                    analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput2MsgType = 2;
                    analogInput2Text.requestFocus();
                    break;
                default: //None
                    // Turning the input off clears all three input 2 flags, so nothing from an
                    // earlier pressure or water level mode remains active.
                    analogInput2OffsetLl.setVisibility(LinearLayout.GONE);
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput2MsgType = 3;
                    break;
            }

            //Check pump series and show or hide the TDH value field
            if (pumpSpinner.getSelectedItem().toString().
                    substring(0, pumpSpinner.getSelectedItem().toString().
                            indexOf('-')).equals("HR") || pumpSpinner.
                    getSelectedItem().toString().substring(0, pumpSpinner.
                            getSelectedItem().toString().indexOf('-')).equals("AHR") || pumpSpinner.
                    getSelectedItem().toString().substring(0, pumpSpinner.
                            getSelectedItem().toString().indexOf('-')).equals("AHRE") || pumpSpinner.
                    getSelectedItem().toString().substring(0, pumpSpinner.
                            getSelectedItem().toString().indexOf('-')).equals("HRE") || pumpSpinner.
                    getSelectedItem().toString().substring(0, pumpSpinner.
                            getSelectedItem().toString().indexOf('-')).equals("SHRE") || pumpSpinner.
                    getSelectedItem().toString().substring(0, pumpSpinner.
                            getSelectedItem().toString().indexOf('-')).equals("BOOST")) {
                // The series is the text before the first '-' in the selected pump name, so every
                // item must contain '-'. Without one, indexOf returns -1 and substring throws.
                // These series show "calculated" in place of an editable TDH value.
                tdhValueLine.setVisibility(LinearLayout.GONE);
                tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));}
            else {
                tdhValueLine.setVisibility(LinearLayout.VISIBLE);
                tdhTypeHintLine.setVisibility(LinearLayout.GONE);}

            // If flow meter is set always system is calculating
            if (deviceSettings.isFlowMeterFlag()) {
                // With a flow meter, the TDH value field is hidden whatever the pump series.
                tdhValueLine.setVisibility(LinearLayout.GONE);
                tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));}

            // If TDH from pressure sensor override flag is set always measured
            if (deviceSettings.isPressureTDHOverrideFlag2()) {
                // Checked last, so "measured" from a TDH override wins over the "calculated" hint
                // set by the two checks above.
                tdhValueLine.setVisibility(LinearLayout.GONE);
                tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));}
        }
        public void onNothingSelected(AdapterView<?> parent)
        {
        }

    }

}
