package com.pririrex.libs.app_widgets.material_battery_widget.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pririrex.libs.app_widgets.material_battery_widget.services.MaterialBatteryAppWidgetsUpdaterService;

/**
 * The configure screen of a battery App-Widget, in its plainest form. Opened for a
 * widget ({@link AppWidgetManager#EXTRA_APPWIDGET_ID}), it accepts that widget, starts its update
 * and finishes; the settings are read from their store.
 */
public class ActivityAppWidgetSettings extends Activity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        MaterialBatteryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(this)
                .setAppWidgetIds(appWidgetId).start();
        finish();
    }

    /**
     * Builder of the intents that open this screen.
     */
    public static class IntentBuilder {

        private final Context mContext;
        private final Intent mIntent;

        /**
         * @param context     context.
         * @param appWidgetId ID of the App-Widget.
         * @return a builder of the intent that opens this screen for that widget.
         */
        @NonNull
        public static IntentBuilder newAppWidgetUpdater(@NonNull Context context, int appWidgetId) {
            return new IntentBuilder(context, appWidgetId);
        }

        private IntentBuilder(Context context, int appWidgetId) {
            mContext = context;
            mIntent = new Intent(context, ActivityAppWidgetSettings.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data keeps each widget's intent apart, and apart from the settings button's
            // intent (which has an action), so neither PendingIntent cancels or updates the other.
            mIntent.setData(Uri.parse(mIntent.toUri(Intent.URI_INTENT_SCHEME)));
        }

        /**
         * @return a {@link PendingIntent} that opens this screen.
         */
        @NonNull
        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getActivity(mContext, requestCode, mIntent, flags);
        }
    }
}
