/*
 * Holds one parking-mode record and can only be read. id and device_id are separate fields, so
 * look devices up by getDeviceId(), not getId(). parking_mode defaults to false when missing.
 */
package in.talvivio.bolt.boltPojos;

/**
 * The parking-mode record of one device.
 */
public class ParkingModeResponsePojo {

    private int id;
    private int device_id;
    private boolean parking_mode;

    public int getId() {
        return id;
    }

    public int getDeviceId() {
        return device_id;
    }

    public boolean isParkingMode() {
        return parking_mode;
    }
}
