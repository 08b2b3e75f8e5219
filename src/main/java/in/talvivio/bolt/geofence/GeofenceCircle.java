/*
 * Parses a circle geofence from its WKT text and tests whether a point lies within the radius,
 * measured as great-circle distance from the centre.
 */
package in.talvivio.bolt.geofence;

/**
 * "CIRCLE (lat lon, radius)", the radius in metres.
 */
public class GeofenceCircle extends GeofenceGeometry {

    private final double centerLatitude;
    private final double centerLongitude;
    private final double radius;

    public GeofenceCircle(String wkt) {
        // Takes the text between the first '(' and the last ')', so "CIRCLE (10.5 76.2, 200)"
        // gives "10.5 76.2, 200".
        String body = wkt.substring(wkt.indexOf('(') + 1, wkt.lastIndexOf(')'));
        String[] parts = body.split(",");
        // The centre is written latitude first, separated by whitespace.
        String[] center = parts[0].trim().split("\\s+");
        centerLatitude = Double.parseDouble(center[0]);
        centerLongitude = Double.parseDouble(center[1]);
        radius = Double.parseDouble(parts[1].trim());
    }

    public double getCenterLatitude() {
        return centerLatitude;
    }

    public double getCenterLongitude() {
        return centerLongitude;
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public boolean containsPoint(double latitude, double longitude) {
        // A point exactly on the radius counts as inside.
        return distance(centerLatitude, centerLongitude, latitude, longitude) <= radius;
    }
}
