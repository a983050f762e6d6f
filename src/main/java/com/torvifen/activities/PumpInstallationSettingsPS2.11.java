package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * This activity serves to set the pump installation settings.
 *
 */
public class PumpInstallationSettingsPS2 extends AppCompatActivity {

    private boolean controllerActive = false;
    private boolean pumpActive = false;
    private LinearLayout tdhTypeHintLine;
    private TextView tdhTypeHintText;
    private LinearLayout tdhValueLine;
    private LinearLayout irrLimitLabelLine1Ll;
    private LinearLayout irrLimitLabelLine2Ll;
    private LinearLayout actIrr1ValueLl;
    private LinearLayout irrLimitValueLine1Ll;
    private Spinner controllerSpinner;
    private Spinner pumpSpinner;
    private EditText tdhText;
    private DeviceSettings deviceSettings;
    private PumpDatabase pumpDatabase;
    private CheckBox sunswitchCheckbox;

    /**
     * A class for handling pump selection requests and updating the view.
     */
    public class PumpOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * The pump name must contain a hyphen: the part before the first hyphen decides whether
         * TDH is calculated or entered.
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
                // Focus moves to the TDH field only when it is editable.
                tdhText.requestFocus();
            }

            // display flow-meter specific TDH hints if applicable
            if (deviceSettings.isFlowMeterFlag()) {
                // A flow meter hides the TDH input even for pump types that would otherwise allow
                // editing it.
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_calculated));
            }

            // display override sensor specific TDH hints if applicable
            if (deviceSettings.isPressureTDHOverrideFlag()) {
                // This check runs last, so a pressure override wins over both the pump type and
                // the flow meter and shows the measured hint instead of the calculated one.
                tdhValueLine.setVisibility(View.GONE);
                tdhTypeHintLine.setVisibility(View.VISIBLE);
                tdhTypeHintText.setText(getString(R.string.actual_measured));
            }

            // upon changing pump load pump-specific default values except when activity is initially launched
            int pumpNo = 1;
            // The first call, made when the spinner is filled at launch, only sets the flag, so
            // stored settings are not replaced by defaults. If no record matches, pumpNo stays 1
            // and that profile is loaded.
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
                    // The three lists are read as parallel columns of one record list, indexed by
                    // i. Each pump number must parse as an integer.
                    if (controllerSpinner.getSelectedItem().toString().equals(pumpControllers[i]) &&
                            pumpName.equals(pumpUnits[i])){
                        // take pump number of the matching record
                        pumpNo = Integer.parseInt(pumpNumbers[i]);
                        // Only the first record matching both controller and pump is used.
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
         * The irradiance limit fields follow the sunswitch checkbox each time a controller is
         * selected. The first call, at launch, does not reload the pump list. Later calls reload
         * it, keeping the current pump number.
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
