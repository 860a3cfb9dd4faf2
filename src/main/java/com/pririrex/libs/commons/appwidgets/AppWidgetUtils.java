/*
 * Gathers the widget ids of several provider classes into one array. It asks AppWidgetManager for
 * each provider's ids and appends them in the order the providers are given.
 */
package com.pririrex.libs.commons.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * App widget helpers.
 */
public final class AppWidgetUtils {

    private AppWidgetUtils() {
    }

    /**
     * @return the ids of all app widgets of <var>providers</var>.
     */
    public static int[] getAppWidgetIdsAsArray(Context context, Class<?>[] providers) {
        final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] result = new int[0];
        for (Class<?> provider : providers) {
            final int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
            // Each pass copies the ids so far and then the new ones. Providers with ids {3} and
            // {5,7} give {3,5,7}, and an empty providers array gives an empty array.
            final int[] joined = new int[result.length + ids.length];
            System.arraycopy(result, 0, joined, 0, result.length);
            System.arraycopy(ids, 0, joined, result.length, ids.length);
            result = joined;
        }
        return result;
    }
}
