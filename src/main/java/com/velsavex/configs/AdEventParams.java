package com.velsavex.configs;

/**
 * The details of one reported ad event: the ad unit id and, for failures, the error.
 */
public class AdEventParams {
    public String id = "";
    public int code = 0;
    public String message = "";

    public AdEventParams(String id) {
        this.id = id;
    }

    public AdEventParams(String id, int code, String message) {
        this.id = id;
        this.code = code;
        this.message = message;
    }

    public AdEventParams(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "id=" + id + " code=" + code + " message=" + message;
    }
}
