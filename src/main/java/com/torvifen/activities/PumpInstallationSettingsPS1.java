/*
 * Edits the profile of the connected pump controller held in the shared DeviceSettings instance
 * and hands the outcome back to the calling activity. onCreate copies the incoming extras and
 * settings, binds the views, decides whether leaving must save, and then loadControls fills every
 * control from DeviceSettings. Listeners on spinners, checkboxes and focus loss validate and clamp
 * input and write it straight into DeviceSettings, so edits are live before any save. Two
 * broadcast receivers follow the connection state and live irradiation readings, and a Handler
 * ticks a clock preview once per second. The page ends through saveSystem (result
 * CHANGE_SETTINGS), cancelSystem (restores the copy) or resetDataModule (result RESET_DATAMODULE),
 * and each of these unregisters the receivers and finishes.
 */
package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import static com.torvifen.base.utils.Global.ACTUAL_IRRADIATION;
import static com.torvifen.base.utils.Global.ONLINE_STATUS;
import static com.torvifen.base.utils.Global.PUMP_IS_DEMO_PUMP;
import static com.torvifen.base.utils.Global.SETTINGS_CORRUPT;
import static com.torvifen.base.utils.Global.SETTINGS_PUMP_RIGHTS;
import static com.torvifen.base.utils.Global.SETTINGS_USE_US_UNITS;
import static com.torvifen.base.utils.Global.SYNCHRONIZE_TIME;
import static com.torvifen.base.utils.Global.TIME_CORRUPT;
import static com.torvifen.base.utils.Global.TIME_DIFFERENCE;

/**
 * Page for the profile settings of the connected controller.
 */
@SuppressWarnings({"SameVariableWriteWithDifferentValues", "VariableNotUsedInsideIf"})
public class PumpInstallationSettingsPS1 extends AppCompatActivity {

    // Log tag for every error logged here; also passed to BaseUtils.logMintEventOnCreate when the
    // page is created.
    private static final String TAG = PumpInstallationSettingsPS1.class.getSimpleName();

    // Copy of the DeviceSettings bundle taken in onCreate before any listener can change it.
    // cancelSystem builds a new DeviceSettings from it, which is how leaving without saving
    // discards edits the listeners have already written.
    Bundle originalDeviceSettings = new Bundle();
    // Copy of the launch extras. When the connection drops, connectStateReceiver points extras at
    // this bundle. From then on both fields name the same Bundle object, so later puts such as the
    // time-sync flag change both.
    Bundle originalExtras = new Bundle();

    // Shared settings object returned by DeviceSettings.getInstance(). Every listener writes into
    // it directly, so a change is in effect as soon as it is made. Only cancelSystem undoes
    // changes.
    private DeviceSettings deviceSettings;
    // Formats and converts values for display in the unit system chosen in preferences. The flow
    // code flips its public unitSetting field for a moment to render the swapped flow unit, and
    // always flips it back.
    private Output output;
    // Launch extras. This bundle also goes back to the caller in the result intent. The page reads
    // and writes ONLINE_STATUS, SYNCHRONIZE_TIME and TIME_DIFFERENCE here, and reads the demo,
    // corrupt-settings and corrupt-time flags.
    private Bundle extras;
    // Stays false until the controller spinner's first selection callback. That callback comes
    // from the selection made while loading, so it only sets this flag and does not reload the
    // pump list.
    private boolean controllerActive = false;
    // Same pattern for the pump spinner: the first callback only sets this flag, so the stored
    // pump number is not replaced while the page is loading.
    private boolean pumpActive = false;
    // When true and the device is online, Cancel and Back save instead of discarding. onCreate
    // sets it when no pump is chosen yet or a time sync was requested. It is cleared for demo
    // pumps and whenever setOnlineStatus(false) runs.
    private boolean mustSave = false;
    // Clock preview value. loadTimeSync sets it to the device time and the timer adds one second
    // on each tick.
    private Calendar cal = new GregorianCalendar();
    // Upper clamp for both pressure inputs, in base units. It is set once in onCreate from the
    // device class and the water-level flag. Later changes to that flag do not recompute it.
    private double maxPressureRangeInput1 = 0;
    // Runs the clock preview on the UI thread. loadTimeSync and onDestroy clear its queue.
    private final Handler clockHandler = new Handler();

    private EditText nameText, tdhText, cableLengthText, flowText, pressureText, pressureText2, clockText, firmwareText, firmwarePsk2Text, serialText, IrrLimitText;
    private Spinner controllerSpinner, pumpSpinner, motorCharSp, cableSizeSpinner, intervalSpinner;
    private CheckBox flowCheckbox, flowChangeCheckbox, pressureCheckbox, pressureCheckbox2, timeCheck;
    private CheckBox pressureTdhOverride;
    private LinearLayout flowLabelLine, flowValueLine, pressureLabelLine, pressureValueLine;
    private LinearLayout pressure2Layout, pressureLabelLine2, pressureValueLine2;
    private TextView tdhUnit, cableLengthUnit, flowUnit, pressureUnit, pressureUnit2, deviceFirmTitle;
    private TextView pressureConnectHintTv, pressureConnectHint2Tv;
    private TextView ActIrr1Text;
    private TextView titleTv, titleAddTv;
    private LinearLayout psk2UpdateLabel, psk2UpdateValue;
    private Button saveButton, cancelButton, resetButton;
    private CheckBox sunswitchCb, batteryModeCb, tankFullCb;
    private LinearLayout IrrLimitCheckBox, IrrLimitLabelLine1, IrrLimitLabelLine2, IrrLimitValueLine1, batteryModeLl;
    private ImageView IrrSeparatorLine, BatModeSeparatorLine, Psk2SeparatorLine, motorCharSeparatorIv;
    private LinearLayout motorCharLabelLl, motorCharLl, tdhValueLine, tdhTypeHintLine;
    private TextView tdhTypeHintText;

    // Profile for the current pump number, or null when PumpDatabases has none. It supplies the
    // lift limits and the speed limits. It is looked up again whenever the pump number changes.
    private PumpDatabase pumpDatabase;
    // Source of the per-state pump rights flags that the controller and pump lists check.
    private SharedPreferencesHelper sharedPreferencesHelper;

