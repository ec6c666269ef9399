/*
 * Schedules, cancels and answers the recurring weather refresh. scheduleRefresh starts a fetch at
 * once through WeatherClientService and sets a wake-up alarm that sends ACTION_PERIODIC_ALARM to
 * that service about every 30 minutes; cancelRefresh rebuilds a matching PendingIntent to remove
 * it. onReceive starts a fetch when it receives the periodic action, but only while both the
 * feature switch and AppUtils allow it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.FeatureSwitches;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final long DEFAULT_WAIT_MILLIS = 1000000L;
    public static final int ONE_SECOND = 1000;
    /**
     * ONE_MINUTE is 60,000 ms, so the 30 * ONE_MINUTE used below is 1,800,000 ms.
     */
    public static final int ONE_MINUTE = 60 * ONE_SECOND;
    public static final int ONE_HOUR = 60 * ONE_MINUTE;

    public static final String ACTION_PERIODIC_ALARM = "com.brinedor.weather.widget.merry.christmas.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both gates must pass; otherwise the broadcast is ignored whatever its action.
        if (!FeatureSwitches.isEnabled() || !AppUtils.isRefreshAllowed(context)) {
            return;
        }

        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_PERIODIC_ALARM:
                        WeatherClientService.start(context, "com.brinedor.weather.widget.merry.christmasservice.REQUEST_WEATHER_DAT");
                        break;
                }
            }
        }

    }

    public static void scheduleRefresh(Context context) {
        // With the switch off nothing runs, not even the immediate fetch.
        if (!FeatureSwitches.isEnabled()) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        WeatherClientService.start(context, "com.brinedor.weather.widget.merry.christmasservice.REQUEST_WEATHER_DAT");

        // Request code 0, the component and the action together identify the alarm; cancelRefresh
        // must build an equal Intent for its cancel to match this one.
        PendingIntent operation = PendingIntent.getService(
                context, 0, new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Clearing the old alarm first makes each call restart the countdown, so the next trigger
        // is 30 minutes after this call.
        alarmManager.cancel(operation);
        // Elapsed-realtime time keeps counting during sleep, and the WAKEUP type wakes the device;
        // the inexact repeat lets the system batch deliveries around the 30-minute interval.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * ONE_MINUTE,
                30 * ONE_MINUTE, operation);

    }

    public static void cancelRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels the existing PendingIntent and returns a new one that still
        // matches it for AlarmManager.cancel. Unlike scheduleRefresh, this runs regardless of the
        // feature switch.
        PendingIntent operation = PendingIntent.getService(
                context, 0, new Intent(context, WeatherClientService.class).setAction(ACTION_PERIODIC_ALARM),
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(operation);
    }
}
