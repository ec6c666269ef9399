/*
 * Throttles the work done when the screen turns on to at most one refresh per ten minutes, tracked
 * by a timestamp kept in preferences. Screen-off broadcasts are accepted and do nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.PreferenceUtils;

public class ScreenListenerReceiver extends BroadcastReceiver {
    // minimum interval between refreshes triggered by the screen turning on
    private static final long THROTTLE_MILLIS = 600000L;
    private static final String TAG = "ScreenListenerReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }

        switch (intent.getAction()) {
            case Intent.ACTION_SCREEN_ON:
                handleScreenOn(context);
                break;
            case Intent.ACTION_SCREEN_OFF:
                break;
        }
    }

    private void handleScreenOn(Context context) {
        long lastScreenOnMillis = PreferenceUtils.getLong(context, "screen_on", 0L);
        long nowMillis = System.currentTimeMillis();

        // Example: with 12:00:00 stored, a screen-on at 12:05 gives dt = 300,000 ms, below the
        // 600,000 limit, so nothing happens; at 12:11 dt is 660,000 and the refresh runs. The
        // default of 0 lets the first event always pass, while a clock set backwards gives a
        // negative dt and blocks until time passes the stored value.
        long dt = nowMillis - lastScreenOnMillis;
        if (dt >= THROTTLE_MILLIS) {
            // The timestamp is saved before the refresh starts, so the throttle applies whether or
            // not the refresh succeeds.
            PreferenceUtils.putLong(context, "screen_on", nowMillis);
            if (AppUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.scheduleRefresh(context);
            } else {
                // Without the main app, this sends the refresh action that
                // WidgetProvider.onReceive answers by showing its spinner and scheduling a
                // refresh.
                WidgetProvider.sendBroadcastAction(context, "com.brinedor.weather.widget.merry.christmas.CLICK_REFRESH");
            }
        }
    }
}
