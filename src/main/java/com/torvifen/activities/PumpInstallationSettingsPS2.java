/*
 * Edits a pump installation's settings held in the shared DeviceSettings instance: name,
 * controller and pump model, battery and tank options, sun switch and sun sensor, lift, cable,
 * flow meter, two analog inputs, sample rate, clock sync and leasing mode. onCreate snapshots the
 * settings bundle and the intent extras, binds the views and runs the load methods, which fill
 * each control from DeviceSettings and then attach its listener. Focus-loss listeners validate,
 * clamp and write back text fields, while checkbox and spinner listeners write flags at once and
 * keep dependent rows and the TDH hint in step. Save returns the extras with CHANGE_SETTINGS,
 * cancel rebuilds DeviceSettings from the snapshot, and a factory reset returns RESET_DATAMODULE;
 * each of these exits, the leasing jump and onDestroy unregister the two broadcast receivers that
 * track online state and live irradiation.
 */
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
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.base.utils.Global;
import com.torvifen.pumpscanner.R;
import android.graphics.Color;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import com.torvifen.pump.db.PumpDatabases;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.annotation.NonNull;
import com.torvifen.base.utils.Global.connectionCode;
import com.torvifen.base.utils.PermissionHelper;
import com.zxing.activity.CaptureActivity;
import java.util.Arrays;
import java.util.Date;

