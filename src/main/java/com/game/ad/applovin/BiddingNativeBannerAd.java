/*
 * Loads one AppLovin MAX native ad at a time into a MaxNativeAdView and shows it as a positioned
 * banner inside a host RelativeLayout. The ApplovinAd owner supplies size, alignment and margins
 * and is told when an ad is ready. Calls go init first, then show, which either starts loadAd or,
 * if an unshown ad is still fresh, signals the owner at once; bindAdView then puts the loaded view
 * on screen. Load, click, failure and revenue callbacks report to NativeBridge and GameAnalytics.
 * loadTimeMillis is the shared state: a load sets it and a paid impression clears it, so each ad
 * is treated as shown once.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.ad.topon.R;
import com.velsavex.utils.AdFormatter;
import com.velsavex.utils.AdLogger;
import com.velsavex.utils.DimensionUtil;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.configs.LogMessages.DesignEvents;
import com.velsavex.jni.NativeBridge;

// ApplovinMax Native
public class BiddingNativeBannerAd extends MaxNativeAdListener implements MaxAdRevenueListener {
    private String logTag = "BiddingNativeBannerAd";

    /**
     * Created on the first loadAd and reused, so that onNativeAdLoaded and hideAd destroy ads
     * through the loader that produced them.
     */
    private MaxNativeAdLoader adLoader;
    /**
     * Most recent ad delivered by the loader; onNativeAdLoaded destroys the previous one before
     * replacing it, and bindAdView reads it for its asset log.
     */
    public MaxAd nativeAd;
    RelativeLayout.LayoutParams layoutParams; // 定义 RelativeLayout.LayoutParams 实例
    private boolean showPending = false;
    private ApplovinAd applovinAd = null;
    private Activity activity;
    private String adId = "";
    private int index = -1;
    private MaxAd pendingAd;
    /**
     * Rebuilt from the binder on every loadAd, so bindAdView always attaches the view of the
     * latest request.
     */
    private MaxNativeAdView nativeAdView = null;
    private boolean loaded = false;

    private int displayCount = 0;
    private RelativeLayout container;
    private RelativeLayout adContainer;

    private int lastStyle = -1;
    Configuration configuration = null;
    int orientation = 0;

    /**
     * Bounds in dp that refreshView clamps the owner's requested banner size into.
     */
    int maxHeightDp = 100;
    int maxWidthDp  = 450;
    int minHeightDp = 55;
    int minWidthDp  = 300;

    /**
     * Zero means there is no unshown ad, either because nothing has loaded yet or because
     * onAdRevenuePaid consumed it; otherwise it holds the wall-clock time of the last successful
     * load.
     */
    private long loadTimeMillis = 0;
    /**
     * 广告是否在有效期内
     */
    private boolean isAdValid() {
        long currentTimeMillis = System.currentTimeMillis();
        // Lifetime in seconds; the owner's default is replaced whenever the bridge config defines
        // bidding_banner_effective_time.
        long cacheTime = applovinAd.defaultCacheAdValidateTime;
        if (NativeBridge.hasKey("bidding_banner_effective_time")) {
            cacheTime = NativeBridge.getInt("bidding_banner_effective_time");
        }
        long intervalMillis = currentTimeMillis - loadTimeMillis;

        // The elapsed milliseconds are truncated to whole seconds before comparing. For example,
        // with cacheTime 60, an ad loaded 60900 ms ago gives 60, which is not greater than 60, so
        // it is still valid; at 61000 ms it gives 61 and expires.
        if ((intervalMillis / 1000) > cacheTime) {
            NativeBridge.logMessage("BiddingNativeBannerAd 超过了Banner有效期");
            AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd 超过了Banner有效期");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only used to size adContainer in init; show overwrites them, but refreshView sizes from the
     * owner's fields instead.
     */
    private int heightDp = -2;
    private int widthDp = -1;
    private boolean showCloseButton = true;

    /**
     * A value of -1 leaves the close button at its layout size; any value from 0 up is applied in
     * dp by bindAdView.
     */
    private int closeButtonSize = -1;

    private int cachedIndex = -1;
    private int cachedHeight = -1;
    private float refreshRatio = -1;
    // 点击之后刷新广告
    private boolean refreshOnClick = true;

    /**
     * Returns the ad only while it is loaded, not yet paid out and within its lifetime; otherwise
     * it returns null, so callers never get a consumed or stale ad.
     */
    public MaxAd getAd() {
        if (loadTimeMillis != 0 && isAdValid()) {
            return nativeAd;
        }
        return null;
    }

    public void hideAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd hideAd #id=" + adId + " #index=" + index);
        // Clearing container also detaches adContainer itself, which is why bindAdView adds
        // adContainer back before showing again.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }
        if (pendingAd != null) {
            adLoader.destroy(pendingAd);
        }
    }

    /**
     * Must run before show, loadAd or bindAdView, since they all dereference the owner, activity
     * and container stored here.
     */
    public void init(ApplovinAd applovinAd, Activity activity, String adId, int index, RelativeLayout container) {
        this.index = index;
        this.applovinAd = applovinAd;
        this.activity = activity;
        this.adId = adId;
        this.container = container;

        NativeBridge.logMessage("初始化原生Banner广告对象,index-" + index);
        GameAnalytics.addDesignEvent("init_native_banner");
        // Orientation is read once here, so refreshView's landscape minimum-width rule follows the
        // orientation at init time, not later rotations.
        configuration = activity.getResources().getConfiguration(); // 获取设置的配置信息
        orientation = configuration.orientation;
        adContainer = new RelativeLayout(activity);

        // Initial size comes from the widthDp and heightDp defaults, bottom-centred; refreshView
        // later replaces these params with the owner's size, alignment and margins.
        layoutParams = new RelativeLayout.LayoutParams(DimensionUtil.dpToPx(activity, widthDp), DimensionUtil.dpToPx(activity, heightDp));
        // 这里确保参数位置为底部居中
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // 居中对齐（水平）
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adContainer.setLayoutParams(layoutParams);

        // adContainer is the only view this class adds directly to the host; the ad view always
        // sits inside it.
        this.container.addView(adContainer);
    }


    /**
     * Starts a fresh request; the result arrives in onNativeAdLoaded or onNativeAdLoadFailed.
     */
    public void loadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd loadAd #id=" + adId + " #index=" + index + " #style=" + applovinAd.location_banner_style);
        int nativeAdLayout = R.layout.mtg_mytarget_native;

        // Create a native ad view binder object
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeAdLayout)
                .setTitleTextViewId(R.id.title_text_view)
                .setMediaContentViewGroupId(R.id.list_item_media_content)
                .setCallToActionButtonId(R.id.cta_button)
                .setOptionsContentViewGroupId(R.id.ad_flag_leader)
                .setBodyTextViewId(R.id.body_text_view)
                .setIconImageViewId(R.id.icon_view)
                .setAdvertiserTextViewId(R.id.title_text_view2)
                .build();

        // Create a new MaxNativeAdView object
        nativeAdView = new MaxNativeAdView(binder, activity);

        // Create the Native Ad Loader once, so each ad is destroyed through the loader that loaded it
        if (adLoader == null) {
            adLoader = new MaxNativeAdLoader(adId, activity);
        }
        // Custom data and both listeners are set again on each request, so the reused loader keeps
        // routing callbacks back to this object.
        adLoader.setCustomData(applovinAd.getAdYwInfo());
        adLoader.setRevenueListener(this);
        adLoader.setNativeAdListener(this);
        // Load an ad into the ad view
        if(nativeAdView != null){
            // The request event is reported only after the load is issued.
            adLoader.loadAd(nativeAdView);
            NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST, new AdEventParams(adId));
            NativeBridge.logMessage(LogMessages.NATIVE_BANNER_REQUEST);
            // 上报Request
            GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Banner, "max", adId);
            GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_REQUEST);
        }else {
            NativeBridge.logMessage("原生Banner初始化失败");
        }


    }

    /**
     * Recomputes adContainer's layout from the owner's current banner width, height, alignment and
     * margins, applying the dp limits first.
     */
    public void refreshView() {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd refreshView:" + applovinAd._cur_banner_algin);
        // A width of zero or less becomes -1 before clamping.
        int width = applovinAd._cur_banner_width > 0 ? applovinAd._cur_banner_width : -1;
        int height = applovinAd._cur_banner_height;

        // Height is forced into the range 55 to 100 dp. For example, 120 becomes 100 and 40
        // becomes 55.
        if(height>maxHeightDp){
            AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd 超过最大高度限制:" + maxHeightDp);
            height=maxHeightDp;
        }else {
            if(height<minHeightDp){
                AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd 低于最小高度限制:"+minHeightDp);
                height=minHeightDp;
            }
        }

        // Width is capped at 450 dp. The 300 dp floor applies only in landscape, so in landscape a
        // requested 200 (or -1 from an unset width) becomes 300, while in portrait it is kept as
        // is.
        if (width>maxWidthDp) {
            AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd 超过最大宽度限制:" + maxWidthDp);
            width = maxWidthDp;
        }else{
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(width<minWidthDp){
                    AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd 低于最小宽度限制:"+minWidthDp);
                    width=minWidthDp;
                }
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionUtil.dpToPx(activity, width), DimensionUtil.dpToPx(activity, height));
        switch (this.applovinAd._cur_banner_algin) {
            case "top_left":
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "top_center":
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "top_right":
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case "bottom_left":
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case "bottom_center":
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case "bottom_right":
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            // An unknown alignment string adds no rules, so the view falls to RelativeLayout's
            // default top-left placement, still with the margins below.
            default:
                break;
        }
        // 设置距离父窗口边沿的距离
        params.setMargins(
                DimensionUtil.dpToPx(activity, this.applovinAd._cur_banner_marginLeft),
                DimensionUtil.dpToPx(activity, this.applovinAd._cur_banner_marginTop),
                DimensionUtil.dpToPx(activity, this.applovinAd._cur_banner_marginRight),
                DimensionUtil.dpToPx(activity, this.applovinAd._cur_banner_marginBottom)
        );

        // Replacing the params object drops any rules left over from init or an earlier refresh.
        adContainer.setLayoutParams(params);
    }


    public void show(int width, int height) {
        NativeBridge.logMessage("进入展示原生Banner");
        GameAnalytics.addDesignEvent("native_banner_call");
        this.widthDp = width;
        this.heightDp = height;
        // Repositions and unhides the host before deciding whether to load, so a cached ad appears
        // in the current layout.
        showPending = false;
        if (this.container != null) {
            this.container.setVisibility(View.VISIBLE);
        }
        // Decides between a new request and reusing the cached ad. Zero means nothing unshown, and
        // expiry also forces a reload; otherwise the owner is told the existing ad is ready.
        refreshView();
        // 展示第一个广告
        if (loadTimeMillis ==0) {
            //立马加载广告并展示
            loadAd();
        } else {

            //判断广告是否在有效期内
            if(!isAdValid()){
                NativeBridge.logMessage("BiddingNativeBannerAd 超过了Banner有效期，重新加载广告");
                loadAd();
            }else {
                NativeBridge.logMessage("BiddingNativeBannerAd 有未展示的广告");
                // Reuses the ad already in nativeAd without another request.
                applovinAd.biddingBannerLoaded();
            }
        }
    }

    /**
     * Puts the current nativeAdView on screen. It needs a completed load, because nativeAd and
     * nativeAdView are dereferenced below.
     */
    public void bindAdView() {

        // The three config flags are read again on every bind, so bridge changes apply on the next
        // display.
        if (NativeBridge.hasKey("show_native_ad_close_btn")) { // active by default
            showCloseButton = NativeBridge.getBoolean("show_native_ad_close_btn");
        }

        if (NativeBridge.hasKey("banner_close_but_size")) {
            closeButtonSize = NativeBridge.getInt("banner_close_but_size");
        }

        if (NativeBridge.hasKey("banner_click_refresh")) { // default true
            refreshOnClick = NativeBridge.getBoolean("banner_click_refresh");
        }

        // 移除之前的View
        if (adContainer != null && adContainer.getChildCount() > 0) {
            // Clearing both levels detaches adContainer from container first; adding a view that
            // still has a parent throws an IllegalStateException.
            adContainer.removeAllViews();
        }
        if (container.getChildCount() > 0 || adContainer == null) {
            container.removeAllViews();
        }

        // Layout params are reapplied before re-adding, so the ad follows the owner's latest
        // position.
        refreshView(); // resume relative params
        // 父布局 container -> 子布局 adContainer
        container.addView(adContainer);

        if (nativeAdView != null) {
            adContainer.addView(nativeAdView);
        }

        // 设置控件显示
        AdLogger.log(NativeBridge.getConfig().adName, "#mediaChildCount="+((ViewGroup) nativeAdView.findViewById(R.id.list_item_media_content)).getChildCount()
                +" #MediaViewIsNull="+(nativeAd.getNativeAd().getMediaView()==null)
                +" #IconViewIsNull="+(nativeAd.getNativeAd().getIconView()==null)
                +" #IconIsNull="+(nativeAd.getNativeAd().getIcon()==null)
        );
        // The media slot is collapsed when the network supplied no media view, so an empty area is
        // not left inside the banner.
        if(((ViewGroup) nativeAdView.findViewById(R.id.list_item_media_content)).getChildCount() ==0) {
            nativeAdView.findViewById(R.id.list_item_media_content).setVisibility(View.GONE);
        }

        if (showCloseButton) {
            RelativeLayout closeButton = adContainer.findViewById(R.id.banner_close);
            // The size change goes to the banner_close wrapper, while the click handler below is
            // attached to app_close inside it.
            if (closeButtonSize > -1) {
                closeButton.getLayoutParams().width = DimensionUtil.dpToPx(activity, closeButtonSize);
                closeButton.getLayoutParams().height = DimensionUtil.dpToPx(activity, closeButtonSize);
                AdLogger.log(NativeBridge.getConfig().adName, "原生Banner关闭按钮显示大小改变尺寸  >>>>  ：" + closeButtonSize);
            }
            // Closing only detaches the views through hideAd; it does not start a new load.
            adContainer.findViewById(R.id.app_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAd();
                }
            });
        } else {
            // With the flag off, the whole close wrapper is removed from the layout.
            adContainer.findViewById(R.id.banner_close).setVisibility(View.GONE);
        }
    }

    /// MaxNativeAdListener Methods
    @Override
    public void onNativeAdClicked(final MaxAd ad) {
        // Reports the click to both analytics channels before an optional refresh.
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd onNativeAdClicked #id=" + adId + " #index=" + index);

        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.CLICK, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_CLICK);
        // 上报点击
        GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_CLICK);
        // 点击之后刷新广告
        if (refreshOnClick) {
            NativeBridge.logMessage("原生Banner点击之后刷新广告");
            // The reload keeps loadTimeMillis, so the clicked ad stays cached until the new ad
            // arrives and replaces it.
            loadAd();
        }
    }

    @Override
    public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {

        // Failure is reported only; no retry is scheduled here, and loadTimeMillis keeps any
        // earlier ad's timestamp.
        AdLogger.log(NativeBridge.getConfig().adName,
            "BiddingNativeBannerAd onNativeAdLoadFailed #id=" + adId + " #index=" + index + " #code=" + error
                .getCode() + " #msg=" + error.getMessage());

        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST_FAIL,
                new AdEventParams(adId, error.getCode(), error.getMessage()));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_LOAD_FAIL);
        // 上报失败
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_LOAD_FAIL);

    }

    @Override
    public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd onNativeAdLoaded id=" + adId + " index=" + index + " NetworkName=" + ad.getNetworkName());
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_LOAD_SUCCESS);
        // 上报加载成功
        GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_LOAD_SUCCESS);
        // Clean up any pre-existing native ad to prevent memory leaks.
        if (nativeAd != null) {
            // The earlier ad is destroyed through the same loader before the reference is
            // replaced.
            adLoader.destroy(nativeAd);
        }

        // Save ad for cleanup.
        nativeAd = ad;
        // Timestamping starts the lifetime that isAdValid measures and marks the ad as unshown for
        // show and getAd.
        loadTimeMillis = System.currentTimeMillis();
        // Notifies the owner that an ad is ready, both on first load and on refreshes after clicks
        // or expiry.
        applovinAd.biddingBannerLoaded();
    }

    /// Ad Revenue Listener methods
    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "BiddingNativeBannerAd onAdRevenuePaid");
        // A paid impression is what this class treats as a successful display; it flags the
        // owner's banner as showing and reports both native-banner and generic banner events.
        applovinAd.bannerIsShow = true;

        // Ad revenue
        double revenue = ad.getRevenue();
        applovinAd.reportAdImpressionRevenue(ad);
        applovinAd.reportAdDisplay();
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST_SUCCESS);
        GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_SHOW);
        GameAnalytics.addDesignEvent(DesignEvents.BANNER_SHOW);
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_SHOW_SUCCESS);
        NativeBridge.logMessage(LogMessages.BANNER_SHOW_SUCCESS);
        // Revenue is multiplied by 1000 and formatted to six decimals for the log, for example
        // 0.0012 becomes 1.2.
        String msg = "原生Banner收益上报：#NetWrokName=" + ad.getNetworkName() + " #revenue=" + AdFormatter.format((revenue * 1000), 6);
        AdLogger.log(NativeBridge.getConfig().adName, msg);
        // Clearing the timestamp marks the ad as consumed, so getAd returns null and the next show
        // starts a new load.
        loadTimeMillis = 0;
    }

}
