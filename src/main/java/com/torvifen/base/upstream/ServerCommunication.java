/*
 * Fetches a licensing answer from a server over HTTP(S) and turns its semicolon-separated fields
 * into stored settings. submitCodeToServer builds the request path from the user id, the app
 * version, the UI language, the SDK level and either the IMEI or the Bluetooth address, then
 * returns the response body as one string. The caller passes that string to separateAnswers, which
 * fills responseArray. The analyze, change and get methods then read fixed positions of that array
 * and write to SharedPreferencesHelper, so separateAnswers has to run before them. getServerTime
 * sets absMilliSecondsNow, which analyzeUpdateHint later stores.
 */
package com.torvifen.base.upstream;

import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.torvifen.base.utils.Global;
import com.torvifen.base.utils.SharedPreferencesHelper;
import com.torvifen.pumpscanner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ServerCommunication {

    private static final String TAG = "ServerCommunication";

    /**
     * Read timeout is 20 seconds and the connect timeout is 1 second. Unlike the other constants,
     * this one is not final.
     */
    private static int READ_TIMEOUT = 20000;
    private static final int CONNECT_TIMEOUT = 1000;
    private static final String HOST = "licensing.example";
    private static final boolean USE_SSL = true;
    private static final String BASE_PATH = "psc/checkvalidity/";

    private String versionName;
    private String userId;
    private String imei;
    /**
     * Until separateAnswers runs, this holds 20 null entries. analyzeOK returns false in that
     * state, because it catches the NullPointerException.
     */
    private String[] responseArray = new String[20];
    /**
     * Written only by getServerTime and read by analyzeUpdateHint. It stays 0 until getServerTime
     * succeeds once on this instance.
     */
    private long absMilliSecondsNow;

    private Resources resource;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * The version passed here becomes the second path segment of every request URL.
     */
    public ServerCommunication(
            SharedPreferencesHelper sharedPreferencesHelper, String versionNumber, Resources resource) {
        this.sharedPreferencesHelper = sharedPreferencesHelper;
        this.resource = resource;
        this.versionName = versionNumber;
    }

    /**
     * userId and imei are stored in fields first, because getURL reads them from there rather than
     * taking parameters. Returns the whole body, or null on a non-2xx status or on any exception,
     * including a malformed URL or a timeout.
     */
    public String submitCodeToServer(String userId, String imei) {
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        StringBuffer sb = null;
        String toReturn = null;

        try {
            this.userId = userId;
            this.imei = imei;
            httpURLConnection = getHttpURLConnection();
            // getResponseCode sends the request. Any status outside 200 to 299 returns null right
            // away, but the finally block still disconnects.
            if (httpURLConnection.getResponseCode() >= 200 && httpURLConnection.getResponseCode() <= 299) {
                inputStream = httpURLConnection.getInputStream();
            } else {
                return null;
            }

            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            sb = new StringBuffer();
            String line;
            // readLine strips line terminators, so a body of the two lines "OK;a" and "b" comes
            // back as "OK;ab". That joining can merge fields across lines.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            toReturn = sb.toString();
            return toReturn;
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception: " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Nothing goes over the network here; the request is sent later, when submitCodeToServer asks
     * for the response code. Redirects are followed and caching is off.
     */
    private HttpURLConnection getHttpURLConnection() throws IOException {
        HttpURLConnection toReturn = (HttpURLConnection) getURL().openConnection();

        toReturn.setRequestMethod("GET");
        toReturn.setUseCaches(false);
        toReturn.setConnectTimeout(CONNECT_TIMEOUT);
        toReturn.setReadTimeout(READ_TIMEOUT);
        toReturn.setInstanceFollowRedirects(true);
        toReturn.setDoInput(true);
        toReturn.setUseCaches(false);

        // The User-Agent carries the SDK level, the Android release and the build fingerprint.
        toReturn.setRequestProperty(
                "User-Agent",
                "vendor-pumpscanner/"
                        + Build.VERSION.SDK_INT
                        + " android/"
                        + Build.VERSION.RELEASE
                        + " ("
                        + Build.FINGERPRINT
                        + ")");

        return toReturn;
    }

    /**
     * The path is userId/versionName/language/sdk/id.inq under BASE_PATH. For example, user "A1",
     * version "2.0", language "en", SDK 30 and IMEI "123" give BASE_PATH + "A1/2.0/en/30/123.inq".
     * No segment is URL-encoded.
     */
    private URL getURL() throws IOException {
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String language =
                resource.getConfiguration().locale.getLanguage(); // returns something like "de", "en"
        String address = "02:00:00:00:00:00";
        String fullPath;

        // A non-null, non-empty IMEI is the device id; otherwise the Bluetooth address takes its
        // place in the last segment.
        if ((imei != null) && (!imei.equals(""))) { // identify the device by its IMEI number
            fullPath =
                    userId
                            + '/'
                            + versionName
                            + '/'
                            + language
                            + '/'
                            + androidVersion
                            + '/'
                            + imei
                            + ".inq";
        } else {
            // Without an adapter, the address keeps its initial value. After an exception, it is
            // reset to that same value, so the request is still built.
            try {
                BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
                if (myDevice == null) {
                    Log.e(TAG, "Device does not support Bluetooth");
                } else {
                    address = myDevice.getAddress();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage(), e);
                address = "02:00:00:00:00:00";
            }

            fullPath =
                    userId
                            + '/'
                            + versionName
                            + '/'
                            + language
                            + '/'
                            + androidVersion
                            + '/'
                            + address
                            + ".inq";
        }

        // USE_SSL is true, so the scheme is always https.
        StringBuilder uri = new StringBuilder("http");
        if (USE_SSL) {
            uri.append('s');
        }
        uri.append("://");
        uri.append(HOST).append('/').append(BASE_PATH).append(fullPath);

        try {
            return new URL(uri.toString());
        } catch (MalformedURLException e) {
            // Wrapping in IOException lets submitCodeToServer's catch log the problem and return
            // null.
            throw new IOException("Malformed URL " + uri + ": " + e.getMessage(), e);
        }
    }

    /**
     * split drops trailing empty strings, so "OK;;x;;" yields only three fields, and later reads
     * of higher indexes throw. A null answer throws a NullPointerException, which is caught, and
     * the previous array is kept.
     */
    public void separateAnswers(String answerToAnalyze) {
        try {
            responseArray = answerToAnalyze.split(";");
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Field 0 is compared to "OK", ignoring case. Only a NullPointerException is caught here.
     */
    public boolean analyzeOK() {
        boolean toReturn = false;
        try {
            toReturn = responseArray[0].equalsIgnoreCase("OK");
        } catch (NullPointerException e) {
            // no answer available, treated as not OK
        }
        return toReturn;
    }

    /**
     * Field 3 is parsed as year-month-day at midnight in the default time zone. parse accepts a
     * matching prefix and ignores text after it. On a ParseException, nothing is stored and the
     * previous value is returned.
     */
    public Long getServerTime() {
        // server date as absolute milliseconds, also stored as the last used date
        try {
            absMilliSecondsNow =
                    new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                            .parse(responseArray[3])
                            .getTime();
            sharedPreferencesHelper.putLong(Global.SETTINGS_DATE_LAST_USED, absMilliSecondsNow);
        } catch (ParseException e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }

        return absMilliSecondsNow;
    }

    /**
     * If field 2 says update_necessary, the time status becomes TIME_RESERVE, the method returns
     * true and the last-OK date is left alone. Any other value stores TIME_VALID plus
     * absMilliSecondsNow as the last-OK date, so getServerTime should run first, or 0 or an old
     * value is written. There is no exception handling here.
     */
    public boolean analyzeUpdateHint() {
        // IF UPDATE_NECESSARY
        if (responseArray[2].equalsIgnoreCase("update_necessary")) {
            sharedPreferencesHelper.putInt(
                    Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_RESERVE.ordinal());
            return true;
        } else {
            // success
            sharedPreferencesHelper.putLong(Global.SETTINGS_DATE_LAST_OK, absMilliSecondsNow);
            sharedPreferencesHelper.putInt(
                    Global.SETTINGS_TIME_STATUS, Global.timeStatus.TIME_VALID.ordinal());
        }
        return false;
    }

    /**
     * Field 4 is the current user; "-" stores an empty string.
     */
    public void changeActualUser() {
        try {
            if (responseArray[4].equals("-")) {
                sharedPreferencesHelper.putString(Global.SETTINGS_ACT_USER, "");
            } else {
                sharedPreferencesHelper.putString(Global.SETTINGS_ACT_USER, responseArray[4]);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Does not read the answer. It stores the given code as the license id and sets the demo
     * first-usage flag to false.
     */
    public void changeActualUserId(String code) {
        try {
            sharedPreferencesHelper.putString(Global.SETTINGS_LICENSE_ID, code);
            sharedPreferencesHelper.putBoolean(Global.SETTINGS_DEMO_PUMPS_FIRST_USAGE, false);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Stores field 5 as the company name, with "-" mapped to an empty string. It returns nothing.
     */
    public void getCompanyName() {
        try {
            if (responseArray[5].equals("-")) {
                sharedPreferencesHelper.putString(Global.SETTINGS_COMPANY_NAME, "");
            } else {
                sharedPreferencesHelper.putString(Global.SETTINGS_COMPANY_NAME, responseArray[5]);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Field 7 is read as a flag string, one character per right in positions 0 to 9; "1" sets the
     * right and anything else clears it. For example, "1010000001" enables RIGHT1, HR_SHORT and
     * PROTOTYPES. If the string is shorter, substring throws at the first missing position: flags
     * before it are already written, and the later ones keep their old values.
     */
    public void analyzePumpRights() {
        try {
            if (responseArray[7].substring(0, 1).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT1.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT1.ordinal()], false);
            }
            if (responseArray[7].substring(1, 2).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.OIL_AND_GAS.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.OIL_AND_GAS.ordinal()], false);
            }
            if (responseArray[7].substring(2, 3).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.HR_SHORT.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.HR_SHORT.ordinal()], false);
            }
            if (responseArray[7].substring(3, 4).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.CSF_AND_CFG.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.CSF_AND_CFG.ordinal()], false);
            }
            if (responseArray[7].substring(4, 5).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.THIRD_PARTY_PUMP.ordinal()],
                        true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.THIRD_PARTY_PUMP.ordinal()],
                        false);
            }
            if (responseArray[7].substring(5, 6).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.LEACH.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.LEACH.ordinal()], false);
            }
            if (responseArray[7].substring(6, 7).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PSK2.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PSK2.ordinal()], false);
            }
            if (responseArray[7].substring(7, 8).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT8.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.RIGHT8.ordinal()], false);
            }
            if (responseArray[7].substring(8, 9).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.SMART_PSU.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.SMART_PSU.ordinal()], false);
            }
            // IF: Show prototypes
            if (responseArray[7].substring(9, 10).equalsIgnoreCase("1")) {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PROTOTYPES.ordinal()], true);
            } else {
                sharedPreferencesHelper.putBoolean(
                        Global.SETTINGS_PUMP_RIGHTS[Global.pump_rights.PROTOTYPES.ordinal()], false);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage(), e);
        }
    }

    /**
     * Field 10 selects the role, ignoring case. An unrecognised code gets the same role as
     * "CNORM". There is no try/catch, so a missing field throws to the caller.
     */
    public void changeUserRole() {

        String serverUserrole = responseArray[10];

        if (serverUserrole.equalsIgnoreCase("LNORM")) {
            sharedPreferencesHelper.putInt(
                    Global.USER_ROLE, Global.userrole.LORENTZNORMAL.ordinal());
        } else if (serverUserrole.equalsIgnoreCase("LTECH")) {
            sharedPreferencesHelper.putInt(Global.USER_ROLE, Global.userrole.LORENTZTECH.ordinal());
        } else if (serverUserrole.equalsIgnoreCase("PNORM")) {
            sharedPreferencesHelper.putInt(
                    Global.USER_ROLE, Global.userrole.PARTNERNORMAL.ordinal());
        } else if (serverUserrole.equalsIgnoreCase("PTECH")) {
            sharedPreferencesHelper.putInt(Global.USER_ROLE, Global.userrole.PARTNERTECH.ordinal());
        } else if (serverUserrole.equalsIgnoreCase("CNORM")) {
            sharedPreferencesHelper.putInt(
                    Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
        } else if (serverUserrole.equalsIgnoreCase("CTECH")) {
            sharedPreferencesHelper.putInt(Global.USER_ROLE, Global.userrole.CUSTOMERTECH.ordinal());
        } else {
            sharedPreferencesHelper.putInt(
                    Global.USER_ROLE, Global.userrole.CUSTOMERNORMAL.ordinal());
        }

        // Super user is set only when field 11 is exactly "1" and field 12 is exactly "OK"; both
        // checks are case-sensitive.
        if (responseArray[11].equals("1") && responseArray[12].equals("OK")) {
            sharedPreferencesHelper.putBoolean(Global.SUPER_USER, true);
        } else {
            sharedPreferencesHelper.putBoolean(Global.SUPER_USER, false);
        }
    }

    /**
     * Returns a string resource id. Field 1 is checked only when field 0 is non-empty, even when
     * field 0 is "OK". The four account and key states share hint21. An unknown code, an empty
     * field 0 or any exception falls through to hint52.
     */
    public int analyzeServerErrors() {
        try {
            if (!responseArray[0].equals("")) {

                String errorString = responseArray[1];

                if (errorString.equalsIgnoreCase("no_license_key")) {
                    return R.string.settings_hint19;
                } else if (errorString.equalsIgnoreCase("no_version_number")) {
                    return R.string.settings_hint20;
                } else if (errorString.equalsIgnoreCase("invalid_license_key")) {
                    return R.string.settings_hint21;
                } else if (errorString.equalsIgnoreCase("user_account_has_been_closed")) {
                    return R.string.settings_hint21;
                } else if (errorString.equalsIgnoreCase(
                        "user_account_has_not_yet_been_activated")) {
                    return R.string.settings_hint21;
                } else if (errorString.equalsIgnoreCase(
                        "PumpScanner_has_not_yet_been_activated")) {
                    return R.string.settings_hint21;
                }
            }
        } catch (Exception e) {
            // incomplete answer, fall back to the generic hint
        }
        return R.string.settings_hint52;
    }
}
