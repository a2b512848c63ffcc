/*
 * Loads one native icon ad through MAX into the native_float_icon layout and shows it in the icon
 * layer passed to init, aligned right and centred vertically. init builds a single loader for the
 * unit, and every showIcon reuses it after setting the game's parameter as the placement. On load,
 * the previous icon ad is destroyed and the layer's content is replaced. On failure,
 * ApplovinAd.showNativeFloatIcon is asked for the next index, and the revenue callback reports the
 * impression.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.ad.topon.R;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.jni.NativeBridge;
import com.velsavex.utils.AdLogger;

/**
 * One native icon ad (an id of native_icon_configs), shown in the icon layer at the right edge.
 * The game's parameter goes on as the ad's placement; a failed load hands on to the next icon.
 */
public class NativeFloatIcon extends MaxNativeAdListener implements MaxAdRevenueListener {
    private ApplovinAd applovinAd;
    private Activity activity;
    private String adId = "";
    /**
     * adIndex is this icon's position among the configured icon ids; onNativeAdLoadFailed uses it
     * to ask for the next one.
     */
    private int adIndex = -1;
    private RelativeLayout iconContainer;
    private MaxNativeAdLoader adLoader;
    /**
     * The last loaded icon ad, kept so the next load can destroy it through the same loader.
     */
    private MaxAd iconAd;

    public void init(ApplovinAd applovinAd, Activity activity, String id, int index, RelativeLayout iconContainer) {
        this.applovinAd = applovinAd;
        this.activity = activity;
        this.adId = id;
        this.adIndex = index;
        this.iconContainer = iconContainer;
        // The loader is built once here, so init must precede showIcon. Every later load reuses
        // it, including the custom data read from ApplovinAd at this moment.
        adLoader = new MaxNativeAdLoader(id, activity);
        adLoader.setCustomData(applovinAd.getAdYwInfo());
        adLoader.setRevenueListener(this);
        adLoader.setNativeAdListener(this);
    }

    public void showIcon(String param) {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeFloatIcon showIcon #id=" + adId + " #index=" + adIndex + " #param=" + param);
        // A new bound view is made on each call; only the icon image and the title are bound.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.native_float_icon)
                .setIconImageViewId(R.id.float_icon_image)
                .setTitleTextViewId(R.id.float_icon_title)
                .build();
        // The placement is set before loadAd so that this request carries it; onAdRevenuePaid logs
        // it back through getPlacement.
        adLoader.setPlacement(param);
        adLoader.loadAd(new MaxNativeAdView(binder, activity));
        NativeBridge.reportEvent(AdType.NATIVE_ICON, AdEventType.REQUEST, new AdEventParams(adId));
        GameAnalytics.addDesignEvent("native_icon_request");
    }

    @Override
    public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeFloatIcon onNativeAdLoaded #id=" + adId + " #index=" + adIndex + " #NetworkName=" + ad.getNetworkName());
        NativeBridge.reportEvent(AdType.NATIVE_ICON, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        if (iconAd != null) {
            adLoader.destroy(iconAd);
        }
        iconAd = ad;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The layer is emptied first, so it holds just the newest icon.
        iconContainer.removeAllViews();
        iconContainer.addView(nativeAdView, params);
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeFloatIcon onNativeAdLoadFailed #id=" + adId + " #index=" + adIndex + " #code=" + error.getCode() + " #msg=" + error.getMessage());
        NativeBridge.reportEvent(AdType.NATIVE_ICON, AdEventType.REQUEST_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
        // For example, icon 0 failing asks ApplovinAd for icon 1.
        applovinAd.showNativeFloatIcon(adIndex + 1);
    }

    @Override
    public void onNativeAdClicked(MaxAd ad) {
        // A click is only reported; no state changes.
        NativeBridge.reportEvent(AdType.NATIVE_ICON, AdEventType.CLICK, new AdEventParams(adId));
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeFloatIcon onAdRevenuePaid #id=" + adId + " #placement=" + ad.getPlacement());
        // The revenue callback is the only place where the icon's impression and display are
        // reported.
        applovinAd.reportAdImpressionRevenue(ad);
        applovinAd.reportAdDisplay();
        NativeBridge.reportEvent(AdType.NATIVE_ICON, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        GameAnalytics.addDesignEvent("native_icon_show");
    }
}
