package com.velsavex.interfaces;

/**
 * Handed in by the game to AdPlatform.init; the ad code calls nothing on it.
 */
public interface AdContext {
}
