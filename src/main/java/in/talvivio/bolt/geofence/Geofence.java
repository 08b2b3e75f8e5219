package in.talvivio.bolt.geofence;

import in.talvivio.bolt.boltPojos.GeofenceResponse;

import java.util.Locale;

/**
 * A geofence of the tracking server with its area text read into a shape. An area that is
 * missing or cannot be read gives no geometry (null), so nothing is drawn for it.
 */
public class Geofence {

    private final GeofenceGeometry geometry;

    public Geofence(GeofenceResponse response) {
        geometry = parse(response.getArea());
    }

    public GeofenceGeometry getGeometry() {
        return geometry;
    }

    private static GeofenceGeometry parse(String area) {
        if (area == null) {
            return null;
        }
        String wkt = area.trim();
        String type = wkt.toUpperCase(Locale.ENGLISH);
        try {
            if (type.startsWith("CIRCLE")) {
                return new GeofenceCircle(wkt);
            } else if (type.startsWith("POLYGON")) {
                return new GeofencePolygon(wkt);
            } else if (type.startsWith("LINESTRING")) {
                return new GeofencePolyline(wkt);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
