/*
 * Stand-in for the home screen that hosts the widget on a phone, and for the phone's app widget
 * service. Robolectric's ShadowAppWidgetManager drops partial updates, which is how the widget sends
 * all of its updates; as the service does, this merges each into the views that it keeps for the
 * widget (a first one is kept whole), and the home screen applies what is kept. Test class path only
 * (robolectric.properties names it).
 */
package com.brinedor.weather.widget.host;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class ShadowHomeScreen extends ShadowAppWidgetManager {

    private final Map<Integer, RemoteViews> kept = new HashMap<>();

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            kept.merge(appWidgetId, views, (whole, part) -> {
                whole.mergeRemoteViews(part);
                return whole;
            });
            updateAppWidget(appWidgetId, kept.get(appWidgetId));
        }
    }
}
