package com.pririrex.libs.app_widgets.material_battery_widget.receivers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.pririrex.libs.app_widgets.material_battery_widget.services.MaterialBatteryAppWidgetsUpdaterService;

/**
 * The battery App-Widget providers. Each nested provider gives its widgets one theme
 * (see {@link com.pririrex.libs.app_widgets.material_battery_widget.tools.AppWidgetTheme}); all of
 * them start {@link MaterialBatteryAppWidgetsUpdaterService} to draw their widgets.
 */
public abstract class MaterialBatteryAppWidgetProvider extends AppWidgetProvider {

    /**
     * The providers, in the order of their themes: the index is the theme's style (0 to 5).
     */
    public static final Class<?>[] ALL_APP_WIDGET_PROVIDER_CLASSES = {
            Circle.class, Rectangle.class, RectangleOutline.class, RectangleNotched.class,
            CustomCircle.class, CustomRectangle.class};

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        MaterialBatteryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(context)
                .setAppWidgetIds(appWidgetIds).start();
    }

    /**
     * Style 0: a ring on a disc.
     */
    public static class Circle extends MaterialBatteryAppWidgetProvider {
    }

    /**
     * Style 1: a filled battery with a background.
     */
    public static class Rectangle extends MaterialBatteryAppWidgetProvider {
    }

    /**
     * Style 2: a battery outline.
     */
    public static class RectangleOutline extends MaterialBatteryAppWidgetProvider {
    }

    /**
     * Style 3: a filled battery with a border with notched corners.
     */
    public static class RectangleNotched extends MaterialBatteryAppWidgetProvider {
    }

    /**
     * Style 4: a circle drawn from images.
     */
    public static class CustomCircle extends MaterialBatteryAppWidgetProvider {
    }

    /**
     * Style 5: a rectangle drawn from images.
     */
    public static class CustomRectangle extends MaterialBatteryAppWidgetProvider {
    }
}
