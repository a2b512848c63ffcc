/*
 * Runs the launch screen and lets the app into the main screen through NativeBridge.enterMain only
 * after two flags, adFinished and animationFinished, are both set. On non-Unity engines the
 * animation side is a fade-in of splashView, a 500 ms pause and a fade-out. On Unity it is a
 * config request whose callback sets the flag. The ad side loads an app-open ad when a
 * splash_pos_id key exists. It shows the ad on its first load or through the 3 s attempt, and it
 * ends on hide or failure. Without the key the ad side is done at once.
 */
package com.game.ad.applovin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.example.testida.delaytoload;
import com.file.SFclass;
import com.gameanalytics.sdk.GameAnalytics;
import com.velsavex.ad.topon.R;
import com.velsavex.utils.AdLogger;
import com.velsavex.common.JsonCallback;
import com.velsavex.configs.AdEventParams;
import com.velsavex.configs.AdEventType;
import com.velsavex.configs.AdType;
import com.velsavex.configs.LogMessages;
import com.velsavex.jni.NativeBridge;

import org.json.JSONObject;

import util.ui.navbar.NavBarUtil;

public class SplashAdShowActivity extends Activity implements MaxAdListener {

    public String logTag = "ApplovinAd";

    private Activity activity;
    private MaxAppOpenAd appOpenAd;

    private AppOpenManager appOpenManager = null;

    String adId = "";

    /**
     * Marks the ad phase as over. It is set on hide, load failure or display failure, or at once
     * when no splash placement is configured.
     */
    boolean adFinished = false;
    /**
     * Set as soon as the fade-out begins, not when it ends, or when the Unity config callback
     * runs.
     */
    boolean animationFinished = false;

    /**
     * Set when the splash shows its ad, so that it shows one at most.
     */
    boolean adShown = false;

