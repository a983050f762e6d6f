package com.torvifen.activities;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

public class NewPumpFeaturesPSK2A extends AppCompatActivity {

    private EditText staticHeadEditText;

    private LinearLayout min_restart_condition_flow_layout;
    private LinearLayout max_restart_condition_flow_layout;
    private LinearLayout min_restart_condition_l3_layout;
    private LinearLayout max_restart_condition_l3_layout;
    private LinearLayout min_restart_condition_l2_layout;
    private LinearLayout max_restart_condition_l2_layout;
    private LinearLayout min_restart_condition_l1_layout;
    private LinearLayout max_restart_condition_l1_layout;

    private PumpDatabase pumpDatabase;
    private DeviceSettings deviceSettings;

    private Output output;

    private boolean binaryOutputTankFull;
    private boolean binaryOutputSourceLow;
    private boolean binaryOutputSunSwitch;
    private boolean binaryOutputPumpSpeed;

    /**
     * Packs the four binary-output flags into the low four bits, in the order the comment below
     * gives; the upper four bits are always 0. Example: only tank full and pump speed set gives
     * 0b1001 = 9.
     */
    private byte checkBinaryOutputSettings() {

        byte b;

        // Bits from high to low: tank full, source low, sun switch, pump speed
        b = (byte) ((byte) ((binaryOutputTankFull ? (byte) 1 : 0) << 1 | (binaryOutputSourceLow ? (byte) 1 : 0)) << 1);
        // Each step shifts what is already packed left by one before the next flag goes into bit
        // 0, so changing the order of these lines changes the bit layout.
        b = (byte) ((byte) (b | (binaryOutputSunSwitch ? (byte) 1 : 0)) << 1);
        b = (byte) (b | (binaryOutputPumpSpeed ? (byte) 1 : 0));

        return b;
    }

    public class TimerTimePicker extends TimePickerDialog implements TimePicker.OnTimeChangedListener {
        public TimerTimePicker(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        /**
         * The empty override means time changes while the user scrolls do nothing here; only the
         * callBack passed in receives the chosen time.
         */
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * Stores the chosen position as the min restart setting and shows the flow condition layout
     * only for position 0.
     */
    public class min_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMinRestartSettings(pos);

            if(pos == 0)
                min_restart_condition_flow_layout.setVisibility(View.VISIBLE);

            else
                min_restart_condition_flow_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class max_restart_flowOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMaxRestartSettings(pos);

            if(pos == 0)
                max_restart_condition_flow_layout.setVisibility(View.VISIBLE);

            else
                max_restart_condition_flow_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class min_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // All min restart spinners write the same setting, so the last one changed decides the
            // stored value.
            deviceSettings.setConstantMinRestartSettings(pos);

            if(pos == 0)
                min_restart_condition_l3_layout.setVisibility(View.VISIBLE);

            else
                min_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class max_restart_l3OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // All max restart spinners write the same setting, so the last one changed decides the
            // stored value.
            deviceSettings.setConstantMaxRestartSettings(pos);

            if(pos == 0)
                max_restart_condition_l3_layout.setVisibility(View.VISIBLE);

            else
                max_restart_condition_l3_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class min_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMinRestartSettings(pos);

            if(pos == 0)
                min_restart_condition_l2_layout.setVisibility(View.VISIBLE);

            else
                min_restart_condition_l2_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class max_restart_l2OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMaxRestartSettings(pos);

            if(pos == 0)
                max_restart_condition_l2_layout.setVisibility(View.VISIBLE);

            else
                max_restart_condition_l2_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class min_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMinRestartSettings(pos);

            if(pos == 0)
                min_restart_condition_l1_layout.setVisibility(View.VISIBLE);

            else
                min_restart_condition_l1_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    public class max_restart_l1OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            deviceSettings.setConstantMaxRestartSettings(pos);

            if(pos == 0)
                max_restart_condition_l1_layout.setVisibility(View.VISIBLE);

            else
                max_restart_condition_l1_layout.setVisibility(View.GONE);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Entry order matters: the listeners treat position 0 (feature_hint7) as the choice that shows
     * the condition layout.
     */
    private ArrayAdapter<String> getArrayAdapter() {
        List<String> list = new ArrayList<String>();

        list.add(getString(R.string.feature_hint7));
        list.add(getString(R.string.feature_hint8));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return dataAdapter;
    }

    /**
     * A tdhValue of 0 means read the head from the text field and clamp it to the pump's lift
     * range; any other value is shown in the field as given.
     */
    private void loadStaticHeadFromTdhValue(int tdhValue) {
        // TDH = Total Dynamic Head = Static Head!
        int minTDH_in_meter;
        int maxTDH_in_meter;

        // Without a pump database the range falls back to 2..10 m.
        if(pumpDatabase != null) {
            minTDH_in_meter = pumpDatabase.getMinLift();
            maxTDH_in_meter = pumpDatabase.getMaxLift();
        }
        else {
            minTDH_in_meter = 2;
            maxTDH_in_meter = 10;
        }

        if(tdhValue == 0) {

            // An empty field becomes "0" so parseInt below does not throw; it is then clamped like
            // any other value.
            if(staticHeadEditText.getText().toString().equalsIgnoreCase(""))
                staticHeadEditText.setText("0");

            // Drops the fractional part so parseInt accepts it, e.g. "3.7" becomes "3".
            if(staticHeadEditText.getText().toString().contains("."))
                staticHeadEditText.setText(staticHeadEditText.getText().toString().substring(0, staticHeadEditText.getText().toString().indexOf(".")));

            // Values below or above the range are replaced by the limit, formatted as a head
            // length, and that limit in metres is what gets stored.
            if(Integer.parseInt(staticHeadEditText.getText().toString()) < minTDH_in_meter) {
                staticHeadEditText.setText(output.outputString(minTDH_in_meter, Output.ValueType.LENGTH_HEAD, true, false));
                tdhValue = minTDH_in_meter;
            }
            else if(Integer.parseInt(staticHeadEditText.getText().toString()) > maxTDH_in_meter) {
                staticHeadEditText.setText(output.outputString(maxTDH_in_meter, Output.ValueType.LENGTH_HEAD, true, false));
                tdhValue = maxTDH_in_meter;
            }
        }
        else {
            staticHeadEditText.setText(output.outputString(tdhValue, Output.ValueType.LENGTH_HEAD, true, false));
        }

        deviceSettings.setTDHValue(tdhValue);
        staticHeadEditText.invalidate();
    }
}
