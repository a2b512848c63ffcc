package com.velsavex.common;

import org.json.JSONObject;

/**
 * Answers a request with its JSON result.
 */
public interface JsonCallback {
    void onResult(JSONObject result);
}
