package com.velsavex.utils;

import java.util.Locale;

/**
 * Text helpers for the ad logs.
 */
public class AdFormatter {
    /**
     * The value with exactly the given number of decimals, e.g. format(0.5, 6) gives "0.500000".
     */
    public static String format(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
