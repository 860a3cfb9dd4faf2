/*
 * Refreshes the cached weather behind home-screen list widgets and rebuilds each widget's views,
 * running as a wake-lock service that accepts an update action and a list-click action.
 * IntentBuilder produces update intents that carry the widget IDs to refresh. onStartCommand hands
 * each update intent to an AppWidgetUpdater through the inherited executeCommand. For each widget,
 * the updater picks a city (from the device location when auto-find is on) and downloads current
 * weather and the 5-day forecast when the cached copies are old. It then rebuilds the widget's
 * RemoteViews, deletes outdated weather rows and, unless interrupted, sends the intent's post
 * pending intents.
 */
package com.pririrex.libs.app_widgets.weather.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.weather.providers.OpenWeatherMapCitiesProvider;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;
import com.pririrex.libs.commons.utils.Networks;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.wake_lock_service.WakeLockService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This service will query remote service to update weather data, save to local cache, and update the App Widgets. When
 * updating is completed, this service will scan through outdated data from the {@link WeatherProvider Weather Provider}
 * and delete them.
 */
public class WeatherAppWidgetsUpdaterService extends WakeLockService {
    /**
     * Prefixes the action and extra keys below with this class's full name.
     */
    private static final String CLASSNAME = WeatherAppWidgetsUpdaterService.class.getName();

    /**
     * Wraps a single Intent aimed at this service. build() returns that same instance each time,
     * so later add or set calls also change intents already built.
     */
    @SuppressWarnings("unused")
    public static class IntentBuilder {

        /**
         * For example, newAppWidgetsUpdater(ctx, 3, 7) yields the update action with the ID list
         * [3, 7]. With no IDs no extra is set, and the updater returns without touching any
         * widget.
         */
        public static IntentBuilder newAppWidgetsUpdater(final Context context, final int... appWidgetIds) {
            return new IntentBuilder(context, ACTION_UPDATE_APP_WIDGETS).addAppWidgetIds(appWidgetIds);
        }

        private final Context mContext;
        private final Intent mResult;

        /**
         * Any action string is accepted, but onStartCommand handles only the two actions declared
         * in this class and passes every other action to the superclass.
         */
        public IntentBuilder(final Context context, final String action) {
            mContext = context;
            mResult = new Intent(action, null, mContext, WeatherAppWidgetsUpdaterService.class);
        }

        public Intent build() {
            return mResult;
        }

        public void start() {
            mContext.startService(build());
        }

        /**
         * A null or empty array leaves the extra as it is, so setAppWidgetIds() with no arguments
         * just clears the list.
         */
        public IntentBuilder addAppWidgetIds(final int... appWidgetIds) {
            if (appWidgetIds == null || appWidgetIds.length == 0) return this;

            List<Integer> array = new ArrayList<>();
            for (final int appWidgetId : appWidgetIds)
                array.add(appWidgetId);

            return addAppWidgetIds(array);
        }

        /**
         * Appends to any list already stored, so duplicates are kept: adding 3 twice makes the
         * updater refresh widget 3 twice.
         */
        public IntentBuilder addAppWidgetIds(final Collection<Integer> appWidgetIds) {
            ArrayList<Integer> list = mResult.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);
            if (list == null) list = new ArrayList<>();
            list.addAll(appWidgetIds);

            mResult.putIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS, list);

