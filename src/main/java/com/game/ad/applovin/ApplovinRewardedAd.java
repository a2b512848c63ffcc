/*
 * Drives one rewarded video ad unit through the AppLovin MAX SDK: it creates the ad, preloads it
 * after a configured delay, loads on demand, shows it, and turns each SDK callback into reports to
 * NativeBridge, GameAnalytics and the shared ApplovinAd object. init must run first, and it only
 * reaches setupRewardedAd when applovinAd.maxSdkInit is true; otherwise rewardedAd stays null and
 * later calls take their null branches. The isPreload flag links requests to callbacks. preLoadAd
 * sets it so that a finished load is kept, while showRewardedAd clears it so that the next
 * onAdLoaded shows the ad at once. rewardGranted and retryCount carry state between the display,
 * reward and load callbacks.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;
import com.velsavex.utils.AdLogger;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinRewardedAd implements MaxRewardedAdListener {

    private Activity activity;
    private ApplovinAd applovinAd;
    private String adUnitId;
    private MaxRewardedAd rewardedAd;
    private boolean isLoading = false;
    /**
     * Set by onUserRewarded and cleared by onAdDisplayed; read 200 ms after
     * onRewardedVideoCompleted to decide whether the reward failed.
     */
    private boolean rewardGranted = false;
    /**
     * Consecutive failed preloads since the last onAdLoaded; it is the backoff exponent in
     * onAdLoadFailed.
     */
    private int retryCount;
    /**
     * True while the current load is a preload, so onAdLoaded keeps the ad instead of showing it;
     * only showRewardedAd sets it back to false.
     */
    private boolean isPreload = false;
    /**
     * Bound to the Looper of the thread that builds this object; it holds only the delayed first
     * preload, so loadRewardedAd can cancel it.
     */
    private Handler handler = new Handler();

    public void init(Activity activity, ApplovinAd applovinAd, String adUnitId) {
        this.activity = activity;
        this.applovinAd = applovinAd;
        this.adUnitId = adUnitId;
        // Returning here leaves rewardedAd null, so loadRewardedAd fails straight to the listener
        // and showRewardedAd calls setupRewardedAd itself.
        if (!applovinAd.maxSdkInit) {
            NativeBridge.logMessage("初始化激励视频广告时，SDK未初始化成功");
            AdLogger.log(NativeBridge.getConfig().adName, "initDefaultBannerAd SDK未初始化成功！!");
            return;
        }
        setupRewardedAd();
    }

    /**
     * step1. 创建激励广告
     */
    private void setupRewardedAd() {
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        // This object receives every load, show and reward callback below.
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd maxAd) {
                double revenue = maxAd.getRevenue();
                // Every paid impression goes to ApplovinAd; the formatted revenue line goes
                // through reportRevenue only when the lowercase network name contains "bidding" or
                // "exchange".
                applovinAd.reportAdImpressionRevenue(maxAd);
                AdLogger.log(NativeBridge.getConfig().adName, "reward_video" + " onAdRevenuePaid:" + ApplovinAd.doubleTransitionString(revenue, 20));
                String networkName = maxAd.getNetworkName().toLowerCase();
                String revenueLogs = "广告展示价值-reward_video-" + networkName + "-"
                        + ApplovinAd.doubleTransitionString(revenue, 8);
                if (networkName.contains("bidding") || networkName.contains("exchange"))
                    applovinAd.reportRevenue(revenueLogs);
                AdLogger.log(NativeBridge.getConfig().adName, "reward_video" + " revenueLogs:" + revenueLogs);
            }
        });
        // The default is 25 s. A configured value is used when it is above -1, so 0 preloads at
        // once. onAdHidden, onAdDisplayFailed and the retry path need a value above 0, so with 0
        // only this first preload happens.
        double preloadTime = 25;
        // 延迟预加载激励视频
        if (NativeBridge.hasKey("reward_video_preload_time") && NativeBridge.getDouble("reward_video_preload_time") > -1) {
            preloadTime = NativeBridge.getDouble("reward_video_preload_time");
        }
        AdLogger.log(NativeBridge.getConfig().adName, "延迟" + preloadTime + "s," + "预加载激励视频");
        // loadRewardedAd sets this handler to null, so it is recreated if that ran first.
        if (handler == null) {
            handler = new Handler();
        }
        // Seconds are turned into rounded milliseconds, so 2.5 s becomes 2500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAd();
            }
        }, Math.round(preloadTime * 1000));
    }

    //直接请求
    public void loadRewardedAd() {
        // A direct request cancels the pending delayed preload so that it cannot start a second
        // load. The handler field stays null after this; setupRewardedAd makes a new one.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        AdLogger.log(NativeBridge.getConfig().adName, "激励视频" + " -- LoadAd");
        // The outcome depends on isPreload: when it is false, onAdLoaded shows the ad at once;
        // when it is true, the ad is only kept.
        if (rewardedAd != null) {
            rewardedAd.loadAd();
            NativeBridge.reportEventType(AdType.REWARD_VIDEO, AdEventType.REQUEST);
            NativeBridge.logMessage(LogMessages.REWARD_VIDEO_REQUEST);
            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, "max", adUnitId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_REQUEST);
        } else {
            // With no ad object, the game listener gets a failure at once rather than waiting for
            // a callback.
            applovinAd._iAdListeners.doFail("Video", "No video ads");
        }
    }


    /**
     * step 预加载广告
     */
    public void preLoadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "激励视频" + " -- PreLoadAd --#isReady=" + (rewardedAd != null && rewardedAd.isReady()));
        // Skips the request when an ad is already ready, so repeated triggers from onAdHidden,
        // onAdDisplayFailed or retries do not reload it.
        if (rewardedAd != null && !rewardedAd.isReady()) {
            // Set before the load starts so that onAdLoaded and onAdLoadFailed treat the result as
            // a preload.
            isPreload = true;
            loadRewardedAd();
        }
    }

    /**
     * step 展示广告
     */
    public void showRewardedAd() {
        // Cleared first so that this load, or one already in flight, ends in an immediate show in
        // onAdLoaded, or in doFail if it fails.
        isPreload = false;
        AdLogger.log(NativeBridge.getConfig().adName, "激励视频" + " -- ShowAd --#isReady=" + (rewardedAd != null && rewardedAd.isReady()));
        if (rewardedAd != null) {
            if (rewardedAd.isReady()) {
                rewardedAd.showAd(adUnitId, applovinAd.getAdYwInfo());
            } else {
                // A fresh load starts, and its success will show the ad, yet this call itself is
                // reported as a failed show.
                loadRewardedAd();
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_FAIL);
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, "max", NativeBridge.getString("reward_video_pos_id"));
                AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd not isReady!");
            }
        } else {
            NativeBridge.logMessage(LogMessages.REWARD_VIDEO_SHOW_CALL + "_未初始化成功");
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_SHOW + "_not_init");
            // Creates the ad and schedules its delayed preload, but this call still reports
            // failure; a later show can use the new ad.
            setupRewardedAd();
            applovinAd._iAdListeners.doFail("Video", "No video ads");
        }

    }

    /**
     * 广告的展示事件
     */
    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        // Each video starts unrewarded; only its own onUserRewarded sets the flag.
        rewardGranted = false;
        // If a put throws, for example when JSONObject rejects a NaN or infinite revenue, the rest
        // of the try block, including every display report, is skipped.
        JSONObject params = new JSONObject();
        try {
            params.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
            params.put("network_name", maxAd.getNetworkName());
            params.put("adunit_id", maxAd.getAdUnitId());
            params.put("adunit_format", maxAd.getFormat().getLabel());
            params.put("placement", maxAd.getPlacement());
            params.put("creative_id", maxAd.getCreativeId());
            params.put("revenue", maxAd.getRevenue());
            // 打点广告信息
            GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, params);
            // 上报广告展示
            NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.SHOW_SUCCESS, new AdEventParams(adUnitId));
            NativeBridge.reportEventType(AdType.REWARD_VIDEO, AdEventType.AD_ID_REQUEST_SUCCESS);
            NativeBridge.logMessage(LogMessages.REWARD_VIDEO_SHOW_SUCCESS);
            NativeBridge.logMessage(LogMessages.REWARD_VIDEO_PLAY);
            GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.RewardedVideo, "max", adUnitId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_DISPLAYED);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_PLAY);
            applovinAd.reportAdDisplay();
        } catch (JSONException ignored) {
        }
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdDisplayed:" + maxAd.toString());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdHidden:");
        // Reloads for the next show only when the configured value is strictly positive.
        if (NativeBridge.hasKey("reward_video_preload_time") && NativeBridge.getDouble("reward_video_preload_time") > 0) {
            preLoadAd();
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        // 激励视频广告被重新加载。重置重试尝试。
        retryCount = 0;
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdLoaded: #isPreload=" + isPreload);
        // A load requested by showRewardedAd is shown the moment it arrives; a preload waits for a
        // later showRewardedAd.
        if (!isPreload)
            rewardedAd.showAd(adUnitId, applovinAd.getAdYwInfo());
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST_SUCCESS, new AdEventParams(adUnitId));
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_LOAD_SUCCESS);
        GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.RewardedVideo, "max", adUnitId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_LOADED);
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdLoadFailed:" + "#code=" +
                maxError.getCode() + " #msg=" + maxError.getMessage());
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST_FAIL, new AdEventParams(adUnitId, maxError.getCode(), maxError.getMessage()));
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_LOAD_FAIL);
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, "max", adUnitId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_LOAD_FAIL);
        // A failed direct request is reported to the game as a failure; a failed preload is
        // retried quietly instead.
        if (!isPreload) {
            applovinAd._iAdListeners.doFail("Video", "No video ads");
            NativeBridge.logMessage(LogMessages.REWARD_VIDEO_FAIL);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_FAIL);
        } else {
            // 加载失败时，尝试重新加载广告（指数回退）。
            if (NativeBridge.hasKey("reward_video_preload_time") && NativeBridge.getDouble("reward_video_preload_time") > 0) {
                retryCount++;
                // The exponent is retryCount capped at 6, so failures 1, 2 and 3 wait 2000, 4000
                // and 8000 ms, and the seventh and later wait 64000 ms. The Handler below is local
                // and separate from the field, so loadRewardedAd does not cancel a pending retry.
                long retryDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // 延迟2的指数重试尝试（以秒为单位），但不超过64秒。
                Handler handler = new Handler();
                // 延迟上述时间后，重试加载广告。
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        preLoadAd();
                    }
                }, retryDelay);
            }
        }
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // 玩家应该得到奖励的地方
        rewardGranted = true;
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onUserRewarded:");
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REWARD_SUCCESS, new AdEventParams(adUnitId));
        // 上报广告事件（发放奖励）
        GameAnalytics.addAdEvent(GAAdAction.RewardReceived, GAAdType.RewardedVideo, "max", adUnitId);
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_REWARD);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_REWARDED);
        // The game gets doComplete from this reward callback, not from onRewardedVideoCompleted.
        applovinAd._iAdListeners.doComplete("Video");
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onRewardedVideoStarted:");
        NativeBridge.logMessage("激励视频广告开始播放");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onRewardedVideoCompleted" + rewardGranted);
        // 延迟检测是否已发放奖励
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 200 ms wait lets onUserRewarded arrive after completion. If it has not set
                // the flag by then, the game gets doFail instead of doComplete.
                if (!rewardGranted) {
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REWARD_FAIL, new AdEventParams(adUnitId));
                    NativeBridge.logMessage("激励视频未播放完成");
                    GameAnalytics.addDesignEvent("video_not_finish");
                    applovinAd._iAdListeners.doFail("Video", "The video ad is not finished and cannot be rewarded！");
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd 未播放完成！");
                }
            }
        }, 200);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.RewardedVideo, "max", adUnitId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_CLICK);
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.CLICK, new AdEventParams(adUnitId));
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdClicked:");
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_CLICK);
    }


    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdDisplayFailed:" + error.getCode() + "---" + error.getMessage());
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.SHOW_FAIL, new AdEventParams(adUnitId, error.getCode(), error.getMessage()));
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_FAIL);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.VIDEO_DISPLAY_FAIL);
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, "max", adUnitId);
        // The game is told of the failure first; a new preload starts only when the configured
        // value is above 0.
        applovinAd._iAdListeners.doFail("Video", "No video ads");
        if (NativeBridge.hasKey("reward_video_preload_time") && NativeBridge.getDouble("reward_video_preload_time") > 0) {
            preLoadAd();
        }
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_SHOW_FAIL);
        NativeBridge.logMessage(LogMessages.REWARD_VIDEO_FAIL);
        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST, new AdEventParams(adUnitId));
    }

}
