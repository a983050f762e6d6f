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
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the pump's optional features: pressure control, level control, water meter, binary
 * outputs and the irradiation limit. It copies the start state into originalExtras and
 * originalDeviceSettings before any control is loaded.
 */
public class PumpFeaturesPS2 extends AppCompatActivity
{
    private DeviceSettings deviceSettings;
    private static final String TAG = PumpFeaturesPS2.class.getSimpleName();
    private Bundle extras;

    // views for Pressure Control
    private CheckBox pressure_checkbox;
    private LinearLayout pressure_input_source_layout;
    private CheckBox pressure_input_source_1;
    private ImageView help_pressure_input_source_1;
    private CheckBox pressure_input_source_2;
    private ImageView help_pressure_input_source_2;
    private CheckBox pressure_input_source_combine;
    private ImageView help_pressure_input_source_combine;
    private LinearLayout pressure_l1_on_off_hint_layout;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private LinearLayout pressure_control_delay_l1_layout;
    private LinearLayout pressure_l2_on_off_hint_layout;
    private LinearLayout pressure_limit_l2_1_layout;
    private LinearLayout pressure_limit_l2_2_layout;
    private LinearLayout pressure_control_delay_l2_layout;
    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;
    private LinearLayout pressure_control_delay_l3_layout;

    private LinearLayout constant_pressure_control_l1_layout;
    private LinearLayout constant_pressure_control_l2_layout;
    private LinearLayout constant_pressure_control_l3_layout;
    private LinearLayout constant_pressure_l1_hint_layout;
    private LinearLayout constant_pressure_l2_hint_layout;
    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout pressure_stop_value_l1_layout;
    private LinearLayout pressure_stop_value_l2_layout;
    private LinearLayout pressure_stop_value_l3_layout;
    private LinearLayout constant_stop_pressure_l1_hint_layout;
    private LinearLayout constant_stop_pressure_l2_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    // views for Level Control
    private CheckBox level_checkbox;
    private LinearLayout level_input_source_layout;
    private CheckBox level_input_source_1;
    private ImageView help_level_input_source_1;
    private CheckBox level_input_source_2;
    private ImageView help_level_input_source_2;
    private CheckBox level_input_source_combine;
    private ImageView help_level_input_source_combine;

    // Water meter
    private CheckBox water_meter_checkbox;

    // views for binary outputs
    private ImageView binary_output_arrow;
    private LinearLayout binary_output_overview;
    private ImageView binary_output_line;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox sun_switch_stop_pump_checkbox;
    private LinearLayout sun_switch_stop_pump_layout;
    private CheckBox power_pack_activate_checkbox;
    private LinearLayout power_pack_activate_layout;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    // irradiation limit
    private EditText irrLimitEt;
    private TextView ActIrr1Text;
    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;

    private EditText dummyText;

    private Button saveButton;

    private Output output;

    private PumpDatabase pumpDatabase;
    private int pressureMsg = 0;

    // copies of the state at start
    Bundle originalExtras = new Bundle();
    /**
     * Replaced in onCreate with a copy of the device settings bundle taken before any control is
     * loaded.
     */
    Bundle originalDeviceSettings = new Bundle();

    private String[] combinationSource = null;
    /**
     * Holds a Global.source ordinal once a combined pressure source is loaded. The default applies
     * when none is configured.
     */
    private int combinationSourceType = 3;

