/*
 * Parses a LINESTRING route into latitude-first coordinates; a line encloses no area, so
 * containsPoint returns false for every point.
 */
package in.talvivio.bolt.geofence;

import java.util.List;

/**
 * "LINESTRING (lat lon, lat lon, ...)", a route.
 */
public class GeofencePolyline extends GeofenceGeometry {

    private final List<Coordinate> coordinates;

    public GeofencePolyline(String wkt) {
        coordinates = parseCoordinates(wkt.substring(wkt.indexOf('(')));
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }

    @Override
    public boolean containsPoint(double latitude, double longitude) {
        return false;
    }
}
