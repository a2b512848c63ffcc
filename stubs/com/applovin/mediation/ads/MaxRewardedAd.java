// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): a rewarded video, one per ad
// unit in each application. Its video starts, completes and grants the reward between the
// revenue and the close.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxFill;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * One rewarded ad per ad unit and application context. Showing it plays at once: start, completion
 * and an empty reward are posted in one main-looper task, whereas the real SDK waits for the user
 * to watch.
 */
public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private final Context appContext;

    private MaxRewardedAd(String adUnitId, Context appContext) {
        super(adUnitId, MaxAdFormat.REWARDED);
        this.appContext = appContext;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null || ad.appContext != activity.getApplicationContext()) {
            ad = new MaxRewardedAd(adUnitId, activity.getApplicationContext());
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void showAd(String placement, String customData) {
        show(placement);
    }

    @Override
    void played(final MaxAd ad) {
        final MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                rewardedListener.onRewardedVideoStarted(ad);
                rewardedListener.onRewardedVideoCompleted(ad);
                rewardedListener.onUserRewarded(ad, new MaxReward());
            }
        });
    }
}