            return this;
        }

        /**
         * Removing the extra first makes the following add start from an empty list.
         */
        public IntentBuilder setAppWidgetIds(final int... appWidgetIds) {
            mResult.removeExtra(EXTRA_APP_WIDGET_IDS);
            return addAppWidgetIds(appWidgetIds);
        }

        public IntentBuilder setAppWidgetIds(final Collection<Integer> appWidgetIds) {
            mResult.removeExtra(EXTRA_APP_WIDGET_IDS);
            return addAppWidgetIds(appWidgetIds);
        }

        public IntentBuilder setShowUpdateProgress(final boolean newValue) {
            mResult.putExtra(EXTRA_SHOW_UPDATE_PROGRESS, newValue);

            return this;
        }
    }// IntentBuilder

    /**
     * Update App Widgets. Type: an action.
     */
    public static final String ACTION_UPDATE_APP_WIDGETS = CLASSNAME + ".UPDATE_APP_WIDGETS";

    /**
     * A list of App Widget IDs to update. Type: {@link ArrayList}&lt;{@link Integer}&gt;.
     */
    public static final String EXTRA_APP_WIDGET_IDS = CLASSNAME + ".APP_WIDGET_IDS";

    /**
     * Whether the updates should show progress or not. Type: boolean.
     */
    public static final String EXTRA_SHOW_UPDATE_PROGRESS = CLASSNAME + ".SHOW_UPDATE_PROGRESS";

    /**
     * If this action is sent from the App Widgets, the service will open the settings.
     */
    public static final String ACTION_APP_WIDGET_LIST_CLICK = CLASSNAME + ".APP_WIDGET_LIST_CLICK";

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A null intent carries no action, so the superclass decides what to do with it.
        if (intent == null) return super.onStartCommand(intent, flags, startId);

        final String action = intent.getAction();
        if (ACTION_UPDATE_APP_WIDGETS.equals(action)) {
            // Cancels any self-stop already scheduled before the new command is queued; the stop
            // is rescheduled below only when getServiceState() returns -1.
            cancelScheduleToStopSelf();

            executeCommand(new AppWidgetUpdater(intent));

            if (getServiceState() == -1) scheduleToStopSelf();

            // START_NOT_STICKY means the system does not recreate the service for this intent if
            // it is killed.
            return START_NOT_STICKY;

        } else if (ACTION_APP_WIDGET_LIST_CLICK.equals(action)) {
            cancelScheduleToStopSelf();

            // A click without an ID opens nothing.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, because there is
            // no calling activity task to join.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
                startActivity(ActivityAppWidgetSettings.newIntentToUpdateAppWidget(getContext(), appWidgetId)
                                                       .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            if (getServiceState() == -1) scheduleToStopSelf();

            return START_NOT_STICKY;

        } else
            return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles one update intent. mLocation is volatile because the location listener writes it
     * through the main looper while run() polls it. Once a location is found it is kept, so every
     * later auto-find widget in the same run reuses it.
     */
    private class AppWidgetUpdater implements Runnable {
        private final Intent mIntent;
        private volatile Location mLocation;

        public AppWidgetUpdater(final Intent intent) {
            mIntent = intent;
        }

        @Override
        public void run() {
            try {
                // is there any widget to update?
                ArrayList<Integer> appWidgetIdsToUpdate = mIntent.getIntegerArrayListExtra(EXTRA_APP_WIDGET_IDS);
                // Returning here still reaches the finally block, so post pending intents are sent
                // even when there is nothing to update.
                if (appWidgetIdsToUpdate == null || appWidgetIdsToUpdate.isEmpty()) return;

                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());

                for (int appWidgetId : appWidgetIdsToUpdate) {
                    // Checked before each widget, so an interrupt stops the loop between widgets
                    // and also suppresses the post pending intents.
                    if (Thread.currentThread().isInterrupted()) return;

                    boolean openSettingOnTap = LibSettings.AppWidgets.getOpenSettingsOnTap(getContext(), appWidgetId);

                    // The cache is refreshed first, so the list adapter reads the new data when
                    // the views below are pushed.
                    updateWeather(appWidgetId);

                    AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
                    // The manager returns no info for a widget ID it does not know, so that widget
                    // gets no views.
                    if (appWidgetInfo == null) continue;

                    RemoteViews rv = new RemoteViews(getPackageName(), appWidgetInfo.initialLayout);

                    Intent listIntent = new Intent(getContext(), WeatherAppWidgetItemsUpdaterService.class);
                    listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    // Intent.filterEquals ignores extras, so the intent's own URI is set as its
                    // data to keep adapter intents for different widgets distinct.
                    listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    // The three-argument setRemoteAdapter is used on older platforms, and the
                    // two-argument form from Ice Cream Sandwich on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        rv.setRemoteAdapter(R.id.nw__weather_app_widget__list, listIntent);
                    else
                        rv.setRemoteAdapter(appWidgetId, R.id.nw__weather_app_widget__list, listIntent);

                    // When the tap setting is off, the template has no action, so a list tap
                    // starts this service with an intent that onStartCommand passes to the
                    // superclass.
                    Intent listClickIntent = new Intent(getContext(), WeatherAppWidgetsUpdaterService.class);
                    if (openSettingOnTap) {
                        listClickIntent.setAction(ACTION_APP_WIDGET_LIST_CLICK);
                        listClickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        listClickIntent.setData(Uri.parse(listClickIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    }
                    // Every widget uses request code 0, so only the per-widget data set above
                    // keeps their templates apart. FLAG_UPDATE_CURRENT replaces the extras of a
                    // matching pending intent.
                    rv.setPendingIntentTemplate(R.id.nw__weather_app_widget__list,
                            PendingIntent.getService(getContext(), 0, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    // Hides the progress bar and shows the list, whether or not the download
                    // succeeded.
                    rv.setViewVisibility(R.id.nw__weather_app_widget__progress_bar, View.GONE);
                    rv.setViewVisibility(R.id.nw__weather_app_widget__list, View.VISIBLE);

                    appWidgetManager.updateAppWidget(appWidgetId, rv);
                    // Makes the list's item factory reload rows from the refreshed cache.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.nw__weather_app_widget__list);
                }// for

                // clean up outdated data
                WeatherProvider.deleteOutdatedWeatherData(getContext());

            } finally {
                // Skipped when the thread was interrupted, including interrupts restored inside
                // the location wait.
                if (!Thread.currentThread().isInterrupted())
                    sendPostPendingIntents(mIntent);
            }
        }

        /**
         * Without internet it returns at once, keeping the cached data and the stored city.
         */
        private void updateWeather(final int appWidgetId) {
            if (!Networks.isInternetAvailable(getContext())) return;

            long cityId = LibSettings.AppWidgets.getCityId(getContext(), appWidgetId);
            // A located city is saved as the widget's city, so it is still used on a later run
            // that gets no location fix.
            if (LibSettings.AppWidgets.isUsingAutoFindCity(getContext(), appWidgetId)) {
                getCurrentLocationInMax30Seconds();
                if (mLocation != null) {
                    cityId = OpenWeatherMapCitiesProvider.findNearestCity(getContext(), mLocation).id;

                    LibSettings.AppWidgets.setCityId(getContext(), appWidgetId, cityId);
                }
            }

            // A city ID of -1 stops here, so no query and no download take place.
            if (cityId == -1) return;

            // A missing cursor or row leaves both timestamps at 0, so both downloads below run.
            Uri queryUri = SimpleContract.getContentItemUri(getContext(), WeatherProvider.class, WeatherProvider.Weather.class, cityId);
            Cursor c = getContentResolver().query(queryUri, null, null, null, null);
            long weatherOfDayLastUpdate = 0;
            long forecast5dayLastUpdate = 0;
            if (c != null) {
                if (c.moveToFirst()) {
                    weatherOfDayLastUpdate = c.getLong(c.getColumnIndex("weather_of_day_last_update"));
                    forecast5dayLastUpdate = c.getLong(c.getColumnIndex("five_day_forecast_last_update"));
                }
                c.close();
            }

            long now = System.currentTimeMillis();
            // INTERVAL_HOUR / 6 is ten minutes. For example, data stored 9 minutes ago is kept,
            // while data stored 12 minutes ago is downloaded again.
            if (now - weatherOfDayLastUpdate >= AlarmManager.INTERVAL_HOUR / 6) {
                StringBuilder json = downloadUri(LibSettings.OpenWeatherMap.buildCurrentWeatherUri(cityId));
                // downloadUri returns null on failure, so the cache and its timestamp stay
                // unchanged and the next run tries again.
                if (!TextUtils.isEmpty(json))
                    WeatherProvider.setWeatherOfDay(getContext(), cityId, json);
            }

            // The forecast is refreshed only once its copy is at least three hours old.
            if (now - forecast5dayLastUpdate >= AlarmManager.INTERVAL_HOUR * 3) {
                StringBuilder json = downloadUri(LibSettings.OpenWeatherMap.build5dayForecastUri(cityId));
                if (!TextUtils.isEmpty(json))
                    WeatherProvider.set5dayForecast(getContext(), cityId, json);
            }
        }

        @SuppressLint("MissingPermission")
        private void getCurrentLocationInMax30Seconds() {
            if (mLocation != null) return;

            // Without fine-location permission it returns with mLocation still null, and the
            // stored city ID is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) return;

            final LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    mLocation = location;
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {
                }

                @Override
                public void onProviderEnabled(String s) {
                }

                @Override
                public void onProviderDisabled(String s) {
                }
            };

            final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Asks every provider for one fix, with callbacks delivered on the main looper. The
            // wait below ends as soon as any provider answers.
            for (String provider : locationManager.getAllProviders())
                locationManager.requestSingleUpdate(provider, locationListener, Looper.getMainLooper());

            try {
                long startTime = System.currentTimeMillis();
                // Polls every 500 ms, so the 30-second limit allows about 60 checks.
                while (mLocation == null && !Thread.currentThread().isInterrupted()
                        && System.currentTimeMillis() - startTime < 1000 * 30)
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Sleep cleared the flag; it is restored so the update loop ends at the next
                        // widget and no post intents are sent.
                        Thread.currentThread().interrupt();
                        return;
                    }
            } finally {
                // Runs on success, timeout and interrupt alike, so no provider keeps calling this
                // listener afterwards.
                locationManager.removeUpdates(locationListener);
            }
        }

        /**
         * Returns the whole body as text only for an HTTP 200 response. It returns null for any
         * other code, for any throwable, or when interrupted mid-read.
         */
        private StringBuilder downloadUri(Uri uri) {
            HttpURLConnection httpUrlConnection = null;

            try {
                httpUrlConnection = Networks.openHttpConnection(uri.toString());
                httpUrlConnection
                        .addRequestProperty("User-Agent", "Mozilla/5.0 (X11; Fedora; Linux x86_64; rv:45.0) Gecko/20100101 Firefox/45.0");
                httpUrlConnection.connect();

                InputStream is = null;
                //noinspection TryFinallyCanBeTryWithResources
                try {
                    is = httpUrlConnection.getInputStream();
                    final int response = httpUrlConnection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        final Reader reader = new InputStreamReader(is, "UTF-8");
                        final char buf[] = new char[1024 * 8];
                        int readLen;
                        StringBuilder strBuilder = new StringBuilder();

                        while ((readLen = reader.read(buf, 0, buf.length)) >= 0) {
                            // An interrupt drops the partial body instead of returning truncated
                            // JSON.
                            if (Thread.currentThread().isInterrupted()) return null;
                            strBuilder.append(buf, 0, readLen);
                        }
                        return strBuilder;

                    } else {
                        Log.e(CLASSNAME, "downloadUri() >> response=" + response);
                        return null;
                    }
                } finally {
                    if (is != null) is.close();
                }

            } catch (Throwable t) {
                t.printStackTrace();
                return null;

            } finally {
                try {
                    // Disconnects in every outcome, and a failure during disconnect is only
                    // printed.
                    if (httpUrlConnection != null) httpUrlConnection.disconnect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

    }// AppWidgetUpdater
}