    private View.OnClickListener CancelOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            cancelSystem();
        }
    };

    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts without an intent or extras are ignored. A missing ACTUAL_IRRADIATION key
            // reads as 0.0.
            if(intent != null)
            {
                if(intent.getExtras() != null)
                {
                    // The cast truncates toward zero, so 812.7 shows as 812.
                    setIrradiationValue((int)intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_features_ps2);

        this.extras = getIntent().getExtras();
        if(this.extras == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // putAll copies the mappings into a separate Bundle, so later writes to extras
        // (setOnlineStatus stores ONLINE_STATUS) do not change this copy.
        originalExtras.putAll(this.extras);
        deviceSettings = DeviceSettings.getInstance();
        if(deviceSettings == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        if(deviceSettings.getDeviceSettingBundle() == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        originalDeviceSettings = new Bundle();
        // Snapshot taken before loadControls runs, so it holds the settings as they were on entry.
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());


        IntentFilter connectStateFilter = new IntentFilter();
        connectStateFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, connectStateFilter);

        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        this.output = new Output(sharedPreferencesHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView title = ((TextView)findViewById(R.id.title_tv));
        TextView add_title = ((TextView)findViewById(R.id.title_add_tv));

        title.setText(deviceSettings.getPumpName());
        // No profile for this pump number leaves the subtitle blank instead of building it from a
        // null database.
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if(this.pumpDatabase != null)
        {
            add_title.setText(this.pumpDatabase.getPumpController()
                    + " "
                    + this.pumpDatabase.getPumpType()
                    + "-"
                    + this.pumpDatabase.getPump());
        }
        else
        {
            add_title.setText("");
        }
        dummyText = (EditText)findViewById(R.id.dummytext);

        // init dynamic labels
        combinationSource = new String[]{getString(R.string.feature_help_hint21), getString(R.string.feature_help_hint22), getString(R.string.feature_help_hint23)};

        // init views for Pressure Control
        pressure_checkbox = (CheckBox)findViewById(R.id.pressure_checkbox);

        pressure_input_source_layout = (LinearLayout)findViewById(R.id.pressure_source_layout);
        pressure_input_source_1 = (CheckBox)findViewById(R.id.pressure_input_source_1);
        help_pressure_input_source_1 = (ImageView)findViewById(R.id.help_pressure_input_source_1);
        pressure_input_source_2 = (CheckBox)findViewById(R.id.pressure_input_source_2);
        help_pressure_input_source_2 = (ImageView)findViewById(R.id.help_pressure_input_source_2);
        pressure_input_source_combine = (CheckBox)findViewById(R.id.pressure_input_source_combine);
        help_pressure_input_source_combine = (ImageView)findViewById(R.id.help_pressure_input_source_combine);

        // init views for Level Control
        level_checkbox = (CheckBox)findViewById(R.id.level_checkbox);
        level_input_source_layout = (LinearLayout)findViewById(R.id.level_source_layout);
        level_input_source_1 = (CheckBox)findViewById(R.id.level_input_source_1);
        help_level_input_source_1 = (ImageView)findViewById(R.id.help_level_input_source_1);
        level_input_source_2 = (CheckBox)findViewById(R.id.level_input_source_2);
        help_level_input_source_2 = (ImageView)findViewById(R.id.help_level_input_source_2);
        level_input_source_combine = (CheckBox)findViewById(R.id.level_input_source_combine);
        help_level_input_source_combine = (ImageView)findViewById(R.id.help_level_input_source_combine);

        // init water meter
        water_meter_checkbox = (CheckBox)findViewById(R.id.water_meter_checkbox);

        // init views for binary outputs
        this.binary_output_overview = (LinearLayout)findViewById(R.id.binary_output_overview);
        LinearLayout binary_output_arrow_layout = (LinearLayout)findViewById(R.id.binary_output_arrow_layout);
        binary_output_arrow_layout.setOnClickListener(this.binaryOutputClickListener);
        this.binary_output_arrow = (ImageView)findViewById(R.id.binary_output_arrow);

        this.pump_speed_activate_checkbox = (CheckBox)findViewById(R.id.pump_speed_activate_checkbox);
        this.sun_switch_activate_checkbox = (CheckBox)findViewById(R.id.sun_switch_activate_checkbox);
        this.sun_switch_stop_pump_checkbox = (CheckBox)findViewById(R.id.sun_switch_stop_pump_checkbox);
        this.power_pack_activate_checkbox = (CheckBox)findViewById(R.id.power_pack_activate_checkbox);
        this.source_low_activate_checkbox = (CheckBox)findViewById(R.id.source_low_activate_checkbox);
        this.tank_full_activate_checkbox = (CheckBox)findViewById(R.id.tank_full_activate_checkbox);

        this.binary_output_line = (ImageView)findViewById(R.id.binary_output_line);

        this.sun_switch_stop_pump_layout = (LinearLayout)findViewById(R.id.sun_switch_stop_pump_layout);
        this.power_pack_activate_layout = (LinearLayout)findViewById(R.id.power_pack_activate_layout);

        // init for irradiation limit
        this.irrLimitEt = (EditText)findViewById(R.id.irr_limit_et);
        this.ActIrr1Text = (TextView)findViewById(R.id.Act_Irr_1_value);
        this.IrrLimitLabelLine1 = (LinearLayout)findViewById(R.id.IrrLimitLabelLine1);
        this.IrrLimitLabelLine2 = (LinearLayout)findViewById(R.id.IrrLimitLabelLine2);
        this.IrrLimitValueLine1 = (LinearLayout)findViewById(R.id.IrrLimitValueLine1);

        // init action buttons
        this.saveButton = (Button)findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(this.saveClickListener);
        // Enabled here first; setOnlineStatus below disables it again when the device is offline.
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button)findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this.CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // A missing ONLINE_STATUS extra reads as false, so the save button starts disabled.
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        // Registered after the irradiation views are looked up, because the receiver can fire as
        // soon as it is registered.
        registerReceiver(actualDataReceiver, actualDataFilter);

        // These run before loadControls, which changes the visibility of the per-level pressure
        // layouts and does not assign them itself.
        initiatePressureControlLayout_l1();
        initiatePressureControlLayout_l2();
        initiatePressureControlLayout_l3();
        initiateLevelControlLayout_l1();
        initiateLevelControlLayout_l2();
        initiateLevelControlLayout_l3();

        initiateWaterMeterLayout();

        loadControls();

        // Runs last, after every control has its loaded state.
        checkFeatureList();
    }


    /**
     * load controls into UI
     */
    private void loadControls()
    {
        // init data
        loadControlByPressure();
        loadControlByWlm();
        loadControlWaterMeter();

        loadBinaryOutputSettings();
    }

    /**
     * Stores the state back into extras, so it travels with them, and allows saving only while
     * online.
     */
    private void setOnlineStatus(boolean y_n)
    {
        extras.putBoolean(Global.ONLINE_STATUS, y_n);
        if(y_n)
        {
            BaseUtils.enableButton(this, this.saveButton);
        }
        else
        {
            BaseUtils.disableButton(this, this.saveButton);
        }
    }

    /**
     * A pressure input is usable only when its sensor flag is set and its WLM flag is clear.
     * Combined sources need both inputs. The pressure checkbox ends up checked when a usable input
     * drives pressure control, or whenever a constant pressure or constant stop pressure setting
     * is configured.
     */
    private void loadControlByPressure()
    {
        boolean pressure = false;
        boolean pressure_input_1_available = false;

        if(deviceSettings.isPressureSensorFlag())
        {
            if(!deviceSettings.isPressureWLMFlag())
            {
                pressure_input_1_available = true;
                pressure = true;
            }
        }
        // Clickability follows availability even when the checkbox is enabled or disabled
        // separately further down.
        this.pressure_input_source_1.setClickable(pressure_input_1_available);

        boolean pressure_input_2_available = false;

        if(deviceSettings.isPressureSensor2Flag())
        {
            if(!deviceSettings.isPressureWLMFlag2())
            {
                pressure_input_2_available = true;
                pressure = true;
            }
        }
        this.pressure_input_source_2.setClickable(pressure_input_2_available);

        boolean pressure_input_combine_available = false;
        if(pressure_input_1_available && pressure_input_2_available)
        {
            pressure_input_combine_available = true;
            pressure = true;
        }
        this.pressure_input_source_combine.setClickable(pressure_input_combine_available);

        // Clickable only when at least one input, single or combined, is usable.
        this.pressure_checkbox.setClickable(pressure);

        boolean pressure_on = false;

        // Only evaluated when some input is usable and pressure input control 1 is flagged on.
        if(pressure && deviceSettings.isPressureInputControl1Flag())
        {
            try
            {
                // The stored source is used as an index into Global.source. Negative or too large
                // values throw, which the catch below logs, and then nothing is checked.
                switch(Global.source.values()[deviceSettings.getPressureControl1Source()])
                {
                    case INPUT_1:
                        if(pressure_input_1_available)
                        {
                            pressure_on = true;
                            pressure_input_source_1.setChecked(true);
                            pressure_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        if(pressure_input_2_available)
                        {
                            pressure_on = true;
                            pressure_input_source_2.setChecked(true);
                            pressure_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // All three combination modes share one checkbox and the l3 layouts. The exact
                    // mode is kept in combinationSourceType for the label.
                    case INPUT_1_PLUS_2:
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                        if(pressure_input_1_available && pressure_input_2_available)
                        {
                            pressure_on = true;
                            pressure_input_source_combine.setChecked(true);
                            // Must be set before getCombinationText builds the label on the next
                            // line.
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            pressure_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            pressure_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            pressure_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
        // Evaluated independently of the pressure-control branch above, so it can check a source
        // checkbox a second time. Unlike that branch, it does not test whether the chosen input is
        // usable.
        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
        {
            try
            {
                switch(Global.source.values()[deviceSettings.getConstantValueSource()])
                {
                    case INPUT_1:
                        pressure_input_source_1.setChecked(true);
                        constant_pressure_control_l1_layout.setVisibility(View.VISIBLE);
                        // Constant stop pressure shows the stop value row plus its own hint. Plain
                        // constant pressure shows only the constant pressure hint.
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l1_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l1_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_2:
                        pressure_input_source_2.setChecked(true);
                        constant_pressure_control_l2_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l2_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l2_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case INPUT_1_MINUS_2:
                    case INPUT_2_MINUS_1:
                    case INPUT_1_PLUS_2:
                        pressure_input_source_combine.setChecked(true);
                        combinationSourceType = deviceSettings.getConstantValueSource();
                        pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                        constant_pressure_control_l3_layout.setVisibility(View.VISIBLE);
                        if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            pressure_stop_value_l3_layout.setVisibility(View.VISIBLE);
                            constant_stop_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            constant_pressure_l3_hint_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
            // Set even when the source index was out of range or matched no case.
            pressure_on = true;
        }

        // Unusable inputs are disabled, greyed and get a help icon. Only usable ones get the
        // change listener.
        if(pressure_input_1_available)
        {
            this.pressure_input_source_1.setEnabled(true);
            this.pressure_input_source_1.setTextColor(Color.BLACK);
            this.help_pressure_input_source_1.setVisibility(View.GONE);
            // Attached after the setChecked calls above, so loading the stored state does not go
            // through this listener.
            this.pressure_input_source_1.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_1.setEnabled(false);
            this.pressure_input_source_1.setTextColor(Color.GRAY);
            this.help_pressure_input_source_1.setVisibility(View.VISIBLE);
        }

        if(pressure_input_2_available)
        {
            this.pressure_input_source_2.setEnabled(true);
            this.pressure_input_source_2.setTextColor(Color.BLACK);
            this.help_pressure_input_source_2.setVisibility(View.GONE);
            this.pressure_input_source_2.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_2.setEnabled(false);
            this.pressure_input_source_2.setTextColor(Color.GRAY);
            this.help_pressure_input_source_2.setVisibility(View.VISIBLE);
        }

        if(pressure_input_combine_available)
        {
            this.pressure_input_source_combine.setEnabled(true);
            this.pressure_input_source_combine.setTextColor(Color.BLACK);
            this.help_pressure_input_source_combine.setVisibility(View.GONE);
            this.pressure_input_source_combine.setOnCheckedChangeListener(this.pressureSourceOnCheckedChangeListener);
        }
        else
        {
            this.pressure_input_source_combine.setEnabled(false);
            this.pressure_input_source_combine.setTextColor(Color.GRAY);
            this.help_pressure_input_source_combine.setVisibility(View.VISIBLE);
        }

        if(pressure_on)
        {
            this.pressure_checkbox.setEnabled(true);
            this.pressure_checkbox.setTextColor(Color.BLACK);
            this.pressure_checkbox.setChecked(true);
            this.pressure_input_source_layout.setVisibility(View.VISIBLE);
            // 0 means the pressure feature is usable and active.
            pressureMsg = 0;
        }
        else
        {
            this.pressure_checkbox.setChecked(false);
            this.pressure_input_source_layout.setVisibility(View.GONE);
            // If inputs exist but no pressure control is configured, the checkbox stays enabled
            // and unchecked so it can be switched on. pressureMsg then keeps its previous value.
            if(!pressure)
            {
                this.pressure_checkbox.setEnabled(false);
                // 1 only when no pressure input is usable at all.
                pressureMsg = 1;
                this.pressure_checkbox.setTextColor(Color.GRAY);
            }
        }
        // Set after setChecked above, so the loaded state is not reported as a user change.
        this.pressure_checkbox.setOnCheckedChangeListener(pressureCheckboxOnCheckedChangeListener);

    }

}
