package com.velsavex.configs;

/**
 * The steps of an ad's life that are reported through NativeBridge.
 */
public enum AdEventType {
    AD_ID_REQUEST,
    AD_ID_REQUEST_SUCCESS,
    AD_ID_REQUEST_FAIL,
    REQUEST,
    REQUEST_SUCCESS,
    REQUEST_FAIL,
    SHOW_SUCCESS,
    SHOW_FAIL,
    CLICK,
    REWARD_SUCCESS,
    REWARD_FAIL
}
