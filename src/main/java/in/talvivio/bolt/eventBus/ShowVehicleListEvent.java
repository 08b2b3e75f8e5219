/*
 * Carries a single int code, fixed when the event is built.
 */
package in.talvivio.bolt.eventBus;

public class ShowVehicleListEvent {

    private int event;

    public ShowVehicleListEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
