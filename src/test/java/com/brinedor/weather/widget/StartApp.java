package com.brinedor.weather.widget;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.widget.activity.MainActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.FontUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app as a phone would, with the stand-in main weather app installed
 * unless -Dmainapp.installed=false, and prints what the landing screen and the widget show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends WidgetTestBase {

    @Test
    public void start() {
        boolean installed = Boolean.parseBoolean(System.getProperty("mainapp.installed", "true"));
        if (installed) {
            MainWeatherApp.install(app);
        }
        System.out.println("Main weather app installed: " + installed);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Landing screen ==");
        for (int id : new int[]{R.id.tv_down, R.id.tv_sucess, R.id.bt, R.id.tv_add}) {
            printShown(activity.findViewById(id));
        }
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recyclerview);
        System.out.println("grid: " + grid.getAdapter().getItemCount() + " entries");
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) grid.getChildAt(i);
            System.out.println("  " + text(cell.findViewById(R.id.tv_city)) + "  " + text(cell.findViewById(R.id.tv_temp)));
        }

        System.out.println("== Widget ==");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.weather_widget);
        deliverServiceStarts();
        View widget = widgets.getViewFor(widgetId);
        for (int id : new int[]{R.id.loading_error, R.id.tv_city, R.id.tv_max_min}) {
            printShown(widget.findViewById(id));
        }
        if (shown(widget.findViewById(R.id.re_backgroud))) {
            System.out.println("icon: " + resourceName(((ImageView) widget.findViewById(R.id.iv_icon)).getDrawable()));
            System.out.println("temperature: " + readTemperature(widget));
        }
        System.out.println("button: " + resourceName(widget.findViewById(R.id.iv_setting).getBackground()));
    }

    private static void printShown(View view) {
        if (shown(view)) {
            System.out.println(app().getResources().getResourceEntryName(view.getId()) + ": " + text(view));
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String resourceName(Drawable drawable) {
        return app().getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId());
    }

    /**
     * The temperature is drawn as a bitmap: it is read by drawing each candidate the same way.
     */
    private static String readTemperature(View widget) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.iv_temp)).getDrawable()).getBitmap();
        int size = app().getResources().getDimensionPixelSize(R.dimen.widget_sp);
        int color = app().getResources().getColor(R.color.temp_color);
        for (int t = -100; t <= 200; t++) {
            if (BitmapUtils.createTextBitmap(app(), t + "°", FontUtils.getTypeface(), size, color).sameAs(shown)) {
                return t + "°";
            }
        }
        return "unreadable";
    }

    private static App app() {
        return App.getInstance();
    }
}
