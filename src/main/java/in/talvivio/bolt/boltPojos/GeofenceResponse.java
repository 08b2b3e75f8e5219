package in.talvivio.bolt.boltPojos;

/**
 * A geofence as the tracking server sends it.
 */
public class GeofenceResponse {

    private int id;
    private String name;
    private String description;
    /**
     * Shape as WKT: "CIRCLE (lat lon, radius)", "POLYGON ((lat lon, ...))" or
     * "LINESTRING (lat lon, ...)".
     */
    private String area;
    private Attributes attributes;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getArea() {
        return area;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public static class Attributes {

        /**
         * Fill colour, "#RRGGBB".
         */
        private String colorCode;

        public String getColorCode() {
            return colorCode;
        }
    }
}
