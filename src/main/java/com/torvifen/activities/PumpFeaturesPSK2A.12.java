package com.torvifen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.DialogHelper;
import com.torvifen.pump.messages.DeviceSettings;
import com.torvifen.pumpscanner.R;

/**
 * Screen for the PSK2A feature settings: level-control inputs for three levels, power-supply start
 * modes, and context help dialogs for each feature section.
 */
public class PumpFeaturesPSK2A extends AppCompatActivity {

    // /////////////////////////////////////////////////////////////////////////
    //				Variables
    // /////////////////////////////////////////////////////////////////////////

    private DeviceSettings deviceSettings;


    /**
     * Level controls. Each level (l1 to l3) has two limits (_1 and _2), each with a button and a
     * value field, plus one delay field. checkFeatureList only enables them when a pressure sensor
     * flag is set.
     */
    private CheckBox level_checkbox, level_input_source_1, level_input_source_2, level_input_source_combine;
    private Button level_limit_l1_1_button, level_limit_l2_1_button, level_limit_l3_1_button;
    private Button level_limit_l1_2_button, level_limit_l2_2_button, level_limit_l3_2_button;
    private EditText level_limit_l1_1_value, level_limit_l2_1_value, level_limit_l3_1_value;
    private EditText level_limit_l1_2_value, level_limit_l2_2_value, level_limit_l3_2_value;
    private EditText level_control_delay_l1_value, level_control_delay_l2_value, level_control_delay_l3_value;


    /**
     * Power-supply start options. checkFeatureList always makes these clickable, whatever the
     * device settings say.
     */
    private CheckBox psu_always_checkbox, psu_timer_checkbox, psu_sunswitch_checkbox, psu_speed_limit_checkbox, psu_smartstart_checkbox, psu_weak_grid_mode_checkbox;

    private Button psurttimer_on_value;
    private Button psurttimer_off_value;

    private EditText psu_ssw_limit1_value ;
    private EditText psu_ssw_limit2_value ;
    private EditText psu_speed_value ;
    private EditText psu_smartstart_value;
    // /////////////////////////////////////////////////////////////////////////
    //				Dialogue for help utility
    // /////////////////////////////////////////////////////////////////////////
    private void showHelp(int helpNumber, int viewID, int click) {
        // Definition of pop-up
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);

