/*
 * Carries one int event code, set in the constructor and only readable.
 */
package in.talvivio.bolt.eventBus;

public class SwitchFragmentEvent {

    private int event;

    public SwitchFragmentEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
