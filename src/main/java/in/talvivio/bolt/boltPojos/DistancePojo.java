/*
 * Holds one row of a distance report: a date and a distance, both changeable and both stored as
 * text. The caller formats them before setting and parses them before doing arithmetic.
 */
package in.talvivio.bolt.boltPojos;

public class DistancePojo {

    private String date;
    private String distance;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
