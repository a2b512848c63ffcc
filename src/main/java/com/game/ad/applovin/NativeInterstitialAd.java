/*
 * Shows an AppLovin MAX native ad as a centered, interstitial-style overlay with its own close
 * button. initAd must run first: it builds the ad container, the view template and the loader, and
 * it registers the revenue and load callbacks. preLoadAd and showAd both call loadAd. A successful
 * load stores the view and timestamp, then hands this object to
 * ApplovinAd.interstitialLoadSuccess; showAd does the same at once when a cached ad is still
 * fresh. showAdView puts the loaded view on screen, and hideAd clears it and asks ApplovinAd to
 * preload the next interstitial.
 */
package com.game.ad.applovin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.sdk.AppLovinSdk;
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
 * Every field is read and written from the SDK listeners and the public methods, with no
 * synchronization in this class.
 */
public class NativeInterstitialAd extends BaseAd {

    private RelativeLayout parentContainer;
    /**
     * Set to true by preLoadAd and false by the showAd reload path; in this class it only decides
     * which log line onNativeAdLoaded writes.
     */
    private boolean isPreLoading = false;
    private Boolean adLoaded = false;
    private ApplovinAd applovinAd = null;
    Configuration configuration = null;
    int orientation = 0;
    /**
     * Width and height in dp, overwritten by showAdView from the orientation before addCloseButton
     * uses them.
     */
    private int adHeight = -2;
    private int adWidth = -1;
    private boolean showCloseButton = true;
    /**
     * -1 means no configured size, so addCloseButton falls back to 23 dp.
     */
    private int closeButtonSize = -1;
    private int closeButtonMargin = -1;
    private int closeButtonOffset = -1;
    private float scaleFactor = -1;
    private boolean closeOnClick = true;
    private boolean hideBanner = false;
    private String adId = "";
    private int adIndex = -1;
    private Activity activity;
    private RelativeLayout adContainer;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd cachedAd;
    /**
     * nativeAdView is the template passed to every loadAd call, while loadedNativeAdView is the
     * view returned by the latest successful load and is what showAdView displays.
     */
    private MaxNativeAdView nativeAdView = null;
    private MaxNativeAdView loadedNativeAdView = null;
    private boolean bodyTextVisible = false;


    private int retryCount = 0;
    private int maxRetryCount = -1;

    private MaxAd currentNativeAd;
    private NativeInterstitialAd self = null;

    Handler handler = new Handler();
    RelativeLayout closeButtonLayout = null;
    /**
     * Epoch millis of the last successful load; the revenue callback resets it to 0 so that the ad
     * already shown fails the next cache check.
     */
    private long lastLoadTime = 0;

    /**
     * Builds or reuses a wrapper layout around the ad, sized to the ad plus room for the button.
     * For example, a portrait ad of 340x380 dp with the default 23 dp button gets a wrapper of 340
     * by 380 + 23*2 + 10 = 436 dp. The button is pinned to the wrapper's top-left, or top-right
     * when config "cp_but_style" is "right".
     */
    private void addCloseButton(){
        LayoutInflater li = LayoutInflater.from(activity);
        RelativeLayout buttonClose = (RelativeLayout) li.inflate(R.layout.a,null);
        Button btnClose = buttonClose.findViewById(R.id.k);

        int size = closeButtonSize;
        if (closeButtonSize > -1) {
            AdLogger.log(NativeBridge.getConfig().adName, "原生插屏关闭按钮显示大小改变尺寸  >>>>  ：" + closeButtonSize);
        }else {
            size = 23;
        }
        // The wrapper is found by its view id, so repeated shows reuse one wrapper instead of
        // stacking new ones; its old children are removed below before the fresh button is added.
        if(parentContainer.findViewById(R.id.h) == null){
            closeButtonLayout = new RelativeLayout(activity);
            closeButtonLayout.setId(R.id.h);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    DimensionUtil.dpToPx(activity, adWidth),
                    DimensionUtil.dpToPx(activity, adHeight + (size * 2 + 10))
            );
            relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentContainer.addView(closeButtonLayout, relativeLayoutParams);
        }

        closeButtonLayout.removeAllViews();

        RelativeLayout.LayoutParams buttonCloseRLP = new RelativeLayout.LayoutParams(
                DimensionUtil.dpToPx(activity,size),
                DimensionUtil.dpToPx(activity,size)
        );

        buttonCloseRLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (NativeBridge.hasKey("cp_but_style") && NativeBridge.getString("cp_but_style").equals("right")){
            buttonCloseRLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }else {
            buttonCloseRLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        closeButtonLayout.addView(buttonClose, buttonCloseRLP);
        // Tapping close goes through hideAd, which also starts the next preload.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAd();
            }
        });
    }

    // The cached ad expires after the configured number of seconds since it was loaded
    private boolean isCacheValid() {
        // Elapsed time is cut to whole seconds, and the ad expires only when it is strictly
        // greater than the limit. With a limit of 3600 s, an ad loaded 3600.9 s ago counts as 3600
        // and is still valid. The config key "bidding_interstitial_effective_time" overrides
        // ApplovinAd's default limit.
        long currentTime = System.currentTimeMillis();
        long standard = applovinAd.defaultCacheAdValidateTime;
        if (NativeBridge.hasKey("bidding_interstitial_effective_time")) {
            standard = NativeBridge.getInt("bidding_interstitial_effective_time");
        }
        long finalTime = (currentTime - lastLoadTime) / 1000;
        if (finalTime > standard) {
            NativeBridge.logMessage("BiddingDefaultInterstitial 超过了插屏有效期");
            AdLogger.log(NativeBridge.getConfig().adName, "BiddingDefaultInterstitial 超过了插屏有效期");
            return false;
        }
        return true;
    }

    @Override
    public void preLoadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd preLoadAd #id=" + adId + " #index=" + adIndex + "#adIsLoaded=" + adLoaded);
        // An already loaded ad is kept, so preloading twice does not issue a second request.
        if (adLoaded) return;
        isPreLoading = true;
        loadAd();
    }

    @Override
    public void showAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd showAd #id=" + adId + " #index=" + adIndex + " #adIsLoaded=" + adLoaded);

        GameAnalytics.addDesignEvent("native_interstitial_call");
        NativeBridge.logMessage("原生插屏被调用了");
        // Both branches end in applovinAd.interstitialLoadSuccess: immediately for a fresh cached
        // ad, or from onNativeAdLoaded once the new request succeeds. A stale cached ad is treated
        // like no ad.
        if (adLoaded&&isCacheValid()) {
            applovinAd.interstitialLoadSuccess(this);
            NativeBridge.logMessage("原生插屏展示预加载的广告");
            GameAnalytics.addDesignEvent("native_interstitial_exit_cache");
        } else {
            isPreLoading = false;
            loadAd();
        }
    }


    @Override
    public void showAdView() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd showAdView id=" + adId + " index=" + adIndex + " #adIsLoaded=" + adLoaded);
        // Config values are read again on every show, so changes made between shows take effect on
        // the next one.
        if (NativeBridge.hasKey("interstitial_click_close")) {
            closeOnClick = NativeBridge.getBoolean("interstitial_click_close");
        }
        if (NativeBridge.hasKey("interstitial_close_but_size")) {
            closeButtonSize = NativeBridge.getInt("interstitial_close_but_size");
        }
        if (NativeBridge.hasKey("is_interstital_hide_banner")) {
            hideBanner = NativeBridge.getBoolean("is_interstital_hide_banner");
        }
        // Clearing adLoaded here means the ad being shown is never handed out again from cache.
        adLoaded = false;
        applovinAd.intersitialAdIsShow = true;

        // Uses the orientation captured in initAd, which matches the layout chosen for the view
        // template there.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            this.adWidth = 315;
            this.adHeight = 288;
        }else{
            this.adWidth = 340;
            this.adHeight = 380;
        }

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                DimensionUtil.dpToPx(activity,adWidth),
                DimensionUtil.dpToPx(activity,adHeight)
        );
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adContainer.setLayoutParams(rlp);
        adContainer.removeAllViews();
        adContainer.addView(loadedNativeAdView);
        // The view the binder registered as the body text view is made visible only when
        // bodyTextVisible is set.
        if (bodyTextVisible) {
            View bodyTextView = adContainer.findViewById(R.id.f);
            bodyTextView.setVisibility(View.VISIBLE);
        }

        addCloseButton();
    }

    /**
     * Callable from the close button or from a click when closeOnClick is true. Each step checks
     * for null and the whole body is wrapped in a catch, so a partly set up ad still reaches the
     * preload request at the end.
     */
    public void hideAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd hideAd #id=" + adId + " #index=" + adIndex);
        try {
            applovinAd.intersitialAdIsShow = false;

            if (handler != null) {
                // Drops every pending callback and message posted to this instance's handler.
                handler.removeCallbacksAndMessages(null);
            }

            if (adContainer != null && adContainer.getChildCount() > 0) {
                adContainer.removeAllViews();
            }

            if(cachedAd != null){
                nativeAdLoader.destroy(cachedAd);
            }

            if(closeButtonLayout != null){
                if(closeButtonLayout.getChildCount() > 0){
                    closeButtonLayout.removeAllViews();
                }
            }

            // Hiding an ad triggers loading the next interstitial through ApplovinAd.
            applovinAd.preLoadIntersitialAdByConfigsV2();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called once before any load or show, because it creates the container, the template
     * view and the loader those methods use. The container is added to parentContainer straight
     * away, empty and wrap-content, so it takes no space until showAdView fills it.
     */
    public void initAd(final ApplovinAd applovinAd, Activity activity,String adUnitId,int idx, RelativeLayout parentContainer) {
        self = this;
        adIndex = idx;
        this.applovinAd = applovinAd;
        this.activity = activity;
        adId = adUnitId;
        this.parentContainer = parentContainer;

        configuration = activity.getResources().getConfiguration();
        orientation = configuration.orientation;

        adContainer = new RelativeLayout(this.activity);
        RelativeLayout.LayoutParams adContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        adContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adContainer.setLayoutParams(adContainerParams);
        this.parentContainer.addView(adContainer);


        // The layout resource is picked once from the orientation at init time; a later rotation
        // does not change it.
        int nativeAdLayout = R.layout.c;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            nativeAdLayout = R.layout.d;
        }

        // Maps the SDK's native ad parts (title, media, call to action, options, body, icon,
        // advertiser) to view ids inside the chosen layout.
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeAdLayout)
                .setTitleTextViewId(R.id.d)
                .setMediaContentViewGroupId(R.id.b)
                .setCallToActionButtonId(R.id.a)
                .setOptionsContentViewGroupId(R.id.c)
                .setBodyTextViewId(R.id.f)
                .setIconImageViewId(R.id.i)
                .setAdvertiserTextViewId(R.id.e)
                .build();

        nativeAdView = new MaxNativeAdView(binder, this.activity);

        nativeAdLoader = new MaxNativeAdLoader(adId, this.activity);
        nativeAdLoader.setCustomData(applovinAd.getAdYwInfo());
        // Fires when the SDK reports paid revenue for a shown ad, so it doubles as the
        // show-success signal: it sends show events, impression revenue and show counts.
        nativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                double baseRevenue = ad.getRevenue();
                applovinAd.reportAdImpressionRevenue(ad);
                NativeInterstitialAd.this.applovinAd.reportAdDisplay();
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.SHOW_SUCCESS, new AdEventParams(adUnitId));
                NativeBridge.reportEventType(AdType.INTERSTITIAL, AdEventType.AD_ID_REQUEST_SUCCESS);
                NativeBridge.logMessage(LogMessages.NATIVE_INTER_SHOW);
                NativeBridge.logMessage(LogMessages.INTER_SHOW);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.NATIVE_INTER_SHOW);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.INTER_SHOW);
                GameAnalytics.addAdEvent(GAAdAction.Show, GAAdType.Interstitial, "max", adUnitId);
                AdLogger.log(NativeBridge.getConfig().adName, "native-interstitial onAdRevenuePaid:" + ApplovinAd.doubleTransitionString(baseRevenue, 20));
                String adPlatform = ad.getNetworkName().toLowerCase();

                String revenueLogs = "广告展示价值-native_interstitial-" + adPlatform + "-" + ApplovinAd.doubleTransitionString(baseRevenue, 8);

                // Only networks whose lower-cased name contains "bidding" or "exchange" have their
                // revenue string sent through reportRevenue; all networks still get logged.
                if (adPlatform.contains("bidding") || adPlatform.contains("exchange")) {
                    applovinAd.reportRevenue(revenueLogs);
                }
                AdLogger.log(NativeBridge.getConfig().adName, "native-interstitial revenueLogs:"+revenueLogs);
                JSONObject params = new JSONObject();
                try {
                    params.put("country", AppLovinSdk.getInstance(NativeInterstitialAd.this.activity).getConfiguration().getCountryCode());
                    params.put("network_name", ad.getNetworkName());
                    params.put("adunit_id", ad.getAdUnitId());
                    params.put("adunit_format", ad.getFormat().getLabel());
                    params.put("placement", ad.getPlacement());
                    params.put("creative_id", ad.getCreativeId());
                    params.put("revenue", ad.getRevenue());
                    // A JSONException while building the impression payload is swallowed and the
                    // impression event is skipped, but the show count below is still updated.
                    GameAnalytics.addImpressionMaxEvent(AppLovinSdk.VERSION,params);
                } catch (JSONException e) {
                }
                NativeInterstitialAd.this.applovinAd.updateNativeInterAdShowCount();
                lastLoadTime = 0;
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd onNativeAdClicked #id=" + adUnitId + " #index=" +adIndex);
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.CLICK, new AdEventParams(adUnitId));
                NativeBridge.logMessage(LogMessages.NATIVE_INTER_CLICK);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.NATIVE_INTER_CLICK);
                GameAnalytics.addAdEvent(GAAdAction.Clicked, GAAdType.Interstitial, "max", ad.getAdUnitId());
                applovinAd.updateNativeInterAdClickCount();
                if(closeOnClick){
                    hideAd();
                }
            }

            @Override
            public void onNativeAdLoadFailed(String failedAdUnitId, final MaxError error) {
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST_FAIL, new AdEventParams(adUnitId, error.getCode(), error.getMessage()));
                GameAnalytics.addAdEvent(GAAdAction.FailedShow, GAAdType.Interstitial, "max", adUnitId);
                NativeBridge.logMessage(LogMessages.NATIVE_INTER_LOAD_FAIL);
                AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd onNativeAdLoadFailed #id=" + adUnitId + " #index=" +adIndex + " #code=" + error.getCode() + " #msg=" + error.getMessage());
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.NATIVE_INTER_LOAD_FAIL);
            }

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView maxNativeAdView, final MaxAd maxAd) {
                // The previously loaded ad is destroyed before its reference is overwritten, so
                // each loader keeps at most one live ad.
                if(currentNativeAd != null){
                    nativeAdLoader.destroy(currentNativeAd);
                }
                // Records the new ad on the BaseAd field named maxAd.
                NativeInterstitialAd.this.maxAd = maxAd;
                loadedNativeAdView = maxNativeAdView;
                currentNativeAd = maxAd;
                NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST_SUCCESS, new AdEventParams(adUnitId));
                GameAnalytics.addAdEvent(GAAdAction.Loaded, GAAdType.Interstitial, "max", adUnitId);
                adLoaded = true;
                if (isPreLoading) {
                    AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd PreLoaded id=" + adUnitId + " index=" +adIndex);
                } else {
                    AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd onNativeAdLoaded id=" + adUnitId + " index=" +adIndex);
                }
                NativeBridge.logMessage(LogMessages.NATIVE_INTER_LOAD_SUCCESS);
                NativeBridge.logMessage(LogMessages.INTER_LOAD_SUCCESS);
                // The timestamp is set before interstitialLoadSuccess, so a cache check made
                // during that call sees a fresh ad.
                lastLoadTime = System.currentTimeMillis();
                applovinAd.interstitialLoadSuccess(self);
                GameAnalytics.addDesignEvent(LogMessages.DesignEvents.NATIVE_INTER_LOAD_SUCCESS);
            }

        });

    }

    /**
     * Reports the request events first. Before initAd, nativeAdView is still null, so the request
     * is skipped even though the events were already sent.
     */
    public void loadAd() {
        AdLogger.log(NativeBridge.getConfig().adName, "NativeIntersititialAd loadAd #id="+adId+" #index=" + adIndex);
        NativeBridge.logMessage(LogMessages.NATIVE_INTER_REQUEST);
        GameAnalytics.addDesignEvent(LogMessages.DesignEvents.NATIVE_INTER_REQUEST);
        NativeBridge.reportEvent(AdType.NATIVE_INTERSTITIAL, AdEventType.REQUEST, new AdEventParams(adId));
        GameAnalytics.addAdEvent(GAAdAction.Request, GAAdType.Interstitial, "max", adId);
        if(nativeAdView != null) {
            nativeAdLoader.loadAd(nativeAdView);
        }
    }
}
