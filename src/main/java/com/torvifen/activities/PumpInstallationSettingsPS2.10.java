package com.torvifen.activities;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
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
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Settings screen for pump installation; the spinner listeners below write each choice straight
 * into deviceSettings and show or hide the matching input rows.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    private Spinner pumpSpinner, analogInput1Spinner;

    private DeviceSettings deviceSettings;

    private LinearLayout tdhValueLine, tdhTypeHintLine,
            analogInput1LabelLine, analogInput1ValueLine,
            analogInput1FactorLabelLineLl, analogInput1FactorLayoutLl,
            analogInput1OffsetLayoutLl, analogInput1OverrideTdhLl;

    private EditText analogInput1Text;

    private TextView tdhTypeHintText, analogInput1Unit;

    private CheckBox overrideTdh1Checkbox, overrideTdh2Cb;
    private Output output;

    private int analogInput1MsgType;

    /**
     * Handles analog input 1: position 0 pressure sensor (message type 0 or 1), 1 WLM (type 2), 2
     * speed poti (type 4), any other position type 3.
     */
    public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            switch(pos)
            {
                case 1:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    if (!deviceSettings.isPressureWLMFlag())
                    {
                        AlertDialog.Builder dlgAlert;
                        dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                        dlgAlert.setMessage(getString(R.string.profile_hint_message4));
                        dlgAlert.setCancelable(false);
                        dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //do nothing
                            }
                        });
                        AlertDialog alertDialog = dlgAlert.create();
                        // The dialog does not block. The settings below are cleared whatever the
                        // user does, and OK only closes it.
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);

                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                        // The version string must parse as a decimal, e.g. "1.44". Above 1.38 only
                        // CONSTANT_PRESSURE_EVO_1 is reset; older versions reset the two older
                        // pressure modes instead.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    // The factor rows appear only from version 1.44 on, e.g. "1.5" parses to 1.5
                    // and passes, "1.43" does not.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44)
                    {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    if (!overrideTdh2Cb.isEnabled())
                    {
                        overrideTdh2Cb.setEnabled(true);
                        overrideTdh2Cb.setTextColor(Color.BLACK);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);

                    // The unit label follows the input type: water level here, precise pressure in
                    // case 0 and the default.
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;

                    analogInput1Text.requestFocus();
                    break;
                }
                case 0:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    if (deviceSettings.isPressureWLMFlag())
                    {
                        //if WLM was set before, clear constant values
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44)
                    {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                    analogInput1MsgType = 0;

                    // Message type becomes 1 instead of 0 when the TDH override is already on, so
                    // the checkbox and the type agree with the stored flag.
                    if (deviceSettings.isPressureTDHOverrideFlag())
                    {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    }
                    else
                    {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    // Only one override may be used: with override 2 active, checkbox 1 is locked
                    // and grayed.
                    if (deviceSettings.isPressureTDHOverrideFlag2())
                    {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }

                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);

                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();

                    break;
                }
                case 2:
                {
                    // Speed poti 2 is already in use, so nothing is changed here. OK resets the
                    // spinner to position 0, which calls this listener again and runs case 0.
                    if (deviceSettings.isSpeedPoti2Flag()==true)
                    {
                        AlertDialog.Builder dlgAlert;
                        dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                        dlgAlert.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        dlgAlert.setCancelable(false);
                        dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                analogInput1Spinner.setSelection(0);
                            }
                        });
                        AlertDialog alertDialog = dlgAlert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    }
                    else
                    {
                        // The hint appears only on a first switch to speed poti. When the flag is
                        // already set, the same settings are written again without a dialog.
                        if (deviceSettings.isSpeedPoti1Flag()==false)
                        {
                            AlertDialog.Builder dlgAlert;
                            dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                            dlgAlert.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            dlgAlert.setCancelable(false);
                            dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    //do nothing - just leave Speed Poti selected.
                                }
                            });
                            AlertDialog alertDialog = dlgAlert.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        }
                        // Speed poti mode turns off these four features every time it is chosen.
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        if (deviceSettings.isPressureSensorFlag())
                        {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setSpeedPoti1Flag(true);
                        deviceSettings.setPressureSensorFlag(false);
                        deviceSettings.setPressureTDHOverrideFlag(false);
                        deviceSettings.setPressureWLMFlag(false);

                        // A speed poti has no value, factor, offset or override inputs, so all of
                        // its rows are hidden.
                        analogInput1LabelLine.setVisibility(View.GONE);
                        analogInput1ValueLine.setVisibility(View.GONE);
                        analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                        analogInput1FactorLayoutLl.setVisibility(View.GONE);
                        analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                        analogInput1OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh1Checkbox.setVisibility(View.GONE);
                        analogInput1MsgType = 4;
                    }

                    break;
                }
                // Any other position turns off sensor, override and WLM, and uses message type 3.
                // Label and value row visibility are left as they were.
                default:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                }
            }

            // Runs after every branch. The pump type is the text before the first "-", e.g.
            // "HR-04" gives "HR". For the listed types the TDH value row is hidden and a
            // calculated hint is shown instead.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }
            else
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            // The flow meter check comes after the pump type check so it overrides it. The
            // override check below comes last so "measured" wins over both. Keep this order.
            if (deviceSettings.isFlowMeterFlag() == true)
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag() == true || deviceSettings.isPressureTDHOverrideFlag2() == true)
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Stores the cable size that Output maps to the selected spinner position. Nothing changes
     * when no item is selected.
     */
    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            deviceSettings.setCableSizeValue(output.getCableSize(pos));
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
