/*
 * Loads MAX's native template ad as an interstitial, keeps it until it is shown or expires, and
 * displays it centred in the interstitial layer with a close button. init adds a centred wrapper
 * to the parent layer and sets up one loader. That loader's listeners update the state the other
 * methods read: adLoaded, the loaded view, BaseAd's maxAd and lastLoadTime. Each successful load
 * hands this entity to ApplovinAd.interstitialLoadSuccess, and showAd either reuses a valid cached
 * ad the same way or starts a new load. hideAd clears the view and asks ApplovinAd to preload
 * interstitials again.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.gameanalytics.sdk.GAAdAction;
import com.gameanalytics.sdk.GAAdType;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.ad.topon.R;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;
import com.velsavex.utils.AdLogger;
import com.velsavex.utils.DimensionUtil;

/**
 * The native-template interstitial (interstitial_configs type "native_template"): MAX's native
 * template shown in the middle of the interstitial layer with the close button of layout a. Like
 * NativeInterstitialAd it keeps a loaded ad for its lifetime and takes part in the price bidding.
 */
public class NativeTemplateInterstitialEntity extends BaseAd {

    private ApplovinAd applovinAd;
    private Activity activity;
    private String adId = "";
    private int adIndex = -1;
    private RelativeLayout adContainer;
    private MaxNativeAdLoader nativeAdLoader;
    /**
     * The view MAX filled on the last load; showAdView adds it to adContainer.
     */
    private MaxNativeAdView loadedNativeAdView;
    /**
     * Set only by a successful load and cleared by showAdView, so preLoadAd skips loading while an
     * unshown ad is held.
     */
    private boolean adLoaded = false;
    /**
     * The load time in milliseconds; the revenue callback sets it to 0 so that isCacheValid fails
     * for an ad already shown.
     */
    private long lastLoadTime = 0;

