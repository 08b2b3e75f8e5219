package in.talvivio.bolt.boltPojos;

/**
 * Holds a name and phone number and can only be read. The phone number is stored in the field
 * uniqueid and read through getUniqueid().
 */
public class MobileNumberPojo {

    private String name;
    /**
     * Phone number of the driver.
     */
    private String uniqueid;

    public String getName() {
        return name;
    }

    public String getUniqueid() {
        return uniqueid;
    }
}
