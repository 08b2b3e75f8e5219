/*
 * Carries a single int code, fixed when the event is built.
 */
package in.talvivio.bolt.eventBus;

public class UpdateBottomSheetEvent {

    private int event;

    public UpdateBottomSheetEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
