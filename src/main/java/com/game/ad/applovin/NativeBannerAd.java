/*
 * Loads one native banner through MAX's MaxNativeAdLoader and shows it in the banner layer that
 * the caller passes to init. ApplovinAd drives it: init records the unit id, the waterfall index
 * and the layer, and show builds a loader and starts a load into the view that newAdView returns.
 * onNativeAdLoaded puts the ad on screen at once, placed by bannerLayoutParams from ApplovinAd's
 * _cur_banner_* fields. A failed load asks ApplovinAd for the next waterfall entry, and the
 * revenue callback marks the banner shown and reports the impression. Subclasses such as
 * FallbackAd change only the view the ad loads into.
 */
package com.game.ad.applovin;

import android.app.Activity;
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
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.configs.LogMessages.DesignEvents;
import com.velsavex.jni.NativeBridge;
import com.velsavex.utils.AdLogger;
import com.velsavex.utils.DimensionUtil;

/**
 * One native banner of the waterfall (banner_configs type "native" with is_bidding_banner false).
 * Each show loads an ad into the mtg_mytarget_native layout and shows it as soon as it loads; a
 * failed load hands on to the next entry of the waterfall.
 */
public class NativeBannerAd extends MaxNativeAdListener implements MaxAdRevenueListener {
    ApplovinAd applovinAd;
    Activity activity;
    /**
     * adId and adIndex are set by init; adIndex is this entry's position in the banner waterfall
     * and picks the next entry on failure.
     */
    String adId = "";
    int adIndex = -1;
    /**
     * container is the shared banner layer passed in by the caller; adContainer is this banner's
     * own wrapper, created once in init and reused on every show.
     */
    private RelativeLayout container;
    private RelativeLayout adContainer;
    private MaxNativeAdLoader adLoader;
    /**
     * The last loaded ad, kept so that it can be destroyed when the next one loads.
     */
    private MaxAd nativeAd;

    public void init(ApplovinAd applovinAd, Activity activity, String id, int index, RelativeLayout container) {
        this.applovinAd = applovinAd;
        this.activity = activity;
        this.adId = id;
        this.adIndex = index;
        this.container = container;
        // adContainer first exists here, so init must run before show, updateLayout or a load
        // callback touches it.
        adContainer = new RelativeLayout(activity);
        NativeBridge.logMessage("初始化" + getClass().getSimpleName() + "广告对象,index-" + index);
    }

    /**
     * The view the ad loads into; null asks MAX for its native template.
     */
    MaxNativeAdView newAdView() {
        // Binds the mtg_mytarget_native layout's views to the ad's title, media, call-to-action,
        // options, body, icon and advertiser; a new view is built for every load.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.mtg_mytarget_native)
                .setTitleTextViewId(R.id.title_text_view)
                .setMediaContentViewGroupId(R.id.list_item_media_content)
                .setCallToActionButtonId(R.id.cta_button)
                .setOptionsContentViewGroupId(R.id.ad_flag_leader)
                .setBodyTextViewId(R.id.body_text_view)
                .setIconImageViewId(R.id.icon_view)
                .setAdvertiserTextViewId(R.id.title_text_view2)
                .build();
        return new MaxNativeAdView(binder, activity);
    }

