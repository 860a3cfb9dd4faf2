/*
 * Drives the whole app under Robolectric as a launcher and a device would. It first gives the
 * battery level, location permission and fix, and points the weather library at a local server
 * started from OpenWeatherMapStub. It then walks the app's manifest receivers and places one
 * widget for each that declares widget provider meta-data. After each placement it runs the
 * services that the placement started, then saves an image of the widget. Launcher does the
 * placing and the service loop. The base address and device state are set before the loop because
 * placing a widget starts the updaters that use them.
 */
package com.pririrex.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;

import com.pririrex.libs.app_widgets.weather.utils.LibSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import openweathermap.OpenWeatherMapStub;

/**
 * The start example: does the launcher's and the device's part. It places one widget of every
 * provider that the manifest declares, gives a battery level, a location and a network, runs the
 * services that the app starts to their end, then writes what each widget shows as a PNG under
 * {@code target/widgets/} and prints a line per widget. Run: {@code mvn -q test -Dtest=DashboardHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardHost {

    /**
     * Content URI of the inventory items provider; chooseInventoryItem inserts the user's picks
     * here.
     */
    private static final String INVENTORY_ITEMS =
            "content://com.pririrex.dashboard.inventory.activities/InventoryAppWidgetActivities";

    @Test
    public void run() throws Exception {
        final File out = new File("target/widgets");
        // The result is ignored, so an existing directory is fine.
        out.mkdirs();
        // The device: a battery level, a location fix (the user granted the permission); the
        // network is up by default.
        Launcher.app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Granted before any service runs, so location requests are not refused.
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.52);
        location.setLongitude(13.40);
        location.setTime(System.currentTimeMillis());
        final LocationManager locationManager =
                (LocationManager) Launcher.app().getSystemService(Context.LOCATION_SERVICE);
        // Launcher runs this on every pass of its wait loop. A location listener registered at any
        // point while a service runs still receives the fix.
        final Runnable device = () -> shadowOf(locationManager).simulateLocation(location);
        // The weather service: the stand-in on this machine, with Berlin's weather.
        final long now = System.currentTimeMillis() / 1000;
        final Map<Long, String[]> weather = new HashMap<>();
        // Keyed by city id. Each value holds the current-weather body first and the forecast body
        // second.
        weather.put(2950159L, new String[]{
                OpenWeatherMapStub.weather("Berlin", "few clouds", "02d", 18.4, now),
                OpenWeatherMapStub.forecast(2950159L, "Berlin",
                        OpenWeatherMapStub.weather(null, "light rain", "10d", 16.0, now + 3 * 3600),
                        OpenWeatherMapStub.weather(null, "clear sky", "01n", 12.5, now + 6 * 3600))});
        final OpenWeatherMapStub stub = OpenWeatherMapStub.start(weather);
        // Set before any widget is placed, so the first update already downloads from the local
        // server.
        LibSettings.OpenWeatherMap.setBaseUri(stub.getBaseUri());

        final PackageManager pm = Launcher.app().getPackageManager();
        final AppWidgetManager manager = AppWidgetManager.getInstance(Launcher.app());
        for (ActivityInfo receiver : pm.getPackageInfo(Launcher.app().getPackageName(),
                PackageManager.GET_RECEIVERS | PackageManager.GET_META_DATA).receivers) {
            // Receivers that are not widget providers have no such meta-data and are skipped.
            if (receiver.metaData == null
                    || !receiver.metaData.containsKey(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
                continue;
            final ComponentName provider = new ComponentName(receiver.packageName, receiver.name);
            final AppWidgetProviderInfo info = Launcher.readProviderInfo(provider);
            final Bundle options = new Bundle();
            // The options carry sizes in dp, while the provider info holds pixels, so both sizes
            // are converted.
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, dp(info.minWidth));
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, dp(info.minHeight));
            // The receiver's class is loaded by name. placeWidget binds the widget and delivers
            // its first update.
            final int appWidgetId = Launcher.placeWidget(Class.forName(receiver.name), options);
            Launcher.runStartedServices(device);
            // Inventory widgets are recognised by the package segment in the receiver's name.
            if (receiver.name.contains(".inventory.")) {
                // The user's choice: two apps, written through the items provider.
                chooseInventoryItem(appWidgetId, 0, "com.android.settings",
                        "com.android.settings.Settings", Color.rgb(0x42, 0xA5, 0xF5), out);
                // Orders 0 and 2 are used, so order 1 has no item.
                chooseInventoryItem(appWidgetId, 2, "com.android.deskclock",
                        "com.android.deskclock.DeskClock", Color.rgb(0xFF, 0xB3, 0x00), out);
                // Runs the services that the two inserts started; no location is needed for these.
                Launcher.runStartedServices();
            }

            // The view Robolectric built from the widget's last RemoteViews.
            final View view = shadowOf(manager).getViewFor(appWidgetId);
            // Named after the class's simple name and the id, for example
            // WeatherAppWidgetProvider-2.png.
            final File png = new File(out, receiver.name.substring(receiver.name.lastIndexOf('.') + 1)
                    + "-" + appWidgetId + ".png");
            final int[] size = render(view, info, png);
            System.out.println("widget " + appWidgetId + " " + receiver.name + ": "
                    + size[0] + "x" + size[1] + " px -> " + png.getPath());
        }
        stub.stop();
    }

    private static void chooseInventoryItem(int appWidgetId, int order, String packageName,
                                            String className, int iconColor, File out)
            throws Exception {
        // One solid-colour 48 by 48 icon per package. The row stores its absolute file URI, so the
        // icon can be opened regardless of the working directory.
        final File icon = new File(out, "icon-" + packageName + ".png");
        final Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(iconColor);
        try (FileOutputStream stream = new FileOutputStream(icon)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        final ContentValues values = new ContentValues();
        values.put("app_widget_id", appWidgetId);
        values.put("item_order", order);
        values.put("package", packageName);
        values.put("class", className);
        values.put("icon_uri", Uri.fromFile(icon.getAbsoluteFile()).toString());
        Launcher.app().getContentResolver().insert(Uri.parse(INVENTORY_ITEMS), values);
    }

    /** Lays the widget's view out at its provider's minimum size and writes it as a PNG. */
    private static int[] render(View view, AppWidgetProviderInfo info, File png) throws Exception {
        // Rendered at the provider's minimum size in pixels, with exact measure specs, so the view
        // cannot size itself differently.
        final int width = info.minWidth, height = info.minHeight;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the pixels the widget leaves transparent.
        bitmap.eraseColor(Color.rgb(0x60, 0x7D, 0x8B)); // the home screen's wallpaper
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        // Returned for the printed line.
        return new int[]{width, height};
    }

    /** Pixels to dp, as the options give sizes. */
    private static int dp(int px) {
        // Pixels are divided by the screen density and rounded, so 294 px at density 1.5 gives 196
        // dp.
        return Math.round(px / Launcher.app().getResources().getDisplayMetrics().density);
    }
}
