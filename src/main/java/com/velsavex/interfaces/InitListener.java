package com.velsavex.interfaces;

import org.json.JSONObject;

/**
 * Answers NativeBridge.init with the settings, or with the error that stopped it.
 */
public interface InitListener {
    void onSuccess(JSONObject jsonObject);

    void onFailure(JSONObject jsonObject);
}
