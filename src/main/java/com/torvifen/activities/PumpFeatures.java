/*
 * Edits the pressure-input and PSU feature settings of one pump on a single screen. Each change is
 * written straight into the DeviceSettings object as the user leaves a field, ticks a box or picks
 * a time. onCreate snapshots the incoming extras and the settings bundle, registers the
 * online-status and live-data receivers, builds the three-entry mode spinner and then has
 * loadControls fill both sections and attach their listeners. Focus-loss listeners parse, clamp
 * and store typed limits, keep the second limit on the correct side of the first, and rescale by
 * ten for device classes other than PSK2A and PS2. The spinner listener switches between pressure,
 * TDH and water-level modes, converts stored limits where needed and resets the input maxima. Save
 * returns the extras as a CHANGE_SETTINGS result, while Cancel, Back without saving and an offline
 * broadcast build settings back from the snapshots taken at start.
 */
package com.torvifen.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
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
import android.widget.TimePicker;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;

public class PumpFeatures extends AppCompatActivity {

    /**
     * Log tag, also passed to BaseUtils.logMintEventOnCreate when the screen is created.
     */
    private static final String TAG = "PumpFeatures";
    /**
     * Context ids for the first argument of showHelp. HELP_WLM_ID (0) and HELP_AMOUNT_ID (3) are
     * also reused as values of its msg argument, where they select the first and fourth
     * pressure-choice help texts.
     */
    private static final int HELP_WLM_ID = 0;
    private static final int HELP_PSU_ID = 1;
    private static final int HELP_PUMP_CONTROL_ID = 2;
    private static final int HELP_AMOUNT_ID = 3;

    private Button saveButton;
    /**
     * Read only by onBackPressed, together with the online flag, to choose between saving and
     * cancelling; it starts false.
     */
    private boolean mustSave = false;
    private SharedPreferencesHelper sharedPreferencesHelper;
    /**
     * Pressure section controls. The spinner positions follow the order built in loadLists: 0
     * pressure, 1 TDH, 2 water level. The offset row is shown only in water-level mode, and the
     * two limit rows only while the input-control checkbox is ticked.
     */
    private Spinner pressure_spinner;
    private LinearLayout pressure_offset_layout;
    private EditText pressure_offset_value;
    private TextView pressure_offset_unit;
    private LinearLayout pressure_checkbox_layout;
    private CheckBox pressure_checkbox;
    private LinearLayout pressure_limit1_layout;
    private Button pressure_limit1_button;
    private EditText pressure_limit1_value;
    private TextView pressure_limit1_unit;
    private LinearLayout pressure_limit2_layout;
    private Button pressure_limit2_button;
    private EditText pressure_limit2_value;
    private TextView pressure_limit2_unit;

    /**
     * PSU section controls. The timer lines and the sunswitch lines, including the irradiation
     * line, start hidden in loadPsu and are then shown or hidden by the three PSU checkbox
     * listeners.
     */
    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;
    private LinearLayout ActIrrLine;
    private TextView ActIrr1Text;
    private LinearLayout psu_ssw_labelLine;
    private LinearLayout psu_ssw_valueLine;
    private CheckBox psu_always_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    /**
     * Buttons that show the stored run and stop times as hour:minute; clicking them opens the
     * managed time-picker dialogs.
     */
    private Button psurttimer_on_value;
    private Button psurttimer_off_value;
    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    /**
     * Used only as a focus target. saveSystem gives it focus so that whichever field is being
     * edited loses focus, and that field's focus-loss listener stores the typed value before the
     * result is sent.
     */
    private EditText dummyText;
    private LinearLayout role_feat_psu_view;

    /**
     * Selects the pressure help text for the help_pressure_choice view: 0 for pressure with a
     * sensor, 1 for TDH, 2 for water level, and 3 (HELP_AMOUNT_ID) for pressure without a sensor
     * or an unknown spinner position. Set by the spinner listener.
     */
    private int wlmMsg = 0;
    /**
     * Clamp bounds for the limit fields, compared with the typed number after output.convertValue.
     * The minimums stay fixed. Both maximums are rewritten on every spinner selection: PSK2A and
     * PS2 devices take them from the analog input range, and other classes reset them to 126 and
     * 12.6. The tenfold pressure branches clamp stored values against maxWaterLevelInput, and 126
     * is 12.6 times ten.
     */
    private double minWaterLevelInput = 0.5;
    private double minPressureInput = 0.1;
    private double maxWaterLevelInput = 126;
    private double maxPressureInput = 12.6;

    /**
     * Working copy of the intent extras. setOnlineStatus writes ONLINE_STATUS into it, the
     * time-set listeners and onBackPressed read it, and saveSystem returns it as the result.
     */
    private Bundle extras;
    /**
     * Snapshot of the extras taken in onCreate before anything changes them; connectStateReceiver
     * copies it back into extras when the pump goes offline.
     */
    Bundle originalExtras = new Bundle();
    private PumpDatabase pumpDatabase;
    /**
     * Settings being edited. The field starts as DeviceSettings.getInstance(), but
     * connectStateReceiver replaces it with a new object built from originalDeviceSettings on
     * going offline, so every listener reads the field at call time rather than holding its own
     * reference.
     */
    private DeviceSettings deviceSettings;
    /**
     * Bundle copy of the settings taken in onCreate before any control can write to
     * deviceSettings; cancelSystem and connectStateReceiver build settings back from it.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Formats values for display with outputString and converts typed numbers back with
     * convertValue, in US units when the SETTINGS_USE_US_UNITS preference is set.
     */
    private Output output;

