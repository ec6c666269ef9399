/*
 * Drives the home-screen weather widget. Framework callbacks start or cancel the periodic refresh
 * through PeriodicRefreshReceiver and fill the widget from WeatherDataManager's cached model.
 * Custom broadcasts deliver new weather data, a refresh request, and the install or removal of the
 * main app. updateWidget renders the city, icon, temperature and first day's range into a
 * RemoteViews, and bindClickActions attaches click targets that differ depending on whether the
 * main app is installed. Every change is pushed with partiallyUpdateAppWidget to all instances of
 * this provider, so separate pushes merge into the layout rather than replacing it.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.AppUtils;
import com.brinedor.weather.widget.util.BitmapUtils;
import com.brinedor.weather.widget.util.FontUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set by updateWidget once a model with current weather arrives; while it is true, onUpdate
     * skips reading the cached model.
     */
    private boolean weatherLoaded = false;

    /**
     * Sends an implicit broadcast that carries only the action and reaches any receiver registered
     * for it, such as MainActivity's; failures are printed, not rethrown.
     */
    public static void sendBroadcastAction(Context context, String action) {
        try {
            context.sendBroadcast(new Intent(action));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled; the custom actions pass through it and are handled by the
        // switch below.
        super.onReceive(context, intent);
        String action = intent.getAction();

        switch (action) {
            case "com.brinedor.weather.widget.merry.christmas.ACTION_UPDATE_WEATHER": {
                // The model arrives as a Parcelable extra; a missing extra yields null, which
                // updateWidget ignores.
                WeatherSetModel weatherSetModel = intent.getParcelableExtra("INTENT_KEY_DATA");

                updateWidget(context, -1, weatherSetModel);
                break;
            }
            case "com.brinedor.weather.widget.merry.christmas.CLICK_REFRESH": {
                AnalyticsLogger.logEvent("点击刷新按钮");
                refreshWidget(context);
                break;
            }
            case "com.brinedor.weather.widget.merry.christmas.INSTALLED_MAINAPP": {
                // On install, the setting icon and the background click are both pointed at
                // WeatherClientService.
                showSettingButton(context);
                setBackgroundClick(context);
                break;
            }
            case "com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP": {
                // On removal, the logo icon and the background click both send the click-widget
                // action to WeatherClientService.
                showLogoButton(context);
                resetBackgroundClick(context);
                break;
            }

        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each update pass restarts the 30-minute cycle and starts an immediate fetch, subject to
        // FeatureSwitches.
        PeriodicRefreshReceiver.scheduleRefresh(context);

        if (!weatherLoaded) {
            // Falls back to the cached model so the widget can show data before the service
            // replies; a null model leaves the layout untouched.
            WeatherSetModel weatherSetModel = WeatherDataManager.getInstance(context).getWeatherSetModel();
            if (weatherSetModel != null) {
                updateWidget(context, 0, weatherSetModel);
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AnalyticsLogger.logEvent("添加桌面小部件");
        // When the first instance is added, the refresh cycle starts.
        PeriodicRefreshReceiver.scheduleRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        AnalyticsLogger.logEvent("移除桌面小部件");
        // When the last instance is removed, the service is stopped and the alarm is cancelled.
        WeatherClientService.stop(context);
        PeriodicRefreshReceiver.cancelRefresh(context);
        super.onDisabled(context);
    }

    private void refreshWidget(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        // Swaps the refresh icon for the progress bar; these views are pushed at the end of the
        // method, and the timer task below reverses the swap.
        remoteViews.setViewVisibility(R.id.iv_refresh, View.GONE);
        remoteViews.setViewVisibility(R.id.progressbar, View.VISIBLE);
        // This also starts a fetch at once, as scheduleRefresh does.
        PeriodicRefreshReceiver.scheduleRefresh(context);
        // Each call creates its own Timer thread, which ends once the task has run.
        final Timer timer = new Timer();
        // restore the refresh button after five seconds
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progressbar, View.GONE);
                // The task builds its own RemoteViews and looks up the widget ids at the moment it
                // runs.
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
                timer.cancel();
            }
        };
        timer.schedule(task, 5000);

        // This push happens after the timer is scheduled, and both pushes target every instance of
        // this provider.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void updateWidget(Context context, int appWidgetId, WeatherSetModel weatherSetModel) {
        if (weatherSetModel == null) {
            return;
        }

        WeatherModel weatherModel = weatherSetModel.getWeatherModel();
        if (weatherModel == null) {
            return;
        }

        // This is set before the config check, so a null config still marks the data as loaded
        // while drawing nothing.
        weatherLoaded = true;

        WeatherConfig weatherConfig = App.getInstance().getWeatherConfig();
        if (weatherConfig == null) {
            return;
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Shows the content containers and hides the error view, which undoes any earlier error
        // state.
        remoteViews.setViewVisibility(R.id.relative, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.re_backgroud, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.ball, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);

        remoteViews.setTextViewText(R.id.tv_city, weatherModel.getCity());

        int temp_text = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);

        remoteViews.setImageViewResource(R.id.iv_icon, getWeatherIconRes(weatherModel.getWeatherIconID()));
        // Unit 0 uses getCurrentTemp and any other value uses getCurrentTempFah. The int cast
        // truncates toward zero, so 21.7 becomes "21°" and -3.6 becomes "-3°".
        if (weatherConfig.getTemperatureUnit() == 0) {
            remoteViews.setImageViewBitmap(R.id.iv_temp,
                    BitmapUtils.createTextBitmap(context, String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTemp()),
                            FontUtils.getTypeface(), temp_text,
                            App.getInstance().getResources().getColor(R.color.temp_color)));
        } else {
            remoteViews.setImageViewBitmap(R.id.iv_temp,
                    BitmapUtils.createTextBitmap(context,
                            String.format(Locale.ENGLISH, "%d°", (int) weatherModel.getCurrentTempFah()),
                            FontUtils.getTypeface(), temp_text,
                            App.getInstance().getResources().getColor(R.color.temp_color)));
        }

        // bindClickActions pushes the icon and background changes itself and only adds the refresh
        // click to remoteViews, which this method pushes at the end.
        bindClickActions(context, remoteViews);

        WeatherDailyModel weatherDailyModel = weatherSetModel.getDailyModel();
        if (weatherDailyModel != null && weatherDailyModel.getWeathers() != null) {
            List<WeatherDailyModel.WeatherDailyInfo> weatherDailyInfos;
            // Caps the list at six entries, but only index 0 is used; an empty list leaves
            // tv_max_min unchanged.
            if (weatherDailyModel.getWeathers().size() > 6) {
                weatherDailyInfos = weatherDailyModel.getWeathers().subList(0, 6);
            } else {
                weatherDailyInfos = weatherDailyModel.getWeathers();
            }

            for (int i = 0; i < weatherDailyInfos.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weatherDailyInfos.get(i);
                if (i == 0) {
                    if (weatherConfig.getTemperatureUnit() == 0) {
                        // Example: a first day with a max of 28.9 and a min of 17.2 shows
                        // "28°/17°".
                        remoteViews.setTextViewText(R.id.tv_max_min,
                                String.format(Locale.ENGLISH, "%d°/%d°",
                                        (int) weatherDailyInfo.getTempMax(),
                                        (int) weatherDailyInfo.getTempMin()));
                    } else {
                        remoteViews.setTextViewText(R.id.tv_max_min,
                                String.format(Locale.ENGLISH, "%d°/%d°",
                                        (int) weatherDailyInfo.getTempMaxFah(),
                                        (int) weatherDailyInfo.getTempMinFah()));
                    }
                }
            }
        }

        // The partial update merges these views into each instance's existing layout instead of
        // replacing it.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * Maps a weather id to an icon. The odd ids 1, 3 and 5 get night variants, and several ids
     * share an icon (11 to 14 and 19 give rain; 15, 17 and 18 give snow). Any id not listed,
     * including 0 and 20, keeps the clear default.
     */
    public int getWeatherIconRes(int weatherID) {
        int waether_icon = R.mipmap.clear;
        switch (weatherID) {
            case 1:
                waether_icon = R.mipmap.nt_clear;
                break;
            case 2:
                waether_icon = R.mipmap.fewclouds;
                break;
            case 3:
                waether_icon = R.mipmap.nt_fewclouds;
                break;
            case 4:
                waether_icon = R.mipmap.scatteredclouds;
                break;
            case 5:
                waether_icon = R.mipmap.nt_scatteredclouds;
                break;
            case 6:
                waether_icon = R.mipmap.brokenclouds;
                break;
            case 7:
                waether_icon = R.mipmap.brokenclouds;
                break;
            case 8:
                waether_icon = R.mipmap.fog;
                break;
            case 9:
                waether_icon = R.mipmap.fog;
                break;
            case 10:
                waether_icon = R.mipmap.hazy;
                break;
            case 11:
                waether_icon = R.mipmap.rain;
                break;
            case 12:
                waether_icon = R.mipmap.rain;
                break;
            case 13:
                waether_icon = R.mipmap.rain;
                break;
            case 14:
                waether_icon = R.mipmap.rain;
                break;
            case 15:
                waether_icon = R.mipmap.snow;
                break;
            case 16:
                waether_icon = R.mipmap.tstorms;
                break;
            case 17:
                waether_icon = R.mipmap.snow;
                break;
            case 18:
                waether_icon = R.mipmap.snow;
                break;
            case 19:
                waether_icon = R.mipmap.rain;
                break;
        }
        return waether_icon;
    }

    public void openMainApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
            // Uses the same launch flags as InstallationReceiver; any failure, including the
            // package having no launch intent, is printed and ignored.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLogoButton(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Sets the icon as the view's background through the reflective setInt call, not as an
        // image source.
        remoteViews.setInt(R.id.iv_setting, "setBackgroundResource", R.mipmap.weather_logo);
        try {
            // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntents are told apart by their
            // Intent's action, so the click-widget, click-setting and click-refresh intents do not
            // replace one another, while the logo and background clicks share one.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0,
                    new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.merry.christmas.CLICK_WIDGET"),
                    PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void showSettingButton(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Same view as in showLogoButton but with the setting image; a click starts the service
        // with the click-setting action.
        remoteViews.setInt(R.id.iv_setting, "setBackgroundResource", R.mipmap.setting);
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context,
                0,
                new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.merry.christmas.CLICK_SETTING"),
                PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);

    }

    public void resetBackgroundClick(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        try {
            // Without the main app, the background uses the same click-widget action as the logo
            // icon.
            remoteViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0,
                            new Intent(context, WeatherClientService.class)
                                    .setAction("com.brinedor.weather.widget.merry.christmas.CLICK_WIDGET"),
                            PendingIntent.FLAG_UPDATE_CURRENT)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void setBackgroundClick(Context context) {
        final RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // The binding is identical to resetBackgroundClick; the installed and removed cases differ
        // only in the icon set by showSettingButton or showLogoButton.
        remoteViews.setOnClickPendingIntent(R.id.re_backgroud, PendingIntent.getService(context, 0,
                        new Intent(context, WeatherClientService.class)
                                .setAction("com.brinedor.weather.widget.merry.christmas.CLICK_WIDGET"),
                        PendingIntent.FLAG_UPDATE_CURRENT)
        );

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * isMainAppInstalled picks the logo or the setting button, and then the background click; each
     * choice pushes its own partial update.
     */
    private void bindClickActions(Context context, RemoteViews remoteViews) {
        if (!AppUtils.isMainAppInstalled(context)) {
            showLogoButton(context);
        } else {
            showSettingButton(context);
        }

        if (!AppUtils.isMainAppInstalled(context)) {
            resetBackgroundClick(context);
        } else {
            setBackgroundClick(context);
        }

        // The refresh click starts WeatherClientService with the refresh action rather than
        // broadcasting to this provider, and it takes effect only once the caller pushes
        // remoteViews.
        Intent intent = new Intent(context, WeatherClientService.class);
        intent.setAction("com.brinedor.weather.widget.merry.christmas.CLICK_REFRESH");
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh,
                PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }


}
