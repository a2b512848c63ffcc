/*
 * Checks game.showInterstitial. Preloaded default, native and template interstitials compete by
 * revenue times each config's ecpm_discount, the winner shows, and the closed unit loads again.
 * Native winners appear in layer 1 and close with the R.id.k view. When nothing has loaded by the
 * retry time, no ad shows. Three Remote Config gates, the first-show delay, the minimum interval
 * and the number of early calls skipped, each reject a call with a code -1 failure message.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.velsavex.ad.topon.R;

import org.junit.Test;

public class InterstitialTest extends GameTest {

    /**
     * Revenues default 0.009 > native 0.004 > template 0.003, so without a discount the default
     * unit wins.
     */
    private void fillAll() {
        fill("APPLOVIN_EXCHANGE", 0.009, "interstitial_default_unit");
        fill("Google Bidding", 0.004, "interstitial_native_unit");
        fill("Meta Bidding", 0.003, "interstitial_template_unit");
    }

    @Test
    public void showInterstitialShowsTheBestPreloadedAdAndPreloadsAgainOnClose() {
        fillAll();
        startGame();
        game.showInterstitial();
        idle(0.5);

        assertEquals(1, events("插屏竞价-默认-原生-模版-->默认>胜出"));
        assertEquals(1, events("DefaultIntersititialAd onAdDisplayed"));
        assertEquals(1, events("DefaultIntersititialAd onAdHidden"));
        // Two loads, the preload at start and the reload after onAdHidden.
        assertEquals(2, events("DefaultIntersititialAd loadAd"));
    }

    @Test
    public void priceBiddingAppliesTheEcpmDiscountAndTheNativeAdClosesWithItsButton() {
        // Only the default entry carries a discount, 0.1.
        remote("interstitial_configs", "[{\"type\":\"default\",\"id\":\"interstitial_default_unit\",\"ecpm_discount\":0.1},"
                + "{\"type\":\"native\",\"id\":\"interstitial_native_unit\"},{\"type\":\"native_template\",\"id\":\"interstitial_template_unit\"}]");
        fillAll();
        startGame();
        game.showInterstitial();
        idle(0.5);

        // default 0.009 x 0.1 = 0.0009 loses to native 0.004 and template 0.003
        assertEquals(1, events("-->原生>胜出"));
        assertEquals(1, shown(layer(1), MaxNativeAdView.class));
        assertEquals(1, events("native-interstitial onAdRevenuePaid"));

        // Clicking R.id.k removes the native ad from layer 1, and a second NativeIntersititialAd
        // load follows.
        layer(1).findViewById(R.id.k).performClick();
        idle(0.5);
        assertEquals(0, shown(layer(1), MaxNativeAdView.class));
        assertEquals(2, events("NativeIntersititialAd loadAd"));
    }

    @Test
    public void theTemplateInterstitialShowsAfterTheRetryTimeAndClosesWithItsButton() {
        // Only the template unit fills, so the choice waits for the retry time.
        fill("Meta Bidding", 0.003, "interstitial_template_unit");
        startGame();
        game.showInterstitial();
        // Without an interstitial_retry_time value, the ad is still absent at 2.9 s and shown by
        // 3.1 s.
        idle(2.9);
        assertEquals(0, shown(layer(1), MaxNativeAdView.class));

        idle(0.2);
        assertEquals(1, shown(layer(1), MaxNativeAdView.class));
        assertEquals(1, events("NativeTemplateInterstitial onAdRevenuePaid"));

        layer(1).findViewById(R.id.k).performClick();
        idle(0.5);
        assertEquals(0, shown(layer(1), MaxNativeAdView.class));
        assertEquals(2, events("NativeTemplateInterstitial loadAd"));
    }

    @Test
    public void nothingLoadedByTheRetryTimeShowsNoAdAndResetsTheIntervalGate() {
        // An interval of 60 s and a retry time of 2 s; idling 61 s first clears the interval gate.
        remote("interstitial_show_interval", "60", "interstitial_retry_time", "2");
        startGame();
        idle(61);
        game.showInterstitial();
        idle(2.1);
        assertEquals(1, events("比价插屏没有任何加载成功的广告"));

        // Calling again right away is not rejected by the interval, so a failed comparison does
        // not count as a show for the gate.
        game.showInterstitial();
        idle(2.1);
        assertEquals(0, events("AD_ID_REQUEST_FAIL"));
        assertEquals(2, events("比价插屏没有任何加载成功的广告"));
    }

    @Test
    public void firstInterstitialDelayTimeRejectsEarlyCalls() {
        // Calls in the first 30 s are rejected with a message naming 30 seconds.
        remote("first_interstitial_delay_time", "30");
        fillAll();
        startGame();
        game.showInterstitial();
        idle(0.5);
        assertEquals(1, events("AD_ID_REQUEST_FAIL id= code=-1 message=插屏首次展示时间低于30秒"));
        assertEquals(0, events("DefaultIntersititialAd onAdDisplayed"));

        // After 31 s more, the same call passes and the default ad displays.
        idle(31);
        game.showInterstitial();
        idle(0.5);
        assertEquals(1, events("DefaultIntersititialAd onAdDisplayed"));
    }

    @Test
    public void interstitialShowIntervalRejectsCallsTooSoonAfterTheLast() {
        remote("interstitial_show_interval", "60");
        fillAll();
        startGame();
        // The test clock starts near 0, the time of the last show before the first.
        idle(61);
        game.showInterstitial();
        idle(0.5);
        // This second call comes 0.5 s after a show, well under 60 s, so it is rejected.
        game.showInterstitial();
        idle(0.5);
        assertEquals(1, events("AD_ID_REQUEST_FAIL id= code=-1 message=插屏展示间隔时间小于60秒"));
        assertEquals(1, events("DefaultIntersititialAd onAdDisplayed"));

        // 60 s later the gap exceeds the interval, and a second show is allowed.
        idle(60);
        game.showInterstitial();
        idle(0.5);
        assertEquals(2, events("DefaultIntersititialAd onAdDisplayed"));
    }

    @Test
    public void firstInterstitialDelayNumRejectsTheFirstCalls() {
        // The first two calls are rejected whatever has loaded, and the third shows the ad.
        remote("first_interstitial_delay_num", "2");
        fillAll();
        startGame();
        game.showInterstitial();
        game.showInterstitial();
        idle(0.5);
        assertEquals(2, events("AD_ID_REQUEST_FAIL id= code=-1 message=未达到插屏延时展示次数：2次"));
        assertEquals(0, events("DefaultIntersititialAd onAdDisplayed"));

        game.showInterstitial();
        idle(0.5);
        assertEquals(1, events("DefaultIntersititialAd onAdDisplayed"));
    }
}
