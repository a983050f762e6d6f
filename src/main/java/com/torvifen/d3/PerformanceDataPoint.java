/*
 * Serializable record of one time string with flow, energy and flow unit, each stored by the
 * constructor exactly as passed.
 */
package com.torvifen.d3;

import java.io.Serializable;

public class PerformanceDataPoint implements Serializable {

    private static final long serialVersionUID = 4990012484446119372L;
    public String time;
    public double flow;
    public double energy;
    public String flowUnit;

    public PerformanceDataPoint(String time, double flow,double energy, String flowUnit) {
        this.time = time;
        this.flow = flow;
        this.energy = energy;
        this.flowUnit = flowUnit;
    }

}
