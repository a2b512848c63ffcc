package com.game.ad.applovin;

import com.applovin.mediation.nativeAds.MaxNativeAdView;

/**
 * The native-template banner of the waterfall (banner_configs type "native_template"): MAX's own
 * native template, shown and laid out like the native banner, and handing on to the next entry
 * when its load fails.
 */
public class FallbackAd extends NativeBannerAd {

    @Override
    MaxNativeAdView newAdView() {
        return null;
    }
}
