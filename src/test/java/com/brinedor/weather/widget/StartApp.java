/*
 * Runs the whole app as the class comment describes. It places a widget while the main app
 * answers, opens the landing screen and can remove the main app afterwards. It then prints the
 * visible views, the grid's cells, the widget's city, icon and temperature, and its button.
 */
package com.brinedor.weather.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.widget.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app as a phone would with the stand-in main weather app, which
 * -Dmainapp.installed=false uninstalls once it has given its weather, and prints what the landing
 * screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends WidgetTestBase {

    @Test
    public void start() {
        // With the property absent the default is "true"; any value other than "true", in any
        // case, gives false.
        boolean installed = Boolean.parseBoolean(System.getProperty("mainapp.installed", "true"));
        View widget = placeWidgetWithMainApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!installed) {
            // The user uninstalls the main app.
            shadowOf(app.getPackageManager()).removePackage(MainWeatherApp.PACKAGE);
            sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MainWeatherApp.PACKAGE);
        }

        System.out.println("Main weather app installed: " + installed + "\n== Landing screen ==");
        // android.R.id.content is the root of the whole layout, so every listed id can be found;
        // hidden views aren't printed.
        printShown(activity.findViewById(android.R.id.content), R.id.tv_down, R.id.tv_sucess, R.id.bt, R.id.tv_add);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        System.out.println("grid: " + grid.getAdapter().getItemCount() + " entries");
        // Only cells that are laid out are printed, which can be fewer than the count above if the
        // grid can't fit them all.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            System.out.println("  " + text(cell.findViewById(R.id.tv_city)) + "  " + text(cell.findViewById(R.id.tv_temp)));
        }

        System.out.println("== Widget ==");
        printShown(widget, R.id.loading_error, R.id.tv_city, R.id.tv_max_min);
        // Icon and temperature are printed only when the weather panel is visible.
        if (shown(widget.findViewById(R.id.re_backgroud))) {
            System.out.println("icon: " + resourceName(widget.findViewById(R.id.iv_icon)));
            System.out.println("temperature: " + readTemperature(temperatureBitmap(widget)));
        }
        System.out.println("button: " + resourceName(widget.findViewById(R.id.iv_setting)));
    }

    private static void printShown(View root, int... ids) {
        for (int id : ids) {
            if (shown(root.findViewById(id))) {
                // getResourceEntryName turns an id into its name, such as "tv_city", for the
                // printed label.
                System.out.println(App.getInstance().getResources().getResourceEntryName(id) + ": " + text(root.findViewById(id)));
            }
        }
    }

    private String resourceName(View view) {
        return app.getResources().getResourceEntryName(resourceOf(view));
    }

    /**
     * The temperature is drawn as a bitmap: it is read by drawing each candidate the same way.
     */
    private String readTemperature(Bitmap shown) {
        // Tries the 301 whole degrees from -100 to 200; sameAs needs equal size and pixels, so a
        // value outside that range or not drawn as a whole degree prints "unreadable".
        for (int t = -100; t <= 200; t++) {
            if (drawTemperature(t + "°").sameAs(shown)) {
                return t + "°";
            }
        }
        return "unreadable";
    }
}
