package com.game.ad.applovin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.applovin.mediation.MaxFill;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velsavex.example.GameActivity;
import com.velsavex.jni.NativeBridge;
import com.velsavex.prefs.PrefsStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the app as the program joins it: AdApplication has started ApplovinAd; the example's
 * GameActivity makes the game's calls through AdPlatform. Ads fill only where a test calls fill().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static final String[] UNITS = {"splash_unit", "reward_video_unit", "banner_default_unit",
            "banner_native_unit", "interstitial_default_unit", "interstitial_native_unit",
            "interstitial_template_unit", "native_icon_unit", "banner_template_unit", "icon_b"};

    ActivityController<GameActivity> controller;
    GameActivity game;
    ApplovinAd ad;

    /**
     * The next test is a new process: this one's static state goes.
     */
    @After
    public void endProcess() throws Exception {
        for (String name : new String[]{"prefs", "editor"}) {
            Field field = PrefsStore.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        NativeBridge.remoteConfig = new JSONObject();
        Field appOpenManager = ApplovinAd.class.getDeclaredField("appOpenManager");
        appOpenManager.setAccessible(true);
        Object observer = appOpenManager.get(AdApplication.getAdPlatform());
        if (observer != null) {
            ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) observer);
        }
        for (String unit : UNITS) {
            MaxFill.set(unit, null, 0);
        }
    }

    static void fill(String network, double revenue, String... units) {
        for (String unit : units) {
            MaxFill.set(unit, network, revenue);
        }
    }

    /**
     * Remote Config values (key, value, ...); the app copies them once its fetch completes.
     */
    static void remote(String... keyValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /**
     * Lets MAX and Remote Config start, then opens the game's activity.
     */
    GameActivity startGame() {
        idle(0.1);
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        ad = (ApplovinAd) AdApplication.getAdPlatform();
        idle(0.1);
        return game;
    }

    static void idle(double seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
    }

    /**
     * How many log lines of the tag contain the text.
     */
    static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    static long events(String text) {
        return count("ApplovinAd", text);
    }

    static long firebase(String event) {
        return count("FirebaseAnalytics", "logEvent " + event + " ");
    }

    static long game(String text) {
        return count("GameActivity", text);
    }

    /**
     * The layers ApplovinAd adds to the game's content: banners, interstitials, icons.
     */
    ViewGroup layer(int index) {
        ViewGroup content = game.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (ViewGroup) root.getChildAt(index);
    }

    /**
     * The views of the class in the tree, counting only those on screen.
     */
    static int shown(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int n = type.isInstance(view) ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                n += shown(((ViewGroup) view).getChildAt(i), type);
            }
        }
        return n;
    }
}
