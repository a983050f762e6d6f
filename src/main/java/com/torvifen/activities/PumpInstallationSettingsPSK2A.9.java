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
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Installation settings screen for PSk2 controllers. Spinner listeners write the choices into
 * deviceSettings and keep the dependent rows shown or hidden to match.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private Output output;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    private Spinner pumpSpinner;
    private Spinner pumpTypeSpinner;
    private Spinner motorCharSpinner;
    private LinearLayout motorCharLabelLl, motorCharLl;
    private LinearLayout analogInput1_offset_layout;
    private EditText analogInput1Text;
    private CheckBox overrideTdh1Checkbox;
    private int analogInput1MsgType;
    private TextView analogInput1Unit;
    private LinearLayout analogInput1FactorLabelLl, analogInput1FactorLl, analogInput1OverrideTdhLl;
    private LinearLayout tdhValueLine;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private EditText tdhText;
    private CheckBox overrideTdh2Checkbox;
    private LinearLayout pumpTypeLabelLl, pumpTypeLl;
    private boolean pumpActive = false;
    private Spinner controllerSpinner;

    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            final String selectedItem2 = pumpSpinner.getSelectedItem().toString();

            if (selectedItem2.contains("Custom-Pump") || selectedItem2.contains("GRUNDFOS") || selectedItem2.contains("Lowara")) {
                motorCharLabelLl.setVisibility(View.VISIBLE);
                motorCharLl.setVisibility(View.VISIBLE);
                // The surface or submersible pump type row is offered only on the PSk2-100
                // controller.
                if (controllerSpinner.getSelectedItem().toString().equals("PSk2-100")) {
                    pumpTypeLabelLl.setVisibility(View.VISIBLE);
                    pumpTypeLl.setVisibility(View.VISIBLE);
                } else {
                    pumpTypeLabelLl.setVisibility(View.GONE);
                    pumpTypeLl.setVisibility(View.GONE);
                }
                // This pump gets motor characteristic 4, both on screen and in the settings.
                if (selectedItem2.contains("SP 95-6")) {
                     motorCharSpinner.setSelection(4);
                     deviceSettings.setMotorCharacteristicType(4);
                }
            } else {
                motorCharLabelLl.setVisibility(View.GONE);
                motorCharLl.setVisibility(View.GONE);
                pumpTypeLabelLl.setVisibility(View.GONE);
                pumpTypeLl.setVisibility(View.GONE);
                // Pumps outside these groups always go back to motor characteristic 0, so a value
                // picked for an earlier pump does not carry over.
                motorCharSpinner.setSelection(0);
                deviceSettings.setMotorCharacteristicType(0);
            }

            // Every pump name must contain "-". Only the text before the first "-" is compared,
            // e.g. "HRE-1" gives "HRE". A name without "-" makes indexOf return -1, and substring
            // then throws.
            if (selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HR") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHR") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("SHRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                // Focus goes to the TDH field only when it is the row that is shown.
                tdhText.requestFocus();
            }

            // The order of these three checks matters because each later one overrides the earlier
            // one. A pressure TDH override ("measured") wins over a flow meter ("calculated"),
            // which wins over the pump-family rule.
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

            if (pumpActive) {
                final String[] pumpControllerArray = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                final String[] pumpNamesArray = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                final String[] pumpNumberArray = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);
                // Falls back to pump 1 when no entry matches both the selected controller and the
                // selected pump name.
                int pumpNumber = 1;

                // The controller, name and number lists are read as parallel lists. Entry i of
                // each describes the same pump, so all three must have the same length and order.
                for (int i = 0; i < pumpNumberArray.length; i++) {
                    if (controllerSpinner.getSelectedItem().toString().equals(pumpControllerArray[i]) &&
                            selectedItem2.equals(pumpNamesArray[i])) {
                        pumpNumber = Integer.parseInt(pumpNumberArray[i]);
                        break;
                    }
                }

                deviceSettings.setPumpNo(pumpNumber);
                pumpDatabase = PumpDatabases.getProfile(pumpNumber);
                loadLift(0);
            } else {
                // Only the first selection event is skipped. It arms the flag, so the initial
                // selection leaves pumpNo and the loaded profile untouched. Every later pick looks
                // up the pump number and reloads the profile.
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing
        }
    }

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // The spinner position is turned into a cable size value by output.
            deviceSettings.setCableSizeValue(output.getCableSize(pos));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing.
        }
    }

    public class MotorCharOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Spinner positions 0 to 5 map one-to-one to the motor characteristic type. Any other
            // position leaves the stored value unchanged.
            final int selectedItemIndex = motorCharSpinner.getSelectedItemPosition();
            switch (selectedItemIndex) {
                case 0:
                    deviceSettings.setMotorCharacteristicType(0);
                    break;
                case 1:
                    deviceSettings.setMotorCharacteristicType(1);
                    break;
                case 2:
                    deviceSettings.setMotorCharacteristicType(2);
                    break;
                case 3:
                    deviceSettings.setMotorCharacteristicType(3);
                    break;
                case 4:
                    deviceSettings.setMotorCharacteristicType(4);
                    break;
                case 5:
                    deviceSettings.setMotorCharacteristicType(5);
                    break;
                default:
                    // Do nothing.
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            final int selectedItemIndex = pumpTypeSpinner.getSelectedItemPosition();

            // Position 0 is a submersible pump (flag false) and position 1 is a surface pump (flag
            // true). Other positions change nothing.
            switch (selectedItemIndex) {
                case 0:
                    deviceSettings.setSurfacePumpFlag(false);
                    break;
                case 1:
                    deviceSettings.setSurfacePumpFlag(true);
                    break;
                default:
                    // Do nothing.
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing.
        }
    }

    public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is pressure, 1 is water depth, and anything else is none.
            // analogInput1MsgType records the mode: 0 pressure, 1 pressure with TDH override, 2
            // water level, 3 none.
            switch (position) {
                case 0: // Pressure
                    // Leaving water-depth mode drops pressure control on input 1. Any
                    // constant-pressure setting that depended on it is also reset to NONE, so the
                    // settings never point at a source that no longer exists.
                    if (deviceSettings.isPressureWLMFlag()) {
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        // The version string must parse as a number. Above 4.27 only
                        // CONSTANT_PRESSURE_EVO_1 is cleared. Up to 4.27, CONSTANT_PRESSURE and
                        // CONSTANT_STOP_PRESSURE are cleared.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    // The factor rows are shown only from version 4.33 on, e.g. "4.33" passes and
                    // "4.32" does not.
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                    analogInput1MsgType = 0;
                    if (deviceSettings.isPressureTDHOverrideFlag()) {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    } else {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    // Only one analog input may override TDH. If input 2 already does, the input 1
                    // checkbox is greyed out.
                    if (deviceSettings.isPressureTDHOverrideFlag2()) {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    // Passing 0.0 yields the current pressure unit for the label.
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();
                    break;


                case 1: // Water depth

                    // Switching into water-depth mode from another mode shows a hint. It also
                    // clears pressure control and constant-pressure settings with the same version
                    // rules as the pressure branch.
                    if (!deviceSettings.isPressureWLMFlag()) {
                        AlertDialog.Builder pressureControlAlertDialogBuilder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
                        pressureControlAlertDialogBuilder.setTitle(getString(R.string.profile_analog_input_config_title));
                        pressureControlAlertDialogBuilder.setMessage(getString(R.string.profile_hint_message4));
                        pressureControlAlertDialogBuilder.setCancelable(true);
                        pressureControlAlertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Do nothing
                            }
                        });
                        AlertDialog pressureControlAlertDialog = pressureControlAlertDialogBuilder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, pressureControlAlertDialog);
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        } else {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                    deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                    }

                    analogInput1_offset_layout.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= 4.33) {
                        analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);

                    // Water depth cannot override TDH, so input 2's override checkbox is unlocked
                    // again if input 1 had locked it.
                    if (!overrideTdh2Checkbox.isEnabled()) {
                        overrideTdh2Checkbox.setEnabled(true);
                        overrideTdh2Checkbox.setTextColor(Color.BLACK);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    // The TDH override is turned off because this input no longer measures
                    // pressure.
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);
                    // The unit label switches to the water level unit.
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;
                    analogInput1Text.requestFocus();
                    break;

                default:  // None
                    analogInput1_offset_layout.setVisibility(View.GONE);
                    analogInput1MsgType = 3;
                    deviceSettings.setPressureSensorFlag(false);
                    // With no input selected, every pressure-related flag is cleared. The label
                    // keeps the pressure unit.
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    break;
            }

            // Recomputed here because the switch above may have cleared the pressure TDH override,
            // and that changes which TDH row applies.
            final String selectedItem2 = pumpSpinner.getSelectedItem().toString();
            if (selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HR") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHR") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("SHRE") ||
                    selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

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
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // Do nothing
        }
    }

}
