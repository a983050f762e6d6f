package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Activity for the PS2 pump installation settings. The listeners below write each edit straight
 * into deviceSettings and show or hide the rows that depend on it.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;

    private static final String TAG = PumpOperationsPS2.class.getSimpleName();

    private Output output;

    // Sun Switch Settings
    private CheckBox sunswitchCheckbox;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;
    private EditText irrLimitEt;

    private EditText sunSensorSerialNo;


    // Flow settings
    private TextView flowUnit;

    private Spinner pumpSpinner;
    private LinearLayout flowLabelLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private LinearLayout tdhValueLine;
    private LinearLayout flowValueLine;
    private EditText flowText;

    private LinearLayout flowValueSwapUnitLl;

    private LinearLayout stopFalseFlowLayout;
    private CheckBox stopFalseFlowCheckbox;

    private EditText analogInput1FactorValueEt;

    // sun switch
    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // sun switch checked
            if (isChecked) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_sunswitch));
                builder.setMessage(getString(R.string.feature_hint9));

                // The dialog cannot be dismissed without a button, so the checkbox always ends up
                // either confirmed or unchecked.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // sun switch settings
                                sunswitchCheckbox.setChecked(true);
                                deviceSettings.setSunswitchSettings(1);
                                // Turning on the sun switch always clears the Smart PSU sun
                                // control flag.
                                deviceSettings.setSmartPSUSunControlFlag(false);

                                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                                actIrr1ValueLl.setVisibility(View.VISIBLE);
                                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);

                                irrLimitEt.setText(output.outputString (deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

                                // verify limits
                                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) irrLimitEt.setText(output.outputString (550, Output.ValueType.WATTPERSQM, true, false));
                                // The limit is clamped to 50..550 W/m² in device units before
                                // rounding, so rounding starts from a value inside the range.
                                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) irrLimitEt.setText(output.outputString (50, Output.ValueType.WATTPERSQM, true, false));

                                // round to 10 steps
                                String irrVal2 = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                                // The rounded text is parsed again and converted back, so the
                                // stored limit matches what the field shows.
                                irrLimitEt.setText(irrVal2);

                                // set verified and rounded to 10 steps value to device settings
                                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                            }
                        });
                builder.setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            // Unchecking the box calls this listener again with isChecked false,
                            // so the else branch stores 0 and hides the irradiation rows.
                            public void onClick(DialogInterface dialog, int which) {
                                sunswitchCheckbox.setChecked(false);
                            }
                        });

                AlertDialog alert = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);

            } else {
                // sun switch not checked
                deviceSettings.setSunswitchSettings(0);

                // hide irradiation settings
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);

            }
        }
    };

    // modify sun sensor serial and set value to device settings (focus changed)
    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // this code will executed when EditText loses focus
            if (!hasFocus) {

                try {

                    String newSunSensorId = sunSensorSerialNo.getText().toString();

                    // An empty field stores id 0. Non-numeric text makes parseInt throw, and the
                    // catch below clears the field and stores 0 for both the id and the modifier.
                    if (newSunSensorId.equals("")) {
                        // set sensor id to "0" in device settings, if not filled with anything
                        deviceSettings.setSunSensorSerialId(0);
                    } else {
                        // set sensor id to device settings
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(newSunSensorId));
                    }

                    if (newSunSensorId.length() == 8) {
                        // For an 8-character id, the modifier is the eighth digit times ten plus
                        // the fifth digit. For example, "12345678" gives 8*10+5 = 85.
                        int modifierValue = (Integer.parseInt(newSunSensorId.substring(7, 8)) * 10 + (Integer.parseInt(newSunSensorId.substring(4, 5))));
                        deviceSettings.setSunSensorModifierValue(modifierValue);
                    } else {
                        // Ids of any other length store modifier 0.
                        deviceSettings.setSunSensorModifierValue(0);
                    }

                } catch (Exception e) {
                    // write 0 if the input is not valid

                    sunSensorSerialNo.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }

        }

    };

    // flow meter
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setFlowMeterFlag(isChecked);

            // show TDH value or TDH type hint depending on the selected pump type
            try {

                // The pump type is the text before the first hyphen of the selected item. HR, AHR,
                // AHRE, HRE, SHRE and BOOST pumps do not show the TDH value row.
                if (!(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {

                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);

                } else {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                }
            } catch (NullPointerException nullE) {
                Log.e(TAG, "Exception: " + nullE.getMessage(), nullE);

            }

            // TDH type hint
            if (deviceSettings.isFlowMeterFlag()) {

                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));

            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {

                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));

            }

            // flow meter on
            if (isChecked) {

                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueSwapUnitLl.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);

            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueSwapUnitLl.setVisibility(View.GONE);

                // With the meter off, amount control modes 1 and 2 fall back to 0.
                if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }

                // The DM software version is compared as a number. Versions above 1.38 use
                // CONSTANT_FLOW_EVO_1, and older ones use CONSTANT_FLOW or CONSTANT_STOP_FLOW. In
                // either case a constant-value setting sourced from BINARY_FLOW is reset to NONE /
                // NO_SOURCE.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                    // new options are used
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {

                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
                // Stop false flow is hidden and also cleared in the settings, not just unchecked
                // on screen.
                stopFalseFlowLayout.setVisibility(View.GONE);
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }

            // request focus
            flowText.requestFocus();
        }
    };

    // flow meter unit changed
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);

            // change unit setting
            if (output.unitSetting == 1) {
                if (isChecked) output.unitSetting = 0;
            } else {
                if (isChecked) output.unitSetting = 1;
            }
            // set text view
            flowUnit.setText(output.outputString (0, Output.ValueType.PULSE_SEQUENCE, false, true));


            // change unit setting back
            if (output.unitSetting == 1) {
                if (isChecked) output.unitSetting = 0;
            } else {
                if (isChecked) output.unitSetting = 1;
            }

            // set focus
            flowText.requestFocus();
        }
    };

    // modify sequence and set value to device settings (focus changed)
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // executed when the field loses focus
            if (!hasFocus) {

                try {
                    // An empty field is refilled from the stored range before parsing, so an empty
                    // edit keeps the current value.
                    if (flowText.getText().length() <= 0) {

                        // set current value from device settings
                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // verify and set limits
                    // maximum value: 100000000
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000.0) {
                        flowText.setText(output.outputString(100000000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // minimum value: 1
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1.0) {
                        flowText.setText(output.outputString(1.0, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // set verified value to screen with right format
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));

                    // write value to device settings
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

                } catch (Exception e) {

                    // set current value from device settings
                    flowText.setText(output.outputString (deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    // modify analogInput1FactorValueEt and set value to device settings (focus changed)
    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onFocusChange(View v, boolean hasFocus) {

            // executed when the field loses focus
            if (!hasFocus) {

                try {
                    // An empty field is treated as 400.
                    if (analogInput1FactorValueEt.getText().length() <= 0) {
                        analogInput1FactorValueEt.setText("400");
                    }

                    // set min value
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput1FactorValueEt.setText("1000");
                    }

                    // set max value
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput1FactorValueEt.setText("10000");
                    }

                    // remove zeros before
                    analogInput1FactorValueEt.setText(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) + "");

                    // write value to device settings
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));

                } catch (Exception e) {

                    // set valid value from device settings
                    analogInput1FactorValueEt.setText((int) deviceSettings.getDMAnalogInput1Factor() + "");

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    // atmospheric compensation for input 1
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag follows the checkbox directly, with no confirmation.
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };


}
