// Part of the stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): what the
// interstitial, rewarded and app-open ads share. An ad is ready after a load until it is shown;
// every callback comes on the main looper.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxFill;

abstract class MaxFullscreenAd {
    final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;
    private boolean loading = false;
    boolean destroyed = false;

    MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return readyAd != null;
    }

    /**
     * Starts a load unless the ad is destroyed, or an ad is loading or waits to be shown.
     */
    public void loadAd() {
        if (destroyed || loading || readyAd != null) {
            return;
        }
        loading = true;
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (destroyed) {
                    return;
                }
                MaxAd ad = MaxFill.take(adUnitId, format);
                if (ad == null) {
                    listener.onAdLoadFailed(adUnitId, MaxFill.noFill());
                } else {
                    readyAd = ad;
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    void show(String placement) {
        final MaxAd ad = readyAd;
        if (ad == null) {
            MaxFill.onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAdDisplayFailed(null, new MaxError(-23, "Ad not ready"));
                }
            });
            return;
        }
        readyAd = null;
        ad.setPlacement(placement);
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                listener.onAdDisplayed(ad);
            }
        });
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                if (revenueListener != null) {
                    revenueListener.onAdRevenuePaid(ad);
                }
            }
        });
        played(ad);
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                listener.onAdHidden(ad);
            }
        });
    }

    /**
     * What the ad does between its revenue and its close; rewarded ads play their video here.
     */
    void played(MaxAd ad) {
    }
}
