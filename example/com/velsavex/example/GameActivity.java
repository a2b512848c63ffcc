/*
 * Connects the game's screen to the shared AdPlatform that AdApplication creates. onCreate fetches
 * the platform and initialises it, with this activity serving as both the Context and the
 * AdListeners. The lifecycle callbacks forward stop and resume, and each public method hands one
 * game call straight to the platform. The platform's answers come back through doFail, doComplete
 * and sendEvent, which only log them under the GameActivity tag.
 */
package com.velsavex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.game.ad.applovin.AdApplication;
import com.velsavex.interfaces.AdListeners;
import com.velsavex.interfaces.AdPlatform;

/**
 * The game's main activity in its plainest form: it takes the AdPlatform from the Application,
 * offers the game's ad calls and prints what the platform answers.
 */
public class GameActivity extends Activity implements AdListeners {
    static final String TAG = "GameActivity";

    private AdPlatform adPlatform;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application.onCreate runs before any activity is created, so the static platform that
        // AdApplication set is already available here.
        adPlatform = AdApplication.getAdPlatform();
        // The activity is passed as both the Context and the listener; AdContext, AdEventCallback
        // and AdDelegate are passed as null.
        adPlatform.init(this, null, this, null, null);
        adPlatform.initNativeBanner();
    }

    @Override
    protected void onStop() {
        super.onStop();
        adPlatform.doStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adPlatform.doResume();
    }

    public void showBanner(String location) {
        // Wraps the location in a one-key JSON object, so "home" is sent as {"location":"home"}.
        adPlatform.showBanner("{\"location\":\"" + location + "\"}");
    }

    public void hideBanner() {
        adPlatform.hideBanner("");
    }

    public void showInterstitial() {
        adPlatform.showInterstitial();
    }

    public void showVideo() {
        adPlatform.showVideo();
    }

    public void showNativeIcon(String param) {
        adPlatform.showNativeIcon(param);
    }

    public void hideFloatIcon() {
        adPlatform.hideFloatIcon();
    }

    public void gameExit() {
        adPlatform.gameExit();
    }

    @Override
    public void doFail(String type, String message) {
        Log.i(TAG, "doFail " + type + " " + message);
    }

    @Override
    public void doComplete(String type) {
        Log.i(TAG, "doComplete " + type);
    }

    @Override
    public void sendEvent(String event, String message) {
        Log.i(TAG, "sendEvent " + event + " " + message);
    }
}
