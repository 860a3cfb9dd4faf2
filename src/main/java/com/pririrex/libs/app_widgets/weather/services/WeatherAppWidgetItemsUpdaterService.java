/*
 * Supplies the rows of a weather widget's collection view from the cached JSON of the widget's
 * city. onGetViewFactory makes one ItemsFactory per widget id. Its onDataSetChanged reads the city
 * id from the widget's settings, then the city's row from WeatherProvider. It fills mItems with
 * the current-weather object and then every element of the forecast's list array. getCount and
 * getViewAt only read that list, and onCreate fills it first, so a row is rendered from the data
 * as it stood at the last refresh.
 */
package com.pririrex.libs.app_widgets.weather.services;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pririrex.libs.app_widgets.weather.R;
import com.pririrex.libs.app_widgets.weather.providers.WeatherProvider;
import com.pririrex.libs.app_widgets.weather.utils.LibSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bratania.android.simpleprovider.SimpleContract;

/**
 * Gives the rows of a weather widget's list: the current weather, then the 5-day forecast, from
 * the cached data of the widget's city.
 */
public class WeatherAppWidgetItemsUpdaterService extends RemoteViewsService {
    /**
     * Log tag for parse failures.
     */
    private static final String CLASSNAME = WeatherAppWidgetItemsUpdaterService.class.getName();

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        // An intent without the widget id gives id 0, whose settings store normally has no city,
        // so the list then stays empty.
        return new ItemsFactory(getApplicationContext(),
                intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /**
     * The rows of one widget.
     */
    private static class ItemsFactory implements RemoteViewsFactory {
        private final Context mContext;
        private final int mAppWidgetId;
        /**
         * The weather items (the service's JSON): the current weather, if cached, then the forecast.
         */
        private final List<JSONObject> mItems = new ArrayList<>();

        ItemsFactory(final Context context, final int appWidgetId) {
            mContext = context;
            mAppWidgetId = appWidgetId;
        }

        @Override
        public void onCreate() {
            // Reading one cached row is light, so the rows are ready before the host's first
            // onDataSetChanged (a host that calls only onCreate still gets them).
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            // Cleared first, so every early return below leaves an empty list rather than stale
            // rows.
            mItems.clear();

            final long cityId = LibSettings.AppWidgets.getCityId(mContext, mAppWidgetId);
            // -1 is getCityId's value when no city is set, so no query is made.
            if (cityId == -1) return;

            final Cursor c = mContext.getContentResolver().query(SimpleContract.getContentItemUri(mContext,
                    WeatherProvider.class, WeatherProvider.Weather.class, cityId), null, null, null, null);
            // The resolver may return a null cursor, and then the list stays empty.
            if (c == null) return;

            try {
                // No cached row for the city yet means no rows. Returning here still runs the
                // finally block, which closes the cursor.
                if (!c.moveToFirst()) return;

                final String weatherOfDay = c.getString(c.getColumnIndex(WeatherProvider.Weather.COLUMN_WEATHER_OF_DAY));
                // A null column means that part has not been downloaded yet.
                if (weatherOfDay != null)
                    mItems.add(new JSONObject(weatherOfDay));

                final String forecast = c.getString(c.getColumnIndex(WeatherProvider.Weather.COLUMN_FIVE_DAY_FORECAST));
                if (forecast != null) {
                    // A forecast without a list array throws here. Items already added are kept,
                    // so a valid current weather with a broken forecast still gives one row.
                    final JSONArray list = new JSONObject(forecast).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++)
                        mItems.add(list.getJSONObject(i));
                }
            } catch (JSONException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            } finally {
                c.close();
            }
        }

        @Override
        public void onDestroy() {
            // Frees the parsed JSON when the host drops the factory.
            mItems.clear();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public RemoteViews getViewAt(final int position) {
            // The host asks only for positions below getCount, so this index is within the list
            // built by the last refresh.
            final JSONObject item = mItems.get(position);
            final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.nw__weather_app_widget__item);

            // The current weather names its city; a forecast item shows its time.
            final String time;
            if (item.has("name"))
                time = item.optString("name");
            else
                time = new SimpleDateFormat(mContext.getString(R.string.nw__weather__forecast_time_format),
                        Locale.getDefault()).format(new Date(item.optLong("dt") * 1000));
            rv.setTextViewText(R.id.nw__weather_app_widget__item_time, time);

            final JSONArray weather = item.optJSONArray("weather");
            // Only the first weather entry's description is shown. A missing or empty array shows
            // an empty text.
            rv.setTextViewText(R.id.nw__weather_app_widget__item_description,
                    weather != null && weather.length() > 0 ? weather.optJSONObject(0).optString("description") : "");

            final JSONObject main = item.optJSONObject("main");
            // A missing main block leaves the temperature blank. A main block without temp formats
            // optDouble's NaN.
            rv.setTextViewText(R.id.nw__weather_app_widget__item_temperature, main == null ? ""
                    : mContext.getString(R.string.nw__weather__temperature, main.optDouble("temp")));

            // An empty fill-in intent lets the list's click template fire.
            rv.setOnClickFillInIntent(R.id.nw__weather_app_widget__item, new Intent());
            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null lets the host show its own default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Every row uses the single item layout.
            return 1;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions in a list rebuilt on each refresh, so they are not tied to an
            // item.
            return false;
        }
    }
}
