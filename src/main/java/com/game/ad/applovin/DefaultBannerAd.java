/*
 * Displays one AppLovin MAX banner inside a RelativeLayout container placed in a caller-supplied
 * root layout, taking size, alignment and margins from fields held on an ApplovinAd object. The
 * expected order is initAd, then showAd, which runs refreshLayout and then loadAd. The SDK then
 * calls back onAdLoaded, which empties the root, rebuilds the container's params from the ad's
 * reported size and re-attaches the ad view. Each callback reports to NativeBridge and
 * GameAnalytics, and onAdDisplayed and onAdHidden toggle ApplovinAd.bannerIsShow, which this class
 * shares with ApplovinAd.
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

/**
 * Wraps one MaxAdView for one waterfall slot (adIndex). It lays the view out inside its own
 * container and reports every callback. Any load or display failure passes control to the next
 * slot through applovinAd.
 */
public class DefaultBannerAd implements MaxAdViewAdListener {
    /**
     * Created in initAd and holds adView; refreshLayout sizes and aligns it, and onAdLoaded
     * re-adds it to parentLayout.
     */
    private RelativeLayout bannerContainer;
    private Activity activity;
    /**
     * Replaced by a new instance on every refreshLayout call, so onAdLoaded must call
     * refreshLayout before passing this field to addView.
     */
    private RelativeLayout.LayoutParams containerParams;
    private MaxAdView adView = null;
    private String adId = "";
    /**
     * Stays -1 until initAd; both failure callbacks pass adIndex + 1 back to ApplovinAd.
     */
    private int adIndex = -1;
    private ApplovinAd applovinAd;
    private int pendingState = 0;
    private int lastState = -1;
    private RelativeLayout parentLayout;
    Configuration configuration;
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Null until the first onAdLoaded; while it is null, refreshLayout falls back to the
     * ApplovinAd width (or WRAP_CONTENT) and a height of 50.
     */
    AppLovinSdkUtils.Size adSize;
    /**
     * Clamp bounds in dp used by refreshLayout. The two max values can be replaced from
     * NativeBridge keys, but only once adSize is set; the min values never change.
     */
    int maxHeight = 60, maxWidth = 330, minHeight = 40, minWidth = 300;

