/*
 * Declares the calls a game makes on its ad platform: the Application and Activity lifecycle
 * hooks, init with the game's listeners, and the show and hide calls for each ad format.
 * AdApplication creates the implementation and calls doApplication on it. GameActivity calls init,
 * initNativeBanner, doStop, doResume and the ad calls.
 */
package com.velsavex.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * What the game calls on its ad platform: the Application and Activity hooks and the ad calls.
 */
public interface AdPlatform {
    void doApplication(Context context);

    void doAttachBaseContext(Context context);

    void doStart();

    void doStop();

    void doDestroy();

    void doNewIntent(Intent intent);

    void doOnTerminate();

    void doPause();

    void doResume();

    void doRestart();

    void doOnTrimMemory();

    void doOnLowMemory();

    void doOnConfigurationChanged(Configuration newConfig);

    void gotoYSIntent();

    void gameExit();

    void showNativeMoreGame();

    void init(Context context, AdContext adContext, AdListeners iAdListeners, AdEventCallback adEventCallback, AdDelegate adDelegate);

    void initNativeInterstitial();

    void initNativeBanner();

    void showInterstitial();

    void showFullScreenVideo();

    void showFloatIcon(int x, int y);

    void showNativeIcon(String parame);

    void hideFloatIcon();

    /**
     * GameActivity passes a JSON object with a location key, such as {"location":"home"}; its
     * hideBanner call passes an empty string.
     */
    void showBanner(String param);

    void hideBanner(String param);

    void showVideo();

    void showPrivacyAgreement();

    void gotoMiniGameIntent();
}
