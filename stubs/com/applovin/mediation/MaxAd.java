// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): one loaded ad, made by
// MaxFill from the fill that a run or a test set for its ad unit.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final String creativeId;
    private final MaxNativeAd nativeAd = new MaxNativeAd();
    private String placement;
    public boolean destroyed = false;

    MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, String creativeId) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.creativeId = creativeId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getPlacement() {
        return placement;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    /**
     * Banners are 320x50; other formats have no size.
     */
    public AppLovinSdkUtils.Size getSize() {
        return format == MaxAdFormat.BANNER ? new AppLovinSdkUtils.Size(320, 50) : null;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public String toString() {
        return "MaxAd{" + format.getLabel() + " " + adUnitId + " " + networkName + " revenue=" + revenue + " creative=" + creativeId + "}";
    }
}
