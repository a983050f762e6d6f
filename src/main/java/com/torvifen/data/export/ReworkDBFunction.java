/*
 * Rebuilds hourly per-pump statistics from stored historical pump samples, and rewrites untrusted
 * samples in place along the way. reworkDB reads the paired pump addresses and sizes a progress
 * dialog from the total historical row count. For each address it then empties the statistics
 * table and walks the historical rows inside one transaction, paging through large tables. For
 * each row, updateHistoricalDB first decides whether the sample counts as running and sets the
 * shared rowTrusted flag; reworkDB then turns the row's interval into run time, output and energy
 * and adds them into the matching year/month/day/hour bucket. The query helpers read single
 * columns and return sentinel values for missing rows, and the aggregation relies on those
 * sentinels.
 */
package com.torvifen.data.export;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torvifen.base.utils.Global;
import com.torvifen.pump.db.Database;
import com.torvifen.pump.db.PumpDatabase;
import com.torvifen.pump.db.PumpDatabases;

import java.io.IOException;
import java.util.ArrayList;

public class ReworkDBFunction {
    /**
     * Static, so every construction reassigns the handle that all instances share.
     */
    private static SQLiteDatabase db;
    /**
     * Written by updateHistoricalDB for the current row and read by reworkDB right after that
     * call, so the two calls must stay in this order.
     */
    private boolean rowTrusted;

    public ReworkDBFunction() {
        db = Database.getDatabase();
    }

