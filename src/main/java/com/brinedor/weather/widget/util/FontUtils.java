/*
 * Lazily creates one sans-serif-light Typeface and hands it out again; synchronized so concurrent
 * first calls make only one.
 */
package com.brinedor.weather.widget.util;

import android.graphics.Typeface;

public class FontUtils {

    private static Typeface typeface;

    /**
     * The typeface of the widget's temperature, made once.
     */
    public static synchronized Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
        }
        return typeface;
    }
}
