// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): a banner view. A loaded ad
// counts as displayed, once, when it is both loaded and in a view attached to a window.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxFill;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner view that loads from MaxFill on the main looper and reports display and revenue once
 * per load, once it is attached. Auto-refresh here only sets a flag, unlike real MAX banners,
 * which refresh on their own.
 */
public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String customData;
    private boolean autoRefresh = true;
    private MaxAd ad;
    private boolean displayed = false;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public void loadAd() {
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                MaxAd loaded = MaxFill.take(adUnitId, MaxAdFormat.BANNER);
                if (loaded == null) {
                    listener.onAdLoadFailed(adUnitId, MaxFill.noFill());
                    return;
                }
                ad = loaded;
                displayed = false;
                listener.onAdLoaded(loaded);
                checkDisplayed();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        checkDisplayed();
    }

    private void checkDisplayed() {
        MaxFill.onMain(new Runnable() {
            @Override
            public void run() {
                if (ad != null && !displayed && isAttachedToWindow()) {
                    displayed = true;
                    listener.onAdDisplayed(ad);
                    if (revenueListener != null) {
                        revenueListener.onAdRevenuePaid(ad);
                    }
                }
            }
        });
    }
}