    /**
     * Returns an ExportCase ordinal: ABORT if the dialog is closed mid-run, otherwise
     * APPROPRIATE_DATASET. progDialog is used unconditionally, so it must be non-null.
     */
    public int reworkDB(boolean withGUI, ProgressDialog progDialog) throws IOException {
        int progressSteps = 0;
        // When connectionsV2 has no rows, queryArray returns a single null element, which the skip
        // test below filters out; on a query error it returns an empty list and nothing is
        // processed.
        ArrayList<String> identificationsBTMacAddress = queryArray("connectionsV2", "BTMacAddress", null, null, false);
        for (String address : identificationsBTMacAddress) {
            if (address == null || address.equals("") || address.equals("DEMO_PUMP_ADDRESS") || address.equals("DEMO_PUMP_ADDRESS_2") || address.equals("DEMO_PUMP_ADDRESS_3") || address.equals("DEMO_PUMP_ADDRESS_4")) continue;
            String query = "select * from " + Database.historicalTableName(address);
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            progressSteps += c.getCount();
            c.close();
        }
        // The maximum is the row total over all real addresses; each page below adds its own row
        // count, so the bar ends at this value.
        progDialog.setMax(progressSteps);
        for (String address : identificationsBTMacAddress) {
            if (address == null || address.equals("") || address.equals("DEMO_PUMP_ADDRESS") || address.equals("DEMO_PUMP_ADDRESS_2") || address.equals("DEMO_PUMP_ADDRESS_3") || address.equals("DEMO_PUMP_ADDRESS_4")) continue;

            int year, month, day, hour;
            double hours, runTime, output, energy, outputVal, energyVal;

            // The existing statistics are deleted before the transaction begins, so an abort keeps
            // this emptied table.
            db.delete(Database.statisticalTableName(address), null, null);

            db.beginTransaction();
            String query = "select * from " + Database.historicalTableName(address);
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                // queryNumber concatenates values without quoting, so the address is wrapped in
                // single quotes here.
                int pumpNo = queryNumber("connectionsV2", "pumpNo", new String[]{"BTMacAddress"}, new String[]{"'" + address + "'"});
                PumpDatabase profile = PumpDatabases.getProfile(pumpNo);
                int appendedPump = profile.getAppendedPump();

                int n = c.getCount();
                // Large tables are read in pages of 1000 rows
                int blocks = n / 1000;
                // With fewer than 1000 rows, blocks is 0 and the already open cursor is used for
                // one pass; otherwise that cursor is closed and each page is requery'd.
                boolean paging;
                if (blocks > 0) {
                    c.close();
                    paging = true;
                } else paging = false;
                boolean abort = false;
                for (int b = 0; b <= blocks; b++) {
                    if (paging) {
                        String pageQuery;
                        // Example: n = 2500 gives blocks = 2, so pages are OFFSET 0 and 1000 with
                        // LIMIT 1000, then LIMIT 500 OFFSET 2000; for n = 2000 the last page has
                        // LIMIT 0 and no rows.
                        if (b < blocks) pageQuery = query + " ORDER BY _id LIMIT 1000 OFFSET " + (b * 1000);
                        else pageQuery = query + " ORDER BY _id LIMIT " + (n - b * 1000) + " OFFSET " + (b * 1000);
                        c = db.rawQuery(pageQuery, null);
                        c.moveToFirst();
                    }
                    // Progress advances by the page's actual row count.
                    progDialog.setProgress(progDialog.getProgress() + c.getCount());
                    int last = c.getCount() - 1;
                    for (int i = 0; i <= last; i++) {
                        // The abort is only acted on after this row has been fully aggregated.
                        if (!progDialog.isShowing()) abort = true;
                        // This may rewrite the row in the table, but the cursor keeps the values
                        // it already read, so the inputs below are the pre-rewrite values.
                        updateHistoricalDB(c, address, profile);

                        double inputPower = c.getDouble(Global.HistoricalDataColumns.INPUT_VOLTAGE.ordinal()) *
                                c.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal());

                        // An untrusted row counts as pump off, whatever its stored pumpOn value.
                        int statePump = rowTrusted ? c.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal()) : 0;

                        // For PSK2 and PSK2A, running is judged by a motor speed of at least 10,
                        // not by statePump. For example, an interval of 300 with flow 6 gives
                        // output 6*300/3600 = 0.5.
                        if (appendedPump == Global.appendedPump.PSK2.ordinal() || appendedPump == Global.appendedPump.PSK2A.ordinal()){
                            if (c.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal()) >= 10) {
                                runTime = 0.0;
                                runTime += c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());

                                outputVal = 0.0;
                                outputVal += c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()) *
                                        c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                                output = outputVal;

                                energyVal = 0.0;
                                energyVal += inputPower *
                                        c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                                energy = energyVal;
                            } else {
                                runTime = 0.0;
                                output = 0.0;
                                energy = 0.0;
                            }
                        } else if (appendedPump == Global.appendedPump.PS2.ordinal()) {
                            if (statePump == 1) {
                                runTime = 0.0;
                                runTime += c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());

                                energyVal = 0.0;
                                energyVal += inputPower *
                                        c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                                energy = energyVal;
                            } else {
                                runTime = 0.0;
                                energy = 0.0;
                            }
                            outputVal = 0.0;
                            outputVal += c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()) *
                                    c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                            output = outputVal;
                        } else {
                            if (statePump == 1) {
                                runTime = 0.0;
                                runTime += c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal());

                                outputVal = 0.0;
                                outputVal += c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal()) *
                                        c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                                output = outputVal;

                                energyVal = 0.0;
                                energyVal += inputPower *
                                        c.getInt(Global.HistoricalDataColumns.TIME_INTERVAL.ordinal()) / 3600;
                                energy = energyVal;
                            } else {
                                runTime = 0.0;
                                output = 0.0;
                                energy = 0.0;
                            }
                        }

                        year = c.getInt(Global.HistoricalDataColumns.YEAR.ordinal());
                        month = c.getInt(Global.HistoricalDataColumns.MONTH.ordinal());
                        day = c.getInt(Global.HistoricalDataColumns.DAY.ordinal());
                        hour = c.getInt(Global.HistoricalDataColumns.HOUR.ordinal());

                        // A value of -1 means no bucket exists yet for this hour; that sentinel
                        // picks insert over update below.
                        hours = queryNumber(statisticalTableName(address), "runTime",
                                new String[]{"year", "month", "day", "hour"},
                                new String[]{String.valueOf(year), String.valueOf(month),
                                        String.valueOf(day), String.valueOf(hour)});

                        // A missing bucket yields -1.0, which Math.max below turns into 0 before
                        // adding.
                        outputVal = queryValue(statisticalTableName(address), "output",
                                new String[]{"year", "month", "day", "hour"},
                                new String[]{String.valueOf(year), String.valueOf(month),
                                        String.valueOf(day), String.valueOf(hour)});
                        energyVal = queryValue(statisticalTableName(address), "energy",
                                new String[]{"year", "month", "day", "hour"},
                                new String[]{String.valueOf(year), String.valueOf(month),
                                        String.valueOf(day), String.valueOf(hour)});

                        ContentValues cv = new ContentValues();
                        cv.put("year", year);
                        cv.put("month", month);
                        cv.put("day", day);
                        cv.put("hour", hour);
                        // Run time is summed in seconds and capped at one hour. For example, an
                        // existing 3500 plus 300 stores 3600.
                        cv.put("runTime", Math.min(runTime + Math.max(hours, 0.0), 3600.0));
                        cv.put("output", output + Math.max(outputVal, 0.0));
                        cv.put("energy", energy + Math.max(energyVal, 0.0));
                        // The first row of an hour inserts the bucket; later rows of the same hour
                        // update it with the running sums.
                        if (hours == -1.0) {
                            db.insert(statisticalTableName(address), null, cv);
                        } else {
                            db.update(statisticalTableName(address), cv, "year=" + year + " AND " + "month=" + month + " AND " + "day=" + day + " AND " + "hour=" + hour, null);
                        }
                        // The cursor advances only after this row is aggregated, since every
                        // column read above comes from the current position.
                        if (i >= 0) c.moveToNext();
                        // On abort the transaction is still committed, so the buckets built so far
                        // for this address are kept.
                        if (abort) {
                            c.close();
                            db.setTransactionSuccessful();
                            db.endTransaction();
                            return Global.ExportCase.ABORT.ordinal();
                        }
                    }
                    c.close();
                }
                // All pages of one address are committed together.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            else {
                c.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        return Global.ExportCase.APPROPRIATE_DATASET.ordinal();
    }

    /**
     * Strips colons from the address, so "AA:BB" becomes the table prefix followed by "AABB".
     */
    private static String statisticalTableName(String address) {
        return Database.StatisticalData.TABLE_NAME + address.replace(":","");
    }

    /**
     * Returns the first matching row's column as an int, or -1 when no row matches or the query
     * throws. Filters are joined as column=value with AND; values are not quoted, so string values
     * must arrive pre-quoted.
     */
    private Integer queryNumber(String table_name, String column_name, String[] where_clause, String[] where_value) {
        String where = null;
        if (where_clause != null) {
            where = where_clause[0] + "=" + where_value[0];
            if (where_clause.length > 1) for (int i = 1; i < where_clause.length; i++) where += " AND " + where_clause[i] + "=" + where_value[i];
        }
        Cursor c;
        int result;
        try {
            c = db.query(table_name, new String[]{column_name}, where, null, null, null, null);
            // Only the first row is read, so the filter is expected to match at most one bucket.
            result = c.moveToFirst() ? c.getInt(0) : -1;
            c.close();
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Supports a single equality filter. With isDistinct, duplicates are dropped through a linear
     * contains check.
     */
    private ArrayList<String> queryArray(String table_name, String column_name, String where_clause, String where_value, boolean isDistinct) {
        Cursor c;
        String where;
        ArrayList<String> result;
        where = where_clause != null ? where_clause + "=" + where_value : null;
        try {
            c = db.query(table_name, new String[]{column_name}, where, null, null, null, null);
            result = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    if (isDistinct) {
                        if (!result.contains(c.getString(0))) result.add(c.getString(0));
                    } else {
                        result.add(c.getString(0));
                    }
                } while (c.moveToNext());
            } else {
                // An empty result becomes a list holding one null rather than an empty list, so
                // callers must skip nulls.
                result.add(null);
            }
            c.close();
            return result;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Like queryNumber but returns a double: -1.0 when no row matches, but 0.0 when the query
     * throws.
     */
    private Double queryValue(String table_name, String column_name, String[] where_clause, String[] where_value) {
        String where = null;
        if (where_clause != null) {
            where = where_clause[0] + "=" + where_value[0];
            if (where_clause.length > 1) for (int i = 1; i < where_clause.length; i++) where += " AND " + where_clause[i] + "=" + where_value[i];
        }
        Cursor c;
        Double result;
        try {
            c = db.query(table_name, new String[]{column_name}, where, null, null, null, null);
            result = -1.0;
            if (c.moveToFirst()) result = c.getDouble(0);
            c.close();
            return result;
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Decides whether the cursor's current row is a real running sample. When it is not, the row
     * is rewritten with pumpOn 0 and the adjusted readings, matched by its _id.
     */
    private void updateHistoricalDB(Cursor c, String identification, PumpDatabase profile) {
        int systemOn = c.getInt(Global.HistoricalDataColumns.SYSTEM_ON.ordinal());
        int pumpOn = c.getInt(Global.HistoricalDataColumns.PUMP_ON.ordinal());
        double inputCurrent = c.getDouble(Global.HistoricalDataColumns.INPUT_CURRENT.ordinal());
        double motorCurrent = c.getDouble(Global.HistoricalDataColumns.MOTOR_CURRENT.ordinal());
        double flowRate = c.getDouble(Global.HistoricalDataColumns.FLOW_RATE.ordinal());
        int motorSpeed = c.getInt(Global.HistoricalDataColumns.MOTOR_SPEED.ordinal());
        double cableLoss = c.getDouble(Global.HistoricalDataColumns.CABLE_LOSS.ordinal());

        // The default rule trusts the stored pumpOn flag; only OLD_PS and PS2 profiles replace it
        // below.
        boolean trust = pumpOn != 0;
        int appendedPump = profile.getAppendedPump();

        if (appendedPump == Global.appendedPump.OLD_PS.ordinal()) {
            String PCS = profile.getPumpController();
            // The minimum motor speed depends on the controller: 200 for PS150, 750 for PS200 and
            // 900 otherwise. The system must also be on. For example, a PS200 at speed 700 is
            // untrusted.
            if (PCS.equals("PS150")) trust = ((motorSpeed >= 200) && (systemOn == 1));
            else if (PCS.equals("PS200")) trust = ((motorSpeed >= 750) && (systemOn == 1));
            else trust = ((motorSpeed >= 900) && (systemOn == 1));
            if (!trust) {
                inputCurrent = 0;
                motorCurrent = 0;
                flowRate = 0;
                cableLoss = 0;
                motorSpeed = 0;
            }
        } else if (profile.getAppendedPump() == Global.appendedPump.PS2.ordinal()) {
            String PCS = profile.getPumpController();
            if (PCS.equals("PS150")) trust = ((motorSpeed >= 200) && (systemOn == 1));
            else if (PCS.equals("PS200")) trust = ((motorSpeed >= 750) && (systemOn == 1));
            else trust = ((motorSpeed >= 900) && (systemOn == 1));
            if (!trust) {
                inputCurrent = 0;
                motorCurrent = 0;
                cableLoss = 0;
                motorSpeed = 0;
            }
        }
        rowTrusted = trust;
        // For profiles other than OLD_PS and PS2, an untrusted row keeps its readings, and only
        // pumpOn is forced to 0.
        if (!trust) {
            ContentValues cv = new ContentValues();
            cv.put("pumpOn", 0);
            cv.put("inputCurrent", inputCurrent);
            cv.put("motorCurrent", motorCurrent);
            cv.put("flowRate", flowRate);
            cv.put("motorSpeed", motorSpeed);
            cv.put("cableLoss", cableLoss);

            db.update(Database.historicalTableName(identification), cv, "_id='" + c.getInt(Global.HistoricalDataColumns._ID.ordinal()) + "'", null);
        }
    }
}
