/*
 * Serializable record of a motor speed reading with its limits, set limits and two set-limit
 * flags, all public and assigned unchanged by the constructor. Its serialVersionUID equals that of
 * the other d3 holders, which is harmless because Java checks it per class.
 */
package com.torvifen.d3;

import java.io.Serializable;

public class MotorSpeedDataPoint implements Serializable {

    private static final long serialVersionUID = 4990012484446119372L;
    public double  speedValue;
    public double  minSpeed;
    public double  maxSpeed;
    public double  minSetSpeed;
    public double  maxSetSpeed;
    public boolean maxSetSpeedFlag;
    public boolean minSetSpeedFlag;

    /**
     * The flags come before their values' opposite order: maxSetSpeedFlag precedes
     * minSetSpeedFlag, so positional calls must match.
     */
    public MotorSpeedDataPoint(double  speedValue, double minSpeed, double maxSpeed,
                               double minSetSpeed, double maxSetSpeed, boolean maxSetSpeedFlag, boolean minSetSpeedFlag) {
        this.speedValue = speedValue;
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minSetSpeed = minSetSpeed;
        this.maxSetSpeed = maxSetSpeed;
        this.maxSetSpeedFlag = maxSetSpeedFlag;
        this.minSetSpeedFlag = minSetSpeedFlag;
    }
}
