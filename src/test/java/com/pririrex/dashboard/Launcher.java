package com.pririrex.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import bratania.android.wake_lock_service.WakeLockService;

/**
 * The launcher's and the system's part, for tests and the start example: places widgets as a
 * launcher does and runs the services that the app starts to their end.
 */
public final class Launcher {

    private static int sNextAppWidgetId = 1;

    private Launcher() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the provider info from the receiver's {@code android.appwidget.provider} meta-data.
     */
    public static AppWidgetProviderInfo readProviderInfo(ComponentName provider) throws Exception {
        final PackageManager pm = app().getPackageManager();
        final ActivityInfo receiver = pm.getReceiverInfo(provider, PackageManager.GET_META_DATA);
        final AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = provider;
        try (XmlResourceParser parser = receiver.loadXmlMetaData(pm,
                AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)) {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
            }
            final TypedArray a = pm.getResourcesForApplication(provider.getPackageName())
                    .obtainAttributes(parser, new int[]{android.R.attr.minWidth,
                            android.R.attr.minHeight, android.R.attr.initialLayout});
            info.minWidth = a.getDimensionPixelSize(0, 0);
            info.minHeight = a.getDimensionPixelSize(1, 0);
            info.initialLayout = a.getResourceId(2, 0);
            a.recycle();
        }
        return info;
    }

    /**
     * Binds a new widget of <var>providerClass</var> with its provider info and options, then
     * sends the provider its update, as a launcher does when a widget is placed.
     *
     * @return the widget's id.
     */
    public static int placeWidget(Class<?> providerClass, Bundle options) throws Exception {
        final ComponentName provider = new ComponentName(app(), providerClass);
        final int appWidgetId = sNextAppWidgetId++;
        final AppWidgetManager manager = AppWidgetManager.getInstance(app());
        shadowOf(manager).addBoundWidget(appWidgetId, readProviderInfo(provider));
        if (options != null)
            manager.updateAppWidgetOptions(appWidgetId, options);
        // Delivered to that receiver alone, as the system does (Robolectric's sendBroadcast would
        // hand an explicit intent to every receiver of the action).
        ((BroadcastReceiver) providerClass.getDeclaredConstructor().newInstance()).onReceive(app(),
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId}));
        shadowOf(Looper.getMainLooper()).idle();
        return appWidgetId;
    }

    /**
     * Runs each service that the app started, and those that they start, to its end.
     *
     * @param device called while services run, to give what a device gives (a location fix).
     * @return the services that ran.
     */
    public static List<Service> runStartedServices(Runnable device) throws Exception {
        final List<Service> result = new ArrayList<>();
        Intent intent;
        int startId = 1;
        while ((intent = nextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            final Class<? extends Service> cls = (Class<? extends Service>)
                    Class.forName(intent.getComponent().getClassName());
            final Service service = Robolectric.buildService(cls, intent).create()
                    .startCommand(0, startId++).get();
            result.add(service);
            final long start = System.currentTimeMillis();
            while (service instanceof WakeLockService
                    && ((WakeLockService) service).getServiceState() != -1) {
                if (System.currentTimeMillis() - start > 60_000)
                    throw new AssertionError("service did not end: " + cls.getName());
                if (device != null)
                    device.run();
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    public static List<Service> runStartedServices() throws Exception {
        return runStartedServices(null);
    }

    /**
     * @return the next started service of this app, or {@code null}.
     */
    public static Intent nextStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null || intent.getComponent() == null
                || !app().getPackageName().equals(intent.getComponent().getPackageName())
                ? null : intent;
    }

    /**
     * Drops the services that the app started and that did not run yet.
     */
    public static void dropStartedServices() {
        while (nextStartedService() != null) {
        }
    }

    /**
     * Sends the PendingIntent that a click on <var>viewId</var> of the widget fires.
     */
    public static void click(int appWidgetId, int viewId) {
        shadowOf(Looper.getMainLooper()).idle();
        AppWidgetManager manager = AppWidgetManager.getInstance(app());
        shadowOf(manager).getViewFor(appWidgetId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
