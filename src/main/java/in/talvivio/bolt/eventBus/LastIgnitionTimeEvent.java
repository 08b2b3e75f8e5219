/*
 * Carries a single int event code, fixed when the event is built.
 */
package in.talvivio.bolt.eventBus;

public class LastIgnitionTimeEvent {

    private int event;

    public LastIgnitionTimeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
