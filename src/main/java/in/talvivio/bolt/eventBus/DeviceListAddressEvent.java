/*
 * Carries an address found for one item, identified by id as text, with a tag saying which of the
 * item's addresses it is; all three are set only in the constructor.
 */
package in.talvivio.bolt.eventBus;

public class DeviceListAddressEvent {

    private String id;
    private String startAddress;
    /**
     * Which address of the item this is, e.g. "START".
     */
    private String type;

    public DeviceListAddressEvent(String id, String startAddress, String type) {
        this.id = id;
        this.startAddress = startAddress;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getStartAddress() {
        return startAddress;
    }
}
