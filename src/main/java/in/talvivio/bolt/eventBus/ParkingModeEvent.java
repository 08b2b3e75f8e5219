/*
 * Carries a single int code, set once in the constructor.
 */
package in.talvivio.bolt.eventBus;

public class ParkingModeEvent {

    private int event;

    public ParkingModeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
