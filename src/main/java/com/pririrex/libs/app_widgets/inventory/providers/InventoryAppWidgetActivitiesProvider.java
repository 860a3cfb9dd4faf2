/*
 * Stores the items chosen for each inventory widget as rows through SimpleProvider, and after a
 * write asks InventoryAppWidgetsUpdaterService to redraw every inventory widget. An insert always
 * triggers the redraw, while an update or delete triggers it only when at least one row changed.
 */
package com.pririrex.libs.app_widgets.inventory.providers;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.pririrex.libs.app_widgets.inventory.services.InventoryAppWidgetsUpdaterService;

import bratania.android.simpleprovider.SimpleProvider;

/**
 * Holds the items that the user chose for each inventory app widget. A change updates every
 * inventory app widget.
 */
public class InventoryAppWidgetActivitiesProvider extends SimpleProvider {

    /**
     * One row per chosen item.
     */
    public static final class InventoryAppWidgetActivities implements BaseColumns {

        /**
         * Ties each row to the app widget whose slot it fills.
         */
        public static final String COLUMN_APP_WIDGET_ID = "app_widget_id";

        /** The slot of the item, from 0. */
        public static final String COLUMN_ITEM_ORDER = "item_order";

        /**
         * Together with COLUMN_CLASS, this names the chosen item's component.
         */
        public static final String COLUMN_PACKAGE = "package";

        public static final String COLUMN_CLASS = "class";

        public static final String COLUMN_ICON_URI = "icon_uri";

        private InventoryAppWidgetActivities() {
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row is written before the updater is started, so the redraw sees the new item.
        final Uri result = super.insert(uri, values);
        updateAllAppWidgets();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int result = super.update(uri, values, selection, selectionArgs);
        // A count of zero means no row changed, so the widgets are left as they are.
        if (result > 0)
            updateAllAppWidgets();
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int result = super.delete(uri, selection, selectionArgs);
        if (result > 0)
            updateAllAppWidgets();
        return result;
    }

    /**
     * Redraws all inventory widgets, not only the one whose rows changed.
     */
    private void updateAllAppWidgets() {
        InventoryAppWidgetsUpdaterService.IntentBuilder.newAllAppWidgetsUpdater(getContext())
                .start();
    }
}
