package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

/**
 * Settings screen for one connected pump. It reads the DeviceSettings singleton and the intent
 * extras, and keeps copies of both, taken at creation, in originalDeviceSettings and
 * originalExtras.
 */
public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
    private static final String TAG = PumpInstallationSettingsPSK2A.class.getSimpleName();

    // elements
    private EditText nameText;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private LinearLayout motorCharLabelLl;
    private LinearLayout motorCharLl;
    private Spinner motorCharSpinner;
    private LinearLayout pumpTypeLabelLl;
    private LinearLayout pumpTypeLl;
    private Spinner pumpTypeSpinner;
    private CheckBox tankFullCheckbox;
    private LinearLayout stopFalseFlowLayout;
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout leasingModeLayout;
    private CheckBox leasingModeCheckbox;
    private CheckBox sunswitchCheckbox;
    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout ActualIrr1valueLl;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private EditText sunSensorSerialEt;

    private LinearLayout tdhValueLine;
    private EditText tdhText;
    private TextView tdhUnit;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;

    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private Spinner cableSizeSpinner;
    private CheckBox flowCheckbox;
    private EditText flowText;
    private TextView flowUnit;
    private CheckBox flowChangeCheckbox;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueChangeUnit;
    private LinearLayout flowValueLine;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput2Checkbox;
    private EditText analogInput1Text;
    private TextView analogInput1Unit;
    private Spinner analogInput1Spinner;

    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;

    private LinearLayout analogInput1_offset_layout;
    private EditText analogInput1_offset_value;
    private TextView analogInput1_offset_unit;

    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;

    private EditText analogInput2Text;
    private TextView analogInput2Unit;
    private Spinner analogInput2Spinner;
    private LinearLayout analogInput1FactorLabelLl;
    private LinearLayout analogInput1FactorLl;
    private EditText analogInput1FactorValueEt;
    private LinearLayout analogInput2OffsetLl;
    private EditText analogInput2OffsetValueEt;
    private TextView analogInput2OffsetUnitTv;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private EditText analogInput2FactorValueEt;
    private LinearLayout analogInput1OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox analogInput1CompensationCheckbox;
    private LinearLayout analogInput2OverrideTdhLl;
    private CheckBox overrideTdh2Checkbox;
    private CheckBox analogInput2CompensationCheckbox;
    private Spinner intervalSpinner;

    private TextView clockText;
    private CheckBox timeCheck;

    private LinearLayout resetButtonLl;
    private TextView resetButton;

    private TextView firmwareText;
    private TextView serialText;
    private TextView firmwarePsk2Text;

    private Button saveButton;
    private Button cancelButton;

    private DeviceSettings deviceSettings;
    private Bundle extras;
    private PumpDatabase pumpDatabase;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private Output output;

    // local
    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras = new Bundle();
    /**
     * Set when time synchronisation was requested. Cleared when the demo pump branch runs or the
     * device goes offline.
     */
    private boolean mustSave = false;
    /**
     * These stay 0 until onCreate sets them from the device class and the WLM flags.
     */
    private double maxPressureRangeInput1 = 0;
    private double maxPressureRangeInput2 = 0;

    // reset listener
    private View.OnClickListener ResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Shared by the reset text and its layout, so a tap on either asks for a reset.
            PumpInstallationSettingsPSK2A.this.ask_for_reset();
        }
    };

    // actual irradiation receiver
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The double is cast to int, which truncates toward zero: 412.9 is shown as 412.
            PumpInstallationSettingsPSK2A.this.setIrradiationValue((int) intent.getExtras()
                    .getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.pump_installation_settings_psk2a);

        this.extras = getIntent().getExtras();
        if (this.extras == null) {
            BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
        }
        // Copied before the demo branch below writes into extras, so originalExtras keeps the
        // values as received.
        this.originalExtras.putAll(this.extras);

        // get device settings
        this.deviceSettings = DeviceSettings.getInstance();

        // check if null
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
        }
        if(deviceSettings.getDeviceSettingBundle() == null){
            BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
        }
        // putAll copies the entries into a fresh Bundle, so later puts into the singleton's bundle
        // leave this snapshot unchanged. The entry values themselves are shared, not copied.
        this.originalDeviceSettings = new Bundle();
        this.originalDeviceSettings.putAll(this.deviceSettings.getDeviceSettingBundle());

        int deviceClassRaw = deviceSettings.getDeviceClass();
        // Both ranges depend on the device class. For classes 3 and 4, each input reads its own
        // WLM flag: with the flag set on input 1 only, the ranges are 6553.5 and 655.3. Every
        // other class gets 100 for both.
        if(deviceClassRaw == 3 || deviceClassRaw == 4) {
            if(deviceSettings.isPressureWLMFlag()){
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }

            if(deviceSettings.isPressureWLMFlag2()){
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        } else {
            maxPressureRangeInput1 = 100;
            maxPressureRangeInput2 = 100;
        }


        this.sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // register connection state receiver
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(this.connectStateReceiver, connectionFilter);

        SharedPreferences sharedPreferences = getSharedPreferences(Global.SETTINGS, 0);
        // The unit system comes from the stored settings and defaults to non-US units when the key
        // is absent.
        this.output = new Output(sharedPreferences.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        // TextViews
        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView titleAddTv = (TextView) findViewById(R.id.title_add_tv);

        titleTv.setText(deviceSettings.getPumpName());
        // A missing profile leaves the subtitle empty instead of failing.
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if(this.pumpDatabase != null) {
            titleAddTv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTv.setText("");
        }

        this.nameText = (EditText) findViewById(R.id.name_value);

        this.controllerSpinner = (Spinner) findViewById(R.id.controller_value);
        this.pumpSpinner = (Spinner) findViewById(R.id.pump_value);

        this.motorCharLabelLl = (LinearLayout) findViewById(R.id.motorcharlabellayout);
        this.motorCharLl = (LinearLayout) findViewById(R.id.motorcharlayout);
        this.motorCharSpinner = (Spinner) findViewById(R.id.motorcharspinner);
        this.pumpTypeLabelLl = (LinearLayout) findViewById(R.id.pumpTypelabellayout);
        this.pumpTypeLl = (LinearLayout) findViewById(R.id.pumpTypelayout);
        this.pumpTypeSpinner = (Spinner) findViewById(R.id.pumpTypespinner);
        this.tankFullCheckbox = (CheckBox) findViewById(R.id.tankfull_checkbox);
        this.stopFalseFlowLayout = (LinearLayout) findViewById(R.id.stopFalseFlowLayout);
        this.stopFalseFlowCheckbox = (CheckBox) findViewById(R.id.stopFalseFlow_checkbox);
        this.leasingModeLayout = (LinearLayout) findViewById(R.id.leasingModeLayout);
        this.leasingModeCheckbox = (CheckBox) findViewById(R.id.leasingModeCheckbox);

        this.sunswitchCheckbox = (CheckBox) findViewById(R.id.sunswitch_check);
        this.irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
        this.ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        this.IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        this.ActualIrr1valueLl = (LinearLayout) findViewById(R.id.Act_Irr_1_value_layout);
        this.IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
        this.IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);
        this.sunSensorSerialEt = (EditText) findViewById(R.id.sun_sensor_serial_no);
        Button sunSensorScanButton = (Button) findViewById(R.id.sun_sensor_scan_button);
        BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this,sunSensorScanButton);

        // register actual data receiver
        IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(this.actualDataReceiver, actualDataFilter);

        this.tdhValueLine = (LinearLayout) findViewById(R.id.TdhValueLine);
        this.tdhText = (EditText) findViewById(R.id.tdh_value);
        this.tdhUnit = (TextView) findViewById(R.id.tdh_unit);
        this.tdhTypeHintLine = (LinearLayout) findViewById(R.id.TdhTypeHintLine);
        this.tdhTypeHintText = (TextView) findViewById(R.id.tdh_type_hint);
        this.cableLengthText = (EditText) findViewById(R.id.cable_length_value);
        this.cableLengthUnit = (TextView) findViewById(R.id.cable_length_unit);
        this.cableSizeSpinner = (Spinner) findViewById(R.id.cable_size_value);
        this.flowCheckbox = (CheckBox) findViewById(R.id.flow_check);
        this.flowText = (EditText) findViewById(R.id.pulse_value);
        this.flowUnit = (TextView) findViewById(R.id.flow_unit);

        this.flowChangeCheckbox = (CheckBox) findViewById(R.id.flow_unit_check);
        this.flowLabelLine = (LinearLayout) findViewById(R.id.flow_label_line);
        this.flowValueLine = (LinearLayout) findViewById(R.id.flow_value_line);
        this.flowValueChangeUnit = (LinearLayout) findViewById(R.id.flow_value_swap_unit);

        // analog input 1 group controls
        this.analogInput1Checkbox = (CheckBox) findViewById(R.id.analog_input_1_checkbox);
        this.analogInput1Text = (EditText) findViewById(R.id.analog_input_1_value);
        this.analogInput1Unit = (TextView) findViewById(R.id.analog_input_1_unit);
        this.analogInput1Spinner = (Spinner) findViewById(R.id.analog_input_1_spinner);
        this.analogInput1SpinnerTitle = (LinearLayout) findViewById(R.id.analog_input_1_spinner_title);
        this.analogInput1SpinnerLine = (LinearLayout) findViewById(R.id.analog_input_1_spinner_line);
        this.analogInput1LabelLine = (LinearLayout) findViewById(R.id.analog_input_1_label_line);
        this.analogInput1ValueLine = (LinearLayout) findViewById(R.id.analog_input_1_detail_layout);

        this.analogInput1_offset_layout = (LinearLayout) findViewById(R.id.analog_input_1_offset_layout);
        this.analogInput1_offset_value = (EditText) findViewById(R.id.analog_input_1_offset_value);
        this.analogInput1_offset_unit = (TextView) findViewById(R.id.analog_input_1_offset_unit);

        this.analogInput1OverrideTdhLl = (LinearLayout) findViewById(R.id.analog_input_1_override_tdh);
        this.overrideTdh1Checkbox = (CheckBox) findViewById(R.id.override_tdh_1_checkbox);
        this.analogInput1CompensationCheckbox = (CheckBox) findViewById(R.id.compensation_input_1_checkbox);
        this.analogInput1FactorLabelLl = (LinearLayout) findViewById(R.id.analog_input_1_factor_label_line);
        this.analogInput1FactorLl = (LinearLayout) findViewById(R.id.analog_input_1_factor_layout);
        this.analogInput1FactorValueEt = (EditText) findViewById(R.id.analog_input_1_factor_value);

        // analog input 2 group controls
        this.analogInput2Checkbox = (CheckBox) findViewById(R.id.analog_input_2_checkbox);
        this.analogInput2Text = (EditText) findViewById(R.id.analog_input_2_value);
        this.analogInput2Unit = (TextView) findViewById(R.id.analog_input_2_unit);
        this.analogInput2Spinner = (Spinner) findViewById(R.id.analog_input_2_spinner);
        this.analogInput2SpinnerTitle = (LinearLayout) findViewById(R.id.analog_input_2_spinner_title);
        this.analogInput2SpinnerLine = (LinearLayout) findViewById(R.id.analog_input_2_spinner_line);
        this.analogInput2LabelLine = (LinearLayout) findViewById(R.id.analog_input_2_label_line);
        this.analogInput2ValueLine = (LinearLayout) findViewById(R.id.analog_input_2_detail_layout);
        this.analogInput2OffsetLl = (LinearLayout) findViewById(R.id.analog_input_2_offset_layout);
        this.analogInput2OffsetValueEt = (EditText) findViewById(R.id.analog_input_2_offset_value);
        this.analogInput2OffsetUnitTv = (TextView) findViewById(R.id.analog_input_2_offset_unit);
        this.analogInput2OverrideTdhLl = (LinearLayout) findViewById(R.id.analog_input_2_override_tdh);
        this.overrideTdh2Checkbox = (CheckBox) findViewById(R.id.override_tdh_2_checkbox);
        this.analogInput2CompensationCheckbox = (CheckBox) findViewById(R.id.compensation_input_2_checkbox);
        this.analogInput2FactorLabelLl = (LinearLayout) findViewById(R.id.analog_input_2_factor_label_line);
        this.analogInput2FactorLl = (LinearLayout) findViewById(R.id.analog_input_2_factor_layout);
        this.analogInput2FactorValueEt = (EditText) findViewById(R.id.analog_input_2_factor_value);

        this.intervalSpinner = (Spinner) findViewById(R.id.sample_rate_value);
        this.clockText = (TextView) findViewById(R.id.time_value);
        this.timeCheck = (CheckBox) findViewById(R.id.time_check);

        // reset
        this.resetButtonLl = (LinearLayout) findViewById(R.id.reset_button_layout);
        this.resetButton = (TextView) findViewById(R.id.reset_button);
        this.resetButtonLl.setOnClickListener(ResetClickListener);
        this.resetButton.setOnClickListener(ResetClickListener);

        this.firmwareText = (TextView) findViewById(R.id.firmware_value);
        this.serialText = (TextView) findViewById(R.id.serial_value);
        this.firmwarePsk2Text = (TextView) findViewById(R.id.firmware_psk2_value);

        // set onclicklisteners for buttons
        this.saveButton = (Button) findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);

        this.cancelButton = (Button) findViewById(R.id.cancel_button);
        this.cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);


        // set online status
        setOnlineStatus(this.extras.getBoolean(Global.ONLINE_STATUS));

        // set time difference when demo pump
        if (this.extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4) {

            // This runs before loadControls, so loadTimeSync reads a time difference of 1 and a
            // cleared sync flag from extras.
            this.extras.putInt(Global.TIME_DIFFERENCE, 1);
            this.extras.putBoolean(Global.SYNCHRONIZE_TIME, false);

            this.mustSave = false;
            BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);
            BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);

        } else {

            // This comes after setOnlineStatus, so a sync request sets mustSave even when the
            // offline branch there has just cleared it.
            if (this.extras.getBoolean(Global.SYNCHRONIZE_TIME)) {

                mustSave = true;
            }
        }

        // get pump database
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // load controls
        loadControls();

        // set focus on the nameText
        nameText.requestFocus();
    }

    /**
     * Fills every control from the DeviceSettings snapshot, except time sync, which reads the
     * intent extras. loadController runs before loadPumps because it builds the controller adapter
     * and may replace pumpDatabase.
     */
    private void loadControls() {

        // name
        loadName(deviceSettings.getPumpName());

        // controller
        loadController(deviceSettings.getPumpNo());

        // pumps
        loadPumps(deviceSettings.getPumpNo(), false);

        // Motor Characteristic Type
        loadMotorChar(deviceSettings.getMotorCharacteristicType());

        // Surface Pump
        loadPumpType(deviceSettings.isSurfacePumpFlag());

        // Tank Full
        loadTankFull(deviceSettings.isTankFullDelayFlag());

        // Stop False Flow
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());

        // Sunswitch
        loadIrradiation(deviceSettings.getSunswitchSettings(),deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());

        // TDH
        loadLift((int) deviceSettings.getTDHValue());

        // Cable length
        loadCableLength(deviceSettings.getCableLengthValue());

        // Cable size
        loadCableSize(deviceSettings.getCableSizeValue());

        // Flow meter
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(),
                deviceSettings.isFlowMeterSwapUnitFlag());

        // analog input 1
        loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset());

        // analog input 2
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset());

        // sample rate
        loadRate(deviceSettings.getSampleRateValue());

        // time
        loadTimeSync(extras.getInt(Global.TIME_DIFFERENCE), extras.getBoolean(Global.SYNCHRONIZE_TIME));

        // static info
        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(),
                deviceSettings.getPumpSoftwareVersion());

        // leasing mode
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }

    /**
     * set online status
     */
    private void setOnlineStatus(boolean isOnline) {

        // store online status
        this.extras.putBoolean(Global.ONLINE_STATUS, isOnline);

        // buttons
        if (isOnline) {
            // Save is enabled only while online.
            BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);
        } else {
            BaseUtils.disableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);
        }

        // texts
        this.nameText.setEnabled(isOnline);

        // spinners
        this.controllerSpinner.setEnabled(true);
        this.pumpSpinner.setEnabled(true);

        this.tdhText.setEnabled(true);
        this.cableLengthText.setEnabled(true);
        this.cableSizeSpinner.setEnabled(true);
        this.irrLimitEt.setEnabled(true);

        this.flowCheckbox.setEnabled(true);
        this.flowText.setEnabled(true);
        this.flowChangeCheckbox.setEnabled(true);

        this.analogInput1Checkbox.setEnabled(true);
        this.analogInput2Checkbox.setEnabled(true);
        this.analogInput1Text.setEnabled(true);
        this.analogInput2Text.setEnabled(true);
        this.intervalSpinner.setEnabled(true);

        // checkbox
        this.timeCheck.setEnabled(true);

        // resets
        if (isOnline) {
            this.resetButton.setClickable(true);
            this.resetButtonLl.setClickable(true);
        } else {
            // Offline, the reset text stops taking clicks while its layout stays clickable. Both
            // views carry ResetClickListener.
            this.resetButton.setClickable(false);
            this.resetButtonLl.setClickable(true);
        }

        // buttons
        if (!isOnline) {
            // Going offline enables cancel and clears mustSave. Going online leaves both as they
            // were.
            BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);

            // mustSave is false
            this.mustSave = false;
        }
    }

    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int irradiation) {
    	// A leading space is prepended to the value, so 412 is shown as " 412".
    	this.ActIrr1Text.setText(" "+ String.valueOf(irradiation));
    }

    /**
     * load name
     */
    private void loadName(String name) {

        nameText.setText(name);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * load controller
     */
    private void loadController(Integer selectedPumpNumber) {

        // fill controllers
        ArrayList<String> controllers = new ArrayList<>();

        // The controller, state and device class arrays are read in parallel by index i, so the
        // three lists must share order and length. Each array is sized from the pump number list,
        // and toArray allocates a larger array if a list is longer.
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(
                new String[PumpDatabases.getPumpNumbers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(
                new String[PumpDatabases.getPumpNumbers().size()]);
        String[] pumpDeviceClass = PumpDatabases.getDeviceClass().toArray(
                new String[PumpDatabases.getPumpNumbers().size()]);

        // A controller is added at most once. A row rejected by the rights or class test does not
        // block a later row with the same controller name.
        for (int i = 0; i < pumpControllers.length; i++) {
            // every controller only once in list
            if (!controllers.contains(pumpControllers[i])) {

                // The rights index is the state minus 11, floored at 0. State "13" reads entry 2,
                // and any state below 11, such as "5", reads entry 0. States "0" to "3" are listed
                // whatever that right holds. A non-numeric state makes parseInt throw
                // NumberFormatException.
                if (sharedPreferencesHelper.getBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[i]), 11) - 11], false)
                        || pumpStates[i].equalsIgnoreCase("0")
                        || pumpStates[i].equalsIgnoreCase("1")
                        || pumpStates[i].equalsIgnoreCase("2")
                        || pumpStates[i].equalsIgnoreCase("3")) {

                    // Device classes pair up as follows: a class 3 device lists class "3"
                    // profiles, class 4 lists class "2", and class 2 lists class "0" or "1". Any
                    // other device class leaves the controller list empty.
                    if(pumpDeviceClass[i].equals("3") && deviceSettings.getDeviceClass() == 3){
                        controllers.add(pumpControllers[i]);
                    }
                    if(pumpDeviceClass[i].equals("2") && deviceSettings.getDeviceClass() == 4){
                        controllers.add(pumpControllers[i]);
                    }
                    if((pumpDeviceClass[i].equals("0") || pumpDeviceClass[i].equals("1"))
                            && deviceSettings.getDeviceClass() == 2){
                        controllers.add(pumpControllers[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(PumpInstallationSettingsPSK2A.this, R.layout.spinner_item_style,
                controllers);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.controllerSpinner.setAdapter(adapter);
        this.controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

        // show pump data
        if (selectedPumpNumber != 0) {

            // Reached only for a non-zero pump number. The test above unboxes the Integer, so a
            // null pump number throws there. This lookup replaces the profile fetched in onCreate.
            this.pumpDatabase = PumpDatabases.getProfile(selectedPumpNumber);

            String controller = (this.pumpDatabase != null ? this.pumpDatabase.getPumpController() : "");

            // getPosition returns -1 when the stored controller is not in the filtered list. That
            // also happens when no profile exists and the name falls back to "".
            int index = adapter.getPosition(controller);

            // when controller not found
            if (index == -1) {
                // The warning comes first, and the selection below is still applied with the index
                // as found.
                showSavingWarning();
            }

            this.controllerSpinner.setSelection(index);
            this.controllerSpinner.setVerticalScrollBarEnabled(true);

        } else {

            // With pump number 0 no controller is selected, and the only feedback is a hint when
            // the settings are flagged corrupt.
            if (this.extras.getBoolean(Global.SETTINGS_CORRUPT)) {
                showSavingSettingsHint();
            }
        }
    }
}
