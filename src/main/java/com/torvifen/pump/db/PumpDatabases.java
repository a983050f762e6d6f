/*
 * Builds a registry of pump profiles once, during class initialization, from an encrypted
 * classpath resource. The constructor reads and decrypts the bytes, splits them into
 * carriage-return separated records, turns each into a PumpDatabase and indexes them by profile id
 * in a read-only map. As a side effect, each record also appends its leading text columns to five
 * static lists kept in file order. A read, decryption or parse failure is rethrown by the
 * constructor as a RuntimeException, so the class fails to initialize instead of holding a partial
 * table.
 */
package com.torvifen.pump.db;

import android.util.Log;

import com.torvifen.base.utils.SecurityUtils;
import com.splunk.mint.Mint;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is registry for pump databases. It loads the resource from /res/raw/e_pumps.txt
 */
public class PumpDatabases {
    private static final String PUMPS_CSV_RESOURCE = "/res/raw/e_pumps.txt";
    private static final String TAG = PumpDatabases.class.getSimpleName();
    /**
     * These static lists are declared before INSTANCE and have no initializers, so the assignments
     * the constructor makes during class initialization are what the getters return.
     */
    private static List<String> pumpNumbers;
    private static List<String> deviceClass;
    private static List<String> pumpControllers;
    private static List<String> pumpUnits;
    private static List<String> pumpStates;

    private final Map<Integer, PumpDatabase> profiles;
    private static volatile PumpDatabases INSTANCE = new PumpDatabases();

    private PumpDatabases() {
        try {
            pumpNumbers = new ArrayList<>();
            deviceClass = new ArrayList<>();
            pumpControllers = new ArrayList<>();
            pumpUnits = new ArrayList<>();
            pumpStates = new ArrayList<>();
            profiles = loadData(PumpDatabases.class.getResourceAsStream(PUMPS_CSV_RESOURCE));
        } catch (IOException e) {
            throw new RuntimeException("BUG: Something is wrong with the " + PUMPS_CSV_RESOURCE + " resource.", e);
        }
        Log.d(TAG, "Loaded " + profiles.size() + " pump profiles from resource" + PUMPS_CSV_RESOURCE);
    }

    private static Map<Integer, PumpDatabase> loadData(InputStream in) throws IOException {
        Map<Integer, PumpDatabase> result = new HashMap<>();
        PumpDatabase[] profiles = parse(in);
        for (PumpDatabase d : profiles) {
            // A later record with the same id replaces the earlier one in the map, while the
            // static lists keep both entries.
            result.put(d.getProfileId(), d);
        }
        return Collections.unmodifiableMap(result);
    }

    public static PumpDatabases getInstance() {
        return INSTANCE;
    }

    public static List<String> getPumpNumbers() {
        return pumpNumbers;
    }

    public static List<String> getDeviceClass() {
        return deviceClass;
    }

    public static List<String> getPumpControllers() {
        return pumpControllers;
    }

    public static List<String> getPumpUnits() {
        return pumpUnits;
    }

    public static List<String> getPumpStates() {
        return pumpStates;
    }

    /**
     * Returns null when no profile has the given id.
     */
    public static PumpDatabase getProfile(int profileId) {
        return getInstance().get(profileId);
    }

    public PumpDatabase get(int profileId) {
        return profiles.get(profileId);
    }

