// Stand-in for the com.lid commons library (not served by any registry): loose app settings.
package com.lid.android.commons.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Key/value settings kept in the app's default SharedPreferences.
 */
public class PreferenceSettings {
    private final SharedPreferences preferences;

    public PreferenceSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
