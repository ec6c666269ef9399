/*
 * Stand-in for the main weather app com.brinedor.temperature.weather, whose weather the widget shows
 * and which can't be had here. It installs itself on the Robolectric device (its package, a
 * launcher activity and its ContentProvider) and answers the weather entries and the temperature
 * unit from a JSON file: stubs/weather.json, or the path in the system property mainapp.weather.
 * Test class path only, never in the app.
 */
package com.brinedor.temperature.weather;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * install registers the package, then the launcher activity with a MAIN/LAUNCHER filter so
 * launcher intents resolve to it, then Provider under the widget's provider authority. Provider
 * answers only the weather-list call: it rereads the JSON on every call, turns each daily entry's
 * two numbers into one WeatherDailyInfo, and returns the list with the unit config in a Bundle.
 * Any read or parse failure becomes an IllegalStateException, and its other operations return null
 * or 0.
 */
public class MainWeatherApp {

    public static final String PACKAGE = AppUtils.MAIN_APP_PACKAGE;
    public static final String AUTHORITY = WeatherDataManager.PROVIDER_URI.getAuthority();
    public static final ComponentName LAUNCHER = new ComponentName(PACKAGE, PACKAGE + ".MainActivity");

    public static void install(Application application) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(packageInfo);
        packageManager.addActivityIfNotPresent(LAUNCHER);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(LAUNCHER, launcherFilter);
        Robolectric.setupContentProvider(Provider.class, AUTHORITY);
    }

    public static class Provider extends ContentProvider {

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!WeatherDataManager.METHOD_WEATHER_LIST.equals(method)) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(new String(Files.readAllBytes(
                        Paths.get(System.getProperty("mainapp.weather", "stubs/weather.json"))), StandardCharsets.UTF_8));
                JSONArray weathers = json.getJSONArray("weathers");
                ArrayList<WeatherSetModel> list = new ArrayList<>();
                for (int i = 0; i < weathers.length(); i++) {
                    JSONObject weather = weathers.getJSONObject(i);
                    JSONArray days = weather.getJSONArray("daily");
                    ArrayList<WeatherDailyModel.WeatherDailyInfo> daily = new ArrayList<>();
                    for (int d = 0; d < days.length(); d++) {
                        JSONArray maxMin = days.getJSONArray(d);
                        daily.add(new WeatherDailyModel.WeatherDailyInfo(maxMin.getDouble(0), maxMin.getDouble(1)));
                    }
                    list.add(new WeatherSetModel(new WeatherModel(weather.getString("city"),
                            weather.getInt("weatherIconID"), weather.getDouble("currentTemp")),
                            new WeatherDailyModel(daily)));
                }
                Bundle result = new Bundle();
                result.putParcelableArrayList(WeatherDataManager.KEY_WEATHER_LIST, list);
                result.putSerializable(WeatherDataManager.KEY_WEATHER_CONFIG, new WeatherConfig(json.getInt("temperatureUnit")));
                return result;
            } catch (Exception e) {
                throw new IllegalStateException("Can't read the weather file", e);
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
