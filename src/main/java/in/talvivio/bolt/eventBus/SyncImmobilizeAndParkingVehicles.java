/*
 * Carries a single int code, set once in the constructor and read through getEvent.
 */
package in.talvivio.bolt.eventBus;

public class SyncImmobilizeAndParkingVehicles {

    private int event;

    public SyncImmobilizeAndParkingVehicles(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
