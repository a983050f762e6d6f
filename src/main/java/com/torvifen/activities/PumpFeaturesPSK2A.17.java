package com.torvifen.activities;

import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.concurrent.atomic.AtomicInteger;

public class PumpFeaturesPSK2A extends AppCompatActivity {

    //Water Meter view
    private ImageView help_daily_amount_control;
    private CheckBox water_amount_checkbox;
    private LinearLayout amount_layout;
    private EditText set_amount_value;
    private TextView set_amount_unit;
    private Button rttimer_on_value;

    //Constant Flow view
    private ImageView help_constant_flow_control;
    private CheckBox constant_flow_checkbox;
    private LinearLayout constant_flow_layout_l1;
    private EditText flow_set_point_l1_value;
    private TextView flow_set_point_l1_unit;
    private LinearLayout flow_stop_value_l1_layout;
    private EditText flow_stop_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_Kp_value_l1;
    private TextView flow_Kp_label_l1;
    private EditText flow_Ki_value_l1;
    private ImageView flow_advanced_arrow_l1;

    //Constant Stop Flow view
    private ImageView help_constant_stop_flow_control;
    private CheckBox constant_stop_flow_checkbox;
    private LinearLayout constant_flow_layout_l2;
    private EditText flow_set_point_l2_value;
    private TextView flow_set_point_l2_unit;
    private LinearLayout flow_stop_value_l2_layout;
    private EditText flow_stop_l2_value;
    private TextView flow_stop_l2_value_unit;
    private EditText flow_Kp_value_l2;
    private TextView flow_Kp_label_l2;
    private EditText flow_Ki_value_l2;
    private ImageView flow_advanced_arrow_l2;

    private DeviceSettings deviceSettings;
    /**
     * This selects which hint getCombinationText returns, and values outside 3 to 5 give no hint.
     */
    private int combinationSourceType = 3;
    private Output output;

    private boolean binaryOutputTankFull;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;

    private void initiateWaterMeterLayout() {
        help_daily_amount_control = (ImageView) findViewById(R.id.help_daily_amount_control);

        water_amount_checkbox = (CheckBox) findViewById(R.id.water_amount_checkbox);

        View view = findViewById(R.id.water_amount_layout);

        amount_layout = (LinearLayout) view.findViewById(R.id.amount_control_layout);
        // The water amount, constant flow and stop flow sections reuse the same child ids, so each
        // found view gets a fresh id. The lookup by its layout id must come first, because the
        // view can no longer be found by that id afterwards.
        amount_layout.setId(generateViewId());

        set_amount_value = (EditText) view.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);

