/*
 * Connects a game to AppLovin MAX ads and reports ad revenue to Firebase Analytics and
 * GameAnalytics, through the AdPlatform callbacks. doApplication runs first: it builds the MAX
 * settings, starts SDK initialization, sets startGameTime and creates the Firebase objects, and
 * init and the show methods later rely on all of these. init then adds the ad view layers to the
 * Activity and, once maxSdkInit is true, runs luanchPreLoadAd to preload interstitials, the
 * rewarded video and the app-open ad. Each interstitial call collects the ads that loaded for its
 * call count and shows the best discounted revenue among them; banners either bid the same way or
 * walk a fallback list. Revenue callbacks feed running totals kept in PrefsStore.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.interfaces.AdContext;
import com.velsavex.interfaces.AdDelegate;
import com.velsavex.interfaces.AdEventCallback;
import com.velsavex.interfaces.AdListeners;
import com.velsavex.interfaces.AdPlatform;
import com.velsavex.interfaces.InitListener;
import com.velsavex.jni.NativeBridge;
import com.velsavex.prefs.PrefsStore;
import com.velsavex.utils.AdFormatter;
import com.velsavex.utils.AdLogger;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one Activity: _app is cast to Activity throughout, so init must receive an
 * Activity context. The interstitial, banner and icon entity objects are handed this instance at
 * creation and call back into public methods such as interstitialLoadSuccess and
 * biddingBannerLoaded.
 */
public class ApplovinAd implements AdPlatform {

    public String name = "ApplovinAd";
    public static Map<String, Long> adRequestTimeMap = new HashMap<String, Long>();
    /**
     * Epoch milliseconds of the last interstitial call that passed every gate in showInterstitial.
     * It is set to 0 when a price comparison finds no loaded ad, so the next interval check
     * measures from 0 and passes.
     */
    public long lastShowInterstitial;

    /**
     * Set by init; many methods cast it to Activity, and it stays null until init runs.
     */
    public Context _app = null;
    /**
     * Game-side callbacks: doFail and doComplete report rewarded outcomes, and sendEvent forwards
     * design events.
     */
    public AdListeners _iAdListeners = null;
    private RelativeLayout rootContainer = null;
    private RelativeLayout bannerAdContainer = null;

    private RelativeLayout intersitialAdContainer = null;
    private RelativeLayout iconContainer = null;
    private MaxRewardedAd rewardedAd;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public FirebaseAnalytics mFirebaseAnalytics;
    //比价插屏 变量
    //记录每个请求的插屏广告是否加载成功，key为请求次数

    private Map<Integer, List<BaseAd>> interstitialLoadSuccessMap = new HashMap<>();
    private Map<Integer, List<BaseAd>> bannerLoadSuccessMap = new HashMap<>();
    /**
     * Number of interstitial calls that got past the SDK and pending-call checks in
     * showInterstitial. It is raised before the time and count limits, so rejected calls still use
     * up a number. It is the key into interstitialLoadSuccessMap, where the list for a key holds
     * the ads that loaded for that call and a null value marks a call whose comparison already
     * ran.
     */
    int insertAdReqCount = 0;
    int bannerAdReqCount = 0;
    /**
     * Configuration captured once in init; ori keeps its orientation, so a later rotation does not
     * change the landscape banner width chosen in showBanner or setDefaultBannerWidth.
     */
    Configuration cf = null;
    int ori = 0;
    /**
     * Static, so it is shared by all instances; initNativeFloatIcon replaces it with a new list on
     * each call.
     */
    static List<NativeFloatIcon> nativeFloatIconList = null;
    /**
     * Set true by whichever of the three initializeSdk callbacks (doApplication, init, initMaxSdk)
     * finishes first. showInterstitial, showBanner, showVideo and the V2 preload all refuse to
     * work while it is false.
     */
    boolean maxSdkInit = false;

    /**
     * Revenue thresholds for the one-day events. While it is null,
     * reportAdImpressionRevenue(double) stops after the day total and skips the threshold events
     * and the TaichiTroasCache total. Indexes 0 to 3 name the Top50 to Top20 events; any later
     * index uses the Top10 name.
     */
    private double[] thresholdConfig = null;
    /**
     * Non-bidding banner fallback list built by initBannerConfig and walked by
     * showBannerAdByConfigs; the bidding list below is built instead when is_bidding_banner is
     * absent or true.
     */
    private List<AdDispatcher> bannerAdEntityList = new ArrayList<>();//Banner广告列表
    private List<AdRevenueTracker> biddingBannerAdEntityList = new ArrayList<>();//竞价Banner广告列表
    /**
     * Fallback-chain interstitials built by initIntersitialAdConfig and driven by index through
     * preLoadIntersitialAdByConfigs, showIntersitialAdByConfigs and the round-robin pair
     * updateIntersitialAdFirst and showIntersitialAdByCount.
     */
    private List<AdFallbackChain> intersitialAdEntityList = new ArrayList<>();//插屏广告对列
    /**
     * Price-compared interstitials built by initIntersitialAdConfigV2;
     * showIntersitialAdByConfigsV2 asks each of them to show, and interstitialLoadSuccess ranks
     * their revenue.
     */
    private List<BaseAd> intersitialAdEntityListV2 = new ArrayList<>();//插屏广告对列
    private List<BaseAd> bannerAdEntityListV2 = new ArrayList<>();//Banner广告列表

    /**
     * Defaults for the legacy banner size; setDefaultBannerHeight and setDefaultBannerWidth
     * overwrite them.
     */
    int location_banner_height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int location_st_banner_width = ViewGroup.LayoutParams.MATCH_PARENT;
    /**
     * Starts true; the first rewarded load failure in initRewardVideoAd sends doFail once and
     * clears it, so later load failures stay silent towards the game.
     */
    private boolean isPlayVideo = true;//是否播放过视频
    /**
     * Checked between showAd calls in showIntersitialAdByConfigsV2, so no further entity is asked
     * to show once one is on screen.
     */
    public boolean intersitialAdIsShow = false;

    public String location_banner_style = "default";

    /**
     * Total that IndicatorAdRevenueCache must reach before Total_Ads_Revenue is logged and the
     * total is reset.
     */
    private double adImpressionRevenueIndicator = 0.01;
    //appOpen管理变量；
    private AppOpenManager appOpenManager = null;
    /**
     * 1800 seconds is 30 minutes.
     */
    public int defaultCacheAdValidateTime = 1800;//默认缓存有效时间,秒
    /**
     * Built in doApplication and passed to every later AppLovinSdk.getInstance(sdkSettings,
     * context) call, so doApplication has to run before init or initMaxSdk use it.
     */
    AppLovinSdkSettings sdkSettings;
    int ywId = -1;
    Map statisticsParams = new HashMap();//统计埋点参数
    Map userInfoMap = null;
    /**
     * Exponent for initMaxSdk's retry delay; it only grows.
     */
    int initRetryAttempt = 0;
    SharedPreferences sharedPreferences;
    /**
     * Rewarded video object created by initVideo and used by showVideo; it is separate from the
     * rewardedAd field that initRewardVideoAd sets up.
     */
    private ApplovinRewardedAd ywRewardVideo;
    /**
     * Set in doApplication; used for the SDK init timing logs and for the
     * first_interstitial_delay_time check.
     */
    long startGameTime; //游戏打开时间，用来计算Max初始化耗时

    /**
     * Set only by initMaxSdk's init callback, marking that the SDK came up through the retry an
     * interstitial call had scheduled.
     */
    boolean initSDKShowIntersititialAd = false;

    private boolean isVideo = false;
    /**
     * Set true by onUserRewarded; onRewardedVideoCompleted reads it 200 ms later to decide whether
     * to report an unfinished video.
     */
    private boolean videoIsPlayed = false;
    /**
     * bannerIsShow lets showBiddingBanner, showConfigBanner and biddingBannerLoaded skip a new
     * request while a banner is visible; hideBanner clears it and sets bannerIsHide.
     */
    public boolean bannerIsShow = false;
    public boolean bannerIsHide = false;
    /**
     * Layout chosen by showBanner for the current location, either from nativeBannerConfig or from
     * the defaults there; width and height hold either a size or a LayoutParams constant.
     */
    String _location = "";
    int _cur_banner_width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int _cur_banner_height = 55;
    int _cur_banner_marginBottom = 0;
    int _cur_banner_marginTop = 0;
    int _cur_banner_marginLeft = 0;
    int _cur_banner_marginRight = 0;
    String _cur_banner_algin = "bottom_center";

    /**
     * Keyed by each config's location string; a later config with the same location replaces the
     * earlier one.
     */
    public Map<String, JSONObject> nativeBannerConfig = new HashMap<>();//原生Banner配置

    public int splash_interval_time = 60;//默认闪屏时间

    /**
     * Exponent for the rewarded reload backoff; reset to 0 on every successful load.
     */
    private int videoRetryAttempt;

    /**
     * gameExit returns without any exit ad while this is true.
     */
    private boolean insertVideoIsPlayIng = false;//是否插屏正在播放广告

    private boolean isExitGameFullScreen = false;//退出游戏优先展示全屏视频

    //Android 6.0 动态权限申请相关


    private List<String> mNeedRequestPMSList = new ArrayList<>();//需要动态申请的权限列表
    public final int REQUEST_PERMISSIONS_CODE = 100;//申请动态权限请求码，可以自行定义，回调时判断一致即可
    /**
     * Eight-digit day format used for the per-day revenue keys and for the App_First_Luanch value
     * that reportDayTotalImpressionRevenue parses back.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

    /**
     * Number of interstitial shows needed before the one-time ad_impression message; the remote
     * key report_ad_impression overrides it.
     */
    int report_ad_impression = 1;

    /**
     * Eight event names: indexes 0 to 6 are days 1 to 7 and index 7 is day 14, matching the clamp
     * to 7 in reportDayTotalImpressionRevenue.
     */
    String[] adRevenueDays = new String[]{
            "AdRevenue_D1",
            "AdRevenue_D2",
            "AdRevenue_D3",
            "AdRevenue_D4",
            "AdRevenue_D5",
            "AdRevenue_D6",
            "AdRevenue_D7",
            "AdRevenue_D14",
    };

    /**
     * Current start index for the round-robin fallback chain; updateIntersitialAdFirst wraps it
     * back to 0.
     */
    public int interisitial_first_index = 0;


    /**
     * 广告展示回调上报
     */
    private void LogTaichiTcpaFirebaseAdRevenueEvent(float impressionPriceSum, float newImpressionPriceSum) {


        // Fires one event per threshold that the running day total crosses with this impression:
        // old sum below it, new sum at or above it. With thresholds {0.5, 1.0}, an old sum of 0.4
        // and a new sum of 1.2 fire both Top50 (index 0) and Top40 (index 1); a later step from
        // 1.2 to 1.3 fires none, so while the sum only grows each threshold fires once per day.
        for (int i = 0; i < thresholdConfig.length; i++) {
            if (impressionPriceSum < thresholdConfig[i] && newImpressionPriceSum >= thresholdConfig[i]) {
                final Bundle params = new Bundle();
                params.putDouble(FirebaseAnalytics.Param.VALUE, thresholdConfig[i]);
                params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                // Default name for index 4 and above.
                String eventKey = "AdLTV_OneDay_Top10Percent";
                switch (i) {
                    case 0:
                        eventKey = "AdLTV_OneDay_Top50Percent";
                        break;
                    case 1:
                        eventKey = "AdLTV_OneDay_Top40Percent";
                        break;
                    case 2:
                        eventKey = "AdLTV_OneDay_Top30Percent";
                        break;
                    case 3:
                        eventKey = "AdLTV_OneDay_Top20Percent";
                        break;
                }
                mFirebaseAnalytics.logEvent(eventKey, params);
            }
        }

    }

    /**
     * Logs the accumulated total with no currency parameter; reportCountTotalImpressionRevenue
     * decides when it is called.
     */
    private void LogTaichiTroasFirebaseAdRevenueEvent(float impressionPriceSum) {
        Bundle params = new Bundle();
        params.putDouble(FirebaseAnalytics.Param.VALUE, impressionPriceSum);
        mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", params);
    }


