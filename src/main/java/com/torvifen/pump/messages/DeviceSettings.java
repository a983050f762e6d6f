/*
 * Keeps one pump's configuration in an Android Bundle that is shared by every DeviceSettings
 * object, with typed getters and setters that each read or write one key from Global. Because
 * extras, protocolVersion and keyId are static, the Bundle constructor replaces the shared
 * settings for all instances, including the one getInstance returns. Callers must therefore build
 * an instance with a Bundle before using getInstance to read or write Bundle-backed values. A few
 * pump-identity accessors check for a missing Bundle first and end the process through closeApp.
 */
package com.torvifen.pump.messages;

import android.os.Bundle;
import android.os.Process;

import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.splunk.mint.MintLogLevel;

/**
 * The instance members write static fields through this, so state never belongs to one object:
 * setting a value on any instance changes what every other instance reads.
 */
public class DeviceSettings {
	
	/**
	 * Log tag that closeApp passes to the crash-reporting event so the error can be traced to this
	 * class.
	 */
	private static final String TAG = "DeviceSettings";

	/**
	 * volatile makes a protocol version written by one thread visible to reads on other threads
	 * without extra locking, because the value is shared process-wide.
	 */
	private static volatile int protocolVersion;

	/**
	 * Stored as the caller's array reference: setKeyId keeps the exact array it is given, and
	 * getkeyId hands back that same array.
	 */
	private static byte[] keyId;
	
    /**
     * Backing store for every value except the protocol version and key id. It stays null until
     * the Bundle constructor runs, and it is shared by all instances.
     */
    private static Bundle extras;

    /**
     * Created during class initialisation with the no-argument constructor, which leaves extras
     * untouched. It only sees a Bundle after some caller has run the Bundle constructor.
     */
    private final static DeviceSettings INSTANCE = new DeviceSettings();

    /**
     * Assigns the static field, so passing a new Bundle swaps the settings seen through
     * getInstance as well. Passing null clears them, which sends the guarded accessors into
     * closeApp.
     */
    public DeviceSettings(Bundle extras) {
        this.extras = extras;
    }
    
    /**
     * Returns the live shared Bundle rather than a snapshot. Later setter calls change what the
     * caller holds, and edits the caller makes are seen by the getters here.
     */
    public Bundle getDeviceSettingBundle() {
    	return extras;
    }

    /**
     * Leaves all shared state as it is, so an instance made this way reads whatever Bundle was
     * installed last.
     */
    public DeviceSettings(){}
    
    /**
     * Always returns the same object. Its Bundle-backed getters work only after new
     * DeviceSettings(bundle) has run at least once.
     */
    public static DeviceSettings getInstance() {
    	return INSTANCE;
    } 
    
    /**
     * Returns 0 until setProtocolVersion is first called, because a static int starts at zero.
     */
    public int getProtocolVersion() {
		return protocolVersion;
	}
    
    /**
     * Writes the static field, so the new version is shared across instances and threads rather
     * than held per object.
     */
    public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
    
    /**
     * Returns null until setKeyId has been called. Changes made to the returned array are seen by
     * later callers because no copy is made.
     */
    public byte[] getkeyId() {
		return keyId;
	}
    
    /**
     * Overwrites any earlier key id; the previous array is simply dropped from this class.
     */
    public void setKeyId(byte[] Id) {
		this.keyId = Id;
	}

	/**
	 * Bundle.getString returns null when the key was never written, so callers get null rather
	 * than an empty address.
	 */
	public String getBluetoothMacAddress() {
		return extras.getString(Global.V2_BT_MAC_ADDRESS);
	}

	/**
	 * getInt without a default yields 0 for an absent key, so an unset pump id and a stored 0 look
	 * the same.
	 */
	public int getPumpId() {
		return extras.getInt(Global.V2_PUMP_ID);
	}

	/**
	 * Bundle.put replaces any earlier value under the same key; a repeated call keeps only the
	 * last id.
	 */
	public void setPumpId(int pumpId) {
		extras.putInt(Global.V2_PUMP_ID, pumpId);
	}

	/**
	 * One of five accessors guarded against a missing Bundle. On null it logs and kills the
	 * process through closeApp before extras is dereferenced.
	 */
	public int getDeviceClass() {
		if (extras == null){
			closeApp();
		}
		return extras.getInt(Global.V2_DEVICE_CLASS);
	}

	/**
	 * Not guarded like its getter; it writes directly into the shared Bundle.
	 */
	public void setDeviceClass(int deviceClass) {
		extras.putInt(Global.V2_DEVICE_CLASS, deviceClass);
	}

	/**
	 * Same guard as getDeviceClass; an unset name comes back as null from getString.
	 */
	public String getPumpName() {
		if (extras == null){
			closeApp();
		}
		return extras.getString(Global.V2_PUMP_NAME);
	}

	/**
	 * Checks the Bundle before writing, so a name set before any Bundle is installed ends the
	 * process instead of being stored.
	 */
	public void setPumpName(String pumpName) {
		if (extras == null){
			closeApp();
		}
		extras.putString(Global.V2_PUMP_NAME, pumpName);
	}

	/**
	 * Guarded read; a pump number never written reads as 0.
	 */
	public int getPumpNo() {
		if (extras == null){
			closeApp();
		}
		return extras.getInt(Global.V2_PUMP_NO);
	}

	/**
	 * Guarded write, mirroring setPumpName.
	 */
	public void setPumpNo(int pumpNo) {
		if (extras == null){
			closeApp();
		}
		extras.putInt(Global.V2_PUMP_NO, pumpNo);
	}

