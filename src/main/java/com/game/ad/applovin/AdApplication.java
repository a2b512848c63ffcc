package com.game.ad.applovin;

import android.app.Application;

import com.velsavex.interfaces.AdPlatform;

/**
 * The app's start: creates the game's AdPlatform, ApplovinAd, and sets it going.
 */
public class AdApplication extends Application {
    private static AdPlatform adPlatform;

    public static AdPlatform getAdPlatform() {
        return adPlatform;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        adPlatform = new ApplovinAd();
        adPlatform.doApplication(this);
    }
}
