/*
 * Carries a list of geofence responses with an int event code; both are set once in the
 * constructor, and the list is kept as given, not copied.
 */
package in.talvivio.bolt.eventBus;

import in.talvivio.bolt.boltPojos.GeofenceResponse;

import java.util.List;

public class CheckGeofenceEvent {

    private List<GeofenceResponse> list;
    private int event;

    public CheckGeofenceEvent(List<GeofenceResponse> list, int event) {
        this.list = list;
        this.event = event;
    }

    public List<GeofenceResponse> getList() {
        return list;
    }

    public int getEvent() {
        return event;
    }
}
