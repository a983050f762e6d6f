/*
 * Edits a pump's operating options: timer mode and times, pump-off, UART activation, maximum and
 * minimum speed limits and the current limit. Every control writes straight into the shared
 * DeviceSettings instance. onCreate snapshots the incoming extras and the settings bundle, binds
 * the views, fills the timer spinner and then has loadControls push the current settings into each
 * group through the load methods, which also attach the listeners. Focus listeners parse, clamp
 * and store typed numbers, and time-picker dialogs store timer values as hours times 60 plus
 * minutes. Save returns the extras as the activity result, while cancel and Back build a
 * DeviceSettings from the saved bundle and finish. A broadcast receiver follows the online status,
 * enabling or disabling Save and reloading the controls when the pump goes offline.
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
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.torvifen.base.views.PreventTouchLinearLayout;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The timer, speed, UART and current-limit groups each have a load method that sets the initial
 * widget state, followed by the listener fields that keep DeviceSettings in step with later user
 * input.
 */
public class PumpOperationsPS2 extends AppCompatActivity {
    /**
     * Taken from DeviceSettings.getInstance in onCreate; every listener below mutates it directly,
     * so edits are live in this object before Save or Cancel is pressed.
     */
    private DeviceSettings deviceSettings;
    /**
     * Copy of the settings bundle taken before any edit; cancelSystem builds a DeviceSettings from
     * it.
     */
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Intent extras; the ONLINE_STATUS entry is rewritten by setOnlineStatus, read by the time-set
     * listeners, and the whole bundle is returned by saveSystem. The receiver swaps it for
     * originalExtras when the pump goes offline.
     */
    private Bundle extras;
    /**
     * Copy of the extras as received, filled in onCreate before setOnlineStatus writes into
     * extras.
     */
    Bundle originalExtras = new Bundle();

    /**
     * Passed as the message id to showhelp for the current-limit help; no shown code assigns it,
     * so it keeps the int default 0.
     */
    private int currentLimitMsg;

    /**
     * Seed values for the countdown pickers, split by /60 and %60 into the picker's two fields, so
     * 90 opens as 1 and 30.
     */
    private int runCountDownTime;
    private int stopCountDownTime;
    /**
     * Seed values for the clock pickers, split the same way; 570 opens as 9 and 30.
     */
    private int runRealTime;
    private int stopRealTime;

    /**
     * These ids choose the branch in showhelp; each handler below passes one of them.
     */
    private static final int HELPTIMERID = 0;
    private static final int HELPPUMPOFFID = 1;
    private static final int HELPSPEEDID = 2;
    private static final int HELPMAXSPEEDID = 3;
    private static final int HELPMINSPEEDID = 4;
    private static final int HELPCURRENTID = 5;
    private static final int HELPACTIVATEUARTID = 6;

    LinearLayout timer_label_line;
    LinearLayout timer_value_line;
    Button timer_on_value;
    Button timer_off_value;
    LinearLayout max_speed_layout;
    LinearLayout min_speed_layout;
    LinearLayout rttimer_label_line;
    LinearLayout rttimer_value_line;
    Button rttimer_on_value;
    Button rttimer_off_value;
    LinearLayout max_speed_value_layout;
    LinearLayout min_speed_value_layout;
    LinearLayout min_speed_waiting_valueLine;
    EditText min_speed_waiting_value;
    LinearLayout current_limit_value_layout;
    EditText set_current_limit_value;
    EditText dummytext;
    EditText set_max_speed_value;
    EditText set_min_speed_value;
    /**
     * Mirrors the spinner choice (0 none, 1 countdown, 2 clock) and picks which timer help text
     * showhelp displays.
     */
    private int timerMsg;
    private ImageView help_timer_choice;
    Button saveButton;

    private CheckBox pump_off_checkbox;
    private CheckBox speed_settings_checkbox;
    private CheckBox activate_uart_checkbox;
    private CheckBox current_limit_checkbox;
    private CheckBox max_speed_checkbox;
    private CheckBox min_speed_checkbox;

    /**
     * Blocks touches on the speed section when a speed potentiometer flag is set; see loadPumpOff.
     */
    private PreventTouchLinearLayout roleConSpeedView;
    private Spinner timerSpinner;
    private PumpDatabase pumpDatabase;
    private Output output;


    private static final String TAG = "PumpOperationsPS2";

