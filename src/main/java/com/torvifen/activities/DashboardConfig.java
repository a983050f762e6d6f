/*
 * Lets the user choose which readings the dashboard shows. Three radio buttons pick a group,
 * stored as 0, 1 or 2 under DASH_USER_GROUP, and a set of switches each hold one boolean
 * preference. Every switch change goes straight to shared preferences through onCheckListener, and
 * a radio that becomes checked runs one preset method that sets every preset switch and stores the
 * group; only group 2 keeps the stored values and shows the three detail layouts. onCreate wires
 * all listeners first, then restores or picks a group, then hides rows the connected device cannot
 * use and stores false for some of them. Leaving returns the incoming extras as the activity
 * result.
 */
package com.torvifen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class DashboardConfig extends AppCompatActivity {
    /**
     * Passed to the logging call made at the start of onCreate.
     */
    private static final String TAG = "DashboardConfig";

    /**
     * These three containers are visible only while the custom group (2) is active; both fixed
     * presets set them to GONE.
     */
    private LinearLayout actualDataLayout;
    private SwitchCompat analogInputSwitch1;
    private SwitchCompat analogInputSwitch2;
    private SwitchCompat analogInputSwitchCombi;
    private SwitchCompat cableLossSwitch;
    private SwitchCompat controllerTempSwitch;
    private RadioButton customDashboardRadio;
    /**
     * Device-wide settings singleton, read in onCreate to decide which rows to hide; it supplies
     * the pump number used to look up pumpDatabase.
     */
    private DeviceSettings deviceSettings;
    private SwitchCompat energySwitch;
    private SwitchCompat errorsInformationSwitch;
    /**
     * Extras of the launching intent, kept so cancelSystem can hand the same bundle back in the
     * result intent.
     */
    private Bundle extras;
    /**
     * Flow rate is a separate preference key from flowSwitch; only flowSwitch controls whether
     * savingsSwitch and energySwitch are enabled.
     */
    private SwitchCompat flowRateSwitch;
    private SwitchCompat flowSwitch;
    private SwitchCompat heatsinkTempSwitch;
    private SwitchCompat inputCurrentSwitch;
    private SwitchCompat inputPowerSwitch;
    private SwitchCompat inputVoltageSwitch;
    private RadioButton installerDefaultRadio;
    private SwitchCompat irradiationSwitch;
    private SwitchCompat limitingSettingsSwitch;
    private SwitchCompat motorCurrentSwitch;
    private SwitchCompat motorSpeedSwitch;
    private LinearLayout operationalDataLayout;
    private LinearLayout performanceDataLayout;
    private SwitchCompat psuCoolingTempSwitch;
    private SwitchCompat psuGridFreqSwitch;
    private SwitchCompat psuPcbTempSwitch;
    private SwitchCompat psuVoltage1Switch;
    private SwitchCompat psuVoltage2Switch;
    private SwitchCompat psuVoltage3Switch;
    /**
     * Profile for the current pump number; may be null, in which case every pump-type check in
     * onCreate is skipped and those rows keep their layout visibility.
     */
    private PumpDatabase pumpDatabase;
    private SwitchCompat pwmTempSwitch;
    private SwitchCompat savingsSwitch;
    private SharedPreferencesHelper sharedPreferencesHelper;
    private SwitchCompat tdhSwitch;
    private RadioButton userDefaultRadio;

    /**
     * Acts only when a radio becomes checked, so the setChecked(false) calls each preset makes on
     * the other two radios are ignored and cannot start a second preset. When a preset method is
     * called directly and its own radio was unchecked, its setChecked(true) fires this listener
     * and runs the same preset once more, nested; the nested run finds the radio already checked
     * and stops there, leaving the same end state.
     */
    private CompoundButton.OnCheckedChangeListener onRadioCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if(id == R.id.custom_dashboard) {
                if(isChecked) {
                    customDefaultRight();
                }
            } else if(id == R.id.installer_default) {
                if(isChecked) {
                    installerDefaultRight();
                }
            } else if(id == R.id.user_default && isChecked) {
                userDefaultRight();
            }
        }
    };

    /**
     * Writes a switch's new state to its preference key as soon as it changes, so there is no
     * separate save step. It fires for user taps and also for any programmatic setChecked that
     * actually changes the state, which is how restoring and presets get their values written
     * back. IDs not listed are ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The two switch blocks use the same ID-to-key mapping and differ only in the value
            // stored, except for the flow case, which also drives savings and energy.
            if(isChecked) {
                switch(buttonView.getId()) {
                    case R.id.actIrradiationSwitch:
                        sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, true);
                        break;
                    case R.id.analogInputSwitch1:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, true);
                        break;
                    case R.id.analogInputSwitch2:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, true);
                        break;
                    case R.id.analogInputSwitchCombi:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, true);
                        break;
                    case R.id.cableLossSwitch:
                        sharedPreferencesHelper.putBoolean(Global.CABLE_LOSS_SWITCH, true);
                        break;
                    case R.id.controllerTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.CONTROLLER_TEMP_SWITCH, true);
                        break;
                    case R.id.energySwitch:
                        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, true);
                        break;
                    case R.id.errorsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.ERRORS_SWITCH, true);
                        break;
                    case R.id.flowRateSwitch:
                        sharedPreferencesHelper.putBoolean(Global.FLOW_RATE_SWITCH, true);
                        break;
                    // Turning flow on only re-enables savings and energy; it does not re-check
                    // them. After flow is switched off both are stored false, so after flow is
                    // switched back on they stay unchecked until tapped.
                    case R.id.flowSwitch:
                        sharedPreferencesHelper.putBoolean(Global.FLOW_SWITCH, true);
                        savingsSwitch.setEnabled(true);
                        energySwitch.setEnabled(true);
                        break;
                    case R.id.heatsinkTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.HEATSINK_TEMP_SWITCH, true);
                        break;
                    case R.id.inputCurrentSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_CURRENT_SWITCH, true);
                        break;
                    case R.id.inputPowerSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_POWER_SWITCH, true);
                        break;
                    case R.id.inputVoltageSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_VOLTAGE_SWITCH, true);
                        break;
                    case R.id.limitingSettingsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.LIMITING_SETTINGS_SWITCH, true);
                        break;
                    case R.id.motorCurrentSwitch:
                        sharedPreferencesHelper.putBoolean(Global.MOTOR_CURRENT_SWITCH, true);
                        break;
                    case R.id.motorSpeedSwitch:
                        sharedPreferencesHelper.putBoolean(Global.MOTOR_SPEED_SWITCH, true);
                        break;
                    case R.id.psuCoolingTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_COOLING_TEMP_SWITCH, true);
                        break;
                    case R.id.psuGridFreqSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_GRID_FREQ_SWITCH, true);
                        break;
                    case R.id.psuPcbTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_PCB_TEMP_SWITCH, true);
                        break;
                    case R.id.psuVoltage1Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_1_SWITCH, true);
                        break;
                    case R.id.psuVoltage2Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_2_SWITCH, true);
                        break;
                    case R.id.psuVoltage3Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_3_SWITCH, true);
                        break;
                    case R.id.pwmTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, true);
                        break;
                    case R.id.savingsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, true);
                        break;
                    case R.id.tdhSwitch:
                        sharedPreferencesHelper.putBoolean(Global.TDH_SWITCH, true);
                        break;
                    default:
                        break;
                }
            } else {
                switch(buttonView.getId()) {
                    case R.id.actIrradiationSwitch:
                        sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, false);
                        break;
                    case R.id.analogInputSwitch1:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, false);
                        break;
                    case R.id.analogInputSwitch2:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, false);
                        break;
                    case R.id.analogInputSwitchCombi:
                        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, false);
                        break;
                    case R.id.cableLossSwitch:
                        sharedPreferencesHelper.putBoolean(Global.CABLE_LOSS_SWITCH, false);
                        break;
                    case R.id.controllerTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.CONTROLLER_TEMP_SWITCH, false);
                        break;
                    case R.id.energySwitch:
                        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, false);
                        break;
                    case R.id.errorsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.ERRORS_SWITCH, false);
                        break;
                    case R.id.flowRateSwitch:
                        sharedPreferencesHelper.putBoolean(Global.FLOW_RATE_SWITCH, false);
                        break;
                    case R.id.flowSwitch:
                        // savings and energy depend on flow, so they are turned off with it
                        sharedPreferencesHelper.putBoolean(Global.FLOW_SWITCH, false);
                        // Unchecking savings and energy re-enters this listener for each of them
                        // and stores false; the explicit puts below still store false when a
                        // switch was already unchecked and no change event fired.
                        savingsSwitch.setEnabled(false);
                        savingsSwitch.setChecked(false);
                        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, false);
                        energySwitch.setEnabled(false);
                        energySwitch.setChecked(false);
                        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, false);
                        break;
                    case R.id.heatsinkTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.HEATSINK_TEMP_SWITCH, false);
                        break;
                    case R.id.inputCurrentSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_CURRENT_SWITCH, false);
                        break;
                    case R.id.inputPowerSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_POWER_SWITCH, false);
                        break;
                    case R.id.inputVoltageSwitch:
                        sharedPreferencesHelper.putBoolean(Global.INPUT_VOLTAGE_SWITCH, false);
                        break;
                    case R.id.limitingSettingsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.LIMITING_SETTINGS_SWITCH, false);
                        break;
                    case R.id.motorCurrentSwitch:
                        sharedPreferencesHelper.putBoolean(Global.MOTOR_CURRENT_SWITCH, false);
                        break;
                    case R.id.motorSpeedSwitch:
                        sharedPreferencesHelper.putBoolean(Global.MOTOR_SPEED_SWITCH, false);
                        break;
                    case R.id.psuCoolingTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_COOLING_TEMP_SWITCH, false);
                        break;
                    case R.id.psuGridFreqSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_GRID_FREQ_SWITCH, false);
                        break;
                    case R.id.psuPcbTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_PCB_TEMP_SWITCH, false);
                        break;
                    case R.id.psuVoltage1Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_1_SWITCH, false);
                        break;
                    case R.id.psuVoltage2Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_2_SWITCH, false);
                        break;
                    case R.id.psuVoltage3Switch:
                        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_3_SWITCH, false);
                        break;
                    case R.id.pwmTempSwitch:
                        sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, false);
                        break;
                    case R.id.savingsSwitch:
                        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, false);
                        break;
                    case R.id.tdhSwitch:
                        sharedPreferencesHelper.putBoolean(Global.TDH_SWITCH, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Bound to the on-screen back button in onCreate; it leaves the same way as the system back
     * key.
     */
    private View.OnClickListener ReturnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cancelSystem();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the creation under TAG before the layout is inflated.
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.dashboard_config);

        // Preferences helper shared by both listeners and all preset methods; it must be set
        // before any listener is attached, since the restore steps below trigger them.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        extras = getIntent().getExtras();
        deviceSettings = DeviceSettings.getInstance();
        // Profile lookup by the current pump number; a null result is allowed and checked before
        // every use.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        TextView titleTV = findViewById(R.id.title_add_tv);
        // The title is set to a fixed literal string rather than a string resource.
        titleTV.setText("3.21");

        actualDataLayout = findViewById(R.id.actualDataLayout);
        performanceDataLayout = findViewById(R.id.performanceDataLayout);
        operationalDataLayout = findViewById(R.id.operationalDataLayout);

        // All three detail layouts start visible; the group handling below hides them again for
        // groups 0 and 1.
        actualDataLayout.setVisibility(View.VISIBLE);
        performanceDataLayout.setVisibility(View.VISIBLE);
        operationalDataLayout.setVisibility(View.VISIBLE);

        // Radio listeners are attached before any radio is restored, so restoring a radio that
        // changes state runs that group's preset method.
        userDefaultRadio = findViewById(R.id.user_default);
        userDefaultRadio.setOnCheckedChangeListener(onRadioCheckListener);
        installerDefaultRadio = findViewById(R.id.installer_default);
        installerDefaultRadio.setOnCheckedChangeListener(onRadioCheckListener);
        customDashboardRadio = findViewById(R.id.custom_dashboard);
        customDashboardRadio.setOnCheckedChangeListener(onRadioCheckListener);

        // Each switch gets onCheckListener before its state is restored, so every restore that
        // changes a switch also writes that value back to preferences.
        inputPowerSwitch = findViewById(R.id.inputPowerSwitch);
        inputPowerSwitch.setOnCheckedChangeListener(onCheckListener);
        flowRateSwitch = findViewById(R.id.flowRateSwitch);
        flowRateSwitch.setOnCheckedChangeListener(onCheckListener);
        inputVoltageSwitch = findViewById(R.id.inputVoltageSwitch);
        inputVoltageSwitch.setOnCheckedChangeListener(onCheckListener);
        motorSpeedSwitch = findViewById(R.id.motorSpeedSwitch);
        motorSpeedSwitch.setOnCheckedChangeListener(onCheckListener);
        inputCurrentSwitch = findViewById(R.id.inputCurrentSwitch);
        inputCurrentSwitch.setOnCheckedChangeListener(onCheckListener);
        controllerTempSwitch = findViewById(R.id.controllerTempSwitch);
        controllerTempSwitch.setOnCheckedChangeListener(onCheckListener);
        motorCurrentSwitch = findViewById(R.id.motorCurrentSwitch);
        motorCurrentSwitch.setOnCheckedChangeListener(onCheckListener);
        irradiationSwitch = findViewById(R.id.actIrradiationSwitch);
        irradiationSwitch.setOnCheckedChangeListener(onCheckListener);
        cableLossSwitch = findViewById(R.id.cableLossSwitch);
        cableLossSwitch.setOnCheckedChangeListener(onCheckListener);
        tdhSwitch = findViewById(R.id.tdhSwitch);
        tdhSwitch.setOnCheckedChangeListener(onCheckListener);
        analogInputSwitch1 = findViewById(R.id.analogInputSwitch1);
        analogInputSwitch1.setOnCheckedChangeListener(onCheckListener);
        analogInputSwitch2 = findViewById(R.id.analogInputSwitch2);
        analogInputSwitch2.setOnCheckedChangeListener(onCheckListener);
        analogInputSwitchCombi = findViewById(R.id.analogInputSwitchCombi);
        analogInputSwitchCombi.setOnCheckedChangeListener(onCheckListener);
        heatsinkTempSwitch = findViewById(R.id.heatsinkTempSwitch);
        heatsinkTempSwitch.setOnCheckedChangeListener(onCheckListener);
        psuVoltage1Switch = findViewById(R.id.psuVoltage1Switch);
        psuVoltage1Switch.setOnCheckedChangeListener(onCheckListener);
        psuVoltage2Switch = findViewById(R.id.psuVoltage2Switch);
        psuVoltage2Switch.setOnCheckedChangeListener(onCheckListener);
        psuVoltage3Switch = findViewById(R.id.psuVoltage3Switch);
        psuVoltage3Switch.setOnCheckedChangeListener(onCheckListener);
        psuGridFreqSwitch = findViewById(R.id.psuGridFreqSwitch);
        psuGridFreqSwitch.setOnCheckedChangeListener(onCheckListener);
        psuPcbTempSwitch = findViewById(R.id.psuPcbTempSwitch);
        psuPcbTempSwitch.setOnCheckedChangeListener(onCheckListener);
        psuCoolingTempSwitch = findViewById(R.id.psuCoolingTempSwitch);
        psuCoolingTempSwitch.setOnCheckedChangeListener(onCheckListener);
        pwmTempSwitch = findViewById(R.id.pwmTempSwitch);
        pwmTempSwitch.setOnCheckedChangeListener(onCheckListener);
        flowSwitch = findViewById(R.id.flowSwitch);
        flowSwitch.setOnCheckedChangeListener(onCheckListener);
        savingsSwitch = findViewById(R.id.savingsSwitch);
        savingsSwitch.setOnCheckedChangeListener(onCheckListener);
        energySwitch = findViewById(R.id.energySwitch);
        energySwitch.setOnCheckedChangeListener(onCheckListener);
        limitingSettingsSwitch = findViewById(R.id.limitingSettingsSwitch);
        limitingSettingsSwitch.setOnCheckedChangeListener(onCheckListener);
        // Limiting settings and errors are restored here, before the group branch, because none of
        // the three preset methods sets these two switches; they keep their stored value (true
        // when never stored) in every group.
        limitingSettingsSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.LIMITING_SETTINGS_SWITCH ,true));
        errorsInformationSwitch = findViewById(R.id.errorsSwitch);
        errorsInformationSwitch.setOnCheckedChangeListener(onCheckListener);
        errorsInformationSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.ERRORS_SWITCH ,true));

        // A default of 99 separates a missing key from the stored groups 0, 1 and 2; a value of 99
        // actually stored would also take this path.
        if(sharedPreferencesHelper.getInt(Global.DASH_USER_GROUP, 99) == 99) {
            // no dashboard group stored yet: pick the default from the user role
            switch(sharedPreferencesHelper.getInt(Global.USER_ROLE, 5)) {
                // Roles 1 and 2 get the custom group, 3 and 4 the installer preset, 5 and 6 the
                // user preset; a missing role reads as 5, so the user preset is chosen. Any other
                // role runs no preset, so no radio is set and DASH_USER_GROUP stays unstored, and
                // this branch runs again next time.
                case 1:
                case 2:
                    customDefaultRight();
                    break;
                case 3:
                case 4:
                    installerDefaultRight();
                    break;
                case 5:
                case 6:
                    userDefaultRight();
                    break;
                default:
                    break;
            }
        } else {
            // Stored group 0 selects the user preset, 1 the installer preset, and any other stored
            // value, 2 included, is treated as custom with the layouts shown.
            if(sharedPreferencesHelper.getInt(Global.DASH_USER_GROUP, 0) == 0) {
                // If the layout starts with this radio unchecked, this call fires
                // onRadioCheckListener and the user preset rewrites every preset switch and its
                // key before the restore lines below read them back.
                userDefaultRadio.setChecked(true);
                installerDefaultRadio.setChecked(false);
                customDashboardRadio.setChecked(false);

                actualDataLayout.setVisibility(View.GONE);
                performanceDataLayout.setVisibility(View.GONE);
                operationalDataLayout.setVisibility(View.GONE);
            } else if(sharedPreferencesHelper.getInt(Global.DASH_USER_GROUP, 0) == 1) {
                userDefaultRadio.setChecked(false);
                // Same as group 0: if this radio changes state, the installer preset runs and its
                // values are what the restore lines then read.
                installerDefaultRadio.setChecked(true);
                customDashboardRadio.setChecked(false);

                actualDataLayout.setVisibility(View.GONE);
                performanceDataLayout.setVisibility(View.GONE);
                operationalDataLayout.setVisibility(View.GONE);
            } else {
                userDefaultRadio.setChecked(false);
                installerDefaultRadio.setChecked(false);
                customDashboardRadio.setChecked(true);

                actualDataLayout.setVisibility(View.VISIBLE);
                performanceDataLayout.setVisibility(View.VISIBLE);
                operationalDataLayout.setVisibility(View.VISIBLE);
            }

            inputPowerSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_POWER_SWITCH, true));
            flowRateSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.FLOW_RATE_SWITCH, true));
            inputVoltageSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_VOLTAGE_SWITCH, true));
            motorSpeedSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.MOTOR_SPEED_SWITCH, true));
            inputCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_CURRENT_SWITCH, true));
            controllerTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.CONTROLLER_TEMP_SWITCH, true));
            motorCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.MOTOR_CURRENT_SWITCH, true));
            irradiationSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.IRRADIATION_SWITCH, true));
            cableLossSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.CABLE_LOSS_SWITCH, true));
            tdhSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.TDH_SWITCH, true));
            analogInputSwitch1.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_1, true));
            analogInputSwitch2.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_2, true));
            analogInputSwitchCombi.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, true));
            heatsinkTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.HEATSINK_TEMP_SWITCH, true));
            psuVoltage1Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_1_SWITCH, true));
            psuVoltage2Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_2_SWITCH, true));
            psuVoltage3Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_3_SWITCH, true));
            psuGridFreqSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_GRID_FREQ_SWITCH, true));
            psuPcbTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_PCB_TEMP_SWITCH, true));
            psuCoolingTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_COOLING_TEMP_SWITCH, true));
            flowSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.FLOW_SWITCH, true));
            savingsSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.SAVINGS_SWITCH, true));
            energySwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.ENERGY_SWITCH, true));
            limitingSettingsSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.LIMITING_SETTINGS_SWITCH, true));
            errorsInformationSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.ERRORS_SWITCH, true));
            pwmTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PWM_TEMP_SWITCH, true));
        }

        // Enabling is set from the final flow state here because the listener adjusts savings and
        // energy only when flow actually changes state, which the restore above may not do.
        if(flowSwitch.isChecked()) {
            savingsSwitch.setEnabled(true);
            energySwitch.setEnabled(true);
        } else {
            savingsSwitch.setEnabled(false);
            energySwitch.setEnabled(false);
        }

        // With no pump profile, neither the motor current row nor the heatsink and PSU rows are
        // hidden.
        if(pumpDatabase != null) {
            if(pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) { // PSK2 or PSK2A
                // PSK2 and PSK2A pumps hide only motor current; its stored value is left as it is.
                motorCurrentSwitch.setVisibility(View.GONE);
            } else {
                // Every other pump type hides the heatsink and all PSU rows; their stored values
                // are not changed here, unlike the hides below.
                heatsinkTempSwitch.setVisibility(View.GONE);
                psuVoltage1Switch.setVisibility(View.GONE);
                psuVoltage2Switch.setVisibility(View.GONE);
                psuVoltage3Switch.setVisibility(View.GONE);
                psuGridFreqSwitch.setVisibility(View.GONE);
                psuPcbTempSwitch.setVisibility(View.GONE);
                psuCoolingTempSwitch.setVisibility(View.GONE);
            }
        }

        // Any controller type other than 7 hides the PWM row and stores false. The switch's
        // checked state is not changed, and because this runs after the group branch, it overrides
        // the preset or restored value in preferences.
        if(7 != deviceSettings.getControllerType()) {
            pwmTempSwitch.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, false);
        }

        // Sunswitch settings 1 and 2 allow the irradiation row; any other value hides it and
        // stores false.
        if(deviceSettings.getSunswitchSettings() == 1 || deviceSettings.getSunswitchSettings() == 2) {
            // With no pump profile the irradiation row keeps its layout visibility and its stored
            // value is not touched.
            if(pumpDatabase != null) {
                if(pumpDatabase.getAppendedPump() == Global.appendedPump.OLD_PS.ordinal()) {
                    // The OLD_PS pump type hides irradiation and stores false even when the
                    // sunswitch setting allows it.
                    irradiationSwitch.setVisibility(View.GONE);
                    sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, false);
                } else {
                    irradiationSwitch.setVisibility(View.VISIBLE);
                }
            }
        } else {
            irradiationSwitch.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, false);
        }

        // Without the first pressure sensor, analog input 1 is hidden and stored false.
        if(!deviceSettings.isPressureSensorFlag()) {
            analogInputSwitch1.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, false);
        }

        // Without the second pressure sensor, analog input 2 is hidden and stored false.
        if(!deviceSettings.isPressureSensor2Flag()) {
            analogInputSwitch2.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, false);
        }

        // The combined analog row is decided by three cases in order. The first needs pressure
        // input control 1 and both sensors with neither WLM flag set; the second needs the same
        // with both WLM flags set. If exactly one WLM flag is set, neither matches and the
        // constant-value case below decides instead.
        if(deviceSettings.isPressureInputControl1Flag() && deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && !deviceSettings.isPressureWLMFlag() && !deviceSettings.isPressureWLMFlag2()){
            // The stored source is used as an index into Global.source values, so it must lie
            // within that enum's range or the array lookup throws.
            switch(Global.source.values()[deviceSettings.getPressureControl1Source()]){
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                // In the first two cases a non-combining source leaves the row's visibility and
                // its stored value untouched; only the later cases hide and clear it.
                default:
                    break;
            }
        } else if(deviceSettings.isPressureInputControl1Flag() && deviceSettings.isPressureSensorFlag() && deviceSettings.isPressureSensor2Flag() && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()){
            switch(Global.source.values()[deviceSettings.getPressureControl1Source()]){
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()|| deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()){
            switch(Global.source.values()[deviceSettings.getConstantValueSource()]){
                case INPUT_1_MINUS_2:
                case INPUT_2_MINUS_1:
                case INPUT_1_PLUS_2:
                    analogInputSwitchCombi.setVisibility(View.VISIBLE);
                    break;
                // Here a source that does not combine both inputs hides the row and stores false.
                default:
                    analogInputSwitchCombi.setVisibility(View.GONE);
                    sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, false);
                    break;
            }
        } else {
            // No matching pressure setup: the combined row is hidden and stored false.
            analogInputSwitchCombi.setVisibility(View.GONE);
            sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, false);
        }

        Button backB = findViewById(R.id.back_button);
        // Both this button and the system back key end in cancelSystem, so the result is built in
        // one place.
        backB.setOnClickListener(ReturnClickListener);

        // The back button is enabled through the shared utility after its listener is set.
        BaseUtils.enableButton(this, backB);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; cancelSystem sets the result and finishes instead.
        cancelSystem();
    }

    /**
     * Returns the launching intent's extras unchanged with the DASH_CONFIG ordinal as the result
     * code. No choices are added to the result because every switch and group change is already in
     * shared preferences.
     */
    private void cancelSystem() {
        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.DASH_CONFIG.ordinal(), returnIntent);
        finish();
    }

    /**
     * Custom group (2): instead of fixed values, each switch is set from its stored key, with true
     * when missing, and the switch's state is then stored back. The layouts are shown so every row
     * can be edited.
     */
    private void customDefaultRight(){
        sharedPreferencesHelper.putInt(Global.DASH_USER_GROUP, 2);
        userDefaultRadio.setChecked(false);
        installerDefaultRadio.setChecked(false);
        customDashboardRadio.setChecked(true);

        // Each pair writes the key explicitly: a key never stored reads as true, checks the switch
        // and is saved as true, so later reads no longer depend on the default.
        inputPowerSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_POWER_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.INPUT_POWER_SWITCH, inputPowerSwitch.isChecked());
        flowRateSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.FLOW_RATE_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.FLOW_RATE_SWITCH, flowRateSwitch.isChecked());
        inputVoltageSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_VOLTAGE_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.INPUT_VOLTAGE_SWITCH, inputVoltageSwitch.isChecked());
        motorSpeedSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.MOTOR_SPEED_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.MOTOR_SPEED_SWITCH, motorSpeedSwitch.isChecked());
        inputCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.INPUT_CURRENT_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.INPUT_CURRENT_SWITCH, inputCurrentSwitch.isChecked());
        controllerTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.CONTROLLER_TEMP_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.CONTROLLER_TEMP_SWITCH, controllerTempSwitch.isChecked());
        motorCurrentSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.MOTOR_CURRENT_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.MOTOR_CURRENT_SWITCH, motorCurrentSwitch.isChecked());
        irradiationSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.IRRADIATION_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, irradiationSwitch.isChecked());
        cableLossSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.CABLE_LOSS_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.CABLE_LOSS_SWITCH, cableLossSwitch.isChecked());
        tdhSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.TDH_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.TDH_SWITCH, tdhSwitch.isChecked());
        analogInputSwitch1.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_1, true));
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, analogInputSwitch1.isChecked());
        analogInputSwitch2.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_2, true));
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, analogInputSwitch2.isChecked());
        analogInputSwitchCombi.setChecked(sharedPreferencesHelper.getBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, true));
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, analogInputSwitchCombi.isChecked());
        heatsinkTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.HEATSINK_TEMP_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.HEATSINK_TEMP_SWITCH, heatsinkTempSwitch.isChecked());
        psuVoltage1Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_1_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_1_SWITCH, psuVoltage1Switch.isChecked());
        psuVoltage2Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_2_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_2_SWITCH, psuVoltage2Switch.isChecked());
        psuVoltage3Switch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_VOLTAGE_3_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_3_SWITCH, psuVoltage3Switch.isChecked());
        psuGridFreqSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_GRID_FREQ_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_GRID_FREQ_SWITCH, psuGridFreqSwitch.isChecked());
        psuPcbTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_PCB_TEMP_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_PCB_TEMP_SWITCH, psuPcbTempSwitch.isChecked());
        psuCoolingTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PSU_COOLING_TEMP_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PSU_COOLING_TEMP_SWITCH, psuCoolingTempSwitch.isChecked());
        // Flow is set before savings and energy: if flow turns off, its listener stores false for
        // both, and the next two reads then return false.
        flowSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.FLOW_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.FLOW_SWITCH, flowSwitch.isChecked());
        savingsSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.SAVINGS_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, savingsSwitch.isChecked());
        energySwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.ENERGY_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, energySwitch.isChecked());
        pwmTempSwitch.setChecked(sharedPreferencesHelper.getBoolean(Global.PWM_TEMP_SWITCH, true));
        sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, pwmTempSwitch.isChecked());

        actualDataLayout.setVisibility(View.VISIBLE);
        performanceDataLayout.setVisibility(View.VISIBLE);
        operationalDataLayout.setVisibility(View.VISIBLE);
    }

    private void userDefaultRight(){
        // User preset (0): seven switches are set on (flow rate, analog inputs 1, 2 and combined,
        // flow, savings, energy) and the remaining seventeen off, each change also stored.
        // Limiting settings and errors are not touched.
        sharedPreferencesHelper.putInt(Global.DASH_USER_GROUP, 0);
        userDefaultRadio.setChecked(true);
        installerDefaultRadio.setChecked(false);
        customDashboardRadio.setChecked(false);

        inputPowerSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.INPUT_POWER_SWITCH, false);
        flowRateSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.FLOW_RATE_SWITCH, true);
        inputVoltageSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.INPUT_VOLTAGE_SWITCH, false);
        motorSpeedSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.MOTOR_SPEED_SWITCH, false);
        inputCurrentSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.INPUT_CURRENT_SWITCH, false);
        controllerTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.CONTROLLER_TEMP_SWITCH, false);
        motorCurrentSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.MOTOR_CURRENT_SWITCH, false);
        irradiationSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, false);
        cableLossSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.CABLE_LOSS_SWITCH, false);
        tdhSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.TDH_SWITCH, false);
        analogInputSwitch1.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, true);
        analogInputSwitch2.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, true);
        analogInputSwitchCombi.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, true);
        heatsinkTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.HEATSINK_TEMP_SWITCH, false);
        psuVoltage1Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_1_SWITCH, false);
        psuVoltage2Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_2_SWITCH, false);
        psuVoltage3Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_3_SWITCH, false);
        psuGridFreqSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_GRID_FREQ_SWITCH, false);
        psuPcbTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_PCB_TEMP_SWITCH, false);
        psuCoolingTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_COOLING_TEMP_SWITCH, false);
        // Flow is turned on before savings and energy, so if it changes state its listener
        // re-enables both before they are checked.
        flowSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.FLOW_SWITCH, true);
        savingsSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, true);
        energySwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, true);
        pwmTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, false);

        // Groups 0 and 1 hide the three detail layouts; only the custom group shows them.
        actualDataLayout.setVisibility(View.GONE);
        performanceDataLayout.setVisibility(View.GONE);
        operationalDataLayout.setVisibility(View.GONE);
    }

    private void installerDefaultRight(){
        // Installer preset (1): ten switches are set on (input power, flow rate, input voltage,
        // motor speed, input current, motor current, irradiation and the three analog inputs) and
        // the other fourteen off, each also stored. Limiting settings and errors are not touched.
        sharedPreferencesHelper.putInt(Global.DASH_USER_GROUP, 1);
        userDefaultRadio.setChecked(false);
        installerDefaultRadio.setChecked(true);
        customDashboardRadio.setChecked(false);

        inputPowerSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.INPUT_POWER_SWITCH, true);
        flowRateSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.FLOW_RATE_SWITCH, true);
        inputVoltageSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.INPUT_VOLTAGE_SWITCH, true);
        motorSpeedSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.MOTOR_SPEED_SWITCH, true);
        inputCurrentSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.INPUT_CURRENT_SWITCH, true);
        motorCurrentSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.MOTOR_CURRENT_SWITCH, true);
        controllerTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.CONTROLLER_TEMP_SWITCH, false);
        irradiationSwitch.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.IRRADIATION_SWITCH, true);
        cableLossSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.CABLE_LOSS_SWITCH, false);
        tdhSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.TDH_SWITCH, false);
        analogInputSwitch1.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_1, true);
        analogInputSwitch2.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_2, true);
        analogInputSwitchCombi.setChecked(true);
        sharedPreferencesHelper.putBoolean(Global.ANALOG_INPUT_SWITCH_COMBI, true);
        heatsinkTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.HEATSINK_TEMP_SWITCH, false);
        psuVoltage1Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_1_SWITCH, false);
        psuVoltage2Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_2_SWITCH, false);
        psuVoltage3Switch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_VOLTAGE_3_SWITCH, false);
        psuGridFreqSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_GRID_FREQ_SWITCH, false);
        psuPcbTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_PCB_TEMP_SWITCH, false);
        psuCoolingTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PSU_COOLING_TEMP_SWITCH, false);
        // Flow is turned off first; if that changes its state, the listener disables and unchecks
        // savings and energy, and the lines below store false for both either way.
        flowSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.FLOW_SWITCH, false);
        savingsSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.SAVINGS_SWITCH, false);
        energySwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.ENERGY_SWITCH, false);
        pwmTempSwitch.setChecked(false);
        sharedPreferencesHelper.putBoolean(Global.PWM_TEMP_SWITCH, false);

        actualDataLayout.setVisibility(View.GONE);
        performanceDataLayout.setVisibility(View.GONE);
        operationalDataLayout.setVisibility(View.GONE);
    }
}
