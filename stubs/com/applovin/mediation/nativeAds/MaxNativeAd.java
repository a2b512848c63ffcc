// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): a native ad's assets. The
// stand-in's ads carry no creative, so there is no media view, icon view or icon.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MaxNativeAd {
    private View mediaView;
    private View iconView;
    private Drawable icon;

    public View getMediaView() {
        return mediaView;
    }

    public View getIconView() {
        return iconView;
    }

    public Drawable getIcon() {
        return icon;
    }
}
