/*
 * Writes debug messages to the Android log under one fixed tag, through a lazily created shared
 * instance.
 */
package com.altafen.commonlib.utils;

import android.util.Log;

/**
 * Debug log wrapper.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    private static LogUtils instance;

    private LogUtils() {
    }

    public static synchronized LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    /**
     * String.valueOf turns a null message into the text "null" instead of failing.
     */
    public void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
