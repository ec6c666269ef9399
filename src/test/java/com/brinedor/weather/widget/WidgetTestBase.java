/*
 * Gives widget tests a common setup in which RxJava's io scheduler and RxAndroid's main-thread
 * scheduler both run work at once on the test thread, so a fetch finishes before the call that
 * started it returns. After each test it undoes that, the mainapp.weather property and
 * WeatherDataManager's static instance. placeWidgetWithMainApp places a widget through
 * ShadowAppWidgetManager and then drains the service starts that placing it queued. Each start
 * runs in a new WeatherClientService, and then the main looper is idled. The view helpers then
 * read what the widget shows, as placed or as redrawn.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.FontUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;

import rx.Scheduler;
import rx.android.plugins.RxAndroidPlugins;
import rx.android.plugins.RxAndroidSchedulersHook;
import rx.android.schedulers.AndroidSchedulers;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs Rx work at once on the calling thread, and clears what Robolectric's fresh application
 * doesn't: the data manager's singleton and the Rx hooks.
 */
public abstract class WidgetTestBase {

    protected Application app;

    @Before
    public void setUpApp() {
        // Each request for the io scheduler gets the immediate one, so subscribeOn(io) work runs
        // synchronously where it is subscribed.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        // RxAndroidPlugins takes only one schedulers hook until it is reset, so the reset in
        // tearDownApp is what lets the next test register again without an IllegalStateException.
        RxAndroidPlugins.getInstance().registerSchedulersHook(new RxAndroidSchedulersHook() {
            @Override
            public Scheduler getMainThreadScheduler() {
                return Schedulers.immediate();
            }
        });
        // AndroidSchedulers keeps its main-thread scheduler once made; resetting makes it read the
        // hook just registered.
        AndroidSchedulers.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDownApp() throws Exception {
        // A test may point the provider at another weather file through this property, and later
        // tests would otherwise read that file.
        System.clearProperty("mainapp.weather");
        RxJavaHooks.reset();
        RxAndroidPlugins.getInstance().reset();
        AndroidSchedulers.reset();
        // The static instance is cleared through reflection so it does not carry into the next
        // test; renaming the field makes getDeclaredField throw and fails every teardown.
        Field instance = WeatherDataManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void idle() {
        // Runs what is queued on the main looper, such as work posted by receivers and services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the view and all its parents are visible, attached to a window or not.
     */
    protected static boolean shown(View view) {
        // Climbs while the parent is a View and stops at the root. For example, a VISIBLE view
        // inside a GONE container gives false.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    protected ShadowAppWidgetManager widgets() {
        return shadowOf(AppWidgetManager.getInstance(app));
    }

    /**
     * Installs the stand-in main app, places the widget and runs the fetch that placing it starts;
     * gives the widget's view.
     */
    protected View placeWidgetWithMainApp() {
        MainWeatherApp.install(app);
        // Robolectric queues startService calls rather than running them, so the fetch that
        // placing starts waits until the next line.
        int id = widgets().createWidget(WidgetProvider.class, R.layout.weather_widget);
        deliverServiceStarts();
        return widgets().getViewFor(id);
    }

    /**
     * The widget as the home screen draws it anew from the views that it keeps, as after a rotation.
     */
    protected View redrawn() {
        // Takes the first id for WidgetProvider and expects a placed widget; with none the array
        // access throws.
        int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, WidgetProvider.class))[0];
        widgets().reconstructWidgetViewAsIfPhoneWasRotated(id);
        return widgets().getViewFor(id);
    }

    /**
     * Robolectric drops the package scheme from manifest filters, so the system's delivery to the
     * manifest receiver is made here.
     */
    protected void sendPackageBroadcast(String action, String packageName) {
        // The data is package:<name>, the form that the system gives package broadcasts.
        new InstallationReceiver().onReceive(app, new Intent(action, Uri.fromParts("package", packageName, null)));
        // Runs what the receiver posted to the main looper.
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static Bitmap temperatureBitmap(View widget) {
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.iv_temp)).getDrawable()).getBitmap();
    }

    /**
     * The temperature text drawn as the widget draws it.
     */
    protected Bitmap drawTemperature(String text) {
        return BitmapUtils.createTextBitmap(app, text, FontUtils.getTypeface(),
                app.getResources().getDimensionPixelSize(R.dimen.widget_sp), app.getColor(R.color.temp_color));
    }

    /**
     * The resource an image view shows, or else the one behind the view.
     */
    protected static int resourceOf(View view) {
        // Falls back to the background when the view isn't an ImageView or shows no drawable.
        return shadowOf(view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /**
     * Runs the next service start that the code asked for, as the system would, and gives its
     * intent; null when there is none.
     */
    protected Intent deliverNextServiceStart() {
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            // A new service is built for every intent and gets start id 1, and it is never
            // destroyed, so no state carries between starts.
            Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
            idle();
        }
        return intent;
    }

    protected void deliverServiceStarts() {
        // Loops because a delivered start can queue further starts; it ends only once none is
        // left.
        while (deliverNextServiceStart() != null) {
        }
    }
}
