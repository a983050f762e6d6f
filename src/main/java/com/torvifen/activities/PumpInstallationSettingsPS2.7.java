package com.torvifen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the two analog inputs. Each input can be off, a pressure sensor, a level sensor or,
 * from software 1.44, a speed sensor. Choices and flags are kept in deviceSettings, and shown
 * values are formatted through output.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private DeviceSettings deviceSettings;
    private EditText analogInput1Text;
    private TextView analogInput1Unit;
    private EditText analogInput1OffsetValueEt;
    private TextView analogInput1OffsetUnitTv;
    private EditText analogInput1FactorValueEt;
    private EditText analogInput2Text;
    private TextView analogInput2Unit;
    private EditText analogInput2OffsetValueEt;
    private TextView analogInput2OffsetUnitTv;
    private EditText analogInput2FactorValueEt;

    private Spinner analogInput1Spinner;
    private Spinner analogInput2Spinner;

    private CheckBox analogInput1Checkbox;
    private LinearLayout analogInput1LabelLine;
    private LinearLayout analogInput1ValueLine;
    private LinearLayout analogInput1OffsetLayoutLl;
    private LinearLayout analogInput1OverrideTdhLl;
    private LinearLayout analogInput1FactorLabelLineLl;
    private LinearLayout analogInput1FactorLayoutLl;
    private LinearLayout analogInput1SpinnerTitle;
    private LinearLayout analogInput1SpinnerLine;

    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox analogInput2Checkbox;
    private LinearLayout analogInput2LabelLine;
    private LinearLayout analogInput2ValueLine;
    private LinearLayout analogInput2_offset_layout;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput2FactorLabelLl;
    private LinearLayout analogInput2FactorLl;
    private LinearLayout analogInput2SpinnerTitle;
    private LinearLayout analogInput2SpinnerLine;

    private CheckBox analogInput2Compensation_checkbox;
    private CheckBox overrideTdh2Cb;
    private Output output;

    /**
     * Help-text selectors for each input, 0 to 4, set by the load methods and read by the help
     * click handlers.
     */
    private int analogInput1MsgType;
    private int analogInput2MsgType;

    /**
     * Writes the atmospheric compensation choice for input 1 straight into deviceSettings on every
     * toggle.
     */
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };

    /**
     * Same as above for input 2.
     */
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };

    /**
     * load analog input 1 layout
     *  @param available - is sensor available or not
     * @param value - value of sensor stored in profile
     * @param use_pressure_gradient - is pressure gradient enabled or not
     * @param is_wlm - is level input
     * @param offset - water level offset
     * @param isAInput1SpeedSensorValue - is AInput1 speed sensor
     */

    @SuppressLint("SetTextI18n")
    private void loadAnalogInput1( Boolean available, double value, Boolean use_pressure_gradient, Boolean is_wlm, double offset, boolean isAInput1SpeedSensorValue)
    {
        List<String> AnalogInputsSpinnerArray =  new ArrayList<>();
        AnalogInputsSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        AnalogInputsSpinnerArray.add(getString(R.string.profile_level_sensor));
        // The speed sensor entry exists only when the device software version, parsed as a
        // decimal, is at least 1.44 ("1.44" qualifies, "1.43" does not). Otherwise the speed flag
        // is forced false, so the branch below never calls setSelection(2) on a two-item list. A
        // version string that does not parse as a number throws here.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())>= 1.44) {AnalogInputsSpinnerArray.add(getString(R.string.profile_speed_sensor));}
        else isAInput1SpeedSensorValue=false;

        ArrayAdapter<String> AnalogInput1SpinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_style, AnalogInputsSpinnerArray);
        AnalogInput1SpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        analogInput1Spinner.setAdapter(AnalogInput1SpinnerAdapter);
        // The listener is attached before setChecked, so the initial check state below reaches
        // analogInput1OnCheckedChangeListener whenever it differs from the current state.
        analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);

        // A speed sensor counts as enabled even when available is false.
        if (available||isAInput1SpeedSensorValue) {
            analogInput1Checkbox.setChecked(true);
        } else {
            analogInput1Checkbox.setChecked(false);
        }

        // Branch order sets priority: a level input wins over available, which wins over the speed
        // sensor, and everything is hidden only when all three are false. Each branch also sets
        // analogInput1MsgType, which picks the help text (2 level, 0 pressure, 1 pressure with
        // gradient, 4 speed, 3 off).
        if (is_wlm)
        {   analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
            // A level input hides the TDH override; only the pressure branch offers it.
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 2;
        }
        else if (available)
        {
            analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                        analogInput1OffsetLayoutLl.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh1Checkbox.setVisibility(View.VISIBLE);
            analogInput1MsgType = 0;
            if (use_pressure_gradient) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else {
                // Without pressure gradient on this input, the override checkbox is greyed out
                // when isPressureTDHOverrideFlag2 is set. Nothing in this method enables it again.
                if (deviceSettings.isPressureTDHOverrideFlag2()){
                    overrideTdh1Checkbox.setEnabled(false);
                    overrideTdh1Checkbox.setTextColor(Color.GRAY);
                }}
        }
        else if (isAInput1SpeedSensorValue)
        {   analogInput1Spinner.setSelection(2);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
            analogInput1OffsetLayoutLl.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 4;
        }
        else
        {   analogInput1Spinner.setSelection(0);
            analogInput1SpinnerTitle.setVisibility(View.GONE);
            analogInput1SpinnerLine.setVisibility(View.GONE);
            analogInput1LabelLine.setVisibility(View.GONE);
            analogInput1ValueLine.setVisibility(View.GONE);
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
            analogInput1OffsetLayoutLl.setVisibility(View.GONE);
            analogInput1OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh1Checkbox.setVisibility(View.GONE);
            analogInput1MsgType = 3;
        }

        // A stored value of zero or below shows a default of 10.0 in pressure format, whatever the
        // input type. The unit text is set only for positive values.
        if (value <=0)
            analogInput1Text.setText (output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
        else {
            if (is_wlm) {
                analogInput1Text.setText (output.outputString(value, Output.ValueType.WATER_LEVEL, true, false));
                analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            }else{
                analogInput1Text.setText (output.outputString(value, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }
        // The offset field is filled and given its focus listener for every input type, though
        // only a level input shows it.
        analogInput1OffsetValueEt.setText(output.outputString(offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1OffsetValueEt.invalidate();
        analogInput1OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
        analogInput1OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener);
        analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());
        // Attached after the load-time setChecked above, so ticking the override from
        // use_pressure_gradient does not fire overrideTDHOnCheckedChangeListener1.
        overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);

        /** correction atmospheric sensor **/
        if (deviceSettings.isAtmosphericPossibleFlag()){
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        }else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        // The checked state comes from the stored flag even when the checkbox is disabled above.
        if (deviceSettings.isAtmosphericInput1Flag()){
            analogInput1CompensationCheckbox.setChecked(true);
        }else {
            analogInput1CompensationCheckbox.setChecked(false);
        }
        // Attached only after the stored flag is applied, so loading does not write the flag back
        // into deviceSettings. From here on, every toggle updates it at once.
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);
        // The factor is truncated to a whole number for display, e.g. 2.7 shows as "2" and -0.5 as
        // "0".
        analogInput1FactorValueEt.setText(""+(int)deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);
        // Runs last so that, below version 1.44, the factor rows stay hidden even when a branch
        // above made them visible.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())<1.44) {
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
        }

    }
    /**
     * Shows the density factor explanation; the OK button only closes the dialog.
     */
    public void OnAnalogInputFactorHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.profile_wlm_factor);
        builder.setMessage(R.string.profile_density_factor_explanation);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert11 = builder.create();
        DialogHelper.showDialogWithCheck(this, alert11);
    }
    public void OnAnalogInputHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Title and message follow the type set by loadAnalogInput1. Type 3 and any unknown value
        // share the same text, and case 3 reuses the case 0 title with a different message.
        switch (analogInput1MsgType)
        {
            case 0:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                builder.setTitle(R.string.help_wlm_title2);
                builder.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                builder.setTitle(R.string.help_wlm_title3);
                builder.setMessage(R.string.help_wlm_msg3);
                break;
            case 3:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
                break;
            case 4:
                builder.setTitle(R.string.profile_speed_sensor);
                builder.setMessage(R.string.profile_speed_sensor_hint4);
                break;
            default:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert11 = builder.create();
        DialogHelper.showDialogWithCheck(this, alert11);
    }

    /**
     * load analog input 2 layout
     *  @param available - is sensor available or not
     * @param value     - value of sensor stored in profile
     * @param use_pressure_gradient - is pressure gradient enabled or not
     * @param is_wlm    - is level input
     * @param offset    - water level offset
     * @param isAInput2SpeedSensorValue - is AInput2 speed sensor
     */

    @SuppressLint("SetTextI18n")
    private void loadAnalogInput2( Boolean available, double value, Boolean use_pressure_gradient, Boolean is_wlm, double offset, boolean isAInput2SpeedSensorValue)
    {
        // Same layout rules as loadAnalogInput1, applied to the views of input 2 and to
        // analogInput2MsgType. The version gate and the reset of the speed flag work the same way.
        List<String> AnalogInputsSpinnerArray =  new ArrayList<String>();
        AnalogInputsSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        AnalogInputsSpinnerArray.add(getString(R.string.profile_level_sensor));
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())>= 1.44) {AnalogInputsSpinnerArray.add(getString(R.string.profile_speed_sensor));}
        else isAInput2SpeedSensorValue=false;

        ArrayAdapter<String> AnalogInput1SpinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_style, AnalogInputsSpinnerArray);
        AnalogInput1SpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        analogInput2Spinner.setAdapter(AnalogInput1SpinnerAdapter);
        // Attached before setChecked, as for input 1, so the initial state can reach
        // analogInput2OnCheckedChangeListener.
        analogInput2Checkbox.setOnCheckedChangeListener(analogInput2OnCheckedChangeListener);

        if (available||isAInput2SpeedSensorValue) {
            analogInput2Checkbox.setChecked(true);
        } else {
            analogInput2Checkbox.setChecked(false);
        }

        if (is_wlm)
        {   analogInput2Spinner.setSelection(1);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2_offset_layout.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            analogInput2MsgType = 2;
        }
        else if (available)
        {
            analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.VISIBLE);
            analogInput2ValueLine.setVisibility(View.VISIBLE);
            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
            analogInput2FactorLl.setVisibility(View.VISIBLE);
            analogInput2_offset_layout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
            overrideTdh2Cb.setVisibility(View.VISIBLE);
            analogInput2MsgType = 0;
            if (use_pressure_gradient) {
                overrideTdh2Cb.setChecked(true);
                analogInput2MsgType = 1;
            } else {
                // Input 2 greys out its override checkbox from isPressureTDHOverrideFlag, the
                // counterpart of the isPressureTDHOverrideFlag2 check made for input 1.
                if (deviceSettings.isPressureTDHOverrideFlag()){
                    overrideTdh2Cb.setEnabled(false);
                    overrideTdh2Cb.setTextColor(Color.GRAY);
                }
            }
        }
        else if (isAInput2SpeedSensorValue)
        {   analogInput2Spinner.setSelection(2);
            analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput2SpinnerLine.setVisibility(View.VISIBLE);
            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
            analogInput2_offset_layout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            analogInput2MsgType = 4;
        }
        else
        {   analogInput2Spinner.setSelection(0);
            analogInput2SpinnerTitle.setVisibility(View.GONE);
            analogInput2SpinnerLine.setVisibility(View.GONE);
            analogInput2LabelLine.setVisibility(View.GONE);
            analogInput2ValueLine.setVisibility(View.GONE);
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
            analogInput2_offset_layout.setVisibility(View.GONE);
            analogInput2OverrideTdhLl.setVisibility(View.GONE);
            overrideTdh2Cb.setVisibility(View.GONE);
            analogInput2MsgType = 3;
        }

        if (value <=0)
            analogInput2Text.setText (output.outputString(10.0, Output.ValueType.PRESSURE_PRECISE, true, false));
        else {
            if (is_wlm) {
                analogInput2Text.setText (output.outputString(value, Output.ValueType.WATER_LEVEL, true, false));
                analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
            }else{
                analogInput2Text.setText (output.outputString(value, Output.ValueType.PRESSURE_PRECISE, true, false));
                analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
            }
        }
        analogInput2OffsetValueEt.setText(output.outputString(offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput2OffsetValueEt.invalidate();
        analogInput2OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener2);
        analogInput2OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        analogInput2Text.invalidate();
        analogInput2Text.setOnFocusChangeListener(analogInput2OnFocusChangeListener);
        analogInput2Spinner.setOnItemSelectedListener(new analogInput2OnItemSelectedListener());
        // Attached after the load-time setChecked, so the gradient state does not fire
        // overrideTDHOnCheckedChangeListener2.
        overrideTdh2Cb.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener2);

        /** correction atmospheric sensor **/
        if (deviceSettings.isAtmosphericPossibleFlag()){
            analogInput2Compensation_checkbox.setEnabled(true);
            analogInput2Compensation_checkbox.setTextColor(Color.BLACK);
        }else {
            analogInput2Compensation_checkbox.setEnabled(false);
            analogInput2Compensation_checkbox.setTextColor(Color.GRAY);
        }
        if (deviceSettings.isAtmosphericInput2Flag()){
            analogInput2Compensation_checkbox.setChecked(true);
        }else {
            analogInput2Compensation_checkbox.setChecked(false);
        }
        // Attached after the stored flag is applied, so loading does not write it back.
        analogInput2Compensation_checkbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

        analogInput2FactorValueEt.setText(""+(int)deviceSettings.getDMAnalogInput2Factor());
        analogInput2FactorValueEt.invalidate();
        analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
        // Runs last so that, below version 1.44, the factor rows stay hidden whatever the branch
        // above chose.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())<1.44) {
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
        }
    }

    /**
     * Same mapping as OnAnalogInputHelpClick, driven by analogInput2MsgType.
     */
    public void OnAnalogInputHelpClick2(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (analogInput2MsgType)
        {
            case 0:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg1);
                break;
            case 1:
                builder.setTitle(R.string.help_wlm_title2);
                builder.setMessage(R.string.help_wlm_msg2);
                break;
            case 2:
                builder.setTitle(R.string.help_wlm_title3);
                builder.setMessage(R.string.help_wlm_msg3);
                break;
            case 3:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
                break;
            case 4:
                builder.setTitle(R.string.profile_speed_sensor);
                builder.setMessage(R.string.profile_speed_sensor_hint4);
                break;
            default:
                builder.setTitle(R.string.help_wlm_title1);
                builder.setMessage(R.string.help_wlm_msg4);
        }
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        AlertDialog alert11 = builder.create();
        DialogHelper.showDialogWithCheck(this, alert11);
    }

}
