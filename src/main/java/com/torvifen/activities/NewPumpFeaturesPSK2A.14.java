package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen that shows and edits the pump features (Smart PSU, pressure and level input control,
 * water meter and binary output) held in the DeviceSettings singleton. It tracks online status and
 * the actual irradiation from broadcasts.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    private static final String TAG = NewPumpFeaturesPSK2A.class.getSimpleName();

    // some variables
    private DeviceSettings deviceSettings;
    private Bundle extras;
    /**
     * Copy of the intent extras taken in onCreate before any edit. Bundle.putAll copies the
     * mappings, not the values they refer to.
     */
    Bundle originalExtras = new Bundle();
    /**
     * Copy of the device setting bundle taken in onCreate before any control is loaded.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * This is set to 0 when pressure control is active and to 1 when no sensor can drive it.
     * Otherwise it is left unchanged.
     */
    private int pressureMsg = 0;
    private Output output;

    // Pump feature layouts
    private LinearLayout pressure_input_source_layout;
    private CheckBox pressure_input_source_1, pressure_input_source_2,
            pressure_input_source_combine;
    private ImageView help_pressure_input_source_1, help_pressure_input_source_2,
            help_pressure_input_source_combine;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private ImageView help_level_input_source_1, help_level_input_source_2,
            help_level_input_source_combine;

    // Binary output
    private CheckBox pump_speed_activate_checkbox, sun_switch_activate_checkbox,
            source_low_activate_checkbox, tank_full_activate_checkbox;
    private LinearLayout role_feat_psu_view;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow, binary_output_line;
    private Button saveButton;

    // Smart PSU Control
    private ImageView psu_arrow;
    private LinearLayout psu_overview;
    private CheckBox psu_always_checkbox, psu_timer_checkbox, psu_sunswitch_checkbox,
            psu_speed_limit_checkbox, psu_smartstart_checkbox, psu_weak_grid_mode_checkbox;
    private LinearLayout psu_timer_labelline, psu_timer_valueline;
    private LinearLayout psu_ssw_limit1_layout;
    private LinearLayout psu_limit1_value_layout;
    private LinearLayout psu_ssw_limit2_layout;
    private LinearLayout psu_limit2_value_layout;
    private LinearLayout psu_speed_label_line, psu_speed_value_line;
    private LinearLayout psu_smartstart_valueline, psu_smartstart_labelLine;
    private EditText psu_ssw_limit1_value, psu_ssw_limit2_value;
    private Button psurttimer_on_value, psurttimer_off_value;
    private EditText dummyText, psu_speed_value, psu_smartstart_value;

    // Pressure Input Control
    private CheckBox pressure_checkbox, pressure_l1_on_off_checkbox,
            pressure_l2_on_off_checkbox, pressure_l3_on_off_checkbox;
    private LinearLayout pressure_limit_l1_1_layout, pressure_limit_l1_2_layout, constant_pressure_control_l1_layout;
    private LinearLayout pressure_limit_l2_1_layout, pressure_limit_l2_2_layout, constant_pressure_control_l2_layout;
    private LinearLayout pressure_limit_l3_1_layout, pressure_limit_l3_2_layout, constant_pressure_control_l3_layout;
    private LinearLayout pressure_control_delay_l1_layout, pressure_control_delay_l2_layout, pressure_control_delay_l3_layout;
    private CheckBox constant_pressure_l1_checkbox, constant_pressure_l2_checkbox, constant_pressure_l3_checkbox;

    // Water Level Control
    private CheckBox level_checkbox, water_meter_checkbox;

    // Irradiation
    private LinearLayout IrrLimitLabelLine1;
    private TextView ActIrr1Text;

    // variables
    private PumpDatabase pumpDatabase;
    /**
     * Filled in onCreate with three help strings.
     */
    private String[] combinationSource = null;
    /**
     * Default combination type, used until a stored combination source replaces it with its
     * Global.source ordinal.
     */
    private int combinationSourceType = 3;

    // listeners and receivers
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelSystem();
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and is truncated toward zero, for example 512.9
            // is shown as 512.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    // initialization of activity
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.new_pump_features_psk2a);

        extras = getIntent().getExtras();
        if (extras == null) BaseUtils.restartAppWhenDataIsNull(this);
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(this);

        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(this);

        // This fresh bundle replaces the one from the field initialiser, so only the current
        // device settings are copied in.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        // register device state receiver
        IntentFilter mIntentFilter;
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Global.ONLINE_STATUS);
        // Online status changes arrive as broadcasts and are handled by connectStateReceiver.
        registerReceiver(connectStateReceiver, mIntentFilter);

        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Units follow the stored setting; without one, US units are off.
        output = new Output(preferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView title = (TextView) findViewById(R.id.title_tv);
        TextView title_add = (TextView) findViewById(R.id.title_add_tv);
        title.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            // The title reads controller, a space, then type and pump joined by a hyphen. It is
            // left empty when no profile exists for the pump number.
            title_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            title_add.setText("");
        }

        combinationSource = new String[]{getString(R.string.feature_help_hint21),
                getString(R.string.feature_help_hint22),
                getString(R.string.feature_help_hint23)};

        psu_arrow = (ImageView) findViewById(R.id.psu_arrow);
        LinearLayout psu_arrow_layout = (LinearLayout) findViewById(R.id.psu_arrow_layout);
        psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
        psu_overview = (LinearLayout) findViewById(R.id.psu_overview);
        psu_always_checkbox = (CheckBox) findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = (CheckBox) findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = (CheckBox) findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = (CheckBox) findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = (CheckBox) findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = (CheckBox) findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = (LinearLayout) findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = (LinearLayout) findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = (LinearLayout) findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = (LinearLayout) findViewById(R.id.psu_speed_value_line);
        psu_ssw_limit1_layout = (LinearLayout) findViewById(R.id.psu_ssw_limit1_layout);
        psu_limit1_value_layout = (LinearLayout) findViewById(R.id.psu_limit1_value_layout);
        psu_ssw_limit2_layout = (LinearLayout) findViewById(R.id.psu_ssw_limit2_layout);
        psu_limit2_value_layout = (LinearLayout) findViewById(R.id.psu_limit2_value_layout);
        psu_smartstart_valueline = (LinearLayout) findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = (LinearLayout) findViewById(R.id.psu_smartstart_labelLine);
        psurttimer_on_value = (Button) findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(this, psurttimer_on_value);
        psurttimer_off_value = (Button) findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(this, psurttimer_off_value);
        psu_ssw_limit1_value = (EditText) findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = (EditText) findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = (EditText) findViewById(R.id.psu_speed_value);
        psu_smartstart_value = (EditText) findViewById(R.id.psu_smartstart_delay_value);

        IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);

        role_feat_psu_view = (LinearLayout) findViewById(R.id.role_feat_psu_view);
        dummyText = (EditText) findViewById(R.id.dummytext);
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);

        level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);
        level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);
        level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

        binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);
        pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = (ImageView) findViewById(R.id.binary_output_line);

        IntentFilter mIntentFilter_actual_data = new IntentFilter();
        mIntentFilter_actual_data.addAction(Global.ACTUAL_DATA);
        // The receiver is registered only after ActIrr1Text is assigned, since each broadcast
        // writes to it.
        registerReceiver(actualDataReceiver, mIntentFilter_actual_data);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // This must come after saveButton is assigned, because it enables or disables that button.
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // The pressure limit, delay and constant pressure views that loadControlByPressure uses
        // are not looked up in onCreate. So these initialisers must run before loadControls, or
        // those fields are still null.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();
        initiateWaterMeterLayout();
        // The stored settings are loaded before checkFeatureList runs.
        loadControls();
        checkFeatureList();
    } // End of initialization

    // store online status and enable the save button only when online
    private void setOnlineStatus(boolean on_off) {
        // The status is written back into extras so later reads of ONLINE_STATUS see the current
        // state. Save is enabled only while online.
        extras.putBoolean(Global.ONLINE_STATUS, on_off);
        if (on_off) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    // show actual irradiation value
    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int value) {
        // The leading space separates the value from the label before it.
        ActIrr1Text.setText(" " + value);
    }

    // function to load actual data
    private void loadControls() {
        // Running and stop values are split by 60 into a quotient and a remainder. For example,
        // 135 gives 2 and 15.
        loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(),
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
                deviceSettings.getPSUSpeedControlValue(),
                deviceSettings.isWeakGridModeFlag());
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();
    }

    // loader for module
    @SuppressLint("SetTextI18n")
    private void loadControlByPressure() {
        boolean controlByPressureIsPossible = false;
        boolean one_input_sensor = false;
        boolean two_input_sensor = false;
        boolean combination_sensor = false;
        boolean pressureControlIsActive = false;

        // check availability of pressure sensor 1
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
            controlByPressureIsPossible = true;
            one_input_sensor = true;
        }
        // Clickability is set here from sensor availability. Enabled state and text colour are set
        // after the stored settings are loaded.
        pressure_input_source_1.setClickable(one_input_sensor);

        // check availability of pressure sensor 2
        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
            controlByPressureIsPossible = true;
            two_input_sensor = true;
        }
        pressure_input_source_2.setClickable(two_input_sensor);

        if (one_input_sensor && two_input_sensor) {
            combination_sensor = true;
            controlByPressureIsPossible = true;
        }
        // The combination can only be clicked when both single sensors qualify.
        pressure_input_source_combine.setClickable(combination_sensor);

        // activation is possible?
        pressure_checkbox.setClickable(controlByPressureIsPossible);

        // load pressure control settings
        if (controlByPressureIsPossible) {
            if (deviceSettings.isPressureInputControl1Flag()) {
                try {
                    // The stored source is an ordinal of Global.source. A negative or too large
                    // value throws ArrayIndexOutOfBoundsException, which is caught below. In that
                    // case no source or limit line is shown for control 1.
                    switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                        case INPUT_1:
                            // The stored source is applied only if its sensor is usable, so a
                            // setting that names a missing sensor stays unchecked.
                            if (one_input_sensor) {
                                pressure_input_source_1.setChecked(true);
                                pressure_l1_on_off_checkbox.setChecked(true);
                                pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                                pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                                constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                                pressureControlIsActive = true;
                            }
                            break;
                        // Input 2 as the source of control 1 turns nothing on here. Control on
                        // input 2 is loaded from its own flag further down.
                        case INPUT_2:
                            break;
                        case INPUT_1_PLUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_MINUS_2:
                            // Every combination source is shown on the third (l3) line. The stored
                            // ordinal is kept in combinationSourceType so the checkbox label shows
                            // the matching combination text.
                            if (one_input_sensor && two_input_sensor) {
                                pressure_input_source_combine.setChecked(true);
                                combinationSourceType = deviceSettings.getPressureControl1Source();
                                pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                                pressure_l3_on_off_checkbox.setChecked(true);
                                pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                                pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                                pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                                pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                                constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                                pressureControlIsActive = true;
                            }
                            break;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
            // The input 2 control is loaded only if sensor 2 is usable, regardless of the source
            // stored for control 1.
            if (two_input_sensor) {
                if (deviceSettings.isPressureInputControl2Flag()) {
                    pressure_input_source_2.setChecked(true);
                    pressure_l2_on_off_checkbox.setChecked(true);
                    pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                    pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                    pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                    pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                    constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                    pressureControlIsActive = true;
                }
            }
        }

        // load constant pressure settings
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l1_checkbox.setChecked(true);
                        constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l2_checkbox.setChecked(true);
                        constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_1_PLUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_MINUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l3_checkbox.setChecked(true);
                        constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // Pressure control counts as active whenever constant pressure EVO_1 is stored. This
            // holds even when no sensor allows control, or when the stored source index was out of
            // range and nothing was checked.
            pressureControlIsActive = true;
        }

        // check for activating of pressure sensors for control
        if (one_input_sensor) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            // This branch runs after the stored settings were loaded. A source whose sensor is
            // missing or used for water level is unchecked and reset here, even if the constant
            // pressure block above had checked it. Because no listener is attached yet on the
            // first load, setChecked(false) does nothing by itself, so resetPressureControl is
            // called directly.
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if (two_input_sensor) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setChecked(false);
            resetPressureControl(pressure_input_source_2.getId());
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        if (combination_sensor) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            // Greyed out, with the help icon shown in place of the listener.
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // set activation of checkbox
        if (pressureControlIsActive) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            // If control is possible but inactive, the checkbox stays enabled and pressureMsg
            // keeps its previous value. Only when no sensor qualifies is it greyed out and
            // pressureMsg set to 1.
            if (!controlByPressureIsPossible) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // The listener is attached only after every setChecked call above, so loading the stored
        // state never fires it. The same holds for the source listeners at 411, 424 and 437.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }
} // End of class
