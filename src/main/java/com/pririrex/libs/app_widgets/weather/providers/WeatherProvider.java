package com.pririrex.libs.app_widgets.weather.providers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import bratania.android.simpleprovider.SimpleContract;
import bratania.android.simpleprovider.SimpleProvider;

/**
 * The cache of downloaded weather data: one row per city.
 */
public class WeatherProvider extends SimpleProvider {

    /**
     * Data older than this (the span of the 5-day forecast) only tells of the past.
     */
    public static final long MAX_AGE_MILLIS = 5 * 24 * 60 * 60 * 1000L;

    /**
     * The weather of a city; {@link #_ID} is the city id.
     */
    public static final class Weather implements BaseColumns {

        /**
         * The current weather, as the service's JSON.
         */
        public static final String COLUMN_WEATHER_OF_DAY = "weather_of_day";

        /**
         * When the current weather was downloaded, in milliseconds since the epoch.
         */
        public static final String COLUMN_WEATHER_OF_DAY_LAST_UPDATE = "weather_of_day_last_update";

        /**
         * The 5-day forecast, as the service's JSON.
         */
        public static final String COLUMN_FIVE_DAY_FORECAST = "five_day_forecast";

        /**
         * When the 5-day forecast was downloaded, in milliseconds since the epoch.
         */
        public static final String COLUMN_FIVE_DAY_FORECAST_LAST_UPDATE = "five_day_forecast_last_update";

        private Weather() {
        }
    }

    /**
     * Stores the current weather of the city, downloaded now.
     */
    public static void setWeatherOfDay(Context context, long cityId, StringBuilder json) {
        set(context, cityId, Weather.COLUMN_WEATHER_OF_DAY, Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE, json);
    }

    /**
     * Stores the 5-day forecast of the city, downloaded now.
     */
    public static void set5dayForecast(Context context, long cityId, StringBuilder json) {
        set(context, cityId, Weather.COLUMN_FIVE_DAY_FORECAST, Weather.COLUMN_FIVE_DAY_FORECAST_LAST_UPDATE, json);
    }

    private static void set(Context context, long cityId, String column, String columnLastUpdate,
                            StringBuilder json) {
        final ContentValues values = new ContentValues();
        values.put(column, json.toString());
        values.put(columnLastUpdate, System.currentTimeMillis());

        final Uri uri = SimpleContract.getContentItemUri(context, WeatherProvider.class, Weather.class, cityId);
        if (context.getContentResolver().update(uri, values, null, null) == 0) {
            values.put(Weather._ID, cityId);
            context.getContentResolver().insert(
                    SimpleContract.getContentUri(context, WeatherProvider.class, Weather.class), values);
        }
    }

    /**
     * Deletes the rows whose newest download is older than {@link #MAX_AGE_MILLIS}.
     */
    public static void deleteOutdatedWeatherData(Context context) {
        // The columns are typeless, so the text argument is cast: uncast, every number is less.
        context.getContentResolver().delete(
                SimpleContract.getContentUri(context, WeatherProvider.class, Weather.class),
                "MAX(IFNULL(" + Weather.COLUMN_WEATHER_OF_DAY_LAST_UPDATE + ", 0), IFNULL("
                        + Weather.COLUMN_FIVE_DAY_FORECAST_LAST_UPDATE + ", 0)) < CAST(? AS INTEGER)",
                new String[]{String.valueOf(System.currentTimeMillis() - MAX_AGE_MILLIS)});
    }
}
