/*
 * Checks that the main weather app is installed by asking PackageManager for its package, and
 * checks that a network is connected before a refresh.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // Flags 0 asks for the least package info; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A refresh needs a connected network.
     */
    public static boolean isRefreshAllowed(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is up, for example in airplane mode, so a
        // null counts as not allowed.
        return networkInfo != null && networkInfo.isConnected();
    }
}
