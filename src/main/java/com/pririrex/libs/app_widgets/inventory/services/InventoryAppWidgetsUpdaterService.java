/*
 * Rebuilds the views of the inventory home-screen widgets from the rows stored in the activities
 * content provider. The nested IntentBuilder creates start intents with one of two actions.
 * onStartCommand hands matching intents to an AppWidgetsUpdater through executeCommand. Its run
 * method resolves widget ids, picks each widget's theme, and queries that widget's rows to fill
 * each slot with an icon and a launch click. It then clears slots that no row filled, pushes the
 * views to AppWidgetManager, and finally sends the intent's post pending intents unless the thread
 * was interrupted.
 */
package com.pririrex.libs.app_widgets.inventory.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.inventory.providers.InventoryAppWidgetActivitiesProvider;
import com.pririrex.libs.app_widgets.inventory.providers.LibSettings;
import com.pririrex.libs.app_widgets.inventory.receivers.InventoryAppWidgetProvider;
import com.pririrex.libs.app_widgets.inventory.widgets.InventoryAppWidgetTheme;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.utils.Strings;
import bratania.android.wake_lock_service.IntentExecutorService;
import bratania.android.wake_lock_service.WakeLockService;

import java.io.InputStream;

/**
 * Service for updating app widgets.
 */
public class InventoryAppWidgetsUpdaterService extends WakeLockService {

    /**
     * Fully qualified class name; it prefixes the actions and the extra key, and it is part of
     * every pending-intent key built in run.
     */
    private static final String CLASSNAME = InventoryAppWidgetsUpdaterService.class.getName();

    /**
     * Base data URI with the class name as authority; the builders append path segments to it so
     * that start intents can differ in their data, which Intent.filterEquals compares.
     */
    private static final Uri DUMMY_URI = new Uri.Builder().authority(CLASSNAME).build();

    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";
    public static final String ACTION_UPDATE_ALL_APP_WIDGETS = CLASSNAME + ".UPDATE_ALL_APP_WIDGETS";

    /**
     * Key of the int[] extra read only for ACTION_UPDATE_APP_WIDGETS; the all-widgets action
     * ignores it.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent cannot carry an action, so it goes straight to the superclass handling.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // Both actions use the same updater, which reads the action again to decide where the ids
        // come from; any other action falls through to the superclass.
        if (ACTION_UPDATE_APP_WIDGETS.equals(action) || ACTION_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            executeCommand(new AppWidgetsUpdater(intent));
            return START_NOT_STICKY; // Command will be executed in background.
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returning false tells WakeLockService not to hold a wake lock while the updater runs.
     */
    @Override
    protected boolean shouldUseWakeLock() {
        // We don't need to keep wake lock.
        return false;
    }

    //+------------------------------------------------------------------------------------------- HELPER CLASSES

    /**
     * Updater.
     */
    protected class AppWidgetsUpdater implements Runnable {

        /**
         * Start intent, kept to choose the id source and, at the end, to send its post pending
         * intents.
         */
        private final Intent mIntent;
        /**
         * Assigned at the start of run rather than in the constructor.
         */
        private AppWidgetManager mAppWidgetManager;

