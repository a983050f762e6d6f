package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Screen for the PSK2A pump installation settings. Each load method fills one group of widgets
 * from a stored value and attaches the listener that writes user changes into deviceSettings.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private static final String TAG;

    private Spinner pumpTypeSpinner;
    private Spinner pumpSpinner;
    private Spinner motorCharSpinner;
    private Spinner cableSizeSpinner;
    private EditText tdhText;
    private TextView tdhUnit;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private EditText irrLimitEt;
    private LinearLayout IrrLimitValueLine1;
    private EditText sunSensorSerialEt;
    private EditText flowText;
    private CheckBox sunswitchCheckbox;
    private LinearLayout IrrLimitLabelLine1,ActualIrr1valueLl , IrrLimitLabelLine2;

    private CheckBox flowCheckbox;
    private LinearLayout flowLabelLine, flowValueLine,flowValueChangeUnit;
    private CheckBox flowChangeCheckbox;

    private Spinner controllerSpinner;
    private TextView flowUnit;
    private LinearLayout stopFalseFlowLayout;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private CheckBox overrideTdh1Checkbox;
    private Output output;
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    private CheckBox tankFullCheckbox, stopFalseFlowCheckbox;
    private CheckBox analogInput1Checkbox;
    private EditText analogInput1Text;
    private CheckBox analogInput1CompensationCheckbox;
    private Spinner analogInput1Spinner;
    private LinearLayout  analogInput1SpinnerTitle, analogInput1LabelLine;
    private LinearLayout  analogInput1SpinnerLine,analogInput1ValueLine,analogInput1_offset_layout,analogInput1OverrideTdhLl;
    private TextView analogInput1Unit,analogInput1_offset_unit;
    private int analogInput1MsgType;
    private LinearLayout analogInput1FactorLl,analogInput1FactorLabelLl;
    private EditText analogInput1FactorValueEt,analogInput1_offset_value;

    /**
     * Fills the pump spinner with the units that belong to the selected controller and that the
     * user may use. A non-zero position loads that profile and selects its pump. position must not
     * be null.
     */
    private void loadPumps(Integer position, boolean warningSaved) {
        ArrayList<String> PumpList = new ArrayList<>(); // initialize user data
        String[] temp = PumpDatabases.getPumpUnits().toArray(
                new String[PumpDatabases.getPumpUnits().size()]);
        String[] temp2 = PumpDatabases.getPumpControllers().toArray(
                new String[PumpDatabases.getPumpControllers().size()]);
        String[] temp3 = PumpDatabases.getPumpStates().toArray(
                new String[PumpDatabases.getPumpStates().size()]);
        String selectedController = null;

        // getSelectedItem() is null when nothing is selected, so toString() throws. In that case
        // the first controller is selected and profile 1 is loaded instead.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();

        } catch (Exception e) {


            // With an empty controller adapter, selectedController stays null, no unit matches,
            // and the pump list ends up empty.
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            }
            Log.e(TAG, "Exception: " + e.getMessage(), e);

            position = 1;

        }

        // The three PumpDatabases lists are read as parallel arrays, so index i must refer to the
        // same pump in each of them.
        for (int i = 0; i < temp.length; i++) {
            // States "0" to "3" are always listed. Any other state needs a rights flag at index
            // max(state, 11) - 11. For example, state 13 uses index 2, and states 4 to 11 all use
            // index 0. A non-numeric state throws NumberFormatException.
            if (temp2[i].equals(selectedController)
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(temp3[i]),11)-11],false)
                    || temp3[i].equalsIgnoreCase("0")
                    || temp3[i].equalsIgnoreCase("1")
                    || temp3[i].equalsIgnoreCase("2")
                    || temp3[i].equalsIgnoreCase("3")
                    )) {

                PumpList.add(temp[i]);

            }
        }

        ArrayAdapter<String> Adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, PumpList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(Adapter);

        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        // Set the previously selected item index
        if (position != 0) {

            pumpDatabase = PumpDatabases.getProfile(position);

            // getPosition returns -1 when the profile's unit is not in the filtered list. With no
            // profile, the lookup uses "", which also gives -1.
            int cntr = Adapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");

            // user has selected obsoleted pump type
            if (cntr == -1 && !warningSaved) {
                showSavingWarning();
            }

            pumpSpinner.setSelection(cntr);
            pumpSpinner.invalidate();


        }

    }

    /**
     * position indexes the six entries below, so their order must match the stored motor
     * characteristic.
     */
    private void loadMotorChar(int position) {
        ArrayList<String> MotorCharList = new ArrayList<>(); // initialize user data
        MotorCharList.add("380 V, 50 Hz");
        MotorCharList.add("380 V, 60 Hz");
        MotorCharList.add("400 V, 50 Hz");
        MotorCharList.add("400 V, 60 Hz");
        MotorCharList.add("415 V, 50 Hz");
        MotorCharList.add("415 V, 60 Hz");


        ArrayAdapter<String> Adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, MotorCharList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorCharSpinner.setAdapter(Adapter);

        // Set the previously selected item index
        motorCharSpinner.setSelection(position);

        motorCharSpinner
                .setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
    }



    /**
     * Positions follow the order built in loadPumpType: 0 is the first pump type string, 1 is
     * surface pump. Any other position leaves the flag unchanged.
     */
    public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {

            switch (pumpTypeSpinner.getSelectedItemPosition()) {
                // not a surface pump
                case 0: {
                    deviceSettings.setSurfacePumpFlag(false);
                }
                break;
                // "Surface pump"
                case 1: {
                    deviceSettings.setSurfacePumpFlag(true);
                }
                break;
            }

        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    private void loadPumpType(boolean isSurfacePump) {
        ArrayList<String> PumpTypeList = new ArrayList<>(); // initialize user data
        PumpTypeList.add("" + getString(R.string.siteinfo_pump_type1));
        PumpTypeList.add("" + getString(R.string.siteinfo_pump_type2));


        ArrayAdapter<String> Adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, PumpTypeList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpTypeSpinner.setAdapter(Adapter);

        // Set the previously selected item index
        int position = isSurfacePump ? 1 : 0;
        pumpTypeSpinner.setSelection(position);

        pumpTypeSpinner.setOnItemSelectedListener(new PumpTypeOnItemSelectedListener());
    }


    /**
     * The box is checked before the listener is attached, so loading the stored value does not
     * write it back to deviceSettings.
     */
    private void loadTankFull(boolean isTankFull) {
        tankFullCheckbox.setChecked(isTankFull);
        tankFullCheckbox.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
    }

    CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setTankFullDelayFlag(isChecked);
        }
    };


    private void loadStopFalseFlowPrevention(boolean isStopFalseFlow) {
        stopFalseFlowCheckbox.setChecked(isStopFalseFlow);
        stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
        }
    };

    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener =  new CompoundButton.OnCheckedChangeListener(){

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };


    // Clamps a manually entered head to the limits of the selected pump.
    private void loadLift(Integer selected) {

        tdhUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

        // These default limits apply only when no pump profile is loaded.
        Integer lowerLimit = 2;
        Integer upperLimit = 10;

        if (pumpDatabase != null) {
            // set limits according to selected pump
            lowerLimit = pumpDatabase.getMinLift();
            upperLimit = pumpDatabase.getMaxLift();
        }


        // A selected value of 0 means the head is taken from the text field. Empty text becomes
        // "0", and decimals are cut off, so "12.7" becomes "12". Non-numeric text throws
        // NumberFormatException.
        if (selected == 0) {
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }

            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }

            // Only a value outside [lowerLimit, upperLimit] replaces selected. A value inside the
            // range leaves selected as it was before it is stored.
            if (Integer.parseInt(tdhText.getText().toString()) < lowerLimit) {
                selected = lowerLimit;
                tdhText.setText(output.outputString(lowerLimit, Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(tdhText.getText().toString()) > upperLimit) {
                selected = upperLimit;
                tdhText.setText(output.outputString(upperLimit, Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            tdhText.setText(output.outputString(selected, Output.ValueType.LENGTH_HEAD, true, false));
        }

        deviceSettings.setTDHValue(selected);

        tdhText.invalidate(); // set text
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener); // set listener
    }

    /**
     * arg2 is the spinner position. output.getCableSize maps it back to a size, so the list order
     * from output.cableSizeName must match that mapping.
     */
    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            deviceSettings.setCableSizeValue(output.getCableSize(arg2));
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    private void loadCableLength(Integer length) {

        cableLengthUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

        // Example: if the head converts to 25, the stored cable length is 35. The int cast drops
        // any fraction before the 10 is added.
        if (length == 0) { // default value: 10 longer than the head.
            // Parses the head text as shown, so this must run after loadLift has filled tdhText.
            length = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
            cableLengthText.setText(output.outputString(length, Output.ValueType.LENGTH_HEAD, true, false));
        } else {
            cableLengthText.setText(output.outputString(length, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setCableLengthValue(length);

        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    private void loadCableSize(Integer size) {
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());


        ArrayList<String> cableSizeList = new ArrayList<>();
        Collections.addAll(cableSizeList,output.cableSizeName);

        ArrayAdapter<String> Adapter = new ArrayAdapter<>(
                this, R.layout.spinner_item_style, cableSizeList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cableSizeSpinner.setAdapter(Adapter);

        // output.getCableSizePosition turns the stored size back into the spinner index used
        // above.
        cableSizeSpinner.setSelection(output.getCableSizePosition(size));
    }

    @SuppressLint("SetTextI18n")
    private void loadIrradiation(Integer hasSunSwitch, Integer irr_limit, Integer sun_sensor_serial) {

        // Only 1 counts as having a sun switch. Any other value hides the irradiation lines.
        if (hasSunSwitch == 1) {
            sunswitchCheckbox.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActualIrr1valueLl.setVisibility(View.VISIBLE);
            IrrLimitLabelLine2.setVisibility(View.VISIBLE);
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        } else {
            sunswitchCheckbox.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActualIrr1valueLl.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }

        irrLimitEt.setText(output.outputString(irr_limit, Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(IrrOnFocusChangeListener);
        sunswitchCheckbox.setOnCheckedChangeListener(SunsSwitchOnCheckedChangeListener);

        // Sun sensor serial number
        if (sun_sensor_serial == 0) { // use default value
            sunSensorSerialEt.setText("");
        } else {
            sunSensorSerialEt.setText(sun_sensor_serial+"");
        }
        sunSensorSerialEt.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }

    private void loadFlow(Boolean flow, Integer value, Boolean flowChangeFlag) {
        flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
        if (flowChangeFlag) {
            // temporarily switch the unit setting to show the alternative unit
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }

            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if (output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        // The listeners are attached before setChecked here, so the stored values also run through
        // them.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener); // set listener
        flowChangeCheckbox.setChecked(flowChangeFlag); // update value and interface
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flow);
        if (flow) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueChangeUnit.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueChangeUnit.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }

        // Only the default is written to deviceSettings. A stored positive value is shown but not
        // written again.
        if (value <= 0) { // default value: 10000
            flowText.setText(output.outputString(10000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000.0);
        } else {
            flowText.setText(output.outputString(value, Output.ValueType.PULSE_SEQUENCE, true, false));
            if (flowChangeFlag) {
                if (output.unitSetting == 1) {
                    // 3.785411784 is litres per US gallon and 0.2641720524 is its inverse. For
                    // example, 100 becomes 378.54 or 26.42, shown in the alternate unit.
                    flowText.setText(output.outputString(value * 3.785411784, Output.ValueType.PULSE_SEQUENCE, true, false));
                } else {
                    flowText.setText(output.outputString(value * 0.2641720524, Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }

        flowText.invalidate(); // set text
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener); // set listener
    }



    /**
     * analogInput1MsgType records which help text applies: 0 is pressure, 1 is pressure overriding
     * head, 2 is level sensor, and 3 is unused.
     */
    @SuppressLint("SetTextI18n")
    private void loadAnalogInput1(Boolean analogInput1, double analogInput1Range, Boolean analogInput1_override_TDH, Boolean isVolto, double analog_1_offset) {
        ArrayList<String> inputOneList = new ArrayList<>(); // initialize user data
        inputOneList.add("" + getString(R.string.profile_pressure_sensor));
        inputOneList.add("" + getString(R.string.profile_level_sensor));
        ArrayAdapter<String> Adapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, inputOneList);
        Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        analogInput1Spinner.setAdapter(Adapter);

        analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);
        analogInput1Checkbox.setChecked(analogInput1);

        // isVolto takes precedence over the analogInput1 flag and selects the level-sensor entry
        // at index 1.
        if(isVolto) {
            analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1_offset_layout.setVisibility(View.VISIBLE);

            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);

            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);

            analogInput1MsgType = 2;


        } else if(analogInput1) { // use as pressure sensor
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);

            analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput1FactorLl.setVisibility(View.VISIBLE);

            analogInput1_offset_layout.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);

            analogInput1MsgType = 0;

            // A stored override wins. Otherwise the override box is disabled while
            // deviceSettings.isPressureTDHOverrideFlag2() is set.
            if (analogInput1_override_TDH) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else if (deviceSettings.isPressureTDHOverrideFlag2()) {
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            }


        } else {
                analogInput1Spinner.setSelection(0);
                analogInput1SpinnerTitle.setVisibility(View.GONE);
                analogInput1SpinnerLine.setVisibility(View.GONE);
                analogInput1LabelLine.setVisibility(View.GONE);
                analogInput1ValueLine.setVisibility(View.GONE);

                analogInput1FactorLabelLl.setVisibility(View.GONE);
                analogInput1FactorLl.setVisibility(View.GONE);

                analogInput1_offset_layout.setVisibility(View.GONE);
                analogInput1OverrideTdhLl.setVisibility(View.GONE);
                overrideTdh1Checkbox.setVisibility(View.GONE);

                analogInput1MsgType = 3;
        }


        // A range of 0 or below shows the default of 10 in pressure units. The unit label is left
        // unchanged in that case.
        if (analogInput1Range <= 0.0) { // default range: 10
            analogInput1Text.setText(output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            if (isVolto) {

                analogInput1Text.setText(output.outputString(analogInput1Range, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            } else{
                analogInput1Text.setText(output.outputString(analogInput1Range, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }

        analogInput1_offset_value.setText(output.outputString(analog_1_offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1_offset_value.invalidate(); // set text
        analogInput1_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
        analogInput1_offset_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));


        analogInput1Text.invalidate(); // set text
        analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener); // set listener

        analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());


        overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);

        // Compensation can only be toggled when deviceSettings.isAtmosphericPossibleFlag() is set.
        // Its checked state still follows the stored flag.
        if (deviceSettings.isAtmosphericPossibleFlag()) {
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);

        } else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);

        }

        if (deviceSettings.isAtmosphericInput1Flag()) {
            analogInput1CompensationCheckbox.setChecked(true);
        } else {
            analogInput1CompensationCheckbox.setChecked(false);
        }

        // Attached after setChecked, so loading the stored flag does not write it back.
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);

        // The int cast drops any fractional part of the factor.
        analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);

        // This runs after the visibility branches, so it hides the factor lines in every mode. The
        // version is compared as a decimal number, so "4.4" passes and "4.10" does not. A
        // non-numeric version throws NumberFormatException.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < 4.33){
            analogInput1FactorLabelLl.setVisibility(View.GONE);
            analogInput1FactorLl.setVisibility(View.GONE);
        }
    }



    // help dialog for analog input 1
    public void OnAnalogInputHelpClick(View view) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // Case 3 and the default show the same title and message.
        switch(analogInput1MsgType) {
            case 0:
                adb.setTitle(R.string.help_wlm_title1);
                adb.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                adb.setTitle(R.string.help_wlm_title2);
                adb.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                adb.setTitle(R.string.help_wlm_title3);
                adb.setMessage(R.string.help_wlm_msg3);
                break;
            case 3:
                adb.setTitle(R.string.help_wlm_title1);
                adb.setMessage(R.string.help_wlm_msg4);
                break;

            default:
                adb.setTitle(R.string.help_wlm_title1);
                adb.setMessage(R.string.help_wlm_msg4);
        }

        adb.setCancelable(true);
        adb.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, adb.create());
    }

}
