/*
 * Sends pump settings and stored historical measurements to an upstream service through
 * PumpManager. The constructor sets the shared static database handle. getNumberofDataSets builds
 * the shared static SQL query for ten-minute samples in a chosen date range and counts unexported
 * and total rows; exportPM reruns that query, so it needs to be called afterwards. exportPM first
 * sends a settings JSON with a PUT request. It then collects unexported rows into batches of at
 * most NUMBER_OF_COMBINED_DATASETS entries, keyed by the timestamp that getPumpDataSet leaves in a
 * static field, POSTs each batch, and sets exportedFlag on every row of a batch the server
 * accepts. Success and failure counts stay in static fields across calls until resetCounters
 * clears them.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torvifen.base.upstream.PumpManager;
import com.torvifen.base.utils.BaseUtils;
import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.Output;
import com.torvifen.data.chart.ChartEngine;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;
import com.torvifen.pump.messages.DeviceSettings;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportPMFunction {

    /**
     * Upper bound on rows sent in one POST and the size of the idSaved buffer; a batch is flushed
     * as soon as it reaches this count.
     */
    private final int NUMBER_OF_COMBINED_DATASETS = 144;

    //database
    private static SQLiteDatabase db;

    /**
     * UTC offsets in seconds, and the index plus one is the reference number sent as the
     * "timezone" parameter, so reordering changes what is sent; for example 7200 sits at index 2
     * and is sent as 3.
     */
    private static final int[] timezones = {0, 3600, 7200, 10800, 14400, 18000, 21600, 25200, 28800, 32400, 36000, 39600, 43200, -43200, -39600, -36000, -32400, -28800, -25200,
            -21600, -18000, -14400, -10800, -7200, -3600};    // do not remove order

    /**
     * Static, so when the local offset matches no entry (for example 19800 seconds), the value
     * from an earlier match, or the initial 1, is sent.
     */
    private static int timezoneReferenceNumber = 1;        // 1 = GMT +00h, 2 = GMT +01h, ...

    // counters
    private static int successfulCounter = 0;
    private static int failureCounter = 0;
    /**
     * The same array instance is returned by every call to getNumberofDataSets, so a caller
     * holding it sees later counts overwrite earlier ones.
     */
    private static int[] numberofDatasets = new int[2];    // numberofDatasets[0] = "not exported", numberofDatasets[1] = "total"

    // utils
    private static String historicalStatement = "";
    /**
     * Written by getPumpDataSet when it reaches the HOUR column and read by exportPM right after
     * that call, to build the key for the row's JSON entry.
     */
    private static String timpstamp = "";

    /**
     * The database handle is static, so creating any instance sets it for all instances, and
     * exportPM and getNumberofDataSets depend on this having happened.
     */
    public ExportPMFunction() {
        // get database instance
        db = Database.getDatabase();
    }

    /**
     * Returns 0 without a connection or when no batch was posted, 1 when the progress dialog was
     * dismissed mid-export, and otherwise the response code of the last POSTed batch.
     */
    public int exportPM(Context localContext, ProgressDialog progress) throws IOException {
        DeviceSettings dmsState = DeviceSettings.getInstance();
        int status = 0;
        int currentcount;
        int count;
        boolean exportedFlag;

        // The export only runs when BaseUtils.isInternetOn returns true. Without a connection it
        // returns 0 without doing anything.
        if (BaseUtils.isInternetOn(localContext)) {

            PumpManager pm = new PumpManager();
            pm.setParam("offline", "true");

            // getOffset gives milliseconds including daylight saving and is divided down to
            // seconds; for example 3600000 becomes 3600, matches index 1 and gives reference 2.
            int tz_in = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
            for (int i = 0; i < timezones.length; i++) {
                if (tz_in == ExportPMFunction.timezones[i]) {
                    ExportPMFunction.timezoneReferenceNumber = i + 1;
                    break;
                }
            }
            pm.setParam("timezone", Integer.toString(ExportPMFunction.timezoneReferenceNumber));

            String pumpId = "" + dmsState.getPumpId();
            String pumpName = dmsState.getPumpName();
            int pumpNo = dmsState.getPumpNo();
            // Controller, unit and the appended pump type come from the stored profile for the
            // current pump number, not from the live device state.
            PumpDatabase pumpDatabase = PumpDatabases.getProfile(dmsState.getPumpNo());
            String pumpController = pumpDatabase.getPumpController();
            String pumpUnit = pumpDatabase.getPumpUnit();

            // If put throws, the exception is only logged and the partly filled object is still
            // sent by the PUT request below.
            JSONObject settingsJson = new JSONObject();
            try {
                settingsJson.put("pumpName", pumpName);
                settingsJson.put("pumpNumber", pumpNo);
                settingsJson.put("pumpController", pumpController);
                settingsJson.put("pumpUnit", pumpUnit);
                settingsJson.put("pulseSequence", dmsState.getFlowMeterRange());
                // pskFlag is true only when the appended pump ordinal equals PSK2 or PSK2A.
                if (pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2.ordinal() || pumpDatabase.getAppendedPump() == Global.appendedPump.PSK2A.ordinal()) {
                    settingsJson.put("pskFlag", true);
                } else {
                    settingsJson.put("pskFlag", false);
                }
                // Turns the stored rate index into seconds, for example 4 becomes 300; any value
                // outside 1 to 7 is sent unchanged.
                int sampleRate = dmsState.getSampleRateValue();
                switch (sampleRate) {
                    case 1:
                        sampleRate = 1;
                        break;
                    case 2:
                        sampleRate = 10;
                        break;
                    case 3:
                        sampleRate = 60;
                        break;
                    case 4:
                        sampleRate = 300;
                        break;
                    case 5:
                        sampleRate = 600;
                        break;
                    case 6:
                        sampleRate = 1800;
                        break;
                    case 7:
                        sampleRate = 3600;
                        break;
                }
                settingsJson.put("sampleRate", sampleRate);
                settingsJson.put("speedLimitation", dmsState.isSpeedLimitFlag());
                settingsJson.put("maxSpeed", dmsState.getSpeedLimitValue());
                settingsJson.put("timerOn", dmsState.isCountdownTimerFlag());
                settingsJson.put("onTime", dmsState.getTimerOnValue());
                settingsJson.put("offTime", dmsState.getTimerOffValue());
                settingsJson.put("firmwareVersion", dmsState.getDMSoftwareVersion());
                settingsJson.put("firmwarePsk2Version", dmsState.getPumpSoftwareVersion());
                settingsJson.put("cableLength", dmsState.getCableLengthValue());
                // Divided by 10.0, so a stored 25 is sent as 2.5.
                settingsJson.put("cableSize", dmsState.getCableSizeValue() / 10.0);
                settingsJson.put("lift", dmsState.getTDHValue());
                settingsJson.put("flowMeter", dmsState.isFlowMeterFlag());
                settingsJson.put("pressureSensor", dmsState.isPressureSensorFlag());
                settingsJson.put("pressureRange", dmsState.getDMAnalogInput1Range());
                settingsJson.put("irradiationLimit", dmsState.getSunswitchLimitValue1());
                settingsJson.put("irradiationLimit2", dmsState.getSunswitchLimitValue2());
                settingsJson.put("switchPumpOff", dmsState.isPumpOffFlag());
                settingsJson.put("pressureTDHOverride", dmsState.isPressureTDHOverrideFlag());
                settingsJson.put("swapUnit", dmsState.isFlowMeterSwapUnitFlag());
                settingsJson.put("pressureWLM", dmsState.isPressureWLMFlag());
                settingsJson.put("pressureWLMLimit", dmsState.getPressureInputControl1Value1());
                settingsJson.put("pressureWLMLimit2", dmsState.getPressureInputControl1Value2());
                settingsJson.put("pressureWLMFactor", 1.0);
                settingsJson.put("pressureWLMOffset", dmsState.getDMAnalogInput1Offset());
                settingsJson.put("realtimeTimerOn", dmsState.isClockTimerFlag());
                settingsJson.put("realtimeOnTime", dmsState.getTimerOnValue());
                settingsJson.put("realtimeOffTime", dmsState.getTimerOffValue());
                settingsJson.put("PSUTimerOn", dmsState.isSmartPSUTimerControlFlag());
                settingsJson.put("PSUOnTime", dmsState.getSmartPSURunningValue());
                settingsJson.put("PSUOffTime", dmsState.getSmartPSUStopValue());
                settingsJson.put("PSUPermanent", dmsState.isSmartPSUPermanentlyOnFlag());
                settingsJson.put("PSUSunswitch", dmsState.isSmartPSUSunControlFlag());
            } catch (NumberFormatException ex) {
                Log.e("ExportPM ", "NumberFormatException: " + ex.getMessage(), ex);
            } catch (JSONException ex) {
                Log.e("ExportPM ", "JSONException: " + ex.getMessage(), ex);
            }
            // The response to the settings request is not read, so the data export below runs
            // whatever it returns.
            pm.createPutRequest(pumpId, "settings").send(settingsJson);

            JSONObject dataJson = new JSONObject();
            currentcount = 0;
            count = 0;
            // Holds the _id of each row in the current batch, so those rows can be marked once the
            // batch is accepted; entries are reused after each flush.
            int[] idSaved = new int[NUMBER_OF_COMBINED_DATASETS];
            // Every exportedFlag update runs inside this transaction, and it is committed on the
            // early return as well, so batches already accepted stay marked.
            db.beginTransaction();
            // The query also returns rows that are already exported; the flag check below skips
            // them, while the progress bar still counts every row.
            Cursor synchCursor = db.rawQuery(historicalStatement, null);
            synchCursor.moveToFirst();
            if (synchCursor.getCount() > 0) {
                // A result of more than 60000 rows sends no data and leaves status at 0.
                if (synchCursor.getCount() > 60000) {
                    // larger than 1 year
                } else {
                    for (int i = 0; i <= synchCursor.getCount() - 1; i++) {
                        // For example, row 50 of 200 sets the bar to 25 percent.
                        progress.setProgress((int) (((float) i / synchCursor.getCount()) * 100));
                        // A dismissed dialog stops the export; rows in the unsent batch keep
                        // exportedFlag 0 and can be sent by a later run.
                        if (progress.isShowing()) {
                            ///////////////////////////////////////////////////////////////////////////////////////////////////////////
                            // start the transfer
                            ///////////////////////////////////////////////////////////////////////////////////////////////////////////

                            exportedFlag = (synchCursor.getInt(Global.HistoricalDataColumns.EXPORTED_FLAG.ordinal()) != 0);

                            if (!exportedFlag) {
                                // getPumpDataSet sets timpstamp as a side effect, so the key has
                                // to be built after this call; put replaces an existing key, so
                                // two rows with the same timestamp leave one entry while both ids
                                // are recorded.
                                JSONObject data = getPumpDataSet(synchCursor);
                                try {
                                    dataJson.put("timestamp" + timpstamp, data);
                                } catch (JSONException ex) {
                                    Log.e("ExportPM ", "JSONException: " + ex.getMessage(), ex);
                                }
                                idSaved[count] = synchCursor.getInt(Global.HistoricalDataColumns._ID.ordinal());
                                count += 1;
                            }

                        } else {
                            synchCursor.close();
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            status = 1;
                            return status;
                        }

                        currentcount += 1;

                        synchCursor.moveToNext();
                        // currentcount minus one equals i, so the second test holds on the last
                        // row. With 300 unexported rows, batches are posted at 144, at 288 and
                        // then 12 at the final row.
                        if ((count >= NUMBER_OF_COMBINED_DATASETS) || (((currentcount - 1) == (synchCursor.getCount() - 1)) && (count > 0))) {
                            PumpManager.Response response = pm.createPostRequest(pumpId, "data").send(dataJson);
                            dataJson = new JSONObject();
                            // The response decides whether the whole batch is marked, since the
                            // ids are not matched to single entries.
                            exportedFlag = response.isSuccess();
                            // Overwritten by every batch, so the caller sees only the last batch's
                            // code.
                            status = response.getCode();
                            if (exportedFlag) {
                                // set status in database!!!!!
                                ContentValues exportedFlagvalues = new ContentValues();
                                exportedFlagvalues.put("exportedFlag", 1);
                                for (int n = 0; n < count; n++) {
                                    // The table name comes from the device's Bluetooth MAC
                                    // address, and each saved id is updated on its own with a
                                    // bound parameter.
                                    db.update(Database.historicalTableName(dmsState.getBluetoothMacAddress()), exportedFlagvalues, "_id= ?", new String[]{"" + idSaved[n]});
                                }
                                successfulCounter += count;
                            } else {
                                failureCounter += count;
                            }
                            // Resetting after both success and failure means a rejected batch is
                            // not retried in this run; its rows keep exportedFlag 0.
                            count = 0;

                        }
                    }
                    synchCursor.close();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return status;
    }

    /**
     * Walks the column indexes and switches on the HistoricalDataColumns constant at the same
     * index, so the enum order has to match the table's column order. Most values are formatted
     * through Output.outputString and parsed back to double. A failure inside the switch only
     * drops that one field. The result holds the JSON fields for one row, and the row's timestamp
     * is left in timpstamp.
     */
    private JSONObject getPumpDataSet(Cursor historicalCursor) {
        JSONObject result = new JSONObject();
        Output output = new Output(false, false);
        double motorSpeed;
        boolean systemON;
        String time;
        String date = "";

        for (int i = 0; i <= historicalCursor.getColumnCount() - 1; i++) {
            motorSpeed = Double.parseDouble(output.outputString(historicalCursor.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()), Output.ValueType.ROTATIONAL_SPEED, true, false));
            systemON = (historicalCursor.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal()) != 0);
            try {
                switch (Global.HistoricalDataColumns.values()[i]) {
                    case CABLE_LOSS:
                        result.put("cableLoss", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal()), Output.ValueType.PERCENTAGE, true, false)));
                        break;
                    case TOTAL_DYNAMIC_HEAD:
                        // Commas are stripped before parsing, so a formatted "1,234.5" becomes
                        // 1234.5.
                        result.put("totalDynamicHead", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.TOTAL_DYNAMIC_HEAD.ordinal()), Output.ValueType.LENGTH_HEAD, true, false).replaceAll(",", "")));
                        break;
                    case FLOW_RATE:
                        result.put("flowRate", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()), Output.ValueType.FLOW_RATE, true, false)));
                        break;
                    case INPUT_VOLTAGE:
                        result.put("inputVoltage", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()), Output.ValueType.VOLTAGE_DC, true, false)));
                        break;
                    case INPUT_CURRENT:
                        result.put("inputCurrent", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false)));
                        // Power is computed from the raw column values before formatting, for
                        // example 48.0 V times 5.0 A gives 240.0.
                        result.put("inputPower", Double.parseDouble(
                                output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) * historicalCursor.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal()), Output.ValueType.POWER, true, false)));
                        break;
                    case MOTOR_SPEED:
                        result.put("motorSpeed", motorSpeed);
                        break;
                    case MOTOR_CURRENT:
                        result.put("motorCurrent", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal()), Output.ValueType.CURRENT_DC, true, false)));
                        break;
                    case PCB_TEMPERATURE:
                        result.put("temperature", Double.parseDouble(output.outputString(historicalCursor.getInt(Global.HistoricalDataColumns.PCB_TEMPERATURE.ordinal()), Output.ValueType.TEMPERATURE, true, false)));
                        break;
                    case IRRADIATION_LIMITATION:
                        result.put("irradiationLimitation", historicalCursor.getInt(Global.HistoricalDataColumns.IRRADIATION_LIMITATION.ordinal()) != 0);
                        break;
                    case ACTUAL_IRRADIATION:
                        // The formatted value is multiplied by 10 after parsing.
                        result.put("irradiation", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.ACTUAL_IRRADIATION.ordinal()), Output.ValueType.NONE, true, false)) * 10);
                        break;
                    case SPEED_SETTING:
                        result.put("manualMaxSpeed", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.SPEED_SETTING.ordinal()), Output.ValueType.PERCENTAGE, true, false)));
                        break;
                    case PRESSURE:
                        result.put("pressure", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.PRESSURE.ordinal()), Output.ValueType.PRESSURE, true, false)));
                        break;
                    case ADD_ANALOG_1:
                        result.put("coolingTemperature", Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.ADD_ANALOG_1.ordinal()), Output.ValueType.TEMPERATURE, true, false)));
                        break;
                    case ADD_ANALOG_2:
                        // The parsed value is truncated to an int, so 1499.9 is sent as 1499.
                        result.put("revolutionSpeed", (int) Double.parseDouble(output.outputString(historicalCursor.getDouble(Global.HistoricalDataColumns.ADD_ANALOG_2.ordinal()), Output.ValueType.NONE, true, false)));
                        break;
                    case SYSTEM_ON:
                        result.put("systemOn", systemON);
                        break;
                    case PUMP_ON:
                        result.put("pumpOn", historicalCursor.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal()) != 0);
                        break;
                    case SOURCE_LOW:
                        result.put("sourceLow", historicalCursor.getInt(Global.HistoricalDataColumns.SOURCE_LOW.ordinal()) != 0);
                        break;
                    case TANK_FULL:
                        result.put("tankFull", historicalCursor.getInt(Global.HistoricalDataColumns.TANK_FULL.ordinal()) != 0);
                        break;
                    case OVERLOAD_CURRENT:
                        result.put("overloadCurrent", historicalCursor.getInt(Global.HistoricalDataColumns.OVERLOAD_CURRENT.ordinal()) != 0);
                        break;
                    case OVERLOAD_TEMPERATURE:
                        result.put("overTemperature", historicalCursor.getInt(Global.HistoricalDataColumns.OVERLOAD_TEMPERATURE.ordinal()) != 0);
                        break;
                    case YEAR:
                        // Builds the date from year, month and day, each padded to two digits, for
                        // example 5, 3 and 7 give "050307"; the HOUR case uses it later, so YEAR
                        // has to come before HOUR in the enum order, or the date part stays empty.
                        date = toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.YEAR.ordinal()))
                                + toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.MONTH.ordinal()))
                                + toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.DAY.ordinal()));
                        break;
                    case HOUR:
                        time = toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.HOUR.ordinal()));
                        time += toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.MINUTE.ordinal()));
                        time += toTwoDigitsString(historicalCursor.getInt(Global.HistoricalDataColumns.SECOND.ordinal()));
                        // For example "050307" and "142000" give "050307142000", which exportPM
                        // appends to "timestamp" to form the key.
                        timpstamp = date + time;
                        break;
                    default:
                        break;
                }
            } catch (NumberFormatException ex) {
                Log.e("ExportPM ", "NumberFormatException: " + ex.getMessage(), ex);
            } catch (JSONException ex) {
                Log.e("ExportPM ", "JSONException: " + ex.getMessage(), ex);
            }

        }
        return result;
    }

    /**
     * Builds the shared query with one equality clause per date level from year up to
     * dateScaleLevel, followed by the minute and second filters. It then counts unexported rows
     * into slot 0 and all matching rows into slot 1. The dateScaleLevel ordinal has to be below 4,
     * because selectionTag has only four entries.
     */
    public int[] getNumberofDataSets(String macAddress, Global.dateArray dateScaleLevel, ChartEngine.ChartDatum datum) {
        int level;
        String[] selectionTag = {"year", "month", "day", "hour"};
        int[] selectionValue = new int[4];

        // The stored year is compared with the datum's year plus 10.
        selectionValue[0] = datum.getYear() + 10;
        selectionValue[1] = datum.getMonth();
        selectionValue[2] = datum.getDay();
        selectionValue[3] = datum.getHour();

        // Values are joined into the SQL text directly; all of them are ints except the table name
        // taken from the MAC address.
        historicalStatement = "select * " + "from " + Database.historicalTableName(macAddress) + " where";
        // Each clause is followed by "and", so the minute clause below joins the last one; a month
        // level, for example, gives "( year = … ) and ( month = … ) and ( minute = … )".
        for (level = 0; level <= dateScaleLevel.ordinal(); level++) {
            historicalStatement += " ( " + selectionTag[level] + " = " + selectionValue[level] + " )";
            if (level <= dateScaleLevel.ordinal()) {
                historicalStatement += " and";
            }
        }
        /***** 10 minute values *****/
        historicalStatement += " ( minute = 0 or minute = 10 or minute = 20 or minute = 30 or minute = 40 or minute = 50 )";
        historicalStatement = historicalStatement + " and";
        historicalStatement = historicalStatement + " ( second = 0 )";

        // Adds only the exportedFlag test, so slot 0 is the part of slot 1 that has not yet been
        // sent.
        String current = historicalStatement + " and" + " ( exportedFlag = 0 )";        // look for non exported
        Cursor currentCursor = db.rawQuery(current, null);
        ExportPMFunction.numberofDatasets[0] = currentCursor.getCount();

        currentCursor.close();

        Cursor cursor = db.rawQuery(historicalStatement, null);
        ExportPMFunction.numberofDatasets[1] = cursor.getCount();

        cursor.close();

        return ExportPMFunction.numberofDatasets;
    }

    public int getSuccessfulCounter() {
        return successfulCounter;
    }

    public int getFailedCounter() {
        return failureCounter;
    }

    /**
     * Without this call the counters keep adding up over every exportPM run of the process,
     * because they are static.
     */
    public void resetCounters() {
        successfulCounter = 0;
        failureCounter = 0;
        numberofDatasets[0] = 0;
        numberofDatasets[1] = 0;
    }

    /**
     * Pads to at least two digits, so 7 gives "07" while 2023 stays "2023"; Locale.ENGLISH keeps
     * the digits ASCII.
     */
    private String toTwoDigitsString(int value) {
        return String.format(Locale.ENGLISH, "%02d", value);
    }
}
