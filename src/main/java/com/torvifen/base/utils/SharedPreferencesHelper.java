/*
 * Keeps a single lazily created instance that wraps the private preferences file named by
 * Global.SETTINGS and offers typed reads with defaults, plus writes and removals. Every write
 * opens its own editor and calls apply(), so the in-memory value changes at once and the disk
 * write happens asynchronously.
 */
package com.torvifen.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper instance;

    /**
     * Only the context given on the first call builds the instance. Later calls ignore their
     * argument and return that same object.
     */
    public static SharedPreferencesHelper getInstance(Context context){
        if (instance == null){
            instance = new SharedPreferencesHelper(context);
        }
        return instance;
    }

    private SharedPreferences sharedPreferences;

    private SharedPreferencesHelper(Context context){
        // MODE_PRIVATE limits access to the file to this app's own user ID.
        sharedPreferences = context.getSharedPreferences(Global.SETTINGS, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def){
        return sharedPreferences.getString(key, def);
    }

    public String getString(String key){
        // A missing key yields the empty string rather than null, so callers can test with
        // isEmpty() but cannot tell an absent key from a stored empty string.
        return sharedPreferences.getString(key, "");
    }

    public void putString(String key, String value){
        // Writing null here removes the key through the platform editor. After that, a later
        // getString(key) returns "".
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void remove(String key){
        sharedPreferences.edit().remove(key).apply();
    }

    public int getInt(String key, int def){
        return sharedPreferences.getInt(key, def);
    }

    public void putInt(String key, int value){
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long def){
        return sharedPreferences.getLong(key, def);
    }

    public void putLong(String key, long value){
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def){
        return sharedPreferences.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value){
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
