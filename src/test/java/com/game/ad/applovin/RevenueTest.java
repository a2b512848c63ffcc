/*
 * Checks how paid ad impressions are reported: the Firebase ad_impression event with network, unit
 * and value, the revenue and per-game-day events, the running-total event, and the interstitial
 * count that gates the ad_impression log. Each test fills ad units, starts the game, shows an ad,
 * and lets the stub's posted callbacks run with idle before counting logged calls. The game day
 * comes from the first-launch date, stored as a yyyyMMdd integer under App_First_Luanch, which
 * tests rewrite to move the player back in time.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;

import com.velsavex.prefs.PrefsStore;

import org.junit.Test;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RevenueTest extends GameTest {

    @Test
    public void aPaidImpressionIsReportedToFirebaseForEveryGameDayAndAsRevenue() {
        remote("is_report_revenue", "true");
        fill("APPLOVIN_EXCHANGE", 0.004, "reward_video_unit");
        startGame();
        game.showVideo();
        // idle lets the display, revenue and hide callbacks that the stub posts to the main looper
        // run before anything is counted.
        idle(0.5);

        assertEquals(1, count("FirebaseAnalytics", "logEvent ad_impression ad_format=Rewarded ad_platform=appLovin ad_source=APPLOVIN_EXCHANGE ad_unit_name=reward_video_unit currency=USD value=0.004"));
        assertEquals(1, firebase("Ad_Impression_Revenue"));
        // A single impression must fire every entry of adRevenueDays exactly once.
        for (String day : ad.adRevenueDays) {
            assertEquals(1, firebase(day));
        }
        assertEquals(1, events("logMessage 广告展示价值-reward_video-applovin_exchange-0.004"));
    }

    @Test
    public void totalAdsRevenue001FiresOnceTheRunningSumReaches001() {
        fill("AppLovin", 0.006, "reward_video_unit");
        startGame();
        game.showVideo();
        idle(0.5);
        // 0.006 alone is still below 0.01, so the total event stays silent.
        assertEquals(0, firebase("Total_Ads_Revenue_001"));

        game.showVideo();
        idle(0.5);
        // Two impressions sum to 0.012, which crosses 0.01; the event carries that sum, not the
        // threshold.
        assertEquals(1, count("FirebaseAnalytics", "logEvent Total_Ads_Revenue_001 currency=USD value=0.012"));
    }

    @Test
    public void adRevenueDayEventsStartAtTheGameDayAndStopAtD14() {
        fill("AppLovin", 0.004, "reward_video_unit");
        startGame();
        Calendar firstDay = Calendar.getInstance();
        firstDay.add(Calendar.DAY_OF_MONTH, -3);
        // First launch three days back puts today on game day 4.
        PrefsStore.putInt("App_First_Luanch", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(firstDay.getTime())));
        game.showVideo();
        idle(0.5);
        // Day 4 fires D4 and D14 but not the earlier D3.
        assertEquals(0, firebase("AdRevenue_D3"));
        assertEquals(1, firebase("AdRevenue_D4"));
        assertEquals(1, firebase("AdRevenue_D14"));

        // Now ten days back, which is game day 11.
        firstDay.add(Calendar.DAY_OF_MONTH, -7);
        PrefsStore.putInt("App_First_Luanch", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(firstDay.getTime())));
        game.showVideo();
        idle(0.5);
        assertEquals(1, firebase("AdRevenue_D7"));
        // D14 has fired once per impression, so it reaches 2.
        assertEquals(2, firebase("AdRevenue_D14"));
    }

    @Test
    public void theGameDayCountsCalendarDaysAcrossAMonthEnd() throws Exception {
        startGame();
        // The first launch is three calendar days before the reported day, across a month end, but
        // the two yyyyMMdd integers differ by 73. The day must therefore be counted in calendar
        // days, which lands on D4.
        PrefsStore.putInt("App_First_Luanch", 20261129);
        // The method is private, so reflection calls it with an explicit day string instead of
        // today's date.
        Method dayTotal = ApplovinAd.class.getDeclaredMethod("reportDayTotalImpressionRevenue", String.class, double.class);
        dayTotal.setAccessible(true);
        dayTotal.invoke(ad, "20261202", 0.004);
        assertEquals(0, firebase("AdRevenue_D3"));
        assertEquals(1, firebase("AdRevenue_D4"));
    }

    @Test
    public void adImpressionIsLoggedOnceAfterReportAdImpressionInterstitialShows() {
        // With the count set to 2, the first interstitial logs nothing, the second logs
        // ad_impression, and the third shows without logging again.
        remote("report_ad_impression", "2");
        fill("APPLOVIN_EXCHANGE", 0.009, "interstitial_default_unit");
        fill("Google Bidding", 0.004, "interstitial_native_unit");
        fill("Meta Bidding", 0.003, "interstitial_template_unit");
        startGame();
        game.showInterstitial();
        idle(0.5);
        assertEquals(0, events("logMessage ad_impression"));
        game.showInterstitial();
        idle(0.5);
        assertEquals(1, events("logMessage ad_impression"));
        game.showInterstitial();
        idle(0.5);
        assertEquals(3, events("DefaultIntersititialAd onAdDisplayed"));
        assertEquals(1, events("logMessage ad_impression"));
    }
}
