// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): a full-screen app-open ad.
package com.applovin.mediation.ads;

import android.content.Context;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends MaxFullscreenAd {
    public MaxAppOpenAd(String adUnitId, Context context) {
        super(adUnitId, MaxAdFormat.APP_OPEN);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        show(null);
    }

    /**
     * Releases the ad: no load starts and no load's callback comes after this.
     */
    public void destroy() {
        destroyed = true;
    }
}
