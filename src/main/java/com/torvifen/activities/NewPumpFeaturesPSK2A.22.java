package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    private Output output;

    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;
    private LinearLayout amount_layout;
    private CheckBox water_amount_checkbox;
    private ImageView help_daily_amount_control;

    private LinearLayout constant_flow_layout;
    private EditText flow_set_point_value;
    private TextView flow_set_point_unit;
    private TextView flow_Kp_label;
    private EditText flow_Kp_value;
    private CheckBox max_flow_threshold_checkbox;
    private EditText max_flow_threshold_value;
    private TextView max_flow_threshold_unit;
    private CheckBox min_flow_threshold_checkbox;
    private EditText min_flow_threshold_value;
    private TextView min_flow_threshold_unit;
    private CheckBox inversion_flow_checkbox;
    private LinearLayout max_flow_threshold_value_layout;
    private LinearLayout min_flow_threshold_value_layout;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout min_overshoot_tolerance_flow_title;
    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout min_restart_condition_flow_line;
    private Spinner max_restart_flow_spinner;
    private Spinner min_restart_flow_spinner;
    private CheckBox constant_flow_checkbox;

    private ImageView help_constant_flow_control;

    private EditText max_overshoot_tolerance_flow_value;
    private LinearLayout max_restart_condition_flow_layout;
    private EditText max_restart_condition_flow_value;
    private EditText min_overshoot_tolerance_flow_value;
    private LinearLayout min_restart_condition_flow_layout;
    private EditText min_restart_condition_flow_value;

    private int combinationSourceType = 3;

    private EditText staticHeadEditText;

    @SuppressLint("SetTextI18n")
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);

        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);

        {
            View temp = findViewById(R.id.water_amount_layout);
            amount_layout = temp.findViewById(R.id.amount_control_layout);
            // Each view is looked up by its layout id before that id is replaced. After setId,
            // findViewById with the R.id no longer finds it, so moving a lookup below its setId
            // would return null. Lookups go through temp so they only search inside this
            // container's subtree.
            amount_layout.setId(generateViewId());
            set_amount_value = temp.findViewById(R.id.set_amount_value);
            set_amount_value.setId(generateViewId());
            set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
            set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
            set_amount_unit = temp.findViewById(R.id.set_amount_unit);
            set_amount_unit.setId(generateViewId());
            set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

            rttimer_on_value = findViewById(R.id.reset_amount_btn);
            rttimer_on_value.setOnClickListener(rtRunClickListener);
            BaseUtils.enableButton(this, rttimer_on_value);
            // The reset time is in minutes and is shown as hours:minutes. For example, 750 shows
            // hours 12 and minutes 30.
            rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
            // The extra suffix is added whenever the hour part is 0 through 12, using the same
            // integer division as the text above.
            if (deviceSettings.getAmountResetTime() / 60 <= 12)
                rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));

            water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        }

        help_constant_flow_control = findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = findViewById(R.id.constant_flow_checkbox);

        {
            View temp = findViewById(R.id.constant_flow);
            constant_flow_layout = temp.findViewById(R.id.constant_flow_control_view);
            constant_flow_layout.setId(generateViewId());
            flow_set_point_value = temp.findViewById(R.id.set_point_value);
            flow_set_point_value.setId(generateViewId());
            flow_set_point_unit = temp.findViewById(R.id.set_point_unit);
            flow_set_point_unit.setId(generateViewId());
            flow_Kp_label = temp.findViewById(R.id.kp_label);
            flow_Kp_label.setId(generateViewId());
            flow_Kp_value = temp.findViewById(R.id.Kp_value);
            flow_Kp_value.setId(generateViewId());
            inversion_flow_checkbox = temp.findViewById(R.id.flow_inversion_checkbox);
            inversion_flow_checkbox.setId(generateViewId());

            max_flow_threshold_checkbox = temp.findViewById(R.id.max_flow_threshold_checkbox);
            max_flow_threshold_checkbox.setId(generateViewId());
            max_flow_threshold_value_layout = temp.findViewById(R.id.max_flow_threshold_value_layout);
            max_flow_threshold_value_layout.setId(generateViewId());
            max_flow_threshold_value = temp.findViewById(R.id.max_flow_threshold_value);
            max_flow_threshold_value.setId(generateViewId());
            max_flow_threshold_unit = temp.findViewById(R.id.max_flow_threshold_unit);
            max_flow_threshold_unit.setId(generateViewId());
            max_overshoot_tolerance_flow_layout = temp.findViewById(R.id.max_overshoot_tolerance_layout);
            max_overshoot_tolerance_flow_layout.setId(generateViewId());
            max_overshoot_tolerance_flow_title = temp.findViewById(R.id.max_overshoot_tolerance_title);
            max_overshoot_tolerance_flow_title.setId(generateViewId());
            max_overshoot_tolerance_flow_value = temp.findViewById(R.id.max_overshoot_tolerance_value);
            max_overshoot_tolerance_flow_value.setId(generateViewId());
            max_restart_condition_flow_line = temp.findViewById(R.id.max_restart_condition_line);
            max_restart_condition_flow_line.setId(generateViewId());
            max_restart_flow_spinner = temp.findViewById(R.id.max_restart_condition_spinner);
            max_restart_flow_spinner.setId(generateViewId());
            max_restart_condition_flow_layout = temp.findViewById(R.id.max_restart_condition_layout);
            max_restart_condition_flow_layout.setId(generateViewId());
            max_restart_condition_flow_value = temp.findViewById(R.id.max_restart_condition_value);
            max_restart_condition_flow_value.setId(generateViewId());

            inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
            // Each option is checked only when its bit in the evo settings is set, the setting is
            // CONSTANT_FLOW_EVO_1 and the source is BINARY_FLOW. Bit 0x04 drives inversion, 0x02
            // the max threshold and 0x01 the min threshold. The listener is attached first, so
            // this initial setChecked fires it whenever the state actually changes. Unlike the two
            // threshold boxes, this one has no else branch, so otherwise it keeps the state from
            // the layout.
            if ((deviceSettings.getConstantEvoSettings() & 0x04) == 0x04
                    && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
                    && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
                inversion_flow_checkbox.setChecked(true);

            max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
            if ((deviceSettings.getConstantEvoSettings() & 0x02) == 0x02
                    && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
                    && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
                max_flow_threshold_checkbox.setChecked(true);
            else
                max_flow_threshold_checkbox.setChecked(false);
            // The field shows the stored value clamped to 0..255, for example 300 shows "255". The
            // stored setting itself is left unchanged until the field loses focus.
            if (deviceSettings.getConstantMaxAcceptTime() < 0)
                max_overshoot_tolerance_flow_value.setText("0");
            else if (deviceSettings.getConstantMaxAcceptTime() > 255)
                max_overshoot_tolerance_flow_value.setText("255");
            else
                max_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
            max_overshoot_tolerance_flow_value.invalidate();
            // The value is written back to deviceSettings only when focus leaves the field. An
            // empty field counts as 0 and anything above 255 is cut to 255 before it is stored.
            max_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (max_overshoot_tolerance_flow_value.getText().length() <= 0)
                            max_overshoot_tolerance_flow_value.setText("0");

                        if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255)
                            max_overshoot_tolerance_flow_value.setText("255");

                        deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
                    }
                }
            });
            // Clamped to 0..255 for display, the same way as the overshoot tolerance.
            if (deviceSettings.getConstantMaxRestartValue() < 0)
                max_restart_condition_flow_value.setText("0");
            else if (deviceSettings.getConstantMaxRestartValue() > 255)
                max_restart_condition_flow_value.setText("255");
            else
                max_restart_condition_flow_value.setText("" + deviceSettings.getConstantMaxRestartValue());
            max_restart_condition_flow_value.invalidate();
            // On focus loss an empty restart value becomes 1, not 0 as for the tolerance fields.
            // Values above 255 are cut to 255, and then the value is stored.
            max_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (max_restart_condition_flow_value.getText().length() <= 0)
                            max_restart_condition_flow_value.setText("1");

                        if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255)
                            max_restart_condition_flow_value.setText("255");

                        deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
                    }
                }
            });
            min_flow_threshold_checkbox = temp.findViewById(R.id.min_flow_threshold_checkbox);
            min_flow_threshold_checkbox.setId(generateViewId());
            min_flow_threshold_value_layout = temp.findViewById(R.id.min_flow_threshold_value_layout);
            min_flow_threshold_value_layout.setId(generateViewId());
            min_flow_threshold_value = temp.findViewById(R.id.min_flow_threshold_value);
            min_flow_threshold_value.setId(generateViewId());
            min_flow_threshold_unit = temp.findViewById(R.id.min_flow_threshold_unit);
            min_flow_threshold_unit.setId(generateViewId());
            min_overshoot_tolerance_flow_layout = temp.findViewById(R.id.min_overshoot_tolerance_layout);
            min_overshoot_tolerance_flow_layout.setId(generateViewId());
            min_overshoot_tolerance_flow_title = temp.findViewById(R.id.min_overshoot_tolerance_title);
            min_overshoot_tolerance_flow_title.setId(generateViewId());
            min_overshoot_tolerance_flow_value = temp.findViewById(R.id.min_overshoot_tolerance_value);
            min_overshoot_tolerance_flow_value.setId(generateViewId());
            min_restart_condition_flow_line = temp.findViewById(R.id.min_restart_condition_line);
            min_restart_condition_flow_line.setId(generateViewId());
            min_restart_flow_spinner = temp.findViewById(R.id.min_restart_condition_spinner);
            min_restart_flow_spinner.setId(generateViewId());
            min_restart_condition_flow_layout = temp.findViewById(R.id.min_restart_condition_layout);
            min_restart_condition_flow_layout.setId(generateViewId());
            min_restart_condition_flow_value = temp.findViewById(R.id.min_restart_condition_value);
            min_restart_condition_flow_value.setId(generateViewId());
            min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
            if ((deviceSettings.getConstantEvoSettings() & 0x01) == 0x01
                    && (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal())
                    && (deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()))
                min_flow_threshold_checkbox.setChecked(true);
            else
                min_flow_threshold_checkbox.setChecked(false);
            // Min-side counterpart of the max tolerance display, with the same 0..255 clamp.
            if (deviceSettings.getConstantMinAcceptTime() < 0)
                min_overshoot_tolerance_flow_value.setText("0");
            else if (deviceSettings.getConstantMinAcceptTime() > 255)
                min_overshoot_tolerance_flow_value.setText("255");
            else
                min_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMinAcceptTime());
            min_overshoot_tolerance_flow_value.invalidate();
            // The same rule as the max tolerance field: empty is 0, above 255 becomes 255, and the
            // value is stored only on focus loss.
            min_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (min_overshoot_tolerance_flow_value.getText().length() <= 0)
                            min_overshoot_tolerance_flow_value.setText("0");
                        if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255)
                            min_overshoot_tolerance_flow_value.setText("255");
                        deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
                    }
                }
            });
            if (deviceSettings.getConstantMinRestartValue() < 0)
                min_restart_condition_flow_value.setText("0");
            else if (deviceSettings.getConstantMinRestartValue() > 255)
                min_restart_condition_flow_value.setText("255");
            else
                min_restart_condition_flow_value.setText("" + deviceSettings.getConstantMinRestartValue());
            min_restart_condition_flow_value.invalidate();
            // The same rule as the max restart field: empty becomes 1.
            min_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if (min_restart_condition_flow_value.getText().length() <= 0)
                            min_restart_condition_flow_value.setText("1");
                        if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255)
                            min_restart_condition_flow_value.setText("255");
                        deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
                    }
                }
            });

            constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);

            max_restart_flow_spinner.setAdapter(getArrayAdapter());
            min_restart_flow_spinner.setAdapter(getArrayAdapter());

            // Listeners are attached before setSelection, so the initial selection runs
            // onItemSelected. That writes the position back into deviceSettings and sets the
            // visibility of the restart-value field to match the stored setting.
            max_restart_flow_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
            min_restart_flow_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());

            // The stored restart setting is used directly as the spinner position, so it must be a
            // valid index into the adapter from getArrayAdapter.
            max_restart_flow_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
            min_restart_flow_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

            // A negative stored set point is shown as "0.0" rather than formatted.
            if (deviceSettings.getConstantSetPointValue() < 0)
                flow_set_point_value.setText("0.0");
            else
                flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_value.invalidate();
            flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
            // Called with 0.0 and the flags swapped relative to the value call above, to fill in
            // only the unit label.
            flow_set_point_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));


            if (deviceSettings.getConstantMaxStopValue() < 0)
                max_flow_threshold_value.setText("0.0");
            else
                max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            max_flow_threshold_value.invalidate();
            // Max and min thresholds share one focus listener, so that listener has to tell the
            // two fields apart by the view it receives.
            max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
            max_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

            if (deviceSettings.getConstantMinStopValue() < 0)
                min_flow_threshold_value.setText("0.0");
            else
                min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            min_flow_threshold_value.invalidate();
            min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
            min_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

            flow_Kp_value.setText(deviceSettings.getPidKpValue() + "");
            flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        }

        // The static head input is shown only for pump types "C" and "CS", and only when a pump
        // database is present. Otherwise those containers keep their layout visibility and
        // staticHeadEditText stays null.
        if (pumpDatabase != null) {
            String pumpType = pumpDatabase.getPumpType();
            if ("C".equals(pumpType) || "CS".equals(pumpType)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = (EditText) findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is truncated to an int before it is loaded into the static head
                // field.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }

    /**
     * Returns a hint on a new line and in parentheses for combination source types 3, 4 and 5. Any
     * other type gives an empty string. The field defaults to 3, so the first hint applies until
     * it is changed.
     */
    private String getCombinationText(){
        switch (combinationSourceType){
            case 3:
                return "\n(" + getString(R.string.feature_help_hint21) + ")";
            case 4:
                return "\n(" + getString(R.string.feature_help_hint22) + ")";
            case 5:
                return "\n(" + getString(R.string.feature_help_hint23) + ")";
            default: {
                return "";
            }
        }
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Hands out view ids starting at 1 and never 0. When the counter reaches 0x00FFFFFF, that
     * value is returned and the next call gets 1 again. Unlike a plain increment, this is safe to
     * call from several threads because of the compare-and-set loop below.
     */
    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // ids wrap around before reaching the range reserved for aapt-generated ids
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            // If another thread moved the counter between get() and here, the swap fails and the
            // loop retries with the fresh value, so no id is handed out twice within one cycle.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Position 0 needs a numeric restart value, so its input row is shown. Any other position
     * hides that row. The chosen position is stored straight into deviceSettings.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            deviceSettings.setConstantMinRestartSettings(position);

            if (position == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        /**
         * Nothing is cleared when the selection is lost, so the last stored restart setting stays.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * The max-side twin of the min listener: position 0 shows the restart value row and the
     * position is stored as the max restart setting.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            deviceSettings.setConstantMaxRestartSettings(position);

            if (position == 0) {
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Opens the dialog with id 3 through the activity's managed dialogs. That id must match the
     * one the activity creates the reset-time dialog for.
     */
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            showDialog(3);
        }
    };

}
