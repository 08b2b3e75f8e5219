/*
 * Stores a device's keyless ignition state in Realm, filled either from separate values or from
 * the matching pojo.
 */
package in.talvivio.bolt.realmModels;

import in.talvivio.bolt.boltPojos.KeylessIgnitionStatePojo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmKeylessIgnitionStateModel extends RealmObject {

    /**
     * Primary key, so each device id identifies at most one stored row in Realm.
     */
    @PrimaryKey
    private int deviceId;
    private String name;
    private boolean isIgnition;

    public RealmKeylessIgnitionStateModel() {

    }

    public RealmKeylessIgnitionStateModel(int deviceId, String name, boolean isIgnition) {
        this.setDeviceId(deviceId);
        this.setName(name);
        this.setIgnition(isIgnition);
    }


    /**
     * Copies the pojo field by field; a null pojo throws NullPointerException on the first getter.
     */
    public RealmKeylessIgnitionStateModel(KeylessIgnitionStatePojo keylessIgnitionStatePojo) {
        this.setDeviceId(keylessIgnitionStatePojo.getDeviceId());
        this.setName(keylessIgnitionStatePojo.getName());
        this.setIgnition(keylessIgnitionStatePojo.isIgnition());
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIgnition() {
        return isIgnition;
    }

    /**
     * The accessors drop the "is" prefix: setIgnition writes and isIgnition reads the field
     * isIgnition.
     */
    public void setIgnition(boolean ignition) {
        isIgnition = ignition;
    }



}
