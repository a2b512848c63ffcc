/*
 * Drives the rewarded video and the native float icon through the stub SDK and counts the game's
 * doComplete and doFail callbacks and the logged events. A filled video completes the game's call,
 * while an unfilled or unrewarded one fails it. A video made before MAX started still works once
 * requested. The icon shows a native view in layer 2 and passes its param on as the placement.
 * When an icon fails, the next unit of the remote list takes over, and card choices are reported.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxFill;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdView;

import org.junit.Test;

import java.lang.reflect.Field;

public class VideoAndIconTest extends GameTest {

    @Test
    public void showVideoPlaysTheRewardedVideoAndCompletesTheGamesCall() {
        fill("AppLovin", 0.004, "reward_video_unit");
        startGame();
        game.showVideo();
        idle(0.5);
        assertEquals(1, game("doComplete Video"));
        assertEquals(0, game("doFail"));
    }

    @Test
    public void aVideoThatCompletesWithoutARewardFailsAfter200ms() throws Exception {
        fill("AppLovin", 0.004, "reward_video_unit");
        startGame();
        Field rewardedAd = ApplovinAd.class.getDeclaredField("ywRewardVideo");
        rewardedAd.setAccessible(true);
        // Reflection reads the private field as the MaxRewardedAdListener that the rewarded ad
        // reports to, so its callbacks can be fired by hand.
        MaxRewardedAdListener listener = (MaxRewardedAdListener) rewardedAd.get(ad);
        // Completion arrives with no onUserRewarded before it.
        listener.onRewardedVideoCompleted(null);
        idle(0.15);
        // At 150 ms no failure has come yet; by 250 ms there is one, so the failure is delayed
        // between the two.
        assertEquals(0, game("doFail"));
        idle(0.1);
        assertEquals(1, game("doFail Video The video ad is not finished"));

        // After a rewarded video, a later one whose reward never comes fails as well.
        game.showVideo();
        idle(0.5);
        assertEquals(1, game("doComplete Video"));
        // take makes a fresh ad from the unit's fill without any load, so display and completion
        // can be driven by hand, again with no reward.
        MaxAd next = MaxFill.take("reward_video_unit", MaxAdFormat.REWARDED);
        listener.onAdDisplayed(next);
        listener.onRewardedVideoCompleted(next);
        idle(0.3);
        // The count rises from 1 to 2.
        assertEquals(2, game("doFail Video The video ad is not finished"));
    }

    @Test
    public void aVideoMadeBeforeMaxStartedCanBeRequestedAndThenShown() {
        startGame();
        ApplovinRewardedAd video = new ApplovinRewardedAd();
        // Clearing the flag while init runs imitates a video made before MAX started. The flag is
        // set back before the request.
        ad.maxSdkInit = false;
        video.init(game, ad, "reward_video_unit");
        ad.maxSdkInit = true;
        video.loadRewardedAd();
        video.showRewardedAd();
        // No unit is filled in this test, and this sequence is expected to give two "No video ads"
        // failures.
        assertEquals(2, game("doFail Video No video ads"));
    }

    @Test
    public void aVideoWithNoFillFailsTheGamesCall() {
        startGame();
        game.showVideo();
        idle(0.5);
        assertEquals(1, game("doFail Video No video ads"));
    }

    @Test
    public void showNativeIconShowsTheIconWithTheParamAsPlacementAndHidesIt() {
        fill("AppLovin", 0.0002, "native_icon_unit");
        startGame();
        game.showNativeIcon("level_1");
        idle(0.5);
        // Exactly one MaxNativeAdView must be shown in layer 2.
        assertEquals(1, shown(layer(2), MaxNativeAdView.class));
        // The icon's param, level_1, travels as the ad's placement into the revenue event.
        assertEquals(1, events("NativeFloatIcon onAdRevenuePaid #id=native_icon_unit #placement=level_1"));

        game.hideFloatIcon();
        // Hiding makes layer 2 INVISIBLE rather than removing it.
        assertEquals(View.INVISIBLE, layer(2).getVisibility());
    }

    @Test
    public void aFailedIconHandsOnToTheNextIconOfTheRemoteList() {
        // Only icon_b has fill, so icon_a fails and reports REQUEST_FAIL before icon_b loads and
        // shows.
        remote("native_icon_configs", "[\"icon_a\",\"icon_b\"]");
        fill("AppLovin", 0.0002, "icon_b");
        startGame();
        game.showNativeIcon("level_1");
        idle(0.5);
        assertEquals(1, events("reportEvent NATIVE_ICON REQUEST_FAIL id=icon_a"));
        assertEquals(1, events("NativeFloatIcon onAdRevenuePaid #id=icon_b"));
        assertEquals(1, shown(layer(2), MaxNativeAdView.class));
    }

    @Test
    public void aCardChoiceIsReportedAndNamesTheLaterImpressions() {
        fill("AppLovin", 0.0002, "native_icon_unit");
        startGame();
        game.showNativeIcon("Sword_选择卡片");
        idle(0.5);
        // A param ending in _选择卡片 is logged to Firebase as its own event, and no icon is shown for
        // it.
        assertEquals(1, firebase("Sword_选择卡片"));
        assertEquals(0, events("NativeFloatIcon showIcon"));

        game.showNativeIcon("level_1");
        idle(0.5);
        // The chosen card, Sword, then names the next impression's event.
        assertEquals(1, firebase("Ad_Impressions_Sword"));
    }
}
