/*
 * Reacts to package added and removed broadcasts that concern the main weather app and ignores all
 * other packages. On install it broadcasts the installed-main-app action, launches the app and
 * starts the periodic weather refresh. On removal it broadcasts the remove action, which the
 * widget and MainActivity both handle by returning to their download state.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.util.AnalyticsLogger;
import com.brinedor.weather.widget.util.AppUtils;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getData() != null) {
            String action = intent.getAction();
            // The data URI has the form package:name, so the scheme-specific part is the package
            // name.
            String pkgName = intent.getData().getSchemeSpecificPart();

            switch (action) {
                case Intent.ACTION_PACKAGE_ADDED:
                    if ("com.brinedor.temperature.weather".equals(pkgName)) {
                        AnalyticsLogger.logEvent("激活天气主app");
                        WidgetProvider.sendBroadcastAction(context, "com.brinedor.weather.widget.merry.christmas.INSTALLED_MAINAPP");

                        // Re-checks through AppUtils before acting; if that check fails, neither
                        // the launch nor the refresh scheduling happens.
                        if (AppUtils.isMainAppInstalled(context)) {
                            PackageManager packageManager = context.getPackageManager();
                            try {
                                Intent mainIntent = packageManager.getLaunchIntentForPackage("com.brinedor.temperature.weather");
                                // NEW_TASK is required to start an activity from a receiver's
                                // context; CLEAR_TOP together with SINGLE_TOP reuses an existing
                                // instance that sits at the top of the task.
                                mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mainIntent);
                            } catch (Exception ignored) {

                            }

                            // Runs even when the launch throws, because the catch closes before
                            // this call.
                            PeriodicRefreshReceiver.scheduleRefresh(context);
                        }
                    }
                    break;
                case Intent.ACTION_PACKAGE_REMOVED:
                    if ("com.brinedor.temperature.weather".equals(pkgName)) {
                        AnalyticsLogger.logEvent("移除主天气app");
                        WidgetProvider.sendBroadcastAction(context, "com.brinedor.weather.widget.merry.christmas.REMOVE_MAINAPP");
                    }
                    break;
            }
        }
    }
}
