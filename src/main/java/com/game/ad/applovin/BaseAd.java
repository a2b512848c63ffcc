package com.game.ad.applovin;

import com.applovin.mediation.MaxAd;

/**
 * Shared fields for ad wrappers. DefaultInterstitialAd sets maxAd in onAdLoaded.
 */
public abstract class BaseAd {
    public String adUnitId = "";
    public boolean isPreload = false;
    public MaxAd maxAd = null;
    public double ecpmDiscount = 1;

    public abstract void showAd();

    public abstract void preLoadAd();

    public abstract void showAdView();
}
