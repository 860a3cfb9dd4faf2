/*
 * Robolectric tests for the weather widget against a local OpenWeatherMap stub. setUp starts the
 * stub with current weather and a forecast for one city, points LibSettings at the stub's base uri
 * and grants fine location; tearDown stops the stub. Each test places a widget with a fixed city,
 * or lets the widget find one by location, and runs the services. It then checks the stub's
 * request count, the rows cached in WeatherProvider, and the list the widget shows. list builds
 * that list as a launcher would, binding the items service and applying each row's views.
 */
package com.pririrex.libs.app_widgets.weather;

import static openweathermap.OpenWeatherMapStub.forecast;
import static openweathermap.OpenWeatherMapStub.weather;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.pririrex.dashboard.Launcher;
import com.pririrex.libs.app_widgets.weather.activities.ActivityAppWidgetSettings;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider.Weather;
import com.pririrex.libs.app_widgets.weather.receivers.WeatherAppWidgetProvider;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetItemsUpdaterService;
import com.pririrex.libs.app_widgets.weather.services.WeatherAppWidgetsUpdaterService;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import bratania.android.simpleprovider.SimpleContract;
import openweathermap.OpenWeatherMapStub;

@RunWith(RobolectricTestRunner.class)
public class WeatherAppWidgetTest {
    /**
     * City ids, which are also the cache keys. The stub serves only BERLIN, so requests for PARIS
     * fail.
     */
    private static final long BERLIN = 2950159, PARIS = 2988507;
    private static final long HOUR = 3600_000L;

    private final Context mApp = Launcher.app();
    private OpenWeatherMapStub mStub;

