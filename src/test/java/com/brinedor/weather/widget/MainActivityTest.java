/*
 * Robolectric tests of the landing screen, using the app and view helpers inherited from
 * WidgetTestBase. They check the download state without the main app and the activated state with
 * it, and that install and removal broadcasts switch it. They also check the store link, the
 * weather grid and the path to the how-to screen.
 */
package com.brinedor.weather.widget;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.activity.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WidgetTestBase {

    private static MainActivity open() {
        // setup runs the activity through create, start and resume, so each call builds a new
        // screen that reflects the state at that moment.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertDownloadState(MainActivity activity, boolean download) {
        // The download state shows tv_down and the button and hides tv_sucess; the activated state
        // is the exact opposite, so one flag checks all three views.
        assertEquals(download, shown(activity.findViewById(R.id.tv_down)));
        assertEquals(download, shown(activity.findViewById(R.id.bt)));
        assertEquals(!download, shown(activity.findViewById(R.id.tv_sucess)));
    }

    @Test
    public void showsDownloadStateWithoutMainAppAndActivatedStateWithIt() {
        // The first screen is opened before install, so it must show the download state; a second
        // screen is opened after install.
        assertDownloadState(open(), true);
        MainWeatherApp.install(app);
        MainActivity activity = open();
        assertDownloadState(activity, false);
        assertTrue(text(activity.findViewById(R.id.tv_sucess)).contains("activated"));
    }

    @Test
    public void followsTheMainAppBeingInstalledAndRemoved() {
        MainActivity activity = open();
        // The main app is never installed here; the activity must follow these broadcasts alone,
        // and idle lets the main looper deliver them first.
        app.sendBroadcast(new Intent("com.brinedor.weather.widget.merry.christmas.INSTALLED_MAINAPP"));
        idle();
        assertDownloadState(activity, false);
        app.sendBroadcast(new Intent("com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP"));
        idle();
        assertDownloadState(activity, true);
    }

    @Test
    public void downloadButtonOpensTheStorePage() {
        MainActivity activity = open();
        activity.findViewById(R.id.bt).performClick();
        // The button's view intent must target the main app's package page in the store.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brinedor.temperature.weather",
                intent.getDataString());
    }

    @Test
    public void gridListsTheMainAppsEntriesAndKeepsThemWhenItCantAnswer() {
        MainWeatherApp.install(app);
        MainActivity activity = open();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        // The main app answers three entries; the second laid-out cell must be Oslo at -3°.
        assertEquals(3, grid.getAdapter().getItemCount());
        View cell = grid.getChildAt(1);
        assertEquals("Oslo", text(cell.findViewById(R.id.tv_city)));
        assertEquals("-3°", text(cell.findViewById(R.id.tv_temp)));

        // With the weather source set to missing.json the main app can't answer, and a reload must
        // leave the grid's three entries in place.
        System.setProperty("mainapp.weather", "missing.json");
        activity.loadWeather();
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void addWidgetOpensTheHowToScreen() {
        MainActivity activity = open();
        activity.findViewById(R.id.tv_add).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), intent.getComponent().getClassName());
        // The how-to screen must open with R.anim.anim as its enter animation.
        assertEquals(R.anim.anim, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        // Builds WidgetActivity from the captured intent, as the system would, to check the tip it
        // shows.
        WidgetActivity howTo = Robolectric.buildActivity(WidgetActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.tip_add_widget),
                text(howTo.findViewById(R.id.tv_tip)));
    }
}
