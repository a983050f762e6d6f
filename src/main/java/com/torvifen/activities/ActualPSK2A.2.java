package com.torvifen.activities;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * This screen shows live readings and status indicators. Everything is refreshed by
 * actualDataReceiver, and each indicator row pairs an LED image with a layout and a separator that
 * are shown or hidden together.
 */
public class ActualPSK2A extends AppCompatActivity {

	private final static String TAG = "ActualPSK2A";
	/**
	 * The receiver reads this on every broadcast, so it must be set before the receiver can run.
	 */
	private DeviceSettings deviceSettings;
	private TextView actualPower;
	private TextView actualFlow;
	private TextView actualVoltage;
	private TextView actualSpeed;
	private TextView actualInputCurrent;
	private TextView actualPcbTemperature;
	private TextView actualPressure;
	private TextView actualPressureLabel;
	private TextView actualPressure2;
	private TextView actualPressureLabel2;
	private TextView actualDiffPressure;
	private TextView actualCableLoss;
	private TextView actualTdh;
	private TextView actualTdhLabel;
	private TextView actualIrradiation;
	private TextView actualCoolingTemperature;
	private TextView actualPsuVoltL1;
	private TextView actualPsuVoltL2;
	private TextView actualPsuVoltL3;
	private TextView actualPsuGridFreq;
	private TextView actualPsuPcbTemp;
	private TextView actualPsuCoolTemp;
	private ImageView actualSystemOn;
	private ImageView actualPumpOn;
	private ImageView binaryOutputActive;
	private ImageView actualWaterDetect;
	private ImageView actualWellDry;
	private ImageView actualTankFull;
	private ImageView actualIrrUnderLimit;
	private ImageView actualPSUIrrUnderLimit;
	private ImageView amountControl;
	private ImageView constantValueStop;
	/**
	 * This formatter is used for every value and for the bracketed unit in each label.
	 */
	private Output output;
	private ImageView actualOverTemperature;
	private ImageView min_speed_wait_led;
	private ImageView acCurrentSensorOffsetFault;
	private ImageView mpptOverTemp;
	private ImageView BluetoothCommError;
	private ImageView internalCommErrorPsu;
	private ImageView internalCommErrorMppt;
	private ImageView igbtOverCurrent;
	private ImageView mpptOverCurrent;
	private ImageView mpptTempSensorError;
	private ImageView mpptOverCurrentShutdown;
	private ImageView internalPowerSupplyFault;
	private ImageView mpptWrongVoltage;
	private ImageView mpptLedCommError;
	private ImageView motorPhaseDisconnected;
	private ImageView powerStageError;
	private ImageView dcCurrentSensorError;
	private ImageView extFanError;
	private ImageView intFanError;
	private ImageView igbtOvertemp;
	private LinearLayout min_speed_wait_layout;
	private LinearLayout constantValueStop_layout;
	private LinearLayout actual_binary_output_layout;
	private LinearLayout amountControl_layout;
	private LinearLayout igbtOvertemp_layout;
	private LinearLayout mpptOverTemp_layout;
	private LinearLayout internalCommErrorBt_layout;
	private LinearLayout internalCommErrorPsu_layout;
	private LinearLayout internalCommErrorMppt_layout;
	private LinearLayout igbtOverCurrent_layout;
	private LinearLayout mpptOverCurrent_layout;
	private LinearLayout mpptLedCommError_layout;
	private LinearLayout mpptTempSensorError_layout;
	private LinearLayout mppt_overcurrent_shutdown_layout;
	private LinearLayout advanced_info_title;
	private LinearLayout mpptWrongVoltage_layout;
	private LinearLayout internal_power_supply_fault_layout;
	private LinearLayout ac_current_sensor_fault_layout;
	private LinearLayout motor_phase_disconnect_layout;
	private LinearLayout dc_current_sensor_error_layout;
	private LinearLayout ext_fan_error_layout;
	private LinearLayout int_fan_error_layout;
	private ImageView min_speed_wait_separator;
	private ImageView constantValueStop_separator;
	private ImageView actual_binary_output_separator;
	private ImageView amountControl_separator;
	private ImageView advanced_info_title_separator;
	private ImageView igbtOvertemp_separator;
	private ImageView mpptOverTemp_separator;
	private ImageView internalCommErrorBt_separator;
	private ImageView internalCommErrorPsu_separator;
	private ImageView internalCommErrorMppt_separator;
	private ImageView igbtOverCurrent_separator;
	private ImageView mpptOverCurrent_separator;
	private ImageView mpptLedCommError_separator;
	private ImageView mpptTempSensorError_separator;
	private ImageView mpptWrongVoltage_separator;
	private ImageView internal_power_supply_fault_separator;
	private ImageView ac_current_sensor_fault_separator;
	private ImageView motor_phase_disconnect_separator;
	private ImageView dc_current_sensor_error_separator;
	private ImageView ext_fan_error_separator;
	private ImageView int_fan_error_separator;
	private TextView actualPwmTemp;
	private ImageView analogInput1outRange;
	private ImageView analogInput1outRangeHint;
	private ImageView analogInput2outRange;
	private ImageView analogInput2outRangeHint;
	private LinearLayout analogInput1outRange_layout;
	private ImageView analogInput1outRange_separator;
	private LinearLayout analogInput1outRangeHint_layout;
	private ImageView analogInput1outRangeHint_separator;
	private LinearLayout analogInput2outRange_layout;
	private ImageView analogInput2outRange_separator;
	private LinearLayout analogInput2outRangeHint_layout;
	private ImageView analogInput2outRangeHint_separator;
	/**
	 * The shown code uses this only as a focus target, moved to when an indicator first becomes
	 * active.
	 */
	private EditText dummyText;


