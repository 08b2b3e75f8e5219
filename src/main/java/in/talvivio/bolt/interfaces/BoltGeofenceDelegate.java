/*
 * A single callback, updateGeofenceList, that takes no arguments and passes no data.
 */
package in.talvivio.bolt.interfaces;

public interface BoltGeofenceDelegate {

    void updateGeofenceList();
}
