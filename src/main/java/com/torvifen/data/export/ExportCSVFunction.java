/*
 * Exports a pump's logged history for a chosen period to a tab-separated text file, then packs
 * that file into an AES-encrypted zip next to it. exportCSV builds matching SQL for the historical
 * and statistical tables and totals the statistical output. It then writes a header with pump
 * identity, software versions and one settings snapshot read through queryNumber and queryValue,
 * and streams the historical rows page by page while updating a progress dialog. The database
 * handle, the folder and the CSV name sit in static fields. The constructor must therefore run
 * before exportCSV, and filePath and fileName only give useful values after an export has reached
 * the zip step.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * State is split between static fields, shared by every instance and reporting the latest export,
 * and the instance-only zipFile path.
 */
public class ExportCSVFunction {
    /**
     * Folder of the last export that reached the zip step; it is static, so every instance sees
     * the most recent one.
     */
    private static String FilePath;
    /**
     * CSV name of the last zipped export; fileName derives the zip name from it, and it stays null
     * until an export finishes.
     */
    private static String FileName;
    /**
     * Full path of the encrypted zip made by this instance; it is null until exportCSV returns the
     * appropriate-data result.
     */
    private String zipFile;
    /**
     * Shared handle used by exportCSV and both query helpers, reassigned each time an instance is
     * constructed.
     */
    private static SQLiteDatabase db;

    /**
     * Must run before any export, because every query in this class goes through db.
     */
    public ExportCSVFunction() {
        db = Database.getDatabase();
    }

