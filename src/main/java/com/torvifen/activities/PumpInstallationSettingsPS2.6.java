package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Collections;

public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private static final String TAG = PumpOperationsPS2.class.getSimpleName();

    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private Spinner intervalSpinner;
    private Spinner cableSizeSpinner;
    private EditText tdhText;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private EditText irrLimitEt;
    private EditText flowText;
    private EditText analogInput1Text;
    private EditText analogInput2Text;
    private EditText nameText;
    private EditText sunSensorSerialNo;
    private TextView tdhUnit;
    private TextView actualIrr1Tv;
    private TextView flowUnit;
    private Button saveButton;
    private Button cancelButton;
    private TextView resetButton;
    private LinearLayout resetButtonLl;
    private LinearLayout batModeHighRunLayout;
    private LinearLayout stopFalseFlowLayout;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout irrLimitValueLine1Ll;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private LinearLayout flowValueSwapUnitLl;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput2Checkbox;
    private CheckBox batModeCheckbox;
    private CheckBox batModeHighRunCheckbox;
    private CheckBox tankFullCheckbox;
    private CheckBox stopFalseFlowCheckbox;
    private CheckBox sunswitchCheckbox;
    private CheckBox timeCheck;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    private PumpDatabase pumpDatabase;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Output output;
    private boolean mustSave = false;

    //region CheckedChangeListener battery mode High run
    CompoundButton.OnCheckedChangeListener batModeHighRunOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            // Each toggle writes straight into deviceSettings; nothing is buffered until Save.
            deviceSettings.setBatteryModeHighRunFlag(checked);
        }
    };
    //endregion

    //region CheckedChangeListener tank full
    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            deviceSettings.setTankFullDelayFlag(checked);
        }
    };
    //endregion

    //region CheckedChangeListener stop false flow
    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            deviceSettings.setStopFalseFlowPreventionFlag(checked);
        }
    };
    //endregion

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Stores the status in extras. Only Save, the name field and the reset text depend on it;
     * every other input stays enabled either way.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean(Global.ONLINE_STATUS, onlineStatus);
        if(onlineStatus){
            BaseUtils.enableButton(this, saveButton);

        } else {
            BaseUtils.disableButton(this, saveButton);
        }

        nameText.setEnabled(onlineStatus);
        controllerSpinner.setEnabled(true);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        irrLimitEt.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        analogInput1Checkbox.setEnabled(true);
        analogInput2Checkbox.setEnabled(true);
        analogInput1Text.setEnabled(true);
        analogInput2Text.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);
        if(onlineStatus) {
            resetButton.setClickable(true);
            resetButtonLl.setClickable(true);
        } else {
            resetButton.setClickable(false);
            resetButtonLl.setClickable(true);
        }
        // When offline, Cancel is forced on and any pending save request is dropped.
        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int irradiation)
    {
        // The leading space separates the value from its label.
        actualIrr1Tv.setText(" " + irradiation);
    }

    private void loadName(String deviceName) {
        nameText.setText(deviceName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * Fills the controller spinner with entries the user may see that fit this device's class,
     * then selects the stored profile's controller.
     */
    private void loadController(int profileId) {
        ArrayList<String> modes = new ArrayList<>();
        int arraySize = PumpDatabases.getPumpNumbers().size();
        String[] pcArray = PumpDatabases.getPumpControllers().toArray(new String[arraySize]);
        String[] usArray = PumpDatabases.getPumpStates().toArray(new String[arraySize]);
        String[] deviceClass = PumpDatabases.getDeviceClass().toArray(new String[arraySize]);

        // The loop assumes the controller, state and class lists are parallel, so index i
        // describes one catalogue row in all three.
        for (int i = 0; i < pcArray.length; i++) {
            // Rights index: states below 11 clamp to 11, then 11 is subtracted, so "5" and "11"
            // both read index 0 and "14" reads index 3. States "0" to "3" are offered whatever the
            // stored rights say.
            if (!modes.contains(pcArray[i])
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[(Integer.parseInt(usArray[i]) < 11
                            ? 11 : Integer.parseInt(usArray[i])) - 11], false)
                    || usArray[i].equalsIgnoreCase("0")
                    || usArray[i].equalsIgnoreCase("1")
                    || usArray[i].equalsIgnoreCase("2")
                    || usArray[i].equalsIgnoreCase("3")))
            {
                // Catalogue class "3" matches device class 3, catalogue class "2" matches device
                // class 4, and catalogue classes "0" or "1" match device class 2. Any other class
                // never shows the controller.
                if(deviceClass[i].equals("3"))
                {
                    if(deviceSettings.getDeviceClass() == 3)
                    {
                        modes.add(pcArray[i]);
                    }
                }

                if(deviceClass[i].equals("2"))
                {
                    if(deviceSettings.getDeviceClass() == 4)
                    {
                        modes.add(pcArray[i]);
                    }
                }

                if(deviceClass[i].equals("0") || deviceClass[i].equals("1"))
                {
                    if(deviceSettings.getDeviceClass() == 2)
                    {
                        modes.add(pcArray[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, modes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        controllerSpinner.setAdapter(dataAdapter);
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());
        pumpDatabase = PumpDatabases.getProfile(profileId);
        // A missing profile looks up "" instead. A result of -1 means the stored controller is not
        // among the offered entries, so the user is warned.
        int index = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
        if (index == -1) {
            showSavingWarning();
        }
        controllerSpinner.setSelection(index);
        controllerSpinner.setVerticalScrollBarEnabled(true);
        if(extras.getBoolean(Global.SETTINGS_CORRUPT))
        {
            showSavingSettingsHint();
        }

        // Only a device flagged 3 in PUMP_IS_DEMO_PUMP may change controller. setOnlineStatus
        // enables this spinner unconditionally, so whichever of the two runs later decides.
        if(extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
            controllerSpinner.setEnabled(true);
        } else {
            controllerSpinner.setEnabled(false);
        }
    }

    /**
     * Fills the pump spinner for the selected controller and selects the profile's pump unit.
     */
    private void loadPumps(Integer profileId, boolean doUpdate) {
        ArrayList<String> modes = new ArrayList<>();
        String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);
        String selectedController = null;

        // getSelectedItem() returns null when nothing is selected, which lands here. The code
        // retries with the first entry and falls back to profile 1. If the adapter is empty,
        // selectedController stays null and no pump matches.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            }

            Log.e(TAG, "Exception: " + e.getMessage(), e);
            // Fall back to the first profile
            profileId = 1;
        }

        // Offers only pumps of the selected controller, using the same rights rule as
        // loadController.
        for (int i = 0; i < pumpUnits.length; i++) {
            if (pumpControllers[i].equals(selectedController)
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[(Integer.parseInt(pumpStates[i]) < 11
                            ? 11 : Integer.parseInt(pumpStates[i])) - 11], false)
                    || pumpStates[i].equalsIgnoreCase("0")
                    || pumpStates[i].equalsIgnoreCase("1")
                    || pumpStates[i].equalsIgnoreCase("2")
                    || pumpStates[i].equalsIgnoreCase("3"))) {
                modes.add(pumpUnits[i]);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, modes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(dataAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        pumpDatabase = PumpDatabases.getProfile(profileId);
        int index = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");
        if (index == -1) {
            // doUpdate suppresses the warning when pumps are reloaded for an update rather than on
            // first load.
            if(!doUpdate)
                showSavingWarning();
        }
        pumpSpinner.setSelection(index);
        pumpSpinner.invalidate();
    }

    /**
     * The high-run option is visible only while battery mode is on.
     */
    private void loadBatteryMode(boolean value) {
        if (value) {
            batModeHighRunLayout.setVisibility(View.VISIBLE);
        } else {
            batModeHighRunLayout.setVisibility(View.GONE);
        }
        batModeCheckbox.setChecked(value);
        batModeCheckbox.setOnCheckedChangeListener(batModeOnCheckedChangeListener);
    }

    private void loadBatModeHighRun(boolean value) {
        batModeHighRunCheckbox.setChecked(value);
        batModeHighRunCheckbox.setOnCheckedChangeListener(batModeHighRunOnCheckedChangeListener);
    }

    private void loadTankFull(boolean value) {
        tankFullCheckbox.setChecked(value);
        tankFullCheckbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    private void loadStopFalseFlowPrevention(boolean value) {
        stopFalseFlowCheckbox.setChecked(value);
        stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    private void loadLift(Integer tdh) {
        tdhUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));
        Integer minTdh = 2;
        Integer maxTdh = 10;
        if (pumpDatabase != null) {
            minTdh = pumpDatabase.getMinLift();
            maxTdh = pumpDatabase.getMaxLift();
        }
        // A tdh of 0 means no stored value, so the text field is used instead. Empty text becomes
        // "0" and any fraction is cut off, then the value is clamped to the profile's lift range
        // (2 to 10 without a profile). For example, "1.7" becomes 1, which is then raised to the
        // minimum.
        if (tdh == 0) {
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }
            if (Integer.parseInt(tdhText.getText().toString()) < minTdh) {
                tdhText.setText(output.outputString(minTdh, Output.ValueType.LENGTH_HEAD, true, false));
                tdh = minTdh;
            } else if (Integer.parseInt(tdhText.getText().toString()) > maxTdh) {
                tdhText.setText(output.outputString(maxTdh, Output.ValueType.LENGTH_HEAD, true, false));
                tdh = maxTdh;
            }
        } else {
            tdhText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(tdh);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    private void loadCableLength(Integer cableLength) {
        cableLengthUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

        // A length of 0 means unset. The default is 10 plus the converted head from the lift
        // field, so a converted head of 25 gives 35. This reads tdhText, so loadLift must run
        // first.
        if (cableLength == 0) {
            cableLength = 10 + (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            cableLengthText.setText(output.outputString(cableLength, Output.ValueType.LENGTH_HEAD, true, false));
        } else {
            cableLengthText.setText(output.outputString(cableLength, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setCableLengthValue(cableLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    private void loadCableSize(Integer cableSize) {
        // The listener maps a spinner position to a size through output.getCableSize. setSelection
        // maps the stored size back through getCableSizePosition.
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener ());
        ArrayList<String> items = new ArrayList<>();

        Collections.addAll(items, output.cableSizeName);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cableSizeSpinner.setAdapter(dataAdapter);
        cableSizeSpinner.setSelection(output.getCableSizePosition(cableSize));
    }

    @SuppressLint("SetTextI18n")
    private void loadIrradiation(Integer sunswitchInstalled, Integer irradiationLimit, Integer sunswitchSerial) {
        // Only the value 1 counts as installed. The limit and actual-irradiation rows are shown
        // only with the sensor.
        if (sunswitchInstalled == 1)
        {
            sunswitchCheckbox.setChecked(true);
            irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
            actIrr1ValueLl.setVisibility(View.VISIBLE);

            irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
            irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
        } else
        {
            sunswitchCheckbox.setChecked(false);
            irrLimitLabelLine1Ll.setVisibility(View.GONE);
            actIrr1ValueLl.setVisibility(View.GONE);

            irrLimitLabelLine2Ll.setVisibility(View.GONE);
            irrLimitValueLine1Ll.setVisibility(View.GONE);
        }

        irrLimitEt.setText(output.outputString(irradiationLimit, Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // The alternative sunswitch listener applies only to PS2-1800 controllers whose sunswitch
        // setting is 2. Without a profile, the first listener is used.
        if(pumpDatabase != null)
        {
            if(pumpDatabase.getPumpController().contains("PS2-1800") && deviceSettings.getSunswitchSettings() == 2)
            {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener2);
            }
            else
            {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
            }
        }
        else
        {
            sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
        }

        // A serial of 0 means none and is shown as an empty field.
        if(sunswitchSerial == 0)
        {
            this.sunSensorSerialNo.setText("");
        } else {
            this.sunSensorSerialNo.setText("" + sunswitchSerial);
        }
        this.sunSensorSerialNo.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }

    /**
     * Shows or hides the flow rows and fills the pulse sequence, converting it when the
     * alternative unit is selected.
     */
    private void loadFlow(Boolean flowInstalled, Integer pulseSequence, Boolean pulseSequenceUnit) {
        flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));

        // Flips output.unitSetting only long enough to fetch the alternative unit label, then
        // flips it back, so the shared setting is unchanged afterwards.
        if(pulseSequenceUnit) {
            // Temporarily swap the unit setting to show the alternative flow unit
            if(output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if(output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        // Listeners are attached before setChecked here, so setChecked fires them when the state
        // changes. The other loaders set the state first, so loading does not trigger a write
        // back.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(pulseSequenceUnit);
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flowInstalled);

        if (flowInstalled) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueSwapUnitLl.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueSwapUnitLl.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }

        // A non-positive pulse sequence falls back to 10000, which is both shown and stored. The
        // unit label reverts to the normal unit even when the alternative unit is selected.
        if (pulseSequence <= 0) {
            flowText.setText(output.outputString(10000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000.0);
        } else {
            flowText.setText(output.outputString(pulseSequence, Output.ValueType.PULSE_SEQUENCE, true, false));
            // 3.785411784 is litres per US gallon and 0.2641720524 is its inverse. For example,
            // 1000 becomes 3785.4 when unitSetting is 1 and 264.2 otherwise.
            if (pulseSequenceUnit) {
                if (output.unitSetting == 1) {
                    flowText.setText(output.outputString(3.785411784 * pulseSequence.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }else {
                    flowText.setText(output.outputString(0.2641720524 * pulseSequence.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }
        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

}
