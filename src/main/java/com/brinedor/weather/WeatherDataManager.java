/*
 * Fetches the main weather app's entries with one ContentResolver.call, wrapped in a lazy
 * Observable whose callable runs again on every subscription. The callable also caches the first
 * entry and the answer's config, so synchronous readers such as App and WeatherClientService can
 * use them after a load. The usual order is to subscribe to loadWeatherList and then read
 * getWeatherSetModel or getWeatherConfig. Before the first successful load both getters return
 * null.
 */
package com.brinedor.weather;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;

import java.util.List;

import rx.Observable;

/**
 * Asks the main weather app for its weather entries through its ContentProvider, and keeps the
 * first entry and the config of the last answer.
 */
public class WeatherDataManager {

    public static final Uri PROVIDER_URI = Uri.parse("content://com.brinedor.temperature.weather.provider");
    public static final String METHOD_WEATHER_LIST = "weather_list";
    public static final String KEY_WEATHER_LIST = "weather_list";
    public static final String KEY_WEATHER_CONFIG = "weather_config";

    /**
     * Single shared instance, created on the first getInstance call and never replaced; the
     * synchronized getter keeps concurrent first calls from building two.
     */
    private static WeatherDataManager instance;

    private final Context context;
    /**
     * Both caches are volatile because the callable writes them on whatever thread subscribes (io
     * under RxSchedulers), while the main thread reads them.
     */
    private volatile WeatherSetModel weatherSetModel;
    private volatile WeatherConfig weatherConfig;

    private WeatherDataManager(Context context) {
        // Keeps the application context, so an activity passed in is not held for the life of the
        // process.
        this.context = context.getApplicationContext();
    }

    public static synchronized WeatherDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherDataManager(context);
        }
        return instance;
    }

    /**
     * Errors when the main app is missing or gives no answer.
     */
    public Observable<List<WeatherSetModel>> loadWeatherList() {
        return Observable.fromCallable(() -> {
            // Anything thrown here or below, including the IllegalStateException, reaches
            // subscribers as onError, because fromCallable routes exceptions there.
            Bundle result = context.getContentResolver().call(PROVIDER_URI, METHOD_WEATHER_LIST, null, null);
            if (result == null) {
                throw new IllegalStateException("The main weather app gave no answer");
            }
            // Needed before reading the list: the Bundle comes from another process, and without
            // this app's class loader it can't rebuild WeatherSetModel objects.
            result.setClassLoader(WeatherSetModel.class.getClassLoader());
            List<WeatherSetModel> list = result.getParcelableArrayList(KEY_WEATHER_LIST);
            weatherConfig = (WeatherConfig) result.getSerializable(KEY_WEATHER_CONFIG);
            // An empty list sets the cached entry to null, so readers get no city rather than a
            // stale one; the config is replaced on every answer, and is null if the key is absent.
            weatherSetModel = list.isEmpty() ? null : list.get(0);
            return list;
        });
    }

    public WeatherSetModel getWeatherSetModel() {
        return weatherSetModel;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }
}
