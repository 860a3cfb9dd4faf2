package com.pririrex.dashboard;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The system's part of {@link AppWidgetManager#updateAppWidget(int, RemoteViews)}: the views
 * cross to the launcher as a parcelled copy, so the app may recycle its bitmaps once it pushed
 * them, as it does on a device, and the launcher applies them on its main thread.
 */
@Implements(AppWidgetManager.class)
public class SystemAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        final Parcel parcel = Parcel.obtain();
        final RemoteViews copy;
        try {
            views.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copy = RemoteViews.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        // The launcher applies the views on its own main thread.
        if (Looper.myLooper() == Looper.getMainLooper())
            super.updateAppWidget(appWidgetId, copy);
        else
            new Handler(Looper.getMainLooper()).post(
                    () -> super.updateAppWidget(appWidgetId, copy));
    }
}
