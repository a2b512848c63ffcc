/*
 * Checks what happens when the app starts. It checks that the application has initialized the MAX
 * SDK with a user id built from the bridge's uuid and has copied Remote Config values into
 * NativeBridge. It also checks that the splash activity opens GameActivity only once both its ad
 * phase and its animation phase are over, whether the splash ad was shown or failed to load. Each
 * test moves the main looper forward with idle() so that scheduled work runs.
 */
package com.game.ad.applovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.applovin.sdk.AppLovinSdk;
import com.velsavex.example.GameActivity;
import com.velsavex.jni.NativeBridge;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends GameTest {

    @Test
    public void applicationStartsMaxWithTheUserIdAndCopiesRemoteConfig() {
        // The value is set before the app's fetch finishes, and idle(0.1) lets the fetch complete
        // and the copy happen.
        remote("interstitial_show_interval", "45");
        idle(0.1);

        Application app = RuntimeEnvironment.getApplication();
        AppLovinSdk sdk = AppLovinSdk.getInstance(app);
        assertTrue(sdk.isInitialized());
        // The expected identifier is the fixed prefix followed by the uuid that NativeBridge
        // reports for the application.
        assertEquals("10001-googleplay-" + NativeBridge.getUserInfo(app).get("uuid"), sdk.getUserIdentifier());
        assertEquals("45", NativeBridge.remoteConfig.optString("interstitial_show_interval"));
        // The string "45" copied from Remote Config must also be readable as the int 45 through
        // getInt.
        assertEquals(45, NativeBridge.getInt("interstitial_show_interval"));
    }

    @Test
    public void splashShowsItsAdAndEntersTheGameOnceAdAndAnimationAreOver() {
        // Only splash_unit fills, so the splash ad loads at revenue 0.002.
        fill("AppLovin", 0.002, "splash_unit");
        // setup() runs the 2 s fade-in; the fade-out, which ends the animation phase, starts 0.5 s later.
        ActivityController<SplashAdShowActivity> splash = Robolectric.buildActivity(SplashAdShowActivity.class).setup();
        // The ad has already been shown and hidden during setup(), yet no activity starts because
        // the animation phase is still running.
        assertEquals(1, events("Splash  onAdHidden"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        idle(0.5);
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // The 3 s attempt reloads the shown ad; the splash shows no second one and enters once.
        idle(1);
        assertEquals(1, events("Splash  onAdDisplayed"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aFailedSplashLoadEndsTheAdPhase() {
        // Nothing is filled, so the splash load fails and logs REQUEST_FAIL, while the game still
        // waits for the animation.
        ActivityController<SplashAdShowActivity> splash = Robolectric.buildActivity(SplashAdShowActivity.class).setup();
        assertEquals(1, events("reportEvent SPLASH REQUEST_FAIL"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        idle(0.5);
        assertEquals(GameActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
