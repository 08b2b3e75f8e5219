package in.talvivio.bolt.boltPojos;

/**
 * Today's figures for one device in the map bottom sheet: distance in metres, times in ms,
 * speeds in knots.
 */
public class BoltBottomSheetPojo {

    private double tripDistance;
    private int tripDuration;
    private int engineHours;
    private int idleTime;
    private int noOfStops;
    private String maxSpeed;
    private double averageSpeed;

    public double getTripDistance() {
        return tripDistance;
    }

    public int getTripDuration() {
        return tripDuration;
    }

    public int getEngineHours() {
        return engineHours;
    }

    public int getIdleTime() {
        return idleTime;
    }

    public int getNoOfStops() {
        return noOfStops;
    }

    public String getMaxSpeed() {
        return maxSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }
}
