package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen that edits DeviceSettings in two ways. The constantEvo option bits are set through
 * checkboxes, and the TDH value through the static head field.
 */
public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private static final String TAG = "NewPumpFeaturesPS2";
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private Output output;
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    private EditText staticHeadEditText;

    // set Off/On for -- constantEvo Settings
    // ============================= Adjust one Option Settings =================================== //

    // Updates only the bit of the changed checkbox and keeps the other bits of the stored settings.
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
        // This fires on every change, also when code calls setChecked. So restoring the boxes
        // while this listener is attached rewrites the stored bits and toggles the rows. The
        // branches below match by view id in a fixed order, and the first match wins.
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // All four groups (pressure l1, l2, l3 and flow) map onto the same three bits of this
            // one value. So a checkbox in one group sets or clears the same bit that the matching
            // checkbox in every other group also stands for.
            int oldSettings = deviceSettings.getConstantEvoSettings();
            boolean oldBoolValue_0 = (oldSettings & 0b00000001) != 0;
            boolean oldBoolValue_1 = (oldSettings & 0b00000010) != 0;
            boolean oldBoolValue_2 = (oldSettings & 0b00000100) != 0;
            // The flags start from the stored bits, so only the bit of the changed box can differ.
            // A view that matches none of the checkboxes below writes the same low bits back
            // unchanged.
            boolean newBitValueFlg_0 = oldBoolValue_0;
            boolean newBitValueFlg_1 = oldBoolValue_1;
            boolean newBitValueFlg_2 = oldBoolValue_2;
            // enable
            if (isChecked) {
                // Bit-2
                if (view.getId() == inversion_pressure_l1_checkbox.getId()) {
                    // Inversion boxes only change bit 2; they have no value, tolerance or restart
                    // rows to show or hide.
                    newBitValueFlg_2 = true;
                } else if (view.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    newBitValueFlg_1 = true;

                    // Checking a threshold box shows its value field together with its overshoot
                    // tolerance and restart condition rows. Each min or max box in every group has
                    // its own set of rows.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);

                    max_restart_condition_l1_line.setVisibility(View.VISIBLE);
                    max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                } else   // Bit-0
                    if (view.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                        newBitValueFlg_0 = true;

                        min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);

                        min_restart_condition_l1_line.setVisibility(View.VISIBLE);
                        min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
                    } else
                        // Bit-2
                        if (view.getId() == inversion_pressure_l2_checkbox.getId()) {
                            newBitValueFlg_2 = true;
                        } else if (view.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                            newBitValueFlg_1 = true;

                            max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                            max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                            max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);

                            max_restart_condition_l2_line.setVisibility(View.VISIBLE);
                            max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                        } else   // Bit-0
                            if (view.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                                newBitValueFlg_0 = true;

                                min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
                                min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
                                min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);

                                min_restart_condition_l2_line.setVisibility(View.VISIBLE);
                                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
                            } else
                                // Bit-2
                                if (view.getId() == inversion_pressure_l3_checkbox.getId()) {
                                    newBitValueFlg_2 = true;
                                } else if (view.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                                    newBitValueFlg_1 = true;

                                    max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                                    max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                                    max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);

                                    max_restart_condition_l3_line.setVisibility(View.VISIBLE);
                                    max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                                } else   // Bit-0
                                    if (view.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                                        newBitValueFlg_0 = true;

                                        min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
                                        min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
                                        min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);

                                        min_restart_condition_l3_line.setVisibility(View.VISIBLE);
                                        min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
                                    } else
                                        // Bit-2
                                        if (view.getId() == inversion_flow_checkbox.getId()) {
                                            newBitValueFlg_2 = true;
                                        } else if (view.getId() == max_flow_threshold_checkbox.getId()) {
                                            newBitValueFlg_1 = true;

                                            max_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                                            max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                                            max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);

                                            max_restart_condition_flow_line.setVisibility(View.VISIBLE);
                                            max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                                        } else   // Bit-0
                                            if (view.getId() == min_flow_threshold_checkbox.getId()) {
                                                newBitValueFlg_0 = true;

                                                min_flow_threshold_value_layout.setVisibility(View.VISIBLE);
                                                min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
                                                min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);

                                                min_restart_condition_flow_line.setVisibility(View.VISIBLE);
                                                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
                                            }
            } else {
                // disable
                // Bit-2
                if (view.getId() == inversion_pressure_l1_checkbox.getId()) {
                    newBitValueFlg_2 = false;
                } else if (view.getId() == max_pressure_threshold_l1_checkbox.getId()) {
                    newBitValueFlg_1 = false;

                    // Unchecking sets the rows to GONE rather than INVISIBLE, so the hidden rows
                    // take no space in the layout.
                    max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_l1_title.setVisibility(View.GONE);

                    max_restart_condition_l1_line.setVisibility(View.GONE);
                    max_restart_condition_l1_layout.setVisibility(View.GONE);
                } else   // Bit-0
                    if (view.getId() == min_pressure_threshold_l1_checkbox.getId()) {
                        newBitValueFlg_0 = false;

                        min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                        min_overshoot_tolerance_l1_title.setVisibility(View.GONE);

                        min_restart_condition_l1_line.setVisibility(View.GONE);
                        min_restart_condition_l1_layout.setVisibility(View.GONE);
                    } else   // Bit-2
                        if (view.getId() == inversion_pressure_l2_checkbox.getId()) {
                            newBitValueFlg_2 = false;
                        } else if (view.getId() == max_pressure_threshold_l2_checkbox.getId()) {
                            newBitValueFlg_1 = false;

                            max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                            max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                            max_overshoot_tolerance_l2_title.setVisibility(View.GONE);

                            max_restart_condition_l2_line.setVisibility(View.GONE);
                            max_restart_condition_l2_layout.setVisibility(View.GONE);
                        } else   // Bit-0
                            if (view.getId() == min_pressure_threshold_l2_checkbox.getId()) {
                                newBitValueFlg_0 = false;

                                min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                                min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                                min_overshoot_tolerance_l2_title.setVisibility(View.GONE);

                                min_restart_condition_l2_line.setVisibility(View.GONE);
                                min_restart_condition_l2_layout.setVisibility(View.GONE);
                            } else   // Bit-2
                                if (view.getId() == inversion_pressure_l3_checkbox.getId()) {
                                    newBitValueFlg_2 = false;
                                } else if (view.getId() == max_pressure_threshold_l3_checkbox.getId()) {
                                    newBitValueFlg_1 = false;

                                    max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                                    max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                                    max_overshoot_tolerance_l3_title.setVisibility(View.GONE);

                                    max_restart_condition_l3_line.setVisibility(View.GONE);
                                    max_restart_condition_l3_layout.setVisibility(View.GONE);
                                } else    // Bit-0
                                    if (view.getId() == min_pressure_threshold_l3_checkbox.getId()) {
                                        newBitValueFlg_0 = false;

                                        min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                                        min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                                        min_overshoot_tolerance_l3_title.setVisibility(View.GONE);

                                        min_restart_condition_l3_line.setVisibility(View.GONE);
                                        min_restart_condition_l3_layout.setVisibility(View.GONE);
                                    } else   // Bit-2
                                        if (view.getId() == inversion_flow_checkbox.getId()) {
                                            newBitValueFlg_2 = false;
                                        } else if (view.getId() == max_flow_threshold_checkbox.getId()) {
                                            newBitValueFlg_1 = false;

                                            max_flow_threshold_value_layout.setVisibility(View.GONE);
                                            max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                                            max_overshoot_tolerance_flow_title.setVisibility(View.GONE);

                                            max_restart_condition_flow_line.setVisibility(View.GONE);
                                            max_restart_condition_flow_layout.setVisibility(View.GONE);
                                        } else   // Bit-0
                                            if (view.getId() == min_flow_threshold_checkbox.getId()) {
                                                newBitValueFlg_0 = false;

                                                min_flow_threshold_value_layout.setVisibility(View.GONE);
                                                min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                                                min_overshoot_tolerance_flow_title.setVisibility(View.GONE);

                                                min_restart_condition_flow_line.setVisibility(View.GONE);
                                                min_restart_condition_flow_layout.setVisibility(View.GONE);
                                            }
            }
            // Each level is only 0 or 1, so the byte casts here and in the next group leave the
            // value unchanged.
            int newBitLevel_2 = (byte) (newBitValueFlg_2 ? 1 : 0);
            int newBitLevel_1 = (byte) (newBitValueFlg_1 ? 1 : 0);
            int newBitLevel_0 = (byte) (newBitValueFlg_0 ? 1 : 0);

            int newOptionValue_2 = (byte) newBitLevel_2;
            int newOptionValue_1 = (byte) newBitLevel_1;
            int newOptionValue_0 = (byte) newBitLevel_0;

            // Packs the three flags back as bit 2, bit 1, bit 0. Only these three bits are
            // rebuilt, so any bit above bit 2 in the old value comes out as 0. For example, old
            // 0b101 (5) with a max threshold box checked gives (1 << 1 | 1) << 1 | 1 = 7, and old
            // 0b1011 (11) with a min box unchecked gives 0b010 (2).
            int newSettings = (newOptionValue_2 << 1 | newOptionValue_1) << 1 | newOptionValue_0;

            deviceSettings.setConstantEvoSettings(newSettings);
        }
    };
    /**
     * Value, restart condition and overshoot tolerance rows. Each is shown only while its matching
     * min or max threshold box is checked, and is toggled by the checkbox listener above.
     */
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private LinearLayout max_flow_threshold_value_layout;
    private LinearLayout min_flow_threshold_value_layout;
    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout min_restart_condition_l1_line;
    private LinearLayout max_restart_condition_l2_line;
    private LinearLayout min_restart_condition_l2_line;
    private LinearLayout max_restart_condition_l3_line;
    private LinearLayout min_restart_condition_l3_line;
    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout min_restart_condition_flow_line;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout min_restart_condition_l3_layout;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private LinearLayout min_overshoot_tolerance_l2_title;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private LinearLayout min_overshoot_tolerance_l3_title;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout min_overshoot_tolerance_flow_title;
    // Option [Bit-0 ~ Bit-2],
    //  - Bit-0 : Min Pressure Threshold (Y/N)
    //  - Bit-1 : Max Pressure Threshold (Y/N)
    //  - Bit-2 : Inversed Pressure Sensor (Y/N)
    private CheckBox inversion_pressure_l1_checkbox;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private CheckBox max_pressure_threshold_l2_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private CheckBox max_pressure_threshold_l3_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;
    // Flow options use the same bits [Bit-0 ~ Bit-2],
    //  - Bit-0 : Min Flow Threshold (Y/N)
    //  - Bit-1 : Max Flow Threshold (Y/N)
    //  - Bit-2 : Inversed Flow Sensor (Y/N)
    private CheckBox inversion_flow_checkbox;
    /**
     * These map to the same bit positions as the pressure boxes, so flow and pressure options
     * share one stored value.
     */
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;


    /**
     * Listener for the Static Head EditText when it loses focus.
     * Clamps the entered value to the pump's lift range and to at least 1,
     * then stores it as the TDH value.
     */
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // This runs only when the field loses focus, so input is checked and stored once per
            // edit, not per keystroke.
            if (!hasFocus) {
                // These defaults are used only when no pump database is set, giving a range of 0
                // to 10.
                int maxLift = 10;
                int minLift = 0;

                // Any failure lands in the catch block, which puts back the stored TDH value and
                // leaves it unchanged. This includes text that does not parse as a number and
                // errors while reading the lift range.
                try {
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }

                    Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                    Log.i(TAG, "onFocusChange: minLift >> " + minLift);

                    // Empty text is replaced by the stored TDH value, so the parse below sees a
                    // number instead of failing on an empty field.
                    if (staticHeadEditText.getText().length() <= 0) {
                        staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // Each check re-reads and re-parses the text, so each step sees the value
                    // written by the step before it. The comparison uses the converted value
                    // against the lift range.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        staticHeadEditText.setText(output.outputString((double) maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The minimum is checked after the maximum. If minLift is above maxLift, a
                    // value clamped down to maxLift is then raised to minLift.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLift) {
                        staticHeadEditText.setText(output.outputString((double) minLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The floor of 1 is applied last, so it wins over the lift range. With minLift
                    // 0 and an entry of 0.5 the result is 1, and even with maxLift 0 the result is
                    // still 1.
                    if (output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1) {
                        staticHeadEditText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    // The stored value is parsed back from the text as now shown, so it carries
                    // whatever rounding outputString applied to a clamped value.
                    double tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);

                    Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);

                    deviceSettings.setTDHValue(tdhValue);

                } catch (Exception e) {
                    // This restores the field from the stored value. setTDHValue was not reached,
                    // so the previously stored TDH stays in deviceSettings.
                    staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(NewPumpFeaturesPS2.TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
}