    /**
     * Ids for the legacy showDialog/onCreateDialog pair; each maps to one of the four time pickers
     * and must stay distinct.
     */
    private static final int PAUSE_TIME_DIALOG = 1;
    private static final int RUN_TIME_DIALOG = 0;
    private static final int REALTIME_PAUSE_TIME_DIALOG = 3;
    private static final int REALTIME_RUN_TIME_DIALOG = 2;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        // Super must run first so the layout can be set on an initialised activity.
        super.onCreate(icicle);
        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_operations_ps2);

        //Get the extras
        extras = getIntent().getExtras();
        //Restart if data is null
        if (extras == null) { BaseUtils.restartAppWhenDataIsNull(this); }
        //Create a bundle to store original values into and save the original values
        originalExtras.putAll(extras);

        //Create the device settings and setup correct instance
        deviceSettings = DeviceSettings.getInstance();
        // DeviceSettings is a singleton shared with other screens; without it and its bundle this
        // screen has nothing to edit.
        if (deviceSettings == null) { BaseUtils.restartAppWhenDataIsNull(this); }
        if (deviceSettings.getDeviceSettingBundle() == null)
        {
            BaseUtils.restartAppWhenDataIsNull(this);
        }
        // A fresh bundle so the snapshot is a separate container from the live settings bundle it
        // is filled from.
        originalDeviceSettings = new Bundle(); //Create new bundle
        //Save the original device settings
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        //Register broadcast receiver for connection status
        IntentFilter intentFilterOnline = new IntentFilter();
        // Only ONLINE_STATUS broadcasts reach connectStateReceiver, which then toggles Save and
        // may reload the controls.
        intentFilterOnline.addAction(Global.ONLINE_STATUS);
        // Unregistered in saveSystem and cancelSystem, which both finish the activity, and in onDestroy.
        registerReceiver(connectStateReceiver, intentFilterOnline);

        SharedPreferencesHelper sharedHelper = SharedPreferencesHelper.getInstance(getApplicationContext());
        // Units preference: when the US-units setting is true, Output formats speeds and times for
        // US units; the default is false.
        output=new Output(sharedHelper.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

        TextView titleTextView = (TextView) findViewById(R.id.title_tv);
        TextView titleADDTextView = (TextView) findViewById(R.id.title_add_tv);
        titleTextView.setText(deviceSettings.getPumpName());
        // Profile lookup by pump number; null when no profile matches, in which case the title
        // suffix is blank and the speed code falls back to a fixed 1000 to 3300 range.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if (pumpDatabase != null) {
            titleADDTextView.setText(pumpDatabase.getPumpController()+" "+pumpDatabase.getPumpType()+"-"+pumpDatabase.getPump());
        } else {
            titleADDTextView.setText("");
        }

        roleConSpeedView = (PreventTouchLinearLayout) findViewById(R.id.role_con_speed_view);
        timerSpinner = (Spinner)findViewById(R.id.timerspinnerid);
        timer_label_line = (LinearLayout) this.findViewById(R.id.timer_label_line_layout);
        timer_value_line = (LinearLayout) this.findViewById(R.id.timer_value_line_layout);
        rttimer_label_line = (LinearLayout) this.findViewById(R.id.rttimer_labelline_layout);
        rttimer_value_line =  (LinearLayout) this.findViewById(R.id.rttimer_valueline_layout);
        // Each of the four timer buttons opens a time picker through a click listener set later in
        // loadTimer.
        timer_on_value = (Button) this.findViewById(R.id.timer_on_value);
        BaseUtils.enableButton(this, timer_on_value);
        timer_off_value = (Button) this.findViewById(R.id.timer_off_value);
        BaseUtils.enableButton(this, timer_off_value);
        rttimer_on_value = (Button) this.findViewById(R.id.rttimer_on_value);
        BaseUtils.enableButton(this, rttimer_on_value);
        rttimer_off_value = (Button) this.findViewById(R.id.rttimer_off_value);
        BaseUtils.enableButton(this, rttimer_off_value);
        help_timer_choice = (ImageView) findViewById(R.id.help_timer_choice);
        pump_off_checkbox = (CheckBox) this.findViewById(R.id.pump_off_checkbox);
        speed_settings_checkbox = (CheckBox) this.findViewById(R.id.speed_settings_checkbox);
        activate_uart_checkbox = (CheckBox) this.findViewById(R.id.activate_uart_checkbox);
        max_speed_checkbox = (CheckBox) this.findViewById(R.id.max_speed_checkbox);
        max_speed_layout = (LinearLayout) this.findViewById(R.id.max_speed_layout);
        max_speed_value_layout = (LinearLayout) this.findViewById(R.id.max_speed_value_layout);
        set_max_speed_value = (EditText) this.findViewById(R.id.set_max_speed_value);
        min_speed_checkbox = (CheckBox) this.findViewById(R.id.min_speed_checkbox);
        min_speed_layout = (LinearLayout) this.findViewById(R.id.min_speed_layout);
        min_speed_value_layout = (LinearLayout) this.findViewById(R.id.min_speed_value_layout);
        set_min_speed_value = (EditText) this.findViewById(R.id.set_min_speed_value);
        min_speed_waiting_valueLine = (LinearLayout) this.findViewById(R.id.min_speed_waiting_valueLine);
        min_speed_waiting_value = (EditText) this.findViewById(R.id.min_speed_waiting_value);
        current_limit_checkbox = (CheckBox) this.findViewById(R.id.current_limit_checkbox);
        current_limit_value_layout = (LinearLayout) this.findViewById(R.id.current_limit_value_layout);
        set_current_limit_value = (EditText) this.findViewById(R.id.set_current_limit_value);

        // Focus target only: saveSystem moves focus here so the edit field that had focus loses it
        // and its focus listener stores the typed value before the result is built.
        dummytext = (EditText) this.findViewById(R.id.dummytext);

        // Save is enabled here but may be disabled right after by setOnlineStatus when the pump is
        // offline.
        saveButton = (Button) this.findViewById(R.id.save_button);
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);

        Button cancelButton = (Button) this.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // The caller passes the initial online state; false leaves Save disabled until a broadcast
        // reports online.
        boolean isOnline = extras.getBoolean(Global.ONLINE_STATUS);
        setOnlineStatus(isOnline);

        // Second lookup of the same profile; loadSpeed and the speed listeners read pumpDatabase
        // for the limits of the speed range.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // loadLists must run before loadControls because loadTimer calls setSelection on the
        // spinner, which needs the adapter in place.
        loadLists();
        loadControls();
    }

    private void loadLists() {
        // Order matters: positions 0, 1 and 2 are the no-timer, countdown and clock choices that
        // loadTimer and TimerOnItemSelectedListener rely on.
        List<String> list = new ArrayList<String>();
        list.add(getString(R.string.operation_timer_choice0));
        list.add(getString(R.string.operation_timer_choice1));
        list.add(getString(R.string.operation_timer_choice2));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timerSpinner.setAdapter(dataAdapter);
    }

    private void loadControls()
    {
        // The stored on and off values are split with /60 and %60 and passed twice, once for the
        // countdown view and once for the clock view; for example, 570 becomes 9 and 30 in both
        // pairs.
        loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue()/60, deviceSettings.getTimerOnValue()%60, deviceSettings.getTimerOffValue()/60, deviceSettings.getTimerOffValue()%60,
                deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue()/60, deviceSettings.getTimerOnValue()%60, deviceSettings.getTimerOffValue()/60, deviceSettings.getTimerOffValue()%60);

        // The pump-off, UART and speed groups each read the speed potentiometer flags to decide
        // whether their checkboxes are enabled.
        loadPumpOff(deviceSettings.isPumpOffFlag());
        loadActivateUart(deviceSettings.isActivateUartFlag());
        loadSpeed(deviceSettings.isSpeedLimitFlag(), deviceSettings.getSpeedLimitValue(), deviceSettings.isMinSpeedCheckFlag(), deviceSettings.getMinSpeedValue(), deviceSettings.getMinSpeedWaitingTime());
        loadCurrentLimit(deviceSettings.isCurrentLimitFlag(), deviceSettings.getCurrentLimitValue());

    }

    /**
     * The Status of pump online/offline
     */
    private void setOnlineStatus(boolean isOnline) {

        // Storing the status in extras lets the time-set listeners see the current state and
        // returns it to the caller on save.
        extras.putBoolean(Global.ONLINE_STATUS, isOnline);
        if (isOnline) {
            BaseUtils.enableButton(PumpOperationsPS2.this, saveButton);
        } else {
            BaseUtils.disableButton(PumpOperationsPS2.this, saveButton);
        }
    }

    /**
     * Selects the spinner position and visible rows from the flags, then makes sure that both
     * timer values are non-zero and fills in the four button texts and picker seeds. The countdown
     * flag wins when both flags are set. The clamped hour and minute arguments only feed the zero
     * checks below.
     */
    private void loadTimer(Boolean isCounterdown, Integer runningTime_min, Integer runningTime_s, Integer stopTime_min, Integer stopTime_s,
                           Boolean isRealTime, Integer realRunningTime_hours, Integer realRunningTime_minutes, Integer realStopTime_hours, Integer realStopTime_minutes)
    {
        // Countdown shows the countdown rows, clock shows the clock rows, and neither hides all
        // timer rows and the help icon.
        if (isCounterdown) {
            timerSpinner.setSelection(1);
            timerMsg=1;
            timer_label_line.setVisibility(View.VISIBLE);
            timer_value_line.setVisibility(View.VISIBLE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            help_timer_choice.setVisibility(View.VISIBLE);
        } else {
            if (isRealTime) {
                timerSpinner.setSelection(2);
                timerMsg=2;
                timer_label_line.setVisibility(View.GONE);
                timer_value_line.setVisibility(View.GONE);
                rttimer_label_line.setVisibility(View.VISIBLE);
                rttimer_value_line.setVisibility(View.VISIBLE);
                help_timer_choice.setVisibility(View.VISIBLE);
            } else {
                timerSpinner.setSelection(0);
                timerMsg=0;
                timer_label_line.setVisibility(View.GONE);
                timer_value_line.setVisibility(View.GONE);
                rttimer_label_line.setVisibility(View.GONE);
                rttimer_value_line.setVisibility(View.GONE);
                help_timer_choice.setVisibility(View.GONE);
            }
        }
        //Limit the timer values to valid hours and minutes
        if (runningTime_min>23) runningTime_min=23;
        // Caps at 23 and 59 so the arguments stay within picker ranges; for example, a 25 in the
        // first argument becomes 23.
        if (runningTime_s>59) runningTime_s=59;
        if (stopTime_min>23) stopTime_min=23;
        if (stopTime_s>59) stopTime_s=59;
        if (realRunningTime_hours>23) realRunningTime_hours=23;
        if (realRunningTime_minutes>59) realRunningTime_minutes=59;
        if (realStopTime_hours>23) realStopTime_hours=23;
        if (realStopTime_minutes>59) realStopTime_minutes=59;

        // Countdown buttons open PAUSE or RUN dialogs through these listeners.
        timer_on_value.setOnClickListener(RunClickListener);
        timer_off_value.setOnClickListener(PauseClickListener);
        // A zero on or off time is replaced by 90 in the settings. Because the clock-timer check
        // below reads the same original zeros, a zero on value ends up as 570: first 90, then
        // overwritten.
        if ((runningTime_min==0)&&(runningTime_s==0)) {
            deviceSettings.setTimerOnValue(90);
        }
        if ((stopTime_min==0)&&(stopTime_s==0)) {
            deviceSettings.setTimerOffValue(90);
        }

        // In clock mode the stored values are clock times, so the countdown buttons and pickers
        // start from 90 instead of showing them.
        if (deviceSettings.isClockTimerFlag()) {
            runCountDownTime=90;
            stopCountDownTime=90;
        } else {
            runCountDownTime = deviceSettings.getTimerOnValue();
            stopCountDownTime = deviceSettings.getTimerOffValue();
        }
        // TIME_SPAN formatting from Output is used for the countdown values, while the clock
        // values are built as two formatted numbers joined by a colon.
        timer_on_value.setText(output.outputString(runCountDownTime, Output.ValueType.TIME_SPAN, true, true));
        timer_off_value.setText(output.outputString(stopCountDownTime, Output.ValueType.TIME_SPAN, true, true));

        rttimer_on_value.setOnClickListener(rtRunClickListener);
        rttimer_off_value.setOnClickListener(rtPauseClickListener);
        // Zero clock times are replaced by 570 for the on time and 990 for the off time, that is 9
        // and 30, and 16 and 30, after /60 and %60.
        if ((realRunningTime_hours==0)&&(realRunningTime_minutes==0)) {
            deviceSettings.setTimerOnValue(570);
        }
        if ((realStopTime_hours==0)&&(realStopTime_minutes==0)) {
            deviceSettings.setTimerOffValue(990);
        }

        // In countdown mode the stored values are countdown spans, so the clock pickers start at
        // 570 and 990 instead.
        if (deviceSettings.isCountdownTimerFlag()) {
            runRealTime=570;
            stopRealTime=990;
        } else {
            runRealTime = deviceSettings.getTimerOnValue();
            stopRealTime = deviceSettings.getTimerOffValue();
        }
        rttimer_on_value.setText( Output.timeFormat.format(runRealTime/60)+":"+Output.timeFormat.format(runRealTime%60) );
        rttimer_off_value.setText( Output.timeFormat.format(stopRealTime/60)+":"+Output.timeFormat.format(stopRealTime%60) );

        // From here on, spinner changes rewrite the timer flags in DeviceSettings.
        timerSpinner.setOnItemSelectedListener(new PumpOperationsPS2.TimerOnItemSelectedListener());
    }

    /**
     * Maps the spinner position to the two timer flags: 1 sets countdown only, 2 sets clock only,
     * and any other position clears both. The matching rows are then shown with the stored on and
     * off values in that mode's format.
     */
    public class TimerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            switch(position)
            {
                case 1: {
                    timer_label_line.setVisibility(View.VISIBLE);
                    timer_value_line.setVisibility(View.VISIBLE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(true);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg=1;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    // The buttons show the stored values, which may still hold the other mode's
                    // numbers until the user picks new times.
                    timer_on_value.setText(output.outputString(deviceSettings.getTimerOnValue(), Output.ValueType.TIME_SPAN, true,true));
                    timer_off_value.setText(output.outputString(deviceSettings.getTimerOffValue(), Output.ValueType.TIME_SPAN, true,true));
                    break;
                }
                case 2: {
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.VISIBLE);
                    rttimer_value_line.setVisibility(View.VISIBLE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(true);
                    timerMsg=2;
                    help_timer_choice.setVisibility(View.VISIBLE);
                    // Clock text is the value's /60 and %60 parts, so a stored 990 shows as 16 and
                    // 30.
                    rttimer_on_value.setText( Output.timeFormat.format(deviceSettings.getTimerOnValue()/60)+":"+Output.timeFormat.format(deviceSettings.getTimerOnValue()%60) );
                    rttimer_off_value.setText( Output.timeFormat.format(deviceSettings.getTimerOffValue()/60)+":"+Output.timeFormat.format(deviceSettings.getTimerOffValue()%60) );
                    break;
                }
                // Position 0 or any unknown position means no timer; both flags are cleared and
                // timerMsg becomes 0.
                default: {
                    timer_label_line.setVisibility(View.GONE);
                    timer_value_line.setVisibility(View.GONE);
                    rttimer_label_line.setVisibility(View.GONE);
                    rttimer_value_line.setVisibility(View.GONE);
                    deviceSettings.setCountdownTimerFlag(false);
                    deviceSettings.setClockTimerFlag(false);
                    timerMsg=0;
                    help_timer_choice.setVisibility(View.VISIBLE);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // With nothing selected both timer flags are cleared, but timerMsg is left unchanged.
            timer_label_line.setVisibility(View.GONE);
            timer_value_line.setVisibility(View.GONE);
            rttimer_label_line.setVisibility(View.GONE);
            rttimer_value_line.setVisibility(View.GONE);
            deviceSettings.setCountdownTimerFlag(false);
            deviceSettings.setClockTimerFlag(false);
        }
    }

    /**
     * When either speed potentiometer flag is set, pump-off is disabled and greyed, and the speed
     * section blocks touches, showing a hint dialog on each touch. The checkbox value is set
     * before its listener is attached, so loading a true value does not clear the speed and UART
     * checkboxes.
     */
    private void loadPumpOff(Boolean pumpOffFlag) {
        Boolean isPotiEnabled = false;
        if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
            isPotiEnabled = true;
        }

        if (isPotiEnabled) {
            pump_off_checkbox.setEnabled(false);
            pump_off_checkbox.setTextColor(Color.GRAY);
            roleConSpeedView.setPreventTouch(true);
            roleConSpeedView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    DialogHelper.showDialog(PumpOperationsPS2.this, getString(R.string.profile_speed_sensor), getString(R.string.profile_speed_sensor_hint3), false, true, null);
                    // Returning false leaves the touch unconsumed after showing the hint.
                    return false;
                }
            });
        } else {
            pump_off_checkbox.setEnabled(true);
            pump_off_checkbox.setTextColor(Color.BLACK);
            roleConSpeedView.setPreventTouch(false);
            roleConSpeedView.setOnTouchListener(null);
        }
        // Initial value
        pump_off_checkbox.setChecked(pumpOffFlag);
        // Actions
        pump_off_checkbox.setOnCheckedChangeListener(pumpOffCheckedChangeListener);
    }
    /**
     * Pump-off, UART and speed settings exclude each other: checking pump-off stores the flag and
     * unchecks the other two, whose own listeners then run.
     */
    CompoundButton.OnCheckedChangeListener pumpOffCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setPumpOffFlag(isChecked);

            if (isChecked) {
                speed_settings_checkbox.setChecked(false);
                activate_uart_checkbox.setChecked(false);
            }
        }
    };

    /**
     * Uses the same potentiometer rule as loadPumpOff; the initial value is set before the
     * listener is attached, so loading does not uncheck the other options.
     */
    private void loadActivateUart(Boolean activateUartFlag) {
        Boolean isPotiEnabled = false;
        if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
            isPotiEnabled = true;
        }

        if (isPotiEnabled) {
            activate_uart_checkbox.setEnabled(false);
            activate_uart_checkbox.setTextColor(Color.GRAY);
        } else {
            activate_uart_checkbox.setEnabled(true);
            activate_uart_checkbox.setTextColor(Color.BLACK);
        }
        // Initial value
        activate_uart_checkbox.setChecked(activateUartFlag);
        // Actions
        activate_uart_checkbox.setOnCheckedChangeListener(activateUartCheckedChangeListener);
    }
    /**
     * Checking UART stores the flag and unchecks pump-off and speed settings; unchecking only
     * stores false.
     */
    CompoundButton.OnCheckedChangeListener activateUartCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setActivateUartFlag(isChecked);

            if (isChecked) {
                pump_off_checkbox.setChecked(false);
                speed_settings_checkbox.setChecked(false);
            }
        }
    };

    /**
     * The parent speed checkbox is checked when either the max or min flag is set, and each child
     * checkbox shows its value rows. The text fields get values clamped into the allowed range,
     * but DeviceSettings is only updated when a field's focus changes.
     */
    private void loadSpeed(boolean speedLimitFlag, double speedLimitValue, boolean minSpeedCheckFlag, double minSpeedValue, double minSpeedWaitingTime) {
        Boolean isPotiEnabled = false;
        if (deviceSettings.isSpeedPoti1Flag() || deviceSettings.isSpeedPoti2Flag()) {
            isPotiEnabled = true;
        }

        if (isPotiEnabled) {
            speed_settings_checkbox.setEnabled(false);
            speed_settings_checkbox.setTextColor(Color.GRAY);
        } else {
            speed_settings_checkbox.setEnabled(true);
            speed_settings_checkbox.setTextColor(Color.BLACK);
        }

        // Leaving the parent unchecked when both flags are false keeps both child layouts hidden.
        if ((speedLimitFlag == true) || (minSpeedCheckFlag == true)) {
            speed_settings_checkbox.setChecked(true);
            max_speed_layout.setVisibility(View.VISIBLE);
            min_speed_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_layout.setVisibility(View.GONE);
            min_speed_layout.setVisibility(View.GONE);
        }

        if (speedLimitFlag == true)
        {
            max_speed_checkbox.setChecked(true);
            max_speed_value_layout.setVisibility(View.VISIBLE);
        } else {
            max_speed_checkbox.setChecked(false);
            max_speed_value_layout.setVisibility(View.GONE);
        }

        if (minSpeedCheckFlag == true)
        {
            min_speed_checkbox.setChecked(true);
            min_speed_value_layout.setVisibility(View.VISIBLE);
            min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
        } else {
            min_speed_checkbox.setChecked(false);
            min_speed_value_layout.setVisibility(View.GONE);
            min_speed_waiting_valueLine.setVisibility(View.GONE);
        }
        // Waiting time is shown as an int, so 2.7 shows as 2.
        min_speed_waiting_value.setText("" + ( (int) minSpeedWaitingTime));

        // Actions
        speed_settings_checkbox.setOnCheckedChangeListener(speedSettingsCheckedChangeListener);
        // Listeners are attached after the initial setChecked calls so loading does not fire them.
        max_speed_checkbox.setOnCheckedChangeListener(maxSpeedCheckedChangeListener);
        min_speed_checkbox.setOnCheckedChangeListener(minSpeedOnCheckedChangeListener);
        min_speed_waiting_value.setOnFocusChangeListener(minSpeedWaitingTimeOnFocusChangeListener);

        // With a profile, max is clamped into [minSetSpeed, maxSpeed] and min into [minSetSpeed,
        // speed limit]. For example, with minSetSpeed 1200, a limit of 2500 and a min of 3000, min
        // shows 2500.
        if (pumpDatabase != null) {
            double dbMinSetSpeed = pumpDatabase.getMinSetSpeed();
            double dbMaxSpeed = pumpDatabase.getMaxSpeed();
            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);
            // The (int) casts drop fractions before clamping, so 2499.9 is treated as 2499.
            set_max_speed_value.setText(output.outputString(Math.max(Math.min((int) speedLimitValue, dbMaxSpeed), dbMinSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(Math.max(Math.min((int) minSpeedValue, (int) speedLimitValue), dbMinSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
        } else {
            set_max_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
            set_min_speed_value.setOnFocusChangeListener(minSpeedValueOnFocusChangeListener);
            // Without a profile both fields use the fixed range 1000 to 3300; for example, a
            // stored 800 shows as 1000.
            set_max_speed_value.setText(output.outputString(Math.max(Math.min((int) speedLimitValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
            set_min_speed_value.setText(output.outputString(Math.max(Math.min((int) minSpeedValue, 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
        }
    }

    /**
     * Does not store a flag itself. Checking clears pump-off and UART and shows the child rows.
     * Unchecking hides them and unchecks both children, whose listeners clear the max and min
     * flags in DeviceSettings.
     */
    CompoundButton.OnCheckedChangeListener speedSettingsCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                pump_off_checkbox.setChecked(false);
                activate_uart_checkbox.setChecked(false);

                max_speed_layout.setVisibility(View.VISIBLE);
                min_speed_layout.setVisibility(View.VISIBLE);
            } else {
                max_speed_layout.setVisibility(View.GONE);
                min_speed_layout.setVisibility(View.GONE);

                max_speed_checkbox.setChecked(false);
                min_speed_checkbox.setChecked(false);
            }
        }
    };

    /**
     * Stores the max-speed flag. Checking clears pump-off and focuses the value field, so leaving
     * it later runs speedOnFocusChangeListener. Unchecking resets the stored limit to the profile
     * maximum, or to 3300 without a profile.
     */
    CompoundButton.OnCheckedChangeListener maxSpeedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setSpeedLimitFlag(isChecked);
            if (isChecked) {
                pump_off_checkbox.setChecked(false);

                max_speed_value_layout.setVisibility(View.VISIBLE);
                set_max_speed_value.requestFocus();
            } else {
                max_speed_value_layout.setVisibility(View.GONE);
                if (pumpDatabase != null) {
                    deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
                } else {
                    deviceSettings.setSpeedLimitValue(3300);
                }
            }
        }
    };

    /**
     * Runs on both gaining and losing focus: it parses the field as an int, clamps it, shows the
     * result and stores the re-parsed text as the speed limit. With a profile and min check on,
     * the lower bound is minSetSpeed + 200; then min is pushed down to keep a 200 gap. Example:
     * minSetSpeed 1200, maxSpeed 3300, min check on, input 1300 gives 1400; a stored min of 1500
     * then becomes 1200.
     */
    View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (pumpDatabase != null) {
                double dbMinSetSpeed = pumpDatabase.getMinSetSpeed();
                double dbMaxSpeed = pumpDatabase.getMaxSpeed();

                try {
                    // The extra 200 leaves room for a minimum speed 200 below the maximum.
                    double maxSpeedMinBoderValue = dbMinSetSpeed;
                    if (deviceSettings.isMinSpeedCheckFlag()) {
                        maxSpeedMinBoderValue = dbMinSetSpeed + 200;
                    }
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_max_speed_value.getText().toString()), dbMaxSpeed), maxSpeedMinBoderValue), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));

                    // Keeps min at least 200 below max; for example, a limit of 2000 forces a min
                    // of 2100 down to 1800.
                    if (deviceSettings.getMinSpeedValue() > (deviceSettings.getSpeedLimitValue() - 200)) {
                        set_min_speed_value.setText(output.outputString(deviceSettings.getSpeedLimitValue() - 200, Output.ValueType.ROTATIONAL_SPEED, true, false));
                        deviceSettings.setMinSpeedValue((deviceSettings.getSpeedLimitValue() - 200));
                    }
                } catch (Exception e) {
                    // Any failure, such as non-numeric or empty text for parseInt, restores the
                    // stored limit clamped to the profile range, and the stored value is not
                    // changed.
                    double tmpSpeedValue = deviceSettings.getSpeedLimitValue();
                    // On invalid input show the stored value within the min/max limits
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(tmpSpeedValue, dbMaxSpeed), dbMinSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            } else {
                try {
                    // Without a profile the range is fixed at 1000 to 3300, and no min/max gap is
                    // enforced.
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_max_speed_value.getText().toString()), 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    deviceSettings.setSpeedLimitValue(Double.parseDouble(set_max_speed_value.getText().toString()));
                } catch (Exception e) {
                    double tmpSpeedValue = deviceSettings.getSpeedLimitValue();
                    // On invalid input show the stored value within the min/max limits
                    set_max_speed_value.setText(output.outputString(Math.max(Math.min(tmpSpeedValue, 3300), 1000), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Stores the min-check flag. Checking clears pump-off, shows the value and waiting-time rows
     * and focuses the min field, so its focus listener stores the value when focus leaves.
     */
    CompoundButton.OnCheckedChangeListener minSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setMinSpeedCheckFlag(isChecked);
            if (isChecked) {
                pump_off_checkbox.setChecked(false);

                min_speed_value_layout.setVisibility(View.VISIBLE);
                min_speed_waiting_valueLine.setVisibility(View.VISIBLE);
                set_min_speed_value.requestFocus();

            } else {
                min_speed_value_layout.setVisibility(View.GONE);
                min_speed_waiting_valueLine.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Parses, clamps and stores the min speed on each focus change. With a profile and the max
     * flag on, the upper bound becomes the limit - 200. Math.max is applied last, so minSetSpeed
     * wins when it exceeds that bound.
     */
    View.OnFocusChangeListener minSpeedValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (pumpDatabase != null) {
                double dbMinSetSpeed = pumpDatabase.getMinSetSpeed();
                double dbMaxSpeed = pumpDatabase.getMaxSpeed();

                // Example: a limit of 2500 gives an upper bound of 2300, so an input of 2800 is
                // stored as 2300.
                if (deviceSettings.isSpeedLimitFlag()) {
                    dbMaxSpeed = deviceSettings.getSpeedLimitValue() - 200;
                }

                try {
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_min_speed_value.getText().toString()), dbMaxSpeed), dbMinSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));
                    // This can hold only when minSetSpeed beat the upper bound. For example,
                    // minSetSpeed 1200 and a limit of 1300 give a bound of 1100, so min becomes
                    // 1200 and max is raised to 1400.
                    if (deviceSettings.isSpeedLimitFlag()) {
                        if (deviceSettings.getMinSpeedValue() > (deviceSettings.getSpeedLimitValue() - 200)) {
                            set_max_speed_value.setText(output.outputString(deviceSettings.getMinSpeedValue() + 200, Output.ValueType.ROTATIONAL_SPEED, true, false));
                            deviceSettings.setSpeedLimitValue((deviceSettings.getMinSpeedValue() + 200));
                        }
                    }
                } catch (Exception e) {
                    // Parse failure shows the stored min clamped to the current bounds and leaves
                    // the stored value as it was.
                    double tmpSpeedValue = deviceSettings.getMinSpeedValue();
                    // On invalid input show the stored value within the min/max limits
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(tmpSpeedValue, dbMaxSpeed), dbMinSetSpeed), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            } else {
                try {
                    // No profile: the fixed range 1000 to 3300 is used, with no gap to the max.
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(Integer.parseInt(set_min_speed_value.getText().toString()), 3300.0), 1000.0), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    deviceSettings.setMinSpeedValue(Double.parseDouble(set_min_speed_value.getText().toString()));

                } catch (Exception e) {
                    double tmpSpeedValue = deviceSettings.getMinSpeedValue();
                    // On invalid input show the stored value within the min/max limits
                    set_min_speed_value.setText(output.outputString(Math.max(Math.min(tmpSpeedValue, 3300), 1000), Output.ValueType.ROTATIONAL_SPEED, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Runs on each focus change of the waiting-time field.
     */
    View.OnFocusChangeListener minSpeedWaitingTimeOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Waiting time is limited to 1..255
            try {
                // Example: 300 becomes 255 and 0 becomes 1, and the clamped text is what gets
                // stored.
                min_speed_waiting_value.setText("" + (Math.max(Math.min(Integer.parseInt(min_speed_waiting_value.getText().toString()), 255), 1)));
                deviceSettings.setMinSpeedWaitingTime(Double.parseDouble(min_speed_waiting_value.getText().toString()));
            } catch (Exception e) {
                // On invalid input fall back to the default of 2
                min_speed_waiting_value.setText("2");
                // The stored value is reset together with the text so the two stay equal.
                deviceSettings.setMinSpeedWaitingTime(2);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Shows the value as a double string, so 5 appears as 5.0, then attaches the listeners after
     * the initial state is set.
     */
    private void loadCurrentLimit(boolean currentLimitFlag, double currentLimitValue) {
        if (currentLimitFlag == true) {
            current_limit_checkbox.setChecked(true);
            current_limit_value_layout.setVisibility(View.VISIBLE);
        } else {
            current_limit_checkbox.setChecked(false);
            current_limit_value_layout.setVisibility(View.GONE);
        }
        set_current_limit_value.setText("" + currentLimitValue);

        // Actions
        current_limit_checkbox.setOnCheckedChangeListener(currentLimitOnCheckedChangeListener);
        set_current_limit_value.setOnFocusChangeListener(currentLimitValueOnFocusChangeListener);
    }
    /**
     * Stores the flag; checking shows the value row and focuses it, so the focus listener later
     * stores the typed value.
     */
    CompoundButton.OnCheckedChangeListener currentLimitOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                deviceSettings.setCurrentLimitFlag(true);
                current_limit_value_layout.setVisibility(View.VISIBLE);
                set_current_limit_value.requestFocus();
            } else {
                deviceSettings.setCurrentLimitFlag(false);
                current_limit_value_layout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Parses a double and clamps it to 0..25.5; for example, "30" becomes 25.5 and "-1" becomes 0.
     * Unparsable text resets both the field and the setting to 0.
     */
    View.OnFocusChangeListener currentLimitValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            try {
                set_current_limit_value.setText("" + (Math.max(Math.min(Double.parseDouble(set_current_limit_value.getText().toString()), 25.5), 0)));
                deviceSettings.setCurrentLimitValue(Double.parseDouble(set_current_limit_value.getText().toString()));
            } catch (Exception e) {
                // On invalid input reset the limit to 0
                set_current_limit_value.setText("0");
                deviceSettings.setCurrentLimitValue(0);
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * A pump number of 0 is replaced by a per-class default before saving: 1 for DM, 500 for
     * PSK2A, and 5000 plus controller type 0 for PS2. Other classes keep 0.
     */
    private OnClickListener SaveClickListener = new OnClickListener() {
        public void onClick(View view) {
            if (deviceSettings.getPumpNo()==0) {
                switch (deviceSettings.getDeviceClass()) {
                case Global.DM_CLASS: {
                    deviceSettings.setPumpNo(1);
                    break;
                }
                case Global.PSK2A_CLASS: {
                    deviceSettings.setPumpNo(500);
                    break;
                }
                case Global.PS2_CLASS: {
                    deviceSettings.setPumpNo(5000);
                    deviceSettings.setControllerType(0);
                    break;
                }
                }
            }
            // Save still runs after the default is applied.
            saveSystem();
        }
    };

    private View.OnClickListener CancelOnClickListener = new OnClickListener() {
        public void onClick(View view) {
            cancelSystem();
        }
    };

    /**
     * Android calls this only on the first showDialog for an id and reuses that dialog afterwards,
     * so each picker's start time comes from the seed field as it was on first show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case RUN_TIME_DIALOG:
                // Hour = value/60 and minute = value%60, each clamped into picker range; 90 opens
                // at 1:30, and 1500 opens at 23:00 because 25 is capped.
                TimePickerDialog rtp = new PumpOperationsPS2.TimerTimePicker(PumpOperationsPS2.this, RunTimeSetListener, Math.max(Math.min(runCountDownTime / 60, 23), 0), Math.max(Math.min(runCountDownTime % 60, 59), 0), true) {
                    // Clearing focus first makes text still being edited in the picker lose focus
                    // before super.onClick reports the time to the listener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the focus in the dialog before handling the click
                        if (dialog instanceof TimePickerDialog){
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                rtp.setTitle(R.string.operation_run_time);
                return rtp;
            case PAUSE_TIME_DIALOG:
                // Same as the run picker, seeded from stopCountDownTime and reporting to
                // PauseTimeSetListener.
                TimePickerDialog ptp = new PumpOperationsPS2.TimerTimePicker(PumpOperationsPS2.this, PauseTimeSetListener, Math.max(Math.min(stopCountDownTime / 60, 23), 0), Math.max(Math.min(stopCountDownTime % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the focus in the dialog before handling the click
                        if (dialog instanceof TimePickerDialog){
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                ptp.setTitle(R.string.operation_pause_time);
                return ptp;
            case REALTIME_RUN_TIME_DIALOG:
                // Clock-mode start picker, seeded from runRealTime; 570 opens at 9:30.
                TimePickerDialog rrtp = new PumpOperationsPS2.TimerTimePicker(PumpOperationsPS2.this, rtRunTimeSetListener, Math.max(Math.min(runRealTime / 60, 23), 0), Math.max(Math.min(runRealTime % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the focus in the dialog before handling the click
                        if (dialog instanceof TimePickerDialog){
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                rrtp.setTitle(R.string.operation_rttimer_start);
                return rrtp;
            case REALTIME_PAUSE_TIME_DIALOG:
                // Clock-mode stop picker, seeded from stopRealTime; 990 opens at 16:30.
                TimePickerDialog prtp = new PumpOperationsPS2.TimerTimePicker(PumpOperationsPS2.this, rtPauseTimeSetListener, Math.max(Math.min(stopRealTime / 60, 23), 0), Math.max(Math.min(stopRealTime % 60, 59), 0), true) {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clear the focus in the dialog before handling the click
                        if (dialog instanceof TimePickerDialog){
                            ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                        }
                        super.onClick(dialog, which);
                    }
                };
                prtp.setTitle(R.string.operation_rttimer_stop);
                return prtp;
            default:
                return null;
        }
    }

    /**
     * A TimePickerDialog with an empty onTimeChanged, so picker changes are only acted on when the
     * dialog reports a set time.
     */
    public class TimerTimePicker extends android.app.TimePickerDialog implements TimePicker.OnTimeChangedListener {
        TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker picker, int hourOfDay, int minute) {
        }
    }

    /**
     * When online, stores hours * 60 + minutes as the on time, with a minimum when the hour is 0:
     * 1 for protocol version 2, otherwise 3. For example, 0:00 on another protocol becomes 3. When
     * offline, the picked time is dropped and loadTimer redraws from the stored values.
     */
    private TimePickerDialog.OnTimeSetListener RunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            // Only zero fields can fall under the minimum, so other times skip the checks.
            if ((hourOfDay == 0) || (minuteOfHour == 0)) {
                if (extras.getBoolean(Global.ONLINE_STATUS)) { //Enforce a minimum time if connected to pump
                    if(deviceSettings.getProtocolVersion() == 2) {
                        if ((hourOfDay == 0) && (minuteOfHour < 1)) {
                            minuteOfHour = 1;
                            view.setCurrentMinute(minuteOfHour);
                        }
                    } else {
                        if ((hourOfDay == 0) && (minuteOfHour < 3)) {
                            minuteOfHour = 3;
                            view.setCurrentMinute(minuteOfHour);
                        }
                    }

                }
            }

            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                // Example: 1:30 is stored as 90.
                deviceSettings.setTimerOnValue(hourOfDay * 60 + minuteOfHour);
                timer_on_value.setText( output.outputString(hourOfDay * 60 + minuteOfHour, Output.ValueType.TIME_SPAN, true, true) );
            } else
            {
                // The offline redraw passes false as the clock flag, so loadTimer picks countdown
                // or no-timer rows only.
                loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60, false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }
    };

    private OnClickListener PauseClickListener = new OnClickListener() {
        public void onClick(View view) {
            showDialog(PAUSE_TIME_DIALOG);
        }
    };

    /**
     * Same rules as RunTimeSetListener, applied to the off time and its button.
     */
    private TimePickerDialog.OnTimeSetListener PauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            if ((hourOfDay == 0) || (minuteOfHour == 0)) {
                if (extras.getBoolean(Global.ONLINE_STATUS)) { //Enforce a minimum time if connected to pump
                    if(deviceSettings.getProtocolVersion() == 2) {
                        if ((hourOfDay == 0) && (minuteOfHour < 1)) {
                            minuteOfHour = 1;
                            view.setCurrentMinute(minuteOfHour);
                        }
                    } else {
                        if ((hourOfDay == 0) && (minuteOfHour < 3)) {
                            minuteOfHour = 3;
                            view.setCurrentMinute(minuteOfHour);
                        }
                    }
                }
            }
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setTimerOffValue(hourOfDay * 60 + minuteOfHour);
                timer_off_value.setText( output.outputString(hourOfDay * 60 + minuteOfHour, Output.ValueType.TIME_SPAN, true, true) );
            } else
            {
                loadTimer(deviceSettings.isCountdownTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60, false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }
    };

    private OnClickListener RunClickListener = new OnClickListener() {
        public void onClick(View view) {
            showDialog(RUN_TIME_DIALOG);
        }
    };

    /**
     * Clock start time: when online it stores hours * 60 + minutes with no minimum (9:30 gives
     * 570); when offline it redraws through loadTimer with countdown false.
     */
    private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setTimerOnValue(hourOfDay * 60 + minuteOfHour);
                rttimer_on_value.setText(Output.timeFormat.format(hourOfDay)+":"+Output.timeFormat.format(minuteOfHour));
            } else
            {
                loadTimer(false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60, deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }
    };

    private OnClickListener rtRunClickListener = new OnClickListener() {
        public void onClick(View view) {
            showDialog(REALTIME_RUN_TIME_DIALOG);
        }
    };

    /**
     * Clock stop time: 16:30 gives 990 when online; offline it redraws like rtRunTimeSetListener.
     */
    private TimePickerDialog.OnTimeSetListener rtPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
            if (extras.getBoolean(Global.ONLINE_STATUS)) {
                deviceSettings.setTimerOffValue(hourOfDay * 60 + minuteOfHour);
                rttimer_off_value.setText(Output.timeFormat.format(hourOfDay)+":"+Output.timeFormat.format(minuteOfHour));
            } else
            {
                loadTimer(false, deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60, deviceSettings.isClockTimerFlag(), deviceSettings.getTimerOnValue() / 60, deviceSettings.getTimerOnValue() % 60, deviceSettings.getTimerOffValue() / 60, deviceSettings.getTimerOffValue() % 60);
            }
        }
    };

    private OnClickListener rtPauseClickListener = new OnClickListener() {
        public void onClick(View view) {
            showDialog(REALTIME_PAUSE_TIME_DIALOG);
        }
    };

    // function to save the changes and return them to the calling activity
    private void saveSystem(){
        // Moving focus here makes the focused field's listener store its value before the extras
        // are returned.
        dummytext.requestFocus();

        // unregister the broadcast receiver
        try{
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered; onDestroy unregisters again and relies on the same catch.
            if( connectStateReceiver != null){
                unregisterReceiver(connectStateReceiver);
            }
        }catch(IllegalArgumentException e){
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        Intent intent = new Intent();
        intent.putExtras(extras);
        // The result code is the ordinal of CHANGE_SETTINGS; the edited values live in
        // DeviceSettings, not in the returned extras.
        setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
        finish();
    }

    // function to cancel the changes and return to main activity
    private void cancelSystem()
    {

        // return to original values
        new DeviceSettings(originalDeviceSettings);
        // unregister the broadcast receiver
        try{
            // Cancel builds a DeviceSettings from the bundle saved in onCreate, unregisters the
            // receiver and finishes without calling setResult, so the caller gets the default
            // cancelled result.
            if( connectStateReceiver != null){
                unregisterReceiver(connectStateReceiver);
            }
        }catch(IllegalArgumentException e){
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        finish();
    }

    /**
     * Help handlers pass the clicked view's id so showhelp can check which icon was tapped; the
     * timer help also passes the current mode.
     */
    public void OnTimerHelpClick(View view)
    {
        showhelp(HELPTIMERID, view.getId(), timerMsg);
    }

    public void OnPumpOffHelpClick(View view)
    {
        showhelp(HELPPUMPOFFID, view.getId(), 0);
    }

    public void OnActivateUartHelpClick(View view) { showhelp(HELPACTIVATEUARTID, view.getId(), 0); }

    public void OnSpeedHelpClick(View view)
    {
        showhelp(HELPSPEEDID, view.getId(), 0);
    }

    public void OnMaxSpeedHelpClick(View view)
    {
        showhelp(HELPMAXSPEEDID, view.getId(), 0);
    }

    public void OnMinSpeedHelpClick(View view)
    {
        showhelp(HELPMINSPEEDID, view.getId(), 0);
    }

    public void OnCurrentLimitHelpClick(View view)
    {
        showhelp(HELPCURRENTID, view.getId(), currentLimitMsg);
    }

    /**
     * Builds a help dialog from the topic id. Timer help sets a title and message only when the
     * view is help_timer_choice, with msgId choosing the text for countdown, clock or no timer.
     * Current-limit help sets its message only for help_current_limit_choice.
     */
    private void showhelp(int id, int imageId, int msgId){
        AlertDialog.Builder builder = new AlertDialog.Builder(PumpOperationsPS2.this);

        switch (id) {
            case HELPTIMERID: {
                switch (imageId) {
                    case R.id.help_timer_choice: {
                        switch (msgId) {
                            case 1: {
                                builder.setTitle(getString(R.string.operation_timer_choice1));
                                builder.setMessage(R.string.help_timer_msg1);
                                break;
                            }
                            case 2: {
                                builder.setTitle(getString(R.string.operation_timer_choice2));
                                builder.setMessage(R.string.help_timer_msg2);
                                break;
                            }
                            default: {
                                builder.setTitle(getString(R.string.operation_timer_choice0));
                                builder.setMessage(R.string.help_timer_msg0);
                                break;
                            }
                        } // end switch msgId
                        break;
                    }
                } // end switch imageId
                break;
            }
            case HELPPUMPOFFID: {
                builder.setTitle(R.string.help_speed_title);
                builder.setMessage(R.string.help_speed_msg2);
                break;
            }
            case HELPACTIVATEUARTID: {
                builder.setTitle(R.string.operation_hr_test_1);
                builder.setMessage(R.string.operation_hr_test_2);
                break;
            }
            case HELPSPEEDID: {
                builder.setTitle(R.string.help_speed_title);
                builder.setMessage(R.string.operation_speed_limit_hint);
                break;
            }
            case HELPMAXSPEEDID: {
                builder.setTitle(R.string.help_speed_title);
                builder.setMessage(R.string.help_speed_msg1);
                break;
            }
            case HELPMINSPEEDID: {
                builder.setTitle(R.string.help_speed_title);
                builder.setMessage(R.string.operation_speed_min_limit_hint);
                break;
            }
            case HELPCURRENTID: {
                builder.setTitle(R.string.operation_current_limit);
                switch (imageId) {
                    case R.id.help_current_limit_choice: {
                        builder.setMessage(R.string.operation_current_limit_hint);
                        break;
                    }
                }
                break;
            }
            default: {
                builder.setTitle(R.string.settings_hint18);
                builder.setMessage(R.string.settings_hint18);
                break;
            }
        } // end switch id
        builder.setCancelable(true);
        // The OK button only dismisses; the dialog can also be cancelled with Back.
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(PumpOperationsPS2.this,builder.create());
    }

    /**
     * Back discards the changes like the cancel button.
     */
    @Override
    public void onBackPressed() {
        // Back behaves like Cancel, so edits made to DeviceSettings are not returned as a result.
        cancelSystem();
    }

    @Override
    protected void onDestroy() {
        // Runs after saveSystem or cancelSystem have already unregistered; the catch absorbs that
        // second call.
        try {
            unregisterReceiver(connectStateReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Receives connection status changes; when the pump goes offline the
     * original extras are restored and the controls are reloaded.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // On offline, extras are reset to the snapshot and the controls are reloaded from
        // DeviceSettings, then Save is toggled.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getExtras can return null, and the NullPointerException catch absorbs that case.
                boolean status = intent.getExtras().getBoolean(Global.ONLINE_STATUS);

                if(!status) {
                    // extras and originalExtras now point to the same Bundle, so setOnlineStatus
                    // below also writes the status into the snapshot.
                    extras = originalExtras;
                    // Reloading reapplies the checkbox states, visibility and clamped texts from
                    // DeviceSettings, which still hold the edits made so far.
                    loadControls();
                }
                // Online enables Save and offline disables it; the status is also stored in extras
                // for the time listeners.
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };
}
