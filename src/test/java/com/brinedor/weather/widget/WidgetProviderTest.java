/*
 * Robolectric tests of the home-screen widget. They cover placing it, drawing the fetched weather
 * in both units, and the refresh button's progress and timeout. They also cover the taps with and
 * without the main app, removing the last widget, the icon map and an update that carries no
 * weather.
 */
package com.brinedor.weather.widget;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest extends WidgetTestBase {

    @Test
    public void placingTheWidgetStartsAFetchArmsTheAlarmAndDrawsCachedWeather() {
        MainWeatherApp.install(app);
        // Without schedulers the load runs at once and caches Lisbon as the first entry, so the
        // widget can draw it when it is created.
        WeatherDataManager.getInstance(app).loadWeatherList().subscribe();
        int id = widgets().createWidget(WidgetProvider.class, R.layout.weather_widget);

        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        // Placing the widget must arm a repeating alarm of 30 minutes.
        assertEquals(30 * PeriodicRefreshReceiver.ONE_MINUTE, alarm.getIntervalMs());
        assertEquals("Lisbon", text(widgets().getViewFor(id).findViewById(R.id.tv_city)));
    }

    @Test
    public void drawsTheFetchedWeatherInCelsiusOrFahrenheit() throws Exception {
        View widget = placeWidgetWithMainApp();
        assertTrue(shown(widget.findViewById(R.id.relative)));
        assertFalse(shown(widget.findViewById(R.id.loading_error)));
        assertEquals("Lisbon", text(widget.findViewById(R.id.tv_city)));
        assertEquals(R.mipmap.fewclouds, resourceOf(widget.findViewById(R.id.iv_icon)));
        assertTrue(drawTemperature("18°").sameAs(temperatureBitmap(widget)));
        assertEquals("21°/12°", text(widget.findViewById(R.id.tv_max_min)));

        Path fahrenheit = Files.createTempFile("weather", ".json");
        // String.replace needs exactly "\"temperatureUnit\": 0" in stubs/weather.json; with other
        // spacing nothing changes and the widget stays in Celsius.
        Files.writeString(fahrenheit, Files.readString(Paths.get("stubs/weather.json"))
                .replace("\"temperatureUnit\": 0", "\"temperatureUnit\": 1"));
        System.setProperty("mainapp.weather", fahrenheit.toString());
        WeatherClientService.start(app, WeatherClientService.REQUEST_WEATHER_DAT);
        // The service must be run for the new answer to reach the widget; 18, 21 and 12 Celsius
        // must then be drawn as 65° and 70°/53°.
        deliverServiceStarts();
        assertTrue(drawTemperature("65°").sameAs(temperatureBitmap(widget)));
        assertEquals("70°/53°", text(widget.findViewById(R.id.tv_max_min)));
    }

    @Test
    public void refreshButtonShowsProgressFetchesAndComesBackAfterFiveSeconds() throws Exception {
        View widget = placeWidgetWithMainApp();

        // The tap must only start the service with CLICK_REFRESH; the progress bar and the update
        // broadcast follow once that start is delivered.
        widget.findViewById(R.id.iv_refresh).performClick();
        assertEquals(WeatherClientService.CLICK_REFRESH, shadowOf(app).peekNextStartedService().getAction());
        deliverServiceStarts();
        assertTrue(shown(widget.findViewById(R.id.progressbar)));
        assertFalse(shown(widget.findViewById(R.id.iv_refresh)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> WeatherClientService.ACTION_UPDATE_WEATHER.equals(intent.getAction())));

        // Sleeps a second longer than the five the test requires, then idle runs the posted work
        // that restores the refresh icon; redrawn gets the widget's new view.
        Thread.sleep(6000);
        idle();
        widget = redrawn();
        assertTrue(shown(widget.findViewById(R.id.iv_refresh)));
        assertFalse(shown(widget.findViewById(R.id.progressbar)));
        assertEquals("Lisbon", text(widget.findViewById(R.id.tv_city)));
    }

    @Test
    public void buttonsAndTapsFollowTheMainApp() {
        placeWidgetWithMainApp();
        View widget = redrawn();
        assertEquals(R.mipmap.setting, resourceOf(widget.findViewById(R.id.iv_setting)));
        // With the main app, tapping either the setting button or the background must open the
        // main app's launcher.
        for (int tapped : new int[]{R.id.iv_setting, R.id.re_backgroud}) {
            widget.findViewById(tapped).performClick();
            deliverServiceStarts();
            assertEquals(MainWeatherApp.LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        }

        shadowOf(app.getPackageManager()).removePackage(MainWeatherApp.PACKAGE);
        // After removal the button must show the logo, the cached city must stay, and tapping the
        // button must open MainActivity instead.
        app.sendBroadcast(new Intent("com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP"));
        idle();
        widget = redrawn();
        assertEquals(R.mipmap.weather_logo, resourceOf(widget.findViewById(R.id.iv_setting)));
        assertEquals("Lisbon", text(widget.findViewById(R.id.tv_city)));
        widget.findViewById(R.id.iv_setting).performClick();
        deliverServiceStarts();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void removingTheLastWidgetStopsTheServiceAndTheAlarm() {
        int id = widgets().createWidget(WidgetProvider.class, R.layout.weather_widget);
        // Delivers the disabled action straight to the provider, as when the last widget is
        // removed; it must stop the service and cancel the alarm.
        widgets().getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(WeatherClientService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
    }

    @Test
    public void weatherIdsMapToIconsWithClearAsFallback() {
        WidgetProvider provider = new WidgetProvider();
        assertEquals(R.mipmap.clear, provider.getWeatherIconRes(0));
        assertEquals(R.mipmap.brokenclouds, provider.getWeatherIconRes(7));
        assertEquals(R.mipmap.tstorms, provider.getWeatherIconRes(16));
        // 20 has no icon of its own, so it falls back to clear, as 0 does.
        assertEquals(R.mipmap.clear, provider.getWeatherIconRes(20));
    }

    @Test
    public void anUpdateWithoutWeatherDrawsNothing() {
        int id = widgets().createWidget(WidgetProvider.class, R.layout.weather_widget);
        // The broadcast has no INTENT_KEY_DATA extra, so the widget must show its loading error
        // instead of weather.
        app.sendBroadcast(new Intent(WeatherClientService.ACTION_UPDATE_WEATHER));
        idle();
        assertTrue(shown(widgets().getViewFor(id).findViewById(R.id.loading_error)));
    }
}
