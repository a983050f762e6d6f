/*
 * Runs a settings screen for a remote communicator and returns the edited values to the caller as
 * an activity result. The launch intent's extras Bundle is the shared state: broadcast receivers
 * write device values into it, widget listeners write the user's choices into it, and startCommand
 * hands it back before finishing. Broadcast order matters, because the settings receiver reads the
 * firmware version stored by the status receiver, and the APN receiver reads the APN option stored
 * by the settings receiver. Whitelist rights from the database and a super-user preference decide
 * which sections stay visible. Protocol versions 0 and 1 use different sample-rate codes and extra
 * keys from later versions.
 */
package com.torvifen.communicator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Constant;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;

public class CommSettings extends AppCompatActivity {
    private static final String TAG = "CommSettings";
    private SharedPreferencesHelper sharedPreferencesHelper;
    private EditText CommNameText;
    /**
     * Bundle taken from the launch intent in onCreate and changed in place. Receivers add device
     * values to it, listeners add the user's choices, and startCommand returns the whole Bundle as
     * the result.
     */
    private Bundle extras;
    private DeviceSettings deviceSettings;
    private Spinner changeSampleSpinner, changeNetworkSettingsSpinner;
    private TextView mobileCountryCodeTextView, mobileNetworkCodeTextView;
    private EditText mobileCountryCodeText, mobileNetworkCodeText;
    private LinearLayout actualMccLayout, actualMncLayout;
    private TextView actualMccValue, actualMncValue;
    private ScrollView scrollView;
    private String commFirmware;
    private LinearLayout retryTitle, comm_role_commands_change_network_operator;
    private CheckBox retryCheckBox;
    private ImageView help_retry_choice;

    private LinearLayout retry_value_layout;
    private EditText retryValueText;
    private TextView retryValueUnit;

    private LinearLayout session_limit_layout;
    private EditText session_limit_value;
    private TextView session_limit_unit;
    private ImageView retry_line;

    /**
     * Set by settingsReceiver, or by ShowProgressTask after its timeout. ShowProgressTask keeps
     * its progress dialog up while this stays false.
     */
    private boolean settingsReady = false;
    /**
     * Set when the status broadcast reports a firmware version below 3.11, or no version at all.
     * It locks the network spinner into mode 2 and changes the network help text.
     */
    private boolean updateFirmwareFlag = false;
    private String commName = "";
    /**
     * Starting values only. settingsReceiver overwrites both with the device's configured MCC and
     * MNC before the network spinner shows them.
     */
    private int mccSetting = 262;
    private int mncSetting = 3;
    private boolean retrySettings = false;
    /**
     * Retry value reported by the device. startCommand falls back to it when the retry field is
     * hidden or empty.
     */
    private int retryValue = 30;
    private int retrySessionLimit = 0;
    /**
     * Rights decoded in onCreate from bit flags in the whitelist entry. Without the right, a
     * section is hidden unless the super-user preference is set.
     */
    private boolean networkSettingsRightFlag = false;
    private boolean connectionTimoutRightFlag = false;

    private CheckBox anpSettingsCheckBox;
    private CheckBox apnAutoCheckBox, apnManualCheckBox;
    private ImageView help_apn_choice, help_apn_auto_choice, help_apn_manual_choice;
    private LinearLayout apn_value_layout;
    private EditText apnValue;
    private ImageView apn_line;
    /**
     * True when the device uses an APN option. The auto and manual checkboxes change it, and
     * startCommand writes it back together with apnName.
     */
    private boolean apnSettings = false;
    private String apnName = "";
    private boolean apnRightFlag = false;

