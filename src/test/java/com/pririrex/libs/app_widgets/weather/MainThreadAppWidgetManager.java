package com.pririrex.libs.app_widgets.weather;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.pririrex.dashboard.SystemAppWidgetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The launcher applies pushed views on its own main thread, as on a device: a list's remote adapter
 * needs a Looper, and the updater pushes from its worker thread. (Belongs in SystemAppWidgetManager.)
 */
@Implements(AppWidgetManager.class)
public class MainThreadAppWidgetManager extends SystemAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (Looper.myLooper() == Looper.getMainLooper())
            super.updateAppWidget(appWidgetId, views);
        else
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
    }
}
