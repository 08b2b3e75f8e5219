/*
 * Carries a single int code, set once in the constructor.
 */
package in.talvivio.bolt.eventBus;

public class SetUpMapEvent {

    private int event;

    public SetUpMapEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
