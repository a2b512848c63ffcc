/*
 * Sends each call to the first non-null of the primary, secondary and tertiary bidding holders.
 * Loading and showing are split: loadAd calls the holder's show or showAd entry, and showAd then
 * calls showAdView or bindAdView. getEcpm reports the revenue of the holder that has an ad, scaled
 * by ecpmDiscount.
 */
package com.game.ad.applovin;

// 每个操作交给第一个已设置的广告实现处理
public class AdRevenueTracker {

    private ApplovinAd applovinAd = null;

    public BiddingDefaultBannerAd primaryAd;
    public BiddingNativeBannerAd secondaryAd;
    public FallbackAd tertiaryAd;

    public String type = "default";
    public boolean enabled = false;

    /**
     * Multiplier on reported revenue: at 1.0 getEcpm returns the raw value, and at 0.8 a revenue
     * of 2.5 becomes 2.0.
     */
    public double ecpmDiscount = 1.0;

    public AdRevenueTracker(ApplovinAd applovinAd) {
        this.applovinAd = applovinAd;
    }

    public void hide() {
        if(primaryAd != null) {
            primaryAd.hideAd();
        }
        else if(secondaryAd != null ) {
            secondaryAd.hideAd();
        }
        else if(tertiaryAd != null ) {
            tertiaryAd.show();
        }
    }

    public void updateLayout() {
        if(primaryAd != null) {
            primaryAd.updateLayout();
        }
        else if(secondaryAd != null) {
            secondaryAd.refreshView();
        }
    }

    public void loadAd() {
        if(primaryAd != null) {
            primaryAd.showAd();
        }
        else if(secondaryAd != null) {
            secondaryAd.show(applovinAd.location_st_banner_width,applovinAd.location_banner_height);
        }
        else {
            tertiaryAd.updateLayout();
        }
    }

    public void showAd() {
        if(primaryAd != null) {
            primaryAd.showAdView();
        }
        else if(secondaryAd != null) {
            secondaryAd.bindAdView();
        }
    }

    public double getEcpm() {
        // A holder counts only when it holds an ad, so a set but empty primary falls through to
        // the secondary, and 0 is returned when neither has one.
        if (primaryAd != null && primaryAd.getAvailableAd() != null) {
            return primaryAd.loadedAd.getRevenue() * ecpmDiscount;
        }
        else if (secondaryAd != null && secondaryAd.getAd() != null) {
            return secondaryAd.nativeAd.getRevenue() * ecpmDiscount;
        }
        return 0;
    }

}
