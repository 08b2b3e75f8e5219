/*
 * Immutable pair of a sub-user id and user name; both are set once in the constructor, and there
 * are no setters.
 */
package in.talvivio.bolt.boltPojos;

public class SubUserPojo {

    private String subUserId;
    private String userName;

    public SubUserPojo(String subUserId, String userName) {
        this.subUserId = subUserId;
        this.userName = userName;
    }

    public String getSubUserId() {
        return subUserId;
    }

    public String getUserName() {
        return userName;
    }
}
