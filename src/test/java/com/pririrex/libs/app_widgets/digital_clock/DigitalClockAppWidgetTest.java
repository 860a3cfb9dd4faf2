/*
 * Robolectric tests for the digital clock widget. Each test places a widget through Launcher and
 * may write per-widget settings as rows into the settings content provider. It then runs the
 * started services and inspects the views that the AppWidgetManager shadow holds for that id. The
 * drawn clock is judged by pixels: count tallies exact ARGB matches, so most checks ask for more
 * than 100 pixels of a colour rather than for positions. In place, the settings are stored before
 * runStartedServices, so the first draw already reads them.
 */
package com.pririrex.libs.app_widgets.digital_clock;

import static com.pririrex.libs.app_widgets.digital_clock.services.DigitalClockAppWidgetsUpdaterService.*;
import static com.pririrex.libs.app_widgets.digital_clock.utils.LibSettings.DigitalClockAppWidgets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.dashboard.Launcher;
import com.pririrex.libs.app_widgets.digital_clock.receivers.DigitalClockAppWidgetProvider;
import com.pririrex.libs.commons.utils.CommonSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockAppWidgetTest {

    /**
     * The two providers under test. Widgets placed with ALT, the nested Alternate class, are
     * reported as alternate by CommonSettings.
     */
    private static final Class<?> CLOCK = DigitalClockAppWidgetProvider.class,
            ALT = DigitalClockAppWidgetProvider.Alternate.class;
    /**
     * Exact ARGB values compared by getPixel and count. BLACK_BG is the default theme's background
     * colour, which the first test and the fallback test both sample.
     */
    private static final int BLACK_BG = 0xFF202020, WHITE = Color.WHITE, RED = Color.RED;

    private final Application app = Launcher.app();
    /**
     * Its shadow keeps the views last pushed for each id, which view and image read back.
     */
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Places a widget, stores its settings (column, value, ...), runs the services. */
    private int place(Class<?> provider, Object... settings) throws Exception {
        // Null options place the widget at its default size. The services this placement queues
        // only run after store, so their first update sees the stored settings.
        final int id = Launcher.placeWidget(provider, null);
        if (settings.length > 0)
            store(id, settings);
        Launcher.runStartedServices();
        return id;
    }

    /**
     * Writes one settings row for id. settings alternates column name and value, and each value is
     * stored as String.valueOf text, so COLUMN_TEXT_COLOR, RED becomes "-65536". An odd-length
     * array throws at settings[i + 1].
     */
    private void store(int id, Object... settings) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_APP_WIDGET_ID, id);
        for (int i = 0; i < settings.length; i += 2)
            values.put((String) settings[i], String.valueOf(settings[i + 1]));
        app.getContentResolver().insert(getContentUri(app), values);
    }

    private View view(int id, int viewId) {
        // getViewFor applies the views the widget last received, so the lookup sees the latest
        // update.
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private Bitmap image(int id) {
        // Fails unless the image is visible. The cast expects the drawable to be a BitmapDrawable.
        final ImageView image = (ImageView) view(id, R.id.nw__digital_clock_app_widget__image);
        assertEquals(View.VISIBLE, image.getVisibility());
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static int count(Bitmap bitmap, int color) {
        final int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Reads the whole bitmap with a stride equal to its width, so pixels holds width times
        // height values row by row.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int result = 0;
        for (int pixel : pixels)
            if (pixel == color)
                result++;
        return result;
    }

    @Test
    public void placingDrawsTheClockWithItsThemeAndSettings() throws Exception {
        final int id = place(CLOCK);
        Bitmap bitmap = image(id);
        // Two rows above the bottom centre lies in the theme's background, away from the digits.
        assertEquals(BLACK_BG, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2));
        assertTrue(count(bitmap, WHITE) > 100);
        assertEquals(View.VISIBLE,
                view(id, R.id.nw__digital_clock_app_widget__image_settings).getVisibility());
        assertEquals(View.GONE,
                view(id, R.id.nw__digital_clock_app_widget__progress_bar).getVisibility());

        // The blue theme's nine-patch, red text, no settings button.
        final int other = place(CLOCK, COLUMN_THEME_INDEX, 2,
                COLUMN_TEXT_COLOR, RED, COLUMN_BUTTON_SETTINGS_SHOWN, 0);
        bitmap = image(other);
        assertTrue(count(bitmap, 0xFF1565C0) > 100);
        assertTrue(count(bitmap, RED) > 100);
        assertEquals(View.GONE,
                view(other, R.id.nw__digital_clock_app_widget__image_settings).getVisibility());
    }

    @Test
    public void eachMinuteRedrawsEveryClockWhileOneRemains() throws Exception {
        // Placing one widget of each provider leaves one alarm for the next minute.
        // getNextScheduledAlarm returns it and removes it from the shadow's queue.
        final int[] ids = {place(CLOCK), place(ALT)};
        final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        final ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        final Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The trigger time falls on a whole minute, with 0 seconds.
        assertEquals(0, at.get(Calendar.SECOND));
        assertEquals(0, alarm.getWindowLengthMs()); // exact: the minute turns on time
        // The alarm lies at most one minute ahead, so it targets the coming minute turn and not a
        // later one.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() <= 60_000);

        // The new colour only appears after a redraw, so red pixels in both bitmaps prove that the
        // alarm redrew both providers.
        for (int id : ids)
            store(id, COLUMN_TEXT_COLOR, RED);
        // Sending the alarm's PendingIntent starts the updater, which the next runStartedServices
        // runs.
        alarm.operation.send();
        Launcher.runStartedServices();
        for (int id : ids)
            assertTrue(count(image(id), RED) > 100);

        // The last clocks go: their alarm still runs the updater, which schedules no more.
        for (int id : ids)
            ReflectionHelpers.<Map<Integer, ?>>getField(shadowOf(manager), "widgetInfos")
                    .remove(id);
        // The alarm taken here was scheduled by the redraw above. After it runs with no widget
        // infos left, peekNextScheduledAlarm finds nothing.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        Launcher.runStartedServices();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    @Test
    public void alternateProviderDrawsWithTheAlternateThemes() throws Exception {
        final int id = place(ALT);
        // Placing through the alternate provider records the id as alternate.
        assertTrue(CommonSettings.isAppWidgetAlternate(id));
        final Bitmap bitmap = image(id);
        // Samples near the top edge, inside the alternate theme's background.
        assertEquals(0xFF0C2A12, bitmap.getPixel(bitmap.getWidth() / 2, 2));
        assertTrue(count(bitmap, 0xFF3CFF6E) > 100);
    }

    @Test
    public void tapStartsTheShortcutOrTheDateSettings() throws Exception {
        // With no shortcut stored, tapping the root ends in the date settings. The click's service
        // must run before the activity appears.
        Launcher.click(place(CLOCK), R.id.nw__digital_clock_app_widget__root);
        Launcher.runStartedServices();
        assertEquals(Settings.ACTION_DATE_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());

        final ComponentName shortcut = new ComponentName("com.example", "com.example.Alarms");
        // flattenToString gives "com.example/com.example.Alarms". Stored as COLUMN_APP_SHORTCUT,
        // this target replaces the date settings.
        Launcher.click(place(CLOCK, COLUMN_APP_SHORTCUT, shortcut.flattenToString()),
                R.id.nw__digital_clock_app_widget__root);
        Launcher.runStartedServices();
        assertEquals(shortcut, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void settingsButtonOpensTheSettingsOfThatWidget() throws Exception {
        final int id = place(CLOCK);
        // The settings button starts the activity directly, so no services need to run first.
        Launcher.click(id, R.id.nw__digital_clock_app_widget__image_settings);
        final Intent opened = shadowOf(app).getNextStartedActivity();
        // Creating the activity with the opened intent finishes it at once with RESULT_OK and this
        // id. It also starts an updater for this one widget.
        final Activity activity =
                Robolectric.buildActivity(ActivityAppWidgetSettings.class, opened).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent()
                .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertTrue(activity.isFinishing());
        assertArrayEquals(new int[]{id},
                Launcher.nextStartedService().getIntArrayExtra(EXTRA_APP_WIDGET_IDS));
    }

    @Test
    public void removingWidgetsDeletesOnlyTheirSettings() throws Exception {
        final int gone = place(CLOCK, COLUMN_THEME_INDEX, 1);
        final int kept = place(CLOCK, COLUMN_THEME_INDEX, 1);
        // A delete broadcast for gone alone. Afterwards gone's theme index reads back as 0 while
        // kept still reads 1, so only gone's settings row was removed.
        new DigitalClockAppWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, CLOCK))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, gone));
        Launcher.runStartedServices();
        assertEquals(0, i.getThemeIndex(app, gone));
        assertEquals(1, i.getThemeIndex(app, kept));
    }

    @Test
    public void outOfRangeThemeAndClearTextColourFallBackToTheFirstTheme() throws Exception {
        // Theme 99 lies past the themes, and 0x00FF0000 has alpha 0, so the text would be clear.
        // The drawing falls back to the default background and white text.
        final Bitmap bitmap = image(place(CLOCK, COLUMN_THEME_INDEX, 99,
                COLUMN_TEXT_COLOR, 0x00FF0000));
        assertEquals(BLACK_BG, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 2));
        assertTrue(count(bitmap, WHITE) > 100);
    }

    @Test
    public void anIdWithoutProviderInfoIsSkipped() throws Exception {
        final int id = Launcher.placeWidget(CLOCK, null);
        // The placement's own update is dropped, so the only draw comes from the onUpdate below.
        Launcher.dropStartedServices();
        // The unknown id 999_999 comes first. The placed id still being drawn shows that the loop
        // skips the unknown id instead of stopping there.
        new DigitalClockAppWidgetProvider().onUpdate(app, manager, new int[]{999_999, id});
        Launcher.runStartedServices();
        assertTrue(count(image(id), WHITE) > 100);
    }
}