    @Before
    public void setUp() throws Exception {
        // For BERLIN the stub returns a current weather of 21.4 and a one-entry forecast of 17.
        // The list shows these as "21 °C" and "17 °C".
        mStub = OpenWeatherMapStub.start(Collections.singletonMap(BERLIN, new String[]{
                weather("Berlin", "clear sky", "01d", 21.4, 1_700_000_000L),
                forecast(BERLIN, "Berlin", weather(null, "light rain", "10d", 17, 1_700_010_800L))}));
        // This must run before any placement, so that every update queries the stub.
        LibSettings.OpenWeatherMap.setBaseUri(mStub.getBaseUri());
        shadowOf(Launcher.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        mStub.stop();
    }

    /** Places a widget whose city is set (-1: none) and runs its update. */
    private int place(long cityId) throws Exception {
        // Automatic city finding is switched off before the city is set, so the update queued by
        // the placement uses cityId instead of a location.
        final int id = Launcher.placeWidget(WeatherAppWidgetProvider.class, null);
        LibSettings.AppWidgets.getPreferences(mApp, id).edit()
                .putBoolean(LibSettings.AppWidgets.KEY_AUTO_FIND_CITY, false).commit();
        LibSettings.AppWidgets.setCityId(mApp, id, cityId);
        Launcher.runStartedServices();
        return id;
    }

    private void update(int id) throws Exception {
        // Starts the updater for this one id and runs it.
        WeatherAppWidgetsUpdaterService.IntentBuilder.newAppWidgetsUpdater(mApp, id).start();
        Launcher.runStartedServices();
    }

    /** The widget's list, filled as a launcher does: the items service bound through the platform's binder. */
    private ListView list(int id) throws Exception {
        final ListView list = shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(id)
                .findViewById(R.id.nw__weather_app_widget__list);
        // The list holds the platform's RemoteViewsAdapter. Its service intent is used to create
        // the items service directly, and the returned binder is wrapped as the factory interface.
        final Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        final IRemoteViewsFactory f = IRemoteViewsFactory.Stub.asInterface(Robolectric
                .buildService(WeatherAppWidgetItemsUpdaterService.class, intent).create().get().onBind(intent));
        // Loads the factory's rows. Without this call, getCount has nothing to report.
        f.onDataSetChanged();
        // Replaces the adapter with one that calls the factory synchronously, so rows exist right
        // after layout. Factory errors fail the test as an AssertionError.
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                try { return f.getCount(); } catch (Exception e) { throw new AssertionError(e); }
            }
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View convertView, ViewGroup parent) {
                try { return f.getViewAt(i).apply(parent.getContext(), parent); } catch (Exception e) { throw new AssertionError(e); }
            }
        });
        // Measuring and laying out at 600 by 400 makes the ListView create its child rows.
        // getChildAt only returns rows that fit in this height.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 400);
        return list;
    }

    private static String row(ListView list, int i) {
        final View row = list.getChildAt(i);
        // Description and temperature joined by a space, for example "clear sky 21 °C".
        return ((TextView) row.findViewById(R.id.nw__weather_app_widget__item_description)).getText() + " "
                + ((TextView) row.findViewById(R.id.nw__weather_app_widget__item_temperature)).getText();
    }

    private Uri uri(long cityId) {
        return SimpleContract.getContentItemUri(mApp, WeatherProvider.class, Weather.class, cityId);
    }

    private void cache(long cityId, String current, long time) {
        // Both the current weather and the stub's forecast for "Cached" are stamped with time, so
        // whether the row counts as fresh depends on time alone.
        final ContentValues values = new ContentValues();
        values.put(Weather._ID, cityId);
        values.put(Weather.COLUMN_WEATHER_OF_DAY, current);
        values.put(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, time);
        values.put(Weather.COLUMN_FIVE_DAY_FORECAST, forecast(cityId, "Cached"));
        values.put(Weather.COLUMN_FIVE_DAY_FORECAST_LAST_UPDATE, time);
        mApp.getContentResolver().insert(SimpleContract.getContentUri(mApp, WeatherProvider.class, Weather.class), values);
    }

    /** The cached current weather and its time, or null. */
    private String cached(long cityId) {
        try (Cursor c = mApp.getContentResolver().query(uri(cityId), null, null, null, null)) {
            // The result has the form "<current> @<time>", so one string comparison covers both
            // the content and the stored time.
            return c.moveToFirst() ? c.getString(c.getColumnIndex(Weather.COLUMN_WEATHER_OF_DAY)) + " @"
                    + c.getLong(c.getColumnIndex(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE)) : null;
        }
    }

    @Test
    public void placedWidgetFindsNearestCityDownloadsAndShowsList() throws Exception {
        final Location potsdam = new Location(LocationManager.GPS_PROVIDER);
        potsdam.setLatitude(52.39);
        potsdam.setLongitude(13.06);
        final LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        final int id = Launcher.placeWidget(WeatherAppWidgetProvider.class, null);
        // The simulated fix near Potsdam is handed to runStartedServices rather than set
        // beforehand. The city then found is BERLIN.
        Launcher.runStartedServices(() -> shadowOf(lm).simulateLocation(potsdam));

        assertEquals(BERLIN, LibSettings.AppWidgets.getCityId(mApp, id));
        // Two requests: one for the current weather and one for the forecast.
        assertEquals(2, mStub.getRequestCount());
        assertEquals(true, cached(BERLIN).contains("clear sky"));
        final View view = shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(id);
        assertEquals(View.GONE, view.findViewById(R.id.nw__weather_app_widget__progress_bar).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.nw__weather_app_widget__list).getVisibility());
    }

    @Test
    public void listShowsCurrentWeatherThenForecast() throws Exception {
        final ListView list = list(place(BERLIN));
        assertEquals(2, list.getChildCount());
        // Row 0 is the current weather, with the city name in its time field. Row 1 is the
        // forecast entry.
        assertEquals("Berlin", ((TextView) list.getChildAt(0).findViewById(R.id.nw__weather_app_widget__item_time)).getText());
        assertEquals("clear sky 21 °C", row(list, 0));
        assertEquals("light rain 17 °C", row(list, 1));
    }

    @Test
    public void tapOnRowOpensSettingsOfTheWidget() throws Exception {
        final int id = place(BERLIN);
        final ListView list = list(id);
        // Clicking the forecast row must open the settings of this widget, with its id as the
        // extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Launcher.runStartedServices();

        final Intent opened = shadowOf(Launcher.app()).getNextStartedActivity();
        assertEquals(ActivityAppWidgetSettings.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void withoutNetworkNothingIsDownloadedAndCacheIsShown() throws Exception {
        // A four-hour-old cache for BERLIN.
        cache(BERLIN, weather("Berlin", "snow", "13d", -2, 1_600_000_000L), System.currentTimeMillis() - 4 * HOUR);
        // With no active network, no request is sent and the cached row is shown, including its
        // negative temperature.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ListView list = list(place(BERLIN));
        assertEquals(0, mStub.getRequestCount());
        assertEquals("snow -2 °C", row(list, 0));
    }

    @Test
    public void freshCacheIsNotDownloadedAgain() throws Exception {
        final int id = place(BERLIN);
        update(id);
        // The update right after placing finds both entries fresh, so the count stays at the
        // placement's 2.
        assertEquals(2, mStub.getRequestCount());

        // The current weather is outdated after 10 minutes, the forecast after 3 hours.
        final ContentValues values = new ContentValues();
        // Only the current weather is backdated by 11 minutes, so the next update fetches just
        // that entry and the count becomes 3.
        values.put(Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, System.currentTimeMillis() - 11 * 60_000L);
        mApp.getContentResolver().update(uri(BERLIN), values, null, null);
        update(id);
        assertEquals(3, mStub.getRequestCount());
    }

    @Test
    public void failedDownloadKeepsCacheAndItsTime() throws Exception {
        // Four hours old, so both entries are due, and both requests reach the stub. The stub has
        // no PARIS data, so the cached row and its original time must survive unchanged.
        final long time = System.currentTimeMillis() - 4 * HOUR;
        cache(PARIS, weather("Paris", "mist", "50d", 9, 1_600_000_000L), time);
        final String before = cached(PARIS);
        place(PARIS);
        assertEquals(2, mStub.getRequestCount());
        assertEquals(before, cached(PARIS));
        assertEquals(true, before.endsWith("@" + time));
    }

    @Test
    public void noCityMeansNoQuery() throws Exception {
        // -1 means no city: no request is sent, yet the list is still shown.
        final int id = place(-1);
        assertEquals(0, mStub.getRequestCount());
        assertEquals(View.VISIBLE, shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(id)
                .findViewById(R.id.nw__weather_app_widget__list).getVisibility());
    }

    @Test
    public void outdatedRowsAreDeletedAndFreshOnesStay() throws Exception {
        // Placing any widget also prunes the cache: the six-day-old PARIS row is removed while the
        // four-day-old BERLIN row stays.
        cache(PARIS, "{}", System.currentTimeMillis() - 6 * 24 * HOUR);
        cache(BERLIN, "{}", System.currentTimeMillis() - 4 * 24 * HOUR);
        place(-1);
        assertNull(cached(PARIS));
        assertEquals(true, cached(BERLIN) != null);
    }
}
