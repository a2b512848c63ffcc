package com.velsavex.utils;

import android.util.Log;

/**
 * Writes the ad code's log lines to the Android log.
 */
public class AdLogger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
