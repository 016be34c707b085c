/*
 * Typed get and put helpers over a single private SharedPreferences file. Each call fetches the
 * file again from the Context it is given. Each put opens its own editor and commits it at once.
 */
package com.altafen.commonlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one named SharedPreferences file, so a value written with
 * one Context is read back with any other.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "chinababy_preferences";

    private PreferencesUtils() {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit blocks until the write is stored and returns whether it succeeded. That boolean
        // is what every put method returns.
        return getPreferences(context).edit().putString(key, value).commit();
    }

    // null when the key is absent
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Returns defaultValue when the key is absent. A key stored with a different type makes
     * SharedPreferences throw ClassCastException.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static boolean putLong(Context context, String key, long value) {
        return getPreferences(context).edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
