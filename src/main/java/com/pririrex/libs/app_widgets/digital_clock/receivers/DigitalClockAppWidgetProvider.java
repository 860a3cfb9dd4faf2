package com.pririrex.libs.app_widgets.digital_clock.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.pririrex.libs.app_widgets.digital_clock.services.DigitalClockAppWidgetsUpdaterService;

/**
 * The provider of the digital clock widgets: starts their update, deletes their settings.
 */
public class DigitalClockAppWidgetProvider extends AppWidgetProvider {

    /** Every provider of digital clock widgets; the second one's widgets are alternate. */
    public static final Class<?>[] ALL_APP_WIDGET_PROVIDER_CLASSES = {
            DigitalClockAppWidgetProvider.class, Alternate.class};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DigitalClockAppWidgetsUpdaterService.startToUpdateAppWidgets(context, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DigitalClockAppWidgetsUpdaterService.deleteAppWidgetSettings(context, appWidgetIds);
    }

    /**
     * The provider of the alternate widgets: its updates mark its widgets alternate, so they are
     * drawn with the alternate themes.
     */
    public static class Alternate extends DigitalClockAppWidgetProvider {

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                             int[] appWidgetIds) {
            context.startService(DigitalClockAppWidgetsUpdaterService.newIntentToUpdateAppWidgets(
                    context, appWidgetIds, true));
        }
    }
}
