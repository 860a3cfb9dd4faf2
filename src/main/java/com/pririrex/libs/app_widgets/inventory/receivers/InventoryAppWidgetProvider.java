/*
 * Handles the system's update broadcast for inventory widgets by passing the IDs to
 * InventoryAppWidgetsUpdaterService, which draws them.
 */
package com.pririrex.libs.app_widgets.inventory.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.pririrex.libs.app_widgets.inventory.services.InventoryAppWidgetsUpdaterService;

/**
 * The inventory app widget's provider.
 */
public class InventoryAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only the IDs given here are redrawn, unlike after provider writes, which redraw every
        // widget.
        InventoryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context, appWidgetIds)
                .start();
    }
}
