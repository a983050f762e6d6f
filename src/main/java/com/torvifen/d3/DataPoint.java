/*
 * Serializable holder pairing a time string with a flow value and its unit, stored as given
 * without parsing or checks.
 */
package com.torvifen.d3;

import java.io.Serializable;

public class DataPoint implements Serializable {

    private static final long serialVersionUID = 4990064484446119372L;
    public String time;
    public double flow;
    public String flowUnit;

    public DataPoint(String time, double flow, String flowUnit) {
        this.time = time;
        this.flow = flow;
        this.flowUnit = flowUnit;
    }

}
