/*
 * Wraps one SharedPreferences file named config in static getters and setters that share a single
 * editor. init must run first: before it, getters return 0, 0.0f or false, and setters do nothing.
 * Each setter commits synchronously, so the value is stored when the call returns.
 */
package com.velsavex.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public static void init(Context context) {
        // Later calls keep the first file and editor, whatever context they pass.
        if (prefs == null) {
            prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static float getFloat(String key) {
        if (prefs == null) {
            return 0.0f;
        }
        return prefs.getFloat(key, 0.0f);
    }

    public static void putFloat(String key, float value) {
        if (editor == null) {
            return;
        }

        editor.putFloat(key, value);
        // commit blocks the calling thread until the write completes, and its success result is
        // ignored.
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        if (editor == null) {
            return;
        }
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getInt(String key) {
        if (prefs == null) {
            return 0;
        }
        return prefs.getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        if (editor == null) {
            return;
        }
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(String key, long value) {
        if (editor == null) {
            return;
        }
        editor.putLong(key, value);
        editor.commit();
    }

}
