/*
 * The device id is fixed by the constructor and has no setter, so each object stays tied to one
 * watch. Every other setting starts at its default (false or 0) and is changed through its own
 * setter. Alarm and sleep times are split into separate hour and minute ints, and nothing checks
 * their range.
 */
package in.talvivio.bolt.boltPojos;

/**
 * Settings the app last sent to one watch tracker.
 */
public class BoltWatchDataPojo {

    private int deviceId;
    /**
     * Starts as false, like every other switch here, until its setter is called.
     */
    private boolean realTimeUpdate;
    private boolean alarmOn;
    /**
     * The alarm time is split into hour and minute, so 07:30 is stored as alarmHour 7 and
     * alarmMinute 30. Nothing here rejects a value like 25 or 61.
     */
    private int alarmHour;
    private int alarmMinute;
    private boolean pedoOn;
    private boolean caloriesOn;
    /**
     * Height and weight stay 0.0 until set. Both are stored exactly as given, with no conversion.
     */
    private double height;
    private double weight;
    private boolean sleepSwitch;
    /**
     * The sleep window is stored as a start and end time. Because nothing here compares the two,
     * the end can be earlier than the start, as in a 22:00 to 06:00 window (start 22/0, end 6/0).
     */
    private int sleepStartHour;
    private int sleepStartMinute;
    private int sleepEndHour;
    private int sleepEndMinute;

    /**
     * This constructor is the only place deviceId is set. All switches start as false and both
     * times start at 0 and 0, which is 00:00.
     */
    public BoltWatchDataPojo(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean isRealTimeUpdate() {
        return realTimeUpdate;
    }

    public void setRealTimeUpdate(boolean realTimeUpdate) {
        this.realTimeUpdate = realTimeUpdate;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public boolean isPedoOn() {
        return pedoOn;
    }

    public void setPedoOn(boolean pedoOn) {
        this.pedoOn = pedoOn;
    }

    public boolean isCaloriesOn() {
        return caloriesOn;
    }

    public void setCaloriesOn(boolean caloriesOn) {
        this.caloriesOn = caloriesOn;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isSleepSwitch() {
        return sleepSwitch;
    }

    public void setSleepSwitch(boolean sleepSwitch) {
        this.sleepSwitch = sleepSwitch;
    }

    public int getSleepStartHour() {
        return sleepStartHour;
    }

    public void setSleepStartHour(int sleepStartHour) {
        this.sleepStartHour = sleepStartHour;
    }

    public int getSleepStartMinute() {
        return sleepStartMinute;
    }

    public void setSleepStartMinute(int sleepStartMinute) {
        this.sleepStartMinute = sleepStartMinute;
    }

    public int getSleepEndHour() {
        return sleepEndHour;
    }

    public void setSleepEndHour(int sleepEndHour) {
        this.sleepEndHour = sleepEndHour;
    }

    public int getSleepEndMinute() {
        return sleepEndMinute;
    }

    public void setSleepEndMinute(int sleepEndMinute) {
        this.sleepEndMinute = sleepEndMinute;
    }
}
