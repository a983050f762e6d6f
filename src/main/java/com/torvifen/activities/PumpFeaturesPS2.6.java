package com.torvifen.activities;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.concurrent.atomic.AtomicInteger;

public class PumpFeaturesPS2 extends AppCompatActivity {
	private static final String TAG = PumpFeaturesPS2.class.getSimpleName();
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

	private PumpDatabase pumpDatabase;
	private DeviceSettings deviceSettings;
	private Output output;

	private Button rttimer_on_value;

	private CheckBox constant_stop_flow_checkbox, sun_switch_activate_checkbox, pump_speed_activate_checkbox, power_pack_activate_checkbox;

	private ImageView binary_output_arrow, binary_output_line;
	private CheckBox sun_switch_stop_pump_checkbox, source_low_activate_checkbox, tank_full_activate_checkbox;

	private EditText set_amount_value, irrLimitEt;

	private LinearLayout constant_flow_layout_l2, flow_stop_value_l2_layout, binary_output_overview, sun_switch_stop_pump_layout,
		power_pack_activate_layout, IrrLimitLabelLine1, IrrLimitLabelLine2, IrrLimitValueLine1;

	private boolean binaryOutputPumpSpeed, binaryOutputSunSwitch, binaryOutputSourceLow, binaryOutputTankFull;

	private Bundle extras;

	Bundle originalExtras = new Bundle();

	CompoundButton.OnCheckedChangeListener constantStopFlowCheckboxOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			// Returns unless the user is pressing the box, so setChecked calls made from code
			// while it is not pressed do not rewrite the constant-value settings.
			if (compoundButton.isPressed() == false)
				return;

