// Stand-in for the GameAnalytics SDK (analytics service, not rebuilt here): each call writes one
// line to the Android log under the tag "GameAnalytics".
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    public static void initialize(Activity activity, String gameKey, String gameSecret) {
        Log.i(TAG, "initialize gameKey=" + gameKey);
    }

    public static void addDesignEvent(String eventId) {
        Log.i(TAG, "designEvent " + eventId);
    }

    public static void addAdEvent(GAAdAction action, GAAdType type, String sdkName, String placement) {
        Log.i(TAG, "adEvent " + action + " " + type + " " + sdkName + " " + placement);
    }

    public static void addImpressionMaxEvent(String sdkVersion, JSONObject impression) {
        Log.i(TAG, "impressionMax " + sdkVersion + " " + impression);
    }
}
