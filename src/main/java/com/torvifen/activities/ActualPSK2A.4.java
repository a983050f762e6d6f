package com.torvifen.activities;

import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import com.torvifen.pumpscanner.R;

/**
 * Screen with a grid of status LEDs. Tapping any part of a row explains what that state means in
 * an alert dialog.
 */
public class ActualPSK2A extends AppCompatActivity {

    private static final String TAG;
    /**
     * These texts start empty. The pump-on, system-on, close-request and IGBT-closed dialogs show
     * a blank message unless the fields are given a value before the click.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";
    private String psuIgbtCloseRequestTitle = "";
    private String psuIgbtClosedTitle = "";

/**
 * Shows a help dialog for whichever status row was tapped. The public void method taking one View
 * is the form Android requires for a handler named in a layout's onClick attribute. The switch
 * only chooses a message and a label; the dialog is built and shown once at the end.
 */
public void ledOnClickListener(View view)  {
        TextView label = null;
        // A new builder is made on every click, so nothing from an earlier dialog carries over.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // A null listener is enough here, because an AlertDialog button dismisses the dialog on
        // its own.
        adb.setPositiveButton(R.string.button_ok, null);

        //LED Click Listener
        switch (view.getId()){
        // Each status row is clickable through several views: its layouts, the LED, the label and
        // the help icon. They all open the same dialog. Each id can appear in only one case,
        // because a duplicate case label does not compile, so a view can belong to one row only.
        case R.id.sw_switch_off_led_layout_1:
        case R.id.pump_off_led_layout_2:
        case R.id.sw_switch_off_led_label:
        case R.id.pump_off_layout:
        case R.id.help_pump_off_led:
        case R.id.pump_off_led:{

        // The title is the on-screen text of the row's label, so the dialog heading matches the
        // label as the user currently sees it, in the current locale.
        label = findViewById(R.id.sw_switch_off_led_label);

            // Bulleted messages put each item on its own line as a bullet, a space, the text and a
            // newline. The last item has no trailing newline.
            adb.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n" +
                "• " + getString(R.string.actual_pump_off_2) + "\n" +
                "• " + getString(R.string.actual_pump_off_3));
        }
        break;
        case R.id.psu_permanently_off_layout_1:
        case R.id.psu_permanently_off_layout:
        case R.id.psu_permanently_off_layout_2:
        case R.id.help_psu_permanently_off:
        case R.id.psu_permanently_off_led:
        case R.id.psu_permanently_off_led_label:{

        label = findViewById(R.id.psu_permanently_off_led_label);

            // The middle line reuses the weak-grid text, so editing actual_weak_grid_3 changes
            // both this dialog and the weak-grid dialog.
            adb.setMessage("• " + getString(R.string.actual_perm_off_1) + "\n" +
                "• " + getString(R.string.actual_weak_grid_3) + "\n" +
                "• " + getString(R.string.actual_perm_off_2));
        }
        break;
        case R.id.motor_phase_disconnect_layout_1:
        case R.id.motor_phase_disconnect_layout_2:
        case R.id.motor_phase_disconnect_layout:
        case R.id.help_motor_phase_disconnect:
        case R.id.motor_phase_disconnect_led:
        case R.id.motor_phase_disconnect_led_label:{

        label = findViewById(R.id.motor_phase_disconnect_led_label);

            adb.setMessage("• " + getString(R.string.actual_motor_phase_disconnected_msg_1) + "\n" +
                "• " + getString(R.string.actual_motor_phase_disconnected_msg_2) + "\n" +
                "• " + 	getString(R.string.actual_motor_phase_disconnected_msg_3));
        }
        break;
        case R.id.well_dry_led:
        case R.id.well_dry_led_layout_1:
        case R.id.well_dry_led_layout_2:
        case R.id.well_dry_led_label:
        case R.id.well_dry_layout:
        case R.id.help_well_dry_led:
        {
        label = findViewById(R.id.well_dry_led_label);
            adb.setMessage("• " + getString(R.string.actual_well_dry_1) + "\n" +
                "• " +  getString(R.string.actual_well_dry_2) + "\n" +
                "• " +  getString(R.string.actual_well_dry_3));
        }
        break;

        case R.id.water_detect_led_layout_1:
        case R.id.water_detect_led_layout_2:
        case R.id.water_detect_layout:
        case R.id.water_detect_led:
        case R.id.water_detect_led_label:
        case R.id.help_water_detect_led:
        {
        label = findViewById(R.id.water_detect_led_label);
                adb.setMessage("• " + getString(R.string.actual_water_detect_1) + "\n" +
                "• " + getString(R.string.actual_water_detect_2) + "\n" +
                "• " + 	getString(R.string.actual_water_detect_3));
        }
        break;
        case R.id.tank_full_led_layout_1:
        case R.id.tank_full_led_layout_2:
        case R.id.tank_full_layout:
        case R.id.tank_full_led:
        case R.id.tank_full_led_label:
        case R.id.help_tank_full_led:
        {
        label = findViewById(R.id.tank_full_led_label);
                adb.setMessage("• " + getString(R.string.actual_tank_ful_1) + "\n" +
                "• " + getString(R.string.actual_tank_ful_2) + "\n" +
                "• " + getString(R.string.actual_tank_ful_3));
        }
        break;
        case R.id.timerControl_led_layout_1:
        case R.id.timerControl_led_layout_2:
        case R.id.timerControl_layout:
        case R.id.timerControl_led:
        case R.id.timerControl_led_label:
        case R.id.help_timerControl_led:
        {
        label = findViewById(R.id.timerControl_led_label);
                // This first line reuses the pump-off text, so editing actual_pump_off_1 also
                // changes the pump-off dialog.
                adb.setMessage("• " + getString(R.string.actual_pump_off_1) + "\n" +
                "• " + getString(R.string.actual_time_control_1));
        }
        break;
        case R.id.constantValueStop_led_label:
        case R.id.constantValueStop_led_layout_1:
        case R.id.constantValueStop_layout:
        case R.id.constantValueStop_led:
        case R.id.constantValueStop_led_layout_2:
        case R.id.help_constantValueStop_led:
        {
        label = findViewById(R.id.constantValueStop_led_label);

        // The last line reuses actual_pressure_3, which also appears in the amount-control and
        // pressure dialogs.
        adb.setMessage("• " + getString(R.string.actual_constant_value_1) + "\n" +
                "• " + getString(R.string.actual_constant_value_2) + "\n" +
                "• " + getString(R.string.actual_pressure_3));
        }
        break;
    case R.id.actual_binary_output_layout:
    case R.id.binary_output_led_label:
    case R.id.binary_output_led_layout_1:
    case R.id.help_binary_output_led:
    case R.id.binary_output_led_layout_2:
    case R.id.actual_binary_output_led:{

        label = findViewById(R.id.binary_output_led_label);

        adb.setMessage("• " + getString(R.string.actual_binary_output_led_1) + "\n" +
                "• " + 	getString(R.string.actual_binary_output_led_2) + "\n" +
                "• " + 	getString(R.string.actual_binary_output_led_3));
    }
    break;
    case R.id.amountControl_led_layout_1:
    case R.id.amountControl_layout:
    case R.id.amountControl_led_layout_2:
    case R.id.amountControl_led_label:
    case R.id.help_amountControl_led:
    case R.id.amountControl_led:{

        label = findViewById(R.id.amountControl_led_label);

        adb.setMessage("• " + getString(R.string.actual_amount_control_1) + "\n" +
                "• " + getString(R.string.actual_amount_control_2) + "\n" +
                "• " + getString(R.string.actual_pressure_3));
    }
    break;
    case R.id.analogInput1outRange_layout_1:
    case R.id.analogInput1outRange_layout_2:
    case R.id.analogInput1outRange_led:
    case R.id.analogInput1outRange_layout:
    case R.id.help_analogInput1outRange:
    case R.id.analogInput1outRange_led_label:{

        label = findViewById(R.id.analogInput1outRange_led_label);

        adb.setMessage("• " + getString(R.string.actual_analog_input_6) + "\n" +
                "• " + getString(R.string.actual_analog_input_2) + "\n" +
                "• " + getString(R.string.actual_analog_input_3) + "\n" +
                "• " + getString(R.string.actual_analog_input_4));
    }
    break;
    case R.id.analogInput1outRangeHint_layout_1:
    case R.id.analogInput1outRangeHint_layout:
    case R.id.analogInput1outRangeHint_layout_2:
    case R.id.analogInput1outRangeHint_led_label:
    case R.id.help_analogInput1outRangeHint:
    case R.id.analogInput1outRangeHint_led:{

        label = findViewById(R.id.analogInput1outRangeHint_led_label);
        // Both analog-input hint rows show this same single string. It has no bullet.
        adb.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
    }
    break;
    case R.id.analogInput2outRange_layout:
    case R.id.analogInput2outRange_led_label:
    case R.id.help_analogInput2outRange:
    case R.id.analogInput2outRange_layout_1:
    case R.id.analogInput2outRange_led:
    case R.id.analogInput2outRange_layout_2:{

        label = findViewById(R.id.analogInput2outRange_led_label);
        adb.setMessage("• " + getString(R.string.actual_analog_input_7) + "\n" +
                "• " + getString(R.string.actual_analog_input_2) + "\n" +
                "• " + getString(R.string.actual_analog_input_3) + "\n" +
                "• " + getString(R.string.actual_analog_input_4));
    }
    break;
    case R.id.analogInput2outRangeHint_layout:
    case R.id.analogInput2outRangeHint_layout_1:
    case R.id.analogInput2outRangeHint_layout_2:
    case R.id.help_analogInput2outRangeHint:
    case R.id.analogInput2outRangeHint_led_label:
    case R.id.analogInput2outRangeHint_led:{

        label = findViewById(R.id.analogInput2outRangeHint_led_label);
        adb.setMessage(getString(R.string.actual_analog_input_out_of_range_hint));
    }
    break;
    case R.id.psuWeakGrid_led_label:
    case R.id.help_psuWeakGrid:
    case R.id.psuWeakGrid_layout:
    case R.id.psuWeakGrid_layout_1:
    case R.id.psuWeakGrid_layout_2:
    case R.id.psuWeakGrid_led:
    {
        label = findViewById(R.id.psuWeakGrid_led_label);
        adb.setMessage("• " +  getString(R.string.actual_weak_grid_1) + "\n" +
        "• " +  getString(R.string.actual_weak_grid_2) + "\n" +
        "• " + 	getString(R.string.actual_weak_grid_3));
    }
    break;

    // This group mixes psu_not_ready ids with psuChargingFailed ids. Clicking the charging-failed
    // LED or its help icon opens the not-ready text, titled with the not-ready label.
    case R.id.psu_not_ready_led_label:
    case R.id.psu_not_ready_layout:
    case R.id.psu_not_ready_layout_1:
    case R.id.psuChargingFailed_layout_2:
    case R.id.psuChargingFailed_led:
    case R.id.help_psuChargingFailed:
    {
        label = findViewById(R.id.psu_not_ready_led_label);
        adb.setMessage("• " +  getString(R.string.actual_psu_not_ready_1) + "\n" +
        "• " +  getString(R.string.actual_psu_not_ready_2) + "\n" +
        "• " +  getString(R.string.actual_psu_not_ready_3));
    }
    break;

    case R.id.psu_handling_led_label:
    case R.id.help_psuHandling_led:
    case R.id.psuHandling_layout:
    case R.id.psu_handling_led_layout_1:
    case R.id.psuHandling_led_layout_2:
    case R.id.psuHandling_led: {
        label = findViewById(R.id.psu_handling_led_label);
        adb.setMessage("• " +  getString(R.string.actual_psu_handling_1) + "\n" +
        "• " +  getString(R.string.actual_psu_handling_2));
    }
    break;

    case R.id.psuExtTempSensor_led_label:
    case R.id.help_psuExtTempSensor:
    case R.id.psuExtTempSensor_layout:
    case R.id.psuExtTempSensor_layout_1:
    case R.id.psuExtTempSensor_layout_2:
    case R.id.psuExtTempSensor_led:{
        label = findViewById(R.id.psuExtTempSensor_led_label);
        adb.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_ext_temp_2));
    }
    break;

    case R.id.psuIntTempSensor_led_label:
    case R.id.psuIntTempSensor_layout:
    case R.id.help_psuIntTempSensor:
    case R.id.psuIntTempSensor_layout_1:
    case R.id.psuIntTempSensor_layout_2:
    case R.id.psuIntTempSensor_led:{
        label = findViewById(R.id.psuIntTempSensor_led_label);
        // This text is identical to the external sensor dialog, and actual_over_temp_8 is also
        // used by the over-temperature shutdown dialog.
        adb.setMessage("• " + getString(R.string.actual_ext_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_ext_temp_2));
    }
    break;

    case R.id.help_irr_under_limit_led:
    case R.id.sun_sensor_layout:
    case R.id.irr_under_limit_label:
    case R.id.irr_under_limit_led_layout_2:
    case R.id.irr_under_limit_led_layout_1:
    case R.id.irr_under_limit_led:{
        label = findViewById(R.id.irr_under_limit_label);
        adb.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_2) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_3));
    }
    break;

    case R.id.help_psu_sunswitch_led:
    case R.id.psu_sunswitch_layout:
    case R.id.psu_sunswitch_led:
    case R.id.psu_sunswitch_led_label:
    case R.id.psu_sunswitch_led_layout_1:
    case R.id.psu_sunswitch_led_layout_2:{
        label = findViewById(R.id.psu_sunswitch_led_label);
        // This is the same text as the irradiance dialog, so the two rows differ only in their
        // title.
        adb.setMessage("• " + getString(R.string.actual_sun_sensor_1) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_2) + "\n" +
        "• " + getString(R.string.actual_sun_sensor_3));
    }
    break;

    // The min_speed_timer and min_speed_wait ids share this dialog. Its title is read from
    // min_speed_timer_led_label.
    case R.id.min_speed_timer_led_layout_1:
    case R.id.min_speed_wait_led_layout_2:
    case R.id.min_speed_wait_layout:
    case R.id.help_min_speed_wait_led:
    case R.id.min_speed_timer_led_label:
    case R.id.min_speed_wait_led:{
        label = findViewById(R.id.min_speed_timer_led_label);
        adb.setMessage("• " + getString(R.string.actual_min_speed_1) + "\n" +
        "• " +  getString(R.string.actual_min_speed_2) + "\n" +
        "• " +  getString(R.string.actual_min_speed_3) + "\n" +
        "• " +  getString(R.string.actual_min_speed_4));
    }
    break;

        // This group mixes pressure_control ids with level_switch ids. The title comes from
        // level_switch_led_label whichever of these views was clicked.
        case R.id.pressure_control_led_layout_2:
        case R.id.help_pressure_control_led:
        case R.id.level_switch_led_layout_1:
        case R.id.pressure_LED_layout:
        case R.id.level_switch_led_label:
        case R.id.pressure_control_led:{
            label = findViewById(R.id.level_switch_led_label);
            adb.setMessage("• " + getString(R.string.actual_pressure_1) + "\n" +
                    "• " + getString(R.string.actual_pressure_2) + "\n" +
                    "• " +  getString(R.string.actual_pressure_3));
        }
        break;

        case R.id.pump_on_led_layout_1:
        case R.id.pump_on_led_label:
        case R.id.help_pump_on_led:
        case R.id.pump_on_led_layout:
        case R.id.pump_on_led_layout_2:
        case R.id.pump_on_led:{

            label = findViewById(R.id.pump_on_led_label);
            // This message comes from a field rather than a string resource, so its text is
            // whatever pumpOnTitle holds at the moment of the click.
            adb.setMessage(pumpOnTitle);
        }
        break;

        case R.id.system_on_led_layout_1:
        case R.id.system_on_led_layout_2:
        case R.id.system_on_led_layout:
        case R.id.help_system_on_led:
        case R.id.system_on_led_label:
        case R.id.system_on_led:{

            label = findViewById(R.id.system_on_led_label);
            // This message is whatever systemOnTitle holds at the moment of the click. It is empty
            // if the field was never assigned.
            adb.setMessage(systemOnTitle);
        }
        break;
        case R.id.psuIgbtCloseRequest_led:
        case R.id.actual_psu_active_req_layout:
        case R.id.psu_active_req_led_label:
        case R.id.psu_active_req_led_layout_2:
        case R.id.help_psu_active_req:
        case R.id.psu_active_req_led_layout_1:{

            label = findViewById(R.id.psu_active_req_led_label);

            // This message is whatever psuIgbtCloseRequestTitle holds at the moment of the click.
            // The psuIgbtCloseRequest LED shares this group with the psu_active_req views.
            adb.setMessage(psuIgbtCloseRequestTitle);
        }
        break;
    case R.id.mpptOverTemp_layout:
    case R.id.mppt_overtemperature_layout_1:
    case R.id.mpptOverTemp_layout_2:
    case R.id.help_mpptOverTemp_range:
    case R.id.mppt_overtemperature_led_label:
    case R.id.mpptOverTemp_led:{

        label = findViewById(R.id.mppt_overtemperature_led_label);
        // The last three lines are shared with the IGBT and general over-temperature dialogs. Only
        // the first line differs.
        adb.setMessage("• " + getString(R.string.actual_over_temp_6) + "\n" +
                "• " + getString(R.string.actual_over_temp_2) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;
    case R.id.mpptTempSensorError_layout:
    case R.id.mpptTempSensorError_layout_1:
    case R.id.mpptTempSensorError_layout_2:
    case R.id.help_mpptTempSensorError:
    case R.id.mpptTempSensorError_led_label:
    case R.id.mpptTempSensorError_led:{
        label = findViewById(R.id.mpptTempSensorError_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_temp_1) + "\n" +
                "• " + getString(R.string.actual_mppt_temp_2));
    }
    break;
    case R.id.mpptWrongVoltage_layout:
    case R.id.mpptWrongVoltage_led_layout_1:
    case R.id.mpptWrongVoltage_led_layout_2:
    case R.id.help_mpptWrongVoltage_led:
    case R.id.mpptWrongVoltage_led_label:
    case R.id.mpptWrongVoltage_led:{
        label = findViewById(R.id.mpptWrongVoltage_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_wrong_voltage_1) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_2) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_3) + "\n" +
                "• " + getString(R.string.actual_mppt_wrong_voltage_4));
    }
    break;
    case R.id.mpptOverCurrent_layout_1:
    case R.id.mpptOverCurrent_layout:
    case R.id.mpptOverCurrent_layout_2:
    case R.id.help_mpptOverCurrent:
    case R.id.mpptOverCurrent_led_label:
    case R.id.mpptOverCurrent_led:{
        label = findViewById(R.id.mpptOverCurrent_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_overcurrent_1) + "\n" +
                "• " + getString(R.string.actual_mppt_overcurrent_2));
    }
    break;

    case R.id.mpptLedCommError_layout_1:
    case R.id.help_mpptLedCommError:
    case R.id.mpptLedCommError_layout_2:
    case R.id.mpptLedCommError_led:
    case R.id.mpptLedCommError_layout:
    case R.id.mpptLedCommError_led_label:{

        label = findViewById(R.id.mpptLedCommError_led_label);
        adb.setMessage("• " + getString(R.string.actual_mppt_led_comm_error_1) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_2) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_3) + "\n" +
                "• " + getString(R.string.actual_mppt_led_comm_error_4));
    }
    break;
    case R.id.internalCommErrorMppt_layout_1:
    case R.id.help_internalCommErrorMppt:
    case R.id.internalCommErrorMppt_layout_2:
    case R.id.internalCommErrorMppt_layout:
    case R.id.internalCommErrorMppt_led_label:
    case R.id.internalCommErrorMppt_led:{
        label = findViewById(R.id.internalCommErrorMppt_led_label);
        // This string is shared with the Bluetooth communication error dialog.
        adb.setMessage(getString(R.string.actual_comm_err_2));
    }
    break;
    case R.id.mppt_overcurrent_shutdown_layout_1:
    case R.id.mppt_overcurrent_shutdown_layout_2:
    case R.id.help_mppt_overcurrent_shutdown:
    case R.id.mppt_overcurrent_shutdown_led_label:
    case R.id.mppt_overcurrent_shutdown_layout:
    case R.id.mppt_overcurrent_shutdown_led:{
        label = findViewById(R.id.mppt_overcurrent_shutdown_led_label);
        adb.setMessage("• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
    }
    break;
    case R.id.pwm_overcurrent_shutdown_layout_1:
    case R.id.pwm_overcurrent_shutdown_layout_2:
    case R.id.help_pwm_overcurrent_shutdown:
    case R.id.pwm_overcurrent_shutdown_led_label:
    case R.id.pwm_overcurrent_shutdown_layout:
    case R.id.pwm_overcurrent_shutdown_led:{
        label = findViewById(R.id.pwm_overcurrent_shutdown_led_label);
        // This text is identical to the MPPT overcurrent shutdown dialog, so only the title tells
        // the two apart.
        adb.setMessage("• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_2) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_3) + "\n" +
                "• " + getString(R.string.actual_pwm_mppt_overcurrent_msg_4));
    }
    break;
    case R.id.pwm_comm_fault_led_label:
    case R.id.pwm_comm_fault_layout_1:
    case R.id.help_pwm_comm_fault:
    case R.id.pwm_comm_fault_layout_2:
    case R.id.pwm_comm_fault_layout:
    case R.id.pwm_comm_fault_led:{
        label = findViewById(R.id.pwm_comm_fault_led_label);
        // These lines have no bullets. They are joined by a newline followed by a space, so each
        // following line starts indented by one space.
        adb.setMessage( getString(R.string.actual_pwm_comm_error_msg_1) + "\n " +
                getString(R.string.actual_pwm_comm_error_msg_2) + "\n " +
                getString(R.string.actual_pwm_comm_error_msg_3));
    }
    break;
    case R.id.pwm_board_fault_layout_1:
    case R.id.pwm_board_fault_layout_2:
    case R.id.pwm_board_fault_layout:
    case R.id.help_pwm_board_fault:
    case R.id.pwm_board_fault_led_label:
    case R.id.pwm_board_fault_led:{
        label = findViewById(R.id.pwm_board_fault_led_label);
        adb.setMessage("• " + getString(R.string.actual_pwm_board_fault_msg_1) + "\n" +
                "• " + getString(R.string.actual_pwm_board_fault_msg_2));
    }
    break;

    case R.id.dc_current_sensor_error_layout_1:
    case R.id.dc_current_sensor_error_layout_2:
    case R.id.help_dc_current_sensor_error:
    case R.id.dc_current_sensor_error_led_label:
    case R.id.dc_current_sensor_error_layout:
    case R.id.dc_current_sensor_error_led:{
        label = findViewById(R.id.dc_current_sensor_error_led_label);
        // This follows the same unbulleted, space-indented layout as the PWM communication dialog.
        adb.setMessage(getString(R.string.actual_dc_current_sensor_error_msg_1) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_2) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_3) + "\n " +
                getString(R.string.actual_dc_current_sensor_error_msg_4));
    }
    break;

    case R.id.ac_current_sensor_fault_layout_1:
    case R.id.ac_current_sensor_fault_layout_2:
    case R.id.help_ac_current_sensor_fault:
    case R.id.ac_current_sensor_fault_layout:
    case R.id.ac_current_sensor_fault_led:
    case R.id.ac_current_sensor_fault_led_label:{
        label = findViewById(R.id.ac_current_sensor_fault_led_label);
        // Only the first line lacks a bullet, so it reads as a heading above the three bulleted
        // lines.
        adb.setMessage(getString(R.string.actual_ac_current_sensor_offest_fault_msg_1) + "\n" +
                "• " + getString(R.string.actual_ac_current_sensor_offest_fault_msg_2) + "\n" +
                "• " + getString(R.string.actual_ac_current_sensor_offest_fault_msg_3) + "\n" +
                "• " +  getString(R.string.actual_ac_current_sensor_offest_fault_msg_4));
    }
    break;

        case R.id.ext_fan_error_led_label:
        case R.id.ext_fan_error_layout_2:
        case R.id.ext_fan_error_layout_1:
        case R.id.help_ext_fan_error:
        case R.id.ext_fan_error_led:
        case R.id.ext_fan_error_layout:{
            label = findViewById(R.id.ext_fan_error_led_label);
            adb.setMessage("• " + getString(R.string.actual_ext_fan_error_msg_1) + "\n" +
                    "• " + getString(R.string.actual_ext_fan_error_msg_2));
        }
        break;
    case R.id.igbtOverCurrent_layout_1:
    case R.id.igbtOverCurrent_layout:
    case R.id.help_igbtOverCurrent:
    case R.id.igbtOverCurrent_layout_2:
    case R.id.igbtOverCurrent_led_label:
    case R.id.igbtOverCurrent_led:{
        label = findViewById(R.id.igbtOverCurrent_led_label);
        // The second line borrows actual_short_cable_2, so editing that string affects this dialog
        // too.
        adb.setMessage("• " + getString(R.string.actual_igbt_overcurrent_1) + "\n" +
                "• " + getString(R.string.actual_short_cable_2) + "\n" +
                "• " + getString(R.string.actual_igbt_overcurrent_2) + "\n" +
                "• " + getString(R.string.actual_igbt_overcurrent_3));
    }
    break;
    case R.id.igbtOvertemp_layout:
    case R.id.igbtOvertemp_layout_1:
    case R.id.igbtOvertemp_layout_2:
    case R.id.help_igbtOvertemp_range:
    case R.id.igbtOvertemp_led_label:
    case R.id.igbtOvertemp_led:{
        label = findViewById(R.id.igbtOvertemp_led_label);
        adb.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n" +
                "• " + getString(R.string.actual_over_temp_2) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;
    case R.id.power_stage_error_layout_1:
    case R.id.power_stage_error_layout_2:
    case R.id.help_power_stage_error:
    case R.id.power_stage_error_led_label:
    case R.id.power_stage_error_layout:
    case R.id.power_stage_error_led:{
        label = findViewById(R.id.power_stage_error_led_label);
        // These four lines have no bullets. Each line after the first starts with one space.
        adb.setMessage(getString(R.string.actual_power_stage_error_msg_1) + "\n " +
                getString(R.string.actual_power_stage_error_msg_2) + "\n " +
                getString(R.string.actual_power_stage_error_msg_3) + "\n " +
                getString(R.string.actual_power_stage_error_msg_4));
    }
    break;

    case R.id.int_fan_error_layout:
    case R.id.help_int_fan_error:
    case R.id.int_fan_error_layout_1:
    case R.id.int_fan_error_layout_2:
    case R.id.int_fan_error_led_label:
    case R.id.int_fan_error_led:{
        label = findViewById(R.id.int_fan_error_led_label);
        adb.setMessage("• " + getString(R.string.actual_int_fan_error_msg_1) + "\n" +
                "• " + getString(R.string.actual_int_fan_error_msg_2) + "\n" +
                "• " +  getString(R.string.actual_int_fan_error_msg_3));
    }
    break;
case R.id.internal_power_supply_fault_layout_1:
    case R.id.internal_power_supply_fault_layout:
    case R.id.help_internal_power_supply_fault:
    case R.id.internal_power_supply_fault_layout_2:
    case R.id.internal_power_supply_fault_led_label:
    case R.id.internal_power_supply_fault_led: {
        label = findViewById(R.id.internal_power_supply_fault_led_label);
        adb.setMessage(getString(R.string.actual_internal_power_supply_fault_msg));
    }
    break;
case R.id.overtemperature_layout_1:
    case R.id.overtemperature_layout:
    case R.id.help_overtemperature:
    case R.id.overtemperature_layout_2:
    case R.id.overtemperature_led_label:
    case R.id.overtemperature_led:{
        label = findViewById(R.id.overtemperature_led_label);
       // This text is identical to the IGBT over-temperature dialog. Changing any of these
       // over_temp strings changes both.
       adb.setMessage("• " + getString(R.string.actual_over_temp_1) + "\n" +
               "• " + getString(R.string.actual_over_temp_2) + "\n" +
               "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
               "• " + 	getString(R.string.actual_over_temp_4));
    }
    break;

    case R.id.internalCommErrorPsu_layout_1:
    case R.id.internalCommErrorPsu_layout:
    case R.id.help_internalCommErrorPsu:
    case R.id.internalCommErrorPsu_layout_2:
    case R.id.internalCommErrorPsu_led_label:
    case R.id.internalCommErrorPsu_led:{
        label = findViewById(R.id.internalCommErrorPsu_led_label);
       adb.setMessage("• "+ getString(R.string.actual_comm_err_psu_1) + "\n" +
               "• " + getString(R.string.actual_comm_err_psu_2) + "\n" +
               "• " + getString(R.string.actual_comm_err_psu_3));
    }
    break;

        case R.id.bluetoothCommError_layout_1:
        case R.id.bluetoothCommError_layout_2:
        case R.id.help_bluetoothCommError:
        case R.id.bluetoothCommError_layout:
        case R.id.bluetoothCommError_led_label:
        case R.id.bluetoothCommError_led:{
            label = findViewById(R.id.bluetoothCommError_led_label);
            // This string is shared with the MPPT internal communication error dialog.
            adb.setMessage(getString(R.string.actual_comm_err_2));
        }

        break;

    case R.id.psuPhaseMissing_led_label:
    case R.id.help_psuPhaseMissing:
    case R.id.psuPhaseMissing_layout:
    case R.id.psuPhaseMissing_layout_1:
    case R.id.psuPhaseMissing_layout_2:case R.id.psuPhaseMissing_led:{
        label = findViewById(R.id.psuPhaseMissing_led_label);
        adb.setMessage(getString(R.string.actual_psu_phase_missing_1));
    }
        break;

    case R.id.psuOverTempShutDown_layout:
    case R.id.help_psuOverTempShutDown:
    case R.id.psuOverTempShutDown_layout_1:
    case R.id.psuOverTempShutDown_layout_2:
    case R.id.psuOverTempShutDown_led_label:
    case R.id.psuOverTempShutDown_led:{
        label = findViewById(R.id.psuOverTempShutDown_led_label);
        // Five bullets are shown here. actual_over_temp_5 is shared with the other
        // over-temperature dialogs.
        adb.setMessage("• " + getString(R.string.actual_over_temp_7) + "\n" +
                "• " + getString(R.string.actual_over_temp_8) + "\n" +
                "• " +  getString(R.string.actual_over_temp_9) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_5) + "\n" +
                "• " + 	getString(R.string.actual_over_temp_10));
    }
    break;

    case R.id.help_psu_active_led:
    case R.id.psuIgbtClosed_led:
    case R.id.psu_active_led_label:
    case R.id.psu_active_led_layout:
    case R.id.psu_active_led_layout_1:
    case R.id.psu_active_led_layout_2:{
        label = findViewById(R.id.psu_active_led_label);
        // This message is whatever psuIgbtClosedTitle holds at the moment of the click. The
        // psuIgbtClosed LED shares this group with the psu_active views.
        adb.setMessage(psuIgbtClosedTitle);
    }
    break;

        case R.id.voltage_mismatch_layout_1:
        case R.id.voltage_mismatch_layout_2:
        case R.id.help_voltage_mismatch:
        case R.id.voltage_mismatch_layout:
        case R.id.voltage_mismatch_led_label:
        case R.id.voltage_mismatch_led:{
            label = findViewById(R.id.voltage_mismatch_led_label);
            adb.setMessage("• " + getString(R.string.actual_voltage_measurement_mismatch_msg_1) + "\n" +
                    "• " + getString(R.string.actual_voltage_measurement_mismatch_msg_2) + "\n" +
                    "• " + getString(R.string.actual_voltage_measurement_mismatch_msg_3));
        }
        break;
    // Any clicked id not listed above still opens a dialog, but with an empty message, no title
    // and only the OK button.
    default: {
        adb.setMessage("");
        label = null;

    }
            }
        // The title is set only when a case found its label. A label id missing from the inflated
        // layout gives null here, and the dialog then opens with no title rather than failing.
        if (label != null) {
                // A failure while reading the label text is logged and skipped, so the dialog
                // still opens with just its message.
                try {
                        adb.setTitle(label.getText().toString());
                    }catch (Exception p)
                        {
                        Log.e(TAG, "Exception: " + p.getMessage(), p);
                     }
            }
    // The dialog is shown on every click, including ids that matched no case.
    adb.show();
}
}
