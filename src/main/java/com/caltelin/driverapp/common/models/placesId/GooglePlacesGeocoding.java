/*
 * Geocoding reply reduced to coordinates at results.get(i).geometry.location; Gson skips all other
 * fields, and because lat and lng are primitives, a missing value reads as 0.0.
 */
package com.caltelin.driverapp.common.models.placesId;

import java.util.List;

public class GooglePlacesGeocoding {

    public String status;
    public List<Result> results;

    public static class Result {
        public Geometry geometry;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
