/*
 * Carries one int event code, fixed in the constructor and only readable.
 */
package in.talvivio.bolt.eventBus;

public class UpdateVehicleListEvent {

    private int event;

    public UpdateVehicleListEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
