/*
 * Carries the insertId string that comes back in a load or unload response.
 */
package in.talvivio.bolt.boltPojos;

public class BoltLoadUnloadResponsePojo {

    private String insertId;

    public String getInsertId() {
        return insertId;
    }
}
