/*
 * Keeps one app-open ad for a placement id for the life of the process. The constructor creates
 * the ad, makes this object its listener and a process-lifecycle observer, and starts the first
 * load. On each ON_START it shows the ad if the SDK is initialized and the ad is ready, and
 * otherwise requests a load. Load, display, click and failure callbacks are logged and reported to
 * NativeBridge as splash events. After the ad is hidden or fails to display, a new load starts so
 * the next foreground can use it.
 */
package com.game.ad.applovin;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.velsavex.utils.AdLogger;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;

/**
 * One object serves as both lifecycle observer and ad listener, so foreground events and ad state
 * meet in the same place.
 */
public class AppOpenManager implements LifecycleObserver, MaxAdListener {

    private MaxAppOpenAd appOpenAd;
    private Context context;

    String adId;

    public AppOpenManager(Context context, String adId) {
        this.context = context;
        this.adId = adId;
        appOpenAd = new MaxAppOpenAd(adId, context);
        appOpenAd.setListener(this);
        // Observing the process rather than an activity means ON_START arrives when the app as a
        // whole returns to the foreground, not on every screen change.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // Loading at once lets an ad be ready by the first ON_START if the load completes in time.
        appOpenAd.loadAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash Lifecycle.Event.ON_START");
        showOrLoad();
    }

    public void showOrLoad(){
        AdLogger.log(NativeBridge.getConfig().adName,"Splash #isInit=" + AppLovinSdk.getInstance(context).isInitialized() + " #isReady=" + appOpenAd.isReady());
        // When the SDK is not initialized the call does nothing, and the next ON_START tries
        // again.
        if(this.appOpenAd!=null && AppLovinSdk.getInstance(context).isInitialized()) {
            if(appOpenAd.isReady()){
                appOpenAd.showAd();
            }
            else{
                // Not ready: only a load is requested. onAdLoaded does not show the result, so it
                // waits for a later showOrLoad.
                appOpenAd.loadAd();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        AdLogger.log(NativeBridge.getConfig().adName, "Splash Lifecycle.Event.onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        AdLogger.log(NativeBridge.getConfig().adName, "Splash Lifecycle.Event.onResume");
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdLoaded #id=" + adId);
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_REQUEST_SUCCESS);
    }

    @Override
    public void onAdDisplayed(MaxAd maxAd) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdDisplayed #id=" + adId);
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.SHOW_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_SHOW_SUCCESS);
    }

    @Override
    public void onAdClicked(MaxAd maxAd) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdClicked #id=" + adId);
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.CLICK, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_CLICK);
    }

    @Override
    public void onAdHidden(MaxAd maxAd) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdHidden #id=" + adId);
        // The shown ad is used up: the next one loads now, so a later start can show it.
        appOpenAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdLoadFailed #Message=" + maxError.getMessage());
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.REQUEST_FAIL, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_REQUEST_FAIL);
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdDisplayFailed #Message=" + maxError.getMessage());
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.SHOW_FAIL, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_SHOW_FAIL);
        appOpenAd.loadAd();
    }
}
