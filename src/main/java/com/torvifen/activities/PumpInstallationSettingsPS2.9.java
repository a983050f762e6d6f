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
 * Settings screen for a pump installation. The selection listeners below update the device
 * settings and the visibility of the related views.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private Output output;

    private Spinner pumpSpinner;

    private Spinner analogInput2Spinner;
    private TextView analogInput2Unit;
    private EditText analogInput2Text;
    private LinearLayout analogInput2_offset_layout;

    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;

    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;

    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;

    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;

    // Message type used when polling the second analog input
    private int analogInput2MsgType;

    /**
     * Maps the interval spinner position to the sample rate value. Positions 0 to 6 give values 1
     * to 7, so position 3 stores 4. Any other position leaves the stored value unchanged.
     */
    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
            switch (pos)
            {
                case 0: deviceSettings.setSampleRateValue(1);break;
                case 1: deviceSettings.setSampleRateValue(2);break;
                case 2: deviceSettings.setSampleRateValue(3);break;
                case 3: deviceSettings.setSampleRateValue(4);break;
                case 4: deviceSettings.setSampleRateValue(5);break;
                case 5: deviceSettings.setSampleRateValue(6);break;
                case 6: deviceSettings.setSampleRateValue(7);break;
                default: break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Applies the mode chosen for analog input 2. Position 0 is pressure, 1 is water level, 2 is
     * speed, and any other position clears the sensor flags. Each branch sets the device flags,
     * the visible rows and the message type used when polling the input. Afterwards the TDH rows
     * are recomputed from the pump family and the current flags.
     */
    public class analogInput2OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position)
            {
                // Water level mode. The offset row is shown, TDH override is switched off for this
                // input, and the message type becomes 2.
                case 1:{
                        deviceSettings.setSpeedPoti2Flag(false);
                        // The hint shows, and pressure control is reset, only when switching from
                        // another mode to water level. Reselecting water level while the flag is
                        // already set leaves the control settings as they are.
                        if(!deviceSettings.isPressureWLMFlag2())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            builder.setTitle(getString(R.string.profile_analog_input_config_title));

                            builder.setMessage(getString(R.string.profile_hint_message4));
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog hint = builder.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);

                            // The firmware version string is parsed as a decimal number, so "1.5"
                            // counts as newer than "1.44". A non-numeric version makes parseDouble
                            // throw NumberFormatException. Versions above 1.38 clear pressure
                            // control on input 2; older ones clear it on input 1 and its source.
                            if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                            {
                                deviceSettings.setPressureInputControl2Flag(false);
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            else
                            {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }

                        }
                        analogInput2LabelLine.setVisibility(View.VISIBLE);
                        analogInput2ValueLine.setVisibility(View.VISIBLE);
                        analogInput2_offset_layout.setVisibility(View.VISIBLE);

                        // The factor rows appear only for firmware 1.44 or newer.
                        if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44)
                        {
                            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                            analogInput2FactorLl.setVisibility(View.VISIBLE);
                        }

                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        // Input 2 in water level mode hides its own override option, so the
                        // override checkbox of input 1 is enabled again and shown in black.
                        if(overrideTdh1Checkbox.isEnabled() == false){
                            overrideTdh1Checkbox.setEnabled(true);
                            overrideTdh1Checkbox.setTextColor(Color.BLACK);
                        }

                        deviceSettings.setPressureSensor2Flag(true);
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(true);
                        analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        analogInput2MsgType = 2;
                        analogInput2Text.requestFocus();
                    }
                    break;

                // Pressure mode. The offset row is hidden and the TDH override row is shown.
                case 0:{
                        deviceSettings.setSpeedPoti2Flag(false);
                        // Pressure control is cleared only when switching from water level to
                        // pressure. A constant value setting that relies on pressure control is
                        // reset to NONE with no source, so it is never left pointing at a disabled
                        // input.
                        if(deviceSettings.isPressureWLMFlag2())
                        {
                            if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                            {
                                deviceSettings.setPressureInputControl2Flag(false);
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            else
                            {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }

                        }
                        analogInput2LabelLine.setVisibility(View.VISIBLE);
                        analogInput2ValueLine.setVisibility(View.VISIBLE);

                        if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44)
                        {
                            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                            analogInput2FactorLl.setVisibility(View.VISIBLE);
                        }
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                        overrideTdh2Cb.setVisibility(View.VISIBLE);
                        analogInput2MsgType = 0;
                        // The message type is 1 when TDH override is active for input 2, otherwise
                        // 0.
                        if(deviceSettings.isPressureTDHOverrideFlag2())
                        {
                            analogInput2MsgType = 1;
                            overrideTdh2Cb.setChecked(true);
                        }
                        else
                        {
                            overrideTdh2Cb.setChecked(false);
                        }

                        // While input 1 already overrides TDH, the checkbox for input 2 is greyed
                        // out and disabled.
                        if(deviceSettings.isPressureTDHOverrideFlag())
                        {
                            overrideTdh2Cb.setEnabled(false);
                            overrideTdh2Cb.setTextColor(Color.GRAY);
                        }

                        deviceSettings.setPressureSensor2Flag(true);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        analogInput2Text.requestFocus();
                    }
                    break;

                // Speed mode. All value, factor, offset and override rows of input 2 are hidden,
                // and the message type becomes 4.
                case 2:{
                    // A speed potentiometer on input 1 blocks this choice. The dialog cannot be
                    // cancelled, and OK moves the spinner back to position 0, which calls this
                    // listener again with the pressure case. No settings change on this path.
                    if(deviceSettings.isSpeedPoti1Flag())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));

                        builder.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                analogInput2Spinner.setSelection(0);
                            }
                        });
                        AlertDialog hint = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);
                    }
                    else
                    {
                        // The hint is shown only on the first switch to speed, not when speed is
                        // already selected.
                        if(!deviceSettings.isSpeedPoti2Flag())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            builder.setTitle(getString(R.string.profile_analog_input_config_title));

                            builder.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog hint = builder.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);
                        }

                        // Selecting speed on input 2 switches off speed limit, minimum speed
                        // check, pump off and UART activation.
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);

                        if(deviceSettings.isPressureSensor2Flag())
                        {
                            deviceSettings.setPressureInputControl2Flag(false);

                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setSpeedPoti2Flag(true);
                        deviceSettings.setPressureSensor2Flag(false);
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2LabelLine.setVisibility(View.GONE);
                        analogInput2ValueLine.setVisibility(View.GONE);
                        analogInput2FactorLabelLl.setVisibility(View.GONE);
                        analogInput2FactorLl.setVisibility(View.GONE);
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        analogInput2MsgType = 4;

                    }

                }
                break;

                // No sensor. The flags of input 2 are cleared and the message type becomes 3.
                default:{
                    deviceSettings.setSpeedPoti2Flag(false);
                    analogInput2_offset_layout.setVisibility(View.GONE);
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput2MsgType = 3;

                }
                break;
            }

            // The pump family is the item text before the first "-", so "BOOST-..." gives "BOOST".
            // Every item must contain a "-": otherwise indexOf returns -1 and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            if((pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("HR")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("AHR")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("AHRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("HRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("SHRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            else
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            // The three TDH checks run in order and each later match overwrites the earlier
            // result. A measured TDH override wins over a flow meter, and a flow meter wins over
            // the pump family.
            if(deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if(deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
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
}
