/*
 * Serves fixed demonstration series for charts in place of measured pump data. The constructor
 * records a pump type and builds five per-second series for one hour, each mostly -1 with seven
 * sampled slots whose values depend on that type. The day, month, year, seven-day and thirty-day
 * getters each pick between two hard-coded tables by the same test: type 1 or 3 gets the
 * unsuffixed table, every other type gets the _psk one. All getters hand back the stored arrays
 * themselves, so a caller that writes into one changes what later calls on this instance return.
 */
package com.torvifen.data.chart;

import java.util.Arrays;

public class DemoPump {

    /**
     * Always overwritten by the constructor; 0, like 2 or any value other than 1 and 3, would
     * select the _psk tables.
     */
    private int demoPumpType = 0;
    /**
     * Twenty-four entries, one per hour; hours 0 to 5 and 17 to 23 are 0, and
     * getDayRunningTime()[11] returns 1 for a type 1 or 3 pump.
     */
    private double[] demoRunDay = {0, 0, 0, 0, 0, 0, .1, .2, .6, .95, .98, 1, 1, .97,
            .8, .4, .1, 0 ,0 , 0, 0, 0, 0, 0};

    private double[] demoOutDay = {0, 0, 0, 0, 0, 0, 0, .5, 1.2, 1.75, 2.2, 2.4, 2.3, 1.8,
            1.4, 1.2, .5, 0 ,0 , 0, 0, 0, 0, 0};

    /**
     * Thirty-one daily entries; demoRunMonth_psk holds the same values, so getMonthRunningTime
     * returns equal numbers for every type, and demoOutMonth and demoOutThirtyDays repeat them
     * too.
     */
    private double[] demoRunMonth = {10, 10.5, 10.3, 12, 14, 13.8, 13, 13, 12.5, 12.3, 13,
            13, 11 ,10.4 ,10.7 ,10.9, 11.9, 14.2, 14, 13.8, 11.1, 12.5, 12.9, 14.1, 14.2,
            13, 13.5, 13.1, 12.5, 12, 11};

    private double[] demoOutMonth = {10, 10.5, 10.3, 12, 14, 13.8, 13, 13, 12.5, 12.3, 13,
            13, 11 ,10.4 ,10.7 ,10.9, 11.9, 14.2, 14, 13.8, 11.1, 12.5, 12.9, 14.1, 14.2,
            13, 13.5, 13.1, 12.5, 12, 11};

    /**
     * Twelve monthly entries, identical to demoRunYear_psk, so getYearRunningTime gives the same
     * numbers for any type.
     */
    private double[] demoRunYear = {340, 430, 530, 540, 540, 570, 570, 570, 530, 410, 330, 290};

    private double[] demoOutYear = {185, 198, 210, 230, 235, 240, 235, 230, 222, 200, 190, 185};

    private double[] demoRunDay_psk = {0, 0, 0, 0, 0, 0, .1, .2, .8, .95, .98, 1, 1, .97,
            .8, .4, .1, 0 ,0 , 0, 0, 0, 0, 0};

    /**
     * Non-zero from index 6 to 16, whereas demoOutDay stays 0 at index 6 and starts at index 7.
     */
    private double[] demoOutDay_psk = {0, 0, 0, 0, 0, 0, 5.87, 10.7, 17.6, 22.9, 24.5, 23.7, 22.4,
            21.7, 19.4, 14.6, 8.76, 0, 0, 0, 0, 0 ,0, 0};

    private double[] demoRunMonth_psk = {10, 10.5, 10.3, 12, 14, 13.8, 13, 13, 12.5, 12.3, 13,
            13, 11 ,10.4 ,10.7 ,10.9, 11.9, 14.2, 14, 13.8, 11.1, 12.5, 12.9, 14.1, 14.2,
            13, 13.5, 13.1, 12.5, 12, 11};

