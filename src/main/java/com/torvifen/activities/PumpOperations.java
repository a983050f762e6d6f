/*
 * Lets the user edit a pump's timer mode and speed limit, writing each change straight into the
 * shared DeviceSettings singleton and returning the launch extras to the caller on save. onCreate
 * snapshots the incoming extras and device settings and registers for online-status broadcasts. It
 * then builds the two spinners and fills the controls from DeviceSettings through loadControls,
 * loadTimer and loadSpeed. After that, spinner, time-picker and focus listeners change the flags,
 * timer minutes and speed limit as the user edits. One timer-on and one timer-off value in minutes
 * serve both the countdown and the clock timer, so the two modes overwrite each other's numbers.
 * Save returns the extras as a CHANGE_SETTINGS result, while cancel and back finish without
 * setting a result.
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
import com.torvifen.base.utils.Output.ValueType;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;

public class PumpOperations extends AppCompatActivity {
	private static final String TAG = PumpOperations.class.getSimpleName();

	/**
	 * Ids handed to showDialog and switched on in onCreateDialog; each picks a time picker and the
	 * minute field it starts from.
	 */
	private static final int RUN_TIME_DIALOG = 0;
	private static final int PAUSE_TIME_DIALOG = 1;
	private static final int REALTIME_RUN_TIME_DIALOG = 2;
	private static final int REALTIME_PAUSE_TIME_DIALOG = 3;

	/**
	 * Help topics passed to showhelp, one for the timer and one for the speed help icon.
	 */
	private static final int HELPTIMERID = 0;
	private static final int HELPSPEEDID = 1;

	private Spinner timerSpinner;
	private Spinner speedSpinner;
	private Button timer_on_value;
	private Button timer_off_value;
	private Button rt_timer_on_value;
	private Button rt_timer_off_value;
	private EditText speed_value;
	private TextView speed_unit;
	private EditText dummytext;
	private Button saveButton;
	private ImageView help_timer_choice;
	private ImageView help_speed_choice;
	private LinearLayout timer_label_line, timer_value_line, rttimer_label_line, rttimer_value_line, speed_label_line,
			speed_value_line;

	/**
	 * Minute counts behind the four time buttons; onCreateDialog splits each into the picker's
	 * starting hour and minute, e.g. 90 becomes 1 and 30.
	 */
	private int counterdownRunningTime;
	private int counterdownStopTime;
	private int realTimerRunningTime;
	private int realTimerStopTime;

	private PumpDatabase pumpDatabase;

	private DeviceSettings deviceSettings;
	private Bundle extras;
	/**
	 * Copy of the DeviceSettings bundle taken in onCreate before any edit, used again by
	 * cancelSystem.
	 */
	Bundle originalDeviceSettings = new Bundle();

	/**
	 * Copy of the launch extras; when the pump goes offline the receiver makes extras point at
	 * this copy.
	 */
	Bundle originalExtras = new Bundle();

	/**
	 * Current spinner positions (0 to 2), kept so each help icon shows the message for the mode in
	 * use.
	 */
	private int timerMsg = 0;
	private int speedMsg = 0;

	private Output output;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseUtils.logMintEventOnCreate(TAG);
		setContentView(R.layout.pump_operations);

		extras = getIntent().getExtras();
		if (extras == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		// putAll copies the mappings, so later puts into extras do not show up in this snapshot.
		originalExtras.putAll(extras);
		deviceSettings = DeviceSettings.getInstance();

		if (deviceSettings == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		if (deviceSettings.getDeviceSettingBundle() == null) {
			BaseUtils.restartAppWhenDataIsNull(this);
		}

		originalDeviceSettings = new Bundle();
		// The snapshot is filled before any loader runs, because loadTimer and loadSpeed already
		// write defaults into DeviceSettings.
		originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

		IntentFilter filter = new IntentFilter();
		filter.addAction(Global.ONLINE_STATUS);
		// The receiver stays registered until save, cancel or onDestroy unregisters it.
		registerReceiver(connectStateReceiver, filter);
		SharedPreferencesHelper sharedPreferences = SharedPreferencesHelper
				.getInstance(getApplicationContext());
		// The Output formatter turns minutes and speeds into display text; its first flag follows
		// the US-units setting, which is false when unset.
		output = new Output(sharedPreferences.getBoolean(
				Global.SETTINGS_USE_US_UNITS, false), true);

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		TextView title_add_tv = (TextView) findViewById(R.id.title_add_tv);
		title_tv.setText(deviceSettings.getPumpName());
		// A pump number without a profile gives null and an empty subtitle; loadSpeed and the
		// speed listeners then fall back to fixed rpm bounds.
		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if (pumpDatabase != null) {
			title_add_tv.setText(pumpDatabase.getPumpController() + " "
					+ pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			title_add_tv.setText("");
		}

		timerSpinner = (Spinner) findViewById(R.id.timerspinnerid);
		timer_label_line = (LinearLayout) findViewById(R.id.timer_label_line_layout);
		timer_value_line = (LinearLayout) findViewById(R.id.timer_value_line_layout);
		rttimer_label_line = (LinearLayout) findViewById(R.id.rttimer_labelline_layout);
		rttimer_value_line = (LinearLayout) findViewById(R.id.rttimer_valueline_layout);
		timer_on_value = (Button) findViewById(R.id.timer_on_value);
		BaseUtils.enableButton(PumpOperations.this, timer_on_value);
		timer_off_value = (Button) findViewById(R.id.timer_off_value);
		BaseUtils.enableButton(PumpOperations.this, timer_off_value);
		rt_timer_on_value = (Button) findViewById(R.id.rttimer_on_value);
		BaseUtils.enableButton(PumpOperations.this, rt_timer_on_value);
		rt_timer_off_value = (Button) findViewById(R.id.rttimer_off_value);
		BaseUtils.enableButton(PumpOperations.this, rt_timer_off_value);
		help_timer_choice = (ImageView) findViewById(R.id.help_timer_choice);

		speedSpinner = (Spinner) findViewById(R.id.speedspinnerid);
		speed_label_line = (LinearLayout) findViewById(R.id.speed_label_line);
		speed_value_line = (LinearLayout) findViewById(R.id.speed_value_line);
		speed_value = (EditText) findViewById(R.id.speed_value);
		speed_unit = (TextView) findViewById(R.id.speed_unit);
		help_speed_choice = (ImageView) findViewById(R.id.help_speed_choice);

		dummytext = (EditText) findViewById(R.id.dummytext);

		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(PumpOperations.this, saveButton);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(PumpOperations.this, cancelButton);

		// Save is enabled only when the launch extras say the pump is online.
		setOnlineStatus(extras.getBoolean(Global.ONLINE_STATUS));

		pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		// The spinners need their adapters before loadControls sets their selections.
		loadLists();
		loadControls();
	}

	/**
	 * Fills both spinners with three choices each; positions 0, 1 and 2 are the indices that
	 * loadTimer, loadSpeed, the selection listeners and showhelp switch on.
	 */
	private void loadLists() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.operation_timer_choice0));
		list.add(getString(R.string.operation_timer_choice1));
		list.add(getString(R.string.operation_timer_choice2));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timerSpinner.setAdapter(dataAdapter);

		ArrayList<String> speed_list = new ArrayList<String>();
		speed_list.add(getString(R.string.operation_speed_choice0));
		speed_list.add(getString(R.string.operation_speed_choice1));
		speed_list.add(getString(R.string.operation_speed_choice2));

		ArrayAdapter<String> SpeedAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, speed_list);
		SpeedAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(SpeedAdapter);
	}

	/**
	 * Pushes the current DeviceSettings into the controls. The same on/off minute pair is split
	 * into hours and minutes for both the countdown and the clock arguments, e.g. 570 gives hour 9
	 * and minute 30 to each.
	 */
	private void loadControls() {
		loadTimer(deviceSettings.isCountdownTimerFlag(),
				deviceSettings.getTimerOnValue() / 60,
				deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60,
				deviceSettings.getTimerOffValue() % 60,
				deviceSettings.isClockTimerFlag(),
				deviceSettings.getTimerOnValue() / 60,
				deviceSettings.getTimerOnValue() % 60,
				deviceSettings.getTimerOffValue() / 60,
				deviceSettings.getTimerOffValue() % 60);
		loadSpeed(deviceSettings.isSpeedLimitFlag(),
				deviceSettings.getSpeedLimitValue(),
				deviceSettings.isPumpOffFlag());
	}

	/**
	 * Records the status in extras, so it also travels back in the save result, and enables the
	 * save button only while online.
	 */
	private void setOnlineStatus(boolean onlineStatus) {
		extras.putBoolean(Global.ONLINE_STATUS, onlineStatus);
		if (onlineStatus == true) {
			BaseUtils.enableButton(PumpOperations.this, saveButton);
		} else {
			BaseUtils.disableButton(PumpOperations.this, saveButton);
		}

	}

	/**
	 * Sets the timer spinner and row visibility from the two flags, with countdown winning if both
	 * are set. It then seeds zero values in DeviceSettings with defaults and fills the four time
	 * buttons.
	 */
	private void loadTimer(Boolean isCountdownTimerFlag,
						   Integer timerOnHour, Integer timerOnMinute, Integer timerOffHour,
						   Integer timeroffMinute, Boolean isClockTimerFlag,
						   Integer realtimerOnHour, Integer realtimerOnMinute,
						   Integer rrtimerOffHour, Integer rrtimeroffMinute) {

		if (isCountdownTimerFlag == true) {
			timerSpinner.setSelection(1);
			timerMsg = 1;
			timer_label_line.setVisibility(View.VISIBLE);
			timer_value_line.setVisibility(View.VISIBLE);
			rttimer_label_line.setVisibility(View.GONE);
			rttimer_value_line.setVisibility(View.GONE);
			help_timer_choice.setVisibility(View.VISIBLE);
		} else {
			if (isClockTimerFlag == true) {
				timerSpinner.setSelection(2);
				timerMsg = 2;
				timer_label_line.setVisibility(View.GONE);
				timer_value_line.setVisibility(View.GONE);
				rttimer_label_line.setVisibility(View.VISIBLE);
				rttimer_value_line.setVisibility(View.VISIBLE);
				help_timer_choice.setVisibility(View.VISIBLE);
			}
			else{
				timerSpinner.setSelection(0);
				timerMsg = 0;
				timer_label_line.setVisibility(View.GONE);
				timer_value_line.setVisibility(View.GONE);
				rttimer_label_line.setVisibility(View.GONE);
				rttimer_value_line.setVisibility(View.GONE);
				help_timer_choice.setVisibility(View.GONE);
			}
		}

		// These clamped copies feed only the zero tests below; clamping never turns a nonzero part
		// into zero, so e.g. 25 hours still counts as set.
		Integer myTimerOnHour = timerOnHour > 23 ? 23 : timerOnHour;
		Integer myTimerOnMinute = timerOnMinute > 59 ? 59 : timerOnMinute;
		Integer myTimerOffHour = timerOffHour > 23 ? 23 : timerOffHour;
		Integer myTimeroffMinute = timeroffMinute > 59 ? 59 : timeroffMinute;

		Integer myrealtimeOnHour = realtimerOnHour > 23 ? 23 : realtimerOnHour;
		Integer myrealtimerOnMinute = realtimerOnMinute > 59 ? 59
				 : realtimerOnMinute;
		Integer myrealtimerOffHour = rrtimerOffHour > 23 ? 23
				 : rrtimerOffHour;
		Integer myrealtimeroffMinute = rrtimeroffMinute > 59 ? 59 
				: rrtimeroffMinute;

		// countdown timer

		timer_on_value.setOnClickListener(RunClickListener);
		timer_off_value.setOnClickListener(PauseClickListener);

		// A countdown pair of 0:00 is stored as 90 minutes.
		if ((myTimerOnHour == 0) && (myTimerOnMinute == 0)) {
			deviceSettings.setTimerOnValue(90);
		}
		if ((myTimerOffHour == 0) && (myTimeroffMinute == 0)) {
			deviceSettings.setTimerOffValue(90);
		}

		// While clock mode is active the stored minutes are times of day, so the countdown buttons
		// show the 90-minute default instead.
		if (deviceSettings.isClockTimerFlag()) {
			counterdownRunningTime = 90;
			counterdownStopTime = 90;
		} else {
			counterdownRunningTime = deviceSettings.getTimerOnValue();
			counterdownStopTime = deviceSettings.getTimerOffValue();
		}

		timer_on_value.setText(output.outputString(counterdownRunningTime, ValueType.TIME_SPAN, true, true));

		timer_off_value.setText(output.outputString(counterdownStopTime, ValueType.TIME_SPAN, true, true));

		// clock timer
		rt_timer_on_value.setOnClickListener(rtRunClickListener);
		rt_timer_off_value.setOnClickListener(rtPauseClickListener);
		// These tests still see the arguments, not the 90 just stored, so a zero on-value ends as
		// 570 (09:30) and a zero off-value as 990 (16:30). The countdown buttons keep the 90
		// already read above.
		if ((myrealtimeOnHour == 0) && (myrealtimerOnMinute == 0)) {
			deviceSettings.setTimerOnValue(570);
		}
		if ((myrealtimerOffHour == 0) && (myrealtimeroffMinute == 0)) {
			deviceSettings.setTimerOffValue(990);
		}

		// In countdown mode the stored minutes are spans, so the clock buttons show 570 and 990
		// instead.
		if (deviceSettings.isCountdownTimerFlag()) {
			realTimerRunningTime = 570;
			realTimerStopTime = 990;
		} else {
			realTimerRunningTime = deviceSettings.getTimerOnValue();
			realTimerStopTime = deviceSettings.getTimerOffValue();
		}

		// Clock times show hour and minute, each formatted by output.timeFormat and joined with a
		// colon; 570 shows hour 9 and minute 30.
		rt_timer_on_value.setText(output.timeFormat.format(realTimerRunningTime/60) +
				":" + output.timeFormat.format(realTimerRunningTime%60));

		rt_timer_off_value.setText(output.timeFormat.format(realTimerStopTime/60) +
				":" + output.timeFormat.format(realTimerStopTime%60));

		// Spinner
		timerSpinner.setOnItemSelectedListener(new TimerOnItemSelectedListener());
	}

	/**
	 * Picks the speed spinner position from the flags, with speed limit taking priority over pump
	 * off. It then shows the limit clamped to the pump's range in that pump's unit.
	 */
	private void loadSpeed(Boolean speedlimitFlag, double speedLimitValue,
			Boolean pumpOffFlag) {

		if (speedlimitFlag == true) {
			speedSpinner.setSelection(1);
			speedMsg = 1;
			speed_label_line.setVisibility(View.VISIBLE);
			speed_value_line.setVisibility(View.VISIBLE);
			help_speed_choice.setVisibility(View.VISIBLE);
		} else {
			if (pumpOffFlag == true) {
				speedSpinner.setSelection(2);
				speedMsg = 2;
				speed_label_line.setVisibility(View.GONE);
				speed_value_line.setVisibility(View.GONE);
				help_speed_choice.setVisibility(View.VISIBLE);
			}else{
				speedSpinner.setSelection(0);
				speedMsg = 0;
				speed_label_line.setVisibility(View.GONE);
				speed_value_line.setVisibility(View.GONE);
				help_speed_choice.setVisibility(View.GONE);
			}
		}

		speedSpinner.setOnItemSelectedListener(new SpeedOnItemSelectedListener());
		// Profiles of the PSK2 or PSK2A kind use a Hz range with a floor of 30; other profiles use
		// the profile's rpm range.
		if (pumpDatabase != null) {
			if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2
					.ordinal()
					|| pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A
					.ordinal()) {
				speed_unit.setText(getString(R.string.ps_special_charac_5));
				double maxSpeed = pumpDatabase.getMaxSpeedHz();
				// A zero limit counts as unset and shows the maximum; e.g. with a 50 Hz maximum, 0
				// shows 50 and 20 shows 30.
				double myspeed = speedLimitValue == 0 ? maxSpeed : speedLimitValue;
				speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
				speed_value.setText(output.outputString(
						Math.max(Math.min(myspeed, maxSpeed), 30), ValueType.PSK2_SPEED, true, false));
				// Stores the limit as its formatted text reads back, so outputString here has to
				// give text that Double.parseDouble accepts.
				deviceSettings.setSpeedLimitValue(Double.parseDouble(speed_value.getText()
						.toString()));

			} else {
				speed_unit.setText(getString(R.string.ps_special_charac_6));
				double minSpeed = pumpDatabase.getMinSetSpeed();
				double maxSpeed = pumpDatabase.getMaxSpeed();
				speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
				// The int cast drops the fraction before clamping, e.g. 2850.7 with a range of
				// 1000 to 3300 shows 2850; this branch does not write the limit back.
				speed_value.setText(output.outputString(
						Math.max(Math.min((int) speedLimitValue, maxSpeed),
								minSpeed), ValueType.ROTATIONAL_SPEED, true, false));
			}
		} else {
			// With no profile, fixed bounds of 1000 to 3300 rpm apply.
			speed_unit.setText(getString(R.string.ps_special_charac_6));
			double minSpeed = 1000;
			double maxSpeed = 3300;
			speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
			speed_value.setText(output.outputString(Math.max(
					Math.min((int) speedLimitValue, maxSpeed), minSpeed), ValueType.ROTATIONAL_SPEED, true, false));
		}
	}

	/**
	 * Handles the countdown run picker. Online, a span under the minimum is raised to 1 minute on
	 * protocol version 2 or 3 minutes otherwise, then stored and shown. Offline the pick is
	 * dropped and the controls are reloaded from DeviceSettings.
	 */
	private TimePickerDialog.OnTimeSetListener RunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {

			// The online flag is read from extras, which setOnlineStatus keeps current.
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				// enforce a minimum time, only in online mode
				if(deviceSettings.getProtocolVersion()==2){
					if (hour == 0 && minute < 1) {
						minute = 1;
						view.setCurrentMinute(minute);
					}
				}else{
					// E.g. 0:02 on a protocol other than 2 becomes 0:03 and is stored as 3
					// minutes.
					if (hour == 0 && minute < 3) {
						minute = 3;
						view.setCurrentMinute(minute);
					}
				}


				// Hour and minute become one minute count, e.g. 1:30 stores 90.
				deviceSettings.setTimerOnValue(hour*60+minute);
				timer_on_value.setText(output.outputString(
						hour*60+minute,
						ValueType.TIME_SPAN, true, true));
			}else{
				// Passing false for the clock flag makes loadTimer choose countdown or none, never
				// clock.
				loadTimer(deviceSettings.isCountdownTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, 
						deviceSettings.getTimerOffValue() % 60,
						false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);

			}
		}
	};

	/**
	 * Opens the countdown run-time picker.
	 */
	private View.OnClickListener RunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(RUN_TIME_DIALOG);
		}
	};

	/**
	 * Same as RunTimeSetListener, but for the pause span, which is stored as the timer-off value.
	 */
	private TimePickerDialog.OnTimeSetListener PauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				// enforce a minimum time, only in online mode
				if(deviceSettings.getProtocolVersion()==2){
					if (hour == 0 && minute < 1) {
						minute = 1;
						view.setCurrentMinute(minute);
					}
				}else{
					if (hour == 0 && minute < 3) {
						minute = 3;
						view.setCurrentMinute(minute);
					}
				}

				deviceSettings.setTimerOffValue(hour*60+minute);
				timer_off_value.setText(output.outputString(
						hour*60+minute,
						ValueType.TIME_SPAN, true, true));
			}
			else
			{
				loadTimer(deviceSettings.isCountdownTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60, 
						deviceSettings.getTimerOffValue() % 60,
						false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60);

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
	 * Clock start picker. Online, it stores the time of day as minutes since midnight with no
	 * minimum, e.g. 9:30 gives 570. Offline, it reloads with the countdown flag false, so only
	 * clock or none can be chosen.
	 */
	private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int realhour, int realminute) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {

				deviceSettings.setTimerOnValue(realhour*60+realminute);

				rt_timer_on_value.setText(output.timeFormat.format(realhour) +
						":" + output.timeFormat.format(realminute));
			}
			else
			{
				loadTimer(false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60, 
						deviceSettings.getTimerOffValue() / 60, 
						deviceSettings.getTimerOffValue() % 60);

			}
		}
	};

	private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(REALTIME_RUN_TIME_DIALOG);
		}
	};

	/**
	 * Clock stop picker, mirroring rtRunTimeSetListener but for the timer-off value.
	 */
	private TimePickerDialog.OnTimeSetListener rtPauseTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int realhour, int realminute) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {

				deviceSettings.setTimerOffValue(realhour*60+realminute);
				rt_timer_off_value.setText(output.timeFormat.format(realhour) +
						":" + output.timeFormat.format(realminute));
			}
			else
			{
				loadTimer(false,
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60,
						deviceSettings.getTimerOffValue() / 60,
						deviceSettings.getTimerOffValue() % 60,
						deviceSettings.isClockTimerFlag(),
						deviceSettings.getTimerOnValue() / 60,
						deviceSettings.getTimerOnValue() % 60, 
						deviceSettings.getTimerOffValue() / 60, 
						deviceSettings.getTimerOffValue() % 60);

			}
		}
	};

	private View.OnClickListener rtPauseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDialog(REALTIME_PAUSE_TIME_DIALOG);
		}
	};

	/**
	 * Builds the picker for a dialog id, starting from its minute field split into hour and minute
	 * and clamped to 0..23 and 0..59; e.g. 1500 minutes opens at 23:00. Through showDialog the
	 * activity builds each id once and reuses that dialog, so later changes to the field do not
	 * move its start time.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case RUN_TIME_DIALOG:
			TimePickerDialog RunTimeDialog = new TimerTimePicker(this,
					RunTimeSetListener, Math.max(
							Math.min(counterdownRunningTime / 60, 23), 0),
					Math.max(Math.min(counterdownRunningTime % 60, 59), 0),
					true) {

				// Focus is cleared before super.onClick so that a value still being typed into the
				// picker is taken in before the time is reported.
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof TimePickerDialog) {
						((TimePickerDialog) dialog).getWindow().getDecorView()
								.clearFocus();
					}
					super.onClick(dialog, which);
				}

			};
			RunTimeDialog.setTitle(R.string.operation_run_time);
			return RunTimeDialog;

		case PAUSE_TIME_DIALOG:
			TimePickerDialog PauseTimeDialog = new TimerTimePicker(this,
					PauseTimeSetListener, Math.max(
							Math.min(counterdownStopTime / 60, 23), 0),
					Math.max(Math.min(counterdownStopTime % 60, 59), 0), true) {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof TimePickerDialog) {
						((TimePickerDialog) dialog).getWindow().getDecorView()
								.clearFocus();
					}
					super.onClick(dialog, which);
				}
			};
			PauseTimeDialog.setTitle(R.string.operation_pause_time);

			return PauseTimeDialog;

		case REALTIME_RUN_TIME_DIALOG:
			TimePickerDialog rtRunTimeDialog = new TimerTimePicker(this,
					rtRunTimeSetListener, Math.max(
							Math.min(realTimerRunningTime / 60, 23), 0),
					Math.max(Math.min(realTimerRunningTime % 60, 59), 0), true) {

				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof TimePickerDialog) {
						((TimePickerDialog) dialog).getWindow().getDecorView()
								.clearFocus();
					}
					super.onClick(dialog, which);
				}

			};
			rtRunTimeDialog.setTitle(R.string.operation_rttimer_start);
			return rtRunTimeDialog;

		case REALTIME_PAUSE_TIME_DIALOG:
			TimePickerDialog rtPauseTimeDialog = new TimerTimePicker(this,
					rtPauseTimeSetListener, Math.max(
							Math.min(realTimerStopTime / 60, 23), 0),
					Math.max(Math.min(realTimerStopTime % 60, 59), 0), true) {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof TimePickerDialog) {
						((TimePickerDialog) dialog).getWindow().getDecorView()
								.clearFocus();
					}
					super.onClick(dialog, which);
				}
			};
			rtPauseTimeDialog.setTitle(R.string.operation_rttimer_stop);
			return rtPauseTimeDialog;

		}
		// Unknown ids give no dialog.
		return null;
	}

	/**
	 * Handles online-status broadcasts. Going offline restores the launch extras and reloads the
	 * controls from DeviceSettings; in both cases setOnlineStatus then updates extras and the save
	 * button.
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null
						&& intent.getExtras() != null) {
					boolean onlineStatus = intent.getExtras().getBoolean(Global.ONLINE_STATUS);

					if (onlineStatus == false) {
						// From here on extras is originalExtras itself, so setOnlineStatus below
						// writes into that copy.
						extras=originalExtras;
						loadControls();
					}
					setOnlineStatus(onlineStatus);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	/**
	 * Focusing the hidden dummy field takes focus off speed_value, whose focus listener then
	 * clamps and stores the typed limit before the result is built.
	 */
	private void saveSystem() {
		dummytext.requestFocus();
		try {
			if (connectStateReceiver != null) {
				// Unregistering here means the later call in onDestroy throws
				// IllegalArgumentException, which is logged there.
				unregisterReceiver(connectStateReceiver);
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		Intent intent = new Intent();
		intent.putExtras(extras);
		// The caller receives the ordinal of CHANGE_SETTINGS as the result code, along with the
		// current extras.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
		finish();
	}

	/**
	 * Builds a DeviceSettings from the bundle saved in onCreate; the object is not kept, so only
	 * what its constructor does takes effect. No result is set before finishing.
	 */
	private void cancelSystem() {
		@SuppressWarnings("unused")
		DeviceSettings readDevice = new DeviceSettings(originalDeviceSettings);
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		finish();
	}

	/**
	 * Before saving, a pump number of 0 gets a default by device class: 1 for DM, 500 for PSK2A,
	 * and 5000 with controller type 0 for PS2. Other classes keep 0.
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
				}
			}

			saveSystem();
		}
	};

	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancelSystem();
		}
	};

	/**
	 * Passes the spinner position kept in timerMsg so the help text matches the chosen timer mode.
	 */
	public void OnTimerHelpClick(View v) {
		showhelp(HELPTIMERID, v.getId(), timerMsg);
	}

	/**
	 * Passes the position kept in speedMsg so the help text matches the chosen speed mode.
	 */
	public void OnSpeedHelpClick(View v) {
		showhelp(HELPSPEEDID, v.getId(), speedMsg);
	}

	/**
	 * Builds a help dialog from the topic, the clicked view id and the mode index, where unknown
	 * mode indices use the mode-0 text. A view id other than the topic's help icon leaves the
	 * timer dialog without title or message and the speed dialog with its title only.
	 */
	private void showhelp(int helpid, int id, int helpmsg) {
		AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
		switch (helpid) {
		case HELPTIMERID:
			if (id == R.id.help_timer_choice) {
				switch (helpmsg) {
				case 0:
				default:
					helpDialog.setTitle(getString(R.string.operation_timer_choice0));
					helpDialog.setMessage(R.string.help_timer_msg0);
					break;
				case 1:
					helpDialog.setTitle(getString(R.string.operation_timer_choice1));
					helpDialog.setMessage(R.string.help_timer_msg1);
					break;
				case 2:
					helpDialog.setTitle(getString(R.string.operation_timer_choice2));
					helpDialog.setMessage(R.string.help_timer_msg2);
					break;
				}
			}
			break;
		case HELPSPEEDID:
			helpDialog.setTitle(R.string.help_speed_title);
			if (id == R.id.help_speed_choice) {
				switch (helpmsg) {
				case 0:
				default:
					helpDialog.setMessage(R.string.help_speed_msg0);
					break;
				case 1:
					helpDialog.setMessage(R.string.help_speed_msg1);
					break;
				case 2:
					helpDialog.setMessage(R.string.help_speed_msg2);
					break;
				}
			}
			break;
		// Any other topic gets the same string as both title and message.
		default:
			helpDialog.setTitle(R.string.settings_hint18);
			helpDialog.setMessage(R.string.settings_hint18);
			break;

		}

		helpDialog.setCancelable(true);
		// The OK button only closes the dialog.
		helpDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				return;
			}
		});
		DialogHelper.showDialogWithCheck(this, helpDialog.create());
	}

	/**
	 * TimePickerDialog whose onTimeChanged does nothing, so in this activity settings change only
	 * when an OnTimeSetListener fires.
	 */
	public class TimerTimePicker extends TimePickerDialog implements
			TimePicker.OnTimeChangedListener {

		public TimerTimePicker(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

		}

	}

	/**
	 * Spinner listener for the timer mode: position 1 is countdown, 2 is clock, and anything else
	 * is none. Each case sets both DeviceSettings flags, the row visibility and timerMsg; cases 1
	 * and 2 also refresh their buttons from the stored minutes.
	 */
	public class TimerOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			switch (pos) {
			case 0:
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
			case 1:
				timer_label_line.setVisibility(View.VISIBLE);
				timer_value_line.setVisibility(View.VISIBLE);
				rttimer_label_line.setVisibility(View.GONE);
				rttimer_value_line.setVisibility(View.GONE);
				deviceSettings.setCountdownTimerFlag(true);
				deviceSettings.setClockTimerFlag(false);
				timerMsg = 1;
				help_timer_choice.setVisibility(View.VISIBLE);
				// Values come straight from DeviceSettings, so minutes last set as a clock time
				// are formatted as a span, e.g. 570 as 9 hours 30.
				timer_on_value.setText(output.outputString(deviceSettings
						.getTimerOnValue(), ValueType.TIME_SPAN, true, true));
				timer_off_value.setText(output.outputString(
						deviceSettings.getTimerOffValue(),ValueType.TIME_SPAN, true, true));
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
				rt_timer_on_value.setText(output.timeFormat.format(deviceSettings.getTimerOnValue()/60) +
						":" + output.timeFormat.format(deviceSettings.getTimerOnValue()%60));
				rt_timer_off_value.setText(output.timeFormat.format(deviceSettings.getTimerOffValue()/60) +
						":" + output.timeFormat.format(deviceSettings.getTimerOffValue()%60));
				break;
			}

		}

		/**
		 * Nothing selected clears both flags, but leaves timerMsg and the help icon as they were.
		 */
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
	 * Speed mode listener: 1 is speed limit, 2 is pump off, and anything else is none. Leaving
	 * limit mode resets the limit to the pump's maximum, while limit mode keeps the current value.
	 */
	public class SpeedOnItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {

			switch (pos) {
			case 0:
			default:
				speed_label_line.setVisibility(View.GONE);
				speed_value_line.setVisibility(View.GONE);
				deviceSettings.setSpeedLimitFlag(false);
				if (pumpDatabase != null) {
					if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2
							.ordinal()
							|| pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A
							.ordinal()) {
						double maxSpeed = pumpDatabase.getMaxSpeedHz();

						speed_value.setText(output.outputString(maxSpeed,
								ValueType.PSK2_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(maxSpeed);
					} else {
						// For profiles not of the PSK2 kind, the limit is reset only for the PS2
						// class; other classes keep their limit.
						if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
							double maxSpeed = pumpDatabase.getMaxSpeed();
							speed_value.setText(output.outputString(maxSpeed,
									ValueType.ROTATIONAL_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(maxSpeed);
						}
					}
				} else {
					speed_value.setText(output.outputString(3300.0,
							ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setSpeedLimitValue(3300.0);
				}

				deviceSettings.setPumpOffFlag(false);
				speedMsg = 0;
				help_speed_choice.setVisibility(View.VISIBLE);
				break;
			case 1:
				speed_label_line.setVisibility(View.VISIBLE);
				speed_value_line.setVisibility(View.VISIBLE);
				deviceSettings.setSpeedLimitFlag(true);
				deviceSettings.setPumpOffFlag(false);
				speedMsg = 1;
				help_speed_choice.setVisibility(View.VISIBLE);
				break;
			case 2:
				speed_label_line.setVisibility(View.GONE);
				speed_value_line.setVisibility(View.GONE);
				deviceSettings.setSpeedLimitFlag(false);
				if (pumpDatabase != null) {
					if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2
							.ordinal()
							|| pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A
							.ordinal()) {
						double maxSpeed = pumpDatabase.getMaxSpeedHz();
						speed_value.setText(output.outputString(maxSpeed,
								ValueType.PSK2_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(maxSpeed);
					} else {

						if (deviceSettings.getDeviceClass() == Global.PS2_CLASS) {
							double maxSpeed = pumpDatabase.getMaxSpeed();
							speed_value.setText(output.outputString(maxSpeed,
									ValueType.ROTATIONAL_SPEED, true, false));
							deviceSettings.setSpeedLimitValue(maxSpeed);
						}
					}
				} else {
					speed_value.setText(output.outputString(3300.0,
							ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setSpeedLimitValue(3300.0);
				}
				// Pump off also clears the speed-limit flag, so this listener never leaves both
				// flags set.
				deviceSettings.setPumpOffFlag(true);
				speedMsg = 2;
				help_speed_choice.setVisibility(View.VISIBLE);
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			speed_label_line.setVisibility(View.GONE);
			speed_value_line.setVisibility(View.GONE);
			deviceSettings.setSpeedLimitFlag(false);
			deviceSettings.setPumpOffFlag(false);
		}
	}

	/**
	 * Runs on both gaining and losing focus. It reads the typed limit, clamps it to the pump's
	 * range and writes it back to the field and to DeviceSettings. Unparsable text is replaced by
	 * the stored limit, clamped, and the stored value stays as it was.
	 */
	View.OnFocusChangeListener speedOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {

			if (pumpDatabase != null) {
				if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2
						.ordinal()
						|| pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A
						.ordinal()) {
					double maxSpeed = pumpDatabase.getMaxSpeedHz();
					double minSpeed = 30.0;
					try {
						double speedLimitValueHz = Double.parseDouble(speed_value
								.getText().toString());

						// E.g. with a 50 Hz maximum, 55 becomes 50 and 12 becomes 30.
						double speedvalue = Math.max(Math.min(speedLimitValueHz,
								maxSpeed), minSpeed);
						speed_value.setText(output.outputString(speedvalue,ValueType.PSK2_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(Double
								.parseDouble(speed_value.getText().toString()));
					} catch (Exception ex) {
						double speedLimitValueHz = deviceSettings
								.getSpeedLimitValue();
						double speedvalue = Math.max(Math.min(speedLimitValueHz,
								maxSpeed), minSpeed);
						speed_value.setText(output.outputString(speedvalue,ValueType.PSK2_SPEED, true, false));
						Log.e(TAG, "Exception: " + ex.getMessage(), ex);
					}
				} else {
					double maxSpeed = pumpDatabase.getMaxSpeed();
					double minSpeed = pumpDatabase.getMinSetSpeed();
					try {

						// Integer.parseInt rejects a fraction, so text such as 2850.5 falls to the
						// catch and the field shows the stored limit instead.
						double speedvalue = Math.max(Math.min(
								Integer.parseInt(speed_value.getText().toString()),
								maxSpeed), minSpeed);
						speed_value.setText(output.outputString(speedvalue, ValueType.ROTATIONAL_SPEED, true, false));
						deviceSettings.setSpeedLimitValue(Double
								.parseDouble(speed_value.getText().toString()));
					} catch (Exception ex) {
						double speedLimitValueRpm = deviceSettings
								.getSpeedLimitValue();
						double speedvalue = Math.max(Math.min(
								speedLimitValueRpm, maxSpeed), minSpeed);
						speed_value.setText(output.outputString(speedvalue, ValueType.ROTATIONAL_SPEED, true, false));
						Log.e(TAG, "Exception: " + ex.getMessage(), ex);
					}
				}
			} else {
				// Without a profile the range is 1000 to 3300 rpm, matching loadSpeed.
				double maxSpeed = 3300.0;
				double minSpeed = 1000.0;
				try {
					double speedvalue = Math.max(Math.min(
							Integer.parseInt(speed_value.getText().toString()),
							maxSpeed), minSpeed);
					speed_value.setText(output.outputString(speedvalue, ValueType.ROTATIONAL_SPEED, true, false));
					deviceSettings.setSpeedLimitValue(Double
							.parseDouble(speed_value.getText().toString()));
				} catch (Exception ex) {
					double speedLimitValueRpm = deviceSettings
							.getSpeedLimitValue();
					double speedvalue = Math.max(Math.min(
							speedLimitValueRpm, maxSpeed), minSpeed);
					speed_value.setText(output.outputString(speedvalue, ValueType.ROTATIONAL_SPEED, true, false));
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}
			}
		}

	};

	/**
	 * Back behaves like Cancel.
	 */
	@Override
	public void onBackPressed() {
		cancelSystem();
	}

	@Override
	protected void onDestroy() {
		try {
			// After save or cancel the receiver is already unregistered, so this throws
			// IllegalArgumentException, which is logged and ignored.
			unregisterReceiver(connectStateReceiver);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		super.onDestroy();
	}
}
