package com.velsavex.interfaces;

/**
 * The game's side of the ad calls: the outcome of each call and the events sent to the game.
 */
public interface AdListeners {
    void doFail(String type, String message);

    void doComplete(String type);

    void sendEvent(String event, String message);
}
