package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class PumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private DeviceSettings deviceSettings;
    private Output output;

    private int levelMsg = 0;
    private CheckBox level_checkbox;
    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;
    private ImageView help_level_input_source_1, help_level_input_source_2, help_level_input_source_combine;
    private LinearLayout level_input_source_layout;
    private LinearLayout level_control_delay_l1_layout, level_control_delay_l2_layout, level_control_delay_l3_layout;
    private LinearLayout level_limit_l1_1_layout, level_limit_l2_1_layout, level_limit_l3_1_layout;
    private LinearLayout level_limit_l1_2_layout, level_limit_l2_2_layout, level_limit_l3_2_layout;
    private LinearLayout level_l1_on_off_hint_layout, level_l2_on_off_hint_layout, level_l3_on_off_hint_layout;

    // combination source type
    private int combinationSourceType = 3;

    private double maxPressureInput = 655.35;
    private double maxLevelInput = 6553.5;

    /**
     * Validates the first pressure limit and keeps the second limit on the proper side of it.
     */
    private void pressureLimit1ClickSubListener(EditText pressureLimitText, EditText limitText, TextView limitMeasure, TextView minMaxMeasure) {
        if (pressureLimitText.getText().length() <= 0) {
            pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // The entry must parse as a double; an empty field was refilled just above, but other
        // non-numeric text throws NumberFormatException here. Each check re-reads the field, so
        // the upper clamp sees text the lower clamp may have rewritten.
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            pressureLimitText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            pressureLimitText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        // The value is stored only after both clamps, so it always lies within 0.1 to
        // maxPressureInput after conversion.
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        limitMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        // With the switch flag set, Value2 must not exceed Value1; otherwise it must not be below
        // Value1. Only a Value2 on the wrong side is moved.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Value2 becomes Value1 minus a gap of 20% of Value1, but at least 0.5, never
                // below 0. Example: Value1 10 gives gap 2 and Value2 8; Value1 1 gives gap 0.5 and
                // Value2 0.5.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                limitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Value2 becomes Value1 plus the same gap, capped at maxPressureInput. Example:
                // Value1 10 gives 12; Value1 600 gives 720, capped to 655.35.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                limitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Validates the second pressure limit and corrects it against the first limit.
     */
    private void pressureLimit2ClickSubListener(EditText pressureLimitText, TextView limitMeasure, TextView minMaxMeasure) {
        if (pressureLimitText.getText().length() <= 0) {
            pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) < 0.1) {
            pressureLimitText.setText(output.outputString(0.1, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        if (output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureInput) {
            pressureLimitText.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(pressureLimitText.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true));

        limitMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0.0), maxPressureInput),
                        Output.ValueType.PRESSURE_PRECISE, true));
                pressureLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
    }

    /**
     * Restores the level-control widgets from device settings. Input 1 and input 2 are offered
     * only when their WLM flags are set, and the combination only when both are. The master
     * checkbox is clickable if any input is available.
     */
    private void loadControlByWlm() {
        boolean isLevel1Available = false, isLevel2Available = false, isLevel3Available = false, isLevelControlAvailable = false;

        if (deviceSettings.isPressureWLMFlag()) {//WLM1
            isLevel1Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_1.setClickable(isLevel1Available);

        if (deviceSettings.isPressureWLMFlag2()) {//WLM2
            isLevel2Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_2.setClickable(isLevel2Available);

        if (isLevel1Available && isLevel2Available) {
            isLevel3Available = true;
            isLevelControlAvailable = true;
        }
        level_input_source_combine.setClickable(isLevel3Available);

        level_checkbox.setClickable(isLevelControlAvailable);

        boolean isOnNow = false;
        if (isLevelControlAvailable && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // 1: input 1, 2: input 2, 3 to 5: combinations of both inputs
                switch (Global.source.values()[deviceSettings.getPressureControl1Source()].ordinal()) {
                    case 1:
                        if (isLevel1Available) {
                            isOnNow = true;
                            level_input_source_1.setChecked(true);
                            level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        if (isLevel2Available) {
                            isOnNow = true;
                            level_input_source_2.setChecked(true);
                            level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
					case 4:
					case 5:
                        if (isLevel3Available) {
                            isOnNow = true;
                            level_input_source_combine.setChecked(true);
							// The stored combination is remembered so that re-enabling the
							// combined source later writes back the same combination instead of
							// the default 3.
							this.combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
                            level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l3_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l3_layout.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }

        // set OnCheckedChangeListener after initialization
        if (isLevel1Available) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }

        if (isLevel2Available) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }

        if (isLevel3Available) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }

        if (isOnNow) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            // levelMsg is reset before setChecked, because the master checkbox listener is
            // attached only afterwards at the end of this method.
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            // levelMsg becomes 1 only when no WLM input exists at all. An available but
            // switched-off control leaves levelMsg unchanged.
            if (!isLevelControlAvailable) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        level_checkbox.setOnCheckedChangeListener(levelCheckboxOnCheckedChangeListener);
    }
	
	/**
	 * Offers the level control types for the source button buttonId. Only one source may drive the
	 * control. If control is already on, this button is unchecked again and a hint toast is shown.
	 */
	private void levelControlTypeSelection(final int buttonId) {
		String[] types = {getString(R.string.feature_level_on_off)};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.feature_help_hint20));
		builder.setItems(types, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
					case 0:
						if (deviceSettings.isPressureInputControl1Flag()) {
							resetLevelControl(buttonId);
							
							BaseUtils.showToast(PumpFeaturesPSK2A.this,getString(R.string.feature_help_hint19), Toast.LENGTH_SHORT);
						} else {
							// The flag and the source are set together here, and resetLevelControl
							// clears them together.
							deviceSettings.setPressureInputControl1Flag(true);

							switch (buttonId) {
								case R.id.level_input_source_1:
									deviceSettings.setPressureControl1Source(Global.source.INPUT_1.ordinal());
									level_l1_on_off_hint_layout.setVisibility(View.VISIBLE);
									level_limit_l1_1_layout.setVisibility(View.VISIBLE);
									level_limit_l1_2_layout.setVisibility(View.VISIBLE);
									level_control_delay_l1_layout.setVisibility(View.VISIBLE);
									break;
								case R.id.level_input_source_2:
									deviceSettings.setPressureControl1Source(Global.source.INPUT_2.ordinal());
									level_l2_on_off_hint_layout.setVisibility(View.VISIBLE);
									level_limit_l2_1_layout.setVisibility(View.VISIBLE);
									level_limit_l2_2_layout.setVisibility(View.VISIBLE);
									level_control_delay_l2_layout.setVisibility(View.VISIBLE);
									break;
								case R.id.level_input_source_combine:
									// The combined button writes combinationSourceType, which is 3
									// until loadControlByWlm reads a stored combination of 3 to 5.
									deviceSettings.setPressureControl1Source(combinationSourceType);
									level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
									level_l3_on_off_hint_layout.setVisibility(View.VISIBLE);
									level_limit_l3_1_layout.setVisibility(View.VISIBLE);
									level_limit_l3_2_layout.setVisibility(View.VISIBLE);
									level_control_delay_l3_layout.setVisibility(View.VISIBLE);
									break;
							}                            
						}
						break;
					default:
						resetLevelControl(buttonId);
						break;
				}
			}
		});
		// Dismissing the dialog without a choice unchecks the button so the UI does not show a
		// source that was never stored.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				resetLevelControl(buttonId);
			}
		});
		builder.show();
	}

    //reset Pressure Level Control infomation
    private void resetLevelControl(int buttonId) {
        switch (buttonId) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_l1_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal() && deviceSettings.isPressureWLMFlag()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_l2_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);

                if (deviceSettings.getPressureControl1Source() == Global.source.INPUT_2.ordinal() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                level_l3_on_off_hint_layout.setVisibility(View.GONE);
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                // The combined source counts as this button's only when it equals the remembered
                // combinationSourceType and both WLM inputs are present.
                if (deviceSettings.getPressureControl1Source() == this.combinationSourceType && deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                    deviceSettings.setPressureInputControl1Flag(false);
                }
                break;
        }
    }

    /**
     * Validates the first level limit and keeps the second limit on the proper side of it.
     */
    private void levelLimit1ClickSubListener(EditText levelLimitText, EditText limitText, TextView limitMeasure, TextView minMaxMeasure) {
        //check level_limit_1_text
        if (levelLimitText.getText().length() <= 0) {
            levelLimitText.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true) < 0.1) {
            levelLimitText.setText(output.outputString(0.1, Output.ValueType.WATER_LEVEL, true, false));
        }
        if (output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxLevelInput) {
            levelLimitText.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL, true, false));
        }
        deviceSettings.setPressureInputControl1Value1(output.convertValue(Double.parseDouble(levelLimitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));

        limitMeasure.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        minMaxMeasure.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));

        if (deviceSettings.isPressureSwitchControl1Flag()) {
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                // Example: a field value of 10 gives a gap of max(0.5, 2) = 2, so the second field
                // shows 8; 1 gives 0.5. The result is never below 0 and never above maxLevelInput.
                limitText.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(levelLimitText.getText().toString()) - Math.max(0.5, 0.2 * Double.parseDouble(levelLimitText.getText().toString())), 0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                // Value2 is read back from the text just written, so the stored value matches the
                // formatted display rather than the unrounded sum.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        } else {
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                // Example: a field value of 10 gives 12; 6000 gives 7200, capped to 6553.5.
                limitText.setText(output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(levelLimitText.getText().toString()) + Math.max(0.5, 0.2 * Double.parseDouble(levelLimitText.getText().toString())), 0), maxLevelInput),
                        Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(limitText.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }
    }
}
