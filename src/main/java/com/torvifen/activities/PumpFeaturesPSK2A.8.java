package com.torvifen.activities;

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
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

//PSK2A
public class PumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG = PumpFeaturesPSK2A.class.getSimpleName();

    private ImageView psu_arrow;
    private LinearLayout psu_overview;
    private CheckBox psu_always_checkbox;
    private CheckBox psu_timer_checkbox;
    private CheckBox psu_sunswitch_checkbox;
    private CheckBox psu_speed_limit_checkbox;
    private CheckBox psu_smartstart_checkbox;
    private CheckBox psu_weak_grid_mode_checkbox;
    private LinearLayout psu_timer_labelline;
    private LinearLayout psu_timer_valueline;
    private LinearLayout psu_speed_label_line;
    private LinearLayout psu_speed_value_line;
    private LinearLayout ActIrrLine;
    private LinearLayout psu_ssw_labelLine;
    private LinearLayout psu_ssw_valueLine;
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_smartstart_labelLine;
    private  Button psurttimer_on_value;
    private  Button psurttimer_off_value;
    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private EditText psu_speed_value;
    private EditText psu_smartstart_value;
    private EditText dummyText;
    private TextView ActIrr1Text;
    private PumpDatabase pumpDatabase;

    private Button saveButton;
    private DeviceSettings deviceSettings;

    private CheckBox pressure_checkbox;
    private LinearLayout pressure_input_source_layout;
    private CheckBox pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private CheckBox pressure_input_source_combine;

    private LinearLayout role_feat_psu_view;

    private ImageView help_pressure_input_source_1;
    private ImageView help_pressure_input_source_2;
    private ImageView help_pressure_input_source_combine;

    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;

    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;

    private Bundle extras;

    private CheckBox water_meter_checkbox;

    private int pressureMsg = 0;

    private Database db = null;


    // Binary output settings
    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;
    private ImageView binary_output_line;


    private Output output;

    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();

    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private String[] combinationSource = null;
    /**
     * This holds the source index of the selected combination. It is only replaced when a stored
     * combination source is loaded.
     */
    private int combinationSourceType = 3;
    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.pump_features_psk2a);

        // Load extras
        extras = getIntent().getExtras();
        if (extras == null)
            BaseUtils.restartAppWhenDataIsNull(this);
        // This keeps a separate copy of the launch extras, because setOnlineStatus later writes
        // into extras itself.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null)
            BaseUtils.restartAppWhenDataIsNull(this);
        if (deviceSettings.getDeviceSettingBundle() == null)
            BaseUtils.restartAppWhenDataIsNull(this);

        originalDeviceSettings = new Bundle();
        // This snapshots the device settings bundle before the screen edits it, so the copy keeps
        // the values as loaded.
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, intentFilter);

        SharedPreferencesHelper preferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The unit system comes from the US units preference, and it is metric when that
        // preference was never set.
        output = new Output(preferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        db = Global.getDb(getApplicationContext());

        TextView titleTextView = findViewById(R.id.title_tv);
        TextView titleAddTextView = findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());

        // There may be no profile for this pump number. In that case the title suffix is cleared
        // instead of being built from the profile.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null)
            titleAddTextView.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        else
            titleAddTextView.setText("");

        // These are three hint strings, one for each combination of the two inputs, used when
        // building the combination label.
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        //PSU
        psu_arrow = findViewById(R.id.psu_arrow);
        LinearLayout psu_arrow_layout = findViewById(R.id.psu_arrow_layout);
        psu_arrow_layout.setOnClickListener(psuArrowOnClickListener);
        psu_overview = findViewById(R.id.psu_overview);
        psu_always_checkbox = findViewById(R.id.psu_always_checkbox);
        psu_timer_checkbox = findViewById(R.id.psu_timer_checkbox);
        psu_sunswitch_checkbox = findViewById(R.id.psu_sunswitch_checkbox);
        psu_speed_limit_checkbox = findViewById(R.id.psu_speed_limit_checkbox);
        psu_smartstart_checkbox = findViewById(R.id.psu_smartstart_checkbox);
        psu_weak_grid_mode_checkbox = findViewById(R.id.psu_weak_grid_mode_checkbox);
        psu_timer_labelline = findViewById(R.id.psu_timer_labelline);
        psu_timer_valueline = findViewById(R.id.psu_timer_valueline);
        psu_speed_label_line = findViewById(R.id.psu_speed_label_line);
        psu_speed_value_line = findViewById(R.id.psu_speed_value_line);
        ActIrrLine = findViewById(R.id.ActIrrLine);
        psu_ssw_labelLine = findViewById(R.id.psu_ssw_labelLine);
        psu_ssw_valueLine = findViewById(R.id.psu_ssw_valueLine);
        psu_smartstart_valueline = findViewById(R.id.psu_smartstart_valueLine);
        psu_smartstart_labelLine = findViewById(R.id.psu_smartstart_labelLine);
        psurttimer_on_value = findViewById(R.id.psu_timer_on_value);
        BaseUtils.enableButton(this,psurttimer_on_value);
        psurttimer_off_value = findViewById(R.id.psu_timer_off_value);
        BaseUtils.enableButton(this,psurttimer_off_value);
        psu_ssw_limit1_value = findViewById(R.id.psu_ssw_limit1_value);
        psu_ssw_limit2_value = findViewById(R.id.psu_ssw_limit2_value);
        psu_speed_value = findViewById(R.id.psu_speed_value);
        psu_smartstart_value = findViewById(R.id.psu_smartstart_delay_value);
        ActIrr1Text = findViewById(R.id.Act_Irr_1_value);
        role_feat_psu_view = findViewById(R.id.role_feat_psu_view);
        dummyText = findViewById(R.id.dummytext);

        // // // // // // Pressure Control \\ \\ \\ \\ \\

        //pressure controls nested 3 layouts...
        pressure_checkbox = findViewById(R.id.pressure_checkbox);
        pressure_input_source_layout = findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = findViewById(R.id.help_pressure_input_source_combine);

        //Level level 1 controls
        level_checkbox = findViewById(R.id.level_checkbox);
        level_input_source_layout = findViewById(R.id.level_source_layout);
        level_input_source_1 = findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = findViewById(R.id.water_meter_checkbox);

        binary_output_overview = findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = findViewById(R.id.binary_output_arrow);
        pump_speed_activate_checkbox = findViewById(R.id.pump_speed_activate_checkbox);
        sun_switch_activate_checkbox  = findViewById(R.id.sun_switch_activate_checkbox);
        source_low_activate_checkbox  = findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox  = findViewById(R.id.tank_full_activate_checkbox);
        binary_output_line = findViewById(R.id.binary_output_line);

        IntentFilter dataFilter = new IntentFilter();
        dataFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, dataFilter);

        //Buttons:
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);
        Button cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Apply the online state passed in the extras
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // loadControlByPressure sets the visibility of the pressure limit, delay and hint layout
        // fields, and onCreate never assigns them. These setup calls must stay before
        // loadControls.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();
        initiateWaterMeterLayout();
        loadControls();
        checkFeatureList();
    }

    private void loadControls(){

        // Each running and stop value is passed as quotient and remainder of 60. For example, 135
        // is passed as 2 and 15.
        loadPsu(deviceSettings.isSmartPSUPermanentlyOnFlag(), deviceSettings.isSmartPSUSunControlFlag(), deviceSettings.isSmartPSUAmountFlag(), deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunswitchLimitValue2(), deviceSettings.isSmartPSUTimerControlFlag(), deviceSettings.getSmartPSURunningValue() / 60, deviceSettings.getSmartPSURunningValue() % 60, deviceSettings.getSmartPSUStopValue() / 60, deviceSettings.getSmartPSUStopValue() % 60, deviceSettings.isPSUSmartStartControlFlag(), deviceSettings.getPSUSmartStartValue(), deviceSettings.isPSUSpeedControlFlag(), deviceSettings.getPSUSpeedControlValue(), deviceSettings.isWeakGridModeFlag());
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();


    }

    private void setOnlineStatus(boolean onlineStatus) {
        // localExtras is the same object as extras, so the status written here is visible through
        // extras and the intent's extras bundle.
        Bundle localExtras = extras;
        localExtras.putBoolean(Global.ONLINE_STATUS, onlineStatus);

        // Saving is only possible while online. Cancel stays enabled either way.
        if (onlineStatus) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }


    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelSystem();
        }
    };


    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The irradiation arrives as a double and the cast truncates toward zero, so 812.9 is
            // shown as 812.
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };


    private void setIrradiationValue(int StdmWert) {
        //shows the irradiation value in the text field
        String irr = " " + String.valueOf(StdmWert);
        ActIrr1Text.setText(irr);
    }


    private void loadControlByPressure() {
        // Set pressure control
        boolean pressure1Enabled = false;
        boolean pressure2Enabled = false;
        boolean pressure3Enabled = false;
        boolean pressureCheckboxEnabled = false;
        boolean Pressure = false; //flag that tells if any pressure source is activated


        // Input 1 counts as a pressure source only when a pressure sensor is present and that
        // input is not assigned to water level measurement.
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag()) {
            pressure1Enabled = true;
            pressureCheckboxEnabled = true;
        }
        // Clickability is set here from sensor availability. Enabled state and text colour are
        // applied further down, after the stored state is restored.
        pressure_input_source_1.setClickable(pressure1Enabled);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2()) {
            pressure2Enabled = true;
            pressureCheckboxEnabled = true;
        }
        pressure_input_source_2.setClickable(pressure2Enabled);


        // The combined source needs both inputs usable as pressure sources.
        if (pressure1Enabled && pressure2Enabled) {
            pressure3Enabled = true;
            pressureCheckboxEnabled = true;
        }
        // The combined source is clickable only when both single inputs are.
        pressure_input_source_combine.setClickable(pressure3Enabled);


        pressure_checkbox.setClickable(pressureCheckboxEnabled);

        // A stored pressure control source is only restored when at least one input is usable.
        if (pressureCheckboxEnabled && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // switch on the ordinal of the configured source
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        // A stored source whose sensor is not usable is ignored, so Pressure stays
                        // false and the checkbox loads unchecked.
                        if (pressure1Enabled){
                            // counts as active even if updating the views below fails
                            Pressure = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (pressure2Enabled){
                            Pressure = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (pressure1Enabled && pressure2Enabled) {
                            Pressure = true;
                            pressure_input_source_combine.setChecked(true);
                            // This keeps the raw source index, 3 to 5, so getCombinationText can
                            // name which combination is active. It overwrites the default of 3.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Unlike the block above, this branch does not check whether the sensors are usable. A
        // constant value source can be checked here on a disabled checkbox.
        if (deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()||deviceSettings.getConstantValueSetting()==Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
            try {
                // This switches on the enum constant rather than the ordinal, so it depends on the
                // INPUT_ names in Global.source.
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {//switch(source)
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        // This is the same bookkeeping as the pressure control branch, but it
                        // takes the index from the constant value source.
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()){
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }else constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        // this option is available only for the pressure sensor, pressure sensor 2 and combination sources
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // This runs for any constant pressure or constant stop pressure setting, even when the
            // source index was out of range or hit the default branch. The pressure checkbox then
            // shows as checked with no source selected.
            Pressure = true;
        }


        if (pressure1Enabled) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);
            // The source listeners are attached after the stored source has been checked, so
            // loading does not run pressureSourceOnCheckedChangeListener. Disabled sources never
            // get a listener.
            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }
        if (pressure2Enabled) {
            pressure_input_source_2.setEnabled(true);
            pressure_input_source_2.setTextColor(Color.BLACK);
            help_pressure_input_source_2.setVisibility(View.GONE);
            pressure_input_source_2.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_2.setEnabled(false);
            pressure_input_source_2.setTextColor(Color.GRAY);
            help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }
        if (pressure3Enabled) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // Pressure is true when a stored control source or a constant pressure setting was
        // restored.
        if (Pressure) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            // This resets any earlier 1, since pressure control is active.
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            // When no source is active but some input is usable, the checkbox stays enabled and
            // unchecked so the user can turn pressure control on.
            if(!pressureCheckboxEnabled) {
                pressure_checkbox.setEnabled(false);
                // pressureMsg becomes 1 only when no input can serve as a pressure source at all.
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // Attached only after every setChecked call above, so restoring the stored state does not
        // fire pressureCheckboxOnCheckedChangeListener. Keep it the last step.
        pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);

    }

}
