/*
 * Checks the banners that game.showBanner brings up. In bidding mode, loaded units compete by eCPM
 * times their ecpm_discount, and one wins by timeout if needed. In waterfall mode, set by
 * is_bidding_banner "false", the configured units are tried in order and the last failure is
 * reported. Each test sets fills and Remote Config values before startGame. Outcomes are read from
 * ApplovinAd log lines and from the visible views in layer 0, the banner layer.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.junit.Test;

public class BannerTest extends GameTest {
    /**
     * Banner config with a third, native_template entry, so the waterfall has a step after the
     * native banner.
     */
    private static final String WATERFALL_WITH_TEMPLATE = "[{\"type\":\"default\",\"id\":\"banner_default_unit\"},"
            + "{\"type\":\"native\",\"id\":\"banner_native_unit\"},{\"type\":\"native_template\",\"id\":\"banner_template_unit\"}]";

    @Test
    public void biddingBannerShowsTheFirstLoadedBannerLaidOutByItsLocation() {
        fill("AppLovin", 0.0004, "banner_default_unit", "banner_native_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);

        // Only visible MaxAdView instances under the banner layer are counted, so exactly one
        // default banner is on screen.
        assertEquals(1, shown(layer(0), MaxAdView.class));
        assertEquals(1, events("BiddingDefaultBannerAd onAdDisplayed"));
        assertTrue(ad.bannerIsShow);
        // The "home" location gives a 320 by 60 banner once the ad is shown.
        assertEquals(320, ad._cur_banner_width);
        assertEquals(60, ad._cur_banner_height);
    }

    @Test
    public void biddingPicksTheHighestDiscountedEcpmOnceABannerIsShown() {
        remote("min_refresh_banner_time", "0", "banner_configs",
                "[{\"type\":\"default\",\"id\":\"banner_default_unit\",\"ecpm_discount\":0.5},{\"type\":\"native\",\"id\":\"banner_native_unit\"}]");
        // In the first round only the native unit fills, so the native view is the one shown.
        fill("Google Bidding", 0.0006, "banner_native_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);
        assertEquals(1, shown(layer(0), MaxNativeAdView.class));

        // Now the default unit fills with a higher raw revenue, 0.0010, but its discount is
        // applied before comparing.
        fill("AppLovin", 0.0010, "banner_default_unit");
        game.showBanner("home");
        idle(0.5);
        // default 0.0010 x 0.5 = 0.0005 loses to native 0.0006
        assertEquals(1, events("竞价Banner #index=1"));
        // The default banner never becomes visible, since native keeps the slot after the
        // comparison at index 1.
        assertEquals(0, shown(layer(0), MaxAdView.class));
    }

    @Test
    public void biddingTimesOutWithWhatHasLoadedAndReportsWhenNothingHas() {
        // A bidding timeout of 2 seconds; the idles below bracket it, since no pick is logged at
        // 1.5 s and one is logged at 2.1 s.
        remote("min_refresh_banner_time", "0", "bidding_banner_time_out", "2");
        fill("Google Bidding", 0.0006, "banner_native_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);

        // The native unit stops filling, so only the default unit, index 0, can load in the second
        // round.
        fill(null, 0, "banner_native_unit");
        fill("AppLovin", 0.0004, "banner_default_unit");
        game.showBanner("home");
        idle(1.5);
        assertEquals(0, events("竞价Banner #index="));
        idle(0.6);
        // At 1.5 + 0.6 = 2.1 s the timeout has passed, and the one loaded banner wins.
        assertEquals(1, events("竞价Banner #index=0"));
        assertEquals(1, shown(layer(0), MaxAdView.class));

        // With no unit filling, the round times out empty and reports AD_ID_REQUEST_FAIL along
        // with the banner_no_ad message.
        fill(null, 0, "banner_default_unit");
        game.showBanner("home");
        idle(2.1);
        assertEquals(1, events("reportEventType BANNER AD_ID_REQUEST_FAIL"));
        assertEquals(1, events("logMessage banner_no_ad"));
    }

    @Test
    public void waterfallShowsItsFirstEntry() {
        // Turns bidding off, so the waterfall config is used.
        remote("is_bidding_banner", "false");
        fill("AppLovin", 0.0004, "banner_default_unit", "banner_native_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);

        assertEquals(1, shown(layer(0), MaxAdView.class));
        assertEquals(1, events("defaultBannerAdView onAdDisplayed"));
        // The first entry filled, so the waterfall never reaches the native banner.
        assertEquals(0, events("NativeBannerAd show"));
    }

    @Test
    public void waterfallHandsOnToTheNativeBanner() {
        remote("is_bidding_banner", "false");
        // The default unit stays unfilled and fails, so the waterfall moves on to the native unit.
        fill("Google Bidding", 0.0006, "banner_native_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);

        assertEquals(1, shown(layer(0), MaxNativeAdView.class));
        assertEquals(1, events("NativeBannerAd onAdRevenuePaid #id=banner_native_unit"));
        assertTrue(ad.bannerIsShow);
    }

    @Test
    public void waterfallHandsOnToTheTemplateAndEndsWithNoAd() {
        // is_hide_banner "true" is needed for hideBanner below to remove the banner; the last test
        // in this class shows that without it the banner stays.
        remote("is_bidding_banner", "false", "is_hide_banner", "true", "banner_configs", WATERFALL_WITH_TEMPLATE);
        fill("Meta Bidding", 0.0005, "banner_template_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);
        assertEquals(1, shown(layer(0), MaxNativeAdView.class));
        assertEquals(1, events("FallbackAd onAdRevenuePaid #id=banner_template_unit"));

        // All three entries are now unfilled, so every step fails and the waterfall reports that
        // it found no ad.
        fill(null, 0, "banner_template_unit");
        game.hideBanner();
        game.showBanner("home");
        idle(0.5);
        assertEquals(1, events("Banner广告全部轮询失败！"));
        assertEquals(1, events("reportEventType BANNER AD_ID_REQUEST_FAIL"));
    }

    @Test
    public void hideBannerEmptiesTheBannerLayer() {
        remote("is_hide_banner", "true");
        fill("AppLovin", 0.0004, "banner_default_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);
        game.hideBanner();

        // Hiding removes every child of the banner layer, not just its visibility.
        assertEquals(0, layer(0).getChildCount());
        assertFalse(ad.bannerIsShow);
    }

    @Test
    public void hideBannerWithoutIsHideBannerKeepsTheBanner() {
        fill("AppLovin", 0.0004, "banner_default_unit");
        startGame();
        game.showBanner("home");
        idle(0.5);
        game.hideBanner();

        // Without is_hide_banner, hideBanner leaves the default banner visible and bannerIsShow
        // true.
        assertEquals(1, shown(layer(0), MaxAdView.class));
        assertTrue(ad.bannerIsShow);
    }

    @Test
    public void showBannerWithAParamThatIsNotJsonRequestsNothing() {
        startGame();
        // The raw string "home" is passed straight to the platform; it fails JSON parsing, an
        // exception is logged, and no load starts.
        AdApplication.getAdPlatform().showBanner("home");
        idle(0.5);
        assertEquals(1, events("Native: showBanner Exception"));
        assertEquals(0, events("BiddingDefaultBannerAd loadAd"));
    }
}
