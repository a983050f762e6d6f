package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
 * Installation settings screen for analog input 2. Field values are checked and written into
 * deviceSettings when a field loses focus, and are saved or discarded through the buttons.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    private static final String TAG = PumpOperationsPS2.class.getSimpleName();

    private DeviceSettings deviceSettings;
    private Bundle extras;

    private Output output;

    // analog in 2
    private Spinner analogInput2Spinner;
    private EditText analogInput2OffsetValueEt;
    private LinearLayout analogInput2FactorLabelLl, analogInput2FactorLl, analogInput2_offset_layout,analogInput2ValueLine,analogInput2SpinnerLine,analogInput2SpinnerTitle,analogInput2LabelLine,analogInput2OverrideTdhLl;
    private EditText analogInput2Text;
    private CheckBox analogInput2Checkbox,overrideTdh2Cb,overrideTdh1Checkbox;
    private LinearLayout tdhValueLine, tdhTypeHintLine;
    private Spinner pumpSpinner;
    private TextView tdhTypeHintText;
    private boolean mustSave = false;
    /**
     * Upper bound for the input 2 range, in the same units that convertValue produces.
     */
    private double maxPressureRangeInput2 = 0;
    private int analogInput2MsgType;
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {

            deviceSettings.setPressureTDHOverrideFlag2(b);

            // Only one input may override TDH. While input 2 overrides, the input 1 override box
            // is disabled and greyed.
            if (b == true) {
                analogInput2MsgType = 1;
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }

            // The model prefix is the text before the first "-" of the selected item, so every
            // item in the pump spinner must contain "-". These models do not take a typed TDH
            // value, so they show the "calculated" hint instead of the value row.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if(deviceSettings.isFlowMeterFlag()){
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // The three checks run in this order so the last match wins: an active override on
            // either input shows "measured", ahead of the flow meter and model cases.
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // focus loss
                try {
                    // An empty field counts as an offset of 0.
                    if (analogInput2OffsetValueEt.getText().length() <= 0) {
                        analogInput2OffsetValueEt.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // Limits of ±1000 apply to the converted value. For example, text that
                    // converts to 1500 is replaced by the display text for 1000.
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        analogInput2OffsetValueEt.setText(output.outputString(1000d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        analogInput2OffsetValueEt.setText(output.outputString(-1000d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // Rewriting the text through convert and output normalises its formatting
                    // before the same text is parsed again and stored. The clamps above must run
                    // first, so that only a bounded value reaches the settings.
                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    // Text that cannot be parsed shows the stored offset again and leaves the
                    // settings unchanged.
                    analogInput2OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked) {
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);
                // The factor rows appear only for software version 1.44 or higher, parsed as a
                // decimal number.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) { // version 1.44
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Cb.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                // The dialog must be answered with OK or Cancel. The box then either stays
                // unchecked with the dependent settings cleared, or goes back to checked.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Turning off input 2 also drops the TDH override and water level mode
                        // that depended on it.
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2Spinner.setSelection(0);
                        analogInput2SpinnerTitle.setVisibility(View.GONE);
                        analogInput2SpinnerLine.setVisibility(View.GONE);
                        analogInput2ValueLine.setVisibility(View.GONE);
                        analogInput2LabelLine.setVisibility(View.GONE);
                        analogInput2FactorLabelLl.setVisibility(View.GONE);
                        analogInput2FactorLl.setVisibility(View.GONE);
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) { // version 1.39 or higher
                            deviceSettings.setPressureInputControl2Flag(false);
                        } else {
                            // pressure control 1 is kept only while its source is analog input 1
                            if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal()) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }
                        }
                        // A constant value setting survives only if its source is analog input 1
                        // or binary flow. Any other source is reset to none.
                        if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        }
                        deviceSettings.setSpeedPoti2Flag(false);
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Re-checking the box fires this listener again with isChecked true, which
                        // shows the input 2 rows again and sets the sensor flag back.
                        analogInput2Checkbox.setChecked(true);
                    }
                });
                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);

            }
            // Moving focus here makes the previously focused field lose focus, which runs its
            // commit-on-focus-loss listener.
            analogInput2Text.requestFocus();
        }
    };
    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // focus loss
                try {
                    if (deviceSettings.isPressureWLMFlag2()) {
                        // An empty field falls back to the range already stored in the settings.
                        if (analogInput2Text.getText().length() <= 0) {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // The limit is compared in converted units. While maxPressureRangeInput2
                        // stays 0, any positive entry is clamped to 0.
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput2) {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput2Text.getText().length() <= 0) {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // In pressure mode, "," is removed before parsing, so text such as "1,000"
                        // parses as 1000.
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2) {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The time synchronisation choice is passed on through the extras bundle, not stored
            // in the device settings.
            extras.putBoolean(Global.SYNCHRONIZE_TIME, b);
        }
    };
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Any toggle starts asset protection mode, whichever state the box was set to.
            startAssetProtectionMode();
        }
    };
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveSettings();
        }
    };
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When online with pending changes, cancel saves instead of discarding.
            if (mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
                saveSettings();
            } else {
                cancelSystem();
            }
        }
    };
    private View.OnClickListener ResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            askForReset();
        }
    };
}
