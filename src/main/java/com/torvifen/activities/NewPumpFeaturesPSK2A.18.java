package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * This screen edits the pressure switch and constant pressure features for input 1. It reads from
 * deviceSettings and writes each edited number back when its field loses focus.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    private Output output;

    private DeviceSettings deviceSettings;
    /**
     * This is the upper bound for pressure limits, and the value limit 1 shows when it is unset.
     */
    private double maxPressureInput = 655.35;

    private CheckBox pressure_l1_on_off_checkbox;
    private LinearLayout pressure_limit_l1_1_layout;
    private LinearLayout pressure_limit_l1_2_layout;
    private Button pressure_limit_l1_1_button;
    private Button pressure_limit_l1_2_button;
    private EditText pressure_limit_l1_1_value;
    private EditText pressure_limit_l1_2_value;
    private TextView pressure_limit_l1_1_unit;
    private TextView pressure_limit_l1_2_unit;
    private LinearLayout pressure_control_delay_l1_layout;
    private EditText pressure_control_delay_l1_value;

    private CheckBox constant_pressure_l1_checkbox;
    private LinearLayout constant_pressure_control_l1_layout;
    private EditText pressure_set_point_l1_value;
    private TextView pressure_set_point_l1_unit;
    private TextView pressure_Kp_label_l1;
    private EditText pressure_Kp_value_l1;
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private EditText max_pressure_threshold_l1_value;
    private TextView max_pressure_threshold_l1_unit;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private EditText max_overshoot_tolerance_l1_value;
    private LinearLayout max_restart_condition_l1_line;
    private Spinner max_restart_l1_spinner;
    private LinearLayout max_restart_condition_l1_layout;
    private EditText max_restart_condition_l1_value;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private EditText min_pressure_threshold_l1_value;
    private TextView min_pressure_threshold_l1_unit;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private EditText min_overshoot_tolerance_l1_value;
    private LinearLayout min_restart_condition_l1_line;
    private Spinner min_restart_l1_spinner;
    private LinearLayout min_restart_condition_l1_layout;
    private EditText min_restart_condition_l1_value;

    /**
     * This binds the views of the pressure switch and constant pressure layouts and fills them
     * from deviceSettings. It then attaches the listeners. deviceSettings and output must be set
     * before it is called, since both are used without checks.
     */
    @SuppressLint("SetTextI18n")
    private void initiatePressureControlLayout_l1() {
        View pressureView = findViewById( R.id.pressure_switch_control_1 );
        pressure_l1_on_off_checkbox = (CheckBox) pressureView.findViewById(R.id.pressure_on_off_checkbox);
        // Each found view gets a new id. After that, looking up the shared layout id no longer
        // returns this view, and only the fields here hold a reference to it.
        pressure_l1_on_off_checkbox.setId(generateViewId());
        pressure_limit_l1_1_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l1_1_layout.setId(generateViewId());
        pressure_limit_l1_2_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l1_2_layout.setId(generateViewId());
        pressure_limit_l1_1_button = (Button) pressureView.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l1_1_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_1_button);
        pressure_limit_l1_2_button = (Button) pressureView.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l1_2_button.setId(generateViewId());
        BaseUtils.enableButton(this, pressure_limit_l1_2_button);
        pressure_limit_l1_1_value = (EditText) pressureView.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l1_1_value.setId(generateViewId());
        pressure_limit_l1_2_value = (EditText) pressureView.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l1_2_value.setId(generateViewId());
        pressure_limit_l1_1_unit = (TextView) pressureView.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l1_1_unit.setId(generateViewId());
        pressure_limit_l1_2_unit = (TextView) pressureView.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l1_2_unit.setId(generateViewId());

        pressure_l1_on_off_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        // A negative stored limit counts as not set. The field then shows maxPressureInput, but
        // nothing is written back to deviceSettings here.
        if (deviceSettings.getPressureInputControl1Value1() < 0) {
            pressure_limit_l1_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_1_value.invalidate();
        pressure_limit_l1_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The unit label is filled by the same formatter, with the flag pair reversed from the one
        // used for the value fields.
        pressure_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative limit 2 counts as not set and shows 1.5. The stored value stays as it was
        // unless the ordering check below replaces it.
        if (deviceSettings.getPressureInputControl1Value2() < 0) {
            pressure_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE, true, false));
        } else {
            pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_limit_l1_2_value.invalidate();
        pressure_limit_l1_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));
            // With the flag set, limit 1 is the "above" point and limit 2 the "below" point, so
            // limit 2 has to sit under limit 1. If it does not, limit 2 is moved down by 20% of
            // limit 1, or by at least 0.5, and kept within 0 to maxPressureInput. For example,
            // limit 1 = 3.0 gives 3.0 - max(0.5, 0.6) = 2.4, and limit 1 = 0.3 gives max(0.3 -
            // 0.5, 0) = 0. The result is passed through convertValue before it is stored.
            if (deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() - Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        } else {
            pressure_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));
            // Without the flag the roles swap, so limit 2 has to sit above limit 1. For example,
            // limit 1 = 1.0 gives limit 2 = 1.0 + max(0.5, 0.2) = 1.5, and limit 1 = 10 gives 10 +
            // 2 = 12. The cap at maxPressureInput stops the step from going past the input range.
            if (deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {
                deviceSettings.setPressureInputControl1Value2(
                        output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() + Math.max(0.5, (deviceSettings.getPressureInputControl1Value1() * 0.2)), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE, true));
                pressure_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE, true, false));
            }
        }
        pressure_limit_l1_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l1_2_button.setOnClickListener(pressureLimitClickListener);
        pressure_control_delay_l1_layout = (LinearLayout) pressureView.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l1_layout.setId(generateViewId());
        pressure_control_delay_l1_value = (EditText) pressureView.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l1_value.setId(generateViewId());
        // The shown delay is held to 0..255, the same range the focus listener allows on the way
        // back in.
        if (deviceSettings.getPressureControl1Delay() < 0) {
            pressure_control_delay_l1_value.setText("0");
        } else if (deviceSettings.getPressureControl1Delay() > 255) {
            pressure_control_delay_l1_value.setText("255");
        } else {
            pressure_control_delay_l1_value.setText("" + deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l1_value.invalidate();
        pressure_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // An empty field is filled with "0" before it is parsed, because
                    // Integer.parseInt throws on an empty string.
                    if (pressure_control_delay_l1_value.getText().length() <= 0) {
                        pressure_control_delay_l1_value.setText("0");
                    }
                    // Entries above 255 are cut back to 255 before they are stored. The delay
                    // written to deviceSettings is therefore never above 255.
                    if (Integer.parseInt(pressure_control_delay_l1_value.getText().toString()) > 255) {
                        pressure_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l1_value.getText().toString()));
                }
            }
        });

        View constantPressureView = findViewById(R.id.constant_pressure_1);
        constant_pressure_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.constant_pressure_checkbox);
        constant_pressure_l1_checkbox.setId(generateViewId());
        constant_pressure_control_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l1_layout.setId(generateViewId());
        pressure_set_point_l1_value = (EditText) constantPressureView.findViewById(R.id.set_point_value);
        pressure_set_point_l1_value.setId(generateViewId());
        pressure_set_point_l1_unit = (TextView) constantPressureView.findViewById(R.id.set_point_unit);
        pressure_set_point_l1_unit.setId(generateViewId());
        pressure_Kp_label_l1 = (TextView) constantPressureView.findViewById(R.id.kp_label);
        pressure_Kp_label_l1.setId(generateViewId());
        pressure_Kp_value_l1 = (EditText) constantPressureView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l1.setId(generateViewId());
        inversion_pressure_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.pressure_inversion_checkbox);
        inversion_pressure_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.max_pressure_threshold_checkbox);
        max_pressure_threshold_l1_checkbox.setId(generateViewId());
        max_pressure_threshold_l1_value_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_pressure_threshold_value_layout);
        max_pressure_threshold_l1_value_layout.setId(generateViewId());
        max_pressure_threshold_l1_value = (EditText) constantPressureView.findViewById(R.id.max_pressure_threshold_value);
        max_pressure_threshold_l1_value.setId(generateViewId());
        max_pressure_threshold_l1_unit = (TextView) constantPressureView.findViewById(R.id.max_pressure_threshold_unit);
        max_pressure_threshold_l1_unit.setId(generateViewId());
        max_overshoot_tolerance_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_l1_layout.setId(generateViewId());
        max_overshoot_tolerance_l1_title = (LinearLayout) constantPressureView.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_l1_title.setId(generateViewId());
        max_overshoot_tolerance_l1_value = (EditText) constantPressureView.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_l1_value.setId(generateViewId());
        max_restart_condition_l1_line = (LinearLayout) constantPressureView.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_l1_line.setId(generateViewId());
        max_restart_l1_spinner = (Spinner) constantPressureView.findViewById(R.id.max_restart_condition_spinner);
        max_restart_l1_spinner.setId(generateViewId());
        max_restart_condition_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_l1_layout.setId(generateViewId());
        max_restart_condition_l1_value = (EditText) constantPressureView.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_l1_value.setId(generateViewId());

        // The listener is attached before the initial state is set, so setChecked(true) below runs
        // it. An inversion bit that is clear leaves the box in its layout default, and no listener
        // call is made.
        inversion_pressure_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // Bit 4 stands for inversion. It is only shown as checked for constant pressure evo 1 fed
        // from input 1.
        if (((deviceSettings.getConstantEvoSettings() & 4) == 4) &&
            (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
            (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
          inversion_pressure_l1_checkbox.setChecked(true);
        }
        // Bit 2 of the evo settings stands for the maximum threshold. It only counts when constant
        // pressure evo 1 is the selected setting and input 1 is the source. Setting the box to
        // false on a box that is already unchecked does not run the listener.
        max_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        if (((deviceSettings.getConstantEvoSettings() & 2) == 2) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
            max_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            max_pressure_threshold_l1_checkbox.setChecked(false);
        }
        // The stored accept time is held to 0..255 for display only. deviceSettings is not changed
        // until the field loses focus.
        if (deviceSettings.getConstantMaxAcceptTime() < 0) {
            max_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxAcceptTime() > 255) {
            max_overshoot_tolerance_l1_value.setText("255");
        } else {
            max_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_l1_value.invalidate();
        max_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // The same empty and over-255 handling is applied here, then the value is
                    // stored as the maximum accept time.
                    if (max_overshoot_tolerance_l1_value.getText().length() <= 0) {
                        max_overshoot_tolerance_l1_value.setText("0");
                    }
                    if (Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()) > 255) {
                        max_overshoot_tolerance_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_l1_value.getText().toString()));
                }
            }
        });
        // The restart value is held to 0..255 for display, in the same way as the accept times.
        if (deviceSettings.getConstantMaxRestartValue() < 0) {
            max_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMaxRestartValue() > 255) {
            max_restart_condition_l1_value.setText("255");
        } else {
            max_restart_condition_l1_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_l1_value.invalidate();
        max_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // An empty restart condition falls back to "1", not "0" as the tolerance
                    // fields do.
                    if (max_restart_condition_l1_value.getText().length() <= 0) {
                        max_restart_condition_l1_value.setText("1");
                    }
                    if (Integer.parseInt(max_restart_condition_l1_value.getText().toString()) > 255) {
                        max_restart_condition_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_l1_value.getText().toString()));
                }
            }
        });
        min_pressure_threshold_l1_checkbox = (CheckBox) constantPressureView.findViewById(R.id.min_pressure_threshold_checkbox);
        min_pressure_threshold_l1_checkbox.setId(generateViewId());
        min_pressure_threshold_l1_value_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_pressure_threshold_value_layout);
        min_pressure_threshold_l1_value_layout.setId(generateViewId());
        min_pressure_threshold_l1_value = (EditText) constantPressureView.findViewById(R.id.min_pressure_threshold_value);
        min_pressure_threshold_l1_value.setId(generateViewId());
        min_pressure_threshold_l1_unit = (TextView) constantPressureView.findViewById(R.id.min_pressure_threshold_unit);
        min_pressure_threshold_l1_unit.setId(generateViewId());
        min_overshoot_tolerance_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_l1_layout.setId(generateViewId());
        min_overshoot_tolerance_l1_title = (LinearLayout) constantPressureView.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_l1_title.setId(generateViewId());
        min_overshoot_tolerance_l1_value = (EditText) constantPressureView.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_l1_value.setId(generateViewId());
        min_restart_condition_l1_line = (LinearLayout) constantPressureView.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_l1_line.setId(generateViewId());
        min_restart_l1_spinner = (Spinner) constantPressureView.findViewById(R.id.min_restart_condition_spinner);
        min_restart_l1_spinner.setId(generateViewId());
        min_restart_condition_l1_layout = (LinearLayout) constantPressureView.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_l1_layout.setId(generateViewId());
        min_restart_condition_l1_value = (EditText) constantPressureView.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_l1_value.setId(generateViewId());
        // The listener is attached before the initial state, as with the maximum threshold box.
        // Bit 1 stands for the minimum threshold, under the same setting and source conditions.
        min_pressure_threshold_l1_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        if (((deviceSettings.getConstantEvoSettings() & 1) == 1) &&
                (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal()) &&
                (deviceSettings.getConstantValueSource() == Global.source.INPUT_1.ordinal())) {
            min_pressure_threshold_l1_checkbox.setChecked(true);
        } else {
            min_pressure_threshold_l1_checkbox.setChecked(false);
        }
        if (deviceSettings.getConstantMinAcceptTime() < 0) {
            min_overshoot_tolerance_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinAcceptTime() > 255) {
            min_overshoot_tolerance_l1_value.setText("255");
        } else {
            min_overshoot_tolerance_l1_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_l1_value.invalidate();
        min_overshoot_tolerance_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // The same empty and over-255 handling is applied here, then the value is
                    // stored as the minimum accept time.
                    if (min_overshoot_tolerance_l1_value.getText().length() <= 0) {
                        min_overshoot_tolerance_l1_value.setText("0");
                    }
                    if (Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()) > 255) {
                        min_overshoot_tolerance_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_l1_value.getText().toString()));
                }
            }
        });
        if (deviceSettings.getConstantMinRestartValue() < 0) {
            min_restart_condition_l1_value.setText("0");
        } else if (deviceSettings.getConstantMinRestartValue() > 255) {
            min_restart_condition_l1_value.setText("255");
        } else {
            min_restart_condition_l1_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_l1_value.invalidate();
        min_restart_condition_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // An empty minimum restart condition also falls back to "1".
                    if (min_restart_condition_l1_value.getText().length() <= 0) {
                        min_restart_condition_l1_value.setText("1");
                    }
                    if (Integer.parseInt(min_restart_condition_l1_value.getText().toString()) > 255) {
                        min_restart_condition_l1_value.setText("255");
                    }
                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_l1_value.getText().toString()));
                }
            }
        });
        constant_pressure_l1_checkbox.setOnCheckedChangeListener(pressureControlTypeOnCheckedChangeListener);
        max_restart_l1_spinner.setAdapter(getArrayAdapter());
        min_restart_l1_spinner.setAdapter(getArrayAdapter());
        // The listeners are attached before the stored selections are applied. This lets the
        // selection calls below run them, so the restart value box starts out shown or hidden to
        // match the stored setting.
        max_restart_l1_spinner.setOnItemSelectedListener(new max_restart_l1OnItemSelectedListener());
        min_restart_l1_spinner.setOnItemSelectedListener(new min_restart_l1OnItemSelectedListener());
        max_restart_l1_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_l1_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());
        // A negative set point is shown as the literal "0.0" rather than through the formatter.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            pressure_set_point_l1_value.setText("0.0");
        } else {
            pressure_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_set_point_l1_value.invalidate();
        pressure_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // A negative stop value is shown as "0.0", as with the set point.
        if (deviceSettings.getConstantMaxStopValue() < 0) {
            max_pressure_threshold_l1_value.setText("0.0");
        } else {
            max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        max_pressure_threshold_l1_value.invalidate();
        max_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        max_pressure_threshold_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        if (deviceSettings.getConstantMinStopValue() < 0) {
            min_pressure_threshold_l1_value.setText("0.0");
        } else {
            min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        min_pressure_threshold_l1_value.invalidate();
        min_pressure_threshold_l1_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        min_pressure_threshold_l1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE, false, true));
        // Kp is shown as raw number text, with no unit formatting.
        pressure_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
    }

    /**
     * Spinner position 0 shows the numeric restart condition field, and any other position hides
     * it. The position is stored as given.
     */
    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMinRestartSettings(pos);
            if (pos == 0) {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Handles the maximum restart spinner. Position 0 shows the value field, and the position is
     * stored as given.
     */
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            deviceSettings.setConstantMaxRestartSettings(pos);
            if (pos == 0) {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
