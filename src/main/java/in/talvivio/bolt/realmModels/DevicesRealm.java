/*
 * A Realm row for one device, built from a DevicesResponse by copying its six fields through the
 * setters and read back through plain getters.
 */
package in.talvivio.bolt.realmModels;

import in.talvivio.bolt.boltPojos.DevicesResponse;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DevicesRealm extends RealmObject {

    /**
     * One row per device, so saving a device again replaces its row.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String status;
    /**
     * Kept as the server's text, not parsed into a date.
     */
    private String lastUpdate;
    /**
     * Copied from the response as a long, while the device id itself is an int.
     */
    private long positionId;
    private String category;

    /**
     * Realm needs this no-argument constructor.
     */
    public DevicesRealm() {

    }

    /**
     * Builds a detached object that is in no Realm until a write stores it.
     */
    public DevicesRealm(DevicesResponse devicesResponse) {
        setId(devicesResponse.getId());
        setName(devicesResponse.getName());
        setStatus(devicesResponse.getStatus());
        setLastUpdate(devicesResponse.getLastUpdate());
        setPositionId(devicesResponse.getPositionId());
        setCategory(devicesResponse.getCategory());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getPositionId() {
        return positionId;
    }

    public void setPositionId(long positionId) {
        this.positionId = positionId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
