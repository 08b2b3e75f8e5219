package in.talvivio.bolt.geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * A geofence shape read from the tracking server's area text (WKT with latitude first).
 */
public abstract class GeofenceGeometry {

    /** Mean earth radius in metres. */
    static final double EARTH_RADIUS = 6371008.8;

    /**
     * Whether the point lies inside the shape. A line has no inside.
     */
    public abstract boolean containsPoint(double latitude, double longitude);

    /** One "lat lon" point of a polygon or line. */
    public static class Coordinate {

        private final double lat;
        private final double lon;

        public Coordinate(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }
    }

    /**
     * Reads "lat lon, lat lon, ..." after removing the brackets, e.g. "((1 2, 3 4))".
     */
    static List<Coordinate> parseCoordinates(String points) {
        List<Coordinate> coordinates = new ArrayList<>();
        for (String point : points.replace("(", "").replace(")", "").split(",")) {
            String[] latLon = point.trim().split("\\s+");
            coordinates.add(new Coordinate(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
        }
        return coordinates;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }
}
