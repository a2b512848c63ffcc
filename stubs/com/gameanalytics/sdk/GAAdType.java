// Stand-in for the GameAnalytics SDK (analytics service, not rebuilt here).
package com.gameanalytics.sdk;

public enum GAAdType {
    RewardedVideo,
    Interstitial,
    Banner
}
