package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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

public class PumpInstallationSettingsPS2 extends AppCompatActivity
{
	/**
	 * String for logging.
	 */
	private static final String TAG = PumpOperationsPS2.class.getSimpleName();
	
	/**
	 * Output for unit conversion.
	 */
	private Output output;
	
	/**
	 * PumpDatabases to work with. May be null if no database is available.
	 */
	private PumpDatabase pumpDatabase;
	
	/**
	 * Bundle with values to adjust.
	 */
	private Bundle extras;
	
	/**
	 * Boolean if settings must be saved.
	 */
	private boolean mustSave = false;
	
	/**
	 * Create object for shared preferences.
	 */
	private SharedPreferencesHelper sharedPreferencesHelper;
	
	/**
	 * Copy of the original extras.
	 */
	Bundle originalExtras = new Bundle();
	
	/**
	 * Controls.
	 */
	private EditText nameText;
	private Spinner controllerSpinner;
	private Spinner pumpSpinner;
	private CheckBox tankFullCheckbox;
	private CheckBox batModeCheckbox;
	private CheckBox batModeHighRunCheckbox;
	private LinearLayout batModeHighRunLayout;
	private CheckBox stopFalseFlowCheckbox;
	private LinearLayout stopFalseFlowLayout;
	private CheckBox leasingModeCheckbox;
	private LinearLayout leasingModeLayout;
	private CheckBox sunswitchCheckbox;
	private EditText irrLimitEt;
	private TextView actualIrr1Tv;
	private LinearLayout tdhValueLine;
	private EditText tdhText;
	private TextView tdhUnit;
	private EditText cableLengthText;
	private TextView cableLengthUnit;
	private Spinner cableSizeSpinner;
	private EditText flowText;
	private TextView flowUnit;
	private CheckBox flowCheckbox;
	private CheckBox flowChangeCheckbox;
	private LinearLayout flowLabelLine;
	private LinearLayout flowValueLine;
	private LinearLayout flowValueSwapUnitLl;
	private CheckBox analogInput1Checkbox;
	private EditText analogInput1Text;
	private TextView analogInput1Unit;
	/**
	 * Set once in onCreate from the device class and WLM flag; stays 0 until then.
	 */
	private double maxPressureRangeInput1 = 0;
	private Spinner analogInput1Spinner;
	private LinearLayout analogInput1SpinnerTitle;
	private LinearLayout analogInput1SpinnerLine;
	private LinearLayout analogInput1LabelLine;
	private LinearLayout analogInput1ValueLine;
	private LinearLayout actIrr1ValueLl;
	private CheckBox analogInput2Checkbox;
	private EditText analogInput2Text;
	private TextView analogInput2Unit;
	private double maxPressureRangeInput2 = 0;
	private Spinner analogInput2Spinner;
	private LinearLayout analogInput2SpinnerTitle;
	private LinearLayout analogInput2SpinnerLine;
	private LinearLayout analogInput2LabelLine;
	private LinearLayout analogInput2ValueLine;
	private LinearLayout irrLimitLabelLine1Ll;
	private LinearLayout irrLimitValueLine1Ll;
	private LinearLayout irrLimitLabelLine2Ll;
	private LinearLayout analogInput1OffsetLayoutLl;
	private EditText analogInput1OffsetValueEt;
	private TextView analogInput1OffsetUnitTv;
	private LinearLayout analogInput2_offset_layout;
	private EditText analogInput2OffsetValueEt;
	private TextView analogInput2OffsetUnitTv;
	private LinearLayout analogInput1OverrideTdhLl;
	private CheckBox overrideTdh1Checkbox;
	private LinearLayout analogInput1FactorLabelLineLl;
	private LinearLayout analogInput1FactorLayoutLl;
	private EditText analogInput1FactorValueEt;
	private LinearLayout analogInput2OverrideTdhLl;
	private CheckBox overrideTdh2Cb;
	private LinearLayout analogInput2FactorLabelLl;
	private LinearLayout analogInput2FactorLl;
	private EditText analogInput2FactorValueEt;
	private CheckBox analogInput1CompensationCheckbox;
	private CheckBox analogInput2Compensation_checkbox;
	private Spinner intervalSpinner;
	private TextView clockText;
	private TextView firmwareText;
	private TextView firmwareMpptText;
	private TextView serialText;
	private CheckBox timeCheck;
	private LinearLayout resetButtonLl;
	private TextView resetButton;
	private Button saveButton;
	private Button cancelButton;
	/**
	 * Shared instance from DeviceSettings.getInstance(); the controls are loaded from it, not from
	 * extras.
	 */
	private DeviceSettings deviceSettings;
	/**
	 * Filled in onCreate with a copy of the device settings bundle as it was on entry.
	 */
	Bundle originalDeviceSettings = new Bundle();
	private EditText sunSensorSerialNo;
	private LinearLayout tdhTypeHintLine;
	private TextView tdhTypeHintText;

