package com.pririrex.libs.app_widgets.inventory.widgets;

import android.content.Context;

import com.pririrex.libs.app_widgets.inventory.R;

/**
 * A theme of the inventory app widget: its layout, background and slots.
 */
public class InventoryAppWidgetTheme {

    /**
     * A slot of the app widget, which shows one item.
     */
    public static class Slot {

        /** The view that holds the slot; a tap on it launches the item. */
        public final int containerId;

        public final int backgroundRes;

        /** The image view of the item's icon. */
        public final int slotId;

        public Slot(int containerId, int backgroundRes, int slotId) {
            this.containerId = containerId;
            this.backgroundRes = backgroundRes;
            this.slotId = slotId;
        }
    }

    public final int appWidgetLayoutRes;

    /** The view that takes the background. */
    public final int contentViewId;

    public final int backgroundRes;

    public final Slot[] slots;

    public InventoryAppWidgetTheme(int appWidgetLayoutRes, int contentViewId, int backgroundRes,
                                  Slot[] slots) {
        this.appWidgetLayoutRes = appWidgetLayoutRes;
        this.contentViewId = contentViewId;
        this.backgroundRes = backgroundRes;
        this.slots = slots;
    }

    /**
     * @return the themes, indexed by the app widgets' theme index.
     */
    public static InventoryAppWidgetTheme[] getThemes(Context context) {
        final int slotBackground = R.drawable.nw__inventory_app_widget__bgr_slot;
        return new InventoryAppWidgetTheme[]{
                new InventoryAppWidgetTheme(R.layout.nw__inventory_app_widget,
                        R.id.nw__inventory_app_widget__content,
                        R.drawable.nw__inventory_app_widget__bgr, new Slot[]{
                        new Slot(R.id.nw__inventory_app_widget__slot_container_0, slotBackground,
                                R.id.nw__inventory_app_widget__slot_0),
                        new Slot(R.id.nw__inventory_app_widget__slot_container_1, slotBackground,
                                R.id.nw__inventory_app_widget__slot_1),
                        new Slot(R.id.nw__inventory_app_widget__slot_container_2, slotBackground,
                                R.id.nw__inventory_app_widget__slot_2),
                        new Slot(R.id.nw__inventory_app_widget__slot_container_3, slotBackground,
                                R.id.nw__inventory_app_widget__slot_3)})};
    }
}
