package com.velsavex.configs;

/**
 * The app's fields of the settings file, as NativeBridge.getConfig() returns them.
 */
public class AppConfig {
    public String adName = "";
    public String channel = "";
    public String yw_app_id = "";
    public String engineType = "";
}
