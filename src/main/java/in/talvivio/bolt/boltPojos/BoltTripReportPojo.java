/*
 * Holds one trip record read from the server. Only the two addresses have setters, so a caller can
 * fill them in later, while every other field can only be read. The start and end points are given
 * twice: as position ids and as coordinates.
 */
package in.talvivio.bolt.boltPojos;

/**
 * A trip of a device (tracking-server trip report item). Distance in metres, duration in
 * ms, speeds in knots.
 */
public class BoltTripReportPojo {

    private int deviceId;
    private String deviceName;
    /**
     * Ids of the positions where the trip began and ended. They are longs, matching the type of
     * PositionResponse.getId().
     */
    private long startPositionId;
    private long endPositionId;
    private String startTime;
    private String endTime;
    private double startLat;
    private double startLon;
    private double endLat;
    private double endLon;
    private String startAddress;
    private String endAddress;
    /**
     * In metres, so 12,500 is 12.5 km.
     */
    private double distance;
    private long duration;
    /**
     * In knots, like maxSpeed: multiply by 1.852 to get km/h. A trip of 12,500 m over 3,600,000 ms
     * averages 12.5 km/h, which is about 6.75 knots.
     */
    private double averageSpeed;
    private double maxSpeed;
    private double spentFuel;

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getStartPositionId() {
        return startPositionId;
    }

    public long getEndPositionId() {
        return endPositionId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public double getStartLat() {
        return startLat;
    }

    public double getStartLon() {
        return startLon;
    }

    public double getEndLat() {
        return endLat;
    }

    public double getEndLon() {
        return endLon;
    }

    public String getStartAddress() {
        return startAddress;
    }

    /**
     * The start and end addresses can be replaced independently of each other. Null is accepted
     * for either.
     */
    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getSpentFuel() {
        return spentFuel;
    }
}
