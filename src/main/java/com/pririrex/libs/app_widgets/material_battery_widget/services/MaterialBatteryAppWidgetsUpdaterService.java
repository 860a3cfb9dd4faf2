/*
 * Renders each requested battery App-Widget into a bitmap and sets up what tapping it does.
 * onStartCommand dispatches on the intent action: an update request hands a new AppWidgetsUpdater
 * to executeCommand, while a shortcut request starts an activity at once and may schedule the
 * service to stop. The updater reads the battery level once per run, then for each bound widget
 * loads its theme, sizes a square, draws with the routine picked by the theme's style number, sets
 * click intents and pushes the RemoteViews. Created bitmaps are cached and recycled when the run
 * ends, and IntentBuilder builds the intents both paths consume.
 */
package com.pririrex.libs.app_widgets.material_battery_widget.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.material_battery_widget.R;
import com.pririrex.libs.app_widgets.material_battery_widget.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.material_battery_widget.tools.AppWidgetTheme;
import com.pririrex.libs.app_widgets.material_battery_widget.tools.AppWidgetsSettings;
import com.pririrex.libs.commons.utils.CommonRes;

import bratania.android.wake_lock_service.WakeLockService;

import java.util.ArrayList;
import java.util.List;

/**
 * Service which draws the battery App-Widgets and launches their app shortcuts.
 */
public class MaterialBatteryAppWidgetsUpdaterService extends WakeLockService {

    /**
     * Used as the prefix of this class's action and extra names, which keeps them distinct from
     * other apps' keys, and as the log tag.
     */
    private static final String CLASSNAME = MaterialBatteryAppWidgetsUpdaterService.class.getName();

    public static final String EXTRA_APP_WIDGET_ID = AppWidgetManager.EXTRA_APPWIDGET_ID;

    /**
     * Action that onStartCommand turns into an AppWidgetsUpdater run; newAppWidgetsUpdater builds
     * intents carrying it.
     */
    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /**
     * Int array extra with the widget ids to redraw; run returns early when it is absent or empty,
     * and setAppWidgetIds removes it for null or empty input.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    /**
     * Action sent by a widget tap when a shortcut is configured; newIntentToLaunchAppShortcut
     * builds it with the target in EXTRA_APP_SHORTCUT.
     */
    public static final String ACTION_LAUNCH_APP_SHORTCUT = CLASSNAME + ".LAUNCH_APP_SHORTCUT";

    /**
     * ComponentName extra naming the activity to start; when it is missing the tap opens the
     * system date settings instead.
     */
    public static final String EXTRA_APP_SHORTCUT = CLASSNAME + ".APP_SHORTCUT";

