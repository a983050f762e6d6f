/*
 * Stand-in for com.splunk.mint.MintLogLevel of the Splunk MINT crash-reporting library, which no
 * registry here serves. Only the level the app uses; each maps to an android.util.Log priority.
 */
package com.splunk.mint;

import android.util.Log;

public enum MintLogLevel {
    Error(Log.ERROR);

    final int priority;

    MintLogLevel(int priority) {
        this.priority = priority;
    }
}
