/*
 * Holds one stop marker for a report map: a position, the gap before it in seconds, and a title.
 * All three are set once by the constructor, and there are no setters.
 */
package in.talvivio.bolt.boltPojos;

import com.google.android.libraries.maps.model.LatLng;

public class BoltReportStopsMarkerPojo {

    private LatLng latLng;
    /**
     * Whole seconds as a long, so 2 hours is stored as 7200.
     */
    private long timeGapInSeconds;
    private int type;
    private String title;

    public BoltReportStopsMarkerPojo(LatLng latLng, long timeGapInSeconds, int type, String title) {
        this.latLng = latLng;
        this.timeGapInSeconds = timeGapInSeconds;
        this.type = type;
        this.title = title;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public long getTimeGapInSeconds() {
        return timeGapInSeconds;
    }

    public String getTitle() {
        return title;
    }
}