    /**
     * Builds the screen in a fixed order: snapshots, receivers, views, online state, spinner list
     * and controls, then feature enabling and the PSU visibility rule. The snapshots must come
     * before loadControls, because loading can already write into deviceSettings, for example the
     * 570 and 990 minute default PSU times.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.pump_features);

        // A missing extras bundle or settings object is handed to
        // BaseUtils.restartAppWhenDataIsNull.
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(PumpFeatures.this);
        }
        // putAll copies the extras' mappings into the separate originalExtras bundle, so later
        // writes to extras, such as the online flag, leave the snapshot unchanged.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(PumpFeatures.this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(PumpFeatures.this);
        }
        // Taken before loadPsu can store default times and before the spinner listener can rescale
        // limits, so the snapshot holds the settings as they were before any of those writes.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        //Online status changes
        IntentFilter filter = new IntentFilter();
        // Online status broadcasts drive setOnlineStatus and, on going offline, a reload from the
        // snapshots. This receiver and actualDataReceiver are unregistered in saveSystem or
        // cancelSystem and again in onDestroy.
        filter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, filter);

        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // The unit choice is read once here, so changing the preference while this screen is open
        // does not affect its display or parsing.
        output = new Output(sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        final TextView titleView = (TextView) findViewById(R.id.title_tv);
        final TextView titleAddView = (TextView) findViewById(R.id.title_add_tv);
        titleView.setText(deviceSettings.getPumpName());

        // The profile is looked up by pump number. When none exists, the subtitle stays empty and
        // the PSU section is hidden at the end of onCreate.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null)
            titleAddView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        else
            titleAddView.setText("");

        pressure_spinner = (Spinner) findViewById(R.id.pressure_spinner);
        pressure_offset_layout = (LinearLayout) findViewById(R.id.pressure_offset_layout);
        pressure_offset_value = (EditText) findViewById(R.id.pressure_offset_value);
        pressure_offset_unit = (TextView) findViewById(R.id.pressure_offset_unit);
        pressure_checkbox_layout = (LinearLayout) findViewById(R.id.pressure_checkbox_layout);
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressure_limit1_layout = (LinearLayout) findViewById(R.id.pressure_limit1_layout);
        pressure_limit2_layout = (LinearLayout) findViewById(R.id.pressure_limit2_layout);
        pressure_limit1_button = (Button) findViewById(R.id.pressure_limit1_button);
        BaseUtils.enableButton(this, pressure_limit1_button);
        pressure_limit2_button = (Button) findViewById(R.id.pressure_limit2_button);
        BaseUtils.enableButton(this, pressure_limit2_button);
        pressure_limit1_value = (EditText) findViewById(R.id.pressure_limit1_value);
        pressure_limit2_value = (EditText) findViewById(R.id.pressure_limit2_value);
        pressure_limit1_unit = (TextView) findViewById(R.id.pressure_limit1_unit);
        pressure_limit2_unit = (TextView) findViewById(R.id.pressure_limit2_unit);

        psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
        psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
        ActIrrLine = (LinearLayout) findViewById(R.id.ActIrrLine);
        psu_ssw_labelLine = (LinearLayout) findViewById(R.id.psu_ssw_labelLine);
        psu_ssw_valueLine = (LinearLayout) findViewById(R.id.psu_ssw_valueLine);
        psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(this, psurttimer_on_value);
        psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        role_feat_psu_view = (LinearLayout) findViewById(R.id.role_feat_psu_view);

        dummyText = (EditText) findViewById(R.id.dummytext);

        //Data received
        IntentFilter actualDataFilter = new IntentFilter();
        // Live data broadcasts carry the current irradiation, which actualDataReceiver shows in
        // the sunswitch section.
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actualDataFilter);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Bundle.getBoolean returns false for a missing key, so without ONLINE_STATUS in the
        // intent the screen starts offline with Save disabled. The status written into extras here
        // is what the time-set listeners later check.
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // loadLists must run before loadControls, because loadPressure calls setSelection with
        // positions 1 and 2, which refer to entries of the adapter set here.
        loadLists();
        loadControls();
        // Runs after loading. It enables the pressure inputs when a pressure sensor is present and
        // the PSU inputs in every case.
        checkFeatureList();

        // The PSU section is hidden for the appended pump types OLD_PS and PS2, compared by enum
        // ordinal, and whenever no pump profile was found; otherwise it keeps its layout
        // visibility.
        if (pumpDatabase != null) {
            if (pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal())
                role_feat_psu_view.setVisibility(View.GONE);
            else if (pumpDatabase.getAppendedPump() == Global.appendedPump.PS2.ordinal())
                role_feat_psu_view.setVisibility(View.GONE);
        } else {
            role_feat_psu_view.setVisibility(View.GONE);
        }
    }

    /**
     * The entry order fixes the spinner positions used everywhere else: 0 pressure, 1 TDH, 2 water
     * level. Reordering these strings would change which mode loadPressure selects and which
     * branch onItemSelected runs.
     */
    private void loadLists() {
        ArrayList<String> psu_spinner_list = new ArrayList<String>();
        psu_spinner_list.add(getString(R.string.features_list_pressure));
        psu_spinner_list.add(getString(R.string.features_list_tdh));
        psu_spinner_list.add(getString(R.string.features_list_waterlevel));
        ArrayAdapter<String> psu_spinner_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, psu_spinner_list);
        psu_spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pressure_spinner.setAdapter(psu_spinner_adapter);
    }

    /**
     * Fills both sections from the current deviceSettings; called from onCreate and again from
     * connectStateReceiver after the settings are rebuilt. PSU times are kept as minutes and split
     * here into hour and minute: 570 gives 570 / 60 = 9 and 570 % 60 = 30.
     */
    private void loadControls() {
        loadPressure(
                deviceSettings.isPressureSensorFlag(),
                deviceSettings.isPressureTDHOverrideFlag(),
                deviceSettings.isPressureWLMFlag(),
                deviceSettings.isPressureInputControl1Flag(),
                deviceSettings.getDMAnalogInput1Offset(),
                deviceSettings.getPressureInputControl1Value1(),
                deviceSettings.getPressureInputControl1Value2(),
                deviceSettings.isPressureSwitchControl1Flag()
        );

        loadPsu(
                deviceSettings.isSmartPSUPermanentlyOnFlag(),
                deviceSettings.isSmartPSUSunControlFlag(),
                deviceSettings.isSmartPSUAmountFlag(),
                deviceSettings.getSunswitchLimitValue1(),
                deviceSettings.getSunswitchLimitValue2(),
                deviceSettings.isSmartPSUTimerControlFlag(),
                deviceSettings.getSmartPSURunningValue() / 60,
                deviceSettings.getSmartPSURunningValue() % 60,
                deviceSettings.getSmartPSUStopValue() / 60,
                deviceSettings.getSmartPSUStopValue() % 60,
                deviceSettings.isPSUSmartStartControlFlag(),
                deviceSettings.getPSUSmartStartValue(),
                deviceSettings.isPSUSpeedControlFlag(),
                deviceSettings.getPSUSpeedControlValue()
        );
    }

    /**
     * Stores the status in extras so the result intent, onBackPressed and the time-set listeners
     * see the current value, and enables Save only while online.
     */
    private void setOnlineStatus(boolean status) {
        extras.putBoolean(Global.ONLINE_STATUS, status);

        if (status) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    private void setIrradiationValue(int irradiation) {
        // The number is shown after one leading space, so 812 appears as " 812".
        ActIrr1Text.setText(" " + String.valueOf(irradiation));
    }

    /**
     * Shows the irradiation from each live-data broadcast. The double is cast to int, which
     * truncates toward zero, so 812.7 is displayed as 812.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int actIrradiation = (int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION);
            setIrradiationValue(actIrradiation);
        }
    };

    /**
     * Sets the spinner position, row visibility, field texts and button labels from the given
     * flags and values, then attaches the pressure listeners. The mode is chosen in priority
     * order: no sensor, TDH override, water level, then plain pressure. On a reload the listeners
     * from the previous load are still attached, so setChecked and setSelection calls here can
     * trigger them when the state changes.
     */
    private void loadPressure(
            boolean pressureSensorFlag,
            boolean pressureTDHOverrideFlag,
            boolean pressureWLMFlag,
            boolean pressureInputControl1Flag,
            double DMAnalogInput1Offset,
            double pressureInputControl1Value1,
            double pressureInputControl1Value2,
            boolean pressureSwitchControl1Flag
    ) {
        // The units of the limit fields follow the water-level flag read from deviceSettings; in
        // loadControls this is the same value that is passed in as pressureWLMFlag.
        Output.ValueType valueType;
        if (deviceSettings.isPressureWLMFlag()) {
            valueType = Output.ValueType.WATER_LEVEL;
        } else {
            valueType = Output.ValueType.PRESSURE;
        }

        // Without a sensor, the spinner is forced to pressure and made unclickable, all rows are
        // hidden, and a touch on the spinner shows help instead of the list. Tracing a touch:
        // ACTION_DOWN calls showHelp(HELP_WLM_ID, R.id.pressure_spinner, HELP_AMOUNT_ID), which
        // picks help_wlm_title1 and help_wlm_msg4 from the view id alone. Returning true consumes
        // the touch, so the drop-down does not open.
        if (!pressureSensorFlag) {
            pressure_spinner.setSelection(0);
            pressure_spinner.setClickable(false);

            pressure_offset_layout.setVisibility(View.GONE);
            pressure_checkbox_layout.setVisibility(View.GONE);
            pressure_limit1_layout.setVisibility(View.GONE);
            pressure_limit2_layout.setVisibility(View.GONE);

            pressure_spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        showHelp(HELP_WLM_ID, v.getId(), HELP_AMOUNT_ID);
                        return true;
                    }
                    return false;
                }
            });
        } else if (pressureTDHOverrideFlag) {
            // The sensor branches clear the touch listener, which removes a help listener
            // installed by an earlier call of this method.
            pressure_spinner.setClickable(true);
            pressure_spinner.setSelection(1);
            pressure_spinner.setOnTouchListener(null);

            pressure_offset_layout.setVisibility(View.GONE);
            pressure_checkbox_layout.setVisibility(View.GONE);
            pressure_limit1_layout.setVisibility(View.GONE);
            pressure_limit2_layout.setVisibility(View.GONE);
        } else if (pressureWLMFlag) {
            pressure_spinner.setClickable(true);
            pressure_spinner.setSelection(2);
            pressure_spinner.setOnTouchListener(null);

            pressure_offset_layout.setVisibility(View.VISIBLE);
            pressure_checkbox_layout.setVisibility(View.VISIBLE);
        } else {
            pressure_spinner.setClickable(true);
            pressure_spinner.setSelection(0);
            pressure_spinner.setOnTouchListener(null);

            pressure_offset_layout.setVisibility(View.GONE);
            pressure_checkbox_layout.setVisibility(View.VISIBLE);
        }

        // This runs after the mode branches, so a set input-control flag shows both limit rows
        // even in the no-sensor and TDH cases, where they were hidden just above.
        if (pressureInputControl1Flag) {
            pressure_checkbox.setChecked(true);
            pressure_limit1_layout.setVisibility(View.VISIBLE);
            pressure_limit2_layout.setVisibility(View.VISIBLE);
        } else {
            pressure_checkbox.setChecked(false);
            pressure_limit1_layout.setVisibility(View.GONE);
            pressure_limit2_layout.setVisibility(View.GONE);
        }

        // Attached after setChecked, so the first load does not run the listener; see the method
        // comment for later loads.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);

        // The offset is always shown and parsed in water-level units, whatever the spinner mode.
        pressure_offset_value.setText(output.outputString(DMAnalogInput1Offset, Output.ValueType.WATER_LEVEL, true, false));
        pressure_offset_value.invalidate();
        pressure_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener);
        pressure_offset_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        // Display of limit 1. A negative stored value is shown as minWaterLevelInput (0.5) without
        // changing deviceSettings. PSK2A and PS2 show the stored value as it is. Other classes
        // show water levels as stored but pressures divided by ten, so a stored 35 is shown as 3.5
        // before formatting.
        if (pressureInputControl1Value1 < 0) {
            pressure_limit1_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
        } else if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
            pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1, valueType, true, false));
        } else {
            if (deviceSettings.isPressureWLMFlag()) {
                pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1, valueType, true, false));
            } else {
                pressure_limit1_value.setText(output.outputString(pressureInputControl1Value1 / 10.0, valueType, true, false));
            }
        }
        pressure_limit1_value.invalidate();
        pressure_limit1_value.setOnFocusChangeListener(wlmLimit1OnFocusChangeListener);
        pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));

        // Same rule for limit 2, with 1.5 shown in place of a negative stored value.
        if (pressureInputControl1Value2 < 0) {
            pressure_limit2_value.setText(output.outputString(1.5, valueType, true, false));
        } else if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
            pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2, valueType, true, false));
        } else {
            if (deviceSettings.isPressureWLMFlag()) {
                pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2, valueType, true, false));
            } else {
                pressure_limit2_value.setText(output.outputString(pressureInputControl1Value2 / 10.0, valueType, true, false));
            }
        }
        pressure_limit2_value.invalidate();
        pressure_limit2_value.setOnFocusChangeListener(wlmLimit2OnFocusChangeListener);
        pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

        // The button labels follow the switch flag: when it is set, limit 1 reads "above" and
        // limit 2 "below"; when unset, the reverse. The focus and click listeners keep limit 2 at
        // or below limit 1 while the flag is set, and at or above it while unset.
        if (pressureSwitchControl1Flag) {
            pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit2_button.setText(getString(R.string.feature_pressure_below));
        } else {
            pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit2_button.setText(getString(R.string.feature_pressure_above));
        }

        // Both buttons share one listener, so clicking either one flips the direction of the pair.
        pressure_limit1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit2_button.setOnClickListener(pressureLimitClickListener);

        // Attached after setSelection. A Spinner reports its selection to the listener
        // asynchronously after layout, so onItemSelected still runs for the loaded position and
        // sets the maxima and wlmMsg for it.
        pressure_spinner.setOnItemSelectedListener(new pressureOnItemSelectedListener());
    }

    /**
     * Sets the PSU checkboxes, line visibility, sunswitch limit texts and time buttons, then
     * attaches the PSU listeners. Called from loadControls and, when offline, from both time-set
     * listeners.
     */
    private void loadPsu(
            Boolean isSmartPSUPermanentlyOnFlag,
            Boolean isSmartPSUSunControlFlag,
            Boolean isSmartPSUAmountFlag,
            Integer sunswitchLimitValue1,
            Integer sunswitchLimitValue2,
            Boolean isSmartPSUTimerControlFlag,
            Integer smartPSURunningValueHour,
            Integer smartPSURunningValueMinute,
            Integer smartPSUStopValueHour,
            Integer smartPSUStopValueMinute,
            Boolean isPSUSmartStartControlFlag,
            Integer psuSmartStartValue,
            Boolean isSmartPSUSpeedControlFlag,
            Double smartPSUSpeedControlValue
    ) {

        // Every line starts hidden so each flag only has to reveal its own lines; the
        // permanently-on branch below repeats the hiding.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);
        ActIrrLine.setVisibility(View.GONE);

        psu_ssw_labelLine.setVisibility(View.GONE);
        psu_ssw_valueLine.setVisibility(View.GONE);

        // When none of the three flags is set, no box is touched here, so each keeps its previous
        // checked state.
        if (isSmartPSUPermanentlyOnFlag) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);

            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);
            ActIrrLine.setVisibility(View.GONE);

            psu_ssw_labelLine.setVisibility(View.GONE);
            psu_ssw_valueLine.setVisibility(View.GONE);
        }

        // The timer and sunswitch branches run after the permanently-on one. If either of those
        // flags is set, the always box ends unticked even when the permanently-on flag is set too.
        // Timer and sunswitch can both be shown at once.
        if (isSmartPSUTimerControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);
            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }

        if (isSmartPSUSunControlFlag) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);
            ActIrrLine.setVisibility(View.VISIBLE);
            psu_ssw_labelLine.setVisibility(View.VISIBLE);
            psu_ssw_valueLine.setVisibility(View.VISIBLE);
        }

        // The sunswitch limits are shown here with ValueType.NONE, while the focus listeners for
        // these fields format and parse them as WATTPERSQM.
        psu_ssw_limit1_value.setText(output.outputString(sunswitchLimitValue1.intValue(), Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(sunswitchLimitValue2.intValue(), Output.ValueType.NONE, true, false));

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        // A stored time of exactly zero hours and zero minutes is replaced in deviceSettings: 570
        // minutes for running and 990 for stopping, which the split below shows as hour 9 minute
        // 30 and hour 16 minute 30. Because the default is written into the settings, it stays in
        // the settings being edited.
        if ((smartPSURunningValueHour == 0 && smartPSURunningValueMinute == 0))
            deviceSettings.setSmartPSURunningValue(570);
        if ((smartPSUStopValueHour == 0 && smartPSUStopValueMinute == 0))
            deviceSettings.setSmartPSUStopValue(990);

        // The texts read the settings again rather than the parameters, so the defaults set just
        // above are what appears.
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60) +
                ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60) +
                ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));

        // Attached after the initial states. On reloads, the previous listeners fire for any box
        // whose checked state changes here, writing its flag back and adjusting visibility.
        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);

        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
    }

    /**
     * Shows or hides the two limit rows and stores the input-control flag. When ticked, it refills
     * both fields from the stored limits with the same scaling as loadPressure, except that a
     * negative value is shown as it is. For example, in a pressure setup on a class other than
     * PSK2A or PS2, a stored 42 is shown as 4.2.
     */
    CompoundButton.OnCheckedChangeListener pressureCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                        || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                    if (deviceSettings.isPressureWLMFlag()) {
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else {
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE, true, false));
                    }
                } else {
                    if (deviceSettings.isPressureWLMFlag()) {
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else {
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10, Output.ValueType.PRESSURE, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10, Output.ValueType.PRESSURE, true, false));
                    }
                }
                pressure_limit1_layout.setVisibility(View.VISIBLE);
                pressure_limit2_layout.setVisibility(View.VISIBLE);
            } else {
                pressure_limit1_layout.setVisibility(View.GONE);
                pressure_limit2_layout.setVisibility(View.GONE);
            }
            // Stored after the texts are refreshed, both on ticking and on unticking.
            deviceSettings.setPressureInputControl1Flag(isChecked);
        }
    };

    /**
     * On focus loss, parses the offset, clamps it and stores it. Each step re-reads the field, so
     * a value written by one step is what the next step sees: empty text becomes 0, a converted
     * value above 1000 becomes 1000, and one below -1000 becomes -1000. For example, a number
     * whose converted value is 1500 ends as 1000 both on screen and in the settings. Text that
     * does not parse lands in the catch, which puts back the stored offset.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (pressure_offset_value.getText().length() <= 0) {
                        pressure_offset_value.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        pressure_offset_value.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        pressure_offset_value.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    // The converted value is formatted back into the field before it is written to
                    // deviceSettings, so the field shows the value in the same form as a freshly
                    // loaded one.
                    pressure_offset_value.setText(output.outputString(
                            output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()),
                                    Output.ValueType.WATER_LEVEL, true),
                            Output.ValueType.WATER_LEVEL,
                            true,
                            false
                    ));
                    deviceSettings.setDMAnalogInput1Offset(
                            output.convertValue(Double.parseDouble(pressure_offset_value.getText().toString()),
                                    Output.ValueType.WATER_LEVEL, true)
                    );
                } catch (Exception e) {
                    pressure_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * On focus loss, validates and stores limit 1, then re-derives limit 2 if the pair is out of
     * order for the current direction. There are three branches: water level; pressure on PSK2A or
     * PS2, stored as shown; and pressure on other classes, stored at ten times the shown value. An
     * empty field first gets the stored value back, then the converted number is clamped to the
     * mode's minimum and maximum.
     */
    View.OnFocusChangeListener wlmLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                // Starting value for the catch block, which formats the restored value with
                // whatever type had been set when the exception was thrown.
                Output.ValueType valueType = Output.ValueType.WATER_LEVEL;
                try {
                    if (deviceSettings.isPressureWLMFlag()) {
                        valueType = Output.ValueType.WATER_LEVEL;
                        if (pressure_limit1_value.getText().length() <= 0) {
                            pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), valueType, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minWaterLevelInput) {
                            pressure_limit1_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxWaterLevelInput) {
                            pressure_limit1_value.setText(output.outputString(maxWaterLevelInput, valueType, true, false));
                        }

                        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true));
                        pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                        pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                        // The "above" direction (flag set) needs limit 1 at or above limit 2. If
                        // limit 1 is now lower, limit 2 becomes limit 1 minus max(0.5, 20% of
                        // limit 1), floored at 0 and capped at maxWaterLevelInput. This is
                        // computed on the shown number and then converted. Example: a limit 1 of 5
                        // gives 5 - 1 = 4, and a limit 1 of 2 gives 2 - 0.5 = 1.5.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString()) * 0.2), 0), maxWaterLevelInput), valueType, true), valueType, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                            }
                        } else {
                            // The "below" direction needs limit 1 at or below limit 2. Otherwise
                            // limit 2 becomes limit 1 plus the same margin, capped at the maximum:
                            // a limit 1 of 2 gives 2.5, and a limit 1 of 10 gives 12.
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString()) * 0.2), 0), maxWaterLevelInput), valueType, true), valueType, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                            }
                        }
                    } else {
                        // PSK2A and PS2 pressures are stored as shown and clamped to
                        // minPressureInput and maxPressureInput. The derived limit 2 is computed
                        // from the stored limit 1 rather than from the field text, with the same
                        // margin rule, and capped at maxPressureInput.
                        valueType = Output.ValueType.PRESSURE;
                        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                                || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                            if (pressure_limit1_value.getText().length() <= 0) {
                                pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minPressureInput) {
                                pressure_limit1_value.setText(output.outputString(minPressureInput, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxPressureInput) {
                                pressure_limit1_value.setText(output.outputString(maxPressureInput, valueType, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true));
                            pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                            pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                                }
                            }
                        } else {
                            // For other classes the field shows pressure and the settings store
                            // ten times it, so a converted entry of 4.2 is stored as 42. The
                            // derived limit 2 works on that stored scale and is shown divided by
                            // ten: for a limit 1 of 42 in the "above" direction it is 42 -
                            // max(0.5, 8.4) = 33.6, shown as 3.36. The cap here is
                            // maxWaterLevelInput, 126 by default, which equals the 12.6 pressure
                            // maximum times ten.
                            if (pressure_limit1_value.getText().length() <= 0) {
                                pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10.0, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) < minPressureInput) {
                                pressure_limit1_value.setText(output.outputString(minPressureInput, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) > maxPressureInput) {
                                pressure_limit1_value.setText(output.outputString(maxPressureInput, valueType, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), valueType, true) * 10);
                            pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                            pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, valueType, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, valueType, true, false));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), valueType, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Applies the same validation to limit 2, with the class test written the other way round.
     * After limit 2 is stored, the ordering check runs against limit 1, so a typed limit 2 on the
     * wrong side is replaced by the value derived from limit 1. Example: in the "below" direction,
     * with a limit 1 of 3 and a typed limit 2 of 2, 3 > 2, so limit 2 becomes 3 + 0.5 = 3.5.
     */
    View.OnFocusChangeListener wlmLimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                Output.ValueType valueType = Output.ValueType.WATER_LEVEL;
                try {
                    if (deviceSettings.isPressureWLMFlag()) {
                        valueType = Output.ValueType.WATER_LEVEL;
                        if (pressure_limit2_value.getText().length() <= 0) {
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minWaterLevelInput) {
                            pressure_limit2_value.setText(output.outputString(minWaterLevelInput, valueType, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxWaterLevelInput) {
                            pressure_limit2_value.setText(output.outputString(maxWaterLevelInput, valueType, true, false));
                        }

                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                        pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                        pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                        // The replacement value is computed from the limit 1 field text with the
                        // same formula as in the limit 1 listener.
                        if (deviceSettings.isPressureSwitchControl1Flag()) {
                            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString()) * 0.2), 0), maxWaterLevelInput), valueType, true), valueType, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                            }
                        } else {
                            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) + Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString()) * 0.2), 0), maxWaterLevelInput), valueType, true), valueType, true, false));
                                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                            }
                        }
                    } else {
                        valueType = Output.ValueType.PRESSURE;
                        // Other classes store ten times the shown pressure, so a converted 1.5 is
                        // stored as 15. Any derived limit 2 is computed on that scale and shown
                        // divided by ten.
                        if (deviceSettings.getDeviceClass() != Global.PSK2A_CLASS
                                && deviceSettings.getDeviceClass() != Global.PS2_CLASS) {
                            if (pressure_limit2_value.getText().length() <= 0) {
                                pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minPressureInput) {
                                pressure_limit2_value.setText(output.outputString(minPressureInput, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxPressureInput) {
                                pressure_limit2_value.setText(output.outputString(maxPressureInput, valueType, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) * 10);
                            pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                            pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, valueType, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, valueType, true, false));
                                }
                            }
                        } else {
                            // PSK2A and PS2 store the value as shown, clamped and capped with the
                            // pressure bounds.
                            if (pressure_limit2_value.getText().length() <= 0) {
                                pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) < minPressureInput) {
                                pressure_limit2_value.setText(output.outputString(minPressureInput, valueType, true, false));
                            }
                            if (output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true) > maxPressureInput) {
                                pressure_limit2_value.setText(output.outputString(maxPressureInput, valueType, true, false));
                            }

                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), valueType, true));
                            pressure_limit1_unit.setText(output.outputString(0.0, valueType, false, true));
                            pressure_limit2_unit.setText(output.outputString(0.0, valueType, false, true));

                            if (deviceSettings.isPressureSwitchControl1Flag()) {
                                if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                                }
                            } else {
                                if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                                    deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), valueType, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Shared by both direction buttons: each click flips the switch flag and swaps the labels. If
     * the existing limits are in the wrong order for the new direction, limit 2 is re-derived from
     * limit 1 with the margin max(0.5, 20% of limit 1). Example: in the "above" direction with a
     * limit 1 of 5 and a limit 2 of 4, a click switches to "below" and, since 5 > 4, sets limit 2
     * to 5 + 1 = 6.
     */
    private View.OnClickListener pressureLimitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceSettings.isPressureWLMFlag()) {
                if (deviceSettings.isPressureSwitchControl1Flag()) {
                    pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit2_button.setText(getString(R.string.feature_pressure_above));

                    // The water-level path reads limit 1 from the field. An empty field is first
                    // set to "0.0" so it parses, which gives limit 2 = 0 + max(0.5, 0) = 0.5 for
                    // "below".
                    if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                        if (pressure_limit1_value.getText().length() <= 0) {
                            pressure_limit1_value.setText("0.0");
                        }
                        pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(pressure_limit1_value.getText().toString())), 0), maxWaterLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    }
                    deviceSettings.setPressureSwitchControl1Flag(false);
                } else {
                    pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit2_button.setText(getString(R.string.feature_pressure_below));

                    // Switching to "above" sets limit 2 to limit 1 minus the margin, floored at 0,
                    // so a limit 1 of 0.0 gives max(-0.5, 0) = 0.
                    if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                        if (pressure_limit1_value.getText().length() <= 0) {
                            pressure_limit1_value.setText("0.0");
                        }
                        pressure_limit2_value.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(pressure_limit1_value.getText().toString()) - Math.max(0.5, Double.parseDouble(pressure_limit1_value.getText().toString()) * 0.2), 0), maxWaterLevelInput), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    }
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            } else {
                // The pressure path reads the stored limit 1. PSK2A and PS2 cap at
                // maxPressureInput and show the value as stored. Other classes work on the tenfold
                // stored scale, cap at maxWaterLevelInput and show the result divided by ten.
                if (deviceSettings.isPressureSwitchControl1Flag()) {
                    pressure_limit1_button.setText(getString(R.string.feature_pressure_below));
                    pressure_limit2_button.setText(getString(R.string.feature_pressure_above));

                    if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                                || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                            deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE, true, false));
                        } else {
                            deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, Output.ValueType.PRESSURE, true, false));
                        }
                    }
                    deviceSettings.setPressureSwitchControl1Flag(false);
                } else {
                    pressure_limit1_button.setText(getString(R.string.feature_pressure_above));
                    pressure_limit2_button.setText(getString(R.string.feature_pressure_below));

                    if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                        if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                                || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                            deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE, true, false));
                        } else {
                            deviceSettings.setPressureInputControl1Value2(Math.min(Math.max((deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxWaterLevelInput));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, Output.ValueType.PRESSURE, true, false));
                        }
                    }
                    deviceSettings.setPressureSwitchControl1Flag(true);
                }
            }
        }
    };

    /**
     * On focus loss, validates sunswitch limit 1. Empty text gets the stored value back, and the
     * converted number is clamped to 0..2500 and stored as an int, which truncates, so 299.9
     * becomes 299. If limit 1 is now below limit 2, limit 2 is lowered to max(limit 1 - max(0.5,
     * 20% of limit 1), 0): 400 gives 320, and 1 gives 0.5, which is stored as 0.
     */
    View.OnFocusChangeListener psusswlimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (psu_ssw_limit1_value.getText().length() <= 0) {
                        psu_ssw_limit1_value.setText(output.outputString(
                                deviceSettings.getSunswitchLimitValue1(),
                                Output.ValueType.WATTPERSQM,
                                true,
                                false

                        ));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500) {
                        psu_ssw_limit1_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0) {
                        psu_ssw_limit1_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // Stored before the comparison below, which reads both limits back from
                    // deviceSettings.
                    deviceSettings.setSunswitchLimitValue1(
                            (int) output.convertValue(Double.parseDouble(psu_ssw_limit1_value.getText().toString()), Output.ValueType.WATTPERSQM, true)
                    );

                    if (deviceSettings.getSunswitchLimitValue1() < deviceSettings.getSunswitchLimitValue2()) {
                        psu_ssw_limit2_value.setText(output.outputString(
                                output.convertValue(Math.max((
                                                        Double.parseDouble(psu_ssw_limit1_value.getText().toString())
                                                                - Math.max(0.5, Double.parseDouble(psu_ssw_limit1_value.getText().toString()) * 0.2)
                                                ), 0.0),
                                        Output.ValueType.WATTPERSQM,
                                        true),
                                Output.ValueType.WATTPERSQM,
                                true,
                                false
                        ));

                        deviceSettings.setSunswitchLimitValue2(
                                (int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)
                        );
                    }
                } catch (Exception e) {
                    psu_ssw_limit1_value.setText(output.outputString(
                            deviceSettings.getSunswitchLimitValue1(),
                            Output.ValueType.WATTPERSQM,
                            true,
                            false
                    ));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * On focus loss, validates sunswitch limit 2 with the same empty-field and 0..2500 rules, then
     * keeps it at or below limit 1. A stored limit 2 above limit 1 is replaced by limit 1's field
     * text, so with a limit 1 of 300, a typed 450 ends as 300.
     */
    View.OnFocusChangeListener psusswlimit2OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    if (psu_ssw_limit2_value.getText().length() <= 0) {
                        psu_ssw_limit2_value.setText(output.outputString(
                                deviceSettings.getSunswitchLimitValue2(),
                                Output.ValueType.WATTPERSQM,
                                true,
                                false
                        ));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) > 2500) {
                        psu_ssw_limit2_value.setText(output.outputString(2500.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true) < 0) {
                        psu_ssw_limit2_value.setText(output.outputString(0.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    deviceSettings.setSunswitchLimitValue2(
                            (int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)
                    );

                    if (deviceSettings.getSunswitchLimitValue2() > deviceSettings.getSunswitchLimitValue1()) {
                        psu_ssw_limit2_value.setText(output.outputString(
                                Double.valueOf(psu_ssw_limit1_value.getText().toString()).doubleValue(),
                                Output.ValueType.WATTPERSQM,
                                true,
                                false

                        ));
                        deviceSettings.setSunswitchLimitValue2(
                                (int) output.convertValue(Double.parseDouble(psu_ssw_limit2_value.getText().toString()), Output.ValueType.WATTPERSQM, true)
                        );
                    }
                } catch (Exception e) {
                    psu_ssw_limit2_value.setText(output.outputString(
                            deviceSettings.getSunswitchLimitValue2(),
                            Output.ValueType.WATTPERSQM,
                            true,
                            false
                    ));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Stores the permanently-on flag. Ticking it unticks timer and sunswitch, whose listeners then
     * clear their own flags and hide their lines. Unticking leaves the other two as they are, so
     * all three can end unticked.
     */
    CompoundButton.OnCheckedChangeListener psualwaysOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUPermanentlyOnFlag(isChecked);

            if (isChecked) {
                psu_timer_checkbox.setChecked(false);
                psu_sunswitch_checkbox.setChecked(false);
            }
        }
    };

    /**
     * Stores the sunswitch flag and shows or hides the irradiation and limit lines. On ticking, a
     * toast is shown when the sunswitch setting is 1 or 2, and the setting is then set to 0 in
     * every case. Ticking also unticks the always box, which runs its listener and clears the
     * permanently-on flag. Unticking leaves the setting at whatever value it has.
     */
    CompoundButton.OnCheckedChangeListener psusunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUSunControlFlag(isChecked);

            if (isChecked) {
                if (deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) {
                    BaseUtils.showToast(PumpFeatures.this, getString(R.string.features_psu_sunswitch_hint1), Toast.LENGTH_LONG);
                }

                deviceSettings.setSunswitchSettings(0);

                ActIrrLine.setVisibility(View.VISIBLE);
                psu_ssw_labelLine.setVisibility(View.VISIBLE);
                psu_ssw_valueLine.setVisibility(View.VISIBLE);

                psu_always_checkbox.setChecked(false);
            } else {
                ActIrrLine.setVisibility(View.GONE);
                psu_ssw_labelLine.setVisibility(View.GONE);
                psu_ssw_valueLine.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Stores the timer flag and shows or hides the timer lines; ticking also unticks the always
     * box. Timer and sunswitch do not exclude each other.
     */
    CompoundButton.OnCheckedChangeListener psutimerOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSmartPSUTimerControlFlag(isChecked);

            if (isChecked) {
                psu_timer_labelline.setVisibility(View.VISIBLE);
                psu_timer_valueline.setVisibility(View.VISIBLE);

                psu_always_checkbox.setChecked(false);
            } else {
                psu_timer_labelline.setVisibility(View.GONE);
                psu_timer_valueline.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the pressure help for the clicked view, with wlmMsg choosing the text for
     * help_pressure_choice.
     */
    private View.OnClickListener OnPressureHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showHelp(HELP_WLM_ID, v.getId(), wlmMsg);
        }
    };

    /**
     * Before saving, a pump number of 0 is replaced by a class default: 1 for DM_CLASS, 500 for
     * PSK2A_CLASS, and 5000 for PS2_CLASS together with controller type 0. Other classes keep 0,
     * and a non-zero number is left untouched.
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceSettings.getPumpNo() == 0) {
                switch (deviceSettings.getDeviceClass()) {
                    case Global.DM_CLASS:
                        deviceSettings.setPumpNo(1);
                        break;
                    case Global.PSK2A_CLASS:
                        deviceSettings.setPumpNo(500);
                        break;
                    case Global.PS2_CLASS:
                        deviceSettings.setPumpNo(5000);
                        deviceSettings.setControllerType(0);
                        break;
                    default:
                        break;
                }
            }
            saveSystem();
        }
    };
    /**
     * Discards the edits through cancelSystem.
     */
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancelSystem();
        }
    };

    /** PSU runtime timer dialog */
    private static final int PSU_RUN_TIME_DIALOG = 1;

    /**
     * showDialog uses Activity-managed dialogs: onCreateDialog runs the first time each id is
     * shown, and the same dialog is reused afterwards.
     */
    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(PSU_RUN_TIME_DIALOG);
        }
    };

    /**
     * Online, the picked time is stored as minutes since midnight and the button shows it: 14:05
     * gives 14 * 60 + 5 = 845. Offline, the pick is dropped and loadPsu redraws the section from
     * deviceSettings, which also fires the listener of any checkbox whose state differs.
     */
    private TimePickerDialog.OnTimeSetListener psuRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setSmartPSURunningValue((hourOfDay * 60) + minute);
                psurttimer_on_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(
                        deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(),
                        deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(),
                        deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60,
                        deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60,
                        deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(),
                        deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue()
                );
            }
        }
    };

    /** PSU pause timer dialog */
    private static final int PSU_PAUSE_TIME_DIALOG = 2;

    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(PSU_PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Same handling as the run-time listener, for the stop time: online stores hour * 60 + minute,
     * so 16:30 gives 990; offline redraws from the stored settings.
     */
    private TimePickerDialog.OnTimeSetListener psuPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setSmartPSUStopValue((hourOfDay * 60) + minute);
                psurttimer_off_value.setText(Output.timeFormat.format(hourOfDay) + ":" + Output.timeFormat.format(minute));
            } else {
                loadPsu(
                        deviceSettings.isSmartPSUPermanentlyOnFlag(),
                        deviceSettings.isSmartPSUSunControlFlag(),
                        deviceSettings.isSmartPSUAmountFlag(),
                        deviceSettings.getSunswitchLimitValue1(),
                        deviceSettings.getSunswitchLimitValue2(),
                        deviceSettings.isSmartPSUTimerControlFlag(),
                        deviceSettings.getSmartPSURunningValue() / 60,
                        deviceSettings.getSmartPSURunningValue() % 60,
                        deviceSettings.getSmartPSUStopValue() / 60,
                        deviceSettings.getSmartPSUStopValue() % 60,
                        deviceSettings.isPSUSmartStartControlFlag(),
                        deviceSettings.getPSUSmartStartValue(),
                        deviceSettings.isPSUSpeedControlFlag(),
                        deviceSettings.getPSUSpeedControlValue()
                );
            }
        }
    };

    /**
     * Builds the two time pickers. Each starts at the stored time split into hour and minute,
     * clamped to 0..23 and 0..59: a stored 1500 minutes gives hour 25, shown as 23, and minute 0.
     * Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        TimerTimePicker tpd;
        switch (id) {
            case PSU_RUN_TIME_DIALOG:
                tpd = new TimerTimePicker(
                        this,
                        psuRunTimeSetListener,
                        Math.max(Math.min((deviceSettings.getSmartPSURunningValue() / 60), 23), 0),
                        Math.max(Math.min((deviceSettings.getSmartPSURunningValue() % 60), 59), 0),
                        true
                ) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Focus is cleared from the dialog's views before the base class handles
                        // the button, so a field still being edited gives up focus before the time
                        // is read and passed to the listener.
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                tpd.setTitle(R.string.operation_rttimer_start);
                return tpd;
            case PSU_PAUSE_TIME_DIALOG:
                tpd = new TimerTimePicker(
                        this,
                        psuPauseTimeSetListener,
                        Math.max(Math.min((deviceSettings.getSmartPSUStopValue() / 60), 23), 0),
                        Math.max(Math.min((deviceSettings.getSmartPSUStopValue() % 60), 59), 0),
                        true
                ) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                tpd.setTitle(R.string.operation_rttimer_stop);
                return tpd;
        }
        return null;
    }

    /**
     * TimePickerDialog whose onTimeChanged does nothing, so turning the picker has no effect here;
     * the time reaches the activity only through the OnTimeSetListener when the dialog is
     * confirmed.
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        }
    }

    /**
     * Ends the screen keeping the edits: it commits the field in focus, unregisters both receivers
     * and returns the extras, including the online flag, with the CHANGE_SETTINGS result code. The
     * edited settings are not put into the intent; only the extras are.
     */
    private void saveSystem() {
        // Moving focus to the dummy field makes the field being edited lose focus, so its
        // focus-loss listener validates and stores the typed value before the result is set.
        dummyText.requestFocus();

        try {
            // After this, broadcasts no longer reach the screen. onDestroy unregisters again and
            // logs the IllegalArgumentException that Android throws for a receiver that is no
            // longer registered.
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        Intent in = new Intent();
        in.putExtras(extras);

        // The result code is the enum ordinal, which is never negative, so a caller reading it
        // sees that ordinal rather than RESULT_OK.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), in);
        finish();
    }

    /**
     * Ends the screen without keeping the edits: it builds a DeviceSettings from the start
     * snapshot, unregisters both receivers and finishes without calling setResult, so the caller
     * receives RESULT_CANCELED.
     */
    private void cancelSystem() {
        // Rebuild the device settings from the bundle saved on start
        new DeviceSettings(originalDeviceSettings);

        try {
            if (connectStateReceiver != null) {
                unregisterReceiver(connectStateReceiver);
            }
            if (actualDataReceiver != null) {
                unregisterReceiver(actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        finish();
    }

    /**
     * Help entry points taking the clicked view. Each passes the view's id and its own context to
     * showHelp; only the pressure one passes wlmMsg.
     */
    public void OnPressureHelpClick(View v) {
        showHelp(HELP_WLM_ID, v.getId(), wlmMsg);
    }

    public void OnPsuHelpClick(View v) {
        showHelp(HELP_PSU_ID, v.getId(), 0);
    }

    public void OnPumpControlHelpClick(View v) {
        showHelp(HELP_PUMP_CONTROL_ID, v.getId(), 0);
    }

    public void OnAmountControlHelpClick(View v) {
        showHelp(HELP_AMOUNT_ID, v.getId(), 0);
    }

    /**
     * Builds and shows a help dialog: contextID picks the group, the view id picks the text, and
     * msg is consulted only for help_pressure_choice. There, 1 and 2 choose the second and third
     * texts, HELP_AMOUNT_ID (3) the fourth, and 0 or any other value the first. An id that matches
     * no case in the HELP_WLM_ID group sets no title or message, while unknown PSU ids fall back
     * to the first PSU text.
     */
    private void showHelp(int contextID, int id, int msg) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        switch (contextID) {
            case HELP_WLM_ID:
                switch (id) {
                    case R.id.pressure_spinner:
                        dialog_builder.setTitle(R.string.help_wlm_title1);
                        dialog_builder.setMessage(R.string.help_wlm_msg4);
                        break;
                    case R.id.help_pressure_choice:
                        switch (msg) {
                            default:
                            case HELP_WLM_ID:
                                dialog_builder.setTitle(R.string.help_wlm_title1);
                                dialog_builder.setMessage(R.string.help_wlm_msg1);
                                break;
                            case 1:
                                dialog_builder.setTitle(R.string.help_wlm_title2);
                                dialog_builder.setMessage(R.string.help_wlm_msg2);
                                break;
                            case 2:
                                dialog_builder.setTitle(R.string.help_wlm_title3);
                                dialog_builder.setMessage(R.string.help_wlm_msg3);
                                break;
                            case HELP_AMOUNT_ID:
                                dialog_builder.setTitle(R.string.help_wlm_title1);
                                dialog_builder.setMessage(R.string.help_wlm_msg4);
                                break;
                        }
                        break;
                    case R.id.help_pressure_control:
                        dialog_builder.setTitle(R.string.help_wlm_title4);
                        dialog_builder.setMessage(getString(R.string.help_wlm_msg5));
                        break;
                }
                break;
            case HELP_PSU_ID:
                switch (id) {
                    case R.id.help_psu_always:
                        dialog_builder.setTitle(R.string.help_psu_title1);
                        dialog_builder.setMessage(R.string.help_psu_msg1);
                        break;
                    case R.id.help_psu_timer:
                        dialog_builder.setTitle(R.string.help_psu_title2);
                        dialog_builder.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        dialog_builder.setTitle(R.string.help_psu_title3);
                        dialog_builder.setMessage(R.string.help_psu_msg3);
                        break;
                    default:
                        dialog_builder.setTitle(R.string.help_psu_title1);
                        dialog_builder.setMessage(R.string.help_psu_msg1);
                        break;
                }
                break;
            // An unknown context uses settings_hint18 as both title and message.
            default:
                dialog_builder.setTitle(R.string.settings_hint18);
                dialog_builder.setMessage(R.string.settings_hint18);
                break;
        }
        dialog_builder.setCancelable(true);
        // The OK listener is empty; pressing the button only dismisses the dialog.
        dialog_builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        DialogHelper.showDialogWithCheck(this, dialog_builder.create());
    }

    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Going offline restores copies of the extras and settings saved at start and
                // reloads every control from deviceSettings. A broadcast without extras throws NullPointerException, which is
                // logged and ignored.
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    // The Bundle copy constructor gives extras and the new settings their own
                    // bundles, so later edits leave the snapshots intact for another offline event
                    // or a cancel.
                    extras = new Bundle(originalExtras);
                    deviceSettings = new DeviceSettings(new Bundle(originalDeviceSettings));
                    loadControls();
                }

                // Runs for both states; when online it only re-enables Save and keeps the edits
                // made so far.
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Back saves only when mustSave is set and the pump is online; in every other case it behaves
     * like Cancel and drops the edits.
     */
    @Override
    public void onBackPressed() {
        if (mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
            saveSystem();
        } else {
            cancelSystem();
        }
    }

    /**
     * Each unregister has its own try, so a failure on the first still lets the second run. After
     * saveSystem or cancelSystem, both calls throw IllegalArgumentException, which is logged.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        try {
            unregisterReceiver(actualDataReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Enables the pressure inputs and limit buttons only when a pressure sensor is present. The
     * PSU boxes, time buttons and sunswitch fields are enabled in every case.
     */
    private void checkFeatureList() {
        if (deviceSettings.isPressureSensorFlag()) {
            pressure_offset_value.setEnabled(true);
            pressure_checkbox.setClickable(true);
            BaseUtils.enableButton(this, pressure_limit1_button);
            BaseUtils.enableButton(this, pressure_limit2_button);
            pressure_limit1_value.setEnabled(true);
            pressure_limit2_value.setEnabled(true);
        }

        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        BaseUtils.enableButton(this, psurttimer_on_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
    }

    /**
     * Reacts to the mode chosen in the spinner. It sets row visibility, converts stored limits
     * between water-level and pressure scales for PSK2A and PS2 devices, and updates the TDH and
     * water-level flags and wlmMsg. It then sets the input maxima for the device class and enables
     * inputs where allowed. Each case checks the water-level flag before changing it, so the
     * tenfold conversion runs only when actually leaving or entering water-level mode; reselecting
     * the same mode does not rescale twice.
     */
    public class pressureOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (pos) {
                // Pressure mode shows the checkbox row only with a sensor; the limit rows follow
                // the input-control flag.
                case 0:
                    pressure_offset_layout.setVisibility(View.GONE);
                    if (deviceSettings.isPressureSensorFlag()) {
                        pressure_checkbox_layout.setVisibility(View.VISIBLE);
                    }

                    if (deviceSettings.isPressureInputControl1Flag()) {
                        pressure_checkbox.setChecked(true);
                        pressure_limit1_layout.setVisibility(View.VISIBLE);
                        pressure_limit2_layout.setVisibility(View.VISIBLE);
                    } else {
                        pressure_checkbox.setChecked(false);
                        pressure_limit1_layout.setVisibility(View.GONE);
                        pressure_limit2_layout.setVisibility(View.GONE);
                    }

                    // Leaving water level on PSK2A or PS2 divides the limits by ten through the
                    // field text, converts and stores them, and divides the analog input range by
                    // ten. Example: limits 25 and 40 with range 100 become 2.5 and 4.0 with range
                    // 10. When the flag is not set, the fields are left as they were.
                    if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                            || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                        if (deviceSettings.isPressureWLMFlag()) {
                            pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10.0, Output.ValueType.PRESSURE, true, false));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, Output.ValueType.PRESSURE, true, false));
                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), Output.ValueType.PRESSURE, true));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.PRESSURE, true));
                            deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() / 10);
                        }
                    } else {
                        // Other classes keep pressure at ten times the shown value, so only the
                        // display changes: a stored 42 shows as 4.2.
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() / 10.0, Output.ValueType.PRESSURE, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() / 10.0, Output.ValueType.PRESSURE, true, false));
                    }
                    pressure_limit1_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE, false, true));
                    pressure_limit2_unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE, false, true));

                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    // Sets wlmMsg to 0 with a sensor, otherwise to HELP_AMOUNT_ID (3).
                    if (deviceSettings.isPressureSensorFlag()) {
                        wlmMsg = 0;
                    } else {
                        wlmMsg = HELP_AMOUNT_ID;
                    }
                    pressure_checkbox.setEnabled(true);
                    pressure_offset_value.setEnabled(true);
                    break;
                // TDH mode hides every pressure row. On PSK2A or PS2 coming from water level, the
                // limits and range are divided by ten directly, so 25 becomes 2.5. The
                // input-control flag is cleared, so switching back to pressure or water level
                // shows the checkbox unticked and the limit rows hidden.
                case 1:
                    pressure_offset_layout.setVisibility(View.GONE);
                    pressure_checkbox_layout.setVisibility(View.GONE);
                    pressure_limit1_layout.setVisibility(View.GONE);
                    pressure_limit2_layout.setVisibility(View.GONE);

                    if (deviceSettings.getDeviceClass() == Global.PSK2A_CLASS
                            || deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
                        if ((deviceSettings.isPressureWLMFlag())) {
                            deviceSettings.setPressureInputControl1Value1(deviceSettings.getPressureInputControl1Value1() / 10.0);
                            deviceSettings.setPressureInputControl1Value2(deviceSettings.getPressureInputControl1Value2() / 10.0);
                            deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() / 10);
                        }
                    }

                    deviceSettings.setPressureTDHOverrideFlag(true);
                    deviceSettings.setPressureWLMFlag(false);
                    deviceSettings.setPressureInputControl1Flag(false);
                    wlmMsg = 1;
                    pressure_checkbox.setEnabled(true);
                    pressure_offset_value.setEnabled(true);
                    break;
                // Water-level mode shows the offset and checkbox rows, with the limit rows
                // following the input-control flag.
                case 2:
                    pressure_offset_layout.setVisibility(View.VISIBLE);
                    pressure_checkbox_layout.setVisibility(View.VISIBLE);

                    if (deviceSettings.isPressureInputControl1Flag()) {
                        pressure_checkbox.setChecked(true);
                        pressure_limit1_layout.setVisibility(View.VISIBLE);
                        pressure_limit2_layout.setVisibility(View.VISIBLE);
                    } else {
                        pressure_checkbox.setChecked(false);
                        pressure_limit1_layout.setVisibility(View.GONE);
                        pressure_limit2_layout.setVisibility(View.GONE);
                    }

                    // Other classes show the stored limits unchanged as water levels, so a stored
                    // 42 reads as 4.2 in pressure mode and as 42 here. PSK2A and PS2 coming from
                    // pressure multiply the limits and range by ten: limits 2.5 and 4.0 with range
                    // 10 become 25 and 40 with range 100.
                    if (deviceSettings.getDeviceClass() != Global.PSK2A_CLASS
                            && deviceSettings.getDeviceClass() != Global.PS2_CLASS) {
                        pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
                        pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
                    } else {
                        if (!deviceSettings.isPressureWLMFlag()) {
                            pressure_limit1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1() * 10.0, Output.ValueType.WATER_LEVEL, true, false));
                            pressure_limit2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2() * 10.0, Output.ValueType.WATER_LEVEL, true, false));
                            deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressure_limit1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressure_limit2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                            deviceSettings.setDMAnalogInput1Range(deviceSettings.getDMAnalogInput1Range() * 10);
                        }
                    }

                    pressure_limit1_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    pressure_limit2_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);
                    wlmMsg = 2;
                    break;
                // Any position outside 0..2 hides all rows, clears both mode flags and selects
                // HELP_AMOUNT_ID as the help text.
                default:
                    pressure_offset_layout.setVisibility(View.GONE);
                    pressure_checkbox_layout.setVisibility(View.GONE);
                    pressure_limit1_layout.setVisibility(View.GONE);
                    pressure_limit2_layout.setVisibility(View.GONE);

                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    wlmMsg = HELP_AMOUNT_ID;
                    pressure_checkbox.setEnabled(true);
                    pressure_offset_value.setEnabled(true);
                    break;
            }

            // The maximums are set after the cases, so PSK2A and PS2 use the range as just
            // rescaled. A range of 100 in water-level mode gives 100 for both maximums, and 10
            // after switching to pressure. Other classes get 126 and 12.6.
            switch (deviceSettings.getDeviceClass()) {
                case Global.PSK2A_CLASS:
                case Global.PS2_CLASS:
                    maxWaterLevelInput = deviceSettings.getDMAnalogInput1Range();
                    maxPressureInput = deviceSettings.getDMAnalogInput1Range();
                    break;
                default:
                    maxWaterLevelInput = 126;
                    maxPressureInput = 12.6;
                    break;
            }

            // Inputs are enabled for a super user in any mode, and for everyone in pressure or TDH
            // mode. For other users in water-level mode, the inputs keep their current enabled
            // state.
            if (sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false)
                    || pressure_spinner.getSelectedItemPosition() == 0 || pressure_spinner.getSelectedItemPosition() == 1) {
                pressure_offset_value.setEnabled(true);
                pressure_checkbox.setClickable(true);
                BaseUtils.enableButton(PumpFeatures.this, pressure_limit1_button);
                BaseUtils.enableButton(PumpFeatures.this, pressure_limit2_button);
                pressure_limit1_value.setEnabled(true);
                pressure_limit2_value.setEnabled(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
