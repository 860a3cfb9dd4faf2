/*
 * Hands each update broadcast for weather widgets to the updater service. All the ids the system
 * passes go in one start, and no views are built here.
 */
package com.pririrex.libs.app_widgets.weather.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetsUpdaterService;

/**
 * The weather widgets' provider: an update starts the updater for the widgets.
 */
public class WeatherAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        WeatherAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds).start();
    }
}