	/**
	 * Saves the settings on click.
	 */
	private View.OnClickListener SaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			saveSettings();
		}
	};

	/**
	 * Asks for a reset on click.
	 */
	private View.OnClickListener ResetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			askForReset();
		}
	};

	/**
	 * Reloads the original values when going offline and updates the online status.
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The reload runs before setOnlineStatus, so controls changed while online are
				// reset to the loaded values before the new status is applied.
				if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
					// extras now points at originalExtras itself rather than at a copy, so any
					// later put into extras also lands in originalExtras. Of the values
					// loadControls reads, only the time-sync pair comes from extras; every other
					// control is reloaded from deviceSettings as it stands.
					extras = originalExtras;
					loadControls();
				}
				setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * Updates the shown irradiation from actual data.
	 */
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The irradiation arrives as a double and the int cast truncates toward zero, e.g.
			// 812.9 is shown as 812 and -0.7 as 0.
			setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
		}
	};
	
	/**
	 * Creates the layout content.
	 *
	 * @param savedInstanceState Passed to super.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BaseUtils.logMintEventOnCreate(TAG);
		setContentView(R.layout.pump_installation_settings_ps2);

		extras = getIntent().getExtras();
		if(extras == null) BaseUtils.restartAppWhenDataIsNull(this);
		// The copy is taken before the demo-pump branch below writes TIME_DIFFERENCE and
		// SYNCHRONIZE_TIME into extras, so originalExtras keeps the values the intent carried.
		// putAll copies only the top-level mappings.
		originalExtras.putAll(extras);

		deviceSettings = DeviceSettings.getInstance();
		if(deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(this);
		if(deviceSettings.getDeviceSettingBundle() == null) BaseUtils.restartAppWhenDataIsNull(this);
		originalDeviceSettings = new Bundle();
		// Snapshot of the device settings bundle, taken before any control is loaded or edited.
		originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

		int deviceClass = deviceSettings.getDeviceClass();
		// Only device classes 3 and 4 choose each input's maximum from that input's own WLM flag:
		// 6553.5 when set, 655.3 when not. Every other class uses 100 for both inputs.
		if (deviceClass == 3 || deviceClass == 4) {
			if (deviceSettings.isPressureWLMFlag()) {
				maxPressureRangeInput1 = 6553.5;
			} else {
				maxPressureRangeInput1 = 655.3;
			}
			if (deviceSettings.isPressureWLMFlag2()) {
				maxPressureRangeInput2 = 6553.5;
			} else {
				maxPressureRangeInput2 = 655.3;
			}
		} else {
			maxPressureRangeInput1 = 100;
			maxPressureRangeInput2 = 100;
		}

		// Initialize shared preferences.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

		IntentFilter connectStateFilter = new IntentFilter();
		connectStateFilter.addAction( Global.ONLINE_STATUS);
		// Registered before setOnlineStatus and loadControls run, so a status change broadcast
		// after this point reaches connectStateReceiver.
		registerReceiver( connectStateReceiver, connectStateFilter );

		// Mode 0 is Context.MODE_PRIVATE. A missing unit setting reads as false, which selects
		// non-US units.
		SharedPreferences settings = getSharedPreferences( Global.SETTINGS, 0 );
		// Create output class for unit conversion.
		output = new Output( settings.getBoolean( Global.SETTINGS_USE_US_UNITS, false ), true );

		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		TextView titleAddTv = (TextView) findViewById(R.id.title_add_tv);
		titleTv.setText(deviceSettings.getPumpName());

		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		// getProfile can return null for an unknown pump number; the title suffix is then left
		// empty instead of being built from the profile.
		if(pumpDatabase != null) {
			titleAddTv.setText(pumpDatabase.getPumpController() + " " +
					pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			titleAddTv.setText("");
		}

		// Bind the controls.
		nameText = (EditText)findViewById(R.id.name_value);
		controllerSpinner = (Spinner)findViewById(R.id.controller_value);
		pumpSpinner = (Spinner)findViewById(R.id.pump_value);
		batModeHighRunLayout = (LinearLayout)findViewById(R.id.batModeHighRunLayout);
		batModeCheckbox = (CheckBox)findViewById(R.id.batmode_checkbox);
		batModeHighRunCheckbox = (CheckBox)findViewById(R.id.batmodeHighRun_checkbox);
		tankFullCheckbox = (CheckBox)findViewById(R.id.tankfull_checkbox);
		stopFalseFlowLayout = (LinearLayout)findViewById(R.id.stopFalseFlowLayout);
		stopFalseFlowCheckbox = (CheckBox)findViewById(R.id.stopFalseFlow_checkbox);
		leasingModeLayout = (LinearLayout)findViewById(R.id.leasingModeLayout);
		leasingModeCheckbox = (CheckBox)findViewById(R.id.leasingModeCheckbox);
		sunswitchCheckbox = (CheckBox)findViewById(R.id.sunswitch_check);
		irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
		actualIrr1Tv = (TextView) findViewById(R.id.Act_Irr_1_value);
		irrLimitLabelLine1Ll = findViewById(R.id.IrrLimitLabelLine1);
		actIrr1ValueLl = findViewById(R.id.Act_Irr_1_value_layout);
		irrLimitLabelLine2Ll = findViewById(R.id.IrrLimitLabelLine2);
		irrLimitValueLine1Ll = findViewById(R.id.IrrLimitValueLine1);

		sunSensorSerialNo = findViewById(R.id.sun_sensor_serial_no);
		BaseUtils.enableButton(this, findViewById(R.id.sun_sensor_scan_button));

		IntentFilter actualDataFilter = new IntentFilter();
		actualDataFilter.addAction(Global.ACTUAL_DATA);
		// Registered only after the irradiation views above are bound.
		registerReceiver(actualDataReceiver, actualDataFilter);

		tdhValueLine = (LinearLayout)findViewById(R.id.TdhValueLine);
		tdhText = (EditText)findViewById(R.id.tdh_value);
		tdhUnit = (TextView)findViewById(R.id.tdh_unit);
		tdhTypeHintLine = findViewById(R.id.TdhTypeHintLine);
		tdhTypeHintText = findViewById(R.id.tdh_type_hint);
		cableLengthText = (EditText)findViewById(R.id.cable_length_value);
		cableLengthUnit = (TextView)findViewById(R.id.cable_length_unit);
		cableSizeSpinner = (Spinner)findViewById(R.id.cable_size_value);
		flowCheckbox = (CheckBox)findViewById(R.id.flow_check);
		flowText = (EditText)findViewById(R.id.pulse_value);
		flowUnit = (TextView)findViewById(R.id.flow_unit);
		flowChangeCheckbox = (CheckBox)findViewById(R.id.flow_unit_check);
		flowLabelLine = (LinearLayout)findViewById(R.id.flow_label_line);
		flowValueLine = (LinearLayout)findViewById(R.id.flow_value_line);
		flowValueSwapUnitLl = findViewById(R.id.flow_value_swap_unit);
		analogInput1Checkbox = (CheckBox)findViewById(R.id.analog_input_1_checkbox);
		analogInput1Text = (EditText)findViewById(R.id.analog_input_1_value);
		analogInput1Unit = (TextView)findViewById(R.id.analog_input_1_unit);
		analogInput1Spinner = (Spinner)findViewById(R.id.analog_input_1_spinner);
		analogInput1SpinnerTitle = findViewById(R.id.analog_input_1_spinner_title);
		analogInput1SpinnerLine = findViewById(R.id.analog_input_1_spinner_line);
		analogInput1LabelLine = findViewById(R.id.analog_input_1_label_line);
		analogInput1ValueLine = findViewById(R.id.analog_input_1_detail_layout);
		analogInput1OffsetLayoutLl = findViewById(R.id.analog_input_1_offset_layout);
		analogInput1OffsetValueEt = findViewById(R.id.analog_input_1_offset_value);
		analogInput1OffsetUnitTv = findViewById(R.id.analog_input_1_offset_unit);
		analogInput1OverrideTdhLl = findViewById(R.id.analog_input_1_override_tdh);
		overrideTdh1Checkbox = findViewById(R.id.override_tdh_1_checkbox);
		analogInput1CompensationCheckbox = (CheckBox)findViewById(R.id.compensation_input_1_checkbox);
		analogInput1FactorLabelLineLl = findViewById(R.id.analog_input_1_factor_label_line);
		analogInput1FactorLayoutLl = findViewById(R.id.analog_input_1_factor_layout);
		analogInput1FactorValueEt = findViewById(R.id.analog_input_1_factor_value);
		analogInput2Checkbox = (CheckBox)findViewById(R.id.analog_input_2_checkbox);
		analogInput2Text = (EditText)findViewById(R.id.analog_input_2_value);
		analogInput2Unit = (TextView)findViewById(R.id.analog_input_2_unit);
		analogInput2Spinner = (Spinner)findViewById(R.id.analog_input_2_spinner);
		analogInput2SpinnerTitle = findViewById(R.id.analog_input_2_spinner_title);
		analogInput2SpinnerLine = findViewById(R.id.analog_input_2_spinner_line);
		analogInput2LabelLine = findViewById(R.id.analog_input_2_label_line);
		analogInput2ValueLine = findViewById(R.id.analog_input_2_detail_layout);
		analogInput2_offset_layout = findViewById(R.id.analog_input_2_offset_layout);
		analogInput2OffsetValueEt = findViewById(R.id.analog_input_2_offset_value);
		analogInput2OffsetUnitTv = findViewById(R.id.analog_input_2_offset_unit);
		analogInput2OverrideTdhLl = findViewById(R.id.analog_input_2_override_tdh);
		overrideTdh2Cb = findViewById(R.id.override_tdh_2_checkbox);
		analogInput2Compensation_checkbox = (CheckBox)findViewById(R.id.compensation_input_2_checkbox);
		analogInput2FactorLabelLl = findViewById(R.id.analog_input_2_factor_label_line);
		analogInput2FactorLl = findViewById(R.id.analog_input_2_factor_layout);
		analogInput2FactorValueEt = findViewById(R.id.analog_input_2_factor_value);
		intervalSpinner = (Spinner)findViewById(R.id.sample_rate_value);
		clockText = (TextView)findViewById(R.id.time_value);
		timeCheck = (CheckBox)findViewById(R.id.time_check);
		resetButtonLl = (LinearLayout)findViewById(R.id.reset_button_layout);
		resetButton = (TextView)findViewById(R.id.reset_button);
		// The row and its text both get the reset listener, so a tap on either one asks for a
		// reset.
		resetButtonLl.setOnClickListener(ResetClickListener);
		resetButton.setOnClickListener(ResetClickListener);
		firmwareText = (TextView)findViewById(R.id.firmware_value);
		serialText = (TextView)findViewById(R.id.serial_value);
		firmwareMpptText = (TextView)findViewById(R.id.firmware_psk2_value);
		saveButton = (Button) findViewById( R.id.save_button );
		saveButton.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(this, saveButton);
		cancelButton = (Button) findViewById( R.id.cancel_button );
		cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(this, cancelButton);

		// A missing ONLINE_STATUS key reads as false, so the screen starts in the offline state.
		setOnlineStatus(extras.getBoolean( Global.ONLINE_STATUS ));

		// Check for demo pump.
		if(extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
			extras.putInt(Global.TIME_DIFFERENCE, 1);
			extras.putBoolean(Global.SYNCHRONIZE_TIME, false);
			// A demo pump never starts out needing a save, even if the intent asked for time sync.
			mustSave = false;
			BaseUtils.enableButton(this, cancelButton);
			BaseUtils.enableButton(this, saveButton);
		} else if(extras.getBoolean( Global.SYNCHRONIZE_TIME ))
			mustSave = true;

		// Get the pump database.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		// Load the controls.
		loadControls();

		// Focus is requested only after loadControls has filled the name field.
		nameText.requestFocus();
	}

	/**
	 * Loads the controls with the data from bundle.
     */
	private void loadControls() {
		// Name
		loadName(deviceSettings.getPumpName());
		// Controller
		loadController(deviceSettings.getPumpNo());
		// Pumps
		loadPumps(deviceSettings.getPumpNo(), false);
		// Battery-Mode Tank Limit
		loadBatteryMode(deviceSettings.isBatteryModeFlag());
		// Battery-Mode High Run
		loadBatModeHighRun(deviceSettings.isBatteryModeHighRunFlag());
		// Tank Full Limit
		loadTankFull(deviceSettings.isTankFullDelayFlag());
		// StopFalseFlow
		loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
		// Irradiation
		loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(),deviceSettings.getSunSensorSerialId());
		// Lift (TDH)
		loadLift((int)deviceSettings.getTDHValue());
		// Cable length
		loadCableLength(deviceSettings.getCableLengthValue());
		// Cable size
		loadCableSize(deviceSettings.getCableSizeValue());
		// Flow
		loadFlow(deviceSettings.isFlowMeterFlag(), (int)deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
		// Analog input 1
		loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset(), deviceSettings.isSpeedPoti1Flag());
		// Analog input 2
		loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset(), deviceSettings.isSpeedPoti2Flag());
		// Rate
		loadRate(deviceSettings.getSampleRateValue());
		// Time sync
		loadTimeSync(extras.getInt(Global.TIME_DIFFERENCE), extras.getBoolean( Global.SYNCHRONIZE_TIME));
		// Info
		loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(), deviceSettings.getPumpSoftwareVersion());
		// Leasing mode
		loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
	}
}
