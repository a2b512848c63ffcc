/*
 * Checks the calls the game makes after startGame. These cover how the view layers are built, the
 * stored first-launch day and the preloads, and how banner, interstitial and icon configs are
 * read. They also cover the exit flow for each exit_ad mode, plus pause and resume, permissions,
 * user info and the exit dialog. The last two tests cover the app-open ad, shown again on return
 * to the foreground and replaced after each show.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.velsavex.jni.NativeBridge;
import com.velsavex.prefs.PrefsStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class GameCallsTest extends GameTest {

    @Test
    public void initBuildsTheLayersStoresTheFirstDayAndPreloads() {
        fill("AppLovin", 0.003, "interstitial_default_unit", "reward_video_unit");
        startGame();

        // The root that holds layer 0 has three children, the banner, interstitial and icon
        // layers.
        assertEquals(3, ((ViewGroup) layer(0).getParent()).getChildCount());
        // The first-launch day is stored as today's date, an eight-digit yyyyMMdd integer.
        assertEquals(Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())), PrefsStore.getInt("App_First_Luanch"));
        assertEquals(1, count("GameAnalytics", "initialize gameKey=game_key_placeholder"));
        // The interstitial is preloaded during startGame, so its load is already logged.
        assertEquals(1, events("DefaultIntersititialAd onAdLoaded"));

        // The rewarded preload is delayed: nothing has loaded 24 s after start, and it has loaded
        // 1.1 s later, marked as a preload.
        idle(24);
        assertEquals(0, events("rewardedAd onAdLoaded"));
        idle(1.1);
        assertEquals(1, events("rewardedAd onAdLoaded: #isPreload=true"));
    }

    @Test
    public void initNativeBannerReadsTheBiddingBannersInterstitialsAndIcons() {
        startGame();
        assertTrue(ad.nativeBannerConfig.containsKey("home"));
        // With bidding on by default, both a two-entry order and a two-entry bidding banner config
        // are logged.
        assertEquals(1, events("初始化Banner广告顺序-All-default,native"));
        assertEquals(1, events("初始化竞价Banner广告配置-size-2"));
        assertEquals(1, events("#intersitialAdEntityListV2.size=3"));
        assertEquals(1, count("ApplovinAd", "native_icon_id >>>[\"native_icon_unit\"]"));
    }

    @Test
    public void initNativeBannerBuildsTheWaterfallWhenBiddingIsOff() {
        // Turning bidding off makes initialization log the waterfall banner config and skip the
        // bidding one.
        remote("is_bidding_banner", "false");
        startGame();
        assertEquals(1, events("初始化Banner广告配置-size-2"));
        assertEquals(0, events("初始化竞价Banner广告配置"));
    }

    @Test
    public void gameExitModeOneShowsTheDialogAndCallsTheFullScreenVideo() {
        // Mode 1 shows the exit dialog and also calls the full-screen video.
        remote("exit_ad", "1");
        startGame();
        game.gameExit();
        idle(0.1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, events("Native: showFullScreenVideo"));
    }

    @Test
    public void gameExitModeTwoShowsAnInterstitialThenTheDialog() {
        remote("exit_ad", "2");
        fill("AppLovin", 0.003, "interstitial_default_unit");
        startGame();
        game.gameExit();
        // Mode 2 shows the interstitial first; by 3.1 s it has displayed and the dialog is up.
        idle(3.1);
        assertEquals(1, events("DefaultIntersititialAd onAdDisplayed"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gameExitDoesNothingWithoutExitAd() {
        startGame();
        game.gameExit();
        idle(0.1);
        // Without exit_ad no dialog is ever created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void smallCallsPauseAskPermissionsConfirmExitAndGiveTheUserInfo() {
        startGame();
        // Pausing and stopping the activity sets NativeBridge.paused, and resuming clears it.
        controller.pause().stop();
        assertTrue(NativeBridge.paused);
        controller.restart().start().resume();
        assertFalse(NativeBridge.paused);

        // INTERNET is granted first, and it is absent from the request, which lists three
        // permissions in this order.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET");
        ad.checkAndRequestPermissions();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(ad.REQUEST_PERMISSIONS_CODE, request.requestCode);
        assertEquals(Arrays.asList("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_FINE_LOCATION"), Arrays.asList(request.requestedPermissions));

        // The value returned here is the uuid from NativeBridge's user info.
        assertEquals(NativeBridge.getUserInfo(game).get("uuid"), ad.getAdYwInfo());

        ad.exitDialog();
        idle(0.1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button finishes the game activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0.1);
        assertTrue(game.isFinishing());
    }

    @Test
    public void returningToTheForegroundShowsTheLoadedAppOpenAd() {
        // The device starts the manifest's startup provider, which starts the process lifecycle.
        Robolectric.setupContentProvider(InitializationProvider.class);
        fill("AppLovin", 0.002, "splash_unit");
        startGame();
        idle(1);
        // A baseline count, since the ad may already have been shown during start.
        long shown = events("Splash  onAdDisplayed");

        controller.pause().stop();
        idle(1);
        controller.restart().start().resume();
        idle(0.5);
        // Coming back to the foreground shows exactly one more app-open ad.
        assertEquals(shown + 1, events("Splash  onAdDisplayed"));
    }

    @Test
    public void aShownAppOpenAdIsReplacedForTheNextStart() throws Exception {
        fill("AppLovin", 0.002, "splash_unit");
        startGame();
        // appOpenManager is a private field, so it is read through reflection.
        Field field = ApplovinAd.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(ad);
        manager.showOrLoad();
        idle(0.5);
        // A second showOrLoad also displays an ad, so the shown ad was replaced by a fresh load in
        // between.
        manager.showOrLoad();
        idle(0.5);
        assertEquals(2, events("Splash  onAdDisplayed"));
    }
}
