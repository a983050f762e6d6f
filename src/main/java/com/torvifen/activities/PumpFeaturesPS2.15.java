package com.torvifen.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class PumpFeaturesPS2 extends AppCompatActivity {

    private Button rttimer_on_value;

    private DeviceSettings deviceSettings;
    private Output output;

    private EditText flow_set_point_l2_value, set_amount_value;
    private EditText flow_set_point_l1_value;
    private TextView set_amount_unit;
    private TextView flow_set_point_l1_unit, ActIrr1Text;
    private TextView flow_set_point_l2_unit;
    private EditText flow_stop_l1_value;
    private TextView flow_stop_l1_value_unit;
    private EditText flow_Kp_value_l1;
    private TextView flow_Kp_label_l1;
    private EditText flow_Ki_value_l1;
    private EditText flow_Kp_value_l2;
    private TextView flow_Kp_label_l2;
    private EditText flow_Ki_value_l2;
    private EditText flow_stop_l2_value;
    private TextView flow_stop_l2_value_unit;

    private CheckBox water_amount_checkbox;
    private CheckBox constant_flow_checkbox;
    private CheckBox constant_stop_flow_checkbox;

    private boolean binaryOutputTankFull;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;

    private ImageView flow_advanced_arrow_l1;
    private ImageView flow_advanced_arrow_l2;

    private ImageView help_constant_stop_flow_control;
    private ImageView help_constant_flow_control;
    private ImageView help_daily_amount_control;

    private LinearLayout amount_layout;
    private LinearLayout flow_stop_value_l1_layout;
    private LinearLayout flow_stop_value_l2_layout;
    private LinearLayout constant_flow_layout_l1;
    private LinearLayout constant_flow_layout_l2;

    private static final AtomicInteger sNextGeneratedId;

    /**
     * Starts at 3, which selects the first combination hint.
     */
    private int combinationSourceType = 3;

    private View.OnClickListener rtRunClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog(0);
        }
    };

    private void initiateWaterMeterLayout() {
        help_daily_amount_control = (ImageView) findViewById(R.id.help_daily_amount_control);
        water_amount_checkbox = (CheckBox) findViewById(R.id.water_amount_checkbox);
        View controllerView = findViewById(R.id.water_amount_layout);
        amount_layout = (LinearLayout) controllerView.findViewById(R.id.amount_control_layout);
        // The same child layout is used under both water_amount_layout and the two flow
        // containers, so child views share R.id values. Each one gets a unique runtime ID so later
        // lookups and saved view state do not collide between copies.
        amount_layout.setId(generateViewId());
        set_amount_value = (EditText)controllerView.findViewById(R.id.set_amount_value);
        set_amount_value.setId(generateViewId());
        set_amount_value.setText(output.outputString(deviceSettings.getAmountValue(), Output.ValueType.VOLUME_PRECISE, true, false));
        set_amount_value.setOnFocusChangeListener(setWaterAmountOnFocusChangeListener);
        set_amount_unit = (TextView) controllerView.findViewById(R.id.set_amount_unit);
        set_amount_unit.setId(generateViewId());
        // Flags swapped relative to the value field, which gives the unit label shown beside it.
        set_amount_unit.setText(output.outputString(0.0, Output.ValueType.VOLUME_PRECISE, false, true));
        rttimer_on_value = (Button)findViewById( R.id.reset_amount_btn);
        rttimer_on_value.setOnClickListener( rtRunClickListener );
        BaseUtils.enableButton(this, rttimer_on_value );
        // The reset time is held in minutes and split into hours and minutes. For example, 450
        // shows as 7 and 30 in Output.timeFormat.
        rttimer_on_value.setText(Output.timeFormat.format(deviceSettings.getAmountResetTime() / 60) + ":" +
                Output.timeFormat.format(deviceSettings.getAmountResetTime() % 60));
        // Hours 0 through 12, both ends included, get the extra suffix. Later hours do not.
        if (deviceSettings.getAmountResetTime() / 60 <= 12) {
            rttimer_on_value.setText(rttimer_on_value.getText() + " " +
                    getString(R.string.ps_special_charac_4));
        }

//      flow controlled specific layout
        help_constant_flow_control = (ImageView) findViewById(R.id.help_constant_flow_control);
        constant_flow_checkbox = (CheckBox) findViewById(R.id.constant_flow_checkbox);
        controllerView = findViewById(R.id.constant_flow);
        constant_flow_layout_l1 = (LinearLayout) controllerView.findViewById(R.id.constant_pressure_control_view);
        // Look up by R.id inside this controllerView first, then re-ID. After setId the view can
        // no longer be found by its layout ID.
        constant_flow_layout_l1.setId(generateViewId());
        flow_stop_value_l1_layout = (LinearLayout) controllerView.findViewById(R.id.stop_value_layout);
        flow_stop_value_l1_layout.setId(generateViewId());
        // In the plain constant-flow block the stop-value row is hidden, because only the flow and
        // stop combination uses it.
        flow_stop_value_l1_layout.setVisibility(View.GONE);
        flow_set_point_l1_value = (EditText) controllerView.findViewById( R.id.set_point_value );
        flow_set_point_l1_value.setId(generateViewId());
        flow_set_point_l1_unit = (TextView) controllerView.findViewById(R.id.set_point_unit);
        flow_set_point_l1_unit.setId(generateViewId());
        flow_stop_l1_value = (EditText) controllerView.findViewById(R.id.stop_value);
        flow_stop_l1_value.setId(generateViewId());
        flow_stop_l1_value.setVisibility(View.GONE);
        flow_stop_l1_value_unit = (TextView) controllerView.findViewById(R.id.stop_value_unit);
        flow_stop_l1_value_unit.setId(generateViewId());
        flow_stop_l1_value_unit.setVisibility(View.GONE);
        flow_Ki_value_l1 = (EditText)controllerView.findViewById(R.id.Ki_value);
        flow_Ki_value_l1.setId(generateViewId());
         flow_Kp_label_l1 = (TextView) controllerView.findViewById(R.id.kp_label);
        flow_Kp_label_l1.setId(generateViewId());
        flow_Kp_value_l1 = (EditText)controllerView.findViewById(R.id.Kp_value);
        flow_Kp_value_l1.setId(generateViewId());
         flow_advanced_arrow_l1 = (ImageView)controllerView.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l1.setId(generateViewId());

        // A negative stored set point is shown as 0.0 rather than formatted.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            flow_set_point_l1_value.setText ( "0.0");
        } else {
            flow_set_point_l1_value.setText ( output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l1_value.invalidate();
        }
        flow_set_point_l1_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l1_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // Kp and Ki use Java's float-to-string form, for example 1.0 rather than 1 or the Output
        // formatting.
        flow_Kp_value_l1.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value_l1.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l1.setText("" + deviceSettings.getPidKiValue());
        flow_Ki_value_l1.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Exact float comparison. Only a Kp of exactly 1.0 starts with the Kp row collapsed. Any
        // other value starts expanded so the non-default gain is visible.
        if (deviceSettings.getPidKpValue() == 1.0f) {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l1.setVisibility(View.GONE);
            flow_Kp_value_l1.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l1.setVisibility(View.VISIBLE);
            flow_Kp_value_l1.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is also false when an ancestor is hidden. In that case a tap expands the
                // Kp row.
                if ( flow_Kp_value_l1.isShown() ) {
                    flow_Kp_label_l1.setVisibility( View.GONE );
                    flow_Kp_value_l1.setVisibility(View.GONE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l1.setVisibility( View.VISIBLE );
                    flow_Kp_value_l1.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l1.setImageResource(R.drawable.expand_less);
                }
            }
        });

