// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): loads native ads of one ad
// unit into the app's view, or into a template view when it is given none.
package com.applovin.mediation.nativeAds;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxFill;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Context context;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String customData;
    private String placement;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void loadAd() {
        loadAd(null);
    }

    public void loadAd(final MaxNativeAdView view) {
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                MaxAd ad = MaxFill.take(adUnitId, MaxAdFormat.NATIVE);
                if (ad == null) {
                    listener.onNativeAdLoadFailed(adUnitId, MaxFill.noFill());
                    return;
                }
                ad.setPlacement(placement);
                MaxNativeAdView adView = view != null ? view : new MaxNativeAdView(context);
                adView.render(ad, revenueListener);
                listener.onNativeAdLoaded(adView, ad);
            }
        });
    }

    /**
     * Forgets the ad: it is no longer displayed or paid for.
     */
    public void destroy(MaxAd ad) {
        ad.destroyed = true;
    }
}
