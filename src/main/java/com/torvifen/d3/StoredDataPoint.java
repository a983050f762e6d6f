/*
 * Serializable record of one stored sample: a symbol and date string plus voltage, current, flow,
 * speed and analogInput1 readings, copied into public fields with no conversion or checks.
 */
package com.torvifen.d3;

import java.io.Serializable;

public class StoredDataPoint implements Serializable {

    private static final long serialVersionUID = 4990012484446119372L;
    public String symbol;
    public String date;
    public double voltage;
    public double current;
    public double flow;
    public double speed;
    public double analogInput1;

    public StoredDataPoint(String symbol, String date, double voltage, double current,
            double flow, double speed, double analogInput1) {
        this.symbol = symbol;
        this.date = date;
        this.voltage = voltage;
        this.current = current;
        this.flow = flow;
        this.speed = speed;
        this.analogInput1 = analogInput1;
    }

}
