/*
 * Holds texts that are already formatted, not raw numbers, so each value can be displayed exactly
 * as stored. Every field is a String except the ignition flag, and all of them are filled one at a
 * time through setters, since the class has only the default constructor.
 */
package in.talvivio.bolt.boltPojos;

/**
 * Display texts of the trip page of the map bottom sheet.
 */
public class BottomSheetTripDataPojo {

    /**
     * The only field that is not text. It defaults to false, so a sheet filled without calling
     * setIgnition reads as ignition off.
     */
    private boolean ignition;
    /**
     * Current-trip and last-trip values are kept in separate fields, so both can be held at once.
     * Each stays null until its setter runs.
     */
    private String currentTripDistance;
    private String currentTripDuration;
    /**
     * Idle, moving and engine time are independent texts. Nothing here checks that they add up to
     * the trip duration.
     */
    private String idleTime;
    private String movingTime;
    private String engineTime;
    /**
     * The stop count is stored as text rather than an int, so the caller must format the number
     * before calling the setter.
     */
    private String stopCountString;
    /**
     * Maximum and average speed are text that already includes any rounding and units. No speed
     * conversion happens in this class.
     */
    private String maximumSpeed;
    private String averageSpeed;
    private String lastTripDistance;
    private String lastTripDuration;
    /**
     * The label and the value for the ignition time are separate fields, so each can be set
     * independently.
     */
    private String ignitionTimeLabel;
    private String ignitionTime;
    /**
     * The day's total distance is kept apart from the trip distance fields, and no sum is computed
     * here.
     */
    private String totalDailyDist;

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public String getCurrentTripDistance() {
        return currentTripDistance;
    }

    public void setCurrentTripDistance(String currentTripDistance) {
        this.currentTripDistance = currentTripDistance;
    }

    public String getCurrentTripDuration() {
        return currentTripDuration;
    }

    public void setCurrentTripDuration(String currentTripDuration) {
        this.currentTripDuration = currentTripDuration;
    }

    public String getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(String idleTime) {
        this.idleTime = idleTime;
    }

    public String getMovingTime() {
        return movingTime;
    }

    public void setMovingTime(String movingTime) {
        this.movingTime = movingTime;
    }

    public String getEngineTime() {
        return engineTime;
    }

    public void setEngineTime(String engineTime) {
        this.engineTime = engineTime;
    }

    public String getStopCountString() {
        return stopCountString;
    }

    public void setStopCountString(String stopCountString) {
        this.stopCountString = stopCountString;
    }

    public String getMaximumSpeed() {
        return maximumSpeed;
    }

    public void setMaximumSpeed(String maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public String getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(String averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getLastTripDistance() {
        return lastTripDistance;
    }

    public void setLastTripDistance(String lastTripDistance) {
        this.lastTripDistance = lastTripDistance;
    }

    public String getLastTripDuration() {
        return lastTripDuration;
    }

    public void setLastTripDuration(String lastTripDuration) {
        this.lastTripDuration = lastTripDuration;
    }

    public String getIgnitionTimeLabel() {
        return ignitionTimeLabel;
    }

    public void setIgnitionTimeLabel(String ignitionTimeLabel) {
        this.ignitionTimeLabel = ignitionTimeLabel;
    }

    public String getIgnitionTime() {
        return ignitionTime;
    }

    public void setIgnitionTime(String ignitionTime) {
        this.ignitionTime = ignitionTime;
    }

    public String getTotalDailyDist() {
        return totalDailyDist;
    }

    public void setTotalDailyDist(String totalDailyDist) {
        this.totalDailyDist = totalDailyDist;
    }
}
