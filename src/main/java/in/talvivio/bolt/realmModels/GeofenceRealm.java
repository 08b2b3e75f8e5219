package in.talvivio.bolt.realmModels;

import in.talvivio.bolt.boltPojos.GeofenceResponse;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GeofenceRealm extends RealmObject {

    /**
     * One row per geofence, so saving a geofence again replaces its row.
     */
    @PrimaryKey
    private int id;
    private String name;
    /**
     * Shape as WKT, as the server sends it.
     */
    private String area;
    /**
     * "circle", "polygon" or "polyline", read from the start of area; null for other shapes.
     */
    private String type;

    /**
     * Realm needs this no-argument constructor.
     */
    public GeofenceRealm() {

    }

    public GeofenceRealm(GeofenceResponse geofenceResponse) {
        setId(geofenceResponse.getId());
        setName(geofenceResponse.getName());
        setArea(geofenceResponse.getArea());
        setType(typeOfArea(geofenceResponse.getArea()));
    }

    /**
     * "CIRCLE (…)" gives "circle", "POLYGON ((…))" gives "polygon", "LINESTRING (…)" gives
     * "polyline".
     */
    private static String typeOfArea(String area) {
        if (area == null) {
            return null;
        }
        String shape = area.trim().toUpperCase();
        if (shape.startsWith("CIRCLE")) {
            return "circle";
        } else if (shape.startsWith("POLYGON")) {
            return "polygon";
        } else if (shape.startsWith("LINESTRING")) {
            return "polyline";
        }
        return null;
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

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
