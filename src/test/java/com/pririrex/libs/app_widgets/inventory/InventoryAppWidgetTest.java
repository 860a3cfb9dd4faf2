/*
 * Robolectric tests for the inventory widget. Each item is a row written through
 * InventoryAppWidgetActivitiesProvider: a widget id, a slot order, a target activity and an icon
 * uri. The row inserts start updaters that draw the icons into numbered slot views. The tests read
 * the result from the AppWidgetManager shadow, finding slot views by resource name and judging
 * each icon by its centre pixel. Where a test must control which ids the updater gets, it drops
 * the services that the inserts queued and then starts its own.
 */
package com.pririrex.libs.app_widgets.inventory;

import static com.pririrex.dashboard.Launcher.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.dashboard.Launcher;
import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProvider;
import com.pririrex.libs.app_widgets.inventory.services.InventoryAppWidgetsUpdaterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import bratania.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class InventoryAppWidgetTest {

    /**
     * Target of the filled slots, compared with the component of the intent a tap starts.
     */
    private static final ComponentName APP = new ComponentName("com.example.notes",
            "com.example.notes.MainActivity");

    /**
     * Writes a 16x16 PNG filled with color into the cache directory and returns its file uri. The
     * file is named by the colour's int value, so Color.RED gives "icon-65536.png". iconColor
     * samples (8, 8), which lies inside this square.
     */
    private static String icon(int color) throws Exception {
        final File file = new File(app().getCacheDir(), "icon" + color + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file).toString();
    }

    /** Writes an item through the provider, as the user's choice does. */
    private static void addItem(int appWidgetId, int order, ComponentName app, String iconUri) {
        final ContentValues values = new ContentValues();
        values.put("app_widget_id", appWidgetId);
        values.put("item_order", order);
        // A null app leaves package and class null, which makes an item with no tap target.
        values.put("package", app == null ? null : app.getPackageName());
        values.put("class", app == null ? null : app.getClassName());
        values.put("icon_uri", iconUri);
        app().getContentResolver().insert(SimpleContract.getContentUri(app(),
                InventoryAppWidgetActivitiesProvider.class,
                InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class), values);
    }

    private static View slot(int appWidgetId, String name) {
        // Resolves the id by name at run time: "slot_2" becomes nw__inventory_app_widget__slot_2
        // in the app's package.
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(appWidgetId)
                .findViewById(app().getResources().getIdentifier(
                        "nw__inventory_app_widget__" + name, "id", app().getPackageName()));
    }

    private static int iconColor(int appWidgetId, int slot) {
        final BitmapDrawable icon = (BitmapDrawable)
                ((ImageView) slot(appWidgetId, "slot_" + slot)).getDrawable();
        // A slot without a bitmap yields 0, transparent black, which no test icon uses. The cast
        // expects a BitmapDrawable or no drawable at all.
        return icon == null || icon.getBitmap() == null ? 0 : icon.getBitmap().getPixel(8, 8);
    }

    @Test
    public void placedWidgetShowsItsItemsInTheirSlots() throws Exception {
        final int appWidgetId = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        // A second widget shows that rows appear only in the widget whose id they carry.
        final int other = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        // The rows are inserted out of order and order 1 is left out, so the slots must follow
        // item_order, not insertion order.
        addItem(appWidgetId, 2, APP, icon(Color.RED));
        addItem(appWidgetId, 0, null, icon(Color.BLUE));
        Launcher.runStartedServices();

        assertEquals(Color.BLUE, iconColor(appWidgetId, 0));
        assertEquals(0, iconColor(appWidgetId, 1));
        assertEquals(Color.RED, iconColor(appWidgetId, 2));
        assertTrue(slot(appWidgetId, "slot_container_2").hasOnClickListeners());
        // A slot without package or class, and an empty one, get no tap target.
        assertFalse(slot(appWidgetId, "slot_container_0").hasOnClickListeners());
        assertFalse(slot(appWidgetId, "slot_container_1").hasOnClickListeners());
        // The items show in their widget only.
        assertEquals(0, iconColor(other, 2));
        // The content view has a background once the widget is drawn.
        assertTrue(slot(appWidgetId, "content").getBackground() != null);
    }

    @Test
    public void rowWithoutIconAfterARowWithOneShowsNoIcon() throws Exception {
        final int appWidgetId = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        addItem(appWidgetId, 0, APP, icon(Color.RED));
        // An empty uri and then a uri of a file that does not exist. Both slots must stay without
        // an icon rather than keep row 0's bitmap.
        addItem(appWidgetId, 1, APP, "");
        addItem(appWidgetId, 2, APP, Uri.fromFile(new File(app().getCacheDir(), "missing.png")).toString());
        Launcher.runStartedServices();

        assertEquals(Color.RED, iconColor(appWidgetId, 0));
        assertEquals(0, iconColor(appWidgetId, 1));
        assertEquals(0, iconColor(appWidgetId, 2));
    }

    @Test
    public void tapOnAFilledSlotLaunchesTheApp() throws Exception {
        final int appWidgetId = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        addItem(appWidgetId, 1, APP, icon(Color.GREEN));
        Launcher.runStartedServices();

        // Clicking the container fires its pending intent, which the service turns into a launcher
        // intent for APP.
        Launcher.click(appWidgetId, slot(appWidgetId, "slot_container_1").getId());
        Launcher.runStartedServices();

        final Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(APP, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void rowPastTheSlotsIsIgnoredAndUnboundIdsAreSkipped() throws Exception {
        final int appWidgetId = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        Launcher.runStartedServices();
        // Order 4 lies past the slots and must be ignored. Order 3 for this widget is the row that
        // must show.
        addItem(appWidgetId, 4, APP, icon(Color.RED));
        addItem(appWidgetId, 3, APP, icon(Color.YELLOW));
        // A row for 999, an id no widget is bound to.
        addItem(999, 3, APP, icon(Color.RED));
        // The updates that the new rows started are dropped; only the test's own update runs.
        Launcher.dropStartedServices();
        // 999 comes first, so the bound widget still showing yellow at slot 3 proves that the
        // unbound id was skipped and did not stop the run.
        InventoryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(app(), 999,
                appWidgetId).start();
        Launcher.runStartedServices();

        assertEquals(Color.YELLOW, iconColor(appWidgetId, 3));
    }

    @Test
    public void updateWithoutIdsDoesNothing() throws Exception {
        final int appWidgetId = Launcher.placeWidget(InventoryAppWidgetProvider.class, null);
        Launcher.runStartedServices();
        addItem(appWidgetId, 0, APP, icon(Color.RED));
        // The updates that the new rows started are dropped; only the test's own update runs.
        Launcher.dropStartedServices();
        // An update intent with no ids. Since the insert's own update was dropped, slot 0 stays
        // empty only if this request draws nothing.
        app().startService(new Intent(InventoryAppWidgetsUpdaterService.ACTION_UPDATE_APP_WIDGETS,
                null, app(), InventoryAppWidgetsUpdaterService.class));
        Launcher.runStartedServices();

        assertEquals(0, iconColor(appWidgetId, 0));
    }
}
