/*
 * Edits a pump's operating options: a timer mode with either countdown run/pause durations or
 * clock start/stop times, a pump-off switch, maximum and minimum speed limits with a waiting time,
 * and a power limit. onCreate snapshots the intent extras and the DeviceSettings bundle, binds the
 * views, and loadControls fills each section from DeviceSettings. After that, the checkbox, focus,
 * spinner and time-picker listeners write each edit straight into the DeviceSettings object. Save
 * first moves focus to a hidden field so the last edit is committed, then returns the extras as
 * the result. Cancel and back construct a DeviceSettings from the snapshot. A broadcast receiver
 * tracks online status, enabling Save only while online and redrawing the controls when the
 * connection drops.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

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
import java.util.List;

public class PumpOperationsPSK2A extends AppCompatActivity {

    private static final String TAG = "PumpOperationsPSK2A";

    /**
     * Help topic ids passed to showhelp by the On...HelpClick handlers; each one picks a branch in
     * showhelp's switch.
     */
    private static final int HELPTIMERID = 0;
    private static final int HELPSPEEDID = 1;
    private static final int HELPPOWERID = 2;
    private static final int HELPPUMPOFFID = 3;
    private static final int HELPMAXSPEEDID = 4;
    private static final int HELPMINSPEEDID = 5;

    /**
     * Dialog ids given to showDialog; onCreateDialog maps each one to a TimerTimePicker seeded
     * from the matching minute total and wired to its own OnTimeSetListener.
     */
    private static final int RUN_TIME_DIALOG = 0;
    private static final int PAUSE_TIME_DIALOG = 1;
    private static final int REALTIME_RUN_TIME_DIALOG = 2;
    private static final int REALTIME_PAUSE_TIME_DIALOG = 3;

    private Spinner timerSpinner;
    private LinearLayout timer_label_line, timer_value_line, rttimer_label_line, rttimer_value_line;
    private Button timer_on_value, timer_off_value, rttimer_on_value, rttimer_off_value;
    private ImageView help_timer_choice;

    private Button saveButton;

    private CheckBox pump_off_checkbox;

    private CheckBox speedSettings_checkbox;
    private LinearLayout max_speed_layout, min_speed_layout, max_speed_value_layout, min_speed_value_layout, min_speed_waiting_valueLine;
    private CheckBox max_speed_checkbox, min_speed_checkbox;
    private EditText set_max_speed_value, set_min_speed_value, min_speed_waiting_value;


    private CheckBox power_limit_checkbox;
    private LinearLayout power_limit_value_layout;
    private EditText set_power_limit_value;
    /**
     * Hidden focus target: saveSystem moves focus here so the field being edited loses focus and
     * its focus listener commits the typed value.
     */
    private EditText dummytext;

    /**
     * Intent extras. setOnlineStatus keeps the ONLINE_STATUS entry current, and every onTimeSet
     * listener reads it to decide whether a pick is stored. saveSystem returns the whole bundle as
     * the result.
     */
    private Bundle extras;
    // keep the original values in case the user cancels
    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras = new Bundle();

    /**
     * Profile looked up by pump number. When it is null, the speed code uses fixed bounds of 30 to
     * 60 instead of profile values.
     */
    private PumpDatabase pumpDatabase;
    /**
     * Object from DeviceSettings.getInstance. The listeners here change it edit by edit rather
     * than collecting changes until Save.
     */
    private DeviceSettings deviceSettings;

    /**
     * Minute totals that seed the four time pickers; for example, 570 opens at hour 9, minute 30.
     * loadTimer sets them and onCreateDialog reads them.
     */
    private int counterdownRunningTime, counterdownStopTime, realTimerRunningTime, realTimerStopTime;

    private Output output;
    /**
     * Spinner position of the current timer mode (0 none, 1 countdown flag, 2 clock flag), used by
     * OnTimerHelpClick to choose the help text.
     */
    private int timerMsg = 0;
    private int speedMsg = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);

        setContentView(R.layout.pump_operations_psk2a);

        // get extras
        extras = getIntent().getExtras();
        if (extras == null) {
            BaseUtils.restartAppWhenDataIsNull(this);
        }

        // Snapshot of the starting extras; connectStateReceiver points extras back at this bundle
        // when the device goes offline.
        originalExtras.putAll(extras);

        // get settings
        deviceSettings = DeviceSettings.getInstance();
        if (deviceSettings == null )
            BaseUtils.restartAppWhenDataIsNull(this);
        if (deviceSettings.getDeviceSettingBundle() == null )
            BaseUtils.restartAppWhenDataIsNull(this);

        originalDeviceSettings = new Bundle();
        // Copy of the starting settings bundle, taken before any listener can run; cancelSystem
        // constructs a DeviceSettings from it to discard every edit.
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        // Registered here and unregistered in saveSystem, cancelSystem and onDestroy; back also
        // goes through cancelSystem.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Global.ONLINE_STATUS);
        registerReceiver(connectStateReceiver, intentFilter);


        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Output formats speeds and time spans for display; its first argument follows the stored
        // US-units preference, which defaults to false.
        output = new Output(helper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);
        TextView title = (TextView)this.findViewById(R.id.title_tv);
        TextView title_add = (TextView)findViewById(R.id.title_add_tv);
        title.setText(deviceSettings.getPumpName());
        // The subtitle joins the profile's controller, type and pump fields when a profile exists
        // for this pump number, and is empty otherwise.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            title_add.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            title_add.setText("");
        }

        timerSpinner = (Spinner) findViewById(R.id.timerspinnerid);
        timer_label_line = (LinearLayout) findViewById(R.id.timer_label_line_layout);
        timer_value_line = (LinearLayout) findViewById(R.id.timer_value_line_layout);
        rttimer_label_line = (LinearLayout) findViewById(R.id.rttimer_labelline_layout);
        rttimer_value_line = (LinearLayout) findViewById(R.id.rttimer_valueline_layout);
        timer_on_value = (Button) findViewById(R.id.timer_on_value);
        BaseUtils.enableButton(this, timer_on_value);
        timer_off_value = (Button) findViewById(R.id.timer_off_value);
        BaseUtils.enableButton(this, timer_off_value);
        rttimer_on_value = (Button) findViewById(R.id.rttimer_on_value);
        BaseUtils.enableButton(this, rttimer_on_value);
        rttimer_off_value = (Button) findViewById(R.id.rttimer_off_value);
        BaseUtils.enableButton(this, rttimer_off_value);
        help_timer_choice = (ImageView) findViewById(R.id.help_timer_choice);

        pump_off_checkbox = (CheckBox) findViewById(R.id.pump_off_checkbox);
        speedSettings_checkbox = (CheckBox) findViewById(R.id.speed_settings_checkbox);
        max_speed_checkbox = (CheckBox) findViewById(R.id.max_speed_checkbox);
        max_speed_layout = (LinearLayout) findViewById(R.id.max_speed_layout);
        max_speed_value_layout = (LinearLayout) findViewById(R.id.max_speed_value_layout);
        set_max_speed_value = (EditText) findViewById(R.id.set_max_speed_value);

        min_speed_layout = (LinearLayout) findViewById(R.id.min_speed_layout);
        min_speed_checkbox = (CheckBox) findViewById(R.id.min_speed_checkbox);
        min_speed_value_layout = (LinearLayout) findViewById(R.id.min_speed_value_layout);
        set_min_speed_value = (EditText) findViewById(R.id.set_min_speed_value);

        min_speed_waiting_valueLine = (LinearLayout) findViewById(R.id.min_speed_waiting_valueLine);
        min_speed_waiting_value = (EditText) findViewById(R.id.min_speed_waiting_value);

        power_limit_checkbox = (CheckBox) findViewById(R.id.power_limit_checkbox);
        power_limit_value_layout = (LinearLayout) findViewById(R.id.power_limit_value_layout);
        set_power_limit_value = (EditText) findViewById(R.id.set_power_limit_value);

        dummytext = (EditText) findViewById(R.id.dummytext);

        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancel);

        // if offline disable save button
        setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // The spinner entries must exist before loadControls, because loadTimer selects a position
        // by index 0 to 2.
        loadLists();

        // Runs after the views are bound and the online status is applied, so every listener it
        // attaches finds its views and the Save state already set.
        loadControls();

    }

    /**
     * Builds the timer-mode spinner with three entries. The rest of the class treats positions 0,
     * 1 and 2 as no timer, countdown flag and clock flag.
     */
    private void loadLists() {

        // programmed version of spinner
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.operation_timer_choice0));
        list.add(getString(R.string.operation_timer_choice1));
        list.add(getString(R.string.operation_timer_choice2));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        timerSpinner.setAdapter(dataAdapter);

    }

    /**
     * Splits the stored minute totals into hour and minute pairs for loadTimer; for example, 570
     * gives 9 and 30. Only one on value and one off value are read, and they feed both the
     * countdown and the clock pairs. connectStateReceiver also calls this when going offline, to
     * redraw every section from deviceSettings.
     */
    private void loadControls() {

        loadTimer(
                deviceSettings.isCountdownTimerFlag(),
                deviceSettings.getTimerOnValue()/60,
                deviceSettings.getTimerOnValue()%60,
                deviceSettings.getTimerOffValue()/60,
                deviceSettings.getTimerOffValue()%60,
                deviceSettings.isClockTimerFlag(),
                deviceSettings.getTimerOnValue()/60,
                deviceSettings.getTimerOnValue()%60,
                deviceSettings.getTimerOffValue()/60,
                deviceSettings.getTimerOffValue()%60
        );

        loadPumpOff(deviceSettings.isPumpOffFlag());
        // Speed and power values are passed through unchanged; loadSpeed and loadPowerLimit do the
        // range clamping for display.
        loadSpeed(deviceSettings.isSpeedLimitFlag(),
                deviceSettings.getSpeedLimitValue(),
                deviceSettings.isMinSpeedCheckFlag(),
                deviceSettings.getMinSpeedValue(),
                deviceSettings.getMinSpeedWaitingTime());
        loadPowerLimit(deviceSettings.isPowerLimitFlag(), deviceSettings.getPowerLimitValue());

    }

    /**
     * Records the status in extras, where the onTimeSet listeners and saveSystem's result read it,
     * and toggles Save so changes can be saved only while online.
     */
    private void setOnlineStatus(boolean isOnline) {

        extras.putBoolean(Global.ONLINE_STATUS, isOnline);

        if (isOnline) {
            BaseUtils.enableButton(this, saveButton);
        }
        else {
            BaseUtils.disableButton(this, saveButton);
        }
    }

    /**
     * Sets the spinner, row visibility and timerMsg from the two mode flags, with countdown
     * winning when both are set, then writes default times and fills the four buttons. It runs at
     * start, and again from the offline branch of each onTimeSet listener, which passes one mode
     * flag as false.
     */
    private void loadTimer(Boolean counterdownTimerFlag, Integer counterdownTimerHOn, Integer counterdownTimerMOn, Integer counterdownTimerHOff, Integer counterdownTimerMOff,
                           Boolean clockTimerFlag, Integer clockTimerHOn, Integer clockTimerMOn, Integer clockTimerHOff, Integer clockTimerMOff ) {

        // pause/run
        if (counterdownTimerFlag) {
            timerSpinner.setSelection(1);
            timerMsg = 1;
            timer_label_line.setVisibility(View.VISIBLE);
            timer_value_line.setVisibility(View.VISIBLE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            help_timer_choice.setVisibility(View.VISIBLE);
        }
        // run/stop
        else if (clockTimerFlag) {
            timerSpinner.setSelection(2);
            timerMsg = 2;
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.VISIBLE);
            rttimer_value_line.setVisibility(View.VISIBLE);
            help_timer_choice.setVisibility(View.VISIBLE);
        }
        // none
        else {
            timerSpinner.setSelection(0);
            timerMsg = 0;
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            help_timer_choice.setVisibility(View.GONE);
        }

		// ensure hours and minutes don't have out of bounds values
        if (counterdownTimerHOn > 23) counterdownTimerHOn = 23;
        if (counterdownTimerMOn > 59) counterdownTimerMOn = 59;
        if (counterdownTimerHOff > 23) counterdownTimerHOff = 23;
        if (counterdownTimerMOff > 59) counterdownTimerMOff = 59;
        if (clockTimerHOn > 23) clockTimerHOn = 23;
        if (clockTimerMOn > 59) clockTimerMOn = 59;
        if (clockTimerHOff > 23) clockTimerHOff = 23;
        if (clockTimerMOff > 59) clockTimerMOff = 59;

        // timer on
        timer_on_value.setOnClickListener(RunClickListener);
        // timer off
        timer_off_value.setOnClickListener(PauseClickListener);
        // check if timer on and off are set
        if(counterdownTimerHOn == 0 && counterdownTimerMOn == 0) {
            // A 0:00 countdown pair writes a 90-minute default (1 h 30 min) into the stored value.
            // The pairs tested here were clamped above, but the displayed times are read back from
            // deviceSettings, not from these pairs.
            deviceSettings.setTimerOnValue(90);
        }

        if(counterdownTimerHOff == 0 && counterdownTimerMOff == 0) {
            deviceSettings.setTimerOffValue(90);
        }

        // In clock mode the countdown pickers are seeded with 90 minutes, because the stored
        // values then hold clock times. Otherwise the pickers take the stored on and off values,
        // including any default just written.
        if (deviceSettings.isClockTimerFlag()) {
            counterdownRunningTime = 90;
            counterdownStopTime = 90;
        }
        else {
            counterdownRunningTime = deviceSettings.getTimerOnValue();
            counterdownStopTime = deviceSettings.getTimerOffValue();
        }

        // Countdown buttons show the minute totals through Output as time spans, while the clock
        // buttons below print the hour and minute separately.
        timer_on_value.setText(output.outputString(counterdownRunningTime, Output.ValueType.TIME_SPAN, true, true));
        timer_off_value.setText(output.outputString(counterdownStopTime, Output.ValueType.TIME_SPAN, true, true));

        // real timer on
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        // real timer off
        rttimer_off_value.setOnClickListener(rtPauseClickListener);
        // check if timer on and off are set
        if(clockTimerHOn == 0 && clockTimerMOn == 0) {
            // Default clock start is 570 minutes (9:30) and stop is 990 (16:30). These checks test
            // pairs derived from the same stored values as the countdown checks, so a stored on
            // value of 0 gets 90 written above and then 570 here.
            deviceSettings.setTimerOnValue(570);
        }

        if(clockTimerHOff == 0 && clockTimerMOff == 0) {
            deviceSettings.setTimerOffValue(990);
        }

        // In countdown mode the clock pickers are seeded with the 9:30 and 16:30 defaults;
        // otherwise they take the stored values.
        if (deviceSettings.isCountdownTimerFlag()) {
            realTimerRunningTime = 570;
            realTimerStopTime = 990;
        }
        else {
            realTimerRunningTime = deviceSettings.getTimerOnValue();
            realTimerStopTime = deviceSettings.getTimerOffValue();
        }

        // Clock buttons show the hours and minutes formatted separately and joined with a colon;
        // for example, 990 gives 16 and 30.
        rttimer_on_value.setText(Output.timeFormat.format(realTimerRunningTime/60) + ":" + Output.timeFormat.format(realTimerRunningTime%60) );
        rttimer_off_value.setText(Output.timeFormat.format(realTimerStopTime/60) + ":" + Output.timeFormat.format(realTimerStopTime%60) );

        // Every call attaches a new listener object, replacing the one from any earlier loadTimer
        // run.
        timerSpinner.setOnItemSelectedListener(new TimerOnItemSelectedListener());
    }

    /**
     * Shows the stored pump-off flag. The listener is attached after setChecked, so on the first
     * load the restored state is not written back. On a reload the earlier listener is still
     * attached and fires if the state changes.
     */
    private void loadPumpOff (Boolean pumpOffFlag) {

        pump_off_checkbox.setChecked(pumpOffFlag);
        pump_off_checkbox.setOnCheckedChangeListener(pumpOffCheckedChangeListener);

    }

    /**
     * Shows both speed limits and the waiting time from deviceSettings, clamped for display only.
     * Nothing here writes the clamped values back; that happens when a field's focus listener
     * runs.
     */
    private void loadSpeed (boolean speedLimitFlag, double speedLimit, boolean minSpeedCheckFlag, double minSpeed, double minSpeedWaitingTime) {

        // The outer speed box is checked when either limit is on, and both sub-sections then show;
        // otherwise only the sub-sections are hidden.
        if ((speedLimitFlag) ||  (minSpeedCheckFlag)) {
            speedSettings_checkbox.setChecked(true);
            max_speed_layout.setVisibility(View.VISIBLE);
            min_speed_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_layout.setVisibility(View.GONE);
            min_speed_layout.setVisibility(View.GONE);
        }

        if (speedLimitFlag) {
            max_speed_checkbox.setChecked(true);
            max_speed_value_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_checkbox.setChecked(false);
            max_speed_value_layout.setVisibility(View.GONE);
        }

        if (minSpeedCheckFlag) {
            min_speed_checkbox.setChecked(true);
            min_speed_value_layout.setVisibility(View.VISIBLE);
            min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
        } else {
            min_speed_checkbox.setChecked(false);
            min_speed_value_layout.setVisibility(View.GONE);
            min_speed_waiting_valueLine.setVisibility(View.GONE);
        }

        // The waiting time is shown as a whole number; for example, 2.0 becomes 2 after the int
        // cast.
        min_speed_waiting_value.setText((int) minSpeedWaitingTime + "");

        // The listeners are attached after the setChecked calls, so the first load does not run
        // them. A later reload runs the already attached ones for any box whose state changes.
        speedSettings_checkbox.setOnCheckedChangeListener(speedSettingsCheckedChangeListener);
        max_speed_checkbox.setOnCheckedChangeListener(maxSpeedCheckedChangeListener);
        min_speed_checkbox.setOnCheckedChangeListener(minSpeedOnCheckedChangeListener);
        min_speed_waiting_value.setOnFocusChangeListener(minSpeedWaitingTimeOnFocusChangeListener);

        if (pumpDatabase != null) {

            double minHz = pumpDatabase.getMinSetSpeedHz();
            double maxHz = pumpDatabase.getMaxSpeedHz();

            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);

            // With a profile, the max shown is clamped to the profile's minHz..maxHz. For example,
            // a limit of 65 with a 25..60 profile shows 60.
            double maxSpeed = Math.min(speedLimit, maxHz);
            maxSpeed = Math.max(maxSpeed, minHz);

            // min speed is bounded by the unclamped speed limit
            minSpeed = Math.min(minSpeed, speedLimit);
            // Example: a min of 40 with a limit of 35 and a profile minHz of 25 shows 35. If minHz
            // is above the limit, this lower clamp wins.
            minSpeed = Math.max(minSpeed, minHz);

            set_max_speed_value.setText(output.outputString(maxSpeed, Output.ValueType.PSK2_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(minSpeed, Output.ValueType.PSK2_SPEED, true, false));
        } else {
            // no pump profile
            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);

            // Without a profile, both values are clamped to fixed bounds of 30..60, so 25 shows as
            // 30, and the min is not tied to the max.
            speedLimit = Math.min(speedLimit, 60);
            speedLimit = Math.max(speedLimit, 30);

            minSpeed = Math.min(minSpeed, 60);
            minSpeed = Math.max(minSpeed, 30);

            set_max_speed_value.setText(output.outputString(speedLimit, Output.ValueType.PSK2_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(minSpeed, Output.ValueType.PSK2_SPEED, true, false));
        }

        // check software version for min speed feature
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < Global.MIN_SPEED_LIMIT_SOFTWARE_VERSION) {
            // The version text must parse as a decimal number, since parseDouble throws otherwise.
            // Below the threshold the min-speed section stays hidden even when its flag is set.
            min_speed_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the stored power flag and value. The value text is the double's string form, so 0
     * appears as 0.0. The listeners are attached after setChecked, as in the other load methods.
     */
    private void loadPowerLimit (boolean powerLimitFlag, double powerLimit) {

        if (powerLimitFlag) {
            power_limit_checkbox.setChecked(true);
            power_limit_value_layout.setVisibility(View.VISIBLE);
        } else {
            power_limit_checkbox.setChecked(false);
            power_limit_value_layout.setVisibility(View.GONE);
        }

        set_power_limit_value.setText(powerLimit + "");

        power_limit_checkbox.setOnCheckedChangeListener(powerLimitOnCheckedChangeListener);
        set_power_limit_value.setOnFocusChangeListener(powerLimitValueOnFocusChangeListener);

    }

    /**
     * Writes the pump-off flag. Turning it on unchecks the outer speed box, whose listener hides
     * both speed sections and unchecks the max and min boxes, and their listeners clear those
     * flags. This keeps pump-off and the speed limits mutually exclusive in deviceSettings.
     */
    CompoundButton.OnCheckedChangeListener pumpOffCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPumpOffFlag(isChecked);

            if (isChecked) {
                // uncheck speed settings
                speedSettings_checkbox.setChecked(false);
            }
        }
    };

    /**
     * The outer box writes no flag itself. It shows or hides the sections and, when unchecked,
     * clears both limits through the max and min listeners. When checked, the min section shows
     * only for a version at or above MIN_SPEED_LIMIT_SOFTWARE_VERSION, and neither limit box is
     * checked.
     */
    CompoundButton.OnCheckedChangeListener speedSettingsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                // uncheck pump off for mutually exclusive features
                pump_off_checkbox.setChecked(false);
                max_speed_layout.setVisibility(View.VISIBLE);

                // check software version for min speed feature
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_SPEED_LIMIT_SOFTWARE_VERSION) {
                    min_speed_layout.setVisibility(View.VISIBLE);
                } else {
                    min_speed_layout.setVisibility(View.GONE);
                }
            }
            else {
                max_speed_layout.setVisibility(View.GONE);
                min_speed_layout.setVisibility(View.GONE);
                max_speed_checkbox.setChecked(false);
                min_speed_checkbox.setChecked(false);
            }
        }
    };

    /**
     * Writes the max-limit flag. Turning it on clears pump-off and, for a Custom profile, preloads
     * 50 into both the field and the stored limit. It then focuses the field, so the focus change
     * runs speedOnFocusChangeListener, which clamps and stores the value.
     */
    CompoundButton.OnCheckedChangeListener maxSpeedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            deviceSettings.setSpeedLimitFlag(isChecked);

            if (isChecked) {
                // uncheck pump off for mutually exclusive features
                pump_off_checkbox.setChecked(false);
                // display speed value
                max_speed_value_layout.setVisibility(View.VISIBLE);

                // if custom pump set max speed
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("Custom")){
                        set_max_speed_value.setText("50");
                        deviceSettings.setSpeedLimitValue(50);
                    }
                }

                set_max_speed_value.requestFocus();
            }
            else {
                // Turning it off resets the stored limit to 50 for a Custom profile, to the
                // profile's max Hz for other profiles, or to 60 with no profile. The field text is
                // left as it was.
                max_speed_value_layout.setVisibility(View.GONE);

                // reset the speed limit to the pump's default
                if (pumpDatabase != null) {
                    if (pumpDatabase.getPumpType().equals("Custom")){
                        deviceSettings.setSpeedLimitValue(50);
                    } else {
                        deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
                    }
                } else {
                    deviceSettings.setSpeedLimitValue(60);
                }
            }
        }
    };

    /**
     * Runs on every focus change, both gaining and losing, since hasFocus is not checked. It
     * parses the field, clamps it, shows the formatted result, and stores the value parsed back
     * from that text, so deviceSettings holds what the field shows.
     */
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

            // pump profile known
            if (pumpDatabase != null) {

                double minHz = pumpDatabase.getMinSetSpeedHz();
                double maxHz = pumpDatabase.getMaxSpeedHz();

                try {

                    // leave room for the min speed below the max
                    double lowerHz = minHz;
                    // With the min limit on, the floor for the max is minHz + 3 so that a min 3
                    // below it still fits; for example, minHz 30 gives a floor of 33.
                    if (deviceSettings.isMinSpeedCheckFlag())
                        lowerHz = minHz + 3;

                    // Example with a 30..60 profile and the min limit on: typing 70 gives min(70,
                    // 60) = 60, then max(60, 33) = 60.
                    double newSpeed = Math.min(Double.parseDouble(set_max_speed_value.getText().toString()), maxHz);
                    newSpeed = Math.max(newSpeed, lowerHz);
                    set_max_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));

                    // min has to be 3 less than the max
                    if (deviceSettings.getMinSpeedValue() > deviceSettings.getSpeedLimitValue() - 3) {
                        // Continuing the example, a stored min of 59 exceeds 60 - 3 = 57, so the
                        // min field and value become 57. This runs even when the min flag is off.
                        set_min_speed_value.setText(output.outputString(deviceSettings.getSpeedLimitValue() - 3, Output.ValueType.PSK2_SPEED, true, false));
                        deviceSettings.setMinSpeedValue(deviceSettings.getSpeedLimitValue() - 3);
                    }

                } catch(Exception e) {
                    // Text that does not parse, such as an empty field, shows the stored limit
                    // clamped to minHz..maxHz instead of the raised floor, and stores nothing.
                    double newSpeed = deviceSettings.getSpeedLimitValue();
                    newSpeed = Math.min(newSpeed, maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_max_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            // no pump profile
            else {

                // Without a profile the bounds are fixed at 30..60 and no gap of 3 with the min is
                // kept; for example, typing 25 stores 30.
                double minHz = 30;
                double maxHz = 60;

                try {

                    double newSpeed = Math.min(Double.parseDouble(set_max_speed_value.getText().toString()), maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_max_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));

                } catch(Exception e) {
                    double newSpeed = deviceSettings.getSpeedLimitValue();
                    newSpeed = Math.min(newSpeed, maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_max_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Writes the min-limit flag. Turning it on clears pump-off, shows the value and waiting-time
     * rows, and focuses the value field so minSpeedValueOnFocusChangeListener clamps it. Turning
     * it off only hides the rows; the stored min value stays.
     */
    CompoundButton.OnCheckedChangeListener minSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setMinSpeedCheckFlag(isChecked);

            if (isChecked) {
                // uncheck pump off for mutually exclusive features
                pump_off_checkbox.setChecked(false);
                // display speed value
                min_speed_value_layout.setVisibility(View.VISIBLE);
                min_speed_waiting_valueLine.setVisibility(View.VISIBLE);

                set_min_speed_value.requestFocus();
            }
            else {
                min_speed_value_layout.setVisibility(View.GONE);
                min_speed_waiting_valueLine.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Mirrors the max-field listener for the min field and also runs on every focus change. With a
     * profile, the ceiling is maxHz, or the stored max limit minus 3 while the max limit is on.
     */
    View.OnFocusChangeListener minSpeedValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

            // pump profile known
            if (pumpDatabase != null) {

                double minHz = pumpDatabase.getMinSetSpeedHz();
                double maxHz = pumpDatabase.getMaxSpeedHz();

                // Example: a stored limit of 50 gives a ceiling of 47, so typing 49 stores 47.
                if (deviceSettings.isSpeedLimitFlag())
                    maxHz = deviceSettings.getSpeedLimitValue() - 3;

                try {

                    double newSpeed = Math.min(Double.parseDouble(set_min_speed_value.getText().toString()), maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_min_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    // As in the max listener, the stored value is parsed back from the formatted
                    // text.
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));

                    // max has to be 3 greater than the min
                    if ( (deviceSettings.isSpeedLimitFlag() ) && (deviceSettings.getMinSpeedValue() > deviceSettings.getSpeedLimitValue() - 3) ){
                        // This branch runs only when minHz is above limit - 3. For example, with
                        // minHz 30 and a limit of 32, the ceiling of 29 is lifted to 30 by the
                        // floor, 30 > 29, so the max is raised to 33.
                        set_max_speed_value.setText(output.outputString(deviceSettings.getMinSpeedValue() + 3, Output.ValueType.PSK2_SPEED, true, false));
                        deviceSettings.setSpeedLimitValue(deviceSettings.getMinSpeedValue() + 3);
                    }

                } catch(Exception e) {
                    // Text that does not parse shows the stored min clamped to the same bounds,
                    // without storing it.
                    double newSpeed = deviceSettings.getMinSpeedValue();
                    newSpeed = Math.min(newSpeed, maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_min_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            // no pump profile
            else {

                // Without a profile, the min is clamped to 30..60 independently of the max.
                double minHz = 30;
                double maxHz = 60;

                try {

                    double newSpeed = Math.min(Double.parseDouble(set_min_speed_value.getText().toString()), maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_min_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));

                } catch(Exception e) {
                    double newSpeed = deviceSettings.getMinSpeedValue();
                    newSpeed = Math.min(newSpeed, maxHz);
                    newSpeed = Math.max(newSpeed, minHz);
                    set_min_speed_value.setText(output.outputString(newSpeed, Output.ValueType.PSK2_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Runs on every focus change. For example, 300 stores 255 and 0 stores 1. Text that is not an
     * integer, such as 2.5 or an empty field, makes parseInt throw and falls to the default below.
     */
    View.OnFocusChangeListener minSpeedWaitingTimeOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

            try {

                // clamp the whole-number waiting time to 1..255
                int newTime = Math.min(Integer.parseInt(min_speed_waiting_value.getText().toString()), 255);
                newTime = Math.max(newTime, 1);

                min_speed_waiting_value.setText(newTime + "");
                deviceSettings.setMinSpeedWaitingTime(Double.parseDouble(min_speed_waiting_value.getText().toString()));

            } catch(Exception e) {
                // 2 - default if something goes wrong
                min_speed_waiting_value.setText("2" );
                deviceSettings.setMinSpeedWaitingTime(2);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Writes the power-limit flag and shows or hides the value row. Turning it on focuses the
     * value field so its listener clamps the current text and stores it.
     */
    CompoundButton.OnCheckedChangeListener powerLimitOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                deviceSettings.setPowerLimitFlag(true);
                // display power limit value
                power_limit_value_layout.setVisibility(View.VISIBLE);

                set_power_limit_value.requestFocus();

            }
            else {
                deviceSettings.setPowerLimitFlag(false);
                power_limit_value_layout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Clamps the typed power to 0..6553.5 on every focus change; for example, 7000 stores 6553.5
     * and -5 stores 0. The field then shows the double's string form, so 12 shows as 12.0. Text
     * that does not parse resets both the field and the stored value to 0.
     */
    View.OnFocusChangeListener powerLimitValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {

            try {

                double newPower = Math.min(Double.parseDouble(set_power_limit_value.getText().toString()), 6553.5);
                newPower = Math.max(newPower, 0);

                set_power_limit_value.setText(newPower + "" );
                deviceSettings.setPowerLimitValue(Double.parseDouble(set_power_limit_value.getText().toString()));

            } catch(Exception e) {
                set_power_limit_value.setText("0" );
                deviceSettings.setPowerLimitValue(0);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }


        }
    };

    /**
     * Before saving, a pump number of 0 is replaced by a per-class default: 1 for DM_CLASS, 500
     * for PSK2A_CLASS, and 5000 with controller type 0 for PS2_CLASS. Any other class keeps 0.
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (deviceSettings.getPumpNo()==0){
                switch (deviceSettings.getDeviceClass()){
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
                }
            }

            saveSystem();
        }
    };

    /**
     * Discards edits through cancelSystem, the same path that back takes.
     */
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            cancelSystem();
        }
    };

    /**
     * Opens the countdown run-time picker, whose starting time comes from counterdownRunningTime
     * when onCreateDialog builds it.
     */
    private View.OnClickListener RunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(RUN_TIME_DIALOG);
        }
    };

    /**
     * Online, stores the picked duration as a minute total; for example, 1:30 stores 90. First it
     * raises a pick below the floor: 0:00 becomes 0:01 for protocol version 2, and 0:00 to 0:02
     * become 0:03 for any other version.
     */
    private TimePickerDialog.OnTimeSetListener RunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int timerHours, int timerMinutes) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                if (deviceSettings.getProtocolVersion() == 2) {
                    // 1 minute minimum so reset if lower
                    if ((timerHours == 0) && (timerMinutes < 1)) {
                        // Moving the picker's minute as well keeps the shown minute in step with
                        // the value that gets stored.
                        timePicker.setCurrentMinute(1);
                        timerMinutes = 1;
                    }
                } else {
                    // 3 minutes minimum so reset if lower
                    if ((timerHours == 0) && (timerMinutes < 3)) {
                        timePicker.setCurrentMinute(3);
                        timerMinutes = 3;
                    }
                }

                deviceSettings.setTimerOnValue(timerHours * 60 + timerMinutes);
                // write to display
                timer_on_value.setText(output.outputString(timerHours * 60 + timerMinutes, Output.ValueType.TIME_SPAN, true, true));
            } else {
                // Offline, the pick is not stored. The timer controls are rebuilt from
                // deviceSettings, with the clock timer flag passed as off.
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60,
                        false,
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60
                );
            }
        }
    };

    private View.OnClickListener PauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Applies the same floor and storage rules as the run-time listener to the timer off value;
     * for example, 0:02 with a protocol version other than 2 stores 3.
     */
    private TimePickerDialog.OnTimeSetListener PauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int timerHours, int timerMinutes) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                if (deviceSettings.getProtocolVersion() == 2) {
                    // 1 minute minimum so reset if lower
                    if ((timerHours == 0) && (timerMinutes < 1)) {
                        timePicker.setCurrentMinute(1);
                        timerMinutes = 1;
                    }
                } else {
                    // 3 minutes minimum so reset if lower
                    if ((timerHours == 0) && (timerMinutes < 3)) {
                        timePicker.setCurrentMinute(3);
                        timerMinutes = 3;
                    }
                }

                deviceSettings.setTimerOffValue(timerHours * 60 + timerMinutes);
                // write to display
                timer_off_value.setText(output.outputString(timerHours * 60 + timerMinutes, Output.ValueType.TIME_SPAN, true, true));
            } else {
                // As in the run-time listener, offline only redraws. Passing false for the clock
                // flag keeps the countdown rows when its flag is set.
                loadTimer(deviceSettings.isCountdownTimerFlag(),
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60,
                        false,
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60
                );
            }
        }
    };

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(REALTIME_RUN_TIME_DIALOG);
        }
    };

    /**
     * Online, stores a clock time as minutes since midnight with no minimum, so 9:30 stores 570,
     * and shows the hours and minutes joined by a colon.
     */
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int timerHours, int timerMinutes) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setTimerOnValue(timerHours * 60 + timerMinutes);
                // write to display
                rttimer_on_value.setText(Output.timeFormat.format(timerHours) + ":" + Output.timeFormat.format(timerMinutes));
            } else {
                // Offline, the same rebuild happens, with the countdown flag passed as off.
                loadTimer(false,
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60
                );
            }
        }
    };

    private View.OnClickListener rtPauseClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showDialog(REALTIME_PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Does the same as the clock start listener for the timer off value, so 16:30 stores 990.
     * Offline, it redraws through loadTimer with the countdown flag passed as false.
     */
    private TimePickerDialog.OnTimeSetListener rtPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int timerHours, int timerMinutes) {

            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setTimerOffValue(timerHours * 60 + timerMinutes);
                // write to display
                rttimer_off_value.setText(Output.timeFormat.format(timerHours) + ":" + Output.timeFormat.format(timerMinutes));
            } else {
                loadTimer(false,
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60,
                        deviceSettings.isClockTimerFlag(),
                        deviceSettings.getTimerOnValue()/60,
                        deviceSettings.getTimerOnValue()%60,
                        deviceSettings.getTimerOffValue()/60,
                        deviceSettings.getTimerOffValue()%60
                );
            }
        }
    };

    /**
     * Reacts to ONLINE_STATUS broadcasts. On going offline, extras is pointed at the onCreate
     * snapshot and every control is redrawn from deviceSettings. In both cases setOnlineStatus
     * then records the status in whichever bundle extras now refers to, and toggles Save.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try {
                // if disconnected reload controls
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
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
     * Applies a spinner choice to deviceSettings: position 1 sets the countdown flag, 2 sets the
     * clock flag, and any other position clears both, so this listener never leaves both set. It
     * also toggles the rows, updates timerMsg for the help text, and refreshes the chosen mode's
     * buttons from the stored values.
     */
    public class TimerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            switch(pos) {
                case 1:
                    timer_label_line.setVisibility(View.VISIBLE);
                    timer_value_line.setVisibility(View.VISIBLE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(true);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg = 1;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    timer_on_value.setText(output.outputString(deviceSettings.getTimerOnValue(), Output.ValueType.TIME_SPAN, true, true));
                    timer_off_value.setText(output.outputString(deviceSettings.getTimerOffValue(), Output.ValueType.TIME_SPAN, true, true));
                    break;
                case 2:
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.VISIBLE);
                    rttimer_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(true);
                    timerMsg = 2;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    // The clock buttons reuse the stored on and off values shown by the countdown
                    // buttons, split into hour and minute; for example, 90 shows 1 and 30.
                    rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getTimerOnValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getTimerOnValue() % 60));
                    rttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getTimerOffValue() / 60) + ":" + Output.timeFormat.format(deviceSettings.getTimerOffValue() % 60));
                    break;
                default:
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg = 0;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            deviceSettings.setCountdownTimerFlag(false);
            deviceSettings.setClockTimerFlag(false);
        }

    }

    /**
     * Builds one 24-hour time picker per dialog id, seeded from the matching minute total with the
     * hour clamped to 0..23 and the minute to 0..59; for example, 1500 minutes opens at 23:00. The
     * Activity keeps a created dialog and shows it again for the same id, so these seeds apply
     * when it is first built.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {

            case RUN_TIME_DIALOG:
                TimePickerDialog runTimePicker = new TimerTimePicker(
                        this,
                        RunTimeSetListener,
                        Math.max(Math.min(counterdownRunningTime/60, 23), 0),
                        Math.max(Math.min(counterdownRunningTime%60, 59), 0),
                        true) {
                    // Clearing focus in the dialog's window before the base click handler lets a
                    // value still being typed into the picker's fields be taken up, so onTimeSet
                    // receives it.
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };

                runTimePicker.setTitle(R.string.operation_run_time);
                return runTimePicker;

            case PAUSE_TIME_DIALOG:
                TimePickerDialog pauseTimePicker = new TimerTimePicker(
                        this,
                        PauseTimeSetListener,
                        Math.max(Math.min(counterdownStopTime/60, 23), 0),
                        Math.max(Math.min(counterdownStopTime%60, 59), 0),
                        true ) {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                pauseTimePicker.setTitle(R.string.operation_pause_time);
                return pauseTimePicker;

            case REALTIME_RUN_TIME_DIALOG:
                TimePickerDialog rtRunTimePicker = new TimerTimePicker(
                        this,
                        rtRunTimeSetListener,
                        Math.max(Math.min(realTimerRunningTime/60, 23), 0),
                        Math.max(Math.min(realTimerRunningTime%60, 59), 0),
                        true) {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                rtRunTimePicker.setTitle(R.string.operation_rttimer_start);
                return rtRunTimePicker;

            case REALTIME_PAUSE_TIME_DIALOG:
                TimePickerDialog rtPauseTimePicker = new TimerTimePicker(
                        this,
                        rtPauseTimeSetListener,
                        Math.max(Math.min(realTimerStopTime/60, 23), 0),
                        Math.max(Math.min(realTimerStopTime%60, 59), 0),
                        true ) {
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog instanceof TimePickerDialog) {
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                rtPauseTimePicker.setTitle(R.string.operation_rttimer_stop);
                return rtPauseTimePicker;
        }
        // An id other than the four dialog constants gets no dialog.
        return null;
    }

    /**
     * TimePickerDialog subclass whose onTimeChanged has an empty body, so moving the picker has no
     * effect until the set button reports the time through the OnTimeSetListener.
     */
    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener listener,
                               int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Do nothing
        }

    }

    /**
     * Commits the last edit, unregisters the receiver, and returns extras, including
     * ONLINE_STATUS, with the CHANGE_SETTINGS ordinal as the result code. The edits are already in
     * deviceSettings, so nothing else is copied here.
     */
    private void saveSystem() {

        // force the focus to the dummy field so it forces the last field to the update routine
        dummytext.requestFocus();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, which
        // is logged here; onDestroy tries again and ignores that case.
        try {
            if(connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        Intent returnIntent = new Intent();
        returnIntent.putExtras(extras);
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), returnIntent);
        finish();
    }

    /**
     * The constructed DeviceSettings is not kept in a variable, so the restore depends on what
     * constructing it from the onCreate copy does. No result is set before finish.
     */
    private void cancelSystem() {

        // reset to original values to cancel all changes
        new DeviceSettings(originalDeviceSettings);

        try {
            if(connectStateReceiver != null)
                unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        finish();
    }

    /**
     * Layout click handlers for the help icons. Each passes its topic id and the clicked view's
     * id, and the timer handler also passes the current spinner position.
     */
    public void OnTimerHelpClick(View v) {
        showhelp(HELPTIMERID, v.getId(), timerMsg);
    }

    public void OnPumpOffHelpClick(View v) {
        showhelp(HELPPUMPOFFID, v.getId(), 0);
    }

    public void OnSpeedHelpClick(View v) {
        showhelp(HELPSPEEDID, v.getId(), 0);
    }

    public void OnMaxSpeedHelpClick(View v) {
        showhelp(HELPMAXSPEEDID, v.getId(), 0);
    }

    public void OnMinSpeedHelpClick(View v) {
        showhelp(HELPMINSPEEDID, v.getId(), 0);
    }

    public void OnPowerLimitHelpClick(View v) {
        showhelp(HELPPOWERID, v.getId(), 0);
    }

    /**
     * Builds and shows a help dialog with an OK button. The timer topic fills the title and
     * message only when the clicked view is help_timer_choice, choosing the text by msgId with 0
     * as the fallback. The power topic sets its message only for help_power_limit_choice. An
     * unknown topic shows settings_hint18 as both title and message.
     */
    private void showhelp(int helpId, int viewId, int msgId) {

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);

        switch(helpId) {
            case HELPTIMERID:
                if (viewId == R.id.help_timer_choice) {
                    switch(msgId) {
                        case 0:
                            alert.setTitle(getString(R.string.operation_timer_choice0));
                            alert.setMessage(R.string.help_timer_msg0);
                            break;
                        case 1:
                            alert.setTitle(getString(R.string.operation_timer_choice1));
                            alert.setMessage(R.string.help_timer_msg1);
                            break;
                        case 2:
                            alert.setTitle(getString(R.string.operation_timer_choice2));
                            alert.setMessage(R.string.help_timer_msg2);
                            break;
                        default:
                            alert.setTitle(getString(R.string.operation_timer_choice0));
                            alert.setMessage(R.string.help_timer_msg0);
                            break;
                    }
                }
                break;

            case HELPSPEEDID:
                alert.setTitle(R.string.help_speed_title);
                alert.setMessage(R.string.operation_speed_limit_hint);
                break;

            case HELPMAXSPEEDID:
                alert.setTitle(R.string.help_speed_title);
                alert.setMessage(R.string.help_speed_msg1);
                break;

            case HELPMINSPEEDID:
                alert.setTitle(R.string.help_speed_title);
                alert.setMessage(R.string.operation_speed_min_limit_hint);
                break;

            case HELPPOWERID:
                alert.setTitle(R.string.operation_power_limit);
                if (viewId == R.id.help_power_limit_choice) {
                    alert.setMessage(R.string.operation_power_limit_hint);
                }
                break;

            case HELPPUMPOFFID:
                alert.setTitle(R.string.help_speed_title);
                alert.setMessage(R.string.help_speed_msg2);
                break;

            // default/error message
            default:
                alert.setTitle(R.string.settings_hint18);
                alert.setMessage(R.string.settings_hint18);
                break;
        }

        alert.setCancelable(true);
        // The OK listener is empty; pressing a dialog button dismisses the dialog anyway.
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = alert.create();
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    @Override
    public void onBackPressed() {
        // back discards changes like the cancel button
        cancelSystem();
    }

    /**
     * Covers the activity being destroyed without passing through saveSystem or cancelSystem, when
     * the receiver is still registered.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered by saveSystem or cancelSystem
        }
        super.onDestroy();
    }
}
