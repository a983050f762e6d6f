package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {
    private DeviceSettings deviceSettings;

    private Output output;

    private LinearLayout level_input_source_layout;

    private CheckBox level_input_source_1, level_input_source_2, level_input_source_combine;

    private EditText max_pressure_threshold_l1_value, min_pressure_threshold_l1_value, max_flow_threshold_value,
            min_flow_threshold_value, pressure_Kp_value_l1,max_pressure_threshold_l2_value,min_pressure_threshold_l2_value,
            pressure_Kp_value_l2, pressure_Kp_value_l3, max_pressure_threshold_l3_value,min_pressure_threshold_l3_value,
            flow_Kp_value;

    private static final String TAG;

    /**
     * Validates a stop threshold field when it loses focus and writes it to deviceSettings.
     * Minimum fields are kept below the constant set point and maximum fields above it.
     */
    View.OnFocusChangeListener stopValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Nothing happens on focus gain, so partial input is not checked while the user is
            // typing.
            if (!hasFocus)
            {
                int id = v.getId();
                try
                {
                    if(id == min_pressure_threshold_l1_value.getId())
                    {
                        // An empty field is treated as zero, so the parse below does not see an
                        // empty string.
                        if (min_pressure_threshold_l1_value.getText().length() <= 0)
                            min_pressure_threshold_l1_value.setText("0.0");
                        // A minimum at or above the constant set point is replaced with 80% of the
                        // set point. The typed text goes through convertValue before the
                        // comparison, and the replacement goes through outputString. For example,
                        // a set point of 10.0 turns an entry of 12.0 into 8.0.
                        if(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
                            min_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

                        // The value is re-read from the field after any correction, so the stored
                        // minimum is the corrected one, not the typed one.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == min_pressure_threshold_l2_value.getId())
                    {
                        if (min_pressure_threshold_l2_value.getText().length() <= 0)
                            min_pressure_threshold_l2_value.setText("0.0");
                        if(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
                            min_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

                        // The level 2 pressure field writes the same minimum stop value as the
                        // level 1 field and the flow field.
                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == min_pressure_threshold_l3_value.getId())
                    {
                        if (min_pressure_threshold_l3_value.getText().length() <= 0)
                            min_pressure_threshold_l3_value.setText("0.0");
                        if(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()), Output.ValueType.PRESSURE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
                            min_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.PRESSURE_PRECISE, true,false));

                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == min_flow_threshold_value.getId())
                    {
                        if(min_flow_threshold_value.getText().length()<=0)
                            min_flow_threshold_value.setText("0.0");
                        if(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true) >= (deviceSettings.getConstantSetPointValue()))
                            min_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*0.8), Output.ValueType.FLOW_RATE_PRECISE, true,false));

                        deviceSettings.setConstantMinStopValue(output.convertValue(Double.parseDouble(min_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true));
                    }

                    // This is a separate chain from the minimum checks. A view id matches at most
                    // one field, so only one branch runs per event.
                    if(id == max_pressure_threshold_l1_value.getId())
                    {
                        if(max_pressure_threshold_l1_value.getText().length()<=0)
                            max_pressure_threshold_l1_value.setText("0.0");
                        // A maximum at or below the set point is replaced with 120% of it. With a
                        // set point of 10.0, an entry of 9.0 becomes 12.0, so the maximum always
                        // ends above the set point after this step.
                        if(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
                            max_pressure_threshold_l1_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l1_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == max_pressure_threshold_l2_value.getId())
                    {
                        if(max_pressure_threshold_l2_value.getText().length()<=0)
                            max_pressure_threshold_l2_value.setText("0.0");
                        if(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
                            max_pressure_threshold_l2_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l2_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == max_pressure_threshold_l3_value.getId())
                    {
                        if(max_pressure_threshold_l3_value.getText().length()<=0)
                            max_pressure_threshold_l3_value.setText("0.0");
                        if(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
                            max_pressure_threshold_l3_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.PRESSURE_PRECISE, true,false));

                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_pressure_threshold_l3_value.getText().toString()),Output.ValueType.PRESSURE_PRECISE, true));
                    }
                    else if(id == max_flow_threshold_value.getId())
                    {
                        if(max_flow_threshold_value.getText().length()<=0)
                            max_flow_threshold_value.setText("0.0");

                        // Flow limits are compared against the same constant set point as the
                        // pressure limits.
                        if(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true) <= (deviceSettings.getConstantSetPointValue()))
                            max_flow_threshold_value.setText(output.outputString((deviceSettings.getConstantSetPointValue()*1.2), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                        deviceSettings.setConstantMaxStopValue(output.convertValue(Double.parseDouble(max_flow_threshold_value.getText().toString()),Output.ValueType.FLOW_RATE_PRECISE, true));
                    }
                }
                catch (Exception e)
                {
                    // If the text does not parse, the field is restored from the value last stored
                    // in deviceSettings. That stored value is the shared min or max stop value,
                    // not one kept per field.
                    if(id == min_pressure_threshold_l1_value.getId())
                    {
                        min_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }else if(id == min_pressure_threshold_l2_value.getId())
                    {
                        min_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }else if(id == min_pressure_threshold_l3_value.getId())
                    {
                        min_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }else if(id == min_flow_threshold_value.getId())
                    {
                        min_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    }else if(id == max_pressure_threshold_l1_value.getId())
                    {
                        max_pressure_threshold_l1_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }
                    else if(id == max_pressure_threshold_l2_value.getId())
                    {
                        max_pressure_threshold_l2_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }
                    else if(id == max_pressure_threshold_l3_value.getId())
                    {
                        max_pressure_threshold_l3_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.PRESSURE_PRECISE, true,false));
                    }
                    else if(id == max_flow_threshold_value.getId())
                    {
                        max_flow_threshold_value.setText(output.outputString(deviceSettings.getConstantMaxStopValue(), Output.ValueType.FLOW_RATE_PRECISE, true,false));
                    }
                    // The stack trace is logged after the field is restored, so the user sees the
                    // previous value instead of the bad entry.
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    //put pid value
    View.OnFocusChangeListener setPidKpValueOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int id = v.getId();

            if(id == pressure_Kp_value_l1.getId())
            {
                // An empty Kp field defaults to 1.0 before parsing. Non-empty text that is not a
                // number is not caught here.
                if(pressure_Kp_value_l1.getText().length()<=0)
                    pressure_Kp_value_l1.setText("1.0");

                // Every Kp field, for all three pressure levels and for flow, writes the same
                // single Kp value in deviceSettings.
                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l1.getText().toString()));
            }
            else if(id == pressure_Kp_value_l2.getId())
            {
                if(pressure_Kp_value_l2.getText().length()<=0)
                    pressure_Kp_value_l2.setText("1.0");

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l2.getText().toString()));
            }
            else if(id == pressure_Kp_value_l3.getId())
            {
                if(pressure_Kp_value_l3.getText().length()<=0)
                    pressure_Kp_value_l3.setText("1.0");

                deviceSettings.setPidKpValue(Float.parseFloat(pressure_Kp_value_l3.getText().toString()));
            }
            else if(id==flow_Kp_value.getId())
            {
                if (flow_Kp_value.getText().length() <= 0)
                    flow_Kp_value.setText("1.0");
                deviceSettings.setPidKpValue(Float.parseFloat(flow_Kp_value.getText().toString()));
            }
        }
    };

    /**
     * Shows the level source options when checked. When unchecked, it hides them and clears any
     * level-based input settings.
     */
    CompoundButton.OnCheckedChangeListener controlPumpByLevelOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if(isChecked)
            {
                level_input_source_layout.setVisibility(View.VISIBLE);
            }
            else
            {
                level_input_source_layout.setVisibility(View.GONE);

                //If WLM/WLM2 settings was configured, need to be cleared when the feature is disabled
                if(deviceSettings.isPressureWLMFlag())
                {
                    // getPressureControl1Source is used as an index into the enum values, so it
                    // must be a valid ordinal of Global.source.
                    switch(Global.source.values()[deviceSettings.getPressureControl1Source()])
                    {
                        // Only the input-based sources are cleared. Any other source stays set for
                        // control 1.
                        case INPUT_1:
                        case INPUT_1_MINUS_2:
                        case INPUT_2_MINUS_1:
                        case INPUT_1_PLUS_2:
                            // The source is set to NO_SOURCE and the input flag is cleared
                            // together, so control 1 is not left flagged without a source.
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setPressureInputControl1Flag(false);
                            break;
                        default:
                            break;
                    }
                }
                // For control 2 only the input flag is cleared. Its source setting is left as it
                // is.
                if(deviceSettings.isPressureWLMFlag2())
                {
                    deviceSettings.setPressureInputControl2Flag(false);
                }

                // All three source boxes are unchecked so that none shows as selected while the
                // layout is hidden.
                level_input_source_1.setChecked(false);
                level_input_source_2.setChecked(false);
                level_input_source_combine.setChecked(false);

                // resetLevelControl runs for every source id, not only the checked ones, so all
                // three end in the same reset state.
                resetLevelControl(R.id.level_input_source_1);
                resetLevelControl(R.id.level_input_source_2);
                resetLevelControl(R.id.level_input_source_combine);
            }
        }
    };
}
