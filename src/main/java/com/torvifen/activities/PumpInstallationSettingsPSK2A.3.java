package com.torvifen.activities;

import static com.torvifen.base.utils.Output.ValueType.PRESSURE_PRECISE;
import static com.torvifen.base.utils.Output.ValueType.WATER_LEVEL;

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
 * This screen holds the analog input settings for the pump installation. Each field listener
 * validates the entry, writes it into the shared DeviceSettings, and keeps dependent rows shown or
 * hidden to match.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG;

    // Global device settings.
    private DeviceSettings deviceSettings;

    // Value formatting and unit conversion.
    private Output output;

    // Drop down elements.
    private Spinner pumpSpinner;

    // Text view elements.
    private TextView tdhTypeHintText;

    // Linear layout elements.
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1OverrideTdhLl;

    // EditText input elements.
    private EditText analogInput1Text;
    private EditText analogInput2FactorValueEt;
    private EditText analogInput2OffsetValueEt;

    // Checkbox elements.
    private CheckBox overrideTdh1Checkbox;
    private CheckBox analogInput1Checkbox;

    // Dropdown spinners.
    private Spinner analogInput1Spinner;

    /**
     * This is the upper bound for the input 1 range in converted units. Entries above it are
     * replaced by it, so while it stays 0 any positive entry becomes 0.
     */
    private double maxPressureRangeInput1 = 0;

    // Message type for analog input 2.
    private int analogInput2MsgType;

    // Analog input 1 factor and offset layouts.
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput1FactorLl;
    private LinearLayout analogInput1_offset_layout;


    // Change listener for analog input 1.
    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The flag is written before the confirmation dialog. Unchecking therefore clears it
            // at once, and Cancel relies on re-checking the box to set it back.
            deviceSettings.setPressureSensorFlag(isChecked);

            if (isChecked) {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);
                analogInput1LabelLine.setVisibility(View.VISIBLE);

                // The factor rows are shown only for firmware 4.33 or newer, but they are hidden
                // on uncheck whatever the version.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                    analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLl.setVisibility(View.VISIBLE);
                }

                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            } else {
                // Set up dialog builder and components.
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);

                // Set up action for the OK button.
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deviceSettings.setPressureTDHOverrideFlag(false);
                        deviceSettings.setPressureWLMFlag(false);
                        analogInput1Spinner.setSelection(0);

                        analogInput1SpinnerTitle.setVisibility(View.GONE);
                        analogInput1SpinnerLine.setVisibility(View.GONE);
                        analogInput1ValueLine.setVisibility(View.GONE);
                        analogInput1LabelLine.setVisibility(View.GONE);

                        analogInput1FactorLabelLl.setVisibility(View.GONE);
                        analogInput1FactorLl.setVisibility(View.GONE);
                        analogInput1_offset_layout.setVisibility(View.GONE);

                        analogInput1OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh1Checkbox.setVisibility(View.GONE);

                        // The firmware version string is parsed as a number. Above 4.27 the input
                        // 1 pressure control is always cleared; at 4.27 or below it is cleared
                        // only when its source is not input 2, so a control fed by input 2
                        // survives.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        } else {
                            if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }
                        }

                        // The constant value setting is reset to NONE only when it depends on
                        // input 1. Sources input 2 and binary flow do not use input 1, so they are
                        // kept.
                        if (deviceSettings.getConstantValueSource() != Global.source.INPUT_2.ordinal() &&
                                deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        }
                    }
                });

                // Set up action for the cancel button.
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Re-checking the box fires the checked listener again with true. That
                        // restores the pressure sensor flag and re-shows the rows, undoing the
                        // flag cleared at the top of the listener.
                        analogInput1Checkbox.setChecked(true);
                    }
                });

                // Create and display the dialog.
                final AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
            }

            // Moving focus here makes any field that had focus lose it, so that field's focus
            // listener validates and stores its value.
            analogInput1Text.requestFocus();
        }
    };

    // Focus listener for the analog input 1 range field.
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Validation runs only when the field loses focus, not on each keystroke.
            if (!hasFocus) {
                try {
                    if (deviceSettings.isPressureWLMFlag()) {
                        if (analogInput1Text.getText().length() > 0) {
                        } else {
                            analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), WATER_LEVEL, true, false));
                        }

                        // The entered text is converted before the comparison, because the bound
                        // is held in converted units, not in the display units.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, WATER_LEVEL, true, false));
                        }

                        // The value is converted and formatted back so the field shows it in the
                        // standard output format. The same converted value is then stored.
                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true), WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true));
                    } else {
                        if (analogInput1Text.getText().length() > 0) {

                        } else {
                            analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), PRESSURE_PRECISE, true, false));
                        }

                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, PRESSURE_PRECISE, true, false));
                        }

                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true), PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true));
                    }
                } catch (Exception ex) {
                    // If the text cannot be parsed, the field reverts to the value already stored
                    // in the settings, so nothing invalid is saved.
                    analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };


    // Focus listener for the analog input 2 factor field.
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput2FactorValueEt.getText().length() > 0) {
                    } else {
                        // An empty factor field becomes 400, the lowest value kept unchanged by
                        // the check below.
                        analogInput2FactorValueEt.setText("" + 400);
                    }

                    // Factors are integers kept within 400..10000. A value below 400 is replaced
                    // by 1000, not by 400, and a value above 10000 is capped at 10000.
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput2FactorValueEt.setText("" + 1000);
                    }
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput2FactorValueEt.setText("" + 10000);
                    }


                    // Re-parsing drops grouping commas and leading zeros, e.g. "1,500" becomes
                    // "1500", before the factor is stored.
                    analogInput2FactorValueEt.setText("" + Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));

                } catch (Exception ex) {
                    analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };



    // Change listener for atmospheric analog input 2.
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            deviceSettings.setPressureTDHOverrideFlag2(isChecked);

            if (isChecked) {
                // The message type is 1 while input 2 overrides TDH, and 0 otherwise.
                analogInput2MsgType = 1;
                // Only one input can override TDH at a time, so input 1's override is locked while
                // input 2 overrides.
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }


            // The pump family is the text before the first "-" in the spinner item, e.g. "HR-..."
            // gives "HR". These families show a calculated TDH instead of an entry field.
            if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
                    pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            // The later checks override the family result. A flow meter forces calculated TDH, and
            // an active TDH override from either input forces measured TDH, which wins over both.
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

    // Focus listener for analog input 2 offset field.
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (analogInput2OffsetValueEt.getText().length() > 0) {
                    } else {
                        // An empty offset field defaults to 0 in water level units.
                        analogInput2OffsetValueEt.setText(output.outputString(0.0, WATER_LEVEL, true, false));
                    }

                    // The offset is limited to -1000..1000 in converted units. The display value
                    // is compared only after conversion.
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true) > 1000.00) {
                        analogInput2OffsetValueEt.setText(output.outputString(1000.00, WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true) < -1000) {
                        analogInput2OffsetValueEt.setText(output.outputString(-1000.00, WATER_LEVEL, true, false));
                    }

                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true), WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true));
                } catch (Exception ex) {
                    analogInput2OffsetValueEt.setText(output.outputString((deviceSettings.getDMAnalogInput2Offset()), WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + ex.getMessage(), ex);
                }
            }
        }
    };
}
