package com.game.ad.applovin;

import com.applovin.mediation.MaxAd;

/**
 * Shared fields for ad wrappers. DefaultInterstitialAd sets currentAd in onAdLoaded.
 */
public abstract class BaseAd {
    public String adUnitId = "";
    public boolean isReady = false;
    public MaxAd currentAd = null;
    public double revenue = 1;

    public abstract void showAd();

    public abstract void preLoadAd();

    public abstract void showAdView();
}