        // helpNumber picks the feature section (0 to 4), viewID picks the help icon within it, and
        // click picks a variant text where one exists. A case label must be a compile-time
        // constant, so these R.id values have to be final.
        switch (helpNumber) {
            case 0:
                switch (viewID) {
                    case R.id.help_constant_pressure:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint6);
                        break;
                    case R.id.help_constant_stop_pressure:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint7);
                        break;
                    case R.id.help_pressure_on_off:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_pressure_input_source_1:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint2);
                        break;
                    case R.id.help_pressure_input_source_2:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint3);
                        break;
                    case R.id.help_pressure_input_source_combine:
                        builderSingle.setTitle(R.string.help_wlm_title1);
                        builderSingle.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_pressure_control:
                        // Only click values 0 and 1 give different text. Any other value shows the
                        // same text as 0.
                        switch (click) {
                            case 0:
                                builderSingle.setTitle(R.string.help_wlm_title4);
                                builderSingle.setMessage(R.string.feature_help_hint1);
                                break;
                            case 1:
                                builderSingle.setTitle(R.string.help_wlm_title1);
                                builderSingle.setMessage(R.string.help_wlm_msg4);
                                break;
                            default:
                                builderSingle.setTitle(R.string.help_wlm_title4);
                                builderSingle.setMessage(R.string.feature_help_hint1);
                                break;
                        }
                        break;
                    // An unknown view in the pressure section uses settings_hint18 as both title
                    // and message.
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case 1:
                // This section title is set first so the cases below that set only a message keep
                // it. On-off and default set a later title, which replaces this one.
                builderSingle.setTitle(R.string.feature_help_hint8);
                switch (viewID) {
                    case R.id.help_level_on_off:
                        builderSingle.setTitle(R.string.help_wlm_title4);
                        builderSingle.setMessage(R.string.feature_help_hint5);
                        break;
                    case R.id.help_level_input_source_1:
                        builderSingle.setMessage(R.string.feature_help_hint11);
                        break;
                    case R.id.help_level_input_source_2:
                        builderSingle.setMessage(R.string.feature_help_hint12);
                        break;
                    case R.id.help_level_input_source_combine:
                        builderSingle.setMessage(R.string.feature_help_hint4);
                        break;
                    case R.id.help_level_control:
                        // Same rule as pressure control: only click 1 has its own text, and every
                        // other value falls back to the click 0 text.
                        if (click == 0) { builderSingle.setMessage(R.string.feature_help_hint9);}
                        else if (click == 1) {builderSingle.setMessage(R.string.feature_help_hint10);}
                        else {builderSingle.setMessage(R.string.feature_help_hint9);}
                        break;
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case 2:
                // Shared title for the flow section. Only the default case replaces it.
                builderSingle.setTitle(R.string.feature_help_hint13);
                switch (viewID) {
                    case R.id.help_water_meter_control:
                        if (click == 0){
                            builderSingle.setMessage(R.string.feature_help_hint14);
                        }else if (click == 1){
                            builderSingle.setMessage(R.string.feature_help_hint15);
                        }else {
                            builderSingle.setMessage(R.string.feature_help_hint14);
                        }
                        break;
                    case R.id.help_daily_amount_control:
                        builderSingle.setMessage(R.string.feature_help_hint16);
                        break;
                    case R.id.help_constant_flow_control:
                        builderSingle.setMessage(R.string.feature_help_hint17);
                        break;
                    case R.id.help_constant_stop_flow_control:
                        builderSingle.setMessage(R.string.feature_help_hint18);
                        break;
                    default:
                        builderSingle.setTitle(R.string.settings_hint18);
                        builderSingle.setMessage(R.string.settings_hint18);
                        break;
                }
                break;

            case 3:
                switch (viewID) {
                    case R.id.help_psu_always:
                        builderSingle.setTitle(R.string.help_psu_title1);
                        builderSingle.setMessage(R.string.help_psu_msg1);
                        break;
                    case R.id.help_psu_timer:
                        builderSingle.setTitle(R.string.help_psu_title2);
                        builderSingle.setMessage(R.string.help_psu_msg2);
                        break;
                    case R.id.help_psu_sunswitch:
                        builderSingle.setTitle(R.string.help_psu_title3);
                        builderSingle.setMessage(R.string.help_psu_msg3);
                        break;
                    case R.id.help_psu_smartstart:
                        builderSingle.setTitle(R.string.help_psu_title4);
                        builderSingle.setMessage(R.string.help_psu_msg4);
                        break;

                    case R.id.help_psu_speed_limit:
                        builderSingle.setTitle(R.string.help_psu_title5);
                        builderSingle.setMessage(R.string.help_speed_msg1);
                        break;
                    case R.id.help_psu_weak_grid_mode:
                        builderSingle.setTitle(R.string.features_psu_weak_grid_1);
                        // setMessage takes a single resource id, so the two weak-grid strings are
                        // resolved and joined with a newline to form one message.
                        builderSingle.setMessage(getString(R.string.features_psu_weak_grid_2)+"\n"+
                                getString(R.string.features_psu_weak_grid_3));
                        break;
                    // Unlike the other sections, an unknown view here falls back to the "always"
                    // start-mode help rather than the generic settings_hint18 text.
                    default:
                        builderSingle.setTitle(R.string.help_psu_title1);
                        builderSingle.setMessage(R.string.help_psu_msg1);
                        break;
                }
                break;

            case 4:
                builderSingle.setTitle(R.string.feature_binary_output_title);
                switch (viewID) {
                    case R.id.help_tank_full_activate:
                        builderSingle.setMessage(R.string.feature_help_hint29);
                        break;
                    case R.id.help_source_low_activate:
                        builderSingle.setMessage(R.string.feature_help_hint28);
                        break;
                    case R.id.help_sun_switch_activate:
                        builderSingle.setMessage(R.string.feature_help_hint27);
                        break;
                    case R.id.help_pump_speed_activate:
                        builderSingle.setMessage(R.string.feature_help_hint26);
                        break;
                    default:
                        // An unknown binary-output view still gets the section title, with a plain
                        // "-" as the message.
                        builderSingle.setMessage("-");
                        break;
                }
                break;

            // A helpNumber outside 0 to 4 still shows a dialog, using the generic settings_hint18
            // text.
            default:
                builderSingle.setTitle(R.string.settings_hint18);
                builderSingle.setMessage(R.string.settings_hint18);
                break;
        }

        // The dialog can also be closed with back or a tap outside, not only with OK.
        builderSingle.setCancelable(true);
        builderSingle.setPositiveButton(
                R.string.button_ok,
                new DialogInterface.OnClickListener() {
                    // Empty on purpose. An AlertDialog button dismisses the dialog by itself, so
                    // no extra action is needed.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builderSingle.create();
        // The dialog is shown through DialogHelper rather than alertDialog.show().
        DialogHelper.showDialogWithCheck(this, alertDialog);
    }

    // /////////////////////////////////////////////////////////////////////////
    //				Back key pressed
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so back never closes the activity directly and
        // always goes through cancelSystem.
        cancelSystem();
    }


    /**
     * This only ever enables controls and never disables them. Any view left disabled elsewhere
     * stays that way when no pressure sensor is set. Requires deviceSettings and every view field
     * to be assigned already, or it throws a NullPointerException.
     */
    private void checkFeatureList(){
        // Either pressure sensor is enough to unlock level control.
        if(deviceSettings.isPressureSensorFlag() || deviceSettings.isPressureSensor2Flag()){
            level_checkbox.setClickable(true);
            level_input_source_1.setClickable(true);
            level_input_source_2.setClickable(true);
            level_input_source_combine.setClickable(true);

            // Buttons go through BaseUtils.enableButton, while the value fields below only get
            // setClickable.
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l1_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l1_2_button);

            level_limit_l1_1_value.setClickable(true);
            level_limit_l1_2_value.setClickable(true);

            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l2_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l2_2_button);

            level_limit_l2_1_value.setClickable(true);
            level_limit_l2_2_value.setClickable(true);

            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l3_1_button);
            BaseUtils.enableButton(PumpFeaturesPSK2A.this, level_limit_l3_2_button);

            level_limit_l3_1_value.setClickable(true);
            level_limit_l3_2_value.setClickable(true);

            level_control_delay_l1_value.setClickable(true);
            level_control_delay_l2_value.setClickable(true);
            level_control_delay_l3_value.setClickable(true);

        }

        psu_always_checkbox.setClickable(true);
        psu_timer_checkbox.setClickable(true);
        psu_sunswitch_checkbox.setClickable(true);
        psu_speed_limit_checkbox.setClickable(true);
        psu_smartstart_checkbox.setClickable(true);
        psu_weak_grid_mode_checkbox.setClickable(true);

        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_on_value);
        BaseUtils.enableButton(PumpFeaturesPSK2A.this, psurttimer_off_value);

        // The power-supply value fields use setEnabled, unlike the level value fields, which only
        // use setClickable.
        psu_ssw_limit1_value.setEnabled(true);
        psu_ssw_limit2_value.setEnabled(true);
        psu_speed_value.setEnabled(true);
        psu_smartstart_value.setEnabled(true);
    }
}