    /**
     * 添加插屏广告加载成功对列
     */
    private void addLoadSuccessAd(int curReqCount, BaseAd interstitialAdEntity) {
        AdLogger.log(NativeBridge.getConfig().adName, "addLoadSuccessAd:" + interstitialLoadSuccessMap.get(curReqCount));
        // Keeps the list for one call count with the best ad at index 0, comparing revenue times
        // ecpmDiscount against index 0 only; later entries stay in arrival order, not sorted.
        // Example: a cached 0.002 with discount 1.0 against a new 0.003 with discount 0.5 gives
        // 0.002 > 0.0015, so the new ad is appended. If no list exists for curReqCount, the
        // exception is caught and reported through logMessage.
        try {
            List<BaseAd> baseAdList = interstitialLoadSuccessMap.get(curReqCount);
            if (baseAdList.size() > 0) {
                BaseAd cacheAdEntity = baseAdList.get(0);
                // checkPrice uses undiscounted revenue and only feeds the log line below; the
                // decision uses the discounted values.
                boolean checkPrice = cacheAdEntity.maxAd.getRevenue() > interstitialAdEntity.maxAd.getRevenue();
                AdLogger.log(NativeBridge.getConfig().adName, "当前价格:" + AdFormatter.format(cacheAdEntity.maxAd.getRevenue() * 1000.0, 6) + "#新广告价格：" + AdFormatter.format(interstitialAdEntity.maxAd.getRevenue() * 1000.0, 6) + " #checkPrice=" + checkPrice);

                //保留价高的广告
                if (cacheAdEntity.maxAd.getRevenue() * cacheAdEntity.ecpmDiscount > interstitialAdEntity.maxAd.getRevenue() * interstitialAdEntity.ecpmDiscount) {
                    //不用更新
                    baseAdList.add(interstitialAdEntity);

                } else {
                    //更新
                    baseAdList.set(0, interstitialAdEntity);
                    // The replaced leader moves to the end, so it stays in the list.
                    baseAdList.add(cacheAdEntity);
                }

            } else {
                // The first ad for this call becomes the leader without a comparison.
                baseAdList.add(interstitialAdEntity);
            }

            for (int i = 0; i < baseAdList.size(); i++) {
                AdLogger.log(NativeBridge.getConfig().adName, "AdName:" + baseAdList.get(i) + " #价格排序后：" + AdFormatter.format(baseAdList.get(i).maxAd.getRevenue() * 1000.0, 6) + " #折扣：" + (baseAdList.get(i).ecpmDiscount == 1.0 ? "无" : baseAdList.get(i).ecpmDiscount));
            }

            // Stores the same list object back under the same key.
            interstitialLoadSuccessMap.put(curReqCount, baseAdList);

        } catch (Exception e) {
            e.printStackTrace();
            NativeBridge.logMessage("加载成功后添加到价格缓存产生异常：" + e.getMessage());
        }

    }

