/*
 * Carries one snapshot of analog-input readings, limits, ranges, switches and control settings as
 * a plain Serializable record. Every field is public and mutable, and the single constructor only
 * assigns its 23 arguments, in declaration order, to the fields with the same names. Nothing is
 * computed, converted or validated, so the meaning of each value rests with the code that builds
 * and reads it.
 */
package com.torvifen.d3;

import java.io.Serializable;

public class AnalogDataPoint implements Serializable {

    /**
     * Fixing the UID keeps Java serialization from deriving one from the class shape, so streams
     * written before a compatible field change can still be read back.
     */
    private static final long serialVersionUID = 4990012484111119372L;
    /**
     * The three unit strings are stored as passed and may be null, since nothing checks them.
     */
    public String  analog1Unit;
    public String  analog2Unit;
    public String  analogCombinationUnit;
    public double  analogValue1;
    public double  analogValue2;
    public double  analogCombinationValue;
    public double  analogLimitValue1;
    public double  analogLimitValue2;
    public boolean pressureSwitch;
    public double  analog1Range;
    public double  analog2Range;
    public double  analogCombinationRange;
    public int     inputControlSource;
    public boolean analog2InputControl;
    public int     pumpOffbySensor;
    public double  analogLimit2Value1;
    public double  analogLimit2Value2;
    public boolean pressureSwitch2;
    public int     pumpStopbyConstantValue;
    public int     constantValueSettings;
    public int     constantValueSource;
    public int     constantEvoSettings;
    public double  maxStopValue;

    /**
     * Many arguments are adjacent doubles or ints, so swapping two of them, say analogValue1 and
     * analogValue2, still compiles and silently stores each value in the other's field; callers
     * must keep the declared order.
     */
    public AnalogDataPoint(String analog1Unit, String analog2Unit, String analogCombinationUnit, double analogValue1,
                           double analogValue2, double analogCombinationValue, double analogLimitValue1, double analogLimitValue2,
                           boolean pressureSwitch, double analog1Range, double analog2Range, double analogCombinationRange,
                           int inputControlSource, boolean analog2InputControl,
                           int pumpOffbySensor, double analogLimit2Value1, double analogLimit2Value2, boolean pressureSwitch2,
                           int pumpStopbyConstantValue, int constantValueSettings, int constantValueSource,
                           int constantEvoSettings, double maxStopValue) {
        this.analog1Unit = analog1Unit;
        this.analog2Unit = analog2Unit;
        this.analogCombinationUnit = analogCombinationUnit;
        this.analogValue1 = analogValue1;
        this.analogValue2 = analogValue2;
        this.analogCombinationValue = analogCombinationValue;
        this.analogLimitValue1 = analogLimitValue1;
        this.analogLimitValue2 = analogLimitValue2;
        this.pressureSwitch = pressureSwitch;
        this.analog1Range = analog1Range;
        this.analog2Range = analog2Range;
        this.analogCombinationRange = analogCombinationRange;
        this.inputControlSource = inputControlSource;
        this.analog2InputControl = analog2InputControl;
        this.pumpOffbySensor = pumpOffbySensor;
        this.analogLimit2Value1 = analogLimit2Value1;
        this.analogLimit2Value2 = analogLimit2Value2;
        this.pressureSwitch2 = pressureSwitch2;
        this.pumpStopbyConstantValue = pumpStopbyConstantValue;
        this.constantValueSettings = constantValueSettings;
        this.constantValueSource = constantValueSource;
        this.constantEvoSettings = constantEvoSettings;
        this.maxStopValue = maxStopValue;
    }

}
