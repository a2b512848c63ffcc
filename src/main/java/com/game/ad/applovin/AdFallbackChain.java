/*
 * Keeps up to three interstitial wrappers and hands each load or show to the first non-null one,
 * in the order primaryAd, secondaryAd, tertiaryAd. loadNext uses that wrapper only when
 * preloadEnabled is set. Otherwise it asks the owning ApplovinAd to preload the next configured
 * index.
 */
package com.game.ad.applovin;

public class AdFallbackChain {
    public DefaultInterstitialAd primaryAd = null;
    public NativeInterstitialAd secondaryAd = null;
    public NativeTemplateInterstitialEntity tertiaryAd = null;
    public int adIndex;
    public String type = "default";
    public ApplovinAd applovinAd=null;
    public boolean preloadEnabled=false;

    public void loadNext(){
        if(preloadEnabled){
            if (primaryAd != null) {
                primaryAd.loadAd();
            } else if (secondaryAd != null) {
                secondaryAd.loadAd();
            } else if (tertiaryAd != null) {
                tertiaryAd.loadAd();
            }
        }else{
            // Without preloading, these wrappers are left alone and the following slot is
            // requested instead; for example, adIndex 2 asks for index 3.
            applovinAd.preLoadIntersitialAdByConfigs(adIndex+1);
        }
    }
    public void showNext(){
        if (primaryAd != null) {
            primaryAd.showAd();
        } else if (secondaryAd != null) {
            secondaryAd.showAd();
        } else if (tertiaryAd != null) {
            tertiaryAd.showAd();
        }
    }
    public AdFallbackChain(ApplovinAd applovinAd){
        this.applovinAd = applovinAd;
    }
}
