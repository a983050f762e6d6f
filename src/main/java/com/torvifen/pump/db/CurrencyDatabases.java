/*
 * Parses a semicolon-separated classpath resource once, during class initialization, into two
 * parallel lists of currency names and units that all callers share through the single instance.
 */
package com.torvifen.pump.db;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class CurrencyDatabases {

    private static final String CURRENCY_CSV_RESOURCE = "/res/raw/currency.csv";
    private static final String TAG = CurrencyDatabases.class.getSimpleName();

    private static ArrayList<String> currencyName;
    private static ArrayList<String> currencyUnit;

    private static volatile CurrencyDatabases INSTANCE = new CurrencyDatabases();

    private CurrencyDatabases() {
        try {
            currencyName = new ArrayList<>();
            currencyUnit = new ArrayList<>();
            loadData(CurrencyDatabases.class.getResourceAsStream(CURRENCY_CSV_RESOURCE));
        } catch (IOException e) {
            throw new RuntimeException("BUG: Something is wrong with the " + CURRENCY_CSV_RESOURCE + " resource.", e);
        }
    }

    public static CurrencyDatabases getInstance() {
        return INSTANCE;
    }

    /**
     * Joins all lines with newlines, then takes field 0 as the name and field 2 as the unit, so
     * "Name;x;Unit" adds "Name" and "Unit"; a null stream or a read error leaves only what was
     * read so far to be parsed.
     */
    private static void loadData(InputStream in) throws IOException {
        String s = "";
        try {
            if (in != null) {
                InputStreamReader isr = new InputStreamReader(in);
                BufferedReader reader = new BufferedReader(isr);
                String line = reader.readLine();
                while (line != null) {
                    s += line + "\n";
                    line = reader.readLine();
                }
                in.close();
            }
        } catch (IOException io) {
            Log.e(TAG, "Exception: " + io.getMessage(), io);
        }

        String lin[] = s.split("\n");
        for (int i = 0; i < lin.length; i++) {
            String l = lin[i];
            // The first empty line ends parsing, so any lines after a blank one are dropped.
            if (l == null || l.equals("")) {
                break;
            } else {
                try {
                    String[] spl = l.split(";");
                    // Reading the unit first means a line with fewer than three fields throws
                    // before either add, so it is logged and skipped and the two lists stay paired
                    // by index.
                    String unit = spl[2];
                    currencyName.add(spl[0]);
                    currencyUnit.add(unit);
                } catch (Exception e) {
                    Log.e(TAG, "Error in line " + i + ": " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Returns the shared list itself, so a change made by one caller is visible to every other
     * caller.
     */
    public ArrayList<String> getCurrencyName() {
        return currencyName;
    }

    public ArrayList<String> getCurrencyUnit() {
        return currencyUnit;
    }
}
