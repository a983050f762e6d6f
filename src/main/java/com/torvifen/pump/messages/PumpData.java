/*
 * Carries one set of pump readings and status values as public mutable fields, with no methods or
 * validation. Most measurements are boxed Double and start as null, whereas the int fields and
 * atmoPressure start at zero, so a reader must check the Double fields for null before unboxing
 * them.
 */
package com.torvifen.pump.messages;

public class PumpData {
    /**
     * The on/off and other flag-like values are plain ints; nothing here limits them to 0 or 1.
     */
    public int systemOn;
    public int pumpOn;
    public Double pressure;
    public Double coolTemperature;
    public Double flowRate;
    public Double motorCurrent;
    public Double inputVoltage;
    public Double inputCurrent;
    public Double actIrradiation;
    public Double pwmTemp;
    public Double motorSpeed;
    public Double rpmPotiPosition;
    public Double pcbTemperature;
    public Double revolutions;
    public Double cableLoss;
    /**
     * Unlike the neighbouring measurements, this one is a primitive double, so it can never be
     * null and reads 0.0 until set.
     */
    public double atmoPressure;
    public Double totalDynamicHead;
    /**
     * Date and time are held as separate int parts with no range check, so an unset instance reads
     * all zeros rather than a valid date.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    public int timerControl;
    public int pressureControl;
    public int highVoltage;
    public int minSpeedWaitFlag;
    public int binaryOutputActive;
    public int pwm;
    public int irrlimit;
    public int tankFullDelay;
    public int tankFull;
    public int remainingTime;
    public int amountControl;
    public int historicalProgress;
    public int timeInterval;
    public int analogInput1outRange;
    public int analogInput1outRangeHint;
    public int analogInputSettings1;
    public Double analogInputValue1;
    public int analogInput2outRange;
    public int analogInput2outRangeHint;
    public int analogInputSettings2;
    public Double analogInputValue2;
    public Double creditLeft;
    public int batteryModeControl;
    public int constantValueStop;
    public int creditModeControl;
    public int pumpscannerSpeedControl;
    public int overloadCurrent;
    public int overloadTemperature;
    public int irradiationOutRange;
    /**
     * The error bytes and the named fault flags after them are independent fields; nothing in this
     * class keeps them consistent with each other.
     */
    public int errorByte1;
    public int errorByte2;
    public int errorByte3;
    public int errorByte4;
    public int extFanError;
    public int intFanError;
    public int risoLow;
    public int shortCircuitMotorCable;
    public int waterDetection;
    public int sourceLow;
    public int acCurrentSensorFault;
    public int dcCurrentSensorError;
    public int voltageMeasurementMismatch;
    public int errorByte5;
    public int pwmBoardFault;
    public int powerStageError;
    public int BluetoothCommError;
    public int intPowerSupplyFault;
    public int mpptOverCurrent;
    public int mpptOverTemp;
    public int mpptOverCurrentShutDown;
    public int mpptTempSensorError;
    public int mpptWrongVoltage;
    public int igbtOverCurrent;
    public int igbtOvertemp;
    public int pwmOverCurrentShutDown;
    public int motorPhaseDisconnected;
    public int commutationLost;
    public int mpptLedCommError;
    public int pwmCommError;
    public int internalCommErrorMppt;
    public int internalCommErrorPsu;
    public int pumpOffReason1;
    public int pumpOffReason2;
    /**
     * The four timestamp parts are stored separately; this class does not combine them into one
     * value.
     */
    public int timeStamp0;
    public int timeStamp1;
    public int timeStamp2;
    public int timeStamp3;
    public int totalDatasets;
    public int psuPermanentlyOff;
    public int psuPhaseMissing;
    public int psuWeakGrid;
    public int psuIrrlimit;
    public int psuIgbtClosed;
    public int psuUartNoComm;
    public int psuUartCrcFailed;
    public int psuOverTempShutDown;
    public int psuChargingFailed;
    public int leasingTimeLeftInSecond;
    /**
     * The grid voltages, frequency and temperatures are boxed like the main measurements, so they
     * stay null until assigned.
     */
    public Double psuVoltL1;
    public Double psuVoltL2;
    public Double psuVoltL3;
    public Double psuGridFreq;
    public Double psuCoolTemp;
    public Double psuPcbTemp;
    public Double differentialValue;
    public int psuIgbtCloseRequest;
    public int psuIntTempSensor;
    public int psuExtTempSensor;
    public int psuHandling;
}
