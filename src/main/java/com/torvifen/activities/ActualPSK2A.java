package com.torvifen.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.messages.DeviceSettings;

/**
 * Screen for live pump readings and status indicators. Each fault, warning or control state has
 * its own LED image, the row layout that holds it and a separator image, grouped under the
 * headings below. The screen closes on back press or when the connection state is reported as not
 * online.
 */
public class ActualPSK2A extends AppCompatActivity {
    private static final String TAG;
    private TextView titleAddTextView;

    private PumpDatabase pumpDatabase;

    //fault & warning
    private ImageView actualSystemOn;
    private ImageView actualPumpOn;
    private ImageView actualOverTemperature;
    private ImageView actualTankFull;
    private ImageView actualIrrUnderLimit;
    private ImageView actualPSUIrrUnderLimit;
    private ImageView actualWellDry;
    private ImageView actualWaterDetect;
    private ImageView mpptOverCurrentShutdown;
    private ImageView powerStageError;

    private LinearLayout pump_off_layout;
    private LinearLayout overtemperature_layout;
    private LinearLayout tank_full_layout;
    private LinearLayout well_dry_layout;
    private LinearLayout water_detect_layout;
    private LinearLayout mppt_overcurrent_shutdown_layout;
    private LinearLayout power_stage_error_layout;

    private ImageView pump_off_separator;
    private ImageView overtemperature_separator;
    private ImageView tank_full_separator;
    private ImageView well_dry_separator;
    private ImageView water_detect_separator;
    private ImageView mppt_overcurrent_shutdown_separator;
    private ImageView power_stage_error_separator;

    /**
     * Every status flag in this class starts true. Each flag is paired with one indicator, such as
     * well dry, tank full, water detect and pump off here.
     */
    private boolean wellDryFlag = true;
    private boolean tankfullFlag = true;
    private boolean waterDetectFlag = true;
    private boolean pumpOffFlag = true;

    //binary output
    private ImageView binaryOutputActive;
    private LinearLayout actual_binary_output_layout;
    private ImageView actual_binary_output_separator;
    private boolean timerFlag = true;
    private ImageView timerControl;
    private LinearLayout timerControl_layout;
    private ImageView timerControl_separator;
    private boolean sunSensorFlag = true;
    private LinearLayout sun_sensor_layout;
    private ImageView sun_sensor_separator;
    private boolean psuSunSensorFlag = true;
    private LinearLayout psu_sunswitch_layout;
    private ImageView psu_sunswitch_separator;
    private boolean amountFlag = true;
    private ImageView amountControl;
    private LinearLayout amountControl_layout;
    private ImageView amountControl_separator;
    private boolean minSpeedFlag = true;
    private ImageView min_speed_wait_led;
    private LinearLayout min_speed_wait_layout;
    private ImageView min_speed_wait_separator;

    //pressure
    private boolean pressureFlag = true;
    private ImageView pressureControl;
    private LinearLayout pressure_LED_layout;
    private ImageView pressure_LED_separator;

    //Constant value stop
    private boolean constantVlaueFlag = true;
    private ImageView constantValueStop;
    private LinearLayout constantValueStop_layout;
    private ImageView constantValueStop_separator;

    //psu handling
    private boolean psuHandlingFlag = true;
    private ImageView psuHandling;
    private LinearLayout psuHandling_layout;
    private ImageView psuHandling_separator;

    //analog input
    private boolean analogInput1outRangeFlag = true;
    private boolean analogInput2outRangeFlag = true;
    private boolean analogInput1outRangeHintFlag = true;
    private boolean analogInput2outRangeHintFlag = true;
    private ImageView analogInput1outRange;
    private ImageView analogInput2outRange;
    private ImageView analogInput1outRangeHint;
    private ImageView analogInput2outRangeHint;
    private LinearLayout analogInput1outRange_layout;
    private LinearLayout analogInput2outRange_layout;
    private LinearLayout analogInput1outRangeHint_layout;
    private LinearLayout analogInput2outRangeHint_layout;
    private ImageView analogInput1outRange_separator;
    private ImageView analogInput2outRange_separator;
    private ImageView analogInput1outRangeHint_separator;
    private ImageView analogInput2outRangeHint_separator;