    // The order of steps matters here. The views must be bound before setOnlineStatus toggles
    // them. mustSave and the demo overrides of extras must be settled before loadControls reads
    // TIME_DIFFERENCE and SYNCHRONIZE_TIME. The first-use sunswitch defaults must already be in
    // DeviceSettings when loadIrradiation reads them back.
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_installation_settings_ps1);

        // If the page was started without extras, control passes to
        // BaseUtils.restartAppWhenDataIsNull.
        extras = this.getIntent().getExtras();
        if (extras == null)
            BaseUtils.restartAppWhenDataIsNull(this);

        // putAll copies the mappings into a separate Bundle. Later puts into extras, such as the
        // online status or the time-sync flag, therefore do not reach originalExtras.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null)
            BaseUtils.restartAppWhenDataIsNull(this);
        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(this);

        // A fresh Bundle is filled from the settings bundle, so listener edits to DeviceSettings
        // leave this copy as it was for cancelSystem.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        // Worked values: a PSK2A or PS2 device with the water-level flag set gets 65535.0 / 10.0 =
        // 6553.5; the same classes without the flag get 655.3; any other class gets 100.
        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
            if (deviceSettings.isPressureWLMFlag())
                maxPressureRangeInput1 = 65535.0 / 10.0;
            else
                maxPressureRangeInput1 = 655.3;
        } else
            maxPressureRangeInput1 = 100;

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // Registered here and unregistered in saveSystem, cancelSystem, resetDataModule and onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        this.registerReceiver(connectStateReceiver, intentFilter);


        // Get measuring units from shared preferences to display correct units.
        final SharedPreferences settings = getSharedPreferences(Global.SETTINGS, 0);
        // The US-units choice comes from the SETTINGS preference file and defaults to false when
        // the key is absent.
        output = new Output(settings.getBoolean(SETTINGS_USE_US_UNITS, false), true);

        titleTv = (TextView) findViewById(R.id.title_tv);
        titleAddTv = (TextView) findViewById(R.id.title_add_tv);
        // The title shows the stored pump name. The subtitle joins controller, type and pump of
        // the matching profile and stays blank when none matches, for example while the pump
        // number is still 0.
        titleTv.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        if (pumpDatabase != null) {
            titleAddTv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTv.setText("");
        }

        nameText = (EditText) findViewById(R.id.name_value);
        controllerSpinner = (Spinner) findViewById(R.id.controller_value);
        pumpSpinner = (Spinner) findViewById(R.id.pump_value);
        motorCharLabelLl = (LinearLayout) findViewById(R.id.motorcharlabellayout);
        motorCharLl = (LinearLayout) findViewById(R.id.motorcharlayout);
        motorCharSeparatorIv = (ImageView) findViewById(R.id.motorcharseparator);
        motorCharSp = (Spinner) findViewById(R.id.motorcharspinner);
        batteryModeLl = (LinearLayout) findViewById(R.id.BatModeLayout);
        batteryModeCb = (CheckBox) findViewById(R.id.batmode_checkbox);
        BatModeSeparatorLine = (ImageView) findViewById(R.id.BatModeSeparatorLine);
        tankFullCb = (CheckBox) findViewById(R.id.tankfull_checkbox);
        sunswitchCb = (CheckBox) findViewById(R.id.sunswitch_check);
        IrrLimitCheckBox = (LinearLayout) findViewById(R.id.IrrLimitCheckBox);
        IrrLimitText = (EditText) findViewById(R.id.irr_limit_et);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);
        IrrSeparatorLine = (ImageView) findViewById(R.id.IrrLimitSeparatorLine);

            // Each ACTUAL_DATA broadcast updates the live irradiation text. This receiver is
            // unregistered in the same places as connectStateReceiver.
            IntentFilter intentFilter2 = new IntentFilter();
            intentFilter2.addAction(Global.ACTUAL_DATA);
            this.registerReceiver(actualDataReceiver, intentFilter2);

        tdhValueLine = (LinearLayout) findViewById(R.id.TdhValueLine);
        tdhText = (EditText) findViewById(R.id.tdh_value);
        tdhUnit = (TextView) findViewById(R.id.tdh_unit);
        tdhTypeHintLine = (LinearLayout) findViewById(R.id.TdhTypeHintLine);
        tdhTypeHintText = (TextView) findViewById(R.id.tdh_type_hint);

        cableLengthText = (EditText) findViewById(R.id.cable_length_value);
        cableLengthUnit = (TextView) findViewById(R.id.cable_length_unit);
        cableSizeSpinner = (Spinner) findViewById(R.id.cable_size_value);

        flowCheckbox = (CheckBox) findViewById(R.id.flow_check);
        flowText = (EditText) findViewById(R.id.pulse_value);
        flowUnit = (TextView) findViewById(R.id.flow_unit);
        flowChangeCheckbox = (CheckBox) findViewById(R.id.flow_unit_check);
        flowLabelLine = (LinearLayout) findViewById(R.id.flow_label_line);
        flowValueLine = (LinearLayout) findViewById(R.id.flow_value_line);

        pressureCheckbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressureText = (EditText) findViewById(R.id.pressure_value);
        pressureUnit = (TextView) findViewById(R.id.pressure_unit);
        pressureLabelLine = (LinearLayout) findViewById(R.id.pressure_label_line);
        pressureValueLine = (LinearLayout) findViewById(R.id.pressure_value_line);

        pressure2Layout = (LinearLayout) findViewById(R.id.pressure2_layout);
        pressureCheckbox2 = (CheckBox) findViewById(R.id.pressure2_checkbox);
        pressureText2 = (EditText) findViewById(R.id.pressure2_value);
        pressureUnit2 = (TextView) findViewById(R.id.pressure2_unit);
        pressureLabelLine2 = (LinearLayout) findViewById(R.id.pressure2_label_line);
        pressureValueLine2 = (LinearLayout) findViewById(R.id.pressure2_value_line);

        pressureTdhOverride = (CheckBox) findViewById(R.id.pressure_tdh_override);
        pressureConnectHintTv = (TextView) findViewById(R.id.connect_hint_pressure);
        pressureConnectHint2Tv = (TextView) findViewById(R.id.connect_hint_pressure2);

        intervalSpinner = (Spinner) findViewById(R.id.sample_rate_value);
        clockText = (EditText) findViewById(R.id.time_value);
        timeCheck = (CheckBox) findViewById(R.id.time_check);

        // Reset starts with a confirmation dialog (askForReset). setOnlineStatus later disables it
        // while the device is offline.
        resetButton = (Button) findViewById(R.id.reset_button);
        resetButton.setOnClickListener(ResetClickListener);
        BaseUtils.enableButton(this, resetButton);

        deviceFirmTitle = (TextView) findViewById(R.id.device_firm_title);
        firmwareText = (EditText) findViewById(R.id.firmware_value);
        serialText = (EditText) findViewById(R.id.serial_value);
        firmwarePsk2Text = (EditText) findViewById(R.id.firmware_psk2_value);
        Psk2SeparatorLine = (ImageView) findViewById(R.id.Psk2SeparatorLine);
        psk2UpdateLabel = (LinearLayout) findViewById(R.id.psk2_update_label);
        psk2UpdateValue = (LinearLayout) findViewById(R.id.psk2_update_value);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Runs after all views are bound because it toggles them. It also writes the status back
        // into extras, where Cancel and Back read it.
        setOnlineStatus(extras.getBoolean(ONLINE_STATUS));

        // For a demo pump, TIME_DIFFERENCE becomes 1 and sync is forced off. mustSave is cleared,
        // so Cancel discards. Save and Cancel are enabled even if setOnlineStatus just disabled
        // Save because the device is offline.
        if (extras.getInt(PUMP_IS_DEMO_PUMP, 0) == 1) {
            extras.putInt(TIME_DIFFERENCE, 1);
            extras.putBoolean(SYNCHRONIZE_TIME, false); // deactivates time sync in any case
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton);
            BaseUtils.enableButton(this, saveButton);
        } else if (deviceSettings.getPumpNo() == 0 || extras.getBoolean(SYNCHRONIZE_TIME)) {
            // no pump selected yet or time sync requested -> settings are saved when leaving the page
            mustSave = true;
        }

        // pumpDatabase must match the stored pump number before loadControls runs, because
        // loadLift reads its lift limits.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // The default of 300 goes both into the text field, formatted as WATTPERSQM, and into
        // DeviceSettings. loadIrradiation then reads the on-state and 300 back and shows the limit
        // rows.
        if (deviceSettings.getPumpNo() == 0) { // no pump selected yet -> default sunswitch setting
            sunswitchCb.setChecked(true);
            IrrLimitText.setText(output.outputString(300.0, ValueType.WATTPERSQM, true, false));
            deviceSettings.setSunswitchSettings(1);
            deviceSettings.setSunswitchLimitValue1(300);
        }

        // The battery-mode flag is cleared on every page open, so its checkbox always starts
        // unchecked however the device was set.
        deviceSettings.setBatteryModeFlag(false);

        loadControls();

        // The field listeners act when focus is lost. Starting in the name field means that
        // leaving it runs the name validation.
        nameText.requestFocus();

    }

    // Called from onCreate and again by connectStateReceiver after a disconnect, so every load
    // step must tolerate being repeated. The order matters: loadController before loadPumps,
    // because the pump list is filtered by the selected controller; loadLift before
    // loadCableLength, because a zero cable length is derived from the TDH text; and loadPumps
    // before loadFlow and loadPressure, whose checkbox listeners read the selected pump.
    private void loadControls() {
        loadName(deviceSettings.getPumpName());
        loadController(deviceSettings.getPumpNo());
        loadPumps(deviceSettings.getPumpNo(), false);
        loadMotorChar(deviceSettings.getMotorCharacteristicType());
        loadBatMode(deviceSettings.isBatteryModeFlag());
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1());
        // The stored TDH is a double and is truncated here. For example, 12.8 is loaded as 12.
        loadLift((int) deviceSettings.getTDHValue());
        loadCableLength(deviceSettings.getCableLengthValue());
        loadCableSize(deviceSettings.getCableSizeValue());
        loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
        loadPressure(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(),
                deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag());
        loadPressure2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range());
        loadRate(deviceSettings.getSampleRateValue());
        loadTimeSync(extras.getInt(TIME_DIFFERENCE), extras.getBoolean(SYNCHRONIZE_TIME));
        // The pump id is turned into text by concatenating it with an empty string.
        loadInfo(deviceSettings.getDMSoftwareVersion(), ("" + deviceSettings.getPumpId()), deviceSettings.getPumpSoftwareVersion());
    }

    // Only Save, Reset and the name field follow the status. The other inputs listed below are
    // enabled in both cases.
    private void setOnlineStatus(boolean status) {
        extras.putBoolean(ONLINE_STATUS, status);

        if (status == true)
            BaseUtils.enableButton(this, saveButton);
        else
            BaseUtils.disableButton(this, saveButton);
        nameText.setEnabled(status);
        controllerSpinner.setEnabled(true);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        IrrLimitText.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        pressureCheckbox.setEnabled(true);
        pressureText.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);
        if (status == true)
            BaseUtils.enableButton(this, resetButton);
        else
            BaseUtils.disableButton(this, resetButton);
        // When offline, Cancel stays usable and mustSave is cleared, so Cancel and Back go through
        // cancelSystem rather than saveSystem.
        if (status == false) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }

    }

    // Reads ACTUAL_IRRADIATION as a double. The cast truncates it, so 412.9 is shown as " 412". An
    // intent without extras would throw at getExtras().getDouble.
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {
            setIrradiationValue((int) intent.getExtras().getDouble(ACTUAL_IRRADIATION));
        }
    };

    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int value) {
        // The leading space separates the number from the label next to it.
        ActIrr1Text.setText(" " + String.valueOf(value));
    }

    // The focus listener is attached after the text is set, so loading the stored name does not
    // trigger validation.
    private void loadName(String value) {
        nameText.setText(value);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    // Builds the list of distinct controllers that the user may pick for the connected device
    // class, then preselects the controller of the stored pump. The PumpDatabases lists are
    // parallel arrays read with the same index I.
    private void loadController(Integer value) {
        ArrayAdapter<String> adapter;
        ArrayList<String> selectControllerUnique = new ArrayList<>();

        // All three arrays are sized from the pump-number list, on the assumption that the lists
        // have equal length.
        int size = PumpDatabases.getPumpNumbers().size();
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[size]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[size]);
        String[] deviceClasses = PumpDatabases.getDeviceClass().toArray(new String[size]);
        for (int I = 0; I < pumpControllers.length; I++) {
            // Rights index: Math.max(state, 11) - 11 maps every state up to 11 to slot 0, state 12
            // to slot 1 and state 13 to slot 2. States "0" to "3" pass without a rights check.
            // Each state must parse as an int, or parseInt throws. A controller already in the
            // list is skipped, so its first matching row decides.
            if ((!selectControllerUnique.contains(pumpControllers[I])) &&
                    ((sharedPreferencesHelper.getBoolean(SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[I]), 11) - 11], false)) ||
                    (pumpStates[I].equalsIgnoreCase("0")) ||
                    (pumpStates[I].equalsIgnoreCase("1")) ||
                    (pumpStates[I].equalsIgnoreCase("2")) ||
                    (pumpStates[I].equalsIgnoreCase("3")))) {
                // only controllers matching the connected device class
                if (deviceClasses[I].equals("3") && deviceSettings.getDeviceClass() == Global.PSK2A_CLASS) {
                    selectControllerUnique.add(pumpControllers[I]);
                }   else
                    if (deviceClasses[I].equals("2") && deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                        selectControllerUnique.add(pumpControllers[I]);
                    }   else
                        if (((deviceClasses[I].equals("0") || deviceClasses[I].equals("1")) && deviceSettings.getDeviceClass() == Global.DM_CLASS)) {
                            selectControllerUnique.add(pumpControllers[I]);
                        }
            }
        }
        adapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, selectControllerUnique);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        controllerSpinner.setAdapter(adapter);
        // The spinner delivers a selection callback for the selection made below.
        // ControllerOnItemSelectedListener uses controllerActive to skip reloading pumps on that
        // first call.
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

        // A value of 0 means no pump is stored yet. Otherwise the controller of the stored profile
        // is looked up. Its position is -1 if the profile is missing or the controller was
        // filtered out, and that case opens the saving warning.
        if (value != 0) {
            pumpDatabase = PumpDatabases.getProfile(value);

            int spinnerPosition = adapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
            if (spinnerPosition == -1) showSavingWarning();
            controllerSpinner.setSelection(spinnerPosition);

            controllerSpinner.setVerticalScrollBarEnabled(true);
        } else {
            // With no pump stored and the caller's settings flagged corrupt, a hint dialog with a
            // single OK button is shown.
            if (extras.getBoolean(SETTINGS_CORRUPT)) {
                showSavingSettingsHint();
            }
        }
        // For PS2_CLASS the spinner is disabled at the end of each load, after the selection has
        // been made.
        if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {controllerSpinner.setEnabled(false); // controller is fixed for device class 4
        }
    }

    // Lists the units of the selected controller using the same rights rule as loadController,
    // then preselects the unit of profile value. noAlert is true when called after the user
    // changes the controller, because the stored pump may belong to the previous controller and
    // should not raise the warning.
    private void loadPumps(Integer value, boolean noAlert) {
        ArrayAdapter<String> adapter;
        ArrayList<String> selectPumpsUnique = new ArrayList<>();

        String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);
        String spSelected = null;
        // getSelectedItem() returns null when the spinner has no selection, and toString then
        // throws. The catch picks the first entry if there is one and forces value to 1, so
        // profile 1's unit is searched. If the list is empty, spSelected stays null, no row
        // matches, and the pump list is empty.
        try {
            spSelected = controllerSpinner.getSelectedItem().toString();
        }
        catch (Exception exception){
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                spSelected = controllerSpinner.getSelectedItem().toString();
            }
            Log.e(TAG, "Exception: " + exception.getMessage(), exception);
            value = 1;
        }

        // Units are added once per matching row, without the duplicate check that the controller
        // list uses.
        for (int I = 0; I < pumpUnits.length; I++) {
            if (pumpControllers[I].equals(spSelected)
                    && ((sharedPreferencesHelper.getBoolean(SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[I]), 11) - 11], false))
                    || (pumpStates[I].equalsIgnoreCase("0"))
                    || (pumpStates[I].equalsIgnoreCase("1")) || (pumpStates[I].equalsIgnoreCase("2")) || (pumpStates[I].equalsIgnoreCase("3"))))
                selectPumpsUnique.add(pumpUnits[I]);
        }
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, selectPumpsUnique);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(adapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        // Same preselection rule as the controller: -1 for an unknown or filtered unit, and the
        // warning only when noAlert is false.
        if (value != 0) {
            pumpDatabase = PumpDatabases.getProfile(value);

            int spinnerPosition = adapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");
            if (spinnerPosition == -1 && !noAlert) showSavingWarning();
            pumpSpinner.setSelection(spinnerPosition);

            pumpSpinner.invalidate();
        }
    }


    // The list index equals the stored motor characteristic code 0 to 5, so the code is used
    // directly as the selection. MotorCharOnItemSelectedListener maps the position back the same
    // way.
    private void loadMotorChar(int motorCharType) {
        ArrayAdapter<String> adapter;
        ArrayList<String> motorCharList = new ArrayList<> ();
        motorCharList.add("380 V, 50 Hz");
        motorCharList.add("380 V, 60 Hz");
        motorCharList.add("400 V, 50 Hz");
        motorCharList.add("400 V, 60 Hz");
        motorCharList.add("415 V, 50 Hz");
        motorCharList.add("415 V, 60 Hz");
        adapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, motorCharList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motorCharSp.setAdapter(adapter);
        motorCharSp.setSelection(motorCharType);
        motorCharSp.setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
    }

    // The checkbox is set before its listener is attached, so loading does not write the flag
    // back.
    private void loadBatMode (boolean isChecked) {
        batteryModeCb.setChecked(isChecked);
        batteryModeCb.setOnCheckedChangeListener(batmodeOnCheckedChangeListener);
    }

    // Same order as loadBatMode: the value is set first, then the listener.
    private void loadTankFull (boolean isChecked) {
        tankFullCb.setChecked(isChecked);
        tankFullCb.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
    }

    // A non-zero value is only displayed. A value of 0 is taken from the current TDH text and
    // clamped to the profile's lift range, which defaults to 2 to 10 when there is no profile. The
    // result is stored in DeviceSettings in both cases.
    private void loadLift(Integer value) {
        tdhUnit.setText(output.outputString(0.0, ValueType.LENGTH_HEAD, false, true));

        Integer minLift, maxLift;
        minLift = 2;
        maxLift = 10;

        if (pumpDatabase != null) {
            minLift = pumpDatabase.getMinLift();
            maxLift = pumpDatabase.getMaxLift();
        }

        // In the zero path, empty text becomes "0" and anything from the first '.' on is cut off.
        // The value is then converted to base units, while the limit checks compare the displayed
        // integer. Example with limits 2 to 10: text "12.7" becomes "12", which is above 10, so
        // the text shows 10 and the value is 10. Text "0" gives 2.
        if (value == 0)  {
            if (tdhText.getText().toString().equalsIgnoreCase("")) tdhText.setText("0");

            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }

            value = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), ValueType.LENGTH_HEAD, true);
            if (Integer.parseInt(tdhText.getText().toString()) < minLift) {
                tdhText.setText(output.outputString(minLift, ValueType.LENGTH_HEAD, true, false));
                value = minLift;
            }   else
                if (Integer.parseInt(tdhText.getText().toString()) > maxLift) {
                tdhText.setText(output.outputString(maxLift, ValueType.LENGTH_HEAD, true, false));
                value = maxLift;
            }
        }   else tdhText.setText(output.outputString(value, ValueType.LENGTH_HEAD, true, false));

        // Whatever value results, a clamped one or the one passed in, is written back as the TDH
        // setting.
        Integer temp = value;
        deviceSettings.setTDHValue(temp);

        tdhText.invalidate();
        // The listener is attached after the text is set, so loading does not trigger the focus
        // validation.
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    // A stored length of 0 is replaced by the TDH (read from the text and converted to base units)
    // plus 10. For example, a TDH of 25 gives a cable length of 35. This needs loadLift to have
    // filled the TDH text first.
    private void loadCableLength(Integer value) {
        cableLengthUnit.setText(output.outputString(0.0, ValueType.LENGTH_HEAD, false, true));

        if (value == 0) {
            int temp;
            temp = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), ValueType.LENGTH_HEAD, true);
            value = temp + 10;
            cableLengthText.setText(output.outputString(value, ValueType.LENGTH_HEAD, true, false));
        }   else cableLengthText.setText(output.outputString(value, ValueType.LENGTH_HEAD, true, false));

        deviceSettings.setCableLengthValue(value);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    // Entries come from output.cableSizePS1Name. getCableSizePosition turns the stored size into a
    // list index, and the listener turns the selected index back with getCableSize.
    private void loadCableSize(Integer value) {
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());

        ArrayAdapter<String> adapter;
        ArrayList<String> selectUnique = new ArrayList<>();
        Collections.addAll(selectUnique, output.cableSizePS1Name);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, selectUnique);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cableSizeSpinner.setAdapter(adapter);
        cableSizeSpinner.setSelection(output.getCableSizePosition(value));
    }

    // value1 is the sunswitch code (0b01 means on, anything else off) and value2 is the
    // irradiation limit. The checkbox listener is attached only after setChecked, so loading does
    // not run the listener's clamping or write settings.
    private void loadIrradiation(Integer value1, Integer value2) {
        if (value1 == 0b01) {
            sunswitchCb.setChecked(true);
            IrrLimitLabelLine1.setVisibility(View.VISIBLE); // Irradiation limit
            IrrLimitLabelLine2.setVisibility(View.VISIBLE); // ->
            IrrLimitValueLine1.setVisibility(View.VISIBLE);
        }
        else {
            sunswitchCb.setChecked(false);
            IrrLimitLabelLine1.setVisibility(View.GONE);
            IrrLimitLabelLine2.setVisibility(View.GONE);
            IrrLimitValueLine1.setVisibility(View.GONE);
        }

        // The limit is formatted with ValueType.NONE here, while the listeners format and convert
        // it as WATTPERSQM.
        IrrLimitText.setText(output.outputString(value2, ValueType.NONE, true, false));
        IrrLimitText.setOnFocusChangeListener(irrOnFocusChangeListener);

        sunswitchCb.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
    }

    // value1 is the flow-meter flag, value2 the pulse range and flowChange the swap-unit flag. The
    // unit label is first rendered in the normal unit. When flowChange is set, it is rendered
    // again with unitSetting flipped, and the flip is undone at once. Example: 0 becomes 1, the
    // label is rendered, then it is back to 0.
    private void loadFlow(Boolean value1, Integer value2, Boolean flowChange) {
        flowUnit.setText(output.outputString(0.0, ValueType.PULSE_SEQUENCE, false, true));
        if (flowChange) {
            if (output.unitSetting == 1) output.unitSetting = 0;
            else output.unitSetting = 1;
            flowUnit.setText(output.outputString(0.0, ValueType.PULSE_SEQUENCE, false, true));

            if (output.unitSetting == 1) output.unitSetting = 0;
            else output.unitSetting = 1;
        }

        // The listeners are attached before setChecked. If the checked state changes, they run
        // during loading. The flow listener reads the selected pump, moves focus to the flow field
        // and updates the TDH rows.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(flowChange);

        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(value1);

        if (value1) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
        }   else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
        }

        // A range of zero or less is replaced by 10000, both shown and stored. Otherwise, with
        // flowChange set, the shown value is the stored one times 3.785411784 when unitSetting is
        // 1, or times 0.2641720524 when it is not. For example, 1000 is shown as 3785.411784 or
        // 264.1720524, before outputString formats it. The stored range is not changed.
        if (value2 <= 0) {
            flowText.setText(output.outputString(10000d, ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0.0, ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000d);
        }   else {
            flowText.setText(output.outputString(value2, ValueType.PULSE_SEQUENCE, true, false));

            if (flowChange && output.unitSetting == 1) {
                flowText.setText(output.outputString(value2*3.785411784, ValueType.PULSE_SEQUENCE, true, false));
            }
            else {
                if (flowChange) {
                    flowText.setText(output.outputString(value2*0.2641720524, ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }

        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

    // value1 is the sensor flag, value2 the input-1 range, value3 the TDH override and
    // isWaterLevelMeter the water-level flag. The listeners are attached before setChecked, so an
    // unchecked sensor during loading runs pressureOnCheckedChangeListener, which clears the
    // override, water-level and input-control flags.
    private void loadPressure(Boolean value1, double value2, Boolean value3, Boolean isWaterLevelMeter) {
        pressureCheckbox.setOnCheckedChangeListener(pressureOnCheckedChangeListener);
        pressureCheckbox.setChecked(value1);

        pressureTdhOverride.setOnCheckedChangeListener(pressureTdhOverrideOnCheckedChangeListener);
        pressureTdhOverride.setChecked(value3);

        if (value1) {
            pressureLabelLine.setVisibility(View.VISIBLE);
            pressureValueLine.setVisibility(View.VISIBLE);
            pressureConnectHintTv.setVisibility(View.VISIBLE);
            pressureTdhOverride.setVisibility(View.VISIBLE);
        }   else {
            pressureLabelLine.setVisibility(View.GONE);
            pressureValueLine.setVisibility(View.GONE);
            pressureConnectHintTv.setVisibility(View.GONE);
            pressureTdhOverride.setVisibility(View.GONE);
        }

        // A range of zero or less shows 10 as PRESSURE but does not store it, and the unit label
        // is left as it was.
        if (value2 <= 0) {
            pressureText.setText(output.outputString(10.0, ValueType.PRESSURE, true, false));
        }   else {
            // Only PSK2A and PS2 devices use the water-level flag to choose WATER_LEVEL
            // formatting. All other cases format as PRESSURE.
            if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                if (isWaterLevelMeter) // water level meter
                {
                    pressureText.setText(output.outputString(value2, ValueType.WATER_LEVEL, true, false));
                    pressureUnit.setText(output.outputString(0.0, ValueType.WATER_LEVEL, false, true));
                }   else
                    {
                    pressureText.setText(output.outputString(value2, ValueType.PRESSURE, true, false));
                    pressureUnit.setText(output.outputString(0.0, ValueType.PRESSURE, false, true));
                    }
            }   else {
                pressureText.setText(output.outputString(value2, ValueType.PRESSURE, true, false));
                pressureUnit.setText(output.outputString(0.0, ValueType.PRESSURE, false, true));
            }
        }

        pressureText.invalidate();
        pressureText.setOnFocusChangeListener(pressureOnFocusChangeListener);
    }

    // The second pressure input exists only for PS2_CLASS. Other classes hide its rows and never
    // attach its listeners, so the input-2 settings stay as they were.
    private void loadPressure2(Boolean value1, double value2) {
        if (deviceSettings.getDeviceClass() != Global.PS2_CLASS) {
            pressure2Layout.setVisibility(View.GONE);
            pressureLabelLine2.setVisibility(View.GONE);
            pressureValueLine2.setVisibility(View.GONE);
        } else {
            pressure2Layout.setVisibility(View.VISIBLE);
            pressureCheckbox2.setOnCheckedChangeListener(pressureOnCheckedChangeListener2);
            pressureCheckbox2.setChecked(value1);
            if (value1) {
                pressureLabelLine2.setVisibility(View.VISIBLE);
                pressureValueLine2.setVisibility(View.VISIBLE);
                pressureConnectHint2Tv.setVisibility(View.VISIBLE);
            } else {
                pressureLabelLine2.setVisibility(View.GONE);
                pressureValueLine2.setVisibility(View.GONE);
                pressureConnectHint2Tv.setVisibility(View.GONE);
            }
            if (value2 <= 0) {
                pressureText2.setText(output.outputString(10.0, ValueType.PRESSURE, true, false));
            } else {
                pressureText2.setText(output.outputString(value2, ValueType.PRESSURE, true, false));
            }
            pressureUnit2.setText(output.outputString(0.0, ValueType.PRESSURE, false, true));
            pressureText2.invalidate();
            pressureText2.setOnFocusChangeListener(pressureOnFocusChangeListener2);
        }
    }

    // Stored sample-rate codes 1 to 7 map to spinner positions 0 to 6, and
    // IntervalOnItemSelectedListener maps position p back to code p + 1. Any other code selects
    // position 3, which the listener then stores as code 4. Example: code 6 selects position 5.
    private void loadRate(Integer value) {
        ArrayAdapter<String> adapter;
        ArrayList<String> intervalList = new ArrayList<>();
        intervalList.add(getString(R.string.profile_rate_hint1));
        intervalList.add(getString(R.string.profile_rate_hint2));
        intervalList.add(getString(R.string.profile_rate_hint3));
        intervalList.add(getString(R.string.profile_rate_hint4));
        intervalList.add(getString(R.string.profile_rate_hint5));
        intervalList.add(getString(R.string.profile_rate_hint6));
        intervalList.add(getString(R.string.profile_rate_hint7));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, intervalList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        intervalSpinner.setAdapter(adapter);
        intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

        switch (value) {
            case 1:
                intervalSpinner.setSelection(0);
                break;
            case 2:
                intervalSpinner.setSelection(1);
                break;
            case 3:
                intervalSpinner.setSelection(2);
                break;
            case 4:
                intervalSpinner.setSelection(3);
                break;
            case 5:
                intervalSpinner.setSelection(4);
                break;
            case 6:
                intervalSpinner.setSelection(5);
                break;
            case 7:
                intervalSpinner.setSelection(6);
                break;
            default:
                intervalSpinner.setSelection(3);
        }

    }

    // The clock field is always read-only, and the checkbox only sets the sync flag in extras. The
    // corrupt-time check reads TIME_DIFFERENCE from extras rather than the parameter. A difference
    // of 901 or -901 opens the dialog; 900 does not.
    private void loadTimeSync(Integer timeDifference, boolean syncTime) {
        timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
        timeCheck.setChecked(syncTime);
        clockText.setEnabled(false);

        // Time sync didn't work -> inform user
        if (extras.getBoolean(TIME_CORRUPT) || extras.getInt(TIME_DIFFERENCE) > 900 || extras.getInt(TIME_DIFFERENCE) < -900)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle(R.string.profile_time_corrupt_title);
            alertDialogBuilder.setMessage(R.string.profile_time_corrupt_msg);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do nothing
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();

            DialogHelper.showDialogWithCheck(this, alertDialog);
        }

        // Each tick shows cal, moves it one second ahead and posts itself again, so the clock runs
        // until the handler's queue is cleared.
        final Handler h = clockHandler;

        Runnable timer = new Runnable() {
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                h.postDelayed(this, 1000);
            }
        };
        // The preview starts at phone time plus the difference plus 6 seconds. For example, a
        // difference of 30 means the first tick, one second later, shows the moment of setup plus
        // 36 seconds.
        cal.setTimeInMillis(new Date().getTime());
        cal.add(Calendar.SECOND, timeDifference + 6);

        // Clearing the queue stops a timer left by an earlier call. Without this, each repeat of
        // loadControls would add another runnable, and the clock would advance one extra second
        // per tick for each.
        h.removeCallbacksAndMessages(null);
        h.postDelayed(timer, 1000);
    }

    // Shown when the stored controller or unit is not in the filtered lists. The dialog cannot be
    // cancelled. Its only button runs cancelSystem, which restores the original settings and
    // closes the page.
    private void showSavingWarning() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(R.string.profile_alert_message1);
        alertDialogBuilder.setMessage(getString(R.string.profile_alert_message2));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_save,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        cancelSystem();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    // A dialog that cannot be cancelled and whose OK button only dismisses it.
    private void showSavingSettingsHint() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this);
        alertDialogBuilder.setTitle(R.string.profile_alert_message1);
        alertDialogBuilder.setMessage(R.string.profile_hint_message1);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    // Firmware, serial number and second firmware are shown in disabled fields. The firmware title
    // text depends on whether the device is PS2_CLASS.
    private void loadInfo(String firmware, String serial, String firmwarePsk2) {
        firmwareText.setEnabled(false);
        firmwareText.setText(firmware);
        serialText.setEnabled(false);
        serialText.setText(serial);
        firmwarePsk2Text.setEnabled(false);
        firmwarePsk2Text.setText(firmwarePsk2);

        if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
            deviceFirmTitle.setText(getResources().getString(R.string.profile_psk_firm));
        } else {
            deviceFirmTitle.setText(getResources().getString(R.string.profile_dm_firm));
        }
    }

    // Shows or hides rows from the selected controller's name. A name containing "k2" or "K2"
    // shows the PSK2 update rows and the irradiation-limit checkbox, and shows the limit value
    // rows only if the sunswitch is ticked. It also hides battery mode. Any other name hides the
    // irradiation and PSK2 rows but leaves the battery-mode rows as they were.
    public class ControllerOnItemSelectedListener implements OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String controller = controllerSpinner.getSelectedItem().toString();

            if (controller.contains("k2") || controller.contains("K2"))
            {
                IrrSeparatorLine.setVisibility(View.VISIBLE);
                IrrLimitCheckBox.setVisibility(View.VISIBLE);
                if (sunswitchCb.isChecked()) {
                    IrrLimitLabelLine1.setVisibility(View.VISIBLE); // Irradiation limit
                    IrrLimitLabelLine2.setVisibility(View.VISIBLE); // ->
                    IrrLimitValueLine1.setVisibility(View.VISIBLE);
                }
                else {
                    IrrLimitLabelLine1.setVisibility(View.GONE);
                    IrrLimitLabelLine2.setVisibility(View.GONE);
                    IrrLimitValueLine1.setVisibility(View.GONE);
                }

                Psk2SeparatorLine.setVisibility(View.VISIBLE);
                psk2UpdateLabel.setVisibility(View.VISIBLE);
                psk2UpdateValue.setVisibility(View.VISIBLE);

                batteryModeLl.setVisibility(View.GONE);
                BatModeSeparatorLine.setVisibility(View.GONE);

            } else
            {
                IrrSeparatorLine.setVisibility(View.GONE);
                IrrLimitCheckBox.setVisibility(View.GONE);
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);

                Psk2SeparatorLine.setVisibility(View.GONE);
                psk2UpdateLabel.setVisibility(View.GONE);
                psk2UpdateValue.setVisibility(View.GONE);

            }

            // After the first, loading-time callback, each new controller reloads the pump list.
            // The stored pump number is still used for preselection, and noAlert suppresses the
            // warning.
            if (controllerActive) {
                loadPumps(deviceSettings.getPumpNo(),true);
            } else controllerActive = true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Reacts to a unit choice. It sets the visibility of the motor-characteristic and TDH rows,
    // and after loading it switches the stored pump number to the profile of the chosen controller
    // and unit.
    public class PumpOnItemSelectedListener implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String unit = pumpSpinner.getSelectedItem().toString();

            // Units whose name contains one of three fixed substrings show the
            // motor-characteristic rows. One specific unit name among them also preselects
            // position 4 and stores code 4. All other units hide the rows and reset the code to 0.
            if (unit.contains("Custom-Pump") || unit.contains("GRUNDFOS") ||  unit.contains("Lowara")) // pumps with selectable motor characteristic
                    {
                motorCharLabelLl.setVisibility(View.VISIBLE); // motor characteristic
                motorCharLl.setVisibility(View.VISIBLE);
                motorCharSeparatorIv.setVisibility(View.VISIBLE);
                if (unit.contains("SP 95-6")) {
                    motorCharSp.setSelection(4); // 415 V, 50 Hz as default for SP 95-6
                    deviceSettings.setMotorCharacteristicType(4);
                }
            } else
            {
                motorCharLabelLl.setVisibility(View.GONE);
                motorCharLl.setVisibility(View.GONE);
                motorCharSeparatorIv.setVisibility(View.GONE);
                motorCharSp.setSelection(0);// motor characteristic 380V 50Hz
                deviceSettings.setMotorCharacteristicType(0);
            }

            // The prefix is the text before the first '-'. For example, "HRE-03" gives "HRE".
            // Every unit name must contain '-', because indexOf returns -1 otherwise and substring
            // throws. These prefixes hide the TDH entry and show the calculated hint.
            if (unit.substring(0, unit.indexOf("-")).equals("HR") || unit.substring(0, unit.indexOf("-")).equals("AHR")
                    || unit.substring(0, unit.indexOf("-")).equals("AHRE")
                    || unit.substring(0, unit.indexOf("-")).equals("HRE")|| unit.substring(0, unit.indexOf("-")).equals("SHRE")
                    || (unit.substring(0, unit.indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                tdhText.requestFocus();
            }

            // The checks run in sequence, so a later one overrides an earlier one. An active flow
            // meter forces the calculated hint, and the pressure TDH override, checked last,
            // forces the measured hint. The flow and override checkbox listeners repeat the same
            // sequence.
            if (deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // The first row whose controller and unit both match gives the pump number, and 1 is
            // used if none does. loadLift(0) then clamps the current TDH text to the new profile's
            // lift limits and stores it.
            if (pumpActive) {
                String[] pumpControllers =  PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] pumpNumbers = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                String controller = controllerSpinner.getSelectedItem().toString();

                int val = 1;

                for (int I = 0; I < pumpNumbers.length; I++) {
                    if (controller.equals(pumpControllers[I]) && (unit.equals(pumpUnits[I])))
                    {
                        val = Integer.parseInt(pumpNumbers[I]);
                        break;
                    }
                }

                deviceSettings.setPumpNo(val);
                pumpDatabase = PumpDatabases.getProfile(val);
                loadLift(0);
            } else pumpActive = true;
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // The position is stored as the code: positions 0 to 5 give codes 0 to 5, and any other
    // position leaves the stored code unchanged.
    public class MotorCharOnItemSelectedListener implements OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch(motorCharSp.getSelectedItemPosition()) {
                case 0: // 380 V, 50 hz; code = 0
                    deviceSettings.setMotorCharacteristicType(0);
                    break;
                case 1: // 380 V, 60 hz; code = 1
                    deviceSettings.setMotorCharacteristicType(1);
                    break;
                case 2: // 400 V, 50 hz; code = 2
                    deviceSettings.setMotorCharacteristicType(2);
                    break;
                case 3: // 400 V, 60 hz; code = 3
                    deviceSettings.setMotorCharacteristicType(3);
                    break;
                case 4: // 415 V, 50 Hz; code = 4
                    deviceSettings.setMotorCharacteristicType(4);
                    break;
                case 5: // 415V, 60 Hz; code = 5
                    deviceSettings.setMotorCharacteristicType(5);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    // Position p is stored as sample-rate code p + 1, the reverse of the mapping in loadRate.
    public class IntervalOnItemSelectedListener implements OnItemSelectedListener {

        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            switch(pos) {
                case 0:
                    deviceSettings.setSampleRateValue(1);
                    break;
                case 1:
                    deviceSettings.setSampleRateValue(2);
                    break;
                case 2:
                    deviceSettings.setSampleRateValue(3);
                    break;
                case 3:
                    deviceSettings.setSampleRateValue(4);
                    break;
                case 4:
                    deviceSettings.setSampleRateValue(5);
                    break;
                case 5:
                    deviceSettings.setSampleRateValue(6);
                    break;
                case 6:
                    deviceSettings.setSampleRateValue(7);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    // Stores the size that Output maps to the selected index.
    public class cableSizeOnItemSelectedListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            deviceSettings.setCableSizeValue(output.getCableSize(i));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    // Writes the battery-mode checkbox state straight into DeviceSettings.
    CompoundButton.OnCheckedChangeListener batmodeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setBatteryModeFlag(b);
        }
    };

    // Writes the tank-full delay checkbox state straight into DeviceSettings.
    CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setTankFullDelayFlag(b);
        }
    };

    // Turning the sunswitch on stores code 0b01, clears the smart PSU sun-control flag, shows the
    // limit rows, reloads the stored limit and clamps it to 150 to 550 in base units. For example,
    // a stored 600 becomes 550 and 100 becomes 150. Turning it off stores 0b00 and hides the rows
    // but keeps the limit.
    CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b)
            {
                deviceSettings.setSunswitchSettings(0b01); // 0x01
                deviceSettings.setSmartPSUSunControlFlag(false);
                IrrLimitLabelLine1.setVisibility(View.VISIBLE); // Irradiation limit
                IrrLimitLabelLine2.setVisibility(View.VISIBLE); // ->
                IrrLimitValueLine1.setVisibility(View.VISIBLE);

                IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), ValueType.NONE, true, false));

                if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true) > 550)
                {IrrLimitText.setText(output.outputString(550.0, ValueType.WATTPERSQM, true, false));}
                if (output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true) < 150)
                {IrrLimitText.setText(output.outputString(150.0, ValueType.WATTPERSQM, true, false));}

                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true));

            } else
            {
                deviceSettings.setSunswitchSettings(0b00); // 0x00
                IrrLimitLabelLine1.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }

        }
    };

    // On focus loss, empty text takes the stored limit and the value is clamped to 150 to 550 in
    // base units, then stored truncated to an int. Text that does not parse makes parseDouble
    // throw, and the catch shows the stored limit again.
    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (IrrLimitText.getText().length() <= 0) {
                        IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(
                            IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true) > 550)
                        IrrLimitText.setText(output.outputString(550.0, ValueType.WATTPERSQM, true, false));
                    if (output.convertValue(Double.parseDouble(
                            IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true) < 150)
                        IrrLimitText.setText(output.outputString(150.0, ValueType.WATTPERSQM, true, false));

                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(
                            IrrLimitText.getText().toString()), ValueType.WATTPERSQM, true));
                } catch (Exception exception) {
                    IrrLimitText.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // Stores the flow-meter flag, then recomputes the TDH rows with the same sequence as
    // PumpOnItemSelectedListener: pump prefix, then flow meter, then pressure override. It also
    // shows or hides the flow rows. The selected unit name must contain '-'.
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setFlowMeterFlag(b);
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            if (b)
            {
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
            }   else
            {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
            }

            flowText.requestFocus();
        }
    };

    // Stores the swap flag. When b is true, unitSetting is flipped, the unit label is rendered and
    // the flip is undone. Example: 1 becomes 0, the label is rendered, then it is back to 1. When
    // b is false, the label is rendered in the current setting. The shown flow value is not
    // converted here; saveSystem converts the stored range.
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                deviceSettings.setFlowMeterSwapUnitFlag(b);

                if (output.unitSetting == 1)
                {
                if (b) output.unitSetting = 0;
                }   else
                {
                if (b) output.unitSetting = 1;
                }
                flowUnit.setText(output.outputString(0.0, ValueType.PULSE_SEQUENCE, false, true));

            if (output.unitSetting == 1)
            {
                if (b) output.unitSetting = 0;
            }   else
            {
                if (b) output.unitSetting = 1;
            }
            flowText.requestFocus();
        }
    };

    // On focus loss, empty text takes the stored range and the value is clamped to 1 to 100000000
    // in base units. It is then converted and formatted again so the field shows the normalised
    // value, and stored truncated to an int. For example, "0.5" becomes 1. A parse error shows the
    // stored range again.
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (flowText.getText().length() <= 0) {

                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), ValueType.PULSE_SEQUENCE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(
                            flowText.getText().toString()), ValueType.PULSE_SEQUENCE, true) > 100000000)
                        flowText.setText(output.outputString(100000000, ValueType.PULSE_SEQUENCE, true, false));
                    if (output.convertValue(Double.parseDouble(
                            flowText.getText().toString()), ValueType.PULSE_SEQUENCE, true) < 1)
                        flowText.setText(output.outputString(1, ValueType.PULSE_SEQUENCE, true, false));
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(
                            flowText.getText().toString()), ValueType.PULSE_SEQUENCE, true), ValueType.PULSE_SEQUENCE, true, false));
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(
                            flowText.getText().toString()), ValueType.PULSE_SEQUENCE, true));
                } catch (Exception exception) {
                    flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), ValueType.PULSE_SEQUENCE, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // On focus loss, non-ASCII characters are removed first. Empty text then takes the stored
    // name, and 30 or more characters are cut to 30. For example, a name made only of non-ASCII
    // letters becomes empty and so falls back to the stored name.
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", "")); // remove non-ASCII characters
                    if (nameText.getText().length() <= 0)
                    {
                        nameText.setText(
                                deviceSettings.getPumpName());
                    }
                    if ((nameText.getText().toString().length()) >= 30) // limits the profile name to 30 characters
                    {
                        nameText.setText(nameText.getText().toString().substring(0, 30));
                    }

                    deviceSettings.setPumpName(nameText.getText().toString());

                } catch (Exception exception) {
                    nameText.setText(
                            deviceSettings.getPumpName());
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // The upper limit is the profile's max lift, or 10 without a profile. The lower limit is 1,
    // not the profile's minimum used in loadLift. Example: max lift 60 and input 75 store 60. The
    // value is stored as the converted double, not truncated.
    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    Integer maxLift;
                    maxLift = 10;
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                    }
                    // prevent empty text
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), ValueType.LENGTH_HEAD, true, false));
                    }
                    // limit to max tdh value
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), ValueType.LENGTH_HEAD, true) > maxLift) {
                        tdhText.setText(output.outputString(maxLift, ValueType.LENGTH_HEAD, true, false));
                    }
                    // limit to min tdh value
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), ValueType.LENGTH_HEAD, true) < 1) {
                        tdhText.setText(output.outputString(1, ValueType.LENGTH_HEAD, true, false));
                    }

                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), ValueType.LENGTH_HEAD, true));
                } catch (Exception exception) { // restore the old value on error
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // On focus loss the cable length is clamped to 1 to 10000 in base units and stored truncated
    // to an int. Empty text takes the stored length, and a parse error shows it again.
    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(
                            cableLengthText.getText().toString()), ValueType.LENGTH_HEAD, true) > 10000)
                        cableLengthText.setText(output.outputString(10000, ValueType.LENGTH_HEAD, true, false));
                    if (output.convertValue(Double.parseDouble(
                            cableLengthText.getText().toString()), ValueType.LENGTH_HEAD, true) < 1)
                        cableLengthText.setText(output.outputString(1, ValueType.LENGTH_HEAD, true, false));

                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(
                            cableLengthText.getText().toString()), ValueType.LENGTH_HEAD, true));
                } catch (Exception exception) {
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // Unticking the sensor also clears the TDH override, water-level and input-control-1 flags and
    // unticks the override box. If that box was ticked, unticking it runs its listener, which
    // updates the TDH rows.
    CompoundButton.OnCheckedChangeListener pressureOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setPressureSensorFlag(b);

            if (b)
            {
                pressureLabelLine.setVisibility(View.VISIBLE);
                pressureValueLine.setVisibility(View.VISIBLE);
                pressureConnectHintTv.setVisibility(View.VISIBLE);
                pressureTdhOverride.setVisibility(View.VISIBLE);
            }   else
                {
                pressureLabelLine.setVisibility(View.GONE);
                pressureValueLine.setVisibility(View.GONE);
                pressureConnectHintTv.setVisibility(View.GONE);
                pressureTdhOverride.setVisibility(View.GONE);
                deviceSettings.setPressureTDHOverrideFlag(false);
                deviceSettings.setPressureWLMFlag(false);
                deviceSettings.setPressureInputControl1Flag(false);
                pressureTdhOverride.setChecked(false);
                }
            pressureText.requestFocus();
        }
    };

    // For PSK2A and PS2 devices, input 1 is formatted as WATER_LEVEL or PRESSURE according to the
    // water-level flag, and only the upper clamp applies. Other classes clamp to 1 up to
    // maxPressureRangeInput1. Example: on a DM device, 150 becomes 100. Each branch converts and
    // formats again so the field shows the stored value. A parse error shows the stored range
    // again as PRESSURE.
    View.OnFocusChangeListener pressureOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS || deviceSettings.getDeviceClass() == Global.PS2_CLASS)
                    {
                        if (deviceSettings.isPressureWLMFlag()) // water level meter
                        {
                            if (pressureText.getText().length() <= 0) {
                                pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), ValueType.WATER_LEVEL, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                                pressureText.setText(output.outputString(maxPressureRangeInput1, ValueType.WATER_LEVEL, true, false));
                            }

                            pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.WATER_LEVEL, true), ValueType.WATER_LEVEL, true, false));

                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.WATER_LEVEL, true));
                        }   else
                            {
                            if (pressureText.getText().length() <= 0) {
                                pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), ValueType.PRESSURE, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                                pressureText.setText(output.outputString(maxPressureRangeInput1, ValueType.PRESSURE, true, false));
                            }

                            pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.PRESSURE, true), ValueType.PRESSURE, true, false));

                            deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(
                                    pressureText.getText().toString()), ValueType.PRESSURE, true));
                            }
                    }   else {
                        if (pressureText.getText().length() <= 0) {
                            pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), ValueType.PRESSURE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(
                                pressureText.getText().toString()), ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                            pressureText.setText(output.outputString(maxPressureRangeInput1, ValueType.PRESSURE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(
                                pressureText.getText().toString()), ValueType.PRESSURE, true) < 1)
                            pressureText.setText(output.outputString(1, ValueType.PRESSURE, true, false));

                        pressureText.setText(output.outputString(output.convertValue(Double.parseDouble(
                                pressureText.getText().toString()), ValueType.PRESSURE, true), ValueType.PRESSURE, true, false));

                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(
                                pressureText.getText().toString()), ValueType.PRESSURE, true));
                    }
                } catch (Exception exception) {
                    pressureText.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), ValueType.PRESSURE, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // Turning the override on clears the input-control-1 and water-level flags. In both cases the
    // TDH rows are recomputed with the shared sequence, in which the override, checked last, wins.
    // The selected unit name must contain '-'.
    CompoundButton.OnCheckedChangeListener pressureTdhOverrideOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setPressureTDHOverrideFlag(b);

            if (b)
            {
                deviceSettings.setPressureInputControl1Flag(false);
                deviceSettings.setPressureWLMFlag(false); // WLM
            }

            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")
                    && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }   else
                {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
                }

            if (deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };
    
    // Stores the input-2 sensor flag and shows or hides its rows. Unlike input 1, it clears no
    // other flags.
    CompoundButton.OnCheckedChangeListener pressureOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setPressureSensor2Flag(b);
            if (b)
            {
                pressureLabelLine2.setVisibility(View.VISIBLE);
                pressureValueLine2.setVisibility(View.VISIBLE);
                pressureConnectHint2Tv.setVisibility(View.VISIBLE);
            }   else
                {
                pressureLabelLine2.setVisibility(View.GONE);
                pressureValueLine2.setVisibility(View.GONE);
                pressureConnectHint2Tv.setVisibility(View.GONE);
                }
            pressureText2.requestFocus();
        }
    };

    // Same validation as the non-PSK2A branch of input 1: clamp to 1 up to maxPressureRangeInput1,
    // format again and store, with the stored range shown again on a parse error.
    View.OnFocusChangeListener pressureOnFocusChangeListener2 = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (pressureText2.getText().length() <= 0) {
                        pressureText2.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), ValueType.PRESSURE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(
                            pressureText2.getText().toString()), ValueType.PRESSURE, true) > maxPressureRangeInput1) {
                        pressureText2.setText(output.outputString(maxPressureRangeInput1, ValueType.PRESSURE, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(
                            pressureText2.getText().toString()), ValueType.PRESSURE, true) < 1)
                        pressureText2.setText(output.outputString(1, ValueType.PRESSURE, true, false));

                    pressureText2.setText(output.outputString(output.convertValue(Double.parseDouble(
                            pressureText2.getText().toString()), ValueType.PRESSURE, true), ValueType.PRESSURE, true, false));

                    deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(
                            pressureText2.getText().toString()), ValueType.PRESSURE, true));
                } catch (Exception exception) {
                    pressureText2.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), ValueType.PRESSURE, true, false));
                    Log.e(TAG, "Exception: " + exception.getMessage(), exception);
                }
            }
        }
    };

    // Only the flag in extras changes. It reaches the caller in the result intent, and mustSave is
    // not recalculated.
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            extras.putBoolean(SYNCHRONIZE_TIME, b);
        }
    };

    // When the link drops, extras switches to the launch copy and the controls are reloaded from
    // DeviceSettings, which keeps its edits. Then the new status is applied. An intent without
    // extras throws a NullPointerException, which is logged.
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getExtras().getBoolean(ONLINE_STATUS) == false) {
                    // connection lost -> restore the original extras

                    extras = originalExtras;

                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean(ONLINE_STATUS));
            } catch(NullPointerException exception) {
                Log.e(TAG, "Exception: " + exception.getMessage(), exception);
            }
        }
    };

    // A pump number of 0 gets a default by device class: 2 gives 1, 3 gives 500, and 4 gives 5000
    // plus controller type 0. Any other class keeps 0. saveSystem repeats the same step, which has
    // no further effect once the number is non-zero.
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (deviceSettings.getPumpNo() == 0) {
                switch (deviceSettings.getDeviceClass()) {
                    case 2 :
                            deviceSettings.setPumpNo(1);
                        break;
                    case 3 :
                            deviceSettings.setPumpNo(500);
                        break;
                    case 4 :
                            deviceSettings.setPumpNo(5000);
                            deviceSettings.setControllerType(0);
                        break;
                }
            }
            saveSystem();
        }
    };

    // Cancel saves only when mustSave is set and extras says the device is online. Otherwise it
    // discards.
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mustSave && extras.getBoolean(ONLINE_STATUS)) {
                saveSystem();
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

    // Finishes the edit. It resolves the pump number, adjusts the speed limit to the profile,
    // unregisters the receivers, converts a swapped flow range back, and returns extras with the
    // CHANGE_SETTINGS result.
    private void saveSystem() {
        if (deviceSettings.getPumpNo() == 0) {
            switch (deviceSettings.getDeviceClass()) {
                case 2 :
                        deviceSettings.setPumpNo(1);
                    break;
                case 3 :
                        deviceSettings.setPumpNo(500);
                    break;
                case 4 :
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                    break;
            }
        }
        // The profile of the resolved pump number supplies the speed limits below.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        int appendedPump = pumpDatabase.getAppendedPump();
        // With the limiter on and the pump not switched off, a PSK2 or PSK2A appended pump is
        // capped at the profile's max Hz. For example, a limit of 70 with a max of 60 becomes 60.
        // Otherwise only PS2_CLASS devices are capped at max speed. With the limiter off or the
        // pump off, the limit is set to the maximum.
        boolean speedLimitOn = deviceSettings.isSpeedLimitFlag();
        boolean pumpOff = deviceSettings.isPumpOffFlag();
         /* Adjust the Maximum speed limiter if settings > selected pump's allowed maximum */
        if (speedLimitOn && !pumpOff) {
            if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                if (deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeedHz()) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
                }
            }
            else {
                if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                    if (deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeed()) {
                        deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
                    }
                }
            }
        }
        else {
            if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
            }
            else {
                deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
            }
        }
        // For a PSK2A device with PSU speed control off, the control value is set to the profile's
        // max Hz.
        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS && !deviceSettings.isPSUSpeedControlFlag()) { // PSU speed control off
            deviceSettings.setPSUSpeedControlValue(pumpDatabase.getMaxSpeedHz());
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when onDestroy runs after this method. The exception is only
        // logged.
        try {
            if (connectStateReceiver != null) this.unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null) this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "Exception: " + exception.getMessage(), exception);
        }
        firmwareText.requestFocus();

        // return the result to the calling activity
        Intent intent = new Intent();

        // A swapped flow range is converted with rounding: +0.5 followed by truncation. Example
        // 10000: unitSetting 1 gives 10000 × 0.2641720524 + 0.5 = 2642.22, stored as 2642;
        // otherwise 10000 × 3.785411784 + 0.5 = 37854.62, stored as 37854.
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {
            if (output.unitSetting == 1) {
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
            }   else
                {
                    deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
                }
        }
        // The result carries extras, including ONLINE_STATUS, SYNCHRONIZE_TIME and TIME_DIFFERENCE
        // as last written on this page.
        intent.putExtras(extras);
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        this.finish();
    }

    // The DeviceSettings object built from the copy is not kept here, so restoring depends on what
    // its constructor does. The page then unregisters both receivers and finishes without setting
    // a result.
    private void cancelSystem() {
        // set settings back to original ones
        new DeviceSettings(originalDeviceSettings);
        try {
            if (connectStateReceiver != null) this.unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null) this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "Exception: " + exception.getMessage(), exception);
        }
        this.finish();
    }

    // For a demo pump, the dialog only informs and can be cancelled. Otherwise it cannot be
    // cancelled, OK runs resetDataModule, and Cancel only closes the dialog.
    private void askForReset() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.profile_Factory_reset_1);

        if (extras.getInt(PUMP_IS_DEMO_PUMP, 0) != 0) {
            alertDialogBuilder.setMessage(R.string.profile_Factory_reset_3);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Do nothing
                        }
                    });
        }
        else {
            alertDialogBuilder.setMessage(R.string.profile_Factory_reset_2);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resetDataModule();
                        }
                    });
            alertDialogBuilder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    // Unregisters the receivers here without a catch, then returns extras with the
    // RESET_DATAMODULE result and closes the page.
    private void resetDataModule() {
        if (this.connectStateReceiver != null) this.unregisterReceiver(connectStateReceiver);
        if (this.actualDataReceiver != null) this.unregisterReceiver(actualDataReceiver);

        // return the result to the calling activity
        Intent intent = new Intent();

        intent.putExtras(extras);
        setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), intent);
        this.finish();
    }

    // Public with a single View parameter, the shape Android requires for a handler named in a
    // layout's onClick attribute. Nothing in this class calls it. Like the four handlers below, it
    // shows a help dialog that can be cancelled and has an OK button that only dismisses it.
    public void OnMotorCharHelpClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.profile_motorchar));
        alertDialogBuilder.setMessage(getString(R.string.profile_motorcharhelp)).setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);

    }

    // Help dialog for the sunswitch setting, built the same way as the motor-characteristic help.
    public void OnSunSwitchHelpClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.profile_sunswitch));
        alertDialogBuilder.setMessage(getString(R.string.profile_sunswitchhelp)).setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);

    }

    // Help dialog for battery mode, built the same way.
    public void OnBatModeHelpClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.profile_batterymode));
        alertDialogBuilder.setMessage(getString(R.string.profile_batterymodehelp)).setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);

    }

    // Help dialog for the tank-full delay, built the same way.
    public void OnTankFullDelayHelpClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.profile_tankfulldelay));
        alertDialogBuilder.setMessage(getString(R.string.profile_tankfulldelayhelp)).setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);

    }

    // Help dialog for clock synchronisation, built the same way.
    public void OnSyncTimeHelpClick(View v) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.profile_sync_clock));
        alertDialogBuilder.setMessage(getString(R.string.profile_sync_clockhelp)).setCancelable(true);
        alertDialogBuilder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();

        DialogHelper.showDialogWithCheck(this, alertDialog);

    }

    @Override
    protected void onDestroy() {
        // Stops the clock runnable so it does not keep reposting itself after the page is gone.
        clockHandler.removeCallbacksAndMessages(null);
        // The receivers may already be unregistered by saveSystem or cancelSystem. The
        // IllegalArgumentException that follows is only logged.
        try {
            if (connectStateReceiver != null) this.unregisterReceiver(connectStateReceiver);
            if (actualDataReceiver != null) this.unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException exception) {
            Log.e(TAG, "Exception: " + exception.getMessage(), exception);
        }
        super.onDestroy();
    }

    // Same rule as Cancel: save only when mustSave is set and the device is online, otherwise
    // discard. A NullPointerException on the way is logged and the page stays open.
    @Override
    public void onBackPressed() {
        try {
            if (mustSave && extras.getBoolean(ONLINE_STATUS)) {
                saveSystem();
            } else {
                cancelSystem();
            }
        } catch(NullPointerException exception) {
            Log.e(TAG, "Exception: " + exception.getMessage(), exception);
        }
    }

}
