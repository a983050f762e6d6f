package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for one pump model's features: level control by water level sensors, water meter control,
 * the power supply run modes and the binary output mask. Each load method reads deviceSettings
 * into the widgets and attaches the change listeners only at its end.
 */
public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private static final String TAG;

    private DeviceSettings deviceSettings;

    private CheckBox level_checkbox;
    private CheckBox level_input_source_1;
    private CheckBox level_input_source_2;
    private CheckBox level_input_source_combine;
    private ImageView help_level_input_source_1;
    private ImageView help_level_input_source_2;
    private ImageView help_level_input_source_combine;

    private CheckBox water_meter_checkbox;
    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private ImageView help_daily_amount_control;
    private ImageView help_constant_flow_control;

    private LinearLayout psu_speed_value_line;
    private LinearLayout psu_smartstart_labelLine;
    private LinearLayout psu_smartstart_valueline;
    private LinearLayout psu_speed_label_line;

    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout psu_ssw_limit1_layout;
    private LinearLayout psu_ssw_limit2_layout;
    private LinearLayout psu_limit1_value_layout;
    private LinearLayout psu_limit2_value_layout;
    private LinearLayout psu_timer_valueline;
    private LinearLayout psu_timer_labelline;

    //PSK2 PSU
    private ImageView psu_arrow;
    private LinearLayout amount_layout;
    private LinearLayout level_input_source_layout;
    private LinearLayout psu_overview;
    private LinearLayout constant_flow_layout;

    private Output output;

    private CheckBox psu_always_checkbox;
    private CheckBox psu_timer_checkbox;

    private CheckBox psu_sunswitch_checkbox;

    private EditText psu_ssw_limit1_value;
    private EditText psu_ssw_limit2_value;
    private CheckBox psu_speed_limit_checkbox;
    private EditText psu_speed_value;
    private CheckBox psu_smartstart_checkbox;
    private EditText psu_smartstart_value;
    private CheckBox psu_weak_grid_mode_checkbox;

    private TextView ActIrr1Text;

    private Button psurttimer_on_value;
    private Button psurttimer_off_value;

    private int levelMsg = 0;
    private int waterMeterMsg = 0;

    private LinearLayout binary_output_overview;
    private ImageView binary_output_arrow;
    private CheckBox pump_speed_activate_checkbox;
    private CheckBox sun_switch_activate_checkbox;
    private CheckBox source_low_activate_checkbox;
    private CheckBox tank_full_activate_checkbox;

    private boolean binaryOutputPumpSpeed;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputTankFull;

    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l2_1_layout;
    private LinearLayout level_limit_l3_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private LinearLayout level_limit_l2_2_layout;
    private LinearLayout level_limit_l3_2_layout;
    private LinearLayout level_control_delay_l1_layout;
    private LinearLayout level_control_delay_l2_layout;
    private LinearLayout level_control_delay_l3_layout;

    /**
     * Defaults to 3, the first combination value in the switch in loadControlByWlm. It is replaced
     * by the device value when a combination source is loaded.
     */
    private int combinationSourceType = 3;

    private View.OnClickListener psuRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dialog id 1 is used for the run time button and id 2 for the pause time button.
            NewPumpFeaturesPSK2A.this.showDialog(1);
        }
    };

    private View.OnClickListener psuPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NewPumpFeaturesPSK2A.this.showDialog(2);
        }
    };

    @SuppressLint("SetTextI18n")
    private void loadControlByWlm() {
        boolean wlm1 = false;
        boolean wlm2 = false;
        boolean clickable = false;
        boolean changeValue = false;

        // clickable becomes true as soon as either sensor flag is set. The main level checkbox is
        // disabled and greyed, with levelMsg set to 1, only when neither sensor is present.
        if (deviceSettings.isPressureWLMFlag()) {
            wlm1 = true;
            clickable = true;
        }
        level_input_source_1.setClickable(wlm1);

        if (deviceSettings.isPressureWLMFlag2()) {
            wlm2 = true;
            clickable = true;
        }
        level_input_source_2.setClickable(wlm2);

        if (wlm1 && wlm2) {
            level_input_source_combine.setClickable(true);
            clickable = true;
        } else {
            level_input_source_combine.setClickable(false);
        }
        level_checkbox.setClickable(clickable);

        if (clickable && deviceSettings.isPressureInputControl1Flag()) {
            try {
                // The stored source value is used as an index into Global.source. A value outside
                // the enum throws here and is caught below, so no level source box gets checked.
                Global.source tmp = Global.source.values()[deviceSettings.getPressureControl1Source()];
                switch (tmp.ordinal()) {
                    // single sensor on input 1
                    case 1:
                        if (wlm1) {
                            level_input_source_1.setChecked(true);
                            changeValue = true;
                            level_limit_l1_1_layout.setVisibility(View.VISIBLE);
                            level_limit_l1_2_layout.setVisibility(View.VISIBLE);
                            level_control_delay_l1_layout.setVisibility(View.VISIBLE);
                        }
                        break;

                    // combinations of both sensors
                    case 3:
                    // Any of the three combination values is kept in combinationSourceType.
                    // resetLevelControl later compares against that exact value before clearing
                    // the device source.
                    case 4:
                    case 5:
                        if (wlm1 && wlm2) {
                            level_input_source_combine.setChecked(true);
                            changeValue = true;
                            combinationSourceType = deviceSettings.getPressureControl1Source();
                            level_input_source_combine.setText(getString(R.string.feature_sensor_combination) + getCombinationText());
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
        // Input 2 is read from its own flag, independent of the control 1 source. It can show as
        // checked next to a single input 1 source or a combination.
        if (wlm2 && deviceSettings.isPressureInputControl2Flag()) {
            level_input_source_2.setChecked(true);
            changeValue = true;
            level_limit_l2_1_layout.setVisibility(View.VISIBLE);
            level_limit_l2_2_layout.setVisibility(View.VISIBLE);
            level_control_delay_l2_layout.setVisibility(View.VISIBLE);
        }
        if (wlm1) {
            level_input_source_1.setEnabled(true);
            level_input_source_1.setTextColor(Color.BLACK);
            help_level_input_source_1.setVisibility(View.GONE);
            // Listeners are attached after the initial setChecked calls above, so on a first load
            // those calls do not reach the handlers.
            level_input_source_1.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_1.setEnabled(false);
            level_input_source_1.setTextColor(Color.GRAY);
            help_level_input_source_1.setVisibility(View.VISIBLE);
        }
        if (wlm2) {
            level_input_source_2.setEnabled(true);
            level_input_source_2.setTextColor(Color.BLACK);
            help_level_input_source_2.setVisibility(View.GONE);
            level_input_source_2.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_2.setEnabled(false);
            level_input_source_2.setTextColor(Color.GRAY);
            help_level_input_source_2.setVisibility(View.VISIBLE);
        }
        if (wlm1 && wlm2) {
            level_input_source_combine.setEnabled(true);
            level_input_source_combine.setTextColor(Color.BLACK);
            help_level_input_source_combine.setVisibility(View.GONE);
            level_input_source_combine.setOnCheckedChangeListener(levelSourceOnCheckedChangeListener);
        } else {
            level_input_source_combine.setEnabled(false);
            level_input_source_combine.setTextColor(Color.GRAY);
            help_level_input_source_combine.setVisibility(View.VISIBLE);
        }
        if (changeValue) {
            level_checkbox.setEnabled(true);
            level_checkbox.setTextColor(Color.BLACK);
            levelMsg = 0;
            level_checkbox.setChecked(true);
            level_input_source_layout.setVisibility(View.VISIBLE);
        } else {
            level_checkbox.setChecked(false);
            level_input_source_layout.setVisibility(View.GONE);
            if (!clickable) {
                level_checkbox.setEnabled(false);
                level_checkbox.setTextColor(Color.GRAY);
                levelMsg = 1;
            }
        }
        // This is attached last for the same reason: the setChecked calls above must not fire the
        // handler on a first load.
        level_checkbox.setOnCheckedChangeListener(controlPumpByLevelOnCheckedChangeListener);
    }

    /**
     * Unchecks one level source and hides its limit and delay rows. The device source is cleared
     * only when it still points at that input and the matching sensor flag is set.
     */
    private void resetLevelControl(int id) {
        switch (id) {
            case R.id.level_input_source_1:
                level_input_source_1.setChecked(false);
                level_limit_l1_1_layout.setVisibility(View.GONE);
                level_limit_l1_2_layout.setVisibility(View.GONE);
                level_control_delay_l1_layout.setVisibility(View.GONE);

                // Input 1 clears control 1 only when it is the active control 1 source. A
                // combination source stays untouched when the single input box is reset.
                if ((deviceSettings.getPressureControl1Source() == Global.source.INPUT_1.ordinal())) {
                    if (deviceSettings.isPressureWLMFlag()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                    }
                }
                break;
            case R.id.level_input_source_2:
                level_input_source_2.setChecked(false);
                level_limit_l2_1_layout.setVisibility(View.GONE);
                level_limit_l2_2_layout.setVisibility(View.GONE);
                level_control_delay_l2_layout.setVisibility(View.GONE);

                if (deviceSettings.isPressureWLMFlag2()) {
                    deviceSettings.setPressureInputControl2Flag(false);
                }
                break;
            case R.id.level_input_source_combine:
                level_input_source_combine.setChecked(false);
                level_input_source_combine.setText(getString(R.string.feature_sensor_combination));
                level_limit_l3_1_layout.setVisibility(View.GONE);
                level_limit_l3_2_layout.setVisibility(View.GONE);
                level_control_delay_l3_layout.setVisibility(View.GONE);

                // The combination box clears both input flags and the source together, but only
                // when the stored source equals the loaded combination type.
                if ((deviceSettings.getPressureControl1Source() == combinationSourceType)) {
                    if (deviceSettings.isPressureWLMFlag() && deviceSettings.isPressureWLMFlag2()) {
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureInputControl2Flag(false);
                    }
                }
                break;
        }
    }

    private void loadControlWaterMeter() {
        boolean isFlowMeter = deviceSettings.isFlowMeterFlag();
        boolean visible = false;
        water_meter_checkbox.setClickable(isFlowMeter);

        // Amount control settings 1 and 2 both count as active daily amount control. Any other
        // value leaves this part hidden.
        if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setChecked(true);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            amount_layout.setVisibility(View.VISIBLE);
            visible = true;
        }
        // Constant flow counts only when both the setting and its source match. Either one alone
        // does not enable the water meter.
        if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal()) {
            if (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                constant_flow_checkbox.setChecked(true);
                constant_flow_checkbox.setVisibility(View.VISIBLE);
                constant_flow_layout.setVisibility(View.VISIBLE);
                help_constant_flow_control.setVisibility(View.VISIBLE);
                visible = true;
            }
        }
        // If either sub-feature is active, both sub-option boxes and their help icons become
        // visible, not only the active one.
        if (visible) {
            water_meter_checkbox.setEnabled(true);
            water_meter_checkbox.setTextColor(Color.BLACK);
            waterMeterMsg = 0;
            water_meter_checkbox.setChecked(true);
            help_daily_amount_control.setVisibility(View.VISIBLE);
            water_amount_checkbox.setVisibility(View.VISIBLE);
            constant_flow_checkbox.setVisibility(View.VISIBLE);
            help_constant_flow_control.setVisibility(View.VISIBLE);
        } else {
            water_meter_checkbox.setChecked(false);
            help_daily_amount_control.setVisibility(View.GONE);
            water_amount_checkbox.setVisibility(View.GONE);
            constant_flow_checkbox.setVisibility(View.GONE);
            help_constant_flow_control.setVisibility(View.GONE);

            // The checkbox is disabled only without a flow meter. With a meter but no active
            // feature it stays enabled and unchecked.
            if (!isFlowMeter) {
                water_meter_checkbox.setEnabled(false);
                water_meter_checkbox.setTextColor(Color.GRAY);
                waterMeterMsg = 1;
            }
        }
        water_meter_checkbox.setOnCheckedChangeListener(waterMeterCheckboxOnCheckedChangeListener);
    }

    @SuppressLint("SetTextI18n")
    private void loadPsu(Boolean always,
                         Boolean sunswitch,
                         Boolean delayed,
                         Integer sunswitch1,
                         Integer sunswitch2,
                         Boolean timer,
                         Integer runtime1,
                         Integer runtime2,
                         Integer pausetime1,
                         Integer pausetime2,
                         Boolean smartStart,
                         Integer smartstarttime,
                         Boolean speedLimit,
                         Double speed,
                         Boolean weakGridMode) {

        // Every mode-specific row starts hidden, so only the rows for the modes set below become
        // visible.
        psu_timer_labelline.setVisibility(View.GONE);
        psu_timer_valueline.setVisibility(View.GONE);

        IrrLimitLabelLine1.setVisibility(View.GONE);
        ActIrr1Text.setVisibility(View.GONE);
        psu_ssw_limit1_layout.setVisibility(View.GONE);
        psu_limit1_value_layout.setVisibility(View.GONE);

        psu_ssw_limit2_layout.setVisibility(View.GONE);
        psu_limit2_value_layout.setVisibility(View.GONE);

        psu_speed_label_line.setVisibility(View.GONE);
        psu_speed_value_line.setVisibility(View.GONE);

        if (always || timer || sunswitch) {
            psu_overview.setVisibility(View.VISIBLE);
            psu_arrow.setImageResource(R.drawable.expand_less);
        } else {
            psu_overview.setVisibility(View.GONE);
            psu_arrow.setImageResource(R.drawable.expand_more);
        }

        // The blocks run in the order always, timer, sunswitch. A later true flag unchecks always
        // again, so always wins only when timer and sunswitch are both false.
        if (always) {
            psu_always_checkbox.setChecked(true);
            psu_timer_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(false);

            psu_timer_labelline.setVisibility(View.GONE);
            psu_timer_valueline.setVisibility(View.GONE);

            IrrLimitLabelLine1.setVisibility(View.GONE);
            ActIrr1Text.setVisibility(View.GONE);
            psu_ssw_limit1_layout.setVisibility(View.GONE);
            psu_limit1_value_layout.setVisibility(View.GONE);

            psu_ssw_limit2_layout.setVisibility(View.GONE);
            psu_limit2_value_layout.setVisibility(View.GONE);

            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (timer) {
            psu_always_checkbox.setChecked(false);
            psu_timer_checkbox.setChecked(true);
            psu_timer_labelline.setVisibility(View.VISIBLE);
            psu_timer_valueline.setVisibility(View.VISIBLE);
        }
        if (sunswitch) {
            psu_always_checkbox.setChecked(false);
            psu_sunswitch_checkbox.setChecked(true);

            IrrLimitLabelLine1.setVisibility(View.VISIBLE);
            ActIrr1Text.setVisibility(View.VISIBLE);
            psu_ssw_limit1_layout.setVisibility(View.VISIBLE);
            psu_limit1_value_layout.setVisibility(View.VISIBLE);

            psu_ssw_limit2_layout.setVisibility(View.VISIBLE);
            psu_limit2_value_layout.setVisibility(View.VISIBLE);
        }

        if (delayed) {
        }
        if (speedLimit) {
            psu_speed_limit_checkbox.setChecked(true);
            psu_speed_label_line.setVisibility(View.VISIBLE);
            psu_speed_value_line.setVisibility(View.VISIBLE);
        } else {
            psu_speed_limit_checkbox.setChecked(false);
            psu_speed_label_line.setVisibility(View.GONE);
            psu_speed_value_line.setVisibility(View.GONE);
        }
        if (smartStart) {
            psu_smartstart_checkbox.setChecked(true);
            psu_smartstart_valueline.setVisibility(View.VISIBLE);
            psu_smartstart_labelLine.setVisibility(View.VISIBLE);
        } else {
            psu_smartstart_checkbox.setChecked(false);
            psu_smartstart_valueline.setVisibility(View.GONE);
            psu_smartstart_labelLine.setVisibility(View.GONE);
        }
        psu_weak_grid_mode_checkbox.setChecked(weakGridMode);
        psu_ssw_limit1_value.setText(output.outputString(sunswitch1, Output.ValueType.NONE, true, false));
        psu_ssw_limit2_value.setText(output.outputString(sunswitch2, Output.ValueType.NONE, true, false));
        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        psurttimer_on_value.setOnClickListener(psuRunClickListener);
        psurttimer_off_value.setOnClickListener(psuPauseClickListener);

        // If both run time parts are zero, a default is written into deviceSettings itself, not
        // only into the display. The display below reads deviceSettings, not runtime1 and
        // runtime2.
        if (runtime1 == 0 && runtime2 == 0) {
            deviceSettings.setSmartPSURunningValue(570);
        }
        if (pausetime1 == 0 && pausetime2 == 0) {
            deviceSettings.setSmartPSUStopValue(990);
        }
        // The value is split into quotient and remainder by 60. For example, 570 gives 9 and 30,
        // and 990 gives 16 and 30.
        psurttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() / 60)
                + ":" + Output.timeFormat.format(deviceSettings.getSmartPSURunningValue() % 60));
        psurttimer_off_value.setText(Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() / 60)
                + ":" + Output.timeFormat.format(deviceSettings.getSmartPSUStopValue() % 60));
        psu_speed_value.setText(output.outputString(speed, Output.ValueType.PSK2_SPEED, true, false));
        psu_smartstart_value.setText(output.outputString(smartstarttime, Output.ValueType.NONE, true, false));

        psu_arrow.setOnClickListener(psuArrowOnClickListener);

        psu_always_checkbox.setOnCheckedChangeListener(psualwaysOnCheckedChangeListener);
        psu_timer_checkbox.setOnCheckedChangeListener(psutimerOnCheckedChangeListener);
        psu_sunswitch_checkbox.setOnCheckedChangeListener(psusunswitchOnCheckedChangeListener);
        psu_ssw_limit1_value.setOnFocusChangeListener(psusswlimit1OnFocusChangeListener);
        psu_ssw_limit2_value.setOnFocusChangeListener(psusswlimit2OnFocusChangeListener);
        psu_speed_limit_checkbox.setOnCheckedChangeListener(psuSpeedControlOnCheckedChangeListener);
        psu_speed_value.setOnFocusChangeListener(speedOnFocusChangeListener);
        psu_smartstart_checkbox.setOnCheckedChangeListener(psuSmartstartOnCheckedChangeListener);
        psu_smartstart_value.setOnFocusChangeListener(psuSmartstartOnFocusChangeListener);
        psu_weak_grid_mode_checkbox.setOnCheckedChangeListener(psuWeakGridModeOnCheckedChangeListener);
    }

    /**
     * getBinaryOutputSettings is a bit mask: 0x01 pump speed, 0x02 sun switch, 0x04 source low,
     * 0x08 tank full. For example, 0x05 checks pump speed and source low.
     */
    private void loadBinaryOutputSettings() {
        // Any nonzero mask expands the panel. A mask with only bits above 0x08 expands it with no
        // box checked.
        if (deviceSettings.getBinaryOutputSettings() == 0) {
            binary_output_overview.setVisibility(View.GONE);
            binary_output_arrow.setImageResource(R.drawable.expand_more);
        } else {
            binary_output_overview.setVisibility(View.VISIBLE);
            binary_output_arrow.setImageResource(R.drawable.expand_less);
        }

        if ((deviceSettings.getBinaryOutputSettings() & 0x01) != 0) {
            pump_speed_activate_checkbox.setChecked(true);
            // The boolean fields mirror the checkbox states and are set here before the listeners
            // are attached below.
            binaryOutputPumpSpeed = true;
        } else {
            pump_speed_activate_checkbox.setChecked(false);
            binaryOutputPumpSpeed = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 0x02) != 0) {
            sun_switch_activate_checkbox.setChecked(true);
            binaryOutputSunSwitch = true;
        } else {
            sun_switch_activate_checkbox.setChecked(false);
            binaryOutputSunSwitch = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 0x04) != 0) {
            source_low_activate_checkbox.setChecked(true);
            binaryOutputSourceLow = true;
        } else {
            source_low_activate_checkbox.setChecked(false);
            binaryOutputSourceLow = false;
        }
        if ((deviceSettings.getBinaryOutputSettings() & 0x08) != 0) {
            tank_full_activate_checkbox.setChecked(true);
            binaryOutputTankFull = true;
        } else {
            tank_full_activate_checkbox.setChecked(false);
            binaryOutputTankFull = false;
        }
        binary_output_arrow.setOnClickListener(binaryOutputClickListener);

        pump_speed_activate_checkbox.setOnCheckedChangeListener(pumpSpeedOnCheckedChangeListener);
        sun_switch_activate_checkbox.setOnCheckedChangeListener(sunswitchOnCheckedChangeListener);
        source_low_activate_checkbox.setOnCheckedChangeListener(sourceLowOnCheckedChangeListener);
        tank_full_activate_checkbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);

    }

}