    private static PumpDatabase[] parse(InputStream in) throws IOException {
        List<PumpDatabase> list = new ArrayList<>(512);
        // The buffer caps input at 409,600 bytes; reading stops when it is full, so a longer
        // resource is cut off before decryption.
        byte[] allBytes = new byte[1024 * 400];
        BufferedInputStream bin = new BufferedInputStream(in);
        int read = 0;
        int n;
        while (read < allBytes.length && (n = bin.read(allBytes, read, allBytes.length - read)) > 0) {
            read += n;
        }
        byte[] read_bt = new byte[read];
        System.arraycopy( allBytes, 0, read_bt, 0, read );
        //the decryption
        byte[] decrypt_byte = null;
        // If decryption fails, the error is logged, reported through Mint, and rethrown as an
        // IOException.
        try {
            decrypt_byte = SecurityUtils.firmwareAESDecryption(read_bt);
        } catch (Exception io) {
            Log.e("PumpDatabases", "Exception: " + io.getMessage(), io);
            Mint.logException("PumpDatabases", "decr", io);
            throw new IOException("Decryption failed", io);
        }


        // The stream is closed only after decryption succeeds; a failed decryption throws before
        // reaching this line.
        in.close();
        // Decodes with the platform default charset.
        String s = new String(decrypt_byte);

        // records are separated by carriage return "\r"
        String lin[] = s.split("\r");
        // The last piece of the split is never parsed: "A\rB\r\n" splits into A, B and a newline,
        // and only A and B become profiles. A newline left at the start of a record is removed by
        // the field trimming in parseLine.
        for (int i = 0; i < lin.length - 1; i++) {
            String l = lin[i];
            if (l == null || l.equals("")) {
                // An empty record ends parsing, and any records after it are ignored without
                // error.
                break;
            } else {
                try {
                    PumpDatabase profile = parseLine(l);
                    list.add(profile);
                } catch (Exception e) {
                    // Every earlier record was added to the list, so its size is the zero-based
                    // index of the failing record.
                    throw new IOException("Error in line " + list.size() + ": " + e.getMessage(), e);
                }
            }
        }

        return list.toArray(new PumpDatabase[list.size()]);
    }

    /**
     * Needs at least 36 semicolon-separated fields: columns 0 to 26 and 33 to 35 feed the
     * constructor, and 27 to 32 are skipped. Every field is trimmed first, so spaces or a stray
     * newline around a number do not break parsing.
     */
    private static PumpDatabase parseLine(String l) throws IOException {
        if (l == null || l.equals("")) {
            return null;
        }
        String[] spl = l.split(";");
        for (int i = 0; i < spl.length; i++) {
            if (spl[i] != null) {
                spl[i] = spl[i].trim();
            } else {
                spl[i] = "";
            }
        }
        try {
            PumpDatabase pumpDB = new PumpDatabase(
                    Integer.parseInt(spl[0]),
                    Integer.parseInt(spl[1]),
                    spl[2],
                    spl[3],
                    spl[4],
                    spl[5],
                    Integer.parseInt(spl[6]),
                    Integer.parseInt(spl[7]),
                    Double.parseDouble(spl[8]),
                    Double.parseDouble(spl[9]),
                    Double.parseDouble(spl[10]),
                    Double.parseDouble(spl[11]),
                    Double.parseDouble(spl[12]),
                    Double.parseDouble(spl[13]),
                    Double.parseDouble(spl[14]),
                    Double.parseDouble(spl[15]),
                    Double.parseDouble(spl[16]),
                    Double.parseDouble(spl[17]),
                    Double.parseDouble(spl[18]),
                    Double.parseDouble(spl[19]),
                    Double.parseDouble(spl[20]),
                    Double.parseDouble(spl[21]),
                    Double.parseDouble(spl[22]),
                    Double.parseDouble(spl[23]),
                    Double.parseDouble(spl[24]),
                    Double.parseDouble(spl[25]),
                    Double.parseDouble(spl[26]),
                    Double.parseDouble(spl[33]),
                    Double.parseDouble(spl[34]),
                    Double.parseDouble(spl[35]));
            // The static lists are appended only after the profile is built, so a record that
            // fails parsing adds nothing to them.
            pumpNumbers.add(spl[0]);
            deviceClass.add(spl[1]);
            pumpControllers.add(spl[2]);
            pumpUnits.add(spl[3] + "-" + spl[4]);
            pumpStates.add(spl[5]);
            return pumpDB;
        } catch (NumberFormatException e) {
            throw new IOException("Invalid number value", e);
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Not enough fields", e);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }


}
