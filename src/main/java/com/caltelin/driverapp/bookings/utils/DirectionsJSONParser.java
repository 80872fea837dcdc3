package com.caltelin.driverapp.bookings.utils;

import com.caltelin.driverapp.bookings.models.maps.DirectionUtils;
import com.caltelin.driverapp.common.models.CustomDirection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Reads a GraphHopper-style /route response. Each path becomes one route: a list of its points as
 * maps with the String values "lat", "lng" and, from the instruction that covers the point,
 * "instructions", "distance" (metres) and "duration" (milliseconds). The first path's total time
 * is handed to CustomDirection before the routes are returned.
 */
public class DirectionsJSONParser {

    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray paths = jObject.getJSONArray("paths");
        for (int i = 0; i < paths.length(); i++) {
            JSONObject path = paths.getJSONObject(i);
            List<LatLng> points = readPoints(path);
            JSONArray instructions = path.getJSONArray("instructions");
            List<HashMap<String, String>> route = new ArrayList<>();
            for (int p = 0; p < points.size(); p++) {
                HashMap<String, String> point = new HashMap<>();
                point.put("lat", String.valueOf(points.get(p).latitude));
                point.put("lng", String.valueOf(points.get(p).longitude));
                JSONObject instruction = instructionAt(instructions, p);
                if (instruction != null) {
                    point.put("instructions", instruction.optString("text"));
                    point.put("distance", instruction.optString("distance"));
                    point.put("duration", instruction.optString("time"));
                }
                route.add(point);
            }
            routes.add(route);
            if (i == 0) {
                DirectionUtils directionUtils = new DirectionUtils();
                directionUtils.setDuration(String.valueOf(path.getLong("time")));
                CustomDirection.getInstance().setDirectionsData(directionUtils);
            }
        }
        return routes;
    }

    // Points come as Google's encoded polyline by default, or as a GeoJSON LineString.
    private List<LatLng> readPoints(JSONObject path) throws JSONException {
        if (path.optBoolean("points_encoded", true)) {
            return PolyUtil.decode(path.getString("points"));
        }
        List<LatLng> points = new ArrayList<>();
        JSONArray coordinates = path.getJSONObject("points").getJSONArray("coordinates");
        for (int i = 0; i < coordinates.length(); i++) {
            JSONArray lngLat = coordinates.getJSONArray(i);
            points.add(new LatLng(lngLat.getDouble(1), lngLat.getDouble(0)));
        }
        return points;
    }

    private JSONObject instructionAt(JSONArray instructions, int pointIndex) throws JSONException {
        for (int i = 0; i < instructions.length(); i++) {
            JSONArray interval = instructions.getJSONObject(i).getJSONArray("interval");
            if (pointIndex >= interval.getInt(0) && pointIndex <= interval.getInt(1)) {
                return instructions.getJSONObject(i);
            }
        }
        return null;
    }
}
