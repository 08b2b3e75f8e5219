/*
 * A single callback, parkingModeUpdated, that takes no arguments and passes no data.
 */
package in.talvivio.bolt.interfaces;

public interface ParkingModeDelegate {

    void parkingModeUpdated();
}
