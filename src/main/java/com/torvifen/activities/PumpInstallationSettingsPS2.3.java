package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Installation settings screen. The listeners here handle the analog input 1, TDH override
 * and analog input 2 factor controls.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private static final String TAG = PumpOperationsPS2.class.getSimpleName();

    private Output output;
    private DeviceSettings deviceSettings;

    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput1FactorLabelLineLl;
    private LinearLayout analogInput1FactorLayoutLl;
    private LinearLayout analogInput1OffsetLayoutLl;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;

    private EditText analogInput1OffsetValueEt;
    private EditText analogInput1Text;
    private EditText analogInput2FactorValueEt;
    private Spinner analogInput1Spinner;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox analogInput1Checkbox;
    private CheckBox overrideTdh2Cb;

    private TextView tdhTypeHintText;

    private double maxPressureRangeInput1 = 0.0;
    private int analogInput1MsgType;

    private Spinner pumpSpinner;


    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The flag is stored before the visibility checks because the last check reads it
            // back.
            deviceSettings.setPressureTDHOverrideFlag(b);
            if (b) {
                analogInput1MsgType = 1;
                // While input 1 overrides TDH, the second override box is disabled and greyed. It
                // becomes editable again when this box is cleared.
                overrideTdh2Cb.setEnabled(false);
                overrideTdh2Cb.setTextColor(Color.GRAY);
            } else {
                analogInput1MsgType = 0;
                overrideTdh2Cb.setEnabled(true);
                overrideTdh2Cb.setTextColor(Color.BLACK);
            }
            // This compares the text before the first "-" of the selected pump entry. Every entry
            // must contain "-": otherwise indexOf returns -1 and substring(0, -1) throws. For
            // these pump families the manual TDH value line is hidden and the hint reads
            // calculated.
            if ((pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }
            // A flow meter also forces the calculated hint, whatever pump is selected.
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            // This runs last, so it overrides the two checks above. Whenever either input
            // overrides TDH, the hint reads measured, even for these pump families or with a flow
            // meter.
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

        }
    };

    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                try {
                    if (analogInput1OffsetValueEt.getText().length() <= 0) {
                        // An empty field is treated as 0 before the limits are checked.
                        analogInput1OffsetValueEt.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The ±1000 limits apply to the converted value, so they are in the stored
                    // unit, not the displayed one. The text is rewritten with the limit and parsed
                    // again below.
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000.0) {
                        analogInput1OffsetValueEt.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000.0) {
                        analogInput1OffsetValueEt.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    // The convert-and-output round trip makes the field show the value in the same
                    // form in which it is stored next.
                    analogInput1OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    // Any parse or conversion failure restores the last stored offset.
                    analogInput1OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setPressureSensorFlag(b);
            if (b) {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);

                analogInput1LabelLine.setVisibility(View.VISIBLE);
                // The factor controls appear only from device software 1.44 on. The version string
                // must parse as a double, and this call is not inside a try block.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 1.44) {
                    analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                }

                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);

            } else {
                {
                    // Unchecking changes the layout only after confirmation. The sensor flag is
                    // already false at this point. Cancel rechecks the box, which re-enters this
                    // listener with true and restores the flag and the visible controls.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                    builder.setTitle(getString(R.string.profile_analog_input_config_title));
                    builder.setMessage(getString(R.string.profile_hint_message4));
                    // The dialog is not cancelable, so it closes only through OK or Cancel.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deviceSettings.setPressureTDHOverrideFlag(false);
                            deviceSettings.setPressureWLMFlag(false);

                            // This resets the input type spinner to its first entry.
                            analogInput1Spinner.setSelection(0);

                            analogInput1SpinnerTitle.setVisibility(View.GONE);
                            analogInput1SpinnerLine.setVisibility(View.GONE);
                            analogInput1ValueLine.setVisibility(View.GONE);

                            analogInput1LabelLine.setVisibility(View.GONE);
                            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                            analogInput1FactorLayoutLl.setVisibility(View.GONE);
                            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

                            analogInput1OverrideTdhLl.setVisibility(View.GONE);
                            overrideTdh1Checkbox.setVisibility(View.GONE);

                            // On software newer than 1.38, pressure control 1 is always cleared.
                            // On older software it is kept only when its source is input 2.
                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            } else if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }

                            // Keep the constant value setting if it comes from input 2 or binary flow
                            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

                            } else {
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            }

                            deviceSettings.setSpeedPoti1Flag(false);

                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            analogInput1Checkbox.setChecked(true);
                        }
                    });
                    AlertDialog alert = builder.create();
                    DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                }
            }
            // This runs in both branches, before the dialog has been answered.
            analogInput1Text.requestFocus();
        }
    };

    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {

            if (!b) {
                try {
                    // The WLM flag picks the unit: water level when set, precise pressure
                    // otherwise.
                    if (deviceSettings.isPressureWLMFlag()) {
                        // Empty input falls back to the stored range.
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        // Only an upper limit is applied, and it is compared against the converted
                        // value.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // Commas are stripped before parsing in this branch.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                try {
                    if (analogInput2FactorValueEt.getText().length() <= 0) {
                        // Empty input becomes 400, the lowest accepted value.
                        analogInput2FactorValueEt.setText("400");
                    }
                    // The accepted range is 400 to 10000. A value below 400 is replaced by 1000,
                    // and one above 10000 by 10000. For example, "250" becomes "1000" and "12,000"
                    // becomes "10000".
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput2FactorValueEt.setText("1000");
                    }
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput2FactorValueEt.setText("10000");
                    }
                    // Parsing and printing back drops commas and leading zeros, so "2,500" is
                    // shown as "2500". A decimal such as "500.5" fails parseInt, and the catch
                    // restores the stored factor.
                    analogInput2FactorValueEt.setText("" + Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                } catch (Exception e) {
                    // The stored factor is cast to int for display.
                    analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
