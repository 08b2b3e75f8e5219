package in.talvivio.bolt.boltPojos;

/**
 * Body of an immobilize command: the device and "engineStop" or "engineResume".
 */
public class Fields {

    private String deviceId;
    private String type;

    public Fields(String deviceId, String type) {
        this.deviceId = deviceId;
        this.type = type;
    }
}
