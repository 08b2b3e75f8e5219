/*
 * Holds one device record read from the server. The class has only getters and no constructor, so
 * its fields can only be read once the object exists. Fields the reply leaves out keep their Java
 * defaults: null for objects, 0 for numbers, and false for disabled.
 */
package in.talvivio.bolt.boltPojos;

import java.util.List;
import java.util.Map;

/**
 * A device as the tracking server sends it.
 */
public class DevicesResponse {

    private int id;
    private String name;
    /**
     * Identifier the tracker reports with (IMEI).
     */
    private String uniqueId;
    /**
     * "online", "offline" or "unknown".
     */
    private String status;
    /**
     * Defaults to false when the reply leaves it out.
     */
    private boolean disabled;
    /**
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ", null when never seen.
     */
    private String lastUpdate;
    /**
     * The id of a position record. It is a long, matching the type of PositionResponse.getId().
     */
    private long positionId;
    private int groupId;
    private String phone;
    private String model;
    private String contact;
    private String category;
    /**
     * Neither field has an initializer, so geofenceIds and attributes stay null when the reply
     * omits them. Callers must check for null before iterating.
     */
    private List<Integer> geofenceIds;
    /**
     * Each value in this map is an Object, so numbers, text and booleans all arrive untyped.
     * Readers must check a value's type before casting it.
     */
    private Map<String, Object> attributes;
    private String expirationTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public long getPositionId() {
        return positionId;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getPhone() {
        return phone;
    }

    public String getModel() {
        return model;
    }

    public String getContact() {
        return contact;
    }

    public String getCategory() {
        return category;
    }

    public List<Integer> getGeofenceIds() {
        return geofenceIds;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