    //***fault
    // reason for reducing rotational speed
    private boolean overtemperatureFlag = true;
    private boolean igbtOvertempFlag = true;
    private boolean mpptOverTempFlag = true;
    private boolean psuOverTempFlag = true;
    private ImageView igbtOvertemp;
    private ImageView mpptOverTemp;
    private ImageView psuOverTempShutDown;

    private LinearLayout igbtOvertemp_layout;
    private LinearLayout mpptOverTemp_layout;
    private LinearLayout psuOverTempShutDown_layout;
    private ImageView igbtOvertemp_separator;
    private ImageView mpptOverTemp_separator;
    private ImageView psuOverTempShutDown_separator;

    // no pump starting
    private boolean psuNotReadyFlag = true;
    private boolean psuPhaseMissingFlag = true;
    private boolean psuWeakGridFlag = true;
    private boolean mpptWrongVoltageFlag = true;
    private boolean psuPermanentlyOffFlag = true;
    private ImageView psuIgbtCloseRequest;
    private ImageView psuIgbtClosed;
    private ImageView psuPermanentlyOff;
    private ImageView psuPhaseMissing;
    private ImageView psuWeakGrid;
    private ImageView mpptWrongVoltage;

    private LinearLayout psu_not_ready_layout;
    private LinearLayout psuPermanentlyOff_layout;
    private LinearLayout psuPhaseMissing_layout;
    private LinearLayout psuWeakGrid_layout;
    private LinearLayout mpptWrongVoltage_layout;
    private ImageView psu_not_ready_separator;
    private ImageView psuPermanentlyOff_separator;
    private ImageView psuPhaseMissing_separator;
    private ImageView psuWeakGrid_separator;
    private ImageView mpptWrongVoltage_separator;

    // internal communication error
    private boolean internalCommErrorPsuFlag = true;
    private boolean internalCommErrorMpptFlag = true;
    private boolean internalCommErrorBtFlag = true;
    private boolean psuExtTempSensorFlag = true;
    private boolean psuIntTempSensorFlag = true;
    private ImageView internalCommErrorPsu;
    private ImageView internalCommErrorMppt;
    private ImageView BluetoothCommError;
    private ImageView psuExtTempSensor;
    private ImageView psuIntTempSensor;
    private LinearLayout internalCommErrorPsu_layout;
    private LinearLayout internalCommErrorMppt_layout;
    private LinearLayout internalCommErrorBt_layout;
    private LinearLayout psuExtTempSensor_layout;
    private LinearLayout psuIntTempSensor_layout;
    private ImageView internalCommErrorPsu_separator;
    private ImageView internalCommErrorMppt_separator;
    private ImageView internalCommErrorBt_separator;
    private ImageView psuExtTempSensor_separator;
    private ImageView psuIntTempSensor_separator;

    // current limit
    private boolean igbtOverCurrentFlag = true;
    private boolean mpptOverCurrentFlag = true;
    private boolean mpptLedCommErrorFlag = true;
    private boolean mpptTempSensorFlag = true;
    private boolean pwmOverCurrentShutDownFlag = true;
    private ImageView igbtOverCurrent;
    private ImageView mpptOverCurrent;
    private ImageView mpptLedCommError;
    private ImageView mpptTempSensorError;
    private ImageView pwmOverCurrentShutdown;

    private LinearLayout igbtOverCurrent_layout;
    private LinearLayout mpptOverCurrent_layout;
    private LinearLayout mpptLedCommError_layout;
    private LinearLayout mpptTempSensorError_layout;
    private LinearLayout pwm_overcurrent_shutdown_layout;
    private ImageView igbtOverCurrent_separator;
    private ImageView mpptOverCurrent_separator;
    private ImageView mpptLedCommError_separator;
    private ImageView mpptTempSensorError_separator;
    private ImageView pwm_overcurrent_shutdown_separator;

    /**
     * The MPPT over-current shutdown flag is declared here, apart from its LED, row and separator,
     * which are listed with the fault and warning group at the top.
     */
    private boolean voltageMeasurementMismatchFlag = true;
    private boolean mpptOverCurrentShutDownFlag = true;
    private ImageView voltageMeasurementMismatch;
    private LinearLayout voltage_mismatch_layout;
    private ImageView voltage_mismatch_separator;

