/*
 * Holds one on/off flag for each of fifteen notification types, read through is-getters that keep
 * the fields' underscore names. A flag that is never set stays false, the Java default for boolean
 * fields.
 */
package in.talvivio.bolt.boltPojos;

/**
 * Which notification types the user receives.
 */
public class BoltNotificationStatus {

    /**
     * The field names contain underscores and the getters repeat them as isNotify_x. If the object
     * is filled by field name, renaming a field breaks that mapping.
     */
    private boolean notify_geofenceEnter;
    private boolean notify_geofenceExit;
    private boolean notify_ignitionOff;
    private boolean notify_ignitionOn;
    private boolean notify_lowBattery;
    private boolean notify_overspeed;
    private boolean notify_powerCut;
    private boolean notify_powerOff;
    private boolean notify_powerOn;
    private boolean notify_powerRestored;
    private boolean notify_shock;
    private boolean notify_sos;
    private boolean notify_tampering;
    private boolean notify_tow;
    private boolean notify_vibration;

    /**
     * Each getter returns its flag directly, with no default beyond false.
     */
    public boolean isNotify_geofenceEnter() {
        return notify_geofenceEnter;
    }

    public boolean isNotify_geofenceExit() {
        return notify_geofenceExit;
    }

    public boolean isNotify_ignitionOff() {
        return notify_ignitionOff;
    }

    public boolean isNotify_ignitionOn() {
        return notify_ignitionOn;
    }

    public boolean isNotify_lowBattery() {
        return notify_lowBattery;
    }

    public boolean isNotify_overspeed() {
        return notify_overspeed;
    }

    public boolean isNotify_powerCut() {
        return notify_powerCut;
    }

    public boolean isNotify_powerOff() {
        return notify_powerOff;
    }

    public boolean isNotify_powerOn() {
        return notify_powerOn;
    }

    public boolean isNotify_powerRestored() {
        return notify_powerRestored;
    }

    public boolean isNotify_shock() {
        return notify_shock;
    }

    public boolean isNotify_sos() {
        return notify_sos;
    }

    public boolean isNotify_tampering() {
        return notify_tampering;
    }

    public boolean isNotify_tow() {
        return notify_tow;
    }

    public boolean isNotify_vibration() {
        return notify_vibration;
    }
}
