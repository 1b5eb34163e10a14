/*
 * Reads and writes booleans and strings in one private SharedPreferences file; a missing key reads
 * as false or as an empty string, and writes go through apply, so they are stored in the
 * background with no result returned.
 */
package com.renbevo.transassist.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferencesUtil {
    private static final String FILE_NAME = "transassist";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }
}