    private double[] demoOutMonth_psk = {160, 160.5, 160.3, 165, 180, 190.8, 190, 180, 190.5, 190.3, 160,
            170, 170 ,160.4 ,170.7 ,160.9, 150.9, 180.2, 170, 170.8, 160.1, 160.5, 170.9, 180.1, 180.2,
            190, 170.5, 150.1, 160.5, 160, 150};

    private double[] demoRunYear_psk = {340, 430, 530, 540, 540, 570, 570, 570, 530, 410, 330, 290};

    private double[] demoOutYear_psk = {3100, 3300, 4200, 4400, 4700, 4900, 4800, 5000, 4200, 3800, 3000, 2600};

    private double[] demoEnergyDay = {0, 0, 0, 0, 0, 0, 100, 200, 600, 950, 980, 1000, 1000, 970,
            800, 400, 100, 0 ,0 , 0, 0, 0, 0, 0};

    private double[] demoEnergyDay_psk = {0, 0, 0, 0, 0, 0, 1000, 2000, 6000, 9500, 9800, 10000, 10000, 9700,
            800, 4000, 1000, 0, 0, 0, 0, 0 ,0, 0};

    /**
     * Seven daily entries; the thirty-day tables below hold 31 entries, the same length as the
     * month tables.
     */
    private double[] demoEnergySevenDays = {5000, 5500, 5300, 6000, 7000, 7800, 7300};

    private double[] demoEnergySevenDays_psk = {80000, 85000, 80300, 70000, 85000, 88000, 90000};

    private double[] demoEnergyThirtyDays = {5000, 5500, 5300, 6000, 7000, 7800, 7000, 7100, 6500, 6300,
            7000, 7300, 6000, 6400, 6500, 5900, 6900, 7200 ,7000, 7800, 7100, 7500, 7900, 7100,
            7200, 7000, 7500, 7100, 7500, 6000, 6000};

    private double[] demoEnergyThirtyDays_psk = {80000, 80500, 85000, 80000, 80400, 88020, 83000, 83000,
            82500, 82300, 83000, 83000, 81000, 80400, 80700, 80900, 71900, 82002, 80020, 73800,
            71100, 72500, 72900, 74100, 74200, 73000, 73500, 73100, 72500, 72000, 71000};

    private double[] demoOutSevenDays = {10, 10.5, 10.3, 12, 14, 13.8, 13};

    private double[] demoOutSevenDays_psk = {160, 160.5, 160.3, 165, 180, 190.8, 190};

    private double[] demoOutThirtyDays = {10, 10.5, 10.3, 12, 14, 13.8, 13, 13, 12.5, 12.3, 13,
            13, 11 ,10.4 ,10.7 ,10.9, 11.9, 14.2, 14, 13.8, 11.1, 12.5, 12.9, 14.1, 14.2,
            13, 13.5, 13.1, 12.5, 12, 11};

    private double[] demoOutThirtyDays_psk = {160, 160.5, 160.3, 160.5, 180, 190.8, 190, 180, 190.5, 190.3, 160,
            170, 170 ,160.4 ,170.7 ,160.9, 150.9, 180.2, 170, 170.8, 160.1, 160.5, 170.9, 180.1, 180.2,
            190, 170.5, 150.1, 160.5, 160, 150};

    // Hourly series with one slot per second; -1 marks slots without a value.
    private double[] demeFlowHourvalue = new double[3600];
    private double[] demoSpeedHourValue = new double[3600];
    private double[] demoVoltageHourValue = new double[3600];
    private double[] demoCurrentHour = new double[3600];
    private double[] demoPressureHour = new double[3600];

