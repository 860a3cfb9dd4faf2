/*
 * Finds the city in the bundled CSV list that lies nearest to a location. Each call reads the raw
 * resource line by line, measures each entry's distance with Location.distanceBetween and keeps
 * the closest one. Nothing is cached between calls, so every lookup reads the whole list. The
 * class only holds the City value type and this static lookup.
 */
package com.pririrex.libs.app_widgets.weather.providers;

import android.content.Context;
import android.location.Location;

import com.pririrex.libs.app_widgets.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The cities known to the weather service, from the list shipped with the app
 * ({@code res/raw/nw__weather__cities.csv}: {@code id,name,latitude,longitude} a line).
 */
public final class OpenWeatherMapCitiesProvider {

    /**
     * A city of the list.
     */
    public static final class City {
        public final long id;
        public final String name;
        public final double latitude;
        public final double longitude;

        City(long id, String name, double latitude, double longitude) {
            this.id = id;
            this.name = name;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private OpenWeatherMapCitiesProvider() {
    }

    /**
     * @return the city of the list nearest to <var>location</var>.
     */
    public static City findNearestCity(Context context, Location location) {
        // Stays null when no line has four fields, so an empty or unusable list returns null.
        City result = null;
        float resultDistance = Float.MAX_VALUE;
        // One slot is reused for every city: distanceBetween writes the distance in metres into
        // distance[0].
        final float[] distance = new float[1];
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.nw__weather__cities), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                final String[] fields = line.split(",");
                // Lines with fewer than four comma-separated fields are skipped rather than
                // parsed.
                if (fields.length < 4) continue;

                final City city = new City(Long.parseLong(fields[0].trim()), fields[1].trim(),
                        Double.parseDouble(fields[2].trim()), Double.parseDouble(fields[3].trim()));
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        city.latitude, city.longitude, distance);
                // The comparison is strict, so of two cities at the same distance the one listed
                // first is kept; cities at 3 km and then 1 km end with the 1 km one.
                if (distance[0] < resultDistance) {
                    result = city;
                    resultDistance = distance[0];
                }
            }
        } catch (IOException e) {
            // A read failure is rethrown unchecked, so callers get no partial result.
            throw new IllegalStateException(e);
        }
        return result;
    }
}
