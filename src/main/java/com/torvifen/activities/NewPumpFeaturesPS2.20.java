package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

public class NewPumpFeaturesPS2  extends AppCompatActivity {

    private PumpDatabase pumpDatabase;
    private Output output;
    private DeviceSettings deviceSettings;
    private TextView ActIrr1Text;
    private EditText staticHeadEditText;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout max_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l3_layout;

    /**
     * With this default, the hint for type 3 is shown until the field is changed.
     */
    private int combinationSourceType = 3;

    /**
     * Only source types 3, 4 and 5 have a hint. Any other value returns an empty string. The
     * leading newline and parentheses let the hint be appended under existing text.
     */
    private String getCombinationText(){
        String hint = "";
        switch(combinationSourceType){
            case 3:
                hint += "\n(" + getString(R.string.feature_help_hint21) + ")";
                break;
            case 4:
                hint += "\n(" + getString(R.string.feature_help_hint22) + ")";
                break;
            case 5:
                hint += "\n(" + getString(R.string.feature_help_hint23) + ")";
                break;
            default:
                break;
        }
        return hint;
    }

    // Packs the output flags into bits 3..0: tank full, source low, sun switch, pump speed.
    private byte checkBinaryOutputSettings(){
        // This first shift of a zero byte changes nothing; it only keeps the shift-then-set
        // pattern the same for all four flags. The upper four bits are always 0. For example, tank
        // full plus sun switch gives 0b1010 = 10.
        byte binaryOutputSettings = 0;
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputTankFull){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputSourceLow){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if (binaryOutputSunSwitch) {
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        binaryOutputSettings = (byte) (binaryOutputSettings << 1);
        if(binaryOutputPumpSpeed){
            binaryOutputSettings = (byte)(binaryOutputSettings | 1);
        }
        return binaryOutputSettings;
    }
    private boolean binaryOutputTankFull = false;
    private boolean binaryOutputSourceLow = false;
    private boolean binaryOutputSunSwitch = false;
    private boolean binaryOutputPumpSpeed = false;

    /**
     * The text is built by concatenation, so the lint warning about translatable setText strings
     * is suppressed. The leading space separates the number from its label.
     */
    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int irradiationValue){
        ActIrr1Text.setText(" " + irradiationValue);
    }

    /**
     * All four min listeners write the same min restart setting, so whichever spinner was changed
     * last decides the value. Position 0 shows that spinner's condition layout, and any other
     * position hides it.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMinRestartSettings(i);
            if(i == 0) {
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
    }
    /**
     * All four max listeners share the max restart setting in the same way as the min listeners.
     * Position 0 shows the condition layout.
     */
    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMaxRestartSettings(i);
            if(i == 0) {
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_flow_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){

        }
    }

    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMinRestartSettings(i);
            if(i == 0) {
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
    }
    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMaxRestartSettings(i);
            if(i == 0) {
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l3_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){

        }
    }

    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMinRestartSettings(i);
            if(i == 0) {
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l2_layout.setVisibility(View.GONE);
            }
         }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
    }
    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMaxRestartSettings(i);
            if(i == 0) {
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l2_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
    }

    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMinRestartSettings(i);
            if(i == 0) {
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                min_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){
        }
    }
    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
          public void onItemSelected(AdapterView<?> arg0, View arg1, int i, long arg3) {
            deviceSettings.setConstantMaxRestartSettings(i);
            if(i == 0) {
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);
            } else {
                max_restart_condition_l1_layout.setVisibility(View.GONE);
            }
        }
        @Override
        public void onNothingSelected (AdapterView < ? > arg0){

        }
    }
    /**
     * This adapter has two entries, so a spinner using it reports position 0 (feature_hint7) or 1
     * (feature_hint8).
     */
    private ArrayAdapter<String> getArrayAdapter(){
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.feature_hint7));
        list.add(getString(R.string.feature_hint8));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
        public TimerTimePicker(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);
        }
        /**
         * Time changes made while the dialog is open are ignored here. Only the OnTimeSetListener
         * receives the chosen time.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    }
    /**
     * A tdh of 0 means take the static head from the text field instead. Any other value is
     * written to the field as given, without clamping.
     */
    private void loadStaticHeadFromTdhValue(int tdh) {
        // These fallback limits apply only when there is no pump database; otherwise the pump's
        // own lift range is used.
        int min = 2, max = 10;
        if (pumpDatabase != null) {
            min = pumpDatabase.getMinLift();
            max = pumpDatabase.getMaxLift();
        }
        if(tdh == 0){
            // An empty field counts as 0, which is then raised to min.
            if (staticHeadEditText.getText().toString().equalsIgnoreCase("")) {
                staticHeadEditText.setText("0");
            }
            // The fractional part is dropped rather than rounded, because parseInt rejects a
            // decimal point. For example, "7.9" becomes "7".
            if(staticHeadEditText.getText().toString().contains(".")){
                staticHeadEditText.setText(staticHeadEditText.getText().toString().
                        substring(0, staticHeadEditText.getText().toString().indexOf(".")));
            }
            // A non-numeric entry makes parseInt throw here. Only values outside min..max replace
            // tdh and rewrite the field in the LENGTH_HEAD format; for example, with the default
            // range, 15 becomes 10.
            if (Integer.parseInt(staticHeadEditText.getText().toString()) < min) {
                tdh = min;
                staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
            } else if (Integer.parseInt(staticHeadEditText.getText().toString()) > max) {
                tdh = max;
                staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
            }
        } else {
            staticHeadEditText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setTDHValue(tdh);
        staticHeadEditText.invalidate();
    }
}
