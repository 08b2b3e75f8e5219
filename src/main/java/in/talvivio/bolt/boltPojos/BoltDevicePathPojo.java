/*
 * Holds one point of a device path: latitude, longitude and server time, all as text.
 */
package in.talvivio.bolt.boltPojos;

public class BoltDevicePathPojo {

    private String latitude;
    private String longitude;
    private String serverTime;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getServerTime() {
        return serverTime;
    }
}
