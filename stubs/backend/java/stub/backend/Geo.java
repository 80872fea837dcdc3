// Stand-in for the routing host (GraphHopper-style /route): a straight route between the two points.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Geo {
    private static final double SPEED_MPS = 30 / 3.6;
    private static final int POINTS = 6;

    private Geo() {
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Only the first and last points are used, so any via points between them are ignored, unlike
     * GraphHopper, which routes through every given point in order.
     */
    static JsonObject route(DispatchServer.Req q) {
        List<String> pts = Json.all(q.query, "point");
        if (pts.size() < 2) {
            throw new DispatchServer.Fail(400, Json.obj("message", "Specify at least 2 points"));
        }
        String[] a = pts.get(0).split(",");
        String[] b = pts.get(pts.size() - 1).split(",");
        double lat1 = Double.parseDouble(a[0].trim()), lng1 = Double.parseDouble(a[1].trim());
        double lat2 = Double.parseDouble(b[0].trim()), lng2 = Double.parseDouble(b[1].trim());
        double distance = Math.round(metres(lat1, lng1, lat2, lng2) * 10) / 10.0;
        // Time is the straight-line distance at a fixed 30 km/h, in milliseconds, unlike
        // GraphHopper, whose time follows the roads and the speeds along them.
        long time = Math.round(distance / SPEED_MPS * 1000);
        JsonArray coordinates = new JsonArray();
        double[][] line = new double[POINTS][];
        for (int i = 0; i < POINTS; i++) {
            double f = i / (double) (POINTS - 1);
            line[i] = new double[]{Math.round((lat1 + (lat2 - lat1) * f) * 1e6) / 1e6, Math.round((lng1 + (lng2 - lng1) * f) * 1e6) / 1e6};
            JsonArray c = new JsonArray();
            c.add(line[i][1]);
            c.add(line[i][0]);
            coordinates.add(c);
        }
        boolean encoded = !"false".equals(q.q("points_encoded"));
        JsonArray instructions = new JsonArray();
        instructions.add(Json.obj("distance", distance, "sign", 0, "interval", new int[]{0, POINTS - 1},
                "text", "Continue", "time", time, "street_name", ""));
        instructions.add(Json.obj("distance", 0, "sign", 4, "interval", new int[]{POINTS - 1, POINTS - 1},
                "text", "Arrive at destination", "time", 0, "street_name", ""));
        JsonObject path = Json.obj("distance", distance, "time", time, "points_encoded", encoded,
                "bbox", new double[]{Math.min(lng1, lng2), Math.min(lat1, lat2), Math.max(lng1, lng2), Math.max(lat1, lat2)},
                "points", encoded ? Json.tree(encode(line)) : Json.obj("type", "LineString", "coordinates", coordinates),
                "instructions", instructions);
        JsonArray paths = new JsonArray();
        paths.add(path);
        return Json.obj("info", Json.obj("copyrights", new String[]{"stand-in"}, "took", 0), "paths", paths);
    }

    /* Google's encoded polyline (1e5), which GraphHopper gives by default. */
    private static String encode(double[][] line) {
        StringBuilder sb = new StringBuilder();
        long pLat = 0, pLng = 0;
        for (double[] p : line) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            put(sb, lat - pLat);
            put(sb, lng - pLng);
            pLat = lat;
            pLng = lng;
        }
        return sb.toString();
    }

    private static void put(StringBuilder sb, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }
}