    /**
     * Formats without thousands grouping and with at most fractionDigits decimals, rounding
     * half-even in the default locale, so small revenues avoid the scientific notation of
     * Double.toString: 0.000123456 with 8 digits gives 0.00012346, where Double.toString gives
     * 1.23456E-4. The decimal separator follows the device locale.
     */
    public static String doubleTransitionString(double data, int fractionDigits) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);//取消千位分组
        nf.setMaximumFractionDigits(fractionDigits); //控制保留小数点后几位，2:表示保留2位小数点
        return nf.format(data);
    }

    /**
     * getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs on a new
     * thread and stores the id in NativeBridge.gaid when done; code reading gaid before then sees
     * its earlier value. A failure is only logged, leaving gaid unchanged.
     */
    private void getGAID(Context context) {

        try {
            new Thread() {
                @Override
                public void run() {
                    try {
                        NativeBridge.gaid = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext()).getId();
                        Log.i("GAID >>>>>>", NativeBridge.gaid);
                    } catch (Exception e) {
                        AdLogger.log(NativeBridge.getConfig().adName, "GAID 获取失败 >>>" + e.getMessage());
                    }

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Does nothing unless reward_video_pos_id is configured. Otherwise it binds one MaxRewardedAd
     * for that id to the Activity, attaches display, reward and revenue listeners and starts the
     * first load. The listeners then keep an ad loading: a reload follows each hide, each display
     * failure and, after a growing delay, each load failure.
     */
    private void initRewardVideoAd() {
        if (NativeBridge.hasKey("reward_video_pos_id")) {
            final String posId = NativeBridge.getString("reward_video_pos_id");

            AdLogger.log(NativeBridge.getConfig().adName, "initRewardVideoAd 激励视频广告ID:" + posId);

            rewardedAd = MaxRewardedAd.getInstance(posId, (Activity) _app);
            rewardedAd.setListener(new MaxRewardedAdListener() {

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    // GameAnalytics takes the impression as JSON; a JSONException from any put
                    // skips the rest of this block, including the show reports, and only the final
                    // log line runs.
                    JSONObject logData = new JSONObject();
                    try {
                        logData.put("country", AppLovinSdk.getInstance(_app).getConfiguration().getCountryCode());
                        logData.put("network_name", ad.getNetworkName());
                        logData.put("adunit_id", ad.getAdUnitId());//adUnitIdentifier
                        logData.put("adunit_format", ad.getFormat().getLabel());
                        logData.put("placement", ad.getPlacement());
                        logData.put("creative_id", ad.getCreativeId());
                        logData.put("revenue", ad.getRevenue());
                        GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, logData);
                        NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.SHOW_SUCCESS, new AdEventParams(posId));//ad_id_show_success
                        NativeBridge.reportEventType(AdType.REWARD_VIDEO, AdEventType.AD_ID_REQUEST_SUCCESS);
                        NativeBridge.logMessage(LogMessages.videoShowSuccess);
                        NativeBridge.logMessage(LogMessages.videoShowed);
                        GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.RewardedVideo, "max", posId);
                        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardShow);
                        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardShowSuccess);
                        reportAdDisplay();

                    } catch (JSONException e) {
                    }
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdDisplayed:");
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdDisplayFailed:" + "");

                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.SHOW_FAIL, new AdEventParams(posId, error.getCode(), error.getMessage()));
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardShowFail);

                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardRequest);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardFailedShow);
                    GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, "max", posId);
                    GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, "max", posId);
                    // The game is told the video failed before a fresh load starts, so it does not
                    // wait on this ad.
                    _iAdListeners.doFail("Video", "No video ads");
                    rewardedAd.loadAd();
                    NativeBridge.logMessage(LogMessages.videoRequestStart);
                    NativeBridge.logMessage(LogMessages.videoDisplayFail);
                    NativeBridge.logMessage(LogMessages.rewardFail);
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST, new AdEventParams(posId));
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdHidden:");
                    // Each closed ad is followed at once by a new load, so the next showVideo has
                    // one ready.
                    rewardedAd.loadAd();
                    GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, "max", posId);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardRequest);
                    NativeBridge.logMessage(LogMessages.videoRequestStart);
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST, new AdEventParams(posId));
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.RewardedVideo, "max", posId);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardClick);
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.CLICK, new AdEventParams(posId));
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdClicked:");
                    NativeBridge.logMessage(LogMessages.videoClickLog);
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    // A success restarts the backoff at its shortest delay.
                    videoRetryAttempt = 0;
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdLoaded:");
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST_SUCCESS, new AdEventParams(posId));

                    NativeBridge.logMessage(LogMessages.videoLoadSuccess);
                    GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.RewardedVideo, "max", posId);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardLoaded);
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onAdLoadFailed:#code=" + error.getCode() + " #msg=" + error.getMessage());

                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST_FAIL, new AdEventParams(posId, error.getCode(), error.getMessage()));
                    NativeBridge.logMessage(LogMessages.videoLoadFail);

                    GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.RewardedVideo, "max", posId);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardLoadFail);
                    // Only the first load failure since isPlayVideo was last true reaches the game
                    // as doFail.
                    if (isPlayVideo) {
                        _iAdListeners.doFail("Video", "No video ads");
                        NativeBridge.logMessage(LogMessages.rewardFail);
                        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardShowFail);
                        isPlayVideo = false;
                    }

                    videoRetryAttempt++;
                    // The delay is 2^min(6, attempts) seconds: attempt 1 waits 2 s, attempt 3
                    // waits 8 s, and attempt 6 or later waits 64 s.
                    long delayMillisSeconds = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, videoRetryAttempt)));
                    // Handler() binds to the looper of the thread running this callback.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REQUEST, new AdEventParams(posId));
                            rewardedAd.loadAd();
                            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, "max", posId);
                            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardRequest);
                            NativeBridge.logMessage(LogMessages.videoRequestStart);
                        }
                    }, delayMillisSeconds);
                }

                @Override
                public void onRewardedVideoStarted(MaxAd ad) {

                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onRewardedVideoStarted:");
                    NativeBridge.logMessage("激励视频广告开始播放");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd ad) {
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onRewardedVideoCompleted" + videoIsPlayed);

                    // The 200 ms wait gives onUserRewarded, which may arrive after completion,
                    // time to set videoIsPlayed before an unfinished video is reported.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!videoIsPlayed) {
                                NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REWARD_FAIL, new AdEventParams(posId));
                                NativeBridge.logMessage("激励视频未播放完成");
                                GameAnalytics.addDesignEvent("video_not_finish");
                                _iAdListeners.doFail("Video", "The video ad is not finished and cannot be rewarded！");
                                AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd 未播放完成！");
                            }
                        }
                    }, 200);
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    // Marks the reward as granted for the completion check above.
                    videoIsPlayed = true;
                    AdLogger.log(NativeBridge.getConfig().adName, "rewardedAd onUserRewarded:");
                    NativeBridge.reportEvent(AdType.REWARD_VIDEO, AdEventType.REWARD_SUCCESS, new AdEventParams(posId));
                    GameAnalytics.addAdEvent(GAAdAction.RewardReceived, GAAdType.RewardedVideo, "max", posId);
                    NativeBridge.logMessage(LogMessages.rewardSuccess);
                    GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardReceived);
                    _iAdListeners.doComplete("Video");
                }
            });

            rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    // Revenue goes into the Firebase reporting chain; the revenue text goes to
                    // reportRevenue only for network names that, lowercased, contain bidding or
                    // exchange.
                    double revenue = ad.getRevenue();
                    reportAdImpressionRevenue(ad);
                    // 20 decimals prints the full value without scientific notation.
                    AdLogger.log(NativeBridge.getConfig().adName, "reward_video onAdRevenuePaid:" + doubleTransitionString(revenue, 20));
                    String networkName = ad.getNetworkName().toLowerCase();
                    String revenueLogs = "广告展示价值-reward_video-" + networkName + "-" + doubleTransitionString(revenue, 8);
                    if (networkName.contains("bidding") || networkName.contains("exchange")) {
                        reportRevenue(revenueLogs);
                    }
                    AdLogger.log(NativeBridge.getConfig().adName, "reward_video revenueLogs:" + revenueLogs);

                }
            });

            rewardedAd.loadAd();
            NativeBridge.logMessage(LogMessages.videoRequestStart);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.rewardRequest);
            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.RewardedVideo, "max", posId);
        }

    }

    /**
     * Guard so luanchPreLoadAd runs its body once, although the init callbacks in init and
     * initMaxSdk can both call it.
     */
    private boolean startPreloadAd = false;

    /**
     * Holds the delayed first interstitial preload; preLoadIntersitialAdByConfigsV2 cancels its
     * callbacks and sets it to null.
     */
    private Handler delayPreLoadInterstitialHandler = new Handler();


    /**
     * Called once the SDK is ready. It schedules the V2 interstitial preload after
     * interstitial_preload_time seconds, creates the rewarded video object and, when splash_pos_id
     * is set, the app-open manager. Example: a configured 2.5 gives Math.round(2500.0) = 2500 ms.
     */
    private void luanchPreLoadAd() {
        if (startPreloadAd) {
            return;
        }
        startPreloadAd = true;

        double delayTime = 15.0; //默认15秒预加载
        // Values of -1 or less keep the 15-second default; 0 posts the preload with no delay.
        if (NativeBridge.hasKey("interstitial_preload_time") && NativeBridge.getDouble("interstitial_preload_time") > -1) {
            delayTime = NativeBridge.getDouble("interstitial_preload_time");
        }
        AdLogger.log(NativeBridge.getConfig().adName, "延迟" + delayTime + "s,预加载插屏广告！");

        // If initIntersitialAdConfigV2 already ran the preload, the handler was set to null, so a
        // new one is needed before posting.
        if (delayPreLoadInterstitialHandler == null) {
            delayPreLoadInterstitialHandler = new Handler();
        }

        delayPreLoadInterstitialHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadIntersitialAdByConfigsV2();
            }
        }, Math.round(delayTime * 1000));
        //预加载视频
        initVideo();

        if (NativeBridge.hasKey("splash_pos_id")) {
            appOpenManager = new AppOpenManager(_app, NativeBridge.getString("splash_pos_id"));
        }

    }


    /**
     * 累计计算当前所有广告的TROAS价值，达到0.01后上报
     */
    private void reportCountTotalImpressionRevenue(double impressionData) {
        // Adds the impression to the stored TaichiTroasCache total; once it reaches 0.01 the whole
        // total is logged and the store is reset to 0. Example: stored 0.004 plus 0.007 gives
        // 0.011, so 0.011 is logged and 0 stored; stored 0.004 plus 0.003 stores 0.007. The total
        // is a float, so small sums carry float rounding.
        float currentTaichiTroasCache = PrefsStore.getFloat("TaichiTroasCache");
        currentTaichiTroasCache += impressionData;

        if (currentTaichiTroasCache >= 0.01) {

            LogTaichiTroasFirebaseAdRevenueEvent(currentTaichiTroasCache);
            PrefsStore.putFloat("TaichiTroasCache", 0f);
        } else {
            PrefsStore.putFloat("TaichiTroasCache", currentTaichiTroasCache);
        }
    }

    /**
     * 统计单日总和，用来统计7日+收益
     */
    private void reportDayTotalImpressionRevenue(String currentDay, double impressionData) {

        try {
            // gameDay is the number of days between two yyyyMMdd dates, with the first one written
            // in init. Before init stores it, the stored value is 0, which does not parse, and
            // nothing is logged. A negative result indexes adRevenueDays out of range and ends in
            // the catch.
            int gameDay = (int) Math.round((sdf.parse(currentDay).getTime()
                    - sdf.parse(String.valueOf(PrefsStore.getInt("App_First_Luanch"))).getTime())
                    / (double) TimeUnit.DAYS.toMillis(1));
            // Only the first 14 days count; later days log nothing and leave TotalAdRevenueCache
            // unchanged.
            if (gameDay < 14) {
                // TotalAdRevenueCache is not reset here, so each event carries the running total
                // since the first day.
                float currentTaichiTroasCache = PrefsStore.getFloat("TotalAdRevenueCache");
                currentTaichiTroasCache += impressionData;

                PrefsStore.putFloat("TotalAdRevenueCache", currentTaichiTroasCache);

                final Bundle params = new Bundle();
                params.putDouble(FirebaseAnalytics.Param.VALUE, currentTaichiTroasCache);

                // Days 7 to 13 all map to index 7, AdRevenue_D14.
                if (gameDay > 6) {
                    gameDay = 7;
                }
                // Logs the total under the current day's name and every later one: day 0 logs all
                // eight events, day 3 logs AdRevenue_D4 through AdRevenue_D14, and day 10 logs
                // only AdRevenue_D14.
                for (int i = gameDay; i < adRevenueDays.length; i++) {
                    mFirebaseAnalytics.logEvent(adRevenueDays[i], params);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 收益超过指定指标上报收益
     */
    private void reportIndicatorImpressionRevenue(double impressionData) {

        try {
            // Same accumulate-and-reset pattern as reportCountTotalImpressionRevenue, but against
            // adImpressionRevenueIndicator and with its own stored total, IndicatorAdRevenueCache.
            // Example with the 0.01 indicator: 0.006 then 0.005 gives 0.011, which is logged as
            // Total_Ads_Revenue and reset to 0.
            float currentTaichiTroasCache = PrefsStore.getFloat("IndicatorAdRevenueCache");
            currentTaichiTroasCache += impressionData;

            AdLogger.log(NativeBridge.getConfig().adName, "广告收益上报指标：" + adImpressionRevenueIndicator + ",当前收益：" + currentTaichiTroasCache);
            if (currentTaichiTroasCache >= adImpressionRevenueIndicator) {

                AdLogger.log(NativeBridge.getConfig().adName, "达标广告收益上报指标：" + adImpressionRevenueIndicator + ",上报Total_Ads_Revenue事件");

                final Bundle params = new Bundle();
                params.putDouble(FirebaseAnalytics.Param.VALUE, currentTaichiTroasCache);
                mFirebaseAnalytics.logEvent("Total_Ads_Revenue", params);
                PrefsStore.putFloat("IndicatorAdRevenueCache", 0f);
            } else {
                PrefsStore.putFloat("IndicatorAdRevenueCache", currentTaichiTroasCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void checkAndRequestPermissions() {
        // The answer arrives in the Activity's onRequestPermissionsResult with
        // REQUEST_PERMISSIONS_CODE.
        if (ContextCompat.checkSelfPermission(_app, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.READ_PHONE_STATE");
        }
        if (ContextCompat.checkSelfPermission(_app, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ContextCompat.checkSelfPermission(_app, "android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.INTERNET");
        }
        if (ContextCompat.checkSelfPermission(_app, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // Permissions are requested only when at least one is missing; the cast needs _app to be
        // an Activity.
        if (mNeedRequestPMSList.size() != 0) {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions((Activity) _app, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Application-level setup, run before init. It starts the advertising-id lookup, configures
     * the AppLovin settings and user identifier, starts MAX initialization with a five-second
     * watchdog, initializes NativeBridge, and creates Firebase Analytics and Remote Config,
     * copying fetched Remote Config values into NativeBridge.remoteConfig.
     */
    @Override
    public void doApplication(Context context) {

        getGAID(context);

        NativeBridge.initFlagA = false;
        NativeBridge.initFlagB = false;
        // From Android P on, WebView cannot share one data directory between processes, so a
        // secondary process gets its own suffix; the main process, whose name equals the package
        // name, keeps the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = context.getPackageName();

            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }

        Log.d(NativeBridge.getConfig().adName, "application SdkInitialized");
        AdLogger.log(NativeBridge.getConfig().adName, "application SdkInitialized");
        sdkSettings = AppLovinSdk.getInstance(context).getSettings();
        sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.INTERSTITIAL.getLabel());
        sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.REWARDED.getLabel());
        sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.NATIVE.getLabel());
        sdkSettings.setExtraParameter("disable_auto_retry_ad_formats", MaxAdFormat.BANNER.getLabel());

        // Asks MAX to start initializing without delay.
        sdkSettings.setExtraParameter("initialization_delay_ms", "0");
        // NativeBridge.startTime and startGameTime get the same instant, so later elapsed-time
        // checks measure from app start.
        NativeBridge.startTime = startGameTime = System.currentTimeMillis();

        NativeBridge.logMessage("Application-Max初始化");
        NativeBridge.logMessage("Android_Application_App-打开");

        NativeBridge.sdkReady = false;

        NativeBridge.init(context, new InitListener() {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Channel info is only set for builds whose channel is not googleplay.
                if (!NativeBridge.getConfig().channel.equals("googleplay")) {
                    NativeBridge.setChannelInfo(context);
                }

            }

            @Override
            public void onFailure(JSONObject jsonObject) {

            }
        });

        ///////////////////////////////////////////////////////////////
        //Applovin MAX sdk 初始化
        ///////////////////////////////////////////////////////////////
        statisticsParams = NativeBridge.getUserInfo(context);


        // The user id is yw_app_id-channel, followed by -uuid, -uid and -register_date when
        // present, with uid and register_date dropped when they are -1. Example: app id A, channel
        // googleplay, uuid u1, uid -1 and no register_date give A-googleplay-u1.
        String userId = NativeBridge.getConfig().yw_app_id + "-" + NativeBridge.getConfig().channel;


        if (statisticsParams != null) {
            if (statisticsParams.containsKey("uuid")) {
                userId += "-" + statisticsParams.get("uuid").toString();
            }

            if (statisticsParams.containsKey("uid")) {
                String uid = statisticsParams.get("uid").toString();
                if (!uid.equals("-1")) {
                    userId += "-" + uid;
                }
            }

            if (statisticsParams.containsKey("register_date")) {
                String register_date = statisticsParams.get("register_date").toString();
                if (!register_date.equals("-1")) {
                    userId += "-" + register_date;
                }

            }

        }
        Log.i(NativeBridge.getConfig().adName, "Max UserId = " + userId);

        // The identifier and the age setting are applied before initializeSdk below.
        AppLovinSdk.getInstance(sdkSettings, context).setUserIdentifier(userId);
        if (NativeBridge.hasKey("age_restricted_user")) {
            AppLovinPrivacySettings.setIsAgeRestrictedUser(NativeBridge.getBoolean("age_restricted_user"), context);
        }


        AppLovinSdk.getInstance(sdkSettings, context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // Any of the three init callbacks may finish first; each one sets maxSdkInit.
                maxSdkInit = true;
                long endTime = System.currentTimeMillis();
                // Whole seconds since startGameTime; only a duration of 5 seconds or more is
                // logged to NativeBridge.
                long interval = (endTime - startGameTime) / 1000;

                if (interval >= 5) {
                    NativeBridge.logMessage("Application-Max初始化成功-" + interval);
                }

                AdLogger.log(NativeBridge.getConfig().adName, "application onSdkInitialized endTime=" + interval);
            }
        });

        // One-shot watchdog: 5 s after this point a still-false maxSdkInit is reported; it does
        // not retry.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!maxSdkInit) {
                    NativeBridge.logMessage("Max超过五秒未初始化成功");
                }
            }
        }, 5000);

        ///////////////////////////////////////////////////////////////
        //Firebase初始化
        ///////////////////////////////////////////////////////////////
        FirebaseApp.initializeApp(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Fetch results are reused for up to 300 seconds before a new network fetch.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(300).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {

            @Override
            public void onComplete(Task<Boolean> task) {

                if (task.isSuccessful()) {
                    try {
                        AdLogger.log(NativeBridge.getConfig().adName, "Application mFirebaseRemoteConfig onSuccess");
                        // NativeBridge.remoteConfig is replaced with a new object holding every
                        // key from getAll as a string, so keys not in getAll are gone from it. If
                        // a put fails, the keys copied so far stay.
                        NativeBridge.remoteConfig = new JSONObject();

                        Set<String> configKays = mFirebaseRemoteConfig.getAll().keySet();

                        for (String key : configKays) {
                            AdLogger.log(NativeBridge.getConfig().adName, "Application mFirebaseRemoteConfig #key=" + key + " #value=" + mFirebaseRemoteConfig.getString(key));
                            NativeBridge.remoteConfig.put(key, mFirebaseRemoteConfig.getString(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AdLogger.log(NativeBridge.getConfig().adName, "Application mFirebaseRemoteConfig fail");

                }
            }
        });


    }

    @Override
    public void doAttachBaseContext(Context context) {

    }

    @Override
    public void doStart() {


    }

    /**
     * doStop and doResume toggle NativeBridge.paused; doPause leaves it alone.
     */
    @Override
    public void doStop() {
        NativeBridge.paused = true;

    }

    @Override
    public void doDestroy() {


    }

    @Override
    public void doNewIntent(Intent intent) {

    }

    @Override
    public void doOnTerminate() {

    }

    @Override
    public void doPause() {

    }

    @Override
    public void doResume() {
        NativeBridge.paused = false;

    }

    @Override
    public void doRestart() {

    }

    @Override
    public void doOnTrimMemory() {

    }

    @Override
    public void doOnLowMemory() {

    }

    @Override
    public void doOnConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void gotoYSIntent() {

    }

    public void share() {

    }

    public void login() {

    }

    public void loginOut() {

    }

    /**
     * Builds and shows the confirm dialog on the UI thread; the positive button finishes the
     * Activity and the negative one only closes the dialog. An exception while building it is
     * printed and no dialog appears.
     */
    public void exitDialog() {
        ((Activity) _app).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_app);
                    builder.setMessage("确定要退出吗?");
                    builder.setTitle("提示");
                    //add a button
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ((Activity) _app).finish();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


                    builder.create().show();
                } catch (Exception e) {
                    System.out.println("EOORO >>>>>" + e.getMessage());
                    e.printStackTrace();
                }


            }
        });

    }

    /**
     * Exit flow: nothing happens while exit_ad is disabled or an interstitial is playing.
     * Otherwise splash_time is stamped and exit_ad picks the ad: 1 marks a full-screen exit and
     * shows the dialog before asking for the full-screen video, 2 asks for an interstitial before
     * showing the dialog, and any other value shows nothing more.
     */
    @Override
    public void gameExit() {

        AdLogger.log(NativeBridge.getConfig().adName, "gameExit >>>> 调用退出游戏");
        try {
            if (NativeBridge.isFlagDisabled("exit_ad") || insertVideoIsPlayIng) {
                return;
            }

            PrefsStore.putLong("splash_time", System.currentTimeMillis());
            int exit_ad_mode = NativeBridge.getInt("exit_ad");

            switch (exit_ad_mode) {

                case 1: //全屏视频
                    isExitGameFullScreen = true;
                    exitDialog();
                    showFullScreenVideo();
                    AdLogger.log(NativeBridge.getConfig().adName, "gameExit >>>> 退出弹视频广告");

                    break;

                case 2: //插屏广告
                    showInterstitial();
                    exitDialog();
                    AdLogger.log(NativeBridge.getConfig().adName, "gameExit >>>> 退出弹插屏广告");

                    break;

            }
        } catch (Exception e) {
            AdLogger.log(NativeBridge.getConfig().adName, "gameExit >>>> 调用退出游戏广告---异常");

        }
    }


    /**
     * Builds uuid, then -uid unless it is -1, then -register_date unless it is -1, caching the
     * user info map on first use. register_date comes from statisticsParams, which doApplication
     * fills. Example: uuid u1, uid 42 and register_date -1 give u1-42; with no user info the
     * result is empty.
     */
    public String getAdYwInfo() {

        if (userInfoMap == null) {
            userInfoMap = NativeBridge.getUserInfo(_app);
        }

        String product = "";

        if (userInfoMap != null) {

            //uuid
            if (userInfoMap.containsKey("uuid")) {
                product += userInfoMap.get("uuid").toString();
            }

            //uid
            if (userInfoMap.containsKey("uid")) {
                String uid = userInfoMap.get("uid").toString();
                if (!uid.equals("-1")) {
                    product += "-" + userInfoMap.get("uid").toString();
                }
            }

            //register_date
            if (statisticsParams.containsKey("register_date")) {
                String register_date = statisticsParams.get("register_date").toString();
                if (!register_date.equals("-1")) {
                    product += "-" + register_date;
                }

            }
        }

        return product;
    }

    @Override
    public void showNativeMoreGame() {
        AdLogger.log(NativeBridge.getConfig().adName, "MoreGameWidge Click");
    }

    /**
     * Activity-level setup; context must be an Activity. It adds a full-screen root layout over
     * the content with three layers, records the first launch day once, stamps splash_time, starts
     * GameAnalytics unless the engine type contains cocos, and makes sure MAX is initialized
     * before luanchPreLoadAd runs.
     */
    @Override
    public void init(Context context, AdContext adContext, AdListeners iAdListeners, AdEventCallback adEventCallback, AdDelegate adDelegate) {

        _app = context;
        _iAdListeners = iAdListeners;

        rootContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((Activity) context).addContentView(rootContainer, rootContainerLayoutParams);

        //创建Banner广告容器（在最底层）

        bannerAdContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams bannerAdContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerAdContainerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        intersitialAdContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams intersititialAdContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        iconContainer = new RelativeLayout(context);
        RelativeLayout.LayoutParams iconContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        cf = context.getResources().getConfiguration();
        ori = cf.orientation;

        // Stores the first launch day as an eight-digit integer, written only while the stored
        // value is 0; reportDayTotalImpressionRevenue counts game days from it.
        if (PrefsStore.getInt("App_First_Luanch") == 0) {
            PrefsStore.putInt("App_First_Luanch", Integer.parseInt(sdf.format(new Date())));

        }

        bannerAdContainer.setLayoutParams(bannerAdContainerLayoutParams);

        // Children added later draw on top, so the order is banners at the bottom, then
        // interstitials, then icons.
        rootContainer.addView(bannerAdContainer);
        rootContainer.addView(intersitialAdContainer, intersititialAdContainerLayoutParams);
        rootContainer.addView(iconContainer, iconContainerParams);

        PrefsStore.putLong("splash_time", System.currentTimeMillis());

        if (NativeBridge.hasKey("game_analytics_id") && NativeBridge.hasKey("game_analytics_secret") && !NativeBridge.getConfig().engineType.toLowerCase().contains("cocos")) {
            AdLogger.log(NativeBridge.getConfig().adName, "AppActivity initialize GameAnalytics");
            GameAnalytics.initialize((Activity) context, NativeBridge.getString("game_analytics_id"), NativeBridge.getString("game_analytics_secret"));
        }
        NativeBridge.logMessage("Android_" + "启动游戏");

        AdLogger.log(NativeBridge.getConfig().adName, "activity SdkInitialized maxSdkInit=" + maxSdkInit);

        AppLovinSdk.getInstance(context).setMediationProvider("max");

        // If doApplication's init has not finished, a second initializeSdk starts here and its
        // callback runs luanchPreLoadAd; otherwise preloading starts now. startPreloadAd keeps the
        // preload to one run either way.
        if (!maxSdkInit) {
            NativeBridge.logMessage("GameActivityInit-Max初始化");
            AppLovinSdk.getInstance(sdkSettings, context).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    maxSdkInit = true;

                    // Same timing rule as doApplication: only durations of 5 s or more are logged.
                    long interval = (System.currentTimeMillis() - startGameTime) / 1000;
                    if (interval >= 5) {
                        NativeBridge.logMessage("GameActivityInit-Max初始化成功-" + interval);
                    }

                    AdLogger.log(NativeBridge.getConfig().adName, "onSdkInitialized endTime=" + (System.currentTimeMillis() - startGameTime) / 1000);

                    luanchPreLoadAd();
                }
            });

        } else {
            luanchPreLoadAd();
        }

    }


    @Override
    public void initNativeInterstitial() {

    }

    /**
     * Builds all ad entities from NativeBridge config: native banner layouts, then either the
     * fallback banner list (only when is_bidding_banner exists and is false) or the bidding list,
     * then the V2 interstitials, which preload at once, and the float icons. showBanner uses the
     * same key rule, so it walks the list built here.
     */
    @Override
    public void initNativeBanner() {

        AdLogger.log(NativeBridge.getConfig().adName, "广告配置初始化 >>>>>> :");
        initNativeBannerConfigs();

        if (NativeBridge.hasKey("is_bidding_banner") && !NativeBridge.getBoolean("is_bidding_banner")) {
            initBannerConfig();
        } else {
            initBiddingBannerConfig();
        }

        initIntersitialAdConfigV2();
        initNativeFloatIcon();
    }


    /**
     * Reads native_banner_configs into nativeBannerConfig by location. An entry that is not an
     * object or lacks location throws, and the catch ends the loop with earlier entries kept.
     */
    public void initNativeBannerConfigs() {
        AdLogger.log(NativeBridge.getConfig().adName, "初始化原生banner配置！>>>>>> :");
        try {

            if (NativeBridge.hasKey("native_banner_configs")) {
                JSONArray native_banner_configs = NativeBridge.getJsonArray("native_banner_configs");

                if (native_banner_configs != null) {
                    for (int i = 0; i < native_banner_configs.length(); i++) {

                        JSONObject _conf = (JSONObject) native_banner_configs.get(i);

                        AdLogger.log(NativeBridge.getConfig().adName, "原生banner配置 :" + _conf.toString());

                        nativeBannerConfig.put(_conf.getString("location"), _conf);

                    }

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Fallback-chain variant: one AdFallbackChain per config entry, filling the primary (default),
     * secondary (native) or tertiary (native_template) slot by type. An unknown type still adds a
     * chain with no slot set, so list positions equal config indexes. Preloading then starts at
     * index 0.
     */
    public void initIntersitialAdConfig() {

        try {
            JSONArray intersitial_configs = NativeBridge.getJsonArray("interstitial_configs");
            AdLogger.log(NativeBridge.getConfig().adName, "initIntersitialAdConfig ");

            if (intersitial_configs != null) {
                AdLogger.log(NativeBridge.getConfig().adName, "intersitial_configs >>>" + intersitial_configs.toString());

                for (int i = 0; i < intersitial_configs.length(); i++) {

                    AdFallbackChain interstitialAdEntity = new AdFallbackChain(this);
                    JSONObject intersitialConfig = intersitial_configs.getJSONObject(i);
                    String type = intersitialConfig.getString("type");
                    interstitialAdEntity.adIndex = i;
                    //如果需要单独针对某个广告平台开启非预加载，那么就需要加入字段"is_preload"：false
                    if (intersitialConfig.has("is_preload")) {
                        // Per-entry is_preload; without it the chain keeps its own default.
                        interstitialAdEntity.preloadEnabled = intersitialConfig.getBoolean("is_preload");
                    }
                    interstitialAdEntity.type = type;

                    if (type.equals("native")) {//如果是原生广告

                        interstitialAdEntity.secondaryAd = new NativeInterstitialAd();
                        interstitialAdEntity.secondaryAd.initAd(this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);

                    } else if (type.equals("default")) {//默认广告

                        interstitialAdEntity.primaryAd = new DefaultInterstitialAd();
                        interstitialAdEntity.primaryAd.initialize(this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);
                    } else if (type.equals("native_template")) {//模版广告
                        interstitialAdEntity.tertiaryAd = new NativeTemplateInterstitialEntity();
                        interstitialAdEntity.tertiaryAd.init(this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);
                    }
                    intersitialAdEntityList.add(interstitialAdEntity);
                }

                preLoadIntersitialAdByConfigs(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Price-comparison variant: each config entry becomes a BaseAd subclass carrying ecpm_discount
     * (default 1.0) and is_preload (default true). Unknown types are skipped, so list positions
     * can differ from the config index i handed to each ad. A failure mid-array keeps the ads
     * built so far but skips the preload call.
     */
    public void initIntersitialAdConfigV2() {
        try {
            JSONArray intersitial_configs = NativeBridge.getJsonArray("interstitial_configs");
            AdLogger.log(NativeBridge.getConfig().adName, "initIntersitialAdConfig ");
            if (intersitial_configs != null) {
                AdLogger.log(NativeBridge.getConfig().adName, "intersitial_configs >>>" + intersitial_configs.toString());

                for (int i = 0; i < intersitial_configs.length(); i++) {

                    JSONObject intersitialConfig = intersitial_configs.getJSONObject(i);
                    String type = intersitialConfig.getString("type");

                    boolean isPreload = true;
                    if (intersitialConfig.has("is_preload")) {
                        isPreload = intersitialConfig.getBoolean("is_preload");
                    }

                    // A discount of 1.0 leaves revenue unchanged; 0.8 makes an ad compete as if it
                    // paid 80 percent of its revenue.
                    double ecpm_discount = 1.0f;

                    if (intersitialConfig.has("ecpm_discount")) {
                        ecpm_discount = intersitialConfig.getDouble("ecpm_discount");
                    }

                    if (type.equals("native")) {//如果是原生广告

                        NativeInterstitialAd nativeInterstitialAd = new NativeInterstitialAd();
                        nativeInterstitialAd.ecpmDiscount = ecpm_discount;
                        nativeInterstitialAd.isPreload = isPreload;
                        nativeInterstitialAd.initAd(this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);
                        intersitialAdEntityListV2.add(nativeInterstitialAd);
                    } else if (type.equals("default")) {//默认广告

                        DefaultInterstitialAd nativeInterstitialAd = new DefaultInterstitialAd();
                        nativeInterstitialAd.ecpmDiscount = ecpm_discount;
                        nativeInterstitialAd.isPreload = isPreload;
                        nativeInterstitialAd.initialize(this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);
                        intersitialAdEntityListV2.add(nativeInterstitialAd);
                    } else if (type.equals("native_template")) {//模版广告

                        NativeTemplateInterstitialEntity nativeInterstitialAd = new NativeTemplateInterstitialEntity();
                        nativeInterstitialAd.ecpmDiscount = ecpm_discount;
                        nativeInterstitialAd.isPreload = isPreload;
                        nativeInterstitialAd.init(ApplovinAd.this, (Activity) _app, intersitialConfig.getString("id"), i, intersitialAdContainer);
                        intersitialAdEntityListV2.add(nativeInterstitialAd);

                    }

                }
                preLoadIntersitialAdByConfigsV2();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the delayed preload first, so a direct call and the timer firing later do not both
     * load. When the SDK is not ready it stops after logging; otherwise it preloads every entry
     * whose isPreload is true, in list order.
     */
    public void preLoadIntersitialAdByConfigsV2() {


        AdLogger.log(NativeBridge.getConfig().adName, "preLoadIntersitialAdByConfigsV2 " + " #maxSdkInit=" + maxSdkInit + " #intersitialAdEntityListV2.size=" + intersitialAdEntityListV2.size());

        if (delayPreLoadInterstitialHandler != null) {
            delayPreLoadInterstitialHandler.removeCallbacksAndMessages(null);
            delayPreLoadInterstitialHandler = null;
        }


        NativeBridge.logMessage(LogMessages.interstitialPreloadStart);
        if (!maxSdkInit) {
            NativeBridge.logMessage(LogMessages.interstitialFailMsg + "_SDK未初始化成功");
            return;
        }

        for (int i = 0; i < intersitialAdEntityListV2.size(); i++) {

            if (intersitialAdEntityListV2.get(i).isPreload) {
                intersitialAdEntityListV2.get(i).preLoadAd();
            }

        }
    }

    /**
     * Starts the fallback chain at fallbackIndex; an index past the end, or an empty list, ends
     * the preload with a log.
     */
    public void preLoadIntersitialAdByConfigs(int fallbackIndex) {


        AdLogger.log(NativeBridge.getConfig().adName, "preLoadIntersitialAdByConfigs " + " #maxSdkInit=" + maxSdkInit + " #index= " + fallbackIndex + " #index < intersitialAdEntityList.size()=" + (fallbackIndex < intersitialAdEntityList.size()));
        if (!maxSdkInit) {
            return;
        }

        if (intersitialAdEntityList.isEmpty() || fallbackIndex >= intersitialAdEntityList.size()) {
            AdLogger.log(NativeBridge.getConfig().adName, "插屏预加载结束，所有插屏预加载失败！");

            return;
        }

        intersitialAdEntityList.get(fallbackIndex).loadNext();
    }

    /**
     * 插屏广告加载成功，按当前调用次数存入比价对列
     */
    public void interstitialLoadSuccess(BaseAd interstitialAdEntity) {

        // An existing list for the current call count means that call is still collecting. A null
        // entry, left by showBiddingInterstitialAd or present before any call, sends the ad to
        // count + 1, where the next call's showIntersitialAdByConfigsV2 finds it ready. An ad
        // already in the list is not added twice.
        if (interstitialLoadSuccessMap.get(insertAdReqCount) != null) {

            AdLogger.log(NativeBridge.getConfig().adName, "interstitialLoadSuccess #insertAdReqCount" + insertAdReqCount + " #size:" + interstitialLoadSuccessMap.get(insertAdReqCount).size() + " #checkContains=" + interstitialLoadSuccessMap.get(insertAdReqCount).contains(interstitialAdEntity));

            if (!interstitialLoadSuccessMap.get(insertAdReqCount).contains(interstitialAdEntity)) {
                addLoadSuccessAd(insertAdReqCount, interstitialAdEntity);

                // A loaded default interstitial ends the wait at once and runs the comparison with
                // whatever is in the list.
                if (interstitialAdEntity instanceof DefaultInterstitialAd) {
                    AdLogger.log(NativeBridge.getConfig().adName, "默认插屏加载队列成功！");
                    showBiddingInterstitialAd();
                    return;
                }

                if (interstitialAdEntity instanceof NativeInterstitialAd) {
                    AdLogger.log(NativeBridge.getConfig().adName, "原生自渲染插屏加载队列成功！");
                } else if (interstitialAdEntity instanceof NativeTemplateInterstitialEntity) {
                    AdLogger.log(NativeBridge.getConfig().adName, "原生模版插屏加载队列成功！");
                }
            }

            // When every V2 entry has loaded for this call, the comparison runs without waiting
            // for the timeout. Example: with three entries, none of them default, the third load
            // triggers it.
            if (interstitialLoadSuccessMap.get(insertAdReqCount) != null && interstitialLoadSuccessMap.get(insertAdReqCount).size() == intersitialAdEntityListV2.size()) {
                AdLogger.log(NativeBridge.getConfig().adName, "所有广告都加载成功了，开始对比价格！");
                showBiddingInterstitialAd();
            }

        } else {

            // Creates the next call's list on first use.
            if (!interstitialLoadSuccessMap.containsKey(insertAdReqCount + 1)) {
                interstitialLoadSuccessMap.put(insertAdReqCount + 1, new ArrayList<>());
            }

            AdLogger.log(NativeBridge.getConfig().adName, "当前插屏调用已经被清空，存到下一次调用！insertAdReqCount：" + insertAdReqCount + "#interstitialAdEntity：" + interstitialAdEntity + " #isContains=" + interstitialLoadSuccessMap.get(insertAdReqCount + 1).contains(interstitialAdEntity));

            if (!interstitialLoadSuccessMap.get(insertAdReqCount + 1).contains(interstitialAdEntity)) {
                addLoadSuccessAd(insertAdReqCount + 1, interstitialAdEntity);
            }
        }
    }

    /**
     * 对比当前调用所有加载成功的插屏，展示价格最高的广告
     */
    public void showBiddingInterstitialAd() {

        AdLogger.log(NativeBridge.getConfig().adName, "showBiddingInterstitialAd #insertAdReqCount=" + insertAdReqCount + " #size:" + interstitialLoadSuccessMap.get(insertAdReqCount) + "#interstitialIsClear=" + interstitialIsClear);

        // Marks the call finished and cancels the timeout first, so the timeout and a load
        // callback cannot both run the comparison.
        interstitialIsClear = true;
        nextInterstitialAdHandler.removeCallbacks(nextInterstitialAdRunnable);

        List<BaseAd> baseAdList = interstitialLoadSuccessMap.get(insertAdReqCount);
        NativeBridge.logMessage("触发了比价插屏");

        if (baseAdList != null && baseAdList.size() != 0) {

            // The entry becomes null before showing, so loads arriving later for this call are
            // stored for the next one.
            interstitialLoadSuccessMap.put(insertAdReqCount, null);

            String biddingLog = "插屏竞价-";
            String winnerLog = "->";
            String allDataLog = "";

            // The loop only builds log text; the winner is index 0, which addLoadSuccessAd keeps
            // as the highest discounted revenue.
            for (int i = 0; i < baseAdList.size(); i++) {

                String discount;
                if (baseAdList.get(i).ecpmDiscount == 1.0) {
                    discount = "无";
                } else {
                    discount = "" + baseAdList.get(i).ecpmDiscount;
                }

                if (baseAdList.get(i) instanceof DefaultInterstitialAd) {
                    allDataLog += "默认插屏:#ecpm=" + AdFormatter.format(1000.0 * baseAdList.get(i).maxAd.getRevenue(), 6) + " #discount=" + discount + ",";
                    biddingLog += "默认-";
                    if (i == 0) {
                        winnerLog += "默认>胜出";
                    }
                } else if (baseAdList.get(i) instanceof NativeInterstitialAd) {
                    allDataLog += "自渲染插屏:" + AdFormatter.format(1000.0 * baseAdList.get(i).maxAd.getRevenue(), 6) + " #discount=" + discount + ",";
                    biddingLog += "原生-";
                    if (i == 0) {
                        winnerLog += "原生>胜出";
                    }
                } else if (baseAdList.get(i) instanceof NativeTemplateInterstitialEntity) {
                    allDataLog += "模版插屏插屏:" + AdFormatter.format(1000.0 * baseAdList.get(i).maxAd.getRevenue(), 6) + " #discount=" + discount + ",";
                    biddingLog += "模版-";
                    if (i == 0) {
                        winnerLog += "模版>胜出";
                    }
                }
            }

            AdLogger.log(NativeBridge.getConfig().adName, "当前调用插屏所有数据：" + allDataLog);
            AdLogger.log(NativeBridge.getConfig().adName, biddingLog + winnerLog);
            NativeBridge.logMessage("比价插屏-比价完成");

            //展示排序后价格最高的广告
            baseAdList.get(0).showAdView();
            return;
        }

        // Nothing loaded for this call: the entry is nulled and lastShowInterstitial reset to 0,
        // so the next call is not blocked by interstitial_show_interval.
        NativeBridge.logMessage("比价插屏没有任何加载成功的广告");
        NativeBridge.logMessage(LogMessages.interstitialNoAd);
        AdLogger.log(NativeBridge.getConfig().adName, "当前调用,没有任何加载成功的广告！");
        interstitialLoadSuccessMap.put(insertAdReqCount, null);
        lastShowInterstitial = 0;
        NativeBridge.resetCache();
    }

    /**
     * Gate order: SDK ready (otherwise a retried init is scheduled), no call in progress, then the
     * count is raised and checked against first_interstitial_delay_time,
     * interstitial_show_interval and first_interstitial_delay_num. Each check rejects when the
     * value is less than or equal to its limit. Example: with first_interstitial_delay_num 2,
     * calls 1 and 2 are rejected and call 3 proceeds; with interval 30, a call exactly 30 s after
     * the last passing one is still rejected.
     */
    @Override
    public void showInterstitial() {
        NativeBridge.reportEventType(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST);
        _iAdListeners.sendEvent(LogMessages.DesignEvents.interstitialCallEvent, "0105-插屏调用");
        NativeBridge.logMessage(LogMessages.interstitialCallStart);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialCall);

        if (!maxSdkInit) {
            NativeBridge.logMessage(LogMessages.interstitialSdkPrefix + "_SDK未初始化成功");
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialFail + "_sdk_not_init");
            initMaxSdk();
            AdLogger.log(NativeBridge.getConfig().adName, "SDK未初始化成功！!");
            NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_FAIL, new AdEventParams(-1, "SDK未初始化成功"));
            NativeBridge.resetCache();
            return;
        }

        AdLogger.log(NativeBridge.getConfig().adName, "Native: ShowInterstitial >>>> 调用插屏广告");

        // A call still collecting or waiting for its timeout makes this call return without
        // raising the count.
        if (!interstitialIsClear) {
            AdLogger.log(NativeBridge.getConfig().adName, "插屏广告存在未完成的请求，放弃当前调用！");

            return;
        }

        insertAdReqCount++;

        long currentTime = System.currentTimeMillis();

        if (NativeBridge.hasKey("first_interstitial_delay_time")) {

            int interstitialStartTime = NativeBridge.getInt("first_interstitial_delay_time");


            // Seconds since doApplication set startGameTime.
            long curGameTime = (currentTime - startGameTime) / 1000;
            if (curGameTime <= interstitialStartTime) {

                AdLogger.log(NativeBridge.getConfig().adName, "插屏首次展示时间必须大于" + interstitialStartTime + "秒");
                NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_FAIL, new AdEventParams(-1, "插屏首次展示时间低于" + interstitialStartTime + "秒"));
                NativeBridge.logMessage(LogMessages.interstitialSdkPrefix + "_插屏首次展示时间低于" + interstitialStartTime + "秒");

                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialFail + "_first_show_time_is_low");
                return;
            }
        }

        if (NativeBridge.hasKey("interstitial_show_interval")) {


            int interstitialShowInterval = NativeBridge.getInt("interstitial_show_interval");
            long interval = (currentTime - lastShowInterstitial) / 1000;

            if (interval <= interstitialShowInterval) {

                AdLogger.log(NativeBridge.getConfig().adName, "插屏展示间隔时间小于" + interstitialShowInterval + "秒");
                NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_FAIL, new AdEventParams(-1, "插屏展示间隔时间小于" + interstitialShowInterval + "秒"));
                NativeBridge.logMessage(LogMessages.interstitialSdkPrefix + "_插屏展示间隔时间小于" + interstitialShowInterval + "秒");
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialFail + "_interval_time_is_low");
                return;
            }
        }


        //判断是否限制插屏调用次数
        if (NativeBridge.hasKey("first_interstitial_delay_num")) {

            int interstitialStartNum = NativeBridge.getInt("first_interstitial_delay_num");

            if (insertAdReqCount <= interstitialStartNum) {
                AdLogger.log(NativeBridge.getConfig().adName, "插屏延时展示次数：" + interstitialStartNum + "次,当前调用次数" + insertAdReqCount);
                NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_FAIL, new AdEventParams(-1, "未达到插屏延时展示次数：" + interstitialStartNum + "次,当前调用次数" + insertAdReqCount));
                NativeBridge.logMessage(LogMessages.interstitialSdkPrefix + "_未达到插屏延时展示次数：" + interstitialStartNum + "次,当前调用次数" + insertAdReqCount);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialFail);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.interstitialFail + "_interval_count_is_low");
                return;
            }
        }

        // Stamped before showing, so a call that ends with no ad still starts the interval unless
        // showBiddingInterstitialAd resets it.
        lastShowInterstitial = currentTime;
        try {

            showIntersitialAdByConfigsV2();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Opens a call: marks it unfinished, makes sure a list exists for the current count, asks each
     * V2 entry in order to show until intersitialAdIsShow turns true, then posts the timeout.
     * Loads reported through interstitialLoadSuccess fill the list meanwhile.
     */
    public void showIntersitialAdByConfigsV2() {

        interstitialIsClear = false;
        GameAnalytics.addDesignEvent("prices_interstitial_call");
        AdLogger.log(NativeBridge.getConfig().adName, "showIntersitialAdByConfigsV2: #size=" + intersitialAdEntityListV2.size() + " #insertAdReqCount=" + insertAdReqCount);

        if (!interstitialLoadSuccessMap.containsKey(insertAdReqCount)) {
            interstitialLoadSuccessMap.put(insertAdReqCount, new ArrayList<>());
        }


        //预加载过就直接展示已经加载成功的预加载实例
        for (int i = 0; i < intersitialAdEntityListV2.size(); i++) {

            if (intersitialAdIsShow) {
                break;
            }
            intersitialAdEntityListV2.get(i).showAd();
        }


        // Timeout in seconds; 1.5 becomes Math.round(1500.0) = 1500 ms.
        double nextRequestTimeRange = 3.0f;//默认3秒后调用下一家的请求
        if (NativeBridge.hasKey("interstitial_retry_time")) {
            nextRequestTimeRange = NativeBridge.getDouble("interstitial_retry_time");
        }

        nextRequestTimeRange = nextRequestTimeRange * 1000;

        nextInterstitialAdHandler.postDelayed(nextInterstitialAdRunnable, Math.round(nextRequestTimeRange));


    }

    @Override
    public void showFullScreenVideo() {
        AdLogger.log(NativeBridge.getConfig().adName, "Native: showFullScreenVideo >>>> 调用插屏视频广告");
    }

    @Override
    public void showFloatIcon(int x, int y) {
        AdLogger.log(NativeBridge.getConfig().adName, "Native: showFloatIcon >>>> 显示原生ICON广告");
    }

    /**
     * Rebuilds the icon list from native_icon_configs, read once as a string for the blank check
     * and once as a JSON array of ad ids. Each id goes to its own NativeFloatIcon in
     * iconContainer; a non-string entry throws, and the catch keeps the icons built so far.
     */
    public void initNativeFloatIcon() {
        try {
            AdLogger.log(NativeBridge.getConfig().adName, "initNativeFloatIcon！！");

            nativeFloatIconList = new ArrayList<>();

            if (NativeBridge.hasKey("native_icon_configs")) {

                String native_icon_Id = NativeBridge.getString("native_icon_configs");

                if (!AdFormatter.isBlank(native_icon_Id)) {

                    JSONArray native_icon_id = NativeBridge.getJsonArray("native_icon_configs");

                    AdLogger.log(NativeBridge.getConfig().adName, "native_icon_id >>>" + native_icon_id.toString());

                    for (int i = 0; i < native_icon_id.length(); i++) {

                        NativeFloatIcon nativeFloatIcon = new NativeFloatIcon();
                        nativeFloatIcon.init(this, (Activity) _app, (String) native_icon_id.get(i), i, iconContainer);
                        nativeFloatIconList.add(nativeFloatIcon);
                    }
                }

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    String iconParme = "";
    String cardName = "";

    /**
     * A parameter containing _选择卡片 is a card-selection event rather than an icon request: the full
     * parameter is logged as a Firebase event name and the card name without the suffix is kept
     * for reportAdDisplay. Example: Fire_选择卡片 logs that name and sets cardName to Fire. Any other
     * parameter shows the icon layer and the first icon with that parameter.
     */
    @Override
    public void showNativeIcon(String parame) {

        //统计事件
        if (parame.contains("_选择卡片")) {
            cardName = parame.replace("_选择卡片", "");
            AdLogger.log(NativeBridge.getConfig().adName, "卡片点击事件上报：" + cardName);


            final Bundle bundle1 = new Bundle();
            bundle1.putInt(FirebaseAnalytics.Param.VALUE, 1);
            mFirebaseAnalytics.logEvent(parame, bundle1);

            return;
        }

        iconParme = parame;
        if (iconContainer != null) {

            iconContainer.setVisibility(View.VISIBLE);

        }

        showNativeFloatIcon(0);
    }

    /**
     * An index past the list, or a list not yet built, only logs.
     */
    public void showNativeFloatIcon(int i) {

        AdLogger.log(NativeBridge.getConfig().adName, ">>>>:showNativeFloatIcon " + " index=" + i);

        if (nativeFloatIconList != null && nativeFloatIconList.size() > i) {

            nativeFloatIconList.get(i).showIcon(iconParme);

        } else {
            AdLogger.log(NativeBridge.getConfig().adName, ">>>>:showNativeIcon " + " no ad return！！");

        }
    }

    /**
     * INVISIBLE keeps the layer in the layout, so showNativeIcon can make it visible again.
     */
    @Override
    public void hideFloatIcon() {
        AdLogger.log(NativeBridge.getConfig().adName, "hideFloatIcon！！");

        if (iconContainer != null) {

            iconContainer.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Ad_Impressions is logged on every call; the per-card event is added while cardName is
     * non-empty, which holds the last selected card until another is chosen.
     */
    public void reportAdDisplay() {

        final Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
        mFirebaseAnalytics.logEvent("Ad_Impressions", bundle);

        if (!cardName.isEmpty()) {

            final Bundle bundle1 = new Bundle();
            bundle1.putInt(FirebaseAnalytics.Param.VALUE, 1);
            mFirebaseAnalytics.logEvent("Ad_Impressions_" + cardName, bundle1);
        }
    }

    /**
     * 比价插屏超时处理
     */
    Handler nextInterstitialAdHandler = new Handler();

    /**
     * 记录上一次插屏调用是否已经完成
     */
    boolean interstitialIsClear = true;
    boolean bannerIsClear = true;

    /**
     * Runs when the interstitial wait expires; if the call is still open it runs the comparison
     * with what has loaded so far. The retry time is read again only for the log names, rounded to
     * whole seconds: 2.5 gives call_interstitial_time_out_3.
     */
    Runnable nextInterstitialAdRunnable = new Runnable() {
        @Override
        public void run() {
            AdLogger.log(NativeBridge.getConfig().adName, "插屏超过时间限制 #interstitialIsClear=" + interstitialIsClear);

            double nextRequestTimeRange = 3.0f;
            if (NativeBridge.hasKey("interstitial_retry_time")) {
                nextRequestTimeRange = NativeBridge.getDouble("interstitial_retry_time");
            }

            if (!interstitialIsClear) {
                NativeBridge.logMessage("插屏调用超过：" + Math.round(nextRequestTimeRange) + "秒");
                GameAnalytics.addDesignEvent("call_interstitial_time_out_" + Math.round(nextRequestTimeRange));

                showBiddingInterstitialAd();
            }

        }
    };

    /**
     * Holds the pending timeout of the current bidding banner round; each new round and each
     * decision clear it.
     */
    Handler biddingBannerAdHandler = new Handler();

    /**
     * Round state: NONE before any round, START while ads load, FINISH once a winner is chosen or
     * the round gives up.
     */
    public enum BiddingStatus {
        NONE,
        START,
        FINISH
    }


    //记录上一次竞价Banner请求时间
    long lastRequestBiddingBannerTime = 0;

    /**
     * Load reports counted in the current round; the timeout sets it to the list size to force a
     * decision.
     */
    int biddingBannerFinishCount = 0;

    BiddingStatus bannerBiddingStatus = BiddingStatus.NONE;

    /**
     * 竞价Banner加载成功返回
     */
    public void biddingBannerLoaded() {

        // Once a round is over and a banner is on screen, further load reports are ignored.
        if (bannerBiddingStatus != BiddingStatus.START && bannerIsShow) {
            AdLogger.log(NativeBridge.getConfig().adName, "biddingBannerLoaded 当前竞价Banner结束,已有广告显示，存入内存");
            return;
        }

        biddingBannerFinishCount++;
        AdLogger.log(NativeBridge.getConfig().adName, "biddingBannerLoaded #biddingBannerFinishCount=" + biddingBannerFinishCount + " #bannerIsShow=" + bannerIsShow);


        // With no banner on screen, the first entry in list order with a positive ecpm is shown at
        // once and ends the round, without waiting for higher bids. If none has a positive ecpm,
        // the count was just reset to 0, so the comparison below is skipped for a non-empty list.
        if (!bannerIsShow) {

            bannerBiddingStatus = BiddingStatus.FINISH;
            biddingBannerFinishCount = 0;
            biddingBannerAdHandler.removeCallbacksAndMessages(null);


            for (int i = 0; i < biddingBannerAdEntityList.size(); i++) {

                double ecpm = biddingBannerAdEntityList.get(i).getEcpm();

                AdLogger.log(NativeBridge.getConfig().adName, "当前没有Banner广告展示，优先展示当前加载成功的广告 BiddingBannerInfo #AdType=" + biddingBannerAdEntityList.get(i).type + " #AdRevenue=" + AdFormatter.format(ecpm * 1000, 6));

                if (ecpm > 0) {
                    //直接展示，不需要走比价，直接return
                    biddingBannerAdEntityList.get(i).showAd();
                    return;
                }

            }

        }


        // The comparison runs once every entry has reported or the timeout has forced the count.
        if (biddingBannerFinishCount >= biddingBannerAdEntityList.size()) {

            AdLogger.log(NativeBridge.getConfig().adName, "竞价Banner加载验证完成，开始对比竞价");

            //标记竞价Banner完成
            bannerBiddingStatus = BiddingStatus.FINISH;
            biddingBannerFinishCount = 0;
            biddingBannerAdHandler.removeCallbacksAndMessages(null);

            //对比价格，开始展示
            int newPriceIndex = -1;
            double newPrice = 0;

            for (int i = 0; i < biddingBannerAdEntityList.size(); i++) {

                double ecpm = biddingBannerAdEntityList.get(i).getEcpm();
                AdLogger.log(NativeBridge.getConfig().adName, "BiddingBannerInfo #AdType=" + biddingBannerAdEntityList.get(i).type + " #AdRevenue=" + AdFormatter.format(ecpm * 1000, 6));

                // Strict greater-than: ties keep the earlier entry and an ecpm of 0 never wins.
                // Example: ecpms 0, 0.0004 and 0.0004 pick index 1.
                if (ecpm > newPrice) {
                    newPrice = ecpm;
                    newPriceIndex = i;
                }

            }

            if (newPriceIndex > -1) {

                AdLogger.log(NativeBridge.getConfig().adName, "竞价Banner #index=" + newPriceIndex + " #maxAdRevenue=" + AdFormatter.format(newPrice * 1000, 6));

                //对比展示广告
                biddingBannerAdEntityList.get(newPriceIndex).showAd();
            } else {
                NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST_FAIL);
                NativeBridge.logMessage(LogMessages.bannerFail);
                NativeBridge.logMessage(LogMessages.bannerNoAd);

                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerNoAd);
                AdLogger.log(NativeBridge.getConfig().adName, "竞价Banner 没有任何加载成功的数据");
            }


        } else {

            AdLogger.log(NativeBridge.getConfig().adName, "竞价Banner没有加载成功的广告！");
        }

    }


    /**
     * Starts a bidding round unless a banner is showing and fewer than min_refresh_banner_time
     * seconds have passed since the last round, in which case the visible banner only gets its
     * layout refreshed. Example: showing, 10 s since the last round and the default 15 gives a
     * relayout only. A round loads every bidding entry and posts a timeout of
     * bidding_banner_time_out seconds, 15 by default.
     */
    public void showBiddingBanner() {


        long now = System.currentTimeMillis();
        long interval = (now - lastRequestBiddingBannerTime) / 1000;

        AdLogger.log(NativeBridge.getConfig().adName, "showBiddingBanner #interval=" + interval);

        long min_refresh_banner_time = 15;
        if (NativeBridge.hasKey("min_refresh_banner_time")) {


            min_refresh_banner_time = NativeBridge.getInt("min_refresh_banner_time");
        }


        if (bannerIsShow && interval < min_refresh_banner_time) {
            //前段展示未结束，直接刷新控制 不做任何处理
            refrshBannerViewByConfigs();
            AdLogger.log(NativeBridge.getConfig().adName, "Banner广告正在展示中，并且间隔时间低于" + min_refresh_banner_time + "秒，刷新当前Banner位置，不做任何处理");
            return;
        }

        //记录当前请求时间
        lastRequestBiddingBannerTime = now;


        NativeBridge.logMessage(LogMessages.bannerCallStart);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerRequest);


        bannerBiddingStatus = BiddingStatus.START;
        //移除上次竞价线程
        biddingBannerAdHandler.removeCallbacksAndMessages(null);

        //初始化竞价广告
        for (AdRevenueTracker bannerInfo : biddingBannerAdEntityList) {

            bannerInfo.loadAd();
        }


        //添加验证超时逻辑
        double timeout = 15.0f;
        if (NativeBridge.hasKey("bidding_banner_time_out")) {
            timeout = NativeBridge.getDouble("bidding_banner_time_out");
        }

        biddingBannerAdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdLogger.log(NativeBridge.getConfig().adName, "biddingBanner 超过最大验证时间 ");
                // Counts every entry as reported so biddingBannerLoaded compares whatever has
                // loaded.
                biddingBannerFinishCount = biddingBannerAdEntityList.size();
                biddingBannerLoaded();
            }
        }, (long) (timeout * 1000));

    }

    /**
     * Fallback path: a visible banner only gets relaid out; otherwise the chain starts at entry 0.
     */
    public void showConfigBanner() {

        if (bannerIsShow) {
            refrshBannerViewByConfigs();
            AdLogger.log(NativeBridge.getConfig().adName, "Banner广告正在展示中，刷新当前Banner位置，不做任何处理");
            return;
        }

        NativeBridge.logMessage(LogMessages.bannerCallStart);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerRequest);
        showBannerAdByConfigs(0);
    }

    /**
     * An index past the end, or an empty list, ends the chain and reports that no banner could be
     * shown.
     */
    public void showBannerAdByConfigs(int fallbackIndex) {

        AdLogger.log(NativeBridge.getConfig().adName, "showBannerAdByConfigs #index= " + fallbackIndex + "" + (fallbackIndex < bannerAdEntityList.size()));
        NativeBridge.logMessage("Banner广告轮询-index-" + fallbackIndex);

        if (bannerAdEntityList.isEmpty() || fallbackIndex >= bannerAdEntityList.size()) {

            AdLogger.log(NativeBridge.getConfig().adName, "Banner广告全部轮询失败！");
            NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST_FAIL);
            NativeBridge.logMessage(LogMessages.bannerFail);
            NativeBridge.logMessage(LogMessages.bannerNoAd);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerNoAd);
            return;
        }

        bannerAdEntityList.get(fallbackIndex).show();
    }

    private void setDefaultBannerHeight() {
        location_banner_height = 80;
    }

    /**
     * Landscape gets a fixed 320 width and portrait fills the parent; both use the orientation
     * captured in init.
     */
    private void setDefaultBannerWidth() {
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            location_st_banner_width = 320;
        } else {
            location_st_banner_width = ViewGroup.LayoutParams.MATCH_PARENT;

        }
    }

    /**
     * param is JSON with a location; invalid JSON or a missing location ends in the catch with an
     * error log. A location in nativeBannerConfig takes height, width, margins and align from its
     * config, with a default for each key it lacks; other locations get the orientation-based
     * defaults. Banners then follow the bidding path unless is_bidding_banner exists and is false,
     * matching the list built by initNativeBanner.
     */
    @Override
    public void showBanner(String param) {

        // bannerIsHide is cleared before the SDK check, so it is false even when this call returns
        // early.
        bannerIsHide = false;

        if (!maxSdkInit) {
            NativeBridge.logMessage(LogMessages.bannerPrefix + "_SDK未初始化成功");
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerEvent + "_sdk_not_init");
            AdLogger.log(NativeBridge.getConfig().adName, "SDK未初始化成功！!");
            return;
        }


        NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST);
        NativeBridge.logMessage(LogMessages.bannerShowStart);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.bannerShow);
        AdLogger.log(NativeBridge.getConfig().adName, "showBanner >>>> parame=" + param);

        try {

            JSONObject obj = new JSONObject(param);
            String location = obj.getString("location");

            _location = location;


            if(nativeBannerConfig.containsKey(location)) {

                JSONObject _config = nativeBannerConfig.get( _location);

                if(_config.has("height")){

                    _cur_banner_height = _config.getInt("height");
                }else{
                    _cur_banner_height = 55;
                }

                if(_config.has("width")){
                    _cur_banner_width=  _config.getInt("width");
                }else{

                    _cur_banner_width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                if(_config.has("margin_bottom")){

                    _cur_banner_marginBottom = _config.getInt("margin_bottom");

                }else{

                    _cur_banner_marginBottom = 0;
                }

                if(_config.has("margin_top")){

                    _cur_banner_marginTop = _config.getInt("margin_top");

                }else{

                    _cur_banner_marginTop = 0;
                }

                if(_config.has("margin_left")){

                    _cur_banner_marginLeft = _config.getInt("margin_left");

                }else{

                    _cur_banner_marginLeft = 0;
                }

                if(_config.has("margin_right")){

                    _cur_banner_marginRight = _config.getInt("margin_right");

                }else{

                    _cur_banner_marginRight = 0;
                }

                if(_config.has("align")){

                    _cur_banner_algin =  _config.getString("align");

                }else{

                    _cur_banner_algin = "bottom_center";
                }

            }else{

                // ori is read once in init. Landscape gets a fixed 320 width.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    _cur_banner_width = 320;
                } else {
                    _cur_banner_width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                _cur_banner_height = 55;
                _cur_banner_marginBottom = 0;
                _cur_banner_marginRight = 0;
                _cur_banner_marginLeft = 0;
                _cur_banner_marginTop = 0;
                _cur_banner_algin = "bottom_center";
            }

            AdLogger.log(NativeBridge.getConfig().adName, "Native: showBanner >>>> location=" + _location + " width=" + _cur_banner_width + " height=" + _cur_banner_height + " marginBottom:" + _cur_banner_marginBottom + " align:" + _cur_banner_algin);


            if (!NativeBridge.hasKey("is_bidding_banner") || NativeBridge.getBoolean("is_bidding_banner")) {
                showBiddingBanner();
            } else {
                showConfigBanner();
            }

        } catch (Exception e) {

            AdLogger.log(NativeBridge.getConfig().adName, "Native: showBanner Exception >>>> " + e.getMessage());
            e.printStackTrace();

            NativeBridge.logMessage(LogMessages.bannerExceptionPrefix + "，出现异常_" + e.getMessage());
        }


    }

    /**
     * Only hides when the banner layer holds views; it does not change bannerIsShow.
     */
    public void hideDefaultBanner() {

        if (bannerAdContainer != null && bannerAdContainer.getChildCount() > 0) {

            bannerAdContainer.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Hiding is opt-in: without is_hide_banner set to true the call only logs. When enabled it
     * hides every entity in both banner lists, removes the layer's views and clears bannerIsShow,
     * so the next showBanner requests a new banner. param is only logged.
     */
    @Override
    public void hideBanner(String param) {

        if (!NativeBridge.hasKey("is_hide_banner") || !NativeBridge.getBoolean("is_hide_banner")) {

            AdLogger.log(NativeBridge.getConfig().adName, "调用了 隐藏Banner广告 但是不执行隐藏" + param);

            return;
        }


        AdLogger.log(NativeBridge.getConfig().adName, "调用了 隐藏Banner广告");

        //隐藏所有banner广告
        for (AdDispatcher bannerAdEntity : bannerAdEntityList) {

            bannerAdEntity.hide();
        }

        //隐藏竞价广告
        for (AdRevenueTracker biddingBannerAdEntity : biddingBannerAdEntityList) {

            biddingBannerAdEntity.hide();
        }

        if (bannerAdContainer != null && bannerAdContainer.getChildCount() > 0) {
            bannerAdContainer.removeAllViews();
        }

        bannerIsShow = false;
        bannerIsHide = true;

    }


    /**
     * Calls updateLayout on every entity in both banner lists; showBanner reaches this after
     * setting the new location's layout values.
     */
    public void refrshBannerViewByConfigs() {

        for (int i = 0; i < bannerAdEntityList.size(); i++) {

            bannerAdEntityList.get(i).updateLayout();
        }


        for (int i = 0; i < biddingBannerAdEntityList.size(); i++) {

            biddingBannerAdEntityList.get(i).updateLayout();
        }
    }

    /**
     * Builds the fallback banner list once: nothing happens if it already has entries. Each entry
     * fills one slot by type, and an unknown type adds a dispatcher with no slot set. res lists
     * the types for a log line; with an empty array or only unknown types it stays empty,
     * lastIndexOf returns -1 and substring throws, which the catch absorbs after the list is
     * built.
     */
    public void initBannerConfig() {
        try {

            JSONArray bannerConfigs = NativeBridge.getJsonArray("banner_configs");
            AdLogger.log(NativeBridge.getConfig().adName, "initBannerConfig ");
            if (bannerConfigs != null) {

                if (bannerAdEntityList.size() == 0) {

                    AdLogger.log(NativeBridge.getConfig().adName, "banner_configs >>>" + bannerConfigs.toString());
                    NativeBridge.logMessage("初始化Banner广告配置-size-" + bannerConfigs.length());
                    String res = "";

                    for (int i = 0; i < bannerConfigs.length(); i++) {

                        AdDispatcher bannerEntity = new AdDispatcher(this);
                        JSONObject bannerConfig = bannerConfigs.getJSONObject(i);
                        String type = bannerConfig.getString("type");
                        bannerEntity.type = type;

                        if (type.equals("native")) {
                            res += "native,";

                            NativeBannerAd nativeBannerAdEntity = new NativeBannerAd();
                            nativeBannerAdEntity.init(this, (Activity) _app, bannerConfig.getString("id"), i, bannerAdContainer);
                            bannerEntity.secondaryAd = nativeBannerAdEntity;


                        } else if (type.equals("default")) {
                            res += "default,";
                            DefaultBannerAd defaultBannerAdEntity = new DefaultBannerAd();
                            defaultBannerAdEntity.initAd(this, (Activity) _app, bannerConfig.getString("id"), i, bannerAdContainer);
                            bannerEntity.primaryAd = defaultBannerAdEntity;

                        } else if (type.equals("native_template")) {
                            res += "native_template,";

                            FallbackAd nativeBannerAdEntity = new FallbackAd();
                            nativeBannerAdEntity.init(this, (Activity) _app, bannerConfig.getString("id"), i, bannerAdContainer);
                            bannerEntity.tertiaryAd = nativeBannerAdEntity;
                        }

                        bannerAdEntityList.add(bannerEntity);

                    }
                    NativeBridge.logMessage("初始化Banner广告顺序-All-" + res.substring(0, res.lastIndexOf(",")));


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the bidding banner list: native and default entries get their ad and ecpm_discount
     * (default 1.0), while any other type adds a tracker with neither ad nor discount set. The
     * log-line substring throws into the catch when no native or default entry exists, as in
     * initBannerConfig.
     */
    public void initBiddingBannerConfig() {
        try {
            JSONArray bannerConfigs = NativeBridge.getJsonArray("banner_configs");
            AdLogger.log(NativeBridge.getConfig().adName, "initBiddingBannerConfig ");
            if (bannerConfigs != null) {

                if (bannerAdEntityList.size() == 0) {

                    AdLogger.log(NativeBridge.getConfig().adName, "banner_configs >>>" + bannerConfigs.toString());

                    NativeBridge.logMessage("初始化竞价Banner广告配置-size-" + bannerConfigs.length());

                    String res = "";
                    for (int i = 0; i < bannerConfigs.length(); i++) {

                        AdRevenueTracker bannerEntity = new AdRevenueTracker(this);
                        JSONObject bannerConfig = bannerConfigs.getJSONObject(i);
                        String type = bannerConfig.getString("type");
                        bannerEntity.type = type;
                        double ecpm_discount = 1.0f;

                        if (bannerConfig.has("ecpm_discount")) {
                            ecpm_discount = bannerConfig.getDouble("ecpm_discount");
                        }

                        if (type.equals("native")) {
                            res += "native,";
                            BiddingNativeBannerAd nativeBannerAdEntity = new BiddingNativeBannerAd();
                            nativeBannerAdEntity.init(this, (Activity) _app, bannerConfig.getString("id"), i, bannerAdContainer);
                            bannerEntity.secondaryAd = nativeBannerAdEntity;
                            bannerEntity.ecpmDiscount = ecpm_discount;

                        } else if (type.equals("default")) {
                            res += "default,";
                            BiddingDefaultBannerAd defaultBannerAdEntity = new BiddingDefaultBannerAd();
                            defaultBannerAdEntity.init(this, (Activity) _app, bannerConfig.getString("id"), i, bannerAdContainer);
                            bannerEntity.primaryAd = defaultBannerAdEntity;
                            bannerEntity.ecpmDiscount = ecpm_discount;

                        }

                        biddingBannerAdEntityList.add(bannerEntity);

                    }

                    NativeBridge.logMessage("初始化Banner广告顺序-All-" + res.substring(0, res.lastIndexOf(",")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the rewarded video object once; it is initialized only when reward_video_pos_id
     * exists.
     */
    public void initVideo() {

        if (ywRewardVideo == null) {
            ywRewardVideo = new ApplovinRewardedAd();

            if (NativeBridge.hasKey("reward_video_pos_id")) {

                ywRewardVideo.init((Activity) _app, this, NativeBridge.getString("reward_video_pos_id"));

            }
        }
    }

    /**
     * Schedules one retried SDK init per call while maxSdkInit is false, with a delay of 2^min(6,
     * initRetryAttempt) seconds: the first call waits 2 s, the second 4 s, and calls from the
     * sixth on wait 64 s. Both the timer and the callback re-check maxSdkInit, so the first
     * successful init wins and later ones return.
     */
    public void initMaxSdk() {

        AdLogger.log(NativeBridge.getConfig().adName, "initMaxSdk >>>> " + (("#initRetryAttempt=" + initRetryAttempt)));

        if (!maxSdkInit) {

            initRetryAttempt++;
            long delayMillisSeconds = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, initRetryAttempt)));
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (maxSdkInit) {
                        return;
                    }

                    NativeBridge.logMessage("插屏触发-Max初始化");

                    AppLovinSdk.getInstance(sdkSettings, _app).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

                            if (maxSdkInit) {
                                return;
                            }

                            long endTime = System.currentTimeMillis();
                            long interval = (endTime - startGameTime) / 1000;

                            if (interval >= 5) {
                                NativeBridge.logMessage("插屏触发-Max初始化成功-" + interval);
                            }

                            maxSdkInit = true;
                            initSDKShowIntersititialAd = true;
                            // AppLovin SDK is initialized, start loading ads
                            AdLogger.log(NativeBridge.getConfig().adName, "onSdkInitialized endTime=" + (System.currentTimeMillis() - startGameTime) / 1000);
                            luanchPreLoadAd();
                        }
                    });

                }

            }, delayMillisSeconds);
        }

    }

    public void countIntersititialAdShow() {


    }

    /**
     * Round-robin start for the fallback chain: with 3 entries the index goes 0, 1, 2, 0. An empty
     * list leaves it unchanged.
     */
    public void updateIntersitialAdFirst() {


        AdLogger.log(NativeBridge.getConfig().adName, "updateIntersitialAdFirst #interisitial_first_index= " + interisitial_first_index);
        if (intersitialAdEntityList.isEmpty()) {
            return;
        }

        interisitial_first_index++;
        if (interisitial_first_index >= intersitialAdEntityList.size()) {
            //全部轮询了则打开第一家广告
            interisitial_first_index = 0;
        }
    }

    /**
     * Shows from the current round-robin start; an out-of-range index returns silently.
     */
    public void showIntersitialAdByCount() {

        AdLogger.log(NativeBridge.getConfig().adName, "showIntersitialAdByCount #interisitial_first_index= " + interisitial_first_index);
        if (intersitialAdEntityList.isEmpty() || interisitial_first_index >= intersitialAdEntityList.size()) {
            return;
        }

        intersitialAdEntityList.get(interisitial_first_index).showNext();
    }

    /**
     * An index past the end ends the chain and reports the interstitial failure.
     */
    public void showIntersitialAdByConfigs(int fallbackIndex) {
        AdLogger.log(NativeBridge.getConfig().adName, "showIntersitialAdByConfigs #index= " + fallbackIndex);


        if (intersitialAdEntityList.isEmpty() || fallbackIndex >= intersitialAdEntityList.size()) {

            AdLogger.log(NativeBridge.getConfig().adName, "插屏轮询结束，展示失败！");
            NativeBridge.reportEventType(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_FAIL);
            NativeBridge.logMessage(LogMessages.interstitialFailMsg);
            return;
        }

        intersitialAdEntityList.get(fallbackIndex).showNext();


    }

    /**
     * Fails at once through doFail while the SDK is not ready; otherwise stamps splash_time and
     * shows through ywRewardVideo, or fails when initVideo has not run yet.
     */
    @Override
    public void showVideo() {
        AdLogger.log(NativeBridge.getConfig().adName, "调用视频广告");
        if (!maxSdkInit) {
            _iAdListeners.doFail("Video", "No video ads");

            AdLogger.log(NativeBridge.getConfig().adName, "SDK未初始化成功！!");
            NativeBridge.logMessage(LogMessages.videoPrefix + "_SDK未初始化成功");

            return;
        }

        PrefsStore.putLong("splash_time", System.currentTimeMillis());

        NativeBridge.reportEventType(AdType.REWARD_VIDEO, AdEventType.AD_ID_REQUEST);
        NativeBridge.logMessage(LogMessages.videoCallStart);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.videoCall);
        if (ywRewardVideo != null) {

            ywRewardVideo.showRewardedAd();
        } else {
            NativeBridge.logMessage(LogMessages.videoPrefix);
            NativeBridge.logMessage(LogMessages.videoPrefix + "_激励视频未初始化成功");
            _iAdListeners.doFail("Video", "No video ads");

        }

    }

    public void hideNativeBanner(int param) {
        AdLogger.log(NativeBridge.getConfig().adName, "Native: 隐藏原生Banner广告 >>>> index" + param);

    }

    @Override
    public void showPrivacyAgreement() {

    }

    public void saveNativeInterAdShowCount(int type) {

    }

    public int getNativeInterAdShowCount() {

        int result = -1;

        return result;
    }

    public void updateNativeInterAdShowCount() {

    }

    public void saveNativeInterAdClickCount(int type) {

    }

    public int getNativeInterAdClickCount() {

        int result = -1;

        return result;

    }

    public void updateNativeInterAdClickCount() {

    }

    @Override
    public void gotoMiniGameIntent() {

    }

    /**
     * Counts interstitial shows in PrefsStore and sends ad_impression once, the first time the
     * count reaches report_ad_impression; the stored report flag then blocks later sends. Example:
     * with 3 it fires on the third show. A value of 0 or less disables it.
     */
    public void reportInterAdSingluarImpressionRevenue() {
        try {
            if (NativeBridge.hasKey("report_ad_impression")) {
                report_ad_impression = NativeBridge.getInt("report_ad_impression");
            }

            int showInterstitialCount = PrefsStore.getInt("singluar_inter_show_count") + 1;
            PrefsStore.putInt("singluar_inter_show_count", showInterstitialCount);

            int reportInterstitialCount = PrefsStore.getInt("singluar_inter_report_count");

            AdLogger.log(NativeBridge.getConfig().adName, "reportInterAdSingluarImpressionRevenue #showInterstitialCount=" + showInterstitialCount + "&report_ad_impression=" + report_ad_impression + "&reportInterstitialCount=" + reportInterstitialCount);

            //只上报一次
            if (reportInterstitialCount == 0 && report_ad_impression > 0 && showInterstitialCount >= report_ad_impression) {
                PrefsStore.putInt("singluar_inter_report_count", 1);
                NativeBridge.logMessage("ad_impression");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the revenue text only when is_report_revenue exists and is true.
     */
    public void reportRevenue(String revenueLogs) {
        if (NativeBridge.hasKey("is_report_revenue") && NativeBridge.getBoolean("is_report_revenue")) {
            NativeBridge.logMessage(revenueLogs);
        }
    }


    /**
     * Logs Ad_Impression_Revenue with the caller's params and adds the revenue to the indicator
     * total.
     */
    public void reportAdImpressionRevenue(double adImpressionRevenue, Bundle params) {
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
        reportIndicatorImpressionRevenue(adImpressionRevenue);
    }

    /**
     * Passes each impression to the first-14-days total, then, when thresholdConfig exists, adds
     * it to a per-day sum stored under a key prefixed with the eight-digit day, so each new day
     * starts from 0. The old and new day sums decide which threshold events fire, and the same
     * revenue also feeds the TaichiTroasCache total.
     */
    public void reportAdImpressionRevenue(double adImpressionRevenue) {
        String currentDay = sdf.format(new Date());
        reportDayTotalImpressionRevenue(currentDay, adImpressionRevenue);

        if (thresholdConfig == null) {
            return;
        }

        float impressionPriceSum = PrefsStore.getFloat(currentDay + "-TaichitCPAOnedayAdRevenueCache");
        float newImpressionPriceSum = (float) (impressionPriceSum + adImpressionRevenue);
        PrefsStore.putFloat(currentDay + "-TaichitCPAOnedayAdRevenueCache", newImpressionPriceSum);

        LogTaichiTcpaFirebaseAdRevenueEvent(impressionPriceSum, newImpressionPriceSum);
        reportCountTotalImpressionRevenue(adImpressionRevenue);
    }

    /**
     * Entry point for a paid MAX impression: logs the standard AD_IMPRESSION event and
     * Ad_Impression_Revenue with the same params, runs the day and threshold totals, then keeps
     * its own running total. Any exception is printed and ends the remaining steps.
     */
    public void reportAdImpressionRevenue(MaxAd maxAd) {

        try {
            double ad_revenue = maxAd.getRevenue(); //Get Ad revenue

            //Firebase 广告收益上报
            final Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
            params.putString(FirebaseAnalytics.Param.AD_SOURCE, maxAd.getNetworkName());
            params.putString(FirebaseAnalytics.Param.AD_FORMAT, maxAd.getFormat().getDisplayName());
            params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, maxAd.getAdUnitId());
            params.putDouble(FirebaseAnalytics.Param.VALUE, ad_revenue);
            params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
            mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
            reportAdImpressionRevenue(ad_revenue);


            //累计收益达到0.01后上报Total_Ads_Revenue_001
            SharedPreferences sharedPreferences = _app.getApplicationContext().getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            float currentTaichiTroasCache = sharedPreferences.getFloat("TaichiTroasCache", 0f);
            currentTaichiTroasCache += ad_revenue;

            AdLogger.log(NativeBridge.getConfig().adName, "reportAdImpressionRevenue impressionData #currentTaichiTroasCache=" + currentTaichiTroasCache);


            if (currentTaichiTroasCache >= 0.01) {

                final Bundle Troasparams = new Bundle();
                Troasparams.putDouble(FirebaseAnalytics.Param.VALUE, currentTaichiTroasCache);
                Troasparams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
                mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", Troasparams);
                editor.putFloat("TaichiTroasCache", 0f);
            } else {
                editor.putFloat("TaichiTroasCache", currentTaichiTroasCache);
            }
            // commit writes synchronously, so the new total is stored before the method returns.
            editor.commit();

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

}