			if (checked) {
				// Constant stop flow cannot be combined with constant flow, constant pressure or
				// constant stop pressure, so the box is reverted and a hint is shown.
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal()
					|| deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal()) {
					BaseUtils.showToast(PumpFeaturesPS2.this, PumpFeaturesPS2.this.getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
					constant_stop_flow_checkbox.setChecked(false);
					constant_flow_layout_l2.setVisibility(View.GONE);
				} else {
					constant_stop_flow_checkbox.setChecked(true);
					constant_flow_layout_l2.setVisibility(View.VISIBLE);
					flow_stop_value_l2_layout.setVisibility(View.VISIBLE);
					deviceSettings.setConstantValueSetting(Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal());
					deviceSettings.setConstantValueSource(Global.source.BINARY_FLOW.ordinal());
				}
			} else {
				constant_stop_flow_checkbox.setChecked(false);
				constant_flow_layout_l2.setVisibility(View.GONE);
				flow_stop_value_l2_layout.setVisibility(View.GONE);

				// Clears the setting only if this box set it (stop flow from the binary flow
				// source), so a stop-flow setting from another source is kept.
				if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
					deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
					deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
				}
			}
		}
	};

	View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				try {

					// An empty field is refilled with the stored value before parsing.
					if (irrLimitEt.getText().length() <= 0)
						irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));

					// Clamp the irradiation limit to 50..550 W/m²
					if (output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true) > 550.0)
						irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));

					// The 50 and 550 bounds are checked against the converted value, not the
					// displayed text, and the upper bound is applied before the lower one.
					if (output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true) < 50.0)
						irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));

					// Integer.parseInt throws on decimal text, which falls to the catch and
					// restores the stored value.
					String tempString = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
					irrLimitEt.setText(tempString);
					deviceSettings.setSunswitchLimitValue1((int) output.convertValue((Double.parseDouble(irrLimitEt.getText().toString())), Output.ValueType.WATTPERSQM, true));
				} catch (Exception ex) {
					// Any parse or conversion failure leaves the stored limit unchanged and shows
					// it again.
					irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
					Log.e(TAG, "Exception: " + ex.getMessage(), ex);
				}
			}
		}
	};

	private View.OnClickListener binaryOutputClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// isShown() is also false when a parent is hidden, so a click then expands the
			// section.
			if (binary_output_overview.isShown()) {
				binary_output_overview.setVisibility(View.GONE);
				binary_output_arrow.setImageResource(R.drawable.expand_more);
				binary_output_line.clearFocus();
			} else {
				binary_output_overview.setVisibility(View.VISIBLE);
				binary_output_arrow.setImageResource(R.drawable.expand_less);
				binary_output_line.requestFocus();
			}
		}
	};

	CompoundButton.OnCheckedChangeListener pumpSpeedOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			// setChecked with an unchanged value does not fire the listener again.
			pump_speed_activate_checkbox.setChecked(checked);

			if (checked) {
				// Pump speed and power pack exclude each other; unchecking the power pack runs its
				// listener, which resets the sun switch setting to 0.
				power_pack_activate_checkbox.setChecked(false);
			}

			// The flag must be set before checkBinaryOutputSettings() recomputes the combined
			// value.
			binaryOutputPumpSpeed = checked;

			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	CompoundButton.OnCheckedChangeListener sunswitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			sun_switch_activate_checkbox.setChecked(checked);

			if (checked) {
				sun_switch_stop_pump_layout.setVisibility(View.VISIBLE);

				if (pumpDatabase != null) {
					// The power pack option is offered only for controllers whose name contains
					// "PS2-1800"; without a database it stays hidden.
					if (pumpDatabase.getPumpController().contains("PS2-1800"))
						power_pack_activate_layout.setVisibility(View.VISIBLE);
					else
						power_pack_activate_layout.setVisibility(View.GONE);

				} else
					power_pack_activate_layout.setVisibility(View.GONE);

			} else {
				// Unchecking these sub-options fires their own listeners, which update the binary
				// output flags.
				sun_switch_stop_pump_checkbox.setChecked(false);
				power_pack_activate_checkbox.setChecked(false);
				sun_switch_stop_pump_layout.setVisibility(View.GONE);
				power_pack_activate_layout.setVisibility(View.GONE);
				IrrLimitLabelLine1.setVisibility(View.GONE);
				IrrLimitLabelLine2.setVisibility(View.GONE);
				IrrLimitValueLine1.setVisibility(View.GONE);

			}

		}
	};

	CompoundButton.OnCheckedChangeListener sunswitchOption1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			sun_switch_stop_pump_checkbox.setChecked(checked);

			if (checked)
				power_pack_activate_checkbox.setChecked(false);

			binaryOutputSunSwitch = checked;

			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	CompoundButton.OnCheckedChangeListener sourceLowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			source_low_activate_checkbox.setChecked(checked);

			if (checked) {
				power_pack_activate_checkbox.setChecked(false);
			}

			binaryOutputSourceLow = checked;

			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
			tank_full_activate_checkbox.setChecked(checked);

			if (checked) {
				power_pack_activate_checkbox.setChecked(false);
			}

			binaryOutputTankFull = checked;

			deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
		}
	};

	CompoundButton.OnCheckedChangeListener powerPackOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

			// Nothing is stored until the dialog is answered; the box already shows checked
			// meanwhile.
			if (checked) {
				// Enabling the power pack needs confirmation; it clears the other binary outputs
				AlertDialog.Builder builder = new AlertDialog.Builder(PumpFeaturesPS2.this);
				builder.setTitle(getString(R.string.feature_hint1));
				builder.setMessage(getString(R.string.feature_hint2));
				// Not cancelable, so one of the two buttons always runs and the box never stays
				// checked without a decision.
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						deviceSettings.setSunswitchSettings(2);
						power_pack_activate_checkbox.setChecked(true);

						// Each of these fires its listener with false, clearing its flag and
						// recomputing the binary output settings.
						pump_speed_activate_checkbox.setChecked(false);
						sun_switch_stop_pump_checkbox.setChecked(false);
						source_low_activate_checkbox.setChecked(false);
						tank_full_activate_checkbox.setChecked(false);

						if (pumpDatabase != null) {
							if (pumpDatabase.getPumpController().contains("PS2-1800")) {
								IrrLimitLabelLine1.setVisibility(View.VISIBLE);
								IrrLimitLabelLine2.setVisibility(View.VISIBLE);
								IrrLimitValueLine1.setVisibility(View.VISIBLE);

							} else {
								IrrLimitLabelLine1.setVisibility(View.GONE);
								IrrLimitLabelLine2.setVisibility(View.GONE);
								IrrLimitValueLine1.setVisibility(View.GONE);
							}
						} else {
							IrrLimitLabelLine1.setVisibility(View.GONE);
							IrrLimitLabelLine2.setVisibility(View.GONE);
							IrrLimitValueLine1.setVisibility(View.GONE);
						}

						// Recomputed once more after all flags have been cleared.
						deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
						// Moves focus to the limit field, so leaving it later runs the range
						// check.
						irrLimitEt.requestFocus();
					}
				});

				builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Unchecking fires this listener with false, whose else branch sets the
						// sun switch setting to 0.
						power_pack_activate_checkbox.setChecked(false);
						IrrLimitLabelLine1.setVisibility(View.GONE);
						IrrLimitLabelLine2.setVisibility(View.GONE);
						IrrLimitValueLine1.setVisibility(View.GONE);

						deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
					}
				});

				AlertDialog dlg = builder.create();
				DialogHelper.showDialogWithCheck(PumpFeaturesPS2.this, dlg);
			} else {
				deviceSettings.setSunswitchSettings(0);
				power_pack_activate_checkbox.setChecked(false);
				IrrLimitLabelLine1.setVisibility(View.GONE);
				IrrLimitLabelLine2.setVisibility(View.GONE);
				IrrLimitValueLine1.setVisibility(View.GONE);
				deviceSettings.setBinaryOutputSettings(checkBinaryOutputSettings());
			}

		}
	};

	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			// Default pump number depending on the device class.
			if (deviceSettings.getPumpNo() == 0) {
				switch (deviceSettings.getDeviceClass()) {
				case 2:
					deviceSettings.setPumpNo(1);
					break;
				case 3:
					deviceSettings.setPumpNo(500);
					break;
				case 4:
					deviceSettings.setPumpNo(5000);
					// Class 4 also resets the controller type.
					deviceSettings.setControllerType(0);
					break;
				}
			}

			saveSystem();
		}
	};

	private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			cancelSystem();
		}
	};

	private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Going offline discards unsaved edits by reloading the controls from
				// originalExtras. An intent without extras throws the NullPointerException caught
				// below.
				if (intent.getExtras().getBoolean(Global.ONLINE_STATUS) == false) {
					extras = originalExtras;
					loadControls();
				}

				setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
			} catch (NullPointerException ex) {
				Log.e(TAG, "Exception: " + ex.getMessage(), ex);
			}
		}
	};

	private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showDialog(0);
		}
	};

	private TimePickerDialog.OnTimeSetListener rtRunTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourPicker, int minPicker) {
			if (extras.getBoolean(Global.ONLINE_STATUS)) {
				// Stored as minutes since midnight, e.g. 7:30 gives 7 * 60 + 30 = 450.
				deviceSettings.setAmountResetTime(hourPicker * 60 + minPicker);
				rttimer_on_value.setText(Output.timeFormat.format(hourPicker) + ":" + Output.timeFormat.format(minPicker));

				// The suffix is added for hours 0 to 12, 12 included.
				if (hourPicker <= 12) {
					rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
				}

				set_amount_value.requestFocus();
			} else {
				// Offline, the picked time is dropped and the stored value is shown again, e.g.
				// 450 gives hour 7, minute 30.
				rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
				if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
					rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
				}
			}
		}
	};

	private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getExtras() != null)
				setIrradiationValue((int)intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
		}
	};
}
