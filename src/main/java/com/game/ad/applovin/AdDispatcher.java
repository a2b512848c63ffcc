/*
 * Routes show, hide and layout calls to three ad holders, checked in fixed order (primary,
 * secondary, tertiary), so the first non-null one handles each call and the rest are ignored. hide
 * never reaches the tertiary holder, and updateLayout reaches it only as its final branch.
 */
package com.game.ad.applovin;

// 每个操作交给第一个已设置的广告实现处理
public class AdDispatcher {

    private ApplovinAd applovinAd = null;

    public DefaultBannerAd primaryAd;
    public NativeBannerAd secondaryAd;
    public FallbackAd tertiaryAd;

    public String type = "default";
    public boolean enabled = false;

    public AdDispatcher(ApplovinAd applovinAd) {
        this.applovinAd = applovinAd;
    }

    public void show() {
        if(primaryAd != null) {
            primaryAd.showAd();
        }
        else if(secondaryAd != null ) {
            secondaryAd.show();
        }
        else if(tertiaryAd != null ) {
            tertiaryAd.show();
        }
    }

    public void hide() {
        if(primaryAd != null) {
            primaryAd.hideAd();
        }
        else if(secondaryAd != null) {
            secondaryAd.hide();
        }
    }

    public void updateLayout() {
        if(primaryAd != null) {
            primaryAd.refreshLayout();
        }
        else if(secondaryAd != null) {
            // The secondary holder needs a banner size, which is read from the shared ApplovinAd
            // each time this runs.
            secondaryAd.updateLayout(applovinAd.location_st_banner_width,applovinAd.location_banner_height);
        }
        else {
            tertiaryAd.updateLayout();
        }
    }

}
