/*
 * A static helper that builds a three-entry map of Doubles from a Location.
 */
package app.geolocator.callback;

import android.location.Location;

import java.util.HashMap;

/**
 * Turns a location into the map sent to Dart.
 */
public class LocationMapper {

    /**
     * @return latitude, longitude and accuracy, or null for a null location
     */
    public static HashMap<String, Double> toMap(Location location) {
        if (location == null) {
            return null;
        }
        HashMap<String, Double> map = new HashMap<>();
        map.put("latitude", location.getLatitude());
        map.put("longitude", location.getLongitude());
        // Accuracy is a float on Location, widened so that every value in the map is a Double;
        // 5.5f becomes 5.5.
        map.put("accuracy", (double) location.getAccuracy());
        return map;
    }
}
