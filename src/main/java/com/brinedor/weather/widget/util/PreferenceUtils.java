/*
 * Wraps one private SharedPreferences file for long values, such as the screen_on time the tests
 * set.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREFERENCES_NAME = "widget_preferences";

    private static SharedPreferences preferences(Context context) {
        // Each call fetches the file again; Android caches the instance, so no field is needed.
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return preferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        // apply saves to memory at once and writes to disk in the background, so a following
        // getLong already sees the value.
        preferences(context).edit().putLong(key, value).apply();
    }
}
