package com.pririrex.libs.app_widgets.digital_clock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pririrex.libs.app_widgets.digital_clock.services.DigitalClockAppWidgetsUpdaterService;

/**
 * Opened for a widget, accepts it ({@link #RESULT_OK} with its id), starts its update and
 * finishes.
 */
public class ActivityAppWidgetSettings extends Activity {

    /**
     * @return the intent that opens the settings of <var>appWidgetId</var>.
     */
    public static Intent newIntentToUpdateAppWidget(Context context, int appWidgetId) {
        // The id in the data keeps the widgets' PendingIntents (all request code 0) apart.
        return new Intent(context, ActivityAppWidgetSettings.class)
                .setData(Uri.fromParts("appwidget", String.valueOf(appWidgetId), null))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_OK,
                    new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            DigitalClockAppWidgetsUpdaterService.startToUpdateAppWidgets(this,
                    new int[]{appWidgetId});
        }
        finish();
    }
}