	/**
	 * Only the value is stored here. The hardware version keys for the DM, pump and smart PSU are
	 * written by their setters and read elsewhere through the Bundle, for example from
	 * getDeviceSettingBundle.
	 */
	public void setDMHardwareVersion(String DMHardwareVersion) {
		extras.putString(Global.V2_DM_HARDWARE_VERSION, DMHardwareVersion);
	}

	/**
	 * Reads a string key, so the result is null until setDMSoftwareVersion has stored a value.
	 */
	public String getDMSoftwareVersion() {
		return extras.getString(Global.V2_DM_SOFTWARE_VERSION);
	}

	public void setDMSoftwareVersion(String DMSoftwareVersion) {
		extras.putString(Global.V2_DM_SOFTWARE_VERSION, DMSoftwareVersion);
	}

	public void setPumpHardwareVersion(String pumpHardwareVersion) {
		extras.putString(Global.V2_PUMP_HARDWARE_VERSION, pumpHardwareVersion);
	}

	/**
	 * Returns null for an absent key, like the DM software version.
	 */
	public String getPumpSoftwareVersion() {
		return extras.getString(Global.V2_PUMP_SOFTWARE_VERSION);
	}

	public void setPumpSoftwareVersion(String pumpSoftwareVersion) {
		extras.putString(Global.V2_PUMP_SOFTWARE_VERSION, pumpSoftwareVersion);
	}

	public void setSmartPSUHardwareVersion(String smartPSUHardwareVersion) {
		extras.putString(Global.V2_SMART_PSU_HARDWARE_VERSION, smartPSUHardwareVersion);
	}

	public void setSmartPSUSoftwareVersion(String smartPSUSoftwareVersion) {
		extras.putString(Global.V2_SMART_PSU_SOFTWARE_VERSION, smartPSUSoftwareVersion);
	}

	/**
	 * Plain getInt: 0 when the sample rate was never set.
	 */
	public int getSampleRateValue() {
		return extras.getInt(Global.V2_SAMPLE_RATE_VALUE);
	}

	public void setSampleRateValue(int sampleRateValue) {
		extras.putInt(Global.V2_SAMPLE_RATE_VALUE, sampleRateValue);
	}

	/**
	 * The cable length and cable size pairs follow the same int pattern, reading 0 until written.
	 */
	public int getCableLengthValue() {
		return extras.getInt(Global.V2_CABLE_LENGTH_VALUE);
	}

	public void setCableLengthValue(int cableLengthValue) {
		extras.putInt(Global.V2_CABLE_LENGTH_VALUE, cableLengthValue);
	}

	public int getCableSizeValue() {
		return extras.getInt(Global.V2_CABLE_SIZE_VALUE);
	}

	public void setCableSizeValue(int cableSizeValue) {
		extras.putInt(Global.V2_CABLE_SIZE_VALUE, cableSizeValue);
	}

	/**
	 * getBoolean without a default returns false for a missing key. This matches the explicit
	 * false default used by most later flag getters.
	 */
	public boolean isSpeedLimitFlag() {
		return extras.getBoolean(Global.V2_SPEED_LIMIT_FLAG);
	}

	public void setSpeedLimitFlag(boolean speedLimitFlag) {
		extras.putBoolean(Global.V2_SPEED_LIMIT_FLAG, speedLimitFlag);
	}

	public boolean isPumpOffFlag() {
		return extras.getBoolean(Global.V2_PUMP_OFF_FLAG);
	}

	public void setPumpOffFlag(boolean pumpOffFlag) {
		extras.putBoolean(Global.V2_PUMP_OFF_FLAG, pumpOffFlag);
	}
	
	/**
	 * Passes false explicitly. Example: before setBatteryModeFlag runs it returns false, and after
	 * setBatteryModeFlag(true) it returns true.
	 */
	public boolean isBatteryModeFlag() {
		return extras.getBoolean(Global.V2_BATTERY_MODE_FLAG, false);
	}
	
	public void setBatteryModeFlag(boolean batteryModeFlag) {
		extras.putBoolean(Global.V2_BATTERY_MODE_FLAG, batteryModeFlag);
	}

	public boolean isTankFullDelayFlag() {
		return extras.getBoolean(Global.V2_TANKFULL_DELAY_FLAG, false);
	}

	public void setTankFullDelayFlag(boolean tankFullDelayFlag) {
		extras.putBoolean(Global.V2_TANKFULL_DELAY_FLAG, tankFullDelayFlag);
	}

	public boolean isCountdownTimerFlag() {
		return extras.getBoolean(Global.V2_COUNTDOWN_TIMER_FLAG, false);
	}

	public void setCountdownTimerFlag(boolean countdownTimerFlag) {
		extras.putBoolean(Global.V2_COUNTDOWN_TIMER_FLAG, countdownTimerFlag);
	}

	public boolean isClockTimerFlag() {
		return extras.getBoolean(Global.V2_CLOCK_TIMER_FLAG, false);
	}

	public void setClockTimerFlag(boolean clockTimerFlag) {
		extras.putBoolean(Global.V2_CLOCK_TIMER_FLAG, clockTimerFlag);
	}

	/**
	 * Timer on and off values are independent int keys. Nothing here relates them to each other or
	 * to the timer flags above.
	 */
	public int getTimerOnValue() {
		return extras.getInt(Global.V2_TIMER_ON_VALUE);
	}

	public void setTimerOnValue(int timerOnValue) {
		extras.putInt(Global.V2_TIMER_ON_VALUE, timerOnValue);
	}

	public int getTimerOffValue() {
		return extras.getInt(Global.V2_TIMER_OFF_VALUE);
	}

