package in.talvivio.bolt.boltPojos;

/**
 * Holds a device id, name and ignition flag, all set once by the constructor. There are no
 * setters, so a changed ignition state needs a new object.
 */
public class KeylessIgnitionStatePojo {

    private int deviceId;
    private String name;
    private boolean ignition;

    public KeylessIgnitionStatePojo(int deviceId, String name, boolean ignition) {
        this.deviceId = deviceId;
        this.name = name;
        this.ignition = ignition;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public boolean isIgnition() {
        return ignition;
    }
}
