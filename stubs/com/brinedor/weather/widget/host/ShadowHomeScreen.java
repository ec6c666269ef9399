/*
 * Stand-in for the home screen that hosts the widget on a phone. Robolectric's
 * ShadowAppWidgetManager drops updates addressed to a provider's ComponentName, which is how the
 * widget sends all of its updates; this hands them to each of that provider's widgets, as the
 * phone's app widget service does. Test class path only (robolectric.properties names it).
 */
package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
