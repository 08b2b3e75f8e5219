/*
 * Holds one int event code, fixed in the constructor.
 */
package in.talvivio.bolt.eventBus;

public class ShowLoaderEvent {

    private int event;

    public ShowLoaderEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
