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
 * Screen for editing pump features: pressure control, level control, water meter and binary
 * outputs. It works on the shared DeviceSettings instance and keeps copies of the starting state.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;

    private com.torvifen.base.utils.Output output;

    private Bundle extras;
    private CheckBox pressure_checkbox;
    private LinearLayout pressure_input_source_layout;

    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;

    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;

    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;

    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    private CheckBox constant_pressure_l1_checkbox;
    private CheckBox constant_pressure_l2_checkbox;
    private CheckBox constant_pressure_l3_checkbox;

    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;

    private CheckBox pressure_input_source_1;
    private ImageView help_pressure_input_source_1;

    private CheckBox pressure_input_source_2;
    private ImageView help_pressure_input_source_2;

    private CheckBox pressure_input_source_combine;

    private CheckBox pressure_l1_on_off_checkbox;
    private CheckBox pressure_l2_on_off_checkbox;
    private CheckBox pressure_l3_on_off_checkbox;

    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;

    private CheckBox level_input_source_1;
    private ImageView help_level_input_source_1;

    private CheckBox level_input_source_2;
    private ImageView help_level_input_source_2;

    private CheckBox level_input_source_combine;
    private ImageView help_level_input_source_combine;

    private EditText dummyText;

    private ImageView help_pressure_input_source_combine;
    /**
     * Set to 1 when no pressure input qualifies and the pressure checkbox is disabled, and to 0
     * when pressure control loads as active. It keeps its value when pressure control is off but
     * an input exists.
     */
    private int pressureMsg = 0;

    /**
     * Snapshots filled in onCreate with putAll before any edit, so the state the screen opened
     * with stays available after the live bundles change.
     */
    Bundle originalExtras = new Bundle();
    Bundle originalDeviceSettings = new Bundle();
    private String[] combinationSource = null;

    // default is 3
    private int combinationSourceType = 3;

    private CheckBox water_meter_checkbox;
    private Button saveButton;

    private CheckBox power_pack_activate_checkbox;
    private CheckBox source_low_activate_checkbox;

    private CheckBox tank_full_activate_checkbox;
    private EditText irrLimitEt;
    private TextView ActIrr1Text;

    private CheckBox pump_speed_activate_checkbox;

    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;

    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private ImageView binary_output_line;

    private LinearLayout power_pack_activate_layout;
    private LinearLayout sun_switch_stop_pump_layout;

    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout Act_Irr_1_value_layout;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            cancelSystem();
        }
    };

    /**
     * The irradiation is truncated to int before display, so 523.9 shows as 523. A missing key
     * reads as 0.0 from Bundle.getDouble.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            double irradiation = extras.getDouble(Global.ACTUAL_IRRADIATION);
            setIrradiationValue((int) irradiation);
        }

    };

    @Override
    @SuppressLint("SetTextI18n")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.new_pump_features_ps2);

        // getting data from intent
        // check if the data is valid
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Copy the incoming extras before setOnlineStatus writes into the live bundle.
        originalExtras.putAll(extras);

        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if (deviceSettings.getDeviceSettingBundle() == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // Replaces the field initializer so the snapshot holds only the settings as they are at
        // creation.
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        IntentFilter ifstatus = new IntentFilter();
        ifstatus.addAction(Global.ONLINE_STATUS);
        this.registerReceiver(this.connectStateReceiver, ifstatus);

        final SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(getApplicationContext());
        // The unit preference defaults to false when never set.
        output = new Output(prefs.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView titleText = (TextView) findViewById(R.id.title_tv);
        TextView titleText_add = (TextView) findViewById(R.id.title_add_tv);
        titleText.setText(deviceSettings.getPumpName());
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        // No stored profile for this pump number leaves the subtitle empty. Otherwise it reads as
        // "controller type-pump".
        if (pumpDatabase != null) {
            titleText_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleText_add.setText("");
        }

        dummyText = (EditText) findViewById(R.id.dummytext);

        combinationSource = new String[]{
                getString(R.string.feature_help_hint21),
                getString(R.string.feature_help_hint22),
                getString(R.string.feature_help_hint23)
        };

        /** pressure control layout, checkbox **/
        pressure_checkbox = (CheckBox) findViewById(R.id.pressure_checkbox);

        /** pressure control layout, input source: **/
        pressure_input_source_layout = (LinearLayout) findViewById(R.id.pressure_source_layout);

        pressure_input_source_1 = (CheckBox) findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView) findViewById(R.id.help_pressure_input_source_1);

        pressure_input_source_2 = (CheckBox) findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView) findViewById(R.id.help_pressure_input_source_2);

        pressure_input_source_combine = (CheckBox) findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView) findViewById(R.id.help_pressure_input_source_combine);

        /** level control layout, checkbox **/
        level_checkbox = (CheckBox) findViewById(R.id.level_checkbox);

        /** level control layout, input source: **/
        level_input_source_layout = (LinearLayout) findViewById(R.id.level_source_layout);

        level_input_source_1 = (CheckBox) findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView) findViewById(R.id.help_level_input_source_1);

        level_input_source_2 = (CheckBox) findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView) findViewById(R.id.help_level_input_source_2);

        level_input_source_combine = (CheckBox) findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView) findViewById(R.id.help_level_input_source_combine);

        water_meter_checkbox = (CheckBox) findViewById(R.id.water_meter_checkbox);

        binary_output_overview = (LinearLayout) findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrows_layout = (LinearLayout) findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrows_layout.setOnClickListener(binaryOutputClickListener);
        binary_output_arrow = (ImageView) findViewById(R.id.binary_output_arrow);

        pump_speed_activate_checkbox = (CheckBox) findViewById(R.id.pump_speed_activate_checkbox);

        sun_switch_activate_checkbox = (CheckBox) findViewById(R.id.sun_switch_activate_checkbox);

        sun_switch_stop_pump_checkbox = (CheckBox) findViewById(R.id.sun_switch_stop_pump_checkbox);
        power_pack_activate_checkbox = (CheckBox) findViewById(R.id.power_pack_activate_checkbox);
        source_low_activate_checkbox = (CheckBox) findViewById(R.id.source_low_activate_checkbox);
        tank_full_activate_checkbox = (CheckBox) findViewById(R.id.tank_full_activate_checkbox);

        binary_output_line = (ImageView) findViewById(R.id.binary_output_line);
        power_pack_activate_layout = (LinearLayout) findViewById(R.id.power_pack_activate_layout);
        sun_switch_stop_pump_layout = (LinearLayout) findViewById(R.id.sun_switch_stop_pump_layout);

        irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
        ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
        IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
        Act_Irr_1_value_layout = (LinearLayout) findViewById(R.id.Act_Irr_1_value_layout);
        IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
        IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Save is usable only while online. The flag is also written back into extras.
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        // we register receiver for actual data from our pump
        IntentFilter ifActualData = new IntentFilter();
        ifActualData.addAction(Global.ACTUAL_DATA);
        this.registerReceiver(this.actualDataReceiver, ifActualData);

        // These calls must run before loadControls. It dereferences the per-level pressure views
        // and checkboxes, which onCreate does not assign itself.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();

        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        // now we have set the receiver&listener it is time to show to set the checkbox
        loadControls();
        checkFeatureList();
    }

    /**
     * Each loader sets view state from DeviceSettings in turn: pressure, level, water meter,
     * binary outputs.
     */
    private void loadControls() {
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();
        loadBinaryOutputSettings();

    }

    private void setOnlineStatus(boolean status) {
        extras.putBoolean(Global.ONLINE_STATUS, status);
        if (status) {
            BaseUtils.enableButton(this, saveButton);
        } else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * Derives which pressure inputs are usable and checks the boxes that match the stored
     * controls. Unusable inputs are then unchecked and reset even if the device had them
     * configured. Change listeners are attached only after the initial state is set, so loading
     * does not trigger them.
     */
    @SuppressLint("SetTextI18n")
    private void loadControlByPressure() {

        boolean hasOneInput = false;
        boolean hasControl1 = false;
        boolean hasControl2 = false;
        boolean hasCombineControl = false;
        boolean hasTwoInputs = false;

        // An input qualifies for pressure control only if it is a pressure sensor that is neither
        // used for level (WLM) nor as a speed potentiometer.
        if (deviceSettings.isPressureSensorFlag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isSpeedPoti1Flag()) {
            hasOneInput = true;
            hasControl1 = true;
        }

        // Clickability is set before any stored state is applied. Enabled state and colour are set
        // further down.
        pressure_input_source_1.setClickable(hasControl1);

        if (deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag2() && !deviceSettings.isSpeedPoti2Flag()) {
            hasOneInput = true;
            hasControl2 = true;
        }

        pressure_input_source_2.setClickable(hasControl2);

        // A combined source needs both inputs to qualify. With only one, the combine option stays
        // disabled.
        if (hasControl1 && hasControl2) {
            hasTwoInputs = true;
            if (hasControl1 || hasControl2) {
                hasCombineControl = true;
            }
        }

        pressure_input_source_combine.setClickable(hasCombineControl);

        pressure_checkbox.setClickable(hasOneInput);

        boolean isChecked = false;
        // check pressure control settings

        if (hasOneInput && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored source is an ordinal into Global.source. An out-of-range value is
                // caught and logged, and control 1 then loads as unchecked.
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()]) {
                    case INPUT_1:
                        if (hasControl1) {
                            pressure_input_source_1.setChecked(true);

                            pressure_l1_on_off_checkbox.setChecked(true);
                            pressure_l1_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l1_checkbox.setVisibility(View.VISIBLE);
                            isChecked = true;
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        // Combined sources are shown on the level 3 views. combinationSourceType
                        // keeps the stored ordinal so the combination label matches it.
                        if (hasTwoInputs) {
                            pressure_input_source_combine.setChecked(true);
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());

                            pressure_l3_on_off_checkbox.setChecked(true);
                            pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                            constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                            isChecked = true;
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // Control 2 is read on its own flag, so input 2 can be checked together with input 1 or a
        // combined source.
        if (hasControl2 && deviceSettings.isPressureInputControl2Flag()) {
            pressure_input_source_2.setChecked(true);

            pressure_l2_on_off_checkbox.setChecked(true);
            pressure_l2_on_off_checkbox.setVisibility(View.VISIBLE);
            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
            constant_pressure_l2_checkbox.setVisibility(View.VISIBLE);
            isChecked = true;
        }

        // Constant pressure counts as active whatever the stored source is, even when the source
        // is out of range or unhandled. These cases are not gated on the input checks. Any input
        // they check is cleared again below if it does not qualify.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
            // check constant value control settings
            isChecked = true;
            try {
                switch (Global.source.values()[deviceSettings.getConstantValueSource()]) {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        // For constant pressure the on/off checkbox is made visible but left
                        // unchecked. Only the constant pressure checkbox is checked.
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
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        pressure_l3_on_off_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_l3_checkbox.setChecked(true);
                        constant_pressure_l3_checkbox.setVisibility(View.VISIBLE);
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // The listener is attached after the setChecked calls above so loading does not fire it.
        // Disabled inputs get no listener.
        if (hasControl1) {
            pressure_input_source_1.setEnabled(true);
            pressure_input_source_1.setTextColor(Color.BLACK);
            help_pressure_input_source_1.setVisibility(View.GONE);

            pressure_input_source_1.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_1.setEnabled(false);
            pressure_input_source_1.setChecked(false);
            // Clears any controls loaded for this input, so a disabled input never stays
            // configured.
            resetPressureControl(pressure_input_source_1.getId());
            pressure_input_source_1.setTextColor(Color.GRAY);
            help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if (hasControl2) {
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

        if (hasCombineControl) {
            pressure_input_source_combine.setEnabled(true);
            pressure_input_source_combine.setTextColor(Color.BLACK);
            help_pressure_input_source_combine.setVisibility(View.GONE);
            pressure_input_source_combine.setOnCheckedChangeListener(pressureSourceOnCheckedChangeListener);
        } else {
            pressure_input_source_combine.setEnabled(false);
            pressure_input_source_combine.setChecked(false);
            resetPressureControl(pressure_input_source_combine.getId());
            pressure_input_source_combine.setTextColor(Color.GRAY);
            help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        // When nothing loaded as active but an input qualifies, the checkbox stays enabled and
        // unchecked, with its source list hidden.
        if (isChecked) {
            pressure_checkbox.setEnabled(true);
            pressure_checkbox.setTextColor(Color.BLACK);
            pressure_checkbox.setChecked(true);
            pressure_input_source_layout.setVisibility(View.VISIBLE);
            pressureMsg = 0;
        } else {
            pressure_checkbox.setChecked(false);
            pressure_input_source_layout.setVisibility(View.GONE);
            if (!hasOneInput) {
                pressure_checkbox.setEnabled(false);
                pressureMsg = 1;
                pressure_checkbox.setTextColor(Color.GRAY);
            }
        }

        // Attached last so the setChecked calls above do not trigger it.
        pressure_checkbox.setOnCheckedChangeListener(controlPumpByPressureOnCheckedChangeListener);
    }

}
