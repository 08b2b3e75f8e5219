/*
 * Carries a single int code, set once in the constructor.
 */
package in.talvivio.bolt.eventBus;

public class NotificationEvent {

    private int event;

    public NotificationEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
