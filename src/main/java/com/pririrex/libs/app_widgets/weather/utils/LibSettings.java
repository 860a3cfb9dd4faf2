package com.pririrex.libs.app_widgets.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Settings of the weather widgets.
 */
public final class LibSettings {

    private LibSettings() {
    }

    /**
     * Per-widget settings, one {@link SharedPreferences} file for each widget.
     */
    public static final class AppWidgets {

        /**
         * Whether a tap on the list opens the settings. Type: boolean, default {@code true}.
         */
        public static final String KEY_OPEN_SETTINGS_ON_TAP = "open_settings_on_tap";

        /**
         * The id of the widget's city. Type: long, default {@code -1} (none).
         */
        public static final String KEY_CITY_ID = "city_id";

        /**
         * Whether the city is the nearest one to the device's location. Type: boolean, default
         * {@code true}.
         */
        public static final String KEY_AUTO_FIND_CITY = "auto_find_city";

        private AppWidgets() {
        }

        /**
         * @return the settings store of the widget.
         */
        public static SharedPreferences getPreferences(Context context, int appWidgetId) {
            return context.getSharedPreferences("nw__weather__app_widget_" + appWidgetId,
                    Context.MODE_PRIVATE);
        }

        public static boolean getOpenSettingsOnTap(Context context, int appWidgetId) {
            return getPreferences(context, appWidgetId).getBoolean(KEY_OPEN_SETTINGS_ON_TAP, true);
        }

        /**
         * @return the id of the widget's city, or {@code -1} if none is set.
         */
        public static long getCityId(Context context, int appWidgetId) {
            return getPreferences(context, appWidgetId).getLong(KEY_CITY_ID, -1);
        }

        public static void setCityId(Context context, int appWidgetId, long cityId) {
            getPreferences(context, appWidgetId).edit().putLong(KEY_CITY_ID, cityId).apply();
        }

        public static boolean isUsingAutoFindCity(Context context, int appWidgetId) {
            return getPreferences(context, appWidgetId).getBoolean(KEY_AUTO_FIND_CITY, true);
        }
    }

    /**
     * Addresses of the weather service.
     */
    public static final class OpenWeatherMap {

        /**
         * The address of the real service.
         */
        public static final String DEFAULT_BASE_URI = "https://api.openweathermap.org/data/2.5";

        private static volatile String sBaseUri = DEFAULT_BASE_URI;

        private OpenWeatherMap() {
        }

        /**
         * Sets the service's base address (e.g. a stand-in on this machine).
         */
        public static void setBaseUri(String baseUri) {
            sBaseUri = baseUri;
        }

        /**
         * @return the address of the current weather of the city.
         */
        public static Uri buildCurrentWeatherUri(long cityId) {
            return buildUri("weather", cityId);
        }

        /**
         * @return the address of the 5-day forecast of the city.
         */
        public static Uri build5dayForecastUri(long cityId) {
            return buildUri("forecast", cityId);
        }

        private static Uri buildUri(String path, long cityId) {
            return Uri.parse(sBaseUri).buildUpon().appendPath(path)
                    .appendQueryParameter("id", String.valueOf(cityId))
                    .appendQueryParameter("units", "metric").build();
        }
    }
}
