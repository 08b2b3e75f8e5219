/*
 * Carries an int event code plus a string value, both set in the constructor and only readable.
 */
package in.talvivio.bolt.eventBus;

public class TaskToOwlActivity {

    private int event;
    private String value;

    public TaskToOwlActivity(int event, String value) {
        this.event = event;
        this.value = value;
    }

    public int getEvent() {
        return event;
    }

    public String getValue() {
        return value;
    }
}
