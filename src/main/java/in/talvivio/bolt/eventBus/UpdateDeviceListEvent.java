/*
 * Carries the selected branches' user names as one string; MyHolder posts it whenever the
 * selection changes.
 */
package in.talvivio.bolt.eventBus;

public class UpdateDeviceListEvent {

    private String userName;

    public UpdateDeviceListEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
