/*
 * Reports the end of a device-list request: an int event code, whether the list changed, and the
 * request's HTTP status. All three are fixed in the constructor and only readable.
 */
package in.talvivio.bolt.eventBus;

public class VehicleListUpdateEvent {

    private int event;
    private boolean listUpdated;
    /**
     * HTTP status of the device request that ended.
     */
    private int responseCode;

    public VehicleListUpdateEvent(int event, boolean listUpdated, int responseCode) {
        this.event = event;
        this.listUpdated = listUpdated;
        this.responseCode = responseCode;
    }

    public int getEvent() {
        return event;
    }

    public boolean isListUpdated() {
        return listUpdated;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