    /**
     * Normalizes the name when the field loses focus: it drops non-ASCII characters, restores the
     * last accepted name if the field is empty, and caps the length at 30 characters. startCommand
     * also calls it directly, so a field that still has focus is cleaned before saving.
     */
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // Replace all non ASCII characters
                    CommNameText.setText(CommNameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));

                    // Restore the previous name if the Edit Text is empty
                    if (CommNameText.getText().length() <= 0) {
                        CommNameText.setText(commName);
                    }

                    // A 35-character name keeps its first 30 characters. Exactly 30 characters
                    // passes through unchanged, because substring(0, 30) returns the same text.
                    if (CommNameText.getText().toString().length() >= 30) {
                        CommNameText.setText(CommNameText.getText().toString().substring(0, 30));
                    }
                    commName = CommNameText.getText().toString();

                } catch (Exception e) {
                    // On any failure the field reverts to the last accepted name, so commName
                    // never holds a half-processed value.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    CommNameText.setText(commName);
                }
            }
        }
    };

    /**
     * Listener on the Save Button.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // Taking focus away from the APN field runs its focus listener, which stores the typed
            // text in apnName before the confirmation dialog can lead to startCommand.
            apnValue.clearFocus();
            showWarning();
        }
    };

    /**
     * The back navigation button listener - finish activity
     */
    private View.OnClickListener backOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * Receiver for actual network mcc and mnc status msg
     */
    private BroadcastReceiver actualNetworkSettingsReceiver = new BroadcastReceiver() {
        // Handles status broadcasts. It stores the actual MCC and MNC in the shared extras for
        // display, and records the firmware version that settingsReceiver later uses to pick a
        // network mode.
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // Pass all extras onto the activity intent for the pump to load up
            Bundle extras = intent.getExtras();
            // loadNetworkSettingsSpinner and NetworkSettingsOnItemSelectedListener read these two
            // keys to fill the actual-MCC/MNC row. A value of 0 is shown there as "-".
            CommSettings.this.extras.putInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE, extras.getInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE));
            CommSettings.this.extras.putInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE, extras.getInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE));
            commFirmware = extras.getString(Global.COMM_STATUS_FIRMWARE_VERSION);

            double version = 0.0; // initialize to zero
            // If the broadcast carries no firmware string, version stays 0.0 and the next check
            // sets updateFirmwareFlag.
            if (commFirmware != null) {
                version = Double.parseDouble(commFirmware);
            }
            // For example, "3.10" parses to 3.1 and sets the flag, while "3.11" or "4.0" leave it
            // unchanged. The flag is only ever set here, never cleared.
            if (version < 3.11) {
                updateFirmwareFlag = true;
            }
        }
    };

    /**
     * Receiver for comm settings msg
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        // Fills the screen from the device's settings broadcast: name, sample period, network
        // mode, retry values and the APN option. At the end it sets settingsReady, which lets the
        // progress task finish.
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // Pass all extras onto the activity intent for the pump to load up
            Bundle extras = intent.getExtras();
            // Old protocols send the sample rate under a different key. Both are copied into
            // COMM_SETTINGS_SAMPLE_RATE, so loadSampleSpinner only has to read one key.
            if (CommSettings.this.deviceSettings.getProtocolVersion() == 0 || CommSettings.this.deviceSettings.getProtocolVersion() == 1) {
                CommSettings.this.extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE, extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE));
            } else {
                CommSettings.this.extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE, extras.getInt(Global.V2_COMM_SAMPLE_RATE));
            }
            // Even for protocol 0 or 1 the name is read from the V2 key. onCreate disables the
            // name field for those protocols, so any edit made there is not possible anyway.
            commName = extras.getString(Global.V2_COMM_NAME);

            double version = 0.0; // initialize to zero
            if (commFirmware != null) {
                version = Double.parseDouble(commFirmware);
            }
            // loadName also attaches the name focus listener, so name clean-up only starts once a
            // name has been loaded.
            loadName(commName);
            loadSampleSpinner(CommSettings.this.extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE));
            mccSetting = extras.getInt(Global.V2_COMM_SETTINGS_MCC);
            mncSetting = extras.getInt(Global.V2_COMM_SETTINGS_MNC);

            // Choosing the network mode depends on firmware data from
            // actualNetworkSettingsReceiver. If this broadcast arrives first, commFirmware is
            // still null and the flag is still false, so the code takes the older-firmware branch
            // using version 0.0.
            if (updateFirmwareFlag) {
                loadNetworkSettingsSpinner(2);
            } else {
                // From firmware 4.1 on, a configured MCC and MNC of 0 and 0 means automatic (mode
                // 0), and any other pair means manual (mode 1). showWarning writes exactly 0 and 0
                // when the user picks automatic.
                if (version >= 4.1) {
                    if (mccSetting == 0 && mncSetting == 0) {
                        // default 0
                        loadNetworkSettingsSpinner(0);
                    } else {
                        // current 1
                        loadNetworkSettingsSpinner(1);
                    }
                } else {
                    // Before firmware 4.1 the device reports its mode directly. A network mode of
                    // 2 maps to manual, and anything else maps to automatic.
                    if (extras.getInt(Global.COMM_STATUS_NETWORK_MODE) == 2) {
                        loadNetworkSettingsSpinner(1);
                    } else {
                        loadNetworkSettingsSpinner(0);
                    }
                }
            }

            // These three values are kept in fields as well as shown, so that startCommand can
            // fall back to them when the widgets are hidden or empty.
            retrySettings = extras.getBoolean(Global.V2_COMM_RETRY_SETTINGS);
            retryValue = extras.getInt(Global.V2_COMM_RETRY_VALUE);
            retrySessionLimit = extras.getInt(Global.V2_COMM_SESSION_LIMIT);
            // The value and session-limit rows are shown only while retry is enabled. When retry
            // is off they are hidden, and the text fields keep whatever they held before.
            if (retrySettings) {
                retry_value_layout.setVisibility(View.VISIBLE);
                retryCheckBox.setChecked(true);
                retryValueText.setText(""+retryValue);

                session_limit_layout.setVisibility(View.VISIBLE);
                session_limit_value.setText(""+retrySessionLimit);
            } else {
                retry_value_layout.setVisibility(View.GONE);
                session_limit_layout.setVisibility(View.GONE);
                retryCheckBox.setChecked(false);
            }

            // The listener is attached only after the initial setChecked, so loading the device
            // value does not run the user-toggle logic.
            retryCheckBox.setOnCheckedChangeListener(retryOnCheckedChangeListener);
            retryCheckBox.invalidate();

            // onCreate always makes the network section visible. It is hidden only here, once the
            // settings have arrived, when the communicator lacks the network right and the user is
            // not a super user.
            if (!networkSettingsRightFlag &&
                    !sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false)) {
                comm_role_commands_change_network_operator.setVisibility(View.GONE);
            }
            // This repeats the retry hiding from onCreate. It is needed because the retry branch
            // above may just have made the value and session-limit rows visible again.
            if (!connectionTimoutRightFlag &&
                    !sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false)) {
                retryTitle.setVisibility(View.GONE);
                retryCheckBox.setVisibility(View.GONE);
                help_retry_choice.setVisibility(View.GONE);

                retry_value_layout.setVisibility(View.GONE);
                retryValueText.setVisibility(View.GONE);
                retryValueUnit.setVisibility(View.GONE);

                session_limit_layout.setVisibility(View.GONE);
                session_limit_value.setVisibility(View.GONE);
                session_limit_unit.setVisibility(View.GONE);
                retry_line.setVisibility(View.GONE);
            }

            // apn
            apnSettings = extras.getBoolean(Global.V2_COMM_APN_OPTION);

            // This must come last, because ShowProgressTask dismisses its dialog as soon as it
            // sees this flag, and by then the widgets should be filled.
            settingsReady = true;
        }
    };

    CompoundButton.OnCheckedChangeListener retryOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Setting the state the box already has does not fire the listener again. After that,
            // the code shows or hides the retry rows and records the choice in retrySettings.
            retryCheckBox.setChecked(isChecked);
            if(isChecked) {
                retry_value_layout.setVisibility(View.VISIBLE);
                session_limit_layout.setVisibility(View.VISIBLE);
                retrySettings = true;
            } else {
                retry_value_layout.setVisibility(View.GONE);
                session_limit_layout.setVisibility(View.GONE);
                retrySettings = false;
            }
        }
    };

    /**
     * Receiver for comm apn settings msg
     */
    private BroadcastReceiver apnSettingsReceiver = new BroadcastReceiver() {
        // Applies the APN broadcast. It reads apnSettings, which settingsReceiver stored earlier,
        // so the settings broadcast has to arrive first for the checkboxes to reflect the device.
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // Pass all extras onto the activity intent for the pump to load up
            Bundle extras = intent.getExtras();
            apnName = extras.getString(Global.V2_COMM_APN_VALUE);

            // With the option on, an empty APN name means automatic APN and a non-empty name means
            // manual with the name shown. For example, "" checks auto, and "internet" checks
            // manual and fills the field.
            if (apnSettings) {
                anpSettingsCheckBox.setChecked(true);
                help_apn_auto_choice.setVisibility(View.VISIBLE);
                help_apn_manual_choice.setVisibility(View.VISIBLE);

                // The setChecked calls below do not reach the auto/manual logic, because those
                // listeners return early when the box is not being pressed.
                if (apnName.equals("")) {
                    apnAutoCheckBox.setChecked(true);
                    apnManualCheckBox.setChecked(false);
                    apn_value_layout.setVisibility(View.GONE);
                    apnValue.setText(apnName);
                } else {
                    apnAutoCheckBox.setChecked(false);
                    apnManualCheckBox.setChecked(true);
                    apn_value_layout.setVisibility(View.VISIBLE);
                    apnValue.setText(apnName);
                }
            } else {
                anpSettingsCheckBox.setChecked(false);
                apnAutoCheckBox.setChecked(false);
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setChecked(false);
                apnManualCheckBox.setVisibility(View.GONE);
                apn_value_layout.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apnValue.setText("");
            }

            // Without the APN right the whole section is hidden, whatever the device reported. The
            // super-user preference does not override this, unlike the retry and network sections.
            if (!apnRightFlag) {
                anpSettingsCheckBox.setVisibility(View.GONE);
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setVisibility(View.GONE);
                help_apn_choice.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apn_value_layout.setVisibility(View.GONE);
                apn_line.setVisibility(View.GONE);
            }

            anpSettingsCheckBox.invalidate();
            apnAutoCheckBox.invalidate();
            apnManualCheckBox.invalidate();
            // The APN field only starts normalizing its text after the device's APN value has been
            // loaded into it.
            apnValue.setOnFocusChangeListener(apnValueOnFocusChangeListener);
        }
    };

    /**
     * When the master APN box is switched on, the auto and manual choices are revealed. When it is
     * switched off, they are hidden and unchecked, and apnName and apnSettings are cleared, so
     * startCommand sends option false with an empty name.
     */
    CompoundButton.OnCheckedChangeListener apnSettingsOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            anpSettingsCheckBox.setChecked(isChecked);
            if(isChecked) {
                apnAutoCheckBox.setVisibility(View.VISIBLE);
                apnManualCheckBox.setVisibility(View.VISIBLE);
                help_apn_auto_choice.setVisibility(View.VISIBLE);
                help_apn_manual_choice.setVisibility(View.VISIBLE);
                // Moving focus to the divider takes it away from the APN field, which makes that
                // field's focus listener store any typed text.
                apn_line.requestFocus();
            } else {
                apnAutoCheckBox.setVisibility(View.GONE);
                apnManualCheckBox.setVisibility(View.GONE);
                help_apn_auto_choice.setVisibility(View.GONE);
                help_apn_manual_choice.setVisibility(View.GONE);
                apnAutoCheckBox.setChecked(false);
                apnManualCheckBox.setChecked(false);
                apnValue.setText("");
                apnName = "";
                apnSettings = false;
                apnValue.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Makes auto and manual exclusive choices. Only a user tap gets past the isPressed check, so
     * unchecking the other box from here, or setting the boxes from a receiver, does not set off
     * this logic.
     */
    CompoundButton.OnCheckedChangeListener apnAutoOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            apnAutoCheckBox.setChecked(isChecked);
            if (!buttonView.isPressed()) return;
            if(isChecked) {
                apnSettings = true;
                // This unchecks the manual box. Its listener returns at the isPressed check
                // because that box was not tapped, so the two listeners do not call each other
                // back and forth.
                apnManualCheckBox.setChecked(false);
                apn_value_layout.setVisibility(View.GONE);
                apnValue.setVisibility(View.GONE);
            } else {
                apnSettings = false;
            }
        }
    };

    /**
     * Manual choice: it sets the option, unchecks auto, and shows the APN field with focus so the
     * user can type a name. Unticking it hides the field and clears apnSettings.
     */
    CompoundButton.OnCheckedChangeListener apnManualOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            apnManualCheckBox.setChecked(isChecked);
            if (!buttonView.isPressed()) return;
            if(isChecked) {
                apnSettings = true;
                apnAutoCheckBox.setChecked(false);
                apn_value_layout.setVisibility(View.VISIBLE);
                apnValue.setVisibility(View.VISIBLE);
                apnValue.requestFocus();
            } else {
                apn_value_layout.setVisibility(View.GONE);
                apnValue.setVisibility(View.GONE);
                apnSettings = false;
            }
        }
    };

    /**
     * Normalizes the APN text when the field loses focus: it strips non-ASCII characters, caps the
     * length at 99 characters, and stores the result in apnName, which startCommand sends back.
     */
    View.OnFocusChangeListener apnValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                try {
                    // Replace all non ASCII characters
                    apnValue.setText(apnValue.getText().toString().replaceAll("[^\\p{ASCII}]", ""));

                    if (apnValue.getText().length() <= 0) {
                        apnValue.setText("");
                    }

                    // A 120-character entry keeps its first 99 characters. An entry of exactly 99
                    // characters is unchanged.
                    if (apnValue.getText().toString().length() >= 99) {
                        apnValue.setText(apnValue.getText().toString().substring(0, 99));
                    }
                    apnName = apnValue.getText().toString();

                } catch (Exception e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                    // On failure the field shows the last stored apnName again, so the field and
                    // apnName stay in step.
                    apnValue.setText(apnName);
                }
            }
        }
    };

    /**
     * The comm status receiver.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // Closes the screen as soon as the communicator is reported offline. A broadcast without
        // extras throws here and is handled the same way.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    finish(); // Return to previous screen
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                finish(); // Return to previous screen
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Log that we are here
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.comm_settings);
        // This Bundle is the one that gets changed and returned in startCommand, so every value
        // put into it by a receiver or listener also goes back to the caller.
        extras = this.getIntent().getExtras();
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        final Database db = Global.getDb(getApplicationContext());
        deviceSettings = DeviceSettings.getInstance();

        // Listen for comm status changes - connected or not
        IntentFilter statusFilter = new IntentFilter();
        // All four receivers are registered before any widget exists, but each one only touches
        // widgets when a broadcast arrives. onDestroy unregisters all four.
        statusFilter.addAction(Global.ONLINE_STATUS);
        registerAppReceiver(connectStateReceiver, statusFilter);

        // Listen for comm status changes - actual network settings
        IntentFilter actualNetworkSettingsFilter = new IntentFilter();
        actualNetworkSettingsFilter.addAction(Global.COMM_STATUS);
        registerAppReceiver(actualNetworkSettingsReceiver, actualNetworkSettingsFilter);

        // Listen for comm settings msg
        IntentFilter commSettings = new IntentFilter();
        commSettings.addAction(Global.COMM_SETTINGS);
        registerAppReceiver(settingsReceiver, commSettings);

        // Listen for comm apn settings msg
        IntentFilter commApnSettings = new IntentFilter();
        commApnSettings.addAction(Global.COMM_APN_SETTINGS);
        registerAppReceiver(apnSettingsReceiver, commApnSettings);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        CommNameText = (EditText) findViewById(R.id.comm_name_value2);
        changeSampleSpinner = (Spinner) this.findViewById(R.id.trigger_change_sample_spinner);
        changeNetworkSettingsSpinner = (Spinner) this.findViewById(R.id.change_network_settings_spinner);
        comm_role_commands_change_network_operator = (LinearLayout) findViewById(R.id.comm_role_commands_change_network_operator);
        mobileCountryCodeTextView = (TextView) findViewById(R.id.mobile_country_code_text);
        mobileNetworkCodeTextView = (TextView) findViewById(R.id.mobile_network_code_text);
        mobileCountryCodeText = (EditText) findViewById(R.id.mobile_country_code_value);
        mobileNetworkCodeText = (EditText) findViewById(R.id.mobile_network_code_value);
        actualMccValue = (TextView) findViewById(R.id.Act_mcc_value);
        actualMncValue = (TextView) findViewById(R.id.Act_mnc_value);
        actualMccLayout = (LinearLayout) findViewById(R.id.ActMCCLine);
        actualMncLayout = (LinearLayout) findViewById(R.id.ActMNCLine);

        retryTitle = (LinearLayout) findViewById(R.id.retry_title);
        retryCheckBox = (CheckBox) findViewById(R.id.retry_checkbox);
        help_retry_choice = (ImageView) findViewById(R.id.help_retry_choice);

        retry_value_layout = (LinearLayout) findViewById(R.id.retry_value_layout);
        retryValueText = (EditText) findViewById(R.id.set_retry_value);
        retryValueUnit = (TextView) findViewById(R.id.set_retry_unit);

        session_limit_layout = (LinearLayout) findViewById(R.id.session_limit_layout);
        session_limit_value = (EditText) findViewById(R.id.session_limit_value);
        session_limit_unit = (TextView) findViewById(R.id.session_limit_unit);
        retry_line = (ImageView) findViewById(R.id.retry_line);

        anpSettingsCheckBox = (CheckBox) findViewById(R.id.apn_checkbox);
        apnAutoCheckBox = (CheckBox) findViewById(R.id.apn_auto_checkbox);
        apnManualCheckBox = (CheckBox) findViewById(R.id.apn_manual_checkbox);
        help_apn_choice = (ImageView) findViewById(R.id.help_apn_choice);
        help_apn_auto_choice = (ImageView) findViewById(R.id.help_apn_auto_choice);
        help_apn_manual_choice = (ImageView) findViewById(R.id.help_apn_manual_choice);
        help_apn_choice = (ImageView) findViewById(R.id.help_apn_choice);
        apn_value_layout = (LinearLayout) findViewById(R.id.apn_value_layout);
        apnValue = (EditText) findViewById(R.id.apn_value);
        apn_line = (ImageView) findViewById(R.id.apn_line);

        // Buttons
        Button b = (Button)findViewById(R.id.back_button);
        b.setOnClickListener(backOnClickListener);
        BaseUtils.enableButton(this, b);

        b = (Button)findViewById(R.id.save_button);
        b.setOnClickListener(saveClickListener);
        BaseUtils.enableButton(this, b);

        titleView.setText(this.extras.getString(Global.COMM_NAME));

        // A demo communicator gets no broadcasts. It is filled locally with a fixed name, sample
        // code 110 (shown at index 1), and automatic network mode, and no progress wait is
        // started.
        if (this.extras.getInt(Global.COMM_IS_DEMO_COMM, 0) == 1) {
            loadName("Demo Communicator");
            this.extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE, 110);
            loadSampleSpinner(this.extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE));
            loadNetworkSettingsSpinner(0);
        } else {
            // For a real communicator the widgets stay empty until settingsReceiver runs.
            // Meanwhile the task shows a progress dialog, for about seven seconds at most.
            new ShowProgressTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Update apn settings/network settings/retry/connection timeout permissions from within the database
        apnRightFlag = false; // initialize
        networkSettingsRightFlag = false; // initialize
        connectionTimoutRightFlag = false; // initialize
        if (this.extras.getInt(Global.COMM_IS_DEMO_COMM, 0) != 1) {
            // The communicator name extra is parsed as an integer to look up its whitelist rights.
            // If no entry is returned, all three rights stay false.
            int[] commRights = db.queryWhiteListRights(Integer.parseInt(this.extras.getString(Global.COMM_NAME)));
            if (commRights != null) {
                // Rights are bit flags in the third entry
                apnRightFlag = ((commRights[2] & 0x80) == 0x80);

                // Each right is one bit of the third entry. For example, a value of 0xE0 grants
                // APN, network and connection timeout, while 0x40 grants network only.
                networkSettingsRightFlag = ((commRights[2] & 0x40) == 0x40);

                connectionTimoutRightFlag = ((commRights[2] & 0x20) == 0x20);
            }
        }

        // retry
        if (!connectionTimoutRightFlag &&
                !sharedPreferencesHelper.getBoolean(Global.SUPER_USER, false)) {
            // The retry section starts hidden unless the communicator has the connection-timeout
            // right or the user is a super user. settingsReceiver later adjusts the value rows to
            // match the device's retry flag.
            retryTitle.setVisibility(View.GONE);
            retryCheckBox.setVisibility(View.GONE);
            help_retry_choice.setVisibility(View.GONE);

            retry_value_layout.setVisibility(View.GONE);
            retryValueText.setVisibility(View.GONE);
            retryValueUnit.setVisibility(View.GONE);

            session_limit_layout.setVisibility(View.GONE);
            session_limit_value.setVisibility(View.GONE);
            session_limit_unit.setVisibility(View.GONE);
            retry_line.setVisibility(View.GONE);
        } else {
            retryTitle.setVisibility(View.VISIBLE);
            retryCheckBox.setVisibility(View.VISIBLE);
            help_retry_choice.setVisibility(View.VISIBLE);

            retry_value_layout.setVisibility(View.VISIBLE);
            retryValueText.setVisibility(View.VISIBLE);
            retryValueUnit.setVisibility(View.VISIBLE);

            session_limit_layout.setVisibility(View.VISIBLE);
            session_limit_value.setVisibility(View.VISIBLE);
            session_limit_unit.setVisibility(View.VISIBLE);
            retry_line.setVisibility(View.VISIBLE);
        }

        // network
        comm_role_commands_change_network_operator.setVisibility(View.VISIBLE);

        // apn
        if (apnRightFlag) {
            // With the APN right, the choice boxes start visible but the value field starts
            // hidden. apnSettingsReceiver then sets the checks and the field from the device.
            anpSettingsCheckBox.setVisibility(View.VISIBLE);
            apnAutoCheckBox.setVisibility(View.VISIBLE);
            apnManualCheckBox.setVisibility(View.VISIBLE);
            help_apn_choice.setVisibility(View.VISIBLE);
            help_apn_auto_choice.setVisibility(View.VISIBLE);
            help_apn_manual_choice.setVisibility(View.VISIBLE);
            apn_value_layout.setVisibility(View.GONE);
            apn_line.setVisibility(View.VISIBLE);
        } else {
            anpSettingsCheckBox.setVisibility(View.GONE);
            apnAutoCheckBox.setVisibility(View.GONE);
            apnManualCheckBox.setVisibility(View.GONE);
            help_apn_choice.setVisibility(View.GONE);
            help_apn_auto_choice.setVisibility(View.GONE);
            help_apn_manual_choice.setVisibility(View.GONE);
            apn_value_layout.setVisibility(View.GONE);
            apn_line.setVisibility(View.GONE);
        }

        // The APN listeners are attached here, before any APN broadcast. The receiver's setChecked
        // calls still run them, but the auto and manual listeners stop at their isPressed check.
        anpSettingsCheckBox.setOnCheckedChangeListener(apnSettingsOnCheckedChangeListener);
        apnAutoCheckBox.setOnCheckedChangeListener(apnAutoOnCheckedChangeListener);
        apnManualCheckBox.setOnCheckedChangeListener(apnManualOnCheckedChangeListener);

        // Only protocol versions above 1 can change the name
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
            // Protocols 0 and 1 cannot rename the device. The field is disabled, and the current
            // name is shown as a hint instead.
            CommNameText.setEnabled(false);
            CommNameText.setHint(this.extras.getString(Global.COMM_NAME));
        } else {
            CommNameText.setEnabled(true);
        }

    }

    /**
     * From Android 13 (TIRAMISU) on, dynamically registered receivers must declare whether they
     * are exported. RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Setting the text before attaching the listener means the first clean-up happens on a later
     * loss of focus, not during loading.
     */
    private void loadName (String name) {
        CommNameText.setText(name);
        CommNameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * Builds the four sample-period choices and selects the one that matches the device code.
     * SampleRateOnItemSelectedListener turns the selected position back into a code in
     * COMM_SETTINGS_SAMPLE_RATE_NEW.
     */
    private void loadSampleSpinner(Integer sample) {
        ArrayList<String> sampleArray = new ArrayList<String>();
        sampleArray.add(getString(R.string.com_com_sample_5min));
        sampleArray.add(getString(R.string.com_com_sample_10min));
        sampleArray.add(getString(R.string.com_com_sample_30min));
        sampleArray.add(getString(R.string.com_com_sample_60min));

        ArrayAdapter sampleArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sampleArray);
        sampleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        changeSampleSpinner.setAdapter(sampleArrayAdapter);
        changeSampleSpinner.setOnItemSelectedListener(new SampleRateOnItemSelectedListener());

        // Old-protocol codes 105, 110, 130 and 160 and new-protocol codes 3, 4, 5 and 6 map to
        // positions 0 to 3. Any unknown code, including 0 from a missing extra, falls back to
        // position 1.
        switch (sample) {
            case 110:
                changeSampleSpinner.setSelection(1);
                break;
            case 130:
                changeSampleSpinner.setSelection(2);
                break;
            case 160:
                changeSampleSpinner.setSelection(3);
                break;
            case 105:
            case 3:
                changeSampleSpinner.setSelection(0);
                break;
            case 4:
                changeSampleSpinner.setSelection(1);
                break;
            case 5:
                changeSampleSpinner.setSelection(2);
                break;
            case 6:
                changeSampleSpinner.setSelection(3);
                break;
            default:
                changeSampleSpinner.setSelection(1);
                break;
        }
    }

    /**
     * Inverse of the switch in loadSampleSpinner, chosen by protocol version. For example,
     * position 2 writes 130 for protocol 0 or 1 and 5 otherwise. startCommand then copies it into
     * the key for that protocol.
     */
    public class SampleRateOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
                switch (pos) {
                    case 0:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 105);
                        break;

                    case 1:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 110);
                        break;

                    case 2:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 130);
                        break;

                    case 3:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 160);
                        break;
                }
            } else {
                switch (pos) {
                    case 0:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 3);
                        break;

                    case 1:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 4);
                        break;

                    case 2:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 5);
                        break;

                    case 3:
                        extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW, 6);
                        break;
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    }

    /**
     * Sets up the network spinner in one of three modes. Mode 0 is automatic and editable, mode 1
     * is manual with the configured and actual codes shown, and mode 2 is automatic and locked,
     * used when the firmware flag is set.
     */
    private void loadNetworkSettingsSpinner(Integer comm_role_network_settings) {
        ArrayList<String> sampleArray = new ArrayList<String>();
        sampleArray.add(getString(R.string.com_network_settings1));
        sampleArray.add(getString(R.string.com_network_settings2));

        ArrayAdapter sampleArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, sampleArray);
        sampleArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        changeNetworkSettingsSpinner.setAdapter(sampleArrayAdapter);
        changeNetworkSettingsSpinner.setOnItemSelectedListener(new SampleRateOnItemSelectedListener());

        // Any value other than 1 or 2 is treated like mode 0.
        switch (comm_role_network_settings) {
            case 1:
                changeNetworkSettingsSpinner.setSelection(1);
                mobileCountryCodeTextView.setVisibility(View.VISIBLE);
                mobileNetworkCodeTextView.setVisibility(View.VISIBLE);
                mobileCountryCodeText.setVisibility(View.VISIBLE);
                mobileNetworkCodeText.setVisibility(View.VISIBLE);
                changeNetworkSettingsSpinner.setEnabled(true);

                actualMccLayout.setVisibility(View.VISIBLE);
                actualMncLayout.setVisibility(View.VISIBLE);
                int actualMcc = extras.getInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE);
                int actualMnc = extras.getInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE);
                // An actual code of 0, which is also what getInt returns when no status has
                // arrived, is shown as "-". For example, MCC 262 and MNC 3 are shown as "262" and
                // "03".
                if (actualMcc != 0 && actualMnc != 0) {
                    actualMccValue.setText(String.format(Constant.LOCALE_US, "%03d", actualMcc));
                    actualMncValue.setText(String.format(Constant.LOCALE_US, "%02d", actualMnc));
                } else {
                    actualMccValue.setText("-");
                    actualMncValue.setText("-");
                }

                // Only protocol versions above 1 report the configured MCC and MNC
                if (deviceSettings.getProtocolVersion() != 0 && deviceSettings.getProtocolVersion() != 1) {
                    // The configured codes are padded the same way, so mncSetting 3 appears as
                    // "03". showWarning later parses these text fields.
                    mobileCountryCodeText.setText(String.format(Constant.LOCALE_US, "%03d", mccSetting));
                    mobileNetworkCodeText.setText(String.format(Constant.LOCALE_US, "%02d", mncSetting));
                } else {
                    mobileCountryCodeText.setText("-");
                    mobileNetworkCodeText.setText("-");
                }

                break;
            // In mode 2 the spinner is held at automatic and disabled, so the user cannot choose
            // manual codes on this firmware.
            case 2:
                changeNetworkSettingsSpinner.setSelection(0);
                mobileCountryCodeTextView.setVisibility(View.GONE);
                mobileNetworkCodeTextView.setVisibility(View.GONE);
                mobileCountryCodeText.setVisibility(View.GONE);
                mobileNetworkCodeText.setVisibility(View.GONE);
                changeNetworkSettingsSpinner.setEnabled(false);

                actualMccLayout.setVisibility(View.GONE);
                actualMncLayout.setVisibility(View.GONE);
                break;
            case 0:
            default:
                changeNetworkSettingsSpinner.setSelection(0);
                mobileCountryCodeTextView.setVisibility(View.GONE);
                mobileNetworkCodeTextView.setVisibility(View.GONE);
                mobileCountryCodeText.setVisibility(View.GONE);
                mobileNetworkCodeText.setVisibility(View.GONE);
                changeNetworkSettingsSpinner.setEnabled(true);

                actualMccLayout.setVisibility(View.GONE);
                actualMncLayout.setVisibility(View.GONE);
                // Automatic mode writes zeros into the hidden code fields. That matches the 0 and
                // 0 pair showWarning sends for automatic.
                mobileCountryCodeText.setText(String.format(Constant.LOCALE_US, "%03d", 0));
                mobileNetworkCodeText.setText(String.format(Constant.LOCALE_US, "%02d", 0));
                break;
        }
        // This listener only shows or hides the code fields. The selected position itself is read
        // back in showWarning.
        changeNetworkSettingsSpinner.setOnItemSelectedListener(new NetworkSettingsOnItemSelectedListener());
    }

    /**
     * Position 0 (automatic) hides the MCC/MNC inputs and the actual-value row. Position 1
     * (manual) shows them and refreshes the actual values from the shared extras.
     */
    public class NetworkSettingsOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (pos) {
                case 0:
                    mobileCountryCodeTextView.setVisibility(View.GONE);
                    mobileNetworkCodeTextView.setVisibility(View.GONE);
                    mobileCountryCodeText.setVisibility(View.GONE);
                    mobileNetworkCodeText.setVisibility(View.GONE);

                    actualMccLayout.setVisibility(View.GONE);
                    actualMncLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    mobileCountryCodeTextView.setVisibility(View.VISIBLE);
                    mobileNetworkCodeTextView.setVisibility(View.VISIBLE);
                    mobileCountryCodeText.setVisibility(View.VISIBLE);
                    mobileNetworkCodeText.setVisibility(View.VISIBLE);

                    actualMccLayout.setVisibility(View.VISIBLE);
                    actualMncLayout.setVisibility(View.VISIBLE);
                    int actualMcc = extras.getInt(Global.COMM_STATUS_MOBILE_COUNTRY_CODE);
                    int actualMnc = extras.getInt(Global.COMM_STATUS_MOBILE_NETWORK_CODE);
                    if (actualMcc != 0 && actualMnc != 0) {
                        actualMccValue.setText(String.format(Constant.LOCALE_US, "%03d", actualMcc));
                        actualMncValue.setText(String.format(Constant.LOCALE_US, "%02d", actualMnc));
                    } else {
                        actualMccValue.setText("-");
                        actualMncValue.setText("-");
                    }

                    // Newly revealed fields sit at the bottom of the form, so the view scrolls
                    // down to make them visible.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    break;
                default:
                    mobileCountryCodeTextView.setVisibility(View.GONE);
                    mobileNetworkCodeTextView.setVisibility(View.GONE);
                    mobileCountryCodeText.setVisibility(View.GONE);
                    mobileNetworkCodeText.setVisibility(View.GONE);

                    actualMccLayout.setVisibility(View.GONE);
                    actualMncLayout.setVisibility(View.GONE);
                    break;
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Shows a progress dialog while polling settingsReady every 500 ms on a pool thread, then
     * dismisses the dialog on the UI thread.
     */
    private class ShowProgressTask extends AsyncTask<Void, Void, Void>
    {
        ProgressDialog progressDialog;
        int count = 0;

        private ShowProgressTask() {
            progressDialog = BaseUtils.buildSpinnerProgressDialog(CommSettings.this, CommSettings.this.getString(R.string.com_actual_checking), false);
        }

        @Override
        protected void onPreExecute( ) {
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground( Void... arg0 ) {
            // The loop forces the flag once count is past 12. Counts 0 to 13 each sleep once, so
            // the wait lasts at most 14 × 500 ms, about 7 seconds, even if no settings broadcast
            // arrives.
            while (!settingsReady) {
                if (count > 12) {
                    settingsReady = true;
                }
                count++;
                try
                {
                    // Check every 500ms for the settings
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute( Void arg )
        {
            // Runs on the UI thread after the wait, whether the settings arrived or the time ran
            // out.
            BaseUtils.dismissProgressDialog(CommSettings.this, progressDialog);
            super.onPostExecute(arg);
        }
    }

    /**
     * Click handler for all the help buttons - the message changes based on the button
     *
     * @param v View
     */
    public void OnHelpClick(View v) {
        // Picks the help title and text from the id of the tapped view. Any id not listed shows a
        // generic hint, using the same string for both title and message.
        switch (v.getId()) {
            case R.id.help_retry_choice:
                showHelpDialog("Change Internet Settings", "If average time of the last 5 Internet connection less than Session limit value, then Communicator will wait for Retry timeout, and then reconnect to the server.");
                break;

            case R.id.help_change_sample:
                // Change Communication Period (minutes)
                showHelpDialog(getString(R.string.com_com_change_rate), getString(R.string.com_com_help5));
                break;

            case R.id.help_change_network_operator:
                // Change network settings
                if (updateFirmwareFlag) {
                    // When the firmware flag is set, the explanation differs, matching the locked
                    // automatic mode set by loadNetworkSettingsSpinner.
                    showHelpDialog(getString(R.string.com_network_settings3), getString(R.string.com_network_settings5));
                } else {
                    showHelpDialog(getString(R.string.com_network_settings3), getString(R.string.com_network_settings4));
                }
                break;

            case R.id.help_apn_choice:
                showHelpDialog("Set APN Settings", "When neither option is selected the PS Communicator will use default settings which will only work with global roaming SIMs provided by EXAMPLE PUMPS.");
                break;

            case R.id.help_apn_auto_choice:
                showHelpDialog("Set APN Settings", "When selecting \"Update APN automatically\" the Communicator will try to receive automatic APN settings for the SIM card from the network. This may not be possible for all SIM cards and networks.");
                break;

            case R.id.help_apn_manual_choice:
                showHelpDialog("Set APN Settings", "Select \"Use custom APN\" to configure the APN manually.");
                break;

            default:
                showHelpDialog(getString(R.string.settings_hint18), getString(R.string.settings_hint18));
                break;
        }
    }

    /**
     * Validates the network input and asks for confirmation. Only a dialog that has an OK button
     * can lead to startCommand, and the invalid cases set a message without one.
     */
    private void showWarning() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Change Communicator Settings");

        // network
        long comm_role_network_setting = changeNetworkSettingsSpinner.getSelectedItemId();

        // ArrayAdapter uses the position as the item id, so 1 means manual codes and 0 means
        // automatic.
        if (comm_role_network_setting == 1) {
            String mccTxt = mobileCountryCodeText.getText().toString();
            String mncTxt = mobileNetworkCodeText.getText().toString();
            // An MCC shorter than 3 digits, or an empty MNC, only shows a message, so nothing is
            // saved.
            if (mccTxt.length() < 3) {
                alertDialog.setMessage(R.string.com_network_settings8);
            } else if (mncTxt.length() == 0) {
                alertDialog.setMessage(R.string.com_network_settings9);
            } else if (mncTxt.length() == 1) {
                alertDialog.setMessage(R.string.com_network_settings10);
                // A 1-digit MNC is padded in the field (for example "5" becomes "05") and a
                // message is shown without OK, so the user has to press save again to confirm.
                mobileNetworkCodeText.setText("0" + mncTxt);
            } else {
                // A 3-digit MNC below 100 loses one leading zero. For example, "005" becomes "05"
                // and "045" becomes "45", while "123" stays as it is.
                if (mncTxt.length() == 3) {
                    if (mncTxt.substring(0, 2).equals("00")) {
                        mobileNetworkCodeText.setText(mncTxt.substring(1, 3));
                    } else {
                        int mncNum = Integer.parseInt(mncTxt);
                        if (mncNum < 100) {
                            mobileNetworkCodeText.setText(mncTxt.substring(1, 3));
                        }
                    }
                }

                alertDialog.setMessage(R.string.com_network_settings11);
                alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Both codes are parsed from the fields at the moment OK is pressed, so
                        // the padding or trimming done above is what gets stored.
                        extras.putInt(Global.V2_COMM_SETTINGS_MCC, Integer.parseInt(mobileCountryCodeText.getText().toString()));
                        extras.putInt(Global.V2_COMM_SETTINGS_MNC, Integer.parseInt(mobileNetworkCodeText.getText().toString()));

                        startCommand();
                    }
                });
            }
        } else {
            alertDialog.setMessage("Changing the Communicator Settings will cause the Communicator to restart.");
            alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which)
                {
                    // Automatic mode is sent as MCC 0 and MNC 0. settingsReceiver later reads that
                    // pair as automatic on firmware 4.1 and above.
                    extras.putInt(Global.V2_COMM_SETTINGS_MCC, 0);
                    extras.putInt(Global.V2_COMM_SETTINGS_MNC, 0);

                    // Save changes and return to connection screen
                    startCommand();
                }
            });
        }

        // The dialog can only be closed with OK or Cancel. Cancel leaves every value unchanged and
        // keeps the screen open.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        // shows the confirmation dialog for changing the settings
        DialogHelper.showDialogWithCheck(this, alertDialog.create());
    }

    /**
     * Generic help popup that can be dismissed. Its OK button only closes it.
     */
    private void showHelpDialog(String title, String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which)
            {
                // Do nothing
            }
        });

        DialogHelper.showDialogWithCheck(this, alertDialog.create());
    }

    /**
     * Gathers all edited values into the shared extras, returns them as the result for the
     * change-settings code, and closes the screen.
     */
    private void startCommand() {
        // The chosen sample code is moved from the NEW key into the key that matches the protocol,
        // the same split that settingsReceiver used when reading it.
        if (deviceSettings.getProtocolVersion() == 0 || deviceSettings.getProtocolVersion() == 1) {
            extras.putInt(Global.COMM_SETTINGS_SAMPLE_RATE, extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW));
        } else {
            extras.putInt(Global.V2_COMM_SAMPLE_RATE, extras.getInt(Global.COMM_SETTINGS_SAMPLE_RATE_NEW));
        }
        // Running the name listener with hasFocus false applies the same clean-up as a real loss
        // of focus, for the case where the name field is still focused.
        nameOnFocusChangeListener.onFocusChange(CommNameText, false);
        extras.putString(Global.V2_COMM_NAME, CommNameText.getText().toString());

        extras.putBoolean(Global.V2_COMM_RETRY_SETTINGS, retrySettings);
        int newRetryValue;
        // The typed value is used only when the retry row is visible and not empty. Otherwise the
        // value reported by the device is sent back.
        if(retry_value_layout.getVisibility() == View.VISIBLE && retryValueText.getText().length() > 0) {
            newRetryValue = Integer.parseInt(retryValueText.getText().toString()); // get from widget value
        } else {
            newRetryValue = retryValue; // get from system setting
        }
        // Values from 31 to 10080 pass through. Anything else becomes 30, so 20 and 20000 both
        // become 30, while 45 stays 45.
        if (newRetryValue <= 30 || newRetryValue > 10080) {
            newRetryValue = 30;
        }
        extras.putInt(Global.V2_COMM_RETRY_VALUE, newRetryValue);

        int new_session_limit;
        if(session_limit_layout.getVisibility() == View.VISIBLE && session_limit_value.getText().length() > 0) {
            new_session_limit = Integer.parseInt(session_limit_value.getText().toString()); // get from widget value
        } else {
            new_session_limit = retrySessionLimit; // get from system setting
        }
        // Zero or negative session limits become 0, and values above 10080 become 30. For example,
        // -5 becomes 0, 120 stays 120, and 20000 becomes 30.
        if (new_session_limit <= 0) {
            new_session_limit = 0;
        } else if (new_session_limit > 10080) {
            new_session_limit = 30;
        }
        extras.putInt(Global.V2_COMM_SESSION_LIMIT, new_session_limit);

        // The firmware version from the status broadcast goes back with the result. It is null if
        // no status arrived.
        extras.putString(Global.COMM_STATUS_FIRMWARE_VERSION, commFirmware);

        // apn
        if (apnSettings) {
            // The APN name is sent only while the option is on. Otherwise an empty name goes with
            // option false.
            extras.putBoolean(Global.V2_COMM_APN_OPTION, true);
            extras.putString(Global.V2_COMM_APN_VALUE, apnName);
        } else {
            extras.putBoolean(Global.V2_COMM_APN_OPTION, false);
            extras.putString(Global.V2_COMM_APN_VALUE, "");
        }

        Intent commandIntent = new Intent();
        commandIntent.putExtras(extras);
        // The result code is the ordinal of the connection-code enum entry, not a standard
        // RESULT_OK.
        setResult(Global.connectionCode.COMM_CHANGE_COMMUNICATOR_SETTINGS.ordinal(), commandIntent);
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Finishing without setResult gives the caller the default RESULT_CANCELED, so back
        // discards every edit.
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Release registered receivers
        if (connectStateReceiver != null) {unregisterReceiver(connectStateReceiver);}
        // These calls match the four registrations made in onCreate, so none of the receivers
        // outlives the activity.
        if (settingsReceiver != null) {unregisterReceiver(settingsReceiver);}
        if (actualNetworkSettingsReceiver != null) {unregisterReceiver(actualNetworkSettingsReceiver);}
        if (apnSettingsReceiver != null) {unregisterReceiver(apnSettingsReceiver);}
    }
}
