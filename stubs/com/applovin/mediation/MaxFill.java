// Part of the stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): which ad units
// have an ad to give. Only a run's or a test's own call to set() fills a unit; with no entry,
// every load of that unit fails with "No Fill".
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MaxFill {
    private static final Map<String, Object[]> fills = new HashMap<>();
    private static int creativeCount = 0;

    /**
     * Fills the unit with ads of this network and revenue (USD per impression); a null network
     * empties it.
     */
    public static synchronized void set(String adUnitId, String networkName, double revenue) {
        if (networkName == null) {
            fills.remove(adUnitId);
        } else {
            fills.put(adUnitId, new Object[]{networkName, revenue});
        }
    }

    /**
     * A new ad of the unit's fill, or null when the unit has none.
     */
    public static synchronized MaxAd take(String adUnitId, MaxAdFormat format) {
        Object[] fill = fills.get(adUnitId);
        if (fill == null) {
            return null;
        }
        creativeCount++;
        return new MaxAd(adUnitId, format, (String) fill[0], (Double) fill[1], adUnitId + "-creative-" + creativeCount);
    }

    public static MaxError noFill() {
        return new MaxError(204, "No Fill");
    }

    public static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
