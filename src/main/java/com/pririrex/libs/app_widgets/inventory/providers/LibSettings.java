package com.pririrex.libs.app_widgets.inventory.providers;

import android.content.Context;

/**
 * Settings of the inventory app widgets.
 */
public final class LibSettings {

    private static final String PREFERENCES = LibSettings.class.getName();

    private LibSettings() {
    }

    /**
     * Per app widget settings.
     */
    public static final class InventoryAppWidgets {

        private InventoryAppWidgets() {
        }

        /**
         * @return the stored theme index of the app widget, else {@code 0}.
         */
        public static int getThemeIndex(Context context, int appWidgetId) {
            return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                    .getInt("theme_index_" + appWidgetId, 0);
        }
    }
}
