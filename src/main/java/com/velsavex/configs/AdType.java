package com.velsavex.configs;

/**
 * The ad formats that events are reported under.
 */
public enum AdType {
    SPLASH,
    REWARD_VIDEO,
    INTERSTITIAL,
    BANNER,
    NATIVE_BANNER,
    NATIVE_INTERSTITIAL,
    NATIVE_ICON
}
