package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public	class NewPumpFeaturesPS2 extends AppCompatActivity {

	private static final String TAG;

	private Output output;
	private DeviceSettings deviceSettings;

	private CheckBox level_input_source_1;
	private CheckBox level_input_source_2;
	private CheckBox level_input_source_combine;
	private CheckBox pressure_input_source_combine;

	/**
	 * Labels for the combination dialog. Their order must match indices 0 to 2 in the click
	 * handler below.
	 */
	private String[] combinationSource = null;
	private int combinationSourceType = 3;

	private LinearLayout level_control_delay_l1_layout;
	private LinearLayout level_control_delay_l2_layout;
	private LinearLayout level_control_delay_l3_layout;

	/**
	 * Upper clamp for limit values. It is compared against the converted value, not against the
	 * text shown.
	 */
	private double maxLevelInput = 6553.5;

	private LinearLayout level_limit_l1_1_layout;
	private EditText level_limit_l1_1_value;
	private TextView level_limit_l1_1_unit;
	private LinearLayout level_limit_l1_2_layout;
	private EditText level_limit_l1_2_value;
	private TextView level_limit_l1_2_unit;

	private LinearLayout level_limit_l2_1_layout;
	private EditText level_limit_l2_1_value;
	private TextView level_limit_l2_1_unit;
	private LinearLayout level_limit_l2_2_layout;
	private EditText level_limit_l2_2_value;
	private TextView level_limit_l2_2_unit;

	private LinearLayout level_limit_l3_1_layout;
	private EditText level_limit_l3_1_value;
	private TextView level_limit_l3_1_unit;
	private LinearLayout level_limit_l3_2_layout;
	private EditText level_limit_l3_2_value;
	private TextView level_limit_l3_2_unit;

	CompoundButton.OnCheckedChangeListener levelSourceOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@SuppressLint("SetTextI18n")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only user taps get past this check. Checked-state changes made from code leave the
			// button unpressed and return here, so the resets below do not re-enter this listener.
			if (!buttonView.isPressed()) {
				return;
			}
			final int id = buttonView.getId();

			if (isChecked) {
				if (id == R.id.level_input_source_combine) {
					AlertDialog.Builder mBuilder = new AlertDialog.Builder(NewPumpFeaturesPS2.this);
					mBuilder.setTitle(getString(R.string.feature_help_hint24));
					mBuilder.setItems(combinationSource, new DialogInterface.OnClickListener() {
						@SuppressLint("SetTextI18n")
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// Index 0 maps to input 1 minus 2, 1 to input 2 minus 1, and 2 to
							// input 1 plus 2. Any other index falls back to input 1 minus 2.
							switch (which) {
								case 0:
									combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
									pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
									break;
								case 1:
									combinationSourceType = Global.source.INPUT_2_MINUS_1.ordinal();
									pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
									break;
								case 2:
									combinationSourceType = Global.source.INPUT_1_PLUS_2.ordinal();
									pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
									break;
								default:
									combinationSourceType = Global.source.INPUT_1_MINUS_2.ordinal();
									pressure_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
									break;
							}
						}
					});
					// The dialog cannot be dismissed without a choice, so one of the cases below
					// always runs.
					mBuilder.setCancelable(false);
					mBuilder.show();
				}
			} else {
				resetLevelControl(id);
			}

			if (isChecked) {
				switch (id) {
					// The single inputs and the combination exclude each other. Checking L1 or L2
					// first resets the combination if it is on.
					case R.id.level_input_source_1: // L1
						if (level_input_source_combine.isChecked()) {
							resetLevelControl(R.id.level_input_source_combine);
						}
						// L1 takes control slot 1 with input 1 as its source.
						deviceSettings.setPressureInputControl1Flag(true);
						deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
						level_limit_l1_1_layout.setVisibility(View.VISIBLE);
						level_limit_l1_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l1_layout.setVisibility(View.VISIBLE);
						break;

					case R.id.level_input_source_2: // L2
						if (level_input_source_combine.isChecked()) {
							resetLevelControl(R.id.level_input_source_combine);
						}
						deviceSettings.setPressureInputControl2Flag(true);
						level_limit_l2_1_layout.setVisibility(View.VISIBLE);
						level_limit_l2_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l2_layout.setVisibility(View.VISIBLE);
						break;

					// The combination also takes control slot 1, with the chosen combination as
					// its source. That is why both single inputs are reset first.
					case R.id.level_input_source_combine: // L3
						// l1, l2 off
						if (level_input_source_1.isChecked()) {
							resetLevelControl(R.id.level_input_source_1);
						}
						if (level_input_source_2.isChecked()) {
							resetLevelControl(R.id.level_input_source_2);
						}

						deviceSettings.setPressureInputControl1Flag(true);
						deviceSettings.setPressureControl1Source(combinationSourceType);
						level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
						level_limit_l3_1_layout.setVisibility(View.VISIBLE);
						level_limit_l3_2_layout.setVisibility(View.VISIBLE);
						level_control_delay_l3_layout.setVisibility(View.VISIBLE);
						break;

					default:
						break;
				}
			} else {
				// L1 off, L2 off, L3 off
				resetLevelControl(id);
			}
		}
	};

	/**
	 * Checks a level limit when its field loses focus. An empty field is refilled with the stored
	 * value. The entered value is converted and clamped to the range 0.1 to maxLevelInput, then
	 * stored. After that, the second limit is moved if it is on the wrong side of the first.
	 */
	View.OnFocusChangeListener levelLimit1OnFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				final int id = v.getId(); // current id

				try {
					if (id == level_limit_l1_1_value.getId()) {
						// Refilling an empty field keeps parseDouble below from throwing on empty
						// text.
						if (level_limit_l1_1_value.getText().length() <= 0) {
							level_limit_l1_1_value.setText(
									output.outputString(
											deviceSettings.getPressureInputControl1Value1(),
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						// The bounds apply after conversion. If they are broken, the field is
						// rewritten with the bound formatted for display, and the next check and
						// the store re-parse that text.
						if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l1_1_value.setText(
									output.outputString(
											0.1,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l1_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l1_1_value.setText(
									output.outputString(
											maxLevelInput,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}

						// Parse again from the text, because either clamp above may have replaced
						// it.
						deviceSettings.setPressureInputControl1Value1(
								output.convertValue(
										Double.parseDouble(level_limit_l1_1_value.getText().toString()),
										Output.ValueType.WATER_LEVEL, true));

						// Both unit labels are refreshed, so the second field's unit matches even
						// when its value is not changed.
						level_limit_l1_1_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));
						level_limit_l1_2_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));

						// With the switch flag set, limit 2 must not be above limit 1. Without it,
						// limit 2 must not be below limit 1. A violating limit 2 is moved by a gap
						// of max(0.5, 20% of limit 1) and clamped to 0..maxLevelInput. For
						// example, limit 1 = 10 gives a gap of 2, so 8 or 12 before convertValue.
						// Limit 1 = 2 gives a gap of max(0.5, 0.4) = 0.5, so 1.5 or 2.5.
						if (deviceSettings.isPressureSwitchControl1Flag()) {
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								// The field shows the moved limit 2 so the display matches the
								// stored value.
								level_limit_l1_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl1Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						} else {
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								level_limit_l1_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl1Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						}
					} else if (id == level_limit_l2_1_value.getId()) {
						if (level_limit_l2_1_value.getText().length() <= 0) {
							level_limit_l2_1_value.setText(
									output.outputString(
											deviceSettings.getPressureInputControl2Value1(),
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l2_1_value.setText(
									output.outputString(
											0.1,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l2_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l2_1_value.setText(
									output.outputString(
											maxLevelInput,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}

						deviceSettings.setPressureInputControl2Value1(
								output.convertValue(
										Double.parseDouble(level_limit_l2_1_value.getText().toString()),
										Output.ValueType.WATER_LEVEL, true));

						level_limit_l2_1_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));
						level_limit_l2_2_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));

						// Same rule as for L1, applied to control slot 2.
						if (deviceSettings.isPressureSwitchControl2Flag()) {
							if (deviceSettings.getPressureInputControl2Value1() < deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl2Value1() - Math.max(0.5, deviceSettings.getPressureInputControl2Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								level_limit_l2_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl2Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						} else {
							if (deviceSettings.getPressureInputControl2Value1() > deviceSettings.getPressureInputControl2Value2()) {
								deviceSettings.setPressureInputControl2Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl2Value1() + Math.max(0.5, deviceSettings.getPressureInputControl2Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								level_limit_l2_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl2Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						}
					} else if (id == level_limit_l3_1_value.getId()) {
						// The combination fields read and write the control slot 1 values, the
						// same values as L1, because the combination uses that slot.
						if (level_limit_l3_1_value.getText().length() <= 0) {
							level_limit_l3_1_value.setText(
									output.outputString(
											deviceSettings.getPressureInputControl1Value1(),
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
							level_limit_l3_1_value.setText(
									output.outputString(
											0.1,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}
						if (output.convertValue(Double.parseDouble(level_limit_l3_1_value.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
							level_limit_l3_1_value.setText(
									output.outputString(
											maxLevelInput,
											Output.ValueType.WATER_LEVEL,
											true, false));
						}

						deviceSettings.setPressureInputControl1Value1(
								output.convertValue(
										Double.parseDouble(level_limit_l3_1_value.getText().toString()),
										Output.ValueType.WATER_LEVEL, true));

						level_limit_l3_1_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));
						level_limit_l3_2_unit.setText(
								output.outputString(
										0.0,
										Output.ValueType.WATER_LEVEL,
										false, true));

						if (deviceSettings.isPressureSwitchControl1Flag()) {
							if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								level_limit_l3_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl1Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						} else {
							if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
								deviceSettings.setPressureInputControl1Value2(
										output.convertValue(
												Math.min(
														Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1()*0.2), 0),
														maxLevelInput
												),
												Output.ValueType.WATER_LEVEL, true));
								level_limit_l3_2_value.setText(
										output.outputString(
												deviceSettings.getPressureInputControl1Value2(),
												Output.ValueType.WATER_LEVEL,
												true, false));
							}
						}
					}
				} catch (Exception e) {
					if (id == level_limit_l1_1_value.getId()) {
						level_limit_l1_1_value.setText(
								output.outputString(
										deviceSettings.getPressureInputControl1Value1(),
										Output.ValueType.WATER_LEVEL,
										true, false));
					} else if (id == level_limit_l2_1_value.getId()) {
						level_limit_l2_1_value.setText(
								output.outputString(
										deviceSettings.getPressureInputControl2Value1(),
										Output.ValueType.WATER_LEVEL,
										true, false));
					} else if (id == level_limit_l3_1_value.getId()) {
						level_limit_l3_1_value.setText(
								output.outputString(
										deviceSettings.getPressureInputControl1Value1(),
										Output.ValueType.WATER_LEVEL,
										true, false));
					}
					Log.e(TAG, "Exception: " + e.getMessage(), e);
				}
			}
		}
	};

}
