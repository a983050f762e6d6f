package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for pump feature settings. This part binds the pressure-switch, control-delay and
 * constant-pressure views of block 3, and the level-switch views of block 1, to the values held in
 * deviceSettings.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    private DeviceSettings deviceSettings;

    private Output output;

    private LinearLayout constant_pressure_control_l3_layout;

    private LinearLayout constant_pressure_l3_hint_layout;
    private LinearLayout constant_stop_pressure_l3_hint_layout;

    private EditText pressure_set_point_l3_value;
    private TextView pressure_set_point_l3_unit;
    private EditText pressure_stop_l3_value;
    private TextView pressure_stop_l3_value_unit;
    private EditText pressure_Kp_value_l3;
    private EditText pressure_Ki_value_l3;
    private ImageView pressure_advanced_arrow_l3;
    private TextView pressure_Kp_label_l3;

    private LinearLayout pressure_control_delay_l3_layout;
    private EditText pressure_control_delay_l3_value;
    private LinearLayout pressure_stop_value_l3_layout;

    private LinearLayout pressure_l3_on_off_hint_layout;
    private LinearLayout pressure_limit_l3_1_layout;
    private LinearLayout pressure_limit_l3_2_layout;

    private Button pressure_limit_l3_1_button;
    private Button pressure_limit_l3_2_button;
    private TextView pressure_limit_l3_1_unit;
    private TextView pressure_limit_l3_2_unit;
    private EditText pressure_limit_l3_1_value;
    private EditText pressure_limit_l3_2_value;

    /**
     * Upper bound for pressure limits, and the value shown for limit 1 when none is stored.
     */
    private double maxPressureInput = 655.35;
    /**
     * Upper bound for level limits, and the value shown for level limit 1 when none is stored.
     */
    private double maxLevelInput = 6553.5;

    /**
     * Sets up the pressure-switch, control-delay and constant-pressure views of block 3 from
     * deviceSettings and attaches the listeners that write edits back.
     */
    private void initiatePressureControlLayout_l3(){

        // SWITCH LAYOUT

        View switch_control_3 = (View) findViewById(R.id.pressure_switch_control_3);
        // Each view is found by the id shared in the included layout, then given an id from
        // generateViewId. The lookup has to come before setId, because afterwards the shared R.id
        // no longer matches this view.
        pressure_l3_on_off_hint_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_on_off_hint_layout);
        pressure_l3_on_off_hint_layout.setId(generateViewId());

        pressure_limit_l3_1_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_limit1_layout);
        pressure_limit_l3_1_layout.setId(generateViewId());
        pressure_limit_l3_2_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_limit2_layout);
        pressure_limit_l3_2_layout.setId(generateViewId());
        pressure_limit_l3_1_button = (Button) switch_control_3.findViewById(R.id.pressure_limit1_button);
        pressure_limit_l3_1_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this,pressure_limit_l3_1_button);
        pressure_limit_l3_2_button = (Button) switch_control_3.findViewById(R.id.pressure_limit2_button);
        pressure_limit_l3_2_button.setId(generateViewId());
        BaseUtils.enableButton(PumpFeaturesPSK2A.this,pressure_limit_l3_2_button);
        pressure_limit_l3_1_value = (EditText) switch_control_3.findViewById(R.id.pressure_limit1_value);
        pressure_limit_l3_1_value.setId(generateViewId());
        pressure_limit_l3_2_value = (EditText) switch_control_3.findViewById(R.id.pressure_limit2_value);
        pressure_limit_l3_2_value.setId(generateViewId());
        pressure_limit_l3_1_unit = (TextView) switch_control_3.findViewById(R.id.pressure_limit1_unit);
        pressure_limit_l3_1_unit.setId(generateViewId());
        pressure_limit_l3_2_unit = (TextView) switch_control_3.findViewById(R.id.pressure_limit2_unit);
        pressure_limit_l3_2_unit.setId(generateViewId());

        // SWITCH LAYOUT - BUTTONS
        if(deviceSettings.getPressureInputControl1Value1()<0){
            // A negative stored limit 1 counts as unset, so the field shows maxPressureInput.
            pressure_limit_l3_1_value.setText(output.outputString(maxPressureInput, Output.ValueType.PRESSURE_PRECISE,true,false));
        }else{
            pressure_limit_l3_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l3_1_value.invalidate();
        pressure_limit_l3_1_value.setOnFocusChangeListener(pressureLimit1OnFocusChangeListener);
        // The unit label comes from outputString with the value flag off and the unit flag on. The
        // zero value only carries the type.
        pressure_limit_l3_1_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        // A negative stored limit 2 counts as unset, so the field shows 1.5.
        if(deviceSettings.getPressureInputControl1Value2()<0){
            pressure_limit_l3_2_value.setText(output.outputString(1.5, Output.ValueType.PRESSURE_PRECISE,true,false));
        }else{
            pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_limit_l3_2_value.invalidate();
        pressure_limit_l3_2_value.setOnFocusChangeListener(pressureLimit2OnFocusChangeListener);
        pressure_limit_l3_2_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        // With the flag set, limit 1 is the "above" point and limit 2 the "below" point. Otherwise
        // the roles swap. The reorder check follows the same roles.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_above));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_below));


            if(deviceSettings.getPressureInputControl1Value1() < deviceSettings.getPressureInputControl1Value2()){

                // Keeps "above" at least as high as "below". Limit 2 becomes limit 1 minus the
                // larger of 0.5 and 20% of limit 1, clamped to 0..maxPressureInput, then passed
                // through convertValue before it is stored. Examples: 10 gives 8, 1 gives 0.5, 0.2
                // gives 0. The test uses stored values, not the defaults shown, so a negative
                // limit 1 gives limit 2 = 0.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() -
                        Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        } else {
            pressure_limit_l3_1_button.setText(getString(R.string.feature_pressure_below));
            pressure_limit_l3_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1() > deviceSettings.getPressureInputControl1Value2()) {

                // Keeps "above" at least as high as "below". Limit 2 becomes limit 1 plus the
                // larger of 0.5 and 20% of limit 1, capped at maxPressureInput. Examples: 10 gives
                // 12, 1 gives 1.5, and 600 gives 655.35 rather than 720.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Math.min(Math.max(deviceSettings.getPressureInputControl1Value1() +
                        Math.max(0.5, deviceSettings.getPressureInputControl1Value1() * 0.2), 0), maxPressureInput), Output.ValueType.PRESSURE_PRECISE,true));

                pressure_limit_l3_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.PRESSURE_PRECISE,true,false));
            }
        }
        // Both buttons share one listener, so it has to tell them apart by the view passed in.
        pressure_limit_l3_1_button.setOnClickListener(pressureLimitClickListener);
        pressure_limit_l3_2_button.setOnClickListener(pressureLimitClickListener);

        // SWITCH LAYOUT - CONTROL DELAY


        pressure_control_delay_l3_layout = (LinearLayout) switch_control_3.findViewById(R.id.pressure_control_delay);
        pressure_control_delay_l3_layout.setId(generateViewId());
        pressure_control_delay_l3_value = (EditText) switch_control_3.findViewById(R.id.pressure_control_delay_value);
        pressure_control_delay_l3_value.setId(generateViewId());
        // Only the displayed text is clamped to 0..255. The stored delay is left unchanged until
        // the field loses focus.
        if(deviceSettings.getPressureControl1Delay()<0){
            pressure_control_delay_l3_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay()>255){
            pressure_control_delay_l3_value.setText("255");
        }else{
            pressure_control_delay_l3_value.setText(""+deviceSettings.getPressureControl1Delay());
        }
        pressure_control_delay_l3_value.invalidate();
        pressure_control_delay_l3_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus loss, empty text becomes 0 and anything above 255 becomes 255. The
                // value is saved only after both steps. Text that Integer.parseInt rejects throws
                // here.
                if (!hasFocus) {
                    if(pressure_control_delay_l3_value.getText().length()<=0){
                        pressure_control_delay_l3_value.setText("0");
                    }
                    if(Integer.parseInt(pressure_control_delay_l3_value.getText().toString())>255){
                        pressure_control_delay_l3_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(pressure_control_delay_l3_value.getText().toString()));
                }
            }
        });

        // CUSTOM CONSTANT PRESSURE LAYOUT

        View constantPressureView = (View) findViewById(R.id.constant_pressure_3);
        constant_pressure_l3_hint_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_hint_layout);
        constant_pressure_l3_hint_layout.setId(generateViewId());
        constant_stop_pressure_l3_hint_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_stop_pressure_hint_layout);
        constant_stop_pressure_l3_hint_layout.setId(generateViewId());

        constant_pressure_control_l3_layout = (LinearLayout) constantPressureView.findViewById(R.id.constant_pressure_control_view);
        constant_pressure_control_l3_layout.setId(generateViewId());

        pressure_stop_value_l3_layout = (LinearLayout) constantPressureView.findViewById(R.id.stop_value_layout);
        pressure_stop_value_l3_layout.setId(generateViewId());

        pressure_set_point_l3_value = (EditText) constantPressureView.findViewById(R.id.set_point_value);
        pressure_set_point_l3_value.setId(generateViewId());
        pressure_set_point_l3_unit = (TextView) constantPressureView.findViewById(R.id.set_point_unit);
        pressure_set_point_l3_unit.setId(generateViewId());
        pressure_stop_l3_value = (EditText) constantPressureView.findViewById(R.id.stop_value);
        pressure_stop_l3_value.setId(generateViewId());
        pressure_stop_l3_value_unit = (TextView) constantPressureView.findViewById(R.id.stop_value_unit);
        pressure_stop_l3_value_unit.setId(generateViewId());

        pressure_Ki_value_l3 = (EditText) constantPressureView.findViewById(R.id.Ki_value);
        pressure_Ki_value_l3.setId(generateViewId());

        pressure_Kp_label_l3 = (TextView) constantPressureView.findViewById(R.id.kp_label);
        pressure_Kp_label_l3.setId(generateViewId());
        pressure_Kp_value_l3 = (EditText) constantPressureView.findViewById(R.id.Kp_value);
        pressure_Kp_value_l3.setId(generateViewId());
        pressure_advanced_arrow_l3 = (ImageView) constantPressureView.findViewById(R.id.advanced_pid_arrow);
        pressure_advanced_arrow_l3.setId(generateViewId());

        // A negative set point shows a literal "0.0" rather than a value formatted through output.
        if(deviceSettings.getConstantSetPointValue()<0){
            pressure_set_point_l3_value.setText("0.0");
        }else{
            pressure_set_point_l3_value.setText(output.outputString(deviceSettings.getConstantSetPointValue(), Output.ValueType.PRESSURE_PRECISE,true,false));
        }
        pressure_set_point_l3_value.invalidate();
        pressure_set_point_l3_value.setOnFocusChangeListener(setPointValueOnFocusChangeListener);
        pressure_set_point_l3_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        // A negative stop value shows a literal "0.0" rather than a value formatted through
        // output.
        if(deviceSettings.getConstantMinStopValue()<0){
            pressure_stop_l3_value.setText("0.0");
        }else {
            pressure_stop_l3_value.setText(output.outputString(deviceSettings.getConstantMinStopValue(), Output.ValueType.PRESSURE_PRECISE, true, false));
        }
        pressure_stop_l3_value.invalidate();
        pressure_stop_l3_value.setOnFocusChangeListener(stopValueOnFocusChangeListener);
        pressure_stop_l3_value_unit.setText(output.outputString(0, Output.ValueType.PRESSURE_PRECISE,false,true));

        // Kp and Ki are shown as raw numbers, without unit formatting.
        pressure_Kp_value_l3.setText("" + deviceSettings.getPidKpValue());
        pressure_Kp_value_l3.setOnFocusChangeListener(setPidKpValueOnFocusChangeListener);

        pressure_Ki_value_l3.setText("" + deviceSettings.getPidKiValue());
        pressure_Ki_value_l3.setOnFocusChangeListener(setPidKiValueOnFocusChangeListener);

        // Float equality. Only a Kp of exactly 1 starts with the Kp row collapsed. Any other value
        // starts expanded, so it stays visible.
        if (deviceSettings.getPidKpValue() == 1f) {

            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
            pressure_Kp_label_l3.setVisibility(View.GONE);
            pressure_Kp_value_l3.setVisibility(View.GONE);

        } else {
            pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);
            pressure_Kp_label_l3.setVisibility(View.VISIBLE);
            pressure_Kp_value_l3.setVisibility(View.VISIBLE);

        }

        pressure_advanced_arrow_l3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isShown() is true only when the view and all its ancestors are visible and
                // attached. If a parent is hidden, a click shows the Kp row instead of hiding it.
                if (pressure_Kp_value_l3.isShown()) {

                    pressure_Kp_label_l3.setVisibility(View.GONE);
                    pressure_Kp_value_l3.setVisibility(View.GONE);
                    pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_more);
                } else {

                    pressure_Kp_label_l3.setVisibility(View.VISIBLE);
                    pressure_Kp_value_l3.setVisibility(View.VISIBLE);
                    pressure_advanced_arrow_l3.setImageResource(R.drawable.expand_less);

                }
            }
        });
    }

    private LinearLayout level_control_delay_l1_layout;
    private EditText level_control_delay_l1_value;
    private LinearLayout level_l1_on_off_hint_layout;
    private LinearLayout level_limit_l1_1_layout;
    private LinearLayout level_limit_l1_2_layout;
    private Button level_limit_l1_1_button;
    private Button level_limit_l1_2_button;
    private TextView level_limit_l1_1_unit;
    private TextView level_limit_l1_2_unit;
    private EditText level_limit_l1_1_value;
    private EditText level_limit_l1_2_value;


    /**
     * Sets up the level-switch views of block 1. Its limits and delay are read from and written to
     * the same input-control-1 fields as the pressure switch, formatted as WATER_LEVEL.
     */
    private void initiateLevelControlLayout_l1(){
        // SWITCH LAYOUT

        View switch_control_1 = (View) findViewById(R.id.level_switch_control_1);
        level_l1_on_off_hint_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_on_off_hint_layout);
        level_l1_on_off_hint_layout.setId(generateViewId());

        level_limit_l1_1_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_limit1_layout);
        level_limit_l1_1_layout.setId(generateViewId());
        level_limit_l1_2_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_limit2_layout);
        level_limit_l1_2_layout.setId(generateViewId());
        level_limit_l1_1_button = (Button) switch_control_1.findViewById(R.id.level_limit1_button);
        level_limit_l1_1_button.setId(generateViewId());

        level_limit_l1_2_button = (Button) switch_control_1.findViewById(R.id.level_limit2_button);
        level_limit_l1_2_button.setId(generateViewId());

        level_limit_l1_1_value = (EditText) switch_control_1.findViewById(R.id.level_limit1_value);
        level_limit_l1_1_value.setId(generateViewId());
        level_limit_l1_2_value = (EditText) switch_control_1.findViewById(R.id.level_limit2_value);
        level_limit_l1_2_value.setId(generateViewId());
        level_limit_l1_1_unit = (TextView) switch_control_1.findViewById(R.id.level_limit1_unit);
        level_limit_l1_1_unit.setId(generateViewId());
        level_limit_l1_2_unit = (TextView) switch_control_1.findViewById(R.id.level_limit2_unit);
        level_limit_l1_2_unit.setId(generateViewId());

        // SWITCH LAYOUT - BUTTONS

            if(deviceSettings.getPressureInputControl1Value1()<0){
                // A negative stored limit 1 counts as unset, so the field shows maxLevelInput.
                level_limit_l1_1_value.setText(output.outputString(maxLevelInput, Output.ValueType.WATER_LEVEL,true,false));
            }else{
                level_limit_l1_1_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value1(), Output.ValueType.WATER_LEVEL,true,false));
            }

        level_limit_l1_1_value.invalidate();
        level_limit_l1_1_value.setOnFocusChangeListener(levelLimit1OnFocusChangeListener);
        level_limit_l1_1_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL,false,true));
            if(deviceSettings.getPressureInputControl1Value2()<0){
                // A negative stored limit 2 counts as unset, so the field shows 1.5.
                level_limit_l1_2_value.setText(output.outputString(1.5, Output.ValueType.WATER_LEVEL,true,false));
            }else {
                level_limit_l1_2_value.setText(output.outputString(deviceSettings.getPressureInputControl1Value2(), Output.ValueType.WATER_LEVEL, true, false));
            }
        level_limit_l1_2_value.invalidate();
        level_limit_l1_2_value.setOnFocusChangeListener(levelLimit2OnFocusChangeListener);
        level_limit_l1_2_unit.setText(output.outputString(0, Output.ValueType.WATER_LEVEL,false,true));


        // Button labels follow the same flag as the pressure switch: above/below when set,
        // below/above otherwise.
        if (deviceSettings.isPressureSwitchControl1Flag()) {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_above));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_below));

            if(deviceSettings.getPressureInputControl1Value1()<deviceSettings.getPressureInputControl1Value2()){

                // Unlike the pressure block, the new limit 2 is computed from the text shown for
                // limit 1, which is maxLevelInput when the stored value is negative. The text must
                // be parseable by Double.parseDouble. Example: a shown value of 10 gives 10 -
                // max(0.5, 2) = 8.
                level_limit_l1_2_value.setText(
                        output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) -
                        Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true),Output.ValueType.WATER_LEVEL,true,false));

                // The stored limit 2 is read back from the text just set, so it must run after the
                // setText above.
                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));

            }
        } else {
            level_limit_l1_1_button.setText(getString(R.string.feature_pressure_below));
            level_limit_l1_2_button.setText(getString(R.string.feature_pressure_above));

            if(deviceSettings.getPressureInputControl1Value1()>deviceSettings.getPressureInputControl1Value2()) {

                // Same rule upward: shown limit 1 plus the larger of 0.5 and 20% of it, capped at
                // maxLevelInput. Example: 10 gives 12.
                level_limit_l1_2_value.setText(
                        output.outputString(output.convertValue(Math.min(Math.max(Double.parseDouble(level_limit_l1_1_value.getText().toString()) +
                        Math.max(0.5, Double.parseDouble(level_limit_l1_1_value.getText().toString()) * 0.2), 0), maxLevelInput), Output.ValueType.WATER_LEVEL, true),Output.ValueType.WATER_LEVEL,true,false));

                deviceSettings.setPressureInputControl1Value2(output.convertValue(Double.parseDouble(level_limit_l1_2_value.getText().toString()), Output.ValueType.WATER_LEVEL, true));
            }
        }

        level_limit_l1_1_button.setOnClickListener(levelLimitClickListener);
        level_limit_l1_2_button.setOnClickListener(levelLimitClickListener);


        // SWITCH LAYOUT - CONTROL DELAY

        level_control_delay_l1_layout = (LinearLayout) switch_control_1.findViewById(R.id.level_control_delay);
        level_control_delay_l1_layout.setId(generateViewId());
        level_control_delay_l1_value = (EditText) switch_control_1.findViewById(R.id.level_control_delay_value);
        level_control_delay_l1_value.setId(generateViewId());
        // Only the displayed text is clamped to 0..255. The stored delay is left unchanged until
        // focus is lost.
        if(deviceSettings.getPressureControl1Delay()<0){
            level_control_delay_l1_value.setText("0");
        }else if(deviceSettings.getPressureControl1Delay()>255){
            level_control_delay_l1_value.setText("255");
        }else{
            level_control_delay_l1_value.setText(""+deviceSettings.getPressureControl1Delay());
        }
        level_control_delay_l1_value.invalidate();
        level_control_delay_l1_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Same focus-loss rules as the pressure delay: empty text becomes 0, values
                    // above 255 become 255, then the value is saved to the control-1 delay.
                    if(level_control_delay_l1_value.getText().length()<=0){
                        level_control_delay_l1_value.setText("0");
                    }
                    if(Integer.parseInt(level_control_delay_l1_value.getText().toString())>255){
                        level_control_delay_l1_value.setText("255");
                    }
                    deviceSettings.setPressureControl1Delay(Integer.parseInt(level_control_delay_l1_value.getText().toString()));
                }
            }
        });

    }
}