    /**
     * Created with the activity on the main thread. Its only message starts the fade-out; it also
     * runs the 3 s show attempt.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fadeOut(splashView);
        }
    };

    /**
     * Fades from transparent to opaque over 2 s, then queues the fade-out 500 ms later, so the
     * animation flag is set about 2.5 s after the fade-in starts.
     */
    private void fadeIn(View view) {
        view.animate()
                .alpha(1f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        AdLogger.log(NativeBridge.getConfig().adName, "淡入完成");
                        handler.sendEmptyMessageDelayed(0,500);
                    }
                });
    }


    /**
     * The fade lasts 1.5 s, but the flag is set and jumpToMain runs immediately, so entering the
     * main screen does not wait for the fade. A null view skips only the animation.
     */
    private void fadeOut(View view) {
        if (view != null) {
            view.animate()
                    .alpha(0f)
                    .setDuration(1500)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            AdLogger.log(NativeBridge.getConfig().adName, "淡出完成");
                        }
                    });
        }
        animationFinished = true;
        jumpToMain();
        NativeBridge.logMessage("Android_闪屏页-结束");
    }

    // 广告和动画都结束后才进入主界面
    private void jumpToMain(){
        AdLogger.log(NativeBridge.getConfig().adName, "SplashActivity jumpToMain #adIsFinish" + adFinished + " #animationIsFinish" + animationFinished);
        // Both sides call this, and whichever finishes second triggers the jump. For example, with
        // the fade-out starting at 2.5 s and the ad closing at 4 s, the jump happens at 4 s from
        // onAdHidden.
        if (adFinished && animationFinished) {
            NativeBridge.enterMain(activity);
        }
    }

    View splashView;

    private void initSplashView() {
        splashView = findViewById(R.id.splash_view);
        // Transparent but visible, so fadeIn animates alpha from 0 up to 1.
        splashView.setAlpha(0f);
        splashView.setVisibility(View.VISIBLE);
        fadeIn(splashView);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SFclass.init(SplashAdShowActivity.this, "data.zip",0);
        delaytoload.startup(false);
        com.unity.im.UnityBridge.init(this);
        super.onCreate(savedInstanceState);
        this.activity = this;

        NativeBridge.logMessage("Android_闪屏页-开始");

        // For a Unity engine no layout is set and no fade runs, so animationFinished comes only
        // from the config callback.
        if (NativeBridge.getConfig().engineType.toLowerCase().contains("unity")) {
            showAfterTimeout();
        }else{
            if (getPackageName().startsWith("com.ywgs")) {
                setContentView(R.layout.activity_splash_ywgs);
            }
            else {
                setContentView(R.layout.activity_splash);
            }
            initSplashView();
        }

        NavBarUtil.hideNavbar(activity);


        // From Android P on, the window lays out into a display cutout on the short edges, so the
        // splash also covers the area beside a notch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }


        // Without a placement key the ad phase counts as done at once, and only the animation
        // controls entry.
        if (NativeBridge.hasKey("splash_pos_id")) {

            this.adId = NativeBridge.getString("splash_pos_id");

            this.appOpenAd = new MaxAppOpenAd(adId, this);
            this.appOpenAd.setListener(this);

            appOpenAd.loadAd();

            // Gives the first load 3 s. If it has not delivered by then, showAd shows a ready ad
            // or requests another load.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            }, 3000);
        }
        else {
            adFinished = true;
        }


        // GameAnalytics is initialized only for a Cocos engine, and only when both the id and
        // secret keys exist.
        if (NativeBridge.getConfig().engineType.toLowerCase().contains("cocos")) {
            if (NativeBridge.hasKey("game_analytics_id") && NativeBridge.hasKey("game_analytics_secret")) {
                AdLogger.log(NativeBridge.getConfig().adName, "SplashActivity initialize GameAnalytics");
                GameAnalytics.initialize(activity, NativeBridge.getString("game_analytics_id"), NativeBridge.getString("game_analytics_secret"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The fade, its message and the 3 s attempt end with the screen, and so does its ad.
        if (splashView != null) {
            splashView.animate().cancel();
        }
        handler.removeCallbacksAndMessages(null);
        if (appOpenAd != null) {
            appOpenAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sets only the animation flag, so with a placement configured the ad still controls entry.
     */
    private void showAfterTimeout() {
        NativeBridge.requestConfig(this, 3L, new JsonCallback() {
            @Override
            public void onResult(JSONObject config) {
                animationFinished = true;
                jumpToMain();
                NativeBridge.logMessage("Android_闪屏页-结束");
            }
        });
    }

    public void showAd()
    {
        AdLogger.log(NativeBridge.getConfig().adName,"Splash #isInit=" + AppLovinSdk.getInstance(this).isInitialized() + " #isReady=" + appOpenAd.isReady());
        // Without an initialized SDK this attempt does nothing, and the ad phase then waits on the
        // pending load's callbacks.
        if(this.appOpenAd!=null && AppLovinSdk.getInstance(this).isInitialized()) {
            if(appOpenAd.isReady()){
                appOpenAd.showAd();
            }
            else{
                appOpenAd.loadAd();
            }
        }
    }

    @Override
    public void onAdLoaded(MaxAd maxAd) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdLoaded #id=" + adId);
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.REQUEST_SUCCESS, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_REQUEST_SUCCESS);

        // Shows as soon as the first load completes. The 3 s attempt only matters when the load
        // has not arrived by then; an ad that a later load brings, or one after the ad phase has
        // ended, is not shown.
        if (!adShown && !adFinished) {
            adShown = true;
            appOpenAd.showAd();
        }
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
        // Closing the ad ends the ad phase. Entry still waits for the animation flag if the
        // fade-out has not begun.
        adFinished = true;
        jumpToMain();
    }

    @Override
    public void onAdLoadFailed(String s, MaxError maxError) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdLoadFailed #Message=" + maxError.getMessage());
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.REQUEST_FAIL, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_REQUEST_FAIL);
        // The splash goes on without an ad. Because adFinished is now set, onAdLoaded ignores any
        // ad a later load brings.
        adFinished = true;
        jumpToMain();
    }

    @Override
    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        AdLogger.log(NativeBridge.getConfig().adName, "Splash  onAdDisplayFailed #Message=" + maxError.getMessage());
        NativeBridge.reportEvent(AdType.SPLASH, AdEventType.SHOW_FAIL, new AdEventParams(adId));
        NativeBridge.logMessage(LogMessages.SPLASH_SHOW_FAIL);
        // The requested load cannot show here, because adFinished is set next and onAdLoaded
        // checks it.
        appOpenAd.loadAd();
        adFinished = true;
        jumpToMain();
    }
}
