package in.talvivio.bolt.boltPojos;

/**
 * Holds a device id and the time of its last ignition change, and can only be read. The time stays
 * as text, and nothing here parses it.
 */
public class LastIgnitionTimePojo {

    private int deviceId;
    /**
     * Last ignition change, "yyyy-MM-dd HH:mm:ss" UTC.
     */
    private String lastIgnitionTime;

    public int getDeviceId() {
        return deviceId;
    }

    public String getLastIgnitionTime() {
        return lastIgnitionTime;
    }
}