	public void setTimerOffValue(int timerOffValue) {
		extras.putInt(Global.V2_TIMER_OFF_VALUE, timerOffValue);
	}

	/**
	 * Explicit default 0, the same result getInt(key) would give for an absent key.
	 */
	public int getSunswitchSettings() {
		return extras.getInt(Global.V2_SUNSWITCH_SETTINGS, 0);
	}

	public void setSunswitchSettings(int sunswitchSettings) {
		extras.putInt(Global.V2_SUNSWITCH_SETTINGS, sunswitchSettings);
	}

	/**
	 * The two sunswitch limits are stored under separate keys and read 0 when absent; no ordering
	 * between them is enforced here.
	 */
	public int getSunswitchLimitValue1() {
		return extras.getInt(Global.V2_SUNSWITCH_LIMIT_VALUE1);
	}

	public void setSunswitchLimitValue1(int sunswitchLimitValue1) {
		extras.putInt(Global.V2_SUNSWITCH_LIMIT_VALUE1, sunswitchLimitValue1);
	}

	public int getSunswitchLimitValue2() {
		return extras.getInt(Global.V2_SUNSWITCH_LIMIT_VALUE2);
	}

	public void setSunswitchLimitValue2(int sunswitchLimitValue2) {
		extras.putInt(Global.V2_SUNSWITCH_LIMIT_VALUE2, sunswitchLimitValue2);
	}

