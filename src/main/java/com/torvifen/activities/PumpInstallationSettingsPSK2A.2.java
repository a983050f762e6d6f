package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private Output output;
    private DeviceSettings deviceSettings;
    private int analogInput1MsgType = 0;
    private CheckBox overrideTdh2Checkbox;

    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setFlowMeterFlag(isChecked);

            try {
                // The pump model is the label text before the first "-". For the HR family and
                // BOOST, TDH is not entered by hand and is shown as calculated.
                if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                        pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                } else {
                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }



            // Order matters here: model rules first, then the flow meter, then the pressure
            // override. Each later rule overrides the visibility set before it, so "measured" wins
            // over "calculated".
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }


            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (isChecked) {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueChangeUnit.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);
            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueChangeUnit.setVisibility(View.GONE);
                // Amount-control values 1 and 2 are reset to 0 whenever the flow meter is switched
                // off.
                if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }

                // The firmware version string is compared as a number. "4.3" takes the newer
                // branch; "4.27" and below take the older one.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                    // A constant-flow setting fed by the binary flow source loses its input when
                    // the flow meter is off, so both the setting and the source are cleared
                    // together.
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

                // Stop-false-flow prevention depends on the flow meter. Its checkbox and its flag
                // are both cleared when the flow meter is turned off.
                stopFalseFlowLayout.setVisibility(View.GONE);
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }

            // Moving focus to the flow field takes it off whichever field had it, which runs that
            // field's focus-loss handler.
            flowText.requestFocus();
        }
    };


    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);
            // While the box is checked, unitSetting flips between 0 and 1 only to format the label
            // in the other unit, and the block at 113 flips it back, so output.unitSetting ends
            // unchanged. When unchecked, neither block changes it.
            if (output.unitSetting == 1) {
                if (isChecked)
                    output.unitSetting = 0;
            } else {
                if (isChecked)
                    output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));

            if (output.unitSetting == 1) {
                if (isChecked)
                    output.unitSetting = 0;
            } else {
                if (isChecked)
                    output.unitSetting = 1;
            }
            flowText.requestFocus();
        }
    };


    /**
     * On focus loss, an empty field is refilled from the stored range. The value is then limited
     * to 1..100000000 in the unit returned by convertValue(..., true), reformatted, and stored.
     */
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (!hasFocus) {
                    if (flowText.getText().length() > 0) {

                    } else {
                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // The limits apply to the converted value, which is the same value passed to
                    // setFlowMeterRange below.
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000) {
                        flowText.setText(output.outputString(100000000, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1) {
                        flowText.setText(output.outputString(1, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()),
                            Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));
                    // The cast to int drops any fraction, so 12.9 is stored as 12.
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

                }
            } catch (Exception e) {
                flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }

        }
    };


    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (!hasFocus) {
                    if (analogInput1FactorValueEt.getText().length() > 0) {

                    } else {
                        // An empty field becomes 400, which passes the lower check. A typed value
                        // below 400, such as 399, is replaced by 1000 instead.
                        analogInput1FactorValueEt.setText(400 + "");
                    }

                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput1FactorValueEt.setText(1000 + "");
                    }

                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput1FactorValueEt.setText(10000 + "");
                    }

                    analogInput1FactorValueEt.setText(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) + "");
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));
                }
            } catch (Exception e) {
                // A parse failure shows the stored factor again, with any fraction dropped.
                analogInput1FactorValueEt.setText((int) deviceSettings.getDMAnalogInput1Factor() + "");
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setAtmosphericInput1Flag(isChecked);

        }
    };

    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setPressureTDHOverrideFlag((isChecked));

            // Only one TDH override can be active at a time. Checking override 1 disables the
            // override 2 checkbox and greys out its label.
            if (isChecked) {
                analogInput1MsgType = 1;
                overrideTdh2Checkbox.setEnabled(false);
                overrideTdh2Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput1MsgType = 0;
                overrideTdh2Checkbox.setEnabled(true);
                overrideTdh2Checkbox.setTextColor(Color.BLACK);
            }


            // These are the same TDH visibility rules as in the flow listener, except that
            // override 2 also counts at 233.
            if (!(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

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
        }
    };


    /**
     * The offset is limited to -1000..1000 in the converted unit. An empty field is treated as 0
     * before the checks run.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            try {
                if (!hasFocus) {
                    if (analogInput1_offset_value.getText().length() > 0) {

                    } else {
                        analogInput1_offset_value.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        analogInput1_offset_value.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        analogInput1_offset_value.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput1_offset_value.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL,
                            true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                }
            } catch (Exception e) {
                analogInput1_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
    private static final String TAG;
    private TextView flowUnit;
    private EditText analogInput1_offset_value;
    private EditText flowText;
    private Spinner pumpSpinner;
    private CheckBox stopFalseFlowCheckbox;
    private TextView tdhTypeHintText;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueChangeUnit;
    private LinearLayout stopFalseFlowLayout;
    private EditText analogInput1FactorValueEt;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;

}
