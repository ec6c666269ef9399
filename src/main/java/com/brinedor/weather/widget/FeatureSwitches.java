/*
 * Holds one compile-time switch; REFRESH_ENABLED is a constant true, so isEnabled always returns
 * true.
 */
package com.brinedor.weather.widget;

public class FeatureSwitches {

    private static final boolean REFRESH_ENABLED = true;

    /**
     * The switch for fetching and the periodic refresh.
     */
    public static boolean isEnabled() {
        return REFRESH_ENABLED;
    }
}
