/*
 * Android screen that edits the installation settings held by the shared DeviceSettings instance
 * for one pump controller, then returns them to the caller or discards them. onCreate snapshots
 * the incoming extras and settings, binds the views, applies the online status and calls
 * loadControls. loadControls' load methods fill each control from DeviceSettings and attach
 * listeners, and those listeners validate input and write it back into DeviceSettings as the user
 * edits. Two broadcast receivers track the online state and the live irradiation reading.
 * saveSystem and reset_DataModule finish with their own result codes, cancelSystem finishes
 * without one, and all three unregister the receivers first.
 */
package com.torvifen.activities;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.Calendar;
import java.util.GregorianCalendar;
import android.annotation.SuppressLint;
import android.graphics.Color;
import com.torvifen.base.utils.Global;
import com.torvifen.pumpscanner.R;
import static com.torvifen.base.utils.Output.ValueType.PRESSURE_PRECISE;
import static com.torvifen.base.utils.Output.ValueType.WATER_LEVEL;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.torvifen.base.utils.DialogHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import com.torvifen.pump.db.PumpDatabases;
import java.util.ArrayList;
import android.widget.AdapterView;
import java.util.Collections;
import android.os.Handler;
import java.util.Date;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import com.torvifen.base.utils.PermissionHelper;
import com.zxing.activity.CaptureActivity;
import java.util.Arrays;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
	private static final String TAG = "PumpInstallationSettingsPSK2A";

	// Activity properties
	Bundle originalDeviceSettings = new Bundle();
	/**
	 * Copy of the launch extras taken in onCreate; originalDeviceSettings above is the matching
	 * settings snapshot. When the device is reported offline, connectStateReceiver makes extras
	 * point at this same Bundle object, so later puts through extras also change this copy.
	 */
	Bundle originalExtras = new Bundle();
	private SharedPreferencesHelper sharedPreferencesHelper;
	private Output output;
	private DeviceSettings deviceSettings;
	private Bundle extras;
	private PumpDatabase pumpDatabase;

	// Flags
	private boolean controllerActive = false;    // Flag to indicate whether a controller has already been selected or not
	/**
	 * The first PumpOnItemSelectedListener callback only sets this to true and does nothing else.
	 * Later selections look up a new pump number and reload the head limits.
	 */
	private boolean pumpActive = false;
	/**
	 * True when the launch extras asked for time synchronisation and the pump is not the demo
	 * case. While it is true and the device is online, Cancel and Back save instead of discarding.
	 * setOnlineStatus clears it when the device goes offline.
	 */
	private boolean mustSave = false;

	/**
	 * Clock shown on screen. loadTimeSync seeds it from the current time plus the reported time
	 * difference, and the posted runnable advances it by one second per tick.
	 */
	private Calendar cal = new GregorianCalendar();
	/**
	 * Runs the clock runnable. loadTimeSync clears all its callbacks before posting and onDestroy
	 * clears them again, so this code keeps at most one clock loop posted at a time.
	 */
	private final Handler clockHandler = new Handler();

	// Declaration of the various GUI components
	private TextView clockText;
	private Button saveButton, cancelButton;
	private TextView resetButton;
	private LinearLayout resetButtonLl;
	private EditText nameText, sunSensorSerialEt;
	private Spinner pumpSpinner, controllerSpinner, pumpTypeSpinner, motorCharSpinner;
	private LinearLayout pumpTypeLl, motorCharLl, tdhTypeHintLine;
	private LinearLayout pumpTypeLabelLl, motorCharLabelLl;
	private TextView tdhTypeHintText;
	private EditText tdhText, cableLengthText, irrLimitEt, flowText, analogInput1Text, analogInput2Text,
			analogInput2OffsetValueEt, analogInput1FactorValueEt, analogInput2FactorValueEt;
	private EditText analogInput1_offset_value;
	private TextView serialText, firmwareText, firmwarePsk2Text;
	private TextView ActIrr1Text, analogInput1Unit, analogInput2Unit, tdhUnit,
	analogInput1_offset_unit;
	private TextView analogInput2OffsetUnitTv;
	private TextView cableLengthUnit, flowUnit;
	private LinearLayout IrrLimitLabelLine1, IrrLimitLabelLine2, IrrLimitValueLine1,
	analogInput2SpinnerLine, analogInput1ValueLine, analogInput2ValueLine, analogInput1LabelLine,
	analogInput2LabelLine, ActualIrr1valueLl, flowLabelLine, flowValueLine,
	stopFalseFlowLayout, tdhValueLine, leasingModeLayout,
	analogInput1OverrideTdhLl, analogInput2OverrideTdhLl, analogInput2OffsetLl,
	flowValueChangeUnit;
	private LinearLayout analogInput1FactorLabelLl, analogInput1FactorLl;
	private LinearLayout analogInput1_offset_layout;
	private LinearLayout analogInput2FactorLabelLl, analogInput2FactorLl;
	private CheckBox timeCheck, sunswitchCheckbox, tankFullCheckbox, stopFalseFlowCheckbox,
	flowCheckbox, flowChangeCheckbox, analogInput1Checkbox, analogInput2Checkbox,
	analogInput1CompensationCheckbox, analogInput2CompensationCheckbox,
	overrideTdh1Checkbox, overrideTdh2Checkbox, leasingModeCheckbox;
	private Spinner analogInput1Spinner, analogInput2Spinner, cableSizeSpinner, intervalSpinner;
	private LinearLayout analogInput1SpinnerLine, analogInput1SpinnerTitle,
	analogInput2SpinnerTitle;
	/**
	 * Chooses the help text in OnAnalogInputHelpClick: 0 is pressure sensor, 1 is pressure sensor
	 * overriding the head, 2 is level sensor, 3 is input off. It is set by loadAnalogInput1, by
	 * the input-1 type spinner listener and by the input-1 head-override checkbox listener.
	 */
	private int analogInput1MsgType = 0;
	private int analogInput2MsgType = 0;
	/**
	 * Upper bound for the analog range fields in converted units. onCreate sets it once from the
	 * device class and the level-sensor flag at that moment. Switching the input type later does
	 * not recompute it.
	 */
	private double maxPressureRangeInput1 = 0;
	private double maxPressureRangeInput2 = 0;

	// Focus listeners validate the entered value once the field loses focus
	// and store it in the device settings
	View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

		// Runs when the name field loses focus and writes the cleaned name into DeviceSettings.
		// Any exception puts the stored name back into the field.
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					// Non-ASCII characters are removed before the length checks, so "Pümpe 1"
					// becomes "Pmpe 1".
					nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));

					// An empty result, including a name made only of removed characters, falls
					// back to the name already stored.
					if (nameText.getText().length() <= 0) {
						nameText.setText(deviceSettings.getPumpName());
					}

					// A name of 30 or more characters keeps its first 30. A 35-character name is
					// cut to 30 and a name of exactly 30 stays as it is.
					if (nameText.getText().toString().length() >= 30) {
						nameText.setText(nameText.getText().toString().substring(0, 30));
					}

					deviceSettings.setPumpName(nameText.getText().toString());
				} catch (Exception e) {
					nameText.setText(deviceSettings.getPumpName());
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Writes the checkbox state straight into the tank-full delay flag. loadTankFull attaches this
	 * listener after setting the initial state, so loading does not call it.
	 */
	CompoundButton.OnCheckedChangeListener tankfullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setTankFullDelayFlag(isChecked);
		}
	};

	CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setStopFalseFlowPreventionFlag(isChecked);
		}
	};

	/**
	 * Validates the head (TDH) field on focus loss. The text is converted to base units with
	 * output.convertValue, clamped, formatted back into the field and stored. An empty field first
	 * takes the stored head, and any exception restores it.
	 */
	View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				// These limits apply only when no pump profile is loaded; with a profile, the
				// minimum and maximum lift come from the profile.
				int liftMin = 0;
				int liftMax = 10;
				try {
					if (pumpDatabase != null) {
						liftMax = pumpDatabase.getMaxLift();
						liftMin = pumpDatabase.getMinLift();
					}

					if (tdhText.getText().length()<=0) {

						tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));

					}

					// Each bound is compared with the converted value, and the field is then
					// rewritten in display units. With a profile maximum of 80 and a converted
					// entry of 95, the field is set to the formatted 80.
					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > (double) liftMax) {

						tdhText.setText(output.outputString(liftMax, Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < (double) liftMin) {

						tdhText.setText(output.outputString(liftMin, Output.ValueType.LENGTH_HEAD, true, false));

					}

					// This check runs after the profile limits, so a result below 1 is raised to 1
					// even when the profile minimum is 0.
					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
						tdhText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));

					}

					// The stored value is parsed again from the rewritten text, so the stored
					// number matches what the field shows.
					deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

				} catch (Exception e) {
					tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Validates the cable length on focus loss with the same pattern. An empty field takes the
	 * stored length, the converted value is clamped to 1..10000, and the (int) cast drops any
	 * fraction before storing. Any exception restores the stored length.
	 */
	View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					if (cableLengthText.getText().length()<=0) {

						cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000d) {

						cableLengthText.setText(output.outputString(10000d, Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1d) {

						cableLengthText.setText(output.outputString(1d, Output.ValueType.LENGTH_HEAD, true, false));

					}

					deviceSettings.setCableLengthValue((int)output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

				} catch (Exception e) {
					cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Validates the irradiation limit on focus loss. An empty field takes the stored limit and the
	 * converted value is clamped to 50..550. The text then goes through
	 * BaseUtils.getRoundedUpToTenStepsValue before it is stored as an int.
	 */
	View.OnFocusChangeListener IrrOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					if (irrLimitEt.getText().length()<=0) {

							irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));

					}

					if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550d) {

							irrLimitEt.setText(output.outputString(550d, Output.ValueType.WATTPERSQM, true, false));

					}

					if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50d) {

							irrLimitEt.setText(output.outputString(50d, Output.ValueType.WATTPERSQM, true, false));

					}

					// Integer.parseInt needs whole-number text, so an entry with a decimal part
					// lands in the catch block, which shows the stored limit again.
					String tempIrr = irrLimitEt.getText().toString();
					int roundedIrr = Integer.parseInt(tempIrr);
					String newRoundedIrr = BaseUtils.getRoundedUpToTenStepsValue(roundedIrr);
					irrLimitEt.setText(newRoundedIrr);
					deviceSettings.setSunswitchLimitValue1((int)output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

				} catch (Exception e) {
					irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 *  Sun Switch On / Off Control
	 */
	CompoundButton.OnCheckedChangeListener SunsSwitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		// Turning the sun switch on sets the setting to 1, shows the irradiation rows and
		// re-validates the limit. Turning it off sets 0 and hides the rows.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deviceSettings.setSunswitchSettings(1);

				// The PSU smart-start and speed-control flags are cleared only when neither the
				// permanently-on nor the timer SmartPSU flag is set. The SmartPSU sun-control flag
				// below is cleared in both cases.
				if (deviceSettings.isSmartPSUPermanentlyOnFlag()||deviceSettings.isSmartPSUTimerControlFlag()) {
					//SmartPSU Control
				} else {
					deviceSettings.setPSUSmartStartControlFlag(false);
					deviceSettings.setPSUSpeedControlFlag(false);
				}

				deviceSettings.setSmartPSUSunControlFlag(false);

				IrrLimitLabelLine1.setVisibility(View.VISIBLE);
				ActualIrr1valueLl.setVisibility(View.VISIBLE);
				IrrLimitLabelLine2.setVisibility(View.VISIBLE);
				IrrLimitValueLine1.setVisibility(View.VISIBLE);

				// The field is refilled from the stored limit and goes through the same 50..550
				// clamp and rounding as the focus listener. Enabling the switch therefore also
				// brings a stored limit outside that range back inside it.
				irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

				if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550d) {

					irrLimitEt.setText(output.outputString(550d, Output.ValueType.WATTPERSQM, true, false));

				}

				if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50d) {

					irrLimitEt.setText(output.outputString(50d, Output.ValueType.WATTPERSQM, true, false));

				}

				String tempIrr2 = irrLimitEt.getText().toString();
				int roundedIrr2 = Integer.parseInt(tempIrr2);
				String newRoundedIrr2 = BaseUtils.getRoundedUpToTenStepsValue(roundedIrr2);
				irrLimitEt.setText(newRoundedIrr2);
				deviceSettings.setSunswitchLimitValue1((int)output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

			} else {
				deviceSettings.setSunswitchSettings(0);

				IrrLimitLabelLine1.setVisibility(View.GONE);
				ActualIrr1valueLl.setVisibility(View.GONE);
				IrrLimitLabelLine2.setVisibility(View.GONE);
				IrrLimitValueLine1.setVisibility(View.GONE);
			}
		}
	};

    /*
	* 									Sun Sensor Serial No
	* *********************************************************************************************/
	View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {
		// Parses the sun sensor serial on focus loss. Empty text stores 0 as both serial and
		// modifier. Non-numeric text lands in the catch block, which clears the field and stores 0
		// for both.
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					String tempSerialStr = sunSensorSerialEt.getText().toString();

					if (tempSerialStr.equals("")) {
						deviceSettings.setSunSensorSerialId(0);
					} else {
						deviceSettings.setSunSensorSerialId(Integer.parseInt(tempSerialStr));
					}

					// A modifier is derived only for 8-character serials: the eighth digit times
					// ten plus the fifth digit. For "12345678" that is 8 * 10 + 5 = 85. Any other
					// length stores a modifier of 0.
					if (tempSerialStr.length() == 8) {

						int sunSensorModifier = (Integer.parseInt(tempSerialStr.substring(7, 8)) * 10) + Integer.parseInt(tempSerialStr.substring(4, 5));
						deviceSettings.setSunSensorModifierValue(sunSensorModifier);

					} else {
						deviceSettings.setSunSensorModifierValue(0);
					}

				} catch (Exception e) {
					sunSensorSerialEt.setText("");
					deviceSettings.setSunSensorModifierValue(0);
					deviceSettings.setSunSensorSerialId(0);
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Flow meter checkbox: stores the flag and recomputes which head view is shown. When the meter
	 * is turned off, it also drops the settings that depend on it.
	 */
	CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			deviceSettings.setFlowMeterFlag(isChecked);

			try {
				// The part of the selected pump name before the first '-' decides the head view.
				// For the listed series the head is calculated and the entry line is hidden. A
				// null selection is caught and logged.
				if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
						pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
						pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
						pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
						pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
						pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
					tdhValueLine.setVisibility(View.GONE);
					tdhTypeHintText.setText(getString(R.string.actual_calculated));
				} else {
					tdhValueLine.setVisibility(View.VISIBLE);
					tdhTypeHintLine.setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}



			// The later checks override the series result. A flow meter shows the calculated hint,
			// and the pressure override, checked last, shows the measured hint.
			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}


			if (deviceSettings.isPressureTDHOverrideFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));
			}

			if (isChecked) {
				flowLabelLine.setVisibility(View.VISIBLE);
				flowValueLine.setVisibility(View.VISIBLE);
				flowValueChangeUnit.setVisibility(View.VISIBLE);
				stopFalseFlowLayout.setVisibility(View.VISIBLE);
			} else {
				flowLabelLine.setVisibility(View.GONE);
				flowValueLine.setVisibility(View.GONE);
				flowValueChangeUnit.setVisibility(View.GONE);
				// Amount-control settings 1 and 2 are reset to 0 when the meter is turned off;
				// other values are left as they are.
				if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
					deviceSettings.setAmountControlSetting(0);
				}

				// The software version string is parsed as a number. Above 4.27 only the newer
				// constant-flow setting is cleared; otherwise both older flow settings are. In
				// either case this happens only when the source is the binary flow input. "4.3"
				// parses to 4.3 and takes the first branch, while "4.27" takes the second.
				if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
					}
				} else {
					if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
						deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
						deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
					}
				}

				// Stop-false-flow prevention depends on the flow meter, so it is hidden, unchecked
				// and cleared here.
				stopFalseFlowLayout.setVisibility(View.GONE);
				stopFalseFlowCheckbox.setChecked(false);
				deviceSettings.setStopFalseFlowPreventionFlag(false);
			}

			flowText.requestFocus();
		}
	};

	/**
	 * Stores the swap-unit flag and refreshes the flow unit label. When the box is checked,
	 * output.unitSetting is flipped between 0 and 1 only while the label is formatted and then
	 * flipped back. The label shows the other unit and the shared setting ends unchanged.
	 */
	CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setFlowMeterSwapUnitFlag(isChecked);
			if (output.unitSetting == 1) {
				if (isChecked)
					output.unitSetting = 0;
			} else {
				if (isChecked)
					output.unitSetting = 1;
			}
			flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));

			if (output.unitSetting == 1) {
				if (isChecked)
					output.unitSetting = 0;
			} else {
				if (isChecked)
					output.unitSetting = 1;
			}
			flowText.requestFocus();
		}
	};

	/**
	 * Validates the flow meter range on focus loss. An empty field takes the stored range and the
	 * converted value is clamped to 1..100000000. The field is rewritten in display format and the
	 * value is stored as an int. Any exception restores the stored range.
	 */
	View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				if (!hasFocus) {
					if (flowText.getText().length() > 0) {

					} else {
						flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
					}

					if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000) {
						flowText.setText(output.outputString(100000000, Output.ValueType.PULSE_SEQUENCE, true, false));
					}

					if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1) {
						flowText.setText(output.outputString(1, Output.ValueType.PULSE_SEQUENCE, true, false));
					}
					flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()),
							Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));
					deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

				}
			} catch (Exception e) {
				flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}

		}
	};

	/**
	 * Validates the input-1 factor on focus loss. Commas are removed before parsing, an empty
	 * field becomes 400, values below 400 become 1000 and values above 10000 become 10000. So
	 * "350" is stored as 1000 and "12,000" as 10000. Non-integer text restores the stored factor.
	 */
	View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
		@SuppressLint("SetTextI18n")
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				if (!hasFocus) {
					if (analogInput1FactorValueEt.getText().length() > 0) {

					} else {
						analogInput1FactorValueEt.setText(400 + "");
					}

					if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
						analogInput1FactorValueEt.setText(1000 + "");
					}

					if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
						analogInput1FactorValueEt.setText(10000 + "");
					}

					// Re-parsing and writing the number back removes commas and leading zeros, so
					// "0450" is shown and stored as 450.
					analogInput1FactorValueEt.setText(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) + "");
					deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));
				}
			} catch (Exception e) {
				analogInput1FactorValueEt.setText((int) deviceSettings.getDMAnalogInput1Factor() + "");
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			deviceSettings.setAtmosphericInput1Flag(isChecked);

		}
	};

	/**
	 * The two head-override checkboxes exclude each other. Checking this one disables and greys
	 * the input-2 override, and unchecking enables it again. analogInput1MsgType follows the
	 * state, so the help text matches.
	 */
	CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			deviceSettings.setPressureTDHOverrideFlag((isChecked));

			if (isChecked) {
				analogInput1MsgType = 1;
				overrideTdh2Checkbox.setEnabled(false);
				overrideTdh2Checkbox.setTextColor(Color.GRAY);
			} else {
				analogInput1MsgType = 0;
				overrideTdh2Checkbox.setEnabled(true);
				overrideTdh2Checkbox.setTextColor(Color.BLACK);
			}


			// Head view precedence, as in the other listeners: series prefix first, then flow
			// meter, then either override flag. Each later check that is true overwrites the
			// earlier result.
			if (!(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {
				tdhValueLine.setVisibility(View.VISIBLE);
				tdhTypeHintLine.setVisibility(View.GONE);
			} else {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}

			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}

			if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));
			}
		}
	};

	/**
	 * Validates the input-1 level offset on focus loss. An empty field becomes 0, the converted
	 * value is clamped to -1000..1000, and it is stored as a double. Invalid text restores the
	 * stored offset.
	 */
	View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			try {
				if (!hasFocus) {
					if (analogInput1_offset_value.getText().length() > 0) {

					} else {
						analogInput1_offset_value.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
					}

					if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
						analogInput1_offset_value.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
					}

					if (output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
						analogInput1_offset_value.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
					}
					analogInput1_offset_value.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL,
							true), Output.ValueType.WATER_LEVEL, true, false));
					deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1_offset_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
				}
			} catch (Exception e) {
				analogInput1_offset_value.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
				Log.e(TAG, "Exception: " + e.getMessage(), e);
			}
		}
	};

	// Change listener for analog input 1.
	CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Checking input 1 shows its rows right away. Unchecking stores the sensor flag as false
		// at once, but asks for confirmation before clearing the dependent settings.
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setPressureSensorFlag(isChecked);

			if (isChecked) {
				analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
				analogInput1SpinnerLine.setVisibility(View.VISIBLE);
				analogInput1ValueLine.setVisibility(View.VISIBLE);
				analogInput1LabelLine.setVisibility(View.VISIBLE);

				// The factor rows appear only when the data module software parses to at least
				// Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION.
				if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
					analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
					analogInput1FactorLl.setVisibility(View.VISIBLE);
				}

				analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
				overrideTdh1Checkbox.setVisibility(View.VISIBLE);
			} else {
				// Set up dialog builder and components.
				AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
				builder.setTitle(getString(R.string.profile_analog_input_config_title));
				builder.setMessage(getString(R.string.profile_hint_message4));
				// Back and outside taps cannot dismiss the dialog, so one of its two buttons
				// always decides.
				builder.setCancelable(false);

				// Set up action for the OK button.
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// OK clears the head-override and level-sensor flags, resets the type
						// spinner to its first entry and hides every input-1 row.
						deviceSettings.setPressureTDHOverrideFlag(false);
						deviceSettings.setPressureWLMFlag(false);
						analogInput1Spinner.setSelection(0);

						analogInput1SpinnerTitle.setVisibility(View.GONE);
						analogInput1SpinnerLine.setVisibility(View.GONE);
						analogInput1ValueLine.setVisibility(View.GONE);
						analogInput1LabelLine.setVisibility(View.GONE);

						analogInput1FactorLabelLl.setVisibility(View.GONE);
						analogInput1FactorLl.setVisibility(View.GONE);
						analogInput1_offset_layout.setVisibility(View.GONE);

						analogInput1OverrideTdhLl.setVisibility(View.GONE);
						overrideTdh1Checkbox.setVisibility(View.GONE);

						// Above software 4.27, the pressure control on input 1 is dropped in every
						// case. On older software it is kept when its source is input 2.
						if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
							deviceSettings.setPressureInputControl1Flag(false);
							deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
						} else {
							if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
								deviceSettings.setPressureInputControl1Flag(false);
								deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							}
						}

						// A constant-value mode is kept only when its source is input 2 or the
						// binary flow input. Any other source, including input 1, resets it to
						// NONE with no source.
						if (deviceSettings.getConstantValueSource() != Global.source.INPUT_2.ordinal() &&
								deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
							deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						}
					}
				});

				// Set up action for the cancel button.
				builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancel re-checks the box. That calls this listener again with isChecked
						// true, which sets the sensor flag back to true and shows the rows.
						analogInput1Checkbox.setChecked(true);
					}
				});

				// Create and display the dialog.
				final AlertDialog dialog = builder.create();
				DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
			}

			analogInput1Text.requestFocus();
		}
	};

	// Focus listener for the analog input 1 range field.
	View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
		// Validates the input-1 range on focus loss. In level mode it uses the water-level format;
		// otherwise it uses the precise-pressure format with commas removed. In both modes an
		// empty field takes the stored range, and only the upper bound maxPressureRangeInput1 is
		// enforced.
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {
					if (deviceSettings.isPressureWLMFlag()) {
						if (analogInput1Text.getText().length() > 0) {
						} else {
							analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), WATER_LEVEL, true, false));
						}

						// With a bound of 100 and a converted entry of 120, the field shows the
						// formatted 100 and 100 is stored. No lower bound is applied here.
						if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true) > maxPressureRangeInput1) {
							analogInput1Text.setText(output.outputString(maxPressureRangeInput1, WATER_LEVEL, true, false));
						}

						analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true), WATER_LEVEL, true, false));
						deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), WATER_LEVEL, true));
					} else {
						if (analogInput1Text.getText().length() > 0) {

						} else {
							analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), PRESSURE_PRECISE, true, false));
						}

						if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
							analogInput1Text.setText(output.outputString(maxPressureRangeInput1, PRESSURE_PRECISE, true, false));
						}

						analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true), PRESSURE_PRECISE, true, false));
						deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), PRESSURE_PRECISE, true));
					}
				} catch (Exception ex) {
					analogInput1Text.setText(output.outputString((deviceSettings.getDMAnalogInput1Range()), PRESSURE_PRECISE, true, false));
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}
			}
		}
	};

	// Focus listener for the analog input 2 factor field.
	View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
		// Applies the same rules as the input-1 factor listener to input 2. An empty field becomes
		// 400, values below 400 become 1000 and values above 10000 become 10000. Commas are
		// removed, and non-integer text restores the stored factor.
		@SuppressLint("SetTextI18n")
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {
					if (analogInput2FactorValueEt.getText().length() > 0) {
					} else {
						analogInput2FactorValueEt.setText("" + 400);
					}

					if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
						analogInput2FactorValueEt.setText("" + 1000);
					}
					if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
						analogInput2FactorValueEt.setText("" + 10000);
					}


					analogInput2FactorValueEt.setText("" + Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
					deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));

				} catch (Exception ex) {
					analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}
			}
		}
	};

	// Change listener for atmospheric analog input 2.
	CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			deviceSettings.setAtmosphericInput2Flag(isChecked);
		}
	};

	/**
	 * Mirror of the input-1 override listener. Checking disables and greys the input-1 override
	 * checkbox and sets analogInput2MsgType to 1; unchecking enables it again and sets 0. The head
	 * view is then recomputed with the same precedence.
	 */
	CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			deviceSettings.setPressureTDHOverrideFlag2(isChecked);

			if (isChecked) {
				analogInput2MsgType = 1;
				overrideTdh1Checkbox.setEnabled(false);
				overrideTdh1Checkbox.setTextColor(Color.GRAY);
			} else {
				analogInput2MsgType = 0;
				overrideTdh1Checkbox.setEnabled(true);
				overrideTdh1Checkbox.setTextColor(Color.BLACK);
			}


			if (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") ||
					pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			} else {
				tdhValueLine.setVisibility(View.VISIBLE);
				tdhTypeHintLine.setVisibility(View.GONE);
			}

			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}

			if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));
			}
		}
	};

	// Focus listener for analog input 2 offset field.
	View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Validates the input-2 level offset on focus loss with the same -1000..1000 clamp in
			// converted units as input 1. An empty field becomes 0, and invalid text restores the
			// stored offset.
			if (!hasFocus) {
				try {
					if (analogInput2OffsetValueEt.getText().length() > 0) {
					} else {
						analogInput2OffsetValueEt.setText(output.outputString(0.0, WATER_LEVEL, true, false));
					}

					if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true) > 1000.00) {
						analogInput2OffsetValueEt.setText(output.outputString(1000.00, WATER_LEVEL, true, false));
					}
					if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true) < -1000) {
						analogInput2OffsetValueEt.setText(output.outputString(-1000.00, WATER_LEVEL, true, false));
					}

					analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true), WATER_LEVEL, true, false));
					deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), WATER_LEVEL, true));
				} catch (Exception ex) {
					analogInput2OffsetValueEt.setText(output.outputString((deviceSettings.getDMAnalogInput2Offset()), WATER_LEVEL, true, false));
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}
			}
		}
	};
	// listeners
	CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Input-2 counterpart of the input-1 checkbox listener. Checking shows the rows;
		// unchecking stores false at once and asks before clearing the dependent settings.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			deviceSettings.setPressureSensor2Flag(isChecked);
			if (isChecked)
			{
				analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
				analogInput2SpinnerLine.setVisibility(View.VISIBLE);
				analogInput2ValueLine.setVisibility(View.VISIBLE);
				analogInput2LabelLine.setVisibility(View.VISIBLE);
				if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
					analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
					analogInput2FactorLl.setVisibility(View.VISIBLE);
				}
				analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
				overrideTdh2Checkbox.setVisibility(View.VISIBLE);
			}
			else // ask the user before disabling the input
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
				builder.setTitle(getString(R.string.profile_analog_input_config_title));
				builder.setMessage(getString(R.string.profile_hint_message4));
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						deviceSettings.setPressureTDHOverrideFlag2(false);
						deviceSettings.setPressureWLMFlag2(false);
						analogInput2Spinner.setSelection(0);
						analogInput2SpinnerTitle.setVisibility(View.GONE);
						analogInput2SpinnerLine.setVisibility(View.GONE);
						analogInput2ValueLine.setVisibility(View.GONE);
						analogInput2LabelLine.setVisibility(View.GONE);
						analogInput2FactorLabelLl.setVisibility(View.GONE);
						analogInput2FactorLl.setVisibility(View.GONE);
						analogInput2OffsetLl.setVisibility(View.GONE);
						analogInput2OverrideTdhLl.setVisibility(View.GONE);
						overrideTdh2Checkbox.setVisibility(View.GONE);
						// Above software 4.27, only the input-2 pressure control flag is cleared.
						// On older software the single pressure control is cleared unless its
						// source is input 1.
						if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27)
						{
							deviceSettings.setPressureInputControl2Flag(false);
						} else {
							if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal())
							{
								deviceSettings.setPressureInputControl1Flag(false);
								deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							}
						}
						// A constant-value mode is kept only when its source is input 1 or the
						// binary flow input.
						if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal())
						{
							deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
						}
					}
				});
				builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancel re-checks the box. The resulting listener call sets the sensor
						// flag back to true and shows the rows again.
						analogInput2Checkbox.setChecked(true);
					}
				});

				final AlertDialog dialog = builder.create();
				DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, dialog);
			}
			analogInput2Text.requestFocus();
		}
	};
	/**
	 * Validates the input-2 range the same way as input 1, against maxPressureRangeInput2. It
	 * chooses between the water-level and precise-pressure formats using the second level-sensor
	 * flag.
	 */
	View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (!hasFocus)
			{
				try
				{
					if (deviceSettings.isPressureWLMFlag2())
					{
						if (analogInput2Text.getText().length() <= 0)
						{
							analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
						}
						if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput2)
						{
							analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));
						}

						// convert value back to wlm-output!
						analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
						// convert value back to pressure (bar)!
						deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
					} else {
						if (analogInput2Text.getText().length() <= 0)
						{
							analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						if (output.convertValue(Double.parseDouble((analogInput2Text.getText().toString().replace(",", ""))), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2)
						{
							analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));
						}
						// convert value back to pressure (bar)!
						analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble((analogInput2Text.getText().toString().replace(",", ""))), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
						deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
					}
				} catch (Exception e) {
					analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};
	/**
	 * Stores the time-sync choice in the extras, not in DeviceSettings. It reaches the caller with
	 * the result intent built in saveSystem.
	 */
	CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
			extras.putBoolean(Global.SYNCHRONIZE_TIME, isChecked);
		}
	};
	/**
	 * Any change of the leasing-mode checkbox opens the leasing configuration screen. The checkbox
	 * state itself is not written anywhere here.
	 */
	CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PumpInstallationSettingsPSK2A.this.startAssetProtectionMode();
		}
	};
	/**
	 * Save click: a pump number of 0 is replaced by 500 before saveSystem, which repeats the same
	 * replacement.
	 */
	private View.OnClickListener SaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (deviceSettings.getPumpNo() == 0)
				deviceSettings.setPumpNo(500);
			saveSystem();
		}
	};
	/**
	 * Cancel click: with pending changes (mustSave) and an online device it saves; otherwise it
	 * discards through cancelSystem. onBackPressed follows the same rule.
	 */
	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (mustSave && extras.getBoolean(Global.ONLINE_STATUS))
			{
				saveSystem();
			} else {
				cancelSystem();
			}
		}
	};
	// reset listener
	private View.OnClickListener ResetClickListener = new View.OnClickListener() {
		// Both the reset text and its surrounding layout use this listener; setOnlineStatus
		// decides whether the text reacts to clicks.
		@Override
		public void onClick(View view) {
			PumpInstallationSettingsPSK2A.this.ask_for_reset();
		}
	};

	/**
	 * Handles the online-status broadcast registered in onCreate. An intent without extras throws
	 * a NullPointerException, which is caught and logged.
	 */
	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Going offline replaces the working extras with the launch copy and reloads every
				// control from DeviceSettings. Only then is the offline state applied to the
				// reloaded views.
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

	// actual irradiation receiver
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the live irradiation from each ACTUAL_DATA broadcast. The int cast truncates
			// the double, so 812.7 is shown as 812.
			PumpInstallationSettingsPSK2A.this.setIrradiationValue((int) intent.getExtras()
					.getDouble(Global.ACTUAL_IRRADIATION));
		}
	};

	/**
	 * Builds the screen, and the order of steps matters. Extras and DeviceSettings are snapshotted
	 * before any listener can change them, and the views are bound before setOnlineStatus touches
	 * them. loadControls runs last, so its leasing-mode lockouts override the enables made by
	 * setOnlineStatus.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseUtils.logMintEventOnCreate(TAG);

		setContentView(R.layout.pump_installation_settings_psk2a);

		this.extras = getIntent().getExtras();
		if (this.extras == null) {
			BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
		}
		// This snapshot lets connectStateReceiver revert the extras when the device goes offline.
		this.originalExtras.putAll(this.extras);

		// get device settings
		this.deviceSettings = DeviceSettings.getInstance();

		// check if null
		if (deviceSettings == null) {
			BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
		}
		if(deviceSettings.getDeviceSettingBundle() == null){
			BaseUtils.restartAppWhenDataIsNull(PumpInstallationSettingsPSK2A.this);
		}
		// Settings snapshot that cancelSystem passes to the DeviceSettings constructor when the
		// user discards changes.
		this.originalDeviceSettings = new Bundle();
		this.originalDeviceSettings.putAll(this.deviceSettings.getDeviceSettingBundle());

		// Device classes 3 and 4 get larger range bounds, chosen per input by the level-sensor
		// flag. Every other class caps both inputs at 100.
		int deviceClassRaw = deviceSettings.getDeviceClass();
		if(deviceClassRaw == 3 || deviceClassRaw == 4) {
			if(deviceSettings.isPressureWLMFlag()){
				maxPressureRangeInput1 = 6553.5;
			} else {
				maxPressureRangeInput1 = 655.3;
			}

			if(deviceSettings.isPressureWLMFlag2()){
				maxPressureRangeInput2 = 6553.5;
			} else {
				maxPressureRangeInput2 = 655.3;
			}
		} else {
			maxPressureRangeInput1 = 100;
			maxPressureRangeInput2 = 100;
		}


		this.sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

		// register connection state receiver
		IntentFilter connectionFilter = new IntentFilter();
		connectionFilter.addAction(Global.ONLINE_STATUS);
		registerReceiver(this.connectStateReceiver, connectionFilter);

		SharedPreferences sharedPreferences = getSharedPreferences(Global.SETTINGS, 0);
		// The flag from the app settings picks the unit system that output uses for all formatting
		// and conversion on this screen.
		this.output = new Output(sharedPreferences.getBoolean(Global.SETTINGS_USE_US_UNITS, false), true);

		// TextViews
		TextView titleTv = (TextView) findViewById(R.id.title_tv);
		TextView titleAddTv = (TextView) findViewById(R.id.title_add_tv);

		titleTv.setText(deviceSettings.getPumpName());
		// This lookup feeds the title. The profile is looked up again before loadControls, and
		// loadController and loadPumps may replace it.
		this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
		if(this.pumpDatabase != null) {
			titleAddTv.setText(pumpDatabase.getPumpController() + " " + pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
		} else {
			titleAddTv.setText("");
		}

		this.nameText = (EditText) findViewById(R.id.name_value);

		this.controllerSpinner = (Spinner) findViewById(R.id.controller_value);
		this.pumpSpinner = (Spinner) findViewById(R.id.pump_value);

		this.motorCharLabelLl = (LinearLayout) findViewById(R.id.motorcharlabellayout);
		this.motorCharLl = (LinearLayout) findViewById(R.id.motorcharlayout);
		this.motorCharSpinner = (Spinner) findViewById(R.id.motorcharspinner);
		this.pumpTypeLabelLl = (LinearLayout) findViewById(R.id.pumpTypelabellayout);
		this.pumpTypeLl = (LinearLayout) findViewById(R.id.pumpTypelayout);
		this.pumpTypeSpinner = (Spinner) findViewById(R.id.pumpTypespinner);
		this.tankFullCheckbox = (CheckBox) findViewById(R.id.tankfull_checkbox);
		this.stopFalseFlowLayout = (LinearLayout) findViewById(R.id.stopFalseFlowLayout);
		this.stopFalseFlowCheckbox = (CheckBox) findViewById(R.id.stopFalseFlow_checkbox);
		this.leasingModeLayout = (LinearLayout) findViewById(R.id.leasingModeLayout);
		this.leasingModeCheckbox = (CheckBox) findViewById(R.id.leasingModeCheckbox);

		this.sunswitchCheckbox = (CheckBox) findViewById(R.id.sunswitch_check);
		this.irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
		this.ActIrr1Text = (TextView) findViewById(R.id.Act_Irr_1_value);
		this.IrrLimitLabelLine1 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine1);
		this.ActualIrr1valueLl = (LinearLayout) findViewById(R.id.Act_Irr_1_value_layout);
		this.IrrLimitLabelLine2 = (LinearLayout) findViewById(R.id.IrrLimitLabelLine2);
		this.IrrLimitValueLine1 = (LinearLayout) findViewById(R.id.IrrLimitValueLine1);
		this.sunSensorSerialEt = (EditText) findViewById(R.id.sun_sensor_serial_no);
		Button sunSensorScanButton = (Button) findViewById(R.id.sun_sensor_scan_button);
		BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this,sunSensorScanButton);

		// register actual data receiver
		IntentFilter actualDataFilter = new IntentFilter();
		// Receiver for live data; only the irradiation value is used from it.
		actualDataFilter.addAction(Global.ACTUAL_DATA);
		registerReceiver(this.actualDataReceiver, actualDataFilter);

		this.tdhValueLine = (LinearLayout) findViewById(R.id.TdhValueLine);
		this.tdhText = (EditText) findViewById(R.id.tdh_value);
		this.tdhUnit = (TextView) findViewById(R.id.tdh_unit);
		this.tdhTypeHintLine = (LinearLayout) findViewById(R.id.TdhTypeHintLine);
		this.tdhTypeHintText = (TextView) findViewById(R.id.tdh_type_hint);
		this.cableLengthText = (EditText) findViewById(R.id.cable_length_value);
		this.cableLengthUnit = (TextView) findViewById(R.id.cable_length_unit);
		this.cableSizeSpinner = (Spinner) findViewById(R.id.cable_size_value);
		this.flowCheckbox = (CheckBox) findViewById(R.id.flow_check);
		this.flowText = (EditText) findViewById(R.id.pulse_value);
		this.flowUnit = (TextView) findViewById(R.id.flow_unit);

		this.flowChangeCheckbox = (CheckBox) findViewById(R.id.flow_unit_check);
		this.flowLabelLine = (LinearLayout) findViewById(R.id.flow_label_line);
		this.flowValueLine = (LinearLayout) findViewById(R.id.flow_value_line);
		this.flowValueChangeUnit = (LinearLayout) findViewById(R.id.flow_value_swap_unit);

		// analog input 1 group controls
		this.analogInput1Checkbox = (CheckBox) findViewById(R.id.analog_input_1_checkbox);
		this.analogInput1Text = (EditText) findViewById(R.id.analog_input_1_value);
		this.analogInput1Unit = (TextView) findViewById(R.id.analog_input_1_unit);
		this.analogInput1Spinner = (Spinner) findViewById(R.id.analog_input_1_spinner);
		this.analogInput1SpinnerTitle = (LinearLayout) findViewById(R.id.analog_input_1_spinner_title);
		this.analogInput1SpinnerLine = (LinearLayout) findViewById(R.id.analog_input_1_spinner_line);
		this.analogInput1LabelLine = (LinearLayout) findViewById(R.id.analog_input_1_label_line);
		this.analogInput1ValueLine = (LinearLayout) findViewById(R.id.analog_input_1_detail_layout);

		this.analogInput1_offset_layout = (LinearLayout) findViewById(R.id.analog_input_1_offset_layout);
		this.analogInput1_offset_value = (EditText) findViewById(R.id.analog_input_1_offset_value);
		this.analogInput1_offset_unit = (TextView) findViewById(R.id.analog_input_1_offset_unit);

		this.analogInput1OverrideTdhLl = (LinearLayout) findViewById(R.id.analog_input_1_override_tdh);
		this.overrideTdh1Checkbox = (CheckBox) findViewById(R.id.override_tdh_1_checkbox);
		this.analogInput1CompensationCheckbox = (CheckBox) findViewById(R.id.compensation_input_1_checkbox);
		this.analogInput1FactorLabelLl = (LinearLayout) findViewById(R.id.analog_input_1_factor_label_line);
		this.analogInput1FactorLl = (LinearLayout) findViewById(R.id.analog_input_1_factor_layout);
		this.analogInput1FactorValueEt = (EditText) findViewById(R.id.analog_input_1_factor_value);

		// analog input 2 group controls
		this.analogInput2Checkbox = (CheckBox) findViewById(R.id.analog_input_2_checkbox);
		this.analogInput2Text = (EditText) findViewById(R.id.analog_input_2_value);
		this.analogInput2Unit = (TextView) findViewById(R.id.analog_input_2_unit);
		this.analogInput2Spinner = (Spinner) findViewById(R.id.analog_input_2_spinner);
		this.analogInput2SpinnerTitle = (LinearLayout) findViewById(R.id.analog_input_2_spinner_title);
		this.analogInput2SpinnerLine = (LinearLayout) findViewById(R.id.analog_input_2_spinner_line);
		this.analogInput2LabelLine = (LinearLayout) findViewById(R.id.analog_input_2_label_line);
		this.analogInput2ValueLine = (LinearLayout) findViewById(R.id.analog_input_2_detail_layout);
		this.analogInput2OffsetLl = (LinearLayout) findViewById(R.id.analog_input_2_offset_layout);
		this.analogInput2OffsetValueEt = (EditText) findViewById(R.id.analog_input_2_offset_value);
		this.analogInput2OffsetUnitTv = (TextView) findViewById(R.id.analog_input_2_offset_unit);
		this.analogInput2OverrideTdhLl = (LinearLayout) findViewById(R.id.analog_input_2_override_tdh);
		this.overrideTdh2Checkbox = (CheckBox) findViewById(R.id.override_tdh_2_checkbox);
		this.analogInput2CompensationCheckbox = (CheckBox) findViewById(R.id.compensation_input_2_checkbox);
		this.analogInput2FactorLabelLl = (LinearLayout) findViewById(R.id.analog_input_2_factor_label_line);
		this.analogInput2FactorLl = (LinearLayout) findViewById(R.id.analog_input_2_factor_layout);
		this.analogInput2FactorValueEt = (EditText) findViewById(R.id.analog_input_2_factor_value);

		this.intervalSpinner = (Spinner) findViewById(R.id.sample_rate_value);
		this.clockText = (TextView) findViewById(R.id.time_value);
		this.timeCheck = (CheckBox) findViewById(R.id.time_check);

		// reset
		this.resetButtonLl = (LinearLayout) findViewById(R.id.reset_button_layout);
		this.resetButton = (TextView) findViewById(R.id.reset_button);
		this.resetButtonLl.setOnClickListener(ResetClickListener);
		this.resetButton.setOnClickListener(ResetClickListener);

		this.firmwareText = (TextView) findViewById(R.id.firmware_value);
		this.serialText = (TextView) findViewById(R.id.serial_value);
		this.firmwarePsk2Text = (TextView) findViewById(R.id.firmware_psk2_value);

		// set onclicklisteners for buttons
		this.saveButton = (Button) findViewById(R.id.save_button);
		this.saveButton.setOnClickListener(SaveClickListener);
		BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);

		this.cancelButton = (Button) findViewById(R.id.cancel_button);
		this.cancelButton.setOnClickListener(CancelOnClickListener);
		BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);


		// set online status
		setOnlineStatus(this.extras.getBoolean(Global.ONLINE_STATUS));

		// set time difference when demo pump
		if (this.extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 4) {

			// For a demo pump with value 4, the time difference is forced to 1 second,
			// synchronisation is switched off and nothing is pending, so Cancel and Back discard.
			this.extras.putInt(Global.TIME_DIFFERENCE, 1);
			this.extras.putBoolean(Global.SYNCHRONIZE_TIME, false);

			this.mustSave = false;
			BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);
			BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);

		} else {

			// In every other case, a requested time sync marks the settings as pending, so Cancel
			// and Back save while the device is online.
			if (this.extras.getBoolean(Global.SYNCHRONIZE_TIME)) {

				mustSave = true;
			}
		}

		// get pump database
		this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

		// load controls
		loadControls();

		// set focus on the nameText
		nameText.requestFocus();
	}

	/**
	 * Fills every control from DeviceSettings and the extras and attaches its listeners, in a
	 * required order. loadController must fill the controller spinner before loadPumps reads its
	 * selection. loadPumps sets pumpDatabase, which loadLift uses for the head limits, and
	 * loadLift fills the head field that loadCableLength reads for its default.
	 * connectStateReceiver calls this again when the device goes offline.
	 */
	private void loadControls() {

		// name
		loadName(deviceSettings.getPumpName());

		// controller
		loadController(deviceSettings.getPumpNo());

		// pumps
		loadPumps(deviceSettings.getPumpNo(), false);

		// Motor Characteristic Type
		loadMotorChar(deviceSettings.getMotorCharacteristicType());

		// Surface Pump
		loadPumpType(deviceSettings.isSurfacePumpFlag());

		// Tank Full
		loadTankFull(deviceSettings.isTankFullDelayFlag());

		// Stop False Flow
		loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());

		// Sunswitch
		loadIrradiation(deviceSettings.getSunswitchSettings(),deviceSettings.getSunswitchLimitValue1(), deviceSettings.getSunSensorSerialId());

		// TDH
		loadLift((int) deviceSettings.getTDHValue());

		// Cable length
		loadCableLength(deviceSettings.getCableLengthValue());

		// Cable size
		loadCableSize(deviceSettings.getCableSizeValue());

		// Flow meter
		loadFlow(deviceSettings.isFlowMeterFlag(), (int) deviceSettings.getFlowMeterRange(),
				deviceSettings.isFlowMeterSwapUnitFlag());

		// analog input 1
		loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset());

		// analog input 2
		loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset());

		// sample rate
		loadRate(deviceSettings.getSampleRateValue());

		// time
		loadTimeSync(extras.getInt(Global.TIME_DIFFERENCE), extras.getBoolean(Global.SYNCHRONIZE_TIME));

		// static info
		loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(),
				deviceSettings.getPumpSoftwareVersion());

		// leasing mode
		loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
	}

	/**
	 * set online status
	 */
	private void setOnlineStatus(boolean isOnline) {

		// store online status
		this.extras.putBoolean(Global.ONLINE_STATUS, isOnline);

		// buttons
		if (isOnline) {
			// Saving is possible only while online.
			BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);
		} else {
			BaseUtils.disableButton(PumpInstallationSettingsPSK2A.this, this.saveButton);
		}

		// texts
		this.nameText.setEnabled(isOnline);

		// spinners
		this.controllerSpinner.setEnabled(true);
		// The remaining inputs are enabled whatever the status; only the name field and Save
		// depend on it.
		this.pumpSpinner.setEnabled(true);

		this.tdhText.setEnabled(true);
		this.cableLengthText.setEnabled(true);
		this.cableSizeSpinner.setEnabled(true);
		this.irrLimitEt.setEnabled(true);

		this.flowCheckbox.setEnabled(true);
		this.flowText.setEnabled(true);
		this.flowChangeCheckbox.setEnabled(true);

		this.analogInput1Checkbox.setEnabled(true);
		this.analogInput2Checkbox.setEnabled(true);
		this.analogInput1Text.setEnabled(true);
		this.analogInput2Text.setEnabled(true);
		this.intervalSpinner.setEnabled(true);

		// checkbox
		this.timeCheck.setEnabled(true);

		// resets
		if (isOnline) {
			// The reset text reacts to clicks only while online.
			this.resetButton.setClickable(true);
			this.resetButtonLl.setClickable(true);
		} else {
			this.resetButton.setClickable(false);
			this.resetButtonLl.setClickable(true);
		}

		// buttons
		if (!isOnline) {
			// Going offline drops the pending flag, so Cancel and Back then discard.
			BaseUtils.enableButton(PumpInstallationSettingsPSK2A.this, this.cancelButton);

			// mustSave is false
			this.mustSave = false;
		}
	}

	@SuppressLint("SetTextI18n")
	private void setIrradiationValue(int irradiation) {
		this.ActIrr1Text.setText(" "+ String.valueOf(irradiation));
	}

	/**
	 * load name
	 */
	private void loadName(String name) {

		// The text is set before the listener is attached. The name is written back to
		// DeviceSettings only when the field loses focus.
		nameText.setText(name);
		nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
	}

	/**
	 * load controller
	 */
	private void loadController(Integer selectedPumpNumber) {

		// fill controllers
		ArrayList<String> controllers = new ArrayList<>();

		// The three arrays are read in parallel: index i in each describes the same pump entry.
		// All three are sized from the pump-number list.
		String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(
				new String[PumpDatabases.getPumpNumbers().size()]);
		String[] pumpStates = PumpDatabases.getPumpStates().toArray(
				new String[PumpDatabases.getPumpNumbers().size()]);
		String[] pumpDeviceClass = PumpDatabases.getDeviceClass().toArray(
				new String[PumpDatabases.getPumpNumbers().size()]);

		// A controller is listed once, and only if its pump entry passes the rights check and
		// matches this device's class.
		for (int i = 0; i < pumpControllers.length; i++) {
			// every controller only once in list
			if (!controllers.contains(pumpControllers[i])) {

				// Pump states 0 to 3 are always allowed. Other states need the rights flag at
				// index max(state, 11) - 11, so state 11 reads index 0 and state 14 reads index 3.
				if (sharedPreferencesHelper.getBoolean(
						Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(pumpStates[i]), 11) - 11], false)
						|| pumpStates[i].equalsIgnoreCase("0")
						|| pumpStates[i].equalsIgnoreCase("1")
						|| pumpStates[i].equalsIgnoreCase("2")
						|| pumpStates[i].equalsIgnoreCase("3")) {

					// Device class strings are matched to this device: "3" with PSK2A_CLASS, "2"
					// with PS2_CLASS, and "0" or "1" with DM_CLASS.
					if(pumpDeviceClass[i].equals("3") && deviceSettings.getDeviceClass() == Global.PSK2A_CLASS){
						controllers.add(pumpControllers[i]);
					}
					if(pumpDeviceClass[i].equals("2") && deviceSettings.getDeviceClass() == Global.PS2_CLASS){
						controllers.add(pumpControllers[i]);
					}
					if((pumpDeviceClass[i].equals("0") || pumpDeviceClass[i].equals("1"))
							&& deviceSettings.getDeviceClass() == Global.DM_CLASS){
						controllers.add(pumpControllers[i]);
					}
				}
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<>(PumpInstallationSettingsPSK2A.this, R.layout.spinner_item_style,
				controllers);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.controllerSpinner.setAdapter(adapter);
		// ControllerOnItemSelectedListener ignores its first callback, so the initial selection
		// adds no loadPumps call beyond the one loadControls makes.
		this.controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());

		// show pump data
		if (selectedPumpNumber != 0) {

			this.pumpDatabase = PumpDatabases.getProfile(selectedPumpNumber);

			String controller = (this.pumpDatabase != null ? this.pumpDatabase.getPumpController() : "");

			// getPosition returns -1 when the stored pump's controller is not in the filtered
			// list, or when no profile exists and the name is empty. The warning shown next closes
			// the screen without saving once confirmed.
			int index = adapter.getPosition(controller);

			// when controller not found
			if (index == -1) {
				showSavingWarning();
			}

			this.controllerSpinner.setSelection(index);
			this.controllerSpinner.setVerticalScrollBarEnabled(true);

		} else {

			// When no pump is stored, a settings-corrupt flag in the extras only shows a hint.
			if (this.extras.getBoolean(Global.SETTINGS_CORRUPT)) {
				showSavingSettingsHint();
			}
		}
	}

	/**
	 * Fills the pump spinner with the selected controller's entries that pass the same rights
	 * check as loadController, then selects the pump with number position. warningSaved suppresses
	 * the not-found warning when the controller listener calls this.
	 */
	private void loadPumps(Integer position, boolean warningSaved) {
		ArrayList<String> PumpList = new ArrayList<>(); // initialize user data
		String[] temp = PumpDatabases.getPumpUnits().toArray(
				new String[PumpDatabases.getPumpUnits().size()]);
		String[] temp2 = PumpDatabases.getPumpControllers().toArray(
				new String[PumpDatabases.getPumpControllers().size()]);
		String[] temp3 = PumpDatabases.getPumpStates().toArray(
				new String[PumpDatabases.getPumpStates().size()]);
		String selectedController = null;

		try {
			// If nothing is selected, the exception path selects the first controller when there
			// is one and switches to pump number 1.
			selectedController = controllerSpinner.getSelectedItem().toString();

		} catch (Exception e) {


			if (controllerSpinner.getAdapter().getCount() > 0) {
				controllerSpinner.setSelection(0);
				selectedController = controllerSpinner.getSelectedItem().toString();
			}
			Log.e(TAG, "Exception: " + e.getMessage(), e);

			position = 1;

		}

		for (int i = 0; i < temp.length; i++) {
			if (temp2[i].equals(selectedController)
					&& (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[Math.max(Integer.parseInt(temp3[i]),11)-11],false)
					|| temp3[i].equalsIgnoreCase("0")
					|| temp3[i].equalsIgnoreCase("1")
					|| temp3[i].equalsIgnoreCase("2")
					|| temp3[i].equalsIgnoreCase("3")
					)) {

				PumpList.add(temp[i]);

			}
		}

		ArrayAdapter<String> Adapter = new ArrayAdapter<>(
				this, R.layout.spinner_item_style, PumpList);
		Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pumpSpinner.setAdapter(Adapter);

		pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

		// Set the previously selected item index
		if (position != 0) {

			// The profile found here replaces pumpDatabase, which loadLift reads next.
			pumpDatabase = PumpDatabases.getProfile(position);

			int unitPosition = Adapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");

			// user has selected obsoleted pump type
			if (unitPosition == -1 && !warningSaved) {
				// -1 means the stored pump is not offered for this controller.
				showSavingWarning();
			}

			pumpSpinner.setSelection(unitPosition);
			pumpSpinner.invalidate();


		}

	}

	/**
	 * Six fixed voltage and frequency entries. The stored characteristic type is used directly as
	 * the spinner position, and MotorCharOnItemSelectedListener writes positions 0..5 back as the
	 * same type.
	 */
	private void loadMotorChar(int position) {
		ArrayList<String> MotorCharList = new ArrayList<>(); // initialize user data
		MotorCharList.add("380 V, 50 Hz");
		MotorCharList.add("380 V, 60 Hz");
		MotorCharList.add("400 V, 50 Hz");
		MotorCharList.add("400 V, 60 Hz");
		MotorCharList.add("415 V, 50 Hz");
		MotorCharList.add("415 V, 60 Hz");


		ArrayAdapter<String> Adapter = new ArrayAdapter<>(
				this, R.layout.spinner_item_style, MotorCharList);
		Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		motorCharSpinner.setAdapter(Adapter);

		// Set the previously selected item index
		motorCharSpinner.setSelection(position);

		motorCharSpinner
				.setOnItemSelectedListener(new MotorCharOnItemSelectedListener());
	}

	/**
	 * Maps spinner position 0 to a non-surface pump and 1 to a surface pump; loadPumpType builds
	 * the matching two-entry list.
	 */
	public class PumpTypeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			final int selectedItemIndex = pumpTypeSpinner.getSelectedItemPosition();

			switch (selectedItemIndex) {
				case 0:
					deviceSettings.setSurfacePumpFlag(false);
					break;
				case 1:
					deviceSettings.setSurfacePumpFlag(true);
					break;
				default:
					// Do nothing.
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing.
		}
	}

	/**
	 * The spinner position is 1 for a surface pump and 0 otherwise. PumpOnItemSelectedListener
	 * shows or hides the pump-type row itself.
	 */
	private void loadPumpType(boolean isSurfacePump) {
		ArrayList<String> PumpTypeList = new ArrayList<>(); // initialize user data
		PumpTypeList.add("" + getString(R.string.siteinfo_pump_type1));
		PumpTypeList.add("" + getString(R.string.siteinfo_pump_type2));


		ArrayAdapter<String> Adapter = new ArrayAdapter<>(
				this, R.layout.spinner_item_style, PumpTypeList);
		Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pumpTypeSpinner.setAdapter(Adapter);

		// Set the previously selected item index
		int position = isSurfacePump ? 1 : 0;
		pumpTypeSpinner.setSelection(position);

		pumpTypeSpinner.setOnItemSelectedListener(new PumpTypeOnItemSelectedListener());
	}

	private void loadTankFull(boolean isTankFull) {
		tankFullCheckbox.setChecked(isTankFull);
		tankFullCheckbox.setOnCheckedChangeListener(tankfullOnCheckedChangeListener);
	}

	private void loadStopFalseFlowPrevention(boolean isStopFalseFlow) {
		stopFalseFlowCheckbox.setChecked(isStopFalseFlow);
		stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
	}

	// Clamps a manually entered head to the limits of the selected pump.
	private void loadLift(Integer selected) {

		tdhUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

		// These fallback limits of 2..10 apply only without a pump profile;
		// liftOnFocusChangeListener uses 0..10 in that case.
		Integer lowerLimit = 2;
		Integer upperLimit = 10;

		if (pumpDatabase != null) {
			// set limits according to selected pump
			lowerLimit = pumpDatabase.getMinLift();
			upperLimit = pumpDatabase.getMaxLift();
		}


		// A stored head of 0 means the value comes from the field. An empty field becomes "0", any
		// decimal part is cut ("12.8" becomes "12"), and the result is clamped to the limits. The
		// pump listener calls this with 0 to re-clamp the current entry to the new pump's range.
		if (selected == 0) {
			if (tdhText.getText().toString().equalsIgnoreCase("")) {
				tdhText.setText("0");
			}

			if (tdhText.getText().toString().contains(".")) {
				tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
			}

			// A value outside [lowerLimit, upperLimit] is replaced by the nearest limit. A value
			// inside the range is taken from the field before it is stored.
			if (Integer.parseInt(tdhText.getText().toString()) < lowerLimit) {
				selected = lowerLimit;
				tdhText.setText(output.outputString(lowerLimit, Output.ValueType.LENGTH_HEAD, true, false));
			} else if (Integer.parseInt(tdhText.getText().toString()) > upperLimit) {
				selected = upperLimit;
				tdhText.setText(output.outputString(upperLimit, Output.ValueType.LENGTH_HEAD, true, false));
			} else {
				selected = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
			}
		} else {
			// A non-zero stored head is shown as it is, without checking the pump limits.
			tdhText.setText(output.outputString(selected, Output.ValueType.LENGTH_HEAD, true, false));
		}

		// The resulting head is stored in every branch, so loading with 0 also writes a value.
		deviceSettings.setTDHValue(selected);

		tdhText.invalidate(); // set text
		tdhText.setOnFocusChangeListener(liftOnFocusChangeListener); // set listener
	}

	/**
	 * Maps the spinner position to a cable size through output.getCableSize and stores it.
	 */
	public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			deviceSettings.setCableSizeValue(output.getCableSize(pos));
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing.
		}
	}

	private void loadCableLength(Integer length) {

		cableLengthUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

		// A stored length of 0 defaults to the converted head plus 10, so a head of 40 gives 50.
		// This reads the head field, which is why loadLift must run first.
		if (length == 0) { // default value: 10 longer than the head.
			length = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) + 10;
			cableLengthText.setText(output.outputString(length, Output.ValueType.LENGTH_HEAD, true, false));
		} else {
			cableLengthText.setText(output.outputString(length, Output.ValueType.LENGTH_HEAD, true, false));
		}
		deviceSettings.setCableLengthValue(length);

		cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
	}

	private void loadCableSize(Integer size) {
		cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener());


		ArrayList<String> cableSizeList = new ArrayList<>();
		Collections.addAll(cableSizeList,output.cableSizeName);

		ArrayAdapter<String> Adapter = new ArrayAdapter<>(
				this, R.layout.spinner_item_style, cableSizeList);
		Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cableSizeSpinner.setAdapter(Adapter);

		// Positions map both ways through output: getCableSizePosition when loading and
		// getCableSize in the listener.
		cableSizeSpinner.setSelection(output.getCableSizePosition(size));
	}

	/**
	 * The irradiation rows are shown only when the sun switch setting is exactly 1.
	 */
	@SuppressLint("SetTextI18n")
	private void loadIrradiation(Integer hasSunSwitch, Integer irr_limit, Integer sun_sensor_serial) {

		if (hasSunSwitch == 1) {
			sunswitchCheckbox.setChecked(true);
			IrrLimitLabelLine1.setVisibility(View.VISIBLE);
			ActualIrr1valueLl.setVisibility(View.VISIBLE);
			IrrLimitLabelLine2.setVisibility(View.VISIBLE);
			IrrLimitValueLine1.setVisibility(View.VISIBLE);
		} else {
			sunswitchCheckbox.setChecked(false);
			IrrLimitLabelLine1.setVisibility(View.GONE);
			ActualIrr1valueLl.setVisibility(View.GONE);
			IrrLimitLabelLine2.setVisibility(View.GONE);
			IrrLimitValueLine1.setVisibility(View.GONE);
		}

		// The limit is shown as stored, without the 50..550 clamp. That clamp runs when the field
		// loses focus or the switch is turned on.
		irrLimitEt.setText(output.outputString(irr_limit, Output.ValueType.NONE, true, false));
		irrLimitEt.setOnFocusChangeListener(IrrOnFocusChangeListener);
		sunswitchCheckbox.setOnCheckedChangeListener(SunsSwitchOnCheckedChangeListener);

		// Sun sensor serial number
		if (sun_sensor_serial == 0) { // use default value
			// A stored serial of 0 shows an empty field, matching the focus listener, which stores
			// 0 for empty text.
			sunSensorSerialEt.setText("");
		} else {
			sunSensorSerialEt.setText(sun_sensor_serial+"");
		}
		sunSensorSerialEt.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
	}

	/**
	 * Loads the flow meter controls. With the swap flag set, the unit label and the value are
	 * shown in the other unit system, and saveSystem converts the stored range back with the
	 * reciprocal factor.
	 */
	private void loadFlow(Boolean flow, Integer value, Boolean flowChangeFlag) {
		flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
		// output.unitSetting is flipped only around the label formatting and restored right
		// afterwards.
		if (flowChangeFlag) {
			// temporarily switch the unit setting to show the alternative unit
			if (output.unitSetting == 1) {
				output.unitSetting = 0;
			} else {
				output.unitSetting = 1;
			}

			flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
			if (output.unitSetting == 1) {
				output.unitSetting = 0;
			} else {
				output.unitSetting = 1;
			}
		}
		// Both listeners are attached before setChecked, which calls them whenever it changes the
		// state. A stored true therefore runs them during loading: the swap listener stores the
		// flag and relabels, and the flow listener recomputes the head view.
		flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener); // set listener
		flowChangeCheckbox.setChecked(flowChangeFlag); // update value and interface
		flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
		flowCheckbox.setChecked(flow);
		if (flow) {
			flowLabelLine.setVisibility(View.VISIBLE);
			flowValueLine.setVisibility(View.VISIBLE);
			flowValueChangeUnit.setVisibility(View.VISIBLE);
			stopFalseFlowLayout.setVisibility(View.VISIBLE);
		} else {
			flowLabelLine.setVisibility(View.GONE);
			flowValueLine.setVisibility(View.GONE);
			flowValueChangeUnit.setVisibility(View.GONE);
			stopFalseFlowLayout.setVisibility(View.GONE);
		}

		// A range of 0 or less is replaced by 10000, which is also written to DeviceSettings.
		if (value <= 0) { // default value: 10000
			flowText.setText(output.outputString(10000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
			flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
			deviceSettings.setFlowMeterRange(10000.0);
		} else {
			flowText.setText(output.outputString(value, Output.ValueType.PULSE_SEQUENCE, true, false));
			// With the swap flag set, the displayed number is scaled by 3.785411784 when
			// unitSetting is 1 and by 0.2641720524 otherwise. A stored 1000 shows as about 3785.41
			// in the first case. The two factors multiply to about 1.
			if (flowChangeFlag) {
				if (output.unitSetting == 1) {
					flowText.setText(output.outputString(value * 3.785411784, Output.ValueType.PULSE_SEQUENCE, true, false));
				} else {
					flowText.setText(output.outputString(value * 0.2641720524, Output.ValueType.PULSE_SEQUENCE, true, false));
				}
			}
		}

		flowText.invalidate(); // set text
		flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener); // set listener
	}

	/**
	 * Loads input 1. The level-sensor flag wins over the plain sensor flag. Level mode shows the
	 * offset and hides the head override, pressure mode shows the override, and with neither flag
	 * all rows are hidden. analogInput1MsgType is set to 2, 0 or 1, or 3 accordingly.
	 */
	@SuppressLint("SetTextI18n")
	private void loadAnalogInput1(Boolean analogInput1, double analogInput1Range, Boolean analogInput1_override_TDH, Boolean wlmFlag, double analog_1_offset) {
		ArrayList<String> inputOneList = new ArrayList<>(); // initialize user data
		inputOneList.add("" + getString(R.string.profile_pressure_sensor));
		inputOneList.add("" + getString(R.string.profile_level_sensor));
		ArrayAdapter<String> Adapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, inputOneList);
		Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		analogInput1Spinner.setAdapter(Adapter);

		// The checkbox listener is attached before setChecked. A reload that unchecks a previously
		// checked box therefore shows the disable confirmation dialog.
		analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);
		analogInput1Checkbox.setChecked(analogInput1);

		// wlmFlag takes precedence over the analogInput1 flag and selects the level-sensor entry
		// at index 1.
		if(wlmFlag) {
			analogInput1Spinner.setSelection(1);
			analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput1SpinnerLine.setVisibility(View.VISIBLE);
			analogInput1LabelLine.setVisibility(View.VISIBLE);
			analogInput1ValueLine.setVisibility(View.VISIBLE);
			analogInput1_offset_layout.setVisibility(View.VISIBLE);

			analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput1FactorLl.setVisibility(View.VISIBLE);

			analogInput1OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh1Checkbox.setVisibility(View.GONE);

			analogInput1MsgType = 2;


		} else if(analogInput1) { // use as pressure sensor
			analogInput1Spinner.setSelection(0);
			analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput1SpinnerLine.setVisibility(View.VISIBLE);
			analogInput1LabelLine.setVisibility(View.VISIBLE);
			analogInput1ValueLine.setVisibility(View.VISIBLE);

			analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput1FactorLl.setVisibility(View.VISIBLE);

			analogInput1_offset_layout.setVisibility(View.GONE);
			analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
			overrideTdh1Checkbox.setVisibility(View.VISIBLE);

			analogInput1MsgType = 0;

			// If input 2 already overrides the head, this override checkbox is greyed and
			// disabled, so only one override stays active.
			if (analogInput1_override_TDH) {
				overrideTdh1Checkbox.setChecked(true);
				analogInput1MsgType = 1;
			} else if (deviceSettings.isPressureTDHOverrideFlag2()) {
				overrideTdh1Checkbox.setEnabled(false);
				overrideTdh1Checkbox.setTextColor(Color.GRAY);
			}


		} else {
				analogInput1Spinner.setSelection(0);
				analogInput1SpinnerTitle.setVisibility(View.GONE);
				analogInput1SpinnerLine.setVisibility(View.GONE);
				analogInput1LabelLine.setVisibility(View.GONE);
				analogInput1ValueLine.setVisibility(View.GONE);

				analogInput1FactorLabelLl.setVisibility(View.GONE);
				analogInput1FactorLl.setVisibility(View.GONE);

				analogInput1_offset_layout.setVisibility(View.GONE);
				analogInput1OverrideTdhLl.setVisibility(View.GONE);
				overrideTdh1Checkbox.setVisibility(View.GONE);

				analogInput1MsgType = 3;
		}


		// A range of 0 or less shows 10 in pressure format and leaves the unit label as it was.
		// The stored range is not changed here.
		if (analogInput1Range <= 0.0) { // default range: 10
			analogInput1Text.setText(output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			if (wlmFlag) {

				analogInput1Text.setText(output.outputString(analogInput1Range, Output.ValueType.WATER_LEVEL, true, false));
				analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
			} else{
				analogInput1Text.setText(output.outputString(analogInput1Range, Output.ValueType.PRESSURE_PRECISE, true, false));
				analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
			}
		}

		analogInput1_offset_value.setText(output.outputString(analog_1_offset, Output.ValueType.WATER_LEVEL, true, false));
		analogInput1_offset_value.invalidate(); // set text
		analogInput1_offset_value.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
		analogInput1_offset_unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));


		analogInput1Text.invalidate(); // set text
		analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener); // set listener

		analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());


		overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);

		// Atmospheric compensation can be changed only when DeviceSettings allows it. The checkbox
		// still shows the stored state either way, and its listener is attached after that state
		// is set.
		if (deviceSettings.isAtmosphericPossibleFlag()) {
			analogInput1CompensationCheckbox.setEnabled(true);
			analogInput1CompensationCheckbox.setTextColor(Color.BLACK);

		} else {
			analogInput1CompensationCheckbox.setEnabled(false);
			analogInput1CompensationCheckbox.setTextColor(Color.GRAY);

		}

		if (deviceSettings.isAtmosphericInput1Flag()) {
			analogInput1CompensationCheckbox.setChecked(true);
		} else {
			analogInput1CompensationCheckbox.setChecked(false);
		}

		analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);

		analogInput1FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput1Factor());
		analogInput1FactorValueEt.invalidate();
		analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);

		// This runs last, so on software below the minimum it hides the factor rows even when a
		// branch above showed them.
		if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) < Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION){
			analogInput1FactorLabelLl.setVisibility(View.GONE);
			analogInput1FactorLl.setVisibility(View.GONE);
		}
	}

	// help dialog for analog input 1
	public void OnAnalogInputHelpClick(View view) {
		// Help for input 1. The message depends on analogInput1MsgType, and type 3 and unknown
		// values share the same text.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		switch(analogInput1MsgType) {
			case 0:
				adb.setTitle(R.string.help_wlm_title1);
				adb.setMessage(R.string.help_wlm_msg1);
				break;
			case 1:
				adb.setTitle(R.string.help_wlm_title2);
				adb.setMessage(R.string.help_wlm_msg2);
				break;
			case 2:
				adb.setTitle(R.string.help_wlm_title3);
				adb.setMessage(R.string.help_wlm_msg3);
				break;
			case 3:
				adb.setTitle(R.string.help_wlm_title1);
				adb.setMessage(R.string.help_wlm_msg4);
				break;

			default:
				adb.setTitle(R.string.help_wlm_title1);
				adb.setMessage(R.string.help_wlm_msg4);
		}

		adb.setCancelable(true);
		adb.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, adb.create());
	}

	/**
	 * Input-2 version of loadAnalogInput1, with the same precedence, defaults and listener order.
	 * It uses analogInput2MsgType and the second set of flags.
	 */
	@SuppressLint("SetTextI18n")
	private void loadAnalogInput2(Boolean analogInput2Active, double value, Boolean tdhFlag, Boolean wlmFlag, double wlmOffset) {
		//set value in array list
		ArrayList<String> blockList = new ArrayList<>();
		blockList.add(getString(R.string.profile_pressure_sensor));
		blockList.add(getString(R.string.profile_level_sensor));
		ArrayAdapter<String> blockData = new ArrayAdapter<>(this, R.layout.spinner_item_style, blockList);
		blockData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		analogInput2Spinner.setAdapter(blockData);

		analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);
		analogInput2Checkbox.setChecked(analogInput2Active);

		if (wlmFlag) {
			analogInput2Spinner.setSelection(1);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			analogInput2OffsetLl.setVisibility(View.VISIBLE);
			analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput2FactorLl.setVisibility(View.VISIBLE);

			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Checkbox.setVisibility(View.GONE);

			analogInput2MsgType = 2;
		} else if (analogInput2Active) {
			analogInput2Spinner.setSelection(0);
			analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
			analogInput2SpinnerLine.setVisibility(View.VISIBLE);
			analogInput2LabelLine.setVisibility(View.VISIBLE);
			analogInput2ValueLine.setVisibility(View.VISIBLE);
			analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
			analogInput2FactorLl.setVisibility(View.VISIBLE);
			analogInput2OffsetLl.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
			overrideTdh2Checkbox.setVisibility(View.VISIBLE);
			analogInput2MsgType = 0;

			// Disabled when input 1 already overrides the head.
			if (tdhFlag) {
				overrideTdh2Checkbox.setChecked(true);
				analogInput2MsgType = 1;
			} else if (deviceSettings.isPressureTDHOverrideFlag()) {
				overrideTdh2Checkbox.setEnabled(false);
				overrideTdh2Checkbox.setTextColor(Color.GRAY);
			}
		} else {
			analogInput2Spinner.setSelection(0);
			analogInput2SpinnerTitle.setVisibility(View.GONE);
			analogInput2SpinnerLine.setVisibility(View.GONE);
			analogInput2LabelLine.setVisibility(View.GONE);
			analogInput2ValueLine.setVisibility(View.GONE);
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
			analogInput2OffsetLl.setVisibility(View.GONE);
			analogInput2OverrideTdhLl.setVisibility(View.GONE);
			overrideTdh2Checkbox.setVisibility(View.GONE);

			analogInput2MsgType = 3;
		}

		if (value <= 0) {
			analogInput2Text.setText(output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
		} else {
			if (wlmFlag) {
				analogInput2Text.setText(output.outputString(value, Output.ValueType.WATER_LEVEL, true, false));
				analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
			} else {
				analogInput2Text.setText(output.outputString(value, Output.ValueType.PRESSURE_PRECISE, true, false));
				analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
			}
		}
		analogInput2OffsetValueEt.setText(output.outputString(wlmOffset, Output.ValueType.WATER_LEVEL, true, false));
		analogInput2OffsetValueEt.invalidate();
		analogInput2OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener2);

		analogInput2OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

		analogInput2Text.invalidate();
		analogInput2Text.setOnFocusChangeListener(analogInput2OnFocusChangeListener);
		analogInput2Spinner.setOnItemSelectedListener(new analogInput2OnItemSelectedListener());
		overrideTdh2Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener2);

		if (deviceSettings.isAtmosphericPossibleFlag()) {
			analogInput2CompensationCheckbox.setEnabled(true);
			analogInput2CompensationCheckbox.setTextColor(Color.BLACK);
		} else {
			analogInput2CompensationCheckbox.setEnabled(false);
			analogInput2CompensationCheckbox.setTextColor(Color.GRAY);
		}

		if (deviceSettings.isAtmosphericInput2Flag()) {
			analogInput2CompensationCheckbox.setChecked(true);
		} else {
			analogInput2CompensationCheckbox.setChecked(false);
		}

		analogInput2CompensationCheckbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);
		analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
		analogInput2FactorValueEt.invalidate();
		analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
		// the factor setting is hidden for data module software older than 4.33
		if ((Double.parseDouble(deviceSettings.getDMSoftwareVersion())) < Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION ) {
			analogInput2FactorLabelLl.setVisibility(View.GONE);
			analogInput2FactorLl.setVisibility(View.GONE);
		}
	}

	public void OnAnalogInputFactorHelpClick(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_wlm_factor);
		builder.setMessage(R.string.profile_density_factor_explanation);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	public void OnAnalogInputHelpClick2(View v) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (analogInput2MsgType) {
			case 0:
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg1);
				break;
			case 1:
				builder.setTitle(R.string.help_wlm_title2);
				builder.setMessage(R.string.help_wlm_msg2);
				break;
			case 2:
				builder.setTitle(R.string.help_wlm_title3);
				builder.setMessage(R.string.help_wlm_msg3);
				break;
			case 3:
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg4);
				break;
			default:
				builder.setTitle(R.string.help_wlm_title1);
				builder.setMessage(R.string.help_wlm_msg4);
				break;
		}

		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Seven fixed entries. A stored rate r from 1 to 7 selects position r - 1, and any other value
	 * selects position 3. IntervalOnItemSelectedListener stores position + 1, so a stored 0 is
	 * written back as 4 once the spinner reports its selection.
	 */
	private void loadRate(Integer value) {
		//set value in array list
		ArrayList<String> rateList = new ArrayList<>();
		rateList.add(getString(R.string.profile_rate_hint1));
		rateList.add(getString(R.string.profile_rate_hint2));
		rateList.add(getString(R.string.profile_rate_hint3));
		rateList.add(getString(R.string.profile_rate_hint4));
		rateList.add(getString(R.string.profile_rate_hint5));
		rateList.add(getString(R.string.profile_rate_hint6));
		rateList.add(getString(R.string.profile_rate_hint7));
		ArrayAdapter<String> rateData = new ArrayAdapter<>(this, R.layout.spinner_item_style, rateList);
		rateData.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		intervalSpinner.setAdapter(rateData);

		intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

		switch (value) {
			case 1: intervalSpinner.setSelection(0); break;
			case 2: intervalSpinner.setSelection(1); break;
			case 3: intervalSpinner.setSelection(2); break;
			case 4: intervalSpinner.setSelection(3); break;
			case 5: intervalSpinner.setSelection(4); break;
			case 6: intervalSpinner.setSelection(5); break;
			case 7: intervalSpinner.setSelection(6); break;
			default: intervalSpinner.setSelection(3); break;
		}
	}

	private void loadTimeSync(Integer value, boolean active) {
		timeCheck.setOnCheckedChangeListener(timeOnCheckedChangeListener);
		timeCheck.setChecked(active);

		// The warning appears when the extras mark the time as corrupt or the difference exceeds
		// 15 minutes in either direction. A difference of 901 or -901 seconds triggers it; 900
		// does not.
		if (extras.getBoolean(Global.TIME_CORRUPT) || extras.getInt(Global.TIME_DIFFERENCE) > 15 * 60 || extras.getInt(Global.TIME_DIFFERENCE) < -15 * 60) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.profile_time_corrupt_title);
			builder.setMessage(R.string.profile_time_corrupt_msg);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog alert = builder.create();
			DialogHelper.showDialogWithCheck(this, alert);
		}

		final Handler handler = clockHandler;
		// Clearing pending callbacks first keeps a reload through connectStateReceiver from
		// starting a second clock loop.
		handler.removeCallbacksAndMessages(null);
		final Runnable r = new Runnable() {
			public void run() {
				clockText.setText(cal.getTime().toLocaleString());
				cal.add(Calendar.SECOND, 1);
				handler.postDelayed(this, 1000);
			}
		};
		// The displayed clock starts at now plus the difference plus 6 seconds. With a difference
		// of 120 it shows now + 126 s and then advances one second per tick.
		cal.setTimeInMillis(new Date().getTime());
		cal.add(Calendar.SECOND, value + 6);
		handler.postDelayed(r, 1000);

	}

	/**
	 * A warning that cannot be dismissed; its OK discards all edits through cancelSystem and
	 * closes the screen.
	 */
	private void showSavingWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_alert_message1);
		builder.setMessage(getString(R.string.profile_alert_message2));
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancelSystem();
			}
		});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Informational only; OK leaves everything unchanged.
	 */
	private void showSavingSettingsHint() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.profile_alert_message1);
		builder.setMessage(R.string.profile_hint_message1);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Fills the read-only info fields: data module software, pump id shown as the serial, and pump
	 * software.
	 */
	private void loadInfo(String software, String serialNumber, String softwareVersionPSK2) {
		firmwareText.setText(software);
		serialText.setText(serialNumber);
		firmwarePsk2Text.setText(softwareVersionPSK2);
	}

	/**
	 * Leasing steps 1 and 2 count as active: the checkbox is checked and time sync and reset are
	 * disabled. The row is shown only when leasing is enabled, and the checkbox is usable only
	 * online. The listener is attached after setChecked, so loading does not open the leasing
	 * screen.
	 */
	private void loadLeasingModeEnabled(boolean onlineEnabled, int leasingModeStep) {
		if (onlineEnabled) {
			leasingModeLayout.setVisibility(View.VISIBLE);
		} else {
			leasingModeLayout.setVisibility(View.GONE);
		}


		if (leasingModeStep == 1 || leasingModeStep == 2) {
			leasingModeCheckbox.setChecked(true);
			timeCheck.setEnabled(false);
			resetButton.setEnabled(false);
			resetButtonLl.setEnabled(false);
			resetButton.setTextColor(Color.GRAY);
		}
		else {
			leasingModeCheckbox.setChecked(false);
			timeCheck.setEnabled(true);
			resetButton.setEnabled(true);
			resetButtonLl.setEnabled(true);
			resetButton.setTextColor(Color.BLACK);
		}
		leasingModeCheckbox.setOnCheckedChangeListener(this.leasingModeOnCheckedChangeListener);

		if (extras.getBoolean(Global.ONLINE_STATUS)) {
			leasingModeCheckbox.setEnabled(true);
		} else {
			leasingModeCheckbox.setEnabled(false);
		}
	}

	/**
	 * Unregisters both receivers, logging a failure, and marks the extras as not coming from the
	 * dashboard. It then starts LeasingModeConfig with the current extras; the result arrives in
	 * onActivityResult.
	 */
	private void startAssetProtectionMode() {
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		extras.putBoolean(Global.LEASING_CODE_DASHBOARD, false);

		Intent intent = new Intent(this, LeasingModeConfig.class);
		intent.putExtras(extras);
		startActivityForResult(intent, Global.connectionCode.LEASING_MODE.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is mapped back to Global.connectionCode by ordinal, matching the
		// ordinals passed to startActivityForResult.
		switch (Global.connectionCode.values()[requestCode]) {
			case BARCODE_RESULT:
				try {
					Bundle extras = data.getExtras();
					String barcoderesult = extras.getString(Global.BARCODE_RESULT);
					// The scanned text only fills the field. Once the focused field loses focus,
					// sunSensorSerialNoOnFocusChangeListener parses it and derives the modifier.
					sunSensorSerialEt.setText(barcoderesult);
					sunSensorSerialEt.requestFocus();
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
				break;

			case LEASING_MODE:
				// The receivers were already unregistered in startAssetProtectionMode, so this
				// screen is closed and opened again with the field
				// extras, which carry LEASING_CODE_DASHBOARD = false.
				finish();
				Intent intent = new Intent(this, PumpInstallationSettingsPSK2A.class);
				intent.putExtras(this.extras);
				startActivity(intent);

				break;
		}
	}

	/**
	 * Finalises the edits and returns them. It fills in a default pump, aligns the speed limits
	 * with the pump profile and converts a swapped flow range back. It then finishes with
	 * CHANGE_SETTINGS and the extras.
	 */
	private void saveSystem() {
		if (this.deviceSettings.getPumpNo() == 0) { this.deviceSettings.setPumpNo(500);}
		pumpDatabase = PumpDatabases.getProfile(this.deviceSettings.getPumpNo());
		// A profile must exist for the chosen number. Its appended-pump type and speed maxima
		// drive the limits below.
		int appendedPump = pumpDatabase.getAppendedPump();
		boolean speedLimiterActive = this.deviceSettings.isSpeedLimitFlag();
		boolean speedLimiterToPumpOff = this.deviceSettings.isPumpOffFlag();

		// set performance speed limiter in case it is bigger than PumpNo speed limit
		if (speedLimiterActive && !speedLimiterToPumpOff) {
			// An active limiter that does not switch the pump off is only capped. A limit of 60
			// with a profile maximum of 50 becomes 50; a limit of 40 stays.
			if (this.deviceSettings.getSpeedLimitValue() > pumpDatabase.getMaxSpeedHz()) {
				this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
			}
		} else if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()) {
			// In every other case the limit is reset to the profile maximum: the Hz value for the
			// two listed appended types, getMaxSpeed for the rest.
			this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeedHz());
		} else {
			this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
		}

		// With PSU speed control off, its value is set to the pump maximum in Hz.
		if (!this.deviceSettings.isPSUSpeedControlFlag()) { this.deviceSettings.setPSUSpeedControlValue(pumpDatabase.getMaxSpeedHz());}

		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}

		// Requests focus away from the edited field. When focus moves, that field's listener
		// validates and stores its value before the result is built.
		firmwareText.requestFocus();
		Intent intent = new Intent();

		// Undoes the display scaling from loadFlow with the reciprocal factor and rounds half up.
		// A stored 3785 with unitSetting 1 becomes (int)(999.89 + 0.5) = 1000.
		if (this.deviceSettings.isFlowMeterSwapUnitFlag()) {
			if (output.unitSetting == 1) {
				this.deviceSettings.setFlowMeterRange((int) ((this.deviceSettings.getFlowMeterRange() * 0.2641720524) + 0.5));
			} else {
				this.deviceSettings.setFlowMeterRange((int) ((this.deviceSettings.getFlowMeterRange() * 3.785411784) + 0.5));
			}
		}


		intent.putExtras(extras);
		// The caller receives the extras, including the time-sync choice. The edited settings
		// themselves sit in the DeviceSettings instance obtained in onCreate.
		setResult(Global.connectionCode.CHANGE_SETTINGS.ordinal(), intent);
		finish();

	}

	private void cancelSystem() {
		// Builds a DeviceSettings from the snapshot taken in onCreate. The new object is not kept
		// here, so discarding depends on what that constructor does with the snapshot.
		new DeviceSettings(originalDeviceSettings);

		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		finish();
	}

	/**
	 * Ask if the Data module need to be reset
	 */

	private void ask_for_reset() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.profile_Factory_reset_1);

		// Any non-zero demo value only shows an information message. Otherwise a confirmed reset
		// ends the screen through reset_DataModule.
		if (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) != 0) {
			builder.setMessage(R.string.profile_Factory_reset_3);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.button_ok,  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		} else {
			builder.setMessage(R.string.profile_Factory_reset_2);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {
							reset_DataModule();
						}
					});

			builder.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int id) {

						}
					});
		}
		AlertDialog alert = builder.create();
		DialogHelper.showDialogWithCheck(this, alert);
	}

	/**
	 * Reset Data module to default settings
	 */

	private void reset_DataModule() {
		if (connectStateReceiver != null) {
			unregisterReceiver(connectStateReceiver);
		}

		if (actualDataReceiver != null) {
			unregisterReceiver(actualDataReceiver);
		}

		// The caller receives RESET_DATAMODULE together with the current extras.
		Intent intent = new Intent();
		intent.putExtras(extras);
		setResult(Global.connectionCode.RESET_DATAMODULE.ordinal(), intent);
		finish();
	}

	/**
	 * This and the help dialogs below can be dismissed and are informational; their OK buttons
	 * only close them.
	 */
	public void OnMotorCharHelpClick(View v) {
		final AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setTitle(getString(R.string.profile_motorchar));
		alertBox.setMessage(getString(R.string.profile_motorcharhelp));
		alertBox.setCancelable(true);
		alertBox.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		DialogHelper.showDialogWithCheck(this, alertBox.create());
	}

	public void OnSunSwitchHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.profile_sunswitch));
		builder.setMessage(getString(R.string.profile_sunswitchhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnSunSensorSNHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.profile_sunswitch));
		builder.setMessage(getString(R.string.profile_sunsensor_serial_no_hint));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnTankFullDelayHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.profile_tankfulldelay));
		builder.setMessage(getString(R.string.profile_tankfulldelayhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnStopFalseFlowHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.profile_stop_false_flow));
		builder.setMessage(getString(R.string.profile_hint_message3));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnLeasingModeHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.leasing_apm_info_title));
		builder.setMessage(getString(R.string.installation_settings_apm_info_message));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	public void OnSyncTimeHelpClick(View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.profile_sync_clock));
		builder.setMessage(getString(R.string.profile_sync_clockhelp));
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		DialogHelper.showDialogWithCheck(this, builder.create());
	}

	@Override
	public void onBackPressed()
	{
		// Same rule as the Cancel button. A NullPointerException, such as from missing extras, is
		// logged and the screen stays open.
		try {
			// Save only if there are changes and the device is online
			if (mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
				saveSystem();
			} else {
				cancelSystem();
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Stops the clock loop so the runnable no longer updates views of a destroyed screen.
		clockHandler.removeCallbacksAndMessages(null);
		// Each receiver is unregistered in its own try block because save, cancel or the leasing
		// path may have unregistered it already. In that case unregisterReceiver throws
		// IllegalArgumentException.
		try {
			if (connectStateReceiver != null) {
				unregisterReceiver(connectStateReceiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		try {
			if (actualDataReceiver != null) {
				unregisterReceiver(actualDataReceiver);
			}
		} catch (java.lang.IllegalArgumentException e) {
			Log.e(TAG, "Exception: " + e.getMessage(), e);
		}
		super.onDestroy();
	}

	public void OnScanClick(View view)
	{
		checkCameraPermission();
	}

	private void startScan()
	{
		startActivityForResult(new Intent(this, CaptureActivity.class), Global.connectionCode.BARCODE_RESULT.ordinal());
	}

	/**
	 * Starts the scan directly when the camera permission is granted. The other callbacks show
	 * PermissionHelper's request, retry or denied dialogs.
	 */
	private void checkCameraPermission()
	{
		PermissionHelper.checkPermission(this, "android.permission.CAMERA", "",
				new PermissionHelper.PermissionListener() {
					@Override
					public void onPermissionGranted() {
						startScan();
					}

					@Override
					public void onNeedPermission() {
						PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPSK2A.this,
								"android.permission.CAMERA", "");
					}

					@Override
					public void onPermissionPreviouslyDenied() {
						PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPSK2A.this,
								"android.permission.CAMERA", "");
					}

					@Override
					public void onPermissionDisabled() {
						PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPSK2A.this,
								"android.permission.CAMERA", "");
					}
				});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Request code 3 is the camera permission request
		if (requestCode == 3) {
			Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
			// After the system permission dialog, a granted first result starts the scanner.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
				startScan();
			}
		}
	}

	// Functions for the requests of a sample rate
	public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * Stores position + 1, so positions 0..6 map to sample rates 1..7; any other position
		 * stores nothing.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			switch(position)
			{
				case 0:
					deviceSettings.setSampleRateValue(1);
					break;
				case 1:
					deviceSettings.setSampleRateValue(2);
					break;
				case 2:
					deviceSettings.setSampleRateValue(3);
					break;
				case 3:
					deviceSettings.setSampleRateValue(4);
					break;
				case 4:
					deviceSettings.setSampleRateValue(5);
					break;
				case 5:
					deviceSettings.setSampleRateValue(6);
					break;
				case 6:
					deviceSettings.setSampleRateValue(7);
					break;
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	}

	// Functions for analog input 2 type spinner
	public class analogInput2OnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * Input-2 type spinner: position 0 is pressure, 1 is level, and other positions clear all
		 * input-2 flags. Afterwards the head view is recomputed.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			switch(position) {
				// Switching from level to pressure clears pressure control. Above software 4.27 it
				// clears the input-2 control flag and the newer constant-pressure mode; otherwise
				// it clears the single pressure control and the older constant modes.
				case 0: //Pressure Sensor

					//If state changed, do config check
					if (deviceSettings.isPressureWLMFlag2()) {
						double softwareVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
						if (softwareVersion > 4.27) {
							deviceSettings.setPressureInputControl2Flag(false);
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						} else {
							deviceSettings.setPressureInputControl1Flag(false);
							deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						}
					}

					if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
						analogInput2FactorLabelLl.setVisibility(LinearLayout.VISIBLE);
						analogInput2FactorLl.setVisibility(LinearLayout.VISIBLE);
					}

					analogInput2OffsetLl.setVisibility(LinearLayout.GONE);
					analogInput2OverrideTdhLl.setVisibility(LinearLayout.VISIBLE);
					overrideTdh2Checkbox.setVisibility(CheckBox.VISIBLE);
					analogInput2MsgType = 0;
					// The override checkbox mirrors the stored flag and is greyed when input 1
					// already overrides the head.
					if (deviceSettings.isPressureTDHOverrideFlag2()) {
						analogInput2MsgType = 1;
						overrideTdh2Checkbox.setChecked(true);
					} else
						overrideTdh2Checkbox.setChecked(false);

					if (deviceSettings.isPressureTDHOverrideFlag()) {
						overrideTdh2Checkbox.setEnabled(false);
						overrideTdh2Checkbox.setTextColor(Color.GRAY);
					}

					// Pressure mode is set last, after the checks above have read the previous
					// mode.
					deviceSettings.setPressureSensor2Flag(true);
					deviceSettings.setPressureWLMFlag2(false);
					analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
					analogInput2Text.requestFocus();
					break;
				case 1: //Water Level Measurement
					//If state changed, do config check
					if (!deviceSettings.isPressureWLMFlag2()) {
						// Switching from pressure to level shows a dismissible notice whose OK
						// does nothing. The pressure-control settings below are cleared right
						// away, not on OK.
						AlertDialog.Builder builder;
						builder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
						builder.setTitle(getString(R.string.profile_analog_input_config_title));
						builder.setMessage(getString(R.string.profile_hint_message4));
						builder.setCancelable(true);
						builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();

						DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, alert);

						double softwareVersion = Double.parseDouble(deviceSettings.getDMSoftwareVersion());
						if (softwareVersion > 4.27) {
							deviceSettings.setPressureInputControl2Flag(false);
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						} else {
							deviceSettings.setPressureInputControl1Flag(false);
							deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						}
					}

					analogInput2OffsetLl.setVisibility(LinearLayout.VISIBLE);
					if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
						analogInput2FactorLabelLl.setVisibility(LinearLayout.VISIBLE);
						analogInput2FactorLl.setVisibility(LinearLayout.VISIBLE);
					}
					analogInput2OverrideTdhLl.setVisibility(LinearLayout.GONE);

					overrideTdh2Checkbox.setVisibility(CheckBox.GONE);

					// Level mode drops the input-2 head override, so the input-1 override checkbox
					// is enabled again.
					if (!overrideTdh1Checkbox.isEnabled()) {
						overrideTdh1Checkbox.setEnabled(true);
						overrideTdh1Checkbox.setTextColor(Color.BLACK);
					}

					deviceSettings.setPressureSensor2Flag(true);
					deviceSettings.setPressureTDHOverrideFlag2(false);
					deviceSettings.setPressureWLMFlag2(true);
					analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.WATER_LEVEL, false, true));
					analogInput2MsgType = 2;
					analogInput2Text.requestFocus();
					break;
				// The two-entry adapter from loadAnalogInput2 does not produce this position; if
				// it is reached, all input-2 flags are cleared.
				default: //None
					analogInput2OffsetLl.setVisibility(LinearLayout.GONE);
					deviceSettings.setPressureSensor2Flag(false);
					deviceSettings.setPressureTDHOverrideFlag2(false);
					deviceSettings.setPressureWLMFlag2(false);
					analogInput2Unit.setText(output.outputString(0.00, Output.ValueType.PRESSURE_PRECISE, false, true));
					analogInput2MsgType = 3;
					break;
			}

			//Check pump series and show or hide the TDH value field
			if (pumpSpinner.getSelectedItem().toString().
					substring(0, pumpSpinner.getSelectedItem().toString().
							indexOf('-')).equals("HR") || pumpSpinner.
					getSelectedItem().toString().substring(0, pumpSpinner.
							getSelectedItem().toString().indexOf('-')).equals("AHR") || pumpSpinner.
					getSelectedItem().toString().substring(0, pumpSpinner.
							getSelectedItem().toString().indexOf('-')).equals("AHRE") || pumpSpinner.
					getSelectedItem().toString().substring(0, pumpSpinner.
							getSelectedItem().toString().indexOf('-')).equals("HRE") || pumpSpinner.
					getSelectedItem().toString().substring(0, pumpSpinner.
							getSelectedItem().toString().indexOf('-')).equals("SHRE") || pumpSpinner.
					getSelectedItem().toString().substring(0, pumpSpinner.
							getSelectedItem().toString().indexOf('-')).equals("BOOST")) {
				tdhValueLine.setVisibility(LinearLayout.GONE);
				tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));}
			else {
				tdhValueLine.setVisibility(LinearLayout.VISIBLE);
				tdhTypeHintLine.setVisibility(LinearLayout.GONE);}

			// If flow meter is set always system is calculating
			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(LinearLayout.GONE);
				tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));}

			// If TDH from pressure sensor override flag is set always measured
			if (deviceSettings.isPressureTDHOverrideFlag2()) {
				tdhValueLine.setVisibility(LinearLayout.GONE);
				tdhTypeHintLine.setVisibility(LinearLayout.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));}
		}
		public void onNothingSelected(AdapterView<?> parent)
		{
		}

	}

	/**
	 * Reacts to a pump choice. It shows the motor-characteristic and pump-type rows for some pumps
	 * and recomputes the head view. After the first callback it also stores the new pump number
	 * and re-clamps the head.
	 */
	public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

			final String selectedItem2 = pumpSpinner.getSelectedItem().toString();

			// Items containing any of the three listed markers get the motor-characteristic row.
			// The pump-type row additionally needs the one listed controller name. Items
			// containing the listed model code force motor characteristic 4.
			if (selectedItem2.contains("Custom-Pump") || selectedItem2.contains("GRUNDFOS") || selectedItem2.contains("Lowara")) {
				motorCharLabelLl.setVisibility(View.VISIBLE);
				motorCharLl.setVisibility(View.VISIBLE);
				if (controllerSpinner.getSelectedItem().toString().equals("PSk2-100")) {
					pumpTypeLabelLl.setVisibility(View.VISIBLE);
					pumpTypeLl.setVisibility(View.VISIBLE);
				} else {
					pumpTypeLabelLl.setVisibility(View.GONE);
					pumpTypeLl.setVisibility(View.GONE);
				}
				if (selectedItem2.contains("SP 95-6")) {
					 motorCharSpinner.setSelection(4);
					 deviceSettings.setMotorCharacteristicType(4);
				}
			} else {
				motorCharLabelLl.setVisibility(View.GONE);
				motorCharLl.setVisibility(View.GONE);
				pumpTypeLabelLl.setVisibility(View.GONE);
				pumpTypeLl.setVisibility(View.GONE);
				// All other pumps reset the motor characteristic to position 0 and type 0.
				motorCharSpinner.setSelection(0);
				deviceSettings.setMotorCharacteristicType(0);
			}

			if (selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HR") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHR") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("SHRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("BOOST")) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			} else {
				tdhValueLine.setVisibility(View.VISIBLE);
				tdhTypeHintLine.setVisibility(View.GONE);
				tdhText.requestFocus();
			}

			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}

			if (deviceSettings.isPressureTDHOverrideFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));
			}

			// Finds the pump number whose controller and unit name both match the selection; pump
			// number 1 is used when none matches.
			if (pumpActive) {
				final String[] pumpControllerArray = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
				final String[] pumpNamesArray = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
				final String[] pumpNumberArray = PumpDatabases.getPumpNumbers().toArray(new String[PumpDatabases.getPumpNumbers().size()]);
				int pumpNumber = 1;

				for (int i = 0; i < pumpNumberArray.length; i++) {
					if (controllerSpinner.getSelectedItem().toString().equals(pumpControllerArray[i]) &&
							selectedItem2.equals(pumpNamesArray[i])) {
						pumpNumber = Integer.parseInt(pumpNumberArray[i]);
						break;
					}
				}

				deviceSettings.setPumpNo(pumpNumber);
				pumpDatabase = PumpDatabases.getProfile(pumpNumber);
				// loadLift(0) takes the head from the field and clamps it to the new profile's
				// limits before storing it.
				loadLift(0);
			} else {
				pumpActive = true;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing
		}
	}

	public class MotorCharOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final int selectedItemIndex = motorCharSpinner.getSelectedItemPosition();
			switch (selectedItemIndex) {
				case 0:
					deviceSettings.setMotorCharacteristicType(0);
					break;
				case 1:
					deviceSettings.setMotorCharacteristicType(1);
					break;
				case 2:
					deviceSettings.setMotorCharacteristicType(2);
					break;
				case 3:
					deviceSettings.setMotorCharacteristicType(3);
					break;
				case 4:
					deviceSettings.setMotorCharacteristicType(4);
					break;
				case 5:
					deviceSettings.setMotorCharacteristicType(5);
					break;
				default:
					// Do nothing.
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Input-1 type spinner, mirroring analogInput2OnItemSelectedListener. Here the single pressure
	 * control is cleared in both software branches when the mode changes.
	 */
	public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			switch (position) {
				case 0: // Pressure
					// Switching from level to pressure clears input-1 pressure control. Which
					// constant mode is cleared depends on the 4.27 threshold: the newer one above
					// it, the two older ones otherwise.
					if (deviceSettings.isPressureWLMFlag()) {
						deviceSettings.setPressureInputControl1Flag(false);
						deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
						if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						} else {
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
									deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						}
					}

					if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
						analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
						analogInput1FactorLl.setVisibility(View.VISIBLE);
					}
					analogInput1_offset_layout.setVisibility(View.GONE);
					analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
					overrideTdh1Checkbox.setVisibility(View.VISIBLE);
					analogInput1MsgType = 0;
					if (deviceSettings.isPressureTDHOverrideFlag()) {
						overrideTdh1Checkbox.setChecked(true);
						analogInput1MsgType = 1;
					} else {
						overrideTdh1Checkbox.setChecked(false);
					}
					// Greyed when input 2 already overrides the head.
					if (deviceSettings.isPressureTDHOverrideFlag2()) {
						overrideTdh1Checkbox.setEnabled(false);
						overrideTdh1Checkbox.setTextColor(Color.GRAY);
					}
					deviceSettings.setPressureSensorFlag(true);
					deviceSettings.setPressureWLMFlag(false);
					analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
					analogInput1Text.requestFocus();
					break;


				case 1: // Water depth

					// Switching from pressure to level shows a dismissible notice and clears the
					// pressure-control settings at once, whatever the user does with the dialog.
					if (!deviceSettings.isPressureWLMFlag()) {
						AlertDialog.Builder pressureControlAlertDialogBuilder = new AlertDialog.Builder(PumpInstallationSettingsPSK2A.this);
						pressureControlAlertDialogBuilder.setTitle(getString(R.string.profile_analog_input_config_title));
						pressureControlAlertDialogBuilder.setMessage(getString(R.string.profile_hint_message4));
						pressureControlAlertDialogBuilder.setCancelable(true);
						pressureControlAlertDialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int id) {
								// Do nothing
							}
						});
						AlertDialog pressureControlAlertDialog = pressureControlAlertDialogBuilder.create();
						DialogHelper.showDialogWithCheck(PumpInstallationSettingsPSK2A.this, pressureControlAlertDialog);
						deviceSettings.setPressureInputControl1Flag(false);
						deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
						if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 4.27) {
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						} else {
							if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
									deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
								deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
								deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
							}
						}
					}

					analogInput1_offset_layout.setVisibility(View.VISIBLE);
					if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PSK2A_DENSITY_SOFTWARE_VERSION) {
						analogInput1FactorLabelLl.setVisibility(View.VISIBLE);
						analogInput1FactorLl.setVisibility(View.VISIBLE);
					}
					analogInput1OverrideTdhLl.setVisibility(View.GONE);
					overrideTdh1Checkbox.setVisibility(View.GONE);

					// Level mode drops the input-1 override, so the input-2 override checkbox
					// becomes usable again.
					if (!overrideTdh2Checkbox.isEnabled()) {
						overrideTdh2Checkbox.setEnabled(true);
						overrideTdh2Checkbox.setTextColor(Color.BLACK);
					}
					deviceSettings.setPressureSensorFlag(true);
					deviceSettings.setPressureTDHOverrideFlag(false);
					deviceSettings.setPressureWLMFlag(true);
					analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
					analogInput1MsgType = 2;
					analogInput1Text.requestFocus();
					break;

				default:  // None
					analogInput1_offset_layout.setVisibility(View.GONE);
					analogInput1MsgType = 3;
					deviceSettings.setPressureSensorFlag(false);
					deviceSettings.setPressureTDHOverrideFlag(false);
					deviceSettings.setPressureWLMFlag(false);
					analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
					break;
			}

			// Head view precedence as in the other listeners, with the first override flag checked
			// last.
			final String selectedItem2 = pumpSpinner.getSelectedItem().toString();
			if (selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HR") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHR") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("AHRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("HRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("SHRE") ||
					selectedItem2.substring(0, selectedItem2.indexOf("-")).equals("BOOST")) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			} else {
				tdhValueLine.setVisibility(View.VISIBLE);
				tdhTypeHintLine.setVisibility(View.GONE);
			}

			if (deviceSettings.isFlowMeterFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_calculated));
			}

			if (deviceSettings.isPressureTDHOverrideFlag()) {
				tdhValueLine.setVisibility(View.GONE);
				tdhTypeHintLine.setVisibility(View.VISIBLE);
				tdhTypeHintText.setText(getString(R.string.actual_measured));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing
		}
	}

	// Toggles the irradiation limit rows and reloads the pump list once a controller was selected before
	public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Keeps the irradiation rows in step with the sun switch. After the first callback it
		 * reloads the pumps for the new controller, with warningSaved true so the not-found
		 * warning is suppressed.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			if (sunswitchCheckbox.isChecked()){
				IrrLimitLabelLine1.setVisibility(View.VISIBLE);
				ActualIrr1valueLl.setVisibility(View.VISIBLE);
				IrrLimitLabelLine2.setVisibility(View.VISIBLE);
				IrrLimitValueLine1.setVisibility(View.VISIBLE);

			}
			else {
				IrrLimitLabelLine1.setVisibility(View.GONE);
				ActualIrr1valueLl.setVisibility(View.GONE);
				IrrLimitLabelLine2.setVisibility(View.GONE);
				IrrLimitValueLine1.setVisibility(View.GONE);
			}

			if (controllerActive) {
				loadPumps( deviceSettings.getPumpNo(), true);
			} else controllerActive = true;
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
