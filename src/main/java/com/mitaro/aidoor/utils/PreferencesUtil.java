/*
 * Keeps one static SharedPreferences file, named after the package, for string values; initPrefs
 * must run before any get or put, or prefs is null.
 */
package com.mitaro.aidoor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences.
 */
public class PreferencesUtil {
    private static SharedPreferences prefs;

    public static void initPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply saves in the background and reports no failure.
        prefs.edit().putString(key, value).apply();
    }
}