    // pump off reason
    private LinearLayout pump_off_reason_title;
    private ImageView pump_off_title_separator;
    private boolean intPowerSupplyFaultFlag = true;
    private boolean acCurrentSensorFaultFlag = true;
    private boolean motorPhaseDisconnectedFlag = true;
    private boolean pwmBoardFaultFlag = true;
    private boolean pwmCommErrorFlag = true;
    private boolean powerStageErrorFlag = true;
    private boolean dcCurrentSensorErrorFlag = true;
    private boolean extFanErrorFlag = true;
    private boolean intFanErrorFlag = true;
    private ImageView internalPowerSupplyFault;
    private ImageView acCurrentSensorOffsetFault;
    private ImageView motorPhaseDisconnected;
    private ImageView pwmBoardFault;
    private ImageView pwmCommError;
    private ImageView dcCurrentSensorError;
    private ImageView extFanError;
    private ImageView intFanError;
    private LinearLayout internal_power_supply_fault_layout;
    private LinearLayout ac_current_sensor_fault_layout;
    private LinearLayout pwm_board_fault_layout;
    private LinearLayout pwm_comm_fault_layout;
    private LinearLayout dc_current_sensor_error_layout;
    private LinearLayout motor_phase_disconnect_layout;
    private LinearLayout ext_fan_error_layout;
    private LinearLayout int_fan_error_layout;
    private ImageView internal_power_supply_fault_separator;
    private ImageView ac_current_sensor_fault_separator;
    private ImageView pwm_board_fault_separator;
    private ImageView pwm_comm_fault_separator;
    private ImageView dc_current_sensor_error_separator;
    private ImageView motor_phase_disconnect_separator;
    private ImageView ext_fan_error_separator;
    private ImageView int_fan_error_separator;

    private ImageView psuChargingFailed;

    // actual data
    private TextView actualTdh;
    private TextView actualTdhLabel;
    private TextView actualPressure;
    private TextView actualPressure2;
    private TextView actualFlow;
    private TextView actualSpeed;
    private TextView actualInputCurrent;
    private TextView actualPsuVoltL1;
    private TextView actualPsuVoltL2;
    private TextView actualPsuVoltL3;
    private TextView actualPsuGridFreq;
    private TextView actualPsuCoolTemp;
    private TextView actualPsuPcbTemp;
    private TextView actualPower;
    private TextView actualIrradiation;
    private TextView actualVoltage;
    private TextView actualCableLoss;
    private TextView actualCoolingTemperature;
    private TextView actualPwmTemp;
    private TextView actualPcbTemperature;
    private TextView actualPressureLabel;
    private TextView actualPressureLabel2;
    private ImageView pumpscannerSpeedControl;
    private TextView actualDiffPressure;
    private TextView actualDiffPressureLabel;
    /**
     * The advanced info heading likewise has its own title layout and separator.
     */
    private LinearLayout advanced_info_title;
    private ImageView advanced_info_title_separator;

    private DeviceSettings deviceSettings;
    private EditText dummyText;
    private Output output;

    /**
     * These four titles start as empty strings, not null, so they are non-null before any value is
     * assigned.
     */
    private String systemOnTitle = "";
    private String pumpOnTitle = "";
    private String psuIgbtCloseRequestTitle = "";
    private String psuIgbtClosedTitle = "";

    private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back only finishes this activity. Nothing is stored or sent from this listener
            // first.
            finish();
        }
    };

    // Closes the screen once the device goes offline or the status cannot be read
    private BroadcastReceiver connectStateReceiver = new BroadcastReceiver() {
        // This receiver acts only while it is registered with a context. It ignores the Context
        // argument and every extra except ONLINE_STATUS.
        @Override
        public void onReceive(Context contxt, Intent intent) {
            // The try also covers a broadcast with no extras. getExtras() then returns null and
            // the call throws, which the catch below treats the same as offline.
            try{
                // Bundle.getBoolean returns false when the key is absent, so a broadcast without
                // ONLINE_STATUS also closes the screen. Only an explicit true keeps it open.
                if(!intent.getExtras().getBoolean(Global.ONLINE_STATUS)){
                    finish();
                }
            } catch (Exception e){
                finish();
            }
        }
    };

}
