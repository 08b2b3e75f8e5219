package in.talvivio.bolt.geofence;

import java.util.List;

/**
 * "POLYGON ((lat lon, lat lon, ...))"; the ring may or may not repeat its first point.
 */
public class GeofencePolygon extends GeofenceGeometry {

    private final List<Coordinate> coordinates;

    public GeofencePolygon(String wkt) {
        coordinates = parseCoordinates(wkt.substring(wkt.indexOf('(')));
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }

    /**
     * Ray casting on latitude/longitude as plane coordinates, which is close enough for
     * geofences of city size.
     */
    @Override
    public boolean containsPoint(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = coordinates.size() - 1; i < coordinates.size(); j = i++) {
            Coordinate a = coordinates.get(i);
            Coordinate b = coordinates.get(j);
            if ((a.getLon() > longitude) != (b.getLon() > longitude)
                    && latitude < (b.getLat() - a.getLat()) * (longitude - a.getLon()) / (b.getLon() - a.getLon()) + a.getLat()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
