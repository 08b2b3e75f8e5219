/*
 * Carries a single int code, set once when the event is built.
 */
package in.talvivio.bolt.eventBus;

public class UpdatePlaybackEvent {

    private int event;

    public UpdatePlaybackEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
