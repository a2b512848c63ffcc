/*
 * Wraps one AppLovin MAX interstitial for a single ad unit and reports each stage of its life to
 * NativeBridge, GameAnalytics and the owning ApplovinAd. initialize must run first: it builds the
 * MaxInterstitialAd and registers this object as its load and display listener, plus a revenue
 * listener. showAd reuses a ready ad that is still inside the validity window and otherwise starts
 * a fresh load. Either way, readiness reaches the owner through interstitialLoadSuccess. Failed
 * loads retry with exponential backoff. Hiding the ad asks the owner to preload again.
 * lastLoadTime and retryCount are the state shared across these callbacks.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.velsavex.utils.AdLogger;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;

public class DefaultInterstitialAd extends BaseAd implements MaxAdListener {

    private MaxInterstitialAd interstitialAd = null;

    private String adId = "";
    /**
     * Stays -1 until initialize supplies the slot index; it is used only in log lines here.
     */
    private int adIndex = -1;
    // 配置项
    private boolean isPreLoad = false; // 是否预加载中判断
    private boolean hideBanner = false;
    private int requestCount = 0;
    private int lastPreloadIndex = -1;
    /**
     * Default retry budget of 5; initialize and showAd overwrite it from the config key
     * interstitial_retry_count when that key exists.
     */
    private int maxRetryCount = 5;
    private int retryTimeSeconds=3;
    /**
     * Wall-clock millis of the last successful load. onAdDisplayed resets it to 0, which makes any
     * later validity check fail.
     */
    private long lastLoadTime = 0;
    /**
     * Consecutive failed loads. It is cleared on a successful load, when showAd starts a fresh
     * load, and when the budget is exhausted.
     */
    private int retryCount;
    private ApplovinAd applovinAd;
    private Activity activity;

    /**
     * Age is computed in whole seconds and compared with a strict greater-than against the owner's
     * default validity or the config override. For example, with a limit of 120, an ad loaded
     * 120.9 s ago gives 120 and still counts as valid, while one loaded 121 s ago is rejected.
     */
    private boolean isWithinEffectiveTime() {
        long currentTime = System.currentTimeMillis();
        long cachedAdValidateTime = applovinAd.defaultCacheAdValidateTime;
        if(NativeBridge.hasKey("bidding_interstitial_effective_time")) {
            cachedAdValidateTime = NativeBridge.getInt("bidding_interstitial_effective_time");
        }
        if((currentTime-lastLoadTime)/1000>cachedAdValidateTime){
            NativeBridge.logMessage("BiddingDefaultInterstitial 超过了插屏有效期");
            AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultInterstitial 超过了插屏有效期");
            return false;
        }
        return true;
    }
    @Override
    public void preLoadAd(){
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd preLoadAd id="+adId+" index="+adIndex);
        isPreLoad = true;
        if(!interstitialAd.isReady()){
            loadAd();
        }
    }

    @Override
    public void showAd(){
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd showAd id="+adId+" index="+adIndex);
        GameAnalytics.addDesignEvent("default_interstitial_call");
        NativeBridge.logMessage("默认插屏被调用了");
        // The config is re-read on every show, so changed values apply without calling initialize
        // again.
        if(NativeBridge.hasKey("is_interstital_hide_banner")){
            hideBanner = NativeBridge.getBoolean("is_interstital_hide_banner");
        }
        if(NativeBridge.hasKey("interstitial_retry_time")){
            retryTimeSeconds = NativeBridge.getInt("interstitial_retry_time");
        }
        if(NativeBridge.hasKey("interstitial_retry_count")){
            maxRetryCount = NativeBridge.getInt("interstitial_retry_count");
        }

        /*
         * 默认插屏流程，广告存在预加载，就展示，不存在就请求预加载
         * */
        if (interstitialAd != null && interstitialAd.isReady() && isWithinEffectiveTime()) {
            // Cache hit: the ready ad goes straight to the owner, with no new request.
            applovinAd.interstitialLoadSuccess(this);
            NativeBridge.logMessage("默认插屏存在预加载的广告");
            GameAnalytics.addDesignEvent("default_interstitial_exit_cache");
        } else {
            // Cache miss or expired ad: the retry budget is reset so this request gets the full
            // maxRetryCount attempts. The result arrives later in onAdLoaded or onAdLoadFailed.
            isPreLoad = false;
            retryCount = 0;
            loadAd();
        }
    }

    @Override
    public void showAdView(){
        // Passes adId as the MAX placement and the owner's getAdYwInfo string as custom data for
        // this impression.
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd showAdView id="+adId+" index="+adIndex+" #isPreLoad="+interstitialAd.isReady());
        interstitialAd.showAd(adId, applovinAd.getAdYwInfo());
    }

    public void hideAd(){
        // Clears the owner's showing flag before asking it to preload, so the next interstitial is
        // requested only after this one is gone.
        applovinAd.intersitialAdIsShow = false;
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd hideAd id="+adId+" index="+adIndex);
        applovinAd.preLoadIntersitialAdByConfigsV2();
    }

    /**
     * Records the slot identity and owner, reads the same three config overrides as showAd, and
     * creates the MAX ad object that every other method depends on.
     */
    public void initialize(ApplovinAd applovinAd,Activity activity,String adId,int adIndex,RelativeLayout relativeLayout) {
        this.adId = adId;
        this.adIndex = adIndex;
        this.applovinAd = applovinAd;
        this.activity = activity;
        if(NativeBridge.hasKey("is_interstital_hide_banner")){
            hideBanner = NativeBridge.getBoolean("is_interstital_hide_banner");
        }
        if(NativeBridge.hasKey("interstitial_retry_time")){
            retryTimeSeconds = NativeBridge.getInt("interstitial_retry_time");
        }
        if(NativeBridge.hasKey("interstitial_retry_count")){
            maxRetryCount = NativeBridge.getInt("interstitial_retry_count");
        }

        interstitialAd = new MaxInterstitialAd(adId, activity);
        //创建广告监听器。
        interstitialAd.setListener(this);
        // Fires once per paid impression. The owner gets the raw MaxAd and a formatted log string.
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                //插屏广告付费事件
                double revenue = ad.getRevenue();
                applovinAd.reportAdImpressionRevenue(ad);
                AdLogger.log(NativeBridge.getConfig().adName,"interstitial onAdRevenuePaid:"+ApplovinAd.doubleTransitionString(revenue,20));
                // The network name is lower-cased so the "bidding"/"exchange" test ignores case.
                // Only those networks are passed to reportRevenue.
                String network = ad.getNetworkName().toLowerCase();
                String revenueLogs = "广告展示价值-interstitial-"+network+"-"+ApplovinAd.doubleTransitionString(revenue,8);
                if(network.contains("bidding") || network.contains("exchange")){
                    applovinAd.reportRevenue(revenueLogs);
                }
                AdLogger.log(NativeBridge.getConfig().adName,"interstitial revenueLogs:"+revenueLogs);
                applovinAd.reportInterAdSingluarImpressionRevenue();
            }
        });
    }

    /**
     * Reports the request to NativeBridge and GameAnalytics before loading, so failed loads still
     * count as requests. Each retry comes back through here.
     */
    public void loadAd(){
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd loadAd id="+adId+" index="+adIndex+" #retryCount"+retryCount);
        NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.REQUEST, new AdEventParams(adId));
        GameAnalytics.addAdEvent(GAAdAction.Request,GAAdType.Interstitial,"max",adId);

        NativeBridge.logMessage(LogMessages.INTERSTITIAL_REQUEST);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_REQUEST);
        if(interstitialAd!=null){
            interstitialAd.loadAd();
        }else{
            NativeBridge.logMessage("默认插屏广告对象未空，创建失败！");
        }
    }

    /////////////// interstitial ///////////////////
    @Override
    public void onAdLoaded(MaxAd ad) {
        try{
            // Keeps the loaded MaxAd in the BaseAd field for code that holds this wrapper.
            maxAd = ad;

            NativeBridge.logMessage(LogMessages.INTERSTITIAL_REQUEST_SUCCESS);
            NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
            GameAnalytics.addAdEvent(GAAdAction.Loaded,GAAdType.Interstitial,"max",adId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_LOADED);
            // The two branches differ only in log text. isPreLoad does not change the load
            // handling.
            if(!isPreLoad){
                AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd PreLoaded id="+adId+" index="+adIndex+" #isPreLoad="+isPreLoad);
            }else{
                AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd onAdLoaded id="+adId+" index="+adIndex+" #isPreLoad="+isPreLoad);
            }
            // The timestamp is set before notifying the owner, so the validity window starts at
            // load time even if the owner shows the ad immediately.
            lastLoadTime = System.currentTimeMillis();
            applovinAd.interstitialLoadSuccess(this);
            NativeBridge.logMessage(LogMessages.DEFAULT_INTERSTITIAL_LOAD_SUCCESS);

            retryCount = 0;

        } catch (Exception e) {
            NativeBridge.logMessage(LogMessages.DEFAULT_INTERSTITIAL_EVENT_PREFIX+"_插屏请求成功-捕捉到异常 erro-"+e.getMessage());

        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Reporting errors are swallowed here so that the retry scheduling below still runs.
        try {
            NativeBridge.logMessage(LogMessages.INTERSTITIAL_REQUEST_FAIL);
            NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.REQUEST_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));

            GameAnalytics.addAdEvent(GAAdAction.FailedShow,GAAdType.Interstitial,"max",adId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_REQUEST_FAIL);
        }catch (Exception e){
            NativeBridge.trackEventDetail("默认插屏请求失败","0105-插屏请求失败-捕捉到异常 erro-"+e.getMessage());
        }
        AdLogger.log(NativeBridge.getConfig().adName,"defaultInterstitialAd >>>> onAdLoadFailed:id="+adId+" index="+adIndex+" #code="+error.getCode()+" #msg="+error.getMessage()+" #retryAttempt="+retryCount);

            // With the default budget of 5, failures 1–5 wait 2, 4, 8, 16 and 32 s. The sixth
            // failure stops retrying and resets the count. The min(6, …) cap limits the wait to 64
            // s when a larger budget is configured.
            retryCount++;
            if(retryCount>maxRetryCount){
                AdLogger.log(NativeBridge.getConfig().adName,"defaultInterstitialAd >>>> 重试次数超过"+maxRetryCount+"次，不重新发起重试");
                NativeBridge.logMessage("默认插屏请求失败，重试次数超过"+maxRetryCount+"次");
                retryCount = 0;
            }else {
                // 指数退避重试，最长 64 秒
                long millisecondDelay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
               // new Handler() binds to the calling thread's Looper, so this callback must arrive
               // on a thread that has one.
               new Handler().postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       NativeBridge.logMessage("默认插屏请求失败，重试" + maxRetryCount + "次");
                       loadAd();
                   }
               }, millisecondDelay);
            }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        try{
            applovinAd.countIntersititialAdShow();
            // Set before the reporting below, so the flag stays true even if building the
            // impression properties throws.
            applovinAd.intersitialAdIsShow = true;

            JSONObject properties = new JSONObject();
            // Impression properties are sent to GameAnalytics together with the SDK version. A
            // JSONException from put is caught below.
            properties.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
            properties.put("network_name", ad.getNetworkName());
            properties.put("adunit_id", ad.getAdUnitId());
            properties.put("adunit_format", ad.getFormat().getLabel());
            properties.put("placement", ad.getPlacement());
            properties.put("creative_id", ad.getCreativeId());
            properties.put("revenue", ad.getRevenue());
            GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, properties);
            NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
            NativeBridge.reportEventType(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_SUCCESS);
            NativeBridge.logMessage(LogMessages.INTERSTITIAL_SHOW_SUCCESS);
            NativeBridge.logMessage(LogMessages.DEFAULT_INTERSTITIAL_SHOW_SUCCESS);
            GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Interstitial,"max",ad.getAdUnitId());
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_SHOW);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.DEFAULT_INTERSTITIAL_SHOW);
            applovinAd.reportAdDisplay();
            AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd onAdDisplayed id="+adId+" index="+adIndex);
            // A shown ad cannot be reused. Zeroing the timestamp forces the next showAd down the
            // load path.
            lastLoadTime = 0;
        }catch (Exception e){
            NativeBridge.trackEventDetail("插屏展示失败","0105-插屏展示成功-捕捉到异常 erro-"+e.getMessage()); // 插屏展示成功：捕捉到异常
        }
    }
    @Override
    public void onAdClicked(MaxAd ad) {
        NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.CLICK, new AdEventParams(adId));
        GameAnalytics.addAdEvent(GAAdAction.Clicked,GAAdType.Interstitial,"max",adId);

        NativeBridge.logMessage(LogMessages.INTERSTITIAL_CLICK);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_CLICK);
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd onAdClicked id="+adId+" index="+adIndex);
    }
    @Override
    public void onAdHidden(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd onAdHidden id="+adId+" index="+adIndex);
        // Delegates to hideAd, which triggers the owner's preload.
        hideAd();
    }
    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        try{
            NativeBridge.reportEvent(AdType.INTERSTITIAL, AdEventType.SHOW_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
            GameAnalytics.addAdEvent(GAAdAction.FailedShow,GAAdType.Interstitial,"max",adId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTERSTITIAL_SHOW_FAIL);
            AdLogger.log(NativeBridge.getConfig().adName,"DefaultIntersititialAd onAdDisplayFailed id="+adId+" index="+adIndex);
            // Starts a new load immediately, with no backoff, after a display failure.
            loadAd();
            NativeBridge.logMessage(LogMessages.INTERSTITIAL_SHOW_FAIL);
            // Resets the owner's lastShowInterstitial to 0 after the failed display.
            applovinAd.lastShowInterstitial = 0;

        }catch (Exception e){
            NativeBridge.logMessage(LogMessages.INTERSTITIAL_SHOW_FAIL+"_捕捉到异常 erro-"+e.getMessage());

            // If reporting throws, the failure is forwarded to the owner's listeners as
            // ad_intersititial_request_fail.
            applovinAd._iAdListeners.sendEvent("ad_intersititial_request_fail","0105-插屏展示失败-捕捉到异常 erro-"+e.getMessage());

        }
    }

}