    public void show() {
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " show #id=" + adId + " #index=" + adIndex);
        GameAnalytics.addDesignEvent("native_banner_call");
        // Each show builds a new loader with this object as both the revenue and the ad listener,
        // so repeated shows each start their own load.
        adLoader = new MaxNativeAdLoader(adId, activity);
        adLoader.setCustomData(applovinAd.getAdYwInfo());
        adLoader.setRevenueListener(this);
        adLoader.setNativeAdListener(this);
        MaxNativeAdView view = newAdView();
        // A null view, which FallbackAd returns, takes the loadAd overload without a view, so MAX
        // supplies its native template instead of the bound layout.
        if (view != null) {
            adLoader.loadAd(view);
        } else {
            adLoader.loadAd();
        }
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_REQUEST);
        GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_REQUEST);
    }

    public void hide() {
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " hide #id=" + adId + " #index=" + adIndex);
        // Only the shared layer is emptied; adContainer keeps the ad view until the next
        // successful load clears it.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }
    }

    /**
     * The layout follows the location's _cur_banner_* values, as the bidding native banner's does;
     * the location defaults that AdDispatcher passes are not used.
     */
    public void updateLayout(int width, int height) {
        updateLayout();
    }

    public void updateLayout() {
        // The params are rebuilt from ApplovinAd's current banner fields, so this must be called
        // again after those fields change.
        adContainer.setLayoutParams(bannerLayoutParams(applovinAd, activity));
    }

    /**
     * Size, alignment and margins of ApplovinAd's current banner location, in dp. A width of 0 or
     * less fills the parent.
     */
    static RelativeLayout.LayoutParams bannerLayoutParams(ApplovinAd applovinAd, Activity activity) {
        // A width of 320 becomes dpToPx(320); 0 or less is replaced by MATCH_PARENT before the
        // conversion. The height is always converted as it stands.
        int width = applovinAd._cur_banner_width > 0 ? applovinAd._cur_banner_width : ViewGroup.LayoutParams.MATCH_PARENT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DimensionUtil.dpToPx(activity, width), DimensionUtil.dpToPx(activity, applovinAd._cur_banner_height));
        String align = applovinAd._cur_banner_algin;
        // The vertical rule comes from the start of the alignment: "top_left" gives
        // ALIGN_PARENT_TOP, and anything not starting with "top" is aligned to the bottom.
        params.addRule(align.startsWith("top") ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The horizontal rule comes from the end: "top_left" gives ALIGN_PARENT_LEFT,
        // "bottom_right" gives ALIGN_PARENT_RIGHT, and any other ending, such as "bottom", is
        // centred horizontally.
        params.addRule(align.endsWith("left") ? RelativeLayout.ALIGN_PARENT_LEFT : align.endsWith("right") ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(
                DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginLeft),
                DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginTop),
                DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginRight),
                DimensionUtil.dpToPx(activity, applovinAd._cur_banner_marginBottom));
        return params;
    }

    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        // The log records which network filled the load.
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " onNativeAdLoaded #id=" + adId + " #index=" + adIndex + " #NetworkName=" + ad.getNetworkName());
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_LOAD_SUCCESS);
        GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_LOAD_SUCCESS);
        // The previously held ad is destroyed before the new one is kept, so only the newest
        // loaded ad is referenced.
        if (nativeAd != null) {
            adLoader.destroy(nativeAd);
        }
        nativeAd = ad;

        // Shown at once: the banner layer holds this banner alone.
        container.setVisibility(View.VISIBLE);
        // The layer is cleared of any other banner and adContainer of the old ad view. adContainer
        // is then re-added with fresh params before the new view goes in.
        container.removeAllViews();
        adContainer.removeAllViews();
        container.addView(adContainer, bannerLayoutParams(applovinAd, activity));
        adContainer.addView(nativeAdView);
        // A close handler is attached only when the loaded view contains an app_close view;
        // otherwise the banner stays until hide is called.
        View close = nativeAdView.findViewById(R.id.app_close);
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing removes every view from the shared layer, which is what hide does.
                    hide();
                }
            });
        }
    }

    /**
     * The failure is reported, then ApplovinAd is asked for the entry at adIndex + 1. For example,
     * entry 0 failing tries entry 1; what happens after the last entry is up to
     * showBannerAdByConfigs.
     */
    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " onNativeAdLoadFailed #id=" + adId + " #index=" + adIndex + " #code=" + error.getCode() + " #msg=" + error.getMessage());
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.REQUEST_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_LOAD_FAIL);
        // GameAnalytics receives the load failure under the FailedShow action.
        GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_LOAD_FAIL);
        // Waterfall step, as in DefaultBannerAd.
        applovinAd.showBannerAdByConfigs(adIndex + 1);
    }

    @Override
    public void onNativeAdClicked(MaxAd ad) {
        // A click is only reported; it does not change the banner's state.
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " onNativeAdClicked #id=" + adId + " #index=" + adIndex);
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.CLICK, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_CLICK);
        GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_CLICK);
    }

    /**
     * Revenue is paid when the ad is on screen, so it counts as the impression.
     */
    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, getClass().getSimpleName() + " onAdRevenuePaid #id=" + adId + " #revenue=" + ApplovinAd.doubleTransitionString(ad.getRevenue(), 8));
        // This callback, not onNativeAdLoaded, sets bannerIsShow and reports the impression
        // revenue and the display.
        applovinAd.bannerIsShow = true;
        applovinAd.reportAdImpressionRevenue(ad);
        applovinAd.reportAdDisplay();
        NativeBridge.reportEvent(AdType.NATIVE_BANNER, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        // Besides the native-banner event, a generic BANNER AD_ID_REQUEST_SUCCESS event is
        // reported.
        NativeBridge.reportEventType(AdType.BANNER, AdEventType.AD_ID_REQUEST_SUCCESS);
        NativeBridge.logMessage(LogMessages.NATIVE_BANNER_SHOW_SUCCESS);
        GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Banner, "max", adId);
        GameAnalytics.addDesignEvent(DesignEvents.NATIVE_BANNER_SHOW);
    }
}
