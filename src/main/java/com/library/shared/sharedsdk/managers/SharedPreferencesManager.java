/*
 * Each instance wraps the default shared preferences of the given context. Setters write with
 * apply, so the new value reads back at once in this process while the disk write happens later.
 */
package com.library.shared.sharedsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's default shared preferences. Unset ints read 0 and unset booleans
 * false.
 */
public class SharedPreferencesManager {

    private SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getIntPreference(String key) {
        // A stored 0 and a missing key read the same.
        return preferences.getInt(key, 0);
    }

    public void setIntPreference(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBooleanPreference(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanPreference(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