	/**
	 * The four smart PSU mode flags are separate booleans. Setting one does not clear the others,
	 * so any combination can be stored.
	 */
	public boolean isSmartPSUPermanentlyOnFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_PERMANENTLY_ON_FLAG, false);
	}

	public void setSmartPSUPermanentlyOnFlag(boolean smartPSUPermanentlyOnFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_PERMANENTLY_ON_FLAG, smartPSUPermanentlyOnFlag);
	}

	public boolean isSmartPSUSunControlFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_SUN_CONTROL_FLAG, false);
	}

	public void setSmartPSUSunControlFlag(boolean smartPSUSunControlFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_SUN_CONTROL_FLAG, smartPSUSunControlFlag);
	}

	public boolean isSmartPSUTimerControlFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_TIMER_CONTROL_FLAG, false);
	}

	public void setSmartPSUTimerControlFlag(boolean smartPSUTimerControlFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_TIMER_CONTROL_FLAG, smartPSUTimerControlFlag);
	}

	public boolean isSmartPSUAmountFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_AMOUNT_FLAG, false);
	}

	public void setSmartPSUAmountFlag(boolean smartPSUAmountFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_AMOUNT_FLAG, smartPSUAmountFlag);
	}

	/**
	 * Running and stop values are plain ints with no range check; whatever the caller passes is
	 * stored.
	 */
	public int getSmartPSURunningValue() {
		return extras.getInt(Global.V2_SMART_PSU_RUNNING_VALUE);
	}

	public void setSmartPSURunningValue(int smartPSURunningValue) {
		extras.putInt(Global.V2_SMART_PSU_RUNNING_VALUE, smartPSURunningValue);
	}

	public int getSmartPSUStopValue() {
		return extras.getInt(Global.V2_SMART_PSU_STOP_VALUE);
	}

	public void setSmartPSUStopValue(int smartPSUStopValue) {
		extras.putInt(Global.V2_SMART_PSU_STOP_VALUE, smartPSUStopValue);
	}

	/**
	 * Smart-start flag and value are kept apart, so the value survives while the flag is false.
	 */
	public boolean isPSUSmartStartControlFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_SMARTSTART_FLAG, false);
	}

	public void setPSUSmartStartControlFlag(boolean psuSmartStartControlFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_SMARTSTART_FLAG, psuSmartStartControlFlag);
	}

	public int getPSUSmartStartValue() {
		return extras.getInt(Global.V2_SMART_PSU_SMARTSTART_VALUE, 0);
	}

	public void setPSUSmartStartValue(int psuSmartStartValue) {
		extras.putInt(Global.V2_SMART_PSU_SMARTSTART_VALUE, psuSmartStartValue);
	}

	public boolean isPSUSpeedControlFlag() {
		return extras.getBoolean(Global.V2_SMART_PSU_SPEED_LIMIT_FLAG, false);
	}

	public void setPSUSpeedControlFlag(boolean psuSpeedControlFlag) {
		extras.putBoolean(Global.V2_SMART_PSU_SPEED_LIMIT_FLAG, psuSpeedControlFlag);
	}

	/**
	 * Stored as a double. A value put under this key with another type, such as putInt, would make
	 * getDouble return the 0 default, because Bundle gives back the default when the stored type
	 * differs.
	 */
	public double getPSUSpeedControlValue() {
		return extras.getDouble(Global.V2_SMART_PSU_SPEED_LIMIT_VALUE, 0);
	}

	public void setPSUSpeedControlValue(double psuSpeedControlValue) {
		extras.putDouble(Global.V2_SMART_PSU_SPEED_LIMIT_VALUE, psuSpeedControlValue);
	}

	/**
	 * The flow meter flags and range default to false and 0.0 until written.
	 */
	public boolean isFlowMeterFlag() {
		return extras.getBoolean(Global.V2_FLOW_METER_FLAG, false);
	}

	public void setFlowMeterFlag(boolean flowMeterFlag) {
		extras.putBoolean(Global.V2_FLOW_METER_FLAG, flowMeterFlag);
	}

	public boolean isFlowMeterSwapUnitFlag() {
		return extras.getBoolean(Global.V2_FLOW_METER_SWAP_UNIT_FLAG, false);
	}

	public void setFlowMeterSwapUnitFlag(boolean flowMeterSwapUnitFlag) {
		extras.putBoolean(Global.V2_FLOW_METER_SWAP_UNIT_FLAG, flowMeterSwapUnitFlag);
	}

	public double getFlowMeterRange() {
		return extras.getDouble(Global.V2_FLOW_METER_RANGE, 0);
	}

	public void setFlowMeterRange(double flowMeterRange) {
		extras.putDouble(Global.V2_FLOW_METER_RANGE, flowMeterRange);
	}

	/**
	 * The controller and motor types are int codes with default 0; this class does not validate
	 * them.
	 */
	public int getControllerType() {
		return extras.getInt(Global.V2_CONTROLLER_TYPE, 0);
	}

	public void setControllerType(int controllerType) {
		extras.putInt(Global.V2_CONTROLLER_TYPE, controllerType);
	}

	public int getMotorCharacteristicType() {
		return extras.getInt(Global.V2_MOTOR_TYPE, 0);
	}

	public void setMotorCharacteristicType(int motorCharacteristicType) {
		extras.putInt(Global.V2_MOTOR_TYPE, motorCharacteristicType);
	}

	/**
	 * Double default 0, so an unset speed limit reads as 0.0 whatever isSpeedLimitFlag reports.
	 */
	public double getSpeedLimitValue() {
		return extras.getDouble(Global.V2_SPEED_LIMIT_VALUE, 0);
	}

	public void setSpeedLimitValue(double speedLimitValue) {
		extras.putDouble(Global.V2_SPEED_LIMIT_VALUE, speedLimitValue);
	}

	/**
	 * The first pressure sensor group, made of sensor, TDH override and WLM flags, defaults to
	 * false throughout.
	 */
	public boolean isPressureSensorFlag() {
		return extras.getBoolean(Global.V2_PRESSURE_SENSOR_FLAG, false);
	}

	public void setPressureSensorFlag(boolean pressureSensorFlag) {
		extras.putBoolean(Global.V2_PRESSURE_SENSOR_FLAG, pressureSensorFlag);
	}

	public boolean isPressureTDHOverrideFlag() {
		return extras.getBoolean(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG, false);
	}

	public void setPressureTDHOverrideFlag(boolean pressureTDHOverrideFlag) {
		extras.putBoolean(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG, pressureTDHOverrideFlag);
	}

	public boolean isPressureWLMFlag() {
		return extras.getBoolean(Global.V2_PRESSURE_WLM_FLAG, false);
	}

	public void setPressureWLMFlag(boolean pressureWLMFlag) {
		extras.putBoolean(Global.V2_PRESSURE_WLM_FLAG, pressureWLMFlag);
	}

	/**
	 * Input-control flag for pressure input 1, defaulting to false.
	 */
	public boolean isPressureInputControl1Flag() {
		return extras.getBoolean(Global.V2_PRESSURE_INPUT_CONTROL_1_FLAG, false);
	}

	public void setPressureInputControl1Flag(boolean pressureInputControl1Flag) {
		extras.putBoolean(Global.V2_PRESSURE_INPUT_CONTROL_1_FLAG, pressureInputControl1Flag);
	}

	/**
	 * Unlike the other flags, this defaults to true. Example: on a fresh Bundle it returns true,
	 * and only after setPressureSwitchControl1Flag(false) does it return false.
	 */
	public boolean isPressureSwitchControl1Flag() {
		return extras.getBoolean(Global.V2_PRESSURE_SWITCH_CONTROL_1_FLAG, true);
	}

	public void setPressureSwitchControl1Flag(boolean pressureSwitchControl1Flag) {
		extras.putBoolean(Global.V2_PRESSURE_SWITCH_CONTROL_1_FLAG, pressureSwitchControl1Flag);
	}

	/**
	 * This key carries no "1" suffix, but it is the only source key paired with pressure control
	 * 1; the second control has none here.
	 */
	public int getPressureControl1Source() {
		return extras.getInt(Global.V2_PRESSURE_CONTROL_SOURCE, 0);
	}

	public void setPressureControl1Source(int pressureControl1Source) {
		extras.putInt(Global.V2_PRESSURE_CONTROL_SOURCE, pressureControl1Source);
	}

	/**
	 * Value1 and Value2 are two independent doubles for input control 1, each 0.0 until written.
	 */
	public double getPressureInputControl1Value1() {
		return extras.getDouble(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE1, 0);
	}

	public void setPressureInputControl1Value1(double pressureInputControl1Value1) {
		extras.putDouble(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE1, pressureInputControl1Value1);
	}

	public double getPressureInputControl1Value2() {
		return extras.getDouble(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE2, 0);
	}

	public void setPressureInputControl1Value2(double pressureInputControl1Value2) {
		extras.putDouble(Global.V2_PRESSURE_INPUT_CONTROL_1_VALUE2, pressureInputControl1Value2);
	}

	/**
	 * The range and offset for analog input 1 are separate doubles defaulting to 0; the matching
	 * factor below defaults to 1000 instead.
	 */
	public double getDMAnalogInput1Range() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT1_RANGE, 0);
	}

	public void setDMAnalogInput1Range(double dMAnalogInput1Range) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT1_RANGE, dMAnalogInput1Range);
	}

	public double getDMAnalogInput1Offset() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT1_OFFSET, 0);
	}

	public void setDMAnalogInput1Offset(double dMAnalogInput1Offset) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT1_OFFSET, dMAnalogInput1Offset);
	}

	/**
	 * Mirrors the first sensor's flags under keys with a 2 suffix; the two sets are stored
	 * independently.
	 */
	public boolean isPressureSensor2Flag() {
		return extras.getBoolean(Global.V2_PRESSURE_SENSOR_FLAG2, false);
	}

	public void setPressureSensor2Flag(boolean pressureSensor2Flag) {
		extras.putBoolean(Global.V2_PRESSURE_SENSOR_FLAG2, pressureSensor2Flag);
	}

	public boolean isPressureTDHOverrideFlag2() {
		return extras.getBoolean(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG2, false);
	}

	public void setPressureTDHOverrideFlag2(boolean pressureTDHOverrideFlag2) {
		extras.putBoolean(Global.V2_PRESSURE_TDH_OVERRIDE_FLAG2, pressureTDHOverrideFlag2);
	}

	public boolean isPressureWLMFlag2() {
		return extras.getBoolean(Global.V2_PRESSURE_WLM_FLAG2, false);
	}

	public void setPressureWLMFlag2(boolean pressureWLMFlag2) {
		extras.putBoolean(Global.V2_PRESSURE_WLM_FLAG2, pressureWLMFlag2);
	}

	/**
	 * Analog input 2 range and offset repeat the input 1 pattern under their own keys.
	 */
	public double getDMAnalogInput2Range() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT2_RANGE, 0);
	}
	public void setDMAnalogInput2Range(double DMAnalogInput2Range) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT2_RANGE, DMAnalogInput2Range);
	}

	public double getDMAnalogInput2Offset() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT2_OFFSET, 0);
	}

	public void setDMAnalogInput2Offset(double DMAnalogInput2Offset) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT2_OFFSET, DMAnalogInput2Offset);
	}

	/**
	 * TDH value defaults to 0.0 when absent.
	 */
	public double getTDHValue() {
		return extras.getDouble(Global.V2_TDH_VALUE, 0);
	}

	public void setTDHValue(double tDHValue) {
		extras.putDouble(Global.V2_TDH_VALUE, tDHValue);
	}

	/**
	 * Int setting code with default 0, paired with the double set point and stop values that
	 * follow.
	 */
	public int getConstantValueSetting() {
		return extras.getInt(Global.V2_CONSTANT_SETTING, 0);
	}

	public void setConstantValueSetting(int constantValueSetting) {
		extras.putInt(Global.V2_CONSTANT_SETTING, constantValueSetting);
	}

	/**
	 * Read with getDouble, so a set point must be stored through setConstantSetPointValue or
	 * another putDouble to be returned.
	 */
	public double getConstantSetPointValue() {
		return extras.getDouble(Global.V2_SET_POINT_VALUE, 0);
	}

	public void setConstantSetPointValue(double constantSetPointValue) {
		extras.putDouble(Global.V2_SET_POINT_VALUE, constantSetPointValue);
	}


	public double getConstantMinStopValue() {
		return extras.getDouble(Global.V2_CONSTANT_MIN_STOP_VALUE, 0);
	}

	public void setConstantMinStopValue(double constantMinStopValue) {
		extras.putDouble(Global.V2_CONSTANT_MIN_STOP_VALUE, constantMinStopValue);
	}

	/**
	 * The PID gains are floats, unlike the neighbouring doubles. Example: a value stored under
	 * this key with putDouble would read back as 0 here, because getFloat returns its default on a
	 * type mismatch.
	 */
	public float getPidKpValue() {
		return extras.getFloat(Global.V2_PID_KP_VALUE, 0);
	}

	public void setPidKpValue(float pidKpValue) {
		extras.putFloat(Global.V2_PID_KP_VALUE,pidKpValue);
	}

	public float getPidKiValue() {
		return extras.getFloat(Global.V2_PID_KI_VALUE, 0);
	}

	public void setPidKiValue(float pidKiValue) {
		extras.putFloat(Global.V2_PID_KI_VALUE, pidKiValue);
	}

	/**
	 * The amount setting is an int code and the amount value a double, both 0 until written.
	 */
	public int getAmountControlSetting() {
		return extras.getInt(Global.V2_AMOUNT_SETTING, 0);
	}

	public void setAmountControlSetting(int amountControlSetting) {
		extras.putInt(Global.V2_AMOUNT_SETTING, amountControlSetting);
	}

	public double getAmountValue() {
		return extras.getDouble(Global.V2_AMOUNT_VALUE, 0);
	}

	public void setAmountValue(double amountValue) {
		extras.putDouble(Global.V2_AMOUNT_VALUE, amountValue);
	}

	/**
	 * Minimum speed check and current limit flags are independent booleans defaulting to false.
	 */
	public boolean isMinSpeedCheckFlag() {
		return extras.getBoolean(Global.V2_MIN_SPEED_CHECK_FLAG, false);
	}

	public void setMinSpeedCheckFlag(boolean minSpeedCheckFlag) {
		extras.putBoolean(Global.V2_MIN_SPEED_CHECK_FLAG, minSpeedCheckFlag);
	}

	public boolean isCurrentLimitFlag() {
		return extras.getBoolean(Global.V2_CURRENT_LIMIT_FLAG, false);
	}

	public void setCurrentLimitFlag(boolean currentLimitFlag) {
		extras.putBoolean(Global.V2_CURRENT_LIMIT_FLAG, currentLimitFlag);
	}


	/**
	 * Battery-mode high-run is stored apart from the battery mode flag, so it keeps its value
	 * while that mode is off.
	 */
	public boolean isBatteryModeHighRunFlag() {
		return extras.getBoolean(Global.V2_BATTERY_MODE_HIGH_RUN_FLAG, false);
	}

	public void setBatteryModeHighRunFlag(boolean batteryModeHighRunFlag) {
		extras.putBoolean(Global.V2_BATTERY_MODE_HIGH_RUN_FLAG, batteryModeHighRunFlag);
	}

	/**
	 * False-flow prevention and credit mode flags follow the same false default.
	 */
	public boolean isStopFalseFlowPreventionFlag() {
		return extras.getBoolean(Global.V2_STOP_FALSE_FLOW_PREVENTION, false);
	}

	public void setStopFalseFlowPreventionFlag(boolean stopFalseFlowPreventionFlag) {
		extras.putBoolean(Global.V2_STOP_FALSE_FLOW_PREVENTION, stopFalseFlowPreventionFlag);
	}

	public boolean isCreditModeFlag() {
		return extras.getBoolean(Global.V2_CREDIT_MODE_FLAG, false);
	}

	public void setCreditModeFlag(boolean creditModeFlag) {
		extras.putBoolean(Global.V2_CREDIT_MODE_FLAG, creditModeFlag);
	}


	/**
	 * The current limit, minimum speed and waiting time values are doubles that read 0.0 when
	 * absent.
	 */
	public double getCurrentLimitValue() {
		return extras.getDouble(Global.V2_CURRENT_LIMIT_VALUE, 0);
	}

	public void setCurrentLimitValue(double currentLimitValue) {
		extras.putDouble(Global.V2_CURRENT_LIMIT_VALUE, currentLimitValue);
	}

	public double getMinSpeedValue() {
		return extras.getDouble(Global.V2_MIN_SPEED_VALUE, 0);
	}

	public void setMinSpeedValue(double minSpeedValue) {
		extras.putDouble(Global.V2_MIN_SPEED_VALUE, minSpeedValue);
	}

	public double getMinSpeedWaitingTime() {
		return extras.getDouble(Global.V2_MIN_SPEED_WAITING_TIME, 0);
	}

	public void setMinSpeedWaitingTime(double minSpeedWaitingTime) {
		extras.putDouble(Global.V2_MIN_SPEED_WAITING_TIME, minSpeedWaitingTime);
	}

	/**
	 * Power limit flag and value are kept apart, like the other limit pairs.
	 */
	public boolean isPowerLimitFlag() {
		return extras.getBoolean(Global.V2_POWER_LIMIT_FLAG, false);
	}

	public void setPowerLimitFlag(boolean powerLimitFlag) {
		extras.putBoolean(Global.V2_POWER_LIMIT_FLAG, powerLimitFlag);
	}

	public double getPowerLimitValue() {
		return extras.getDouble(Global.V2_POWER_LIMIT_VALUE, 0);
	}

	public void setPowerLimitValue(double powerLimitValue) {
		extras.putDouble(Global.V2_POWER_LIMIT_VALUE, powerLimitValue);
	}

	/**
	 * The constant value, daily amount and credit mode sources are int codes, each defaulting to
	 * 0.
	 */
	public int getConstantValueSource() {
		return extras.getInt(Global.V2_CONSTANT_VALUE_SOURCE, 0);
	}

	public void setConstantValueSource(int constantValueSource) {
		extras.putInt(Global.V2_CONSTANT_VALUE_SOURCE, constantValueSource);
	}

	public int getDailyAmountSource() {
		return extras.getInt(Global.V2_DAILY_AMOUNT_SOURCE, 0);
	}

	public void setDailyAmountSource(int dailyAmountSource) {
		extras.putInt(Global.V2_DAILY_AMOUNT_SOURCE, dailyAmountSource);
	}

	public int getCreditModeSource() {
		return extras.getInt(Global.V2_CREDIT_MODE_SOURCE, 0);
	}

	public void setCreditModeSource(int creditModeSource) {
		extras.putInt(Global.V2_CREDIT_MODE_SOURCE, creditModeSource);
	}


	/**
	 * The key constant is spelled OUPUT; the getter and setter must use that same constant to
	 * reach the same entry.
	 */
	public int getBinaryOutputSettings() {
		return extras.getInt(Global.V2_BINARY_OUPUT_SETTINGS, 0);
	}

	public void setBinaryOutputSettings(int binaryOutputSettings) {
		extras.putInt(Global.V2_BINARY_OUPUT_SETTINGS, binaryOutputSettings);
	}


	/**
	 * Amount reset time is an int stored as given, with no range check here.
	 */
	public int getAmountResetTime() {
		return extras.getInt(Global.V2_AMOUNT_RESET_TIME, 0);
	}

	public void setAmountResetTime(int amountResetTime) {
		extras.putInt(Global.V2_AMOUNT_RESET_TIME, amountResetTime);
	}

	/**
	 * The sun sensor modifier and serial id are ints with default 0, so an unset serial reads as
	 * 0.
	 */
	public int getSunSensorModifierValue() {
		return extras.getInt(Global.V2_SUNSENSOR_MODIFIER_VALUE, 0);
	}

	public void setSunSensorModifierValue(int sunSensorModifierValue) {
		extras.putInt(Global.V2_SUNSENSOR_MODIFIER_VALUE, sunSensorModifierValue);
	}

	public int getSunSensorSerialId() {
		return extras.getInt(Global.V2_SUNSENSOR_SERIAL_NO, 0);
	}

	public void setSunSensorSerialId(int sunSensorSerialId) {
		extras.putInt(Global.V2_SUNSENSOR_SERIAL_NO, sunSensorSerialId);
	}

	/**
	 * The atmospheric possible flag and the per-input atmospheric flags are stored separately;
	 * none of them sets another.
	 */
	public boolean isAtmosphericPossibleFlag() {
		return extras.getBoolean(Global.V2_ATMOSPHERIC_POSSIBLE, false);
	}

	public void setAtmosphericPossibleFlag(boolean atmosphericPossibleFlag) {
		extras.putBoolean(Global.V2_ATMOSPHERIC_POSSIBLE, atmosphericPossibleFlag);
	}

	public boolean isAtmosphericInput1Flag() {
		return extras.getBoolean(Global.V2_ATMOSPHERIC_INPUT_1_FLAG, false);
	}

	public void setAtmosphericInput1Flag(boolean atmosphericInput1Flag) {
		extras.putBoolean(Global.V2_ATMOSPHERIC_INPUT_1_FLAG, atmosphericInput1Flag);
	}

	public boolean isAtmosphericInput2Flag() {
		return extras.getBoolean(Global.V2_ATMOSPHERIC_INPUT_2_FLAG, false);
	}

	public void setAtmosphericInput2Flag(boolean atmosphericInput2Flag) {
		extras.putBoolean(Global.V2_ATMOSPHERIC_INPUT_2_FLAG, atmosphericInput2Flag);
	}

	/**
	 * UART activation flag, defaulting to false.
	 */
	public boolean isActivateUartFlag() {
		return extras.getBoolean(Global.V2_ACTIVATE_UART_FLAG, false);
	}

	public void setActivateUartFlag(boolean activateUartFlag) {
		extras.putBoolean(Global.V2_ACTIVATE_UART_FLAG, activateUartFlag);
	}

	/**
	 * Defaults to 1000 rather than 0, so an unset factor yields 1000; after
	 * setDMAnalogInput1Factor(250) it yields 250.
	 */
	public double getDMAnalogInput1Factor() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT1_FACTOR, 1000);
	}

	public void setDMAnalogInput1Factor(double dMAnalogInput1Factor) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT1_FACTOR, dMAnalogInput1Factor);
	}

	/**
	 * Same 1000 default as input 1.
	 */
	public double getDMAnalogInput2Factor() {
		return extras.getDouble(Global.V2_DM_ANALOG_INPUT2_FACTOR, 1000);
	}

	public void setDMAnalogInput2Factor(double dMAnalogInput2Factor) {
		extras.putDouble(Global.V2_DM_ANALOG_INPUT2_FACTOR, dMAnalogInput2Factor);
	}

	/**
	 * The delay for pressure control 1 is an int defaulting to 0.
	 */
	public int getPressureControl1Delay() {
		return extras.getInt(Global.V2_PRESSURE_CONTROL_1_DELAY, 0);
	}

	public void setPressureControl1Delay(int pressureControl1Delay) {
		extras.putInt(Global.V2_PRESSURE_CONTROL_1_DELAY, pressureControl1Delay);
	}

	/**
	 * The maximum stop value complements getConstantMinStopValue above; both are doubles
	 * defaulting to 0.
	 */
	public double getConstantMaxStopValue() {
		return extras.getDouble(Global.V2_CONSTANT_MAX_STOP_VALUE, 0);
	}

	public void setConstantMaxStopValue(double constantMaxStopValue) {
		extras.putDouble(Global.V2_CONSTANT_MAX_STOP_VALUE, constantMaxStopValue);
	}

	/**
	 * The minimum and maximum accept times are ints defaulting to 0. No ordering between them is
	 * enforced.
	 */
	public int getConstantMinAcceptTime() {
		return extras.getInt(Global.V2_CONSTANT_MIN_ACCEPT_TIME, 0);
	}

	public void setConstantMinAcceptTime(int constantMinAcceptTime) {
		extras.putInt(Global.V2_CONSTANT_MIN_ACCEPT_TIME, constantMinAcceptTime);
	}

	public int getConstantMaxAcceptTime() {
		return extras.getInt(Global.V2_CONSTANT_MAX_ACCEPT_TIME, 0);
	}

	public void setConstantMaxAcceptTime(int constantMaxAcceptTime) {
		extras.putInt(Global.V2_CONSTANT_MAX_ACCEPT_TIME, constantMaxAcceptTime);
	}

	/**
	 * The evo, minimum-restart and maximum-restart settings are int codes defaulting to 0.
	 */
	public int getConstantEvoSettings() {
		return extras.getInt(Global.V2_CONSTANT_EVO_SETTINGS, 0);
	}

	public void setConstantEvoSettings(int constantEvoSettings) {
		extras.putInt(Global.V2_CONSTANT_EVO_SETTINGS, constantEvoSettings);
	}

	public int getConstantMinRestartSettings() {
		return extras.getInt(Global.V2_CONSTANT_MIN_RESTART_SETTINGS, 0);
	}

	public void setConstantMinRestartSettings(int constantMinRestartSettings) {
		extras.putInt(Global.V2_CONSTANT_MIN_RESTART_SETTINGS, constantMinRestartSettings);
	}

	public int getConstantMaxRestartSettings() {
		return extras.getInt(Global.V2_CONSTANT_MAX_RESTART_SETTINGS, 0);
	}

	public void setConstantMaxRestartSettings(int constantMaxRestartSettings) {
		extras.putInt(Global.V2_CONSTANT_MAX_RESTART_SETTINGS, constantMaxRestartSettings);
	}

	/**
	 * Defaults to 1, not 0. A fresh Bundle yields 1 until setConstantMinRestartValue stores
	 * something else, including 0.
	 */
	public int getConstantMinRestartValue() {
		return extras.getInt(Global.V2_CONSTANT_MIN_RESTART_VALUE, 1);
	}

	public void setConstantMinRestartValue(int constantMinRestartValue) {
		extras.putInt(Global.V2_CONSTANT_MIN_RESTART_VALUE, constantMinRestartValue);

	}

	/**
	 * Also defaults to 1, matching the minimum restart value.
	 */
	public int getConstantMaxRestartValue() {
		return extras.getInt(Global.V2_CONSTANT_MAX_RESTART_VALUE, 1);
	}

	public void setConstantMaxRestartValue(int constantMaxRestartValue) {
		extras.putInt(Global.V2_CONSTANT_MAX_RESTART_VALUE, constantMaxRestartValue);

	}

	/**
	 * The second pressure control mirrors the first's flag, values and delay under keys with a 2
	 * suffix.
	 */
	public boolean isPressureInputControl2Flag() {
		return extras.getBoolean(Global.V2_PRESSURE_INPUT_CONTROL_2_FLAG, false);
	}

	public void setPressureInputControl2Flag(boolean pressureInputControl2Flag) {
		extras.putBoolean(Global.V2_PRESSURE_INPUT_CONTROL_2_FLAG, pressureInputControl2Flag);

	}

	/**
	 * Defaults to true like its control 1 counterpart, so it reads true until explicitly set
	 * false.
	 */
	public boolean isPressureSwitchControl2Flag() {
		return extras.getBoolean(Global.V2_PRESSURE_SWITCH_CONTROL_2_FLAG, true);
	}

	public void setPressureSwitchControl2Flag(boolean pressureSwitchControl2Flag) {
		extras.putBoolean(Global.V2_PRESSURE_SWITCH_CONTROL_2_FLAG, pressureSwitchControl2Flag);
	}

	/**
	 * The two values for input control 2 are independent doubles, 0.0 until written.
	 */
	public double getPressureInputControl2Value1() {
		return extras.getDouble(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE1, 0);
	}

	public void setPressureInputControl2Value1(double pressureInputControl2Value1) {
		extras.putDouble(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE1, pressureInputControl2Value1);
	}

	public double getPressureInputControl2Value2() {
		return extras.getDouble(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE2, 0);
	}

	public void setPressureInputControl2Value2(double pressureInputControl2Value2) {
		extras.putDouble(Global.V2_PRESSURE_INPUT_CONTROL_2_VALUE2, pressureInputControl2Value2);
	}

	public int getPressureControl2Delay() {
		return extras.getInt(Global.V2_PRESSURE_CONTROL_2_DELAY, 0);
	}

	public void setPressureControl2Delay(int pressureControl2Delay) {
		extras.putInt(Global.V2_PRESSURE_CONTROL_2_DELAY, pressureControl2Delay);
	}

	/**
	 * Password and weak-grid mode flags both default to false.
	 */
	public boolean isPasswordActiveFlag() {
		return extras.getBoolean(Global.V2_PASSWORD_ACTIVE, false);
	}

	public void setPasswordActiveFlag(boolean passwordActiveFlag) {
		extras.putBoolean(Global.V2_PASSWORD_ACTIVE, passwordActiveFlag);
	}

	public boolean isWeakGridModeFlag() {
		return extras.getBoolean(Global.V2_WEAK_GRID_MODE, false);
	}

	public void setWeakGridModeFlag(boolean weakGridModeFlag) {
		extras.putBoolean(Global.V2_WEAK_GRID_MODE, weakGridModeFlag);
	}

	/**
	 * The two speed potentiometer flags are independent booleans under separate keys.
	 */
	public boolean isSpeedPoti1Flag() {
		return extras.getBoolean(Global.V2_SPEED_POTI_1_FLAG, false);
	}

	public void setSpeedPoti1Flag(boolean speedPoti1Flag) {
		extras.putBoolean(Global.V2_SPEED_POTI_1_FLAG, speedPoti1Flag);
	}

	public boolean isSpeedPoti2Flag() {
		return extras.getBoolean(Global.V2_SPEED_POTI_2_FLAG, false);
	}

	public void setSpeedPoti2Flag(boolean speedPoti2Flag) {
		extras.putBoolean(Global.V2_SPEED_POTI_2_FLAG, speedPoti2Flag);
	}
	
	/**
	 * Surface pump flag, default false; the setter stores its argument unchanged.
	 */
	public boolean isSurfacePumpFlag() {
		return extras.getBoolean(Global.V2_SURFACE_PUMP_FLAG, false);
	}
	
	public void setSurfacePumpFlag(boolean surfacePupmFlag) {
		extras.putBoolean(Global.V2_SURFACE_PUMP_FLAG, surfacePupmFlag);
	}
	
	/**
	 * The leasing mode flag and value are stored separately, so the value is kept while the mode
	 * is disabled.
	 */
	public boolean isLeasingModeEnabled() {
		return extras.getBoolean(Global.V2_LEASING_MODE_ENABLED, false);
	}
	
	public void setLeasingModeEnabled(boolean leasingModeEnabled) {
		extras.putBoolean(Global.V2_LEASING_MODE_ENABLED, leasingModeEnabled);
	}
	
	/**
	 * The leasing value reads 0 when absent.
	 */
	public int getLeasingModeValue() {
		return extras.getInt(Global.V2_LEASING_MODE_VALUE, 0);
	}
	
	public void setLeasingModeValue(int leasingModeValue) {
		extras.putInt(Global.V2_LEASING_MODE_VALUE, leasingModeValue);
	}
	/**
	 * Called only by the guarded pump-identity accessors when extras is null. It first records an
	 * error-level event through BaseUtils, then kills this app's own process by its pid.
	 */
	private void closeApp() {
		BaseUtils.logMintEventWithLevel(TAG, "closeApp: extras are null!", MintLogLevel.Error);
		Process.killProcess(Process.myPid());
	}
}
