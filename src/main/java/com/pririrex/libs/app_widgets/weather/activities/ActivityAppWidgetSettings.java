package com.pririrex.libs.app_widgets.weather.activities;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetsUpdaterService;

/**
 * The settings screen of a weather widget, in its plainest form: opened for a widget, it accepts
 * the widget, starts its update and finishes. The settings are read from their store.
 */
public class ActivityAppWidgetSettings extends Activity {

    /**
     * @return an intent that opens the settings of the widget.
     */
    public static Intent newIntentToUpdateAppWidget(final Context context, final int appWidgetId) {
        return new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, null, context, ActivityAppWidgetSettings.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            WeatherAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(this, appWidgetId).start();
        }
        finish();
    }
}
