package in.talvivio.bolt.boltPojos;

/**
 * A user under the logged-in user on the tracking server.
 */
public class SubuserDetails {

    private int id;
    private String name;
    private String email;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
