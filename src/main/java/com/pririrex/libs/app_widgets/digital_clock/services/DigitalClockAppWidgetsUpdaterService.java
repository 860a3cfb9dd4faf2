/*
 * Renders each digital clock app widget as a single bitmap of time, optional AM/PM part and
 * optional date, and pushes it to the home screen through AppWidgetManager. Static helpers build
 * the intents that reach onStartCommand. Update intents hand an AppWidgetsUpdater to
 * executeCommand, which redraws each widget and then schedules an update-all intent for the start
 * of the next minute while any widget still exists. A tap intent starts the component saved for
 * that widget, or the system date settings screen if none is saved. Per-widget choices such as
 * theme, fonts, colours, formats and shortcut are read from LibSettings and CommonSettings on
 * every redraw, so a changed setting shows up on the next minute tick.
 */
package com.pririrex.libs.app_widgets.digital_clock.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.digital_clock.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.digital_clock.R;
import com.pririrex.libs.app_widgets.digital_clock.receivers.DigitalClockAppWidgetProvider;
import com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings;
import com.pririrex.libs.commons.appwidgets.AppWidgetUtils;
import com.pririrex.libs.commons.utils.Bitmaps;
import com.pririrex.libs.commons.utils.CommonSettings;

import bratania.android.res.Font;
import bratania.android.simpleprovider.SimpleProvider;
import bratania.android.simpleprovider.services.CPOExecutor;
import bratania.android.wake_lock_service.CommandReceiver;
import bratania.android.wake_lock_service.WakeLockService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DigitalClockAppWidgetsUpdaterService extends WakeLockService {

    private static final String CLASSNAME =
            "com.pririrex.libs.app_widgets.digital_clock.services.DigitalClockAppWidgetsUpdaterService";

    /**
     * Base for the update-all data URI. Because that URI never changes, every update-all intent
     * matches the same PendingIntent, so rescheduling replaces the earlier pending update instead
     * of adding another one.
     */
    private static final Uri DUMMY_URI = new Uri.Builder().authority(CLASSNAME).build();

    /** w/o {@link #EXTRA_APP_WIDGET_IDS}, all the app widgets of this library is being updated. */
    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /** Always update all the app widgets. */
    public static final String ACTION_UPDATE_ALL_APP_WIDGETS = CLASSNAME
            + ".UPDATE_ALL_APP_WIDGETS";

    /**
     * Extra holding an int array of widget ids. If it is missing or null, AppWidgetsUpdater falls
     * back to every widget of the provider classes.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    /**
     * Boolean extra; when true, onStartCommand marks every id in EXTRA_APP_WIDGET_IDS as alternate
     * before redrawing.
     */
    public static final String EXTRA_APP_WIDGET_ALTERNATE = CLASSNAME + ".APP_WIDGET_ALTERNATE";

    public static final String ACTION_LAUNCH_APP_SHORTCUT = CLASSNAME + ".LAUNCH_APP_SHORTCUT";

    /**
     * Extra holding the int id of the tapped widget; newIntentToLaunchAppShortcut sets it, mainly
     * so that each widget's tap intent differs.
     */
    public static final String EXTRA_APP_WIDGET_ID = CLASSNAME + ".APP_WIDGET_ID";

    /**
     * Extra holding the ComponentName to start on a tap; it may be null, and then the date
     * settings screen is started instead.
     */
    public static final String EXTRA_APP_SHORTCUT = CLASSNAME + ".APP_SHORTCUT";

    public static final Intent newIntentToUpdateAppWidgets(Context context, int[] appWidgetIds,
                                                           boolean alternate) {
        Intent result = new Intent(ACTION_UPDATE_APP_WIDGETS, null, context,
                DigitalClockAppWidgetsUpdaterService.class);
        result.putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
        result.putExtra(EXTRA_APP_WIDGET_ALTERNATE, alternate);
        // Intent.filterEquals ignores extras but compares data, so storing the intent's own URI
        // form as its data makes intents with different ids or flags count as different
        // PendingIntents.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));

        return result;
    }

    public static final Intent newIntentToUpdateAllAppWidgets(Context context) {
        // No extras here; the fixed path under DUMMY_URI gives every update-all intent the same
        // identity.
        return new Intent(ACTION_UPDATE_ALL_APP_WIDGETS,
                DUMMY_URI.buildUpon().appendPath(ACTION_UPDATE_ALL_APP_WIDGETS).build(), context,
                DigitalClockAppWidgetsUpdaterService.class);
    }

    /**
     * Starts the service to update app widgets with some provided app widget ids. The
     * "alternate" extra is taken from the setting of the first app widget id.
     *
     * @param context      the context.
     * @param appWidgetIds the app widget ids. Set it to {@code null} to update all app widgets.
     */
    public static final void startToUpdateAppWidgets(Context context, int[] appWidgetIds) {
        // The alternate flag comes only from the first id: a null or empty array gives false, and
        // [7, 9] with widget 7 marked alternate gives true, so widget 9 also gets marked in
        // onStartCommand.
        context.startService(newIntentToUpdateAppWidgets(
                context, appWidgetIds, appWidgetIds != null && appWidgetIds.length > 0
                        && CommonSettings.isAppWidgetAlternate(appWidgetIds[0])));
    }

    public static final Intent newIntentToLaunchAppShortcut(Context context, int appWidgetId,
                                                            ComponentName appShortcut) {
        final Intent result = new Intent(ACTION_LAUNCH_APP_SHORTCUT, null, context,
                DigitalClockAppWidgetsUpdaterService.class);
        result.putExtra(EXTRA_APP_WIDGET_ID, appWidgetId);
        result.putExtra(EXTRA_APP_SHORTCUT, appShortcut);
        // Same data trick as above: with request code 0 in updateAppWidget, only the differing
        // data keeps one widget's tap intent from replacing another's.
        result.setData(Uri.parse(result.toUri(Intent.URI_INTENT_SCHEME)));

        return result;
    }

    /** Deletes app widget settings. */
    public static final void deleteAppWidgetSettings(Context context, int[] appWidgetIds) {
        // appWidgetIds must not be null, because the for-each loop dereferences it. Each id adds
        // one delete operation, and all of them go to the LibSettings provider in a single batch.
        final List<ContentProviderOperation> ops = new ArrayList<>();
        for (int appWidgetId : appWidgetIds)
            ops.add(LibSettings.DigitalClockAppWidgets.i.getCpoToDeleteSettings(context,
                    appWidgetId));

        CPOExecutor.IntentBuilder.newBatchOperations(context, null,
                SimpleProvider.getAuthorities(context, LibSettings.class)).addOperations(ops)
                .start();
    }

    @Override
    protected boolean shouldUseWakeLock() {
        // Updates run without a wake lock.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is handed to the base class untouched.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);

        final String action = intent.getAction();

        if (ACTION_UPDATE_APP_WIDGETS.equals(action)
                || ACTION_UPDATE_ALL_APP_WIDGETS.equals(action)) {
            // This is null for the update-all intent, which AppWidgetsUpdater reads as "all
            // widgets".
            final int[] appWidgetIds = intent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);

            // An update intent carrying the alternate flag marks every id it names as alternate,
            // before the updater reads the marks. The update-all intent carries no ids, so it
            // never does this.
            if (intent.getBooleanExtra(EXTRA_APP_WIDGET_ALTERNATE, false)
                    && appWidgetIds != null && appWidgetIds.length > 0) {
                int i, len;
                for (i = 0, len = appWidgetIds.length; i < len; i++)
                    CommonSettings.setAppWidgetAlternate(appWidgetIds[i], true);
            }
            // The ids are marked before this line, so the updater's theme lookup already sees the
            // alternate flag.
            executeCommand(new AppWidgetsUpdater(appWidgetIds));

            // If the process dies, the same update intent is delivered again.
            return START_REDELIVER_INTENT;

        } else if (ACTION_LAUNCH_APP_SHORTCUT.equals(action)) {
            // Keeps the service from stopping while the activity launch below is in progress.
            cancelScheduleToStopSelf();

            final Intent startAppShortcutIntent;
            final ComponentName defaultAppShortcut =
                    intent.getParcelableExtra(EXTRA_APP_SHORTCUT);
            // A null shortcut means nothing is configured, so the system date and time settings
            // screen is used.
            if (defaultAppShortcut == null)
                startAppShortcutIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
            else startAppShortcutIntent = new Intent().setComponent(defaultAppShortcut);
            // Starting an activity from a service context requires a new task.
            startAppShortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any launch failure, such as a component that no longer exists, is only logged, so
            // the stop check below still runs.
            try {
                startActivity(startAppShortcutIntent);
            } catch (final Throwable t) {
                Log.e(CLASSNAME, t.getMessage(), t);
            }

            // -1: no command is running
            if (getServiceState() == -1)
                scheduleToStopSelf();

            // A tap is a one-off action, so it is not redelivered after a restart.
            return START_NOT_STICKY;
        }

        // Unknown actions go to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One update pass: the constructor fixes the id list, run() redraws those widgets and then
     * reschedules, and the protected hooks let subclasses add to the views before and after they
     * are pushed.
     */
    protected class AppWidgetsUpdater implements Runnable {

        private final int[] mAppWidgetIds;

        private final AppWidgetManager mAppWidgetManager;

        public AppWidgetsUpdater(int[] appWidgetIds) {
            // Null means all widgets of every provider class, looked up once at construction;
            // widgets added later are picked up by the next scheduled pass.
            mAppWidgetIds = appWidgetIds != null
                    ? appWidgetIds
                    : AppWidgetUtils.getAppWidgetIdsAsArray(getContext(),
                    DigitalClockAppWidgetProvider.ALL_APP_WIDGET_PROVIDER_CLASSES);
            mAppWidgetManager = AppWidgetManager.getInstance(getContext());
        }

        @Override
        public void run() {
            // The finally block keeps the per-minute chain going even if drawing throws for one
            // widget.
            try {
                /* BEGIN: Update app widgets */
                updateAllAppWidgets();
                /* END: Update app widgets */

            } finally {
                /*
                 * While any app widget exists, schedule the next update at the start of the next
                 * minute.
                 */
                final int[] appWidgetIds = AppWidgetUtils.getAppWidgetIdsAsArray(getContext(),
                        DigitalClockAppWidgetProvider.ALL_APP_WIDGET_PROVIDER_CLASSES);

                // Once the last widget is removed nothing is scheduled, and the chain of updates
                // ends.
                if (appWidgetIds != null && appWidgetIds.length > 0) {
                    final Calendar calendar = Calendar.getInstance(); // in default timezone
                    // Moves to the next whole minute without clearing milliseconds. For example,
                    // 12:34:17.500 plus 43 s gives 12:35:00.500, so the redraw lands just after
                    // the minute changes.
                    calendar.add(Calendar.SECOND, 60 - calendar.get(Calendar.SECOND));

                    final Intent updaterIntent = newIntentToUpdateAllAppWidgets(getContext());
                    // FLAG_UPDATE_CURRENT on the fixed update-all intent reuses one PendingIntent,
                    // and its data URI is also passed as the command key.
                    CommandReceiver.scheduleCommand(
                            getContext(),
                            PendingIntent.getService(getContext(), 0,
                                    updaterIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                            updaterIntent.getData(), calendar.getTimeInMillis(), -1L);
                }
            }
        }

        protected void updateAllAppWidgets() {
            for (final int appWidgetId : mAppWidgetIds) {
                // Checked before each widget, so an interrupted pass stops between widgets and
                // leaves the rest on their previous image.
                if (Thread.currentThread().isInterrupted())
                    break;
                updateAppWidget(appWidgetId);
            }
        }

        protected void updateAppWidget(final int appWidgetId) {
            final AppWidgetProviderInfo providerInfo =
                    mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            // No provider info means the id is no longer bound to a widget, so it is skipped.
            if (providerInfo == null)
                return;

            // Alternate widgets draw from a separate theme list.
            final LibSettings.AppWidgets.Theme[] themes =
                    LibSettings.AppWidgets.getThemes(getContext(),
                            CommonSettings.isAppWidgetAlternate(appWidgetId));
            int themeIx = LibSettings.DigitalClockAppWidgets.i.getThemeIndex(getContext(),
                    appWidgetId);
            // An out-of-range stored index, for example 5 when only 3 themes exist, falls back to
            // theme 0.
            if (themeIx < 0 || themeIx >= themes.length)
                themeIx = 0;
            final LibSettings.AppWidgets.Theme theme = themes[themeIx];

            // The views are built from the provider's initial layout, and the image, settings
            // button and progress bar are then set by id.
            final RemoteViews views = new RemoteViews(getPackageName(), providerInfo.initialLayout);

            // Timing is logged only for diagnostics.
            long t1 = System.currentTimeMillis();
            final Bitmap bmDateTime = drawDateTime(providerInfo, appWidgetId, theme);
            Log.d("DCAW_05EE8FE9", "drawDateTime() >> "
                    + "rendered bitmap in "
                    + (System.currentTimeMillis() - t1) + "ms");

            views.setViewVisibility(R.id.nw__digital_clock_app_widget__image, View.VISIBLE);
            views.setImageViewBitmap(R.id.nw__digital_clock_app_widget__image, bmDateTime);

            final ComponentName appShortcut =
                    LibSettings.DigitalClockAppWidgets.i.getAppShortcut(getContext(),
                            appWidgetId);
            // The whole widget root opens the shortcut through this service, not directly, so a
            // missing component is caught and logged there.
            views.setOnClickPendingIntent(
                    R.id.nw__digital_clock_app_widget__root,
                    PendingIntent.getService(getContext(), 0,
                            newIntentToLaunchAppShortcut(getContext(), appWidgetId, appShortcut),
                            PendingIntent.FLAG_CANCEL_CURRENT));

            /* BEGIN: Settings button */
            if (LibSettings.DigitalClockAppWidgets.i.isButtonSettingsShown(getContext(),
                    appWidgetId)) {
                // Tapping the button opens the settings activity for this widget id.
                views.setOnClickPendingIntent(
                        R.id.nw__digital_clock_app_widget__image_settings,
                        PendingIntent.getActivity(getContext(), 0,
                                ActivityAppWidgetSettings.newIntentToUpdateAppWidget(getContext(),
                                        appWidgetId), PendingIntent.FLAG_CANCEL_CURRENT));
                views.setImageViewResource(
                        R.id.nw__digital_clock_app_widget__image_settings,
                        theme.resIcAppWidgetSettings);
                // 0x55 is 85 of 255, about one-third opacity. setImageAlpha is used on API 16 and
                // above, setAlpha below that.
                if (Build.VERSION.SDK_INT >= 16)
                    views.setInt(R.id.nw__digital_clock_app_widget__image_settings,
                            "setImageAlpha", 0x55);
                else
                    views.setInt(R.id.nw__digital_clock_app_widget__image_settings,
                            "setAlpha", 0x55);
                views.setViewVisibility(R.id.nw__digital_clock_app_widget__image_settings,
                        View.VISIBLE);
            } else views.setViewVisibility(R.id.nw__digital_clock_app_widget__image_settings,
                    View.GONE);
            /* END: Settings button */

            views.setViewVisibility(R.id.nw__digital_clock_app_widget__progress_bar, View.GONE);

            // The subclass hook runs after all standard views are set, so it can override them
            // before the push.
            onUpdateAppWidget(appWidgetId, theme, views);

            // Replaces the widget's whole view state with these views.
            mAppWidgetManager.updateAppWidget(appWidgetId, views);

            onAfterUpdatingAppWidget(appWidgetId, views);

            // The bitmap is recycled only after the manager has been handed the views.
            bmDateTime.recycle();
            System.gc();
        }

        /** Does nothing. */
        protected void onUpdateAppWidget(int appWidgetId, LibSettings.AppWidgets.Theme theme,
                                         RemoteViews views) {
        }


        /** Does nothing. */
        protected void onAfterUpdatingAppWidget(int appWidgetId, RemoteViews views) {
        }

        /**
         * Draws date/time into a new bitmap.
         */
        protected Bitmap drawDateTime(AppWidgetProviderInfo providerInfo,
                                      int appWidgetId,
                                      LibSettings.AppWidgets.Theme theme) {
            /* Reference size: minimum width of a 4-cell app widget */
            final float sizeAppWidget = getResources().getDimension(
                    R.dimen.nw_commons__app_widget_min_width_4_cells);


            /* BEGIN: Get background */
            int backgroundColor = 0;
            // Exactly one background source applies: a drawable when the theme lists drawables,
            // otherwise a colour.
            Drawable backgroundDrawable = null;
            // Stays all zero for colour backgrounds. For drawables it receives the drawable's
            // padding, which every later size check adds to the needed width and height.
            final Rect sizePadding = new Rect();
            if (theme.backgroundDrawableResIds == null) {
                // The per-widget colour falls back to the theme colour when none is saved.
                backgroundColor =
                        LibSettings.DigitalClockAppWidgets.i.getBackgroundColor(getContext(),
                                appWidgetId, theme.backgroundColor);
            } else {
                int i = LibSettings.DigitalClockAppWidgets.i.getBackgroundIndex(getContext(),
                        appWidgetId);
                // An out-of-range saved background index falls back to the first drawable.
                if (i < 0 || i >= theme.backgroundDrawableResIds.length)
                    i = 0;

                // The theme-aware getDrawable overload is used from API 22.
                if (Build.VERSION.SDK_INT >= 22)
                    backgroundDrawable = getResources().getDrawable(
                            theme.backgroundDrawableResIds[i], getContext().getTheme());
                else backgroundDrawable =
                        getResources().getDrawable(theme.backgroundDrawableResIds[i]);

                backgroundDrawable.getPadding(sizePadding);
            }
            // A transparent colour with no drawable means no background, and then the text may use
            // the full reference size rather than a fraction of it.
            final boolean needDrawingBackground =
                    backgroundDrawable != null || backgroundColor != Color.TRANSPARENT;
            /* END: Background */


            /* BEGIN: Fonts */
            final Font fontTime = theme.fonts[LibSettings.DigitalClockAppWidgets.i
                    .getFontIndex(getContext(), appWidgetId)];
            // The AM/PM font and the date font are chosen separately from the time font, all from
            // the theme's font list.
            final Font fontTimePeriod = theme.fonts[LibSettings.DigitalClockAppWidgets.i
                    .getAmpmFontIndex(getContext(), appWidgetId)];
            final int ixFontDate = LibSettings.DigitalClockAppWidgets.i
                    .getDateFontIndex(getContext(), appWidgetId);
            final Font fontDate = theme.fonts[ixFontDate];
            // No highlight font when the theme has no highlight list, or when the list is shorter
            // than the date font index.
            final Font fontHighlightDate = theme.highlightFonts == null
                    || ixFontDate >= theme.highlightFonts.length
                    ? null
                    : theme.highlightFonts[ixFontDate];

            final Typeface typefaceTime = fontTime.getTypeface(getContext());
            Typeface typefaceTimePeriod;
            // Equal fonts share one Typeface, so the same font is not loaded twice.
            if (fontTime.equals(fontTimePeriod))
                typefaceTimePeriod = typefaceTime;
            else
                typefaceTimePeriod = fontTimePeriod.getTypeface(getContext());

            Typeface typefaceDate = null;
            // Reuses the time or AM/PM typeface when the date font equals either one, and only
            // loads a new one otherwise.
            for (Font ff : new Font[] { fontTime, fontTimePeriod })
                if (fontDate.equals(ff)) {
                    typefaceDate = ff == fontTime ? typefaceTime : typefaceTimePeriod;
                    break;
                }
            if (typefaceDate == null)
                typefaceDate = fontDate.getTypeface(getContext());

            Typeface typefaceHighlightDate = null;
            // With no highlight font, the highlighted day uses a bold form of the date typeface.
            if (fontHighlightDate != null) {
                for (Font ff : new Font[] { fontTime, fontTimePeriod, fontDate })
                    if (fontHighlightDate.equals(ff)) {
                        typefaceHighlightDate =
                                ff == fontTime
                                        ? typefaceTime
                                        : ff == fontTimePeriod
                                        ? typefaceTimePeriod : typefaceDate;
                        break;
                    }

                if (typefaceHighlightDate == null)
                    typefaceHighlightDate = fontHighlightDate.getTypeface(getContext());
            } else typefaceHighlightDate = Typeface.create(typefaceDate, Typeface.BOLD);
            /* END: Fonts */


            /* BEGIN: Draw time & date */
            //<editor-fold desc="BEGIN: Draw time & date">
            final TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTypeface(typefaceTime);

            // One Date instance is used for both the time and the date, so they cannot disagree
            // across a minute boundary.
            final Date now = new Date();
            // 2 dp is the inset of the time and date from the edges; spaceMetric, twice that, is
            // added to every size check.
            final float _2dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                    getResources().getDisplayMetrics());
            final float spaceMetric = _2dp * 2;
            final Rect rect = new Rect();

            // <editor-fold desc="BEGIN: Measure text">
            int ixTimeFormat = LibSettings.DigitalClockAppWidgets.i.getTimeFormatIndex(getContext());
            // The time format index is read without a widget id and clamped to 0 when out of
            // range.
            if (ixTimeFormat < 0 || ixTimeFormat >= theme.timeFormats.length)
                ixTimeFormat = 0;
            // The split is limited to 2 at the first whitespace run: "10:45 PM" gives ["10:45",
            // "PM"], while "22:45" gives one part and no AM/PM bitmap.
            final String[] parts =
                    theme.timeFormats[ixTimeFormat].format(now).split("[\\s]+", 2);

            // The search starts at 40 sp in pixels, for example 80 px at a scaled density of 2.
            float textSizeMetric =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources()
                            .getDisplayMetrics());
            textPaint.setTextSize(textSizeMetric);
            int textColor = LibSettings.DigitalClockAppWidgets.i.getTextColor(getContext(),
                    appWidgetId);
            // A saved colour with zero alpha counts as unset, and the theme's colour is used.
            if (Color.alpha(textColor) == Color.TRANSPARENT)
                textColor = theme.colorScheme.color;
            textPaint.setColor(textColor);
            Bitmap bmTime = null, bmTimePeriod = null;

            /* Grow the text size while the time fits */
            int count = 0;
            // Grows by 1.2 each pass while both the width ratio and the height ratio are below 1.
            // With a background the limits are 75% of the reference width and 50% of it in height;
            // without one, the full reference width. The loop exits at the first size that does
            // not fit, so the shrink loop below must bring it back.
            for (float maxWidth = 0, maxHeight = 0;; count++) {
                textPaint.setTypeface(typefaceTime);

                if (bmTime != null)
                    bmTime.recycle();
                // The time is redrawn at each new size and the previous bitmap is recycled first,
                // so only one bitmap per part exists at a time.
                bmTime = Bitmaps.drawText(parts[0], fontTime, textPaint);

                if (parts.length > 1) {
                    textPaint.setTypeface(typefaceTimePeriod);
                    textPaint.setTextSize(
                            LibSettings.AppWidgets.Theme.getTextSizeForDate(textSizeMetric));
                    if (bmTimePeriod != null)
                        bmTimePeriod.recycle();
                    bmTimePeriod = Bitmaps.drawText(parts[1], fontTimePeriod, textPaint);
                }

                // The AM/PM width counts 1.3 times, leaving a gap beside the time, and background
                // padding and corner size also count toward the width.
                maxWidth = bmTime.getWidth() + (bmTimePeriod != null
                        ? (1.3f * bmTimePeriod.getWidth())
                        : 0) + spaceMetric
                        + sizePadding.left + sizePadding.right
                        + theme.backgroundThemecraftShapeCornerRadius;
                // The time height counts twice so that room is left for the date row below it; the
                // sum is then divided by the height limit to give a ratio.
                maxHeight = (bmTime.getHeight() * 2 + spaceMetric + sizePadding.top
                        + sizePadding.bottom
                        + theme.backgroundThemecraftShapeCornerRadius)
                        / (needDrawingBackground ? 0.5f * sizeAppWidget : sizeAppWidget);

                if (maxWidth / (needDrawingBackground ? 0.75f * sizeAppWidget : sizeAppWidget) < 1
                        && maxHeight < 1) {
                    // Example: 80 px becomes 96, then 115.2, and so on.
                    textSizeMetric = textSizeMetric * 1.2f;
                    textPaint.setTextSize(textSizeMetric);
                } else break;
            }
            // Restores the time size, because the grow loop can exit with the paint still at the
            // AM/PM size.
            textPaint.setTextSize(textSizeMetric);
            /* Shrink the text size until the time fits */
            for (float maxWidth = 0, maxHeight = 0;; count++) {
                // Shrinks by 1.05 each pass until width and height both fit the same limits as
                // above, using absolute pixel values here rather than ratios. It stops at 1 px so
                // that the loop always ends.
                textPaint.setTypeface(typefaceTime);

                if (bmTime != null)
                    bmTime.recycle();
                bmTime = Bitmaps.drawText(parts[0], fontTime, textPaint);

                if (parts.length > 1) {
                    textPaint.setTypeface(typefaceTimePeriod);
                    textPaint.setTextSize(
                            LibSettings.AppWidgets.Theme.getTextSizeForDate(textSizeMetric));
                    if (bmTimePeriod != null)
                        bmTimePeriod.recycle();
                    bmTimePeriod = Bitmaps.drawText(parts[1], fontTimePeriod, textPaint);
                }

                maxWidth = bmTime.getWidth() + (bmTimePeriod != null
                        ? (1.3f * bmTimePeriod.getWidth())
                        : 0) + spaceMetric
                        + sizePadding.left + sizePadding.right
                        + theme.backgroundThemecraftShapeCornerRadius;
                maxHeight = bmTime.getHeight() * 2 + spaceMetric + sizePadding.top
                        + sizePadding.bottom
                        + theme.backgroundThemecraftShapeCornerRadius;

                // The width limit is 0.75 times the reference with a background and 1.0 times
                // without. For a 250 px reference, that is 187.5 or 250 px wide and 125 or 250 px
                // high.
                if ((maxWidth > (needDrawingBackground ? 0.75f * sizeAppWidget : sizeAppWidget)
                        || maxHeight > (needDrawingBackground ? 0.5f * sizeAppWidget : sizeAppWidget))
                        && textSizeMetric > 1) {
                    textSizeMetric = textSizeMetric / 1.05f;
                    textPaint.setTextSize(textSizeMetric);
                } else break;
            }

            // These final sizes of the time block without padding later set the bitmap size; the
            // date row may not be wider than this width.
            float bdTextWidth = bmTime.getWidth()
                    + (bmTimePeriod != null ? (1.3f * bmTimePeriod.getWidth()) : 0) + spaceMetric;
            float bdTextHeight = bmTime.getHeight() + spaceMetric;
            // </editor-fold>

            float textSizeDate = LibSettings.AppWidgets.Theme.getTextSizeForDate(textSizeMetric);
            // When on, the day-of-month part is drawn with the highlight typeface.
            final boolean highlightDay =
                    LibSettings.DigitalClockAppWidgets.i.isHighlightDay(getContext(), appWidgetId);

            // <editor-fold desc="BEGIN: Draw date and calculate total text width & height">
            Bitmap[] bmDates = null;
            int countDate = 0;
            // The date row is built only when enabled for this widget; otherwise bmDates stays
            // null and the row is skipped when drawing.
            if (LibSettings.DigitalClockAppWidgets.i.isDateShown(getContext(), appWidgetId)) {
                int i = LibSettings.DigitalClockAppWidgets.i.getDateFormatIndex(
                        getContext());
                if (i < 0 || i >= theme.dateFormats.length)
                    i = 0;
                final LibSettings.DateFormat dateFormat = theme.dateFormats[i];
                // Each pattern part is formatted and upper-cased on its own, so every part becomes
                // its own bitmap and the highlight can target just one of them.
                final String[] dateParts = new String[dateFormat.patternParts.length];
                for (int j = 0; j < dateFormat.patternParts.length; ++j)
                    dateParts[j] = new SimpleDateFormat(dateFormat.patternParts[j])
                            .format(now).toUpperCase();

                bmDates = new Bitmap[dateParts.length];
                textPaint.setTextSize(textSizeDate);
                textPaint.setColor(textColor);

                // Divides the date size by 1.1 until the row is no wider than the time block and
                // the total height fits the full reference size, stopping at 1 px.
                for (;; countDate++) {
                    /* BEGIN: Draw date */
                    textPaint.setTypeface(typefaceDate);
                    // Measured with the plain date typeface at the current size; it sets the width
                    // of each whitespace-only gap.
                    final float spaceWidth = textPaint.measureText(" ");
                    float datesWidth = 0, maxHeight = 0;

                    for (int j = 0; j < dateParts.length; ++j) {
                        if (bmDates[j] != null)
                            bmDates[j].recycle();

                        // patternFields is matched to patternParts by index, so the part whose
                        // field is DAY_OF_MONTH is the one highlighted.
                        if (highlightDay
                                && dateFormat.patternFields[j] == Calendar.DAY_OF_MONTH) {
                            /* Load font for day of month */
                            textPaint.setTypeface(Typeface.create(typefaceHighlightDate, null == fontHighlightDate ? Typeface.NORMAL : fontHighlightDate.toTypefaceStyle()));

                            // The highlight style comes from the highlight font, or NORMAL when
                            // only the bold fallback typeface exists.
                            bmDates[j] = Bitmaps.drawText(dateParts[j],
                                    fontHighlightDate == null ? fontDate : fontHighlightDate,
                                    textPaint);
                        } else if (TextUtils.isEmpty(dateParts[j].trim()))
                            /* Whitespace-only part: leave a space-sized gap */
                            bmDates[j] = null;
                        else {
                            /* Load font for other date parts */
                            textPaint.setTypeface(typefaceDate);

                            bmDates[j] = Bitmaps.drawText(dateParts[j], fontDate, textPaint);
                        }

                        // Row width is the sum of all parts plus one space per gap, and row height
                        // is the tallest part.
                        if (bmDates[j] != null) {
                            datesWidth += bmDates[j].getWidth();
                            maxHeight = Math.max(maxHeight, bmDates[j].getHeight());
                        } else datesWidth += spaceWidth;
                    }
                    /* END: Draw date */

                    /* Add some more offset */
                    final float maxWidth = datesWidth + spaceMetric + sizePadding.left
                            + sizePadding.right + theme.backgroundThemecraftShapeCornerRadius;
                    // The date height counts twice, as the time height did above.
                    final float textHeight = bdTextHeight + maxHeight * 2;
                    final float totalHeight = sizePadding.top + textHeight + sizePadding.bottom
                            + theme.backgroundThemecraftShapeCornerRadius;

                    if ((maxWidth > bdTextWidth
                            || totalHeight > sizeAppWidget)
                            && textSizeDate > 1) {
                        textSizeDate = textSizeDate / 1.1f;
                        textPaint.setTextSize(textSizeDate);
                    } else {
                        // On success the block height grows to include the date, and that height
                        // sizes the bitmap.
                        bdTextHeight = textHeight;
                        break;
                    }
                }
            }

            //</editor-fold>

            Log.d("DCAW_05EE8FE9", "Measure text size for time: " + count
                    + " (" + textSizeMetric + "), for date: " + countDate + " (" + textSizeDate
                    + ")");

            /* BEGIN: Create bitmap */
            float offsetX = 0, offsetY = 0;
            // With a background the text fills 75% of the width and 50% of the height, and the
            // margins are split evenly. For example, a width of 300 becomes 400 with offsetX 50,
            // and a height of 100 becomes 200 with offsetY 50.
            if (needDrawingBackground) {
                bdTextWidth = bdTextWidth / 0.75f;
                offsetX = 0.25f * bdTextWidth / 2;
                bdTextHeight = bdTextHeight / 0.5f;
                offsetY = 0.5f * bdTextHeight / 2;
            }
            // Sizes are rounded up so that no text pixel is clipped. ARGB_8888 keeps transparency
            // outside the shape.
            final Bitmap result = Bitmap.createBitmap((int) Math.ceil(bdTextWidth),
                    (int) Math.ceil(bdTextHeight), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(result);
            /* END: Create bitmap */

            /* Draw background */
            if (needDrawingBackground) {
                // The colour path draws a shape with the paint; the drawable path just fills the
                // bounds.
                if (backgroundDrawable == null) {
                    if (backgroundColor != Color.TRANSPARENT) {
                        textPaint.setColor(backgroundColor);
                        textPaint.setStyle(Paint.Style.FILL);

                        final Path pathRounded = new Path();
                        final RectF rectF = new RectF(0, 0, bdTextWidth, bdTextHeight);
                        // The round-rect radius is 3.53% of the width, for example about 14.1 px
                        // for a 400 px wide bitmap.
                        final float cornerRadiusOfRoundedCornerBorder = 0.0353f * bdTextWidth;
                        if (theme.backgroundThemecraftShape) {
                            // Traces a rectangle with an r by r square cut from each corner, where
                            // r is the corner radius, going clockwise from the left edge at height
                            // r.
                            pathRounded.moveTo(0, theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(theme.backgroundThemecraftShapeCornerRadius,
                                    theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(theme.backgroundThemecraftShapeCornerRadius, 0);

                            pathRounded.lineTo(bdTextWidth
                                    - theme.backgroundThemecraftShapeCornerRadius, 0);

                            pathRounded.lineTo(bdTextWidth
                                            - theme.backgroundThemecraftShapeCornerRadius,
                                    theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(bdTextWidth, theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(bdTextWidth,
                                    bdTextHeight - theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(bdTextWidth
                                            - theme.backgroundThemecraftShapeCornerRadius,
                                    bdTextHeight - theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(bdTextWidth
                                    - theme.backgroundThemecraftShapeCornerRadius, bdTextHeight);

                            pathRounded.lineTo(theme.backgroundThemecraftShapeCornerRadius,
                                    bdTextHeight);

                            pathRounded.lineTo(theme.backgroundThemecraftShapeCornerRadius,
                                    bdTextHeight - theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.lineTo(0, bdTextHeight
                                    - theme.backgroundThemecraftShapeCornerRadius);

                            pathRounded.close();
                        } else
                            pathRounded.addRoundRect(rectF,
                                    cornerRadiusOfRoundedCornerBorder,
                                    cornerRadiusOfRoundedCornerBorder,
                                    Path.Direction.CW);
                        // The text paint is reused as the fill paint; later text is drawn only
                        // from prepared bitmaps, so the colour change does not affect it.
                        canvas.drawPath(pathRounded, textPaint);

                        // The shadow overlays part of the background in a second colour; rectF
                        // still holds the full bounds unless the gravity narrows it.
                        if (theme.backgroundShadowColor != Color.TRANSPARENT) {
                            textPaint.setStyle(Paint.Style.FILL);
                            textPaint.setColor(theme.backgroundShadowColor);
                            /* 0: upper half, 1: lower half, otherwise: whole area */
                            switch (theme.backgroundShadowColorVerticalGravity) {
                                // Gravity 0 covers the top half of the bitmap.
                                case 0: {
                                    rectF.set(0, 0, bdTextWidth, bdTextHeight / 2);
                                    break;
                                }
                                // Gravity 1 covers the bottom half; any other value keeps the
                                // whole area.
                                case 1: {
                                    rectF.set(0, bdTextHeight / 2, bdTextWidth, bdTextHeight);
                                    break;
                                }
                            }
                            // For the notched shape, the overlay is clipped to both the shape and
                            // the chosen half, so the notches stay empty; save and restore undo
                            // the clip.
                            if (theme.backgroundThemecraftShape) {
                                canvas.save();
                                canvas.clipPath(pathRounded);
                                canvas.clipRect(rectF);
                                canvas.drawColor(theme.backgroundShadowColor);
                                canvas.restore();
                            } else {
                                // For rounded backgrounds, the chosen area is redrawn as its own
                                // rounded rectangle with the same radius.
                                pathRounded.reset();
                                pathRounded.addRoundRect(rectF,
                                        cornerRadiusOfRoundedCornerBorder,
                                        cornerRadiusOfRoundedCornerBorder,
                                        Path.Direction.CW);
                                canvas.drawPath(pathRounded, textPaint);
                            }
                        } /* END: Shadow */

                    }
                } else {
                    // The drawable is stretched over the whole bitmap, including the transparent
                    // margins added above.
                    backgroundDrawable.setBounds(0, 0, (int) bdTextWidth, (int) bdTextHeight);
                    backgroundDrawable.draw(canvas);
                }
            }

            /* BEGIN: Draw time to result */
            /* Draw time */
            canvas.drawBitmap(bmTime, offsetX + _2dp, offsetY + _2dp, null);

            /* Draw time period */
            if (bmTimePeriod != null)
                canvas.drawBitmap(bmTimePeriod,
                        bdTextWidth - offsetX - _2dp - bmTimePeriod.getWidth(),
                        offsetY + _2dp + bmTime.getHeight() - bmTimePeriod.getHeight(),
                        null);

            // The time sits at the top-left inset. The AM/PM part is right-aligned, with its
            // bottom on the time's bottom edge; both bitmaps are freed once copied.
            bmTime.recycle();
            if (bmTimePeriod != null)
                bmTimePeriod.recycle();
            // </editor-fold>
            /* END: Draw time */


            /* BEGIN: Draw date to result */
            if (bmDates != null) {
                // The paint is reset to the final date typeface and size so that the gap width
                // matches the one measured during layout.
                textPaint.setTypeface(typefaceDate);
                textPaint.setTextSize(textSizeDate);

                final float spaceWidth = textPaint.measureText(" ");
                float datesWidth = 0;
                float bmDateHeight = 0;
                for (Bitmap bmDate : bmDates)
                    if (bmDate != null) {
                        datesWidth += bmDate.getWidth();
                        bmDateHeight = Math.max(bmDate.getHeight(), bmDateHeight);
                    } else datesWidth += spaceWidth;

                // Centres the date row horizontally inside the whole bitmap, margins included.
                float offset = (bdTextWidth - datesWidth) / 2;
                // y is the row's vertical centre, half the tallest part above the bottom inset;
                // each part is centred on it.
                float y = bdTextHeight - _2dp - offsetY - bmDateHeight / 2;

                for (Bitmap bmDate : bmDates)
                    if (bmDate != null) {
                        canvas.drawBitmap(bmDate, offset, y - (bmDate.getHeight() / 2f), null);
                        offset += bmDate.getWidth();

                        // Each date bitmap is freed right after it is drawn; null entries only
                        // advance the offset by one space.
                        bmDate.recycle();
                    } else offset += spaceWidth;
            }
            /* END: Draw date */

            return result;
        }
    }
}
