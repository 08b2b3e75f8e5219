/*
 * Holds one int event code, fixed in the constructor and only readable.
 */
package in.talvivio.bolt.eventBus;

public class ParkinModeBadgeEvent {

    private int event;

    public ParkinModeBadgeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
