/*
 * Turns raw measurement numbers into display strings in metric or US units. The unit system and a
 * minimal-format flag are chosen when an instance is built. outputString picks a path by
 * ValueType. The value goes through convertValue, which divides by the unitFactor entry for the
 * current row or applies a Celsius-to-Fahrenheit formula. It then goes through
 * roundValue/roundFactor and a DecimalFormat, and the unit sign from unitSign is appended. Both
 * tables are indexed by ValueType ordinal, so the enum order and the table columns must stay
 * aligned. Cable sizes move between list positions and stored size codes through CABLE_SIZE_MAP,
 * and two helpers render a seconds count as text with a matching title.
 */
package com.torvifen.base.utils;

import android.content.Context;

import com.torvifen.pumpscanner.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Both settings are set in the constructor. unitSetting is public and read on every call, so
 * changing it later switches tables for every later call on the same instance.
 */
public class Output {
    private static final String TAG = "Output";

    /**
     * Each constant's ordinal is the column index into both rows of unitFactor and unitSign.
     * Reordering or inserting a constant shifts every lookup, and a new constant needs a new
     * column in all four rows. Example: FLOW_RATE is ordinal 8, giving factor 0.227124672 and sign
     * "USG/min" in the US row.
     */
    public enum ValueType {
        NONE,
        ROTATIONAL_SPEED,
        PSK2_SPEED,
        VOLTAGE_DC,
        VOLTAGE_EC,
        CURRENT_DC,
        CURRENT_EC,
        /**
         * Both rows hold factor 1000 here, so a power value is divided by 1000 in either system
         * (1500 becomes 1.5, shown with "kW").
         */
        POWER,
        FLOW_RATE,
        VOLUME,
        PERCENTAGE,
        WATTPERSQM,
        /**
         * NONE, BOOLEAN and TIME_SPAN have empty unit signs in both rows, so they print without
         * unit or separator unless outputString supplies units itself, as it does for TIME_SPAN.
         */
        BOOLEAN,
        LENGTH_HEAD,
        PRESSURE,
        TEMPERATURE,
        CABLE_CROSSSECTION,
        TIME_SPAN,
        /**
         * Metric factor is 10000 and US factor 37854.112. convertValue divides by these and
         * roundFactor keeps four decimals, so 25000 in metric shows as "2.5 l/imp.".
         */
        PULSE_SEQUENCE,
        WATER_LEVEL,
        DENSITY,
        VOLUME_PRECISE,
        FLOW_RATE_PRECISE,
        PRESSURE_PRECISE
    }

    // CONVERT METRIC TO IMPERIAL (METRIC = 1, IMPERIAL BY DIVIDING)

    private double[][] unitFactor = {
            {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1000.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 10000, 1.0, 1.0, 1.0, 1.0, 1.0,},      /* metric */
            {1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1000.0, 0.227124672, 0.0037854112, 1.0, 1.0, 1.0, 0.3048, 0.0689475729, 1.0, 1.0, 1.0, 37854.112, 0.3048, 16.0256, 3.7854112, 0.227124672, 0.0689475729, },      /* US */
    };

    // UNIT SIGNS

    private String[][] unitSign = {
            {"", "rpm", "Hz", "V", "V EC", "A", "A EC", "kW", "m³/h", "m³", "%", "W/m²", "", "m", "bar", "C", "mm²", "", "l/imp.", "m", "kg/m³", "liters", "m³/h", "bar"},      /* metric */
            {"", "rpm", "Hz", "V", "V EC", "A", "A EC", "kW", "USG/min", "USG", "%", "W/m²", "", "ft", "psi", "F", "AWG", "", "USG/imp.", "ft", "lf/cbft", "USG", "USG/min", "psi"},      /* US */
    };

    /**
     * Maps a list position (0–32, matching the indexes of cableSizeName) to a stored size code.
     * Metric entries use tenths of mm²: 2.5 mm² is 25 and 240 mm² is 2400. Every value is
     * distinct, so the reverse search in getCableSizePosition has a single answer regardless of
     * HashMap iteration order.
     */
    private static final Map<Integer, Integer> CABLE_SIZE_MAP;

