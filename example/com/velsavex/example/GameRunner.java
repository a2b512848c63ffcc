package com.velsavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.applovin.mediation.MaxFill;
import com.game.ad.applovin.SplashAdShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * Plays the game under Robolectric: the app starts at its splash, ends in GameActivity and makes
 * each of the game's ad calls in turn, printing the log and the listener callbacks.
 * Run it with: mvn test -Dtest=GameRunner
 */
@RunWith(RobolectricTestRunner.class)
public class GameRunner {

    /**
     * Prints what comes, does it and lets the main looper run for the given seconds.
     */
    private static void step(String what, Runnable action, long seconds) {
        System.out.println("\n===== " + what);
        action.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        // The ad service's fill for the ad units of src/main/assets/ad_config.json.
        MaxFill.set("splash_unit", "AppLovin", 0.002);
        MaxFill.set("reward_video_unit", "APPLOVIN_EXCHANGE", 0.02);
        MaxFill.set("banner_default_unit", "AppLovin", 0.0004);
        MaxFill.set("banner_native_unit", "Google Bidding", 0.0006);
        MaxFill.set("interstitial_default_unit", "APPLOVIN_EXCHANGE", 0.009);
        MaxFill.set("interstitial_native_unit", "Google Bidding", 0.004);
        MaxFill.set("interstitial_template_unit", "Meta Bidding", 0.003);
        MaxFill.set("native_icon_unit", "AppLovin", 0.0002);
        // As on a device, the manifest's startup provider starts the process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider.class);

        ActivityController<SplashAdShowActivity> splash = Robolectric.buildActivity(SplashAdShowActivity.class);
        step("splash: app-open ad and fade", splash::setup, 5);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, main);
        step("splash ended, opening " + main.getComponent().getClassName(), game::setup, 1);
        GameActivity activity = game.get();

        step("showBanner home", () -> activity.showBanner("home"), 2);
        step("waiting for the interstitial and video preloads", () -> { }, 30);
        step("showInterstitial", activity::showInterstitial, 5);
        step("showVideo", activity::showVideo, 1);
        step("showNativeIcon level_1", () -> activity.showNativeIcon("level_1"), 1);
        step("hideFloatIcon", activity::hideFloatIcon, 1);
        step("hideBanner", activity::hideBanner, 1);
        step("gameExit", activity::gameExit, 1);
        step("game in the background", () -> game.pause().stop(), 2);
        step("game back in the foreground: app-open ad", () -> game.restart().start().resume(), 2);
    }
}
