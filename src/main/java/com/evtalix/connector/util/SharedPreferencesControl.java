/*
 * Reads and writes strings in one private preferences file shared by the whole app. putString uses
 * apply, which updates the in-memory values at once and writes to disk in the background, so a
 * following getString already sees the new value.
 */
package com.evtalix.connector.util;

import android.content.Context;

public class SharedPreferencesControl {
    private static final String PREFS_NAME = "h5game";

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