    static {
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, 25); // 2.5 mm2
        map.put(1, 40); // 4 mm2
        map.put(2, 60); // 6 mm2
        map.put(3, 80); // 8 mm2
        map.put(4, 100); // 10 mm2
        map.put(5, 160); // 16 mm2
        map.put(6, 250); // 25 mm2
        map.put(7, 21); // #14 AWG
        map.put(8, 33); // #12 AWG
        map.put(9, 53); // #10 AWG
        map.put(10, 84); // #8 AWG
        map.put(11, 133); // #6 AWG
        map.put(12, 168); // #5 AWG
        map.put(13, 212); // #4 AWG
        map.put(14, 336); // #2 AWG
        map.put(15, 424); // #1 AWG
        map.put(16, 534); // #0 AWG
        map.put(17, 674); // #00 AWG
        map.put(18, 850); // #000 AWG
        map.put(19, 1072); // #0000 AWG
        map.put(20, 1270); // 250 MCM
        map.put(21, 1520); // 300 MCM
        map.put(22, 1770); // 350 MCM
        map.put(23, 2030); // 400 MCM
        map.put(24, 2530); // 500 MCM
        map.put(25, 350); // 35 mm2
        map.put(26, 500); // 50 mm2
        map.put(27, 750); // 75 mm2
        map.put(28, 950); // 95 mm2
        map.put(29, 1200); // 120 mm2
        map.put(30, 1500); // 150 mm2
        map.put(31, 1850); // 185 mm2
        map.put(32, 2400); // 240 mm2
        // Wrapped read-only, so any put after class initialisation throws
        // UnsupportedOperationException.
        CABLE_SIZE_MAP = Collections.unmodifiableMap(map);
    }

    /**
     * Labels indexed by the same positions as the CABLE_SIZE_MAP keys; entry i labels code
     * getCableSize(i).
     */
    public String[] cableSizeName = {
            "2.5 mm²",
            "4 mm²",
            "6 mm²",
            "8 mm²",
            "10 mm²",
            "16 mm²",
            "25 mm²",
            "#14 AWG",
            "#12 AWG",
            "#10 AWG",
            "#8 AWG",
            "#6 AWG",
            "#5 AWG",
            "#4 AWG",
            "#2 AWG",
            "#1 AWG",
            "#0 AWG",
            "#00 AWG",
            "#000 AWG",
            "#0000 AWG",
            "250 MCM",
            "300 MCM",
            "350 MCM",
            "400 MCM",
            "500 MCM",
            "35 mm²",
            "50 mm²",
            "75 mm²",
            "95 mm²",
            "120 mm²",
            "150 mm²",
            "185 mm²",
            "240 mm²",
    };

    /**
     * Holds the first 15 labels of cableSizeName (positions 0–14) in the same order, so an index
     * into this list is also a valid CABLE_SIZE_MAP position.
     */
    public String[] cableSizePS1Name = {
            "2.5 mm²",
            "4 mm²",
            "6 mm²",
            "8 mm²",
            "10 mm²",
            "16 mm²",
            "25 mm²",
            "#14 AWG",
            "#12 AWG",
            "#10 AWG",
            "#8 AWG",
            "#6 AWG",
            "#5 AWG",
            "#4 AWG",
            "#2 AWG",
    };

    /**
     * Row index into unitFactor and unitSign, and also the index into Global.unitSystem.values().
     * Only rows 0 and 1 exist, so any other value makes the lookups throw
     * ArrayIndexOutOfBoundsException.
     */
    public int unitSetting; // METRIC = 0, US = 1

    /**
     * All four formats use the static US symbols, so output always uses '.' for decimals and ','
     * for grouping whatever the device locale. noDecimal has no grouping, while oneDecimal and
     * twoDecimal group thousands (1234.5 becomes "1,234.5").
     */
    private DecimalFormat noDecimal = new DecimalFormat("##0",                  formatSymbols);
    private DecimalFormat oneDecimal = new DecimalFormat(",##0.0",              formatSymbols);
    private DecimalFormat twoDecimal = new DecimalFormat(",##0.00",             formatSymbols);
    /**
     * Shows up to four decimals and drops trailing zeros (29.0 becomes "29", 2.50 becomes "2.5"),
     * with no grouping separator.
     */
    private DecimalFormat minimalDecimal = new DecimalFormat("####0.####",      formatSymbols);

    /**
     * When true, the default and PSK2_SPEED paths use minimalDecimal instead of picking a fixed
     * decimal count from roundFactor.
     */
    private boolean minimalSetting;

    /**
     * A true parUnitSetting selects the US row (1) and false the metric row (0). mbSetting becomes
     * minimalSetting.
     */
    public Output(boolean parUnitSetting, boolean mbSetting) {
        // UNIT SETTING - TRUE = US, FALSE = METRIC

        if (parUnitSetting) { // US
            unitSetting = 1;
        } else // METRIC
        {
            unitSetting = 0;
        }

        minimalSetting = mbSetting;
    }

    /**
     * Reverse lookup by a linear scan of the 33 keys; returns the position whose code equals
     * cableSizeInt (84 gives 10, "#8 AWG"). An unknown code returns 0, the same result as code 25
     * (2.5 mm²).
     */
    public int getCableSizePosition(int cableSizeInt) {
        for (Integer key: CABLE_SIZE_MAP.keySet()) {
            if (CABLE_SIZE_MAP.get(key).equals(cableSizeInt)) {
                return key;
            }
        }

        return 0;
    }

    /**
     * Precondition: position must be in 0–32. Otherwise get returns null and unboxing it to int
     * throws NullPointerException.
     */
    public int getCableSize(int position) {
        return CABLE_SIZE_MAP.get(position);
    }

    /**
     * printValue and printUnit decide which halves appear, and a space is added only when both are
     * non-empty. Example, US FLOW_RATE 10 in non-minimal mode: 10 / 0.227124672 = 44.03.
     * roundFactor is 2, so the value rounds to 44.0. The int factor 2 falls to noDecimal, giving
     * "44 USG/min".
     */
    public String outputString(double parValue, ValueType valueType, boolean printValue, boolean printUnit) {
        String value;
        String units = "";
        String seperator = "";

        // Pads to at least two digits (5 becomes "05") for the hour and minute parts of TIME_SPAN.
        DecimalFormat twoDigits = new DecimalFormat(",#00", formatSymbols);

        switch (valueType) {
            // Most types land here. Minimal mode rounds the raw input to a whole number before
            // converting: POWER 1499 becomes 1.499, then rounds to 1.5 and shows "1.5". A
            // fractional raw input therefore loses its fraction before any unit division.
            default:
                if(minimalSetting) {
                    if (printValue) {
                        value = minimalDecimal.format(roundValue(convertValue(Math.round(parValue), valueType, false), valueType));
                    } else {
                        value = "";
                    }
                } else {
                    if (printValue) {
                        parValue = convertValue(parValue, valueType, false);
                        // Casting the factor to int picks the decimal count: 10 gives one decimal
                        // and 100 gives two. Factors 0.001–0.2 cast to 0, and 2 stays 2; both
                        // reach default with no decimals. roundValue applies the same factor
                        // first, so with 0.2, 153 becomes 155 (nearest 5).
                        switch ((int)roundFactor(parValue, valueType)) {
                            case 1:
                                value = noDecimal.format(roundValue(parValue, valueType));
                                break;
                            case 10:
                                value = oneDecimal.format(roundValue(parValue, valueType));
                                break;
                            case 100:
                                value = twoDecimal.format(roundValue(parValue, valueType));
                                break;
                            default:
                                value = noDecimal.format(roundValue(parValue, valueType));
                        }
                    } else {
                        value = "";
                        units = "";
                    }
                }
                break;
            // The value is treated as minutes. 1440 or more shows whole hours only (1500 gives "25
            // h"). 61–1439 shows hours:minutes (90 gives "01:30 h"). 60 or less shows plain
            // minutes (45 gives "45 mins"). The int casts truncate rather than round. Units are
            // set here, so the table lookup below is skipped.
            case TIME_SPAN:
                if (parValue >= 24 * 60) {
                    if (printValue)
                        value = twoDigits.format((int) (parValue / 60));
                    else
                        value = "";
                    if (printUnit)
                        units = "h";
                    else
                        units = "";
                } else if (parValue > 60) {
                    if (printValue)
                        value = twoDigits.format((int) (parValue / 60)) + ":" + twoDigits.format((int) (parValue % 60));
                    else
                        value = "";
                    if (printUnit)
                        units = "h";
                    else
                        units = "";
                } else {
                    if (printValue)
                        value = String.valueOf((int) parValue);
                    else
                        value = "";
                    if (printUnit)
                        units = "mins";
                    else
                        units = "";
                }
                break;
            // Rounded to a whole number before the unit division, then kept to four decimals by
            // roundFactor 10000 and shown without trailing zeros.
            case PULSE_SEQUENCE:
                if (printValue) {
                    parValue = Math.round(parValue);
                    parValue = convertValue(parValue, valueType, false);
                    value = minimalDecimal.format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // Two decimals (factor 100) with trailing zeros dropped; in US the value is divided by
            // 0.3048, so 1 shows as "3.28 ft".
            case WATER_LEVEL:
                if (printValue) {
                    parValue = convertValue(parValue, valueType, false);
                    value = minimalDecimal.format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // One decimal (factor 10) with trailing zeros dropped. In US, 2 bar becomes 29.0075,
            // rounds to 29.0 and shows "29 psi".
            case PRESSURE:
                if (printValue) {
                    parValue = convertValue(parValue, valueType, false);
                    value = minimalDecimal.format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // Factor 100 and twoDecimal, so two decimals always show (US 1 bar gives "14.50 psi").
            case PRESSURE_PRECISE:
                if (printValue) {
                    parValue = convertValue(parValue, valueType, false);
                    value = twoDecimal.format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // Whole numbers only, from factor 1.0 and pattern "#". In US, 100 becomes 26.417 and
            // shows "26 USG".
            case VOLUME_PRECISE:
                if (printValue) {
                    parValue = convertValue(parValue, valueType, false);
                    value = new DecimalFormat("#", formatSymbols).format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // One decimal (factor 10) with trailing zeros dropped; in US the value is divided by
            // 0.227124672 as for FLOW_RATE.
            case FLOW_RATE_PRECISE:
                if (printValue) {
                    parValue = convertValue(parValue, valueType, false);
                    value = minimalDecimal.format(roundValue(parValue, valueType));
                } else {
                    value = "";
                    units = "";
                }
                break;
            // Unlike the other paths, roundValue is not called here. DecimalFormat's own rounding
            // (HALF_EVEN by default) decides the last digit, and roundFactor is fixed at 10 for
            // this type, so non-minimal output always has one decimal.
            case PSK2_SPEED:
                if (minimalSetting) {
                    if (printValue) {
                        parValue = convertValue(parValue, valueType, false);
                        value = minimalDecimal.format(parValue);
                    } else {
                        value = "";
                        units = "";
                    }
                } else {
                    if (printValue) {
                        parValue = convertValue(parValue, valueType, false);
                        switch ((int)roundFactor(parValue, valueType)) {
                            case 1:
                                value = noDecimal.format(parValue);
                                break;
                            case 10:
                                value = oneDecimal.format(parValue);
                                break;
                            case 100:
                                value = twoDecimal.format(parValue);
                                break;
                            default:
                                value = noDecimal.format(parValue);
                        }
                    } else {
                        value = "";
                        units = "";
                    }
                }
                break;
        }

        // Fills units from the table only if the case above left them empty, so TIME_SPAN's own
        // units survive. When printUnit is false, units stay empty.
        if (printUnit && units.equals(""))
            units = unitSign[unitSetting][valueType.ordinal()];

        // No space when either half is empty, for example a BOOLEAN value or a value printed
        // without its unit.
        if (value.equals("") || units.equals(""))
            seperator = "";
        else
            seperator = " ";

        return (value + seperator + units);
    }

    /**
     * With the flag set, the value is multiplied by the factor instead of divided. In the metric
     * row most factors are 1, so only POWER (1000) and PULSE_SEQUENCE (10000) change. Example, US
     * VOLUME: 1 / 0.0037854112 ≈ 264.17, and with the flag 264.17 × 0.0037854112 ≈ 1.
     */
    public double convertValue(double parValue, ValueType valueType, boolean ImperialToMetric) {
        switch (valueType) {
            default:
                if (ImperialToMetric)
                    parValue = parValue * unitFactor[unitSetting][valueType.ordinal()];
                else
                    parValue = parValue / unitFactor[unitSetting][valueType.ordinal()];
                break;
            // Bypasses the table. For the US constant of Global.unitSystem at index unitSetting,
            // it converts Celsius to Fahrenheit (20 becomes 68). Any other system returns the
            // input unchanged.
            case TEMPERATURE:
                switch (Global.unitSystem.values()[unitSetting]) {
                    default:
                        break;
                    case US:
                        parValue = (parValue * 1.8) + 32;
                        break;
                }
                break;
        }

        return parValue;
    }

    /**
     * Rounds to the nearest 1/factor: factor 10 keeps tenths (3.14159 becomes 3.1), and factor
     * 0.001 rounds to thousands (123456 becomes 123000).
     */
    private double roundValue(double parValue, ValueType valueType) {
        double roundFactor = roundFactor(parValue, valueType);

        parValue = (double) Math.round(parValue * roundFactor) / roundFactor;

        return parValue;
    }

    /**
     * Types with a fixed precision return at once from the switch. All others get a factor chosen
     * by magnitude, so precision shrinks as values grow.
     */
    private double roundFactor(double parValue, ValueType valueType) {
        double roundFactor = 0.001;

        switch (valueType) {
            case PRESSURE:
            case FLOW_RATE_PRECISE:
            case PSK2_SPEED:
            case LENGTH_HEAD: {roundFactor = 10.0; break;}
            case WATER_LEVEL:
            case PRESSURE_PRECISE: {roundFactor = 100.0; break;}
            case ROTATIONAL_SPEED: {roundFactor = 0.1; break;}
            case PULSE_SEQUENCE: {roundFactor = 10000; break;}
            case TEMPERATURE:
            case VOLUME_PRECISE: {roundFactor = 1.0; break;}
            default: {
                // Above 100000 the starting 0.001 stays, rounding to thousands. Exactly 100000
                // falls to the next branch and rounds to hundreds, and 0 also keeps 0.001, which
                // still yields 0.
                if (Math.abs(parValue) > 100000) {
                } else if (Math.abs(parValue) > 10000) {
                    roundFactor = 0.01;
                } else if (Math.abs(parValue) > 1000) {
                    roundFactor = 0.1;
                } else if (Math.abs(parValue) > 100) {
                    roundFactor = 0.2;
                } else if (Math.abs(parValue) > 20) {
                    // Values above 20 up to 100 round to halves: 44.03 becomes 44.0 and 44.3
                    // becomes 44.5.
                    roundFactor = 2;
                } else if (Math.abs(parValue) > 1) {
                    roundFactor = 10;
                } else if (Math.abs(parValue) > 0) {
                    roundFactor = 100;
                }
            }
        }

        // Caps percentages at one decimal: 0.5 would otherwise get factor 100 and show two
        // decimals.
        if (valueType == ValueType.PERCENTAGE) {
            roundFactor = Math.min(10, roundFactor);
        }

        return roundFactor;
    }

    /**
     * timeleft is in seconds. The sign is stripped, the parts are computed on the magnitude, and
     * '-' is put back in front. Example: 90061 gives 1501 minutes and 25 hours, so "1d 1h 1m",
     * with leftover seconds dropped; -90061 gives "-1d 1h 1m".
     */
    public String getDayLeftString(int timeleft)
    {
        boolean negative = false;

        if (timeleft < 0)
        {
            negative = true;
        }

        if (negative)
        {
            timeleft = Math.abs(timeleft);
        }

        String timeString;
        long timeInMinutes = timeleft / 60;
        long timeInHours = timeInMinutes / 60;
        long timeInDays = timeInHours / 24;
        long hoursLeft = timeInHours % 24;
        // Minutes within the current hour, the same as timeInMinutes % 60.
        long minutesLeft = (timeleft % 3600) / 60;

        timeString =  timeInDays +"d " + hoursLeft + "h " + minutesLeft + "m";

        if (negative) {
            timeString = "-" + timeString;
        }

        return timeString;
    }

    /**
     * Picks the title with the same boundaries as the string: 86400 s (one day) or more gives
     * days, 3600 s or more gives hours, and anything smaller, negatives included, gives minutes.
     */
    public String getDayLeftTitleString(Context context, int timeleft)
    {
        String day_left_title;

        if (timeleft >= 86400)
            day_left_title = context.getString(R.string.days_left);
        else if (timeleft >= 3600)
            day_left_title = context.getString(R.string.hours_left);
        else
            day_left_title = context.getString(R.string.minutes_left);

        return day_left_title;
    }

    /**
     * Declared last but static, so it is built at class initialisation, before any instance field
     * format above reads it.
     */
    public static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);

    /**
     * Pads to two digits (7 becomes "07") and groups thousands with ','.
     */
    public static DecimalFormat timeFormat = new DecimalFormat(",#00", formatSymbols);
}