        public AppWidgetsUpdater(@NonNull final Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            mAppWidgetManager = AppWidgetManager.getInstance(getContext());
            int[] appWidgetIds = null;
            if (ACTION_UPDATE_ALL_APP_WIDGETS.equals(mIntent.getAction())) {
                // For the all-widgets action the ids come from the system, covering every placed
                // instance of InventoryAppWidgetProvider.
                appWidgetIds = mAppWidgetManager.getAppWidgetIds(
                        new ComponentName(getContext(), InventoryAppWidgetProvider.class));
            } else if (ACTION_UPDATE_APP_WIDGETS.equals(mIntent.getAction())) {
                // Is null when the caller never set the extra, which ends the run below.
                appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
            }

            // This return comes before the try block, so in this case sendPostPendingIntents is
            // not called.
            if (appWidgetIds == null)
                return;

            InventoryAppWidgetTheme[] themes = InventoryAppWidgetTheme.getThemes(getContext());
            Bitmap itemIcon;
            int slotIndex;

            // One content URI serves every widget; the rows of each widget are selected by its id
            // in the query below.
            Uri appWidgetActivitiesUri = SimpleContract.getContentUri(getContext(),
                    InventoryAppWidgetActivitiesProvider.class,
                    InventoryAppWidgetActivitiesProvider.InventoryAppWidgetActivities.class);

            Cursor data;
            String iconUriText;
            String packageName;
            String className;

            try {
                for (int appWidgetId : appWidgetIds) {
                    // Placeholder ids in the array are skipped without touching any view.
                    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
                        continue;

                    // A null info means the id no longer belongs to a placed widget, for example
                    // one just removed, so no view is built for it.
                    if (mAppWidgetManager.getAppWidgetInfo(appWidgetId) == null)
                        continue;

                    // The stored index picks a theme; with 3 themes a stored 5 or -1 falls back to
                    // themes[0].
                    int themeIndex = LibSettings.InventoryAppWidgets.getThemeIndex(getContext(),
                            appWidgetId); // Load the theme index of this App Widget

                    /**
                     * Fall back to the first theme if the index is out of range.
                     */
                    if (themeIndex < 0 || themeIndex >= themes.length)
                        themeIndex = 0;

                    InventoryAppWidgetTheme appWidgetTheme = themes[themeIndex];
                    // A fresh RemoteViews from the theme layout is built per widget, so nothing
                    // set for one widget carries over to the next.
                    RemoteViews appWidgetView = new RemoteViews(getPackageName(),
                            appWidgetTheme.appWidgetLayoutRes);

                    /**
                     * Update widget's background.
                     */
                    appWidgetView.setInt(appWidgetTheme.contentViewId,
                            "setBackgroundResource",
                            appWidgetTheme.backgroundRes);
                    /**
                     * Update slots' background.
                     */
                    for (InventoryAppWidgetTheme.Slot slot : appWidgetTheme.slots) {
                        // Each slot container gets the theme's background even if no row later
                        // fills the slot.
                        appWidgetView.setInt(slot.containerId,
                                "setBackgroundResource",
                                slot.backgroundRes);
                    }

                    /**
                     * Query all data for each slot.
                     */
                    boolean[] isUpdated = new boolean[appWidgetTheme.slots.length];
                    // Selects this widget's rows with a selection string that Strings.join builds
                    // from the column name, '=' and the id, with no selection arguments; the
                    // isUpdated flags above record which slot indexes a row reached.
                    data = getContentResolver().query(appWidgetActivitiesUri,
                            new String[]{
                                    "icon_uri",
                                    "item_order",
                                    "package",
                                    "class"},
                            Strings.join("app_widget_id", '=', appWidgetId),
                            null,
                            null);
                    // Cleared per widget so that the finally block never recycles again a bitmap
                    // already recycled for the previous widget when this widget has no rows.
                    itemIcon = null;

                    try {
                        if (data != null && data.moveToFirst()) {
                            do {
                                // item_order is used directly as the slot index into the theme's
                                // slots array.
                                int pos = data.getInt(data.getColumnIndex("item_order"));

                                // A row ordered past the theme's last slot is ignored; in a
                                // do-while, continue still evaluates moveToNext, so the loop goes
                                // on with the next row.
                                if (pos >= appWidgetTheme.slots.length)
                                    continue;

                                // Marks the slot as filled so the reset loop below leaves it
                                // alone.
                                isUpdated[pos] = true;

                                iconUriText = data.getString(data.getColumnIndex("icon_uri"));
                                packageName = data.getString(data.getColumnIndex("package"));
                                className = data.getString(data.getColumnIndex("class"));

                                // Reset for each row so a row without a decodable icon never
                                // shows the previous row's icon.
                                itemIcon = null;
                                if (!TextUtils.isEmpty(iconUriText)) {
                                    try {
                                        // The icon is read through the content resolver; any
                                        // failure to open or decode leaves itemIcon null, so the
                                        // slot shows no image.
                                        InputStream is = getContentResolver().openInputStream(Uri.parse(iconUriText));
                                        try {
                                            // decodeStream returns null for data it cannot decode,
                                            // which also yields an empty slot image.
                                            itemIcon = BitmapFactory.decodeStream(is);
                                        } finally {
                                            if (is != null)
                                                is.close();
                                        }
                                    } catch (Throwable t) {
                                        // TODO: remove these trace lines in production.
                                        t.printStackTrace();
                                    }
                                }

                                // Update the image.
                                appWidgetView.setImageViewBitmap(appWidgetTheme.slots[pos].slotId, itemIcon);

                                // Now on click.
                                if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
                                    // The component given by the row's package and class becomes
                                    // the launch target of the slot.
                                    ComponentName componentName = new ComponentName(packageName, className);
                                    // Wraps a launcher-style MAIN intent for the component, marked
                                    // as an ACTIVITY target, in a pending intent.
                                    // FLAG_UPDATE_CURRENT lets an existing pending intent with the
                                    // same key take the new target intent.
                                    PendingIntent pendingIntent = new IntentExecutorService.IntentBuilder(
                                            getContext(),
                                            // We must specify a key to differentiate pending intents.
                                            // There's a case that slots's order was changed. So we need to include the
                                            // component name in order to make sure that key is unique if item at this
                                            // position was changed.
                                            Strings.join(CLASSNAME, appWidgetId, componentName))
                                            .setTargetIntent(new Intent(Intent.ACTION_MAIN)
                                                    .setComponent(componentName)
                                                    .addCategory(Intent.CATEGORY_LAUNCHER)
                                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), IntentExecutorService.IntentType.ACTIVITY)
                                            .buildPendingIntent(0,
                                                    PendingIntent.FLAG_UPDATE_CURRENT);
                                    // The click goes on the slot container, not the image view, so
                                    // the whole slot area is tappable.
                                    appWidgetView.setOnClickPendingIntent(appWidgetTheme.slots[pos].containerId,
                                            pendingIntent);
                                } else {
                                    // A row without both package and class still shows its icon
                                    // but gets no click action.
                                    appWidgetView.setOnClickPendingIntent(appWidgetTheme.slots[pos].containerId,
                                            null);
                                }
                            } while (data.moveToNext());
                        }

                        /**
                         * Reset the slots that users didn't choose an item.
                         */
                        for (slotIndex = 0; slotIndex < isUpdated.length; slotIndex++)
                            if (!isUpdated[slotIndex]) {
                                // Slots that no row reached get an empty image, with the same
                                // cleanup for their click target on the next line.
                                appWidgetView.setImageViewBitmap(appWidgetTheme.slots[slotIndex].slotId, null);
                                // Removing the click means tapping an empty slot launches nothing.
                                appWidgetView.setOnClickPendingIntent(appWidgetTheme.slots[slotIndex].containerId, null);
                            }

                        // Sends the complete view set of this widget, replacing whatever it showed
                        // before.
                        mAppWidgetManager.updateAppWidget(appWidgetId, appWidgetView);
                    } finally {
                        // Runs after updateAppWidget, or when an exception leaves this widget's
                        // block, so the cursor is closed in both cases.
                        if (data != null)
                            data.close();
                        // Only the bitmap in itemIcon is recycled here, which is the one decoded
                        // for the last row processed.
                        if (itemIcon != null)
                            itemIcon.recycle();
                    }
                }
            } finally {
                // Sits in the outer finally, so the post pending intents go out even when an
                // exception stops the loop, unless the thread was interrupted.
                if (!Thread.currentThread().isInterrupted()) {
                    sendPostPendingIntents(mIntent);
                }
            }
        }
    }

    //+------------------------------------------------------------------------------------------- INTENT BUILDER

    /**
     * An intent builder to build intent for this Service.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * Creates a new {@link IntentBuilder} to build an Intent to update
         * <var>appWidgetIds</var>.
         *
         * @param context      a context.
         * @param appWidgetIds specify the App Widget IDs to update.
         * @return a builder.
         */
        @NonNull
        public static InventoryAppWidgetsUpdaterService.IntentBuilder newAppWidgetsUpdater(
                @NonNull Context context, @NonNull int... appWidgetIds) {
            // Each request has its own Uri, so that separate requests can be distinguished.
            Uri uri = DUMMY_URI.buildUpon()
                    .appendPath(ACTION_UPDATE_APP_WIDGETS)
                    .appendPath(Long.toString(System.currentTimeMillis()))
                    .build();

            // The millisecond path segment gives each request its own data URI; a caller passing
            // no ids gets an empty array, so the loop in run does nothing.
            return new InventoryAppWidgetsUpdaterService.IntentBuilder(context,
                    ACTION_UPDATE_APP_WIDGETS,
                    uri)
                    .setAppWidgetIds(appWidgetIds);
        }

        /**
         * Creates a new {@link IntentBuilder} to build an Intent to update
         * all App Widgets that were added to system.
         *
         * @param context a context.
         * @return a builder.
         */
        @NonNull
        public static InventoryAppWidgetsUpdaterService.IntentBuilder newAllAppWidgetsUpdater(
                @NonNull Context context) {
            // The all-widgets URI has a fixed path, so every such intent carries the same action
            // and data.
            return new InventoryAppWidgetsUpdaterService.IntentBuilder(context,
                    ACTION_UPDATE_ALL_APP_WIDGETS,
                    DUMMY_URI.buildUpon()
                            .appendPath(ACTION_UPDATE_ALL_APP_WIDGETS)
                            .build());
        }

        /**
         * Private, so intents are only made through the two factory methods, each of which gives
         * an action and a data URI.
         */
        private IntentBuilder(@NonNull Context context,
                              @Nullable String action,
                              @Nullable Uri uri) {
            super(context, InventoryAppWidgetsUpdaterService.class, action, uri);
        }

        /**
         * The return type is inferred from the caller's target type through an unchecked cast,
         * which lets subclass builders chain calls.
         */
        @NonNull
        public <T extends InventoryAppWidgetsUpdaterService.IntentBuilder> T setAppWidgetIds(
                @NonNull int... appWidgetIds) {
            // Stores the array as EXTRA_APP_WIDGET_IDS, which run reads back with
            // getIntArrayExtra.
            getIntent().putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            return (T) this;
        }
    }

}
