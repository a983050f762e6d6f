package com.torvifen.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import com.torvifen.pump.messages.DeviceSettings;

public class PumpInstallationSettingsPSK2A extends AppCompatActivity {

    private LinearLayout IrrLimitLabelLine1;
    private LinearLayout ActualIrr1valueLl;
    private LinearLayout IrrLimitLabelLine2;
    private LinearLayout IrrLimitValueLine1;
    private CheckBox sunswitchCheckbox;
    private DeviceSettings deviceSettings;

    // Toggles the irradiation limit rows and reloads the pump list once a controller was selected before
    public class ControllerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

            // The rows follow the checkbox state only when a controller is picked, so toggling the
            // checkbox alone does not update them here.
            if (sunswitchCheckbox.isChecked()){
                IrrLimitLabelLine1.setVisibility(View.VISIBLE);
                ActualIrr1valueLl.setVisibility(View.VISIBLE);
                IrrLimitLabelLine2.setVisibility(View.VISIBLE);
                IrrLimitValueLine1.setVisibility(View.VISIBLE);

            }
            else {
                // GONE, not INVISIBLE, so hidden rows take no layout space.
                IrrLimitLabelLine1.setVisibility(View.GONE);
                ActualIrr1valueLl.setVisibility(View.GONE);
                IrrLimitLabelLine2.setVisibility(View.GONE);
                IrrLimitValueLine1.setVisibility(View.GONE);
            }

            // The first selection only sets the flag and skips the reload; every later selection
            // reloads the pumps using the current pump number.
            if (controllerActive) {
                loadPumps( deviceSettings.getPumpNo(), true);
            } else controllerActive = true;
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Never reset here, so only the very first selection skips the reload.
     */
    private boolean controllerActive = false;    // Flag to indicate whether a controller has already been selected or not

}