    /**
     * Any int is accepted without a range check; only 1 and 3 are tested, here and in every table
     * getter, so the hourly series and the tables always come from the same branch.
     */
    public DemoPump(int pumpType){

        demoPumpType = pumpType;

        // Filling with -1 first is what marks every slot outside the seven written below as empty;
        // without it the Java default 0 would read as a real zero sample.
        Arrays.fill(demeFlowHourvalue, -1.0);
        Arrays.fill(demoSpeedHourValue, -1.0);
        Arrays.fill(demoVoltageHourValue, -1.0);
        Arrays.fill(demoCurrentHour, -1.0);
        Arrays.fill(demoPressureHour, -1.0);

        // Both branches write the same seven slots, 0 and then every 600 from 500 to 3500, so 3593
        // of the 3600 slots stay at -1 whichever type is chosen.
        if(pumpType==1||pumpType==3) {

            // Type 1 or 3: speed climbs from 1 at slot 0 to 3200 at slot 1700 while flow goes from
            // 0.2 to 2.3 over the same slots.
            demoSpeedHourValue[0]    = 1;
            demoSpeedHourValue[500]  = 1000;
            demoSpeedHourValue[1100] = 2100;
            demoSpeedHourValue[1700] = 3200;
            demoSpeedHourValue[2300] = 3300;
            demoSpeedHourValue[2900] = 3000;
            demoSpeedHourValue[3500] = 3200;

            demeFlowHourvalue[0]     = 0.2;
            demeFlowHourvalue[500]   = 1.5;
            demeFlowHourvalue[1100]  = 2.2;
            demeFlowHourvalue[1700]  = 2.3;
            demeFlowHourvalue[2300]  = 2.3;
            demeFlowHourvalue[2900]  = 2.4;
            demeFlowHourvalue[3500]  = 2.4;

            demoVoltageHourValue[0]     =   58;
            demoVoltageHourValue[500]   =   60;
            demoVoltageHourValue[1100]  =   64;
            demoVoltageHourValue[1700]  =   65;
            demoVoltageHourValue[2300]  =   65.2;
            demoVoltageHourValue[2900]  =   65;
            demoVoltageHourValue[3500]  =   65.1;

            demoCurrentHour[0]     =   0.2;
            demoCurrentHour[500]   =   1.2;
            demoCurrentHour[1100]  =   2.4;
            demoCurrentHour[1700]  =   7.6;
            demoCurrentHour[2300]  =   8.1;
            demoCurrentHour[2900]  =   7.9;
            demoCurrentHour[3500]  =   8.0;

            demoPressureHour[0]     =   1.1;
            demoPressureHour[500]   =   1.2;
            demoPressureHour[1100]  =   1.3;
            demoPressureHour[1700]  =   1.3;
            demoPressureHour[2300]  =   1.5;
            demoPressureHour[2900]  =   1.6;
            demoPressureHour[3500]  =   1.6;

        }else{

            // Any other type: the scales differ, e.g. voltage runs 580 to 603 against 58 to 65.2
            // above, and speed peaks at 51 at slot 2300.
            demoSpeedHourValue[0]    = 1 ;
            demoSpeedHourValue[500]  = 30 ;
            demoSpeedHourValue[1100] = 40;
            demoSpeedHourValue[1700] = 50;
            demoSpeedHourValue[2300] = 51;
            demoSpeedHourValue[2900] = 50;
            demoSpeedHourValue[3500] = 50;

            demeFlowHourvalue[0]     = 2.2;
            demeFlowHourvalue[500]   = 10.2;
            demeFlowHourvalue[1100]  = 19.4;
            demeFlowHourvalue[1700]  = 28;
            demeFlowHourvalue[2300]  = 33.1;
            demeFlowHourvalue[2900]  = 32;
            demeFlowHourvalue[3500]  = 32.5;

            demoVoltageHourValue[0]     =   580;
            demoVoltageHourValue[500]   =   600;
            demoVoltageHourValue[1100]  =   598;
            demoVoltageHourValue[1700]  =   595;
            demoVoltageHourValue[2300]  =   602;
            demoVoltageHourValue[2900]  =   603;
            demoVoltageHourValue[3500]  =   601;

            demoCurrentHour[0]     =   5.2;
            demoCurrentHour[500]   =   11.2;
            demoCurrentHour[1100]  =   14.4;
            demoCurrentHour[1700]  =   17.6;
            demoCurrentHour[2300]  =   18.1;
            demoCurrentHour[2900]  =   17.9;
            demoCurrentHour[3500]  =   18.0;

            demoPressureHour[0]     =   2.1;
            demoPressureHour[500]   =   2.2;
            demoPressureHour[1100]  =   2.3;
            demoPressureHour[1700]  =   2.3;
            demoPressureHour[2300]  =   2.5;
            demoPressureHour[2900]  =   2.6;
            demoPressureHour[3500]  =   2.6;

        }

    }