//      flow and stop flow combination specific layout
        help_constant_stop_flow_control = (ImageView) findViewById(R.id.help_constant_stop_flow_control);
        constant_stop_flow_checkbox = (CheckBox) findViewById(R.id.constant_stop_flow_checkbox);
        controllerView = findViewById(R.id.constant_stop_flow);
        // Same R.id values as the first flow block. Only the scoping to this controllerView keeps
        // these references apart from the l1 views.
        constant_flow_layout_l2 = (LinearLayout) controllerView.findViewById(R.id.constant_pressure_control_view);
        constant_flow_layout_l2.setId(generateViewId());
        flow_stop_value_l2_layout = (LinearLayout) controllerView.findViewById(R.id.stop_value_layout);
        flow_stop_value_l2_layout.setId(generateViewId());
        flow_set_point_l2_value = (EditText) controllerView.findViewById( R.id.set_point_value );
        flow_set_point_l2_value.setId(generateViewId());
        flow_set_point_l2_unit = (TextView) controllerView.findViewById(R.id.set_point_unit);
        flow_set_point_l2_unit.setId(generateViewId());
        flow_stop_l2_value = (EditText)controllerView.findViewById( R.id.stop_value );
        flow_stop_l2_value.setId(generateViewId());
        flow_stop_l2_value_unit = (TextView) controllerView.findViewById(R.id.stop_value_unit);
        flow_stop_l2_value_unit.setId(generateViewId());
        flow_Ki_value_l2 = (EditText)controllerView.findViewById(R.id.Ki_value);
        flow_Ki_value_l2.setId(generateViewId());
        flow_Kp_label_l2 = (TextView) controllerView.findViewById(R.id.kp_label);
        flow_Kp_label_l2.setId(generateViewId());
        flow_Kp_value_l2 = (EditText)controllerView.findViewById(R.id.Kp_value);
        flow_Kp_value_l2.setId(generateViewId());
        flow_advanced_arrow_l2 = (ImageView)controllerView.findViewById(R.id.advanced_pid_arrow);
        flow_advanced_arrow_l2.setId(generateViewId());

        // Both set-point fields come from the same setting and share one focus listener, so they
        // show the same value.
        if (deviceSettings.getConstantSetPointValue() < 0) {
            flow_set_point_l2_value.setText ( "0.0");
        } else {
            flow_set_point_l2_value.setText ( output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
            flow_set_point_l2_value.invalidate();
        }
        flow_set_point_l2_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        flow_set_point_l2_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        // A negative minimum stop value is shown as 0.0.
        if (deviceSettings.getConstantMinStopValue() < 0) {
            flow_stop_l2_value.setText ( "0.0" );
        } else {
            flow_stop_l2_value.setText ( output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true, false));
        }
        flow_stop_l2_value.invalidate();
        flow_stop_l2_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        flow_stop_l2_value_unit.setText(output.outputString(0.0, Output.ValueType.FLOW_RATE_PRECISE, false, true));

        flow_Kp_value_l2.setText("" + deviceSettings.getPidKpValue());
        flow_Kp_value_l2.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);
        flow_Ki_value_l2.setText("" + deviceSettings.getPidKiValue());
        flow_Ki_value_l2.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        if (deviceSettings.getPidKpValue() == 1.0f) {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
            flow_Kp_label_l2.setVisibility(View.GONE);
            flow_Kp_value_l2.setVisibility(View.GONE);
        } else {
            flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
            flow_Kp_label_l2.setVisibility(View.VISIBLE);
            flow_Kp_value_l2.setVisibility(View.VISIBLE);
        }

        flow_advanced_arrow_l2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( flow_Kp_value_l2.isShown() ) {
                    flow_Kp_label_l2.setVisibility( View.GONE );
                    flow_Kp_value_l2.setVisibility(View.GONE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_more);
                } else {
                    flow_Kp_label_l2.setVisibility( View.VISIBLE );
                    flow_Kp_value_l2.setVisibility(View.VISIBLE);
                    flow_advanced_arrow_l2.setImageResource(R.drawable.expand_less);
                }
            }
        });
    }

    /**
     * The id is ignored, so every showDialog call gets this time picker. The Activity builds it
     * once and reuses it, so the start time is read from deviceSettings only on first show.
     */
    @Override
    protected Dialog onCreateDialog( int id )
    {
        // Clamps to what the picker accepts: hour 0..23, minute 0..59. For example, 1500 gives
        // hour 25, shown as 23. A negative time such as -30 gives hour 0 and minute -30, so both
        // show as 0.
        final TimerTimePicker dialog = new TimerTimePicker( this, rtRunTimeSetListener,
                Math.max (Math.min (deviceSettings.getAmountResetTime()/60, 23), 0 ),
                Math.max (Math.min (deviceSettings.getAmountResetTime()%60,59), 0 ), true) {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Drop focus so a value being typed into the picker is committed first
                if (dialogInterface instanceof TimePickerDialog) {
                    ((TimePickerDialog)dialogInterface).getWindow().getDecorView().clearFocus();
                }
                super.onClick(dialogInterface, which);
            }
        };
        dialog.setTitle(getString(R.string.feature_daily_amount_reset));
        return dialog;
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {

        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super( context, callBack , hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        }

    }

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Retries until the compare-and-set wins, so concurrent callers never get the same ID. The
        // value returned is the one read before incrementing.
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

    private String getCombinationText() {
        String hint = "";

        // Only source types 3, 4 and 5 have a hint. Any other value returns an empty string, so
        // callers can append the result unconditionally.
        switch (combinationSourceType) {
            case 3:
                // The hint starts on a new line and is wrapped in parentheses.
                hint = "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                hint = "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                hint = "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                break;
        }

        return hint;
    }

    private byte checkBinaryOutputSettings () {
        byte binaryOutputSettings;
        // Packs the four binary-output flags into the low four bits: tank full is bit 3, source
        // low bit 2, sun switch bit 1, pump speed bit 0. For example, tank full plus pump speed
        // gives 0b1001 = 9, and the upper four bits are always zero.
        binaryOutputSettings = (byte)((binaryOutputTankFull ? 1:0) << 1 | (binaryOutputSourceLow ? 1:0));
        binaryOutputSettings = (byte)((binaryOutputSettings << 1) |  (binaryOutputSunSwitch ? 1:0));
        binaryOutputSettings = (byte)((binaryOutputSettings << 1) | (binaryOutputPumpSpeed ? 1:0));

        return binaryOutputSettings;
    }

    private void setIrradiationValue(int ActIrradiationValue) {
        // The leading space separates the number from the label text before it.
        ActIrr1Text.setText(" " + String.valueOf(ActIrradiationValue));
    }
}