    /**
     * Empties the container but leaves the container itself attached to its parent. The extra
     * parameter is set before stopAutoRefresh so it is already in place when auto-refresh is
     * stopped.
     */
    public void hideAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView hideAd id=" + adId + " index=" + adIndex);
        if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        if (adView != null) {
            adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            adView.stopAutoRefresh();
        }
    }

    /**
     * Must run before showAd or loadAd; without it adView stays null and loadAd only logs. It
     * builds the container (WRAP_CONTENT wide, 55 dp high, bottom-centred), adds it to root_view
     * and registers this object as the ad listener.
     */
    public void initAd(ApplovinAd ad, final Activity activity, String platform_ad_id, int ad_platform_index, RelativeLayout root_view) {
        NativeBridge.logMessage("初始化默认Banner广告对象,index-" + ad_platform_index);
        GameAnalytics.addDesignEvent("init_default_banner");
        adId = platform_ad_id;
        adIndex = ad_platform_index;
        adView = new MaxAdView(platform_ad_id, activity);
        adView.setCustomData(ad.getAdYwInfo());
        parentLayout = root_view;
        bannerContainer = new RelativeLayout(activity);
        this.activity = activity;
        containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT
                , DimensionUtil.dpToPx(this.activity, 55));
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        root_view.addView(bannerContainer, containerParams);
        applovinAd = ad;
        adView.setListener(this);
        // Every paid impression goes to reportAdImpressionRevenue, but reportRevenue receives the
        // text line only for networks whose lowercased name contains "bidding" or "exchange".
        // Revenue is formatted with 20 digits for the log and 8 for the report.
        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double revenue = ad.getRevenue();
                applovinAd.reportAdImpressionRevenue(ad);
                AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdRevenuePaid:" + ApplovinAd.doubleTransitionString(revenue, 20));
                // Lowercasing makes the match ignore case, so a network named "Some Exchange"
                // becomes "some exchange" and still matches.
                String network = ad.getNetworkName().toLowerCase();
                String revenueLogs = "广告展示价值-banner-" + network + "-" + ApplovinAd.doubleTransitionString(revenue, 8);
                if (network.contains("bidding") || network.contains("exchange")) {
                    applovinAd.reportRevenue(revenueLogs);
                }
                AdLogger.log(NativeBridge.getConfig().adName, "revenueLogs:" + revenueLogs);
            }
        });

        // The ad view fills the container's width and takes its height from the banner_height
        // resource; onAdLoaded later sets its bottom, horizontally centred placement.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        bannerContainer.addView(adView);
    }

    /**
     * Starts the request and auto-refresh, then reports the request to NativeBridge and
     * GameAnalytics; results arrive only through the listener callbacks below.
     */
    public void loadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView loadAd id=" + adId + " index=" + adIndex);
        if (adView != null) {
            adView.loadAd();
            adView.startAutoRefresh();
            NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST, new AdEventParams(adId));
            NativeBridge.logMessage(LogMessages.BANNER_REQUEST);
            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Banner, "max", adId);
            GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_REQUEST);
        } else {
            NativeBridge.logMessage("默认Banner初始化失败");
        }
    }

    /**
     * Picks a width and height in dp, clamps each into its min/max range, converts them to pixels
     * and applies them with alignment and margins to the container. Before any load with
     * _cur_banner_width at 0, width is WRAP_CONTENT (-2), which is below minWidth and becomes 300,
     * so the container is 300x50 dp. A loaded 728x90 ad is clamped to 330x60 with the default
     * maxima.
     */
    public void refreshLayout() {
        configuration = activity.getResources().getConfiguration(); //获取设置的配置信息
        orientation = configuration.orientation; //获取屏幕方向
        int height, width;
        // A positive ApplovinAd width is used as a dp value; any other value falls back to
        // WRAP_CONTENT, which the minimum-width clamp below then raises to 300.
        if (applovinAd._cur_banner_width > 0) {
            width = applovinAd._cur_banner_width;
        } else {
            width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        height = 50;
        if (adSize != null) {
            height = adSize.getHeight();
            width = adSize.getWidth();
            // These overrides are read only after a load and then stay in the fields for all later
            // calls.
            if (NativeBridge.hasKey("default_banner_max_height")) {
                maxHeight = NativeBridge.getInt("default_banner_max_height");
            }
            if (NativeBridge.hasKey("default_banner_max_width")) {
                maxWidth = NativeBridge.getInt("default_banner_max_width");
            }
        }
        if (height > maxHeight) {
            AdLogger.log(NativeBridge.getConfig().adName, "DefaultBannerAd 超过最大高度限制:" + maxHeight);
            height = maxHeight;
        } else if (height < minHeight) {
            AdLogger.log(NativeBridge.getConfig().adName, "DefaultBannerAd 低于最小高度限制:" + minHeight);
            height = minHeight;
        }
        if (width > maxWidth) {
            AdLogger.log(NativeBridge.getConfig().adName, "DefaultBannerAd 超过最大宽度限制:" + maxWidth);
            width = maxWidth;
        } else if (width < minWidth) {
            AdLogger.log(NativeBridge.getConfig().adName, "DefaultBannerAd 低于最小宽度限制:" + minWidth);
            width = minWidth;
        }
        // Width and height are dp values here, so a 320x50 ad becomes 320x50 dp scaled by the
        // screen density.
        containerParams = new RelativeLayout.LayoutParams(
                DimensionUtil.dpToPx(activity, width)
                , DimensionUtil.dpToPx(activity, height));
        // Any value not listed adds no rules, so the container sits at the parent's top-left
        // corner, offset only by the margins set below.
        String algin = applovinAd._cur_banner_algin;
        switch (algin) {
            case "bottom_right":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "top_right":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "top_left":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "bottom_left":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "bottom_center":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_center":
                containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
        }
        // Margins are applied in every alignment case, each converted from dp to pixels.
        containerParams.setMargins(
                DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginLeft)//设置左边距离
                , DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginTop)
                , DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginRight)
                , DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginBottom)
        );
        bannerContainer.setLayoutParams(containerParams);
    }

    /**
     * Layout is applied first so the container already has the clamped pre-load size before the
     * request starts.
     */
    public void showAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView showAd id=" + adId + " index=" + adIndex + " #Align=" + applovinAd._cur_banner_algin);
        NativeBridge.logMessage("进入展示默认Banner");
        GameAnalytics.addDesignEvent("default_banner_call");
        refreshLayout();
        loadAd();
    }

    @Override
    public void onAdLoaded(final MaxAd ad) {
        GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_LOADED);
        // The root is made visible and then emptied, so any other views in parentLayout are
        // removed before the container is added back with params based on the ad's size.
        if (parentLayout != null) {
            parentLayout.setVisibility(View.VISIBLE);
        }
        if (parentLayout.getChildCount() > 0) {
            parentLayout.removeAllViews();
        }
        // Stored before refreshLayout so the clamp uses the served size and any configured maxima
        // instead of the pre-load fallback.
        adSize = ad.getSize();
        refreshLayout();
        parentLayout.addView(bannerContainer, containerParams);

        //移除父节点上有子节点的父子关系
        if (bannerContainer != null && bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        // Both branches give the same bottom, horizontally centred placement for whichever params
        // type the view currently holds.
        if (adView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams) adView.getLayoutParams());
            param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            adView.setLayoutParams(param);
        } else if (adView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams param = ((FrameLayout.LayoutParams) adView.getLayoutParams());
            param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            adView.setLayoutParams(param);
        }
        bannerContainer.addView(adView);
        bannerContainer.setVisibility(View.VISIBLE);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_REQUEST_SUCCESS);
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdLoaded #id=" + adId + " #index=" + adIndex + " #network:" + ad.getNetworkName() + " #appLovinAdSize=" + adSize.getWidth()+"x"+adSize.getHeight());
    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        // After reporting the failure, the code hands off to the next slot; this object stays
        // attached to its container.
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", adUnitId);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.REQUEST_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
        NativeBridge.logMessage(LogMessages.BANNER_REQUEST_FAIL);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_LOAD_FAIL);
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdLoadFailed #id=" + adId + " #index=" + adIndex + "  #code=" + error.getCode() + " #msg=" + error.getMessage());
        // Waterfall step: a load failure moves on to the next configured slot. applovinAd decides
        // what happens past the last one.
        applovinAd.showBannerAdByConfigs(adIndex + 1);
    }


    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The failure is reported before the hand-off below, so the next slot's request events are
        // logged after this one's failure.
        NativeBridge.logMessage(LogMessages.BANNER_SHOW_FAIL);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.SHOW_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", ad.getAdUnitId());
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdDisplayFailed");
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_SHOW_FAIL);
        //尝试加载下一个banner广告
        applovinAd.showBannerAdByConfigs(adIndex + 1);
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        // Set here and cleared only by onAdHidden; hideAd leaves the flag unchanged.
        applovinAd.bannerIsShow = true;
        // A JSONException from any put skips the remaining fields and the GameAnalytics impression
        // event; the NativeBridge reports after the try block still run.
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
        // Reports the impression through NativeBridge, GameAnalytics and
        // applovinAd.reportAdDisplay, in that order.
        NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST_SUCCESS);
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_SHOW_SUCCESS);
        NativeBridge.logMessage(LogMessages.AD_SHOW);
        GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_SHOW);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.AD_SHOW);
        applovinAd.reportAdDisplay();
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdDisplayed");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        // Reports the click under the configured adId; the ad unit ID from the callback is not
        // used.
        GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Banner, "max", adId);
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdClicked");
        NativeBridge.reportEvent(AdType.BANNER, AdEventType.CLICK, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.BANNER_CLICK);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.BANNER_CLICK);
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdHidden");
        // Clears the shared flag that onAdDisplayed set, so ApplovinAd sees the banner as no
        // longer shown.
        applovinAd.bannerIsShow = false;
    }

    @Override
    public void onAdExpanded(final MaxAd ad) {
        // Occurs when a banner ad is expanded
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdExpanded");
    }

    @Override
    public void onAdCollapsed(final MaxAd ad) {
        // Occurs when a banner ad is collapsed
        AdLogger.log(NativeBridge.getConfig().adName, "defaultBannerAdView onAdCollapsed");
    }
}