    /**
     * Index is the slot within the hour, so getFlow()[1100] is 2.2 for type 1 or 3 and 19.4
     * otherwise, while a neighbouring slot such as 1101 reads -1.
     */
    public double[] getFlow(){
        return demeFlowHourvalue;
    }

    public double[] getSpeed(){
        return demoSpeedHourValue;
    }

    public double[] getVoltage(){
        return demoVoltageHourValue;
    }

    public double[] getCurrent(){
        return demoCurrentHour;
    }

    public double[] getPressure(){
        return demoPressureHour;
    }

    /**
     * The two day tables differ only at index 8, 0.6 for type 1 or 3 against 0.8 for any other
     * type.
     */
    public double[] getDayRunningTime(){
        if(demoPumpType==1||demoPumpType==3)
            return demoRunDay;
        else
            return demoRunDay_psk;
    }

    public double[] getDayOutput(){
        if(demoPumpType==1||demoPumpType==3)
            return demoOutDay;
        else
            return demoOutDay_psk;
    }

    /**
     * For type 1 or 3 each entry is 1000 times the matching demoRunDay entry, e.g. index 9 gives
     * 950 against 0.95.
     */
    public double[] getDayEnergy(){
        if(demoPumpType==1||demoPumpType==3)
            return demoEnergyDay;
        else
            return demoEnergyDay_psk;
    }

    public double[] getMonthRunningTime(){
        if(demoPumpType==1||demoPumpType==3)
            return demoRunMonth;
        else
            return demoRunMonth_psk;
    }

    public double[] getMonthOutput(){
        if(demoPumpType==1||demoPumpType==3)
            return demoOutMonth;
        else
            return demoOutMonth_psk;
    }

    public double[] getYearRunningTime(){
        if(demoPumpType==1||demoPumpType==3)
            return demoRunYear;
        else
            return demoRunYear_psk;
    }

    public double[] getYearOutput(){
        if(demoPumpType==1||demoPumpType==3)
            return demoOutYear;
        else
            return demoOutYear_psk;
    }

    /**
     * Index 6, the last of seven, returns 7300 for type 1 or 3 and 90000 otherwise.
     */
    public double[] getSevenDaysEnergy(){
        if(demoPumpType==1||demoPumpType==3)
            return demoEnergySevenDays;
        else
            return demoEnergySevenDays_psk;
    }

    public double[] getSevenDaysOutput(){
        if(demoPumpType==1||demoPumpType==3)
            return demoOutSevenDays;
        else
            return demoOutSevenDays_psk;
    }

    /**
     * Both thirty-day energy tables have 31 entries, so indexes 0 to 30 all hold a value.
     */
    public double[] getThirtyDaysEnergy(){
        if(demoPumpType==1||demoPumpType==3)
            return demoEnergyThirtyDays;
        else
            return demoEnergyThirtyDays_psk;
    }

    /**
     * demoOutThirtyDays repeats demoOutMonth, and demoOutThirtyDays_psk differs from
     * demoOutMonth_psk only at index 3, 160.5 against 165.
     */
    public double[] getThirtyDaysOutput(){
        if(demoPumpType==1||demoPumpType==3)
            return demoOutThirtyDays;
        else
            return demoOutThirtyDays_psk;
    }
}
