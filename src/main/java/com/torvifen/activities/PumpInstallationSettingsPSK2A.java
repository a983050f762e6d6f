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

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {
	private static final String TAG;

	// Activity properties
	Bundle originalDeviceSettings = new Bundle();
	Bundle originalExtras = new Bundle();
	private SharedPreferencesHelper sharedPreferencesHelper;
	private Output output;
	private DeviceSettings deviceSettings;
	private Bundle extras;
	private PumpDatabase pumpDatabase;

	// Flags
	private boolean controllerActive = false;
	private boolean pumpActive = false;
	private boolean mustSave = false;

	private Calendar cal = new GregorianCalendar();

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
	private int analogInput1MsgType;
	private int analogInput2MsgType;
	private double maxPressureRangeInput1 = 0;
	private double maxPressureRangeInput2 = 0;

	// Focus listeners validate the entered value once the field loses focus
	// and store it in the device settings
	View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					// Non-ASCII characters are stripped first. The empty check then runs on the
					// stripped text, so a name made only of such characters falls back to the
					// stored name.
					nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));

					if (nameText.getText().length() <= 0) {
						nameText.setText(deviceSettings.getPumpName());
					}

					// Names longer than 30 characters are cut to exactly 30.
					if (nameText.getText().toString().length() >= 30) {
						nameText.setText(nameText.getText().toString().substring(0, 30));
					}

					deviceSettings.setPumpName(nameText.getText().toString());
				} catch (Exception e) {
					// Any failure puts the stored name back in the field, so the field and the
					// settings stay the same.
					nameText.setText(deviceSettings.getPumpName());
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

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

	View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				// These defaults of 0 to 10 apply only when no pump database is set. Otherwise the
				// database supplies both limits.
				int liftMin = 0;
				int liftMax = 10;
				try {
					if (pumpDatabase != null) {
						liftMax = pumpDatabase.getMaxLift();
						liftMin = pumpDatabase.getMinLift();
					}

					// An empty field is refilled with the stored TDH before parsing, so clearing
					// the field keeps the previous value.
					if (tdhText.getText().length()<=0) {

						tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));

					}

					// Bounds are checked on the converted value in this order: maximum, then
					// minimum, then a floor of 1. Because the floor comes last, it applies even
					// when the minimum lift is 0, so the stored TDH is never below 1.
					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > (double) liftMax) {

						tdhText.setText(output.outputString(liftMax, Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < (double) liftMin) {

						tdhText.setText(output.outputString(liftMin, Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
						tdhText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));

					}

					deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

				} catch (Exception e) {
					tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

	View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					// An empty field is refilled with the stored cable length, so clearing it
					// keeps the previous value.
					if (cableLengthText.getText().length()<=0) {

						cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000d) {

						cableLengthText.setText(output.outputString(10000d, Output.ValueType.LENGTH_HEAD, true, false));

					}

					if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1d) {

						cableLengthText.setText(output.outputString(1d, Output.ValueType.LENGTH_HEAD, true, false));

					}

					// The cast to int truncates any fraction, so 12.7 is stored as 12. The length
					// is clamped to 1–10000 first.
					deviceSettings.setCableLengthValue((int)output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

				} catch (Exception e) {
					cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};


	View.OnFocusChangeListener IrrOnFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					if (irrLimitEt.getText().length()<=0) {

							irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));

					}

					// The limits are checked against the converted value, while the field text
					// keeps the display unit.
					if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550d) {

							irrLimitEt.setText(output.outputString(550d, Output.ValueType.WATTPERSQM, true, false));

					}

					if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50d) {

							irrLimitEt.setText(output.outputString(50d, Output.ValueType.WATTPERSQM, true, false));

					}

					String tempIrr = irrLimitEt.getText().toString();
					// Integer.parseInt rejects decimal text such as "120.5". The catch block then
					// restores the stored limit instead of keeping the typed value.
					int roundedIrr = Integer.parseInt(tempIrr);
					// Rounding happens after the 50–550 clamp. The stored limit is whatever the
					// field shows after rounding, converted back with WATTPERSQM.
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

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				deviceSettings.setSunswitchSettings(1);

				// The PSU smart-start and speed-control flags are kept only when SmartPSU is
				// permanently on or under timer control. In every other case, enabling the sun
				// switch clears them.
				if (deviceSettings.isSmartPSUPermanentlyOnFlag()||deviceSettings.isSmartPSUTimerControlFlag()) {
					//SmartPSU Control
				} else {
					deviceSettings.setPSUSmartStartControlFlag(false);
					deviceSettings.setPSUSpeedControlFlag(false);
				}

				// Enabling the sun switch always clears SmartPSU sun control.
				deviceSettings.setSmartPSUSunControlFlag(false);

				IrrLimitLabelLine1.setVisibility(View.VISIBLE);
				ActualIrr1valueLl.setVisibility(View.VISIBLE);
				IrrLimitLabelLine2.setVisibility(View.VISIBLE);
				IrrLimitValueLine1.setVisibility(View.VISIBLE);

				// On enabling, the stored limit is reloaded, clamped to 50–550 and rounded, the
				// same way as when the field loses focus.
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
				// Disabling hides the irradiance rows but leaves the stored limit unchanged.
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
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus == false) {
				try {
					String tempSerialStr = sunSensorSerialEt.getText().toString();

					// An empty field clears the sensor, storing 0 as the serial ID.
					if (tempSerialStr.equals("")) {
						deviceSettings.setSunSensorSerialId(0);
					} else {
						// The serial ID is stored before the length check. A non-numeric entry, or
						// one too large for an int, throws; the catch block then clears the field
						// and resets both the ID and the modifier to 0.
						deviceSettings.setSunSensorSerialId(Integer.parseInt(tempSerialStr));
					}

					if (tempSerialStr.length() == 8) {

						// Builds the modifier from the fifth and eighth digits, with the eighth as
						// the tens digit. For example, "12345678" gives 8 * 10 + 5 = 85. Any other
						// length sets the modifier to 0.
						int tempSerialModager = (Integer.parseInt(tempSerialStr.substring(7, 8)) * 10) + Integer.parseInt(tempSerialStr.substring(4, 5));
						deviceSettings.setSunSensorModifierValue(tempSerialModager);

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
}
