// Stand-in for the AppLovin MAX SDK (ad service, not rebuilt here): one SDK per application.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * One SDK per application context, held weakly. Initialization only posts a callback that marks it
 * initialized, and each configuration is a new empty one, unlike the real SDK, which contacts its
 * servers.
 */
public class AppLovinSdk {
    public static final String VERSION = "stand-in-1.0";

    private static final Map<Context, AppLovinSdk> instances = new WeakHashMap<>();

    private final AppLovinSdkSettings settings;
    private boolean initialized = false;
    private String userIdentifier;
    private String mediationProvider;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        return getInstance(null, context);
    }

    /**
     * The application's one SDK; the settings count only when the SDK is first made.
     */
    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = instances.get(context.getApplicationContext());
        if (sdk == null) {
            sdk = new AppLovinSdk(settings != null ? settings : new AppLovinSdkSettings());
            instances.put(context.getApplicationContext(), sdk);
        }
        return sdk;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                listener.onSdkInitialized(getConfiguration());
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setMediationProvider(String mediationProvider) {
        this.mediationProvider = mediationProvider;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return new AppLovinSdkConfiguration();
    }
}