    /**
     * Boolean extra to force updating App-Widgets.
     */
    public static final String EXTRA_FORCE_UPDATE = CLASSNAME + ".FORCE_UPDATE";

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean shouldUseWakeLock() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no action to dispatch on, so it goes straight to the base class
        // instead of being dereferenced below.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        if (ACTION_UPDATE_APP_WIDGETS.equals(intent.getAction())) {
            // The updater keeps this intent and reads the ids from it when it runs;
            // START_REDELIVER_INTENT asks the system to deliver the same intent again if the
            // process is killed before the command is done.
            executeCommand(new AppWidgetsUpdater(intent));
            return START_REDELIVER_INTENT;

        } else if (ACTION_LAUNCH_APP_SHORTCUT.equals(intent.getAction())) {
            // Any pending self-stop is cancelled before launching; it is only scheduled again
            // below when getServiceState returns -1.
            cancelScheduleToStopSelf();
            final ComponentName shortcut = intent.getParcelableExtra(EXTRA_APP_SHORTCUT);
            // Without a component the fallback is the system date settings screen, so a shortcut
            // intent lacking the extra still opens something.
            final Intent launchIntent = shortcut == null ? new Intent(Settings.ACTION_DATE_SETTINGS) :
                    new Intent().setComponent(shortcut);
            // A service is not an activity context, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A failure such as the shortcut's component no longer existing is logged and
                // swallowed, so the stop check below is still reached.
                startActivity(launchIntent);
            } catch (Throwable error) {
                Log.e(CLASSNAME, error.getMessage(), error);
            }
            // Stop when there is nothing else to do.
            if (getServiceState() == -1) scheduleToStopSelf();
            // A launch is one-shot; with START_NOT_STICKY the system does not restart the service
            // to replay it after a kill.
            return START_NOT_STICKY;
        }

        // Any other action, including the base class's own ones, is handled by WakeLockService.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Draws and updates the App-Widgets given in the intent.
     */
    private class AppWidgetsUpdater implements Runnable {

        /**
         * The start intent: the widget ids are read from it in run, and the finally block passes
         * the same intent to sendPostPendingIntents.
         */
        private final Intent mIntent;
        /**
         * Built lazily by getPaint and then shared by every widget and draw call of one run, so
         * each routine sets style, colour, stroke and text size before drawing; the typeface comes
         * from the theme set when it was first created.
         */
        private Paint mPaint;
        /**
         * Replaced for each widget in run just before updateAppWidget; every drawing routine reads
         * its flags, ratios and drawable ids.
         */
        private AppWidgetTheme mAppWidgetTheme;
        /**
         * Charge as a fraction, level over scale, floored at 0; it is the blend factor for
         * colours, the arc sweep and the progress height.
         */
        private float mBatteryPercent;
        /**
         * Whole percent shown as text, truncated: 0.457 becomes 45.
         */
        private int mBatteryPercentInt;
        private AppWidgetManager mAppWidgetManager;
        /**
         * Stays null until the first bitmap is added; it holds the full-size bitmaps given to
         * RemoteViews so they can be recycled when the run ends.
         */
        @Nullable
        private List<Bitmap> mBitmapCache;

        public AppWidgetsUpdater(Intent intent) {
            mIntent = intent;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // The finally block runs on every exit, including the early return for missing ids and
            // any exception thrown while drawing.
            try {

                final int[] appWidgetIds = mIntent.getIntArrayExtra(EXTRA_APP_WIDGET_IDS);
                if (appWidgetIds == null || appWidgetIds.length == 0) return;

                {
                    final IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                    // Passing a null receiver registers nothing and just returns the current
                    // sticky ACTION_BATTERY_CHANGED intent.
                    final Intent batteryChangedIntent = registerReceiver(null, filter);
                    // For example level 57 with scale 100 gives 0.57; a negative quotient, as from
                    // a missing level of -1 over 100, is raised to 0.
                    mBatteryPercent = Math.max(0, batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                            / (float) batteryChangedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1));
                    // Truncation, not rounding: 0.999 shows as 99 and only a full 1.0 gives 100.
                    mBatteryPercentInt = (int) (mBatteryPercent * 100);
                }

                mAppWidgetManager = AppWidgetManager.getInstance(getContext());
                for (int appWidgetId : appWidgetIds) {
                    // Placeholder ids are skipped rather than asked about.
                    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) continue;
                    // getAppWidgetInfo returns null for an id that is no longer bound, such as a
                    // deleted widget, and that id is skipped without drawing.
                    final AppWidgetProviderInfo info = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
                    if (info != null) {
                        // The theme is looked up per provider, so widgets of different providers
                        // in one run each get their own, and it must be set before updateAppWidget
                        // because drawing reads it.
                        mAppWidgetTheme = AppWidgetTheme.getInstance(getContext(), info.provider);
                        updateAppWidget(appWidgetId, info);
                    }
                }

            } finally {
                // Recycling waits until every widget in the loop has been pushed, since each
                // pushed RemoteViews refers to one of these bitmaps.
                recycleBitmapCache();
                // The same start intent is passed on whether the run finished, returned early or
                // threw.
                sendPostPendingIntents(mIntent);
            }
        }

        /**
         * @param bitmaps List of bitmaps to be added to cache.
         */
        private void addBitmapsToCache(@Nullable Bitmap... bitmaps) {
            // A null varargs array is ignored, null elements are skipped, and the list is only
            // created once there is a real bitmap to keep.
            if (bitmaps == null) return;
            for (Bitmap src : bitmaps) {
                if (src == null) continue;
                if (mBitmapCache == null) mBitmapCache = new ArrayList<>();
                mBitmapCache.add(src);
            }
        }

        /**
         * Recycles all cached bitmaps.
         */
        private void recycleBitmapCache() {
            // Nothing to recycle when no drawing routine created a bitmap; after recycling, a
            // collection is requested with System.gc.
            if (mBitmapCache == null) return;
            for (Bitmap src : mBitmapCache) src.recycle();
            System.gc();
        }

        /**
         * {@link #mPaint} is reused to avoid allocating many many objects.
         *
         * @return {@link #mPaint}
         */
        private Paint getPaint() {
            // Requires mAppWidgetTheme to be set, which run does before the first updateAppWidget;
            // the theme's asset font is used when its path is non-empty, otherwise the font whose
            // asset path the commons string resource holds.
            if (mPaint == null) {
                mPaint = new TextPaint();
                mPaint.setAntiAlias(true);
                mPaint.setColor(mAppWidgetTheme.baseColor);
                mPaint.setTypeface(TextUtils.isEmpty(mAppWidgetTheme.assetFont)
                        ? CommonRes.loadTypeface(getContext(), R.string.nw_commons__asset_path__font__roboto_bold)
                        : Typeface.createFromAsset(getAssets(), mAppWidgetTheme.assetFont));
            }
            return mPaint;
        }

        /**
         * @param appWidgetId   App-Widget ID.
         * @param appWidgetInfo App-Widget's info.
         */
        private void updateAppWidget(int appWidgetId, @NonNull AppWidgetProviderInfo appWidgetInfo) {
            // We'll get the layout id from App-Widget.
            final RemoteViews rv = new RemoteViews(getPackageName(), appWidgetInfo.initialLayout);

            // Have to calculate the size of App-Widget.
            int appWidgetSize; // in pixels; the App-Widget is a square.
            // getAppWidgetOptions exists only from Jelly Bean on; older devices always get the
            // two-cell size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Bundle options = mAppWidgetManager.getAppWidgetOptions(appWidgetId);
                if (options != null) {
                    // The smaller of min width and min height, in dp, is converted to px and
                    // floored so the square fits both sides: 110 by 180 dp at density 2 gives 220
                    // px.
                    appWidgetSize = (int) Math.floor(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH),
                                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT)),
                            getResources().getDisplayMetrics()));
                    // A size below one cell, for example 0 when the options bundle lacks the size
                    // keys, falls back to the two-cell dimension.
                    if (appWidgetSize < getResources().getDimensionPixelSize(
                            R.dimen.nw_commons__app_widget_min_width_1_cell)) {
                        appWidgetSize = getResources().getDimensionPixelSize(
                                R.dimen.nw_commons__app_widget_min_width_2_cells);
                    }
                } else {
                    // No options bundle: the same two-cell fallback is used.
                    appWidgetSize = getResources().getDimensionPixelSize(
                            R.dimen.nw_commons__app_widget_min_width_2_cells);
                }
            } else {
                appWidgetSize = getResources().getDimensionPixelSize(
                        R.dimen.nw_commons__app_widget_min_width_2_cells);
            }

            // Style 0 draws a ring, 1 to 3 a battery outline, 4 a circular image and 5 a
            // rectangular image; any other value draws no bitmap.
            switch (mAppWidgetTheme.appWidgetStyle) {
                case 0:
                    drawCircleBattery(appWidgetId, appWidgetSize, rv);
                    break;

                case 1:
                case 2:
                case 3:
                    drawRectangleBattery(appWidgetId, appWidgetSize, rv);
                    break;

                case 4:
                    drawCircleCustomBattery(appWidgetId, appWidgetSize, rv);
                    break;

                case 5:
                    drawRectangleCustomBattery(appWidgetId, appWidgetSize, rv);
                    break;
            }

            // With a shortcut the root tap goes back to this service's launch action; otherwise it
            // opens the settings activity through that activity's builder.
            final ComponentName appShortcut = AppWidgetsSettings.getAppShortcut(getContext(), appWidgetId);
            if (appShortcut != null) {
                // Request code 0 is shared by all widgets; the built intent carries a data URI
                // holding its own extras, so intents for different widget ids differ and do not
                // collapse into one PendingIntent.
                rv.setOnClickPendingIntent(R.id.mbw_31f102d8__root,
                        PendingIntent.getService(getContext(), 0,
                                IntentBuilder.newIntentToLaunchAppShortcut(getContext(),
                                        appWidgetId, appShortcut),
                                PendingIntent.FLAG_CANCEL_CURRENT));
            } else {
                rv.setOnClickPendingIntent(R.id.mbw_31f102d8__root,
                        ActivityAppWidgetSettings.IntentBuilder.newAppWidgetUpdater(getContext(), appWidgetId)
                                .buildPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT));
            }
            // When shown, the settings button opens ActivityAppWidgetSettings with the configure
            // action for this widget; otherwise it is removed from the layout with GONE.
            if (AppWidgetsSettings.isButtonSettingsShown(getContext(), appWidgetId)) {
                rv.setOnClickPendingIntent(R.id.mbw_31f102d8__image_settings,
                        PendingIntent.getActivity(getContext(), 0,
                                IntentBuilder.newIntentToUpdateAppWidget(getContext(), appWidgetId),
                                PendingIntent.FLAG_CANCEL_CURRENT));
                rv.setImageViewResource(R.id.mbw_31f102d8__image_settings, mAppWidgetTheme.resIcAppWidgetSettings);
                // setImageAlpha exists only from Jelly Bean on, older ImageViews take setAlpha; 85
                // out of 255 is about one third opacity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rv.setInt(R.id.mbw_31f102d8__image_settings, "setImageAlpha", 85);
                } else {
                    rv.setInt(R.id.mbw_31f102d8__image_settings, "setAlpha", 85);
                }
                rv.setViewVisibility(R.id.mbw_31f102d8__image_settings, View.VISIBLE);
            } else {
                rv.setViewVisibility(R.id.mbw_31f102d8__image_settings, View.GONE);
            }

            // With the bitmap set, the progress bar view is hidden and the image view shown.
            rv.setViewVisibility(R.id.mbw_31f102d8__progress_bar, View.GONE);
            rv.setViewVisibility(R.id.mbw_31f102d8__image, View.VISIBLE);

            // And update this App-Widget.
            mAppWidgetManager.updateAppWidget(appWidgetId, rv);
        }

        /**
         * @param appWidgetId   App-Widget ID.
         * @param appWidgetSize Size of App-Widget.
         * @param rv            {@link RemoteViews}.
         * @return {@code true}
         */
        private boolean drawCircleBattery(int appWidgetId, int appWidgetSize, @NonNull RemoteViews rv) {
            // Square bitmap the size of the widget; it is cached so run recycles it after all
            // widgets are pushed.
            final Bitmap bitmap = Bitmap.createBitmap(appWidgetSize, appWidgetSize, Bitmap.Config.ARGB_8888);
            addBitmapsToCache(bitmap);
            final Canvas canvas = new Canvas(bitmap);

            // No inset is taken here, so all ratios below are fractions of the full widget size.
            final float innerAppWidgetSize = appWidgetSize;

            // Per-widget settings: ring thickness of border and progress and the digit width, each
            // a fraction of the widget size.
            final float borderSizeRatio = AppWidgetsSettings.getBorderSizeRatio(getContext(), appWidgetId);
            final float progressSizeRatio = AppWidgetsSettings.getProgressSizeRatio(getContext(), appWidgetId);
            final float textSizeRatio = AppWidgetsSettings.getTextSizeRatio(getContext(), appWidgetId);

            final Paint paint = getPaint();

            final RectF rect = new RectF();

            // Draw the background.
            if (mAppWidgetTheme.hasBackground) {
                // A full disc in the low background colour, then a shadow over half of it.
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(AppWidgetsSettings.getBackgroundColorLow(getContext(), appWidgetId));
                rect.set(0, 0, innerAppWidgetSize, innerAppWidgetSize);
                canvas.drawOval(rect, paint);
                // And the background's shadow.
                paint.setColor(mAppWidgetTheme.backgroundShadowColor);
                // drawArc measures clockwise from three o'clock, so starting at -45 and sweeping
                // 180 with the centre included fills the half disc from the upper right round to
                // the lower left.
                canvas.drawArc(rect, -45f, 180f, true, paint);
            }

            // Draw the border.
            {
                // The ring's centre line is inset by half the thicker stroke so neither stroke
                // leaves the bitmap: size 200 with ratios 0.1 and 0.06 gives a 20 px stroke and a
                // 10 px inset, plus background padding.
                final float maxSize = Math.max(progressSizeRatio, borderSizeRatio);
                // Background padding only applies when a background disc is drawn.
                final float curInset =
                        (mAppWidgetTheme.hasBackground ? mAppWidgetTheme.backgroundPaddingRatio : 0) *
                                appWidgetSize;
                final float borderSize = maxSize * innerAppWidgetSize;

                rect.set(curInset + borderSize / 2, curInset + borderSize / 2,
                        innerAppWidgetSize - curInset - borderSize / 2,
                        innerAppWidgetSize - curInset - borderSize / 2);

                if (mAppWidgetTheme.hasBorder) {
                    paint.setColor(averageColor(
                            AppWidgetsSettings.getBorderColorLow(getContext(), appWidgetId),
                            AppWidgetsSettings.getBorderColorFull(getContext(), appWidgetId),
                            mBatteryPercent));
                    paint.setStyle(Paint.Style.STROKE);
                    // The border uses its own width although the rect was sized for the thicker
                    // stroke, so both strokes share one centre line.
                    paint.setStrokeWidth(borderSizeRatio * innerAppWidgetSize);
                    canvas.drawOval(rect, paint);
                }

                // Draw the progress.
                paint.setColor(averageColor(
                        AppWidgetsSettings.getProgressColorLow(getContext(), appWidgetId),
                        AppWidgetsSettings.getProgressColorFull(getContext(), appWidgetId),
                        mBatteryPercent));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(progressSizeRatio * innerAppWidgetSize);
                // Starting at -90, which is twelve o'clock, the sweep runs clockwise by the
                // charge: 0.25 sweeps 90 degrees to three o'clock; without the centre only the arc
                // is stroked.
                canvas.drawArc(rect, -90f, 360f * mBatteryPercent, false, paint);
            }

            // Draw the remaining percent.
            if (mAppWidgetTheme.hasText) {
                // Digits and the percent sign are drawn with separate paints so the sign can be
                // half as large.
                final String sPercent = Integer.toString(mBatteryPercentInt);
                final String sPercentSign = Character.toString('%');
                // Paint's style.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(averageColor(
                        AppWidgetsSettings.getTextColorLow(getContext(), appWidgetId),
                        AppWidgetsSettings.getTextColorFull(getContext(), appWidgetId),
                        mBatteryPercent));
                // Clone it to use for percent sign.
                final TextPaint percentSignPaint = new TextPaint(paint);
                // The copy is taken before text size is set, so the sign paint keeps the colour,
                // style and typeface but gets its own size below.
                percentSignPaint.setTextAlign(Paint.Align.LEFT);
                // Set font size.
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
                        .getDisplayMetrics()));
                // Width grows linearly with size, so this makes the digits exactly appWidgetSize
                // times textSizeRatio wide: if "57" is 20 px wide at a 30 px reference size, size
                // 200 and ratio 0.4 give 120 px text about 80 px wide.
                paint.setTextSize(paint.getTextSize() * appWidgetSize / paint.measureText(sPercent) * textSizeRatio);
                final float percentWidth = paint.measureText(sPercent);
                final Rect percentRect = new Rect();
                paint.getTextBounds(sPercent, 0, sPercent.length(), percentRect);
                // The sign is half the digits' size, and the gap between them is a twentieth of
                // the sign's width.
                percentSignPaint.setTextSize(paint.getTextSize() * .5f);
                final float percentSignWidth = percentSignPaint.measureText(sPercentSign);
                final Rect percentSignRect = new Rect();
                percentSignPaint.getTextBounds(sPercentSign, 0, sPercentSign.length(), percentSignRect);
                final float spacing = percentSignWidth / 20;
                // Calculate position.
                final float px = (appWidgetSize - percentWidth - percentSignWidth - spacing) / 2
                        + mAppWidgetTheme.fontDx * paint.getTextSize();
                // The horizontal start above centres digits, gap and sign as one group; both
                // coordinates then get the theme's offsets, scaled by text size so they hold at
                // any widget size.
                final float py = appWidgetSize / 2f + mAppWidgetTheme.fontDy * paint.getTextSize();
                canvas.drawText(sPercent, px, py, paint);
                // Percent sign, as above.
                final float psx = px + percentWidth + spacing;
                float psy;
                // Gravity 0 raises the sign's baseline by the height difference, roughly aligning
                // its top with the digits' top: digits 86 px tall and a sign 43 px tall put the
                // sign's baseline 43 px higher.
                switch (mAppWidgetTheme.percentSymbolVerticalGravity) {
                    case 0:
                        psy = py - percentRect.height() + percentSignRect.height();
                        break;

                    case 1:
                        // Gravity 1 places the sign by its own size about the middle; any other
                        // value shares the digits' baseline.
                        psy = appWidgetSize / 2f + mAppWidgetTheme.fontDy * percentSignPaint.getTextSize();
                        break;

                    default:
                        psy = py;
                        break;
                }

                canvas.drawText(sPercentSign, psx, psy, percentSignPaint);
            }

            rv.setImageViewBitmap(R.id.mbw_31f102d8__image, bitmap);

            // Every drawing routine returns true; updateAppWidget ignores the result.
            return true;
        }

        /**
         * @param appWidgetId   App-Widget ID.
         * @param appWidgetSize Size of App-Widget.
         * @param rv            {@link RemoteViews}.
         * @return {@code true}
         */
        private boolean drawRectangleBattery(int appWidgetId, int appWidgetSize, @NonNull RemoteViews rv) {
            final float borderSizeRatio = AppWidgetsSettings.getBorderSizeRatio(getContext(), appWidgetId);
            final float progressSizeRatio = AppWidgetsSettings.getProgressSizeRatio(getContext(), appWidgetId);
            final float textSizeRatio = AppWidgetsSettings.getTextSizeRatio(getContext(), appWidgetId);

            final float innerAppWidgetSize = appWidgetSize;

            // Gap between the border and the progress fill, only present when the theme has a
            // border.
            final float padding = mAppWidgetTheme.hasBorder ? appWidgetSize * mAppWidgetTheme.borderAndProgressPaddingRatio : 0;

            // Width is two borders, the progress column and two gaps: size 200 with border 0.05,
            // progress 0.3 and no gap gives 200 times 0.4, an 80 by 200 bitmap.
            final int bitmapW = (int) (innerAppWidgetSize *
                    (2 * borderSizeRatio + progressSizeRatio) + 2 * padding);
            final int bitmapH = appWidgetSize;

            // Border thickness in px, zero without a border so the fill then reaches the bitmap's
            // edges.
            final float pencilSize = mAppWidgetTheme.hasBorder ? borderSizeRatio * appWidgetSize : 0f;

            final Bitmap bitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
            addBitmapsToCache(bitmap);
            final Canvas canvas = new Canvas(bitmap);

            final Paint paint = getPaint();

            final Path outerPath = new Path();
            // The top cap is centred and sized as fractions of the bitmap.
            float capW = mAppWidgetTheme.topCapWidthRatio * bitmapW;
            float capH = mAppWidgetTheme.topCapHeightRatio * bitmapH;

            float tmpX, tmpY;

            // The outline starts at the cap's top left, crosses the cap and drops to the top of
            // the body; tmpX and tmpY carry the current point between calls.
            outerPath.moveTo(tmpX = (bitmapW - capW) / 2, tmpY = 0);
            outerPath.lineTo(tmpX + capW, tmpY);
            outerPath.lineTo(tmpX + capW, tmpY += capH);

            // Style 3 with a border cuts a square, half the border thick, from each body corner,
            // walking clockwise from the top right back to the cap.
            if (mAppWidgetTheme.appWidgetStyle == 3 && mAppWidgetTheme.hasBorder) {
                // Outline with notched corners for the border.
                tmpX = bitmapW - pencilSize / 2;
                outerPath.lineTo(tmpX, tmpY);
                tmpY += pencilSize / 2;
                outerPath.lineTo(tmpX, tmpY);
                outerPath.lineTo(bitmapW, tmpY);
                tmpY = bitmapH - pencilSize / 2;
                outerPath.lineTo(bitmapW, tmpY);
                outerPath.lineTo(tmpX, tmpY);
                outerPath.lineTo(tmpX, bitmapH);
                tmpX = pencilSize / 2;
                outerPath.lineTo(tmpX, bitmapH);
                outerPath.lineTo(tmpX, tmpY);
                outerPath.lineTo(0, tmpY);
                tmpY = capH + pencilSize / 2;
                outerPath.lineTo(0, tmpY);
                outerPath.lineTo(tmpX, tmpY);
                outerPath.lineTo(tmpX, capH);
                outerPath.lineTo((bitmapW - capW) / 2, capH);
            } else {
                // Otherwise the body is a plain rectangle: right edge, bottom, left edge up to the
                // cap's base, then back to the cap.
                outerPath.lineTo(tmpX = bitmapW, tmpY);
                outerPath.lineTo(tmpX, tmpY = bitmapH);
                outerPath.lineTo(tmpX = 0, tmpY);
                outerPath.lineTo(tmpX, tmpY -= (bitmapH - capH));
                outerPath.lineTo(tmpX = (bitmapW - capW) / 2, tmpY);
            }

            outerPath.close();


            // Draw the background.
            if (mAppWidgetTheme.hasBackground) {
                // Only styles 1 and 3 paint a background; style 2 leaves it transparent.
                switch (mAppWidgetTheme.appWidgetStyle) {
                    case 1:
                    case 3:
                        canvas.save();
                        // Clipping to the outline makes drawColor fill only the battery shape;
                        // restore removes the clip for the next step.
                        canvas.clipPath(outerPath);
                        // The background is blended by charge when the theme supports a colour
                        // range, otherwise the low colour alone is used.
                        if (mAppWidgetTheme.supportRangeOfBackgroundColors) {
                            canvas.drawColor(averageColor(
                                    AppWidgetsSettings.getBackgroundColorLow(getContext(), appWidgetId),
                                    AppWidgetsSettings.getBackgroundColorFull(getContext(), appWidgetId),
                                    mBatteryPercent));
                        } else {
                            canvas.drawColor(AppWidgetsSettings.getBackgroundColorLow(getContext(), appWidgetId));
                        }
                        canvas.restore();
                        break;
                }
            }

            // Calculate progress.
            float yPercent = 0f;
            // Progress height in px: size 200, cap 20, border 10, no gap and half charge give 0.5
            // times (200 minus 20 minus 20), which is 80; styles 1 and 3 leave out the cap only
            // when there is a background and no border.
            switch (mAppWidgetTheme.appWidgetStyle) {
                case 1:
                case 3:
                    yPercent = mBatteryPercent * (innerAppWidgetSize -
                            (!mAppWidgetTheme.hasBackground || mAppWidgetTheme.hasBorder ? capH : 0f) -
                            2 * pencilSize - 2 * padding);
                    break;

                case 2:
                    yPercent = mBatteryPercent * (innerAppWidgetSize - capH - 2 * pencilSize - 2 * padding);
                    break;
            }

            // Draw the pencil.
            if (mAppWidgetTheme.hasBorder) {
                int color = averageColor(
                        AppWidgetsSettings.getBorderColorLow(getContext(), appWidgetId),
                        AppWidgetsSettings.getBorderColorFull(getContext(), appWidgetId),
                        mBatteryPercent);

                // Path of the border's inner area: the body's interior for styles 1 and 3, and for
                // style 2 also the cap's interior.
                final Path path = new Path();

                switch (mAppWidgetTheme.appWidgetStyle) {
                    case 1:
                    case 3:
                        path.moveTo(tmpX = pencilSize, tmpY = capH + pencilSize);
                        path.lineTo((tmpX = bitmapW - pencilSize), tmpY);
                        path.lineTo(tmpX, tmpY = bitmapH - pencilSize);
                        path.lineTo((tmpX = pencilSize), tmpY);
                        path.close();
                        break;

                    case 2:
                        path.moveTo(tmpX = pencilSize, tmpY = capH + pencilSize);
                        path.lineTo((tmpX = (bitmapW - capW) / 2 + pencilSize), tmpY);
                        path.lineTo(tmpX, tmpY = pencilSize);
                        path.lineTo((tmpX += (capW - 2 * pencilSize)), tmpY);
                        path.lineTo(tmpX, tmpY = capH + pencilSize);
                        path.lineTo(tmpX = bitmapW - pencilSize, tmpY);
                        path.lineTo(tmpX, tmpY = bitmapH - pencilSize);
                        path.lineTo(tmpX = pencilSize, tmpY);
                        path.close();
                        break;
                }

                // The outline minus the inner path leaves a band one border thick, which drawColor
                // then fills.
                canvas.save();
                canvas.clipPath(outerPath);
                canvas.clipPath(path, Region.Op.DIFFERENCE);

                switch (mAppWidgetTheme.appWidgetStyle) {
                    case 2:
                        // Style 2 without a gap adds a strip one border tall, centred where the
                        // progress top would be, so the border colour also marks the level.
                        if (padding == 0f) {
                            final Path path2 = new Path();
                            tmpX = pencilSize / 2;
                            path2.moveTo(tmpX, tmpY = bitmapH - yPercent - 1.5f * pencilSize);
                            path2.lineTo(tmpX = bitmapW - pencilSize / 2, tmpY);
                            path2.lineTo(tmpX, tmpY += pencilSize);
                            path2.lineTo(tmpX = pencilSize / 2, tmpY);
                            path2.close();

                            canvas.clipPath(path2, Region.Op.UNION);
                        }
                        break;

                    case 1:
                    case 3:
                        // Nothing to do here.
                        break;
                }

                // drawColor fills the whole current clip, so the colour lands only on the band
                // built above.
                canvas.drawColor(color);
                canvas.restore();
            }


            // Draw the progress pencil.
            final int progressColor = averageColor(
                    AppWidgetsSettings.getProgressColorLow(getContext(), appWidgetId),
                    AppWidgetsSettings.getProgressColorFull(getContext(), appWidgetId),
                    mBatteryPercent);
            paint.setColor(progressColor);

            switch (mAppWidgetTheme.appWidgetStyle) {
                case 1:
                case 3:
                    // Styles 1 and 3 fill a rectangle from the inner bottom up by yPercent,
                    // clipped to the outline only when a background was drawn.
                    paint.setStyle(Paint.Style.FILL);
                    tmpX = pencilSize + padding;
                    tmpY = bitmapH - pencilSize - padding - yPercent;
                    if (mAppWidgetTheme.hasBackground) {
                        canvas.save();
                        canvas.clipPath(outerPath);
                    }
                    float right = bitmapW - pencilSize - padding;
                    float bottom = bitmapH - pencilSize - padding;
                    canvas.drawRect(tmpX, tmpY, right, bottom, paint);
                    if (mAppWidgetTheme.hasBackground) {
                        canvas.restore();
                    }
                    break;

                case 2:
                    if (padding == 0f) { // Only drawn when there's padding.
                        break;
                    }

                    // Style 2 with a gap strokes the progress rectangle twice the border wide but
                    // clipped to itself, so only the inner half shows: a hollow frame one border
                    // thick.
                    final Path path2 = new Path();
                    path2.moveTo(tmpX = pencilSize + padding, tmpY = bitmapH - pencilSize - padding - yPercent);
                    path2.lineTo(tmpX = bitmapW - pencilSize - padding, tmpY);
                    path2.lineTo(tmpX, tmpY += yPercent);
                    path2.lineTo(tmpX = pencilSize + padding, tmpY);
                    path2.close();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(pencilSize * 2);
                    canvas.save();
                    canvas.clipPath(path2);
                    canvas.drawPath(path2, paint);
                    canvas.restore();
                    break;
            }

            // Draw the background's shadow.
            if (mAppWidgetTheme.hasBackground) {
                // Styles 1 and 3 shade the right half of the outline in the theme's shadow colour.
                switch (mAppWidgetTheme.appWidgetStyle) {
                    case 1:
                    case 3:
                        canvas.save();
                        canvas.clipPath(outerPath);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(mAppWidgetTheme.backgroundShadowColor);
                        canvas.drawRect(bitmapW / 2f, 0, bitmapW, bitmapH, paint);
                        canvas.restore();

                        // With a border, the shadow also covers the right and bottom border band,
                        // each end cut at a 45 degree angle.
                        if (mAppWidgetTheme.hasBorder) {
                            final Path borderShadowPath = new Path();
                            borderShadowPath.moveTo(tmpX = bitmapW - pencilSize, tmpY = capH + pencilSize);
                            borderShadowPath.lineTo(tmpX += pencilSize, tmpY += pencilSize);
                            borderShadowPath.lineTo(tmpX, tmpY = bitmapH);
                            borderShadowPath.lineTo(tmpX = 2 * pencilSize, tmpY);
                            borderShadowPath.lineTo(tmpX -= pencilSize, tmpY = bitmapH - pencilSize);
                            borderShadowPath.lineTo(tmpX = bitmapW - pencilSize, tmpY);
                            borderShadowPath.close();

                            paint.setShader(null);
                            canvas.drawPath(borderShadowPath, paint);
                        }
                        break;
                }
            }

            // Draw the remaining percent.
            if (mAppWidgetTheme.hasText
                    && (mAppWidgetTheme.appWidgetStyle == 1 || mAppWidgetTheme.appWidgetStyle == 3)) {
                // Only styles 1 and 3 draw text; style 2 shows just the shape.
                final String sPercent = Integer.toString(mBatteryPercentInt);
                final String sPercentSign = Character.toString('%');
                final int textColor = averageColor(
                        AppWidgetsSettings.getTextColorLow(getContext(), appWidgetId),
                        AppWidgetsSettings.getTextColorFull(getContext(), appWidgetId),
                        mBatteryPercent);
                // Paint's style.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(textColor);
                // Clone it to use for percent sign.
                final TextPaint percentSignPaint = new TextPaint(paint);
                percentSignPaint.setTextAlign(Paint.Align.LEFT);
                // Set font size.
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
                        .getDisplayMetrics()));
                // Same sizing as the ring's text, but the horizontal centre is taken from the
                // bitmap's width instead of its height.
                paint.setTextSize(paint.getTextSize() * appWidgetSize / paint.measureText(sPercent) * textSizeRatio);
                float percentWidth = paint.measureText(sPercent);
                final Rect percentRect = new Rect();
                paint.getTextBounds(sPercent, 0, sPercent.length(), percentRect);
                percentSignPaint.setTextSize(paint.getTextSize() * .5f);
                float percentSignWidth = percentSignPaint.measureText(sPercentSign);
                final Rect percentSignRect = new Rect();
                percentSignPaint.getTextBounds(sPercentSign, 0, sPercentSign.length(), percentSignRect);
                final float spacing = percentSignWidth / 20;

                // Calculate the position.
                final float px = (bitmapW - percentWidth - percentSignWidth - spacing) / 2
                        + mAppWidgetTheme.fontDx * paint.getTextSize();
                // Vertical centre uses the bitmap height, which equals the widget size here.
                final float py = bitmapH / 2f + mAppWidgetTheme.fontDy * paint.getTextSize();

                // Without a border the digits get a halo: text grows by the stroke width, is drawn
                // first with a double-width stroke in the progress colour, then filled in the text
                // colour on top, both shifted left and down by half the stroke.
                float strokeWidth = mAppWidgetTheme.hasBorder ? 0f : paint.getTextSize() * mAppWidgetTheme.textStrokeRatio;
                paint.setTextSize(paint.getTextSize() + strokeWidth);
                if (strokeWidth > 0) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(strokeWidth * 2);
                    paint.setColor(progressColor);
                    canvas.drawText(sPercent, px - strokeWidth / 2, py + strokeWidth / 2, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                canvas.drawText(sPercent, px - strokeWidth / 2, py + strokeWidth / 2, paint);

                // Percent sign, as above.
                final float psx = px + percentWidth + spacing;
                float psy;
                // Sign placement follows the same three gravity cases as the ring, with the bitmap
                // height as centre.
                switch (mAppWidgetTheme.percentSymbolVerticalGravity) {
                    case 0:
                        psy = py - percentRect.height() + percentSignRect.height();
                        break;

                    case 1:
                        psy = bitmapH / 2f + mAppWidgetTheme.fontDy * percentSignPaint.getTextSize();
                        break;

                    default:
                        psy = py;
                        break;
                }

                // The sign's halo is sized from its own text size, so it stays proportional to the
                // smaller glyph.
                strokeWidth = mAppWidgetTheme.hasBorder ? 0f : percentSignPaint.getTextSize() * mAppWidgetTheme
                        .textStrokeRatio;
                percentSignPaint.setTextSize(percentSignPaint.getTextSize() + strokeWidth);
                if (strokeWidth > 0) {
                    percentSignPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                    percentSignPaint.setStrokeWidth(strokeWidth * 2);
                    percentSignPaint.setColor(progressColor);
                    canvas.drawText(sPercentSign, psx - strokeWidth / 2, psy + strokeWidth / 2, percentSignPaint);
                }
                percentSignPaint.setStyle(Paint.Style.FILL);
                percentSignPaint.setColor(textColor);
                canvas.drawText(sPercentSign, psx - strokeWidth / 2, psy + strokeWidth / 2, percentSignPaint);
            }

            rv.setImageViewBitmap(R.id.mbw_31f102d8__image, bitmap);

            return true;
        }

        /**
         * @param appWidgetId   App-Widget ID.
         * @param appWidgetSize Size of App-Widget.
         * @param rv            {@link RemoteViews}.
         * @return {@code true}
         */
        private boolean drawCircleCustomBattery(int appWidgetId, int appWidgetSize, @NonNull RemoteViews rv) {
            // Only the text size ratio applies; ring and border ratios play no part in image
            // styles.
            final float textSizeRatio = AppWidgetsSettings.getTextSizeRatio(getContext(), appWidgetId);

            final Bitmap bitmap = Bitmap.createBitmap(appWidgetSize, appWidgetSize, Bitmap.Config.ARGB_8888);
            addBitmapsToCache(bitmap);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = getPaint();
            paint.setAntiAlias(true);

            // The background image is scaled so its longer side equals the widget size and
            // centred: 400 by 300 into 200 gives factor 2, a 200 by 150 copy drawn at y 25;
            // drawables that are not bitmaps are skipped.
            Drawable image = ContextCompat.getDrawable(getContext(), mAppWidgetTheme.customBackgroundDrawableId);
            if (image instanceof BitmapDrawable) {
                final Bitmap src = ((BitmapDrawable) image).getBitmap();
                final int srcW = src.getWidth(), srcH = src.getHeight(); // In pixels.
                float factor = (float) Math.max(srcW, srcH) / appWidgetSize;
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, Math.round(srcW / factor), Math.round(srcH / factor), true);
                canvas.drawBitmap(scaledBitmap, (appWidgetSize - scaledBitmap.getWidth()) / 2,
                        (appWidgetSize - scaledBitmap.getHeight()) / 2, paint);
                // The scaled copy is not cached; it is recycled right after drawing.
                scaledBitmap.recycle();
            }

            // The progress image's factor is also applied to the start and end images, so all
            // three keep the progress image's scale.
            image = ContextCompat.getDrawable(getContext(), mAppWidgetTheme.customProgressDrawableId);
            if (image instanceof BitmapDrawable) {
                final Bitmap src = ((BitmapDrawable) image).getBitmap();
                int srcW = src.getWidth(), srcH = src.getHeight(); // In pixels.
                float factor = (float) Math.max(srcW, srcH) / appWidgetSize;

                // Start and end images are drawn only between 1 and 99 percent, where the arc has
                // two visible ends.
                if (0.01f <= mBatteryPercent && mBatteryPercent <= 0.99f) {
                    // Progress start
                    Drawable startImage = null;
                    // A failed lookup, such as an id the theme leaves unset, leaves the image null
                    // and it is skipped.
                    try {
                        startImage = ContextCompat.getDrawable(getContext(), mAppWidgetTheme
                                .customProgressStartDrawableId);
                    } catch (Exception error) {
                    }
                    if (startImage instanceof BitmapDrawable) {
                        final Bitmap startSrc = ((BitmapDrawable) startImage).getBitmap();
                        canvas.drawBitmap(Bitmap.createScaledBitmap(startSrc, Math.round(startSrc.getWidth() / factor),
                                Math.round(startSrc.getHeight() / factor), true), 0, 0, paint);
                    }

                    // Progress end
                    Drawable endImage = null;
                    try {
                        endImage = ContextCompat.getDrawable(getContext(), mAppWidgetTheme
                                .customProgressEndDrawableId);
                    } catch (Exception error) {
                    }
                    if (endImage instanceof BitmapDrawable) {
                        final Bitmap endSrc = ((BitmapDrawable) endImage).getBitmap();

                        final Bitmap endBitmap = Bitmap.createScaledBitmap(endSrc, Math.round(endSrc.getWidth() / factor),
                                Math.round(endSrc.getHeight() / factor), true);
                        final Matrix matrix = new Matrix();
                        // The end image turns about its own centre by the charge in degrees, 90
                        // for 0.25, so it follows the arc's end when drawn full size at the
                        // origin.
                        matrix.postRotate(360 * mBatteryPercent, endBitmap.getWidth() / 2f, endBitmap.getHeight() / 2f);
                        canvas.drawBitmap(endBitmap, matrix, paint);
                    }
                }

                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, Math.round(srcW / factor), Math.round(srcH / factor), true);
                canvas.save();
                // Clip to the pie slice of the current percent.
                final Path path = new Path();
                // The edge point lies on the inscribed circle at the charge's angle, clockwise
                // from twelve o'clock: 0.25 puts it at the middle of the right side.
                final float radius = appWidgetSize / 2f;
                final float centerX = appWidgetSize / 2f;
                final float centerY = appWidgetSize / 2f;
                final float edgeX = centerX + radius * (float) Math.cos(2 * Math.PI * mBatteryPercent - Math.PI / 2);
                final float edgeY = centerY + radius * (float) Math.sin(2 * Math.PI *
                        mBatteryPercent - Math.PI / 2);
                path.moveTo(centerX, centerY);
                path.lineTo(edgeX, edgeY);
                // From the edge the path runs back through the corners it has passed to the top
                // centre, so the clip covers the wedge from twelve o'clock to the edge; 0.25 uses
                // just the top right corner.
                if (mBatteryPercent > .75f) {
                    path.lineTo(0, 0);
                }
                if (mBatteryPercent > .5f) {
                    path.lineTo(0, appWidgetSize);
                }
                if (mBatteryPercent > .25f) {
                    path.lineTo(appWidgetSize, appWidgetSize);
                }
                path.lineTo(appWidgetSize, 0);
                path.lineTo(centerX, 0);
                path.close();
                canvas.clipPath(path);
                // The scaled progress image shows only inside the wedge; restore then removes the
                // clip before the text is drawn.
                canvas.drawBitmap(scaledBitmap, (appWidgetSize - scaledBitmap.getWidth()) / 2,
                        (appWidgetSize - scaledBitmap.getHeight()) / 2, paint);
                scaledBitmap.recycle();
                canvas.restore();
            }

            // Draw the remaining percent.
            if (mAppWidgetTheme.hasText) {
                // Text follows the same layout as the ring style: sized from the widget size,
                // centred on it, sign half the size.
                final String sPercent = Integer.toString(mBatteryPercentInt);
                final String sPercentSign = Character.toString('%');
                // Paint's style.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setColor(averageColor(
                        AppWidgetsSettings.getTextColorLow(getContext(), appWidgetId),
                        AppWidgetsSettings.getTextColorFull(getContext(), appWidgetId),
                        mBatteryPercent));
                // Clone it to use for percent sign.
                final TextPaint percentSignPaint = new TextPaint(paint);
                percentSignPaint.setTextAlign(Paint.Align.LEFT);
                // Set font size.
                paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
                        .getDisplayMetrics()));
                paint.setTextSize(paint.getTextSize() * appWidgetSize / paint.measureText(sPercent) * textSizeRatio);
                final float percentWidth = paint.measureText(sPercent);
                final Rect percentRect = new Rect();
                paint.getTextBounds(sPercent, 0, sPercent.length(), percentRect);
                percentSignPaint.setTextSize(paint.getTextSize() * .5f);
                final float percentSignWidth = percentSignPaint.measureText(sPercentSign);
                final Rect percentSignRect = new Rect();
                percentSignPaint.getTextBounds(sPercentSign, 0, sPercentSign.length(), percentSignRect);
                final float spacing = percentSignWidth / 20;
                // Calculate position.
                final float px = (appWidgetSize - percentWidth - percentSignWidth - spacing) / 2
                        + mAppWidgetTheme.fontDx * paint.getTextSize();
                final float py = appWidgetSize / 2f + mAppWidgetTheme.fontDy * paint.getTextSize();
                canvas.drawText(sPercent, px, py, paint);
                // Percent sign, as above.
                final float psx = px + percentWidth + spacing;
                float psy;
                switch (mAppWidgetTheme.percentSymbolVerticalGravity) {
                    case 0:
                        psy = py - percentRect.height() + percentSignRect.height();
                        break;

                    case 1:
                        psy = appWidgetSize / 2f + mAppWidgetTheme.fontDy * percentSignPaint.getTextSize();
                        break;

                    default:
                        psy = py;
                        break;
                }

                canvas.drawText(sPercentSign, psx, psy, percentSignPaint);
            }

            rv.setImageViewBitmap(R.id.mbw_31f102d8__image, bitmap);

            return true;
        }

        /**
         * @param appWidgetId   App-Widget ID.
         * @param appWidgetSize Size of App-Widget.
         * @param rv            {@link RemoteViews}.
         * @return {@code true}
         */
        private boolean drawRectangleCustomBattery(int appWidgetId, int appWidgetSize, @NonNull RemoteViews rv) {
            // Style 5 draws no text, only a background and a progress image on one square bitmap.
            final Bitmap bitmap = Bitmap.createBitmap(appWidgetSize, appWidgetSize, Bitmap.Config.ARGB_8888);
            addBitmapsToCache(bitmap);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = getPaint();
            paint.setAntiAlias(true);

            // Background scaling and centring match the circular image style.
            Drawable image = ContextCompat.getDrawable(getContext(), mAppWidgetTheme.customBackgroundDrawableId);
            if (image instanceof BitmapDrawable) {
                final Bitmap src = ((BitmapDrawable) image).getBitmap();
                final int srcW = src.getWidth(), srcH = src.getHeight(); // In pixels.
                float factor = (float) Math.max(srcW, srcH) / appWidgetSize;
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, Math.round(srcW / factor), Math.round(srcH / factor), true);
                canvas.drawBitmap(scaledBitmap, (appWidgetSize - scaledBitmap.getWidth()) / 2,
                        (appWidgetSize - scaledBitmap.getHeight()) / 2, paint);
                scaledBitmap.recycle();
            }

            image = ContextCompat.getDrawable(getContext(), mAppWidgetTheme.customProgressDrawableId);
            if (image instanceof BitmapDrawable) {
                final Bitmap src = ((BitmapDrawable) image).getBitmap();
                final int srcW = src.getWidth(), srcH = src.getHeight(); // In pixels.
                float factor = (float) Math.max(srcW, srcH) / appWidgetSize;
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, Math.round(srcW / factor), Math.round(srcH / factor), true);
                canvas.save();
                final Path path = new Path();
                // The rect covers the top share not yet charged; DIFFERENCE keeps the rest, so the
                // image fills from the bottom: 0.3 of 200 hides the top 140 px and shows the
                // bottom 60.
                path.addRect(0, 0, appWidgetSize, appWidgetSize * (1 - mBatteryPercent), Path.Direction.CW);
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                canvas.drawBitmap(scaledBitmap, (appWidgetSize - scaledBitmap.getWidth()) / 2,
                        (appWidgetSize - scaledBitmap.getHeight()) / 2, paint);
                scaledBitmap.recycle();
                canvas.restore();
            }

            // As with the other routines, the bitmap is already in the cache and is recycled after
            // the run.
            rv.setImageViewBitmap(R.id.mbw_31f102d8__image, bitmap);

            return true;
        }

    } // class AppWidgetsUpdater

    /**
     * @param colorLow   Color for value at low rate.
     * @param colorFull  Color for value at high rate.
     * @param valuePrUnit Float value in range [0..1]
     * @return The average color
     */
    protected static int averageColor(int colorLow, int colorFull, float valuePrUnit) {
        // Each channel, alpha included, is interpolated linearly and truncated: red 255 low and 0
        // full at 0.25 gives 191.25, so 191.
        final int r = (int) (Color.red(colorLow) * (1 - valuePrUnit) + Color.red(colorFull) * valuePrUnit);
        final int g = (int) (Color.green(colorLow) * (1 - valuePrUnit) + Color.green(colorFull) * valuePrUnit);
        final int b = (int) (Color.blue(colorLow) * (1 - valuePrUnit) + Color.blue(colorFull) * valuePrUnit);
        final int a = (int) (Color.alpha(colorLow) * (1 - valuePrUnit) + Color.alpha(colorFull) * valuePrUnit);

        return Color.argb(a, r, g, b);
    }

    /**
     * Builder for {@link MaterialBatteryAppWidgetsUpdaterService}.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * Creates a builder to update App-Widgets.
         *
         * @param context context.
         * @return the builder.
         */
        public static IntentBuilder newAppWidgetsUpdater(@NonNull Context context) {
            // The constructor is private, so update builders come only from this factory.
            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS);
        }

        /**
         * @param context     context.
         * @param appWidgetId ID of App-Widget.
         * @return an intent.
         */
        public static Intent newIntentToUpdateAppWidget(Context context, int appWidgetId) {
            // An explicit intent to the settings activity with the configure action and the widget
            // id, the extra that action uses.
            final Intent rc = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, null, context,
                    ActivityAppWidgetSettings.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data is the intent's own URI form, which encodes its int extras, so intents for
            // different widget ids are not equal and each gets its own PendingIntent despite a
            // shared request code.
            rc.setData(Uri.parse(rc.toUri(Intent.URI_INTENT_SCHEME)));

            return rc;
        }

        /**
         * @param context     context.
         * @param appWidgetId ID of App-Widget.
         * @param appShortcut an app-shortcut
         * @return an intent.
         */
        public static Intent newIntentToLaunchAppShortcut(Context context, int appWidgetId, ComponentName appShortcut) {
            final Intent rc = new Intent(ACTION_LAUNCH_APP_SHORTCUT, null, context,
                    MaterialBatteryAppWidgetsUpdaterService.class);
            rc.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            rc.putExtra(EXTRA_APP_SHORTCUT, appShortcut);
            // The widget id in the data URI keeps each widget's shortcut PendingIntent separate.
            rc.setData(Uri.parse(rc.toUri(Intent.URI_INTENT_SCHEME)));

            return rc;
        }

        /**
         * Creates a new builder.
         *
         * @param context context.
         * @param action  the action.
         */
        private IntentBuilder(@NonNull Context context, @Nullable String action) {
            super(context, MaterialBatteryAppWidgetsUpdaterService.class, action, null);
        }

        /**
         * @param appWidgetIds IDs of App-Widgets.
         * @return {@code this}
         */
        @NonNull
        public <T extends IntentBuilder> T setAppWidgetIds(@Nullable int... appWidgetIds) {
            // Null or empty input removes any earlier ids, so a run started with this intent
            // returns at once.
            if (appWidgetIds == null || appWidgetIds.length <= 0)
                getIntent().removeExtra(EXTRA_APP_WIDGET_IDS);
            else
                getIntent().putExtra(EXTRA_APP_WIDGET_IDS, appWidgetIds);
            // The unchecked cast lets chained calls keep the caller's builder type; T comes from
            // the call site.
            return (T) this;
        }

        /**
         * @param forceUpdate Whether to force updating App-Widgets.
         * @return {@code this}
         */
        @NonNull
        public <T extends IntentBuilder> T setForceUpdate(boolean forceUpdate) {
            // The flag is written even when false, so the extra is always present after this call.
            getIntent().putExtra(EXTRA_FORCE_UPDATE, forceUpdate);
            return (T) this;
        }

    } // class IntentBuilder
}
