/*
 * Sets a static instance in onCreate, so code without a Context, such as WidgetAdapter, can reach
 * the app and its weather config. It also registers one ScreenListenerReceiver for screen on and
 * off for the life of the process.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs; Android creates the Application before
        // activities, services and receivers, so they see it set.
        instance = this;
        // Screen on and off reach only receivers registered at runtime, never the manifest.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application context, so it keeps receiving as long as the process
        // lives.
        registerReceiver(new ScreenListenerReceiver(), screenFilter);
    }

    /**
     * The config last loaded from the main weather app, null before the first load.
     */
    public WeatherConfig getWeatherConfig() {
        return WeatherDataManager.getInstance(this).getWeatherConfig();
    }
}
