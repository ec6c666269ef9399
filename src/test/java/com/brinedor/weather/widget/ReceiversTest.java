/*
 * Robolectric tests of the broadcast paths. Package add and removal must reach both the widget and
 * the landing screen. A fired periodic alarm must go through the service and the receiver and end
 * in a fetch, unless there is no network. Screen-on refreshes must be throttled.
 */
package com.brinedor.weather.widget;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends WidgetTestBase {

    @Test
    public void installAndRemovalOfTheMainAppAreRelayed() {
        // The screen and the widget exist before the install, so both are live when the package
        // broadcasts arrive.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View widget = widgets().getViewFor(widgets().createWidget(WidgetProvider.class, R.layout.weather_widget));
        // Cleared so the next started service seen is the one the install causes, not the one from
        // placing the widget.
        shadowOf(app).clearStartedServices();

        MainWeatherApp.install(app);
        // One ADDED broadcast must flip the widget's button to the setting icon, show the
        // activated state, launch the main app, request weather and arm the alarm.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, MainWeatherApp.PACKAGE);
        assertEquals(R.mipmap.setting, resourceOf(widget.findViewById(R.id.iv_setting)));
        assertTrue(shown(activity.findViewById(R.id.tv_sucess)));
        assertEquals(MainWeatherApp.LAUNCHER, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());

        shadowOf(app.getPackageManager()).removePackage(MainWeatherApp.PACKAGE);
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MainWeatherApp.PACKAGE);
        // Removal must put the logo back on the widget's button and take the screen out of its
        // activated state.
        assertEquals(R.mipmap.weather_logo, resourceOf(widget.findViewById(R.id.iv_setting)));
        assertFalse(shown(activity.findViewById(R.id.tv_sucess)));

        int sent = shadowOf(app).getBroadcastIntents().size();
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        // An event for any other package must send no broadcast at all, so the broadcast count is
        // compared before and after.
        assertEquals(sent, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void theArmedAlarmEndsInAFetchUnlessThereIsNoNetwork() throws Exception {
        PeriodicRefreshReceiver.scheduleRefresh(app);
        shadowOf(app).clearStartedServices();
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

        // Sending the alarm's PendingIntent does what the alarm would do when it fires; it must
        // start the service with ACTION_PERIODIC_ALARM and then lead to REQUEST_WEATHER_DAT.
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        assertEquals(PeriodicRefreshReceiver.ACTION_PERIODIC_ALARM, deliverNextServiceStart().getAction());
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());

        // With no active network the same alarm must still go through the service but must end
        // without a fetch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(alarmManager).peekNextScheduledAlarm().operation.send();
        deliverNextServiceStart();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        MainWeatherApp.install(app);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // The first screen-on with the main app installed must request weather.
        assertEquals(WeatherClientService.REQUEST_WEATHER_DAT, shadowOf(app).getNextStartedService().getAction());
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        // A second screen-on right after must start nothing, because ten minutes haven't passed.
        assertNull(shadowOf(app).getNextStartedService());

        // Backdates the stored time by exactly ten minutes; a few milliseconds pass before it is
        // read, so the gap is just over ten minutes. Removing the main app means the refresh now
        // ends with a CLICK_REFRESH broadcast as the last one sent.
        PreferenceUtils.putLong(app, "screen_on", System.currentTimeMillis() - 10 * PeriodicRefreshReceiver.ONE_MINUTE);
        shadowOf(app.getPackageManager()).removePackage(MainWeatherApp.PACKAGE);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(WeatherClientService.CLICK_REFRESH, sent.get(sent.size() - 1).getAction());
    }
}
