package in.talvivio.bolt.boltPojos;

/**
 * One reachability alert and its outcome: the place (point and radius in km, or a geofence),
 * the dates and time it was set for, and when the vehicle reached it.
 */
public class ReachabilityReport {

    private int device_id;
    private String device_name;
    private String lat;
    private String lng;
    private String radius;
    private String geofence_id;
    private String geofence_name;
    private String from;
    private String to;
    private String reach_time;
    /**
     * "yyyy-MM-dd HH:mm:ss" when reached, null if not.
     */
    private String reached_at;

    public int getDeviceId() {
        return device_id;
    }

    public String getDeviceName() {
        return device_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getRadius() {
        return radius;
    }

    public String getGeofenceId() {
        return geofence_id;
    }

    public String getGeofenceName() {
        return geofence_name;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getReachTime() {
        return reach_time;
    }

    public String getReachedAt() {
        return reached_at;
    }
}