    /**
     * Writes the export for the period chosen by dateArray and returns a Global.ExportCase
     * ordinal: NO_DATASET, with no file written, when no historical rows match, otherwise
     * APPROPRIATE_DATASET after the zip exists. tablePrefix picks the table pair and is also
     * matched against BTMacAddress in connectionsV2. TVersion goes into the header text, and
     * needExpert picks between the two output-total lines. progressDialog shows progress and, once
     * hidden, cancels the row loop. Failures in the writing block are rethrown after the stream
     * and transaction are closed.
     */
    public int exportCSV(String tablePrefix, Global.dateArray dateArray, ChartEngine.ChartDatum chartDatum,
                         String TVersion, final boolean needExpert, ProgressDialog progressDialog) throws IOException {
        // Singleton giving the connected pump's name, id, number, versions and controller type,
        // read by both the header and the row loop.
        DeviceSettings ds = DeviceSettings.getInstance();

        // The chart keeps the year as an offset, so a chart year y becomes y + 2010 here. The
        // other three slots are used as given, with the month taken as 1-based by the month-name
        // lookup below.
        int[] period = {chartDatum.getYear() + 2010, chartDatum.getMonth(),
                chartDatum.getDay(), chartDatum.getHour()};

        // Output folder on external storage; it ends with a slash because file names are appended
        // to it directly.
        String path = Environment.getExternalStorageDirectory()+"/LORENTZ PumpScanner/";
        // Formatter for every unit-aware value in the file; needExpert is passed to it here as
        // well as steering the total-output line.
        Output output = new Output(needExpert, false);

        Cursor csur;
        Cursor cur;

        String stmt;
        String stmt2;
        String periodName, filename;

        int exportValue;

        //build the csv filename and the pump name shown in the file header
        filename = ds.getPumpName()+"_";
        // Header name: an 8-character all-digit name stands alone, an empty name is replaced by
        // the pump id, and any other name gets the id in parentheses, e.g. Well A with id 12 gives
        // Well A (12).
        String pumpName = ds.getPumpName();

        if (pumpName.length() == 8) {
            // One non-digit among the eight characters is enough, so 1234567X also gets the id
            // appended.
            if ((!Character.isDigit(pumpName.charAt(0))) || (!Character.isDigit(pumpName.charAt(1))) || (!Character.isDigit(pumpName.charAt(2)))
                    || (!Character.isDigit(pumpName.charAt(3))) || (!Character.isDigit(pumpName.charAt(4))) || (!Character.isDigit(pumpName.charAt(5)))
                    || (!Character.isDigit(pumpName.charAt(6))) || (!Character.isDigit(pumpName.charAt(7))))
                pumpName += " (" + ds.getPumpId() + ")";
        } else if (pumpName.length() == 0) {
            pumpName = "" + ds.getPumpId();
        } else
            pumpName += " (" + ds.getPumpId() + ")";

        // Both queries start with a trailing where. Each period level adds one bracketed condition
        // joined by and, and the all-period branch below rebuilds them with no where at all.
        stmt = "select * from " + Database.historicalTableName(tablePrefix) + " where";
        stmt2 = "select * from " + Database.statisticalTableName(tablePrefix) + " where";

        // Column names and stored values are indexed by the dateArray ordinal, so the loop relies
        // on YEAR, MONTH, DAY and HOUR being ordinals 0 to 3 in that order.
        String[] periodSNames = {"year", "month", "day", "hour"};
        // The stored year is counted from 2000, so the display year y + 2010 is queried as y + 10;
        // month, day and hour are compared unchanged.
        int[] periodLNames = {period[0] - 2000, period[1], period[2], period[3]};

        if (dateArray != Global.dateArray.ALL_PERIOD) {

            periodName = "";

            // Runs once per level up to the chosen one, so a DAY export filters on year, month and
            // day. Example at HOUR level with display year Y, stored year y, month 3, day 21 and
            // hour 5: the file suffix is Y-3-21-5, the period name is 21st of March Y, 5:00 to
            // 6:00, and the where clause is ( year = y ) and ( month = 3 ) and ( day = 21 ) and (
            // hour = 5 ).
            for (int i = 0; i <= dateArray.ordinal(); i++) {
                filename += period[i];

                switch (Global.dateArray.values()[i]) {
                    case YEAR:
                        // The year is the innermost part of the name, so month and day are
                        // prefixed to it and the hour range is appended after it.
                        periodName = period[i] + periodName;
                        break;
                    case MONTH:
                        // Month names come from the US English symbols through a zero-based array,
                        // hence period[i] - 1; a month of 1 to 12 maps to January to December.
                        periodName = new DateFormatSymbols(Locale.US).getMonths()[period[i] - 1] + " " + periodName;
                        break;
                    case DAY:
                        // English ordinal suffix: 1, 21 and 31 take st, 2 and 22 take nd, 3 and 23
                        // take rd, and every other day, including 11 to 13, takes th.
                        switch (period[i]) {
                            case 1:
                            case 21:
                            case 31:
                                periodName = period[i] + "st of " + periodName;
                                break;
                            case 2:
                            case 22:
                                periodName = period[i] + "nd of " + periodName;
                                break;
                            case 3:
                            case 23:
                                periodName = period[i] + "rd of " + periodName;
                                break;
                            default:
                                periodName = period[i] + "th of " + periodName;
                                break;
                        }
                        break;
                    case HOUR:
                        int hour = period[i];
                        // The hour range is one hour wide and does not wrap, so hour 23 prints as
                        // 23:00 to 24:00.
                        periodName = periodName + ", " + hour + ":00 to " + (hour + 1) + ":00";
                        break;
                }

                stmt += " ( " + periodSNames[i] + " = " + periodLNames[i] + " )";
                stmt2 += " ( " + periodSNames[i] + " = " + periodLNames[i] + " )";

                // Separators go only between levels, so neither the file name nor the where clause
                // ends with a trailing dash or and.
                if (i < dateArray.ordinal()) {
                    filename += "-";
                    stmt += " and";
                    stmt2 += " and";
                }
            }
        } else {
            // An all-period export drops the filter entirely, and the file name ends in the
            // literal text all data.
            filename += "all data";
            stmt = "select * from " + Database.historicalTableName(tablePrefix);
            stmt2 = "select * from " + Database.statisticalTableName(tablePrefix);
            periodName = "All data";
        }

        // The zip name is derived from this one as well; exporting the same pump and period again
        // writes over the earlier files.
        String csvFileName = filename + ".csv";
        File dir = new File(path);
        File outputFile = new File(path + csvFileName);


        // mkdir creates only the last folder level and its result is not checked, so a failure
        // shows up later, when the file is created or opened.
        if (!dir.exists()) {
            dir.mkdir();
        }

        //STATISTICAL DATA
        double totalOutput = 0;
        // Sums the OUTPUT column over every matching statistical row. The column is read by enum
        // ordinal, so StatisticalDataColumns must follow the table's column order for select *.
        csur = db.rawQuery(stmt2, null);
        csur.moveToFirst();

        // Guarded by the count because an empty cursor has no first row to read; with no rows the
        // total stays 0.
        if (csur.getCount() > 0) {
            do {
                totalOutput += csur.getDouble(StatisticalDataColumns.OUTPUT.ordinal());
                csur.getInt(StatisticalDataColumns.RUN_TIME.ordinal());
            } while (csur.moveToNext());
        }

        csur.close();

        //HISTORICAL DATA
        db.beginTransaction();
        cur = db.rawQuery(stmt, null);
        cur.moveToFirst();

        // Without matching historical rows no file is opened, the zip step is skipped, and the
        // static file fields keep their earlier values.
        if (cur.getCount() > 0) {
            FileOutputStream fileWriter = null;
            try {
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }

            //booting the file writer to write header line of the file
            // Append is false, so an earlier export with the same name is overwritten rather than
            // extended.
            fileWriter = new FileOutputStream(outputFile, false);
            // First line: the pump name, five tabs, then the period name, followed by an empty
            // line.
            String buffer = pumpName + "\t" + "\t" + "\t" + "\t" + "\t" + periodName + "\n\n";

            // Write failures are logged and rethrown, so a partial file is never zipped.
            try {
                fileWriter.write(buffer.getBytes());
            } catch (Exception ex) {
                android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                throw ex;
            }

            // Profile chosen by the pump number from DeviceSettings; its appended-pump ordinal
            // drives the optional header parts and most conditional columns below.
            PumpDatabase pdb = PumpDatabases.getProfile(ds.getPumpNo());

            final int appendedPump = pdb.getAppendedPump();

            // The expert line passes true as the last formatter argument. The plain line passes
            // false and appends the literal cbm text itself.
            if (needExpert)
                buffer = "Pump system:" + "\t" + "\t" + pdb.getPumpController() + " " + pdb.getPumpUnit() +
                        "\t" + "\t" + "\t" + "Output:" + "\t" + "\t" + output.outputString(totalOutput, Output.ValueType.VOLUME, true, true) + "\n";
            else
                buffer = "Pump system:" + "\t" + "\t" + pdb.getPumpController() + " " + pdb.getPumpUnit() +
                        "\t" + "\t" + "\t" + "Output:" + "\t" + "\t" + output.outputString(totalOutput, Output.ValueType.VOLUME, true, false) + " cbm" + "\n";

            try {
                fileWriter.write(buffer.getBytes());
            } catch (Exception ex) {
                android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                throw ex;
            }

            // The software line depends on the appended pump: PS2 shows the data module version as
            // PS2 firmware, PSK2A adds the controller firmware, and every other value shows
            // PumpScanner and DataModule only.
            if (appendedPump == Global.appendedPump.PS2.ordinal())
                buffer = "Software version:" + "\t" + "\t" + "PumpScanner: " + TVersion + "\t" + "PS2 firmware: " + ds.getDMSoftwareVersion() + "\n";
            else if (appendedPump == Global.appendedPump.PSK2A.ordinal())
                buffer = "Software version:" + "\t" + "\t" + "PumpScanner " + TVersion + "\t" + "DataModule " + ds.getDMSoftwareVersion() + "\t" + "PSK Controller firmware: " + ds.getPumpSoftwareVersion() + "\n";
            else
                buffer = "Software version:" + "\t" + "\t" + "PumpScanner " + TVersion + "\t" + "DataModule " + ds.getDMSoftwareVersion() + "\n";

            try {
                fileWriter.write(buffer.getBytes());
            } catch (Exception ex) {
                android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                throw ex;
            }

            // Settings snapshot: each value is read separately from the connectionsV2 row whose
            // BTMacAddress equals tablePrefix. The prefix is wrapped in single quotes here because
            // the helpers paste the argument into the where text unchanged.
            buffer = "Pump Settings:" + "\t" + "\t" + "\n";
            buffer += "pumpId" + "\t" + queryNumber("connectionsV2", "pumpId", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "pumpNo" + "\t" + queryNumber("connectionsV2", "pumpNo", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "TDHValue" + "\t" + output.outputString(queryValue("connectionsV2", "TDHValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.LENGTH_HEAD, true, true) + "\t";
            buffer += "cableLengthValue" + "\t" + output.outputString(queryNumber("connectionsV2", "cableLengthValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.LENGTH_HEAD, true, true) + "\t";
            buffer += "cableSize" + "\t" + queryNumber("connectionsV2", "cableSize", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";

            // Flags are printed as true or false by comparing with 0; when no row matches,
            // queryNumber gives -1, which also prints as true.
            buffer += "flowMeterFlag" + "\t" + (queryNumber("connectionsV2", "flowMeterFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "flowMeterRange" + "\t" + output.outputString(queryValue("connectionsV2", "flowMeterRange", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PULSE_SEQUENCE, true, true) + "\t";
            buffer += "flowMeterSwapUnitFlag" + "\t" + (queryNumber("connectionsV2", "flowMeterSwapUnitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "stopFalseFlowPrevention" + "\t" + (queryNumber("connectionsV2", "stopFalseFlowPrevention", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "dailyAmountSource" + "\t" + queryNumber("connectionsV2", "dailyAmountSource", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "amountSetting" + "\t" + queryNumber("connectionsV2", "amountSetting", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "amountValue" + "\t" + queryValue("connectionsV2", "amountValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";

            buffer += "pressureSensorFlag" + "\t" + (queryNumber("connectionsV2", "pressureSensorFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            // Kept in a variable because it picks the unit for the input 1 range and for the
            // control values further down: water level when set, fine pressure otherwise.
            boolean isPressureWLM = (queryNumber("connectionsV2", "pressureWLMFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0);
            buffer += "pressureWLMFlag" + "\t" + isPressureWLM + "\t";
            buffer += "pressureTDHOverrideFlag" + "\t" + (queryNumber("connectionsV2", "pressureTDHOverrideFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            if (isPressureWLM)
                buffer += "DMAnalogInput1Range" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Range", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            else
                buffer += "DMAnalogInput1Range" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Range", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            // The offset uses the water-level unit whatever the flag says.
            buffer += "DMAnalogInput1Offset" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput1Offset", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\n";

            buffer += "pressureSensor2Flag" + "\t" + (queryNumber("connectionsV2", "pressureSensor2Flag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            // Same role as isPressureWLM, for the second analog input and the source 2 and source
            // 3 to 5 cases below.
            boolean isPressureWLM2 = (queryNumber("connectionsV2", "pressureWLMFlag2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0);
            buffer += "pressureWLMFlag2" + "\t" + isPressureWLM2 + "\t";
            buffer += "pressureTDHOverrideFlag2" + "\t" + (queryNumber("connectionsV2", "pressureTDHOverrideFlag2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            if (isPressureWLM2)
                buffer += "DMAnalogInput2Range" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Range", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            else
                buffer += "DMAnalogInput2Range" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Range", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            buffer += "DMAnalogInput2Offset" + "\t" + output.outputString(queryValue("connectionsV2", "DMAnalogInput2Offset", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\n";

            // Control values use the water-level unit only when the selected inputs are in
            // water-level mode. Source 1 needs input 1, source 2 needs input 2, and sources 3 to 5
            // need both; anything else, including -1 from a missing row, uses fine pressure.
            int pressureControlSource = queryNumber("connectionsV2", "pressureControlSource", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"});
            buffer += "pressureControlSource" + "\t" + pressureControlSource + "\t";

            if ((pressureControlSource == 1) && isPressureWLM) {
                buffer += "pressureInputControlValue1" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
                buffer += "pressureInputControlValue2" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else if ((pressureControlSource == 2) && isPressureWLM2) {
                buffer += "pressureInputControlValue1" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
                buffer += "pressureInputControlValue2" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else if (((pressureControlSource == 3) || (pressureControlSource == 4) || (pressureControlSource == 5)) &&
                    isPressureWLM && isPressureWLM2) {
                buffer += "pressureInputControlValue1" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
                buffer += "pressureInputControlValue2" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.WATER_LEVEL, true, true) + "\t";
            } else {
                buffer += "pressureInputControlValue1" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue1", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
                buffer += "pressureInputControlValue2" + "\t" + output.outputString(queryValue("connectionsV2", "pressureInputControlValue2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            }

            buffer += "pressureSwitchControlFlag" + "\t" + (queryNumber("connectionsV2", "pressureSwitchControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "pressureInputControlFlag" + "\t" + (queryNumber("connectionsV2", "pressureInputControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\n";
            buffer += "constantValueSource" + "\t" + queryNumber("connectionsV2", "constantValueSource", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "constantSetting" + "\t" + queryNumber("connectionsV2", "constantSetting", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "setPointValue" + "\t" + output.outputString(queryValue("connectionsV2", "setPointValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            buffer += "stopValue" + "\t" + output.outputString(queryValue("connectionsV2", "stopValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}), Output.ValueType.PRESSURE_PRECISE, true, true) + "\t";
            buffer += "pidKpValue" + "\t" + queryValue("connectionsV2", "pidKpValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";
            buffer += "speedLimitFlag" + "\t" + (queryNumber("connectionsV2", "speedLimitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "speedLimitValue" + "\t" + queryValue("connectionsV2", "speedLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "minSpeedValue" + "\t" + queryValue("connectionsV2", "minSpeedValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "minSpeedWaitingTime" + "\t" + queryValue("connectionsV2", "minSpeedWaitingTime", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";
            buffer += "countdownTimerFlag" + "\t" + (queryNumber("connectionsV2", "countdownTimerFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "clockTimerFlag" + "\t" + (queryNumber("connectionsV2", "clockTimerFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "timerOnValue" + "\t" + queryNumber("connectionsV2", "timerOnValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "timerOffValue" + "\t" + queryNumber("connectionsV2", "timerOffValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "pumpOffFlag" + "\t" + (queryNumber("connectionsV2", "pumpOffFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\n";
            buffer += "sunswitchFlag" + "\t" + (queryNumber("connectionsV2", "sunswitchFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "sunswitchLimitValue1" + "\t" + queryNumber("connectionsV2", "sunswitchLimitValue1", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "sunswitchLimitValue2" + "\t" + queryNumber("connectionsV2", "sunswitchLimitValue2", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";
            buffer += "smartPSUPermanentlyOnFlag" + "\t" + (queryNumber("connectionsV2", "smartPSUPermanentlyOnFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "smartPSUSunControlFlag" + "\t" + (queryNumber("connectionsV2", "smartPSUSunControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "smartPSUTimerControlFlag" + "\t" + (queryNumber("connectionsV2", "smartPSUTimerControlFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "smartPSURunningValue" + "\t" + queryNumber("connectionsV2", "smartPSURunningValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "smartPSUStopValue" + "\t" + queryNumber("connectionsV2", "smartPSUStopValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "smartPSUSpeedLimitFlag" + "\t" + (queryNumber("connectionsV2", "smartPSUSpeedLimitFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "smartPSUSpeedLimitValue" + "\t" + queryValue("connectionsV2", "smartPSUSpeedLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "smartPSUSmartStartFlag" + "\t" + (queryNumber("connectionsV2", "smartPSUSmartStartFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "smartPSUSmartStartValue" + "\t" + queryNumber("connectionsV2", "smartPSUSmartStartValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";
            buffer += "tankFullDelayFlag" + "\t" + (queryNumber("connectionsV2", "tankFullDelayFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "batteryModeFlag" + "\t" + (queryNumber("connectionsV2", "batteryModeFlag", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "minSpeedCheck" + "\t" + (queryNumber("connectionsV2", "minSpeedCheck", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "currentLimit" + "\t" + (queryNumber("connectionsV2", "currentLimit", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "batteryModeHighRun" + "\t" + (queryNumber("connectionsV2", "batteryModeHighRun", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\n";
            buffer += "currentLimitValue" + "\t" + queryValue("connectionsV2", "currentLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "motorCharacteristicType" + "\t" + queryNumber("connectionsV2", "motorCharacteristicType", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "powerLimit" + "\t" + (queryNumber("connectionsV2", "powerLimit", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) != 0) + "\t";
            buffer += "powerLimitValue" + "\t" + queryValue("connectionsV2", "powerLimitValue", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\t";
            buffer += "binaryOutputSettings" + "\t" + queryNumber("connectionsV2", "binaryOutputSettings", new String[]{"BTMacAddress"}, new String[]{"'" + tablePrefix + "'"}) + "\n";
            // A blank line separates the settings block from the data table.
            buffer += "\n";

            try {
                fileWriter.write(buffer.getBytes());
            } catch (Exception ex) {
                android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                throw ex;
            }

            // Column headings must line up with the fields each row writes below; the PSK2A and
            // controller-type blocks here are mirrored by the same tests in the row loop.
            buffer = "Date" + "\t";
            buffer += "Time" + "\t";
            buffer += "System on" + "\t";
            buffer += "Pump on" + "\t";
            buffer += "Source low" + "\t";
            buffer += "Tank full" + "\t";
            buffer += "Over Temperature" + "\t";
            buffer += "Motor Speed" + "\t";
            // A zero value is formatted only for the text placed inside the brackets of each
            // heading.
            buffer += "Input Voltage [" + output.outputString(0, Output.ValueType.VOLTAGE_DC, false, true) + "]" + "\t";
            buffer += "Input Current [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]" + "\t";
            buffer += "Input Power [" + output.outputString(0, Output.ValueType.POWER, false, true) + "]" + "\t";
            buffer += "Motor Current [" + output.outputString(0, Output.ValueType.CURRENT_DC, false, true) + "]" + "\t";
            buffer += "Flow Rate [" + output.outputString(0, Output.ValueType.FLOW_RATE, false, true) + "]" + "\t";
            buffer += "TDH [" + output.outputString(0, Output.ValueType.LENGTH_HEAD, false, true) + "]" + "\t";
            buffer += "Cable Loss [" + output.outputString(0, Output.ValueType.PERCENTAGE, false, true) + "]" + "\t";
            buffer += "PCB Temperature [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]" + "\t";
            buffer += "TimeInvterval [s]" + "\t";
            buffer += "Pressure [" + output.outputString(0, Output.ValueType.PRESSURE, false, true) + "]" + "\t";
            buffer += "pwm" + "\t";
            buffer += "Revs" + "\t";
            buffer += "act.Irradiation" + "\t";
            buffer += "Irradiation Limit" + "\t";
            buffer += "Temp.Cooling [" + output.outputString(0, Output.ValueType.TEMPERATURE, false, true) + "]" + "\t";

            // The six supply columns appear only for PSK2A, matching the six values each row adds
            // under the same test.
            if (appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                buffer += "psuVoltageL1" + "\t";
                buffer += "psuVoltageL2" + "\t";
                buffer += "psuVoltageL3" + "\t";
                buffer += "psuGridFreq" + "\t";
                buffer += "psuPcbTemp" + "\t";
                buffer += "psuCoolTemp" + "\t";
            }

            buffer += "analog Input value1" + "\t";
            buffer += "analog Input value2" + "\t";
            buffer += "analog Input settings1" + "\t";
            buffer += "analog Input settings2" + "\t";
            buffer += "pumpOffReason1" + "\t";
            buffer += "pumpOffReason2" + "\t";
            buffer += "errorByte1" + "\t";
            buffer += "errorByte2" + "\t";
            buffer += "errorByte3" + "\t";
            // Controller type 7 gets three extra columns, matching the three values each row then
            // appends.
            if (7 == ds.getControllerType()) {
                buffer += "errorByte4" + "\t";
                buffer += "errorByte5" + "\t";
                buffer += "pwmTemperature" + "\t";
            }
            buffer += "\n";

            try {
                fileWriter.write(buffer.getBytes());
            } catch (Exception ex) {
                android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                throw ex;
            }

            //fill all data, reading the rows in pages of 1000 when there are more
            boolean answer = false;
            // Rows are counted on the first cursor. With 1000 or more, that cursor is closed and
            // pages are queried in _id order instead. Example: 2500 rows give div 2 and pages of
            // 1000 at offset 0, 1000 at offset 1000 and 500 at offset 2000; 800 rows give div 0,
            // and the first cursor is read directly.
            int count = cur.getCount();
            progressDialog.setMax(count);
            int limit = 1000;
            int offSet = 0;
            int div = count / limit;

            if (div > 0) {
                cur.close();
                answer = true;
            }
            // Runs div + 1 times; for an exact multiple such as 2000 rows, the last page asks for
            // LIMIT 0, and its empty cursor writes nothing.
            for (int i = 0; i <= div; i++) {
                if (answer) {
                    if (i < div)
                        stmt2 = stmt + " ORDER BY _id LIMIT " + limit + " OFFSET " + (i * limit);
                    else
                        stmt2 = stmt + " ORDER BY _id LIMIT " + (count - i * limit) + " OFFSET " + (i * limit);

                    cur = db.rawQuery(stmt2, null);
                    cur.moveToFirst();
                }

                // Progress moves once per page, to the number of rows before that page, so it
                // stays at 0 when there is a single page.
                progressDialog.setProgress(i * limit);

                int k = 0;
                while (k <= cur.getCount() - 1) {
                    // A dismissed dialog marks the export as cancelled by pushing offSet past div;
                    // the row being built is still written before the loop stops.
                    if (!progressDialog.isShowing())
                        offSet = div + 1;

                    // The year is stored from 2000 and written back as a full year. Date and time
                    // parts are not zero-padded, so 9:05:00 appears as 9:5:0.
                    buffer = "" + (cur.getInt(Global.HistoricalDataColumns.YEAR.ordinal()) + 2000) + "-" + cur.getInt(Global.HistoricalDataColumns.MONTH.ordinal()) + "-" + cur.getInt(Global.HistoricalDataColumns.DAY.ordinal()) + "\t";
                    buffer += "" + cur.getInt(Global.HistoricalDataColumns.HOUR.ordinal()) + ":" + cur.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()) + ":" + cur.getInt(Global.HistoricalDataColumns.SECOND.ordinal()) + "\t";
                    buffer += cur.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal()) + "\t";
                    buffer += cur.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal()) + "\t";
                    buffer += cur.getInt(Global.HistoricalDataColumns.SOURCE_LOW.ordinal()) + "\t";
                    buffer += cur.getInt(Global.HistoricalDataColumns.TANK_FULL.ordinal()) + "\t";
                    buffer += cur.getInt(Global.HistoricalDataColumns.OVERLOAD_TEMPERATURE.ordinal()) + "\t";
                    // The formatted speed is parsed back to a double, so the formatter must return
                    // plain numeric text here; anything else throws NumberFormatException into the
                    // outer catch.
                    buffer += Double.parseDouble(output.outputString(cur.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()), Output.ValueType.ROTATIONAL_SPEED, true, false)) + "\t";
                    // Voltage is rounded to one decimal, e.g. 47.86 becomes 479 / 10.0 = 47.9.
                    buffer += Math.round(cur.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) * 10) / 10.0 + "\t";
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false) + "\t";
                    // Input power is derived as voltage times current, e.g. 48.0 V and 5.5 A give
                    // 264.0 before formatting.
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) * cur.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.POWER, true, false) + "\t";
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false) + "\t";
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()), Output.ValueType.FLOW_RATE, true, false) + "\t";
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.TOTAL_DYNAMIC_HEAD.ordinal()), Output.ValueType.LENGTH_HEAD, true, false) + "\t";
                    buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal()), Output.ValueType.PERCENTAGE, true, false) + "\t";
                    buffer += output.outputString(cur.getInt(Global.HistoricalDataColumns.PCB_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                    buffer += output.outputString(cur.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()), Output.ValueType.NONE, true, false) + "\t";

                    // PS2 and PSK2A rows write a dash where other pumps write pressure.
                    if ((appendedPump == Global.appendedPump.PS2.ordinal()) ||
                            (appendedPump == Global.appendedPump.PSK2A.ordinal())) {
                        buffer += "-" + "\t";
                    } else
                        buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.PRESSURE.ordinal()), Output.ValueType.PRESSURE, true, false) + "\t";

                    // PSK2 and PSK2A rows write a dash in the pwm column.
                    if ((appendedPump == Global.appendedPump.PSK2.ordinal()) ||
                            (appendedPump == Global.appendedPump.PSK2A.ordinal())) {
                        buffer += "-" + "\t";
                    } else
                        buffer += cur.getInt(Global.HistoricalDataColumns.PWM.ordinal()) + "\t";

                    // Fills the Revs heading from the second additional analog column for every
                    // pump type.
                    buffer += cur.getInt(Global.HistoricalDataColumns.ADD_ANALOG_2.ordinal()) + "\t";

                    // The irradiation pair is written only for PSK2, PSK2A and PS2. The actual
                    // value is multiplied by 10 first, so 3.5 is formatted as 35.
                    if ((appendedPump != Global.appendedPump.PSK2.ordinal()) &&
                            (appendedPump != Global.appendedPump.PSK2A.ordinal()) &&
                            (appendedPump != Global.appendedPump.PS2.ordinal())) {
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                    } else {
                        buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.ACTUAL_IRRADIATION.ordinal()) * 10, Output.ValueType.NONE, true, false) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.IRRADIATION_LIMITATION.ordinal()) + "\t";
                    }

                    // The cooling temperature comes from the first additional analog column and is
                    // written only for PSK2 and PSK2A.
                    if ((appendedPump != Global.appendedPump.PSK2.ordinal()) &&
                            (appendedPump != Global.appendedPump.PSK2A.ordinal())) {
                        buffer += "-" + "\t";
                    } else
                        buffer += output.outputString(cur.getInt(Global.HistoricalDataColumns.ADD_ANALOG_1.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";

                    if (appendedPump == Global.appendedPump.PSK2A.ordinal()) {
                        buffer += cur.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L1.ordinal()) + "\t";
                        buffer += cur.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L2.ordinal()) + "\t";
                        buffer += cur.getDouble(Global.HistoricalDataColumns.PSU_VOLTAGE_L3.ordinal()) + "\t";
                        buffer += cur.getDouble(Global.HistoricalDataColumns.PSU_GRID_FREQUENCY.ordinal()) + "\t";
                        buffer += output.outputString(cur.getInt(Global.HistoricalDataColumns.PSU_PCB_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                        buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.PSU_COOL_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false) + "\t";
                    }

                    // Nine dashes keep the analog, pump-off and error-byte columns aligned for
                    // pumps other than PSK2A and PS2.
                    if ((appendedPump != Global.appendedPump.PSK2A.ordinal()) &&
                            (appendedPump != Global.appendedPump.PS2.ordinal())) {
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                        buffer += "-" + "\t";
                    } else {
                        int inputSetting1 = cur.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_1.ordinal());
                        int inputSetting2 = cur.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_2.ordinal());

                        // Setting 3 marks an input as water level; any other setting is shown as
                        // fine pressure. The raw settings are also written in the next two
                        // columns.
                        if (inputSetting1 == 3)
                            buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_1.ordinal()), Output.ValueType.WATER_LEVEL, true, false) + "\t";
                        else
                            buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_1.ordinal()), Output.ValueType.PRESSURE_PRECISE, true, false) + "\t";

                        if (inputSetting2 == 3)
                            buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_2.ordinal()), Output.ValueType.WATER_LEVEL, true, false) + "\t";
                        else
                            buffer += output.outputString(cur.getDouble(Global.HistoricalDataColumns.ANALOG_INPUT_2.ordinal()), Output.ValueType.PRESSURE_PRECISE, true, false) + "\t";

                        buffer += cur.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_1.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.ANALOG_INPUT_SETTINGS_2.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.PUMP_OFF_REASON_1.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.PUMP_OFF_REASON_2.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.ERROR_BYTE_1.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.ERROR_BYTE_2.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.ERROR_BYTE_3.ordinal()) + "\t";
                    }
                    if (7 == ds.getControllerType()) {
                        buffer += cur.getInt(Global.HistoricalDataColumns.ERROR_BYTE_4.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.ERROR_BYTE_5.ordinal()) + "\t";
                        buffer += cur.getInt(Global.HistoricalDataColumns.PWM_TEMPERATURE.ordinal()) + "\t";
                    }

                    buffer += "\n";
                    try {
                        fileWriter.write(buffer.getBytes());
                    } catch (Exception ex) {
                        android.util.Log.e("ExportCSVFunction ", "Exception: " + ex.getMessage(), ex);
                        throw ex;
                    }
                    // Steps past the row just written; k, not the move result, ends the loop once
                    // it reaches the cursor count.
                    if (k >= 0)
                        cur.moveToNext();
                    k++;

                    // export cancelled: stop after this row and leave the page loop
                    if (offSet > div) {
                        // Forcing i past div also ends the page loop once this cursor is closed.
                        i = div + 1;
                        break;
                    }
                }
                // Each page cursor is closed before the next one opens; in the single-page case
                // this closes the first cursor.
                cur.close();
            }

            // Reached both when every row is written and after a cancel, so a cancelled export is
            // still zipped with the rows written so far.
            fileWriter.close();
            } catch (Exception ex) {
                // Cleanup for any failure in the writing block: close the stream, close the
                // current cursor, end the transaction without marking success, then rethrow to the
                // caller.
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException closeEx) {
                        android.util.Log.e("ExportCSVFunction ", "Exception: " + closeEx.getMessage(), closeEx);
                    }
                }
                cur.close();
                db.endTransaction();
                throw ex;
            }

            // Marked successful only after the whole file has been written and closed.
            db.setTransactionSuccessful();
            db.endTransaction();

        } else {
            if (cur.getCount() > 0) {
                cur.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                exportValue = Global.ExportCase.EXCESSIVE_DATASET.ordinal();
            } else {
                cur.close();
                db.setTransactionSuccessful();
                db.endTransaction();
                // NO_DATASET tells the caller that no file or zip exists for this period.
                exportValue = Global.ExportCase.NO_DATASET.ordinal();
            }

            return exportValue;
        }

        // The static fields are set only here, so filePath and fileName report the latest export
        // that reached this step.
        FilePath = path;
        FileName = csvFileName;
        String file_dest = FilePath + FileName;
        // The zip sits next to the CSV with the same base name, and the CSV itself is left in
        // place.
        zipFile = file_dest.replace(".csv", ".zip");

        // The encrypter is initialised with the same password text that zipAndEncrypt receives.
        AESEncrypterBC aes = new AESEncrypterBC();
        aes.init( "ZIP_PASSWORD_PLACEHOLDER", 16);

        // Reads the finished CSV and writes the encrypted archive to zipFile.
        AesZipFileEncrypter.zipAndEncrypt(new File(file_dest), new File(zipFile), "ZIP_PASSWORD_PLACEHOLDER",  aes);
        return Global.ExportCase.APPROPRIATE_DATASET.ordinal();
    }

    /**
     * Path of this instance's zip, or null if this instance has not completed an export.
     */
    public String getZipPath() {
        return zipFile;
    }

    /**
     * Folder of the latest completed export across all instances.
     */
    public String filePath() {
        return FilePath;
    }

    /**
     * Zip name of the latest completed export. FileName is null until some export reaches the zip
     * step, so this must not be called before then.
     */
    public String fileName() {
        return FileName.replace(".csv", ".zip");
    }

    /**
     * Reads one integer setting: the first row's value of field where each restriction column
     * equals its argument, joined with AND. Arguments are pasted in as SQL text, so string values
     * must arrive quoted, as exportCSV does with tablePrefix. Returns -1 when no row matches or
     * the query throws; if several rows match, only the first is used.
     */
    private Integer queryNumber(String table, String field, String[] restriction, String[] argument) {
        String column, sqlTables = table, where = null;
        int result = -1;
        Cursor cursor;

        // A null restriction leaves where null, and the query then covers every row of the table.
        if (restriction != null) {
            where = restriction[0] + "=" + argument[0];

            if (restriction.length > 1) {
                for (int i = 1; i < restriction.length; i++)
                    where += " AND " + restriction[i] + "=" + argument[i];
            }

        }
        column = field;

        String[] sqlSelect = {column};

        try {
            cursor = db.query(sqlTables, sqlSelect, where, null, null, null, null);

            if (cursor.moveToFirst())
                result = cursor.getInt(0);

            cursor.close();
            return result;

        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Same lookup as queryNumber but for a real value. No matching row gives -1.0, while an
     * exception gives 0.0, so the two cases print differently in the export.
     */
    private Double queryValue(String table, String field, String[] restriction, String[] argument) {
        Double result = -1.0;
        String column, sqlTables = table, where = null;
        Cursor cursor;

        if (restriction != null) {
            where = restriction[0] + "=" + argument[0];
            if (restriction.length > 1) {
                for (int i = 1; i < restriction.length; i++)
                    where += " AND " + restriction[i] + "=" + argument[i];
            }
        }

        column = field;

        String[] sqlSelect = {column};

        try {
            cursor = db.query(sqlTables, sqlSelect, where, null, null, null, null);

            if (cursor.moveToFirst())
                result = cursor.getDouble(0);

            cursor.close();
            return result;

        } catch (Exception ex) {
            return 0.0;
        }
    }

    /**
     * Column positions of the statistical table in select * order. Only OUTPUT is read, by its
     * ordinal, so inserting or reordering entries before it shifts the column that gets summed.
     */
    private enum StatisticalDataColumns {
        _ID, YEAR, MONTH, DAY, HOUR, OUTPUT, RUN_TIME, NUMBER_STARTS,
        NUMBER_TANKFULL, NUMBER_WELLDRY, NUMBER_LVD, NUMBER_TEMPOVERLOAD,
        NUMBER_CURRENTOVERLOAD
    }

}
