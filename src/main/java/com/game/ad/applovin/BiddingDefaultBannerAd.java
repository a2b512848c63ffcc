/*
 * Wraps one AppLovin MAX banner: init builds the MaxAdView and a RelativeLayout container inside
 * the given parent, loadAd requests an ad, and the MAX callbacks on this listener record the
 * loaded ad, its size and its load time, then notify the owning ApplovinAd. showAd decides whether
 * a cached ad is still fresh enough to reuse or a new load is needed, and showAdView rebuilds the
 * container inside the parent and attaches the ad view. updateLayout sizes and aligns the
 * container from the loaded ad size, configured limits and ApplovinAd's current banner settings.
 * loadTime is the shared freshness marker: set on load, reset to 0 on display, and 0 means nothing
 * is cached.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.ad.topon.R;
import com.velsavex.utils.AdLogger;
import com.velsavex.utils.DimensionUtil;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class BiddingDefaultBannerAd implements MaxAdViewAdListener {
    private RelativeLayout bannerContainer;
    private RelativeLayout.LayoutParams layoutParams;
    private Activity activity;
    private MaxAdView maxAdView = null;
    private String adId = "";
    private int adIndex = -1;
    private int state = 0;
    private int lastState = -1;
    private ApplovinAd applovinAd;
    private RelativeLayout parentLayout;

    /**
     * Last ad delivered to onAdLoaded; getAvailableAd hands it out only while loadTime is nonzero
     * and the validity window has not passed, and it is not cleared when the ad is displayed.
     */
    public MaxAd loadedAd = null;
    /**
     * Size reported by the last loaded ad; stays null until the first onAdLoaded, and while null
     * updateLayout falls back to a 50 dp height and the configured width.
     */
    AppLovinSdkUtils.Size adSize;
    Configuration configuration;
    int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Zero means no unused ad, either because none has loaded yet or because onAdDisplayed
     * consumed it.
     */
    private long loadTime = 0;     //广告加载成功记录的时间
    /**
     * The two max limits can be replaced from config keys in updateLayout, but only once an ad
     * size is known; the min limits are fixed.
     */
    int maxHeight = 70;       // 对banner广告的最大、最小高度做限制
    int maxWidth = 420;         // 对banner广告的最大、最小宽度做限制
    int minHeight = 30;
    int minWidth = 300;

    /**
     * Compares whole seconds since loadTime with the validity window in seconds, taken from
     * applovinAd.defaultCacheAdValidateTime unless the bidding_banner_effective_time key overrides
     * it.
     */
    private boolean isAdValid() {
        long currentTime = System.currentTimeMillis();
        long cachedAdValidateTime = applovinAd.defaultCacheAdValidateTime;
        if (NativeBridge.hasKey("bidding_banner_effective_time")) {
            cachedAdValidateTime = NativeBridge.getInt("bidding_banner_effective_time");
        }
        // Integer division truncates, and the test is strictly greater: with a 30 s window, 30999
        // ms elapsed gives 30 and is still valid, while 31000 ms gives 31 and expires.
        if ((currentTime - loadTime)/1000 > cachedAdValidateTime) {
            NativeBridge.logMessage("BiddingDefaultBannerAd 超过了Banner有效期");
            AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd 超过了Banner有效期");
            return false;
        }
        return true;
    }

    /**
     * Returns null when nothing has loaded, the ad was already displayed, or it has expired; it
     * never starts a new load itself.
     */
    public MaxAd getAvailableAd(){
        if (loadTime == 0 || !isAdValid()) {
            return null;
        }
        return loadedAd;
    }

    /**
     * Empties the container but leaves it in the parent, then pauses refresh; the extra parameter
     * is set before stopAutoRefresh so the pause applies at once.
     */
    public void hideAd() {
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd hideAd id="+adId + " index="+adIndex);
        if (bannerContainer != null) {
            if(bannerContainer.getChildCount()>0){
                bannerContainer.removeAllViews();
            }
        }
        if (maxAdView != null) {
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            maxAdView.stopAutoRefresh();
        }
    }

    /**
     * Must run before loadAd, showAd or showAdView, since they use the ad view, activity, parent
     * layout and applovinAd stored here.
     */
    public void init(final ApplovinAd applovinAd, Activity activity, String id, int index, RelativeLayout parentLayout) {
        NativeBridge.logMessage("初始化默认Banner广告对象,index-" + index);
        GameAnalytics.addDesignEvent("init_default_banner");
        this.adId = id;
        this.adIndex = index;

        /**
         * 1.创建MaxAdView，传入Ad id和Activity
         */
        maxAdView = new MaxAdView(adId, activity);
        // Custom data is attached before any load so each request made by this view carries it.
        maxAdView.setCustomData(applovinAd.getAdYwInfo());

        this.parentLayout = parentLayout;
        this.bannerContainer = new RelativeLayout(activity);

        this.activity = activity;
        // Initial 55 dp bottom-centred placement; updateLayout later replaces these params with
        // the ad's clamped size and the configured alignment.
        this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimensionUtil.dpToPx(this.activity, 55.0f));
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.parentLayout.addView(bannerContainer, this.layoutParams);
        this.applovinAd = applovinAd;
        maxAdView.setListener(this);
        // Every revenue callback goes to applovinAd.reportAdImpressionRevenue, while reportRevenue
        // only receives it for bidding or exchange networks.
        maxAdView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double revenue = ad.getRevenue();
                applovinAd.reportAdImpressionRevenue(ad);
                AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdRevenuePaid:"+ApplovinAd.doubleTransitionString(revenue,20));
                // Lower-casing makes the network match case-insensitive, so a network named with
                // "Exchange" in capitals still counts.
                String network = ad.getNetworkName().toLowerCase();
                String revenueLog = "广告展示价值-banner-"+network+"-"+ApplovinAd.doubleTransitionString(revenue,8);
                if ((network.contains("bidding"))||(network.contains("exchange"))){
                    applovinAd.reportRevenue(revenueLog);
                }
                AdLogger.log(NativeBridge.getConfig().adName, "revenueLogs:"+ revenueLog);
            }

        });

        // The ad view fills the container's width at the resource height, and showAdView later
        // sets gravity on these FrameLayout params.
        int heightPx = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        maxAdView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
    }

    /**
     * Issues one request and then stops auto-refresh, so a new ad is only fetched when loadAd is
     * called again from showAd; the request events are reported now, before the result is known.
     */
    public void loadAd() {
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd loadAd id="+adId + " index="+adIndex);
        if (maxAdView != null) {
            /**
             * 2.开启MaxAdView的自适应banner
             */
            maxAdView.setExtraParameter("adaptive_banner", "true");

            /**
             * 3.加载MaxAdView，MaxAdViewAdListener回调用于获取广告加载事件
             */
            maxAdView.loadAd();

            /**
             * 4.配置自动刷新属性
             */
            maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            // Refresh is stopped right after loadAd so the banner does not cycle to new ads on its
            // own between explicit shows.
            maxAdView.stopAutoRefresh();

            /**
             * 5.添加事件上报，Max的loadAd方法执行 开始计入事件
             */
            NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST, new AdEventParams(adId));
            NativeBridge.logMessage(LogMessages.BANNER_REQUEST);
            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Banner, "max", adId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_REQUEST);
        } else {
            NativeBridge.logMessage("默认Banner初始化失败");
        }
    }

    /**
     * Computes the container's size in dp, clamps it, converts it to pixels and applies alignment
     * and margins from ApplovinAd's current banner settings.
     */
    public void updateLayout(){
        configuration = activity.getResources().getConfiguration();
        orientation = configuration.orientation;
        int tempHeight = 50;
        // Width precedence is the loaded ad's width, then a positive _cur_banner_width, then
        // WRAP_CONTENT; WRAP_CONTENT is -2, so before any load the clamp below turns it into
        // minWidth, 300 dp.
        int tempWidth = applovinAd._cur_banner_width >0 ? applovinAd._cur_banner_width : (RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (this.adSize != null) {
            tempHeight = this.adSize.getHeight();
            tempWidth = this.adSize.getWidth();
            if (NativeBridge.hasKey("default_banner_max_height")) {
                maxHeight = NativeBridge.getInt("default_banner_max_height");
            }
            if (NativeBridge.hasKey("default_banner_max_width")) {
                maxWidth = NativeBridge.getInt("default_banner_max_width");
            }
        }

        // The bounds are in dp, because both values are converted with dpToPx below. For example, a
        // 320x90 ad becomes 320x70, and a 250x50 ad becomes 300x50.
        if (tempHeight > maxHeight) {
            AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd 超过最大高度限制:"+maxHeight);
            tempHeight = maxHeight;
        } else if (tempHeight < minHeight) {
            AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd 低于最小高度限制:"+minHeight);
            tempHeight = minHeight;
        }
        if (tempWidth > maxWidth) {
            AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd 超过最大宽度限制:"+maxWidth);
            tempWidth = maxWidth;
        } else if (tempWidth < minWidth) {
            AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd 低于最小宽度限制:"+minWidth);
            tempWidth = minWidth;
        }
        this.layoutParams = new RelativeLayout.LayoutParams(DimensionUtil.dpToPx(activity,tempWidth), DimensionUtil.dpToPx(activity,tempHeight));
        //采用switch-string 对本地配置进行对齐模式的分发数据
        switch (applovinAd._cur_banner_algin){
            case "bottom_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "bottom_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "bottom_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "top_center":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_left":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "top_right":
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;

        }

        // Margins come from ApplovinAd in dp and are converted here in the same way as the size.
        this.layoutParams.setMargins(
                DimensionUtil.dpToPx(activity,applovinAd._cur_banner_marginLeft),
                DimensionUtil.dpToPx(activity,applovinAd._cur_banner_marginTop),
                DimensionUtil.dpToPx(activity,applovinAd._cur_banner_marginRight),
                DimensionUtil.dpToPx(activity,applovinAd._cur_banner_marginBottom));
        bannerContainer.setLayoutParams(this.layoutParams);

    }

    /**
     * updateLayout runs first so the container matches the current settings; an ad that was never
     * loaded, was already displayed or has expired triggers a new load, while a fresh one is
     * announced through biddingBannerLoaded, just as onAdLoaded would.
     */
    public void showAd() {
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd showAd id="+adId + " index="+adIndex + " #Align=" + applovinAd._cur_banner_algin);
        NativeBridge.logMessage("进入展示默认Banner");
        GameAnalytics.addDesignEvent("default_banner_call");
        updateLayout();
        if (loadTime == 0) {
            loadAd();
        } else {
            if (!isAdValid()) {
                NativeBridge.logMessage("BiddingDefaultBannerAd 超过了Banner有效期，重新加载广告");
                loadAd();
            } else {
                NativeBridge.logMessage("BiddingDefaultBannerAd 有未展示的广告");
                applovinAd.biddingBannerLoaded();
            }
        }
    }

    /**
     * Rebuilds the view tree on each call: clears every child of the parent, re-adds the container
     * with freshly computed params, then empties the container before attaching the ad view.
     */
    public void showAdView() {
        if (this.parentLayout != null) {
            this.parentLayout.setVisibility(View.VISIBLE);//父容器可见
        }
        //下面为显示时改动 先清除之前 再把帧布局赋值进去
        if (this.parentLayout.getChildCount() > 0) {
            // This removes all of the parent's children, not just this banner's container, so the
            // parent is treated as holding only this banner.
            this.parentLayout.removeAllViews();
        }
        updateLayout();
        this.parentLayout.addView(bannerContainer, layoutParams);
        if (bannerContainer != null) {
            if(bannerContainer.getChildCount()>0){
                // Detaching any previous ad view first keeps addView below from failing because
                // maxAdView still has a parent.
                bannerContainer.removeAllViews();
            }
        }
        // The ad view's params are FrameLayout params from init, so normally the second branch
        // runs and pins it to the bottom centre.
        if (maxAdView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams adViewLayoutParams = (RelativeLayout.LayoutParams) maxAdView.getLayoutParams();
            adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            maxAdView.setLayoutParams(adViewLayoutParams);
        } else if (maxAdView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams adViewLayoutParams = (FrameLayout.LayoutParams) maxAdView.getLayoutParams();
            adViewLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            maxAdView.setLayoutParams(adViewLayoutParams);
        }
        bannerContainer.addView(maxAdView);
        bannerContainer.setVisibility(View.VISIBLE);

        // REQUEST_SUCCESS is reported when the view is attached, not when onAdLoaded fires.
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_REQUEST_SUCCESS);
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd showAdView id="+adId + " index="+adIndex);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Banner, "max", adId);
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdClicked");
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.CLICK, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_CLICK);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_CLICK);
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdCollapsed");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        NativeBridge.logMessage(LogMessages.BANNER_SHOW_FAIL);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.SHOW_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", ad.getAdUnitId());
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd onAdDisplayFailed");
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_SHOW_FAIL);
    }

    /**
     * Flags the banner as showing, sends impression details to GameAnalytics and the display
     * reports to the native bridge and ApplovinAd.
     */
    @Override
    public void onAdDisplayed(MaxAd ad) {
        applovinAd.bannerIsShow = true;
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdDisplayed");
        JSONObject impressionData = new JSONObject();
        try {
            impressionData.put("country", AppLovinSdk.getInstance(activity).getConfiguration().getCountryCode());
            impressionData.put("network_name", ad.getNetworkName());
            impressionData.put("adunit_id", ad.getAdUnitId());
            impressionData.put("adunit_format", ad.getFormat().getLabel());
            impressionData.put("placement", ad.getPlacement());
            impressionData.put("creative_id", ad.getCreativeId());
            impressionData.put("revenue", ad.getRevenue());
            GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION, impressionData);
        } catch (JSONException e) {
        }
        NativeBridge.reportEventType(AdType.BANNER,AdEventType.AD_ID_REQUEST_SUCCESS);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_SHOW_SUCCESS);
        NativeBridge.logMessage(LogMessages.AD_SHOW);
        GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_SHOW_SUCCESS);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.AD_SHOW);
        applovinAd.reportAdDisplay();
        // Marks the cached ad as consumed, so the next showAd starts a fresh load instead of
        // reusing it.
        loadTime = 0;
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdExpanded");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdHidden");
        // Cleared here and set in onAdDisplayed, so ApplovinAd can tell whether a banner is
        // currently on screen.
        applovinAd.bannerIsShow = false;
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", s);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST_FAIL, new AdEventParams(adId, maxError.getCode(), maxError.getMessage()));
        NativeBridge.logMessage(LogMessages.BANNER_REQUEST_FAIL);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_REQUEST_FAIL);
        AdLogger.log(NativeBridge.getConfig().adName,"BiddingDefaultBannerAd onAdLoadFailed #id=" + adId + " #index=" + adIndex
                + "  #code=" + maxError.getCode()
                + " #msg=" + maxError.getMessage());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_REQUEST_SUCCESS);
        loadedAd = ad;
        loadTime = System.currentTimeMillis();
        adSize = ad.getSize();
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultBannerAd onAdLoaded #id=" + adId + " #index=" + adIndex + " #NetworkName="+ad.getNetworkName()
                +" #appLovinAdSize=" + adSize.getWidth() + "x" + adSize.getHeight());
        applovinAd.biddingBannerLoaded();
    }
}