/**
 * Works on the DeviceSettings singleton directly: every listener writes its change as soon as it
 * happens, so saveSettings never gathers values from the views, and cancelling means rebuilding
 * the settings from the bundle snapshot taken in onCreate.
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {
    //Layout Elements
    private TextView firmwareText;
    /**
     * Shows getPumpSoftwareVersion() in the info section, while firmwareText shows
     * getDMSoftwareVersion() and serialText the pump id; loadInfo sets all three and nothing edits
     * them.
     */
    private TextView firmwareMpptText;
    /**
     * Rewritten once a second by the runnable posted in loadTimeSync with the estimated pump clock
     * held in cal.
     */
    private TextView clockText;
    private TextView serialText;
    /**
     * Filled by actualDataReceiver with the irradiation from each ACTUAL_DATA broadcast, truncated
     * to a whole number and prefixed with a space.
     */
    private TextView actualIrr1Tv;
    /**
     * The text of its selected item, cut at the first hyphen, decides whether the TDH is typed or
     * shown as a calculated value; PumpOnItemSelectedListener also turns a new selection into a
     * new pump number.
     */
    private Spinner pumpSpinner;
    /**
     * Its selection drives the pump list: after the first selection event each new controller
     * reloads pumpSpinner. loadController leaves it enabled only for a demo pump with marker 3.
     */
    private Spinner controllerSpinner;
    /**
     * Controls.
     */
    private EditText nameText;

    /**
     * Items come from output.cableSizeName; positions map to stored sizes through
     * output.getCableSize and back through output.getCableSizePosition.
     */
    private Spinner cableSizeSpinner;
    /**
     * Position p stands for sample rate value p + 1, both in loadRate and in
     * IntervalOnItemSelectedListener.
     */
    private Spinner intervalSpinner;
    /**
     * Only meaningful with a flow meter: switching the flow meter off hides its row, unchecks it
     * and clears the stop-false-flow flag.
     */
    private CheckBox stopFalseFlowCheckbox;
    private LinearLayout stopFalseFlowLayout;
    /**
     * The reset text and its surrounding layout both carry ResetClickListener, so a tap on either
     * opens the factory reset dialog.
     */
    private TextView resetButton;
    private LinearLayout resetButtonLl;

    /**
     * Unchecking it also hides, unchecks and clears the high-run option, which exists only under
     * battery mode.
     */
    private CheckBox batModeCheckbox;
    private CheckBox batModeHighRunCheckbox;
    private CheckBox tankFullCheckbox;
    private CheckBox sunswitchCheckbox;
    private CheckBox analogInput1Checkbox;
    private CheckBox analogInput1CompensationCheckbox;
    private CheckBox flowCheckbox;
    private CheckBox flowChangeCheckbox;
    /**
     * Positions are 0 pressure sensor, 1 level sensor and 2 speed sensor; position 2 exists only
     * for firmware at or above MIN_SPEED_POTI_SOFTWARE_VERSION.
     */
    private Spinner analogInput1Spinner;
    private TextView analogInput1Unit;
    private LinearLayout analogInput1LabelLine;
    /**
     * Holds the lift in display units; liftOnFocusChangeListener clamps it to the pump's lift
     * range and writes it with setTDHValue.
     */
    private EditText tdhText;
    private EditText cableLengthText;
    private TextView cableLengthUnit;
    private TextView tdhUnit;
    /**
     * Visible only while the TDH is typed by hand; otherwise tdhTypeHintLine takes its place with
     * a calculated or measured hint.
     */
    private LinearLayout tdhValueLine;
    /**
     * Irradiation limit for the sun switch, validated to 50..550 and rounded by the focus listener
     * before it reaches setSunswitchLimitValue1.
     */
    private EditText irrLimitEt;
    private LinearLayout batModeHighRunLayout;
    private EditText analogInput1Text;
    /**
     * Typed by hand or filled from a barcode scan; on focus loss its digits become the sensor id
     * and, for eight digits, a modifier value.
     */
    private EditText sunSensorSerialNo;
    private LinearLayout analogInput1ValueLine;
    private EditText flowText;
    private LinearLayout flowLabelLine;
    private LinearLayout flowValueLine;
    private TextView flowUnit;
    /**
     * Row with the unit swap box; shown and hidden together with the flow range rows.
     */
    private LinearLayout flowValueSwapUnitLl;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Any change of this box leaves the screen for the leasing configuration activity instead of
     * writing a flag here.
     */
    private CheckBox leasingModeCheckbox;
    private LinearLayout leasingModeLayout;
    /**
     * Takes the place of tdhValueLine whenever the TDH is calculated by the pump type or flow
     * meter, or measured by an analog input override.
     */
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

    /**
     * Row holding the input 1 TDH override box; shown only while input 1 is configured as a
     * pressure sensor.
     */
    private LinearLayout analogInput1OverrideTdhLl;
    /**
     * Mutually exclusive with overrideTdh2Cb: checking either one disables and greys out the
     * other, so at most one input overrides the TDH.
     */
    private CheckBox overrideTdh1Checkbox;
    private CheckBox overrideTdh2Cb;
    private LinearLayout actIrr1ValueLl;
    private TextView analogInput2OffsetUnitTv;
    private TextView analogInput1OffsetUnitTv;
    private LinearLayout analogInput2OverrideTdhLl;
    private LinearLayout analogInput1SpinnerLine;
    private LinearLayout analogInput1SpinnerTitle;

    /**
     * Writes SYNCHRONIZE_TIME into extras rather than into DeviceSettings, so the choice travels
     * back in the result bundle.
     */
    private CheckBox timeCheck;

    //Layout Elements End

    //Member Variables
    Bundle originalDeviceSettings = new Bundle();
    /**
     * Copy of the original extras.
     */
    Bundle originalExtras =new Bundle();

    /**
     * The shared instance from DeviceSettings.getInstance(); listeners change it in place and
     * saveSettings passes back only the extras.
     */
    private DeviceSettings deviceSettings;
    /**
     * Bundle with values to adjust.
     */
    private Bundle extras;

    /**
     * False until the first controller selection event, so the event raised while filling the
     * spinner does not reload the pump list a second time.
     */
    private boolean controllerActive = false;
    /**
     * False until the first pump selection event, so loading the screen keeps the stored pump
     * number and lift; later selections replace both.
     */
    private boolean pumpActive = false;
    /**
     * Boolean if settings must be saved.
     */
    private boolean mustSave = false;

    /**
     * Estimated pump clock: set in loadTimeSync to phone time plus the reported difference plus
     * six seconds, then advanced one second per tick.
     */
    private Calendar cal = new GregorianCalendar();
    /**
     * Runs the clock runnable on the main thread; its callbacks are cleared before each restart in
     * loadTimeSync and in onDestroy.
     */
    private final Handler clockHandler = new Handler();
    /**
     * PumpDatabases to work with. May be null if no database is available.
     */
    private PumpDatabase pumpDatabase;
    /**
     * Create object for shared preferences.
     */
    private SharedPreferencesHelper    sharedPreferencesHelper;
    /**
     * Output for unit conversion.
     */
    private Output output;

    /**
     * String for logging.
     */
    private static final String TAG = PumpInstallationSettingsPS2.class.getSimpleName();

    /**
     * Chooses the help text for input 1: 0 pressure sensor, 1 pressure sensor overriding TDH, 2
     * level sensor, 3 input off, 4 speed sensor.
     */
    private int analogInput1MsgType;
    /**
     * Same help type scale as analogInput1MsgType, read by OnAnalogInputHelpClick2 for input 2.
     */
    private int analogInput2MsgType;

    /**
     * Upper bound for the input 1 range field, compared against the converted value; set once in
     * onCreate from the device class and the level flag at that moment.
     */
    private double maxPressureRangeInput1 = 0.0;
    /**
     * Upper bound for the input 2 range field, fixed in onCreate in the same way as the input 1
     * bound.
     */
    private double maxPressureRangeInput2 = 0.0;
    //Member Variables End

    //Listeners
    View.OnFocusChangeListener nameOnFocusChangeListener = new View.OnFocusChangeListener() {

        // On focus loss the name loses every non-ASCII character, falls back to the stored name
        // when empty, is cut to 30 characters and is stored; for example 'Pümpe' becomes 'Pmpe'.
        // Any exception restores the stored name.
        @Override
        public void onFocusChange(View arg0, boolean arg1) {
            if (!arg1) {
                try {
                    nameText.setText(nameText.getText().toString().replaceAll("[^\\p{ASCII}]", ""));
                    if ((nameText.getText().length() <= 0)) {
                        nameText.setText(deviceSettings.getPumpName());
                    }
                    // A name of exactly 30 characters passes through substring unchanged; one of
                    // 35 characters keeps only its first 30.
                    if (nameText.getText().toString().length() >= 30) {
                        nameText.setText(nameText.getText().toString().substring(0, 30));
                    }
                    deviceSettings.setPumpName(nameText.getText().toString());

                } catch (Exception e) {
                    nameText.setText(deviceSettings.getPumpName());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener batModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

            // The flag is written before the view changes, so the high-run reset in the else
            // branch runs while battery mode is already stored as off.
            deviceSettings.setBatteryModeFlag(arg1);
            if (arg1 == true) {
                batModeHighRunLayout.setVisibility(View.VISIBLE);
            } else {
                // Hiding high run also unchecks its box, which fires
                // batModeHighRunOnCheckedChangeListener with false; the next line writes the same
                // false flag once more.
                batModeHighRunLayout.setVisibility(View.GONE);
                batModeHighRunCheckbox.setChecked(false);
                deviceSettings.setBatteryModeHighRunFlag(false);
            }
        }
    };

    //region CheckedChangeListener battery mode High run
    CompoundButton.OnCheckedChangeListener batModeHighRunOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        // Writes the high-run flag directly; its row is only visible while battery mode is on.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
            deviceSettings.setBatteryModeHighRunFlag(checked);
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
            if (!arg1) {
                // Fallback lift bounds of 0..10, used when no pump database is loaded for the
                // current pump number.
                int maxLift = 10;
                int minLift = 0;
                try {
                    if (pumpDatabase != null) {
                        maxLift = pumpDatabase.getMaxLift();
                        minLift = pumpDatabase.getMinLift();
                    }
                    // An empty field is refilled from the stored TDH first, so every parse below
                    // has a number to read.
                    if (tdhText.getText().length() <= 0) {
                        tdhText.setText(output.outputString(deviceSettings.getTDHValue(), Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    // Checks run in order: maximum, minimum, then a floor of 1, each on the
                    // converted value. With bounds 0..10, an entry of 12 becomes 10 and an entry
                    // of 0.4 passes the minimum but is raised to 1.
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
                    // Any parse or lookup failure shows the stored TDH again instead of the
                    // rejected text, so the field and DeviceSettings stay in agreement.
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
                    // Cable length is held to 1..10000 after conversion, and the stored value is
                    // cast to int, so a converted 12.7 is stored as 12.
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) > 10000.0) {
                        cableLengthText.setText(output.outputString(10000.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true) < 1.0) {
                        cableLengthText.setText(output.outputString(1.0, Output.ValueType.LENGTH_HEAD, true, false));
                    }

                    deviceSettings.setCableLengthValue((int) output.convertValue(Double.parseDouble(cableLengthText.getText().toString()), Output.ValueType.LENGTH_HEAD, true));

                } catch (Exception e) {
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
                    // Held to 50..550 after conversion, then the text is parsed with
                    // Integer.parseInt for rounding; a decimal entry such as 120.5 throws there
                    // and the catch restores the stored limit.
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550.0) {
                        irrLimitEt.setText(output.outputString(550.0, Output.ValueType.WATTPERSQM, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50.0) {
                        irrLimitEt.setText(output.outputString(50.0, Output.ValueType.WATTPERSQM, true, false));
                    }

                    // The helper's rounded text replaces the field and is what gets stored below.
                    String rounded = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                    irrLimitEt.setText(rounded);

                    deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                } catch (Exception e) {
                    irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.WATTPERSQM, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

            // Switching the sun switch on writes setting 1, clears the SmartPSU sun control flag,
            // shows the limit rows and re-validates the stored limit in the same clamp-and-round
            // steps as irrOnFocusChangeListener.
            if (arg1 == true) {
                deviceSettings.setSunswitchSettings(1);
                deviceSettings.setSmartPSUSunControlFlag(false);
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
                // The stored limit is formatted with ValueType.NONE here, while the clamping below
                // uses WATTPERSQM.
                irrLimitEt.setText(output.outputString(deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));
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
                // Switching off writes setting 0 and hides the rows but keeps the stored limit
                // value.
                deviceSettings.setSunswitchSettings(0);
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }
        }
    };

    //Listeners End

    // sun switch
    CompoundButton.OnCheckedChangeListener SunSwitchOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {

        // Attached by loadIrradiation instead of the plain listener for a PS2-1800 controller
        // whose sun switch setting was 2 at load time; switching on asks for confirmation before
        // anything is written.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // sun switch checked
            if (isChecked) {

                // The box is already checked while this dialog is open. OK writes setting 1 and
                // validates the limit; Cancel unchecks the box, which runs this listener again
                // through the else branch and writes setting 0. Because setChecked(true) on a
                // checked box raises no change event, OK does not reopen the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_sunswitch));
                builder.setMessage(getString(R.string.feature_hint9));

                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // sun switch settings
                                sunswitchCheckbox.setChecked(true);
                                deviceSettings.setSunswitchSettings(1);
                                deviceSettings.setSmartPSUSunControlFlag(false);

                                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                                actIrr1ValueLl.setVisibility(View.VISIBLE);
                                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);

                                irrLimitEt.setText(output.outputString (deviceSettings.getSunswitchLimitValue1(), Output.ValueType.NONE, true, false));

                                // verify limits
                                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) > 550) irrLimitEt.setText(output.outputString (550, Output.ValueType.WATTPERSQM, true, false));
                                if (output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true) < 50) irrLimitEt.setText(output.outputString (50, Output.ValueType.WATTPERSQM, true, false));

                                // round to 10 steps
                                String irrVal2 = BaseUtils.getRoundedUpToTenStepsValue(Integer.parseInt(irrLimitEt.getText().toString()));
                                irrLimitEt.setText(irrVal2);

                                // set verified and rounded to 10 steps value to device settings
                                deviceSettings.setSunswitchLimitValue1((int) output.convertValue(Double.parseDouble(irrLimitEt.getText().toString()), Output.ValueType.WATTPERSQM, true));

                            }
                        });
                builder.setNegativeButton(R.string.button_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sunswitchCheckbox.setChecked(false);
                            }
                        });

                AlertDialog alert = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);

            } else {
                // sun switch not checked
                deviceSettings.setSunswitchSettings(0);

                // hide irradiation settings
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);

            }
        }
    };

    // modify sun sensor serial and set value to device settings (focus changed)
    View.OnFocusChangeListener sunSensorSerialNoOnFocusChangeListener = new View.OnFocusChangeListener() {

        // Leaving the serial field stores it as the sun sensor id and derives the modifier value
        // from two of its digits.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // this code will executed when EditText loses focus
            if (!hasFocus) {

                try {

                    // An empty field stores id 0; non-numeric text or a number beyond int range
                    // throws, and the catch clears the field and sets both id and modifier to 0.
                    String newSunSensorId = sunSensorSerialNo.getText().toString();

                    if (newSunSensorId.equals("")) {
                        // set sensor id to "0" in device settings, if not filled with anything
                        deviceSettings.setSunSensorSerialId(0);
                    } else {
                        // set sensor id to device settings
                        deviceSettings.setSunSensorSerialId(Integer.parseInt(newSunSensorId));
                    }

                    // For exactly eight characters the modifier is the eighth digit times ten plus
                    // the fifth digit: serial 12345678 gives 8 * 10 + 5 = 85. Any other length
                    // stores modifier 0.
                    if (newSunSensorId.length() == 8) {
                        int modifierValue = (Integer.parseInt(newSunSensorId.substring(7, 8)) * 10 + (Integer.parseInt(newSunSensorId.substring(4, 5))));
                        deviceSettings.setSunSensorModifierValue(modifierValue);
                    } else {
                        deviceSettings.setSunSensorModifierValue(0);
                    }

                } catch (Exception e) {
                    // write 0 if the input is not valid

                    sunSensorSerialNo.setText("");
                    deviceSettings.setSunSensorModifierValue(0);
                    deviceSettings.setSunSensorSerialId(0);
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }

        }

    };

    // flow meter
    CompoundButton.OnCheckedChangeListener flowOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Written first, so the isFlowMeterFlag() test below already sees the new state of the
            // box.
            deviceSettings.setFlowMeterFlag(isChecked);

            // show TDH value or TDH type hint depending on the selected pump type
            try {

                // Pump names are compared by the text before their first hyphen, so 'AHRE-7'
                // yields 'AHRE'. Models with prefix HR, AHR, AHRE, HRE, SHRE or BOOST get the
                // calculated hint instead of a TDH input.
                if (!(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")) &&
                        !(pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {

                    tdhValueLine.setVisibility(View.VISIBLE);
                    tdhTypeHintLine.setVisibility(View.GONE);

                } else {
                    tdhValueLine.setVisibility(View.GONE);
                    tdhTypeHintText.setText(getString(R.string.actual_calculated));
                }
            } catch (NullPointerException nullE) {
                Log.e(TAG, "Exception: " + nullE.getMessage(), nullE);

            }

            // TDH type hint
            if (deviceSettings.isFlowMeterFlag()) {

                // The rules after the pump test override it in turn: a flow meter forces the
                // calculated hint, and an override on either analog input forces the measured hint
                // over everything else.
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));

            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {

                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));

            }

            // flow meter on
            if (isChecked) {

                // The range, unit swap and stop-false-flow rows all depend on the flow meter and
                // appear with it.
                flowLabelLine.setVisibility(View.VISIBLE);
                flowValueLine.setVisibility(View.VISIBLE);
                flowValueSwapUnitLl.setVisibility(View.VISIBLE);
                stopFalseFlowLayout.setVisibility(View.VISIBLE);

            } else {
                flowLabelLine.setVisibility(View.GONE);
                flowValueLine.setVisibility(View.GONE);
                flowValueSwapUnitLl.setVisibility(View.GONE);

                // Amount control settings 1 and 2 are reset to 0 when the flow meter goes off;
                // other amount control values are kept.
                if (deviceSettings.getAmountControlSetting() == 1 || deviceSettings.getAmountControlSetting() == 2) {
                    deviceSettings.setAmountControlSetting(0);
                }

                // The firmware version string is parsed as a double, for example '1.44'. Above
                // 1.38 a CONSTANT_FLOW_EVO_1 setting fed by BINARY_FLOW is dropped; on older
                // firmware CONSTANT_FLOW or CONSTANT_STOP_FLOW from that source is dropped.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                    // new options are used
                    if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW_EVO_1.ordinal() && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                } else {

                    if ((deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_FLOW.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_FLOW.ordinal()) && deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {
                        deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                    }
                }
                // Unchecking the stop-false-flow box here also fires its own listener with false,
                // which writes the same cleared flag as the next line.
                stopFalseFlowLayout.setVisibility(View.GONE);
                stopFalseFlowCheckbox.setChecked(false);
                deviceSettings.setStopFalseFlowPreventionFlag(false);
            }

            // request focus
            flowText.requestFocus();
        }
    };

    // flow meter unit changed
    CompoundButton.OnCheckedChangeListener flowChangeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // The swap flag is stored at once; the unit label below is derived from it without
            // changing Output's unit system for good.
            deviceSettings.setFlowMeterSwapUnitFlag(isChecked);

            // change unit setting
            if (output.unitSetting == 1) {
                // When checked, unitSetting is flipped between 0 and 1 just long enough to format
                // the unit label in the other unit system; when unchecked nothing is flipped and
                // the normal unit is shown.
                if (isChecked) output.unitSetting = 0;
            } else {
                if (isChecked) output.unitSetting = 1;
            }
            // set text view
            flowUnit.setText(output.outputString (0, Output.ValueType.PULSE_SEQUENCE, false, true));


            // change unit setting back
            if (output.unitSetting == 1) {
                // The second flip restores unitSetting: with the box checked it goes back to its
                // entry value, for example 0 to 1 and back to 0.
                if (isChecked) output.unitSetting = 0;
            } else {
                if (isChecked) output.unitSetting = 1;
            }

            // set focus
            flowText.requestFocus();
        }
    };

    // modify sequence and set value to device settings (focus changed)
    View.OnFocusChangeListener sequenceOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // executed when the field loses focus
            if (!hasFocus) {

                try {
                    // The range is held to 1..100000000 after conversion, re-formatted from the
                    // converted number so the field shows its canonical form, and cast to int for
                    // storage, so 250.9 is stored as 250.
                    if (flowText.getText().length() <= 0) {

                        // set current value from device settings
                        flowText.setText(output.outputString(deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // verify and set limits
                    // maximum value: 100000000
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) > 100000000.0) {
                        flowText.setText(output.outputString(100000000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // minimum value: 1
                    if (output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true) < 1.0) {
                        flowText.setText(output.outputString(1.0, Output.ValueType.PULSE_SEQUENCE, true, false));
                    }

                    // set verified value to screen with right format
                    flowText.setText(output.outputString(output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true), Output.ValueType.PULSE_SEQUENCE, true, false));

                    // write value to device settings
                    deviceSettings.setFlowMeterRange((int) output.convertValue(Double.parseDouble(flowText.getText().toString()), Output.ValueType.PULSE_SEQUENCE, true));

                } catch (Exception e) {

                    // set current value from device settings
                    flowText.setText(output.outputString (deviceSettings.getFlowMeterRange(), Output.ValueType.PULSE_SEQUENCE, true, false));

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    // modify analogInput1FactorValueEt and set value to device settings (focus changed)
    View.OnFocusChangeListener analogInput1FactorOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        @SuppressLint("SetTextI18n")
        public void onFocusChange(View v, boolean hasFocus) {

            // executed when the field loses focus
            if (!hasFocus) {

                try {
                    // An empty field is filled with 400 before the checks. Commas are stripped
                    // before every parse, so '1,200' reads as 1200; values above 10000 become
                    // 10000, and re-parsing drops leading zeros, so '0450' shows as '450'.
                    if (analogInput1FactorValueEt.getText().length() <= 0) {
                        analogInput1FactorValueEt.setText("400");
                    }

                    // set min value
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput1FactorValueEt.setText("1000");
                    }

                    // set max value
                    if (Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput1FactorValueEt.setText("10000");
                    }

                    // remove zeros before
                    analogInput1FactorValueEt.setText(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")) + "");

                    // write value to device settings
                    deviceSettings.setDMAnalogInput1Factor(Integer.parseInt(analogInput1FactorValueEt.getText().toString().replace(",", "")));

                } catch (Exception e) {

                    // set valid value from device settings
                    analogInput1FactorValueEt.setText((int) deviceSettings.getDMAnalogInput1Factor() + "");

                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }

            }
        }
    };

    // atmospheric compensation for input 1
    CompoundButton.OnCheckedChangeListener compensation1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput1Flag(isChecked);
        }
    };

    /**
     * Checking the input 1 override greys out the input 2 override and switches the input 1 help
     * text to type 1; unchecking enables the other box again and restores type 0.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener1 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            deviceSettings.setPressureTDHOverrideFlag(b);
            if (b) {
                analogInput1MsgType = 1;
                overrideTdh2Cb.setEnabled(false);
                overrideTdh2Cb.setTextColor(Color.GRAY);
            } else {
                analogInput1MsgType = 0;
                overrideTdh2Cb.setEnabled(true);
                overrideTdh2Cb.setTextColor(Color.BLACK);
            }
            // Same three-stage rule as the other listeners for the TDH rows: pump prefix first,
            // then flow meter, then either override flag, with the last matching stage deciding
            // what is shown.
            if ((pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE")) ||
                    (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            } else {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

        }
    };

    /**
     * The level offset is held to -1000..1000 after conversion, re-formatted and stored; an empty
     * field counts as 0 and a parse failure shows the stored offset again.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener1 = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                try {
                    if (analogInput1OffsetValueEt.getText().length() <= 0) {
                        analogInput1OffsetValueEt.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000.0) {
                        analogInput1OffsetValueEt.setText(output.outputString(1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    if (output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000.0) {
                        analogInput1OffsetValueEt.setText(output.outputString(-1000.0, Output.ValueType.WATER_LEVEL, true, false));
                    }
                    analogInput1OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput1Offset(output.convertValue(Double.parseDouble(analogInput1OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    analogInput1OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput1Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener analogInput1OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The sensor flag follows the box immediately, even before the confirmation dialog for
            // unchecking has been answered.
            deviceSettings.setPressureSensorFlag(b);
            if (b) {
                analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput1SpinnerLine.setVisibility(View.VISIBLE);
                analogInput1ValueLine.setVisibility(View.VISIBLE);

                analogInput1LabelLine.setVisibility(View.VISIBLE);
                // Density factor rows only appear for firmware at or above
                // MIN_PS2_DENSITY_SOFTWARE_VERSION.
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION) {
                    analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                    analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                }

                analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh1Checkbox.setVisibility(View.VISIBLE);

            } else {
                {
                    // Unchecking asks for confirmation while the box already shows unchecked. OK
                    // clears the input's flags and hides its rows; Cancel checks the box again,
                    // which re-runs this listener with true and sets the sensor flag back.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                    builder.setTitle(getString(R.string.profile_analog_input_config_title));
                    builder.setMessage(getString(R.string.profile_hint_message4));
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deviceSettings.setPressureTDHOverrideFlag(false);
                            deviceSettings.setPressureWLMFlag(false);

                            analogInput1Spinner.setSelection(0);

                            analogInput1SpinnerTitle.setVisibility(View.GONE);
                            analogInput1SpinnerLine.setVisibility(View.GONE);
                            analogInput1ValueLine.setVisibility(View.GONE);

                            analogInput1LabelLine.setVisibility(View.GONE);
                            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                            analogInput1FactorLayoutLl.setVisibility(View.GONE);
                            analogInput1OffsetLayoutLl.setVisibility(View.GONE);

                            analogInput1OverrideTdhLl.setVisibility(View.GONE);
                            overrideTdh1Checkbox.setVisibility(View.GONE);

                            // Above 1.38 pressure control 1 is always switched off. On older
                            // firmware it is kept only while its source is input 2, which stays
                            // fitted.
                            if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            } else if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_2.ordinal()) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }

                            // Keep the constant value setting if it comes from input 2 or binary flow
                            if (deviceSettings.getConstantValueSource() == Global.source.INPUT_2.ordinal() || deviceSettings.getConstantValueSource() == Global.source.BINARY_FLOW.ordinal()) {

                            } else {
                                // The constant value setting is dropped unless its source is input
                                // 2 or the binary flow meter, neither of which depends on input 1.
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            }

                            deviceSettings.setSpeedPoti1Flag(false);

                        }
                    });
                    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            analogInput1Checkbox.setChecked(true);
                        }
                    });
                    AlertDialog alert = builder.create();
                    DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alert);
                }
            }
            // Focus moves to the range field so that a later focus change runs its validation
            // listener.
            analogInput1Text.requestFocus();
        }
    };

    /**
     * Leaving the input 1 range field validates it in the unit that matches the stored sensor
     * type.
     */
    View.OnFocusChangeListener analogInput1OnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {

            if (!b) {
                try {
                    // The stored level flag picks the unit: WATER_LEVEL for a level sensor,
                    // PRESSURE_PRECISE otherwise. Only an upper bound is applied,
                    // maxPressureRangeInput1, for example 655.3 on device class 3 or 4 in pressure
                    // mode.
                    if (deviceSettings.isPressureWLMFlag()) {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput1Text.getText().length() <= 0) {
                            analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        // The pressure branch strips thousands separators before each parse, so
                        // '1,000.5' reads as 1000.5; the level branch parses the text as it
                        // stands.
                        if (output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput1) {
                            analogInput1Text.setText(output.outputString(maxPressureRangeInput1, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        analogInput1Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput1Range(output.convertValue(Double.parseDouble(analogInput1Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    analogInput1Text.setText(output.outputString(deviceSettings.getDMAnalogInput1Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };

    /**
     * Same rules as the input 1 factor listener, with the result written by
     * setDMAnalogInput2Factor.
     */
    View.OnFocusChangeListener analogInput2FactorOnFocusChangeListener = new View.OnFocusChangeListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onFocusChange(View view, boolean b) {
            if (!b) {
                try {
                    if (analogInput2FactorValueEt.getText().length() <= 0) {
                        analogInput2FactorValueEt.setText("400");
                    }
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) < 400) {
                        analogInput2FactorValueEt.setText("1000");
                    }
                    if (Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")) > 10000) {
                        analogInput2FactorValueEt.setText("10000");
                    }
                    analogInput2FactorValueEt.setText("" + Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                    deviceSettings.setDMAnalogInput2Factor(Integer.parseInt(analogInput2FactorValueEt.getText().toString().replace(",", "")));
                } catch (Exception e) {
                    analogInput2FactorValueEt.setText("" + (int) deviceSettings.getDMAnalogInput2Factor());
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener compensation2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            deviceSettings.setAtmosphericInput2Flag(isChecked);
        }
    };
    /**
     * Mirror of the input 1 override listener: checking greys out overrideTdh1Checkbox and sets
     * help type 1 for input 2.
     */
    CompoundButton.OnCheckedChangeListener overrideTDHOnCheckedChangeListener2 = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean b) {

            deviceSettings.setPressureTDHOverrideFlag2(b);

            if (b == true) {
                analogInput2MsgType = 1;
                overrideTdh1Checkbox.setEnabled(false);
                overrideTdh1Checkbox.setTextColor(Color.GRAY);
            } else {
                analogInput2MsgType = 0;
                overrideTdh1Checkbox.setEnabled(true);
                overrideTdh1Checkbox.setTextColor(Color.BLACK);
            }

            // Inverted form of the pump prefix test: the TDH stays editable for any prefix other
            // than HR, AHR, AHRE, HRE, SHRE and BOOST.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") && !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST")) {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            } else {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if(deviceSettings.isFlowMeterFlag()){
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if (deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);

                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }
    };
    /**
     * Same -1000..1000 clamp as the input 1 offset, stored with setDMAnalogInput2Offset.
     */
    View.OnFocusChangeListener wlmOffsetOnFocusChangeListener2 = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // focus loss
                try {
                    if (analogInput2OffsetValueEt.getText().length() <= 0) {
                        analogInput2OffsetValueEt.setText(output.outputString(0d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) > 1000) {
                        analogInput2OffsetValueEt.setText(output.outputString(1000d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    if (output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true) < -1000) {
                        analogInput2OffsetValueEt.setText(output.outputString(-1000d, Output.ValueType.WATER_LEVEL, true, false));
                    }

                    analogInput2OffsetValueEt.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                    deviceSettings.setDMAnalogInput2Offset(output.convertValue(Double.parseDouble(analogInput2OffsetValueEt.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                } catch (Exception e) {
                    analogInput2OffsetValueEt.setText(output.outputString(deviceSettings.getDMAnalogInput2Offset(), Output.ValueType.WATER_LEVEL, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Mirrors analogInput1OnCheckedChangeListener for input 2, with its own firmware rules on the
     * OK path of the uncheck dialog.
     */
    CompoundButton.OnCheckedChangeListener analogInput2OnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            deviceSettings.setPressureSensor2Flag(isChecked);
            if (isChecked) {
                analogInput2SpinnerTitle.setVisibility(View.VISIBLE);
                analogInput2SpinnerLine.setVisibility(View.VISIBLE);
                analogInput2ValueLine.setVisibility(View.VISIBLE);
                analogInput2LabelLine.setVisibility(View.VISIBLE);
                if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION) { // version 1.44
                    analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                    analogInput2FactorLl.setVisibility(View.VISIBLE);
                }
                analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                overrideTdh2Cb.setVisibility(View.VISIBLE);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                builder.setTitle(getString(R.string.profile_analog_input_config_title));
                builder.setMessage(getString(R.string.profile_hint_message4));
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2Spinner.setSelection(0);
                        analogInput2SpinnerTitle.setVisibility(View.GONE);
                        analogInput2SpinnerLine.setVisibility(View.GONE);
                        analogInput2ValueLine.setVisibility(View.GONE);
                        analogInput2LabelLine.setVisibility(View.GONE);
                        analogInput2FactorLabelLl.setVisibility(View.GONE);
                        analogInput2FactorLl.setVisibility(View.GONE);
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        // Firmware above 1.38 has a separate pressure control 2 flag, which is
                        // cleared here without touching any source value.
                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38) { // version 1.39 or higher
                            deviceSettings.setPressureInputControl2Flag(false);
                        } else {
                            // pressure control 1 is kept only while its source is analog input 1
                            if (deviceSettings.getPressureControl1Source() != Global.source.INPUT_1.ordinal()) {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                            }
                        }
                        // The constant value setting survives only if it is fed by input 1 or the
                        // binary flow meter.
                        if (deviceSettings.getConstantValueSource() != Global.source.INPUT_1.ordinal() && deviceSettings.getConstantValueSource() != Global.source.BINARY_FLOW.ordinal()) {
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                        }
                        deviceSettings.setSpeedPoti2Flag(false);
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        analogInput2Checkbox.setChecked(true);
                    }
                });
                AlertDialog dialog = builder.create();
                DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, dialog);

            }
            analogInput2Text.requestFocus();
        }
    };
    /**
     * Same as the input 1 range listener, bounded by maxPressureRangeInput2 and stored with
     * setDMAnalogInput2Range.
     */
    View.OnFocusChangeListener analogInput2OnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus) {
                // focus loss
                try {
                    if (deviceSettings.isPressureWLMFlag2()) {
                        if (analogInput2Text.getText().length() <= 0) {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.WATER_LEVEL, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true) > maxPressureRangeInput2) {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.WATER_LEVEL, true, false));
                        }
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true), Output.ValueType.WATER_LEVEL, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString()), Output.ValueType.WATER_LEVEL, true));
                    } else {
                        if (analogInput2Text.getText().length() <= 0) {
                            analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        if (output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true) > maxPressureRangeInput2) {
                            analogInput2Text.setText(output.outputString(maxPressureRangeInput2, Output.ValueType.PRESSURE_PRECISE, true, false));
                        }
                        analogInput2Text.setText(output.outputString(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true), Output.ValueType.PRESSURE_PRECISE, true, false));
                        deviceSettings.setDMAnalogInput2Range(output.convertValue(Double.parseDouble(analogInput2Text.getText().toString().replace(",", "")), Output.ValueType.PRESSURE_PRECISE, true));
                    }
                } catch (Exception e) {
                    analogInput2Text.setText(output.outputString(deviceSettings.getDMAnalogInput2Range(), Output.ValueType.PRESSURE_PRECISE, true, false));
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
    };
    /**
     * Toggling writes SYNCHRONIZE_TIME into extras, the bundle that saveSettings hands back to the
     * caller.
     */
    CompoundButton.OnCheckedChangeListener timeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            extras.putBoolean(Global.SYNCHRONIZE_TIME, b);
        }
    };
    /**
     * Any change, check or uncheck, leaves this screen for the leasing setup; onActivityResult
     * then restarts this activity.
     */
    CompoundButton.OnCheckedChangeListener leasingModeOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            startAssetProtectionMode();
        }
    };
    /**
     * Saves the settings on click.
     */
    private View.OnClickListener SaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            saveSettings();
        }
    };
    /**
     * With a pending clock sync (mustSave) and an online link, Cancel still saves; otherwise
     * cancelSystem runs and the screen closes.
     */
    private View.OnClickListener CancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
                saveSettings();
            } else {
                cancelSystem();
            }
        }
    };
    /**
     * Asks for a reset on click.
     */
    private View.OnClickListener ResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            askForReset();
        }
    };

    /**
     * Reloads the original values when going offline and updates the online status.
     */
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // On an offline broadcast the extras reference is switched and the controls are reloaded
        // before the online flag is written; a broadcast without extras ends in the
        // NullPointerException catch.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!intent.getExtras().getBoolean(Global.ONLINE_STATUS)) {
                    // This is an assignment, not a copy: puts made on extras afterwards also land
                    // in originalExtras.
                    extras = originalExtras;
                    loadControls();
                }
                setOnlineStatus(intent.getExtras().getBoolean(Global.ONLINE_STATUS));
            } catch (NullPointerException e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Updates the shown irradiation from actual data.
     */
    private BroadcastReceiver actualDataReceiver = new BroadcastReceiver() {
        // The double irradiation is truncated before display, so 812.9 shows as ' 812'.
        @Override
        public void onReceive(Context context, Intent intent) {
            setIrradiationValue((int) intent.getExtras().getDouble(Global.ACTUAL_IRRADIATION));
        }
    };

    /**
     * Creates the layout content.
     *
     * @param savedInstanceState Passed to super.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Set-up order matters: snapshots first, then view binding, online state and demo
        // handling, and finally loadControls, which needs every view and the Output instance.
        super.onCreate(savedInstanceState);

        BaseUtils.logMintEventOnCreate(TAG);
        setContentView(R.layout.pump_installation_settings_ps2);

        // Without extras or settings the helper is asked to restart the app; the extras are copied
        // into originalExtras for the offline fallback in connectStateReceiver.
        extras = getIntent().getExtras();
        if(extras == null) BaseUtils.restartAppWhenDataIsNull(this);
        originalExtras.putAll(extras);

        // Snapshot of the settings bundle taken before any control can change it; cancelSystem
        // builds DeviceSettings from it.
        deviceSettings = DeviceSettings.getInstance();
        if(deviceSettings == null) BaseUtils.restartAppWhenDataIsNull(this);
        if(deviceSettings.getDeviceSettingBundle() == null) BaseUtils.restartAppWhenDataIsNull(this);
        originalDeviceSettings = new Bundle();
        originalDeviceSettings.putAll(deviceSettings.getDeviceSettingBundle());

        // Device classes 3 and 4 get limits of 6553.5 in level mode and 655.3 in pressure mode;
        // every other class gets 100. The limits are fixed here and are not recomputed when the
        // sensor type changes later.
        int deviceClass = deviceSettings.getDeviceClass();
        if (deviceClass == 3 || deviceClass == 4) {
            if (deviceSettings.isPressureWLMFlag()) {
                maxPressureRangeInput1 = 6553.5;
            } else {
                maxPressureRangeInput1 = 655.3;
            }
            if (deviceSettings.isPressureWLMFlag2()) {
                maxPressureRangeInput2 = 6553.5;
            } else {
                maxPressureRangeInput2 = 655.3;
            }
        } else {
            maxPressureRangeInput1 = 100;
            maxPressureRangeInput2 = 100;
        }

        // Initialize shared preferences.
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getApplicationContext());

        // Registered here and unregistered by each exit path; unregistering twice throws
        // IllegalArgumentException, which the guarded exits catch and log.
        IntentFilter connectStateFilter = new IntentFilter();
        connectStateFilter.addAction( Global.ONLINE_STATUS);
        registerReceiver( connectStateReceiver, connectStateFilter );

        // The US-units preference decides which unit system Output formats and converts in for
        // every field on this screen.
        SharedPreferences settings = getSharedPreferences( Global.SETTINGS, 0 );
        // Create output class for unit conversion.
        output = new Output( settings.getBoolean( Global.SETTINGS_USE_US_UNITS, false ), true );

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        TextView titleAddTv = (TextView) findViewById(R.id.title_add_tv);
        titleTv.setText(deviceSettings.getPumpName());

        // The database may be null for an unknown pump number; the subtitle is then left empty and
        // the lift limits fall back to their defaults.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());
        if(pumpDatabase != null) {
            titleAddTv.setText(pumpDatabase.getPumpController() + " " +
                    pumpDatabase.getPumpType() + "-" + pumpDatabase.getPump());
        } else {
            titleAddTv.setText("");
        }

        // Bind the controls.
        nameText = (EditText)findViewById(R.id.name_value);
        controllerSpinner = (Spinner)findViewById(R.id.controller_value);
        pumpSpinner = (Spinner)findViewById(R.id.pump_value);
        batModeHighRunLayout = (LinearLayout)findViewById(R.id.batModeHighRunLayout);
        batModeCheckbox = (CheckBox)findViewById(R.id.batmode_checkbox);
        batModeHighRunCheckbox = (CheckBox)findViewById(R.id.batmodeHighRun_checkbox);
        tankFullCheckbox = (CheckBox)findViewById(R.id.tankfull_checkbox);
        stopFalseFlowLayout = (LinearLayout)findViewById(R.id.stopFalseFlowLayout);
        stopFalseFlowCheckbox = (CheckBox)findViewById(R.id.stopFalseFlow_checkbox);
        leasingModeLayout = (LinearLayout)findViewById(R.id.leasingModeLayout);
        leasingModeCheckbox = (CheckBox)findViewById(R.id.leasingModeCheckbox);
        sunswitchCheckbox = (CheckBox)findViewById(R.id.sunswitch_check);
        irrLimitEt = (EditText) findViewById(R.id.irr_limit_et);
        actualIrr1Tv = (TextView) findViewById(R.id.Act_Irr_1_value);
        irrLimitLabelLine1Ll = findViewById(R.id.IrrLimitLabelLine1);
        actIrr1ValueLl = findViewById(R.id.Act_Irr_1_value_layout);
        irrLimitLabelLine2Ll = findViewById(R.id.IrrLimitLabelLine2);
        irrLimitValueLine1Ll = findViewById(R.id.IrrLimitValueLine1);

        sunSensorSerialNo = findViewById(R.id.sun_sensor_serial_no);
        // Scan button for the sun sensor serial; its click goes through OnScanClick and the camera
        // permission check.
        BaseUtils.enableButton(this, findViewById(R.id.sun_sensor_scan_button));

        // Live irradiation updates arrive through ACTUAL_DATA for as long as this receiver stays
        // registered.
        IntentFilter actualDataFilter = new IntentFilter();
        actualDataFilter.addAction(Global.ACTUAL_DATA);
        registerReceiver(actualDataReceiver, actualDataFilter);

        tdhValueLine = (LinearLayout)findViewById(R.id.TdhValueLine);
        tdhText = (EditText)findViewById(R.id.tdh_value);
        tdhUnit = (TextView)findViewById(R.id.tdh_unit);
        tdhTypeHintLine = findViewById(R.id.TdhTypeHintLine);
        tdhTypeHintText = findViewById(R.id.tdh_type_hint);
        cableLengthText = (EditText)findViewById(R.id.cable_length_value);
        cableLengthUnit = (TextView)findViewById(R.id.cable_length_unit);
        cableSizeSpinner = (Spinner)findViewById(R.id.cable_size_value);
        flowCheckbox = (CheckBox)findViewById(R.id.flow_check);
        flowText = (EditText)findViewById(R.id.pulse_value);
        flowUnit = (TextView)findViewById(R.id.flow_unit);
        flowChangeCheckbox = (CheckBox)findViewById(R.id.flow_unit_check);
        flowLabelLine = (LinearLayout)findViewById(R.id.flow_label_line);
        flowValueLine = (LinearLayout)findViewById(R.id.flow_value_line);
        flowValueSwapUnitLl = findViewById(R.id.flow_value_swap_unit);
        analogInput1Checkbox = (CheckBox)findViewById(R.id.analog_input_1_checkbox);
        analogInput1Text = (EditText)findViewById(R.id.analog_input_1_value);
        analogInput1Unit = (TextView)findViewById(R.id.analog_input_1_unit);
        analogInput1Spinner = (Spinner)findViewById(R.id.analog_input_1_spinner);
        analogInput1SpinnerTitle = findViewById(R.id.analog_input_1_spinner_title);
        analogInput1SpinnerLine = findViewById(R.id.analog_input_1_spinner_line);
        analogInput1LabelLine = findViewById(R.id.analog_input_1_label_line);
        analogInput1ValueLine = findViewById(R.id.analog_input_1_detail_layout);
        analogInput1OffsetLayoutLl = findViewById(R.id.analog_input_1_offset_layout);
        analogInput1OffsetValueEt = findViewById(R.id.analog_input_1_offset_value);
        analogInput1OffsetUnitTv = findViewById(R.id.analog_input_1_offset_unit);
        analogInput1OverrideTdhLl = findViewById(R.id.analog_input_1_override_tdh);
        overrideTdh1Checkbox = findViewById(R.id.override_tdh_1_checkbox);
        analogInput1CompensationCheckbox = (CheckBox)findViewById(R.id.compensation_input_1_checkbox);
        analogInput1FactorLabelLineLl = findViewById(R.id.analog_input_1_factor_label_line);
        analogInput1FactorLayoutLl = findViewById(R.id.analog_input_1_factor_layout);
        analogInput1FactorValueEt = findViewById(R.id.analog_input_1_factor_value);
        analogInput2Checkbox = (CheckBox)findViewById(R.id.analog_input_2_checkbox);
        analogInput2Text = (EditText)findViewById(R.id.analog_input_2_value);
        analogInput2Unit = (TextView)findViewById(R.id.analog_input_2_unit);
        analogInput2Spinner = (Spinner)findViewById(R.id.analog_input_2_spinner);
        analogInput2SpinnerTitle = findViewById(R.id.analog_input_2_spinner_title);
        analogInput2SpinnerLine = findViewById(R.id.analog_input_2_spinner_line);
        analogInput2LabelLine = findViewById(R.id.analog_input_2_label_line);
        analogInput2ValueLine = findViewById(R.id.analog_input_2_detail_layout);
        analogInput2_offset_layout = findViewById(R.id.analog_input_2_offset_layout);
        analogInput2OffsetValueEt = findViewById(R.id.analog_input_2_offset_value);
        analogInput2OffsetUnitTv = findViewById(R.id.analog_input_2_offset_unit);
        analogInput2OverrideTdhLl = findViewById(R.id.analog_input_2_override_tdh);
        overrideTdh2Cb = findViewById(R.id.override_tdh_2_checkbox);
        analogInput2Compensation_checkbox = (CheckBox)findViewById(R.id.compensation_input_2_checkbox);
        analogInput2FactorLabelLl = findViewById(R.id.analog_input_2_factor_label_line);
        analogInput2FactorLl = findViewById(R.id.analog_input_2_factor_layout);
        analogInput2FactorValueEt = findViewById(R.id.analog_input_2_factor_value);
        intervalSpinner = (Spinner)findViewById(R.id.sample_rate_value);
        clockText = (TextView)findViewById(R.id.time_value);
        timeCheck = (CheckBox)findViewById(R.id.time_check);
        resetButtonLl = (LinearLayout)findViewById(R.id.reset_button_layout);
        resetButton = (TextView)findViewById(R.id.reset_button);
        // Both the text and the surrounding layout open the reset dialog; setOnlineStatus and
        // loadLeasingModeEnabled change whether they respond.
        resetButtonLl.setOnClickListener(ResetClickListener);
        resetButton.setOnClickListener(ResetClickListener);
        firmwareText = (TextView)findViewById(R.id.firmware_value);
        serialText = (TextView)findViewById(R.id.serial_value);
        firmwareMpptText = (TextView)findViewById(R.id.firmware_psk2_value);
        saveButton = (Button) findViewById( R.id.save_button );
        saveButton.setOnClickListener(SaveClickListener);
        BaseUtils.enableButton(this, saveButton);
        cancelButton = (Button) findViewById( R.id.cancel_button );
        cancelButton.setOnClickListener(CancelOnClickListener);
        BaseUtils.enableButton(this, cancelButton);

        // Applied before the demo check, so going offline here clears mustSave before a clock sync
        // request could set it again.
        setOnlineStatus(extras.getBoolean( Global.ONLINE_STATUS ));

        // Check for demo pump.
        if(extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
            // Demo marker 3 forces a time difference of 1 second, no clock sync and nothing
            // pending to save; otherwise a requested clock sync sets mustSave, so back and Cancel
            // save instead of discarding.
            extras.putInt(Global.TIME_DIFFERENCE, 1);
            extras.putBoolean(Global.SYNCHRONIZE_TIME, false);
            mustSave = false;
            BaseUtils.enableButton(this, cancelButton);
            BaseUtils.enableButton(this, saveButton);
        } else if(extras.getBoolean( Global.SYNCHRONIZE_TIME ))
            mustSave = true;

        // Get the pump database.
        pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // Load the controls.
        loadControls();

        // Initial focus sits in the name field, so leaving it runs the name validation.
        nameText.requestFocus();
    }

    /**
     * Loads the controls with the data from bundle.
     */
    private void loadControls() {
        // Name
        loadName(deviceSettings.getPumpName());
        // Controller
        loadController(deviceSettings.getPumpNo());
        // Pumps
        loadPumps(deviceSettings.getPumpNo(), false);
        // Battery-Mode Tank Limit
        loadBatteryMode(deviceSettings.isBatteryModeFlag());
        // Battery-Mode High Run
        loadBatModeHighRun(deviceSettings.isBatteryModeHighRunFlag());
        // Tank Full Limit
        loadTankFull(deviceSettings.isTankFullDelayFlag());
        // StopFalseFlow
        loadStopFalseFlowPrevention(deviceSettings.isStopFalseFlowPreventionFlag());
        // Irradiation
        loadIrradiation(deviceSettings.getSunswitchSettings(), deviceSettings.getSunswitchLimitValue1(),deviceSettings.getSunSensorSerialId());
        // Lift (TDH)
        loadLift((int)deviceSettings.getTDHValue());
        // Cable length
        loadCableLength(deviceSettings.getCableLengthValue());
        // Cable size
        loadCableSize(deviceSettings.getCableSizeValue());
        // Flow
        loadFlow(deviceSettings.isFlowMeterFlag(), (int)deviceSettings.getFlowMeterRange(), deviceSettings.isFlowMeterSwapUnitFlag());
        // Analog input 1
        loadAnalogInput1(deviceSettings.isPressureSensorFlag(), deviceSettings.getDMAnalogInput1Range(), deviceSettings.isPressureTDHOverrideFlag(), deviceSettings.isPressureWLMFlag(), deviceSettings.getDMAnalogInput1Offset(), deviceSettings.isSpeedPoti1Flag());
        // Analog input 2
        loadAnalogInput2(deviceSettings.isPressureSensor2Flag(), deviceSettings.getDMAnalogInput2Range(), deviceSettings.isPressureTDHOverrideFlag2(), deviceSettings.isPressureWLMFlag2(), deviceSettings.getDMAnalogInput2Offset(), deviceSettings.isSpeedPoti2Flag());
        // Rate
        loadRate(deviceSettings.getSampleRateValue());
        // Time sync
        loadTimeSync(extras.getInt(Global.TIME_DIFFERENCE), extras.getBoolean( Global.SYNCHRONIZE_TIME));
        // Info
        loadInfo(deviceSettings.getDMSoftwareVersion(), "" + deviceSettings.getPumpId(), deviceSettings.getPumpSoftwareVersion());
        // Leasing mode
        loadLeasingModeEnabled(deviceSettings.isLeasingModeEnabled(), deviceSettings.getLeasingModeValue());
    }
    //endregion

    public class cableSizeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        /**
         * Also called for the selection made in loadCableSize, writing the size of that position
         * back to DeviceSettings.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            deviceSettings.setCableSizeValue(output.getCableSize(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Records the state in extras and toggles the save button and name field. Going offline also
     * clears mustSave, so back and Cancel then discard instead of saving.
     */
    private void setOnlineStatus(boolean onlineStatus) {
        extras.putBoolean(Global.ONLINE_STATUS, onlineStatus);
        if(onlineStatus){
            BaseUtils.enableButton(this, saveButton);

        } else {
            BaseUtils.disableButton(this, saveButton);
        }

        nameText.setEnabled(onlineStatus);
        controllerSpinner.setEnabled(true);
        pumpSpinner.setEnabled(true);
        tdhText.setEnabled(true);
        cableLengthText.setEnabled(true);
        cableSizeSpinner.setEnabled(true);
        irrLimitEt.setEnabled(true);
        flowCheckbox.setEnabled(true);
        flowText.setEnabled(true);
        flowChangeCheckbox.setEnabled(true);
        analogInput1Checkbox.setEnabled(true);
        analogInput2Checkbox.setEnabled(true);
        analogInput1Text.setEnabled(true);
        analogInput2Text.setEnabled(true);
        intervalSpinner.setEnabled(true);
        timeCheck.setEnabled(true);
        if(onlineStatus) {
            resetButton.setClickable(true);
            resetButtonLl.setClickable(true);
        } else {
            resetButton.setClickable(false);
            resetButtonLl.setClickable(true);
        }
        if (!onlineStatus) {
            BaseUtils.enableButton(this, cancelButton);
            mustSave = false;
        }
    }

    /**
     * The leading space separates the number from the label before it.
     */
    @SuppressLint("SetTextI18n")
    private void setIrradiationValue(int irradiation)
    {
        actualIrr1Tv.setText(" " + irradiation);
    }

    /**
     * Listener attached after the text is set, so filling the field does not run the name
     * validation.
     */
    private void loadName(String deviceName) {
        nameText.setText(deviceName);
        nameText.setOnFocusChangeListener(nameOnFocusChangeListener);
    }

    /**
     * Builds the controller list from the parallel PumpDatabases lists, which share one index: a
     * controller enters once, if its state is 0 to 3 or the user holds the matching right, and
     * only if its device class string fits this device.
     */
    private void loadController(int profileId) {
        ArrayList<String> modes = new ArrayList<>();
        int arraySize = PumpDatabases.getPumpNumbers().size();
        String[] pcArray = PumpDatabases.getPumpControllers().toArray(new String[arraySize]);
        String[] usArray = PumpDatabases.getPumpStates().toArray(new String[arraySize]);
        String[] deviceClass = PumpDatabases.getDeviceClass().toArray(new String[arraySize]);

        for (int i = 0; i < pcArray.length; i++) {
            // States 11 and up map to SETTINGS_PUMP_RIGHTS[state - 11], and anything below 11
            // reads index 0; state '13' checks the right at index 2, while state '2' passes
            // through the explicit state tests.
            if (!modes.contains(pcArray[i])
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[(Integer.parseInt(usArray[i]) < 11
                            ? 11 : Integer.parseInt(usArray[i])) - 11], false)
                    || usArray[i].equalsIgnoreCase("0")
                    || usArray[i].equalsIgnoreCase("1")
                    || usArray[i].equalsIgnoreCase("2")
                    || usArray[i].equalsIgnoreCase("3")))
            {
                // Device class strings: '3' is offered only to PSK2A_CLASS, '2' only to PS2_CLASS,
                // '0' or '1' only to DM_CLASS.
                if(deviceClass[i].equals("3"))
                {
                    if(deviceSettings.getDeviceClass() == Global.PSK2A_CLASS)
                    {
                        modes.add(pcArray[i]);
                    }
                }

                if(deviceClass[i].equals("2"))
                {
                    if(deviceSettings.getDeviceClass() == Global.PS2_CLASS)
                    {
                        modes.add(pcArray[i]);
                    }
                }

                if(deviceClass[i].equals("0") || deviceClass[i].equals("1"))
                {
                    if(deviceSettings.getDeviceClass() == Global.DM_CLASS)
                    {
                        modes.add(pcArray[i]);
                    }
                }
            }
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, modes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        controllerSpinner.setAdapter(dataAdapter);
        controllerSpinner.setOnItemSelectedListener(new ControllerOnItemSelectedListener());
        // The controller of the current pump number is looked up in the list; -1 means it is
        // missing or there is no database, and the warning dialog then closes the screen through
        // cancelSystem once confirmed.
        pumpDatabase = PumpDatabases.getProfile(profileId);
        int index = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpController() : "");
        if (index == -1) {
            showSavingWarning();
        }
        controllerSpinner.setSelection(index);
        controllerSpinner.setVerticalScrollBarEnabled(true);
        // Corrupt settings only show a hint; the screen stays open for editing.
        if(extras.getBoolean(Global.SETTINGS_CORRUPT))
        {
            showSavingSettingsHint();
        }

        // Only a demo pump with marker 3 may switch controllers.
        if(extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) == 3) {
            controllerSpinner.setEnabled(true);
        } else {
            controllerSpinner.setEnabled(false);
        }
    }

    /**
     * Fills pumpSpinner with the units of the selected controller that pass the same rights rule
     * as loadController, then selects the unit of profileId. With doUpdate true a missing unit is
     * selected without the warning dialog.
     */
    private void loadPumps(Integer profileId, boolean doUpdate) {
        ArrayList<String> modes = new ArrayList<>();
        String[] pumpUnits = PumpDatabases.getPumpUnits().toArray(new String[PumpDatabases.getPumpUnits().size()]);
        String[] pumpControllers = PumpDatabases.getPumpControllers().toArray(new String[PumpDatabases.getPumpControllers().size()]);
        String[] pumpStates = PumpDatabases.getPumpStates().toArray(new String[PumpDatabases.getPumpStates().size()]);
        String selectedController = null;

        // Without a selected controller the first one is taken, if any, and profileId falls back
        // to 1.
        try {
            selectedController = controllerSpinner.getSelectedItem().toString();
        } catch (Exception e) {
            if (controllerSpinner.getAdapter().getCount() > 0) {
                controllerSpinner.setSelection(0);
                selectedController = controllerSpinner.getSelectedItem().toString();
            }

            Log.e(TAG, "Exception: " + e.getMessage(), e);
            // Fall back to the first profile
            profileId = 1;
        }

        for (int i = 0; i < pumpUnits.length; i++) {
            if (pumpControllers[i].equals(selectedController)
                    && (sharedPreferencesHelper.getBoolean(Global.SETTINGS_PUMP_RIGHTS[(Integer.parseInt(pumpStates[i]) < 11
                            ? 11 : Integer.parseInt(pumpStates[i])) - 11], false)
                    || pumpStates[i].equalsIgnoreCase("0")
                    || pumpStates[i].equalsIgnoreCase("1")
                    || pumpStates[i].equalsIgnoreCase("2")
                    || pumpStates[i].equalsIgnoreCase("3"))) {
                modes.add(pumpUnits[i]);
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_style, modes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pumpSpinner.setAdapter(dataAdapter);
        pumpSpinner.setOnItemSelectedListener(new PumpOnItemSelectedListener());

        // Also replaces the activity's pumpDatabase, which the lift checks and saveSettings read
        // later.
        pumpDatabase = PumpDatabases.getProfile(profileId);
        int index = dataAdapter.getPosition(pumpDatabase != null ? pumpDatabase.getPumpUnit() : "");
        if (index == -1) {
            if(!doUpdate)
                showSavingWarning();
        }
        pumpSpinner.setSelection(index);
        pumpSpinner.invalidate();
    }

    /**
     * The box is set before its listener is attached, so loading neither writes the flag back nor
     * resets high run.
     */
    private void loadBatteryMode(boolean value) {
        if (value) {
            batModeHighRunLayout.setVisibility(View.VISIBLE);
        } else {
            batModeHighRunLayout.setVisibility(View.GONE);
        }
        batModeCheckbox.setChecked(value);
        batModeCheckbox.setOnCheckedChangeListener(batModeOnCheckedChangeListener);
    }

    private void loadBatModeHighRun(boolean value) {
        batModeHighRunCheckbox.setChecked(value);
        batModeHighRunCheckbox.setOnCheckedChangeListener(batModeHighRunOnCheckedChangeListener);
    }

    private void loadTankFull(boolean value) {
        tankFullCheckbox.setChecked(value);
        tankFullCheckbox.setOnCheckedChangeListener(tankFullOnCheckedChangeListener);
    }

    private void loadStopFalseFlowPrevention(boolean value) {
        stopFalseFlowCheckbox.setChecked(value);
        stopFalseFlowCheckbox.setOnCheckedChangeListener(stopFalseFlowOnCheckedChangeListener);
    }

    /**
     * Shows the TDH unit, then for a non-zero value just displays it. For 0 the current text is
     * truncated at the decimal point and held to the pump's lift range, default 2..10: with range
     * 5..40, '3.7' becomes '3' and then 5.
     */
    private void loadLift(Integer tdh) {
        tdhUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));
        Integer minTdh = 2;
        Integer maxTdh = 10;
        if (pumpDatabase != null) {
            minTdh = pumpDatabase.getMinLift();
            maxTdh = pumpDatabase.getMaxLift();
        }
        // Zero means no stored value, or a pump change through PumpOnItemSelectedListener; the
        // text already in the field is reused.
        if (tdh == 0) {
            if (tdhText.getText().toString().equalsIgnoreCase("")) {
                tdhText.setText("0");
            }
            if (tdhText.getText().toString().contains(".")) {
                tdhText.setText(tdhText.getText().toString().substring(0, tdhText.getText().toString().indexOf(".")));
            }
            // These comparisons use the raw integer text rather than a converted value, while the
            // in-range case converts it before storing.
            if (Integer.parseInt(tdhText.getText().toString()) < minTdh) {
                tdhText.setText(output.outputString(minTdh, Output.ValueType.LENGTH_HEAD, true, false));
                tdh = minTdh;
            } else if (Integer.parseInt(tdhText.getText().toString()) > maxTdh) {
                tdhText.setText(output.outputString(maxTdh, Output.ValueType.LENGTH_HEAD, true, false));
                tdh = maxTdh;
            } else {
                tdh = (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            }
        } else {
            tdhText.setText(output.outputString(tdh, Output.ValueType.LENGTH_HEAD, true, false));
        }
        // Whichever path was taken, the chosen value is written back, so loading itself can change
        // the stored TDH.
        deviceSettings.setTDHValue(tdh);
        tdhText.invalidate();
        tdhText.setOnFocusChangeListener(liftOnFocusChangeListener);
    }

    /**
     * Must run after loadLift because it reads tdhText: a stored length of 0 becomes 10 plus the
     * converted TDH, so a TDH of 30 gives 40.
     */
    private void loadCableLength(Integer cableLength) {
        cableLengthUnit.setText(output.outputString(0.0, Output.ValueType.LENGTH_HEAD, false, true));

        if (cableLength == 0) {
            cableLength = 10 + (int) output.convertValue(Double.parseDouble(tdhText.getText().toString()), Output.ValueType.LENGTH_HEAD, true);
            cableLengthText.setText(output.outputString(cableLength, Output.ValueType.LENGTH_HEAD, true, false));
        } else {
            cableLengthText.setText(output.outputString(cableLength, Output.ValueType.LENGTH_HEAD, true, false));
        }
        deviceSettings.setCableLengthValue(cableLength);
        cableLengthText.setOnFocusChangeListener(cableOnFocusChangeListener);
    }

    /**
     * The listener is attached before the adapter, so the selection below is reported and written
     * back to DeviceSettings.
     */
    private void loadCableSize(Integer cableSize) {
        cableSizeSpinner.setOnItemSelectedListener(new cableSizeOnItemSelectedListener ());
        ArrayList<String> items = new ArrayList<>();

        Collections.addAll(items, output.cableSizeName);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, items);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cableSizeSpinner.setAdapter(dataAdapter);
        cableSizeSpinner.setSelection(output.getCableSizePosition(cableSize));
    }

    /**
     * The checkbox and rows are set before any listener is attached, so loading does not write the
     * sun switch setting or open a dialog.
     */
    @SuppressLint("SetTextI18n")
    private void loadIrradiation(Integer sunswitchInstalled, Integer irradiationLimit, Integer sunswitchSerial) {
        if (sunswitchInstalled == 1)
        {
            sunswitchCheckbox.setChecked(true);
            irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
            actIrr1ValueLl.setVisibility(View.VISIBLE);

            irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
            irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
        } else
        {
            sunswitchCheckbox.setChecked(false);
            irrLimitLabelLine1Ll.setVisibility(View.GONE);
            actIrr1ValueLl.setVisibility(View.GONE);

            irrLimitLabelLine2Ll.setVisibility(View.GONE);
            irrLimitValueLine1Ll.setVisibility(View.GONE);
        }

        irrLimitEt.setText(output.outputString(irradiationLimit, Output.ValueType.NONE, true, false));
        irrLimitEt.setOnFocusChangeListener(irrOnFocusChangeListener);

        // The confirming listener is chosen only for a PS2-1800 controller whose setting is 2; any
        // other case, including no database, gets the plain listener.
        if(pumpDatabase != null)
        {
            if(pumpDatabase.getPumpController().contains("PS2-1800") && deviceSettings.getSunswitchSettings() == 2)
            {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener2);
            }
            else
            {
                sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
            }
        }
        else
        {
            sunswitchCheckbox.setOnCheckedChangeListener(SunSwitchOnCheckedChangeListener1);
        }

        // Serial 0 shows as an empty field, matching the empty-text case of the focus listener.
        if(sunswitchSerial == 0)
        {
            this.sunSensorSerialNo.setText("");
        } else {
            this.sunSensorSerialNo.setText("" + sunswitchSerial);
        }
        this.sunSensorSerialNo.setOnFocusChangeListener(sunSensorSerialNoOnFocusChangeListener);
    }

    private void loadFlow(Boolean flowInstalled, Integer pulseSequence, Boolean pulseSequenceUnit) {
        flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));

        // With the swap flag the unit label is formatted in the other unit system by toggling
        // unitSetting twice, leaving it as it was.
        if(pulseSequenceUnit) {
            // Temporarily swap the unit setting to show the alternative flow unit
            if(output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            if(output.unitSetting == 1) {
                output.unitSetting = 0;
            } else {
                output.unitSetting = 1;
            }
        }
        // Listeners are attached before the boxes are set, so a box that changes state here runs
        // its listener during loading.
        flowChangeCheckbox.setOnCheckedChangeListener(flowChangeOnCheckedChangeListener);
        flowChangeCheckbox.setChecked(pulseSequenceUnit);
        flowCheckbox.setOnCheckedChangeListener(flowOnCheckedChangeListener);
        flowCheckbox.setChecked(flowInstalled);

        if (flowInstalled) {
            flowLabelLine.setVisibility(View.VISIBLE);
            flowValueLine.setVisibility(View.VISIBLE);
            flowValueSwapUnitLl.setVisibility(View.VISIBLE);
            stopFalseFlowLayout.setVisibility(View.VISIBLE);
        } else {
            flowLabelLine.setVisibility(View.GONE);
            flowValueLine.setVisibility(View.GONE);
            flowValueSwapUnitLl.setVisibility(View.GONE);
            stopFalseFlowLayout.setVisibility(View.GONE);
        }

        // A missing range of 0 or less is shown as 10000 and written back.
        if (pulseSequence <= 0) {
            flowText.setText(output.outputString(10000.0, Output.ValueType.PULSE_SEQUENCE, true, false));
            flowUnit.setText(output.outputString(0.0, Output.ValueType.PULSE_SEQUENCE, false, true));
            deviceSettings.setFlowMeterRange(10000.0);
        } else {
            flowText.setText(output.outputString(pulseSequence, Output.ValueType.PULSE_SEQUENCE, true, false));
            // With the swap flag the shown number is converted: unitSetting 1 multiplies by
            // 3.785411784, otherwise by 0.2641720524, so 100 shows as about 378.54 or 26.42.
            // saveSettings applies the inverse factor before returning.
            if (pulseSequenceUnit) {
                if (output.unitSetting == 1) {
                    flowText.setText(output.outputString(3.785411784 * pulseSequence.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }else {
                    flowText.setText(output.outputString(0.2641720524 * pulseSequence.doubleValue(), Output.ValueType.PULSE_SEQUENCE, true, false));
                }
            }
        }
        flowText.invalidate();
        flowText.setOnFocusChangeListener(sequenceOnFocusChangeListener);
    }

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
        // Spinner items are built on each call: pressure, level, and speed only from
        // MIN_SPEED_POTI_SOFTWARE_VERSION on; on older firmware a stored speed flag is ignored.
        List<String> AnalogInputsSpinnerArray =  new ArrayList<>();
        AnalogInputsSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        AnalogInputsSpinnerArray.add(getString(R.string.profile_level_sensor));
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())>= Global.MIN_SPEED_POTI_SOFTWARE_VERSION) {AnalogInputsSpinnerArray.add(getString(R.string.profile_speed_sensor));}
        else isAInput1SpeedSensorValue=false;

        ArrayAdapter<String> AnalogInput1SpinnerAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_item_style, AnalogInputsSpinnerArray);
        AnalogInput1SpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        analogInput1Spinner.setAdapter(AnalogInput1SpinnerAdapter);
        // The listener is attached before the box is set, so checking it here runs the listener
        // and shows the rows; unchecking a box that a reload finds checked opens the confirmation
        // dialog.
        analogInput1Checkbox.setOnCheckedChangeListener(analogInput1OnCheckedChangeListener);

        if (available||isAInput1SpeedSensorValue) {
            analogInput1Checkbox.setChecked(true);
        } else {
            analogInput1Checkbox.setChecked(false);
        }

        // Cases in priority order: level flag, pressure sensor, speed sensor, none; each sets the
        // visible rows and the help type 2, 0 or 1, 4 or 3.
        if (is_wlm)
        {   analogInput1Spinner.setSelection(1);
            analogInput1SpinnerTitle.setVisibility(View.VISIBLE);
            analogInput1SpinnerLine.setVisibility(View.VISIBLE);
            analogInput1LabelLine.setVisibility(View.VISIBLE);
            analogInput1ValueLine.setVisibility(View.VISIBLE);
            analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
            analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
            analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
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
            // With the override on, the box is ticked before its listener is attached below;
            // without it, an active input 2 override greys this box out.
            if (use_pressure_gradient) {
                overrideTdh1Checkbox.setChecked(true);
                analogInput1MsgType = 1;
            } else {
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

        // A stored range of 0 or less shows 10 in pressure units and leaves the unit label
        // unchanged.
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
        analogInput1OffsetValueEt.setText(output.outputString(offset, Output.ValueType.WATER_LEVEL, true, false));
        analogInput1OffsetValueEt.invalidate();
        analogInput1OffsetValueEt.setOnFocusChangeListener(wlmOffsetOnFocusChangeListener1);
        analogInput1OffsetUnitTv.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
        analogInput1Text.invalidate();
        analogInput1Text.setOnFocusChangeListener(analogInput1OnFocusChangeListener);
        analogInput1Spinner.setOnItemSelectedListener(new analogInput1OnItemSelectedListener());
        overrideTdh1Checkbox.setOnCheckedChangeListener(overrideTDHOnCheckedChangeListener1);

        /** correction atmospheric sensor **/
        if (deviceSettings.isAtmosphericPossibleFlag()){
            analogInput1CompensationCheckbox.setEnabled(true);
            analogInput1CompensationCheckbox.setTextColor(Color.BLACK);
        }else {
            analogInput1CompensationCheckbox.setEnabled(false);
            analogInput1CompensationCheckbox.setTextColor(Color.GRAY);
        }
        // The compensation box is enabled only when atmospheric compensation is possible, but it
        // shows the stored input 1 flag either way.
        if (deviceSettings.isAtmosphericInput1Flag()){
            analogInput1CompensationCheckbox.setChecked(true);
        }else {
            analogInput1CompensationCheckbox.setChecked(false);
        }
        analogInput1CompensationCheckbox.setOnCheckedChangeListener(compensation1OnCheckedChangeListener);
        analogInput1FactorValueEt.setText(""+(int)deviceSettings.getDMAnalogInput1Factor());
        analogInput1FactorValueEt.invalidate();
        analogInput1FactorValueEt.setOnFocusChangeListener(analogInput1FactorOnFocusChangeListener);
        // Older firmware hides the density factor rows even if a branch above showed them.
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())<Global.MIN_PS2_DENSITY_SOFTWARE_VERSION) {
            analogInput1FactorLabelLineLl.setVisibility(View.GONE);
            analogInput1FactorLayoutLl.setVisibility(View.GONE);
        }

    }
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
    /**
     * Help text follows analogInput1MsgType as set by the load, override and spinner code; an
     * unknown type shows the same text as type 3.
     */
    public void OnAnalogInputHelpClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
        // Same layout logic as loadAnalogInput1 for input 2; an active input 1 override makes this
        // override box start greyed out.
        List<String> AnalogInputsSpinnerArray =  new ArrayList<String>();
        AnalogInputsSpinnerArray.add(getString(R.string.profile_pressure_sensor));
        AnalogInputsSpinnerArray.add(getString(R.string.profile_level_sensor));
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())>= Global.MIN_SPEED_POTI_SOFTWARE_VERSION) {AnalogInputsSpinnerArray.add(getString(R.string.profile_speed_sensor));}
        else isAInput2SpeedSensorValue=false;

        ArrayAdapter<String> AnalogInput1SpinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item_style, AnalogInputsSpinnerArray);
        AnalogInput1SpinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        analogInput2Spinner.setAdapter(AnalogInput1SpinnerAdapter);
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
        analogInput2Compensation_checkbox.setOnCheckedChangeListener(compensation2OnCheckedChangeListener);

        analogInput2FactorValueEt.setText(""+(int)deviceSettings.getDMAnalogInput2Factor());
        analogInput2FactorValueEt.invalidate();
        analogInput2FactorValueEt.setOnFocusChangeListener(analogInput2FactorOnFocusChangeListener);
        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion())<Global.MIN_PS2_DENSITY_SOFTWARE_VERSION) {
            analogInput2FactorLabelLl.setVisibility(View.GONE);
            analogInput2FactorLl.setVisibility(View.GONE);
        }
    }

    /**
     * Help dialog for input 2, using the same type scale as OnAnalogInputHelpClick.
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

    /**
     * Seven fixed rate entries; stored values 1..7 select positions 0..6, anything else selects
     * position 3. The listener is attached first, so the selection is reported and stored, turning
     * a stored 0 into 4.
     */
    private void loadRate(Integer measurementRate) {
        ArrayList<String> profile_rate_hints = new ArrayList<String>();

        profile_rate_hints.add(getString(R.string.profile_rate_hint1));
        profile_rate_hints.add(getString(R.string.profile_rate_hint2));
        profile_rate_hints.add(getString(R.string.profile_rate_hint3));
        profile_rate_hints.add(getString(R.string.profile_rate_hint4));
        profile_rate_hints.add(getString(R.string.profile_rate_hint5));
        profile_rate_hints.add(getString(R.string.profile_rate_hint6));
        profile_rate_hints.add(getString(R.string.profile_rate_hint7));

        ArrayAdapter<String> measurementRateAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_style, profile_rate_hints);
        measurementRateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.intervalSpinner.setAdapter(measurementRateAdapter);
        this.intervalSpinner.setOnItemSelectedListener(new IntervalOnItemSelectedListener());

        switch (measurementRate) {
            case 1:
                this.intervalSpinner.setSelection(0);
                break;
            case 2:
                this.intervalSpinner.setSelection(1);
                break;
            case 3:
                this.intervalSpinner.setSelection(2);
                break;
            case 4:
                this.intervalSpinner.setSelection(3);
                break;
            case 5:
                this.intervalSpinner.setSelection(4);
                break;
            case 6:
                this.intervalSpinner.setSelection(5);
                break;
            case 7:
                this.intervalSpinner.setSelection(6);
                break;
            default:
                this.intervalSpinner.setSelection(3);
        }
    }

    /**
     * The listener is attached before the box is set, so setChecked writes SYNCHRONIZE_TIME back
     * into extras when the state changes.
     */
    private void loadTimeSync(Integer timeDifference, boolean timeSync) {
        this.timeCheck.setOnCheckedChangeListener(this.timeOnCheckedChangeListener);
        this.timeCheck.setChecked(timeSync);

        // A flagged corrupt time, or a difference beyond 900 seconds either way, shows a warning:
        // 1200 or -901 warns, 900 does not.
        if (extras.getBoolean(Global.TIME_CORRUPT) || (extras.getInt(Global.TIME_DIFFERENCE) > 900) || (extras.getInt(Global.TIME_DIFFERENCE) < -900)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.profile_time_corrupt_title);
            builder.setMessage(R.string.profile_time_corrupt_msg);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            DialogHelper.showDialogWithCheck(this, builder.create());
        }

        // Each tick shows the estimate, advances it by one second and reposts itself, so the
        // display runs on without rereading the phone clock.
        final Handler handler = clockHandler;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                clockText.setText(cal.getTime().toLocaleString());
                cal.add(Calendar.SECOND, 1);
                handler.postDelayed(this, 1000);
            }
        };
        cal.setTimeInMillis(new Date().getTime());
        cal.add(Calendar.SECOND, timeDifference + 6);// pump clock: phone time plus reported difference plus 6 seconds
        // Clearing pending callbacks first keeps a single clock running when loadControls runs
        // again from the connection receiver.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Not cancelable: the only way out is OK, which runs cancelSystem and closes the screen.
     */
    private void showSavingWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(getString(R.string.profile_alert_message2));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelSystem();
            }
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void showSavingSettingsHint() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_alert_message1);
        builder.setMessage(R.string.profile_hint_message1);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    private void loadInfo(String firmwareVersion, String pumpSerialNo, String firmwareVersionFP) {
        this.firmwareText.setText(firmwareVersion);
        this.serialText.setText(pumpSerialNo);
        this.firmwareMpptText.setText(firmwareVersionFP);
    }

    /**
     * Protection values 1 and 2 tick the leasing box and lock clock sync and reset; any other
     * value unlocks them. The box is usable only while online.
     */
    private void loadLeasingModeEnabled(boolean leasingModeEnabled, int leasingModeProtected) {
        if(leasingModeEnabled){
            leasingModeLayout.setVisibility(View.VISIBLE);
        }else{
            leasingModeLayout.setVisibility(View.GONE);
        }
        if ((leasingModeProtected == 1) || (leasingModeProtected == 2)) {
            this.leasingModeCheckbox.setChecked(true);
            this.timeCheck.setEnabled(false);
            this.resetButton.setEnabled(false);
            this.resetButtonLl.setEnabled(false);
            this.resetButton.setTextColor(Color.GRAY);
        }
        else{
            this.leasingModeCheckbox.setChecked(false);
            this.timeCheck.setEnabled(true);
            this.resetButton.setEnabled(true);
            this.resetButtonLl.setEnabled(true);
            this.resetButton.setTextColor(Color.BLACK);
        }
        this.leasingModeCheckbox.setOnCheckedChangeListener(this.leasingModeOnCheckedChangeListener);

        //if we are online we can switch apm modes
        if (extras.getBoolean(Global.ONLINE_STATUS)) {
            this.leasingModeCheckbox.setEnabled(true);
        }
        else {
            this.leasingModeCheckbox.setEnabled(false);
        }
    }

    /**
     * Unregisters both receivers before leaving, since on return this instance finishes and a
     * fresh one registers its own.
     */
    private void startAssetProtectionMode() {
        try {
            if (this.connectStateReceiver != null) {
                unregisterReceiver(this.connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(this.actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        // The leasing screen receives these extras with LEASING_CODE_DASHBOARD set to false.
        extras.putBoolean(Global.LEASING_CODE_DASHBOARD, false);
        Intent newIntent = new Intent(PumpInstallationSettingsPS2.this, LeasingModeConfig.class);
        newIntent.putExtras(extras);
        startActivityForResult(newIntent, connectionCode.LEASING_MODE.ordinal());
    }

    /**
     * requestCode is used as an index into connectionCode, so only codes started from this screen
     * with an ordinal are expected here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        connectionCode mCode = connectionCode.values()[requestCode];
        switch (mCode) {
            case BARCODE_RESULT:
                try {
                    // A scan returning without data lands in the catch and leaves the field as it
                    // was. Focus goes to the field so that leaving it runs the serial listener.
                    String barcodeResult = data.getExtras().getString(Global.BARCODE_RESULT);
                    sunSensorSerialNo.setText(barcodeResult);
                    sunSensorSerialNo.requestFocus();
                } catch (Exception e) {
                    Log.e(TAG, "Exception: "+e.getMessage(), e);
                }
                break;
            case LEASING_MODE:
                // A new instance is started with the same extras, which reloads every control from
                // DeviceSettings.
                finish();
                Intent newIntent = new Intent(PumpInstallationSettingsPS2.this, PumpInstallationSettingsPS2.class);
                newIntent.putExtras(extras);
                startActivity(newIntent);
                break;
        }
    }

    /**
     * Returns the extras with CHANGE_SETTINGS; the settings themselves travel in the shared
     * DeviceSettings. Before that it bounds the speed limit and converts a swapped flow range.
     */
    private void saveSettings() {
        this.pumpDatabase = PumpDatabases.getProfile(deviceSettings.getPumpNo());

        // With the speed limit off or pump-off on, the limit becomes the pump maximum; otherwise a
        // PS2 class device is capped, so maximum 3000 and limit 3500 give 3000.
        boolean usePumpMax = this.deviceSettings.isSpeedLimitFlag();
        boolean doPumpOff = this.deviceSettings.isPumpOffFlag();
        if (!usePumpMax || doPumpOff) {
            this.deviceSettings.setSpeedLimitValue(pumpDatabase.getMaxSpeed());
        } else if (this.deviceSettings.getDeviceClass() == Global.PS2_CLASS ) {
            if (this.deviceSettings.getSpeedLimitValue() > this.pumpDatabase.getMaxSpeed()) {
                this.deviceSettings.setSpeedLimitValue(this.pumpDatabase.getMaxSpeed());
            }
        }

        try {
            if (this.connectStateReceiver != null) {
                unregisterReceiver(this.connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(this.actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        // Moving focus to the firmware view, when it can take focus, gives the field still being
        // edited its focus-loss validation before the result is built.
        this.firmwareText.requestFocus();

        Intent newIntent = new Intent();
        // The + 0.5 rounds to the nearest whole number before the int cast: 1000 × 0.2641720524 +
        // 0.5 = 264.67, stored as 264; 100 × 3.785411784 + 0.5 = 379.04, stored as 379.
        if (deviceSettings.isFlowMeterSwapUnitFlag()) {

            if (this.output.unitSetting == 1) {
                //converting liters to gallons
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 0.2641720524 + 0.5));
            } else {
                //converting gallons to liters
                deviceSettings.setFlowMeterRange((int) (deviceSettings.getFlowMeterRange() * 3.785411784 + 0.5));
            }
        }
        newIntent.putExtras(extras);
        setResult(connectionCode.CHANGE_SETTINGS.ordinal(), newIntent);
        finish();
    }

    private void cancelSystem() {
        // Builds DeviceSettings from the snapshot taken in onCreate; the screen then closes
        // without setting a result, so the caller sees RESULT_CANCELED.
        new DeviceSettings(originalDeviceSettings);

        try {
            if (this.connectStateReceiver != null) {
                unregisterReceiver(this.connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(this.actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }

        finish();
    }

    /**
     * Any non-zero demo marker only shows an information message; a real pump gets a confirmation
     * dialog whose OK returns RESET_DATAMODULE.
     */
    private void askForReset() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.profile_Factory_reset_1);

        boolean isDemo = (extras.getInt(Global.PUMP_IS_DEMO_PUMP, 0) != 0);
        if (isDemo) {
            builder.setMessage(R.string.profile_Factory_reset_3);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } else { // Laatste vraag pas bij niet demo
            builder.setMessage(R.string.profile_Factory_reset_2);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    reset_DataModule();
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        }

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Hands RESET_DATAMODULE and the current extras to the caller and closes the screen.
     */
    private void reset_DataModule() {
        if (this.connectStateReceiver != null) {
            unregisterReceiver(this.connectStateReceiver);
        }
        if (this.actualDataReceiver != null) {
            unregisterReceiver(this.actualDataReceiver);
        }

        Intent newIntent = new Intent();
        newIntent.putExtras(extras);
        setResult(connectionCode.RESET_DATAMODULE.ordinal(), newIntent);
        finish();
    }

    /**
     * Public View handlers from here on each show one help title and message; OK only closes the
     * dialog.
     */
    public void OnSunSwitchHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_sunswitch));
        builder.setMessage(this.getString(R.string.profile_sunswitchhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnSunSensorSNHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_sunswitch));
        builder.setMessage(this.getString(R.string.profile_sunsensor_serial_no_hint));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnBatModeHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_batterymode));
        builder.setMessage(this.getString(R.string.profile_batterymodehelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnBatModeHighRunHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_batt_high_run));
        builder.setMessage(this.getString(R.string.profile_hint_message2));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnTankFullDelayHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_tankfulldelay));
        builder.setMessage(this.getString(R.string.profile_tankfulldelayhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnStopFalseFlowHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_stop_false_flow));
        builder.setMessage(this.getString(R.string.profile_hint_message3));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnLeasingModeHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.leasing_apm_info_title));
        builder.setMessage(this.getString(R.string.installation_settings_apm_info_message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    public void OnSyncTimeHelpClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.profile_sync_clock));
        builder.setMessage(this.getString(R.string.profile_sync_clockhelp));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        DialogHelper.showDialogWithCheck(this, builder.create());
    }

    /**
     * Stops the clock ticks and unregisters both receivers; when an earlier exit already
     * unregistered them, the IllegalArgumentException is caught and logged.
     */
    @Override
    protected void onDestroy() {
        clockHandler.removeCallbacksAndMessages(null);
        try {
            if (this.connectStateReceiver != null) {
                unregisterReceiver(this.connectStateReceiver);
            }
            if (this.actualDataReceiver != null) {
                unregisterReceiver(this.actualDataReceiver);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Exception: "+e.getMessage(), e);
        }
        super.onDestroy();
    }

    /**
     * Mirrors the Cancel button: a pending clock sync while online is saved, otherwise the
     * snapshot is restored.
     */
    @Override
    public void onBackPressed() {
        try {
            if (this.mustSave && extras.getBoolean(Global.ONLINE_STATUS)) {
                saveSettings(); // Als er iets gewijzigd is moeten de instellingen in ieder geval worden opgeslagen
            } else {
                cancelSystem();
            }
        } catch (NullPointerException ex) {
            Log.e(TAG, "Exception: "+ex.getMessage(), ex);
        }
    }

    /**
     * Scanning needs the camera permission; the helper either starts the scan or shows the
     * permission dialog that matches the current state.
     */
    public void OnScanClick(View v) {
        checkCameraPermission();
    }

    private void startScan() {
        Intent newIntent = new Intent(this, CaptureActivity.class);
        startActivityForResult(newIntent, connectionCode.BARCODE_RESULT.ordinal());
    }

    private void checkCameraPermission() {
        PermissionHelper.checkPermission(this, Manifest.permission.CAMERA, "", new PermissionHelper.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                startScan();
            }

            @Override
            public void onNeedPermission() {
                PermissionHelper.showDialogRequestPermission(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionPreviouslyDenied() {
                PermissionHelper.showDialogRequestPermissionAgain(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }

            @Override
            public void onPermissionDisabled() {
                PermissionHelper.showDialogPermissionDenied(PumpInstallationSettingsPS2.this, Manifest.permission.CAMERA, "");
            }
        });
    }

    /**
     * Request code 3 is handled as the camera request; a grant starts the scan right away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: // camera request
                Log.d(TAG, "onRequestPermissionsResult: " + Arrays.toString(permissions));
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult: REQUEST_CODE_CAMERA granted");
                    startScan();
                }
                break;
        }
    }

    /**
     * Stores position + 1, the inverse of loadRate's mapping: position 3 stores 4.
     */
    public class IntervalOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
            switch (pos)
            {
                case 0: deviceSettings.setSampleRateValue(1);break;
                case 1: deviceSettings.setSampleRateValue(2);break;
                case 2: deviceSettings.setSampleRateValue(3);break;
                case 3: deviceSettings.setSampleRateValue(4);break;
                case 4: deviceSettings.setSampleRateValue(5);break;
                case 5: deviceSettings.setSampleRateValue(6);break;
                case 6: deviceSettings.setSampleRateValue(7);break;
                default: break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Applies a sensor type choice for input 2, clears controls that depended on the previous
     * type, then recomputes the TDH rows with the same three-stage rule as the checkbox listeners.
     */
    public class analogInput2OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (position)
            {
                case 1:{
                        deviceSettings.setSpeedPoti2Flag(false);
                        // The hint and the clearing of pressure control only happen when switching
                        // from pressure to level; choosing level with the flag already set skips
                        // them.
                        if(!deviceSettings.isPressureWLMFlag2())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            builder.setTitle(getString(R.string.profile_analog_input_config_title));

                            builder.setMessage(getString(R.string.profile_hint_message4));
                            builder.setCancelable(true);
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog hint = builder.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);

                            // Above 1.38 pressure control 2 and a CONSTANT_PRESSURE_EVO_1 setting
                            // are dropped; older firmware drops the single pressure control and a
                            // CONSTANT_PRESSURE or CONSTANT_STOP_PRESSURE setting.
                            if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                            {
                                deviceSettings.setPressureInputControl2Flag(false);
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            else
                            {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }

                        }
                        analogInput2LabelLine.setVisibility(View.VISIBLE);
                        analogInput2ValueLine.setVisibility(View.VISIBLE);
                        analogInput2_offset_layout.setVisibility(View.VISIBLE);

                        if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION)
                        {
                            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                            analogInput2FactorLl.setVisibility(View.VISIBLE);
                        }

                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        // A level sensor on input 2 cannot override TDH, so the input 1 override
                        // box is enabled again.
                        if(overrideTdh1Checkbox.isEnabled() == false){
                            overrideTdh1Checkbox.setEnabled(true);
                            overrideTdh1Checkbox.setTextColor(Color.BLACK);
                        }

                        deviceSettings.setPressureSensor2Flag(true);
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(true);
                        analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                        analogInput2MsgType = 2;
                        analogInput2Text.requestFocus();
                    }
                    break;

                case 0:{
                        deviceSettings.setSpeedPoti2Flag(false);
                        // Clearing only happens when switching from level to pressure; choosing
                        // pressure again leaves pressure control alone.
                        if(deviceSettings.isPressureWLMFlag2())
                        {
                            if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                            {
                                deviceSettings.setPressureInputControl2Flag(false);
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }
                            else
                            {
                                deviceSettings.setPressureInputControl1Flag(false);
                                deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());
                                if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() || deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                                {
                                    deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                    deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                                }
                            }

                        }
                        analogInput2LabelLine.setVisibility(View.VISIBLE);
                        analogInput2ValueLine.setVisibility(View.VISIBLE);

                        if(Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION)
                        {
                            analogInput2FactorLabelLl.setVisibility(View.VISIBLE);
                            analogInput2FactorLl.setVisibility(View.VISIBLE);
                        }
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.VISIBLE);
                        overrideTdh2Cb.setVisibility(View.VISIBLE);
                        analogInput2MsgType = 0;
                        if(deviceSettings.isPressureTDHOverrideFlag2())
                        {
                            analogInput2MsgType = 1;
                            overrideTdh2Cb.setChecked(true);
                        }
                        else
                        {
                            overrideTdh2Cb.setChecked(false);
                        }

                        // An active input 1 override keeps this box greyed out.
                        if(deviceSettings.isPressureTDHOverrideFlag())
                        {
                            overrideTdh2Cb.setEnabled(false);
                            overrideTdh2Cb.setTextColor(Color.GRAY);
                        }

                        deviceSettings.setPressureSensor2Flag(true);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                        analogInput2Text.requestFocus();
                    }
                    break;

                case 2:{
                    // Only one input may be the speed sensor: if input 1 already is, the dialog's
                    // OK moves input 2 back to position 0.
                    if(deviceSettings.isSpeedPoti1Flag())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        builder.setTitle(getString(R.string.profile_analog_input_config_title));

                        builder.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        builder.setCancelable(false);

                        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                analogInput2Spinner.setSelection(0);
                            }
                        });
                        AlertDialog hint = builder.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);
                    }
                    else
                    {
                        // The hint appears only when switching to speed, not when the speed flag
                        // was already set.
                        if(!deviceSettings.isSpeedPoti2Flag())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            builder.setTitle(getString(R.string.profile_analog_input_config_title));

                            builder.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog hint = builder.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, hint);
                        }

                        // Speed sensor mode switches off the speed limit, minimum speed check,
                        // pump-off and UART flags.
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);

                        // If input 2 was a pressure sensor, its pressure control and an EVO_1
                        // constant pressure setting are dropped before its sensor flag is cleared.
                        if(deviceSettings.isPressureSensor2Flag())
                        {
                            deviceSettings.setPressureInputControl2Flag(false);

                            if(deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal() )
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setSpeedPoti2Flag(true);
                        deviceSettings.setPressureSensor2Flag(false);
                        deviceSettings.setPressureTDHOverrideFlag2(false);
                        deviceSettings.setPressureWLMFlag2(false);
                        analogInput2LabelLine.setVisibility(View.GONE);
                        analogInput2ValueLine.setVisibility(View.GONE);
                        analogInput2FactorLabelLl.setVisibility(View.GONE);
                        analogInput2FactorLl.setVisibility(View.GONE);
                        analogInput2_offset_layout.setVisibility(View.GONE);
                        analogInput2OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh2Cb.setVisibility(View.GONE);

                        analogInput2MsgType = 4;

                    }

                }
                break;

                default:{
                    deviceSettings.setSpeedPoti2Flag(false);
                    analogInput2_offset_layout.setVisibility(View.GONE);
                    deviceSettings.setPressureSensor2Flag(false);
                    deviceSettings.setPressureTDHOverrideFlag2(false);
                    deviceSettings.setPressureWLMFlag2(false);
                    analogInput2Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput2MsgType = 3;

                }
                break;
            }

            // TDH rows are recomputed after every type change because the override flags may have
            // been cleared above.
            if((pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("HR")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("AHR")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("AHRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("HRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("SHRE")
                    || (pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-"))).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            else
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }

            if(deviceSettings.isFlowMeterFlag())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            if(deviceSettings.isPressureTDHOverrideFlag() || deviceSettings.isPressureTDHOverrideFlag2())
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Counterpart of analogInput2OnItemSelectedListener for input 1, with pressure control 1 and
     * its source cleared on every firmware.
     */
    public class analogInput1OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
        {
            switch(pos)
            {
                case 1:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    // Switching from pressure to level shows the hint, clears pressure control 1
                    // and its source, and drops the matching constant pressure setting.
                    if (!deviceSettings.isPressureWLMFlag())
                    {
                        AlertDialog.Builder dlgAlert;
                        dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                        dlgAlert.setMessage(getString(R.string.profile_hint_message4));
                        dlgAlert.setCancelable(false);
                        dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                //do nothing
                            }
                        });
                        AlertDialog alertDialog = dlgAlert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);

                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    analogInput1OffsetLayoutLl.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION)
                    {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OverrideTdhLl.setVisibility(View.GONE);
                    overrideTdh1Checkbox.setVisibility(View.GONE);
                    // A level sensor on input 1 frees the input 2 override box.
                    if (!overrideTdh2Cb.isEnabled())
                    {
                        overrideTdh2Cb.setEnabled(true);
                        overrideTdh2Cb.setTextColor(Color.BLACK);
                    }
                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(true);

                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.WATER_LEVEL, false, true));
                    analogInput1MsgType = 2;

                    analogInput1Text.requestFocus();
                    break;
                }
                case 0:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    // Switching from level to pressure clears the same pressure-control state;
                    // choosing pressure again leaves it alone.
                    if (deviceSettings.isPressureWLMFlag())
                    {
                        //if WLM was set before, clear constant values
                        deviceSettings.setPressureInputControl1Flag(false);
                        deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                        if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) > 1.38)
                        {
                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        else if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE.ordinal() ||
                                deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_STOP_PRESSURE.ordinal())
                        {
                            deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                            deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                        }
                    }

                    analogInput1LabelLine.setVisibility(View.VISIBLE);
                    analogInput1ValueLine.setVisibility(View.VISIBLE);
                    if (Double.parseDouble(deviceSettings.getDMSoftwareVersion()) >= Global.MIN_PS2_DENSITY_SOFTWARE_VERSION)
                    {
                        analogInput1FactorLabelLineLl.setVisibility(View.VISIBLE);
                        analogInput1FactorLayoutLl.setVisibility(View.VISIBLE);
                    }
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    analogInput1OverrideTdhLl.setVisibility(View.VISIBLE);
                    overrideTdh1Checkbox.setVisibility(View.VISIBLE);
                    analogInput1MsgType = 0;

                    if (deviceSettings.isPressureTDHOverrideFlag())
                    {
                        overrideTdh1Checkbox.setChecked(true);
                        analogInput1MsgType = 1;
                    }
                    else
                    {
                        overrideTdh1Checkbox.setChecked(false);
                    }
                    if (deviceSettings.isPressureTDHOverrideFlag2())
                    {
                        overrideTdh1Checkbox.setEnabled(false);
                        overrideTdh1Checkbox.setTextColor(Color.GRAY);
                    }

                    deviceSettings.setPressureSensorFlag(true);
                    deviceSettings.setPressureWLMFlag(false);

                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1Text.requestFocus();

                    break;
                }
                case 2:
                {
                    // If input 2 is already the speed sensor, the dialog's OK returns input 1 to
                    // position 0.
                    if (deviceSettings.isSpeedPoti2Flag()==true)
                    {
                        AlertDialog.Builder dlgAlert;
                        dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                        dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                        dlgAlert.setMessage(getString(R.string.profile_speed_sensor_hint1));
                        dlgAlert.setCancelable(false);
                        dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                analogInput1Spinner.setSelection(0);
                            }
                        });
                        AlertDialog alertDialog = dlgAlert.create();
                        DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                    }
                    else
                    {
                        // The hint appears only when switching to speed, not when the input 1
                        // speed flag was already set.
                        if (deviceSettings.isSpeedPoti1Flag()==false)
                        {
                            AlertDialog.Builder dlgAlert;
                            dlgAlert = new AlertDialog.Builder(PumpInstallationSettingsPS2.this);
                            dlgAlert.setTitle(getString(R.string.profile_analog_input_config_title));
                            dlgAlert.setMessage(getString(R.string.profile_speed_sensor_hint2));
                            dlgAlert.setCancelable(false);
                            dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    //do nothing - just leave Speed Poti selected.
                                }
                            });
                            AlertDialog alertDialog = dlgAlert.create();
                            DialogHelper.showDialogWithCheck(PumpInstallationSettingsPS2.this, alertDialog);
                        }
                        deviceSettings.setSpeedLimitFlag(false);
                        deviceSettings.setPumpOffFlag(false);
                        deviceSettings.setActivateUartFlag(false);
                        deviceSettings.setMinSpeedCheckFlag(false);
                        // A previous pressure sensor on input 1 loses pressure control 1, its
                        // source and an EVO_1 constant pressure setting.
                        if (deviceSettings.isPressureSensorFlag())
                        {
                            deviceSettings.setPressureInputControl1Flag(false);
                            deviceSettings.setPressureControl1Source(Global.source.NO_SOURCE.ordinal());

                            if (deviceSettings.getConstantValueSetting() == Global.constantValueSettings.CONSTANT_PRESSURE_EVO_1.ordinal())
                            {
                                deviceSettings.setConstantValueSource(Global.source.NO_SOURCE.ordinal());
                                deviceSettings.setConstantValueSetting(Global.constantValueSettings.NONE.ordinal());
                            }
                        }
                        deviceSettings.setSpeedPoti1Flag(true);
                        deviceSettings.setPressureSensorFlag(false);
                        deviceSettings.setPressureTDHOverrideFlag(false);
                        deviceSettings.setPressureWLMFlag(false);

                        analogInput1LabelLine.setVisibility(View.GONE);
                        analogInput1ValueLine.setVisibility(View.GONE);
                        analogInput1FactorLabelLineLl.setVisibility(View.GONE);
                        analogInput1FactorLayoutLl.setVisibility(View.GONE);
                        analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                        analogInput1OverrideTdhLl.setVisibility(View.GONE);
                        overrideTdh1Checkbox.setVisibility(View.GONE);
                        analogInput1MsgType = 4;
                    }

                    break;
                }
                default:
                {
                    deviceSettings.setSpeedPoti1Flag(false);
                    analogInput1OffsetLayoutLl.setVisibility(View.GONE);
                    deviceSettings.setPressureSensorFlag(false);
                    deviceSettings.setPressureTDHOverrideFlag(false);
                    deviceSettings.setPressureWLMFlag(false);
                    analogInput1Unit.setText(output.outputString(0.0, Output.ValueType.PRESSURE_PRECISE, false, true));
                    analogInput1MsgType = 3;
                }
            }

            // TDH rows are recomputed with the three-stage rule after the input 1 type change.
            if (!pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHR") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("AHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("HRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("SHRE") &&
                    !pumpSpinner.getSelectedItem().toString().substring(0, pumpSpinner.getSelectedItem().toString().indexOf("-")).equals("BOOST"))
            {
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
            }
            else
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isFlowMeterFlag() == true)
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }
            if (deviceSettings.isPressureTDHOverrideFlag() == true || deviceSettings.isPressureTDHOverrideFlag2() == true)
            {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * A class for handling pump selection requests and updating the view.
     */
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * The first call only sets pumpActive. Later calls find the pump number whose controller
         * and unit match, default 1, store it, reload the database and re-derive the lift through
         * loadLift(0).
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // get name of pump selection
            String pumpName = pumpSpinner.getSelectedItem().toString();

            // diplay static or editable TDH value according to pump selected
            if (pumpName.substring(0, pumpName.indexOf("-")).equals("HR") ||
                    pumpName.substring(0, pumpName.indexOf("-")).equals("AHR") ||
                    pumpName.substring(0, pumpName.indexOf("-")).equals("AHRE") ||
                    pumpName.substring(0, pumpName.indexOf("-")).equals("HRE") ||
                    pumpName.substring(0, pumpName.indexOf("-")).equals("SHRE") ||
                    pumpName.substring(0, pumpName.indexOf("-")).equals("BOOST")) {
                // hide TDH input box for these pump types, TDH is calculated
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));

            } else {
                // show TDH input box for pumps with editable TDH
                tdhValueLine.setVisibility(View.VISIBLE);
                tdhTypeHintLine.setVisibility(View.GONE);
                tdhText.requestFocus();
            }

            // display flow-meter specific TDH hints if applicable
            if (deviceSettings.isFlowMeterFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // display override sensor specific TDH hints if applicable
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // upon changing pump load pump-specific default values except when activity is initially launched
            int pumpNo = 1;
            // loadLift(0) reuses the text already in the TDH field and holds it to the new pump's
            // lift range.
            if (pumpActive) {
                // get lists of possible controller and pump combinations
                String[] pumpControllers = PumpDatabases.getPumpControllers()
                        .toArray(new String[PumpDatabases.getPumpControllers().size()]);
                String[] pumpUnits = PumpDatabases.getPumpUnits()
                        .toArray(new String[PumpDatabases.getPumpUnits().size()]);
                String[] pumpNumbers = PumpDatabases.getPumpNumbers()
                        .toArray(new String[PumpDatabases.getPumpNumbers().size()]);

                // iterate over pump list to find the selected combination
                for (int i = 0 ; i < pumpNumbers.length ; i++) {
                    // The pump number list runs parallel to controllers and units, and the first
                    // record matching both names wins; a match at index 4 takes pumpNumbers[4].
                    if (controllerSpinner.getSelectedItem().toString().equals(pumpControllers[i]) &&
                            pumpName.equals(pumpUnits[i])){
                        // take pump number of the matching record
                        pumpNo = Integer.parseInt(pumpNumbers[i]);
                        break;
                    }
                }

                // update pumpNo
                deviceSettings.setPumpNo(pumpNo);

                // update pump database
                pumpDatabase = PumpDatabases.getProfile(pumpNo);

                // load lift
                loadLift(0);

            } else {
                // flag pump loaded for future use
                pumpActive = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }

    /**
     * A class for handling controller selection requests and updating the view.
     */
    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * Re-applies the sun switch row visibility from the box; from the second event on it
         * reloads the pump list with doUpdate true, which skips the missing-pump warning.
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                   long id) {
            // hide/show irradiance limit fields according to sunswitch checkbox
            if (sunswitchCheckbox.isChecked()) {
                irrLimitLabelLine1Ll.setVisibility(View.VISIBLE);
                actIrr1ValueLl.setVisibility(View.VISIBLE);
                irrLimitLabelLine2Ll.setVisibility(View.VISIBLE);
                irrLimitValueLine1Ll.setVisibility(View.VISIBLE);
            } else {
                irrLimitLabelLine1Ll.setVisibility(View.GONE);
                actIrr1ValueLl.setVisibility(View.GONE);
                irrLimitLabelLine2Ll.setVisibility(View.GONE);
                irrLimitValueLine1Ll.setVisibility(View.GONE);
            }

            // cascade spinner updates except when activity is initially launched
            if (controllerActive) {
                // load pump list into spinner
                loadPumps(deviceSettings.getPumpNo(), true);
            } else {
                // flag controllers loaded for future use
                controllerActive = true;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }

    }
}
