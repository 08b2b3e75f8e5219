/*
 * A single callback, selectionUpdated, that takes no arguments and passes no data.
 */
package in.talvivio.bolt.interfaces;

public interface VehicleSelectedDelegate {

    void selectionUpdated();
}