        set_amount_unit = (TextView) view.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        // Only the unit text is wanted here, so the amount passed is 0.0.
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));

        rttimer_on_value = (Button) findViewById(R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener(rtRunClickListener);

        BaseUtils.enableButton(this, rttimer_on_value);

        // The reset time is in minutes of the day. For example, 450 shows as 7 and 30, split by
        // division and remainder by 60.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime()/60) +
                ":" + Output.timeFormat.format(deviceSettings.getAmountResetTime()%60));

        // " am" is added only for hours 0 through 12, including 12. Later hours get no suffix.
        if(deviceSettings.getAmountResetTime()/60 <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " am");
        }

        //Constant Flow view
        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);

        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);

        View view1 = findViewById(R.id.constant_flow);

        constant_flow_layout_l1 = (LinearLayout) view1.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l1.setId(generateViewId());

        flow_stop_value_l1_layout = (LinearLayout) view1.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        // The constant flow copy hides the stop value row. Only the stop flow copy below shows a
        // minimum stop value.
        flow_stop_value_l1_layout.setVisibility(View.GONE);

        flow_set_point_l1_value = (EditText) view1.findViewById(R.id.set_point_value);
        flow_set_point_l1_value.setId(generateViewId());

        flow_set_point_l1_unit = (TextView) view1.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());

        flow_stop_l1_value = (EditText) view1.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);

        flow_stop_l1_value_unit = (TextView) view1.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);

        flow_Ki_value_l1 = (EditText) view1.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());

        flow_Kp_label_l1 = (TextView) view1.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());

        flow_Kp_value_l1 = (EditText) view1.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());

        flow_advanced_arrow_l1 = (ImageView) view1.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // A negative set point is shown as the literal "0.0" instead of going through the unit
        // formatting.
        if (deviceSettings.getConstantSetPointValue() < 0){
            flow_set_point_l1_value.setText("0.0");
        } else {
            flow_set_point_l1_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }

        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        flow_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // Kp and Ki are shown as plain numbers with no unit formatting.
        flow_Kp_value_l1.setText(""+deviceSettings.getPidKpValue());
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        flow_Ki_value_l1.setText(""+deviceSettings.getPidKiValue());
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // A Kp of exactly 1 starts with the Kp row collapsed. Any other value opens it so the
        // non-default gain can be seen.
        if(deviceSettings.getPidKpValue() == 1){
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // isShown is false when this field or any ancestor is hidden, so a click while the
                // section is collapsed makes the Kp row visible.
                if (flow_Kp_value_l1.isShown()) {
                    flow_Kp_label_l1.setVisibility(View.GONE);
                    flow_Kp_value_l1.setVisibility(View.GONE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l1.setVisibility(View.VISIBLE);
                    flow_Kp_value_l1.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });

        //Constant Stop Flow view
        help_constant_stop_flow_control = (ImageView) findViewById(R.id.help_constant_stop_flow_control);

        constant_stop_flow_checkbox = (CheckBox) findViewById(R.id.constant_stop_flow_checkbox);

        View view2 = findViewById(R.id.constant_stop_flow);

        constant_flow_layout_l2 = (LinearLayout) view2.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());

        flow_stop_value_l2_layout = (LinearLayout) view2.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());

        flow_set_point_l2_value = (EditText) view2.findViewById(R.id.set_point_value);
        flow_set_point_l2_value.setId(generateViewId());

        flow_set_point_l2_unit = (TextView) view2.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());

        flow_stop_l2_value = (EditText) view2.findViewById(R.id.stop_value);
        flow_stop_l2_value.setId(generateViewId());

        flow_stop_l2_value_unit = (TextView) view2.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());

        flow_Ki_value_l2 = (EditText) view2.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());

        flow_Kp_label_l2 = (TextView) view2.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());

        flow_Kp_value_l2 = (EditText) view2.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());

        flow_advanced_arrow_l2 = (ImageView) view2.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        // Both flow sections show the same set point setting and share one focus listener.
        if (deviceSettings.getConstantSetPointValue() < 0){
            flow_set_point_l2_value.setText("0.0");
        } else {
            flow_set_point_l2_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }

        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);

        flow_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // A negative minimum stop value is shown as "0.0", the same way as the set point.
        if (deviceSettings.getConstantMinStopValue() < 0){
            flow_stop_l2_value.setText("0.0");
        } else {
            flow_stop_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }

        flow_stop_l2_value.invalidate();

        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);

        flow_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText(""+deviceSettings.getPidKpValue());
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        flow_Ki_value_l2.setText(""+deviceSettings.getPidKiValue());
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if(deviceSettings.getPidKpValue() == 1){
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (flow_Kp_value_l2.isShown()) {
                    flow_Kp_label_l2.setVisibility(View.GONE);
                    flow_Kp_value_l2.setVisibility(View.GONE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l2.setVisibility(View.VISIBLE);
                    flow_Kp_value_l2.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    private static final AtomicInteger sNextGeneratedId;

    public static int generateViewId() {
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // If another thread changed the counter after the get, the compare fails and the loop
            // retries, so no two callers receive the same id. The value before the increment is
            // returned.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }

        /**
         * This replaces the dialog's own handler with a no-op, so turning the wheels does nothing
         * here. The chosen time arrives only through the OnTimeSetListener.
         */
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            return;
        }
    }

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // This uses managed dialog id 3, and the same id must be handled where this activity
            // creates its dialogs.
            showDialog(3);
        }
    };

    private String getCombinationText() {
        // Source types 3 to 5 each get a bracketed hint on a new line. Any other type adds
        // nothing. The field starts at 3.
        switch (combinationSourceType) {
            case 3:
                return "\n("+ getString(R.string.feature_help_hint21) +")";
            case 4:
                return "\n("+ getString(R.string.feature_help_hint22) +")";
            case 5:
                return "\n("+ getString(R.string.feature_help_hint23) +")";
            default:
                return "";
        }
    }

    // Packs the binary output flags into the low four bits: tank full, source low, sun switch, pump speed.
    private byte checkBinaryOutputSettings() {
        byte bit = 0;
        if (binaryOutputTankFull) {
            bit = 1;
        }
        // Four flags are shifted in from the left, so tank full ends up as bit 3 and pump speed as
        // bit 0. With only tank full and sun switch set, the value goes 1, 2, 5, then 10 (binary
        // 1010).
        bit = (byte) (bit << 1);
        if (binaryOutputSourceLow) {
            ++bit;
        }
        bit = (byte) (bit << 1);
        if (binaryOutputSunSwitch) {
            ++bit;
        }
        bit = (byte) (bit << 1);
        if (binaryOutputPumpSpeed) {
            ++bit;
        }
        return bit;
    }
}
