// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): the view of a native ad,
// either the app's own layout (with a binder) or a template. Its ad counts as displayed, once,
// when it is both rendered and in a view attached to a window: then its revenue is paid.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxFill;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;
    private MaxAd ad;
    private MaxAdRevenueListener revenueListener;
    private boolean displayed = false;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        LayoutInflater.from(context).inflate(binder.layoutResourceId, this, true);
    }

    /**
     * A template view: one line of text that the ad fills.
     */
    MaxNativeAdView(Context context) {
        super(context);
        binder = null;
        addView(new TextView(context));
    }

    void render(MaxAd ad, MaxAdRevenueListener revenueListener) {
        this.ad = ad;
        this.revenueListener = revenueListener;
        displayed = false;
        if (binder == null) {
            ((TextView) getChildAt(0)).setText(ad.getNetworkName());
        } else {
            setText(binder.titleTextViewId, ad.getNetworkName());
            setText(binder.bodyTextViewId, ad.getNetworkName());
        }
        checkDisplayed();
    }

    private void setText(int id, String text) {
        TextView view = findViewById(id);
        if (view != null) {
            view.setText(text);
        }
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
                if (ad != null && !ad.destroyed && !displayed && isAttachedToWindow()) {
                    displayed = true;
                    if (revenueListener != null) {
                        revenueListener.onAdRevenuePaid(ad);
                    }
                }
            }
        });
    }
}