    public void init(final ApplovinAd applovinAd, Activity activity, final String adId, int adIndex, RelativeLayout parentContainer) {
        this.applovinAd = applovinAd;
        this.activity = activity;
        this.adId = adId;
        this.adIndex = adIndex;
        // adUnitId is BaseAd's field and is given the same id as adId.
        this.adUnitId = adId;

        adContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        adContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The wrapper is added to the parent only here; showAdView later changes just its params
        // and contents.
        parentContainer.addView(adContainer, adContainerParams);

        nativeAdLoader = new MaxNativeAdLoader(adId, activity);
        // The custom data is read from ApplovinAd once, at init, and sent with every later load.
        nativeAdLoader.setCustomData(applovinAd.getAdYwInfo());
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // As for the native interstitial, the revenue callback is the show.
                applovinAd.reportAdImpressionRevenue(ad);
                applovinAd.reportAdDisplay();
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
                NativeBridge.reportEventType(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_SUCCESS);
                NativeBridge.logMessage(LogMessages.INTER_SHOW);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTER_SHOW);
                GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Interstitial, "max", adId);
                AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial onAdRevenuePaid:" + ApplovinAd.doubleTransitionString(ad.getRevenue(), 20));
                // A shown ad is never offered again from the cache.
                lastLoadTime = 0;
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(MaxNativeAdView nativeAdView, MaxAd ad) {
                // A newer load replaces the kept ad, and the old one is destroyed first through
                // the same loader.
                if (maxAd != null) {
                    nativeAdLoader.destroy(maxAd);
                }
                maxAd = ad;
                loadedNativeAdView = nativeAdView;
                adLoaded = true;
                // Every successful load, a preload included, restarts the expiry clock.
                lastLoadTime = System.currentTimeMillis();
                AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial onNativeAdLoaded id=" + adId + " index=" + NativeTemplateInterstitialEntity.this.adIndex);
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
                NativeBridge.logMessage(LogMessages.INTER_LOAD_SUCCESS);
                GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Interstitial, "max", adId);
                // Each successful load hands this entity to ApplovinAd, whether it came from
                // preLoadAd, loadAd or showAd.
                applovinAd.interstitialLoadSuccess(NativeTemplateInterstitialEntity.this);
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) {
                // A failed load changes no state, so adLoaded and any previously kept ad remain;
                // nothing here moves on to another entry.
                AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial onNativeAdLoadFailed #id=" + adId + " #code=" + error.getCode() + " #msg=" + error.getMessage());
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST_FAIL, new AdEventParams(adId, error.getCode(), error.getMessage()));
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "max", adId);
            }

            @Override
            public void onNativeAdClicked(MaxAd ad) {
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.CLICK, new AdEventParams(adId));
                GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Interstitial, "max", adId);
            }
        });
    }

    // The loaded ad expires, as NativeInterstitialAd's does, after the configured seconds.
    private boolean isCacheValid() {
        // The limit in seconds is ApplovinAd's default, overridden by
        // bidding_interstitial_effective_time when that key exists remotely or in the file. With a
        // limit of 3600, an ad loaded 3600.9 s ago divides to 3600 and is still valid, while 3601
        // s is not. With lastLoadTime at 0 the age is the full clock time, so the check fails.
        long standard = applovinAd.defaultCacheAdValidateTime;
        if (NativeBridge.hasKey("bidding_interstitial_effective_time")) {
            standard = NativeBridge.getInt("bidding_interstitial_effective_time");
        }
        return (System.currentTimeMillis() - lastLoadTime) / 1000 <= standard;
    }

    public void loadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial loadAd #id=" + adId + " #index=" + adIndex);
        NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST, new AdEventParams(adId));
        GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Interstitial, "max", adId);
        // No view is passed, so MAX fills its native template view.
        nativeAdLoader.loadAd();
    }

    @Override
    public void preLoadAd() {
        // An unshown ad is already held, so no new request is made; its expiry is not checked
        // here.
        if (adLoaded) return;
        loadAd();
    }

    @Override
    public void showAd() {
        GameAnalytics.addDesignEvent("native_template_interstitial_call");
        // A valid cached ad is handed to ApplovinAd as if it had just loaded. Otherwise a new load
        // starts, and its success callback does the hand-off.
        if (adLoaded && isCacheValid()) {
            applovinAd.interstitialLoadSuccess(this);
        } else {
            loadAd();
        }
    }

    @Override
    public void showAdView() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial showAdView id=" + adId + " index=" + adIndex);
        // adLoaded is cleared at display, so the next preLoadAd or showAd requests a new ad.
        adLoaded = false;
        applovinAd.intersitialAdIsShow = true;
        // In landscape the box is 315 by 288 dp; in portrait it is 340 by 380 dp, both converted
        // with dpToPx.
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                DimensionUtil.dpToPx(activity, landscape ? 315 : 340),
                DimensionUtil.dpToPx(activity, landscape ? 288 : 380));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adContainer.setLayoutParams(rlp);
        // Old views are removed, then the ad view is added, then the close layout last, so the
        // close layout is drawn above the ad.
        adContainer.removeAllViews();
        adContainer.addView(loadedNativeAdView);

        // The close layout is inflated with adContainer only for its layout params; the addView
        // below attaches it.
        View closeLayout = LayoutInflater.from(activity).inflate(R.layout.a, adContainer, false);
        closeLayout.findViewById(R.id.k).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
        adContainer.addView(closeLayout);
    }

    /**
     * The container is emptied and ApplovinAd is asked to preload. Since showAdView cleared
     * adLoaded, a later preLoadAd on this entity starts a new load.
     */
    public void hideAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeTemplateInterstitial hideAd #id=" + adId + " #index=" + adIndex);
        applovinAd.intersitialAdIsShow = false;
        adContainer.removeAllViews();
        applovinAd.preLoadIntersitialAdByConfigsV2();
    }
}
