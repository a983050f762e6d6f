/*
 * Stand-in for com.splunk.mint.Mint of the Splunk MINT crash-reporting library, which no registry
 * here serves. Only the calls the app makes; each writes what it is given to android.util.Log
 * under the tag "Mint" and sends nothing anywhere.
 */
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    private static final String TAG = "Mint";

    /**
     * The API key is not logged.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "session started");
    }

    public static void setApplicationEnvironment(String environment) {
        Log.i(TAG, "environment: " + environment);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "user: " + userIdentifier);
    }

    public static void addExtraData(String key, String value) {
        Log.i(TAG, "extra data: " + key + " = " + value);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event: " + event);
    }

    public static void logEvent(String event, MintLogLevel level) {
        Log.println(level.priority, TAG, "event: " + event);
    }

    public static void logException(String key, String value, Exception exception) {
        Log.e(TAG, "exception: " + key + " = " + value, exception);
    }
}
