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

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private final static String TAG = "NewPumpFeaturesPSK2A";
    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;
    private Output output ;
    private CheckBox max_pressure_threshold_l1_checkbox;
    private CheckBox min_pressure_threshold_l1_checkbox;
    private CheckBox inversion_pressure_l1_checkbox;
    private LinearLayout max_pressure_threshold_l1_value_layout;
    private LinearLayout min_pressure_threshold_l1_value_layout;
    private LinearLayout max_overshoot_tolerance_l1_layout;
    private LinearLayout max_overshoot_tolerance_l1_title;
    private LinearLayout min_overshoot_tolerance_l1_layout;
    private LinearLayout min_overshoot_tolerance_l1_title;
    private LinearLayout max_overshoot_tolerance_l2_layout;
    private LinearLayout max_overshoot_tolerance_l2_title;
    private LinearLayout min_overshoot_tolerance_l2_layout;
    private LinearLayout min_overshoot_tolerance_l2_title;

    private LinearLayout max_overshoot_tolerance_l3_layout;
    private LinearLayout max_overshoot_tolerance_l3_title;
    private LinearLayout min_overshoot_tolerance_l3_layout;
    private LinearLayout min_overshoot_tolerance_l3_title;

private EditText staticHeadEditText;
    private LinearLayout min_restart_condition_l1_line;
    private LinearLayout max_restart_condition_l1_line;
    private LinearLayout min_restart_condition_l2_line;
    private LinearLayout max_restart_condition_l2_line;
    private LinearLayout min_restart_condition_l3_line;
    private LinearLayout max_restart_condition_l3_line;
    // Pressure limit levels
    private CheckBox max_pressure_threshold_l2_checkbox;
    private CheckBox min_pressure_threshold_l2_checkbox;
    private CheckBox inversion_pressure_l2_checkbox;
    private LinearLayout max_pressure_threshold_l2_value_layout;
    private LinearLayout min_pressure_threshold_l2_value_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l2_layout;
    // Pressure limit levels
    private CheckBox max_pressure_threshold_l3_checkbox;
    private CheckBox min_pressure_threshold_l3_checkbox;
    private CheckBox inversion_pressure_l3_checkbox;
    private LinearLayout max_pressure_threshold_l3_value_layout;
    private LinearLayout min_pressure_threshold_l3_value_layout;
    private LinearLayout min_restart_condition_l3_layout;
    private LinearLayout max_restart_condition_l3_layout;
    // Flow limits
    private CheckBox max_flow_threshold_checkbox;
    private CheckBox min_flow_threshold_checkbox;
    private CheckBox inversion_flow_checkbox;
    private LinearLayout max_flow_threshold_value_layout;
    private LinearLayout min_flow_threshold_value_layout;
    private LinearLayout max_overshoot_tolerance_flow_layout;
    private LinearLayout max_overshoot_tolerance_flow_title;
    private LinearLayout min_overshoot_tolerance_flow_layout;
    private LinearLayout min_overshoot_tolerance_flow_title;
    private LinearLayout min_restart_condition_flow_line;
    private LinearLayout max_restart_condition_flow_line;
    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout max_restart_condition_flow_layout;
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Shared by every threshold and inversion checkbox. It updates the visibility of the toggled
     * option's rows, then rewrites the packed option bits in deviceSettings. The three pressure
     * levels and the flow group all map onto the same three bits, so toggling the max box of any
     * group sets or clears bit 1.
     */
    CompoundButton.OnCheckedChangeListener constantSettingsOptionOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored value is read first so that the two flags this checkbox does not touch keep
        // their current state when the bits are repacked below.
        int constantSettings = deviceSettings.getConstantEvoSettings();
        boolean minPressureThreshold = (constantSettings&0x01)!=0 ;
        boolean maxPressureThreshold = (constantSettings&0x02)!=0 ;
        boolean inversion = (constantSettings&0x04)!=0 ;

        // Exactly one branch of the id chain runs per event. An id matching none of the boxes
        // changes no flag, but the current bits are still repacked and written back.
        if(isChecked){
        if(buttonView.getId()==inversion_pressure_l1_checkbox.getId()){
            inversion = true;
        }else if(buttonView.getId()==max_pressure_threshold_l1_checkbox.getId()){
            max_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
            max_restart_condition_l1_line.setVisibility(View.VISIBLE);
            max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            maxPressureThreshold = true;
        }else if(buttonView.getId()==min_pressure_threshold_l1_checkbox.getId()){
            min_pressure_threshold_l1_value_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l1_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l1_title.setVisibility(View.VISIBLE);
            min_restart_condition_l1_line.setVisibility(View.VISIBLE);
            min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            minPressureThreshold = true;
        }else if(buttonView.getId()==inversion_pressure_l2_checkbox.getId()){
            inversion = true;
        }else if(buttonView.getId()==max_pressure_threshold_l2_checkbox.getId()){
            max_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
            max_restart_condition_l2_line.setVisibility(View.VISIBLE);
            max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            maxPressureThreshold = true;
        }else if(buttonView.getId()==min_pressure_threshold_l2_checkbox.getId()){
            min_pressure_threshold_l2_value_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l2_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l2_title.setVisibility(View.VISIBLE);
            min_restart_condition_l2_line.setVisibility(View.VISIBLE);
            min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            minPressureThreshold = true;
        }

        else if(buttonView.getId()==inversion_pressure_l3_checkbox.getId()){
            inversion = true;
        }else if(buttonView.getId()==max_pressure_threshold_l3_checkbox.getId()){
            max_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
            max_restart_condition_l3_line.setVisibility(View.VISIBLE);
            max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            maxPressureThreshold = true;
        }else if(buttonView.getId()==min_pressure_threshold_l3_checkbox.getId()){
            min_pressure_threshold_l3_value_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l3_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_l3_title.setVisibility(View.VISIBLE);
            min_restart_condition_l3_line.setVisibility(View.VISIBLE);
            min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            minPressureThreshold = true;
        }
///flow
        else  if(buttonView.getId()==inversion_flow_checkbox.getId()){
            inversion = true;
        }else if(buttonView.getId()==max_flow_threshold_checkbox.getId()){
            max_flow_threshold_value_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
            max_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
            max_restart_condition_flow_line.setVisibility(View.VISIBLE);
            max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            // Flow max uses the same flag as pressure max, so it lands in bit 1 of the packed
            // value.
            maxPressureThreshold = true;
        }else if(buttonView.getId()==min_flow_threshold_checkbox.getId()){
            min_flow_threshold_value_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_flow_layout.setVisibility(View.VISIBLE);
            min_overshoot_tolerance_flow_title.setVisibility(View.VISIBLE);
            min_restart_condition_flow_line.setVisibility(View.VISIBLE);
            min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            // Flow min uses the same flag as pressure min, so it lands in bit 0.
            minPressureThreshold = true;
        }
///flow
        }else {
            if(buttonView.getId()==inversion_pressure_l1_checkbox.getId()){
                inversion = false;
            }else if(buttonView.getId()==max_pressure_threshold_l1_checkbox.getId()){
                // GONE rather than INVISIBLE, so the hidden rows take no layout space while the
                // option is off.
                max_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                max_restart_condition_l1_line.setVisibility(View.GONE);
                max_restart_condition_l1_layout.setVisibility(View.GONE);
                maxPressureThreshold = false;
            }else if(buttonView.getId()==min_pressure_threshold_l1_checkbox.getId()){
                min_pressure_threshold_l1_value_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l1_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l1_title.setVisibility(View.GONE);
                min_restart_condition_l1_line.setVisibility(View.GONE);
                min_restart_condition_l1_layout.setVisibility(View.GONE);
                minPressureThreshold = false;
            }else if(buttonView.getId()==inversion_pressure_l2_checkbox.getId()){
                inversion = false;
            }else if(buttonView.getId()==max_pressure_threshold_l2_checkbox.getId()){
                max_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                max_restart_condition_l2_line.setVisibility(View.GONE);
                max_restart_condition_l2_layout.setVisibility(View.GONE);
                maxPressureThreshold = false;
            }else if(buttonView.getId()==min_pressure_threshold_l2_checkbox.getId()){
                min_pressure_threshold_l2_value_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l2_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l2_title.setVisibility(View.GONE);
                min_restart_condition_l2_line.setVisibility(View.GONE);
                min_restart_condition_l2_layout.setVisibility(View.GONE);
                minPressureThreshold = false;
            }
            else if(buttonView.getId()==inversion_pressure_l3_checkbox.getId()){
                inversion = false;
            }else if(buttonView.getId()==max_pressure_threshold_l3_checkbox.getId()){
                max_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                max_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                max_restart_condition_l3_line.setVisibility(View.GONE);
                max_restart_condition_l3_layout.setVisibility(View.GONE);
                maxPressureThreshold = false;
            }else if(buttonView.getId()==min_pressure_threshold_l3_checkbox.getId()){
                min_pressure_threshold_l3_value_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l3_layout.setVisibility(View.GONE);
                min_overshoot_tolerance_l3_title.setVisibility(View.GONE);
                min_restart_condition_l3_line.setVisibility(View.GONE);
                min_restart_condition_l3_layout.setVisibility(View.GONE);
                minPressureThreshold = false;

            }
            ///flow
              else  if(buttonView.getId()==inversion_flow_checkbox.getId()){
                    inversion = false;
                }else if(buttonView.getId()==max_flow_threshold_checkbox.getId()){
                    max_flow_threshold_value_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    max_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    max_restart_condition_flow_line.setVisibility(View.GONE);
                    max_restart_condition_flow_layout.setVisibility(View.GONE);
                    maxPressureThreshold = false;
                }else if(buttonView.getId()==min_flow_threshold_checkbox.getId()){
                    min_flow_threshold_value_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_flow_layout.setVisibility(View.GONE);
                    min_overshoot_tolerance_flow_title.setVisibility(View.GONE);
                    min_restart_condition_flow_line.setVisibility(View.GONE);
                    min_restart_condition_flow_layout.setVisibility(View.GONE);
                    minPressureThreshold = false;

                }
            ///flow
        }



        // Bit 2: inversion, bit 1: max threshold, bit 0: min threshold
        int packedConstantOptions = 0;
        // This assignment replaces the initial 0, and the shifts below move it up to bit 2. With
        // inversion on, max off and min on, the value is 0b101 = 5. Any bit above bit 2 in the
        // stored value is cleared by this repack.
        packedConstantOptions = inversion? 1:0;
        packedConstantOptions = packedConstantOptions<<1 | (maxPressureThreshold?1:0);
        packedConstantOptions = packedConstantOptions<<1 | (minPressureThreshold?1:0);
        deviceSettings.setConstantEvoSettings(packedConstantOptions);
    }
};
    /**
     * Validates and stores the static head only when the field loses focus, so partial input is
     * not clamped while the user is typing.
     */
    View.OnFocusChangeListener StaticHeadOnFocusChangeListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus) {
            // These defaults apply only when pumpDatabase is null. Then the head is kept between 0
            // and 10 in the units convertValue returns.
            int maxLift = 10;
            int minLift = 0;
            double tdhValue = 0;
            try {
                if(pumpDatabase != null) {
                    maxLift = pumpDatabase.getMaxLift();
                    minLift = pumpDatabase.getMinLift();
                }

                Log.i(TAG, "onFocusChange: maxLift >> " + maxLift);
                Log.i(TAG, "onFocusChange: minLift >> " +minLift);

                // An empty field is refilled with the stored TDH value, so the parse below has
                // text to read. Only the setText is guarded here; the range checks that follow
                // always run.
                if(staticHeadEditText.getText().length()<=0)
                    staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true,false));

                    // Each check re-parses the text because the previous step may have rewritten
                    // it. Comparisons are made on the converted value, and the bounds are written
                    // back through outputString, so the field shows display units.
                    if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)>maxLift)
                        staticHeadEditText.setText(output.outputString(maxLift, Output.ValueType.LENGTH_HEAD, true, false));


                 // The min clamp runs after the max clamp. If minLift exceeds maxLift, the field
                 // ends at minLift.
                 if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)<minLift)
                        staticHeadEditText.setText(output.outputString(minLift, Output.ValueType.LENGTH_HEAD, true, false));

                // The floor of 1 is applied last, so it overrides a minLift below 1 and also a
                // maxLift below 1.
                if(output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true)<1)
                    staticHeadEditText.setText(output.outputString(1, Output.ValueType.LENGTH_HEAD, true, false));

                // The value is converted once more from the final text, so what is stored matches
                // what the field now shows.
                tdhValue = output.convertValue(Double.parseDouble(staticHeadEditText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
                Log.i(TAG, "onFocusChange: tdhValue >> " + tdhValue);
                deviceSettings.setTDHValue(tdhValue);
            } catch (Exception e) {
                staticHeadEditText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    }
    };

    }
