// Stand-in for the GameAnalytics SDK (analytics service, not rebuilt here).
package com.gameanalytics.sdk;

public enum GAAdAction {
    Clicked,
    Show,
    FailedShow,
    RewardReceived,
    Request,
    Loaded
}
