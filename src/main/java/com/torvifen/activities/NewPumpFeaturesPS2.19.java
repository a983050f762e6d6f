package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.TimePicker;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * New Pump Feature  PS2 activity
 */

public class NewPumpFeaturesPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private ImageView help_daily_amount_control;
    private CheckBox water_amount_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;
    private EditText staticHeadEditText;

    private PumpDatabase pumpDatabase;


    private ImageView help_constant_flow_control;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout;
    private EditText flow_set_point_value;
    private TextView flow_set_point_unit;
    private TextView flow_Kp_label;
    private EditText flow_Kp_value;
    private CheckBox inversion_flow_checkbox;


    private CheckBox max_flow_threshold_checkbox;
    private LinearLayout max_flow_threshold_value_layout;
    private EditText max_flow_threshold_value;
    private TextView max_flow_threshold_unit;

    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private EditText max_overshoot_tolerance_flow_value;

    private LinearLayout max_restart_condition_flow_line;
    private Spinner max_restart_flow_spinner;
    private LinearLayout max_restart_condition_flow_layout;
    private EditText max_restart_condition_flow_value;


    private CheckBox min_flow_threshold_checkbox;
    private LinearLayout min_flow_threshold_value_layout;
    private EditText min_flow_threshold_value;
    private TextView min_flow_threshold_unit;

    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title;
    private EditText min_overshoot_tolerance_flow_value;

    private LinearLayout min_restart_condition_flow_line;
    private Spinner min_restart_flow_spinner;
    private LinearLayout min_restart_condition_flow_layout;
    private EditText min_restart_condition_flow_value;

    private Output output;

    /**
     * Opens dialog 0, which onCreateDialog builds as the daily amount reset time picker.
     */
    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }
    };

    /**
     * Binds the water amount and constant flow views and fills them from deviceSettings, so
     * deviceSettings and output must be set before this runs. pumpDatabase may be null; then the
     * static head fields stay hidden and staticHeadEditText stays null.
     */
    @SuppressLint("SetTextI18n")
    private void initiateWaterMeterLayout() {
        help_daily_amount_control = findViewById(R.id.help_daily_amount_control);

        /** Start of Water Meter **/
        water_amount_checkbox = findViewById(R.id.water_amount_checkbox);
        View amountControl = findViewById(R.id.water_amount_layout);

        amount_layout = amountControl.findViewById(R.id.amount_control_layout);
        // Views inside the included layouts get fresh ids from generateViewId, so from here on
        // findViewById with the R.id no longer reaches them; use the fields. Saved view state is
        // keyed by id, so the new id is the one each view is saved and restored under.
        amount_layout.setId(generateViewId());

        set_amount_value = amountControl.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = amountControl.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);
        BaseUtils.enableButton(this,rttimer_on_value);
        // The reset time is held in minutes: 390 gives hour 6 and minute 30, each passed through
        // Output.timeFormat.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));

        // Hours 0 through 12 inclusive get the extra suffix; 13 and above are shown without it.
        if ((deviceSettings.getAmountResetTime() / 60) <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " + getString(R.string.ps_special_charac_4));
        }

        water_amount_checkbox.setOnCheckedChangeListener(waterAmountCheckboxOnCheckedChangeListener);
        /** End of Water Meter **/

        /** Start of Constant flow**/

        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);


        /*
         * Constant flow control set point layout
         */
        View flowControl = findViewById(R.id.constant_flow);

        constant_flow_layout = flowControl.findViewById(R.id.constant_flow_control_view);
        constant_flow_layout.setId(generateViewId());


        flow_set_point_value = flowControl.findViewById(R.id.set_point_value);
        flow_set_point_value.setId(generateViewId());
        flow_set_point_unit = flowControl.findViewById(R.id.set_point_unit);
        flow_set_point_unit.setId(generateViewId());

        flow_Kp_label = flowControl.findViewById(R.id.kp_label);
        flow_Kp_label.setId(generateViewId());

        flow_Kp_value = flowControl.findViewById(R.id.Kp_value);
        flow_Kp_value.setId(generateViewId());

        inversion_flow_checkbox = (CheckBox) flowControl.findViewById(R.id.flow_inversion_checkbox);
        inversion_flow_checkbox.setId(generateViewId());

        max_flow_threshold_checkbox = (CheckBox) flowControl.findViewById(R.id.max_flow_threshold_checkbox);
        max_flow_threshold_checkbox.setId(generateViewId());
        max_flow_threshold_value_layout = flowControl.findViewById(R.id.max_flow_threshold_value_layout);
        max_flow_threshold_value_layout.setId(generateViewId());

        max_flow_threshold_value = flowControl.findViewById(R.id.max_flow_threshold_value);
        max_flow_threshold_value.setId(generateViewId());
        max_flow_threshold_unit = flowControl.findViewById(R.id.max_flow_threshold_unit);
        max_flow_threshold_unit.setId(generateViewId());

        max_overshoot_tolerance_flow_layout = flowControl.findViewById(R.id.max_overshoot_tolerance_layout);
        max_overshoot_tolerance_flow_layout.setId(generateViewId());
        max_overshoot_tolerance_flow_title = flowControl.findViewById(R.id.max_overshoot_tolerance_title);
        max_overshoot_tolerance_flow_title.setId(generateViewId());
        max_overshoot_tolerance_flow_value = flowControl.findViewById(R.id.max_overshoot_tolerance_value);
        max_overshoot_tolerance_flow_value.setId(generateViewId());

        max_restart_condition_flow_line = flowControl.findViewById(R.id.max_restart_condition_line);
        max_restart_condition_flow_line.setId(generateViewId());
        max_restart_flow_spinner = flowControl.findViewById(R.id.max_restart_condition_spinner);
        max_restart_flow_spinner.setId(generateViewId());
        max_restart_condition_flow_layout = flowControl.findViewById(R.id.max_restart_condition_layout);
        max_restart_condition_flow_layout.setId(generateViewId());
        max_restart_condition_flow_value = flowControl.findViewById(R.id.max_restart_condition_value);
        max_restart_condition_flow_value.setId(generateViewId());


        // The listener is attached before the stored state is loaded, so the setChecked calls
        // below also run constantSettingsOptionOnCheckedChangeListener. The same order holds for
        // the max and min threshold boxes.
        inversion_flow_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load inversion setting value (bit 4 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&4)==4 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            // All three conditions must hold: the mask bit in the evo settings, the
            // CONSTANT_FLOW_EVO_1 setting and the BINARY_FLOW source. There is no else here, so
            // the box keeps its layout state when they fail, unlike the threshold boxes below.
            inversion_flow_checkbox.setChecked(true);
        }

        max_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load max threshold value (bit 2 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&2)==2 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            max_flow_threshold_checkbox.setChecked(true);
        }
        else{
            max_flow_threshold_checkbox.setChecked(false);
        }

        /*load max overshoot tolerance value*/
        if(deviceSettings.getConstantMaxAcceptTime() < 0){
            // The field shows the stored value clamped to 0..255, so 300 shows "255";
            // deviceSettings itself is only updated when the field loses focus.
            max_overshoot_tolerance_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxAcceptTime() > 255){
            max_overshoot_tolerance_flow_value.setText("255");
        }
        else{
            max_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMaxAcceptTime());
        }
        max_overshoot_tolerance_flow_value.invalidate();
        max_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (max_overshoot_tolerance_flow_value.getText().length() <=0) {
                        // An empty tolerance field becomes 0; the restart count fields below use 1
                        // instead.
                        max_overshoot_tolerance_flow_value.setText("0");
                    }
                    // Only the upper bound is applied on edit. Integer.parseInt throws
                    // NumberFormatException for text that is not a whole number in int range, such
                    // as more than ten digits.
                    if (Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                        max_overshoot_tolerance_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMaxAcceptTime(Integer.parseInt(max_overshoot_tolerance_flow_value.getText().toString()));
                }
            }
        });

        if(deviceSettings.getConstantMaxRestartValue() < 0){
            max_restart_condition_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMaxRestartValue() > 255){
            max_restart_condition_flow_value.setText("255");
        }
        else{
            max_restart_condition_flow_value.setText("" + deviceSettings.getConstantMaxRestartValue());
        }
        max_restart_condition_flow_value.invalidate();
        max_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if(hasFocus == false) {
                    if (max_restart_condition_flow_value.getText().length() <= 0) {
                        // Empty falls back to 1 here, while the load above clamps to 0 at the
                        // bottom.
                        max_restart_condition_flow_value.setText("1");
                    }
                    if (Integer.parseInt(max_restart_condition_flow_value.getText().toString()) > 255) {
                        max_restart_condition_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMaxRestartValue(Integer.parseInt(max_restart_condition_flow_value.getText().toString()));
                }
            }
        });

        min_flow_threshold_checkbox = (CheckBox) flowControl.findViewById(R.id.min_flow_threshold_checkbox);
        min_flow_threshold_checkbox.setId(generateViewId());

        min_flow_threshold_value_layout = flowControl.findViewById(R.id.min_flow_threshold_value_layout);
        min_flow_threshold_value_layout.setId(generateViewId());

        min_flow_threshold_value = flowControl.findViewById(R.id.min_flow_threshold_value);
        min_flow_threshold_value.setId(generateViewId());
        min_flow_threshold_unit = flowControl.findViewById(R.id.min_flow_threshold_unit);
        min_flow_threshold_unit.setId(generateViewId());

        min_overshoot_tolerance_flow_layout = flowControl.findViewById(R.id.min_overshoot_tolerance_layout);
        min_overshoot_tolerance_flow_layout.setId(generateViewId());
        min_overshoot_tolerance_flow_title = flowControl.findViewById(R.id.min_overshoot_tolerance_title);
        min_overshoot_tolerance_flow_title.setId(generateViewId());
        min_overshoot_tolerance_flow_value = flowControl.findViewById(R.id.min_overshoot_tolerance_value);
        min_overshoot_tolerance_flow_value.setId(generateViewId());

        min_restart_condition_flow_line = flowControl.findViewById(R.id.min_restart_condition_line);
        min_restart_condition_flow_line.setId(generateViewId());
        min_restart_flow_spinner = flowControl.findViewById(R.id.min_restart_condition_spinner);
        min_restart_flow_spinner.setId(generateViewId());
        min_restart_condition_flow_layout = flowControl.findViewById(R.id.min_restart_condition_layout);
        min_restart_condition_flow_layout.setId(generateViewId());
        min_restart_condition_flow_value = flowControl.findViewById(R.id.min_restart_condition_value);
        min_restart_condition_flow_value.setId(generateViewId());

        min_flow_threshold_checkbox.setOnCheckedChangeListener(constantSettingsOptionOnCheckedChangeListener);
        // load min threshold value (bit 1 of the constant evo settings)
        if((deviceSettings.getConstantEvoSettings()&1)==1 &&
                deviceSettings.getConstantValueSetting()== Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() &&
                deviceSettings.getConstantValueSource()== Global.source.BINARY_FLOW.ordinal() ) {
            min_flow_threshold_checkbox.setChecked(true);
        }
        else{
            min_flow_threshold_checkbox.setChecked(false);
        }

        /*load min overshoot tolerance value*/
        if(deviceSettings.getConstantMinAcceptTime() < 0){
            min_overshoot_tolerance_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMinAcceptTime() > 255){
            min_overshoot_tolerance_flow_value.setText("255");
        }
        else{
            min_overshoot_tolerance_flow_value.setText("" + deviceSettings.getConstantMinAcceptTime());
        }
        min_overshoot_tolerance_flow_value.invalidate();
        min_overshoot_tolerance_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (min_overshoot_tolerance_flow_value.getText().length() <=0) {
                        min_overshoot_tolerance_flow_value.setText("0");
                    }
                    if (Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()) > 255) {
                        min_overshoot_tolerance_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMinAcceptTime(Integer.parseInt(min_overshoot_tolerance_flow_value.getText().toString()));
                }
            }
        });


        if(deviceSettings.getConstantMinRestartValue() < 0){
            min_restart_condition_flow_value.setText("0");
        }
        else if(deviceSettings.getConstantMinRestartValue() > 255){
            min_restart_condition_flow_value.setText("255");
        }
        else{
            min_restart_condition_flow_value.setText("" + deviceSettings.getConstantMinRestartValue());
        }
        min_restart_condition_flow_value.invalidate();
        min_restart_condition_flow_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus == false) {
                    if (min_restart_condition_flow_value.getText().length() <= 0) {
                        min_restart_condition_flow_value.setText("1");
                    }
                    if (Integer.parseInt(min_restart_condition_flow_value.getText().toString()) > 255) {
                        min_restart_condition_flow_value.setText("255");
                    }
                    // need to set it to deviceSettings.
                    deviceSettings.setConstantMinRestartValue(Integer.parseInt(min_restart_condition_flow_value.getText().toString()));
                }
            }
        });

        constant_flow_checkbox.setOnCheckedChangeListener(constantFlowCheckboxOnCheckedChangeListener);
        /** End of Constant Flow**/


        max_restart_flow_spinner.setAdapter(getArrayAdapter());
        min_restart_flow_spinner.setAdapter(getArrayAdapter());
        // Listeners go on before setSelection, so selecting the stored position writes it back to
        // deviceSettings and shows or hides the matching restart value layout.
        max_restart_flow_spinner.setOnItemSelectedListener(new max_restart_flowOnItemSelectedListener());
        min_restart_flow_spinner.setOnItemSelectedListener(new min_restart_flowOnItemSelectedListener());

        max_restart_flow_spinner.setSelection(deviceSettings.getConstantMaxRestartSettings());
        min_restart_flow_spinner.setSelection(deviceSettings.getConstantMinRestartSettings());

        // load set point value
        if(deviceSettings.getConstantSetPointValue() < 0){
            // A negative set point is shown as the literal "0.0" rather than through output, so it
            // skips the unit formatting used for other values.
            flow_set_point_value.setText("0.0");
        }
        else {
            flow_set_point_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_set_point_value.invalidate();
        flow_set_point_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);


        flow_set_point_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));


        // load max threshold value
        if(deviceSettings.getConstantMaxStopValue() < 0){
            max_flow_threshold_value.setText("0.0");
        }
        else{
            max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        max_flow_threshold_value.invalidate();
        max_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        max_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // load min threshold value
        if(deviceSettings.getConstantMinStopValue() < 0){
            min_flow_threshold_value.setText("0.0");
        }
        else{
            min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        min_flow_threshold_value.invalidate();
        min_flow_threshold_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        min_flow_threshold_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // Load PID Kp value
        flow_Kp_value.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        // Static head is only shown for pump types "C" and "CS"; for any other type, or with no
        // database, staticHeadEditText stays null.
        if (pumpDatabase != null) {
            String pumpType = pumpDatabase.getPumpType();
            if ("C".equals(pumpType) || "CS".equals(pumpType)) {
                findViewById(R.id.static_head_top_container_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.static_head_edit_text_container_ll).setVisibility(View.VISIBLE);
                staticHeadEditText = (EditText) findViewById(R.id.static_head_et);
                staticHeadEditText.setOnFocusChangeListener(StaticHeadOnFocusChangeListener);
                // The TDH value is cast to int, so any fraction is dropped before the static head
                // is derived from it.
                loadStaticHeadFromTdhValue((int) deviceSettings.getTDHValue());
            }
        }
    }

    /**
     * The id is ignored, so every showDialog id yields the same reset time picker. The Activity
     * keeps a dialog once created for an id, so the initial time is read from deviceSettings only
     * on the first showing. Hour and minute are clamped to 0..23 and 0..59: 1500 minutes is hour
     * 25, shown as 23:00.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        TimePickerDialog.OnTimeSetListener mTimeSetListener;
        // create a new one
        mTimeSetListener = rtRunTimeSetListener;

        // create the dialog
        dialog = new TimerTimePicker(this, mTimeSetListener,
                Math.max(Math.min(deviceSettings.getAmountResetTime() / 60,23 ),0),
                Math.max(Math.min(deviceSettings.getAmountResetTime() % 60,59 ),0), true) {

            // clear the focus of the dialog before the click is handled
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus first means a field being edited in the picker loses focus before
                // super.onClick runs the time set listener.
                if (dialog instanceof TimePickerDialog) {
                    ((TimePickerDialog) dialog).getWindow().getDecorView().clearFocus();
                }
                super.onClick(dialog, which);
            }
        };
        dialog.setTitle(getString(R.string.feature_daily_amount_reset));
        return dialog;
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {


        public TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        /**
         * Left empty, so a change in the picker has no effect until the dialog's button reports
         * the time.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * Position 0 shows the min restart value field and any other position hides it; the position
     * itself is stored as the min restart setting.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            deviceSettings.setConstantMinRestartSettings(position);
            if(position==0){
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            }
            else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Same rule as the min listener: position 0 shows the max restart value field, others hide it,
     * and the position is stored.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
            deviceSettings.setConstantMaxRestartSettings(position);
            if(position==0){
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            }
            else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Next id to hand out; it starts at 1 and stays within 1..0x00FFFFFF. It is static, so every
     * instance of this activity draws from the same sequence.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Retries until compareAndSet succeeds, so two threads calling at once do not receive the
        // same value. After 0x00FFFFFF ids it wraps to 1, so ids only repeat past that count.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
