/*
 * Routes every action through onStartCommand, which callers reach via the static start helper with
 * an action string. REQUEST_WEATHER_DAT loads the list off the main thread and broadcasts the
 * cached first entry to WidgetProvider. The click actions open the main app or MainActivity, and
 * the periodic alarm action is passed on to PeriodicRefreshReceiver. Loads in flight are held in
 * one CompositeSubscription, which onDestroy cancels.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.com.brinedor.rxkit.RxSchedulers;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.AppUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Fetches the main weather app's weather for the widget and handles the widget's taps and the
 * periodic alarm, all of which arrive as actions of started intents.
 */
public class WeatherClientService extends Service {

    /**
     * Action strings are matched exactly in the switch below, so senders must use these constants.
     */
    public static final String REQUEST_WEATHER_DAT = "com.brinedor.weather.widget.merry.christmasservice.REQUEST_WEATHER_DAT";
    public static final String ACTION_UPDATE_WEATHER = "com.brinedor.weather.widget.merry.christmas.ACTION_UPDATE_WEATHER";
    /**
     * Extra of the ACTION_UPDATE_WEATHER broadcast; it holds a WeatherSetModel, or null when the
     * list was empty.
     */
    public static final String INTENT_KEY_DATA = "INTENT_KEY_DATA";
    public static final String CLICK_REFRESH = "com.brinedor.weather.widget.merry.christmas.CLICK_REFRESH";
    public static final String CLICK_SETTING = "com.brinedor.weather.widget.merry.christmas.CLICK_SETTING";
    public static final String CLICK_WIDGET = "com.brinedor.weather.widget.merry.christmas.CLICK_WIDGET";

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public static void start(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action is ignored, as is any action not listed below.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case REQUEST_WEATHER_DAT:
                    requestWeather();
                    break;
                case CLICK_REFRESH:
                    // The service only passes the tap on; WidgetProvider handles the refresh
                    // broadcast, which shows progress and ends in a fetch.
                    WidgetProvider.sendBroadcastAction(this, CLICK_REFRESH);
                    break;
                case CLICK_SETTING:
                    new WidgetProvider().openMainApp(this);
                    break;
                case CLICK_WIDGET:
                    if (AppUtils.isMainAppInstalled(this)) {
                        new WidgetProvider().openMainApp(this);
                    } else {
                        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK,
                        // because there is no calling activity's task to join.
                        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM:
                    // Explicit broadcast to PeriodicRefreshReceiver with the same action, so the
                    // alarm's work runs in that receiver.
                    sendBroadcast(new Intent(this, PeriodicRefreshReceiver.class).setAction(action));
                    break;
            }
        }
        // START_NOT_STICKY: if the process is killed, the system doesn't restart the service just
        // to redeliver nothing; the next tap or alarm starts it again.
        return START_NOT_STICKY;
    }

    /**
     * Loads the weather list, then hands the current entry to the widget. A failed load is
     * dropped, and the widget keeps what it shows.
     */
    private void requestWeather() {
        final WeatherDataManager manager = WeatherDataManager.getInstance(this);
        // The broadcast carries getWeatherSetModel rather than the list; the callable set it
        // before onNext, so it is the first entry of this answer. The empty error handler is
        // needed because an RxJava 1 subscribe without one throws OnErrorNotImplementedException
        // on failure.
        subscriptions.add(manager.loadWeatherList()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(list -> sendBroadcast(new Intent(ACTION_UPDATE_WEATHER)
                                .setClass(this, WidgetProvider.class)
                                .putExtra(INTENT_KEY_DATA, manager.getWeatherSetModel())),
                        throwable -> {
                        }));
    }

    @Override
    public void onDestroy() {
        // Cancels a pending load, so no update broadcast is sent after the service is gone.
        subscriptions.unsubscribe();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
