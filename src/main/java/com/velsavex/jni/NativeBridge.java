package com.velsavex.jni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velsavex.common.JsonCallback;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.AppConfig;
import com.velsavex.interfaces.InitListener;
import com.velsavex.prefs.PrefsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The plug-in's link to the game: it holds the settings (src/main/assets/ad_config.json, with the
 * Firebase Remote Config values in remoteConfig taking precedence) and writes every event the ad
 * code reports to the Android log under the config's adName.
 */
public class NativeBridge {
    private static final String SETTINGS_FILE = "ad_config.json";

    public static String gaid = "";
    public static boolean initFlagA = false;
    public static boolean initFlagB = false;
    public static boolean sdkReady = false;
    public static boolean paused = false;
    public static long startTime = 0;
    /**
     * Values copied from Firebase Remote Config, all strings. A key here wins over the file.
     */
    public static JSONObject remoteConfig = new JSONObject();

    private static Context appContext;
    private static JSONObject settings;
    private static final AppConfig config = new AppConfig();

    public static void init(Context context, InitListener listener) {
        appContext = context.getApplicationContext();
        PrefsStore.init(appContext);
        try {
            JSONObject file = settings();
            config.adName = file.optString("adName");
            config.channel = file.optString("channel");
            config.yw_app_id = file.optString("yw_app_id");
            config.engineType = file.optString("engineType");
            listener.onSuccess(file);
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("error", e.toString());
            } catch (JSONException ignored) {
            }
            listener.onFailure(error);
        }
    }

    private static JSONObject settings() throws IOException, JSONException {
        if (settings == null) {
            try (InputStream in = appContext.getAssets().open(SETTINGS_FILE)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                settings = new JSONObject(out.toString("UTF-8"));
            }
        }
        return settings;
    }

    /**
     * The remote value of the key, else the file's, else null.
     */
    private static Object value(String key) {
        if (remoteConfig != null && remoteConfig.has(key)) {
            return remoteConfig.opt(key);
        }
        try {
            return settings().opt(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static AppConfig getConfig() {
        return config;
    }

    public static boolean hasKey(String key) {
        return value(key) != null;
    }

    public static String getString(String key) {
        Object value = value(key);
        return value == null ? "" : value.toString();
    }

    public static double getDouble(String key) {
        Object value = value(key);
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? 0 : Double.parseDouble(value.toString().trim());
    }

    public static int getInt(String key) {
        return (int) getDouble(key);
    }

    public static boolean getBoolean(String key) {
        Object value = value(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    /**
     * The array under the key; a string value is parsed as one. Null when absent or not an array.
     */
    public static JSONArray getJsonArray(String key) {
        Object value = value(key);
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        try {
            return value == null ? null : new JSONArray(value.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * True when the key is absent or 0.
     */
    public static boolean isFlagDisabled(String key) {
        return !hasKey(key) || getInt(key) == 0;
    }

    /**
     * Drops the file's values read so far, so the next read takes the file again.
     */
    public static void resetCache() {
        settings = null;
    }

    public static void logMessage(String message) {
        Log.i(config.adName, "logMessage " + message);
    }

    public static void trackEventDetail(String event, String detail) {
        Log.i(config.adName, "trackEventDetail " + event + " detail=" + detail);
    }

    public static void reportEvent(AdType type, AdEventType event, AdEventParams params) {
        Log.i(config.adName, "reportEvent " + type + " " + event + " " + params);
    }

    public static void reportEventType(AdType type, AdEventType event) {
        Log.i(config.adName, "reportEventType " + type + " " + event);
    }

    /**
     * The user's "uuid", made once and kept in the app's preferences.
     */
    public static Map<String, String> getUserInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).commit();
        }
        Map<String, String> info = new HashMap<>();
        info.put("uuid", uuid);
        return info;
    }

    /**
     * Takes the channel from the application's manifest meta-data "channel" when present.
     */
    public static void setChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("channel")) {
                config.channel = String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            logMessage("setChannelInfo " + e.getMessage());
        }
    }

    /**
     * Opens the game's main activity named by "main_activity" and closes the splash.
     */
    public static void enterMain(Activity activity) {
        logMessage("enterMain " + getString("main_activity"));
        activity.startActivity(new Intent().setClassName(activity, getString("main_activity")));
        activity.finish();
    }

    /**
     * Answers the callback with the settings on the main thread.
     */
    public static void requestConfig(Activity activity, long timeoutSeconds, final JsonCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject result;
                try {
                    result = settings();
                } catch (Exception e) {
                    result = new JSONObject();
                }
                callback.onResult(result);
            }
        });
    }
}
