/*
 * Holds a name and mobile number for one watch contact. Both fields can be changed, both start as
 * null, and neither is checked when set.
 */
package in.talvivio.bolt.boltPojos;

public class BoltWatchContactsPojo {

    private String name;
    private String mobileNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
