package com.torvifen.activities;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Output;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Screen for editing the installation settings of a PS2 pump. Each listener writes accepted input
 * straight into deviceSettings and puts invalid or empty input back to the stored value.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    //Layout Elements
    private TextView firmwareText;
    private TextView firmwareMpptText;
    private TextView clockText;
    private TextView serialText;
    private TextView actualIrr1Tv;
    private Spinner pumpSpinner;
    private Spinner controllerSpinner;
    private EditText nameText;

    private Spinner cableSizeSpinner;
    private Spinner intervalSpinner;
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout stopFalseFlowLayout;
    private TextView resetButton;
    private LinearLayout resetButtonLl;

    private CheckBox batModeCheckbox;
    private CheckBox batModeHighRunCheckbox;
    private CheckBox tankFullCheckbox;
    private CheckBox sunswitchCheckbox;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    private Spinner analogInput1Spinner;
    private TextView analogInput1Unit;
    private LinearLayout analogInput1LabelLine;
    private EditText tdhText;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private TextView tdhUnit;
    private LinearLayout tdhValueLine;
    private EditText irrLimitEt;
    private LinearLayout batModeHighRunLayout;
    private EditText analogInput1Text;
    private EditText sunSensorSerialNo;
    private LinearLayout analogInput1ValueLine;
    private EditText flowText;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private TextView flowUnit;
    private LinearLayout flowValueSwapUnitLl;
    private Button saveButton;
    private Button cancelButton;
    private CheckBox leasingModeCheckbox;
    private LinearLayout leasingModeLayout;
    private LinearLayout tdhTypeHintLine;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout irrLimitValueLine1Ll;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout analogInput2LabelLine;
    private CheckBox analogInput2Checkbox;
    private LinearLayout analogInput2SpinnerLine;
    private LinearLayout analogInput2SpinnerTitle;
    private Spinner analogInput2Spinner;
    private CheckBox analogInput2Compensation_checkbox;
    private LinearLayout analogInput2FactorLabelLl;
    private EditText analogInput2FactorValueEt;
    private TextView analogInput2Unit;
    private LinearLayout analogInput2_offset_layout;
    private EditText analogInput2OffsetValueEt;
    private LinearLayout analogInput2ValueLine;
    private EditText analogInput2Text;


    private TextView tdhTypeHintText;
    private LinearLayout analogInput1FactorLabelLineLl;
    private EditText analogInput1FactorValueEt;
    private LinearLayout analogInput1FactorLayoutLl;
    private LinearLayout analogInput1OffsetLayoutLl;
    private EditText analogInput1OffsetValueEt;
    private LinearLayout analogInput2FactorLl;

    private LinearLayout analogInput1OverrideTdhLl;
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private LinearLayout actIrr1ValueLl;
    private TextView analogInput2OffsetUnitTv;
    private TextView analogInput1OffsetUnitTv;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1SpinnerTitle;

    private CheckBox timeCheck;

    //Layout Elements End

    //Member Variables
    Bundle originalDeviceSettings = new Bundle();
    Bundle originalExtras =new Bundle();

    private DeviceSettings deviceSettings;
    private Bundle extras;

    private boolean controllerActive = false;
    private boolean pumpActive = false;
    private boolean mustSave = false;

    private Calendar cal = new GregorianCalendar();
    private PumpDatabase pumpDatabase;
    private SharedPreferencesHelper    sharedPreferencesHelper;
    private Output output;

    private static final String TAG = PumpOperationsPS2.class.getSimpleName();

    private int analogInput1MsgType;
    private int analogInput2MsgType;

    private double maxPressureRangeInput1 = 0.0;
    private double maxPressureRangeInput2 = 0.0;
    //Member Variables End

    //Listeners
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            // Checks run only when the field loses focus, so partial text being typed is never
            // clamped or stored.
            if (!arg1) {
                try {
                    // Non-ASCII characters are removed first, so the empty check and the
                    // 30-character cut both apply to the filtered text. A name that becomes empty
                    // falls back to the stored pump name, and a longer one keeps its first 30
                    // characters.
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    if ((nameText.getText().length() <= 0)) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    if (nameText.getText().toString().length() >= 30) {
                        nameText.setText(nameText.getText().toString().substring(0, 30));
                    }
                    deviceSettings.setPumpName(nameText.getText().toString());

                } catch (Exception e) {
                    // On any failure the field returns to the stored name and deviceSettings stays
                    // unchanged.
                    nameText.setText(deviceSettings.getPumpName());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener batModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

            // The battery mode flag follows the checkbox on every change, before the high-run row
            // is shown or hidden.
            deviceSettings.setBatteryModeFlag(arg1);
            if (arg1 == true) {
                batModeHighRunLayout.setVisibility(View.VISIBLE);
            } else {
                // Leaving battery mode also unchecks high-run and clears its flag, so high-run is
                // never left on without battery mode.
                batModeHighRunLayout.setVisibility(View.GONE);
                batModeHighRunCheckbox.setChecked(false);
                deviceSettings.setBatteryModeHighRunFlag(false);
            }
        }
    };

    CompoundButton.OnCheckedChangeListener batModeHighRunOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            deviceSettings.setBatteryModeHighRunFlag(arg1);
        }
    };

    CompoundButton.OnCheckedChangeListener tankFullOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            deviceSettings.setTankFullDelayFlag(arg1);
        }
    };

    CompoundButton.OnCheckedChangeListener stopFalseFlowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            deviceSettings.setStopFalseFlowPreventionFlag(arg1);
        }
    };

    View.OnFocusChangeListener liftOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            // Values are checked only on focus loss; empty text first takes the stored TDH so that
            // parsing has a number to read.
            if (!arg1) {
                // These defaults of 0 to 10 hold only while pumpDatabase is null; otherwise its
                // lift range replaces them.
                int maxLift = 10;
                int minLift = 0;
                try {
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // Every range check compares the value after output.convertValue, while the
                    // text shows display units, so the limits apply in converted units whatever
                    // unit the screen shows. The checks run in order: maximum, then minimum, then
                    // a floor of 1.0. The floor wins over a lower minLift; with the default
                    // minLift of 0, an entry of 0.5 becomes 1.0.
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > maxLift) {
                        tdhText.setText(output.outputString((double) maxLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < minLift) {
                        tdhText.setText(output.outputString((double) minLift, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        tdhText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    deviceSettings.setTDHValue(output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

                } catch (Exception e) {
                    // Any failure, such as non-numeric text from parseDouble, discards the entry
                    // and shows the stored TDH again, so deviceSettings never takes a partly
                    // checked value.
                    tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener cableOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {

                try {
                    if (cableLengthText.getText().length() <= 0) {
                        cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // Cable length is kept between 1 and 10000 in converted units, then cut to an
                    // int when stored, so 12.7 is stored as 12.
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000.0) {
                        cableLengthText.setText(output.outputString(10000.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        cableLengthText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

                } catch (Exception e) {
                    // Failed parsing restores the stored cable length instead of keeping the
                    // entry.
                    cableLengthText.setText(output.outputString(deviceSettings.getCableLengthValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    View.OnFocusChangeListener irrOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    if (irrLimitEt.getText().length() <= 0) {
                        irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    }
                    // The irradiance limit must stay between 50 and 550 in converted units; empty
                    // text first falls back to the stored limit.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550.0) {
                        irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50.0) {
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // Rounding runs after clamping, so the ten-step result is built from a value
                    // already inside 50 to 550 before it is stored as an int.
                    String rounded = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(rounded);

                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                } catch (Exception e) {
                    // Failed parsing or rounding restores the stored limit and leaves
                    // deviceSettings unchanged.
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

            if (arg1 == true) {
                deviceSettings.setSunswitchSettings(1);
                // Turning on the sunswitch always clears the smart PSU sun control flag, so both
                // controls are never on together from this screen.
                deviceSettings.setSmartPSUSunControlFlag(false);
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
                // Checking the box brings the stored limit into the same 50 to 550 range and
                // ten-step rounding as the text field, so an out-of-range stored value is
                // corrected as soon as the sunswitch is enabled.
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550.0) {
                    irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));
                }
                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50.0) {
                    irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                }

                String rounded = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                irrLimitEt.setText(rounded);
                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));
            } else {
                // Unchecking only sets the setting to 0 and hides the rows; the stored limit value
                // stays as it is.
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    //Listeners End

}
