/*
 * Robolectric tests for the battery widgets. Each test places a provider through Launcher,
 * sometimes with size options, runs the started services, and reads the drawn bitmap back from the
 * AppWidgetManager shadow. The battery state comes from a sticky ACTION_BATTERY_CHANGED broadcast
 * that setBattery replaces. A test therefore sets the level before calling update, which starts
 * the updater for one id and runs it. Sizes are passed in dp and compared in pixels through dp,
 * and colours are compared per channel with a tolerance of 1.
 */
package com.pririrex.libs.app_widgets.material_battery_widget;

import static com.pririrex.libs.app_widgets.material_battery_widget.receivers.MaterialBatteryAppWidgetProvider.ALL_APP_WIDGET_PROVIDER_CLASSES;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.pririrex.dashboard.Launcher;
import com.pririrex.libs.app_widgets.material_battery_widget.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.material_battery_widget.receivers.MaterialBatteryAppWidgetProvider;
import com.pririrex.libs.app_widgets.material_battery_widget.services.MaterialBatteryAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.material_battery_widget.tools.AppWidgetTheme;
import com.pririrex.libs.app_widgets.material_battery_widget.tools.AppWidgetsSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/**
 * The battery widget's jobs, run from its receivers, service and settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialBatteryWidgetTest {

    private final Application app = Launcher.app();

    @Before
    public void setUp() {
        // Every test starts at 45 of 100, so widgets placed before any other setBattery call draw
        // a known level.
        setBattery(45, 100);
    }

    @Test
    public void placingDrawsEachProviderInItsStyleSizedByItsOptions() throws Exception {
        final Set<Integer> styles = new HashSet<>();
        // All provider classes must draw, and together their styles must be exactly 0 to 5.
        for (Class<?> provider : ALL_APP_WIDGET_PROVIDER_CLASSES) {
            // Min width 180 dp and min height 250 dp. The bitmap's height must come out as
            // dp(180), the value given as min width.
            final int id = Launcher.placeWidget(provider, options(180, 250));
            Launcher.runStartedServices();
            final View view = viewOf(id);
            assertEquals(View.GONE, view.findViewById(R.id.mbw_31f102d8__progress_bar).getVisibility());
            assertEquals(View.VISIBLE, view.findViewById(R.id.mbw_31f102d8__image_settings).getVisibility());
            final Bitmap bitmap = bitmapOf(id);
            assertEquals(dp(180), bitmap.getHeight());
            // A blank bitmap of the same size that differs proves that something was drawn.
            assertFalse(bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), dp(180), Bitmap.Config.ARGB_8888)));
            styles.add(AppWidgetTheme.getInstance(app, new ComponentName(app, provider)).appWidgetStyle);
        }
        assertEquals(Set.of(0, 1, 2, 3, 4, 5), styles);
    }

    @Test
    public void tapWithShortcutLaunchesItElseTheDateSettings() throws Exception {
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Circle.class, null);
        final ComponentName shortcut = new ComponentName("com.example.notes", "com.example.notes.Main");
        // The key is KEY_APP_SHORTCUT followed by the id. commit writes it before the placement's
        // queued services run and read it.
        app.getSharedPreferences(AppWidgetsSettings.PREFERENCES, 0).edit()
                .putString(AppWidgetsSettings.KEY_APP_SHORTCUT + id, shortcut.flattenToString()).commit();
        Launcher.runStartedServices();
        Launcher.click(id, R.id.mbw_31f102d8__root);
        Launcher.runStartedServices();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(shortcut, started.getComponent());
        // The activity is started from outside an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A launch request with a null shortcut falls back to the date settings.
        app.startService(MaterialBatteryAppWidgetsUpdaterService.IntentBuilder
                .newIntentToLaunchAppShortcut(app, id, null));
        Launcher.runStartedServices();
        assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tapWithoutShortcutAndSettingsButtonOpenTheSettingsScreen() throws Exception {
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Rectangle.class, null);
        Launcher.runStartedServices();
        // With no shortcut stored, the root and the settings button both open the settings screen
        // for this id. The screen finishes at once with RESULT_OK and starts an updater for this
        // one widget.
        for (int viewId : new int[]{R.id.mbw_31f102d8__root, R.id.mbw_31f102d8__image_settings}) {
            Launcher.click(id, viewId);
            final Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(ActivityAppWidgetSettings.class.getName(), started.getComponent().getClassName());
            final Activity activity = Robolectric.buildActivity(ActivityAppWidgetSettings.class, started)
                    .create().get();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals(id, shadowOf(activity).getResultIntent()
                    .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertArrayEquals(new int[]{id}, Launcher.nextStartedService()
                    .getIntArrayExtra(MaterialBatteryAppWidgetsUpdaterService.EXTRA_APP_WIDGET_IDS));
        }
    }

    @Test
    public void colourGoesFromLowToFullByTheLevel() throws Exception {
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Rectangle.class, null);
        // The widget's low and full colours, as stored for this id.
        final int low = AppWidgetsSettings.getProgressColorLow(app, id);
        final int full = AppWidgetsSettings.getProgressColorFull(app, id);
        for (int level : new int[]{10, 45, 90}) {
            setBattery(level, 100);
            update(id);
            final Bitmap bitmap = bitmapOf(id);
            // The sampled pixel must be the linear mix of low and full at the level fraction, per
            // channel within 1. For example, at level 45 red is red(low) + (red(full) − red(low))
            // × 0.45.
            final int color = bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() - 3);
            final float at = level / 100f;
            assertEquals(Color.red(low) + (Color.red(full) - Color.red(low)) * at, Color.red(color), 1);
            assertEquals(Color.green(low) + (Color.green(full) - Color.green(low)) * at, Color.green(color), 1);
            assertEquals(Color.blue(low) + (Color.blue(full) - Color.blue(low)) * at, Color.blue(color), 1);
        }
    }

    @Test
    public void percentIsTruncated() throws Exception {
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Circle.class, null);
        setBattery(99, 100);
        update(id);
        final int[] shown99 = centreOf(bitmapOf(id));
        // 999 of 1000 is 99.9 percent. It must draw the same middle band as 99 of 100, so the
        // percent is truncated, not rounded up to 100, which draws a different band.
        setBattery(999, 1000);
        update(id);
        assertArrayEquals(shown99, centreOf(bitmapOf(id)));
        setBattery(100, 100);
        update(id);
        assertFalse(java.util.Arrays.equals(shown99, centreOf(bitmapOf(id))));
    }

    @Test
    public void tooSmallWidgetFallsBackToTwoCells() throws Exception {
        // A min width of 20 dp is too small, so the bitmap width falls back to the two-cell
        // minimum dimension.
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Circle.class, options(20, 300));
        Launcher.runStartedServices();
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.nw_commons__app_widget_min_width_2_cells),
                bitmapOf(id).getWidth());
    }

    @Test
    public void idWithoutProviderInfoIsSkippedWhileOthersDraw() throws Exception {
        final int id = Launcher.placeWidget(MaterialBatteryAppWidgetProvider.Circle.class, null);
        Launcher.dropStartedServices();
        // id + 100000 has no provider info. Listed first, it must be skipped while the placed id
        // is still drawn.
        MaterialBatteryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(app)
                .setAppWidgetIds(id + 100000, id).start();
        Launcher.runStartedServices();
        assertNotNull(bitmapOf(id));
    }

    private void setBattery(int level, int scale) {
        // Replaces the sticky intent; the level shown is level out of scale.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private void update(int id) throws Exception {
        // Starts the updater for this id alone and runs it, so the next bitmapOf sees the new
        // level.
        MaterialBatteryAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(app).setAppWidgetIds(id).start();
        Launcher.runStartedServices();
    }

    /**
     * Both values are in dp, the unit the widget option keys use.
     */
    private static Bundle options(int minWidthDp, int minHeightDp) {
        final Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeightDp);
        return options;
    }

    private int dp(int dp) {
        // The cast truncates: at density 1.5, dp(180) is 270 pixels and dp(25) is 37.
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }

    private View viewOf(int id) {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
    }

    private Bitmap bitmapOf(int id) {
        final ImageView image = viewOf(id).findViewById(R.id.mbw_31f102d8__image);
        // The cast expects the image to hold a BitmapDrawable.
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * @return the pixels of a circle widget's middle band, where only the percent is drawn.
     */
    private static int[] centreOf(Bitmap bitmap) {
        // size is the width and serves for both axes. For a 300 pixel circle this takes a 108 by
        // 30 block starting at (96, 135).
        final int size = bitmap.getWidth(), w = size * 36 / 100, h = size / 10;
        final int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, (size - w) / 2, (size - h) / 2, w, h);
        return pixels;
    }
}