	/**
	 * This handles each actual-data broadcast and refreshes every reading and indicator from the
	 * intent's extras. getExtras() is called for every field, so the intent must carry extras. A
	 * missing double key reads as 0.0 and a missing int key as 0, which displays as zero or as an
	 * inactive indicator.
	 */
	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A pump number of 0 skips the whole update, so every view keeps the values from the
			// last broadcast that had a non-zero pump number.
			if (deviceSettings.getPumpNo() != 0) {

				boolean pumpInConfiguratorMode = false;
				// The profile is looked up again on every broadcast and may be null. Each use
				// below checks for null first: the title falls back to an empty string, and the
				// TDH label is left to the flag checks further down.
				pumpDatabase = PumpDatabases.getProfile(deviceSettings
						.getPumpNo());

				if (pumpDatabase != null) {
					// The profile state is compared as a string, ignoring case. Only "15" sets
					// pumpInConfiguratorMode, which affects nothing except the flow display.
					if (pumpDatabase.getStates()
							.equalsIgnoreCase("15")) {
						pumpInConfiguratorMode = true;
					}
				}

				if (pumpDatabase != null) {
					titleAddTextView.setText(pumpDatabase.getPumpController()
                        + " " + pumpDatabase.getPumpType() + "-"
							+ pumpDatabase.getPump());
				} else {
					titleAddTextView.setText("");
				}

				actualPower.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_POWER), Output.ValueType.POWER, true, false));

				// Flow is shown normally unless the pump is in configurator mode without a flow
				// meter. In that case only pump number 193 still shows the value, and every other
				// pump shows a dash.
				if (!pumpInConfiguratorMode || deviceSettings.isFlowMeterFlag()) {
					actualFlow.setText(output.outputString(intent.getExtras()
							.getDouble(Global.ACTUAL_FLOW), Output.ValueType.FLOW_RATE, true, false));
				} else {
					if (deviceSettings.getPumpNo() == 193) {
						actualFlow.setText(output.outputString(intent
								.getExtras().getDouble(Global.ACTUAL_FLOW),
								Output.ValueType.FLOW_RATE, true, false));
					} else {
						actualFlow.setText("-");

					}
				}

				actualVoltage.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_VOLTAGE), Output.ValueType.VOLTAGE_DC, true, false));

				actualSpeed.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_RPM), Output.ValueType.PSK2_SPEED, true, false));

				actualInputCurrent
						.setText(output.outputString(intent.getExtras()
								.getDouble(Global.ACTUAL_INPUT_CURRENT),
								Output.ValueType.CURRENT_DC, true, false));

				// Check PCB temperature

				if (intent.getExtras().getDouble(Global.ACTUAL_PCB_TEMPERATURE) == -40) {
					// Only an exact reading of -40 is replaced by a dash. Any other value,
					// including lower ones, is formatted as a temperature.
					actualPcbTemperature.setText("-");

				} else {
					actualPcbTemperature.setText(output.outputString(intent
							.getExtras().getDouble(
									Global.ACTUAL_PCB_TEMPERATURE),
							Output.ValueType.TEMPERATURE, true, false));

				}

				// With the WLM flag set, input 1 is shown as head length with its offset.
				// Otherwise it is shown as pressure with no offset. The label's bracketed unit is
				// built by formatting 0.0 of the matching value type with the last two arguments
				// reversed.
				if (deviceSettings.isPressureWLMFlag()) {
					actualPressureLabel
							.setText(getString(R.string.actual_pressure_wlm)
									+ " 1" + " ["
									+ output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
											false, true) + "]");
					
					// The offset is added before formatting. For example, a raw 12.5 with an
					// offset of 1.5 is shown as 14.0 in head units.
					actualPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) + deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));

				} else {
					actualPressureLabel
							.setText(getString(R.string.actual_pressure_sensor)
									+ " 1" + " ["
									+ output.outputString(0.0, Output.ValueType.PRESSURE,
											false, true) + "]");

					// Outside WLM mode a disabled pressure sensor shows a dash instead of the raw
					// input value.
					if (deviceSettings.isPressureSensorFlag()) {
						actualPressure
								.setText(output.outputString(intent
										.getExtras().getDouble(
												Global.ACTUAL_ANALOG_INPUT_1),
										Output.ValueType.PRESSURE, true, false));
					} else {
						actualPressure.setText("-");
					}
				}

				// Input 2 follows the same rules as input 1, using its own WLM flag, sensor flag
				// and offset.
				if (deviceSettings.isPressureWLMFlag2()) {
					actualPressureLabel2
							.setText(getString(R.string.actual_pressure_wlm)
									+ " 2" + " ["
									+ output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
											false, true) + "]");
					
					// For example, a raw 8.0 with an input-2 offset of -0.5 is shown as 7.5 in
					// head units.
					actualPressure2.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) + deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
				} else {
					actualPressureLabel2
							.setText(getString(R.string.actual_pressure_sensor)
									+ " 2" + " ["
									+ output.outputString(0.0, Output.ValueType.PRESSURE,
											false, true) + "]");
					if (deviceSettings.isPressureSensor2Flag()) {
						actualPressure2.setText(output.outputString(intent
								.getExtras().getDouble(
										Global.ACTUAL_ANALOG_INPUT_2),
								Output.ValueType.PRESSURE, true, false));
					} else {
						actualPressure2.setText("-");
					}
				}

				// The differential reading is written only when both sensors are enabled and the
				// two WLM flags agree. With exactly one WLM flag set, actualDiffPressure is not
				// touched and keeps whatever text the last matching broadcast left in it.
				if (deviceSettings.isPressureSensorFlag()
						&& deviceSettings.isPressureSensor2Flag()
						&& !deviceSettings.isPressureWLMFlag()
						&& !deviceSettings.isPressureWLMFlag2()) {

					if (deviceSettings.isPressureInputControl1Flag()) {
						// getPressureControl1Source() must be a valid ordinal of Global.source,
						// because values()[i] throws for an index outside the enum. A source that
						// matches no case falls to default and leaves the previous text in place.
						switch (Global.source.values()[deviceSettings
								.getPressureControl1Source()]) {
						case INPUT_1_MINUS_2:
							// Without WLM the raw inputs are combined with no offsets. For
							// example, 3.2 - 1.2 = 2.0, formatted with the finer PRESSURE_PRECISE
							// type.
							actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
															- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						case INPUT_2_MINUS_1:
							actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
							- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1), Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						case INPUT_1_PLUS_2:
							actualDiffPressure.setText(output.outputString(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
									+ intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						default:
							break;
						}
					}

					// This block runs after the control-1 block and writes the same view, so when
					// both conditions hold, the constant-value source decides the text. Keep this
					// order if the two sources can differ.
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() 
							 || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
						// getConstantValueSource() is indexed into Global.source.values() the same
						// way, so it must also be a valid ordinal.
						switch (Global.source.values()[deviceSettings
							.getConstantValueSource()]) {
						case INPUT_1_MINUS_2:
							actualDiffPressure.setText(output.outputString(
									intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
									- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2), Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						case INPUT_2_MINUS_1:
							actualDiffPressure.setText(output.outputString(
									intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
									- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1),
									Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						case INPUT_1_PLUS_2:
							actualDiffPressure.setText(output.outputString(
									intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
									+ intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2),
									Output.ValueType.PRESSURE_PRECISE, true, false));
							break;
						default:
							break;
						}
					}

				} else if (deviceSettings.isPressureSensorFlag()
						&& deviceSettings.isPressureSensor2Flag()
						&& deviceSettings.isPressureWLMFlag()
						&& deviceSettings.isPressureWLMFlag2()) {

					if (deviceSettings.isPressureInputControl1Flag()) {
						switch (Global.source.values()[deviceSettings
								.getPressureControl1Source()]) {
						case INPUT_1_MINUS_2:
							
							// In WLM mode each input carries its own offset before the two are
							// combined. For example, input 1 = 10.0 with offset 1.0 and input 2 =
							// 4.0 with offset 0.5 gives (10.0 + 1.0) - (4.0 + 0.5) = 6.5 in head
							// units. Equal offsets cancel in the differences but are counted twice
							// in the sum.
							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
											+ deviceSettings.getDMAnalogInput1Offset() 
											- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2 )
											- deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));

							break;
						case INPUT_2_MINUS_1:
							
							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) 
											+ deviceSettings.getDMAnalogInput2Offset() 
											- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1 )
											- deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));							
							break;
						case INPUT_1_PLUS_2:
							
							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
											+ deviceSettings.getDMAnalogInput1Offset() 
											+ intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
											+ deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
							break;
						default:
							break;
						}
					}
										
					if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() 
							 || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal() ) {
						switch (Global.source.values()[deviceSettings
							.getConstantValueSource()]) {
						case INPUT_1_MINUS_2:

							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
											+ deviceSettings.getDMAnalogInput1Offset() 
											- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
											- deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));

							break;
						case INPUT_2_MINUS_1:

							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2) 
											+ deviceSettings.getDMAnalogInput2Offset() 
											- intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1)
											- deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.LENGTH_HEAD, true, false));
							break;
						case INPUT_1_PLUS_2:

							actualDiffPressure.setText(output.outputString
									(intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_1) 
											+ deviceSettings.getDMAnalogInput1Offset() 
											+ intent.getExtras().getDouble(Global.ACTUAL_ANALOG_INPUT_2)
											+ deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.LENGTH_HEAD, true, false));
							break;
						default:
							break;
						}
					
					}
				}

				actualCableLoss.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_CABLE_LOSS), Output.ValueType.PERCENTAGE, true, false));

				// The TDH label is set in three steps and a later step overwrites an earlier one.
				// Pump type comes first, then the flow-meter flag, then the pressure-override
				// flags. "Measured" wins over "calculated", which wins over "fixed". With no
				// profile and neither flag set, the label keeps its previous text.
				if (pumpDatabase != null) {
					// The pump type is compared case-sensitively with equals(), unlike the state
					// check above, which ignores case.
					if (pumpDatabase.getPumpType().equals("HR")
							||pumpDatabase.getPumpType().equals("AHR")
							||pumpDatabase.getPumpType().equals("AHRE")
							||pumpDatabase.getPumpType().equals("HRE")
							||pumpDatabase.getPumpType().equals("SHRE")
							||pumpDatabase.getPumpType().equals("BOOST")) {
						actualTdhLabel
								.setText(getString(R.string.actual_tdh)
										+ " ["
										+ output.outputString(0.0,
												Output.ValueType.LENGTH_HEAD, false, true)
										+ "] ("
										+ getString(R.string.actual_calculated)
										+ ")");
					} else {
						actualTdhLabel
								.setText(getString(R.string.actual_tdh)
										+ " ["
										+ output.outputString(0.0,
												Output.ValueType.LENGTH_HEAD, false, true)
										+ "] ("
										+ getString(R.string.actual_tdh_fixed)
										+ ")");
					}
				}

				// Having a flow meter makes the label read "calculated" regardless of the pump
				// type decided above.
				if (deviceSettings.isFlowMeterFlag()) {
					actualTdhLabel
							.setText(getString(R.string.actual_tdh)
									+ " ["
									+ output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
											false, true)
									+ "] ("
									+ getString(R.string.actual_calculated)
									+ ")");
				}

				// Either pressure-override flag makes the label read "measured" and overrides both
				// earlier choices.
				if (deviceSettings.isPressureTDHOverrideFlag()
						|| deviceSettings.isPressureTDHOverrideFlag2()) {
					actualTdhLabel
							.setText(getString(R.string.actual_tdh)
									+ " ["
									+ output.outputString(0.0, Output.ValueType.LENGTH_HEAD,
											false, true)
									+ "] ("
									+ getString(R.string.actual_measured)
									+ ")");
				}

				actualTdh.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_TDH), Output.ValueType.LENGTH_HEAD, true, false));

				actualIrradiation
						.setText(output.outputString(intent.getExtras()
								.getDouble(Global.ACTUAL_IRRADIATION),
								Output.ValueType.WATTPERSQM, true, false));

				// Check Cooling temperature

				if (intent.getExtras().getDouble(Global.ACTUAL_COOL_TEMPERATURE) == -20) {
					// Only an exact cooling reading of -20 becomes a dash. The PCB and PWM
					// temperatures use their own values, -40 and -50.
					actualCoolingTemperature.setText("-");
				}

				else {
					actualCoolingTemperature.setText(output.outputString(intent
							.getExtras().getDouble(
									Global.ACTUAL_COOL_TEMPERATURE),
							Output.ValueType.TEMPERATURE, true, false));

				}

				// PSU voltage L1

				actualPsuVoltL1.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_PSU_VOLT_L1), Output.ValueType.VOLTAGE_DC, true, false));

				// PSU voltage L2
				actualPsuVoltL2.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_PSU_VOLT_L2), Output.ValueType.VOLTAGE_DC, true, false));

				// PSU voltage L3
				actualPsuVoltL3.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_PSU_VOLT_L3), Output.ValueType.VOLTAGE_DC, true, false));

				// PSU grid freq
				actualPsuGridFreq.setText(output.outputString(intent.getExtras()
						.getDouble(Global.ACTUAL_PSU_GRID_FREQ), Output.ValueType.PSK2_SPEED, true, false));

				// PSU PCB temperature

				if (intent.getExtras().getDouble(Global.ACTUAL_PSU_PCB_TEMP) == -40) {
					// This uses the same exact -40 rule as the main PCB temperature.
					actualPsuPcbTemp.setText("-");

				} else {
					actualPsuPcbTemp.setText(output.outputString(intent.getExtras()
							.getDouble(Global.ACTUAL_PSU_PCB_TEMP),
							Output.ValueType.TEMPERATURE, true, false));

				}

				// PSU cooling temperature
				if (intent.getExtras().getDouble(Global.ACTUAL_PSU_COOL_TEMP) == -20) {
					// This uses the same exact -20 rule as the main cooling temperature.
					actualPsuCoolTemp.setText("-");
				}

				else {
					actualPsuCoolTemp.setText(output.outputString(intent.getExtras()
							.getDouble(Global.ACTUAL_PSU_COOL_TEMP),
							Output.ValueType.TEMPERATURE, true, false));

				}

				// PWM temperature
				if (intent.getExtras().getDouble(Global.ACTUAL_PWM_TEMP) == -50) {
					// Only an exact -50 becomes a dash here.
					actualPwmTemp.setText("-");
				} else {
					actualPwmTemp.setText(output.outputString(intent.getExtras()
							.getDouble(Global.ACTUAL_PWM_TEMP),
							Output.ValueType.TEMPERATURE, true, false));
				}

				// Only the value 1 counts as on. A missing key reads as 0 and shows the inactive
				// LED. systemOnTitle is updated together with the LED so the two stay in step.
				if (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1) {
					actualSystemOn.setImageResource(R.drawable.led_green);
					systemOnTitle = getString(R.string.actual_system_on_title);
				} else {
					actualSystemOn.setImageResource(R.drawable.led_inactive);
					systemOnTitle = getString(R.string.actual_system_off_title);
				}

				// pumpOnTitle follows the pump LED the same way systemOnTitle follows the system
				// LED.
				if (intent.getExtras().getInt(Global.ACTUAL_PUMP_ON) == 1) {
					actualPumpOn.setImageResource(R.drawable.led_green);
					pumpOnTitle = getString(R.string.actual_pump_on_title);
				} else {
					actualPumpOn.setImageResource(R.drawable.led_inactive);
					pumpOnTitle = getString(R.string.actual_pump_off_title);
				}

				// The binary-output row is hidden entirely while inactive, not just shown with a
				// grey LED.
				if (intent.getExtras().getInt(Global.ACTUAL_BINARY_OUTPUT) == 1) {
					binaryOutputActive.setImageResource(R.drawable.led_green);
					actual_binary_output_layout.setVisibility(View.VISIBLE);
					actual_binary_output_separator.setVisibility(View.VISIBLE);
				} else {
					binaryOutputActive.setImageResource(R.drawable.led_inactive);
					actual_binary_output_layout.setVisibility(View.GONE);
					actual_binary_output_separator.setVisibility(View.GONE);
				}

				if (intent.getExtras().getInt(Global.ACTUAL_IGBT_CLOSE_REQ) == 1) {
					psuIgbtCloseRequest
							.setImageResource(R.drawable.led_green);

					// When active, the title lists three bullet lines separated by newlines. When
					// inactive, it is a single string with no bullets.
					psuIgbtCloseRequestTitle = "\u2022 "
							+ getString(R.string.actual_igbt_1) + "\n\u2022 "+ getString(R.string.actual_igbt_2)
							+ "\n\u2022 " + getString(R.string.actual_igbt_3);
				} else {
					psuIgbtCloseRequest
							.setImageResource(R.drawable.led_inactive);
					psuIgbtCloseRequestTitle = getString(R.string.actual_igbt_6);
				}
				// The closed title reuses actual_igbt_3 as its third bullet, the same line used in
				// the close-request title.
				if (intent.getExtras().getInt(Global.ACTUAL_IGBT_CLOSED) == 1) {
					psuIgbtClosed.setImageResource(R.drawable.led_green);
					psuIgbtClosedTitle = "\u2022 "
							+ getString(R.string.actual_igbt_4) + "\n\u2022 "
							+ getString(R.string.actual_igbt_5) + "\n\u2022 "
							+ getString(R.string.actual_igbt_3);
				} else {
					psuIgbtClosed.setImageResource(R.drawable.led_inactive);
					psuIgbtClosedTitle = getString(R.string.actual_igbt_7);
				}

				// This collects whether any pump-off reason row is visible, and it decides below
				// whether that section's title and separator are shown. Every indicator in the
				// section must set it when it turns its row visible.
				boolean pumpoffreasonflag = false;
				// Well-dry is shown only while the system is on. A well-dry bit that arrives with
				// ACTUAL_SYSTEM_ON != 1 hides the row and re-arms its focus flag.
				if ((intent.getExtras().getInt(Global.ACTUAL_WELL_DRY) == 1)
						&& (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
					actualWellDry.setImageResource(R.drawable.led_red);
					well_dry_layout.setVisibility(View.VISIBLE);
					well_dry_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					// This is a one-shot focus request. The flag is true while the condition is
					// inactive. On the first broadcast where the condition turns on, focus moves
					// to dummyText once and the flag is cleared, so later broadcasts with the
					// condition still on do not request focus again. Clearing the condition
					// re-arms it. Every indicator below follows the same pattern with its own
					// flag.
					if (wellDryFlag) {
						wellDryFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualWellDry.setImageResource(R.drawable.led_inactive);
					well_dry_layout.setVisibility(View.GONE);
					well_dry_separator.setVisibility(View.GONE);
					wellDryFlag = true;
				}

				// Tank-full uses the same system-on gate as well-dry. The other pump-off reasons
				// below are shown regardless of system state.
				if ((intent.getExtras().getInt(Global.ACTUAL_TANK_FULL) == 1)
						&& (intent.getExtras().getInt(Global.ACTUAL_SYSTEM_ON) == 1)) {
					actualTankFull.setImageResource(R.drawable.led_red);
					tank_full_layout.setVisibility(View.VISIBLE);
					tank_full_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (tankfullFlag) {
						tankfullFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualTankFull.setImageResource(R.drawable.led_inactive);
					tank_full_layout.setVisibility(View.GONE);
					tank_full_separator.setVisibility(View.GONE);
					tankfullFlag = true;

				}

				if (intent.getExtras().getInt(Global.ACTUAL_WATER_DETECTION) == 1) {
					actualWaterDetect.setImageResource(R.drawable.led_red);
					water_detect_layout.setVisibility(View.VISIBLE);
					water_detect_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (waterDetectFlag) {
						waterDetectFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualWaterDetect.setImageResource(R.drawable.led_inactive);
					water_detect_layout.setVisibility(View.GONE);
					water_detect_separator.setVisibility(View.GONE);
					waterDetectFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PS_SPEED_CONTROL) == 1) {
					pumpscannerSpeedControl
							.setImageResource(R.drawable.led_red);
					pump_off_layout.setVisibility(View.VISIBLE);
					pump_off_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (pumpOffFlag) {
						pumpOffFlag = false;
						dummyText.requestFocus();
					}

				} else {
					pumpscannerSpeedControl
							.setImageResource(R.drawable.led_inactive);
					pump_off_layout.setVisibility(View.GONE);
					pump_off_separator.setVisibility(View.GONE);
					pumpOffFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_TIMER_CONTROL) == 1) {
					timerControl.setImageResource(R.drawable.led_red);
					timerControl_layout.setVisibility(View.VISIBLE);
					timerControl_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (timerFlag) {
						timerFlag = false;
						dummyText.requestFocus();
					}

				} else {
					timerControl.setImageResource(R.drawable.led_inactive);
					timerControl_layout.setVisibility(View.GONE);
					timerControl_separator.setVisibility(View.GONE);
                    timerFlag = true;

				}

				if (intent.getExtras().getInt(Global.ACTUAL_IRRLIMIT) == 1) {
					actualIrrUnderLimit.setImageResource(R.drawable.led_red);
					sun_sensor_layout.setVisibility(View.VISIBLE);
					sun_sensor_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (sunSensorFlag) {
						sunSensorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualIrrUnderLimit.setImageResource(R.drawable.led_inactive);
					sun_sensor_layout.setVisibility(View.GONE);
					sun_sensor_separator.setVisibility(View.GONE);
					sunSensorFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_IRRLIMIT) == 1) {
					actualPSUIrrUnderLimit
							.setImageResource(R.drawable.led_red);
					psu_sunswitch_layout.setVisibility(View.VISIBLE);
					psu_sunswitch_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuSunSensorFlag) {
						psuSunSensorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualPSUIrrUnderLimit
							.setImageResource(R.drawable.led_inactive);
					psu_sunswitch_layout.setVisibility(View.GONE);
					psu_sunswitch_separator.setVisibility(View.GONE);
					psuSunSensorFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_AMOUNT_CONTROL) == 1) {
					amountControl.setImageResource(R.drawable.led_red);
					amountControl_layout.setVisibility(View.VISIBLE);
					amountControl_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (amountFlag) {
						amountFlag = false;
						dummyText.requestFocus();
					}

				} else {
					amountControl.setImageResource(R.drawable.led_inactive);
					amountControl_layout.setVisibility(View.GONE);
					amountControl_separator.setVisibility(View.GONE);
					amountFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_MIN_SPEED_WAIT) == 1) {
					min_speed_wait_led.setImageResource(R.drawable.led_red);
					min_speed_wait_layout.setVisibility(View.VISIBLE);
					min_speed_wait_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (minSpeedFlag) {
						minSpeedFlag = false;
						dummyText.requestFocus();
					}

				} else {
					min_speed_wait_led.setImageResource(R.drawable.led_inactive);
					min_speed_wait_layout.setVisibility(View.GONE);
					min_speed_wait_separator.setVisibility(View.GONE);
					minSpeedFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PRESSURE_CONTROL) == 1) {
					pressureControl.setImageResource(R.drawable.led_red);
					pressure_LED_layout.setVisibility(View.VISIBLE);
					pressure_LED_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (pressureFlag) {
						pressureFlag = false;
						dummyText.requestFocus();
					}

				} else {
					pressureControl.setImageResource(R.drawable.led_inactive);
					pressure_LED_layout.setVisibility(View.GONE);
					pressure_LED_separator.setVisibility(View.GONE);
					pressureFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_CONST_STOP) == 1) {
					constantValueStop.setImageResource(R.drawable.led_red);
					constantValueStop_layout.setVisibility(View.VISIBLE);
					constantValueStop_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (constantVlaueFlag) {
						constantVlaueFlag = false;
						dummyText.requestFocus();
					}

				} else {
					constantValueStop
							.setImageResource(R.drawable.led_inactive);
					constantValueStop_layout.setVisibility(View.GONE);
					constantValueStop_separator.setVisibility(View.GONE);
					constantVlaueFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_HANDLING) == 1) {
					psuHandling.setImageResource(R.drawable.led_red);
					psuHandling_layout.setVisibility(View.VISIBLE);
					psuHandling_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuHandlingFlag) {
						psuHandlingFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuHandling.setImageResource(R.drawable.led_inactive);
					psuHandling_layout.setVisibility(View.GONE);
					psuHandling_separator.setVisibility(View.GONE);
					psuHandlingFlag = true;
				}

				// The pump-off section title and separator are visible only when at least one
				// reason row above is visible in this broadcast.
				if (pumpoffreasonflag) {
					pump_off_reason_title.setVisibility(View.VISIBLE);
					pump_off_title_separator.setVisibility(View.VISIBLE);
				} else {
					pump_off_reason_title.setVisibility(View.GONE);
					pump_off_title_separator.setVisibility(View.GONE);
				}

				// Advanced info

				pumpoffreasonflag = false;

				if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE) == 1) {
					analogInput1outRange.setImageResource(R.drawable.led_red);
					analogInput1outRange_layout.setVisibility(View.VISIBLE);
					analogInput1outRange_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (analogInput1outRangeFlag) {
						analogInput1outRangeFlag = false;
						dummyText.requestFocus();
					}

				} else {
					analogInput1outRange
							.setImageResource(R.drawable.led_inactive);
					analogInput1outRange_layout.setVisibility(View.GONE);
					analogInput1outRange_separator.setVisibility(View.GONE);
					analogInput1outRangeFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE) == 1) {
					analogInput2outRange.setImageResource(R.drawable.led_red);
					analogInput2outRange_layout.setVisibility(View.VISIBLE);
					analogInput2outRange_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (analogInput2outRangeFlag) {
						analogInput2outRangeFlag = false;
						dummyText.requestFocus();
					}

				} else {
					analogInput2outRange
							.setImageResource(R.drawable.led_inactive);
					analogInput2outRange_layout.setVisibility(View.GONE);
					analogInput2outRange_separator.setVisibility(View.GONE);
					analogInput2outRangeFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_INPUT1_OUT_RANGE_HINT) == 1) {
					analogInput1outRangeHint
							.setImageResource(R.drawable.led_red);
					analogInput1outRangeHint_layout
							.setVisibility(View.VISIBLE);
					analogInput1outRangeHint_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (analogInput1outRangeHintFlag) {
						analogInput1outRangeHintFlag = false;
						dummyText.requestFocus();
					}

				} else {
					analogInput1outRangeHint
							.setImageResource(R.drawable.led_inactive);
					analogInput1outRangeHint_layout.setVisibility(View.GONE);
					analogInput1outRangeHint_separator.setVisibility(View.GONE);
					analogInput1outRangeHintFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_INPUT2_OUT_RANGE_HINT) == 1) {
					analogInput2outRangeHint
							.setImageResource(R.drawable.led_red);
					analogInput2outRangeHint_layout
							.setVisibility(View.VISIBLE);
					analogInput2outRangeHint_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (analogInput2outRangeHintFlag) {
						analogInput2outRangeHintFlag = false;
						dummyText.requestFocus();
					}

				} else {
					analogInput2outRangeHint
							.setImageResource(R.drawable.led_inactive);
					analogInput2outRangeHint_layout.setVisibility(View.GONE);
					analogInput2outRangeHint_separator.setVisibility(View.GONE);
					analogInput2outRangeHintFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_OVERTEMPERATURE) == 1) {
					actualOverTemperature.setImageResource(R.drawable.led_red);
					overtemperature_layout.setVisibility(View.VISIBLE);
					overtemperature_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (overtemperatureFlag) {
						overtemperatureFlag = false;
						dummyText.requestFocus();
					}

				} else {
					actualOverTemperature
							.setImageResource(R.drawable.led_inactive);
					overtemperature_layout.setVisibility(View.GONE);
					overtemperature_separator.setVisibility(View.GONE);
					overtemperatureFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_IGBT_OVERTEMP) == 1) {
					igbtOvertemp.setImageResource(R.drawable.led_red);
					igbtOvertemp_layout.setVisibility(View.VISIBLE);
					igbtOvertemp_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (igbtOvertempFlag) {
						igbtOvertempFlag = false;
						dummyText.requestFocus();
					}

				} else {
					igbtOvertemp.setImageResource(R.drawable.led_inactive);
					igbtOvertemp_layout.setVisibility(View.GONE);
					igbtOvertemp_separator.setVisibility(View.GONE);
					igbtOvertempFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERTEMP) == 1) {
					mpptOverTemp.setImageResource(R.drawable.led_red);
					mpptOverTemp_layout.setVisibility(View.VISIBLE);
					mpptOverTemp_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (mpptOverTempFlag) {
						mpptOverTempFlag = false;
						dummyText.requestFocus();
					}

				} else {
					mpptOverTemp.setImageResource(R.drawable.led_inactive);
					mpptOverTemp_layout.setVisibility(View.GONE);
					mpptOverTemp_separator.setVisibility(View.GONE);
					mpptOverTempFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_OVERTEMP) == 1) {
					psuOverTempShutDown.setImageResource(R.drawable.led_red);
					psuOverTempShutDown_layout.setVisibility(View.VISIBLE);
					psuOverTempShutDown_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuOverTempFlag) {
						psuOverTempFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuOverTempShutDown
							.setImageResource(R.drawable.led_inactive);
					psuOverTempShutDown_layout.setVisibility(View.GONE);
					psuOverTempShutDown_separator.setVisibility(View.GONE);
					psuOverTempFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_CHARGING) == 1) {
					psuChargingFailed.setImageResource(R.drawable.led_red);
					psu_not_ready_layout.setVisibility(View.VISIBLE);
					psu_not_ready_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuNotReadyFlag) {
						psuNotReadyFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuChargingFailed.setImageResource(R.drawable.led_inactive);
					psu_not_ready_layout.setVisibility(View.GONE);
					psu_not_ready_separator.setVisibility(View.GONE);
					psuNotReadyFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_PHASE_MISSING) == 1) {
					psuPhaseMissing.setImageResource(R.drawable.led_red);
					psuPhaseMissing_layout.setVisibility(View.VISIBLE);
					psuPhaseMissing_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuPhaseMissingFlag) {
						psuPhaseMissingFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuPhaseMissing.setImageResource(R.drawable.led_inactive);
					psuPhaseMissing_layout.setVisibility(View.GONE);
					psuPhaseMissing_separator.setVisibility(View.GONE);
					psuPhaseMissingFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_WEAK_GRID) == 1) {
					psuWeakGrid.setImageResource(R.drawable.led_red);
					psuWeakGrid_layout.setVisibility(View.VISIBLE);
					psuWeakGrid_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuWeakGridFlag) {
						psuWeakGridFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuWeakGrid.setImageResource(R.drawable.led_inactive);
					psuWeakGrid_layout.setVisibility(View.GONE);
					psuWeakGrid_separator.setVisibility(View.GONE);
					psuWeakGridFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_MPPT_WRONG_VOLT) == 1) {
					mpptWrongVoltage.setImageResource(R.drawable.led_red);
					mpptWrongVoltage_layout.setVisibility(View.VISIBLE);
					mpptWrongVoltage_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (mpptWrongVoltageFlag) {
						mpptWrongVoltageFlag = false;
						dummyText.requestFocus();
					}

				} else {
					mpptWrongVoltage.setImageResource(R.drawable.led_inactive);
					mpptWrongVoltage_layout.setVisibility(View.GONE);
					mpptWrongVoltage_separator.setVisibility(View.GONE);
					mpptWrongVoltageFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_PERMANENTLY_OFF) == 1) {
					psuPermanentlyOff.setImageResource(R.drawable.led_red);
					psuPermanentlyOff_layout.setVisibility(View.VISIBLE);
					psuPermanentlyOff_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuPermanentlyOffFlag) {
						psuPermanentlyOffFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuPermanentlyOff.setImageResource(R.drawable.led_inactive);
					psuPermanentlyOff_layout.setVisibility(View.GONE);
					psuPermanentlyOff_separator.setVisibility(View.GONE);
					psuPermanentlyOffFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_PSU) == 1) {
					internalCommErrorPsu.setImageResource(R.drawable.led_red);
					internalCommErrorPsu_layout.setVisibility(View.VISIBLE);
					internalCommErrorPsu_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (internalCommErrorPsuFlag) {
						internalCommErrorPsuFlag = false;
						dummyText.requestFocus();
					}

				} else {
					internalCommErrorPsu.setImageResource(R.drawable.led_inactive);
					internalCommErrorPsu_layout.setVisibility(View.GONE);
					internalCommErrorPsu_separator.setVisibility(View.GONE);
					internalCommErrorPsuFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_MPPT) == 1) {
					internalCommErrorMppt.setImageResource(R.drawable.led_red);
					internalCommErrorMppt_layout.setVisibility(View.VISIBLE);
					internalCommErrorMppt_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (internalCommErrorMpptFlag) {
						internalCommErrorMpptFlag = false;
						dummyText.requestFocus();
					}

				} else {
					internalCommErrorMppt.setImageResource(R.drawable.led_inactive);
					internalCommErrorMppt_layout.setVisibility(View.GONE);
					internalCommErrorMppt_separator.setVisibility(View.GONE);
					internalCommErrorMpptFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_COMMUN_ERR_BLUETOOTH) == 1) {
					BluetoothCommError.setImageResource(R.drawable.led_red);
					internalCommErrorBt_layout.setVisibility(View.VISIBLE);
					internalCommErrorBt_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (internalCommErrorBtFlag) {
						internalCommErrorBtFlag = false;
						dummyText.requestFocus();
					}

				} else {
					BluetoothCommError.setImageResource(R.drawable.led_inactive);
					internalCommErrorBt_layout.setVisibility(View.GONE);
					internalCommErrorBt_separator.setVisibility(View.GONE);
					internalCommErrorBtFlag=true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_EXT_TEMP) == 1) {
					psuExtTempSensor.setImageResource(R.drawable.led_red);
					psuExtTempSensor_layout.setVisibility(View.VISIBLE);
					psuExtTempSensor_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuExtTempSensorFlag) {
						psuExtTempSensorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuExtTempSensor.setImageResource(R.drawable.led_inactive);
					psuExtTempSensor_layout.setVisibility(View.GONE);
					psuExtTempSensor_separator.setVisibility(View.GONE);
					psuExtTempSensorFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_PSU_INT_TEMP) == 1) {
					psuIntTempSensor.setImageResource(R.drawable.led_red);
					psuIntTempSensor_layout.setVisibility(View.VISIBLE);
					psuIntTempSensor_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (psuIntTempSensorFlag) {
						psuIntTempSensorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					psuIntTempSensor.setImageResource(R.drawable.led_inactive);
					psuIntTempSensor_layout.setVisibility(View.GONE);
					psuIntTempSensor_separator.setVisibility(View.GONE);
					psuIntTempSensorFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_IGBT_OVERCURRENT) == 1) {
					igbtOverCurrent.setImageResource(R.drawable.led_red);
					igbtOverCurrent_layout.setVisibility(View.VISIBLE);
					igbtOverCurrent_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (igbtOverCurrentFlag) {
						igbtOverCurrentFlag = false;
						dummyText.requestFocus();
					}

				} else {
					igbtOverCurrent.setImageResource(R.drawable.led_inactive);
					igbtOverCurrent_layout.setVisibility(View.GONE);
					igbtOverCurrent_separator.setVisibility(View.GONE);
					igbtOverCurrentFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERCURRENT) == 1) {
					mpptOverCurrent.setImageResource(R.drawable.led_red);
					mpptOverCurrent_layout.setVisibility(View.VISIBLE);
					mpptOverCurrent_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (mpptOverCurrentFlag) {
						mpptOverCurrentFlag = false;
						dummyText.requestFocus();
					}

				} else {
					mpptOverCurrent.setImageResource(R.drawable.led_inactive);
					mpptOverCurrent_layout.setVisibility(View.GONE);
					mpptOverCurrent_separator.setVisibility(View.GONE);
					mpptOverCurrentFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_INT_COMM_LED_ERR) == 1) {
					mpptLedCommError.setImageResource(R.drawable.led_red);
					mpptLedCommError_layout.setVisibility(View.VISIBLE);
					mpptLedCommError_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (mpptLedCommErrorFlag) {
						mpptLedCommErrorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					mpptLedCommError.setImageResource(R.drawable.led_inactive);
					mpptLedCommError_layout.setVisibility(View.GONE);
					mpptLedCommError_separator.setVisibility(View.GONE);
					mpptLedCommErrorFlag = true;
				}

				if (intent.getExtras().getInt(Global.ACTUAL_MPPT_TEMP_ERR) == 1) {
					mpptTempSensorError.setImageResource(R.drawable.led_red);
					mpptTempSensorError_layout.setVisibility(View.VISIBLE);
					mpptTempSensorError_separator.setVisibility(View.VISIBLE);
					pumpoffreasonflag = true;

					if (mpptTempSensorFlag) {
						mpptTempSensorFlag = false;
						dummyText.requestFocus();
					}

				} else {
					mpptTempSensorError.setImageResource(R.drawable.led_inactive);
					mpptTempSensorError_layout.setVisibility(View.GONE);
					mpptTempSensorError_separator.setVisibility(View.GONE);
					mpptTempSensorFlag = true;
				}

				// These indicators are updated only when the controller type is 7. For any other
				// type, their rows keep the visibility and images left by earlier broadcasts, and
				// they never set the advanced-info flag.
				if (7 == deviceSettings.getControllerType()) {
					if (intent.getExtras().getInt(Global.ACTUAL_PWM_OVERCURRENT_SHUTDOWN) == 1) {
						pwmOverCurrentShutdown
								.setImageResource(R.drawable.led_red);
						pwm_overcurrent_shutdown_layout
								.setVisibility(View.VISIBLE);
						pwm_overcurrent_shutdown_separator
								.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (pwmOverCurrentShutDownFlag) {
							pwmOverCurrentShutDownFlag = false;
							dummyText.requestFocus();
						}

					} else {
						pwmOverCurrentShutdown
								.setImageResource(R.drawable.led_inactive);
						pwm_overcurrent_shutdown_layout.setVisibility(View.GONE);
						pwm_overcurrent_shutdown_separator
								.setVisibility(View.GONE);
						pwmOverCurrentShutDownFlag = true;
					}

					// Inside the controller-type-7 block, every indicator still follows the
					// one-shot focus pattern and sets the advanced-info flag when its row is
					// shown.
					if (intent.getExtras().getInt(Global.ACTUAL_VOLTAGE_MEASUREMENT_MISMATCH) == 1) {

						voltageMeasurementMismatch
								.setImageResource(R.drawable.led_red);
						voltage_mismatch_layout
								.setVisibility(View.VISIBLE);
						voltage_mismatch_separator
								.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;
						
						if (voltageMeasurementMismatchFlag) {
							voltageMeasurementMismatchFlag = false;
							dummyText.requestFocus();
						}

					} else {
						voltageMeasurementMismatch.setImageResource(R.drawable.led_inactive);
						voltage_mismatch_layout.setVisibility(View.GONE);
						voltage_mismatch_separator.setVisibility(View.GONE);
						voltageMeasurementMismatchFlag = true;
					}

					if (intent.getExtras().getInt(Global.ACTUAL_MPPT_OVERCURRENT_SHUTDOWN) == 1) {
						mpptOverCurrentShutdown.setImageResource(R.drawable.led_red);
						mppt_overcurrent_shutdown_layout.setVisibility(View.VISIBLE);
						mppt_overcurrent_shutdown_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (mpptOverCurrentShutDownFlag) {
							mpptOverCurrentShutDownFlag = false;
							dummyText.requestFocus();
						}

					} else {
						mpptOverCurrentShutdown.setImageResource(R.drawable.led_inactive);
						mppt_overcurrent_shutdown_layout.setVisibility(View.GONE);
						mppt_overcurrent_shutdown_separator.setVisibility(View.GONE);
						mpptOverCurrentShutDownFlag = true;
					}

					if (intent.getExtras().getInt(Global.ACTUAL_INTERNAL_POWER_SUPPLY_FAULT) == 1) {

						internalPowerSupplyFault.setImageResource(R.drawable.led_red);
						internal_power_supply_fault_layout.setVisibility(View.VISIBLE);
						internal_power_supply_fault_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;
						
						if (intPowerSupplyFaultFlag) {
							intPowerSupplyFaultFlag = false;
							dummyText.requestFocus();
						}

					} else {
						internalPowerSupplyFault.setImageResource(R.drawable.led_inactive);
						internal_power_supply_fault_layout.setVisibility(View.GONE);
						internal_power_supply_fault_separator.setVisibility(View.GONE);
						intPowerSupplyFaultFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_AC_CURRENT_SENSOR_OFFSET_FAULT) == 1) {

						acCurrentSensorOffsetFault.setImageResource(R.drawable.led_red);
						ac_current_sensor_fault_layout.setVisibility(View.VISIBLE);
						ac_current_sensor_fault_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;
						
						if (acCurrentSensorFaultFlag) {
							acCurrentSensorFaultFlag = false;
							dummyText.requestFocus();
						}

					} else {
						acCurrentSensorOffsetFault.setImageResource(R.drawable.led_inactive);
						ac_current_sensor_fault_layout.setVisibility(View.GONE);
						ac_current_sensor_fault_separator.setVisibility(View.GONE);
						acCurrentSensorFaultFlag = true;
					}
					
	
					if (intent.getExtras().getInt(Global.ACTUAL_MOTOR_PHASE_DISCONNECTED) == 1) {
						motorPhaseDisconnected
								.setImageResource(R.drawable.led_red);
						motor_phase_disconnect_layout
								.setVisibility(View.VISIBLE);
						motor_phase_disconnect_separator
								.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;
						
						if (motorPhaseDisconnectedFlag) {
							motorPhaseDisconnectedFlag = false;
							dummyText.requestFocus();
						}

					} else {
						motorPhaseDisconnected.setImageResource(R.drawable.led_inactive);
						motor_phase_disconnect_layout.setVisibility(View.GONE);
						motor_phase_disconnect_separator.setVisibility(View.GONE);
						motorPhaseDisconnectedFlag= true;
					}

					if (intent.getExtras().getInt(Global.ACTUAL_PWM_BOARD_FAULT) == 1) {
						pwmBoardFault.setImageResource(R.drawable.led_red);
						pwm_board_fault_layout.setVisibility(View.VISIBLE);
						pwm_board_fault_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;
						
						if (pwmBoardFaultFlag) {
							pwmBoardFaultFlag = false;
							dummyText.requestFocus();
						}

					} else {
						pwmBoardFault.setImageResource(R.drawable.led_inactive);
						pwm_board_fault_layout.setVisibility(View.GONE);
						pwm_board_fault_separator.setVisibility(View.GONE);
						pwmBoardFaultFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_PWM_COMM_ERROR) == 1) {
						pwmCommError.setImageResource(R.drawable.led_red);
						pwm_comm_fault_layout.setVisibility(View.VISIBLE);
						pwm_comm_fault_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (pwmCommErrorFlag) {
							pwmCommErrorFlag = false;
							dummyText.requestFocus();
						}

					} else {
						pwmCommError.setImageResource(R.drawable.led_inactive);
						pwm_comm_fault_layout.setVisibility(View.GONE);
						pwm_comm_fault_separator.setVisibility(View.GONE);
						pwmCommErrorFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_POWER_STAGE_ERROR) == 1) {
						powerStageError.setImageResource(R.drawable.led_red);
						power_stage_error_layout.setVisibility(View.VISIBLE);
						power_stage_error_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (powerStageErrorFlag) {
							powerStageErrorFlag = false;
							dummyText.requestFocus();
						}

					} else {
						powerStageError.setImageResource(R.drawable.led_inactive);
						power_stage_error_layout.setVisibility(View.GONE);
						power_stage_error_separator.setVisibility(View.GONE);
						powerStageErrorFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_DC_CURRENT_SENSOR_ERROR) == 1) {
						dcCurrentSensorError.setImageResource(R.drawable.led_red);
						dc_current_sensor_error_layout.setVisibility(View.VISIBLE);
						dc_current_sensor_error_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (dcCurrentSensorErrorFlag) {
							dcCurrentSensorErrorFlag = false;
							dummyText.requestFocus();
						}

					} else {
						dcCurrentSensorError.setImageResource(R.drawable.led_inactive);
						dc_current_sensor_error_layout.setVisibility(View.GONE);
						dc_current_sensor_error_separator.setVisibility(View.GONE);
						dcCurrentSensorErrorFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_EXT_FAN_ERROR) == 1) {
						extFanError.setImageResource(R.drawable.led_red);
						ext_fan_error_layout.setVisibility(View.VISIBLE);
						ext_fan_error_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (extFanErrorFlag) {
							extFanErrorFlag = false;
							dummyText.requestFocus();
						}

					} else {
						extFanError.setImageResource(R.drawable.led_inactive);
						ext_fan_error_layout.setVisibility(View.GONE);
						ext_fan_error_separator.setVisibility(View.GONE);
						extFanErrorFlag = true;
					}
					
					if (intent.getExtras().getInt(Global.ACTUAL_INT_FAN_ERROR) == 1) {
						intFanError.setImageResource(R.drawable.led_red);
						int_fan_error_layout.setVisibility(View.VISIBLE);
						int_fan_error_separator.setVisibility(View.VISIBLE);
						pumpoffreasonflag = true;

						if (intFanErrorFlag) {
							intFanErrorFlag = false;
							dummyText.requestFocus();
						}

					} else {
						intFanError.setImageResource(R.drawable.led_inactive);
						int_fan_error_layout.setVisibility(View.GONE);
						int_fan_error_separator.setVisibility(View.GONE);
						intFanErrorFlag = true;
					}
				}

				// The advanced title is visible only if at least one advanced indicator above was
				// active in this broadcast, including the controller-type-7 ones when they apply.
				if (pumpoffreasonflag) {
					advanced_info_title.setVisibility(View.VISIBLE);
					advanced_info_title_separator.setVisibility(View.VISIBLE);
				} else {
					advanced_info_title.setVisibility(View.GONE);
					advanced_info_title_separator.setVisibility(View.GONE);
				}

			}
		}
	};
}
