/*
 * Holds one point of a report path: position, speed, ignition and fix time, all kept as strings.
 */
package in.talvivio.bolt.boltPojos;

public class BoltReportPathPojo {

    /**
     * Coordinates are text, so callers must parse them before using them as numbers.
     */
    private String latitude;
    private String longitude;
    /**
     * Knots.
     */
    private String speed;
    /**
     * "true" or "false".
     */
    private String ignition;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String fixtime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSpeed() {
        return speed;
    }

    /**
     * Returns the text "true" or "false", not a boolean.
     */
    public String getIgnition() {
        return ignition;
    }

    public String getFixtime() {
        return fixtime;
    }
}
